/*
 * Chat tab listing the user's one-to-one dialogs, with each row matched to a friend where
 * possible. onCreateView shows a blocking progress dialog and starts loading when the session is
 * active; otherwise loading starts from onFinishSessionRecreation. getDialogs keeps the PRIVATE
 * dialogs, AsyncTaskChatFriends loads the friend list, and loadNamesAndShow fetches the names of
 * unknown opponents. showRows then builds matching rows and rowDialogs lists for
 * ContactsExpandListAdapter. A tap opens PrivateChatActivity with that row's dialog.
 */
package charger.ufo.in.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.ReviewBusinessProfile;
import charger.ufo.in.Singleton;
import charger.ufo.in.businessAccount.CheckInternetConnection;
import charger.ufo.in.chat.BaseActivity;
import charger.ufo.in.chat.ChatService;
import charger.ufo.in.chat.PrivateChatActivity;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Chat tab: the user's one-to-one conversations; a row opens the private chat
public class ChatFragment extends BaseActivity {

    String MY_PREFS_NAME = "MyPrefsFile";
    String userID = "";
    ListView listView;
    TextView no_chat_txt;
    ProgressDialog pDialog;

    /**
     * Private dialogs from the last successful getDialogs; empty until then.
     */
    ArrayList<QBDialog> privateDialogs = new ArrayList<QBDialog>();
    /**
     * Friends from the last successful fetch. Rows built from friends are these same objects,
     * which the click handler's contains check uses.
     */
    ArrayList<NewMatches_Model> friends = new ArrayList<NewMatches_Model>();
    /**
     * rows and rowDialogs run in parallel: index i in both lists is the same list row, and the
     * click handler reads both by position.
     */
    ArrayList<NewMatches_Model> rows = new ArrayList<NewMatches_Model>();
    ArrayList<QBDialog> rowDialogs = new ArrayList<QBDialog>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, getActivity().MODE_PRIVATE);
        userID = prefs.getString("userId", "");
        listView = (ListView) rootView.findViewById(R.id.chatFragmentList);
        no_chat_txt = (TextView) rootView.findViewById(R.id.chatFragmentEmpty);
        // Hidden until showRows decides between the empty text and the list.
        no_chat_txt.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewMatches_Model row = rows.get(position);
                Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
                intent.putExtra("EXTRA_DIALOG", rowDialogs.get(position));
                // Rows made for non-friends have id ""; a null id is also sent as "". The type is
                // "user" for friend rows and "chat" for others.
                intent.putExtra("visitorID", row.getId() == null ? "" : row.getId());
                intent.putExtra("type", friends.contains(row) ? "user" : "chat");
                startActivity(intent);
            }
        });

        // When offline, only a toast shows; nothing loads and the list stays empty.
        if (new CheckInternetConnection(getActivity()).isOnline()) {
            pDialog = new ProgressDialog(getActivity(), R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
            // If the session is not active, loading resumes from onFinishSessionRecreation.
            if (isSessionActive()) {
                getDialogs();
            }
        } else {
            Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    void getDialogs() {
        ChatService.getInstance().getDialogs(new QBEntityCallback<ArrayList<QBDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBDialog> result, Bundle params) {
                // Rebuilt on each load, so repeated loads do not pile up dialogs.
                privateDialogs = new ArrayList<QBDialog>();
                for (QBDialog dialog : result) {
                    if (dialog.getType() == QBDialogType.PRIVATE) {
                        privateDialogs.add(dialog);
                    }
                }
                // The friend load starts only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    new AsyncTaskChatFriends().execute();
                }
            }

            @Override
            public void onError(QBResponseException errors) {
                // On error, rows come from the previous privateDialogs, which is empty on the
                // first load, so the empty text shows.
                pDialog.dismiss();
                showRows();
            }
        });
    }

    /**
     * Returns the first occupant who is not the current user, or the first occupant when no user
     * is logged in. Example: occupants [7, 12] with me as 12 gives 7. Returns null when no one
     * else is listed.
     */
    Integer opponentOf(QBDialog dialog) {
        QBUser me = ChatService.getInstance().getCurrentUser();
        for (Integer id : dialog.getOccupants()) {
            if (me == null || !id.equals(me.getId())) {
                return id;
            }
        }
        return null;
    }

    void loadNamesAndShow() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (QBDialog dialog : privateDialogs) {
            Integer id = opponentOf(dialog);
            if (id != null) {
                ids.add(id);
            }
        }
        // Success and error take the same path; on error the rows show whatever names are already
        // cached.
        ChatService.getInstance().loadUsers(ids, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                pDialog.dismiss();
                showRows();
            }

            @Override
            public void onError(QBResponseException errors) {
                pDialog.dismiss();
                showRows();
            }
        });
    }

    void showRows() {
        // Callbacks can arrive after the fragment is detached; without an activity nothing is
        // drawn.
        if (getActivity() == null) {
            return;
        }
        rows = new ArrayList<NewMatches_Model>();
        rowDialogs = new ArrayList<QBDialog>();
        for (QBDialog dialog : privateDialogs) {
            Integer id = opponentOf(dialog);
            if (id == null) {
                continue;
            }
            NewMatches_Model row = null;
            for (NewMatches_Model friend : friends) {
                // Compares as strings, so chat id 7 matches quickblox_id "7". The whole list is
                // scanned, so if two friends share a chat id the last one wins.
                if (String.valueOf(id).equals(friend.getQuickblox_id())) {
                    row = friend;
                }
            }
            // A dialog partner who is not a friend gets a made-up row: the name from the cache
            // (possibly "" when loadUsers failed), an empty id and no picture.
            if (row == null) {
                row = new NewMatches_Model();
                row.setId("");
                row.setFull_name(ChatService.getInstance().getUserName(id));
                row.setProfile_image("");
                row.setQuickblox_id(String.valueOf(id));
            }
            rows.add(row);
            rowDialogs.add(dialog);
        }
        if (rows.size() == 0) {
            no_chat_txt.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_chat_txt.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ContactsExpandListAdapter(getActivity(), rows, "chat"));
        }
    }

    @Override
    public void onStartSessionRecreation() {

    }

    @Override
    public void onFinishSessionRecreation(final boolean success) {
        // The result may arrive off the main thread; getDialogs' follow-up and showRows touch
        // views, so they run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    getDialogs();
                } else {
                    // pDialog is null when the fragment was created offline, since it is only
                    // built on the online path.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    showRows();
                }
            }
        });
    }

    // my friends with their chat accounts: names and pictures of the rows, and the people a group can take in
    private class AsyncTaskChatFriends extends AsyncTask<String, String, String> {
        /**
         * Stays null when getJSON returns nothing; onPostExecute then keeps the old friends and
         * shows a toast. A parse error keeps the entries read before it, with no message.
         */
        String response;
        ArrayList<NewMatches_Model> list = new ArrayList<NewMatches_Model>();

        @Override
        protected String doInBackground(String... args) {
            // The friend list is asked for with the userId saved at login.
            response = ReviewBusinessProfile.getJSON("http://service.example/api/index.php?task=user_accept_request_list_details&user_id=" + userID);
            if (response != null) {
                try {
                    JSONArray array = new JSONObject(response).getJSONObject("response")
                            .getJSONArray("user_accept_request_list_details");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        NewMatches_Model model = new NewMatches_Model();
                        model.setId(obj.optString("id"));
                        model.setFull_name(obj.optString("full_name"));
                        model.setProfile_image(obj.optString("profile_image"));
                        model.setLocation(obj.optString("location"));
                        model.setQuickblox_login(obj.optString("quickblox_login"));
                        model.setQuickblox_id(obj.optString("quickblox_id"));
                        list.add(model);
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (response != null) {
                // The new list also goes to Singleton.arrayChatList and to ChatService's user
                // cache, so friends with valid chat ids get names without loadUsers.
                friends = list;
                Singleton.getInstance().arrayChatList = list;
                ChatService.getInstance().addDialogsMatchUsers(list);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
            // Runs after both success and failure, so the chain still reaches loadNamesAndShow and
            // dismisses the progress dialog.
            loadNamesAndShow();
        }
    }
}
