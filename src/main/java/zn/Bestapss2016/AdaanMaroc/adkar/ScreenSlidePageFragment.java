/*
 * One pager page showing a single dikr text. newInstance stores the position and text in the
 * arguments bundle. The framework keeps that bundle when it recreates the fragment, and
 * onCreateView reads the text back from it.
 */
package zn.Bestapss2016.AdaanMaroc.adkar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class ScreenSlidePageFragment extends Fragment {

	public static ScreenSlidePageFragment newInstance(int Position, String dikr) {
		ScreenSlidePageFragment f = new ScreenSlidePageFragment();
		Bundle b = new Bundle();
		b.putInt("position", Position);
		b.putString("dikr", dikr);
		f.setArguments(b);

		return f;
	}

	public int getPosition() {
		return getArguments().getInt("position");
	}

	public String getDikr() {
		return getArguments().getString("dikr");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.slide_dikr, container, false);
		TextView txt_dikr = (TextView) v.findViewById(R.id.tv_adkar);
		ArabicUtilities.setTextArabicAdikr(inflater.getContext(), txt_dikr,
				getDikr());
		// Lets a dikr longer than the page scroll inside its TextView.
		txt_dikr.setMovementMethod(new ScrollingMovementMethod());
		return v;

	}
}
