/*
 * Robolectric tests that drive TorchActivity's flash and blink buttons against a shadow camera and
 * open its four light screens. camera() sets the supported flash modes and returns the Parameters
 * object that each test later reads to see what the activity set. idle() advances the main
 * looper's clock so the blink and colour timers can be stepped millisecond by millisecond. open()
 * and closes() follow each light screen from the click that starts it to the window state left
 * after it stops.
 */
package zn.Bestapss2016.AdaanMaroc.torch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import zn.Bestapss2016.AdaanMaroc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The torch screen on a phone whose camera has (or lacks) a torch mode, and its four light screens. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {

	@Before
	public void clickSound() {
		// Registers the click sound's resource URI with a 300 ms duration and no preparation
		// delay, so a MediaPlayer given that source can prepare in the shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.torch_sound), new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** The camera's parameters, kept for every later open, with the given flash modes. */
	static Camera.Parameters camera(String... flashModes) {
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		shadowOf(params).setSupportedFlashModes(flashModes);
		// Each test starts with the flash off, so the first click's change to torch mode shows.
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		// Released so that the activity can open the camera itself.
		camera.release();
		return params;
	}

	static void idle(long ms) {
		// Runs every main-looper task due within the next ms milliseconds and moves the clock
		// forward by that much.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void buttonSwitchesTheFlashAndBlinkFollowsTheBar() {
		Camera.Parameters flash = camera(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		TorchActivity torch = Robolectric.buildActivity(TorchActivity.class).setup().get();
		// The first click should light the torch and the second should turn it off again.
		torch.findViewById(R.id.img_flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
		torch.findViewById(R.id.img_flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());

		torch.findViewById(R.id.img_blink).performClick();
		SeekBar bar = torch.findViewById(R.id.seekBar_blink);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.setProgress(150); // 200 ms a phase
		long[] toggles = new long[3];
		String mode = flash.getFlashMode();
		// Polls once per simulated millisecond and stores the uptime of the first three mode
		// changes. The 3000 ms cap ends the loop if the blink never toggles, and the assertions
		// then fail.
		for (int n = 0, ms = 0; n < 3 && ms < 3000; ms++, idle(1)) {
			if (!flash.getFlashMode().equals(mode)) {
				mode = flash.getFlashMode();
				toggles[n++] = SystemClock.uptimeMillis();
			}
		}
		// Starting from off, three toggles go torch, off, torch, so the last mode seen is torch.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mode);
		// Only the gaps between toggles are checked, because the first toggle's delay after the
		// click is not fixed.
		assertEquals(200, toggles[1] - toggles[0]);
		assertEquals(200, toggles[2] - toggles[1]);

		torch.findViewById(R.id.img_blink).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		// Two seconds with no further toggles shows that the blink really stopped and left the
		// torch off.
		idle(2000);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
		// stopped in a lit phase: blink again lights on its first tick, one second on
		torch.findViewById(R.id.img_blink).performClick();
		// 1100 ms covers the one-second lit phase described above.
		idle(1100);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
		// A camera with torch mode gets no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void cameraWithoutTorchModeSaysSoAndLightsNothing() {
		// These modes leave out torch mode, so the activity must refuse to light.
		Camera.Parameters flash = camera(Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF);
		TorchActivity torch = Robolectric.buildActivity(TorchActivity.class).setup().get();
		torch.findViewById(R.id.img_flash).performClick();
		assertEquals("Votre t\u00e9l\u00e9phone n'a pas de flash", ShadowToast.getTextOfLatestToast());
		// Blink refuses too: the bar stays hidden and the mode stays off.
		torch.findViewById(R.id.img_blink).performClick();
		idle(2000);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
		assertEquals(View.GONE, torch.findViewById(R.id.seekBar_blink).getVisibility());
		// Two toasts, one for each refused click.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void cameraWithoutFlashModesSaysSo() {
		// Removes the supported-modes key from the parameters altogether, not just its values.
		camera().remove("flash-mode-values");
		TorchActivity torch = Robolectric.buildActivity(TorchActivity.class).setup().get();
		torch.findViewById(R.id.img_blink).performClick();
		assertEquals("Votre t\u00e9l\u00e9phone n'a pas de flash", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheScreenKeepsALitTorchButFreesAnIdleCameraAndComingBackTakesItAgain() {
		Camera.Parameters flash = camera(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		ActivityController<TorchActivity> screen = Robolectric.buildActivity(TorchActivity.class).setup();
		// The activity's private camera field is read so that the test can check whether that same
		// camera is released.
		Camera used = ReflectionHelpers.getField(screen.get(), "camera");
		screen.get().findViewById(R.id.img_flash).performClick();
		// While the torch is lit, stopping the screen keeps the camera and the light.
		screen.pause().stop();
		assertFalse(shadowOf(used).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
		screen.restart().resume();
		// Turning the torch off before leaving lets the stop release the camera.
		screen.get().findViewById(R.id.img_flash).performClick();
		screen.pause().stop();
		assertTrue(shadowOf(used).isReleased());
		screen.restart().resume();
		// Lighting the torch after coming back needs a camera, so the screen must have opened one
		// again.
		screen.get().findViewById(R.id.img_flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
	}

	/** Opens a light screen from its button on the torch screen. */
	static <T extends Activity> ActivityController<T> open(TorchActivity torch, int button, Class<T> screen) {
		torch.findViewById(button).performClick();
		// Takes the intent that the torch screen started and checks its target. It then builds the
		// light screen from that same intent, so any extras reach it.
		Intent intent = shadowOf(torch).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static int background(Activity screen) {
		// The cast works only while the background is a plain colour; an image background would
		// throw ClassCastException.
		return ((ColorDrawable) screen.findViewById(R.id.r_layout).getBackground()).getColor();
	}

	static void closes(ActivityController<? extends Activity> screen, int closeButton) {
		Activity activity = screen.get();
		// A light screen shows at full brightness, 1.
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
		activity.findViewById(closeButton).performClick();
		assertTrue(activity.isFinishing());
		// After the stop, brightness goes back to -1, which lets the system setting decide, and
		// keep-screen-on is cleared.
		screen.pause().stop();
		assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void lightScreensShowAndClose() {
		camera(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		TorchActivity torch = Robolectric.buildActivity(TorchActivity.class).setup().get();

		ActivityController<LightActivity> light = open(torch, R.id.img_light, LightActivity.class);
		// The light screen holds a wake lock while it is shown.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		((SeekBar) light.get().findViewById(R.id.seekBar_light)).setProgress(50);
		// Progress 50 of the bar gives brightness 0.5.
		assertEquals(0.5f, light.get().getWindow().getAttributes().screenBrightness, 0);
		((SeekBar) light.get().findViewById(R.id.seekBar_light)).setProgress(100);
		// Progress was set back to 100 just before this, so closes() finds brightness 1 again.
		closes(light, R.id.close_light);
		// Closing the screen releases the wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		ActivityController<PoliceLightActivity> police = open(torch, R.id.img_police, PoliceLightActivity.class);
		idle(100);
		// The background is blue at 100 ms and red at 400 ms.
		assertEquals(Color.BLUE, background(police.get()));
		idle(300);
		assertEquals(Color.RED, background(police.get()));
		closes(police, R.id.close_light);

		ActivityController<ColorsLightActivity> colors = open(torch, R.id.img_colors, ColorsLightActivity.class);
		idle(100);
		int c = background(colors.get()); // each channel full or off, orange instead of black
		// For a channel in 0..255, value % 255 == 0 holds only for 0 and 255.
		assertTrue(c == Color.rgb(255, 100, 0) || c != Color.BLACK
				&& Color.red(c) % 255 == 0 && Color.green(c) % 255 == 0 && Color.blue(c) % 255 == 0);
		closes(colors, R.id.close_light);

		ActivityController<ArrawLightActivity> arrows = open(torch, R.id.img_arraw, ArrawLightActivity.class);
		// Picks the third arrow. The screen first shows white, then the arraw3 drawable, which is
		// checked by the resource it was made from.
		arrows.get().findViewById(R.id.img_arraw3).performClick();
		idle(100);
		assertEquals(Color.WHITE, background(arrows.get()));
		idle(300);
		assertEquals(R.drawable.arraw3, shadowOf(arrows.get().findViewById(R.id.r_layout).getBackground()).getCreatedFromResId());
		closes(arrows, R.id.close_arraw);
	}
}
