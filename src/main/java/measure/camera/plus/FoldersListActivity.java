/*
 * Lists folders built from the stored plans. onResume reloads every plan from PlanRepository,
 * groups the plans by name and rebinds the list, so plans saved or deleted on other screens show
 * up on return. The folders field links the adapter's positions to the tap handler, which stores
 * the tapped folder in AppSettings.selectedFolder before starting PlanListActivity. The plus
 * button depends on AppSettings.activity, the HomeActivity, already being set.
 */
package measure.camera.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The saved folders, one cell each. Tapping a folder opens its plans in PlanListActivity, and the
 * plus button opens the AR screen through the home screen's checks.
 */
public class FoldersListActivity extends AppCompatActivity {

    // There is no licence server here, so the licence is never valid.
    public static boolean licenseValid = false;

    /**
     * Rebuilt on every resume together with the adapter, so a tapped position always indexes the
     * list that is shown.
     */
    private ArrayList<Folders> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_list);
        Analytics2.logEvent("FoldersListActivity_onCreate");
        AppSettings.foldersListActivity = this;
        setupToolbar(this);
        // The delete and export controls are hidden on this screen.
        findViewById(R.id.layout_delete).setVisibility(View.GONE);
        findViewById(R.id.layout_export).setVisibility(View.GONE);

        findViewById(R.id.plusImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics2.logEvent("foldersactivity_clickplusbutton");
                // The AR checks run on the home screen object, with this activity passed in.
                AppSettings.activity.checkCompatAndOpenAr(FoldersListActivity.this);
            }
        });
        ((ListView) findViewById(R.id.foldersListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen folder travels through shared static state rather than an intent
                // extra.
                AppSettings.selectedFolder = folders.get(position);
                startActivity(new Intent(FoldersListActivity.this, PlanListActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<Plans> plans = PlanRepository.planList();
        folders = groupPlansIntoFolders(plans);
        // The empty-state text shows only when there are no plans at all.
        toggleEmptyState(this, plans);
        ((ListView) findViewById(R.id.foldersListView)).setAdapter(new FolderAdapter(this, R.layout.grid_cell_folder, folders));
    }

    // Plans sharing a name form one folder, in the order of their first plan.
    public static ArrayList<Folders> groupPlansIntoFolders(ArrayList<Plans> plans) {
        // LinkedHashMap keeps insertion order, and planList is sorted oldest first. For example,
        // plans A(1), B(2), A(3) give folder A with plans 1 and 3, then folder B with plan 2.
        LinkedHashMap<String, ArrayList<Plans>> groups = new LinkedHashMap<>();
        for (Plans plan : plans) {
            if (!groups.containsKey(plan.name)) {
                groups.put(plan.name, new ArrayList<Plans>());
            }
            groups.get(plan.name).add(plan);
        }
        ArrayList<Folders> folders = new ArrayList<>();
        for (String name : groups.keySet()) {
            Folders folder = new Folders();
            folder.setNameAndPlans(name, groups.get(name));
            folders.add(folder);
        }
        return folders;
    }

    public static void setupToolbar(AppCompatActivity activity) {
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar));
    }

    public static void toggleEmptyState(Activity activity, ArrayList<Plans> plans) {
        activity.findViewById(R.id.emptyTextView).setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
