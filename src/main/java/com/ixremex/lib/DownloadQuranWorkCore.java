/*
 * Runs as a WorkManager worker that, depending on the integer input download_type, downloads a
 * recitation audio file and syncs its sura's verse text, a clock theme, a background theme image,
 * or a committee list with photos that it then renders into PNG cards. doWork picks one path, and
 * every path reads its parameters from getInputData. The file downloads stream the HTTP body into
 * a timestamped .prefix file under the external path and only then rename it over the target, so a
 * half-written file never sits at the final name. Progress and results go out as broadcasts
 * limited to this app's package, and server lookups go through get_post_method, which returns a
 * parsed JSON array or null.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.QuranDBHandler;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker whose doWork is run by WorkManager on a background thread, so the blocking network,
 * database and file work in these methods runs synchronously there rather than on the main thread.
 */
public class DownloadQuranWorkCore extends Worker{
    final static String tag = "downloadQuranWorkCore";
    /**
     * Action of every progress and result broadcast sent from here; receivers read the extras
     * under FILEPATH, RESULT, "PROGRESS", "download_progress" and "KEY".
     */
    public static final String NOTIFICATION = "DOWNLOAD_PROGRESS";

    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    /**
     * A field named URL does not clash with the imported java.net.URL type, because Java looks up
     * type names and field names separately, so new URL(link) in the methods below still builds a
     * java.net.URL.
     */
    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";
    static String sharedPrefDbName = "SOLAT";
    static String deviceId;
    /**
     * Set to true in download_quran_voice once the sura list has been parsed; while it is true
     * that method only logs and skips all work.
     */
    private boolean isDownloading = false;
    /**
     * Copied from the input data in doWork; the switch there maps 0 to recitation audio, 1 to
     * clock theme, 2 to background theme, 3 to the committee download and 4 to re-rendering the
     * saved committee list.
     */
    int download_type = 0;
    public Context mContext;

    public DownloadQuranWorkCore(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Holds the application context, so broadcasts, asset reads and database helpers do not
        // keep any activity alive.
        this.mContext = getApplicationContext();
    }

    /**
     * Resolves a string resource by its entry name at runtime. getIdentifier returns 0 for an
     * unknown name, getString(0) then throws, and the catch turns that into an empty string, so
     * callers never see an exception.
     */
    public String getStringResourceByName(Context context, String aString)
    {
        String packageName = context.getPackageName();
        try {
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            return context.getString(resId);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Broadcasts one progress event for the file named by key. setPackage limits delivery to
     * receivers in this app. result is a status code chosen by the caller, and progress and
     * download_progress are passed through as given: download_quran_voice sends a whole percent
     * and a fraction from 0 to 1, download_clock_theme sends fixed values.
     */
    private void publishResults(String key, String outputPath, int result, int progress, float download_progress) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, outputPath);
        intent.putExtra(RESULT, result);
        intent.putExtra("PROGRESS", progress);
        intent.putExtra("download_progress", download_progress);
        intent.putExtra("KEY", key);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Dispatches on download_type and always returns success, even when a download fails or JSON
     * cannot be parsed, so WorkManager never retries this work; an unknown type does nothing and
     * still succeeds.
     */
    @NonNull
    @Override
    public Result doWork() {

        // Defaults to 0 when the key is absent, so a request without download_type runs the
        // recitation path.
        download_type= getInputData().getInt("download_type",0);

        Log.d(tag, "download_type:"+download_type);

        switch(download_type){
            case 0: //quranic voice
                download_quran_voice();
                break;
            case 1: //clock theme
                download_clock_theme();
                break;
            case 2: //background theme
                download_backround_theme();
                break;
            case 3: //committee/doctors list
                download_committee();
                break;
            case 4: //committee/doctors list images from the saved list
                // Type 4 renders cards from the list that download_committee saved under the
                // venueid/committee_list meta key, with no network call; the photos must already
                // be on disk from an earlier download.
                String committee_list = BravivexApplication.getHelper(this.mContext).get_meta_data("venueid","committee_list");
                // An empty stored value means no list was ever saved, and then no cards are built
                // and nothing is broadcast.
                if(!committee_list.isEmpty()){
                    try {
                        JSONArray jarray = new JSONArray(committee_list);
                        // A stored value that is not a JSON array is dropped silently by the empty
                        // catch below.
                        generate_committe_images(jarray);
                    }
                    catch (JSONException e1)
                    {

                    }

                }
                break;
        }

        return Result.success();
    }

    /**
     * Fetches the committee list for the input venueid, downloads each entry's photo as
     * "committee" plus its filename under the external path, saves the list, then renders the
     * cards. If any photo download fails the method returns at once, so the list is not saved and
     * no cards are rendered in that run; an entry that is not a JSON object is skipped and the
     * loop goes on.
     */
    void download_committee(){
        String venueid = getInputData().getString("venueid");
        Log.d("committee", venueid);
        // The form body is plain concatenation with id=2000, the venue and the device id. A null
        // result, from a network error, a non-200 status or a body that is not a JSON array, skips
        // everything below.
        JSONArray jarray = get_post_method(BravivexApplication.getHelper(this.mContext).get_nearby_svr()+"panel_functions.php","id=2000&venueid="+venueid+"&deviceid="+ BravivexApplication.getDeviceId(this.mContext));

        if(jarray!=null){
            Log.d("committee", jarray.toString());
            for(int a=0; a<jarray.length(); a++){
                try{
                    JSONObject jobject = jarray.getJSONObject(a);

                    String link = jobject.optString("link");
                    String filename = "committee"+jobject.optString("filename");
                    // download_file also returns true when the file already exists, so only
                    // missing photos are requested and existing ones are kept as they are.
                    if(!download_file(filename, link)) {
                        return;
                    }

                }
                catch(JSONException e){

                }
            }

            // Saved only after every photo is present, so a later type 4 run renders from a list
            // whose files were all fetched.
            BravivexApplication.getHelper(this.mContext).save_meta_data("venueid","committee_list", jarray.toString());
            generate_committe_images(jarray);
        }

    }


    /**
     * Draws one entry into its half of a 712x408 card at vertical offset start_y: a circular photo
     * at the left, then the name, the position below it and a yellow category line, each laid out
     * in a 491-pixel-wide column (left_width minus 20) and shrunk in 0.5-point steps until it
     * fits. type "1" marks an entry that has the card to itself; its name may wrap up to 200
     * pixels high and is centred vertically, while other names must fit on one line.
     */
    void drawPic(Canvas canvas, Bitmap bitmap, JSONObject jobject, float start_y, String type) {

        // If no circular bitmap comes back, nothing at all is drawn for this entry and its half of
        // the card stays blank.
        Bitmap cBitmap = GLClockDesign.getCirclularBitmap(bitmap);
        if(cBitmap!=null){
            Paint myPaint = new Paint();
            myPaint.setAntiAlias(true);
            canvas.drawBitmap(cBitmap, 0, start_y, myPaint);
            // Recycling right after drawBitmap works because the pixels have already been copied
            // into the card's bitmap.
            cBitmap.recycle();

            TextPaint myTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            // Typefaces are loaded from the app's assets on every call; the bold face is used for
            // the name and, reloaded as font3, for the category.
            Typeface font2 = Typeface.createFromAsset(this.mContext.getResources().getAssets(), "Fonts/LiberationSans-Bold.ttf");
            myTextPaint.setColor(Color.WHITE);
            myTextPaint.setTypeface(font2);

            // The text column starts at x=210 and is left_width minus 20, that is 491 pixels,
            // wide; the photo occupies the space to its left.
            int left_width = 511;
            int text_y2;
            float start_x = 210;

            float start_y2 = 15;
            // The dark shadow, 5 pixels blurred and offset 2 by 2, is set once on the shared paint
            // and so applies to all three text blocks.
            myTextPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));


            // counter is the current text size and carries over between blocks: the position text
            // starts 4 points below the size the name finally got.
            float counter =28;


            String text_info2 = jobject.optString("committee_name");
            Log.d("doctor_list", text_info2);
            StaticLayout myStaticLayout2 = null;

            // shrink the name until it fits; the last tried layout is kept if none fits
            if(type.equals("1")){
                // Sizes are tried from 28 down to 10 in 0.5 steps, at most 37 layouts. For
                // example, a name that lays out 264 pixels tall at 28 but 198 pixels at 24 stops
                // at 24.
                counter=28;
                while(counter>=10){
                    myTextPaint.setTextSize(counter);

                    StaticLayout myStaticLayout3 = new StaticLayout(text_info2, myTextPaint, left_width - 20, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                    myStaticLayout2 = myStaticLayout3;

                    float total_h = myStaticLayout3.getHeight();
                    if(total_h<=200){
                        break;
                    }
                    counter-=.5;
                }
            }
            else{
                // For a paired entry the name must fit on a single line, since the other entry's
                // half starts 200 pixels lower.
                counter=28;

                while(counter>=10){
                    myTextPaint.setTextSize(counter);

                    StaticLayout myStaticLayout3 = new StaticLayout(text_info2, myTextPaint, left_width - 20, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                    myStaticLayout2 = myStaticLayout3;

                    if(myStaticLayout3.getLineCount()==1){
                        break;
                    }
                    counter-=.5;
                }
            }



            // The name block's height, used both to centre a type "1" name and to place the
            // position text below it.
            float tbheight = myStaticLayout2.getHeight();


            float m2_Y = start_y2;

            String text_info = jobject.optString("committee_position");


            canvas.save();
            if(type.equals("1")) {
                // Centres the name on start_y plus 100 (15 plus 85): a 100-pixel-tall name is
                // moved down by 85 minus 50, so its top sits at start_y plus 50.
                canvas.translate(start_x, start_y + m2_Y + (85 - (tbheight / 2)));
            }
            else{
                canvas.translate(start_x, start_y + m2_Y);
            }

            myStaticLayout2.draw(canvas);
            canvas.restore();

            Typeface font = Typeface.createFromAsset(this.mContext.getResources().getAssets(), "Fonts/PTF76F.ttf");

            myTextPaint.setTypeface(font);
            Log.d("doctor_list", text_info);

            // For example, a name that fitted at 24 starts the position text at 20.
            counter = counter-4;

            myTextPaint.setColor(Color.WHITE);
            // The position text also has to fit on one line, shrinking in 0.5 steps down to size
            // 10.
            while(counter>=10){
                myTextPaint.setTextSize(counter);

                StaticLayout myStaticLayout3 = new StaticLayout(text_info, myTextPaint, left_width - 20, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                myStaticLayout2 = myStaticLayout3;

                if(myStaticLayout3.getLineCount()==1){
                    break;
                }
                counter-=.5;
            }


            float total_h = myStaticLayout2.getHeight();

            // The position line sits 4 pixels below a name block measured from start_y plus 15.
            float position_y = tbheight + start_y2 + start_y + 4;

            canvas.save();
            canvas.translate(start_x, position_y);
            myStaticLayout2.draw(canvas);
            canvas.restore();



            // details holds a PHP-serialized array that Pherialize turns into a MixedArray; when
            // it is missing or has no category key, an empty string is laid out and nothing
            // visible is drawn.
            String cat_str = "";
            if(jobject.has("details")){
                String details = jobject.optString("details");
                MixedArray objet1 = Pherialize.unserialize(details).toArray();
                if(objet1.containsKey("category")){
                    cat_str = objet1.getString("category");
                }
            }

            Typeface font3 = Typeface.createFromAsset(this.mContext.getResources().getAssets(), "Fonts/LiberationSans-Bold.ttf");
            Log.d("doctor_list", cat_str);

            // The category restarts at size 34 whatever sizes the name and position got, and
            // ALIGN_OPPOSITE right-aligns it within the column.
            text_y2 = 34;
            counter = text_y2;

            myTextPaint.setColor(Color.YELLOW);
            myTextPaint.setTypeface(font3);
            while(counter>=10){
                myTextPaint.setTextSize(counter);
                StaticLayout myStaticLayout3 = new StaticLayout(cat_str, myTextPaint, left_width-20, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
                myStaticLayout2 = myStaticLayout3;

                if(myStaticLayout3.getLineCount()==1){
                    break;
                }
                counter-=.5;
            }



            canvas.save();
            // Drawn from x=200, 10 pixels left of the other text, and 44 pixels below the bottom
            // of the position block.
            canvas.translate(200, position_y + total_h + 44);
            myStaticLayout2.draw(canvas);
            canvas.restore();

        }

    }

    /**
     * Packs list entries into 712x408 PNG cards, usually two per card at offsets 0 and 200, writes
     * them as uploads/doclist0.png, doclist1.png and so on under the external path, then
     * broadcasts SERVICE_UPDATE with update_type 26 and a JSON array describing each card. An
     * entry whose title is "1" gets a card alone, and an entry whose title is "1" is never placed
     * second. A JSONException ends the loop, but the cards already built are still broadcast; an
     * empty list broadcasts nothing.
     */
    void generate_committe_images(JSONArray jarray){
        File extern_path = BravivexApplication.get_external_path();


        if(jarray.length()>0){
            JSONArray info_array = new JSONArray();
            int nf = 0;
            int a=0;
            while(a<jarray.length()){
                try{
                    JSONObject jobject = jarray.getJSONObject(a);
                    String docid1 = jobject.optString("id");
                    boolean always_inner_view = false;


                    String item_type;
                    // A missing title counts as "0" here and as "" for the second entry; neither
                    // equals "1", so such entries are paired.
                    if(jobject.has("title"))
                        item_type = jobject.optString("title");
                    else
                        item_type = "0";

                    // a is advanced before the card is built, so it now indexes the candidate
                    // second entry.
                    a++;
                    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                    Bitmap bmp;
                    Canvas comboImage;
                    // A fresh bitmap per card; at 4 bytes per ARGB_8888 pixel, 712 by 408 pixels
                    // take 1,161,984 bytes.
                    bmp = Bitmap.createBitmap(712, 408, conf);
                    Paint myPaint;


                    myPaint = new Paint();
                    myPaint.setAntiAlias(true);
                    myPaint.setColor(Color.rgb(255, 255, 255));

                    comboImage = new Canvas(bmp);

                    int total_load=0;
                    String committee_Id2 = "";

                    String filename = "committee"+jobject.optString("filename");

                    File file1 = new File(extern_path, filename);
                    // The filename comes from the server list, so isInside keeps it under the
                    // external path: a filename of "/../../x" gives committee/../../x, which
                    // resolves outside the base and is skipped.
                    if (isInside(extern_path, file1) && file1.exists()) {
                        total_load++;
                        Bitmap fg_bmp = BitmapFactory.decodeFile(file1.getAbsolutePath());
                        if (fg_bmp != null) {
                            drawPic(comboImage, fg_bmp, jobject, 0, item_type);
                        } else
                            file1.delete();
                    }

                    // a second entry shares the image unless either one is of type "1"
                    JSONObject jobject2;
                    String item_type2;
                    // The card holds one entry when the first is type "1" or when it was the last
                    // entry in the list.
                    if(item_type.equals("1") || a>=jarray.length()) {
                        item_type2 = "";
                        jobject2 = null;
                    }
                    else{
                        jobject2 = jarray.getJSONObject(a);
                        committee_Id2 = jobject2.optString("id");
                        if (jobject2.has("title"))
                            item_type2 = jobject2.optString("title");
                        else
                            item_type2 = "";

                        // A type "1" second entry does not advance a, so it is drawn alone on the
                        // next card instead.
                        if(!item_type2.equals("1")) {
                            a++;
                            filename = "committee"+jobject2.optString("filename");
                            file1 = new File(extern_path, filename);
                            if (isInside(extern_path, file1) && file1.exists()) {
                                total_load++;
                                Bitmap fg_bmp = BitmapFactory.decodeFile(file1.getAbsolutePath());

                                if (fg_bmp != null) {
                                    drawPic(comboImage, fg_bmp, jobject2, 200, item_type2);
                                } else
                                    file1.delete();
                            }
                        }

                    }

                    JSONObject jobject3 = new JSONObject();


                    // nf counts cards from 0, and each write replaces any earlier file with the
                    // same number.
                    filename = "uploads/doclist"+nf+".png";
                    file1 = new File(extern_path, filename);

                    jobject3.put("file", file1.getAbsolutePath());
                    // total_doctor counts photo files found on disk, 0 to 2, including files that
                    // then fail to decode.
                    jobject3.put("total_doctor", total_load);
                    jobject3.put("docid1", docid1);
                    jobject3.put("duration", 5000.0);
                    jobject3.put("always_inner_view", always_inner_view);

                    if(jobject!=null)
                        jobject3.put("js1", jobject.toString());

                    jobject3.put("docid2", committee_Id2);

                    if(jobject2!=null)
                        jobject3.put("js2", jobject2.toString());

                    OutputStream outStream = null;

                    // On an IOException the PNG is missing but the card's entry is still added to
                    // the broadcast array.
                    try {
                        outStream = new FileOutputStream(file1);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                        bmp.recycle();

                    } catch (IOException e) {

                    }


                    info_array.put(jobject3);

                    nf++;
                }
                catch(JSONException e){
                    break;
                }

            }


            // The receiver gets the whole card array in one broadcast, as a JSON string under
            // "jarray", restricted to this app's package.
            Intent the_intents = new Intent("SERVICE_UPDATE");
            the_intents.putExtra("update_type", 26);
            the_intents.putExtra("plugginid", "committee");

            the_intents.putExtra("jarray", info_array.toString());
            the_intents.putExtra("enlarge_scale", 1.0f);

            the_intents.putExtra("always_inner_view", false);

            the_intents.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(the_intents);


        }
    }

    /**
     * Reads a PHP-serialized meta_value whose id_cmd picks the setting: 121 is stored under
     * solat_time, 103 under clock and 104 under count_down, all in the backgnd_theme meta group.
     * When enable is "1" the image at link is first downloaded to "backgnd_theme" plus fileloc.
     * Any other id_cmd is only logged, and nothing is saved or broadcast.
     */
    public void download_backround_theme() {
        String meta_value = getInputData().getString("meta_value");

        if(meta_value.length()>0){
            MixedArray objet1 = Pherialize.unserialize(meta_value).toArray();
            int id_cmd = objet1.getInt("id_cmd");
            String enable = objet1.getString("enable");




            // Any value other than "1" disables the theme, so the settings are saved without
            // downloading a file.
            boolean enable_state = enable.equals("1");
            String fileloc = "";
            String link = "";
            String field="";
            DatabaseHandler myhelper = BravivexApplication.getHelper(this.mContext);
            switch(id_cmd){
                case 121: //solat times
                    field = "solat_time";
                    fileloc = objet1.getString("fileloc");
                    link = objet1.getString("link");
                    if(enable_state)
                        download_file("backgnd_theme"+fileloc, link);

                    myhelper.save_meta_data("backgnd_theme", field, meta_value);

                    Intent intent = new Intent(NOTIFICATION);
                    intent.putExtra(RESULT, 1000);
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);

                    break;
                case 103: //clock
                    field = "clock";
                    fileloc = objet1.getString("fileloc");
                    link = objet1.getString("link");
                    if(enable_state)
                        download_file("backgnd_theme"+fileloc, link);


                    myhelper.save_meta_data("backgnd_theme", field, meta_value);

                    intent = new Intent(NOTIFICATION);
                    intent.putExtra(RESULT, 1000);
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                    break;
                case 104: //countdown
                    field = "count_down";
                    fileloc = objet1.getString("fileloc");
                    link = objet1.getString("link");
                    if(enable_state)
                        download_file("backgnd_theme"+fileloc, link);


                    myhelper.save_meta_data("backgnd_theme", field, meta_value);

                    intent = new Intent(NOTIFICATION);
                    intent.putExtra(RESULT, 1000);
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                    break;
            }
            Log.d("service", "enable:"+enable+" id_cmd:"+id_cmd+" fileloc:"+fileloc+" link:"+link);

        }
    }
    /**
     * Canonical paths resolve "." and ".." and symbolic links before comparing. The appended
     * separator stops a sibling with a longer name from matching: with base /data/ext, the path
     * /data/ext2/f does not start with /data/ext/. The base itself is not counted as inside, and
     * any IOException gives false.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads link to filename under the external path and returns true when the file was
     * already there or the transfer finished; it returns false when the name escapes the base or
     * any exception occurs. The HTTP status is not read: HttpURLConnection's getInputStream throws
     * an IOException for error statuses, which lands in the catch.
     */
    boolean download_file(String filename, String link){

        File body = BravivexApplication.get_external_path();
        File file = new File(body, filename);

        if (!isInside(body, file)) {
            Log.d("service", "invalid file name: " + filename);
            return false;
        }

        if (file.exists()) {
            // A directory at the target path has its plain files deleted, then the directory
            // itself. If it still holds subdirectories, the delete fails, exists stays true and
            // the method returns true without downloading.
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    File f = new File(file, children[i]);
                    if(!f.isDirectory()){
                        Log.d("service", "Delete File"+f.getPath());
                        boolean del = f.delete();
                        if(!del){
                            Log.d("service", "DELETE FAIL");
                        }
                    }
                }
                file.delete();
            }
        }



        if (!(file.exists())) {

            File mfile = file.getParentFile();
            boolean state = true;
            // Creates any missing parent folders, so a filename such as a/b/c.png works; the
            // result of mkdirs is not checked.
            if (!(mfile.exists())) {
                String parent_path = file.getParent();

                File parent_file = new File(parent_path + "/");
                parent_file.mkdirs();


            }


            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            File temp_file=null;

            try {
                Log.d("download", link);

                // The temporary file is named by the current time in milliseconds with a .prefix
                // suffix and sits directly in the base folder, not beside the target.
                temp_file = new File(body, System.currentTimeMillis()+".prefix");

                if(temp_file.exists())
                    temp_file.delete();

                Log.d("service", "Start downloading..."+link);
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);

                Log.d("service", "Start downloading...1.."+link);
                connection.connect();
                Log.d("service", "Start downloading...2.."+link);

                input = connection.getInputStream();
                output = new FileOutputStream(temp_file.getPath());

                byte data[] = new byte[1024];

                long total = 0;
                long progress = 0;

                int count = 0;
                // read returns -1 at end of stream, and on a blocking stream it returns at least
                // one byte otherwise, so the loop stops only at the end or on an exception.
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);

                    total += count;
                    progress+=count;

                    // Logs roughly every 20 KiB: with full 1024-byte reads the counter first
                    // exceeds 20480 after 21 reads, at 21504 bytes.
                    if(progress>20480){
                        Log.d("service", "size:"+total);
                        progress = 0;
                    }

                }
                Log.d("service", String.valueOf(total));
                output.close();
                Log.d("service", String.valueOf(total));
                // The old file is removed before the rename so that renameTo can move the
                // temporary file into place; the rename result is only logged through the exists
                // check.
                if(file.exists())
                    file.delete();

                Log.d("service", String.valueOf(total));
                temp_file.renameTo(file);


                if(file.exists()){
                    Log.d("servcie", "done:"+String.valueOf(total));
                }
                else{
                    Log.d("service", "failed:"+String.valueOf(total));
                }


            } catch (IOException e) {
                state = false;
                if (temp_file != null && temp_file.exists())
                    temp_file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                state = false;
                if (temp_file != null && temp_file.exists())
                    temp_file.delete();
            } finally {
                // On success the temporary file was already renamed away, so these exists checks
                // are false; after a failure they remove the partial temporary file.
                try {

                    if (input != null) {
                        try {
                            input.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (temp_file != null && temp_file.exists())
                            temp_file.delete();


                    }
                    if (output != null) {
                        try {

                            output.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (temp_file != null && temp_file.exists())
                            temp_file.delete();


                    }
                } catch (Exception e) {

                }
            }

            // state turns false only in the catch blocks, so a finished transfer returns true even
            // if the rename did not take effect.
            if(!state)
                return false;

            return true;

        }

        return true;
    }


    /**
     * Downloads the clock theme with the input id from the server's download_theme endpoint into
     * clock_theme/filename under the external path. Without venueid_design the download replaces
     * the device-wide theme: the meta_value is stored as clock_theme/theme_data and the previous
     * theme file is deleted. With venueid_design it is stored under that key and the broadcast
     * carries the file path and meta_value. RESULT 2000 is broadcast at the start, 1500 during the
     * transfer and 1000 on completion; a failure after the start sends nothing more.
     */
    protected void download_clock_theme(){
        String filename = getInputData().getString("filename");
        int id = getInputData().getInt("id",0);
        String venueid = getInputData().getString("venueid");
        if(venueid==null)
            venueid="";


        String venueid_design = getInputData().getString("venueid_design");

        if(venueid_design == null)
            venueid_design = "";




        String userid = getInputData().getString("userid");

        if(userid==null)
            userid = "";



        File body = BravivexApplication.get_external_path();
        File directory_folder = new File(body, "clock_theme");
        // mkdir creates only the last folder level, and the base path has to exist for it to
        // succeed.
        if (!directory_folder.exists())
            directory_folder.mkdir();

        File file = new File(body, "clock_theme/"+filename);

        DatabaseHandler myhelper = BravivexApplication.getHelper(this.mContext);

        Log.i("meta_value_save", getInputData().getString("meta_value"));


        Log.i("venueid", venueid);

        File old_theme_file = null;
        // The previous theme file is known only when the stored theme has a url key; its filename
        // entry names the file to delete after a successful download.
        if(venueid_design.isEmpty()) {
            String current_theme = myhelper.get_meta_data("clock_theme", "theme_data");
            if (!current_theme.isEmpty()) {
                MixedArray objet1 = Pherialize.unserialize(current_theme).toArray();
                if (objet1.containsKey("url")) {
                    String file_name2 = objet1.getString("filename");
                    File file2 = new File(body, "clock_theme/" + file_name2);


                    old_theme_file = file2;

                }
            }
        }
        else{
            String current_theme = myhelper.get_meta_data("clock_venue_design", venueid_design);
            if (current_theme.length()>0) {
                MixedArray objet1 = Pherialize.unserialize(current_theme).toArray();
                if (objet1.containsKey("url")) {

                }
            }
        }

        File body2 = getApplicationContext().getCacheDir();

        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        File temp_file = null;

        try {
            String link = BravivexApplication.getHelper(this.mContext).get_nearby_svr()+"apps/download_theme.php?id="+id+"&deviceid="+BravivexApplication.getDeviceId(this.mContext)+"&userid="+userid;
            // venueid is never null here after the defaulting above, so the parameter is always
            // sent, possibly empty.
            if(venueid!=null){
                link=link+"&venueid="+venueid;
            }
            Log.d("download", link);


            // As in download_file, the temporary file lives in the base folder and is renamed over
            // the target only after the whole body has been written.
            temp_file = new File(body, System.currentTimeMillis()+".prefix");

            if (temp_file.exists())
                temp_file.delete();


            Log.d("WS", "Start downloading..." + link);
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);

            Log.d("WS", "Start downloading...1.." + link);
            connection.connect();
            Log.d("WS", "Start downloading...2.." + link);


            input = connection.getInputStream();
            output = new FileOutputStream(temp_file.getPath());

            byte data[] = new byte[1024];

            long total = 0;
            long progress = 0;

            int count = 0;

            publishResults(filename, file.getAbsolutePath(), 2000, 0,0);

            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
                total += count;
                progress+=count;

                // Reports about every 98 KB: with full 1024-byte reads the counter first exceeds
                // 100000 after 98 reads, at 100352 bytes. The progress value sent is always 150,
                // not a percentage.
                if(progress>100000){
                    Log.d("dwn", "size:"+total);
                    publishResults(filename, file.getAbsolutePath(), 1500, 150,0);
                    progress = 0;
                }

            }

            Log.d("dwn", String.valueOf(total));
            output.close();


            // Removing the existing target lets renameTo move the temporary file into place.
            if (file.exists())
                file.delete();

            temp_file.renameTo(file);

            Log.i("meta_value_save", getInputData().getString("meta_value"));


            if (venueid_design.isEmpty()) {
                // The meta is written only after the rename, so the stored theme always names a
                // file that the download finished.
                myhelper.save_meta_data("clock_theme", "theme_data", getInputData().getString("meta_value"));
                // The old file is deleted only when it is a different file, so re-downloading a
                // theme under the same name keeps the new copy.
                if (old_theme_file != null && old_theme_file.exists() && !old_theme_file.equals(file))
                    old_theme_file.delete();
                publishResults(filename, file.getAbsolutePath(), 1000, 100,1);
            }
            else{
                myhelper.save_meta_data("clock_venue_design", venueid_design, getInputData().getString("meta_value"));

                Intent intent = new Intent(NOTIFICATION);
                intent.putExtra(FILEPATH, file.getAbsolutePath());
                intent.putExtra(RESULT, 1000);
                intent.putExtra("PROGRESS", 100);
                intent.putExtra("KEY", filename);
                intent.putExtra("file", file.getAbsolutePath());
                intent.putExtra("meta_value", getInputData().getString("meta_value"));
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);

            }



        } catch (IOException e) {
            // Any failure leaves both the previous theme file and the stored meta unchanged, and
            // only the partial temporary file is removed.
            if (temp_file != null && temp_file.exists())
                temp_file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            if (temp_file != null && temp_file.exists())
                temp_file.delete();
        } finally {
            try {

                if (input != null) {
                    try {
                        input.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (temp_file != null && temp_file.exists())
                        temp_file.delete();


                }
                if (output != null) {
                    try {

                        output.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (temp_file != null && temp_file.exists())
                        temp_file.delete();


                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Downloads the recitation audio for one sura, then makes sure that sura's verse text and
     * translation are in the Quran database. Input voice defaults to alafasy and suraID to 1, and
     * a total_size of 0 or absent skips everything. The audio goes to adzans/voice/filename and is
     * fetched only when missing. The text step then fills in verses whenever fewer are stored than
     * the sura list's count, and both steps report through publishResults keyed by filename.
     */
    protected void download_quran_voice(){

        String voice = getInputData().getString("voice");
        String filename = getInputData().getString("filename");
        long size = getInputData().getLong("total_size",0);
        int ID = getInputData().getInt("suraID",1);

        if(voice==null)
            voice = "alafasy";



        if(isDownloading){
            Log.d("downloadQuranWorkCore", "downloading in progress....");
        }
        else {
            // Nothing happens at all, neither audio nor text, unless a positive total_size was
            // passed.
            if(size>0){

                int type = new Random().nextInt(2);


                QuranDBHandler myhelper = BravivexApplication.getQuranDB(this.mContext);
                // The sura list is cached in the Quran database; it is requested with function_id
                // 154 only when the cache is empty, and it is stored only when the reply parsed as
                // a JSON array.
                String sura_list = myhelper.get_meta_data("quranic","sura_list");

                if(sura_list.isEmpty()){

                    String url_post = BravivexApplication.getHelper(this.mContext).get_nearby_svr()+"apps/sc_functions.php";
                    String params = "function_id=" + String.valueOf(154) + "&userid=1&DatabaseID=1&suraID=2&TranslationID=200";
                    JSONArray jarray = get_post_method(url_post, params);
                    if (jarray != null){
                        myhelper.save_meta_data("quranic", "sura_list", jarray.toString());
                        sura_list = jarray.toString();
                    }
                    Log.d(tag, url_post+params);
                }

                Log.d("sura_list", sura_list);

                // Without a sura list neither the audio nor the text is handled.
                if (!sura_list.isEmpty()) {
                    try {
                        JSONArray sura_array = new JSONArray(sura_list);
                        isDownloading = true;
                        File body = BravivexApplication.get_external_path();
                        File directory_folder = new File(body, "adzans/" + voice);
                        if (!directory_folder.exists())
                            directory_folder.mkdirs();

                        File file = new File(body, "adzans/" + voice + "/" + filename);

                        boolean file_size_status = false;
                        // An existing audio file skips the download, but the text step below still
                        // runs.
                        if(!file.exists()) {

                            // a size of 1 means the real size has to be asked from the server
                            if (size == 1) {
                                String url2 = BravivexApplication.getHelper(this.mContext).get_nearby_svr() + "apps/get_file_size.php";
                                String params2 = "reciter=" + voice + "&fileid=" + filename + "&deviceid=" + BravivexApplication.getDeviceId(this.mContext);
                                JSONArray jarray = get_post_method(url2, params2);
                                if (jarray != null) {
                                    Log.d("downloadQuranWorkCore", jarray.toString());
                                    if (jarray.length() > 0) {
                                        try {
                                            JSONObject jobject2 = jarray.getJSONObject(0);
                                            // optLong returns 0 when tsize is missing, and the
                                            // size check below then skips the download.
                                            size = jobject2.optLong("tsize");
                                            file_size_status = true;
                                        } catch (JSONException e1) {

                                        }

                                    }
                                }
                            } else
                                file_size_status = true;


                            // The download needs a known positive size, because progress is
                            // computed as a share of it.
                            if (file_size_status && size > 0) {

                                File body2 = getApplicationContext().getCacheDir();
                                InputStream input = null;
                                FileOutputStream output = null;
                                HttpURLConnection connection = null;
                                File temp_file = null;
                                long total = 0;
                                try {
                                    String link = BravivexApplication.getHelper(this.mContext).get_nearby_svr() + "apps/download_voice.php?reciter=" + voice + "&fileid=" + filename + "&deviceid=" + BravivexApplication.getDeviceId(this.mContext);
                                    Log.d("downloadQuranWorkCore", link);

                                    temp_file = new File(body, System.currentTimeMillis() + ".prefix");

                                    if (temp_file.exists())
                                        temp_file.delete();


                                    Log.d("downloadQuranWorkCore", "Start downloading..." + link);
                                    URL url = new URL(link);
                                    connection = (HttpURLConnection) url.openConnection();
                                    connection.setRequestMethod("GET");
                                    connection.setDoOutput(false);

                                    Log.d("downloadQuranWorkCore", "Start downloading...1.." + link);
                                    connection.connect();
                                    Log.d("downloadQuranWorkCore", "Start downloading...2.." + link);


                                    input = connection.getInputStream();
                                    output = new FileOutputStream(temp_file.getPath());

                                    byte data[] = new byte[1024];

                                    total = 0;
                                    long menit = 0;


                                    int count = 0;

                                    Log.d("downloadQuranWorkCore", "tsize:" + size);
                                    // RESULT 200 marks the start; 150 is then sent during the
                                    // transfer and once more on completion.
                                    publishResults(filename, file.getAbsolutePath(), 200, 0, 0);
                                    while ((count = input.read(data)) > 0) {
                                        output.write(data, 0, count);
                                        total += count;
                                        menit += count;

                                        if (menit > 100000) {
                                            Log.d("downloadQuranWorkCore", total + "/" + size);
                                            // Sent about every 98 KB, as in download_clock_theme.
                                            // For example, 500,000 of 2,000,000 bytes sends 25
                                            // percent and 0.25; a body larger than size would go
                                            // past 100.
                                            publishResults(filename, file.getAbsolutePath(), 150, (int) (((double) total / (double) size) * (double) 100), (float)(((double) total / (double) size)));
                                            menit = 0;
                                        }

                                    }

                                    Log.d("downloadQuranWorkCore", total + "/" + size);
                                    output.close();


                                    if (file.exists())
                                        file.delete();

                                    // The file appears under its final name only once the whole
                                    // body has been written, which is also what the exists check
                                    // at the top relies on next time.
                                    temp_file.renameTo(file);


                                    publishResults(filename, file.getAbsolutePath(), 150, 100,1);

                                } catch (IOException e) {
                                    if (temp_file != null && temp_file.exists())
                                        temp_file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (temp_file != null && temp_file.exists())
                                        temp_file.delete();
                                } finally {
                                    try {

                                        if (input != null) {
                                            try {
                                                input.close();

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            if (temp_file != null && temp_file.exists())
                                                temp_file.delete();


                                        }
                                        if (output != null) {
                                            try {

                                                output.close();

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            if (temp_file != null && temp_file.exists())
                                                temp_file.delete();


                                        }
                                    } catch (Exception e) {

                                    }
                                }


                            }
                        }


                        try {
                            int suraID = ID;
                            DatabaseHandler helper = BravivexApplication.getHelper(this.mContext);
                            int total_ayah=0;
                            int lang_id2 = 0;
                            JSONObject jobject2 = null;

                            // Counts the stored verses for this sura under DatabaseID 1.
                            total_ayah = is_exist(1,ID);
                            String lang_use;
                            // The sura list is indexed from 0, so suraID 1 reads element 0. An ID
                            // outside the list throws a JSONException, which the catch below
                            // swallows, and then the final broadcast is not sent.
                            if(total_ayah<sura_array.getJSONObject(ID-1).getInt("count")) {
                                publishResults(filename,"",200,0,0);

                                String user_id = helper.get_meta_data("profile", "user_id");
                                lang_use = helper.get_meta_data("quranic", "lang_use");
                                if (!lang_use.isEmpty()) {
                                    // lang_use holds the translation's DatabaseID as text, and 200
                                    // is used when none is stored.
                                    lang_id2 = Integer.parseInt(lang_use);
                                } else {
                                    lang_id2 = 200;
                                }

                                String url_post = BravivexApplication.getHelper(this.mContext).get_nearby_svr() + "apps/sc_functions.php";
                                // function_id 155 returns one object per verse carrying AyahText,
                                // Translation and, for verse 1, Bismillah; both the DatabaseID
                                // text and the lang_id2 translation are stored from the same
                                // reply.
                                String params = "function_id=" + String.valueOf(155) + "&userid=" + user_id + "&DatabaseID=" + String.valueOf(1) + "&suraID=" + String.valueOf(suraID) + "&TranslationID=" + String.valueOf(lang_id2);
                                JSONArray jarray = get_post_method(url_post, params);

                                if (jarray != null) {

                                    for (int jd = 0; jd < jarray.length(); jd++) {
                                        try {

                                            jobject2 = jarray.getJSONObject(jd);
                                            myhelper.save_quranic_verse(jobject2.optInt("DatabaseID"), jobject2.optInt("SuraID"), jobject2.optInt("VerseID"), jobject2.optString("AyahText"));
                                            if (jobject2.optInt("VerseID") == 1) {
                                                // On verse 1 the Bismillah text is stored as sura 1,
                                                // verse 1 of the translation.
                                                myhelper.save_quranic_verse(lang_id2, 1, 1, jobject2.optString("Bismillah"));
                                            }
                                            myhelper.save_quranic_verse(lang_id2, jobject2.optInt("SuraID"), jobject2.optInt("VerseID"), jobject2.optString("Translation"));

                                            // Every tenth verse (indexes 0, 10, 20 and so on)
                                            // sends a status 150 event with 0 progress, so
                                            // receivers see activity while the verses are saved.
                                            if(jd % 10 ==0)
                                                publishResults(filename,"",150,0,0);

                                        } catch (JSONException e) {

                                        }


                                    }

                                    // Marks the sura as done for both the DatabaseID 1 text and
                                    // the translation, using keys of the form 1_ID and lang_ID.
                                    myhelper.save_meta_data("quranic",  "1_" + ID, "done");
                                    myhelper.save_meta_data("quranic",  lang_id2 + "_" + ID, "done");

                                }
                            }

                            else {
                                publishResults(filename,"",200,0,0);

                                String lang_use2 = helper.get_meta_data("quranic", "lang_use");
                                if (!lang_use2.isEmpty()) {
                                    lang_id2 = Integer.parseInt(lang_use2);
                                } else {
                                    lang_id2 = 200;
                                }

                                // fetch the translation only when it has fewer verses than the Arabic text
                                if (is_exist(lang_id2,ID) < total_ayah) {

                                    String user_id = helper.get_meta_data("profile", "user_id");

                                    String url_post = BravivexApplication.getHelper(this.mContext).get_nearby_svr() + "apps/sc_functions.php";
                                    // function_id 157 asks for the translation only, with
                                    // DatabaseID set to the translation's id, and each row is
                                    // stored under the DatabaseID it reports.
                                    String params = "function_id=" + String.valueOf(157) + "&userid=" + user_id + "&DatabaseID=" + String.valueOf(lang_id2) + "&suraID=" + String.valueOf(suraID);
                                    JSONArray jarray = get_post_method(url_post, params);

                                    if (jarray != null) {



                                        for (int jd = 0; jd < jarray.length(); jd++) {
                                            try {

                                                jobject2 = jarray.getJSONObject(jd);

                                                if (jobject2.optInt("VerseID") == 1) {
                                                    myhelper.save_quranic_verse(jobject2.optInt("DatabaseID"), 1, 1, jobject2.optString("Bismillah"));
                                                }

                                                myhelper.save_quranic_verse(jobject2.optInt("DatabaseID"), jobject2.optInt("SuraID"), jobject2.optInt("VerseID"), jobject2.optString("AyahText"));

                                                if(jd % 10 ==0)
                                                    publishResults(filename,"",150,0,0);

                                            }
                                            catch (JSONException e) {

                                            }


                                        }

                                        // The done marker is written only when the server replied
                                        // with a JSON array, even if that array was empty.
                                        myhelper.save_meta_data("quranic",  lang_id2 + "_" + ID, "done");

                                    }

                                }

                            }
                            // Sent whenever the text step ends without a JSONException, including
                            // when the server call returned null.
                            publishResults(filename,"",100,100,1);



                        } catch (JSONException e) {

                        }

                    }
                    catch(JSONException e){

                    }

                }
            }
        }
    }

    /**
     * POSTs params as a form body to link and returns the response parsed as a JSON array. The
     * method returns null when the status is not 200, on any I/O or URL error, or when the body is
     * not a JSON array. Redirects are not followed, so a 3xx reply also gives null; the connection
     * is always disconnected in finally.
     */
    protected JSONArray get_post_method(String link, String params) {
        StringBuilder sb2 = new StringBuilder();
        JSONArray jArray2 = null;

        HttpURLConnection conn = null;
        try {

            Log.d("trace", "start...1");
            // getBytes uses the platform charset, which is UTF-8 on Android, and Content-Length is
            // taken from the same bytes that are written.
            byte[] postData = params.getBytes();
            int postDataLength = postData.length;




            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            Log.d("trace", "start...3");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setUseCaches(false);
            Log.d("trace", link + params);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData);
            Log.d("trace", "start...6");
            // getResponseCode sends the request and waits for the reply, so the body must be
            // written before this line.
            int HttpResult = conn.getResponseCode();
            Log.d("trace", "start...7");
            Log.i("POST", "HTTP Response is : " + conn.getResponseMessage() + ": " + HttpResult);

            wr.flush();
            wr.close();

            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line2 = null;
                while ((line2 = br.readLine()) != null) {
                    // Lines are joined with newlines, which the JSON parser treats as whitespace.
                    sb2.append(line2 + "\n");
                    Log.d("WS", line2);
                }
                br.close();
                try {
                    Log.d("WS", "f=" + sb2.toString());
                    jArray2 = new JSONArray(sb2.toString());

                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }

                System.out.println("" + sb2.toString());

            } else {
                System.out.println(conn.getResponseMessage());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }


        return jArray2;
    }




    /**
     * Counts the rows in the quran table for one DatabaseID and SuraID, giving 0 when there are
     * none. count(VerseID) skips rows whose VerseID is NULL. Both arguments are ints, so the query
     * text holds only digits in the quoted spots.
     */
    public int is_exist(int lang_id, int suraID){
        String DB_TABLE_NAME = "quran";
        int total=0;

        Cursor cursor = BravivexApplication.getQuranDB(mContext).getReadableDB().rawQuery("Select count(VerseID) as total from " + DB_TABLE_NAME + " where DatabaseID='"+lang_id+"' and SuraID='"+suraID + "'", null);
        // An aggregate query always returns one row, and the column index check guards the read
        // anyway.
        if (cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex("total");
            if (idx >= 0)
                total = cursor.getInt(idx);
        }


        cursor.close();


        return total;
    }

    /**
     * Copies src to dst byte for byte in 1 KiB chunks, creating or overwriting dst; read errors
     * propagate as IOException to the caller.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
