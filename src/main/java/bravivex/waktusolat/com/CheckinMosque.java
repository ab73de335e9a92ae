/*
 * Activity that only displays the upload_image layout, with no other behaviour.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.os.Bundle;

public class CheckinMosque extends Activity{
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.upload_image);
	
	     
	 }
}
