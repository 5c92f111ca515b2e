/*
 * Upgrades a Realm file from schema version 0 by adding an int idProfileDownload to SongRealm, set
 * to 2 on each existing row, and by creating the DataLogRealm table with that class's fields. Only
 * oldVersion 0 triggers these schema changes. It logs each SongRealm's titleSong and artistName
 * before the change, and each row's values and idProfileDownload after it. equals and hashCode
 * make all Migration instances equal, so configurations built with separate instances compare
 * alike.
 */
package vn.com.mimenix.nhac.vn.database;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.ArrayList;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        Log.d("Migration", "oldVersion=> " + oldVersion + " newVersion=> " + newVersion);

        //Từ version 0=> 1
        if (oldVersion == 0) {
            // The rows are copied into a list before the schema changes, so this loop logs a
            // snapshot of the old data.
            ArrayList<DynamicRealmObject> users = new ArrayList<>(realm.where("SongRealm").findAll());

            for (DynamicRealmObject user : users)
                Log.d("Migration", "title=>" + user.getString("titleSong") + " " +
                        "artistName=>" + user.getString("artistName"));

            Log.d("Migration", "Size=" + realm.where("SongRealm").findAll().size());
            // addField gives existing rows the int default of 0, and transform then overwrites
            // every existing row with 2. Rows created later start from the default, not from 2.
            schema.get("SongRealm")
                    .addField("idProfileDownload", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("idProfileDownload", 2);
                        }
                    });

            // The increment records that the 0-to-1 step ran, so a step placed after this block
            // could test oldVersion == 1 in sequence.
            oldVersion++;
            // These names and types must match DataLogRealm's declared fields, since Realm checks
            // the stored schema against the class when it opens the file. lowQuality and
            // highQuality use their Java names here, not the JSON keys from @SerializedName.
            RealmObjectSchema dataLog = schema.create("DataLogRealm")
                    .addField("ctime", int.class)
                    .addField("du", int.class)
                    .addField("uid", int.class)
                    .addField("vid", int.class)
                    .addField("msi", String.class)
                    .addField("pid", int.class)
                    .addField("cid", int.class)
                    .addField("aid", int.class)
                    .addField("ctype", String.class)
                    .addField("uso", String.class)
                    .addField("ume", String.class)
                    .addField("ute", String.class)
                    .addField("uco", String.class)
                    .addField("uca", String.class)
                    .addField("em", int.class)
                    .addField("pos", int.class)
                    .addField("dti", int.class)
                    .addField("os", String.class)
                    .addField("osv", String.class)
                    .addField("br", String.class)
                    .addField("brv", String.class)
                    .addField("did", String.class)
                    .addField("c", String.class)
                    .addField("s", String.class)
                    .addField("ua", String.class)
                    .addField("url", String.class)
                    .addField("ref", String.class)
                    .addField("act", String.class)
                    .addField("ptype", String.class)
                    .addField("sid", int.class)
                    .addField("sr", String.class)
                    .addField("lst", String.class)
                    .addField("o", String.class)
                    .addField("etime", int.class)
                    .addField("lowQuality", int.class)
                    .addField("highQuality", int.class)
                    .addField("buffer", int.class)
                    .addField("playing", int.class)
                    .addField("pause", int.class)
                    .addField("idle", int.class)
                    .addField("error", int.class)
                    .addField("seekEvent", int.class)
                    .addField("pauseEvent", int.class)
                    .addField("user_change_profile", int.class)
                    .addField("auto_change_profile", int.class)
                    .addField("change_caption", int.class)
                    .addField("playEvent", int.class)
                    .addField("v", String.class);
        }
        // This block runs whatever oldVersion is, and it reads idProfileDownload. SongRealm has
        // that field once the version 0 step above has been applied to this file.
        Log.d("Migration", "After Size=" + realm.where("SongRealm").findAll().size());
        ArrayList<DynamicRealmObject> users = new ArrayList<>(realm.where("SongRealm").findAll());

        for (DynamicRealmObject user : users) {
            Log.d("Migration", "After title=>" + user.getString("titleSong") + " " +
                    "After artistName=>" + user.getString("artistName"));
            Log.d("Migration", "After idProfileDownload=>" + user.getInt("idProfileDownload"));
        }
    }

    @Override
    public int hashCode() {
        // Returning the class's hash gives every Migration instance the same hash code, which
        // keeps it consistent with equals.
        return Migration.class.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Any Migration, including a subclass, equals any other Migration, and null gives false.
        return (obj == null) ? false : obj instanceof Migration;
    }
}
