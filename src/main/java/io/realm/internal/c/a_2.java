/*
 * Combines several mediators into one by mapping each model class to the mediator that lists it in
 * a(), then forwarding every per-class call to that mediator. The map is built once in the
 * constructor and wrapped as unmodifiable, so the set of known classes cannot change afterwards.
 * Calls for a class that no provider lists fail in d with IllegalArgumentException.
 */
package io.realm.internal.c;

import io.realm.internal.Table;
import io.realm.internal.Util;
import io.realm.internal.e_2;
import io.realm.internal.j;
import io.realm.internal.k;
import io.realm.q;
import io.realm.z;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class a_2 extends k {

    // model class -> mediator that handles it
    private final Map<Class<? extends z>, k> a;

    /**
     * If two providers list the same class, the later one in the argument order wins because put
     * overwrites the earlier entry. A null array gives an empty schema in which every per-class
     * call fails.
     */
    public a_2(k... providers) {
        Map<Class<? extends z>, k> map = new HashMap<Class<? extends z>, k>();
        if (providers != null) {
            for (k provider : providers) {
                for (Class<? extends z> modelClass : provider.a()) {
                    map.put(modelClass, provider);
                }
            }
        }
        this.a =  Collections.unmodifiableMap(map);
    }

    @Override
    public Table a(Class<? extends z> clazz, e_2 transaction) {
        return d(clazz).a(clazz, transaction);
    }

    @Override
    public io.realm.internal.b_2 b(Class<? extends z> clazz, e_2 transaction) {
        return d(clazz).b(clazz, transaction);
    }

    @Override
    public String a(Class<? extends z> clazz) {
        return d(clazz).a(clazz);
    }

    @Override
    public <E extends z> E a(Class<E> clazz, io.realm.internal.b_2 row) {
        return d(clazz).a(clazz, row);
    }

    @Override
    public Set<Class<? extends z>> a() {
        // The key set comes from the unmodifiable map, so callers cannot add or remove classes
        // through it.
        return a.keySet();
    }

    @Override
    public <E extends z> E a(q realm, E object, boolean update, Map<z, j> cache) {
        // The lookup key is Util.a applied to the object's runtime class, not the static type E,
        // so it finds whichever class that call returns.
        return d(Util.a(object.getClass())).a(realm, object, update, cache);
    }

    @Override
    public boolean b() {
        // Entries are visited per class, so a provider listing several classes is asked once per
        // class. The loop stops at the first false, and an empty map yields true.
        boolean valid = true;
        for (Map.Entry<Class<? extends z>, k> mediatorEntry : a.entrySet()) {
            if (!mediatorEntry.getValue().b()) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    // looks up the mediator for a model class, failing if the class is unknown
    private k d(Class<? extends z> clazz) {
        k mediator = a.get(clazz);
        if (mediator == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }
}
