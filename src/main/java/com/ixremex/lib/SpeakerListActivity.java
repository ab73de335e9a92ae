/*
 * Shows one speaker's profile through an OpenGL-backed scroller and lets the user replace the
 * speaker image from the gallery or the camera. onCreate builds a SpeakerProfile and points its
 * renderer messages at mUpdateHandler, which activity_handleMessage processes. A touched "gallery"
 * or "camera" texture (message 330) starts a picker. Its result goes through handleImage into
 * LoadImageUriTask, which decodes, downsamples, rotates and scales the image off the UI thread and
 * posts it back as message 912. That bitmap is written to crop_img.png for CropResizeActivity, and
 * the crop result becomes speaker_img.png, queued as a texture on the shared static renderer under
 * its mutex.
 */
package com.ixremex.lib;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class SpeakerListActivity extends baseActivity {

	protected String userid;
	protected String venueid;
	/**
	 * Stays 0 when the intent has no "id" extra, and SpeakerProfile.firstload_cond refuses to load
	 * while the id is 0.
	 */
	protected int speaker_id = 0;
	private String nearby_svr = "https://www.appserver.example/";

	protected SpeakerProfile speakerprofile;

	private View active_ll;

	/**
	 * Used only for the 150 ms buzz given on every message 330.
	 */
	Vibrator vb = null;

	/**
	 * The three request codes route results in onActivityResult; the crop code is issued only from
	 * message 912, after an image has been loaded and resized.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_PICK_CAMERA = 2;
	private static final int REQUEST_PICK_CROP_IMAGE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera result reads this path to find the captured file, so it must survive
		// recreation of the activity while the camera app runs.
		if (savedInstanceState != null)
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

		setContentView(R.layout.like_activity);

		vb = (Vibrator) getSystemService( VIBRATOR_SERVICE);

		actionBar.setSubtitle("Speaker Profile");
		activate_ads();

		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			userid = bun.getString("userid");
			speaker_id = bun.getInt("id");
			venueid = bun.getString("venueid");

			// The constructor looks up the scroll and frame views inside the content root, so
			// setContentView must already have run.
			speakerprofile = new SpeakerProfile(this, findViewById(android.R.id.content), userid, nearby_svr, speaker_id);
			// The handler must be set before firstLoad, because create_open_gl_view copies
			// mHandler into each new renderer.
			speakerprofile.mHandler = mUpdateHandler;
			// The renderer is static, so one left from an earlier open still holds an earlier
			// activity's handler and is repointed here.
			if (SpeakerProfile.mRenderer != null) // made in firstLoad (with mHandler) on a first open
				SpeakerProfile.mRenderer.mMsgHandler = mUpdateHandler;
			speakerprofile.firstLoad();
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		if ((mCurrentLocation != null) && (userid.length() > 0)) {
			// Updates stop after the first usable fix; the profile's LocationChanged reloads only
			// once anyway.
			stopLocationUpdates();
			if (speakerprofile != null) {
				speakerprofile.LocationChanged(mCurrentLocation);
			}
		}

	}

	public void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    // Copies in 1 KB chunks until read returns -1 at end of file.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			if (resultCode == RESULT_OK) {
				// A gallery pick returns a content URI in the result intent.
				handleImage(data.getData());
			}
			break;
		case REQUEST_PICK_CAMERA:

			if (resultCode == RESULT_OK) {

				// The camera writes to the file from createImageFile and returns no URI, so the
				// saved path is used instead.
				handleImage(Uri.fromFile(new File(mCurrentPhotoPath)));

			}
			break;

		case REQUEST_PICK_CROP_IMAGE:
			if (resultCode == RESULT_OK) {

				try{

					File path = BravivexApplication.get_external_path();

					if(path.exists()){
						if (!path.exists()) {
							if (!path.exists()) {
								path.mkdir();
							}
						}
						File file = new File(path, "speaker_img.png");

						// Takes the cropped output from event_backgnd_crop.png and copies it over
						// speaker_img.png; a failed copy is ignored and the texture below is still
						// queued.
						File crop_file = new File(path, "event_backgnd_crop.png");
						try{
							copy(crop_file, file);

							BravivexApplication.getHelper(this);

						}
						catch(IOException e){

						}
					}

					// bitmap_list is shared with the renderer, so items are added only while
					// holding its _mutex, the same lock SpeakerProfile.InsertItems uses.
					SpeakerProfile.mRenderer._mutex.lock();

					// A full-frame item (x, y 0; w, h 1.0) with z_order 1, so it is drawn in front
					// of the z_order 0 item that message 911 adds under the same ServiceID.
					BitmapTexture pitem = new BitmapTexture(null,  "speaker_img.png");
					pitem.h = 1.0f;
					pitem.y = 0.0f;
					pitem.x = 0.0f;
					pitem.w = 1.0f;
					pitem.mode = 5;
					pitem.z_order = 1; // in front
					pitem.visible = true;
					pitem.ServiceID = "speaker_img";
					pitem.touch_filtered = false;
					pitem.resource_file = false;

					SpeakerProfile.mRenderer.bitmap_list.add(pitem);
					SpeakerProfile.mRenderer._mutex.unlock();

				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		default:
		}
	}

	/**
	 * Reads the image from http or https URLs with a plain stream and from any other scheme
	 * through the ContentResolver.
	 */
	private class LoadImageUriTask extends LoadImageTask {
		private final Uri mUri;

		public LoadImageUriTask(Uri uri, Handler attacher) {
			super(attacher);
			mUri = uri;
		}

		@Override
		protected int getImageOrientation() throws IOException {
			Log.d("WS", "Get Image Orientation");
			int orientation = 0;
			Cursor cursor = getContentResolver().query(mUri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
					null, null, null);
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				orientation = cursor.getInt(0);
			} else {
				Log.d("WS", "not found in MediaStore:" + mUri.getPath());
				ExifInterface exif = new ExifInterface(mUri.getPath());
				switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				default:
					orientation = 0;
					break;
				}
			}
			return orientation;
		}

		@Override
		protected Bitmap decode(BitmapFactory.Options options) {
			try {
				InputStream input;
				// Any scheme beginning "https" also begins "http", so the first test alone
				// decides.
				if (mUri.getScheme().startsWith("http")
						|| mUri.getScheme().startsWith("https")) {
					input = new URL(mUri.toString()).openStream();
				} else {
					input = getContentResolver().openInputStream(mUri);
				}
				return BitmapFactory.decodeStream(input, null, options);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * loadResizedImage calls decode twice, once for bounds only and once for pixels, so a subclass
	 * must be able to open its source twice.
	 */
	private abstract class LoadImageTask extends
			AsyncTask<Void, Void, Bitmap> {

		/**
		 * Neither field is reassigned, so checkSize, getScaleSize and scaleBitmap always take the
		 * center-crop branch.
		 */
		private int mScaleType = 0;
		private int CENTER_CROP = 0;

		private int mOutputWidth;
		private int mOutputHeight;

		private Handler mHandler;

		public LoadImageTask(Handler attacher) {
			mHandler = attacher;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The target starts as a square of the renderer's screen width; loadResizedImage then
			// replaces the height to match the image's aspect ratio.
			mOutputWidth=(int) speakerprofile.mGLView.mRenderer.mScreenWidth;
			mOutputHeight=(int) speakerprofile.mGLView.mRenderer.mScreenWidth;
			return loadResizedImage();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Message mesg = new Message();
			// Message 912 is handled on the UI thread by activity_handleMessage; a null bitmap
			// makes compress throw there, which the outer catch of that case absorbs.
			mesg.what = 912;
			mesg.obj = result;
			mHandler.sendMessage(mesg);
		}

		private Bitmap loadResizedImage() {
			int orientation = 0;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			decode(o);

			// For a 4000x3000 image on a 1080-wide screen, ratio is 0.75 and orientation 0 gives a
			// target of 1080x810; for 90 or 270 the target becomes 1080x1440.
			float ratio = (float) o.outHeight / (float) o.outWidth;
			try {
				orientation = getImageOrientation();
				if (orientation == 90 || orientation == 270) {
					mOutputHeight = (int) (mOutputWidth / ratio);
				} else {
					mOutputHeight = (int) (ratio * mOutputWidth);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			int scale = 1;
			// With center crop the loop runs while both sides still exceed the target: for
			// 4000x3000 against 1080x810 it passes at 1, 2 and 3 and stops at 4 (1000 < 1080).
			while (checkSize((o.outWidth / scale > mOutputWidth),
					(o.outHeight / scale > mOutputHeight))) {
				scale++;
			}
			// Stepping back one keeps the last scale at which both sides still exceeded the target
			// (3 in the example), so the later crop has enough pixels; an image smaller than the
			// target reaches 0 here and is clamped to 1.
			scale--;

			if (scale < 1) {
				scale = 1;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// RGB_565 stores no alpha and uses 2 bytes per pixel instead of the 4 of ARGB_8888.
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			o2.inPurgeable = true;
			o2.inTempStorage = new byte[32 * 1024];
			Bitmap output = decode(o2);
			if (output == null) {
				return null;
			}

			// Rotation comes before scaling because the target height was already computed for the
			// rotated orientation.
			return scaleBitmap(rotateImage(output));
		}

		private Bitmap scaleBitmap(Bitmap input) {
			int[] scaleSize = getScaleSize(input.getWidth(), input.getHeight());
			Bitmap output = Bitmap.createScaledBitmap(input, scaleSize[0],
					scaleSize[1], true);
			// createScaledBitmap may return the same object when the size is unchanged, so the
			// source is recycled only when a new bitmap was made.
			if (output != input) {
				input.recycle();
				input = output;
			}
			System.gc();

			if (mScaleType == CENTER_CROP) {
				// Centers the crop window; in the example the scaled image is exactly 1080x810, so
				// x and y are 0.
				int x = (scaleSize[0] - mOutputWidth) / 2;
				int y = (scaleSize[1] - mOutputHeight) / 2;
				output = Bitmap.createBitmap(input, x, y, mOutputWidth,
						mOutputHeight);
				if (output != input) {
					input.recycle();
					input = output;
				}
			}
			return input;
		}

		private int[] getScaleSize(int outputWidth, int outputHeight) {
			float ratioWidth = (float) outputWidth / mOutputWidth;
			float ratioHeight = (float) outputHeight / mOutputHeight;
			float scaledWidth = outputWidth;
			float scaledHeight = outputHeight;

			// For center crop the side with the smaller overflow is fitted to the target and the
			// other overflows. For a 2000x1500 decode against 1080x810 both ratios are about 1.85,
			// so the else branch gives 1080x810.
			if (mScaleType == CENTER_CROP ? (ratioWidth > ratioHeight)
					: (ratioWidth < ratioHeight)) {
				scaledWidth = (float) mOutputHeight / outputHeight
						* outputWidth;
				scaledHeight = mOutputHeight;
			} else {
				scaledHeight = (float) mOutputWidth / outputWidth
						* outputHeight;
				scaledWidth = mOutputWidth;
			}
			int[] retval = new int[2];
			retval[0] = Math.round(scaledWidth);
			retval[1] = Math.round(scaledHeight);
			return retval;
		}

		private boolean checkSize(boolean widthBigger, boolean heightBigger) {
			boolean check = (mScaleType == CENTER_CROP) ? (widthBigger && heightBigger)
					: (widthBigger || heightBigger);
			return check;
		}

		private Bitmap rotateImage(Bitmap input) {
			if (input == null) {
				return null;
			}

			try {
				// Queries the orientation a second time; if that throws, the unrotated bitmap is
				// returned.
				int orientation = getImageOrientation();
				Log.d("WS", "orientation:" + String.valueOf(orientation));

				if (orientation == 0) {
					return input;
				}

				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				final Bitmap rotatedBitmap = Bitmap.createBitmap(input, 0, 0,
						input.getWidth(), input.getHeight(), matrix, true);
				input.recycle();
				return rotatedBitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return input;
			}
		}

		protected abstract Bitmap decode(BitmapFactory.Options options);

		protected abstract int getImageOrientation() throws IOException;
	}

	@Override
	protected void activity_handleMessage(Message inputMessage) {
		Intent intent = null;
		Bitmap b;

		switch (inputMessage.what) {
		case 911:

			// Message 911 carries a downloaded bitmap. It is saved only when the external
			// directory exists, but the texture item is queued either way.
			b = (Bitmap) inputMessage.obj;

			File path = BravivexApplication.get_external_path();
			if(path.exists()){
				if (!path.exists()) {
					if (!path.exists()) {
						path.mkdir();
					}
				}
				File file = new File(path, "speaker_img.png");

				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					b.recycle();

				} catch (IOException e) {
				}
			}


			try {
				SpeakerProfile.mRenderer._mutex.lock();
				BitmapTexture pitem = new BitmapTexture(null,  "");
				pitem.h = 0.5624993f;
				// y is set so that y + h equals 1; with z_order 0 this item sits behind the
				// full-frame crop item.
				pitem.y = 1 - pitem.h;
				pitem.x = 0.0f;
				pitem.w = 1.0f;
				pitem.mode = 5;
				pitem.z_order = 0;
				pitem.visible = true;
				pitem.resource_file = false;
				pitem.filename = "speaker_img.png";
				pitem.ServiceID = "speaker_img";
				pitem.touch_filtered = false;

				SpeakerProfile.mRenderer.bitmap_list.add(pitem);
				SpeakerProfile.mRenderer._mutex.unlock();

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 912:

			b = (Bitmap) inputMessage.obj;

			try{

				File path2 = BravivexApplication.get_external_path();

				// The resized bitmap is handed to CropResizeActivity by file name, with a square
				// aspect ratio; the bitmap is recycled after the write whether or not it
				// succeeded.
				File crop_file = new File(path2, "crop_img.png");
				try {

					FileOutputStream f_output = new FileOutputStream(crop_file);
					b.compress(Bitmap.CompressFormat.PNG, 100, f_output);
					f_output.flush();
					f_output.close();

					intent = new Intent(this, CropResizeActivity.class);
					intent.putExtra("file", "crop_img.png");
					intent.putExtra("width_ratio", 0.80f);
					intent.putExtra("aspect_ratio", 1.0f); // square
					intent.putExtra("min_width_ratio", 0.65f);
					startActivityForResult(intent, REQUEST_PICK_CROP_IMAGE);
				}
				catch(IOException e){

				}

				b.recycle();

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 330:

			TextureObject item = (TextureObject) inputMessage.obj;

			// Message 330 carries the touched texture; only the ids "gallery" and "camera" start a
			// picker, but every 330 message vibrates.
			if (item.id.equals("gallery")) {

				intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			} else if (item.id.equals("camera")) {

				// take photo
				// Create the File where the photo should go
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ex) {
					// Error occurred while creating the File
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// The camera app gets a FileProvider content URI with read permission; the
					// authority read from R.string.file_provider must match a provider declared by
					// the app.
					Uri photoURI = FileProvider.getUriForFile(this,
							getResources().getString(R.string.file_provider), photoFile);

					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							photoURI);
					startActivityForResult(intent, REQUEST_PICK_CAMERA);
				}
			}

			vb.vibrate(150);
			break;

		default:
			break;

		}
	}

	/**
	 * Set by createImageFile and carried across recreation through onSaveInstanceState and
	 * onCreate.
	 */
	String mCurrentPhotoPath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String imageFileName = "tempFileName";
		File storageDir = getExternalFilesDir(
				Environment.DIRECTORY_PICTURES);

		// createTempFile adds a unique part between prefix and suffix, so repeated captures never
		// reuse a file name.
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
				);

		// Save the file path
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void handleImage(Uri uri) {

		// The task reads the screen width from the GL view's renderer, so nothing is loaded until
		// that view exists.
		if(speakerprofile.mGLView!=null){

			new LoadImageUriTask(uri, mUpdateHandler).execute();

		}
	}

}
