// Stands in for Realm (Realm 10's native core cannot load on a JVM): an in-memory store per configuration.
package io.realm;

/**
 * Instances of one configuration share one store, so what a transaction writes is what a later
 * query reads, from any instance.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;

    private final RealmCache cache;

    private Realm(RealmCache cache) {
        this.cache = cache;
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
        return new Realm(RealmCache.open(configuration));
    }

    /** Drops every table of the configuration's store. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmCache.delete(configuration);
    }

    public void beginTransaction() {
        cache.beginTransaction();
    }

    public void commitTransaction() {
        cache.commitTransaction();
    }

    public void cancelTransaction() {
        cache.cancelTransaction();
    }

    /** Runs the transaction and commits it; if it throws, what it did is cancelled. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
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
        return new RealmQuery<>(cache, clazz.getSimpleName(), false);
    }

    /** Adds a new row of the class, with the field values its constructor gives. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        cache.checkInTransaction();
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
        cache.add(object);
        return object;
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
