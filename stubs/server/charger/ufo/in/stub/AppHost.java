/*
 * Stand-in for the Android device that hosts the app (not part of the app): runs the launcher SplashScreen under
 * Robolectric, against the server stand-in, and prints the screens it goes through.
 * Start: mvn -q test -Dtest=AppHost
 */
package charger.ufo.in.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import charger.ufo.in.SplashScreen;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS serves the stand-in's https
public class AppHost {

    @Test
    public void launch() throws Exception {
        StubServer.start();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("started " + screen.getClass().getName());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println(screen.getClass().getSimpleName() + " -> "
                + (next == null ? "(stays)" : next.getComponent().getClassName()));
    }
}
