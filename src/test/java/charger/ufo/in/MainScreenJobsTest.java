/*
 * Exercises the main business screen under Robolectric: category tabs, swipe and pull gestures,
 * search, sorting, the side menu, profile and business photo uploads, sharing and the exit prompt.
 * Every test starts from mainScreen, which writes a signed-in user's preferences, sets a device
 * position and the Singleton's tab state, builds MainActivity and waits in idle until tabs exist
 * and no progress dialog shows. The list helpers lay out ListView rows through Robolectric's
 * shadow so rows can be read by index. task reads the app server's JSON directly to confirm what
 * uploads and requests stored. StubServer.failing is set just around one step to fail matching
 * requests, then cleared.
 */
package charger.ufo.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.fragment.ChatCummunityContacts;
import charger.ufo.in.fragment.FriendsRequestFragment;
import charger.ufo.in.fragment.RequestMoreTimeFragment;
import charger.ufo.in.stub.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenJobsTest extends StandInTest {

    /** Signs in as LoginUser leaves it after user_signin, near the seed businesses, and opens the main screen. */
    static MainActivity mainScreen(String userId) {
        // The position is set before building, because the distances and the nearest-first order
        // are taken from it.
        givePosition(28.6139, 77.2090);
        prefs().edit().putString("loginUser", "true").putString("userId", userId).putString("fullName", "Asha Verma")
                .putString("profileImage", "user_asha.png").putString("language_code", "1").commit();
        // These Singleton fields outlive activities, so they are set before each build; tab_number
        // 1 gives the selected position 1 that j8 checks.
        Singleton.getInstance().noti = false;
        Singleton.getInstance().tab_number = 1;
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(m);
        return m;
    }

    /** Waits until the screen has its tabs and no progress dialog shows. */
    static void idle(final MainActivity m) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // A progress dialog still showing means a load is still running, so tabs
                    // appearing is not enough on its own.
                    if (d instanceof ProgressDialog && d.isShowing()) {
                        return false;
                    }
                }
                // Also true after a failed load, as long as the tabs were built.
                return m.tabLayout.getTabCount() > 0;
            }
        });
    }

    static ListView list(Activity m, int id) {
        ListView l = (ListView) m.findViewById(id);
        // populateItems lays out the adapter's rows as the list's children, which getChildAt
        // needs; without it the list has no children in these tests.
        shadowOf(l).populateItems();
        return l;
    }

    static String row(MainActivity m, int i, int id) {
        // Reads a TextView of the i-th laid-out row; i must be below getChildCount.
        return ((TextView) list(m, R.id.business_list).getChildAt(i).findViewById(id)).getText().toString();
    }

    static String names(MainActivity m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list(m, R.id.business_list).getChildCount(); i++) {
            // Joins the row titles with ", " in list order, so assertions check both the names and
            // their order.
            sb.append(sb.length() > 0 ? ", " : "").append(row(m, i, R.id.textBar));
        }
        return sb.toString();
    }

    static void swipe(View v, float fromX, float toX, float fromY, float toY) {
        // Down, two moves and up, 30 ms apart; the first move is only 10 px down, the second
        // reaches the midpoint and the release lands at the end point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, fromX, fromY + 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A task of the app server stand-in, asked over HTTP: its "response" object. */
    static JSONObject task(String query) throws Exception {
        // Talks to the app server on a different path than ChatJobsTest's task does.
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/api/index.php?task=" + query)
                .openConnection();
        // try-with-resources closes the stream and the Scanner; the \A delimiter makes next()
        // return the whole body, and failures pass up as checked exceptions.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONObject("response");
        }
    }

    /** A JPEG file, as the camera or the gallery would leave it. */
    static File jpeg(File f) throws Exception {
        // Makes the parent folders, so a camera output path in a folder that does not exist yet
        // can still be written.
        f.getParentFile().mkdirs();
        // A 64 by 48 RGB image with a filled rectangle gives ImageIO a real JPEG to write under
        // the given name, which later checks expect in the saved name.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(8, 8, 30, 20);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Runs the main looper's pending tasks, so the click's effects, such as a dismissal or a
        // reordered list, are done before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void j8_browseByCategoryTabsAndSwipe() {
        StubServer.reset();
        MainActivity m = mainScreen("1");
        TabLayout tabs = m.tabLayout;
        // Five category tabs, Favourite first, and the screen opens on position 1.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Favourite", tabs.getTabAt(0).getText());
        assertEquals("Restaurant", tabs.getTabAt(1).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        // nearest first, with the distance from the Directions stand-in
        assertEquals("Green Leaf Kitchen, Spice Route Diner", names(m));
        // The row's text is the failure message if the distance is missing.
        assertTrue(row(m, 0, R.id.distancesText), row(m, 0, R.id.distancesText).contains("0.7 km"));

        ListView rows = list(m, R.id.business_list);
        int below = rows.getChildAt(rows.getChildCount() - 1).getBottom() + 50; // where no row takes the touch
        // The release is 350 px left of the touch at the same height.
        swipe(rows, 400, 50, below, below); // to the left: the next tab
        idle(m);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("Hilltop Inn, Lakeview Residency", names(m));
        tabs.getTabAt(3).select();
        idle(m);
        assertEquals("Blue Moon Lounge", names(m));
        tabs.getTabAt(4).select();
        idle(m);
        assertEquals(5, tabs.getTabCount()); // one set of tabs, however often a tab is chosen
        TextView empty = (TextView) m.findViewById(R.id.no_business_txt);
        // Tab 4 has no businesses in the data, so its empty message shows instead of rows.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("There is no shopping mall to display", empty.getText().toString());

        // issue 20, #34: a place that opens later today shows closed
        Calendar at = Calendar.getInstance();
        // Opening is 30 minutes ahead and closing 60 minutes ahead, in 12-hour form with an AM/PM
        // marker; for example at 10:00 AM, from is 10:30 AM and to is 11:00 AM.
        at.add(Calendar.MINUTE, 30);
        String from = new SimpleDateFormat("hh:mm a").format(at.getTime());
        at.add(Calendar.MINUTE, 30);
        String to = new SimpleDateFormat("hh:mm a").format(at.getTime());
        // Skipped when the closing time falls on the next day, as the window would no longer lie
        // later today.
        if (at.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            tabs.getTabAt(1).select();
            // Changes every day's hours on the first business cached in the Singleton for the
            // Restaurant tab.
            Detail_Model d = Singleton.getInstance().BusinessArray.get(0);
            d.setMondaystart(from); d.setTuesdaystarttime(from); d.setWednesday_start_time(from);
            d.setThursday_start_time(from); d.setFriday_start_time(from); d.setSaturday_start_time(from);
            d.setSunday_start_time(from); d.setMonday_end_time(to); d.setTuesday_end_time(to);
            d.setWednesday_end_time(to); d.setThursday_end_time(to); d.setFriday_end_time(to);
            d.setSaturday_end_time(to); d.setSunday_end_time(to);
            ListView l = (ListView) m.findViewById(R.id.business_list);
            // A fresh row 0 built through the adapter reads the changed hours and must show the
            // closed text.
            assertEquals(m.getString(R.string.close), ((TextView) l.getAdapter().getView(0, null, l)
                    .findViewById(R.id.txtTimmimg)).getText().toString());
        }
        // #9: a screen opened again on the first tab (Favourite) shows that tab's list
        tabs.getTabAt(0).select();
        idle(m);
        // Built without mainScreen, so tab_number is not set back and the selection made just
        // before decides the opening tab.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(again);
        assertEquals(0, again.tabLayout.getSelectedTabPosition());
        assertEquals("There is no favourite to display",
                ((TextView) again.findViewById(R.id.no_business_txt)).getText().toString());
        // #45: a failed Directions lookup gives no distance (0.0), not the previous business's
        StubServer.failing = "destination=28.5700,77.2400"; // Spice Route Diner
        // The failure is active only while mainScreen builds and loads, then cleared.
        MainActivity far = mainScreen("1");
        StubServer.failing = "";
        // With its lookup failed, that business gets 0.0 and sorts first, ahead of the one that is
        // in fact nearer.
        assertEquals("Spice Route Diner, Green Leaf Kitchen", names(far));
        assertTrue(row(far, 0, R.id.distancesText).contains(" 0.0 km"));
    }

    @Test
    public void j9_pullToRefreshReloadsTheCategory() throws Exception {
        MainActivity m = mainScreen("1");
        assertEquals("Green Leaf Kitchen, Spice Route Diner", names(m));
        givePosition(28.5710, 77.2390); // the user drives to the other restaurant
        final SwipeRefreshLayout pull = (SwipeRefreshLayout) m.findViewById(R.id.swipeContainer);
        // Drags straight down from y 20 to y 600 to start the refresh.
        swipe(pull, 100, 100, 20, 600);
        final Canvas frame = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // ViewGroup.drawChild is protected, so reflection opens it; a 100 by 100 bitmap canvas is
        // enough to draw on.
        final Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (int i = 0; i < pull.getChildCount(); i++) { // the display's frames run the spinner's animation
                    drawChild.invoke(pull, frame, pull.getChildAt(i), SystemClock.uptimeMillis());
                }
                // Done once the layout stops refreshing after the reload.
                return !pull.isRefreshing();
            }
        });
        idle(m);
        assertEquals(5, m.tabLayout.getTabCount());
        assertEquals(1, m.tabLayout.getSelectedTabPosition());
        // Reloaded from the new position, the order flips to the other restaurant first, while the
        // tab count and Restaurant selection stay.
        assertEquals("Spice Route Diner, Green Leaf Kitchen", names(m));
    }

    @Test
    public void j10_searchByNameInTheTab() {
        MainActivity m = mainScreen("1");
        click(m, R.id.searchInageButton);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("SPICE");
        // The list filters as the text changes, matching names regardless of case.
        assertEquals("Spice Route Diner", names(m));
        // The clear button closes the dialog and brings back the full list.
        clickInDialog(R.id.searchcut);
        assertFalse(search.isShowing());
        assertEquals("Green Leaf Kitchen, Spice Route Diner", names(m));

        // issue 20, #22: after a failed load there is no list yet; searching and sorting must not crash
        StubServer.failing = "task=business_info_details";
        final MainActivity bad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server error toast is the sign that the load failed.
        waitFor(() -> bad.getString(R.string.server_error_please_check_connection)
                .equals(ShadowToast.getTextOfLatestToast()));
        StubServer.failing = "";
        // Search and sort then run on a screen that never received a list.
        click(bad, R.id.searchInageButton);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtSearch)).setText("SPICE");
        click(bad, R.id.filter);
        clickInDialog(R.id.byRating);
        // Nothing was loaded, so the list stays empty.
        assertEquals(0, ((ListView) bad.findViewById(R.id.business_list)).getCount());
    }

    @Test
    public void j11_sortByLocationRatingAndReset() {
        StubServer.reset(); // seed ratings: Green Leaf 4, Spice Route none
        MainActivity m = mainScreen("1");
        // The first sort dialog is opened by filterImageButton, later ones by filter.
        click(m, R.id.filterImageButton);
        clickInDialog(R.id.location); // as the code orders it: farthest first
        assertEquals("Spice Route Diner, Green Leaf Kitchen", names(m));
        click(m, R.id.filter);
        clickInDialog(R.id.byRating); // best rated first
        assertEquals("Green Leaf Kitchen, Spice Route Diner", names(m));
        click(m, R.id.filter);
        // Sorting by location first gives Reset a different order to undo.
        clickInDialog(R.id.location);
        click(m, R.id.filter);
        clickInDialog(R.id.byReset); // nearest first again
        assertEquals("Green Leaf Kitchen, Spice Route Diner", names(m));
    }

    @Test
    public void j12_sideMenuOpensEachScreen() throws Exception {
        StubServer.reset();
        // A charger request from user 1 to business 3 is made over HTTP and then assigned, so the
        // assigned charger screen has a row to show.
        assertEquals("true", task("charger_request&user_id=1&business_id=3").getString("success"));
        StubServer.assignRequest("1", "3");
        MainActivity m = mainScreen("1");
        click(m, R.id.btnMenu);
        assertTrue(m.getSlidingMenu().isMenuShowing());
        ListView menu = list(m, R.id.listviewMenu);
        String[] texts = {"Profile", "Requests", "Share with friends", "Chat", "Assigned charger", "Nearby users"};
        // Expected menu rows in order; null marks Share, which starts a chooser instead of a
        // screen.
        Class<?>[] screens = {UserAbout.class, FriendsRequestFragment.class, null, ChatCummunityContacts.class,
                RequestMoreTimeFragment.class, NearByUsers.class};
        assertEquals(6, menu.getChildCount());
        ShadowActivity sm = shadowOf(m);
        for (int i = 0; i < 6; i++) {
            View r = menu.getChildAt(i);
            assertEquals(texts[i], ((TextView) r.findViewById(R.id.menu_adapter_text)).getText().toString());
            // Every row must have an icon.
            assertTrue(((ImageView) r.findViewById(R.id.menu_adapter_icon)).getDrawable() != null);
            if (screens[i] != null) {
                // getNextStartedActivity takes the intent off the queue, so each pass checks only
                // its own click.
                menu.performItemClick(r, i, i);
                assertEquals(screens[i].getName(), sm.getNextStartedActivity().getComponent().getClassName());
            }
        }
        // the assigned charger screen lists the request the business accepted
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        final RequestMoreTimeFragment assigned = open(sm.getNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The accepted request loads after the screen opens, so the test waits for exactly
                // one row.
                return list(assigned, R.id.acceptedRequestList).getChildCount() == 1;
            }
        });
        View r = list(assigned, R.id.acceptedRequestList).getChildAt(0);
        assertEquals("Lakeview Residency", ((TextView) r.findViewById(R.id.acceptedBusinessName)).getText().toString());
        list(assigned, R.id.acceptedRequestList).performItemClick(r, 0, 0);
        Intent managers = shadowOf(assigned).getNextStartedActivity();
        assertEquals(ManagerListActivity.class.getName(), managers.getComponent().getClassName());
        // The manager list receives the business id as a string extra.
        assertEquals("3", managers.getStringExtra("businessID"));
    }

    @Test
    public void j13_ownProfilePictureViewAndChange() throws Exception {
        MainActivity m = mainScreen("1");
        click(m, R.id.profile_image); // full screen, then closed
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        clickInDialog(R.id.close);
        assertFalse(full.isShowing());

        View header = m.findViewById(R.id.image_background);
        // Runs the change twice, camera then gallery, with the same checks.
        for (int source : new int[] {R.id.camera, R.id.galary}) {
            ImageView shown = (ImageView) m.findViewById(R.id.profile_image);
            // Keeps the header background and picture from before, to check that both change.
            Drawable before = header.getBackground(), beforePic = shown.getDrawable();
            click(m, R.id.changeProfilePic);
            clickInDialog(source);
            ShadowActivity.IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
            File photo;
            Intent result = null;
            if (source == R.id.camera) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
                // The capture intent carries an EXTRA_OUTPUT file Uri; the test writes the JPEG at
                // that path, as a camera would, and returns no data intent.
                photo = jpeg(new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            } else {
                assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
                // The gallery result returns a file Uri in the intent's data.
                photo = jpeg(new File(app().getCacheDir(), "gallery_pick.jpg"));
                result = new Intent().setData(Uri.fromFile(photo));
            }
            // Clearing the saved name means the wait below ends only once this upload has saved a
            // new one.
            prefs().edit().putString("profileImage", "").commit();
            shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, result);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return prefs().getString("profileImage", "").length() > 0;
                }
            });
            String saved = prefs().getString("profileImage", "");
            // The saved name is "profile_", the user id, an underscore, then the photo file's
            // name.
            assertEquals("profile_1_" + photo.getName(), saved);
            assertNotSame(beforePic, shown.getDrawable()); // the new picture, and blurred behind it
            assertNotSame(before, header.getBackground());
            HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/api/images/profile/" + saved)
                    .openConnection();
            // The uploaded file is served from the app server's profile image path.
            assertEquals(200, c.getResponseCode());
        }
        // issue 20, #47: the camera left no picture: the app says so and uploads nothing
        click(m, R.id.changeProfilePic);
        clickInDialog(R.id.camera);
        ShadowActivity.IntentForResult shot = shadowOf(m).getNextStartedActivityForResult();
        // Deleting the output file, with a null result intent, leaves the app nothing to read.
        new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete(); // same second, same name
        // Resetting toasts means the assertion sees only this step's toast.
        ShadowToast.reset();
        shadowOf(m).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(m.getString(R.string.bad_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j14_addPhotoToBusinessFromItsRow() throws Exception {
        MainActivity m = mainScreen("1");
        // Row 1's add-photo button.
        list(m, R.id.business_list).getChildAt(1).findViewById(R.id.addphoto).performClick(); // Spice Route Diner
        clickInDialog(R.id.galary);
        ShadowActivity.IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A nanoTime name keeps this file apart from earlier uploads, so the endsWith check below
        // finds this one.
        String name = "j14_" + System.nanoTime() + ".jpg";
        File photo = jpeg(new File(app().getCacheDir(), name));
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(m.getString(R.string.successfully_uploaded_picture_has_been_send_to_business_and_requires_to_approval),
                ShadowToast.getTextOfLatestToast());
        // Reads user 1's business list; index 1 in Restaurant must be the business with id 2.
        JSONObject spice = task("business_info_details&user_id=1").getJSONArray("all_info").getJSONObject(0)
                .getJSONArray("Restaurant").getJSONObject(1); // the business's pictures, as its lists read them
        assertEquals("2", spice.getString("id"));
        JSONArray photos = spice.getJSONArray("images");
        // The new picture is the last image entry of that business.
        String last = photos.getJSONObject(photos.length() - 1).getString("image");
        assertTrue(last, last.endsWith(name));

        // issue 20, #48: a failed upload is not reported as sent
        StubServer.failing = "task=add_user_photo";
        ShadowToast.reset();
        list(m, R.id.business_list).getChildAt(1).findViewById(R.id.addphoto).performClick();
        clickInDialog(R.id.galary);
        pick = shadowOf(m).getNextStartedActivityForResult();
        // The same photo is sent again, now with the upload task failing.
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        StubServer.failing = "";
        // The failure toast is shown instead of the success one.
        assertEquals(m.getString(R.string.something_went_wrong_please_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j15_shareTheAppFromRowAndMenu() {
        MainActivity m = mainScreen("1");
        // One share from row 0 and one from menu row 2 queue two started intents.
        list(m, R.id.business_list).getChildAt(0).findViewById(R.id.share).performClick();
        ListView menu = list(m, R.id.listviewMenu);
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // Each is a chooser wrapping an ACTION_SEND with the app's store page as text.
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(m).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=charger.ufo.in",
                    send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void j16_backAsksBeforeLeaving() {
        MainActivity m = mainScreen("1");
        // Back on the main screen asks first instead of finishing.
        m.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(ask).getMessage().toString());
        assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button closes the prompt and keeps the screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(m.isFinishing());
    }
}
