/*
 * Shows one sura as a scrolling list of verse rows, each with Arabic text, a translation line, an
 * Arabic-Indic verse number, bookmark badges and audio buttons, and keeps the text in a local
 * quran table. On first load it asks the server for the sura with command 155, saves each returned
 * verse and its translation, shows the first twenty, then fetches the language list with 156.
 * Later pages of twenty come from the local table through load_db. If the selected translation has
 * no local rows, command 157 downloads it under a progress dialog and patches the translation line
 * of rows already shown. The VerseID field is the paging cursor shared by load_db and InsertItems,
 * while MarkVerseID, bsearch and started drive bookmark and verse searches, which keep paging with
 * message 800 until the target row is loaded.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class QuranicView extends baseScroller  {

    /**
     * Path segment placed between nearby_svr and "/sc_functions.php" in every URL getUrl builds.
     */
    protected String site = "apps";
    public int SuraID = 0;
    /**
     * DatabaseID of the translation rows in the quran table; the Arabic text is read under
     * DatabaseID 1. The constructor replaces 200 with the saved "lang_use" setting when one
     * exists.
     */
    public int lang_use = 200;
    /**
     * Paging cursor holding the highest verse number added to the list so far; load_db fetches
     * only verses above it and advances it, and InsertItems uses it to stop after the first page.
     * Starting at 0 makes the first page begin at verse 1.
     */
    protected int VerseID = 0;

    /**
     * Target verse of a pending search; bsearch marks that a search is running and is cleared when
     * it is found or given up.
     */
    public int searchAyah = 0;
    public boolean bsearch = false;
    /**
     * Verse of the last bookmark goto_marker jumped to; the next call looks for a bookmark past
     * it, and go_top or a failed search puts it back to 0.
     */
    protected int MarkVerseID = 0;
    public boolean origin_stored = false;
    public String reciter = "alafasy";
    /**
     * Gate for the pending search: load_db and the 156 completion send message 800 for searchAyah
     * only while this is false, and each sets it true first, so the request goes out once.
     */
    public boolean started = true;
    // Progress Dialog
    private ProgressDialog pDialog = null;
    /**
     * Saved sura and verse of whole-chapter playback; the row matching both gets the yellow play
     * icon. load_auto_voice_location sets the defaults 1 and 0.
     */
    public int auto_voice_sura = 0;
    public int auto_voice_ayah = 0;
    protected String nearby_svr;
    /**
     * mQuranDB holds the verse table and download markers; mOpenHelper holds settings and the
     * meta_data table with bookmarks.
     */
    public QuranDBHandler mQuranDB;
    public DatabaseHandler mOpenHelper;

    /**
     * mOpenHelper must be assigned before load_auto_voice_location and the setting reads below,
     * which all go through it.
     */
    public QuranicView(Context ctx, View view, String userid, String nearby) {
        super(ctx, view,
                (MyScrollView) view.findViewById(R.id.fragment_scroll_id),
                (LinearLayout) view.findViewById(R.id.big_frame),
                userid, "id", true, true, true);

        // Bottom scrolling stays off until the first server load completes; onPostAction for 155
        // and 156 sets bot_scroll true.
        bot_scroll = top_scroll = false;
        // 155 is the sura-text command in getUrl.
        init_cmd = 155;
        nearby_svr = nearby;
        mQuranDB = BravivexApplication.getQuranDB(ctx);
        mOpenHelper = BravivexApplication.getHelper(ctx);
        load_auto_voice_location();
        limit_bot_count = 0;
        // An empty setting falls back to "alafasy"; the reciter names the folder under adzans that
        // holds the audio zips.
        reciter = mOpenHelper.get_meta_data("quranic", "def_voice");
        if (reciter.isEmpty())
            reciter = "alafasy";


        String lang = mOpenHelper.get_meta_data("quranic", "lang_use");
        // Only a non-empty value is parsed, so a missing setting keeps 200.
        if (lang.length() > 0)
            lang_use = Integer.valueOf(lang);

        // Menu choices map by position to messages 801, 802 and 803, each carrying selectedview,
        // the row whose number badge was tapped.
        items = new String[]{ "Add", "Remove", "Share"};
        adapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_item, items);
        builder = new AlertDialog.Builder(ctx);
        builder.setTitle( "Marker" );
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {

            public void onClick( DialogInterface dialog, int item )
            {
                dialog.dismiss();

                if (item == 0) {
                    send_message(801, selectedview, null);
                } else if (item == 1) {
                    send_message(802, selectedview, null);
                } else if (item == 2) {
                    send_message(803, selectedview, null);
                }

            }
        } );
        // Built once and reused; the number-badge listeners in InsertLayer set selectedview and
        // then show it.
        dialog1 = builder.create();

    }

    /**
     * Row currently chosen; set by the number-badge and play-button listeners, and the play
     * listener also uses it to clear the previous row's yellow highlight.
     */
    public View selectedview;
    private String[] items;
    private ArrayAdapter<String> adapter;
    private AlertDialog.Builder builder;
    public AlertDialog dialog1;

    /**
     * Empty saved values leave sura 1 and verse 0; InsertLayer compares every row against these
     * two fields.
     */
    public void load_auto_voice_location() {
        auto_voice_sura = 1;
        String sura = mOpenHelper.get_meta_data("read_whole_chapter", "sura");
        if (sura.length() > 0)
            auto_voice_sura = Integer.valueOf(sura);
        auto_voice_ayah = 0;
        String ayah = mOpenHelper.get_meta_data("read_whole_chapter", "verse");
        if (ayah.length() > 0)
            auto_voice_ayah = Integer.valueOf(ayah);
    }

    /**
     * Shows the footer while the next page of up to 20 verses is read from the local table;
     * load_db hides it again. Passing the translation row count lets load_db start the download
     * when it is 0.
     */
    @Override
    protected void onReachBottom(int rl_height) {
        if (BottomView != null)
            BottomView.setVisibility(View.VISIBLE);
        int total = is_exist(lang_use);
        load_db(total);
    }

    /**
     * Measures and lays out rowView against the given size, then renders that layout to a bitmap.
     */
    public Bitmap makeTextLayer(int width, int height, View rowView) {
        initView(rowView, width, height);
        Bitmap finalbmp = getViewBitmap(rowView, width, height);
        return finalbmp;
    }

    /**
     * The width and height arguments are not read: the bitmap takes the view's current size, which
     * is the size from its last layout, such as the one initView just did. It is measured and laid
     * out again at exactly that size before drawing onto an ARGB_8888 canvas.
     */
    public Bitmap getViewBitmap(View layoutResID, int width, int height) {
        View testView = layoutResID;
        int testWidth = testView.getWidth();
        int testHeight = testView.getHeight();
        int testMeasuredWidth = View.MeasureSpec.makeMeasureSpec(testWidth,
                View.MeasureSpec.EXACTLY);
        int testMeasuredHeight = View.MeasureSpec.makeMeasureSpec(testHeight,
                View.MeasureSpec.EXACTLY);

        testView.measure(testMeasuredWidth, testMeasuredHeight);

        testView.layout(0, 0, testView.getMeasuredWidth(),
                testView.getMeasuredHeight());
        Bitmap newBitmap = Bitmap.createBitmap(testWidth, testHeight,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(newBitmap);
        testView.draw(canvas);

        return newBitmap;
    }

    /**
     * 初始化view
     *
     * @param rowView
     */
    private void initView(View rowView, int tmpwidth, int tmpheight) {
        // Does nothing when the view has no layout params; otherwise measures with specs from
        // measureSpecFromDimension and lays out only when both measured sizes are non-zero.
        ViewGroup.LayoutParams p = rowView.getLayoutParams();
        if (p != null) {
            int cellHeight = tmpheight;
            int cellWidth = tmpwidth;
            // Example: width MATCH_PARENT with tmpwidth 720 gives EXACTLY 720, WRAP_CONTENT gives
            // AT_MOST 720, and a fixed 300 gives EXACTLY 300 whatever tmpwidth is.
            int childWidthSpec = measureSpecFromDimension(p.width, cellWidth);
            int childHeightSpec = measureSpecFromDimension(p.height, cellHeight);
            rowView.measure(childWidthSpec, childHeightSpec);
            int width = rowView.getMeasuredWidth();
            int height = rowView.getMeasuredHeight();
            if (width != 0 && height != 0) {
                rowView.layout(0, 0, width, height);
            }
        }
    }

    /**
     * The parameter is reused to hold the resulting measure spec.
     */
    private int measureSpecFromDimension(int dimension, int maxConstraint) {
        if (dimension == ViewGroup.LayoutParams.MATCH_PARENT) {
            // Will be this big
            dimension = View.MeasureSpec.makeMeasureSpec(maxConstraint, View.MeasureSpec.EXACTLY);
        } else if (dimension == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Can be any size up to maxConstraint
            dimension = View.MeasureSpec.makeMeasureSpec(maxConstraint, View.MeasureSpec.AT_MOST);
        } else {
            // Fixed size
            dimension = View.MeasureSpec.makeMeasureSpec(dimension, View.MeasureSpec.EXACTLY);
        }
        return dimension;
    }


    /**
     * Renders v through its drawing cache and returns a copy, or null when no cache bitmap can be
     * built; cache settings are restored afterwards.
     */
    public Bitmap getViewBitmap(View v) {
        // Clear any pre-existing focus, to avoid ugly, "old-time" looking
        // focused elements!
        v.clearFocus();

        // Clear any pressed state.
        v.setPressed(false);

        // Back up original cache settings.
        final boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Disable the drawing cache and back up the original setting.
        final int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with the old background colour is destroyed so buildDrawingCache redraws
        // with colour 0.
        if (color != 0) {
            v.destroyDrawingCache();
        }

        // Actually cache the view's drawing.
        v.buildDrawingCache();
        final Bitmap viewBitmap = v.getDrawingCache();
        if (viewBitmap == null) {
            Log.e("quran", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }
        // A copy is needed because destroyDrawingCache below releases the bitmap getDrawingCache
        // returned.
        final Bitmap bitmap = Bitmap.createBitmap(viewBitmap);

        // Restore original settings.
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Scrolls only when no part of the view is visible; a partly visible view is left where it is.
     * The scroll target is the view's top edge.
     */
    public static void scrollToView(final MyScrollView scrollView, View view) {
        final View finalView = view;
        view.requestFocus();

        final Rect hitRec = new Rect();
        scrollView.getHitRect(hitRec);

        // getLocalVisibleRect overwrites hitRec with the view's visible part and returns false
        // when none of it is on screen.
        if (!finalView.getLocalVisibleRect(hitRec)) {

            // Posting defers the scroll until pending layout has run, so getTop reflects the
            // view's current position.
            new Handler().post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, finalView.getTop());
                }
            });
        }
    }


    public void go_top() {
        // With an empty list nothing scrolls, but the marker still resets so the next goto_marker
        // starts from the first bookmark.
        if (rl.getChildCount() > 0) {
            View backview = (View) rl.getChildAt(0);
            scrollToView(myScrollView, backview);
        }
        MarkVerseID = 0;
    }

    /**
     * Loads the next page first so the target has a chance to be present, then scans rows from
     * startindex. Rows with a null tag are skipped, and the bismillah header row carries VerseID
     * 0.
     */
    public void find_verse( int startindex, int findID ) {
        int childcount;
        int total = is_exist(lang_use);
        load_db(total);
        childcount = rl.getChildCount();
        for ( int indx = startindex; indx < childcount; indx++ )
        {
            View childview = (View) rl.getChildAt(indx);
            JSONObject rowobj = (JSONObject) childview.getTag();
            if ( rowobj != null )
            {
                if ( rowobj.optInt("VerseID") == findID ) {
                    // A hit ends the search, so bsearch is cleared.
                    if ( bsearch )
                        bsearch = false;

                    scrollToView(myScrollView, childview);
                    showMsg("Found!");
                    Log.d("bookmak", "found");
                    return;
                }
            }
        }

        // Target not loaded yet: when rows now reach past startindex, another page is read and
        // message 800 carries the scanned count and findID; when no rows lie past startindex,
        // nothing remains to page through and the search ends. Both outcomes that end the search
        // show "Not found!" and leave bsearch false.
        childcount = rl.getChildCount();
        if (childcount > startindex) {
            total = is_exist(lang_use);
            started = true;
            load_db(total);
            send_message(800, childcount, findID, null);
        }
        else {
            MarkVerseID = 0;
            if (bsearch) {
                bsearch = false;
                showMsg("Not found!");
            }
            else
                showMsg("Not found!");
        }
    }

    /**
     * Jumps to the next bookmark of the current sura after MarkVerseID, paging in more rows
     * through message 800 when its row is not loaded yet.
     */
    public void goto_marker() {
        boolean bfound = false;
        SQLiteDatabase db = mOpenHelper.getReadableDB();
        // Bookmarks are meta_data rows with the sura number as meta_id, the verse number as
        // meta_key and "1" as meta_value when set, the same pair InsertLayer reads for the green
        // badge.
        String query = "Select * from meta_data where meta_id=" + "'" + SuraID + "'" + " order by meta_key";
        Cursor cc = db.rawQuery(query, null);

        int i;
        if (cc.moveToFirst()) {
            do {
                i = cc.getColumnIndex("meta_value");
                if (i >= 0)
                {
                    String status = cc.getString(i);
                    if (status.equals("1")) {
                        i = cc.getColumnIndex("meta_key");
                        if (i >= 0)
                        {
                            int verseID = cc.getInt(i);
                            // Only the first set bookmark past MarkVerseID in query order is
                            // taken, and the outer loop exits whether or not its row is loaded.
                            // Example: bookmarks at verses 3 and 7 with MarkVerseID 0: the first
                            // call jumps to 3, the next to 7.
                            if (verseID > MarkVerseID) {
                                MarkVerseID = verseID;
                                int childcount = rl.getChildCount();
                                for (int indx = 0; indx < childcount; indx++) {
                                    View childview = (View) rl.getChildAt(indx);
                                    JSONObject rowobj = (JSONObject) childview.getTag();
                                    if (rowobj != null) {
                                        if (rowobj.optInt("VerseID") == MarkVerseID) {
                                            scrollToView(myScrollView, childview);
                                            Log.d("bookmak", "Verse found:" + MarkVerseID);
                                            showMsg("Found!");
                                            bfound = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } while (cc.moveToNext());
        }
        cc.close();
        // When the bookmark row is not on screen and rows exist, another page is read and message
        // 800 carries MarkVerseID. This path is also taken when no bookmark lies past MarkVerseID,
        // then carrying the unchanged value. An empty list resets the marker and reports not
        // found.
        if (bfound == false) {
            int childcount = rl.getChildCount();
            if ( childcount > 0) {
                int total = is_exist(lang_use);
                started = true;
                load_db(total);
                send_message(800, childcount, MarkVerseID, null);
            }
            //Not found
            else {
                MarkVerseID = 0;
                showMsg("Not found!");
            }
        }
    }

    /**
     * Counts the rows stored under DatabaseID tid for the current sura, 0 when none; callers pass
     * lang_use to test whether the translation is downloaded.
     */
    public int is_exist(int tid) {
        int total = 0;
        SQLiteDatabase db = mQuranDB.getReadableDB();
        String query = "Select count(VerseID) as total from quran where DatabaseID=" + "'" + tid + "'" + " and SuraID=" + "'" + SuraID + "'";
        Cursor cc = db.rawQuery(query, null);

        int i;
        if (cc.moveToFirst()) {
            i = cc.getColumnIndex("total");
            if (i >= 0)
                total = cc.getInt(i);
        }
        cc.close();

        return total;
    }

    /**
     * Deletes the rows of tid for the current sura; the result is true regardless of how many rows
     * went.
     */
    public boolean remove_all(int tid) {
        SQLiteDatabase db = mQuranDB.getWritableDB();
        String query = "Delete from quran where DatabaseID=" + "'" + tid + "'" + " and SuraID=" + "'" + SuraID + "'";
        db.execSQL(query);
        return true;
    }

    /**
     * Refreshes the translation line of every loaded row from the local table, or downloads the
     * translation with command 157 when none is stored.
     */
    public void load_translation() {
        int total;

        total = is_exist(lang_use);
        if (total > 0)
        {
            SQLiteDatabase db = mQuranDB.getReadableDB();
            int childcount = rl.getChildCount();
            for (int indx = 0; indx < childcount; indx++) {
                View childview = (View) rl.getChildAt(indx);
                JSONObject rowobj = (JSONObject) childview.getTag();

                if (rowobj != null) {
                    // VerseID 0 marks the bismillah header row; its translation is stored as sura
                    // 1 verse 1 of the language and is shown without a number.
                    if (rowobj.optInt("VerseID") == 0) {
                        Cursor cc;
                        AQuery aq = new AQuery(childview);

                        String query = "Select AyahText from quran where DatabaseID=" + "'" + lang_use + "'" + " and SuraID='1' and VerseID='1'";
                        cc = db.rawQuery(query, null);
                        if (cc.moveToFirst()) {
                            int i = cc.getColumnIndex("AyahText");
                            String extra = cc.getString(i);
                            aq.id(R.id.translation_text).text(extra);
                        }
                        cc.close();
                    }
                    else {
                        Cursor cc;
                        AQuery aq = new AQuery(childview);
                        String query = "Select AyahText from quran where DatabaseID=" + "'" + lang_use + "'"
                                + " and SuraID=" + "'" + SuraID + "'" + " and VerseID='"
                                + rowobj.optInt("VerseID") + "'";
                        cc = db.rawQuery(query, null);
                        if (cc.moveToFirst()) {
                            int i = cc.getColumnIndex("AyahText");
                            String extra = cc.getString(i);
                            // Example: verse 5 shows "5. " followed by its translation.
                            aq.id(R.id.translation_text).text(rowobj.optString("VerseID") + ". " + extra);
                        }
                        cc.close();
                    }
                }
            }
        }
        else
        {
            // The dialog blocks input until onPostAction for 157 dismisses it, after InsertItems
            // has patched the rows.
            pDialog = ProgressDialog.show(context, "Downloading Data..",
                    "Please wait", true, false);

            do_svr_action(157, null, null, true);
        }
    }

    /**
     * Appends the next page of up to 20 verses of the current sura from the local table, joining
     * each Arabic verse with its translation, then starts a download or a pending search.
     */
    public void load_db(int total)
    {
        int i;
        SQLiteDatabase db = mQuranDB.getReadableDB();
        // Example: with VerseID 20 this reads verses 21 to 40 and leaves VerseID at 40; an empty
        // result leaves the cursor and the list unchanged.
        String query = "Select VerseID,AyahText from quran where DatabaseID='1' and SuraID=" +
                "'" + SuraID + "'" + " and VerseID > '" + VerseID + "'order by VerseID limit 20";
        Cursor cc = db.rawQuery(query, null);

        if (cc.moveToFirst()) {
            do {
                JSONObject data = new JSONObject();
                try {
                    data.put("DatabaseID", "1");
                    data.put("SuraID", SuraID);
                    if (VerseID == 1) {
                        data.put("Bismillah", "");
                    }
                    // Defaults to "" so a verse without a stored translation still shows its
                    // number.
                    data.put("Translation", "");

                    i = cc.getColumnIndex("VerseID");
                    if (i >= 0)
                    {
                        // The assignment advances the cursor as each row is read, so it ends on
                        // the last verse of the page.
                        data.put("VerseID", VerseID = cc.getInt(i));
                        Cursor cc2;
                        query = "Select AyahText from quran where DatabaseID=" + "'" + lang_use + "'" + " and SuraID=" + "'"
                                + SuraID + "'" + " and VerseID='" + VerseID + "'";
                        cc2 = db.rawQuery(query, null);
                        if (cc2.moveToFirst()) {
                            int j = cc2.getColumnIndex("AyahText");
                            String extra = cc2.getString(j);
                            data.put("Translation", extra);
                        }
                        cc2.close();
                        // Verse 1 also gets the bismillah translation, stored under sura 1 verse
                        // 1, which InsertLayer puts on the header row.
                        if (VerseID == 1) {
                            query = "Select AyahText from quran where DatabaseID=" + "'" + lang_use + "'" + " and SuraID='1' and VerseID='1'";
                            cc2 = db.rawQuery(query, null);
                            if (cc2.moveToFirst()) {
                                int k = cc2.getColumnIndex("AyahText");
                                String bismillah = cc2.getString(k);
                                data.put("Bismillah", bismillah);
                            }
                            cc2.close();
                        }
                    }
                    i = cc.getColumnIndex("AyahText");
                    if ( i >= 0 )
                        data.put("AyahText", cc.getString(i));

                    // InsertLayer may already have added a bismillah header row; the returned row
                    // goes before the last child when a footer exists, keeping the footer last.
                    View rowview = InsertLayer(155, data);
                    if (rowview != null) {
                        if (BottomView != null) {
                            if (rl.getChildCount() > 0) {
                                rl.addView(rowview, rl.getChildCount() - 1);
                            } else
                                rl.addView(rowview, rl.getChildCount());
                        } else
                            rl.addView(rowview, rl.getChildCount());
                    }
                }
                catch (JSONException e) {

                }
            } while (cc.moveToNext());
        }
        cc.close();

        if (TitleView != null) {
            TitleView.setVisibility(View.GONE);
        }
        if (BottomView != null)
            BottomView.setVisibility(View.GONE);

        // total is the translation row count from the caller: 0 starts download 157, opening a
        // dialog only if none is showing; otherwise a pending search is sent once.
        if (total == 0) {
            if (pDialog == null)
                pDialog = ProgressDialog.show(context, "Downloading Data..",
                        "Please wait", true, false);

            do_svr_action(157, null, null, true);
        }
        else
        if (bsearch) {
            if (!started) {
                started = true;
                send_message(800, 0, searchAyah, null);
            }
        }
    }

    @Override
    protected boolean firstload_cond() {
        // The first load runs only when nothing is loaded or loading yet and a userid is set.
        return (!bfirst_loaded && !bloading && userid!=null);
    }

    @Override
    protected String getUrl(int cmd_id, View view) {
        switch ( cmd_id ) {
            case 155:
                String urlstr = nearby_svr + site + "/sc_functions.php";
                // 155 asks for the Arabic text under DatabaseID 1 together with the selected
                // translation of the current sura.
                querystr = "function_id=" + String.valueOf(155)
                        + "&userid=" + userid + "&DatabaseID=1" + "&suraID=" + String.valueOf(SuraID) + "&TranslationID=" + String.valueOf(lang_use);
                Log.d("get", urlstr + querystr);

                return urlstr;
            case 156:
                urlstr = nearby_svr + site + "/sc_functions.php";
                // 156 uses fixed parameters; onPreAction stores its response as the language list.
                querystr = "function_id=" + String.valueOf(156)
                        + "&userid=" + userid + "&DatabaseID=1&suraID=2&TranslationID=200";
                Log.d("get", urlstr + querystr);
                return urlstr;
            case 157:
                urlstr = nearby_svr + site + "/sc_functions.php";
                // Example: lang_use 200 and SuraID 2 give
                // "function_id=157&userid=<userid>&DatabaseID=200&suraID=2".
                querystr = "function_id=" + String.valueOf(157)
                        + "&userid=" + userid + "&DatabaseID=" + String.valueOf(lang_use) + "&suraID=" + String.valueOf(SuraID);
                Log.d("get", urlstr + querystr);
                return urlstr;
        }
        return null;
    }

    /**
     * Builds the row for one verse; for verse 1 of a sura above 1 whose text starts with the
     * bismillah it also adds a header row to the list itself.
     */
    @Override
    public View InsertLayer(int cmd_id, JSONObject data) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;

        View rowview;
        int verse = data.optInt("VerseID");
        int sura = data.optInt("SuraID");

        // Verse 1 of every sura except 9 uses the verse_item_1 layout.
        if (verse == 1 && sura != 9)
            rowview = mInflater.inflate(R.layout.verse_item_1, null);
        else
            rowview = mInflater.inflate(R.layout.verse_item, null);

        mView = rowview;
        mView.findViewById(R.id.ayah_sura).setVisibility(View.GONE);
        AQuery aq = new AQuery(rowview);
        Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
        TextView text1 = (TextView) mView.findViewById(R.id.arabic_text);
        text1.setTypeface(font);

        font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
        TextView text2 = (TextView) mView.findViewById(R.id.translation_text);
        text2.setTypeface(font);

        File sdCard = null;

        sdCard = BravivexApplication.get_external_path();

        // Audio zip per reciter and sura with a three-digit name: sura 2 gives "002.zip". Without
        // it both play buttons are hidden.
        File en_text = new File(sdCard, "adzans/" + reciter + "/" + String.format("%03d.zip", SuraID));
        if (!en_text.exists()) {
            mView.findViewById(R.id.play_button).setVisibility(View.GONE);
            mView.findViewById(R.id.play_all).setVisibility(View.GONE);
        }
        else {
            if (auto_voice_sura == sura && auto_voice_ayah == verse) {
                mView.findViewById(R.id.play_button).setBackgroundResource(R.mipmap.ic_sound_yellow);
            }
            ImageView img = (ImageView) mView.findViewById(R.id.play_button);
            img.setTag(rowview);
            // Clears the previous row's yellow highlight, highlights this row and sends 804 with
            // it.
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (selectedview != null) {
                        LinearLayout layer_main = (LinearLayout) selectedview.findViewById(R.id.sura_layer);
                        layer_main.setBackgroundColor(Color.rgb(255, 255, 255));
                    }
                    selectedview = (View) view.getTag();
                    LinearLayout layer_main = (LinearLayout) selectedview.findViewById(R.id.sura_layer);
                    layer_main.setBackgroundColor(Color.rgb(255, 255, 0));
                    send_message(804, selectedview, null);
                }

            });
        }
        String folder = "adzans/en_sahih/" + String.format("%03d.zip", SuraID);
        File en_text2 = new File(sdCard, folder);
        // move2internal runs before the check below, so the badge colour reflects the file after
        // any move.
        if (!en_text2.exists() && BravivexApplication.targetSdkVersion == 29)
            BravivexApplication.move2internal(folder);

        if (en_text2.exists()) {
            mView.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.light_green);
        }
        else {
            mView.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.badge_circle_dark);
        }
        mView.findViewById(R.id.play_all).setTag(rowview);
        // Reads the start verse from the row's JSON tag, 0 for the header row, and starts
        // PlayQuran only when translation rows are stored.
        mView.findViewById(R.id.play_all).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                View pview = (View) view.getTag();
                JSONObject tmpdata = (JSONObject) pview.getTag();
                int total = is_exist(lang_use);
                if (total > 0) {
                    Intent it = new Intent(context, com.ixremex.lib.PlayQuran.class);
                    it.putExtra("suraID", SuraID);
                    it.putExtra("VerseID", tmpdata.optInt("VerseID"));
                    it.putExtra("TranslationID", lang_use);
                    it.putExtra("reciter", reciter);
                    context.startService(it);
                } else
                    showMsg("Please complete the download!");
            }

        });

        String aya_text = "";
        int vid = data.optInt("VerseID");
        String number;
        number = String.valueOf(vid);
        // Arabic-Indic digits zero to nine, indexed by digit value.
        char[] numChars = {'\u0660',  '\u0661','\u0662','\u0663','\u0664' ,'\u0665','\u0666',
                '\u0667', '\u0668','\u0669'};

        aya_text = data.optString("AyahText");
        // The split applies only when the verse text is longer than the bismillah string and
        // starts with it.
        if (vid == 1 && sura > 1) {
            String bismillah = context.getResources().getString(R.string.bismillah);
            if (aya_text.length() > bismillah.length())
            {
                String text = aya_text.substring(0, bismillah.length());
                if (bismillah.equals(text) )
                {
                    // Put the bismillah on its own row and continue with the rest of the verse
                    aya_text = aya_text.substring((bismillah.length()+1));
                    aq = new AQuery(rowview);
                    aq.id(R.id.arabic_text).text(bismillah);
                    aq.id(R.id.translation_text).text(data.optString("Bismillah"));
                    mView.findViewById(R.id.bookmark_green).setVisibility(View.GONE);
                    mView.findViewById(R.id.bookmark_yellow).setVisibility(View.GONE);

                    String str = "";

                    try {
                        JSONObject data2 = new JSONObject();
                        data2.put("SuraID", sura);
                        data2.put("VerseID", 0);
                        // The header row is tagged with VerseID 0 so search, marker and
                        // translation code tell it apart from verse 1.
                        rowview.setTag(data2);

                        rowview.findViewById(R.id.arabic_text_numeric).setTag(rowview);
                        rowview.findViewById(R.id.arabic_text_numeric).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectedview = (View) view.getTag();
                                dialog1.show();
                            }
                        });
                    }
                    catch (JSONException e) {

                    }

                    aq = new AQuery(rowview);
                    aq.id(R.id.arabic_text_numeric).text(str);
                    // The header row is added here before the last child, so the caller's later
                    // insert puts the verse row after it; one call can add two rows.
                    rl.addView(rowview, rl.getChildCount()-1);

                    // A fresh row for the verse text itself; the fonts, play buttons and badge
                    // set-up are repeated because they belong to the new view.
                    rowview = mInflater.inflate(R.layout.verse_item, null);

                    mView = rowview;
                    aq = new AQuery(rowview);
                    font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
                    text1 = (TextView) mView.findViewById(R.id.arabic_text);
                    text1.setTypeface(font);

                    font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
                    text2 = (TextView) mView.findViewById(R.id.translation_text);
                    text2.setTypeface(font);

                    if (!en_text.exists()) {
                        mView.findViewById(R.id.play_button).setVisibility(View.GONE);
                        mView.findViewById(R.id.play_all).setVisibility(View.GONE);
                    } else {
                        if (auto_voice_sura == sura && auto_voice_ayah == verse) {
                            mView.findViewById(R.id.play_button).setBackgroundResource(R.mipmap.ic_sound_yellow);
                        }
                        ImageView img = (ImageView) mView.findViewById(R.id.play_button);
                        img.setTag(rowview);
                        img.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (selectedview != null) {
                                    LinearLayout layer_main = (LinearLayout) selectedview.findViewById(R.id.sura_layer);
                                    layer_main.setBackgroundColor(Color.rgb(255, 255, 255));
                                }
                                selectedview = (View) view.getTag();
                                LinearLayout layer_main = (LinearLayout) selectedview.findViewById(R.id.sura_layer);
                                layer_main.setBackgroundColor(Color.rgb(255, 255, 0));
                                send_message(804, selectedview, null);
                            }

                        });
                    }
                    folder = "adzans/en_sahih/" + String.format("%03d.zip", SuraID);
                    en_text2 = new File(sdCard, folder);

                    if (en_text2.exists()) {
                        mView.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.light_green);
                    }
                    else
                        mView.findViewById(R.id.arabic_text_numeric).setBackgroundResource(R.drawable.badge_circle_dark);

                    mView.findViewById(R.id.play_all).setTag(rowview);
                    mView.findViewById(R.id.play_all).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            View pview = (View) view.getTag();
                            JSONObject tmpdata = (JSONObject) pview.getTag();
                            int total = is_exist(lang_use);
                            if (total > 0) {
                                Intent it = new Intent(context, com.ixremex.lib.PlayQuran.class);
                                it.putExtra("suraID", SuraID);
                                it.putExtra("VerseID", tmpdata.optInt("VerseID"));
                                it.putExtra("TranslationID", lang_use);
                                it.putExtra("reciter", reciter);
                                context.startService(it);
                            } else
                                showMsg("Please complete the download!");
                        }

                    });
                }
            }
            else
                number = String.valueOf(vid - 1);
        }
        // Convert the verse number to Arabic-Indic digits
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                builder.append(numChars[number.charAt(i) - '0']);
            } else
                builder.append(number.charAt(i));
        }

        // Set after the split, so the returned row carries the full verse data while the header
        // row keeps its VerseID 0 tag.
        rowview.setTag(data);
        rowview.findViewById(R.id.bookmark_green).setVisibility(View.GONE);
        ImageView vv = rowview.findViewById(R.id.bookmark_yellow);
        // The null check lets a row layout lack the yellow bookmark view.
        if (vv != null)
            rowview.findViewById(R.id.bookmark_yellow).setVisibility(View.GONE);

        // Green badge when meta_data holds "1" for this sura and verse, the entry goto_marker
        // reads.
        if (mOpenHelper.get_meta_data(data.optString("SuraID"), data.optString("VerseID")).equals("1")) {
            rowview.findViewById(R.id.bookmark_green).setVisibility(View.VISIBLE);
        }

        // Yellow badge when the "voice_profile_1" value for this sura equals this verse.
        String save_vid = mOpenHelper.get_meta_data("voice_profile_1", data.optString("SuraID"));
        if (save_vid.length()>0)
        {
            int vid_saved = Integer.valueOf(save_vid);
            if (vid_saved == verse)
                rowview.findViewById(R.id.bookmark_yellow).setVisibility(View.VISIBLE);
        }

        aq = new AQuery(rowview);


        aq.id(R.id.arabic_text_numeric).text(builder.toString());

        rowview.findViewById(R.id.arabic_text_numeric).setTag(rowview);
        rowview.findViewById(R.id.arabic_text_numeric).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedview = (View) view.getTag();
                dialog1.show();
            }
        });

        aq = new AQuery(rowview);
        aq.id(R.id.arabic_text).text(aya_text);

        // Sura 1 verse 1 shows its translation without a number prefix.
        if (sura == 1 && verse == 1)
            aq.id(R.id.translation_text).text(data.optString("Translation"));
        else
            aq.id(R.id.translation_text).text(number + ". " +  data.optString("Translation"));

        return rowview;
    }
    /**
     * 155 saves the Arabic text under the item's DatabaseID and the translation under lang_use,
     * plus the bismillah translation at sura 1 verse 1 for verse 1. 157 saves the item's AyahText,
     * which is the translation, under its own DatabaseID.
     */
    @Override
    protected void do_background_process(int cmd_id, JSONObject dataobj, int position) {
        switch (cmd_id) {
            case 155:
                mQuranDB.save_quranic_verse( dataobj.optInt("DatabaseID"), dataobj.optInt("SuraID"),
                        dataobj.optInt("VerseID"), dataobj.optString("AyahText"));

                if ( dataobj.optInt("VerseID") == 1 ) {
                    mQuranDB.save_quranic_verse( lang_use, 1,
                            1, dataobj.optString("Bismillah"));
                }

                mQuranDB.save_quranic_verse( lang_use, dataobj.optInt("SuraID"),
                        dataobj.optInt("VerseID"), dataobj.optString("Translation"));

                break;
            case 157:
                if ( dataobj.optInt("VerseID") == 1 ) {
                    mQuranDB.save_quranic_verse( dataobj.optInt("DatabaseID"), 1,
                            1, dataobj.optString("Bismillah"));
                }

                mQuranDB.save_quranic_verse( dataobj.optInt("DatabaseID"), dataobj.optInt("SuraID"),
                        dataobj.optInt("VerseID"), dataobj.optString("AyahText"));
                break;
            default:
                break;
        }
    }

    /**
     * 155 adds rows from the server reply only for the first page; 157 patches the translation
     * line of matching loaded rows.
     */
    @Override
    protected void InsertItems(int cmd_id, View view, final JSONArray args,
                               int position) {
        switch (cmd_id) {
            case 155:
            {
                try {
                    JSONObject data = args.getJSONObject(position);
                    // The check runs before the cursor update: item 20 is tested with VerseID 19
                    // and added, item 21 with VerseID 20 and skipped, so twenty rows appear and
                    // load_db continues from verse 21.
                    if (VerseID < 20) {
                        VerseID = data.optInt("VerseID");
                        View rowview = InsertLayer(155, data);
                        if (rowview != null) {
                            if (BottomView != null) {
                                if (rl.getChildCount() > 0) {
                                    rl.addView(rowview, rl.getChildCount() - 1);
                                } else
                                    rl.addView(rowview, rl.getChildCount());
                            } else
                                rl.addView(rowview, rl.getChildCount());
                        }
                    }
                }
                catch (JSONException e) {

                }
                break;
            }
            case 157:
            {
                int childcount = rl.getChildCount();
                for (int indx = 0; indx < childcount; indx++) {
                    View childview = (View) rl.getChildAt(indx);
                    JSONObject rowobj = (JSONObject) childview.getTag();

                    if (rowobj != null) {
                        try {
                            // The header row branch has no break, so the loop goes on to patch the
                            // verse 1 row as well.
                            if (rowobj.optInt("VerseID") == 0 && args.getJSONObject(position).optInt("VerseID") == 1) {
                                AQuery aq = new AQuery(childview);
                                aq.id(R.id.translation_text).text(args.getJSONObject(position).optString("Bismillah"));
                            }
                            else if (args.getJSONObject(position).optInt("VerseID") == rowobj.optInt("VerseID")) {

                                AQuery aq = new AQuery(childview);
                                aq.id(R.id.translation_text).text(rowobj.optString("VerseID") + ". " + args.getJSONObject(position).optString("AyahText"));
                                break;
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Markers are written only for non-empty replies; keys join the DatabaseID and sura.
     */
    @Override
    protected void onPreAction(int cmd_id, View child, JSONArray obj) {
        switch (cmd_id) {
            case 156:
            {
                if (obj.length() > 0)
                    mQuranDB.save_meta_data("quranic", "lang", obj.toString() );

                break;
            }

            case 157:
            {
                if (obj.length() > 0)
                    mQuranDB.save_meta_data("quranic", lang_use + "_" + SuraID, "done");
                break;
            }
            case 155:
            {
                if (obj.length() > 0) {
                    // Example: lang_use 200 and SuraID 2 write "1_2" and "200_2".
                    mQuranDB.save_meta_data("quranic", "1_" + SuraID, "done");
                    mQuranDB.save_meta_data("quranic", lang_use + "_" + SuraID , "done");
                }

                break;
            }
        }
    }

    /**
     * Runs whether or not success is true; 155 and 157 both chain to 156, whose completion sends
     * the pending search.
     */
    @Override
    protected void onPostAction(int cmd, View view2, boolean success) {
        switch (cmd) {
            case 155:
                if (TitleView != null) {
                    TitleView.setVisibility(View.GONE);
                }
                bot_scroll = true;

                do_svr_action(156, null, null, true);
                break;
            case 157: {
                // dismiss can throw IllegalArgumentException when the dialog's window is already
                // detached; that is ignored, and pDialog is cleared so load_db will show a new
                // one.
                try {
                    if (pDialog != null)
                        pDialog.dismiss();
                } catch (final IllegalArgumentException e) {
                    // Do nothing.
                    }
                pDialog = null;
                do_svr_action(156, null, null, true);
                break;
            }
            case 156:
                if (TitleView != null) {
                    TitleView.setVisibility(View.GONE);
                }
                // init_cmd is cleared once the language list has been fetched.
                init_cmd = 0;
                bot_scroll = true;

                if (bsearch) {
                    if (!started) {
                        started = true;
                        send_message(800, 0, searchAyah, null);
                    }
                }
                break;
            default:
                break;
        }

    }


}
