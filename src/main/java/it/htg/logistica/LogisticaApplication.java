package it.htg.logistica;

import android.app.Application;
import android.content.Context;

import it.htg.logistica.manager.SettingsManager;

/**
 * Application class (android:name in the manifest). It keeps the application context for classes
 * that have none, and loads the settings once, since the SettingsManager getters read only the
 * cached data.
 */
public class LogisticaApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // getData loads the settings on first use (seeding the table from res/raw/logistica when it
        // is empty) and caches them.
        SettingsManager.getInstance(this).getData();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
