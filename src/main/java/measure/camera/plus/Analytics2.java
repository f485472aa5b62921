/*
 * Static helpers that send log lines to Android's Log, events to AppCenter Analytics or to
 * HomeActivity.logEvent, and caught exceptions to the log and AppCenter Crashes. They also open
 * outside pages and system settings screens. The remote-text and interval helpers read
 * AppSettings' storeConfig, mContext, prefs and prefsEditor, so AppSettings.init must run before
 * they are called. Every page and settings opener ends in the private startActivity, which adds
 * the new-task flag and shows a short toast when no app can handle the intent.
 */
package measure.camera.plus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Locale;
import java.util.UUID;

/**
 * Logs, events (AppCenter Analytics), errors (AppCenter Crashes), remote texts, intervals and the
 * app's outside pages.
 */
public class Analytics2 {

    /**
     * Default tag for the one-argument loggers, logException and reportError.
     */
    private static final String TAG = "MyApp";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logMessage(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The code is appended in parentheses, so msg "low light" with code "E1" logs "low light
     * (E1)".
     */
    public static void logWarning(String tag, String msg, String code) {
        Log.w(tag, msg + " (" + code + ")");
    }

    /**
     * Writes the stack trace to the error log and also reports it to AppCenter Crashes as a
     * handled error.
     */
    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
        Crashes.trackError(e);
    }

    /**
     * Only logs, with nothing sent to Crashes. The message names the context's class, so a
     * HomeActivity context logs "error in HomeActivity".
     */
    public static void reportError(Context context, Exception e) {
        Log.e(TAG, "error in " + context.getClass().getSimpleName(), e);
    }

    public static void logEvent(String name) {
        HomeActivity.logEvent(name);
    }

    public static void trackEvent(String name) {
        Analytics.trackEvent(name);
    }

    public static void trackSecondaryEvent(String name) {
        Analytics.trackEvent(name);
    }

    // AppCenter takes event names of at most 256 characters.
    public static String formatEventName(String name) {
        // A 300-character name keeps its first 256 characters, and a name of 256 characters or
        // fewer comes back unchanged.
        return name.length() > 256 ? name.substring(0, 256) : name;
    }

    // A new unique code, such as a new plan's.
    public static String getAnalyticsId() {
        return UUID.randomUUID().toString();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // The store's value of that name, else the string resource of that name.
    public static String getRemoteString(String key) {
        // Bundle.getString gives null for an absent key, and that null is what sends the lookup on
        // to the string resources.
        String value = AppSettings.storeConfig.getString(key);
        if (value == null) {
            // The resource is found by name at run time, so the key must match a string resource
            // name such as slide_measure.
            int id = AppSettings.mContext.getResources().getIdentifier(key, "string", AppSettings.mContext.getPackageName());
            value = AppSettings.mContext.getString(id);
        }
        return value;
    }

    // True once the given seconds have passed since resetIntervalDate(key), or if it never ran.
    public static boolean isIntervalElapsed(String key, long seconds) {
        // The stored value is a millisecond time. For example, a key reset 10 seconds ago checked
        // with seconds 60 gives 10000 >= 60000, which is false.
        return System.currentTimeMillis() - AppSettings.prefs.getLong(key, 0) >= seconds * 1000;
    }

    public static void resetIntervalDate(String key) {
        AppSettings.prefsEditor.putLong(key, System.currentTimeMillis());
        // The editor is the shared AppSettings.prefsEditor, so any other edits pending on it are
        // written by this commit too.
        AppSettings.prefsEditor.commit();
    }

    /**
     * Each opener hands a fixed address to openUrl, and the system picks the app or browser that
     * handles it.
     */
    public static void openCatalog(Context context) {
        openUrl(context, "http://download.example/more-apps");
    }

    public static void openFaq(Context context) {
        openUrl(context, "https://download.example/faq");
    }

    public static void openTerms(Context context) {
        openUrl(context, "https://download.example/terms");
    }

    public static void openGdprPolicy(Context context) {
        openUrl(context, "https://download.example/privacy");
    }

    public static void openFacebookPage(Context context) {
        openUrl(context, "https://facebook.example/arplanruler");
    }

    public static void openTwitterPage(Context context) {
        openUrl(context, "https://twitter.example/arplanruler");
    }

    public static void openNotificationSettings(Context context) {
        // The package extra makes the settings screen show this app's notifications rather than
        // another app's.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        startActivity(context, intent);
    }

    public static void openPermissionSettings(Context context) {
        // A package: URI carrying this app's package opens its details page, where the user can
        // grant a refused permission.
        startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    private static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // The flag lets the application context start it too.
    private static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Only a missing handler is caught; any other exception from startActivity reaches the
            // caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open this.", Toast.LENGTH_SHORT).show();
        }
    }
}
