/*
 * Supplies LoadImageTask with bytes and rotation for a Uri. Schemes starting with "http" are read
 * as URL streams and all others through the content resolver. Rotation comes from the MediaStore
 * orientation column, or otherwise from the EXIF tag of the file at the Uri's path.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class LoadImageUriTask extends LoadImageTask {
    private final Uri mUri;
    private Context context;

    public LoadImageUriTask(Context c,Uri uri, Handler mHandler, int width, int height) {
        super(mHandler, width, height);
        mUri = uri;
        this.context=c;
    }

    @Override
    protected Bitmap decode(BitmapFactory.Options options) {
        Bitmap bmp;
        try {
            InputStream input;
            // The "http" prefix check alone also matches https. A Uri with no scheme throws
            // NullPointerException, which the catch below turns into null.
            if (mUri.getScheme().startsWith("http") || mUri.getScheme().startsWith("https")) {
                input = new URL(mUri.toString()).openStream();
            } else {
                input = context.getContentResolver().openInputStream(mUri);
            }
            try {
                bmp= BitmapFactory.decodeStream(input, null, options);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }

    @Override
    protected int getImageOrientation() throws IOException {
        Log.d("WS","Get Image Orientation");
        Cursor cursor = context.getContentResolver().query(mUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        // The MediaStore value is used only when the query returns exactly one row.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
        Log.d("WS","not found in MediaStore:"+mUri.getPath());
        // The Uri's path is treated as a file path. If it cannot be read, the IOException reaches
        // the callers, which catch it.
        ExifInterface ei = new ExifInterface(mUri.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // Mirrored or transposed EXIF codes fall through and give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
        return 0;
    }
}
