/*
 * Loads the "Bar" category of businesses from the web service and shows it in a pull-to-refresh
 * list. onCreateView reads the user id and language code from the "MyPrefsFile" preferences, shows
 * the refresh spinner and starts AsyncTaskDetailsAllTabs; each swipe starts another run. The task
 * fetches JSON through getJSON on a background thread, turns each entry into a Detail_Model and
 * stores it in the Singleton's arraysBar and searchArraysBar. onPostExecute then binds a new
 * MainAdaptor to the list, or shows a connection toast when the fetch or parse failed.
 */
package charger.ufo.in;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import charger.ufo.in.ModelClass.Detail_Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bar extends Fragment{

    MainAdaptor arrayAdapter;
    ListView listView;
    SwipeRefreshLayout swipeContainer;

    ProgressDialog pDialog;
    Singleton singleton = Singleton.getInstance();
    /**
     * Preference file and user id shared with the rest of the app; userID and language_id stay
     * empty strings when those keys have not been saved.
     */
    String MY_PREFS_NAME="MyPrefsFile",userID="";
    WebserviceUrl webserviceUrl=new WebserviceUrl();
    String language_id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the custom layout/view


        View mView = inflater.inflate(R.layout.main_list, container, false);


        listView = (ListView) mView.findViewById(R.id.listView);
       swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTaskDetailsAllTabs().execute();
            }
        });
        // Deferred with post so the spinner is switched on from the UI thread after the view is
        // attached; the task's onPostExecute turns it off.
        swipeContainer.post(new Runnable() {

                                @Override

                                public void run() {

                                    swipeContainer.setRefreshing(true);

                                }

                            }

        );

        // Configure the refreshing colors
        swipeContainer.setColorSchemeColors(Color.GRAY, Color.GREEN,

                Color.BLUE, Color.RED, Color.CYAN);
        // A pull of 20 pixels is enough to start a refresh.
        swipeContainer.setDistanceToTriggerSync(20);
        swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);

        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        userID= prefs.getString("userId","");
        SharedPreferences prefsLang = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        language_id = prefsLang.getString("language_code", "");
        // Runs after userID and language_id are read, because the task builds its request URL from
        // both.
        new AsyncTaskDetailsAllTabs().execute();

        // Return the layout
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();


    }
    @Override
    public void onResume() {
        super.onResume();


    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Performs a blocking GET, so it must only be called off the main thread, as doInBackground
     * does. On status 200 or 201 it returns the body with each line followed by "\n". Any other
     * status, a bad URL or an I/O error returns null, which the caller treats as a failure.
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

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            // Disconnect runs on every path, including after the early return inside the switch.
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
     * One fetch-and-parse run. responseSignIp doubles as the outcome flag passed from
     * doInBackground to onPostExecute: non-null means show the list, null means show the toast.
     */
    class AsyncTaskDetailsAllTabs extends AsyncTask<String, String, String> {

        String responseSignIp = null;


        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... args) {

            Singleton singleton=Singleton.getInstance();
            // Both lists are replaced before the request, so a failed run leaves them empty rather
            // than holding the previous results.
            singleton.arraysBar=new ArrayList<Detail_Model>();
            singleton.searchArraysBar=new ArrayList<Detail_Model>();
            String urlSignIn = "http://service.example/api/index.php?task=business_info_details&user_id=" + userID+"&language_id="+language_id;
            responseSignIp = getJSON(urlSignIn);

            try {

                if (responseSignIp != null) {


                    // Expected shape: response.success, and response.all_info[0].Bar as an array
                    // of business objects. Only the first all_info element is read.
                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");

                    String strSucess = objRes.getString("success");

                    // If success is anything but "true", responseSignIp stays non-null, so
                    // onPostExecute binds an empty list and shows no toast.
                    if (strSucess.equalsIgnoreCase("true")) {
                        JSONArray jsonArray = objRes.getJSONArray("all_info");

                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        JSONArray jsonArrayBar = jsonObject.getJSONArray("Bar");

                        for (int i = 0; i < jsonArrayBar.length(); i++) {


                            // Each getString below throws when its key is missing, which aborts
                            // the whole loop; entries already added stay in both lists.
                            Detail_Model detailModel=new Detail_Model();

                            JSONObject jsonObject1 = jsonArrayBar.getJSONObject(i);

                            detailModel.setId(jsonObject1.getString("id"));
                            detailModel.setLogo_image(jsonObject1.getString("logo_image"));
                            detailModel.setBusiness_name(jsonObject1.getString("business_name"));
                            detailModel.setAddress(jsonObject1.getString("address"));
                            detailModel.setIs_charger_available(jsonObject1.getString("is_charger_available"));
                            detailModel.setCity(jsonObject1.getString("city"));
                            detailModel.setState(jsonObject1.getString("state"));
                            detailModel.setZip_code(jsonObject1.getString("zip_code"));
                            detailModel.setDinning(jsonObject1.getString("dinning"));
                            detailModel.setLatitude(jsonObject1.getString("latitude"));
                            detailModel.setLongitude(jsonObject1.getString("longitude"));
                            detailModel.setPhone(jsonObject1.getString("phone"));
                            detailModel.setWebsite(jsonObject1.getString("website"));
                            detailModel.setFacebook_link(jsonObject1.getString("facebook_link"));
                            detailModel.setTwitter_link(jsonObject1.getString("twitter_link"));
                            detailModel.setStatus(jsonObject1.getString("status"));
                            detailModel.setBookmark(jsonObject1.getString("bookmark"));

                            detailModel.setMondaystart(jsonObject1.getString("mondaystart"));
                            detailModel.setTuesdaystarttime(jsonObject1.getString("tuesdaystarttime"));
                            detailModel.setWednesday_start_time(jsonObject1.getString("wednesday_start_time"));
                            detailModel.setThursday_start_time(jsonObject1.getString("thursday_start_time"));
                            detailModel.setFriday_start_time(jsonObject1.getString("friday_start_time"));
                            detailModel.setSaturday_start_time(jsonObject1.getString("saturday_start_time"));
                            detailModel.setSunday_start_time(jsonObject1.getString("sunday_start_time"));

                            detailModel.setMonday_end_time(jsonObject1.getString("monday_end_time"));
                            detailModel.setTuesday_end_time(jsonObject1.getString("tuesday_end_time"));
                            detailModel.setWednesday_end_time(jsonObject1.getString("wednesday_end_time"));
                            detailModel.setThursday_end_time(jsonObject1.getString("thursday_end_time"));
                            detailModel.setFriday_end_time(jsonObject1.getString("friday_end_time"));
                            detailModel.setSaturday_end_time(jsonObject1.getString("saturday_end_time"));
                            detailModel.setSunday_end_time(jsonObject1.getString("sunday_end_time"));


                            detailModel.setTotalReview(jsonObject1.getString("total_reviews"));
                            detailModel.setIs_charger_request(jsonObject1.getString("charger_request"));

                            //rating
                            JSONArray arrayRating=jsonObject1.getJSONArray("rating");
                            JSONObject jsonObject2=arrayRating.getJSONObject(0);
                            // Only the first element of "rating" is read. A missing average comes
                            // back as the text "null" and is stored as "0", so the model always
                            // holds a numeric string.
                            String rating=jsonObject2.getString("avg(rating)");
                            if (rating.equalsIgnoreCase("null")) {

                                detailModel.setRating("0");
                            }
                            else  {

                                detailModel.setRating(rating);
                            }


                            //images
                            JSONArray images=jsonObject1.getJSONArray("images");
                            ArrayList<String> imag=new ArrayList<String>();

                            // Collects the "image" string of each entry in order; an empty
                            // "images" array gives an empty list.
                            for(int q=0; q<images.length();q++){

                                JSONObject myjsonObject=images.getJSONObject(q);
                                imag.add(myjsonObject.getString("image"));
                            }



                            detailModel.setImages(imag);

                            // The same object goes into both lists, so a change made through one
                            // list is visible through the other.
                            singleton.arraysBar.add(detailModel);
                            singleton.searchArraysBar.add(detailModel);

                        }
                    }
                }

            } catch (Exception e) {
                // Any parse or network exception clears the flag, so the user sees the connection
                // toast even if some entries were parsed.
                responseSignIp = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment has been detached by the time the task finishes, it returns before
            // touching views or building an adapter with a null context.
            if (getActivity() == null) {
                return;
            }
            // The spinner is stopped before either outcome, so a failed refresh does not leave it
            // spinning.
            swipeContainer.setRefreshing(false);

            if (responseSignIp != null) {
                // The adapter is kept in the singleton as well as in this fragment, and it wraps
                // arraysBar itself rather than a copy.
                singleton.mainBarAdaptor = new MainAdaptor(getActivity(), singleton.arraysBar);

                arrayAdapter=singleton.mainBarAdaptor;



                listView.setAdapter(arrayAdapter);




            }else {
                Toast.makeText(getActivity(), R.string.intenetMessage,Toast.LENGTH_SHORT).show();
            }




        }

    }

}
