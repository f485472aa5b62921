// Small working stand-in for TedPermission 2.x. check() answers at once when every permission is
// already granted; otherwise it asks the system for the missing ones through a headless support
// Fragment and reports the result to the listener, showing the denied message (if set) in an
// AlertDialog on denial. It has no rationale dialog and no "go to settings" button.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {

    private static final String FRAGMENT_TAG = "TedPermission";
    private static final int REQUEST_CODE = 2091;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // When no permissions are set, the list is empty and this stub reports granted at
            // once, and it also accepts a missing listener; TedPermission itself throws
            // IllegalArgumentException when either the listener or the permissions were not set.
            if (missing.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            PermissionFragment fragment = new PermissionFragment();
            fragment.permissions = missing.toArray(new String[missing.size()]);
            fragment.listener = listener;
            fragment.deniedMessage = deniedMessage;
            // This stub needs the Context to be a FragmentActivity and throws ClassCastException
            // for any other Context; TedPermission itself accepts any Context, because it asks
            // from its own activity.
            FragmentActivity activity = (FragmentActivity) context;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG).commitNow();
            fragment.requestPermissions(fragment.permissions, REQUEST_CODE);
        }
    }

    /** Headless fragment that asks for the missing permissions and reports the answer. */
    public static class PermissionFragment extends Fragment {

        private String[] permissions;
        private PermissionListener listener;
        private CharSequence deniedMessage;

        public PermissionFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] resultPermissions,
                int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // A fragment rebuilt by the system (no-argument constructor) has nothing to report.
            if (permissions != null) {
                List<String> denied = new ArrayList<String>();
                for (String permission : permissions) {
                    if (!isGranted(permission, resultPermissions, grantResults)) {
                        denied.add(permission);
                    }
                }
                if (denied.isEmpty()) {
                    if (listener != null) {
                        listener.onPermissionGranted();
                    }
                } else {
                    if (listener != null) {
                        listener.onPermissionDenied(denied);
                    }
                    if (deniedMessage != null && getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(deniedMessage)
                                .setPositiveButton("Close", null)
                                .show();
                    }
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            }
        }

        private static boolean isGranted(String permission, String[] resultPermissions,
                int[] grantResults) {
            for (int i = 0; i < resultPermissions.length && i < grantResults.length; i++) {
                if (permission.equals(resultPermissions[i])) {
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }
    }
}
