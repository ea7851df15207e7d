/*
 * Shows one visitor's profile details. onCreateView binds four text views, reads the visitor id
 * from the hosting activity's intent extras and starts AsyncTaskSubmitAbout. That task shows a
 * spinner, then fetches JSON with getJSON on a worker thread and copies description, home town,
 * location and date/time into fragment fields. Back on the UI thread it either fills the views
 * from those fields or shows a toast. A non-null responseSignIp is the only signal of success
 * passed between the two phases.
 */
package charger.ufo.in.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestAboutFragment extends Fragment {

    ProgressDialog pDialog;
    /**
     * These are written by doInBackground and read by onPostExecute. They start empty, so a
     * response with an empty data array still succeeds but leaves the views blank.
     */
    String description="", homeTown="", location="", dateTime="";
    TextView edtlocation, edtDiscription, edtHometown, date_time;
    String Userid="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.layout_guest_about, container,   false);

        edtDiscription = (TextView)mView.findViewById(R.id.edtDiscription);
        edtHometown = (TextView)mView.findViewById(R.id.edtHometown);
        date_time = (TextView)mView.findViewById(R.id.date_time);
        edtlocation = (TextView)mView.findViewById(R.id.edtlocation);

        Bundle extras = getActivity().getIntent().getExtras();
        // Userid must be set before the task starts, because doInBackground builds the request URL
        // from it.
        Userid = extras.getString("visitorId");

        new AsyncTaskSubmitAbout().execute();

        return mView;
    }



    /**
     * responseSignIp is used as the success flag. It is null when getJSON returned null or when
     * parsing threw.
     */
    class AsyncTaskSubmitAbout extends AsyncTask<String, String, String> {

        String responseSignIp;

        @Override
        protected void onPreExecute() {

            // setCancelable(false) keeps the spinner up until onPostExecute dismisses it, whether
            // the load succeeded or failed.
            pDialog = new ProgressDialog(getActivity(),R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {


            String urlSignIn = "http://service.example/api/index.php?task=about_details&user_id="+Userid;
            responseSignIp = getJSON(urlSignIn);


            if (responseSignIp != null) {


                try {
                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");

                    JSONArray jsonArray = objRes.getJSONArray("data");

                    // Each pass overwrites the four fields. With entries A then B in data, only
                    // B's values reach the views.
                    for(int i=0;i<jsonArray.length();i++) {

                        JSONObject resJson = jsonArray.getJSONObject(i);
                        // The value is discarded, but getString throws when "id" is missing, so
                        // such an entry fails the whole parse.
                        resJson.getString("id");
                        description = resJson.getString("description");
                        homeTown = resJson.getString("home_town");
                        location = resJson.getString("location");
                        dateTime = resJson.getString("date_time");

                    }

                } catch (Exception e) {
                    // Clearing the response makes onPostExecute show the error toast instead of
                    // filling the views.
                    responseSignIp = null;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            pDialog.dismiss();
            if (responseSignIp != null) {
                edtDiscription.setText(description, TextView.BufferType.EDITABLE);
                edtHometown.setText(homeTown, TextView.BufferType.EDITABLE);
                edtlocation.setText(location, TextView.BufferType.EDITABLE);
                date_time.setText(dateTime);

            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            }

        }
    }

    //  GET JSON
    public String getJSON(String url) {
        // The body is returned only for status 200 or 201, with a newline after each line read.
        // Any other status, a malformed URL or an I/O error yields null.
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

        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            // Runs on every path, including the early returns, and any exception from disconnect
            // is ignored.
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
