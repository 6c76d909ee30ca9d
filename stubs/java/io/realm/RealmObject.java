/*
 * Stand-in for Realm's model base class (Realm's library is not served). A model made with new
 * holds no row; the proxies Realm hands out read and write their fields in the row.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Row row;
    protected Realm realm;

    public boolean isValid() {
        return row != null && row.isAttached();
    }

    /**
     * Deletes the object's row; the object is no longer valid afterwards.
     */
    public void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.checkIfValid();
        row.getTable().remove(row.getIndex());
    }
}
