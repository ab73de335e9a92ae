/*
 * Shows the signage activation layout with the subtitle "Prayer Clock Display" and turns ads on.
 */
package bravivex.waktusolat.com;

import android.os.Bundle;

import com.ixremex.lib.baseActivity;

public class SignageActivationKey extends baseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signage_activation);

		actionBar.setSubtitle("Prayer Clock Display");
		activate_ads();

		getIntent().getExtras();

	}
}
