// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.rest.RestClient;
import com.quickblox.users.model.QBUser;

import org.json.JSONException;
import org.json.JSONObject;

/** Sessions of the chat service (POST/DELETE {endpoint}/session). */
public class QBAuth {

    private QBAuth() {
    }

    /** An application session, without a signed-in user. */
    public static void createSession(QBEntityCallback<QBSession> callback) {
        createSession(null, callback);
    }

    /** A session signed in as the given user (login and password). */
    public static void createSession(final QBUser user, QBEntityCallback<QBSession> callback) {
        RestClient.async(new RestClient.Job<QBSession>() {
            @Override
            public QBSession run() throws QBResponseException, JSONException {
                return signIn(user);
            }
        }, callback);
    }

    /** Ends the current session. */
    public static void deleteSession(QBEntityCallback<Void> callback) {
        RestClient.async(new RestClient.Job<Void>() {
            @Override
            public Void run() throws QBResponseException {
                if (RestClient.getToken() != null) {
                    try {
                        RestClient.execute("DELETE", "session", null);
                    } finally {
                        RestClient.setSession(null, null);
                    }
                }
                return null;
            }
        }, callback);
    }

    /** Background part of createSession, shared with QBUsers. */
    public static QBSession signIn(QBUser user) throws QBResponseException, JSONException {
        JSONObject body = new JSONObject();
        if (user != null) {
            body.put("login", user.getLogin() == null ? "" : user.getLogin());
            body.put("password", user.getPassword() == null ? "" : user.getPassword());
        }
        JSONObject answer = RestClient.execute("POST", "session", body);
        String token = answer.getString("token");
        JSONObject userJson = answer.optJSONObject("user");
        RestClient.setSession(token, userJson == null ? null : RestClient.toUser(userJson));
        return new QBSession();
    }
}
