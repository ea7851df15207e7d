/*
 * Shows a grid of every image of one business or bookmark record, found in the Singleton through
 * the "className" and "position" extras. It hands those same values to GallaryAdapter, so a tap
 * opens the full-screen view of that same record.
 */
package charger.ufo.in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import charger.ufo.in.ModelClass.Bookmarks_Model;
import charger.ufo.in.ModelClass.Detail_Model;

import java.util.ArrayList;

public class GallaryPictureActivity extends Activity{
	
	Singleton singleton = Singleton.getInstance();
	ArrayList<String> imnages = new ArrayList<String>();
	String className="";
	int position;
	ArrayList<Detail_Model> detailmodel = new ArrayList<Detail_Model>();
	ArrayList<Bookmarks_Model> bookmarks_models = new ArrayList<Bookmarks_Model>();


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallary_picture);
		ImageButton btnBack=(ImageButton)findViewById(R.id.btnBack);
		GridView gridView=(GridView)findViewById(R.id.photosGridview);
		Bundle extra = getIntent().getExtras();
		// Without extras, className stays "" and position stays 0, so no branch below matches and
		// the grid is empty.
		if(extra!=null)
		{
			className = extra.getString("className");
			position = extra.getInt("position");
 		}

		// These className strings and Singleton lists are the same ones FullScreenViewActivity
		// tests, so the full-screen view picks out the same record.
		if(className.equalsIgnoreCase("restaurant"))
		{
			detailmodel = singleton.BusinessArray;
			imnages = detailmodel.get(position).getImages();
		}
		else if(className.equalsIgnoreCase("UserBookMarkList"))
		{
			bookmarks_models = singleton.arrayBookmarks;
			imnages = bookmarks_models.get(position).getImages();
		}
		else if(className.equalsIgnoreCase("GuestBookMarkList"))
		{
			bookmarks_models = singleton.arrayGuestBookmarks;
			imnages = bookmarks_models.get(position).getImages();
		}
		GallaryAdapter gallaryAdapter = new GallaryAdapter(GallaryPictureActivity.this,imnages,className,position);
	    gridView.setAdapter(gallaryAdapter);
	    btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
				}
		});

	}

	

}
