/*
 * Wraps one mediator and narrows it to a subset of its model classes. The constructor computes
 * that subset once as the given classes that the delegate also reports in a(). Each per-class call
 * first checks membership through d and then forwards unchanged to the delegate, so a class
 * outside the subset fails with IllegalArgumentException before the delegate is reached.
 */
package io.realm.internal.c;

import io.realm.internal.Table;
import io.realm.internal.Util;
import io.realm.internal.e_2;
import io.realm.internal.j;
import io.realm.internal.k;
import io.realm.q;
import io.realm.z;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class b_2 extends k {
    // wrapped mediator
    private final k a;
    // model classes this mediator allows
    private final Set<Class<? extends z>> b;

    /**
     * Classes the delegate does not report are dropped without error, and duplicates collapse in
     * the set. With a null delegate the set stays empty and allowedClasses is never read;
     * otherwise allowedClasses must be non-null because it is iterated.
     */
    public b_2(k delegate, Collection<Class<? extends z>> allowedClasses) {
        this.a = delegate;
        Set<Class<? extends z>> set = new HashSet<Class<? extends z>>();
        if (delegate != null) {
            Set<Class<? extends z>> delegateClasses = delegate.a();
            for (Class<? extends z> clazz: allowedClasses) {
                if (delegateClasses.contains(clazz)) {
                    set.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(set);
    }

    @Override
    public Table a(Class<? extends z> clazz, e_2 transaction) {
        d(clazz);
        return a.a(clazz, transaction);
    }

    @Override
    public io.realm.internal.b_2 b(Class<? extends z> clazz, e_2 transaction) {
        d(clazz);
        return a.b(clazz, transaction);
    }

    @Override
    public String a(Class<? extends z> clazz) {
        d(clazz);
        return a.a(clazz);
    }

    @Override
    public <E extends z> E a(Class<E> clazz, io.realm.internal.b_2 row) {
        d(clazz);
        return a.a(clazz, row);
    }

    @Override
    public Set<Class<? extends z>> a() {
        return b;
    }

    @Override
    public <E extends z> E a(q realm, E object, boolean update, Map<z, j> cache) {
        // The runtime class goes through Util.a before the check, matching how a_2 derives its
        // lookup key.
        d(Util.a(object.getClass()));
        return a.a(realm, object, update, cache);
    }

    @Override
    public boolean b() {
        // With no delegate there is nothing to validate, so true is returned, even though every
        // per-class call would fail in d.
        if (a == null) {
            return true;
        }
        return a.b();
    }

    // fails if the class is not among the allowed ones
    private void d(Class<? extends z> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }
}
