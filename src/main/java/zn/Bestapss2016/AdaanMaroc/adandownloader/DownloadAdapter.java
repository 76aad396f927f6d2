/*
 * Binds a list of maps with the keys titre, lieu and file_name to item_downloader rows. Each row
 * shows the title and an optional place after a dash. A check icon appears only when <external
 * storage>/AdanMaroc/<file_name>.mp3 exists, which is the same path DownloadTask writes to.
 * Tapping the icon opens a dialog whose positive button deletes that file and hides the icon.
 */
package zn.Bestapss2016.AdaanMaroc.adandownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zn.Bestapss2016.AdaanMaroc.R;
import zn.Bestapss2016.AdaanMaroc.arabic.ArabicUtilities;
import zn.Bestapss2016.AdaanMaroc.utils.Utils;

public class DownloadAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Map<String, String>> listitem;
	private Context context;
	/**
	 * This field is reused for every row and only refers to the current row's holder while getView
	 * runs.
	 */
	MyTag holder = null;
	private  File path_file;
	/**
	 * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class MyTag {
		TextView titre;
		TextView lieu;
		TextView trait;
		ImageView img_valide;

	}

	public DownloadAdapter(Context _context,
			ArrayList<Map<String, String>> list) {
		inflater = LayoutInflater.from(_context);
		listitem = list;
		context=_context;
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

			convertView = inflater.inflate(R.layout.item_downloader, null);

			holder.titre = (TextView) convertView
					.findViewById(R.id.tv_item_downloader_titre1);
			holder.lieu = (TextView) convertView
					.findViewById(R.id.tv_item_downloader_lieu);
			holder.trait = (TextView) convertView
					.findViewById(R.id.tv_item_downloader_trait);
			holder.img_valide=(ImageView)convertView.findViewById(R.id.img_downlaod_valide);
			convertView.setTag(holder);
		} else {
			holder = (MyTag) convertView.getTag();
		}

		// Items must be HashMap instances for this cast. Each item also needs a non-null lieu,
		// because equals is called on it.
		final HashMap<String, String> map = (HashMap<String, String>) listitem
				.get(position);
		final String file_name=map.get("file_name");
		 String lieu=map.get("lieu");
		ArabicUtilities.setTextArabicAdikr(convertView.getContext(),
				holder.titre, map.get("titre"));
	   if(!lieu.equals("")){
	    	ArabicUtilities.setTextArabicAdikr(convertView.getContext(),
					holder.lieu,lieu);
			holder.trait.setText("-");
	   }else{
			// recycled rows must not keep the previous item's place
			holder.lieu.setText("");
			holder.trait.setText("");
	   }
		ArabicUtilities.setTextArabicAdikr(convertView.getContext(),
				holder.titre, map.get("titre"));
	     // The path is checked on every bind, so the icon reflects files added or deleted since
	     // the row was last shown.
	     path_file = new File(Environment.getExternalStorageDirectory(), "/AdanMaroc/"+ file_name  +".mp3");
		
		if(path_file.exists()){
			holder.img_valide.setVisibility(View.VISIBLE);
			// The listener receives this row's File and icon now. path_file is overwritten by the
			// next bind, so the listener cannot rely on the field.
			holder.img_valide.setOnClickListener(new MyOnClickListener(context, path_file,holder.img_valide));
					
		}else{
			// Hiding the icon keeps a recycled row from showing a check that belonged to another
			// file.
			holder.img_valide.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Confirms and then deletes one file. Because it holds its own File and icon, each click acts
	 * on the file its row was bound to.
	 */
	private class MyOnClickListener implements View.OnClickListener{
        private AlertDialog.Builder builder;
		private Context _context;
		ImageView img_valide;
		File pathfile;
		public MyOnClickListener(Context context,File _pathfile,ImageView _img_valide) {
			_context=context;
			pathfile=_pathfile;
			img_valide=_img_valide;
		}

		@Override
		public void onClick(View view) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(ArabicUtilities
					.reshapeSentence("هل أنت متأكد من أنك تريد حذف هذا الملف ؟"))
					.setPositiveButton(ArabicUtilities.reshapeSentence("نعم"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Utils.log(pathfile.getAbsolutePath());
									// The icon is hidden only when delete returns true. Otherwise
									// the row keeps showing the file.
									if(pathfile.delete()){
										img_valide.setVisibility(View.GONE);
									}
								}
							})
					.setNegativeButton(ArabicUtilities.reshapeSentence("إلغاء"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			builder.create().show();
				
		}
	}

}
