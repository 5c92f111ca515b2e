package vn.com.mimenix.nhac.vn.downloadservice;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import io.realm.Realm;

import vn.com.mimenix.nhac.vn.database.SongInfoRealm;
import vn.com.mimenix.nhac.vn.database.SongRealm;

/**
 * Started when a song download is handed to the DownloadManager. When a download ends it
 * updates the song's rows (SongRealm, SongInfoRealm, found by the download id): a finished
 * download gets its file path and stops being "downloading"; a failed one is removed. The
 * service stops once no song is downloading.
 */
public class DownloadCompleteService extends Service {

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != -1) {
                onDownloadEnded(id);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    private void onDownloadEnded(final long downloadId) {
        String path = null;
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                path = localUri == null ? null : Uri.parse(localUri).getPath();
            }
            cursor.close();
        }
        final String filePath = path;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                if (filePath == null) {
                    r.where(SongRealm.class).equalTo("idDownloadManeger", downloadId).findAll().deleteAllFromRealm();
                    r.where(SongInfoRealm.class).equalTo("idDownloadManeger", downloadId).findAll().deleteAllFromRealm();
                    return;
                }
                for (SongRealm song : r.where(SongRealm.class).equalTo("idDownloadManeger", downloadId).findAll()) {
                    song.setCached_file_path(filePath);
                    song.setDownloading(false);
                }
                for (SongInfoRealm info : r.where(SongInfoRealm.class).equalTo("idDownloadManeger", downloadId).findAll()) {
                    info.setCached_file_path(filePath);
                    info.setDownloading(false);
                }
            }
        });
        if (realm.where(SongRealm.class).equalTo("isDownloading", true).count() == 0) {
            stopSelf();
        }
    }
}
