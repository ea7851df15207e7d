/*
 * Shows the signed-in manager's profile using the values the login screen stored in "MyPrefsFile".
 * Name and email are set at once. When a photo file name is stored, GetXMLTask downloads it from
 * the profile image path behind a non-cancelable progress dialog. The task then shows the image,
 * or a placeholder when nothing could be decoded.
 */
package charger.ufo.in.businessAccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import charger.ufo.in.R;
import charger.ufo.in.RoundedImageView;
import charger.ufo.in.WebserviceUrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BusinessProfile extends Activity implements View.OnClickListener {
    RoundedImageView profilePic;
    TextView profileName, emailId;
    String MY_PREFS_NAME = "MyPrefsFile", managerName = "", managerPhoto = "", managerEmailId = "";
    SharedPreferences sharedpreferences;
    ProgressDialog pDialog;
    WebserviceUrl webserviceUrl = new WebserviceUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_profile);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        profilePic = (RoundedImageView) findViewById(R.id.useraboutCenterProfile);
        profileName = (TextView) findViewById(R.id.profileName);
        emailId = (TextView) findViewById(R.id.emailId);
        btnBack.setOnClickListener(this);

        sharedpreferences = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        managerName = sharedpreferences.getString("managerName", "");
        managerPhoto = sharedpreferences.getString("profilePhoto", "");
        managerEmailId = sharedpreferences.getString("managerEmailID", "");
        profileName.setText(managerName);
        emailId.setText(managerEmailId);

        // Without a stored photo name no download starts and the view keeps its layout image.
        if (!managerPhoto.equalsIgnoreCase("")) {
            String profileImageUrl = "http://api.example/service/images/profile/" + managerPhoto;
            GetXMLTask task = new GetXMLTask();
            task.execute(new String[]{profileImageUrl});
        }

    }

    /**
     * Only the back button is registered with this listener, so every other id falls through to
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                ClickEffect.buttonEffect(v);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Downloads each given URL but keeps only the last bitmap; onCreate passes exactly one.
     */
    private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(BusinessProfile.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            for (String url : urls) {
                map = downloadImage(url);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            pDialog.dismiss();
            // The result is null when the status was not 200, when connecting failed, or when the
            // bytes could not be decoded as an image.
            if (result == null) {
                profilePic.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
            } else {
                profilePic.setImageBitmap(result);
            }
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution with no downscaling.
            bmOptions.inSampleSize = 1;

            try {
                // The stream is null when the response status was not 200.
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            // Returns null unless the status is 200. Errors during connect are printed and
            // swallowed here; only URL parsing or openConnection failures reach the caller as
            // IOException.
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }
    }

}
