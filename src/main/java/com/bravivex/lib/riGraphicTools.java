package com.bravivex.lib;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Shared GL program handles: sp_Image (plain textured quads) and sp_Text (textured quads tinted
 * by a per-vertex colour), both linked by GLRenderer.onSurfaceCreated and used by SceneSprite
 * and TextManager when they draw.
 */
public class riGraphicTools {
	private static final String tag = "riGraphicTools";

	/**
	 * These stay 0 until GLRenderer.onSurfaceCreated links the programs.
	 */
	public static int sp_Image;
	public static int sp_Text;

	/** Compiles one shader of the given type and returns its handle; a failure is logged. */
	public static int loadShader(int type, String shaderCode) {
		// GLES20 calls need a current GL context, so call this on the GL thread.
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// A failure is only logged; the handle is returned either way.
		if (compiled[0] == 0)
			Log.e(tag, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
}
