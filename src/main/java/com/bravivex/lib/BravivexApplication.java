/*
 * Android Application subclass that keeps process-wide static state: server connection settings
 * read from metadata in attachBaseContext, a device id loaded or generated on demand, shared
 * DatabaseHandler and QuranDBHandler instances, and assorted flags with synchronized accessors.
 * onCreate registers a notification channel, resolves the device id, stores the context and
 * package info, then loads terminal and user credentials. The file helpers depend on mContext and
 * pInfo, so they only work once onCreate has set them.
 */
package com.bravivex.lib;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BravivexApplication extends Application
{
	/**
	 * Created on the first getHelper call and shared by every later caller; the Context from that
	 * first call is the one given to its constructor.
	 */
	private static DatabaseHandler instance = null;
	/**
	 * False until getDeviceId has loaded or saved an id; while false, a non-empty deviceId is
	 * written to metadata on the next getDeviceId call.
	 */
	private static boolean last_granted = false;
	private static String deviceId="";
	/**
	 * Becomes "1" once setCloudDeviceId has replaced the id; an empty value loaded from metadata
	 * is normalised to "0".
	 */
	private static String cloud_id="0";
	private static String venueid = "";

	public static boolean check_alive = false;

	public static synchronized void set_venueid(String id)
	{
		venueid = id;
	}

	public static synchronized String get_venueid()
	{
		return venueid;
	}
	
	/**
	 * Callers must pair increments and decrements; nothing stops the count going below zero.
	 */
	private static int total_thread=0;
	
	public static synchronized void set_thread_increment()
	{
		total_thread+=1;
	}

	public static int targetSdkVersion = 30;

	public static synchronized void set_thread_decrement()
	{
		total_thread-=1;
	}
	
	public static synchronized int get_active_thread()
	{
		return total_thread;
	}
	
	/**
	 * getIdentifier yields 0 for an unknown name and getString(0) throws, so a missing resource
	 * comes back as an empty string rather than an exception.
	 */
	public String getStringResourceByName(Context c,String aString) {
		String packageName = c.getPackageName();
		
		try {
            int resId = c.getResources().getIdentifier(aString, "string", packageName);
			return c.getString(resId);
        } catch (Exception e) {
            return "";
        }
	}
	 
	public static boolean app_timer_on = true;
	public static boolean on_receiving_data = false;

	public static boolean enabled_next = false;
	public static int access_right = 0;
	public static boolean loginok = false;
	public static boolean connected = false;
	public static int iConnecting = 0;
	public static boolean auto_login = true; //by-default value to true.
	public static String serverIpAddress = "192.168.0.10"; //default ip address, need to be properly set to the external right ip address.
	public static boolean client_registered = false;

	/**
	 * Runs before onCreate, so the connection settings are in place before any component starts;
	 * getHelper(this) here creates the shared DatabaseHandler with the application as its context.
	 */
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);

		//override default with value from the metadata file
		DatabaseHandler db = getHelper(this);

		serverIpAddress = db.get_meta_data("client","ipaddress","192.168.0.10");
		// Integer.valueOf throws NumberFormatException on a non-numeric stored value, and that
		// would propagate out of attachBaseContext.
		TcpPort = (Integer.valueOf(db.get_meta_data("client","tcpport","4084")));
		TcpAltPort = (Integer.valueOf(db.get_meta_data("client","TcpAltPort","4082")));
		SyncTcpPort = (Integer.valueOf(db.get_meta_data("client","SyncTcpPort","4086")));
		siteid = db.get_meta_data("client","localdir","/actif");

		// The length check leaves a lone "/" unchanged; any longer value starting with '/' loses
		// that first character.
		if ((serverIpAddress.length()>1) && (serverIpAddress.charAt(0)=='/'))
			serverIpAddress = serverIpAddress.substring(1); //remove the leading '/' of the loaded value.


	}

	   private static String ads_network = "";
	   private static boolean ads_network_init = false;

	   /**
	    * The flag, not the value, picks the fallback: after set_ads_network("") this returns ""
	    * rather than "admob".
	    */
	   synchronized public static String get_ads_network()
	   {
		   return ads_network_init?ads_network:"admob";
	   }

	   synchronized public static void set_ads_network(String value)
	   {
		   ads_network = value;
		   ads_network_init = true;
	   }

	synchronized public static void setDisconnection()
	{
		connected = false;
	}
	
	synchronized public static boolean getConnectionStatus()
	{
		return connected;
	}
	
	synchronized public static void setConnection()
	{
		connected = true;
	}
	
	public static String TerminalID = ""; //for terminalid value, if any.
	
	public static String UserID = "";
	public static String Password = "123"; //default is 123.

	public static String DisplayID = ""; //for display name
	public static String ErrorString = "";

	public static String siteid = "/actif"; //default
	
	public static int TcpAltPort = 4082;
	
	public static int TcpPort = 4084;

	public static int SyncTcpPort = 4086;

	/**
	 * If an id is already held it is returned, first being saved to metadata when last_granted is
	 * false; otherwise the stored id and cloud flag are loaded, and a new UUID is generated and
	 * saved when no id is stored.
	 */
	synchronized public static String getDeviceId(Context c)
	{
		if (deviceId.length()>0)
		{
			if (!last_granted)
			{
				DatabaseHandler db = getHelper(c);
				db.save_meta_data("device","id",deviceId);			
				last_granted = true;
			}

			return deviceId;

		}
		
		last_granted = true;

		DatabaseHandler db = getHelper(c);

		// An empty result means no id is stored yet, which leads to generation below.
		deviceId = db.get_meta_data("device","id"); //search db if got an existing device id

		cloud_id = db.get_meta_data("device","cloud_id");
		if (cloud_id.length()==0) cloud_id="0";

		if (deviceId.length()==0)
		{
			deviceId = generateUniqueID();		
			db.save_meta_data("device","id",deviceId);			
		}
		return deviceId;
	}	

	/**
	 * Only the read of cloud_id is locked, so the result can be stale once the block exits.
	 */
	public static boolean isCloudId()
	{
		synchronized (BravivexApplication.class)
		{
			if (cloud_id.equals("1"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Acts only once: the current id is kept under "oldid", the new one saved, and cloud_id set to
	 * "1" so later calls do nothing; if getDeviceId has not run, the saved old id may be empty.
	 */
	public static synchronized void setCloudDeviceId(Context c,String id)
	{
		if (cloud_id.equals("0"))
		{
			DatabaseHandler db = getHelper(c);
			db.save_meta_data("device","oldid",deviceId);
			deviceId = id;
			db.save_meta_data("device","id",deviceId);
			cloud_id = "1";
			db.save_meta_data("device","cloud_id","1");
		}
	}


	/**
	 * A random UUID string, 36 characters with hyphens.
	 */
	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}

	private static String tag = "bravivexApplication";

	private static boolean sound_playing = false;
	
	synchronized public static boolean get_sound_playing()
	{
		return sound_playing;
	}
	
	synchronized public static void set_sound_playing(boolean value)
	{
		sound_playing = value;
	}
	
	synchronized public static String getDeviceID()
	{
		return deviceId;
	}
	
	public static Context mContext;
	private static PackageInfo pInfo;
	/**
	 * Null until onCreate assigns it.
	 */
	synchronized public static Context getContext() {
    return mContext;
    }

    /*
	 The onCreate () method is called when the application first starts and is used for app-specific setup work.
     */
	@Override
	public void onCreate()
	{
		super.onCreate();

		try {

			// Notification channels exist only from API 26; the channel id and name come from
			// string resources looked up by name.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			{
				String channelId  =  this.getStringResourceByName(this,"default_notification_channel_id");; // The id of the channel.
							if (channelId!=null)
							{
								CharSequence name = this.getStringResourceByName(this,"app_name"); 
								int iImportance = NotificationManager.IMPORTANCE_DEFAULT;
								
								NotificationChannel mChannel = new NotificationChannel(channelId, name, iImportance);

								NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								if (notificationManager!=null)
									notificationManager.createNotificationChannel(mChannel);
							}
			}
			
			// getDeviceId already assigns deviceId, so this assignment stores the same value.
			deviceId = getDeviceId(this); //get deviceid in onCreate

			Log.d(tag,"deviceid:"+deviceId);
			// Must come before get_external_path on the following lines, which reads mContext.
			mContext = this;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			get_external_path();
	
			// get from metadata.
			DatabaseHandler db = getHelper(this);

			TerminalID = db.get_meta_data("client","terminalid","display"); //for terminalid value, if any.
			UserID = db.get_meta_data("client","userid","display");
			Password = db.get_meta_data("client","password","123"); //default is 123.
			DisplayID = UserID;
			
		}
		catch(PackageManager.NameNotFoundException e) {
			// A failed package lookup returns early, so TerminalID, UserID and Password keep their
			// field defaults.
			return;
		}	
		
	}

	static private  String profile_id = "";

	synchronized public static void set_userid(String id)
	{
		profile_id = id;
	}

	
	synchronized public static String get_userid()
	{
		return profile_id;
	}

	/**
	 * Returns the app files directory, or null when it does not exist; requires onCreate to have
	 * set mContext.
	 */
	public static File get_external_path() //app's internal files directory
	{
			File dbFolder = null;

			File folder = mContext.getFilesDir();
			if(folder.exists())
			{
				dbFolder = new File(folder.getAbsolutePath());
				if(!dbFolder.exists() && !dbFolder.mkdir())
					Log.d(tag, "makedir failed!");
			}
			return dbFolder;

	}
	
	
	/**
	 * Runs only when targetSdkVersion is exactly 29, so with the field default of 30 it does
	 * nothing. Moves a file from the package folder on external storage into the files directory;
	 * an existing destination is left alone and the source kept.
	 */
	public static void move2internal(String filename)
	{
		
		if (targetSdkVersion!=29) return;
		
		String internal = pInfo.packageName;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+internal;
		
		File src = new File(path,filename);
		
		if (src.exists())
		{
		
			//move from sdcard/<package_name>/ to the app's files directory

				
			File dst = new File(get_external_path(),filename);
			
			if (!dst.exists())
			{
				
				// Filenames containing subfolders need their parent directories created before the
				// rename or copy.
				if (!dst.getParentFile().exists())
				{//need to create directory of it name
					String parent = dst.getParent();

					File dir = new File(parent+"/");
						
					boolean mk = dir.mkdirs();
				}
				

				// rename fails across filesystems, so on failure the file is copied and the source
				// deleted only if the destination then exists.
				boolean b = src.renameTo(dst);

				if (!b)
				{
					Log.d(tag,"move:"+src.getAbsolutePath()+":"+dst.getAbsolutePath()+":failed");
					
					try {
						copy(src, dst);
						
						if (dst.exists())
						{
							src.delete();
							Log.d(tag,"copy file ok");
						}else
							Log.d(tag,"copy file failed!");
						
					} catch (IOException e) {
					}
					
					
				}
				else
				{
					Log.d(tag,"move:"+src.getAbsolutePath()+":"+dst.getAbsolutePath()+":ok");
				}
			}
			
		}
	}
	
	/**
	 * Logs the cumulative size whenever more than 80 KB have been written since the last log; with
	 * full 1024-byte reads that happens after 81 reads (82944 bytes), and bytes after the last log
	 * are not logged.
	 */
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;

	    long page_size = 80 * 1024;
		long sync_file = 0;
		long file_size = 0;
		
	    // read returns -1 at end of stream, ending the loop.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	        sync_file+=len;

			if (sync_file>page_size)
			{//more than a page, log the progress.
				file_size+=sync_file;

				Log.d(tag,"sync_file size:"+file_size);
				sync_file = 0;
			}
	    }
	    in.close();
	    out.close();
	}
	
	/**
	 * Returns a subfolder named after the package under a fixed storage root, creating it if
	 * missing; returns null when the root is absent, and the folder even if mkdir failed.
	 */
	public static File getExternalStoragePath()
	{
		//get the package
	    String folder = pInfo.packageName;
	    Log.d(tag,"package:"+folder);

	    	String path = "/storage/ACTIF/";
	    	File result = new File(path);
			if (result.exists())
	    	{
	    		result = new File(path +"/"+ folder);
		    	if (result.exists())
		    	{
		    		Log.d(tag,result.getAbsolutePath()+":exist");
		    		
		    	}
		    	else
		    	{
		    		Log.d(tag,result.getAbsolutePath()+":!exist");
		    		if (!result.exists())
		    		{
		    			//now attempt to make it
		    			if (!result.mkdir())
		    			{
		    				Log.d(tag,"makedir failed!"+result.getAbsolutePath());
		    			}
		    		}
		    		
		    	}
	
		    	return result;
	    	}
	    	
	    	return null;
    }
	//below for own database
	synchronized public static DatabaseHandler getHelper(Context context) {
	    if (instance == null) {
	    	instance = new DatabaseHandler(context);
	    }
	    return instance;
	}
	
	private static QuranDBHandler quran_instance = null;
	
    /**
     * Clearing the reference makes the next getQuranDB open a fresh handler.
     */
    synchronized public static void closeQuranDB() 
    {
        if (null != quran_instance) 
        {
        	quran_instance.close();
        	quran_instance = null;
        }
    }
 
	
	public static synchronized QuranDBHandler getQuranDB(Context context) {
	    if (quran_instance ==null) {
	    	quran_instance = new QuranDBHandler(context);
	    }
	    return quran_instance;
	}

	/**
	 * Halving the default offsets keeps the centred toast near the middle.
	 */
	public void showMsg(String msg)
	{
		Context context = this;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, msg, duration);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);

		toast.show();
	}

	public static Chattext SharedChattext = new Chattext(""); 
	
    public static long offset_second = 0;
	
}
