/*
 * Stand-in for Realm's schema (Realm's library is not served): the tables of one file. The first
 * use of a model sets up its table with the model's own proxy, io.realm.<Model>RealmProxy: its
 * initTable creates the table when the file lacks it, its validateTable checks it and gives the
 * column positions.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class RealmSchema {

    final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();
    private final Map<Class<?>, Table> tables = new HashMap<>();

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    synchronized ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        ColumnInfo columnInfo = columnInfos.get(clazz);
        if (columnInfo == null) {
            boolean created = !transaction.hasTable(callProxy(clazz, "getTableName").toString());
            tables.put(clazz, (Table) callProxy(clazz, "initTable", transaction));
            columnInfo = (ColumnInfo) callProxy(clazz, "validateTable", transaction);
            if (created) {
                transaction.write();
            }
            columnInfos.put(clazz, columnInfo);
        }
        return columnInfo;
    }

    /**
     * The model's table, set up on first use.
     */
    synchronized Table getTable(Class<? extends RealmObject> clazz) {
        getColumnInfo(clazz);
        return tables.get(clazz);
    }

    <E extends RealmObject> E newProxy(Class<E> clazz) {
        try {
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class);
            constructor.setAccessible(true);
            return clazz.cast(constructor.newInstance(getColumnInfo(clazz)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No proxy for " + clazz.getName(), e);
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }

    /**
     * Calls a static method of the model's proxy, passing on what it throws.
     */
    Object callProxy(Class<?> clazz, String name, Object... args) {
        Class<?> proxy = proxyClass(clazz);
        for (Method method : proxy.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException(proxy.getName() + " has no " + name);
    }
}
