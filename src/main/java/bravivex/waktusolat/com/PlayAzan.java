package bravivex.waktusolat.com;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLSurf;
import com.ixremex.lib.GLAzanPlay;
import com.ixremex.lib.PlayAzanCustom;

/**
 * The azan screen AzanPlayService opens while it plays (AzanPlayService.getAzanPlay): full
 * screen, kept on, drawn by GLAzanPlay (dial and countdown to the prayer). Started directly with
 * the azan extras (TYPE, FILE, TEST ... as NotificationSettingFragment does for a test), it hands
 * them to AzanPlayService, which plays them and brings this screen back. Leaving the screen stops
 * the azan.
 */
public class PlayAzan extends PlayAzanCustom {
	private static final String TAG = "playAzan";
	private GLSurf mGLView = null;
	private GLAzanPlay mRenderer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// These flags let the screen turn on and show over the lock screen when the azan starts.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.play_azan_opengl);
		readIntent(getIntent());

		mGLView = new GLSurf(this);
		mRenderer = new GLAzanPlay(this);
		mRenderer.solatcalc = new DSolatCalc(this);
		mRenderer.locality = Locality;
		mRenderer.mMsgHandler = mUpdateHandler;
		mGLView.mRenderer = mRenderer;
		mGLView.setRenderer(mRenderer);
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		LinearLayout view_field = (LinearLayout) findViewById(R.id.opengl_clock_id);
		view_field.addView(mGLView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Reads the hadith of the day; with opengl it comes back as message 201.
		setupWaktuSolat();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the newest extras rather than the launch ones.
		setIntent(intent);
		readIntent(intent);
	}

	private void readIntent(Intent intent) {
		// A missing WaktuStr keeps the previous value, but EMULATED resets to false when absent.
		if (intent.getStringExtra("WaktuStr") != null)
			WaktuStr = intent.getStringExtra("WaktuStr");
		emulated = intent.getBooleanExtra("EMULATED", false);
		// TYPE present means a start with azan extras. They are all forwarded to the service,
		// which then plays them.
		if (intent.hasExtra("TYPE")) {
			Log.d(TAG, "start azan " + WaktuStr + " TYPE:" + intent.getIntExtra("TYPE", 0));
			// The copy leaves this activity's intent untouched. setFlags(0) drops the activity
			// launch flags that came with it.
			Intent azan = new Intent(intent);
			azan.setClass(this, AzanPlayService.class);
			azan.setFlags(0);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
				startForegroundService(azan);
			else
				startService(azan);
		}
	}

	@Override
	protected void activity_handleMessage(final Message msg) {
		switch (msg.what) {
			case 200:
				if (mRenderer != null) {
					mRenderer.locality = Locality;
					mRenderer.GLT = GLT;
					mRenderer.GBT = GBT;
				}
				break;
			case 201:
				if (mRenderer != null && msg.obj != null)
					mRenderer.multiline = (String) msg.obj;
				break;
		}
	}

	@Override
	public void stopPlayer() {
		// This stops the whole AzanPlayService, so leaving the screen ends the azan itself.
		stopService(new Intent(this, AzanPlayService.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null)
			mGLView.onResume();
	}
}
