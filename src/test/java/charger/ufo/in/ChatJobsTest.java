/*
 * Runs the chat screens end to end under Robolectric against StubServer, which answers both the
 * app server's HTTP tasks and the chat service that ChatApi seeds and inspects. Each test sets up
 * data through ChatApi or the task helper, then signs a user in by writing the preferences the app
 * reads, optionally with a chat login. It then opens activities, clicks views, and checks list
 * rows, toasts, started intents and what the servers stored. StubServer.reset runs before every
 * test. StubServer.failing is set to a task query or chat path to make those requests fail, and
 * must go back to the empty string right after the step it covers. The helpers at the end wait for
 * lists, read rows as pipe-joined text, and open the screens by the same taps a user makes.
 */
package charger.ufo.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import charger.ufo.in.chat.ChatActivityGroup;
import charger.ufo.in.chat.ChatEditNameAndIconActivity;
import charger.ufo.in.chat.ChatService;
import charger.ufo.in.chat.GroupMemberList;
import charger.ufo.in.chat.NewDialogActivity;
import charger.ufo.in.chat.PrivateChatActivity;
import charger.ufo.in.fragment.ChatCummunityContacts;
import charger.ufo.in.fragment.CommunityFragment;
import charger.ufo.in.stub.ChatApi;
import charger.ufo.in.stub.StubServer;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31–J36: the chat screens (menu "chat", ChatCummunityContacts) against the app-server and chat stand-ins. */
public class ChatJobsTest extends StandInTest {

    /**
     * App-server user ids; chatId turns each into a chat user id through the login "UFO" plus the
     * id.
     */
    static final String ASHA = "1", RAVI = "2", MEERA = "3";
    /**
     * Full names indexed by user id, so index 0 is padding and signIn's Integer.parseInt(userId)
     * picks the matching entry; an id outside 1 to 3 throws ArrayIndexOutOfBoundsException.
     */
    static final String[] NAMES = {"", "Asha Verma", "Ravi Kumar", "Meera Nair"};

    @Before
    public void freshData() {
        // Clears all server data before each test, so groups, dialogs and messages made by one
        // test cannot show up in another's row lists.
        StubServer.reset();
    }

    @Test
    public void j31_chatScreenShowsConversationsGroupsAndContacts() {
        // A private dialog with one message from user 2 gives user 1 a conversation row, and the
        // group has user 2 as admin with user 1 as member.
        String dialog = ChatApi.ensurePrivateDialog(chatId(ASHA), chatId(RAVI));
        ChatApi.postMessage(chatId(RAVI), dialog, "Hi Asha");
        makeGroup(RAVI, "Road trip", ASHA);
        signIn(ASHA, true);
        ChatCummunityContacts a = openChatScreen();
        // rows joins the visible texts of each row with a trailing pipe, so one conversation row
        // that shows only a name gives that name followed by "|".
        assertEquals("Ravi Kumar|", rows(waitForList(a, R.id.chatFragmentList)));
        // The loaded conversations are also kept on the Singleton, and the first one must be the
        // same person the row shows.
        assertEquals("Ravi Kumar", Singleton.getInstance().arrayChatList.get(0).getFull_name());
        click(a, R.id.communityButton);
        assertEquals("Road trip|", rows(waitForList(a, R.id.communityListView)));
        // a failed refresh of the groups (after the chat login is made again) keeps the rows' list: a tap opens its group
        StubServer.failing = "task=community_list";
        ((CommunityFragment) a.getFragmentManager().findFragmentById(R.id.CCCFrameLayout)).onFinishSessionRecreation(true);
        // Calls the fragment's callback directly, as a chat re-login would; with the group task
        // failing, the wait ends only when the connection toast appears.
        waitFor(() -> app().getString(R.string.intenetMessage).equals(ShadowToast.getTextOfLatestToast()));
        ((ListView) a.findViewById(R.id.communityListView)).performItemClick(null, 0, 0);
        // The tap still starts the group chat carrying the group's name, so the rows from the
        // first load were kept through the failed refresh.
        assertEquals("Road trip", waitForNext(a).getStringExtra("groupName"));
        // Cleared at once so the Contacts tab below loads normally.
        StubServer.failing = "";
        click(a, R.id.contButton);
        assertEquals("Ravi Kumar|", rows(waitForList(a, R.id.contactFragmentList)));
        // the chat login cannot be made again: the Community tab's progress goes away
        ChatService.getInstance().logout();
        // With the chat session path failing, the tab's new login fails; the wait passes once the
        // latest dialog, the tab's progress, is no longer showing.
        StubServer.failing = "/chat/session";
        click(a, R.id.communityButton);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Cleared so later tests in the same process are not affected.
        StubServer.failing = "";
    }

    @Test
    public void j32_createGroupOpensTheGroupChat() throws Exception {
        // Only user 1 has a chat login; the new-group screen lists the friends, and row 0 (user 2)
        // is chosen.
        signIn(ASHA, true);
        NewDialogActivity create = openNewGroup();
        ListView friends = (ListView) create.findViewById(R.id.usersList);
        // Clicks the checkbox in a view built by getView for row 0, not one laid out on screen, so
        // the choice has to reach the adapter through that view's listener.
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.btn_checkbox).performClick();
        click(create, R.id.createGroup);
        // Fills in and submits the name dialog that the Create button opened.
        submitGroupName("Weekend");

        ChatActivityGroup group = open(waitForNext(create));
        assertEquals("Weekend", text(group, R.id.chatGroupName));
        String dialog = group.getIntent().getStringExtra("DialogID");
        // The chat dialog holds the creator first, then the chosen friend.
        assertEquals(Arrays.asList(chatId(ASHA), chatId(RAVI)), ChatApi.occupants(dialog));
        // The creating screen finishes once it has started the group chat.
        waitFor(create::isFinishing);
        // The app server's group list for user 2's login must show the new group with the chat
        // dialog id and user 1 as owner, so the group was saved on both services.
        JSONObject listed = task("community_list&quickblox_login=UFO2").getJSONArray("all_info").getJSONObject(0);
        assertEquals("Weekend", listed.getString("chat_group_name"));
        assertEquals(dialog, listed.getString("chat_group_id"));
        assertEquals(ASHA, listed.getString("user_id"));
    }

    @Test
    public void groupCreationNeedsFriendsASelectionAndAName() {
        // User 3 has no friends in the reset data, so Create on the Community tab only shows a
        // toast and starts nothing.
        signIn(MEERA, true);
        ChatCummunityContacts a = openChatScreen();
        click(a, R.id.communityButton);
        click(a, R.id.createGroup);
        assertEquals(app().getString(R.string.no_friends_make_community), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Signs in again as user 1, who has a friend, to reach the refusals on the new-group
        // screen itself.
        signIn(ASHA, true);
        NewDialogActivity create = openNewGroup();
        // Create with no friend checked is refused by toast before any name is asked.
        click(create, R.id.createGroup);
        assertEquals(app().getString(R.string.select_atleast_one_contact), ShadowToast.getTextOfLatestToast());
        ListView friends = (ListView) create.findViewById(R.id.usersList);
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.btn_checkbox).performClick();
        click(create, R.id.createGroup);
        // An empty name is refused by toast, and the name dialog then closes.
        submitGroupName("");
        assertEquals(app().getString(R.string.enter_gr_name), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No chat dialog was made, so a refused name leaves nothing behind at the chat service.
        assertEquals(0, ChatApi.dialogIdsOf(chatId(ASHA)).size());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void j33_groupChatSendsAndShowsTheMembersMessages() {
        // User 1 is admin and user 2 a member; the message posted before the screen opens can only
        // reach it from the dialog's history.
        String dialog = makeGroup(ASHA, "Road trip", RAVI);
        ChatApi.postMessage(chatId(RAVI), dialog, "Leaving at nine");
        signIn(ASHA, true);
        ChatActivityGroup group = openGroup("Road trip");
        assertEquals("Road trip", text(group, R.id.chatGroupName));
        // The Singleton holds the very TextView that shows the group name on this screen.
        assertEquals(Singleton.getInstance().txtGroupName, group.findViewById(R.id.chatGroupName));
        // Each message row shows the sender's name and then the text, each followed by a pipe, so
        // startsWith checks that the history message comes first.
        assertTrue(waitForRows(group, R.id.chatGroupMessages, 1).startsWith("Ravi Kumar|Leaving at nine|"));

        ((EditText) group.findViewById(R.id.chatGroupMessageEdit)).setText("I will bring snacks");
        click(group, R.id.chatGroupSend);
        // waitForRows waits for at least two rows, then the sent text must be among them.
        assertTrue(waitForRows(group, R.id.chatGroupMessages, 2).contains("|I will bring snacks|"));
        // The chat service stored both messages, in the order they were sent.
        assertEquals(Arrays.asList("Leaving at nine", "I will bring snacks"), ChatApi.messageTexts(dialog));
        ChatApi.postMessage(chatId(RAVI), dialog, "Great");
        // A message posted after the screen opened must arrive while it is open, without
        // reopening.
        assertTrue(waitForRows(group, R.id.chatGroupMessages, 3).contains("|Ravi Kumar|Great|"));

        click(group, R.id.chatGroupEdit);
        // Edit and Info both start a screen carrying the chat dialog id under the extra Dialog_Id.
        assertEquals(dialog, waitForNext(group).getStringExtra("Dialog_Id"));
        click(group, R.id.chatGroupInfo);
        assertEquals(dialog, waitForNext(group).getStringExtra("Dialog_Id"));
    }

    @Test
    public void j34_adminRemovesAndAddsMembersAndLeavingDeletesTheGroup() throws Exception {
        String dialog = makeGroup(ASHA, "Road trip", RAVI);
        signIn(ASHA, true);
        GroupMemberList members = openMembers("Road trip");
        assertEquals("Road trip", text(members, R.id.groupName));
        // The admin's row carries an Admin label after the name; the member's row has only the
        // name.
        assertEquals("Asha Verma|Admin|Ravi Kumar|", rows((ListView) members.findViewById(R.id.groupItemList)));
        // the chat service refuses the update: the progress goes away, the member stays
        StubServer.failing = "/chat/dialogs/" + dialog;
        click(members, R.id.removeMember);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Remove opens a list dialog; choosing row 0 asks for confirmation, and the positive
        // button starts the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        StubServer.failing = "";
        // After the refused update both occupants are still in the dialog.
        assertEquals(Arrays.asList(chatId(ASHA), chatId(RAVI)), ChatApi.occupants(dialog));
        click(members, R.id.removeMember);
        ListView removable = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The removable list leaves out the admin, so user 2 is its only row.
        assertEquals("Ravi Kumar|", rows(removable));
        removable.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A removal that succeeds closes the members screen, which is why each later step reopens
        // it.
        waitFor(members::isFinishing);
        assertEquals(Arrays.asList(chatId(ASHA)), ChatApi.occupants(dialog));
        // The app server's visitor logins are cut down to match, leaving only the admin's.
        assertEquals("UFO1", groupInfo(dialog).getString("visitior_quickblox_login_ids"));

        members = openMembers("Road trip");
        click(members, R.id.removeMember);
        // A remove dialog that is dismissed changes nothing before Add is tried.
        ShadowDialog.getLatestDialog().dismiss();
        click(members, R.id.add);
        ListView addable = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Add offers only users who are not in the group, here user 2 again.
        assertEquals("Ravi Kumar|", rows(addable));
        // Choosing a row adds the user at once, with no confirmation step.
        addable.performItemClick(null, 0, 0);
        waitFor(members::isFinishing);
        assertEquals(Arrays.asList(chatId(ASHA), chatId(RAVI)), ChatApi.occupants(dialog));
        // The visitor logins are comma-joined in the order the users joined.
        assertEquals("UFO1,UFO2", groupInfo(dialog).getString("visitior_quickblox_login_ids"));

        members = openMembers("Road trip");
        // The admin leaving deletes the chat dialog, so occupants returns null, and the group
        // disappears from user 2's list on the app server.
        click(members, R.id.leave);
        waitFor(members::isFinishing);
        assertNull(ChatApi.occupants(dialog));
        assertEquals(0, task("community_list&quickblox_login=UFO2").getJSONArray("all_info").length());
    }

    @Test
    public void memberSeesNoAdminActionsAndLeavesTheGroupAlone() throws Exception {
        String dialog = makeGroup(ASHA, "Road trip", RAVI);
        signIn(RAVI, false); // the chat tabs log in again with the saved user
        GroupMemberList members = openMembers("Road trip");
        // A member does not see the add and remove controls.
        assertEquals(View.GONE, members.findViewById(R.id.addparti).getVisibility());
        click(members, R.id.leave);
        waitFor(members::isFinishing);
        // A member leaving removes only that member; the dialog and its admin remain.
        assertEquals(Arrays.asList(chatId(ASHA)), ChatApi.occupants(dialog));
        assertEquals("UFO1", groupInfo(dialog).getString("visitior_quickblox_login_ids"));
    }

    @Test
    public void j35_editGroupNameAndIconFromTheCamera() throws Exception {
        String dialog = makeGroup(ASHA, "Road trip", RAVI);
        givePosition(28.61, 77.21);
        signIn(ASHA, true);
        ChatActivityGroup group = openGroup("Road trip");
        click(group, R.id.chatGroupEdit);
        ChatEditNameAndIconActivity edit = open(waitForNext(group));
        ((EditText) edit.findViewById(R.id.edtGroupName)).setText("Night drive");
        // Counts toasts before the click, so the wait ends on this failure's toast and not on an
        // older one.
        Runnable failedSave = () -> { // the server fails the save: the screen stays, the old name shown
            int toasts = ShadowToast.shownToastCount();
            StubServer.failing = "task=community_create_group_info_update";
            click(edit, R.id.btnSave);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            StubServer.failing = "";
            assertFalse(edit.isFinishing());
            // The group chat behind still shows the old name, so the new name appears only after a
            // save succeeds.
            assertEquals("Road trip", text(group, R.id.chatGroupName));
        };
        // First failure with only the name changed.
        failedSave.run();
        Media.path = null; // a picked image the gallery gives no file for is refused
        click(edit, R.id.chnageIcon);
        // The gallery button starts a pick for a result; answering it with a content Uri that
        // yields no file must be refused by the bad_image toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.galary).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(app().getString(R.string.bad_image), ShadowToast.getTextOfLatestToast());
        click(edit, R.id.chnageIcon);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The camera button starts ACTION_IMAGE_CAPTURE for a result.
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The result carries a 40 by 40 thumbnail Bitmap in the "data" extra, the form a capture
        // returns when no output file is given.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The save fails again now that a picture is also chosen; the screen still stays open.
        failedSave.run();
        click(edit, R.id.btnSave);
        waitFor(edit::isFinishing);

        // Once the edit screen finishes, the open group chat shows the new name.
        assertEquals("Night drive", text(group, R.id.chatGroupName));
        JSONObject info = groupInfo(dialog);
        assertEquals("Night drive", info.getString("chat_group_name"));
        String icon = info.getString("chat_group_icon");
        // The server stores the icon under a .jpg file name, and its image path serves that file
        // with HTTP 200.
        assertTrue(icon.endsWith(".jpg"));
        HttpURLConnection picture = (HttpURLConnection) new URL("http://service.example/backend/images/profile/"
                + icon).openConnection();
        assertEquals(200, picture.getResponseCode());
        // Reopening from the Community tab finds the group by its new name and passes the stored
        // icon file name as groupIcon.
        ChatActivityGroup again = openGroup("Night drive");
        assertEquals("Night drive", text(again, R.id.chatGroupName));
        assertEquals(icon, again.getIntent().getStringExtra("groupIcon"));
    }

    @Test
    public void j36_privateChatFromContactsAndChatTabsBothSidesSeeTheMessages() {
        signIn(ASHA, true);
        ChatCummunityContacts a = openChatScreen();
        click(a, R.id.contButton);
        // User 1's only friend, user 2, is row 0 of Contacts.
        waitForList(a, R.id.contactFragmentList).performItemClick(null, 0, 0);
        PrivateChatActivity chat = open(waitForNext(a));
        ((EditText) chat.findViewById(R.id.chatMessageEdit)).setText("Charging at Green Leaf?");
        click(chat, R.id.chatSendButton);
        // A user's own message row starts with the text itself, with no sender name in front.
        assertTrue(waitForRows(chat, R.id.chatMessagesList, 1).startsWith("Charging at Green Leaf?|"));
        assertEquals("Ravi Kumar", text(chat, R.id.chatOpponentName));
        // The private dialog was made by the first send, and the first dialog listed for user 1 is
        // taken as that one.
        String dialog = ChatApi.dialogIdsOf(chatId(ASHA)).get(0);
        assertEquals(Arrays.asList("Charging at Green Leaf?"), ChatApi.messageTexts(dialog));
        ChatApi.postMessage(chatId(RAVI), dialog, "Yes, see you there");
        // The reply posted from the other side arrives while the screen is open.
        assertTrue(waitForRows(chat, R.id.chatMessagesList, 2).contains("|Yes, see you there|"));

        // User 2 signs in with no chat login made here; the chat screen logs in itself from the
        // saved preferences.
        signIn(RAVI, false);
        ChatCummunityContacts b = openChatScreen();
        ListView chats = waitForList(b, R.id.chatFragmentList);
        assertEquals("Asha Verma|", rows(chats));
        chats.performItemClick(null, 0, 0);
        PrivateChatActivity other = open(waitForNext(b));
        // Both messages appear in order on the other side; the pattern allows any texts, such as
        // times, between them.
        assertTrue(waitForRows(other, R.id.chatMessagesList, 2).matches("Charging at Green Leaf\\?\\|.*\\|Yes, see you there\\|.*"));
        assertEquals("Asha Verma", text(other, R.id.chatOpponentName));
    }

    // ------------------------------------------------------------------ helpers

    static int chatId(String userId) {
        // The chat service's numeric user id for the login "UFO" plus the app user id.
        return ChatApi.userId("UFO" + userId);
    }

    /** The prefs LoginUser saves for a signed-in user; with chatLogin also the chat login MainActivity makes. */
    static void signIn(String userId, boolean chatLogin) {
        // clear() drops every earlier key first, so a second sign-in within one test keeps none of
        // the previous user's values.
        prefs().edit().clear().putString("loginUser", "true").putString("userId", userId)
                .putString("fullName", NAMES[Integer.parseInt(userId)]).putString("quickBloxLogin", "UFO" + userId)
                .putString("quickBloxID", String.valueOf(chatId(userId))).commit();
        // Logging out first means every sign-in starts without a chat session, even when chatLogin
        // is false.
        ChatService.getInstance().logout();
        if (!chatLogin) {
            return;
        }
        QBUser user = new QBUser();
        user.setLogin("UFO" + userId);
        user.setPassword("CHAT_PASSWORD_PLACEHOLDER");
        // A one-element array lets the anonymous callback set a flag that waitFor polls.
        final boolean[] done = new boolean[1];
        ChatService.getInstance().login(user, new QBEntityCallback<Void>() {
            public void onSuccess(Void result, android.os.Bundle b) {
                done[0] = true;
            }

            public void onError(QBResponseException e) {
                // A failed login ends the test at once with the chat service's exception.
                throw new AssertionError(e);
            }
        });
        waitFor(() -> done[0]);
    }

    /** A group made by the admin with the members, at the chat service and the app server (as NewDialogActivity does). */
    static String makeGroup(String admin, String name, String member) {
        // The chat dialog is made first, because the app-server row needs its id.
        String dialog = ChatApi.createGroupDialog(chatId(admin), name, Arrays.asList(chatId(member)));
        // Visitor ids list the member's login and then the admin's, and spaces in the name become
        // %20 for the query string; other characters are sent as they are.
        task("community_create&user_id=" + admin + "&visitior_id=UFO" + member + ",UFO" + admin + "&chat_group_name="
                + name.replace(" ", "%20") + "&chat_group_icon=&chat_group_id=" + dialog);
        return dialog;
    }

    /** The signed-in user's chat screen (menu "chat"), once its Chat tab shows the conversations. */
    static ChatCummunityContacts openChatScreen() {
        ChatCummunityContacts a = Robolectric.buildActivity(ChatCummunityContacts.class).setup().get();
        // Ready when the Chat list has an adapter or its empty view shows, so a user without
        // conversations does not wait forever.
        waitFor(() -> ((ListView) a.findViewById(R.id.chatFragmentList)).getAdapter() != null
                || a.findViewById(R.id.chatFragmentEmpty).getVisibility() == View.VISIBLE);
        return a;
    }

    static NewDialogActivity openNewGroup() {
        // Goes Chat screen, Community tab, Create, then opens the started screen; this needs a
        // user with friends, as otherwise Create only shows a toast.
        ChatCummunityContacts a = openChatScreen();
        click(a, R.id.communityButton);
        click(a, R.id.createGroup);
        return open(waitForNext(a));
    }

    static void submitGroupName(String name) {
        // Takes the latest alert dialog, which must be the name dialog that Create opened.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.dialog_txt_name)).setText(name);
        nameDialog.findViewById(R.id.btn_submit).performClick();
    }

    /** Opens the group from the Community tab of the signed-in user's chat screen. */
    static ChatActivityGroup openGroup(String name) {
        ChatCummunityContacts a = openChatScreen();
        click(a, R.id.communityButton);
        ListView groups = waitForList(a, R.id.communityListView);
        // Finds the group's position by splitting the pipe-joined texts, so each group row must
        // show one visible text; a missing name gives -1.
        int i = Arrays.asList(rows(groups).split("\\|")).indexOf(name);
        groups.performItemClick(null, i, i);
        return open(waitForNext(a));
    }

    /** The members screen of a group, from its group chat screen. */
    static GroupMemberList openMembers(String group) {
        ChatActivityGroup chat = openGroup(group);
        click(chat, R.id.chatGroupInfo);
        return open(waitForNext(chat));
    }

    static JSONObject groupInfo(String dialog) throws Exception {
        // The first entry of all_info in the group's member-list answer; an empty array makes
        // getJSONObject throw.
        return task("community_group_member_list&chat_group_id=" + dialog).getJSONArray("all_info").getJSONObject(0);
    }

    /** The app server's answer to a task. */
    static JSONObject task(String query) {
        try {
            // The \A delimiter makes Scanner return the whole body in one token; any failure
            // becomes an AssertionError, so callers handle no checked exception.
            URL url = new URL("http://backend.example/ufo_chargers2/index.php?task=" + query);
            return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("response");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the list with this id shows rows. */
    static ListView waitForList(Activity a, int id) {
        waitFor(() -> {
            // Looks the list up on each poll, so a list that a fragment adds later is still found.
            ListView l = (ListView) a.findViewById(id);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
        return (ListView) a.findViewById(id);
    }

    /** Waits until the list with this id shows this many rows; returns their texts. */
    static String waitForRows(Activity a, int id, int count) {
        // Each poll first waits for rows, then for at least count of them; more rows than count
        // also pass.
        waitFor(() -> waitForList(a, id).getAdapter().getCount() >= count);
        return rows((ListView) a.findViewById(id));
    }

    /** The texts the rows of a list show. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds every row through the adapter instead of reading laid-out children, so rows
            // off screen count too.
            texts(list.getAdapter().getView(i, null, list), sb);
        }
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        // Only visible TextViews are read, and EditText and Button count too because they extend
        // TextView.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
