package bravivex.waktusolat.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.HijriCalendar;
import com.ixremex.lib.BravivexClass;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {

	public BravivexClass softnetclass;
	private DatabaseHandler mOpenHelper;

	private HijriCalendar hijriCalendar = null;

	private AlertDialog.Builder builder;
	private String my_user_id = "";
	private int row_index = 0;
	private boolean allowPosting = true;

	private LinearLayout hrl = null;
	public LinearLayout hrl2 = null;
	public LinearLayout hrl4 = null;

	public View UserInput = null;
	public int viewWidth = 100;
	private View nearby_view = null;

	private View nearby_view2 = null;
	public View solat_time_list = null;
	public View actif_allow_overlyapp = null;
	public View hijri_month = null;
	private View venue_reporting;
	private View important_dates;
	public boolean nearby_load = false;
    private boolean first_load = false;

	private HorizontalScrollView horizontalScrollView = null;
	private boolean inbedded = false;
	private boolean auto_nearby_venue = true;
	public boolean login_ok = false;

	protected View InsertNearby() {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.horiz_view, null);

		hrl = (LinearLayout) view.findViewById(R.id.shapeLayout);
		horizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView1);

		LinearLayout btn_prev = (LinearLayout) view.findViewById(R.id.prev);
		LinearLayout btn_next = (LinearLayout) view.findViewById(R.id.next);

		((TextView) view.findViewById(R.id.id_nearby_tv)).setText("");
		
		view.findViewById(R.id.new_button).setVisibility(View.GONE);
		view.findViewById(R.id.new_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg) {
						if( login_ok )
						{
							LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
							boolean gps_enabled = false;
							boolean network_enabled = false;
							
							try {
								gps_enabled = lm
										.isProviderEnabled(LocationManager.GPS_PROVIDER);
							} catch (Exception ex) {
							}
							
							try {
								network_enabled = lm
										.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
							} catch (Exception ex) {
							}
							
							if (!gps_enabled && !network_enabled) {
								showMsg("Please enable location services");
								return;
							}
							MyCafeFront.this.send_message(1500,null, null);
						} else
						{
							MyCafeFront.this.showMsg("Please Register!");
						}
					}
				});
		
		btn_prev.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);

		
		if (btn_next != null) {
			btn_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The scroll is posted with a 100 ms delay and moves one viewWidth from
					// wherever the strip is at that moment.
					new Handler().postDelayed(new Runnable() {

						public void run() {
							horizontalScrollView.smoothScrollTo(
									horizontalScrollView.getScrollX()
											+ viewWidth,
									horizontalScrollView.getScrollY());
						}
					}, 100L);

				}
			});
		}

		if (btn_prev != null) {
			btn_prev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new Handler().postDelayed(new Runnable() {

						public void run() {
							horizontalScrollView.smoothScrollTo(
									horizontalScrollView.getScrollX()
											- viewWidth,
									horizontalScrollView.getScrollY());
						}
					}, 100L);

				}
			});
		}
		
		return view;
	}

	void reportVenue(View args) {
		JSONObject jdata = (JSONObject) args.getTag();
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Select item and explain...");

		LayoutInflater inflater1 = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		venue_reporting = inflater1.inflate(R.layout.venue_reporting, null);
		venue_reporting.setTag(args);
		builder.setView(venue_reporting);
		
		
		builder.setPositiveButton("Yes",dialogClickListener)
		   .setNegativeButton("No", dialogClickListener).show();
	}

	public View InsertHijri() {

		// add hijri calendar
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.hijri_header, null);

		// Sized to three viewWidth units wide; viewWidth starts at 100, so the header is 300 px
		// wide unless viewWidth is changed before this call.
		view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout config = (LinearLayout) view.findViewById(R.id.config);
		if (config != null) {
			config.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					hijriCalendar.config();
				}
			});
		}

		// scour our UI components
		LinearLayout prev = (LinearLayout) view.findViewById(R.id.prev);
		LinearLayout next = (LinearLayout) view.findViewById(R.id.next);

		if (next != null) {
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					hijriCalendar.NextMonth();
				}
			});
		}

		if (prev != null) {
			prev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					hijriCalendar.PrevMonth();
				}
			});
		}

		hrl4 = (LinearLayout) view.findViewById(R.id.big_frame);
		// hijriCalendar is created only here, so the config, next and prev listeners above depend
		// on InsertHijri having run before any click reaches them.
		hijriCalendar = new HijriCalendar(context, hrl4, view);
		hijriCalendar.user_id = my_user_id;
		return view;
	}

	
	void add_allow_overlyapp_config() {

		final LinearLayout lr_count = (LinearLayout) TitleView
				.findViewById(R.id.event_list_buttons0);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (actif_allow_overlyapp != null)
			lr_count.removeView(actif_allow_overlyapp);

		actif_allow_overlyapp = inflater.inflate(
				R.layout.allow_overlay_app, null);

		// row_index is the insert position inside event_list_buttons0. It moves one slot past the
		// last inserted view and is clamped to the child count, because addView throws for an
		// index beyond getChildCount().
		if (row_index < lr_count.getChildCount()) {
			row_index++;
		} else {
			row_index = lr_count.getChildCount();
		}

		lr_count.addView(actif_allow_overlyapp, row_index);

		((View) actif_allow_overlyapp.findViewById(R.id.activate_signage))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						send_message(225,0,null);
					}
				});
	}

	
	void init_basic_feature() {
		// Insertion starts at index 1, after the first child of event_list_buttons0. If the list
		// has no children yet, the check below lowers it to 0.
		row_index = 1;
		
		if (solat_time_list == null) {
			final LinearLayout lr_count = (LinearLayout) TitleView
					.findViewById(R.id.event_list_buttons0);

			solat_time_list = SolatListing();
			
			

			Log.d("myCafeFront","lr_count:count:"+lr_count.getChildCount());
			
			// Clamp only, with no increment. The solat list takes the current slot, and later
			// views advance from there.
			if (row_index > lr_count.getChildCount()) {
				row_index = lr_count.getChildCount();
			}

			lr_count.addView(solat_time_list, row_index);
			
			// add the 'activate for solat support'
			add_actif_solat_signage();
			

			hijri_month = InsertHijri();
			if (row_index < lr_count.getChildCount()) {
				row_index++;
			} else {
				row_index = lr_count.getChildCount();
			}
			lr_count.addView(hijri_month, row_index);

			important_dates = HijriImportantDates();
			if( important_dates != null)
			{
				if (row_index < lr_count.getChildCount()) {
					row_index++;
				} else {
					row_index = lr_count.getChildCount();
				}
				
				lr_count.addView(important_dates, row_index);
			}
			
		} else {

			LinearLayout lr_count = (LinearLayout) TitleView
					.findViewById(R.id.event_list_buttons0);
			
			// On a refresh each old view is removed before its replacement is inserted, so the
			// list never holds two copies of the solat list, hijri header or important dates.
			lr_count.removeView(solat_time_list);
			solat_time_list  = SolatListing();
			if (row_index > lr_count.getChildCount()) {
				row_index = lr_count.getChildCount();
			}

			lr_count.addView(solat_time_list, row_index);
			add_actif_solat_signage();
			

			lr_count.removeView(hijri_month);
			hijri_month = InsertHijri();
			if (row_index < lr_count.getChildCount()) {
				row_index++;
			} else {
				row_index = lr_count.getChildCount();
			}
			lr_count.addView(hijri_month, row_index);

			// HijriImportantDates may return null, so the old view is removed only if one exists,
			// and a new one is added only when it is not null.
			if (important_dates != null)
				lr_count.removeView(important_dates);
			
			important_dates = HijriImportantDates();
			if( important_dates != null)
			{
				if (row_index < lr_count.getChildCount()) {
					row_index++;
				} else {
					row_index = lr_count.getChildCount();
				}
				
				lr_count.addView(important_dates, row_index);
			}
		}
		
	}

	protected void onInitAction(int cmd, View view, View view1) {
		switch (cmd) {
		case 31:
			init_basic_feature();
			if (nearby_view2 == null) {
				nearby_view2 = InsertNearby2();
				TextView id_nearby_tv = (TextView) nearby_view2
						.findViewById(R.id.id_nearby_tv);
				
				id_nearby_tv.setText("Nearby Venue:");
				if( login_ok )
				{
					// With more than one child the nearby strip goes at index 2, after the header
					// and the view that follows it. With fewer children it is appended, since
					// index 2 would be out of range.
					if (nearby_view2 != null) {
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							}
							else
							{
								rl.addView(nearby_view2, rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							} else {
								rl.addView(nearby_view2, rl.getChildCount());
							}
						}
						// The posting input is added only for a logged-in user with allowPosting
						// set, and always at the end of rl.
						if (allowPosting) {
							UserInput = InsertUserInput();
							rl.addView(UserInput);
						}
					}
				} else
				{
					if (nearby_view2 != null) {
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							}
							else
							{
								rl.addView(nearby_view2, rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							} else {
								rl.addView(nearby_view2, rl.getChildCount());
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	protected void onPreAction(int cmd, View view,JSONArray jsonData) {
		switch (cmd) {
		case 62:
			softnetclass.jarray = jsonData;
			break;
		case 20:
			// The nearby strip is built once, on the first non-empty result. Later results leave
			// the view in place and only clear its label and the items in hrl.
			if (nearby_view == null) {

				if (jsonData.length() > 0) {
					nearby_view = InsertNearby();
					TextView id_nearby_tv = (TextView) nearby_view
							.findViewById(R.id.id_nearby_tv);
					id_nearby_tv.setText("Nearby:");

					if (nearby_view != null) {
						LinearLayout lr_count = (LinearLayout) TitleView
								.findViewById(R.id.event_list_buttons0);
						
						if (row_index < lr_count.getChildCount()) {
							row_index++;
						} else {
							row_index = lr_count.getChildCount();
						}

						lr_count.addView(nearby_view, row_index);
						Log.d("myCafeFront","coreasync: 1:rl.getChildCount():"+lr_count.getChildCount());
					}
				}

			} else {
				if (hrl != null) {
					TextView id_nearby_tv = (TextView) nearby_view
							.findViewById(R.id.id_nearby_tv);
					id_nearby_tv.setText("");
					hrl.removeAllViews();
				}
			}
			break;
		case 31:
            Log.d("myCafeFront","onPreAction");
			if (nearby_view2 == null) {
				nearby_view2 = InsertNearby2();
				// Stored "nearby" venues are cleared both when the strip is first built and on
				// every later refresh, so stale venues are not mixed with the new result.
				mOpenHelper.clear_venue("nearby");
				TextView id_nearby_tv = (TextView) nearby_view2
						.findViewById(R.id.id_nearby_tv);
				id_nearby_tv.setText("Nearby Venue:");

				if (nearby_view2 != null) {
					if( !login_ok )
					{
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							}
							else
							{
								rl.addView(nearby_view2,rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							} else {
								rl.addView(nearby_view2,rl.getChildCount());
							}
						} 
					} else
					{
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							}
							else
							{
								rl.addView(nearby_view2,rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							} else {
								rl.addView(nearby_view2,rl.getChildCount());
							}
						}
						// For logged-in users this path adds the input only when get_activate()
						// returns true. The onInitAction path checks allowPosting instead.
						if( get_activate() ) {
							UserInput = InsertUserInput();
							rl.addView(UserInput);
						}
					} 
				}
			} else {
				if (hrl2 != null) {
					TextView id_nearby_tv = (TextView) nearby_view2
							.findViewById(R.id.id_nearby_tv);
					id_nearby_tv.setText("Nearby Venue:");
					mOpenHelper.clear_venue("nearby");
					hrl2.removeAllViews();
				}
			}
			break;
		case 149:
			// Without a row there is nothing to reward. getJSONObject(0) would throw on an empty
			// array.
			if( jsonData.length() > 0 )
			try {
				send_message(149, null, jsonData.getJSONObject(0));
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				String point_value_section =sharedPreferences.getString("point_value_section", "point_val");
				// The preference key is itself read from preferences, defaulting to "point_val".
				// The returned reward_balance is added to whatever is stored under that key. For
				// example, 12.5 stored plus a reward_balance of 3 stores 15.5.
				float point_value = sharedPreferences.getFloat(point_value_section, 0);
				
				point_value += (float) jsonData.getJSONObject(0).getDouble("reward_balance");
				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putFloat(point_value_section, point_value);
				// commit() writes synchronously, so the new balance is on disk before this
				// returns. A JSONException on any step above skips the rest, including the write.
				editor.commit();
				
			} catch (JSONException e) {
			}
			break;
		}
	}

	protected void onPostAction(int cmd, View view, boolean response_status) {
		switch (cmd) {
		case 16:
			send_message(16, null, null);
			// With no location fix, the user is offered the location settings screen, but only
			// when both the GPS and network providers are off. isProviderEnabled can throw, and
			// each failing check counts as disabled.
			if (mCurrentLocation == null) {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				boolean gps_enabled = false;
				boolean network_enabled = false;

				try {
					gps_enabled = lm
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}

				try {
					network_enabled = lm
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}

				if (!gps_enabled && !network_enabled) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
					dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
									context.startActivity(intent);
								}
							});
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					});
					dialog.show();
				}
			} else {
				// first_load and nearby_load are set together on the first successful location
				// post, and later posts only leave them set.
				if (!first_load) {
					Log.d("myCafeFront", "nearbypost: postaction:BravivexClass.GET_TIME_LINE");
					first_load = true;
				}
				if (first_load && !nearby_load) {
					nearby_load = true;
					Log.d("myCafeFront", "nearbypost: cmd: BravivexClass.GET_TIME_LINE31 trace:2");
				}
			}
			break;
		case 20:
			if (nearby_view != null) {
				TextView id_nearby_tv = (TextView) nearby_view
						.findViewById(R.id.id_nearby_tv);
				id_nearby_tv.setText("");
			}
			Log.d("nearbypost", "cmd: GET_NEARBY_VENUE:31 first_load:"+first_load+" nearby_load:"+nearby_load);
			
			get_activate();
			break;
		case 31:
			Log.d("myCafeFront", "onPostAction");
            if (nearby_view2 != null) {
				TextView id_nearby_tv = (TextView) nearby_view2
						.findViewById(R.id.id_nearby_tv);
				if( nearby_view == null )
				id_nearby_tv.setText("Nearby Venue:");
			else
				id_nearby_tv.setText("Nearby Venue:");
			}
			
			// Both branches do the same thing. The nearby venue fetch (20) runs only when
			// register_gcm_id() returns false.
			if( (inbedded && auto_nearby_venue == false  ) || !login_ok )
			{
				if ( !register_gcm_id() )
				{
					Log.d("myCafeFront","nearbypost: postaction:BravivexClass.GET_NEARBY_VENUE !register_gcm_id()");
					do_svr_action(20,null, null, true);
				}
			} else
			{
				if ( !register_gcm_id() )
				{
					Log.d("myCafeFront","nearbypost: postaction:BravivexClass.GET_NEARBY_VENUE !register_gcm_id()");
					do_svr_action(20,null, null, true);
				}
			}
			send_message(31, null,null);
			break;
		case 101:
			showMsg("Saved!");
			break;
		case 62:
			// jarray is set by onPreAction case 62. The message is sent only if that data arrived.
			if( softnetclass.jarray != null )
				send_message(62,view, null);
			break;
		case 1000:
			Log.d("myCafeFront", "nearbypost:postaction:1000");
			do_svr_action(20, null, null, true);
			break;
		case 1001:
			do_svr_action(1002, view, null, true);
			break;
		}

		// This runs after every command, including unhandled ones, so the header spinner is always
		// hidden. The bottom layer is created lazily once and kept hidden.
		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		if (BottomView == null) {
			BottomView = InsertBottomLayer();
		}
		
		if( BottomView != null )
		BottomView.setVisibility(View.GONE);
	}

	protected View getFirstView(View view) {

		// here we replaced the current view with the layout
		View view_1 = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.img_gridw_1, null);
		LinearLayout lr = (LinearLayout) view.findViewById(R.id.menu_arrange1);
		lr.addView(view_1);

		return view_1;
	}

	void insertEvent(JSONObject obj) {

		if( obj.has("event_location") ) {
			// event_location holds a PHP-serialized array. Only entries with back_gnd_link start a
			// recurring-event fetch, and that link is copied into obj for the task.
			MixedArray dataArray = Pherialize.unserialize(obj.optString("event_location")).toArray();
			if( dataArray != null && dataArray.containsKey("back_gnd_link")) {
				String back_gnd_link = dataArray.getString("back_gnd_link");

				Log.d("myCafeFront","recurring: back_gnd_link:"+back_gnd_link);

				try {
					obj.put("back_gnd_link",back_gnd_link);
					new GetRecurringEvent(context, obj).execute();
				} catch (JSONException e) {
				}
			}
		}
	}

	public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// When the size already matches, the input is returned as is and not recycled.
		if (newWidth == width && newHeight == height) {
			return bm;
		}
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		// createBitmap may return the same instance. The source is recycled only when a new bitmap
		// was made, so after this call the caller must use only the returned bitmap.
		if (resizedBitmap != bm) {
			bm.recycle();
		}
		return resizedBitmap;
	}

	public Bitmap scaleBitmap(Bitmap bitmapToScale, int matchWidth,
			int matchHeight) {
		float width = bitmapToScale.getWidth();
		float height = bitmapToScale.getHeight();

		Bitmap returnedBitmap = Bitmap.createBitmap(matchWidth, matchHeight,
				Bitmap.Config.ARGB_8888);

		// Create the canvas to draw on
		Canvas canvas = new Canvas(returnedBitmap);

		// Create the matrix to apply the scale and calculate the dimensions
		Matrix scaleMatrix = new Matrix();

		// Height is scaled to fill exactly, so the vertical translate is always 0. Width is
		// stretched on its own, so the aspect ratio is not kept. For example, 200x100 scaled to
		// 50x50 uses scales 0.25 and 0.5.
		float newHeight = (float) matchHeight;
		float ratio = newHeight / height;
		scaleMatrix.postTranslate(0, (newHeight - (height * ratio)) / 2);
		scaleMatrix.preScale(matchWidth / width, ratio);

		// Draw the bitmap onto the Canvas - and scale it
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawBitmap(bitmapToScale, scaleMatrix, paint);
		return returnedBitmap;
	}




	/**
	 * create an image file
	 * 
	 * @param prefix
	 *            : the prefix for the image
	 * @return an image file
	 * @throws IOException
	 */
	public File createImageFile(String prefix) throws IOException {
		// Create an image file name
		File image = File.createTempFile(prefix, /* prefix */
		".png", /* suffix */
		context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
		);

		return image;
	}

	/**
	 * The view is measured and laid out at its current size before drawing, so it must already
	 * have a non-zero width and height, or createBitmap throws.
	 */
	public Bitmap getViewBitmap(View v) {
		int width = v.getWidth();
		int height = v.getHeight();
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap newBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBitmap);
		v.draw(c);
		return newBitmap;
	}
}
