/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics is not served by any registry here). A small
 * replacement written for this app, not the library: a kit that does nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
