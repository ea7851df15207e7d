/*
 * Loads the user's community group chats and opens a group chat when a row is tapped. When online,
 * a spinner is shown and, with an active chat session, the QuickBlox dialogs are fetched. Their
 * group-type entries go into Singleton.newList, and then a background task loads the community
 * list from the backend for the stored login, publishes it to Singleton.arrayGrouplist and binds
 * it to the list view. A tap starts a member-list fetch into Singleton.arrayGroupMemeberInfo and,
 * without waiting for it, opens the chat screen with a bundle built from the row and its matching
 * QBDialog. Session recreation callbacks either retry the dialog fetch or dismiss the spinner.
 */
package charger.ufo.in.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ContactsExpandListAdapter;
import charger.ufo.in.ModelClass.GroupInfo_Model;
import charger.ufo.in.ModelClass.GroupVisitorInfo_Model;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.WebserviceUrl;
import charger.ufo.in.businessAccount.CheckInternetConnection;
import charger.ufo.in.chat.BaseActivity;
import charger.ufo.in.chat.ChatActivityGroup;
import charger.ufo.in.chat.ChatService;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityFragment extends BaseActivity {

    /**
     * Name of the private SharedPreferences file that quickBloxLogin is read from.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    ListView listView;
    TextView no_friend_txt;
    ContactsExpandListAdapter arrayAdapter;
    /**
     * Set in onCreateView from preferences, and empty if nothing was saved; it is sent as the
     * query parameter of the community list request.
     */
    String quickBloxLogin = "";
    /**
     * Spinner owned by AsyncTaskDetailMemberList, separate from pDialog so the two loads do not
     * dismiss each other's dialog.
     */
    ProgressDialog mDialog;
    WebserviceUrl webserviceUrl = new WebserviceUrl();
    /**
     * Chat group id of the last tapped row; AsyncTaskDetailMemberList reads this field in the
     * background when it builds its URL, not at the time it is created.
     */
    String dailogId = "";
    ArrayList<QBDialogType> dialogType = new ArrayList<QBDialogType>();
    /**
     * Spinner for the initial load; it is created only when online, and dismissed by the
     * getDialogs callbacks or by a failed session recreation.
     */
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.community_fragment, container, false);
        // When offline only a toast is shown, no request is made and the list stays empty.
        boolean isConnected = new CheckInternetConnection(getActivity()).isOnline();
        if (isConnected) {
            pDialog = new ProgressDialog(getActivity(), R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
            // Without an active session nothing is fetched here; the dialogs are then loaded only
            // from onFinishSessionRecreation on success.
            if (isSessionActive()) {
                getDialogs();
            }
        } else {
            Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
        }
        // The stored login, or "" when absent, becomes the quickblox_login parameter of the
        // community list request.
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, getActivity().MODE_PRIVATE);
        quickBloxLogin = prefs.getString("quickBloxLogin", "");
        listView = (ListView) rootView.findViewById(R.id.communityListView);
        no_friend_txt = (TextView) rootView.findViewById(R.id.no_friend_txt);
        no_friend_txt.setVisibility(View.GONE);
        // The position indexes Singleton.arrayGrouplist, the same list the adapter was built from
        // in AsyncTaskGroupChatList.onPostExecute.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Singleton singleton = Singleton.getInstance();
                dailogId = singleton.arrayGrouplist.get(position).getChatGroupId();
                // Runs in parallel with the chat launch below, so its results reach
                // Singleton.arrayGroupMemeberInfo after the chat screen has already been started.
                new AsyncTaskDetailMemberList().execute();
                String visitor = "";
                String pic = singleton.arrayGrouplist.get(position).getProfile_image();
                String fullname = singleton.arrayGrouplist.get(position).getFull_name();
                ArrayList<String> arrayList = new ArrayList<>();
                ArrayList<String> visitorNameList = singleton.arrayGrouplist.get(position).getVisitorName();
                // Each name gets a leading comma, e.g. ["Ann","Bo"] gives ",Ann,Bo"; the
                // replaceFirst below strips the first comma to give "Ann,Bo", and an empty list
                // stays "".
                for (int v = 0; v < visitorNameList.size(); v++) {
                    visitor = visitor + "," + visitorNameList.get(v);
                }
                QBDialog selectedDialog = null;
                // Linear search over the group dialogs for the tapped id; a later match overwrites
                // an earlier one, and with no match null is put into the bundle.
                for (int i = 0; i < singleton.newList.size(); i++) {
                    String dialogId = singleton.newList.get(i).getDialogId();
                    if (dailogId.equals(dialogId)) {
                        selectedDialog = singleton.newList.get(i);
                    }
                }
                singleton.creategroup = false;
                singleton.leavegroup = false;
                visitor = visitor.replaceFirst("^,", "");
                Bundle bundle = new Bundle();
                bundle.putString("DialogID", dailogId);
                bundle.putString("groupIcon", pic);
                bundle.putString("groupName", fullname);
                bundle.putString("visitorList", visitor);
                bundle.putSerializable("dialog", selectedDialog);
                ChatActivityGroup.start(getActivity(), bundle);
            }
        });

        return rootView;

    }


    /**
     * Blocking GET, so it is called only from doInBackground. It returns the body only for status
     * 200 or 201, with each line followed by "\n"; any other status, a bad URL or an I/O error
     * returns null, which both tasks treat as a network failure.
     */
    public String getJSON(String url) {
        HttpURLConnection connection = null;
        try {
            URL url1 = new URL(url);

            connection = (HttpURLConnection) url1.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.connect();
            int status = connection.getResponseCode();

            // Statuses other than 200 and 201 fall out of the switch without reading a body and
            // reach the final return null.
            switch (status) {
                case 200:
                case 201:
                    // InputStreamReader without a charset decodes with the platform default
                    // charset.
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {

        } catch (IOException ex) {

        } finally {
            // Runs on every path, including the early return of the body, so the connection is
            // released either way.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {

                }
            }
        }
        return null;
    }


    /**
     * On success, buildListView fills Singleton.newList before the community list task starts, so
     * the list of group dialogs is already in place by the time rows can be tapped. The spinner is
     * dismissed as soon as the dialogs arrive, not when the community list finishes loading.
     */
    void getDialogs() {
        ChatService.getInstance().getDialogs(new QBEntityCallback<ArrayList<QBDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBDialog> result, Bundle params) {
                buildListView(result);
                new AsyncTaskGroupChatList().execute();
                pDialog.dismiss();
            }

            @Override
            public void onError(QBResponseException errors) {
                pDialog.dismiss();
            }

        });
    }

    /**
     * Despite its name it touches no view: it replaces Singleton.newList with a new list that
     * holds only the GROUP-type dialogs and drops every other type.
     */
    void buildListView(List<QBDialog> dialogs) {
        Singleton singleton = Singleton.getInstance();
        singleton.newList = new ArrayList<QBDialog>();
        for (int i = 0; i < dialogs.size(); i++) {
            QBDialogType dialogType = dialogs.get(i).getType();
            if (dialogType == QBDialogType.GROUP) {
                singleton.newList.add(dialogs.get(i));
            }
        }
    }


    @Override
    public void onStartSessionRecreation() {

    }

    @Override
    public void onFinishSessionRecreation(final boolean success) {
        // Posts to the UI thread so that the dialog fetch and the spinner dismissal run there
        // whatever thread delivers this callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    getDialogs();
                } else {
                    // On failure the spinner is removed, so it does not stay on screen with no
                    // load running.
                    pDialog.dismiss();
                }
            }
        });
    }


    /**
     * Fetches the member details of the tapped group into Singleton.arrayGroupMemeberInfo; the
     * outcome is passed through responseSignUp rather than the task result.
     */
    class AsyncTaskDetailMemberList extends AsyncTask<String, String, String> {
        String responseSignUp;

        public AsyncTaskDetailMemberList() {

        }

        protected void onPreExecute() {
            mDialog = new ProgressDialog(getActivity(), R.style.full_screen_dialog);
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            mDialog.show();

        }


        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            // Replaced with an empty list before the request, so data from an earlier tap is
            // cleared even if this fetch fails.
            singleton.arrayGroupMemeberInfo = new ArrayList<GroupInfo_Model>();
            // dailogId is appended without URL encoding.
            String urlEditProfile = "http://backend.example/ufo_chargers2/index.php?task=community_group_member_list&chat_group_id=" + dailogId;
            responseSignUp = getJSON(urlEditProfile);
            if (responseSignUp != null) {
                try {
                    JSONObject jsonResponce = new JSONObject(responseSignUp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");
                    // Each all_info entry becomes one GroupInfo_Model, and the nested
                    // visitiorinfoArray supplies that entry's visitor list.
                    JSONArray jsonArray = objRes.getJSONArray("all_info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GroupInfo_Model groupInfo_model = new GroupInfo_Model();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        groupInfo_model.setUserId(jsonObject.getString("user_id"));
                        groupInfo_model.setGroup_id(jsonObject.getString("group_id"));
                        groupInfo_model.setVisitorQuickBloxIDName(jsonObject.getString("visitior_quickblox_login_ids"));
                        groupInfo_model.setChatGroupName(jsonObject.getString("chat_group_name"));
                        groupInfo_model.setChatGroupIcon(jsonObject.getString("chat_group_icon"));
                        groupInfo_model.setChatGroupId(jsonObject.getString("chat_group_id"));
                        groupInfo_model.setCreated(jsonObject.getString("created"));
                        groupInfo_model.setGroupAdminName(jsonObject.getString("GroupAdmin_full_name"));
                        groupInfo_model.setGroupAdminImage(jsonObject.getString("GroupAdmin_profile_image"));
                        groupInfo_model.setGroupAdminQuickBloxLogin(jsonObject.getString("GroupAdmin_quickblox_login"));
                        groupInfo_model.setGroupAdminQuickBloxId(jsonObject.getString("GroupAdmin_quickblox_id"));
                        JSONArray jsonVisitorArray = jsonObject.getJSONArray("visitiorinfoArray");
                        ArrayList<GroupVisitorInfo_Model> visitorInfo = new ArrayList<GroupVisitorInfo_Model>();
                        for (int j = 0; j < jsonVisitorArray.length(); j++) {
                            JSONObject jsonObjectVisitor = jsonVisitorArray.getJSONObject(j);
                            GroupVisitorInfo_Model groupVisitorInfo_model = new GroupVisitorInfo_Model();
                            groupVisitorInfo_model.setVisitorFullName(jsonObjectVisitor.getString("visitior_full_name"));
                            groupVisitorInfo_model.setVisitorProfileImage(jsonObjectVisitor.getString("visitior_profile_image"));
                            groupVisitorInfo_model.setVisitorQuickBloxLogin(jsonObjectVisitor.getString("visitior_quickblox_login"));
                            groupVisitorInfo_model.setVisitorQuickBloxId(jsonObjectVisitor.getString("visitior_quickblox_id"));
                            groupVisitorInfo_model.setIsGroupAdmin(jsonObjectVisitor.getString("is_group_admin"));
                            visitorInfo.add(groupVisitorInfo_model);
                        }
                        groupInfo_model.setVisitorInfo(visitorInfo);
                        // all_visitor_info is read from the response object, not from the entry,
                        // so every GroupInfo_Model gets its own copy of the same list, rebuilt on
                        // each pass.
                        JSONArray jsonArray1 = objRes.getJSONArray("all_visitor_info");
                        ArrayList<GroupVisitorInfo_Model> allVisitorInfo = new ArrayList<GroupVisitorInfo_Model>();

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObjectVisitor = jsonArray1.getJSONObject(j);
                            GroupVisitorInfo_Model groupVisitorInfo_model = new GroupVisitorInfo_Model();
                            groupVisitorInfo_model.setVisitorFullName(jsonObjectVisitor.getString("visitior_full_name"));
                            groupVisitorInfo_model.setVisitorProfileImage(jsonObjectVisitor.getString("visitior_profile_image"));
                            groupVisitorInfo_model.setVisitorQuickBloxLogin(jsonObjectVisitor.getString("visitior_quickblox_login"));
                            groupVisitorInfo_model.setVisitorQuickBloxId(jsonObjectVisitor.getString("visitior_quickblox_id"));
                            groupVisitorInfo_model.setIsGroupAdmin(jsonObjectVisitor.getString("is_group_admin"));
                            allVisitorInfo.add(groupVisitorInfo_model);
                        }
                        groupInfo_model.setAllVisitorInfo(allVisitorInfo);
                        singleton.arrayGroupMemeberInfo.add(groupInfo_model);
                    }

                } catch (Exception exception) {
                    // Any parse failure nulls the response so that onPostExecute shows the toast;
                    // models added before the failure stay in the singleton.
                    responseSignUp = null;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the activity check so the spinner is removed even when the screen
            // has gone.
            mDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // Success needs no UI work here, because the results are read from the singleton.
            if (responseSignUp != null) {

            } else {
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Loads the user's community groups and binds them to the list; its spinner is pDialog, which
     * getDialogs has already dismissed.
     */
    private class AsyncTaskGroupChatList extends AsyncTask<String, String, String> {
        String responseSignUp;
        /**
         * Filled in the background and published to Singleton.arrayGrouplist only in
         * onPostExecute, on the UI thread, after a successful parse.
         */
        ArrayList<NewMatches_Model> groupList = new ArrayList<>();

        public AsyncTaskGroupChatList() {

        }

        protected void onPreExecute() {


        }


        @Override
        protected String doInBackground(String... params) {
            // quickBloxLogin is appended without URL encoding; an empty login still sends the
            // request.
            String urlUpdateQuickBlox = "http://backend.example/ufo_chargers2/index.php?task=community_list&quickblox_login=" + quickBloxLogin;
            responseSignUp = getJSON(urlUpdateQuickBlox);
            if (responseSignUp != null) {
                try {
                    JSONObject jsonResponce = new JSONObject(responseSignUp);
                    JSONObject object = jsonResponce.getJSONObject("response");
                    JSONArray jsonArray = object.getJSONArray("all_info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        NewMatches_Model newMatches_model = new NewMatches_Model();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        newMatches_model.setId(jsonObject.getString("user_id"));
                        newMatches_model.setVisitorId(jsonObject.getString("visitior_id"));
                        // The group's name and icon are stored in full_name and profile_image,
                        // which is where the click handler reads them from.
                        newMatches_model.setFull_name(jsonObject.getString("chat_group_name"));
                        newMatches_model.setProfile_image(jsonObject.getString("chat_group_icon"));
                        newMatches_model.setChatGroupId(jsonObject.getString("chat_group_id"));
                        newMatches_model.setGroup_id(jsonObject.getString("group_id"));
                        JSONArray visitorName = jsonObject.getJSONArray("visitiorinfoArray");
                        ArrayList<String> visitor = new ArrayList<String>();
                        for (int j = 0; j < visitorName.length(); j++) {
                            visitor.add(visitorName.getJSONObject(j).getString("visitior_full_name"));
                        }
                        newMatches_model.setVisitorName(visitor);
                        groupList.add(newMatches_model);
                    }
                } catch (Exception exception) {
                    // Nulling the response keeps a partly parsed groupList from being published,
                    // because onPostExecute publishes only when responseSignUp is non-null.
                    responseSignUp = null;
                }

            }
            return null;
        }

        protected void onPostExecute(String result) {
            if (getActivity() == null) {
                return;
            }
            if (responseSignUp != null) {
                Singleton singleton = Singleton.getInstance();
                singleton.arrayGrouplist = groupList;
                // Zero groups shows the no_friend_txt message and hides the list in its place.
                if (singleton.arrayGrouplist.size() == 0) {
                    no_friend_txt.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    no_friend_txt.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each successful load over the same list the click
                    // handler indexes.
                    arrayAdapter = new ContactsExpandListAdapter(getActivity(), singleton.arrayGrouplist, "group");
                    listView.setAdapter(arrayAdapter);
                }
            } else {
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
