/*
 * Stand-in for Realm's untyped view of a file (Realm's library is not served): the handle a
 * RealmMigration gets for the file being upgraded. The app's migration changes no schema, so it
 * offers nothing more.
 */
package io.realm;

public class DynamicRealm {

    DynamicRealm() {
    }
}
