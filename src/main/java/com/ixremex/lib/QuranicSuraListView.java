/*
 * Builds a paged list of chapter rows from a JSON sura list cached in the Quran database, and
 * shows on each row what is already on the device. That means a reciter voice zip under
 * adzans/<reciter>, an en_sahih or indo zip, and verse rows in the quran table for database 1 and
 * for lang_use. onPreAction caches the data for requests 154, 156 and 159 as meta values,
 * InsertItems applies each 159 entry to its row, and onPostAction sends 159 when no voice size
 * list is cached. Rows are found by the JSONObject stored as each row's tag, matched on suraID or
 * fileid. The download and progress methods redraw rows around a WorkManager download that the
 * shared downloading_voice flag gates.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.QuranDBHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the scroll view and big_frame layout found in layer to baseScroller; rl, BottomView,
 * TitleView, userid, querystr, bfirst_loaded and bloading are inherited and used throughout
 * without being declared here.
 */
public class QuranicSuraListView  extends baseScroller {
    /**
     * Path segment placed between nearby_svr and /sc_functions.php when getUrl builds a request
     * address.
     */
    protected String site = "apps";
    /**
     * Set in the constructor when the stored language count is missing or differs from the stored
     * list; load_sura clears it as it sends request 156, so one setting causes at most one reload.
     */
    public boolean reload_lang = false;
    /**
     * Shared by every row: set when a download starts or progress arrives, and in this class
     * cleared only by update_view_stop, so pressing another download button meanwhile just shows a
     * message.
     */
    public boolean downloading_voice = false;
    /**
     * Folder name under adzans and the key of the cached voice size list; the constructor replaces
     * it with the stored def_voice value.
     */
    public String reciter = "alafasy";
    public View downloadView = null;
    /**
     * Database id used for translation verse rows; 201 also switches voice paths and labels to the
     * indo set, and any other value uses en_sahih. Several methods re-read it from the stored
     * lang_use meta value before use.
     */
    public int lang_use = 200;
    /**
     * Set to the tapped row's suraID just before QuranicActivity is started.
     */
    public int activeSura = 0;
    /**
     * Labels of the row action dialog, fixed in the constructor; load_sura has a local of the same
     * name that shadows this field.
     */
    private String[] items;
    private ArrayAdapter<String> adapter;
    private AlertDialog.Builder builder;
    public AlertDialog dialog1;
    public QuranDBHandler mQuranDB;
    public DatabaseHandler mOpenHelper;
    /**
     * Row whose numeric badge was tapped last; the dialog forwards it with the chosen action.
     */
    public View selectedview = null;
    protected String nearby_svr;
    /**
     * Index in the cached sura list just past the last entry handled; the next page starts here.
     */
    public int end_index = 0;
    /**
     * Sura whose sound icon is drawn yellow; load_auto_voice_location sets it and defaults it to
     * 1.
     */
    public int auto_voice_sura = 0;
    /**
     * Order matters: both database handles are fetched before load_auto_voice_location and the
     * meta reads that need them, and the dialog is built last from labels chosen by the lang_use
     * just read.
     */
    public QuranicSuraListView(Context _context, View layer, String _svr, String _nearby) {
        super(_context, layer, (MyScrollView) layer.findViewById(R.id.fragment_scroll_id), (LinearLayout) layer.findViewById(R.id.big_frame), _svr, "id", true, true, true);
        top_scroll = false;
        limit_bot_count = 0;
        init_cmd = 0;
        nearby_svr = _nearby;
        mQuranDB = BravivexApplication.getQuranDB(_context);
        mOpenHelper = BravivexApplication.getHelper(_context);
        load_auto_voice_location();
        // An empty stored value keeps the default 200; Integer.parseInt throws
        // NumberFormatException on a non-numeric one.
        String lang_use_s = mOpenHelper.get_meta_data("quranic", "lang_use");
        if (!lang_use_s.isEmpty()) {
            lang_use = Integer.parseInt(lang_use_s);
        }
        reciter = "alafasy";
        reciter = mOpenHelper.get_meta_data("quranic", "def_voice", "alafasy");
        // The language list is read from the Quran database, while lang_use and def_voice come
        // from the helper database.
        String lang = mQuranDB.get_meta_data("quranic", "lang");
        if (!lang.isEmpty()) {
            try {
                JSONArray ja_items = new JSONArray(lang);
                Log.d("quranic", ja_items.toString());
                // Example: a stored list of 3 entries with lang_count 3 keeps reload_lang false,
                // while lang_count 5, or no lang_count at all, sets it. A lang value that is not a
                // JSON array lands in the empty catch and leaves reload_lang false.
                String lang_count = mQuranDB.get_meta_data("quranic", "lang_count");
                if (!lang_count.isEmpty()) {
                    int total_lang = Integer.parseInt(lang_count);
                    if (total_lang != ja_items.length()) {
                        reload_lang = true;
                    }
                } else {
                    reload_lang = true;
                }
            } catch (JSONException exc) {

            }

        } else {
            // With no stored list, three default entries are built and saved without a lang_count,
            // so the next construction finds lang_count empty and sets reload_lang.
            JSONArray ja_items = new JSONArray();
            JSONObject jo = new JSONObject();
            try {
                jo.put("meta_key", "Indonesia");
                jo.put("meta_value", "68");
            } catch (JSONException e) {
            }
            ja_items.put(jo);
            jo = new JSONObject();
            try {
                jo.put("meta_key", "Malay");
                jo.put("meta_value", "26");
            } catch (JSONException e) {
            }
            ja_items.put(jo);
            jo = new JSONObject();
            try {
                jo.put("meta_key", "English");
                jo.put("meta_value", "200");
            } catch (JSONException e) {
            }
            ja_items.put(jo);
            Log.d("array",ja_items.toString());
            mQuranDB.save_meta_data("quranic", "lang", ja_items.toString());
        }

        // Positions in this array are what the dialog reports as item: 0, 1 and 2 forward codes
        // 801, 802 and 803.
        items = new String[] { "Clear - Voice data", "Clear - Translation Data", "Download - Sahih Internation Voice"};
        // Only the third label depends on lang_use, and only as read here; a later change of
        // lang_use does not relabel the dialog.
        if (lang_use == 201) {
            items = new String[] { "Clear - Voice data", "Clear - Translation Data", "Download - Indonesian Voice"};
        }
        adapter = new ArrayAdapter<String>(_context,
                android.R.layout.select_dialog_item, items);

        builder = new AlertDialog.Builder(_context);

        builder.setTitle("Action");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // The dialog is dismissed before forwarding, and selectedview is whatever the last
                // badge tap stored; positions above 2 send nothing.
                if (item == 0) {
                    send_message(801, selectedview, null);
                } else if (item == 1) {
                    send_message(802, selectedview, null);
                } else if (item == 2) {
                    send_message(803, selectedview, null);
                }
            }
        });
        // Created once and reused for every row; each badge tap only sets selectedview and shows
        // it.
        dialog1 = builder.create();
    }
    /**
     * Shows BottomView and appends the next page of up to 20 rows from the cached sura_list,
     * starting at end_index; when no list is cached, nothing is added.
     */
    @Override
    protected void onReachBottom(int in) {
        if (BottomView != null) {
            BottomView.setVisibility(View.VISIBLE);
        }
        String sura_list = mQuranDB.get_meta_data("quranic", "sura_list");
        if (!sura_list.isEmpty()) {
            load_sura(sura_list, end_index,20);
        }
    }
    /**
     * Falls back to 1 when read_whole_chapter has no stored sura; update_sura_voice_status
     * compares rows against this value to pick the yellow sound icon.
     */
    public void load_auto_voice_location() {
        auto_voice_sura = 1;
        String sura = mOpenHelper.get_meta_data("read_whole_chapter", "sura");
        if (!sura.isEmpty()) {
            auto_voice_sura = Integer.parseInt(sura);
        }
    }
    /**
     * Appends up to total rows from sura_list starting at index start and advances end_index. It
     * then sends any pending language or voice-size request, or applies the cached voice sizes to
     * rows. Example with a 25-entry list: start 0 adds entries 0 to 19 and leaves end_index 20;
     * start 20 adds 20 to 24 and leaves 25; start 25 adds nothing and end_index stays 25.
     */
    public void load_sura(String sura_list, int start, int total) {
        JSONArray items = null;
        boolean get_voice_list = false;
        try {
            JSONArray items1 = new JSONArray(sura_list);
            // The voice size list is cached per reciter; with none cached, get_voice_list records
            // that request 159 is needed.
            String size_voice = mQuranDB.get_meta_data("quranic_size", reciter);
            if (!size_voice.isEmpty()) {
                items = new JSONArray(size_voice);
            } else {
                get_voice_list = true;
            }
            int count = 0;
            for (int i = start; i < items1.length(); i++) {
                JSONObject item = items1.getJSONObject(i);
                // If InsertLayer returns null, nothing is added, yet count and end_index still
                // advance, so that entry is not retried on the next page.
                View newItem=InsertLayer(154, item);

                if (newItem!=null) {
                    // keep the bottom view as the last child
                    if (BottomView != null) {
                        // When rows already exist, inserting at childCount minus one places the
                        // new row just before the last child; with no children, the row goes at
                        // index 0.
                        if (rl.getChildCount() > 0) {
                            rl.addView(newItem, rl.getChildCount() - 1);
                        } else {
                            rl.addView(newItem, rl.getChildCount());
                        }
                    } else {
                        rl.addView(newItem, rl.getChildCount());
                    }
                }
                count = count + 1;
                end_index = i + 1;
                // total is checked after the increment, so total 20 stops once exactly 20 entries
                // are handled, and total 0 still handles one entry.
                if (count >= total) {
                    break;
                }
            }
        } catch (JSONException e) {

        }
        // TitleView is hidden after every page load, including one that added no rows.
        if (TitleView != null) {
            TitleView.setVisibility(View.GONE);
        }
        // The language reload takes priority. When no voice size list is cached, it is then
        // requested from onPostAction for 156 once that call finishes, not here.
        boolean lang_requested = reload_lang;
        // The flag is cleared before the request is sent, so later page loads do not resend 156.
        if (reload_lang) {
            reload_lang = false;
            do_svr_action(156, null , null, true);
        }
        // No reload and no cached list sends 159 here; a cached list is applied whether or not a
        // reload was just sent.
        if (!lang_requested || !get_voice_list) {
            if (get_voice_list) {
                do_svr_action(159, null , null, true);
            } else {
                // items can be null here only when parsing sura_list failed before the cache was
                // read.
                if (items != null) {
                    Log.d("voice","set");
                    // The cached voice list is walked from start to its end, not just for this
                    // page. update_sura_voice_status matches entries to rows by suraID, so entries
                    // for rows not yet added change nothing.
                    for (int i = start; i < items.length(); i++) {
                        try {
                            JSONObject item = items.getJSONObject(i);
                            if (item.has("exist_sahih")) {
                                Log.d("voice","sura:"+item.optString("suraID"));
                                update_sura_voice_status(item);
                            } else {
                                do_svr_action(159, null , null, true);
                                break;
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            }
        }
    }
    /**
     * True only when the first load has not happened, no load is running and userid is set.
     */
    @Override
    protected boolean firstload_cond() {
        if (!bfirst_loaded && !bloading && userid != null){
            return true;
        }else{
            return  false;
        }
    }
    /**
     * Returns the address for request what and, as a side effect, writes its parameters into
     * querystr, so the two belong together. 154 and 156 send the same parameters apart from
     * function_id. 159 sends the reciter with en_sahih, or indo when lang_use is 201. Any other id
     * returns null and leaves querystr unchanged.
     */
    @Override
    protected String getUrl(int what, View dataObject) {
        switch (what) {
            case 154:
                String url154 = nearby_svr + site + "/sc_functions.php";
                querystr = "function_id="+String.valueOf(154)+"&userid="+userid+"&DatabaseID=1&suraID=2&TranslationID=200";
                Log.d("get", url154 + querystr);
                return url154;
            case 156:
                String url = nearby_svr + site + "/sc_functions.php";
                querystr = "function_id="+String.valueOf(156)+"&userid="+userid+"&DatabaseID=1&suraID=2&TranslationID=200";
                Log.d("get", url + querystr);
                return url;
            case 159:
                String url_s = nearby_svr + site + "/sc_functions.php";
                String voice_str = "en_sahih";
                if(lang_use == 201) {
                    voice_str = "indo";
                }
                querystr = "function_id=159&userid="+userid+"&voice="+reciter+"&voiceid="+voice_str;
                Log.d("get", url_s + querystr);
                return url_s;
        }

        return null;
    }
    /**
     * Deletes the reciter zip and the en_sahih or indo zip for suraID, then redraws the row.
     * Example: suraID 7 gives 007.zip and 114 gives 114.zip; %03d only pads, so 1000 gives
     * 1000.zip. The redraw finds the row only if its fileid equals this name.
     */
    public void clear_voice_data(int suraID) {
        // lang_use is refreshed first, so the second deletion uses the folder of the stored
        // setting.
        String lang_use_s = mOpenHelper.get_meta_data("quranic", "lang_use");
        if (!lang_use_s.isEmpty()) {
            lang_use = Integer.valueOf(lang_use_s);
        }
        String filename = String.format("%03d.zip", suraID);
        File file = BravivexApplication.get_external_path();
        File fileLocal = new File(file, "adzans/"+reciter+"/" + filename);
        if (fileLocal.exists()) {
            fileLocal.delete();
        }
        if (lang_use == 201) {
            fileLocal = new File(file, "adzans/indo/" + filename);
        } else {
            fileLocal = new File(file, "adzans/en_sahih/" + filename);
        }
        if (fileLocal.exists()) {
            fileLocal.delete();
        }
        update_view_stop(filename);
    }
    /**
     * Removes every quran row for the current lang_use and this sura, leaving database 1 rows, so
     * is_exist(lang_use, suraID) then returns 0. The row's background falls back once
     * update_view_stop finds it by the %03d.zip name.
     */
    public void clear_translation_data(int suraID) {
        String lang_use_s = mOpenHelper.get_meta_data("quranic", "lang_use");
        if (!lang_use_s.isEmpty()) {
            lang_use = Integer.valueOf(lang_use_s);
        }
        // The zip name is not used for deletion here, only to locate the row for the redraw.
        String filename = String.format("%03d.zip", suraID);
        SQLiteDatabase db = mQuranDB.getWritableDB();
        String strSQL = "Delete from quran where DatabaseID='"+lang_use+"' and SuraID='"+suraID+"'";
        db.execSQL(strSQL);
        update_view_stop(filename);
    }
    /**
     * Reads every meta_data row for suraid from the helper database and returns how many the loop
     * accepts; no rows gives 0. The order by clause does not change the count. Callers show
     * bookmark_green only when the result is above 0.
     */
    protected int count_marker(int suraid) {
        int count = 0;
        String mySQL = "Select * from meta_data where meta_id='" + suraid + "' order by meta_key";
        SQLiteDatabase db = mOpenHelper.getReadableDB();
        Cursor cursor = db.rawQuery(mySQL, null);
        if (cursor.moveToFirst()) {
            // Count the rows whose meta_value is "1"
            do {
                int idx = cursor.getColumnIndex("meta_value");
                if (idx >= 0) {
                    String meta_value = cursor.getString(idx);
                    if (meta_value.equals("1")) {
                        count = count + 1;
                    }
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed before returning on both the empty and non-empty paths.
        cursor.close();
        return count;
    }
    /**
     * Returns the number of verse rows stored for DbId and SuraID in the Quran database, not a
     * flag, with 0 meaning none. Callers pass 1 or lang_use as DbId.
     */
    public int is_exist(int DbId, int SuraID) {
        int count = 0;
        String mySQL = "Select count(VerseID) as total from quran where DatabaseID='" + DbId + "' and SuraID='" + SuraID + "'";
        SQLiteDatabase db = mQuranDB.getReadableDB();
        Cursor cursor = db.rawQuery(mySQL, null);
        // An aggregate count yields one row even when nothing matches, so moveToFirst succeeds and
        // 0 is read back.
        if (cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex("total");
            if (idx >= 0) {
                count = cursor.getInt(idx);
            }
        }
        cursor.close();
        return count;
    }
    /**
     * Redraws one sura's row from device state: sound icon, badge colour, background, download or
     * play button and bookmark_green. The reciter zip, database 1 verses and lang_use verses each
     * add 1 to count_media; the en_sahih or indo zip only colours the badge. Example: reciter zip
     * and database 1 verses but no lang_use verses gives 2, so download shows.
     */
    public void update_sura(int mSuraId) {
        String lang_use_s = mOpenHelper.get_meta_data("quranic", "lang_use");
        if (!lang_use_s.isEmpty()) {
            lang_use = Integer.parseInt(lang_use_s);
        }
        // Every child whose tag is a JSONObject with a matching suraID is redrawn; there is no
        // break, so duplicate rows are all updated.
        for (int i = 0; i < rl.getChildCount(); i++) {
            View layer = (View)rl.getChildAt(i);
            JSONObject param = (JSONObject) layer.getTag();
            if (param != null) {
                if (mSuraId == param.optInt("suraID")) {
                    File file = BravivexApplication.get_external_path();
                    File fileLocal = null;
                    int count_media = 0;
                    String local_path = "adzans/"+reciter+"/" + param.optString("fileid");
                    fileLocal = new File(file, local_path);
                    // On target SDK 29, a missing file is handed to move2internal, and the
                    // existence check below then sees the path as that call leaves it.
                    if (!fileLocal.exists()) {
                        if (BravivexApplication.targetSdkVersion == 29) {
                            BravivexApplication.move2internal(local_path);
                        }
                    }
                    if (fileLocal.exists()) {
                        count_media = count_media + 1;
                        // The sound button is only shown here, never hidden, so a row already
                        // showing it keeps it if the file later disappears.
                        layer.findViewById(R.id.sound_button).setVisibility(View.VISIBLE);
                    }
                    local_path = "adzans/en_sahih/" + param.optString("fileid");
                    if (lang_use == 201) {
                        local_path = "adzans/indo/" + param.optString("fileid");
                    }
                    fileLocal = new File(file, local_path);
                    if (!fileLocal.exists()) {
                        if (BravivexApplication.targetSdkVersion == 29) {
                            BravivexApplication.move2internal(local_path);
                        }
                    }
                    if (fileLocal.exists()) {
                        layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.light_green);
                    } else {
                        layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.badge_circle_dark);
                    }
                    LinearLayout ll = (LinearLayout) layer.findViewById(R.id.sura_layer);
                    // Backgrounds step from grey 164 with no verses, to 192 with database 1
                    // verses, to white when lang_use verses exist; each later check overrides the
                    // earlier colour.
                    ll.setBackgroundColor(Color.rgb(164, 164, 164));
                    int s_count = is_exist(1, param.optInt("suraID"));
                    if (s_count > 0) {
                        ll.setBackgroundColor(Color.rgb(192, 192, 192));
                        count_media = count_media + 1;
                    }
                    s_count = is_exist(lang_use, param.optInt("suraID"));
                    if (s_count > 0) {
                        ll.setBackgroundColor(Color.rgb(255, 255, 255));
                        count_media = count_media + 1;
                    }
                    // voice, arabic text and translation all present
                    if (count_media >= 3) {
                        layer.findViewById(R.id.download_button).setVisibility(View.GONE);
                        layer.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                    } else {
                        layer.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                        layer.findViewById(R.id.play_button).setVisibility(View.GONE);
                    }
                    int total_marker = count_marker(mSuraId);
                    if (total_marker == 0) {
                        layer.findViewById(R.id.bookmark_green).setVisibility(View.GONE);
                    } else {
                        layer.findViewById(R.id.bookmark_green).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Performs the same redraw as update_sura, but for every tagged row, using each row's own
     * suraID for the verse and marker counts.
     */
    public void update_sura_all() {
        String lang_use_s = mOpenHelper.get_meta_data("quranic", "lang_use");
        if (!lang_use_s.isEmpty()) {
            lang_use = Integer.parseInt(lang_use_s);
        }
        for (int i = 0; i < rl.getChildCount(); i++) {
            View layer = (View)rl.getChildAt(i);
            JSONObject param = (JSONObject) layer.getTag();
            if (param != null) {
                File file = BravivexApplication.get_external_path();
                File fileLocal = null;
                int count_media = 0;
                String local_path = "adzans/"+reciter+"/" + param.optString("fileid");
                fileLocal = new File(file, local_path);
                if (!fileLocal.exists()) {
                    if (BravivexApplication.targetSdkVersion == 29) {
                        BravivexApplication.move2internal(local_path);
                    }
                }
                if (fileLocal.exists()) {
                    count_media = count_media + 1;
                    layer.findViewById(R.id.sound_button).setVisibility(View.VISIBLE);
                }
                local_path = "adzans/en_sahih/" + param.optString("fileid");
                if (lang_use == 201) {
                    local_path = "adzans/indo/" + param.optString("fileid");
                }
                fileLocal = new File(file, local_path);
                if (!fileLocal.exists()) {
                    BravivexApplication.move2internal(local_path);
                }
                if (fileLocal.exists()) {
                    layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.light_green);
                } else {
                    layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.badge_circle_dark);
                }
                LinearLayout ll = (LinearLayout) layer.findViewById(R.id.sura_layer);
                ll.setBackgroundColor(Color.rgb(164, 164, 164));
                int s_count = is_exist(1, param.optInt("suraID"));
                if (s_count > 0) {
                    ll.setBackgroundColor(Color.rgb(192, 192, 192));
                    count_media = count_media + 1;
                }
                s_count = is_exist(lang_use, param.optInt("suraID"));
                if (s_count > 0) {
                    ll.setBackgroundColor(Color.rgb(255, 255, 255));
                    count_media = count_media + 1;
                }
                if (count_media >= 3) {
                    layer.findViewById(R.id.download_button).setVisibility(View.GONE);
                    layer.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                } else {
                    layer.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                    layer.findViewById(R.id.play_button).setVisibility(View.GONE);
                }
                int total_marker = count_marker(param.optInt("suraID"));
                if (total_marker == 0) {
                    layer.findViewById(R.id.bookmark_green).setVisibility(View.GONE);
                } else {
                    layer.findViewById(R.id.bookmark_green).setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Inflates a sura_item row for one sura-list entry and fills its texts, badge and click
     * handlers. The row's tag becomes dataObject, which is how every other method finds the row.
     * Buttons and progress start hidden, and only the voice status and redraw methods show them.
     */
    @Override
    protected View InsertLayer(int what, JSONObject dataObject) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newItem = inflater.inflate(R.layout.sura_item, null);
        newItem.findViewById(R.id.sound_button).setVisibility(View.GONE);
        newItem.findViewById(R.id.play_button).setVisibility(View.GONE);
        newItem.findViewById(R.id.download_button).setVisibility(View.GONE);
        newItem.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        AQuery aq = new AQuery(newItem);
        AssetManager am = context.getResources().getAssets();
        Typeface typeface=null;
        // Both typefaces are loaded from assets on every call; createFromAsset throws when the
        // asset file is missing.
        typeface = Typeface.createFromAsset(am, "Fonts/UthmanicHafs1.otf");
        ((TextView) newItem.findViewById(R.id.arabic_text)).setTypeface(typeface);

        typeface = Typeface.createFromAsset(am, "Fonts/LiberationSans-Bold.ttf");
        ((TextView) newItem.findViewById(R.id.translation_text)).setTypeface(typeface);

        // Arabic-Indic digits
        char[] mChars = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

        // Each ASCII digit indexes mChars by its distance from '0', so suraID 12 gives "12", then
        // entries 1 and 2. A missing suraID gives optInt 0 and so entry 0; a minus sign would pass
        // through unchanged.
        int suraID = dataObject.optInt("suraID");
        String suraStr = String.valueOf(suraID);
        StringBuilder mSb = new StringBuilder();
        for (char aMChar : suraStr.toCharArray()) {
            if (Character.isDigit(aMChar)) {
                mSb.append(mChars[aMChar - '0']);
            } else {
                mSb.append(aMChar);
            }
        }
        int total_marker = count_marker(suraID);
        int s_count = is_exist(1, suraID);
        // total_ayah is written into dataObject itself, so the row's tag carries the database 1
        // verse count as of this call.
        try {
            dataObject.put("total_ayah", s_count);
        } catch (JSONException e) {
        }
        if (total_marker == 0) {
            newItem.findViewById(R.id.bookmark_green).setVisibility(View.GONE);
        }
        String translate = dataObject.optString("arabic_text");
        aq.id(R.id.arabic_text).text(translate);
        // Example: suraID 2 with translation T and transliteration L reads "2. T (L)", followed by
        // " [5]" when database 1 holds 5 verse rows for it.
        translate=suraStr + ". " + dataObject.optString("translation")+" ("+dataObject.optString("transliteration")+')';
        if (s_count > 0) {
            translate = translate +" ["+s_count+"]";
        }
        aq.id(R.id.translation_text).text(translate);
        aq.id(R.id.arabic_text_numeric).text(mSb.toString());
        // The badge's tag is the whole row, so the click handler can store the row in selectedview
        // rather than the badge.
        newItem.findViewById(R.id.arabic_text_numeric).setTag(newItem);
        newItem.findViewById(R.id.arabic_text_numeric).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedview = (View)v.getTag();
                dialog1.show();
            }
        });
        newItem.findViewById(R.id.play_button).setTag(newItem);
        newItem.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 810 is forwarded with the row view as its payload.
                send_message(810, 0, v.getTag());
            }
        });
        // The same dataObject is the tag of both the row and sura_layer, so the click handler's jo
        // and dataObject are one object.
        newItem.setTag(dataObject);
        LinearLayout ll = (LinearLayout) newItem.findViewById(R.id.sura_layer);
        ll.setTag(dataObject);
        ll.setBackgroundColor(Color.rgb(164, 164, 164));
        if (s_count > 0) {
             ll.setBackgroundColor(Color.rgb(192, 192, 192));
        }
        // Here the lang_use count only sets the background; the download and play buttons stay
        // hidden until a voice status update or redraw.
        s_count = is_exist(lang_use, suraID);
        if (s_count > 0) {
            ll.setBackgroundColor(Color.rgb(255, 255, 255));
        }
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jo = (JSONObject) v.getTag();
                activeSura = dataObject.optInt("suraID");
                Intent intent = new Intent(context, QuranicActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("translation", jo.optString("arabic_text"));
                intent.putExtra("suraID", dataObject.optInt("suraID"));
                context.startActivity(intent);
            }
        });
        return newItem;

    }
    /**
     * Caches reply data by request. 154 stores the sura list and, when it is non-empty, adds a
     * page from end_index. 156 always overwrites lang and lang_count, even with an empty array.
     * 159 stores the size list under reciter only when it is non-empty, so an empty reply keeps
     * any older cache.
     */
    @Override
    protected void onPreAction(int what, View dataObject, JSONArray cusData)  {
        switch (what) {
            case 154:
                if (cusData.length() > 0) {
                    mQuranDB.save_meta_data("quranic", "sura_list", cusData.toString());
                    load_sura(cusData.toString(), end_index, 20);
                }
                break;
            case 156:
                mQuranDB.save_meta_data("quranic", "lang", cusData.toString());
                // The constructor later compares this count with the length of the stored lang
                // list to decide whether to reload.
                mQuranDB.save_meta_data("quranic", "lang_count", String.valueOf(cusData.length()));
                Log.d("Save","lang_count:"+String.valueOf(cusData.length()));
                break;
            case 159:
                if (cusData.length() > 0) {
                    mQuranDB.save_meta_data("quranic_size", reciter, cusData.toString());
                }
                break;
        }
    }
    /**
     * After 156 or 154 completes, sends 159 if no voice size list is cached for reciter and hides
     * TitleView; 154 also resets init_cmd to 0.
     */
    @Override
    protected void onPostAction(int what, View dataObject, boolean result) {
        switch (what) {
            case 156:
                String size_voice = mQuranDB.get_meta_data("quranic_size", reciter);
                if (size_voice.isEmpty()) {
                    do_svr_action(159, null , null, true);
                }
                if (TitleView != null) {
                    TitleView.setVisibility(View.GONE);
                }
                break;
            case 154:
                size_voice = mQuranDB.get_meta_data("quranic_size", reciter);
                if (size_voice.isEmpty()) {
                    do_svr_action(159, null , null, true);
                }
                if (TitleView != null) {
                    TitleView.setVisibility(View.GONE);
                }
                init_cmd = 0;
                break;
        }
    }
    /**
     * Shows download progress on the first row whose fileid equals file_id and marks a download as
     * running, with play hidden meanwhile. Once the reciter zip exists, the sound button shows and
     * the row's downloading value becomes false, yet downloading_voice stays true until
     * update_view_stop.
     */
    public void update_view(String file_id, final int progress) {
        for (int i = 0; i < rl.getChildCount(); i++) {
            View layer = (View)rl.getChildAt(i);
            JSONObject jo = (JSONObject) layer.getTag();
            try {
                if (jo != null) {
                    if (jo.optString("fileid").equals(file_id)) {
                        downloading_voice = true;
                        layer.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        ProgressBar bar = (ProgressBar) layer.findViewById(R.id.pbHeaderProgress);
                        bar.setProgress(progress);

                        layer.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                        layer.findViewById(R.id.play_button).setVisibility(View.GONE);

                        File file = BravivexApplication.get_external_path();
                        String local_path = "adzans/"+reciter+"/" + jo.optString("fileid");
                        File fileLocal = new File(file, local_path);
                        if (!fileLocal.exists()) {
                            if (BravivexApplication.targetSdkVersion == 29) {
                                BravivexApplication.move2internal(local_path);
                            }
                        }
                        if (fileLocal.exists()) {
                            layer.findViewById(R.id.sound_button).setVisibility(View.VISIBLE);
                            jo.put("downloading", false);
                        }
                        // Only the first matching row is updated; a JSONException from put also
                        // ends the scan.
                        break;
                    }
                }
            } catch (JSONException exp) {
                break;
            }

        }
    }
    /**
     * Final redraw of the matching row when a download ends or a clear finishes. It recomputes
     * sound icon, badge colour, background and buttons as update_sura does, then clears
     * downloading_voice and hides the progress bar. Unlike update_sura, it never calls
     * move2internal.
     */
    public void update_view_stop(String file_id) {
        for (int i = 0; i < rl.getChildCount(); i++) {
            View layer = (View)rl.getChildAt(i);
            JSONObject jo = (JSONObject) layer.getTag();
            try {
                if (jo != null) {
                    if (jo.optString("fileid").equals(file_id)) {
                        File file = BravivexApplication.get_external_path();
                        int count_media = 0;
                        String local_path = "adzans/"+reciter+"/" + jo.optString("fileid");
                        File fileLocal = new File(file, local_path);
                        if (fileLocal.exists()) {
                            count_media = count_media + 1;
                            layer.findViewById(R.id.sound_button).setVisibility(View.VISIBLE);
                            jo.put("downloading", false);
                        }
                        local_path = "adzans/en_sahih/" + jo.optString("fileid");
                        if (lang_use == 201) {
                            local_path = "adzans/indo/" + jo.optString("fileid");
                        }
                        fileLocal = new File(file, local_path);
                        if (fileLocal.exists()) {
                            layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.light_green);
                        } else {
                            layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.badge_circle_dark);
                        }

                        // lang_use is re-read here, after the badge path above was chosen and
                        // before the verse counts below.
                        String lang_use_s = mOpenHelper.get_meta_data("quranic", "lang_use");
                        if (!lang_use_s.isEmpty()) {
                            lang_use = Integer.parseInt(lang_use_s);
                        }

                        // Download is shown first and is replaced by play only when count_media
                        // reaches 3 below.
                        layer.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                        layer.findViewById(R.id.play_button).setVisibility(View.GONE);
                        LinearLayout ll = (LinearLayout) layer.findViewById(R.id.sura_layer);
                        ll.setBackgroundColor(Color.rgb(164, 164, 164));
                        int s_count = is_exist(1, jo.optInt("suraID"));
                        if (s_count > 0) {
                            ll.setBackgroundColor(Color.rgb(192, 192, 192));
                            count_media = count_media + 1;
                        }
                        s_count = is_exist(lang_use, jo.optInt("suraID"));
                        if (s_count > 0) {
                            ll.setBackgroundColor(Color.rgb(255, 255, 255));
                            count_media = count_media + 1;
                        }
                        if (count_media >= 3) {
                            layer.findViewById(R.id.download_button).setVisibility(View.GONE);
                            layer.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                        } else {
                            layer.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                            layer.findViewById(R.id.play_button).setVisibility(View.GONE);
                        }
                        // Cleared here so the next download button press can start a new download.
                        downloading_voice = false;
                        layer.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        break;
                    }
                }
            } catch (JSONException exp) {
                break;
            }
        }
    }
    /**
     * Shows the first matching row's progress bar at 0 and marks a download as running; nothing
     * else on the row changes.
     */
    public void start_update_view(String file_id) {
        for (int i = 0; i < rl.getChildCount(); i++) {
            View layer = (View) rl.getChildAt(i);
            JSONObject jo = (JSONObject) layer.getTag();
            if (jo != null) {
                if (jo.optString("fileid").equals(file_id)) {
                    downloading_voice = true;
                    layer.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    ProgressBar bar = (ProgressBar) layer.findViewById(R.id.pbHeaderProgress);
                    bar.setProgress(0);
                    break;
                }
            }
        }
    }
    /**
     * Applies one voice size entry to the first row with the same suraID. It stores tsize,
     * exist_sahih, size_sahih and fileid in that row's JSON, creates the voice folders, recolours
     * the badge and sound icon, and redraws background and buttons. It also binds the download
     * button to enqueue a DownloadQuranWork.
     */
    protected void update_sura_voice_status(JSONObject item) {
        for (int i = 0; i < rl.getChildCount(); i++) {
            final View layer = (View)rl.getChildAt(i);
            JSONObject jo = (JSONObject) layer.getTag();
            if (jo != null) {
                if (jo.optInt("suraID") == item.optInt("suraID")) {
                    try {
                        // Download is forced visible first; the count below decides whether play
                        // replaces it.
                        layer.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                        layer.findViewById(R.id.play_button).setVisibility(View.GONE);
                        // tsize is later sent to the worker as total_size; a missing size gives 0.
                        jo.put("tsize", item.optLong("size"));
                        File file = BravivexApplication.get_external_path();
                        if (item.has("exist_sahih")) {
                            jo.put("exist_sahih", true);
                            jo.put("size_sahih", item.optLong("size_sahih"));
                            File dir = new File(file, "adzans/en_sahih");
                            if (lang_use == 201) {
                                dir = new File(file, "adzans/indo");
                            }
                            // File.mkdir creates only the last folder, so the adzans folder must
                            // already exist for this to succeed.
                            if(!dir.exists()){
                                dir.mkdir();
                            }
                            String local_path = "adzans/en_sahih/" + item.optString("fileid");
                            if (lang_use == 201) {
                                local_path = "adzans/indo/" + item.optString("fileid");
                            }
                            File fileLocal = new File(file, local_path);
                            if (!fileLocal.exists()) {
                                if (BravivexApplication.targetSdkVersion == 29) {
                                    BravivexApplication.move2internal(local_path);
                                }
                            }

                            if (fileLocal.exists()) {
                                layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.light_green);
                            } else {
                                layer.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.badge_circle_dark);
                            }
                        }

                        // From here the row's fileid is the entry's value, which the path checks
                        // below and the fileid lookups in the progress methods depend on.
                        jo.put("fileid", item.optString("fileid"));
                        File dir = new File(file, "adzans/"+reciter);
                        if(!dir.exists()){
                            dir.mkdir();
                        }
                        String local_path = "adzans/"+reciter+"/" + item.optString("fileid");
                        File fileLocal = new File(file, local_path);
                        if (!fileLocal.exists()) {
                            if (BravivexApplication.targetSdkVersion == 29) {
                                BravivexApplication.move2internal(local_path);
                            }
                        }
                        int count_media = 0;
                        Log.d("file",fileLocal.getAbsolutePath());
                        if (fileLocal.exists()) {
                            layer.findViewById(R.id.sound_button).setVisibility(View.VISIBLE);
                            // The sura stored as the auto voice location gets the yellow icon;
                            // every other row with a reciter zip gets the normal one.
                            if (auto_voice_sura == jo.optInt("suraID")) {
                                layer.findViewById(R.id.sound_button).setBackgroundResource(R.mipmap.ic_sound_yellow);
                            } else {
                                layer.findViewById(R.id.sound_button).setBackgroundResource(R.mipmap.ic_soun_on);
                            }
                            count_media = count_media + 1;
                        }

                        LinearLayout ll = (LinearLayout) layer.findViewById(R.id.sura_layer);
                        ll.setBackgroundColor(Color.rgb(164, 164, 164));
                        int s_count = is_exist(1, jo.optInt("suraID"));
                        if (s_count > 0) {
                            ll.setBackgroundColor(Color.rgb(192, 192, 192));
                            count_media = count_media + 1;
                        }
                        s_count = is_exist(lang_use, jo.optInt("suraID"));
                        if (s_count > 0) {
                            ll.setBackgroundColor(Color.rgb(255, 255, 255));
                            count_media = count_media + 1;
                        }
                        if (count_media >= 3) {
                            layer.findViewById(R.id.download_button).setVisibility(View.GONE);
                            layer.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                        } else {
                            layer.findViewById(R.id.download_button).setVisibility(View.VISIBLE);
                            layer.findViewById(R.id.play_button).setVisibility(View.GONE);
                        }
                        // The listener is set on each call, replacing any earlier one, and the
                        // button's tag is the row so the handler can reach its JSON.
                        ImageView downloadButton = layer.findViewById(R.id.download_button);
                        downloadButton.setTag(layer);
                        downloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // downloading_voice is set before the work is enqueued, so no
                                // second download can start until update_view_stop clears the
                                // flag.
                                if (!downloading_voice) {
                                    downloading_voice = true;
                                    View layer2 = (View) v.getTag();
                                    JSONObject item = (JSONObject) layer2.getTag();
                                    try {
                                        item.put("downloading", true);
                                    } catch (JSONException exp) {

                                    }
                                    // The worker receives total_size from tsize, voice as reciter
                                    // at the moment of the tap, filename from fileid, and suraID.
                                    Data inputData = new Data.Builder()
                                            .putLong("total_size", item.optLong("tsize"))
                                            .putString("voice", reciter)
                                            .putString("filename", item.optString("fileid"))
                                            .putInt("suraID", item.optInt("suraID"))
                                            .build();
                                    OneTimeWorkRequest downloadWorkRequest = new OneTimeWorkRequest.Builder(DownloadQuranWork.class)
                                            .setInputData(inputData)
                                            .build();
                                    WorkManager.getInstance(context)
                                            .enqueue(downloadWorkRequest);
                                    layer2.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                                    // layer and layer2 are the same row, since the button's tag
                                    // was set to layer.
                                    ProgressBar bar = (ProgressBar) layer.findViewById(R.id.pbHeaderProgress);
                                    bar.setProgress(0);
                                } else {
                                    showMsg("Downloading in progress...");
                                }
                            }
                        });
                    } catch (JSONException exp) {

                    }
                    break;
                }
            }
        }
    }
    /**
     * Handles entry i of a reply. 156 entries are only logged; 159 entries go through
     * update_sura_voice_status, so each row is redrawn as its size entry arrives. Other ids are
     * ignored, and an entry that is not an object falls into the empty catch and is skipped.
     */
    @Override
    protected void InsertItems(int function_id, View content, JSONArray cusData, int i) {
        switch (function_id) {
            case 156:
                try {
                    JSONObject jo = cusData.getJSONObject(i);
                    Log.d("lang","meta_key:"+jo.optString("meta_key")+" meta_value:"+jo.optString("meta_value"));
                } catch (JSONException e) {

                }
                break;
            case 159:
                try {
                    JSONObject jo = cusData.getJSONObject(i);
                    update_sura_voice_status(jo);
                } catch (JSONException e) {

                }
                break;
            default:
                return;
        }

    }
}
