package com.lordatra.smi;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

	private static final byte[] TABLE = {42, -86, -74, -98, -4, 6, -11, 3, 64, -68, 0, 6, 0, 45, -42, -7, 10, 3, -2, 15, -2,
			-25, 5, 38, -42, -7, 10, 3, -2, 15, -2, 18, -17, -12, -3, 14, 7, -1, -14, 1, 3, 14, -11, 9, -42, -7, 10, 3,
			-2, 15, -2, -4, -4, 8, 72, -42, -7, 10, 3, -2, 15, -2, 69, -50, -32, 6, 0, 1, 12, 2, -20, -28, -18, 20, -11,
			5, 4, 7, -42, -7, 10, 3, -2, 15, -2, 69, -66, -11, 3, -2, 5, 8, -14, 16, 0, -4, 12, 4, -2, 7, 3, -18, 12,
			-5, 2, -42, -7, 10, 3, -2, 15, -2, 69, -72, -4, 79, -79, -1, 4, 9, -10, 14, -13, 1, -11, 2, -5, 16, -8, -5,
			40, -38, -4, 10, 12, -42, -7, 10, 3, -2, 15, -2, 0, 2, -4, 10, 12, -11, 3, 64, -53, 4, -18, 20, -11, 5, 60,
			-53, -10, -7, 10, 3, -2, 15, -2, 18, -32, 6, 0, 1, 12, 2, 12, -11, 3, 64, -53, 4, -18, 20, -11, 5, 60, -53,
			-10, -7, 10, 3, -2, 15, -2, 31, -34, -4, 6, -9, 12, 4, 2, -12, 11, -13, 4, 7, 6, 55, -58, -4, -5, 16, -8,
			-5, 71, -50, -1, -16, 12, -5, 2, 65, -39, 14, 5, -17};
	private static int SEED = 12;
	private NotificationManager mNM;
	private Notification.Builder builder;
	private static boolean cancelled;
	private int prevProgress = 0;
	private File outFile;
	private String contentType = decode(-TABLE[9], TABLE[69], TABLE[10]);
	private IntentFilter intentFilter = new IntentFilter();
	private DownloadReceiver downloadReceiver;
	private static boolean DlF;
	
	public DownloadService() {
		super(decode(27, -TABLE[32], -TABLE[32]));
		intentFilter.addAction(decode(TABLE[200], TABLE[19], TABLE[69]));
		downloadReceiver = new DownloadReceiver(this);
	}

	// Builds a string by walking the encoded table from the given offset.
	private static String decode(int start, int lengthOffset, int offset) {
		byte[] table = TABLE;
		int length = lengthOffset + 1;
		int value = 110 - start;
		int index = offset + 4;
		byte[] out = new byte[length];
		int pos;
		if (table == null) {
			value = -value + length + 1;
			index++;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			int next = pos + 1;
			out[pos] = (byte) value;
			if (next == length) {
				return new String(out, 0);
			}
			value = -table[index] + value + 1;
			index++;
			pos = next;
		}
	}
	
	private void updateProgress(int newProgress) {
		if(prevProgress != newProgress) {
			prevProgress = newProgress;
		    if(newProgress < 100 && newProgress >=0){
		        builder.setProgress(100, newProgress, false)
		        	   .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(decode(TABLE[200], TABLE[19], TABLE[69])), 0))
		               .setAutoCancel(true)
		               .setContentInfo(newProgress 
		            		   + decode(TABLE[54] + 1, TABLE[10], TABLE[10] | 143));
		        mNM.notify(12, builder.build());
		    }
		    else{
		    	Intent intent = new Intent(decode(-TABLE[122], -TABLE[21], 195));
				intent.setDataAndType(Uri.fromFile(outFile),contentType);
				DlF = true;
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				builder.setContentText(decode(TABLE[0], TABLE[93], -TABLE[2]))
		         .setContentTitle(decode(TABLE[0], TABLE[43], 131))
		         .setAutoCancel(true)
		         .setProgress(0, 0, false)
		         .setOngoing(false)
		         .setSmallIcon(android.R.drawable.stat_sys_download_done)
		         .setContentIntent(pendingIntent)
		         .setContentInfo("");
		         mNM.notify(12, builder.build());
		         sendBroadcast(new Intent(decode(TABLE[200], 26, 169)));
		    }
		}
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
		cancelled = true;
    	if(!DlF){
    		builder.setProgress(100, 100, false)
		        	.setContentText(decode(TABLE[0], TABLE[19], 51))
			        .setContentTitle(decode(TABLE[0], TABLE[19], 51))
			        .setSmallIcon(android.R.drawable.stat_sys_download_done)
			        .setOngoing(false)
			        .setAutoCancel(true)
			        .setContentIntent(PendingIntent.getBroadcast(this, 0, 
			        		new Intent(decode(TABLE[200], TABLE[19], TABLE[69])), 0));
		       mNM.notify(12, builder.build());
    	}
    	unregisterReceiver(downloadReceiver);
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		registerReceiver(downloadReceiver, intentFilter);
		cancelled = false;
		DlF = false;
		mNM = (NotificationManager) getSystemService(decode(TABLE[10], TABLE[200], 90));
		builder = new Notification.Builder(this);
	    String suffix = intent.getStringExtra(decode(TABLE[0] + 1, TABLE[200], 120));
	    String name = intent.getStringExtra(decode(TABLE[13], TABLE[5], -TABLE[192]));
	    contentType = intent.getStringExtra(decode(26, TABLE[7], SEED | 128));
	    String outputFileName = name + decode(TABLE[8], TABLE[10], TABLE[10] | 168) + suffix;
	    builder
	   .setContentTitle(decode(TABLE[0], TABLE[200], TABLE[130]) + outputFileName)
	   .setContentText(decode(TABLE[0], TABLE[73] - 1, 101))
       .setSmallIcon(android.R.drawable.stat_sys_download)
       .setContentInfo(decode(SEED | 50, TABLE[39], 168));
	   builder.setOngoing(true);
		File path;
		   path = new File(Environment.getExternalStorageDirectory() +
				   decode(SEED | 51, TABLE[5], -TABLE[86]));
		File file; 
		   if(!path.exists()) {
		      path.mkdirs();
		   }
		file = new File(path.getPath(), outputFileName);
		try {
			String basePath = path.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		outFile = file;
		if (!file.exists()) {
            try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int existBytes = (int) file.length();
		int lenghtOfFile = 0;
	    int count;
	    String urlString = intent.getStringExtra(decode(-TABLE[21], TABLE[69], TABLE[54]));
		try {
			URL url = new URL(urlString);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			lenghtOfFile = conexion.getContentLength();
			if (lenghtOfFile == existBytes){
		    	DlF = true;
				updateProgress(100);
		    }
			else{
				InputStream input = null;
				OutputStream output = null;
				try {
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(file);
			    byte data[] = new byte[1024];
			    long total = 0;
			    while ((count = input.read(data)) != -1) {
			    	if(!cancelled){
			    		total += count;
			    		if (lenghtOfFile > 0) updateProgress((int) (total * 100 / lenghtOfFile));
					    output.write(data, 0, count);
			    	}
					else{
				    	if(outFile != null && outFile.exists()) outFile.delete();
						builder.setProgress(100, 100, false)
			        	.setContentText(decode(TABLE[0], TABLE[19], 51))
				        .setContentTitle(decode(TABLE[0], TABLE[19], 51))
				        .setSmallIcon(android.R.drawable.stat_sys_download_done)
				        .setOngoing(false)
				        .setAutoCancel(true)
				        .setContentIntent(PendingIntent.getBroadcast(this, 0, 
				        		new Intent(decode(TABLE[200], TABLE[19], TABLE[69])), 0));
						mNM.notify(12, builder.build());
						sendBroadcast(new Intent(decode(TABLE[200], -TABLE[21], SEED | 131)));
						break;
					}
			    }
			    output.flush();
				} finally {
					try {
						if (output != null) output.close();
					} finally {
						if (input != null) input.close();
					}
				}
			    if (!cancelled && lenghtOfFile <= 0) updateProgress(100);
			}
		    
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
