/*
 * Builds and launches email intents: a recommendation text through a chooser, contact and
 * newsletter messages to a fixed address, and file attachments as FileProvider URIs. The contact
 * body carries device and version details from getDeviceModel and getAppVersionName plus a license
 * flag. Failures to start an activity are caught, shown as a Toast and logged. Most methods read
 * AppSettings.mContext or AppSettings.appContext, so these must be set before they run.
 */
package measure.camera.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

//
// Used for emails.
//
public class EmailManager {

    public static void openRecommendEmail(Context context) {

        Analytics2.trackEvent("EmailManager_openRecommendEmail");
        // The body is built by appending blocks separated by blank lines.
        String emailSubject = "Super app (AR - Plan Ruler)";

        String txt = "";  // Start with empty text

        txt += "\nAR - Plan Ruler:";

        txt += "\n\nAndroid: https://download.example/app";


        txt += "\n\n\n\n" + "Other apps by the same developer:";
        txt += "\n\n" + "For Android: http://download.example/more-apps";


        // An empty recipient puts one empty address in EXTRA_EMAIL, leaving the user to fill it
        // in.
        sendEmail(context, "", emailSubject, txt);
    }

    public static void sendEmail(Context context, String to, String subject, String content) {

        // ACTION_SEND with text/plain lets any app that accepts text appear in the chooser, not
        // only email apps.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);           // Body of email.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // Email to know who this goes to.

        try {
            // If no activity can take the chooser the exception is caught, and the user gets a
            // Toast instead of a crash.
            context.startActivity(Intent.createChooser(intent, "Email:"));
        } catch (Exception e) {
            Analytics2.logWarning("EmailManager", "No email app installed.", "0");
            Toast.makeText(context, "No email app installed.", Toast.LENGTH_SHORT).show();
            Analytics2.reportError(context, e);
            Analytics2.logException(e);
        }
    }

    public static void openContactEmail() {

        Analytics2.trackEvent("EmailManager_openContactEmail");

        String appName = AppSettings.mContext.getResources().getString(R.string.app_name);
        String mailSubject = "About " + appName + " for Android (" + "Google Play)";
        boolean fullVersion = AppSettings.fullVersionEnabled;
        String  licenseStatus = "";

        // L0 or L1 is appended to the version line so the reader can see the license state.
        if (!FoldersListActivity.licenseValid) {
            licenseStatus = "L0";
        } else {
            licenseStatus = "L1";
        }

        // Include useful data.
        String txt = "Hi,\n\n" +
                "I use '" + appName + "' for Android (Google Play, " + Analytics2.getCountry() + "-" + Analytics2.getLanguage() + ")" + ", I want to inform you...\n\n" +

                "Android version: " + android.os.Build.VERSION.RELEASE + "\n" +
                "Device model: " + getDeviceModel() + "\n" +
                "App version: " + getAppVersionName() + " " + licenseStatus;

        sendEmailIntent("support@mail.example", mailSubject, txt, "There are no email clients installed. Please, contact us by another mean at support@mail.example");
    }

    /**
     * Returns "not available" when the context or package manager is missing or the lookup throws;
     * otherwise versionName as reported by the package info.
     */
    private static String getAppVersionName() {


        if (AppSettings.mContext == null) {
            return "not available";
        }

        PackageManager packageManager = AppSettings.mContext.getPackageManager();
        if (packageManager == null) {
            return "not available";
        }

        String versionName = "not available";

        try {
            versionName = packageManager.getPackageInfo(AppSettings.mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Analytics2.logException(e);
        }

        return versionName;
    }

    // Send email intent.
    private static void sendEmailIntent(String to, String subject, String text, String warningMessage) {
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps, unlike the
        // ACTION_SEND chooser above.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + to));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Required because the activity is started from the application context.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppSettings.mContext.startActivity(emailIntent);
        } catch (Exception e) {
            // No email app installed.
            Toast.makeText(AppSettings.mContext, warningMessage, Toast.LENGTH_SHORT ).show();
            Analytics2.reportError(AppSettings.mContext, e);
            Analytics2.logException(e);
        }
    }

    /**
     * Avoids repeating the maker: manufacturer "abc" with model "abc X1" gives "Abc X1", while
     * model "X1" gives "Abc X1" by prefixing.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive, so "ABC X1" with manufacturer "abc" still gets the prefix.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character changes; null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // Email to subscribe to newsletter.
    public static void openNewsletterEmail() {

        Analytics2.trackEvent("EmailManager_openNewsLetterEmail");

        Resources resources = AppSettings.mContext.getResources();
        String appName = resources.getString(R.string.app_name);

        String mailSubject = "Newsletter subscription - " + appName;

        String txt = "Hello,\n\n" +
                "I'd like to subscribe to your newsletter.\n\n" +
                "Please add my email to your listing.\n\n" +
                "Sent from AR - Plan Ruler" +
                " for Android.";

        sendEmailIntent("support@mail.example", mailSubject, txt, "There are no email clients installed. Please, contact us by another mean at support@mail.example");
    }

    public static void shareFilesByEmail(Activity activity, String emailSubject, ArrayList<File> tempFiles) {

        Analytics2.trackEvent("EmailManager_shareFilesByEmail");

        // Code 12 is passed to startActivityForResult so the calling activity can recognize the
        // result in onActivityResult.
        int REQUEST_CODE_FOR_EMAIL = 12;
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("vnd.android.cursor.dir/email")
                .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                .putExtra(Intent.EXTRA_TEXT, "Made with AR - Plan Ruler app:"
                        + "\n\nAndroid: https://download.example/app");
        // Grants read access so the receiving app can open the content URIs added below.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        try {
            // An empty list still starts the chooser, with an empty stream list.
            for (File file: tempFiles) {

                // The authority must match a provider declared in the manifest, or getUriForFile
                // throws. The catch below then reports it, and nothing is shared.
                Uri fileUri = FileProvider.getUriForFile(AppSettings.appContext, "pro.cam.tolan.fileprovider", file);
                uris.add(fileUri);
            }
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Runs only after every file got a URI; one failure skips the share and goes to the
            // catch.
            activity.startActivityForResult(Intent.createChooser(i, "Send email..."), REQUEST_CODE_FOR_EMAIL);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "The files could not be shared.", Toast.LENGTH_SHORT).show();
            Analytics2.logException(e);
        }
    }
}
