package bravivex.waktusolat.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    
    private DatabaseHandler mOpenHelper;
    static SharedPreferences settings;

    private MyCafeFront myCafeFront = null;

    /**
     * Renders every prayer label in the chosen language onto a mutable copy of the imp_images
     * drawable and flows the labels left to right, wrapping into rows. It saves each label's drawn
     * data under a fixed key to the "draw_param" meta entry and writes the result as
     * imp_images.png to the external path.
     */
    void generate_imp_image() {
        // The static settings field is reassigned here, so any other reader sees the preferences
        // loaded on the latest call.
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        String language = settings.getString("language", "english");
        // Each get_language call below looks its label up in this object, so one language applies
        // to every label in the image.
        JSONObject language_obj = mOpenHelper.get_language(language);

        final int resourceId = MainActivity.this.getResources().getIdentifier("drawable/imp_images", null,
                MainActivity.this.getPackageName());

        Bitmap bm = BitmapFactory.decodeResource(getResources(), resourceId);
        // A Canvas can only draw into a mutable bitmap, and decoded resources are not mutable, so
        // drawing goes into an ARGB_8888 copy.
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);

        if(bm == null) {
            return;
        }

        // If no size in the loop below fits, this stays 0 and is passed on as the size.
        int font_size = 0;

        //================================
        //Tahajud

        Paint myPaint = new Paint();
        // The canvas draws into the same bitmap that is later compressed to PNG, so every label
        // drawn through it ends up in the saved file.
        Canvas canvas = new Canvas(bm);

        Typeface font;
        AssetManager assetsFonts = getResources().getAssets();
        String fontfile = "Fonts/Montserrat-Bold.ttf";
        Rect bounds = new Rect();

        font = Typeface.createFromAsset(assetsFonts, fontfile);
        myPaint.setTypeface(font);

        // largest font size at which the widest label fits in 270 px
        for(int a = 160; a > 0; a -= 1) {
            myPaint.setTextSize(a);
            myPaint.getTextBounds("TAHAJJUD", 0, "TAHAJJUD".length(), bounds);

            // This counts the left bearing as well as the glyph width. At size a, a bounds.left of
            // 4 and a width of 265 give 269, which fits, so the loop keeps the first (largest)
            // such a.
            if((bounds.width() + bounds.left) < 270) {
                font_size = a;
                break;
            }
        }

        JSONObject param_object = new JSONObject();

        myPaint.setColor(Color.rgb(255, 255, 255));

        TextPaint evvPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        evvPaint.setColor(Color.WHITE);
        evvPaint.setTypeface(font);

        StaticLayout evvLayout = null;
        String evvText;

        int x, y, h;
        evvText = get_language(language_obj, "Tahajjud", true);
        evvText = evvText.toUpperCase();

        // This is the StaticLayout wrap width. Because every fit loop also requires a single line,
        // a label wider than 200 px wraps, is rejected, and shrinks further.
        int packageWidth = 200;
        // Sizes step down from 56 to 6 in 0.5 steps, and the first layout that passes is kept. If
        // none passes, evvLayout is left holding the 6.0 layout and is still drawn.
        for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
            evvPaint.setTextSize(font_counter);
            // The shadow is set again on each pass so every candidate layout is measured with the
            // same paint state.
            evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
            evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                    0.0F, false);

            // Height is capped at 90 px and the label must stay on one line. Only the first row
            // position (Tahajjud) is checked against a fixed 400 instead of the remaining row
            // width.
            if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                if(evvLayout.getLineWidth(0) < 400) {
                    break;
                }
            }
        }

        try {
            // Tahajjud always starts the first row at x 3 and y 801. The cursor positions that
            // follow are derived from its measured line.
            JSONObject data = draw_solat_type(evvLayout, "Tahajjud", language_obj, canvas, myPaint, 801, font_size, 3);
            param_object.put("tahajud", data);
            h = data.optInt("h");
            // The next x is the right edge of the drawn line plus a gap: the line width, its left
            // offset, 1 and 2. For example, a width of 180 with a left of 0 gives 183.
            x = (int)evvLayout.getLineWidth(0) + 1 + (int)evvLayout.getLineLeft(0) + 2;
            y = 801;

            // This is the horizontal space left on the current row. Every following fit loop
            // accepts a label only if its line is narrower than this.
            float widthAvail = bm.getWidth() - x;

            // not enough room left on this row: wrap to the next one
            if(widthAvail < 160) {
                x = 1;
                // The next row starts below the tallest label of the current row plus a 10 px gap.
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Sahur", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            // Labels are drawn 2 px to the right of the cursor. The same shift applies to every
            // item after the first.
            data = draw_solat_type(evvLayout, "Sahur", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("sahur", data);

            // x is 1 only just after a wrap, so this label opens a new row and its height becomes
            // the row height. Otherwise the row keeps the larger of the two heights.
            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            // The cursor advances from the current x by this label's width and offset plus 2. The
            // wrap test that follows then uses the updated x.
            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Imsak", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Imsak", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("imsak", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if (data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Subuh", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Subuh", language_obj, canvas, myPaint, y, font_size, x + 2);
            // The key here is "fajr" while the label text is "Subuh". Whatever reads draw_param
            // must use these keys as written.
            param_object.put("fajr", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Syuruk", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Syuruk", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("syuruk", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Dhuha", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Dhuha", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("dhuha", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Zohor", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Zohor", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("zohor", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if (data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Asar", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Asar", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("asar", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Maghrib", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Maghrib", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("maghrib", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Isyak", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Isyak", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("isyak", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Jumaat", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Jumaat", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("jumaat", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            // This item is a sample clock time rather than a prayer name. It is sized and placed
            // the same way and stored under "solat_time".
            evvText = get_language(language_obj, "03:45", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "03:45", language_obj, canvas, myPaint, y, font_size, x + 2);
            // A JSONException from put stops the rest of the layout. The keys added before it are
            // still saved below.
            param_object.put("solat_time", data);
        }
        catch (JSONException e) { }

        // The saved JSON pairs each key with the data returned by draw_solat_type, for whatever
        // later reads "draw_param".
        mOpenHelper.save_meta_data("language", "draw_param", param_object.toString());

        // The PNG is written only when this directory already exists.
        File file = BravivexApplication.get_external_path();

        if(file.exists()) {
            if(!file.exists()) {
                if (!file.exists()) {
                    file.mkdir();
                }
            }

            File imgFile = new File(file, "imp_images.png");
            FileOutputStream out;

            try {
                // This overwrites any earlier imp_images.png. An IOException is ignored, and the
                // metadata above has already been saved by then.
                out = new FileOutputStream(imgFile);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException ex) { }
        }
    }


    /**
     * Logs a Base64 encoding of the SHA digest of each signing certificate of this package. It
     * writes nothing and returns nothing.
     */
    private void facebookHashKey() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // With several signers, one hash line is printed for each signature.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // The flag value 0 is passed as is to OBase64.
                String keyHash = OBase64.encodeToString(md.digest(),0);
                System.out.println("Print the hashKey for Facebook :"+ keyHash);
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    /**
     * The page argument is not used. Each call resets the mode and scroll count before starting
     * server action 16.
     */
    public void fetchTimelineAsync(int page) {
        // The call dereferences myCafeFront without a check, so the field must be set before this
        // runs.
        myCafeFront.mode = 1;
        myCafeFront.tcount_scroll = 0;
        myCafeFront.do_server_action(16, null, null);
    }


    /**
     * Schedules the launcher activity to start one second from now, then ends the process. Every
     * failure path only logs.
     */
    public void doRestart() {
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                //fetch the package manager so we can get the default launch activity
                Intent mStartActivity = pm.getLaunchIntentForPackage(getPackageName());
                if (mStartActivity != null) {
                    // CLEAR_TOP keeps the relaunched activity from stacking on top of any
                    // surviving instances.
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    //create a pending intent so the application is restarted after System.exit(0) was called.
                    // We use an AlarmManager to call this intent in 1 second

                    int mPendingIntentId = 223344;
                    // CANCEL_CURRENT replaces any earlier pending intent with the same id, so
                    // repeated calls schedule only one relaunch. FLAG_IMMUTABLE is required for
                    // pending intents on newer Android versions.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // RTC does not wake a sleeping device, so the relaunch may wait until the
                    // device wakes. The alarm must be set before the exit below, because nothing
                    // runs after it.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                    //kill the application
                    System.exit(0);
                } else {
                    Log.e("mainActivity", "Was not able to restart application, mStartActivity null");
                }
            } else {
                Log.e("mainActivity", "Was not able to restart application, PM null");
            }
        } catch (Exception ex) {
            Log.e("mainActivity", "Was not able to restart application");
        }
    }
}
