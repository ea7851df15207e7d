/*
 * Callback through which a photo adapter reports a tapped item's position and context to its host.
 */
package charger.ufo.in;

import android.content.Context;

public interface InterfaceAddPhotos {
    void clickAddPhotos(int position, Context context);
}
