/*
 * When Firebase issues a new registration token, it is saved as "regId" in the UserDetails
 * preferences, where CheckingNearby reads it. The token is then posted to APP_SERVER_URL.
 */
package charger.ufo.in.gcmnotification;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * This one params object is reused for every refresh; put replaces the earlier "regId" value.
     */
    RequestParams params = new RequestParams();
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences settings = getSharedPreferences("UserDetails", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("regId",refreshedToken);
        // commit writes synchronously, so the token is stored before the network call starts.
        editor.commit();
        storeRegIdinServer(refreshedToken);
    }
    private void storeRegIdinServer(final String token) {
        params.put("regId", token);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ApplicationConstants.APP_SERVER_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("success",response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
            }
        });
    }
}
