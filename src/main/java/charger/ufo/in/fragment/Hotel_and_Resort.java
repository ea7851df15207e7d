/*
 * Lists hotel and resort businesses in a pull-to-refresh list. onCreateView reads the user id and
 * language code from shared preferences, turns the refresh spinner on and starts
 * AsyncTaskDetailsAllTabs, which each swipe starts again. The task rebuilds two Singleton lists,
 * arraysHotelResort and searchArraysHotelResort, from the JSON response. Both lists are filled
 * with the same Detail_Model objects. On the UI thread it then builds a MainAdaptor over
 * arraysHotelResort, stores it on the Singleton and attaches it to the ListView. A null
 * responseSignIp marks a failed fetch or parse and leads to a toast instead.
 */
package charger.ufo.in.fragment;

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

public class Hotel_and_Resort extends Fragment {

    ListView listView;
    ProgressDialog pDialog;
    SwipeRefreshLayout swipeContainer;

    /**
     * Both the "userId" and "language_code" reads in onCreateView use this one preferences file.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    String userID="";

    /**
     * The task writes its result lists and adaptor onto this shared instance, so any code holding
     * the Singleton sees the latest load.
     */
    Singleton singleton = Singleton.getInstance();
    WebserviceUrl webserviceUrl = new WebserviceUrl();
    MainAdaptor arrayAdapter;

    String language_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.main_list, container, false);
        listView = (ListView) mView.findViewById(R.id.listView);

        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);
        // This is queued on the view rather than run immediately, so the spinner turns on for the
        // first load started below. Only onPostExecute turns it off again.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Each swipe starts a new task, which replaces the Singleton lists from scratch
                // rather than appending to them.
                new AsyncTaskDetailsAllTabs().execute();
            }
        });
        swipeContainer.setColorSchemeColors(Color.GRAY, Color.GREEN,  Color.BLUE, Color.RED, Color.CYAN);
        swipeContainer.setDistanceToTriggerSync(20);
        swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);

        // A missing key defaults to "", and that empty value is then sent as the user_id or
        // language_id query value.
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        userID = prefs.getString("userId", "");

        // the language must be known before the request is built
        SharedPreferences prefLanguage = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        language_id= prefLanguage.getString("language_code", "");

        // doInBackground reads userID and language_id from the fragment, so both must be assigned
        // before this call.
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
    public void onDestroy()
    {
        super.onDestroy();

    }


    /**
     * The body is returned only for status 200 or 201, with a newline after each line read. Any
     * other status, a malformed URL or an I/O error yields null.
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
                        sb.append(line+"\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            // Runs on every path, including the early returns; any exception from disconnect is
            // swallowed.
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
     * The task fills the Singleton lists off the UI thread and then attaches the adaptor on it.
     * responseSignIp carries success from one phase to the other.
     */
    class AsyncTaskDetailsAllTabs extends AsyncTask<String, String, String> {

        String responseSignIp;

        /**
         * Nothing is needed here, since the spinner is already shown by onCreateView or by the
         * swipe gesture itself.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            Singleton singleton = Singleton.getInstance();
            // The lists are replaced before the request is sent. If parsing throws at the third
            // business, the first two stay in these lists, but responseSignIp becomes null, so no
            // adaptor is built over them.
            singleton.arraysHotelResort = new ArrayList<>();
            singleton.searchArraysHotelResort=new ArrayList<>();

            String urlSignIn = "http://service.example/api/index.php?task=business_info_details&user_id="+userID+"&language_id="+language_id;
            responseSignIp = getJSON(urlSignIn);

            if (responseSignIp != null) {
                try {

                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");
                    String strSucess = objRes.getString("success");
                    // When success is not "true", nothing is added but responseSignIp stays
                    // non-null. onPostExecute then attaches an adaptor over an empty list instead
                    // of showing the toast.
                    if (strSucess.equalsIgnoreCase("true")) {
                        JSONArray jsonArray = objRes.getJSONArray("all_info");
                        // Only the first element of all_info is read.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // The result is discarded, but getJSONArray throws if "Restaurant" is
                        // missing or is not an array, which fails the whole parse.
                        jsonObject.getJSONArray("Restaurant");
                        // The key must match the server's text exactly, including the spaces and
                        // ampersand.
                        JSONArray jsonArrayHotalResorts = jsonObject.getJSONArray("Hotel & Resorts");

                        for (int i = 0; i < jsonArrayHotalResorts.length(); i++) {


                            Detail_Model detail_model = new Detail_Model();
                            JSONObject jsonObject1 = jsonArrayHotalResorts.getJSONObject(i);

                            detail_model.setId(jsonObject1.getString("id"));
                            detail_model.setLogo_image(jsonObject1.getString("logo_image"));
                            detail_model.setBusiness_name(jsonObject1.getString("business_name"));
                            detail_model.setAddress(jsonObject1.getString("address"));
                            detail_model.setIs_charger_available(jsonObject1.getString("is_charger_available"));

                            detail_model.setCity(jsonObject1.getString("city"));
                            detail_model.setState(jsonObject1.getString("state"));
                            detail_model.setZip_code(jsonObject1.getString("zip_code"));

                            detail_model.setDinning(jsonObject1.getString("dinning"));

                            detail_model.setLatitude(jsonObject1.getString("latitude"));
                            detail_model.setLongitude(jsonObject1.getString("longitude"));

                            detail_model.setPhone(jsonObject1.getString("phone"));
                            detail_model.setWebsite(jsonObject1.getString("website"));
                            detail_model.setFacebook_link(jsonObject1.getString("facebook_link"));
                            detail_model.setTwitter_link(jsonObject1.getString("twitter_link"));
                            detail_model.setStatus(jsonObject1.getString("status"));
                            detail_model.setBookmark(jsonObject1.getString("bookmark"));

                            detail_model.setMondaystart(jsonObject1.getString("mondaystart"));
                            detail_model.setTuesdaystarttime(jsonObject1.getString("tuesdaystarttime"));
                            detail_model.setWednesday_start_time(jsonObject1.getString("wednesday_start_time"));
                            detail_model.setThursday_start_time(jsonObject1.getString("thursday_start_time"));
                            detail_model.setFriday_start_time(jsonObject1.getString("friday_start_time"));
                            detail_model.setSaturday_start_time(jsonObject1.getString("saturday_start_time"));
                            detail_model.setSunday_start_time(jsonObject1.getString("sunday_start_time"));

                            detail_model.setMonday_end_time(jsonObject1.getString("monday_end_time"));
                            detail_model.setTuesday_end_time(jsonObject1.getString("tuesday_end_time"));
                            detail_model.setWednesday_end_time(jsonObject1.getString("wednesday_end_time"));
                            detail_model.setThursday_end_time(jsonObject1.getString("thursday_end_time"));
                            detail_model.setFriday_end_time(jsonObject1.getString("friday_end_time"));
                            detail_model.setSaturday_end_time(jsonObject1.getString("saturday_end_time"));
                            detail_model.setSunday_end_time(jsonObject1.getString("sunday_end_time"));
                            detail_model.setTotalReview(jsonObject1.getString("total_reviews"));
                            detail_model.setIs_charger_request(jsonObject1.getString("charger_request"));


                            // Only the first rating object is used. A JSON null average is read by
                            // getString as the text "null" and stored as "0", while a value such
                            // as "4.5" is stored unchanged.
                            JSONArray array_rating = jsonObject1.getJSONArray("rating");
                            JSONObject obj_rating = array_rating.getJSONObject(0);
                            String rating = obj_rating.getString("avg(rating)");
                            if (rating.equalsIgnoreCase("null"))
                                detail_model.setRating("0");
                            else
                                detail_model.setRating(rating);

                            // Each element of images must be an object with an "image" key; any
                            // other shape throws and fails the parse.
                            JSONArray images = jsonObject1.getJSONArray("images");
                            ArrayList<String> imag=new ArrayList<String>();
                            for (int q = 0; q < images.length(); q++) {
                                JSONObject jsonObject11 = images.getJSONObject(q);
                                imag.add(jsonObject11.getString("image"));
                            }
                            detail_model.setImages(imag);
                            // The same model object goes into both lists, so a change made to it
                            // through one list is visible through the other.
                            singleton.arraysHotelResort.add(detail_model);
                            singleton.searchArraysHotelResort.add(detail_model);
                        }
                    }
                }catch (Exception e){
                    responseSignIp = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment was detached while the task ran, the method returns before touching
            // the views. The Singleton lists still hold the new data.
            if (getActivity() == null) {
                return;
            }
            swipeContainer.setRefreshing(false);
            if (responseSignIp != null) {

                // Each successful load creates a new adaptor and replaces the one stored on the
                // Singleton.
                singleton.mainHotelResortAdaptor = new MainAdaptor(getActivity(), singleton.arraysHotelResort);
                arrayAdapter = singleton.mainHotelResortAdaptor;
                listView.setAdapter(arrayAdapter);
            }else{

                // This message is shown for a failed request and also for a response that could
                // not be parsed.
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
