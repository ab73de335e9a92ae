/*
 * A full-screen OpenGL page. On devices reporting OpenGL ES 2.0 it keeps the screen on and hides
 * the action bar. It adds a GLSurf view of screen-width size, drawn continuously by
 * GLNewWaktuSolat. Renderer messages go through UpdateHandler to activity_handleMessage, which has
 * no cases here. A dim-screen wake lock is acquired in onResume and released in onPause.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravivex.lib.GLSurf;

public class AutoQuranSettingActivity extends simpleActivity {

	protected Vibrator vb = null;
	
	public GLSurf mGLView = null;
	public GLNewWaktuSolat mRenderer = null;
	protected UpdateHandler mUpdateHandler = new UpdateHandler();
	
	private PowerManager.WakeLock wl;
	
	/**
	 * Forwards every message to activity_handleMessage, so a subclass can handle them by
	 * overriding that one method.
	 */
	class UpdateHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			activity_handleMessage(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_quran);
		vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		if(hasGLES20()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			actionBar.hide();
			mGLView = new GLSurf(this);
			mRenderer = new GLNewWaktuSolat(this);
			mGLView.mRenderer = mRenderer;
			mGLView.setRenderer(mRenderer);
			mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			mRenderer.mMsgHandler = mUpdateHandler;
			LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// Example: a 1080-pixel-wide screen gives 145.8, truncated to 145, so the view is 1080
			// by 1225.
			int glHeight = (int)(screenWidth*0.135f);
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(screenWidth, screenWidth + glHeight);
			top_layout.addView(mGLView,rparams);
		}
		// The wake lock is created whether or not GL is available, so onPause and onResume always
		// have one to use.
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DoNjfdhotDimScreen");
	}
	
	protected void activity_handleMessage(Message msg)
	{
		
		try{
			switch(msg.what){
			
			}
		}
		catch(Exception e){}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// mGLView is null when the device lacks OpenGL ES 2.0.
		if(mGLView!=null)mGLView.onPause();
		wl.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mGLView!=null) mGLView.onResume();
		wl.acquire();
	}
	
	private boolean hasGLES20(){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    ConfigurationInfo info = am.getDeviceConfigurationInfo();
	    // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means version
	    // 2.0.
	    return info.reqGlEsVersion >= 0x20000;
	}
}
