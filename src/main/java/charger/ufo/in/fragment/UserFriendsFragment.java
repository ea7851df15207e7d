/*
 * Shows the entries of singleton.arrayListFriends in a grid. Tapping one asks the server for the
 * confirmation state between the stored user and that person, then opens GuestAboutActivity with
 * the person's details. The tap listener records the id and position in fields before starting the
 * task. The background step fills conferm_request, and onPostExecute reads those fields, so all
 * three steps share state through the fragment. A progress dialog created in onPreExecute stays up
 * until onPostExecute dismisses it.
 */
package charger.ufo.in.fragment;

import android.app.Fragment;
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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.FriendsGridView;
import charger.ufo.in.GuestAboutActivity;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.WebserviceUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UserFriendsFragment extends Fragment {
    ProgressDialog pDialog;
    GridView gridView;
    Singleton singleton = Singleton.getInstance();
    /**
     * Set by the grid tap and read by the background request, so it must be assigned before the
     * task is executed.
     */
    String visitorId = "";
    /**
     * Only assigned when the response parses. Otherwise it keeps its earlier value, the empty
     * string on the first tap or the result of a previous tap.
     */
    String conferm_request = "";
    String userID = "";
    /**
     * Grid position of the tapped friend, used after the request to read that friend's details
     * from the singleton list.
     */
    int pos;
    String MY_PREFS_NAME = "MyPrefsFile";
    WebserviceUrl webserviceUrl = new WebserviceUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_friend_fragment, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.textView);
        gridView = (GridView) rootView.findViewById(R.id.friendsGridVi);
        SharedPreferences sharedPreferencesLanguage = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        userID = sharedPreferencesLanguage.getString("userId", "");
        // The adapter is attached only when friends exist, but the click listener below is set in
        // both cases.
        if (singleton.arrayListFriends.size() > 0) {
            textView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            FriendsGridView gridAdapter = new FriendsGridView(getActivity(), singleton.arrayListFriends);
            gridView.setAdapter(gridAdapter);
        } else {
            textView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                visitorId = singleton.arrayListFriends.get(position).getId();
                pos = position;
                // Each tap starts a new task. The dialog from onPreExecute is non-cancelable and
                // stays until onPostExecute.
                new AsyncTaskCheckedFriendsRequest().execute();
            }
        });

        return rootView;
    }

    // GET request; returns the body on 200/201, otherwise null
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
                        // Each line gets a trailing "\n", and the stream is decoded with the
                        // platform default charset.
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

    class AsyncTaskCheckedFriendsRequest extends AsyncTask<String, String, String> {
        String responseSignUp;

        @Override
        protected void onPreExecute() {

            // Stored in the field so onPostExecute can dismiss the same dialog.
            pDialog = new ProgressDialog(getActivity(), R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // userID and visitorId are concatenated unencoded. The query key is spelled
            // "visitior_id", as in this URL.
            final String urlEditProfile = "http://service.example/api/index.php?task=user_accept_request_confirm&user_id=" + userID + "&visitior_id=" + visitorId;
            responseSignUp = getJSON(urlEditProfile);
            if (responseSignUp != null) {
                try {
                    JSONObject jsonResponce = new JSONObject(responseSignUp);
                    JSONObject jsonObject = jsonResponce.getJSONObject("response");
                    JSONObject jsonObject1 = jsonObject.getJSONObject("user_request_confirm");
                    // Read as a string from response.user_request_confirm. A missing key throws,
                    // is caught below, and leaves conferm_request unchanged.
                    conferm_request = jsonObject1.getString("confirmed_request");
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before branching, so the dialog closes on both the success and failure
            // paths.
            pDialog.dismiss();
            // Only a null body, from a failed request or a status other than 200 or 201, shows the
            // toast. A body that fails to parse still opens the activity.
            if (responseSignUp != null) {

                Intent mapIntent = new Intent(getActivity(), GuestAboutActivity.class);
                // Re-reads the friend at pos instead of using visitorId, so the list must still
                // hold that friend at the same index when the request finishes.
                mapIntent.putExtra("visitorId", singleton.arrayListFriends.get(pos).getId());
                mapIntent.putExtra("imageName",singleton.arrayListFriends.get(pos).getProfile_image());
                mapIntent.putExtra("profileName", singleton.arrayListFriends.get(pos).getFull_name());
                mapIntent.putExtra("conferm_request",conferm_request);

                startActivity(mapIntent);

            }
            else
            {

                Toast.makeText(getActivity(),R.string.intenetMessage,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
