package com.ixremex.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.FileAsync;

import org.json.JSONObject;

/**
 * Server side of the signage configuration screen: the ChkServer requests it makes (venue
 * profile, per-prayer parameters, clock-theme saves), the files each prayer's parameters name
 * (downloaded through fileAsync), and the screen's scroll layer that holds the clock preview.
 * tag counts the prayer whose parameters are being asked for (1 Subuh ... 6 Jumaat).
 */
public class SignageView extends ChkServer {

	public DatabaseHandler mOpenHelper = null;
	public FileAsync fileAsync = null;
	public String venueid = "";
	public int tag = 1;
	public int init_cmd = 0;
	public boolean bfirst_loaded = false;
	protected View rootView = null;

	public SignageView(Context ctx, View rootView, String userid, String nearby_svr) {
		super(ctx, nearby_svr, "apps");
		this.rootView = rootView;
		// With no userid given, the one ChkServer set stays.
		if (userid != null && userid.length() > 0) this.userid = userid;
		mOpenHelper = BravivexApplication.getHelper(ctx);
		fileAsync = new FileAsync(ctx, null);
		TAG = "signageView";
	}

	/** Adds a view (the clock preview) at the top of the screen's scroll layer. */
	public void addLayerScrollView(View v) {
		if (rootView == null || v == null) return;
		LinearLayout rl = (LinearLayout) rootView.findViewById(R.id.big_frame);
		// Index 0 puts the preview above the views already in big_frame.
		if (rl != null) rl.addView(v, 0);
	}

	/**
	 * Downloads the files one prayer's parameters name: the plain keys (backgnd, prior_solat,
	 * during_azan, iqamah, solat) and the same keys prefixed with "prefix_".
	 */
	public void get_solat_files(JSONObject jobj, String prefix) {
		String[] keys = {"backgnd", "prior_solat", "during_azan", "iqamah", "solat", "isolat"};
		for (String key : keys) {
			// "isolat" is fetched only in its prefixed form. With prefix "p", the keys looked for
			// are "p_backgnd" through "p_isolat".
			if (!key.equals("isolat") && jobj.has(key)) {
				get_solat_file(jobj, key, "");
			}
			if (jobj.has(prefix + "_" + key)) {
				get_solat_file(jobj, key, prefix);
			}
		}
	}

	void get_solat_file(JSONObject solat_data, String key1, String prefix) {
		// The plain key "iqamah" reads "iqamah_fileloc". With prefix "p" it reads
		// "p_iqamah_fileloc" and "right_mode_p_iqamah".
		String key = prefix.isEmpty() ? key1 : prefix + "_" + key1;
		String solat_file = solat_data.optString(key + "_" + "fileloc");
		// Saved even when empty, so an empty fileloc overwrites the name stored before.
		mOpenHelper.save_meta_data("solat_file_" + venueid, key, solat_file);
		String key4 = "right_mode_" + key;
		// right_mode defaults to "0" when the parameters do not have it.
		mOpenHelper.save_meta_data("right_mode", key, solat_data.has(key4) ? solat_data.optString(key4) : "0");
		Log.d(TAG, "solat_file key:" + key + " file:" + solat_file);
		// A download starts only when a file is named.
		if (solat_file.length() > 0)
			fileAsync.do_svr_action("solat_param", key, solat_data.optString(key), solat_file,
					venueid + "_" + "solat", "2017-01-01", false);
	}
}
