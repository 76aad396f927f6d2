/*
 * Main torch screen: drives the camera flash as a steady light or as a blinking one, and opens the
 * screen-light activities. getCamera opens the Camera and stores it in camera and params, and
 * hasFlash checks that params report torch mode before either mode starts. isFlashOn tracks the
 * steady light. isBlinkOn tracks blinking, whose self-reposting toggleFlash records the lamp state
 * in the separate field isFlashon. Each button handler and each turn-on method calls stopAll
 * first, so only one mode runs at a time.
 */
package zn.Bestapss2016.AdaanMaroc.torch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import zn.Bestapss2016.AdaanMaroc.R;

public class TorchActivity extends Activity {

	Handler handler;
	/**
	 * Blink delay in ms. It is 500 at start and afterwards seek bar progress plus 50.
	 */
	long time_blink = 500;
	private Camera camera;
	ImageButton switchButton;
	ImageButton lightButton;
	ImageButton blinkButton;
	ImageButton lightPoliceButton;
	SeekBar seekbar_blink;

	private Runnable toggleFlash;
	boolean isFlashon = false;

	private Context context;
	MediaPlayer mp;
	Camera.Parameters params;
	private boolean isFlashOn;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torch_main);
		context = this;

		switchButton = (ImageButton) findViewById(R.id.img_flash);
		blinkButton = (ImageButton) findViewById(R.id.img_blink);
		// Opened here, and again in onStart after onStop freed it. If opening fails, camera and
		// params stay null, and hasFlash then refuses both modes.
		getCamera();
		switchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Acts as a toggle. With the steady light on, stopAll turns it off; otherwise
				// turnOnFlash runs only if hasFlash finds torch mode.
				if (isFlashOn) {
					stopAll();
				} else {

					if (hasFlash()) {
						turnOnFlash();
					}
				}

			}

		});

		lightButton = (ImageButton) findViewById(R.id.img_light);
		lightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				stopAll();
				// The light is switched off before another screen opens, so onStop can then
				// release the camera.
				Intent i = new Intent(context, LightActivity.class);
				context.startActivity(i);

			}

		});

		seekbar_blink = (SeekBar) findViewById(R.id.seekBar_blink);
		blinkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				if (isBlinkOn) {
					stopAll();
				} else {

					if (hasFlash()) {
						turnOnBlink();
						// The speed bar is shown only when blinking starts, and turnOffBlink hides
						// it again.
						seekbar_blink.setVisibility(View.VISIBLE);

					}

				}
			}

		});

		handler = new Handler();
		toggleFlash = new Runnable() {
			public void run() {
				Log.d("Maz_Flash", "" + isFlashon);
				if (isFlashon) {
					// Each run fetches fresh parameters, switches the lamp to the other state and
					// flips isFlashon. With the default 500 ms the lamp stays lit 500 ms and dark
					// 500 ms.
					params = camera.getParameters();
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					camera.stopPreview();
					isFlashon = false;
				} else {
					params = camera.getParameters();
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
					camera.startPreview();
					isFlashon = true;
				}
				if (isBlinkOn) {
					handler.postDelayed(this, time_blink);
				}
			}

		};
		seekbar_blink.setMax(2000);
		seekbar_blink.setProgress((int) time_blink);
		seekbar_blink
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar arg0) {
					}

					public void onStartTrackingTouch(SeekBar arg0) {
					}

					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						// Adding 50 keeps the delay at 50 ms or more even at progress 0, and
						// progress 2000 gives 2050 ms.
						time_blink = arg1 + 50;

					}
				});
		lightPoliceButton = (ImageButton) findViewById(R.id.img_police);
		lightPoliceButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				stopAll();
				Intent i = new Intent(context, PoliceLightActivity.class);
				context.startActivity(i);
			}
		});

		ImageButton lightColorsButton = (ImageButton) findViewById(R.id.img_colors);

		lightColorsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				stopAll();
				Intent i = new Intent(context, ColorsLightActivity.class);
				context.startActivity(i);

			}

		});
		ImageButton lightArrawButton = (ImageButton) findViewById(R.id.img_arraw);
		lightArrawButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				stopAll();
				Intent i = new Intent(context, ArrawLightActivity.class);
				context.startActivity(i);
			}
		});
	}

	/**
	 * Plays the sound on every call, even when nothing is on. It then ends blinking and the steady
	 * light. The removeCallbacks here repeats the one in turnOffBlink.
	 */
	public void stopAll() {
		if (handler != null) {
			playSound();
			turnOffBlink();
			turnOffFlash();
			handler.removeCallbacks(toggleFlash);
		}
	}

	public boolean hasFlash() {
		// No parameters means the camera could not be opened
		if (params == null || params.getSupportedFlashModes() == null
				|| !params.getSupportedFlashModes().contains(Parameters.FLASH_MODE_TORCH)) {
			// The toast is shown for every refused start, including when the camera failed to
			// open.
			Toast.makeText(context, "Votre t\u00e9l\u00e9phone n'a pas de flash",
					Toast.LENGTH_LONG).show();
			return false;
		} else {

			return true;
		}
	}

	@SuppressWarnings("deprecation")
	private void getCamera() {
		if (camera == null) {
			try {
				// A camera already held is reused, so the calls from onCreate and onStart open at
				// most one camera between releases.
				camera = Camera.open();
				params = camera.getParameters();
			} catch (RuntimeException e) {
				Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void turnOnFlash() {
		// Ends blinking first, so the loop and the steady torch never run together.
		stopAll();
		if (!isFlashOn) {
			// Without a camera nothing changes: isFlashOn stays false and the button image is left
			// as it is.
			if (camera == null || params == null) {
				return;
			}

			params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
			isFlashOn = true;

			toggleButtonImage();
		}

	}

	@SuppressWarnings("deprecation")
	private void turnOffFlash() {
		if (isFlashOn) {
			if (camera == null || params == null) {
				return;
			}

			params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			isFlashOn = false;

			toggleButtonImage();
		}
	}

	/**
	 * Maps state to image: ic_button_on while the light is off, ic_button_off while it is on.
	 */
	private void toggleButtonImage() {
		if (!isFlashOn) {
			switchButton.setImageResource(R.drawable.ic_button_on);
		} else {
			switchButton.setImageResource(R.drawable.ic_button_off);
		}
	}

	private void playSound() {
		if (isFlashOn) {
			mp = MediaPlayer.create(context, R.raw.torch_sound);
		} else {
			mp = MediaPlayer.create(context, R.raw.torch_sound);
		}
		// Each call creates a new player, and each player releases itself once playback completes.
		mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	@SuppressWarnings("deprecation")
	public void turnOnBlink() {
		stopAll();
		isBlinkOn = true;
		// The first toggle comes after a fixed 1000 ms rather than after time_blink.
		handler.postDelayed(toggleFlash, 1000);
		toggleBlinkImage();

	}

	@SuppressWarnings("deprecation")
	public void turnOffBlink() {
		isBlinkOn = false;
		// Resetting the lamp flag makes the next blink start with the on step.
		isFlashon = false;
		handler.removeCallbacks(toggleFlash);
		seekbar_blink.setVisibility(View.GONE);
		// Turns the lamp off even if a toggle left it lit. Without a camera, only the flags, the
		// seek bar and the image change.
		if (camera != null) {
			params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
		}
		toggleBlinkImage();

	}

	private void toggleBlinkImage() {
		if (!isBlinkOn) {
			blinkButton.setImageResource(R.drawable.blink_on);
		} else {
			blinkButton.setImageResource(R.drawable.blink_off);
		}
	}

	private boolean isBlinkOn;

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the camera again after onStop freed it.
		getCamera();
	}

	@Override
	protected void onStop() {
		// Frees the camera for other apps while the screen is not seen, unless the light is in use.
		if (camera != null && !isFlashOn && !isBlinkOn) {
			camera.release();
			camera = null;
			params = null;
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Turns both modes off before releasing the camera, then frees any camera that onStop kept
		// open.
		stopAll();

		if (camera != null) {
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}

}
