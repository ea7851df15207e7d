/*
 * Shows the user's new matches or pending friend requests in one list, switched by two tab labels
 * at the top. onCreate reads the user id from preferences and starts AsynTaskNewMatchs in
 * "newMatches" mode. Each tab click sets the requested flag, starts a task in its own mode and
 * swaps the tab colours. The task shows a blocking progress dialog and, on a background thread,
 * fetches and parses that mode's endpoint into a fresh list on Singleton. Back on the UI thread,
 * it shows that list through NewMatchesAdapter, shows a no-data message, or toasts when the fetch
 * returned nothing.
 */
package charger.ufo.in.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.NewMatchesAdapter;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsRequestFragment extends Activity {

    Singleton singleton = Singleton.getInstance();
    TextView newMatches, request, no_data;
    ListView listView;
    ProgressDialog pDialog;
    /**
     * visitior_id holds the stored user id, or an empty string if none is stored; it is sent as
     * visitior_id for matches and as user_id for requests.
     */
    String MY_PREFS_NAME="MyPrefsFile",visitior_id="";
    /**
     * True while the request tab is selected; it is handed to NewMatchesAdapter when a list is
     * built, so each click sets it before starting its task.
     */
    boolean requested = false;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitors_list);

        ImageButton backButton = (ImageButton)findViewById(R.id.btnBack);

        newMatches = (TextView)findViewById(R.id.newMatches);
        request = (TextView)findViewById(R.id.request);

        // The matches tab starts highlighted, in step with the "newMatches" load started below.
        newMatches.setBackgroundColor(getResources().getColor(R.color.pista));
        newMatches.setTextColor(getResources().getColor(R.color.white));

        listView = (ListView) findViewById(R.id.listView);
        no_data = (TextView)findViewById(R.id.no_data);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME,
                MODE_PRIVATE);
        visitior_id = prefs.getString("userId","");
        new AsynTaskNewMatchs("newMatches").execute();

        // Back closes the activity; onDestroy then dismisses any dialog still showing.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });

        newMatches.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selects the matches tab: the flag is cleared before the task starts, then the
                // colours are swapped so this tab takes the filled look and the request tab the
                // outlined one.
                requested = false;
                new AsynTaskNewMatchs("newMatches").execute();

                newMatches.setBackgroundColor(getResources().getColor(R.color.pista));
                newMatches.setTextColor(getResources().getColor(R.color.white));

                request.setBackgroundColor(getResources().getColor(R.color.white));
                request.setTextColor(getResources().getColor(R.color.pista));

            }
        });

        request.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same for the request tab, with the flag set so the adapter is built in request
                // mode.
                requested = true;
                new AsynTaskNewMatchs("request").execute();

                request.setBackgroundColor(getResources().getColor(R.color.pista));
                request.setTextColor(getResources().getColor(R.color.white));

                newMatches.setTextColor(getResources().getColor(R.color.pista));
                newMatches.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });

    }

    @Override
    protected void onDestroy() {
        // a load still running (e.g. the device was rotated) must not leave its dialog on the gone window
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the body of a GET request to the given URL.
     *
     * @param url
     * @return the response text, or null on error or a status other than 200/201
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
            // Status 200 and 201 both return the body; any other status, and any caught URL or I/O
            // error, ends at the null return, so callers cannot tell these cases apart.
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line is re-terminated with "\n" because readLine removes line
                        // endings.
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            // Runs after the return inside the switch as well, so an opened connection is
            // disconnected on every path.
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
     * Loads new matches or pending requests in the background and shows them in the list.
     */
    private class AsynTaskNewMatchs extends AsyncTask<String, String, String> {

        /**
         * Each task instance fills only the response field for its own mode; the other stays null,
         * and onPostExecute relies on that.
         */
        String responseSignUp;
        String checked = "",responsePending;
        AsynTaskNewMatchs(String value) {

            // Compared ignoring case later; a value other than "newMatches" or "request" skips
            // both fetches, leaves both responses null and ends in the internet toast.
            checked = value;
        }

        @Override
        protected void onPreExecute() {

            // Kept in the activity field rather than a local so that onDestroy can reach it.
            pDialog = new ProgressDialog(FriendsRequestFragment.this, R.style.full_screen_dialog);
            // The dialog cannot be cancelled and stays up until onPostExecute (or onDestroy) dismisses it.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            // The shared list is replaced before the fetch, so nothing from the previous mode
            // carries over.
            singleton.arrayNewMatchesModel = new ArrayList<NewMatches_Model>();

            String urlSignUp;
            if(checked.equalsIgnoreCase("newMatches")) {
                urlSignUp = "https://service.example/app2/index.php?task=new_match&visitior_id=" + visitior_id;
                responseSignUp = getJSON(urlSignUp);
                if (responseSignUp != null) {
                    try {
                        JSONObject jsonResponce = new JSONObject(responseSignUp);
                        JSONObject objRes = jsonResponce.getJSONObject("response");
                        JSONArray all_users = objRes.getJSONArray("new_matches_all_users");
                        // Every field is required: a missing key throws, the catch below drops the
                        // error, and the response stays non-null, so onPostExecute shows the
                        // entries added before the throw, or the no-data text if there were none.
                        for (int i = 0; i < all_users.length(); i++) {
                            NewMatches_Model newMatches_Model = new NewMatches_Model();

                            JSONObject jsonObject = all_users.getJSONObject(i);

                            newMatches_Model.setEmail(jsonObject.getString("email"));
                            newMatches_Model.setId(jsonObject.getString("id"));
                            newMatches_Model.setFull_name(jsonObject.getString("full_name"));
                            newMatches_Model.setDob(jsonObject.getString("dob"));
                            newMatches_Model.setPhone_no(jsonObject.getString("phone_no"));
                            newMatches_Model.setCretead(jsonObject.getString("created"));
                            newMatches_Model.setHome_town(jsonObject.getString("home_town"));
                            newMatches_Model.setProfile_image(jsonObject.getString("profile_image"));
                            newMatches_Model.setLocation(jsonObject.getString("location"));
                            newMatches_Model.setLattitude(jsonObject.getString("latitude"));
                            newMatches_Model.setLongitude(jsonObject.getString("longitude"));
                            // Only the matches response supplies the quickblox fields; models
                            // built from pending requests leave them unset.
                            newMatches_Model.setQuickblox_login(jsonObject.getString("quickblox_login"));
                            newMatches_Model.setQuickblox_id(jsonObject.getString("quickblox_id"));

                            singleton.arrayNewMatchesModel.add(newMatches_Model);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            else if(checked.equalsIgnoreCase("request")){
                 // Pending requests send the stored id as user_id, where matches send it as
                 // visitior_id.
                 urlSignUp = "https://service.example/app2/index.php?task=pending_request" +
                        "&user_id=" +visitior_id;

                responsePending = getJSON(urlSignUp);

                if (responsePending != null) {
                    try {
                        JSONObject jsonResponce = new JSONObject(responsePending);
                        JSONObject objRes = jsonResponce.getJSONObject("response");
                        JSONArray all_requests = objRes.getJSONArray("pending_requestes_info");
                        for (int i = 0; i < all_requests.length(); i++) {
                            NewMatches_Model newMatches_Model = new NewMatches_Model();

                            JSONObject jsonObject = all_requests.getJSONObject(i);

                            newMatches_Model.setEmail(jsonObject.getString("email"));
                            newMatches_Model.setId(jsonObject.getString("id"));
                            newMatches_Model.setFull_name(jsonObject.getString("full_name"));
                            newMatches_Model.setDob(jsonObject.getString("dob"));
                            newMatches_Model.setPhone_no(jsonObject.getString("phone_no"));
                            newMatches_Model.setCretead(jsonObject.getString("created"));
                            newMatches_Model.setHome_town(jsonObject.getString("home_town"));
                            newMatches_Model.setProfile_image(jsonObject.getString("profile_image"));
                            newMatches_Model.setLocation(jsonObject.getString("location"));
                            newMatches_Model.setLattitude(jsonObject.getString("latitude"));
                            newMatches_Model.setLongitude(jsonObject.getString("longitude"));

                            singleton.arrayNewMatchesModel.add(newMatches_Model);
                        }
                    } catch (Exception e) {
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed first, on every path.
            pDialog.dismiss();
            // Only one response is set per task, so this is true exactly when that mode's fetch
            // returned null, or when the mode matched neither branch.
            if(responseSignUp == null && responsePending == null){

                Toast.makeText(FriendsRequestFragment.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
            else {
                // Anything other than "newMatches" takes the request branch; the two branches
                // differ only in their no-data text.
                if (checked.equalsIgnoreCase("newMatches")) {
                    if (singleton.arrayNewMatchesModel.size() == 0) {

                        listView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(getString(R.string.there_are_no_new_matches));

                    } else {
                        listView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                        // requested is read here on the UI thread when the task finishes, not
                        // captured when the task started.
                        NewMatchesAdapter requestAdapter = new NewMatchesAdapter(FriendsRequestFragment.this, singleton.arrayNewMatchesModel,requested);
                        listView.setAdapter(requestAdapter);
                    }
                }
                else {
                    if (singleton.arrayNewMatchesModel.size()== 0) {
                        
                        listView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(getString(R.string.there_are_no_new_request));

                    } else {
                        listView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                        NewMatchesAdapter requestAdapter = new NewMatchesAdapter(FriendsRequestFragment.this, singleton.arrayNewMatchesModel,requested);
                        listView.setAdapter(requestAdapter);
                    }
                }

            }

        }
    }

}
