/*
 * Robolectric tests of the adhan volume screen. setUp gives every media source a 60-second length,
 * sets the music stream to 3 and the stored adhan volume to 7, so the stored value, the live
 * stream volume and the restored one can each be told apart. Each test moves the seek bar, presses
 * OK or NO, and then reads back the preference, the AudioManager stream volume and the source of
 * the screen's private player.
 */
package zn.Bestapss2016.AdaanMaroc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        // Every data source reports 60000 ms, so the preview player can prepare and start whatever
        // uri the screen picks.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // 3 differs from both the stored 7 and the later 11, so the final check that the stream is
        // back at 3 passes only if the screen restores it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SettingAdan.setPerInt(app, "volume_adan", 7);
    }

    /** The preview plays at the stored volume; moving the bar and OK stores it; leaving restores the music volume. */
    @Test
    public void okStoresTheChosenVolume() {
        ActivityController<VolumActivity> c = Robolectric.buildActivity(VolumActivity.class).setup();
        SeekBar bar = c.get().findViewById(R.id.seekBar_volume_adan);
        assertEquals(7, bar.getProgress());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/azan1"), playing(c.get()));

        // Moving the bar is expected to change the live music stream at once, before OK is
        // pressed.
        bar.setProgress(11);
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        c.get().findViewById(R.id.ok_volume).performClick();
        assertTrue(c.get().isFinishing());
        // Pausing and stopping the activity is where the music volume is expected to return to 3,
        // while the stored 11 must survive.
        c.pause().stop();
        assertEquals(11, SettingAdan.getPerInt(app, "volume_adan"));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A chosen downloaded adhan whose file is gone falls back to azan1; NO keeps the stored volume. */
    @Test
    public void missingAdhanFileFallsBackAndNoKeepsVolume() {
        // The stored name matches no file, and opening the screen is expected to rewrite the
        // preference to azan1.
        SettingAdan.setPerString(app, "adan_moadin", "gone_adhan");
        ActivityController<VolumActivity> c = Robolectric.buildActivity(VolumActivity.class).setup();
        assertEquals("azan1", SettingAdan.getPerString(app, "adan_moadin"));
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/azan1"), playing(c.get()));
        ((SeekBar) c.get().findViewById(R.id.seekBar_volume_adan)).setProgress(2);
        c.get().findViewById(R.id.no_volume).performClick();
        // NO keeps the stored 7 even though the bar was moved to 2.
        assertEquals(7, SettingAdan.getPerInt(app, "volume_adan"));
    }

    /**
     * Reads the private field myMediaPlayer by reflection, fails unless it is playing, and returns
     * its source uri. Renaming that field breaks this helper only at run time.
     */
    private static Uri playing(VolumActivity a) {
        MediaPlayer mp = ReflectionHelpers.getField(a, "myMediaPlayer");
        assertTrue(mp.isPlaying());
        return shadowOf(mp).getSourceUri();
    }
}
