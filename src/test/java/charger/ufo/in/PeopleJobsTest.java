/*
 * Exercises the people screens against the stub server after StubServer.reset(): one's own profile
 * (UserAbout), another user's profile (GuestAboutActivity), nearby users, friend requests and the
 * friends grid. signIn writes the prefs of a signed-in seed user. task and upload call the server
 * directly as another user's app would, either to seed photos, bookmarks, reviews and requests or
 * to read back a pair's connection state. Screens load in the background, so checks go through
 * waitFor with conditions built by count, waitText, toastIs and connectionIs, and cell forces a
 * layout so that a list's rows exist before they are tapped.
 */
package charger.ufo.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import charger.ufo.in.chat.ChatService;
import charger.ufo.in.fragment.FriendsRequestFragment;
import charger.ufo.in.stub.ChatApi;
import charger.ufo.in.stub.StubServer;

import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J26–J30: own profile, another user's profile, nearby users, friend requests, friends. */
public class PeopleJobsTest extends StandInTest {

    /**
     * Row n holds the full name and image file of seed user n, so the index is the user id. Row 0
     * is empty, which means signIn("0") throws on USERS[0][0]. User 3 has an empty image name.
     */
    static final String[][] USERS = {{}, {"Asha Verma", "user_asha.png"}, {"Ravi Kumar", "user_ravi.png"},
            {"Meera Nair", ""}};

    /**
     * User 1 gets one photo, one bookmark and one review seeded on the server. The profile must
     * show those counts and one friend, list each tab, open the full-screen viewer, delete the
     * photo after confirmation, open the bookmarked business's gallery and delete the bookmark.
     */
    @Test
    public void j26_ownProfileShowsCountsTabsAndDeletes() throws Exception {
        StubServer.reset();
        signIn("1");
        upload("add_user_photo&user_id=1&business_id=1");
        task("post_bookmark_details&user_id=1&business_id=1");
        task("write_review&user_id=1&business_id=2&rating=5&review=Fast");
        UserAbout a = Robolectric.buildActivity(UserAbout.class).setup().get();
        assertEquals("Asha Verma", text(a, R.id.abnoutname));
        // The description arrives with the profile load. The fields read right after it are
        // expected to be filled by then.
        waitText(a, R.id.edtDiscription, "Drives an electric hatchback around the city.");
        assertEquals("Jaipur", text(a, R.id.edtHometown));
        waitText(a, R.id.txtReviewSize, "1");
        assertEquals("1", text(a, R.id.txtfriendSize));
        assertEquals("1", text(a, R.id.txtPhotoSize));

        click(a, R.id.userReviews);
        assertEquals(1, adapterOf(a, R.id.reviewListv).getAdapter().getCount());
        click(a, R.id.friends);
        assertEquals(1, adapterOf(a, R.id.friendsGridVi).getAdapter().getCount());

        click(a, R.id.userPhotos);
        // The photo grid is filled only after its tab is opened, so the test waits for its single
        // entry.
        waitFor(count(a, R.id.photosGridview, 1));
        View cell = cell(a, R.id.photosGridview, 0);
        cell.findViewById(R.id.gridPhoto).performClick();
        Intent full = waitForNext(a);
        assertEquals("userAboutPhoto", full.getStringExtra("className"));
        FullScreenViewActivity f = open(full);
        assertEquals(1, ((ViewPager) f.findViewById(R.id.pager)).getAdapter().getCount());
        cell.findViewById(R.id.gridPhotoDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitText(a, R.id.txtPhotoSize, "0");
        assertEquals(0, task("get_user_photo&user_id=1").getJSONArray("image_url").length());

        click(a, R.id.userBookmark);
        View row = cell(a, R.id.bookmarkListv, 0);
        assertEquals("Green Leaf Kitchen", ((TextView) row.findViewById(R.id.bussinessName)).getText().toString());
        row.findViewById(R.id.imageone).performClick();
        GallaryPictureActivity g = open(waitForNext(a));
        // the business's two pictures and the one Asha added
        assertEquals(3, ((AdapterView<?>) g.findViewById(R.id.photosGridview)).getAdapter().getCount());
        // Position 1 is tapped, so the viewer must open on that same picture, which
        // getCurrentItem() equal to 1 checks below.
        cell(g, R.id.photosGridview, 1).findViewById(R.id.frndGridImages).performClick();
        Intent bookmarkFull = waitForNext(g);
        assertEquals("UserBookMarkList", bookmarkFull.getStringExtra("className"));
        f = open(bookmarkFull);
        assertEquals(3, ((ViewPager) f.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) f.findViewById(R.id.pager)).getCurrentItem());
        // The bookmark row laid out earlier is still clicked. Deletion is confirmed on the server
        // rather than on screen.
        row.findViewById(R.id.deleteBookMark).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return task("get_bookmark_details&user_id=1").getJSONArray("all_info").length() == 0;
            }
        });

        // issue 18 #24: a later layout pass leaves the blurred header as it is
        assertHeaderKept(a);

        click(a, R.id.imageEdit);
        assertEquals(UserEditProfile.class.getName(), waitForNext(a).getComponent().getClassName());
    }

    /**
     * User 2 opens user 1's profile from the nearby list and sees her counts and tabs, with no
     * delete button on photos. The request button then goes from Unfriend to Send Request, to
     * Cancel Request and back, with the server's confirmed_request checked after each step. A send
     * the server rejects leaves the button and state unchanged.
     */
    @Test
    public void j27_guestProfileTabsUnfriendSendAndCancelRequest() throws Exception {
        StubServer.reset();
        signIn("2");
        upload("add_user_photo&user_id=1&business_id=3");
        task("post_bookmark_details&user_id=1&business_id=5");
        task("write_review&user_id=1&business_id=2&rating=5&review=Fast");
        // A position at which the nearby list includes Asha.
        givePosition(28.6250, 77.2150);
        NearByUsers near = Robolectric.buildActivity(NearByUsers.class).setup().get();
        GuestAboutActivity a = open(pick(near, "Asha Verma"));
        assertEquals("Asha Verma", text(a, R.id.abnoutname));
        waitText(a, R.id.edtDiscription, "Drives an electric hatchback around the city.");
        waitText(a, R.id.txtPhotoSize, "1");
        assertEquals("1", text(a, R.id.txtfriendSize));
        assertEquals("1", text(a, R.id.txtReviewSize));
        click(a, R.id.friends);
        assertEquals(1, adapterOf(a, R.id.friendsGridVi).getAdapter().getCount());
        click(a, R.id.userReviews);
        assertEquals(1, adapterOf(a, R.id.reviewListv).getAdapter().getCount());
        click(a, R.id.userBookmark);
        assertEquals(1, adapterOf(a, R.id.bookmarkListv).getAdapter().getCount());
        click(a, R.id.userPhotos);
        View photo = cell(a, R.id.photosGridview, 0);
        // Photos on another user's profile must not offer deletion.
        assertEquals(View.GONE, photo.findViewById(R.id.gridPhotoDelete).getVisibility());
        photo.findViewById(R.id.gridPhoto).performClick();
        Intent full = waitForNext(a);
        assertEquals("guestAboutPhoto", full.getStringExtra("className"));
        assertEquals(1, ((ViewPager) open(full).findViewById(R.id.pager)).getAdapter().getCount());

        assertEquals("Unfriend", text(a, R.id.friend_request));
        click(a, R.id.friend_request);
        waitText(a, R.id.friend_request, "Send Request");
        // After the unfriend, the pair's state reads "3", the same value it has again after a
        // cancelled request below.
        assertEquals("3", connection("2", "1"));
        assertEquals("Unfriended successfully", ShadowToast.getTextOfLatestToast());

        click(a, R.id.friend_request);
        waitText(a, R.id.friend_request, "Cancel Request");
        // A pending request from user 2 to user 1 reads "0".
        assertEquals("0", connection("2", "1"));
        assertEquals("Request sent successfully", ShadowToast.getTextOfLatestToast());

        // Cancelling brings the button and the state back to what they were after the unfriend.
        click(a, R.id.friend_request);
        waitText(a, R.id.friend_request, "Send Request");
        assertEquals("3", connection("2", "1"));

        // issue 18 #29: a send the server did not take shows the failure and keeps the button
        StubServer.failing = "task=send_request";
        click(a, R.id.friend_request);
        waitFor(toastIs("Please check your internet connection and try again."));
        StubServer.failing = "";
        assertEquals("Send Request", text(a, R.id.friend_request));
        // The state is still "3", so the failed send recorded nothing.
        assertEquals("3", connection("2", "1"));
        // issue 18 #7: after a cancel, Send Request sends a request again
        click(a, R.id.friend_request);
        waitText(a, R.id.friend_request, "Cancel Request");
        assertEquals("0", connection("2", "1"));
        // issue 18 #44
        assertHeaderKept(a);
    }

    /**
     * User 3 sees two nearby users at this position. Tapping Ravi starts GuestAboutActivity with
     * his id, his name and request state "3", which shows Send Request and loads his hometown.
     */
    @Test
    public void j28_nearbyUsersListAndOpenAProfile() throws Exception {
        StubServer.reset();
        signIn("3");
        givePosition(28.6200, 77.2100);
        NearByUsers near = Robolectric.buildActivity(NearByUsers.class).setup().get();
        Intent next = pick(near, "Ravi Kumar");
        // Counted after pick, which has already waited for the adapter to be set.
        assertEquals(2, ((AdapterView<?>) near.findViewById(R.id.listReview)).getAdapter().getCount());
        assertEquals(GuestAboutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("visitorId"));
        assertEquals("Ravi Kumar", next.getStringExtra("profileName"));
        assertEquals("3", next.getStringExtra("conferm_request"));
        GuestAboutActivity a = open(next);
        assertEquals("Send Request", text(a, R.id.friend_request));
        waitText(a, R.id.edtHometown, "Lucknow");
    }

    /**
     * User 3 has incoming requests from users 1 and 2 and has sent one to user 4, since user_id is
     * the sender. Accepting Asha hides her row and records the friendship with a chat group of
     * both chat ids. Declining Ravi sets their state to "3". The sent tab shows Neel with a Cancel
     * button, whose click does the same for user 3 and 4.
     */
    @Test
    public void j29_friendRequestsAcceptDeclineAndCancel() throws Exception {
        StubServer.reset();
        signIn("3");
        task("send_request&user_id=1&visitior_id=3");
        task("send_request&user_id=2&visitior_id=3");
        task("send_request&user_id=3&visitior_id=4");
        // The chat service is logged in as user 3's chat login before the screen opens, and the
        // wait makes sure that login has finished.
        QBUser me = new QBUser();
        me.setLogin("UFO3");
        me.setPassword("CHAT_PASSWORD_PLACEHOLDER");
        ChatService.getInstance().login(me, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return QBChatService.getInstance().isLoggedIn();
            }
        });
        FriendsRequestFragment a = Robolectric.buildActivity(FriendsRequestFragment.class).setup().get();
        // Two rows: only the incoming requests, not the one user 3 sent.
        waitFor(count(a, R.id.listView, 2));
        View asha = cell(a, R.id.listView, 0);
        assertEquals("Asha Verma", ((TextView) asha.findViewById(R.id.user_name)).getText().toString());
        asha.findViewById(R.id.btn_accept).performClick();
        // The row is hidden at once, before the server answers.
        assertEquals(View.GONE, asha.findViewById(R.id.row_layout).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray friends = task("user_accept_request_list_details&user_id=3")
                        .getJSONArray("user_accept_request_list_details");
                // The chat group is created after the click, so the test waits for the single
                // accepted friend to carry a non-empty chat_group_id.
                return friends.length() == 1 && friends.getJSONObject(0).getString("chat_group_id").length() > 0;
            }
        });
        String dialog = task("user_accept_request_list_details&user_id=3")
                .getJSONArray("user_accept_request_list_details").getJSONObject(0).getString("chat_group_id");
        assertTrue(ChatApi.occupants(dialog).contains(StubServer.chatIdOfUser("1")));
        assertTrue(ChatApi.occupants(dialog).contains(StubServer.chatIdOfUser("3")));

        // issue 18 #35: the accepted request leaves the list, so a redraw does not bring its row back
        assertEquals(1, adapterOf(a, R.id.listView).getAdapter().getCount());
        // Ravi is now at position 0 because Asha's entry left the adapter, not just the screen.
        View ravi = cell(a, R.id.listView, 0);
        assertEquals("Ravi Kumar", ((TextView) ravi.findViewById(R.id.user_name)).getText().toString());
        ravi.findViewById(R.id.btn_decline).performClick();
        waitFor(connectionIs("2", "3", "3"));

        // Switches to the requests user 3 has sent, which load anew.
        click(a, R.id.request);
        waitFor(count(a, R.id.listView, 1));
        View neel = cell(a, R.id.listView, 0);
        assertEquals("Neel Shah", ((TextView) neel.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Cancel", ((TextView) neel.findViewById(R.id.btn_decline)).getText().toString());
        neel.findViewById(R.id.btn_decline).performClick();
        waitFor(connectionIs("3", "4", "3"));

        // issue 22 #46: a load still running when the screen goes (e.g. the device is rotated) leaves no progress window
        org.robolectric.android.controller.ActivityController<FriendsRequestFragment> gone =
                Robolectric.buildActivity(FriendsRequestFragment.class).create();
        // create() alone starts the load along with its progress dialog. Destroy follows with no
        // resume, and the dialog must be closed by then.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        gone.destroy();
        org.junit.Assert.assertFalse(progress.isShowing());
    }

    /**
     * User 1's only friend is Ravi. Clicking his cell starts GuestAboutActivity with his id and
     * request state "1", which shows Unfriend and loads his description.
     */
    @Test
    public void j30_friendsGridOpensAFriendsProfile() throws Exception {
        StubServer.reset();
        signIn("1");
        UserAbout a = Robolectric.buildActivity(UserAbout.class).setup().get();
        waitText(a, R.id.txtfriendSize, "1");
        click(a, R.id.friends);
        View c = cell(a, R.id.friendsGridVi, 0);
        assertEquals("Ravi Kumar", ((TextView) c.findViewById(R.id.user_name)).getText().toString());
        AdapterView<?> grid = adapterOf(a, R.id.friendsGridVi);
        // Goes through the grid's item click listener, as a tap would. The cell was laid out first
        // by cell().
        grid.performItemClick(c, 0, 0);
        Intent next = waitForNext(a);
        assertEquals("2", next.getStringExtra("visitorId"));
        assertEquals("1", next.getStringExtra("conferm_request"));
        GuestAboutActivity g = open(next);
        assertEquals("Unfriend", text(g, R.id.friend_request));
        waitText(g, R.id.edtDiscription, "Weekend road trips with friends.");
    }

    /**
     * Checks the empty states: the no-users toast at a position with nobody near, no incoming or
     * sent requests for user 3, and zero counts with the empty message in the friends and photos
     * tabs. Last, a guest profile opened on the signed-in user's own id hides the request button.
     */
    @Test
    public void emptyListsAndOwnProfileShowTheirMessages() throws Exception {
        StubServer.reset();
        signIn("3");
        // At this position the nearby list is empty, so only the toast can be checked.
        givePosition(19.0760, 72.8777);
        Robolectric.buildActivity(NearByUsers.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "There is no user near you".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        FriendsRequestFragment r = Robolectric.buildActivity(FriendsRequestFragment.class).setup().get();
        waitText(r, R.id.no_data, "There are no new friend requests");
        click(r, R.id.request);
        waitText(r, R.id.no_data, "There are no pending requests");

        UserAbout a = Robolectric.buildActivity(UserAbout.class).setup().get();
        waitText(a, R.id.txtReviewSize, "0");
        assertEquals("0", text(a, R.id.txtfriendSize));
        click(a, R.id.friends);
        // The same textView holds the empty message for both tabs.
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView).getVisibility());
        click(a, R.id.userPhotos);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView).getVisibility());

        // one's own profile opened as another user's (e.g. from a review one wrote): no request button
        signIn("1");
        Intent self = new Intent(app(), GuestAboutActivity.class).putExtra("visitorId", "1")
                .putExtra("imageName", "user_asha.png").putExtra("profileName", "Asha Verma")
                .putExtra("conferm_request", "3");
        GuestAboutActivity g = open(self);
        assertEquals(View.GONE, g.findViewById(R.id.friend_request).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The prefs LoginUser saves for a seed user. */
    static void signIn(String id) {
        // clear() runs first so nothing from an earlier signIn remains. The name and image come
        // from USERS at the id's number, the chat login is "UFO" plus the id, and quickBloxID is
        // the stub's chat id for that user written as a string.
        prefs().edit().clear().putString("loginUser", "true").putString("userId", id)
                .putString("fullName", USERS[Integer.parseInt(id)][0])
                .putString("profileImage", USERS[Integer.parseInt(id)][1])
                .putString("language_code", "1").putString("quickBloxLogin", "UFO" + id)
                .putString("quickBloxID", String.valueOf(StubServer.chatIdOfUser(id))).commit();
    }

    /** Waits for the nearby list, taps the row of that name and returns the started intent. */
    static Intent pick(final NearByUsers near, String name) {
        // Waits only for the adapter. Names are read from the activity's chargerRequestList at the
        // same index as the adapter's rows, and every match is clicked. If nothing matches, no
        // click happens and waitForNext is left waiting.
        final AdapterView<?> list = (AdapterView<?>) near.findViewById(R.id.listReview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(near.chargerRequestList.get(i).getFull_name())) {
                // The shadow fires the item click for position i without needing a laid-out row.
                shadowOf((android.widget.ListView) list).performItemClick(i);
            }
        }
        return waitForNext(near);
    }

    static AdapterView<?> adapterOf(Activity a, int id) {
        return (AdapterView<?>) a.findViewById(id);
    }

    /**
     * A condition for waitFor that holds only when the view exists, has an adapter and that
     * adapter holds exactly n items. For example, waiting on 1 keeps failing while the list still
     * holds 2.
     */
    static Callable<Boolean> count(final Activity a, final int id, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> v = adapterOf(a, id);
                return v != null && v.getAdapter() != null && v.getAdapter().getCount() == n;
            }
        };
    }

    /** The cell on screen at that position. */
    static View cell(Activity a, int id, int pos) {
        // An AdapterView creates its child rows only on layout, so a fixed 480 by 1600 pixel
        // measure and layout is forced first. getChildAt returns the row at pos only if it fits on
        // that screen and null otherwise, since no scrolling is done and child 0 is position 0.
        AdapterView<?> v = adapterOf(a, id);
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
        return v.getChildAt(pos);
    }

    /** Issue 18 #24, #44: the profile header is blurred once, not again on each layout pass. */
    static void assertHeaderKept(Activity a) {
        // The background object is kept before a new layout pass is requested, and the main looper
        // is idled so that pass runs. assertSame then fails if any other drawable was set, even
        // one that looks identical.
        View header = a.findViewById(R.id.image_backgroundAbout);
        Object blurred = header.getBackground();
        header.requestLayout();
        ShadowLooper.idleMainLooper();
        assertSame(blurred, header.getBackground());
    }

    /**
     * Reads the latest toast whatever its age, so an earlier toast with the same text also
     * satisfies the condition.
     */
    static Callable<Boolean> toastIs(final String want) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return want.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Allows for the view not existing yet, and casts it to TextView only once it is found.
     */
    static void waitText(final Activity a, final int id, final String want) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = a.findViewById(id);
                return v != null && want.equals(((TextView) v).getText().toString());
            }
        });
    }

    /**
     * Reads user_request_confirm.confirmed_request for the pair. The tests pass the sender first,
     * matching user_id and visitior_id in send_request.
     */
    static String connection(String a, String b) throws Exception {
        return task("user_accept_request_confirm&user_id=" + a + "&visitior_id=" + b)
                .getJSONObject("user_request_confirm").getString("confirmed_request");
    }

    static Callable<Boolean> connectionIs(final String a, final String b, final String state) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state.equals(connection(a, b));
            }
        };
    }

    /** A server task as another user's app would call it. */
    static JSONObject task(String query) throws Exception {
        // The query is appended exactly as given, with no URL encoding, so values with spaces or
        // an ampersand would have to be passed already encoded.
        return read((HttpURLConnection) new URL("http://api.example/app/index.php?task=" + query).openConnection());
    }

    /** A photo the user adds to a business (multipart, field adv_image). */
    static JSONObject upload(String query) throws Exception {
        // Sends a hand-built multipart body with boundary b0und and a single adv_image part whose
        // content is the three ASCII letters of its text. The reply is parsed the same way as
        // task's.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/app/index.php?task=" + query)
                .openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0und");
        OutputStream o = c.getOutputStream();
        o.write(("--b0und\r\nContent-Disposition: form-data; name=\"adv_image\"; filename=\"p.png\"\r\n"
                + "Content-Type: image/png\r\n\r\npng\r\n--b0und--\r\n").getBytes("UTF-8"));
        o.close();
        return read(c);
    }

    /**
     * Copies the whole body through a 4096-byte buffer until read returns -1 at end of stream. It
     * then parses the text as UTF-8 JSON and returns its response object, and throws a
     * JSONException if that key is missing.
     */
    static JSONObject read(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return new JSONObject(out.toString("UTF-8")).getJSONObject("response");
    }
}
