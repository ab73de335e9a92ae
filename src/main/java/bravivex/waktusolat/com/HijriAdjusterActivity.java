/*
 * Shows the user_profile layout with ads enabled, subtitled Hijri Adjuster.
 */
package bravivex.waktusolat.com;

import android.os.Bundle;

import com.ixremex.lib.baseActivity;

public class HijriAdjusterActivity extends baseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		activate_ads();
		getIntent().getExtras();
		actionBar.setSubtitle("Hijri Adjuster");	
	}
	
	

}
