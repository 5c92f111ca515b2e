/*
 * Keeps a search-keyword history in Realm as SearchRealm rows. setKeyWord appends a word with the
 * next id, getListKeyWord returns up to ten rows with the highest ids as KeyWord objects,
 * countKeyWord counts the rows and clearKeyWord deletes them all. Each method builds the
 * configuration from RealmConfigProvider, makes it Realm's default, and opens and closes its own
 * instance, so no open Realm is shared between calls.
 */
package vn.com.mimenix.nhac.vn.database;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.KeyWord;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;

public class DatabaseQuery {
    public Context context;

    public DatabaseQuery(Context context) {
        this.context = context;
    }

    public void setKeyWord(String word) {
        RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(context);
        Realm.setDefaultConfiguration(realmConfig);
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            Realm.deleteRealm(realmConfig);
            realm = Realm.getDefaultInstance();
        }

        try {
            realm.beginTransaction();

            final SearchRealm key = realm.createObject(SearchRealm.class);
            // The count includes the row just created, so the max branch runs on every call. With
            // stored ids 1 to 5 the max is 5, and the new row gets id 6.
            long count = realm.where(SearchRealm.class).count();
            long id = 0;
            if (count > 0) {
                id = ((Long) realm.where(SearchRealm.class).max("id")).longValue();
            }

            key.setId(id + 1);
            key.setKeyWord(word);
            realm.commitTransaction();
        } finally {
            // If a step between begin and commit throws, the open transaction is cancelled so the
            // half-built row is discarded before the instance closes.
            if (realm.isInTransaction()) realm.cancelTransaction();
            realm.close();
        }
    }

    public void clearKeyWord() {
        RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(context);
        Realm.setDefaultConfiguration(realmConfig);
        Realm localRealm = Realm.getDefaultInstance();
        try {
            localRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<SearchRealm> oldKeyWord = realm.where(SearchRealm.class).findAll();
                    if (oldKeyWord.size() > 0) oldKeyWord.deleteAllFromRealm();
                }
            });
        } finally {
            localRealm.close();
        }
    }

    public ArrayList<KeyWord> getListKeyWord() {
        ArrayList<KeyWord> listWord = new ArrayList<>();
        RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(context);
        Realm.setDefaultConfiguration(realmConfig);
        Realm localRealm = Realm.getDefaultInstance();
        // Sorting by id in descending order puts the most recently added words first. The branches
        // below copy at most the first ten into plain KeyWord objects, which stay readable after
        // this Realm closes.
        RealmResults<SearchRealm> oldKeyWord = localRealm.where(SearchRealm.class).findAllSorted("id", Sort.DESCENDING);
        if (oldKeyWord.size() > 0) {
            if (oldKeyWord.size() > 10) {
                for (int i = 0; i < 10; i++) {
                    KeyWord key = new KeyWord();
                    key.id = oldKeyWord.get(i).id;
                    key.word = oldKeyWord.get(i).keyWord;
                    listWord.add(key);
                }
            } else {
                for (int i = 0; i < oldKeyWord.size(); i++) {
                    KeyWord key = new KeyWord();
                    key.id = oldKeyWord.get(i).id;
                    key.word = oldKeyWord.get(i).keyWord;
                    listWord.add(key);
                }
            }
        }
        localRealm.close();
        return listWord;
    }

    public int countKeyWord() {
        int size = 0;
        try {
            RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(context);
            Realm.setDefaultConfiguration(realmConfig);
            Realm localRealm = Realm.getDefaultInstance();
            RealmResults<SearchRealm> oldKeyWord = localRealm.where(SearchRealm.class).findAll();
            size = oldKeyWord.size();
            localRealm.close();
        } catch (Exception ignored) {

        }

        return size;
    }
}
