/*
 * Exports every plan set through setData as PNG or DXF files and shares them in one email. setData
 * must run before showExportDialog, since the dialog and both export paths use the stored activity
 * and plan list. Each choice writes one temp file per plan into the external cache directory,
 * drops plans whose file could not be written, and hands the rest to
 * EmailManager.shareFilesByEmail with the first plan's name as subject. A null or empty plan list
 * makes both exports return without sharing or messages.
 */
package measure.camera.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExportManager {

    /**
     * Shared by reference with the caller; no copy is taken.
     */
    private ArrayList<Plans> plans;
    private Activity activity;
    private int selectedCount = 0;
    private int selectedIndex = 0;
    private Button button = null;
    private ImageView imageView = null;

    public void setData(Activity activity, ArrayList<Plans> plans) {
        this.plans = plans;
        this.activity = activity;
    }

    //
    //  Display export format.
    //

    public void showExportDialog() {
        Analytics2.trackEvent("exportmanager_exportbutton");
        // Positive maps to PNG and negative to DXF; there is no neutral button, so dismissing does
        // nothing.
        new AlertDialog.Builder(activity)
                .setTitle("Export Format")
                .setMessage("")
                .setPositiveButton(".PNG", new PngExportClickListener())
                .setNegativeButton(".DXF (universal)", new DxfExportClickListener())
                .create()
                .show();
    }

    //
    // Class for PNG export menu item in export list.
    //

    class PngExportClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            sharePng();
            dialog.dismiss();
        }
    }

    private void sharePng() {

        Analytics2.trackEvent("exportmanager_sharepng");

        ArrayList<File> tempFiles = new ArrayList<File>();

        // With no plans nothing is written or shared and the user sees no message.
        if (plans != null && plans.size() != 0) {

            // Save bitmaps to temporary files.
            for (Plans p : plans) {
                Bitmap bmp = p.shape.getBitmap(true);

                File tempFile = saveBitmapToTempFile(p.title, bmp);
                // A failed write returns null and that plan is left out of the attachments.
                if (tempFile != null) tempFiles.add(tempFile);
            }

            // Share the PNG files as email attachments.
            EmailManager.shareFilesByEmail(activity, plans.get(0).name, tempFiles);
        }
    }

    /**
     * createTempFile adds random characters between prefix and suffix, so a title "Kitchen" gives
     * a name like "Kitchen - 1234.png". The " - " part keeps the prefix at the three characters
     * createTempFile needs, even for an empty title.
     */
    public static File saveBitmapToTempFile(String title, Bitmap bmp) {

        try {

            // Create a file to save the image.
            String fileName = title + " - ";
            // If getExternalCacheDir returns null, createTempFile falls back to the default temp
            // directory.
            File imageFile = File.createTempFile(fileName, ".png", AppSettings.mContext.getExternalCacheDir());

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not reduce quality.
            bmp.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            byte[] bitmapdata = bytes.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                // The stream is closed even when the write fails; the exception then reaches the
                // outer catch.
                fos.close();
            }

            return imageFile;
        } catch (Exception e) {

            e.printStackTrace();
            Analytics2.logException(e);
        }
        // Reached only from the catch, so callers get null on any failure.
        return null;
    }

    //
    // Class for DXF export menu item in export list.
    //

    class DxfExportClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int whichButton) {
            shareDxf();
            dialog.dismiss();
        }
    }

    private void shareDxf() {
        Analytics2.trackEvent("exportmanager_sharedxf");
        ArrayList<File> tempFiles = new ArrayList<File>();

        // Same rule as the PNG path: nothing to share means no file and no message.
        if (plans == null || plans.size() == 0) {
            return;
        }

        for (Plans p : plans) {

            // Get dxf string for this contour and save it to temp.
            File tempFile = writeTempFile(p.title, p.shape.getDxfString(), ".dxf");
            // Plans whose DXF could not be written are skipped.
            if (tempFile != null) tempFiles.add(tempFile);
        }

        EmailManager.shareFilesByEmail(activity, plans.get(0).name, tempFiles);
    }

    // Create given file in temp folder.
    private static File writeTempFile(String fileNamePrefix, String content, String extension) {

        // Returns null if the file can't be created or written.
        File tempFile;

        try {

            // The " - " separator gives the same naming and length guarantee as the PNG temp
            // files.
            tempFile = File.createTempFile(fileNamePrefix + " - ", extension, AppSettings.mContext.getExternalCacheDir());
        }
        catch (IOException e) {

            e.printStackTrace();
            Analytics2.logException(e);
            return null;
        }

        try {

            // Write the string to the file.
            FileOutputStream fos = new FileOutputStream(tempFile);
            try {
                // getBytes uses the platform default charset.
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            // Error writing file.
            e.printStackTrace();
            Analytics2.logException(e);
            // A write failure returns null, so the caller drops this file, though the empty temp
            // file stays on disk.
            return null;
        }

        return tempFile;
    }
}
