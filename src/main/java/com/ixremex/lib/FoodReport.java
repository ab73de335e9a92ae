/*
 * Hosts a pager of report pages: monthly, daily and visits, plus a fourth page, switched by three
 * buttons. When a page is selected, its button is highlighted and the page is cleared and reloaded
 * with action 81 (monthly, daily) or 80 (visits). The monthly and daily pages post messages 301
 * and 300 to this activity's handler when a day is clicked. The handler moves to the target page,
 * copies the clicked date and loads it. The disable_load flag stops the page-change listener from
 * loading a second time while the handler is doing so.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

public class FoodReport extends baseActivity {


	static SharedPreferences settings;
	/**
	 * Read from preferences, but an intent extra replaces it.
	 */
	private String userid;


	/**
	 * Holds the result of isActivate(); when true, ads are loaded, otherwise the ad and its button
	 * bar are removed.
	 */
	private boolean isNotActivate;
	/**
	 * Default value that onCreate replaces with the database's server.
	 */
	private String nearby_svr ="https://www.server.example/";
	ViewPager pager=null;

	private repPager pageAdapter;

    /**
     * While true, selecting page 1 or 2 skips the automatic reload.
     */
    private boolean  disable_load=false;


    @Override
    protected void activity_handleMessage(Message msg){
        try {
            switch (msg.what) {

                case 300: // visit report for the clicked day
                    // Set before setCurrentItem because ViewPager calls onPageSelected from within
                    // it; otherwise page 2 would load too, without the clicked date.
                    disable_load=true;
                    pager.setCurrentItem(2);
                    pageAdapter.myVisitReport.visitprofile.Clear();
                    // Passes the day clicked on the daily page to the visit page; mode is set to 0
                    // before action 80 loads the visits.
                    pageAdapter.myVisitReport.visitprofile.tarikh=pageAdapter.myDailyReport.dailyprofile.click_tarikh;
                    pageAdapter.myVisitReport.visitprofile.mode=0;
                    pageAdapter.myVisitReport.visitprofile.TitleView.setVisibility(View.VISIBLE);
                    pageAdapter.myVisitReport.visitprofile.do_server_action(80, null, null);
                    disable_load=false;
                    break;

                case 301: // food report from monthly

                    disable_load=true;
                    pager.setCurrentItem(1);
                    this.pageAdapter.myDailyReport.dailyprofile.Clear();
                    // Marks the daily page as opened from a monthly click; a normal page selection
                    // sets this back to false.
                    this.pageAdapter.myDailyReport.dailyprofile.bmonthly=true;
                    this.pageAdapter.myDailyReport.dailyprofile.tarikh=pageAdapter.myMonthlyReport.dailyprofile.click_tarikh;
                    pageAdapter.myDailyReport.dailyprofile.Clear();

                    pageAdapter.myDailyReport.dailyprofile.TitleView.setVisibility(View.VISIBLE);
                    pageAdapter.myDailyReport.dailyprofile.do_server_action(81, null, null);
                    disable_load=false;
                    break;
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Reads the device id that the database stores under meta key "device"/"id".
     */
    public static String getUniqueID(Context c1) {

        DatabaseHandler mOpenHelper = SignageApplication.getHelper(c1);
        return mOpenHelper.get_meta_data("device", "id");
    }



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		//Showing the Up button on actionbar
		actionBar.setHomeButtonEnabled(true);
		actionBar.setSubtitle("");

		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.report);

		DatabaseHandler mOpenHelper=BravivexApplication.getHelper(getApplicationContext());
		// Server address for the report pages comes from the database.
		nearby_svr = mOpenHelper.get_nearby_svr();

		isNotActivate= mOpenHelper.isActivate();

		android.widget.LinearLayout btn_layout = (LinearLayout)this
				.findViewById(R.id.event_list_buttons3);


		if (isNotActivate) {



			AdView av=(AdView)this.findViewById(R.id.adView1);
			if (av!=null){

				av.setAdListener(new ToastAdListener(this));


				AdRequest adRequest = new AdRequest.Builder().build();
				av.loadAd(adRequest);



			}


		} else {


			AdView av=(AdView)this.findViewById(R.id.adView1);
			if (av!=null){

				av.setEnabled(false);
				av.setVisibility(View.GONE);

				View view1=this.findViewById(R.id.adView1);
				if (btn_layout!=null){
					// Removing the ad from the button bar and hiding the bar frees its screen
					// space.
					btn_layout.removeView(view1);
					btn_layout.setVisibility(View.GONE);
				}


			}
		}


		settings = PreferenceManager
				.getDefaultSharedPreferences(FoodReport.this);

		userid = settings.getString("user_id_1", "");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// When extras are present, their value wins over the stored preference.
			this.userid = extras.getString("userid");

		}

		String device_id=getUniqueID(this);



		// Each report page gets the server, user and device id through the adapter.
		this.pageAdapter = new repPager(getSupportFragmentManager(), this.nearby_svr,this.userid,device_id);

		this.pager = (ViewPager) findViewById(R.id.myViewPager);

		this.pager.setAdapter(pageAdapter);
		// Keeps up to three pages on each side alive, so switching pages does not rebuild the
		// fragments.
		this.pager.setOffscreenPageLimit(3);

		// Monthly and daily pages can now post 300/301 here; the visit page gets the handler when
		// page 2 is selected.
		this.pageAdapter.myMonthlyReport.mHandler= this.mUpdateHandler;
		this.pageAdapter.myDailyReport.mHandler= this.mUpdateHandler;


        this.pager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {

                        Fragment fr = pageAdapter.fragments.get(arg0);

                        // The selected page's button turns darkmidgreen and the other two
                        // darkergreen.
                        switch(arg0) {

                            case 0:

                                ((Button)FoodReport.this.findViewById(R.id.monthly_summary_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                                ((Button)FoodReport.this.findViewById(R.id.cafe_visited_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                                ((Button)FoodReport.this.findViewById(R.id.daily_spending_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));

                                // The monthly page always clears the flag and reloads with action
                                // 81.
                                disable_load=false;

                                    FoodReport.this.pageAdapter.myMonthlyReport.dailyprofile.Clear();
                                    FoodReport.this.pageAdapter.myMonthlyReport.dailyprofile.TitleView.setVisibility(View.VISIBLE);
                                    FoodReport.this.pageAdapter.myMonthlyReport.dailyprofile.do_server_action(81, null, null);


                                break;

                            case 1:

                                ((Button)FoodReport.this.findViewById(R.id.monthly_summary_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                                ((Button)FoodReport.this.findViewById(R.id.cafe_visited_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                                ((Button)FoodReport.this.findViewById(R.id.daily_spending_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));

                                // Skips the reload when message 301 is already filling this page.
                                if (disable_load)
                                    break;

                                FoodReport.this.pageAdapter.myDailyReport.dailyprofile.bmonthly=false;
                                FoodReport.this.pageAdapter.myDailyReport.dailyprofile.Clear();
                                FoodReport.this.pageAdapter.myDailyReport.dailyprofile.TitleView.setVisibility(View.VISIBLE);
                                FoodReport.this.pageAdapter.myDailyReport.dailyprofile.do_server_action(81, null, null);

                                break;

							case 2:


								((Button)FoodReport.this.findViewById(R.id.cafe_visited_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
								((Button)FoodReport.this.findViewById(R.id.monthly_summary_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
								((Button)FoodReport.this.findViewById(R.id.daily_spending_id)).setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));

								if (disable_load)
									break;

								// Gives the visit page the handler before its load with action 80.
								FoodReport.this.pageAdapter.myVisitReport.visitprofile.mHandler=FoodReport.this.mUpdateHandler;
								FoodReport.this.pageAdapter.myVisitReport.visitprofile.Clear();

								FoodReport.this.pageAdapter.myVisitReport.visitprofile.TitleView.setVisibility(View.VISIBLE);
								FoodReport.this.pageAdapter.myVisitReport.visitprofile.do_server_action(80, null, null);

								break;
							case 3:


								// Leaves disable_load true, so going from page 3 to page 1 or 2
								// shows the old content until page 0 or a message clears the flag.
								disable_load=true;
                                break;

                        }

                    }

                });



		((Button)findViewById(R.id.monthly_summary_id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                // Button-to-page mapping: monthly 0, daily spending 1, cafe visited 2.
                pager.setCurrentItem(0);
				return;
			}
		});

		((Button)findViewById(R.id.cafe_visited_id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pager.setCurrentItem(2);

				return;
			}
		});


		((Button)findViewById(R.id.daily_spending_id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				pager.setCurrentItem(1);

				return;
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up button closes this screen instead of navigating to a parent.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
