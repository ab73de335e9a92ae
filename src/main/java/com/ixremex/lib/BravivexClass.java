/*
 * Fills feed rows with menu, event or venue details taken from a JSON record, and opens the
 * matching activities when parts of a row are tapped. Each launch method reads ids from the record
 * and the signed-in user id from bScroller, and most of them stop with a sign-in message when that
 * id is empty. loadContentFeature picks the row layout from the record's menu and event flags. It
 * wires click listeners whose view tags carry either the record or the whole row. Rating taps open
 * a dialog whose view is kept in the lview field, so dialogClickListener2 can read the chosen
 * rating and the row's record when Yes is pressed and hand the row to bScroller.do_server_action.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.coreAsync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies this app's activities, layouts and icons for the hooks that BravivexCore overrides
 * here; context, bScroller and the lview field are inherited from BravivexCore.
 */
public class BravivexClass extends BravivexCore {

    /**
     * Passes all arguments to BravivexCore unchanged and adds no state of its own.
     */
    public BravivexClass(Context context, boolean bLiveApp, coreAsync myasync) {
        super(context, bLiveApp, myasync);

    }

    /**
     * Opens UserProfileActivity for the record's target_id rather than its userid, with edit set
     * only when that target is the signed-in user. If target_id is missing, the JSONException is
     * swallowed after userid is put, so the activity still starts with only the userid extra.
     */
    @Override
    protected void lauchUserTargetProfileAct(JSONObject r) {
        // An empty user id means no one is signed in, so the method shows a message and starts
        // nothing.
        if (bScroller.userid.length() == 0) {
            bScroller.showMsg("Please sign-in");
            return;
        }
        Intent intent = new Intent(context, UserProfileActivity.class);
        try {
            intent.putExtra("userid", bScroller.userid);
            intent.putExtra("profile_id", r.getString("target_id"));
            if (r.getString("target_id").equals(bScroller.userid)) {
                intent.putExtra("edit", true);
            } else {
                intent.putExtra("edit", false);
            }
        } catch (JSONException e) {
        }
        context.startActivity(intent);
    }

    /**
     * Same flow as lauchUserTargetProfileAct, but keyed on the record's own userid; edit is true
     * when that userid is the signed-in user.
     */
    @Override
    protected void lauchUserProfileAct(JSONObject r) {
        if (bScroller.userid.length() == 0) {
            bScroller.showMsg("Please sign-in");
            return;
        }
        Intent intent = new Intent(context, UserProfileActivity.class);
        try {
            intent.putExtra("userid", bScroller.userid);
            intent.putExtra("profile_id", r.getString("userid"));
            if (r.getString("userid").equals(bScroller.userid)) {
                intent.putExtra("edit", true);
            } else {
                intent.putExtra("edit", false);
            }
        } catch (JSONException e) {
        }
        context.startActivity(intent);
    }

    /**
     * Unlike the other launchers, this one needs no sign-in, so userid may be passed empty.
     * venue_type_id falls back to 0 when absent, but a missing venueid throws before
     * startActivity, so nothing opens in that case.
     */
    @Override
    protected void launchVenueActivity(JSONObject r) {
        try {

            Intent intent = new Intent(context, CafeActivity.class);
            intent.putExtra("userid", bScroller.userid);
            intent.putExtra("venueid", r.getString("venueid"));
            intent.putExtra("venue_type_id", r.optInt("venue_type_id", 0));
            context.startActivity(intent);
        } catch (JSONException e) {
        }
    }

    /**
     * post_ID is read with getInt, so a missing or non-numeric value is swallowed and LikeActivity
     * still starts with only the userid extra.
     */
    @Override
    protected void launchLikeActivity(JSONObject r) {
        if (bScroller.userid.length() == 0) {
            bScroller.showMsg("Please sign-in");
            return;
        }
        Intent intent = new Intent(context, LikeActivity.class);
        try {
            intent.putExtra("userid", bScroller.userid);
            intent.putExtra("post_ID", r.getInt("post_ID"));
        } catch (JSONException e) {
        }
        context.startActivity(intent);
    }

    /**
     * optInt yields 0 when post_ID is absent or not a number, so PostActivity always starts once a
     * user is signed in.
     */
    @Override
    protected void launchPostActivity(JSONObject r) {
        if (bScroller.userid.length() == 0) {
            bScroller.showMsg("Please sign-in");
            return;
        }
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra("post_ID", r.optInt("post_ID"));
        intent.putExtra("userid", bScroller.userid);
        context.startActivity(intent);
    }

    // Builds a readable start/end text for an event, in English or Malay depending on preferences
    String translate_event_date(String msg_start, String msg_end) {
        // Inputs must match this pattern exactly, and a string that fails to parse keeps the fixed
        // fallback values below. Both parses share one try, so a good start string followed by a
        // bad end string leaves the start fields parsed and the end fields at their fallbacks.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        int year_start = 2017;
        int mon_start = 8;
        int day_start = 1;
        int hour_start = 18;
        int minute_start = 30;
        int year_end = 2017;
        int mon_end = 8;
        int day_end = 1;
        int hour_end = 18;
        int minute_end = 30;
        try {
            cal.setTime(fmt.parse(msg_start));
            year_start = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is why mon_start and mon_end index the month
            // arrays directly; the logged month is one lower than the usual month number.
            mon_start = cal.get(Calendar.MONTH);
            day_start = cal.get(Calendar.DAY_OF_MONTH);
            hour_start = cal.get(Calendar.HOUR_OF_DAY);
            minute_start = cal.get(Calendar.MINUTE);
            cal.setTime(fmt.parse(msg_end));
            year_end = cal.get(Calendar.YEAR);
            mon_end = cal.get(Calendar.MONTH);
            day_end = cal.get(Calendar.DAY_OF_MONTH);
            hour_end = cal.get(Calendar.HOUR_OF_DAY);
            minute_end = cal.get(Calendar.MINUTE);
        } catch (ParseException e) {
        }

        // Both day arrays start on Sunday, because DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday, and subtracting one picks the right name.
        String[] days = new String[]{
                "Ahad",
                "Isnin",
                "Selasa",
                "Rabu",
                "Khamis",
                "Jumaat",
                "Sabtu"
        };
        String[] daysEn = new String[]{
                "Sunday",
                "Monday",
                "Tuesday",
                "Wednesday",
                "Thursday",
                "Friday",
                "Saturday"
        };

        // Malay month names, indexed by the zero-based month; monthsEn replaces them when English
        // is chosen.
        String[] months = new String[]{
                "Januari",
                "Februari",
                "Mac",
                "April",
                "Mei",
                "Jun",
                "Julai",
                "Ogos",
                "September",
                "Oktober",
                "November",
                "Disember"
        };
        String[] monthsEn = new String[]{
                "January",
                "February",
                "March",
                "April",
                "May",
                "June",
                "July",
                "August",
                "September",
                "October",
                "November",
                "December"
        };

        Log.d("start", String.format("%04d-%02d-%02d %02d:%02d", year_start, mon_start, day_start, hour_start, minute_start));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // English is the default when the prefEnglish preference has never been set.
        Boolean bEng = prefs.getBoolean("prefEnglish", true);
        if (bEng == true) {
            days = daysEn;
            months = monthsEn;
        }

        // The day of week is recomputed from the parsed fields rather than read from cal, because
        // cal by now holds the end time.
        Calendar cal_start = Calendar.getInstance();
        cal_start.set(year_start, mon_start, day_start, hour_start, minute_start);
        int dOfweek_start = cal_start.get(Calendar.DAY_OF_WEEK);

        Calendar cal_end = Calendar.getInstance();
        cal_end.set(year_end, mon_end, day_end, hour_end, minute_end);

        // Converts to a 12-hour clock: hour 14 gives 02 pm, hour 12 stays 12 pm, and hour 0 stays
        // 0 am, which the midnight check below relies on.
        String ampm_start = "am";
        if (hour_start > 11) {
            ampm_start = "pm";
        }
        int start_hr = hour_start;
        if (hour_start > 12) {
            start_hr = hour_start - 12;
        }
        String szstart_day = days[dOfweek_start - 1];
        String szstart_month = months[mon_start];

        // An end before the start is clamped to the start, so the range collapses to one moment
        // and the end part below appends only the year.
        if (cal_end.compareTo(cal_start) < 0) {
            cal_end.set(year_start, mon_start, day_start, hour_start, minute_start);
            Log.d("date", "date end < date start");
            year_end = year_start;
            mon_end = mon_start;
            day_end = day_start;
            hour_end = hour_start;
            minute_end = minute_start;
        }
        // The end day of week is read after clamping, so it matches the adjusted end fields.
        int dOfweek_end = cal_end.get(Calendar.DAY_OF_WEEK);

        Log.d("end", String.format("%04d-%02d-%02d %02d:%02d", year_end, mon_end, day_end, hour_end, minute_end));
        // The start text has the form day-name, day, month, hh:mm plus am or pm. The start year is
        // added only when the range crosses years, because the end part always closes with the end
        // year.
        String date = szstart_day + ", " + day_start + " " + szstart_month + " " + String.format("%02d:%02d", start_hr, minute_start) + ampm_start;
        if (year_end != year_start) {
            date = szstart_day + ", " + day_start + " " + szstart_month + " " + String.format("%02d:%02d", start_hr, minute_start) + ampm_start + " " + year_start;
        }
        // A start at exactly 00:00 is treated as all-day and drops the time; a noon start has
        // start_hr 12 and keeps its time.
        if (start_hr == 0 && minute_start == 0) {
            date = szstart_day + ", " + day_start + " " + szstart_month;
            if (year_end != year_start) {
                date = szstart_day + ", " + day_start + " " + szstart_month + " " + year_start;
            }
        }

        String ampm_end = "am";
        if (hour_end > 11) {
            ampm_end = "pm";
        }
        if (hour_end > 12) {
            hour_end = hour_end - 12;
        }
        String szend_day = days[dOfweek_end - 1];
        String szend_month = months[mon_end];
        // Days are compared by their rendered day-name, day and month text, without the year.
        // Different days give the start, a dash, then the end day and year. On the same day, the
        // end time is added only when it differs from the start: start 14:30 and end 16:00 give
        // 02:30pm - 04:00pm followed by the year.
        if (!(szstart_day + ", " + day_start + " " + szstart_month).equals(szend_day + ", " + day_end + " " + szend_month)) {
            // An end at 00:00 prints only the end day and year, matching the all-day handling of
            // the start.
            if (hour_end == 0 && minute_end == 0) {
                date = date + " - " + szend_day + ", " + day_end + " " + szend_month + " " + year_end;
            } else {
                date = date + " - " + szend_day + ", " + day_end + " " + szend_month + " " + String.format("%02d:%02d", hour_end, minute_end) + ampm_end + " " + year_end;
            }
        } else {
            if (hour_end == 0 && minute_end == 0) {
                date = date + " " + year_end;
            } else {
                if (!(start_hr == hour_end && minute_start == minute_end)) {
                    date = date + " - " + String.format("%02d:%02d", hour_end, minute_end) + ampm_end + " " + year_end;
                } else {
                    date = date + " " + year_end;
                }
            }
        }

        return date;
    }

    /**
     * Returns true after filling a menu row (menu equal to 1) or an event row (event equal to 2).
     * Any other record gets the plain venue layout and returns false. A record whose required
     * field throws JSONException partway also returns false, leaving the views already set as they
     * are.
     */
    @Override
    protected boolean loadContentFeature(View lview, AQuery aq, JSONObject r) {
        try {
            if (r.has("menu") && r.getInt("menu") == 1) {
                // Menu rows show both the menu block and the second layer. Only the exact category
                // string FOOD gets the food icon; any other value gets the drink icon.
                lview.findViewById(R.id.profile_menu).setVisibility(View.VISIBLE);
                lview.findViewById(R.id.id_second_layer).setVisibility(View.VISIBLE);
                ImageView menu_img = (ImageView) lview.findViewById(R.id.menu_img);
                if (r.getString("menu_category").equals("FOOD"))
                    menu_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_food2_icon));
                else
                    menu_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_drink_icon));
                aq.id(R.id.menu_name).text(r.getString("menu_name"));
                aq.id(R.id.tv_total_rating).text(r.getString("total_rating"));
                // The rating is shown with two decimals, so 4.5 becomes 4.50, and the same value
                // drives the star bar.
                aq.id(R.id.tv_rating_value).text(String.format("%.2f", r.getDouble("rating")));
                RatingBar rating = (RatingBar) lview.findViewById(R.id.ratingBar1);
                rating.setRating((float) r.getDouble("rating"));
                TextView menu_name = (TextView) lview.findViewById(R.id.menu_name);
                // Tagging the view with the record lets the listener read the record bound to this
                // row at click time.
                menu_name.setTag(r);
                menu_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            JSONObject r = (JSONObject) v.getTag();
                            Intent intent = new Intent(context, MenuActivity.class);
                            intent.putExtra("menuid", r.getString("menuid"));
                            intent.putExtra("userid", bScroller.userid);
                            intent.putExtra("venueid", r.getString("venueid"));
                            context.startActivity(intent);
                        } catch (JSONException e) {
                        }
                    }
                });
                ImageView menudots = (ImageView) lview.findViewById(R.id.menu_3dots_rating);
                // The three-dot rating control is hidden unless the record's userid equals the
                // signed-in id. optString returns an empty string for a missing userid, so when no
                // one is signed in the control stays visible.
                if (!r.optString("userid").equals(bScroller.userid)) {
                    menudots.setVisibility(View.GONE);
                }
                // The dots carry the whole row, whose own tag must be the JSONObject record, so
                // the dialog can reach both the row and its data.
                menudots.setTag(lview);
                menudots.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        View item = (View) v.getTag();
                        JSONObject r = (JSONObject) item.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Rating:");

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The parameter lview shadows the field, so the field is named through
                        // BravivexClass.this. Each opened dialog overwrites it, and
                        // dialogClickListener2 reads whichever dialog view was inflated last.
                        BravivexClass.this.lview = inflater.inflate(R.layout.rate_menu, null);
                        BravivexClass.this.lview.setTag(item);
                        RatingBar rating = (RatingBar) BravivexClass.this.lview.findViewById(R.id.ratingBar1);
                        // The bar starts from the record's myrating value; optDouble yields NaN
                        // when that key is missing.
                        rating.setRating((float) r.optDouble("myrating"));
                        builder.setView(BravivexClass.this.lview);
                        // Both buttons share dialogClickListener2, which acts only on the positive
                        // one. This setMessage replaces the earlier Rating: text.
                        builder.setMessage("Rate this?")
                                .setPositiveButton("Yes", dialogClickListener2)
                                .setNegativeButton("No", dialogClickListener2).show();
                    }
                });
                lview.findViewById(R.id.profile_venue).setVisibility(View.VISIBLE);
                ImageView venue_img = (ImageView) lview.findViewById(R.id.venue_img);
                venue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_restaurant_icon));
                // Distance is formatted in the default locale with two decimals and a km suffix,
                // so 1.234 becomes 1.23km.
                aq.id(R.id.venue_away_id).text(String.format("%.2fkm", r.getDouble("distance")));
                aq.id(R.id.venue_name).text(r.getString("cafe_name"));
                TextView venue_name = (TextView) lview.findViewById(R.id.venue_name);
                venue_name.setTag(r);
                venue_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        JSONObject r = (JSONObject) v.getTag();
                        launchVenueActivity(r);
                    }
                });
                return true;
            } else if (r.has("event") && r.getInt("event") == 2) {
                lview.findViewById(R.id.profile_event).setVisibility(View.VISIBLE);
                ImageView event_img = (ImageView) lview.findViewById(R.id.event_img);
                event_img.setBackgroundResource(R.drawable.ic_action_timeline_list_grid_list_icon);

                String start = r.getString("start_date");
                String end = r.getString("end_date");

                // Both dates go through translate_event_date, which falls back to its defaults for
                // strings not in yyyy-MM-dd HH:mm:ss form.
                aq.id(R.id.id_start_date).text(translate_event_date(start, end));
                aq.id(R.id.id_event_name).text(r.getString("event_name"));
                aq.id(R.id.id_event_desc).text(r.getString("event_desc"));
                aq.id(R.id.id_speakers).text("");
                lview.findViewById(R.id.id_speakers).setVisibility(View.GONE);
                lview.findViewById(R.id.id_duration).setVisibility(View.GONE);
                aq.id(R.id.id_duration).text("");

                TextView event_name = (TextView) lview.findViewById(R.id.id_event_name);

                event_name.setTag(r);
                event_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opening an event, unlike opening its venue, requires a signed-in user.
                        if (bScroller.userid.length() == 0) {
                            bScroller.showMsg("Please sign-in");
                            return;
                        }

                        try {
                            JSONObject r = (JSONObject) v.getTag();
                            Intent intent = new Intent(context, EventActivity.class);
                            intent.putExtra("eventid", r.getString("eventid"));
                            intent.putExtra("userid", bScroller.userid);
                            intent.putExtra("venueid", r.getString("venueid"));
                            context.startActivity(intent);
                        } catch (JSONException e) {
                        }
                    }
                });
                ImageView menudots = (ImageView) lview.findViewById(R.id.menu_3dots_event);
                if (!r.optString("userid").equals(bScroller.userid)) {
                    menudots.setVisibility(View.GONE);
                }
                menudots.setTag(lview);
                menudots.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        View item = (View) v.getTag();
                        // The row is posted to bScroller's handler as a message whose what field
                        // is 400. The tap is ignored when no handler is set.
                        if (bScroller.mHandler != null) {
                            Message myMessage = new Message();
                            myMessage.what = 400;
                            myMessage.obj = item;
                            bScroller.mHandler.sendMessage(myMessage);
                        }
                    }
                });
                lview.findViewById(R.id.profile_venue).setVisibility(View.VISIBLE);
                ImageView venue_img = (ImageView) lview.findViewById(R.id.venue_img);
                // Here venue_type_id 1 selects the masjid silhouette and every other value the
                // launcher icon. getInt throws if the key is absent, which ends the method with
                // false.
                if (r.getInt("venue_type_id") == 1)
                    venue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_masjid_silhouette));
                else
                    venue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher3));
                aq.id(R.id.venue_away_id).text(String.format("%.2fkm", r.getDouble("distance")));
                // cafe_name uses optString here, so a missing name shows as empty text instead of
                // ending the branch.
                aq.id(R.id.venue_name).text(r.optString("cafe_name"));
                TextView venue_name = (TextView) lview.findViewById(R.id.venue_name);
                venue_name.setTag(r);
                venue_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        JSONObject r = (JSONObject) v.getTag();
                        launchVenueActivity(r);
                    }
                });
                return true;
            } else {
                Log.d("WS", "IDnews4.51333=");
                // Plain venue rows hide the menu block and show only venue details: type 2 gets
                // the restaurant icon, type 1 the masjid silhouette, and any other type the
                // launcher icon.
                LinearLayout menu_view = (LinearLayout) lview.findViewById(R.id.profile_menu);
                menu_view.setVisibility(View.GONE);
                lview.findViewById(R.id.profile_venue).setVisibility(View.VISIBLE);
                ImageView venue_img = (ImageView) lview.findViewById(R.id.venue_img);
                if (r.getInt("venue_type_id") == 2)
                    venue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_restaurant_icon));
                else if (r.getInt("venue_type_id") == 1)
                    venue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_masjid_silhouette));
                else
                    venue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher3));
                aq.id(R.id.venue_name).text(r.getString("cafe_name"));
                aq.id(R.id.venue_away_id).text(String.format("%.2fkm", r.getDouble("distance")));

                TextView venue_name = (TextView) lview.findViewById(R.id.venue_name);
                venue_name.setTag(r);
                venue_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        JSONObject r = (JSONObject) v.getTag();
                        launchVenueActivity(r);
                    }
                });
            }
        } catch (JSONException e) {
            Log.d("WW", e.getMessage());
        }
        // Reached by the plain venue branch and after any JSONException, so false does not mean
        // nothing was drawn.
        return false;
    }

    /**
     * Shows the like count as text, so 12 becomes 12 likes and a missing count shows just likes.
     * It also copies the record's islike flag into the JSON held as the row's tag, which must be a
     * JSONObject. A missing islike throws after the count is set, leaving the button and the tag
     * unchanged.
     */
    public void setLike(View lview, JSONObject r) {
        try {
            AQuery aq = new AQuery(lview);
            aq.id(R.id.count_like).text(r.optString("likes") + " likes");
            Button id_like = (Button) lview.findViewById(R.id.id_like);
            if (r.getBoolean("islike")) {
                ((JSONObject) lview.getTag()).put("islike", true);
                id_like.setBackgroundResource(R.drawable.button_bg_highlight);
            } else {
                ((JSONObject) lview.getTag()).put("islike", false);
                // The transparent background comes from the com.bravivex.lib resource class, not
                // from this package's R.
                id_like.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
            }
        } catch (JSONException e) {

        }

    }

    /**
     * Handles Yes in the rating dialog: it stores the bar's value in the row's record as
     * set_rating, then calls bScroller.do_server_action with 10 and the row. A false return is
     * shown as busy, otherwise a wait message. Any other button, including No, does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // lview is the rating dialog; its tag is the list item carrying the JSON data
                    View item = (View) lview.getTag();
                    JSONObject r = (JSONObject) item.getTag();
                    RatingBar user_rating = (RatingBar) lview.findViewById(R.id.ratingBar1);
                    double user_rating_value = user_rating.getRating();
                    try {
                        r.put("set_rating", user_rating_value);
                        if (!bScroller.do_server_action(10, item, null)) {
                            bScroller.showMsg("process busy!");
                        } else {
                            bScroller.showMsg("Wait...");
                        }
                    } catch (JSONException e) {
                    }
                    break;
            }
        }
    };
}
