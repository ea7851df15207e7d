package charger.ufo.in.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import charger.ufo.in.R;

/**
 * About tab of the signed-in user's own profile (UserAbout). GuestAboutFragment shows the same
 * details for another user; this fragment reuses its about_details call and display, and takes
 * the user id from the saved login (pref "userId") instead of the host's extras.
 */
public class AboutFragment extends GuestAboutFragment {

    String MY_PREFS_NAME = "MyPrefsFile";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_about, container, false);

        edtDiscription = (TextView) mView.findViewById(R.id.edtDiscription);
        edtHometown = (TextView) mView.findViewById(R.id.edtHometown);
        date_time = (TextView) mView.findViewById(R.id.date_time);
        edtlocation = (TextView) mView.findViewById(R.id.edtlocation);

        Userid = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString("userId", "");

        new AsyncTaskSubmitAbout().execute();

        return mView;
    }
}
