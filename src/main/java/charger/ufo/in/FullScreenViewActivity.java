/*
 * Shows a swipeable full-screen pager of images whose names come from Singleton lists chosen by
 * the "className" extra, starting at the image the caller tapped. For "restaurant" and the two
 * bookmark names, the "position" extra picks one record and its image list is used. For the two
 * photo names, every photo in the list is collected and position is not used. The
 * "currentImagePosition" extra sets the first page, and the close button finishes the activity.
 */
package charger.ufo.in;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import charger.ufo.in.ModelClass.Bookmarks_Model;
import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.ModelClass.UserPhotos_Model;

import java.util.ArrayList;

public class FullScreenViewActivity extends AppCompatActivity {
	
	private FullScreenImageAdapter adapter;
    private ViewPager viewPager;
    Button btnClose;
    
    Singleton singleton=Singleton.getInstance();
	ArrayList<Detail_Model>detailmodel=new ArrayList<Detail_Model>();
	ArrayList<UserPhotos_Model>userPhotos_models=new ArrayList<UserPhotos_Model>();
	ArrayList<Bookmarks_Model>bookmarks_models=new ArrayList<Bookmarks_Model>();

	
	ArrayList<String>imnages=new ArrayList<String>();

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_full_screen_view);
	        
	        viewPager = (ViewPager) findViewById(R.id.pager);
	       
	         btnClose = (Button) findViewById(R.id.btnClose);

	        
	 
	        // extras and className are dereferenced directly, so callers must always pass a
	        // className extra.
	        Bundle extras = getIntent().getExtras();

	        String className = extras.getString("className");
	        // Both default to 0 when absent, which selects the first record and the first page.
	        int position = extras.getInt("position", 0);
	        int currentImagePosition = extras.getInt("currentImagePosition", 0);
	        
	        // If no branch matches, imnages stays the empty list and the pager has no pages.
	        if(className.equalsIgnoreCase("restaurant")) 
	    	{
	        	detailmodel = singleton.BusinessArray;
				// The pager uses the list returned by getImages, in that record's order.
				imnages=detailmodel.get(position).getImages();

	        }
	        else if(className.equalsIgnoreCase("userAboutPhoto"))
	        {
	        	userPhotos_models = singleton.arrayPhotos_models;
	        	// Names are added in list order, so page i shows photo i; tapping the third photo
	        	// must therefore pass currentImagePosition 2.
	        	for(int i=0;i<userPhotos_models.size();i++)
	        	{
	        		imnages.add(userPhotos_models.get(i).getPhotoName());
	        	}
	        }
	        else if(className.equalsIgnoreCase("guestAboutPhoto"))
	        {
	        	userPhotos_models = singleton.arrayGuestPhotos;
	        	for(int i=0;i<userPhotos_models.size();i++)
	        	{
	        		imnages.add(userPhotos_models.get(i).getPhotoName());
	        	}
	        	
	        	
	        }
	        else if(className.equalsIgnoreCase("UserBookMarkList"))
	        {
	        	bookmarks_models =singleton.arrayBookmarks;
	        	imnages=bookmarks_models.get(position).getImages();
	        }
	        else if(className.equalsIgnoreCase("GuestBookMarkList"))
	        {
	        	bookmarks_models =singleton.arrayGuestBookmarks;
	        	imnages=bookmarks_models.get(position).getImages();

	        }
	        
		    
	        // The adapter and the starting page both depend on imnages having been filled by the
	        // branches above.
	        adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,imnages);
		    
	        viewPager.setAdapter(adapter);
	        
	        // displaying selected image first
	        viewPager.setCurrentItem(currentImagePosition);
	        
	        btnClose.setOnClickListener(new View.OnClickListener()
	        {
	        	
	        	@Override
	        	public void onClick(View v)
	        	{
	        		finish();	
	        	}
	        });
	 }
}
