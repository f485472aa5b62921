// Stand-in for the app maker's EEU consent helper. No consent service is asked and no dialog is
// shown; requestConsentEEU() just reports "finished" to the listener at once.
package om.c1907.helper;

import android.app.Activity;

public class OMC1907HelperConsentEEU {

    private static final OMC1907HelperConsentEEU INSTANCE = new OMC1907HelperConsentEEU();

    private OnRequestConsentListener listener;

    private OMC1907HelperConsentEEU() {
    }

    public static OMC1907HelperConsentEEU getInstance() {
        return INSTANCE;
    }

    public void setOnRequestConsentListener(OnRequestConsentListener listener) {
        this.listener = listener;
    }

    public void requestConsentEEU(Activity activity, boolean flag) {
        if (listener != null) {
            listener.onRequestConsentFinish();
        }
    }
}
