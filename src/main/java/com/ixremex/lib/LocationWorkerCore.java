/*
 * Background worker that takes a latitude and longitude from its input and decides whether the
 * device has moved enough to look up the area again. ProcessLocation loads the previous position
 * and area fields from default SharedPreferences, logs the move through the DatabaseHandler, and
 * calls getLocation when the move, a forced update or an empty locality calls for it. getLocation
 * queries the area endpoint and merges the returned city, country, zip and country code into the
 * fields. It then saves the country values and enqueues a SolatareacodeWorker carrying the result.
 * mOpenHelper is assigned in get_total_distance_covered, so that step must run before getLocation.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;

import org.json.JSONObject;

public class LocationWorkerCore extends Worker {
    private static final String TAG = "LocationWorkerCore";
    private Context mContext;
    private boolean force_update=false;
    public boolean force_config=false;
    private String locality="";
    private String postalcode="";
    private String countryname="";
    private String countrycode="";
    /**
     * Value returned by AddLocationLog for this position. Above 0.75 it forces a lookup.
     */
    private double accumulative_dist=0.0;
    private long time_lapse=0;
    private DatabaseHandler  mOpenHelper=null;
    private String subtag="";

    public LocationWorkerCore(Context context, WorkerParameters params) {
        super(context, params);
        mContext = context;
    }

    @Override
    public Result doWork() {
        mContext = getApplicationContext();
        Log.d(TAG, "intent != null");

        force_update = getInputData().getBoolean("force_update",false);
        force_config = getInputData().getBoolean("force_config",false);
        subtag = getInputData().getString("tag");

        Location location=new Location("A");
        double lat =getInputData().getDouble("lat",0.0);
        double lng =getInputData().getDouble("lng",0.0);
        Log.d(TAG, subtag+": LocationService location_ok lat:" + lat+" lng:"+lng);
        // An input of exactly 0,0, which is also the default when lat or lng is missing, counts as
        // no location. Nothing is processed, but the worker still reports success.
        if(lat !=  0 || lng !=  0 ) {
            location.setLatitude(lat);
            location.setLongitude(lng);
            Log.d(TAG, subtag+": lat:" + location.getLatitude()+" lng:"+location.getLongitude());
            ProcessLocation(mContext, location, force_update);
        }
        Log.d(TAG, subtag+": Done...");
        return Result.success();
    }

    /**
     * Returns kilometres, because distanceTo gives metres: 5000 m returns 5.0.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2){
        Location loc1 = new Location("A");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lon1);
        Location loc2 = new Location("B");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);
        double dist=loc1.distanceTo(loc2);
        return dist/1000.0;
    }

    /**
     * This is the only place mOpenHelper is assigned, and getLocation depends on it.
     */
    void get_total_distance_covered(Context context, double lat, double lng, double dist) {
        this.accumulative_dist=0.0;
        mOpenHelper = SignageApplication.getHelper(context.getApplicationContext());

        this.accumulative_dist = mOpenHelper.AddLocationLog( this.locality, (float)lat, (float) lng, dist,false);
        Log.d(TAG, subtag+": accu=" + String.valueOf(this.accumulative_dist));
    }

    /**
     * Returns the parsed response, or null when the fetch fails. On null, nothing is saved or
     * enqueued.
     */
    private JSONObject getLocation(boolean geocode,double latitude,double longitude,boolean forced){
        String url=mOpenHelper.get_solat_svr()+"solat/areacode.php?"+"id"+"="+"100&latlng="+
                latitude+","+longitude;

        JSONObject json = null;

        // Any exception, including a null result reaching toString, counts as a failed lookup.
        try {
            Log.d(TAG,url);
            json = JSONfunctions.getJSONObjectfromURL(url);
            Log.d(TAG, subtag+": result:" + json.toString());
        }
        catch(Exception exc){
            json = null;
        }
        String country = "";
        String poscode = "";
        String city = "";
        String cc = "";
        if (json != null) {
            long currentTime = System.currentTimeMillis();
            SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            long lastSuccess=appPref.getLong("TimeLastSuccess2",0);
            if(json.has("city"))
                city = json.optString("city");
            if(json.has("countryCode"))
                cc = json.optString("countryCode");
            if(json.has("country"))
                country = json.optString("country");
            if(json.has("zip"))
                poscode = json.optString("zip");

            // A new non-empty city replaces the locality and sets forced, which is passed on. The
            // other fields change only when the response value is non-empty.
            if (!city.isEmpty() && (!this.locality.equals(city))){
                this.locality=city;
                forced=true;
            }

            if (!country.isEmpty() && (!this.countryname.equals(country))){
                this.countryname=country;
            }
            if(!poscode.isEmpty()) {
                if(!this.postalcode.equals(poscode)) {
                    this.postalcode = poscode;
                }
            }

            if(!cc.isEmpty()) {
                if(!this.countrycode.equals(cc)) {
                    this.countrycode = cc;
                }
            }

            // TimeLastSuccess2 is overwritten here, but lastSuccess was read earlier, so the
            // 180-minute check below compares against the previous success.
            SharedPreferences.Editor appPrefedit = appPref.edit();
            appPrefedit.putLong("TimeLastSuccess2",currentTime);
            appPrefedit.apply();

            // An empty locality means neither the response nor the stored CITY had a city. After
            // more than 180 minutes since the last success (for example 200), the stored fields
            // are reloaded and the timestamp is rewritten. Otherwise they reload only when forced.
            // A locality that is still empty becomes My Place.
            if(locality.isEmpty()) {
                if(((currentTime-lastSuccess)/60000)>180) {
                    postalcode = appPref.getString("poscode", "");
                    countryname = appPref.getString("country", "");
                    countrycode = appPref.getString("countrycode", "MY");
                    locality = appPref.getString("CITY", "");
                    if(locality.isEmpty()){
                        locality="My Place";
                    }
                    SharedPreferences.Editor appPrefedit2 = appPref.edit();
                    appPrefedit2.putLong("TimeLastSuccess2",currentTime);
                    appPrefedit2.apply();
                }
                else if(forced) {
                    postalcode = appPref.getString("poscode", "");
                    countryname = appPref.getString("country", "");
                    countrycode = appPref.getString("countrycode", "");
                    locality = appPref.getString("CITY", "");
                    if(locality.isEmpty()){
                        locality="My Place";
                    }
                }
            }

            Log.d(TAG, subtag+":  " + locality + ";" + countryname + ";" + postalcode + ";" + countrycode);
            Log.d(TAG, subtag+": 3. country code=" + countrycode);

            // Only country and countrycode are written back here. CITY and poscode are not.
            SharedPreferences.Editor appPrefedit2 = appPref.edit();
            appPrefedit2.putString("country", countryname);
            appPrefedit2.putString("countrycode",countrycode);
            appPrefedit2.apply();

            // With force_config, the request time is stored as a string under PrevRequest3.
            if(force_config) {
                long ctime=System.currentTimeMillis();
                SharedPreferences.Editor appPrefedit2b = appPref.edit();
                appPrefedit2b.putString("PrevRequest3",String.valueOf(ctime));
                appPrefedit2b.apply();
            }


            if(postalcode==null){postalcode="";}
            if(countryname==null){countryname="";}
            // forced, which a city change above may have set, goes out as force_update. time_lapse
            // is never assigned in this class, so it is sent as 0.
            Data input = new Data.Builder()
                    .putString("action_type", "check_jakim")
                    .putDouble("LAT",latitude)
                    .putDouble("LONG",longitude)
                    .putString("locality",this.locality)
                    .putString("country",countryname)
                    .putString("poscode",postalcode)
                    .putString("AREACODE","")
                    .putString("countrycode",countrycode)
                    .putBoolean("force_update",forced)
                    .putBoolean("force_config",force_config)
                    .putLong("time_lapse",this.time_lapse)
                    .putDouble("accumulative_dist",this.accumulative_dist)
                    .build();

            WorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(SolatareacodeWorker.class)
                    .setInputData(input)
                    .build();

            WorkManager.getInstance(mContext).enqueue(uploadWorkRequest);
        }
        return json;
    }

    /**
     * Flags saved as force_update_failed and force_config_failed also force this run.
     */
    private void ProcessLocation(Context context,Location location,boolean force_update){
        if (location != null) {
            SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // The previous position comes from LAT and LONG, stored as strings, with fixed
            // defaults when they are absent.
            double lat_old = Double.parseDouble(appPref.getString("LAT", "2.9"));
            double lng_old = Double.parseDouble(appPref.getString("LONG", "101.7"));
            force_update= force_update || appPref.getBoolean("force_update_failed",false);
            this.force_config= this.force_config || appPref.getBoolean("force_config_failed",false);

            this.locality = appPref.getString("CITY", "");
            this.postalcode=appPref.getString("poscode","");
            this.countrycode=appPref.getString("countrycode","MY");
            this.countryname=appPref.getString("country","");

            long    now = System.currentTimeMillis();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double dist = distance(lat_old, lng_old, latitude, longitude);


            get_total_distance_covered(context,latitude,longitude,dist);
            Log.d(TAG, subtag+": geocoder is expensive matter, we calculate distance before we proceed, cur locality:" +
                    this.locality + " dist:" + dist + " accumulative_dist:" +
                    this.accumulative_dist+" time_diff:"+this.mOpenHelper.time_diff);

            // A lookup runs when the move exceeds 5 km, when bGetNewSolatData is set, when the
            // accumulated value passes 0.75, when forced, or when no locality is stored. Example:
            // a 3 km move with accumulation 0.4, no flags and a stored city skips the lookup.
            boolean bcalc = (dist > 5.0);
            if(appPref.getBoolean("bGetNewSolatData",false))
                bcalc = true;
            if(this.accumulative_dist>0.75)
                force_update=true;

            long tdiff= this.mOpenHelper.time_diff;

            if(force_update) {
                Log.d(TAG, subtag+": it is force update so we can't skip geocoder");
                bcalc=true;
            }



            if(this.locality==null){this.locality="";}
            if(this.locality.isEmpty())
                bcalc=true;
            if(this.postalcode==null){this.postalcode="";}

            Log.d(TAG, subtag+": using second method ... google map...5 checked:"+bcalc);
            if (bcalc) {
                getLocation(bcalc,latitude, longitude,force_update);
            }
        }
    }


}
