// Stands in for Realm's RealmMigrationNeededException: a store needs a migration that was not given.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String message) {
        super(message);
    }
}
