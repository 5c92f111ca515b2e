// Stands in for Realm's RealmObject: base of the stored model classes.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store holding this object, null while it is unmanaged or after it is deleted. */
    transient RealmCache realmCache;

    /** Removes this object from its store; it must be inside a write transaction. */
    public final void deleteFromRealm() {
        if (realmCache == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmCache.remove(this);
    }
}
