package ru.beldador.otk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.beldador.otk.data.storage.models.DaoMaster;
import ru.beldador.otk.data.storage.models.DaoSession;

/**
 * The application: keeps the application context and the one DAO session of the local database
 * for the managers, which are built before any screen gives them a context.
 */
public class App extends Application {

    public static Context context;

    private static DaoSession sDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "otk-db").getWritableDb()).newSession();
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static DaoSession getDaoSession() {
        return sDaoSession;
    }
}
