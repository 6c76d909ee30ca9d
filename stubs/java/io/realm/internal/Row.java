/*
 * Stand-in for Realm's row accessor (Realm's library is not served): one row of a table, valid
 * while the row is in it.
 */
package io.realm.internal;

public class Row {

    private final Table table;
    private final Object[] cells;

    Row(Table table, Object[] cells) {
        this.table = table;
        this.cells = cells;
    }

    public Object get(long columnIndex) {
        return cells[(int) columnIndex];
    }

    public String getString(long columnIndex) {
        return (String) cells[(int) columnIndex];
    }

    public void setString(long columnIndex, String value) {
        cells[(int) columnIndex] = value;
    }

    public long getLong(long columnIndex) {
        return (Long) cells[(int) columnIndex];
    }

    public void setLong(long columnIndex, long value) {
        cells[(int) columnIndex] = value;
    }

    public Table getTable() {
        return table;
    }

    /**
     * The row's position in its table, or -1 once it has been removed.
     */
    public long getIndex() {
        return table.indexOf(cells);
    }

    public boolean isAttached() {
        return getIndex() != -1;
    }
}
