/*
 * Lets a signed-in user edit profile details or change their password, reading current values from
 * the "MyPrefsFile" preferences and sending changes to the app server as GET query strings.
 * onCreate fills the form from preferences, loads the profile picture with Picasso and again in a
 * GetXMLTask to build a blurred header, and wires two tab headers that switch between the edit and
 * password layouts. onClick validates one form, stores its URL-encoded values in fields, then
 * starts AsyncTaskChangePassword, whose constructor tag chooses which request to build. That task
 * reads those fields off the UI thread through getJSON, saves returned profile data back to
 * preferences, and then shows a toast or dialog on the UI thread. The ProgressDialog field is
 * shared by both background tasks.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.fastImageLoader.ImageLoader;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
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
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the save button, the change-password button and the
 * date-of-birth text share one handler, which switches on the view id.
 */
public class UserEditProfile extends Activity implements View.OnClickListener {

EditText oldPassword, newPassword, confermPassword, fullName, category_preference, emailAddress,
                phoneNumber;
        LinearLayout editprofilelayout, changepasswordlayout, editprofile, changepassword;
        TextView dateofBrth, editaccount, changepass;

         /**
          * Hold form values after URL-encoding in onClick; AsyncTaskChangePassword reads them when
          * it builds its query, so they must be set before the task is executed. onCreate declares
          * a local strPhoneNumber that shadows this field and only fills the text box.
          */
         String strOldPass = null, strNewPass = null, strConfermPass = null, strFullNAme = null,
                strEmailAddress = null, strDateOFBirth = null, strPhoneNumber = null, categorypreference ="", finalFoodPrefrences = "",
                 finalDrinkPrefrences ="" , finalcategorypreference = "" ;
         ImageView userprofileback;

         SharedPreferences settings;
         /**
          * Preferences file holding the signed-in user's details; the password-success handler
          * opens the same name as a literal.
          */
         String MY_PREFS_NAME = "MyPrefsFile";
         RoundedImageView centerImageedit;
         ImageLoader imgLoader;
         String full_Name = "", userID ="";
         RelativeLayout imageiewrl;
         /**
          * Shared by both background tasks: each onPreExecute replaces it with a new
          * non-cancelable dialog, and each onPostExecute dismisses whatever it holds at that
          * moment.
          */
         private ProgressDialog pDialog;
         DatePickerDialog fromDatePickerDialog;
         /**
          * dob is the saved birth date text; month, day and years give the date picker its
          * starting date and stay 0 when dob has no slash.
          */
         String dob = "";
         int month, day,years;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_profile);

        userprofileback = (ImageView) findViewById(R.id.userProfileBack);
        editprofile = (LinearLayout) findViewById(R.id.editAccountInfo);
        changepassword = (LinearLayout) findViewById(R.id.changePasswoed);
        editprofilelayout = (LinearLayout) findViewById(R.id.editAccountLayout);
        changepasswordlayout = (LinearLayout) findViewById(R.id.changePassLayout);
        editaccount = (TextView) findViewById(R.id.editAccountText);
        changepass = (TextView) findViewById(R.id.changePassText);
        editaccount.setTextColor(getResources().getColor(R.color.greeg));
        changepass.setTextColor(getResources().getColor(R.color.pista));

        imgLoader = new ImageLoader(UserEditProfile.this);
        fullName = (EditText) findViewById(R.id.fullName);
        category_preference = (EditText) findViewById(R.id.category_preference);
        emailAddress = (EditText) findViewById(R.id.emailAddress);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        category_preference.setSingleLine(true);
        fullName.setSingleLine(true);
        emailAddress.setSingleLine(true);

        oldPassword = (EditText) findViewById(R.id.oldPassword);
        newPassword = (EditText) findViewById(R.id.newPassword);
        confermPassword = (EditText) findViewById(R.id.confermPassword);
        oldPassword.setSingleLine(true);
        newPassword.setSingleLine(true);
        confermPassword.setSingleLine(true);
        ButtonChangePassword = (Button) findViewById(R.id.ButtonChangePassword);
        ButtonSave = (Button) findViewById(R.id.ButtonSave);
        dateofBrth = (TextView) findViewById(R.id.dateOfBirth);
        centerImageedit = (RoundedImageView) findViewById(R.id.usereditCenterProfile);

        TextView profileName = (TextView)findViewById(R.id.editName);
        imageiewrl = (RelativeLayout) findViewById(R.id.image_editbackground);
            imageiewrl.setBackgroundResource(R.drawable.placeholder);


        // The keys read below are the same keys the edit task writes after a successful save, so
        // the next open of this screen shows the server's values.
        settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
   /* signup details*/

        userID = settings.getString("userId", "");
        full_Name = settings.getString("fullName", "");
        String emailId = settings.getString("emailID", "");
        dob = settings.getString("dob", "");
        String strPhoneNumber = settings.getString("phoneNumber", "");
        // Final so the picture-click listener below can build the full-screen image URL from it.
        final String profilePicName = settings.getString("profileImage", "");
        // Food and drink preferences have no field on this screen; they are only read here and
        // sent back unchanged with every save.
        finalcategorypreference =  settings.getString("categorypreference","");
        finalFoodPrefrences = settings.getString("foodPrefrences", "");
        finalDrinkPrefrences = settings.getString("drinkPrefrences", "");

        profileName.setText(full_Name);
        fullName.setText(full_Name);
        // Puts the cursor after the existing text rather than at the start.
        fullName.setSelection(full_Name.length());
        emailAddress.setText(emailId);
        phoneNumber.setText(strPhoneNumber);
        dateofBrth.setText(dob);
        category_preference.setText(finalcategorypreference);
        category_preference.setSelection(finalcategorypreference.length());
        if (dob.contains("/")) {
        // The limit of -1 keeps trailing empty parts; for "07/15/1990" this gives month 6, day 15
        // and years 1990.
        String birthdate[] = dob.split("/", -1);
            // stored as MM/dd/yyyy; the date picker counts months from 0
            month = Integer.parseInt(birthdate[0]) - 1;
            day = Integer.parseInt(birthdate[1]);
            years = Integer.parseInt(birthdate[2]);
        }

        // blur the header background
        if (imageiewrl.getWidth() > 0) {
                // Width is already known, so the header is blurred at once.
                Bitmap image = BlurBuilder.blur(imageiewrl);
                imageiewrl.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
        } else {
                // Before the first layout pass the width is 0, so blurring waits for a global
                // layout callback.
                ViewTreeObserver vto = imageiewrl.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                // Removing the listener first makes it run once; otherwise every later layout
                // would blur the header again.
                imageiewrl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap image = BlurBuilder.blur(imageiewrl);
                imageiewrl.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
        }
        });
        }

        // The picture URL is a fixed path plus the stored file name; Picasso fills the round image
        // while GetXMLTask downloads the same file for the header.
        String profileImageUrl = "http://app-server.example/app2/images/profile/"+ profilePicName;
        Picasso.with(UserEditProfile.this).load("http://app-server.example/app2/images/profile/"+ profilePicName).placeholder(R.drawable.placeholder).into(centerImageedit);
        GetXMLTask task = new GetXMLTask();
        task.execute(new String[] { profileImageUrl });

        // The header view is looked up again and setImageBlur repeats the same width check.
        imageiewrl = (RelativeLayout) findViewById(R.id.image_editbackground);
        setImageBlur();

        ButtonSave.setOnClickListener(this);
        ButtonChangePassword.setOnClickListener(this);
        dateofBrth.setOnClickListener(this);

        // Tapping the round picture opens a title-less, transparent, full-screen dialog showing
        // the same image; its close icon dismisses it.
        centerImageedit.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View arg0) {
                         final Dialog dialog = new Dialog(UserEditProfile.this);
                         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                         dialog.setContentView(R.layout.loading_profilepic_fullscreen);

                         dialog.getWindow().setLayout(android.app.ActionBar.LayoutParams.MATCH_PARENT,
                                         android.app.ActionBar.LayoutParams.MATCH_PARENT);
                         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                         final ImageView profilePicFullScreen = (ImageView)dialog.findViewById(R.id.profilePicFullScreen);
                         ImageView imageView = (ImageView) dialog.findViewById(R.id.close);
                         Picasso.with(UserEditProfile.this).load("http://app-server.example/app2/images/profile/"+profilePicName).placeholder(R.drawable.placeholder).into(profilePicFullScreen);

                         dialog.show();
                         imageView.setOnClickListener(new View.OnClickListener() {

                         @Override
                                 public void onClick(View v) {
                                         dialog.dismiss();

                                 }
                         });
       }
       });


        // The back icon closes this screen without saving anything.
        userprofileback.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View arg0) {
             UserEditProfile.this.finish();
           }
       });
        // Shows the edit form, hides the password form and swaps the two header text colours to
        // mark the active tab.
        editprofile.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View arg0) {
           editprofilelayout.setVisibility(View.VISIBLE);
           changepasswordlayout.setVisibility(View.GONE);
             editaccount.setTextColor(getResources().getColor(R.color.greeg));
             changepass.setTextColor(getResources().getColor(R.color.pista));

           }
       });

        // The reverse of the edit tab: shows the password form and swaps the header colours the
        // other way.
        changepassword.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View arg0) {
           changepasswordlayout.setVisibility(View.VISIBLE);
          editprofilelayout.setVisibility(View.GONE);
            editaccount.setTextColor(getResources().getColor(R.color.pista));
            changepass.setTextColor(getResources().getColor(R.color.greeg));


           }
       });


}

            Button ButtonChangePassword, ButtonSave;
        @Override
        public void onClick(View view) {
// Each branch either sets a field error and stops, or starts a request; no more than one request
// is started per tap.
switch (view.getId()) {
        case R.id.dateOfBirth:
            // selectDate builds a new picker on every tap, preset to the last saved or chosen
            // date, so it must run before show.
            selectDate();
            fromDatePickerDialog.show();
            // Keeps the soft keyboard hidden while the picker is open.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            break;
        case R.id.ButtonChangePassword:

                // Raw copies are kept here; encoding happens only after every check passes.
                strOldPass = oldPassword.getText().toString();
                strNewPass = newPassword.getText().toString();
                strConfermPass = confermPassword.getText().toString();

                // Checks run in order and only the first failing field gets an error; an empty old
                // password stops before the new ones are checked.
                if(oldPassword.getText().toString().length()==0)
                {

                        oldPassword.setError(getString(R.string.old_pwd_required));
                }
                else if(newPassword.getText().toString().length()==0)
                {
                        newPassword.setError(getString(R.string.new_pwd_required));
                }
                else if(newPassword.getText().toString().length()>0 && newPassword.getText().toString().length()<6)
                {
                        newPassword.setError(getString(R.string.new_pwd_six_character));
                }
                else if(confermPassword.getText().toString().length()==0)
                {
                        confermPassword.setError(getString(R.string.confirm_pwd_required));
                }
                else if(confermPassword.getText().toString().length()>0 && confermPassword.getText().toString().length()<6)
                {
                        confermPassword.setError(getString(R.string.pwd_six_character));
                }
                else if(!strNewPass.equals(strConfermPass))
                {
                        confermPassword.setError(getString(R.string.pwd_not_match));
                }
                else
                {
                        try {
                                // Only the old and confirmed passwords are encoded; the confirmed
                                // value is the one sent as the new password, which is equal to the
                                // new text at this point.
                                strOldPass = URLEncoder.encode(strOldPass, "UTF-8");
                                strConfermPass = URLEncoder.encode(strConfermPass, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                        }
                        // The tag comes from a string resource; the task compares it
                        // case-insensitively with "changePassword" and "editAccountInfo" to choose
                        // the URL and the result handling.
                        AsyncTaskChangePassword asyncTaskChangePassword = new AsyncTaskChangePassword(getString(R.string.change_pwd));
                        asyncTaskChangePassword.execute();
                }

                    break;

        case R.id.ButtonSave:
                // Name, phone and category are encoded before validation, so after a failed check
                // these fields hold encoded text but no request is sent.
                try {
                   strFullNAme = URLEncoder.encode(fullName.getText().toString(), "UTF-8");
                    strPhoneNumber = URLEncoder.encode(phoneNumber.getText().toString(), "UTF-8");
                    categorypreference = URLEncoder.encode(category_preference.getText().toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                }
                // Email and birth date stay raw here so the pattern check sees the typed text;
                // they are encoded only after all checks pass.
                strEmailAddress = emailAddress.getText().toString();
               strDateOFBirth = dateofBrth.getText().toString();

                if(fullName.getText().toString().length()==0)
                {
                fullName.setError(getString(R.string.name_is_required));
                }

         else     if(category_preference.getText().toString().length()==0)
                {
                        category_preference.setError(getString(R.string.category_preference_is_required));
                }
                else        if (emailAddress.getText().toString().length() == 0) {

                emailAddress.setError(getString(R.string.email_id_is_required));
                } else
                //Email Id pattern check ...................................................................
                if (!strEmailAddress.matches(EMAIL_PATTERN)) {
                emailAddress.setError(getString(R.string.email_address_is_invalid));

                } //empty date of birth check ....................................
         else    if(dateofBrth.getText().toString().length()==0){
                dateofBrth.setError(getString(R.string.date_of_birth_is_required));
                }
                else //phone number length check ...................................................................
                if (phoneNumber.getText().toString().length() >= 0 && phoneNumber.getText().toString().length() < 10) {
                phoneNumber.setError(getString(R.string.phone_number_must_be_10_digit));
                }
                else {
                // Reached only when all checks pass, so the request always carries encoded email
                // and birth date.
                try {
                        strEmailAddress = URLEncoder.encode(strEmailAddress, "UTF-8");
                        strDateOFBirth = URLEncoder.encode(strDateOFBirth, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                }
                AsyncTaskChangePassword asyncTaskChangePassword1 = new AsyncTaskChangePassword(getString(R.string.edit_acc_info));
                asyncTaskChangePassword1.execute();
                }
                break;
        default:
                break;
        }

        }

/**
 * Performs a blocking GET and returns the whole body for status 200 or 201, or null for any other
 * status, a bad URL or an I/O error; it must run off the UI thread.
 */
public String  getJSON(String url) {
        HttpURLConnection c = null;
        try {
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                // The GET carries no body, so a zero length header is sent.
                c.setRequestProperty("Content-length", "0");
                c.setUseCaches(false);
                c.setAllowUserInteraction(false);
                c.connect();
                int status = c.getResponseCode();

                // Other statuses leave the switch and fall through to the null return after the
                // connection is closed.
                switch (status) {
                case 200:
                case 201:
                        BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                        // Line breaks are stripped by readLine and added back, so a body with
                        // lines "a" and "b" becomes "a\nb\n".
                        sb.append(line+"\n");
                        }
                        br.close();
                        return sb.toString();
                }

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
                // Runs on every path, including the early return with the body.
                if (c != null) {
                        try {
                        c.disconnect();
                        } catch (Exception ex) {
                        }
                }
        }
        // Callers treat null as no usable response and show the network message.
        return null;
}

/**
 * Sends either the password change or the profile edit, depending on the tag, and reports the
 * result; the String generic parameters are unused since the outcome is carried in fields.
 */
private class AsyncTaskChangePassword extends AsyncTask<String,String,String> {
    /**
     * Request kind; any tag other than "changePassword" builds the profile-edit URL.
     */
    String strCheckDeatils = "";
   /**
    * Raw response text; null after a network failure or a parse error, which onPostExecute treats
    * as the same case.
    */
   String  responseSignIp;
   String strSucess = "";
   String strMessage="";

    AsyncTaskChangePassword(String checkDetails) {
        strCheckDeatils = checkDetails;
    }

    @Override
         protected void onPreExecute() {

         // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
         // dismisses it.
         pDialog = new ProgressDialog(UserEditProfile.this, R.style.full_screen_dialog);
         pDialog.setCancelable(false);
         pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
         pDialog.show();
    }

         @Override
         protected String doInBackground(String... params) {

         String urlEditProfile = null;

         if (strCheckDeatils.equalsIgnoreCase("changePassword")) {

                // Old and new passwords go into the query string exactly as encoded by onClick.
                urlEditProfile = "https://app-server.example/app2/index.php?task=user_changepassword&" + "user_id=" + userID +"&old_password=" + strOldPass + "&new_password=" +
                                strConfermPass;
         }else
         {

                 // Food and drink values are encoded here with Uri.encode because onClick did not
                 // encode them; the other values were already encoded there.
                 urlEditProfile = "https://app-server.example/app2/index.php?task=user_editeprofile&" + "user_id=" + userID +"&full_name=" + strFullNAme + "&email=" +
                         strEmailAddress + "&dob=" + strDateOFBirth + "&phone_no=" + strPhoneNumber + "&food_preference=" + Uri.encode(finalFoodPrefrences) +
                         "&drink_preference=" + Uri.encode(finalDrinkPrefrences) + "&category_preference="  +categorypreference;

         }

                // Blocking call, allowed here because doInBackground runs off the UI thread.
                responseSignIp =getJSON(urlEditProfile);

         if (responseSignIp != null) {

         try {
                 JSONObject jsonObjectMain = new JSONObject(responseSignIp);
                 // Expects an object of the form {"response": {"success": ..., "msg": ...,
                 // "all_info": [ {...} ]}}; a missing key throws and is handled below.
                 JSONObject objRes = jsonObjectMain.getJSONObject("response");
                 strSucess = objRes.getString("success");
                 strMessage = objRes.getString("msg");


                 // Preferences are updated only when an edit succeeds; userId and profileImage are
                 // not touched.
                 if (strSucess.equalsIgnoreCase("true") && strCheckDeatils.equalsIgnoreCase("editAccountInfo")) {


                         JSONArray jsonArrayAllInfo = objRes.getJSONArray("all_info");
                         // Only the first element of all_info is read.
                         JSONObject jsonObject = jsonArrayAllInfo.getJSONObject(0);

                         String emailId = jsonObject.getString("email");

                         String fullName = jsonObject.getString("full_name");

                         String Dob = jsonObject.getString("dob");

                         String phoneNumber = jsonObject.getString("phone_no");

                         String foodPrefrences = jsonObject.getString("food_preference");

                         String drinkPrefrences = jsonObject.getString("drink_preference");

                         String categorypreference = jsonObject.getString("category_preference");


                         SharedPreferences.Editor editor = settings.edit();

                         editor.putString("fullName", fullName);
                         editor.putString("emailID", emailId);
                         editor.putString("dob", Dob);
                         editor.putString("phoneNumber", phoneNumber);
                         editor.putString("foodPrefrences", foodPrefrences);
                         editor.putString("drinkPrefrences", drinkPrefrences);
                         editor.putString("categorypreference", categorypreference);

                         // apply writes asynchronously, so the values are in memory at once for
                         // the next read.
                         editor.apply();

                 }

         } catch (Exception e) {
                 // Any JSON or key error is reported like a network failure, with the toast shown
                 // in onPostExecute.
                 responseSignIp = null;
         }
         }
         // Always null; onPostExecute decides from responseSignIp, strSucess and the tag instead.
         return null;
         }

         /**
          * Runs on the UI thread; it first dismisses whatever dialog pDialog holds, then chooses a
          * message from the success flag and the tag.
          */
         protected void onPostExecute(String result) {
         pDialog.dismiss();
         if (responseSignIp != null) {
                 if (strSucess.equalsIgnoreCase("true") && strCheckDeatils.equalsIgnoreCase("editAccountInfo")) {
                         Toast.makeText(UserEditProfile.this, strMessage, Toast.LENGTH_LONG).show();
                         // A successful edit closes the screen after the toast.
                         UserEditProfile.this.finish();

                 }
                 else if (strSucess.equalsIgnoreCase("false") && strCheckDeatils.equalsIgnoreCase("editAccountInfo")){
                         Toast.makeText(UserEditProfile.this, strMessage, Toast.LENGTH_LONG).show();
                 }
                 else if (strSucess.equalsIgnoreCase("true") && strCheckDeatils.equalsIgnoreCase("changePassword")) {
                         // Password success shows a dialog whose OK button logs the user out and
                         // opens the login screen.
                         dialog = new Dialog(UserEditProfile.this);
                         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                         dialog.setContentView(R.layout.check_your_mail);
                         dialog.show();
                         TextView textView = (TextView) dialog.findViewById(R.id.text3);
                         Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

                         textView.setText(R.string.your_password_changed_successfully);

                         btn_ok.setOnClickListener(new View.OnClickListener() {
                         public void onClick(View v) {

                                 // Opens the same preferences file again by name and sets both
                                 // login flags to "false".
                                 SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                 SharedPreferences.Editor editor = settings.edit();
                                 editor.putString("loginUser", "false");
                                 editor.putString("isAccountCreated", "false");
                                 // commit writes synchronously, so the flags are stored before
                                 // LoginUser starts.
                                 editor.commit();

                                 Intent loginIntent = new Intent(UserEditProfile.this, LoginUser.class);
                                 startActivity(loginIntent);
                                 UserEditProfile.this.finish();

                          }

                     });
                 }
                 else {
           // Reached for a failed password change and for any other success value, and always
           // shows the old-password message.
           dialog = new Dialog(UserEditProfile.this);
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(R.layout.check_your_mail);
         dialog.show();
         TextView   textView = (TextView) dialog.findViewById(R.id.text3);
        Button  btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        textView.setText(R.string.old_password_does_not_match);

                         btn_ok.setOnClickListener(new View.OnClickListener()
                         {
                                 public void onClick(View v) {
                                         dialog.dismiss();

                                 }
                         });
         }
         } else {

         Toast.makeText(UserEditProfile.this, R.string.intenetMessage,
         Toast.LENGTH_SHORT).show();
         }

         }
         }
         /**
          * Holds the most recent result dialog so the OK handler can dismiss it.
          */
         Dialog dialog;

/**
 * Same one-time blur as in onCreate: immediately if the header has a width, otherwise after the
 * next layout pass.
 */
void setImageBlur() {

        if (imageiewrl.getWidth() > 0) {

                Bitmap image = BlurBuilder.blur(imageiewrl);
                imageiewrl.setBackgroundDrawable(new BitmapDrawable(getResources(), image));

        } else {

                ViewTreeObserver vto = imageiewrl.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
                public void onGlobalLayout() {
                imageiewrl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap image = BlurBuilder.blur(imageiewrl);
                imageiewrl.setBackgroundDrawable(new BitmapDrawable(getResources(), image));

                }
        });
        }

}
     /**
      * Creates a picker on the holo light theme whose listener writes the chosen date as
      * MM/dd/yyyy, refusing dates that are not before now.
      */
     public void selectDate(){

         Calendar newCalendar = Calendar.getInstance();
         // Matches the "/" split in onCreate, so picking year 2000, month index 0, day 5 shows
         // "01/05/2000" and reloads as the same date.
         SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        fromDatePickerDialog = new DatePickerDialog(UserEditProfile.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                Calendar RealDate = Calendar.getInstance();
                // The fields are updated before the check, so a refused future date still becomes
                // the picker's next starting date.
                month = monthOfYear;
                day = dayOfMonth;
                years = year;

                newDate.set(year, monthOfYear, dayOfMonth);

                // RealDate is the current moment, so only dates earlier than it are written to the
                // text view.
                if (RealDate.after(newDate)) {


                        dateofBrth.setText(dateFormatter.format(newDate.getTime()));

                        Log.d("dateofBrth", dateofBrth+"");


                } else {

                   // Future dates leave the text unchanged and only show this message.
                   Toast.makeText(UserEditProfile.this, R.string.please_select_before_current_date, Toast.LENGTH_LONG).show();


                }

         }

         },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));

        // Replaces the default of today with the saved or last chosen date.
        fromDatePickerDialog.updateDate(years, month, day);
        }

/**
 * Downloads the profile picture off the UI thread and uses it as the blurred header background.
 */
private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {

         @Override
         protected void onPreExecute() {

                pDialog = new ProgressDialog(UserEditProfile.this, R.style.full_screen_dialog);
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pDialog.show();
         }

         @Override
         protected Bitmap doInBackground(String... urls) {
        Bitmap map = null;
        // With several URLs only the last download is returned; onCreate passes exactly one.
        for (String url : urls) {
                map = downloadImage(url);
        }
        return map;
        }

         // Sets the Bitmap returned by doInBackground
         @Override
         protected void onPostExecute(Bitmap result) {
        try {
                pDialog.dismiss();
                // A failed download leaves the placeholder header.
                if (result == null) {
                        imageiewrl.setBackgroundResource(R.drawable.placeholder);

                } else {

                        // The downloaded bitmap is set as background before the view is passed to
                        // BlurBuilder.blur, and the returned bitmap then replaces it.
                        Drawable dr = new BitmapDrawable(result);
                        imageiewrl.setBackgroundDrawable(dr);
                        Bitmap image = BlurBuilder.blur(imageiewrl);
                        imageiewrl.setBackgroundDrawable(new BitmapDrawable(getResources(), image));

                }


        } catch (Exception e) {
                // Any failure while setting or blurring is only logged, and the header keeps its
                // current background.
                Log.e("error", "Downloading Image Failed");
        }
        }

         // Creates Bitmap from InputStream and returns it
         private Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        InputStream stream = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes the image at full resolution.
        bmOptions.inSampleSize = 1;

        try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream,
                        null, bmOptions);
                // The stream is closed only on success; an IOException from decoding skips the
                // close.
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
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();

        try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                // For any status other than 200 the stream stays null, and exceptions are
                // swallowed, so callers get null instead of an error.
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
 * The local part allows letters, digits, underscore, hyphen and plus in dot-separated groups; the
 * domain needs a final group of at least two letters after a dot.
 */
private static final String EMAIL_PATTERN =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
}
