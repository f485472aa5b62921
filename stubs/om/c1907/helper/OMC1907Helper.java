// Stand-in for the app maker's OMC1907Helper. start() does nothing: no ads are loaded or shown
// and no network call is made.
package om.c1907.helper;

import android.app.Activity;

public class OMC1907Helper {

    public static void start(Activity activity, String adUnitId1, String adUnitId2, String extra) {
    }
}
