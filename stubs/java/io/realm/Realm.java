/*
 * Stand-in for Realm's database (Realm's library is not served, and its engine is native Android
 * code): the members the app, MainApplication and FavouriteRealmProxy call. All instances of one
 * file share its tables; the file is written on each commit and read on first open, and a file
 * older than the configured schema version is upgraded by the configured migration. Each
 * instance belongs to the thread that got it, and one transaction writes at a time.
 */
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Realm {

    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, RealmSchema> OPEN_FILES = new HashMap<>();

    final RealmSchema schema;
    private final Thread thread = Thread.currentThread();
    private boolean closed;

    private Realm(RealmSchema schema) {
        this.schema = schema;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Opens the default configuration, or a file of schema version 0 in the context's files
     * folder when none is set.
     */
    public static Realm getInstance(Context context) {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            configuration = new RealmConfiguration.Builder(context).build();
        }
        synchronized (OPEN_FILES) {
            RealmSchema schema = OPEN_FILES.get(configuration.path);
            if (schema == null) {
                schema = new RealmSchema(open(configuration));
                OPEN_FILES.put(configuration.path, schema);
            }
            return new Realm(schema);
        }
    }

    private static ImplicitTransaction open(RealmConfiguration configuration) {
        ImplicitTransaction transaction = new ImplicitTransaction(configuration.path);
        long version = transaction.getVersion();
        if (version == ImplicitTransaction.NO_VERSION) {
            transaction.setVersion(configuration.schemaVersion);
        } else if (version < configuration.schemaVersion) {
            if (configuration.migration == null) {
                throw new RealmMigrationNeededException(configuration.path, "Realm on disk need to migrate from v" + version + " to v" + configuration.schemaVersion);
            }
            configuration.migration.migrate(new DynamicRealm(), version, configuration.schemaVersion);
            transaction.setVersion(configuration.schemaVersion);
            transaction.write();
        }
        return transaction;
    }

    public String getPath() {
        return schema.transaction.getPath();
    }

    /**
     * Throws when the instance is used from a thread other than the one that got it, or once it
     * is closed.
     */
    public void checkIfValid() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
        if (closed) {
            throw new IllegalStateException("This Realm instance is closed.");
        }
    }

    /**
     * Ends this instance: it, and the objects and results read through it, can't be used again.
     * The file and the other instances stay open.
     */
    public void close() {
        checkIfValid();
        closed = true;
    }

    /**
     * Waits until no other transaction writes, then starts writing.
     */
    public void beginTransaction() {
        checkIfValid();
        schema.transaction.beginWrite();
    }

    public void commitTransaction() {
        checkIfValid();
        schema.transaction.commitWrite();
    }

    /**
     * Drops every change since beginTransaction.
     */
    public void cancelTransaction() {
        checkIfValid();
        schema.transaction.rollbackWrite();
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        return schema.getTable(clazz);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    /**
     * Creates the object with its primary key set, refusing a key that a row already has.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        Table table = getTable(clazz);
        long primaryKey = table.getPrimaryKey();
        if (primaryKeyValue != null && table.findFirstString(primaryKey, primaryKeyValue.toString()) != -1) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        if (primaryKeyValue == null && !table.isColumnNullable(primaryKey)) {
            throw new IllegalArgumentException("Primary key value must not be null.");
        }
        long rowIndex = table.addEmptyRow();
        table.getUncheckedRow(rowIndex).setString(primaryKey, (String) primaryKeyValue);
        return get(clazz, rowIndex);
    }

    /**
     * Creates the object the JSON describes, or updates the one with its primary key, through the
     * model proxy's createOrUpdateUsingJsonObject.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        checkIfValid();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not create Json object from string", e);
        }
        return clazz.cast(schema.callProxy(clazz, "createOrUpdateUsingJsonObject", this, jsonObject, true));
    }

    /**
     * The object of the row at rowIndex of the model's table.
     */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        E object = schema.newProxy(clazz);
        object.realm = this;
        object.row = getTable(clazz).getUncheckedRow(rowIndex);
        return object;
    }
}
