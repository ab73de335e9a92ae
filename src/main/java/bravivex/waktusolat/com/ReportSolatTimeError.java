/*
 * Activity that only shows the custom_playazan layout, with no handlers or result.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.os.Bundle;

public class ReportSolatTimeError extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_playazan);
	}
}
