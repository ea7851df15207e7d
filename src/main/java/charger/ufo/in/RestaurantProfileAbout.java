/*
 * Displays one business profile, chosen by the "position" extra from singleton.BusinessArray, with
 * its name, address, distance, logo, blurred header, up to five photo thumbnails and an
 * About/Reviews fragment area. onCreate fills the views, reads the stored user id, name and
 * language, and wires clicks that either start other activities or run the inner AsyncTask
 * subclasses. Each task shows the shared pDialog in onPreExecute, calls the backend in
 * doInBackground through getJSON or a multipart client, then dismisses the dialog in
 * onPostExecute. Several tasks set singleton.notify and finish the screen on success. Photo upload
 * goes camera or gallery, then onActivityResult, a decoded bitmap, and finally AsyncTaskAddPhoto.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.ModelClass.review_Model;
import charger.ufo.in.businessAccount.ClickEffect;
import charger.ufo.in.fastImageLoader.ImageLoader;
import charger.ufo.in.fragment.Business_Review_Fragment;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inner task classes read userID, businessID, language_id and position straight from these
 * fields and write results back into them. They depend on onCreate having filled those fields
 * before any click can start a task.
 */
public class RestaurantProfileAbout extends Activity {
    /**
     * language_id is read from preferences only at the very end of onCreate. It is appended to the
     * charger request, charger cancel and photo upload URLs, all of which start from later clicks.
     */
    String className = "", language_id = "";
    /**
     * The one shared Singleton. Its BusinessArray supplies the profile data, AsyncTaskForReview
     * refills its arrayReviewRestorant, and several tasks set its notify flag before finishing.
     */
    Singleton singleton = Singleton.getInstance();
    /**
     * The empty list created here is replaced in onCreate by the singleton's BusinessArray, so the
     * two refer to the same list from then on.
     */
    ArrayList<Detail_Model> detailmodel = new ArrayList<Detail_Model>();
    String businessID = "";
    String MY_PREFS_NAME = "MyPrefsFile";
    LinearLayout btnDirectionLayout, image_layout;
    Button btnRequestCharger;
    TextView txtBusinessName, txtAddress, aboutbutton, reviewbutton;
    Fragment fragmentabout, fragmentreviews;
    LinearLayout writereviews;
    /**
     * Index into detailmodel taken from the intent. It is passed on unchanged to the gallery, map
     * and write-review activities so they can look up the same business.
     */
    int position;
    Fragment fragmentManager;
    ImageButton imageButton;
    String logo_image = "";
    RelativeLayout imageView;
    RoundedImageView CircleImg;
    /**
     * Each task's onPreExecute and the direction click reassign this one field. Every
     * onPostExecute therefore dismisses whichever progress dialog was created most recently.
     */
    private ProgressDialog pDialog;
    ImageLoader imgLoader;
    /**
     * getOutputMediaFile only builds a file for this type and returns null for any other value.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Last path segment of the captured or picked file. It is sent both as the adv_image URL
     * parameter and as the multipart file name.
     */
    String imageName = "";
    /**
     * Photo file names of the business. Its size decides how many thumbnail slots appear and the
     * "+N" count on the fifth slot.
     */
    ArrayList<String> imnages;
    String userID = "";
    /**
     * Chooser dialog created by the userPhotos click. Both result handlers dismiss it after
     * starting an upload, so it stays open when a pick is cancelled or fails.
     */
    Dialog dialogPicProfileAdapter;
    /**
     * Subfolder of the public Pictures directory where camera captures are written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "UFO Charger";
    /**
     * bitmap holds a gallery pick and thumbnail holds a camera capture. AsyncTaskAddPhoto picks
     * one of them by its constructor argument (2 or 1).
     */
    Bitmap bitmap, thumbnail;
    /**
     * Set just before the camera is launched and passed as EXTRA_OUTPUT. onCaptureImageResult
     * reads the photo from this path, not from the returned intent.
     */
    private Uri fileUri;
    /**
     * "yes" (any case) means the business is already bookmarked, so a click asks to delete it. Any
     * other value adds a bookmark.
     */
    String bookmark = "";
    String fullName = "";
    /**
     * Request codes that onActivityResult uses to route results: 0 for the camera and 1 for the
     * gallery.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Filled by AsyncTaskGetReview and forwarded to WriteReview. When the server reports failure
     * they become the literal text "null". They keep their earlier value, initially empty, if the
     * request or parsing fails.
     */
    String strRating = "", strReview = "";
    String currentLatitude = "", currentLongitude = "";
    /**
     * isChargerAvailable equal to "no" blocks any request. An isChargerRequest other than "no"
     * means a request is pending, so the button shows the cancel state and a click cancels the
     * request.
     */
    String isChargerAvailable = "",isChargerRequest="";
    WebserviceUrl webserviceUrl = new WebserviceUrl();

    /**
     * Requires an intent carrying the "position" extra and a populated singleton.BusinessArray.
     * Without them, getExtras or the list lookup throws before any view is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resraurant_profile_about);

        txtBusinessName = (TextView) findViewById(R.id.txtBusinessName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        btnDirectionLayout = (LinearLayout) findViewById(R.id.btnDirectionLayout);
        LinearLayout userPhotos = (LinearLayout) findViewById(R.id.userPhotos);
        final LinearLayout userBookmark = (LinearLayout) findViewById(R.id.userBookmark);
        final TextView txtDistance = (TextView) findViewById(R.id.distance);
        btnRequestCharger = (Button) findViewById(R.id.btnRequestCharger);
        Button btnManager=(Button)findViewById(R.id.btnManager);
       imageView = (RelativeLayout) findViewById(R.id.image_backgroundAbout);
        imageView.setBackgroundResource(R.drawable.placeholder);
        CircleImg = (RoundedImageView) findViewById(R.id.CircleImg);
        Bundle extras = getIntent().getExtras();
        position = extras.getInt("position");
        // The checks run once up front. The camera option checks again later and launches only
        // when both return true.
        Utility.checkPermissionReadExternal(this);
        Utility.checkPermissionCamera(this);
        imgLoader = new ImageLoader(RestaurantProfileAbout.this);
        imnages = new ArrayList<String>();
        detailmodel = singleton.BusinessArray;
        businessID = detailmodel.get(position).getId();
        logo_image = detailmodel.get(position).getLogo_image();
        imnages = detailmodel.get(position).getImages();
        bookmark = detailmodel.get(position).getBookmark();
        isChargerRequest=detailmodel.get(position).getIs_charger_request();
        isChargerAvailable=detailmodel.get(position).getIs_charger_available();
        txtBusinessName.setText(detailmodel.get(position).getBusiness_name());
        txtAddress.setText(detailmodel.get(position).getAddress());
        // The logo is requested by Picasso here and again below. GetXMLTask then downloads it once
        // more and overwrites CircleImg when it finishes.
        Picasso.with(RestaurantProfileAbout.this).load("http://backend.example/service/SuperAdmin/uploads/logo/" + detailmodel.get(position).getLogo_image()).placeholder(R.drawable.placeholder).into(CircleImg);
        // Compared case-insensitively, so any value other than "no", including an empty string,
        // starts the button in the red cancel state.
        if(!isChargerRequest.equalsIgnoreCase("no"))
        {
            btnRequestCharger.setBackgroundColor(getResources().getColor(R.color.red));
            btnRequestCharger.setText(R.string.charger_cancel);
        }

        // Both default to an empty string, so the requests built later carry an empty user_id when
        // nothing was stored.
        SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        userID = settings.getString("userId", "");
        fullName = settings.getString("fullName", "");
        //Calling a new image to Load into the ImageView
        Picasso.with(RestaurantProfileAbout.this).load("http://backend.example/service/SuperAdmin/uploads/logo/"+logo_image).placeholder(R.drawable.placeholder).into(CircleImg);
        //Calling a new image to Load in Background
        String profileImageUrl = "http://backend.example/service/SuperAdmin/uploads/logo/" + logo_image;
        //Creating a new non-ui thread task to download image data
          GetXMLTask task = new GetXMLTask();
        //Starting the task to execute in background
           task.execute(new String[]{profileImageUrl});

        // Blurs the placeholder background right away, or after the first layout pass if the view
        // has no width yet. GetXMLTask later replaces it with a blurred copy of the logo.
        setImageBlur();

        aboutbutton = (TextView) findViewById(R.id.about);
        reviewbutton = (TextView) findViewById(R.id.reviews);
        imageButton = (ImageButton) findViewById(R.id.backButton);
        image_layout = (LinearLayout) findViewById(R.id.image_layout);
        ImageView imageone = (ImageView) findViewById(R.id.imageone);
        ImageView imagetwo = (ImageView) findViewById(R.id.imagetwo);
        ImageView imagethree = (ImageView) findViewById(R.id.imagethree);
        ImageView imagefour = (ImageView) findViewById(R.id.imagefour);
        ImageView imagefive = (ImageView) findViewById(R.id.imagefive);
        TextView imagetext = (TextView) findViewById(R.id.imagetext);
        FrameLayout imagefram = (FrameLayout) findViewById(R.id.imagefram);
        // Every thumbnail view is hidden first. The loop below then reveals one slot per image, so
        // a business with no images shows no strip at all.
        image_layout.setVisibility(View.GONE);
        imageone.setVisibility(View.GONE);
        imagetwo.setVisibility(View.GONE);
        imagethree.setVisibility(View.GONE);
        imagefour.setVisibility(View.GONE);
        imagefive.setVisibility(View.GONE);
        imagefram.setVisibility(View.GONE);
        // Only the first five images get a slot, and the fifth slot also shows how many remain.
        // With 8 images, slots 0 to 4 are filled and the overlay reads "3+". With exactly 5 the
        // overlay is empty. With fewer than 5 the overlay frame stays hidden.
        for (int i = 0; i < imnages.size(); i++) {
            if (i == 0) {
                image_layout.setVisibility(View.VISIBLE);
                imageone.setVisibility(View.VISIBLE);
                // Gallery photos come from a different upload path than the logo URLs above.
                imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(),
                        R.drawable.loader, imageone);
            } else if (i == 1) {
                imagetwo.setVisibility(View.VISIBLE);
                imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(),
                        R.drawable.loader, imagetwo);
            } else if (i == 2) {
                imagethree.setVisibility(View.VISIBLE);
                imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(),
                        R.drawable.loader, imagethree);
            } else if (i == 3) {
                imagefour.setVisibility(View.VISIBLE);
                imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(),
                        R.drawable.loader, imagefour);
            } else if (i == 4) {
                imagefive.setVisibility(View.VISIBLE);
                imagefram.setVisibility(View.VISIBLE);
                if ((imnages.size()) - 5 == 0) {
                    imagetext.setText("");
                } else {
                    imagetext.setText((imnages.size()) - 5 + "+");
                }
                imgLoader.DisplayImage("http://backend.example/service2/SuperAdmin/uploads/" + imnages.get(i).toString(),
                        R.drawable.loader, imagefive);
            }
        }
        // Each thumbnail opens GallaryPictureActivity for the same business with className
        // "restaurant" and its own slot index (0 to 4) as the starting image.
        imageone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantProfileAbout.this, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", "restaurant");
                i.putExtra("currentImagePosition",0);
                startActivity(i);
            }
        });
        imagetwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantProfileAbout.this, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", "restaurant");
                i.putExtra("currentImagePosition",1);
                startActivity(i);
            }
        });
        imagethree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantProfileAbout.this, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", "restaurant");
                i.putExtra("currentImagePosition", 2);
                startActivity(i);
            }
        });
        imagefour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantProfileAbout.this, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", "restaurant");
                i.putExtra("currentImagePosition", 3);
                startActivity(i);
            }
        });
        // The fifth slot opens at index 4 even when it shows "+N". Images past the fifth are
        // reached by paging inside the gallery activity.
        imagefive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantProfileAbout.this, GallaryPictureActivity.class);
                i.putExtra("position", position);
                i.putExtra("className", "restaurant");
                i.putExtra("currentImagePosition", 4);
                startActivity(i);
            }
        });

        writereviews = (LinearLayout) findViewById(R.id.writeReview);
        // The user's existing rating and review are fetched first so that WriteReview receives
        // them. AsyncTaskGetReview opens WriteReview itself when it finishes.
        writereviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTaskGetReview().execute();
            }
        });
        // Shows the logo full screen in a borderless, transparent dialog. Only the close image
        // inside that dialog dismisses it.
        CircleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(RestaurantProfileAbout.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.loading_profilepic_fullscreen);
                dialog.getWindow()
                        .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView profilePicFullScreen = (ImageView) dialog
                        .findViewById(R.id.profilePicFullScreen);
                ImageView imageView = (ImageView) dialog
                        .findViewById(R.id.close);
                imgLoader.DisplayImage("http://backend.example/service/SuperAdmin/uploads/logo/" + logo_image, R.drawable.placeholder, profilePicFullScreen);
                dialog.show();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // The availability check runs before the pending-request check. For example, available
        // "yes" with request "no" sends a new request, available "yes" with request "pending"
        // cancels it, and available "no" only shows a toast whatever the request state.
        btnRequestCharger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEffect.buttonEffect(v);
                if(isChargerAvailable.equalsIgnoreCase("no"))
                {
                    Toast.makeText(RestaurantProfileAbout.this,R.string.no_charger_available_in_this_restaurant,Toast.LENGTH_SHORT).show();
                }
                else if(isChargerRequest.equalsIgnoreCase("no")) {
                    new AsyncTaskRequestCharger().execute();
                } else {
                    new AsyncTaskRequestChargerCancle().execute();
                }
            }
        });
        // Opens the manager list, passing only this business's id.
        btnManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickEffect.buttonEffect(view);
                Intent intent=new Intent(RestaurantProfileAbout.this,ManagerListActivity.class);
                intent.putExtra("businessID",businessID);
                startActivity(intent);
            }
        });

        // bakground of About and reviews and its color
        aboutbutton.setBackgroundColor(getResources().getColor(R.color.pista));
        // About starts out as the selected tab: highlight colours on About and muted colours on
        // Reviews, matching the fragment added below.
        aboutbutton.setTextColor(getResources().getColor(R.color.white));
        reviewbutton.setBackgroundColor(getResources().getColor(R.color.light_gray));
        reviewbutton.setTextColor(getResources().getColor(R.color.gray));

        // add and replace About fragment in RestaurantProfile activity
        fragmentabout = new About();
        // The first About fragment is added into the AboutDetails container. The tab clicks later
        // replace whatever occupies that container.
        FragmentTransaction fragmentTransaction1 = getFragmentManager()
                .beginTransaction();
        fragmentTransaction1.add(R.id.AboutDetails, fragmentabout);
        fragmentTransaction1.commit();
        /*Set text distance(Distance km away)*/
        txtDistance.setText(getString(R.string.distance) + "  " + detailmodel.get(position).getDistance() + " " + getString(R.string.km_away));

        // Back simply finishes the activity and does not set singleton.notify.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Every click swaps the tab colours and replaces the container with a fresh About
        // instance, even when About is already showing.
        aboutbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutbutton.setBackgroundColor(getResources().getColor(
                        R.color.pista));
                aboutbutton.setTextColor(getResources().getColor(R.color.white));

                reviewbutton.setBackgroundColor(getResources().getColor(
                        R.color.light_gray));
                reviewbutton.setTextColor(getResources().getColor(R.color.gray));

                fragmentabout = new About();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.AboutDetails, fragmentabout);
                fragmentTransaction.commit();

            }
        });
        // The review fragment receives the business id in its arguments under the key
        // "businessId".
        reviewbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutbutton.setBackgroundColor(getResources().getColor(
                        R.color.light_gray));
                aboutbutton.setTextColor(getResources().getColor(R.color.gray));

                reviewbutton.setBackgroundColor(getResources().getColor(
                        R.color.pista));
                reviewbutton.setTextColor(getResources().getColor(R.color.white));
                Bundle bundle = new Bundle();
                bundle.putString("businessId", businessID);
                Business_Review_Fragment fragment = new Business_Review_Fragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.AboutDetails, fragment);
                fragmentTransaction.commit();

            }
        });
        // Runs on every creation and resets the singleton's review list whichever tab is showing.
        // Its progress dialog is created while onCreate is still running.
        new AsyncTaskForReview().execute();
        btnDirectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map starts at once. This dialog is only shown for one second and is
                // dismissed by the delayed runnable below, not when the map opens.
                pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pDialog.show();

                // Created on the main thread, so the dismissal after 1000 ms also runs on the main
                // thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                },1000);

                Intent mapIntent = new Intent(RestaurantProfileAbout.this, MapActivity.class);
                mapIntent.putExtra("position",position);
                startActivity(mapIntent);
            }
        });
        userPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooser dialog offering camera, gallery or cancel. The selection handlers reach
                // it through the field so the result handlers can dismiss it later.
                dialogPicProfileAdapter = new Dialog(RestaurantProfileAbout.this, android.R.style.Theme_DeviceDefault_Light);
                dialogPicProfileAdapter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogPicProfileAdapter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogPicProfileAdapter.setContentView(R.layout.layouy_camera_galary);
                dialogPicProfileAdapter.show();
                TextView camera = (TextView) dialogPicProfileAdapter.findViewById(R.id.camera);
                TextView galary = (TextView) dialogPicProfileAdapter.findViewById(R.id.galary);
                TextView cancle = (TextView) dialogPicProfileAdapter.findViewById(R.id.cancle);

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both checks must return true. Otherwise the click does nothing and the
                        // chooser stays open.
                        boolean readExternal = Utility.checkPermissionReadExternal(RestaurantProfileAbout.this);
                        boolean cameraper = Utility.checkPermissionCamera(RestaurantProfileAbout.this);
                        if (readExternal && cameraper) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The full-size photo is written to this file URI, which depends on
                            // the Pictures subfolder existing or being creatable.
                            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }
                    }
                });

                galary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks from the external image collection. The result comes back as a
                        // content URI that onSelectFromGalleryResult resolves to a file path.
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, SELECT_FILE);
                    }
                });

                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPicProfileAdapter.dismiss();
                    }
                });
            }
        });

        // A toggle driven by the bookmark value from the business list. Deleting asks for
        // confirmation first, while adding happens immediately.
        userBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bookmark.equalsIgnoreCase("yes"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RestaurantProfileAbout.this);
                    builder.setTitle(R.string.ufo_charger);
                    builder.setMessage(R.string.do_you_want_to_delete_this_bookmark);

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AsyncTaskDeleteBookmark().execute();
                         }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    new AsyncTaskaddBookmark().execute();
                }
            }
        });
        //Check Language
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // Read last. Only tasks started by later clicks use it, so it is always set before any URL
        // includes it.
        language_id = prefs.getString("language_code", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Creates the directory if needed and names the file IMG_ plus a local timestamp with second
     * precision plus .jpg, so two captures in the same second share a name. Returns null if the
     * directory cannot be made or the type is not MEDIA_TYPE_IMAGE.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            }
        }
        return mediaFile;
    }

    /**
     * Converts the EXIF orientation tag to clockwise degrees: 90, 180 or 270. Normal, flipped or
     * missing values, and an unreadable file, all give 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Only RESULT_OK is handled. A cancelled capture or pick returns without any action and leaves
     * the chooser dialog open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    /**
     * Decodes the capture at half size in each dimension (a 4000x3000 photo becomes 2000x1500),
     * then rotates it by its EXIF angle so it is upright. A null decode or URI throws
     * NullPointerException, which is caught here: a toast is shown and nothing is uploaded.
     */
    private void onCaptureImageResult(Intent data) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            thumbnail = BitmapFactory.decodeFile(fileUri.getPath(), options);
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(fileUri.getPath()));
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
            // The image name is the last path segment, the IMG_ file name built in
            // getOutputMediaFile.
            String[] separated = fileUri.getPath().split("/");
            imageName = separated[separated.length - 1];
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(RestaurantProfileAbout.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            return;
        }

        // The URL carries the user, business, image name and language. The pixels travel
        // separately as a multipart part, and argument 1 makes the task compress thumbnail.
        String urlChangeProfilePic = "http://backend.example/service2/index.php?task=add_user_photo&" + "user_id=" + userID + "&business_id=" + businessID + "&adv_image=" + imageName+"&"+"language_id="+language_id;
        AsyncTaskAddPhoto httpTask = new AsyncTaskAddPhoto(1);
        String[] params = new String[]{urlChangeProfilePic, "param"};
        httpTask.execute(params);
        dialogPicProfileAdapter.dismiss();
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column. A null
     * path shows a toast and skips the upload.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();
        //find Image path from Stroge
        String[] projection = {MediaStore.Images.Media.DATA};
        String selectedImagePath = "";

        // managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        selectedImagePath = cursor.getString(column_index);
        if (selectedImagePath == null) {
            Toast.makeText(RestaurantProfileAbout.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] bits = selectedImagePath.split("/");
        imageName = bits[bits.length - 1];

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        // Worked example for 3000x2000: halving once gives 1500x1000, both at least 500, so scale
        // becomes 2. Halving again gives 750x500, still at least 500, so scale becomes 4. The next
        // check gives 375 and stops, so the image decodes at 750x500. Any side under 1000 keeps
        // scale 1.
        int scale = 1;

        // halve the sample size until the image is close to 500px on its shorter side
        while (options.outWidth / scale / 2 >= 500 && options.outHeight / scale / 2 >= 500) {
            scale *= 2;
        }
        //Decoding the image file finally into the Bitmap object to display or for other operations.
        options.inSampleSize = scale;
        // The second decode produces the real pixels at the chosen power-of-two sample size.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
        String urlChangeProfilePic = "http://backend.example/service2/index.php?task=add_user_photo&" + "user_id=" + userID + "&business_id=" + businessID + "&adv_image=" + imageName+"&"+"language_id="+language_id;
        // Argument 2 makes the task compress the gallery bitmap rather than the camera thumbnail.
        AsyncTaskAddPhoto httpTask = new AsyncTaskAddPhoto(2);
        String[] params = new String[]{urlChangeProfilePic, "param"};
        httpTask.execute(params);
        dialogPicProfileAdapter.dismiss();
    }

    // Get response string from requested url
    public String getJSON(String url) {
        // Blocking GET that returns the body for status 200 or 201, with a newline after every
        // line. Any other status, a malformed URL or an IOException returns null, which the
        // callers treat as a network failure. Every caller runs it from doInBackground.
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            // The explicit zero content length matches a GET that sends no body.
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
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            // The connection is closed in finally even on the success path, after the body has
            // already been read in full.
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
     * Blurs the header view and sets the result as its background. The blur needs a measured view,
     * so it runs only once the view has a width.
     */
    void setImageBlur()
    {
        // The width is still 0 during onCreate, before layout, so the first call normally takes
        // the deferred branch.
        if(imageView.getWidth()>0)
        {
            Bitmap image = BlurBuilder.blur( imageView);
            ByteArrayOutputStream baos  = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG,10, baos);
            imageView.setBackgroundDrawable( new BitmapDrawable(this.getResources(), image));
        }
        else {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener
                    (new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Bitmap image = BlurBuilder.blur( imageView);
                            ByteArrayOutputStream baos  = new ByteArrayOutputStream();
                            image.compress(Bitmap.CompressFormat.PNG,10, baos);
                            imageView.setBackgroundDrawable( new BitmapDrawable(getResources(), image));
                            // The listener removes itself so the blur runs once, not on every
                            // later layout pass.
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
       }

    /**
     * Downloads the logo off the main thread and applies it to CircleImg and the header in
     * onPostExecute.
     */
    private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            // Each non-null URL is downloaded in turn and the last result wins. With the single
            // URL passed from onCreate, the result is that image or null.
            for (String url : urls) {
                 if(url!=null)
                     map = downloadImage(url);
            }
            return map;
        }

        // Sets the Bitmap returned by doInBackground
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result restores the placeholder on both views. Otherwise the raw logo is set
            // as the header background first, and the blurred copy then replaces it. Any exception
            // is swallowed, leaving the views as they were.
            try {
                if (result == null) {
                    CircleImg.setImageDrawable(CircleImg.getResources().getDrawable(R.drawable.placeholder));
                    imageView.setBackgroundResource(R.drawable.placeholder);
                } else {
                    CircleImg.setImageBitmap(result);
                    Drawable dr = new BitmapDrawable(result);
                    imageView.setBackgroundDrawable(dr);
                    Bitmap image = BlurBuilder.blur(imageView);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.PNG, 10, baos);
                    imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
                }
            }
            catch (Exception e) {}
        }

        // Creates Bitmap from InputStream and returns it

         private Bitmap downloadImage(String url) {
            // Decodes at full size (sample size 1). Returns null when no stream was obtained, the
            // data cannot be decoded, or an IOException occurs.
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null)
                    stream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }
        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            // Returns the response stream only for HTTP 200. Other statuses or any exception
            // during connect return null. The connection is not disconnected here because the
            // caller still reads from the stream.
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


    //add rating Request And async task for review
    private class AsyncTaskGetReview extends AsyncTask<String, String, String> {
        /**
         * Holds the server's success flag. Only the value "true" (any case) makes the rating and
         * review be copied.
         */
        String strSucess = "";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // all_info is fetched before success is checked, so a response without it throws. In
            // that case, and when the request fails, strRating and strReview keep their earlier
            // values. A success flag other than "true" stores the text "null" in both.
            String urlSignIn = "https://backend.example/service2/index.php?task=get_user_business_review_details&" + "user_id=" + userID+"&"+"business_id="+businessID;
            String responseSignIp = getJSON(urlSignIn);
            try {
                if (responseSignIp != null) {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    JSONObject objAllInfo = objRes.getJSONObject("all_info");
                    strSucess = objRes.getString("success");
                    if(strSucess.equalsIgnoreCase("true"))
                    {
                         strRating = objAllInfo.getString("rating");
                        strReview = objAllInfo.getString("review");
                    }
                    else
                    {
                        strRating="null";
                        strReview="null";
                    }
                   }
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Opens WriteReview in every case, including a failed request, passing position and
            // the current rating and review under the keys stRating and stReview.
            pDialog.dismiss();
            Intent intent=new Intent(RestaurantProfileAbout.this,WriteReview.class);
            intent.putExtra("position",position);
            intent.putExtra("stRating",strRating);
            intent.putExtra("stReview",strReview);
            startActivity(intent);
        }
    }

    //send charger request notification to the manager
    private class AsyncTaskSendNotification extends AsyncTask<String, String, String> {
        /**
         * Notifies the business manager of a new charger request. AsyncTaskRequestCharger starts
         * it only after the request itself succeeded.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // The name is URL-encoded as UTF-8, so "A B" becomes "A+B". If encoding throws, the
            // raw name is used.
            String encodedName = fullName;
            try {
                encodedName = URLEncoder.encode(fullName, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
            }
            // user_type is always "user", and unlike the charger request, language_id is not sent.
            String urlSignIn = "http://backend.example/service2/index.php?task=request_charger_user_to_manager_notification&" + "user_id=" + userID + "&business_id=" + businessID + "&user_name=" + encodedName+"&user_type="+"user";
            String responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    String strSucess=objRes.getString("success");
                    if(strSucess.equalsIgnoreCase("true"))
                    {

                    }
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs the same way whatever the server replied: it sets notify so the caller can
            // refresh, then closes the screen.
            pDialog.dismiss();
            singleton.notify=true;
            finish();
          }
    }

    //Delete Bookmark and Async task
    private class AsyncTaskDeleteBookmark extends AsyncTask<String, String, String> {
        /**
         * Also serves as the result flag: null means the request failed or success was not "true".
         * A response that fails to parse leaves it non-null, which onPostExecute treats as a
         * success.
         */
        String responseSignIp;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlSignIn = "http://backend.example/service2/index.php?task=favorite_business_delete&" + "user_id=" + userID + "&business_id=" + businessID;
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    String strSucess=objRes.getString("success");
                    if(strSucess.equalsIgnoreCase("true"))
                    {

                    }
                    else
                    {
                        responseSignIp = null;
                    }
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success it shows a toast, sets notify and closes the screen. A refusal from the
            // server shows the same internet-error toast as a network failure.
            pDialog.dismiss();
            if (responseSignIp != null) {
                Toast.makeText(RestaurantProfileAbout.this,R.string.bookmard_deleted_successfully,Toast.LENGTH_SHORT).show();
                singleton.notify=true;
                finish();
            } else {
                Toast.makeText(RestaurantProfileAbout.this,R.string.intenetMessage,Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Add Bookmark and Aysnc task
    private class AsyncTaskaddBookmark extends AsyncTask<String, String, String> {
        /**
         * strSucess must equal "true" exactly (case-sensitive) for the confirmation toast to
         * appear.
         */
        String responseSignIp;
        String strSucess="";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlSignIn = "http://backend.example/service2/index.php?task=post_bookmark_details&" + "user_id=" + userID + "&business_id=" + businessID;
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    strSucess = objRes.getString("success");
                 } catch (Exception ex) {
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // Any non-null response closes the screen with notify set, whether or not the server
            // reported success. Only a failed request keeps the screen open, with an
            // internet-error toast.
            pDialog.dismiss();
            if (responseSignIp != null) {
                if(strSucess.equals("true")){
                            //show message Bookmark Added Suceesfully
                        Toast.makeText(RestaurantProfileAbout.this, R.string.bookmark_added_successfully,Toast.LENGTH_SHORT).show();
                 }
                    singleton.notify=true;
                    finish();
                } else {
                    Toast.makeText(RestaurantProfileAbout.this,R.string.intenetMessage,Toast.LENGTH_SHORT).show();
                }
        }
    }

    //request Charger Cancle  And async task
    private class AsyncTaskRequestChargerCancle extends AsyncTask<String, String, String> {
        /**
         * A cancel sent from this screen always carries decline=0 along with the language.
         */
        String responseSignIp;
        String strSucess="";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlSignIn;
            urlSignIn = "http://backend.example/service2/index.php?task=cancel_charger_request&" + "user_id=" + userID + "&business_id=" + businessID+"&decline="+"0"+"&language_id="+language_id;
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    strSucess=objRes.getString("success");
                  } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only an exact "true" resets the button, sets notify and closes the screen. Any other
            // success value leaves the screen unchanged with no message, and a failed request
            // shows the internet-error toast.
            pDialog.dismiss();
            if (responseSignIp != null) {
                if(strSucess.equals("true")){
                        Toast.makeText(RestaurantProfileAbout.this,R.string.your_charger_request_has_been_cancelled,Toast.LENGTH_SHORT).show();
                        btnRequestCharger.setBackgroundColor(getResources().getColor(R.color.commaonColor));
                        btnRequestCharger.setText(R.string.request_charger);
                        singleton.notify=true;
                        finish();
                    }
              } else {
                Toast.makeText(RestaurantProfileAbout.this,R.string.intenetMessage,Toast.LENGTH_SHORT).show();
            }
        }
    }

    //request Charger  And async task
    private class AsyncTaskRequestCharger extends AsyncTask<String, String, String> {
       /**
        * strSucess keeps "" when the response cannot be parsed, which onPostExecute then handles
        * as the already-sent case.
        */
       String responseSignIp;
       String strSucess="";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlSignIn = "http://backend.example/service2/index.php?task=charger_request&" + "user_id=" + userID + "&business_id=" + businessID+"&language_id="+language_id;
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonObject.getJSONObject("response");
                    strSucess=objRes.getString("success");
                 } catch (Exception ex) {
                    }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the button switches to the red cancel state and the notification task is
            // chained; that task closes the screen when it completes. isChargerRequest itself is
            // not changed here. Any other reply shows the already-sent toast.
            pDialog.dismiss();
            if (responseSignIp != null) {
                if(strSucess.equals("true")){
                    Toast.makeText(RestaurantProfileAbout.this,R.string.your_request_has_been_successfully_inserted,Toast.LENGTH_SHORT).show();
                    btnRequestCharger.setBackgroundColor(ContextCompat.getColor(RestaurantProfileAbout.this, R.color.red));
                    btnRequestCharger.setText(R.string.charger_cancel);
                    new AsyncTaskSendNotification().execute();
                   }
                else
                {
                    Toast.makeText(RestaurantProfileAbout.this,R.string.you_have_already_sent_one_charger_request,Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RestaurantProfileAbout.this,R.string.intenetMessage,Toast.LENGTH_SHORT).show();
            }
        }
    }

    //The Aysnc Task for Add photo in Coustom dialog Box
    private class AsyncTaskAddPhoto extends AsyncTask<String, String, String> {
        /**
         * Selects the image source: 1 means the camera thumbnail and 2 means the gallery bitmap.
         * Any other value uploads an empty file part.
         */
        int checkedforImageChooser;
        String strSucess = "";
        AsyncTaskAddPhoto(int value)
        {
             checkedforImageChooser=value;
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the upload URL and params[1] is sent as the form field "param". Both
            // callers pass the literal text "param".
            final String url = params[0];
            final String param = params[1];
            String data="";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The uploaded bytes are PNG
            // even when imageName ends in .jpg.
            if(checkedforImageChooser==1)
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos);
            else  if(checkedforImageChooser==2)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            try {
                // The multipart calls run in sequence: open, add the form field, add the image
                // under "adv_image", finish, then read the response.
                HttpClient client = new HttpClient(url);
                client.connectForMultipart();
                client.addFormPart("param", param);
                client.addFilePart("adv_image", imageName,baos.toByteArray());
                client.finishMultipart();
                data= client.getResponse();
                if (data!= null) {
                    try {
                         JSONObject jsonObject = new JSONObject(data);
                         strSucess = jsonObject.getJSONObject("response").getString("success");
                    } catch (Exception ex) {
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable also covers out-of-memory during compression or upload.
                // strSucess then stays "" and onPostExecute shows the error toast.
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Anything other than an exact "true", including a failed request, shows the error
            // toast and keeps the screen open.
            if (!strSucess.equals("true")) {
                Toast.makeText(RestaurantProfileAbout.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                return;
            }
            // A successful upload closes the screen with notify set. The toast says the photo now
            // waits for manager approval.
            Toast.makeText(RestaurantProfileAbout.this,R.string.successfully_uploaded_picture_has_been_send_to_manager_and_requires_approval,Toast.LENGTH_LONG).show();
            singleton.notify=true;
            finish();

        }
    }

    /**
     * Reloads the business's reviews into singleton.arrayReviewRestorant, where other screens can
     * read them.
     */
    private class AsyncTaskForReview extends AsyncTask<String, String, String> {
        String responseSignIp;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RestaurantProfileAbout.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Singleton s=Singleton.getInstance();
            // The list is replaced before the request, so a failure leaves it empty rather than
            // holding the previous business's reviews.
            s.arrayReviewRestorant = new ArrayList<review_Model>();
            String urlSignIn = "http://backend.example/service2/index.php?task=review_details&" + "business_id=" + businessID;
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseSignIp);
                    JSONObject objectResponse = jsonObject.getJSONObject("response");
                    JSONArray arrayAllInfo = objectResponse.getJSONArray("all_info");
                    // Every key is required. A missing key throws, the rest of the array is
                    // skipped, and only the entries added before that point remain.
                    for (int i = 0; i < arrayAllInfo.length(); i++) {
                        JSONObject objectAllinfo = arrayAllInfo.getJSONObject(i);
                        review_Model model = new review_Model();
                        model.setId(objectAllinfo.getString("id"));
                        model.setProfile_Image(objectAllinfo.getString("profile_image"));
                        model.setProfileName(objectAllinfo.getString("name"));
                        model.setTotalReview(objectAllinfo.getString("total_reviews"));
                        model.setRating(objectAllinfo.getString("rating"));
                        model.setReview_message(objectAllinfo.getString("review_message"));
                        s.arrayReviewRestorant.add(model);
                    }
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Success needs no UI action here because the data lives in the singleton. Only a
            // failed request shows the internet-error toast.
            if (responseSignIp != null) {

            } else {
                Toast.makeText(RestaurantProfileAbout.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
