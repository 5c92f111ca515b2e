// Stands in for Realm's store of open files: one in-memory set of tables per configuration name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.exceptions.RealmMigrationNeededException;

/**
 * Rows are the model objects themselves, kept by reference, so setters called on an object that a
 * query returned write through to what later queries read. Tables are keyed by simple class name,
 * as Realm names them.
 */
final class RealmCache {
    private static final Map<String, RealmCache> caches = new HashMap<>();
    private static final Map<String, Field> fields = new HashMap<>();

    final Map<String, List<Object>> tables = new LinkedHashMap<>();
    long schemaVersion;
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<String, List<Object>> snapshot;

    private RealmCache(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /** Opens the store of a configuration, creating it or migrating it to the configured version. */
    static synchronized RealmCache open(RealmConfiguration config) {
        RealmCache cache = caches.get(config.name);
        if (cache == null) {
            cache = new RealmCache(config.schemaVersion);
            caches.put(config.name, cache);
        } else if (cache.schemaVersion < config.schemaVersion) {
            if (config.migration == null) {
                throw new RealmMigrationNeededException(config.name, "Realm at version " + cache.schemaVersion
                        + " needs a migration to version " + config.schemaVersion);
            }
            cache.beginTransaction();
            config.migration.migrate(new DynamicRealm(cache), cache.schemaVersion, config.schemaVersion);
            cache.schemaVersion = config.schemaVersion;
            cache.commitTransaction();
        } else if (cache.schemaVersion > config.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                    + " is less than last set version " + cache.schemaVersion);
        }
        return cache;
    }

    static synchronized boolean delete(RealmConfiguration config) {
        return caches.remove(config.name) != null;
    }

    synchronized List<Object> table(String name) {
        List<Object> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows of a table at this moment. */
    synchronized List<Object> rows(String name) {
        return new ArrayList<>(table(name));
    }

    synchronized void add(RealmModel row) {
        checkInTransaction();
        table(row.getClass().getSimpleName()).add(row);
        if (row instanceof RealmObject) ((RealmObject) row).realmCache = this;
    }

    synchronized boolean remove(Object row) {
        checkInTransaction();
        List<Object> rows = tables.get(row.getClass().getSimpleName());
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i) == row) {
                rows.remove(i);
                if (row instanceof RealmObject) ((RealmObject) row).realmCache = null;
                return true;
            }
        }
        return false;
    }

    synchronized boolean contains(Object row) {
        List<Object> rows = tables.get(row.getClass().getSimpleName());
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i) == row) return true;
        }
        return false;
    }

    /** One writer at a time: another thread waits until the running transaction ends. */
    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
        synchronized (this) {
            snapshot = new LinkedHashMap<>();
            for (Map.Entry<String, List<Object>> e : tables.entrySet()) {
                snapshot.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    void commitTransaction() {
        checkInTransaction();
        synchronized (this) {
            snapshot = null;
        }
        writeLock.unlock();
    }

    /** Takes back the rows added or deleted since the transaction began (field values stay). */
    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            for (List<Object> rows : tables.values()) {
                for (Object row : rows) {
                    if (row instanceof RealmObject) ((RealmObject) row).realmCache = null;
                }
            }
            tables.clear();
            tables.putAll(snapshot);
            for (List<Object> rows : tables.values()) {
                for (Object row : rows) {
                    if (row instanceof RealmObject) ((RealmObject) row).realmCache = this;
                }
            }
            snapshot = null;
        }
        writeLock.unlock();
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Reads a model field by name (a DynamicRealmObject is read through its row). */
    static Object get(Object row, String fieldName) {
        if (row instanceof DynamicRealmObject) row = ((DynamicRealmObject) row).row;
        try {
            return field(row.getClass(), fieldName).get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object row, String fieldName, Object value) {
        if (row instanceof DynamicRealmObject) row = ((DynamicRealmObject) row).row;
        try {
            field(row.getClass(), fieldName).set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String fieldName) {
        String key = type.getName() + "#" + fieldName;
        synchronized (fields) {
            Field f = fields.get(key);
            if (f != null) return f;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField(fieldName);
                    f.setAccessible(true);
                    fields.put(key, f);
                    return f;
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + type.getSimpleName());
    }
}
