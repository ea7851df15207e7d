/*
 * Lazily created singleton that keeps the signed-up chat users and the sign-in user and password
 * set by its callers. Adding a user also puts it into ChatService's user cache, so that user's
 * name resolves in chat rows.
 */
package charger.ufo.in.chat;

import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

/** Keeps the chat account signed up / signed in on the business side. */
public class UserChatDataHolder {

    private static UserChatDataHolder dataHolder;

    private List<QBUser> qbUsersList = new ArrayList<QBUser>();
    private QBUser signInQbUser;
    private String signInUserPassword;

    private UserChatDataHolder() {
    }

    public static synchronized UserChatDataHolder getDataHolder() {
        if (dataHolder == null) {
            dataHolder = new UserChatDataHolder();
        }
        return dataHolder;
    }

    public void addQbUserToList(QBUser qbUser) {
        qbUsersList.add(qbUser);
        // Shares the id key with dialogsUsers, so an existing entry for this id is replaced.
        ChatService.getInstance().getDialogsUsers().put(qbUser.getId(), qbUser);
    }

    public void setSignInQbUser(QBUser signInQbUser) {
        this.signInQbUser = signInQbUser;
    }

    public void setSignInUserPassword(String signInUserPassword) {
        this.signInUserPassword = signInUserPassword;
    }
}
