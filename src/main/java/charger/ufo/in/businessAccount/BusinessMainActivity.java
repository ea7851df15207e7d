/*
 * On creation it reads the manager id from preferences, starts the chat login when online and, on
 * a fresh start only, adds the charger request list fragment. Each resume refreshes the header
 * from preferences. When the shared singleton's noti flag is set, a resume consumes it and routes
 * a message push to the chat contacts screen. The singleton's businessMainActivity reference
 * points at this instance from creation or resume until logout or destruction. Logout ends the
 * chat session, marks the manager as logged out and returns to the login screen.
 */
package charger.ufo.in.businessAccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import charger.ufo.in.LoginUser;
import charger.ufo.in.QuickBloxAuthentication;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.chat.ChatService;
import charger.ufo.in.fragment.ChatCummunityContacts;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;

/**
 * The manager's home: what the splash opens for a signed-in manager, what the manager login
 * opens, and what manager pushes open. It logs the manager into chat, hosts the business's
 * assigned charger requests (AssignedChargerListFragment), opens the manager's profile and
 * logs out.
 */
public class BusinessMainActivity extends FragmentActivity implements View.OnClickListener {

    String MY_PREFS_NAME = "MyPrefsFile";
    SharedPreferences sharedpreferences;
    Singleton singleton = Singleton.getInstance();
    TextView managerName, businessName;
    ImageView managerPhoto;
    ImageButton btnProfile, btnLogout;
    ProgressDialog pDialog;
    String APP_ID = QuickBloxAuthentication.APP_ID,
            AUTH_KEY = QuickBloxAuthentication.AUTH_KEY,
            AUTH_SECRET = QuickBloxAuthentication.AUTH_SECRET,
            ACCOUNT_KEY = QuickBloxAuthentication.ACCOUNT_KEY;
    /**
     * profilePhoto remembers the last picture name shown, so onResume reloads the image only when
     * the preference has changed.
     */
    String managerId = "", profilePhoto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_main);
        singleton.businessMainActivity = this;

        managerName = (TextView) findViewById(R.id.businessManagerName);
        businessName = (TextView) findViewById(R.id.businessMainBusinessName);
        managerPhoto = (ImageView) findViewById(R.id.businessManagerPhoto);
        btnProfile = (ImageButton) findViewById(R.id.businessProfileButton);
        btnLogout = (ImageButton) findViewById(R.id.businessLogoutButton);
        btnProfile.setOnClickListener(this);
        managerPhoto.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        sharedpreferences = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        managerId = sharedpreferences.getString("managerId", "");

        // Without a connection no login is tried, and nothing in this class retries it later.
        if (new CheckInternetConnection(this).isOnline()) {
            loginToChat();
        }

        // On recreation the fragment manager restores the fragment itself, and adding another one
        // here would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.businessFragmentContainer, new AssignedChargerListFragment())
                    .commit();
        }
    }

    // Logs the manager into chat with the account the manager login created ("UFOM" + manager id)
    void loginToChat() {
        final QBUser user = new QBUser();
        // The chat login is "UFOM" followed by the stored manager id, so an empty id gives just
        // "UFOM".
        user.setLogin("UFOM" + managerId);
        user.setPassword("<QB_USER_PASSWORD>");
        // The chat settings are applied on every login attempt, right before the login call.
        QBSettings.getInstance().init(this, APP_ID, AUTH_KEY, AUTH_SECRET);
        QBSettings.getInstance().setAccountKey(ACCOUNT_KEY);
        ChatService.getInstance().login(user, new QBEntityCallback<Void>() {
            // Both outcomes are ignored, so a failed login shows nothing to the manager.
            @Override
            public void onSuccess(Void result, Bundle bundle) {
            }

            @Override
            public void onError(QBResponseException errors) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent, so storing the new intent here makes it read the latest
        // push extras instead of the launch ones.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reference is set again here so that it returns to this instance after another
        // instance was current.
        singleton.businessMainActivity = this;
        managerName.setText(sharedpreferences.getString("managerName", ""));
        businessName.setText(sharedpreferences.getString("businessName", ""));
        String photo = sharedpreferences.getString("profilePhoto", "");
        // Example: if the field is empty and the preference now holds a name, the name is stored
        // and the picture loads. Later resumes with the same name reload nothing.
        if (!photo.equals(profilePhoto)) {
            profilePhoto = photo;
            if (profilePhoto.length() > 0) {
                Picasso.with(this).load("http://api.example/service/images/profile/" + profilePhoto)
                        .placeholder(R.drawable.placeholder).into(managerPhoto);
            } else {
                managerPhoto.setImageResource(R.drawable.placeholder);
            }
        }

        // Route a push the way MainActivity does for users
        String key = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("notification") != null) {
            key = bundle.getString("notification");
        }
        // The flag is cleared before routing, so one push opens its screen only once, even if the
        // activity resumes again with the same intent.
        if (singleton.noti) {
            singleton.noti = false;
            // "Charger Requested": AssignedChargerListFragment loads the requests afresh as it resumes
            if (matches(key, "sent you message", R.string.sent_you_message)) {
                Intent intent = new Intent(BusinessMainActivity.this, ChatCummunityContacts.class);
                startActivity(intent);
            }
        }
    }

    // The push extras are fixed English texts; the resource text may differ in case
    boolean matches(String key, String literal, int resId) {
        // Null or empty keys never match.
        if (key == null || key.length() == 0) {
            return false;
        }
        // Example: "Someone sent you message" lowercases to a string that contains "sent you
        // message", so it matches. The localized resource text is also tried.
        String lowerKey = key.toLowerCase();
        return lowerKey.contains(literal.toLowerCase())
                || lowerKey.contains(getString(resId).toLowerCase());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.businessProfileButton:
            case R.id.businessManagerPhoto:
                ClickEffect.buttonEffect(v);
                Intent intent = new Intent(BusinessMainActivity.this, BusinessProfile.class);
                startActivity(intent);
                break;
            case R.id.businessLogoutButton:
                logout();
                break;
            default:
                break;
        }
    }

    void logout() {
        pDialog = new ProgressDialog(BusinessMainActivity.this, R.style.full_screen_dialog);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();
        ChatService.getInstance().logout();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("managerLogin", "false");
        // commit writes synchronously, so the logged-out flag is stored before the login screen
        // starts.
        editor.commit();
        pDialog.dismiss();
        // The shared reference is cleared only while it still points here, so a newer instance
        // stays registered.
        if (singleton.businessMainActivity == this) {
            singleton.businessMainActivity = null;
        }
        Intent intent = new Intent(BusinessMainActivity.this, LoginUser.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BusinessMainActivity.this);
        alertDialog.setTitle(R.string.ufo_charger);
        alertDialog.setMessage(R.string.do_you_want_exit);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, which leaves the app.
                finishAffinity();
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }

    @Override
    protected void onDestroy() {
        // This is the same guard as in logout: when an older instance is destroyed after a newer
        // one has started, it must not clear the newer one's reference.
        if (singleton.businessMainActivity == this) {
            singleton.businessMainActivity = null;
        }
        super.onDestroy();
    }
}
