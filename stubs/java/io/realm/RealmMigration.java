/*
 * Stand-in for Realm's migration callback (Realm's library is not served): Realm calls it when it
 * opens a file whose schema version is older than the configured one.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
