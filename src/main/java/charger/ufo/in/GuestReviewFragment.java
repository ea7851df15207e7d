/*
 * Shows the shared Singleton.arrayGuestReview list in a ListView through a ReviewListView adapter,
 * or placeholder text when that list is empty. The list is read once, when the view is built;
 * nothing is fetched here.
 */
package charger.ufo.in;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class GuestReviewFragment extends Fragment {
	Singleton singleton;
    ListView listView;
	public GuestReviewFragment() {
		singleton=Singleton.getInstance();

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.user_review_fragment, container, false);
        listView=(ListView)rootView.findViewById(R.id.reviewListv);
        TextView textView=(TextView)rootView.findViewById(R.id.textView);
        // The list is read only at this point, so entries added later appear only when the view is
        // recreated.
        if(singleton.arrayGuestReview.size()>0){
            textView.setVisibility(View.GONE);
           listView.setVisibility(View.VISIBLE);
            ReviewListView reviewListView=new ReviewListView(getActivity(),singleton.arrayGuestReview);
            listView.setAdapter(reviewListView);

        }
        else{
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
		return rootView;
	}

}
