/*
 * Covers the saved-plan screens: the folder list, the plan list of one folder with renaming,
 * deleting, opening and exporting, and the options menu. savePlan writes plans straight into
 * PlanRepository, and the activities then read them back. setUp resets AppSettings and sets the
 * unit to metres, because cell text depends on them. A plan list is opened either from the intent
 * the folder list starts or, through openFolder, by setting AppSettings.selectedFolder before
 * building it. chosen() unwraps the chooser intent that export and share start.
 */
package measure.camera.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ar.core.ArCoreApk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PlanListActivityTest {

    @Before
    public void setUp() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        AppSettings.unit = "m";
    }

    static Plans savePlan(String folder, String title, long date, Vector3... points) {
        // The shape keeps the points in the given order. initNew gives the plan its title and
        // date, and the folder name is set before saving so that the plan is stored under that
        // folder.
        SketchPreview shape = new SketchPreview();
        shape.setPoints(Arrays.asList(points));
        Plans plan = new Plans();
        plan.initNew(shape, title, new Date(date));
        plan.name = folder;
        PlanRepository.savePlan(plan);
        return plan;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRenamesDeletesAndOpensPlans() {
        savePlan("Default folder", "Plan 1", 1000, new Vector3(0, 0, 0), new Vector3(2, 0, 0), new Vector3(2, 0, 1));
        savePlan("Default folder", "Plan 2", 2000, new Vector3(0, 0, 0), new Vector3(1, 0, 0));
        savePlan("Kitchen", "Plan 3", 3000, new Vector3(0, 0, 0), new Vector3(3, 0, 0));

        FoldersListActivity folders = Robolectric.buildActivity(FoldersListActivity.class).setup().get();
        ListView folderList = folders.findViewById(R.id.foldersListView);
        // Default folder holds Plan 1, a triangle with floor area 1 and length 2 + 1 = 3, and Plan
        // 2, a 1 m line with area 0. Its cell therefore shows x2, 1.0m² and 4.0 m, and Kitchen
        // makes the second folder.
        assertEquals(2, folderList.getAdapter().getCount());
        View folderCell = folderList.getAdapter().getView(0, null, folderList);
        assertEquals("Default folder", text(folderCell, R.id.folderNameTextView));
        assertEquals("x2", text(folderCell, R.id.counterTextView));
        assertEquals("1.0m²", text(folderCell, R.id.surfaceTextView));
        assertEquals("4.0 m", text(folderCell, R.id.lengthTextView));

        shadowOf(folderList).performItemClick(0);
        Intent open = shadowOf(folders).getNextStartedActivity();
        assertEquals(PlanListActivity.class.getName(), open.getComponent().getClassName());
        // The plan list is built from the intent that the folder click started, and it shows the
        // same count of two.
        ActivityController<PlanListActivity> controller = Robolectric.buildActivity(PlanListActivity.class, open).setup();
        PlanListActivity planList = controller.get();
        ListView list = planList.findViewById(R.id.foldersListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("x2", ((TextView) planList.findViewById(R.id.counterTextView)).getText().toString());
        View cell = list.getAdapter().getView(0, null, list);
        assertEquals("Plan 1", text(cell, R.id.folderNameTextView));
        // In a plan cell the counter field holds the formatted date, here 1000 ms after the epoch.
        assertEquals(TimeFormatter.formatDateTime(new Date(1000)), text(cell, R.id.counterTextView));
        assertEquals("1.0m²", text(cell, R.id.surfaceTextView));
        assertNotNull(((ImageView) cell.findViewById(R.id.folderImageView)).getDrawable());

        ((EditText) planList.findViewById(R.id.awesomeEditText)).setText("Garage");
        // The rename has been applied once the activity goes through a stop and resume cycle: both
        // plans now belong to Garage, and the list and the field keep the new name.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, PlanRepository.getPlans("Garage").size());
        assertEquals("Garage", ((EditText) planList.findViewById(R.id.awesomeEditText)).getText().toString());
        list = planList.findViewById(R.id.foldersListView);
        assertEquals(2, list.getAdapter().getCount());

        cell = list.getAdapter().getView(0, null, list);
        // The cell's icon picks that plan for the bottom actions. Delete then removes Plan 1 from
        // the repository and the list, and the counter drops to x1.
        cell.findViewById(R.id.counterIconTextView).performClick();
        planList.findViewById(R.id.layout_delete).performClick();
        assertEquals(1, PlanRepository.getPlans("Garage").size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("x1", ((TextView) planList.findViewById(R.id.counterTextView)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent sketch = shadowOf(planList).getNextStartedActivity();
        assertEquals(SketchActivity.class.getName(), sketch.getComponent().getClassName());
        // Opening the remaining plan stores it as AppSettings.selectedPlan and starts the sketch
        // screen, whose first content child shows a drawable.
        assertEquals("Plan 2", AppSettings.selectedPlan.title);
        SketchActivity sketchActivity = Robolectric.buildActivity(SketchActivity.class, sketch).setup().get();
        assertNotNull(((ImageView) ((ViewGroup) sketchActivity.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());

        // Deleting the folder's last plan opens the folder list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.counterIconTextView).performClick();
        planList.findViewById(R.id.layout_delete).performClick();
        assertTrue(PlanRepository.getPlans("Garage").isEmpty());
        assertEquals(FoldersListActivity.class.getName(), shadowOf(planList).getNextStartedActivity().getComponent().getClassName());
    }

    private PlanListActivity openFolder(String name) {
        // Groups the folder's plans and takes the first group as the selected folder; the plan
        // list is then built without an intent and reads that setting.
        AppSettings.selectedFolder = FoldersListActivity.groupPlansIntoFolders(PlanRepository.getPlans(name)).get(0);
        return Robolectric.buildActivity(PlanListActivity.class).setup().get();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void exportsEachPlanAsPngOrDxfByEmail() throws Exception {
        // Bed and Path share one folder, so a single export covers both and the email subject is
        // the folder name.
        savePlan("Garden", "Bed", 1000, new Vector3(0, 0, 0), new Vector3(2, 0, 0), new Vector3(2, 0, 1));
        savePlan("Garden", "Path", 2000, new Vector3(0, 0, 0), new Vector3(0, 0, 3));
        PlanListActivity planList = openFolder("Garden");

        planList.findViewById(R.id.layout_export).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Export Format", shadowOf(dialog).getTitle().toString());
        // The positive button exports PNG: one image per plan, each 1024 px wide, shared through
        // the app's file provider.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent email = chosen(shadowOf(planList).getNextStartedActivityForResult().intent);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("Garden", email.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> uris = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("pro.cam.tolan.fileprovider", uri.getAuthority());
            Bitmap png = BitmapFactory.decodeStream(planList.getContentResolver().openInputStream(uri));
            assertEquals(1024, png.getWidth());
        }

        planList.findViewById(R.id.layout_export).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        uris = chosen(shadowOf(planList).getNextStartedActivityForResult().intent).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.get(0).getPath().endsWith(".dxf"));
        // The second file is Path, from (0,0,0) to (0,0,3). Its LINE entity writes the end point
        // as x 0 and y -3 under group codes 11 and 21, so the floor's z becomes the drawing's
        // negated y.
        Scanner dxf = new Scanner(planList.getContentResolver().openInputStream(uris.get(1))).useDelimiter("\\A");
        String path = dxf.next();
        assertTrue(path.startsWith("0\nSECTION\n2\nENTITIES\n0\nLINE\n"));
        assertTrue(path.contains("\n11\n0.000000\n21\n-3.000000\n"));
        assertTrue(path.endsWith("0\nENDSEC\n0\nEOF\n"));
    }

    @Test
    public void menuSetsTheUnitAndOpensPagesAndEmails() {
        savePlan("Garden", "Bed", 1000, new Vector3(0, 0, 0), new Vector3(2, 0, 0), new Vector3(2, 0, 1));
        PlanListActivity planList = openFolder("Garden");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        shadowOf(planList).clickMenuItem(R.id.action_unit_imperial);
        // The imperial item stores ft in the preferences. The cell then shows an area of 1 m² as 1
        // / 0.3048² = 10.76 ft². It shows the length 2 + 1 = 3 m as 9.8425 ft, written as 9 feet
        // and 0.8425 × 12 = 10.1 inches.
        assertEquals("ft", AppSettings.prefs.getString("unit", null));
        ListView list = planList.findViewById(R.id.foldersListView);
        View cell = list.getAdapter().getView(0, null, list);
        assertEquals("10.76ft²", text(cell, R.id.surfaceTextView));
        assertEquals("9'10.1\"", text(cell, R.id.lengthTextView));
        shadowOf(planList).clickMenuItem(R.id.action_unit_metric);
        assertEquals("3.0 m", text(list.getAdapter().getView(0, null, list), R.id.lengthTextView));
        // Cells read AppSettings.unit when they are built, so setting it directly to cm gives
        // 300.0 cm on the next getView.
        AppSettings.unit = "cm";
        assertEquals("300.0 cm", text(list.getAdapter().getView(0, null, list), R.id.lengthTextView));

        shadowOf(planList).clickMenuItem(R.id.action_faq);
        Intent faq = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://download.example/faq", faq.getDataString());
        shadowOf(planList).clickMenuItem(R.id.action_permissions);
        // The permissions item starts an activity whose data is this app's package URI.
        assertEquals("package:measure.camera.plus", app.getNextStartedActivity().getDataString());

        shadowOf(planList).clickMenuItem(R.id.action_contact);
        Intent mail = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" L0"));

        shadowOf(planList).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, and the inner intent carries text with the app's name.
        assertTrue(chosen(app.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).contains("AR - Plan Ruler"));
    }

    @Test
    public void anEmptyFolderListSaysSoAndItsPlusOpensTheArScreenOnAnArDevice() {
        // With firstStart false, the home screen starts no permission flow, so the next started
        // activity is the folder list.
        AppSettings.prefsEditor.putBoolean("firstStart", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_view_my_project).performClick();
        FoldersListActivity folders = Robolectric.buildActivity(FoldersListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // No plans are saved, so the folder list shows its empty text.
        assertEquals(View.VISIBLE, folders.findViewById(R.id.emptyTextView).getVisibility());

        // An incapable device gets a Device not compatible dialog and no AR screen. Availability
        // is restored in finally because ArCoreApk is shared by all tests.
        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE);
        try {
            folders.findViewById(R.id.plusImageView).performClick();
            assertEquals("Device not compatible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.SUPPORTED_INSTALLED);
        }
        // Started activities go to one application-wide record, so the home shadow also reports
        // what the folder list starts, which here is nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a capable device with both permissions granted, the plus shows the instructions
        // first, and the positive button opens the AR screen.
        folders.findViewById(R.id.plusImageView).performClick();
        AlertDialog instructions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(folders.getString(R.string.new_instruct1), shadowOf(instructions).getTitle().toString());
        instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelloArActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
