/*
 * Shows the adkar of one category as swipeable pages, one fragment per dikr, with a page counter
 * and left/right arrows. The category id comes from the id_cat extra, or "0" when there are no
 * extras. The title and the texts for that id are read from MyDatabase. The arrows move one page
 * and are hidden at either end. The counter reads current/total, and both are updated on each page
 * change.
 */
package zn.Bestapss2016.AdaanMaroc.adkar;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.adandb.MyDatabase;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class DikarActivity extends FragmentActivity {
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Replaced in onCreate by the cursor's row count, which equals the number of pages the adapter
	 * returns.
	 */
	private int NUM_PAGES = 1;
	private ImageButton btn_left, btn_right;
	String id_catg = "0";
	String titre_catg = "";
	TextView  txt_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dikr);

		if (getIntent().getExtras() != null) {
			id_catg = getIntent().getExtras().getString("id_cat");
		}
		TextView titre_cat = (TextView) findViewById(R.id.tv_dikr_cat);
		final MyDatabase db = new MyDatabase(this);
		titre_catg = db.getCategorieTitre(id_catg);
		ArabicUtilities.setTextArabicAdikr(this, titre_cat, titre_catg);
		Cursor Categ_adkar = db.getAdkars(id_catg);
		ArrayList<String> adkar = new ArrayList<String>();

		if (Categ_adkar.moveToFirst()) {
			do {

				adkar.add(Categ_adkar.getString(Categ_adkar
						.getColumnIndex("dikr")));
			} while (Categ_adkar.moveToNext());
		}
		// Read before close. For example, 5 rows give a counter of "1/5" and hide the right arrow
		// on index 4.
		NUM_PAGES = Categ_adkar.getCount();
		Categ_adkar.close();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),adkar);
		mPager.setAdapter(mPagerAdapter);
		// true reverses the drawing order, so the page on the left is drawn above the one fading
		// in behind it.
		mPager.setPageTransformer(true, new DepthPageTransformer());
		
		 txt_num=(TextView)findViewById(R.id.tv_adkar_num);
		txt_num.setText(Integer.toString(mPager.getCurrentItem()+1)+"/"+NUM_PAGES);
		btn_left = (ImageButton) findViewById(R.id.adkar_go_l);
		btn_right = (ImageButton) findViewById(R.id.adkar_go_r);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// getCurrentItem already returns the newly selected page here.
				if (mPager.getCurrentItem() == 0) {
					btn_left.setVisibility(View.INVISIBLE);
				} else {
					btn_left.setVisibility(View.VISIBLE);
				}
				if (mPager.getCurrentItem() == NUM_PAGES - 1) {
					btn_right.setVisibility(View.INVISIBLE);
				} else {
					btn_right.setVisibility(View.VISIBLE);
				}
				txt_num.setText(Integer.toString(mPager.getCurrentItem()+1)+"/"+NUM_PAGES);
			}
		});

		// Sets the initial arrow state, since onPageSelected only fires on a change. With a single
		// dikr both arrows start hidden. With no rows NUM_PAGES - 1 is -1, so the right arrow
		// shows, but its click check never moves the pager.
		if (mPager.getCurrentItem() == 0) {
			btn_left.setVisibility(View.INVISIBLE);
		} else {
			btn_left.setVisibility(View.VISIBLE);
		}
		if (mPager.getCurrentItem() == NUM_PAGES - 1) {
			btn_right.setVisibility(View.INVISIBLE);
		} else {
			btn_right.setVisibility(View.VISIBLE);
		}

		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bounds check keeps the index within 0..NUM_PAGES-1.
				if (mPager.getCurrentItem() < NUM_PAGES - 1) {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}

			}
		});

		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPager.getCurrentItem() > 0) {
					mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				}

			}
		});
	}

	/**
	 * One ScreenSlidePageFragment a page, one page for each dikr of the category.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The state adapter may destroy off-screen fragments and rebuild them from their
		 * arguments.
		 */
		private ArrayList<String> adkar;

		public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<String> adkar) {
			super(fm);
			this.adkar = adkar;
		}

		@Override
		public Fragment getItem(int position) {
			return ScreenSlidePageFragment.newInstance(position, adkar.get(position));
		}

		@Override
		public int getCount() {
			return adkar.size();
		}
	}

	/**
	 * Shrinks pages toward MIN_SCALE and fades them as they leave the centre; pages beyond one
	 * width are transparent. At position 0.1 the scale is 0.9 and alpha is 0.5 + (0.05/0.15) × 0.5
	 * ≈ 0.67. From 0.15 out to 1 the scale stays 0.85 and alpha stays 0.5.
	 */
	@SuppressLint("NewApi")
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// The translation partly offsets the shrink. For example, width 1000, height 1600
				// and scale 0.9 give a horizontal margin of 50 and a vertical margin of 80, so a
				// left page moves by 50 - 40 = 10.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * The left page slides as usual, while the right page stays in place, fading and shrinking
	 * toward MIN_SCALE. At position 0.5, alpha is 0.5, a translation of -0.5 × width cancels the
	 * slide, and the scale is 0.75 + 0.25 × 0.5 = 0.875.
	 */
	@SuppressLint("NewApi")
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
										// Use the default slide transition when
										// moving to the left page
				view.setAlpha(1);
				// Resetting alpha, translation and scale clears values left on this view from when
				// it sat on the right.
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
										// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

}
