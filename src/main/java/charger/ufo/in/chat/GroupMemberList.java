/*
 * Shows a chat group's members and lets the user leave the group, and lets the group admin remove
 * members or add contacts, keeping the QuickBlox dialog and the backend's group records in step.
 * onCreate reads the group from element 0 of the shared Singleton's arrayGroupMemeberInfo and
 * reads the QuickBlox dialog from the intent, then builds the removable-member list and the
 * add-candidate list. Each action first changes the QuickBlox dialog through remove or add. Only
 * in that call's success callback does it start an AsyncTask that calls the backend through
 * getJSON. A task whose JSON reply holds a "response" object sets two Singleton flags and finishes
 * the activity, while a QuickBlox error or a failed backend call dismisses the progress dialog,
 * the latter also showing a toast.
 */
package charger.ufo.in.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.GroupVisitorInfo_Model;
import charger.ufo.in.New_add_user_adapter;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.WebserviceUrl;
import charger.ufo.in.businessAccount.CheckInternetConnection;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class GroupMemberList extends Activity {
    /**
     * dialogId comes from the intent and is only used when an admin leaves and the whole QuickBlox
     * dialog is deleted. quicklogin starts as the stored login, but a click in the add list
     * overwrites it with the chosen user's login, which AsyncTaskAddMember then sends; the leave
     * handler reloads it from preferences. delVisitorQuickBloxLogin holds the member picked for
     * removal until AsyncTaskGroupAdminDeleteMember reads it.
     */
    String dialogId = "", quicklogin = "", delVisitorQuickBloxLogin = "", groupname = "", visitorList = "";
    public QBDialog dialog;
    public static final String EXTRA_DIALOG = "dialog";
    String MY_PREFS_NAME = "MyPrefsFile";
    WebserviceUrl webserviceUrl=new WebserviceUrl();
    /**
     * Holds the add-candidate list; it is built once in onCreate and shown only by the add button.
     */
    Dialog alert;
    VIsitorListAdapter arrayAdapter;
   SharedPreferences settings;
    ListView groupItemList;
    int userquickid;
    /**
     * pDialog covers leaving and adding, and mDialog covers an admin removing a member; each
     * completion path dismisses the one its own flow showed, so the pairing must stay matched.
     */
    ProgressDialog pDialog,mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        final ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        final ImageView groupIcon = (ImageView) findViewById(R.id.groupIcon);
        final TextView groupName=(TextView)findViewById(R.id.groupName);
        TextView leave=(TextView)findViewById(R.id.leave);
        final TextView removeMember=(TextView)findViewById(R.id.removeMember);
        final TextView add=(TextView)findViewById(R.id.add);
        final LinearLayout addparti=(LinearLayout)findViewById(R.id.addparti);
         groupItemList=(ListView)findViewById(R.id.groupItemList);
         settings = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Integer.parseInt throws NumberFormatException on the empty default, so a numeric
        // quickBloxID must already be saved before this screen opens.
        userquickid=Integer.parseInt(settings.getString("quickBloxID", ""));
        quicklogin=settings.getString("quickBloxLogin", "");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dialogId = bundle.getString("Dialog_Id");
            groupname = bundle.getString("groupName");
            visitorList = bundle.getString("visitorList");
            // add and remove change this QuickBlox dialog object and send it back, so it must be
            // present whenever those actions run.
            dialog = (QBDialog)bundle.getSerializable(EXTRA_DIALOG);
        }
        final Singleton singleton=Singleton.getInstance();

        // loading group icon
        String iconurl = "http://service.example/backend/images/profile/";
        // Every later read uses element 0 of arrayGroupMemeberInfo, so that list must hold the
        // current group before the activity starts.
        Picasso.with(GroupMemberList.this)
                .load(iconurl + singleton.arrayGroupMemeberInfo.get(0).getChatGroupIcon() + "")
                .into(groupIcon);

        groupName.setText(groupname);

        // The main list shows every member of the group, admins included.
        arrayAdapter=new VIsitorListAdapter(GroupMemberList.this,singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo());
        groupItemList.setAdapter(arrayAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupMemberList.this.finish();
            }
        });

        /*collecting removable members: everyone except the current user when he is admin*/
        singleton.arrayRemovememberGroup=new ArrayList<GroupVisitorInfo_Model>();
        // Logins are matched case-insensitively. Example: members A (admin, current user), B and C
        // give a removable list of B and C. If the current user is not an admin, their own entry
        // stays in the list; other users' entries are always added.
        for(int i=0;i<singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().size();i++)
        {
            if(quicklogin.equalsIgnoreCase(singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().get(i)
                    .getVisitorQuickBloxLogin()))
            {
                String isGroupAdmin=singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().get(i)
                        .getIsGroupAdmin();
                if(!isGroupAdmin.equalsIgnoreCase("yes"))
                {
                    singleton.arrayRemovememberGroup.add(singleton.arrayGroupMemeberInfo.get(0).
                            getVisitorInfo().get(i));
                }
            }
            else
            {
                singleton.arrayRemovememberGroup.add(singleton.arrayGroupMemeberInfo.get(0).
                        getVisitorInfo().get(i));
            }
        }
        /*If group admin click remove button so that he remove perticular member of group but
        own
         */
        removeMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(GroupMemberList.this);
                View view = inflater.inflate(R.layout.adduserlayout, null);
                // A new local dialog and adapter are built on every click and shadow the fields of
                // the same names, so the add dialog kept in the alert field is untouched.
                Dialog alert=new Dialog(GroupMemberList.this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(view);
                alert.show();
                ListView grouplist = (ListView) view.findViewById(R.id.listview);
                VIsitorListAdapter arrayAdapter=new VIsitorListAdapter(GroupMemberList.this,singleton.arrayRemovememberGroup);
                grouplist.setAdapter(arrayAdapter);

                grouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
                        CheckInternetConnection cd = new CheckInternetConnection(GroupMemberList.this);

                        Boolean isInternetPresent = cd.isOnline();
                        // The confirmation is offered only when online; otherwise nothing changes
                        // and a toast appears.
                        if (isInternetPresent) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupMemberList.this);
                            builder.setTitle(R.string.ufo_charger);
                            builder.setMessage(R.string.do_you_want_to_delete_this_member);
                            builder.setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mDialog = new ProgressDialog(GroupMemberList.this,
                                                    R.style.full_screen_dialog);
                                            mDialog.setCancelable(false);
                                            mDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                                            mDialog.show();

                                             // Stored in a field rather than passed, because
                                             // AsyncTaskGroupAdminDeleteMember reads it later on
                                             // its background thread.
                                             delVisitorQuickBloxLogin = singleton.arrayRemovememberGroup.
                                    get(position).getVisitorQuickBloxLogin();
                                            String visitorId=singleton.arrayRemovememberGroup.get(position)
                                                    .getVisitorQuickBloxId();
                                            // The stored QuickBlox id must be numeric for
                                            // parseInt. The mode string makes remove update rather
                                            // than delete the dialog, and makes it finish with the
                                            // admin-delete task.
                                            int visitorQuickBloxId=Integer.parseInt(visitorId);
                                            remove(visitorQuickBloxId,
                                                    singleton.arrayGroupMemeberInfo.get(0).getChatGroupName(), dialog, "groupAdminDeleteMember");
                                        }
                                    }
                            );

                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else {
                          Toast.makeText(GroupMemberList.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();

                        }
                    }
                });

            }
        });


        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckInternetConnection cd = new CheckInternetConnection(GroupMemberList.this);

                Boolean isInternetPresent = cd.isOnline();
                if (isInternetPresent) {
                    pDialog = new ProgressDialog(GroupMemberList.this, R.style.full_screen_dialog);
                    pDialog.setCancelable(false);
                    pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    pDialog.show();
                    // Reloaded because picking a user in the add list overwrites quicklogin with
                    // that user's login.
                    quicklogin=settings.getString("quickBloxLogin", "");

                    String isGroupAdmin="";
                    final Singleton singleton=Singleton.getInstance();
                    // A non-matching member sets "no" and a match breaks out of the loop. The
                    // result is the current user's flag when found, "no" when not found, or the
                    // empty string when the member list is empty.
                    for(int i=0;i<singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().size();i++) {
                        if (quicklogin.equalsIgnoreCase(singleton.arrayGroupMemeberInfo.get(0)
                                .getVisitorInfo().get(i).getVisitorQuickBloxLogin())) {
                            isGroupAdmin = singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().get(i)
                                    .getIsGroupAdmin();
                            break;
                        }
                        else
                        {
                            isGroupAdmin = "no";
                        }
                    }
                    // With "yes", remove deletes the whole QuickBlox dialog; any other value
                    // removes only this user from it.
                    remove(userquickid, singleton.arrayGroupMemeberInfo.get(0).getChatGroupName(), dialog, isGroupAdmin);

                }
                else
                {
                  Toast.makeText(GroupMemberList.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*if current user is admin of group than uses who is not member of gorup will be get in
        .....list*/
        if(singleton.arrayGroupMemeberInfo.get(0).getGroupAdminQuickBloxLogin().equals(quicklogin))
        {
            addparti.setVisibility(View.VISIBLE);
        }
        else
        {
            addparti.setVisibility(View.GONE);
        }
        // Candidates start as a new list holding the chat list's entries, so dropping entries
        // below leaves arrayChatList itself unchanged.
        singleton.arraynewuseradd=new ArrayList<>();
        for(int i=0;i<singleton.arrayChatList.size();i++)
        {
            singleton.arraynewuseradd.add(singleton.arrayChatList.get(i));
        }
        ArrayList<GroupVisitorInfo_Model> groupmember=new ArrayList<GroupVisitorInfo_Model>();
        // Only members flagged exactly "no" are collected, so the candidate filter below compares
        // against non-admin members' ids only.
        for(int i=0;i<singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().size();i++)
        {
            if(singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().get(i).getIsGroupAdmin()
                    .equals("no"))
            {
                groupmember.add(singleton.arrayGroupMemeberInfo.get(0).getVisitorInfo().get(i));
            }
        }

        for(int i=0;i<groupmember.size();i++)
        {
            String visitorid=groupmember.get(i).getVisitorQuickBloxId();
            for(int j=0;j<singleton.arraynewuseradd.size();j++)
            {
                // Ids are compared as strings: the member's QuickBlox id against the chat entry's
                // id, and a match drops that entry from the candidates.
                if(visitorid.equals(singleton.arraynewuseradd.get(j).getQuickblox_id()))
                {
                    singleton.arraynewuseradd.remove(singleton.arraynewuseradd.get(j));
                }
            }
        }
        LayoutInflater inflater = LayoutInflater.from(GroupMemberList.this);
        View view = inflater.inflate(R.layout.adduserlayout, null);
        // Built once here, so the candidates reflect the chat list and the members as they were
        // when the screen opened.
        alert=new Dialog(GroupMemberList.this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(view);
        ListView grouplist = (ListView) view.findViewById(R.id.listview);
        New_add_user_adapter arrayAdapter = new New_add_user_adapter(GroupMemberList.this,singleton.arraynewuseradd);
        grouplist.setAdapter(arrayAdapter);


        grouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                pDialog = new ProgressDialog(GroupMemberList.this, R.style.full_screen_dialog);
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pDialog.show();
                Singleton singleton=Singleton.getInstance();
                // Overwrites quicklogin with the picked user's login, so AsyncTaskAddMember sends
                // that login as visitor_id after the QuickBlox update succeeds.
                quicklogin=singleton.arraynewuseradd.get(position).getQuickblox_login();
                add(Integer.parseInt(singleton.arraynewuseradd.get(position).getQuickblox_id()),
                        singleton.arrayGroupMemeberInfo.get(0).getChatGroupName(), dialog);
            }
        });

        /*for add menber*/
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.show();

            }
        });
    }

    /**
     * The groupAdmin value chooses the path. "yes" force-deletes the dialog named by dialogId,
     * ignoring qbid and dialog. Any other value removes qbid from the dialog's occupants and
     * renames the dialog to groupname. After that update, "groupAdminDeleteMember" routes success
     * to AsyncTaskGroupAdminDeleteMember and errors to mDialog, while any other value routes to
     * AsyncTaskDetailMemberList and pDialog.
     */
    public void remove(int qbid, String groupname, QBDialog dialog, final String groupAdmin)
    {
        if(groupAdmin.equalsIgnoreCase("yes"))
        {
            boolean forceDelete=true;
            QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
       groupChatManager.deleteDialog(dialogId,forceDelete, new QBEntityCallback<Void>() {
       @Override
        public void onSuccess(Void result, Bundle params) {
            // Even after the dialog is deleted, the backend is told to remove a person, using
            // quicklogin.
            new AsyncTaskDetailMemberList().execute();
    }

    @Override
    public void onError(QBResponseException responseException) {
       pDialog.dismiss();
    }
        });
        }
        else
        {
            QBDialogRequestBuilder requestBuilder = new QBDialogRequestBuilder();
            requestBuilder.removeUsers(qbid);

            // updateDialog is the same object as the parameter, so setName also renames the
            // caller's dialog, here the activity's dialog field.
            QBDialog updateDialog = dialog;
            updateDialog.setName(groupname);

            QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
            groupChatManager.updateDialog(updateDialog, requestBuilder, new QBEntityCallback<QBDialog>() {
                @Override
                public void onSuccess(QBDialog dialog, Bundle args) {

                    if (groupAdmin.equalsIgnoreCase("groupAdminDeleteMember"))
                    {
                        new AsyncTaskGroupAdminDeleteMember().execute();
                    }
                    else
                    {
                        new AsyncTaskDetailMemberList().execute();
                    }
                }

                @Override
                public void onError(QBResponseException errors) {
                    (groupAdmin.equalsIgnoreCase("groupAdminDeleteMember") ? mDialog : pDialog).dismiss();
                }
            });

        }

    }

    /**
     * Adds qbid to the dialog's occupants and renames the dialog to groupname. Only after
     * QuickBlox confirms does AsyncTaskAddMember record the member on the backend; an error only
     * dismisses pDialog.
     */
    public void add(int qbid, String groupname, QBDialog dialog)
    {

        QBDialogRequestBuilder requestBuilder = new QBDialogRequestBuilder();
        requestBuilder.addUsers(qbid);

        QBDialog updateDialog = dialog;
        updateDialog.setName(groupname);

        QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
groupChatManager.updateDialog(updateDialog, requestBuilder, new QBEntityCallback<QBDialog>() {
        @Override
        public void onSuccess(QBDialog dialog, Bundle args) {
            new AsyncTaskAddMember().execute();
        }

        @Override
        public void onError(QBResponseException errors) {
            pDialog.dismiss();

        }
    });
    }


    /*Get json string form response url*/
    public String getJSON(String url) {
        // Blocking call, so every caller runs it from doInBackground. The body is returned only
        // for status 200 or 201, with a newline appended to each line read, so a two-line body a
        // and b comes back as "a\nb\n". Any other status or an IOException yields null.
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.connect();
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (IOException ex) {
        } finally {
            // The connection is released on every path, including the early return and exceptions,
            // and errors from disconnect are swallowed.
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    /**
     * Records the newly added member on the backend; it runs only from add's QuickBlox success
     * callback.
     */
    private class AsyncTaskAddMember extends AsyncTask<String, String, String> {
        /**
         * Carries the result from the background thread to onPostExecute, because doInBackground
         * always returns null; null here means no reply or an invalid one.
         */
        String responseSignUp;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... aurl) {
            Singleton singleton=Singleton.getInstance();
            String urlEditProfile = "http://service.example/backend/"+"index.php?"+"task=add_community_group_member"+
                    "&group_id="+singleton.arrayGroupMemeberInfo.get(0).getGroup_id()+
                    "&chat_group_id="+singleton.arrayGroupMemeberInfo.get(0).getChatGroupId()+
                    "&visitor_id="+quicklogin;

            responseSignUp = getJSON(urlEditProfile);

            if (responseSignUp != null) {
                try {
                    // A reply counts as success only if it parses as a JSON object holding a
                    // "response" object; the contents of that object are not read.
                    JSONObject jobj = new JSONObject(responseSignUp);
                    jobj.getJSONObject("response");
                } catch (Exception ex) {
                    responseSignUp = null;
                }
            }

            return null;
        }

        /*Dismiss the dialog and close this screen once the server answered*/
        protected void onPostExecute(String unused) {
            // This is the pDialog shown by the click in the add list.
            pDialog.dismiss();

            if (responseSignUp != null) {
                Singleton singleton=Singleton.getInstance();
                // Each successful backend call on this screen raises both flags on the shared
                // Singleton before closing.
                singleton.creategroup=true;
                singleton.leavegroup=true;
                GroupMemberList.this.finish();

            } else {
                Toast.makeText(GroupMemberList.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*Removes the current user from the group on the server*/
    private class AsyncTaskDetailMemberList extends AsyncTask<String, String, String> {
        String responseSignUp;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... aurl) {
            Singleton singleton=Singleton.getInstance();
            // The visitor id is quicklogin, which the leave path reloads from preferences, so the
            // current user is reported as removed. An admin leaving, which deletes the dialog,
            // also ends here.
            String urlEditProfile = "http://service.example/backend/"+"index.php?"+"task=remove_person_from_group"+
                    "&group_id="+singleton.arrayGroupMemeberInfo.get(0).getGroup_id()+
                    "&chat_group_id="+singleton.arrayGroupMemeberInfo.get(0).getChatGroupId()+
                    "&visitior_id="+quicklogin;

            responseSignUp = getJSON(urlEditProfile);

            if (responseSignUp != null) {
                try {
                    JSONObject jobj = new JSONObject(responseSignUp);
                    jobj.getJSONObject("response");
                } catch (Exception ex) {
                    responseSignUp = null;
                }
            }

            return null;
        }

        /*Dismiss the dialog and close this screen once the server answered*/
        protected void onPostExecute(String unused) {
            // Dismisses the pDialog that the leave handler showed before calling remove.
            pDialog.dismiss();

            if (responseSignUp != null) {
                Singleton singleton=Singleton.getInstance();
                singleton.creategroup=true;
                singleton.leavegroup=true;
                GroupMemberList.this.finish();

            } else {
                 Toast.makeText(GroupMemberList.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*Group admin delete any user from the group*/
    private class AsyncTaskGroupAdminDeleteMember extends AsyncTask<String, String, String> {
        String responseSignUp;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... aurl) {
            Singleton singleton=Singleton.getInstance();
            // Sends the login saved when the admin confirmed the removal, not the current user's
            // login.
            String urlEditProfile = "http://service.example/backend/"+"index.php?"+"task=admin_remove_person_from_group"+
                    "&group_id="+singleton.arrayGroupMemeberInfo.get(0).getGroup_id()+
                    "&chat_group_id="+singleton.arrayGroupMemeberInfo.get(0).getChatGroupId()+
                    "&visitior_id="+delVisitorQuickBloxLogin;

            responseSignUp = getJSON(urlEditProfile);

            if (responseSignUp != null) {
                try {
                    JSONObject jobj = new JSONObject(responseSignUp);
                    jobj.getJSONObject("response");
                } catch (Exception ex) {
                    responseSignUp = null;
                }
            }

            return null;
        }

        /*Dismiss the dialog and close this screen once the server answered*/
        protected void onPostExecute(String unused) {
            // Uses mDialog because the admin-remove flow shows that dialog instead of pDialog.
            mDialog.dismiss();

            if (responseSignUp != null) {
                Singleton singleton=Singleton.getInstance();
                singleton.creategroup=true;
                singleton.leavegroup=true;
                GroupMemberList.this.finish();

            } else {
                Toast.makeText(GroupMemberList.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
