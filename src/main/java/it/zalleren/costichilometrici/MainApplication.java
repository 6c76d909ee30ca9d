package it.zalleren.costichilometrici;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Keeps the application context for the classes that have no context of their own, and sets up
 * the default Realm with its schema version and migration.
 */
public class MainApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
                .schemaVersion(1)
                .migration(new CCMigration())
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    public static Context getAppContext() {
        return mContext;
    }
}
