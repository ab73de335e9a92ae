/*
 * Shows one Hijri month as a table of prayer times, with one row per day, starting from the month
 * that contains today. onCreate reads location and time zone from preferences, converts today's
 * Gregorian date to a tabular Hijri date, and steps back to the Gregorian date of that month's day
 * 1 (ayear/amonth/aday). CreateHijriMonth either fetches server times in getSolatdata or calls
 * mCreateHijriMonth directly, and mCreateHijriMonth rebuilds the view and calls InsertLayer once
 * per day. InsertLayer merges server times with rows in the local database, saving or updating
 * them, and lets DSolatCalc supply the times it shows. NextMonth and PrevMonth move h_y/h_m and
 * the start date by one month's length and then rebuild.
 */
package bravivex.waktusolat.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.Contact;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;
import com.ixremex.lib.baseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fields h_y/h_m and ayear/amonth/aday must move together: they are the Hijri month on screen
 * and the Gregorian date of its first day, and every rebuild reads both.
 */
public class SolatTimeList extends baseActivity {
    /**
     * Scratch Calendar that many methods reassign; no method relies on the value another left in
     * it.
     */
    private Calendar c;
    /**
     * Gregorian date of day 1 of the shown Hijri month; amonth is 0-based like Calendar.MONTH, so
     * it is passed straight to Calendar.set.
     */
    private int ayear,amonth,aday;
    /**
     * h_m runs 1..12 and indexes hijri_months as h_m-1; h_d is today's Hijri day after onCreate
     * and is set to 1 by month navigation.
     */
    public int h_m,h_d;
    /**
     * h_offset_d ends up holding today's Hijri day, which onCreate uses to find the month's first
     * Gregorian date; new_day_off receives the DAY_OF_WEEK of that first date.
     */
    private int h_y,h_offset_d,new_day_off;
    private int dayofweek;
    /**
     * Pixel size of each table cell; InsertDay and InsertDate read whatever values these hold when
     * they are called, so they must be set before each section is inflated.
     */
    private int xwidth=80;
    private int iday=0;
    private int iprev_day=-1,yheight=30;
    private LinearLayout ll;
    private boolean bstart=false;
    /**
     * Shared helper from SolatApplication; adb is its readable database, handed to
     * CheckIsDataExist for each row lookup.
     */
    private DatabaseHandler mOpenHelper;
    private SharedPreferences settings;
    /**
     * areazone is the zone code used for the server request and the database lookups; when it is
     * empty no fetch happens and rows with no JSON are drawn grey from computed times.
     */
    private String datestr="",areazone="",UniqueID,version="";
    private int hijri_offset;
    /**
     * Latitude, longitude, UTC offset in hours and height; these defaults remain only when
     * preference parsing fails.
     */
    private float GLT=3.1587f, GBT=101.7f;
    private float GMT=8.0f,HGT=0.0f;
    /**
     * One calculator is reused for every row; InsertLayer overwrites its Jakim* fields for each
     * day and then reads them back to fill the cells, so rows must be built one at a time.
     */
    private DSolatCalc solatcalc=null;
    /**
     * Today as zero-padded yyyy-MM-dd, so plain string comparison orders dates correctly:
     * "2024-03-05" sorts before "2024-03-15".
     */
    private String start_date="";

    /**
     * Reads the device id stored under meta section "device", key "id"; it is sent as uniqueid in
     * the server request.
     */
    public static String getUniqueID(Context ctx) {
        DatabaseHandler db=SolatApplication.getHelper(ctx);
        return db.get_meta_data("device","id");
    }

    /**
     * Owned jointly with getSolatdata: its constructor creates and shows the dialog, and
     * onPostExecute or onDestroy dismisses it and clears the field.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Replaced in onCreate by the helper's configured server; doInBackground prefixes it to the
     * request path.
     */
    private String download_svr="https://downloads.example/";

    private SQLiteDatabase adb;

    /**
     * Month names indexed by h_m-1 for the title bar.
     */
    String[] hijri_months={"Muharram","Safar","Rabiul Awwal","Rabiul Akhir","Jamadil Awwal","Jamadil Akhir","Rejab","Syaaban","Ramadan","Syawal","Zulkaedah","ZulHijja"};
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        UniqueID = getUniqueID(this);
        mOpenHelper = SolatApplication.getHelper(getApplicationContext());
        download_svr = mOpenHelper.get_download_svr();
        adb=mOpenHelper.getReadableDB();

        try {
            // All four values share one try block, so a parse failure on LAT also skips LONG,
            // HEIGHT2 and GMT2, and those keep their field defaults.
            GLT=Float.valueOf(settings.getString("LAT","3.1597"));
            GBT=Float.valueOf(settings.getString("LONG","101.70000"));
            HGT=Float.valueOf(settings.getString("HEIGHT2", "0"));
            GMT=Float.valueOf(settings.getString("GMT2","8"));  //GMT+8
        }
        catch (Exception e)
        {
        }

        // Device offset from UTC at the current instant, in hours, including daylight saving:
        // 28,800,000 ms / 3,600,000 = 8.0, and a half-hour zone gives 5.5.
        float GMTx=(float)TimeZone.getDefault().getOffset(new Date().getTime()) / (float)(60*1000*60);
        // Keeps the GMT2 preference following the device zone, so a stored value that no longer
        // matches is overwritten before the calculator is set up.
        if (GMTx!=GMT) {
            SharedPreferences.Editor spe = settings.edit();
            spe.putString("GMT2", String.valueOf(GMTx));
            spe.commit();
            GMT=GMTx;
        }

        // The calculator needs location and zone before any CalcSolatTime call made later by
        // InsertLayer.
        solatcalc=new DSolatCalc(getApplicationContext());
        solatcalc.calc_GLT=GLT;
        solatcalc.calc_GBT=GBT;
        solatcalc.GMT=GMT;

        // The version name is sent as the version request parameter and stays "" if the lookup
        // throws.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }

        // The layout must be set before big_frame can be found; ll is the container that every
        // rebuild clears and refills.
        setContentView(R.layout.fasting_calendar);
        activate_ads();
        ll=(LinearLayout)findViewById(R.id.big_frame);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float dpi = metrics.density ;

        String sh=settings.getString("HIJRI_OFFSET","0");
        // AUTOLOCATION defaults to true, which selects the detected LOC_CODE; turning it off uses
        // the manually chosen CODE.
        if (!settings.getBoolean("AUTOLOCATION", true)) {
            areazone = settings.getString("CODE", "");
        } else {
            areazone = settings.getString("LOC_CODE", "");
        }
        try
        {
            hijri_offset=0;
            if (sh!="")
                hijri_offset=Integer.valueOf(sh);
        }
        catch (Exception e)
        {
            hijri_offset=0;
        }
        hijri_offset=0; // the stored hijri offset is not applied here

        // today_month is 1-based (Calendar.MONTH + 1), and the switch blocks below turn it back
        // into a 0-based month.
        c=Calendar.getInstance();
        today_year=c.get(Calendar.YEAR);
        today_month=c.get(Calendar.MONTH)+1;
        today_day=c.get(Calendar.DATE);
        // Pads single digits, so month 3 becomes "03" and start_date reads like "2024-03-05".
        String sday=String.valueOf(today_month);
        if (sday.length()<2)
            sday="0"+sday;
        String stoday_day=String.valueOf(today_day);
        if (stoday_day.length()<2)
            stoday_day="0"+stoday_day;

        start_date=String.valueOf(today_year)+"-"+sday+"-"+stoday_day;

        int d=hijri_offset;
        dayofweek=c.get(Calendar.DAY_OF_WEEK);

        Log.d("WS","Currentday="+String.valueOf(today_day));
        // set_def_hijri is only logged; the def_hijri_* values used below are simply today's date.
        String set_def_hijri=settings.getString("hijri_date","2014-01-01");
        int def_hijri_year=today_year;
        int def_hijri_month=today_month;
        int def_hijri_day=today_day;
        Log.d("WS",set_def_hijri+" set def y="+String.valueOf(def_hijri_year)+" m="+String.valueOf(def_hijri_month)+" d="+String.valueOf(def_hijri_day));

        Calendar cStart = Calendar.getInstance();
        int prevmonth=-1;
        // Every case maps a month constant to the same number, so prevmonth equals
        // def_hijri_month-1 for months 1..12 and stays -1 otherwise.
        switch (def_hijri_month-1) {
            case (Calendar.JANUARY ):   { prevmonth=0; break; }
            case (Calendar.FEBRUARY ):  { prevmonth=1; break; }
            case (Calendar.MARCH ):     { prevmonth=2; break; }
            case (Calendar.APRIL ):     { prevmonth=3; break; }
            case (Calendar.MAY ):       { prevmonth=4; break; }
            case (Calendar.JUNE ):      { prevmonth=5;break; }
            case (Calendar.JULY ):      { prevmonth=6; break; }
            case (Calendar.AUGUST ):    { prevmonth=7; break; }
            case (Calendar.SEPTEMBER ): { prevmonth=8; break; }
            case (Calendar.OCTOBER ):   { prevmonth=9; break; }
            case (Calendar.NOVEMBER ):  { prevmonth=10; break; }
            case (Calendar.DECEMBER ):  { prevmonth=11; break; }
        }
        // Only the date fields are set, so cStart keeps the time of day from its getInstance call.
        cStart.set(def_hijri_year, prevmonth, def_hijri_day);

        int nextmonth=-1;
        switch (today_month-1) {
            case (Calendar.JANUARY ):   { nextmonth=0; break; }
            case (Calendar.FEBRUARY ):  { nextmonth=1; break; }
            case (Calendar.MARCH ):     { nextmonth=2; break; }
            case (Calendar.APRIL ):     { nextmonth=3; break; }
            case (Calendar.MAY ):       { nextmonth=4; break; }
            case (Calendar.JUNE ):      { nextmonth=5;break; }
            case (Calendar.JULY ):      { nextmonth=6; break; }
            case (Calendar.AUGUST ):    { nextmonth=7; break; }
            case (Calendar.SEPTEMBER ): { nextmonth=8; break; }
            case (Calendar.OCTOBER ):   { nextmonth=9; break; }
            case (Calendar.NOVEMBER ):  { nextmonth=10; break; }
            case (Calendar.DECEMBER ):  { nextmonth=11; break; }
        }

        Calendar cNow = Calendar.getInstance();
        cNow.set(today_year, nextmonth, today_day);

        // Both calendars hold today, with times of day taken moments apart, so diff is a few
        // milliseconds and diffDays is 0; it would move h_d only if the two dates differed.
        long diff = cNow.getTimeInMillis() - cStart.getTimeInMillis();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        Log.d("WS","day diff="+String.valueOf(diffDays));

        Log.d("WS","before offset "+String.valueOf(d)+" set def y="+String.valueOf(today_year)+" m="+String.valueOf(today_month+1)+" d="+String.valueOf(today_day));
        // Converts today to the tabular Hijri calendar and writes h_y, h_m and h_d, with h_m
        // 1-based.
        gregorian_to_hijri(def_hijri_year,def_hijri_month,def_hijri_day);
        Log.d("WS","hijri before h_y="+String.valueOf(h_y)+" h_m="+String.valueOf(h_m)+" h_d="+String.valueOf(h_d));
        // d is hijri_offset, which is 0 at this point.
        h_d+=d;
        h_d+=(int)diffDays;
        // cur_h_* record the Hijri date; the loop below updates them whenever it normalises h_d
        // into a later month.
        cur_h_d=h_d;
        cur_h_m=h_m;
        cur_h_y=h_y;
        int max_day=30;

        // Base month lengths alternate: odd months have 30 days and even months 29, so Muharram
        // (1) has 30 and Safar (2) has 29.
        if (h_m%2==1)
            max_day=30;
        else
            max_day=29;

        String def_max_day="0";
        // The metadata key here is "<m>_maxday" without a year, while the later methods use
        // "<y>_<m>_maxday". A value of ">" adds a day, "<" removes one and "<<" removes two, and
        // any other value keeps the base length; for example, month 9 with "<" gets 29.
        def_max_day=mOpenHelper.get_meta_data("hijri", String.valueOf(h_m)+"_maxday" ,def_max_day);
        if (def_max_day.equals(">")) {
            max_day=max_day+1;
        } else
        if (def_max_day.equals("<")) {
            max_day=max_day-1;
        } else
        if (def_max_day.equals("<<")) {
            max_day=max_day-2;
        }

        // Carries excess days into following months and rolls the year after month 12; for example
        // h_m=8 (29 days) with h_d=31 becomes h_m=9, h_d=2.
        while (h_d>max_day) {
            h_m++;
            h_d = h_d - max_day;
            if (h_m > 12) {
                h_y++;
                h_m = 1;
            }
            // Recomputes the length for the new month before the loop checks h_d again.
            if (h_m%2==1)
                max_day=30;
            else
                max_day=29;

            def_max_day="0";
            def_max_day=mOpenHelper.get_meta_data("hijri", String.valueOf(h_m)+"_maxday" ,def_max_day);
            if (def_max_day.equals(">")) {
                max_day=max_day+1;
            } else
            if (def_max_day.equals("<")) {
                max_day=max_day-1;
            } else
            if (def_max_day.equals("<<")) {
                max_day=max_day-2;
            }
            cur_h_d=h_d;
            cur_h_m=h_m;
            cur_h_y=h_y;
        }

        Log.d("WS","hijri after offset h_y="+String.valueOf(h_y)+" h_m="+String.valueOf(h_m)+" h_d="+String.valueOf(h_d)+" max="+String.valueOf(max_day));

        int _today_month=-1;

        switch (today_month-1) {
            case (Calendar.JANUARY ):   { _today_month=0; break;  }
            case (Calendar.FEBRUARY ):  { _today_month=1; break;  }
            case (Calendar.MARCH ):     { _today_month=2; break;  }
            case (Calendar.APRIL ):     { _today_month=3; break;  }
            case (Calendar.MAY ):       { _today_month=4; break;  }
            case (Calendar.JUNE ):      { _today_month=5; break; }
            case (Calendar.JULY ):      { _today_month=6; break;  }
            case (Calendar.AUGUST ):    { _today_month=7; break;  }
            case (Calendar.SEPTEMBER ): { _today_month=8; break;  }
            case (Calendar.OCTOBER ):   { _today_month=9; break;  }
            case (Calendar.NOVEMBER ):  { _today_month=10; break; }
            case (Calendar.DECEMBER ):  { _today_month=11; break; }
        }

        // h_offset_d has not been assigned yet and is still 0, so the date logged below is today.
        c=Calendar.getInstance();
        c.set(today_year, _today_month, today_day);
        c.add(Calendar.DATE, h_offset_d);
        int year=c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DATE);
        Log.d("WS","grego after offset year="+String.valueOf(year)+" month="+String.valueOf(month+1)+" day="+String.valueOf(day));
        Log.d("WS"," new hijri="+String.valueOf(h_d)+"/"+String.valueOf(h_m)+"/"+String.valueOf(h_y));
        // h_offset_d now holds today's Hijri day.
        h_offset_d=h_d;

        // Steps back h_d-1 days to the first day of the Hijri month: Hijri day 10 gives today
        // minus 9 days, and day 1 gives today itself.
        c=Calendar.getInstance();
        c.add(Calendar.DATE, -h_offset_d+1);
        ayear=c.get(Calendar.YEAR);
        amonth=c.get(Calendar.MONTH);
        aday=c.get(Calendar.DATE);

        // First render; navigation later calls the same method after adjusting the state.
        CreateHijriMonth();
    }

    /**
     * Returns 1 when the screen is wider than tall and 2 otherwise.
     */
    public int getScreenOrientation(){
       if(getResources().getDisplayMetrics().widthPixels>getResources().getDisplayMetrics().heightPixels){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Builds the yyyy-MM-dd string of the month's first day and chooses between an asynchronous
     * server fetch and a direct render.
     */
    void CreateHijriMonth() {
        c=Calendar.getInstance();
        c.set(ayear,amonth,aday);
        // iday is reset and adding 0 leaves c on the start date, so csday is day 1 of the month.
        new_day_off=c.get(Calendar.DAY_OF_WEEK);
        iday=0;
        c=Calendar.getInstance();
        c.set(ayear,amonth,aday);
        c.add(Calendar.DATE, iday);
        int year=c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH)+1;
        int day=c.get(Calendar.DATE);
        String sday=String.valueOf(month);
        if (sday.length()<2)
            sday="0"+sday;
        String sday1=String.valueOf(day);
        if (sday1.length()<2)
            sday1="0"+sday1;
        String csday=String.valueOf(year)+"-"+sday+"-"+sday1;

        // With a zone code and svr_calc_latlng false, the fetch runs on the thread pool and its
        // result reaches mCreateHijriMonth through onPostExecute; otherwise the table is built at
        // once with no JSON.
        if (areazone.length() > 0) {
            if (solatcalc.svr_calc_latlng==false)
                new getSolatdata(csday).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SolatTimeList.this);
            else
                mCreateHijriMonth(null);
        } else {
            mCreateHijriMonth(null);
        }
    }

    /**
     * Rebuilds the whole month table from ayear/amonth/aday and h_y/h_m. It touches views, so it
     * runs on the UI thread (directly, or from onPostExecute); jarray may be null.
     */
    void mCreateHijriMonth(JSONArray jarray) {

        // Clearing first makes repeated navigation replace the table instead of appending to it.
        ll.removeAllViews();

        xwidth=80;
        iday = 0;
        iprev_day = -1;
        yheight = 30;
        bstart = false;

        LayoutInflater inflater =(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Wrapper layer that InsertTitle fills with the title bar; it is added to ll after the
        // title is inserted.
        View vb = inflater.inflate(R.layout.layerui, null);

        // The title uses the full screen width before xwidth is narrowed for the table columns.
        xwidth=SolatTimeList.getWidth(this);
        yheight=130;


        c=Calendar.getInstance();
        c.set(ayear,amonth,aday);
        new_day_off=c.get(Calendar.DAY_OF_WEEK);

        View vtitle = this.InsertTitle(vb);
        TextView ttitle = (TextView) vtitle.findViewById(R.id.txtLabel);
        ttitle.setText(hijri_months[h_m-1]+", "+String.valueOf(h_y));

        ll.addView(vb);

        // Nine columns share the width (date plus eight times), and the +1 covers truncation: a
        // 1080 px screen gives 121 px cells.
        xwidth=SolatTimeList.getWidth(this)/9+1;
        yheight=70;
        View vs = this.InsertLayerDay();

        // Both orientations give 90 px rows.
        if (getScreenOrientation()==1)
            yheight=90;
        else
            yheight=90;

        int max_day=30;

        if (h_m%2==1)
            max_day=30;
        else
            max_day=29;

        String def_max_day="0";
        // Per-year key "<y>_<m>_maxday", with the same adjustment symbols as in onCreate.
        def_max_day=mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"+String.valueOf(h_m)+"_maxday" ,def_max_day);
        if (def_max_day.equals(">")) {
            max_day=max_day+1;
        } else
        if (def_max_day.equals("<")) {
            max_day=max_day-1;
        } else
        if (def_max_day.equals("<<")) {
            max_day=max_day-2;
        }
        // One row per Hijri day, so the table has between 27 and 31 rows depending on the
        // adjustment.
        final int lic=max_day;
        for (int i = 0; i < lic; i++) {
                // Row i shows the start date plus i days, because iday is read before it is
                // incremented.
                c=Calendar.getInstance();
                c.set(ayear,amonth,aday);
                c.add(Calendar.DATE, iday);
                int year=c.get(Calendar.YEAR);
                int month=c.get(Calendar.MONTH);
                int day=c.get(Calendar.DATE);
                iday++;
                // datestr is rebuilt below as zero-padded yyyy-MM-dd, the form compared with each
                // entry's "tarikh" field and with start_date.
                datestr = String.valueOf(day) + "/" + String.valueOf(month+1);
                String sday=String.valueOf(month+1);
                if (sday.length()<2)
                    sday="0"+sday;
                String sday1=String.valueOf(day);
                if (sday1.length()<2)
                    sday1="0"+sday1;

                datestr=String.valueOf(year)+"-"+sday+"-"+sday1;

                // find date
                int found_index=0;
                // Linear search; the first matching entry wins and entries that throw
                // JSONException are skipped. When nothing matches, found_index ends at the array
                // length, but null is passed in that case.
                boolean dayfound=false;
                if (jarray!=null)
                    for (found_index=0;found_index<jarray.length();found_index++) {
                        try {
                            if (jarray.getJSONObject(found_index).getString("tarikh").equals(datestr))
                            {
                                dayfound=true;
                                break;
                            }
                        }
                        catch (JSONException e)
                        {}
                    }

                // Recomputes the same month length as lic, using the same key.
                int max1_day=30;

                if (h_m%2==1)
                    max1_day=30;
                else
                    max1_day=29;

                String def_max1_day="0";
                def_max1_day=mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"+String.valueOf(h_m)+"_maxday" ,def_max1_day);
                if (def_max1_day.equals(">")) {
                    max1_day=max1_day+1;
                } else
                if (def_max1_day.equals("<")) {
                    max1_day=max1_day-1;
                } else
                if (def_max1_day.equals("<<")) {
                    max1_day=max1_day-2;
                }

                // iday has already been advanced to i+1, so it is the 1-based Hijri day number
                // shown in the row; the cap keeps it within the month length.
                if (iday>max1_day)
                    iday=max1_day;

                // JSON is passed only when this date has a matching entry, so inside InsertLayer a
                // non-null jd always means server data for that day.
                if (dayfound)
                    this.InsertLayer(iday, datestr, found_index, jarray,year,month+1,day,true);
                else
                    this.InsertLayer(iday, datestr, 0, null,year,month+1,day,false);
        }
    }

    /**
     * Moves forward by the length of the current month, read before h_m changes: a normal month 9
     * of 30 days moves the start date 30 days ahead and sets h_m to 10.
     */
    public void NextMonth() {
        int max_day=30;

        if (h_m%2==1)
            max_day=30;
        else
            max_day=29;

        String def_max_day="0";
        def_max_day=mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"+String.valueOf(h_m)+"_maxday" ,def_max_day);
        if (def_max_day.equals(">")) {
            max_day=max_day+1;
        } else
        if (def_max_day.equals("<")) {
            max_day=max_day-1;
        } else
        if (def_max_day.equals("<<")) {
            max_day=max_day-2;
        }

        // iday is reused as the day shift; CreateHijriMonth resets it to 0 afterwards.
        iday=max_day;
        h_d=1;
        c=Calendar.getInstance();
        c.set(ayear, amonth, aday);
        c.add(Calendar.DATE,iday);
        ayear=c.get(Calendar.YEAR);
        amonth=c.get(Calendar.MONTH);
        aday=c.get(Calendar.DATE);

        // The increment comes after the shift because the shift must use the length of the month
        // being left.
        h_m++;
        if (h_m>12) {
            h_m=1;
            h_y++;
        }
        CreateHijriMonth();
    }

    /**
     * Decrements first, so the backward shift uses the length of the month being entered: h_m=1
     * becomes 12 with h_y-1, and a 29-day ZulHijja moves the start 29 days back.
     */
    public void PrevMonth() {
        h_m--;
        if (h_m==0) {
            h_m=12;
            h_y--;
        }

        int max_day=30;

        if (h_m%2==1)
            max_day=30;
        else
            max_day=29;

        String def_max_day="0";
        def_max_day=mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"+String.valueOf(h_m)+"_maxday" ,def_max_day);
        if (def_max_day.equals(">")) {
            max_day=max_day+1;
        } else
        if (def_max_day.equals("<")) {
            max_day=max_day-1;
        } else
        if (def_max_day.equals("<<")) {
            max_day=max_day-2;
        }

        iday=max_day;
        h_d=1;
        c=Calendar.getInstance();
        c.set(ayear, amonth, aday);
        c.add(Calendar.DATE, -iday);
        ayear=c.get(Calendar.YEAR);
        amonth=c.get(Calendar.MONTH);
        aday=c.get(Calendar.DATE);

        CreateHijriMonth();
    }

    /**
     * Converts dp to pixels as dp*densityDpi/160 with truncating integer division: 10 dp at 480
     * dpi gives 30.
     */
    public static int getDPI(int dp, DisplayMetrics metrics) {
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Width in pixels of the default display, read through WindowManager so any Context can call
     * it.
     */
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.x;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dismisses a dialog still showing from an unfinished fetch so it does not outlive the
     * activity's window.
     */
    @Override
    protected void onDestroy() {
        if (mProgressDialog!=null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog=null;
        super.onDestroy();
    }

    /**
     * Inflates the title bar into v's layer_id layout and wires its next/prev areas to
     * NextMonth/PrevMonth; the caller sets the month text afterwards.
     */
    View InsertTitle(View v) {
        LayoutInflater inflater =(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vd = inflater.inflate(R.layout.hijri_title, null);
        LinearLayout ld = (LinearLayout) v.findViewById(R.id.layer_id);
        ld.addView(vd);
        LinearLayout prev=(LinearLayout)vd.findViewById(R.id.prev);
        LinearLayout next=(LinearLayout)vd.findViewById(R.id.next);
        if (next!=null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NextMonth();
                }
            });
        }
        if (prev!=null) {
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PrevMonth();
                }
            });
        }
        // The inline progress view is hidden because loading is shown by the separate
        // ProgressDialog.
        View progress=(View)vd.findViewById(R.id.pbHeaderProgress);
        progress.setVisibility(View.GONE);

        return vd;
    }

    /**
     * Inflates one time cell (timeui) into v's layer_id row and sizes its layoutday to the current
     * xwidth by yheight.
     */
    View InsertDay(View v,boolean bselect) {
        LayoutInflater inflater =(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vd = inflater.inflate(R.layout.timeui, null);
        LinearLayout ld = (LinearLayout) v.findViewById(R.id.layer_id);
        ld.addView(vd);

        LinearLayout rl=(LinearLayout)vd.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(xwidth,yheight);
        rl.setLayoutParams(param);

        return vd;
    }

    /**
     * Same as InsertDay but with the dateui layout, which has a second text field; it is used for
     * the header labels and each row's date column.
     */
    View InsertDate(View v,boolean bselect) {
        LayoutInflater inflater =(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vd = inflater.inflate(R.layout.dateui, null);
        LinearLayout ld = (LinearLayout) v.findViewById(R.id.layer_id);
        ld.addView(vd);

        LinearLayout rl=(LinearLayout)vd.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(xwidth,yheight);
        rl.setLayoutParams(param);

        return vd;
    }

    /**
     * Builds the header row of nine labels; their order must match the column order InsertLayer
     * uses for each day.
     */
    View InsertLayerDay() {
        LayoutInflater inflater =(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vs = inflater.inflate(R.layout.layerui, null);
        View vu;
        boolean bselect=false;
        vu=InsertDate(vs,bselect);
        TextView tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("DATE");  // date
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("IMSAK");  // Imsak
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("SUBUH");  // Subuh
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("SYURUK");  // Syuruk
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("DHUHA");  // Dhuha
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("ZOHOR");  // Zohor
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("ASAR");  // Asar
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("MAGHRIB");  // Maghrib
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        vu=InsertDate(vs,bselect);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText("ISYAK");  // Isyak
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        ll.addView(vs);
        return vs;
    }
    /**
     * Set once in onCreate, with today_month 1-based; used to highlight today's row and to limit
     * which rows are saved.
     */
    int today_year, today_month, today_day;
    /**
     * Hold today's normalised Hijri date from onCreate.
     */
    private int cur_h_y, cur_h_m, cur_h_d;

    /**
     * Builds one day row. day is the Hijri day number, sday the Gregorian date as yyyy-MM-dd, and
     * cmonth is 1-based. jd is non-null only when the server returned this date, and arr_index is
     * its position in jd.
     */
    View InsertLayer(int day,String sday,int arr_index, JSONArray jd, int cyear, int cmonth, int cday, boolean bselect) {
        // Set only when the database query returns a cursor with no rows.
        boolean bNoData=false;
        String _Imsak="";
        String _Subuh="";
        String _Syuruk="";
        String _Zohor="";
        String _Asar="";
        String _Maghrib="";
        String _Isyak="";

        String _db_ws_Imsak = "";
        String _db_ws_Subuh = "";
        String _db_ws_Syuruk = "";
        String _db_ws_Zohor = "";
        String _db_ws_Asar = "";
        String _db_ws_Maghrib = "";
        String _db_ws_Isyak = "";

        int day_color=0;
        try {
            // With no server data and no zone, the row shows the calculator's own times and its
            // date cell is grey.
            if ((jd==null) && (areazone.length()<=0)) {
                solatcalc.use_jakim_time=false;
                day_color= Color.rgb(128, 128, 128);
            } else {
                day_color= Color.rgb(255, 255, 0);

                // Looks up the stored row for this zone and date on each call.
                Cursor tud = mOpenHelper.CheckIsDataExist(adb,areazone, sday);

                if (tud != null) {
                    // No stored row: the date cell turns white unless a save below turns it yellow
                    // again.
                    if (!tud.moveToFirst()) {
                        day_color = Color.rgb(255, 255, 255);
                        bNoData=true;
                        Log.d("WS","not found="+sday);
                    } else {
                        Log.d("WS","found="+sday);
                        // Each column is read only if the cursor has it; SQL NULL and the text
                        // "null" both become "", which later comparisons treat as no stored value.
                        int ws_Imsak = tud.getColumnIndex("ws_imsak");
                        if (ws_Imsak >= 0) {
                            _db_ws_Imsak = tud.getString(ws_Imsak);
                            if (_db_ws_Imsak!=null) {
                                Log.d("WS", "Imsak " + tud.getString(ws_Imsak));
                                if (_db_ws_Imsak.equals("null"))
                                    _db_ws_Imsak = "";
                            }
                            else
                                _db_ws_Imsak="";
                        }

                        int ws_Subuh = tud.getColumnIndex("ws_subuh");
                        if (ws_Subuh >= 0) {
                            _db_ws_Subuh = tud.getString(ws_Subuh);
                            if (_db_ws_Subuh!=null) {
                                Log.d("WS", "Subuh=" + tud.getString(ws_Subuh));
                                if (_db_ws_Subuh.equals("null"))
                                    _db_ws_Subuh = "";
                            }
                            else
                                _db_ws_Subuh="";
                        }

                        int ws_Syuruk = tud.getColumnIndex("ws_syuruk");
                        if (ws_Syuruk >= 0) {
                            _db_ws_Syuruk = tud.getString(ws_Syuruk);
                            if (_db_ws_Syuruk!=null) {
                                Log.d("WS", "Syuruk=" + tud.getString(ws_Syuruk));
                                if (_db_ws_Syuruk.equals("null"))
                                    _db_ws_Syuruk = "";
                            }
                            else
                                _db_ws_Syuruk="";
                        }

                        int ws_zohor = tud.getColumnIndex("ws_zohor");
                        if (ws_zohor >= 0) {
                            _db_ws_Zohor = tud.getString(ws_zohor);
                            if (_db_ws_Zohor!=null) {
                                Log.d("WS", "Zohor " + tud.getString(ws_zohor));
                                if (_db_ws_Zohor.equals("null"))
                                    _db_ws_Zohor = "";
                            }
                            else
                                _db_ws_Zohor="";
                        }

                        int ws_Asar = tud.getColumnIndex("ws_asar");
                        if (ws_Asar >= 0) {
                            _db_ws_Asar = tud.getString(ws_Asar);
                            if (_db_ws_Asar!=null) {
                                Log.d("WS", "ASAR=" + tud.getString(ws_Asar));
                                if (_db_ws_Asar.equals("null"))
                                    _db_ws_Asar = "";
                            }
                            else
                                _db_ws_Asar="";
                        }

                        int ws_Maghrib = tud.getColumnIndex("ws_maghrib");
                        if (ws_Maghrib >= 0) {
                            _db_ws_Maghrib = tud.getString(ws_Maghrib);
                            if (_db_ws_Maghrib!=null) {
                                Log.d("WS", "Maghrib=" + tud.getString(ws_Maghrib));
                                if (_db_ws_Maghrib.equals("null"))
                                    _db_ws_Maghrib = "";
                            }
                            else
                                _db_ws_Maghrib="";
                        }

                        int ws_Isyak = tud.getColumnIndex("ws_isyak");
                        if (ws_Isyak >= 0) {
                            _db_ws_Isyak = tud.getString(ws_Isyak);
                            if (_db_ws_Isyak!=null) {
                                Log.d("WS", "ISYAK=" + tud.getString(ws_Isyak));
                                if (_db_ws_Isyak.equals("null"))
                                    _db_ws_Isyak = "";
                            }
                            else
                                _db_ws_Isyak="";
                        }

                    }
                    // The cursor is closed whether or not a row was found.
                    tud.close();
                }

                // Server values take priority over stored ones. A missing key makes getString
                // throw, which jumps to the catch, skips CalcSolatTime, and leaves the cells
                // showing whatever the calculator held from the previous row.
                if (jd!=null) {
                    _Imsak=jd.getJSONObject(arr_index).getString("Imsak");
                    _Subuh=jd.getJSONObject(arr_index).getString("Subuh");
                    _Syuruk=jd.getJSONObject(arr_index).getString("Syuruk");
                    _Zohor=jd.getJSONObject(arr_index).getString("Zohor");
                    _Asar=jd.getJSONObject(arr_index).getString("Asar");
                    _Maghrib=jd.getJSONObject(arr_index).getString("Maghrib");
                    _Isyak=jd.getJSONObject(arr_index).getString("Isyak");
                } else
                if (bNoData==false) {
                    _Imsak=_db_ws_Imsak;
                    _Subuh=_db_ws_Subuh;
                    _Syuruk=_db_ws_Syuruk;
                    _Zohor=_db_ws_Zohor;
                    _Asar=_db_ws_Asar;
                    _Maghrib=_db_ws_Maghrib;
                    _Isyak=_db_ws_Isyak;
                }

                // A new row is stored only when it came from the server and the database has none
                // for this date.
                if ((bNoData==true) && (jd!=null)) { // save to database

                    Log.d("WS", "today_date"+String.valueOf(today_year) + "-" + String.valueOf(today_month) + "-" + String.valueOf(today_day));
                    Log.d("WS", "prog_date"+String.valueOf(cyear) + "-" + String.valueOf(cmonth) + "-" + String.valueOf(cday));

                    // Zero-padded strings compare like dates, so only today and later are saved.
                    if (sday.compareTo(start_date) >= 0) {
                        boolean is_save=true;
                        // diffDays counts days from today to this row's date: today 2024-03-05 and
                        // row 2024-03-25 give 20.
                        Calendar cStart = Calendar.getInstance();
                        int _today_month=-1;
                        switch (today_month-1) {
                            case (Calendar.JANUARY ):   { _today_month=0; break;  }
                            case (Calendar.FEBRUARY ):  { _today_month=1; break;  }
                            case (Calendar.MARCH ):     { _today_month=2; break;  }
                            case (Calendar.APRIL ):     { _today_month=3; break;  }
                            case (Calendar.MAY ):       { _today_month=4; break;  }
                            case (Calendar.JUNE ):      { _today_month=5; break; }
                            case (Calendar.JULY ):      { _today_month=6; break;  }
                            case (Calendar.AUGUST ):    { _today_month=7; break;  }
                            case (Calendar.SEPTEMBER ): { _today_month=8; break;  }
                            case (Calendar.OCTOBER ):   { _today_month=9; break;  }
                            case (Calendar.NOVEMBER ):  { _today_month=10; break; }
                            case (Calendar.DECEMBER ):  { _today_month=11; break; }
                        }
                        cStart.set(today_year, _today_month, today_day);
                        long lbT=cStart.getTimeInMillis();
                        Calendar cNow = Calendar.getInstance();
                        int _pg_month=-1;
                        switch (cmonth-1) {
                            case (Calendar.JANUARY ):   { _pg_month=0; break;  }
                            case (Calendar.FEBRUARY ):  { _pg_month=1; break;  }
                            case (Calendar.MARCH ):     { _pg_month=2; break;  }
                            case (Calendar.APRIL ):     { _pg_month=3; break;  }
                            case (Calendar.MAY ):       { _pg_month=4; break;  }
                            case (Calendar.JUNE ):      { _pg_month=5; break; }
                            case (Calendar.JULY ):      { _pg_month=6; break;  }
                            case (Calendar.AUGUST ):    { _pg_month=7; break;  }
                            case (Calendar.SEPTEMBER ): { _pg_month=8; break;  }
                            case (Calendar.OCTOBER ):   { _pg_month=9; break;  }
                            case (Calendar.NOVEMBER ):  { _pg_month=10; break; }
                            case (Calendar.DECEMBER ):  { _pg_month=11; break; }
                        }
                        cNow.set(cyear, _pg_month, cday);
                        long lbN=cNow.getTimeInMillis();
                        long diff = lbN - lbT;
                        long diffDays = diff / (24 * 60 * 60 * 1000);

                        // nd is the number of rows stored for this zone from start_date on;
                        // together with diffDays it decides whether to save.
                        int nd=mOpenHelper.getSolatTimeCount(areazone,start_date);
                        Log.d("WS","count="+String.valueOf(nd)+" diff="+String.valueOf(diffDays));
                        // skip saving only when there are already 15 stored days and the date is 15+ days ahead
                        if ((nd>=15) && (diffDays>=15))
                            is_save=false;

                        if (is_save) {
                            Contact c = new Contact(0, areazone, cday, cmonth, cyear, _Imsak, _Subuh, _Syuruk, _Zohor, _Asar, _Maghrib, _Isyak);
                            mOpenHelper.addWaktuSolat(c, sday);
                            // A newly saved row shows yellow instead of the white set for a
                            // missing row.
                            day_color= Color.rgb(255, 255, 0);
                            Log.d("WS","added="+sday);
                        }
                    }
                } else
                if (!bNoData) {
                    // A stored row exists: any non-empty stored time that differs from the current
                    // value triggers an update. When jd is null the current values came from that
                    // same row, so an update happens only when server times differ from stored
                    // ones.
                    boolean time_diff=false;
                    if (!_db_ws_Imsak.isEmpty())
                        if (_Imsak.equals(_db_ws_Imsak)==false) {
                            time_diff=true;
                        }

                    if (!_db_ws_Subuh.isEmpty())
                        if (_Subuh.equals(_db_ws_Subuh)==false) {
                            time_diff=true;
                        }

                    if (!_db_ws_Syuruk.isEmpty())
                        if (_Syuruk.equals(_db_ws_Syuruk)==false) {
                            time_diff=true;
                        }

                    if (!_db_ws_Zohor.isEmpty())
                        if (_Zohor.equals(_db_ws_Zohor)==false) {
                            time_diff=true;
                        }

                    if (!_db_ws_Asar.isEmpty())
                        if (_Asar.equals(_db_ws_Asar)==false) {
                            time_diff=true;
                        }

                    if (!_db_ws_Maghrib.isEmpty())
                        if (_Maghrib.equals(_db_ws_Maghrib)==false) {
                            time_diff=true;
                        }

                    if (!_db_ws_Isyak.isEmpty())
                        if (_Isyak.equals(_db_ws_Isyak)==false) {
                            time_diff=true;
                        }

                    if (time_diff) {
                        Log.d("WS","time_diff");
                        Contact c = new Contact(0, areazone, cday, cmonth, cyear, _Imsak, _Subuh, _Syuruk, _Zohor, _Asar, _Maghrib, _Isyak);
                        mOpenHelper.updateWaktuSolat(c, sday);
                    }
                }

                // Neither server nor stored data: the calculator computes the times and the date
                // cell is grey.
                if ((jd==null) && (bNoData)) {
                    solatcalc.use_jakim_time=false;
                    day_color= Color.rgb(128, 128, 128);
                } else {
                    // Loads this row's chosen times into the calculator's Jakim fields with
                    // use_jakim_time on; the cells below read these fields back after
                    // CalcSolatTime runs.
                    solatcalc.day_cache=false;
                    solatcalc.use_jakim_time=true;
                    solatcalc.bgetfromdb=false;
                    solatcalc.JakimIsyak=_Isyak;
                    solatcalc.JakimMaghrib=_Maghrib;
                    solatcalc.JakimAsar=_Asar;
                    solatcalc.JakimZohor=_Zohor;
                    solatcalc.JakimSyuruk=_Syuruk;
                    solatcalc.JakimSubuh=_Subuh;
                    solatcalc.JakimImsak=_Imsak;
                }
            }

            // Runs for this row's Gregorian date with a 1-based month; DhuhaTime shown below comes
            // from this call. A non-zero calc_method turns the date cell grey whatever was chosen
            // above.
            solatcalc.CalcSolatTime(true, getApplicationContext(),cyear,cmonth,cday,"list",false);
            if (solatcalc.calc_method!=0)
                day_color= Color.rgb(128, 128, 128);

        } catch(JSONException e) {
        }
        boolean set_sel=bselect;

        LayoutInflater inflater =(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vs = inflater.inflate(R.layout.layerui, null);

        // First column: Hijri day number on top and the Gregorian date below, with the background
        // chosen above.
        View vu = this.InsertDate(vs,set_sel);
        TextView tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(String.valueOf(day));  // day
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        // Green is the fallback, replaced by day_color whenever that is non-zero.
        llz.setBackgroundColor(Color.rgb(0,255, 0));
        if (day_color!=0)
            llz.setBackgroundColor(day_color);

        tv=(TextView)vu.findViewById(R.id.time_id);
        tv.setText(sday);  // date
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.JakimImsak);  // Imsak
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        // The row for today's Gregorian date is green in every time cell; other rows alternate
        // blue shades by Hijri day parity, darker on even days.
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day%2==0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));

        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.JakimSubuh);  // Subuh
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day%2==0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));


        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.JakimSyuruk);  // Syuruk
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day%2==0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));

        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.DhuhaTime);  // Dhuha
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day%2==0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));

        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.JakimZohor);  // Zohor
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day%2==0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));

        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.JakimAsar);  // Asar
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day % 2 == 0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));

        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.JakimMaghrib);  // Maghrib
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day % 2 == 0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));

        vu=this.InsertDay(vs,set_sel);
        tv=(TextView)vu.findViewById(R.id.from_id);
        tv.setText(solatcalc.JakimIsyak);  // Isyak
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        llz=(LinearLayout)vu.findViewById(R.id.layoutday1);
        if ((today_year==cyear) && (today_month==cmonth) && (today_day==cday))
            llz.setBackgroundColor(Color.rgb(0, 255, 0));
        else
            if (day % 2 == 0)
                llz.setBackgroundColor(Color.rgb(0, 128, 255));
            else
                llz.setBackgroundColor(Color.rgb(0, 192, 255));

        // The row is appended after the header and the rows before it, so calls must come in day
        // order.
        ll.addView(vs);

        return vs;
    }

    /**
     * Background fetch of the month's server times, handed back to mCreateHijriMonth on the UI
     * thread.
     */
    public class getSolatdata extends AsyncTask<Context, Void, JSONArray> {
        JSONArray jArray;
        String adate;

        /**
         * Runs on the creating thread, which is the UI thread through CreateHijriMonth, so the
         * dialog is showing before the work starts.
         */
        getSolatdata(String adate) {
            super();
            mProgressDialog = new ProgressDialog(SolatTimeList.this);
            mProgressDialog.setMessage("Getting data...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);

            mProgressDialog.show();
            this.adate=adate;
        }

        @Override
        protected JSONArray doInBackground(Context... ctx) {

            // The query carries the first day, zone, device id, OS release and app version, and
            // asks for 32 entries, more than the 31-row maximum of a month with a ">" adjustment.
            String download_path = "&tarikh=" + adate;
            download_path += "&areacode=" + areazone;
            download_path += "&uniqueid=" + UniqueID;
            download_path += "&osversion=" + Build.VERSION.RELEASE;
            download_path += "&version=" + version;
            download_path += "&limit=32";
            download_path = download_svr + "apps/solatdata.php?" + download_path;

            Log.d("WS",download_path);

            jArray = null;
            try {
                Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
                // Any failure returns null, so the month is still drawn from stored rows or
                // calculated times.
                jArray = JSONfunctions.getJSONfromURL(download_path);
                if (jArray!=null) {
                    Log.d("WS",jArray.toString(4));
                }
            } catch (JSONException e) {
                jArray = null;
            } catch (Exception e) {
                jArray = null;
            }
            return jArray;
        }

        @Override
        protected void onPostExecute(JSONArray jArray) {
            mCreateHijriMonth(jArray);
            if (mProgressDialog!=null)
                mProgressDialog.dismiss();
            mProgressDialog=null;
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Converts a Gregorian date with a 1-based month to the tabular Hijri calendar. It writes the
     * result to h_y/h_m/h_d and reuses its parameters as scratch variables.
     */
    private void gregorian_to_hijri(int y, int m, int d)
    {
        int i_julianday;
        int i_l,i_n;
        int i_j;

        // Dates after 14 October 1582 use the Gregorian Julian-day formula and earlier ones the
        // Julian-calendar formula. Java division truncates toward zero, so (m-14)/12 is -1 for
        // January and February and 0 for March to December.
        if ((y>1582) || ((y == 1582) && (m>10)) || ((y == 1582) && (m == 10) && (d> 14)))
            i_julianday = (1461*(y+4800+(m-14)/12))/4+(367*(m-2-12*((m-14)/12)))/12-(3*((y+4900+(m-14)/12)/100))/4+d-32075;
        else
            i_julianday = 367*y-(7*(y+5001+(m-9)/7))/4+(275*m)/9+d+1729777;

        // Julian day number to tabular Islamic date
        i_l = i_julianday - 1937808;
        // All steps are integer arithmetic whose truncation the formula depends on, so changing
        // any type to floating point alters the result.
        i_n = (i_julianday - 1937809) / 10631;
        i_l = i_l - (i_n*10631) + 354;
        i_j = ((10985-i_l) / 5316) * ((50*i_l) / 17719) + (i_l / 5670) * ((43*i_l) / 15238);
        i_l = i_l - (((30-i_j) / 15) * ((17719*i_j) / 50)) - ((i_j / 16) * ((15238*i_j) / 43)) + 29;
        // Month and day are taken from the remaining day count, and the year from the cycle count
        // i_n and year-in-cycle i_j.
        m = (24*i_l) / 709;
        d = i_l - (709*m) / 24;
        y = 30*i_n + i_j - 30;
        h_y=y;
        h_m=m;
        h_d=d;
    }
}
