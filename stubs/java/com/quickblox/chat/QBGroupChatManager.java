// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.chat;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.rest.RestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Creates, changes and deletes dialogs ({endpoint}/dialogs) as the signed-in user. */
public class QBGroupChatManager {

    QBGroupChatManager() {
    }

    /**
     * Creates a dialog. GROUP: the creator becomes its owner and an occupant. PRIVATE: the existing dialog of the
     * two users is returned when there is one. The result carries the id given by the service.
     */
    public void createDialog(final QBDialog dialog, QBEntityCallback<QBDialog> callback) {
        RestClient.async(new RestClient.Job<QBDialog>() {
            @Override
            public QBDialog run() throws QBResponseException, JSONException {
                JSONObject body = new JSONObject();
                body.put("type", dialog.getType() == null ? QBDialogType.GROUP.name() : dialog.getType().name());
                if (dialog.getName() != null) {
                    body.put("name", dialog.getName());
                }
                if (dialog.getPhoto() != null) {
                    body.put("photo", dialog.getPhoto());
                }
                body.put("occupants_ids", ids(dialog.getOccupants()));
                return QBChatService.toDialog(RestClient.execute("POST", "dialogs", body));
            }
        }, callback);
    }

    /** Sends the dialog's name and photo and the builder's occupant changes; returns the dialog as changed. */
    public void updateDialog(final QBDialog dialog, final QBDialogRequestBuilder requestBuilder,
                             QBEntityCallback<QBDialog> callback) {
        RestClient.async(new RestClient.Job<QBDialog>() {
            @Override
            public QBDialog run() throws QBResponseException, JSONException {
                JSONObject body = new JSONObject();
                if (dialog.getName() != null) {
                    body.put("name", dialog.getName());
                }
                if (dialog.getPhoto() != null) {
                    body.put("photo", dialog.getPhoto());
                }
                if (requestBuilder != null) {
                    body.put("push_all", new JSONObject().put("occupants_ids", ids(requestBuilder.getAddedUserIds())));
                    body.put("pull_all", new JSONObject().put("occupants_ids",
                            ids(requestBuilder.getRemovedUserIds())));
                }
                return QBChatService.toDialog(RestClient.execute("PUT", "dialogs/" + dialog.getDialogId(), body));
            }
        }, callback);
    }

    /** forceDelete: the owner deletes the dialog for everyone; otherwise the user leaves it. */
    public void deleteDialog(final String dialogId, final boolean forceDelete, QBEntityCallback<Void> callback) {
        RestClient.async(new RestClient.Job<Void>() {
            @Override
            public Void run() throws QBResponseException {
                RestClient.execute("DELETE", "dialogs/" + dialogId + (forceDelete ? "?force=1" : ""), null);
                return null;
            }
        }, callback);
    }

    private static JSONArray ids(Iterable<Integer> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Integer id : list) {
                array.put(id.intValue());
            }
        }
        return array;
    }
}
