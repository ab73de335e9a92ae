/*
 * Gives OnceServiceCore an intent that targets this same service class.
 */
package bravivex.waktusolat.com;

import android.content.Intent;

import com.ixremex.lib.OnceServiceCore;

public class OnceService extends OnceServiceCore {
	private boolean portrait_orientation = false;

	@Override
	public Intent getService() {
		return new Intent(this, OnceService.class);		
	}

}
