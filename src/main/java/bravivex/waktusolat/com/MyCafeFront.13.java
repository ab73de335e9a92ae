package bravivex.waktusolat.com;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.CafeActivity;
import com.ixremex.lib.ToastAdListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {
    public int DATABASE_VERSION;
    public int first_time;
    private String tarikh = "";
    private String ftarikh = "";

    private int IDNews = 0;
    public int list_style = 0;

    private int id_2 = 0;
    private LinearLayout hrl = null;
    public LinearLayout hrl2 = null;

    private String LastAddr = "";
    public boolean nearby_load = false;
    private boolean first_load = false;

    private TextView tv_location = null;

    public boolean solat_time_enabled = false;
    public boolean enable_notification = false;
    private boolean inbedded = false;
    private boolean auto_nearby_venue = true;

    public boolean proceed = false;

    public boolean login_ok = false;

    public boolean post_nearby = true;
    private DatabaseHandler mOpenHelper;

    protected View InsertAdmobAds() {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View adLayout = null;
        String ads_network_name = SolatApplication.get_ads_network();
        boolean is_activate = false;

        // Activated, logged-in users get no ad view at all, so callers must handle a null return.
        if (get_activate() && login_ok)
            return adLayout;

        // The inmobi layout is returned without starting any ad load here.
        if (ads_network_name.equals("inmobi")) {
            adLayout = vi.inflate(R.layout.inmobi_ads, null);
            return adLayout;
        }
        is_activate = mOpenHelper.isActivate();
        // Both branches load the same ad unit id and differ only in the inflated layout.
        if (!login_ok && is_activate) {
            adLayout = vi.inflate(R.layout.admob_banner, null);
            AdView mAdView = (AdView) adLayout.findViewById(R.id.adView1);
            if (mAdView != null) {
                mAdView.setAdListener(new ToastAdListener(context));
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
        else {
            adLayout = vi.inflate(R.layout.admob_ads, null);
            AdView mAdView = (AdView) adLayout.findViewById(R.id.adView1);
            if (mAdView != null) {
                mAdView.setAdListener(new ToastAdListener(context));
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }

        return adLayout;
    }

    public View add_nearby(JSONObject row) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mycafe_grid5, null);
        view.setTag(row);
        update_nearby(view);
        return view;
    }
    public void NavigateRoute(double lat, double lng) {
        // Locale.ENGLISH keeps the decimal point a dot; a comma locale would otherwise break the
        // coordinate pair in the link.
        String uri = String.format(Locale.ENGLISH,
                "https://maps.google.com/maps?&daddr=%f,%f (%s)", lat, lng, "");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        // The explicit maps activity is tried first; if it is absent, a plain VIEW intent lets any
        // maps app take the link, and a toast is shown only when neither exists.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent unrestrictedIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(context, "Please install a maps application", Toast.LENGTH_LONG).show();
            }
        }
    }

    Intent get_venue_profile_intent(Context context) {
        return new Intent(context, CafeActivity.class);
    }
    void update_nearby(View view) {
        boolean favor = false;
        int mem_status=0;
        int ongoing_event=0;
        int future_event=0;
        JSONObject row = (JSONObject)view.getTag();
        try {
            if (row.optString("public_status").equals("PUBLIC")) {
                view.findViewById(R.id.make_public_id).setVisibility(View.GONE);
                view.findViewById(R.id.remove_id).setVisibility(View.GONE);
            }
            view.findViewById(R.id.edit_id).setVisibility(View.GONE);
            view.findViewById(R.id.order_id).setVisibility(View.GONE);

            // getBoolean and getInt throw when the key is missing, ending setup of this row early;
            // later fields such as the name and image then stay as inflated.
            favor = row.getBoolean("isbookmark");
            mem_status = row.getInt("member_status");
            ongoing_event = row.optInt("ongoing_event");
            ((TextView) view.findViewById(R.id.ongoing_event)).setTextColor(Color.rgb(0, 0, 0));
            ((TextView) view.findViewById(R.id.ongoing_event)).setText(String.valueOf(ongoing_event));
            ((TextView) view.findViewById(R.id.ongoing_event)).setVisibility(View.GONE);

            future_event = row.optInt("future_event");
            ((TextView) view.findViewById(R.id.future_event)).setText(String.valueOf(future_event));
            ((TextView) view.findViewById(R.id.future_event)).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.ongoing_event)).setTag(row);
            ((TextView) view.findViewById(R.id.ongoing_event)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject row = (JSONObject) view.getTag();
                }
            });

            ((TextView) view.findViewById(R.id.future_event)).setTag(row);
            ((TextView) view.findViewById(R.id.future_event)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject row = (JSONObject) view.getTag();
                }
            });
            if (row.getString("public_status").equals("PUBLIC") && row.optString("venue_type").equals("restaurant")) {
            }
            view.findViewById(R.id.order_id).setTag(view);
            view.findViewById(R.id.order_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }});
            // Only a private venue owned by the current user gets the make-public and remove
            // buttons, and it hides post, bookmark and report.
            if (row.getString("user_id").equals(userid) && (!row.getString("public_status").equals("PUBLIC"))) {
                view.findViewById(R.id.post_id).setVisibility(View.GONE);
                view.findViewById(R.id.bookmark_id).setVisibility(View.GONE);
                view.findViewById(R.id.report_id).setVisibility(View.GONE);
                view.findViewById(R.id.make_public_id).setVisibility(View.VISIBLE);
                view.findViewById(R.id.make_public_id).setTag(view);
                view.findViewById(R.id.make_public_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }});
                view.findViewById(R.id.remove_id).setVisibility(View.VISIBLE);
                view.findViewById(R.id.remove_id).setTag(view);
                view.findViewById(R.id.remove_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }});
            }
            String mosque_avatar_url = row.optString("url_link");

            AQuery aq = new AQuery(view);
            Button bt = (Button) view.findViewById(R.id.post_id);
            // The click handler reads the venue from the row view's tag, so the row must be tagged
            // before any click arrives; add_nearby does this before calling update_nearby.
            bt.setTag(view); // the row view; its own tag holds the venue JSON
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View vi = (View) v.getTag();

                    JSONObject jObj1 = (JSONObject) vi.getTag();
                    // optDouble yields NaN for a missing coordinate, which %f formats as "NaN" in
                    // the maps link.
                    NavigateRoute(jObj1.optDouble("lat"), jObj1.optDouble("lng"));

                }
            });
            bt = (Button) view.findViewById(R.id.bookmark_id);
            bt.setVisibility(View.GONE);
            if (favor) {
                bt.setBackgroundResource(R.drawable.button_bg_highlight);
                // Status codes 4, 3 and 2 pick a label only when the venue is bookmarked; any
                // other code shows BOOKMARKED. The button is hidden regardless.
                if (mem_status == 4)
                    bt.setText("MEMBER");
                else if (mem_status == 3)
                    bt.setText("BLOCKED");
                else if (mem_status == 2)
                    bt.setText("ADMIN");
                else
                    bt.setText("BOOKMARKED");
            } else {
                bt.setBackgroundResource(R.drawable.button_bg_transparent_grey);
                bt.setText("+BOOKMARK");
            }
            bt.setTag(view);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!data_loaded) return;
                }
            });
            bt = (Button) view.findViewById(R.id.report_id);
            bt.setTag(view);
            bt.setVisibility(View.GONE);
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            ((AQuery) aq.id(R.id.tv_file_desc)).text(row.optString("name"));

            String location = row.optString("locality");
            // Locality is shown only together with a city; with no city the result is the empty
            // city string, and the location line is hidden.
            if (location.length() > 0 && row.optString("city").length() > 0)
                location = location + ", " + row.optString("city");
            else
                location = row.optString("city");
            if (location.length() > 0) {
                ((AQuery) aq.id(R.id.tv_location)).text(location);
                ((TextView) view.findViewById(R.id.tv_location)).setVisibility(View.VISIBLE);
            } else
                ((TextView) view.findViewById(R.id.tv_location)).setVisibility(View.GONE);

            if (row.optString("venue_desc").length() == 0)
                ((TextView) view.findViewById(R.id.tv_desc)).setVisibility(View.GONE);
            else {
                ((AQuery) aq.id(R.id.tv_desc)).text(row.optString("venue_desc"));
                ((TextView) view.findViewById(R.id.tv_desc)).setVisibility(View.VISIBLE);
            }
            // distance arrives in miles
            double distance = Float.valueOf(row.optString("distance")).floatValue() * 1.609344;
            ((AQuery) aq.id(R.id.tv_distance)).text(String.format("%.2f km", distance));

            BitmapAjaxCallback cb = new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bi, AjaxStatus status) {
                    if (bi != null)
                        iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bi));
                }
            };
            // animation(-1) and ratio(1) are AQuery options for the image load; the callback crops
            // a loaded bitmap to a circle and leaves the view as it is when loading fails.
            cb.url(mosque_avatar_url).animation(-1).ratio(1);
            ((AQuery) aq.id(R.id.mosque_image)).image(cb);
        } catch (JSONException e) {
        }
    }

    public class getColor extends AsyncTask<android.content.Context, Void, JSONArray> {
        private Bitmap bitmap;

        getColor(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        // Most frequent value of each colour channel
        public int getDominantColor1(Bitmap bitmap) {
            // Counts each of the red, green and blue channels on its own, so the result can be a
            // colour that appears in no single pixel. Converting to ARGB_4444 first keeps 4 bits
            // per channel, so each map holds at most 16 distinct values.
            int pixelCount = bitmap.getWidth() * bitmap.getHeight();
            int[] pixels = new int[pixelCount];
            bitmap.copy(Bitmap.Config.ARGB_4444, false).getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            List<HashMap<Integer, Integer>> list = new ArrayList<>();
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());
            for (int i = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++) {
                // Get the R,G,B values of this pixel
                int color = pixels[i];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                Integer rf = list.get(0).get(r);
                if (rf == null) rf = 0;

                list.get(0).put(r, rf + 1);

                Integer gf = list.get(1).get(g);
                if (gf == null) gf = 0;

                list.get(1).put(g, gf + 1);

                Integer bf = list.get(2).get(b);
                if (bf == null) bf = 0;

                list.get(2).put(b, bf + 1);
            }
            int[] final_rgb = new int[]{0, 0, 0};
            for (int i = 0; i < 3; i++) {
                // Find the value with the most occurences
                int max_occur = 0;
                int value = 0;
                for (Map.Entry<Integer, Integer> entry : list.get(i).entrySet()) {
                    int v = entry.getValue();
                    // Strict greater-than keeps the first entry reaching the top count; HashMap
                    // order is unspecified, so ties give no fixed winner. An empty bitmap yields
                    // black.
                    if (v > max_occur) {
                        max_occur = entry.getValue();
                        value = entry.getKey();
                    }
                }

                final_rgb[i] = value;
            }

            return Color.rgb(final_rgb[0], final_rgb[1], final_rgb[2]);

        }

        @Override
        protected JSONArray doInBackground(android.content.Context... paramVarArgs) {
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jArray) {
        }
    }

    @Override
    protected boolean onPreprocess(int idcode, View v, JSONObject row, boolean do_action) {
        int mode = 0;
        switch (idcode) {
            case 16:
                try {
                    // IDNews is set for every code 16 row, before the style check, so it holds
                    // even when list_style 1 breaks out for a row without "id".
                    IDNews = row.getInt(keyid);
                    mode = this.mode;
                    if (row.has("mode"))
                        mode = row.getInt("mode");

                    if (list_style == 1) {
                        if (row.has("id")) {
                            id_2 = row.getInt("id");
                        } else
                            break;
                        if (mode == 0) {
                            // do_action is forced to true for modes 0 and 1, so the caller acts on
                            // these rows even when it asked not to.
                            if (!do_action) {
                                do_action = true;
                            }
                        }
                        if (mode == 1)
                            if (!do_action) {
                                do_action = true;
                            }
                    } else {
                        // In date mode 0, tarikh tracks the latest post_date and ftarikh keeps the
                        // first one seen in that pass; mode 1 moves only ftarikh and mode 2 only
                        // tarikh.
                        if (mode == 0) {
                            tarikh = row.getString("post_date");
                            if (!do_action) {
                                do_action = true;
                                ftarikh = tarikh;
                            }
                        }
                        if (mode == 1) {
                            ftarikh = row.getString("post_date");
                        }
                        if (mode == 2)
                            tarikh = row.getString("post_date");
                    }
                } catch (JSONException e) {

                }
                break;
            default:
                break;
        }
        return do_action;
    }

    @Override
    public void LocationChanged(Location location) {
        mCurrentLocation = location;
        Log.d("myCafeFront","nearbypost: 1. LocationChanged: !auto_nearby_venue location_changed_loaded:"+String.valueOf(location_changed_loaded));
        // Only the first fix after a load runs the full startup sequence; every later fix goes to
        // set_location_changed(true), which refetches only after a move of more than 500 m.
        if (!location_changed_loaded) {
            location_changed_loaded = true;
            bfirst_loaded = false;
            data_loaded = false;
            if (!proceed) {
                Log.d("myCafeFront", "nearbypost: LocationChanged");
                // With no cached nearby venues and auto mode off, a logged-in user triggers
                // command 31 only when register_gcm_id returns false; a logged-out user fetches
                // nothing here.
                int total = mOpenHelper.get_total_nearby_venue("nearby");
                if (total == 0) {
                    Log.d("myCafeFront", "nearbypost: LocationChanged total nearby=0");
                    if (auto_nearby_venue) {
                        Log.d("myCafeFront", "nearbypost: cmd:31 trace:5");
                        do_svr_action(31, null, null, true);
                    } else {
                        if (login_ok) {
                            if (!register_gcm_id())
                                do_svr_action(31, null, null, true);
                        }
                    }
                } else {
                    if (auto_nearby_venue) {
                        Log.d("myCafeFront", "nearbypost: cmd:31 trace:6");
                        do_svr_action(31, null, null, true);
                    } else {
                        if (login_ok) {
                            // When cached venues exist and auto mode is off, post_nearby selects
                            // command 20 over command 61; first_load marks this as the initial
                            // fetch.
                            if (post_nearby) {
                                first_load = true;
                                Log.d("myCafeFront", "nearbypost: LocationChanged: !auto_nearby_venue");
                                do_svr_action(20, null, null, true);
                            }
                            else if (!register_gcm_id())
                                do_svr_action(61, null, null, true);
                        } else if (post_nearby) {
                            first_load = true;
                            Log.d("myCafeFront", "nearbypost: LocationChanged: !auto_nearby_venue post_nearby !login_ok");
                            do_svr_action(20, null, null, true);
                        }


                    }
                }
            } else
                firstLoad();
            // Called with false after the first fix, so the alarm setup inside
            // set_location_changed is skipped there; set_alarm_manager is then called once
            // directly on the next line.
            set_location_changed(false);
            set_alarm_manager();
        }
        else
            set_location_changed(true);
    }



    void set_location_changed(boolean loc_changed_loaded) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        double lat = pref.getFloat("LAST_LAT3", 0.0f);
        double lng = pref.getFloat("LAST_LNG3", 0.0f);

        Location lastLocation = new Location("A");
        lastLocation.setLatitude(lat);
        lastLocation.setLongitude(lng);
        // distanceTo returns metres; mCurrentLocation must be non-null here or this throws, which
        // holds on the LocationChanged path because it assigns the location first.
        double distance = mCurrentLocation.distanceTo(lastLocation);
        Log.d("myCafeFront", "distance="+String.valueOf(distance));
        // The stored point starts at 0,0 when no fix was ever saved, so the first real fix is
        // almost always more than 500 m away and takes this branch. Lat and lng are kept as
        // floats, which limits stored precision to roughly a metre, well below the 500 m
        // threshold.
        if (distance > 500.0) {
            // On later fixes the alarm and location receiver are re-armed only when the device
            // actually moved, not on every location update.
            if (loc_changed_loaded)
                set_alarm_manager();

            SharedPreferences.Editor editor = pref.edit();

            // The new point is saved before the refetch, so a busy or failed server call still
            // counts as handled and the same move will not trigger it again.
            editor.putFloat("LAST_LAT3", (float)mCurrentLocation.getLatitude());
            editor.putFloat("LAST_LNG3", (float)mCurrentLocation.getLongitude());

            editor.apply();
            if (nearby_load) {
                // A refetch is only worth doing once a nearby list container exists; nearby_load
                // is cleared first so overlapping location updates do not queue a second request.
                if (hrl != null || hrl2 != null) {
                    nearby_load = false;
                    first_load = true;
                    if (!login_ok) {
                        if (auto_nearby_venue) {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("myCafeFront","nearby: cmd:31 trace:1");
                                Log.d("myCafeFront","nearbypost:set_location_changed: auto_nearby_venue post_nearby !login_ok");
                                do_svr_action(20, null, null, true);
                            }
                            else
                            do_svr_action(31, null, null, true);
                        }
                        else {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("myCafeFront","coreasync.post cmd:20 trace:2");
                                Log.d("myCafeFront", "nearbypost: set_location_changed: !auto_nearby_venue post_nearby !login_ok");
                                do_svr_action(20, null, null, true);
                            }
                        }
                    } else {
                        if (!proceed) {
                            if (auto_nearby_venue) {
                                Log.d("myCafeFront", "coreasync: cmd:31 trace:0.15");
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("myCafeFront", "coreasync.post: cmd:20 trace:3");
                                    Log.d("myCafeFront", "nearbypost: set_location_changed: auto_nearby_venue post_nearby login_ok !proceed");
                                    do_svr_action(31, null, null, true);
                                }
                                else
                                do_svr_action(31, null, null, true);
                            } else {
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("myCafeFront", "coreasync.post: cmd:20 trace:4");
                                    Log.d("myCafeFront", "nearbypost: set_location_changed: !auto_nearby_venue post_nearby login_ok !proceed");
                                    do_svr_action(20, null, null, true);
                                }
                            }
                        } else {
                            if (post_nearby) {
                                Log.d("myCafeFront", "nearby: cmd:20 trace:5");
                                Log.d("myCafeFront", "nearbypost: set_location_changed: !auto_nearby_venue post_nearby login_ok proceed");
                                do_svr_action(20, null, null, true);
                            } else {
                                // nearby_load is set back to true so a later location change can
                                // retry; "process busy!" is shown only when do_svr_action returns
                                // false.
                                nearby_load = true;
                                Log.d("myCafeFront", "nearby: cmd:31 trace:1.1");
                                if (!do_svr_action(31, null, null, true))
                                    showMsg("process busy!");
                            }
                        }
                    }
                }
            }
        }
        else {
            // Under 500 m nothing is fetched; the cached address is only reread for logging.
            LastAddr = pref.getString("CUR_LOC", "");
            Log.d("myCafeFront", "CUR_LOC=" + LastAddr);
        }
    }

    void continue_getLocation() {
        Log.d("myCafeFront", "continue_getLocation");
        boolean gps_enabled = false;
        boolean network_enabled = false;

        Intent intent = new Intent(context.getApplicationContext(), LocationReceiver.class);
        if (mCurrentLocation != null) {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);


            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            // location_ok is false only when both the GPS and network providers are off; lookup
            // errors count as off. Without a current fix, neither the flag nor lat and lng are
            // added.
            if (!gps_enabled && !network_enabled) {
                intent.putExtra("location_ok", false);
            } else {
                intent.putExtra("location_ok", true);
            }
            intent.putExtra("lat", mCurrentLocation.getLatitude());
            intent.putExtra("lng", mCurrentLocation.getLongitude());
        }

        // The first run forces both a data update and a config refresh; a database version other
        // than 57 forces the config refresh on any run.
        if (first_time == 0) {
            intent.putExtra("force_update", true);
            intent.putExtra("force_config", true);
        } else
            intent.putExtra("force_update", false);
        if (DATABASE_VERSION != 57) {
            Log.d("myCafeFront","DB version not equal so force_config=true");
            intent.putExtra("force_config", true);
        }
        int sdkVer = Build.VERSION.SDK_INT;
        Log.d("myCafeFront", "1.SDK_INT=" + String.valueOf(sdkVer));
        new ActifLocation(context, intent, false, "continue_getLocation");
    }

    void set_alarm_manager() {
        if (solat_time_enabled || inbedded) {
            Log.e("myCafeFront", "SDK_INT >= 23");
            // checkSelfPermission on Context requires API 23, which is what the log line refers
            // to. Without the fine-location grant, the location receiver is not started but
            // notifications are still scheduled.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("myCafeFront", "ACCESS_FINE_LOCATION GRANTED");
                continue_getLocation();
            }
            if (enable_notification || inbedded) {
                // Android O and later use ActifNotification; older versions use the Lollipop
                // variant, both targeting AlarmReceiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent_1 = new Intent(context, AlarmReceiver.class);
                    ActifNotification alarm = new ActifNotification(context, intent_1,
                            false, true, "set_alarm_manager");
                }
                else {
                    Intent intent_1 = new Intent(context, AlarmReceiver.class);
                    ActifNotificationLollipop alarm = new ActifNotificationLollipop(context, intent_1,
                            false, true, "set_alarm_manager");
                }
            }
        }
    }

    void add_actif_solat_signage() {
    }

    void insert_ads() {

    }

    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }

        public void sleep(long delayMillis) {
            // Clears any pending tick first, so repeated calls leave one scheduled updateUI
            // instead of stacking several.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
    private boolean checkSize(boolean mTwoPane, boolean largeLayout) {
        return mTwoPane && largeLayout;
    }
}
