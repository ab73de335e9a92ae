/*
 * Supplies LoadImageTask with pixels read through a URL stream and reports no rotation, so only
 * sampling, scaling, cropping and caching apply.
 */
package com.bravivex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LoadImageFileTask  extends LoadImageTask {
	public LoadImageFileTask(Context c, boolean docache, String uniqueid, Handler handler, String uri, float maxWidth, float maxheight, float ratio, int msgid, View view) {
		super(c, docache, uniqueid, handler, uri, maxWidth, maxheight, ratio, msgid, view);
	}
	
	@Override
	protected Bitmap decode(BitmapFactory.Options options) {
		try {
			Log.d("url", mUri  + " msg_id:" + msg_id);
		// A new stream is opened on every call because LoadImageTask decodes twice, once for
		// bounds and once for pixels; any failure is printed and yields null.
		InputStream in = new URL(mUri).openStream();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected int getImageOrientation() throws IOException {
		return 0;
	}
}
