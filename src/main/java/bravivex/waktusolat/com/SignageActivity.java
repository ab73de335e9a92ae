/*
 * Hides the action bar and, on devices reporting OpenGL ES 2.0 or later, makes the window
 * fullscreen, keeps the screen on and hides the navigation bar.
 */
package bravivex.waktusolat.com;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixremex.lib.simpleActivity;

public class SignageActivity extends simpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (actionBar != null) {
			actionBar.hide();
		}

		if (hasGLES20()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			View decorView = getWindow().getDecorView();

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	public boolean hasGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion packs the major version in the high 16 bits and the minor version in the
		// low 16. So 0x20000 is 2.0: 3.1 (0x30001) passes and 1.1 (0x10001) fails.
		return info.reqGlEsVersion >= 0x20000;
	}
}
