/*
 * Reads a "businessId" extra and starts a static task that fetches the business's review details.
 * The task parses each entry into a review_Model and stores the entries in the shared Singleton
 * list arrayReviewRestorant. Back on the UI thread, it shows that list through ReviewAdapter,
 * shows the empty-state text, or shows a toast when the request or parsing failed. The task gets
 * its context and views through its constructor and its HTTP helper is static, so the task does
 * not depend on this activity instance.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.review_Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewBusinessProfile extends Activity {
    ListView listReview;
    TextView no_review;
    ProgressDialog pDialog;

    WebserviceUrl webserviceUrl;
    Singleton singleton =Singleton.getInstance();
    /**
     * Stays empty when the intent has no extras; if extras exist but lack the key, getString gives
     * null, and that null is then put into the URL.
     */
    String bussinessId="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webserviceUrl = new WebserviceUrl();
        setContentView(R.layout.result_fragment_reviews);
        listReview=(ListView)findViewById(R.id.listReview);
        no_review=(TextView)findViewById(R.id.no_review);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            bussinessId = extras.getString("businessId");

        }
        // Runs on every onCreate, so re-creating the activity, for example on rotation, fetches
        // the reviews again.
        new AsyncTaskForReview(this, bussinessId, listReview, no_review).execute();
    }


    /**
     * Static so that the static nested task can call it; it returns the body only for 200 or 201
     * and returns null on any other status or error.
     */
    public static String getJSON(String url) {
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
                        sb.append(line+"\n");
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
    // Lists the reviews of a business; the Reviews tab of the business profile (Business_Review_Fragment) runs it too
    public static class AsyncTaskForReview extends AsyncTask<String, String, String> {
        /**
         * Null after a network failure or a parse error; onPostExecute uses it to pick between
         * showing the list and showing the toast.
         */
        String responseSignIp = null;
        Context context;
        String bussinessId;
        ListView listReview;
        TextView no_review;
        ProgressDialog pDialog;
        Singleton singleton = Singleton.getInstance();

        public AsyncTaskForReview(Context context, String bussinessId, ListView listReview, TextView no_review) {
            this.context = context;
            this.bussinessId = bussinessId;
            this.listReview = listReview;
            this.no_review = no_review;
        }



        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            // The shared list is replaced with a new empty one before each fetch, so reviews from
            // an earlier business are dropped; an adapter built on the old list keeps showing the
            // old list.
            singleton.arrayReviewRestorant = new ArrayList<>();

            // The business id is joined into the query as it is.
            String urlReview = "http://app-server.example/api2/index.php?task=review_details&business_id="+ bussinessId;
            responseSignIp = getJSON(urlReview);

            if (responseSignIp != null) {

                try {

                    // Expects response.all_info as an array of objects, each with all six string
                    // keys. If any key is missing, parsing stops and the call counts as failed,
                    // but entries already added stay in the shared list.
                    JSONObject jsonObject = new JSONObject(responseSignIp).getJSONObject("response");
                    JSONArray arrayAllInfo = jsonObject.getJSONArray("all_info");
                    for (int i = 0; i < arrayAllInfo.length(); i++) {
                        JSONObject obj = arrayAllInfo.getJSONObject(i);
                        review_Model reviewModel = new review_Model();
                        reviewModel.setId(obj.getString("id"));
                        reviewModel.setProfile_Image(obj.getString("profile_image"));
                        reviewModel.setProfileName(obj.getString("name"));
                        reviewModel.setTotalReview(obj.getString("total_reviews"));
                        reviewModel.setRating(obj.getString("rating"));
                        reviewModel.setReview_message(obj.getString("review_message"));
                        singleton.arrayReviewRestorant.add(reviewModel);
                    }

                } catch (Exception er) {
                    responseSignIp = null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (responseSignIp != null) {
                // A successful call with zero entries hides the list and shows the "no review"
                // text.
                if (singleton.arrayReviewRestorant.size()>0) {
                    no_review.setVisibility(View.GONE);
                    listReview.setVisibility(View.VISIBLE);
                    // The adapter is given the shared singleton list itself, which getCount and
                    // getView then read.
                    ReviewAdapter arrayAdapter = new ReviewAdapter(context, singleton.arrayReviewRestorant);
                    listReview.setAdapter(arrayAdapter);
                }else
                {
                    no_review.setVisibility(View.VISIBLE);
                    listReview.setVisibility(View.GONE);
                }
            }
            else
            {
                // The toast is shown when the request failed or the JSON did not match; the list
                // and the empty-state text are left as they were.
                Toast.makeText(context,R.string.intenetMessage,Toast.LENGTH_SHORT).show();
            }


        }
    }

}
