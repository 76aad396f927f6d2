/*
 * Robolectric tests of the adhan download list, the audio player it opens, the cancel screen
 * reached from a notification, and DownloadTask. The offline and online tests differ in the
 * connection state the ConnectivityManager shadow reports and in whether .mp3 files already sit in
 * the AdanMaroc folder. With a file there, the player plays it and offers deletion. Without one,
 * the player streams the row's url and queues a system download. The DownloadTask tests run a
 * local HTTP server on a free port to serve a whole, paused or broken body, then check the file
 * left in AdanMaroc and the notification with the task's id.
 */
package zn.Bestapss2016.AdaanMaroc.adandownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

@RunWith(RobolectricTestRunner.class)
public class AdanDownloaderTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * This is the folder where local copies are looked for and written. localCopy and the
	 * DownloadTask checks all expect a name to map to <name>.mp3 inside it.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "AdanMaroc");

	/** Offline: marks on local copies, the player plays a copy, no copy asks for internet, deletes ask first. */
	@Test
	public void offlineListPlaysLocalCopiesAndDeletes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and wifi are both reported disconnected, so the screen sees no connection
		// whichever type it checks.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		// Empty files are enough here. The list only needs the names to exist, and the player gets
		// its length from the media info registered below.
		File local = localCopy("adamboskhor"), other = localCopy("ahmedbatal");
		ActivityController<AdanDownloader> screen = Robolectric.buildActivity(AdanDownloader.class).setup();
		AdanDownloader list = screen.get();
		ListView lv = (ListView) list.findViewById(R.id.listView_downloader);
		// Runs work posted to the main looper, so the rows are laid out before they are read.
		ShadowLooper.idleMainLooper();
		assertEquals(ArabicUtilities.reshape("أحمد فخرو"), text(lv.getChildAt(0), R.id.tv_item_downloader_titre1));
		assertEquals(ArabicUtilities.reshape("قطر"), text(lv.getChildAt(0), R.id.tv_item_downloader_lieu));
		// Row 0 has no local copy, so its mark is hidden. Row 1 is the first copy just created,
		// and row 2 is the second.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.img_downlaod_valide).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.img_downlaod_valide).getVisibility());

		// Clicking the row without a copy while offline starts no activity and only shows a
		// dialog.
		shadowOf(lv).performItemClick(0);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(ArabicUtilities.reshape("المرجو تشغيل الانترنت"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(lv).performItemClick(1);
		Intent play = shadowOf(list).getNextStartedActivity();
		// 75000 ms is registered for the local path before the player is built, and the player is
		// expected to show it as 1:15 (75 s = 1 min 15 s).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new MediaInfo(75000, 0));
		AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, play).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).getState());
		assertEquals(DataSource.toDataSource(local.getAbsolutePath()), shadowOf(player.mediaPlayer).getDataSource());
		assertEquals("1:15", text(player.getWindow().getDecorView(), R.id.tv_player_duration));
		// With a local copy, the player's download button deletes it after a positive answer, and
		// the player then finishes.
		player.findViewById(R.id.btn_player_download).performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertFalse(local.exists());
		assertTrue(player.isFinishing());
		// Pausing and resuming the list makes it refresh its marks, and the next check expects row
		// 1's mark to be gone.
		screen.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.img_downlaod_valide).getVisibility());

		// A tap on a visible mark asks first. NO keeps the file; YES removes it and hides the
		// mark.
		View mark = lv.getChildAt(2).findViewById(R.id.img_downlaod_valide);
		mark.performClick();
		confirm(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(other.exists());
		mark.performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertFalse(other.exists());
		assertEquals(View.GONE, mark.getVisibility());
	}

	/** Online with no copy: the player streams the row's url and download asks the system for AdanMaroc/<file_name>.mp3. */
	@Test
	public void onlineStreamsAndQueuesTheDownload() {
		AdanDownloader list = Robolectric.buildActivity(AdanDownloader.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView_downloader);
		ShadowLooper.idleMainLooper();
		shadowOf(lv).performItemClick(0);
		Intent play = shadowOf(list).getNextStartedActivity();
		// This is row 0's url. The intent extra must carry it unchanged, and the player must
		// stream exactly this source.
		String url = "http://audio3.islamweb.net/Adan/1330868.mp3";
		assertEquals(url, play.getStringExtra("url"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(180000, 0));
		AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, play).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(player.mediaPlayer).getDataSource());

		// Without a local copy, the button is expected to queue exactly one DownloadManager
		// request from that url to ahmedfakhor.mp3 in the folder, and then disable itself.
		player.findViewById(R.id.btn_player_download).performClick();
		ShadowDownloadManager dm = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
		assertEquals(Uri.parse(url), request.getUri());
		assertEquals(Uri.fromFile(new File(dir, "ahmedfakhor.mp3")), request.getDestination());
		assertFalse(player.findViewById(R.id.btn_player_download).isEnabled());
	}

	/** DownloadTask fetches the whole file; cancelling from its notification stops it and removes the partial file. */
	@Test
	public void downloadTaskCompletesOrIsCancelledFromItsNotification() throws Exception {
		dir.mkdirs();
		// half opens once the first 2048 bytes of slow.mp3 have been sent. go holds back the rest
		// of that body until the test has confirmed the cancel.
		final CountDownLatch half = new CountDownLatch(1), go = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back below to build the base url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The length is announced as 4096 but written in two 2048-byte halves, so a complete
			// file must measure 4096 bytes.
			ex.sendResponseHeaders(200, 4096);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[2048]);
			out.flush();
			if (ex.getRequestURI().getPath().equals("/slow.mp3")) {
				half.countDown();
				try {
					go.await(60, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			out.write(new byte[2048]);
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// The whole download must finish within 60 s, and notification 7 must be gone
			// afterwards.
			new DownloadTask(ctx, 7, "full").execute(base + "full.mp3", "full").get(60, TimeUnit.SECONDS);
			ShadowLooper.idleMainLooper();
			assertEquals(4096, new File(dir, "full.mp3").length());
			assertNull(shadowOf(nm).getNotification(7));

			DownloadTask slow = new DownloadTask(ctx, 8, "slow");
			slow.execute(base + "slow.mp3", "slow");
			assertTrue(half.await(60, TimeUnit.SECONDS));
			// Waits up to 1000 × 10 ms = 10 s for the task to create the partial file, because it
			// may appear after the server has sent its first half.
			for (int i = 0; i < 1000 && !new File(dir, "slow.mp3").exists(); i++)
				Thread.sleep(10);
			assertTrue(new File(dir, "slow.mp3").exists());
			// Builds the cancel screen from the intent saved in notification 8's content
			// PendingIntent, as a tap on that notification would.
			Intent cancel = shadowOf(shadowOf(nm).getNotification(8).contentIntent).getSavedIntent();
			Robolectric.buildActivity(CancelDownloader.class, cancel).setup();
			confirm(AlertDialog.BUTTON_POSITIVE);
			// The second half is released only after the cancel is confirmed, so the task is still
			// reading when it is cancelled.
			go.countDown();
			slow.get(60, TimeUnit.SECONDS);
			ShadowLooper.idleMainLooper();
			assertFalse(new File(dir, "slow.mp3").exists());
			assertNull(shadowOf(nm).getNotification(8));
		} finally {
			// Releases the handler even when an assertion has failed, so it is not left blocked
			// for up to 60 s.
			go.countDown();
			server.stop(0);
		}
	}

	/** A connection cut mid-download leaves no partial file and the task reports the failure. */
	@Test
	public void downloadTaskCutMidwayLeavesNoFile() throws Exception {
		dir.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Length 0 asks for a body of unknown length. Throwing after the first 2048 bytes ends
			// the exchange before the body is properly closed, so the client sees a broken
			// transfer.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[2048]);
			ex.getResponseBody().flush();
			throw new IOException("cut");
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.mp3";
			// The task must return false for the broken transfer and leave no cut.mp3 behind.
			assertEquals(false, new DownloadTask(ctx, 9, "cut").execute(url, "cut").get(60, TimeUnit.SECONDS));
			assertFalse(new File(dir, "cut.mp3").exists());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Creates the folder if needed and an empty <name>.mp3 in it. An existing file of that name is
	 * truncated to zero bytes.
	 */
	private File localCopy(String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name + ".mp3");
		new FileOutputStream(f).close();
		return f;
	}

	/**
	 * Clicks one button of the latest dialog, then runs the posted main-looper work so the click's
	 * effects are visible to the next assertion.
	 */
	private static void confirm(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
