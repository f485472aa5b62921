// Stand-in for the app maker's AppUpdater. The setters only return this; start() asks no store,
// never finds an update and shows nothing.
package om.c1907.helper.appupdater;

import android.content.Context;

import om.c1907.helper.appupdater.enums.Display;
import om.c1907.helper.appupdater.enums.UpdateFrom;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater showEvery(int times) {
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        return this;
    }

    public void start() {
    }
}
