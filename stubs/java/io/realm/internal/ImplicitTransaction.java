/*
 * Stand-in for Realm's shared group of a file (Realm's library is not served): the file's schema
 * version and tables, read from the file when it exists and written back whole. One write
 * transaction runs at a time; rolling one back restores the rows as they were at its start.
 */
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ImplicitTransaction {

    public static final long NO_VERSION = -1;

    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Table, List<Object[][]>> snapshot;
    private long version = NO_VERSION;

    public ImplicitTransaction(String path) {
        this.path = path;
        File file = new File(path);
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                version = in.readLong();
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    Table table = Table.read(in);
                    tables.put(table.getName(), table);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + path, e);
            }
        }
    }

    public String getPath() {
        return path;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * The named table, created empty when the file lacks it.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    public void beginWrite() {
        writeLock.lock();
        snapshot = new IdentityHashMap<>();
        for (Table table : tables.values()) {
            List<Object[][]> rows = new ArrayList<>();
            for (Object[] cells : table.rows) {
                rows.add(new Object[][]{cells, cells.clone()});
            }
            snapshot.put(table, rows);
        }
    }

    public void commitWrite() {
        try {
            write();
        } finally {
            snapshot = null;
            writeLock.unlock();
        }
    }

    /**
     * Puts every row back as it was when the transaction began; tables made since keep no rows.
     */
    public void rollbackWrite() {
        for (Table table : tables.values()) {
            table.rows.clear();
            List<Object[][]> rows = snapshot.get(table);
            for (int i = 0; rows != null && i < rows.size(); i++) {
                Object[] cells = rows.get(i)[0];
                System.arraycopy(rows.get(i)[1], 0, cells, 0, cells.length);
                table.rows.add(cells);
            }
        }
        snapshot = null;
        writeLock.unlock();
    }

    /**
     * Writes the version and all tables to the file, replacing it whole.
     */
    public void write() {
        File file = new File(path);
        File temp = new File(path + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeLong(version);
            out.writeInt(tables.size());
            for (Table table : tables.values()) {
                table.write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + path, e);
        }
        if (!temp.renameTo(file)) {
            throw new UncheckedIOException(new IOException("Could not replace " + path));
        }
    }
}
