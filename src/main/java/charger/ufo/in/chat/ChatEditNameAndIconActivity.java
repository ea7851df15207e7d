/*
 * Lets the user rename a chat group and optionally replace its icon with a camera shot or a
 * gallery image, then sends the change to the server. onCreate reads the group id and current name
 * from the launching intent and wires a bottom dialog with camera, gallery and cancel actions.
 * onActivityResult passes the image to a handler that stores the bitmap and file name in fields,
 * previews it on the shared Singleton's group icon and sets forGalaryValue to 1 for camera or 2
 * for gallery. Save starts AsyncTaskChangeGroupPic in that mode, and a "true" reply updates the
 * Singleton's name label and closes the screen.
 */
package charger.ufo.in.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.HttpClient;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.Utility;
import charger.ufo.in.WebserviceUrl;
import charger.ufo.in.businessAccount.CheckInternetConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ChatEditNameAndIconActivity extends Activity {

    TextView chnageIcon, btnBack, pathimage;
    EditText edtGroupName;
    Button btnSave;
    Dialog dialogPicProfile;
    Bitmap thumbnail, bm;
    /**
     * SELECT_FILE and REQUEST_CAMERA are the request codes matched in onActivityResult;
     * forGalaryValue stays 0 until an image result arrives, then holds 1 for camera or 2 for
     * gallery and decides which save path runs.
     */
    int SELECT_FILE = 1, REQUEST_CAMERA = 0, forGalaryValue;
    /**
     * strGroupName is the URL-encoded name built when Save is tapped; imageName is the last path
     * segment of the chosen image and goes into both the query string and the multipart file part.
     */
    String dialogId = "", imageName = "",strGroupName = "",groupName = "";
    WebserviceUrl webserviceUrl = new WebserviceUrl();
    /**
     * Created in the task's onPreExecute and dismissed in onPostExecute, so it only exists while a
     * save request runs.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edt_chat_name_image);


        chnageIcon = (TextView) findViewById(R.id.chnageIcon);
        btnBack = (TextView) findViewById(R.id.btnBack);
        edtGroupName = (EditText) findViewById(R.id.edtGroupName);
        btnSave = (Button) findViewById(R.id.btnSave);
        pathimage = (TextView) findViewById(R.id.pathimage);

        // Built once and reused: shown by the change-icon tap, hidden by cancel or after either
        // image handler finishes.
        dialogPicProfile = new Dialog(ChatEditNameAndIconActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialogPicProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPicProfile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPicProfile.setContentView(R.layout.layouy_camera_galary);
        dialogPicProfile.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogPicProfile.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            dialogId = extra.getString("Dialog_Id");
            groupName = extra.getString("groupName");
        }
         edtGroupName.setText(groupName);
         // Puts the cursor after the prefilled name; groupName starts as an empty string, so this
         // still works when the intent has no extras.
         edtGroupName.setSelection(groupName.length());

        chnageIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPicProfile.show();

            }
        });
        // Asks for permissions up front; the camera button checks again and only starts a capture
        // when both are granted, otherwise the tap does nothing.
        Utility.checkPermissionReadExternal(this);
        Utility.checkPermissionCamera(this);

        TextView camera1 = (TextView) dialogPicProfile.findViewById(R.id.camera);
        TextView galary = (TextView) dialogPicProfile.findViewById(R.id.galary);
        TextView cancle = (TextView) dialogPicProfile.findViewById(R.id.cancle);

        camera1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean external = Utility.checkPermissionReadExternal(ChatEditNameAndIconActivity.this);
                boolean camera = Utility.checkPermissionCamera(ChatEditNameAndIconActivity.this);
                if(external && camera){
                    // With no output URI given, the camera app returns only a small thumbnail
                    // bitmap in the "data" extra, which is what onCaptureImageResult reads.
                    Intent intent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent,REQUEST_CAMERA);
                }
            }
        });

        galary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery returns a content URI that onSelectFromGalleryResult resolves to a
                // file path.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECT_FILE);

            }
        });

        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPicProfile.dismiss();
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown and no request is sent.
                boolean isConnected = new CheckInternetConnection(ChatEditNameAndIconActivity.this).isOnline();
                if (isConnected == true) {

                    try {
                        // Encoding keeps spaces and symbols from breaking the query string, e.g.
                        // "A & B" becomes "A+%26+B".
                        strGroupName = URLEncoder.encode(edtGroupName.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Singleton singleton=Singleton.getInstance();
                          // Sets the shared creategroup flag before the request, whether or not
                          // the save later succeeds.
                          singleton.creategroup=true;

                    // Both image branches build the same URL; the mode passed to the task decides
                    // which bitmap it compresses, and "param" becomes the value of the "param"
                    // form field.
                    if(forGalaryValue==2){
                        String urlChangeProfilePic = "http://groupchat.example/api/index.php?task=community_create_group_info_update&chat_group_id=" + dialogId + "&chat_group_name=" + strGroupName + "&profile_image=" + imageName;
                        new AsyncTaskChangeGroupPic(forGalaryValue).execute(urlChangeProfilePic, "param");
                    }else if(forGalaryValue==1){
                        String urlChangeProfilePic = "http://groupchat.example/api/index.php?task=community_create_group_info_update&chat_group_id=" + dialogId + "&chat_group_name=" + strGroupName + "&profile_image=" + imageName;
                        new AsyncTaskChangeGroupPic(1).execute(urlChangeProfilePic, "param");
                    }else {
                        // No image was picked, so no params are passed; doInBackground builds its
                        // own name-only URL.
                        new AsyncTaskChangeGroupPic(3).execute();
                    }

                } else {
                    Toast.makeText(ChatEditNameAndIconActivity.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the previous image, name and mode in
        // place.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);

        }
    }


    private void onCaptureImageResult(Intent data) {
        thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 90 is only for the file on external storage; the upload separately
        // compresses the in-memory bitmap.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file is named from the current time in milliseconds, e.g. 1234 ms gives 1234.jpg.
        File image_name = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        // Splitting on "/" and taking the last piece leaves just the file name, e.g.
        // ".../1234.jpg" gives "1234.jpg".
        String[] bits = image_name.toString().split("/");
        String lastOne = bits[bits.length - 1];
        imageName = lastOne;
        pathimage.setText(imageName);
        Singleton singleton=Singleton.getInstance();
        // The preview appears before saving and stays even if the user goes back or the save
        // fails.
        singleton.groupicon.setImageBitmap(thumbnail);
        forGalaryValue = 1;

        try {
            image_name.createNewFile();
            FileOutputStream fileOutput = new FileOutputStream(image_name);
            fileOutput.write(bytes.toByteArray());
            fileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialogPicProfile.dismiss();
    }


    private void onSelectFromGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();

        String[] projection = {MediaStore.MediaColumns.DATA};
        // Queries the DATA column to turn the content URI into a file system path that
        // BitmapFactory can read.
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();

        String selectedImagePath = cursor.getString(column_index);
        // Some providers give no file path; the pick is then dropped, and the previous image and
        // mode are kept.
        if (selectedImagePath == null) {
            dialogPicProfile.dismiss();
            Toast.makeText(this, R.string.bad_image, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] bits = selectedImagePath.split("/");
        String lastOne = bits[bits.length - 1];
        imageName = lastOne;
        pathimage.setText(imageName);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds only fills outWidth and outHeight, so the full
        // image is never loaded just to measure it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        final int REQUIRED_SIZE = 200;
        int scale = 1;
        // Doubles the sample size while both halved sides stay at least 200, e.g. 1600x1200 gives
        // scale 1, 2, then 4 (400x300), and stops because 200x150 falls below 200.
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE)
            scale *= 2;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(selectedImagePath, options);
        forGalaryValue=2;
        Singleton singleton=Singleton.getInstance();
        singleton.groupicon.setImageBitmap(bm);
        dialogPicProfile.dismiss();
    }


    /**
     * Sends a GET and returns the body with each line ending in "\n" for status 200 or 201; any
     * other status or an IOException returns null, which callers treat as failure. It blocks on
     * the network, so it is only called from doInBackground.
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
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (IOException ex) {
        } finally {
            // Disconnects on every path, including the early return inside the switch, and ignores
            // errors from the disconnect itself.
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
     * The mode is fixed when the task is built: 1 uploads thumbnail, 2 uploads bm, and any other
     * value sends only the name; the result string is the server's success field, or null on any
     * failure.
     */
    private class AsyncTaskChangeGroupPic extends AsyncTask<String, String, String> {
        int checkedforImageChooser;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ChatEditNameAndIconActivity.this,R.style.full_screen_dialog);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }


        AsyncTaskChangeGroupPic(int forImageChooser) {
            checkedforImageChooser = forImageChooser;
        }

        @Override
        protected String doInBackground(String... params) {
            if (checkedforImageChooser == 1) {
                // params[0] is the update URL and params[1] the "param" form value; both must be
                // passed for modes 1 and 2.
                String urlChangeProfilePicForCam = params[0];
                String paramChnageProfilePicFromCam = params[1];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality value of 10, so the upload is the full
                // thumbnail.
                thumbnail.compress(Bitmap.CompressFormat.PNG, 10, baos);
                try {
                    HttpClient httpClient = new HttpClient(urlChangeProfilePicForCam);
                    // The multipart request is opened, given the form part and the "adv_image"
                    // file part, finished, and only then is the response read.
                    httpClient.connectForMultipart();
                    httpClient.addFormPart("param", paramChnageProfilePicFromCam);
                    httpClient.addFilePart("adv_image", imageName, baos.toByteArray());
                    httpClient.finishMultipart();
                    String jsonData = httpClient.getResponse();
                    if (jsonData != null) {
                        try {
                            JSONObject resultObj = null;
                            resultObj = new JSONObject(jsonData);
                            // Expects a "response" object holding "file_path" and "success"; if
                            // either is missing, getString throws, the catch swallows it, and the
                            // method falls through to return null.
                            JSONObject object = resultObj.getJSONObject("response");
                            String fileName = object.getString("file_path");
                            return object.getString("success");

                        } catch (Exception e) {
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            } else if (checkedforImageChooser == 2) {
                String urlChangeProfilePicForGalary = params[0];
                String paramChnageProfilePicFromCam = params[1];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Same upload as the camera branch, but with the down-sampled gallery bitmap bm.
                bm.compress(Bitmap.CompressFormat.PNG, 10, baos);
                try {
                    HttpClient hc = new HttpClient(urlChangeProfilePicForGalary);
                    hc.connectForMultipart();
                    hc.addFormPart("param", paramChnageProfilePicFromCam);
                    hc.addFilePart("adv_image", imageName, baos.toByteArray());
                    hc.finishMultipart();
                    String jsonData = hc.getResponse();
                    if (jsonData != null) {
                        try {
                            JSONObject resultObj = null;
                            resultObj = new JSONObject(jsonData);
                            JSONObject object = resultObj.getJSONObject("response");
                            String fileName = object.getString("file_path");
                            return object.getString("success");

                        } catch (Exception e) {
                            System.out.println("login service error = > " + e.getMessage());
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {

                // This path is reached only when no image was taken, so imageName still holds its
                // initial empty value.
                String urlForGroupName = "http://groupchat.example/api/index.php?task=community_create_group_info_update&chat_group_id=" + dialogId + "&chat_group_name=" + strGroupName + "&profile_image=" + imageName;
                String responseSignUp = getJSON(urlForGroupName);
                if (responseSignUp != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseSignUp);
                        JSONObject object = jsonObject.getJSONObject("response");
                        return object.getString("success");
                    } catch (Exception e) {
                    }
                }
            }
            // Null reaches onPostExecute as a failure.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            // Only a case-insensitive "true" counts as success; null or any other value shows a
            // toast and keeps the screen open so the user can retry.
            if (!"true".equalsIgnoreCase(s)) {
                Toast.makeText(ChatEditNameAndIconActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                return;
            }
            Singleton singleton=Singleton.getInstance();
            // The label gets the raw text from the field, not the URL-encoded strGroupName.
            singleton.txtGroupName.setText(edtGroupName.getText().toString());

            finish();
        }
    }

}
