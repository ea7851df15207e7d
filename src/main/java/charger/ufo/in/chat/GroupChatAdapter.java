/*
 * Lists people with a photo, name and checkbox, and tracks which ones are checked in the selected
 * list that getSelected exposes to the caller. getView builds a new row for each position and
 * attaches a click listener that adds or removes that position's model from selected. The checkbox
 * state is then restored from selected, so ticks survive scrolling even though rows are rebuilt.
 * Photos are loaded by Picasso from a fixed image path plus each model's profile image name.
 */
package charger.ufo.in.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.RoundedImageView;
import charger.ufo.in.WebserviceUrl;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class GroupChatAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NewMatches_Model> newMatches_models;
    /**
     * Static, so each new adapter replaces the inflater every instance uses.
     */
    private static LayoutInflater inflater = null;
    /**
     * Holds model references in the order they were ticked; contains and remove rely on
     * NewMatches_Model equality.
     */
    private List<NewMatches_Model> selected = new ArrayList<>();
    private WebserviceUrl webserviceUrl = new WebserviceUrl();

    GroupChatAdapter(Context context, ArrayList<NewMatches_Model> newMatches_modelArray) {
        this.context = context;
        newMatches_models = newMatches_modelArray;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return newMatches_models.size();
    }

    /**
     * Returns the live list, so later ticks and unticks show up in the caller's reference.
     */
    List<NewMatches_Model> getSelected() {
        return selected;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the model at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder;
        holder = new Holder();
        // Inflates a fresh row each call and does not reuse the passed view, so the holder is
        // never stored on the row.
        view = inflater.inflate(R.layout.group_chat_adapter, null);

        holder.profilePic = (RoundedImageView) view.findViewById(R.id.new_pic);
        holder.user_name = (TextView) view.findViewById(R.id.user_name);
        holder.checkBox = (CheckBox) view.findViewById(R.id.btn_checkbox);

        final NewMatches_Model newMatchesModelSeleted = newMatches_models.get(i);
        if(newMatches_models != null){
            // The listener only fires on user clicks; the setChecked below does not trigger it, so
            // restoring state never adds duplicates.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        selected.add(newMatchesModelSeleted);
                    } else {
                        selected.remove(newMatchesModelSeleted);
                    }
                }
            });

            holder.checkBox.setChecked(selected.contains(newMatchesModelSeleted));
        }

        // The placeholder shows while the photo loads.
        Picasso.with(context).load("http://groupchat.example/api/images/profile/" + newMatches_models.get(i).getProfile_image()).placeholder(R.drawable.placeholder).into(holder.profilePic);
        holder.user_name.setText(newMatches_models.get(i).getFull_name());
        return view;
    }

    public class Holder {
        CheckBox checkBox;
        TextView user_name;
        RoundedImageView profilePic;
    }
}
