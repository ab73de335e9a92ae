/*
 * Shows a venue's doctors as cards inside a scrolling container that the base scroller manages. A
 * search clears the list, builds the request query itself and sends action 148. Action 172 is the
 * initial command, and getUrl builds its query. Rows from action 148 go to the base class
 * InsertItems, and InsertLayer builds a card for a row. Rows from action 172 are not drawn; each
 * one is forwarded through send_message. The appointment button on a card sends message 1000, or
 * 2000 when change is set.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDoctorView   extends baseScroller  {

	/**
	 * Path segment placed between nearby_svr and the script name when getUrl builds URLs.
	 */
	protected String site="apps";
	/**
	 * Base server address from the constructor's svr2; both actions are sent here rather than to
	 * svr.
	 */
	protected String nearby_svr;

	public String venueid;

	public String sync_date;

	/**
	 * Reset to zero on every search.
	 */
	int total_event = 0;

	public DatabaseHandler mOpenHelper;


	/**
	 * When true, card buttons show change_text and clicks send 2000 instead of 1000.
	 */
	public boolean change = false;

	public String change_text="";


	/**
	 * top_anchor must contain fragment_scroll_id and big_frame, because both are looked up and
	 * cast before the base constructor runs.
	 */
	public FindDoctorView(Context context, View top_anchor, String svr, String svr2,
			String venueid)  {

		super(context, top_anchor, (MyScrollView) top_anchor
				.findViewById(R.id.fragment_scroll_id),
				(LinearLayout) top_anchor
						.findViewById(R.id.big_frame),
				svr, "id", true, true,true);

		top_scroll=false;
		bot_scroll=false;
		// Action 172 is the initial command; getUrl builds its query because nothing else sets
		// querystr for it.
		init_cmd=172;


		// Fixed value that is only logged here.
		sync_date="2017-01-01";

		nearby_svr=svr2;
		mOpenHelper = BravivexApplication.getHelper(context);

		this.venueid=venueid;

		Log.d("actif", "sync_date:" + sync_date);

	}

	@Override
	protected boolean firstload_cond() {

		// Allows a single first load, not while a load is running and only once userid is set.
		return !bfirst_loaded && !bloading&& userid != null;
	}

	/**
	 * Starts a fresh search, so earlier results and the counter are cleared first.
	 */
	public void search_doctor(String txt) {

		total_event=0;
		this.Clear();

		try {
			// A space becomes "+", so "John Lee" is sent as txt=John+Lee; if encoding fails, no
			// request is sent.
			String enc=URLEncoder.encode(txt, "UTF-8");
			querystr= "function_id=" + String.valueOf(148) + "&userid=" + userid+ "&venueid=" + this.venueid + "&txt=" + enc;
			// querystr must already be set, because getUrl's case 148 only returns the URL.
			do_svr_action(148,null,null,true);
		} catch (UnsupportedEncodingException e) {


		}

	}

	@Override
	protected String getUrl(int action_id,View v) {

		String retvar = null;

		// Both actions use the same script and differ only by function_id; any other id returns
		// null.
		switch (action_id) {

			case 148:

				retvar = nearby_svr + site
						+ "/sc_functions.php";

				break;

			case 172:

				retvar = nearby_svr + site
						+ "/sc_functions.php";


				 // Uses moduleid 100 together with the user and venue.
				 querystr= "function_id=" + String.valueOf(172) + "&userid=" + userid+ "&moduleid=100" + "&venueid=" + venueid;

				break;


		}

		return retvar;
	}

	@Override
	protected View InsertLayer(int action_id,JSONObject JSonObj)

	{

		View ret = null;

		try {
			LayoutInflater inflate = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);




			// Inflated without a parent, so the caller adds the card to the list.
			ret = inflate.inflate(R.layout.doctor_layout, null);


			// The row's JSON rides on the card, and the button's click handler reads it back.
			ret.setTag(JSonObj);

			AQuery aq = new AQuery(ret);


			String profile_url=JSonObj.optString("profile_url");

			// shows the profile picture cropped to a circle
			BitmapAjaxCallback bac = new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					// Replaces AQuery's default image handling so the loaded bitmap is shown
					// cropped to a circle.
					iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
				}
			};


			// A ratio of 1 keeps the image view square.
			bac.url(profile_url).animation(AQuery.FADE_IN).ratio(1);

			aq.id(R.id.profile_img).image(bac);

			// optString gives "" for a missing key, so a row with title "Dr" and no name shows "Dr
			// ".
			String doc_title=JSonObj.optString("title") + " " + JSonObj.optString("name") ;

			aq.id(R.id.doctor_name).text(doc_title);

			aq.id(R.id.doctor_clinic).text(JSonObj.optString("subclinic"));

			aq.id(R.id.doctor_expertise).text(JSonObj.optString("expert"));

			aq.id(R.id.doctor_qualification).text(JSonObj.optString("qualification"));


			Button btn=(Button)ret.findViewById(R.id.make_appointment);

			// Click handling goes from button to card (this tag) to JSON (the card's tag).
			btn.setTag(ret);

			if (change)
				btn.setText(this.change_text);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {


					// Users who are not signed in get a prompt and no message is sent.
					if (FindDoctorView.this.userid.length()==0) {
						FindDoctorView.this.showMsg("Please Sign-in");
						return;
					}

					String phone_verified = FindDoctorView.this.mOpenHelper.get_meta_data(FindDoctorView.this.userid, "phone_verified");
					// phone verification is not enforced
					phone_verified = "1";

					if (!phone_verified.equals("1")) {

						if (!change) {
							FindDoctorView.this.showMsg("Please verify your phone number");
							return;
						}
					}

					View x = (View) view.getTag();
					JSONObject tag=(JSONObject) x.getTag();

					// 1000 asks for a new appointment; 2000 is sent in change mode, and both carry
					// the doctor's row.
					if (!change)
						FindDoctorView.this.send_message(1000, null,(Object) tag);
					else
						FindDoctorView.this.send_message(2000, null,(Object) tag);
					return;

				}
			});


			// Each of the three queue rows has q, c and w fields, and each field is set only when
			// its key exists, so the layout's default text stays otherwise.
			if (JSonObj.has("queue_info1_q")){
				aq.id(R.id.queue_info1_q).text(JSonObj.optString("queue_info1_q"));
			}

			if (JSonObj.has("queue_info1_c")){
				aq.id(R.id.queue_info1_c).text(JSonObj.optString("queue_info1_c"));
			}

			if (JSonObj.has("queue_info1_w")){
				aq.id(R.id.queue_info1_w).text(JSonObj.optString("queue_info1_w"));
			}

			if (JSonObj.has("queue_info2_q")){
				aq.id(R.id.queue_info2_q).text(JSonObj.optString("queue_info2_q"));
			}

			if (JSonObj.has("queue_info2_c")){
				aq.id(R.id.queue_info2_c).text(JSonObj.optString("queue_info2_c"));
			}

			if (JSonObj.has("queue_info2_w")){
				aq.id(R.id.queue_info2_w).text(JSonObj.optString("queue_info2_w"));
			}

			if (JSonObj.has("queue_info3_q")){
				aq.id(R.id.queue_info3_q).text(JSonObj.optString("queue_info3_q"));
			}

			if (JSonObj.has("queue_info3_c")){
				aq.id(R.id.queue_info3_c).text(JSonObj.optString("queue_info3_c"));
			}

			if (JSonObj.has("queue_info3_w")){
				aq.id(R.id.queue_info3_w).text(JSonObj.optString("queue_info3_w"));
			}


		} catch (NullPointerException  e) {
		}


		return ret;
	}


	@Override
	protected void onPostAction(int action_id,View inflaterView,boolean anything_added) {

		// After either load the title view is hidden, if there is one.
		if (action_id==148 || action_id == 172 ) {

			if (this.TitleView!=null)
				this.TitleView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void InsertItems(int action_id,View inflaterView,JSONArray JArray,int index)  {
		switch(action_id) {
			// Search rows are handed to the base class for display.
			case 148:

				JSONObject e = null;


				try {
					e = JArray.getJSONObject(index);


				} catch (JSONException ex) {

				}

				super.InsertItems(action_id,inflaterView,JArray,index);
				break;

			// Rows from the initial command are not shown; each is forwarded as message 172 with
			// its JSON, and a row that fails to parse is skipped.
			case 172:

				try {
					e = JArray.getJSONObject(index);

					send_message(172,null,(Object) e);

				} catch (JSONException ex) {

				}

				break;

		}

	}



}
