/*
 * Shows the business's assigned charger requests in a pull-to-refresh list. Each onResume and each
 * swipe starts a background task that fetches the request list by GET for the business_id stored
 * in shared preferences. The task keeps only assigned entries as models in a list held by the
 * shared singleton, then binds that list to a new adapter on the UI thread. The task signals
 * failure through its response field rather than its return value, which is always null.
 */
package charger.ufo.in.businessAccount;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import charger.ufo.in.Manager_chat_request_Adapter;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.WebserviceUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignedChargerListFragment extends Fragment {

    /**
     * The spinner is turned on at view creation and turned off only in the task's onPostExecute.
     */
    SwipeRefreshLayout swipeContainer;
    ListView requestChargerListView;
    Manager_chat_request_Adapter arrayAdapter;
    Singleton singleton = Singleton.getInstance();
    String MY_PREFS_NAME = "MyPrefsFile", business_id = "";
    WebserviceUrl webserviceUrl = new WebserviceUrl();


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.main_list, container, false);

        requestChargerListView = (ListView) mView.findViewById(R.id.listView);
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);
        // Read once per view creation; if the key is absent the request is sent with an empty
        // business_id.
        business_id = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString("business_id", "");
        // Posting defers setRefreshing until the view is attached, so the spinner shows while the
        // first onResume load runs.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a separate task, so overlapping tasks can each reset and fill
                // the same singleton list.
                new AsyncTaskChargerRequestList().execute();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeColors(Color.GRAY, Color.GREEN,
                Color.BLUE, Color.RED, Color.CYAN);
        // The value is in pixels, so a short pull is enough to trigger a reload.
        swipeContainer.setDistanceToTriggerSync(20);
        swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);// LARGE also can be used

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here rather than in onCreateView, so every return to the fragment
        // reloads the list.
        new AsyncTaskChargerRequestList().execute();
    }

    private class AsyncTaskChargerRequestList extends AsyncTask<String, String, String> {

        /**
         * Holds the raw body and is set to null on a parse failure, so onPostExecute treats bad
         * JSON the same as a network failure.
         */
        String responceListChargerRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is replaced at the start of every run, so entries from earlier loads never
            // accumulate; a stale adapter keeps pointing at the old list until onPostExecute
            // builds a new one.
            singleton.arrayIsAssignedCharger = new ArrayList<>();

            String urlListChargerRequest = webserviceUrl.listChargerRequest + "&business_id=" + business_id;
            responceListChargerRequest = getJSON(urlListChargerRequest);
            // Null means no 200/201 body came back, or one that failed to parse; onPostExecute shows
            // the connection toast in that case.
            if (responceListChargerRequest != null) {
                try {
                    JSONObject objRes = new JSONObject(responceListChargerRequest).getJSONObject("response");
                    // If success is anything but "true" (case ignored), the response stays
                    // non-null and an empty list is shown with no toast.
                    if (objRes.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = objRes.getJSONArray("all_requests");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Any is_assigned value other than the exact string "0" counts as
                            // assigned. A missing key throws, and the load counts as failed.
                            if (!jsonObject.getString("is_assigned").equals("0")) {
                                NewMatches_Model newMatches_model = new NewMatches_Model();
                                newMatches_model.setId(jsonObject.getString("user_id"));
                                newMatches_model.setTable_id(jsonObject.getString("id"));
                                newMatches_model.setFull_name(jsonObject.getString("full_name"));
                                newMatches_model.setProfile_image(jsonObject.getString("profile_image"));
                                newMatches_model.setBusiness_name(jsonObject.getString("business_name"));
                                newMatches_model.setBusiness_logo(jsonObject.getString("logo"));
                                newMatches_model.setLocation(jsonObject.getString("address"));
                                newMatches_model.setLattitude(jsonObject.getString("latitude"));
                                newMatches_model.setLongitude(jsonObject.getString("longitude"));
                                singleton.arrayIsAssignedCharger.add(newMatches_model);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Models added before the failing entry stay in the singleton list, but
                    // nulling the response stops onPostExecute from showing them.
                    e.printStackTrace();
                    responceListChargerRequest = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task can finish after the fragment is detached; without a host activity there is
            // no context for the adapter or the toast, so it stops here.
            if (getActivity() == null) {
                return;
            }
            // Runs on both outcomes, so the spinner always stops once an attached fragment gets a
            // result.
            swipeContainer.setRefreshing(false);
            if (responceListChargerRequest != null) {
                arrayAdapter = new Manager_chat_request_Adapter(getActivity(), singleton.arrayIsAssignedCharger, "chat", business_id);
                requestChargerListView.setAdapter(arrayAdapter);
            } else {
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns the whole body, with "\n" after each line, only for status 200 or 201; any other
     * status or an IOException gives null, and the connection is disconnected in every case.
     */
    public String getJSON(String url) {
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
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }
}
