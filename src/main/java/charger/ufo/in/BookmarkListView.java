/*
 * Adapter that turns a list of bookmarked businesses into rows showing logo, name, address,
 * today's opening hours, a charger icon, a star rating and up to five gallery thumbnails. Tapping
 * a thumbnail opens GallaryPictureActivity with the row position, className and the thumbnail's
 * index. Tapping delete copies the row's business id into the shared businessID field and starts
 * AsyncTaskDeleteBookmark, which builds its request from userID and businessID, calls getJSON off
 * the UI thread and reports failure with a toast. userID is only filled in by getView, so a row
 * must have been drawn before its delete control can send a real user id.
 */
package charger.ufo.in;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.Bookmarks_Model;
import charger.ufo.in.fastImageLoader.ImageLoader;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class BookmarkListView extends BaseAdapter {

    Context context;
    ProgressDialog pDialog;
    ArrayList<Bookmarks_Model> bookmarks_models = new ArrayList<Bookmarks_Model>();

    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it for all
     * of them.
     */
    public static LayoutInflater inflater = null;
    /**
     * Both ids are written by getView and the delete click, and read by AsyncTaskDeleteBookmark
     * only when doInBackground runs, not when the task is created.
     */
    String userID = "";
    String businessID = "";

    /**
     * Name of the preferences file that holds "userId"; it must match the file the value was
     * written to, or getString falls back to "".
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    Singleton singleton = Singleton.getInstance();
    /**
     * Passed unchanged to GallaryPictureActivity with every thumbnail click.
     */
    String className= "";

    public BookmarkListView(Context context, ArrayList<Bookmarks_Model> bookmarks_models,String className) {
        this.context = context;
        // The caller's list is stored as a reference, not copied, so getCount and getView read
        // whatever that list holds at the time.
        this.bookmarks_models = bookmarks_models;
        this.className = className;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates a new row and builds a new Holder and
        // ImageLoader for it.
        final Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.bookmark_listview, null);
        holder.imgLoader = new ImageLoader(context);

        holder.bussinessName = (TextView) rowView.findViewById(R.id.bussinessName);
        holder.address = (TextView) rowView.findViewById(R.id.address);
        holder.iView = (RoundedImageView) rowView.findViewById(R.id.iView);
        holder.dinning = (TextView) rowView.findViewById(R.id.dinning);
        holder.txtTimmimg = (TextView) rowView.findViewById(R.id.txtTimmimg);
        holder.imgChargerAvalable = (ImageView) rowView.findViewById(R.id.imgChargerAvalable);

        holder.imageone = (ImageView) rowView.findViewById(R.id.imageone);
        holder.imagetwo = (ImageView) rowView.findViewById(R.id.imagetwo);
        holder.imagethree = (ImageView) rowView.findViewById(R.id.imagethree);
        holder.imagefour = (ImageView) rowView.findViewById(R.id.imagefour);
        holder.imagefive = (ImageView) rowView.findViewById(R.id.imagefive);
        holder.imagefram = (FrameLayout) rowView.findViewById(R.id.imagefram);
        holder.imagetext = (TextView) rowView.findViewById(R.id.imagetext);
        holder.listitemrating = (RatingBar) rowView.findViewById(R.id.listitemrating);
        holder.deleteBookMark = (LinearLayout) rowView.findViewById(R.id.deleteBookMark);
        holder.image_layout = (LinearLayout) rowView.findViewById(R.id.image_layout);
        holder.menuLinear = (LinearLayout) rowView.findViewById(R.id.menuLinear);

        holder.writereview = (LinearLayout) rowView.findViewById(R.id.writereview);


        // to load image
        Picasso.with(context).load("http://backend.example/service/SuperAdmin/uploads/logo/" + bookmarks_models.get(position).getLogo_image()).
                placeholder(R.drawable.placeholder).into(holder.iView);

        holder.bussinessName.setText(bookmarks_models.get(position).getBusiness_name());
        holder.address.setText(bookmarks_models.get(position).getAddress());
        holder.dinning.setText(bookmarks_models.get(position).getDinning());

        // Must be non-null, because it is compared below with equalsIgnoreCase.
        String isChargerAvalable = bookmarks_models.get(position).getIs_charger_available();

        // get current date of the system
        Calendar calendar = Calendar.getInstance();
        // get current day on current date
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        if (day == Calendar.SUNDAY) {
            String sundayStartTime = bookmarks_models.get(position).getSunday_start_time();
            String sundayEndTime = bookmarks_models.get(position).getSunday_end_time();
            String sunTime = sundayStartTime + " to " + sundayEndTime;
            holder.txtTimmimg.setText(sunTime);

        } else if (day == Calendar.MONDAY) {

            String mondayStartTime = bookmarks_models.get(position).getMondaystart();
            String mondatEndTime = bookmarks_models.get(position).getMonday_end_time();
            String monTime = mondayStartTime + " to " + mondatEndTime;
            holder.txtTimmimg.setText(monTime);

        } else if (day == Calendar.TUESDAY) {

            String tuesdayStartTime = bookmarks_models.get(position).getTuesdaystarttime();
            String tuesdatEndTime = bookmarks_models.get(position).getTuesday_end_time();
            String tusTime = tuesdayStartTime + " to " + tuesdatEndTime;
            holder.txtTimmimg.setText(tusTime);

        } else if (day == Calendar.WEDNESDAY) {

            String wednesdayStartTime = bookmarks_models.get(position).getWednesday_start_time();
            String wednesdayEndTime = bookmarks_models.get(position).getWednesday_end_time();
            String wedTime = wednesdayStartTime + " to " + wednesdayEndTime;
            holder.txtTimmimg.setText(wedTime);


        } else if (day == Calendar.THURSDAY) {

            String thursdayStartTime = bookmarks_models.get(position).getThursday_start_time();
            String thursdayEndTime = bookmarks_models.get(position).getThursday_end_time();
            String thusTime = thursdayStartTime + " to " + thursdayEndTime;
            holder.txtTimmimg.setText(thusTime);

        } else if (day == Calendar.FRIDAY) {

            String fridayStartTime = bookmarks_models.get(position).getFriday_start_time();
            String fridayEndTime = bookmarks_models.get(position).getFriday_end_time();
            String friTime = fridayStartTime + " to " + fridayEndTime;
            holder.txtTimmimg.setText(friTime);

        } else if (day == Calendar.SATURDAY) {

            String saturdayStartTime = bookmarks_models.get(position).getSaturday_start_time();
            String saturdayEndTime = bookmarks_models.get(position).getSaturday_end_time();
            String saturTime = saturdayStartTime + " to " + saturdayEndTime;
            holder.txtTimmimg.setText(saturTime);

        }

        // Only a case-insensitive "Yes" sets the charger drawable; any other value leaves the
        // layout's default background.
        if (isChargerAvalable.equalsIgnoreCase("Yes")) {
            holder.imgChargerAvalable.setBackgroundResource(R.drawable.requestcharger);
        }
        // Only element 0 of the rating list is used. "null" (in any case) gives 0 stars, and "3.5"
        // gives three and a half. Text that is not a number makes parseFloat throw. An empty list
        // leaves the bar at its layout default.
        ArrayList<String> alRating = new ArrayList<String>();
        alRating = bookmarks_models.get(position).getRating();
        if (bookmarks_models.get(position).getRating().equals("null")) {
            holder.listitemrating.setRating(0);
        } else {
            for (int i = 0; i < alRating.size(); i++) {
                if (i == 0) {
                    if (alRating.get(i).equalsIgnoreCase("null")) {
                        holder.listitemrating.setRating(0);
                    } else {
                        holder.listitemrating.setRating(Float.parseFloat(alRating.get(i)));
                    }
                }
            }
        }

        SharedPreferences settings = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Read on every getView call, so the latest stored user id is in the field before any
        // delete task runs.
        userID = settings.getString("userId", "");

        // All thumbnail views start hidden, so a row shows only as many slots as it has images.
        // With no images the whole strip stays gone.
        holder.image_layout.setVisibility(View.GONE);
        holder.imageone.setVisibility(View.GONE);
        holder.imagetwo.setVisibility(View.GONE);
        holder.imagethree.setVisibility(View.GONE);
        holder.imagefour.setVisibility(View.GONE);
        holder.imagefive.setVisibility(View.GONE);
        holder.imagefram.setVisibility(View.GONE);
        ArrayList<String> imnages = new ArrayList<String>();
        imnages = bookmarks_models.get(position).getImages();
        // Index i fills slot i for i from 0 to 4. The first image also reveals the strip, and
        // images after the fifth get no slot.
        for (int i = 0; i < imnages.size(); i++) {

            if (i == 0) {
                holder.image_layout.setVisibility(View.VISIBLE);
                holder.imageone.setVisibility(View.VISIBLE);
                holder.imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(), R.drawable.loader, holder.imageone);
            } else if (i == 1) {
                holder.imagetwo.setVisibility(View.VISIBLE);
                holder.imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(), R.drawable.loader, holder.imagetwo);
            } else if (i == 2) {
                holder.imagethree.setVisibility(View.VISIBLE);
                holder.imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(), R.drawable.loader, holder.imagethree);
            } else if (i == 3) {
                holder.imagefour.setVisibility(View.VISIBLE);
                holder.imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(), R.drawable.loader, holder.imagefour);
            } else if (i == 4) {
                holder.imagefive.setVisibility(View.VISIBLE);
                // The fifth slot also reveals an overlay frame. With 8 images the overlay reads
                // "3+", and with exactly 5 it is blank.
                holder.imagefram.setVisibility(View.VISIBLE);
                // show how many images exceed the five visible slots
                if (imnages.size() - 5 == 0) {
                    holder.imagetext.setText("");
                } else {
                    holder.imagetext.setText(imnages.size() - 5 + "+");
                }
                holder.imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(), R.drawable.loader,holder.imagefive);

            }
        }

        // Each thumbnail listener captures the final position, and all five differ only in the
        // currentImagePosition extra (0 to 4) that names the tapped slot.
        holder.imageone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", className);
                i.putExtra("currentImagePosition", 0);
                context.startActivity(i);
            }
        });
        holder.imagetwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", className);
                i.putExtra("currentImagePosition", 1);
                context.startActivity(i);
            }
        });
        holder.imagethree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", className);
                i.putExtra("currentImagePosition", 2);
                context.startActivity(i);
            }
        });
        holder.imagefour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", className);
                i.putExtra("currentImagePosition", 3);
                context.startActivity(i);
            }
        });
        holder.imagefive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", className);
                i.putExtra("currentImagePosition", 4);
                context.startActivity(i);
            }
        });

        // The business id goes into the shared field before the task starts, because the task
        // reads it from there. The menu is hidden at once, whatever the server answers, and the
        // list itself is not changed here.
        holder.deleteBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                businessID = bookmarks_models.get(position).getId();
                new AsyncTaskDeleteBookmark().execute();

                holder.menuLinear.setVisibility(View.GONE);
            }
        });


        return rowView;
    }

    @Override
    public int getCount() {
        // The row count is simply the current size of the caller's list.
        return bookmarks_models.size();
    }

    /**
     * Holds references to one row's child views. A fresh Holder is made per getView call and is
     * not attached to the row, so it lives only for that call and its click listeners.
     */
    public class Holder {
        ImageLoader imgLoader;

        TextView bussinessName, address, dinning, name, distance, txtBookmark, txtTotalReview,txtTimmimg, dishes;
        RoundedImageView iView;
        ImageView imageBookmark,  imgChargerAvalable;

        LinearLayout deleteBookMark, bookmark, direction, share, linearLayout, addphoto,menuLinear;
        ImageButton  bussinessLogo;

        ImageView imageone, imagetwo, imagethree, imagefour, imagefive,  requestImage;
        FrameLayout imagefram;
        TextView imagetext;
        RatingBar listitemrating;


        LinearLayout image_layout,writereview;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sends a GET without caches and returns the body only for status 200 or 201, with each line
     * ending in "\n". Any other status, a malformed URL or an IOException returns null. The
     * finally block disconnects whenever a connection was opened, including after the early
     * return.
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
                    // The reader uses the platform default charset, because none is given.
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
     * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground makes
     * the request, and onPostExecute dismisses the dialog and decides whether to show the error
     * toast.
     */
    class AsyncTaskDeleteBookmark extends AsyncTask<String, String, String> {
        /**
         * Serves as the outcome flag: it stays non-null only when a body came back and parsed, and
         * onPostExecute tests it instead of the returned result.
         */
        String responseSignIp;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // User and business ids are joined into the query string as they are, without URL
            // encoding.
            String urlSignIn = "http://backend.example/service2/index.php?task=favorite_business_delete&user_id=" + userID + "&business_id=" + businessID;
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    // Expects a body shaped like {"response":{"success":...}}. Bad JSON or a
                    // missing key throws, and the catch clears the response, so the toast appears.
                    JSONObject jsonResObj = new JSONObject(responseSignIp);
                    JSONObject jsonObjResponse = jsonResObj.getJSONObject("response");
                    String res = jsonObjResponse.getString("success");

                    if (res.equalsIgnoreCase("true")) {
                    } else {
                    }
                } catch (Exception e) {
                    responseSignIp = null;
                }

            }
            // Always returns null, because the result travels through responseSignIp instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog held in the adapter's pDialog field, the one most recently set
            // by any onPreExecute.
            pDialog.dismiss();
            if (responseSignIp != null) {
            } else {
                // Shown both when the request failed and when the reply could not be parsed.
                Toast.makeText(context, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
