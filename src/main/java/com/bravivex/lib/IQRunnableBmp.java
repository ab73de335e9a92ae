package com.bravivex.lib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Runnable that produces a bitmap in the background and either posts it to a
 * handler or hands it to {@link #onPostExecute(Bitmap)}.
 */
public class IQRunnableBmp implements java.lang.Runnable  { 
	
	/** The m core handler. */
	public Handler mCoreHandler = null;
	
	/** The cmdid. */
	public int cmdid = 100;
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run () {			
			// The result is produced on the thread that calls run(); only the handler path moves
			// it to the handler's thread.
			Bitmap resultArr = doInBackground();		
			if (mCoreHandler != null) {
				Message msg = new Message();
				msg.what = cmdid;
				msg.obj = resultArr;
				mCoreHandler.sendMessage(msg);
			} else {
					// Without a handler, onPostExecute runs on this same background thread, not
					// the UI thread.
					onPostExecute(resultArr);
			}
	}
		
	/**
	 * Do in background.
	 *
	 * @return the bitmap
	 */
	protected Bitmap doInBackground(){
		return null;
	}
		
	/**
	 * On post execute.
	 *
	 * @param result the result
	 */
	protected void onPostExecute(Bitmap result){
		
	}
}
