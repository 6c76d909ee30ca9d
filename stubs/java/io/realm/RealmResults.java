/*
 * Stand-in for Realm's live query results (Realm's library is not served): each read runs the
 * query again and sorts its rows, so the list always shows the table as it is now.
 */
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmQuery<E> query;
    private final long[] sortColumns;
    private final Sort[] sortOrders;

    RealmResults(Realm realm, Class<E> clazz, RealmQuery<E> query, long[] sortColumns, Sort[] sortOrders) {
        this.realm = realm;
        this.clazz = clazz;
        this.query = query;
        this.sortColumns = sortColumns;
        this.sortOrders = sortOrders;
    }

    @Override
    public E get(int location) {
        // Each read runs the query and the sort over the whole table again, whereas Realm's
        // results read through a table view of the matches, so reading n elements here costs n
        // full scans.
        return realm.get(clazz, rows().get(location));
    }

    @Override
    public int size() {
        realm.checkIfValid();
        return query.findRows().size();
    }

    private List<Long> rows() {
        realm.checkIfValid();
        final Table table = realm.getTable(clazz);
        List<Long> rows = query.findRows();
        Collections.sort(rows, new Comparator<Long>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Long left, Long right) {
                Row leftRow = table.getUncheckedRow(left);
                Row rightRow = table.getUncheckedRow(right);
                for (int i = 0; i < sortColumns.length; i++) {
                    int order = ((Comparable<Object>) leftRow.get(sortColumns[i])).compareTo(rightRow.get(sortColumns[i]));
                    if (order != 0) {
                        return sortOrders[i] == Sort.ASCENDING ? order : -order;
                    }
                }
                return 0;
            }
        });
        return rows;
    }
}
