// Stands in for Realm (Realm 10's native core cannot load on a JVM): an in-memory store per configuration.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances of one configuration share one store, so what a transaction writes is what a later
 * query reads, from any instance.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;
    /** As Realm does, a thread gets one instance per configuration, counting its references. */
    private static final ThreadLocal<Map<String, Realm>> instances = ThreadLocal.withInitial(HashMap::new);

    private final RealmCache cache;
    private final String name;
    private int references;

    private Realm(RealmCache cache, String name) {
        this.cache = cache;
        this.name = name;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        RealmCache cache = RealmCache.open(configuration);
        Realm realm = instances.get().get(configuration.name);
        if (realm == null || realm.cache != cache) {
            realm = new Realm(cache, configuration.name);
            instances.get().put(configuration.name, realm);
        }
        realm.references++;
        return realm;
    }

    /** Gives back one reference; the last closes the instance, cancelling an open transaction. */
    public void close() {
        if (references == 0) return;
        if (--references == 0) {
            if (cache.isInTransaction()) cache.cancelTransaction();
            instances.get().remove(name);
        }
    }

    public boolean isClosed() {
        return references == 0;
    }

    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public boolean isInTransaction() {
        checkOpen();
        return cache.isInTransaction();
    }

    /** Drops every table of the configuration's store. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmCache.delete(configuration);
    }

    public void beginTransaction() {
        checkOpen();
        cache.beginTransaction();
    }

    public void commitTransaction() {
        checkOpen();
        cache.commitTransaction();
    }

    public void cancelTransaction() {
        checkOpen();
        cache.cancelTransaction();
    }

    /** Runs the transaction and commits it; if it throws, what it did is cancelled. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkOpen();
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (cache.isInTransaction()) cancelTransaction();
            throw e;
        } catch (Error e) {
            if (cache.isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(cache, clazz.getSimpleName(), false);
    }

    /** Adds a new row of the class, with the field values its constructor gives. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        cache.checkInTransaction();
        E object = newObject(clazz);
        cache.add(object);
        return object;
    }

    /** An unmanaged copy of a stored object, with its field values, still readable after close. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        E copy = newObject((Class<E>) object.getClass());
        for (Class<?> type = object.getClass(); type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                try {
                    field.set(copy, field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return copy;
    }

    private static <E> E newObject(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
