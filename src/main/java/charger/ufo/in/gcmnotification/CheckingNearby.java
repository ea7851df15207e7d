/*
 * Keeps a background service reporting the device's position about once a minute: each report is a
 * Volley GET that carries the user id, the latitude and longitude, and the stored registration
 * token. onCreate sets a repeating wake-up alarm that restarts this service every 60000 ms. Each
 * onStartCommand posts a runnable that refreshes the coordinates from GPSTracker and reloads two
 * SharedPreferences files. Only the first start creates the Timer whose MyTask builds and queues
 * the request. MyTask reads the fields the runnable last wrote, so later alarm restarts change
 * only the values it sends.
 */
package charger.ufo.in.gcmnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import charger.ufo.in.AppController;
import charger.ufo.in.GPSTracker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckingNearby extends Service  {

    Calendar cur_cal = Calendar.getInstance();
    protected Handler handler;
    GPSTracker gpsTracker;
    Timer mTimer;
    /**
     * These stay empty strings until a reading is taken with GPS enabled; MyTask puts them into
     * the URL either way.
     */
    String currentLatitude="";
    String currentLongitude ="";
    SharedPreferences sharedpreferences,settings;
    private final LocalBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets bound clients reach this running service instance directly.
     */
    public class LocalBinder extends Binder {
        public CheckingNearby getService() {
            // Return this instance of LocalService so clients can call public methods
            return CheckingNearby.this;
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // The PendingIntent targets this same service, so every alarm firing comes back through
        // onStartCommand rather than creating a second timer.
        Intent intent = new Intent(CheckingNearby.this, CheckingNearby.class);
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        cur_cal.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is the current time and the interval is 60000 ms; RTC_WAKEUP wakes the
        // device for each firing.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cur_cal.getTimeInMillis(), 60000, pintent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread, so this Handler, and the runnable it posts, run
        // there too.
        handler = new Handler();

        handler.post(new Runnable() {



            @Override
            public void run() {
                gpsTracker = new GPSTracker(getApplicationContext());
                if(gpsTracker.isGPSEnabled) {
                    currentLatitude=String.valueOf(gpsTracker.getLatitude());
                    currentLongitude=String.valueOf(gpsTracker.getLongitude());
                }

                // Both preference objects are assigned before the Timer is created below, so
                // MyTask never reads them while they are still null.
                sharedpreferences = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                settings = getSharedPreferences("UserDetails", MODE_PRIVATE);


                if (mTimer == null) { // one minute timer; a restart by the alarm only takes the new position
                    mTimer = new Timer();
                    TimerTask mMyTimerTask = new MyTask();
                    mTimer.scheduleAtFixedRate(mMyTimerTask, 0, 60000);
                }

            }
        });

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    String MY_PREFS_NAME = "MyPrefsFile";
    private class MyTask extends TimerTask {
        @Override
        public void run() {

            // Missing preferences fall back to empty strings, so a user with no stored userId or
            // regId still sends the request, with those parameters empty.
            String url = "https://backend.example/app_services2/index.php?task=send_notification_nearby&user_id=" + sharedpreferences.getString("userId", "")+"&latitude="+currentLatitude+"&longitude="+currentLongitude+"&token_id="+settings.getString("regId", "");

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonResponce) {
                    // Success and error both clear any request still queued under the same tag, so
                    // stale reports from earlier ticks are dropped.
                    AppController.getInstance().getRequestQueue().cancelAll("send_notification_nearby");
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppController.getInstance().getRequestQueue().cancelAll("send_notification_nearby");
                }
            });
            // The tag here must match the one passed to cancelAll above.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "send_notification_nearby");
        }
    }
}
