/*
 * Screen listing who liked a post: it reads the viewer's userid and post_ID from the intent extras
 * and hands them to a Liker that fills the layout.
 */
package com.ixremex.lib;

import android.os.Bundle;

import com.bravivex.lib.BravivexApplication;

public class LikeActivity extends simpleActivity {
    private Liker liker=null;
    private String userid="";
    private String nearby_svr = "https://www.app-server.example/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_activity);
        actionBar.setSubtitle("Likers");
        activate_ads();
        nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userid = extras.getString("userid");
            liker=new Liker(this,findViewById(android.R.id.content),userid,nearby_svr);
            // post_ID must be set before firstLoad, because Liker loads only when post_ID is above
            // zero.
            liker.post_ID= extras.getInt("post_ID");
            liker.firstLoad();
        }
    }
}
