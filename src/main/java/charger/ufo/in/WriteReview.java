/*
 * Shows one business from the shared Singleton's BusinessArray, picked by the "position" extra,
 * and lets the user submit a star rating with a text review. onCreate fills in the name, address
 * and logo, shows the straight-line distance from the current GPS position, and wires the rating
 * bar so that ratting follows its changes. The submit button checks connectivity, URL-encodes the
 * review and starts AsyncTaskTypeReview, which sends a GET through getJSON off the main thread.
 * responseReviewSubmit stays non-null only when the server reports success; onPostExecute then
 * shows a thank-you dialog and closes the screen, and otherwise shows a toast.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.businessAccount.CheckInternetConnection;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class WriteReview extends Activity {

    private ProgressDialog pDialog;
    TextView txtBusinessName, txtAddress;
    RatingBar listitemrating;
    String className = "";
    String businessID = "";
    String userID = "";
    /**
     * Rating text sent with the review: taken from the bar in onCreate and replaced by the change
     * listener on every change.
     */
    String ratting = "";
    /**
     * Holds the review in URL-encoded form, ready to append to the request URL.
     */
    String strReview = "";
    EditText edtTypeReview;
    Button button;
    Dialog dialog;
    Singleton singleton = Singleton.getInstance();
    ArrayList<Detail_Model> detailmodel = new ArrayList<>();
    String MY_PREFS_NAME = "MyPrefsFile";
    String currentLatitude = "";
    String currentLongitude = "";
    String desinationLat = "";
    String destinationLong = "";
    /**
     * Raw "stReview" and "stRating" extras, read as strings before being compared with the text
     * "null".
     */
    String strGetReview = "";
    String strGetRating = "";
    ImageButton imageView;
    RoundedImageView profileImage;
    /**
     * Index into the shared BusinessArray; stays 0 when no extras arrive, since the field and
     * getInt both default to 0.
     */
    int position;
    WebserviceUrl webserviceUrl = new WebserviceUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_review);

        txtBusinessName = (TextView) findViewById(R.id.txtBusinessName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        profileImage = (RoundedImageView) findViewById(R.id.profileImage);
        imageView = (ImageButton) findViewById(R.id.backHotel);
        listitemrating = (RatingBar) findViewById(R.id.listitemrating);
        edtTypeReview = findViewById(R.id.edtTypeReview);
        TextView txtDistance = findViewById(R.id.distance);
        button = findViewById(R.id.rating);

        Singleton singleton = Singleton.getInstance();
        singleton.notify = true;

        // The user id comes from the private "MyPrefsFile" preferences under the key "userId", and
        // is "" when that key is absent.
        SharedPreferences prfs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        userID = prfs.getString("userId", "");

        Bundle b = getIntent().getExtras();
        if (null != b) {
            position = b.getInt("position");
            strGetRating = b.getString("stRating");
            strGetReview = b.getString("stReview");
        }

        // Every business detail shown or sent below is read from the entry at position in this
        // shared list.
        detailmodel = singleton.BusinessArray;
        businessID = detailmodel.get(position).getId();
        // Captures the bar's starting value so that a user who never touches the bar still sends a
        // rating: a bar at 0 gives "0.0".
        ratting = String.valueOf(listitemrating.getRating());
        desinationLat = detailmodel.get(position).getLatitude();
        destinationLong = detailmodel.get(position).getLongitude();

        txtBusinessName.setText(detailmodel.get(position).getBusiness_name());
        txtAddress.setText(detailmodel.get(position).getAddress());

        // The logo URL is the businessImageUrl folder followed by the entry's logo_image file
        // name.
        Picasso.with(this)
                .load(WebserviceUrl.businessImageUrl + detailmodel.get(position).getLogo_image())
                .into(profileImage);


        // Only when both extras are the literal text "null" (any case) are the bar and text field
        // reset. Other values stay in the fields and are not copied into the views here.
        if (strGetRating.equalsIgnoreCase("null") && strGetReview.equalsIgnoreCase("null")) {
            listitemrating.setRating(Float.parseFloat("0"));
            edtTypeReview.setText("");
        }


        GPSTracker gpsTracker = new GPSTracker(this);
        // A distance is shown only when the tracker reports GPS enabled; otherwise the tracker's
        // settings alert appears and the distance view is left alone.
        if (gpsTracker.isGPSEnabled) {

            currentLatitude = String.valueOf(gpsTracker.latitude);
            currentLongitude = String.valueOf(gpsTracker.longitude);

            Location locationA = new Location("point A");
            locationA.setLatitude(Double.parseDouble(currentLatitude));
            locationA.setLongitude(Double.parseDouble(currentLongitude));

            Location locationB = new Location("point B");
            locationB.setLatitude(Double.parseDouble(desinationLat));
            locationB.setLongitude(Double.parseDouble(destinationLong));

            // distanceTo returns metres, so dividing by 1000 gives kilometres. For example 12345.6
            // m becomes 12.3456, which the "##.##" pattern formats as "12.35".
            double distance = locationA.distanceTo(locationB) / 1000;
            DecimalFormat df = new DecimalFormat("##.##");

            txtDistance.setText(getString(R.string.distance) + "  " +
                    String.valueOf(df.format(distance)) + " " + getString(R.string.km_away));
        } else {
            gpsTracker.showSettingsAlert();
        }


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before anything is encoded or sent. Offline taps show
                // the same message that a failed submission shows.
                CheckInternetConnection checkInternetConnection = new CheckInternetConnection(
                        WriteReview.this);
                boolean isConnect = checkInternetConnection.isOnline();

                if (isConnect) {
                    try {
                        // The review is encoded as UTF-8 form text for the query string: "Great
                        // spot!" becomes "Great+spot%21".
                        strReview = URLEncoder.encode(edtTypeReview.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (ratting == null) {
                        ratting = "0";
                    }

                    // The empty check uses the raw text, so a review made only of spaces passes
                    // and is sent.
                    if (edtTypeReview.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(WriteReview.this, R.string.please_type_review, Toast.LENGTH_SHORT).show();
                    } else {
                        new AsyncTaskTypeReview().execute();
                    }

                } else {
                    Toast.makeText(WriteReview.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listitemrating
                .setOnRatingBarChangeListener(
                        new RatingBar.OnRatingBarChangeListener() {

                            @Override
                            public void onRatingChanged(RatingBar ratingBar,
                                                        float rating, boolean fromUser) {

                                // Reads the bar again rather than using the rating argument, and
                                // stores it in the form String.valueOf gives, such as "3.5".
                                ratting = String.valueOf(ratingBar.getRating());
                            }
                        });

    }


    /**
     * Sends the review on a background thread. The result travels through the responseReviewSubmit
     * field rather than the return value, and onPostExecute reads that field back on the UI
     * thread.
     */
    private class AsyncTaskTypeReview extends AsyncTask<String, String, String> {

        String responseReviewSubmit;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(WriteReview.this, R.style.full_screen_dialog);
            // Not cancelable, so the back button cannot dismiss the spinner while the request is
            // in flight. onPostExecute is the only place it is dismissed.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            // Builds the whole request as a query string. With user 7, business 12, rating "4.0"
            // and review "Great+spot%21" it gives web2url +
            // "write_review&user_id=7&business_id=12&rating=4.0&review=Great+spot%21".
            String urlReview = webserviceUrl.web2url + "write_review&user_id=" + userID + "&business_id=" + businessID +
                    "&rating=" + ratting + "&review=" + strReview;
            responseReviewSubmit = getJSON(urlReview);
            try {
                if (responseReviewSubmit != null) {
                    JSONObject json = new JSONObject(responseReviewSubmit);
                    JSONObject response = json.getJSONObject("response");
                    String msg = "";
                    msg = response.getString("success");
                    // The body must hold a "response" object whose "success" value reads as "true"
                    // (compared as text, any case). Any other value counts as a failure.
                    if (!msg.equalsIgnoreCase("true")) {
                        responseReviewSubmit = null;
                    }
                }
            } catch (Exception ex) {
                // Bad JSON, or a missing "response" or "success" key, is also treated as a
                // failure, the same as a null body from getJSON.
                responseReviewSubmit = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before branching, so the spinner closes whether or not the review went
            // through.
            pDialog.dismiss();

            if (responseReviewSubmit != null) {

                dialog = new Dialog(WriteReview.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.check_your_mail);
                dialog.show();
                TextView text = (TextView) dialog.findViewById(R.id.text3);
                Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                text.setText(R.string.thank_you_for_your_review);
                // OK clears the text and resets the bar. The screen closes anyway two seconds
                // later, whether or not OK is tapped.
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtTypeReview.setText("");
                        listitemrating.setRating(Float.parseFloat("0"));
                        dialog.dismiss();
                    }
                });

                // The Handler is created here on the UI thread, so finish runs on that thread 2000
                // ms after the dialog appears.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WriteReview.this.finish();
                    }
                }, 2000);


            } else {
                // Server rejections reuse the offline message, so the user sees the same toast for
                // a network error and a refused review.
                Toast.makeText(WriteReview.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Sends a GET request and returns the body for status 200 or 201, otherwise null
    public String getJSON(String url) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            // States an empty body, since this GET sends nothing but the URL.
            c.setRequestProperty("Content-length", "0");
            // Caching is off, so every call reaches the server instead of reusing an earlier
            // response.
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.connect();
            int status = c.getResponseCode();

            // Only 200 and 201 have their body read; any other status falls out of the switch and
            // ends in null.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line read gets "\n" added back, so the returned text always ends
                        // with a newline and any "\r\n" endings become "\n".
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            // The finally block disconnects after the success return as well as after a swallowed
            // exception or a status other than 200 or 201.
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
