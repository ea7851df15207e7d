/*
 * Adapter that binds a list of photo models to grid cells. Each cell loads its picture through
 * ImageLoader and opens the full-screen viewer on tap. Only in the own-photos mode, and only when
 * a callback is set, does a cell also show a delete control. The grid reads the very list
 * reference passed in, so the owner changes that list and then notifies the adapter. setCallback
 * must run before the cells are built, or the delete controls stay hidden.
 */
package charger.ufo.in;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import charger.ufo.in.ModelClass.UserPhotos_Model;
import charger.ufo.in.fastImageLoader.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of a user's photos. A tap opens them full screen at that photo (FullScreenViewActivity
 * with the className given here: "userAboutPhoto" for the own photos, "guestAboutPhoto" for
 * another user's). On the own photos each cell also has a delete control, which asks first
 * and then hands the position to the callback.
 */
public class PhotosGridView extends BaseAdapter {
    Context context;
    ArrayList<UserPhotos_Model> photos;
    String className;
    InterfaceAddPhotos callback;
    LayoutInflater inflater;
    ImageLoader imgLoader;

    public PhotosGridView(Context context, ArrayList<UserPhotos_Model> photos, String className) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.photos = photos == null ? new ArrayList<UserPhotos_Model>() : photos;
        this.className = className;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgLoader = new ImageLoader(context);
    }

    public void setCallback(InterfaceAddPhotos callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid offers one. Every per-cell setting below is applied
        // again, so nothing from the cell's earlier photo remains.
        View cell = convertView;
        if (cell == null) {
            cell = inflater.inflate(R.layout.layout_photos_grid_item, parent, false);
        }
        ImageView photo = (ImageView) cell.findViewById(R.id.gridPhoto);
        ImageButton delete = (ImageButton) cell.findViewById(R.id.gridPhotoDelete);

        // The picture address is the shared image base address followed by the photo's file name,
        // and the placeholder shows until loading ends.
        imgLoader.DisplayImage(WebserviceUrl.businessMoreImage + photos.get(position).getPhotoName(),
                R.drawable.placeholder, photo);

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FullScreenViewActivity.class);
                intent.putExtra("className", className);
                // Both extras carry the same tapped position.
                intent.putExtra("position", position);
                intent.putExtra("currentImagePosition", position);
                context.startActivity(intent);
            }
        });

        // Calling equalsIgnoreCase on the literal means a null className does not fail, and any
        // mode other than userAboutPhoto hides the control.
        if ("userAboutPhoto".equalsIgnoreCase(className) && callback != null) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.photos_delete_confirm)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the position reaches the callback, so it refers to this
                                    // adapter's list as it stood when the cell was built.
                                    callback.clickAddPhotos(position, context);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
            // Clearing the listener stops a recycled cell from keeping the delete action of an
            // earlier own-photo cell.
            delete.setOnClickListener(null);
        }
        return cell;
    }
}
