/*
 * Builds the prayer-times settings panel inside a scrolling view, exchanges numbered server
 * commands, and runs an in-app purchase that removes ads. The constructor sets init_cmd to 68, the
 * command whose reply builds the panel. It also opens a BillingClient whose setup callback sets
 * prodIdOk and already_purchased from ids kept in the local database. For each command, getUrl
 * builds the URL and query string, InsertItems stores the reply rows (mostly into jsobj or shared
 * preferences), and onPostAction acts on them; for 68 it inflates the panel through
 * InsertSettingLayer. Purchases go from purchasesUpdatedListener to handlePurchase and then to the
 * consume callback, which marks the app activated. The activate flag, the points key and the jsobj
 * field are shared by many of these paths, so their writers must stay in step.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.genericScroller;
import com.ixremex.lib.SavedActivity;
import com.ixremex.lib.UserProfileActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of genericScroller that supplies per-command URLs, reply handling and post-actions
 * through the overridden hooks below. Each instance owns its own BillingClient and settings view.
 */
public  class SettingProfile extends  genericScroller {

    public String country_code="";
    private View lview=null;
    /**
     * Path segment placed between nearby_svr and sc_functions.php for commands 75, 84, 1000 and
     * UPDATE_PAYMENT_REFERENCE.
     */
    public String site="apps";
    private String tag="settingProfile";
    private String SENDER_ID="YOUR_SENDER_ID";
    /**
     * Preference keys written by storeRegistrationId and read back by getRegistrationId; changing
     * either string orphans tokens already saved under the old key.
     */
    public static final String PROPERTY_REG_ID = "registration_id_1";
    public static final String PROPERTY_USER_ID = "reg_userid";
    /**
     * Command id sent by paymentDetailClickListener; its reply rows add payref and paynote to
     * jsobj, and the activation dialog later shows them again.
     */
    private static final int UPDATE_PAYMENT_REFERENCE =91;
    /**
     * Command id whose reply supplies the login_session value that onPostAction puts into the
     * browser URL.
     */
    public static final int GEN_LOGIN_SESSION =306;
    public static final int QUICKSETTING =3;
    private static int LOCATION_RECEIVER_ID=2001;
    /**
     * Holds the version code saved with the registration; when it differs from the running
     * version, getRegistrationId returns "".
     */
    private static final String PROPERTY_APP_VERSION = "appVersion_1";
    private String regid;
    /**
     * Device id read once in the constructor from the database meta entry device/id; it is sent as
     * deviceid and compared with the stored device_id.
     */
    private String UniqueID;
    private int appVersion;
    public  boolean  inbedded=true;
    /**
     * Mirrors the activate value from storeRegistrationId or from preferences in
     * InsertSettingLayer; onPostAction for 1000 uses it to choose between locking the switch on
     * and showing the payment dialog.
     */
    private int activate=0;
    /**
     * Makes the consume callback apply the activation steps at most once per instance.
     */
    private boolean Purchaseacknowledged=false;
    /**
     * Same view as setting_layer, but only assigned in onPostAction for 68 after
     * InsertSettingLayer returns; listeners that use this name work only after that assignment.
     */
    public View SettingLayer=null;
    /**
     * When true, InsertSettingLayer hides first_layer; when false, it hides activate_layer.
     */
    public boolean waktu_solat=false;
    private boolean bravivex_prayer=false;
    private boolean registering=false;
    /**
     * First row of the reply to 68 or GEN_LOGIN_SESSION; UPDATE_PAYMENT_REFERENCE adds payref and
     * paynote to it. The locals named jsobj in the billing callbacks and handlePurchase shadow
     * this field and never change it.
     */
    private  JSONObject jsobj=null;
    private DatabaseHandler mOpenHelper;
    /**
     * SkuDetails returned by the product query; the remove_ads click starts the billing flow with
     * the first entry.
     */
    public  List<SkuDetails> skuDetailsListed=null;
    /**
     * Both flags stay false until the asynchronous product query answers, and InsertSettingLayer
     * reads them once at build time. If the panel is built first, it behaves as if the product did
     * not match.
     */
    private boolean already_purchased=false,   prodIdOk=false;
    /**
     * Set by InsertSettingLayer; the consume callback writes the status text through it, so it
     * must be non-null before a purchase finishes.
     */
    private View setting_layer=null;
    public BillingClient billingClient;
    /**
     * Runs after consumeAsync in handlePurchase. It records the activation locally, in preferences
     * and in the database, and then reports the yearly purchase through ChkServer.
     */
    ConsumeResponseListener consumeResponseListener=new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            Log.d(tag,"bill:Purchase acknowledged");
            // The flag is set before any other step, so a repeated callback on this instance skips
            // everything below, including the server report.
            if(!Purchaseacknowledged) {
                Purchaseacknowledged =true;
                mOpenHelper.save_meta_data("inapp","uploaded","0");
                ((TextView) setting_layer.findViewById(R.id.id_remove_status)).setText("Yearly Ads Removed");
                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("activate", 1);
                // The preference point_value_section names the key that holds the points value,
                // defaulting to point_val; logout and onPostAction for 68 look it up the same way.
                String point_key = pref.getString("point_value_section", "point_val");
                edit.putFloat(point_key, 501);
                mOpenHelper.updateActivateOk("YES");
                edit.apply();
                // thread_safe and TAG are set on the new ChkServer before
                // save_yearly_inapp_purchase is called.
                ChkServer mChkSvr = new ChkServer(context, nearby_svr, "apps");
                mChkSvr.thread_safe = true;
                mChkSvr.TAG = tag;
                mChkSvr.save_yearly_inapp_purchase();
            }

        }
    };
    /**
     * Called by the BillingClient after launchBillingFlow. Only a response code of OK with a
     * non-null list reaches handlePurchase.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int id=result.getResponseCode();
            if(id==BillingClient.BillingResponseCode.OK){
                if(purchases!=null){
                    // only the first purchase is handled
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                        Log.d(tag,"bill: purchased updated!0:"+purchase.toString());
                        break;
                    }
                }

            }
            // Sits outside the OK check, so lists that arrive with other response codes are logged
            // too.
            if(purchases!=null){
                Log.d(tag,"bill: purchased updated!:"+purchases.toString());
            }
        }
    };
    /**
     * Layout must contain fragment_scroll_id and big_frame, which are handed to the superclass.
     * inIt_first and _bravivex_draft are stored in inbedded and bravivex_prayer.
     */
    public SettingProfile(Context context,
                          View Layout,
                          String  cancelbutton_text,
                          String  draft_text,
                          boolean inIt_first,
                          boolean _bravivex_draft
    ) {
        super(  context, Layout,
                (MyScrollView) Layout.findViewById(R.id.fragment_scroll_id),
                (LinearLayout) Layout.findViewById(R.id.big_frame),
                cancelbutton_text,
                draft_text);


        // Command 68 is the one whose onPostAction inflates and adds the settings panel.
        this.init_cmd=68;
        mOpenHelper= SolatApplication.getHelper(context);
        bravivex_prayer=_bravivex_draft;
        this.inbedded=inIt_first;

        // Read before any request, because getUrl appends UniqueID for commands 68 and 1000.
        UniqueID=getUniqueID();
        appVersion= getAppVersion();
        // The Play Billing library requires enablePendingPurchases before build. Results of
        // purchase flows arrive at purchasesUpdatedListener.
        billingClient=BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // The connection is asynchronous, so the constructor returns before the product query has
        // run.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response=billingResult.getResponseCode();
                if(BillingClient.BillingResponseCode.OK==response){
                    Log.d(tag,"bill:setupfinished");
                    List skuList = new ArrayList<>();
                    // Product id that handlePurchase saved after a purchase; logout clears it, so
                    // already_purchased turns false on the next setup.
                    String prevBoughtItem=mOpenHelper.get_meta_data("inapp","purchased");
                    // When this id is null or empty, no query is made and prodIdOk stays false.
                    // InsertSettingLayer then shows the "Yearly Ads Removed" status instead of a
                    // purchase button.
                    String prodIdsku = mOpenHelper.get_meta_data("inapp","inappid");
                    Log.d(tag,"prodIdskuid:"+prodIdsku);
                    if(prodIdsku!=null){
                        if(!prodIdsku.isEmpty()) {
                            skuList.add(prodIdsku);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                            // The query is also asynchronous, and its answer sets the two flags
                            // that InsertSettingLayer reads.
                            billingClient.querySkuDetailsAsync(params.build(), (BillingResult result, List<SkuDetails> skuDetailsList) -> {
                                Log.d(tag, "bill:querySkuDetailsAsync");
                                if (!skuDetailsList.isEmpty()) {
                                    skuDetailsListed = skuDetailsList;
                                    // Only the first returned SkuDetails is compared with the
                                    // requested id.
                                    String getJSON = skuDetailsList.get(0).getOriginalJson();
                                    try {
                                        JSONObject jsobj = new JSONObject(getJSON);
                                        if (jsobj.has("productId")) {
                                            // Example: if inappid and inapp/purchased both hold
                                            // the same id and the store returns that id, both
                                            // flags become true. The panel then shows the status
                                            // text and not the purchase button.
                                            if (prodIdsku.equals(jsobj.optString("productId"))) prodIdOk = true;
                                            if (prodIdsku.equals(prevBoughtItem)) already_purchased = true;
                                            Log.d(tag, "bill:productId:" + jsobj.optString("productId") + " prodIdOk:" + prodIdOk + " already_purchased:" + already_purchased);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                                Log.d(tag, "bill" + skuDetailsList.toString() + " count:" + skuDetailsList.size());
                            });
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(tag,"bill:onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Shows a wait message and starts command 1000, whose OK reply is saved by
     * storeRegistrationId; it always returns true.
     */
    boolean register_gcm_id(){
        getRegistrationId();
        this.showMsg("Wait...");
        this.do_server_action(1000,null,null);
        return true;
    }
    /**
     * Acts only on the PURCHASED state, so pending purchases are left alone. It saves the product
     * id, an uploaded flag of "1" and the raw JSON, then consumes the purchase by its token. A
     * JSON parse failure skips both the saves and the consume.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String getJSON=purchase.getOriginalJson();
            try {
                JSONObject jsobj=new JSONObject(getJSON);

                Log.d(tag, "bill:" + purchase.getOrderId()+" prodId:"+jsobj.optString("productId"));
                mOpenHelper.save_meta_data("inapp", "purchased", jsobj.optString("productId"));
                mOpenHelper.save_meta_data("inapp", "uploaded", "1");
                mOpenHelper.save_meta_data("inapp", "json", getJSON);
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                         .build();
                //if mark as consume item can be purchased again!
                billingClient.consumeAsync(consumeParams,consumeResponseListener);
            } catch (JSONException e) {

            }

        }
    }


    /**
     * Returns the stored token only when four checks pass in turn: it is non-empty, the saved
     * version code matches, the saved device_id equals UniqueID, and the saved user id equals
     * userid. Any mismatch returns "". userid must be non-null for the last check.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(tag, "Registration not found.");

            return "";
        }
        // Check if app was updated
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The Integer.MIN_VALUE default makes a missing version unequal to any real version code,
        // so an entry without a version is treated as stale.
        if (registeredVersion != getAppVersion()) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        String id=prefs.getString("device_id", "");
        Log.d("WW","stored="+id+" gen="+UniqueID);
        if(!id.equals(UniqueID)){
            Log.i(TAG, "Diff uniqueid");
            return "";
        }
        String storedUId=prefs.getString(PROPERTY_USER_ID, "");
        if(!userid.equals(storedUId)){
            Log.i(TAG, "Userid changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Returns "" for null or empty input, returns the string unchanged when it already starts with
     * a capital, and otherwise uppercases only the first character; for example "maker" becomes
     * "Maker".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Example: with manufacturer "maker" and model "maker Z1", the result is "Maker Z1". With
     * model "Z1" it is "Maker Z1", built from the capitalized manufacturer, a space and the model
     * as given.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Reads the device/id meta entry from the application's database helper, so the result is
     * whatever was saved there.
     */
    public String getUniqueID(){

        String uuid=SolatApplication.getHelper(context.getApplicationContext()).get_meta_data("device","id");

        return uuid;
    }
    private SharedPreferences getGCMPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gives the versionCode of this package; appVersion holds it, and getRegistrationId compares
     * the stored value against a fresh call.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The first load waits for a known location because the query for command 68 reads the
     * latitude and longitude of mCurrentLocation.
     */
    @Override
    protected boolean firstload_cond(){
        return !bfirst_loaded && !bloading  && mCurrentLocation != null;
    }
    private String getAppVersionName() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * Builds querystr before do_server_action, because getUrl for 75 only picks the URL and keeps
     * this query string.
     */
    public void update_max_hijri( String countr_code,int h_month, int max_day){
        final int cmd=75;
	    querystr = "function_id=" + String.valueOf(cmd) + "&userid=" + userid;
	    querystr=querystr+"&h_m="+String.valueOf(h_month)+"&imax_day="+String.valueOf(max_day)+"&country_code="+countr_code;
	    do_server_action(cmd,null,null);

    }
    /**
     * Returns the endpoint for cmd and, for some commands, sets querystr as a side effect. For 75
     * and UPDATE_PAYMENT_REFERENCE it keeps the querystr set by the caller. Commands not listed
     * return null.
     */
    @Override
    protected String getUrl(int cmd,View view){
        String url=null;
        switch(cmd){

            case GEN_LOGIN_SESSION:
                url=nearby_svr+"actif_functions.php";
                querystr="id="+String.valueOf(cmd)+"&user_id="+userid+"&mobileweb=1";//Login Session
                break;


            case UPDATE_PAYMENT_REFERENCE:
                url = nearby_svr+site+"/sc_functions.php";
                break;
            case 75:
                url = nearby_svr+site+"/sc_functions.php";
                break;
            case 68:
                url= nearby_svr+"actif_functions.php";
                // mCurrentLocation must be non-null here, as firstload_cond ensures for the first
                // load. mode and id_2 come from the superclass, and onPreprocess may update id_2
                // for command 38.
                querystr="id="+String.valueOf(cmd)+"&userid="+userid+"&profile_id="+userid+"&mode="+String.valueOf(mode)+"&idd="+String.valueOf(id_2)+
                        "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
                querystr=querystr+"&deviceid="+UniqueID;
                break;
            case 84:
                // The view is the private-account switch, whose JSONObject tag gets user_mode_temp
                // from its listener before this request is made.
                JSONObject pvar=(JSONObject)view.getTag();
                url= nearby_svr+site+"/sc_functions.php";
                querystr="function_id="+String.valueOf(cmd)+"&userid="+userid+"&profile_id="+userid+
                        "&user_mode="+String.valueOf(pvar.optInt("user_mode_temp"));
                break;

            case 1000:
                String serverUrl = nearby_svr+site+"/sc_functions.php";
                    try {
                        // regid is kept in a field so that InsertItems for 1000 saves the same
                        // token that was sent.
                        regid =  SolatApplication.getHelper(context.getApplicationContext()).get_meta_data("token","value");
                        url=serverUrl;
                        String version_name=getAppVersionName();
                        querystr = "function_id="+String.valueOf(1000)+"&regId=" + regid;
                        querystr = querystr+"&deviceid=" + UniqueID;
                        querystr = querystr+"&app=2&userid="+userid+"&version="+String.valueOf(appVersion)+"&os="+Build.VERSION.RELEASE+"&fcm=1&appid=actifsolat&version_name="+version_name;
                        String model=getDeviceName();
                        if(model.length()>0){
                            String id_binary = URLEncoder.encode(model, "UTF-8");
                            querystr=querystr+"&dev_model="+id_binary;
                        }
                        // Example: a 1080 by 1920 display gives "1080,1920", which URLEncoder
                        // turns into "1080%2C1920".
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();
                        String screen=String.valueOf(width)+","+String.valueOf(height);
                        if(screen.length()>0){
                            String id_binary = URLEncoder.encode(screen, "UTF-8");

                            querystr=querystr+"&screen="+id_binary;
                        }

                } catch (IOException e) {
                            // The IOException catch also covers UnsupportedEncodingException, so
                            // an encoding failure ends the query at the last step that succeeded.
                            Log.i(TAG, e.getMessage());
                        }
                break;
        }
        Log.d(tag,url+querystr);
        return url;
    }

    /**
     * Called with each reply row; indx is the row index. Commands 68 and GEN_LOGIN_SESSION keep
     * only row 0 in jsobj, 84 and 1000 update preferences, and any command not listed goes to the
     * superclass.
     */
    @Override
    protected void InsertItems(int cmd, View view, JSONArray jsonArray, int indx) {
        String  status=null;
        switch(cmd){
            case GEN_LOGIN_SESSION:
                try {
                    jsobj = jsonArray.getJSONObject(0);
                }catch(JSONException e){
                }
                break;

            // An empty case, so replies to 39 never reach the superclass handler.
            case 39:
                break;
            case 68:
                try {
                    jsobj=jsonArray.getJSONObject(0);
                }catch(JSONException e){
                }
                break;

            case UPDATE_PAYMENT_REFERENCE:

                // When no earlier reply has filled jsobj, the payment fields are dropped, but
                // "Done..." is still shown.
                if(jsobj!=null){
                    try {
                        if(jsonArray.getJSONObject(indx).has("payref")) {
                            jsobj.put("payref", jsonArray.getJSONObject(indx).optString("payref"));
                        }
                        if(jsonArray.getJSONObject(indx).has("paynote")) {
                            jsobj.put("paynote", jsonArray.getJSONObject(indx).optString("paynote"));
                        }
                    }catch(JSONException e){

                    }
                }
                this.showMsg("Done...");
                break;


            // The server's user_mode decides both the stored preference and the final switch
            // state, so the switch ends where the server says, whatever the user toggled.
            case 84:
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                try{
                    Switch sw=(Switch)view;
                    SharedPreferences.Editor edit=pref.edit();
                    if(jsonArray.getJSONObject(indx).optInt("user_mode")==1) {

                        edit.putInt("user_mode", 1);
                        sw.setChecked(true);
                    }else{
                        edit.putInt("user_mode", 0);
                        sw.setChecked(false);

                    }
                    edit.commit();
                }catch(JSONException e){
                }
                break;



            case 1000:

                try {
                    // getString throws when STATUS is missing; the catch then skips
                    // storeRegistrationId and only logs.
                    status=jsonArray.getJSONObject(0).getString("STATUS");
                    if(status.equals("OK")){
                        Log.d("WS",jsonArray.getJSONObject(0).toString(4));
                        storeRegistrationId(regid,jsonArray.getJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("WS",e.getMessage());
                }

                // Reset after the try, so it runs whether or not the reply parsed.
                registering=false;
                break;


            default:

                super.InsertItems(cmd,view,jsonArray,indx);
                break;
        }
    }

    @Override
    public View InsertTitle(){
        View cancel_row=super.InsertTitle();

        return cancel_row;
    }



    /**
     * Inflates the settings view, keeps it in setting_layer, links switches to preference keys and
     * buttons to send_message codes, and returns it for onPostAction to store as SettingLayer. The
     * purchase and activation parts depend on the flags and preferences at the moment it runs.
     */
    protected  View InsertSettingLayer(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sublayer = inflater.inflate(R.layout.waktusolat_setting, null);

        setting_layer = sublayer;
        // The private-account section is always hidden, though its switch below is still wired to
        // command 84.
        sublayer.findViewById(R.id.private_account_layer).setVisibility(View.GONE);
        if(waktu_solat){

            sublayer.findViewById(R.id.first_layer).setVisibility(View.GONE);


        }else{
            sublayer.findViewById(R.id.activate_layer).setVisibility(View.GONE);

        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // SOLAT_TIMES defaults to false, so on a fresh install the prayer-time section starts
        // hidden.
        boolean solat_times_enabled=pref.getBoolean("SOLAT_TIMES", false);
        Switch chk=(Switch)sublayer.findViewById(R.id.enable_solat_time);
        chk.setChecked(solat_times_enabled);

        if(!solat_times_enabled){

            sublayer.findViewById(R.id.waktu_solat_setting_layer).setVisibility(View.GONE);
        }
        // Turning off hides the three prayer-time sections and unchecks the notification and
        // auto-location switches. That setChecked also runs those switches' listeners, which write
        // the same preference keys again.
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit=pref.edit();
                edit.putBoolean("SOLAT_TIMES",isChecked);
                edit.commit();
                if(!isChecked){
                    // Runs only on user action, after onPostAction has assigned SettingLayer to
                    // this same view.
                    SettingLayer.findViewById(R.id.waktu_solat_setting_layer).setVisibility(View.GONE);
                    SettingLayer.findViewById(R.id.waktu_solat_setting_sublayer1).setVisibility(View.GONE);
                    SettingLayer.findViewById(R.id.waktu_solat_setting_sublayer2).setVisibility(View.GONE);
                    ((Switch)setting_layer.findViewById(R.id.enable_solat_time_notification)).setChecked(false);
                    SharedPreferences.Editor edit2=pref.edit();
                    edit2.putBoolean("NOTIFICATION_ENABLED",isChecked);
                    edit2.apply();

                    ((Switch)setting_layer.findViewById(R.id.enable_solat_time_auto_location)).setChecked(false);

                    SharedPreferences.Editor edit3=pref.edit();
                    edit3.putBoolean("AUTOLOCATION",isChecked);
                    edit3.commit();


                }else{
                    SettingLayer.findViewById(R.id.waktu_solat_setting_layer).setVisibility(View.VISIBLE);
                    SettingLayer.findViewById(R.id.waktu_solat_setting_sublayer1).setVisibility(View.VISIBLE);
                    SettingLayer.findViewById(R.id.waktu_solat_setting_sublayer2).setVisibility(View.VISIBLE);
                }
            }
        });

        // NOTIFICATION_ENABLED defaults to false; when it is off, the three notification-related
        // rows start hidden.
        boolean notification_enabled=pref.getBoolean("NOTIFICATION_ENABLED", false);
        if(!notification_enabled) {
            setting_layer.findViewById(R.id.notification_option).setVisibility(View.GONE);
            setting_layer.findViewById(R.id.auto_silent_mode).setVisibility(View.GONE);
            setting_layer.findViewById(R.id.more_options).setVisibility(View.GONE);
        }
        setting_layer.findViewById(R.id.notification_option).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                send_message(4,null,null);
            }

        });
        Switch ntf=(Switch)setting_layer.findViewById(R.id.enable_solat_time_notification);
        ntf.setChecked(notification_enabled);
        ntf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit2=pref.edit();
                edit2.putBoolean("NOTIFICATION_ENABLED",isChecked);
                edit2.apply();
                if(isChecked){
                    SettingLayer.findViewById(R.id.notification_option).setVisibility(View.VISIBLE);
                    SettingLayer.findViewById(R.id.auto_silent_mode).setVisibility(View.VISIBLE);
                    SettingLayer.findViewById(R.id.more_options).setVisibility(View.VISIBLE);
                }else{
                    SettingLayer.findViewById(R.id.notification_option).setVisibility(View.GONE);
                    SettingLayer.findViewById(R.id.auto_silent_mode).setVisibility(View.GONE);
                    SettingLayer.findViewById(R.id.more_options).setVisibility(View.GONE);
                }
            }
        });
        setting_layer.findViewById(R.id.waktu_solat_setting).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                send_message(QUICKSETTING, null, null);
            }

        });

        // Read once here; the auto-location switch below starts from this value.
        final boolean autolocation_enabled=pref.getBoolean("AUTOLOCATION", false);
        setting_layer.findViewById(R.id.update_location).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                send_message(5, null, null);
            }

        });
        setting_layer.findViewById(R.id.auto_silent_mode).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send_message(6,null,null);
            }
        });
        setting_layer.findViewById(R.id.qibla_direction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send_message(7,null,null);
            }
        });
        setting_layer.findViewById(R.id.more_options).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send_message(8,null,null);
            }
        });
        setting_layer.findViewById(R.id.display_settings).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                send_message(9, null, null);
            }

        });
        setting_layer.findViewById(R.id.location_setting).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                send_message(10, null, null);
            }

        });
        Switch auto_location=(Switch)setting_layer.findViewById(R.id.enable_solat_time_auto_location);
        auto_location.setChecked(autolocation_enabled);
        auto_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit3=pref.edit();
                edit3.putBoolean("AUTOLOCATION",b);
                edit3.apply();
            }
        });



        // Opens the profile screen for the current userid in edit mode.
        sublayer.findViewById(R.id.id_my_profile).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("userid",userid);
                intent.putExtra("profile_id", userid);
                intent.putExtra("edit",true);
                context.startActivity(intent);
            }
        });
        // The saved-posts row gets a click listener only when the product was already bought or
        // the store id did not match. Example: if prodIdOk is true and already_purchased is false,
        // this row stays without a listener.
        if(already_purchased || !prodIdOk)
            sublayer.findViewById(R.id.id_saved_post).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SavedActivity.class);
                    intent.putExtra("userid",userid);
                    intent.putExtra("profile_id", userid);
                    context.startActivity(intent);
                }
            });
        Log.d(tag,"already_purchased:"+already_purchased+" prodIdOk:"+prodIdOk);
        // The exact opposite of the condition above: only an unbought, matched product makes
        // remove_ads clickable; otherwise the status text is shown.
        if(!already_purchased && prodIdOk)
            setting_layer.findViewById(R.id.remove_ads).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(skuDetailsListed!=null){
                        // launch the billing flow for the first listed product only
                        for(SkuDetails skudetail:skuDetailsListed){
                            Log.d(tag,"skuDetails for purchase:"+skudetail.toString());
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skudetail)
                                    .build();
                            // context must be an Activity for this cast; the purchase outcome
                            // arrives later at purchasesUpdatedListener.
                            BillingResult responseCode = billingClient.launchBillingFlow((Activity) context, flowParams);
                            responseCode.getResponseCode();
                            break;
                        }
                    }
                }
            });
        else{
            ((TextView)setting_layer.findViewById(R.id.id_remove_status)).setText("Yearly Ads Removed");
            // An empty listener, so a tap on the status does nothing.
            setting_layer.findViewById(R.id.id_remove_status).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Logout resets activation to 0 and points to 0, and clears the saved product id, login
        // flags and profile meta entries before sending code 9000.
        sublayer.findViewById(R.id.logout_layer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setMessage("Log Out?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                                final SharedPreferences.Editor edit = pref.edit();
                                edit.putInt("activate", 0);
                                String point_key=pref.getString("point_value_section", "point_val");
                                edit.putFloat(point_key, 0);
                                mOpenHelper.updateActivateOk("NO");
                                mOpenHelper.save_meta_data("inapp","purchased","");
                                // The FACEBOOK check reads the stored value before this editor's
                                // FACEBOOK=false is applied, so user_id_1 is cleared only for
                                // accounts that were linked.
                                if(pref.getBoolean("FACEBOOK",false))edit.putString("user_id_1","");
                                edit.putBoolean("LOGIN_OK",false);
                                edit.putBoolean("FACEBOOK_LINK", false);
                                edit.putBoolean("FACEBOOK", false);
                                edit.apply();
                                // apply updates the in-memory preferences at once, so this read
                                // already sees the false just written.
                                boolean isok=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LOGIN_OK",true);
                                Log.d(tag,"login:"+isok);
                                mOpenHelper.save_meta_data("venue","default","");
                                mOpenHelper.save_meta_data("link_file",userid+"_profile","");
                                mOpenHelper.save_meta_data("profile","user_id","");
                                mOpenHelper.save_meta_data("profile","logged","0");
                                send_message(9000,null,null);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // user_mode defaults to 0, meaning unchecked; any other stored value checks the switch.
        final int user_mode=pref.getInt("user_mode",0);
        Switch private_acct=(Switch)sublayer.findViewById(R.id.enable_private_account);
        if(user_mode==0)private_acct.setChecked(false);
        else private_acct.setChecked(true);
        // The switch's tag object carries user_mode and gets user_mode_temp from the listener.
        // getUrl for 84 reads it back from the same view.
        try {
            JSONObject json=new JSONObject();
            json.put("user_mode", user_mode);
            private_acct.setTag(json);
            private_acct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                    JSONObject json = (JSONObject) buttonView.getTag();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    try {
                        SharedPreferences.Editor edit = pref.edit();
                        if (isChecked) {
                            json.put("user_mode_temp", 1);
                        } else {
                            json.put("user_mode_temp", 0);

                        }
                        edit.commit();
                        do_svr_action(84,buttonView,null,true);
                    } catch (JSONException e) {
                    }
                }
            });
        } catch (JSONException e) {
        }

        // With activate at 0, the switch gets an empty listener and the user can toggle it freely.
        activate=pref.getInt("activate", 0);
        Switch activated_chk=(Switch)sublayer.findViewById(R.id.app_activated);
        if(activate==1){
            activated_chk.setChecked(true);
        }else{
            activated_chk.setChecked(false);
            activated_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        }

        // Hides activate_layer unconditionally, even when waktu_solat left it visible earlier.
        sublayer.findViewById(R.id.activate_layer).setVisibility(View.GONE);

        // Starts GEN_LOGIN_SESSION; its onPostAction opens the browser with the login_session from
        // the reply.
        sublayer.findViewById(R.id.buy_actif_plan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    showMsg("Wait...");
                    do_server_action(GEN_LOGIN_SESSION,null,null);

            }
        });
        return sublayer;
    }


    /**
     * response is the token sent with command 1000. It is saved with the user id, device id and
     * app version that getRegistrationId checks, plus the profile fields, each with an empty or
     * zero default. commit writes the preferences synchronously.
     */
    private void storeRegistrationId(String response,JSONObject jsobj) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.i(TAG, "Saving regId on app version and userid " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, response);
        editor.putString(PROPERTY_USER_ID, userid);
        editor.putString("device_id", UniqueID);
        editor.putString("user_url", jsobj.optString("user_url",""));
        editor.putString("user_email", jsobj.optString("user_email",""));
        editor.putString("nickname", jsobj.optString("nickname",""));
        editor.putString("profile_url", jsobj.optString("profile_url",""));
        editor.putString("user_motto", jsobj.optString("user_motto",""));
        editor.putInt("user_mode", jsobj.optInt("user_mode",0));
        editor.putInt("user_level", jsobj.optInt("user_level",0));
        editor.putInt("activate", jsobj.optInt("activate",0));
        // Also held in the field, because onPostAction for 1000 reads this.activate right after
        // this reply.
        this.activate=jsobj.optInt("activate",0);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    /**
     * Only command 38 is changed. When the object has id, that value goes into id_2, and a mode of
     * 0 or 1 forces blocal to true. Example: mode 2 with blocal false returns false.
     */
    @Override
    protected boolean onPreprocess(int cmd,View view,JSONObject jsonObject,boolean blocal){
        Log.d("SC","onPreprocess cmd="+String.valueOf(cmd));
        switch(cmd){
            case 38:
                try {
                    if(jsonObject.has("id")) {
                        id_2=jsonObject.getInt("id");
                        if(mode==0 && !blocal) blocal=true;
                        if(mode==1 && !blocal) blocal=true;
                    }
                } catch (JSONException e) {
                }
                break;
        }
        Log.d("SC","onPreprocess done cmd="+String.valueOf(cmd));
        return blocal;
    }

    /**
     * Runs the command-specific step, then always resets last_index, hides the header progress bar
     * and calls the superclass.
     */
    @Override
    protected void onPostAction(int cmd,View view,boolean blocal){
        switch(cmd){
            case GEN_LOGIN_SESSION:
                //start buying from server
                Intent browserIntent= new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://www.prayerapp.example/actif_solat?force=1&id=removeads&login_session="+jsobj.optString("login_session")));
                context.startActivity(browserIntent);
                break;
            case 68:
                Log.d(tag,"onPostAction: GET_SETTING_LIST:");
                // SettingLayer is assigned and added to rl before the activation checks, which
                // look up views inside it.
                SettingLayer=InsertSettingLayer();
                rl.addView(SettingLayer);

                if(jsobj!=null) {
                    SettingLayer.findViewById(R.id.id_point).setVisibility(View.GONE);
                    // If activate is present, it is stored; a value of 1 also locks the switch on,
                    // sets points to 501 and marks the database YES. A present 0 is stored but
                    // leaves points and the database flag alone.
                    if(jsobj.has("activate")) {
                        final int activate=jsobj.optInt("activate",0);
                        Switch chk=(Switch)SettingLayer.findViewById(R.id.app_activated);
                        if(activate==1){
                            chk.setChecked(true);
                            // Re-checks the switch whenever it is turned off, so it cannot be
                            // switched off by hand.
                            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(!isChecked) ((Switch)buttonView).setChecked(true);
                                }
                            });
                        }

                        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                        final SharedPreferences.Editor edit = pref.edit();
                        edit.putInt("activate", activate);
                        if(activate==1){
                            String point_key=pref.getString("point_value_section", "point_val");
                            edit.putFloat(point_key, 501);
                            mOpenHelper.updateActivateOk("YES");
                        }
                        edit.commit();
                    }else{
                        // If the reply has no activate field, the switch is locked off, and
                        // preferences and the database are reset to not activated.
                        Switch chk=(Switch)SettingLayer.findViewById(R.id.app_activated);
                        chk.setChecked(false);
                        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked) ((Switch)buttonView).setChecked(false);
                            }
                        });

                        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                        final SharedPreferences.Editor edit = pref.edit();
                        edit.putInt("activate", 0);
                        String point_key=pref.getString("point_value_section", "point_val");
                        edit.putFloat(point_key, 0);
                        edit.commit();
                        mOpenHelper.updateActivateOk("NO");
                    }

                }else{
                    // Without a reply object, only the points view is hidden, and the activation
                    // state stays as InsertSettingLayer set it.
                    SettingLayer.findViewById(R.id.id_point).setVisibility(View.GONE);
                }
                break;
            // SettingLayer must already exist here, so command 1000 relies on 68 having completed
            // first. activate comes from storeRegistrationId and stays as it was when the reply
            // had no OK status.
            case 1000:

                Switch chk=(Switch)SettingLayer.findViewById(R.id.app_activated);
                if(activate==1){
                    chk.setChecked(true);
                    chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                            if(!isChecked) ((Switch)v).setChecked(true);
                        }
                    });
                }else{

                    registering=true;
                    chk.setChecked(false);
                    // The dialog fills the payment fields from jsobj when available. Update goes
                    // to paymentDetailClickListener, and Payment opens a payment page in the
                    // browser.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("App Activation...");
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    lview = inflater.inflate(R.layout.payment_detail, null);
                    if(jsobj!=null){
                        if(jsobj.has("payref")){
                            ((EditText)lview.findViewById(R.id.payment_detail)).setText(jsobj.optString("payref"));
                        }
                        if(jsobj.has("paynote")){
                            ((EditText)lview.findViewById(R.id.payment_note)).setText(jsobj.optString("paynote"));
                        }
                    }
                    registering=false;
                    builder.setView(lview);
                    builder.setPositiveButton("Update",paymentDetailClickListener)

                            .setNegativeButton("Payment", new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                       Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
                                                       context.startActivity(browserIntent);
                                                   }
                                               }
                            ).show();


                }
                break;
        }
        // last_index is reset for every command, after the switch.
        last_index = -1;
        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
        super.onPostAction(cmd, view, blocal);
    }



    /**
     * Returns null for every command, so no per-row views come from this class.
     */
    @Override
    protected  View InsertLayer(int cmd,JSONObject jsobj){


        return null;
    }

    /**
     * Reads both fields from lview, the dialog view inflated in onPostAction for 1000, URL-encodes
     * them and builds querystr. It then starts UPDATE_PAYMENT_REFERENCE, whose getUrl case keeps
     * this query string.
     */
    DialogInterface.OnClickListener paymentDetailClickListener

            = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    EditText edit = (EditText)lview.findViewById(R.id.payment_detail);
                    final String update_ref = edit.getText().toString();
                    Log.d("WWW","update_ref="+update_ref);
                    String id_binary="";
                    try{

                        id_binary = URLEncoder.encode(update_ref, "UTF-8");
                    }catch(UnsupportedEncodingException e){
                        Log.d("WW", e.getMessage());
                    }
                    // Reads the device/id meta entry through the BravivexApplication helper, the
                    // same entry getUniqueID reads through SolatApplication.
                    String device_id=BravivexApplication.getHelper(context).get_meta_data("device", "id");

                    querystr = "function_id="+String.valueOf(UPDATE_PAYMENT_REFERENCE)+"&userid="+userid+"&deviceid="+device_id+"&payref="+id_binary+"&fcm=1";
                    edit = (EditText)lview.findViewById(R.id.payment_note);
                    String update_note = edit.getText().toString();
                    Log.d("WWW","update_note="+update_note);
                    try{
                        id_binary = URLEncoder.encode(update_note, "UTF-8");
                    }catch(UnsupportedEncodingException e){
                        Log.d("WW",e.getMessage());
                    }
                    querystr=querystr+"&paynote="+id_binary;
                    showMsg("Wait...");
                    do_server_action(UPDATE_PAYMENT_REFERENCE,null,null);


                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
}
