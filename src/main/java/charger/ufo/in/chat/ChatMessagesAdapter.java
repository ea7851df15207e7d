/*
 * Draws each message of a shared list into a chat_message_row view, reusing recycled views. A
 * message is "own" when its sender id equals ChatService's current user id. Own messages sit on
 * the right with the own color, and others sit on the left. The sender's name shows only on
 * others' messages, and only when showSenderNames is set. The time line is built from the
 * message's sent time in seconds.
 */
package charger.ufo.in.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import charger.ufo.in.R;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Message rows of a chat: own messages on the right, the others' on the left (with the sender's name in groups). */
public class ChatMessagesAdapter extends BaseAdapter {

    private Context context;
    private List<QBChatMessage> messages;
    private boolean showSenderNames;
    private LayoutInflater inflater;
    /**
     * Day, short month name and 24-hour time in the device locale, such as "05 Mar 14:07".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());

    public ChatMessagesAdapter(Context context, List<QBChatMessage> messages, boolean showSenderNames) {
        this.context = context;
        // Keeps the caller's list itself and reads it on every call, so changes made to it show
        // after notifyDataSetChanged.
        this.messages = messages;
        this.showSenderNames = showSenderNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id, so ids are not stable when messages are inserted in the
        // middle.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        // A view is inflated only when none is recycled. Every field below is set on each call,
        // because a recycled row keeps the gravity, color and visibility of its last message.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.chat_message_row, parent, false);
        }
        LinearLayout row = (LinearLayout) rootView.findViewById(R.id.chatMessageRow);
        LinearLayout bubble = (LinearLayout) rootView.findViewById(R.id.chatMessageBubble);
        TextView sender = (TextView) rootView.findViewById(R.id.chatMessageSender);
        TextView body = (TextView) rootView.findViewById(R.id.chatMessageBody);
        TextView time = (TextView) rootView.findViewById(R.id.chatMessageTime);

        QBChatMessage message = messages.get(position);
        QBUser me = ChatService.getInstance().getCurrentUser();
        // With no chat user logged in, every message counts as someone else's.
        boolean own = me != null && me.getId().equals(message.getSenderId());

        row.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
        bubble.setBackgroundColor(context.getResources().getColor(
                own ? R.color.chat_own_message : R.color.chat_other_message));
        if (!own && showSenderNames) {
            sender.setVisibility(View.VISIBLE);
            // getUserName gives "" for a sender not cached yet, so the name stays blank until the
            // cache is filled and the list is redrawn.
            sender.setText(ChatService.getInstance().getUserName(message.getSenderId()));
        } else {
            sender.setVisibility(View.GONE);
        }
        body.setText(message.getBody());
        // dateSent is in seconds; multiplying by 1000L gives milliseconds in long arithmetic.
        // Example: 1,000,000,000 s becomes 1,000,000,000,000 ms.
        time.setText(timeFormat.format(new Date(message.getDateSent() * 1000L)));
        return rootView;
    }
}
