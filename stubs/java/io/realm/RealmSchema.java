// Stands in for Realm's RealmSchema: the tables of an in-memory store.
package io.realm;

public class RealmSchema {
    private final RealmCache cache;

    RealmSchema(RealmCache cache) {
        this.cache = cache;
    }

    /** The table of that name; a model class's table exists before its first row is added. */
    public RealmObjectSchema get(String className) {
        cache.table(className);
        return new RealmObjectSchema(cache, className);
    }

    public RealmObjectSchema create(String className) {
        if (!cache.rows(className).isEmpty()) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        return get(className);
    }
}
