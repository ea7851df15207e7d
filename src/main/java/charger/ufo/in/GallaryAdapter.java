/*
 * Grid adapter that shows each image name as a thumbnail fetched through ImageLoader from a fixed
 * uploads path, and opens FullScreenViewActivity when a thumbnail is tapped. It passes on the
 * caller's className and record position unchanged so the full-screen screen can rebuild the same
 * image list, and adds the tapped index so that screen opens on the same picture.
 */
package charger.ufo.in;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import charger.ufo.in.fastImageLoader.ImageLoader;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class GallaryAdapter extends BaseAdapter{

	
	Context context;
    ArrayList<String> imnages = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;
	WebserviceUrl webserviceUrl = new WebserviceUrl();
	/**
	 * Index of the record in the Singleton list the images came from, not the index of a grid
	 * cell.
	 */
	int pos;
	String className="";
		
		
		public GallaryAdapter(Context context,ArrayList<String> imnages,String className,int pos)
		{
			this.imnages = imnages;
			this.context = context;
			this.pos = pos;
			this.className = className;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return imnages.size();
		}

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
			ImageLoader imgLoader;
			ImageView imageView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Each call inflates a new cell and creates its own ImageLoader, because convertView
			// is not reused.
			Holder holder = new Holder();
			View rowView;
			rowView = inflater.inflate(R.layout.gallary_layout, null);
			holder.imgLoader = new ImageLoader(context);
			holder.imageView=(ImageView)rowView.findViewById(R.id.frndGridImages);
			holder.imgLoader.DisplayImage("http://service.example/api2/SuperAdmin/uploads/"+ imnages.get(position).toString(), R.drawable.loader, holder.imageView);
			
            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // position carries the record index and currentImagePosition carries the cell
                    // index, so tapping the fourth thumbnail of record 2 sends position 2 and
                    // currentImagePosition 3.
                    Intent intent=new Intent(context, FullScreenViewActivity.class);
                    intent.putExtra("position", pos);
                    intent.putExtra("currentImagePosition", position);
                    intent.putExtra("className",className );
                    context.startActivity(intent);
                }
                });
			
			return rowView;
		}

}
