/*
 * Lets the user pick a prayer-time area from the full list of areas parsed out of the raw lat_long
 * resource, where the user's saved coordinates also go to the nearest-area search. Each row shows
 * the area's coordinates and how many prayer-time records the database holds for it today. Tapping
 * a row hands that area's fields back to the calling activity as the result and closes this
 * screen. The row renderer and the click handler both work on the JSONObjects built by
 * MalaysianLocation.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MalaysiaArea extends Activity {
	
	protected AQuery listAq2 = null;
	private DatabaseHandler mOpenHelper;
	private SQLiteDatabase adb;
	private String start_date;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.azan_layout);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing LAT or LONG preferences default to "0", so the nearest-area search then runs
        // from 0,0; the returned array holds every parsed area, not just the nearest one.
        JSONArray jsonArr = MalaysianLocation.getMalaysianLocation(getResources().openRawResource(R.raw.lat_long), Double.valueOf(settings.getString("LAT", "0")),Double.valueOf(settings.getString("LONG", "0")));
        mOpenHelper = SolatApplication.getHelper(getApplicationContext());
        adb = mOpenHelper.getReadableDB();
        Calendar calToday = Calendar.getInstance();
		int a_year 		= calToday.get(Calendar.YEAR);
	 	// Calendar months are zero-based, hence the +1; the padding below turns month 3 and day 5
	 	// into "03" and "05", giving a year-03-05 key that getSolatTimeCount is queried with.
	 	int a_month     = calToday.get(Calendar.MONTH) + 1;
	 	int a_day		= calToday.get(Calendar.DAY_OF_MONTH);   	
	 	String s_bulan  	= String.valueOf(a_month);
	 	String s_hari   	= String.valueOf(a_day); 	
	 	if(s_bulan.length()<2) s_bulan =  "0"+a_month;
	 	if(s_hari.length()<2) s_hari =  "0"+a_day;
        start_date  = String.valueOf(a_year)+"-"+s_bulan+"-"+s_hari;
        
		final List<JSONObject> items = new ArrayList<JSONObject>();
		addItems(jsonArr,items);

		listAq2 = new AQuery(this);
		    
	    // Rows are recycled through convertView, so every visible row re-queries the database for
	    // its area each time it is drawn.
	    final ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(this,R.layout.location_items,items) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.location_items, null);
				}
				final JSONObject item = getItem(position);
				String jx = item.optString("CODE");
				// k is the stored prayer-time count for this area's CODE on start_date and drives
				// both the bracketed label and the row colour.
				int k = mOpenHelper.getSolatTimeCount(jx,start_date);
				
				AQuery aq = new AQuery(convertView);		
				// LAT and LONG are stored as strings and must parse as numbers here; they are
				// shown to three decimals, so 3.1412345 displays as 3.141.
				aq.id(R.id.tv_latitude).text(String.format("%.03f",Double.valueOf(item.optString("LAT"))));
				aq.id(R.id.tv_longitude).text(String.format("%.03f",Double.valueOf(item.optString("LONG"))));
				aq.id(R.id.tv_loc_name).text("["+item.optString("CODE")+","+String.valueOf(k)+"] "+item.optString("AREA"));
				// areas that already have prayer times stored for today are highlighted
				if (k > 0 ) {
					convertView.setBackgroundColor(Color.rgb(0, 78, 111));
				} else {
					convertView.setBackgroundColor(Color.WHITE);
				}
				return convertView;
			}
		};
		listAq2.id(R.id.listview_azan_theme).adapter(adapter);
		// AQuery binds the click listener by method name, so itemClicked must stay public with
		// exactly this parameter list or taps stop reaching it.
		listAq2.id(R.id.listview_azan_theme).adapter(adapter).itemClicked(this, "itemClicked");
    }
    
    /**
     * Returns the launching intent with LAT, LONG, H, AREA and CODE extras, all taken as strings
     * from the row's JSONObject, under RESULT_OK.
     */
    public void itemClicked(AdapterView<?> parent, View view, int position, long id) {
		JSONObject item = (JSONObject) parent.getItemAtPosition(position);
		  Intent intent = getIntent();
		  intent.putExtra("LAT",item.optString("LAT"));
		  intent.putExtra("LONG",item.optString("LONG"));
		  intent.putExtra("H",item.optString("H"));
		  intent.putExtra("AREA",item.optString("AREA"));
		  intent.putExtra("CODE",item.optString("CODE"));
		  setResult(RESULT_OK, intent);
		  finish();
	}
    /**
     * Copies the array in order so list positions match the file's line order of parsed areas.
     */
    private void addItems(JSONArray jsonArr,List<JSONObject> items) {
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject item = jsonArr.optJSONObject(i);
			items.add(item);
		}
	}
}
