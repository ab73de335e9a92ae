package bravivex.waktusolat.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.BravivexClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.json.JSONObject;

/**
 * Screen backed by baseScroller; getUrl turns a task id into an endpoint URL and, as a side
 * effect, writes the request parameters into the inherited querystr field.
 */
public class MyCafeFront extends baseScroller {
	private String nearby_svr = "https://www.actif.my/";
	private int IDNews = 0;
	public String UniqueID = "";//unique id for this app
	public int display_style = 3;//default display style
	public String country_code = "";
	public String deviceid = "";
	
	
	public GLActifSolat mRenderer = null;
	public BravivexClass softnetclass;
	
	private String regid;
	private int appVersion;
	private String tarikh = "", ftarikh = "";
	private String venueid;
	private String my_user_id = "";
	
	
	private DatabaseHandler mOpenHelper;
	
	/**
	 * Returns null when no request should be sent: unknown task ids, a missing tag, cases 62-65
	 * without a location, or case 1001, which does its own download. On the early-break paths
	 * querystr keeps whatever value the previous call left in it.
	 */
	@Override
	protected String getUrl(int taskid, View obj) {
		// Builds the request URL and query string for the given task
		String url = null;
		try {
			switch (taskid) {
			case 1:
					// In case 1 obj is dereferenced without a check, so a null view throws here.
					// Only a view whose tag is null is caught by the check below.
					JSONObject jsonObj = (JSONObject)obj.getTag();
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&post_id="+jsonObj.optString("post_ID");
					// Flips the current state: a post already liked sends like=0, any other sends
					// like=1.
					if (jsonObj.optBoolean("islike")) {
						querystr += "&like=0";
					} 
					else {
						querystr += "&like=1";
					}
				break;
			case 8:
				jsonObj = (JSONObject)obj.getTag();
				if (jsonObj== null) {
					Log.d("myCafeFront","jsonObj=null");
					break;
				}
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
				querystr += "&post_id="+jsonObj.optString("post_ID");
				break;
			case 9:
					jsonObj = (JSONObject)obj.getTag();
					
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&post_id="+jsonObj.optString("post_ID");
					// Only the free-text title and content are URL-encoded; post_ID and target_id
					// are appended as they are.
					String title = URLEncoder.encode(jsonObj.optString("post_title"),"UTF-8");
					querystr += "&post_title="+title;
					String content = URLEncoder.encode(jsonObj.optString("post_content"),"UTF-8");
					querystr += "&post_content="+content;
					querystr += "&target_id="+jsonObj.optString("target_id");
				break;
			case 10:
				// Case 10 is the only tagged case that tolerates a null view; it then returns
				// null.
				if (obj!= null ){
					jsonObj = (JSONObject)obj.getTag();
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&menuid="+jsonObj.optString("menuid");
					querystr += "&set_rating="+jsonObj.optString("set_rating");
				}
				break;
			case 16:
				// Both branches build the same query; they differ only in using real coordinates
				// or lat=0&lng=0.
				if (mCurrentLocation!=null) {
					if (this.nearby_svr==null) nearby_svr = "https://www.actif.my/";
					url = nearby_svr + "actif_functions.php";
					String tk =URLEncoder.encode(tarikh, "UTF-8");
					// Modes 0 and 1 send ftarikh, all other modes send tarikh. Both strings start
					// empty, so an empty tarikh= is sent until they are set.
					if (mode==0 || mode==1) tk =URLEncoder.encode(ftarikh, "UTF-8");
					querystr = "id="+String.valueOf(taskid)+"&userid="+this.userid+"&version=0";
					querystr += "&venueid="+venueid+"&lat="+String.valueOf(mCurrentLocation.getLatitude());
					querystr += "&lng="+String.valueOf(mCurrentLocation.getLongitude());
					querystr += "&mode="+String.valueOf(mode);
					querystr += "&idnews="+String.valueOf(IDNews)+"&tarikh="+tk;
					querystr +="&ignore=1";
					// list_type is set here as well, so a later response can be matched to this
					// list.
					list_type = 16;
					
					}
				else {
					if (this.nearby_svr==null) nearby_svr = "https://www.actif.my/";
					url = nearby_svr + "actif_functions.php";
					String tk =URLEncoder.encode(tarikh, "UTF-8");
					if (mode==0 || mode==1) tk =URLEncoder.encode(ftarikh, "UTF-8");
					querystr = "id="+String.valueOf(taskid)+"&userid="+this.userid+"&version=0";
					querystr += "&venueid="+venueid+"&lat=0&lng=0";
					querystr += "&mode="+String.valueOf(mode);
					querystr += "&idnews="+String.valueOf(IDNews)+"&tarikh="+tk;
					querystr +="&ignore=1";
					list_type = 16;
				}
				break;
			case 19:
					url = nearby_svr + "apps/sc_functions.php";
					jsonObj = (JSONObject)obj.getTag();
					// cmd 3 targets the tag's user_id, every other cmd its follow_id. The follow
					// flag is the inverse of the current isfollowing.
					boolean isfollowing = jsonObj.optBoolean("isfollowing");
					if (jsonObj.optInt("cmd")==3) 
						querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&profile_id="+jsonObj.optString("user_id");
					else
						querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&profile_id="+jsonObj.optString("follow_id");
					
					if (!isfollowing) {
						querystr += "&follow=1";
					}
					else {
						querystr += "&follow=0";
					}
				break;
			case 20:
					my_user_id = userid ;
					String lang_use = mOpenHelper.get_meta_data("quranic", "lang_use");
					int i_lang_use = 200;
					// An empty stored value keeps the default 200. A non-numeric value throws
					// NumberFormatException, which this method does not catch.
					if (lang_use.length()>0) i_lang_use = Integer.valueOf(lang_use);
					url = nearby_svr + "actif_functions.php";
					// Catches a NullPointerException from mRenderer, its solatcalc or context. If
					// one is thrown, querystr is left as it was and the URL is still returned.
					try {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
						// The hijri_follow preference defaults to true when it has never been
						// stored.
						boolean bFollow = prefs.getBoolean("hijri_follow", true);
						String sFollow = "1";
						if (!bFollow) sFollow = "0";
						
						if (mCurrentLocation!=null) {
							querystr = "id="+String.valueOf(20)+"&userid="+userid+"&lat="+mCurrentLocation.getLatitude()+"&lng="+mCurrentLocation.getLongitude()+"&mode="+mode;
							querystr = querystr +"&appid=actif.solat"+"&quran=1&lang="+mRenderer.prefEnglish+"&lang_use="+i_lang_use+"&deviceid="+deviceid+"&gmt="+mRenderer.solatcalc.GMT+"&package="+this.getAppPackage()
									+"&country_code="+country_code+"&hijri_follow="+sFollow+"&hyear="+mRenderer.solatcalc.h_y+"&hmonth="+mRenderer.solatcalc.h_m;
							Log.d("myCafeFront", "hijri_follow: url:"+querystr);
							
						}
						else {
							querystr = "id="+String.valueOf(20)+"&userid="+userid+"&lat=0&lng=0&mode="+mode;
							querystr = querystr +"&appid=actif.solat"+"&quran=1&lang="+mRenderer.prefEnglish+"&lang_use="+i_lang_use+"&deviceid="+deviceid+"&gmt="+mRenderer.solatcalc.GMT+"&package="+this.getAppPackage()
									+"&country_code="+country_code+"&hijri_follow="+sFollow+"&hyear="+mRenderer.solatcalc.h_y+"&hmonth="+mRenderer.solatcalc.h_m;
							Log.d("myCafeFront", "hijri_follow: url:"+querystr);
						}
					}
					catch (NullPointerException e) {
						// ignored
					}
				break;
			case 22:
					url = nearby_svr + "apps/sc_functions.php";
					jsonObj = (JSONObject)obj.getTag();
					boolean isbookmark = jsonObj.optBoolean("isbookmark");
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&venueid="+jsonObj.optString("venueid");
					if (!isbookmark) {
						querystr += "&bookmark=1";
					}
					else {
						querystr += "&bookmark=0";
					}
				break;
			case 31:
					// Task 31 uses a server picked by the database helper instead of nearby_svr.
					url = mOpenHelper.get_random_svr() + "actif_functions.php";
					if (mCurrentLocation!=null) {
						querystr = "id="+String.valueOf(taskid)+"&userid="+userid+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude())+"&mode="+String.valueOf(mode);
						querystr += "&appid=actif.solat"+"&deviceid="+deviceid;
					}
					else {
						querystr = "id="+String.valueOf(taskid)+"&userid="+userid+"&lat=0.0&lng=0.0&mode="+String.valueOf(mode);
						querystr += "&appid=actif.solat"+"&deviceid="+deviceid;
					}
					Log.d("myCafeFront", "nearby:GET_NEARBY_VENUE:"+querystr);
				break;
			case 33:
					jsonObj = (JSONObject)obj.getTag();
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&eventid="+jsonObj.optString("eventid")+"&post_ID="+jsonObj.optString("post_ID");
					// Cases 33, 34, 43 and 54 read mCurrentLocation without a null check, so they
					// need a known location.
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				
				break;
			case 34:
					jsonObj = (JSONObject)obj.getTag();
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&venueid="+jsonObj.optString("venueid")+"&post_ID="+jsonObj.optString("post_ID");
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				
				break;
			
			case 43:// generic function to add and update/edit VENUE
				jsonObj = (JSONObject)obj.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&venue_id="+jsonObj.optString("venueid");
				querystr += "&lat1="+jsonObj.optString("lat")+"&lng1="+jsonObj.optString("lng");
				String venue_name = URLEncoder.encode(jsonObj.optString("name"),"UTF-8");
				querystr += "&venue_name="+venue_name;
				String venue_desc = URLEncoder.encode(jsonObj.optString("venue_desc"),"UTF-8");
				querystr += "&venue_desc="+venue_desc;
				querystr += "&venue_type="+jsonObj.optString("venue_type");
				String venue_city = URLEncoder.encode(jsonObj.optString("city"),"UTF-8");
				querystr += "&city="+venue_city;
				String venue_locality = URLEncoder.encode(jsonObj.optString("locality"),"UTF-8");
				querystr += "&locality="+venue_locality;
				querystr += "&venue_status="+jsonObj.optString("venue_status");
				querystr += "&country_code="+country_code;
				querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				break;
			
			case 47:// generic function to add and update/edit MENU
				jsonObj = (JSONObject)obj.getTag();
				// When the tag is null, url stays null and querystr is left untouched.
				if (jsonObj!=null) {
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&menuid="+jsonObj.optString("menuid");
					String menu_name = URLEncoder.encode(jsonObj.optString("menu_name_temp"),"UTF-8");
					querystr += "&menu_name="+menu_name;
					String menu_desc = URLEncoder.encode(jsonObj.optString("menu_desc_temp"),"UTF-8");
					querystr += "&menu_desc="+menu_desc;
					String sub_category = URLEncoder.encode(jsonObj.optString("sub_category_temp"),"UTF-8");
					querystr += "&sub_category="+sub_category;
					querystr += "&menu_type="+jsonObj.optString("menu_type_temp");
					querystr += "&price_unit="+jsonObj.optString("price_unit_temp");
				}
				break;
			case 54:
				jsonObj = (JSONObject)obj.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&menuid="+jsonObj.optString("menuid")+"&post_ID="+jsonObj.optString("post_ID");
				querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				break;
			case 60:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 61:
				url = nearby_svr + "actif_functions.php";
				String last_date= get_previous_load_date();
				// last_date is appended unencoded.
				querystr = "id="+String.valueOf(taskid)+"&userid="+this.userid+"&last_date="+last_date;
				if (mCurrentLocation!=null) {
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				}
				else
				{
					querystr += "&lat=0&lng=0";
				}
				break;
			case 62:
			case 63:
			case 64:
			case 65:
				if (mCurrentLocation!=null) {
					url = nearby_svr + "apps/sc_functions.php";
					// searchtxt is appended unencoded, so text with & or = would split into extra
					// parameters.
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&txt="+softnetclass.searchtxt+"&mode="+String.valueOf(0)+"&id="+String.valueOf(0);
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
					querystr += "&country_code="+country_code;
				}
				break;
			case 75:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 101:
					jsonObj = (JSONObject)obj.getTag();
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&post_id="+jsonObj.optString("post_ID");
				break;

				
			case 149:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 306:
				url = nearby_svr + "actif_functions.php";
				querystr = "id="+String.valueOf(taskid)+"&user_id="+userid;
				break;
			// Sends the stored token and device details. The model and screen fields are optional
			// extras.
			case 1000:// register device token and app info
					String x_userid = userid;
					regid = mOpenHelper.get_meta_data("token", "value");
					url = nearby_svr + "actif_functions.php";
					
					String sXpVersion = this.getAppVersionName();
					// UniqueID is sent as deviceid here, while other tasks send the deviceid
					// field.
					querystr = "id="+String.valueOf(1000)+"&regId="+regid+"&deviceid="+UniqueID+"&app=2"+"&userid="+x_userid
							+ "&version="+String.valueOf(appVersion)+"&os="+Build.VERSION.RELEASE+"&fcm=1&appid=actifsolat"
								+"&version_name="+sXpVersion;
					
					// If model or screen lookup throws IOException, those extras and display_style
					// are simply left off the query.
					try {
						String model;
						String deviceModel = this.getDeviceName();
						if (!deviceModel.isEmpty()) {
							model = URLEncoder.encode(deviceModel,"UTF-8");
							querystr +="&dev_model="+model;
						}
						Display display = ((WindowManager) context.getSystemService(
								Context.WINDOW_SERVICE)).getDefaultDisplay();
						int width = display.getWidth();	
						int height = display.getHeight();
						// For example a 1080 by 1920 display gives "1080,1920", encoded as
						// 1080%2C1920. The isEmpty check can never fail because the string always
						// contains a comma.
						String xSize = String.valueOf(width)+","+String.valueOf(height);
						if (!xSize.isEmpty()) {
							model = URLEncoder.encode(xSize,"UTF-8");
							querystr +="&screen="+model;
						}
						querystr +="&display_style="+String.valueOf(display_style);
						
					}
					catch (IOException e) {
						Log.i("myCafeFront", e.getMessage());
					}
				break;
			case 1001:
				// The millisecond timestamp name keeps each save as a new file, so the exists and
				// delete step only matters on a name clash.
				String filename =System.currentTimeMillis()+".png";
				Bitmap bm = null;
				jsonObj = (JSONObject)obj.getTag();
				// A network failure while fetching the image is swallowed with no message, and url
				// is still set to null.
				try {
					String siteurl = jsonObj.optString("url_link");
					
					Log.d("myCafeFront",siteurl);
					URL aURL = new URL(siteurl);
					HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
					conn.setDoInput(true);
					conn.connect();
					// decodeStream returns null for data that is not an image. compress then
					// throws, and the outer catch(Exception) only logs it.
					bm = BitmapFactory.decodeStream(conn.getInputStream());
					try {
						File path = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES);
						File file = new File(path,"BravivexCafe/"+filename);
						try {
							if (file.exists()) file.delete();
							Log.d("myCafeFront","saving...1");
							// mkdirs creates BravivexCafe under the public Pictures folder before
							// the file is written.
							file.getParentFile().mkdirs();//create custom folder
							Log.d("myCafeFront","saving...2");
							// The quality value 80 has no effect on PNG, which is lossless.
							bm.compress(Bitmap.CompressFormat.PNG, 80, new FileOutputStream(file));
							Log.d("myCafeFront","saving...3");
							if (mHandler!=null) {
								Log.d("myCafeFront","saving...4");
								Message msg = new Message();
								// A 5000 message carries the saved File, so the handler can act on
								// the image.
								msg.what = 5000;
								msg.obj = file;
								mHandler.sendMessage(msg);
							}
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
					
				} catch (IOException e) {
				}
				// The image is handled here, so returning null tells the caller there is nothing
				// to send.
				url = null;
				break;
			case 1002:
				jsonObj = (JSONObject)obj.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&post_id="+jsonObj.optString("post_ID");
				break;
			case 1050:
				url = nearby_svr + "actif_areacode.php";
				querystr = "id="+String.valueOf(taskid);
				break;
			}

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		} 
		// The query is logged in full, including userid, deviceid and token fields.
		Log.d("myCafeFront", "url:"+url+" querystr:"+querystr);
		return url;
	}// getUrl
	
	
	
}
