/*
 * Supplies the app-specific pieces that AzanPlayCore asks for: the PlayAzan intent, the
 * notification-policy access check and the pending intent that opens MainActivity.
 */
package bravivex.waktusolat.com;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixremex.lib.AzanPlayCore;

public class AzanPlayService extends AzanPlayCore{
    public static final int MSG_REGISTER_CLIENT = 1;
    
    @Override
    public Intent getAzanPlay() {
    	return new Intent(this, PlayAzan.class);
    }
    
    @Override
    public boolean isNotificationPolicyAccessGranted(NotificationManager manager) {
    	return manager.isNotificationPolicyAccessGranted();
    }

    @Override
    public PendingIntent getActivity(Context mContext) {
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, and Android 12
    	// and later require a mutability flag such as FLAG_IMMUTABLE.
    	return PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
