/*
 * Service that copies the blink.wav entry from malay.zip in the app's external folder to a
 * temporary file and plays it once with a MediaPlayer. isPlaying is set at the start of the work
 * and cleared by stop() at the end of the same call. The completion listener stops and releases
 * the player when the sound ends.
 */
package com.ixremex.lib;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PlayQueueNum extends Service {
private boolean isPlaying = false;
private MediaPlayer mMediaPlayer = null;
	public PlayQueueNum() {}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("service", "PlayQueueNum service...");
	    if(intent!=null)
	    {
    	if (!isPlaying) {
			isPlaying = true;
			File f = BravivexApplication.get_external_path();
			File zipfile = new File(f,  "malay.zip");
			Log.d("file", zipfile.getAbsolutePath());
			// If the archive or the entry is missing, or any IO step throws, nothing plays and the
			// service still reaches stop().
			if (zipfile.exists()) {
				try {
					ZipFile zQuran = new ZipFile(zipfile);
					Log.d("entry", "blink.wav");
					ZipEntry eADia = zQuran.getEntry("blink.wav");
					if (eADia!=null) {
						Log.d("entry1", "blink.wav");
						InputStream inAD = zQuran.getInputStream(eADia);
						// MediaPlayer is given a file path, so the entry is first copied out of
						// the zip into a temp file; copy() closes both streams.
						File ad = File.createTempFile("_AUDIO_", ".wav");
						copy(inAD,new FileOutputStream(ad));	
						// 2. play the extracted audio
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(ad.getAbsolutePath());	
						mMediaPlayer.prepare();
						mMediaPlayer.setAudioStreamType (AudioManager.STREAM_MUSIC);
						mMediaPlayer.setLooping(false);
						// 3. start playing the media player
						mMediaPlayer.start();
						// 4. release the player when playback finishes
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer media_player) {
							    media_player.stop();
							    media_player.release();
							}
						});
					}
				} catch (IOException e) {}
			}	
			stop();
	    }
	    }
		return START_NOT_STICKY;	
	}
	
	/**
	 * Copies in 1 KB chunks until read returns 0 or -1, then closes out and, even if that close
	 * throws, closes in.
	 */
	public void copy(InputStream in, FileOutputStream out) throws IOException {
	    try {
	        byte[] buffer = new byte[1024];
	        int read;
	        while((read = in.read(buffer)) > 0){
	            out.write(buffer,0,read);
	        }
	    } finally {
	        try {
	        	out.close();
	        }finally {
	        	in.close();
	        }
	    }
	}
	
	@Override
	public void onDestroy() {
		Log.d("WS", "PlayQueueNum Service destroyed!");
		stop();
	}
	
	/**
	 * Only acts while isPlaying is set, so calling it twice (end of onStartCommand, then
	 * onDestroy) calls stopSelf() once per start.
	 */
	private void stop(){
		if(isPlaying){
			Log.w(getClass().getName(), "QuranPlay Got to stop()!");
			isPlaying = false;
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
