/*
 * Keeps each plan as one string entry, keyed by its code, in a private preferences file named
 * "plans". Reads parse every entry into a new Plans object and sort the result by date, and the
 * folder query filters that full list by name. Writes use commit, so a planList call that follows
 * sees them.
 */
package measure.camera.plus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Saved plans, kept in the app's preferences as Plans documents under their code.
 */
public class PlanRepository {

    private static SharedPreferences store() {
        // The file is opened through AppSettings.mContext, so AppSettings.init must have run
        // first.
        return AppSettings.mContext.getSharedPreferences("plans", Context.MODE_PRIVATE);
    }

    // All plans, oldest first.
    public static ArrayList<Plans> planList() {
        ArrayList<Plans> plans = new ArrayList<>();
        for (Object document : store().getAll().values()) {
            Plans plan = new Plans();
            // Every value is cast to String, which holds for the entries that savePlan writes.
            plan.parseDocument((String) document);
            plans.add(plan);
        }
        Collections.sort(plans, new Comparator<Plans>() {
            @Override
            public int compare(Plans a, Plans b) {
                return a.date.compareTo(b.date);
            }
        });
        return plans;
    }

    public static ArrayList<Plans> getPlans(String folderName) {
        ArrayList<Plans> plans = new ArrayList<>();
        for (Plans plan : planList()) {
            // The name match is exact, the same rule groupPlansIntoFolders uses to form folders.
            if (plan.name.equals(folderName)) {
                plans.add(plan);
            }
        }
        return plans;
    }

    // A new code adds the plan, a known code replaces it.
    public static void savePlan(Plans plan) {
        store().edit().putString(plan.code, plan.toDocumentString()).commit();
    }

    public static void deletePlan(Plans plan) {
        store().edit().remove(plan.code).commit();
    }
}
