/*
 * Shows singleton.arrayBookmarks in a list through a BookmarkListView adapter tagged
 * "UserBookMarkList", or shows the layout's text view instead when there are no bookmarks.
 */
package charger.ufo.in.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import charger.ufo.in.BookmarkListView;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;

public class UserBookmarkFragment extends Fragment {
    ListView listView;

    public UserBookmarkFragment()
    {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bookmarkView = inflater.inflate(R.layout.user_bookmark_fragment, container,false);

        Singleton singleton = Singleton.getInstance();
        listView = (ListView) bookmarkView.findViewById(R.id.bookmarkListv);
        TextView textView  = (TextView) bookmarkView.findViewById(R.id.textView);
        // Checked once at view creation. An empty list leaves the list without an adapter, and the
        // text keeps whatever the layout defines, since nothing sets it here.
        if (singleton.arrayBookmarks.size() > 0) {
            textView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The "UserBookMarkList" tag is handed to the adapter, which decides what it means.
            BookmarkListView bookmarkListView = new BookmarkListView(getActivity(), singleton.arrayBookmarks, "UserBookMarkList");
            listView.setAdapter(bookmarkListView);
        }
        else
        {
            textView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        return bookmarkView;
    }
}
