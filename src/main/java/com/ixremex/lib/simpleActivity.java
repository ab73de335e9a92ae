package com.ixremex.lib;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bravivex.lib.BravivexApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Plain AppCompat screen base: keeps the support action bar in actionBar and switches the
 * screen's banner ad (R.id.adView1 inside R.id.event_list_buttons3) on or off.
 */
public class simpleActivity extends AppCompatActivity {

	protected ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the theme provides no action bar, which is why subclasses check it before use.
		actionBar = getSupportActionBar();
	}

	/**
	 * Shows the banner ad unless the app is activated. isActivate() returns true when the app
	 * is NOT activated, so true means ads are shown.
	 */
	protected void activate_ads() {
		boolean bAd = BravivexApplication.getHelper(this).isActivate();
		if (bAd) {
			AdView adView = (AdView) findViewById(R.id.adView1);
			if (adView != null) {
				// Ad load events are reported through ToastAdListener.
				adView.setAdListener(new ToastAdListener(this));
				adView.loadAd(new AdRequest.Builder().build());
			}
		} else {
			disable_ads();
		}
	}

	/**
	 * Removes the banner ad and its container from the screen.
	 */
	protected void disable_ads() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.event_list_buttons3);
		View adView = findViewById(R.id.adView1);
		if (adView != null) {
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
			// Once removed, findViewById no longer finds the ad, so a second call only hides the
			// container. Calling it again does no harm.
			if (layout != null) layout.removeView(adView);
		}
		if (layout != null) layout.setVisibility(View.GONE);
	}

	public void showMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// Halving the default offsets moves the toast nearer the exact centre.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}
}
