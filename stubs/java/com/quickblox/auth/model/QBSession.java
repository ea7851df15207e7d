// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.auth.model;

/** A REST session of the chat service. */
public class QBSession {
}
