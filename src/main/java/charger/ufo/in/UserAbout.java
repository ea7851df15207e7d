/*
 * Shows the signed-in user's profile screen: name and picture come from saved preferences, the
 * picture is downloaded and blurred into the header background, and four tabs swap fragments into
 * one container. Each time the screen resumes, four background tasks fetch the user's friends,
 * photos, bookmarks and reviews through getJSON, store the parsed rows in lists on the shared
 * Singleton, and write the friend, photo and review counts into the header. Counts pass from the
 * background thread to the UI through the size string fields, written in doInBackground and read
 * in onPostExecute. Tapping the round picture opens it full screen in a dialog.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charger.ufo.in.ModelClass.Bookmarks_Model;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.ModelClass.ProfileReview_Model;
import charger.ufo.in.ModelClass.UserPhotos_Model;
import charger.ufo.in.fastImageLoader.ImageLoader;
import charger.ufo.in.fragment.AboutFragment;
import charger.ufo.in.fragment.ReviewFragment;
import charger.ufo.in.fragment.UserBookmarkFragment;
import charger.ufo.in.fragment.UserFriendsFragment;
import charger.ufo.in.fragment.UserPhotosFragment;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the photos fragment's callback so that fragment can push its own photo count into the
 * header.
 */
public class UserAbout extends Activity implements UserPhotosFragment.UdpatePictureSize{

    ImageView backButton;
    ImageView editbutton;
    LinearLayout linearLayoutfriends;
    LinearLayout reviewslayout, photoslayout, bookmarklayout;
    TextView txtfriendSize, txtReviewSize, txtPhotoSize;
    Fragment fragment;
    Fragment reviewfragment;
    Fragment photosfragment;
    Fragment friendsfragment;
    Fragment bookmarkfragment;
    RoundedImageView centerImageabout;
    RelativeLayout imageiewr;
    ImageLoader imgLoader;
    /**
     * Name of the preferences file that onCreate reads for the keys userId, fullName, profileImage
     * and language_code.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    String full_Name = "";
    String userID = "";
    String language_id = "";

    /**
     * Count strings filled by the background tasks; an empty string means no fetch has finished
     * parsing yet, and onPostExecute then shows "0" instead.
     */
    String sizeFriendsList = "";
    String sizeReviewList = "";
    String sizePhotosList = "";
    String profilePicName = "";

    WebserviceUrl webserviceUrl = new WebserviceUrl();
    /**
     * Shared by the bookmarks task only; a new dialog is created and stored here each time that
     * task starts.
     */
    private ProgressDialog pDialog;
    ImageView imageButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_about);

        backButton = (ImageView) findViewById(R.id.btnBack);
        imageButton = (ImageView) findViewById(R.id.userBackButton);
        editbutton = (ImageView) findViewById(R.id.imageEdit);
        linearLayoutfriends = (LinearLayout) findViewById(R.id.friends);
        reviewslayout = (LinearLayout) findViewById(R.id.userReviews);
        photoslayout = (LinearLayout) findViewById(R.id.userPhotos);
        bookmarklayout = (LinearLayout) findViewById(R.id.userBookmark);
        txtfriendSize = (TextView) findViewById(R.id.txtfriendSize);
        txtReviewSize = (TextView) findViewById(R.id.txtReviewSize);
        txtPhotoSize = (TextView) findViewById(R.id.txtPhotoSize);
        centerImageabout = (RoundedImageView) findViewById(R.id.useraboutCenterProfile);
        TextView profileName = (TextView) findViewById(R.id.abnoutname);
        imageiewr = (RelativeLayout) findViewById(R.id.image_backgroundAbout);

        // Sets a placeholder first so the header has a background to blur before the real picture
        // arrives.
        imageiewr.setBackgroundResource(R.drawable.placeholder);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imgLoader = new ImageLoader(this);

        // MODE_PRIVATE keeps this preferences file readable only by this app; the same file is
        // opened again at the end of onCreate for the language code.
        final SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        userID = settings.getString("userId", "");
        full_Name = settings.getString("fullName", "");
        profilePicName = settings.getString("profileImage", "");

        profileName.setText(full_Name);
        userID = settings.getString("userId", "");
        // Picasso and GetXMLTask below both load the same picture into centerImageabout, so
        // whichever finishes last decides what it shows.
        Picasso.with(this).load("http://api.example/app/images/profile/" + profilePicName)
                .placeholder(R.drawable.placeholder).into(centerImageabout);

        String profileImageUrl = "http://api.example/app/images/profile/" + profilePicName;
        // Downloads the profile picture on a background thread; its onPostExecute also replaces
        // the header background with a blurred copy of the picture.
        GetXMLTask task = new GetXMLTask();
        task.execute(new String[]{profileImageUrl});
        // In onCreate the layout has not been measured yet, so the width is 0 here and
        // setImageBlur takes its deferred path.
        setImageBlur();

        // The about fragment is the starting content of the R.id.AboutFragment container; each tab
        // below replaces whatever fragment that container holds.
        fragment = new AboutFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.AboutFragment, fragment);
        fragmentTransaction.commit();

        // None of the tab transactions is added to the back stack, so the system back key leaves
        // the screen instead of returning to the previous tab.
        reviewslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewfragment = new ReviewFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.AboutFragment, reviewfragment);
                fragmentTransaction.commit();
            }
        });


        linearLayoutfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                friendsfragment = new UserFriendsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.AboutFragment, friendsfragment);
                fragmentTransaction.commit();
            }
        });

        photoslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosfragment = new UserPhotosFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.AboutFragment, photosfragment);
                fragmentTransaction.commit();
            }
        });

        bookmarklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bookmarkfragment = new UserBookmarkFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.AboutFragment, bookmarkfragment);
                fragmentTransaction.commit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the edit screen; when it closes, onResume runs again and refetches every count.
        editbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAbout.this, UserEditProfile.class);
                startActivity(intent);
            }
        });

        // Each tap builds a new dialog, so no state is kept between openings.
        centerImageabout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(UserAbout.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.loading_profilepic_fullscreen);
                // Full width and height with a transparent window background, so only the layout's
                // own views are drawn over the screen.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final ImageView profilePicFullScreen = (ImageView) dialog.findViewById(R.id.profilePicFullScreen);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.close);

                // Shows the placeholder until ImageLoader delivers the full picture.
                imgLoader.DisplayImage("http://api.example/app/images/profile/" + profilePicName, R.drawable.placeholder, profilePicFullScreen);
                dialog.show();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // language_id must be set before the review task builds its URL; that task starts in
        // onResume, which always runs after onCreate.
        SharedPreferences prefsID = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        language_id = prefsID.getString("language_code", "");

    }

    /**
     * Called by UserPhotosFragment; it writes the same view as the photos task, so the last writer
     * decides the shown count.
     */
    @Override
    public void updatedPicSizeMethod(String size) {
        txtPhotoSize.setText(size);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including a return from the edit screen, so counts and lists are
        // refreshed each time; each task needs a new instance because an AsyncTask can be executed
        // only once.
        super.onResume();
        new AsyncTaskDetailsFriends().execute();
        new AsyncTaskBookmarks().execute();
        new AsyncTaskDetailsPhotos().execute();
        new AsyncTaskProfileReview().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the header background with the bitmap BlurBuilder.blur makes from the header view,
     * which needs a non-zero size to draw from.
     */
    void setImageBlur() {
        // Blur once the layout has a size; otherwise wait for the first layout pass
        if (imageiewr.getWidth() > 0) {
            Bitmap image = BlurBuilder.blur(imageiewr);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 10, baos);
            imageiewr.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
        } else {
            imageiewr.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the blur run once, not on every later
                    // layout pass.
                    imageiewr.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Bitmap image = BlurBuilder.blur(imageiewr);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.PNG, 10, baos);
                    imageiewr.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
                }
            });
        }
    }

    /**
     * getting Json data
     */
    public String getJSON(String url) {
        // Performs a blocking GET, so it must be called off the main thread, as the tasks below
        // do; it returns the body text or null.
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

            // Only 200 and 201 read the body; any other status falls out of the switch and ends in
            // the null return.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line ends, so each line gets "\n" back; a body "a"
                        // followed by "b" comes back as "a\nb\n".
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            // Runs on success, failure and the early return alike, so the connection is always
            // released.
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        // Reached for a non-2xx status, a bad URL or any IOException, which are swallowed above.
        return null;
    }

    /***
     * Async task class to get json by making HTTP call
     **/
    class AsyncTaskDetailsFriends extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... parms) {

            Singleton singleton = Singleton.getInstance();
            // A new empty list is stored before the request, so a failed fetch leaves an empty
            // list rather than the previous results.
            singleton.arrayListFriends = new ArrayList<NewMatches_Model>();

            String urlEditProfile = "http://api.example/app/index.php?task=user_accept_request_list_details&user_id=" + userID;
            // A null response skips parsing, leaving the list empty and sizeFriendsList unchanged.
            String responseSignUp = getJSON(urlEditProfile);

            if (responseSignUp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignUp);
                    JSONObject jsonObjectRes = jsonObject.getJSONObject("response");
                    // Expects the rows under response.user_accept_request_list_details; a missing
                    // key throws into the catch below.
                    JSONArray jsonArray = jsonObjectRes.getJSONArray("user_accept_request_list_details");
                    // looping through All details
                    for (int i = 0; i < jsonArray.length(); i++) {

                        NewMatches_Model newMatches_model = new NewMatches_Model();
                        JSONObject c = jsonArray.getJSONObject(i);
                        // getString throws if any key is missing, which ends the loop with only
                        // the rows already added.
                        newMatches_model.setEmail(c.getString("email"));
                        newMatches_model.setId(c.getString("id"));
                        newMatches_model.setFull_name(c.getString("full_name"));
                        newMatches_model.setDob(c.getString("dob"));
                        newMatches_model.setPhone_no(c.getString("phone_no"));
                        newMatches_model.setCretead(c.getString("created"));
                        newMatches_model.setHome_town(c.getString("home_town"));
                        newMatches_model.setProfile_image(c.getString("profile_image"));
                        newMatches_model.setLocation(c.getString("location"));
                        newMatches_model.setLattitude(c.getString("latitude"));
                        newMatches_model.setLongitude(c.getString("longitude"));
                        newMatches_model.setTotalReview(c.getString("total_reviews"));
                        newMatches_model.setTotalFriend(c.getString("total_friends"));
                        singleton.arrayListFriends.add(newMatches_model);
                    }

                    // Set only after the whole loop succeeds; with 3 rows the header shows "3",
                    // while a parse error keeps the previous count even though the list may hold
                    // partial rows.
                    sizeFriendsList = "" + singleton.arrayListFriends.size();

                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty string means no successful parse in this activity's life, so "0" is shown;
            // otherwise the last parsed count stays.
            if (sizeFriendsList.length() == 0) {
                txtfriendSize.setText("0");
            } else {
                txtfriendSize.setText(sizeFriendsList);
            }
        }
    }


    /***
     * Async task class to get json by making HTTP call
     **/
    class AsyncTaskDetailsPhotos extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... parms) {

            Singleton singleton = Singleton.getInstance();
            // Reset before the request, as for friends, so failure leaves an empty photo list.
            singleton.arrayPhotos_models = new ArrayList<UserPhotos_Model>();

            String urlEditProfile = "http://api.example/app/index.php?task=get_user_photo&user_id=" + userID;
            String responseSignIp = getJSON(urlEditProfile);

            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject jsonObjectRes = jsonObject.getJSONObject("response");
                    // Photo rows sit under response.image_url, each giving an id and an image
                    // name.
                    JSONArray jsonArray = jsonObjectRes.getJSONArray("image_url");
                    // looping through All details
                    for (int i = 0; i < jsonArray.length(); i++) {

                        UserPhotos_Model userPhotos_model = new UserPhotos_Model();
                        JSONObject c = jsonArray.getJSONObject(i);
                        userPhotos_model.setImageId(c.getString("id"));
                        userPhotos_model.setPhotoName(c.getString("image"));
                        singleton.arrayPhotos_models.add(userPhotos_model);
                    }

                    // With 5 rows this is "5"; a parse error leaves the earlier value and a partly
                    // filled list.
                    sizePhotosList = "" + singleton.arrayPhotos_models.size();

                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Competes with updatedPicSizeMethod for the same text view.
            if (sizePhotosList.length() == 0) {
                txtPhotoSize.setText("0");
            } else {
                txtPhotoSize.setText(sizePhotosList);
            }
        }
    }

    /***
     * Async task class to get json by making HTTP call
     **/
    class AsyncTaskBookmarks extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Non-cancelable spinner that blocks the screen until this task's onPostExecute
            // dismisses it, even when the request fails.
            pDialog = new ProgressDialog(UserAbout.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... parms) {

            Singleton singleton = Singleton.getInstance();
            // No count is derived from bookmarks; the task only refills this list on the
            // Singleton.
            singleton.arrayBookmarks = new ArrayList<Bookmarks_Model>();

            String urlEditProfile = "http://api.example/app/index.php?task=get_bookmark_details&user_id=" + userID;
            String responseSignIp = getJSON(urlEditProfile);

            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    // Bookmark rows sit under response.all_info.
                    JSONArray jsonArray = objRes.getJSONArray("all_info");
                    // looping through All details
                    for (int i = 0; i < jsonArray.length(); i++) {

                        Bookmarks_Model bookmarks_model = new Bookmarks_Model();
                        JSONObject c = jsonArray.getJSONObject(i);
                        bookmarks_model.setId(c.getString("id"));
                        bookmarks_model.setLogo_image(c.getString("logo_image"));
                        bookmarks_model.setBusiness_name(c.getString("business_name"));
                        bookmarks_model.setAddress(c.getString("address"));
                        bookmarks_model.setIs_charger_available(c.getString("is_charger_available"));
                        bookmarks_model.setCity(c.getString("city"));
                        bookmarks_model.setState(c.getString("state"));
                        bookmarks_model.setZip_code(c.getString("zip_code"));
                        bookmarks_model.setDinning(c.getString("dinning"));
                        bookmarks_model.setLatitude(c.getString("latitude"));
                        bookmarks_model.setLongitude(c.getString("longitude"));
                        bookmarks_model.setPhone(c.getString("phone"));
                        bookmarks_model.setWebsite(c.getString("website"));
                        bookmarks_model.setFacebook_link(c.getString("facebook_link"));
                        bookmarks_model.setTwitter_link(c.getString("twitter_link"));
                        bookmarks_model.setStatus(c.getString("status"));
                        bookmarks_model.setMondaystart(c.getString("mondaystart"));
                        bookmarks_model.setTuesdaystarttime(c.getString("tuesdaystarttime"));
                        bookmarks_model.setWednesday_start_time(c.getString("wednesday_start_time"));
                        bookmarks_model.setThursday_start_time(c.getString("thursday_start_time"));
                        bookmarks_model.setFriday_start_time(c.getString("friday_start_time"));
                        bookmarks_model.setSaturday_start_time(c.getString("saturday_start_time"));
                        bookmarks_model.setSunday_start_time(c.getString("sunday_start_time"));
                        bookmarks_model.setMonday_end_time(c.getString("monday_end_time"));
                        bookmarks_model.setTuesday_end_time(c.getString("tuesday_end_time"));
                        bookmarks_model.setWednesday_end_time(c.getString("wednesday_end_time"));
                        bookmarks_model.setThursday_end_time(c.getString("thursday_end_time"));
                        bookmarks_model.setFriday_end_time(c.getString("friday_end_time"));
                        bookmarks_model.setSaturday_end_time(c.getString("saturday_end_time"));
                        bookmarks_model.setSunday_end_time(c.getString("sunday_end_time"));

                        // Each rating entry supplies its "avg(rating)" string; an empty array
                        // gives an empty list.
                        JSONArray ratingArray = c.getJSONArray("rating");
                        ArrayList<String> rating = new ArrayList<>();
                        for (int q = 0; q < ratingArray.length(); q++) {

                            JSONObject timeobj = ratingArray.getJSONObject(q);
                            rating.add(timeobj.getString("avg(rating)"));
                        }
                        bookmarks_model.setRating(rating);


                        // Collects every image name for the bookmark in server order.
                        JSONArray images = c.getJSONArray("images");
                        ArrayList<String> imag = new ArrayList<>();
                        for (int q = 0; q < images.length(); q++) {

                            JSONObject timeobj = images.getJSONObject(q);
                            imag.add(timeobj.getString("image"));
                        }

                        bookmarks_model.setImages(imag);

                        // A row is added only after all its fields and both nested arrays parsed.
                        singleton.arrayBookmarks.add(bookmarks_model);
                    }

                    // The value is discarded; a missing "success" key only throws into the catch
                    // after the list is already filled.
                    objRes.getString("success");

                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Always dismissed, since onPostExecute runs whether or not parsing succeeded.
            pDialog.dismiss();
        }
    }


    /***
     * Async task class to get json by making HTTP call
     **/
    class AsyncTaskProfileReview extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... parms) {

            Singleton singleton = Singleton.getInstance();
            // Reset before fetching, so a failed request leaves no old reviews behind.
            singleton.arrayProfileReview = new ArrayList<ProfileReview_Model>();

            // Adds the language code read in onCreate; an empty code is still sent as an empty
            // parameter.
            String urlEditProfile = "http://api.example/app/index.php?task=get_user_review_details&user_id=" + userID + "&language_id=" + language_id;
            String responseSignIp = getJSON(urlEditProfile);

            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    JSONArray jsonArray = objRes.getJSONArray("all_info");

                    // looping through All details
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject c = jsonArray.getJSONObject(i);
                        ProfileReview_Model profileReview_model = new ProfileReview_Model();

                        profileReview_model.setId(c.getString("id"));
                        profileReview_model.setProfileImage(c.getString("logo"));
                        profileReview_model.setBussiness_Name(c.getString("business_name"));
                        profileReview_model.setAddress(c.getString("address"));
                        profileReview_model.setCity(c.getString("city"));
                        profileReview_model.setState(c.getString("state"));
                        profileReview_model.setDinning(c.getString("dinning"));
                        profileReview_model.setRating(c.getString("rating"));
                        profileReview_model.setReview_message(c.getString("review_message"));
                        profileReview_model.setDate_time(c.getString("date_time"));
                        singleton.arrayProfileReview.add(profileReview_model);
                    }

                    // Assigned before the "success" check, so a missing "success" key still leaves
                    // the new count in place.
                    sizeReviewList = "" + singleton.arrayProfileReview.size();
                    objRes.getString("success");

                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows "0" until some fetch has parsed, then the latest count; 2 reviews show "2".
            if (sizeReviewList.length() == 0) {
                txtReviewSize.setText("0");
            } else {
                txtReviewSize.setText(sizeReviewList);
            }
        }
    }

    /**
     * Fetches one bitmap for the profile picture and puts it into both the round image and the
     * blurred header.
     */
    private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            // Every URL is downloaded but only the last result is returned, so a later failure
            // overwrites an earlier bitmap with null.
            for (String url : urls) {
                map = downloadImage(url);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {

                // A failed download resets both views to the placeholder, undoing any earlier
                // Picasso load.
                if (result == null) {
                    centerImageabout.setImageDrawable(centerImageabout.getResources().getDrawable(R.drawable.placeholder));
                    imageiewr.setBackgroundResource(R.drawable.placeholder);
                } else {
                    centerImageabout.setImageBitmap(result);
                    // The raw picture is set as background first so the blur step draws from it,
                    // then the blurred result replaces it.
                    Drawable dr = new BitmapDrawable(result);
                    imageiewr.setBackgroundDrawable(dr);
                    Bitmap image = BlurBuilder.blur(imageiewr);
                    imageiewr.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
                }
            } catch (Exception e) {
                // Any failure while setting or blurring is logged and the views keep whatever they
                // held.
                Log.e("error", "Downloading Image Failed");

            }
        }

        // Creates Bitmap from the downloaded stream and returns it
        private Bitmap downloadImage(String src) {
            // Returns null when the connection fails with an IOException or when the stream cannot
            // be decoded as an image.
            Bitmap bitmap = null;
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream reads the whole response from the stream, so the stream and
                // connection are closed only after decoding.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
            }
            return bitmap;
        }
    }

}
