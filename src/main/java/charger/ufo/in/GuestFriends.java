/*
 * Fragment that shows the guest's friends from Singleton.arrayGuestListFriends in a
 * FriendsGridView grid, or a text view in place of the grid when that list is empty.
 */
package charger.ufo.in;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

public class GuestFriends extends Fragment{
	GridView gridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View reviewView = inflater.inflate(R.layout.user_friend_fragment, container, false);
		TextView textView=(TextView)reviewView.findViewById(R.id.textView);
		Singleton singleton=Singleton.getInstance();
		gridView=(GridView)reviewView.findViewById(R.id.friendsGridVi);
		// The list is checked once here and exactly one of the grid and the text is left visible;
		// later changes show only when the view is recreated.
		if(singleton.arrayGuestListFriends.size()>0)
		{
			gridView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			// The adapter receives the Singleton's own list rather than a copy of it.
			gridView.setAdapter(new FriendsGridView(getActivity(),singleton.arrayGuestListFriends));	
		}
		else
		{
			textView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
		return reviewView;
	}

}
