/*
 * Grid adapter that shows one card per NewMatches_Model, with name, location, friend and review
 * counts, and a profile picture that Picasso loads from a remote images path. The constructor
 * keeps a reference to the caller's list, so getCount and getView read whatever that list holds
 * when the grid redraws.
 */
package charger.ufo.in;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import charger.ufo.in.ModelClass.NewMatches_Model;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsGridView extends BaseAdapter
{

	Context context;
	/**
	 * Static, so every instance shares it and each constructor call reassigns it.
	 */
	private static LayoutInflater inflater = null;

	
	ArrayList<NewMatches_Model>newMatches_models=new ArrayList<NewMatches_Model>();
	WebserviceUrl webserviceUrl = new WebserviceUrl();


	public FriendsGridView(Context mainActivity,ArrayList<NewMatches_Model> newMatches_models) {
		context = mainActivity;
		this.newMatches_models=newMatches_models;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{

		return newMatches_models.size();
	}

	/**
	 * Returns the position rather than the model; any code that needs the model must index
	 * newMatches_models itself.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder
	{
		RoundedImageView new_pic;
		TextView user_name,address,totalFriend,totalReview;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so the Holder only
		// groups this row's view lookups.
		Holder holder = new Holder();
		View rowView;
		rowView = inflater.inflate(R.layout.friens_gridviewlist, null);

		holder.user_name=(TextView)rowView.findViewById(R.id.user_name);
		holder.address=(TextView)rowView.findViewById(R.id.address);
		holder.totalFriend=(TextView)rowView.findViewById(R.id.totalFriend);
		holder.totalReview=(TextView)rowView.findViewById(R.id.totalReview);
		holder.new_pic=(RoundedImageView)rowView.findViewById(R.id.new_pic);
		
		holder.user_name.setText(newMatches_models.get(position).getFull_name());
		holder.address.setText(newMatches_models.get(position).getLocation());
		holder.totalFriend.setText(newMatches_models.get(position).getTotalFriend());
		holder.totalReview.setText(newMatches_models.get(position).getTotalReview());
		// The image URL is the fixed profile path plus the model's stored file name, and the
		// placeholder drawable is shown until the load completes.
		Picasso.with(context) .load("http://service.example/api2/images/profile/"+newMatches_models.get(position).getProfile_image())
	      .placeholder(R.drawable.placeholder)
	       .into(holder.new_pic);
		
		
		
		return rowView;
	}

}
