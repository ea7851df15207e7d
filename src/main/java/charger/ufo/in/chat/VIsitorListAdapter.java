/*
 * Turns a list of group visitors into rows, each showing the visitor's full name, a profile
 * picture loaded by Picasso from the server's profile image path, and an admin label. The list
 * given to the constructor is kept as the same reference, so getCount and getView read it
 * directly.
 */
package charger.ufo.in.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import charger.ufo.in.ModelClass.GroupInfo_Model;
import charger.ufo.in.ModelClass.GroupVisitorInfo_Model;
import charger.ufo.in.R;
import charger.ufo.in.RoundedImageView;
import charger.ufo.in.WebserviceUrl;
import charger.ufo.in.fastImageLoader.ImageLoader;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class VIsitorListAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share it, and each constructor overwrites it.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<GroupVisitorInfo_Model> groupVisitorInfo_models = new ArrayList<GroupVisitorInfo_Model>();
	ArrayList<GroupInfo_Model> groupInfo_models = new ArrayList<GroupInfo_Model>();
	private Context context;

	private WebserviceUrl webserviceUrl = new WebserviceUrl();

	VIsitorListAdapter(Context context, ArrayList<GroupVisitorInfo_Model> groupVisitorInfo_models) {

		this.context = context;
		this.groupVisitorInfo_models = groupVisitorInfo_models;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class Holder {
		RoundedImageView profilePic;
		TextView admin;
		ImageLoader imgLoader;
		TextView contactName;
	}

	@Override
	public int getCount() {
		return groupVisitorInfo_models.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the visitor model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every call inflates a new row; convertView is ignored and the holder is not stored as a
		// tag.
		final Holder holder = new Holder();
		View rowView = null;

		rowView = inflater.inflate(R.layout.contact_list, null);

		holder.profilePic = (RoundedImageView) rowView
				.findViewById(R.id.new_pic);
		holder.contactName = (TextView) rowView
				.findViewById(R.id.contactName);
		holder.admin = (TextView) rowView
				.findViewById(R.id.admin);
		holder.contactName.setText(groupVisitorInfo_models.get(position)
				.getVisitorFullName());

		// Get User data for set in Layout

		holder.imgLoader = new ImageLoader(
				context);

		// The stored image file name is appended to the base path, and the placeholder shows until
		// the image loads.
		Picasso.with(context)
				.load("http://chat-service.example/app2/images/profile/"
						+ groupVisitorInfo_models.get(position)
								.getVisitorProfileImage())
				.placeholder(R.drawable.placeholder).into(holder.profilePic);

		// show the admin label only for the group admin
		if (groupVisitorInfo_models.get(position).getIsGroupAdmin().equals("yes")) {
			// Only the exact, case-sensitive value "yes" shows the label; any other value hides
			// it.
			holder.admin.setVisibility(View.VISIBLE);
		} else {
			holder.admin.setVisibility(View.GONE);
		}
		return rowView;
	}

}
