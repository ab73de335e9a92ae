/*
 * Activity showing a user's e-wallet. After setting the subtitle and ads, it builds an EWalletView
 * over the content root, but only when the launching intent carries extras. The view gets the
 * userid extra, the helper's server address and this activity's update handler, then starts its
 * first load; without extras the screen stays empty.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;

import android.os.Bundle;

public class EWalletActivity extends baseActivity {
    private EWalletView ewalletview = null;
    private String userid="";
    private String nearby_svr = "https://www.nearby-server.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
        setContentView(R.layout.like_activity);
        actionBar.setSubtitle("e-Wallet");
        activate_ads();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userid = bundle.getString("userid");
            ewalletview = new EWalletView(this,findViewById(android.R.id.content),userid,nearby_svr);
            ewalletview.bfirst_loaded = false;
            ewalletview.mHandler = mUpdateHandler;
            ewalletview.firstLoad();
        }
    }
}
