/*
 * Fills the screen with random saturated colors at a speed set by a seek bar, at full brightness
 * with the screen kept on. A Runnable on a Handler picks a color, paints it and reposts itself
 * after time_Colors while isLightColorsOn holds. turnOnColors starts the loop, and turnOffColors
 * stops it and restores the window. The seek bar only writes time_Colors, which the next repost
 * reads.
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

public class ColorsLightActivity extends Activity {

	Context context;
	RelativeLayout r_Layout;
	Handler handler;
	long time_Colors = 300;
	private boolean isLightColorsOn;
	private boolean isColorsOn;
	SeekBar seekbar_light;

	@SuppressWarnings("deprecation")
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
		toggleColors = new Runnable() {
			public void run() {

				// Each channel is drawn from 0..199, then set to 255 if below 100 and to 0
				// otherwise. Each channel is therefore fully on or fully off with even odds,
				// giving only the eight corner colors of RGB.
				int r = (int) Math.floor(Math.random() * 200);
				int g = (int) Math.floor(Math.random() * 200);
				int b = (int) Math.floor(Math.random() * 200);

				if (r < 100) {
					r = 255;
				} else {
					r = 0;
				}

				if (g < 100) {
					g = 255;
				} else {
					g = 0;
				}

				if (b < 100) {
					b = 255;
				} else {
					b = 0;
				}

				// If all three channels come out 0 the result would be black, so it is replaced
				// with (255, 100, 0). For example, r=150, g=180 and b=120 all map to 0 and become
				// this orange.
				int all = r + g + b;
				if (all == 0) {
					r = 255;
					g = 100;
				}

				r_Layout.setBackgroundColor(Color.rgb(r, g, b));

				if (isLightColorsOn) {
					handler.postDelayed(this, time_Colors);
				}
			}

		};
		turnOnColors();
		seekbar_light = (SeekBar) findViewById(R.id.seekBar_light);
		// Progress runs from 0 to 2000, and onProgressChanged adds 10. The delay therefore ranges
		// from 10 ms to 2010 ms.
		seekbar_light.setMax(2000);
		seekbar_light.setProgress((int) time_Colors);
		seekbar_light
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// The bar drops to 40% opacity when a drag ends and returns to full opacity
					// while being dragged.
					public void onStopTrackingTouch(SeekBar arg0) {
						seekbar_light.setAlpha(0.4f);

					}

					public void onStartTrackingTouch(SeekBar arg0) {
						seekbar_light.setAlpha(1f);

					}

					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						// The new delay applies from the next repost, without restarting the loop.
						time_Colors = arg1 + 10;

					}
				});
	}

	private Runnable toggleColors;

	@SuppressWarnings("deprecation")
	public void turnOnColors() {
		isLightColorsOn = true;
		handler.postDelayed(toggleColors, 100);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@SuppressWarnings("deprecation")
	public void turnOffColors() {
		isLightColorsOn = false;
		handler.removeCallbacks(toggleColors);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = -1F;
		getWindow().setAttributes(layout);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onStop() {
		turnOffColors();

		if (handler != null) {
			handler.removeCallbacks(toggleColors);
		}
		finish();
		super.onStop();
	}

}
