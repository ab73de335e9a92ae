/*
 * Draws a Hijri month as a grid in a LinearLayout. Each cell shows a Hijri day number and the
 * matching Gregorian day of the month, and the user can shorten or lengthen any Hijri month.
 * init_calendar works out today's Hijri date and the Gregorian date of day 1 of its month.
 * CreateHijriMonth then adds a weekday header and five or six week rows, and NextMonth and
 * PrevMonth move that anchor date by one month's length before redrawing. Month lengths follow an
 * odd/even rule of 30 or 29 days, adjusted by per-month override symbols kept in DatabaseHandler
 * metadata; config writes these symbols and, for user id "1", also sends them to a server.
 * CreateHijriMonth resets a set of shared counters that InsertDay and InsertLayer then advance
 * cell by cell, so the rows must be built in order.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.util.Calendar;

/**
 * The shown month and today's Hijri date live in mutable fields. Each navigation or config call
 * rebuilds the whole grid inside rl instead of changing cells in place.
 */
public class HijriCalendar {
    /**
     * Container that CreateHijriMonth empties and refills with the top layer, the weekday header
     * and the week rows each time a month is drawn.
     */
    private LinearLayout rl;
    private Context context;
    private SharedPreferences settings;
    public double lat=0.0,lng=0.0;
    /**
     * hijri_offset is added to the converted day count. h_offset_d keeps the current Hijri day
     * from one init_calendar run to the next. ayear/amonth/aday hold the Gregorian date of day 1
     * of the shown Hijri month, with amonth 0-based as Calendar uses it. iday counts the Hijri
     * days given to cells during a render, and iprev_day is its value at the previous cell.
     * new_day_off is the Calendar weekday (Sunday = 1) of day 1. xwidth is the cell width in
     * pixels.
     */
    private int hijri_offset,h_offset_d=0, ayear,amonth,aday,xwidth=80,new_day_off,iday=0,iprev_day=-1,yheight=30;
    /**
     * bstart turns true at the first grid column whose weekday equals new_day_off and stays true
     * for the rest of the render. bmore records whether days are left after the last cell drawn so
     * far; CreateHijriMonth reads it after the fifth week row.
     */
    private boolean bstart=false,bmore=false;
    /**
     * Gregorian day of the month for the cell most recently given a day by InsertDay; it is shown
     * under the Hijri number.
     */
    private String datestr="";
    /**
     * Optional header view; when it is non-null, its txtLabel gets the month name and the Hijri
     * year.
     */
    private View TitleView;
    /**
     * Screen width in pixels, set in the constructor and divided by seven to get the cell width.
     */
    public int mWidth=100;
    private AlertDialog.Builder builder;
    private ArrayAdapter<String> adapter;
    private String[] items;
    private int mode=0;
    /**
     * Today's Hijri day, month and year as found by init_calendar. They mark today's cell and stay
     * fixed while the user pages through months.
     */
    private int cur_h_d,cur_h_m,cur_h_y;
    /**
     * Source of the per-month override symbols and target of config's writes.
     */
    private DatabaseHandler mOpenHelper;
    /**
     * Set by the first cell in the Monday to Saturday columns that matches today. Later cells
     * carrying the same clamped iday are then painted white instead of getting a second highlight.
     */
    private boolean last_day=false;
    public AlertDialog dialog1;
    /**
     * Hijri day, month (1 to 12) and year of the month on screen. h_m and h_y also choose the
     * override key and the dialog title.
     */
    public int h_d,h_m;
    private int h_y;
    /**
     * When this equals "1", a month-length choice made in config is also sent to the server.
     */
    public String user_id="";
    /**
     * The constructor fully renders the current Hijri month, so rl must already be usable and the
     * context must give access to the database helper.
     */
    public HijriCalendar(Context context,LinearLayout rl,View TitleView) {
        this.context = context;
        this.rl = rl;
        this.TitleView = TitleView;
        mOpenHelper = BravivexApplication.getHelper(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        // init_calendar must run before CreateHijriMonth, because it sets h_m, h_y and the
        // Gregorian anchor that the grid reads.
        init_calendar();
        CreateHijriMonth();
    }


    /**
     * Recomputes today's date before drawing, so the view goes back to the current Hijri month
     * whatever month was on screen.
     */
    void refresh_view() {
        init_calendar();
        CreateHijriMonth();
    }

    /**
     * Indexed by h_m - 1, so h_m must be between 1 and 12 when the title or the dialog is built.
     */
    String[] hijri_months={
 		 "Muharram",
			 "Safar",
			 "Rabiul Awwal",
			 "Rabiul Akhir",
			 "Jamadil Awwal",
			 "Jamadil Akhir",
			 "Rejab",
			 "Syaaban",
			 "Ramadan",
			 "Syawal",
			 "Zulkaedah",
			 "ZulHijja"};
    String[] gregorians={
			 "JAN",
			 "FEB",
			 "MAR",
			 "APR",
			 "MAY",
			 "JUN",
			 "JUL",
			 "AUG",
			 "SEP",
			 "OCT",			
			 "NOV",
			 "DEC"};

    /**
     * Shows a picker for the length of the shown month and stores the choice as an override
     * symbol. "<" means one day fewer than the default, "<<" two fewer and ">" one more. "-"
     * matches no adjustment branch anywhere, so the default length applies.
     */
    public void config() {
        // Default lengths are 30 for odd months and 29 for even ones, so the labels are ordered to
        // match the item indexes. For an odd month, item 0 is 29 ("<", 30 - 1), item 1 is 30 ("-")
        // and item 2 is 28 ("<<", 30 - 2). For an even month, 28, 29 and 30 come from "<", "-" and
        // ">".
        if (h_m % 2 == 1) {
            items = new String[]{"29", "30", "28"};
        } else {
            items = new String[]{"28", "29", "30"};
        }

        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items);

        builder = new AlertDialog.Builder(context);
        builder.setTitle("Last day of " + hijri_months[h_m - 1]);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        String symbol = "";
                        // y and m are copied before refresh_view runs. init_calendar resets h_y
                        // and h_m to today's month, and the server call below must name the month
                        // that was edited.
                        int y=h_y;
                        int m=h_m;
                        if (item == 0) {
                            symbol = "<";

                            // The key has the form year_month_maxday in the "hijri" group;
                            // NextMonth, PrevMonth, InsertDay and init_calendar all read the same
                            // key back.
                            mOpenHelper.save_meta_data("hijri", h_y + "_" + h_m + "_maxday", "<");
                            refresh_view();
                        } else if (item == 1) {
                            symbol = "-";
                            mOpenHelper.save_meta_data("hijri", h_y + "_" + h_m + "_maxday", "-");
                            refresh_view();
                        } else if (item == 2) {
                            // The third option means a shorter month for odd months and a longer
                            // one for even months, matching the labels built at the top of config.
                            if (h_m % 2 == 1) {
                                symbol = "<<";
                                mOpenHelper.save_meta_data("hijri", h_y + "_" + h_m + "_maxday", "<<");


                            } else {
                                symbol = ">";
                                mOpenHelper.save_meta_data("hijri", h_y + "_" + h_m + "_maxday", ">");

                            }
                            refresh_view();
                        }
                        Log.d("hijri.calendar", "user_id:" + user_id + " symbol:" + symbol);
                        // Only user id "1" pushes the change, and it sends the month copied into y
                        // and m rather than the month refresh_view moved to.
                        if (user_id.equals("1") && symbol.length() > 0) {
                            // ChkServer is built with the nearby server address taken from the
                            // database helper. update_hijri_max receives the edited year, month
                            // and symbol.
                            ChkServer server = new ChkServer(context, mOpenHelper.get_nearby_svr(), "apps");
                            server.thread_safe = true;
                            server.TAG = "sync_data";
                            server.update_hijri_max(y,m,symbol);
                        }
                    }
                }

        );
        dialog1 = builder.create();
        dialog1.show();

    }


    /**
     * Moves to the next Hijri month by adding the length of the month being left to the Gregorian
     * anchor, so the anchor lands on day 1 of the next month. Example: leaving month 9 (odd, 30
     * days) with no override moves the anchor 30 days forward; with "<" stored it moves 29.
     */
    public void NextMonth(){
        int max_days=29;
        String hkey="";
        String hval="";
        if(h_m%2==1){
            max_days=30;
        }

        hkey=h_y + "_" + h_m + "_maxday";
        // get_meta_data is given the default "0". That value matches none of the branches below
        // and keeps the odd/even length.
        hval= mOpenHelper.get_meta_data("hijri", hkey, "0");
        Log.d("hijri_key",hkey+":"+hval);

        if (hval.equals(">")) {
            max_days = max_days + 1;
        } else if (hval.equals("<")) {
            max_days = max_days - 1;
        }
        else if(hval.equals("<<")){

            max_days = max_days - 2;

            }

        iday=max_days;
        h_d=1;


        // Calendar.add carries over into the next month and year, so adding 30 days to a date late
        // in a Gregorian month gives a correct date.
        Calendar c = Calendar.getInstance();
        c.set(ayear,amonth,aday);

        c.add(Calendar.DATE, iday);    // number of days to add
        ayear = c.get(Calendar.YEAR);
        amonth = c.get(Calendar.MONTH);
        aday = c.get(Calendar.DAY_OF_MONTH);




        // The month advances only after the length lookup, because the days added must be those of
        // the month being left.
        h_m=h_m+1;
// Past month 12 the month wraps to 1 and the Hijri year goes up by one.
if(h_m > 12){
    h_m=1;

    h_y=h_y+1;
}
        CreateHijriMonth();
    }

    /**
     * Steps back one Hijri month. Unlike NextMonth, the month is decremented first, because moving
     * the anchor back must use the length of the month being entered. Example: from month 1 of
     * year Y, h_m becomes 12 of Y - 1, which is even and so 29 days unless overridden, and the
     * anchor moves back 29 days.
     */
    public void PrevMonth() {
        h_m=h_m-1;
        if(h_m==0){
            h_m=12;
            h_y=h_y-1;
        }
        int max_days=29;
        String hkey="";
        String hval="";
        if(h_m%2==1){
            max_days=30;
        }

        // The override is looked up for the month just stepped into, the same key that NextMonth
        // read when it left that month.
        hkey=h_y + "_" + h_m + "_maxday";
        hval= mOpenHelper.get_meta_data("hijri", hkey, "0");
        Log.d("hijri_key",hkey+":"+hval);

        if (hval.equals(">")) {
            max_days = max_days + 1;
        } else if (hval.equals("<")) {
            max_days = max_days - 1;
        }
        else if(hval.equals("<<")){

            max_days = max_days - 2;

        }



        iday=max_days;
        h_d=1;
        Calendar c = Calendar.getInstance();
        c.set(ayear,amonth,aday);
        c.add(Calendar.DATE, -iday);    // number of days to go back
        ayear = c.get(Calendar.YEAR);
        amonth = c.get(Calendar.MONTH);
        aday = c.get(Calendar.DAY_OF_MONTH);
        CreateHijriMonth();
    }

    /**
     * Rebuilds the grid for h_m/h_y starting from the anchor. It resets the render counters, adds
     * a top layer, the weekday header and five week rows, and adds a sixth row only when bmore
     * says days remain.
     */
    void CreateHijriMonth() {
        // These counters are shared with InsertDay and InsertLayer. Without this reset, a second
        // render would carry on from the previous month's iday, bstart and last_day.
        last_day=false;
        rl.removeAllViews();
        mode=0;
        xwidth=80;
        iday=0;
        iprev_day=-1;
        yheight=60;
        bstart=false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This layerui view is added with no day cells, above the header row.
        View vview = inflater.inflate(R.layout.layerui, null);

        xwidth=mWidth;
        yheight=130;
        Calendar c3 = Calendar.getInstance();
        c3.set(ayear, amonth, aday);
        String date1=String.format("%02d",aday)+"-"+ String.format("%02d",amonth+1)+"-"+ String.format("%04d",ayear);
        Log.d("hijri.calendar",date1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, which matches the SUN to SAT header
        // order and the ndayweek values InsertLayer compares against. Example: if day 1 falls on a
        // Wednesday, new_day_off is 4 and the first three cells stay empty.
        new_day_off = c3.get(Calendar.DAY_OF_WEEK);
        rl.addView(vview);
        // Integer division plus one. On a 1080-pixel screen that is 1080 / 7 = 154, plus 1, giving
        // 155 pixels per cell.
        xwidth=mWidth/7 + 1;
        yheight=110;

        InsertLayerDay();

        // Five rows hold up to 35 cells. Example: a 30-day month starting on a Saturday puts day 1
        // in row one and days 2 to 29 in rows two to five. That leaves iday at 29, below 30, so
        // bmore asks for a sixth row to hold day 30.
        InsertLayer();
        InsertLayer();
        InsertLayer();
        InsertLayer();
        InsertLayer();
        if(bmore){
            InsertLayer();
        }

// The title is set only when a header view was supplied.
if(TitleView !=null){
    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");

    TextView txtLabel=(TextView)TitleView.findViewById(R.id.txtLabel);
    txtLabel.setTypeface(tf);
    txtLabel.setText(hijri_months[h_m-1]+", "+String.valueOf(h_y));
}
    }


    /**
     * Adds one cell to the row's layer_id layout and, when bshow is true, advances the Hijri day
     * counter. The cell's Gregorian date is the anchor plus iday before the increment, so Hijri
     * day n sits beside anchor + (n - 1) days. iday is clamped to the month length, so once the
     * last day has been given out later calls leave it unchanged. InsertLayer then leaves those
     * cells blank because iday equals iprev_day.
     */
    View InsertDay(View vlayer,boolean bshow) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vchild = inflater.inflate(R.layout.dayui2, null);
        LinearLayout rid = (LinearLayout) vlayer.findViewById(R.id.layer_id);
        rid.addView(vchild);
        CardView layday = (CardView) vchild.findViewById(R.id.layoutday);
        // Each cell gets a fixed width of xwidth pixels, so seven cells span about the screen
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(xwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layday.setLayoutParams(layoutParams);
        LinearLayout layday1 = (LinearLayout) vchild.findViewById(R.id.layoutday1);

        if (layday1 != null) {
            // Setting a listener makes the view clickable; the handler itself does nothing.
            layday1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // Header cells pass bshow false and keep this value of 29, which then only feeds bmore.
        int max_days=29;
        if(bshow==true){

            Calendar c = Calendar.getInstance();
            c.set(ayear,amonth,aday);

            c.add(Calendar.DATE, iday);    // number of days to add
            int t_ayear = c.get(Calendar.YEAR);
            int t_amonth = c.get(Calendar.MONTH);
            int t_aday = c.get(Calendar.DAY_OF_MONTH);
            iday=iday+1;

            // Set here so that InsertLayer, which reads it right after this call returns, labels
            // the cell that was just created.
            datestr=String.valueOf(t_aday);

            if (h_m % 2 == 1) {
                max_days = 30;
            }
            String hkey=h_y + "_" + h_m + "_maxday";
            // Uses the same length rule and override key as NextMonth, so the grid ends exactly
            // where NextMonth will place the next anchor.
            String hval= mOpenHelper.get_meta_data("hijri", hkey, "0");
            if (hval.equals(">")) {
                max_days = max_days + 1;
            } else if (hval.equals("<")) {
                max_days = max_days - 1;
            }
            else if(hval.equals("<<")){

                max_days = max_days - 2;
            }



            // Example: in a 29-day month, the call that gives out day 29 leaves iday at 29. The
            // next call raises it to 30, and this clamp sets it back to 29.
            if (iday > max_days) iday = max_days;



        }


        // bmore is rewritten on every call, including header cells; CreateHijriMonth reads the
        // value left by the last cell of the fifth row.
        if (iday < max_days) {
            bmore = true;
        }
        else {
            bmore = false;
        }
        return vchild;
    }

    /**
     * Builds the weekday header as one row of seven cells labelled SUN to SAT. InsertDay is called
     * with bshow false, so the header uses up no Hijri days and leaves iday at 0.
     */
    View InsertLayerDay() {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The bold font is loaded from assets on every call; Typeface.createFromAsset throws if
        // the path is not found under assets.
        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
        View vview = inflater.inflate(R.layout.layerui, null);

        View vchild = InsertDay(vview,false);
        TextView tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setText("SUN");
        tview.setTypeface(tf);


        vchild = InsertDay(vview,false);
        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setText("MON");
        tview.setTypeface(tf);

        vchild = InsertDay(vview,false);
        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setText("TUE");
        tview.setTypeface(tf);

        vchild = InsertDay(vview,false);
        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setText("WED");
        tview.setTypeface(tf);

        vchild = InsertDay(vview,false);
        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setText("THU");
        tview.setTypeface(tf);

        vchild = InsertDay(vview,false);
        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setText("FRI");
        tview.setTypeface(tf);

        vchild = InsertDay(vview,false);
        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setText("SAT");
        tview.setTypeface(tf);


        // The header row is added after all seven labels are set, so it sits directly below the
        // top layer.
        rl.addView(vview);

        return vview;
    }

    /**
     * Builds one week row of seven cells, Sunday to Saturday. Before each cell it turns bstart on
     * when that column's weekday number equals new_day_off, then calls InsertDay with bstart, so
     * only cells from that column onward take Hijri days. A cell shows a number only when
     * InsertDay moved iday, found by comparing it with iprev_day.
     */
    View InsertLayer() {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vview = inflater.inflate(R.layout.layerui, null);
        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
        View vchild;
        // ndayweek holds the Calendar weekday of the column being filled: 1 for Sunday here, then
        // 2 to 7 for the other columns.
        int ndayweek=1;
        int cur_day=0;
        TextView tview;
        TextView tlabel;
        LinearLayout curbox;
        Log.d("hijri.calendar","bstart:"+bstart+" new_day_off:"+new_day_off+" iday:"+iday);
        // Checks the Sunday column; each later column repeats this test with its own ndayweek.
        if(bstart==false) {
            if (new_day_off == 1) {
                bstart = true;
            }
        }
        vchild=InsertDay(vview,bstart);
        // cur_day starts at 0, so this first cell needs no else branch to stay blank when iday did
        // not move.
        if(iday!=iprev_day){
            cur_day=iday;
            iprev_day=iday;
        }
        curbox=(LinearLayout)vchild.findViewById(R.id.layoutday1);
        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setTypeface(tf);
        // Background rules run in sequence, and later matches override earlier ones. Days 13 to 15
        // get darkmidgreen; then month 9, month 10 day 1, month 12 days 9 to 13 and month 1 day 10
        // get their own colours. Example: day 13 of month 12 first turns darkmidgreen and then
        // red.
        if(cur_day > 0){
            if(cur_day==13 || cur_day==14 || cur_day==15){
                curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));

            }
            // In month 9, every numbered cell turns yellow, replacing the day 13 to 15 colour, and
            // its day number turns black.
            if(h_m==9){
                curbox.setBackgroundColor(Color.rgb(255, 255, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel = (TextView) vchild.findViewById(R.id.from_id);
                tlabel.setTextColor(Color.rgb(0, 0, 0));
            }
            if(h_m==10 && iday==1){
                curbox.setBackgroundColor(Color.rgb(255, 0, 0));
            }
            if(h_m==12){
                if(iday==10||iday==11||iday==12||iday==13) {
                    curbox.setBackgroundColor(Color.rgb(255, 0, 0));
                }
            }
            if(h_m==12 && iday==9) {
                curbox.setBackgroundColor(Color.rgb(127, 255, 0));
            }
            if(h_m==1 && iday==10) {
                curbox.setBackgroundColor(Color.rgb(0, 255, 127));
            }
        }

        // Matches when the counter equals today's day in today's month and year, so it can fire
        // only while the current Hijri month is on screen; it paints an orange background with
        // white shadowed text.
        if(iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y){
            curbox.setBackgroundColor(Color.rgb(255, 128,0));
            tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
        tlabel.setTextColor(Color.rgb(255, 255,255));
        tlabel.setShadowLayer(10, 0, 2, Color.BLACK);
        tlabel.setTypeface(tf);
        tview.setTextColor(Color.rgb(255, 255,255));
        tview.setShadowLayer(10, 0, 2, Color.BLACK);
        }



        // Only cells that took a new day get the Hijri number and, in txtLabel, the Gregorian day
        // of the month.
        if (bstart == true || cur_day > 0) {

            if (cur_day > 0) {
                tview.setText(String.valueOf(cur_day));

                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setText(datestr);

            }

        }
        ndayweek=2;
        Log.d("hijri.calendar","bstart:"+bstart+" new_day_off:"+new_day_off+" iday:"+iday+" ndayweek:"+(ndayweek-1));
        if(bstart==false){
            if (new_day_off == ndayweek) {
                bstart = true;
            }

        }



        // From the second column on, an unchanged iday resets cur_day to 0, which blanks the cells
        // after the month's last day.
        vchild=InsertDay(vview,bstart);
        if(iday!=iprev_day){
            cur_day=iday;
            iprev_day=iday;
        }
        else{
            cur_day=0;
        }

        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setTypeface(tf);
        tview.setTypeface(tf);
        curbox=(LinearLayout)vchild.findViewById(R.id.layoutday1);
        if(cur_day > 0) {
            // In this column, numbered cells start on a2darkgreen before the special-day rules
            // run; the Thursday column does the same.
            curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.a2darkgreen));
            if(cur_day==13 || cur_day==14 || cur_day==15){
                curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
            }
            if(h_m==9){
                curbox.setBackgroundColor(Color.rgb(255, 255, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel = (TextView) vchild.findViewById(R.id.from_id);
                tlabel.setTextColor(Color.rgb(0, 0, 0));
            }
            if(h_m==10 && iday==1){
                curbox.setBackgroundColor(Color.rgb(255, 0, 0));
            }
         if(h_m==12){
                if(iday==10||iday==11||iday==12||iday==13) {
                    curbox.setBackgroundColor(Color.rgb(255, 0, 0));
                }
            }
            if(h_m==12 && iday==9) {
                curbox.setBackgroundColor(Color.rgb(255, 127, 0));
            }
            if(h_m==1 && iday==10) {
                curbox.setBackgroundColor(Color.rgb(0, 127, 255));
            }


        }
        if(iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y){

            // When today is the month's last day, the clamped iday keeps matching in the cells
            // that follow. last_day lets only the first match turn orange and paints the later
            // ones white.
            if(last_day==false) {
                last_day=true;
                curbox.setBackgroundColor(Color.rgb(255, 128, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel.setShadowLayer(10, 0, 2, Color.BLACK);
                tlabel.setTypeface(tf);
                tview.setTextColor(Color.rgb(255, 255, 255));
                tview.setShadowLayer(10, 0, 2, Color.BLACK);
            }
            else{
                curbox.setBackgroundColor(Color.rgb(255, 255,255));
            }



        }

        if (bstart == true || cur_day > 0) {

            if (cur_day > 0) {
                tview.setText(String.valueOf(cur_day));

                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setText(datestr);
                tlabel.setTypeface(tf);
            }

        }
        // Tuesday column, ndayweek 3. The steps are the same as Monday's, but numbered cells get
        // no a2darkgreen base, so unmarked days keep the background defined in dayui2.
        ndayweek=3;
        Log.d("hijri.calendar","bstart:"+bstart+" new_day_off:"+new_day_off+" iday:"+iday+" ndayweek:"+(ndayweek-1));
        if(bstart==false){
            if (new_day_off == ndayweek) {
                bstart = true;
            }
        }



        // After this call, iday equals iprev_day only if InsertDay did not advance, either before
        // day 1 or after the clamp.
        vchild=InsertDay(vview,bstart);
        if(iday!=iprev_day){
            cur_day=iday;
            iprev_day=iday;
        }
        else{
            cur_day=0;
        }

        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setTypeface(tf);
        curbox=(LinearLayout)vchild.findViewById(R.id.layoutday1);
        if(cur_day > 0) {
            if(cur_day==13 || cur_day==14 || cur_day==15){
                curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
            }
            if(h_m==9){
                curbox.setBackgroundColor(Color.rgb(255, 255, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel = (TextView) vchild.findViewById(R.id.from_id);
                tlabel.setTextColor(Color.rgb(0, 0, 0));
            }
            if(h_m==10 && iday==1){
                curbox.setBackgroundColor(Color.rgb(255, 0, 0));
            }
            if(h_m==12){
                if(iday==10||iday==11||iday==12||iday==13) {
                    curbox.setBackgroundColor(Color.rgb(255, 0, 0));
                }
            }
            if(h_m==12 && iday==9) {
                curbox.setBackgroundColor(Color.rgb(255, 127, 0));
            }
            if(h_m==1 && iday==10) {
                curbox.setBackgroundColor(Color.rgb(0, 127, 255));
            }


        }
        if(iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y){

            if(last_day==false) {
                last_day=true;
                curbox.setBackgroundColor(Color.rgb(255, 128, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel.setShadowLayer(10, 0, 2, Color.BLACK);
                tlabel.setTypeface(tf);
                tview.setTextColor(Color.rgb(255, 255, 255));
                tview.setShadowLayer(10, 0, 2, Color.BLACK);
            }
            else{
                curbox.setBackgroundColor(Color.rgb(255, 255,255));
            }
        }

        if (bstart == true || cur_day > 0) {

            if (cur_day > 0) {
                tview.setText(String.valueOf(cur_day));

                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setText(datestr);
            }

        }
        // Wednesday column, ndayweek 4. Example: with new_day_off 4, bstart first turns true here,
        // and this cell shows Hijri day 1 beside the anchor's Gregorian day.
        ndayweek=4;
        Log.d("hijri.calendar","bstart:"+bstart+" new_day_off:"+new_day_off+" iday:"+iday+" ndayweek:"+(ndayweek-1));
        if(bstart==false){
            if (new_day_off == ndayweek) {
                bstart = true;
            }
        }



        vchild=InsertDay(vview,bstart);
        if(iday!=iprev_day){
            cur_day=iday;
            iprev_day=iday;
        }
        else{
            cur_day=0;
        }

        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setTypeface(tf);
        curbox=(LinearLayout)vchild.findViewById(R.id.layoutday1);
        if(cur_day > 0) {
            if(cur_day==13 || cur_day==14 || cur_day==15){
                curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
            }
            if(h_m==9){
                curbox.setBackgroundColor(Color.rgb(255, 255, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel = (TextView) vchild.findViewById(R.id.from_id);
                tlabel.setTextColor(Color.rgb(0, 0, 0));
            }
            if(h_m==10 && iday==1){
                curbox.setBackgroundColor(Color.rgb(255, 0, 0));
            }
            if(h_m==12){
                if(iday==10||iday==11||iday==12||iday==13) {
                    curbox.setBackgroundColor(Color.rgb(255, 0, 0));
                }
            }
            if(h_m==12 && iday==9) {
                curbox.setBackgroundColor(Color.rgb(255, 127, 0));
            }
            if(h_m==1 && iday==10) {
                curbox.setBackgroundColor(Color.rgb(0, 127, 255));
            }




        }
        // iday here is the day just given to this cell, or the clamped last day for trailing
        // cells, which is why last_day is checked again.
        if(iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y){
            if(last_day==false) {
                last_day=true;
                curbox.setBackgroundColor(Color.rgb(255, 128, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel.setShadowLayer(10, 0, 2, Color.BLACK);
                tlabel.setTypeface(tf);
                tview.setTextColor(Color.rgb(255, 255, 255));
                tview.setShadowLayer(10, 0, 2, Color.BLACK);
            }
            else{
                curbox.setBackgroundColor(Color.rgb(255, 255,255));
            }
        }

        if (bstart == true || cur_day > 0) {

            if (cur_day > 0) {
                tview.setText(String.valueOf(cur_day));

                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setText(datestr);
            }

        }
        // Thursday column, ndayweek 5.
        ndayweek=5;
        Log.d("hijri.calendar","bstart:"+bstart+" new_day_off:"+new_day_off+" iday:"+iday+" ndayweek:"+(ndayweek-1));
        if(bstart==false){
            if (new_day_off ==ndayweek) {
                bstart = true;
            }
        }



        vchild=InsertDay(vview,bstart);
        if(iday!=iprev_day){
            cur_day=iday;
            iprev_day=iday;
        }
        else{
            cur_day=0;
        }

        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setTypeface(tf);
        curbox=(LinearLayout)vchild.findViewById(R.id.layoutday1);
        if(cur_day > 0) {
            // Like Monday, this column gives numbered cells an a2darkgreen base before the
            // special-day rules.
            curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.a2darkgreen));
            if(cur_day==13 || cur_day==14 || cur_day==15){
                curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
            }
            if(h_m==9){
                curbox.setBackgroundColor(Color.rgb(255, 255, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel = (TextView) vchild.findViewById(R.id.from_id);
                tlabel.setTextColor(Color.rgb(0, 0, 0));
            }
            if(h_m==10 && iday==1){
                curbox.setBackgroundColor(Color.rgb(255, 0, 0));
            }
            if(h_m==12){
                if(iday==10||iday==11||iday==12||iday==13) {
                    curbox.setBackgroundColor(Color.rgb(255, 0, 0));
                }
            }
            if(h_m==12 && iday==9) {
                curbox.setBackgroundColor(Color.rgb(255, 127, 0));
            }
            if(h_m==1 && iday==10) {
                curbox.setBackgroundColor(Color.rgb(0, 127, 255));
            }

        }
        if(iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y){
            if(last_day==false) {
                last_day=true;
                curbox.setBackgroundColor(Color.rgb(255, 128, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel.setShadowLayer(10, 0, 2, Color.BLACK);
                tview.setTextColor(Color.rgb(255, 255, 255));
                tview.setShadowLayer(10, 0, 2, Color.BLACK);

            }
            else{
                curbox.setBackgroundColor(Color.rgb(255, 255,255));
            }
        }

        if (bstart == true || cur_day > 0) {

            if (cur_day > 0) {
                tview.setText(String.valueOf(cur_day));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);

                tlabel.setText(datestr);
            }

        }
        // Friday column, ndayweek 6.
        ndayweek=6;
        Log.d("hijri.calendar","bstart:"+bstart+" new_day_off:"+new_day_off+" iday:"+iday+" ndayweek:"+(ndayweek-1));
        if(bstart==false){
            if (new_day_off ==ndayweek) {
                bstart = true;
            }
        }



        vchild=InsertDay(vview,bstart);
        if(iday!=iprev_day){
            cur_day=iday;
            iprev_day=iday;
        }
        else{
            cur_day=0;
        }

        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setTypeface(tf);
        curbox=(LinearLayout)vchild.findViewById(R.id.layoutday1);
        if(cur_day > 0) {
            if(cur_day==13 || cur_day==14 || cur_day==15){
                curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
            }
            if(h_m==9){
                curbox.setBackgroundColor(Color.rgb(255, 255, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel = (TextView) vchild.findViewById(R.id.from_id);
                tlabel.setTextColor(Color.rgb(0, 0, 0));
            }
            if(h_m==10 && iday==1){
                curbox.setBackgroundColor(Color.rgb(255, 0, 0));
            }
            if(h_m==12){
                if(iday==10||iday==11||iday==12||iday==13) {
                    curbox.setBackgroundColor(Color.rgb(255, 0, 0));
                }
            }
            if(h_m==12 && iday==9) {
                curbox.setBackgroundColor(Color.rgb(255, 127, 0));
            }
            if(h_m==1 && iday==10) {
                curbox.setBackgroundColor(Color.rgb(0, 127, 255));
            }

        }
        if(iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y){
            if(last_day==false) {
                last_day=true;
                curbox.setBackgroundColor(Color.rgb(255, 128, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel.setShadowLayer(10, 0, 2, Color.BLACK);
                tview.setTextColor(Color.rgb(255, 255, 255));
                tview.setShadowLayer(10, 0, 2, Color.BLACK);
            }
            else{
                curbox.setBackgroundColor(Color.rgb(255, 255,255));
            }
        }

        if (bstart == true || cur_day > 0) {

            if (cur_day > 0) {
                tview.setText(String.valueOf(cur_day));

                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setText(datestr);
            }

        }
        // Saturday column, ndayweek 7. If day 1 falls on a Saturday, bstart turns true only here,
        // so the first week row shows a single numbered cell.
        ndayweek=7;
        Log.d("hijri.calendar","bstart:"+bstart+" new_day_off:"+new_day_off+" iday:"+iday+" ndayweek:"+(ndayweek-1));
        if(bstart==false){
            if (new_day_off ==ndayweek) {
                bstart = true;
            }
        }



        // This is the row's last InsertDay call, so the bmore it leaves decides the sixth row when
        // this is the fifth row.
        vchild=InsertDay(vview,bstart);
        if(iday!=iprev_day){
            cur_day=iday;
            iprev_day=iday;
        }
        else{
            cur_day=0;
        }

        tview = (TextView) vchild.findViewById(R.id.from_id);
        tview.setTypeface(tf);
        curbox=(LinearLayout)vchild.findViewById(R.id.layoutday1);
        if(cur_day > 0) {
            if(cur_day==13 || cur_day==14 || cur_day==15){
                curbox.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
            }
            if(h_m==9){
                curbox.setBackgroundColor(Color.rgb(255, 255, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel = (TextView) vchild.findViewById(R.id.from_id);
                tlabel.setTextColor(Color.rgb(0, 0, 0));
            }
            if(h_m==10 && iday==1){
                curbox.setBackgroundColor(Color.rgb(255, 0, 0));
            }
            if(h_m==12){
                if(iday==10||iday==11||iday==12||iday==13) {
                    curbox.setBackgroundColor(Color.rgb(255, 0, 0));
                }
            }
            if(h_m==12 && iday==9) {
                curbox.setBackgroundColor(Color.rgb(255, 127, 0));
            }
            if(h_m==1 && iday==10) {
                curbox.setBackgroundColor(Color.rgb(0, 127, 255));
            }

        }
        if(iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y){
            if(last_day==false) {
                last_day=true;
                curbox.setBackgroundColor(Color.rgb(255, 128, 0));
                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setTextColor(Color.rgb(255, 255, 255));
                tlabel.setShadowLayer(10, 0, 2, Color.BLACK);
                tview.setTextColor(Color.rgb(255, 255, 255));
                tview.setShadowLayer(10, 0, 2, Color.BLACK);
            }
            else{
                curbox.setBackgroundColor(Color.rgb(255, 255,255));
            }
        }

        if (bstart == true || cur_day > 0) {

            if (cur_day > 0) {
                tview.setText(String.valueOf(cur_day));

                tlabel = (TextView) vchild.findViewById(R.id.txtLabel);
                tlabel.setTypeface(tf);
                tlabel.setText(datestr);
            }

        }



        // The row is added to rl only after all seven cells are filled, so rows appear top to
        // bottom in the order they are built.
        rl.addView(vview);

        return vview;
    }

    /**
     * Finds today's Hijri date and the Gregorian date of day 1 of its month. It converts an
     * earlier Gregorian date (py, pm, d) with gregorian_to_hijri and adds the whole days from that
     * date to today onto the Hijri day. It then carries any excess into the following Hijri months
     * using the same length rule and overrides as the grid. Finally it sets the anchor to today
     * minus (h_d - 1) days.
     */
    void init_calendar() {
        settings =PreferenceManager.getDefaultSharedPreferences(context);
        String doffset=settings.getString("HIJRI_OFFSET","-1");

        try {
            hijri_offset = 0;
            if (doffset != "") {
                hijri_offset = Integer.parseInt(doffset);



            }
        } catch (Exception e) {
            hijri_offset = 0;
        }


        hijri_offset=0;
        Calendar c = Calendar.getInstance();
        int y, m, d,pm,py;
        // m is 0-based as Calendar.MONTH returns it; y and d are today's year and day of the
        // month.
        m = c.get(Calendar.MONTH);
        y = c.get(Calendar.YEAR);
        d = c.get(Calendar.DAY_OF_MONTH);


        Log.d("hijri", "Currentday=" + String.valueOf(d));

        Log.d("hijri.calendar.init", "set def y=" + String.valueOf(y) + " m=" + String.valueOf(m) + " d=" + String.valueOf(d));
        Calendar now_date = Calendar.getInstance();

        // pm is used as a 1-based month, so it refers to the previous month
        int prev_month=m-1;
        // Example: for 10 March, m = 2, so the else branch sets pm = 2 and py = y; read as a
        // 1-based month, that is 10 February of the same year.
        if(prev_month<0){
            py=y-1;
            pm=11;
        }
        else{
            pm=m;
            py=y;
        }

        // Switches on pm - 1 to turn the 1-based pm back into a Calendar month constant; the
        // default arm covers December. Calendar.set keeps the instance's time of day, so now_date
        // and calendar below share nearly the same clock time.
        switch (pm-1){
            case 0:
                now_date.set( py, Calendar.JANUARY, d);
                break;
            case 1:
                now_date.set( py, Calendar.FEBRUARY, d);
                break;
            case 2:
                now_date.set( py, Calendar.MARCH, d);
                break;
            case 3:
                now_date.set( py, Calendar.APRIL, d);
                break;
            case 4:
                now_date.set( py, Calendar.MAY, d);
                break;
            case 5:
                now_date.set( py, Calendar.JUNE, d);
                break;
            case 6:
                now_date.set( py, Calendar.JULY, d);
                break;
            case 7:
                now_date.set( py, Calendar.AUGUST, d);
                break;
            case 8:
                now_date.set( py, Calendar.SEPTEMBER, d);
                break;
            case 9:
                now_date.set( py, Calendar.OCTOBER, d);
                break;
            case 10:
                now_date.set( py, Calendar.NOVEMBER, d);
                break;
            default:
                now_date.set( py, Calendar.DECEMBER, d);
                break;
        }

        Calendar calendar=Calendar.getInstance();
        // Sets calendar to today's date through the same constant mapping, so it differs from
        // now_date only in its date fields.
        switch (m){
            case 0:
                calendar.set( y, Calendar.JANUARY, d);
                break;
            case 1:
                calendar.set( y, Calendar.FEBRUARY, d);
                break;
            case 2:
                calendar.set( y, Calendar.MARCH, d);
                break;
            case 3:
                calendar.set( y, Calendar.APRIL, d);
                break;
            case 4:
                calendar.set( y, Calendar.MAY, d);
                break;
            case 5:
                calendar.set( y, Calendar.JUNE, d);
                break;
            case 6:
                calendar.set( y, Calendar.JULY, d);
                break;
            case 7:
                calendar.set( y, Calendar.AUGUST, d);
                break;
            case 8:
                calendar.set( y, Calendar.SEPTEMBER, d);
                break;
            case 9:
                calendar.set( y, Calendar.OCTOBER, d);
                break;
            case 10:
                calendar.set( y, Calendar.NOVEMBER, d);
                break;
            default:
                calendar.set( y, Calendar.DECEMBER, d);
                break;
        }
        // The millisecond difference is divided by 86,400,000 and truncated toward zero. Example:
        // 10 February to 10 March in a non-leap year gives 28. Calendar is lenient by default, so
        // a day such as 31 in a shorter earlier month rolls over into the next month. The
        // Julian-day formula below adds d linearly, so it lands on the same rolled-over date.
        long diff = calendar.getTimeInMillis() - now_date.getTimeInMillis();
        diff= diff / (24 * 60 * 60 * 1000);



        Log.d("hijri.calendar.init","day diff="+String.valueOf(diff));

        Log.d("hijri", "before offset " + String.valueOf(hijri_offset) + " set def y=" + String.valueOf(y) + " m=" + String.valueOf(m+1) + " d=" + String.valueOf(d));


        // After this call, h_y, h_m and h_d describe the earlier date, not today.
        gregorian_to_hijri(py,pm,d);
        Log.d("hijri", "hijri before h_y=" + String.valueOf(h_y) + " h_m=" + String.valueOf(h_m) + " h_d=" + String.valueOf(h_d));
        // h_d can now be larger than the month length; the loop below brings it back into range.
        h_d = h_d + hijri_offset + (int) diff;
        Log.d("hijri", "day_offset=" + String.valueOf(hijri_offset) + " accumulate=" + String.valueOf(0) + " diffDays=" + String.valueOf(diff));
        Log.d("hijri", "hijri after h_y=" + String.valueOf(h_y) + " h_m=" + String.valueOf(h_m) + " h_d=" + String.valueOf(h_d));
        int max_days = 29;
        // cur_h_* are set here for the case where no carry-over is needed; the loop updates them
        // at every step.
        cur_h_d=h_d;
        cur_h_m=h_m;
        cur_h_y=h_y;
        if(h_m%2==1){
            max_days=30;
        }
        String hkey=h_y + "_" + h_m + "_maxday";
        String hval= mOpenHelper.get_meta_data("hijri", hkey, "0");
        Log.d("hijri_key",hkey+":"+hval);
        if (hval.equals(">")) {
            max_days = max_days + 1;
        } else if (hval.equals("<")) {
            max_days = max_days - 1;
        }
        else if(hval.equals("<<")){

            max_days = max_days - 2;
        }


        Log.d("hijri", "1. hijri after offset h_y=" + String.valueOf(h_y) + " h_m=" + String.valueOf(h_m) + " h_d=" + String.valueOf(h_d)+" max="+String.valueOf(max_days));

        // Each pass moves one Hijri month forward, subtracting the length of the month being left,
        // including its stored override, so an override on that earlier month shifts today's date.
        // Example: if the earlier date was day 20 of month 7 (odd, 30 days) and diff is 28, h_d is
        // 48. One pass gives day 18 of month 8, and 18 ≤ 29 ends the loop.
        while (h_d > max_days) {

            h_m = h_m + 1;
            h_d = h_d - max_days;
            if (h_m > 12) {
                h_y = h_y + 1;
                h_m = 1;
            }
            // Computes the length of the month just entered, which the next loop test compares
            // against.
            max_days = 29;
            if(h_m%2==1){
                 max_days=30;
            }
            hkey=h_y + "_" + h_m + "_maxday";
            hval= mOpenHelper.get_meta_data("hijri", hkey, "0");
            if (hval.equals(">")) {
                max_days = max_days + 1;
            } else if (hval.equals("<")) {
                max_days = max_days - 1;
            }
            else if(hval.equals("<<")){

                max_days = max_days - 2;
            }

            cur_h_d=h_d;
            cur_h_m=h_m;
            cur_h_y=h_y;

        }

        Log.d("hijri", "hijri after offset h_y=" + String.valueOf(h_y) + " h_m=" + String.valueOf(h_m) + " h_d=" + String.valueOf(h_d)+" max="+String.valueOf(max_days));


        switch (pm-1){
            case 0:
                c.set( py, Calendar.JANUARY, d);
                break;
            case 1:
                c.set( py, Calendar.FEBRUARY, d);
                break;
            case 2:
                c.set( py, Calendar.MARCH, d);
                break;
            case 3:
                c.set( py, Calendar.APRIL, d);
                break;
            case 4:
                c.set( py, Calendar.MAY, d);
                break;
            case 5:
                c.set( py, Calendar.JUNE, d);
                break;
            case 6:
                c.set( py, Calendar.JULY, d);
                break;
            case 7:
                c.set( py, Calendar.AUGUST, d);
                break;
            case 8:
                c.set( py, Calendar.SEPTEMBER, d);
                break;
            case 9:
                c.set( py, Calendar.OCTOBER, d);
                break;
            case 10:
                c.set( py, Calendar.NOVEMBER, d);
                break;
            default:
                c.set( py, Calendar.DECEMBER, d);
                break;
        }

        c.add(Calendar.DATE, h_offset_d);    // number of days to add
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH);
        d = c.get(Calendar.DAY_OF_MONTH);
        Log.d("hijri", "grego after offset year=" + String.valueOf(y) + " month=" + String.valueOf(m + 1) + " day=" + String.valueOf(d));


         Log.d("hijri", " new hijri=" + String.valueOf(h_d) + "/" + String.valueOf(h_m) + "/" + String.valueOf(h_y));

        // h_d is today's Hijri day, so going back h_d - 1 days from today gives day 1 of the
        // current Hijri month. Example: h_d = 18 moves the anchor back 17 days.
        h_offset_d=h_d;
        c = Calendar.getInstance();
        // A fresh instance holds today's date, and adding a negative amount crosses Gregorian
        // month and year boundaries correctly.
        c.add(Calendar.DATE, -h_offset_d + 1);    // number of days to add
        ayear = c.get(Calendar.YEAR);
        amonth = c.get(Calendar.MONTH);
        aday = c.get(Calendar.DAY_OF_MONTH);
    }

    // Converts a Gregorian date (1-based month) to a Julian day number, then to the arithmetic Hijri date
    private void gregorian_to_hijri(int py,int pm,int d) {

        int y = py;
        int m = pm;
        int jd;
        // Dates after 14 October 1582 use the Gregorian formula, and earlier ones the
        // Julian-calendar formula. In the Gregorian branch, (m - 14) / 12 relies on Java
        // truncating toward zero: it is -1 for January and February and 0 for other months, which
        // counts those two months as the end of the previous year.
        if (y > 1582 || (y == 1582 && m > 10) || (y == 1582 && m == 10 && d > 14)) {
            // Example for 1 January 2000: 1461 * 6799 / 4 = 2,483,334, 367 * 11 / 12 = 336 and 3 *
            // (6899 / 100) / 4 = 3 * 68 / 4 = 51, so jd = 2,483,334 + 336 - 51 + 1 - 32,075 =
            // 2,451,545.
            jd = ((1461 * (y + 4800 + ((m - 14) / 12))) / 4 + (367 * (m - 2 - 12 * ((m - 14) / 12))) / 12 - (3 * ((y + 4900 + ((m - 14) / 12)) / 100)) / 4 + d - 32075);
        } else {
            jd = 367 * y - (7 * (y + 5001 + (m - 9) / 7)) / 4 + (275 * m) / 9 + d + 1729777;
        }


        // jd is far below 2^24, so the float casts keep it exact. The shift lets l be split into
        // 10631-day cycles, each 30 Hijri years of 354 days plus 11 leap days; for the example, l
        // = 513,737.
        int l = ((int) (float) jd) - 1948440 + 10632;

        // n counts whole 30-year cycles: 513,736 / 10631 = 48. l then becomes the day within the
        // cycle plus 354, here 513,737 - 510,288 + 354 = 3,803.
        int n = ((int) (float) (l - 1)) / 10631;
        l = (l - 10631 * n) + 354;
        // j is the year within the cycle, here (7182 / 5316) * (190150 / 17719) + (3803 / 5670) *
        // ... = 1 * 10 + 0 = 10. The next line reduces l to the day of that year plus 29, here
        // 3803 - 3543 - 0 + 29 = 289.
        int j = (((10985 - l) / 5316) * ((50 * l) / 17719)) + ((l / 5670) * ((43 * l) / 15238));
        l = (l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43)) + 29;

        // 24 * 289 / 709 = 9 gives the month, d = 289 - 6381 / 24 = 289 - 265 = 24, and y = 30 *
        // 48 + 10 - 30 = 1420, so the example date converts to 24/9/1420.
        m = (24 * l) / 709;
        d = l - ((709 * m) / 24);
        y = (30 * n) + j - 30;

        // The results go into the shared fields rather than a return value, so the caller must
        // read h_y, h_m and h_d right after the call, before anything else changes them.
        h_m = m;
        h_d = d;
        h_y = y;
        return;
    }
}
