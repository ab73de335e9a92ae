/*
 * Handles numbered messages that build and refresh the solat display's texture list. Messages 304
 * and 307 (the latter only in display mode 4) start a `GenOldSolatImageTask` on a new thread. When
 * that task returns a bitmap, it posts message 305 carrying it to `mUpdateHandler`, and 305 wraps
 * the bitmap into a texture. Message 306 adds one background texture, chosen from preferences or
 * per-azan metadata, and sets the mirroring of the clock-wise texture. Message 308 adds a location
 * label, a frame and three hand textures to `myCafeFront`'s renderer. Additions to the shared
 * `bitmap_list` happen while a mutex is held, whenever that mutex is not null.
 */
package bravivex.waktusolat.com

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import com.bravivex.lib.BitmapTexture
import com.bravivex.lib.IQRunnableBmp
import com.bravivex.lib.BravivexApplication
import com.bravivex.lib.TextureObject
import java.io.File

open class GLAppSolatParent(context: Context) : GLActifSolat(context, false) {

    /**
     * Copies the renderer's 24-hour and anticlockwise settings onto the clock before generating,
     * so the bitmap uses the current settings.
     */
    inner class GenOldSolatImageTask(handler: Handler) : IQRunnableBmp() {
        var mHandler: Handler? = handler

        override fun doInBackground(): Bitmap? {
            // If `myCafeFront` or its renderer is null, the `!!` throws before any bitmap is made.
            myCafeFront?.mWaktuSolatClock?.solatcalc?.Format24hr  = myCafeFront?.mRenderer?.pref24hrFormat!!
            myCafeFront?.mWaktuSolatClock?.prefAntiClockWise  = myCafeFront?.mRenderer?.prefAntiClockWise!!
            // Only display mode 4 produces a bitmap. Every other mode returns null, so
            // `onPostExecute` sends nothing.
            if (myCafeFront?.mRenderer?.display_mode == 4) {
                return myCafeFront?.gen_old_bitmap()
            }
            return null
        }

        override fun onPostExecute(result: Bitmap?) {

            super.onPostExecute(result)

            // A null result sends no message, so the 305 messages this task sends always carry a
            // `Bitmap`.
            if (result != null) {

                var msg = Message()
                msg.what = 305
                msg.obj = result
                mHandler?.sendMessage(msg)

            }
        }
    }

    fun processMsg(msg: Message) {
        Log.d(tag, "ProcessMsg:" + msg.what)
        when (msg.what) {
            // Generation starts here without any mode check. The task itself returns null unless
            // `display_mode` is 4.
            304 -> {
                Thread(GenOldSolatImageTask(mUpdateHandler)).start()
            }
            305 -> {
                Log.d("resume", "message:" + msg.what)
                // The cast throws if `obj` is not a `Bitmap`. Both senders in this file put one
                // there.
                val bmp = msg.obj as Bitmap

                // Each lock and unlock in this method is skipped when `_mutex` is null, so the
                // list is then changed without locking.
                if (_mutex != null)
                    _mutex!!.lock()

                val bs = BitmapTexture(bmp, "solat_old_display.png")

                bs.mode = 1
                bs.z_order = 0
                bs.visible = true
                bs.ServiceID = "solat_old_display"
                bs.touch_filtered = false
                bitmap_list?.add(bs)
                if (_mutex != null)
                    _mutex!!.unlock()
                // Runs after the unlock. The `!!` throws if `myCafeFront` is null.
                solatclock?.display_style = myCafeFront?.display_style!!
            }
            306 -> {
                Log.d(tag, "resume: message:" + msg.what + ": inner_label_ontop:" + inner_label_ontop + " display_mode:" + display_mode + "  altenate_theme:" + alternate_theme + " clock_theme_enabled:" + clock_theme_enabled)

                var activeazanstr: String? = null
                activeazanstr = solatclock?.ActiveAzanStr
                // `back_posted` is cleared only when an active azan string exists but is empty. A
                // null string leaves it unchanged.
                if (activeazanstr != null) {
                    if (activeazanstr!!.length == 0)
                        back_posted = false
                }
                var backgndfile: String? = null
                var sp = PreferenceManager.getDefaultSharedPreferences(mContext)
                // The empty default means no custom background is set. The length check below then
                // falls through to the default texture.
                backgndfile = sp.getString("backgnd_img_1", "")
                Log.d(tag, "backgndfile:" + backgndfile)
                if (_mutex != null)
                    _mutex!!.lock()
                // This `do`/`while(false)` runs once. `break` skips the default texture when the
                // custom file is found, so each 306 message adds exactly one background texture.
                do {
                    var file = backgndfile
                    if (file != null) {

                        if (file!!.length > 0) {
                            val root = BravivexApplication.get_external_path()
                            val bgfile = File(root, backgndfile)
                            // `exists()` is asked again after `move2internal`, so a file that call
                            // brings under the external path is picked up.
                            if (!bgfile.exists()) {
                                Log.d(tag, "backgndfile: notfound:" + backgndfile)
                                BravivexApplication.move2internal(backgndfile)
                            }
                            if (bgfile.exists()) {
                                Log.i("path", bgfile.getAbsolutePath())

                                // The texture has no bitmap and is given a file name, so its image
                                // must come from that file. It starts hidden.
                                var bmtexture = BitmapTexture(null, "") // setup R object
                                bmtexture.y = 0f
                                bmtexture.x = 0f
                                bmtexture.w = 1f
                                bmtexture.h = 1f
                                bmtexture.mode = 5
                                bmtexture.z_order = -5
                                bmtexture.visible = false
                                bmtexture.corePlugin = solatclock
                                bmtexture.filename = backgndfile
                                bmtexture.resource_file = false
                                bmtexture.ServiceID = "backgnd_img_1"
                                bmtexture.touch_filtered = false
                                bitmap_list?.add(bmtexture)
                                break
                            }
                        }
                    }
// default items
                    val texture = BitmapTexture(null, "")
                    texture.s_x = 0f
                    texture.s_y = 0f

                    texture.s_w = 0f
                    texture.s_h = 0f

                    // The alpha depends on `display_mode`: 4 and 2 give 0.65, 1 gives 0.45, 3
                    // gives 1.0, and any other value, such as 5, gives 0.25.
                    if (display_mode == 4) {

                        texture.color = floatArrayOf(1.0f, 1.0f, 1.0f, 0.65f)
                    } else if (display_mode == 2) {
                        texture.color = floatArrayOf(1.0f, 1.0f, 1.0f, 0.65f)
                    } else if (display_mode == 1) {
                        texture.color = floatArrayOf(1.0f, 1.0f, 1.0f, 0.45f)
                    } else if (display_mode == 3) {
                        texture.color = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
                    } else
                        texture.color = floatArrayOf(1.0f, 1.0f, 1.0f, 0.25f)

                    texture.mode = 5
                    texture.texture_index = 0
                    texture.z_order = -5
                    texture.visible = false
                    texture.corePlugin = solatclock
                    texture.filename = "dubai_mosque"

                    texture.ServiceID = "backgnd_img_1"
//    background override for the active azan

                    texture.touch_filtered = false;
                    // For an active azan, a per-azan background stored in metadata replaces the
                    // default image. Its file name under "uploads/" is preferred to the stored path.
                    if (activeazanstr != null) {
                        // The `!!` throws if `getHelper` returns null.
                        var dbHandler = BravivexApplication.getHelper(mContext)

                        var scnfile: String = dbHandler!!.get_meta_data("backgnd1", activeazanstr!!)
                        Log.d(tag, "imgpath:" + scnfile)
                        if (scnfile.length > 0) {
                            var file2 = File(scnfile)
                            // Only the last path segment is kept. For example, "a/b/bg.jpg" gives
                            // "bg.jpg" and the lookup path "uploads/bg.jpg".
                            val fname = scnfile.substring(scnfile.lastIndexOf("/") + 1)
                            val imgpath = "uploads/" + fname;
                            val root = BravivexApplication.get_external_path()
                            val file3 = File(root, imgpath)
                            if (!file3.exists()) {
                                Log.d(tag, "not found imgpath:" + scnfile)
                                BravivexApplication.move2internal(imgpath)
                                if (file3.exists())
                                    // The metadata is rewritten with the absolute `uploads` path
                                    // only when `move2internal` actually produced the file.
                                    dbHandler?.save_meta_data("backgnd1", activeazanstr!!, file3.getAbsolutePath())
                            }
                            if (file3.exists()) {
                                file2 = file3
                            }
                            // When file3 is missing, the stored path itself is checked. The
                            // loader reads filename under the external path, so the file found is
                            // given relative to it.
                            if (file2.exists()) {
                                // `relativeTo` throws `IllegalArgumentException` when no relative
                                // path exists between the two. With root "/ext",
                                // "/ext/uploads/bg.jpg" becomes "uploads/bg.jpg", while a file
                                // outside root gives a path starting with "..".
                                texture.filename = file2.absoluteFile.relativeTo(root).path
                                Log.d(tag, "file:" + texture.filename)
                                texture.resource_file = false
                            }
                        }
                    }

                    // The default texture is added even if no per-azan file was found. In that
                    // case it keeps the filename "dubai_mosque".
                    bitmap_list?.add(texture)

                } while (false)
                if (_mutex != null)
                    _mutex!!.unlock()

                if (_mutex != null)
                    _mutex!!.lock()
                // The cast throws if `sceneSprite`, its texture list or the "clock_wise" entry is
                // missing.
                var texo = sceneSprite?.texture_list?.get("clock_wise") as TextureObject

                // `vert_mirror` is set to the opposite of `prefAntiClockWise`, as that value
                // stands after `reloadsettings()` runs.
                reloadsettings()
                if (prefAntiClockWise)
                    texo.vert_mirror = false
                else
                    texo.vert_mirror = true
                if (_mutex != null)
                    _mutex!!.unlock()

                // These run after the unlock, outside the mutex.
                gen_Location()
                setup_solat_type()
            }

            307 -> {
                Log.d(tag, "307: display_mode:" + display_mode)
                //The following would display the old traditional solat timetable
                if (_mutex != null)
                    _mutex!!.lock()
                gen_Location()
                set_clock_theme()
                // In mode 4 the generated bitmap comes back later as a 305 message, which adds the
                // texture under the lock.
                if (display_mode == 4) {

                    var old_thread = Thread(GenOldSolatImageTask(mUpdateHandler))
                    old_thread.start()
                }
                if (_mutex != null)
                    _mutex!!.unlock()
            }
            308 -> {
                Log.d(tag, "308:")
                // Every renderer access here uses safe calls. If `myCafeFront` or its renderer is
                // null, nothing is locked and no texture is added.
                myCafeFront?.mRenderer?._mutex?.lock()
                myCafeFront?.mRenderer?.gen_Location()
                myCafeFront?.mRenderer?.set_clock_theme()
                // location label
                var bs = BitmapTexture(null, "");
                // The label and the frame both read from "location.png" but use different source
                // rectangles and ServiceIDs.
                bs!!.s_x = 501.0f;
                bs!!.s_y = 1.0f;

                bs!!.s_w = 398.0f;
                bs!!.s_h = 398.0f;
                bs!!.color2 = floatArrayOf(0f, 0.75f, 1.0f, 1f)
                bs!!.mode = 5
                bs!!.texture_index = 0
                bs!!.resource_file = false
                bs!!.filename = "location.png"
                bs!!.ServiceID = "clock_label"
                bs!!.z_order = 1
                bs!!.visible = false

                // The three pixel values, 55, 150 and 84, are set while the renderer's mutex is
                // held, before the hand textures are added.
                myCafeFront?.mRenderer?.second_pixel = 55f
                myCafeFront?.mRenderer?.minute_pixel = 150f
                myCafeFront?.mRenderer?.hour_pixel = 84f;

                myCafeFront?.mRenderer?.bitmap_list?.add(bs!!)
                //	clock_frame_texture 2

                run {
                    bs = BitmapTexture(null, "");
                    bs!!.s_x = 400f;
                    bs!!.s_y = 400f;
                    bs!!.s_w = 400f;
                    bs!!.s_h = 400f;
                    // The frame's source rectangle ends as (400, 800, 400, 400), because this
                    // assignment replaces the earlier `s_y` of 400.
                    bs!!.s_y = 800f
                    bs!!.s_w = 400f
                    bs!!.s_h = 400f
                    bs!!.color = floatArrayOf(0.75f, 0.75f, 0.75f, 0.75f)
                    bs!!.color2 = floatArrayOf(0.95f, 0.95f, 0.0f, 0.45f)
                    bs!!.mode = 5
                    bs!!.z_order = 2
                    bs!!.visible = false

                    bs!!.texture_index = 0
                    bs!!.priority = 0
                    bs!!.resource_file = false
                    bs!!.filename = "location.png"
                    bs!!.ServiceID = "clock_frame"
                    bs!!.angle = 0.0f
                    myCafeFront?.mRenderer?.bitmap_list?.add(bs!!)
                }

                run {
                    bs = BitmapTexture(null, "");// hour
                    bs!!.s_x = 329f
                    bs!!.s_y = 3f
                    bs!!.s_w = 154f
                    bs!!.s_h = 362f

                    bs!!.color = floatArrayOf(1f, 0.75f, 0.0f, .75f)
                    // The hands use mode 3, while the label and frame use mode 5. Each hand shares
                    // texture index 0 and has its own source rectangle.
                    bs!!.mode = 3
                    bs!!.texture_index = 0
                    bs!!.z_order = 3
                    bs!!.ServiceID = "hour"
                    bs!!.visible = false

                    myCafeFront?.mRenderer?.bitmap_list?.add(bs!!)

                }
                run {
                    bs = BitmapTexture(null, "");// minute
                    bs!!.s_x = 728f
                    bs!!.s_y = 83f
                    bs!!.s_w = 68f
                    bs!!.s_h = 515f

                    bs!!.color = floatArrayOf(1f, 0.85f, 0.0f, .75f)
                    bs!!.mode = 3
                    bs!!.texture_index = 0
                    // `z_order` rises from label 1 and frame 2 through hour 3 and minute 4 to
                    // second 5.
                    bs!!.z_order = 4
                    bs!!.ServiceID = "minute"
                    bs!!.visible = false

                    myCafeFront?.mRenderer?.bitmap_list?.add(bs!!)

                }

                run {
                    bs = BitmapTexture(null, "");// second
                    bs!!.s_x = 618f
                    bs!!.s_y = 399f
                    bs!!.s_w = 23f
                    bs!!.s_h = 193f

                    bs!!.color = floatArrayOf(1f, 0.5f, 0.0f, .5f)
                    bs!!.mode = 3
                    bs!!.texture_index = 0
                    bs!!.z_order = 5
                    bs!!.ServiceID = "second"
                    bs!!.visible = false

                    myCafeFront?.mRenderer?.bitmap_list?.add(bs!!)

                }

                // `clock_theme_enabled` is cleared while the lock is still held, after all five
                // textures have been added.
                myCafeFront?.mRenderer?.clock_theme_enabled = false
                myCafeFront?.mRenderer?._mutex?.unlock()
            }
            else -> {
            }
        }
    }

}
