/*
 * Splash screen that, one second after onCreate, either opens MainActivity directly or first asks
 * for the camera and external-storage permissions. From Android M, openMainTask calls
 * requestPermissions, which opens the main screen if both permissions are already granted.
 * Otherwise it requests only the missing ones under code 1111, and onRequestPermissionsResult
 * opens the main screen only if every returned result is granted; on refusal or cancellation the
 * activity finishes. onDestroy removes the pending task so it cannot run after the activity is
 * gone.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorderlite.utils.MediaUtils;

/**
 * The Class StartActivity.
 * check permission for app
 */
public class StartActivity extends Activity {
	
	/** The open main task. */
	private Runnable openMainTask;

	/** Runs openMainTask; onDestroy removes it if it has not run yet. */
	private Handler handler;

	/**
	 * Instantiates a new start activity.
	 */
	public StartActivity() {
		// Created in the constructor so that the same Runnable reference exists for onCreate to
		// post and for onDestroy to remove.
		openMainTask = new Runnable() {

			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions();
				} else {
					openMainActivity();
				}
			}
		};
	}

	/**
	 * Request permissions.
	 */
	final void requestPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The four branches request only what is missing: storage only, camera only, or both.
			// All of them use request code 1111, which onRequestPermissionsResult expects.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				openMainActivity();

			} else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(StartActivity.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1111);
			} else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(StartActivity.this, new String[] { android.Manifest.permission.CAMERA }, 1111);
			} else {
				ActivityCompat.requestPermissions(StartActivity.this, new String[] { android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1111);
			}
		} else {
			openMainActivity();
		}

	}

	/**
	 * Open main activity.
	 */
	private void openMainActivity() {
		// finish() removes the splash from the back stack, so Back from MainActivity does not
		// return here. The transition override after startActivity sets the fade used for the
		// switch.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		MediaUtils.setFullscreen(this, false);
		handler = new Handler();
		// Delays the permission check or navigation by 1000 ms after the splash layout is shown.
		handler.postDelayed(openMainTask, 1000);
	}

	@Override
	protected void onDestroy() {
		// Prevents openMainTask from starting MainActivity after this activity has been destroyed,
		// for example when the user leaves within the first second.
		handler.removeCallbacks(openMainTask);
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Results for any request code other than 1111 are ignored.
		switch (requestCode) {
		case 1111: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0) {
				// Combines all results with AND, so one refusal is enough. For example, {GRANTED,
				// DENIED} ends false and the activity finishes.
				boolean isAccept = true;
				for (int i = 0; i < grantResults.length; i++) {
					isAccept = isAccept && grantResults[i] == PackageManager.PERMISSION_GRANTED;
				}
				if (isAccept) {
					openMainActivity();

				} else {
					finish();
				}
			} else {
				finish();

			}
			return;
		}
		}
	}

}
