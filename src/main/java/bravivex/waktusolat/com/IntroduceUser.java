/*
 * Shows the user's referrals as cards below a loading header, fetches them from a server on a
 * worker thread, and lets the user email or delete each one. onCreateView puts the header at
 * position 0 and, if the "loadnow" argument is set, calls LoadNow, which clears old cards and
 * starts getNearByMosque. That task adds one card for each mode-100 row and saves the mode-101
 * active count in shared preferences. A confirmed delete runs DeleteReferralTask; on success it
 * posts message 100 to UpdateHandler, which clears the cards and fetches again. DayArrays,
 * card_index and the child order of rl change together.
 */
package bravivex.waktusolat.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.JSONfunctions;
import com.ixremex.lib.CheckinFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceUser extends Fragment {
    /**
     * Default shared preferences, reassigned in onCreateView and again before the active count is
     * written. It is static, so every instance of this fragment shares it.
     */
    static SharedPreferences settings;
    private boolean isNotActivate;
    protected AQuery listAq;
    private boolean binit = false;
    private LinearLayout rl;
    private AdView adView = null;
    private boolean noAds = false;
    /**
     * Sent as the userid value in both server requests and handed to the referral dialog. It stays
     * empty unless something outside this class assigns it.
     */
    public String userid = "";
    public String phone = "";
    public CheckinFragment df = null;
    private boolean my_masjid = true;
    /**
     * Base address for the PHP endpoints. onCreateView replaces this default with the value from
     * the application's database helper.
     */
    private String nearby_svr = "http://www.prayerserver.example/";

    private boolean done_retrieving = false;
    private boolean is_removed=false;
    private TextView totalactive;
    /**
     * Referral id of the card whose remove or email button was pressed last. DeleteReferralTask
     * reads this field when it runs instead of taking the id as an argument.
     */
    private String referid="";
    /**
     * Reloads the list when it receives message 100. It is also handed to the ReferralEmailAddr
     * dialog.
     */
    public UpdateHandler mUpdateHandler = new UpdateHandler();
    /**
     * These two flags guard LoadNow. bfirst_loaded limits it to one run per onCreateView, and
     * bloading blocks it while a fetch is flagged.
     */
    public boolean bloading = false;
    public boolean bfirst_loaded = false;
    private boolean loadnow=false;
    public View TitleView = null;

    int horiz_index = 0;
    /**
     * Position in rl where the next card goes. It starts at 1 after the header and moves up and
     * down together with DayArrays.
     */
    int card_index = 0;
    private int mode = 0;
    public Handler mHandler = null;
    /**
     * Every view placed for display, with the loading header first. Clear never removes index 0,
     * and onConfigurationChanged resizes the views by their index.
     */
    private ArrayList<View> DayArrays = null;

    /**
     * The server's "result" text from the last delete. It is written on the worker thread and
     * shown as a toast in onPostExecute.
     */
    private String resultstr="";


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bloading = false;
        bfirst_loaded = false;
        loadnow=false;

        DayArrays = new ArrayList<>();
        View v = inflater.inflate(R.layout.introducer, container, false);
        Bundle args = getArguments();
        // getArguments() must not be null here; a fragment created without arguments throws at
        // this line.
        loadnow = args.getBoolean("loadnow", false);
        nearby_svr=SolatApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();


        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        totalactive=(TextView) v.findViewById(R.id.id_total_active);
        Button addref=(Button) v.findViewById(R.id.add_referral);

        // Opens the ReferralEmailAddr dialog and gives it this fragment's handler, userid and
        // phone.
        addref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferralEmailAddr df = new ReferralEmailAddr();
                df.mContext = getActivity();
                df.mHandler = mUpdateHandler;
                df.userid = userid;
                df.phone = phone;
                df.show(getActivity().getSupportFragmentManager(), "MyDF");
            }
        });

        rl = (LinearLayout) v.findViewById(R.id.big_frame);

        LayoutInflater rl_inflater = (LayoutInflater) inflater;
        View myday = rl_inflater.inflate(R.layout.layerui, null);
        // xwidth must be set before InsertTitle, because InsertTitle sizes the loading row to this
        // width.
        xwidth = getWidth(this.getActivity());
        yheight = 730;
        TitleView = InsertTitle(myday);
        DayArrays.add(TitleView);
        // The header card goes to position 0 of rl. Clear keeps it because it only ever removes
        // position 1.
        rl.addView(myday, card_index);
        card_index++;
        yheight = 330;

        // If loadnow is false, something else must call LoadNow later. LoadNow depends on
        // TitleView having been set above.
        if (loadnow)
            LoadNow();

        return v;
    }

    int xwidth=0,yheight=0;

    @SuppressWarnings("deprecation")
    public static int getWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
        // Stretches every row to the new width. The first and last views get a fixed height of 45
        // px and the rest wrap their content. Example: with three views, indices 0 and 2 get 45 px
        // and index 1 wraps.
        xwidth = getWidth(this.getActivity());
        for (int i = 0; i < DayArrays.size(); i++) {
            LinearLayout ll = (LinearLayout) DayArrays.get(i).findViewById(R.id.layoutday);
            LinearLayout.LayoutParams px = null;
            if (i == 0 || i == DayArrays.size() - 1)
                px = new LinearLayout.LayoutParams(xwidth, 45);
            else
                px = new LinearLayout.LayoutParams(xwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(px);

        }
    }
    /**
     * Reads the device id stored in the application's database helper under meta keys "device" and
     * "id". Nothing here creates an id.
     */
    public static String getUniqueID(Context mContext) {
        com.bravivex.lib.DatabaseHandler helper=SolatApplication.getHelper(mContext);

        String uniqueID=helper.get_meta_data("device","id");
        return uniqueID;
    }

    /**
     * Builds one referral card from a server row. The JSON object is set as the tag of the card
     * and of both buttons, so each click handler reads its row from the clicked view. The card is
     * inserted at card_index, after the header and any earlier cards. A NullPointerException, for
     * example when getActivity() returns null after the fragment is detached, silently drops the
     * card.
     */
    void InsertNewsLayer(JSONObject oj) {
        try {
            LayoutInflater rl_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myday = rl_inflater.inflate(R.layout.referral_grid, null);
            myday.setTag(oj);

            Button bt = (Button) myday.findViewById(R.id.remove_referral);
            bt.setTag(oj);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject oj=(JSONObject) v.getTag();
                    // Saves the id so that the shared dialog listener, and then
                    // DeleteReferralTask, know which row to delete.
                    referid=oj.optString("referid");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });

            Button bt1 = (Button) myday.findViewById(R.id.email_referral);
            bt1.setTag(oj);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject oj=(JSONObject) v.getTag();
                    // The referral id is also used as the recipient address of the email.
                    referid=oj.optString("referid");

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{referid});
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
                    // The email body is built from the app name, the feature string and the store
                    // page for this package.
                    String emailbody="\nLet me recommend you this "+getResources().getString(R.string.app_name)+" app\n\n";
                    emailbody+=getResources().getString(R.string.feature)+"\n\n";
                    emailbody+="https://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"\n\n";
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailbody);
                    startActivity(emailIntent);
                }
            });


            // optString returns "" for a missing key and "null" for a JSON null. In either case
            // the card uses a default icon.
            String image_link = oj.optString("url_link");
            if (image_link.length() == 0 || image_link.equals("null"))
                image_link = "https://foursquare.com/img/categories/building/default_88.png";

            // Maps the row's fields onto the card: referid, then displayname followed by astatus,
            // then aktif, then the image.
            AQuery aq = new AQuery(myday);
            (aq.id(R.id.tv_file_desc)).text(oj.optString("referid"));
            (aq.id(R.id.tv_following)).text(oj.optString("displayname")+" "+oj.optString("astatus"));
            (aq.id(R.id.tv_admin)).text(oj.optString("aktif"));

            (aq.id(R.id.mosque_image).progress(null)).image(image_link, true, true, 0, 0, null, 0, 1.0f);

            // The view and its list entry are added together so that Clear and
            // onConfigurationChanged stay aligned with rl.
            rl.addView(myday, card_index);
            DayArrays.add(myday);
            card_index++;
        } catch (NullPointerException e) {
        }
    }

    private void showMsg(String msg) {
        Toast toast = Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG);
        // Centers the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
        toast.show();
    }
    public void LoadNow() {
        // Returns early if the view is not built, a load already started since onCreateView, or a
        // fetch is flagged. Only a call that passes all three checks clears the cards and fetches.
        if (TitleView==null || bfirst_loaded || bloading) return;
        bfirst_loaded = true;
        Clear();
        TitleView.setVisibility(View.VISIBLE);
        bloading = true;
        // Runs on the thread pool executor, so this task does not wait behind other AsyncTasks.
        new getNearByMosque().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());

    }
    /**
     * One listener serves every card's confirmation dialog. "Yes" starts DeleteReferralTask with
     * 100, the code UpdateHandler answers by reloading.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    new DeleteReferralTask(100).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Adds the shared loading layout into the layer_id row of the given card and sizes its
     * layoutday child to xwidth by 70 px. It returns the loading view, which LoadNow shows and the
     * fetch hides.
     */
    View InsertTitle(View v) {
        horiz_index = 0;
        LayoutInflater rl_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myday = rl_inflater.inflate(com.bravivex.lib.R.layout.loading, null);
        ((LinearLayout) v.findViewById(R.id.layer_id)).addView(myday, horiz_index);
        LinearLayout ll = (LinearLayout) myday.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams px = new LinearLayout.LayoutParams(xwidth, 70);
        ll.setLayoutParams(px);
        horiz_index++;
        return myday;
    }

    /**
     * Removes cards until only the header remains, taking index 1 from both rl and DayArrays on
     * each pass. Example: with the header plus three cards, three passes bring card_index from 4
     * down to 1.
     */
    public void Clear() {
        if (DayArrays != null) {
            while (DayArrays.size() > 1) {
                View oday = (View) DayArrays.get(1);
                rl.removeViewAt(1);
                DayArrays.remove(1);
                card_index--;
            }
        }
    }
    /**
     * Fetches the user's referral rows. The parsed array is kept in the jArray field for
     * onPostExecute, and doInBackground always returns null.
     */
    public class getNearByMosque extends AsyncTask<Context, Void, JSONObject> {
        JSONArray jArray = null;

        getNearByMosque() {
        }

        @Override
        protected JSONObject doInBackground(Context... ctx) {
            String uri;
            uri=nearby_svr + "bravivex/get_referral.php?userid="+userid;

            Log.d("WS", uri);
            try {
                Thread.currentThread()
                        .setContextClassLoader(this.getClass().getClassLoader());
                jArray = JSONfunctions.getJSONfromURL(uri);
                // A null array means the request or the parse failed. onPostExecute then only
                // hides the loading view.
                if (jArray == null)
                    return null;
                // toString(4) can throw JSONException; the catch below then sets the array to
                // null, so nothing is shown.
                Log.d("WS", jArray.toString(4));
            } catch (JSONException ex) {
                jArray=null;
            } catch (Exception ex) {
                jArray=null;
            }

            return null;
        }


        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final JSONObject results) {
            // The loading view is hidden first, so it disappears even when the fetch failed.
            TitleView.setVisibility(View.GONE);
            if (jArray == null) return;
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject oj = jArray.getJSONObject(i);
                    // The mode field separates the rows: 100 is a referral card, and 101 carries
                    // the active count in icount.
                    if (oj.optInt("mode") == 100) {
                        InsertNewsLayer(oj);
                    }
                    if (oj.optInt("mode") == 101) {
                        int active=oj.optInt("icount");
                        totalactive.setText("Total Active:"+String.valueOf(active));

                        // When the fragment is detached, continue skips only the preference write;
                        // the label has already been updated.
                        if (getActivity() == null) continue;
                        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor1 = settings.edit();
                        editor1.putInt("ACTIVE", active);
                        editor1.commit();
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Uses the looper of the thread that creates the fragment, because it is built in a field
     * initializer. Only message 100 does anything: it clears the cards and fetches again,
     * bypassing LoadNow's guards.
     */
    class UpdateHandler extends Handler {

        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case 100:
                        bloading = true;
                        Clear();
                        new getNearByMosque().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getActivity());

                        break;
                }
            }catch (Exception e) {
                // Any exception from the reload is logged with its message code instead of
                // reaching the looper.
                Log.e("CBACT", "Message Handler=" + String.valueOf(msg.what) + " err=" + e.getMessage());
            }

        }
    }

    /**
     * Asks the server to delete the current referid. On success it sends nextid to UpdateHandler;
     * a value of 0 or less skips both the toast and the reload.
     */
    public class DeleteReferralTask extends AsyncTask<Context, Void, Boolean> {
        int nextid;
        DeleteReferralTask(int next) {
            super();
            nextid=next;
        }

        @Override
        protected Boolean doInBackground(Context... ctx) {
            String uri;
            JSONfunctions fungsi=new JSONfunctions();
            JSONArray jArray = null;

            try {
                // Both ids are URL-encoded as UTF-8. delete=1 is sent to the same add_referral
                // endpoint.
                String urlParameters ="userid="+ URLEncoder.encode(userid,"UTF-8");
                urlParameters+="&referid="+URLEncoder.encode(referid,"UTF-8");
                urlParameters+="&delete=1";
                Log.d("WS", urlParameters);
                uri=nearby_svr+ "bravivex/add_referral.php?"+urlParameters;
                jArray = fungsi.getJSONfromURL(uri);
                // Any non-empty array counts as success. The first row's "result" text, or "" if
                // it is missing, becomes the toast, and a JSONException here still returns true.
                if (jArray != null && jArray.length()>0) {
                    try {
                        JSONObject oj = jArray.getJSONObject(0);
                        resultstr = oj.optString("result");
                    } catch (JSONException e) {
                    }
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (jArray != null && jArray.length()>0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
        }


        @Override
        protected void onPostExecute(final Boolean results) {

            if (results) {
                if (nextid>0) {
                    showMsg(resultstr);
                    Message msg=new Message();
                    msg.what=nextid;
                    mUpdateHandler.sendMessage(msg);
                }
            } else {
                // Any failure shows the same fixed "Login failed!" toast.
                showMsg("Login failed!");
            }
        }


    }


}
