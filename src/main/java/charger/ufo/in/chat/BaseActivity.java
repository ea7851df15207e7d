package charger.ufo.in.chat;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

/**
 * Base of the chat tabs (a Fragment despite its name). isSessionActive() tells whether the chat login is up; when
 * it is not, it logs in again with the saved account and reports through onStart/onFinishSessionRecreation.
 */
public abstract class BaseActivity extends Fragment {

    private boolean recreating = false;

    public boolean isSessionActive() {
        if (ChatService.getInstance().isLoggedIn()) {
            return true;
        }
        recreateSession();
        return false;
    }

    private void recreateSession() {
        if (recreating) {
            return;
        }
        Activity activity = getActivity();
        QBUser user = activity == null ? null : ChatService.getInstance().getSavedUser(activity);
        recreating = true;
        onStartSessionRecreation();
        if (user == null) {
            finishRecreation(false);
            return;
        }
        ChatService.getInstance().login(user, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                finishRecreation(true);
            }

            @Override
            public void onError(QBResponseException errors) {
                finishRecreation(false);
            }
        });
    }

    private void finishRecreation(boolean success) {
        recreating = false;
        if (getActivity() != null) {
            onFinishSessionRecreation(success);
        }
    }

    public abstract void onStartSessionRecreation();

    public abstract void onFinishSessionRecreation(boolean success);
}
