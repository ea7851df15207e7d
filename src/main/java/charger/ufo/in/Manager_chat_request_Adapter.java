/*
 * Binds each charger request in the list to a row showing the requester's picture, name and
 * location. When mode equals "chat" (ignoring case), it also wires a chat button. A click starts a
 * background task that looks up the requester's QuickBlox user id through
 * ReviewBusinessProfile.getJSON. The task then asks QBChatService to create a private dialog with
 * that occupant and, on success, starts PrivateChatActivity with it. The task uses the adapter's
 * pDialog field, which is shown before the lookup and dismissed on every exit path of
 * onPostExecute and of the create callback.
 */
package charger.ufo.in;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.chat.PrivateChatActivity;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows of a business's charger requests on the manager side: one row per request with the
 * requester's picture, name and place. In mode "chat" the row's chat button opens a private
 * chat with the requester (their chat account comes from the server task
 * "user_quickblox_details").
 */
public class Manager_chat_request_Adapter extends BaseAdapter {
    Context context;
    /**
     * Backing list for getCount, getItem and getView; never null because the constructor swaps a
     * null argument for an empty list, so an absent result shows zero rows.
     */
    ArrayList<NewMatches_Model> requests;
    /**
     * Compared with "chat" ignoring case in getView; any other value, including null, hides the
     * chat button.
     */
    String mode;
    String businessId;
    LayoutInflater inflater;
    /**
     * Created by each chat task's onPreExecute and dismissed by that task once the lookup or
     * dialog creation ends.
     */
    ProgressDialog pDialog;

    public Manager_chat_request_Adapter(Context context, ArrayList<NewMatches_Model> requests, String mode, String businessId) {
        this.context = context;
        this.requests = requests == null ? new ArrayList<NewMatches_Model>() : requests;
        this.mode = mode;
        this.businessId = businessId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id belongs to a slot in the list rather than
        // to a request.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered; every view in it is rebound below, including the
        // button's visibility and listener, so nothing from the row's previous request stays
        // behind.
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.layout_manager_chat_request_item, parent, false);
        }
        ImageView requesterImage = (ImageView) rowView.findViewById(R.id.requesterImage);
        TextView requesterName = (TextView) rowView.findViewById(R.id.requesterName);
        TextView requesterLocation = (TextView) rowView.findViewById(R.id.requesterLocation);
        Button btnChat = (Button) rowView.findViewById(R.id.btnChatRequester);

        // Final so the click listener captures the request bound to this row at this moment.
        final NewMatches_Model request = requests.get(position);
        requesterName.setText(request.getFull_name());
        requesterLocation.setText(request.getLocation());
        // The image URL is a fixed prefix plus the stored file name; the placeholder drawable
        // shows until Picasso finishes loading into the view.
        Picasso.with(context).load("http://api-host.example/service/images/profile/" + request.getProfile_image())
                .placeholder(R.drawable.placeholder).into(requesterImage);

        if ("chat".equalsIgnoreCase(mode)) {
            btnChat.setVisibility(View.VISIBLE);
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task is built for every click, because an AsyncTask instance can be
                    // executed only once.
                    new AsyncTaskRequesterChat(request.getId()).execute();
                }
            });
        } else {
            btnChat.setVisibility(View.GONE);
        }
        return rowView;
    }

    // Finds the requester's chat account, then creates (or gets) the private dialog and opens it
    private class AsyncTaskRequesterChat extends AsyncTask<String, String, String> {
        String requesterId;
        String response;
        /**
         * Zero means no usable chat id: it stays 0 when the request fails, when success is not
         * "true", or when quickblox_id is missing or not an integer.
         */
        int requesterQuickBloxId = 0;

        AsyncTaskRequesterChat(String requesterId) {
            this.requesterId = requesterId;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "http://api.example/service/index.php?task=user_quickblox_details&user_id=" + requesterId;
            // Runs on the worker thread; a null result is treated as no network and reported in
            // onPostExecute.
            response = ReviewBusinessProfile.getJSON(url);
            if (response != null) {
                try {
                    JSONObject objRes = new JSONObject(response).getJSONObject("response");
                    if (objRes.getString("success").equalsIgnoreCase("true")) {
                        // Example: {"response":{"success":"true","quickblox_id":"4821"}} gives
                        // 4821, while "success":"false" leaves 0.
                        requesterQuickBloxId = Integer.parseInt(objRes.getString("quickblox_id"));
                    }
                } catch (Exception e) {
                    requesterQuickBloxId = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Network failure is tested first so it gets its own message, even though
            // requesterQuickBloxId is also 0 in that case.
            if (response == null) {
                pDialog.dismiss();
                Toast.makeText(context, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            if (requesterQuickBloxId == 0) {
                pDialog.dismiss();
                Toast.makeText(context, R.string.requester_chat_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // The occupant list holds only the requester's id.
            ArrayList<Integer> occupants = new ArrayList<Integer>();
            occupants.add(requesterQuickBloxId);
            QBDialog dialogToCreate = new QBDialog();
            dialogToCreate.setType(QBDialogType.PRIVATE);
            dialogToCreate.setOccupantsIds(occupants);
            // Asynchronous: the progress dialog stays up until one of the two callbacks below runs
            // and dismisses it.
            QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate, new QBEntityCallback<QBDialog>() {
                @Override
                public void onSuccess(QBDialog dialog, Bundle args) {
                    pDialog.dismiss();
                    Intent intent = new Intent(context, PrivateChatActivity.class);
                    // Extras for PrivateChatActivity: the created dialog under EXTRA_DIALOG, the
                    // requester id under visitorID and "user" under type.
                    intent.putExtra("EXTRA_DIALOG", dialog);
                    intent.putExtra("visitorID", requesterId);
                    intent.putExtra("type", "user");
                    context.startActivity(intent);
                }

                @Override
                public void onError(QBResponseException errors) {
                    pDialog.dismiss();
                    Toast.makeText(context, R.string.requester_chat_unavailable, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
