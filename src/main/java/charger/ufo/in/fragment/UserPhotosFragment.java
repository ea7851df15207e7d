/*
 * Shows the user's photos in a grid, lets them be deleted, and reports the new count to the host
 * activity. The photo list lives in Singleton.arrayPhotos_models, shared with other screens.
 * onCreateView draws whatever that list holds and then reloads it from the server. A delete tap in
 * PhotosGridView calls clickAddPhotos, which stores the image id and starts AsyncTaskDeletePhoto.
 * A successful reply starts AsyncTaskDetailsPhotos, which replaces the shared list, redraws the
 * grid and calls updatedPicSizeMethod.
 */
package charger.ufo.in.fragment;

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

import charger.ufo.in.InterfaceAddPhotos;
import charger.ufo.in.ModelClass.UserPhotos_Model;
import charger.ufo.in.PhotosGridView;
import charger.ufo.in.R;
import charger.ufo.in.ReviewBusinessProfile;
import charger.ufo.in.Singleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photos tab of the signed-in user's own profile (UserAbout): the user's photos in a grid
 * (full screen on tap), with delete. After a delete the photos are loaded again and the host's
 * photo count is updated through UdpatePictureSize.
 */
public class UserPhotosFragment extends Fragment implements InterfaceAddPhotos {

    /**
     * The host gets the photo count as a decimal string after every successful load.
     */
    public interface UdpatePictureSize {
        void updatedPicSizeMethod(String size);
    }

    Singleton singleton = Singleton.getInstance();
    ProgressDialog pDialog;
    /**
     * Set in onAttach; onPostExecute of the load task calls it only while the fragment is added.
     */
    UdpatePictureSize callbacks;
    GridView gridView;
    TextView textView;
    String MY_PREFS_NAME = "MyPrefsFile";
    String userID = "";
    /**
     * Written by clickAddPhotos and read by the delete task's doInBackground when that task runs.
     */
    String ImageID = "";

    public UserPhotosFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement UdpatePictureSize fails here at attach time, with a
            // message naming the activity.
            callbacks = (UdpatePictureSize) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement UdpatePictureSize");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_photos, container, false);
        textView = (TextView) rootView.findViewById(R.id.textView);
        gridView = (GridView) rootView.findViewById(R.id.photosGridview);
        userID = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString("userId", "");

        // Draws the cached shared list at once, so the grid is not empty while the reload below
        // runs.
        showPhotos();
        // Load the list again so the grid is current even if the profile's own load is still running
        new AsyncTaskDetailsPhotos().execute();
        return rootView;
    }

    /**
     * A null or empty shared list shows textView and hides the grid; otherwise a new
     * PhotosGridView is built in "userAboutPhoto" mode over the shared list, with this fragment as
     * its callback.
     */
    void showPhotos() {
        if (singleton.arrayPhotos_models != null && singleton.arrayPhotos_models.size() > 0) {
            textView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            PhotosGridView photosGridView = new PhotosGridView(getActivity(), singleton.arrayPhotos_models, "userAboutPhoto");
            photosGridView.setCallback(UserPhotosFragment.this);
            gridView.setAdapter(photosGridView);
        } else {
            textView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    // Called by PhotosGridView's delete control
    @Override
    public void clickAddPhotos(int position, Context context) {
        // The position indexes the shared list, the same list showPhotos gave the adapter.
        ImageID = singleton.arrayPhotos_models.get(position).getImageId();
        new AsyncTaskDeletePhoto().execute();
    }

    // Get photos
    class AsyncTaskDetailsPhotos extends AsyncTask<String, String, String> {
        String responsePhotos;
        ArrayList<UserPhotos_Model> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... arg0) {
            final String urlPhotos = "http://api.example/app/index.php?task=get_user_photo&user_id=" + userID;
            responsePhotos = ReviewBusinessProfile.getJSON(urlPhotos);
            if (responsePhotos != null) {
                try {
                    JSONObject objRes = new JSONObject(responsePhotos).getJSONObject("response");
                    // No "success" check is made here; the image_url array is read directly, and a
                    // missing array leaves loaded empty.
                    JSONArray jsonArray = objRes.getJSONArray("image_url");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        UserPhotos_Model userPhotos_model = new UserPhotos_Model();
                        userPhotos_model.setImageId(jsonObject.getString("id"));
                        userPhotos_model.setPhotoName(jsonObject.getString("image"));
                        loaded.add(userPhotos_model);
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // pDialog exists only if a delete created it; the first load has no dialog, hence the
            // null and isShowing checks.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The task can outlive the fragment, for example when the user leaves the tab; then
            // getActivity() is null and no view or callback work is done.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            if (responsePhotos != null) {
                // Replaces the shared list for every reader. Example: five photos, one deleted,
                // the reload returns four, so the grid shows four and the host receives "4".
                singleton.arrayPhotos_models = loaded;
                showPhotos();
                callbacks.updatedPicSizeMethod("" + loaded.size());
            } else {
                // On a failed request the shared list and grid are left unchanged.
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Delete an existing photo, then load the photos again
    class AsyncTaskDeletePhoto extends AsyncTask<String, String, String> {
        String responseDelete;

        @Override
        protected void onPreExecute() {
            // Created only for deletes, and not cancelable; the load task that follows dismisses
            // it.
            pDialog = new ProgressDialog(getActivity(), R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            final String urlDelete = "http://api.example/app/index.php?task=delete_user_photo&image_id=" + ImageID;
            responseDelete = ReviewBusinessProfile.getJSON(urlDelete);
            if (responseDelete != null) {
                try {
                    // The "success" value is read but not used; the reload shows whatever the
                    // server now holds.
                    new JSONObject(responseDelete).getJSONObject("response").getString("success");
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // No reload starts on this path, so the dialog must be dismissed here.
            if (responseDelete == null) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), R.string.intenetMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            // The reload dismisses the progress dialog
            new AsyncTaskDetailsPhotos().execute();
        }
    }

}
