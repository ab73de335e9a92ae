package com.bravivex.lib;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;

/**
 * Runnable that produces a JSON array in the background and either hands it to
 * {@link #onPostExecute(JSONArray)} or posts it to a handler.
 */
public class IQRunnableJson implements java.lang.Runnable  { 
	public Handler mCoreHandler = null;
	public boolean thread_safe = true;
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run () {			
			JSONArray resultArr = doInBackground();
			// When thread_safe is true (the default) onPostExecute runs on the background thread
			// and the handler is ignored.
			if (thread_safe) {
					onPostExecute(resultArr);
			} else {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = resultArr;
				// If no handler is set, the result is dropped silently on this path.
				if (mCoreHandler != null) {
					mCoreHandler.sendMessage(msg);
				}
			}			
	}
		
	/**
	 * Do in background.
	 *
	 * @return the jSON array
	 */
	protected JSONArray doInBackground(){
		return null;
	}
		
	/**
	 * On post execute.
	 *
	 * @param result the result
	 */
	protected void onPostExecute(JSONArray result){
		
	}
}
