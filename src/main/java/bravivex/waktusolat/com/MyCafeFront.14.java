package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.DrawEvent;
import com.ixremex.lib.ViewImageFull;
import com.ixremex.lib.WaktuSolatClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller
{
    public int display_style=3;
    private int temp_display_style;

    private LinearLayout hrl=null;
    public int viewWidth=100;
    private boolean animate_mode=false;
    private int animate_count=0;
    public WaktuSolatClock mWaktuSolatClock=null;
    private int anim_type;
    private float xSkew=0;
    private float xVelocity=1;

    /**
     * Runs deferred work on the thread whose looper created it; the pending task is chosen by id,
     * not by the message.
     */
    class DelayHandler extends Handler
    {
        private int id;
        public void handleMessage(Message msg)
        {
            // 100: apply the pending display style and restart the animation
            if (id==100)
            {
                display_style=temp_display_style;
                set_display_stype();

                // Picks one of eight animation kinds, 0 to 7, and restarts the animation from zero
                // skew and unit velocity.
                Random r = new Random();
                anim_type=r.nextInt(8);
                animate_mode=true;
                animate_count=0;
                xSkew=0;
                xVelocity=1;

                if (mWaktuSolatClock!=null)
                {
                    // -1 matches no real minute, so the clock treats the next tick as a new
                    // minute.
                    mWaktuSolatClock.LastMinute=-1;
                }
            }
        }

        /**
         * Only one request can be pending: a new call drops the queued message and overwrites id,
         * so an earlier id is lost.
         */
        public void sleep(int msg_id,long delayMillis)
        {
            this.id=msg_id;
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }


    /**
     * Builds an event card off the UI thread and appends it to hrl on the UI thread when the
     * bitmap is ready.
     */
    public class GetRecurringEvent extends AsyncTask<Void,Void,Bitmap>
    {
        JSONObject jso;
        Context context;
        DrawEvent drawEvent;

        public GetRecurringEvent(Context _context,JSONObject _jso)
        {
            this.context=_context;
            this.jso=_jso;
            drawEvent=new DrawEvent(context, jso,100);
            drawEvent.mUri=jso.optString("back_gnd_link");
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // A null bitmap skips resizing and drawing; onPostExecute then adds no card.
            Bitmap b=drawEvent.getbitmap();
            if (b!=null)
            {
                // Keeps the aspect ratio at the card width: with viewWidth 100 and a 600x300
                // image, newW is 288 and newH 144.
                double ratio=(double)b.getWidth()/b.getHeight();
                double newW=viewWidth*3 - 12;
                double newH=(newW/ratio);

                Bitmap b2=getResizedBitmap2(b, (int)newW,(int)newH);
                // The source bitmap is freed here, so only b2 may be used after this line.
                b.recycle();

                return drawEvent.drawEvent(b2, jso);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            if (b!=null)
            {
                // The card spans three view widths and takes its height from its content.
                ViewGroup.LayoutParams ll=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
                LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view=layoutInflater.inflate(R.layout.recurring_event, null);
                view.setLayoutParams(ll);

                ImageView iv=(ImageView)view.findViewById(R.id.back_img);
                iv.setImageBitmap(b);


                TextView tv=(TextView)view.findViewById(R.id.venue_name);
                tv.setText(jso.optString("venue_name"));

                TextView dis=(TextView)view.findViewById(R.id.venue_distance);
                // Distance is shown with two decimals, e.g. 3.456 becomes "3.46km".
                dis.setText(String.format("%.2fkm", jso.optDouble("distance")));

                // The event JSON travels with the card view.
                view.setTag(jso);

                Button b1=(Button)view.findViewById(R.id.id_venue_more);
                // The button keeps its card view as its tag, so the share handler can find the
                // card's frame.
                b1.setTag(view);
                b1.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(Intent.ACTION_VIEW);
                        try
                        {
                            i.setData(Uri.parse("market://details?id=com.bravivex.actif"));
                            context.startActivity(i);
                        }
                        catch (Exception e){}

                    }
                });

                b1=(Button)view.findViewById(R.id.id_share_event);
                b1.setTag(view);
                b1.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the card view; only its event_frame part is rendered into
                        // the shared image.
                        View view = (View)v.getTag();
                        view = (View)view.findViewById(R.id.event_frame);
                        Bitmap b =getViewBitmap(view);
                        if (b!=null)
                        {
                            BravivexApplication.get_external_path();

                            File mShareFile=null;
                            try
                            {
                                // Any IOException leaves mShareFile null, and nothing is shared.
                                mShareFile=createImageFile("quran_share");
                            }
                            catch (IOException e){}

                            if (mShareFile!=null)
                            {
                                // Any earlier image is removed before the new PNG is written.
                                if (mShareFile.exists())
                                {
                                    mShareFile.delete();
                                }

                                FileOutputStream out=null;
                                try
                                {
                                    out = new FileOutputStream(mShareFile);

                                    // PNG is lossless, so the quality value 100 has no effect on
                                    // the output.
                                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                    out.close();

                                    //Save sucessfull
                                    Log.d("myCafeFront", "save:"+mShareFile.getAbsolutePath());

                                    // The viewer opens the saved file by its absolute path, with
                                    // sharing restricted to WhatsApp.
                                    Intent i=new Intent(context, ViewImageFull.class);
                                    i.putExtra("url_link", mShareFile.getAbsolutePath());
                                    i.putExtra("whatsapp_only", true);
                                    i.putExtra("userid",userid);

                                    context.startActivity(i);

                                }
                                catch (IOException e)
                                {
                                    ;
                                }
                                // Not reached when createImageFile fails, so the bitmap is left
                                // unrecycled in that case.
                                b.recycle();
                            }

                        }
                    }
                });



                // If hrl is null, the finished card is silently dropped.
                if (hrl!=null)
                    hrl.addView(view);

            }
        }
    }
}
