/*
 * Checks the home screen on its first start and on later starts: the permission flow, the slide
 * pager and its indicator, the cards that open projects and the AR ruler, the back key, the
 * restored unit and the ad requests. start() builds the activity and then polls the default
 * SharedPreferences, because the first-start check runs on a thread of its own. It waits up to 500
 * × 10 ms = 5 s for firstStart to turn false, then idles the main looper so the flow that the
 * check posted runs. Started activities are read from the application's shared record.
 */
package measure.camera.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

import com.rd.PageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    // The first-start check runs on a thread of its own and posts the permission flow.
    private HomeActivity start() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The flag defaults to true. On a later start it is already false, so the loop ends at
        // once.
        for (int i = 0; i < 500 && prefs.getBoolean("firstStart", true); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsSlidesAndOpensProjectsAndTheArRulerOnceAllowed() throws Exception {
        HomeActivity home = start();

        // First start: the permissions are asked for by themselves, and refused.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Robolectric records a permission request as a started activity with this action. Taking
        // it off the record here lets next() below see only what follows the denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing both permissions shows an explanation dialog and starts nothing.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("If you reject permission"));
        assertNull(next());

        ViewPager pager = home.findViewById(R.id.viewPager);
        PageIndicatorView indicator = home.findViewById(R.id.pageIndicatorView);
        // There are two slides, and the indicator follows the pager's selected page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, indicator.getCount());
        pager.setCurrentItem(1);
        assertEquals(1, indicator.getSelection());

        home.findViewById(R.id.card_view_my_project).performClick();
        assertEquals(FoldersListActivity.class.getName(), next().getComponent().getClassName());

        // With both permissions granted, the AR card shows the instructions dialog first, and its
        // positive button opens the AR screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.card_view_ar_rule).performClick();
        AlertDialog instructions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.new_instruct1), shadowOf(instructions).getTitle().toString());
        instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelloArActivity.class.getName(), next().getComponent().getClassName());

        // Back on the home screen finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void laterStartsAskNothingByThemselvesAndRestoreTheUnit() throws Exception {
        // Setting firstStart to false makes this a later start, so no permission is requested. The
        // saved unit is restored into AppSettings along with the application context.
        prefs.edit().putBoolean("firstStart", false).putString("unit", "ft").commit();
        HomeActivity home = start();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals("ft", AppSettings.unit);
        assertEquals(home.getApplicationContext(), AppSettings.mContext);

        // Both ads are asked for, the banner with its own placement; the stand-ins have no fill.
        AdView banner = (AdView) ((ViewGroup) home.findViewById(R.id.banner_container)).getChildAt(0);
        assertEquals(home.getString(R.string.facebook_ad_banner), banner.getPlacementId());
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeActivity")) {
            logs.add(item.msg);
        }
        // The load failures reach the test only as log lines under the HomeActivity tag: one for
        // the interstitial, and one with the AdError's code and message.
        assertTrue(logs.contains("Interstitial ad failed to load: No fill"));
        assertTrue(logs.contains("AdError(1001, No fill)"));
    }
}
