package com.ixremex.lib;

import android.content.Context;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The own-profile variant of UserProfile used by MyProfileActivity: the same profile scroller,
 * plus the phone-number verification (command 168). Each reply row goes to the host handler as
 * message 168: {"verify": 0} means a code was sent and has to be entered, otherwise "verified"
 * is 1 when the entered code matched.
 */
public class UserProfileView extends UserProfile {

	private static final int VERIFY_PHONE = 168;
	private String verify_code = "";
	private boolean verify_request = false;

	public UserProfileView(Context context, View view, String profile_id, String page_key) {
		super(context, view, profile_id, page_key);
	}

	/**
	 * request true asks the server to send a new code to the profile's phone; false checks the
	 * code the user entered.
	 */
	public void verify_phone_code(String code, boolean request) {
		// Kept in fields because the base class builds the request later through getUrl, which
		// receives only cmd.
		verify_code = code == null ? "" : code;
		verify_request = request;
		// false when another request is still running, and then nothing is sent.
		if (!do_svr_action(VERIFY_PHONE, null, null, true))
			showMsg("process busy!");
	}

	@Override
	protected String getUrl(int cmd, View v) {
		if (cmd == VERIFY_PHONE) {
			querystr = "function_id=" + VERIFY_PHONE + "&userid=" + userid + "&profile_id=" + profile_id
					+ "&request=" + (verify_request ? "1" : "0");
			try {
				// The code is URL-encoded, and an empty code is sent as "code=".
				querystr += "&code=" + java.net.URLEncoder.encode(verify_code, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
			}
			return nearby_svr + site + "/sc_functions.php";
		}
		return super.getUrl(cmd, v);
	}

	@Override
	protected void InsertItems(int cmd, View v, JSONArray jsonArray, int index) {
		if (cmd == VERIFY_PHONE) {
			try {
				// Every reply row is forwarded as message 168. A row that is not a JSON object is
				// skipped.
				send_message(VERIFY_PHONE, null, jsonArray.getJSONObject(index));
			} catch (JSONException e) {
			}
			return;
		}
		super.InsertItems(cmd, v, jsonArray, index);
	}
}
