/*
 * Shows the license agreement screen: it reads the server base from the application helper, turns
 * ads off, and passes the content view to an EULAView whose first load fetches and lists the
 * agreement sections.
 */
package bravivex.waktusolat.com;

import android.os.Bundle;

import com.ixremex.lib.baseActivity;

public class EULAActivity extends baseActivity {
	private static String TAG = "eulaActivity";
	private EULAView eulaView; 
	private String nearby_svr="https://www.appserver.example/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.privacy_actvity);
			actionBar.setSubtitle("End User License Agreement");
			nearby_svr = SolatApplication.getHelper(this).get_nearby_svr();
		    disable_ads();
		    eulaView = new EULAView(EULAActivity.this, findViewById(android.R.id.content),"", nearby_svr); 
			eulaView.mHandler = mUpdateHandler;
			// EULAView's firstload_cond needs this false, with no load running, before it reports
			// the view ready for its first load.
			eulaView.bfirst_loaded = false;
			eulaView.firstLoad();
	}	

}
