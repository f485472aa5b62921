package measure.camera.plus;

/**
 * The user's consent to the privacy notice, kept in the app's preferences.
 */
public class GdprConsent {

    public static boolean hasConsent() {
        return AppSettings.prefs.getBoolean("gdprConsent", false);
    }

    public static void giveConsent() {
        AppSettings.prefsEditor.putBoolean("gdprConsent", true);
        AppSettings.prefsEditor.commit();
    }
}
