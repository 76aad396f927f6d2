/*
 * Robolectric test of the adkar screens: the category list, the reader it opens for one category,
 * and the list's settings button. The reader is checked through its counter text, the visibility
 * of its two arrows, and the text of the page fragment whose position equals the pager's current
 * item.
 */
package zn.Bestapss2016.AdaanMaroc.adkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import zn.Bestapss2016.AdaanMaroc.AdkarAlarm_Activity;
import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

@RunWith(RobolectricTestRunner.class)
public class AdkarReaderTest {

	/** Categories from the database; one opens on its first dikr at 1/N; the arrows page and hide at the ends. */
	@Test
	public void categoryPagesThroughItsAdkar() {
		AdkarActivity list = Robolectric.buildActivity(AdkarActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listadkar);
		ShadowLooper.idleMainLooper();
		// Four categories are expected from the database, and the one at index 2 is opened below.
		assertEquals(4, lv.getChildCount());
		assertEquals(ArabicUtilities.reshape("الصباح"),
				((TextView) lv.getChildAt(2).findViewById(R.id.tv_adkar_item)).getText().toString());

		shadowOf(lv).performItemClick(2);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DikarActivity.class.getName(), open.getComponent().getClassName());
		DikarActivity reader = Robolectric.buildActivity(DikarActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(ArabicUtilities.reshape("الصباح"), text(reader, R.id.tv_dikr_cat));
		// On page 1 of 5 the left arrow is hidden and the right one is shown.
		assertPage(reader, "1/5", View.INVISIBLE, View.VISIBLE);
		assertTrue(shownDikr(reader).startsWith(ArabicUtilities.reshape("أصبحنا وأصبح الملك لله")));

		View right = reader.findViewById(R.id.adkar_go_r);
		right.performClick();
		ShadowLooper.idleMainLooper();
		assertPage(reader, "2/5", View.VISIBLE, View.VISIBLE);
		assertTrue(shownDikr(reader).startsWith(ArabicUtilities.reshape("اللهم بك أصبحنا")));
		// Three presses go from 2/5 to 5/5, and the fourth press lands past the end.
		for (int i = 0; i < 4; i++) {
			right.performClick(); // the last press is past the end and must be ignored
			ShadowLooper.idleMainLooper();
		}
		// On the last page only the left arrow shows, and one press left goes back to 4/5 with
		// both arrows shown.
		assertPage(reader, "5/5", View.VISIBLE, View.INVISIBLE);
		reader.findViewById(R.id.adkar_go_l).performClick();
		ShadowLooper.idleMainLooper();
		assertPage(reader, "4/5", View.VISIBLE, View.VISIBLE);

		// The gear button on the category list is expected to open AdkarAlarm_Activity.
		list.findViewById(R.id.imgb_adkar_layout_setting).performClick();
		assertEquals(AdkarAlarm_Activity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks the counter text and the visibility of the left and right arrows in one call.
	 */
	private static void assertPage(DikarActivity reader, String counter, int left, int right) {
		assertEquals(counter, text(reader, R.id.tv_adkar_num));
		assertEquals(left, reader.findViewById(R.id.adkar_go_l).getVisibility());
		assertEquals(right, reader.findViewById(R.id.adkar_go_r).getVisibility());
	}

	private static String text(DikarActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Looks through the support fragment manager for the page whose position matches the pager's
	 * current item, because neighbouring pages may be held too. Returns null if none matches.
	 * Every fragment is cast to ScreenSlidePageFragment, so any other kind would throw.
	 */
	private static String shownDikr(DikarActivity reader) {
		int current = ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem();
		for (Fragment f : reader.getSupportFragmentManager().getFragments())
			if (((ScreenSlidePageFragment) f).getPosition() == current)
				return ((TextView) f.getView().findViewById(R.id.tv_adkar)).getText().toString();
		return null;
	}
}
