/*
 * Downloads one URL to <external storage>/AdanMaroc/<name>.mp3 on a background thread and shows an
 * ongoing progress notification. onPreExecute sets the downloadfile_<id> flag to true.
 * doInBackground checks the flag after every read and stops once CancelDownloader has cleared it.
 * onPostExecute then removes the flag and the notification. A cancelled or failed download deletes
 * its partial file.
 */
package zn.Bestapss2016.AdaanMaroc.adandownloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zn.Bestapss2016.AdaanMaroc.SettingAdan;

public class DownloadTask extends  AsyncTask<String, Integer, Boolean>{
	String url;
	String file_name;
	int progress=0;
	/**
	 * The notification id is also the suffix of the cancel flag's key, so downloads running at the
	 * same time need different ids.
	 */
	int ID_NOTI;
	private Context context;
	String titre;
 

    public DownloadTask(Context _context,int noty,String _titre){
    	ID_NOTI=noty;
    	context=_context;
    	 titre=_titre;
    	
    }
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	Log.d("Adan", "onPreExecute");
    	Notification(ID_NOTI, 0,titre);
    	// The flag must already be true when doInBackground starts, because the read loop breaks
    	// as soon as it reads false.
    	SettingAdan.setPerBoolean(context, "downloadfile_"+ID_NOTI, true);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        int count;
        // params[0] is the URL and params[1] is the file name without its .mp3 extension.
        url=params[0];
        file_name=params[1];
        File output = new File(Environment.getExternalStorageDirectory(),
				"/AdanMaroc/" + file_name  + ".mp3");
        try {
			if (output.exists())
				output.delete();
			
            URL url2 = new URL(url);
            HttpURLConnection http_con = (HttpURLConnection) url2
                    .openConnection();

            // -1 when the server sends no length.
            int file_size = http_con.getContentLength();
            InputStream in = http_con.getInputStream();
            FileOutputStream file_out = new FileOutputStream(output.getPath());
            BufferedOutputStream out = new BufferedOutputStream(file_out);

            byte data[] = new byte[1024];
    
           
            Notification(ID_NOTI, 0,titre);
            int total = 0;
            int compt=0;
            // Number of 1024-byte buffers per 1% of the file. A 2,048,000-byte file gives
            // 2048000/1024/100 = 20, so the notification is redrawn about every 21 reads. Files
            // under 102,400 bytes, or of unknown length, give 0, so every read redraws it.
            int procent=file_size/1024/100;
            while ((count = in.read(data)) != -1) {
                total += count;
                out.write(data, 0, count);
                 // Float division is needed here; int division would stay 0 until total reached
                 // file_size.
                 // Without a length (-1) the progress stays 0.
                 if (file_size > 0)
                 progress=(int)((float) total / file_size * 100.0f);
                
				if (!SettingAdan.getPerBoolean(context, "downloadfile_"
						+ ID_NOTI)) {
					break;

				} else {
					// update the notification only about every 1% of the file
					if (++compt > procent) {
						Log.d("Adan", String.valueOf(progress) + "% "
								+ String.valueOf(procent));
						Notification(ID_NOTI, progress, titre);
						compt = 0;
					}
				}
                
            }

            Notification(ID_NOTI, progress,titre);
            out.flush();
            // Forces the written bytes to storage before the stream is closed.
            file_out.getFD().sync();
		    out.close();
		    in.close();
		    http_con.disconnect();  
		  
		    // After a cancel the loop stopped early, so the incomplete file is removed.
		    if(!SettingAdan.getPerBoolean(context, "downloadfile_"+ID_NOTI)){
		    	output.delete();
		    }
		   
        } catch (Exception e) {
        	// A failed download removes what was written so far.
        	output.delete();
        	e.printStackTrace();
        	Log.d("Adan", e.getMessage());
        	
        }

        // True only when the whole file was written and kept.
        return output.exists();
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
    	super.onProgressUpdate(values);
    	Log.d("Adan", values[0] + "");
    	
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
    	super.onPostExecute(result);
    	Log.d("Adan", "onPostExecute");
    	
    	SettingAdan.setPerBoolean(context, "downloadfile_"+ID_NOTI, false);
    	SettingAdan.removeKey(context, "downloadfile_"+ID_NOTI);
    	NotificationManager notificationManager = (NotificationManager) context
    			.getSystemService(Context.NOTIFICATION_SERVICE);
    	// The notification is ongoing and cannot be swiped away, so it has to be cancelled here,
    	// whether the download finished, failed or was cancelled.
    	notificationManager.cancel(ID_NOTI);
    	
    }

     
    /**
     * Rebuilds the notification on each call, and posting with the same id replaces the earlier
     * one. Tapping it opens CancelDownloader for this id. Using the id as the request code with
     * FLAG_UPDATE_CURRENT keeps one PendingIntent per download, with current extras.
     */
    private void Notification(int id_noti,int progress,String titre) {
        
        NotificationCompat.Builder b = new NotificationCompat.Builder(context);

        b.setOngoing(true);
        
        Intent intent = new Intent(context, CancelDownloader.class);
        intent.putExtra("id_noti", String.valueOf(id_noti));

        b.setContentTitle(titre)
        .setContentText(progress+" %")
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setContentIntent(PendingIntent.getActivity(context, id_noti, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        b.setProgress(100, progress, false);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        notificationManager.notify(id_noti, b.build());

    }

}
