/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served by any registry here). A small replacement
 * written for this app, not the library: the type of what Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
