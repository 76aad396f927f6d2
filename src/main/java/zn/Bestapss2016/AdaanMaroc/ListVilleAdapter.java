/*
 * Binds a list of city maps to the rows of a ListView. Each row shows the French name as plain
 * text and the Arabic name through ArabicUtilities. getView reuses recycled rows through a tag
 * that keeps both TextViews, so the findViewById lookups run once per inflated row.
 */
package zn.Bestapss2016.AdaanMaroc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class ListVilleAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Map<String, String>> listitem;
	/**
	 * Holds the tag of the row bound last; every getView call overwrites it before using it.
	 */
	MyTag holder = null;

	public ListVilleAdapter(Context c, ArrayList<Map<String, String>> listActualite) {
		super();
		this.inflater = LayoutInflater.from(c);
		this.listitem = listActualite;
	}

	public int getCount() {
		return listitem.size();
	}

	public Object getItem(int position) {
		return listitem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class MyTag {
		TextView titre_fr;
		TextView titre_ar;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			holder = new MyTag();
			v = inflater.inflate(R.layout.itemvilleliste, null);
			holder.titre_fr = (TextView) v.findViewById(R.id.nomvillefr);
			holder.titre_ar = (TextView) v.findViewById(R.id.nomvillear);
			v.setTag(holder);
		} else {
			holder = (MyTag) v.getTag();
		}

		// The cast needs each list entry to be a HashMap keyed by nomville_fr and nomville_ar,
		// which is how SelectionVille.putData builds them.
		HashMap<String, String> mapreserv = (HashMap<String, String>) listitem.get(position);
		holder.titre_fr.setText(mapreserv.get("nomville_fr"));
		ArabicUtilities.setTextArabicAdikr(v.getContext(), holder.titre_ar, mapreserv.get("nomville_ar"));

		return v;
	}

}
