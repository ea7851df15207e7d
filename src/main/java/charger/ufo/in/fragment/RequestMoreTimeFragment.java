/*
 * Lists the signed-in user's charger requests that businesses have accepted, and opens a
 * business's managers when one is tapped. Each onResume starts AsyncTaskAcceptedRequests, which
 * reads the user id and language code that onCreate took from SharedPreferences. It fetches and
 * parses the list off the main thread, then on the main thread replaces acceptedRequests and hands
 * that same list to AcceptedRequestAdapter. The item click looks up acceptedRequests by row
 * position, so the field and the adapter's data must stay the same list.
 */
package charger.ufo.in.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import charger.ufo.in.ManagerListActivity;
import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.R;
import charger.ufo.in.ReviewBusinessProfile;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Assigned charger" (an Activity despite its name): the signed-in user's charger requests
 * that a business has accepted, from the server task "user_accepted_charger_requests".
 * Tapping one opens that business's managers, to ask them for more time.
 */
public class RequestMoreTimeFragment extends Activity {

    /**
     * Name of the SharedPreferences file that holds "userId" and "language_code"; it is read once,
     * in onCreate.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Both default to "" when the keys are absent, and the request is then sent with empty user_id
     * and language_id values.
     */
    String userID = "", language_id = "";
    ListView requestListView;
    TextView noRequest;
    ImageButton btnBack;
    ProgressDialog pDialog;
    /**
     * Replaced as a whole by each successful load, never edited in place; the click listener
     * indexes it by position.
     */
    ArrayList<Detail_Model> acceptedRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_more_time);
        requestListView = (ListView) findViewById(R.id.acceptedRequestList);
        noRequest = (TextView) findViewById(R.id.noAcceptedRequest);
        btnBack = (ImageButton) findViewById(R.id.requestMoreTimeBack);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        userID = prefs.getString("userId", "");
        language_id = prefs.getString("language_code", "");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RequestMoreTimeFragment.this, ManagerListActivity.class);
                // The position is valid for acceptedRequests because onPostExecute gives the
                // adapter this exact list; getId holds the row's "business_id".
                intent.putExtra("businessID", acceptedRequests.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from ManagerListActivity reloads the list and a new
        // progress dialog is shown each time.
        new AsyncTaskAcceptedRequests().execute();
    }

    /**
     * Parses into its own loaded list in the background and publishes it only in onPostExecute, so
     * the adapter's list is never changed while a parse is running.
     */
    private class AsyncTaskAcceptedRequests extends AsyncTask<String, String, String> {
        String responseRequests;
        ArrayList<Detail_Model> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until onPostExecute dismisses it; both branches
            // there dismiss it first.
            pDialog = new ProgressDialog(RequestMoreTimeFragment.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id and language code are joined into the query unencoded.
            String url = "http://backend.example/service2/index.php?task=user_accepted_charger_requests&user_id="
                    + userID + "&language_id=" + language_id;
            // A null reply is taken as no connection; onPostExecute checks this field, not the
            // return value, which is always null.
            responseRequests = ReviewBusinessProfile.getJSON(url);
            if (responseRequests != null) {
                try {
                    JSONObject objRes = new JSONObject(responseRequests).getJSONObject("response");
                    // "success" is compared ignoring case; any other value leaves loaded empty, so
                    // the screen shows the no-requests text.
                    if (objRes.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = objRes.getJSONArray("all_requests");
                        // getString throws on a missing key, which ends the loop in the catch;
                        // rows added before that point stay in loaded.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Detail_Model detail_model = new Detail_Model();
                            detail_model.setId(jsonObject.getString("business_id"));
                            detail_model.setBusiness_name(jsonObject.getString("business_name"));
                            detail_model.setLogo_image(jsonObject.getString("logo"));
                            detail_model.setAddress(jsonObject.getString("address"));
                            detail_model.setLatitude(jsonObject.getString("latitude"));
                            detail_model.setLongitude(jsonObject.getString("longitude"));
                            loaded.add(detail_model);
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
            // The previous list and views are left as they were; only a toast is shown.
            if (responseRequests == null) {
                Toast.makeText(RequestMoreTimeFragment.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            acceptedRequests = loaded;
            // Zero rows, e.g. success "false" or an empty all_requests, hides the list and shows
            // the noRequest text.
            if (acceptedRequests.size() == 0) {
                noRequest.setVisibility(View.VISIBLE);
                requestListView.setVisibility(View.GONE);
            } else {
                noRequest.setVisibility(View.GONE);
                requestListView.setVisibility(View.VISIBLE);
                // A new adapter is built on each load rather than notifying the old one.
                requestListView.setAdapter(new AcceptedRequestAdapter(RequestMoreTimeFragment.this, acceptedRequests));
            }
        }
    }

    // One row per accepted request: the business's logo, name and address
    static class AcceptedRequestAdapter extends BaseAdapter {
        Context context;
        ArrayList<Detail_Model> list;
        LayoutInflater inflater;

        AcceptedRequestAdapter(Context context, ArrayList<Detail_Model> list) {
            this.context = context;
            this.list = list;
            // The inflater is fetched once here and reused for every row.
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
            // The row id is just the position; the click listener uses position, not this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled row is reused as is, but its three views are looked up again and rebound
            // on every call.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.layout_request_more_time_item, parent, false);
            }
            ImageView logo = (ImageView) rowView.findViewById(R.id.acceptedBusinessLogo);
            TextView name = (TextView) rowView.findViewById(R.id.acceptedBusinessName);
            TextView address = (TextView) rowView.findViewById(R.id.acceptedBusinessAddress);
            Detail_Model business = list.get(position);
            name.setText(business.getBusiness_name());
            address.setText(business.getAddress());
            // The stored logo file name is appended to a fixed uploads path; the placeholder stays
            // if the image cannot be loaded.
            Picasso.with(context).load("http://backend.example/service/SuperAdmin/uploads/logo/" + business.getLogo_image())
                    .placeholder(R.drawable.placeholder).into(logo);
            return rowView;
        }
    }

}
