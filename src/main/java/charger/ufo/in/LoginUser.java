/*
 * Signs a regular user in with email and password, and routes to account creation, password reset,
 * business sign-in or a video screen. submitData validates the form, connectivity, location
 * permission and GPS, records the current coordinates and then starts AsyncTaskSignInAccount. That
 * task sends the credentials and coordinates. For an activated account it stores the profile in
 * the MyPrefsFile preferences and opens MainActivity. Otherwise onPostExecute shows an
 * invalid-login dialog, or an activate-your-account dialog whose resend button runs AsyncTaskReset
 * with the same email. Both tasks fetch through getJSON.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.businessAccount.BusinessAcoountName;
import charger.ufo.in.businessAccount.CheckInternetConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class LoginUser extends Activity implements View.OnClickListener {
    /**
     * Both fields are captured by submitData before validation. AsyncTaskReset later reuses
     * strUserName, so a resend goes to the email typed at the last submit attempt.
     */
    String strUserName = null;
    String strpassword = null;
    EditText userName, password;
    Button button;
    Context ctx;
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                    "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Preference file holding the stored session and profile after sign-in.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Filled by submitData just before the sign-in task starts, and appended to its URL unencoded.
     */
    String currentLatitude = "", currentLongitude = "";
    TextView forgetPassword;
    TextView txtShowAlert;
    TextView playVideo, textViewCA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user);
        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.password);
        txtShowAlert = (TextView) findViewById(R.id.txtShowAlert);
        playVideo = (TextView) findViewById(R.id.play_video);
        Utility.checkPermissionFineLocation(this);
        textViewCA = (TextView) findViewById(R.id.createAccount);
        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        TextView businessAccount = (TextView) findViewById(R.id.businessAccount);
        button = (Button) findViewById(R.id.loginSubmit);
        userName.setOnClickListener(this);
        password.setOnClickListener(this);
        textViewCA.setOnClickListener(this);
        button.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        businessAccount.setOnClickListener(this);
        ctx = this;
        // Keeps the keyboard hidden when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginUser.this, PlayVideoOptionActivity.class);
                startActivity(i);
                // finish removes this screen from the back stack, so pressing back on the video
                // screen does not return here.
                finish();
            }
        });
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Submits on key-down only, so one Enter press submits once. Returning false lets
                // the key event go on to default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER &&
                        (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    submitData();
                }
                return false;
            }
        });

        String text = getString(R.string.not_a_member_create_account);
        // fromHtml renders markup inside the string resource as styled text.
        textViewCA.setText(Html.fromHtml(text));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Tapping either field hides the login-failure alert. Create account and business account
        // close this screen, while forgot password keeps it on the stack, so back returns here.
        switch (v.getId()) {
            case R.id.userName:
                txtShowAlert.setVisibility(View.INVISIBLE);
                break;
            case R.id.password:
                txtShowAlert.setVisibility(View.INVISIBLE);
                break;
            case R.id.loginSubmit:
                submitData();
                break;
            case R.id.createAccount:
                Intent intent = new Intent(LoginUser.this, CreateAccount.class);
                startActivity(intent);
                finish();
                break;
            case R.id.forgetPassword:
                Intent forgetPass = new Intent(LoginUser.this, ForgetPasswordActivity.class);
                forgetPass.putExtra("user", "user");
                startActivity(forgetPass);
                break;
            case R.id.businessAccount:
                Intent businessAcc = new Intent(LoginUser.this, BusinessAcoountName.class);
                startActivity(businessAcc);
                finish();
                break;
        }
    }

    /**
     * Shows an AlertDialog, and only when offline. The positive button just closes it.
     */
    private void showSnack(boolean isConnected) {

        if (!isConnected) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.intenetTitle)
                    .setMessage(R.string.intenetMessage)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    // Method to call InternetCheck
    private void checkConnection() {
        boolean isConnected = new CheckInternetConnection(this).isOnline();
        showSnack(isConnected);
    }

    /**
     * The checks run in order and stop at the first failure: offline shows the connection dialog,
     * then empty email, email not matching EMAIL_PATTERN, and empty password. Without location
     * permission this method takes no further step. With permission, disabled GPS opens the
     * settings alert instead of signing in.
     */
    void submitData() {
        strUserName = userName.getText().toString();
        strpassword = password.getText().toString();
        txtShowAlert.setVisibility(View.INVISIBLE);
        boolean isConnected = new CheckInternetConnection(this).isOnline();
        GPSTracker gpsTracker = new GPSTracker(LoginUser.this);
        boolean gps = Utility.checkPermissionFineLocation(LoginUser.this);
        if (isConnected) {
            if (userName.getText().toString().length() == 0) {
                userName.setError(getString(R.string.email_id_is_required));
            } else if (!strUserName.matches(EMAIL_PATTERN)) {
                userName.setError(getString(R.string.email_address_is_invalid));
            } else if (password.getText().toString().length() == 0) {
                password.setError(getString(R.string.password_required));
            } else if (gps) {
                if (gpsTracker.isGPSEnabled) {
                    // Coordinates become text here, e.g. 12.5 becomes "12.5".
                    currentLatitude = String.valueOf(gpsTracker.getLatitude());
                    currentLongitude = String.valueOf(gpsTracker.getLongitude());
                    AsyncTaskSignInAccount asyncTaskSignInAccount = new AsyncTaskSignInAccount();
                    asyncTaskSignInAccount.execute();
                    // The keyboard is hidden only after the task has started. getCurrentFocus can
                    // return null, hence the check.
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    gpsTracker.showSettingsAlert();
                }
            }
        } else {
            checkConnection();
        }
    }

    // Sign In
    private class AsyncTaskSignInAccount extends AsyncTask<String, String, String> {
        /**
         * A null responseSignIp means a network or parse failure. isCheckValue records a "true"
         * success. isActivated stays "" unless the server sent all_info.
         */
        String responseSignIp;
        ProgressDialog pDialog;
        String isActivated = "";
        boolean isCheckValue = false;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginUser.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Email and password are URL-encoded so characters such as "+" or "&" survive;
            // user_type is fixed to normal.
            final String urlSignIn = "https://service.example/api2/index.php?task=user_signin&email=" + Uri.encode(strUserName) + "&password=" + Uri.encode(strpassword) + "&user_type=normal&latitude=" + currentLatitude + "&longitude=" + currentLongitude;
            responseSignIp = getJSON(urlSignIn);  // Get URL Response using HttpURLConnection
            if (responseSignIp != null) {
                try {
                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");
                    String strSucess = objRes.getString("success");
                    if (strSucess.equalsIgnoreCase("true")) {
                        isCheckValue = true;
                        JSONObject allInfoObject = objRes.getJSONObject("all_info");
                        isActivated = allInfoObject.getString("is_activated");
                        // Any is_activated value other than "0" counts as activated. Every listed
                        // profile field must then be present, or getString throws and the catch
                        // turns the whole reply into a failure.
                        if (!isActivated.equals("0")) {
                            String fullName = allInfoObject.getString("full_name");
                            String id = allInfoObject.getString("id");
                            String profileImage = allInfoObject.getString("profile_image");
                            String emailID = allInfoObject.getString("email");
                            String dob = allInfoObject.getString("dob");
                            String phoneNumber = allInfoObject.getString("phone_no");
                            String foodPrefrences = allInfoObject.getString("food_preference");
                            String drinkPrefrences = allInfoObject.getString("drink_preference");
                            String categorypreference = allInfoObject.getString("category_preference");
                            String quickblox_login = allInfoObject.getString("quickblox_login");
                            String quickblox_id = allInfoObject.getString("quickblox_id");
                            SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // loginUser and isAccountCreated mark a stored session. apply writes
                            // to disk asynchronously.
                            editor.putString("loginUser", "true");
                            editor.putString("userId", id);
                            editor.putString("fullName", fullName);
                            editor.putString("profileImage", profileImage);
                            editor.putString("emailID", emailID);
                            editor.putString("dob", dob);
                            editor.putString("phoneNumber", phoneNumber);
                            editor.putString("foodPrefrences", foodPrefrences);
                            editor.putString("drinkPrefrences", drinkPrefrences);
                            editor.putString("categorypreference", categorypreference);
                            editor.putString("quickBloxLogin", quickblox_login);
                            editor.putString("quickBloxID", quickblox_id);
                            editor.putString("isAccountCreated", "true");
                            editor.apply();
                            // Navigation happens here. After a successful, activated login,
                            // onPostExecute therefore finds neither dialog condition true and only
                            // dismisses the progress dialog.
                            Intent intent = new Intent(LoginUser.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    responseSignIp = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (responseSignIp != null) {
                // The order matters: a failed login is checked first because isActivated is still
                // "" then, and "0" can only come from a successful reply.
                if (!isCheckValue) {
                    final Dialog dialog = new Dialog(LoginUser.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.check_your_mail);
                    dialog.show();
                    TextView textView = (TextView) dialog.findViewById(R.id.text3);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    textView.setText(R.string.please_enter_user_id_or_password);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else if (isActivated.equals("0")) {
                    final Dialog dialog = new Dialog(LoginUser.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.resend_email);
                    dialog.show();
                    TextView textView = (TextView) dialog.findViewById(R.id.text3);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_resend = (Button) dialog.findViewById(R.id.btn_resend);
                    textView.setText(R.string.please_active_your_account_through_mail);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btn_resend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The resend uses strUserName from the failed attempt, not the current
                            // field text.
                            AsyncTaskReset asyncTaskReset = new AsyncTaskReset();
                            asyncTaskReset.execute();
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Covers both no reply and a reply that failed to parse.
                Toast.makeText(LoginUser.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Method to perfomr JOSN request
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

        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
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

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, leaving the app instead of going back.
        finishAffinity();
    }

    // Acyncecron for check your mail
    private class AsyncTaskReset extends AsyncTask<String, String, String> {
        String responseSignIp;
        ProgressDialog pDialog;
        boolean isCheckSuccess = false;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginUser.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Only the email is sent, URL-encoded; the server decides where the activation mail
            // goes.
            final String urlSignIn = "https://service.example/api2/index.php?task=resend_email&email=" + Uri.encode(strUserName);
            responseSignIp = getJSON(urlSignIn);  // Get URL Response using HttpURLConnection
            if (responseSignIp != null) {
                try {
                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");
                    // Any parse failure leaves isCheckSuccess false. A reply that arrives but is
                    // malformed therefore shows the try-again message rather than the toast.
                    isCheckSuccess = objRes.getString("success").equalsIgnoreCase("true");
                } catch (Exception e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // The dialog appears for any reply that arrived; its text depends on isCheckSuccess.
            if (responseSignIp != null) {

                final Dialog dialog = new Dialog(LoginUser.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.check_your_mail);
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(R.id.text3);
                Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                textView.setText(isCheckSuccess ? R.string.email_sent_successfully : R.string.something_went_wrong_please_try_again);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                Toast.makeText(LoginUser.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
