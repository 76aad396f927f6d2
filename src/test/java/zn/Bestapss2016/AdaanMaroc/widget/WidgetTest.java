/*
 * Robolectric test that places the prayer-time widget, runs its update service, and checks the
 * rendered widget at 14:00 and again after a screen-on broadcast at 23:00. AppWidgetManager's
 * service is replaced by a proxy, so provider-wide updates reach the placed widget. The expected
 * times come from UtilsDB for the same city the settings name. The PrayerRows rule sets the local
 * time and checks the six time rows.
 */
package zn.Bestapss2016.AdaanMaroc.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import zn.Bestapss2016.AdaanMaroc.HeureAdan;
import zn.Bestapss2016.AdaanMaroc.PrayerRows;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.SettingAdan;
import zn.Bestapss2016.AdaanMaroc.adandb.UtilsDB;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public PrayerRows rows = new PrayerRows();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Placed at 14:00: date, six times, asr bordered and the time left to it; at 23:00 (screen on) tomorrow's sobh. */
    @Test
    public void placedWidgetShowsDateTimesNextPrayerAndTimeLeft() throws Exception {
        rows.setLocalTime(14, 0, 30); // after every dohr and before every asr of the database
        // Stores Tanger under nomville_fr; the expected times below are read for the same city.
        SettingAdan.setPerString(app, "nomville_fr", "Tanger");
        HeureAdan h = UtilsDB.getAthanTime(app, "Tanger"); // also opens the database before the service's two threads do
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Robolectric drops an update addressed to a provider; the system's widget host applies it to its widgets,
        // one update at a time (the service updates from its thread and from the main thread).
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[] {IAppWidgetService.class}, (proxy, method, args) -> {
                    // Forwards each provider-wide update to all of that provider's widget ids.
                    // Every other service call does nothing.
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        synchronized (manager) {
                            manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                        }
                    }
                    return null;
                }));
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Placing the widget makes its provider start the service. That start intent is taken from
        // the shadow application and run by hand.
        int id = widgets.createWidget(AthanWidgetProvider.class, R.layout.widget_layout);
        ServiceController<AthanWidgetService> service = Robolectric.buildService(AthanWidgetService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits for repeat_update to reach its sleep before the view is read.
        PrayerRows.awaitSleeping(service.get().repeat_update);

        View w = widgets.getViewFor(id);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(w, R.id.wgt_tv_date));
        // Checks the six times, with asr as the bordered row.
        PrayerRows.assertRows(w, h, R.id.wgt_layout_assr);
        assertEquals(ArabicUtilities.reshape("العصر"), text(w, R.id.wgt_tv_next_prayer));
        // Time left counts from 14:01, one minute past the 14:00:30 clock. For example, asr at
        // 16:30 gives 990 - 841 = 149, shown as "2:29".
        assertEquals(left(h.getAsr().getHeureMinutes() - (14 * 60 + 1)), text(w, R.id.text_titre_volume));

        rows.setLocalTime(23, 0, 30); // after every isha
        // The screen-on broadcast makes the service update the widget. Idling the main looper
        // applies that update.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        w = widgets.getViewFor(id);
        h = UtilsDB.getAthanTime(app, "Tanger");
        PrayerRows.assertRows(w, h, R.id.wgt_layout_sobh);
        assertEquals(ArabicUtilities.reshape("الصبح"), text(w, R.id.wgt_tv_next_prayer));
        // Tomorrow's sobh adds a day of 1440 minutes. For example, sobh at 05:30 gives 330 + 1440
        // - 1381 = 389, shown as "6:29".
        assertEquals(left(h.getSobh().getHeureMinutes() + 24 * 60 - (23 * 60 + 1)), text(w, R.id.text_titre_volume));
        service.destroy();
    }

    private static String left(int minutes) {
        // Hours are unpadded and minutes take two digits: 65 gives "1:05".
        return minutes / 60 + ":" + String.format("%02d", minutes % 60);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
