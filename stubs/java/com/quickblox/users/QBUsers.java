// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.users;

import com.quickblox.auth.QBAuth;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.rest.RestClient;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/** Chat accounts ({endpoint}/users). */
public class QBUsers {

    private QBUsers() {
    }

    /**
     * Creates the account (login, password, full name) and signs in as it. An account that already exists is
     * signed in to with the given password. The result carries the account's id and login.
     */
    public static void signUpSignInTask(final QBUser user, QBEntityCallback<QBUser> callback) {
        RestClient.async(new RestClient.Job<QBUser>() {
            @Override
            public QBUser run() throws QBResponseException, JSONException {
                JSONObject body = new JSONObject();
                body.put("login", user.getLogin() == null ? "" : user.getLogin());
                body.put("password", user.getPassword() == null ? "" : user.getPassword());
                body.put("full_name", user.getFullName() == null ? "" : user.getFullName());
                try {
                    RestClient.execute("POST", "users", body);
                } catch (QBResponseException e) {
                    if (e.getHttpStatusCode() != 422) {
                        throw e;
                    }
                }
                QBAuth.signIn(user);
                QBUser signedIn = RestClient.getSessionUser();
                if (signedIn == null) {
                    throw new QBResponseException("sign-in failed");
                }
                return signedIn;
            }
        }, callback);
    }

    /** The accounts with the given ids (unknown ids are left out). Needs a session. */
    public static void getUsersByIDs(final Collection<Integer> ids, QBEntityCallback<ArrayList<QBUser>> callback) {
        RestClient.async(new RestClient.Job<ArrayList<QBUser>>() {
            @Override
            public ArrayList<QBUser> run() throws QBResponseException, JSONException {
                StringBuilder list = new StringBuilder();
                for (Integer id : ids) {
                    if (list.length() > 0) {
                        list.append(',');
                    }
                    list.append(id);
                }
                JSONArray items = RestClient.execute("GET", "users?ids=" + list, null).getJSONArray("items");
                ArrayList<QBUser> users = new ArrayList<QBUser>();
                for (int i = 0; i < items.length(); i++) {
                    users.add(RestClient.toUser(items.getJSONObject(i)));
                }
                return users;
            }
        }, callback);
    }
}
