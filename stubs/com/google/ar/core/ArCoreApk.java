// Stand-in for ARCore's ArCoreApk class: reports a fixed availability (SUPPORTED_INSTALLED unless
// a test sets another) and answers install requests from it. It never talks to the Play Store and
// installs nothing.
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;

public class ArCoreApk {

    public enum Availability {
        UNKNOWN_ERROR,
        UNKNOWN_CHECKING,
        UNKNOWN_TIMED_OUT,
        UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_NOT_INSTALLED,
        SUPPORTED_APK_TOO_OLD,
        SUPPORTED_INSTALLED
    }

    public enum InstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }

    private static final ArCoreApk INSTANCE = new ArCoreApk();

    private volatile Availability availability = Availability.SUPPORTED_INSTALLED;

    private ArCoreApk() {
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        return availability;
    }

    /** Stand-in only: sets the answer of checkAvailability. */
    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        Availability current = availability;
        if (current == Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE) {
            throw new UnsupportedOperationException("This device does not support AR");
        }
        if (current == Availability.SUPPORTED_NOT_INSTALLED
                || current == Availability.SUPPORTED_APK_TOO_OLD) {
            return InstallStatus.INSTALL_REQUESTED;
        }
        return InstallStatus.INSTALLED;
    }
}
