// Stands in for Realm's RealmResults: the rows a query matched, in order.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmCache cache;
    private final List<E> rows;

    RealmResults(RealmCache cache, List<E> rows) {
        this.cache = cache;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes every row of these results from the store; false when there was none. */
    public boolean deleteAllFromRealm() {
        cache.checkInTransaction();
        if (rows.isEmpty()) return false;
        for (E row : rows) {
            cache.remove(row instanceof DynamicRealmObject ? ((DynamicRealmObject) row).row : row);
        }
        rows.clear();
        return true;
    }
}
