/*
 * Shows three-button dialogs that can send the user to a store page or link, and records the
 * user's answer as a boolean preference keyed by a category string. Every dialog goes through
 * showAlertDialog: its positive and negative buttons set the category flag to true, and the
 * neutral button only logs. rateAppIfNeeded reads the same "applicationRated" flag that the rating
 * dialog's buttons write, so a positive or negative answer stops later rating prompts.
 * checkForAppUpdate compares the installed version code with remote config values and hands off to
 * showUpdateAlert, which is also gated by an interval check.
 */
package measure.camera.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

//
// Show different alerts in the app.
//
public class AlertsManager {

    public static void rateAppIfNeeded(Activity activity) {
        // Open rating dialog.
        if (!AppSettings.prefs.getBoolean("applicationRated", false)) {
            // Runs on every call while the flag is unset, so the rating interval date is reset
            // each time the dialog is shown.
            Analytics2.resetIntervalDate("lastRatingAlertDate");
            showRatingAlert(activity);
        }
    }

    /**
     * Button slots: "new_reviewBtn1" is positive (opens the store URL), "no" is negative (sets the
     * flag), "new_reviewBtn2" is neutral (logs only). The URL holds no "twitter" and the category
     * matches neither the first check nor the no-op check, so the positive button takes the
     * generic view branch.
     */
    private static void showRatingAlert(Activity activity) {
        Analytics2.trackEvent("AlertsManager_displayAlert");
        showAlertDialog(activity,
                AppSettings.mContext.getString(R.string.new_reviewTitle),
                AppSettings.mContext.getString(R.string.new_reviewMsg),
                AppSettings.mContext.getString(R.string.new_reviewBtn1),
                AppSettings.mContext.getString(R.string.no),
                AppSettings.mContext.getString(R.string.new_reviewBtn2),
                "market://details?id=" + "measure.camera.plus", "applicationRated");
    }

    // Three buttons alert dialog.
    private static void showAlertDialog(Activity activity, String titledlg, String msgdlg, String btn1dlg, String btn2dlg, String btn3dlg, String url, final String alertCategory) {

        AlertDialog d;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);

        // A final copy is needed because the anonymous listeners capture it and the url parameter
        // is not final.
        final String urlString = url;

        b.setTitle(titledlg)
                .setMessage(msgdlg)
                .setPositiveButton(btn1dlg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // commit writes the flag synchronously before any link is opened.
                        AppSettings.prefsEditor.putBoolean(alertCategory,true);
                        AppSettings.prefsEditor.commit();
                        Analytics2.logMessage("MyApp", " urlString = " + urlString);
                        Analytics2.trackEvent("Alerts_" + alertCategory + "_ok");

                        // Facebook link.
                        if (alertCategory.equals("facebookAlertAccepted")) {
                            // Branch order matters: the category is tested first, then the URL
                            // text, then categories that need no action; only what is left is
                            // opened as a plain view intent.
                            Analytics2.openFacebookPage(AppSettings.mContext);
                        } else if (urlString.contains("twitter")){
                            // Twitter link.
                            Analytics2.openTwitterPage(AppSettings.mContext);
                        } else if (alertCategory.contains("notif") || alertCategory.equals("fullVersionDisplayed")) {
                            // nothing to do
                        } else {
                            // Normal URL link.
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlString));
                            // The intent is started from AppSettings.mContext rather than the
                            // dialog's activity, and NEW_TASK lets that start succeed when the
                            // context is not an Activity.
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppSettings.mContext.startActivity(viewIntent);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(btn2dlg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sets the same flag as the positive button, so "never" also stops
                        // rateAppIfNeeded from showing the dialog again.
                        Analytics2.trackEvent("Alerts_" + alertCategory + "_never");
                        AppSettings.prefsEditor.putBoolean(alertCategory,true);
                        AppSettings.prefsEditor.commit();
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(btn3dlg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No flag is written here, so the same dialog can appear again on a later
                        // call.
                        Analytics2.trackEvent("Alerts_" + alertCategory + "_later");
                        dialog.dismiss();
                    }
                });

        d = b.create();
        d.show();
    }

    // Update app check.
    public static void checkForAppUpdate(Context context) {

        // Any failure in this block (lookup failure, missing config key, non-numeric value from
        // parseInt) is caught and logged, and no alert is shown.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            int versionCode = info.versionCode;
            int latestVersion  = Integer.parseInt(AppSettings.storeConfig.getString("store_version_code_new"));
            int androidMinVersion = Integer.parseInt(AppSettings.storeConfig.getString("store_min_sdk"));
            int androidVersion = Build.VERSION.SDK_INT;

            // Example: installed 10, store 12, store_min_sdk 21, device SDK 28 gives an alert; the
            // same values on SDK 19 give none.
            if (versionCode < latestVersion && androidVersion >= androidMinVersion) {

                showUpdateAlert(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics2.logException(e);
        }
    }

    /**
     * The context is cast to Activity; a non-Activity context throws ClassCastException, which
     * checkForAppUpdate's catch absorbs but a direct caller does not.
     */
    public static void showUpdateAlert (Context context) {
        // Show the message only once the interval has elapsed.
        if (Analytics2.isIntervalElapsed("updateAlertDate", 82800)) {

            Analytics2.trackEvent("alerts_displayappupdatealert");
            // Reset only after deciding to show, so calls inside the interval are skipped.
            Analytics2.resetIntervalDate("updateAlertDate");

            // The later text fills the neutral slot, which logs and sets no flag, while the
            // negative slot gets an empty label.
            String laterBtn = Analytics2.getRemoteString("new_reviewBtn2");
            String packageName = context.getPackageName();

            AlertsManager.showAlertDialog((Activity) context,
                    Analytics2.getRemoteString("update_alert_title"),
                    Analytics2.getRemoteString("update_alert_message"),
                    Analytics2.getRemoteString("update"),
                    "", laterBtn,
                    "market://details?id=" + packageName, "updateAlertAccepted");
        }
    }
}
