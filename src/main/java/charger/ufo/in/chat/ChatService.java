/*
 * Single process-wide entry point to the QuickBlox chat. login() merges overlapping requests into
 * one session-plus-chat login and answers each waiting callback through finishLogin. getSavedUser
 * rebuilds the credentials from the saved app login. Dialog and message calls pass straight to the
 * SDK. dialogsUsers caches chat users by id; login, friend lists and loadUsers fill it,
 * getUserName reads it for display, and logout clears it.
 */
package charger.ufo.in.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import charger.ufo.in.ModelClass.NewMatches_Model;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's access to the chat: login/logout, the user's dialogs, messages, and a cache of the people met in
 * dialogs (chat user id -> user).
 */
public class ChatService {

    /**
     * A chat login is a prefix plus the app's id: userId "42" gives "UFO42", and managerId "7"
     * gives "UFOM7".
     */
    public static final String USER_LOGIN_PREFIX = "UFO";
    public static final String USER_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
    public static final String MANAGER_LOGIN_PREFIX = "UFOM";
    public static final String MANAGER_PASSWORD = "<QB_USER_PASSWORD>";

    private static ChatService instance;

    /**
     * Chat user id to user. A later put for the same id replaces the earlier entry.
     */
    private Map<Integer, QBUser> dialogsUsers = new HashMap<Integer, QBUser>();
    private QBUser loginUser;
    /**
     * True from the start of createSession until finishLogin.
     */
    private boolean loggingIn = false;
    /**
     * Callbacks waiting for the running or next login result; finishLogin swaps in a new list.
     */
    private List<QBEntityCallback<Void>> waitingForLogin = new ArrayList<QBEntityCallback<Void>>();

    private ChatService() {
    }

    /**
     * Creates the instance lazily on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    // Login to chat: a session signed in as the user, then the chat connection
    public void login(final QBUser user, QBEntityCallback<Void> callback) {
        if (callback != null) {
            // Queued before the checks below, so the paths that return early are still answered,
            // through finishLogin or the running login.
            waitingForLogin.add(callback);
        }
        QBUser current = QBChatService.getInstance().getUser();
        // The chat connection is already logged in as this login and no login is running, so the
        // queued callbacks get success without a new session.
        if (!loggingIn && current != null && current.getLogin() != null
                && current.getLogin().equals(user.getLogin())) {
            finishLogin(null);
            return;
        }
        // A second request during a login only waits. Its callback gets the running login's
        // result, even if it asked for another user.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        loginUser = user;
        // The REST session is created first; only on its success does the chat connection log in
        // with the same user.
        QBAuth.createSession(user, new QBEntityCallback<com.quickblox.auth.model.QBSession>() {
            @Override
            public void onSuccess(com.quickblox.auth.model.QBSession session, Bundle params) {
                QBChatService.getInstance().login(user, new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void result, Bundle bundle) {
                        QBUser me = QBChatService.getInstance().getUser();
                        if (me != null) {
                            // Caches the user's own record, so getUserName also resolves the
                            // user's own id.
                            dialogsUsers.put(me.getId(), me);
                        }
                        finishLogin(null);
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        finishLogin(errors);
                    }
                });
            }

            @Override
            public void onError(QBResponseException errors) {
                finishLogin(errors);
            }
        });
    }

    private void finishLogin(QBResponseException errors) {
        // Cleared before the callbacks run, so a callback can start a new login. The list is
        // swapped first, so callbacks added while they run go to the new list, not the one being
        // walked.
        loggingIn = false;
        List<QBEntityCallback<Void>> callbacks = waitingForLogin;
        waitingForLogin = new ArrayList<QBEntityCallback<Void>>();
        for (QBEntityCallback<Void> callback : callbacks) {
            if (errors == null) {
                // Success hands each callback a null result and an empty Bundle.
                callback.onSuccess(null, new Bundle());
            } else {
                callback.onError(errors);
            }
        }
    }

    public boolean logout() {
        QBChatService.getInstance().logout();
        QBAuth.deleteSession(null);
        // Clearing the cache drops names tied to the old account; the method always returns true.
        loginUser = null;
        dialogsUsers.clear();
        return true;
    }

    public boolean isLoggedIn() {
        return QBChatService.getInstance().isLoggedIn();
    }

    /** The logged-in chat user, or null. */
    public QBUser getCurrentUser() {
        return QBChatService.getInstance().getUser();
    }

    /** The chat account to log in again with: the last one used, else the one the saved app login belongs to. */
    public QBUser getSavedUser(Context context) {
        // The last user passed to login wins over the saved prefs, and it is set when a login
        // starts, even if that login later failed.
        if (loginUser != null) {
            return loginUser;
        }
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        QBUser user = new QBUser();
        // Manager accounts use the saved quickBloxLogin, else the prefix plus managerId, and give
        // null when both are empty. Other accounts need userId and give null without it.
        if ("true".equals(prefs.getString("managerLogin", ""))) {
            String login = prefs.getString("quickBloxLogin", "");
            if (login.equals("")) {
                String managerId = prefs.getString("managerId", "");
                if (managerId.equals("")) {
                    return null;
                }
                login = MANAGER_LOGIN_PREFIX + managerId;
            }
            user.setLogin(login);
            user.setPassword(MANAGER_PASSWORD);
        } else {
            String userId = prefs.getString("userId", "");
            if (userId.equals("")) {
                return null;
            }
            user.setLogin(USER_LOGIN_PREFIX + userId);
            user.setPassword(USER_PASSWORD);
        }
        return user;
    }

    // All dialogs of the logged-in user
    public void getDialogs(QBEntityCallback<ArrayList<QBDialog>> callback) {
        QBChatService.getChatDialogs(null, callback);
    }

    // The dialog with this id (the user must be an occupant)
    public void getDialog(String dialogId, QBEntityCallback<QBDialog> callback) {
        QBChatService.getChatDialogById(dialogId, callback);
    }

    // The one-to-one dialog with this chat user; made when there is none yet
    public void getPrivateDialog(int opponentId, QBEntityCallback<QBDialog> callback) {
        QBDialog dialog = new QBDialog();
        dialog.setType(QBDialogType.PRIVATE);
        ArrayList<Integer> occupants = new ArrayList<Integer>();
        occupants.add(opponentId);
        dialog.setOccupantsIds(occupants);
        // A PRIVATE dialog whose only listed occupant is the opponent; the current user is not
        // added here.
        QBChatService.getInstance().getGroupChatManager().createDialog(dialog, callback);
    }

    // Messages of a dialog newer than afterMessageId (all of them when null)
    public void getMessages(QBDialog dialog, String afterMessageId,
                            QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBChatService.getDialogMessages(dialog, afterMessageId, callback);
    }

    public void sendMessage(QBDialog dialog, String text, QBEntityCallback<QBChatMessage> callback) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(text);
        // The message carries the dialog id as well as being sent through the dialog.
        message.setDialogId(dialog.getDialogId());
        QBChatService.getInstance().sendMessage(dialog, message, callback);
    }

    // Remember the friends chosen for a dialog, so their names are known by chat user id
    public void addDialogsMatchUsers(List<NewMatches_Model> users) {
        for (NewMatches_Model model : users) {
            try {
                QBUser user = new QBUser();
                // A quickblox_id that is empty or not a number throws here, and the friend is
                // skipped. A valid entry replaces any cached user with the same id, including one
                // loaded from the server.
                user.setId(Integer.parseInt(model.getQuickblox_id()));
                user.setLogin(model.getQuickblox_login());
                user.setFullName(model.getFull_name());
                dialogsUsers.put(user.getId(), user);
            } catch (NumberFormatException e) {
                // a friend without a chat account
            }
        }
    }

    public void addDialogsUsers(List<QBUser> users) {
        for (QBUser user : users) {
            dialogsUsers.put(user.getId(), user);
        }
    }

    public Map<Integer, QBUser> getDialogsUsers() {
        return dialogsUsers;
    }

    // Fetch the users not known yet among these ids
    public void loadUsers(Collection<Integer> ids, final QBEntityCallback<Void> callback) {
        // Collects ids that are not null, not cached and not already listed. Example: [5, 5, null,
        // 9] with 9 cached gives [5].
        ArrayList<Integer> missing = new ArrayList<Integer>();
        for (Integer id : ids) {
            if (id != null && !dialogsUsers.containsKey(id) && !missing.contains(id)) {
                missing.add(id);
            }
        }
        if (missing.isEmpty()) {
            // With nothing to fetch, the callback runs at once, before loadUsers returns.
            callback.onSuccess(null, new Bundle());
            return;
        }
        QBUsers.getUsersByIDs(missing, new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                addDialogsUsers(users);
                callback.onSuccess(null, params);
            }

            @Override
            public void onError(QBResponseException errors) {
                callback.onError(errors);
            }
        });
    }

    // Name to show for a chat user
    public String getUserName(Integer id) {
        // Order of choice: the full name if not empty, else the login, else "". An id that is null
        // or not cached also gives "".
        QBUser user = id == null ? null : dialogsUsers.get(id);
        if (user == null) {
            return "";
        }
        if (user.getFullName() != null && !user.getFullName().equals("")) {
            return user.getFullName();
        }
        return user.getLogin() == null ? "" : user.getLogin();
    }
}
