package measure.camera.plus;

import android.app.Application;
import android.content.res.Configuration;

/**
 * The system runs this onCreate before any activity starts, so AppSettings statics are ready
 * before screens read them. The other overrides only forward to the superclass.
 */
public class MyCustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Touch AppSettings so its static initialization runs at startup
        boolean s = AppSettings.initialized;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called by the system when the device configuration changes while your component is running.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        // This is called when the overall system is running low on memory,
        // and would like actively running processes to tighten their belts.
        super.onLowMemory();
    }

}
