package bravivex.waktusolat.com

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.androidquery.AQuery
import com.google.android.material.navigation.NavigationView
import com.bravivex.lib.BitmapTexture
import com.bravivex.lib.DatabaseHandler
import com.bravivex.lib.LoadImageFileTask
import com.bravivex.lib.MyScrollView
import com.bravivex.lib.BravivexApplication
import com.bravivex.lib.TextureObject
import com.ixremex.lib.ActivityGallery
import com.ixremex.lib.CropResizeActivity
import com.ixremex.lib.NewEventActivity
import com.ixremex.lib.VenueDetailActivity
import com.ixremex.lib.ViewImageFull
import jp.co.cyberagent.android.gpuimage.GPUImageView
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Activity that drives the prayer clock screen by dispatching numbered messages to
 * activityhandleMessage, from its own handler and from activity results.
 */
class SolatActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /** Log tag */
    val tag: String = "SolatActivity"
    private var mOpenHelper: DatabaseHandler? = null
    private var mCurrentLocation: Location? = null

    private var mGPUImageView: GPUImageView? = null
    private var mMediaPlayer : MediaPlayer? = null

    private var backgnd_adjusting: Boolean? = null

    private var adsInit = false

    private var shareMode: Int? = null
    private var tempFile: File? = null
    var myCafeFront: MyCafeFront? = null
    private lateinit var mRenderer: GLAppSolat
    private var userId:String? = null
    private val startPickImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

    }
    private val startPickCamera = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

    }
    private val startPickCropImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

    }
    private val startManageOverlayPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

    }
    /**
     * Signup is treated as finished whatever the result code, and the start layer is swapped for
     * the main views through message 7777.
     */
    private val startSignup = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        this.activityhandleMessage(Message().apply { what = 7777} )
    }
    private val startNewEvent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

    }

    /**
     * Receives the delayed work started by message 805.
     */
    private val mSavingHandler = SavingHandler(this)

    /**
     * Built during construction, so it is bound to the main looper and every message runs on the
     * UI thread.
     */
    private val mUpdateHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {

        override fun handleMessage(msg: Message) {
            activityhandleMessage(msg)
        }
    }

    /**
     * Central dispatcher keyed on msg.what; codes that are not listed fall through to an empty
     * branch and are ignored.
     */
    fun activityhandleMessage(msg: Message) {

        Log.d(tag, "what:" + msg.what)
        when (msg.what) {
            111 -> {
                val signup = Intent(this@SolatActivity, SignUpActivity::class.java)
                signup.putExtra("signup", true)
                signup.putExtra("venueid", "")
                signup.putExtra("eula", "https://www.prayerapp.example/privacy-eula.php")
                startSignup.launch(signup)

            }
            112 -> {
                val setting = Intent(this@SolatActivity, SettingActivity::class.java)
                setting.putExtra("userid", userId)
                setting.putExtra("waktu_solat", true)
                startActivity(setting)
            }
            // Nothing is opened until a location is known, because the gallery needs lat and lng.
            345 -> if (mCurrentLocation != null) {

                val galleryView = Intent(this, ActivityGallery::class.java)
                galleryView.putExtra("camera", false)
                galleryView.putExtra("lat", mCurrentLocation?.latitude)
                galleryView.putExtra("lng", mCurrentLocation?.longitude)
                galleryView.putExtra("userid", userId)
                startActivity(galleryView)
            }
            346 -> {
                myCafeFront?.auto_load_timeline = true
                myCafeFront?.load_table()
                myCafeFront?.proceed = true

                myCafeFront?.TitleView?.findViewById<View>(R.id.pbHeaderProgress)?.visibility = View.VISIBLE
                myCafeFront?.do_svr_action(16, null, null, true)
            }
            // If the image file cannot be created, the IOException is swallowed and the camera is
            // not launched.
            600 -> {
                var file: File? = null
                try {
                    file = createImageFile()
                } catch(e: IOException) {

                }
                // Continue only if the File was successfully created
                if (file != null) {
                    // The read grant lets the camera app use the FileProvider URI it is given as
                    // its output target.
                    val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    takePictureIntent.flags = flags
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, resources.getString(com.ixremex.lib.R.string.file_provider), file))
                    startPickCamera.launch(takePictureIntent)
                }
            }
            // Renders the given view to timeline_share.png and opens it in the full image viewer
            // limited to WhatsApp sharing.
            404 -> {
                val v1 = msg.obj as View
                val bmp = getViewBitmap(v1)

                if (bmp != null) {
                    val path = BravivexApplication.get_external_path()
                    val filename_external = "timeline_share.png"
                    val file = File(path, filename_external)
                    // Any earlier share image is removed first so the viewer never shows a stale
                    // capture.
                    if (file.exists())
                        file.delete()

                    try {
                        // write the bytes in file
                        val fos2 = FileOutputStream(file)
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos2)

                        // PNG is a lossless format, the compression factor (100) is ignored

                        fos2.flush()
                        fos2.close()

                        Log.d("save", file.absolutePath)


                        val intent_view = Intent(this, ViewImageFull::class.java)
                        intent_view.putExtra("url_link", file.absolutePath)
                        intent_view.putExtra("whatsapp_only", true)
                        intent_view.putExtra("userid", userId)
                        startActivity(intent_view)

                    } catch (e: IOException) {

                    }

                    // The bitmap is recycled after the write attempt whether or not it succeeded,
                    // so it must not be used again.
                    bmp.recycle()
                }
            }
            304 -> {
                Thread(GenOldSolatImageTask(mUpdateHandler)).start()
            }
            // Adds the bitmap from msg.obj as the "solat_old_display" texture at z order 0.
            305 -> {

                Log.d(tag, "what:(2):" + msg.what)
                Log.d(tag, "message:305")
                val bmp = msg.obj as Bitmap

                // The addition to bitmap_list is made while the renderer mutex is held.
                myCafeFront?.mRenderer?._mutex?.lock()
                val texture_02 = BitmapTexture(bmp, "solat_old_display.png")
                texture_02.mode = 1
                texture_02.z_order = 0
                texture_02.visible = true
                texture_02.ServiceID = "solat_old_display"
                texture_02.touch_filtered = false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_02)
                myCafeFront?.mRenderer?._mutex?.unlock()

                if (myCafeFront?.mRenderer?.solatclock != null) {
                    // The !! cannot fire here because a non-null solatclock means myCafeFront was
                    // present.
                    myCafeFront?.mRenderer?.solatclock?.display_style = myCafeFront?.display_style!!
                }
                Log.d(tag, "what:(3):" + msg.what)
            }
            // Rebuilds the background texture on resume, then reapplies clock direction, location
            // and prayer type.
            306 -> {
                val local_inner_label_ontop = myCafeFront?.mRenderer?.inner_label_ontop
                val local_display_mode = myCafeFront?.mRenderer?.display_mode
                val local_altenate_theme = myCafeFront?.mRenderer?.alternate_theme
                val local_clock_theme_enabled = myCafeFront?.mRenderer?.clock_theme_enabled
                Log.d(tag, "resume: message:306: inner_label_ontop:" + local_inner_label_ontop+" display_mode:"+local_display_mode+
                      "  altenate_theme:"+local_altenate_theme+" clock_theme_enabled:"+local_clock_theme_enabled )

                val tempSolatType = myCafeFront?.mRenderer?.solatclock?.ActiveAzanStr

                // Only an empty ActiveAzanStr clears back_posted; a null value leaves it
                // unchanged.
                if (tempSolatType?.length == 0) {
                    myCafeFront?.mRenderer?.back_posted = false
                }
                val prefs = PreferenceManager.getDefaultSharedPreferences(this)

                // The stored value is a path relative to the external directory, not an absolute
                // path.
                val backgndfile = prefs.getString("backgnd_img_1", "")
                Log.d(tag, "backgndfile:" + backgndfile)
                if (backgndfile != null && backgndfile.isNotEmpty()) {
                    val externalDir = BravivexApplication.get_external_path()
                    val f = File(externalDir, backgndfile)

                    // A missing file is first moved in from internal storage, and only then is it
                    // checked again, so this order must stay.
                    if (!f.exists()) {
                        Log.d(tag, "backgndfile: notfound:" + backgndfile)
                        BravivexApplication.move2internal(backgndfile)
                    }
                    if (f.exists()) {

                        Log.i("path", f.absolutePath)
                        // Mode 5 with x, y, w and h of 0 to 1 places the user image over the whole
                        // screen behind everything at z order -5.
                        val backgnd_texture = BitmapTexture(null, "")
                        backgnd_texture.y = 0.0f
                        backgnd_texture.x = 0.0f
                        backgnd_texture.w = 1.0f
                        backgnd_texture.h = 1.0f
                        backgnd_texture.mode = 5
                        backgnd_texture.z_order = -5
                        backgnd_texture.visible = false
                        backgnd_texture.corePlugin = myCafeFront?.mRenderer?.solatclock
                        backgnd_texture.filename = backgndfile
                        backgnd_texture.resource_file = false
                        backgnd_texture.ServiceID = "backgnd_img_1"
                        backgnd_texture.touch_filtered = false
                        myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)
                    } else {
                        // Falls back to the built-in "dubai_mosque" background, tinted white with
                        // an alpha that depends on display_mode: 4 and 2 give 0.65, 1 gives 0.45,
                        // 3 is opaque and any other mode gives 0.25.
                        val backgnd_texture = BitmapTexture(null, "")
                        backgnd_texture.s_x = 0.0F
                        backgnd_texture.s_y = 0.0F
                        backgnd_texture.s_w = 0.0F
                        backgnd_texture.s_h = 0.0F

                        if (myCafeFront?.mRenderer?.display_mode == 4)
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                        else if (myCafeFront?.mRenderer?.display_mode == 2)
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                        else if (myCafeFront?.mRenderer?.display_mode == 1)
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.45f)
                        else if (myCafeFront?.mRenderer?.display_mode == 3) {
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 1.0f)
                        } else
                            backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.25f)


                        backgnd_texture.mode = 5
                        backgnd_texture.texture_index = 0
                        backgnd_texture.z_order = -5
                        backgnd_texture.visible = false
                        backgnd_texture.corePlugin = myCafeFront?.mRenderer?.solatclock
                        backgnd_texture.filename = "dubai_mosque"
                        backgnd_texture.ServiceID = "backgnd_img_1"
                        backgnd_texture.touch_filtered = false

                        // A per-prayer background stored under meta key "backgnd1" replaces the
                        // built-in image when its file can be found.
                        if (tempSolatType != null) {
                            val helper = BravivexApplication.getHelper(this)
                            val imgpath = helper.get_meta_data("backgnd1", tempSolatType)
                            Log.d(tag, "imgpath:$imgpath")

                            // The !! throws if no meta value is stored for this prayer type.
                            if (imgpath!!.length > 0) {
                                var f: File = File(imgpath)
                                // Only the base name is kept and looked up under uploads, for
                                // example "/x/y/fajr.jpg" becomes "uploads/fajr.jpg".
                                val bn = imgpath.substring(imgpath.lastIndexOf("/") + 1)
                                val fn2 = "uploads/$bn"
                                val externalDir = BravivexApplication.get_external_path()
                                val f2 = File(externalDir, fn2)
                                if (!f2.exists()) {
                                    Log.d(tag, "not found imgpath:" + imgpath)
                                    BravivexApplication.move2internal(fn2)
                                    if (f2.exists()) {
                                        // After a successful move, the meta entry is rewritten to
                                        // the new external location so later lookups find it
                                        // directly.
                                        helper.save_meta_data("backgnd1", tempSolatType, f2.absolutePath)
                                    }
                                }
                                // The external copy is preferred, and the stored absolute path is
                                // only the fallback existence check.
                                if (f2.exists())
                                    f = f2

                                if (f.exists()) {
                                    // filename is always set to the relative "uploads/..." name,
                                    // even when only the stored absolute path exists.
                                    backgnd_texture.filename = fn2
                                    Log.d(tag, "file:" + backgnd_texture.filename)
                                    backgnd_texture.resource_file = false
                                }
                            }
                        }

                        myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)
                    }
                } else {
                    // The same fallback is used when no backgnd_img_1 preference is set at all.
                    val backgnd_texture = BitmapTexture(null, "")
                    backgnd_texture.s_x = 0.0F
                    backgnd_texture.s_y = 0.0F
                    backgnd_texture.s_w = 0.0F
                    backgnd_texture.s_h = 0.0F

                    if(myCafeFront?.mRenderer?.display_mode==4)
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                    else if (myCafeFront?.mRenderer?.display_mode == 2)
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.65f)
                    else if (myCafeFront?.mRenderer?.display_mode==1)
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.45f)
                    else if (myCafeFront?.mRenderer?.display_mode == 3) {
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 1.0f)
                    }
                    else
                        backgnd_texture.color = floatArrayOf(1f, 1f, 1f, 0.25f)


                    backgnd_texture.mode = 5
                    backgnd_texture.texture_index =  0
                    backgnd_texture.z_order = -5
                    backgnd_texture.visible =false
                    backgnd_texture.corePlugin = myCafeFront?.mRenderer?.solatclock
                    backgnd_texture.filename = "dubai_mosque"
                    backgnd_texture.ServiceID = "backgnd_img_1"
                    backgnd_texture.touch_filtered = false

                    if(tempSolatType!=null) {
                        val helper = BravivexApplication.getHelper(this)
                        val imgpath = helper.get_meta_data("backgnd1", tempSolatType)
                        Log.d(tag, "imgpath:" + imgpath)

                        if (imgpath!!.isNotEmpty()) {
                            var f: File = File(imgpath)
                            val bn = imgpath.substring(imgpath.lastIndexOf("/")+1)
                            val fn2 = "uploads/$bn"
                            val externalDir = BravivexApplication.get_external_path()
                            val f2 = File(externalDir, fn2)
                            if (!f2.exists()) {
                                Log.d(tag, "not found imgpath:"+imgpath)
                                BravivexApplication.move2internal(fn2)
                                if (f2.exists()) {
                                    helper.save_meta_data("backgnd1", tempSolatType, f2.absolutePath)
                                }
                            }
                            if (f2.exists())
                                f = f2

                            if (f.exists()) {
                                backgnd_texture.filename = fn2
                                Log.d(tag,"file:"+backgnd_texture.filename)
                                backgnd_texture.resource_file = false
                            }
                        }
                    }

                    myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)
                }

                // The clock direction is read from fresh settings while the mutex is held, because
                // the renderer may be using the texture at the same time.
                myCafeFront?.mRenderer?._mutex?.lock()
                val clockwise = myCafeFront?.mRenderer?.sceneSprite?.texture_list?.get("clock_wise")
                if (clockwise != null) {
                    val clockwiseTexture = myCafeFront?.mRenderer?.sceneSprite?.texture_list?.get("clock_wise") as TextureObject
                    myCafeFront?.mRenderer?.reloadsettings()
                    // An anti-clockwise preference turns the mirror off, and the default clockwise
                    // setting turns it on.
                    if (myCafeFront?.mRenderer?.prefAntiClockWise!!) {

                        clockwiseTexture.vert_mirror = false
                    } else {
                        clockwiseTexture.vert_mirror = true
                    }
                }
                myCafeFront?.mRenderer?._mutex?.unlock()
                // Location and prayer type are recomputed after the mutex is released.
                myCafeFront?.mRenderer?.gen_Location()

                myCafeFront?.mRenderer?.setup_solat_type()
            }
            // Recomputes the location and clock theme under the mutex. Display mode 4 also starts
            // GenOldSolatImageTask on a new thread.
            307 -> {
                val localDisplayMode = myCafeFront?.mRenderer?.display_mode
                Log.d(tag, "307: display_mode:" + localDisplayMode)
                myCafeFront?.mRenderer?._mutex?.lock()
                myCafeFront?.mRenderer?.gen_Location()
                myCafeFront?.mRenderer?.set_clock_theme()
                if(myCafeFront?.mRenderer?.display_mode==4)
                    Thread(GenOldSolatImageTask(mUpdateHandler)).start()
                myCafeFront?.mRenderer?._mutex?.unlock()
            }
            // Replaces the themed clock with plain sprites taken from location.png: label, frame,
            // and hour, minute and second hands at z orders 1 to 5, all added under the mutex.
            308 -> {
                  Log.d(tag, "308:")
                  myCafeFront?.mRenderer?._mutex?.lock()
                  myCafeFront?.mRenderer?.gen_Location()
                  myCafeFront?.mRenderer?.set_clock_theme()

                // Texture 10
                val texture_10 =   BitmapTexture(null, "")
                texture_10.s_x = 501f
                texture_10.s_y = 1f
                texture_10.s_w = 398f
                texture_10.s_h = 398f

                texture_10.color2 = floatArrayOf(0f, 0.75f, 1.0f, 1.0f)
                texture_10.mode = 5
                texture_10.texture_index = 0

                texture_10.resource_file = false
                texture_10.filename = "location.png"
                texture_10.ServiceID = "clock_label"
                texture_10.z_order = 1
                texture_10.visible = false

                // These are the hand lengths in pixels used by the renderer for second, minute and
                // hour.
                myCafeFront?.mRenderer?.second_pixel = 55f
                myCafeFront?.mRenderer?.minute_pixel = 150f
                myCafeFront?.mRenderer?.hour_pixel = 84f
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_10)

                val backgnd_texture = BitmapTexture(null, "")
                backgnd_texture.s_x = 400.0F
                backgnd_texture.s_y = 400.0F
                backgnd_texture.s_w = 400.0F
                backgnd_texture.s_h = 400.0F


                // The second assignment wins, so the frame's effective rectangle is s_x 400, s_y
                // 800, s_w 400, s_h 400.
                backgnd_texture.s_y = 800.0F
                backgnd_texture.s_w = 400.0F
                backgnd_texture.s_h = 400.0F

                backgnd_texture.color = floatArrayOf(0.75f,0.75f,0.75f,0.75f)
                backgnd_texture.color2 = floatArrayOf(0.95f,0.95f,0f,0.45f)

                backgnd_texture.mode = 5
                backgnd_texture.z_order = 2
                backgnd_texture.visible=false
                backgnd_texture.texture_index = 0
                backgnd_texture.priority = 0
                backgnd_texture.resource_file = false
                backgnd_texture.filename = "location.png"
                backgnd_texture.ServiceID = "clock_frame"
                backgnd_texture.angle = 0f
                myCafeFront?.mRenderer?.bitmap_list?.add(backgnd_texture)


                val texture_2  = BitmapTexture(null, "")
                texture_2.s_x = 329f
                texture_2.s_y = 3f
                texture_2.s_w = 154f
                texture_2.s_h = 362f

                texture_2.color = floatArrayOf(1.0f, 0.75f, 0.0f, 0.75f)
                texture_2.mode = 3
                texture_2.texture_index = 0
                texture_2.z_order = 3
                texture_2.ServiceID = "hour"
                texture_2.visible = false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_2)


                val texture_3  = BitmapTexture(null, "")
                texture_3.s_x = 728f
                texture_3.s_y = 83f
                texture_3.s_w = 68f
                texture_3.s_h = 515f
                texture_3.color = floatArrayOf(1.0f, 0.85f, 0.0f, 0.75f)
                texture_3.mode = 3
                texture_3.texture_index = 0
                texture_3.z_order = 4
                texture_3.ServiceID = "minute"
                texture_3.visible= false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_3)

                // Texture 4
                val texture_4 =  BitmapTexture(null, "")
                texture_4.s_x = 618f
                texture_4.s_y = 399f
                texture_4.s_w = 23f
                texture_4.s_h = 193f
                texture_4.color = floatArrayOf(1.0f, 0.5f, 0.0f, 0.50f)
                texture_4.mode = 3
                texture_4.texture_index = 0
                texture_4.z_order = 5
                texture_4.ServiceID = "second"
                texture_4.visible= false
                myCafeFront?.mRenderer?.bitmap_list?.add(texture_4)

                // Theme drawing is turned off so only the sprites added here are shown.
                myCafeFront?.mRenderer?.clock_theme_enabled = false

                myCafeFront?.mRenderer?._mutex?.unlock()

            }
            // Posts an "update" notification whose intent asks for the ringer to be set back to
            // normal.
            309 -> {
                val ii2 = Intent("bravivex.waktusolat.com.ACTION_ONE")
                ii2.putExtra("ringer_normal", true)

                ActifNotification(
                    this,
                    ii2,
                    false,
                    true,
                    "update"
                )

            }
            801 -> {
                var file: File? = null
                try {
                    file = createImageFile()
                } catch(e: IOException) {

                }
                // Continue only if the File was successfully created
                if (file != null) {
                    val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    takePictureIntent.flags = flags
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, resources.getString(com.ixremex.lib.R.string.file_provider), file))
                    startPickCamera.launch(takePictureIntent)
                }
            }

            802 -> {
                val pickIntent = Intent(Intent.ACTION_PICK)

                pickIntent.type = "image/*"

                startPickImage.launch(pickIntent)
            }
            // Clears the stored background and resets the clock view to the plain dark green
            // backing.
            803 -> {
                if (myCafeFront?.ClockView != null) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    val editor = prefs.edit()
                    editor.putString("backgnd_img", "")
                    editor.apply()
                    // apply() updates the in-memory preferences at once, so this read returns ""
                    // and File("") never exists. As a result, the file that gets deleted is always
                    // def_back_wide.PNG.
                    val backgndpath = prefs.getString("backgnd_img", "")
                    var f = File(backgndpath)
                    if (!f.exists()) {
                        f = File(myCafeFront?.directory, "def_back_wide.PNG")
                    }
                    if (f.exists()) {
                        f.delete()
                    }
                    // AQuery is given the deleted file, so the image view ends up without a
                    // background.
                    AQuery(myCafeFront?.ClockView).id(R.id.clock_backgnd).image(f, 300)
                    val layout_ontop = myCafeFront?.ClockView?.findViewById<View>(R.id.solat_clock_id)
                    layout_ontop?.setBackgroundResource(R.color.adarkgreen)
                }
            }
            804 -> {
                // The tag of the selected view must be a JSONObject, or the cast throws.
                val dropped_btn = myCafeFront?.selectedview?.tag as JSONObject
                val externalDir = BravivexApplication.get_external_path()
                val azan = myCafeFront?.reciter
                // Paths are zero padded to three digits. For example, SuraID 2 gives
                // "adzans/<reciter>/002.zip", and VerseID 255 then gives the entry "002255.mp3".
                val zipfile = "adzans/" + azan + "/" + String.format("%03d", (dropped_btn.optInt("SuraID"))) + ".zip"
                val f = File(externalDir, zipfile)
                Log.d("file", f.absolutePath)

                // A missing zip or missing entry plays nothing; IO errors are swallowed.
                if (f.exists()) {
                    try {
                        val zipFile = ZipFile(f)
                        val entry = String.format("%03d%03d", dropped_btn.optInt("SuraID"), dropped_btn.optInt("VerseID")) + ".mp3"
                        Log.d(tag, "entry:$entry")
                        val zip_entry = zipFile.getEntry(entry)
                        if (zip_entry != null) {
                            // Any earlier recitation is stopped and released, and its temp file
                            // deleted, before a new one starts, so only one player exists at a
                            // time.
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer?.isPlaying == true)
                                    mMediaPlayer?.stop()
                                mMediaPlayer?.release()
                                mMediaPlayer = null
                                tempFile?.delete()
                            }
                            val input = zipFile.getInputStream(zip_entry)
                            // The entry is copied out to a temp file because MediaPlayer is given
                            // a file path here, not a stream inside the zip.
                            tempFile = File.createTempFile("_AUDIO_", ".mp3")

                            val fs = FileOutputStream(tempFile)
                            copy(input, fs)

                            mMediaPlayer = MediaPlayer()
                            mMediaPlayer?.setDataSource(tempFile?.absolutePath)
                            mMediaPlayer?.prepare()
                            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                            mMediaPlayer?.isLooping = false
                            mMediaPlayer?.start()
                            // The temp file is removed once playback ends.
                            mMediaPlayer?.setOnCompletionListener {
                                tempFile?.delete()
                            }
                        }
                    } catch(e: IOException) {

                    }
                }
            }
            // Moves the stored background into the GPU image view for adjustment, at most once,
            // guarded by both the in-memory flag and the "backgnd_adjust" preference.
            805 -> {
                // Show the stored background in the GPU image view while it is being adjusted
                if (!backgnd_adjusting!!) {

                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    val backgndpath = prefs.getString("backgnd_img", "")
                    if (prefs.getBoolean("backgnd_adjust", false)) {
                        return
                    }
                    // The preference is set before the file check, so a missing background still
                    // marks adjustment as done.
                    val editor = prefs.edit()
                    editor.putBoolean("backgnd_adjust", true)
                    editor.apply()
                    val f = File(backgndpath!!)
                    if (!f.exists()) {
                        return
                    }

                    mGPUImageView = myCafeFront?.ClockView?.findViewById<GPUImageView>(R.id.gpuimage)
                    mGPUImageView?.visibility = View.VISIBLE

                    val imageView = myCafeFront?.ClockView?.findViewById<ImageView>(R.id.clock_backgnd)
                    imageView?.setImageBitmap(null)
                    imageView?.visibility = View.GONE

                    // The flag stays false when the GPU view is absent, although the plain image
                    // view has already been hidden.
                    if (mGPUImageView == null)
                        return

                    backgnd_adjusting = true
                    mGPUImageView?.setImage(f)
                    mGPUImageView?.setRatio(1.0f)
                    // The saving step is deferred by 2000 ms so the GPU view can load the image
                    // first.
                    mSavingHandler.sleep(2000)
                }
            }
            // Reveals the main content and the action bar in place of the start layer, unless ads
            // initialisation has taken over.
            7777 -> {
                if (!adsInit) {
                    findViewById<LinearLayout>(R.id.start_layer).visibility = View.GONE
                    findViewById<MyScrollView>(com.ixremex.lib.R.id.fragment_scroll_id).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(com.ixremex.lib.R.id.event_list_buttons33).visibility = View.VISIBLE
                    supportActionBar?.show()
                }
            }
            // Saves the bitmap as crop_img.png in the external directory and opens the square crop
            // screen.
            911 -> {
                val obj_bmp = msg.obj as Bitmap

                try {
                    try {

                        val pkgName: String = this.packageManager.getPackageInfo(this.packageName, 0).packageName
                        Log.d(tag, "packagename: $pkgName")
                        val path = BravivexApplication.get_external_path()

                        if (!path.exists() && !path.exists())
                            path.mkdir()

                        Log.d(tag, "packagename:" + path.absolutePath)

                        val filename_external = "crop_img.png"
                        val file = File(path, filename_external)                            // the File to save to
                        try {
                            val fos = FileOutputStream(file)                        // the File to save to, append is set to false
                            obj_bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)

                            fos.flush()
                            fos.close()

                            val intent = Intent(this@SolatActivity, CropResizeActivity::class.java)
                            // Only the file name is passed, so the crop screen resolves it against
                            // the same external directory.
                            intent.putExtra("file", filename_external)
                            intent.putExtra("width_ratio", 1.0f)
                            intent.putExtra("aspect_ratio", 1.0f)
                            startPickCropImage.launch(intent)
                        } catch (e2: IOException) {

                        }

                    } catch (e1: PackageManager.NameNotFoundException) {

                    }
                    // The bitmap is recycled even if saving failed.
                    obj_bmp.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Writes a renderer snapshot to an "app_share" file. doSnapshot is cleared first so
            // the renderer does not capture again.
            920 -> {
                myCafeFront?.mRenderer?.doSnapshot = false
                val bmp = msg.obj as Bitmap

                var mPhotoFile: File? = null
                try {
                    mPhotoFile = createImageFile("app_share")
                } catch(e: IOException) {

                }

                Log.d(tag, "shareMode:$shareMode")
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete()
                }

                try {
                    val filename = mPhotoFile?.absolutePath
                    Log.d(tag, "shareMode:$shareMode file:$filename")
                    val outputShots = FileOutputStream(mPhotoFile)
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputShots)
                    outputShots.flush()
                    outputShots.close()
                    bmp.recycle()
                    if (mPhotoFile != null)
                        Log.d(tag, mPhotoFile.absolutePath)

                    // Any shareMode other than 1, including null, opens the image viewer. Mode 1
                    // attaches the image to the gallery, and only when a location is known.
                    if (shareMode == null || shareMode != 1) {
                        Log.d(tag, "shareMode:$shareMode file(2):$filename")
                        val intent_view = Intent(this, ViewImageFull::class.java)
                        if (mPhotoFile != null)
                            intent_view.putExtra("url_link", mPhotoFile.absolutePath)

                        intent_view.putExtra("text_info", true)
                        intent_view.putExtra("userid", userId)
                        intent_view.putExtra("whatsapp_only", false)
                        startActivity(intent_view)
                        Log.d(tag, "shareMode:" + shareMode + " file(3):" + (mPhotoFile?.absolutePath))
                    } else {
                        if(mCurrentLocation!=null) {
                            val galleryView = Intent(this, ActivityGallery::class.java)
                            galleryView.putExtra("camera", false)
                            galleryView.putExtra("lat", mCurrentLocation!!.latitude)
                            galleryView.putExtra("lng", mCurrentLocation!!.longitude)
                            galleryView.putExtra("userid", userId)

                            if (mPhotoFile != null) {
                                galleryView.putExtra("image_path", mPhotoFile.absolutePath)
                            }
                            startActivity(galleryView)
                        }
                    }


                } catch (e2: IOException) {

                }

            }
            3000 -> {
                val evt = msg.obj as EditText
                val jarr = evt.tag as JSONArray
                myCafeFront?.softnetclass?.show_user_info(jarr, evt)
            }
            // Finishes a background adjustment: hides the GPU view, shows the normal image, and
            // stores the new file as the background.
            5000 -> {
                val f1 = msg.obj as File

                myCafeFront?.ClockView?.findViewById<GPUImageView>(R.id.gpuimage)?.visibility = View.GONE

                val img_view = myCafeFront?.ClockView?.findViewById<View>(R.id.clock_backgnd)
                img_view?.visibility = View.VISIBLE

                val layout_ontop = myCafeFront?.ClockView?.findViewById<ImageView>(R.id.solat_clock_id)
                layout_ontop?.setBackgroundColor(Color.argb(0, 255, 255, 255))


                val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                var editor: SharedPreferences.Editor
                val old_file = prefs.getString("backgnd_img", "")
                // The previous background file is deleted only when it differs from the new one,
                // so saving the same path again keeps it.
                if (old_file != f1.absolutePath) {
                    val f_delete = File(old_file)
                    if (f_delete.exists()) {
                        f_delete.delete()
                    }
                }

                editor = prefs.edit()

                Log.d("d", "saving...2" + f1.absolutePath)
                editor.putString("backgnd_img", f1.absolutePath)
                editor.putBoolean("backgnd_adjust", true)
                editor.apply()
                // Clearing the flag allows message 805 to start another adjustment.
                backgnd_adjusting = false
                AQuery(myCafeFront?.ClockView).id(R.id.clock_backgnd).image(f1, 300)

            }
            1000 -> {
                loadProfile()
            }
            2000 -> {
                val event_intent = Intent(this@SolatActivity, VenueDetailActivity::class.java)
                event_intent.putExtra("venueid", "")
                event_intent.putExtra("userid", userId)
                event_intent.putExtra("finish_on_done", true)
                startNewEvent.launch(event_intent)

            }
            1500 -> {
                val course_intent = Intent(this@SolatActivity, NewEventActivity::class.java)
                course_intent.putExtra("venueid", "")
                course_intent.putExtra("userid", userId)
                course_intent.putExtra("finish_on_done", true)
                startActivity(course_intent)

            }
            // Applies user status data: the notification badge is reset to 0 and the notification
            // view is hidden when unview_notification is missing or 0 or less, since optInt
            // defaults to 0.
            61 -> {
                val data =msg.obj as JSONObject
                setBadge(this, 0)

                if (data.optInt("unview_notification") <= 0) {
                    myCafeFront?.mRenderer?.action_ball_visible = false
                    findViewById<View>(R.id.notify_display)?.visibility = View.GONE
                }
                val local_url = data.optString("profile_url")

                if (data.has("profile_url")) {
                    // getString throws if nickname, user_login or user_email is absent while
                    // profile_url is present.
                    mOpenHelper?.save_meta_data("profile_name", userId, data.getString("nickname"))
                    mOpenHelper?.save_meta_data("profile_login", userId, data.getString("user_login"))
                    mOpenHelper?.save_meta_data("profile_email", userId, data.getString("user_email"))

                    val fn = userId + "_profile"

                    // The profile image is loaded off the UI thread at screen size and reported
                    // back to this handler. The !! requires the renderer to exist.
                    Thread(LoadImageFileTask(this, true, fn, mUpdateHandler, local_url, myCafeFront?.mRenderer?.mScreenWidth!!, myCafeFront?.mRenderer?.mScreenHeight!!, 1.0f, 1000, null)).start()
                }
                if (data.has("new_news")) {
                    if (myCafeFront?.mRenderer != null) {
                        // A positive new_news count shows the red action ball with the count as
                        // its label; otherwise the label is cleared and the ball hidden.
                        if (data.optInt("new_news") > 0) {
                            myCafeFront?.mRenderer?.action_ball_visible = true
                            myCafeFront?.UserInput?.findViewById<TextView>(R.id.notify_display2)?.visibility = View.VISIBLE
                            myCafeFront?.mRenderer?.solatclock?.action_ball?.color = floatArrayOf(1.0f, 0.0f, 0.0f, 0.85f)
                            myCafeFront?.mRenderer?.solatclock?.action_ball?.color2 = null
                            myCafeFront?.mRenderer?.tm?.putText("action_ball_label", data.optString("new_news"))
                            myCafeFront?.UserInput?.findViewById<TextView>(R.id.notify_display2)?.text = data.optString("new_news")

                        } else {
                            myCafeFront?.mRenderer?.tm?.putText("action_ball_label", "")
                            myCafeFront?.mRenderer?.action_ball_visible = false
                            myCafeFront?.UserInput?.findViewById<TextView>(R.id.notify_display2)?.visibility = View.GONE
                        }
                    }
                }
            }

            // Hides the action ball and its label when a renderer exists.
            16 -> {
                if (myCafeFront?.mRenderer != null) {
                    myCafeFront?.mRenderer?.action_ball_visible = false
                    myCafeFront?.mRenderer?.solatclock?.action_ball_label?.visible = false
                    myCafeFront?.mRenderer?.solatclock?.action_ball?.setInvisible()
                }
            }
            // Opens the system screen that grants this package permission to draw over other apps.
            225 -> {
                val uri = Uri.parse("package:" + packageName)
                val permissionIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                startManageOverlayPermission.launch(permissionIntent)
            }
            // Forwards the raw message to the renderer as a touch event.
            330 -> {
                myCafeFront?.mRenderer?.onTouch(msg)
            }
            else -> {

            }

        }
    }

}
