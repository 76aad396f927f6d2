/*
 * Robolectric tests of the status-bar prayer-time notification. The NotificationAdanTimes screen
 * toggles the option saved as "notification_times" and starts or stops NotificationService, which
 * posts notification 12335. The PrayerRows rule supplies the local time and the row checks. Each
 * test waits until the service's repeat_update thread sleeps before reading the notification, so
 * the first posting has been made.
 */
package zn.Bestapss2016.AdaanMaroc.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import zn.Bestapss2016.AdaanMaroc.NotificationAdanTimes;
import zn.Bestapss2016.AdaanMaroc.PrayerRows;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.SettingAdan;
import zn.Bestapss2016.AdaanMaroc.adandb.UtilsDB;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public PrayerRows rows = new PrayerRows();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Ticked and OK: the status notification shows the six times with asr (next at 14:00) bordered; unticked and OK removes it. */
    @Test
    public void onShowsSixTimesWithNextPrayerBorderedOffRemovesIt() throws Exception {
        rows.setLocalTime(14, 0, 30); // after every dohr and before every asr of the database
        SettingAdan.setPerString(app, "nomville_fr", "Oujda");
        // The box must open unchecked. Ticking it and pressing OK is expected to save "true" and
        // start the service.
        toggleAndOk(false);
        assertEquals("true", SettingAdan.getPerString(app, "notification_times"));
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create();
        PrayerRows.awaitSleeping(service.get().repeat_update);
        // The RemoteViews are inflated into a throwaway FrameLayout and compared with Oujda's
        // times from the database, and the asr row is expected to carry the border.
        PrayerRows.assertRows(shadowOf(nm).getNotification(12335).contentView.apply(app, new FrameLayout(app)),
                UtilsDB.getAthanTime(app, "Oujda"), R.id.wgt_layout_assr);

        toggleAndOk(true);
        assertEquals("false", SettingAdan.getPerString(app, "notification_times"));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The notification is checked only after destroy, because the screen just asks for the
        // stop.
        service.destroy();
        assertNull(shadowOf(nm).getNotification(12335));
    }

    /** Ticking the box and then No leaves the service stopped, as the saved option says. */
    @Test
    public void noUndoesTheToggle() {
        // Ticking and then pressing No must still end in a stop request, matching the unchanged
        // saved option.
        NotificationAdanTimes screen = Robolectric.buildActivity(NotificationAdanTimes.class).setup().get();
        screen.findViewById(R.id.checkBox_noti_setting).performClick();
        screen.findViewById(R.id.no_noti).performClick();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** A refresh replaces the times shown instead of piling more changes onto the notification. */
    @Test
    public void refreshesDoNotGrowTheNotification() throws Exception {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        PrayerRows.awaitSleeping(service.get().repeat_update);
        // The Parcel size of the RemoteViews is measured before and after a forced refresh. If
        // refreshes appended actions instead of replacing them, the second size would be larger.
        int size = size(shadowOf(nm).getNotification(12335).contentView);
        service.get().updateNotification(1);
        assertEquals(size, size(shadowOf(nm).getNotification(12335).contentView));
        service.destroy();
    }

    /**
     * Writes the views into a fresh Parcel and returns its size in bytes.
     */
    private static int size(RemoteViews views) {
        Parcel p = Parcel.obtain();
        views.writeToParcel(p, 0);
        return p.dataSize();
    }

    /**
     * shownChecked is the state the box must show on opening, which reflects the saved option. The
     * helper then clicks the box once and presses OK.
     */
    private void toggleAndOk(boolean shownChecked) {
        NotificationAdanTimes screen = Robolectric.buildActivity(NotificationAdanTimes.class).setup().get();
        CheckBox box = screen.findViewById(R.id.checkBox_noti_setting);
        assertEquals(shownChecked, box.isChecked());
        box.performClick();
        screen.findViewById(R.id.ok_noti).performClick();
    }
}
