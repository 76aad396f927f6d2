/*
 * Sets up a Music folder with two mp3 files and a text file, and gives each mp3 a 65-second
 * length. pick walks a settings screen through ListFileExplorer into AudioPlayerDialog and keeps
 * the explorer in a field. confirm then hands each result back by hand with receiveResult, because
 * activities built separately pass no results to each other. The remaining tests cover cancelling,
 * the seek buttons before loading, and the release of preview players in ListMoadinActivity.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adhan voice and alert sound taken from a file on the phone (ListFileExplorer, AudioPlayerDialog). */
@RunWith(RobolectricTestRunner.class)
public class SoundPickerTest {

    /**
     * The file both routes pick; the voice test then expects the adhan to play it.
     */
    private File second;
    /**
     * Set by pick and read by confirm and the cancel test, so pick must run first.
     */
    private ListFileExplorer explorer;

    @Before
    public void twoSoundsInAFolder() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File first = new File(music, "first.mp3");
        second = new File(music, "second.mp3");
        // notes.txt is left out of the Music listing that pick checks, so only the two mp3 files
        // are offered.
        for (File f : new File[] {first, second, new File(music, "notes.txt")}) {
            f.createNewFile();
        }
        // 65000 ms is what the player shows as "1:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    /**
     * Items are compared with plain strings, and folders show a trailing slash, as in "Music/".
     */
    private static List<Object> rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < a.getCount(); i++) {
            rows.add(a.getItem(i));
        }
        return rows;
    }

    /** "From phone", find, open Music, pick row `file`; answers the player opened on it; the explorer is kept. */
    private AudioPlayerDialog pick(Activity screen, int findButton, int file) {
        screen.findViewById(R.id.rb_from_phone).performClick();
        screen.findViewById(findButton).performClick();
        // The find button starts the explorer for a result; its intent is reused to build it.
        Intent toExplorer = shadowOf(screen).getNextStartedActivityForResult().intent;
        explorer = Robolectric.buildActivity(ListFileExplorer.class, toExplorer).setup().get();
        ListView files = explorer.findViewById(R.id.list_file_explorer);
        assertEquals(Arrays.asList("Music/"), rows(files));
        files.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("..", "first.mp3", "second.mp3"), rows(files));
        // Row 0 is "..", so row 1 is first.mp3 and row 2 is second.mp3.
        files.performItemClick(null, file, file);
        AudioPlayerDialog player = Robolectric.buildActivity(AudioPlayerDialog.class,
                shadowOf(explorer).getNextStartedActivityForResult().intent).setup().get();
        // Runs pending main-looper work so the prepared player can write its duration.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:05", ((TextView) player.findViewById(R.id.tv_player_duration)).getText().toString());
        return player;
    }

    /** OK in the player, its answer handed back through the explorer to the screen. */
    private void confirm(Activity screen, AudioPlayerDialog player) {
        player.findViewById(R.id.ok_audio_player).performClick();
        // Result data is passed as null, so what happens next rests on the result code and on what
        // each screen saves itself.
        shadowOf(explorer).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), null);
        assertTrue(explorer.isFinishing());
        shadowOf(screen).receiveResult(explorer.getIntent(), shadowOf(explorer).getResultCode(), null);
    }

    @Test
    public void bothRoutesStoreTheSecondFileAndTheAdhanPlaysIt() {
        ListMoadinActivity voice = Robolectric.buildActivity(ListMoadinActivity.class).setup().get();
        // Row 2 picks second.mp3.
        confirm(voice, pick(voice, R.id.btn_moadin_find, 2));
        assertEquals(second.getAbsolutePath(), SettingAdan.getPerString(voice, "adan_salat_from_phone_path"));
        voice.findViewById(R.id.ok_moadin).performClick();
        // 1 marks the phone file as the voice source.
        assertEquals(1, SettingAdan.getPerInt(voice, "adan_salat_from"));

        ShowAdanActivity adan = Robolectric.buildActivity(ShowAdanActivity.class,
                new Intent().putExtra("titre", "dohr")).setup().get();
        assertEquals(DataSource.toDataSource(second.getAbsolutePath()), shadowOf(adan.myMediaPlayer).getDataSource());
        assertTrue(adan.myMediaPlayer.isPlaying());

        ListSoundAlert alert = Robolectric.buildActivity(ListSoundAlert.class).setup().get();
        confirm(alert, pick(alert, R.id.btn_alert_sound_find, 2));
        assertEquals(second.getAbsolutePath(), SettingAdan.getPerString(alert, "alert_salat_from_phone_path"));
        alert.findViewById(R.id.ok__sound_alert).performClick();
        assertEquals(1, SettingAdan.getPerInt(alert, "alert_salat_from"));
    }

    @Test
    public void cancelInThePlayerStoresNothingAndFromPhoneWithoutAPathFallsBackToTheList() {
        ListMoadinActivity voice = Robolectric.buildActivity(ListMoadinActivity.class).setup().get();
        AudioPlayerDialog player = pick(voice, R.id.btn_moadin_find, 1);
        player.findViewById(R.id.no_audio_player).performClick();
        shadowOf(explorer).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), null);
        // After cancel the explorer stays open, so the user can keep browsing.
        assertFalse(explorer.isFinishing());
        assertEquals("", SettingAdan.getPerString(voice, "adan_salat_from_phone_path"));

        // ".." goes back up to external storage.
        ListView files = explorer.findViewById(R.id.list_file_explorer);
        files.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Music/"), rows(files));

        // "From phone" is still checked but no path is stored: OK keeps the bundled list.
        voice.findViewById(R.id.ok_moadin).performClick();
        // 0 selects the bundled list; the reopened screen shows that list and hides the find
        // layout.
        assertEquals(0, SettingAdan.getPerInt(voice, "adan_salat_from"));
        ListMoadinActivity again = Robolectric.buildActivity(ListMoadinActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.listmoadin).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.find_moadin_layout).getVisibility());
    }

    /** Fast-forward and rewind while the sound is still loading (length still 0) leave the player open at 0:00. */
    @Test
    public void seekButtonsBeforeTheSoundIsReadyDoNothing() {
        // Replaces the 65-second entry for second.mp3 with length 0 and a negative preparation
        // delay, so preparation does not complete by itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(0, -1));
        AudioPlayerDialog player = Robolectric.buildActivity(AudioPlayerDialog.class,
                new Intent().putExtra("path", second.getAbsolutePath())).setup().get();
        player.findViewById(R.id.btn_player_ff).performClick();
        player.findViewById(R.id.btn_player_rew).performClick();
        assertEquals("0:00", ((TextView) player.findViewById(R.id.tv_player_current)).getText().toString());
    }

    /** Each voice tapped replaces and releases the previous preview; leaving the screen releases the last one. */
    @Test
    public void previewsAreReleased() {
        // Every source gets 60 seconds, so each tapped row can build a preview.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<ListMoadinActivity> c = Robolectric.buildActivity(ListMoadinActivity.class).setup();
        c.get().lv.performItemClick(null, 0, 0);
        MediaPlayer first = c.get().myMediaPlayer;
        c.get().lv.performItemClick(null, 1, 1);
        // END means release() was called on the first preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer last = c.get().myMediaPlayer;
        // Destroy alone has to release the last preview, since no further tap replaces it.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }
}
