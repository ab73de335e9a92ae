/*
 * Wraps one SQLite database through SQLiteOpenHelper. It creates and migrates tables for daily
 * prayer times per area, a settings row, a location log, area zones, timeline posts, followings,
 * nearby venues, a key/value store, cached link files, Quran verses, events, specialists and
 * service records. Callers open the database through getWritableDB or getReadableDB, then read or
 * write one table at a time with rawQuery, insert, update or execSQL. The meta_data table is a
 * shared key/value store keyed by the pair (meta_id, meta_key). It holds server addresses, the
 * language support list and the link_file entries that tie a caller's key to a meta_link row or a
 * file name. Cached images are written as PNG files under the external path and recorded in
 * meta_link with a timestamp, and each save_link(key, link...) call first purges entries older
 * than 60 days together with their files.
 */
package com.bravivex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework calls onCreate for a database file that does not exist yet and onUpgrade when the
 * stored schema version is below DATABASE_VERSION. Both run on the first getReadableDatabase or
 * getWritableDatabase call, not in the constructor. Besides database access, an instance carries
 * three public fields (time_diff, TheID, mContext) that some methods fill or read as side
 * channels.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Serves as the Log tag for every log call here. In set_imp_dates it is also the meta_id under
	 * which the dates are saved, so changing this string also changes where that value is stored.
	 */
	private String tag = "dababaseHandler";

    // All Static variables
    // Database Version
    public static final int DATABASE_VERSION = 57;

    // Database Name
    private static final String DATABASE_NAME = "waktusSolat";

    // Prayer times table name
    private static final String TABLE_SOLAT_TIMES = "solatTimes";

    // Prayer times table column names
    private static final String KEY_ID = "id";
    /**
     * These column names are public, so code outside this class can read cursors returned by
     * CheckIsDataExist, CheckIsDataAlreadyInDBorNot and QueryAll by name instead of by position.
     */
    public static final String KEY_DATE = "tarikh";
    public static final String KEY_AREA_CODE = "area_code";
    public static final String WS_IMSAK = "ws_imsak";
    public static final String WS_SUBUH = "ws_subuh";
    public static final String WS_SYURUK = "ws_syuruk";
    public static final String WS_ZOHOR = "ws_zohor";
    public static final String WS_ASAR = "ws_asar";
    public static final String WS_MAGHRIB = "ws_maghrib";
    public static final String WS_ISYAK = "ws_isyak";

    /**
     * Names the QServices table and its two key columns. SaveQService writes the same names as
     * string literals, so renaming a constant here does not change what that method writes.
     */
    public static final String QSERVICES = "QServices";
    public static final String SERVICE_ID = "ServiceID";
    public static final String SERVICE_TYPE = "ServiceType";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table if not exists " + TABLE_SOLAT_TIMES + "( "
            + KEY_ID + " integer primary key autoincrement, "
            + KEY_DATE + " varchar(25), "
            + KEY_AREA_CODE + " varchar(50), "
            + WS_IMSAK + " varchar(10), "
            + WS_SUBUH + " varchar(10), "
            + WS_SYURUK + " varchar(10), "
            + WS_ZOHOR + " varchar(10), "
            + WS_ASAR + " varchar(10), "
            + WS_MAGHRIB + " varchar(10), "
            + WS_ISYAK + " varchar(10) );"
            + "CREATE INDEX solatTimes_tarikh ON " + TABLE_SOLAT_TIMES + "(" + KEY_DATE + ");"
            + "CREATE INDEX solatTimes_area_code ON " + TABLE_SOLAT_TIMES + "(" + KEY_AREA_CODE + ");";

    /**
     * In this class SETTINGS is only read and written through the row whose KeyID is 'SET'.
     * Numbers are stored as text produced by String.valueOf, so a double offset such as 18 is
     * saved as "18.0" and an int as "18".
     */
    private static final String DATABASE_CREATE2 = "create table if not exists SETTINGS( " 
            + KEY_ID + " integer primary key autoincrement, "
            + "KeyID varchar(50), "
            + "SubuhOffsetMinute varchar(10), "
            + "SyurukOffsetMinute varchar(10), "
            + "DhuhaOffsetMinute varchar(10), "
            + "ZohorOffsetMinute varchar(10), "
            + "AsarOffsetMinute varchar(10), "
            + "MaghribOffsetMinute varchar(10), "
            + "IsyakOffsetMinute varchar(10), "
            + "gmt varchar(5), "
            + "calc varchar(5), "
            + "juristic varchar(10), "
            + "DayOffset varchar(5), "            
            + "solat_svr varchar(100), "
            + "main_svr varchar(100), "
            + "nearby_svr varchar(100), "
            + "download_svr varchar(100), "
            + "locality varchar(250), "            
            + "fajr_deg varchar(25),"
            + "isyak_deg varchar(25),"
            + "Activate varchar(10), "
            + "lang_support blob,"
            + "language blob,"
            + "imp_dates blob);"
            + "CREATE INDEX SETTINGS_KeyID ON SETTINGS(KeyID);";

    /**
     * In this table tarikh holds the epoch time in milliseconds as text, written by
     * AddLocationLog, not a calendar date. GetLocations orders by it as text, which matches
     * numeric order while all stored values have the same number of digits.
     */
    private static final String DATABASE_CREATE3 = "create table if not exists LOCATIONS( "
            + KEY_ID + " integer primary key autoincrement, "
            + "tarikh varchar(25), "
            + "locality varchar(150), "
            + "latitude varchar(25), "
            + "longitude varchar(25), "
            + "distance varchar(25) );"
            + "CREATE INDEX LOCATIONS_tarikh ON LOCATIONS(tarikh);"
            + "CREATE INDEX LOCATIONS_locality ON LOCATIONS(locality);";

    /**
     * AddZoneLog and ReplaceZoneLog store their lat/lng float arguments in latitude/longitude and
     * their auto_lat/auto_lng arguments in lat/lng. GetNearbyAreaZone measures distance from the
     * latitude/longitude pair. The offset, gmt, calc and degree columns are only written by
     * updateOffset, and only for area codes that already have a row.
     */
    private static final String DATABASE_CREATE4 = "create table if not exists AREAZONES( "
            + KEY_ID + " integer primary key autoincrement, "
            + "tarikh varchar(25), "
            + "areacode varchar(50), "
            + "locality varchar(150), "
            + "latitude varchar(25), "
            + "longitude varchar(25), "
            + "SubuhOffsetMinute varchar(10), "
            + "SyurukOffsetMinute varchar(10), "
            + "DhuhaOffsetMinute varchar(10), "
            + "ZohorOffsetMinute varchar(10), "
            + "AsarOffsetMinute varchar(10), "
            + "MaghribOffsetMinute varchar(10), "
            + "IsyakOffsetMinute varchar(10), "
            + "DayOffset varchar(5), "
            + "lat varchar(25), "
            + "lng varchar(25), "            
            + "fajr_deg varchar(25), "
            + "isyak_deg varchar(25), "            
            + "gmt varchar(5), "
            + "calc varchar(5), "            
            + "juristic varchar(10) );"
            + "CREATE INDEX AREAZONES_tarikh ON AREAZONES(tarikh);"
            + "CREATE INDEX AREAZONES_areacode ON AREAZONES(areacode);"
            + "CREATE INDEX AREAZONES_locality ON AREAZONES(locality);";

    /**
     * Each post keeps its flattened fields and, in json, the whole post object as text.
     * add_time_line keeps post_ID unique by checking before it inserts, because the table has no
     * unique constraint. post_date is compared as text against a year-month-day string in
     * DeleteTimeLinePriorDate.
     */
    private static final String DATABASE_CREATE5 = "create table if not exists TIME_LINES( "
            + KEY_ID + " integer primary key autoincrement, "
            + "pid varchar(15), "
            + "post_ID varchar(15), "
            + "post_title varchar(150), "
            + "post_content blob, "
            + "userid varchar(15), "
            + "user_login varchar(150), "
            + "target_id varchar(15), "
            + "target_url varchar(200), "
            + "target_nickname varchar(150), "
            + "target_user_login varchar(150), "
            + "post_date varchar(25), "
            + "venueid varchar(30), "
            + "eventid varchar(30), "
            + "post_date_gmt varchar(25), "
            + "likes varchar(15), "
            + "count varchar(15), "
            + "islike varchar(5), "
            + "profile_url varchar(200), "
            + "nickname varchar(150), "
            + "url_link varchar(200), "
            + "cafe varchar(5), "
            + "event varchar(5), "
            + "isbookmark varchar(5), "
            + "cafe_url_link varchar(200), "
            + "vlat varchar(25), "
            + "vlng varchar(25), "
            + "cafe_name varchar(150), "
            + "cafe_locality varchar(150), "
            + "cafe_city varchar(150), "
            + "venue_status varchar(10), "
            + "event_name varchar(150), "
            + "event_desc varchar(200), "
            + "speakers varchar(200), "
            + "start_date varchar(15), "
            + "duration varchar(15), "
            + "json blob"
            + ");"
            + "CREATE INDEX time_line_post_date ON TIME_LINES(post_date);";

    /**
     * user_info holds the full user JSON as text. add_following looks up user_id before inserting,
     * so one user appears at most once when rows come only through that method.
     */
    private static final String DATABASE_CREATE7 = "create table if not exists followings( "
            + KEY_ID + " integer primary key autoincrement, "
            + "user_id varchar(15), "
            + "user_login varchar(150), "
            + "user_info blob"
            + ");";
    
    /**
     * A venue can appear once for each type. add_venue enforces that by lookup, because the table
     * has no unique constraint. venue_info holds the venue JSON as text.
     */
    private static final String DATABASE_CREATE8 = "create table if not exists nearby_venue( "
            + KEY_ID + " integer primary key autoincrement, "
            + "venueid varchar(25), "
            + "type varchar(65),"
            + "venue_info blob"
            + ");";
    
    /**
     * A generic key/value store: meta_id groups related entries (for example "server", "language"
     * or "link_file") and meta_key names one value within the group. There is no unique
     * constraint, so save_meta_data does the lookup and updates the first match it finds.
     */
    private static final String DATABASE_CREATE9 = "create table if not exists meta_data( "
            + KEY_ID + " integer primary key autoincrement, "
            + "meta_id varchar(150), "
            + "meta_key varchar(150), "
            + "meta_value blob);"
            + "CREATE INDEX meta_data_meta_id ON meta_data(meta_id);"
            + "CREATE INDEX meta_data_meta_key ON meta_link(meta_key);";
    
    /**
     * Holds one row per cached link. meta_date holds a timestamp of the form year-month-day
     * hour:minute:second.millis, compared as text during the 60-day purge. meta_data holds a map
     * serialized with Pherialize, with meta_file set to the path relative to the external folder
     * and, when the bitmap was written, file set to the absolute path.
     */
    private static final String DATABASE_CREATE10 = "create table if not exists meta_link( "
            + KEY_ID + " integer primary key autoincrement, "
            + "meta_link varchar(500), "
            + "meta_date varchar(150), "
            + "meta_data blob );"
            + "CREATE INDEX meta_link_meta_link ON meta_link(meta_link);"
            + "CREATE INDEX meta_link_meta_date ON meta_link(meta_date);";
    
    /**
     * Stores verse text keyed by DatabaseID, SuraID and VerseID. is_exist counts the rows for one
     * DatabaseID and SuraID pair.
     */
    private static final String DATABASE_CREATE11 = "create table if not exists quran( "
            + KEY_ID + " integer primary key autoincrement, "
            + "DatabaseID integer, "
            + "SuraID integer, "
            + "VerseID integer, "
            + "AyahText blob);"
            + "CREATE INDEX quran_DatabaseID ON quran(DatabaseID);"
            + "CREATE INDEX quran_SuraID ON quran(SuraID);"
            + "CREATE INDEX quran_VerseID ON quran(VerseID);";
    
    /**
     * The events table is dropped by onUpgrade whenever the old version is 56 or lower and then
     * created empty again, so its rows do not survive those upgrades.
     */
    private static final String DATABASE_CREATE12 = "create table if not exists events( "
            + KEY_ID + " integer primary key autoincrement, "
            + "venueid varchar(100), "
            + "user_id integer, "
            + "event_status varchar(25), "
            + "file_type varchar(25), "
            + "fileloc varchar(125), "
            + "category varchar(25), "
            + "eventid varchar(45), "
            + "event_name varchar(125), "
            + "event_desc varchar(150), "
            + "start_date varchar(25), "
            + "end_date varchar(25), "
            + "start_active_day integer, "
            + "end_active_day integer, "
            + "audiomuted integer, "
            + "sync_date varchar(45),"
            + "package varchar(25),"
            + "promote varchar(25),"
            + "order_index integer, "
            + "details blob);"
            + "CREATE INDEX events_start_date ON events(start_date);"
            + "CREATE INDEX events_end_date ON events(end_date);"
            + "CREATE INDEX events_sync_date ON events(sync_date);"
            + "CREATE INDEX events_eventid ON events(eventid);"
            + "CREATE INDEX events_venueid ON events(venueid);"
            + "CREATE INDEX events_event_status ON events(event_status);"
            + "CREATE INDEX events_file_type ON events(file_type);"
            + "CREATE INDEX events_package ON events(package);"
            + "CREATE INDEX events_promote ON events(promote);"
            + "CREATE INDEX events_order_index ON events(order_index);"
            + "CREATE INDEX events_category ON events(category);";
    
    /**
     * The specialist table is dropped and recreated empty when upgrading from any version below
     * 55.
     */
    private static final String DATABASE_CREATE13 = "create table if not exists specialist( "
            + KEY_ID + " integer primary key autoincrement, "
            + "specialistid integer, "
            + "userid varchar(100), "
            + "name varchar(200), "
            + "venueid varchar(150), "
            + "active_status varchar(20), "
            + "availability varchar(30), "
            + "online varchar(30), "
            + "onlineStatus varchar(30), "
            + "sync_date varchar(40), "
            + "user_type varchar(40), "
            + "details blob);"
            + "CREATE INDEX specialist_specialistid ON specialist(specialistid);"
            + "CREATE INDEX specialist_userid ON specialist(userid);"
            + "CREATE INDEX specialist_active_status ON specialist(active_status);"
            + "CREATE INDEX specialist_user_type ON specialist(user_type);"
            + "CREATE INDEX specialist_venueid ON specialist(venueid);"
            + "CREATE INDEX specialist_sync_date ON specialist(sync_date);";

    /**
     * Unlike the other tables, this statement has no "if not exists". onUpgrade drops QServices
     * unconditionally before it calls onCreate, so the plain create does not meet an existing
     * table on either path.
     */
    private static final String DATABASE_CREATE14 = "create table QServices( "
        + "id integer primary key autoincrement, "
        + "ServiceID varchar(150), "
        + "ServiceType varchar(150), "
        + "struct blob"
        + ");";

    /**
     * This field is static, so every DatabaseHandler in the process sees the old version from the
     * most recent onUpgrade. It stays 0 in a process where no upgrade ran.
     */
    public static int previousVersion;
    /**
     * AddLocationLog sets this to the milliseconds between now and the stored timestamp of the
     * oldest LOCATIONS row. It is 0 when that row was inserted during the same call.
     */
    public long time_diff = 0L;
    /**
     * GetNearbyAreaZone sets this to the id of the nearest zone row it finds within 1000 km. The
     * value is kept even when that zone is over 60 km away and an empty code is returned, and it
     * is not reset between calls.
     */
    public int TheID = 0;

    /**
     * Kept to read the imp_dates string resource in get_imp_dates and the default
     * SharedPreferences in isActivate.
     */
    public Context mContext=null;
	
    /**
     * A null CursorFactory selects the default cursors. Creating the handler opens nothing; the
     * file is opened, and onCreate or onUpgrade runs, on the first database request.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
    	SQLiteDatabase db = super.getReadableDatabase();
    	return db;
    }
    
    // Copies the database file to backup.db in the external folder
    public void backup(Context ctx) {
        InputStream myInput = null;
        FileOutputStream myOutput ;
        try {
	        // Builds the source path by hand from the package name and the database file name. If
	        // no file exists there, the method returns before anything is opened, so no backup.db
	        // is created.
	        String destPath="/data/data/" + ctx.getPackageName() + "/databases/waktusSolat";
	        File file_source_db=new File(destPath);
	        if (!file_source_db.exists()) {
	        	return;
	        }
			File dir=BravivexApplication.get_external_path();
			File path = new File(dir, "backup.db");
	        // Copies in 1 KB chunks until read returns -1 at end of stream. The nested finally
	        // blocks close the output stream and then the input stream even when a read or write
	        // throws. Any exception is caught and ignored below, so the method returns the same
	        // way whether or not the copy finished.
	        myInput = new FileInputStream(file_source_db);
	        try {
		        myOutput = new FileOutputStream(path);
		        byte[] buffer = new byte[1024];
		        int length;
		        try {
			        while ((length = myInput.read(buffer))>0){
			        	myOutput.write(buffer, 0, length);
			        }
		        } finally {
			        myOutput.close();
		        }
	        } finally {
	        	myInput.close();
	        }
        } catch(Exception e) {
        	
        }
    }
    
    
    // Creates all tables on first use
    @Override
    public void onCreate(SQLiteDatabase db) {
    	Log.d(tag, "Create db!");
    	// The tables do not depend on each other, so the order of these statements does not
    	// matter. The earlier statements all use "if not exists", which lets onUpgrade rebuild
    	// only the tables it dropped.
    	db.execSQL(DATABASE_CREATE);
    	db.execSQL(DATABASE_CREATE2);
    	db.execSQL(DATABASE_CREATE3);
    	db.execSQL(DATABASE_CREATE4);
        db.execSQL(DATABASE_CREATE5);
        db.execSQL(DATABASE_CREATE7);
        db.execSQL(DATABASE_CREATE8);
        db.execSQL(DATABASE_CREATE9);
        db.execSQL(DATABASE_CREATE10);
        db.execSQL(DATABASE_CREATE11);
        db.execSQL(DATABASE_CREATE12);
        db.execSQL(DATABASE_CREATE13);
        db.execSQL(DATABASE_CREATE14);
        Log.d(tag, "creating db okay");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(tag, "onUpgrade:oldVersion:"+oldVersion+" newVersion:"+newVersion);
        // Recorded in the static previousVersion, where other code can read it after the first
        // database request has triggered the upgrade.
        previousVersion=oldVersion;
        // Drop older table if existed
        if (oldVersion < 37) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOLAT_TIMES);
            db.execSQL("DROP TABLE IF EXISTS SETTINGS");
            db.execSQL("DROP TABLE IF EXISTS LOCATIONS");
            db.execSQL("DROP TABLE IF EXISTS AREAZONES");
            db.execSQL("DROP TABLE IF EXISTS TIME_LINES");
            db.execSQL("DROP TABLE IF EXISTS followings");
            db.execSQL("DROP TABLE IF EXISTS nearby_venue");
        }
        if (oldVersion < 41) {
            // Dropping meta_link removes the index rows for cached files, while the link_file
            // entries in meta_data survive. get_link_file_by_id then finds no matching row and
            // returns the stored id text as the file name.
            db.execSQL("DROP TABLE IF EXISTS meta_link");
        }

	    if (oldVersion <= 56) {
			Log.d(tag, "Dropping events");
		    db.execSQL("DROP TABLE IF EXISTS events");
	    }


	    if (oldVersion < 55) {
		 Log.d(tag, "Dropping specialist");
		 db.execSQL("DROP TABLE IF EXISTS specialist");
	    }

	// QServices is dropped on every upgrade whatever the old version was, so stored service
	// records are lost whenever DATABASE_VERSION rises.
	db.execSQL("DROP TABLE IF EXISTS QServices");
        // Create tables again
        onCreate(db);
    }

    public void ClearServices() {
	    // Empties QServices. SaveQService always appends a row without checking, so calling this
	    // first is the only way shown here to replace the stored set.
	    SQLiteDatabase db = this.getWritableDB();
	    db.execSQL("Delete from QServices");
    }

    /**
     * The name argument is stored as ServiceType and the id argument as ServiceID, in that crossed
     * order. struct is stored as a blob exactly as passed.
     */
    public void SaveQService(String name, String id, byte[] struct) {
		SQLiteDatabase db = this.getWritableDB();
		ContentValues values = new ContentValues();
		values.put("ServiceID", id);
		values.put("ServiceType", name);
		values.put("struct", struct);
		db.insert("QServices", null, values);
    }

    public  int get_def_trans_lang()
    {
    	String meta_value=get_meta_data("quranic", "lang_use");
    	if (meta_value.length()>0) {
    		Integer.valueOf(meta_value);
    	}
    	return 200;   	
    }
    
    public String get_random_svr()
    {
    	String svr_url="";
		Random r = new Random();
		r.nextInt(2);
		// The address returned here is whatever get_nearby_svr yields: the stored nearby_svr
		// value, or the built-in default when none is stored.
		svr_url = get_nearby_svr();
    	
    	return svr_url;
    }
    
    public int is_exist(int db_id, int surah)
    {
    	int total=0;
    	SQLiteDatabase db =this.getReadableDB();
    	// count() always yields exactly one row, so the result is the number of stored verses for
    	// that DatabaseID and SuraID pair, and 0 means none are stored. The two ints are
    	// concatenated into quoted literals; no user text enters this statement.
    	String select_sql_statement = "Select count(VerseID) as total from quran where DatabaseID='"+db_id+"' and SuraID='"+surah+"'";
        Cursor dbcursor = db.rawQuery(select_sql_statement, null);        
        if (dbcursor.moveToFirst()) {
        	int index=dbcursor.getColumnIndex("total");
        	if (index>=0) {
        		total=dbcursor.getInt(index);
        	}
        }
        dbcursor.close();
        return total;
    }

    // Adding new contact
    void addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDB();

        String dd = "";
        String mm = "";
        String str2 = "";
        String dateString = "";

        // Builds the date as zero-padded year-month-day, for example month 3 becoming "03" and day
        // 7 becoming "07", so that text comparisons order dates. No +1 is added to the month here,
        // unlike the Calendar-based methods, so the Contact's month is written as stored.
        mm = String.valueOf(contact._month);

        if (mm.length() < 2) {
            mm = "0" + mm;
        }
        dd = String.valueOf(contact._day);
        if (dd.length() < 2) {
            dd = "0" + dd;
        }

        str2 = String.valueOf(contact._year);

        dateString = str2 + "-" + mm + "-" + dd;
        
        // The row is inserted without checking for an existing date and area pair.
        // CheckIsDataAlreadyInDBorNot builds the same date string for a check before adding.
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, dateString);
        values.put(KEY_AREA_CODE, contact._area_code);
        values.put(WS_IMSAK, contact._imsak);
        values.put(WS_SUBUH, contact._subuh);
        values.put(WS_SYURUK, contact._syuruk);
        values.put(WS_ZOHOR, contact._zohor);
        values.put(WS_ASAR, contact._asar);
        values.put(WS_MAGHRIB, contact._maghrib);
        values.put(WS_ISYAK, contact._isyak);

        // Inserting Row
        db.insert(TABLE_SOLAT_TIMES, null, values);
    }

    public  String get_meta_data(String meta_id,String meta_key,String default_val)
    {
    	// A NULL value stored in the table and an empty string both map to default_val, so a
    	// stored empty string cannot be told apart from a missing key.
    	String val=get_meta_data( meta_id, meta_key);
    	if (val==null) {
    		val="";
    	}
    	if (val.length()==0) {
    		val=default_val;
    	}
    	return val;
    }
    
    public  void delete_meta_data_entry( String meta_id,String meta_key)
    {
    	SQLiteDatabase db =this.getWritableDB();
        String sql="Delete from meta_data where meta_id=? and meta_key=?";
        // String.valueOf turns a null argument into the text "null", so a null id or key matches
        // rows stored with that literal text instead of raising an error.
        db.execSQL(sql, new Object[]{String.valueOf(meta_id), String.valueOf(meta_key)});    	
    }
    
    public  void delete_meta_data_by_id(String id)
    {
    	SQLiteDatabase db =this.getWritableDB();
        // Deletes by the row id, not by meta_id.
        String sql="Delete from meta_data where id=?";
        db.execSQL(sql, new Object[]{String.valueOf(id)});    	
    }
    
    public  String get_meta_data(String meta_id,String meta_key)
    {
    	String select_sql_statement;
    	try {
	    	SQLiteDatabase db =this.getReadableDB();
	    	select_sql_statement = "Select meta_value from meta_data where meta_id=? and meta_key=?";
	    	// Both arguments pass through String.valueOf, so a null becomes the text "null" in the
	    	// lookup. If several rows share the pair, the first row the cursor returns wins.
	    	Cursor dbcursor = db.rawQuery(select_sql_statement, new String[]{String.valueOf(meta_id), String.valueOf(meta_key)});
	    	String val = "";
	    	if (dbcursor!=null) {
	    		if (dbcursor.getCount() > 0) {
	    			dbcursor.moveToFirst();
	    			int index = dbcursor.getColumnIndex("meta_value");
	    			if (index >= 0) {
		    			// getString returns null when the row exists but meta_value is NULL, so
		    			// this overload can return null. The three-argument overload maps that
		    			// null to its default.
		    			val = dbcursor.getString(index);
	    			}
	    		}
	    		dbcursor.close();
	    	}
	    	return val;
    	}
    	catch(SQLiteCantOpenDatabaseException e) {
    		
    	}
    	// This empty result is also returned when the database file cannot be opened, since that
    	// specific exception is caught. Other SQLite exceptions propagate to the caller.
    	return "";

    }
    
    /**
     * Works as an upsert on the (meta_id, meta_key) pair: a lookup first, then either an insert or
     * an update of the first matching row by id. Both branches close the cursor.
     */
    public void save_meta_data(String meta_id,String meta_key,String meta_value) {
        SQLiteDatabase db =this.getWritableDB();
        String select_sql_statement = "Select id from meta_data where meta_id=? and meta_key=?";
        Cursor dbcursor = db.rawQuery(select_sql_statement, new String[]{String.valueOf(meta_id), String.valueOf(meta_key)});
        if (dbcursor!=null) {        	
	        if (dbcursor.getCount()==0) {
	        	dbcursor.close();
	            ContentValues values = new ContentValues();
	            values.put("meta_id", meta_id);
	            values.put("meta_key", meta_key);
	            values.put("meta_value", meta_value);
	            db.insert("meta_data", null, values);            
	        }
	        else {           
	            dbcursor.moveToFirst();
	            int index = dbcursor.getColumnIndex("id");
	            if (index>=0) {
		            long rowId=dbcursor.getInt(index);            
		            // The id comes from the database as a number, so building the where clause by
		            // concatenation here only ever embeds digits.
		            String where="id='"+rowId+"'";
		            ContentValues values = new ContentValues();
		            values.put("meta_id",meta_id);
		            values.put("meta_key",meta_key);
		            values.put("meta_value",meta_value);
		            db.update("meta_data", values, where, null);
	            }
	            dbcursor.close();
	        }
        }
    }

    public String get_link_file(String link)
    {
    	String meta_file="";
    	SQLiteDatabase db =this.getReadableDB();
        // Looks up the cache entry by the full link text and returns its meta_file, the path
        // relative to the external folder, such as "cache/<millis>.png". The result is an empty
        // string when no row matches.
        String select_sql_statement = "Select meta_data from meta_link where meta_link=?";
        Cursor dbcursor = db.rawQuery(select_sql_statement, new String[]{String.valueOf(link)});
        if (dbcursor!=null) {        	
	        if (dbcursor.getCount()>0) {
	        	Log.d(tag, "total:"+dbcursor.getCount());
	            String meta_data="";
        		if (dbcursor.moveToFirst()) {
        			int x = dbcursor.getColumnIndex("meta_data");
        			if (x >= 0) {
		            	meta_data = dbcursor.getString(x);            
		
		            	MixedArray p;
		            	p = Pherialize.unserialize(meta_data).toArray();
		            	if (p!=null) {
		            		Log.d(tag, "meta_data:"+meta_data);
		            		meta_file=p.getString("meta_file");
		            	}
        			}
		        }
	        }
	    }
        if (dbcursor != null) {
        	dbcursor.close();
        }
        Log.d(tag,"meta_file:"+meta_file+" meta_link:"+link);
        return meta_file;
    }

    public String get_link_file_by_id(String key)
    {
    	String meta_file="";
    	// The link_file entry for a key holds either a meta_link row id, written by save_link(key,
    	// link) and save_link(key, link, bmp), or a plain file name, written by save_link(key,
    	// file_name, meta_id). A key mapped to "17" resolves through row 17's serialized map to
    	// its meta_file. A key mapped to a file name matches no row id and falls through to the
    	// else branch.
    	String link_id=get_meta_data("link_file", key);
    	if (link_id.length()>0) {
	    	SQLiteDatabase db =this.getReadableDB();
	        String select_sql_statement = "Select meta_data from meta_link where id=?";
	        Cursor dbcursor = db.rawQuery(select_sql_statement, new String[]{link_id});
	        if (dbcursor!=null) {        	
		        if (dbcursor.getCount()>0) {
	        		if (dbcursor.moveToFirst()) {
	        			int x = dbcursor.getColumnIndex("meta_data");
	        			if (x >= 0) {
			            	String meta_data = dbcursor.getString(x);            
			
			            	MixedArray p;
			            	p = Pherialize.unserialize(meta_data).toArray();
			            	if (p!=null) {
			            		meta_file=p.getString("meta_file");
			            	}
	        			} 
			        }
		        } else {
		        	// When no meta_link row has that id, the stored value itself is returned as
		        	// the file name. A key with no link_file entry at all yields an empty string
		        	// without any query.
		        	meta_file=link_id;
		        }
		    }
	        if (dbcursor != null) {
	        	dbcursor.close();
	        }
    	}
        Log.d(tag,"link_id:"+link_id+" meta_file:"+meta_file+" meta_link:"+key);
        return meta_file;
    }
        
    public String get_link_date(String meta_id)
    {
    	SQLiteDatabase db =this.getReadableDB();
        String select_sql_statement = "Select meta_date from meta_link where meta_id=?";
        Cursor dbcursor = db.rawQuery(select_sql_statement, new String[]{String.valueOf(meta_id)});
        String meta_date="";
        if (dbcursor!=null) {        	
	        if (dbcursor.getCount()>0) {
	        	dbcursor.moveToFirst();    			
    			int index=dbcursor.getColumnIndex("meta_date");
    			if (index>=0) {
    				meta_date = dbcursor.getString(index);
    			}
	        }
    	    dbcursor.close();
        }        
        return meta_date;
    }
    
    public void save_link(String key,String file_name, String meta_id) {
   	 	// Deletes the file the key previously pointed at, resolved under the external folder,
   	 	// before repointing the key at file_name. The new name is stored as is and is not checked
   	 	// to exist.
   	 	String meta_file =get_meta_data("link_file",key);
		if (meta_file.length()>0) {
			File dir = BravivexApplication.get_external_path();
			File path = new File(dir,meta_file);
		    if (path.exists()) {
		        path.delete(); 
		    }
		}
		save_meta_data("link_file",key,file_name);   	       
    }
    
    public void save_link(String key,String link) {
        SQLiteDatabase db =this.getWritableDB();

        Calendar cal = Calendar.getInstance();
        // The cutoff is the current time minus 60 days, formatted like the meta_date values, so
        // the text comparison below orders entries by time down to the second. For example, an
        // entry stamped 61 days ago sorts before the cutoff and is purged, while one stamped 59
        // days ago is kept.
        cal.add(Calendar.DATE, -60);

        String str_now = String.format("%04d-%02d-%02d %02d:%02d:%02d.%d", 
        		cal.get(Calendar.YEAR),
        		cal.get(Calendar.MONTH)+1,
        		cal.get(Calendar.DATE),
        		cal.get(Calendar.HOUR_OF_DAY),
        		cal.get(Calendar.MINUTE),
        		cal.get(Calendar.SECOND),
        		cal.get(Calendar.MILLISECOND)
        		);
    	String select_sql_statement = "select id,meta_data from meta_link where meta_date <'"+str_now+"'";
        Cursor dbcursor = db.rawQuery(select_sql_statement, null);
        if (dbcursor!=null) {
      	    if (dbcursor.moveToFirst()) {
      	    	do {
	    	    	int x=dbcursor.getColumnIndex("meta_data");
	    	    	if (x>0) {
	    	    		String meta_data=dbcursor.getString(x);
	    	    		if (meta_data.length()>0) {
		    	            MixedArray p=Pherialize.unserialize(meta_data).toArray();
		    	            String meta_file=p.getString("meta_file");
		    	            
		    	            // meta_file is relative to the external folder, so the file is
		    	            // resolved there before deletion. Each file is deleted before its row,
		    	            // so a row never outlives the file it names during the purge.
		    	            File temp_file=new File(BravivexApplication.get_external_path(),meta_file);
		    	            if (temp_file.exists()) {
		    	            	temp_file.delete();
		    	            }
	    	    		}
	    	            
		    	    	x=dbcursor.getColumnIndex("id");
		    	    	if (x>=0) {
		    		    	db.execSQL("Delete from meta_link where id ='"+dbcursor.getString(x)+"'");
		    	    	}
	    	    	}	    	            
      	    	} while(dbcursor.moveToNext());
      	    }
      	    dbcursor.close();
        }

        // After the purge, this overload only repoints the key at an existing meta_link row. It
        // never creates a row, so a link not cached earlier leaves the key's mapping unchanged.
        String select_statement = "Select id from meta_link where meta_link=?";
        dbcursor = db.rawQuery(select_statement, new String[]{String.valueOf(link)});
        if (dbcursor!=null) {        	        
            if (dbcursor.moveToFirst()) {
    			int index=dbcursor.getColumnIndex("id");
    			if (index>=0) {
    				String id=dbcursor.getString(index);
   		            // The value read here is the key's current mapping, which may be a row id
   		            // rather than a path. Whatever it names under the external folder is deleted
   		            // before the key is pointed at the found id.
   		            String meta_file =get_meta_data("link_file",key);
	            	if (meta_file.length()>0) {	            		
	            		File dir = BravivexApplication.get_external_path();
	            		File path = new File(dir, meta_file);
	            		if (path.exists()) {
	            			path.delete();
	            		}
	            	}
	            	save_meta_data("link_file",key,id);
    			}
            }
            dbcursor.close();
        }    
    }
    
    // Saves the bitmap to the cache folder and links it to the key
    public String save_link(String key,String link,Bitmap bmp) {
        SQLiteDatabase db =this.getWritableDB();        
        
		Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -60);

        String str_now = String.format("%04d-%02d-%02d %02d:%02d:%02d.%d", 
        		cal.get(Calendar.YEAR),
        		cal.get(Calendar.MONTH)+1,
        		cal.get(Calendar.DATE),
        		cal.get(Calendar.HOUR_OF_DAY),
        		cal.get(Calendar.MINUTE),
        		cal.get(Calendar.SECOND),
        		cal.get(Calendar.MILLISECOND)
        		);
        
    	String select_sql_statement = "select id,meta_data from meta_link where meta_date <'"+str_now+"'";
        Cursor dbcursor = db.rawQuery(select_sql_statement, null);
        if (dbcursor!=null) {
      	    if (dbcursor.moveToFirst()) {
      	    	do {
	    	    	int x=dbcursor.getColumnIndex("meta_data");
	    	    	if (x>0) {
	    	    		String meta_data=dbcursor.getString(x);
	    	    		if (meta_data.length()>0) {
		    	            MixedArray p=Pherialize.unserialize(meta_data).toArray();
		    	            String meta_file=p.getString("meta_file");
		    	            
		    	            File temp_file=new File(BravivexApplication.get_external_path(),meta_file);
		    	            if (temp_file.exists()) {
		    	            	temp_file.delete();
		    	            }
	    	    		}
	    	            
		    	    	x=dbcursor.getColumnIndex("id");
		    	    	if (x>=0) {
		    		    	db.execSQL("Delete from meta_link where id ='"+dbcursor.getString(x)+"'");
		    	    	}
	    	    	}	    	            
      	    	} while(dbcursor.moveToNext());
      	    }
      	    dbcursor.close();
        }

        String meta_file="";
    	String select_statement = "Select id,meta_date,meta_data from meta_link where meta_link=?";
        dbcursor = db.rawQuery(select_statement, new String[]{String.valueOf(link)});
        if (dbcursor!=null) {        	
	        if (dbcursor.getCount()==0) {
	        	dbcursor.close();
	        		 		    
			    cal = Calendar.getInstance();
				String link_date = String.format("%04d-%02d-%02d %02d:%02d:%02d.%d", 
			    		cal.get(Calendar.YEAR),
			    		cal.get(Calendar.MONTH)+1,
			    		cal.get(Calendar.DATE),
			    		cal.get(Calendar.HOUR_OF_DAY),
			    		cal.get(Calendar.MINUTE),
			    		cal.get(Calendar.SECOND),
			    		cal.get(Calendar.MILLISECOND)
			    		);

				// The name comes from the current time in milliseconds, so two calls within the
				// same millisecond produce the same name and the later write replaces the earlier
				// file.
				meta_file="cache/"+System.currentTimeMillis()+".png";
	            Log.d(tag,link_date+":"+link+":"+meta_file);
	            MixedArray p=new MixedArray();		    					    				    			
	    		File dir = BravivexApplication.get_external_path();
	    		// The cache subfolder is created and the bitmap written only when the external
	    		// folder already exists. Otherwise the row is still inserted below, with meta_file
	    		// set but without a file entry.
	    		if (dir.exists()) {
		    		if (!dir.exists()) {
		    			if (!dir.exists()) {		    				
		    				dir.mkdir();
		    			}
	    	        }
		    		// mkdir creates a single level, which is enough here because the outer check
		    		// has already confirmed the parent folder exists.
		    		File cache=new File(BravivexApplication.get_external_path().getAbsolutePath()+"/cache");
		    		if (!cache.exists()) {
		    			if (!cache.exists()) {
		    				cache.mkdir();
		    			}
	    	        }				    				    				    				    		    		    				    	
			    	dir = BravivexApplication.get_external_path();

			    	Log.d(tag,"path:"+dir.getAbsolutePath());
				    File path = new File(dir, meta_file);
				    Log.d(tag,"path:"+path.getAbsolutePath());
				    FileOutputStream out = null;

				    try {
				    	if (bmp==null) {
				    		Log.d(tag,"bmp==null");
				    		// Throwing here sends a null bitmap to the catch below, so the file
				    		// entry is left out of the stored map while the row is still inserted
				    		// and meta_file is still returned.
				    		throw new IOException("bmp==null");
				    	}
				        out = new FileOutputStream(path);
				        // PNG is a lossless format, the compression factor (100) is ignored
				        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				        out.flush();
				        out.close();
		    			p.put("file", path.getAbsolutePath());
				    } catch (IOException e) {
				    }
				}
                p.put("meta_file",meta_file);
	            ContentValues values = new ContentValues();
	            values.put("meta_link",link);
	            values.put("meta_date",link_date);
	            values.put("meta_data",Pherialize.serialize(p).toString());
	            long rowId=db.insert("meta_link", null, values);
	            
	            if (rowId>0) {
		            // Reads back the highest id, which is the row just inserted as long as no
		            // other insert ran in between. The key is then pointed at that id as text,
		            // which get_link_file_by_id resolves.
		            select_sql_statement = "SELECT id FROM meta_link ORDER BY id DESC LIMIT 1";
		            dbcursor = db.rawQuery(select_sql_statement, null);
		            if (dbcursor!=null) {		            
		                dbcursor.moveToFirst();
		    			int index = dbcursor.getColumnIndex("id");
		    			if (index>=0) {
		    				rowId= dbcursor.getInt(index);
		   		            String link_file =get_meta_data("link_file",key);
	   		            	if (link_file.length()>0) {	            		
	   		            		File dir1 = BravivexApplication.get_external_path();
	   		            		File path1 = new File(dir1,link_file);
	   		            		if (path1.exists()) {
	   		            			path1.delete();
	   		            		}
	   		            	}
	   		            	save_meta_data("link_file",key,String.valueOf(rowId));
		    			}
		            }		            
	            }
	        }
	        else {
	        	dbcursor.moveToFirst();
	            int index = dbcursor.getColumnIndex("id");
	            if (index>=0) {
				    // An existing entry keeps its row id, so the key mapping stays valid. Its
				    // meta_date is refreshed to now, which restarts its 60-day purge clock.
				    cal = Calendar.getInstance();
					String link_date = String.format("%04d-%02d-%02d %02d:%02d:%02d.%d", 
				    		cal.get(Calendar.YEAR),
				    		cal.get(Calendar.MONTH)+1,
				    		cal.get(Calendar.DATE),
				    		cal.get(Calendar.HOUR_OF_DAY),
				    		cal.get(Calendar.MINUTE),
				    		cal.get(Calendar.SECOND),
				    		cal.get(Calendar.MILLISECOND)
				    		);


					String id =dbcursor.getString(index);
					
					index = dbcursor.getColumnIndex("meta_data");
					String meta_data=dbcursor.getString(index);

					MixedArray p =null;
					try
					{
						p=Pherialize.unserialize(meta_data).toArray();
						// The old absolute path comes from the file entry. If the stored map lacks
						// it, or the data cannot be read, a NullPointerException lands in the
						// catch below and the row is left untouched.
						String old_file = p.getString("file");
						File f = new File(old_file);
						if (f.exists()) {
							f.delete();
						}
						meta_file="cache/"+System.currentTimeMillis()+".png";
					}
					catch(NullPointerException e)
					{
						meta_file="";
					}

					// the entry is only refreshed when its old data could be read
					if (meta_file.length()>0) {
						try {
						    Log.d(tag,link_date+":"+link+":"+meta_file);

				    		File dir = BravivexApplication.get_external_path();
				    		if (dir.exists()) {
					    		if (!dir.exists()) {
					    			if (!dir.exists()) {		    				
					    				dir.mkdir();
					    			}
				    	        }
					    		if (!dir.exists()) {
					    			if (!dir.exists()) {
					    				dir.mkdir();
					    			}
				    	        }				    				    				    				    		    		    				    	
						    	Log.d(tag,"path:"+dir.getAbsolutePath());
						    	dir = BravivexApplication.get_external_path();
							    File path = new File(dir, meta_file);
							    Log.d(tag,"path:"+path.getAbsolutePath());
							    FileOutputStream out = null;

							    try {
							    	if (bmp==null) {
							    		Log.d(tag,"bmp==null");
							    	}
							        out = new FileOutputStream(path);
							        // PNG is a lossless format, the compression factor (100) is ignored
							        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
							        out.flush();
							        out.close();
					    			p.put("file", path.getAbsolutePath());
							    } catch (IOException e) {
							    }
							}

			                // meta_file is stored even when the bitmap write failed, so the map
			                // can name a file that was never written.
			                p.put("meta_file",meta_file);	                
				            String where="id='"+id+"'";
				            ContentValues values = new ContentValues();
				            values.put("meta_link",link);
				            values.put("meta_date",link_date);
				            values.put("meta_data",Pherialize.serialize(p).toString());
				            db.update("meta_link", values, where, null);
				            
		   		            String link_file =get_meta_data("link_file",key);
			            	if (link_file.length()>0) {	            		
			            		File dir1 = BravivexApplication.get_external_path();	            					    
						        File path1 = new File(dir1,link_file);
						       	if (path1.exists()) {
						            path1.delete(); 
						        }
						        
				            }
			            	// The key is repointed at the same row id after the file its old
			            	// mapping named has been deleted. When the key already mapped to this
			            	// id, that deletion looks for a file named by the id.
			            	save_meta_data("link_file",key,id);
						} catch (NullPointerException e) {
							// a missing bitmap leaves the entry as it was
						}
					}
	            } else {
	            	meta_file="";
	            }
	        	
	            dbcursor.close();

	        }
        }        
        return meta_file;
    }
    
    public void addWaktuSolat(Contact contact, String dbaSolat) {
        SQLiteDatabase db = this.getWritableDB();
        ContentValues values = new ContentValues();
        // Unlike addContact, the date string is stored exactly as given, so callers must supply
        // the same year-month-day form for the text comparisons elsewhere to hold. No duplicate
        // check is made; updateWaktuSolat changes an existing row instead.
        values.put(KEY_DATE, dbaSolat);
        values.put(KEY_AREA_CODE, contact._area_code);        
        values.put(WS_IMSAK, contact._imsak);
        values.put(WS_SUBUH, contact._subuh);
        values.put(WS_SYURUK, contact._syuruk);
        values.put(WS_ZOHOR, contact._zohor);
        values.put(WS_ASAR, contact._asar);
        values.put(WS_MAGHRIB, contact._maghrib);
        values.put(WS_ISYAK, contact._isyak);
        // Inserting Row
        db.insert(TABLE_SOLAT_TIMES, null, values);
    }

    public int get_total_followings()
    {    	 
   	    SQLiteDatabase db = this.getReadableDB();

   	    // The count comes from the cursor's row count over a full SELECT *, not from COUNT(*).
   	    String selectQuery = "SELECT  * FROM followings";
   	 
   	     Cursor cursor = db.rawQuery(selectQuery, null);
   	 
   	     int total=cursor.getCount();
   	     cursor.close();
   	     return total;    	
    }
    
    public int get_total_nearby_venue(String type)
    {    	 
   	    SQLiteDatabase db = this.getReadableDB();

   	    // Counts only the venues stored under the given type, the same key that clear_venue and
   	    // add_venue use.
   	    String selectQuery = "SELECT  * FROM nearby_venue where type=?";
   	 
   	     Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});   	 
   	     int total=cursor.getCount();   	     
   	     cursor.close();
   	     return total;    	
    }
    
    public void clear_venue(String type) {
        SQLiteDatabase db =this.getWritableDB();
        String sql="Delete from nearby_venue where type=?";
        db.execSQL(sql, new Object[]{String.valueOf(type)});    	
    }
    
    public void add_venue(JSONObject cafe,String type) {
        SQLiteDatabase db =this.getWritableDB();
    	String select_statement = "Select * from nearby_venue where venueid=? and type=?";
        // A venue already stored for this type is left as it was, so newer venue_info for the same
        // venueid is not written. org.json's optString returns an empty string for a missing
        // venueid, so such venues all share the empty key.
        Cursor dbcursor = db.rawQuery(select_statement, new String[]{cafe.optString("venueid"), String.valueOf(type)});
        if (dbcursor!=null) {
	        if (dbcursor.getCount()==0) {
	            ContentValues values = new ContentValues();
	            values.put("venueid",cafe.optString("venueid"));
	            values.put("venue_info",cafe.toString());
	            values.put("type",type);
	            db.insert("nearby_venue", null, values);
	        }
	        dbcursor.close();
        }
    }
    
    public void delete_following(JSONObject user) {
    	SQLiteDatabase db =this.getWritableDB();
        String sql="Delete from followings where user_id=?";
        // optString yields an empty string when the JSON has no user_id, so such a call deletes
        // rows whose user_id is empty.
        db.execSQL(sql, new Object[]{user.optString("user_id")});
    }
    
    public void clear_followings()
    {
    	SQLiteDatabase db =this.getWritableDB();
        String sql="Delete from followings";
        db.execSQL(sql);
    }
    
    public void add_following(JSONObject user) {
        SQLiteDatabase db =this.getWritableDB();
    	String select_statement = "Select * from followings where user_id=?";
        // Inserts only when the user_id is not stored yet, so an existing row keeps its old
        // user_login and user_info.
        Cursor dbcursor = db.rawQuery(select_statement, new String[]{user.optString("user_id")});
        if (dbcursor!=null) {
	        if (dbcursor.getCount()==0) {
	            ContentValues values = new ContentValues();
	            values.put("user_id",user.optString("user_id"));
	            values.put("user_login",user.optString("user_login"));
	            values.put("user_info",user.toString());
	            db.insert("followings", null, values);
	        }
	        dbcursor.close();
        }
    }
    
    public JSONArray query_user_login(String user_login)
    {
    	SQLiteDatabase db =this.getReadableDB();
    	JSONObject j_user=null;
	    JSONArray result=new JSONArray();

    	
    	// The match is a prefix LIKE, with "%" appended to the input, so any % or _ typed by the
    	// user also acts as a wildcard. SQLite's LIKE ignores case for ASCII letters, and at most
    	// 20 rows return, sorted by user_login.
    	String select_statement = "Select * from followings where user_login like ? order by user_login LIMIT 20";
        Cursor cursor = db.rawQuery(select_statement, new String[]{user_login+"%"});
        if (cursor==null) {
        	return result;
        }
        if  (cursor.moveToFirst()) {
        	user_login="";
        	String user_id="";
        	do {
	            String user_info="";
	            
	        	int index=cursor.getColumnIndex("user_id");
	        	if (index>=0) {
	        		user_id=cursor.getString(index);
	        	}
	        	index=cursor.getColumnIndex("user_login");
	            if (index>=0) {
	            	user_login=cursor.getString(index);	        	
	            }
	            index=cursor.getColumnIndex("user_info");
	            if (index>=0) {
	           		user_info=cursor.getString(index);
	           		// Rows whose user_info does not parse as JSON are left out of the result
	           		// array.
	           		try {
						j_user=new JSONObject(user_info);
						result.put(j_user);
					} catch (JSONException e) {
					}
	            }
	            
	            Log.d(tag,"user_id="+user_id+" user_log="+user_login+" user_info="+j_user.optString("nickname"));
        	} while (cursor.moveToNext());
        }
        return result;    
    }
    
    /**
     * Synchronized on this instance, so two threads cannot open the database at the same moment
     * through these two methods. The returned database is then used outside the lock.
     */
    public synchronized SQLiteDatabase getWritableDB()
    {
    	return this.getWritableDatabase();
    }
    
    public synchronized SQLiteDatabase getReadableDB()
    {
    	return this.getReadableDatabase();
    }
    
	public void updateWaktuSolat(Contact contact, String dbaSolat) {
        SQLiteDatabase db =this.getWritableDB();
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, dbaSolat);
        // Matches on both the date and the area code. The date is written back with the same value
        // and the area is not changed. When no row matches, nothing is inserted.
        String where="tarikh=? and area_code=?";
        values.put(WS_IMSAK, contact._imsak);
        values.put(WS_SUBUH, contact._subuh);
        values.put(WS_SYURUK, contact._syuruk);
        values.put(WS_ZOHOR, contact._zohor);
        values.put(WS_ASAR, contact._asar);
        values.put(WS_MAGHRIB, contact._maghrib);
        values.put(WS_ISYAK, contact._isyak);
        db.update(TABLE_SOLAT_TIMES, values, where, new String[]{String.valueOf(dbaSolat), String.valueOf(contact._area_code)});
	 }
	
	public void clear_time_line()
    {
	    SQLiteDatabase db = this.getWritableDB();
	    db.execSQL("Delete from TIME_LINES");
    }
	
	/**
	 * Removes timeline posts older than three days. The cutoff is today minus three days as
	 * zero-padded year-month-day text. Because the comparison is textual, a post_date with a time
	 * part on the cutoff day, such as "...-05 08:00:00" against "...-05", sorts after the bare
	 * date and is kept.
	 */
	public void DeleteTimeLinePriorDate() {
        Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -3);		
		int mm=cal.get(Calendar.MONTH)+1;
		int dd=cal.get(Calendar.DATE);		
		int year=cal.get(Calendar.YEAR);

		String str_date="";
		String str_mm=String.valueOf(mm);
		if (str_mm.length()<2) {
			str_mm="0"+str_mm;
		}
		String str_dd=String.valueOf(dd);
		if (str_dd.length()<2) {
			str_dd="0"+str_dd;
		}		
		
		str_date=String.valueOf(year)+"-"+str_mm+"-"+str_dd;
		
    	SQLiteDatabase db =this.getWritableDB();
    	Log.i(tag,"delete timeline prior to:"+str_date);
        String sql="Delete from TIME_LINES where post_date <'"+str_date+"'";
        db.execSQL(sql);
	}
	
	public void delete_post(JSONObject post) {
    	SQLiteDatabase db =this.getWritableDB();
        // Deletes by the post_ID text from the JSON. A post without that key matches rows whose
        // post_ID is empty.
        String sql="Delete from TIME_LINES where post_ID=?";
        db.execSQL(sql, new Object[]{post.optString("post_ID")});		
	}
	
	public void update_content(JSONObject post)
	{
		 SQLiteDatabase db =this.getWritableDB();
		 String where="post_ID=?";

		 // Only the title, the content and the full json are replaced; flattened fields such as
		 // likes, count or islike keep their old values until add_time_line runs again.
		 ContentValues values = new ContentValues();
         values.put("post_title",post.optString("post_title"));
         values.put("post_content",post.optString("post_content"));
         values.put("json",post.toString());
         db.update("TIME_LINES", values, where, new String[]{post.optString("post_ID")});
	}
	
	public int add_time_line(JSONObject post) {
        SQLiteDatabase db =this.getWritableDB();
	    
    	// Works as an upsert keyed by post_ID: the same values are built for both paths, and
    	// post_ID itself is only added on insert because the update already matches on it. pid is
    	// taken from the JSON "id" field. Keys missing from the post are stored as empty strings.
    	// The result is always 1.
    	String select_sql_statement = "Select * from TIME_LINES where post_ID=?";
        Cursor dbcursor = db.rawQuery(select_sql_statement, new String[]{post.optString("post_ID")});
        if (dbcursor!=null) {
        	
        	ContentValues values = new ContentValues();
        	values.put("pid", post.optString("id"));        	
            values.put("post_title", post.optString("post_title"));
            values.put("post_content", post.optString("post_content"));
            values.put("userid", post.optString("userid"));
            values.put("user_login", post.optString("user_login"));
            values.put("nickname", post.optString("nickname"));
            values.put("profile_url", post.optString("profile_url"));
            values.put("target_id", post.optString("target_id"));
            values.put("target_url", post.optString("target_url"));
            values.put("url_link", post.optString("url_link"));
            values.put("target_nickname", post.optString("target_nickname"));
            values.put("target_user_login", post.optString("target_user_login"));
            values.put("post_date", post.optString("post_date"));
            values.put("post_date_gmt", post.optString("post_date_gmt"));
            values.put("vlat", post.optString("vlat"));
            values.put("vlng", post.optString("vlng"));
            values.put("cafe", post.optString("cafe"));
            values.put("venueid", post.optString("venueid"));
            values.put("eventid", post.optString("eventid"));
            values.put("event", post.optString("event"));                            
            values.put("likes", post.optString("likes"));
            values.put("count", post.optString("count"));
            values.put("islike", post.optString("islike"));
            values.put("cafe_name", post.optString("cafe_name"));
            values.put("isbookmark",post.optString("isbookmark"));
            values.put("cafe_url_link",post.optString("cafe_url_link"));
            values.put("cafe_locality",post.optString("cafe_locality"));
            values.put("cafe_city",post.optString("cafe_city"));
            values.put("venue_status",post.optString("venue_status"));
            values.put("event_name",post.optString("event_name"));
            values.put("event_desc",post.optString("event_desc"));
            values.put("speakers",post.optString("speakers"));
            values.put("start_date",post.optString("start_date"));
            values.put("duration",post.optString("duration"));
            values.put("json",post.toString());
            if (dbcursor.getCount()==0) {
            	values.put("post_ID", post.optString("post_ID"));
                db.insert("TIME_LINES", null, values);
            }
            else {
            	db.update("TIME_LINES", values, "post_ID=?", new String[]{post.optString("post_ID")});
            }
            dbcursor.close();
        }
        return 1;    
	}
	
	public Cursor GetSettings(SQLiteDatabase db)
	{
        // Returns the settings row for KeyID 'SET' as an open cursor, which the caller must close.
        String select_sql_statement = "Select * from SETTINGS where KeyID ='SET'";
        Cursor dbcursor = db.rawQuery(select_sql_statement, null);
        return dbcursor;
	}	

	public int updateContact(int sbOffsetMinute, int srOffsetMinute,
			int dhOffsetMinute, int zhOffsetMinute, int asOffsetMinute,
			int mgOffsetMinute, int inOffsetMinute, int DayOffset,
			double fajr_deg,double isyak_deg,double gmt,double juristic) {

        SQLiteDatabase db =this.getWritableDB();
        // Upserts the 'SET' row. An insert leaves Activate, calc, the server columns and locality
        // NULL. The return is 1 on both paths, and also when no cursor came back.
        int updated=1;
        String select_statement = "Select * from SETTINGS where KeyID='SET'";        
        Cursor dbcursor = db.rawQuery(select_statement, null);
        if (dbcursor!=null) {
        	if (dbcursor.getCount()==0) {
	            ContentValues values = new ContentValues();

	            values.put("KeyID", "SET");
	            values.put("SubuhOffsetMinute", String.valueOf(sbOffsetMinute));
	            values.put("SyurukOffsetMinute", String.valueOf(srOffsetMinute));
	            values.put("DhuhaOffsetMinute", String.valueOf(dhOffsetMinute));
	            values.put("ZohorOffsetMinute", String.valueOf(zhOffsetMinute));
	            values.put("AsarOffsetMinute", String.valueOf(asOffsetMinute));
	            values.put("MaghribOffsetMinute",String.valueOf(mgOffsetMinute));
	            values.put("IsyakOffsetMinute", String.valueOf(inOffsetMinute));
	            values.put("DayOffset", String.valueOf(DayOffset));   	            
	            values.put("fajr_deg", String.valueOf(fajr_deg));
	            values.put("isyak_deg", String.valueOf(isyak_deg));
	            values.put("gmt", String.valueOf(gmt));
	            values.put("juristic", String.valueOf(juristic));
	            db.insert("SETTINGS", null, values);	            
        	}
	        else {
	            ContentValues values = new ContentValues();	            
	            values.put("SubuhOffsetMinute", String.valueOf(sbOffsetMinute));
	            values.put("SyurukOffsetMinute",String.valueOf(srOffsetMinute));
	            values.put("DhuhaOffsetMinute",String.valueOf(dhOffsetMinute));
	            values.put("ZohorOffsetMinute",String.valueOf(zhOffsetMinute));
	            values.put("AsarOffsetMinute", String.valueOf(asOffsetMinute));
	            values.put("MaghribOffsetMinute", String.valueOf(mgOffsetMinute));
	            values.put("IsyakOffsetMinute", String.valueOf(inOffsetMinute));
	            values.put("DayOffset", String.valueOf(DayOffset));
	            values.put("fajr_deg", String.valueOf(fajr_deg));
	            values.put("isyak_deg", String.valueOf(isyak_deg));
	            values.put("gmt", String.valueOf(gmt));
	            values.put("juristic", String.valueOf(juristic));
	            db.update("SETTINGS", values, "KeyID='SET'", null);
				updated=1;
	        }
        	dbcursor.close();
        }
          return updated;
	}
	
	public int updateOffset(String area_code, int sbOffsetMinute, int srOffsetMinute,
			int dhOffsetMinute, int zhOffsetMinute, int asOffsetMinute,
			int mgOffsetMinute, int inOffsetMinute, int DayOffset, double gmt, int calc,double juristic,double fajr_deg,double isyak_deg) {

        // Unlike the other writers, this opens the database directly rather than through
        // getWritableDB.
        SQLiteDatabase db =this.getWritableDatabase();        
		int updated=1;

        String select_statement = "Select * from AREAZONES where areacode=?";
        Cursor dbcursor = db.rawQuery(select_statement, new String[]{String.valueOf(area_code)});
        if (dbcursor!=null) {
        	// Returns 0 when the area code has no AREAZONES row, because this method never creates
        	// zones; AddZoneLog must have inserted one first. Otherwise every row with that area
        	// code gets the same values and 1 is returned.
        	if (dbcursor.getCount()==0) {
        		dbcursor.close();
	        	return 0;
        	}
	        else {
	        	String where="areacode=?";
	        	ContentValues values = new ContentValues();
	            values.put("SubuhOffsetMinute", String.valueOf(sbOffsetMinute));
	            values.put("SyurukOffsetMinute",String.valueOf(srOffsetMinute));
	            values.put("DhuhaOffsetMinute",String.valueOf(dhOffsetMinute));
	            values.put("ZohorOffsetMinute",String.valueOf(zhOffsetMinute));
	            values.put("AsarOffsetMinute", String.valueOf(asOffsetMinute));
	            values.put("MaghribOffsetMinute", String.valueOf(mgOffsetMinute));
	            values.put("IsyakOffsetMinute", String.valueOf(inOffsetMinute));
	            values.put("DayOffset", String.valueOf(DayOffset));
	            values.put("gmt", String.valueOf(gmt));
	            values.put("juristic", String.valueOf(juristic));
	            values.put("fajr_deg", String.valueOf(fajr_deg));
	            values.put("isyak_deg", String.valueOf(isyak_deg));
	            values.put("calc", String.valueOf(calc));
	            db.update("AREAZONES", values, where, new String[]{String.valueOf(area_code)});
	            updated=1;
	        }
        	dbcursor.close();
        }
        return updated;
	}    

	public double AddLocationLog(String locality,float lat, float lng, double dist,boolean not_in_area) {
        String row_id="";
        String prev_id="";
        long row_time=0,prev_time=0,this_time=0;
        String str_dist="";

        float prev_lat=0.0f,prev_lng=0.0f;
        double nearest_dist=0.0,lokasi_dist=0.0;
        
        // Single quotes become underscores. GetNearbyAreaZone builds its query by concatenation
        // with the same replacement, so stored and queried locality names match.
        String lokasi = locality.replaceAll("'","_");
        
        this_time=System.currentTimeMillis();
        
        try {
	        // The LOCATIONS rows are read oldest first by tarikh. The first row carries the
	        // accumulated figure in distance and its creation time; the second row carries the
	        // last raw distance and its sample time. Coordinates read here are not used in the
	        // calculation below.
	        Cursor cursor = GetLocations(getReadableDB());
	        if (cursor!=null) {
	        	int x;
		        if  (cursor.moveToFirst()) {
		        	x=cursor.getColumnIndex("id");
		        	if (x>=0) {
		        		row_id=cursor.getString(x);
		        	}		        	
		        	x=cursor.getColumnIndex("distance");
		        	if (x>=0) {
		        		try {
		        			str_dist=cursor.getString(x);
		        			lokasi_dist=Double.valueOf(str_dist);
		        		}
		        		catch(NullPointerException e) {
		        			lokasi_dist=0.0;
		        		}
		        		catch(NumberFormatException e) {
		        			lokasi_dist=0.0;
		        		}
		        	}
		        	x=cursor.getColumnIndex("latitude");
		        	if (x>=0) {
		        		try {
		        			prev_lat=Float.valueOf(cursor.getString(x));
		        		}
		        		catch(NullPointerException e) {
		        			prev_lat=0.0f;
		        		}
		        		catch(NumberFormatException e) {
		        			prev_lat=0.0f;
		        		}
		        	}
		        	x=cursor.getColumnIndex("longitude");
		        	if (x>=0) {
		        		try {
		        			prev_lng=Float.valueOf(cursor.getString(x));
		        		}
		        		catch(NullPointerException e) {
		        			prev_lng=0.0f;
		        		} 
		        		catch(NumberFormatException e) {
		        			prev_lng=0.0f;
		        		}
		        	}		        	
		        	x=cursor.getColumnIndex("tarikh");
		        	if (x>=0) {
		        		try {
		        			row_time=Long.valueOf(cursor.getString(x));
		        		}
		        		catch(NullPointerException e) {
		        			row_time=0;
		        		}
		        		catch(NumberFormatException e) {
		        			row_time=0;
		        		}
		        	}
		        }
		        else {
		        	row_id="";
		        }
		        
		        if (cursor.moveToNext()) {
		        	x=cursor.getColumnIndex("id");
		        	if (x>=0) {
		        		prev_id=cursor.getString(x);
		        	}	
		        	
		        	x=cursor.getColumnIndex("distance");
		        	if (x>=0) {
		        		try {
		        			nearest_dist=Double.valueOf(cursor.getString(x));
		        		}
		        		catch(NullPointerException e) {
		        			nearest_dist=0.0;
		        		}
		        		catch(NumberFormatException e) {
		        			nearest_dist=0.0;
		        		}
		        	}
		        	
		        	x=cursor.getColumnIndex("latitude");
		        	if (x>=0) {
		        		try {
		        			prev_lat=Float.valueOf(cursor.getString(x));
		        		}
		        		catch(NullPointerException e) {
		        			prev_lat=0.0f;
		        		}	
		        		catch(NumberFormatException e) {
		        			prev_lat=0.0f;
		        		}	
		        	}
		        	x=cursor.getColumnIndex("longitude");
		        	if (x>=0) {
		        		try {
		        			prev_lng=Float.valueOf(cursor.getString(x));
		        		}
		        		catch(NullPointerException e) {
		        			prev_lng=0.0f;
		        		}	
		        		catch(NumberFormatException e) {
		        			prev_lng=0.0f;
		        		}	
		        	}
		        	x=cursor.getColumnIndex("tarikh");
		        	if (x>=0) {
		        		try {
		        			prev_time=Long.valueOf(cursor.getString(x));		        		
		        		}
		        		catch(NullPointerException e) {
		        			prev_time=0;
		        		}	
		        		catch(NumberFormatException e) {
		        			prev_time=0;
		        		}	
		        	}
		        }
		    	cursor.close();
	        }
        } catch (SQLiteException e) {        
        	// When the read fails, the accumulated value read so far is returned and nothing is
        	// written.
        	return lokasi_dist;
        }
        
        
        
        double prev_dist=0;
        // Accumulation is skipped when either coordinate is exactly 0, so such a sample only
        // refreshes the two rows below.
        if ((lat!=0.0f)&&(lng!=0.0f)) {
	        try {
		        Log.d(tag,"prev acc="+String.valueOf(lokasi_dist));
		        Log.d(tag,"prev dist="+String.valueOf(nearest_dist)+" lat="+String.valueOf(prev_lat)+" lng="+String.valueOf(prev_lng)+" time="+String.valueOf(prev_time));
		        Log.d(tag,"curr dist="+String.valueOf(dist)+" lat="+String.valueOf(lat)+" lng="+String.valueOf(lng)+" time="+String.valueOf(this_time));
		        Log.d(tag,"dist_diff="+String.valueOf(dist-lokasi_dist)+" time_diff="+String.valueOf(this_time-prev_time));
		        // With no second row yet, the previous time equals now, so the elapsed time is 0
		        // and nothing is added on the first sample. For example, after ClearLocationLogs
		        // the next call returns 0.
		        if (prev_time==0) {
		        	prev_time=this_time;
		        }
		        // The smaller of the previous and current distances becomes the base and the
		        // larger becomes the top, so the next formula works for rising and falling
		        // distances alike.
		        if (nearest_dist>dist) {
		        	prev_dist=nearest_dist;
		        	nearest_dist=dist;
		        }
		        else {
		        	prev_dist=dist;
		        }
		        //small triangle
		        double s_area=Math.abs(this_time-prev_time)*nearest_dist+ (Math.abs(prev_dist-nearest_dist)*Math.abs(this_time-prev_time)/2.0);
		        double time_diff_in_minutes=(1000.0*60)*24;
		        double dist_1_day=s_area/time_diff_in_minutes;
		        Log.d(tag,"new acc="+String.valueOf(dist_1_day));
		        lokasi_dist=lokasi_dist+dist_1_day;
	        } catch (SQLiteException e) {        
	        	return lokasi_dist;
	        }
        }
        
        try {
		    SQLiteDatabase write_db=getWritableDB();
		    // Only the stored latitude is zeroed for a point outside the area, after the
		    // accumulation above has already used the real value; the longitude is kept.
		    if (not_in_area) {
		    	lat=0.0f;
		    }
		    ContentValues contentValue = new ContentValues();
		    contentValue.put("locality", lokasi);
		    contentValue.put("latitude", String.valueOf(lat));
		    contentValue.put("longitude", String.valueOf(lng));
		    contentValue.put("distance", String.valueOf(lokasi_dist));

		    // The first row gets its tarikh only when it is inserted, and later updates keep it,
		    // so that row stays the oldest and sorts first on the next read. Its distance column
		    // holds the running total, not a raw distance.
		    if (row_id.length()==0) {
			    contentValue.put("tarikh", String.valueOf(this_time));
		        write_db.insert("LOCATIONS",null, contentValue);
		        row_time=this_time;
		    }
		    else {
		    	String where = "id='"+row_id+"'";
		    	write_db.update("LOCATIONS", contentValue, where, null);
		    }
		    contentValue = new ContentValues();
			// Elapsed time since the first row's creation, read by callers through the public
			// field; it is 0 when the first row was inserted during this call.
			this.time_diff=this_time-row_time; 		    
		    
		    // The second row always receives the current time and the raw dist, so the next call
		    // reads them as the previous sample.
		    contentValue.put("tarikh", String.valueOf(this_time));
		    contentValue.put("locality", lokasi);
		    contentValue.put("latitude", String.valueOf(lat));
		    contentValue.put("longitude", String.valueOf(lng));
		    contentValue.put("distance", String.valueOf(dist));
		    if (prev_id.length()==0) {
		    	write_db.insert("LOCATIONS",null, contentValue);
		    }
		    else {
		    	String where = "id='"+prev_id+"'";
		    	write_db.update("LOCATIONS", contentValue, where, null);		    	
		    }
        } catch (SQLiteException e) {        
        	return lokasi_dist;
        }
        
	    return lokasi_dist;
	}
	
	/**
	 * Always inserts a new zone row and returns 1; the offset and degree columns stay NULL until
	 * updateOffset fills them.
	 */
	public int AddZoneLog(String area_code,String locality,float lat, float lng, double auto_lat, double auto_lng) {
        SQLiteDatabase db =this.getWritableDB();
        String lokasi = locality.replaceAll("'","_");

        long now=System.currentTimeMillis();
        ContentValues contentValue = new ContentValues();
	    contentValue.put("tarikh", String.valueOf(now));
	    contentValue.put("areacode", area_code);
	    contentValue.put("locality", lokasi);
	    contentValue.put("latitude", String.valueOf(lat));
	    contentValue.put("longitude", String.valueOf(lng));
	    contentValue.put("lat", String.valueOf(auto_lat));
	    contentValue.put("lng", String.valueOf(auto_lng));

        db.insert("AREAZONES",null, contentValue);
	    
	    return 1;
	}
	
	/**
	 * Overwrites the position, the names and the timestamp of the row with this id; the offset
	 * columns keep their values. The result is 1 even when no row had that id.
	 */
	public int ReplaceZoneLog(int id,String area_code,String locality,float lat, float lng, double auto_lat, double auto_lng) {
        SQLiteDatabase db =this.getWritableDB();
        String lokasi = locality.replaceAll("'","_");

        long now=System.currentTimeMillis();
        String where="id='"+String.valueOf(id)+"'";
        ContentValues contentValue = new ContentValues();
	    contentValue.put("tarikh", String.valueOf(now));
	    contentValue.put("areacode", area_code);
	    contentValue.put("locality", lokasi);
	    contentValue.put("latitude", String.valueOf(lat));
	    contentValue.put("longitude", String.valueOf(lng));
	    contentValue.put("lat", String.valueOf(auto_lat));
	    contentValue.put("lng", String.valueOf(auto_lng));
        db.update("AREAZONES",contentValue,where,null);
        
	    return 1;
	}
	
	/**
	 * Returns the area code of the nearest stored zone with the same locality, or an empty string
	 * when that zone is more than 60 km away. For example, zones at 12.4 km and 75 km give the
	 * first code, and a single zone at 75 km gives an empty string. On equal distances the older
	 * row wins, because the comparison is strict and rows come oldest first. isplay only controls
	 * logging.
	 */
	public synchronized String GetNearbyAreaZone(String locality,double lat, double lng, boolean isplay) {		
        SQLiteDatabase db =this.getReadableDB();
        int id=0;
        
        String lokasi = locality.replaceAll("'","_");
        
        double shortest=1000.0;
        
        String areacode = "";
        // The query text is built by concatenation, which is why locality had its single quotes
        // replaced above.
        String sql_select_statement="Select * from AREAZONES where locality='"+lokasi+"' order by tarikh ASC";

        String areazone="";
        String str_dist="";
        double dist=1000.0;        
        int x=0;
        // lokasi is reused from here on as a scratch variable for each row's stored locality.
        lokasi="";
        long this_time=0;

        double auto_lat=0.0,auto_lng=0.0;
        
        Cursor cursor = db.rawQuery(sql_select_statement, null);
        if (cursor!=null) {
	        if  (cursor.moveToFirst()) {
	        	do {
	        		x=cursor.getColumnIndex("locality");
	        		if (x>=0) {
	        			lokasi=cursor.getString(x);
	        		}
		        	x=cursor.getColumnIndex("id");
		        	if (x>=0) {
		        		id=Integer.valueOf(cursor.getString(x));
		        	}		        	
	        		x=cursor.getColumnIndex("areacode");
	        		if (x>=0) {
	        			areacode=cursor.getString(x);
	        		}
	        		x=cursor.getColumnIndex("tarikh");
	        		if (x>=0) {
	        			try {
		        			this_time=Long.valueOf(cursor.getString(x));	        		
	        			}
		        		catch(NullPointerException e) {
		        			this_time=0;
		        		}	
	        		} 
	        		
		        	x=cursor.getColumnIndex("latitude");
		        	if (x>=0) {
		        		try {
			        		auto_lat=Float.valueOf(cursor.getString(x));
		        		} 
		        		catch(NullPointerException e) {
		        			auto_lat=0.0;
		        		}	
		        	}
		        	x=cursor.getColumnIndex("longitude");
		        	if (x>=0) {
		        		try {
			        		auto_lng=Float.valueOf(cursor.getString(x));
		        		} 
		        		catch(NullPointerException e) {
		        			auto_lng=0.0;
		        		}				        		
		        	}
		        	x=cursor.getColumnIndex("distance");
		        	if (x>=0) {
		        		try {
		        			str_dist=cursor.getString(x);
		        			dist=Double.valueOf(str_dist);
		        		}
		        		catch(NullPointerException e) {
		        			dist=0.0;	        			
		        		}
		        	}
		        	if (isplay) {
		        		Log.d(tag,lokasi+",zone="+areacode+", lat="+String.valueOf(auto_lat)+", lng="+String.valueOf(auto_lng));
		        	}
		        	
		        	Location auto_loc=new Location("A");
		        	auto_loc.setLongitude(auto_lng);
		        	auto_loc.setLatitude(auto_lat);
		        	Location lokasi_loc=new Location("B");
		        	lokasi_loc.setLatitude(lat);
		        	lokasi_loc.setLongitude(lng);
		        	// distanceTo returns metres, so the division by 1000.0 turns it into
		        	// kilometres for the 60 km limit below.
		        	float f_dist=auto_loc.distanceTo(lokasi_loc);
		        	double this_dist=f_dist/1000.0;
		        		
		        	Log.d(tag,"dist="+String.valueOf(this_dist));
		        	
		        	// The starting shortest value of 1000.0 means only zones closer than 1000 km
		        	// update TheID and the candidate code.
		        	if (this_dist<shortest) {
		        		TheID=id;
		        		shortest=this_dist;
		        		areazone=areacode;
		        	}	        	
		        
		        } while (cursor.moveToNext());
	        }
        	cursor.close();
        }        
    	if (shortest>60.0) {
    		return "";
    	}
        return areazone;
   	}

   /**
    * Walks every zone, oldest first, and logs each one with the number of prayer-time rows stored
    * for its area code from dbaSolat onward. Nothing is returned or changed; each row opens its
    * own counting query through getSolatTimeCount.
    */
   public void ListAllAreaZone(String dbaSolat) {
       SQLiteDatabase db =this.getReadableDB();
       
       String areacode = "";
       String sql_select_statement="Select * from AREAZONES order by tarikh ASC";

       String str_dist="";
       double dist=1000.0;        
       int x=0;
       String locality="";
       long this_time=0;

       double auto_lat=0.0,auto_lng=0.0;
       
       Cursor cursor = db.rawQuery(sql_select_statement, null);
       if (cursor!=null) {
	        if  (cursor.moveToFirst()) {
	        	do {
	        		x=cursor.getColumnIndex("locality");
	        		if (x>=0) {
	        			locality=cursor.getString(x);
	        		}		        	
	        		x=cursor.getColumnIndex("areacode");
	        		if (x>=0) {
	        			areacode=cursor.getString(x);
	        		}
	        		x=cursor.getColumnIndex("tarikh");
	        		if (x>=0) {
	        			try {
		        			this_time=Long.valueOf(cursor.getString(x));	        		
	        			}
		        		catch(NullPointerException e) {
		        			this_time=0;
		        		}	
	        		} 
	        		
		        	x=cursor.getColumnIndex("latitude");
		        	if (x>=0) {
		        		try {
			        		auto_lat=Float.valueOf(cursor.getString(x));
		        		} 
		        		catch(NullPointerException e) {
		        			auto_lat=0.0;
		        		}	
		        	}
		        	x=cursor.getColumnIndex("longitude");
		        	if (x>=0) {
		        		try {
			        		auto_lng=Float.valueOf(cursor.getString(x));
		        		} 
		        		catch(NullPointerException e) {
		        			auto_lng=0.0;
		        		}				        		
		        	}
		        	x=cursor.getColumnIndex("distance");
		        	if (x>=0) {
		        		try {
		        			str_dist=cursor.getString(x);
		        			dist=Double.valueOf(str_dist);
		        		}
		        		catch(NullPointerException e) {
		        			dist=0.0;	        			
		        		}
		        	}
	        		int total=this.getSolatTimeCount(areacode, dbaSolat);
		        	Log.d(tag,"count="+String.valueOf(total)+" "+locality+",zone="+areacode+", lat="+String.valueOf(auto_lat)+", lng="+String.valueOf(auto_lng));
		        	
		        	Location auto_loc=new Location("A");
		        	auto_loc.setLongitude(auto_lng);
		        	auto_loc.setLatitude(auto_lat);
		        }
	        	while (cursor.moveToNext());
	        }
	        cursor.close();
       }  	
   }

   public void ClearLocationLogs()
   {
	    SQLiteDatabase db = this.getWritableDB();
	    // After this, the next AddLocationLog call inserts both rows again and starts the running
	    // total from 0.
	    db.execSQL("Delete from LOCATIONS");	    
   }
   
   public Cursor GetLocations(SQLiteDatabase db)
   {
       // Rows come oldest first by their millisecond timestamp text, the order AddLocationLog
       // relies on. The caller must close the cursor.
       String selectQuery = "Select * from LOCATIONS order by tarikh ASC";
       Cursor cursor = db.rawQuery(selectQuery, null);
       return cursor; 
   }
   
	public synchronized String get_solat_svr() 
    {
		// Reads the address stored by update_solat_svr under the "server" group and falls back to
		// a built-in default when the stored value is empty.
		String solat_svr = get_meta_data("server", "solat_svr");
		if (solat_svr.isEmpty()) {
			solat_svr = "https://www.appserver.example/";
		}
        return (solat_svr);
    }
    
    public synchronized String get_nearby_svr() 
    {
		String nearby_svr = get_meta_data("server", "nearby_svr");
		if (nearby_svr.isEmpty()) {
			nearby_svr="https://www.appserver.example/";
		}
        return (nearby_svr);
    }
    
    public synchronized JSONObject get_language(String code) 
    {
    	// Scans the stored support list for the first entry whose "lang" equals code. The result
    	// is null when the list is missing or unparsable, when nothing matches, or when a JSON
    	// error interrupts the scan.
    	JSONArray hijri=get_language_support();
    	if (hijri!=null) {
    		try {
				for(int a=0; a<hijri.length();a++) {
					String hijri_lang=hijri.getJSONObject(a).optString("lang");
					if (hijri_lang.equals(code)) {
						return hijri.getJSONObject(a);
					}
				}
			} catch (JSONException e) {}
    	}
    	return (null);
    }

    public synchronized JSONArray get_imp_dates() {
        get_meta_data("hijri", "imp_dates");// value not used, the dates come from the resources
        String imp_dates = mContext.getResources().getString(R.string.imp_dates);
        JSONArray p_hijri=null;
    	try {
        	// Both branches parse the same resource string; the length check only decides whether
        	// the element count is logged. A parse error gives null.
        	if (imp_dates.length()>10) {
		        p_hijri=new JSONArray(imp_dates);
		        Log.d(tag, "hijri_len:"+p_hijri.length());
        	} else {
        		p_hijri=new JSONArray(imp_dates);
        	}
    	} catch (JSONException e) {
    		Log.d(tag,e.getMessage());
    		 p_hijri=null;
    	}
    	return p_hijri;
    }
    
    public void set_imp_dates(JSONArray lang) {
    	// The value is saved with the log tag as its meta_id rather than under "hijri", the group
    	// that get_imp_dates reads above.
    	save_meta_data(tag, "imp_dates",lang.toString());
    }
    
    public synchronized JSONArray get_language_support() {
        // A stored value of 10 characters or fewer gives null without parsing. An empty list such
        // as "[]" has 2 characters, so it is reported as null, the same as a missing or invalid
        // value.
        String val = get_meta_data("language", "support");
        JSONArray p=null;
    	try {
        	if (val.length()>10) {
		        p=new JSONArray(val);
        	}    		
        } catch (JSONException e) {
        	Log.d(tag, e.getMessage());
		}    		
        
    	return p;
    }

    public void set_language(JSONObject language,JSONArray lang) {
    	// A null list leaves the stored support list unchanged. Otherwise the list replaces it in
    	// the "language" group under "support".
    	if (lang!=null) {
    		save_meta_data("language", "support", lang.toString());    		
    	}
    }
    
    public synchronized String get_main_svr() 
    {
		String main_svr = get_meta_data("server", "main_svr");
		if (main_svr.isEmpty()) {
			main_svr = "https://www.appserver.example/";
		}
        return (main_svr);
    }
    
    public synchronized String get_download_svr() 
    {
		String download_svr = get_meta_data("server", "download_svr");
		if (download_svr.isEmpty()) {
			download_svr="https://www.appserver.example/";
		}
        return (download_svr);
    }
    
    /**
     * Despite the name, the result is true when the app is NOT activated. It is false only when
     * the 'SET' row has Activate equal to "YES" or the ACTIVE preference count exceeds 10, so a
     * count of 11 gives false and a count of 10 keeps true. When no settings row exists, one is
     * created with Activate "NO".
     */
    public synchronized boolean isActivate() {
       boolean notActivate = true;
	   boolean noSettings=false;

		Cursor cursor = GetSettings(getReadableDB());
		
		if (cursor!=null) {
			
			Log.d(tag,"3");
			
		   if  (cursor.moveToFirst())  {
			  Log.d(tag,"4");
			  String Valid = "";
			  
			  int x=cursor.getColumnIndex("Activate");
			  if (x>=0) {
				  Log.d(tag,"5");				  
		    	  Valid = cursor.getString(x);
		    	  Log.d(tag,"Check activation "+Valid);
		    	  if (Valid!=null) {
					  if (Valid.equals("YES")) {
						  notActivate = false;
					  }
		    	  }
		    	  	              
				}
			  cursor.close();				
	        }
	        else {
	        	cursor.close();
	        	notActivate=true;
	        	noSettings=true;
	        }
	        Log.d(tag,"6");
		    
		}
		else {
			notActivate=true;
		}

		if (noSettings) {
			updateActivateOk("NO");		   			
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		int active_count=prefs.getInt("ACTIVE", 0);
		Log.d(tag,"Total active="+String.valueOf(active_count));

		if (active_count>10) {
			notActivate=false;
		}
		
		Log.d(tag,"isNotActivate:"+notActivate);
		return notActivate;
	   }
    
    /**
     * Upserts the Activate value on the 'SET' row. An insert creates the row with every other
     * column NULL. The return value is always 1.
     */
    public int updateActivateOk(String ActivateOK) {
        SQLiteDatabase db =this.getWritableDB();        

        Log.d(tag,"Set activation to "+ActivateOK);
        int rowId=1;

        String select_statement = "Select * from SETTINGS where KeyID='SET'";
        Cursor dbcursor = db.rawQuery(select_statement, null);
        if (dbcursor!=null) {
	        if (dbcursor.getCount()==0) {
	            ContentValues values = new ContentValues();
	            values.put("KeyID", "SET");
	            values.put("Activate", ActivateOK);
	            db.insert("SETTINGS", null, values);
	        }
	        else {
	            ContentValues values = new ContentValues();
	            values.put("Activate", ActivateOK);
	            db.update("SETTINGS", values, "KeyID='SET'", null);
	        }
	        dbcursor.close();
        }
        return rowId;
	}
    
    /**
     * Saves the four addresses in the "server" group of meta_data, where the get_*_svr methods
     * read them. The main address is read back only for logging. The return value is always 1.
     */
    public int update_solat_svr(String main_svr,String solat_svr,String nearby_svr,String download_svr) {
        save_meta_data("server", "main_svr", main_svr);
        Log.d(tag,"Set main_svr to "+main_svr);
        save_meta_data("server", "solat_svr", solat_svr);
        Log.d(tag,"Set solat_svr to "+solat_svr);
        save_meta_data("server", "nearby_svr", nearby_svr);
        Log.d(tag,"Set nearby_svr to "+nearby_svr);
        save_meta_data("server", "download_svr", download_svr);
        Log.d(tag,"Set download_svr to "+download_svr);

        Log.d(tag,"verify: main_svr:"+get_main_svr());
        return 1;
    }
    
    public void DeletePriorDate(String areacode,String tarikh) {
    	SQLiteDatabase db =this.getWritableDB();
        // Deletes every solatTimes row, across all area codes, whose date text sorts before
        // tarikh. This follows calendar order only for dates written in zero-padded year-month-day
        // form.
        String sql="Delete from solatTimes where tarikh<?";
        db.execSQL(sql, new Object[]{String.valueOf(tarikh)});
	}		

    public void removeAllData(String areacode) {
    	SQLiteDatabase db =this.getWritableDB();    	
        // Removes every stored date for one area code, leaving other areas untouched.
        String sql="Delete from solatTimes where area_code=?";        
        db.execSQL(sql, new Object[]{String.valueOf(areacode)});
	}

    public int getSolatTimeCount(String areacode,String dbaSolat) {
        // Counts rows for the area whose date text is at or after dbaSolat, for example the days
        // still cached from a given day onward. Only a failure to open the database is turned into
        // 0; other errors propagate.
        String countQuery = "SELECT  * FROM " + TABLE_SOLAT_TIMES+" where tarikh>=? AND area_code=?";
        SQLiteDatabase db1 = this.getReadableDB();
        Cursor cursor = db1.rawQuery(countQuery, new String[]{String.valueOf(dbaSolat), String.valueOf(areacode)});
        int count = 0;
        try {
        	count=cursor.getCount();
        }
        catch(SQLiteCantOpenDatabaseException e) {
        	count=0;
        }
        cursor.close();
        return count;    	
	}

    // Deleting single contact
    public void deleteContact(Contact contact) {
        // Deletes by the row's primary key, taken from the Contact, not by its date and area.
        SQLiteDatabase db=this.getWritableDB();
        db.delete(TABLE_SOLAT_TIMES, KEY_ID + " = ?", new String[]{String.valueOf(contact.getID())});
    }
    
    public Cursor CheckIsDataAlreadyInDBorNot(SQLiteDatabase db,String area_code, int dayOfMonth, int monthOfYear, int year) {        
        String dd = "";
        String mm = "";
        String str2 = "";
        String str3 = "";

        // The month is used as given, with no +1, so it must be numbered the same way as the
        // months stored by addContact. The padding yields the same year-month-day text that
        // addContact writes. The caller must close the returned cursor.
        int intmonthOfYear = monthOfYear;

        mm = String.valueOf(intmonthOfYear);

        if (mm.length() < 2) {
            mm = "0" + mm;
        }
        dd = String.valueOf(dayOfMonth);
        if (dd.length() < 2) {
            dd = "0" + dd;
        }

        str2 = String.valueOf(year);

        str3 = str2 + "-" + mm + "-" + dd;
        String selectQuery = "Select * from " + TABLE_SOLAT_TIMES 
        		+ " where "+KEY_AREA_CODE+"=? AND "
        		+ KEY_DATE + "=?";        
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(area_code), str3});
        return cursor;
    }
    
    public Cursor CheckIsDataExist(SQLiteDatabase db,String ac, String dt) {

        // Unlike the method above, the date text is used exactly as passed. The caller must close
        // the returned cursor.
        String selectQuery = "Select * from " + TABLE_SOLAT_TIMES + " where "
                             + KEY_AREA_CODE + "=? AND "
                             + KEY_DATE + "=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ac), String.valueOf(dt)});
        return cursor;
    }

    public int getContactsCount(String area) {
        // Counts every stored date for the area, past and future, unlike getSolatTimeCount, which
        // only counts from a given date onward.
        String countQuery = "SELECT  * FROM " + TABLE_SOLAT_TIMES+" where area_code=?";
        SQLiteDatabase db1 = this.getReadableDB();
        Cursor cursor = db1.rawQuery(countQuery, new String[]{String.valueOf(area)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public Cursor QueryAll(SQLiteDatabase db)
    {
        // Returns every prayer-time row for all areas in an open cursor, which the caller must
        // close.
        String selectQuery = "SELECT  * FROM " + TABLE_SOLAT_TIMES;
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }
}
