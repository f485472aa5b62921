/*
 * Shows the plans of the folder held in AppSettings.selectedFolder, with an editable folder-name
 * header, totals, delete and export buttons, and a menu of settings and links. On each resume,
 * refreshList reloads listPlan from PlanRepository by the folder's name and rebuilds the header
 * and buttons, then setupListView binds a new PlanAdapter to that same list. The plus button runs
 * checkDeviceCompat, then checkPermissBtn, then an instruction dialog, then openArActivity, which
 * starts HelloArActivity. Tapping a row puts the plan in AppSettings.selectedPlan and opens
 * SketchActivity. The fields listPlan, folder and adapter are shared by the refresh code, the
 * listeners and the menu handlers.
 */
package measure.camera.plus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.List;

public class PlanListActivity extends AppCompatActivity {
    private ListView planListView;
    private PlanAdapter adapter;

    /**
     * Taken from AppSettings.selectedFolder in onCreate; its name is the key refreshList passes to
     * PlanRepository.getPlans, and updateFolderName overwrites it.
     */
    private Folders folder;
    /**
     * Grouping of listPlan into folders; only its first entry is read, to fill the header.
     */
    private ArrayList<Folders> listFolder;
    /**
     * Reassigned on every refreshList and shared by reference with ExportManager, PlanAdapter, the
     * row click handler and updateFolderName.
     */
    private ArrayList<Plans> listPlan;
    private RelativeLayout layout_delete;
    private RelativeLayout layout_export;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_list);
        Analytics2.logEvent("PlanListActivity_onCreate");

        // Must be set before onResume, because refreshList reads folder.name; a null
        // selectedFolder would throw a NullPointerException there.
        folder = AppSettings.selectedFolder;
        findViewById(R.id.listHeaderLayout).setVisibility(View.GONE);

        FoldersListActivity.setupToolbar(this);
        setupPlusButton(this);

        // ADJUST_PAN pans the window when the keyboard opens for the folder-name field instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    // region setup menu

    public void setupPlusButton(final AppCompatActivity activity){
        // The listener keeps the passed activity and hands it to checkDeviceCompat, which uses it
        // for its dialogs.
        View plusButton = activity.findViewById(R.id.plusImageView);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics2.logEvent("foldersactivity_clickplusbutton");
                checkDeviceCompat(activity);
            }
        });
    }

    public void checkDeviceCompat(final Activity activity) {
        // Ensure device supports Augmented Reality.
        if(MeasureUtils.isArSupported(this)){
            Analytics2.logEvent("foldersactivity_deviceCompat");
            checkPermissBtn();
            // Runs right after the permission request starts; it does not wait for the permission
            // result.
            AlertsManager.checkForAppUpdate(activity);
        }
        else{
            Analytics2.logEvent("foldersactivity_deviceNotCompat_" + FoldersListActivity.licenseValid);
            AlertDialog dlgAlert  = new AlertDialog.Builder(activity)
                    .setTitle("Device not compatible")
                    .setMessage("Your device is not compatible with ARCore. Be sure that you have Android 7 or higher installed. Android 8 is recommended. If it is the case and still have this message, please contact us at contact@example.com. Thanks.")
                    .setPositiveButton("OK", new DeviceNotCompatOkListener())
                    .create();

            dlgAlert.show();
        }
    }

    private void openArActivity(Activity activity) {
        Analytics2.logEvent("foldersactivity_openar");

        Intent intent = new Intent(activity, HelloArActivity.class);
        activity.startActivity(intent);
    }

    public void checkPermissBtn(){

        // TedPermission calls onPermissionGranted once the requested camera and storage
        // permissions are granted; the dialog strings are read through
        // AppSettings.foldersListActivity, so that activity must be set when this runs.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                String title = AppSettings.foldersListActivity.getResources().getString(R.string.new_instruct1);
                AlertDialog dlgAlert  = new AlertDialog.Builder(PlanListActivity.this)
                        .setTitle(title)
                        .setMessage(AppSettings.foldersListActivity.getResources().getString(R.string.new_instruct2))
                        .setPositiveButton(AppSettings.foldersListActivity.getResources().getString(R.string.ready), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics2.logEvent("foldersactivity_clickopenar");
                                openArActivity(PlanListActivity.this);
                                dialog.dismiss();
                            }
                        })
                        .create();

                dlgAlert.show();
            }
            // Left empty, so on refusal the flow stops and the AR screen is not opened.
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        };
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }
    // endregion

    private void setupButtons() {
        // Called on every refresh, so a new ExportManager is bound to the freshly loaded listPlan
        // and the click listeners are replaced rather than added to.
        layout_delete = findViewById(R.id.layout_delete);
        layout_export = findViewById(R.id.layout_export);

        final ExportManager exportManager = new ExportManager();
        exportManager.setData(this, listPlan);

        // Deletion goes through the adapter, which setupListView creates right after refreshList
        // in onResume, so it exists by the time a click can happen.
        layout_delete.setOnClickListener(new TrashClickListener());
        layout_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics2.logEvent("PlanListActivity_clickExport");
                exportManager.showExportDialog();
            }
        });
    }


    public void refreshList() {
        // Plans belong to the folder whose name equals their own name field; loading by
        // folder.name is why updateFolderName renames both.
        listPlan = PlanRepository.getPlans(folder.name);
        listFolder = FoldersListActivity.groupPlansIntoFolders(listPlan);

        setupButtons();//must be first. otherwise, export button has no data at initialization
        TextView counterTextView = findViewById(R.id.counterTextView);
        TextView surfaceTextView = findViewById(R.id.surfaceTextView);
        TextView lengthTextView = findViewById(R.id.lengthTextView);

        RelativeLayout headerContainerLayout = findViewById(R.id.listHeaderContainerLayout);
        // Clearing the container first means each resume replaces the header edit view instead of
        // stacking another one.
        headerContainerLayout.removeAllViews();
        FoldersListActivity.toggleEmptyState(this, listPlan);

        final String name = "New folder";
        // The placeholder "New folder" text is replaced by the first folder's name when one
        // exists.
        final AwesomeEditText awesomeEditText = new AwesomeEditText(this, R.drawable.ic_folder, name, true, false);
        headerContainerLayout.addView(awesomeEditText);

        // When grouping yields no folder, FoldersListActivity is started instead of filling the
        // header.
        if(listFolder == null || listFolder.size() == 0) {
            startActivity(new Intent(this, FoldersListActivity.class));
        }
        else{
            Folders mainFolder = listFolder.get(0);
            if(mainFolder != null) awesomeEditText.editText.setText(mainFolder.name);
            // The watcher is added after setText, so putting the current name in the field does
            // not trigger a rename; each refresh builds a new AwesomeEditText, so watchers do not
            // pile up on one field.
            awesomeEditText.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field is skipped, so clearing the text before typing a new name
                    // does not rename every plan to an empty name.
                    if(awesomeEditText.editText.getText().length() > 0) {
                        updateFolderName(awesomeEditText.editText.getText().toString());
                    }
                }
            });

            if(mainFolder != null) {
                // The count is prefixed with "x", for example three plans show "x3"; area and
                // length are formatted by MeasureUtils in the current unit.
                counterTextView.setText("x" + mainFolder.plans.size());
                surfaceTextView.setText(MeasureUtils.formatAreaAuto(mainFolder.getSurface()));
                lengthTextView.setText(MeasureUtils.formatLength(mainFolder.getLength()));
            }
            else {
                counterTextView.setText("x" + 0);
                surfaceTextView.setText(MeasureUtils.formatAreaAuto(0));
                lengthTextView.setText(MeasureUtils.formatLength(0));
            }

        }
    }

    private void updateFolderName(String name) {
        name = MeasureUtils.replaceSeparators(name);
        folder.name = name;
        for (Plans plan: listPlan) {
            plan.name = name;
            PlanRepository.savePlan(plan);
        }
    }


    //--------------------------------------------------------------------------------
    // list manager
    //--------------------------------------------------------------------------------
    private void setupListView() {
        // Called after refreshList in onResume, so the new adapter gets the list just loaded
        // rather than a stale one.
        planListView = findViewById(R.id.foldersListView);
        adapter = new PlanAdapter(this, R.layout.grid_cell_folder, listPlan);
        planListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        planListView.setOnItemClickListener(new PlanItemClickListener());
    }


    //--------------------------------------------------------------------------------
    // app lifecycle
    //--------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        Analytics2.logEvent("PlanListActivity_onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics2.logEvent("PlanListActivity_onResume");
        // The order matters: refreshList loads listPlan before setupListView builds the adapter
        // over it.
        refreshList();
        setupListView();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics2.logEvent("PlanListActivity_onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //--------------------------------------------------------------------------------
    // menu
    //--------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_bar_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both unit items store the unit in AppSettings, save it and redraw only the adapter rows;
        // the header totals take the new unit on the next refreshList.
        if (id == R.id.action_unit_metric) {
            Analytics2.logEvent("foldersactivity_click_unit_metric");
            AppSettings.unit = "m";
            AppSettings.saveSettings();
            adapter.notifyDataSetChanged();
            return true;
        }
        if (id == R.id.action_unit_imperial) {
            Analytics2.logEvent("foldersactivity_click_unit_imperial");
            AppSettings.unit = "ft";
            AppSettings.saveSettings();
            adapter.notifyDataSetChanged();
            return true;
        }
        if (id == R.id.action_notifications) {
            Analytics2.logEvent("foldersactivity_click_action_notifications");
            Analytics2.openNotificationSettings(this);
            return true;
        }
        if (id == R.id.action_permissions) {
            Analytics2.logEvent("foldersactivity_click_action_permissions");
            Analytics2.openPermissionSettings(this);
            return true;
        }
        if (id == R.id.action_faq) {
            Analytics2.openFaq(this);
            Analytics2.logEvent("foldersactivity_click_action_faq");
            return true;
        }
        if (id == R.id.action_contact) {
            EmailManager.openContactEmail();
            Analytics2.logEvent("foldersactivity_click_action_contact");
            return true;
        }
        if (id == R.id.action_newsletter) {
            Analytics2.logEvent("foldersactivity_click_action_newletter");
            EmailManager.openNewsletterEmail();
            return true;
        }
        if (id == R.id.action_terms) {
            Analytics2.openTerms(this);
            Analytics2.logEvent("foldersactivity_click_action_terms");
            return true;
        }
        if (id == R.id.action_catalog) {
            Analytics2.openCatalog(this);
            Analytics2.logEvent("foldersactivity_click_action_catalog");
            return true;
        }
        if (id == R.id.action_facebook) {
            Analytics2.openFacebookPage(this);
            Analytics2.logEvent("foldersactivity_click_action_facebook");
            return true;
        }
        if (id == R.id.action_twitter) {
            Analytics2.openTwitterPage(this);
            Analytics2.logEvent("foldersactivity_click_action_twitter");
            return true;
        }
        if (id == R.id.action_share) {
            EmailManager.openRecommendEmail(this);
            Analytics2.logEvent("foldersactivity_click_action_share");
            return true;
        }
        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //--------------------------------------------------------------------------------
    // listeners
    //--------------------------------------------------------------------------------
    class TrashClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Analytics2.logEvent("PlanListActivity_clickTrash");
            // Acts on the adapter's selection; the adapter was given the same listPlan object that
            // the other handlers use.
            adapter.deleteSelectedPlans();
        }
    }

    class DeviceNotCompatOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Analytics2.logEvent("foldersactivity_deviceNotCompat_OK");
            dialog.dismiss();
        }
    }

    class PlanItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Analytics2.logEvent("PlanListActivity_clickDocument");

            // The click position is used directly as an index into listPlan, the list handed to
            // the adapter.
            Plans plans = listPlan.get(position);

            Intent intent = new Intent(PlanListActivity.this, SketchActivity.class);
            // A false value tells SketchActivity it was opened from this list and not from the AR
            // view.
            intent.putExtra("sketchActivityLaunchedFromArView", false);
            // The plan itself travels through AppSettings.selectedPlan rather than the intent, so
            // it must be set before startActivity.
            AppSettings.selectedPlan = plans;
            startActivity(intent);
        }
    }

}
