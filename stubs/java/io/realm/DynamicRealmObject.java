// Stands in for Realm's DynamicRealmObject: a stored row read and written by field name.
package io.realm;

public class DynamicRealmObject {
    final Object row;

    DynamicRealmObject(Object row) {
        this.row = row;
    }

    public String getString(String fieldName) {
        return (String) RealmCache.get(row, fieldName);
    }

    public int getInt(String fieldName) {
        return ((Number) RealmCache.get(row, fieldName)).intValue();
    }

    public void set(String fieldName, Object value) {
        RealmCache.set(row, fieldName, value);
    }
}
