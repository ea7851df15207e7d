/*
 * Drives the manager side of the app with Robolectric against the stub servers: the account-type
 * screen, the manager login, the first-login picture upload and the manager home screen.
 * submitManagerLogin fills in and submits the login form, and each login test reuses it.
 * requestCharger creates a new user through the user-facing endpoints and files a charger request
 * at a business, which gives j40 a requester to assign. Tests share state through the app's shared
 * preferences and the stub server, so some first call StubServer.reset() and then read back what
 * the app wrote to prefs or to the server.
 */
package charger.ufo.in;

import static charger.ufo.in.AccountJobsTest.nextName;
import static charger.ufo.in.AccountJobsTest.read;
import static charger.ufo.in.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import charger.ufo.in.businessAccount.BusinessAcoountName;
import charger.ufo.in.businessAccount.BusinessLoginAccount;
import charger.ufo.in.businessAccount.BusinessMainActivity;
import charger.ufo.in.businessAccount.BusinessProfile;
import charger.ufo.in.businessAccount.UploadPictureAccountActivity;
import charger.ufo.in.chat.PrivateChatActivity;
import charger.ufo.in.stub.ChatApi;
import charger.ufo.in.stub.StubServer;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs J37–J40: account type, manager login, manager picture, manager home. */
public class ManagerJobsTest extends StandInTest {

    /**
     * Returns the login activity right after the submit click, without waiting. Callers then check
     * its next started activity, a field error or a toast. It is also called with empty or
     * malformed input to reach the form's validation.
     */
    static BusinessLoginAccount submitManagerLogin(String email, String password) {
        givePosition(28.62, 77.21);
        BusinessLoginAccount login = Robolectric.buildActivity(BusinessLoginAccount.class).setup().get();
        type(login, R.id.userEmail, email);
        type(login, R.id.password, password);
        click(login, R.id.loginSubmit);
        return login;
    }

    /** A charger request of a new user at a business, as the user's app sends it; returns the user's id. */
    static String requestCharger(String businessId) throws Exception {
        // The nanosecond timestamp makes each address unique, so every call creates a distinct
        // requester even within one test.
        String email = AccountJobsTest.newUser("req" + System.nanoTime() + "@example.com");
        // The new user's id comes from response.all_info.id in the sign-in reply.
        String id = new JSONObject(read("http://service.example/api2/index.php?task=user_signin&email=" + email
                + "&password=secret123")).getJSONObject("response").getJSONObject("all_info").getString("id");
        // The charger request goes to a different host than the sign-in, as the user's app would
        // send it. Its reply is not checked.
        read("http://backend.example/app2/index.php?task=charger_request&user_id=" + id + "&business_id=" + businessId);
        return id;
    }

    /**
     * Manager leads to the manager login and finishes the type screen, and Back returns to
     * LoginUser. The hostess and valet buttons lead to the same login as well.
     */
    @Test
    public void j37_accountTypeManagerOpensManagerLogin() {
        givePosition(28.62, 77.21);
        LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
        click(login, R.id.businessAccount);
        BusinessAcoountName type = open(waitForNext(login));
        click(type, R.id.btnManager);
        assertEquals(BusinessLoginAccount.class.getName(), nextName(type));
        assertTrue(type.isFinishing());
        // A new screen is built because the first one is already finishing after the Manager
        // click.
        type = Robolectric.buildActivity(BusinessAcoountName.class).setup().get();
        click(type, R.id.back);
        assertEquals(LoginUser.class.getName(), nextName(type));
        for (int staff : new int[] {R.id.btnHostest, R.id.btnVollet}) { // hostess and valet sign in as the business
            type = Robolectric.buildActivity(BusinessAcoountName.class).setup().get();
            click(type, staff);
            assertEquals(BusinessLoginAccount.class.getName(), nextName(type));
        }
    }

    /**
     * After this login the home screen opens, and prefs must hold the stub chat server's id for
     * UFOM101, that chat login, the manager and business ids, the business name, and managerLogin
     * stored as the string "true".
     */
    @Test
    public void j38_managerLoginSavesServersChatAccountAndOpensHome() {
        BusinessLoginAccount login = submitManagerLogin("anil.manager@example.com", "manager123");
        assertEquals(BusinessMainActivity.class.getName(), nextName(login));
        assertEquals(ChatApi.userId("UFOM101"), prefs().getInt("quickBloxId", 0));
        assertEquals("UFOM101", prefs().getString("quickBloxLogin", ""));
        assertEquals("101", prefs().getString("managerId", ""));
        assertEquals("1", prefs().getString("business_id", ""));
        assertEquals("Green Leaf Kitchen", prefs().getString("businessName", ""));
        assertEquals("true", prefs().getString("managerLogin", ""));
    }

    /**
     * Kavita starts with no chat account. While either chat endpoint fails, login must not go on:
     * it shows the slow-connection toast and leaves the server's empty quick_blox_id. Once chat
     * works, login creates the chat user, stores its id both in prefs and on the server, and leads
     * to the picture screen.
     */
    @Test
    public void j38_firstLoginSignsUpToChatAndChecks() throws Exception {
        // After the reset UFOM102 has no chat user, which the stub shows by returning id 0.
        StubServer.reset();
        assertEquals(0, ChatApi.userId("UFOM102"));
        // Each pass makes one chat endpoint fail. The toast is reset first so the wait below only
        // sees this attempt's toast.
        for (String chat : new String[] {"/chat/session", "/chat/users"}) { // chat down: no login, server's chat id kept
            StubServer.failing = chat;
            ShadowToast.reset();
            BusinessLoginAccount failed = submitManagerLogin("kavita.manager@example.com", "manager123");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals(app().getString(R.string.connection_slow), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(failed).getNextStartedActivity());
            // An empty value, not "false", means the failed attempt stored no managerLogin flag.
            assertEquals("", prefs().getString("managerLogin", ""));
        }
        StubServer.failing = "";
        String kept = read("http://api.example/service/index.php?task=business_manager_detail&email="
                + "kavita.manager@example.com&password=manager123&user_type=manager");
        // The failed attempts must not have written a chat id into the manager record.
        assertTrue(kept, kept.contains("\"quick_blox_id\":\"\""));
        BusinessLoginAccount login = submitManagerLogin("kavita.manager@example.com", "manager123");
        // She has no profile picture, so login leads to the upload screen rather than the home.
        assertEquals(UploadPictureAccountActivity.class.getName(), nextName(login));
        int chatId = ChatApi.userId("UFOM102");
        assertTrue(chatId > 0);
        assertEquals(chatId, prefs().getInt("quickBloxId", 0));
        String stored = read("http://api.example/service/index.php?task=business_manager_detail&email="
                + "kavita.manager@example.com&password=manager123&user_type=manager");
        // The same chat id must now be in prefs and in the server's manager record.
        assertTrue(stored, stored.contains("\"quick_blox_id\":\"" + chatId + "\""));

        // The field checks are an empty email, an address with nothing after the @, and then an
        // empty password. Each one must set the matching error on its EditText.
        login = submitManagerLogin("", "x");
        assertEquals(app().getString(R.string.email_id_is_required), ((EditText) login.findViewById(R.id.userEmail)).getError().toString());
        login = submitManagerLogin("kavita@", "x");
        assertEquals(app().getString(R.string.email_address_is_invalid), ((EditText) login.findViewById(R.id.userEmail)).getError().toString());
        login = submitManagerLogin("kavita.manager@example.com", "");
        assertEquals(app().getString(R.string.password_required), ((EditText) login.findViewById(R.id.password)).getError().toString());
        ShadowToast.reset();
        // A wrong password passes validation and comes back as the server's message in a toast.
        submitManagerLogin("kavita.manager@example.com", "wrong");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Picks the camera in the chooser dialog, puts an image file where the capture intent asked
     * for it, and uploads it. The test then checks that the home opens, that prefs hold the photo
     * name, and that the server serves the file and records that name.
     */
    @Test
    public void j39_managerWithoutPictureTakesAndUploadsOne() throws Exception {
        StubServer.reset();
        UploadPictureAccountActivity upload = open(waitForNext(submitManagerLogin("kavita.manager@example.com", "manager123")));
        assertEquals("Kavita Rao", ((TextView) upload.findViewById(R.id.uploadManagerName)).getText().toString());
        click(upload, R.id.btnChoosePicture);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its picture where it was asked to
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = Files.readAllBytes(new File("stubs/server/images/user_asha.png").toPath());
        Files.write(new File(out.getPath()).toPath(), picture);
        // The returned intent is empty, so the activity has to find the picture in the output file
        // rather than in the result data.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent());
        click(upload, R.id.btnUploadPicture);
        assertEquals(BusinessMainActivity.class.getName(), nextName(upload));
        String photo = prefs().getString("profilePhoto", "");
        assertTrue(photo.length() > 0);
        // The saved name must resolve to a non-empty file under images/profile on the server.
        assertTrue(read("http://api.example/service/images/profile/" + photo).length() > 0);
        String stored = read("http://api.example/service/index.php?task=business_manager_detail&email="
                + "kavita.manager@example.com&password=manager123&user_type=manager");
        assertTrue(stored, stored.contains("\"profile_image\":\"" + photo + "\""));
    }

    /**
     * Sets up one assigned and one unassigned request at business 1. The home must list only the
     * assigned one, log the manager into chat, open a chat with the requester, open the profile
     * and log out. Finally, a home destroyed before its list arrives must survive the late result.
     */
    @Test
    public void j40_managerHomeListsAssignedRequestsChatsProfileLogout() throws Exception {
        String requester = requestCharger("1");
        // The stub returns null when it cannot assign, so a non-null result means the request is
        // now assigned to business 1.
        assertTrue(StubServer.assignRequest(requester, "1") != null);
        String waiting = requestCharger("1"); // not assigned yet: not listed
        prefs().edit().putString("isVideoSeen", "true").commit();
        BusinessMainActivity home = open(waitForNext(submitManagerLogin("anil.manager@example.com", "manager123")));
        // The home must register itself as the singleton's businessMainActivity.
        assertTrue(Singleton.getInstance().businessMainActivity == home);
        assertEquals("Anil Mehta", ((TextView) home.findViewById(R.id.businessManagerName)).getText().toString());
        // Chat login runs in the background, so this waits until the chat service is logged in,
        // and logged in as UFOM101 rather than any earlier user.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return QBChatService.getInstance().isLoggedIn()
                        && "UFOM101".equals(QBChatService.getInstance().getUser().getLogin());
            }
        });
        final ListView list = (ListView) home.findViewById(R.id.listView);
        // The request list fills asynchronously, so the test waits for a non-empty adapter before
        // counting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Exactly one row: the unassigned request made above is left out.
        assertEquals(1, list.getAdapter().getCount());
        // Passing no convertView makes the adapter inflate a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Test User", ((TextView) row.findViewById(R.id.requesterName)).getText().toString());
        row.findViewById(R.id.btnChatRequester).performClick();
        Intent chat = waitForNext(home);
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        QBDialog dialog = (QBDialog) chat.getSerializableExtra("EXTRA_DIALOG");
        // The dialog handed to the chat screen must hold both the requester's chat id and the
        // manager's.
        assertTrue(ChatApi.occupants(dialog.getDialogId()).contains(StubServer.chatIdOfUser(requester)));
        assertTrue(ChatApi.occupants(dialog.getDialogId()).contains(ChatApi.userId("UFOM101")));
        open(chat);

        click(home, R.id.businessProfileButton);
        BusinessProfile profile = open(waitForNext(home));
        assertEquals("anil.manager@example.com", ((TextView) profile.findViewById(R.id.emailId)).getText().toString());

        // Logout must return to LoginUser and store "false", and after that the splash screen also
        // routes to LoginUser.
        click(home, R.id.businessLogoutButton);
        assertEquals(LoginUser.class.getName(), nextName(home));
        assertEquals("false", prefs().getString("managerLogin", ""));
        assertEquals(LoginUser.class.getName(), AccountJobsTest.splashTarget());

        // the manager leaves the home before its request list arrives
        final java.util.List<Runnable> held = new java.util.ArrayList<>();
        // While the override is set, every AsyncTask submitted goes into held instead of running.
        // The request load is therefore still pending when the activity goes through pause, stop
        // and destroy.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Robolectric.buildActivity(BusinessMainActivity.class).setup().pause().stop().destroy();
        // Restores the normal executor before the held work runs.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held tasks after destroy. The test fails if they, or what they post, throw on
        // the destroyed activity.
        for (Runnable r : held) {
            r.run();
        }
        // Runs what the held tasks posted to the main thread, such as their post-execute step.
        ShadowLooper.idleMainLooper();
    }
}
