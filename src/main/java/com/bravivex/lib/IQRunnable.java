package com.bravivex.lib;

/**
 * Runnable that does its work in {@link #doInBackground()} and hands the outcome to
 * {@link #onPostExecute(Boolean)}. Both steps run on the thread that calls run().
 */
public class IQRunnable implements java.lang.Runnable  { 
	
	public void run () {
			boolean result = doInBackground();
			onPostExecute(result);
	}
		
	/**
	 * The default reports failure; subclasses do the work here.
	 */
	protected boolean doInBackground(){
		return false;
	}
		
	/**
	 * Runs on the same thread as doInBackground, right after it returns.
	 */
	protected void onPostExecute(Boolean result){
		
	}
}
