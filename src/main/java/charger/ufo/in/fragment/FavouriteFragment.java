/*
 * Loads the signed-in user's favourite businesses from a web service and shows them in a
 * pull-to-refresh list. onCreateView reads the user id, device registration id and language code
 * from shared preferences into fields, then starts AsyncTaskDetailsAllTabs. That task fetches the
 * response through getJSON on a background thread and refills lists held on Singleton. Back on the
 * UI thread, it installs a MainAdaptor over them. Each pull on the swipe container starts a fresh
 * task, and the task's response text field tells onPostExecute whether the load worked.
 */
package charger.ufo.in.fragment;

import android.app.ProgressDialog;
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

import charger.ufo.in.MainAdaptor;
import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.WebserviceUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment {



    /**
     * Refers to the same adaptor stored in singleton.mainFavouriteAdaptor once a load succeeds; it
     * stays null until then.
     */
    MainAdaptor arrayAdapter;
    ProgressDialog pDialog;
    ListView listView;
    SwipeRefreshLayout swipeContainer;

    /**
     * Name of the preference file holding the user id and language code; the device registration
     * id is read from a separate "UserDetails" file.
     */
    String MY_PREFS_NAME="MyPrefsFile";
    String userID="";

    /**
     * Key under which the device registration id is stored; its value is sent as token_id.
     */
    public static final String REG_ID = "regId";
    Singleton singleton=Singleton.getInstance();
    /**
     * These strings are filled in onCreateView and read by the background task when it builds its
     * URL; an unset preference leaves one empty and the request is still sent.
     */
    String registrationId="";
    String language_id="";

    WebserviceUrl webserviceUrl=new WebserviceUrl();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

        final  View mView=inflater.inflate(R.layout.main_list,container,false);
          listView= (ListView) mView.findViewById(R.id.listView);
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);
        // Setting refreshing inside post() defers it until the view is attached, so the spinner
        // shows for the first load started below.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        // Each pull starts its own task, and each task's onPostExecute clears the spinner and sets
        // its own adapter.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTaskDetailsAllTabs().execute();
            }
        });

// Configure the refreshing colors
        swipeContainer.setColorSchemeColors(Color.GRAY, Color.GREEN,Color.BLUE,
                Color.RED,Color.CYAN);
        // Drag distance, in pixels, needed before a pull fires the refresh listener.
        swipeContainer.setDistanceToTriggerSync(20);
        swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);

        // These reads must come before the first execute, since doInBackground builds the request
        // URL from the fields they fill.
        SharedPreferences sharedPreferencesDevice = getActivity().getSharedPreferences("UserDetails",
                getActivity().MODE_PRIVATE);
        registrationId = sharedPreferencesDevice.getString(REG_ID, "");
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME,
                getActivity().MODE_PRIVATE);
        userID = prefs.getString("userId","");

        SharedPreferences prefsLang = getContext().getSharedPreferences(MY_PREFS_NAME,
                getActivity().MODE_PRIVATE);
        language_id = prefsLang.getString("language_code","");

        // First load; the spinner posted above stays visible until onPostExecute clears it.
        new AsyncTaskDetailsAllTabs().execute();

        return mView;
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onStart() {
        super.onStart();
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
            // Only 200 and 201 are read; any other code falls out of the switch to the null
            // return, as do a malformed URL and I/O errors, which are caught and dropped.
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line endings, so each line gets "\n" back; a body
                        // without a trailing newline gains one.
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            // The finally block also runs after the return inside the switch, so an opened
            // connection is released on every path.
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
     * Runs one favourites load; the outcome reaches onPostExecute through responseSignIp, not
     * through the task result, which is always null.
     */
    class AsyncTaskDetailsAllTabs extends AsyncTask<String, String, String> {
        /**
         * Null when the fetch fails or parsing throws, otherwise the raw response text, which
         * onPostExecute treats as success.
         */
        String responseSignIp;
        @Override
        protected String doInBackground(String... params) {

            Singleton singleton = Singleton.getInstance();

            // Fresh empty lists replace the old ones before the fetch, so a failed load leaves the
            // favourites empty; the three category search lists are reset here but not filled by
            // this task.
            singleton.arrayfavourite = new ArrayList<>();
            singleton.searchArrayfavourite = new ArrayList<>();

            singleton.searchArraysRestorant = new ArrayList<>();
            singleton.searchArraysBar = new ArrayList<>();
            singleton.searchArraysHotelResort = new ArrayList<>();

            String urlSignIn = "https://service.example/app2/index.php?task=business_info_details&user_id="+userID+"&token_id="+registrationId+"&language_id="+language_id;


            responseSignIp = getJSON(urlSignIn);

            try {
                if(responseSignIp != null){
                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");
                    String strSucess = objRes.getString("success");
                    // Compared ignoring case, so "TRUE" also passes; any other value skips parsing
                    // and leaves the lists empty.
                    if (strSucess.equalsIgnoreCase("true")) {

                        JSONArray jsonArray = objRes.getJSONArray("all_info");
                        // Only the first element of all_info is read. An empty array throws here,
                        // and the catch below marks the load as failed.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONArray jsonFavourite = jsonObject.getJSONArray("Favourite");


                        // Every key read in this loop is required: a missing one throws, the catch
                        // below nulls the response, and models added for earlier entries stay in
                        // the lists.
                        for(int i =0;i<jsonFavourite.length();i++){
                            Detail_Model detailModel = new Detail_Model();
                            JSONObject jsonObject1 = jsonFavourite.getJSONObject(i);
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


                            JSONArray rating = jsonObject1.getJSONArray("rating");
                            // Only the first rating entry is used; an empty rating array throws
                            // like any missing field.
                            JSONObject obAvg = rating.getJSONObject(0);
                           String rated = obAvg.getString("avg(rating)");
                            // A JSON null average reads here as the text "null" and is stored as
                            // "0"; a value such as "4.5" is stored unchanged.
                            if(rated.equalsIgnoreCase("null")){
                                detailModel.setRating("0");
                            }
                            else {
                                detailModel.setRating(rated);
                            }

                            JSONArray images = jsonObject1.getJSONArray("images");
                            // Image entries are kept in response order; an empty images array
                            // gives an empty list.
                            ArrayList<String> imag = new ArrayList();

                            for (int q = 0; q<images.length();q++ ) {

                                JSONObject jsonObjectimages = images.getJSONObject(q);

                                imag.add(jsonObjectimages.getString("image"));
                            }

                            detailModel.setImages(imag);
                            // The same model object goes into both lists, so a change made through
                            // one list is seen through the other.
                            singleton.arrayfavourite.add(detailModel);
                            singleton.searchArrayfavourite.add(detailModel);

                        }
                    }

                }

            } catch (Exception e) {
                // Any parse error counts as a failed load, which makes onPostExecute show the
                // toast.
                responseSignIp = null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // The task can finish after the fragment has been detached; returning here avoids
            // touching views with a null activity.
            if (getActivity() == null) {
                return;
            }
            // Cleared on every finished load, success or failure, ending the spinner posted in
            // onCreateView.
            swipeContainer.setRefreshing(false);
            // A missing response or one that failed to parse shows the toast. A response with
            // success not "true" still installs an adapter over whatever the lists hold.
            if(responseSignIp != null)
            {
                // A new adaptor is built on each successful load and stored on Singleton, so other
                // code reading mainFavouriteAdaptor gets the one now shown.
                singleton.mainFavouriteAdaptor = new MainAdaptor(getActivity(), singleton.arrayfavourite);
                arrayAdapter = singleton.mainFavouriteAdaptor;
                listView.setAdapter(arrayAdapter);


            }
            else{
                Toast.makeText(getActivity(),"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
