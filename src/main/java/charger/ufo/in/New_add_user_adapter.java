/*
 * Builds one list row per model, showing the full name and a profile picture loaded with Picasso,
 * with the admin label always hidden. Every row is inflated fresh from contact_list because
 * convertView is ignored, and getItem returns the position rather than the model.
 */
package charger.ufo.in;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.fastImageLoader.ImageLoader;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class New_add_user_adapter extends BaseAdapter {
    /**
     * This field is static, so each new adapter replaces the inflater for every instance with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    ArrayList<NewMatches_Model> groupVisitorInfo_models = new ArrayList<>();
    WebserviceUrl webserviceUrl = new WebserviceUrl();
    private Context context;

    public New_add_user_adapter(Context context, ArrayList<NewMatches_Model> groupVisitorInfo_models) {
        this.context = context;
        // The caller's list is kept by reference, so the initial empty list is replaced and row
        // count follows the caller's data.
        this.groupVisitorInfo_models = groupVisitorInfo_models;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return groupVisitorInfo_models.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        New_add_user_adapter.Holder holder = new New_add_user_adapter.Holder();

        View rowView;

        rowView = inflater.inflate(R.layout.contact_list, null);
        holder.imgLoader = new ImageLoader(context);
        holder.profilePic = (RoundedImageView) rowView.findViewById(R.id.new_pic);
        holder.contactName = (TextView) rowView.findViewById(R.id.contactName);
        holder.admin = (TextView) rowView.findViewById(R.id.admin);
        holder.contactName.setText(groupVisitorInfo_models.get(position).getFull_name());
        // The URL is a fixed base path followed by the profile_image file name, and the
        // placeholder stays shown if loading fails.
        Picasso.with(context).load("http://api-host.example/service/images/profile/" + groupVisitorInfo_models.get(position).getProfile_image()).placeholder(R.drawable.placeholder).into(holder.profilePic);
        holder.admin.setVisibility(View.GONE);

        return rowView;
    }

    public class Holder {
        TextView contactName, admin;
        RoundedImageView profilePic;
        ImageLoader imgLoader;
    }
}
