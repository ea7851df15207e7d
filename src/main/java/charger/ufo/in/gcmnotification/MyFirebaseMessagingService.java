/*
 * Turns each incoming data message into a system notification whose tap target depends on the
 * message text and on the stored login flags. onMessageReceived passes the data "body" and "title"
 * to sendNotification. sendNotification reads managerLogin and loginUser from MyPrefsFile and
 * tests the body against string resources in a fixed order. For the matching case it picks an
 * activity intent, and for logged-in users it raises Singleton.noti. It then posts the
 * notification under id 0.
 */
package charger.ufo.in.gcmnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import charger.ufo.in.LoginUser;
import charger.ufo.in.MainActivity;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.businessAccount.BusinessLoginAccount;
import charger.ufo.in.businessAccount.BusinessMainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Held as a field, so when no branch matches, the intent chosen for an earlier message is used
     * again; before any match it is null.
     */
    Intent intent;
    String MY_PREFS_NAME = "MyPrefsFile";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Both values come from the data map and sendNotification calls methods on them directly,
        // so messages are expected to carry both "body" and "title".
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage.getData().get("body"),remoteMessage.getData().get("title"));
        }
        // Notification payloads get no handling of their own here.
        if (remoteMessage.getNotification() != null) {

        }
    }

    private void sendNotification(String messageBody, String NotificationTitle) {
        String finalplayStoreNotification = "";
        SharedPreferences settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        final String isMangerLogin = settings.getString("managerLogin", "");

        final String loginUser = settings.getString("loginUser", "");

        // Example: the title "UFO Charger Notification update" splits into four words, giving "UFO
        // Charger Notification", which the Play Store branch below matches; a title of fewer than
        // three words leaves the value empty.
        if (NotificationTitle.contains("Notification")) {
            String[] notificationStringArray = NotificationTitle.split(" ");

            if (notificationStringArray.length >= 3) {
                finalplayStoreNotification = notificationStringArray[0] + " " + notificationStringArray[1] + " " + notificationStringArray[2];
            }
        }
        // Branches are tried in order and only the first match sets the intent, so a body
        // containing several phrases is routed by the earliest branch it matches.
        if (messageBody.contains(getString(R.string.charger_requested))) {
            // Flags are stored as strings; "true" in any letter case counts as logged in, and a
            // missing flag reads as "" and fails.
            if (isMangerLogin.equalsIgnoreCase("true")) {

                Singleton s1 = Singleton.getInstance();
                // The shared flag is raised only when the target is the logged-in main screen,
                // never for the login screens.
                s1.noti = true;
                intent = new Intent(this, BusinessMainActivity.class);
                intent.putExtra("notification", "Charger Requested");
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            } else {
                intent = new Intent(this, BusinessLoginAccount.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else if (finalplayStoreNotification.equalsIgnoreCase("UFO Charger Notification")) {
            String appPackageName = getPackageName();
            try {
                // Builds a view intent for the app's own package on the market scheme; the https
                // form in the catch uses the same package name.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            }
        } else if (messageBody.contains(getString(R.string.sent_you_message_dot))) {
            if (loginUser.equalsIgnoreCase("true")) {

                Singleton s1 = Singleton.getInstance();
                s1.noti = true;
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("notification", "sent you message.");
                // Only this case forwards the full notification title, under the "business" extra.
                intent.putExtra("business", NotificationTitle);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            } else {
                intent = new Intent(this, LoginUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            }
        } else if (messageBody.contains(getString(R.string.sent_you_message)) && isMangerLogin.equalsIgnoreCase("true")) {
            if (isMangerLogin.equalsIgnoreCase("true")) {

                Singleton s1 = Singleton.getInstance();
                s1.noti = true;
                intent = new Intent(this, BusinessMainActivity.class);
                intent.putExtra("notification", "sent you message");
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            } else {
                intent = new Intent(this, LoginUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            }
        } else if (messageBody.contains(getString(R.string.sent_you_message))) {
            if (loginUser.equalsIgnoreCase("true")) {

                Singleton s1 = Singleton.getInstance();
                s1.noti = true;
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("notification", "sent you a message");
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            } else {
                intent = new Intent(this, LoginUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            }
        } else if (messageBody.contains(getString(R.string.sent_you_request))) {
            if (loginUser.equalsIgnoreCase("true")) {
                Singleton s1 = Singleton.getInstance();
                s1.noti = true;
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("notification", "sent you request");
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            } else {
                intent = new Intent(this, LoginUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else if (messageBody.contains(getString(R.string.accepted_your_charger_request))) {
            if (loginUser.equalsIgnoreCase("true")) {

                Singleton s1 = Singleton.getInstance();
                s1.noti = true;
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("notification", "Accepted your charger request");
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            } else {
                intent = new Intent(this, LoginUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else if (messageBody.contains(getString(R.string.decline_your_charger_request))) {
            if (loginUser.equalsIgnoreCase("true")) {

                Singleton s1 = Singleton.getInstance();
                s1.noti = true;
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("notification", "Decline your charger request");
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            } else {
                intent = new Intent(this, LoginUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else if (messageBody.contains(getString(R.string.near_to_you))) {
            if (loginUser.equalsIgnoreCase("true")) {

                Singleton s1 = Singleton.getInstance();
                s1.noti = true;
                intent = new Intent(this, MainActivity.class);
                // Nearby alerts open the main screen with an empty "notification" extra, unlike
                // the other user cases.
                intent.putExtra("notification", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            } else {
                intent = new Intent(this, LoginUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            }
        }


        // Request code 0 is shared by all messages, and FLAG_UPDATE_CURRENT makes the newest
        // extras replace those of an earlier pending intent; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("UFO Charger")
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Every notification uses id 0, so each new message replaces the one still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
