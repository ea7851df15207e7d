/*
 * Records the device language as a code in preferences, then after a three-second delay opens the
 * next screen. The choice of screen depends on login and onboarding flags read from preferences,
 * and the splash finishes itself when it leaves. onDestroy removes the pending callback, so a
 * splash closed before the delay ends does not launch anything.
 */
package charger.ufo.in;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import charger.ufo.in.businessAccount.BusinessMainActivity;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.RequestParams;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SplashScreen extends Activity {


    /**
     * The delay in milliseconds passed to postDelayed, which is three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    String MY_PREFS_NAME = "MyPrefsFile";
    RequestParams params = new RequestParams();
    public static final String REG_ID = "regId";
    String current_device_lng = "";
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
        String regId = prefs.getString(REG_ID, "");

        handler = new Handler();
        // getDisplayLanguage names the language in the default locale's own language, so a Spanish
        // device reports "español"; the comparison that follows is exact and case-sensitive.
        current_device_lng = Locale.getDefault().getDisplayLanguage();

        // Spanish devices get language code 2, all others 1
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            if (current_device_lng.equals("español")) {
                editor.putString("language_code", "2");
            } else {
                editor.putString("language_code", "1");
            }



        // apply saves to disk in the background, but later reads in this process see the new value
        // at once.
        editor.apply();


        handler.postDelayed(new Runnable() {


            @Override
            public void run() {

                // Each flag is stored as a string; the "true" check ignores case, and a missing
                // key reads as "" and counts as not set.
                SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                String checkedVideo = settings.getString("isVideoSeen", "");
                String isAccountCreated = settings.getString("isAccountCreated", "");
                String loginUser = settings.getString("loginUser", "");
                String managerlogin = settings.getString("managerLogin", "");

                // The checks run in order: logged-in user, then created account, then manager
                // login, then video seen, and only the first match is used; for example, with both
                // loginUser and managerLogin set to "true", MainActivity opens.
                if (loginUser.equalsIgnoreCase("true")) {
                    Intent intet = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(intet);
                    finish();
                } else if (isAccountCreated.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (managerlogin.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(SplashScreen.this, BusinessMainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (checkedVideo.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(SplashScreen.this, LoginUser.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent i = new Intent(SplashScreen.this, PlayVideoOptionActivity.class);
                    startActivity(i);
                    finish();

                }


            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending runnable, so leaving during the delay does not start the next
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
