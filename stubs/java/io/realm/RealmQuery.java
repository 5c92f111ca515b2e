// Stands in for Realm's RealmQuery: AND-ed equalTo conditions over an in-memory table, read by reflection.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private final RealmCache cache;
    private final String table;
    private final boolean dynamic;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(RealmCache cache, String table, boolean dynamic) {
        this.cache = cache;
        this.table = table;
        this.dynamic = dynamic;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value);
    }

    private RealmQuery<E> addEqualTo(String fieldName, Object value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(cache, matches());
    }

    public RealmResults<E> findAllSorted(final String fieldName, final Sort sortOrder) {
        List<E> rows = matches();
        Collections.sort(rows, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E left, E right) {
                Comparable<Object> a = (Comparable<Object>) RealmCache.get(left, fieldName);
                Comparable<Object> b = (Comparable<Object>) RealmCache.get(right, fieldName);
                int order = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return new RealmResults<>(cache, rows);
    }

    public E findFirst() {
        List<E> rows = matches();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return matches().size();
    }

    /** The largest value of a numeric field (a Long for integer fields), or null with no rows. */
    public Number max(String fieldName) {
        Number max = null;
        for (E row : matches()) {
            Number value = (Number) RealmCache.get(row, fieldName);
            if (value == null) continue;
            if (value instanceof Float || value instanceof Double) {
                if (max == null || value.doubleValue() > max.doubleValue()) max = value.doubleValue();
            } else if (max == null || value.longValue() > max.longValue()) {
                max = value.longValue();
            }
        }
        return max;
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        List<E> result = new ArrayList<>();
        for (Object row : cache.rows(table)) {
            boolean match = true;
            for (int i = 0; i < fieldNames.size() && match; i++) {
                match = same(RealmCache.get(row, fieldNames.get(i)), values.get(i));
            }
            if (match) result.add((E) (dynamic ? new DynamicRealmObject(row) : row));
        }
        return result;
    }

    /** Integer columns compare by value whatever their Java width, as in Realm. */
    private static boolean same(Object stored, Object value) {
        if (stored == null || value == null) return stored == value;
        if (stored instanceof Number && value instanceof Number
                && !(stored instanceof Float || stored instanceof Double)
                && !(value instanceof Float || value instanceof Double)) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return stored.equals(value);
    }
}
