package com.bravivex.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The GL view that holds its renderer in the public field mRenderer, which the hosts set before
 * setRenderer. Touches go to the renderer's processTouchEvent; pause and resume are passed on,
 * the renderer's resume running on the GL thread.
 */
public class GLSurf extends GLSurfaceView {

	public GLRenderer mRenderer = null;

	public GLSurf(Context context) {
		super(context);
		// The renderers draw with GLES20, so the context version is set before setRenderer.
		setEGLContextClientVersion(2);
	}

	public GLSurf(Context context, AttributeSet attrs) {
		super(context, attrs);
		// GLSurfaceView throws IllegalStateException if this is called after setRenderer.
		setEGLContextClientVersion(2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRenderer != null)
			mRenderer.processTouchEvent(event);
		// Always true, so the view keeps getting the rest of the gesture even when no renderer is
		// set.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRenderer != null)
			mRenderer.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRenderer != null) {
			// The local copy makes the queued event use the renderer set at resume time, even if
			// mRenderer changes later.
			final GLRenderer renderer = mRenderer;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.onResume();
				}
			});
		}
	}
}
