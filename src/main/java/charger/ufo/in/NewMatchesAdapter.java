/*
 * Backs a list of match requests, where each row shows a profile picture, name, home town and
 * location together with accept and decline buttons, or only a cancel button when requested is
 * true. A click copies the row's ids into adapter fields, starts an AsyncTask that calls the
 * backend through getJSON, hides the row and removes its model at once. After a successful accept,
 * AsynTaskAccecptFriend creates a private QuickBlox chat dialog with the visitor, and its id is
 * then sent to the backend by AsyncTaskQuickBloxDialog. The tasks read visitorId,
 * visitQuickBloxId, visitQuickBloxLogin and userDialog from the shared fields when they run, not
 * from parameters, and all tasks share one pDialog.
 */
package charger.ufo.in;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.NewMatches_Model;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewMatchesAdapter extends BaseAdapter {
    Context context;
    /**
     * This is the caller's list itself, so removals in the click handlers also change the caller's
     * data.
     */
    ArrayList<NewMatches_Model> newMatches_models;

    LayoutInflater inflater;
    String visitorId = "";
    String userId = "";
    /**
     * Set from the created chat dialog's id in the createDialog callback and read later by
     * AsyncTaskQuickBloxDialog.
     */
    String userDialog = "";
    int visitQuickBloxId;
    String MY_PREFS_NAME = "MyPrefsFile";
    String visitQuickBloxLogin = "";
    /**
     * Each task's onPreExecute replaces this field and its onPostExecute dismisses whatever dialog
     * the field holds at that moment.
     */
    ProgressDialog pDialog;
    String user_quickblox_id;
    /**
     * When true, the rows are requests this user has sent. Only a cancel button is shown, and it
     * deletes the sent request instead of declining.
     */
    boolean requested;

    public NewMatchesAdapter(Context ctx, ArrayList<NewMatches_Model> newMatches_models, boolean requested) {
        this.context = ctx;
        this.newMatches_models = newMatches_models;
        this.requested = requested;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return newMatches_models.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the model at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new Holder and a freshly inflated row are made on every call because convertView is
        // never reused.
        final Holder holder = new Holder();
        View roView = inflater.inflate(R.layout.new_match_list_item, null);
        holder.profilePic = (RoundedImageView) roView.findViewById(R.id.new_pic);
        holder.linearLayout = (LinearLayout) roView.findViewById(R.id.row_layout);
        holder.user_name = (TextView) roView.findViewById(R.id.user_name);
        holder.address = (TextView) roView.findViewById(R.id.address);
        holder.city = (TextView) roView.findViewById(R.id.city);
        holder.btn_accept = (TextView) roView.findViewById(R.id.btn_accept);
        holder.btn_decline = (TextView) roView.findViewById(R.id.btn_decline);


        // For sent requests the accept button is hidden and the decline button is relabelled as
        // cancel.
        if (requested == true) {
            holder.btn_accept.setVisibility(View.GONE);
            holder.btn_decline.setVisibility(View.VISIBLE);
            holder.btn_decline.setText(R.string.cancel);
        } else {
            holder.btn_accept.setVisibility(View.VISIBLE);
            holder.btn_decline.setVisibility(View.VISIBLE);
        }

        // The image URL is a fixed base path followed by the model's profile_image file name. The
        // placeholder is shown until the image loads or if loading fails.
        Picasso.with(context).load("http://api-host.example/service/images/profile/" + newMatches_models.get(position).getProfile_image()).placeholder(R.drawable.placeholder).into(holder.profilePic);


        holder.user_name.setText(newMatches_models.get(position).getFull_name());
        holder.address.setText(newMatches_models.get(position).getHome_town());
        holder.city.setText(newMatches_models.get(position).getLocation());
        // The user's own ids are read again from the "userId" and "quickBloxID" preferences on
        // every getView, so tasks use the latest stored values.
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        userId = sharedpreferences.getString("userId", "");
        user_quickblox_id = sharedpreferences.getString("quickBloxID", "");

        holder.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitorId = newMatches_models.get(position).getId();
                visitQuickBloxLogin = newMatches_models.get(position).getQuickblox_login();
                String visitQuick_BloxId = newMatches_models.get(position).getQuickblox_id();
                // parseInt throws NumberFormatException when the visitor's QuickBlox id is null or
                // not numeric, and this happens before any task starts.
                visitQuickBloxId = Integer.parseInt(visitQuick_BloxId);
                new AsynTaskAccecptFriend("accept").execute();
                // The row is hidden and removed before the server answers; a failed request only
                // produces a toast and the row is not restored.
                holder.linearLayout.setVisibility(View.GONE);
                // The position was captured when this row was built; notifyDataSetChanged then
                // rebuilds the rows, which gives the remaining items new positions.
                newMatches_models.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches send visitorId, but a sent request is withdrawn through
                // AsyncTaskCancelRequest while a received one is declined through
                // AsynTaskAccecptFriend.
                if (requested == true) {
                    visitorId = newMatches_models.get(position).getId();
                    new AsyncTaskCancelRequest().execute();
                    holder.linearLayout.setVisibility(View.GONE);
                } else {
                    visitorId = newMatches_models.get(position).getId();
                    new AsynTaskAccecptFriend("decline").execute();
                    holder.linearLayout.setVisibility(View.GONE);
                }
                newMatches_models.remove(position);
                notifyDataSetChanged();
            }
        });

        return roView;
    }

    public class Holder {
        TextView user_name, address, btn_accept, btn_decline, city;
        LinearLayout linearLayout;
        RoundedImageView profilePic;
    }


    // Returns the response body for HTTP 200/201, otherwise null.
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

            // This works the same way as the getJSON in NearByUsers: null is returned for any
            // other status and for every caught exception.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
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
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }


    /**
     * The constructor value selects the endpoint. "accept" in any letter case takes the accept
     * path and any other string takes the decline path.
     */
    class AsynTaskAccecptFriend extends AsyncTask<String, String, String> {
        String responseSignUp;

        String strChecked = "";
        String message = "";
        String strSucess = "";

        public AsynTaskAccecptFriend(String value) {
            strChecked = value;
        }

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String urlSignUp;
            if (strChecked.equalsIgnoreCase("accept")) {

                // Only the accept call sends the two QuickBlox ids. visitQuickBloxId is set only
                // by the accept click and keeps its earlier value otherwise.
                urlSignUp = "http://api-host.example/service/index.php?task=user_accept_request&user_id=" + userId + "&visitior_id=" + visitorId + "&user_quickblox_id=" + user_quickblox_id + "&visitor_quickblox_id=" + visitQuickBloxId;

            } else {

                urlSignUp = "http://api-host.example/service/index.php?task=user_decline_request&user_id=" + userId + "&visitior_id=" + visitorId;

            }

            responseSignUp = getJSON(urlSignUp);
            if (responseSignUp != null) {
                try {
                    JSONObject response = new JSONObject(responseSignUp);
                    JSONObject objRes = response.getJSONObject("response");
                    // strSucess stays empty when there is no reply or it cannot be parsed, and
                    // onPostExecute treats that as a failure.
                    strSucess = objRes.getString("success");
                    message = objRes.getString("message");

                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();

            // Only a "success" value equal to "true", in any letter case, counts as success. For
            // example, "1" or a missing reply both show the internet message.
            if (strSucess.equalsIgnoreCase("true")) {

                if (strChecked.equalsIgnoreCase("accept")) {
                    QBUser qbUser = new QBUser();

                    qbUser.setLogin(visitQuickBloxLogin);
                    qbUser.setId(visitQuickBloxId);

                    List<QBUser> users = new ArrayList<QBUser>();
                    users.add(qbUser);

                    QBDialog dialogToCreate = new QBDialog();
                    dialogToCreate.setType(QBDialogType.PRIVATE);
                    // The occupant list holds only the visitor's id, which getUserIds copies from
                    // the single QBUser built above.
                    dialogToCreate.setOccupantsIds(getUserIds(users));

                    (QBChatService.getInstance().getGroupChatManager()).createDialog(dialogToCreate, new QBEntityCallback<QBDialog>() {
                        @Override
                        public void onSuccess(QBDialog dialog, Bundle args) {
                            userDialog = dialog.getDialogId();
                            // The backend is updated only when the created dialog has a non-empty
                            // id.
                            if (!"".equals(userDialog)) {
                                new AsyncTaskQuickBloxDialog().execute();
                            }

                        }

                        @Override
                        public void onError(QBResponseException errors) {
                            // If creating the chat dialog fails, the request stays accepted on the
                            // server and only this toast is shown.
                            Toast.makeText(context, R.string.chat_not_available, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            } else {

                Toast.makeText(context, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Copies each user's id in list order; an empty list gives an empty result.
     */
    public static ArrayList<Integer> getUserIds(List<QBUser> users) {
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (QBUser user : users) {
            ids.add(user.getId());
        }

        return ids;
    }

    /**
     * Stores the chat dialog id from userDialog on the backend for this user and visitor. The
     * reply is only checked for a "response" object, and failures are printed without any message
     * to the user.
     */
    public class AsyncTaskQuickBloxDialog extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            String chat_grup_id = userDialog;
            String urlUpdateQuickBlox = "http://api-host.example/service/index.php?task=update_quickblox_group_id&user_id=" + userId + "&visitior_id=" + visitorId + "&chat_group_id=" + chat_grup_id;

            String responseUpdateQuickBlox = getJSON(urlUpdateQuickBlox);
            if (responseUpdateQuickBlox != null) {
                try {

                    JSONObject response = new JSONObject(responseUpdateQuickBlox);
                    // The call is kept only because it throws when "response" is missing, which
                    // sends control to the catch.
                    response.getJSONObject("response");

                } catch (Exception e) {
                    System.out.println("service error = > " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
        }
    }

    /**
     * Deletes the request this user sent to visitorId, and shows the internet toast unless the
     * server reports success "true".
     */
    class AsyncTaskCancelRequest extends AsyncTask<String, String, String> {
        String strSucess = "";

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            // The query carries only the two user ids; no QuickBlox data is needed to withdraw a
            // request.
            String urlSignIn = "http://api-host.example/service/index.php?task=delete_send_request&user_id=" + userId + "&visitior_id=" + visitorId;

            String responseSignIp = getJSON(urlSignIn);
            if (responseSignIp != null) {
                try {
                    JSONObject response = new JSONObject(responseSignIp);
                    JSONObject objRes = response.getJSONObject("response");
                    strSucess = objRes.getString("success");

                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if (!strSucess.equalsIgnoreCase("true")) {
                Toast.makeText(context, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
