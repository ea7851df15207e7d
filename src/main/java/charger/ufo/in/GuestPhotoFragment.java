/*
 * Shows a visitor's photos in a grid and deletes a photo from the server when it is tapped, then
 * reloads the list. The grid reads the shared Singleton.arrayGuestPhotos list, and its adapter
 * calls back into clickAddPhotos. That method stores the tapped image id and starts
 * AsyncTaskDeletePhoto. Only a "true" success from that request starts AsyncTaskDetailsPhotos,
 * which fetches the visitorId's photos, replaces the shared list, rebuilds the adapter and reports
 * the new count to the host activity. Both tasks share the pDialog field and fetch through
 * getJSON.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.UserPhotos_Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestPhotoFragment extends Fragment implements InterfaceAddPhotos {
    Singleton singleton;
    ProgressDialog pDialog;
    WebserviceUrl webserviceUrl;
    String visitorId = "";
    /**
     * Host activity, set in onAttach; it receives the photo count after each successful reload.
     * Attaching to an activity that does not implement UdpatePictureSize throws
     * ClassCastException.
     */
    UdpatePictureSize callbacks;
    GridView gridView;
    /**
     * Id of the last tapped photo. clickAddPhotos sets it on the UI thread before starting the
     * delete task, and that task's background URL reads it.
     */
    String ImageID = "";
    /**
     * Photo count as text, e.g. three parsed entries give "3". It is written only after the whole
     * array parses.
     */
    String sizePhotosList="";
    /**
     * Contract the host activity must implement to hear the refreshed photo count.
     */
    public interface UdpatePictureSize{
        public void updatedPicSizeMethods(String photosSize);
    }
    /**
     * The singleton field set here is the one clickAddPhotos and both tasks read; onCreateView
     * does its own local lookup.
     */
    public GuestPhotoFragment() {
        singleton=Singleton.getInstance();
        webserviceUrl=new WebserviceUrl();
    }
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (UdpatePictureSize) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.layout_guest_photo, container, false);
        Singleton singleton=Singleton.getInstance();
        TextView textView=(TextView)rootView.findViewById(R.id.textView);
        gridView=(GridView)rootView.findViewById(R.id.photosGridview);
        // Without arguments visitorId stays "", so a later fetch sends an empty user_id.
        Bundle bundle=getArguments();
        if(bundle!=null){
            visitorId=bundle.getString("visitorId");
        }
        // An empty shared list shows the placeholder text instead of the grid. A non-empty one
        // gets an adapter whose callback is this fragment, so taps reach clickAddPhotos.
        if(singleton.arrayGuestPhotos.size()>0) {
            textView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            PhotosGridView photosGridView = new PhotosGridView(getActivity(), singleton.arrayGuestPhotos,"guestAboutPhoto");
            photosGridView.setCallback(GuestPhotoFragment.this);
            gridView.setAdapter(photosGridView);
        }else{
            textView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void clickAddPhotos(int position,Context context) {
        // This callback deletes rather than adds. It looks up the image id by position in the
        // shared list, so that list must be the one the adapter shows. Then it starts the delete
        // task.
        ImageID = singleton.arrayGuestPhotos.get(position).getImageId();
        AsyncTaskDeletePhoto asyncTaskDeletePhoto=new AsyncTaskDeletePhoto();
        asyncTaskDeletePhoto.execute();
    }
    // Get photos
    class AsyncTaskDetailsPhotos extends AsyncTask<String, String, String> {
        /**
         * Raw server reply. It is reset to null on any parse failure, so onPostExecute treats a
         * bad reply like a network failure.
         */
        String responseSignIp;
        /**
         * Built off the UI thread and published to the shared list only in onPostExecute, so a
         * failed parse never puts a half-filled list on screen.
         */
        ArrayList<UserPhotos_Model> loaded = new ArrayList<>();
      @Override
      protected void onPreExecute() {
        // Writes the fragment-wide pDialog field, replacing whatever dialog the delete task stored
        // there.
        pDialog = new ProgressDialog(getActivity(),R.style.full_screen_dialog);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... arg0) {
        final String urlEditProfile = "http://service.example/api2/index.php?task=get_user_photo&user_id=" + visitorId;
        responseSignIp = getJSON(urlEditProfile);
        if (responseSignIp != null) {
            try {
                JSONObject jsonResponce = new JSONObject(responseSignIp);
                JSONObject objRes = jsonResponce.getJSONObject("response");
                JSONArray jsonArray=objRes.getJSONArray("image_url");
                // Each entry must carry both "id" and "image". A missing key throws, and the whole
                // result is dropped.
                for(int i=0;i<jsonArray.length();i++){
                    UserPhotos_Model userPhotos_model=new UserPhotos_Model();
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    userPhotos_model.setImageId(jsonObject.getString("id"));
                    userPhotos_model.setPhotoName(jsonObject.getString("image"));
                    loaded.add(userPhotos_model);
                }
               sizePhotosList=""+loaded.size();

            } catch (Exception e) {
                responseSignIp = null;
            }
        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before the detach check, so it never stays up. Views and
        // callbacks are touched only while the fragment still has an activity.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        if (responseSignIp != null) {
            // The shared list is replaced, not merged, so it now mirrors the server exactly.
            singleton.arrayGuestPhotos = loaded;
                PhotosGridView photosGridView = new PhotosGridView(getActivity(), singleton.arrayGuestPhotos,"guestAboutPhoto");
            photosGridView.setCallback(GuestPhotoFragment.this);
                gridView.setAdapter(photosGridView);
            // The host gets the count string set in doInBackground.
            callbacks.updatedPicSizeMethods(sizePhotosList);
            }else{
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
    }
}

    // Method to call WS
   public String getJSON(String url) {
     // Returns the body only for status 200 or 201, with every line followed by "\n": a body read
     // as "a" and "b" becomes "a\nb\n". Any other status, a malformed URL or an I/O error yields
     // null. The finally block disconnects on every path, including after a return.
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
                BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                return sb.toString();
        }

    } catch (MalformedURLException ex) {
        return null;
    } catch (IOException ex) {
        return null;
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

// delete exixting photo
class AsyncTaskDeletePhoto extends AsyncTask<String, String, String> {
    /**
     * Stays "" unless the reply parses, so any failure fails the "true" test in onPostExecute.
     */
    String strSucess = "";
    @Override
    protected void onPreExecute() {
        pDialog = new ProgressDialog(getActivity(),R.style.full_screen_dialog);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... arg0) {
            final String urlEditProfile = "http://service.example/api2/index.php?task=delete_user_photo&image_id=" + ImageID;
            String responseSignIp = getJSON(urlEditProfile);
            if (responseSignIp != null) {
                try {
                    JSONObject jsonResponce = new JSONObject(responseSignIp);
                    JSONObject objRes = jsonResponce.getJSONObject("response");
                    // A parse error is swallowed here; the empty strSucess carries the failure
                    // forward.
                    strSucess = objRes.getString("success");
                } catch (Exception e) {
                }
            }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        // The comparison ignores case, so "TRUE" also counts. Anything else shows the connection
        // toast and skips the reload.
        if (!strSucess.equalsIgnoreCase("true")) {
            Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a confirmed delete triggers the reload, which then refreshes the grid and the
        // host's count.
        new AsyncTaskDetailsPhotos().execute();
    }
}
}
