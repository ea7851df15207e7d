// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.chat.model;

/** Kind of a dialog: one-to-one or a group. */
public enum QBDialogType {
    PRIVATE,
    GROUP
}
