/*
 * The chooser dialog starts either the camera, which writes to a new file under the public
 * Pictures folder, or the gallery. onActivityResult decodes the result into a scaled bitmap,
 * derives a .jpg file name and enables the upload button. Uploading compresses the bitmap to JPEG
 * on a background task, posts it as a multipart form and reads the stored file's path from the
 * JSON reply. Only a non-empty path is saved and leads to the manager home, and any failure keeps
 * the user on this screen with a message.
 */
package charger.ufo.in.businessAccount;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.HttpClient;
import charger.ufo.in.R;
import charger.ufo.in.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shown after a manager login when the manager has no picture: take or pick a picture, upload
 * it (multipart, server task "manager_update_profile"), save it as pref "profilePhoto" and
 * open the manager home.
 */
public class UploadPictureAccountActivity extends Activity implements View.OnClickListener {

    /**
     * Activity result codes for the two picture sources. They are separate from Utility's
     * permission request codes.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "UFO Charger";
    String MY_PREFS_NAME = "MyPrefsFile";
    ImageView managerPicture;
    Button btnChoosePicture, btnUploadPicture;
    TextView managerNameText;
    Dialog dialogPicProfile;
    ProgressDialog pDialog;
    Uri fileUri;
    Bitmap selectedBitmap;
    /**
     * onActivityResult sets imageName, and the upload uses it both in the address and as the file
     * part's name.
     */
    String imageName = "", managerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_picture_account);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        managerPicture = (ImageView) findViewById(R.id.uploadManagerPicture);
        managerNameText = (TextView) findViewById(R.id.uploadManagerName);
        btnChoosePicture = (Button) findViewById(R.id.btnChoosePicture);
        btnUploadPicture = (Button) findViewById(R.id.btnUploadPicture);
        btnChoosePicture.setOnClickListener(this);
        btnUploadPicture.setOnClickListener(this);
        managerPicture.setOnClickListener(this);
        // The upload button stays disabled until a picture has been decoded.
        btnUploadPicture.setEnabled(false);

        SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        managerId = settings.getString("managerId", "");
        managerNameText.setText(settings.getString("managerName", ""));

        // Camera / gallery chooser, as MainActivity has it
        dialogPicProfile = new Dialog(UploadPictureAccountActivity.this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialogPicProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPicProfile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPicProfile.setContentView(R.layout.layouy_camera_galary);
        dialogPicProfile.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        TextView camera = (TextView) dialogPicProfile.findViewById(R.id.camera);
        TextView galary = (TextView) dialogPicProfile.findViewById(R.id.galary);
        TextView cancle = (TextView) dialogPicProfile.findViewById(R.id.cancle);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean readExternal = Utility.checkPermissionReadExternal(UploadPictureAccountActivity.this);
                boolean cameraPermission = Utility.checkPermissionCamera(UploadPictureAccountActivity.this);
                // Both checks run before the test, so each missing permission is requested.
                // Nothing starts until both are granted and the user taps Camera again.
                if (readExternal && cameraPermission) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full picture to this file, and the uri is kept in a
                    // field because the result intent may not carry it. The uri is null when the
                    // folder cannot be created.
                    fileUri = getOutputMediaFileUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
        });
        galary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECT_FILE);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPicProfile.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChoosePicture:
            case R.id.uploadManagerPicture:
                dialogPicProfile.show();
                break;
            case R.id.btnUploadPicture:
                // The checks run in order, first for a picture and then for a connection. Only
                // after both pass is the address built, with the current manager id and file name.
                if (selectedBitmap == null) {
                    Toast.makeText(this, R.string.upload_picture_choose_first, Toast.LENGTH_SHORT).show();
                } else if (!new CheckInternetConnection(this).isOnline()) {
                    Toast.makeText(this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                } else {
                    String url = "http://api.example/service/index.php?task=manager_update_profile&manager_id="
                            + managerId + "&adv_image=" + imageName;
                    // The second argument becomes the value of the "param" form field.
                    new AsyncTaskUploadPicture().execute(url, "param");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early and leaves the chooser dialog open.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            // The saved file is preferred, and the returned uri is used only when no file uri was
            // made.
            Uri uri = fileUri;
            if (uri == null && data != null) {
                uri = data.getData();
            }
            bitmap = decodeUri(uri);
            if (bitmap == null && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                // Camera apps that ignore EXTRA_OUTPUT hand back a thumbnail
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            // The name comes from the uri's last segment, so a camera file keeps its IMG_ name.
            // The timestamped name is used only when the uri gives none.
            imageName = nameOf(uri, "IMG_" + timeStamp() + ".jpg");
        } else if (requestCode == SELECT_FILE && data != null) {
            Uri uri = data.getData();
            bitmap = decodeUri(uri);
            imageName = nameOf(uri, "IMG_" + timeStamp() + ".jpg");
        }
        // The dialog is dismissed before the check, so a failed decode also closes the chooser.
        dialogPicProfile.dismiss();
        if (bitmap == null) {
            Toast.makeText(this, R.string.bad_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: a gallery uri whose last segment is 42 gives the name 42, which becomes 42.jpg.
        // A name that already ends in .JPG or .jpeg is kept as it is.
        if (!imageName.toLowerCase(Locale.US).endsWith(".jpg") && !imageName.toLowerCase(Locale.US).endsWith(".jpeg")) {
            imageName = imageName + ".jpg";
        }
        selectedBitmap = bitmap;
        managerPicture.setImageBitmap(selectedBitmap);
        btnUploadPicture.setEnabled(true);
    }

    // Reads a picture from a file or content uri, scaled down to about 500 px
    Bitmap decodeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels. The stream is
            // then opened again for the real decode, because the first stream has already been
            // read.
            options.inJustDecodeBounds = true;
            InputStream input = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            int IMAGE_MAX_SIZE = 500;
            int scale = 1;
            // Doubles the sample size while both halved dimensions stay at least 500. Example: a
            // 2000 x 1500 picture gives scale 2, because the next halving would leave a height of
            // 375, so it decodes to 1000 x 750.
            while (options.outWidth / scale / 2 >= IMAGE_MAX_SIZE
                    && options.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            input = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    String nameOf(Uri uri, String fallback) {
        if (uri != null && uri.getLastPathSegment() != null && uri.getLastPathSegment().length() > 0) {
            // The decoded last segment may still hold slashes, so it is split again and the text
            // after the final slash is kept.
            String[] separated = uri.getLastPathSegment().split("/");
            return separated[separated.length - 1];
        }
        return fallback;
    }

    static String timeStamp() {
        // The timestamp runs year, month, day, then hour, minute and second, so generated names
        // differ only from one second to the next.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    public Uri getOutputMediaFileUri() {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        // Returns null when the folder neither exists nor can be created, and the camera is then
        // started without an output file.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp() + ".jpg");
        return Uri.fromFile(mediaFile);
    }

    private class AsyncTaskUploadPicture extends AsyncTask<String, String, String> {
        String data;
        String filePath = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(UploadPictureAccountActivity.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String param = params[1];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses the already scaled bitmap to JPEG at quality 50 on the background thread,
            // before connecting.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            try {
                HttpClient client = new HttpClient(url);
                client.connectForMultipart();
                client.addFormPart("param", param);
                // The file part is sent under the field name adv_image, with imageName as its file
                // name, matching the name in the address.
                client.addFilePart("adv_image", imageName, baos.toByteArray());
                client.finishMultipart();
                data = client.getResponse();
                if (data != null) {
                    try {
                        // Expects an object with a response object that holds file_path, and any
                        // other shape leaves filePath empty.
                        JSONObject jsonObject = new JSONObject(data).getJSONObject("response");
                        filePath = jsonObject.getString("file_path");
                    } catch (Exception e) {
                        filePath = "";
                    }
                }
            } catch (Throwable t) {
                // A network error leaves data null, and onPostExecute treats that as failure.
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // A missing reply and a reply without a path both show the retry message and keep the
            // user on this screen.
            if (data == null || filePath.length() == 0) {
                Toast.makeText(UploadPictureAccountActivity.this,
                        R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
            // BusinessMainActivity reads this same profilePhoto preference to load the header
            // picture.
            editor.putString("profilePhoto", filePath);
            editor.apply();
            Intent intent = new Intent(UploadPictureAccountActivity.this, BusinessMainActivity.class);
            startActivity(intent);
            // finish removes this screen, so Back from the manager home does not return to it.
            finish();
        }
    }
}
