/*
 * Drives the rating prompt, the update prompt and the privacy notice in a Robolectric activity,
 * and reads each dialog back through ShadowAlertDialog. The settings are shared statics, so setUp
 * initialises them from the application before each test. The update test clears storeConfig in a
 * finally block so that later tests see no store version. The click helper idles the main looper
 * after each button press, so that work the handlers post has run before the test checks prefs or
 * started activities.
 */
package measure.camera.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRatingAlertComesBackUntilTheUserRatesOrRefuses() {
        AlertsManager.rateAppIfNeeded(activity);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.new_reviewTitle), shadowOf(first).getTitle().toString());
        // The neutral button only postpones the prompt: the next call builds a new dialog, which
        // assertNotSame confirms.
        click(first, AlertDialog.BUTTON_NEUTRAL);
        AlertsManager.rateAppIfNeeded(activity);
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        // Refusing stores applicationRated, and after that rateAppIfNeeded shows nothing, so the
        // latest dialog is still the second one.
        click(second, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppSettings.prefs.getBoolean("applicationRated", false));
        AlertsManager.rateAppIfNeeded(activity);
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theUpdateAlertNeedsANewerStoreVersionAndShowsOncePerInterval() {
        AlertsManager.checkForAppUpdate(activity);
        // With no store version configured, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppSettings.storeConfig.putString("store_version_code_new", "99");
        AppSettings.storeConfig.putString("store_min_sdk", "21");
        try {
            AlertsManager.checkForAppUpdate(activity);
            AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update available", shadowOf(update).getTitle().toString());
            // Resetting the shadow means a null latest dialog proves that the immediate second
            // check stayed silent.
            ShadowAlertDialog.reset();
            AlertsManager.checkForAppUpdate(activity);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // Moving the last alert back by 82800 s × 1000 = 23 hours is enough for the prompt to
            // show again, and its positive button opens the app's store page.
            AppSettings.prefsEditor.putLong("updateAlertDate", System.currentTimeMillis() - 82800 * 1000L).commit();
            AlertsManager.checkForAppUpdate(activity);
            click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=measure.camera.plus", store.getDataString());
        } finally {
            AppSettings.storeConfig.clear();
        }
    }

    @Test
    public void thePrivacyNoticeRecordsConsentAndStaysHiddenAfterIt() {
        // The notice starts visible. Opening the longer text starts a view of the policy but does
        // not count as consent.
        GdprView notice = new GdprView(activity, activity);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.findViewById(R.id.gdprMoreTextView).performClick();
        assertEquals("https://download.example/privacy", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(GdprConsent.hasConsent());

        notice.findViewById(R.id.gdprOKTextView).performClick();
        assertTrue(GdprConsent.hasConsent());
        // After OK the inner layout is hidden, and a freshly built notice also starts hidden
        // because it finds the recorded consent.
        assertEquals(View.GONE, notice.findViewById(R.id.gdprRelativeLayout).getVisibility());
        assertEquals(View.GONE, new GdprView(activity, activity).getVisibility());
    }
}
