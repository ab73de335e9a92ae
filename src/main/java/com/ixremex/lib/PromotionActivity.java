/*
 * Shows a list of promotion or service entries fetched from a server, and sends a double-tapped
 * entry's image on to a crop screen. onCreate reads the server address and sets up the toolbar.
 * Only when the launching intent carries extras does it build a PromotionView from the module and
 * venue in those extras, give it the activity's update handler, and call firstLoad and then
 * sync_server. The view later posts a loaded bitmap back through that handler.
 * activity_handleMessage writes the bitmap as a PNG and starts CropResizeActivity on it, then
 * clears the view's bshowing flag so another double tap can load.
 */
package com.ixremex.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class PromotionActivity extends baseActivity{
    private PromotionView promotionview=null;
    /**
     * Stays empty and is passed to PromotionView; its firstload_cond only tests for null, so the
     * empty string still allows the first load.
     */
    private String userid="";
    private String venueid="";
    private String nearby_svr="https://www.promo-server.example/";
    private String nearby_svr2="https://www.promo-server.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both servers are the one the settings name.
        nearby_svr = nearby_svr2 = BravivexApplication.getHelper(this).get_nearby_svr();

        setContentView(R.layout.promotion_activity);
        disable_ads();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setSubtitle("Promotions");
        Bundle bundle=getIntent().getExtras();
        if(bundle != null){
            // pick one of the two servers at random
            if((new Random()).nextInt(2)==1)
                nearby_svr=nearby_svr2;
            // Defaults to "package". PromotionView appends it to the query as "<module_id>=1" and
            // shows only entries whose field of that name is "1".
            String module_id=bundle.getString("module_id","package");
            if(module_id.equals("package"))
                toolbar.setSubtitle("Services");
            venueid=bundle.getString("venueid","");
            promotionview=new PromotionView(this,findViewById(android.R.id.content),userid,nearby_svr,module_id,venueid);
            promotionview.bfirst_loaded = false;

            // Must be set before any card can be double-tapped, because the image task posts its
            // result to this handler.
            promotionview.mHandler = mUpdateHandler;

                promotionview.firstLoad();
            promotionview.sync_server();
        }


    }

    @Override
    protected void activity_handleMessage(Message msg) {

        try {
            Log.d("promoapp", "activity_handleMessage:" + msg.what);
            final Bitmap resizedbitmap;
            switch (msg.what) {
                // image loaded after a double tap in PromotionView
                case 912:
                    resizedbitmap=(Bitmap)msg.obj;
                    try {
                        // Uses a fixed name, so each double tap overwrites the previous file;
                        // CropResizeActivity gets only the name, not the full path.
                        File file = new File(BravivexApplication.get_external_path(), "crop_img.png");
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            resizedbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                            Intent intent = new Intent(this,CropResizeActivity.class);
                            intent.putExtra("file","crop_img.png");
                            intent.putExtra("width_ratio",0.80f);
                            // Matches the 1.777778 ratio PromotionView used when it sized the
                            // loaded image.
                            intent.putExtra("aspect_ratio",1.777778f);
                            intent.putExtra("resize_only",true);
                            intent.putExtra("transparent_adjust",false);
                            // Together with width_ratio this lets the crop width range from 0.65
                            // to 0.80.
                            intent.putExtra("min_width_ratio",0.65f);
                            startActivity(intent);


                        } catch (IOException e) {

                        }
                        // Recycled once the file holds the pixels; the bitmap must not be used
                        // after this.
                        resizedbitmap.recycle();
                        // Lets the view accept the next double tap; until this runs it answers
                        // with "Wait!".
                        promotionview.bshowing=false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
                } catch (Exception e) {       }
    }
}
