/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric is not served by any registry here). A small
 * replacement written for this app, not the library: with() does nothing (no crash reports are sent) and returns
 * the one Fabric object.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
