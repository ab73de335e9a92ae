package com.ixremex.lib;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Simple AdListener which logs when ads are loaded.
 */
public class ToastAdListener extends AdListener {

  /**
   * Stored but not read by any of these callbacks.
   */
  private Context mContext;

  /**
   * Initializes the context for the listener.
   *
   * @param context Context of the activity that displays the ad.
   */
  public ToastAdListener(Context context) {
    super();
    mContext = context;
  }

  /**
   * Logs that an ad has been loaded.
   */
  @Override
  public void onAdLoaded() {
    Log.d("ads_network", String.format("onAdLoaded()"));
  }

  @Override
  public void onAdOpened() {
  }

  @Override
  public void onAdClosed() {
  }
}
