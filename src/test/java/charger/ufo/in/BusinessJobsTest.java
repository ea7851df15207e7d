/*
 * End-to-end tests of the business screens: the main list's rows, the business profile, and the
 * screens the profile opens for reviews, charger requests, bookmarks, photos, directions and
 * manager chat. `openMain` signs a user in near the seed businesses and waits for the list.
 * Helpers then click a row or button, open the next started activity with `next` and wait until no
 * dialog is showing. The server's state is read back through `task` and `StubServer`. Each test
 * starts from a reset server, and `mainCtl` carries the open main screen so `backToMain` can
 * resume it after another screen finishes.
 */
package charger.ufo.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import charger.ufo.in.chat.PrivateChatActivity;
import charger.ufo.in.stub.ChatApi;
import charger.ufo.in.stub.StubServer;

import com.quickblox.chat.model.QBDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The business jobs J17–J25: from MainActivity's list rows to the profile and the screens it opens. */
public class BusinessJobsTest extends StandInTest {

    /**
     * Set by `openMain`; `backToMain` and `waitForList` use it, so they need `openMain` first.
     */
    ActivityController<MainActivity> mainCtl;

    @Before
    public void freshServer() {
        // Every test begins from the seed data, so counts such as one review or two pushes hold.
        StubServer.reset();
        // `notify` makes the main screen reload on resume; clearing it keeps a flag left by
        // another test from reloading this one.
        Singleton.getInstance().notify = false; // no reload left asked for by another test's screens
    }

    /** MainActivity of a signed-in user near the seed businesses, its list loaded (tab "Restaurant"). */
    MainActivity openMain(String userId, String name) {
        prefs().edit().putString("loginUser", "true").putString("userId", userId).putString("fullName", name)
                .putString("language_code", "1").commit();
        // This position puts the seed businesses at known distances, such as the first row 0.7 km
        // away.
        givePosition(28.6139, 77.2090);
        // Granted before setup, which the call test's ACTION_CALL assertion relies on.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // `setup()` runs create, start, resume and makes the screen visible.
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        waitForList();
        return mainCtl.get();
    }

    /** Back on the main screen after another screen finished: it resumes (and reloads when asked to). */
    void backToMain() {
        // Pausing then resuming is what the main screen sees when a screen above it finishes.
        mainCtl.pause().resume();
        waitForList();
    }

    void waitForList() {
        final ListView list = mainCtl.get().findViewById(R.id.business_list);
        // Loaded means an adapter with at least one row and no dialog still showing, since the
        // list can appear before a loading dialog closes.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && idle());
    }

    static boolean idle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Also true when the latest dialog was dismissed, so it signals that a dialog-bracketed
        // request has finished.
        return d == null || !d.isShowing();
    }

    static View row(MainActivity m, int i) {
        ListView list = m.findViewById(R.id.business_list);
        // Builds a fresh row from the adapter with no recycled view; clicks on it reach the
        // adapter's listeners for that position, not a view on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The caller's variable type picks T, unchecked; a wrong type fails at that assignment.
     */
    static <T extends Activity> T next(Activity from) {
        // Waits for the next started intent from `from`, starts it as a real activity, then waits
        // for its loading dialog to close.
        T a = open(waitForNext(from));
        waitFor(BusinessJobsTest::idle);
        return a;
    }

    static RestaurantProfileAbout openProfile(MainActivity m, int i) {
        // The row's inner layout, not the list item, carries the click that opens the profile.
        row(m, i).findViewById(R.id.linearLayout).performClick();
        return next(m);
    }

    static void tapAndWait(View v) {
        v.performClick();
        waitFor(BusinessJobsTest::idle);
    }

    static void confirmYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(BusinessJobsTest::idle);
    }

    static int bookmarkColor(MainActivity m) {
        // White means bookmarked, as the bookmark test asserts after adding and removing.
        return ((TextView) row(m, 0).findViewById(R.id.txtBookmark)).getCurrentTextColor();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // The latest toast of the whole test, so a missing new toast leaves an earlier text here.
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static int bitmapWidth(ImageView v) {
        // -1 until the view holds a bitmap, so waiting on a width waits for the image download.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** A task of the server stand-in, as the app would ask it. */
    static JSONObject task(String query) throws Exception {
        // The query goes after "task=" unencoded, so callers pass it already encoded (e.g. %20 for
        // a space).
        try (InputStream in = new URL("http://backend.example/service2/index.php?task=" + query).openStream()) {
            // Reads the whole reply as UTF-8 and returns its "response" object; try-with-resources
            // closes the stream.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("response");
        }
    }

    @Test
    public void j17_profileShowsDetailsPhotosLogoAndAbout() {
        RestaurantProfileAbout p = openProfile(openMain("1", "Asha Verma"), 0);
        assertEquals("Green Leaf Kitchen", text(p, R.id.txtBusinessName));
        assertEquals("12 Park Street", text(p, R.id.txtAddress));
        // The distance line joins two strings around the value with two spaces before it and one
        // after.
        assertEquals(str(R.string.distance) + "  0.7 " + str(R.string.km_away), text(p, R.id.distance));
        // The first business has two photos: the second slot shows and the third stays hidden.
        assertEquals(View.VISIBLE, p.findViewById(R.id.imagetwo).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.imagethree).getVisibility());
        // the About tab
        assertEquals("North Indian thali, tandoor breads and fresh salads", text(p, R.id.dinning));
        assertEquals("01123450001", text(p, R.id.phoneNumber));
        assertEquals("http://greenleaf.example", text(p, R.id.website));
        // The leading "|" lets the pattern match an empty string too, so either no hours or e.g.
        // "08:00 AM to 10:00 PM" passes.
        assertTrue(text(p, R.id.txtTimmimg).matches("|0[89]:00 AM to 1[01]:00 PM"));
        // the logo full screen
        click(p, R.id.CircleImg);
        // The logo opens a dialog whose image is loaded asynchronously.
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.profilePicFullScreen);
        waitFor(() -> bitmapWidth(full) == 64);
        // call the business
        click(p, R.id.lnrPhoneNumber);
        // An ACTION_CALL started from the profile carries a "tel:" URI of the shown number.
        Intent call = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01123450001", call.getDataString());
        // issue 20 #36: once the header is blurred, later layout passes leave it as it is
        View header = p.findViewById(R.id.image_backgroundAbout);
        // Two layout passes in a row: the background object after the second must be the one set
        // after the first, i.e. not blurred again.
        header.getViewTreeObserver().dispatchOnGlobalLayout();
        Object blurred = header.getBackground();
        header.getViewTreeObserver().dispatchOnGlobalLayout();
        assertSame(blurred, header.getBackground());
    }

    @Test
    public void j18_reviewsTabListsReviewsAndOpensTheReviewer() {
        RestaurantProfileAbout p = openProfile(openMain("1", "Asha Verma"), 0);
        click(p, R.id.reviews);
        waitFor(BusinessJobsTest::idle);
        ListView reviews = p.findViewById(R.id.listReview);
        // The seed data has one review of this business.
        assertEquals(1, reviews.getAdapter().getCount());
        View r = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("Ravi Kumar", ((TextView) r.findViewById(R.id.profileName)).getText().toString());
        assertEquals("Quick charge while we had lunch.", ((TextView) r.findViewById(R.id.reviewMessage)).getText().toString());
        assertEquals(4f, ((RatingBar) r.findViewById(R.id.listitemrating)).getRating(), 0.01);
        // Tapping the reviewer's picture opens their profile; "conferm_request" is "1" in the
        // extras, as asserted.
        r.findViewById(R.id.iView).performClick();
        Intent guest = waitForNext(p);
        assertEquals(GuestAboutActivity.class.getName(), guest.getComponent().getClassName());
        assertEquals("2", guest.getStringExtra("visitorId"));
        assertEquals("1", guest.getStringExtra("conferm_request"));
    }

    @Test
    public void j19_writeAReviewFromTheRowAndEditItFromTheProfile() throws Exception {
        MainActivity m = openMain("3", "Meera Nair");
        // User 3 has no review of the first business yet, so the row opens an empty review form.
        row(m, 0).findViewById(R.id.writereview).performClick();
        WriteReview w = next(m);
        assertEquals("Green Leaf Kitchen", text(w, R.id.txtBusinessName));
        ((RatingBar) w.findViewById(R.id.listitemrating)).setRating(5f);
        ((EditText) w.findViewById(R.id.edtTypeReview)).setText("Two free chargers & good food");
        w.findViewById(R.id.rating).performClick();
        // A sent review finishes the form and shows a thank-you dialog on the screen below.
        waitFor(w::isFinishing);
        assertEquals(str(R.string.thank_you_for_your_review),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text3)).getText().toString());
        JSONObject mine = task("get_user_business_review_details&user_id=3&business_id=1").getJSONObject("all_info");
        assertEquals("Two free chargers & good food", mine.getString("review"));
        assertEquals(5.0, mine.getDouble("rating"), 0.01);

        backToMain();
        RestaurantProfileAbout p = openProfile(m, 0);
        // With a review on record, the profile passes its text in "stReview" so the form starts
        // from it.
        tapAndWait(p.findViewById(R.id.writeReview));
        Intent edit = waitForNext(p);
        assertEquals("Two free chargers & good food", edit.getStringExtra("stReview"));
        WriteReview w2 = open(edit);
        ((RatingBar) w2.findViewById(R.id.listitemrating)).setRating(3f);
        ((EditText) w2.findViewById(R.id.edtTypeReview)).setText("Only one charger worked");
        w2.findViewById(R.id.rating).performClick();
        waitFor(w2::isFinishing);
        // the review shows in the business's reviews and in the user's own reviews
        click(p, R.id.reviews);
        waitFor(BusinessJobsTest::idle);
        ListView reviews = p.findViewById(R.id.listReview);
        // Two reviews now: the seed review and user 3's edited one.
        assertEquals(2, reviews.getAdapter().getCount());
        assertEquals("Only one charger worked", task("get_user_review_details&user_id=3&language_id=1")
                .getJSONArray("all_info").getJSONObject(0).getString("review_message"));
        // issue 20 #25: stars left untouched send what the bar shows, not the business's rating
        row(m, 0).findViewById(R.id.writereview).performClick();
        WriteReview w3 = next(m);
        ((EditText) w3.findViewById(R.id.edtTypeReview)).setText("No stars this time");
        w3.findViewById(R.id.rating).performClick();
        waitFor(w3::isFinishing);
        assertEquals(0.0, task("get_user_business_review_details&user_id=3&business_id=1").getJSONObject("all_info")
                .getDouble("rating"), 0.01);
        // issue 20 #17: a review the server refuses (an account it does not know) is not thanked for
        prefs().edit().putString("userId", "99").commit();
        row(m, 0).findViewById(R.id.writereview).performClick();
        WriteReview w4 = next(m);
        ((EditText) w4.findViewById(R.id.edtTypeReview)).setText("Lost review");
        w4.findViewById(R.id.rating).performClick();
        waitFor(BusinessJobsTest::idle);
        assertEquals(str(R.string.intenetMessage), toast());
        assertFalse(w4.isFinishing());
    }

    @Test
    public void j20_requestAChargerThenCancelIt() throws Exception {
        MainActivity m = openMain("1", "Asha Verma");
        RestaurantProfileAbout p = openProfile(m, 0);
        // A request is sent, a toast confirms it and the profile closes.
        tapAndWait(p.findViewById(R.id.btnRequestCharger));
        assertEquals(str(R.string.your_request_has_been_successfully_inserted), toast());
        waitFor(p::isFinishing);
        assertEquals("1", task("list_charger_request&business_id=1").getJSONArray("all_requests").getJSONObject(0)
                .getString("user_id"));
        // One push per manager of the business, the first to "manager:101", naming the requesting
        // user.
        assertEquals(2, StubServer.pushes().size()); // to both managers of the business
        assertEquals("manager:101", StubServer.pushes().get(0).to);
        assertTrue(StubServer.pushes().get(0).body.contains("Asha Verma"));

        backToMain();
        p = openProfile(m, 0);
        // With a request open, the same button reads as cancel and cancels it.
        assertEquals(str(R.string.charger_cancel), text(p, R.id.btnRequestCharger));
        tapAndWait(p.findViewById(R.id.btnRequestCharger));
        assertEquals(str(R.string.your_charger_request_has_been_cancelled), toast());
        assertTrue(p.isFinishing());
        assertEquals(0, task("list_charger_request&business_id=1").getJSONArray("all_requests").length());
    }

    @Test
    public void j21_bookmarkFromTheRowAndRemoveFromTheProfile() throws Exception {
        MainActivity m = openMain("1", "Asha Verma");
        // Bookmarking from the row asks for confirmation first.
        row(m, 0).findViewById(R.id.bookmark).performClick();
        confirmYes();
        assertEquals(str(R.string.bookmark_added_successfully), toast());
        waitForList();
        assertEquals(Color.WHITE, bookmarkColor(m));
        TabLayout tabs = m.findViewById(R.id.tabs);
        // Tab 0 lists favourites; the new bookmark must appear there before switching back to tab
        // 1.
        tabs.getTabAt(0).select(); // Favourite
        waitForList();
        assertEquals("Green Leaf Kitchen", ((TextView) row(m, 0).findViewById(R.id.textBar)).getText().toString());
        tabs.getTabAt(1).select();
        waitForList();

        RestaurantProfileAbout p = openProfile(m, 0);
        p.findViewById(R.id.userBookmark).performClick();
        confirmYes();
        assertEquals(str(R.string.bookmard_deleted_successfully), toast());
        backToMain();
        assertNotEquals(Color.WHITE, bookmarkColor(m));
        assertEquals(0, task("get_bookmark_details&user_id=1").getJSONArray("all_info").length());

        p = openProfile(m, 0);
        // Adding from the profile needs no confirmation, unlike the row.
        tapAndWait(p.findViewById(R.id.userBookmark));
        assertEquals(str(R.string.bookmark_added_successfully), toast());
        backToMain();
        row(m, 0).findViewById(R.id.bookmark).performClick();
        confirmYes();
        assertEquals(str(R.string.bookmard_deleted_successfully), toast());
        assertEquals(0, task("get_bookmark_details&user_id=1").getJSONArray("all_info").length());

        // issue 20, #23 (MainAdaptor): the server refuses to delete a bookmark it no longer holds
        assertEquals("true", task("post_bookmark_details&user_id=1&business_id=1").getString("success"));
        Singleton.getInstance().notify = true;
        backToMain();
        assertEquals(Color.WHITE, bookmarkColor(m));
        // Deleting it on the server first leaves the row out of date, so the row's delete is
        // refused and must show the error toast.
        assertEquals("true", task("favorite_business_delete&user_id=1&business_id=1").getString("success"));
        row(m, 0).findViewById(R.id.bookmark).performClick();
        confirmYes();
        assertEquals(str(R.string.something_went_wrong_please_try_again), toast());
    }

    @Test
    public void j22_galleryAndFullScreenPagerOpenAtTheTappedImage() throws Exception {
        RestaurantProfileAbout p = openProfile(openMain("1", "Asha Verma"), 0);
        p.findViewById(R.id.imagetwo).performClick();
        GallaryPictureActivity g = next(p);
        GridView grid = g.findViewById(R.id.photosGridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the second grid image opens the pager on item 1 of 2.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.frndGridImages).performClick();
        FullScreenViewActivity f = next(g);
        ViewPager pager = f.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView page = pager.getChildAt(1).findViewById(R.id.imgDisplay);
        waitFor(() -> bitmapWidth(page) == 64);
        f.finish();
        // a bookmark's gallery shows that business's images
        task("post_bookmark_details&user_id=1&business_id=3");
        // Cleared so the wait below sees this screen's own load, not a value left by an earlier
        // one.
        Singleton.getInstance().arrayProfileReview = null; // set by UserAbout's last load
        UserAbout u = open(new Intent(app(), UserAbout.class)); // as the menu's Profile item opens it
        waitFor(() -> Singleton.getInstance().arrayProfileReview != null && idle());
        click(u, R.id.userBookmark);
        ListView bookmarks = u.findViewById(R.id.bookmarkListv);
        // The bookmark row for business 3 opens that business's gallery.
        bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(R.id.imageone).performClick();
        g = next(u);
        grid = g.findViewById(R.id.photosGridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.frndGridImages).performClick();
        pager = ((FullScreenViewActivity) next(g)).findViewById(R.id.pager);
        // One photo means the gallery used the tapped bookmark's business, not the first list
        // row's.
        assertEquals(1, pager.getAdapter().getCount()); // Lakeview's one photo, not the first row's two
    }

    @Test
    public void j23_directionsFromTheRowAndTheProfile() {
        MainActivity m = openMain("1", "Asha Verma");
        row(m, 0).findViewById(R.id.direction).performClick();
        MapActivity map = next(m);
        assertEquals("Green Leaf Kitchen", text(map, R.id.mapBusinessName));
        // The map screen shows route distance and duration for the tapped business.
        assertEquals(str(R.string.map_distance) + " 0.7 km", text(map, R.id.mapDistance));
        assertEquals(str(R.string.map_duration) + " 1 min", text(map, R.id.mapDuration));
        // The second row's profile opens directions to its own business, 5.7 km away.
        RestaurantProfileAbout p = openProfile(m, 1);
        p.findViewById(R.id.btnDirectionLayout).performClick();
        map = next(p);
        assertEquals("Spice Route Diner", text(map, R.id.mapBusinessName));
        assertEquals(str(R.string.map_distance) + " 5.7 km", text(map, R.id.mapDistance));
    }

    @Test
    public void j24_managersOfTheBusinessAndAChatWithOne() {
        RestaurantProfileAbout p = openProfile(openMain("1", "Asha Verma"), 0);
        p.findViewById(R.id.btnManager).performClick();
        ManagerListActivity ml = next(p);
        ListView list = ml.findViewById(R.id.managerListView);
        // The first business has two managers; only the first has a chat account.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        waitFor(BusinessJobsTest::idle);
        Intent chat = waitForNext(ml);
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        QBDialog d = (QBDialog) chat.getSerializableExtra("EXTRA_DIALOG");
        // The opened dialog includes the chat user of manager 101.
        assertTrue(d.getOccupants().contains(ChatApi.userId("UFOM101")));
        PrivateChatActivity c = open(chat);
        waitFor(BusinessJobsTest::idle);
        ((EditText) c.findViewById(R.id.chatMessageEdit)).setText("Is a charger free now?");
        c.findViewById(R.id.chatSendButton).performClick();
        // The sent text must reach the chat server under this dialog.
        waitFor(() -> ChatApi.messageTexts(d.getDialogId()).contains("Is a charger free now?"));
        // The second manager has no chat account, so a toast says chat is unavailable.
        list.performItemClick(null, 1, 1);
        assertEquals(str(R.string.manager_chat_unavailable), toast());
    }

    @Test
    public void j25_uploadAPhotoFromTheCameraAndFromTheGallery() throws Exception {
        MainActivity m = openMain("1", "Asha Verma");
        RestaurantProfileAbout p = openProfile(m, 0);
        p.findViewById(R.id.userPhotos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The camera request names the file it expects the picture in.
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to that file before the result arrives, as a camera app would.
        writePng(new File(out.getPath()));
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(BusinessJobsTest::idle);
        assertEquals(str(R.string.successfully_uploaded_picture_has_been_send_to_manager_and_requires_approval), toast());
        assertTrue(p.isFinishing());
        // The uploaded image keeps the camera file's name; the photo waits for manager approval.
        assertTrue(task("get_user_photo&user_id=1").getJSONArray("image_url").getJSONObject(0).getString("image")
                .endsWith(new File(out.getPath()).getName()));

        backToMain();
        p = openProfile(m, 0);
        p.findViewById(R.id.userPhotos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galary).performClick();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(app().getCacheDir(), "charging_bay.png");
        writePng(f);
        // `Media.path` is what the provider reports as the file behind the picked content URI.
        Media.path = f.getPath();
        Robolectric.setupContentProvider(Media.class, "charger.test.gallery");
        Uri picked = Uri.parse("content://charger.test.gallery/images/1");
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(BusinessJobsTest::idle);
        assertTrue(task("get_user_photo&user_id=1").getJSONArray("image_url").getJSONObject(1).getString("image")
                .endsWith("_charging_bay.png"));
        backToMain();
        p = openProfile(m, 0);
        // Two seed photos plus two uploads make the fourth image slot visible.
        assertEquals(View.VISIBLE, p.findViewById(R.id.imagefour).getVisibility()); // two seed photos and two new
        // issue 20 #16, #42, #28: no picture from the camera, a picked image without a file path and a failed
        // upload are reported, not sent or thanked for
        p.findViewById(R.id.userPhotos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        camera = shadowOf(p).getNextStartedActivityForResult().intent;
        // Deleting the expected file makes the camera result carry no picture; the app must report
        // it without uploading.
        new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(str(R.string.something_went_wrong_please_try_again), toast());
        ShadowDialog.getLatestDialog().findViewById(R.id.galary).performClick();
        pick = shadowOf(p).getNextStartedActivityForResult().intent;
        // A null path makes the picked image have no file behind it, which must also be refused.
        Media.path = null;
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(str(R.string.something_went_wrong_please_try_again), toast());
        ShadowDialog.getLatestDialog().findViewById(R.id.galary).performClick();
        pick = shadowOf(p).getNextStartedActivityForResult().intent;
        Media.path = f.getPath();
        // Makes the upload task fail; it is cleared before the asserts so the `task` calls after
        // it work.
        StubServer.failing = "task=add_user_photo";
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(BusinessJobsTest::idle);
        StubServer.failing = "";
        assertEquals(str(R.string.something_went_wrong_please_try_again), toast());
        assertFalse(p.isFinishing());
        // Still two uploads: none of the three failures reached the server.
        assertEquals(2, task("get_user_photo&user_id=1").getJSONArray("image_url").length());
    }

    @Test
    public void chargerRequestRules_noChargerHereAndOneOpenRequestAtATime() throws Exception {
        MainActivity m = openMain("2", "Ravi Kumar");
        // A business without chargers is refused before any request is sent, and the profile stays
        // open.
        RestaurantProfileAbout p = openProfile(m, 1); // Spice Route Diner has no charger
        p.findViewById(R.id.btnRequestCharger).performClick();
        assertEquals(str(R.string.no_charger_available_in_this_restaurant), toast());
        assertFalse(p.isFinishing());
        // An open request at business 3 means a second request at business 1 is refused.
        task("charger_request&user_id=2&business_id=3&language_id=1"); // open at another business
        p = openProfile(m, 0);
        tapAndWait(p.findViewById(R.id.btnRequestCharger));
        assertEquals(str(R.string.you_have_already_sent_one_charger_request), toast());
        assertFalse(p.isFinishing());
        assertEquals(0, task("list_charger_request&business_id=1").getJSONArray("all_requests").length());
        // No request and no push were made by either refusal.
        assertEquals(0, StubServer.pushes().size());
    }

    @Test
    public void reviewAndOfflineRules_emptyReviewIsRefusedAndRowsNeedTheNetwork() throws Exception {
        MainActivity m = openMain("3", "Meera Nair");
        row(m, 1).findViewById(R.id.writereview).performClick();
        Intent first = waitForNext(m);
        // With no review yet, the extra is the string "null", not a null value.
        assertEquals("null", first.getStringExtra("stRating")); // no review of Spice Route Diner yet
        WriteReview w = open(first);
        assertEquals("Spice Route Diner", text(w, R.id.txtBusinessName));
        // Sending with no text shows a toast and keeps the form open; nothing reaches the server.
        w.findViewById(R.id.rating).performClick();
        assertEquals(str(R.string.please_type_review), toast());
        assertFalse(w.isFinishing());
        assertEquals("false", task("get_user_business_review_details&user_id=3&business_id=2").getString("success"));

        // No active network: tapping a row must toast and start no screen.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(m, 0).findViewById(R.id.linearLayout).performClick();
        assertEquals(str(R.string.intenetMessage), toast());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    static void writePng(File f) throws Exception {
        // Creates the parent folder first, since the camera's output folder may not exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff2e7d32);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
