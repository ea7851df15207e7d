/*
 * Signs a business manager in. The activity reads the saved push token and, when GPS is on, the
 * current coordinates. It validates the entered email and password, then runs
 * AsyncTaskSignInAccount, which sends all of these as GET query parameters to the service and
 * parses the reply. On success the manager's details go into the "MyPrefsFile" preferences. If the
 * reply lacks a chat id or login, a QuickBlox session and sign-up/sign-in create them first, and
 * AsyncTaskUpdateQuickBlox reports them back to the service. Each successful path then opens the
 * picture-upload screen when no profile photo is stored, or the business main screen otherwise.
 */
package charger.ufo.in.businessAccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ForgetPasswordActivity;
import charger.ufo.in.GPSTracker;
import charger.ufo.in.LoginUser;
import charger.ufo.in.QuickBloxAuthentication;
import charger.ufo.in.R;
import charger.ufo.in.Utility;
import charger.ufo.in.chat.UserChatDataHolder;

import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BusinessLoginAccount extends Activity {

    Button loginSubmit;
    EditText userEmail, password;
    TextView forgetPassword;
    ImageView back;
    String strUserEmail = "", strpassword = "";
    String MY_PREFS_NAME = "MyPrefsFile";
    private ProgressDialog pDialog;
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * These are sent in the sign-in query and stay empty when no token is saved or GPS is off.
     */
    String regisId = "", currentLatitude = "", currentLongitude = "";
    /**
     * The sign-in task and the chat callbacks write these, and AsyncTaskUpdateQuickBlox reads
     * them, so they live on the activity rather than in a task.
     */
    int quickBlox_Id, managerId;
    String APP_ID = QuickBloxAuthentication.APP_ID;
    String AUTH_KEY = QuickBloxAuthentication.AUTH_KEY;
    String AUTH_SECRET = QuickBloxAuthentication.AUTH_SECRET;
    String ACCOUNT_KEY = QuickBloxAuthentication.ACCOUNT_KEY;
    /**
     * Holds the chat login returned by QuickBlox sign-up/sign-in. It is separate from the task's
     * quickBloxlogin, which holds the value from the service reply.
     */
    String quickBloxLogin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_login_account);
        loginSubmit = (Button) findViewById(R.id.loginSubmit);
        userEmail = (EditText) findViewById(R.id.userEmail);
        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        back = (ImageView) findViewById(R.id.back);
        password = (EditText) findViewById(R.id.password);

        // The push token is stored in "UserDetails" under "regId"; the default is an empty string
        // when none is saved.
        final SharedPreferences sharedpreferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        regisId = sharedpreferences.getString("regId", "");
        final GPSTracker gpsTracker = new GPSTracker(BusinessLoginAccount.this);
        Utility.checkPermissionFineLocation(BusinessLoginAccount.this);

        // Coordinates are read only once, here, so a later login sends the values from creation
        // time. With GPS off they stay empty and the settings prompt is shown instead.
        if (gpsTracker.isGPSEnabled) {
            currentLatitude = String.valueOf(gpsTracker.getLatitude());
            currentLongitude = String.valueOf(gpsTracker.getLongitude());
        } else {
            gpsTracker.showSettingsAlert();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgetPass = new Intent(BusinessLoginAccount.this, ForgetPasswordActivity.class);
                forgetPass.putExtra("user", "manager");
                startActivity(forgetPass);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every onStart, and each call replaces the previous listener, so there is
        // still only one submit handler.
        loginSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
    }

    /**
     * Connectivity is checked before validation. When offline, only an alert is shown. When
     * online, the first failing check (empty email, pattern mismatch, empty password) puts an
     * error on its field and stops. Only when all three pass is the sign-in task started and the
     * keyboard hidden.
     */
    void submitData() {
        strUserEmail = userEmail.getText().toString();
        strpassword = password.getText().toString();

        boolean isConnected = new CheckInternetConnection(BusinessLoginAccount.this).isOnline();
        if (isConnected) {
            if (userEmail.getText().toString().length() == 0) {
                userEmail.setError(getString(R.string.email_id_is_required));
            } else if (!strUserEmail.matches(EMAIL_PATTERN)) {
                userEmail.setError(getString(R.string.email_address_is_invalid));
            } else if (password.getText().toString().length() == 0) {
                password.setError(getString(R.string.password_required));
            } else {
                // The task reads strUserEmail and strpassword from the activity, so they must be
                // assigned, as above, before execute is called.
                new AsyncTaskSignInAccount().execute();
                // Hides the soft keyboard using whichever view has focus; this is skipped when no
                // view has focus.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } else {
            // The positive button's handler is empty, so pressing it only closes the dialog.
            new AlertDialog.Builder(this).setTitle(R.string.intenetTitle).setMessage(R.string.intenetMessage).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }

    }

    // Encodes a value for use as a URL query parameter
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The fields carry parsed values from doInBackground to onPostExecute. strSucess starts as
     * "true" but is only read when a response arrived, and in that case the parse has already
     * overwritten it or the catch has set it to "false".
     */
    private class AsyncTaskSignInAccount extends AsyncTask<String, String, String> {
        String responseSignIp;
        String strSucess = "true";
        String managerName = "", managerEmailID = "", quickBloxId = "", quickBloxlogin = "";
        String managerProfile = "", business_id = "", businessName = "";
        String msg = "";

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the screen stays blocked until one of the result
            // branches dismisses it.
            pDialog = new ProgressDialog(BusinessLoginAccount.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String isLoginValue = "1";
            // Email and password are URL-encoded; the token and coordinates are appended as they
            // are. isLogin is fixed at "1".
            String urlSignIn = "https://api.example/service/" + "index.php" +
                    "?task=" + "business_manager_detail" + "&email=" + encodeParam(strUserEmail) + "&password=" + encodeParam(strpassword) + "&user_type=manager" +
                    "&token_id=" + regisId + "&latitude=" + currentLatitude + "&longitude=" + currentLongitude + "&isLogin=" + isLoginValue;
            // getJSON returns null on a connection error or a status other than 200/201;
            // onPostExecute then shows the no-internet message.
            responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    // Expects {"response":{"success","message","all_info":{...}}}. all_info is
                    // read only when success equals "true", ignoring case.
                    JSONObject objRes = new JSONObject(responseSignIp).getJSONObject("response");
                    strSucess = objRes.getString("success");
                    msg = objRes.getString("message");
                    if (strSucess.equalsIgnoreCase("true")) {
                        JSONObject objAllInfo = objRes.getJSONObject("all_info");
                        managerName = objAllInfo.getString("full_name");
                        business_id = objAllInfo.getString("business_id");
                        managerEmailID = objAllInfo.getString("email");
                        managerProfile = objAllInfo.getString("profile_image");
                        // The id arrives as a string. A non-numeric value throws here and is
                        // handled by the catch below.
                        managerId = Integer.parseInt(objAllInfo.getString("id"));
                        quickBloxId = objAllInfo.getString("quick_blox_id");
                        quickBloxlogin = objAllInfo.getString("quick_blox_login");
                        businessName = objAllInfo.getString("business_name");
                    }

                } catch (Exception e) {
                    // Any parse failure (bad JSON, a missing key, a non-numeric id) becomes a
                    // failed login with a generic message, so onPostExecute shows a toast instead
                    // of going on.
                    strSucess = "false";
                    msg = getString(R.string.something_went_wrong_please_try_again);
                }
            }
            // The return value is unused; onPostExecute reads the task's fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // There are three outcomes. No response shows the internet toast. A success that is
            // not "true" shows the server's message. Success goes on, branching on whether the
            // chat id and login came back.
            if (responseSignIp != null) {
                if (strSucess.equalsIgnoreCase("true")) {
                    // If either chat value is empty, a chat account is signed up or signed in
                    // before the details are stored.
                    if (quickBloxlogin.equals("") || quickBloxId.equals("")) {


                        // The SDK must be initialised with the app credentials before
                        // createSession, and the session must exist before signUpSignInTask runs
                        // inside its callback.
                        QBSettings.getInstance().init(BusinessLoginAccount.this, APP_ID, AUTH_KEY, AUTH_SECRET);
                        QBSettings.getInstance().setAccountKey(ACCOUNT_KEY);
                        QBAuth.createSession(new QBEntityCallback<QBSession>() {
                            @Override
                            public void onSuccess(QBSession qbSession, Bundle bundle) {

                                final QBUser qbUser = new QBUser();
                                // The login is derived from managerId, so manager 42 gets
                                // "UFOM42", and repeat logins for the same manager reuse the same
                                // chat login.
                                qbUser.setLogin("UFOM" + managerId);
                                qbUser.setPassword("<QB_USER_PASSWORD>");
                                qbUser.setFullName(managerName);
                                QBUsers.signUpSignInTask(qbUser, new QBEntityCallback<QBUser>() {
                                    @Override
                                    public void onSuccess(QBUser user, Bundle args) {

                                        // The signed-in chat user is kept in the shared chat data
                                        // holder for the chat screens to use.
                                        UserChatDataHolder.getDataHolder().addQbUserToList(user);
                                        UserChatDataHolder.getDataHolder().setSignInQbUser(user);
                                        UserChatDataHolder.getDataHolder().setSignInUserPassword("<QB_SIGN_IN_PASSWORD>");

                                        quickBlox_Id = user.getId();
                                        quickBloxLogin = user.getLogin();
                                        // An id of 0 or an empty login counts as failure. Nothing
                                        // is saved and the user stays on this screen.
                                        if (quickBlox_Id == 0 || quickBloxLogin.equals("")) {
                                            pDialog.dismiss();
                                            Toast.makeText(BusinessLoginAccount.this, R.string.connection_slow, Toast.LENGTH_LONG).show();
                                        } else {

                                            // Uses the same keys as the direct branch below, so
                                            // later screens read the same values whichever path
                                            // ran.
                                            SharedPreferences settings = BusinessLoginAccount.this.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putInt("quickBloxId", quickBlox_Id);
                                            editor.putString("quickBloxLogin", quickBloxLogin);
                                            editor.putString("managerId", "" + managerId);
                                            editor.putString("business_id", business_id);
                                            editor.putString("managerName", managerName);
                                            editor.putString("profilePhoto", managerProfile);
                                            editor.putString("managerEmailID", managerEmailID);
                                            editor.putString("businessName", businessName);
                                            editor.putString("managerLogin", "true");
                                            editor.apply();

                                            // Navigation and dismissing the dialog are deferred to
                                            // this task's onPostExecute, so they happen after the
                                            // service has been told the new chat id.
                                            AsyncTaskUpdateQuickBlox taskUpdateQuickBlox = new AsyncTaskUpdateQuickBlox();
                                            taskUpdateQuickBlox.execute();
                                        }
                                    }

                                    @Override
                                    public void onError(QBResponseException errors) {
                                        pDialog.dismiss();
                                        Toast.makeText(BusinessLoginAccount.this, R.string.connection_slow, Toast.LENGTH_LONG).show();
                                    }
                                });

                            }

                            @Override
                            public void onError(QBResponseException errors) {
                                pDialog.dismiss();
                                Toast.makeText(BusinessLoginAccount.this, R.string.connection_slow, Toast.LENGTH_LONG).show();

                            }
                        });

                    } else {
                        // The chat id and login are already known, so the details are stored and
                        // navigation happens at once, without a chat call.
                        pDialog.dismiss();
                        SharedPreferences settings = BusinessLoginAccount.this.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The service sends the chat id as a string. It is stored as an int,
                        // matching the type written by the other branch.
                        editor.putInt("quickBloxId", Integer.parseInt(quickBloxId));
                        editor.putString("quickBloxLogin", quickBloxlogin);
                        editor.putString("managerId", "" + managerId);
                        editor.putString("business_id", business_id);
                        editor.putString("managerName", managerName);
                        editor.putString("profilePhoto", managerProfile);
                        editor.putString("managerEmailID", managerEmailID);
                        editor.putString("businessName", businessName);
                        editor.putString("managerLogin", "true");
                        editor.apply();

                        // apply updates the in-memory preferences immediately, so this read
                        // already sees the value just written. An empty photo leads to the upload
                        // screen. finish() keeps the login screen off the back stack.
                        if (settings.getString("profilePhoto", "").equalsIgnoreCase("")) {
                            Intent intent = new Intent(BusinessLoginAccount.this, UploadPictureAccountActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(BusinessLoginAccount.this, BusinessMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                } else {
                    pDialog.dismiss();
                    Toast.makeText(BusinessLoginAccount.this, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                pDialog.dismiss();
                Toast.makeText(BusinessLoginAccount.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Performs a blocking GET and, for status 200 or 201, returns the body with "\n" after every
     * line. Any other status or an IOException yields null. The connection is disconnected in
     * finally whenever it was opened. In this file it is called only from doInBackground methods.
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
                        sb.append(line).append("\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (IOException e) {
            return null;
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, LoginUser.class);
        startActivity(i);
        finish();
    }

    /**
     * Reports the chat id and login created during sign-in to the service for managerId. It is
     * started only after those values have been stored in the preferences.
     */
    private class AsyncTaskUpdateQuickBlox extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Unlike the sign-in query, these values are appended without encoding.
            String urlUpdateQuickBloxId = "http://api.example/service/" + "index.php" + "?task=" + "update_manager_quickblox_id" +
                    "&quickblox_id=" + quickBlox_Id + "&quick_blox_login=" + quickBloxLogin + "&manager_id=" + managerId;
            String responseUpdateQuickBlox = getJSON(urlUpdateQuickBloxId);
            // The reply is only checked for a "response" object, and a failure is just printed.
            // Navigation in onPostExecute happens either way.
            if (responseUpdateQuickBlox != null) {
                try {
                    new JSONObject(responseUpdateQuickBlox).getJSONObject("response");

                } catch (Exception e) {
                    System.out.println("service error = > " + e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the dialog opened by the sign-in task, then routes exactly as the direct
            // branch does.
            pDialog.dismiss();
            SharedPreferences settings = BusinessLoginAccount.this.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            if (settings.getString("profilePhoto", "").equalsIgnoreCase("")) {
                Intent intent = new Intent(BusinessLoginAccount.this, UploadPictureAccountActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(BusinessLoginAccount.this, BusinessMainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


}
