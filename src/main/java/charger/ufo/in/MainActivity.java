/*
 * Runs the main screen, with one tab per business category, a list of businesses under the
 * selected tab, a sliding side menu, a profile header, and search and sort dialogs. On creation it
 * logs into chat, starts the nearby-check service and runs CollectAllCategory. That task downloads
 * every category and business into the shared Singleton, looks up each business's road distance
 * through the Directions service, and then builds the tabs. Selecting a tab copies its businesses
 * into Singleton.BusinessArray, which the list adapter shows, and into BusinessArraySearch, the
 * unfiltered copy that search and reset rebuild from. Photos from the camera or gallery return
 * through onActivityResult, are scaled and rotated, and are posted as multipart uploads, while
 * routePush sends push extras to other screens once tabs exist.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.AllCategoryArrays;
import charger.ufo.in.ModelClass.AllCategoryList;
import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.ModelClass.NewMatches_Model;
import charger.ufo.in.ModelClass.OnSwipeTouchListener;
import charger.ufo.in.businessAccount.CheckInternetConnection;
import charger.ufo.in.chat.ChatService;
import charger.ufo.in.fastImageLoader.ImageLoader;
import charger.ufo.in.fragment.ChatCummunityContacts;
import charger.ufo.in.fragment.FriendsRequestFragment;
import charger.ufo.in.fragment.RequestMoreTimeFragment;
import charger.ufo.in.gcmnotification.CheckingNearby;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the TabLayout listener, registered only after CollectAllCategory adds the
 * tabs. It is the InterfaceAddPhotos callback too, which list rows use through clickAddPhotos to
 * start a business photo upload.
 */
public class MainActivity extends SlidingFragmentActivity implements
		TabLayout.OnTabSelectedListener, InterfaceAddPhotos {

	private ViewPager viewPager;
	RoundedImageView profilePic;
	public String[] menuText;
	TextView no_business_txt;
	public TabLayout tabLayout;
	Singleton singleton = Singleton.getInstance();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. 0 and 1 are
	 * camera and gallery for the user's own profile picture; 2 and 3 are gallery and camera for a
	 * photo added to the business at position.
	 */
	int REQUEST_CAMERA = 0, SELECT_FILE = 1,
			SELECTEDfILEaADAPTER = 2, REQUEST_CAMERA_AdAPTER = 3;
	Dialog dialogPicProfileAdapter;

	TextView changeProfilePic, profileName;
	private ActionBar actionBar;
	ListView business_list;
	/**
	 * Icons in the same order as menuText, paired by index in MenuAdapter; the click keys in
	 * bidMenu must keep this six-row order for each row to open the right screen.
	 */
	public static Integer[] menuImages = { R.drawable.profile,
			R.drawable.invite, R.drawable.sharewithfriend, R.drawable.chat,
			R.drawable.history, R.drawable.profile };
	static Fragment fragment = null;
	private TabsPagerAdapter mAdapter;
	String fullName = "", userID = "", imageName = "",
			ImageNameforAdapter = "";
	Dialog dialig, dialogfilter;
	/**
	 * Click keys for the side menu, replaced in bidMenu; entry i names the action for menu row i.
	 */
	public static List<String> title = new ArrayList<String>();
	/**
	 * Screen size in pixels, set in onCreate from the default display and readable from other
	 * classes without an instance.
	 */
	public static int height, width;
	Dialog dialogPicProfile;
	CheckingNearby mBoundService;
	ImageView logout;
	MainAdaptor mainAdaptor;
	SharedPreferences sharedpreferences;
	String MY_PREFS_NAME = "MyPrefsFile";
	/**
	 * File Uri the camera writes to; it is set before each capture and read back by both capture
	 * handlers, so a later capture replaces the one still pending.
	 */
	private Uri fileUri;
	GPSTracker gpsTracker;
	String actual_Distance = "";
	SwipeRefreshLayout swipeContainer;
	Context contextAdapter;
	ArrayList<Detail_Model> detailmodel;
	private ProgressDialog pDialog;
	/**
	 * Index into Singleton.BusinessArray of the business chosen in clickAddPhotos; the upload URL
	 * takes that business's id when the photo returns.
	 */
	int position;
	String language_id = "";
	ImageLoader imgLoader;

	public static final int MEDIA_TYPE_IMAGE = 1;
	String APP_ID = QuickBloxAuthentication.APP_ID,
			AUTH_KEY = QuickBloxAuthentication.AUTH_KEY,
			AUTH_SECRET = QuickBloxAuthentication.AUTH_SECRET,
			ACCOUNT_KEY = QuickBloxAuthentication.ACCOUNT_KEY;
	ImageButton btnMenu, closesearch, closefilter, searchInageButton,
			filterImageButton;
	RelativeLayout imageView;
	/**
	 * bm holds the gallery profile photo, thumbnail the camera profile photo and thumbnailCamAdap
	 * the camera business photo; each upload task compresses the one its mode number selects.
	 */
	Bitmap bm, thumbnail, thumbnailCamAdap;
	String profilePicName = "", registrationId = "", key = "";
	private static final String IMAGE_DIRECTORY_NAME = "UFO Charger";
	RelativeLayout filter, button_Menu, search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.activity_menu);
		// Fresh lists on each creation: BusinessArray is what the list shows, BusinessArraySearch
		// the full copy of the current tab that search and reset rebuild from.
		singleton.BusinessArray = new ArrayList<>();
		singleton.BusinessArraySearch = new ArrayList<>();
		// Exposes this activity through the singleton so other classes can reach it.
		singleton.mainActivity = this;
		// The boolean results are ignored here; camera and gallery actions run the checks again
		// and act only when they return true.
		Utility.checkPermissionReadExternal(MainActivity.this);
		Utility.checkPermissionCamera(MainActivity.this);
		Utility.checkPermissionWriteExternal(MainActivity.this);
		menuText = new String[] { getString(R.string.profile),
				getString(R.string.requests),
				getString(R.string.share_with_friends),
				getString(R.string.chat), getString(R.string.assigned_charger),
				getString(R.string.nearby_user) };
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		imgLoader = new ImageLoader(MainActivity.this);

		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		gpsTracker = new GPSTracker(MainActivity.this);

		if (Utility.checkPermissionFineLocation(MainActivity.this)) {

		}

		// Coordinates are kept as strings for the request URLs; with GPS off they stay empty and
		// the settings prompt is shown. CollectAllCategory reads them again on its background
		// thread.
		if (gpsTracker.isGPSEnabled) {
			currentLatitude = String.valueOf(gpsTracker.getLatitude());
			currentLongitude = String.valueOf(gpsTracker.getLongitude());

		} else {
			gpsTracker.showSettingsAlert();
		}
		boolean isConnected;
		isConnected = new CheckInternetConnection(this).isOnline();
		sharedpreferences = getSharedPreferences(MY_PREFS_NAME,
				MainActivity.MODE_PRIVATE);

		// Chat login happens only when online. QBSettings must be initialised with the app
		// credentials and account key before ChatService.login. Both callbacks are empty, so a
		// failed login shows nothing.
		if (isConnected == true) {
			final QBUser user = new QBUser();
			String quickBloxLogin = sharedpreferences.getString(
					"quickBloxLogin", "");
			// The chat login is the stored user id with a "UFO" prefix; with no stored id it is
			// just "UFO".
			user.setLogin("UFO" + sharedpreferences.getString("userId", ""));
			user.setPassword("CHAT_PASSWORD_PLACEHOLDER");
			// login to chat
			QBSettings.getInstance().init(this, APP_ID, AUTH_KEY, AUTH_SECRET);
			QBSettings.getInstance().setAccountKey(ACCOUNT_KEY);
			ChatService.getInstance().login(user, new QBEntityCallback<Void>() {
				@Override
				public void onSuccess(Void result, Bundle bundle) {
				}

				@Override
				public void onError(QBResponseException errors) {
				}
			});

		}

		TextView business_name = (TextView) findViewById(R.id.businessName);

		business_name.setVisibility(View.GONE);
		logout = (ImageView) findViewById(R.id.logout);
		changeProfilePic = (TextView) findViewById(R.id.changeProfilePic);
		profileName = (TextView) findViewById(R.id.profileName);

		// Search dialog; its edit text filters the list on each keystroke and its close button
		// clears the query.
		dialig = new Dialog(MainActivity.this,
				android.R.style.Theme_DeviceDefault_Light);
		dialig.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialig.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialig.setContentView(R.layout.activity_search_resaurant);

		// Filter dialog with three rows: by distance, by rating and reset.
		dialogfilter = new Dialog(MainActivity.this,
				android.R.style.Theme_DeviceDefault_Light);
		dialogfilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogfilter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogfilter.setContentView(R.layout.activity_filter_restaurant);
		LinearLayout location = (LinearLayout) dialogfilter
				.findViewById(R.id.location);
		LinearLayout byRating = (LinearLayout) dialogfilter
				.findViewById(R.id.byRating);
		LinearLayout byReset = (LinearLayout) dialogfilter
				.findViewById(R.id.byReset);
		// Photo source sheet for the profile picture, with camera, gallery and cancel rows, shown
		// at the bottom of the screen.
		dialogPicProfile = new Dialog(
				MainActivity.this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
		dialogPicProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPicProfile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogPicProfile.setContentView(R.layout.layouy_camera_galary);
		dialogPicProfile.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		final WindowManager.LayoutParams wmlp = dialogPicProfile.getWindow()
				.getAttributes();
		// The attributes object is changed in place, so the dialog opens at the bottom when shown.
		wmlp.gravity = Gravity.BOTTOM;
		profilePic = (RoundedImageView) findViewById(R.id.profile_image);
		userID = sharedpreferences.getString("userId", "");
		fullName = sharedpreferences.getString("fullName", "");
		profilePicName = sharedpreferences.getString("profileImage", "");

		SharedPreferences settings1 = getSharedPreferences("UserDetails",
				MODE_PRIVATE);
		registrationId = settings1.getString("regId", "");
		profileName.setText(fullName);
		// Picasso shows the stored profile image, or the placeholder until it loads; GetXMLTask
		// below downloads the same image again to fill the blurred header background.
		Picasso.with(MainActivity.this)
				.load("http://backend.example/api/images/profile/"
						+ profilePicName).placeholder(R.drawable.placeholder)
				.into(profilePic);
		imageView = (RelativeLayout) findViewById(R.id.image_background);
		imageView.setBackgroundResource(R.drawable.placeholder);
		String profileImageUrl = "http://backend.example/api/images/profile/"
				+ profilePicName;
		GetXMLTask task = new GetXMLTask();
		task.execute(new String[] { profileImageUrl });
		// Blurs the placeholder background now, or after layout if the view has no width yet.
		setImageBlur();

		// Posted so the spinner is set once the view is attached; CollectAllCategory turns it off
		// in onPostExecute.
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
			}
		});

		// Adding Listener
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull refresh rebuilds only the current tab's list ("onResume") when
						// the last load succeeded or tabs already exist. Only after a failed load
						// with no tabs does it run the "main" path that creates the tabs, which
						// keeps tabs from being added twice.
						if (on_error.equals("") || tabLayout.getTabCount() > 0) {
							new CollectAllCategory("onResume").execute();
						} else {
							new CollectAllCategory("main").execute();
						}

					}
				});
		swipeContainer.setColorSchemeColors(Color.GRAY, Color.GREEN,
				Color.BLUE, Color.RED, Color.CYAN);

		// Pull distance in dips needed to trigger the refresh.
		swipeContainer.setDistanceToTriggerSync(20);// in dips
		swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);


		closesearch = (ImageButton) dialig.findViewById(R.id.searchcut);
		final EditText txtSearch = (EditText) dialig
				.findViewById(R.id.edtSearch);

		closefilter = (ImageButton) dialogfilter.findViewById(R.id.filterCut);

		filter = (RelativeLayout) findViewById(R.id.filter);
		search = (RelativeLayout) findViewById(R.id.search);
		filterImageButton = (ImageButton) findViewById(R.id.filterImageButton);
		searchInageButton = (ImageButton) findViewById(R.id.searchInageButton);

		searchInageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialig.show();

			}
		});

		filterImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogfilter.show();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialig.show();
			}
		});

		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogfilter.show();
			}
		});

		closefilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogfilter.cancel();
			}
		});
		this.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		button_Menu = (RelativeLayout) findViewById(R.id.button_Menu);
		btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		// The menu covers four fifths of the screen plus 40 pixels, and the offset is the strip of
		// content left visible. For a width of 1080: 1080 - 216 + 40 = 904, so the offset is 176.
		// On a 100-pixel screen the menu would be 120 wide, and Math.max clamps the offset to 0.
		int slidingmenuWidth = width - width / 5 + 40;
		int offset = Math.max(0, width - slidingmenuWidth);
		getSlidingMenu().setBehindOffset(offset);
		getSlidingMenu().toggle();
		getSlidingMenu().isVerticalFadingEdgeEnabled();
		getSlidingMenu().isHorizontalFadingEdgeEnabled();
		getSlidingMenu().setMode(SlidingMenu.LEFT);

		getSlidingMenu().setFadeEnabled(true);
		getSlidingMenu().setFadeDegree(0.5f);
		getSlidingMenu().setFadingEdgeLength(10);
		getSlidingMenu().setEnabled(false);
		// Static copy of the screen size for other classes.
		MainActivity.width = display.getWidth(); // deprecated
		MainActivity.height = display.getHeight(); // deprecated
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		business_list = (ListView) findViewById(R.id.business_list);
		no_business_txt = (TextView) findViewById(R.id.no_business_txt);
		// Lists CollectAllCategory fills: allCategoryarraylist holds the tab names,
		// allCategoryArrayses the businesses for the tab at the same index.
		singleton.allCategoryarraylist = new ArrayList<>();
		singleton.allCategoryArrayses = new ArrayList<>();
		// The "main" mode adds the tabs when the load succeeds.
		new CollectAllCategory("main").execute();

		// Starts the CheckingNearby service with a plain startService call on each creation.
		Intent serviceIntent = new Intent(MainActivity.this,
				CheckingNearby.class);
		startService(serviceIntent);

		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Rebuilds the visible list on every keystroke from the unfiltered copy. A
				// business matches when its name contains the query, ignoring case. An empty query
				// matches every business, since indexOf("") is 0. The matches are then re-sorted
				// nearest first.
				singleton.BusinessArray.clear();

				for (int i = 0; i < singleton.BusinessArraySearch.size(); i++) {
					String businessname = singleton.BusinessArraySearch.get(i)
							.getBusiness_name();
					if ((businessname.toLowerCase()).indexOf(s.toString()
							.toLowerCase()) != -1) {
						singleton.BusinessArray
								.add(singleton.BusinessArraySearch.get(i));
					}

				}
				Collections.sort(singleton.BusinessArray,
						new AscendingArrayDistance());
				if (mainAdaptor != null)
					mainAdaptor.notifyDataSetChanged();
			}
		});
		closesearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
				dialig.cancel();
			}
		});
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sorts the visible list farthest first by parsed distance, so businesses left at
				// "0.0" by a failed route lookup go to the end.
				Collections.sort(singleton.BusinessArray,
						new DesindingArrayDistance());
				dialogfilter.dismiss();
				if (mainAdaptor != null)
					mainAdaptor.notifyDataSetChanged();
			}
		});
		byRating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sorts by rating text, highest first, as DesindingArray compares it.
				Collections.sort(singleton.BusinessArray,
						new DesindingArray());

				dialogfilter.dismiss();
				if (mainAdaptor != null)
					mainAdaptor.notifyDataSetChanged();

			}
		});
		byReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Restores the whole current tab, dropping any search filter, and re-sorts it
				// nearest first.
				singleton.BusinessArray.clear();
				for (int i = 0; i < singleton.BusinessArraySearch.size(); i++) {

					singleton.BusinessArray
							.add(singleton.BusinessArraySearch.get(i));

				}
				dialogfilter.dismiss();
				Collections.sort(singleton.BusinessArray,
						new AscendingArrayDistance());
				if (mainAdaptor != null)
					mainAdaptor.notifyDataSetChanged();
			}
		});

		// Horizontal swipes over the list move between tabs: left selects the next tab, right the
		// previous one. getTabAt returns null for -1 or for the tab count, so a swipe past either
		// end does nothing.
		business_list.setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeTop() {
			}

			public void onSwipeRight() {
				TabLayout.Tab Tablayout = tabLayout
						.getTabAt(tabLayout.getSelectedTabPosition() - 1);
				if (Tablayout != null)
					Tablayout.select();
			}

			public void onSwipeLeft() {
				TabLayout.Tab Tablayout = tabLayout
						.getTabAt(tabLayout.getSelectedTabPosition() + 1);
				if (Tablayout != null)
					Tablayout.select();
			}

			public void onSwipeBottom() {
			}
		});
		// Same tab swiping over the empty-category message, which replaces the list when a tab has
		// no businesses.
		no_business_txt.setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeTop() {
			}

			public void onSwipeRight() {
				TabLayout.Tab Tablayout = tabLayout
						.getTabAt(tabLayout.getSelectedTabPosition() - 1);
				if (Tablayout != null)
					Tablayout.select();
			}

			public void onSwipeLeft() {
				TabLayout.Tab Tablayout = tabLayout
						.getTabAt(tabLayout.getSelectedTabPosition() + 1);
				if (Tablayout != null)
					Tablayout.select();
			}

			public void onSwipeBottom() {
			}
		});
		getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				try {
					// getCurrentFocus returns null when no view has focus; the catch covers that
					// case and skips hiding the keyboard.
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							MainActivity.this.getCurrentFocus()
									.getWindowToken(), 0);
				} catch (NullPointerException e) {
				}
			}
		});

		changeProfilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The source sheet opens only when both checks return true.
				boolean write_permission = Utility
						.checkPermissionReadExternal(MainActivity.this);
				boolean cameraper = Utility
						.checkPermissionCamera(MainActivity.this);
				if (write_permission && cameraper) {
					dialogPicProfile.show();
				}
			}
		});

		profilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new full-screen dialog that shows the profile image through
				// the ImageLoader, with a close button that dismisses it.
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.loading_profilepic_fullscreen);
				dialog.getWindow().setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				ImageView profilePicFullScreen = (ImageView) dialog
						.findViewById(R.id.profilePicFullScreen);
				ImageView imageView = (ImageView) dialog
						.findViewById(R.id.close);
				imgLoader
						.DisplayImage(
								"http://backend.example/api/images/profile/"
										+ profilePicName,
								R.drawable.placeholder, profilePicFullScreen);

				dialog.show();
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// show progress bar before methotd
				pDialog = new ProgressDialog(MainActivity.this,
						R.style.full_screen_dialog);
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
				pDialog.show();
				// Chat logout happens first. A background thread then waits two seconds before
				// clearing the login flags, opening LoginUser and finishing this activity. These
				// steps sit in finally, so they also run if the sleep is interrupted.
				ChatService.getInstance().logout();
				Thread timerThread = new Thread() {
					public void run() {
						try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							// dismiss progress bar here
							pDialog.dismiss();
							SharedPreferences shared = getSharedPreferences(
									MY_PREFS_NAME, MODE_PRIVATE);
							SharedPreferences.Editor editor = shared.edit();
							// Both flags are stored as the string "false".
							editor.putString("loginUser", "false");
							editor.putString("isAccountCreated", "false");
							// commit writes synchronously, before the login screen starts.
							editor.commit();
							Intent fbWebIntent = new Intent(MainActivity.this,
									LoginUser.class);
							startActivity(fbWebIntent);
							finish();
						}
					}
				};
				timerThread.start();
			}
		});
		TextView camera, galary, cancle;
		camera = (TextView) dialogPicProfile.findViewById(R.id.camera);
		galary = (TextView) dialogPicProfile.findViewById(R.id.galary);
		cancle = (TextView) dialogPicProfile.findViewById(R.id.cancle);
		// Camera row for the profile picture; capturImage checks the permissions again, including
		// write access to storage.
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean write_permission = Utility
						.checkPermissionReadExternal(MainActivity.this);
				boolean camera = Utility.checkPermissionCamera(MainActivity.this);
				if (write_permission && camera) {
					capturImage();
				}
			}
		});
		galary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On one manufacturer's devices a file-manager pick intent with an image content
				// type is used; elsewhere ACTION_PICK on the external image store is used. Both
				// return with SELECT_FILE.
				if (android.os.Build.MANUFACTURER
						.equalsIgnoreCase("samsung")) {
					Intent intent = new Intent(
							"com.sec.android.app.myfiles.PICK_DATA");
					intent.putExtra("CONTENT_TYPE", "image/*");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivityForResult(intent, SELECT_FILE);
				} else {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_FILE);
				}

			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogPicProfile.dismiss();

			}
		});
		// Loads the new-matches list into the singleton in the background; nothing on this screen
		// waits for it.
		new AsynTaskNewMatchs().execute();
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// showMenu opens the sliding menu and the keyboard is hidden. A null focus is
					// caught as in the close listener.
					MainActivity.this.showMenu();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							MainActivity.this.getCurrentFocus()
									.getWindowToken(), 0);
				} catch (NullPointerException e) {
				}
			}
		});
		button_Menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MainActivity.this.showMenu();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							MainActivity.this.getCurrentFocus()
									.getWindowToken(), 0);
				} catch (NullPointerException e) {
				}
			}
		});

		// Runs after menuText is set, because MenuAdapter takes that array.
		bidMenu();
		// Language code sent as language_id with later requests; empty when none is stored.
		SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
		language_id = prefs.getString("language_code", "");


	}


	@Override
	public void onResume() {
		super.onResume();


		// The name is reloaded on every resume, so an edit made on another screen shows up here.
		fullName = sharedpreferences.getString("fullName", "");
		profileName.setText(fullName);

		// notify is a one-shot flag: it is cleared before the reload, so one request triggers one
		// refresh of the current tab.
		if (singleton.notify) {
			singleton.notify = false;
			new CollectAllCategory("onResume").execute();
		}
		// Checked on every resume, but it acts only once tabs exist; CollectAllCategory calls it
		// again after adding them.
		routePush();
	}

	/** Opens the screen of the push that started this activity, once the tabs exist. */
	private void routePush() {
		// The push text comes from the launching intent's "notification" extra; key keeps its
		// previous value when there are no extras.
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		if (bundle != null) {
			key = bundle.getString("notification");
		}

		// Routes by which localized phrase the text contains, and each handled branch clears
		// singleton.noti so the same push is not routed again on the next resume. Order matters:
		// the plain message phrase is tested with the dotted phrase excluded, so dotted messages
		// reach the business branch.
		if (singleton.noti && tabLayout.getTabCount() > 0) {
			if (key.contains(getString(R.string.accepted_your_charger_request))) {
				singleton.noti = false;
				Intent intent = new Intent(MainActivity.this,
						RequestMoreTimeFragment.class);
				startActivity(intent);
			} else if (key.contains(getString(R.string.decline_your_charger_request))) {
				singleton.noti = false;
				// A declined request reloads the current tab's data instead of opening a screen.
				new CollectAllCategory("onResume").execute();
			} else if (key.contains(getString(R.string.sent_you_message)) && !key.contains(getString(R.string.sent_you_message_dot))) {
				singleton.noti = false;
				Intent intent = new Intent(MainActivity.this,
						ChatCummunityContacts.class);
				startActivity(intent);
			} else if (key.contains(getString(R.string.sent_you_message_dot))) {
				singleton.noti = false;
				String business = bundle.getString("business");
				// The "business" extra is split at the first two spaces into at most three parts:
				// an id, a middle token that is not used, and the category name, which may contain
				// spaces. For "42 x Food Court", id is "42" and category is "Food Court".
				String[] separated = business.split(" ", 3);
				String id = separated[0];
				String category = separated[2];

				Singleton singleton = Singleton.getInstance();

				// Finds the tab whose category name equals the pushed one and selects it, which
				// refills BusinessArray through onTabSelected when that tab was not already
				// selected. It then opens the profile of each listed business whose id matches,
				// passing its list index.
				for (int i = 0; i < singleton.allCategoryArrayses.size(); i++) {
					String position_value = singleton.allCategoryArrayses
							.get(i).getCat_name();
					if (position_value.equals(category)) {
						singleton.tab_number = i;
						TabLayout.Tab Tablayout = tabLayout
								.getTabAt(singleton.tab_number);
						Tablayout.select();
						ArrayList<Detail_Model> find_array = singleton.BusinessArray;
						for (int a = 0; a < find_array.size(); a++) {
							String business_id = find_array.get(a).getId();
							if (business_id.equals(id)) {
								Intent intent = new Intent(MainActivity.this,
										RestaurantProfileAbout.class);
								intent.putExtra("position", a);
								startActivity(intent);

							}
						}
					}
				}

			} else if (key.contains(getString(R.string.sent_you_request))) {
				singleton.noti = false;
				Intent intent = new Intent(MainActivity.this,
						FriendsRequestFragment.class);
				startActivity(intent);
			} else {
				// Any other text only clears the flag.
				singleton.noti = false;
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The profile camera capture needs read, camera and write storage permissions. The photo is
	 * written to a new file from getOutputMediaFileUri and comes back with REQUEST_CAMERA.
	 */
	private void capturImage() {
		boolean write_permission = Utility
				.checkPermissionReadExternal(MainActivity.this);
		boolean camera = Utility.checkPermissionCamera(MainActivity.this);
		boolean writePermissionExt = Utility
				.checkPermissionWriteExternal(MainActivity.this);
		if (write_permission && camera && writePermissionExt) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	/**
	 * Current position as strings, filled from GPSTracker in onCreate and at the start of each
	 * CollectAllCategory run; they form the origin of each Directions request.
	 */
	String currentLatitude = "", currentLongitude = "";

	private void bidMenu() {

		LinearLayout menu = (LinearLayout) findViewById(R.id.menuBar);
		// Click keys for the six menu rows, in the same order as menuText and menuImages, so row i
		// resolves to key i.
		String[] arrStrings = new String[] { "a", "b", "c", "d", "e", "f" };
		List<String> stringList = new ArrayList<String>(Arrays.asList(arrStrings));
		title = stringList;

		ListView MenuList = (ListView) menu.findViewById(R.id.listviewMenu);
		MenuList.setVisibility(View.VISIBLE);
		MenuAdapter Adapter = new MenuAdapter(MainActivity.this, menuImages,
				menuText);
		MenuList.setAdapter(Adapter);
		MenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Row 0 is profile, 1 requests, 2 share, 3 chat, 4 assigned charger and 5 nearby
				// users. Each closes the menu with toggle and starts the matching screen; the chat
				// row starts its screen first.
				String selectedItem = title.get(position);
				if (selectedItem.equalsIgnoreCase("a")) {
					MainActivity.this.getSlidingMenu().toggle();
					Intent intent = new Intent(MainActivity.this,
							UserAbout.class);
					MainActivity.this.startActivity(intent);
				} else if (selectedItem.equalsIgnoreCase("b")) {
					MainActivity.this.getSlidingMenu().toggle();
					Intent intent = new Intent(MainActivity.this,
							FriendsRequestFragment.class);
					MainActivity.this.startActivity(intent);
				} else if (selectedItem.equalsIgnoreCase("c")) {
					MainActivity.this.getSlidingMenu().toggle();
					// The share row sends a plain-text store link through the system chooser.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, "UFOCharger");
					String sAux = "https://play.google.com/store/apps/details?id=charger.ufo.in";
					i.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(i, "choose one"));

				} else if (selectedItem.equalsIgnoreCase("d")) {
					Intent intent = new Intent(MainActivity.this, ChatCummunityContacts.class);
					startActivity(intent);
					getSlidingMenu().toggle();
				} else if (selectedItem.equalsIgnoreCase("e")) {

					MainActivity.this.getSlidingMenu().toggle();
					Intent intent = new Intent(MainActivity.this,
							RequestMoreTimeFragment.class);
					MainActivity.this.startActivity(intent);

				} else if (selectedItem.equalsIgnoreCase("f")) {

					MainActivity.this.getSlidingMenu().toggle();
					Intent intent = new Intent(MainActivity.this,
							NearByUsers.class);
					MainActivity.this.startActivity(intent);
				}

			}
		});
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Copies the chosen tab's businesses into both the visible list and the search copy.
		// tab_number is saved so refreshes and push routing rebuild the same tab. Tab i maps to
		// allCategoryArrayses index i, because both are built from allCategoryarraylist in order.
		singleton.BusinessArray.clear();
		singleton.BusinessArraySearch.clear();
		singleton.tab_number = tab.getPosition();
		for (int i = 0; i < singleton.allCategoryArrayses.get(tab.getPosition())
				.getCategoryArray().size(); i++) {

			singleton.BusinessArray.add(singleton.allCategoryArrayses
					.get(tab.getPosition()).getCategoryArray().get(i));
			singleton.BusinessArraySearch.add(singleton.allCategoryArrayses
					.get(tab.getPosition()).getCategoryArray().get(i));
		}
		// The visible list is nearest first by default.
		Collections.sort(singleton.BusinessArray, new AscendingArrayDistance());

		// An empty category gets a new adapter over the empty list and a message naming the
		// category in lower case. The refresh container is hidden, so pull-to-refresh is not
		// reachable until a tab with businesses is selected.
		if (singleton.BusinessArray.size() == 0) {
			mainAdaptor = new MainAdaptor(MainActivity.this,
					singleton.BusinessArray);
			business_list.setAdapter(mainAdaptor);
			no_business_txt.setText(getString(R.string.there_is_no) + " " + singleton.allCategoryArrayses
					.get(tab.getPosition()).getCat_name().toLowerCase() + " " + getString(R.string.to_display));
			no_business_txt.setVisibility(View.VISIBLE);
			swipeContainer.setVisibility(View.GONE);

		} else {
			no_business_txt.setVisibility(View.GONE);
			swipeContainer.setVisibility(View.VISIBLE);
			// The adapter wraps BusinessArray itself, so after the in-place refill a notify is
			// enough.
			if (mainAdaptor != null) {
				mainAdaptor.notifyDataSetChanged();
			} else {
				mainAdaptor = new MainAdaptor(MainActivity.this,
						singleton.BusinessArray);
				business_list.setAdapter(mainAdaptor);
			}

		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	public Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Returns Pictures/<IMAGE_DIRECTORY_NAME>/IMG_<yyyyMMdd_HHmmss>.jpg on public external
	 * storage, creating the folder first. It returns null when the folder cannot be made or when
	 * type is not MEDIA_TYPE_IMAGE. Two captures in the same second get the same name.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}

		return mediaFile;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees for Matrix.postRotate: 90, 180 or 270 for
	 * the rotate tags. It returns 0 for normal orientation, for any other tag such as a flip, for
	 * a missing tag and for a file that cannot be read.
	 */
	public static int getImageOrientation(String imagePath) {
		int rotate = 0;
		try {
			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored. Any request code other than 0, 1 and 2 is treated
		// as the business-photo camera result.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_FILE) {

				onSelectFromGalleryResult(data);

			} else if (requestCode == REQUEST_CAMERA) {

				onCaptureImageResult(data);
			} else if (requestCode == SELECTEDfILEaADAPTER) {
				OnSelectedFromGalaryForAdapter(data);
			} else {
				onCaptureImageResultForAdapter(data);
			}
		}

	}

	/**
	 * Gallery photo for a business, compressed by AsyncTaskAddPhoto in mode 2.
	 */
	Bitmap bitmap;

	private void OnSelectedFromGalaryForAdapter(Intent data) {

		// The media store's DATA column gives the file path of the picked image; with no cursor,
		// the Uri's own path is used as it is.
		Uri selectedImageUri = data.getData();
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
		String selectedImagePath;
		if (cursor == null) {
			// OI FILE Manager
			selectedImagePath = selectedImageUri.getPath();
		} else {
			// MEDIA GALLERY
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		}

		try {
			if (selectedImagePath != null) {
				// The upload file name is the last path segment.
				String[] separated = selectedImagePath.split("/");
				ImageNameforAdapter = separated[separated.length - 1];
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, the first decode only fills in outWidth and
				// outHeight, without allocating pixels.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(selectedImagePath, options);
				int IMAGE_MAX_SIZE = 500;
				int scale = 1;
				// Finds the largest power of two that still leaves both sides at least 500 pixels.
				// For 2000×1500, scale 1 gives halves of 1000 and 750, both at least 500, so scale
				// becomes 2; then 500 and 375 fails, so the image decodes at 1000×750. An image
				// under 1000 pixels on either side stays at scale 1.
				while (options.outWidth / scale / 2 >= IMAGE_MAX_SIZE
						&& options.outHeight / scale / 2 >= IMAGE_MAX_SIZE)
					scale *= 2;
				options.inSampleSize = scale;

				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
				if (bitmap == null) {
					Toast.makeText(MainActivity.this, R.string.bad_image,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The upload targets the business chosen in clickAddPhotos, so position must still
				// index BusinessArray, which a tab change or search can alter.
				String bussinessId = singleton.BusinessArray.get(position)
						.getId();
				final String urlChangeProfilePic = "http://backend.example/api/index.php?task=add_user_photo&user_id="
						+ userID
						+ "&business_id="
						+ bussinessId
						+ "&adv_image="
						+ ImageNameforAdapter + "&language_id=" + language_id;
				// Mode 2 makes the upload task compress bitmap.
				AsyncTaskAddPhoto httpTask = new AsyncTaskAddPhoto(2);
				httpTask.execute(urlChangeProfilePic, "param");
				// dialogPicProfileAdapter exists only after clickAddPhotos has run.
				dialogPicProfileAdapter.dismiss();

			} else {
				Toast.makeText(MainActivity.this, R.string.bad_image,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	private void onCaptureImageResultForAdapter(Intent data) {

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
			options.inSampleSize = 2;
			thumbnailCamAdap = BitmapFactory.decodeFile(fileUri.getPath(),
					options);
			Matrix matrix = new Matrix();

			// Rotates by the EXIF angle so the bitmap is upright; createBitmap with filtering
			// makes the rotated copy.
			matrix.postRotate(getImageOrientation(fileUri.getPath()));
			thumbnailCamAdap = Bitmap.createBitmap(thumbnailCamAdap, 0, 0,
					thumbnailCamAdap.getWidth(), thumbnailCamAdap.getHeight(),
					matrix, true);
			String path = fileUri.getPath();
			String[] separated = path.split("/");
			ImageNameforAdapter = separated[separated.length - 1];
		} catch (NullPointerException e) {
			// A null fileUri or a failed decode, which gives a null bitmap, ends in this
			// NullPointerException and is reported as a bad image.
			e.printStackTrace();
			Toast.makeText(MainActivity.this, R.string.bad_image,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String bussinessId = singleton.BusinessArray.get(position).getId();
		final String urlChangeProfilePic = "http://backend.example/api/index.php?task=add_user_photo&user_id="
				+ userID
				+ "&business_id="
				+ bussinessId
				+ "&adv_image="
				+ ImageNameforAdapter + "&language_id=" + language_id;
		// Mode 1 makes the upload task compress thumbnailCamAdap.
		AsyncTaskAddPhoto httpTask = new AsyncTaskAddPhoto(1);
		httpTask.execute(urlChangeProfilePic, "param");
		dialogPicProfileAdapter.dismiss();
	}

	private void onCaptureImageResult(Intent data) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			thumbnail = BitmapFactory.decodeFile(fileUri.getPath(), options);
			Matrix matrix = new Matrix();

			matrix.postRotate(getImageOrientation(fileUri.getPath()));
			thumbnail = Bitmap.createBitmap(thumbnail, 0, 0,
					thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
			String path = fileUri.getPath();
			String[] separated = path.split("/");
			imageName = separated[separated.length - 1];
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(MainActivity.this, R.string.bad_image,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The photo is shown at once, set as the header background, blurred and replaced with the
		// blurred copy before the upload starts.
		profilePic.setImageBitmap(thumbnail);

		Drawable dr = new BitmapDrawable(thumbnail);
		imageView.setBackgroundDrawable(dr);
		Bitmap image = BlurBuilder.blur(imageView);
		imageView.setBackgroundDrawable(new BitmapDrawable(getResources(),
				image));
		int forCamaraValue = 1;
		// Profile update request; AsyncTaskChangeProfile stores the file path the server returns
		// as the new profile image name.
		final String urlChangeProfilePic = "http://backend.example/api/index.php?task=user_update_profile&user_id="
				+ userID + "&adv_image=" + imageName;
		// Mode 1 makes the task compress thumbnail.
		AsyncTaskChangeProfile httpTask = new AsyncTaskChangeProfile(
				forCamaraValue);
		httpTask.execute(urlChangeProfilePic, "param");

		dialogPicProfile.dismiss();

	}
	private void onSelectFromGalleryResult(Intent data) {

		Uri selectedImageUri = data.getData();
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
		String selectedImagePath;
		if (cursor == null) {
			// OI FILE Manager
			selectedImagePath = selectedImageUri.getPath();
		} else {
			// MEDIA GALLERY
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		}

		try {
			if (selectedImagePath != null) {
				String[] separated = selectedImagePath.split("/");
				imageName = separated[separated.length - 1];
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(selectedImagePath, options);
				int IMAGE_MAX_SIZE = 500;
				int scale = 1;
				while (options.outWidth / scale / 2 >= IMAGE_MAX_SIZE
						&& options.outHeight / scale / 2 >= IMAGE_MAX_SIZE)
					scale *= 2;
				options.inSampleSize = scale;

				options.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeFile(selectedImagePath, options);
				if (bm == null) {
					Toast.makeText(MainActivity.this, R.string.bad_image,
							Toast.LENGTH_SHORT).show();
					return;
				}

				profilePic.setImageBitmap(bm);

				Drawable dr = new BitmapDrawable(bm);
				imageView.setBackgroundDrawable(dr);
				Bitmap image = BlurBuilder.blur(imageView);
				imageView.setBackgroundDrawable(new BitmapDrawable(
						getResources(), image));
				// Mode 2 makes the task compress bm.
				int forGalaryValue = 2;
				final String urlChangeProfilePic = "http://backend.example/api/index.php?task=user_update_profile&user_id="
						+ userID + "&adv_image=" + imageName;
				AsyncTaskChangeProfile httpTask = new AsyncTaskChangeProfile(
						forGalaryValue);
				httpTask.execute(urlChangeProfilePic, "param");
				dialogPicProfile.dismiss();

			} else {
				Toast.makeText(MainActivity.this, R.string.bad_image,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * BlurBuilder.blur reads the view, so it needs a measured size; with zero width the blur waits
	 * for a global layout pass.
	 */
	void setImageBlur() {
		if (imageView.getWidth() > 0) {
			Bitmap image = BlurBuilder.blur(imageView);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 10, baos);
			imageView.setBackgroundDrawable(new BitmapDrawable(getResources(),
					image));
		} else {
			ViewTreeObserver observer = imageView.getViewTreeObserver();
			ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Bitmap image = BlurBuilder.blur(imageView);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.PNG, 10, baos);
					imageView.setBackgroundDrawable(new BitmapDrawable(
							getResources(), image));
				}
			};
			observer.addOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Uploads a new profile picture as multipart form data and keeps the server's new file path.
	 * Mode 1 sends thumbnail and mode 2 sends bm, both as JPEG at quality 50.
	 */
	private class AsyncTaskChangeProfile extends AsyncTask<String, String, String> {
		/**
		 * Raw response; it stays null after a failed request, which onPostExecute reports.
		 */
		String data;

		@Override
		protected void onPreExecute() {
			// show progress bar before methotd
			pDialog = new ProgressDialog(MainActivity.this,
					R.style.full_screen_dialog);
			// Not cancelable, so the user waits for the upload until onPostExecute dismisses it;
			// the pDialog field is shared with the logout and add-photo flows.
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();

		}

		int checkedforImageChooser;

		AsyncTaskChangeProfile(int value) {

			checkedforImageChooser = value;

		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = null;
			String url = params[0];
			String param = params[1];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (checkedforImageChooser == 1) {
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			} else if (checkedforImageChooser == 2) {
				bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			}
			JSONObject object = null;
			try {

				client = new HttpClient(
						url);
				client.connectForMultipart();
				client.addFormPart("param", param);
				// The file part named adv_image carries imageName, the last segment of the source
				// path.
				client.addFilePart("adv_image", imageName, baos.toByteArray());
				client.finishMultipart();
				data = client.getResponse();
				if (data != null) {
					try {
						object = new JSONObject(data);
						JSONObject jsonObject = object
								.getJSONObject("response");
						// file_path is saved to preferences and to profilePicName, so later views
						// load the uploaded image; a response without it is dropped by the empty
						// catch.
						String imagePath = jsonObject.getString("file_path");
						SharedPreferences.Editor editor = sharedpreferences
								.edit();
						editor.putString("profileImage", imagePath);
						editor.apply();
						profilePicName = imagePath;
					} catch (Exception e) {
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}


			// The result is always null; onPostExecute reads data instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (data == null)
				Toast.makeText(MainActivity.this,
						R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set to "error" after a failed CollectAllCategory and to "" after a successful one; the
	 * refresh listener uses it to pick the mode.
	 */
	String on_error = "";

	/**
	 * Downloads every category and its businesses. Mode "main" creates the tabs; any other mode,
	 * such as "onResume", keeps the tabs and refills the list of tab tab_number.
	 */
	private class CollectAllCategory extends AsyncTask<String, String, String> {

		/**
		 * Its own dialog, separate from the activity's pDialog field.
		 */
		ProgressDialog pDialog;
		String response, strSucess = "", tab_add;

		CollectAllCategory(String where) {
			tab_add = where;
		}

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(MainActivity.this,
					R.style.full_screen_dialog);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Refreshes the origin coordinates before the request.
			if (gpsTracker.isGPSEnabled) {
				currentLatitude = String.valueOf(gpsTracker.getLatitude());
				currentLongitude = String.valueOf(gpsTracker.getLongitude());
			}
			Singleton singleton = Singleton.getInstance();
			// Both lists are cleared on the background thread before the download, so they stay
			// empty while it runs.
			singleton.allCategoryarraylist.clear();
			singleton.allCategoryArrayses.clear();
			String url = "http://backend.example/api/index.php?task=business_info_details&user_id="
					+ userID
					+ "&token_id="
					+ registrationId
					+ "&latitude="
					+ currentLatitude
					+ "&longitude="
					+ currentLongitude + "&language_id=" + language_id;
			// getJSON returns null for a status other than 200 or 201, or on an IO error;
			// onPostExecute then shows the server error toast.
			response = getJSON(url);
			try {

				if (response != null) {

					JSONObject jsonResponce = new JSONObject(response);
					JSONObject objRes = jsonResponce.getJSONObject("response");
					strSucess = objRes.getString("success");

					// success is compared as text, ignoring case.
					if (strSucess.equalsIgnoreCase("true")) {
						JSONArray jsonArray = objRes.getJSONArray("categories_list");
						AllCategoryList allCategory = new AllCategoryList();
						// On success, tab 0 is the Favourite entry, added before the server's
						// categories. This keeps the tab index equal to the index in
						// allCategoryarraylist and in allCategoryArrayses.
						allCategory.setCat_name(getString(R.string.favourite));
						singleton.allCategoryarraylist.add(allCategory);
						for (int i = 0; i < jsonArray.length(); i++) {

							AllCategoryList allCategoryList = new AllCategoryList();
							JSONObject cat_name = jsonArray.getJSONObject(i);
							allCategoryList.setCat_name(cat_name
									.getString("cat_name"));
							singleton.allCategoryarraylist.add(allCategoryList);
						}

						JSONArray allinfoarray = objRes.getJSONArray("all_info");
						// Only the first element of all_info is read; it maps each category name,
						// including the localized Favourite label, to its array of businesses.
						JSONObject jsonObject = allinfoarray.getJSONObject(0);

						for (int a = 0; a < singleton.allCategoryarraylist
								.size(); a++) {
							AllCategoryArrays allCategoryArrays = new AllCategoryArrays();
							ArrayList<Detail_Model> arraysRestorant = new ArrayList<>();
							allCategoryArrays
									.setCat_name(singleton.allCategoryarraylist
											.get(a).getCat_name());
							// A category with no key still gets an entry with an empty list, so
							// its tab shows the no-business message.
							if (jsonObject.has(singleton.allCategoryarraylist
									.get(a).getCat_name())) {
								JSONArray jsonArrayCategory = jsonObject
										.getJSONArray(singleton.allCategoryarraylist
												.get(a).getCat_name());
								for (int i = 0; i < jsonArrayCategory.length(); i++) {

									Detail_Model detail_model = new Detail_Model();
									JSONObject jsonObject1 = jsonArrayCategory
											.getJSONObject(i);
									detail_model.setId(jsonObject1
											.getString("id"));
									detail_model.setLogo_image(jsonObject1
											.getString("logo_image"));
									detail_model.setBusiness_name(jsonObject1
											.getString("business_name"));
									detail_model.setAddress(jsonObject1
											.getString("address"));
									detail_model
											.setIs_charger_available(jsonObject1
													.getString("is_charger_available"));

									detail_model.setCity(jsonObject1.getString("city"));
									detail_model.setState(jsonObject1.getString("state"));
									detail_model.setZip_code(jsonObject1.getString("zip_code"));
									detail_model.setDinning(jsonObject1.getString("dinning"));
									detail_model.setLatitude(jsonObject1
											.getString("latitude"));
									detail_model.setLongitude(jsonObject1
											.getString("longitude"));
									detail_model.setPhone(jsonObject1.getString("phone"));
									detail_model.setWebsite(jsonObject1
											.getString("website"));
									detail_model
											.setFacebook_link(jsonObject1
													.getString("facebook_link"));
									detail_model.setTwitter_link(jsonObject1
											.getString("twitter_link"));
									detail_model.setStatus(jsonObject1.getString("status"));
									detail_model.setBookmark(jsonObject1.getString("bookmark"));
									detail_model.setMondaystart(jsonObject1.getString("mondaystart"));
									detail_model
											.setTuesdaystarttime(jsonObject1
													.getString("tuesdaystarttime"));
									detail_model
											.setWednesday_start_time(jsonObject1
													.getString("wednesday_start_time"));
									detail_model
											.setThursday_start_time(jsonObject1
													.getString("thursday_start_time"));
									detail_model
											.setFriday_start_time(jsonObject1
													.getString("friday_start_time"));
									detail_model
											.setSaturday_start_time(jsonObject1
													.getString("saturday_start_time"));
									detail_model
											.setSunday_start_time(jsonObject1
													.getString("sunday_start_time"));

									detail_model.setMonday_end_time(jsonObject1.getString("monday_end_time"));
									detail_model
											.setTuesday_end_time(jsonObject1
													.getString("tuesday_end_time"));
									detail_model
											.setWednesday_end_time(jsonObject1
													.getString("wednesday_end_time"));
									detail_model
											.setThursday_end_time(jsonObject1
													.getString("thursday_end_time"));
									detail_model
											.setFriday_end_time(jsonObject1
													.getString("friday_end_time"));
									detail_model
											.setSaturday_end_time(jsonObject1
													.getString("saturday_end_time"));
									detail_model.setSunday_end_time(jsonObject1
											.getString("sunday_end_time"));
									detail_model.setTotalReview(jsonObject1
											.getString("total_reviews"));
									detail_model
											.setIs_charger_request(jsonObject1
													.getString("charger_request"));

									// Road distance from the current position to this business,
									// fetched with one Directions request per business on this
									// background thread.
									String url1 = getDirectionsUrl(
											jsonObject1.getString("latitude"),
											jsonObject1.getString("longitude"));

									// "0.0" is kept when the lookup fails, finds no route or
									// cannot be parsed; an empty response fails JSON parsing and
									// lands in the catch below.
									actual_Distance = "0.0";
									if (downloadUrl(url1) != null) {
										try {
											JSONObject jObject = new JSONObject(
													downloadUrl(url1));
											JSONArray jRoutes = jObject
													.getJSONArray("routes");
											// Each leg overwrites the value, so the last leg of
											// the last route is kept.
											for (int q = 0; q < jRoutes.length(); q++) {
												JSONArray jLegs = ((JSONObject) jRoutes
														.get(q))
														.getJSONArray("legs");
												for (int j = 0; j < jLegs.length(); j++) {
													JSONObject jdistance = ((JSONObject) jLegs
															.get(j))
															.getJSONObject("distance");
													actual_Distance = "";
													actual_Distance = jdistance
															.getString("text");
													// Only the number before the first space is kept:
													// "12.3 km" gives "12.3", which the distance
													// comparators parse as a double.
													String[] separated = actual_Distance
															.split(" ");
													actual_Distance = separated[0];
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception ignored) {
										}
									} else {
										actual_Distance = "0.0";
									}
									detail_model.setDistance(actual_Distance);
									// Average rating from the first element of the rating array;
									// the text "null", sent when there are no reviews, becomes
									// "0".
									String rating = jsonObject1
											.getJSONArray("rating")
											.getJSONObject(0)
											.getString("avg(rating)");
									if (rating.equalsIgnoreCase("null")) {
										detail_model.setRating("0");
									} else {
										detail_model.setRating(rating);
									}

									// Image file names for the business, kept in server order.
									JSONArray images = jsonObject1
											.getJSONArray("images");
									ArrayList<String> imag = new ArrayList<>();
									for (int q = 0; q < images.length(); q++) {

										JSONObject arr = images
												.getJSONObject(q);
										imag.add(arr.getString("image"));
									}
									detail_model.setImages(imag);
									arraysRestorant.add(detail_model);

								}
							}
							allCategoryArrays
									.setCategoryArray(arraysRestorant);
							singleton.allCategoryArrayses
									.add(allCategoryArrays);

						}

					}

				}

			} catch (Exception ignored) {
			}
			// Always returns null; onPostExecute judges the run by response and strSucess.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			if (response != null) {
				if (strSucess.equalsIgnoreCase("true")) {
					swipeContainer.setRefreshing(false);
					on_error = "";
					// Tabs are added unselected, and the listener is registered only after all of
					// them exist, so no onTabSelected fires during the build; the select call
					// below then fills the list.
					if (tab_add.equals("main")) {
						for (int i = 0; i < singleton.allCategoryarraylist
								.size(); i++) {
							// Each "main" run appends a tab per category name, in list order.
							tabLayout
									.addTab(tabLayout.newTab().setText(
											singleton.allCategoryarraylist
													.get(i).getCat_name()), false);
						}
						tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
						tabLayout.addOnTabSelectedListener(MainActivity.this);
					} else {

						// Same rebuild as onTabSelected, done directly because selecting the tab
						// that is already selected fires onTabReselected, which does nothing.
						singleton.BusinessArray.clear();
						singleton.BusinessArraySearch.clear();
						for (int i = 0; i < singleton.allCategoryArrayses.get(singleton.tab_number).getCategoryArray().size(); i++) {
							singleton.BusinessArray.add(singleton.allCategoryArrayses.get(singleton.tab_number).getCategoryArray().get(i));
							singleton.BusinessArraySearch.add(singleton.allCategoryArrayses.get(singleton.tab_number).getCategoryArray().get(i));
						}
						Collections.sort(singleton.BusinessArray, new AscendingArrayDistance());

						if (singleton.BusinessArray.size() == 0) {
							mainAdaptor = new MainAdaptor(MainActivity.this,
									singleton.BusinessArray);
							business_list.setAdapter(mainAdaptor);

							// A generic message here, unlike the category-named one in
							// onTabSelected.
							no_business_txt.setText(R.string.there_is_no_restaurant_to_display);
							no_business_txt.setVisibility(View.VISIBLE);
							swipeContainer.setVisibility(View.GONE);

						} else {
							no_business_txt.setVisibility(View.GONE);
							swipeContainer.setVisibility(View.VISIBLE);
							if (mainAdaptor != null) {
								mainAdaptor.notifyDataSetChanged();
							} else {
								mainAdaptor = new MainAdaptor(MainActivity.this,
										singleton.BusinessArray);
								business_list.setAdapter(mainAdaptor);
							}

						}

					}
					// In "main" mode this first selection triggers onTabSelected, which fills the
					// list for tab_number.
					TabLayout.Tab Tablayout = tabLayout.getTabAt(singleton.tab_number);

					if (Tablayout != null)
						Tablayout.select();
					if (tab_add.equals("main") && singleton.noti)
						routePush(); // a push that came before the tabs
				} else {
					swipeContainer.setRefreshing(false);
					// Records the failure so a later pull refresh repeats the "main" path if no
					// tabs exist yet.
					on_error = "error";
					Toast.makeText(MainActivity.this,
							R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
				}
			} else {
				swipeContainer.setRefreshing(false);
				on_error = "error";
				Toast.makeText(MainActivity.this,
						R.string.server_error_please_check_connection, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads new matches for this user into singleton.arrayNewMatchesModel. The list is replaced
	 * with an empty one before the request, so readers see it empty until the download ends, and a
	 * parse error leaves it partly filled.
	 */
	private class AsynTaskNewMatchs extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Singleton singleton = Singleton.getInstance();
			singleton.arrayNewMatchesModel = new ArrayList<>();
			// The query parameter is sent with the spelling visitior_id.
			String urlSignUp = "http://backend.example/api/index.php?task=new_match&visitior_id="
					+ userID;

			String responseSignUp = getJSON(urlSignUp);
			if (responseSignUp != null) {

				try {
					JSONObject jObject = new JSONObject(responseSignUp);
					JSONObject jsonResponse = jObject.getJSONObject("response");
					JSONArray jsonArray = jsonResponse.getJSONArray("new_matches_all_users");

					for (int i = 0; i < jsonArray.length(); i++) {
						NewMatches_Model newMatches_model = new NewMatches_Model();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						newMatches_model.setEmail(jsonObject.getString("email"));
						newMatches_model.setId(jsonObject.getString("id"));
						newMatches_model.setFull_name(jsonObject.getString("full_name"));
						newMatches_model.setDob(jsonObject.getString("dob"));
						newMatches_model.setPhone_no(jsonObject.getString("phone_no"));
						newMatches_model.setCretead(jsonObject.getString("created"));
						newMatches_model.setHome_town(jsonObject.getString("home_town"));
						newMatches_model.setProfile_image(jsonObject
								.getString("profile_image"));
						newMatches_model.setLocation(jsonObject.getString("location"));
						newMatches_model.setLattitude(jsonObject.getString("latitude"));
						newMatches_model
								.setLongitude(jsonObject.getString("longitude"));
						singleton.arrayNewMatchesModel.add(newMatches_model);

					}
				} catch (Exception ignored) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Plain GET that returns the body with a newline after each line. It returns null when the
	 * status is not 200 or 201 or on an IO error, and the connection is disconnected in finally.
	 */
	public String getJSON(String url) {
		HttpURLConnection c = null;
		try {
			URL u = new URL(url);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("Content-length", "0");
			c.setUseCaches(false);
			c.setAllowUserInteraction(false);
			c.connect();
			int status = c.getResponseCode();

			switch (status) {
				case 200:
				case 201:
					BufferedReader br = new BufferedReader(
							new InputStreamReader(c.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line).append("\n");
					}
					br.close();
					return sb.toString();
			}

		} catch (IOException ignored) {
		} finally {
			if (c != null) {
				try {
					c.disconnect();
				} catch (Exception ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Called through InterfaceAddPhotos with the row's position and context. The dialog is rebuilt
	 * on each call, and its camera and gallery rows use request codes 3 and 2, so the result
	 * reaches the business-photo handlers.
	 */
	@Override
	public void clickAddPhotos(int pos, Context context) {
		// position and contextAdapter are read later, when the photo returns and when the upload
		// toast is shown.
		position = pos;
		contextAdapter = context;
		dialogPicProfileAdapter = new Dialog(
				MainActivity.this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
		dialogPicProfileAdapter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPicProfileAdapter.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogPicProfileAdapter.setContentView(R.layout.layouy_camera_galary);
		dialogPicProfileAdapter.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialogPicProfileAdapter.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		dialogPicProfileAdapter.show();
		TextView camera, galary, cancle;
		camera = (TextView) dialogPicProfileAdapter.findViewById(R.id.camera);
		galary = (TextView) dialogPicProfileAdapter.findViewById(R.id.galary);
		cancle = (TextView) dialogPicProfileAdapter.findViewById(R.id.cancle);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean write_permission = Utility
						.checkPermissionReadExternal(MainActivity.this);
				boolean camera = Utility.checkPermissionCamera(MainActivity.this);
				// This capture checks only read storage and camera, not the write permission that
				// capturImage also checks.
				if (write_permission && camera) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, REQUEST_CAMERA_AdAPTER);
				}
			}
		});
		galary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (android.os.Build.MANUFACTURER
						.equalsIgnoreCase("samsung")) {
					Intent intent = new Intent(
							"com.sec.android.app.myfiles.PICK_DATA");
					intent.putExtra("CONTENT_TYPE", "image/*");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivityForResult(intent, SELECTEDfILEaADAPTER);
				} else {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECTEDfILEaADAPTER);
				}

			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogPicProfileAdapter.dismiss();

			}
		});
	}

	/**
	 * Sends a photo for a business as multipart form data: mode 1 sends thumbnailCamAdap and mode
	 * 2 sends bitmap, both as PNG. Success means the response's success field reads "true",
	 * ignoring case.
	 */
	private class AsyncTaskAddPhoto extends
			AsyncTask<String, String, String> {
		String strSucess = "";

		@Override
		protected void onPreExecute() {
			// show progress bar before methotd
			pDialog = new ProgressDialog(MainActivity.this,
					R.style.full_screen_dialog);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();

		}

		int checkedforImageChooser;

		AsyncTaskAddPhoto(int value) {

			checkedforImageChooser = value;

		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = null;
			String url = params[0];
			String param = params[1];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (checkedforImageChooser == 1) {
				thumbnailCamAdap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			} else if (checkedforImageChooser == 2) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			}
			JSONObject object = null;
			try {

				client = new HttpClient(
						url);
				client.connectForMultipart();
				client.addFormPart("param", param);
				// The file name is ImageNameforAdapter, the last segment of the picked or captured
				// path.
				client.addFilePart("adv_image", ImageNameforAdapter,
						baos.toByteArray());
				client.finishMultipart();
				String data = client.getResponse();

				if (data != null) {
					try {
						object = new JSONObject(data);
						strSucess = object.getJSONObject("response")
								.getString("success");
					} catch (Exception ignored) {
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}


			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// The toast uses the row's context stored by clickAddPhotos.
			if (strSucess.equalsIgnoreCase("true"))
				Toast.makeText(MainActivity.this.contextAdapter,
						R.string.successfully_uploaded_picture_has_been_send_to_business_and_requires_to_approval,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(MainActivity.this.contextAdapter,
						R.string.something_went_wrong_please_try_again,
						Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of finishing. Yes closes this task's activities with
		// finishAffinity and then ends the process with System.exit(0).
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				MainActivity.this);
		alertDialog.setTitle(R.string.ufo_charger);
		alertDialog.setMessage(R.string.do_you_want_exit);
		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						finishAffinity();

						System.exit(0);
					}
				});
		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		// Showing Alert Message
		AlertDialog alert = alertDialog.create();

		alert.show();

	}

	/**
	 * Downloads the profile image for the header; when several URLs are passed, only the last
	 * bitmap is returned.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap map = null;
			for (String url : urls) {
				map = downloadImage(url);
			}
			return map;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// A null result, from an IO error or data that cannot be decoded, falls back to
				// the placeholder on both views.
				if (result == null) {
					profilePic.setImageDrawable(profilePic.getResources()
							.getDrawable(R.drawable.placeholder));
					imageView
							.setBackgroundResource(R.drawable.placeholder);
				} else {
					profilePic.setImageBitmap(result);
					Drawable dr = new BitmapDrawable(result);
					imageView.setBackgroundDrawable(dr);
					// Blurs the background just set and replaces it with the blurred copy.
					Bitmap image = BlurBuilder.blur(imageView);
					imageView.setBackgroundDrawable(new BitmapDrawable(
							getResources(), image));
				}

			} catch (Exception e) {
				Log.e("error", "Downloading Image Failed");
			}
		}

		/**
		 * Returns null on IOException; BitmapFactory.decodeStream also gives null for data it
		 * cannot decode.
		 */
		private Bitmap downloadImage(String src) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(src);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
			} catch (IOException ignored) {
			}
			return bitmap;
		}
	}

	/**
	 * Farthest first, because the arguments to Double.compare are swapped. Distances are parsed on
	 * each comparison, so a value that is not numeric makes the sort throw NumberFormatException.
	 */
	private class DesindingArrayDistance implements Comparator<Detail_Model> {
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		public int compare(Detail_Model a, Detail_Model b) {
			String s1 = a.getDistance();
			String s2 = b.getDistance();

			return Double.compare(Double.parseDouble(b.getDistance()) , Double.parseDouble(a.getDistance()));

		}

	}

	/**
	 * Nearest first, e.g. "1.2" before "3.4", parsing both distances on each comparison.
	 */
	private class AscendingArrayDistance implements Comparator<Detail_Model> {
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		public int compare(Detail_Model a, Detail_Model b) {

			String s1 = a.getDistance();
			String s2 = b.getDistance();

			return Double.compare(Double.parseDouble(a.getDistance()) , Double.parseDouble(b.getDistance()));



		}

	}

	/**
	 * Highest rating first by comparing the rating text, so order follows the characters from the
	 * left, e.g. "4.5" comes before "3.0".
	 */
	private class DesindingArray implements Comparator<Detail_Model> {
		public int compare(Detail_Model a, Detail_Model b) {
			String a1 = a.getRating();
			String b1 = b.getRating();
			return b1.compareTo(a1);
		}
	}

	/**
	 * Builds a Directions web service URL, in JSON format, from the current position to the given
	 * point. Coordinates are joined as they are, so empty current coordinates give an empty
	 * origin.
	 */
	private String getDirectionsUrl(String desinationLat, String destinationLong) {


		String str_origin = "origin=" + currentLatitude + ","
				+ currentLongitude;
		// Destination of route
		String str_dest = "destination=" + desinationLat + ","
				+ destinationLong;
		String sensor = "sensor=false&key=YOUR_API_KEY";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output
				+ "?" + parameters;

		return url;
	}

	/**
	 * A method to download json data from url
	 */
	private String downloadUrl(String strUrl) throws IOException {
		// Returns the body with its line breaks removed, or "" when the request or read throws,
		// since the catch leaves data unchanged. The stream is closed and the connection
		// disconnected in finally.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception ignored) {
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			urlConnection.disconnect();
		}
		return data;
	}
}
