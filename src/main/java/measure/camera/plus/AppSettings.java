package measure.camera.plus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The app's shared state: its context, its preferences, the saved unit and the current
 * selections. init runs in HomeActivity.onCreate.
 */
public class AppSettings {

    public static boolean initialized = false;
    public static Context mContext;
    public static Context appContext;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static AppSettings sharedPrefs;
    // The store's remote values (store_version_code_new, store_min_sdk, texts). Nothing fetches
    // them here, so it stays empty.
    public static Bundle storeConfig = new Bundle();

    // Length unit code: "m" or "ft".
    public static String unit = "m";
    public static String timeFormat;
    public static boolean showDebug = false;
    public static boolean fullVersionEnabled = false;

    public static HomeActivity activity;
    public static Activity foldersListActivity;
    public static Folders selectedFolder;
    public static Plans selectedPlan;
    public static Plans currentPlan;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        appContext = mContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = prefs.edit();
        sharedPrefs = new AppSettings();
        unit = prefs.getString("unit", unit);
        initialized = true;
    }

    public static void saveSettings() {
        prefsEditor.putString("unit", unit);
        prefsEditor.commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
