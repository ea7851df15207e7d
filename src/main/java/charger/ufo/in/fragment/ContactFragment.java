/*
 * Contacts tab listing the friends held in Singleton.arrayChatContacts when the view is created.
 * An online tap shows a blocking progress dialog. It then calls openPrivateChat, either at once
 * when the session is active or later from onFinishSessionRecreation. openPrivateChat turns the
 * friend's chat id into a number, caches the friend in ChatService, and asks for the private
 * dialog. It then starts PrivateChatActivity with that dialog, the friend's app id and type
 * "user". Each failure dismisses the progress dialog and shows chat_not_available.
 */
package charger.ufo.in.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ContactsExpandListAdapter;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.businessAccount.CheckInternetConnection;
import charger.ufo.in.chat.BaseActivity;
import charger.ufo.in.chat.ChatService;
import charger.ufo.in.chat.PrivateChatActivity;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;

// Contacts tab: my friends; a row opens the private chat with that friend
public class ContactFragment extends BaseActivity {

    ListView listView;
    TextView no_contact_txt;
    ProgressDialog pDialog;
    ArrayList<NewMatches_Model> contacts = new ArrayList<NewMatches_Model>();
    /**
     * Kept in a field because openPrivateChat may run later, from onFinishSessionRecreation, not
     * from the tap itself.
     */
    NewMatches_Model selectedContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.contactFragmentList);
        no_contact_txt = (TextView) rootView.findViewById(R.id.contactFragmentEmpty);

        Singleton singleton = Singleton.getInstance();
        // The same list object is used, and it is read only here, so later changes to the
        // singleton show only when the view is created again. A null keeps the empty list.
        if (singleton.arrayChatContacts != null) {
            contacts = singleton.arrayChatContacts;
        }
        if (contacts.size() == 0) {
            no_contact_txt.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_contact_txt.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new ContactsExpandListAdapter(getActivity(), contacts, "contact"));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The connection is checked on each tap; when offline, no progress dialog appears.
                if (!new CheckInternetConnection(getActivity()).isOnline()) {
                    Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedContact = contacts.get(position);
                pDialog = new ProgressDialog(getActivity(), R.style.full_screen_dialog);
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pDialog.show();
                if (isSessionActive()) {
                    openPrivateChat();
                }
            }
        });
        return rootView;
    }

    void openPrivateChat() {
        // Captured in a final local, so the dialog callback opens the chat for this contact even
        // if a later tap changes selectedContact.
        final NewMatches_Model contact = selectedContact;
        int quickBloxId;
        try {
            // An empty or non-numeric quickblox_id, such as "", means the friend has no chat
            // account, and the chat is not opened.
            quickBloxId = Integer.parseInt(contact.getQuickblox_id());
        } catch (NumberFormatException e) {
            pDialog.dismiss();
            Toast.makeText(getActivity(), R.string.chat_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<NewMatches_Model> users = new ArrayList<NewMatches_Model>();
        users.add(contact);
        // Caches this friend by chat id, so getUserName can resolve their name in the chat screen.
        ChatService.getInstance().addDialogsMatchUsers(users);
        ChatService.getInstance().getPrivateDialog(quickBloxId, new QBEntityCallback<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog, Bundle params) {
                pDialog.dismiss();
                // The progress dialog is dismissed before the attachment check, so it is closed
                // even when the fragment is gone.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
                intent.putExtra("EXTRA_DIALOG", dialog);
                intent.putExtra("visitorID", contact.getId());
                intent.putExtra("type", "user");
                startActivity(intent);
            }

            @Override
            public void onError(QBResponseException errors) {
                pDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.chat_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStartSessionRecreation() {

    }

    @Override
    public void onFinishSessionRecreation(final boolean success) {
        // The result may arrive off the main thread; the dialog, toast and activity start are
        // handled on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    openPrivateChat();
                } else {
                    pDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.chat_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
