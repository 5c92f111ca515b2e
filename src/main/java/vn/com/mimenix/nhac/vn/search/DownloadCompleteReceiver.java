/*
 * Refreshes song rows in a SongSearchFragment when the system reports a finished download. After a
 * 200 ms delay, it looks up the downloaded song in Realm by download id and the current account.
 * It then redraws each matching row in the fragment's adapter, or redraws the whole list when the
 * fragment has no activity. The fragment field must be set before any broadcast arrives.
 */
package vn.com.mimenix.nhac.vn.search;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import io.realm.Realm;

import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;

class DownloadCompleteReceiver extends BroadcastReceiver {
    SongSearchFragment fragment;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The id is -1 when the intent carries no download id.
                long idAndroid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
                        -1);
                if (fragment.getActivity() != null) {
                    Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(fragment.getActivity()));
                    Realm realm = Realm.getDefaultInstance();
                    SongRealm songRealm = realm.where(SongRealm.class).equalTo("idDownloadManeger", idAndroid).equalTo("idAccount", NhacApplication.getAccount().id).findFirst();
                    if (fragment.adapter != null && songRealm != null) {
                        for (int i = 0; i < fragment.adapter.getItems().size(); i++) {
                            if (fragment.adapter.getItem(i) instanceof Song) {
                                // The loop keeps going after a match, so every row holding that
                                // song id is refreshed, not just the first.
                                if (((Song) fragment.adapter.getItems().get(i)).id == songRealm.realmGet$id()) {
                                    fragment.adapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                    realm.close();
                } else {
                    if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
                }
            }
        }, 200);
    }
}
