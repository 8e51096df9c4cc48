/*
 * Runs a camera preview that decodes a QR code and returns its text to the caller. onResume opens
 * the camera at once when the preview surface already exists, or later from surfaceCreated, and
 * initCamera then creates the CaptureHandler. onPause quits that handler and closes the camera, so
 * each resume starts afresh. handleDecode beeps and vibrates, puts the text under "qr_code" and
 * finishes with RESULT_OK. The back key instead finishes with RESULT_FIRST_USER and an empty
 * "zxing" extra, so callers must check the result code before reading an extra.
 */
package com.valderel.asthma.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valderel.asthma.R;
import com.valderel.asthma.camera.CameraManager;
import com.valderel.asthma.scan.CaptureHandler;
import com.valderel.asthma.scan.InactivityTimer;
import com.valderel.asthma.widget.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Scans a QR code and returns its text as the activity result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface currently exists, so the camera is not opened twice for
	 * the same surface.
	 */
	private boolean hasSurface;
	/**
	 * Both stay null in this class and are passed as null to CaptureHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private SharedPreferences prefs;
	private final String tag = "tester";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qr_layout);
		// CameraManager is set up here as a shared instance; later calls reach it through
		// CameraManager.get().
		CameraManager.init(getApplication());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putString("zxing", "");
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_FIRST_USER, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quit();
			// Clearing the handler lets initCamera create a fresh one on the next resume.
			captureHandler = null;
		}
		CameraManager.get().closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is skipped in silent or vibrate ringer modes, while vibration stays on in every
		// mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String codeStr = result.getText();
		Intent intent = new Intent();
		intent.putExtra("qr_code", codeStr);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			// If the camera fails to open, no handler is created, so the error is shown and the
			// scanner closes.
			onCameraError(ioe);
			return;
		} catch (RuntimeException e) {
			onCameraError(e);
			return;
		}
		// The handler is created only after the camera has opened, and only when none exists yet.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	private void onCameraError(Exception e) {
		Log.e(tag, "Camera could not be opened", e);
		Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_LONG).show();
		finish();
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.invalidate();
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void initBeepSound() {
		if (playBeep && beepPlayer == null) {
			// Routes the hardware volume keys to the music stream, which also carries the beep.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// The beep plays at 10 percent volume on both channels.
				beepPlayer.setVolume(0.10f, 0.10f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// If setup or preparing fails, the player is dropped and playBeepAndVibrate then
				// skips the sound.
				beepPlayer = null;
			}
		}
	}

	/**
	 * 播放声音
	 */
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			Log.e("1", "1");
			beepPlayer.start();
			Log.e("1", "2");
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200L);
		}
	}

}
