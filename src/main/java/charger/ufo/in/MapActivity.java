/*
 * Shows a route summary from the device position to one business, taken from
 * Singleton.BusinessArray by the intent's position extra. onCreate validates the index and fills
 * in the business name, address and destination coordinates. It then reads the position from
 * GPSTracker and starts AsyncTaskDirections only if GPS is enabled. That task downloads the
 * Directions JSON with downloadUrl, using the address built by getDirectionsUrl, and reads the
 * distance and duration text of the first leg of the first route. onPostExecute writes them to the
 * labels. The coordinate fields are shared state: getDirectionsUrl reads the origin from them, so
 * they must be set before the task runs.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.Detail_Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The way from the user's position to a business (extra "position" into
 * Singleton.BusinessArray): asks Google Directions, as MainActivity does, and shows the
 * distance and duration with both positions. No map renderer is built here, so a plain
 * placeholder stands where the map would be drawn.
 */
public class MapActivity extends Activity {

    Singleton singleton = Singleton.getInstance();
    TextView txtBusinessName, txtAddress, txtOrigin, txtDestination, txtDistance, txtDuration, mapPlaceholder;
    ImageButton btnBack;
    GPSTracker gpsTracker;
    /**
     * Stay empty until GPS gives a position; getDirectionsUrl builds the origin from these.
     */
    String currentLatitude = "", currentLongitude = "";
    /**
     * Copied from the chosen business as the strings the model holds, so they go into the URL and
     * labels unchanged.
     */
    String destinationLatitude = "", destinationLongitude = "";
    /**
     * Shown by the directions task's onPreExecute and dismissed first thing in its onPostExecute.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        txtBusinessName = (TextView) findViewById(R.id.mapBusinessName);
        txtAddress = (TextView) findViewById(R.id.mapBusinessAddress);
        txtOrigin = (TextView) findViewById(R.id.mapOrigin);
        txtDestination = (TextView) findViewById(R.id.mapDestination);
        txtDistance = (TextView) findViewById(R.id.mapDistance);
        txtDuration = (TextView) findViewById(R.id.mapDuration);
        mapPlaceholder = (TextView) findViewById(R.id.mapPlaceholder);
        btnBack = (ImageButton) findViewById(R.id.mapBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra defaults to 0, the first business. The check below rejects an absent
        // list and any index out of range: for example, position 5 with 3 businesses shows a toast
        // and ends the activity.
        int position = getIntent().getIntExtra("position", 0);
        if (singleton.BusinessArray == null || position < 0 || position >= singleton.BusinessArray.size()) {
            Toast.makeText(this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            finish();
            // The return is needed because finish() does not leave onCreate; without it, the get
            // below would run with a bad index.
            return;
        }
        Detail_Model business = singleton.BusinessArray.get(position);
        destinationLatitude = business.getLatitude();
        destinationLongitude = business.getLongitude();
        txtBusinessName.setText(business.getBusiness_name());
        txtAddress.setText(business.getAddress());
        txtDestination.setText(getString(R.string.map_destination) + " " + destinationLatitude + ", " + destinationLongitude);

        Utility.checkPermissionFineLocation(MapActivity.this);
        gpsTracker = new GPSTracker(MapActivity.this);
        // Directions are only requested when GPS is enabled; otherwise the origin reads as
        // unknown, the settings prompt appears, and distance and duration stay blank.
        if (gpsTracker.isGPSEnabled) {
            currentLatitude = String.valueOf(gpsTracker.getLatitude());
            currentLongitude = String.valueOf(gpsTracker.getLongitude());
            txtOrigin.setText(getString(R.string.map_origin) + " " + currentLatitude + ", " + currentLongitude);
            new AsyncTaskDirections().execute();
        } else {
            txtOrigin.setText(R.string.map_position_unknown);
            gpsTracker.showSettingsAlert();
        }
    }

    private class AsyncTaskDirections extends AsyncTask<String, String, String> {
        String response;
        /**
         * Empty strings mean no route was parsed; onPostExecute tests the length of distance to
         * choose the no-route text.
         */
        String distance = "", duration = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapActivity.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // downloadUrl already turns connect and read failures into null; an IOException
                // caught here comes from closing the stream in its finally block.
                response = downloadUrl(getDirectionsUrl(destinationLatitude, destinationLongitude));
            } catch (IOException e) {
                response = null;
            }
            if (response != null && response.length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONArray jRoutes = jObject.getJSONArray("routes");
                    // Only routes[0].legs[0] is read. A response with an empty routes array leaves
                    // both strings empty, and a missing key throws into the catch below, keeping
                    // whatever was assigned before it.
                    if (jRoutes.length() > 0) {
                        JSONArray jLegs = jRoutes.getJSONObject(0).getJSONArray("legs");
                        if (jLegs.length() > 0) {
                            JSONObject leg = jLegs.getJSONObject(0);
                            distance = leg.getJSONObject("distance").getString("text");
                            duration = leg.getJSONObject("duration").getString("text");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Three outcomes: no body shows the network toast; a body with no parsed distance
            // shows the no-route text; otherwise both values and the two positions are written.
            if (response == null || response.length() == 0) {
                Toast.makeText(MapActivity.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            } else if (distance.length() == 0) {
                txtDistance.setText(R.string.map_no_route);
            } else {
                txtDistance.setText(getString(R.string.map_distance) + " " + distance);
                txtDuration.setText(getString(R.string.map_duration) + " " + duration);
                mapPlaceholder.setText(getString(R.string.map_placeholder_route) + "\n"
                        + currentLatitude + ", " + currentLongitude + "  \u2192  "
                        + destinationLatitude + ", " + destinationLongitude);
            }
        }
    }

    /**
     * The origin comes from the current-position fields rather than from parameters, so call this
     * only after they are set; values are joined in without URL encoding.
     */
    private String getDirectionsUrl(String desinationLat, String destinationLong) {
        String str_origin = "origin=" + currentLatitude + "," + currentLongitude;
        String str_dest = "destination=" + desinationLat + "," + destinationLong;
        String sensor = "sensor=false&key=YOUR_API_KEY";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        // Example: origin 12.9,77.6 and destination 13.0,77.7 give the json endpoint with the
        // query origin=12.9,77.6&destination=13.0,77.7 followed by the sensor and key parameters.
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Returns the body joined without line breaks, because readLine drops them and lines are
        // appended directly; any exception while connecting or reading yields null.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception ignored) {
            data = null;
        } finally {
            // Runs on success and on failure; an IOException thrown by close propagates to the
            // caller.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
