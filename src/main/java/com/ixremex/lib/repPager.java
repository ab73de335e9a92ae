/*
 * Holds the three report pages as fixed fragment instances, built once in the constructor and
 * returned by position. Each page gets the user id through its arguments Bundle. The two
 * DailyReport pages also get it through their userid field, and they differ only by the month
 * flag. The visit page also carries the server and device id. The visit page builds its
 * VisitProfile scroller when its view is created, and that scroller requests command 80 for the
 * day held in tarikh.
 */
package com.ixremex.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Pages of the FoodReport screen: 0 the monthly summary, 1 the daily spending (both
 * DailyReport, command 81), 2 the cafe visits of one day (VisitReport, command 80).
 */
public class repPager extends FragmentPagerAdapter {
	/**
	 * List order is page order, so the constructor's add sequence fixes positions 0 to 2.
	 */
	public List<Fragment> fragments = new ArrayList<>();
	public DailyReport myMonthlyReport = new DailyReport();
	public DailyReport myDailyReport = new DailyReport();
	public VisitReport myVisitReport = new VisitReport();

	public repPager(@NonNull FragmentManager fm, String nearby_svr, String userid, String device_id) {
		super(fm);
		Bundle monthly = new Bundle();
		monthly.putString("userid", userid);
		monthly.putBoolean("month", true);
		myMonthlyReport.setArguments(monthly);
		myMonthlyReport.userid = userid;
		fragments.add(myMonthlyReport);

		Bundle daily = new Bundle();
		daily.putString("userid", userid);
		daily.putBoolean("month", false);
		myDailyReport.setArguments(daily);
		myDailyReport.userid = userid;
		fragments.add(myDailyReport);

		Bundle visit = new Bundle();
		visit.putString("userid", userid);
		visit.putString("nearby_svr", nearby_svr);
		visit.putString("device_id", device_id);
		myVisitReport.setArguments(visit);
		fragments.add(myVisitReport);
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		// Returns the instance stored at that position rather than creating one.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Page of the cafe visits; FoodReport sets visitprofile.tarikh and asks for command 80.
	 */
	public static class VisitReport extends Fragment {
		public View rootView;
		public VisitProfile visitprofile;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.visit_grid, container, false);
			Bundle args = getArguments();
			String userid = args != null ? args.getString("userid", "") : "";
			String nearby_svr = args != null ? args.getString("nearby_svr", "") : "";
			// A new scroller is made each time the view is created, so code holding visitprofile
			// must read it after this runs; missing arguments give empty strings.
			visitprofile = new VisitProfile(getActivity(), rootView, userid, nearby_svr);
			visitprofile.device_id = args != null ? args.getString("device_id", "") : "";
			return rootView;
		}
	}

	/**
	 * Lists the cafes visited on tarikh with the amount spent at each (command 80).
	 */
	public static class VisitProfile extends genericScroller {
		public String tarikh = "";
		public String device_id = "";

		public VisitProfile(Context ctx, View rootView, String userid, String dir) {
			super(ctx, rootView, ((MyScrollView) rootView.findViewById(R.id.fragment_scroll_id)),
					(LinearLayout) rootView.findViewById(R.id.big_frame), userid, dir);
			init_cmd = 80;
		}

		@Override
		protected View InsertLayer(int function_id, JSONObject o) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.visiting_grid, null);
			layout.setTag(o);
			AQuery aq = new AQuery(layout);
			aq.id(R.id.tv_cafe_name).text(o.optString("name"));
			aq.id(R.id.tv_tarikh).text(o.optString("disp_tarikh"));
			// A row without total_amount prints as 0.00.
			aq.id(R.id.tv_total_amount).text(String.format("%.2f", o.optDouble("total_amount", 0)));
			return layout;
		}

		@Override
		protected void onPostAction(int function_id, View protolayer, boolean bsuccess) {
			// The title is hidden after command 80 whether or not the request succeeded.
			if (function_id == 80 && TitleView != null) {
				TitleView.setVisibility(View.GONE);
			}
		}

		@Override
		protected String getUrl(int function_id, View scrollViewContent) {
			String url = null;
			if (function_id == 80) {
				TimeZone tz = TimeZone.getDefault();
				// Offset in hours at this moment, daylight saving included: 28800000 ms gives 8.0,
				// and 19800000 ms gives 5.5.
				float gmt_off = (float) tz.getOffset(new Date().getTime()) / 3600000.0f;
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(function_id) +
						"&userid=" + userid +
						"&deviceid=" + device_id +
						"&gmt_offset=" + String.valueOf(gmt_off) +
						"&mode=" + String.valueOf(mode) +
						"&tarikh=" + tarikh;
			}
			// For any other command the URL stays null; the query for command 80 is left in
			// querystr rather than returned.
			return url;
		}
	}
}
