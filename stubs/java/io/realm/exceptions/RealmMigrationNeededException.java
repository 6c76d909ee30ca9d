/*
 * Stand-in for Realm's exception (Realm's library is not served): the file on disk doesn't match
 * the models or the configured schema version, and no migration brings it there.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
