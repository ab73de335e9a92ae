/*
 * Keeps two keyed registries of ActifPluggin entries and steps through them one at a time, each
 * under the fair lock _mutex. pluggin_list holds what is drawn; pluggin_sync_list holds every
 * registered entry, children included. Each query_pluggin call renders the next drawable entry
 * after pluggin_index by its draw_style and broadcasts a SERVICE_UPDATE intent. The sync methods
 * hand the next sync entry after pluggin_sync_index to a ChkServer. loadPluggin must run first: it
 * registers parents before children from serialized meta_data settings and sets the committee,
 * offset and QOS flags. The doctor-list and QOS paths compose PNG cards on disk.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.ActifPluggin;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.FileAsync;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.UserStatus;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import de.ailis.pherialize.exceptions.PherializeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registry and scheduler for plugins. The two maps and the two cursors are shared by the render
 * loop, the sync loop and the add/remove methods, so every change to them goes through _mutex.
 */
public class PlugginManager {
    /**
     * Venue whose settings and specialists are loaded. It is set by loadPluggin and put into the
     * committee plugin's query string.
     */
    public  String venueid;
    private DatabaseHandler mOpenHelper;
    /**
     * When true, query_doctor_list keeps only doctors whose details carry a subclinic equal to
     * Department.
     */
    public boolean same_department=false;
    public String Department="";
    /**
     * Key to ActifPluggin for entries that query_pluggin renders. It is a raw map, so values are
     * cast on every read. Child entries live in their parent's child_pluggin_list instead, and
     * sync-only entries are left out.
     */
    public   ConcurrentHashMap pluggin_list = new ConcurrentHashMap();
    /**
     * Key to ActifPluggin for every entry the sync pass visits, including children and sync-only
     * entries.
     */
    public   ConcurrentHashMap pluggin_sync_list = new ConcurrentHashMap();
    /**
     * Fair lock, so waiting threads acquire it in arrival order. It guards both maps and the index
     * fields; being reentrant lets loadPluggin's callees lock again safely.
     */
    public final Lock _mutex = new ReentrantLock(true);
    /**
     * While true, processWhenDone returns at once. Any sync pass that runs out of entries sets it
     * back to true.
     */
    public   boolean query_done = true;
    public boolean enable_committee_display = false;
    public FileAsync fileAsync = null;
    /**
     * Wall-clock milliseconds at which a sync pass last found no further entry to start.
     */
    public long last_sync=0;
    public int offset_second=0;
    /**
     * Set by loadPluggin when the option_setting array has the offset_enabled key, whatever that
     * key's value is.
     */
    public boolean offset_enabled=false;
    /**
     * Both flags come from the venue's qos_mode setting. ward_info is forwarded in the QOS image
     * broadcast.
     */
    public boolean qos_mode=false;
    public boolean ward_info=false;
    public String qosid = "";
    public String DisplayGroup="";
    public String QOSServiceID="";
    /**
     * A sync pass only picks entries whose own local_sync_only flag equals this one.
     */
    public boolean local_sync_only=false;
    /**
     * Static, so every PlugginManager instance shares it. It holds the position, in pluggin_list
     * iteration order, of the entry query_pluggin last advanced past; -1 means the next call
     * starts at position 0.
     */
    static int pluggin_index = -1;
    /**
     * Static sync cursor over pluggin_sync_list iteration order, with -1 meaning start from the
     * first entry.
     */
    static int pluggin_sync_index = -1;
    public  JSONArray bedinfo_array = null;
    public final Lock _bedinfo_mutex = new ReentrantLock(true);

    Context context;

    /**
     * Takes the shared database helper from SignageApplication. It builds the FileAsync that
     * query_doctor_list uses to request missing profile images and copies the application's UserID
     * onto it.
     */
    public PlugginManager(BaseService service, Context context, BaseService.UpdateHandler mHandler) {
        this.context = context;
        mOpenHelper = SignageApplication.getHelper( context);
        fileAsync = new FileAsync(service,context, mHandler);
        fileAsync.UserID = SignageApplication.UserID;
    }

    /**
     * Copies the w by h region whose top-left corner is (x, y) into a new ARGB_8888 bitmap. The
     * source and destination rectangles are the same size, so pixels are not scaled. For example,
     * (403, 460, 131, 131) takes source pixels 403 to 534 across and 460 to 591 down. A null or
     * recycled source, or any exception while drawing, yields a transparent bitmap of the
     * requested size.
     */
    public Bitmap getBitmapAt(Bitmap bitmap , int x, int y, int w, int h) {
        Bitmap tmp = Bitmap.createBitmap( w , h , Bitmap. Config. ARGB_8888) ;
        Canvas canvas = new Canvas( tmp) ;
        try {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap,  new Rect(x, y, x + w, y + h) , new Rect(0,0, w , h) , null) ;
                }
            }
        } catch(Exception e) {
        }
        return tmp;
    }

    /**
     * Builds a 675 by 380 QOS profile image. The photo decoded from file goes at the left with the
     * name from jo beside it, via drawPic, and five round icons cut from the watch_style_1
     * drawable form a row underneath. The image is written to uploads/qos_profile/qos.png under
     * the external path, and a SERVICE_UPDATE broadcast with update_type 320, the ward_info flag
     * and the saved path follows. If the file cannot be decoded it is deleted, and nothing is
     * saved or broadcast.
     */
    public void get_qos_image(File file, JSONObject jo) {
        int targetWidth = 675;
        int targetHeight = 380;
        Bitmap targetBitmap = Bitmap.createBitmap( targetWidth,targetHeight, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int color = Color.rgb( 255, 255, 255 );
        paint.setColor( color);

        Canvas canvas = new Canvas(targetBitmap);

        Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (sourceBitmap != null) {
            try {
                // drawPic reads committee_name, so the record's name is copied into that key
                // before drawing; it is a mutation of the caller's object.
                jo.put("committee_name",jo.optString("name"));
                jo.put("committee_position","");

                // Top 0 with style "1" makes drawPic start the name at 48 px and shrink it until
                // the text block is at most 100 px tall. 200 is passed through as the padding for
                // the circular crop.
                drawPic(context,canvas, sourceBitmap, jo, 0 , "1", 200);

                // The icon sheet is resolved by name at run time. getIdentifier returns 0 when no
                // such drawable exists; the icon row is then skipped, but the photo and name are
                // still saved and broadcast.
                final String DrawableResName = "drawable/watch_style_" + 1;
                final int resId = context.getResources().getIdentifier(DrawableResName, null, context.getPackageName());
                if (resId > 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    // A mutable ARGB_8888 copy of the decoded sheet is cropped from, and it is the
                    // copy that is recycled at the end.
                    Bitmap watch_style_bg1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    // Each icon is a 131 by 131 crop at a fixed sheet offset, made round at 130 px
                    // and drawn on the row at y 201. The x positions step by 132 (0, 132, 264,
                    // 396, 528), and the fifth crop fills x 0, so the left-to-right order differs
                    // from the sheet order.
                    Bitmap itemBitmap = getBitmapAt(watch_style_bg1, 403, 460, 131, 131);
                    itemBitmap = GLClockDesign.getCirclularBitmap(itemBitmap, 130);
                    canvas.drawBitmap(itemBitmap, 132, 201, paint);
                    // Each round icon is recycled as soon as it is drawn, before the variable is
                    // reused for the next crop.
                    itemBitmap.recycle();

                    itemBitmap = getBitmapAt(watch_style_bg1, 403, 599, 131, 131);
                    itemBitmap = GLClockDesign.getCirclularBitmap(itemBitmap, 130);
                    canvas.drawBitmap(itemBitmap, 264, 201, paint);
                    itemBitmap.recycle();

                    itemBitmap = getBitmapAt(watch_style_bg1, 532, 462, 131, 131);
                    itemBitmap = GLClockDesign.getCirclularBitmap(itemBitmap, 130);
                    canvas.drawBitmap(itemBitmap, 396, 201, paint);
                    itemBitmap.recycle();

                    itemBitmap = getBitmapAt(watch_style_bg1, 535, 601, 131, 131);
                    itemBitmap = GLClockDesign.getCirclularBitmap(itemBitmap, 130);
                    canvas.drawBitmap(itemBitmap, 528, 201, paint);
                    itemBitmap.recycle();

                    itemBitmap = getBitmapAt(watch_style_bg1, 666, 462, 131, 131);
                    itemBitmap = GLClockDesign.getCirclularBitmap(itemBitmap, 130);
                    canvas.drawBitmap(itemBitmap, 0, 201, paint);
                    itemBitmap.recycle();

                    watch_style_bg1.recycle();
                }

            } catch (JSONException e) {

            }
        }
        else
        {
            file.delete();
            return;
        }

        // This point is also reached when a JSONException cut the drawing short, so a partly drawn
        // image can still be saved.
        File sd_path = SignageApplication.get_external_path();
        String filefolder="uploads/qos_profile/qos.png";
        File newFile = new File(sd_path, filefolder);
        // create the folder, or remove the old file
        if (!newFile.exists()) {
            File directory = new File(newFile.getParent());
            if (!(directory.exists())) {
                String path = newFile.getParent();
                // mkdirs creates every missing parent folder of qos_profile in one call.
                File f = new File(path + "/");
                f.mkdirs();
            }
        }
        else
        {
            newFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            targetBitmap.recycle();
        } catch (IOException e) {
        }

        Intent pushNotification = new Intent("SERVICE_UPDATE");
        pushNotification.putExtra("update_type", 320);
        pushNotification.putExtra("ward_info",ward_info);
        pushNotification.putExtra("file", newFile.getAbsolutePath());
        // Limiting the intent to this package keeps other apps from receiving the update.
        pushNotification.setPackage(context.getPackageName());
        context.sendBroadcast(pushNotification);
    }

    /**
     * Returns the existing "doctor_list" entry, or creates one whose cmdid and draw_style are 167,
     * so query_pluggin routes it to query_doctor_list. A new entry goes into both maps under the
     * lock. The venueid argument is used only when the entry is created.
     */
    public ActifPluggin addDoctorListPluggin(String venueid)
    {
        ActifPluggin actifPluggin = (ActifPluggin)pluggin_list.get("doctor_list");
        if (actifPluggin == null)
        {
            actifPluggin = new ActifPluggin( context);
            actifPluggin.cmdid = 167;
            actifPluggin.keyid = "doctor_list";
            actifPluggin.attach_id = "ID";
            actifPluggin.venueid = venueid;
            actifPluggin.sync_field = "update_sync";
            actifPluggin.file_field = "file";
            actifPluggin.draw_style = 167;

            _mutex.lock();
            pluggin_list.put(actifPluggin.keyid, actifPluggin);
            pluggin_sync_list.put(actifPluggin.keyid, actifPluggin);
            _mutex.unlock();
        }

        return actifPluggin;
    }

    /**
     * Removes a key from both top-level maps. An entry registered as a child stays in its parent's
     * child_pluggin_list; the MixedArray overload is the one that handles parents.
     */
    public void removePluggin( String plugginkey)
    {
        _mutex.lock();
        pluggin_list.remove( plugginkey);
        pluggin_sync_list.remove( plugginkey);
        _mutex.unlock();
    }

    /**
     * Runs in two phases. First it reads the venue's active doctors, ordered by name, and collects
     * each one whose profile image already exists locally; the others are handed to
     * fileAsync.do_svr_action and skipped. Then it pairs the collected doctors two per 712 by 408
     * card, saves each card as uploads/doclistK.png, and broadcasts the card list together with
     * the doctor list. Nothing is broadcast when the query returns no rows or no doctor qualifies.
     */
    void query_doctor_list(ActifPluggin actifPluggin)
    {
        int i = 0;

        SQLiteDatabase database = mOpenHelper.getReadableDB();

        // Both spellings of the active status are accepted. The name ordering decides which
        // doctors share a card.
        String Query = "select * from specialist where venueid=? and user_type='doctor' and ((active_status='ACTIVE') or (active_status ='AKTIF')) order by name";
        Log.d("timer", "refresh: " + Query);

        File sd_path = BravivexApplication.get_external_path();

        // The venue id is bound as a query argument instead of being spliced into the SQL.
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(actifPluggin.venueid)});
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                JSONArray jsonArray = new JSONArray();
                do {
                    int id = 0;
                    // getColumnIndex returns -1 for an absent column, so each field keeps its
                    // empty or zero default when its column is missing.
                    int col_index = cursor.getColumnIndex("id");
                    if (col_index >= 0)
                        id = cursor.getInt(col_index);
                    String specialistid = "";
                    col_index = cursor.getColumnIndex("specialistid");
                    if (col_index >= 0)
                        specialistid = cursor.getString(col_index);
                    String sync_date = "";
                    col_index = cursor.getColumnIndex("sync_date");
                    if (col_index >= 0)
                        sync_date = cursor.getString(col_index);
                    String name = "";
                    col_index = cursor.getColumnIndex("name");
                    if (col_index >= 0)
                        name = cursor.getString(col_index);
                    String availability = "";
                    col_index = cursor.getColumnIndex( "availability");
                    if (col_index >= 0)
                        availability = cursor.getString(col_index);
                    String userid = "";
                    col_index = cursor.getColumnIndex( "userid");
                    if (col_index >= 0)
                        userid = cursor.getString(col_index);
                    String details="";
                    String fileloc = "";
                    String room_label = "";
                    String subclinic = "";
                    String expertise = "";
                    String profile_url = "";
                    boolean proceed = true;
                    col_index = cursor.getColumnIndex( "details");
                    if (col_index >= 0)
                    {
                        // details holds a JSON object that supplies the image path, subclinic,
                        // expertise, room label, title and download URL.
                        details = cursor.getString(col_index);
                        if (details != null)
                        {
                            Log.d( "timer","refresh: details:"+details);
                            if (details.length() > 0)
                            {
                                try {
                                    JSONObject jo = new JSONObject(details);
                                    // optString yields "" for a missing key, so a details object
                                    // without docprofile gives the path "/docprofile/".
                                    fileloc = "/docprofile/" + jo.optString("docprofile");
                                    subclinic = jo.optString("subclinic");
                                    if (jo.has("expertise"))
                                        expertise = jo.optString("expertise");
                                    // Department filter example: with same_department true,
                                    // Department "Cardiology" and subclinic "ENT", proceed becomes
                                    // false. The row is then sent to the download path instead of
                                    // being listed.
                                    if (same_department)
                                    {
                                        if ( ! subclinic.equals( Department))
                                        {
                                            proceed = false;
                                        }
                                    }

                                    room_label = jo.optString("room_label");
                                    String title = jo.optString("title");
                                    // A non-empty title is put in front of the name with a space,
                                    // giving "Dr. " followed by the stored name.
                                    if (title.length() > 0)
                                        name = title +" "+name;
                                    Log.d( "timer","refresh: expertise: "+expertise+" name:"+name+" subclinic:"+subclinic+" Dept:"+Department+" same:"+same_department +" proceed:"+proceed);
                                    profile_url = jo.optString("profile_url");
                                }
                                catch (JSONException e) {
                                    // A details string that does not parse is logged, and the
                                    // defaults stay: fileloc stays "", so the image check below
                                    // tests the plain uploads folder.
                                    Log.d( "timer","json:"+e.getMessage()+" details:"+details);
                                }

                            }

                        }
                    }

                    try {
                        File doclist = new File(sd_path, "uploads" + fileloc);
                        // Both a missing image and a filtered-out doctor go to do_svr_action,
                        // which receives the venue id with "_specialist" appended. continue inside
                        // a do-while jumps to the loop condition, so moveToNext still runs and the
                        // next row is read.
                        if (!doclist.exists() || !proceed) {
                            fileAsync.do_svr_action("specialist", specialistid, profile_url, fileloc, actifPluggin.venueid + "_specialist", sync_date, false);
                            continue;
                        } else {
                            JSONObject item = new JSONObject();

                            item.put("file", "uploads"+ fileloc);
                            item.put("name", name);
                            item.put("userid", userid);
                            item.put("availability", availability);
                            item.put("subclinic", subclinic);
                            item.put("room_label", room_label);
                            item.put("expertise",expertise);

                            // Every listed doctor carries the plugin's last_sync, so the receiver
                            // can tell which refresh the list came from.
                            item.put("last_sync",actifPluggin.last_sync);
                            jsonArray.put(item);

                            // A status entry is created only when none exists for the user.
                            // Entries that already exist get their availability refreshed from
                            // meta data in the card phase below.
                            UserStatus userStatus = SignageApplication.get_user_status( userid);
                            if (userStatus == null)
                            {
                                userStatus = new UserStatus();
                                userStatus.user_id=userid;
                                userStatus.availability=availability;
                                SignageApplication.set_user_status( userStatus);
                            }

                            Log.d( "timer","refresh: speacia1ist: id:" +id+" expertise:"+expertise+ " specialistid:"+specialistid + " name:" + name + " fileloc:" + fileloc+" room_label:"+ room_label+" subclinic:"+subclinic+" availability:"+availability);
                        }
                    }
                    catch (JSONException e) {
                    }

                } while (cursor.moveToNext());

                Log.d( "timer","refresh: speacia1ist: total specialist:"+jsonArray.length());
                // With no qualifying doctor the method ends here without a broadcast, so the
                // display keeps whatever it last received.
                if (jsonArray.length() > 0)
                {
                    JSONArray jArray = new JSONArray();
                    i = 0;
                    // k numbers the card files, so the first card is doclist0.png and the next
                    // doclist1.png.
                    int k = 0;
                    // each image holds up to two doctors
                    while (i < jsonArray.length()) {
                        Log.d( "timer","refresh: speacia1ist: index:"+i);

                        try {
                            // Pairing example: with 5 doctors, i goes 0, 2, 4, 5 and k makes cards
                            // 0, 1 and 2. The last card holds one doctor, with docid2 left as "".
                            JSONObject item = jsonArray.getJSONObject( i);
                            String docid1 = item.optString("userid");
                            int total_doctor = 0;

                            // Card layout: the first doctor's photo is at y 0 and the second's at
                            // y 200, and all text starts at x 210.
                            Bitmap targetBitmap = Bitmap.createBitmap( 712, 408, Bitmap.Config.ARGB_8888);

                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            int color = Color.rgb( 255, 255, 255 );
                            paint.setColor( color);

                            Canvas canvas = new Canvas(targetBitmap);

                            File cmll = new File(sd_path, item.optString("file"));
                            // total_doctor counts the slots whose image file exists. When that
                            // file cannot be decoded it is deleted, so the first phase of the next
                            // run treats it as missing and requests it again.
                            if (cmll.exists())
                            {
                                total_doctor = 1;
                                Bitmap itemb = BitmapFactory.decodeFile(cmll.getAbsolutePath());
                                if (itemb != null) {
                                    Bitmap cmllb = GLClockDesign.getCirclularBitmap( itemb);
                                    if (cmllb != null) {
                                        canvas.drawBitmap(cmllb, 0,   0,    paint);
                                        cmllb.recycle();

                                        int text_color = -1;

                                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                                        textPaint.setColor(text_color);
                                        textPaint.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"));

                                        textPaint.setShadowLayer( 5, 2,2, Color.rgb(15, 15, 15));

                                        // Availability is re-read from meta data on every refresh
                                        // and copied into the cached status, whenever a status
                                        // entry exists.
                                        UserStatus userstatus = SignageApplication.get_user_status( item.optString("userid"));
                                        {
                                            String availability = mOpenHelper.get_meta_data( item.optString("userid"), "availability");
                                            if (userstatus != null)
                                                userstatus.availability = availability;
                                        }

                                        // The terminal label comes from meta data, then from the
                                        // record's room_label, and falls back to a single space.
                                        // The unprefixed value is stored on the status entry.
                                        String terminal_label = mOpenHelper.get_meta_data( item.optString("userid"), "terminal_label");
                                        if (terminal_label.length() == 0)
                                            terminal_label = item.optString("room_label");
                                        if (terminal_label.length() == 0)
                                            terminal_label = " ";
                                        if (userstatus != null)
                                            userstatus.terminal_label = terminal_label;
                                        // Only labels longer than one character get the dash
                                        // prefix. For example, "12" becomes "- 12", while " " and
                                        // "A" stay as they are.
                                        if (terminal_label.length() > 1)
                                            terminal_label = "- "+terminal_label;
                                        String name = item.optString("name");
                                        Log.d( "timer","refresh: speacia1ist: "+name);

                                        float text_size=30;
                                        float last_text_size=30;
                                        StaticLayout staticLayout = null;
                                        while (text_size >= 10.0) {
                                            textPaint.setTextSize( text_size);
                                            staticLayout = new StaticLayout(name, textPaint, 531 - 40, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                            if (staticLayout.getLineCount() <= 1)
                                            {
                                                last_text_size = text_size;
                                                break;
                                            }
                                            last_text_size = text_size;
                                            text_size = text_size - 0.5f;
                                        }

                                        canvas.save();
                                        // The name sits at (210, 3) beside the first photo.
                                        canvas.translate(210, 0 + 3);
                                        staticLayout.draw(canvas);
                                        canvas.restore();

                                        name = item.optString("expertise");
                                        Log.d( "timer","refresh: speacia1ist: "+name);
                                        // Expertise may take two lines. It starts at 28 px, and
                                        // the size that gave the final layout is kept for the
                                        // height estimate.
                                        text_size=28;
                                        float expertise_text_size = 28;
                                        while (text_size >= 10.0) {
                                            textPaint.setTextSize( text_size);
                                            staticLayout = new StaticLayout(name, textPaint, 531 - 40, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                            expertise_text_size = text_size;
                                            if (staticLayout.getLineCount() <= 2)
                                                break;
                                            text_size = text_size - 0.5f;

                                        }

                                        // The expertise block height is estimated as size times
                                        // line count. For example, 28 px over 2 lines gives 56,
                                        // which pushes the subclinic line down.
                                        float name_height = expertise_text_size * staticLayout.getLineCount();
                                        canvas.save();
                                        // Expertise is drawn 8 px below the name's font size. With
                                        // the name at 30 px it lands at y 38.
                                        canvas.translate(210, last_text_size+5+3);
                                        staticLayout.draw(canvas);
                                        canvas.restore();

                                        // The subclinic is joined with the prefixed label, for
                                        // example "ENT - 12", and fitted to one line from 30 px
                                        // down.
                                        name = item.optString("subclinic")+" "+terminal_label;
                                        Log.d( "timer","refresh: speacia1ist: "+name);

                                        text_size = 30;
                                        while (text_size >= 10.0) {
                                            textPaint.setTextSize(text_size);
                                            staticLayout = new StaticLayout(name, textPaint, 531 - 40, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                            if (staticLayout.getLineCount() <= 1)
                                                break;
                                            text_size = text_size - 0.5f;
                                        }
                                        canvas.save();
                                        // The subclinic line's y is the name size plus 19 plus the
                                        // expertise height. For example, 30 + 19 + 56 = 105.
                                        canvas.translate(210, last_text_size+16+3+name_height);
                                        staticLayout.draw(canvas);
                                        canvas.restore();
                                    }

                                }
                                else
                                {
                                    cmll.delete();
                                }

                            }

                            String docid2 = "";
                            // A second doctor exists only while i + 1 is in range. i then advances
                            // by two whether or not that doctor's image can be drawn; otherwise
                            // the else branch advances it by one.
                            if ((i + 1) < jsonArray.length())
                            {
                                item = jsonArray.getJSONObject(i + 1);
                                docid2 = item.optString("userid");
                                i = i + 2;
                                cmll = new File(sd_path, item.optString("file"));
                                if (cmll.exists())
                                {
                                    total_doctor = total_doctor+1;
                                    Bitmap itemb = BitmapFactory.decodeFile(cmll.getAbsolutePath());
                                    if (itemb != null) {
                                        Bitmap cmllb = GLClockDesign.getCirclularBitmap( itemb);
                                        if (cmllb != null) {
                                            // The second slot repeats the first slot's layout 200
                                            // px lower, though its offsets differ slightly: the
                                            // name is at y 204, expertise at 205 plus the name
                                            // size, and the subclinic at 220 plus the name size
                                            // plus the expertise height.
                                            canvas.drawBitmap(cmllb,  0, 200+0,  paint);
                                            cmllb.recycle();

                                            int text_color = -1;

                                            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                                            textPaint.setColor(text_color);
                                            textPaint.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"));

                                            textPaint.setShadowLayer( 5, 2, 2, Color.rgb(15, 15, 15));


                                            UserStatus userstatus = SignageApplication.get_user_status( item.optString("userid"));
                                            {
                                                String availability = mOpenHelper.get_meta_data( item.optString("userid"), "availability");
                                                if (userstatus != null)
                                                    userstatus.availability = availability;
                                            }


                                            String terminal_label = mOpenHelper.get_meta_data( item.optString("userid"), "terminal_label");
                                            if (terminal_label.length() == 0)
                                                terminal_label = item.optString("room_label");
                                            if (terminal_label.length() == 0)
                                                terminal_label = " ";
                                            if (userstatus != null)
                                                userstatus.terminal_label = terminal_label;
                                            if (terminal_label.length() > 1)
                                                terminal_label = "- "+terminal_label;

                                            float text_size=30;
                                            float last_text_size=30;

                                            Log.d( "timer","refresh: speacia1ist: 2.1: ");

                                            String name = item.optString("name");
                                            Log.d( "timer","refresh: speacia1ist: 2: "+name);
                                            StaticLayout staticLayout=null;
                                            while (text_size >= 10.0) {
                                                textPaint.setTextSize( text_size);
                                                staticLayout = new StaticLayout(name, textPaint, 531 - 40, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                                if (staticLayout.getLineCount() <= 1)
                                                {
                                                    last_text_size = text_size;
                                                    break;
                                                }
                                                last_text_size = text_size;
                                                text_size = text_size - 0.5f;
                                            }

                                            Log.d( "timer","refresh: speacia1ist: 2.2: ");
                                            canvas.save();
                                            canvas.translate(210, 200+0 + 4);
                                            staticLayout.draw(canvas);
                                            canvas.restore();

                                            name = item.optString("expertise");
                                            Log.d( "timer","refresh: speacia1ist: 2: "+name);
                                            text_size=28;
                                            float expertise_text_size = 28;
                                            while (text_size >= 10.0) {
                                                textPaint.setTextSize(text_size);
                                                staticLayout = new StaticLayout(name, textPaint, 531 - 40, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                                expertise_text_size = text_size;
                                                if (staticLayout.getLineCount() <= 2)
                                                {
                                                    break;

                                                }
                                                text_size = text_size - 0.5f;
                                            }

                                            Log.d( "timer","refresh: speacia1ist: 2.2: ");
                                            canvas.save();
                                            canvas.translate(210, 200+0 + 5+last_text_size);
                                            staticLayout.draw(canvas);
                                            canvas.restore();

                                            float name_height = expertise_text_size*staticLayout.getLineCount();

                                            name = item.optString("subclinic")+" "+terminal_label;
                                            Log.d( "timer","refresh: speacia1ist: 2: "+name);


                                            text_size = 30;
                                            while (text_size >= 10.0) {
                                                textPaint.setTextSize( text_size);
                                                staticLayout = new StaticLayout(name, textPaint, 531 - 40, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                                if (staticLayout.getLineCount() <= 1)
                                                {
                                                    break;
                                                }
                                                text_size = text_size - 0.5f;
                                            }

                                            Log.d( "timer","refresh: speacia1ist: 2.2: ");
                                            canvas.save();
                                            canvas.translate(210, 200+0 + 20+last_text_size+name_height);
                                            staticLayout.draw(canvas);
                                            canvas.restore();
                                            Log.d( "timer","refresh: speacia1ist: 2.3: ");

                                        }

                                    }
                                    else
                                    {
                                        cmll.delete();
                                    }

                                }
                            }
                            else
                                i = i + 1;

                            Log.d( "timer","refresh: speacia1ist: 3.1: ");

                            JSONObject jo = new JSONObject();

                            // Card files are named by position, so each refresh overwrites the
                            // cards of the previous one at the same index.
                            File canvasFile = new File(sd_path, "uploads/doclist" + k + ".png"); // the File to save to

                            jo.put("file", canvasFile.getAbsolutePath());

                            jo.put("total_doctor", total_doctor);
                            jo.put("docid1", docid1);
                            jo.put("docid2", docid2);
                            // Every card gets a fixed display duration of 5000.
                            jo.put("duration", 5000.0);

                            jo.put("last_sync",actifPluggin.last_sync);

                            jo.put("always_inner_view", false);
                            // A failed write is only logged, and the card's path is still listed
                            // in the broadcast.
                            try {
                                FileOutputStream fos = new FileOutputStream(canvasFile);
                                targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();

                                targetBitmap.recycle();
                            } catch (IOException e) {
                                Log.d( "timer","refresh: speacia1ist: 9.2: "+e.getMessage());

                            }

                            jArray.put(jo);

                            Log.d( "timer","refresh: speacia1ist: 10.2: ");
                            k++;

                        } catch (JSONException e) {
                            Log.d( "timer","refresh: speacia1ist: 10.2: "+e.getMessage());

                            break;
                        }

                    }

                    Log.d( "timer","refresh: speacia1ist: "+jArray.length());
                    {
                        Intent pushNotification = new Intent("SERVICE_UPDATE");
                        // update_type 25 is sent under plugginid "doctor_status", not the plugin's
                        // own key "doctor_list".
                        pushNotification.putExtra("update_type", 25);
                        pushNotification.putExtra("plugginid", "doctor_status");
                        pushNotification.putExtra("jarray", jArray.toString());
                        // docarray carries the full per-doctor list alongside the card list, so
                        // the receiver can match docid1 and docid2 to doctor details.
                        pushNotification.putExtra("docarray", jsonArray.toString());

                        pushNotification.putExtra("enlarge_scale", 1f);
                        pushNotification.putExtra("always_inner_view", false);

                        pushNotification.setPackage(context.getPackageName());
                        context.sendBroadcast(pushNotification);

                    }
                }

            }
            cursor.close();
        }
    }

    /**
     * Starts a sync for the single entry whose key equals plugginid and whose local_sync_only
     * matches. It builds a ChkServer bound to that entry and the handler, and calls
     * get_local_data. pluggin_sync_index is left untouched. When no entry matches, the pass is
     * marked done and last_sync is stamped.
     */
    public void firstSyncData(String plugginid, BaseService.UpdateHandler mHandler)
    {
        _mutex.lock();
        Iterator it = pluggin_sync_list.keySet().iterator();

        boolean found = false;
        while (it.hasNext()) {
            String key = (String) it.next();
            final ActifPluggin actifPluggin = (ActifPluggin) pluggin_sync_list.get(key);
            Log.d( "pluginPlugin", "refresh: plugin_sync: firstSyncData, pluggin sync index:"+pluggin_sync_index+ " id:"+actifPluggin.keyid+" local_sync_only:"+local_sync_only+" actifPluggin.local_sync_only:"+actifPluggin.local_sync_only);

            if (plugginid.equals( actifPluggin.keyid))
            {
                if (local_sync_only == actifPluggin.local_sync_only)
                {
                    // All three sync starters use the same base URL and the "apps" argument.
                    String device_url = "https://www.signage-sync.example/";

                    ChkServer js = new ChkServer(context, device_url, "apps");
                    js.actifPluggin = actifPluggin;
                    js.thread_safe=true;
                    js.TAG = "sync_data";
                    js.mHandler = mHandler;

                    js.get_local_data("pluginPlugin");
                    Log.d( "pluginPlugin", "refresh: plugin_sync: found: firstSyncData, pluggin sync index:"+pluggin_sync_index+ " id:"+actifPluggin.keyid);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            Log.d("pluginPlugin", "refresh: plugin_sync: firstSyncData, not found!");
            query_done=true;
            last_sync = System.currentTimeMillis();
        }

        _mutex.unlock();
    }


    /**
     * Starts the next sync after pluggin_sync_index. For example, with three entries and an index
     * of 0, it picks position 1 if that entry's local_sync_only matches and stores 1; a
     * non-matching entry is passed over. When nothing after the index matches, the cursor resets
     * to -1, query_done becomes true and last_sync is stamped.
     */
    public void firstSyncData(BaseService.UpdateHandler mHandler)
    {
        _mutex.lock();
        Iterator it = pluggin_sync_list.keySet().iterator();
        int i = 0;
        // If the map shrank below the cursor, the pass restarts from the first entry.
        if (pluggin_sync_index >= pluggin_sync_list.size())
            pluggin_sync_index = -1;

        boolean found = false;
        while (it.hasNext()) {
            String key = (String) it.next();
            final ActifPluggin actifPluggin = (ActifPluggin) pluggin_sync_list.get(key);
            Log.d( "pluginPlugin", "refresh: plugin_sync: firstSyncData, index:"+i+" pluggin sync index:"+pluggin_sync_index+ " id:"+actifPluggin.keyid+" local_sync_only:"+local_sync_only+" actifPluggin.local_sync_only:"+actifPluggin.local_sync_only);
            if (i > pluggin_sync_index)
            {
                if (local_sync_only == actifPluggin.local_sync_only) {

                    String device_url = "https://www.signage-sync.example/";

                    ChkServer js = new ChkServer(context, device_url, "apps");
                    js.actifPluggin = actifPluggin;
                    js.thread_safe=true;
                    js.TAG = "sync_data";
                    js.mHandler = mHandler;

                    js.get_local_data("pluginPlugin");
                    pluggin_sync_index = i;
                    Log.d( "pluginPlugin", "refresh: plugin_sync: found: firstSyncData, pluggin sync index:" + pluggin_sync_index + " id:" + actifPluggin.keyid);
                    found = true;
                    break;
                }
            }

            i++;
        }

        if (!found) {
            pluggin_sync_index = -1;
            Log.d("pluginPlugin", "refresh: plugin_sync: firstSyncData, not found!");
            query_done=true;
            last_sync = System.currentTimeMillis();
        }

        _mutex.unlock();
    }

    /**
     * Logs every sync and display entry with the shared flags and cursor. It holds the lock so
     * neither map changes during the dump.
     */
    public void listAllpluggin(   )
    {
        _mutex.lock();
        Iterator it = pluggin_sync_list.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            final ActifPluggin actifPluggin = (ActifPluggin) pluggin_sync_list.get(key);
            if (actifPluggin != null)
                Log.d( "debug_msg", "query_done:"+query_done+" sync plugginid:"+actifPluggin.keyid+" pluggin_sync_index:"+pluggin_sync_index+ " cmd:" + actifPluggin.cmdid + " draw_style:" + actifPluggin.draw_style);
        }

        it = pluggin_list.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            final ActifPluggin actifPluggin = (ActifPluggin) pluggin_list.get(key);
            if (actifPluggin != null)
                Log.d( "debug_msg", "list plugginid:"+actifPluggin.keyid+" pluggin_sync_index:"+pluggin_sync_index+ " cmd:" + actifPluggin.cmdid + " draw_style:" + actifPluggin.draw_style);
        }

        _mutex.unlock();
    }

    /**
     * Renders exactly one entry per call: the first whose iteration position is past
     * pluggin_index, after which it breaks out. ConcurrentHashMap iterates in hash order, not
     * insertion order. Example with three entries: index -1 renders position 0 and becomes 0, the
     * next call renders 1, and after position 2 the index reaches 3 and wraps to -1. header is
     * only passed in, not read.
     */
    public void query_pluggin( String header)
    {

        _mutex.lock();
        Log.d( "pluginPlugin", "query: "+" size:"+pluggin_list.size());

        Iterator it = pluggin_list.keySet().iterator();
        int i = -1;

        while (it.hasNext()) {
            i++;
            String key = (String) it.next();
            final ActifPluggin actifPluggin = (ActifPluggin) pluggin_list.get(key);
            Log.d( "pluginPlugin", "query: plugginid:"+actifPluggin.keyid+" pluggin_index:"+pluggin_index+" index:" + i+" cmd:" + actifPluggin.cmdid + " draw_style:" + actifPluggin.draw_style +" size:"+pluggin_list.size());
            if (i > pluggin_index) {
                // Style 0 draws directly; 1 pages a stored list; 2 combines its own texture with
                // its children; 167 builds doctor cards; 2000 builds committee images. Any other
                // style renders nothing, but the cursor still advances.
                switch (actifPluggin.draw_style) {
                    case 0: {
                        actifPluggin.generate_pluggin_texture0();
                    }
                    break;
                    case 1: {
                        JSONArray jArray = new JSONArray();

                        // The rows to page through are a JSON array string stored in meta data
                        // under the plugin key. If it fails to parse, the style-1 broadcast is
                        // skipped.
                        String Queries = mOpenHelper.get_meta_data("pluggin", actifPluggin.keyid);
                        try {
                            JSONArray jsonArray = new JSONArray(Queries);
                            int count = actifPluggin.limit_count;
                            int j = 0;
                            int k = 0;
                            // Paging example: limit_count 8 with 19 rows gives pages [0,8), [8,16)
                            // and [16,19) with k 0, 1 and 2. The count == j check stops the loop
                            // when limit_count is 0 or less, which would otherwise never advance
                            // j.
                            while (j < jsonArray.length()) {
                                count = j + actifPluggin.limit_count;
                                if (count > jsonArray.length())
                                    count = jsonArray.length();
                                if (count == j)
                                    break;

                                JSONObject item = actifPluggin.generate_pluggin_texture1(jsonArray, j, count, k);
                                if (item != null) {
                                    jArray.put(item);
                                }
                                k++;
                                j = count;
                            }
                            // Children of a style-1 entry are all rendered through
                            // generate_pluggin_texture2, whatever their own draw_style.
                            Iterator it3 = actifPluggin.child_pluggin_list.keySet().iterator();

                            while (it3.hasNext()) {
                                String key1 = (String) it3.next();
                                final ActifPluggin actifPluggin1 = (ActifPluggin) actifPluggin.child_pluggin_list.get(key1);

                                Log.d("pluginPlugin", "in query plugginid: child:" + actifPluggin1.keyid + " pluggin_index:" + pluggin_index + " index:" + i + " cmd:" + actifPluggin1.cmdid + " draw_style:" + actifPluggin1.draw_style + " size:" + pluggin_list.size());
                                JSONObject item = actifPluggin1.generate_pluggin_texture2();
                                if (item != null) {
                                    jArray.put(item);
                                }
                            }

                            Intent pushNotification = new Intent("SERVICE_UPDATE");
                            // Styles 1 and 2 both broadcast update_type 26 under the parent's key,
                            // with the parent's enlarge_scale and single-mode flags.
                            pushNotification.putExtra("update_type", 26);
                            pushNotification.putExtra("plugginid", actifPluggin.keyid);
                            pushNotification.putExtra("jarray", jArray.toString());

                            pushNotification.putExtra("enlarge_scale", actifPluggin.enlarge_scale);
                            pushNotification.putExtra("always_inner_view", true);
                            pushNotification.putExtra("always_single_mode", true);
                            pushNotification.setPackage(context.getPackageName());
                            context.sendBroadcast(pushNotification);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                    case 2: {
                        JSONArray arrayobj = new JSONArray();
                        {
                            JSONObject item = actifPluggin.generate_pluggin_texture2();
                            if (item != null) {
                                arrayobj.put(item);
                            }
                        }

                        Iterator it2 = actifPluggin.child_pluggin_list.keySet().iterator();

                        while (it2.hasNext()) {
                            String key1 = (String) it2.next();
                            final ActifPluggin actifPluggin1 = (ActifPluggin) actifPluggin.child_pluggin_list.get(key1);

                            Log.d( "pluginPlugin", "in query plugginid: child:" + actifPluggin1.keyid + " pluggin_index:" + pluggin_index + " index:" + i + " cmd:" + actifPluggin1.cmdid + " draw_style:" + actifPluggin1.draw_style + " size:" + pluggin_list.size());

                            // A style-1 child is paged from its own stored rows and its own
                            // limit_count, but the pages are generated by the parent's
                            // generate_pluggin_texture1; any other child contributes one texture2
                            // item.
                            if (actifPluggin1.draw_style != 1) {
                                JSONObject item = actifPluggin1.generate_pluggin_texture2();
                                if (item != null) {
                                    arrayobj.put(item);
                                }
                            }
                            else {
                                String Queries = mOpenHelper.get_meta_data("pluggin", actifPluggin1.keyid);
                                Log.d( "pluginPlugin", "in query plugginid: child:" + actifPluggin1.keyid + " pluggin_index:" + pluggin_index + " index:" + i + " cmd:" + actifPluggin1.cmdid + " draw_style:" + actifPluggin1.draw_style + " meta_value:" + Queries);

                                try {
                                    JSONArray jsonArray1 = new JSONArray(Queries);
                                    int count = actifPluggin1.limit_count;
                                    int j = 0;
                                    int k = 0;
                                    while (j < jsonArray1.length()) {
                                        count = j + actifPluggin1.limit_count;
                                        if (count > jsonArray1.length())
                                            count = jsonArray1.length();
                                        if (count == j)
                                            break;

                                        JSONObject values = actifPluggin.generate_pluggin_texture1(jsonArray1, j, count, k);
                                        k++;

                                        j = count;

                                        if (values != null) {
                                            arrayobj.put(values);
                                        }
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }

                        Intent pushNotification = new Intent("SERVICE_UPDATE");
                        pushNotification.putExtra("update_type", 26);
                        pushNotification.putExtra("plugginid", actifPluggin.keyid);
                        pushNotification.putExtra("jarray", arrayobj.toString());

                        pushNotification.putExtra("enlarge_scale", actifPluggin.enlarge_scale);
                        pushNotification.putExtra("always_inner_view", true);
                        pushNotification.putExtra("always_single_mode", true);
                        pushNotification.setPackage(context.getPackageName());
                        context.sendBroadcast(pushNotification);

                    }
                    break;
                    case 167: {

                        query_doctor_list(actifPluggin);

                    }
                    break;
                    case 2000: {
                        actifPluggin.generate_committe_images("query: ", fileAsync);

                    }
                    break;
                }
                break;
            }
        }

        // The cursor moves one step per call whether or not an entry was rendered, and wraps to -1
        // once it reaches the map size.
        pluggin_index=pluggin_index+1;
        if (pluggin_index >= pluggin_list.size())
            pluggin_index=-1;

        Log.d( "pluginPlugin", "query: in query plugginid:done next pluggin_index:"+pluggin_index +" index:" + i);

        _mutex.unlock();
    }

    /**
     * Continues the sync pass started by firstSyncData(mHandler) with the same cursor logic. While
     * query_done is true it does nothing; the flag is read before the lock is taken. Once no later
     * entry matches, it resets the cursor, marks the pass done and stamps last_sync.
     */
    public void processWhenDone(BaseService.UpdateHandler mHandler)
    {
        if (query_done)
            return;

        _mutex.lock();
        Iterator it = pluggin_sync_list.keySet().iterator();
        int i = 0;
        if (pluggin_sync_index >= pluggin_sync_list.size())
            pluggin_sync_index = -1;

        boolean found = false;
        while (it.hasNext()) {
            String key = (String) it.next();
            final ActifPluggin actifPluggin = (ActifPluggin) pluggin_sync_list.get(key);
            if (i > pluggin_sync_index)
            {
                if (local_sync_only == actifPluggin.local_sync_only) {
                    String device_url = "https://www.signage-sync.example/";

                    ChkServer js = new ChkServer(context, device_url, "apps");
                    js.actifPluggin = actifPluggin;
                    js.thread_safe=true;
                    js.mHandler = mHandler;
                    js.TAG = "sync_data";
                    js.get_local_data("pluginPlugin");
                    pluggin_sync_index = i;
                    Log.d( "pluginPlugin", "firstSyncData, pluggin sync index:"+pluggin_sync_index+ " id:"+actifPluggin.keyid);
                    found = true;
                    break;
                }
            }

            i++;
        }

        if (!found) {
            pluggin_sync_index = -1;
            query_done=true;
            last_sync = System.currentTimeMillis();
        }

        _mutex.unlock();

    }

    /**
     * Always drops keyid from the sync map. If parentkey names an entry in pluggin_list, keyid is
     * removed from that parent's children; otherwise it is removed from the top-level display map.
     * A missing parentkey is treated as "", which matches no parent unless an entry has an empty
     * key.
     */
    public void removePluggin( MixedArray params) {
        _mutex.lock();

        String keyid = params.getString("keyid");
        String parent_key = params.getString("parentkey");
        if (parent_key == null)
            parent_key = "";

        pluggin_sync_list.remove(keyid);

        ActifPluggin parent_plugging = (ActifPluggin) pluggin_list.get(parent_key);
        if (parent_plugging != null) {

            parent_plugging.child_pluggin_list.remove(keyid);

        }
        else
            pluggin_list.remove(keyid);

        _mutex.unlock();
    }

    /**
     * The order of loading matters. The committee plugin is added first, then the first pass adds
     * entries without a parent, then the second pass adds children, so addPluggin finds each
     * parent already in pluggin_list. The offset and QOS flags are read last.
     */
    void loadPluggin(String venueid)
    {
        this.venueid=venueid;

        String committee_display = mOpenHelper.get_meta_data(venueid, "committee_display");
        if ((committee_display != null) && (committee_display.length() > 0))
        {
            // Settings are stored in PHP serialize format and decoded with Pherialize into a
            // MixedArray.
            MixedArray params = Pherialize.unserialize(committee_display).toArray();

            if (params.containsKey("enable_committee_display")) {
                if (params.getString("enable_committee_display").equals("1")) {
                    enable_committee_display = true;
                    float duration = 5000;
                    if (params.containsKey("committe_display_max_time"))
                    {
                        // The maximum display time is stored in seconds and converted to
                        // milliseconds. For example, 12 gives 12000; without the key the duration
                        // is 5000.
                        duration = 1000 * params.getFloat("committe_display_max_time");
                    }
                    addCommitteePluggin( duration);
                }
            }
        }

        SQLiteDatabase database = mOpenHelper.getReadableDB();
        // Both passes read every row tagged pluggin_keyid and differ only in which parentkey
        // values they accept.
        Cursor cursor = database.rawQuery("Select meta_value,meta_key from meta_data where meta_id='pluggin_keyid'", null);
        String meta_value = "";
        String key = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int col = cursor.getColumnIndex("meta_value");
                if (col >= 0)
                    meta_value = cursor.getString(col);
                col = cursor.getColumnIndex("meta_key");
                if (col >= 0)
                    key = cursor.getString(col);

                Log.d( "pluggin_setting", "2. key:" + key + " val:" + meta_value);
                if (meta_value.length() > 0) {
                    try {
                        MixedArray params = Pherialize.unserialize(meta_value).toArray();
                        if (params != null) {
                            Log.d( "pluggin_setting", params.toString());
                            if (params.containsKey("enable"))
                            {
                                if (params.getString("enable").equals("1")) {

                                    String parent_key = params.getString("parentkey");
                                    // An entry counts as top-level when its parentkey is absent or
                                    // empty, and it is only loaded when its enable value is "1".
                                    if (parent_key == null) {
                                        addPluggin( params);
                                    }
                                    else if (parent_key.length() == 0)
                                    {
                                        addPluggin( params);
                                    }
                                }
                            }
                        }
                    } catch (PherializeException e) {
                        // An unparsable row is logged and skipped, and the remaining rows still
                        // load.
                        Log.d( "pluggin_setting", "2." + e.getMessage());
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor = database.rawQuery("Select meta_value,meta_key from meta_data where meta_id='pluggin_keyid'", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int col = cursor.getColumnIndex("meta_value");
                if (col >= 0)
                    meta_value = cursor.getString(col);
                col = cursor.getColumnIndex("meta_key");
                if (col >= 0)
                    key = cursor.getString(col);

                Log.d( "pluggin_setting", "3. key:" + key + " val:" + meta_value);
                if (meta_value.length() > 0) {
                    try {
                        MixedArray params = Pherialize.unserialize(meta_value).toArray();
                        if (params != null) {
                            Log.d( "pluggin_setting", params.toString());
                            if (params.containsKey("enable"))
                            {
                                if (params.getString("enable").equals("1")) {

                                    String parent_key = params.getString("parentkey");
                                    // Second pass: only enabled entries with a non-empty
                                    // parentkey. If the named parent was never put into
                                    // pluggin_list, for example because it was disabled or
                                    // sync_only, addPluggin registers the child as a top-level
                                    // display entry instead.
                                    if (parent_key != null) {
                                        if (parent_key.length() > 0)
                                            addPluggin( params);
                                    }
                                }
                            }
                        }
                    } catch (PherializeException e) {
                        Log.d( "pluggin_setting", "3." + e.getMessage());
                    }
                }
            } while (cursor.moveToNext());
        }


        String option_setting = mOpenHelper.get_meta_data(venueid, "option_setting");
        if ((option_setting != null) && (option_setting.length() > 0))
        {
            MixedArray params = Pherialize.unserialize(option_setting).toArray();

            if (params.containsKey("offset_enabled")) {
                String strval = params.getString("offset_enabled");
                // Only the key's presence counts: strval is read, but any value turns
                // offset_enabled on.
                offset_enabled = true;
            }

        }

        String qos_setting = null;
        Log.d( "qos_mode.2", venueid);

        qos_setting = mOpenHelper.get_meta_data(venueid, "qos_mode");
        Log.d( "qos_mode.2", "2");



        if (qos_setting != null) {
            Log.d("qos_mode.2", qos_setting);
            if (qos_setting.length() > 0) {
                Log.d("qos_mode.2", qos_setting);
                MixedArray params = Pherialize.unserialize(qos_setting).toArray();

                // Each QOS flag becomes true only for the value "1", and false for any other
                // value. A missing key leaves the flag as it was.
                if (params.containsKey("qos_mode")) {
                    String strval = params.getString("qos_mode");
                    if (strval.equals("1"))
                        qos_mode = true;
                    else
                        qos_mode = false;
                }
                if (params.containsKey("ward_info_mode")) {
                    String strval = params.getString("ward_info_mode");
                    if (strval.equals("1"))
                        ward_info = true;
                    else
                        ward_info = false;
                }

            }
        }
    }

    /**
     * Draws picbitmap, made round with the given padding, at (5, top), and the committee_name text
     * at (229, top) in a 415 px wide layout. Style "1" starts at 48 px and shrinks by 0.5 until
     * the block is at most 100 px tall; any other style starts at 34 px and shrinks until the text
     * fits one line. The loop stops at 10 px and keeps that layout even if it still does not fit.
     * If the circular crop returns null, nothing is drawn.
     */
    void drawPic(Context context,   Canvas canvas, Bitmap picbitmap, JSONObject item,
                 float top,
                 String Style,
                 int Paddings)
    {
        picbitmap = GLClockDesign.getCirclularBitmap( picbitmap,Paddings);
        if (picbitmap != null)
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            canvas.drawBitmap(picbitmap,5, top, paint);
            // Only the round copy returned by getCirclularBitmap is recycled here.
            picbitmap.recycle();


            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");//creating typeface

            int text_color = -1;
            textPaint.setColor(text_color);
            textPaint.setTypeface(tf);
            textPaint.setShadowLayer( 5, 2, 2, Color.rgb(15, 15, 15));

            int layoutheight;

            float text_size = 0;

            String name = item.optString("committee_name");
            Log.d( "doctor_list", name);

            if (Style.equals("1"))
            {
                text_size = 48;
            }
            else
            {
                text_size = 34;
            }

            StaticLayout staticLayout = null;

            while (text_size >= 10.0) {
                textPaint.setTextSize( text_size);
                staticLayout = new StaticLayout(name, textPaint, 425-10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

                if (Style.equals("1"))
                {
                    if (staticLayout.getHeight() <= 100)
                    {
                        break;
                    }
                }
                else
                {
                    if (staticLayout.getLineCount() == 1)
                        break;
                }

                text_size = text_size - 0.5f;
            }

            layoutheight = staticLayout.getHeight();
            canvas.save();
            canvas.translate(229, top + 0);
            staticLayout.draw(canvas);
            canvas.restore();
        }


    }

    /**
     * Registers or refreshes an entry under the lock. An existing entry in the sync map has its
     * fields reassigned in place, and its map membership is not changed, so an edited parentkey
     * does not move it. A new entry always joins the sync map. It then goes under its parent when
     * that parent is in pluggin_list, or else into pluggin_list unless sync_only is "1".
     */
    public ActifPluggin addPluggin( MixedArray params)
    {
        _mutex.lock();

        String keyid = params.getString("keyid");
        String parent_key = params.getString("parentkey");
        if (parent_key == null)
            parent_key = "";

        ActifPluggin actifPluggin = (ActifPluggin) pluggin_sync_list.get(keyid);
        boolean newly_add = false;

        if (actifPluggin == null) {
            actifPluggin = new ActifPluggin( context);
            newly_add=true;
        }

        Log.d( "pluggin_setting", "in query plugginid:add pluggin keyid:"+keyid+" parentkey:"+parent_key);

        assignPluggin (  actifPluggin, keyid, params);

        if (newly_add) {
            pluggin_sync_list.put(keyid, actifPluggin);
            ActifPluggin parent_plugging = (ActifPluggin) pluggin_list.get(parent_key);
            if (parent_plugging != null) {
                Log.d( "pluggin_setting", "in query plugginid:2 add pluggin keyid:"+keyid+" parentkey:"+parent_key);

                parent_plugging.child_pluggin_list.put(keyid, actifPluggin);
            }
            else {
                if (params.containsKey("sync_only")) {
                    if (!params.getString("sync_only").equals("1"))
                        pluggin_list.put(keyid, actifPluggin);
                }
                else
                    pluggin_list.put(keyid, actifPluggin);
            }
        }

        _mutex.unlock();
        return actifPluggin;
    }

    /**
     * Copies the plugin settings onto the entry and resets square_img to false. limit_count
     * defaults to 8 and duration to 5000 when their keys are missing. sync_link is built from
     * cmdid, so cmdid 12 gives "id=4000&subid=12".
     */
    void assignPluggin ( ActifPluggin actifPluggin, String keyid, MixedArray params
                          )
    {

        actifPluggin.cmdid = params.getInt("cmdid");
        actifPluggin.keyid = keyid;
        actifPluggin.attach_id = params.getString("syncid");
        actifPluggin.caption = params.getString("title");
        actifPluggin.side_caption = params.getString("side_caption");
        actifPluggin.draw_style = params.getInt("draw_style");
        actifPluggin.file_field = params.getString("file_field");
        actifPluggin.line1_field = params.getString("line1_field");
        actifPluggin.line2_field = params.getString("line2_field");
        actifPluggin.line2_label = params.getString("line2_label");
        actifPluggin.line3_field = params.getString("line3_field");
        actifPluggin.line3_label = params.getString("line3_label");
        actifPluggin.square_img=false;
        actifPluggin.status_field = params.getString("status_field");
        actifPluggin.status_value = params.getString("status_value");
        actifPluggin.enlarge_scale = params.getFloat("enlarge_scale");
        if (params.containsKey("limit_count"))
            actifPluggin.limit_count = params.getInt("limit_count");
        else
            actifPluggin.limit_count = 8;
        if (params.containsKey("duration"))
            actifPluggin.duration = params.getFloat("duration");
        else
            actifPluggin.duration = 5000;

        actifPluggin.sync_link = "id=4000&subid=" + actifPluggin.cmdid;
    }

    /**
     * Returns the "committee_list" entry, creating it if needed. Its fields, including duration
     * and the query string with the venue and device id, are rewritten on every call. Only a newly
     * created entry is put into both maps, under the lock. loadPluggin calls it before venueid is
     * used here, so the query string carries the current venue.
     */
    public ActifPluggin addCommitteePluggin(float duration)
    {
        ActifPluggin actifPluggin = (ActifPluggin)pluggin_list.get("committee_list");
        boolean newly = false;
        if (actifPluggin == null)
        {
            actifPluggin = new ActifPluggin( context);
            newly = true;
        }

        actifPluggin.cmdid = 2000;
        actifPluggin.keyid = "committee_list";
        actifPluggin.attach_id = "id";
        actifPluggin.file_field = "filename";
        actifPluggin.link_field = "link";
        actifPluggin.subfolder = true;
        actifPluggin.draw_style = 2000;
        actifPluggin.duration = duration;
        actifPluggin.querystr = "id=2000&venueid="+venueid+"&deviceid="+ SignageApplication.getDeviceId(context);
        Log.d( "specialistPlugin", actifPluggin.querystr+ " insert:"+newly);
        if (newly) {
            _mutex.lock();
            pluggin_list.put(actifPluggin.keyid, actifPluggin);

            pluggin_sync_list.put(actifPluggin.keyid, actifPluggin);
            _mutex.unlock();
        }

        return actifPluggin;
    }
}
