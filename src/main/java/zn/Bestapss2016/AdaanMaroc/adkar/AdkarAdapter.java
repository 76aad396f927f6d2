/*
 * Shows each category map's titre value in an item_adkar row. Rows are recycled: the TextView is
 * found once and cached in the row's tag.
 */
package zn.Bestapss2016.AdaanMaroc.adkar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;

public class AdkarAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Map<String, String>> listitem;
	/**
	 * Shared across calls, and valid only for the row getView is currently binding.
	 */
	MyTag holder = null;

	private class MyTag {
		TextView titre;

	}

	public AdkarAdapter(Context context, ArrayList<Map<String, String>> list) {
		inflater = LayoutInflater.from(context);
		listitem = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MyTag();

			convertView = inflater.inflate(R.layout.item_adkar, null);

			holder.titre = (TextView) convertView
					.findViewById(R.id.tv_adkar_item);
			convertView.setTag(holder);
		} else {
			holder = (MyTag) convertView.getTag();
		}

		// Items must be HashMap instances for this cast. The title is set on every bind, so a
		// recycled view never keeps the previous one.
		HashMap<String, String> map = (HashMap<String, String>) listitem
				.get(position);

		ArabicUtilities.setTextArabicAdikr(convertView.getContext(),
				holder.titre, map.get("titre"));

		return convertView;
	}
}
