/*
 * Shows a CameraX preview and returns one captured photo. onCreate either starts the camera at
 * once or asks for the camera permission first. startCamera gets the camera provider
 * asynchronously and then calls bindCamera, which binds a fresh preview and ImageCapture to the
 * lens in cameraSelector. The switch button flips that lens and rebinds. takePhoto writes into a
 * new temp file and ends the activity when the save succeeds. The fields cameraProvider,
 * imageCapture, cameraSelector and capturing are shared by these steps and are only touched on the
 * main thread.
 */
package com.ixremex.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;

/**
 * Takes one picture with CameraX: a preview, a capture button and a front/back switch. The
 * picture is written to a temp JPEG in the app's pictures folder and returned with RESULT_OK, its
 * file Uri as the result intent's data. Without the camera permission the screen closes with
 * RESULT_CANCELED.
 */
public class ActivityCamera2 extends baseActivity {

	private String tag = "activityCamera2";
	private PreviewView previewView;
	private ImageCapture imageCapture = null;
	private ProcessCameraProvider cameraProvider = null;
	private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
	/**
	 * Stops a second capture from starting while one is pending. Only onError clears it, because a
	 * successful save finishes the activity.
	 */
	private boolean capturing = false;

	/**
	 * The launcher is registered when the field is initialised, because the activity result API
	 * needs registration before the activity is started. The callback receives a Boolean, so null
	 * is treated as denied.
	 */
	private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(),
			new ActivityResultCallback<Boolean>() {
				@Override
				public void onActivityResult(Boolean granted) {
					if (granted != null && granted) {
						startCamera();
					} else {
						showMsg("Camera permission is needed!");
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		if (actionBar != null)
			actionBar.hide();
		// No location is needed here. The callers' "camera" extra is always true: the screen
		// always opens on the camera.
		requestingLocationUpdates = false;

		previewView = (PreviewView) findViewById(R.id.camera_id);

		findViewById(R.id.button_capture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		findViewById(R.id.img_switch_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing references works because this field only ever holds one of the two
				// default selector constants.
				if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA)
					cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
				else
					cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
				// If the provider has not arrived yet, bindCamera returns without doing anything,
				// and startCamera binds the new lens later.
				bindCamera();
			}
		});

		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
		}
	}

	private void startCamera() {
		final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
		// The listener runs on the main executor, so binding and the toast and finish calls happen
		// on the UI thread. Any failure to get the provider closes the screen with
		// RESULT_CANCELED.
		future.addListener(new Runnable() {
			@Override
			public void run() {
				try {
					cameraProvider = future.get();
					bindCamera();
				} catch (Exception e) {
					Log.e(tag, "camera provider: " + e.getMessage());
					showMsg("Camera not available!");
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		}, ContextCompat.getMainExecutor(this));
	}

	/** Binds preview and capture to this activity's lifecycle with the selected lens. */
	private void bindCamera() {
		if (cameraProvider == null)
			return;
		Preview preview = new Preview.Builder().build();
		preview.setSurfaceProvider(previewView.getSurfaceProvider());
		// A new ImageCapture is built on every bind, so takePhoto always uses the one tied to the
		// current lens.
		imageCapture = new ImageCapture.Builder()
				.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
				.build();
		try {
			// Releases the use cases from an earlier bind, such as the other lens, before the new
			// ones are bound.
			cameraProvider.unbindAll();
			cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
		} catch (Exception e) {
			Log.e(tag, "bind: " + e.getMessage());
			showMsg("Camera not available!");
		}
	}

	private void takePhoto() {
		// imageCapture stays null until the first bind, so presses before then are ignored.
		if (imageCapture == null || capturing)
			return;
		final File photoFile;
		try {
			photoFile = createImageFile();
		} catch (IOException e) {
			showMsg("Cannot create image file!");
			return;
		}
		// The flag is set only after the file exists, so a failure to create the file leaves
		// capture available for a retry.
		capturing = true;
		ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
		imageCapture.takePicture(options, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
			@Override
			public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
				Log.d(tag, "saved:" + photoFile.getAbsolutePath());
				Intent data = new Intent();
				data.setData(Uri.fromFile(photoFile));
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			@Override
			public void onError(@NonNull ImageCaptureException exception) {
				capturing = false;
				Log.e(tag, "capture: " + exception.getMessage());
				// Removes the empty temp file and clears capturing so the user can press capture
				// again.
				photoFile.delete();
				showMsg("Capture failed!");
			}
		});
	}

	/** A new temp JPEG in the app's pictures folder, as the callers' own createImageFile makes. */
	private File createImageFile() throws IOException {
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile inserts a random part between the prefix and the ".jpg" suffix, so
		// repeated captures never overwrite one another.
		return File.createTempFile("tempFileName", ".jpg", storageDir);
	}
}
