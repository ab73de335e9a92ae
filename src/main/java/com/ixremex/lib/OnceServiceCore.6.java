package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceServiceCore extends BaseService {
	private long refresh_hadith_freq;
	
	private String atag;
	private int counter=0;
	static PlugginManager plugginManager;
	private boolean querying_image = false;
	private String venueid;
	public int hadith_index = 0;
	
	public Intent getService() {
		return null;
	}
	
	/**
	 * Returns true only when file resolves to a location strictly below base; base itself fails
	 * the test because the prefix ends with a separator.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve ".." and symlinks before the prefix test. The separator is
			// appended so that a sibling such as "uploads2" is not taken as inside "uploads". Any
			// IOException counts as outside.
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void ExecuteQuery(int seq_id,String command,String roomIP_param,String fromid_param, String guest_param,int command_id,int status) {
		ListenClientThread cThread = new ListenClientThread();
		// Every command sent through ListenClientThread uses command_id 450. The action is told
		// apart by Text, and the server reply is tied back by process_id.
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text=command;
		cThread.LocalCht.Status=status;
		cThread.LocalCht.Mode=command_id;
		cThread.encode_fromid=true;
		cThread.LocalCht.Fromid=fromid_param;
		cThread.LocalCht.To=roomIP_param;
		cThread.LocalCht.Room=guest_param;
		cThread.IPAddress=SignageApplication.serverIpAddress;
		cThread.bcommand=true;
		cThread.process_id=seq_id;
		Thread t = new Thread(cThread);
		// ThreadID is set before start so the worker sees its own id from the first line it runs.
		cThread.ThreadID = t.getId();
		t.start();
	}	
	
	public synchronized void setCounter(int add){
		if (SignageApplication.ListenThread != null) {
			// Passing 0 resets the count. Any other value, including negative ones, is added to
			// it.
			if (add==0) {
			SignageApplication.ListenThread.iCount=add;
			} else {
			SignageApplication.ListenThread.iCount+=add;
			}
		}
	}
	
	
	private void registerSMSCommand(String refnoid) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/register_command";
	
		cThread.LocalCht.Fromid=SignageApplication.UserID;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		// SMS and appointment commands go to port 4086, while ExecuteQuery keeps the thread's
		// default port.
		cThread.TcpPort = 4086;
		// The reference number travels as raw bytes in the platform's default charset.
		cThread.LocalCht.qnumber= refnoid.getBytes();
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	private void verifyPhone(String refnoid,String sms_number) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/verifyphone";
		cThread.LocalCht.Fromid=SignageApplication.UserID;
		cThread.LocalCht.To=refnoid;
		cThread.LocalCht.Room=sms_number;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		cThread.TcpPort = 4086;
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	private void verifiedPhone(String refnoid,String mobile_verified,String sms_number,String formid) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/verifiedphone "+mobile_verified;
		cThread.LocalCht.Fromid=formid;
		cThread.LocalCht.To=refnoid;
		cThread.LocalCht.Room=sms_number;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		cThread.TcpPort = 4086;
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	private void registerPatientAppoinment(String refnoid) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/registerappt";
	
		cThread.LocalCht.Fromid=SignageApplication.UserID;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		cThread.TcpPort = 4086;
		cThread.LocalCht.qnumber= refnoid.getBytes();
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		counter=0;
		// Notifies listeners with 1080 so they can restart the service when a restart was
		// requested.
		if (service_restart) {
			Log.i(atag,"broadcast 1080");
			Intent x = new Intent("SERVICE_UPDATE");			
			x.putExtra("update_type", 1080);			
			sendBroadcast(x);
		}
		
		Log.i(atag,"Service Stopped.");
		
		SignageApplication.setDisconnection();
		// The listen thread is stopped and the shared socket closed only when a thread exists.
		// Errors on close are ignored and the socket reference is still cleared.
		if (SignageApplication.ListenThread != null) {
			OnceServiceCore.stopThread(SignageApplication.ListenThread);
			SignageApplication.ListenThread = null;	
			try {					
				if (SignageApplication.listenSocket!=null) {
					SignageApplication.listenSocket.close();
				}
				SignageApplication.listenSocket=null;
			} catch (IOException e) {
			}				
		}
	}
	
	class refreshHadith extends AsyncTask<Context, ProgressBar, JSONArray> {
		protected boolean prefEnglish = true;
		protected String download_svr = null;
		protected boolean forced_quran = false;
		protected int lang_use = 58;
		protected String countrycode = "MY";
		Boolean cancelTask = true;
		
		refreshHadith() {
			mOpenHelper.get_download_svr();
			download_svr = "https://www.download-server.example/";
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			prefEnglish = false;
			countrycode  = prefs.getString("countrycode", "MY");
			
			// An empty meta value keeps the default of 58; a non-numeric value throws
			// NumberFormatException from the constructor.
			String quranic = mOpenHelper.get_meta_data("quranic", "lang_use");
			if (quranic.length() > 0) {
				lang_use = Integer.valueOf(quranic);
			}			
			
			// Records when the last hadith refresh was created, for use as a rate limit.
			refresh_hadith_freq = System.currentTimeMillis();
		}
		
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			String wap_url = "";
			
			wap_url = download_svr + "apps/getnew_hadith.php?quran=0&translation=" + String.valueOf(lang_use) + "&mix=1&countrycode=" + countrycode;
			
			if (prefEnglish) {
				wap_url += "&lang=eng";
			} else {
				wap_url += "&lang=bm";
			}
			if (forced_quran) wap_url += "&forced_quran=1";
			
			Log.d(atag,"WS:" + wap_url);
			JSONArray list = JSONfunctions.getJSONfromURL(wap_url);
			if (list==null) {
				// Offline: rotate through the locally cached hadith entries
				SQLiteDatabase db = mOpenHelper.getReadableDB();
				
				boolean results = false;				
				Cursor cursor = db.rawQuery("Select id,meta_value,meta_key from meta_data where meta_id='mutiara_hadith'",null);
				if (cursor !=null) {
					
					if (cursor.moveToFirst()) {
						int count=0;
						do {
							// hadith_index picks the cached row to show. It advances after each
							// offline hit and wraps to 0 when the index runs past the last row, so
							// successive offline runs cycle through the cache.
							if (count == hadith_index) {
								int column2 = cursor.getColumnIndex("meta_value");
								if (column2>=0) {
									try {
										list = new JSONArray();
										JSONObject oneObject=new JSONObject();
										oneObject.put("mutiara", cursor.getString(column2));
										list.put(oneObject);
									} catch (JSONException e) {
									}				
								}
								// A matched row counts as a result even when the meta_value column
								// is missing, so the index still advances in that case.
								results = true;
								break;
							}
							count++;
						} while (cursor.moveToNext());						
					}
					
					// No row matched, either because the index passed the end or because the cache
					// is empty. Resetting here means the next offline call starts from the first
					// entry, and this call returns null.
					if (results == false) {
						hadith_index = 0;
					} else {
						hadith_index++;
					}
					cursor.close();
				}
			}
			
			return list;
		}
		
		@Override
		protected void onPostExecute(JSONArray jarray) {
			
			try {
				if (jarray!=null) {
					if (jarray.length()>0) {
						if (jarray.getJSONObject(0).has("mutiara")) {
							
							mOpenHelper.save_meta_data("mutiara", "hadith", jarray.getJSONObject(0).getString("mutiara"));

							if (jarray.getJSONObject(0).has("id")) {
								String id1 = jarray.getJSONObject(0).getString("id");
								
								// The hadith is also stored keyed by its id under mutiara_hadith,
								// which fills the cache that the offline path rotates through.
								mOpenHelper.save_meta_data("mutiara_hadith", id1, jarray.getJSONObject(0).getString("mutiara"));
								
								
							}
							
							// The stored value is re-read from meta data rather than taken from
							// the JSON, and is expected to be Base64 text that decodes to UTF-8.
							String hadith = mOpenHelper.get_meta_data("mutiara", "hadith");
							try {						
								byte[] data = OBase64.decode(hadith, Base64.DEFAULT);
								String text = new String(data, "UTF-8");
								Intent x = new Intent("SERVICE_UPDATE");
								x.putExtra("update_type", 3010);
								x.putExtra("meta_value", text);
								sendBroadcast(x);								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// The Hijri refresh is chained after every hadith result, including null, but not
				// when a JSONException is thrown.
				new refreshHijriCalendar().execute(new Context[] {});
			} catch (JSONException e1) {				
			
			}	
			
		}
		
		protected void stopIt() {
			cancelTask = false;
		}		
	}
	
	
	class refreshHijriCalendar extends AsyncTask<Context, ProgressBar, JSONArray> {
		protected String download_svr = null;
		protected String countrycode = "MY"; 
		Boolean cancelTask = true;
		
		refreshHijriCalendar() {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			countrycode  = prefs.getString("countrycode", "MY");
			download_svr = "https://www.download-server.example/";
			
			
		}
		
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			String wap_url = "";
			DSolatCalc dd = new DSolatCalc(mOpenHelper.mContext);
			dd.reloadOffset();						
			
			dd.hijri_date = "";
			dd.JakimIsyak = "";
			dd.cal = Calendar.getInstance();	
			
			// Fixed coordinates and GMT+8 are used for every country. Only the resulting Hijri
			// year and month (h_y, h_m) go into the request.
			dd.calc_GLT  = 13.75;
			dd.calc_GBT  = 100.5167;
			dd.GMT = 8;
			dd.ignored_timed = true;
			dd.do_hijri_calc = true;			
			dd.Format24hr=true;
			dd.TAG = "hijri.calc";
			
			dd.offset_second = 0;

			Calendar ff = Calendar.getInstance();

			int yeartoday = ff.get(Calendar.YEAR);
			// Calendar months are zero-based, so 1 is added; for example, March gives 2 + 1 = 3.
			int monthtoday = ff.get(Calendar.MONTH) + 1;
			int datetoday = ff.get(Calendar.DATE);
			
			dd.CalcSolatTime(true, mOpenHelper.mContext,yeartoday, monthtoday, datetoday,"hijri.calc",true);
			
			wap_url = download_svr + "actif_functions.php?id=2002&country_code=" + countrycode + "&year=" + dd.h_y + "&month=" + dd.h_m;			
			
			JSONArray list = JSONfunctions.getJSONfromURL(wap_url);
			Log.d(atag,"hijri.calendar: link:" + wap_url);
			return list;
		}
		
		@Override
		protected void onPostExecute(JSONArray jarray) {
			if (jarray !=null) {
			try {
				if (jarray.length()>0) {
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject theObject = jarray.getJSONObject(i);
						Log.d("hijri.calendar", theObject.toString());

						String value = theObject.optString("offset_symbol");
						String year = theObject.optString("year");
						String month = theObject.optString("month");

						// Stored under a key built as year_month_maxday, so a row with year 1445
						// and month 9 is saved as "1445_9_maxday". Missing fields become empty
						// strings from optString.
						mOpenHelper.save_meta_data("hijri", year+"_"+month+"_maxday", value);
					}
				}
				
				// The broadcast fires even when the array is empty, but not when the response is
				// null.
				Intent x = new Intent("SERVICE_UPDATE");
				x.putExtra("update_type", 200);
				sendBroadcast(x);
			} catch (JSONException e1) {
				Log.d(atag,"main_calc:"+e1.getMessage());
			}
			}
		}
		
		protected void stopIt() {
			cancelTask = false;
		}
	};	
	class loadCalcSolat extends AsyncTask<Context, ProgressBar, JSONArray> {
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			do_load_calc_notify();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONArray jarray) {					
		}
	}
	
	class refreshQOS  extends AsyncTask<Context, ProgressBar, JSONArray> {
		Boolean cancelTask = true;
	
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			String actif_link = "";
			// Ward mode fetches bed info with function 2601 by display id. Otherwise a single QOS
			// profile is fetched with function 2600.
			if (plugginManager.ward_info) {
				actif_link = "http://"+SignageApplication.serverIpAddress+BravivexApplication.siteid+"/actif_functions.php?id=2601&displayid=" + SignageApplication.UserID;
				Log.d(atag, "bed_info:"+actif_link);
			} else {
				actif_link = "http://"+SignageApplication.serverIpAddress+BravivexApplication.siteid+"/actif_functions.php?id=2600&userid="+plugginManager.qosid+"&ward_info="+plugginManager.ward_info+"&displayid="+SignageApplication.get_userid();
				Log.d(atag, "qos_mode:"+actif_link);
			}
			
			JSONArray jarray;
			jarray = JSONfunctions.getJSONfromURL(actif_link);
			return jarray;
		}
		
		@Override
		protected void onPostExecute(JSONArray jarray) {
			try {
				if (jarray!=null) {
					if (jarray.length()>0) {
						JSONObject aq_displays = jarray.getJSONObject(0);
						
						if (plugginManager.ward_info) {
							for (int i=0; i < jarray.length(); i++) {
								JSONObject internal = jarray.getJSONObject(i);
								// getLong throws when fsize is absent, which aborts the remaining
								// entries and skips the broadcast.
								long fsize = internal.getLong("fsize");
								String key_doc = "bed_info_"+internal.optString("doc_code");
								
								
								
								String link = internal.optString("fileloc");
								File sdCard = SignageApplication.get_external_path();
								File imageFile = new File(sdCard, "uploads"+link);
								// Server-supplied fileloc is appended to the uploads folder, so
								// entries that resolve outside it are skipped rather than
								// downloaded or read.
								if (!isInsideFolder(new File(sdCard, "uploads"), imageFile)) {
									Log.d(atag, "bed_info: fileloc outside uploads:"+link);
									continue;
								}
								if (imageFile.exists()==false) {	
									String url = "http://"+SignageApplication.serverIpAddress+link;
									plugginManager.fileAsync.do_svr_action("bed_info", key_doc, url, link,"ward_info","2017-01-01",false,2601,fsize);
									
									
									
								}
							}
							
							Intent x = new Intent("SERVICE_UPDATE");
							x.putExtra("update_type", 321);
							x.putExtra("ward_info",plugginManager.ward_info);
							x.putExtra("jarray",jarray.toString());
							x.putExtra("file","");
							sendBroadcast(x);
						} else {	
							if (aq_displays.has("userid")) {
								String userid = aq_displays.optString("userid");
								String key_doc = "qos_"+userid;
								
								mOpenHelper.save_meta_data("qos_mode", key_doc, aq_displays.toString());
								
								// A leading slash is added here, whereas the ward branch uses
								// fileloc as sent. Both then concatenate onto "uploads", so the
								// prefix must be present for the path to nest.
								String link = "/"+aq_displays.optString("fileloc");
								Log.d(atag, "qos_mode: fileloc:"+link);
								
								File sdCard = SignageApplication.get_external_path();
								File imageFile = new File(sdCard, "uploads"+link);
								// Same containment check as the ward branch. Here an outside path
								// only logs, and the entry is neither shown nor fetched.
								if (!isInsideFolder(new File(sdCard, "uploads"), imageFile)) {
									Log.d(atag, "qos_mode: fileloc outside uploads:"+link);
								} else if (imageFile.exists()) {									
									
									plugginManager.get_qos_image(imageFile,aq_displays);
								} else {
									String url = "http://"+SignageApplication.serverIpAddress+"/"+aq_displays.optString("link");
									plugginManager.fileAsync.do_svr_action("qos_sync", key_doc, url, link,"qos_profile","2017-01-01",false,2600);
								}
								
								
								
								Log.d(atag, "qos_mode:"+aq_displays.toString());
							}
						}
					}
				} 
			} catch (JSONException e1) {
			}
		}
		protected void stopIt() {
			cancelTask = false;
		}
	}

	public class QueryEventDB implements Runnable {
		private int mode;
		
		public QueryEventDB(int qmode) {
			mode = qmode;
		}

		public void run() {
			if (mode==0) {
				query_image();
			} else if (mode==2) {
				query_specialist();
			} else {							
				query_video();
			}
			
			// The flag is cleared after any mode runs, so a new query can be scheduled. Modes
			// other than 0 and 2 fall through to video.
			querying_image = false;
		}
		
		void query_text() {
			SQLiteDatabase db = mOpenHelper.getReadableDB();
			JSONArray arr = new JSONArray();
			Cursor cursor;		
			
						
			// The query works in minutes since the epoch. A timed event is live when start_date
			// minus start_active_day days is strictly earlier than now and end_date is at or after
			// now. Permanent events are always included.
			cursor = db.rawQuery("select *,(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second,(strftime('%s',end_date)/60 + 0*24*60) as end_second,strftime('%s','now')/60 as sekarang from events where venueid=? and (file_type='text') and event_status='ACTIVE' and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang )))", new String[] {String.valueOf(venueid)});
			if (cursor!=null) {
				if (cursor.moveToFirst()) {
					do {
						int param = cursor.getColumnIndex("details");
						if (param >= 0) {
							String sql = cursor.getString(param);
							if (sql!=null) {
								if (sql.length()>0) {
									try {
										JSONObject aq_displays = new JSONObject(sql);
										Log.d(atag, "timer: query_text: "+aq_displays.toString());
										if (aq_displays.has("scroll_text")) {
											JSONObject internal = new JSONObject();
											internal.put("scroll_text", aq_displays.optString("scroll_text"));
											arr.put(internal);		
											Log.d(atag, "scroll_text: gen_scroll: 0.2 added:"+arr.length());
											
										}	
									} catch (JSONException e) {
										
									}									
								}
							}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			Log.d(atag, "scroll_text: gen_scroll: 0.1 length:"+arr.length());
			Intent x = new Intent("SERVICE_UPDATE");
			x.putExtra("update_type", 331);
			x.putExtra("jarray",arr.toString());
			// The broadcast is restricted to this app's own package.
			x.setPackage(getPackageName());
			sendBroadcast(x);
			Log.d(atag, "scroll_text: gen_scroll: 0.15 length:"+arr.length());
		}	
			
	};
	
}
