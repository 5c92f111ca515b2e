// Stands in for Realm's DynamicRealm: the store seen by table name, as a migration sees it.
package io.realm;

public class DynamicRealm {
    private final RealmCache cache;

    DynamicRealm(RealmCache cache) {
        this.cache = cache;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(cache);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(cache, className, true);
    }
}
