/*
 * Adapter that lists matched contacts, with each row showing the model's full name and a round
 * profile picture that Picasso loads from a server path built from the model's profile image name.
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

public class ContactsExpandListAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances; each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private ArrayList<NewMatches_Model> newMatches_models = new ArrayList<NewMatches_Model>();

    String classname = "";
    WebserviceUrl webserviceUrl = new WebserviceUrl();

    public ContactsExpandListAdapter(Context context, ArrayList<NewMatches_Model> newMatches_models,String classname) {
        this.context = context;
        this.newMatches_models = newMatches_models;
        this.classname = classname;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return newMatches_models.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new contact row. Picasso shows the
        // placeholder until the profile picture loads.
        final Holder holder = new Holder();
        View rootView = inflater.inflate(R.layout.contact_list, null);

        holder.profilePic = (RoundedImageView) rootView.findViewById(R.id.new_pic);
        holder.contactName = (TextView) rootView.findViewById(R.id.contactName);

        holder.contactName.setText(newMatches_models.get(position).getFull_name());
        String url =  "http://backend.example/service2/images/profile/" + newMatches_models.get(position).getProfile_image();

        Picasso.with(context).load(url).placeholder(R.drawable.placeholder).into(holder.profilePic);

        return rootView;
    }

    public class Holder {
        TextView contactName, address;
        RoundedImageView profilePic;
    }

}
