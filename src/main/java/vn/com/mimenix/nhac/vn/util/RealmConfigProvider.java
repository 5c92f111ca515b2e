/*
 * Builds the Realm configuration for the app's database, pairing schema version 1 with the
 * Migration class that upgrades older files.
 */
package vn.com.mimenix.nhac.vn.util;

import android.content.Context;

import io.realm.RealmConfiguration;

import vn.com.mimenix.nhac.vn.database.Migration;

public class RealmConfigProvider {

    public static RealmConfiguration createRealmConfig(Context context){
        // Realm runs the Migration when an existing file's stored schema version is lower than
        // this value.
        int schemaVersion = 1;
        return new RealmConfiguration.Builder(context)
                .migration(new Migration())
                .schemaVersion(schemaVersion)
                .build();
    }
}
