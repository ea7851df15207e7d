/*
 * Hosts a single chat screen. It reads the dialog, visitorID and type from the launching intent's
 * extras and passes them as arguments to a ChatActivity fragment placed in the new_match_fragment
 * container. Meanwhile a full-screen progress dialog shows for SPLASH_TIME_OUT milliseconds. Both
 * the back key and the on-screen back button finish the activity.
 */
package charger.ufo.in.chat;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import charger.ufo.in.R;

import com.quickblox.chat.model.QBDialog;

public class PrivateChatActivity extends Activity {

	ImageButton button_back;
	FrameLayout chatContainer;
	ProgressDialog pDialog;

	QBDialog dialog;
	String managerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_chat);

		button_back = (ImageButton) findViewById(R.id.button_back);
		chatContainer = (FrameLayout) findViewById(R.id.new_match_fragment);

		// for progress dialog
		pDialog = new ProgressDialog(PrivateChatActivity.this,
				R.style.full_screen_dialog);
		pDialog.setCancelable(false);
		pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		pDialog.show();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				pDialog.dismiss();
			}
		}, SPLASH_TIME_OUT);

		// Pass the dialog from the intent on to the chat fragment
		Bundle menuBundle = new Bundle();
		// The fresh Bundle is replaced by the intent's extras, which are null when the activity
		// was launched without any; dialog then stays null.
		menuBundle = getIntent().getExtras();
		if (menuBundle != null) {
			// The dialog arrives under EXTRA_DIALOG but is forwarded to the fragment under the key
			// dialog.
			dialog = (QBDialog) menuBundle
					.getSerializable("EXTRA_DIALOG");
			visitorID = menuBundle.getString("visitorID");
			type = menuBundle.getString("type");
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("dialog", dialog);
		bundle.putString("visitorID", visitorID);
		bundle.putString("type", type);

		ChatActivity chat = new ChatActivity();
		chat.setArguments(bundle);
		replaceFragmentInActivity(R.id.new_match_fragment, chat, "CHAT");

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void replaceFragmentInActivity(int contentId, Fragment fragment,
			String fragmentTag) {

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transation = fm.beginTransaction();

		transation.replace(contentId, fragment, fragmentTag);
		// The transaction goes on the back stack, but onBackPressed finishes the activity instead
		// of popping it.
		transation.addToBackStack(null);
		transation.commit();
	}

	/**
	 * 3000 ms, the time the progress dialog stays up.
	 */
	private static int SPLASH_TIME_OUT = 3000;

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * These defaults apply only when there are no extras; getString returns null for a key missing
	 * from existing extras.
	 */
	String visitorID = "", type = "";

}
