package charger.ufo.in.businessAccount;

import android.view.View;

/**
 * A short press effect for a tapped view: it dims and comes back.
 */
public class ClickEffect {

    private static final float PRESSED_ALPHA = 0.5f;
    private static final long DURATION = 150;

    public static void buttonEffect(final View v) {
        if (v == null) {
            return;
        }
        v.animate().cancel();
        v.setAlpha(PRESSED_ALPHA);
        v.animate().alpha(1f).setDuration(DURATION).start();
    }
}
