/*
 * Loads a business's managers on an AsyncTask, shows them in a list and opens a QuickBlox private
 * chat with the one tapped. The background task parses the server answer into a local list, which
 * onPostExecute swaps into managers, so the click handler and the adapter read the same list.
 * openChat() needs the manager's numeric chat id, creates a private dialog with that single
 * occupant and starts PrivateChatActivity with the returned dialog. The list load and the chat
 * request share one progress dialog field.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.chat.PrivateChatActivity;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The managers of one business (extra "businessID"), from the server task
 * "business_manager_list". Tapping a manager opens a private chat with that manager.
 */
public class ManagerListActivity extends Activity {

    ListView managerListView;
    TextView noManager;
    ImageButton btnBack;
    ProgressDialog pDialog;
    /**
     * Stays empty when the extra is missing, and the request is then sent with an empty
     * business_id.
     */
    String businessID = "";
    /**
     * Empty until the list loads; onPostExecute replaces it rather than adding to it.
     */
    ArrayList<NewMatches_Model> managers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_list);
        managerListView = (ListView) findViewById(R.id.managerListView);
        noManager = (TextView) findViewById(R.id.noManager);
        btnBack = (ImageButton) findViewById(R.id.managerListBack);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("businessID") != null) {
            businessID = extras.getString("businessID");
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        managerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes managers, the same list the adapter shows, so each row maps to
                // its manager.
                openChat(managers.get(position));
            }
        });
        new AsyncTaskManagerList().execute();
    }

    // Creates (or gets) the private chat dialog with the manager's chat account and opens it
    void openChat(final NewMatches_Model manager) {
        int managerQuickBloxId = 0;
        try {
            // A missing, non-numeric or zero id all end at 0, which means no chat is offered; e.g.
            // "" or "abc" gives 0.
            managerQuickBloxId = Integer.parseInt(manager.getQuickblox_id());
        } catch (Exception e) {
            managerQuickBloxId = 0;
        }
        if (managerQuickBloxId == 0) {
            Toast.makeText(this, R.string.manager_chat_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        pDialog = new ProgressDialog(ManagerListActivity.this, R.style.full_screen_dialog);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();

        ArrayList<Integer> occupants = new ArrayList<Integer>();
        occupants.add(managerQuickBloxId);
        QBDialog dialogToCreate = new QBDialog();
        dialogToCreate.setType(QBDialogType.PRIVATE);
        dialogToCreate.setOccupantsIds(occupants);
        // Both callbacks dismiss the progress dialog, so the screen is unblocked whichever way the
        // request ends.
        QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate, new QBEntityCallback<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog, Bundle args) {
                pDialog.dismiss();
                Intent intent = new Intent(ManagerListActivity.this, PrivateChatActivity.class);
                // The chat screen gets the dialog, the manager's app user id (not the chat id) and
                // "manager" as type.
                intent.putExtra("EXTRA_DIALOG", dialog);
                intent.putExtra("visitorID", manager.getId());
                intent.putExtra("type", "manager");
                startActivity(intent);
            }

            @Override
            public void onError(QBResponseException errors) {
                pDialog.dismiss();
                Toast.makeText(ManagerListActivity.this, R.string.manager_chat_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class AsyncTaskManagerList extends AsyncTask<String, String, String> {
        String responseManagers;
        ArrayList<NewMatches_Model> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ManagerListActivity.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // businessID goes into the query without encoding.
            String urlManagers = "http://backend.example/service2/index.php?task=business_manager_list&business_id=" + businessID;
            responseManagers = ReviewBusinessProfile.getJSON(urlManagers);
            if (responseManagers != null) {
                try {
                    JSONObject objRes = new JSONObject(responseManagers).getJSONObject("response");
                    // Any success value other than "true" leaves the list empty, so the screen
                    // shows the no-manager text.
                    if (objRes.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = objRes.getJSONArray("all_info");
                        // Manager records use the keys "quick_blox_id" and "quick_blox_login". A
                        // missing key throws, and managers parsed before it are still kept while
                        // the rest are dropped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            NewMatches_Model model = new NewMatches_Model();
                            model.setId(jsonObject.getString("id"));
                            model.setFull_name(jsonObject.getString("full_name"));
                            model.setProfile_image(jsonObject.getString("profile_image"));
                            model.setQuickblox_id(jsonObject.getString("quick_blox_id"));
                            model.setQuickblox_login(jsonObject.getString("quick_blox_login"));
                            loaded.add(model);
                        }
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // A null response means no answer arrived, and the old list and views stay as they
            // were.
            if (responseManagers == null) {
                Toast.makeText(ManagerListActivity.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            managers = loaded;
            // After a load, exactly one of the empty text and the list is visible.
            if (managers.size() == 0) {
                noManager.setVisibility(View.VISIBLE);
                managerListView.setVisibility(View.GONE);
            } else {
                noManager.setVisibility(View.GONE);
                managerListView.setVisibility(View.VISIBLE);
                managerListView.setAdapter(new ManagerAdapter(ManagerListActivity.this, managers));
            }
        }
    }

    // One row per manager: picture and name
    static class ManagerAdapter extends BaseAdapter {
        Context context;
        ArrayList<NewMatches_Model> list;
        LayoutInflater inflater;

        ManagerAdapter(Context context, ArrayList<NewMatches_Model> list) {
            this.context = context;
            this.list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Rows are reused when offered, so both views are set again on every call and a
            // recycled row does not keep its old manager.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.layout_manager_list_item, parent, false);
            }
            ImageView managerImage = (ImageView) rowView.findViewById(R.id.managerImage);
            TextView managerName = (TextView) rowView.findViewById(R.id.managerName);
            NewMatches_Model manager = list.get(position);
            managerName.setText(manager.getFull_name());
            // The profile picture URL is a fixed folder plus the stored file name, and Picasso
            // shows the placeholder while it loads.
            Picasso.with(context).load("http://api.example/service/images/profile/" + manager.getProfile_image())
                    .placeholder(R.drawable.placeholder).into(managerImage);
            return rowView;
        }
    }

}
