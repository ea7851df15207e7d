/*
 * Collects and checks the sign-up form, then sends it to the server from an AsyncTask and opens
 * the main screen when the server accepts it. submitData() validates the fields in a fixed order
 * and stops at the first failure. Only when every check passes and the device is online does it
 * read the position and start AsyncTaskSignUpAccount. The task builds its URL from the str* fields
 * that submitData just filled, parses the "response" object and stores the returned user record in
 * shared preferences. onPostExecute then opens MainActivity, shows the server's message or shows a
 * toast.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.businessAccount.CheckInternetConnection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Sign-up of a normal user. Sends the fields a user record holds to the server task
 * "user_signup"; on success the user is saved as LoginUser saves it (plus isAccountCreated)
 * and MainActivity opens. A refused sign-up (e.g. a taken email) shows the server's message.
 */
public class CreateAccount extends Activity implements View.OnClickListener {

    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                    "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Name of the shared preferences file that the signed-up user's fields are written to.
     */
    String MY_PREFS_NAME = "MyPrefsFile";
    EditText fullName, emailAddress, password, confirmPassword, phoneNumber,
            foodPreference, drinkPreference, categoryPreference;
    TextView dateOfBirth;
    Button btnCreateAccount;
    TextView alreadyMember;
    /**
     * Filled by submitData() from the form and read by the background task to build the request;
     * they start empty.
     */
    String strFullName = "", strEmail = "", strPassword = "", strDob = "", strPhone = "",
            strFood = "", strDrink = "", strCategory = "";
    /**
     * These stay empty strings unless GPS is on when the form is submitted, and are then sent
     * empty.
     */
    String currentLatitude = "", currentLongitude = "";
    DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        fullName = (EditText) findViewById(R.id.signupFullName);
        emailAddress = (EditText) findViewById(R.id.signupEmail);
        password = (EditText) findViewById(R.id.signupPassword);
        confirmPassword = (EditText) findViewById(R.id.signupConfirmPassword);
        dateOfBirth = (TextView) findViewById(R.id.signupDateOfBirth);
        phoneNumber = (EditText) findViewById(R.id.signupPhone);
        foodPreference = (EditText) findViewById(R.id.signupFoodPreference);
        drinkPreference = (EditText) findViewById(R.id.signupDrinkPreference);
        categoryPreference = (EditText) findViewById(R.id.signupCategoryPreference);
        btnCreateAccount = (Button) findViewById(R.id.btnCreateAccount);
        alreadyMember = (TextView) findViewById(R.id.signupAlreadyMember);

        // Keeps the keyboard closed when the screen opens, even though most of the form is
        // EditText fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dateOfBirth.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
        alreadyMember.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signupDateOfBirth:
                selectDate();
                break;
            case R.id.btnCreateAccount:
                submitData();
                break;
            case R.id.signupAlreadyMember:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // Date of birth picker (MM/dd/yyyy, a past date only), as UserEditProfile does
    void selectDate() {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's month and day 18 years back. monthOfYear is zero-based like
        // Calendar's, so set() takes it directly and the formatter prints e.g. 03/15/2000 for
        // March.
        datePickerDialog = new DatePickerDialog(CreateAccount.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // newDate keeps the current time of day. A future date is refused with a toast and
                // the field keeps its old text; an accepted date also clears the "required" error
                // set by submitData.
                if (Calendar.getInstance().after(newDate)) {
                    dateOfBirth.setText(dateFormatter.format(newDate.getTime()));
                    dateOfBirth.setError(null);
                } else {
                    Toast.makeText(CreateAccount.this, R.string.please_select_before_current_date, Toast.LENGTH_LONG).show();
                }
            }
        }, calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    void submitData() {
        strFullName = fullName.getText().toString().trim();
        strEmail = emailAddress.getText().toString().trim();
        // Passwords are not trimmed, so spaces count toward the six characters and must match in
        // both fields.
        strPassword = password.getText().toString();
        String strConfirm = confirmPassword.getText().toString();
        strDob = dateOfBirth.getText().toString();
        strPhone = phoneNumber.getText().toString().trim();
        strFood = foodPreference.getText().toString().trim();
        strDrink = drinkPreference.getText().toString().trim();
        strCategory = categoryPreference.getText().toString().trim();

        // Only the first failing check shows an error, so a form with several problems reveals
        // them one at a time; food and drink preferences are never checked and may be empty.
        if (strFullName.length() == 0) {
            fullName.setError(getString(R.string.name_is_required));
        } else if (strEmail.length() == 0) {
            emailAddress.setError(getString(R.string.email_id_is_required));
        } else if (!strEmail.matches(EMAIL_PATTERN)) {
            emailAddress.setError(getString(R.string.email_address_is_invalid));
        } else if (strPassword.length() == 0) {
            password.setError(getString(R.string.password_required));
        } else if (strPassword.length() < 6) {
            password.setError(getString(R.string.new_pwd_six_character));
        } else if (!strPassword.equals(strConfirm)) {
            confirmPassword.setError(getString(R.string.pwd_not_match));
        } else if (strDob.length() == 0) {
            dateOfBirth.setError(getString(R.string.date_of_birth_is_required));
            Toast.makeText(CreateAccount.this, R.string.date_of_birth_is_required, Toast.LENGTH_SHORT).show();
        } else if (strPhone.length() < 10) {
            phoneNumber.setError(getString(R.string.phone_number_must_be_10_digit));
        } else if (strCategory.length() == 0) {
            categoryPreference.setError(getString(R.string.category_preference_is_required));
        } else if (!new CheckInternetConnection(this).isOnline()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.intenetTitle)
                    .setMessage(R.string.intenetMessage)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            // The position goes with the account when it is known; sign-up does not wait for it
            GPSTracker gpsTracker = new GPSTracker(CreateAccount.this);
            // GPSTracker reads a last known fix; when GPS is on but no fix is known, getLatitude()
            // returns 0.0 and "0.0" is sent.
            if (gpsTracker.isGPSEnabled) {
                currentLatitude = String.valueOf(gpsTracker.getLatitude());
                currentLongitude = String.valueOf(gpsTracker.getLongitude());
            }
            // The keyboard is closed before the full-screen progress dialog covers the form.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            new AsyncTaskSignUpAccount().execute();
        }
    }

    // Sign Up
    private class AsyncTaskSignUpAccount extends AsyncTask<String, String, String> {
        /**
         * These are set in doInBackground and read in onPostExecute. responseSignUp is null when
         * no answer came, strSucess holds the server's "success" text (or "error" after a parse
         * failure), and message holds the server's optional text.
         */
        String responseSignUp;
        ProgressDialog pDialog;
        String strSucess = "";
        String message = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(CreateAccount.this, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // User input is percent-encoded with Uri.encode, so spaces, "&" or "=" in a field stay
            // inside its parameter. The coordinates are plain numbers and go in as they are.
            final String urlSignUp = "https://service.example/api2/index.php?task=user_signup"
                    + "&full_name=" + Uri.encode(strFullName)
                    + "&email=" + Uri.encode(strEmail)
                    + "&password=" + Uri.encode(strPassword)
                    + "&dob=" + Uri.encode(strDob)
                    + "&phone_no=" + Uri.encode(strPhone)
                    + "&food_preference=" + Uri.encode(strFood)
                    + "&drink_preference=" + Uri.encode(strDrink)
                    + "&category_preference=" + Uri.encode(strCategory)
                    + "&user_type=normal&latitude=" + currentLatitude + "&longitude=" + currentLongitude;
            responseSignUp = ReviewBusinessProfile.getJSON(urlSignUp);
            if (responseSignUp != null) {
                try {
                    // The expected answer is {"response": {"success": ..., "message": ...,
                    // "all_info": {...}}}; a missing "response" or "success" throws and ends as
                    // "error".
                    JSONObject objRes = new JSONObject(responseSignUp).getJSONObject("response");
                    strSucess = objRes.getString("success");
                    message = objRes.optString("message", "");
                    if (strSucess.equalsIgnoreCase("true")) {
                        // The server's copy of the user is stored, not the form values. A field
                        // missing from all_info throws before apply() is reached, so nothing is
                        // saved and the task reports "error".
                        JSONObject allInfoObject = objRes.getJSONObject("all_info");
                        SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("loginUser", "true");
                        editor.putString("isAccountCreated", "true");
                        editor.putString("userId", allInfoObject.getString("id"));
                        editor.putString("fullName", allInfoObject.getString("full_name"));
                        editor.putString("profileImage", allInfoObject.getString("profile_image"));
                        editor.putString("emailID", allInfoObject.getString("email"));
                        editor.putString("dob", allInfoObject.getString("dob"));
                        editor.putString("phoneNumber", allInfoObject.getString("phone_no"));
                        editor.putString("foodPrefrences", allInfoObject.getString("food_preference"));
                        editor.putString("drinkPrefrences", allInfoObject.getString("drink_preference"));
                        editor.putString("categorypreference", allInfoObject.getString("category_preference"));
                        editor.putString("quickBloxLogin", allInfoObject.getString("quickblox_login"));
                        editor.putString("quickBloxID", allInfoObject.getString("quickblox_id"));
                        editor.apply();
                    }
                } catch (Exception e) {
                    // This is also reached when "success" is true but all_info is incomplete, so
                    // an account the server created can still end in the generic error toast.
                    strSucess = "error";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // The order matters: no response first, then success, then a refusal with a message. A
            // refusal with an empty message and a parse error both fall through to the generic
            // toast.
            if (responseSignUp == null) {
                Toast.makeText(CreateAccount.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            } else if (strSucess.equalsIgnoreCase("true")) {
                Intent intent = new Intent(CreateAccount.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else if (strSucess.equalsIgnoreCase("false") && message.length() > 0) {
                // e.g. the email is already registered
                emailAddress.setError(message);
                new AlertDialog.Builder(CreateAccount.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                Toast.makeText(CreateAccount.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // LoginUser finished itself when it opened this screen
    @Override
    public void onBackPressed() {
        // Back and the "already a member" link both open a new LoginUser screen and close this
        // one.
        Intent intent = new Intent(CreateAccount.this, LoginUser.class);
        startActivity(intent);
        finish();
    }
}
