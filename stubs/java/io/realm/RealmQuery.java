/*
 * Stand-in for Realm's query (Realm's library is not served): equality conditions on string fields,
 * the first match, and all matches sorted.
 */
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> columns = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        columns.add(columnIndex(fieldName));
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<Long> rows = findRows();
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0));
    }

    /**
     * The results are live: each read runs the query again, so they follow later changes.
     */
    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        long[] sortColumns = new long[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            sortColumns[i] = columnIndex(fieldNames[i]);
        }
        return new RealmResults<>(realm, clazz, this, sortColumns, sortOrders);
    }

    /**
     * The indices of the rows that match every condition, in table order.
     */
    List<Long> findRows() {
        Table table = realm.getTable(clazz);
        List<Long> rows = new ArrayList<>();
        for (long row = 0; row < table.size(); row++) {
            boolean match = true;
            for (int i = 0; i < columns.size() && match; i++) {
                String value = table.getUncheckedRow(row).getString(columns.get(i));
                match = (value == null) ? values.get(i) == null : value.equals(values.get(i));
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    private long columnIndex(String fieldName) {
        Long column = realm.schema.getColumnInfo(clazz).getIndicesMap().get(fieldName);
        if (column == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        return column;
    }
}
