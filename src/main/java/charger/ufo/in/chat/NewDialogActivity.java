/*
 * Lets the user pick contacts, name a group and create a group chat dialog on the chat server,
 * then records that group with the app's web service and opens the new chat. The create button
 * checks connectivity and the selection, then shows a name prompt. Submitting builds a GROUP
 * dialog from the adapter's selected users and calls createDialog. On success, the callback stores
 * the dialog ID, starts AsyncTaskAddInfoGroup, builds the members' display names and opens the
 * chat through ChatActivityGroup. The fields group_name, memberLogins and dialogID are set in the
 * submit handler and the success callback before the background task reads them.
 */
package charger.ufo.in.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.WebserviceUrl;
import charger.ufo.in.businessAccount.CheckInternetConnection;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewDialogActivity extends BaseActivityGroup implements
		QBEntityCallback<ArrayList<NewMatches_Model>> {
	/**
	 * Shared by every submit tap; each tap replaces it with a new progress dialog.
	 */
	ProgressDialog pDialog;
	private PullToRefreshListView usersList;
	private UsersAdapter usersAdapter;
	private ProgressBar progressBar;
	private Button createChatButton;
	/**
	 * Row index and pixel offset that onSuccess passes to setSelectionFromTop to restore the
	 * list's scroll position.
	 */
	private int listViewIndex;
	private int listViewTop;

	/**
	 * Counts pages; only loadNextPage changes it, by adding one.
	 */
	private int currentPage = 0;

	private List<NewMatches_Model> users = new ArrayList<NewMatches_Model>();
	String dialogID = "";
	GroupChatAdapter groupChatAdapter;

	/**
	 * Comma-separated chat logins of the selected users followed by the current user's login, sent
	 * to the web service as the visitor list.
	 */
	String memberLogins = "";
	String group_name = "";
	/**
	 * Comma-separated full names of the selected users plus the user's own full name, handed to
	 * the group chat as visitorList.
	 */
	String usersname = "";

	String MY_PREFS_NAME = "MyPrefsFile";
	SharedPreferences settings;
	String userID = "";
	String quickBloxLogin = "";
	Singleton singleton = Singleton.getInstance();
	WebserviceUrl webserviceUrl = new WebserviceUrl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_group_chat);

		Button createGroup = (Button) findViewById(R.id.createGroup);
		usersList = (PullToRefreshListView) findViewById(R.id.usersList);
		// Both values fall back to an empty string when the private preferences lack the key.
		settings = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
		userID = settings.getString("userId", "");
		quickBloxLogin = settings.getString("quickBloxLogin", "");

		// The first adapter shows the shared singleton contact list, and getSelected on this
		// adapter supplies the group members.
		groupChatAdapter = new GroupChatAdapter(NewDialogActivity.this,
				singleton.arrayChatContacts);
		usersList.setAdapter(groupChatAdapter);

		// Resets the shared flags; creategroup becomes true again only after a successful
		// createDialog below.
		singleton.creategroup = false;
		singleton.leavegroup = false;

		createGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When offline, only the intenetMessage toast is shown and no dialog opens.
				boolean isConnected = new CheckInternetConnection(
						NewDialogActivity.this).isOnline();
				if (isConnected) {

					// An empty contact list and an empty selection are checked separately, so each
					// gets its own message.
					if (singleton.arrayChatContacts.size() == 0) {
						
						Toast.makeText(NewDialogActivity.this,
								R.string.create_friends_list, Toast.LENGTH_SHORT)
								.show();
						
					} else if (groupChatAdapter.getSelected().size() == 0) {
						
						// Toast at least one person
						Toast.makeText(NewDialogActivity.this,
								R.string.select_atleast_one_contact,
								Toast.LENGTH_SHORT).show();
						
					} else {
						
						
						LayoutInflater li = LayoutInflater
								.from(NewDialogActivity.this);
						View promptsView = li.inflate(
								R.layout.group_name_dialog, null);
						// The prompt is not cancelable, so it closes only through the cancel
						// button or the timer started on submit.
						final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								NewDialogActivity.this);

						// set title
						alertDialogBuilder.setTitle(R.string.enter_gr_name);
						alertDialogBuilder.setCancelable(false);
						// set the group name view to alertdialog builder
						alertDialogBuilder.setView(promptsView);

						final AlertDialog alert = alertDialogBuilder.create();

						alert.show();

						final EditText groupname = (EditText) promptsView
								.findViewById(R.id.dialog_txt_name);
						Button submit = (Button) promptsView
								.findViewById(R.id.btn_submit);
						Button cancle = (Button) promptsView
								.findViewById(R.id.btn_cancel);

						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// for progress dialog
								pDialog = new ProgressDialog(
										NewDialogActivity.this,
										R.style.full_screen_dialog);
								pDialog.setCancelable(false);
								pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
								pDialog.show();

								// Three seconds after any submit tap, both the prompt and the
								// progress dialog are dismissed, whether the name was empty or
								// creation is still running.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										alert.dismiss();
										pDialog.dismiss();
									}
								}, 3000);

								// Call Create Group Dialog

								if (groupname.getText().toString().equals("")) {
									
									Toast.makeText(NewDialogActivity.this,
											R.string.enter_gr_name,
											Toast.LENGTH_SHORT).show();
									
								} else {

									// add dialog match users
									ChatService
											.getInstance()
											.addDialogsMatchUsers(
													groupChatAdapter
															.getSelected());

									QBDialog dialogToCreate = new QBDialog();
									dialogToCreate.setName(groupname.getText()
											.toString());

									group_name = groupname.getText().toString();
									// With selected logins "a" and "b" and own login "me", this
									// gives "a,b,me".
									memberLogins = usersListToChatName()
											+ "," + quickBloxLogin;

									dialogToCreate.setType(QBDialogType.GROUP);
									// getUserIds parses each selected user's chat id into an
									// Integer for the occupant list.
									dialogToCreate.setOccupantsIds(getUserIds(groupChatAdapter
											.getSelected()));

									QBChatService
											.getInstance()
											.getGroupChatManager()
											.createDialog(
													dialogToCreate,
													new QBEntityCallback<QBDialog>() {
														@Override
														public void onSuccess(
																QBDialog dialog,
																Bundle args) {
															// dialogID must be set before the task starts,
															// because its request URL includes it.
															dialogID = dialog
																	.getDialogId();

															new AsyncTaskAddInfoGroup()
																	.execute();
															// usersname must be built before startGroupChat,
															// which copies it into the bundle.
															usersname = usersingroup()
																	+ ","
																	+ settings
																			.getString(
																					"fullName",
																					"");
															startGroupChat(dialog);

															// mark that a group was created
															singleton.creategroup = true;

														}

														@Override
														public void onError(
																QBResponseException error) {
															// Errors only show a toast; the prompt stays open
															// until the timer dismisses it.
															Toast.makeText(NewDialogActivity.this,
																	R.string.something_went_wrong_please_try_again,
																	Toast.LENGTH_SHORT).show();
														}
													});
								}
							}
						});
						cancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
					}
				} else {
					
					Toast.makeText(NewDialogActivity.this,
							R.string.intenetMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// loadNextPage runs here only when isSessionActive returns true; otherwise
		// onFinishSessionRecreation calls it after a successful recreation.
		if (isSessionActive()) {
			loadNextPage();
		}

	}

	// Maintain return results from server here
	@Override
	public void onSuccess(ArrayList<NewMatches_Model> newUsers, Bundle bundle) {
		// Appends the batch to users, but the new adapter is built from newUsers alone, so the
		// list shows only this batch and drops the earlier adapter's selections.
		users.addAll(newUsers);

		groupChatAdapter = new GroupChatAdapter(NewDialogActivity.this,
				newUsers);
		usersList.setAdapter(groupChatAdapter);
		usersList.onRefreshComplete();
		usersList.getRefreshableView().setSelectionFromTop(listViewIndex,
				listViewTop);
	}

	@Override
	public void onError(QBResponseException errors) {
	}

	/**
	 * Joins the selected users' logins with commas; no comma is added while the result is still
	 * empty, so ["a","b"] gives "a,b" and an empty selection gives "".
	 */
	private String usersListToChatName() {
		String usersNames = "";
		for (NewMatches_Model user : groupChatAdapter.getSelected()) {
			usersNames += usersNames.equals("") ? "" : ",";
			usersNames += user.getQuickblox_login();
		}
		return usersNames;
	}

	/**
	 * Same joining rule as usersListToChatName, but over full names.
	 */
	private String usersingroup() {
		String userGroup = "";
		for (NewMatches_Model user : groupChatAdapter.getSelected()) {
			userGroup += userGroup.equals("") ? "" : ",";
			userGroup += user.getFull_name();
		}
		return userGroup;
	}

	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	// For Single Chat
	public void startSingleChat(QBDialog dialog) {

		Bundle bundle = new Bundle();
		bundle.putString("individualChat", "singleChat");
		bundle.putSerializable("dialog", dialog);
		ChatActivityGroup.start(NewDialogActivity.this, bundle);
	}

	// For Group Create
	private void startGroupChat(QBDialog dialog_new) {

		// The bundle reads the dialogID, group_name and usersname fields rather than the
		// parameter, so the success callback must set them first.
		Bundle bundle = new Bundle();
		bundle.putString("DialogID", dialogID);
		bundle.putString("groupName", group_name);
		bundle.putString("visitorList", usersname);
		bundle.putSerializable("dialog", dialog_new);

		ChatActivityGroup.start(this, bundle);

	}

	private void loadNextPage() {
		currentPage++;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for an id that is not numeric.
	 */
	public static ArrayList<Integer> getUserIds(List<NewMatches_Model> users) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (NewMatches_Model user : users) {
			ids.add(Integer.parseInt(user.getQuickblox_id()));
		}
		return ids;
	}

	@Override
	public void onStartSessionRecreation() {

	}

	@Override
	public void onFinishSessionRecreation(final boolean success) {
		// The work is posted to the UI thread, and the page is loaded only when recreation
		// succeeded.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					loadNextPage();
				}

			}
		});
	}

	// add group query
	private class AsyncTaskAddInfoGroup extends
			AsyncTask<String, String, String> {
		/**
		 * Carries the result to onPostExecute: it holds the raw response, or null on a network
		 * failure or an unsuccessful reply.
		 */
		String responseSignUp;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			// If encoding fails, encodedString stays empty and the group name parameter is sent
			// blank.
			String encodedString = "";
			try {
				encodedString = URLEncoder.encode(group_name, "UTF-8");
			} catch (Exception e) {
			}

			// Only the group name is URL-encoded; the user id, the member logins and the dialog id
			// go in as they are.
			String urlEditProfile = "http://chat-service.example/app2/index.php?task=community_create&user_id="
					+ userID
					+ "&visitior_id=" + memberLogins
					+ "&chat_group_name=" + encodedString
					+ "&chat_group_icon=" + "" + "&chat_group_id=" + dialogID;

			responseSignUp = getJSON(urlEditProfile);

			if (responseSignUp != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseSignUp);

					// Success requires response.success to equal "true", ignoring case; a missing
					// key throws JSONException, which the catch turns into null.
					if (!jsonObj.getJSONObject("response").getString("success").equalsIgnoreCase("true")) {
						responseSignUp = null;
					}

				} catch (Exception e) {
					responseSignUp = null;
				}
			}

			// The return value is always null; the outcome travels through responseSignUp.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success, finish() closes this screen; the group chat was already launched before
			// this task started.
			if (responseSignUp != null) {
				finish();
			} else {
				// no internet connection, or the server did not store the group
				Toast.makeText(NewDialogActivity.this,
						R.string.intenetMessage, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Blocking GET, called here from doInBackground, because Android forbids network calls on the
	 * main thread. A 200 or 201 status returns the body with "\n" after each line; any other
	 * status, a malformed URL or an IOException returns null.
	 */
	public String getJSON(String url) {
		HttpURLConnection c = null;
		try {
			URL u = new URL(url);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("Content-length", "0");
			c.setUseCaches(false);
			c.setAllowUserInteraction(false);
			c.connect();
			int status = c.getResponseCode();
			switch (status) {
			case 200:
			case 201:
				BufferedReader br = new BufferedReader(new InputStreamReader(
						c.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				return sb.toString();
			}

		} catch (MalformedURLException ex) {
		} catch (IOException ex) {
		} finally {
			// The finally block disconnects on every path, including the early return of the body.
			if (c != null) {
				try {
					c.disconnect();
				} catch (Exception ex) {
				}
			}
		}
		return null;
	}
}
