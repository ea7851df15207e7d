// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

/** Result of an asynchronous SDK call; delivered on the main thread. */
public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onError(QBResponseException e);
}
