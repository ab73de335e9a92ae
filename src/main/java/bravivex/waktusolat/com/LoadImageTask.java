/*
 * Decodes an image, shrinks it while decoding, rotates it upright and scales it to a target width.
 * The bitmap is then posted to the handler given at construction, with message code 911.
 * Subclasses supply the bytes through decode and the rotation in degrees through
 * getImageOrientation. Both are called twice per load, so decode must reopen its source on each
 * call.
 */
package bravivex.waktusolat.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravivex.lib.IQRunnableBmp;

import java.io.IOException;

public abstract class LoadImageTask extends IQRunnableBmp {

    private int mOutputHeight;
    private int mOutputWidth;
    private Handler mHandler;
    /**
     * mScaleType and CENTER_CROP are both 0 and nothing here changes them. Every crop check is
     * therefore true, and the crop branches are the ones taken.
     */
    private int mScaleType = 0;
    private int CENTER_CROP = 0;

    /**
     * The requested height is replaced in loadResizedImage unless the orientation lookup there
     * throws.
     */
    public LoadImageTask(Handler mHandler, int width,int height) {
        this.mHandler=mHandler;
        this.mOutputWidth=width;
        this.mOutputHeight=height;

    }
    @Override
    protected Bitmap doInBackground() {
        Bitmap resized = loadResizedImage();
        return resized;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // Hand the decoded bitmap to the UI through the handler
        super.onPostExecute(bmp);
        Message msgUI=new Message();
        // The receiving handler must match code 911. obj is null when decoding failed.
        msgUI.what=911;
        msgUI.obj=bmp;
        mHandler.sendMessage(msgUI);

    }
    private Bitmap loadResizedImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(options);
        float aspectRatio;
        aspectRatio = (float) options.outHeight / options.outWidth;
        try {
            int orientation = getImageOrientation();
            // At 90 or 270 degrees the stored sides swap on screen, so the ratio is inverted.
            // Example: a 4000x3000 source (ratio 0.75) at width 1080 gives height 810 at 0 degrees
            // and 1440 at 90.
            if (orientation == 90 || orientation == 270) {
                mOutputHeight = ((int) (mOutputWidth / aspectRatio));
            } else {
                mOutputHeight = ((int) (mOutputWidth * aspectRatio));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Raises the sample size until one side drops to the target or below, then steps back one.
        // Example: 4000x3000 to 1080x810 stops at 4 (1000 ≤ 1080) and uses 3. BitmapFactory may
        // round that down to a power of two.
        int initialSize = 1;
        while (checkSize(options.outWidth / initialSize > mOutputWidth,
                options.outHeight / initialSize > mOutputHeight)) {
            initialSize++;
        }
        initialSize--;
        if (initialSize < 1) {
            initialSize = 1;
        }
        BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
        tmpOptions.inSampleSize = initialSize;
        // RGB_565 uses two bytes per pixel and drops alpha.
        tmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        tmpOptions.inPurgeable = true;
        tmpOptions.inTempStorage = new byte[32 * 1024];
        Bitmap image = decode(tmpOptions);

        if (image == null) {
            return null;
        }
        // rotate if necessary
        image = rotateImage(image);

        return scaleBitmap(image);
    }

    /**
     * Scales the image so it covers the target box, then cuts out the centered region. The crop is
     * exactly mOutputWidth by mOutputHeight, because the width is scaled[0] minus dx and the
     * height is scaled[1] minus dy.
     */
    private Bitmap scaleBitmap(Bitmap source) {
        int[] scaled = getScaleSize(source.getWidth(), source.getHeight());
        Bitmap resized = Bitmap.createScaledBitmap(source, scaled[0], scaled[1], true);
        // createScaledBitmap can return the same object when the size is unchanged, so the source
        // is recycled only when a new bitmap was made.
        if (resized != source) {
            source.recycle();
        }
        source = resized;

        System.gc();

        if (mScaleType == CENTER_CROP) {
            int dx = scaled[0] - mOutputWidth;
            int dy = scaled[1] - mOutputHeight;
            int left = dx / 2;
            int top = dy / 2;
            int width = scaled[0] - dx;
            int height = scaled[1] - dy;
            Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
            if (cropped != source) {
                source.recycle();
            }
            return cropped;
        } else {
            return source;
        }
    }

    /**
     * In crop mode the axis with the smaller ratio to the target sets the scale, so the result
     * covers the box. Example: 2000x1500 to 1080x900 gives widthScale 1.85 and heightScale 1.67;
     * zooming by height with scale 0.6 yields 1200x900.
     */
    private int[] getScaleSize(int originWidth, int originHeight) {
        float widthScale = originWidth / (float) mOutputWidth;
        float heightScale = originHeight / (float) mOutputHeight;

        boolean zoomByHeight;
        if (mScaleType == CENTER_CROP) {
            zoomByHeight = widthScale > heightScale;
        } else {
            zoomByHeight = widthScale < heightScale;
        }
        float scale;
        if (zoomByHeight) {
            scale = mOutputHeight / (float) originHeight;
        } else {
            scale = mOutputWidth / (float) originWidth;
        }
        return new int[]{
                Math.round(originWidth * scale),
                Math.round(originHeight * scale)};
    }

    private boolean checkSize(boolean widthDecoded, boolean heightDecoded) {
        if (mScaleType == CENTER_CROP) {
            return widthDecoded && heightDecoded;
        } else {
            return widthDecoded || heightDecoded;
        }
    }

    /**
     * Rotates by the degrees getImageOrientation reports, recycling the input. A result of 0 or an
     * IOException returns the bitmap unrotated.
     */
    private Bitmap rotateImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int orientation;
        try {
            orientation = getImageOrientation();
            Log.d("WS","orientation:" + String.valueOf(orientation));
            if (orientation == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            return rotated;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Implementations must open the source afresh on each call. With inJustDecodeBounds set, only
     * the options are filled in.
     */
    protected abstract Bitmap decode(BitmapFactory.Options options);

    protected abstract int getImageOrientation() throws IOException;

}
