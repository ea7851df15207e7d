/*
 * Shows a group (or one-to-one) conversation as an Activity. Intent extras supply the dialog or
 * its id, name, members text and icon, with the id and name falling back to the dialog's own
 * values. Once the login is up, openDialog uses the given dialog or fetches it by id and builds a
 * ChatConversation; onResume and onPause start and stop it. The members button fetches the group's
 * info in an AsyncTask, stores it in the shared Singleton and opens GroupMemberList. The edit
 * button opens the name/icon editor, which updates this screen through the views registered in
 * Singleton.
 */
package charger.ufo.in.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.GroupInfo_Model;
import charger.ufo.in.ModelClass.GroupVisitorInfo_Model;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.ReviewBusinessProfile;
import charger.ufo.in.RoundedImageView;
import charger.ufo.in.Singleton;
import charger.ufo.in.businessAccount.CheckInternetConnection;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Group chat screen: the group's messages, send a message, open the members and the name/icon editor
public class ChatActivityGroup extends BaseActivityGroup implements ChatConversation.Listener {

	TextView btnBack, txtGroupName, txtMembers, btnEdit, btnMembers, txtEmpty;
	RoundedImageView imgGroupIcon;
	ListView messagesList;
	EditText edtMessage;
	Button btnSend;
	ProgressDialog pDialog;

	/**
	 * Each defaults to an empty string when its extra is missing.
	 */
	String dialogID = "", groupName = "", visitorList = "", groupIcon = "";
	/**
	 * Hides the group-only buttons; set from the "individualChat" extra.
	 */
	boolean individualChat = false;
	boolean resumed = false;
	QBDialog dialog;
	ChatConversation conversation;
	ChatMessagesAdapter messagesAdapter;
	Singleton singleton = Singleton.getInstance();

	/**
	 * The bundle's keys are the ones onCreate reads: "DialogID", "groupName", "visitorList",
	 * "groupIcon", "dialog" and "individualChat".
	 */
	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ChatActivityGroup.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_group);

		btnBack = (TextView) findViewById(R.id.chatGroupBack);
		imgGroupIcon = (RoundedImageView) findViewById(R.id.chatGroupIcon);
		txtGroupName = (TextView) findViewById(R.id.chatGroupName);
		txtMembers = (TextView) findViewById(R.id.chatGroupMembers);
		btnEdit = (TextView) findViewById(R.id.chatGroupEdit);
		btnMembers = (TextView) findViewById(R.id.chatGroupInfo);
		messagesList = (ListView) findViewById(R.id.chatGroupMessages);
		txtEmpty = (TextView) findViewById(R.id.chatGroupEmpty);
		edtMessage = (EditText) findViewById(R.id.chatGroupMessageEdit);
		btnSend = (Button) findViewById(R.id.chatGroupSend);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dialogID = extras.getString("DialogID", "");
			groupName = extras.getString("groupName", "");
			visitorList = extras.getString("visitorList", "");
			groupIcon = extras.getString("groupIcon", "");
			dialog = (QBDialog) extras.getSerializable("dialog");
			// Comparing from the literal side makes a missing extra (null) count as false.
			individualChat = "singleChat".equals(extras.getString("individualChat"));
		}
		// An explicit id extra wins; the dialog's id is used only when that extra is empty or
		// absent.
		if ((dialogID == null || dialogID.equals("")) && dialog != null) {
			dialogID = dialog.getDialogId();
		}
		// A dialog with a null name leaves groupName empty, so the title shows nothing.
		if ((groupName == null || groupName.equals("")) && dialog != null && dialog.getName() != null) {
			groupName = dialog.getName();
		}

		txtGroupName.setText(groupName);
		txtMembers.setText(visitorList);
		// The icon is fetched only when a file name is given; the placeholder shows while Picasso
		// loads it.
		if (groupIcon != null && !groupIcon.equals("")) {
			Picasso.with(this).load("http://service.example/backend/images/profile/" + groupIcon)
					.placeholder(R.drawable.placeholder).into(imgGroupIcon);
		}
		// the name/icon editor shows its changes on these two views
		singleton.txtGroupName = txtGroupName;
		singleton.groupicon = imgGroupIcon;

		// A one-to-one chat, marked by the extra or by a PRIVATE dialog type, gets neither the
		// editor nor the members screen.
		if (individualChat || (dialog != null && dialog.getType() == QBDialogType.PRIVATE)) {
			btnEdit.setVisibility(View.GONE);
			btnMembers.setVisibility(View.GONE);
		}

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		btnMembers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (new CheckInternetConnection(ChatActivityGroup.this).isOnline()) {
					// Checks connectivity first; offline, only the toast appears and no request is
					// made.
					new AsyncTaskGroupMembers().execute();
				} else {
					Toast.makeText(ChatActivityGroup.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivityGroup.this, ChatEditNameAndIconActivity.class);
				intent.putExtra("Dialog_Id", dialogID);
				// Passes the name currently on screen, which the editor may already have changed
				// through the Singleton view.
				intent.putExtra("groupName", txtGroupName.getText().toString());
				startActivity(intent);
			}
		});

		// When logged out, isSessionActive starts a re-login and openDialog runs later from
		// onFinishSessionRecreation.
		if (isSessionActive()) {
			openDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the leavegroup check, so a screen that is finishing still counts as resumed
		// until onPause.
		resumed = true;
		// left or deleted the group in the members screen
		if (singleton.leavegroup) {
			finish();
			// Returns so the conversation is not started on a screen that is closing.
			return;
		}
		if (conversation != null) {
			conversation.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (conversation != null) {
			conversation.stop();
		}
	}

	/**
	 * Three cases: a dialog passed in is used directly; with no id the screen shows the
	 * unavailable text; otherwise the dialog is fetched by id first.
	 */
	void openDialog() {
		if (dialog != null) {
			startConversation();
			return;
		}
		if (dialogID == null || dialogID.equals("")) {
			showUnavailable();
			return;
		}
		ChatService.getInstance().getDialog(dialogID, new QBEntityCallback<QBDialog>() {
			@Override
			public void onSuccess(QBDialog result, Bundle params) {
				// Stored so the members screen later receives the loaded dialog in its "dialog"
				// extra.
				dialog = result;
				startConversation();
			}

			@Override
			public void onError(QBResponseException errors) {
				showUnavailable();
			}
		});
	}

	void startConversation() {
		conversation = new ChatConversation(dialog, this);
		// Passes true here, where the one-to-one fragment passes false.
		messagesAdapter = new ChatMessagesAdapter(this, conversation.getMessages(), true);
		messagesList.setAdapter(messagesAdapter);
		txtEmpty.setText(R.string.chat_no_messages);
		txtEmpty.setVisibility(View.VISIBLE);
		ChatService.getInstance().loadUsers(dialog.getOccupants(), new QBEntityCallback<Void>() {
			@Override
			public void onSuccess(Void result, Bundle params) {
				// Redraws the rows once the occupants' user data has loaded; an error leaves the
				// rows as they are.
				messagesAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(QBResponseException errors) {
			}
		});
		// Before the first onResume, start is left to onResume; after an async fetch or login it
		// starts here if the screen is visible.
		if (resumed) {
			conversation.start();
		}
	}

	void showUnavailable() {
		txtEmpty.setText(R.string.chat_not_available);
		txtEmpty.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMessagesChanged() {
		// Unlike the fragment, there is no detach check here; the activity's own views are used
		// directly.
		messagesAdapter.notifyDataSetChanged();
		int count = conversation.getMessages().size();
		txtEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		if (count > 0) {
			messagesList.setSelection(count - 1);
		}
	}

	void sendMessage() {
		final String text = edtMessage.getText().toString().trim();
		if (text.equals("")) {
			return;
		}
		if (!new CheckInternetConnection(this).isOnline()) {
			Toast.makeText(this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		if (conversation == null) {
			Toast.makeText(this, R.string.chat_not_available, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled until the send finishes; the text is cleared only on success, so a failed
		// message stays in the box to retry.
		btnSend.setEnabled(false);
		conversation.send(text, new QBEntityCallback<QBChatMessage>() {
			@Override
			public void onSuccess(QBChatMessage message, Bundle params) {
				btnSend.setEnabled(true);
				edtMessage.setText("");
			}

			@Override
			public void onError(QBResponseException errors) {
				btnSend.setEnabled(true);
				Toast.makeText(ChatActivityGroup.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onStartSessionRecreation() {

	}

	@Override
	public void onFinishSessionRecreation(final boolean success) {
		// The view work must run on the UI thread; on success it goes through openDialog, which
		// may still fetch the dialog by id.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					openDialog();
				} else {
					showUnavailable();
				}
			}
		});
	}

	void openMemberList() {
		// Filled from arrayChatContacts, or an empty list, so arrayChatList is non-null when the
		// members screen opens.
		if (singleton.arrayChatList == null) {
			singleton.arrayChatList = singleton.arrayChatContacts != null ? singleton.arrayChatContacts
					: new ArrayList<NewMatches_Model>();
		}
		Intent intent = new Intent(ChatActivityGroup.this, GroupMemberList.class);
		intent.putExtra("Dialog_Id", dialogID);
		intent.putExtra("groupName", txtGroupName.getText().toString());
		intent.putExtra("visitorList", visitorList);
		// This extra is null if the dialog was never loaded.
		intent.putExtra("dialog", dialog);
		startActivity(intent);
	}

	// the members screen reads the group's current info from Singleton.arrayGroupMemeberInfo
	private class AsyncTaskGroupMembers extends AsyncTask<String, String, String> {
		String response;
		/**
		 * Filled in doInBackground and read only in onPostExecute, which AsyncTask runs after the
		 * background work completes.
		 */
		ArrayList<GroupInfo_Model> groupInfo = new ArrayList<GroupInfo_Model>();

		protected void onPreExecute() {
			// Kept in the activity's field; onPostExecute dismisses it on every outcome.
			pDialog = new ProgressDialog(ChatActivityGroup.this, R.style.full_screen_dialog);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Requests the member list for this group, with dialogID as the chat group id.
			response = ReviewBusinessProfile.getJSON("http://backend.example/ufo_chargers2/index.php?task=community_group_member_list&chat_group_id="
					+ dialogID);
			if (response != null) {
				// Any parse error ends the loop. Models added before it stay, so a partial list
				// can still be shown.
				try {
					// Expects a "response" object whose "all_info" array holds one entry per group
					// record.
					JSONObject objRes = new JSONObject(response).getJSONObject("response");
					JSONArray jsonArray = objRes.getJSONArray("all_info");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						GroupInfo_Model model = new GroupInfo_Model();
						model.setUserId(jsonObject.getString("user_id"));
						model.setGroup_id(jsonObject.getString("group_id"));
						model.setVisitorQuickBloxIDName(jsonObject.getString("visitior_quickblox_login_ids"));
						model.setChatGroupName(jsonObject.getString("chat_group_name"));
						model.setChatGroupIcon(jsonObject.getString("chat_group_icon"));
						model.setChatGroupId(jsonObject.getString("chat_group_id"));
						model.setCreated(jsonObject.getString("created"));
						model.setGroupAdminName(jsonObject.getString("GroupAdmin_full_name"));
						model.setGroupAdminImage(jsonObject.getString("GroupAdmin_profile_image"));
						model.setGroupAdminQuickBloxLogin(jsonObject.getString("GroupAdmin_quickblox_login"));
						model.setGroupAdminQuickBloxId(jsonObject.getString("GroupAdmin_quickblox_id"));
						model.setVisitorInfo(visitors(jsonObject.getJSONArray("visitiorinfoArray")));
						// Read from the top-level response object, so every model gets the same
						// full list, while the line above parses each entry's own array.
						model.setAllVisitorInfo(visitors(objRes.getJSONArray("all_visitor_info")));
						groupInfo.add(model);
					}
				} catch (Exception e) {
				}
			}
			return null;
		}

		/**
		 * A missing key throws and aborts the whole parse through the catch in doInBackground.
		 */
		ArrayList<GroupVisitorInfo_Model> visitors(JSONArray array) throws Exception {
			ArrayList<GroupVisitorInfo_Model> list = new ArrayList<GroupVisitorInfo_Model>();
			for (int j = 0; j < array.length(); j++) {
				JSONObject obj = array.getJSONObject(j);
				GroupVisitorInfo_Model visitor = new GroupVisitorInfo_Model();
				visitor.setVisitorFullName(obj.getString("visitior_full_name"));
				visitor.setVisitorProfileImage(obj.getString("visitior_profile_image"));
				visitor.setVisitorQuickBloxLogin(obj.getString("visitior_quickblox_login"));
				visitor.setVisitorQuickBloxId(obj.getString("visitior_quickblox_id"));
				visitor.setIsGroupAdmin(obj.getString("is_group_admin"));
				list.add(visitor);
			}
			return list;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// A failed request and an empty result both show the connectivity toast, and the
			// members screen is not opened.
			if (response == null || groupInfo.size() == 0) {
				Toast.makeText(ChatActivityGroup.this, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored before openMemberList so the members screen finds it when it starts.
			singleton.arrayGroupMemeberInfo = groupInfo;
			openMemberList();
		}
	}
}
