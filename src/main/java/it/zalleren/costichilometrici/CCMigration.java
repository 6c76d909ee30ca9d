/*
 * Realm migration that changes no schema; existing data passes through to the new version
 * untouched.
 */
package it.zalleren.costichilometrici;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class CCMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion == 0) {
            oldVersion++;
        }
    }

}
