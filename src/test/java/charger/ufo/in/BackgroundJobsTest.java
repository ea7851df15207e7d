/*
 * Drives the app's background work under Robolectric: the messaging token service, the push
 * messaging service that turns a server push into a notification, and the nearby check that
 * reports the position. Tests make server-side events happen through `task` and `StubServer`, read
 * back the push text the server sent with `lastPushTo`, and feed that text to `push`. `tap` then
 * opens the notification's screen. The tests check which screen each push leads to, depending on
 * who `signIn` says is signed in. They share process-wide state: the preferences, `Singleton` and
 * `StubServer`'s recorded pushes.
 */
package charger.ufo.in;

import static charger.ufo.in.MainScreenJobsTest.idle;
import static charger.ufo.in.MainScreenJobsTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ListView;

import charger.ufo.in.businessAccount.BusinessLoginAccount;
import charger.ufo.in.businessAccount.BusinessMainActivity;
import charger.ufo.in.fragment.ChatCummunityContacts;
import charger.ufo.in.fragment.FriendsRequestFragment;
import charger.ufo.in.fragment.RequestMoreTimeFragment;
import charger.ufo.in.gcmnotification.CheckingNearby;
import charger.ufo.in.gcmnotification.MyFirebaseInstanceIDService;
import charger.ufo.in.gcmnotification.MyFirebaseMessagingService;
import charger.ufo.in.stub.StubServer;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class BackgroundJobsTest extends StandInTest {

    /** The push service hands the app's service one message (the host's part); returns the notification's intent. */
    static Intent push(String title, String body) {
        // Delivers the extras the way the messaging service receives them; `startCommand` runs the
        // service's handling synchronously on this thread.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent().putExtra("title", title).putExtra("body", body)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0, so each call sees the newest one only because
        // the service reuses that id; the body assertion checks it is the one just posted.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(body, shadowOf(n).getContentText().toString());
        // The saved intent inside the notification's pending intent is the screen a tap would
        // open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static String lastPushTo(String to) {
        List<StubServer.Push> all = StubServer.pushes();
        // Walks backwards so the newest push to that recipient wins, e.g. two pushes to "user:1"
        // return the later body; returns null when none matches.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).to.equals(to)) {
                return all.get(i).body;
            }
        }
        return null;
    }

    static void signIn(String user, String manager) {
        // The two sign-in flags are strings; ("true","false") is a user and ("false","true") a
        // manager, and the ids are fixed so server tasks in the tests can name user 1, manager 101
        // and business 1. `commit` writes synchronously, so the next screen sees them.
        prefs().edit().putString("loginUser", user).putString("managerLogin", manager).putString("userId", "1")
                .putString("managerId", "101").putString("business_id", "1").commit();
        // Puts the main screen on tab 1 before it opens, so routing starts from a known tab.
        Singleton.getInstance().tab_number = 1;
    }

    /** Opens the notification's screen as a tap would; returns the screen it goes on to, or null. */
    static Intent tap(Intent notified) {
        android.app.Activity a = open(notified);
        if (a instanceof MainActivity) {
            // A main screen first finishes its load, since its routing waits for the tabs to
            // exist.
            idle((MainActivity) a);
        }
        // Runs work posted to the main looper, such as a delayed start of the routed screen,
        // before looking for it.
        ShadowLooper.idleMainLooper();
        // Null means the opened screen started nothing further.
        return shadowOf(a).getNextStartedActivity();
    }

    static String screen(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void j41_tokenIsSavedAndPostedToTheServer() {
        // Running the token service makes it store the token and post it to the server.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        final String token = FirebaseInstanceId.getInstance().getToken();
        // "UserDetails"/"regId" is where the token must land for later pushes to be addressed.
        assertEquals(token, app().getSharedPreferences("UserDetails", 0).getString("regId", ""));
        // The post happens off the main thread, so the test polls until the server has it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.pushTokens().contains(token);
            }
        });
    }

    @Test
    public void j42_eachPushOpensItsScreenForASignedInUser() throws Exception {
        StubServer.reset();
        givePosition(28.5710, 77.2390); // by Spice Route Diner: the restaurants sorted differ from the server's order
        signIn("true", "false");
        // Creates a charger request from user 1 at business 3, then has the server accept it; the
        // acceptance is what sends a push to "user:1".
        task("charger_request&user_id=1&business_id=3");
        StubServer.assignRequest("1", "3");
        // An array, so the anonymous callback can count resumes of any activity.
        final int[] resumed = new int[1];
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                resumed[0]++;
            }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // The body is whatever the server sent, so the notification text the app parses matches
        // the server's wording.
        Intent i = push("UFO Charger", lastPushTo("user:1"));
        assertEquals("Accepted your charger request", i.getStringExtra("notification"));
        assertEquals(RequestMoreTimeFragment.class.getName(), screen(tap(i)));
        assertEquals(1, resumed[0]); // routed once the tabs came, without resuming the screen again

        // User 3 sends user 1 a friend request; its push leads to the friend-requests screen.
        task("send_request&user_id=3&visitior_id=1");
        i = push("UFO Charger", lastPushTo("user:1"));
        assertEquals(FriendsRequestFragment.class.getName(), screen(tap(i)));

        i = push("UFO Charger", "Ravi Kumar sent you message");
        assertEquals(MainActivity.class.getName(), screen(i));
        assertEquals(ChatCummunityContacts.class.getName(), screen(tap(i)));

        i = push("2 in Restaurant", "Spice Route Diner sent you message.");
        // Tapping a business message opens its profile with a "position" extra that indexes the
        // sorted business list; because sorting by distance differs from the server's order, the
        // id check proves the position was looked up after sorting.
        Intent profile = tap(i);
        assertEquals(RestaurantProfileAbout.class.getName(), screen(profile));
        assertEquals("2", Singleton.getInstance().BusinessArray.get(profile.getIntExtra("position", -1)).getId());
        profile = tap(push("4 in Hotel & Resorts", "Hilltop Inn sent you message."));
        assertEquals("4", Singleton.getInstance().BusinessArray.get(profile.getIntExtra("position", -1)).getId());

        // Both a declined request and a nearby alert open the main screen and start nothing
        // further.
        for (String body : new String[] {"Blue Moon Lounge Decline your charger request", "Hilltop Inn is near to you"}) {
            i = push("UFO Charger", body);
            assertEquals(MainActivity.class.getName(), screen(i));
            assertNull(tap(i)); // the main screen itself
        }
        // The update notification's intent points at the app's store page.
        i = push("UFO Charger Notification", "A new version is out");
        assertEquals("market://details?id=charger.ufo.in", i.getDataString());
    }

    @Test
    public void j42_pushRoutesByWhoIsSignedIn() {
        // Signed in as a manager, user-side push texts route to the business home screen with the
        // text after the sender's name as the "notification" extra.
        signIn("false", "true");
        Intent i = push("UFO Charger", "Asha Verma Charger Requested");
        assertEquals(BusinessMainActivity.class.getName(), screen(i));
        assertEquals("Charger Requested", i.getStringExtra("notification"));
        final BusinessMainActivity home = open(i);
        // The business home must finish its list load before the next push, or the two loads
        // overlap.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) home.findViewById(R.id.listView)).getAdapter() != null;
            }
        });
        i = push("UFO Charger", "Asha Verma sent you message");
        assertEquals(BusinessMainActivity.class.getName(), screen(i));
        assertEquals("sent you message", i.getStringExtra("notification"));
        assertEquals(ChatCummunityContacts.class.getName(), screen(tap(i)));

        // With nobody signed in, manager pushes go to the business login and user pushes to the
        // user login.
        signIn("false", "false");
        assertEquals(BusinessLoginAccount.class.getName(), screen(push("UFO Charger", "Asha Verma Charger Requested")));
        for (String body : new String[] {"Ravi Kumar sent you message", "Ravi Kumar sent you request",
                "Green Leaf Kitchen Accepted your charger request", "Green Leaf Kitchen is near to you"}) {
            assertEquals(LoginUser.class.getName(), screen(push("UFO Charger", body)));
        }
    }

    @Test
    public void j43_nearbyCheckSendsThePositionOnceAMinute() throws Exception {
        // A unique email each run, so the signup never collides with an account from an earlier
        // run.
        final String email = "nearby" + System.nanoTime() + "@example.com";
        String id = task("user_signup&full_name=Near%20By&password=secret123&email=" + email)
                .getJSONObject("all_info").getString("id");
        prefs().edit().putString("userId", id).commit();
        // The nearby check needs a stored token to address its push to this user.
        app().getSharedPreferences("UserDetails", 0).edit().putString("regId", "token-" + id).commit();
        givePosition(28.6310, 77.2170); // by Blue Moon Lounge
        // The controller is kept so the same service instance can be restarted later, as the alarm
        // would.
        ServiceController<CheckingNearby> service = Robolectric.buildService(CheckingNearby.class).create();
        service.startCommand(0, 1);
        final String to = "user:" + id;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lastPushTo(to) != null;
            }
        });
        // The push names the nearest business with chargers, and the server stored the latitude
        // that was sent.
        assertEquals("Blue Moon Lounge is near to you", lastPushTo(to)); // the nearest business with chargers
        assertEquals("28.631", position(email));

        givePosition(28.6200, 77.2100); // the alarm restarts it a minute later: no second timer, no extra send
        service.startCommand(0, 2);
        // Gives a second send 1.5 s to show up, idling the main looper in 50 ms steps and sleeping
        // so background threads also run; an unchanged latitude proves the restart neither started
        // a second timer nor sent the new position.
        long end = SystemClock.uptimeMillis() + 1500;
        while (SystemClock.uptimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("28.631", position(email));
    }

    static String position(String email) throws Exception {
        // Signing in returns the stored account, whose latitude the nearby check updates.
        JSONObject u = task("user_signin&password=secret123&email=" + email).getJSONObject("all_info");
        return u.getString("latitude");
    }
}
