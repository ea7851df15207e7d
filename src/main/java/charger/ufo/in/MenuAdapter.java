/*
 * Builds one side-menu row per entry of texts, pairing it with the icon at the same index.
 * Recycled rows are reused through a ViewHolder kept in the row's tag.
 */
package charger.ufo.in;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the side menu: row i shows the icon images[i] and the text texts[i].
 */
public class MenuAdapter extends BaseAdapter {

    Context context;
    /**
     * May be null or shorter than texts; a row without a matching non-null icon shows no image.
     */
    Integer[] images;
    String[] texts;
    LayoutInflater inflater;

    public MenuAdapter(Context context, Integer[] images, String[] texts) {
        this.context = context;
        this.images = images;
        this.texts = texts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows texts alone, so texts must not be null.
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches both view lookups once per inflated row; a recycled row takes it back
        // from its tag instead of searching again.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_adapter_icon);
            holder.text = (TextView) convertView.findViewById(R.id.menu_adapter_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (images != null && position < images.length && images[position] != null) {
            holder.icon.setImageResource(images[position]);
        } else {
            // Clearing is needed because a recycled row may still show another position's icon.
            holder.icon.setImageDrawable(null);
        }
        holder.text.setText(texts[position]);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
