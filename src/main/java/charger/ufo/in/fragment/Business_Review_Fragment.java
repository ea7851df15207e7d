package charger.ufo.in.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import charger.ufo.in.R;
import charger.ufo.in.ReviewBusinessProfile;

/**
 * Reviews tab of the business profile (argument "businessId"): ReviewBusinessProfile's screen as a
 * fragment, the same layout (result_fragment_reviews) filled by the same task (review_details,
 * ReviewAdapter; tapping a reviewer opens their profile).
 */
public class Business_Review_Fragment extends Fragment {
    ListView listReview;
    TextView no_review;
    String bussinessId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.result_fragment_reviews, container, false);
        listReview = (ListView) mView.findViewById(R.id.listReview);
        no_review = (TextView) mView.findViewById(R.id.no_review);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.getString("businessId") != null) {
            bussinessId = arguments.getString("businessId");
        }
        new ReviewBusinessProfile.AsyncTaskForReview(getActivity(), bussinessId, listReview, no_review).execute();
        return mView;
    }
}
