/*
 * Checks that on launch the splash screen starts PlayVideoOptionActivity next and has saved
 * language code "1" by then.
 */
package charger.ufo.in;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends StandInTest {

    @Test
    public void firstRunGoesFromTheLauncherToTheIntro() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = waitForNext(splash);
        assertEquals(PlayVideoOptionActivity.class.getName(), next.getComponent().getClassName());
        // The empty default makes this fail if nothing was saved.
        assertEquals("1", prefs().getString("language_code", ""));
    }
}
