// Stand-in for the app maker's "rate this app" dialog. Shows an AlertDialog until the user
// answers "Rate" or "No, thanks" (kept in its own SharedPreferences); "Rate" opens the app's
// store page. It counts no launches and makes no network call itself.
package om.c1907.helper.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * show adds the dialog only while no answer is stored and no fragment with its tag is attached.
 * "Later" closes it without storing anything, so a later call shows it again.
 */
public class RateItDialogFragment extends DialogFragment {

    private static final String PREFS_NAME = "rate_it";
    private static final String KEY_ANSWERED = "answered";
    private static final String TAG = "RateItDialogFragment";

    public RateItDialogFragment() {
    }

    public static void show(Context context, FragmentManager fragmentManager) {
        if (isAnswered(context) || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        fragmentManager.beginTransaction().add(new RateItDialogFragment(), TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        return new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAnswered(context);
                        openStorePage(context);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAnswered(context);
                    }
                })
                .setNeutralButton("Later", null)
                .create();
    }

    private static boolean isAnswered(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ANSWERED, false);
    }

    private static void setAnswered(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ANSWERED, true).apply();
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(viewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(
                    "https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private static Intent viewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
