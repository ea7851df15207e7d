/*
 * Robolectric tests that drive the account screens end to end against StubServer: launch routing,
 * the intro video, sign-up and activation, login, forgotten password, profile edit and logout.
 * They use helpers inherited from StandInTest (click, open, waitForNext, waitFor, prefs,
 * givePosition, app) plus local ones. submitLogin fills and submits the login form, dialogText
 * waits for the next message dialog and keeps it in shown, and newUser creates an activated
 * account by calling the server directly. Tests share the app's SharedPreferences and StubServer's
 * data, including seeded accounts such as asha, ravi and neel. New accounts use System.nanoTime in
 * their addresses so repeated runs don't collide.
 */
package charger.ufo.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import charger.ufo.in.businessAccount.BusinessLoginAccount;
import charger.ufo.in.businessAccount.BusinessMainActivity;
import charger.ufo.in.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs J1–J7: launch, intro, sign up, login, forgotten password, profile edit, logout. */
public class AccountJobsTest extends StandInTest {

    /**
     * Sets the field's text directly; the cast fails if the id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The class name of the screen a splash started now would open. */
    static String splashTarget() {
        // setup() runs the splash through create, start and resume; idling the main looper for
        // three seconds lets its delayed navigation fire.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // getNextStartedActivity returns the recorded Intent and removes it; if nothing was
        // started it is null and getComponent() throws, failing the test.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Types the credentials into the login screen and submits them. */
    static LoginUser submitLogin(String email, String password) {
        givePosition(28.6139, 77.2090);
        // The position is given before this activity is built, so it is already set when setup
        // runs.
        LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
        type(login, R.id.userName, email);
        type(login, R.id.password, password);
        click(login, R.id.loginSubmit);
        return login;
    }

    /** The class name of the screen the activity starts next. */
    static String nextName(Activity a) {
        // waitForNext returns the Intent the activity started; only its target class name is
        // compared.
        return waitForNext(a).getComponent().getClassName();
    }

    /**
     * Static so a test can click buttons on the dialog after dialogText returns; each call
     * overwrites it.
     */
    static Dialog shown;

    /** The text of the next message dialog (layout with a text3) the app shows; the dialog is kept in shown. */
    static String dialogText() {
        // Waits for a showing dialog whose layout has text3, so progress dialogs and date pickers
        // are not matched.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.text3) != null;
            }
        });
        shown = ShadowDialog.getLatestDialog();
        // Clearing Robolectric's record makes the next dialogText wait for a new dialog; in j4
        // this is how the "email sent" dialog after resend is caught.
        ShadowDialog.reset();
        return ((TextView) shown.findViewById(R.id.text3)).getText().toString();
    }

    static String str(int id) {
        return app().getString(id);
    }

    /** A new activated account made at the stand-in (as the sign-up and its mailed link do). */
    static String newUser(String email) throws Exception {
        // Fixed password secret123, name "Test User" and food "Veg"; j6 later checks the name and
        // that "Veg" survives a profile save.
        String q = "http://service.example/api2/index.php?task=user_signup&full_name=Test%20User&email=" + email
                + "&password=secret123&dob=01/02/1990&phone_no=9000000000&food_preference=Veg&category_preference=Bar";
        read(q);
        // Follows the activation link StubServer recorded for this address, so the account can log
        // in afterwards.
        read(StubServer.lastMailTo(email).link);
        return email;
    }

    static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // readAllBytes needs Java 9 or later; the stream is closed even if reading fails.
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void j1_splashRoutesBySavedState() {
        // Intro seen, no login: the splash opens LoginUser.
        prefs().edit().putString("isVideoSeen", "true").commit();
        assertEquals(LoginUser.class.getName(), splashTarget());
        // A manager login takes priority and routes to BusinessMainActivity; it is then set back
        // to "false" so the next check depends on the user login.
        prefs().edit().putString("managerLogin", "true").commit();
        assertEquals(BusinessMainActivity.class.getName(), splashTarget());
        prefs().edit().putString("managerLogin", "false").commit();
        // a user signed in through the login screen
        open(waitForNext(submitLogin("asha@example.com", "secret123")));
        assertEquals(MainActivity.class.getName(), splashTarget());
        // Login also stores language code "1", the value screens such as the accepted-requests
        // list send with their requests.
        assertEquals("1", prefs().getString("language_code", ""));
        // left (Back) before its three seconds: the splash opens nothing afterwards
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        // Back is pressed before the timer fires and the splash is destroyed; idling three seconds
        // afterwards shows the pending navigation was dropped.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void j2_introVideoFromLoginMarksSeenAndOpensLogin() {
        givePosition(28.6139, 77.2090);
        LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
        click(login, R.id.play_video);
        PlayVideoOptionActivity video = open(waitForNext(login));
        // Opening the video screen finishes the login screen.
        assertTrue(login.isFinishing());
        click(video, R.id.btnPlayVideo);
        assertEquals(str(R.string.intro_video_playing), ((TextView) video.findViewById(R.id.videoPlaceholder)).getText().toString());
        click(video, R.id.btnSkipVideo);
        assertEquals(LoginUser.class.getName(), nextName(video));
        // Skipping marks the intro as seen, so the splash from then on opens LoginUser.
        assertEquals("true", prefs().getString("isVideoSeen", ""));
        assertEquals(LoginUser.class.getName(), splashTarget());
    }

    @Test
    public void j3_signUpSignsInAndTheMailedLinkActivates() throws Exception {
        givePosition(28.6139, 77.2090);
        LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
        click(login, R.id.createAccount);
        CreateAccount signup = open(waitForNext(login));
        // A unique address keeps the taken-email check from firing on repeated runs.
        String email = "new" + System.nanoTime() + "@example.com";
        type(signup, R.id.signupFullName, "Tara Singh");
        type(signup, R.id.signupEmail, email);
        type(signup, R.id.signupPassword, "secret123");
        type(signup, R.id.signupConfirmPassword, "secret123");
        type(signup, R.id.signupPhone, "9811122233");
        type(signup, R.id.signupCategoryPreference, "Bar");
        click(signup, R.id.signupDateOfBirth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 5 is June and the field shows "06/15/1992" in
        // MM/dd/yyyy form.
        picker.updateDate(1992, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the picker's button posted before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("06/15/1992", ((TextView) signup.findViewById(R.id.signupDateOfBirth)).getText().toString());
        click(signup, R.id.btnCreateAccount);
        assertEquals(MainActivity.class.getName(), nextName(signup));
        assertEquals("true", prefs().getString("isAccountCreated", ""));
        assertEquals("Tara Singh", prefs().getString("fullName", ""));
        assertEquals("06/15/1992", prefs().getString("dob", ""));
        String userId = prefs().getString("userId", "");
        // Sign-up also registered a chat id at StubServer, which the app stores as "quickBloxID".
        assertTrue(StubServer.chatIdOfUser(userId) > 0);
        assertEquals(String.valueOf(StubServer.chatIdOfUser(userId)), prefs().getString("quickBloxID", ""));
        // not activated until the mailed link is followed
        submitLogin(email, "secret123");
        assertEquals(str(R.string.please_active_your_account_through_mail), dialogText());
        read(StubServer.lastMailTo(email).link);
        assertEquals(MainActivity.class.getName(), nextName(submitLogin(email, "secret123")));
    }

    @Test
    public void j3_takenEmailIsRefused() {
        CreateAccount signup = Robolectric.buildActivity(CreateAccount.class).setup().get();
        type(signup, R.id.signupFullName, "Asha Again");
        type(signup, R.id.signupEmail, "asha@example.com");
        type(signup, R.id.signupPassword, "secret123");
        type(signup, R.id.signupConfirmPassword, "secret123");
        ((TextView) signup.findViewById(R.id.signupDateOfBirth)).setText("01/01/1990");
        type(signup, R.id.signupPhone, "9811122233");
        type(signup, R.id.signupCategoryPreference, "Bar");
        click(signup, R.id.btnCreateAccount);
        final EditText emailField = (EditText) signup.findViewById(R.id.signupEmail);
        // The error is set only after the server replies, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emailField.getError() != null;
            }
        });
        assertEquals("Email already exists", ((EditText) signup.findViewById(R.id.signupEmail)).getError().toString());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void j4_loginSavesTheUserAndOpensMainScreen() {
        LoginUser login = submitLogin("ravi@example.com", "secret123");
        assertEquals(MainActivity.class.getName(), nextName(login));
        // ravi is a seeded account with user id 2.
        assertEquals("2", prefs().getString("userId", ""));
        assertEquals("Ravi Kumar", prefs().getString("fullName", ""));
        assertEquals("UFO2", prefs().getString("quickBloxLogin", ""));
        assertEquals("true", prefs().getString("loginUser", ""));
        assertEquals("true", prefs().getString("isAccountCreated", ""));
    }

    @Test
    public void j4_loginChecksAndRefusals() {
        // Empty email, a malformed address ("ravi@") and an empty password are each refused with a
        // field error.
        LoginUser login = submitLogin("", "x");
        assertEquals(str(R.string.email_id_is_required), ((EditText) login.findViewById(R.id.userName)).getError().toString());
        login = submitLogin("ravi@", "x");
        assertEquals(str(R.string.email_address_is_invalid), ((EditText) login.findViewById(R.id.userName)).getError().toString());
        login = submitLogin("ravi@example.com", "");
        assertEquals(str(R.string.password_required), ((EditText) login.findViewById(R.id.password)).getError().toString());
        // A wrong password produces a dialog and no navigation.
        login = submitLogin("ravi@example.com", "wrong-password");
        assertEquals(str(R.string.please_enter_user_id_or_password), dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
        // not activated: the dialog's "resend" mails the activation link again
        int mails = StubServer.mails().size();
        login = submitLogin("neel@example.com", "secret123");
        assertEquals(str(R.string.please_active_your_account_through_mail), dialogText());
        // shown still holds the dialog even though dialogText reset the shadow record.
        shown.findViewById(R.id.btn_resend).performClick();
        assertEquals(str(R.string.email_sent_successfully), dialogText());
        assertEquals(mails + 1, StubServer.mails().size());
        assertTrue(StubServer.lastMailTo("neel@example.com").link.contains("/activate?code="));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void j5_forgotPasswordMailsUserAndManager() throws Exception {
        givePosition(28.6139, 77.2090);
        LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
        click(login, R.id.forgetPassword);
        ForgetPasswordActivity forgot = open(waitForNext(login));
        String email = newUser("forgot" + System.nanoTime() + "@example.com");
        type(forgot, R.id.userEmail, email);
        click(forgot, R.id.btnSend);
        assertEquals(str(R.string.please_check_your_mail), dialogText());
        // OK on the confirmation dialog finishes the screen.
        shown.findViewById(R.id.btn_ok).performClick();
        assertTrue(forgot.isFinishing());
        // The mailed reset link takes the new password as an added query parameter, and the reply
        // echoes it.
        assertTrue(read(StubServer.lastMailTo(email).link + "&password=fresh123").contains("fresh123"));
        assertEquals(MainActivity.class.getName(), nextName(submitLogin(email, "fresh123")));

        // The same screen opened from the manager login mails the manager's address.
        BusinessLoginAccount managerLogin = Robolectric.buildActivity(BusinessLoginAccount.class).setup().get();
        click(managerLogin, R.id.forgetPassword);
        forgot = open(waitForNext(managerLogin));
        type(forgot, R.id.userEmail, "rohan.manager@example.com");
        click(forgot, R.id.btnSend);
        assertEquals(str(R.string.please_check_your_mail), dialogText());
        assertNotNull(StubServer.lastMailTo("rohan.manager@example.com"));
        // an address the server does not know
        forgot = open(new Intent(app(), ForgetPasswordActivity.class).putExtra("user", "user"));
        type(forgot, R.id.userEmail, "nobody@example.com");
        click(forgot, R.id.btnSend);
        assertEquals(str(R.string.email_id_doesnot_exist), dialogText());
    }

    @Test
    public void j6_editProfileThenChangePassword() throws Exception {
        String email = newUser("edit" + System.nanoTime() + "@example.com");
        waitForNext(submitLogin(email, "secret123"));
        UserEditProfile edit = open(new Intent(app(), UserEditProfile.class));
        assertEquals("Test User", ((TextView) edit.findViewById(R.id.editName)).getText().toString());
        waitFor(new Callable<Boolean>() { // the picture task of a user without a picture ends too
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // A new unique address; the "+" is why the server lookup below URL-encodes it, since an
        // unencoded "+" in a query reads as a space.
        email = "ev+" + email;
        type(edit, R.id.fullName, "Tess Userin");
        type(edit, R.id.emailAddress, email);
        type(edit, R.id.phoneNumber, "9123456789");
        click(edit, R.id.ButtonSave);
        waitFor(isFinishing(edit));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Tess Userin", prefs().getString("fullName", ""));
        assertEquals(email, prefs().getString("emailID", ""));
        // Signs in at the server with the new address and the old password to read what was
        // stored.
        String stored = read("http://service.example/api2/index.php?task=user_signin&email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret123");
        assertTrue(stored, stored.contains("\"full_name\":\"Tess Userin\"") && stored.contains("\"phone_no\":\"9123456789\""));
        // "Veg" came from newUser and was not on the form, so the save kept fields it did not
        // edit.
        assertTrue(stored, stored.contains("\"food_preference\":\"Veg\""));

        edit = open(new Intent(app(), UserEditProfile.class));
        click(edit, R.id.changePasswoed);
        type(edit, R.id.oldPassword, "secret123");
        type(edit, R.id.newPassword, "Volt#Plug9");
        type(edit, R.id.confermPassword, "Volt#Plug9");
        // A successful password change signs the user out: the OK button leads to LoginUser and
        // "loginUser" becomes "false".
        click(edit, R.id.ButtonChangePassword);
        assertEquals(str(R.string.your_password_changed_successfully), dialogText());
        shown.findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginUser.class.getName(), nextName(edit));
        assertEquals("false", prefs().getString("loginUser", ""));
        assertEquals(MainActivity.class.getName(), nextName(submitLogin(email, "Volt#Plug9")));
    }

    @Test
    public void j6_profileChecksAndWrongOldPassword() throws Exception {
        String email = newUser("editx" + System.nanoTime() + "@example.com");
        waitForNext(submitLogin(email, "secret123"));
        UserEditProfile edit = open(new Intent(app(), UserEditProfile.class));
        // Five digits fail the ten-digit check, and the save goes no further.
        type(edit, R.id.phoneNumber, "12345");
        click(edit, R.id.ButtonSave);
        assertEquals(str(R.string.phone_number_must_be_10_digit), ((EditText) edit.findViewById(R.id.phoneNumber)).getError().toString());
        type(edit, R.id.oldPassword, "secret123");
        type(edit, R.id.newPassword, "better456");
        // The mismatch is caught on the form before any request.
        type(edit, R.id.confermPassword, "other456");
        click(edit, R.id.ButtonChangePassword);
        assertEquals(str(R.string.pwd_not_match), ((EditText) edit.findViewById(R.id.confermPassword)).getError().toString());
        // A wrong old password is refused by the server with a dialog, and the screen stays open.
        type(edit, R.id.oldPassword, "not-my-password");
        type(edit, R.id.confermPassword, "better456");
        click(edit, R.id.ButtonChangePassword);
        assertEquals(str(R.string.old_password_does_not_match), dialogText());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void j7_logoutFromSideMenuGoesToLogin() {
        // With the intro marked seen, the splash after logout opens LoginUser, as in j1.
        prefs().edit().putString("isVideoSeen", "true").commit();
        MainActivity main = open(waitForNext(submitLogin("asha@example.com", "secret123")));
        click(main, R.id.logout);
        assertEquals(LoginUser.class.getName(), nextName(main));
        assertEquals("false", prefs().getString("loginUser", ""));
        assertEquals("false", prefs().getString("isAccountCreated", ""));
        assertEquals(LoginUser.class.getName(), splashTarget());
    }

    /**
     * Condition for waitFor that becomes true once the activity is finishing.
     */
    static Callable<Boolean> isFinishing(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }
}
