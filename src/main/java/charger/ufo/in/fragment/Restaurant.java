/*
 * Shows a list of restaurant businesses through an adapter held in the shared Singleton. When the
 * view is built, it reads the stored user id, the value under REG_ID and the language code from
 * shared preferences. If arguments are present, it reuses singleton.mainRestorantAdaptor and shows
 * either the list or the empty-state text, based on the category at the "position" argument.
 * onResume refreshes that adapter when the singleton's notify flag is set. The inner task fetches
 * business details with getJSON on a background thread and rebuilds the singleton's two restaurant
 * lists. On the UI thread it then builds a new adapter and stores it back in the singleton, so
 * later views reuse it.
 */
package charger.ufo.in.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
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

public  class Restaurant extends Fragment {
   /**
    * Points at the same object as singleton.mainRestorantAdaptor; onResume calls
    * notifyDataSetChanged on whatever this holds.
    */
   MainAdaptor arrayAdapter;
    SwipeRefreshLayout swipeContainer;
    ListView listView;
    TextView no_business_txt;
    ProgressDialog pDialog;
    /**
     * Names the same preferences file as the literal "MyPrefsFile" read for language_code in
     * onCreateView.
     */
    String MY_PREFS_NAME="MyPrefsFile";
    /**
     * userID, registrationId and language_id default to empty strings and are concatenated into
     * the request URL, so a missing preference sends an empty parameter.
     */
    String userID="";
    Singleton singleton=Singleton.getInstance();
    String registrationId="";
    String language_id = "";
    /**
     * Key under which the "UserDetails" preferences file stores the value sent as token_id.
     */
    public static final String REG_ID = "regId";
    WebserviceUrl webserviceUrl=new WebserviceUrl();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView=inflater.inflate(R.layout.main_list, container,false);

        listView = (ListView) mView.findViewById(R.id.listView);
        no_business_txt = (TextView) mView.findViewById(R.id.no_business_txt);
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "UserDetails", getActivity().MODE_PRIVATE);
        registrationId = sharedPreferences.getString(REG_ID, "");
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        userID = prefs.getString("userId", "");

        Bundle bundle=new Bundle();
        // The Bundle created above is discarded. getArguments returns null when the fragment was
        // created without arguments, and then no adapter is attached and visibility stays as the
        // layout defines it.
        bundle=this.getArguments();
        if(bundle != null) {

            arrayAdapter = singleton.mainRestorantAdaptor;
            // Each call of onCreateView adds another reference to singleton.array_mainAdapter, so
            // recreating the view adds the same adapter again.
            singleton.array_mainAdapter.add(arrayAdapter);
            listView.setAdapter(arrayAdapter);
            // Bundle.getInt returns 0 when "position" is absent, so the first category is used. An
            // index past the end of allCategoryArrayses throws.
            if (singleton.allCategoryArrayses.get(bundle.getInt("position")).getCategoryArray().size() > 0) {
                Toast.makeText(getActivity(), singleton.allCategoryArrayses.get(bundle.getInt("position")).getCat_name(), Toast.LENGTH_SHORT).show();

                swipeContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                no_business_txt.setVisibility(View.GONE);

            } else {

                swipeContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                no_business_txt.setVisibility(View.VISIBLE);

            }
        }
        // Reads the same file as MY_PREFS_NAME through getContext. language_id is used only when
        // building the fetch URL.
        SharedPreferences sharedPreferencesLanguage = getContext().getSharedPreferences("MyPrefsFile", getContext().MODE_PRIVATE);
        language_id = sharedPreferencesLanguage.getString("language_code", "");


        return mView;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(singleton.notify) {
            // The shared flag is cleared before notifying, so later resumes skip the refresh until
            // some other code sets it again.
            singleton.notify = false;
            arrayAdapter.notifyDataSetChanged();
        }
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

    @Override
    public void onStop() {
        super.onStop();
    }

    // GET request; returns the body on 200/201, otherwise null
    public String getJSON(String url) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            // Every line is re-appended with "\n" below, so a returned body always ends in a
            // newline, and the stream is decoded with the platform default charset.
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.connect();
            int status = c.getResponseCode();

            // Any status other than 200 or 201 falls out of the switch to the final return null,
            // the same result as a malformed URL or an IOException, so callers cannot tell these
            // cases apart.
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
            // Runs after the return inside the switch as well, so the connection is released on
            // success and on failure.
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
     * Keeps the raw body in responseSignIp so onPostExecute can separate a failed request from a
     * parsed one. A non-null body that fails JSON parsing still replaces the adapter, holding
     * whatever entries were added before the exception.
     */
    class AsyncTaskDetailsAllTabs extends AsyncTask<String, String, String> {
        String responseSignIp;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            // Fresh empty lists are assigned before the request, so if it fails the singleton is
            // left holding empty lists.
            singleton.arraysRestorant = new ArrayList<>();
            singleton.searchArraysRestorant = new ArrayList<>();
            // Parameters are concatenated without URL encoding, so a value containing & or spaces
            // changes the query.
            final String urlSignIn = "http://service.example/api/index.php?task=business_info_details&user_id="+userID+"&token_id="+registrationId+"&language_id="+language_id;
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");
                    String strSucess = objRes.getString("success");
                    // Any value other than "true" in any letter case leaves both lists empty, and
                    // the request still counts as a response.
                    if (strSucess.equalsIgnoreCase("true")) {
                        JSONArray jsonArray = objRes.getJSONArray("all_info");
                        // Only the first element of all_info is read, and its "Restaurant" array
                        // supplies the entries.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONArray jsonArrayRestorant = jsonObject.getJSONArray("Restaurant");
                        for (int i = 0; i < jsonArrayRestorant.length(); i++) {
                            Detail_Model detail_model = new Detail_Model();
                            JSONObject jsonObject1 = jsonArrayRestorant.getJSONObject(i);
                            // getString throws on a missing key. That jumps to the catch below, so
                            // the entry being built is dropped, later ones are never read, and
                            // earlier ones stay in the lists.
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
                            JSONArray array_rating = jsonObject1.getJSONArray("rating");
                            JSONObject obj_rating = array_rating.getJSONObject(0);
                            // Android's org.json returns the text "null" for a JSON null. An
                            // average of null therefore becomes "0", while any other text, such as
                            // "4.5", is stored as is.
                            String rating = obj_rating.getString("avg(rating)");
                            if (rating.equalsIgnoreCase("null")) {
                                detail_model.setRating("0");
                            } else {
                                detail_model.setRating(rating);
                            }

                            JSONArray images = jsonObject1.getJSONArray("images");
                            ArrayList<String> imag = new ArrayList<>();
                            // An empty images array gives an empty list rather than null.
                            for (int q = 0; q < images.length(); q++) {
                                JSONObject jsonObjectImage = images.getJSONObject(q);
                                imag.add(jsonObjectImage.getString("image"));
                            }
                            detail_model.setImages(imag);
                            // The same Detail_Model object goes into both lists, so a change made
                            // through one list is visible through the other.
                            singleton.arraysRestorant.add(detail_model);
                            singleton.searchArraysRestorant.add(detail_model);
                        }
                    }
                } catch (Exception e) {
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // getActivity is null once the fragment is detached, and returning here avoids
            // touching views and creating an adapter without a context.
            if (getActivity() == null) {
                return;
            }
            // Stops the swipe spinner whether or not the request succeeded.
            swipeContainer.setRefreshing(false);
            if (responseSignIp != null) {


                // Built over singleton.arraysRestorant and stored in the singleton, so views
                // created later pick up this adapter in onCreateView.
                singleton.mainRestorantAdaptor = new MainAdaptor(getActivity(), singleton.arraysRestorant);
                arrayAdapter = singleton.mainRestorantAdaptor;
                listView.setAdapter(arrayAdapter);

            }
            else
            {
                // Shown only when getJSON returned null; parse failures take the branch above.
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }


}
