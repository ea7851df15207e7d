/*
 * Binds a list of Detail_Model business entries to list rows and shows each entry's name, address,
 * distance, rating, logo, charger marker and an open or closed label worked out from today's
 * hours. Taps on a row's parts open the profile, map, review and photo screens with the row
 * position as an extra, share a store link, or add or remove a bookmark. The review and bookmark
 * actions run AsyncTasks that fetch over HTTP through getJSON on a background thread. The clicked
 * business id, the saved user id and the single progress dialog are adaptor fields, so a click
 * must set them before its task starts. After a bookmark change succeeds, the task sets
 * singleton.notify and calls onResume on singleton.mainActivity.
 */
package charger.ufo.in;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import charger.ufo.in.ModelClass.Detail_Model;
import charger.ufo.in.businessAccount.CheckInternetConnection;
import charger.ufo.in.fastImageLoader.ImageLoader;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * One row per list entry; the host Context must also implement InterfaceAddPhotos, or the
 * constructor fails on its cast.
 */
public class MainAdaptor extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, so changes to that list
	 * show up the next time the rows are drawn.
	 */
	private ArrayList<Detail_Model> detailmodel = new ArrayList<Detail_Model>();
	/**
	 * Static, so every adaptor instance shares the inflater, and each new adaptor overwrites it
	 * with one from its own context.
	 */
	private static LayoutInflater inflater = null;
	LinearLayout button;
	private ProgressDialog pDialog;
	private int pos;

	/**
	 * Shared by all rows and tasks: userID is re-read from preferences on every getView, and
	 * businessid holds the business id of whichever row was clicked last.
	 */
	private String userID = "", businessid = "";
	/**
	 * Preferences file that getView reads the "userId" key from; it must match the name used where
	 * that key is stored.
	 */
	String MY_PREFS_NAME = "MyPrefsFile";
	Intent intent;
	Singleton singleton = Singleton.getInstance();
	Context context;
	/**
	 * strBookmark holds the clicked row's bookmark flag; strRating and strReview carry the fetched
	 * review from AsyncTaskGetReview to the WriteReview intent.
	 */
	private String strBookmark = "", strRating = "", strReview = "";
	WebserviceUrl webserviceUrl = new WebserviceUrl();

	/**
	 * Callback for the add-photo button, taken from the context so that activity handles the photo
	 * flow.
	 */
	private InterfaceAddPhotos addPhots;

	public MainAdaptor(Context context, ArrayList<Detail_Model> detail_model) {
		this.context = context;
		this.detailmodel = detail_model;
		// Throws ClassCastException if the context is not an InterfaceAddPhotos.
		addPhots = (InterfaceAddPhotos) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return detailmodel.size();
	}

	/**
	 * Returns the position itself rather than the model, so callers of getItem get an Integer
	 * index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Groups one row's widgets; getView builds a fresh one per call and does not store it as the
	 * view's tag, so it is not reused.
	 */
	public class Holder {
		TextView distance, dishes, txtTotalReview, address, name, txtTimmimg,imagetext;
		RoundedImageView imageButton;
		RatingBar listitemrating;
		ImageLoader imgLoader;

		LinearLayout writereview, direction, share, bookmark,addphoto;
		FrameLayout imagefram;
		ImageView imageBookmark,imageone,imagetwo,imagethree,imagefour,imagefive,requestImage;

		TextView txtBookmark;
		String className = "";
		String currentLatitude = "", currentLongitude = "";
		String business_name = "";
		LinearLayout linearLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = new Holder();
		// A new row is inflated on every call and convertView is never reused, so each scroll pays
		// the inflate and findViewById cost.
		final View roView = inflater.inflate(R.layout.main_adaptor, null);

		holder.distance = (TextView) roView.findViewById(R.id.distancesText);
		holder.dishes = (TextView) roView.findViewById(R.id.dishesText);
		holder.txtTotalReview = (TextView) roView
				.findViewById(R.id.txtTotalReview);
		holder.address = (TextView) roView.findViewById(R.id.newYorkText);
		holder.name = (TextView) roView.findViewById(R.id.textBar);
		holder.imageButton = (RoundedImageView) roView
				.findViewById(R.id.iView);
		holder.linearLayout = (LinearLayout) roView
				.findViewById(R.id.linearLayout);

		holder.txtTimmimg = (TextView) roView.findViewById(R.id.txtTimmimg);
		holder.listitemrating = (RatingBar) roView
				.findViewById(R.id.listitemrating);

		holder.writereview = (LinearLayout) roView
				.findViewById(R.id.writereview);
		holder.direction = (LinearLayout) roView.findViewById(R.id.direction);
		holder.share = (LinearLayout) roView.findViewById(R.id.share);
		holder.bookmark = (LinearLayout) roView.findViewById(R.id.bookmark);
		holder.txtBookmark = (TextView) roView.findViewById(R.id.txtBookmark);
		holder.imageBookmark = (ImageView) roView
				.findViewById(R.id.imageBookmark);

		// A new ImageLoader is made for each row; the logo itself is loaded through Picasso
		// further down.
		holder.imgLoader = new ImageLoader(context);
		
		
		// Only the exact lowercase "yes" gets the filled white bookmark style; any other value
		// keeps the layout's default look.
		if (detailmodel.get(position).getBookmark().equals("yes")) {
			holder.bookmark.setBackgroundResource(R.drawable.direction_shape);
			holder.txtBookmark.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.imageBookmark
					.setBackgroundResource(R.drawable.bookmark_white);
		} else {
			holder.bookmark.setVisibility(View.VISIBLE);
		}
		
		
		holder.addphoto=(LinearLayout)roView.findViewById(R.id.addphoto);
		holder.imageone=(ImageView)roView.findViewById(R.id.imageone);
		holder.imagetwo=(ImageView)roView.findViewById(R.id.imagetwo);
		holder.imagethree=(ImageView)roView.findViewById(R.id.imagethree);
		holder.imagefour=(ImageView)roView.findViewById(R.id.imagefour);
		holder.imagefive=(ImageView)roView.findViewById(R.id.imagefive);
		holder.imagefram=(FrameLayout)roView.findViewById(R.id.imagefram);
		holder.imagetext=(TextView)roView.findViewById(R.id.imagetext);
		
		holder.requestImage=(ImageView)roView.findViewById(R.id.requestImage);
		
		// Case-insensitive match, so "Yes", "YES" and "yes" all show the charger request icon; any
		// other value hides and disables it.
		if(detailmodel.get(position).getIs_charger_available().equalsIgnoreCase("Yes")){
			
			holder.requestImage.setVisibility(View.VISIBLE);
			
		}else{
			
			holder.requestImage.setVisibility(View.GONE);
			holder.requestImage.setEnabled(false);
		}

		holder.address.setText(detailmodel.get(position).getAddress());

		// For a distance of "3.2" the text is the distance label, two spaces, 3.2, one space, then
		// the km_away text.
		holder.distance.setText(context.getString(R.string.distance) + "  "
				+ detailmodel.get(position).getDistance() + " "
				+ context.getString(R.string.km_away));

		holder.dishes.setText(detailmodel.get(position).getDinning());
		holder.name.setText(detailmodel.get(position).getBusiness_name());
		holder.txtTotalReview.setText(detailmodel.get(position)
				.getTotalReview());

		// The backend sends the text "null" when there is no rating, which shows zero stars; any
		// other value must parse as a float, e.g. "4.5" gives four and a half stars, and
		// non-numeric text throws NumberFormatException.
		if (detailmodel.get(position).getRating().equals("null")) {
			holder.listitemrating.setRating(0);
		} else {
			float rating = Float.parseFloat(detailmodel.get(position)
					.getRating());
			holder.listitemrating.setRating(rating);
		}
		
		// Layer 2 of a RatingBar's progress drawable is the filled-star layer, so only the filled
		// stars are tinted red.
		LayerDrawable stars = (LayerDrawable) holder.listitemrating.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
		

		// Picasso fetches the logo asynchronously by file name and shows the placeholder until it
		// arrives.
		Picasso.with(context)
				.load("http://backend.example/app/SuperAdmin/uploads/logo/"
						+ detailmodel.get(position).getLogo_image())
				.placeholder(R.drawable.placeholder).into(holder.imageButton);

		SharedPreferences settings = context.getSharedPreferences(
				MY_PREFS_NAME, 0);
		// Falls back to an empty string if no user id was saved, which then goes into the task
		// URLs as is.
		userID = settings.getString("userId", "");

		// Tapping the row body opens the profile screen with the list position, not the business
		// id, so that screen must look up the entry by index.
		holder.linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isConnected = new CheckInternetConnection(context)
						.isOnline();
				if (isConnected == true) {

					Intent intent = new Intent(context,
							RestaurantProfileAbout.class);
					intent.putExtra("position", position);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, R.string.intenetMessage,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Show open or closed from today's opening hours
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from SUNDAY to SATURDAY and picks which day's start and end times the
		// row uses.
		int getday = calendar.get(Calendar.DAY_OF_WEEK);
		// Current time as text, e.g. "2:30 PM"; it is parsed back below so that it shares the same
		// base date as the parsed opening hours.
		SimpleDateFormat df = new SimpleDateFormat("h:mm aa");
		String formattedDate = df.format(calendar.getTime());

		switch (getday) {
		case Calendar.SUNDAY:
			String sunday_start_time = detailmodel.get(position)
					.getSunday_start_time();
			String sunday_end_time = detailmodel.get(position)
					.getSunday_end_time();
			String strSunday = sunday_start_time + " to " + sunday_end_time;

			// A missing start or end time counts as closed all day.
			if (sunday_start_time.equals("") || sunday_end_time.equals("")) {
				holder.txtTimmimg.setText(R.string.close);
			} else {

				String startTime = sunday_start_time;
				// Parsing "hh:mm a" text gives only a time of day on the formatter's base date, so
				// start, end and now must all be parsed the same way to compare.
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				Date dateObjStart = null;
				try {
					dateObjStart = formatter.parse(startTime);
					Calendar startD = Calendar.getInstance();
					startD.setTime(dateObjStart);
					// Each of the three parsed times gets the same one-day shift, so their order
					// is unchanged and only the time of day decides the result.
					startD.add(Calendar.DATE, 1);
					String endTime = sunday_end_time;
					DateFormat formatterEnd = new SimpleDateFormat("hh:mm a");
					Date dateObjEndTime = formatterEnd.parse(endTime);
					Calendar endD = Calendar.getInstance();
					endD.setTime(dateObjEndTime);
					endD.add(Calendar.DATE, 1);
					String someRandomTime = formattedDate;
					DateFormat formatterCurrentTime = new SimpleDateFormat(
							"hh:mm a");
					Date dateObjCurrentTime = formatterCurrentTime
							.parse(someRandomTime);
					Calendar currentTime = Calendar.getInstance();
					currentTime.setTime(dateObjCurrentTime);
					currentTime.add(Calendar.DATE, 1);
					Date x = currentTime.getTime();

					// Strict bounds: with 09:00 AM to 09:00 PM, 2:30 PM shows open but exactly
					// 9:00 AM shows closed. Hours that pass midnight, such as 10:00 PM to 02:00
					// AM, have the end before the start, so no time fits and the row always shows
					// closed.
					if (x.after(startD.getTime()) && x.before(endD.getTime())) {
						System.out.println(true);
						holder.txtTimmimg.setText(R.string.open);
					} else {
						System.out.println(false);
						holder.txtTimmimg.setText(R.string.close);

					}
				} catch (ParseException e1) {
					// On a time that fails to parse the label is never set, so it keeps whatever
					// text the layout gives it.
					e1.printStackTrace();
				}
			}

			break;
		case Calendar.MONDAY:
			String start = detailmodel.get(position).getMondaystart();
			String end = detailmodel.get(position).getMonday_end_time();
			String strMonday = start + " to " + end;
			// Same steps as Sunday, using Monday's fields; the Tuesday to Saturday cases repeat
			// them with their own fields.
			if (start.equals("") || end.equals("")) {
				holder.txtTimmimg.setText(R.string.close);
			} else {
				String startTime = start;
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				Date dateObjStart = null;
				try {
					dateObjStart = formatter.parse(startTime);
					Calendar startD = Calendar.getInstance();
					startD.setTime(dateObjStart);
					startD.add(Calendar.DATE, 1);
					String endTime = end;
					DateFormat formatterEnd = new SimpleDateFormat("hh:mm a");
					Date dateObjEndTime = formatterEnd.parse(endTime);
					Calendar endD = Calendar.getInstance();
					endD.setTime(dateObjEndTime);
					endD.add(Calendar.DATE, 1);
					String someRandomTime = formattedDate;
					DateFormat formatterCurrentTime = new SimpleDateFormat(
							"hh:mm a");
					Date dateObjCurrentTime = formatterCurrentTime
							.parse(someRandomTime);
					Calendar currentTime = Calendar.getInstance();
					currentTime.setTime(dateObjCurrentTime);
					currentTime.add(Calendar.DATE, 1);
					Date x = currentTime.getTime();

					if (x.after(startD.getTime()) && x.before(endD.getTime())) {
						System.out.println(true);
						holder.txtTimmimg.setText(R.string.open);

					} else {
						System.out.println(false);
						holder.txtTimmimg.setText(R.string.close);

					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

			}

			break;
		case Calendar.TUESDAY:
			String tuesdaystart = detailmodel.get(position)
					.getTuesdaystarttime();
			String tuesdayend = detailmodel.get(position).getTuesday_end_time();
			String strTuesday = tuesdaystart + " to " + tuesdayend;
			if (tuesdaystart.equals("") || tuesdayend.equals("")) {
				holder.txtTimmimg.setText(R.string.close);

			} else {
				String startTime = tuesdaystart;
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				Date dateObjStart = null;
				try {
					dateObjStart = formatter.parse(startTime);
					Calendar startD = Calendar.getInstance();
					startD.setTime(dateObjStart);
					startD.add(Calendar.DATE, 1);
					String endTime = tuesdayend;
					DateFormat formatterEnd = new SimpleDateFormat("hh:mm a");
					Date dateObjEndTime = formatterEnd.parse(endTime);
					Calendar endD = Calendar.getInstance();
					endD.setTime(dateObjEndTime);
					endD.add(Calendar.DATE, 1);
					String someRandomTime = formattedDate;
					DateFormat formatterCurrentTime = new SimpleDateFormat(
							"hh:mm a");
					Date dateObjCurrentTime = formatterCurrentTime
							.parse(someRandomTime);
					Calendar currentTime = Calendar.getInstance();
					currentTime.setTime(dateObjCurrentTime);
					currentTime.add(Calendar.DATE, 1);
					Date x = currentTime.getTime();

					if (x.after(startD.getTime()) && x.before(endD.getTime())) {
						System.out.println(true);
						holder.txtTimmimg.setText(R.string.open);
					} else {
						System.out.println(false);
						holder.txtTimmimg.setText(R.string.close);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}

			break;

		case Calendar.WEDNESDAY:
			String wednesday_start_time = detailmodel.get(position)
					.getWednesday_start_time();
			String wednesday_end_time = detailmodel.get(position)
					.getWednesday_end_time();
			String Strwednesday = wednesday_start_time + " to "
					+ wednesday_end_time;
			if (wednesday_start_time.equals("") || wednesday_end_time.equals("")) {
				holder.txtTimmimg.setText(R.string.close);
			} else {

				String startTime = wednesday_start_time;
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				Date dateObjStart = null;
				try {
					dateObjStart = formatter.parse(startTime);
					Calendar startD = Calendar.getInstance();
					startD.setTime(dateObjStart);
					startD.add(Calendar.DATE, 1);

					String endTime = wednesday_end_time;
					DateFormat formatterEnd = new SimpleDateFormat("hh:mm a");
					Date dateObjEndTime = formatterEnd.parse(endTime);
					Calendar endD = Calendar.getInstance();
					endD.setTime(dateObjEndTime);
					endD.add(Calendar.DATE, 1);

					String someRandomTime = formattedDate;
					DateFormat formatterCurrentTime = new SimpleDateFormat(
							"hh:mm a");
					Date dateObjCurrentTime = formatterCurrentTime
							.parse(someRandomTime);
					Calendar currentTime = Calendar.getInstance();
					currentTime.setTime(dateObjCurrentTime);
					currentTime.add(Calendar.DATE, 1);
					Date x = currentTime.getTime();

					if (x.after(startD.getTime()) && x.before(endD.getTime())) {
						System.out.println(true);
						holder.txtTimmimg.setText(R.string.open);
					} else {
						System.out.println(false);
						holder.txtTimmimg.setText(R.string.close);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}

			break;

		case Calendar.THURSDAY:

			String thursday_start_time = detailmodel.get(position)
					.getThursday_start_time();
			String thursday_end_time = detailmodel.get(position)
					.getThursday_end_time();
			String strThursday = thursday_start_time + " to "
					+ thursday_end_time;
			if (thursday_start_time.equals("") || thursday_end_time.equals("")) {
				holder.txtTimmimg.setText(R.string.close);
			} else {
				String startTime = thursday_start_time;
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				Date dateObjStart = null;
				try {
					dateObjStart = formatter.parse(startTime);
					Calendar startD = Calendar.getInstance();
					startD.setTime(dateObjStart);
					startD.add(Calendar.DATE, 1);
					String endTime = thursday_end_time;
					DateFormat formatterEnd = new SimpleDateFormat("hh:mm a");
					Date dateObjEndTime = formatterEnd.parse(endTime);
					Calendar endD = Calendar.getInstance();
					endD.setTime(dateObjEndTime);
					endD.add(Calendar.DATE, 1);
					String someRandomTime = formattedDate;
					DateFormat formatterCurrentTime = new SimpleDateFormat(
							"hh:mm a");
					Date dateObjCurrentTime = formatterCurrentTime
							.parse(someRandomTime);
					Calendar currentTime = Calendar.getInstance();
					currentTime.setTime(dateObjCurrentTime);
					currentTime.add(Calendar.DATE, 1);
					Date x = currentTime.getTime();

					if (x.after(startD.getTime()) && x.before(endD.getTime())) {
						System.out.println(true);
						holder.txtTimmimg.setText(R.string.open);
					} else {
						System.out.println(false);
						holder.txtTimmimg.setText(R.string.close);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}

			break;

		case Calendar.FRIDAY:
			String friday_start_time = detailmodel.get(position)
					.getFriday_start_time();
			String friday_end_time = detailmodel.get(position)
					.getFriday_end_time();
			String strFriday = friday_start_time + " to " + friday_end_time;
			if (friday_start_time.equals("") || friday_end_time.equals("")) {
				holder.txtTimmimg.setText(R.string.close);

			} else {
				String startTime = friday_start_time;
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				Date dateObjStart = null;
				try {
					dateObjStart = formatter.parse(startTime);
					Calendar startD = Calendar.getInstance();
					startD.setTime(dateObjStart);
					startD.add(Calendar.DATE, 1);
					String endTime = friday_end_time;
					DateFormat formatterEnd = new SimpleDateFormat("hh:mm a");
					Date dateObjEndTime = formatterEnd.parse(endTime);
					Calendar endD = Calendar.getInstance();
					endD.setTime(dateObjEndTime);
					endD.add(Calendar.DATE, 1);
					String someRandomTime = formattedDate;
					DateFormat formatterCurrentTime = new SimpleDateFormat(
							"hh:mm a");
					Date dateObjCurrentTime = formatterCurrentTime
							.parse(someRandomTime);
					Calendar currentTime = Calendar.getInstance();
					currentTime.setTime(dateObjCurrentTime);
					currentTime.add(Calendar.DATE, 1);
					Date x = currentTime.getTime();

					if (x.after(startD.getTime()) && x.before(endD.getTime())) {
						System.out.println(true);
						holder.txtTimmimg.setText(R.string.open);
					} else {
						System.out.println(false);
						holder.txtTimmimg.setText(R.string.close);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}

			break;

		case Calendar.SATURDAY:

			String saturday_start_time = detailmodel.get(position)
					.getSaturday_start_time();
			String saturday_end_time = detailmodel.get(position)
					.getSaturday_end_time();
			String strSaturday = saturday_start_time + " to "
					+ saturday_end_time;
			if (saturday_start_time.equals("") || saturday_end_time.equals("")) {
				holder.txtTimmimg.setText(R.string.close);
			} else {

				String startTime = saturday_start_time;
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				Date dateObjStart = null;
				try {
					dateObjStart = formatter.parse(startTime);
					Calendar startD = Calendar.getInstance();
					startD.setTime(dateObjStart);
					startD.add(Calendar.DATE, 1);

					String endTime = saturday_end_time;
					DateFormat formatterEnd = new SimpleDateFormat("hh:mm a");
					Date dateObjEndTime = formatterEnd.parse(endTime);
					Calendar endD = Calendar.getInstance();
					endD.setTime(dateObjEndTime);
					endD.add(Calendar.DATE, 1);

					String someRandomTime = formattedDate;
					DateFormat formatterCurrentTime = new SimpleDateFormat(
							"hh:mm a");
					Date dateObjCurrentTime = formatterCurrentTime
							.parse(someRandomTime);
					Calendar currentTime = Calendar.getInstance();
					currentTime.setTime(dateObjCurrentTime);
					currentTime.add(Calendar.DATE, 1);
					Date x = currentTime.getTime();

					if (x.after(startD.getTime()) && x.before(endD.getTime())) {
						System.out.println(true);
						holder.txtTimmimg.setText(R.string.open);
					} else {
						System.out.println(false);
						holder.txtTimmimg.setText(R.string.close);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}

			break;

		// DAY_OF_WEEK only yields the seven cases above, so this branch leaves the label
		// untouched.
		default:
			break;
		}

		// Stores the row index and business id in the shared fields before starting the task,
		// because the task reads them from the fields and not from parameters.
		holder.writereview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isConnected = new CheckInternetConnection(context)
						.isOnline();
				if (isConnected == true) {
					pos = position;
					businessid = detailmodel.get(position).getId();
					new AsyncTaskGetReview().execute();
				} else {
					Toast.makeText(context, R.string.intenetMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Shows a full-screen progress dialog while the map screen starts, and closes it after a
		// fixed 3000 ms whether or not that screen is ready.
		holder.direction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isConnected = new CheckInternetConnection(context)
						.isOnline();
				if (isConnected == true) {
					pDialog = new ProgressDialog(context,
							R.style.full_screen_dialog);
					pDialog.setCancelable(false);
					pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
					pDialog.show();
					Intent intent = new Intent(context, MapActivity.class);
					intent.putExtra("position", position);
					context.startActivity(intent);
					// Created inside onClick on the main thread, so the delayed dismiss runs on
					// the main thread.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Dismisses the shared pDialog field, so if another task replaced it
							// within those 3 seconds, that newer dialog is the one closed.
							pDialog.dismiss();
						}
					}, 3000);
				} else {
					Toast.makeText(context, R.string.intenetMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Needs no connection check; it only hands a plain-text store link to whatever app the
		// user picks from the chooser.
		holder.share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
				String sAux = "https://play.google.com/store/apps/details?id=charger.ufo.in";
				i.putExtra(Intent.EXTRA_TEXT, sAux);
				context.startActivity(Intent.createChooser(i, "choose one"));
			}
		});

		// Reads the row's current bookmark flag and asks for confirmation: "yes" in any case
		// offers removal, anything else offers adding.
		holder.bookmark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isConnected = new CheckInternetConnection(context)
						.isOnline();
				if (isConnected == true) {
					// Both bookmark tasks send businessid from this field, so it has to be set
					// here before the dialog's Yes starts either task.
					businessid = detailmodel.get(position).getId();
					strBookmark = detailmodel.get(position).getBookmark();

					if (strBookmark.equalsIgnoreCase("yes")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(R.string.ufo_charger);
						builder.setMessage(R.string.do_you_want_to_delete_this_bookmark);

						builder.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new AsyncTaskDeleteBookmark()
												.execute();
									}
								});

						builder.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(R.string.ufo_charger);
						builder.setMessage(R.string.do_you_want_to_add_this_bookmark);

						builder.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										AsyncTaskAddBookmarks asyncTaskDetailsAllTabs = new AsyncTaskAddBookmarks();
										asyncTaskDetailsAllTabs.execute();
									}
								});

						builder.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					}
				} else {
					Toast.makeText(context, R.string.intenetMessage,
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		// Passes the row position and the context to the activity through InterfaceAddPhotos, but
		// only while online.
		holder.addphoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isConnected = new CheckInternetConnection(context)
				.isOnline();
				if (isConnected) {
					addPhots.clickAddPhotos(position, context);
				}else{
					Toast.makeText(context, R.string.intenetMessage, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// The inflated row is returned with every listener bound to this call's final position.
		return roView;
	}

	/**
	 * Removes the bookmark for userID and businessid, then tells the main activity to refresh when
	 * the server reports success.
	 */
	class AsyncTaskDeleteBookmark extends AsyncTask<String, String, String> {

		String responseSignIp, succesString = "";

		@Override
		protected void onPreExecute() {
			// Overwrites the shared pDialog, so onPostExecute dismisses whichever dialog the last
			// task or click created.
			pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// GET request with the ids put straight into the query string.
			String urlSignIn = "http://backend.example/app2/index.php?task=favorite_business_delete&user_id="
					+ userID + "&business_id=" + businessid ;
			responseSignIp = getJSON(urlSignIn);
			if (responseSignIp != null) {

				try {
					JSONObject object = new JSONObject(responseSignIp)
							.getJSONObject("response");
					// Expects a body like {"response":{"success":"true"}}; a missing key or bad
					// JSON is swallowed and leaves succesString empty, which shows as failure.
					succesString = object.getString("success");
					boolean sucess = succesString.equalsIgnoreCase("true");
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// A null response means the HTTP call failed or returned a status other than 200 or
			// 201, so it is reported as a connection problem.
			if (responseSignIp != null) {
				if (succesString.equalsIgnoreCase("true")) {
					Toast.makeText(context, R.string.bookmard_deleted_successfully,
							Toast.LENGTH_SHORT).show();
					// notify is set before onResume so the main activity can see that the list
					// changed.
					singleton.notify = true;
					singleton.mainActivity.onResume();
				} else {
					Toast.makeText(context, R.string.something_went_wrong_please_try_again,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.intenetMessage,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Fetches this user's existing review of the business, then opens WriteReview with it
	 * prefilled.
	 */
	class AsyncTaskGetReview extends AsyncTask<String, String, String> {

		String responseSignIp, strSucess = "";

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Sent over HTTPS while the bookmark tasks use HTTP; both go through getJSON.
			String urlSignIn = "https://backend.example/app2/index.php?task=get_user_business_review_details&user_id="
					+ userID + "&business_id=" + businessid;
			responseSignIp = getJSON(urlSignIn);
			try {
				if (responseSignIp != null) {
					JSONObject object = new JSONObject(responseSignIp)
							.getJSONObject("response");
					// all_info is read before success is checked, so a reply without it throws,
					// and strRating and strReview keep whatever values the previous fetch left.
					JSONObject allInfo = object.getJSONObject("all_info");
					strSucess = object.getString("success");

					if (strSucess.equalsIgnoreCase("true")) {
						strRating = allInfo.getString("rating");
						strReview = allInfo.getString("review");

					} else {
						// A reply without success gets the text "null" for both values, the same
						// marker the row rating uses for "none".
						strRating = "null";
						strReview = "null";
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// WriteReview opens whenever any body came back, even if parsing failed, with pos
			// saved by the click.
			pDialog.dismiss();
			if (responseSignIp != null) {
				Intent intent = new Intent(context, WriteReview.class);
				intent.putExtra("position", pos);
				intent.putExtra("stRating", strRating);
				intent.putExtra("stReview", strReview);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.intenetMessage,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Adds a bookmark for userID and businessid; on success it refreshes the main activity the
	 * same way as the delete task.
	 */
	class AsyncTaskAddBookmarks extends AsyncTask<String, String, String> {

		String responseSignIp, strSucess = "";

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(context, R.style.full_screen_dialog);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String urlSignIn = "http://backend.example/app2/index.php?task=post_bookmark_details&user_id="
					+ userID + "&business_id=" + businessid;
			responseSignIp = getJSON(urlSignIn);
			if (responseSignIp != null) {
				try {
					JSONObject object = new JSONObject(responseSignIp)
							.getJSONObject("response");
					// Any parsing error is ignored and leaves strSucess empty.
					strSucess = object.getString("success");
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (responseSignIp != null) {
				// Case-sensitive match, unlike the delete task; any reply other than "true" closes
				// the dialog without a message.
				if (strSucess.equals("true")) {
					Toast.makeText(context, R.string.bookmark_added_successfully,
							Toast.LENGTH_SHORT).show();
					singleton.notify = true;
					singleton.mainActivity.onResume();
				}
			} else {
				Toast.makeText(context, R.string.intenetMessage,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Issues a blocking GET and returns the body with each line followed by "\n", so even a
	 * one-line body ends in a newline. Only 200 and 201 return text; any other status, a bad URL
	 * or an I/O error returns null, so it must be called off the main thread.
	 */
	public String getJSON(String url) {
		HttpURLConnection c = null;
		try {
			URL u = new URL(url);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			// Sends a zero content length because a GET carries no body.
			c.setRequestProperty("Content-length", "0");
			c.setUseCaches(false);
			c.setAllowUserInteraction(false);
			c.connect();
			int status = c.getResponseCode();

			switch (status) {
			case 200:
			case 201:
				// Decodes the body with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						c.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				return sb.toString();
			}

		} catch (MalformedURLException ex) {
		} catch (IOException ex) {

		} finally {
			// Disconnects on every path, including after the body has been returned, and ignores
			// errors while closing.
			if (c != null) {
				try {
					c.disconnect();
				} catch (Exception ex) {
				}
			}
		}
		// Reached for any status other than 200 or 201 and after any caught exception; callers
		// treat null as no connection.
		return null;
	}
}
