/*
 * Shows row maps as list items with a name, a vicinity and a distance. It wraps the list object it
 * is given, so changes to that list appear after notifyDataSetChanged. getView reuses recycled
 * item views through a MyTag holder kept in the view's tag, reshapes Arabic text and formats the
 * distance.
 */
package zn.Bestapss2016.AdaanMaroc.prochesmosquees;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class MosqueesAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Reassigned on every getView call to the holder of the view being filled.
	 */
	MyTag holder = null;
	ArrayList<Map<String, String>> listitem;
	/**
	 * One decimal for the km form; 2360 m shows as 2.4 km.
	 */
	DecimalFormat df = new DecimalFormat("0.0");

	public MosqueesAdapter(Context c, ArrayList<Map<String, String>> list) {
		inflater = LayoutInflater.from(c);
		listitem = list;
	}

	public int getCount() {
		return listitem.size();
	}

	public Object getItem(int position) {
		return listitem.get(position);
	}

	/**
	 * The position itself serves as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A fresh view is inflated and its three TextViews are looked up once; recycled views
		// bring their holder back through the tag.
		if (view == null) {
			holder = new MyTag();
			view = inflater.inflate(R.layout.item_mosquees, null);

			holder.titre1 = (TextView) view.findViewById(R.id.tv_mosquee_titre1);
			holder.titre2 = (TextView) view.findViewById(R.id.tv_mosquee_titre2);
			holder.distance = (TextView) view.findViewById(R.id.tv_mosquee_radius);

			view.setTag(holder);
		} else {
			holder = (MyTag) view.getTag();
		}
		HashMap<String, String> map = (HashMap<String, String>) listitem .get(position);
		String titre1 = map.get("name");
		String lieu = map.get("lieu");
		// The stored distance is in meters, and every row needs a parsable distance string.
		double distance = Double.valueOf(map.get("distance"));

		// Only text with Arabic letters goes through reshapeSentence; other text is shown as it
		// is.
		if (ArabicUtilities.hasArabicLetters(titre1))
			holder.titre1.setText(ArabicUtilities.reshapeSentence(titre1));
		else
			holder.titre1.setText(titre1);
		if (ArabicUtilities.hasArabicLetters(lieu))
			holder.titre2.setText(ArabicUtilities.reshapeSentence(lieu));
		else
			holder.titre2.setText(lieu);
		
		// Under 1000 m the meters are cut to a whole number, so 856.7 shows as 856 m.
		if (distance<1000)
			holder.distance.setText((int)distance+" m");
		else
			holder.distance.setText(df.format(distance/1000.0)+" km");
		return view;
	}

	private class MyTag {
		TextView titre1;
		TextView titre2;
		TextView distance;
	}

}
