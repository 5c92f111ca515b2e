// Stands in for Realm's RealmObjectSchema: one table of an in-memory store.
package io.realm;

public class RealmObjectSchema {
    private final RealmCache cache;
    private final String className;

    RealmObjectSchema(RealmCache cache, String className) {
        this.cache = cache;
        this.className = className;
    }

    /** The columns are the fields of the model class, so there is nothing to add to the rows. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }

    /** Applies the function to every row of the table. */
    public RealmObjectSchema transform(Function function) {
        for (Object row : cache.rows(className)) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
