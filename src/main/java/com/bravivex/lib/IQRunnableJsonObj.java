package com.bravivex.lib;

import org.json.JSONObject;

/**
 * Runnable that produces a JSON object in the background and passes it to
 * {@link #onPostExecute(JSONObject)}.
 */
public class IQRunnableJsonObj implements java.lang.Runnable  { 
	
	public void run () {
			// Both steps run on the calling thread, one after the other.
			JSONObject resultArr = doInBackground();
			onPostExecute(resultArr);
	}
		
	protected JSONObject doInBackground(){
		return null;
	}
		
	protected void onPostExecute(JSONObject result){
		
	}
}
