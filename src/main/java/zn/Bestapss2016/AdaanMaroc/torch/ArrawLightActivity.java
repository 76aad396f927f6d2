/*
 * Flashes the screen between a chosen drawable and plain white at full brightness, with the screen
 * kept on. onCreate builds a Runnable that reposts itself on a Handler and starts it through
 * turnOnArraw. It also wires seven image buttons, and each one only changes which drawable the
 * next drawable frame uses. The loop runs while isLightArrawOn is true. turnOffArraw clears that
 * flag, drops any pending post and hands brightness and window flags back to the system. onStop
 * ends the activity, so each visit starts a new loop.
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

import zn.Bestapss2016.AdaanMaroc.R;

public class ArrawLightActivity extends Activity {

	Context context;
	RelativeLayout r_Layout;
	Handler handler;
	/**
	 * Delay in milliseconds between frames. Nothing in this class changes it, so each frame lasts
	 * 300 ms.
	 */
	Long time_Arraw = 300L;
	private boolean isLightArrawOn;
	/**
	 * Holds a drawable resource id, not a color value. It starts as arraw1 and is read again on
	 * every frame, so a button tap shows up at the next drawable frame.
	 */
	int arraw_color;
	private boolean isArrawOn;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arraw_show);
		context = this;

		r_Layout = (RelativeLayout) findViewById(R.id.r_layout);

		ImageButton close_btn = (ImageButton) findViewById(R.id.close_arraw);
		close_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}

		});
		arraw_color = R.drawable.arraw1;
		handler = new Handler();
		toggleArraw = new Runnable() {
			public void run() {

				// isArrawOn starts false, so the first run, 100 ms after start, paints white. The
				// second run paints the drawable, and the two then alternate every 300 ms.
				if (isArrawOn) {
					r_Layout.setBackgroundResource(arraw_color);
					isArrawOn = false;

				} else {
					r_Layout.setBackgroundColor((Color.WHITE));
					isArrawOn = true;
				}
				// The Runnable reposts itself only while the loop flag is set. Once turnOffArraw
				// clears the flag, no further frame is scheduled.
				if (isLightArrawOn) {
					handler.postDelayed(this, time_Arraw);
				}
			}
		};
		turnOnArraw();
		ImageButton close_arraw1 = (ImageButton) findViewById(R.id.img_arraw1);
		close_arraw1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arraw_color = R.drawable.arraw1;
			}

		});

		ImageButton close_arraw2 = (ImageButton) findViewById(R.id.img_arraw2);
		close_arraw2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arraw_color = R.drawable.arraw2;
			}

		});

		ImageButton close_arraw3 = (ImageButton) findViewById(R.id.img_arraw3);
		close_arraw3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arraw_color = R.drawable.arraw3;
			}

		});

		ImageButton close_arraw4 = (ImageButton) findViewById(R.id.img_arraw4);
		close_arraw4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arraw_color = R.drawable.arraw4;
			}

		});

		ImageButton close_arraw5 = (ImageButton) findViewById(R.id.img_arraw5);
		close_arraw5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arraw_color = R.drawable.arraw5;
			}

		});

		ImageButton close_arraw6 = (ImageButton) findViewById(R.id.img_arraw6);
		close_arraw6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arraw_color = R.drawable.arraw6;
			}

		});

		ImageButton close_arraw7 = (ImageButton) findViewById(R.id.img_arraw7);
		close_arraw7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				arraw_color = R.drawable.arraw7;
			}

		});
	}

	private Runnable toggleArraw;

	@SuppressWarnings("deprecation")
	public void turnOnArraw() {
		isLightArrawOn = true;
		// The first frame comes after a fixed 100 ms rather than after time_Arraw.
		handler.postDelayed(toggleArraw, 100);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// 1F forces full brightness for this window only. turnOffArraw sets -1F to return to the
		// system setting.
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@SuppressWarnings("deprecation")
	public void turnOffArraw() {
		isLightArrawOn = false;
		handler.removeCallbacks(toggleArraw);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = -1F;
		getWindow().setAttributes(layout);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onStop() {
		turnOffArraw();

		if (handler != null) {
			handler.removeCallbacks(toggleArraw);
		}
		// Because the activity ends here, coming back always goes through onCreate again rather
		// than resuming a stopped loop.
		finish();
		super.onStop();

	}

}
