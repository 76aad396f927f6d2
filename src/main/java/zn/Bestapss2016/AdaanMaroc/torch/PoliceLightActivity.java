/*
 * Alternates the screen between red and blue at full brightness, at a speed set by a seek bar. A
 * Runnable on a Handler swaps the color and reposts itself after time_Police while isLightPoliceOn
 * is true. turnOnPolice starts the loop 100 ms after creation. turnOffPolice clears the flag,
 * removes pending posts and restores brightness and window flags. onStop runs turnOffPolice and
 * then ends the activity.
 */
package zn.Bestapss2016.AdaanMaroc.torch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import zn.Bestapss2016.AdaanMaroc.R;

public class PoliceLightActivity extends Activity {

	Context context;
	RelativeLayout r_Layout;
	Handler handler;
	long time_Police = 300;
	private boolean isLightPoliceOn;
	private boolean isPoliceOn;
	SeekBar seekbar_light;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_show);
		context = this;

		r_Layout = (RelativeLayout) findViewById(R.id.r_layout);

		ImageButton close_btn = (ImageButton) findViewById(R.id.close_light);
		close_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}

		});

		handler = new Handler();
		togglePolice = new Runnable() {
			public void run() {

				// isPoliceOn starts false, so the first frame is blue, the next red, and they
				// alternate from then on.
				if (isPoliceOn) {
					r_Layout.setBackgroundColor((Color.RED));
					isPoliceOn = false;

				} else {
					r_Layout.setBackgroundColor((Color.BLUE));
					isPoliceOn = true;
				}
				if (isLightPoliceOn) {
					// time_Police is read on every repost, so a seek bar change applies from the
					// next frame.
					handler.postDelayed(this, time_Police);
				}
			}
		};
		turnOnPolice();
		seekbar_light = (SeekBar) findViewById(R.id.seekBar_light);
		seekbar_light.setMax(2000);
		// The bar starts at the default 300. Any move adds 10 in the listener, so progress 300
		// then gives a 310 ms delay.
		seekbar_light.setProgress((int) time_Police);
		seekbar_light
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar arg0) {
						seekbar_light.setAlpha(0.4f);

					}

					public void onStartTrackingTouch(SeekBar arg0) {
						seekbar_light.setAlpha(1f);

					}

					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						time_Police = arg1 + 10;

					}
				});
	}

	private Runnable togglePolice;

	@SuppressWarnings("deprecation")
	public void turnOnPolice() {
		isLightPoliceOn = true;
		handler.postDelayed(togglePolice, 100);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@SuppressWarnings("deprecation")
	public void turnOffPolice() {
		isLightPoliceOn = false;
		// removeCallbacks drops a frame already queued, and the cleared flag keeps any later run
		// from posting again.
		handler.removeCallbacks(togglePolice);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = -1F;
		getWindow().setAttributes(layout);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onStop() {
		turnOffPolice();

		if (handler != null) {
			handler.removeCallbacks(togglePolice);
		}
		finish();
		super.onStop();

	}

}
