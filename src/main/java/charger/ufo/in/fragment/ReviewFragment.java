/*
 * Lists the reviews held in singleton.arrayProfileReview through a ReviewListView adapter, or
 * hides the list and shows a no-review message when there are none.
 */
package charger.ufo.in.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import charger.ufo.in.R;
import charger.ufo.in.ReviewListView;
import charger.ufo.in.Singleton;

public class ReviewFragment extends Fragment {
    ListView listView;
    Singleton singleton = Singleton.getInstance();

    public ReviewFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View reviewView = inflater.inflate(R.layout.user_review_fragment, container,false);

        TextView textView =(TextView) reviewView.findViewById(R.id.textView);
        listView = (ListView) reviewView.findViewById(R.id.reviewListv);

        // The list is read once when the view is built. Reviews added afterwards appear only when
        // the view is created again.
        if(singleton.arrayProfileReview.size()>0)
        {
            textView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
           final  ReviewListView reviewListView = new ReviewListView(getActivity(),singleton.arrayProfileReview);
            listView.setAdapter(reviewListView);
        }
        else
        {
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The message is set in code here, so the layout's own text for this view is replaced.
            textView.setText(R.string.there_is_no_review);

        }

        return reviewView;
    }
}
