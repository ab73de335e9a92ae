/*
 * Shows a prayer timetable for one location along with the settings used to compute it, and lets
 * the user change offsets, calculation method, juristic rule, daylight saving and GMT offset, or
 * save them as a personal setting. firstLoad reads the country and city from default shared
 * preferences and the coordinates from the current location. get_world_solat then builds a summary
 * panel whose view tag is a JSONObject holding every setting; the dialogs edit that object and
 * getUrl turns it into the WORLD_SOLAT_TIME query. InsertItems receives the reply array one index
 * at a time and uses each element's set value to update the summary (1), add or refresh a
 * personal-setting card (2), or append a day row. The summary controls are disabled before a
 * settings request and enabled again when a set 1 element arrives.
 */
package bravivex.waktusolat.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides getUrl, InsertItems, firstload_cond and onPostAction, and works through inherited
 * fields such as rl, TitleView, context, userid, querystr, post_method and mCurrentLocation.
 */
public class WorldSolatProfile extends genericScroller {
    /**
     * Request ids: each is sent as function_id in the query and selects the case in both getUrl
     * and InsertItems.
     */
    public static final int WORLD_SOLAT_TIME = 87;
    public static final int GET_PERSONALIZE_SET = 89;
    public static final int REMOVE_PERSONALIZE_SET = 90;

    /**
     * Inflated anew on each get_world_solat call. Its tag is the JSONObject of current settings:
     * the dialogs edit it, InsertItems updates it and getUrl reads it. It must therefore exist
     * before any WORLD_SOLAT_TIME request is built.
     */
    public View SummaryLayer = null;

    /**
     * Path segment between the server base and /sc_functions.php, used by all three requests.
     */
    private String site = "apps";
    /**
     * Coordinates sent with WORLD_SOLAT_TIME. They are set from the current location in firstLoad
     * or from a selected personal card, and shown as degrees and minutes in the summary.
     */
    public double lat = 0.0;
    public double lng= 0.0;
    /**
     * Location values sent with the request. countrycode also decides which summary layer is
     * hidden and whether the calculation controls are ever enabled.
     */
    public String countryname = "";
    public String countrycode = "";
    public String locality = "";
    /**
     * Basis for column sizing: get_world_solat sets each of the eight table columns to mWidth / 8
     * + 1 pixels, so the default 100 gives 13.
     */
    public int mWidth = 100;
    /**
     * Root view of the offset dialog that is open now. It is replaced each time the dialog opens
     * and read by that dialog's OK listener.
     */
    private View offset_settings = null;
    /**
     * Today's date parts, taken once in the constructor.
     */
    private int ayear;
    private int amonth;
    private int aday;
    /**
     * Zero-padded year-month-day text sent as tarikh. It is fixed at construction, so it does not
     * follow the clock across later requests.
     */
    private String adate;
    /**
     * Holds the save dialog so its item listener, which is created before the dialog exists, can
     * dismiss it.
     */
    private AlertDialog lDialog;
    /**
     * Base address for WORLD_SOLAT_TIME only; the other two requests use the inherited nearby_svr.
     */
    public String search_svr = "";
    /**
     * Cell width in pixels, recomputed by get_world_solat before any header or day row is built.
     */
    int xwidth;
    int yheight;

    /**
     * Hands the scroll view and frame found inside rlr to the superclass. Sets the inherited
     * init_cmd to the personal-settings request id and clears hide_title, bot_scroll and
     * top_scroll.
     */
    public WorldSolatProfile(Context theSolat, View rlr, String nearby_surl, String userid)
    {
        super(theSolat,rlr,(MyScrollView) rlr.findViewById(R.id.fragment_scroll_id),(LinearLayout) rlr.findViewById(R.id.big_frame), nearby_surl, userid);

        init_cmd= GET_PERSONALIZE_SET;
        hide_title = false;
        bot_scroll =false;
        top_scroll = false;

        Calendar c = Calendar.getInstance();
        ayear = c.get(Calendar.YEAR);
        // Calendar months are 0-based, hence the +1.
        amonth = c.get(Calendar.MONTH)+1;
        aday = c.get(Calendar.DAY_OF_MONTH);
        String str="";
        str = String.valueOf(amonth);
        // Zero-padding gives adate a fixed shape: month 3 becomes "03" and day 7 becomes "07", so
        // adate reads year-03-07.
        if (str.length() < 2) str = "0" + str;
        String str2;
        str2 = String.valueOf(aday);
        if (str2.length() <2 ) str2 = "0" + str2;
        adate = String.valueOf(ayear) + "-" + str + "-" + str2;

    }

    /**
     * Does the first load once, and only when firstload_cond allows: no earlier first load, no
     * load running and a known location. Location names come from default shared preferences, with
     * countrycode defaulting to "MY". Coordinates come from mCurrentLocation, which the condition
     * guarantees is non-null. The panel is then built with default settings.
     */
    public void firstLoad()
    {
        if (firstload_cond()) {

            // Set before any other work, so a repeated call is refused by firstload_cond.
            bfirst_loaded = true;

            // When data is already present, mode is set to 1 instead of clearing; get_world_solat
            // below still calls Clear and resets mode to 0.
            if (!data_loaded)  Clear();
            else
            {

                mode = 1;
            }
            if (TitleView != null)
            {
                TitleView.setVisibility(View.VISIBLE);
            }

            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(context);
            countrycode = sp1.getString("countrycode", "MY");
            locality = sp1.getString("CITY", "");
            countryname = sp1.getString("country", "");
            lat = mCurrentLocation.getLatitude();
            lng = mCurrentLocation.getLongitude();
            // null means no stored values, so the settings tag gets only its defaults.
            get_world_solat(null);

        }
    }

    /**
     * Rebuilds the settings panel and requests the timetable. A non-null jobj is a
     * personal-setting record whose keys overwrite the defaults in the new tag, so its offsets,
     * calc and other values are sent. Keys that the query never reads are kept as well. The panel,
     * the header row and the request happen in that order, so the header lies under the summary
     * and day rows are appended after it.
     */
    public void get_world_solat(JSONObject jobj)
    {

        Clear();
        mode = 0;
        // Reuses the existing title and shows its progress indicator, or creates the title and
        // appends it when none exists yet.
        if (TitleView != null)
        {
            TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
        }
        else
        {
            TitleView = InsertTitle();
            rl.addView(TitleView, rl.getChildCount());
        }

        BottomView = null;
        showMsg("Wait....!");
        // Must be computed before InsertLayerDay and any day row, since every cell takes this
        // width. With mWidth at 100 it is 13.
        xwidth = (mWidth / 8) + 1;
        yheight = 70;
        SummaryLayer = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.location_summary, null);
        // True for MY, BN and SG. In those countries the calculation method, juristic, daylight
        // and GMT controls stay disabled even after data arrives, and the zone layer is shown
        // instead of the info layer.
        boolean malay_gmt_zone = false;
        malay_gmt_zone = countrycode.equals("MY");
        malay_gmt_zone = (malay_gmt_zone || countrycode.equals("BN")) ? true : malay_gmt_zone;
        malay_gmt_zone = (malay_gmt_zone || countrycode.equals("SG")) ? true : malay_gmt_zone;
        ((Button)SummaryLayer.findViewById(R.id.id_label1)).setEnabled(false);
        ((Button)SummaryLayer.findViewById(R.id.id_label2)).setEnabled(false);
        ((Button)SummaryLayer.findViewById(R.id.id_label3)).setEnabled(false);
        ((EditText)SummaryLayer.findViewById(R.id.gmt)).setEnabled(false);
        ((Button)SummaryLayer.findViewById(R.id.id_offset)).setEnabled(false);
        ((Button)SummaryLayer.findViewById(R.id.id_apply)).setEnabled(false);
        ((Button)SummaryLayer.findViewById(R.id.id_save)).setEnabled(false);
        // Only one of the two layers remains visible. The seven controls disabled just above stay
        // disabled until InsertItems handles a set 1 element.
        if (malay_gmt_zone)
        {
            SummaryLayer.findViewById(R.id.info_layer).setVisibility(View.GONE);
        }
        else
        {
            SummaryLayer.findViewById(R.id.zone_layer).setVisibility(View.GONE);
        }
        // Default settings. Offsets are in minutes, Juristic 1.0 matches the Shafie/Hambali
        // choice, and set, save and country stay 0 until the user applies or saves.
        JSONObject tag = new JSONObject();
        try {
            tag.put("SubuhOffsetMinute",0);
            tag.put("SyurukOffsetMinute",0);
            tag.put("DhuhaOffsetMinute",0);
            tag.put("ZohorOffsetMinute",0);
            tag.put("JummuahOffsetMinute",0);
            tag.put("AsarOffsetMinute",0);
            tag.put("MaghribOffsetMinute",0);
            tag.put("IsyakOffsetMinute",0);
            tag.put("Juristic",1.0);
            tag.put("daylight",0);
            tag.put("calc",0);
            tag.put("gmt",0);
            tag.put("set",0);
            tag.put("save",0);
            tag.put("country",0);
            // Copies each key of jobj over the default. For example, a card with calc 3 replaces
            // calc 0, and keys the defaults lack, such as id or lat, are added.
            if (jobj != null) {
                Iterator<String> it = jobj.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    tag.put(k, jobj.opt(k));
                }
            }
        } catch (JSONException e) {
        }
        // This one object is the settings store for the panel; every listener fetches it back with
        // getTag instead of keeping its own copy.
        SummaryLayer.setTag(tag);

        // Opens a dialog preloaded with the eight current offsets. Its OK button validates the
        // values and writes them back to the tag without sending a request; Apply or Save sends
        // them later.
        SummaryLayer.findViewById(R.id.id_offset).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Offset Settings");
                JSONObject tag = (JSONObject) SummaryLayer.getTag();
                LayoutInflater li = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                // Stored in a field so the OK listener reads the inputs of this dialog instance.
                offset_settings = li.inflate(R.layout.offset_settings, null);

                ((EditText) offset_settings.findViewById(R.id.subuh)).setText(tag.optString("SubuhOffsetMinute"));
                ((EditText) offset_settings.findViewById(R.id.syuruk)).setText(tag.optString("SyurukOffsetMinute"));
                ((EditText) offset_settings.findViewById(R.id.dhuha)).setText(tag.optString("DhuhaOffsetMinute"));
                ((EditText) offset_settings.findViewById(R.id.zohor)).setText(tag.optString("ZohorOffsetMinute"));
                ((EditText) offset_settings.findViewById(R.id.jummuah)).setText(tag.optString("JummuahOffsetMinute"));
                ((EditText) offset_settings.findViewById(R.id.asar)).setText(tag.optString("AsarOffsetMinute"));
                ((EditText) offset_settings.findViewById(R.id.maghrib)).setText(tag.optString("MaghribOffsetMinute"));
                ((EditText) offset_settings.findViewById(R.id.isyak)).setText(tag.optString("IsyakOffsetMinute"));
                offset_settings.findViewById(R.id.save_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        JSONObject tag = (JSONObject) SummaryLayer.getTag();
                        // Integer.valueOf throws on empty or non-numeric text; the dialog then
                        // stays open with a message.
                        int so, syr, dha, zha, jum, asa, mag, ish;
                        try {
                            so = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.subuh)).getText().toString());
                            syr = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.syuruk)).getText().toString());
                            dha = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.dhuha)).getText().toString());
                            zha = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.zohor)).getText().toString());
                            jum = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.jummuah)).getText().toString());
                            asa = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.asar)).getText().toString());
                            mag = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.maghrib)).getText().toString());
                            ish = Integer.valueOf(((EditText) offset_settings.findViewById(R.id.isyak)).getText().toString());
                        } catch (NumberFormatException e) {
                            showMsg("Invalid offset value!");
                            return;
                        }
                        // The checks run in order and stop at the first failure, whose name stays
                        // in msg. Ranges in minutes are: Fajr -60..30, Syuruk -15..30, Dhuha
                        // -10..45, Zohor and Jummuah -75..100, Asar -30..75, Maghrib -25..25,
                        // Isyak -30..120. For example, subuh 0 and syuruk 40 give "Syuruk Offset
                        // out of range!".
                        String msg="Fajr";
                        boolean ok = true;
                        ok = (so >= -60);
                        ok = ok && (so <= 30);
                        if (ok) {
                            ok = (syr >= -15);
                            msg = "Syuruk";
                            ok = ok && (syr <= 30);
                        }
                        if (ok) {
                            msg = "Dhuha";
                            ok = (dha >= -10);
                            ok = ok && (dha <= 45);
                        }
                        if (ok)
                        {
                            msg = "Zohor";
                            ok = (zha >= -75);
                            ok = ok && (zha <= 100);
                        }
                        if (ok)
                        {
                            msg = "Jummuah";
                            ok = (jum >= -75);
                            ok = ok && (jum <= 100);
                        }
                        if (ok)
                        {
                            msg = "Asar";
                            ok = (asa >= -30);
                            ok = ok && (asa <= 75);
                        }
                        if (ok)
                        {
                            msg = "Maghrib";
                            ok = (mag >= -25);
                            ok = ok && (mag <= 25);
                        }
                        if (ok)
                        {
                            msg = "Isyak";
                            ok = (ish >= -30);
                            ok = ok && (ish <= 120);
                        }
                        if (!ok) {
                            showMsg(msg.concat(" Offset out of range!"));
                        }
                        else {
                            // All eight values are written together, and only when every check
                            // passes, so the tag never holds a partial update.
                            try {
                                tag.put("SubuhOffsetMinute", so);
                                tag.put("SyurukOffsetMinute", syr);
                                tag.put("DhuhaOffsetMinute", dha);
                                tag.put("ZohorOffsetMinute", zha);
                                tag.put("JummuahOffsetMinute", jum);
                                tag.put("AsarOffsetMinute", asa);
                                tag.put("MaghribOffsetMinute", mag);
                                tag.put("IsyakOffsetMinute", ish);
                                showMsg("ok");
                            } catch (JSONException e) {
                            }
                        }
                        // The dialog was stored as this button's tag before it was shown. This
                        // line runs for both out-of-range and accepted input, so the dialog closes
                        // either way; only a parse failure returns before it.
                        AlertDialog alert = (AlertDialog) v.getTag();
                        alert.dismiss();
                    }
                });

                builder.setView(offset_settings);
                AlertDialog alert = builder.create();
                // Tagging the OK button with its dialog lets the listener dismiss it, since the
                // listener was created before the dialog.
                offset_settings.findViewById(R.id.save_ok).setTag(alert);
               alert.show();
            }
        });

        // Picks a calculation method. The item index 0 to 5 is stored as calc and the label is
        // updated, but nothing is sent until Apply or Save.
        SummaryLayer.findViewById(R.id.id_label1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                final String[] items = {"Auto", "MWL", "ISNA", "Egyption GAS", "Umm al-Qura", "University at Karachi"};
                ArrayAdapter<String> ad = new ArrayAdapter<String>(context,
                        android.R.layout.select_dialog_item, items);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Calculation Method");

                builder.setAdapter(ad, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        JSONObject tag = (JSONObject) SummaryLayer.getTag();
                        try {
                            if (item == 0) {
                                tag.put("calc", 0);
                                ((TextView) SummaryLayer.findViewById(R.id.calc_method)).setText("Auto");
                            } else if (item == 1) {
                                tag.put("calc", 1);
                                ((TextView) SummaryLayer.findViewById(R.id.calc_method)).setText("MWL");
                            } else if (item == 2) {
                                tag.put("calc", 2);
                                ((TextView) SummaryLayer.findViewById(R.id.calc_method)).setText("ISNA");
                            } else if (item == 3) {
                                tag.put("calc", 3);
                                ((TextView) SummaryLayer.findViewById(R.id.calc_method)).setText("Egyption GAS");
                            } else if (item == 4) {
                                tag.put("calc", 4);
                                ((TextView) SummaryLayer.findViewById(R.id.calc_method)).setText("Umm al-Qura");
                            } else if (item == 5) {
                                tag.put("calc", 5);
                                ((TextView) SummaryLayer.findViewById(R.id.calc_method)).setText("University at Karachi");
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The juristic choice is stored as a double, 1.0 or 2.0; getUrl sends it with optString,
        // giving text like "1.0".
        SummaryLayer.findViewById(R.id.id_label2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                final String[] items = {"Shafie/Hambali", "Hanafi"};
                ArrayAdapter<String> ad = new ArrayAdapter<String>(context,
                        android.R.layout.select_dialog_item, items);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Juristic");

                builder.setAdapter(ad, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        JSONObject tag = (JSONObject) SummaryLayer.getTag();
                        try {
                            if (item == 0) {
                                tag.put("Juristic", 1.0);
                                ((TextView) SummaryLayer.findViewById(R.id.juristic)).setText("Shafie/Hambali");
                            } else if (item == 1) {
                                tag.put("Juristic", 2.0);
                                ((TextView) SummaryLayer.findViewById(R.id.juristic)).setText("Hanafi");
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Daylight saving in minutes: item 0 stores 60, item 1 stores 0 and item 2 stores -60. The
        // label shows the number without a plus sign.
        SummaryLayer.findViewById(R.id.id_label3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                final String[] items = {"+60", "0", "-60"};
                ArrayAdapter<String> ad = new ArrayAdapter<String>(context,
                        android.R.layout.select_dialog_item, items);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Daylight Saving");

                builder.setAdapter(ad, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        JSONObject tag = (JSONObject) SummaryLayer.getTag();
                        try {
                            if (item == 0) {
                                tag.put("daylight", 60);
                                ((TextView) SummaryLayer.findViewById(R.id.day_light_saving)).setText("60");
                            } else if (item == 1) {
                                tag.put("daylight", 0);
                                ((TextView) SummaryLayer.findViewById(R.id.day_light_saving)).setText("0");
                            } else if (item == 2) {
                                tag.put("daylight", -60);
                                ((TextView) SummaryLayer.findViewById(R.id.day_light_saving)).setText("-60");
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Saves the current settings as a personal setting, then recomputes. This button is
        // removed from the layout when userid is empty.
        SummaryLayer.findViewById(R.id.id_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                CharSequence[] catArray =
                        {" Country based ", " Local based (50km radius)"};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Pesonal Localized Setting");

                // -1 starts with no item checked, so the first tap on either choice fires the
                // listener.
                builder.setSingleChoiceItems(catArray, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject tag = (JSONObject) SummaryLayer.getTag();
                        try {
                            // Country based sets country 1 and local based sets country 0. Both
                            // set save and set to 1, show progress, scroll to the top, disable the
                            // seven controls and send WORLD_SOLAT_TIME.
                            if (which == 0) {
                                tag.put("country", 1);
                                tag.put("save", 1);
                                tag.put("set", 1);
                                if (TitleView != null) {
                                    TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                                }
                                myScrollView.smoothScrollTo(0,0);
                                ((Button)SummaryLayer.findViewById(R.id.id_label1)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_label2)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_label3)).setEnabled(false);
                                ((EditText)SummaryLayer.findViewById(R.id.gmt)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_offset)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_apply)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_save)).setEnabled(false);
                                do_server_action(WORLD_SOLAT_TIME, null, null);
                            } else if (which == 1) {
                                tag.put("country", 0);
                                tag.put("save", 1);
                                tag.put("set", 1);
                                if (TitleView != null) {
                                    TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                                }
                                myScrollView.smoothScrollTo(0,0);
                                ((Button)SummaryLayer.findViewById(R.id.id_label1)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_label2)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_label3)).setEnabled(false);
                                ((EditText)SummaryLayer.findViewById(R.id.gmt)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_offset)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_apply)).setEnabled(false);
                                ((Button)SummaryLayer.findViewById(R.id.id_save)).setEnabled(false);
                                do_server_action(WORLD_SOLAT_TIME, null, null);
                            }
                            // lDialog was assigned before show, so it is non-null whenever an item
                            // can be tapped.
                            lDialog.dismiss();
                        } catch (JSONException e) {
                        }
                    }
                });

                lDialog = builder.create();
                lDialog.show();
            }
        });

        // Applies a GMT offset typed in hours, which may be decimal. On success it stores gmt and
        // set 1, locks the controls and re-requests the timetable.
        SummaryLayer.findViewById(R.id.id_apply).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                JSONObject tag = (JSONObject) SummaryLayer.getTag();
                double g=0.0;
                try {
                    boolean ok;
                    // Double.valueOf throws NumberFormatException on bad text; it is caught below
                    // with a message.
                    g = Double.valueOf(((EditText)SummaryLayer.findViewById(R.id.gmt)).getText().toString());
                    // Accepts -12 to 12 inclusive: "8" and "-5.5" pass, while "13" shows the range
                    // message and sends nothing.
                    ok = !(g < -12.0);
                    ok = ok && !(g > 12.0);
                    if (!ok)
                    {
                        showMsg("GMT offset out of range!");
                    }
                    else
                    {
                        tag.put("gmt",g);
                        tag.put("set",1);
                        if (TitleView != null)
                        {
                            TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        }
                        myScrollView.smoothScrollTo(0,0);
                        ((Button)SummaryLayer.findViewById(R.id.id_label1)).setEnabled(false);
                        ((Button)SummaryLayer.findViewById(R.id.id_label2)).setEnabled(false);
                        ((Button)SummaryLayer.findViewById(R.id.id_label3)).setEnabled(false);
                        ((EditText)SummaryLayer.findViewById(R.id.gmt)).setEnabled(false);
                        ((Button)SummaryLayer.findViewById(R.id.id_offset)).setEnabled(false);
                        ((Button)SummaryLayer.findViewById(R.id.id_apply)).setEnabled(false);
                        ((Button)SummaryLayer.findViewById(R.id.id_save)).setEnabled(false);
                        do_server_action(WORLD_SOLAT_TIME, null, null);
                    }
                } catch (JSONException e) {
                } catch (NumberFormatException e) {
                    // Unparseable text shows the same message as an out-of-range value, and the
                    // tag is left unchanged.
                    showMsg("GMT offset out of range!");
                }
            }
        });
        // With an empty userid the Save button is removed from the layout; getUrl also sends no
        // GET_PERSONALIZE_SET in that case.
        if (userid.length() == 0)
        {
            SummaryLayer.findViewById(R.id.id_save).setVisibility(View.GONE);
        }
        // The panel comes first, then the header row from InsertLayerDay, then the request, so day
        // rows from the reply append below the header.
        rl.addView(SummaryLayer);
        InsertLayerDay();
        do_server_action(WORLD_SOLAT_TIME, null, null);
    }


    /**
     * Estimates hours from GMT by longitude at 15 degrees per hour: lng 101.7 gives 6.78 and lng
     * -74 gives about -4.93. InsertItems uses it only as the first text of the GMT field.
     */
    public double estimate_time_zone_offset(double lng)
    {
        return (lng * 24.0)/360.0;
    }

    /**
     * Builds querystr for the request and returns the script URL, or null when there is nothing to
     * send. post_method is first set to true, and only the WORLD_SOLAT_TIME branch sets it back to
     * false. That branch appends every setting from the summary tag, then tarikh and locality
     * encoded as UTF-8.
     */
    @Override
    protected String getUrl(int function_id, View tv) {
        post_method = true;
        switch (function_id) {
            case WORLD_SOLAT_TIME: {
                JSONObject tag = (JSONObject) SummaryLayer.getTag();
                String surl = search_svr + site + "/sc_functions.php";
                querystr = "function_id=" + String.valueOf(WORLD_SOLAT_TIME) + "&userid=" + userid;
                querystr = querystr + "&lat=" + String.valueOf(lat) + "&lng=" + String.valueOf(lng);
                querystr = querystr + "&countrycode=" + countrycode + "&countryname=" + countryname;
                querystr = querystr + "&SubuhOffsetMinute=" + tag.optString("SubuhOffsetMinute");
                querystr = querystr + "&SyurukOffsetMinute=" + tag.optString("SyurukOffsetMinute");
                querystr = querystr + "&DhuhaOffsetMinute=" + tag.optString("DhuhaOffsetMinute");
                querystr = querystr + "&ZohorOffsetMinute=" + tag.optString("ZohorOffsetMinute");
                querystr = querystr + "&JummuahOffsetMinute=" + tag.optString("JummuahOffsetMinute");
                querystr = querystr + "&AsarOffsetMinute=" + tag.optString("AsarOffsetMinute");
                querystr = querystr + "&MaghribOffsetMinute=" + tag.optString("MaghribOffsetMinute");
                querystr = querystr + "&IsyakOffsetMinute=" + tag.optString("IsyakOffsetMinute");
                querystr = querystr + "&Juristic=" + tag.optString("Juristic");
                querystr = querystr + "&daylight=" + tag.optString("daylight");
                querystr = querystr + "&calc=" + tag.optString("calc");
                querystr = querystr + "&gmt=" + tag.optString("gmt");
                querystr = querystr + "&set=" + tag.optString("set");
                querystr = querystr + "&save=" + tag.optString("save");
                querystr = querystr + "&country=" + tag.optString("country");
                // save is reset right after it enters the query. A Save therefore sends save=1
                // once, and later Apply or reload requests send 0 until Save is chosen again.
                try {
                    tag.put("save",0);
                } catch (JSONException e) {

                }
                post_method = false;
                String stm = "";
                try {
                    // UTF-8 is always available on Java, so the empty catch is not reached in
                    // practice.
                    stm = java.net.URLEncoder.encode(adate, "UTF-8");
                    querystr = querystr + "&tarikh=" + stm;
                    stm = java.net.URLEncoder.encode(locality, "UTF-8");
                    querystr = querystr + "&locality=" + stm;
                }
                catch (UnsupportedEncodingException uee )
                {
                }
                return surl;
            }
            case GET_PERSONALIZE_SET: {
                // With no userid, break falls through to return null, so no URL is given for this
                // request.
                if (userid.length() > 0) {
                    String surl = nearby_svr + site + "/sc_functions.php";
                    querystr = "function_id=" + String.valueOf(GET_PERSONALIZE_SET) + "&userid=" + userid;
                    return surl;
                }
                break;
            }
            case REMOVE_PERSONALIZE_SET: {
                // tv is the personal card passed by its remove button; its tag is the card's
                // record, and that record's id is sent.
                JSONObject tag = (JSONObject) tv.getTag();
                String surl = nearby_svr + site + "/sc_functions.php";
                querystr = "function_id=" + String.valueOf(REMOVE_PERSONALIZE_SET) + "&id=" + tag.optString("id");
                return surl;
            }
        }
        return null;
    }

    /**
     * firstLoad relies on the last part of this test when it reads mCurrentLocation.
     */
    @Override
    protected boolean firstload_cond()
    {
        return (!bfirst_loaded && !bloading && mCurrentLocation != null);
    }


    /**
     * Delegates unchanged to the superclass.
     */
    public View InsertTitle()
    {
        return super.InsertTitle();
    }

    /**
     * Appends one time cell from timeui2 to the end of parent's layer_id row. It fixes the cell's
     * width to xwidth so the cell lines up with the header columns.
     */
    View InsertDay(View parent,boolean bborder)
    {
        LayoutInflater vi = null;
        vi = (LayoutInflater) context.getSystemService("layout_inflater");
        View cv = vi.inflate(R.layout.timeui2, null);

        LinearLayout ly= ((LinearLayout) parent.findViewById(R.id.layer_id));
        ly.addView(cv);
        ly=((LinearLayout) cv.findViewById(R.id.layoutday));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(xwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        ly.setLayoutParams(lp);
        return cv;
    }

    /**
     * Builds one day row: a green date cell and seven blue time cells in the header's order, from
     * Imsak through Isyak. Before that, it removes the first child of rl whose tag has the same
     * tarikh, so a repeated reply replaces that day instead of duplicating it. The caller tags the
     * returned row and adds it to rl.
     */
    protected View InsertSolatTime(JSONObject jobj)
    {
        for (int i=0;i<rl.getChildCount();i++)
        {
            View tv = rl.getChildAt(i);
            JSONObject tag;
            tag=(JSONObject) tv.getTag();
            if (tag != null)
            {
                // Children with no tag are skipped. break stops after the first match, because
                // removing a child shifts the later indices.
                if (tag.has("tarikh") && tag.optString("tarikh").equals(jobj.optString("tarikh")))
                {
                    rl.removeViewAt(i);
                    break;
                }
            }
        }
        // A missing time becomes an empty string through optString, leaving that cell blank.
        String imsak,subuh,syuruk,zohor,asr,maghrib,isyak;
        imsak = jobj.optString("Imsak");
        subuh = jobj.optString("Subuh");
        syuruk = jobj.optString("Syuruk");
        zohor = jobj.optString("Zohor");
        asr = jobj.optString("Asar");
        maghrib = jobj.optString("Maghrib");
        isyak = jobj.optString("Isyak");


        LayoutInflater vi = null;
        vi = (LayoutInflater) context.getSystemService("layout_inflater");
        View cv = vi.inflate(R.layout.layerui, null);
        TextView from;
        View vday;
        // The date cell comes from dateui2 through InsertDateLabel; the seven times come from
        // timeui2 through InsertDay.
        vday = InsertDateLabel(cv, false);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 255, 0));
        from = (TextView) vday.findViewById(R.id.time_id);
        from.setText(jobj.optString("tarikh"));
        from.setGravity(Gravity.CENTER_HORIZONTAL);

        vday = InsertDay(cv, false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText(imsak);
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 192, 255));
        vday = InsertDay(cv, false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText(subuh);
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 192, 255));

        vday = InsertDay(cv, false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText(syuruk);
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 192, 255));

        vday = InsertDay(cv, false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText(zohor);
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 192, 255));

        vday = InsertDay(cv, false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText(asr);
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 192, 255));

        vday = InsertDay(cv, false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText(maghrib);
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 192, 255));

        vday = InsertDay(cv, false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText(isyak);
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)vday.findViewById(R.id.layoutday1)).setBackgroundColor(Color.rgb(0, 192, 255));
        return cv;
    }

    /**
     * Appends one header cell from dateui at the end of parent's layer_id row, sized to xwidth.
     */
    View InsertDate(View parent,boolean bborder)
    {
        LayoutInflater vi = null;
        View cv=null;
        vi = (LayoutInflater) context.getSystemService("layout_inflater");
        cv = vi.inflate(R.layout.dateui, null);
        LinearLayout ly = ((LinearLayout) parent.findViewById(R.id.layer_id));

        ly.addView(cv, ly.getChildCount());
        ly = ((LinearLayout) cv.findViewById(R.id.layoutday));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(xwidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        ly.setLayoutParams(lp);
        return cv;
    }

    /**
     * Same steps as InsertDate but with dateui2; used for the date cell at the start of each day
     * row.
     */
    View InsertDateLabel(View parent,boolean bborder)
    {
        LayoutInflater vi = null;
        View cv=null;
        vi = (LayoutInflater) context.getSystemService("layout_inflater");
        cv = vi.inflate(R.layout.dateui2, null);
        LinearLayout ly = ((LinearLayout) parent.findViewById(R.id.layer_id));

        ly.addView(cv, ly.getChildCount());
        ly = ((LinearLayout) cv.findViewById(R.id.layoutday));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(xwidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        ly.setLayoutParams(lp);
        return cv;
    }

    /**
     * Builds the header row of eight column titles: DATE, then the seven times in the order
     * InsertSolatTime fills them. It is appended to rl, and that width of eight columns is why
     * xwidth divides mWidth by 8.
     */
    View InsertLayerDay()
    {
        LayoutInflater vi=null;
        vi = (LayoutInflater) context.getSystemService("layout_inflater");
        View cv = vi.inflate(R.layout.layerui, null);
        TextView from;
        View vday;
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("DATE");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("IMSAK");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("SUBUH");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("SYURUK");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("ZOHOR");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("ASAR");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("MAGHRIB");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        vday = InsertDate(cv,false);
        from = (TextView) vday.findViewById(R.id.from_id);
        from.setText("ISYAK");
        from.setGravity(Gravity.CENTER_HORIZONTAL);
        rl.addView(cv);
        return cv;
    }

    /**
     * Shows one stored personal setting as a card. If a child already carries a set 2 record with
     * the same id, only that child's tag is replaced and no card is built, so its visible text
     * stays as it was. Otherwise a new card is inflated, filled and inserted.
     */
    void InsertPersonalizeLayer(JSONObject jobj)
    {
        JSONObject tag;
        boolean found=false;
        for(int i=0;i<rl.getChildCount();i++)
        {
            View tv = rl.getChildAt(i);
            tag = (JSONObject) tv.getTag();
            if (tag != null)
            {
                // Only tags that have set are compared; a missing id reads as 0 on both sides
                // through optInt.
                if (tag.has("set"))
                {
                    int set = tag.optInt("set");
                    if (set == 2 && jobj.optInt("id") == tag.optInt("id")) {
                        found = true;
                        rl.getChildAt(i).setTag(jobj);
                        break;
                    }
                }
            }

        }
        if (!found) {
            View cv = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.personalize_layout, null);
            try {
                cv.setTag(jobj);
                TextView tv;

                // method 1 marks a country based setting, which shows only the country name; any
                // other value shows the locality and the country. getInt and getString throw on a
                // missing key, which skips the rest of the filling, but the card is still inserted
                // below.
                if (jobj.getInt("method") == 1) {
                    tv = (TextView) cv.findViewById(R.id.setting_type);
                    tv.setText("Country based Personal Setting");
                } else {
                    tv = (TextView) cv.findViewById(R.id.setting_type);
                    tv.setText("Local based Personal Setting");
                }
                if (jobj.getInt("method") == 1) {
                    tv = (TextView) cv.findViewById(R.id.countryname);
                    tv.setText(jobj.getString("countryname"));
                } else {
                    tv = (TextView) cv.findViewById(R.id.countryname);
                    tv.setText(jobj.getString("locality") + ", " + jobj.getString("countryname"));
                }
                tv = (TextView) cv.findViewById(R.id.countrycode);
                tv.setText(jobj.optString("countrycode"));


                // Each button's tag points at its card, and the card's own tag holds the record,
                // so the listeners reach the record in two steps.
                cv.findViewById(R.id.remove_id).setTag(cv);
                cv.findViewById(R.id.remove_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View tv = (View) v.getTag();
                        if (TitleView != null) {
                            TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        }
                        // The card is passed as the view, so getUrl reads the id from its record
                        // and InsertItems removes this card when the reply arrives.
                        do_server_action(REMOVE_PERSONALIZE_SET, tv, null);
                    }
                });

                cv.findViewById(R.id.select_id).setTag(cv);
                cv.findViewById(R.id.select_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View tv = (View) v.getTag();
                        JSONObject tag;
                        tag = (JSONObject) tv.getTag();
                        try {
                            // Turns the record into applied settings: set 1, save 0, calc taken
                            // from calc_method and country 0. The location fields are also copied
                            // into this object, so the rebuilt request uses the card's place.
                            tag.put("set", 1);
                            tag.put("save", 0);
                            tag.put("calc", tag.optInt("calc_method"));
                            tag.put("country", 0);
                            locality = tag.optString("locality");
                            countrycode = tag.optString("countrycode");
                            countryname = tag.optString("countryname");
                            lat = tag.optDouble("lat");
                            lng = tag.optDouble("lng");
                            // get_world_solat clears the list and rebuilds the summary, copying
                            // the selected record's values over the defaults so they are sent.
                            get_world_solat(tag);
                        } catch (JSONException e) {
                        }
                    }
                });
            } catch (JSONException e) {
            }
            // Index 1 keeps the first child of rl in place and puts the card right after it; an
            // empty rl takes index 0.
            if (rl.getChildCount() > 0) {
                rl.addView(cv, 1);
            } else {
                rl.addView(cv, 0);
            }
        }
    }

    @Override
    protected void InsertItems(int function_id, View tv, JSONArray tj, int i) {
        switch (function_id) {
            case GET_PERSONALIZE_SET: {
                try {
                    JSONObject jobj = tj.getJSONObject(i);
                    InsertPersonalizeLayer(jobj);
                } catch (JSONException e) {
                }
                break;
            }
            case REMOVE_PERSONALIZE_SET: {
                // tv is the card that its remove button passed to do_server_action.
                rl.removeView(tv);
                break;
            }
            case WORLD_SOLAT_TIME: {
                try {
                    JSONObject jobj = tj.getJSONObject(i);
                    // A missing set reads as 0 and falls to the day-row branch.
                    int set = jobj.optInt("set");
                    if (set == 2)
                    {
                        InsertPersonalizeLayer(tj.getJSONObject(i));
                    }
                    else
                    if (set == 1)
                    {
                        // Same three-country test as in get_world_solat. The calculation controls
                        // are enabled only outside MY, BN and SG, while offset, apply and save are
                        // enabled everywhere.
                        boolean malay_gmt_zone = false;
                        malay_gmt_zone = countrycode.equals("MY");
                        malay_gmt_zone = (malay_gmt_zone || countrycode.equals("BN")) ? true : malay_gmt_zone;
                        malay_gmt_zone = (malay_gmt_zone || countrycode.equals("SG")) ? true : malay_gmt_zone;
                        if (!malay_gmt_zone) {
                            ((Button)SummaryLayer.findViewById(R.id.id_label1)).setEnabled(true);
                            ((Button)SummaryLayer.findViewById(R.id.id_label2)).setEnabled(true);
                            ((Button)SummaryLayer.findViewById(R.id.id_label3)).setEnabled(true);
                            ((EditText)SummaryLayer.findViewById(R.id.gmt)).setEnabled(true);
                        }
                        ((Button)SummaryLayer.findViewById(R.id.id_offset)).setEnabled(true);
                        ((Button)SummaryLayer.findViewById(R.id.id_apply)).setEnabled(true);
                        ((Button)SummaryLayer.findViewById(R.id.id_save)).setEnabled(true);
                        // Copies the returned settings into the tag so later Apply and Save
                        // requests send them. The reply's juris key is stored under Juristic.
                        JSONObject tag = (JSONObject) SummaryLayer.getTag();
                        if (jobj.has("SubuhOffsetMinute")) tag.put("SubuhOffsetMinute", jobj.optInt("SubuhOffsetMinute"));
                        if (jobj.has("SyurukOffsetMinute")) tag.put("SyurukOffsetMinute",jobj.optInt("SyurukOffsetMinute"));
                        if (jobj.has("DhuhaOffsetMinute")) tag.put("DhuhaOffsetMinute",jobj.optInt("DhuhaOffsetMinute"));
                        if (jobj.has("ZohorOffsetMinute")) tag.put("ZohorOffsetMinute",jobj.optInt("ZohorOffsetMinute"));
                        if (jobj.has("AsarOffsetMinute")) tag.put("AsarOffsetMinute",jobj.optInt("AsarOffsetMinute"));
                        if (jobj.has("MaghribOffsetMinute")) tag.put("MaghribOffsetMinute",jobj.optInt("MaghribOffsetMinute"));
                        if (jobj.has("IsyakOffsetMinute")) tag.put("IsyakOffsetMinute",jobj.optInt("IsyakOffsetMinute"));
                        if (jobj.has("calc")) tag.put("calc",jobj.optInt("calc"));
                        if (jobj.has("juris")) tag.put("Juristic",jobj.optString("juris"));
                        if (jobj.has("daylight")) tag.put("daylight", jobj.optInt("daylight"));
                        if (jobj.has("gmt")) tag.put("gmt",jobj.optInt("gmt"));

                        // Coordinates are shown as whole degrees and minutes taken from the floor:
                        // lat 3.25 gives 3° 15'. For negative values the floor goes down, so -3.25
                        // shows as -4° 45'. The GMT field first gets the longitude estimate with
                        // two decimals; lng 101.7 gives "  6.78".
                        double lon = estimate_time_zone_offset(lng);
                        double fl = Math.floor(lat);
                        double ml = (lat - fl)*60.0;
                        double sl = ((lat - fl)*60.0 - Math.floor(ml))*60.0;
                        String lat_lng = "Latitude: " + String.valueOf((int)fl) + (char) 0x00B0+" " + String.valueOf((int)Math.floor(ml)) + "'";
                        fl = Math.floor(lng);
                        ml = (lng - fl)*60.0;
                        sl = ((lng - fl)*60.0 - Math.floor(ml))*60.0;
                        lat_lng += ", Longitude: " + String.valueOf((int)fl)+ (char) 0x00B0+" " + String.valueOf((int)Math.floor(ml)) + "'";
                        ((TextView)SummaryLayer.findViewById(R.id.lat_lng)).setText(lat_lng);
                        ((EditText)SummaryLayer.findViewById(R.id.gmt)).setText(String.format("%6.02f",lon));

                        if (jobj.has("countryname"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.countryname)).setText(jobj.optString("countryname"));
                        }

                        if (jobj.has("countrycode"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.country_code)).setText(jobj.optString("countrycode"));
                        }
                        if (jobj.has("locality"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.locality)).setText(jobj.optString("locality"));
                        }
                        // A gmt from the server replaces the estimate in both the field and the
                        // tag, where it is stored as a double after the int copy above. The
                        // estimate therefore remains only when the reply lacks gmt.
                        if (jobj.has("gmt"))
                        {
                            ((EditText)SummaryLayer.findViewById(R.id.gmt)).setText(jobj.optString("gmt"));
                            tag.put("gmt",jobj.optDouble("gmt"));
                        }
                        // calc_method, juristic and daylight are shown as the server sends them;
                        // the tag keeps the values copied from calc, juris and daylight.
                        if (jobj.has("calc_method"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.calc_method)).setText(jobj.optString("calc_method"));
                        }
                        if (jobj.has("juristic"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.juristic)).setText(jobj.optString("juristic"));
                        }

                        if (jobj.has("zone"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.id_zone)).setText(jobj.optString("zone"));
                        }
                        if (jobj.has("info"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.info)).setText(jobj.optString("info"));
                        }
                        if (jobj.has("daylight"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.day_light_saving)).setText(jobj.optString("daylight"));
                        }
                        // A server lat_lng text replaces the degrees-and-minutes text computed
                        // above.
                        if (jobj.has("lat_lng"))
                        {
                            ((TextView)SummaryLayer.findViewById(R.id.lat_lng)).setText(jobj.optString("lat_lng"));
                        }
                        // A nested meta_value record is also shown as a personal card.
                        // getJSONObject throws if the value is not an object, which ends the
                        // handling of this element.
                        if (jobj.has("meta_value"))
                        {
                            JSONObject jobj1;
                            jobj1 = jobj.getJSONObject("meta_value");
                            if (jobj1 != null)
                            {
                                InsertPersonalizeLayer(jobj1);
                            }
                        }
                    }
                    else {
                        // A day row is tagged with its record plus list 1, so a later reply for
                        // the same tarikh can find and replace it.
                        View cv = InsertSolatTime(jobj);
                        if (cv != null) {
                            jobj.put("list", 1);
                            cv.setTag(jobj);
                            rl.addView(cv);
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            }
        }
    }

    /**
     * Hides the title's progress indicator after any action, then lets the superclass finish.
     */
    @Override
    protected void onPostAction(int action, View tv, boolean some_data)
    {
        if (TitleView != null)
        {
            TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
        }
        super.onPostAction(action, tv, some_data);
    }
}
