/*
 * Stand-in for Realm's table (Realm's library is not served): named, typed columns, an optional
 * primary key and search indices, and rows of cells that are Strings or Longs.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Table {

    public static final long NO_PRIMARY_KEY = -2;

    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<RealmFieldType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    private final List<Boolean> columnIndexed = new ArrayList<>();
    private long primaryKey = NO_PRIMARY_KEY;
    final List<Object[]> rows = new ArrayList<>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a column, filling it in the existing rows with its default: null where nullable, else
     * "" or 0.
     */
    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        columnIndexed.add(false);
        for (int i = 0; i < rows.size(); i++) {
            Object[] cells = Arrays.copyOf(rows.get(i), columnNames.size());
            cells[cells.length - 1] = defaultValue(cells.length - 1);
            rows.set(i, cells);
        }
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * The position of the named column, or -1.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /**
     * Only a flag is kept: every lookup here still scans all rows, whereas Realm builds a search
     * index for the column.
     */
    public void addSearchIndex(long columnIndex) {
        columnIndexed.set((int) columnIndex, true);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return columnIndexed.get((int) columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    /**
     * The position of the first row holding value in the column, or -1.
     */
    public long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[(int) columnIndex])) {
                return i;
            }
        }
        return -1;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, rows.get((int) index));
    }

    public long size() {
        return rows.size();
    }

    /**
     * Adds a row of default values and returns its position.
     */
    public long addEmptyRow() {
        // This stub makes no primary-key check. Realm's table refuses a new default row when
        // another row already holds the default key value, but here duplicate keys are added
        // without complaint.
        Object[] cells = new Object[columnNames.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = defaultValue(i);
        }
        rows.add(cells);
        return rows.size() - 1;
    }

    public void remove(long index) {
        rows.remove((int) index);
    }

    long indexOf(Object[] cells) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == cells) {
                return i;
            }
        }
        return -1;
    }

    private Object defaultValue(int columnIndex) {
        if (columnNullable.get(columnIndex)) {
            return null;
        }
        return columnTypes.get(columnIndex) == RealmFieldType.STRING ? "" : (Object) 0L;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeInt(columnNames.size());
        for (int i = 0; i < columnNames.size(); i++) {
            out.writeUTF(columnNames.get(i));
            out.writeUTF(columnTypes.get(i).name());
            out.writeBoolean(columnNullable.get(i));
            out.writeBoolean(columnIndexed.get(i));
        }
        out.writeLong(primaryKey);
        out.writeInt(rows.size());
        for (Object[] cells : rows) {
            for (Object cell : cells) {
                out.writeByte(cell == null ? 0 : cell instanceof Long ? 1 : 2);
                if (cell instanceof Long) {
                    out.writeLong((Long) cell);
                } else if (cell != null) {
                    out.writeUTF((String) cell);
                }
            }
        }
    }

    static Table read(DataInputStream in) throws IOException {
        Table table = new Table(in.readUTF());
        int columns = in.readInt();
        for (int i = 0; i < columns; i++) {
            table.columnNames.add(in.readUTF());
            table.columnTypes.add(RealmFieldType.valueOf(in.readUTF()));
            table.columnNullable.add(in.readBoolean());
            table.columnIndexed.add(in.readBoolean());
        }
        table.primaryKey = in.readLong();
        int rows = in.readInt();
        for (int i = 0; i < rows; i++) {
            Object[] cells = new Object[columns];
            for (int j = 0; j < columns; j++) {
                byte kind = in.readByte();
                cells[j] = kind == 0 ? null : kind == 1 ? (Object) in.readLong() : in.readUTF();
            }
            table.rows.add(cells);
        }
        return table;
    }
}
