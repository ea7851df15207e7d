/*
 * Shows one row per ProfileReview_Model: the business name, address, dining text, review message,
 * a star rating and a logo loaded by Picasso. Each call inflates a new row, and the count follows
 * the list given to the constructor.
 */
package charger.ufo.in;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import charger.ufo.in.ModelClass.ProfileReview_Model;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReviewListView extends BaseAdapter{
        Context context;
        private static LayoutInflater inflater = null;
        int[] imageId;



    /**
     * The constructor replaces this with the caller's list reference.
     */
    ArrayList<ProfileReview_Model> profileReview_models = new ArrayList<>();


        WebserviceUrl webserviceUrl;



        public ReviewListView(Context c, ArrayList<ProfileReview_Model> profileReview_models) {
                super();
                webserviceUrl=new WebserviceUrl();
                context = c;
                this.profileReview_models = profileReview_models;
                inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }


        @Override
        public View getView(final int position, View view1, ViewGroup group) {
                final Holder holder = new Holder();
        View roView;
        // view1 is ignored, so each call builds a new row and Holder.
        roView = inflater.inflate(R.layout.reviewlist, null);
        holder.profile_Name = (TextView) roView.findViewById(R.id.profile_Name);
        holder.iView = (RoundedImageView) roView.findViewById(R.id.iView);
        holder.address = (TextView) roView.findViewById(R.id.address);
        holder.txtDinning = (TextView) roView.findViewById(R.id.txtDinning);
        holder.txtReview= (TextView) roView.findViewById(R.id.txtReview);
        holder.listitemrating = (RatingBar) roView.findViewById(R.id.listitemrating);


            // The logo file name from getProfileImage is appended to the server's logo upload
            // path, and the placeholder is shown while it loads.
            Picasso.with(context).load("http://app-server.example/api/SuperAdmin/uploads/logo/" + profileReview_models.get(position).getProfileImage())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.iView);


        holder.profile_Name.setText(profileReview_models.get(position).getBussiness_Name());
        holder.address.setText(profileReview_models.get(position).getAddress());
        holder.txtReview.setText(profileReview_models.get(position).getReview_message());
        holder.txtDinning.setText(profileReview_models.get(position).getDinning());
        // The text "null" gives zero stars; any other value is parsed as a float, so "4" shows
        // four stars, and non-numeric text throws NumberFormatException.
        if (profileReview_models.get(position).getRating().equals("null")){
            holder.listitemrating.setRating(0);}
        else {
            holder.listitemrating.setRating(Float.parseFloat(profileReview_models.get(position).getRating()));}
        return roView;

        }

        public class Holder{
                TextView profile_Name;
            RoundedImageView iView;
                TextView address,txtDinning,txtReview;
            RatingBar listitemrating;
        }

    @Override
    public int getCount()
    {
        return profileReview_models.size();
    }
    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the model.
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }


}
