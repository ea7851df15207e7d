/*
 * Shows another user's profile page. It puts the profile picture in a round view and a blurred
 * header, shows how many friends, reviews and photos the user has, and swaps a fragment into the
 * AboutFragment container when a tab is tapped. onCreate reads the signed-in user id from shared
 * preferences and the visited user's id, picture name, display name and request state from the
 * intent extras. It then starts background tasks that fetch JSON from the backend through getJSON,
 * store parsed models on the Singleton and write counts into string fields that each task's
 * onPostExecute copies into the count views. The friend-request label starts a cancel, send or
 * unfriend task, and conferm_request carries the current request state between those tasks.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.Bookmarks_Model;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.ModelClass.ProfileReview_Model;
import charger.ufo.in.ModelClass.UserPhotos_Model;
import charger.ufo.in.fragment.GuestAboutFragment;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements GuestPhotoFragment.UdpatePictureSize, so any holder of this activity as that
 * interface can push a new photo count into txtPhotoSize through updatedPicSizeMethods.
 */
public class GuestAboutActivity extends Activity implements GuestPhotoFragment.UdpatePictureSize {
    /**
     * Fragments shown in the R.id.AboutFragment container. Each tab click stores a new instance
     * here rather than reusing the previous one.
     */
    Fragment fragment, guestFriends, photosfragment, guestreviewfragment , bookmarkfragment;
    RoundedImageView CircleImg;
    RelativeLayout imageView;
    /**
     * Shared by AsyncTaskCancelRequest, AsyncTaskSendRequest and AsyncTaskBookmarks. Each one's
     * onPreExecute assigns a new dialog here, and its onPostExecute dismisses whatever dialog the
     * field holds at that moment.
     */
    ProgressDialog pDialog;
    TextView friend_request;
    /**
     * Filled from the intent extras in onCreate. visitorId is the user whose profile is shown, and
     * it goes into every list request URL and into the friend-request URLs.
     */
    String visitorId = "", imageName = "", profileName = "";
    String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * The request state from the extras picks the label in onCreate: "0" shows the cancel label,
     * "1" the unfriend label and anything else the send label. The cancel and unfriend tasks set
     * it to "3" when they succeed, so the next click takes the send_request branch.
     */
    String conferm_request = "", language_id = "";
    TextView txtfriendSize, txtReviewSize, txtPhotoSize;
    /**
     * Counts as text, such as "4" for four parsed entries. Each stays "" until its task has parsed
     * every entry without an exception, so a failed load shows an empty count.
     */
    String sizeFriendsList = "", sizeReviewList = "", sizePhotosList = "";
    ImageView sendFriendRequest;
    /**
     * Signed-in user id from the "userId" preference, or "" when that key is absent.
     */
    String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_about);
        LinearLayout photoIntent, friendIntent, bookmarkIntent, reviewIntent;
        TextView abnoutname;
        ImageView backpress_About;
        photoIntent = (LinearLayout) findViewById(R.id.userPhotos);
        bookmarkIntent = (LinearLayout) findViewById(R.id.userBookmark);
        friendIntent = (LinearLayout) findViewById(R.id.friends);
        reviewIntent  = (LinearLayout) findViewById(R.id.userReviews);

        abnoutname = (TextView) findViewById(R.id.abnoutname);
        txtfriendSize = (TextView) findViewById(R.id.txtfriendSize);
        txtReviewSize = (TextView) findViewById(R.id.txtReviewSize);
        txtPhotoSize = (TextView) findViewById(R.id.txtPhotoSize);
        backpress_About = (ImageView) findViewById(R.id.userBackButton);
        sendFriendRequest = (ImageView) findViewById(R.id.sendFriendRequest);
        friend_request = (TextView) findViewById(R.id.friend_request);

        CircleImg = (RoundedImageView) findViewById(R.id.useraboutCenterProfile);
        // The placeholder stays in view until GetXMLTask has downloaded the real picture.
        CircleImg.setImageDrawable(CircleImg.getResources().getDrawable(R.drawable.placeholder));

        imageView = (RelativeLayout) findViewById(R.id.image_backgroundAbout);
        imageView.setBackgroundResource(R.drawable.placeholder);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        userID = prefs.getString("userId", "");

        // The starting intent must carry these extras. conferm_request is dereferenced just below
        // whenever the visitor is not the signed-in user, so a missing value there would throw.
        Bundle bundle = getIntent().getExtras();
        visitorId = bundle.getString("visitorId");
        imageName = bundle.getString("imageName");
        profileName = bundle.getString("profileName");
        conferm_request = bundle.getString("conferm_request");
        abnoutname.setText(profileName);

        // On the user's own profile both friend-request controls are hidden, and conferm_request
        // is not read at all.
        if (userID.equalsIgnoreCase(visitorId)) {
            sendFriendRequest.setVisibility(View.GONE);
            friend_request.setVisibility(View.GONE);
        } else {
            // Example: an extra of "1" makes the label visible with the unfriend text. A later
            // click on that label then runs AsyncTaskSendRequest, which picks the user_unfriend
            // branch.
            if(conferm_request.equalsIgnoreCase("0")) {
                friend_request.setVisibility(View.VISIBLE);
                friend_request.setText(R.string.cancel_request);
            }
            else if (conferm_request.equalsIgnoreCase("1")) {
                friend_request.setVisibility(View.VISIBLE);
                friend_request.setText(R.string.unfriend);
            }
            else {
                friend_request.setVisibility(View.VISIBLE);
                friend_request.setText(R.string.send_request);
            }
        }
        // The same URL is loaded again by Picasso when the round picture is tapped.
        String profileImageUrl = "http://backend.example/service/images/profile/" + imageName;
        GetXMLTask task = new GetXMLTask();
        // The download runs asynchronously, so the setImageBlur call that follows blurs the
        // placeholder background. GetXMLTask blurs again once the real bitmap arrives.
        task.execute(profileImageUrl);
        // Setting Blur Effect on Background
        setImageBlur();

        backpress_About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tab replaces whatever fragment fills R.id.AboutFragment with a fresh instance. The
        // replaced fragments are not added to the back stack.
        reviewIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guestreviewfragment = new GuestReviewFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.AboutFragment, guestreviewfragment);
                fragmentTransaction.commit();
            }
        });

        // language_id must be read before AsyncTaskProfileReview starts, because that task builds
        // its URL from the field in doInBackground.
        SharedPreferences prefs1 = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        language_id = prefs1.getString("language_code", "");
        // The four list loaders started in onCreate run independently, and their results may
        // arrive in any order.
        new AsyncTaskProfileReview().execute();

        friendIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guestFriends = new GuestFriends();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.AboutFragment, guestFriends);
                fragmentTransaction.commit();
            }
        });

        new AsyncTaskDetailsFriends().execute();

        photoIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only tab that passes arguments. The photos fragment receives
                // visitorId under the key "visitorId".
                photosfragment = new GuestPhotoFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("visitorId", visitorId);
                photosfragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.AboutFragment, photosfragment);
                fragmentTransaction.commit();
            }
        });

        new AsyncTaskDetailsPhotos().execute();

        bookmarkIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmarkfragment = new GuestBookmarksFriends();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.AboutFragment, bookmarkfragment);
                fragmentTransaction.commit();
            }
        });

        // The container starts with GuestAboutFragment through add. Later tab clicks use replace,
        // which swaps it out.
        fragment = new GuestAboutFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.AboutFragment, fragment);
        fragmentTransaction.commit();

        // This is the only loader that shows a blocking spinner. It covers the screen until the
        // bookmarks response has been handled.
        new AsyncTaskBookmarks().execute();

        friend_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The choice depends on the label's displayed text matching the literal "Cancel
               // Request". Any other text starts AsyncTaskSendRequest, which then branches on
               // conferm_request.
               if(friend_request.getText().toString().equals("Cancel Request"))
                    new AsyncTaskCancelRequest().execute();
               else
                    new AsyncTaskSendRequest().execute();
            }
        });

        CircleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a borderless, full-screen dialog with a transparent background to show the
                // profile picture at full size.
                final Dialog dialog = new Dialog(GuestAboutActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.loading_profilepic_fullscreen);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView profilePicFullScreen = (ImageView) dialog.findViewById(R.id.profilePicFullScreen);
                ImageView close = (ImageView) dialog.findViewById(R.id.close);

                // Picasso loads the picture asynchronously, so the dialog can be shown at once
                // with the placeholder until the image arrives.
                Picasso.with(GuestAboutActivity.this)
                        .load("http://backend.example/service/images/profile/" + imageName)
                        .placeholder(R.drawable.placeholder)
                        .into(profilePicFullScreen);

                dialog.show();
                // The close button is wired after show(). It only dismisses this dialog and leaves
                // the activity as it was.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void updatedPicSizeMethods(String photosSize) {
        txtPhotoSize.setText(photosSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Fetches a URL with a blocking GET and returns the whole body as text. It must run off the
     * main thread, which is why each caller in this class calls it from doInBackground.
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
            // Only 200 and 201 read the body. Any other status falls out of the switch and reaches
            // the final return null.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line gets a newline appended, so a body of "a" then "b" returns as
                        // "a\nb\n". The JSON parsers ignore this trailing whitespace.
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            // Runs on every path, including the return inside the switch, so the connection is
            // released whether the read succeeded or threw.
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        // Null means a non-2xx-success status, a malformed or null URL, or an I/O failure. Every
        // caller checks for null before parsing.
        return null;
    }

    /**
     * Replaces imageView's background with the bitmap that BlurBuilder.blur returns for that view.
     * It needs the view to have been measured first.
     */
    void setImageBlur() {
        // Width is 0 until the first layout pass. That is the case when this is called from
        // onCreate, so the blur is deferred to a global layout listener.
        if (imageView.getWidth() > 0) {
            Bitmap image = BlurBuilder.blur(imageView);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 10, baos);
            Drawable dr = new BitmapDrawable(getResources(), image);
            imageView.setBackgroundDrawable(dr);
        } else {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the blur runs once rather than on
                    // every later layout pass.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Bitmap image = BlurBuilder.blur(imageView);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.PNG, 10, baos);
                    Drawable dr = new BitmapDrawable(getResources(), image);
                    imageView.setBackgroundDrawable(dr);
                }
            });

        }
    }

    /**
     * Withdraws a pending friend request for the pair userID and visitorId, and switches the label
     * back to the send text on success.
     */
    class AsyncTaskCancelRequest extends AsyncTask<String, String, String> {

        /**
         * Stays "" unless the response parses and holds response.success. Any other outcome
         * therefore ends in the error toast.
         */
        String strSucess = "";
        String responseSignIp;

        @Override
        protected void onPreExecute() {
            // The spinner cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(GuestAboutActivity.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlSignIn = "http://backend.example/service/index.php?task=delete_send_request&user_id="+userID+"&visitior_id="+visitorId;
            responseSignIp = getJSON(urlSignIn);
            // A null response or a parse exception leaves strSucess empty. The string "true" in
            // any letter case counts as success.
            if (responseSignIp != null) {
                try {
                    JSONObject responseDirectors = new JSONObject(responseSignIp).getJSONObject("response");
                    strSucess = responseDirectors.getString("success");
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (strSucess.equalsIgnoreCase("true")) {
                friend_request.setVisibility(View.VISIBLE);
                friend_request.setText(R.string.send_request);
                // Recording "3" means the next label click takes the send_request branch in
                // AsyncTaskSendRequest.
                conferm_request = "3";
            } else {
                Toast.makeText(GuestAboutActivity.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the visited user's accepted-friend list into Singleton.arrayGuestListFriends and shows
     * its size in txtfriendSize.
     */
    class AsyncTaskDetailsFriends extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            // The list is replaced before the request, so it stays empty if the request fails.
            // Nothing in this class reads it back.
            singleton.arrayGuestListFriends = new ArrayList<>();
            String urlEditProfile = "http://backend.example/service/index.php?task=user_accept_request_list_details&user_id=" + visitorId;
            String responseSignUp = getJSON(urlEditProfile);
            if (responseSignUp != null) {
                try {
                    JSONObject responseDirectors = new JSONObject(responseSignUp).getJSONObject("response");
                    JSONArray jsonArray = responseDirectors.getJSONArray("user_accept_request_list_details");
                    // Every listed key must be present in every entry. A missing key throws out of
                    // the loop and leaves the entries already added in the list, while
                    // sizeFriendsList keeps its earlier value.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        NewMatches_Model _model = new NewMatches_Model();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        _model.setEmail(jsonObject.getString("email"));
                        _model.setId(jsonObject.getString("id"));
                        _model.setFull_name(jsonObject.getString("full_name"));
                        _model.setDob(jsonObject.getString("dob"));
                        _model.setPhone_no(jsonObject.getString("phone_no"));
                        _model.setCretead(jsonObject.getString("created"));
                        _model.setHome_town(jsonObject.getString("home_town"));
                        _model.setProfile_image(jsonObject.getString("profile_image"));
                        _model.setLocation(jsonObject.getString("location"));
                        _model.setLattitude(jsonObject.getString("latitude"));
                        _model.setLongitude(jsonObject.getString("longitude"));
                        _model.setTotalReview(jsonObject.getString("total_reviews"));
                        _model.setTotalFriend(jsonObject.getString("total_friends"));
                        singleton.arrayGuestListFriends.add(_model);
                    }
                    // Set only after the whole array parsed. For example, three entries give the
                    // string "3".
                    sizeFriendsList = singleton.arrayGuestListFriends.size()+"";
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows "" when the request or parse failed, because sizeFriendsList was never
            // assigned.
            txtfriendSize.setText(sizeFriendsList);
        }
    }

    /**
     * Sends a friend request or unfriends, depending on conferm_request when the task runs. The
     * label and icon are then updated from the branch taken.
     */
    class AsyncTaskSendRequest extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute to tell a successful send from a
         * successful unfriend.
         */
        boolean sendRequest = false;
        String strSucess = "";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(GuestAboutActivity.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlEditProfile = null;

            // "3" selects send_request and "1" selects user_unfriend. Any other value leaves
            // urlEditProfile null.
            if(conferm_request.equalsIgnoreCase("3")){
                sendRequest = true;
                urlEditProfile = "http://backend.example/service/index.php?task=send_request&user_id="+userID+"&visitior_id="+visitorId;
            }
            else if(conferm_request.equalsIgnoreCase("1")){
                sendRequest = false;
                urlEditProfile = "http://backend.example/service/index.php?task=user_unfriend&user_id="+userID+"&visitior_id="+visitorId;
            }

            // With a null URL, getJSON fails to build the URL and returns null, so strSucess stays
            // "" and the error toast appears.
            String responseSignIp = getJSON(urlEditProfile);
            if (responseSignIp != null) {
                try {
                    JSONObject responseDirectors = new JSONObject(responseSignIp).getJSONObject("response");
                    strSucess = responseDirectors.getString("success");
                    responseDirectors.getString("message");
                } catch (Exception e) {
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Failure is checked first, so the two success branches run only when the response's
            // success value is "true".
            if (!strSucess.equalsIgnoreCase("true")) {
                Toast.makeText(GuestAboutActivity.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
            else if(sendRequest == true) {
                sendFriendRequest.setBackgroundResource(R.drawable.requestpending);
                // After a sent request the icon shows the pending image and stops taking clicks.
                // conferm_request is left unchanged here.
                sendFriendRequest.setEnabled(false);
                Toast.makeText(GuestAboutActivity.this, R.string.request_send_successfully, Toast.LENGTH_SHORT).show();
                friend_request.setVisibility(View.VISIBLE);
                friend_request.setText(R.string.cancel_request);
            }
            else {
                sendFriendRequest.setBackgroundResource(R.drawable.icon_sended_request);
                friend_request.setVisibility(View.VISIBLE);
                friend_request.setText(R.string.send_request);
                // After unfriending, the state becomes "3" so that the next click sends a fresh
                // request.
                conferm_request = "3";
                Toast.makeText(GuestAboutActivity.this, R.string.unfriend_successfully, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the profile picture off the main thread. On the main thread it then puts the
     * picture in the round view and a blurred copy behind the header.
     */
    private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            // Every non-null URL is downloaded, and only the last result is kept. onCreate passes
            // a single URL.
            for (String url : urls) {
                if (url != null) {
                    map = downloadImage(url);
                }
            }
            return map;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Any exception while setting or blurring the images is swallowed, and the views keep
            // whatever they held at that point.
            try {
                // A failed download restores the placeholder in both views, replacing the blurred
                // placeholder that setImageBlur may have set.
                if (result == null) {
                    CircleImg.setImageDrawable(CircleImg.getResources().getDrawable(R.drawable.placeholder));
                    imageView.setBackgroundResource(R.drawable.placeholder);
                } else {
                    CircleImg.setImageBitmap(result);
                    // The raw bitmap is set as the background first, so the view passed to
                    // BlurBuilder.blur carries the new picture rather than the placeholder.
                    Drawable dr = new BitmapDrawable(result);
                    imageView.setBackgroundDrawable(dr);
                    Bitmap image = BlurBuilder.blur(imageView);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.PNG, 10, baos);
                    Drawable bitdr = new BitmapDrawable(getResources(), image);
                    imageView.setBackgroundDrawable(bitdr);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Downloads the image at the passed url and decodes it into a bitmap.
         *
         * @param url url of the image to download
         * @return the decoded bitmap, or null if it could not be loaded
         */
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            BitmapFactory.Options bmOptions;
            bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution with no downscaling.
            bmOptions.inSampleSize = 1;
            InputStream stream;
            try {
                stream = getHttpConnection(url);
                // A null stream, from a non-200 reply or a connection error, gives a null bitmap,
                // which onPostExecute treats as a failed download.
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null)
                    stream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Opens the URL with GET and returns its body stream only when the status is exactly 200.
         * Otherwise it returns null. The caller closes the stream.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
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

    /**
     * Loads the visited user's photo list into Singleton.arrayGuestPhotos and writes its size into
     * txtPhotoSize.
     */
    class AsyncTaskDetailsPhotos extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            singleton.arrayGuestPhotos = new ArrayList<UserPhotos_Model>();
            String urlEditProfile = "http://backend.example/service/index.php?task=get_user_photo&user_id="+visitorId;
            String responseSignIp = getJSON(urlEditProfile);
            if (responseSignIp != null) {
                try {
                    JSONObject responseDirectors = new JSONObject(responseSignIp).getJSONObject("response");
                    // The "image_url" array holds objects, and each one supplies an "id" and an
                    // "image" name for one model.
                    JSONArray jsonArray = responseDirectors.getJSONArray("image_url");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UserPhotos_Model model = new UserPhotos_Model();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        model.setImageId(jsonObject.getString("id"));
                        model.setPhotoName(jsonObject.getString("image"));
                        singleton.arrayGuestPhotos.add(model);
                    }
                    // Assigned only when every entry parsed. For example, five photos give "5".
                    sizePhotosList = singleton.arrayGuestPhotos.size()+"";
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            txtPhotoSize.setText(sizePhotosList);
        }
    }

    /**
     * Loads the visited user's bookmarked businesses into Singleton.arrayGuestBookmarks. Unlike
     * the other loaders, it writes no count to the screen.
     */
    class AsyncTaskBookmarks extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // This spinner is shown from onCreate. If a friend-request task starts before this
            // task finishes, pDialog is overwritten and this task's onPostExecute dismisses the
            // newer dialog.
            pDialog = new ProgressDialog(GuestAboutActivity.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            singleton.arrayGuestBookmarks = new ArrayList<Bookmarks_Model>();
            String urlEditProfile = "http://backend.example/service/index.php?task=get_bookmark_details&user_id="+visitorId;
            String responseSignIp = getJSON(urlEditProfile);
            if (responseSignIp != null) {
                try {
                    JSONObject objRes = new JSONObject(responseSignIp).getJSONObject("response");
                    JSONArray jsonArray = objRes.getJSONArray("all_info");
                    // Each entry must carry all of these keys and the "rating" and "images"
                    // arrays. A missing one throws out of the loop and keeps the bookmarks already
                    // added.
                    for (int q = 0; q < jsonArray.length(); q++) {
                        Bookmarks_Model bookmarks_model = new Bookmarks_Model();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(q);
                        bookmarks_model.setId(jsonObject1.getString("id"));
                        bookmarks_model.setLogo_image(jsonObject1.getString("logo_image"));
                        bookmarks_model.setBusiness_name(jsonObject1.getString("business_name"));
                        bookmarks_model.setAddress(jsonObject1.getString("address"));
                        bookmarks_model.setIs_charger_available(jsonObject1.getString("is_charger_available"));
                        bookmarks_model.setCity(jsonObject1.getString("city"));
                        bookmarks_model.setState(jsonObject1.getString("state"));
                        bookmarks_model.setZip_code(jsonObject1.getString("zip_code"));
                        bookmarks_model.setDinning(jsonObject1.getString("dinning"));
                        bookmarks_model.setLatitude(jsonObject1.getString("latitude"));
                        bookmarks_model.setLongitude(jsonObject1.getString("longitude"));
                        bookmarks_model.setPhone(jsonObject1.getString("phone"));
                        bookmarks_model.setWebsite(jsonObject1.getString("website"));
                        bookmarks_model.setFacebook_link(jsonObject1.getString("facebook_link"));
                        bookmarks_model.setTwitter_link(jsonObject1.getString("twitter_link"));
                        bookmarks_model.setStatus(jsonObject1.getString("status"));
                        bookmarks_model.setMondaystart(jsonObject1.getString("mondaystart"));
                        bookmarks_model.setTuesdaystarttime(jsonObject1.getString("tuesdaystarttime"));
                        bookmarks_model.setWednesday_start_time(jsonObject1.getString("wednesday_start_time"));
                        bookmarks_model.setThursday_start_time(jsonObject1.getString("thursday_start_time"));
                        bookmarks_model.setFriday_start_time(jsonObject1.getString("friday_start_time"));
                        bookmarks_model.setSaturday_start_time(jsonObject1.getString("saturday_start_time"));
                        bookmarks_model.setSunday_start_time(jsonObject1.getString("sunday_start_time"));
                        bookmarks_model.setMonday_end_time(jsonObject1.getString("monday_end_time"));
                        bookmarks_model.setTuesday_end_time(jsonObject1.getString("tuesday_end_time"));
                        bookmarks_model.setWednesday_end_time(jsonObject1.getString("wednesday_end_time"));
                        bookmarks_model.setThursday_end_time(jsonObject1.getString("thursday_end_time"));
                        bookmarks_model.setFriday_end_time(jsonObject1.getString("friday_end_time"));
                        bookmarks_model.setSaturday_end_time(jsonObject1.getString("saturday_end_time"));
                        bookmarks_model.setSunday_end_time(jsonObject1.getString("sunday_end_time"));

                        JSONArray ratingArray = jsonObject1.getJSONArray("rating");
                        ArrayList<String> rating = new ArrayList<String>();
                        for (int w = 0; w < ratingArray.length(); w++) {
                            JSONObject rate_ob = ratingArray.getJSONObject(w);
                            // Each rating object contributes its "avg(rating)" value as a string.
                            // An empty array gives an empty list rather than null.
                            rating.add(rate_ob.getString("avg(rating)"));
                        }
                        bookmarks_model.setRating(rating);
                        JSONArray images = jsonObject1.getJSONArray("images");
                        ArrayList<String> imag = new ArrayList<String>();
                        for (int e = 0; e < images.length(); e++) {
                            JSONObject images_obj = images.getJSONObject(e);
                            // Collects only the "image" name from each object in the entry's
                            // images array, in array order.
                            imag.add(images_obj.getString("image"));
                        }
                        bookmarks_model.setImages(imag);
                        singleton.arrayGuestBookmarks.add(bookmarks_model);
                    }
                    objRes.getString("success");
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed whatever the outcome. A failed load shows no message.
            pDialog.dismiss();
        }
    }

    /**
     * Loads the visited user's reviews in the chosen language into Singleton.arrayGuestReview and
     * shows the count in txtReviewSize.
     */
    class AsyncTaskProfileReview extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so that onPostExecute can tell a failed request from a failed parse.
         */
        String responseSignIp;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Singleton singleton = Singleton.getInstance();
            singleton.arrayGuestReview = new ArrayList<>();

            // language_id comes from the "language_code" preference and is "" when that key is
            // unset.
            String urlEditProfile = "http://backend.example/service/index.php?task=get_user_review_details&user_id="+visitorId+"&language_id="+language_id;
            responseSignIp = getJSON(urlEditProfile);
            if (responseSignIp != null) {
                try {
                    JSONObject responseSignUp = new JSONObject(responseSignIp);
                    JSONObject objRes = responseSignUp.getJSONObject("response");
                    JSONArray jsonArray = objRes.getJSONArray("all_info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ProfileReview_Model model = new ProfileReview_Model();
                        model.setId(jsonObject.getString("id"));
                        model.setProfileImage(jsonObject.getString("logo"));
                        model.setBussiness_Name(jsonObject.getString("business_name"));
                        model.setAddress(jsonObject.getString("address"));
                        model.setCity(jsonObject.getString("city"));
                        model.setState(jsonObject.getString("state"));
                        model.setDinning(jsonObject.getString("dinning"));
                        model.setRating(jsonObject.getString("rating"));
                        model.setReview_message(jsonObject.getString("review_message"));
                        model.setDate_time(jsonObject.getString("date_time"));
                        singleton.arrayGuestReview.add(model);
                    }
                    objRes.getString("success");
                    // Set only after the loop and the success lookup have both completed. A
                    // missing key in any entry leaves it at its earlier value.
                    sizeReviewList = singleton.arrayGuestReview.size()+"";
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null response shows the error toast. A response that arrived but failed to parse
            // shows the count string instead, which is "" when it was never assigned.
            if (responseSignIp != null) {
                txtReviewSize.setText(sizeReviewList);
            } else {
                Toast.makeText(GuestAboutActivity.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
