/*
 * Fragment that lists the guest's bookmarks from Singleton.arrayGuestBookmarks, or shows a text
 * view in place of the list when it is empty.
 */
package charger.ufo.in;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class GuestBookmarksFriends extends Fragment{
	
	ListView listView;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.user_bookmark_fragment, container, false);
			Singleton singleton=Singleton.getInstance();
			listView=(ListView)rootView.findViewById(R.id.bookmarkListv);
			TextView textView=(TextView)rootView.findViewById(R.id.textView);
			// The list is read only while the view is created, and exactly one of the text and the
			// list is left visible; later changes show only when the view is recreated.
			if(singleton.arrayGuestBookmarks.size()>0)
			{
				textView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// "GuestBookMarkList" is the same className string the gallery and full-screen
				// screens test in order to read arrayGuestBookmarks.
				BookmarkListView bookmarkListView=new BookmarkListView(getActivity(),singleton.arrayGuestBookmarks,"GuestBookMarkList");
				listView.setAdapter(bookmarkListView);
			}
			else
			{
				textView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			return rootView;
		}

	}
