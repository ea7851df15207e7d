/*
 * Shows one row per review: the reviewer's name, message, review count, profile picture and star
 * rating. Tapping the picture stores the row's position and reviewer id in adapter fields, then
 * starts a background request for the friend-request state between the signed-in user and that
 * reviewer. When the request succeeds, the adapter opens the reviewer's profile with the returned
 * state; when it fails, it shows a toast. getView, the click listener and the task share the
 * fields userID, visitorId, pos, conferm_request and pDialog instead of passing values along, so
 * the click must set them before the task starts.
 */
package charger.ufo.in;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.review_Model;
import charger.ufo.in.fastImageLoader.ImageLoader;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReviewAdapter extends BaseAdapter {
    Context context;
    private static  LayoutInflater inflater=null;
    /**
     * The constructor replaces this with the caller's own list reference, so the row count and row
     * contents follow whatever that list holds.
     */
    ArrayList<review_Model> reviewModel=new ArrayList<>();
    ProgressDialog pDialog;
    /**
     * Set by the background task from the server's "confirmed_request" value and passed to the
     * profile screen; a failed call leaves the value from the previous call in place.
     */
    String conferm_request="";
    /**
     * Refilled from the "userId" preference on every getView call, and empty when that preference
     * is absent; the request URL is built from it.
     */
    String userID="";
    String visitorId="";
    boolean isConfermRequestCall=false;
    String MY_PREFS_NAME = "MyPrefsFile";
    WebserviceUrl webserviceUrl;
    /**
     * Position of the last tapped row; onPostExecute reads it to fill the intent, because the task
     * itself gets no arguments.
     */
    int pos;

    public ReviewAdapter(Context c, ArrayList<review_Model> reviewModels) {
        super();
        webserviceUrl=new WebserviceUrl();
        context=c;
        reviewModel=reviewModels;
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // The row count is exactly the size of the list given to the constructor.
        return reviewModel.size();
    }
    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the review model, so callers that want the model must
        // index the list themselves.
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(final int position, View view1, ViewGroup group) {
        // view1 is not reused, so each call inflates a new row and builds a new Holder.
        final Holder holder=new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.layout_review_adapter, null);
        holder.profileName=(TextView) rowView.findViewById(R.id.profileName);
        holder.reviewMessage=(TextView) rowView.findViewById(R.id.reviewMessage);
        holder.totalReview=(TextView) rowView.findViewById(R.id.totalReview);
        holder.iView=(RoundedImageView)rowView.findViewById(R.id.iView);
        holder.listitemrating=(RatingBar)rowView.findViewById(R.id.listitemrating);
        holder.imgLoader=new ImageLoader(context);
        holder.profileName.setText(reviewModel.get(position).getProfileName());
        holder.reviewMessage.setText(reviewModel.get(position).getReview_message());
        // A total of "12" is shown as "12 reviews".
        holder.totalReview.setText(reviewModel.get(position).getTotalReview()+ " reviews");

        // The profile image file name is appended to the server's profile image path, and the
        // placeholder is shown while the image loads.
        Picasso.with(context).load("http://app-server.example/api2/images/profile/" + reviewModel.get(position).getProfile_Image())
                .placeholder(R.drawable.placeholder)
                .into(holder.iView);

        userID = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString("userId", "");


        // The server can send the rating as the text "null", and such rows show zero stars; any
        // other value is parsed, so "3.5" shows three and a half stars, while other non-numeric
        // text makes parseFloat throw NumberFormatException.
        if (reviewModel.get(position).getRating().equals("null")){
            holder.listitemrating.setRating(0);}
        else {
            holder.listitemrating.setRating(Float.parseFloat(reviewModel.get(position).getRating()));}
        if(!isConfermRequestCall){
            isConfermRequestCall=true;
        }

        // Tapping the reviewer's picture checks the friend request state, then opens their profile
        holder.iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These fields must be set before execute(), because the task reads the reviewer
                // id and row from them rather than from parameters.
                pos=position;
                visitorId=reviewModel.get(position).getId();

                new AsyncTaskCheckedFriendsRequest().execute();
            }
        });
        return rowView;

    }

    public class Holder
    {
        TextView profileName;
        TextView reviewMessage,totalReview;
        ImageView reviewsImage;
        RoundedImageView iView;
        ImageLoader imgLoader;
        RatingBar listitemrating;
    }
    /**
     * Sends a GET and returns the whole body, with "\n" after each line, but only for status 200
     * or 201. Any other status, a malformed URL or an I/O error returns null. The finally block
     * disconnects whenever a connection was opened.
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

            // Statuses other than 200 and 201 skip the body and fall through to the null return.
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

    class AsyncTaskCheckedFriendsRequest extends AsyncTask<String, String, String> {
        /**
         * Null tells onPostExecute that the call failed, whether from the network or from a
         * response without the expected JSON path.
         */
        String response = null;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // userID and visitorId are joined into the query string as they are, with no URL
            // encoding.
            String urlEditProfile = "http://app-server.example/api2/index.php?task=user_accept_request_confirm&user_id="+userID+"&visitior_id="+visitorId;
            response = getJSON(urlEditProfile);
            if (response != null) {
                try {
                    // Expects response.user_request_confirm.confirmed_request. A missing key or a
                    // non-JSON body throws, and response is set to null so the toast is shown
                    // instead of navigation.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("response").getJSONObject("user_request_confirm");
                    conferm_request = jsonObject.getString("confirmed_request");

                    Log.d("conferm_request", conferm_request);

                } catch (Exception e) {
                    response = null;
                }
            }


            // The result is carried in the response and conferm_request fields, not in the return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            Log.d("conferm_request", conferm_request);
            Log.d("visitor id", visitorId);
            // On success, the reviewer's details are read from the list at the stored pos, and the
            // fetched request state goes to GuestAboutActivity.
            if (response != null) {

                Intent intent = new Intent(context, GuestAboutActivity.class);
                intent.putExtra("visitorId",reviewModel.get(pos).getId());
                intent.putExtra("imageName", reviewModel.get(pos).getProfile_Image());
                intent.putExtra("profileName", reviewModel.get(pos).getProfileName());
                intent.putExtra("conferm_request", conferm_request);
                context.startActivity(intent);

            }
            else
            {
                // The same toast covers every failure, whether no connection, a non-2xx status or
                // unexpected JSON.
                Toast.makeText(context,context.getResources().getString(R.string.intenetMessage),Toast.LENGTH_SHORT).show();
            }


        }
    }
}
