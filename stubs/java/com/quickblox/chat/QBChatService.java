// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.chat;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.rest.RestClient;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The chat connection. In this stand-in "logged in to chat" means holding a session of the chat service signed in
 * as the user; messages are sent and fetched over HTTP (the screens poll for new ones).
 */
public class QBChatService {

    private static QBChatService instance;

    private final QBGroupChatManager groupChatManager = new QBGroupChatManager();
    private QBUser user;

    private QBChatService() {
    }

    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    /** Logs in to chat as the user (login, password); reuses the REST session when it is already that user's. */
    public void login(final QBUser qbUser, final QBEntityCallback<Void> callback) {
        RestClient.async(new RestClient.Job<QBUser>() {
            @Override
            public QBUser run() throws QBResponseException, JSONException {
                QBUser current = RestClient.getSessionUser();
                if (current == null || qbUser.getLogin() == null || !qbUser.getLogin().equals(current.getLogin())) {
                    QBAuth.signIn(qbUser);
                    current = RestClient.getSessionUser();
                }
                if (current == null) {
                    throw new QBResponseException("Unauthorized", 401);
                }
                return current;
            }
        }, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, android.os.Bundle params) {
                synchronized (QBChatService.this) {
                    user = result;
                }
                if (callback != null) {
                    callback.onSuccess(null, params);
                }
            }

            @Override
            public void onError(QBResponseException e) {
                synchronized (QBChatService.this) {
                    user = null;
                }
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * This is true from a successful login until logout or a failed login, with no open connection
     * behind it. In the real SDK, the logged-in state follows the XMPP connection and can be lost
     * when that connection drops.
     */
    public synchronized boolean isLoggedIn() {
        return user != null;
    }

    /** The logged-in user (with id and login), or null. */
    public synchronized QBUser getUser() {
        return user;
    }

    /**
     * Here logout only clears the stored user: it sends no request and leaves the token and
     * session user held by RestClient in place. The real SDK's logout instead closes the XMPP
     * connection to the chat server.
     */
    public synchronized void logout() {
        user = null;
    }

    /** The signed-in user's dialogs; type null gives all of them. */
    public static void getChatDialogs(final QBDialogType type, QBEntityCallback<ArrayList<QBDialog>> callback) {
        RestClient.async(new RestClient.Job<ArrayList<QBDialog>>() {
            @Override
            public ArrayList<QBDialog> run() throws QBResponseException, JSONException {
                JSONArray items = RestClient.execute("GET", "dialogs", null).getJSONArray("items");
                ArrayList<QBDialog> dialogs = new ArrayList<QBDialog>();
                for (int i = 0; i < items.length(); i++) {
                    QBDialog dialog = toDialog(items.getJSONObject(i));
                    if (type == null || dialog.getType() == type) {
                        dialogs.add(dialog);
                    }
                }
                return dialogs;
            }
        }, callback);
    }

    public static void getChatDialogById(final String dialogId, QBEntityCallback<QBDialog> callback) {
        RestClient.async(new RestClient.Job<QBDialog>() {
            @Override
            public QBDialog run() throws QBResponseException, JSONException {
                return toDialog(RestClient.execute("GET", "dialogs/" + dialogId, null));
            }
        }, callback);
    }

    /** Messages of the dialog, oldest first; with afterMessageId only the newer ones. */
    public static void getDialogMessages(final QBDialog dialog, final String afterMessageId,
                                         QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        RestClient.async(new RestClient.Job<ArrayList<QBChatMessage>>() {
            @Override
            public ArrayList<QBChatMessage> run() throws QBResponseException, JSONException {
                String path = "dialogs/" + dialog.getDialogId() + "/messages"
                        + (afterMessageId == null ? "" : "?after=" + afterMessageId);
                JSONArray items = RestClient.execute("GET", path, null).getJSONArray("items");
                ArrayList<QBChatMessage> messages = new ArrayList<QBChatMessage>();
                for (int i = 0; i < items.length(); i++) {
                    messages.add(toMessage(items.getJSONObject(i)));
                }
                return messages;
            }
        }, callback);
    }

    /** Sends a text message to the dialog (it is kept in the dialog's history). */
    public void sendMessage(final QBDialog dialog, final QBChatMessage message,
                            QBEntityCallback<QBChatMessage> callback) {
        RestClient.async(new RestClient.Job<QBChatMessage>() {
            @Override
            public QBChatMessage run() throws QBResponseException, JSONException {
                JSONObject body = new JSONObject().put("message", message.getBody());
                return toMessage(RestClient.execute("POST", "dialogs/" + dialog.getDialogId() + "/messages", body));
            }
        }, callback);
    }

    static QBDialog toDialog(JSONObject json) throws JSONException {
        QBDialog dialog = new QBDialog();
        dialog.setDialogId(json.getString("_id"));
        dialog.setType("PRIVATE".equals(json.optString("type")) ? QBDialogType.PRIVATE : QBDialogType.GROUP);
        dialog.setName(json.isNull("name") ? null : json.optString("name", null));
        dialog.setPhoto(json.isNull("photo") ? null : json.optString("photo", null));
        dialog.setUserId(json.optInt("user_id"));
        ArrayList<Integer> occupants = new ArrayList<Integer>();
        JSONArray ids = json.optJSONArray("occupants_ids");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                occupants.add(ids.getInt(i));
            }
        }
        dialog.setOccupantsIds(occupants);
        return dialog;
    }

    private static QBChatMessage toMessage(JSONObject json) throws JSONException {
        QBChatMessage message = new QBChatMessage();
        message.setId(String.valueOf(json.getInt("_id")));
        message.setDialogId(json.getString("chat_dialog_id"));
        message.setSenderId(json.getInt("sender_id"));
        message.setBody(json.getString("message"));
        message.setDateSent(json.optLong("date_sent"));
        return message;
    }
}
