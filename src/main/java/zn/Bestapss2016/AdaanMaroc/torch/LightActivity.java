/*
 * Turns the screen into a plain light. On creation it takes a full wake lock, forces window
 * brightness to maximum, goes full screen and keeps the screen on. A seek bar from 0 to 100 then
 * sets the window brightness as a fraction, so progress 40 gives 0.4. onStop undoes the window
 * changes, releases the wake lock if held and ends the activity.
 */
package zn.Bestapss2016.AdaanMaroc.torch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import zn.Bestapss2016.AdaanMaroc.R;

public class LightActivity extends Activity {
	float Brightness = 1.0f;
	SeekBar seekbar_light;
	ImageButton close_btn;
	Context context;
	PowerManager.WakeLock wl;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_show);
		context = this;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired in turnOnLight during onCreate and released only in onStop. The field is nulled
		// there so a second release is never attempted.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");
		close_btn = (ImageButton) findViewById(R.id.close_light);

		turnOnLight();
		close_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				finish();

			}

		});

		seekbar_light = (SeekBar) findViewById(R.id.seekBar_light);
		seekbar_light.setMax(100);
		// Brightness is never changed, so the bar always starts at 100, matching the 1F set in
		// turnOnLight.
		seekbar_light.setProgress((int) (Brightness * 100));
		seekbar_light.setAlpha(0.3f);
		seekbar_light
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						seekbar_light.setAlpha(0.3f);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						seekbar_light.setAlpha(1f);
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						WindowManager.LayoutParams layout = getWindow()
								.getAttributes();
						// Dividing by 100.0 keeps the fraction, for example progress 25 gives
						// 0.25. Progress 0 gives 0.0, a real window brightness, not the -1 that
						// defers to the system.
						layout.screenBrightness = (float) (progress / 100.0);

						getWindow().setAttributes(layout);

					}
				});
	}

	@SuppressWarnings("deprecation")
	public void turnOnLight() {
		wl.acquire();
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@SuppressWarnings("deprecation")
	public void turnOffLight() {

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// -1F returns brightness to the system setting, undoing both turnOnLight and any seek bar
		// change.
		layout.screenBrightness = -1F;

		getWindow().setAttributes(layout);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		turnOffLight();

		if (wl != null) {
			if (wl.isHeld())
				wl.release();
			wl = null;
		}
		finish();
		super.onStop();
	}

}
