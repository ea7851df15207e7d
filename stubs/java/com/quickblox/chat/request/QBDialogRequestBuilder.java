// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.chat.request;

import java.util.ArrayList;
import java.util.List;

/** Occupant changes for QBGroupChatManager.updateDialog. */
public class QBDialogRequestBuilder {

    private final List<Integer> added = new ArrayList<Integer>();
    private final List<Integer> removed = new ArrayList<Integer>();

    public QBDialogRequestBuilder() {
    }

    public QBDialogRequestBuilder addUsers(int... userIds) {
        for (int id : userIds) {
            added.add(id);
        }
        return this;
    }

    public QBDialogRequestBuilder removeUsers(int... userIds) {
        for (int id : userIds) {
            removed.add(id);
        }
        return this;
    }

    public List<Integer> getAddedUserIds() {
        return added;
    }

    public List<Integer> getRemovedUserIds() {
        return removed;
    }
}
