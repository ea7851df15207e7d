/*
 * Fetches users near the device's position for the stored user id, shows them in a list and opens
 * a profile screen when a row is tapped. onCreate reads the user id from shared preferences, reads
 * GPS coordinates when GPS is enabled, then starts AsynTaskNewMatchs. That task calls getJSON on a
 * background thread, parses the reply into chargerRequestList and, on the UI thread, either binds
 * the list to a ContactsExpandListAdapter or shows a toast. The click listener reads
 * chargerRequestList by row position, so it relies on the adapter showing that list in the same
 * order.
 */
package charger.ufo.in;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.NewMatches_Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearByUsers extends AppCompatActivity {

    ListView listReview;
    /**
     * Filled by doInBackground and handed unchanged to the adapter, so a row's position is also
     * its index here. Nothing clears it, so it only starts empty because the activity is created
     * fresh.
     */
    ArrayList<NewMatches_Model> chargerRequestList = new ArrayList<>();
    ContactsExpandListAdapter arrayAdapter;

    Singleton singleton = Singleton.getInstance();

    String bussinessId = "";
    WebserviceUrl webserviceUrl = new WebserviceUrl();
    ImageButton btnBack;

    private ProgressDialog pDialog;

    /**
     * These stay empty when GPS is disabled, and the request still runs with them. For example,
     * the query then ends in latitude=&longitude=.
     */
    String currentLatitude = "";
    String currentLongitude = "";

    SharedPreferences sharedpreferences;
    String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Read from the "userId" preference, which defaults to an empty string when no user id has
     * been stored.
     */
    String userID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_users);

        listReview = (ListView) findViewById(R.id.listReview);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

        sharedpreferences = this.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        userID = sharedpreferences.getString("userId", "");

        GPSTracker gpsTracker = new GPSTracker(NearByUsers.this);

        Utility.checkPermissionFineLocation(NearByUsers.this);

        // When GPS is off only the settings alert is shown; the fetch below still starts with
        // blank coordinates rather than waiting for the user.
        if (gpsTracker.isGPSEnabled) {
            currentLatitude = String.valueOf(gpsTracker.getLatitude());
            currentLongitude = String.valueOf(gpsTracker.getLongitude());
        } else {
            gpsTracker.showSettingsAlert();
        }

        // The list is fetched once per onCreate; onResume does not reload it.
        new AsynTaskNewMatchs().execute();


        listReview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Intent bookingIntent = new Intent(NearByUsers.this, GuestAboutActivity.class);

                // The extras come from the model at the tapped position and are passed under the
                // keys "visitorId", "imageName", "profileName" and "conferm_request".
                bookingIntent.putExtra("visitorId", chargerRequestList.get(position).getId());
                bookingIntent.putExtra("imageName", chargerRequestList.get(position).getProfile_image());
                bookingIntent.putExtra("profileName", chargerRequestList.get(position).getFull_name());
                bookingIntent.putExtra("conferm_request", chargerRequestList.get(position).getIs_connect());

                startActivity(bookingIntent);

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, which already finishes this activity in
        // the usual case.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Returns the response body for HTTP 200/201, otherwise null.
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
            // Any status other than 200 or 201 falls out of the switch to the final return null.
            // Malformed URLs and I/O errors are caught silently as well, so callers cannot tell a
            // network failure from a bad status.
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // A newline is appended after every line, so the body always ends with
                        // one; the JSON parsing ignores it.
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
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

    /**
     * The AsyncTask parameters and result are unused; the outcome is passed to onPostExecute
     * through responseSignUp and the outer chargerRequestList.
     */
    private class AsynTaskNewMatchs extends AsyncTask<String, String, String> {

        String responseSignUp;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(NearByUsers.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // User id and coordinates are concatenated into the query exactly as stored.
            String urlSignUp = "https://api-host.example/service/index.php?task=nearbyuser_list&user_id=" + userID + "&latitude=" + currentLatitude + "&longitude=" + currentLongitude;
            responseSignUp = getJSON(urlSignUp);
            if (responseSignUp != null) {
                try {
                    JSONObject response = new JSONObject(responseSignUp);
                    JSONObject objRes = response.getJSONObject("response");
                    // The reply must have the shape
                    // {"response":{"all_info":[{"id","full_name","profile_image","is_connect"},...]}}.
                    // Any missing key or wrong type throws into the catch below, and models added
                    // before the failing entry stay in the list.
                    JSONArray all_info = objRes.getJSONArray("all_info");

                    for (int i = 0; i < all_info.length(); i++) {

                        NewMatches_Model usersList = new NewMatches_Model();

                        JSONObject objList = all_info.getJSONObject(i);

                        usersList.setId(objList.getString("id"));
                        String Name = objList.getString("full_name");
                        usersList.setFull_name(Name);
                        usersList.setProfile_image(objList.getString("profile_image"));
                        usersList.setIs_connect(objList.getString("is_connect"));

                        chargerRequestList.add(usersList);

                    }
                } catch (Exception e) {
                    // Clearing the response makes onPostExecute show the connection message, the
                    // same as when no reply came back.
                    responseSignUp = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();

            // There are three outcomes: no parsable reply gives the internet toast, an empty
            // all_info array gives the no-users toast, and otherwise the list is bound.
            if (responseSignUp != null) {
                if (chargerRequestList.size() > 0) {
                    arrayAdapter = new ContactsExpandListAdapter(NearByUsers.this, chargerRequestList, "");
                    listReview.setAdapter(arrayAdapter);
                } else {
                    Toast.makeText(NearByUsers.this, (R.string.there_is_no_user_nearby_you), Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(NearByUsers.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
