/*
 * Shows a one-to-one conversation inside a fragment. onCreateView reads the arguments and wires
 * the send button, then builds a ChatConversation at once if the chat login is up. Otherwise
 * isSessionActive starts a re-login, and onFinishSessionRecreation later either builds the
 * conversation or shows the unavailable text. The conversation is started in onResume and stopped
 * in onPause, with the resumed flag covering a conversation built while the fragment is already
 * visible. ChatConversation calls onMessagesChanged, and the adapter, built over getMessages(), is
 * then refreshed and scrolled.
 */
package charger.ufo.in.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.R;
import charger.ufo.in.businessAccount.CheckInternetConnection;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

// One-to-one chat (a Fragment; PrivateChatActivity hosts it). Arguments: "dialog" (QBDialog), "visitorID", "type"
public class ChatActivity extends BaseActivity implements ChatConversation.Listener {

    TextView txtOpponent, txtEmpty;
    ListView messagesList;
    EditText edtMessage;
    Button btnSend;

    QBDialog dialog;
    /**
     * Both default to an empty string when the argument is missing or there are no arguments at
     * all.
     */
    String visitorID = "", type = "";
    /**
     * True only between onResume and onPause, so a conversation created later by an async login is
     * started only if the fragment is visible at that moment.
     */
    boolean resumed = false;
    ChatConversation conversation;
    ChatMessagesAdapter messagesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_activity, container, false);
        txtOpponent = (TextView) rootView.findViewById(R.id.chatOpponentName);
        txtEmpty = (TextView) rootView.findViewById(R.id.chatEmpty);
        messagesList = (ListView) rootView.findViewById(R.id.chatMessagesList);
        edtMessage = (EditText) rootView.findViewById(R.id.chatMessageEdit);
        btnSend = (Button) rootView.findViewById(R.id.chatSendButton);

        Bundle args = getArguments();
        if (args != null) {
            dialog = (QBDialog) args.getSerializable("dialog");
            visitorID = args.getString("visitorID", "");
            type = args.getString("type", "");
        }

        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Without a dialog nothing can be loaded. isSessionActive returns false and starts a
        // re-login when logged out, and the conversation is then built from
        // onFinishSessionRecreation instead of here.
        if (dialog == null) {
            showUnavailable();
        } else if (isSessionActive()) {
            startConversation();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the check below so that startConversation, if it runs later, knows the
        // fragment is already resumed.
        resumed = true;
        if (conversation != null) {
            conversation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (conversation != null) {
            conversation.stop();
        }
    }

    /**
     * Each call replaces the conversation and the adapter. The "no messages" text stays visible
     * until onMessagesChanged reports a non-zero count.
     */
    void startConversation() {
        conversation = new ChatConversation(dialog, this);
        messagesAdapter = new ChatMessagesAdapter(getActivity(), conversation.getMessages(), false);
        messagesList.setAdapter(messagesAdapter);
        txtEmpty.setText(R.string.chat_no_messages);
        txtEmpty.setVisibility(View.VISIBLE);
        // The opponent name is shown twice: right away from whatever names ChatService already
        // holds, and again once the occupants' user data loads. On error the first text stays.
        ChatService.getInstance().loadUsers(dialog.getOccupants(), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                showOpponentName();
            }

            @Override
            public void onError(QBResponseException errors) {
            }
        });
        showOpponentName();
        // When called from onCreateView before onResume, start is left to onResume, so the
        // conversation is not started twice.
        if (resumed) {
            conversation.start();
        }
    }

    void showOpponentName() {
        QBUser me = ChatService.getInstance().getCurrentUser();
        for (Integer id : dialog.getOccupants()) {
            // With no current user every occupant matches. With several matches the last one in
            // the list decides the text.
            if (me == null || !id.equals(me.getId())) {
                txtOpponent.setText(ChatService.getInstance().getUserName(id));
            }
        }
    }

    void showUnavailable() {
        txtEmpty.setText(R.string.chat_not_available);
        txtEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMessagesChanged() {
        // The callback can arrive after the fragment is detached, so the views are left untouched
        // then.
        if (getActivity() == null) {
            return;
        }
        messagesAdapter.notifyDataSetChanged();
        int count = conversation.getMessages().size();
        txtEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            // Scrolls to the newest message; for example, a count of 5 selects index 4.
            messagesList.setSelection(count - 1);
        }
    }

    void sendMessage() {
        // Trimmed, so input made only of whitespace sends nothing.
        String text = edtMessage.getText().toString().trim();
        if (text.equals("")) {
            return;
        }
        if (!new CheckInternetConnection(getActivity()).isOnline()) {
            Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        if (conversation == null) {
            Toast.makeText(getActivity(), R.string.chat_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while the send is in flight to block duplicate sends. Both outcomes re-enable
        // it, and only success clears the text, so a failed message can be sent again.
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
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStartSessionRecreation() {

    }

    @Override
    public void onFinishSessionRecreation(final boolean success) {
        // The view work below must run on the UI thread whichever thread the login callback uses.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    startConversation();
                } else {
                    showUnavailable();
                }
            }
        });
    }
}
