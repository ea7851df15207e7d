/*
 * Shows three tab buttons (chat, community, contact) that swap fragments in one frame container,
 * recolouring the buttons so the selected one gets the greeg background with white text. On
 * creation it shows the chat fragment, reads the user id from shared preferences and starts a
 * background task that fills the Singleton's arrayChatContacts from a web service list. The
 * create-group text is visible only on the community tab, and its click opens NewDialogActivity
 * only when that shared list is non-empty. onResume switches to the community tab whenever the
 * Singleton's creategroup flag is true; onCreate sets that flag to false first.
 */
package charger.ufo.in.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.R;
import charger.ufo.in.Singleton;
import charger.ufo.in.WebserviceUrl;
import charger.ufo.in.chat.NewDialogActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatCummunityContacts extends Activity
{
	Button chat,community,contact;
	LinearLayout ccclinrarlayout;
	Fragment chatfragment,communityfragment,contactfragment;
	TextView createGroup;
	/**
	 * userID is read from the "userId" preference in onCreate; if the key is absent it stays empty
	 * and the request is still sent with an empty user_id.
	 */
	String MY_PREFS_NAME = "MyPrefsFile",userID="";
	WebserviceUrl webserviceUrl = new WebserviceUrl();
	/**
	 * Shared by the task: created and shown in onPreExecute, dismissed in onPostExecute.
	 */
	ProgressDialog pDialog;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			setContentView(R.layout.chat_cummunity_contacts);
				
			chat = (Button)findViewById(R.id.chatButton);
			community = (Button)findViewById(R.id.communityButton);
			contact = (Button)findViewById(R.id.contButton);
			ccclinrarlayout = (LinearLayout)findViewById(R.id.C3LinearLayout);
			createGroup = (TextView)findViewById(R.id.createGroup);
			ImageButton backButton = (ImageButton)findViewById(R.id.btnBack);
			
			// Initial look marks chat as selected by its white text only; its background is left
			// as the layout defines it.
			chat.setTextColor(getResources().getColor(R.color.white));
			community.setBackgroundColor(getResources().getColor(R.color.white));
			contact.setBackgroundColor(getResources().getColor(R.color.white));				
			ccclinrarlayout.setBackground(getResources().getDrawable(R.drawable.info_detail_shape));	
			SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
			userID= prefs.getString("userId", "");
			
			// Hidden at start because the first tab shown is chat.
			createGroup.setVisibility(View.GONE);

			chatfragment = new ChatFragment();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// add is used because the container is empty on first creation; the click handlers use
			// replace to swap out whatever fragment is there.
			fragmentTransaction.add(R.id.CCCFrameLayout,chatfragment);
			fragmentTransaction.commit();
			
		chat.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// Each tab handler sets all three buttons, so the previously selected tab is reset
				// whichever it was.
				createGroup.setVisibility(View.GONE);
				
				chat.setBackgroundColor(getResources().getColor(R.color.greeg));				
				chat.setTextColor(getResources().getColor(R.color.white));				
				community.setBackgroundColor(getResources().getColor(R.color.white));				
				community.setTextColor(getResources().getColor(R.color.greeg));				
				contact.setBackgroundColor(getResources().getColor(R.color.white));				
				contact.setTextColor(getResources().getColor(R.color.greeg));				
				ccclinrarlayout.setBackground(getResources().getDrawable(R.drawable.info_detail_shape));				
	
				chatfragment = new ChatFragment();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.CCCFrameLayout,chatfragment);
				fragmentTransaction.commit();
			}
		});
		
		community.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// The create-group text is shown only while the community tab is active.
				createGroup.setVisibility(View.VISIBLE);
				
				community.setBackgroundColor(getResources().getColor(R.color.greeg));				
				community.setTextColor(getResources().getColor(R.color.white));				
				chat.setBackgroundColor(getResources().getColor(R.color.white));				
				chat.setTextColor(getResources().getColor(R.color.greeg));				
				contact.setBackgroundColor(getResources().getColor(R.color.white));				
				contact.setTextColor(getResources().getColor(R.color.greeg));				
				ccclinrarlayout.setBackground(getResources().getDrawable(R.drawable.info_detail_shape));				

				communityfragment = new CommunityFragment();
				FragmentManager fragmentManager1 = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
				fragmentTransaction.replace(R.id.CCCFrameLayout,communityfragment);
				fragmentTransaction.commit();
				
				// popBackStack is queued and acts on the top back-stack entry if one exists; none
				// of the transactions in this activity add one.
				getFragmentManager().popBackStack();
			}
		});
		
		contact.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				createGroup.setVisibility(View.GONE);
				
				contact.setBackgroundColor(getResources().getColor(R.color.greeg));				
				contact.setTextColor(getResources().getColor(R.color.white));				
				chat.setBackgroundColor(getResources().getColor(R.color.white));				
				chat.setTextColor(getResources().getColor(R.color.greeg));				
				community.setBackgroundColor(getResources().getColor(R.color.white));				
				community.setTextColor(getResources().getColor(R.color.greeg));				
				ccclinrarlayout.setBackground(getResources().getDrawable(R.drawable.info_detail_shape));				
	
				contactfragment = new ContactFragment();
				FragmentManager fragmentManager2 = getFragmentManager();
				FragmentTransaction fragmentTransaction2= fragmentManager2.beginTransaction();
				fragmentTransaction2.replace(R.id.CCCFrameLayout,contactfragment);
				fragmentTransaction2.commit();
			}
		});
		
		// Started after the listeners are set, so a create-group click before the task ends sees
		// the empty or partly filled list made at the start of doInBackground.
		new AsyncTaskDetailsFriends().execute();
		
			Singleton s = Singleton.getInstance();
		 	// Setting creategroup to false here means the onResume that follows onCreate keeps the
		 	// chat tab instead of switching to community.
		 	s.creategroup = false;
		 	s.leavegroup = true;
		 	
		 createGroup.setOnClickListener(new OnClickListener() 
		 {
			@Override
			public void onClick(View v)
			{
				Singleton s = Singleton.getInstance();
				// An empty list covers both a user with no entries and a failed or unfinished
				// fetch, so each gets the same toast.
				if(s.arrayChatContacts.size()==0)
				{
					Toast.makeText(ChatCummunityContacts.this, R.string.no_friends_make_community, Toast.LENGTH_SHORT).show();
				}
				else
				{
					
					
				Intent i = new Intent(ChatCummunityContacts.this,NewDialogActivity.class);
				startActivity(i);
				}
			}
		 });
		 
		  backButton.setOnClickListener(new OnClickListener() 
		  {
				
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		  
	}
	

	public void onResume()
	{
		super.onResume();
		Singleton s = Singleton.getInstance();
		// The flag is not cleared here, so each resume while it stays true rebuilds the community
		// fragment and resets the tab colours.
		if(s.creategroup)
		{
			createGroup.setVisibility(View.VISIBLE);
			
			community.setBackgroundColor(getResources().getColor(R.color.greeg));				
			community.setTextColor(getResources().getColor(R.color.white));				
			chat.setBackgroundColor(getResources().getColor(R.color.white));				
			chat.setTextColor(getResources().getColor(R.color.greeg));				
			contact.setBackgroundColor(getResources().getColor(R.color.white));				
			contact.setTextColor(getResources().getColor(R.color.greeg));				
			ccclinrarlayout.setBackground(getResources().getDrawable(R.drawable.info_detail_shape));				

			communityfragment = new CommunityFragment();
			FragmentManager fragmentManager1 = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
			fragmentTransaction.replace(R.id.CCCFrameLayout,communityfragment);
			fragmentTransaction.commit();
			
			getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Performs a blocking GET and returns the body only for status 200 or 201; any other status, a
	 * malformed URL or an IOException yields null. The connection is disconnected in finally on
	 * every path, and it must run off the UI thread, as the task below does.
	 */
	public String getJSON(String url)
    {
    	HttpURLConnection c = null;
    	try
    	{
    		URL u = new URL(url); 
    		c = (HttpURLConnection) u.openConnection(); 
    		c.setRequestMethod("GET"); 
    		c.setRequestProperty("Content-length", "0"); 
    		c.setUseCaches(false);
    		c.setAllowUserInteraction(false);
    		c.connect(); 
    		int status = c.getResponseCode();

    		switch (status) 
    		{ 
    			case 200: 
    			case 201: 
    				BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
    				StringBuilder sb = new StringBuilder(); 
    				String line;
    				while ((line = br.readLine()) != null) 
    				{
    					// Every line gets a trailing newline, so a body of "a" then "b" on two
    					// lines becomes "a\nb\n"; the JSON parser ignores the extra whitespace.
    					sb.append(line+"\n");
    				}
    				br.close();
    				return sb.toString();
    		}
		} catch (MalformedURLException ex)
    	{ 
    	} 
    	catch (IOException ex)
    	{ 
    	} 
    	finally
    	{
    		if (c != null) 
    		{ 
    			try 
    			{ 
    				c.disconnect(); 
    			}
    			catch (Exception ex) 
    			{ 
    			}
    		} 
    	}
		return null;
    }

	/**
	 * Fetches the list in the background and stores parsed models in the Singleton; failure is
	 * signalled through responseSignUp rather than the return value.
	 */
	private class AsyncTaskDetailsFriends extends AsyncTask<String, String, String>
    {
		/**
		 * Null after a failed request or a parse error; read on the UI thread in onPostExecute to
		 * decide whether to show the error toast.
		 */
		String responseSignUp;
        protected void onPreExecute()
        {
            // Not cancelable, so the user cannot interact with the screen until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(ChatCummunityContacts.this,R.style.full_screen_dialog);
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            pDialog.show();
        }
 
        protected String doInBackground(String... args)
        {
        	Singleton s = Singleton.getInstance();
        	// The list is replaced before the request, so a failed fetch leaves it empty rather
        	// than holding older data.
        	s.arrayChatContacts = new ArrayList<NewMatches_Model>();
        	
			// userID is appended as-is, with no URL encoding.
			String urlEditProfile = "http://service.example/api/index.php?task=user_accept_request_list_details&user_id="+userID;
            responseSignUp = getJSON(urlEditProfile);

            if(responseSignUp!=null)
			{
           	 try 
           	 {
           		// Expects {"response":{"user_accept_request_list_details":[...]}}; getString
           		// throws if any of the thirteen keys is missing from an entry, which ends the loop
           		// and marks failure, but models added before that entry stay in the list.
           		JSONObject json = new JSONObject(responseSignUp);
     			JSONObject response = json.getJSONObject("response");
     			JSONArray array = response.getJSONArray("user_accept_request_list_details");
     			for(int i=0;i<array.length();i++)
     			{
     				NewMatches_Model model = new NewMatches_Model();
     				JSONObject obj = array.getJSONObject(i);
     				
     				model.setEmail(obj.getString("email"));
     				model.setId(obj.getString("id"));
     				model.setFull_name(obj.getString("full_name"));
     				model.setDob(obj.getString("dob"));
     				model.setPhone_no(obj.getString("phone_no"));	
     				model.setCretead(obj.getString("created"));
     				model.setHome_town(obj.getString("home_town"));
     				model.setProfile_image(obj.getString("profile_image"));
     				model.setLocation(obj.getString("location"));
     				model.setLattitude(obj.getString("latitude"));
     				model.setLongitude(obj.getString("longitude"));
     				model.setQuickblox_login(obj.getString("quickblox_login"));
     				model.setQuickblox_id(obj.getString("quickblox_id"));
     				
     				s.arrayChatContacts.add(model);
     			}
           	 	}
           	 catch (Exception e)
           	 {
           	 	responseSignUp = null;
           	 }
			}
            // The return value is unused; results reach the UI through responseSignUp and the
            // Singleton list.
            return null;
        }
 
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            // One toast covers both a network failure and a malformed response.
            if(responseSignUp==null)
			{
				Toast.makeText(ChatCummunityContacts.this, R.string.intenetMessage,Toast.LENGTH_SHORT).show();
			}
        }
    }
}
