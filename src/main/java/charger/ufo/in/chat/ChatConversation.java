/*
 * Keeps one dialog's messages in a sorted list with no repeats, and keeps it current by polling.
 * start() calls refresh(), which asks for messages after the highest id seen so far and merges
 * each one through add(). While started, it then queues the next refresh POLL_INTERVAL ms later.
 * send() merges the sent message through the same add(), so a message that is both sent and polled
 * appears once. The loading flag allows only one fetch at a time. After stop(), a fetch already
 * running finishes but does not queue another.
 */
package charger.ufo.in.chat;

import android.os.Bundle;
import android.os.Handler;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * The messages of one open dialog: loads the history, looks for new messages every few seconds while started,
 * and sends. Used by the group chat screen and the one-to-one chat.
 */
public class ChatConversation {

    public interface Listener {
        void onMessagesChanged();
    }

    /**
     * Delay in milliseconds passed to postDelayed between one fetch's callback and the next
     * refresh.
     */
    public static final int POLL_INTERVAL = 3000;

    private QBDialog dialog;
    private Listener listener;
    private ArrayList<QBChatMessage> messages = new ArrayList<QBChatMessage>();
    /**
     * Ids of messages already held; add() checks this set first, so a message returned by two
     * polls, or by both a poll and send, is stored once.
     */
    private Set<String> messageIds = new HashSet<String>();
    /**
     * Lower bound passed to getMessages. It is null at first, so the first fetch loads the whole
     * history; add() then moves it to the highest id seen.
     */
    private String lastMessageId = null;
    private boolean started = false;
    /**
     * True while a getMessages request is outstanding; a refresh() in that time returns early.
     */
    private boolean loading = false;
    /**
     * new Handler() binds to the looper of the thread that builds this object, so poll runs on
     * that thread.
     */
    private Handler handler = new Handler();

    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public ChatConversation(QBDialog dialog, Listener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy. add() inserts into it and re-sorts it in place, so a
     * holder such as an adapter sees new messages after onMessagesChanged.
     */
    public ArrayList<QBChatMessage> getMessages() {
        return messages;
    }

    public void start() {
        // Set before refresh() so the first fetch's callback, through scheduleNext, queues the
        // next poll.
        started = true;
        refresh();
    }

    public void stop() {
        started = false;
        // Drops a queued poll; a request still in flight then reaches scheduleNext, sees started
        // false and queues nothing.
        handler.removeCallbacks(poll);
    }

    public void refresh() {
        // Dropping the queued poll first means a manual refresh does not leave two poll chains
        // running.
        handler.removeCallbacks(poll);
        if (loading) {
            // The poll dropped above is not lost: the running request's callback queues a new one
            // through scheduleNext.
            return;
        }
        loading = true;
        ChatService.getInstance().getMessages(dialog, lastMessageId, new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> result, Bundle params) {
                loading = false;
                boolean changed = false;
                ArrayList<Integer> senders = new ArrayList<Integer>();
                for (QBChatMessage message : result) {
                    // add() returns false for ids already held, so only new messages set changed
                    // and add their sender. Senders may repeat; loadUsers removes duplicates.
                    if (add(message)) {
                        changed = true;
                        senders.add(message.getSenderId());
                    }
                }
                if (changed) {
                    showWithSenderNames(senders);
                }
                scheduleNext();
            }

            @Override
            public void onError(QBResponseException errors) {
                loading = false;
                // Failures also reschedule, so polling keeps going after a network error.
                scheduleNext();
            }
        });
    }

    public void send(String text, final QBEntityCallback<QBChatMessage> callback) {
        ChatService.getInstance().sendMessage(dialog, text, new QBEntityCallback<QBChatMessage>() {
            @Override
            public void onSuccess(QBChatMessage message, Bundle params) {
                // A message a poll already added is not added again, but the caller's callback
                // still runs.
                if (add(message)) {
                    listener.onMessagesChanged();
                }
                callback.onSuccess(message, params);
            }

            @Override
            public void onError(QBResponseException errors) {
                callback.onError(errors);
            }
        });
    }

    private boolean add(QBChatMessage message) {
        if (messageIds.contains(message.getId())) {
            return false;
        }
        messageIds.add(message.getId());
        messages.add(message);
        // Re-sorts after each insert by numeric id; ids that are not decimal sort last. Example:
        // ids "12", "5", "x" order as 5, 12, x.
        Collections.sort(messages, new Comparator<QBChatMessage>() {
            @Override
            public int compare(QBChatMessage a, QBChatMessage b) {
                return order(a) < order(b) ? -1 : (order(a) == order(b) ? 0 : 1);
            }
        });
        try {
            // Moves only to a larger int id. With last "12" and new "5", it stays "12". An id that
            // does not parse as int is taken as it is.
            if (lastMessageId == null || Integer.parseInt(message.getId()) > Integer.parseInt(lastMessageId)) {
                lastMessageId = message.getId();
            }
        } catch (NumberFormatException e) {
            lastMessageId = message.getId();
        }
        return true;
    }

    /**
     * Sort key: the id as a long, or Long.MAX_VALUE when it does not parse.
     */
    private static long order(QBChatMessage message) {
        try {
            return Long.parseLong(message.getId());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private void showWithSenderNames(ArrayList<Integer> senders) {
        // The first call shows the new messages at once, with names from the cache. The second
        // comes after loadUsers has fetched unknown senders. If that fetch fails, only the first
        // call happens.
        listener.onMessagesChanged();
        ChatService.getInstance().loadUsers(senders, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                listener.onMessagesChanged();
            }

            @Override
            public void onError(QBResponseException errors) {
            }
        });
    }

    private void scheduleNext() {
        if (started) {
            // Removing before posting keeps at most one poll queued.
            handler.removeCallbacks(poll);
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }
}
