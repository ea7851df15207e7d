/*
 * String constants shared by the notification classes; MyFirebaseInstanceIDService posts each
 * refreshed token to APP_SERVER_URL.
 */
package charger.ufo.in.gcmnotification;

public interface ApplicationConstants {

    public static final String APP_SERVER_URL = "http://backend.example/app_services/services.php";

    // Google project id
    public static final String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";

    public static final String MSG_KEY = "m";
}
