/*
 * Runs the home screen. onCreate starts the analytics, rating and helper SDKs, loads a banner and
 * an interstitial ad, and shows the rate, consent and update prompts. It then adds a GdprView
 * overlay and wires two cards: one opens FoldersListActivity and one starts the permission flow.
 * checkPermissBtn asks for camera and storage permissions. Once both are granted, it shows an
 * instructions dialog whose button starts HelloArActivity. showArFirstTime runs that same flow
 * once, on the first launch. checkCompatAndOpenAr first checks AR support and the license flags,
 * then runs the flow.
 */
package measure.camera.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gms.rating.RatingCore;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.rd.PageIndicatorView;

import java.util.List;
import java.util.Random;

import om.c1907.helper.OMC1907Helper;
import om.c1907.helper.OMC1907HelperConsentEEU;
import om.c1907.helper.OnRequestConsentListener;
import om.c1907.helper.appupdater.AppUpdater;
import om.c1907.helper.appupdater.enums.Display;
import om.c1907.helper.appupdater.enums.UpdateFrom;
import om.c1907.helper.utils.RateItDialogFragment;

public class HomeActivity extends AppCompatActivity {
    private ViewPager viewPager;

    public LinearLayout bannerContainer;
    private SlideAdapter slideAdapter;
    /**
     * Static and read in checkCompatAndOpenAr, both for the license check and in the
     * not-compatible event name.
     */
    public static boolean unsafeMode;
    /**
     * Counts incrementRetryCount calls that took effect, capped at 4.
     */
    private int retryCount = 0;
    private AdView adView;
    boolean checkPending;
    /**
     * Set true by every incrementRetryCount call below the cap; it lets checkCompatAndOpenAr
     * continue when the license flag is set.
     */
    boolean allowUnsafe;

    private CardView cardview_my_project;
    private CardView cardview_ar_rule;

    private InterstitialAd interstitialAd;


    private final String TAG = HomeActivity.class.getSimpleName();


    /**
     * The preferences are read off the UI thread, and the permission flow is posted back with
     * runOnUiThread. The flag is cleared right after posting, whatever the user answers, so this
     * happens only on the first launch.
     */
    private void showArFirstTime() {
        Thread thread = new Thread(new Runnable() {
            public void run() {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                boolean firstStart = prefs.getBoolean("firstStart", true);

                // on the first start, ask for permissions and show the AR instructions
                if (firstStart) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Analytics2.logEvent("foldersactivity_clickplusbutton");
                            checkPermissBtn();
                        }
                    });

                    SharedPreferences.Editor edit = prefs.edit();

                    edit.putBoolean("firstStart", false);
                    // apply writes the preference in the background rather than blocking this
                    // worker thread.
                    edit.apply();
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RatingCore.onCreate(getApplicationContext(), 0, false, true, false);
        OMC1907Helper.start(this, "<AD_UNIT_ID_1>", "<AD_UNIT_ID_2>", "");
        AppCenter.start(getApplication(), "<APPCENTER_APP_SECRET>",
                Analytics.class, Crashes.class);

        setContentView(R.layout.activity_home);
        bannerContainer = findViewById(R.id.banner_container);

        interstitialAd = new InterstitialAd(this, getString(R.string.facebook_ad_inter));

// Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad half of the time
                Random random = new Random();
                // nextInt(100) yields 0 to 99, and values 0 to 49 show the ad, so 50 of the 100
                // outcomes display it.
                int numberRandom = random.nextInt(100);
                Log.d(TAG, "" + numberRandom);
                if (numberRandom < 50) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        // Loading is asynchronous; the ad is shown, if at all, from onAdLoaded above.
        interstitialAd.loadAd();

        adView = new AdView(this, getString(R.string.facebook_ad_banner), AdSize.BANNER_HEIGHT_50);
        // The banner is attached to its container before loading; load errors are only logged.
        bannerContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, adError.toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();


        // show rate dialog
        RateItDialogFragment.show(this, getSupportFragmentManager());

        //show GDPR Dialog
        OnRequestConsentListener onRequestConsentEEUListener = new OnRequestConsentListener() {
            @Override
            public void onRequestConsentFinish() {

            }
        };
        // The listener is registered before the request so it is in place for the consent result;
        // its callback does nothing.
        OMC1907HelperConsentEEU.getInstance().setOnRequestConsentListener(onRequestConsentEEUListener);
        OMC1907HelperConsentEEU.getInstance().requestConsentEEU(this, true);

        //check New version
        new AppUpdater(this)
                .setDisplay(Display.DIALOG)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .showEvery(3)
                .setButtonDoNotShowAgain("")
                .start();
        showArFirstTime();

        AppSettings.init(this);

        // AppSettings is initialized first and then given this activity.
        AppSettings.activity = this;
        // addContentView lays the GdprView over the whole existing content instead of replacing
        // it.
        addContentView(new GdprView(this, this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Analytics2.logEvent("foldersactivity_oncreate");

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // retryCount starts at 0 here, so this call always takes effect: retryCount becomes 1,
        // checkPending false, allowUnsafe true.
        incrementRetryCount();

        viewPager = findViewById(R.id.viewPager);
        cardview_my_project = findViewById(R.id.card_view_my_project);
        cardview_ar_rule = findViewById(R.id.card_view_ar_rule);
        slideAdapter = new SlideAdapter(this);


        viewPager.setAdapter(slideAdapter);
        viewPager.setBackgroundColor(Color.WHITE);
        PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setViewPager(viewPager);
        cardview_my_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, FoldersListActivity.class));
            }
        });
        cardview_ar_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics2.logEvent("foldersactivity_clickplusbutton");
                checkPermissBtn();
            }
        });

    }

    /**
     * Static, so it keeps its last value across instances; it is refreshed from
     * AppSettings.sharedPrefs only when those exist.
     */
    private static boolean licenseChecked = false;

    /**
     * An unsupported device gets an explanatory dialog and stops. With licenseChecked set, it
     * stops silently unless unsafeMode or allowUnsafe is true. Otherwise it runs the permission
     * flow and the update check.
     */
    public void checkCompatAndOpenAr(Activity activity) {
        if (!MeasureUtils.isArSupported(this)) {
            Analytics2.logEvent("foldersactivity_deviceNotCompat_" + unsafeMode);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Device not compatible");
            alert.setMessage("Your device is not compatible with ARCore. Be sure that you have Android 7 or higher installed. Android 8 is recommended. If it is the case and still have this message, please contact us at support@contact.example. Thanks.");
            alert.setPositiveButton("OK", new DismissDialogListener());
            AlertDialog alertDialog = alert.create();
            alertDialog.show();

            return;
        } else {
            Analytics2.logEvent("foldersactivity_deviceCompat");
        }


        if (AppSettings.sharedPrefs != null) {
            licenseChecked = AppSettings.sharedPrefs.getBoolean("license_check");
        }

        if (licenseChecked) {
            if (!unsafeMode && !allowUnsafe) {
                return;
            }
            if (!unsafeMode && allowUnsafe) {
                Analytics2.logEvent("foldersactivity_license_allow_unsafe");
            }
        }

        checkPermissBtn();

        AlertsManager.checkForAppUpdate(activity);
    }

    class DismissDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            Analytics2.logEvent("foldersactivity_deviceNotCompat_OK");
            dialog.dismiss();
        }
    }

    /**
     * Takes effect only while retryCount is below 4. For example, 3 becomes 4 and sets
     * allowUnsafe, while at 4 nothing changes.
     */
    private void incrementRetryCount() {
        Analytics2.logEvent("foldersactivity_dochek_1");
        if (retryCount < 4) {
            Analytics2.logEvent("foldersactivity_dochek_2");
            retryCount += 1;
            checkPending = false;
            allowUnsafe = true;
        }
    }

    class RetryClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            Analytics2.logEvent("foldersactivity_license_retry");
            // Resetting to 0 first means the call below always passes its cap check.
            retryCount = 0;
            incrementRetryCount();
        }
    }

    /**
     * Both camera and storage must be granted for the dialog to appear. On denial only the
     * library's denied message is shown.
     */
    public void checkPermissBtn() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                String title = getResources().getString(R.string.new_instruct1);
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
                alert.setTitle(title);
                alert.setMessage(getResources().getString(R.string.new_instruct2));
                alert.setPositiveButton(getResources().getString(R.string.ready),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Analytics2.logEvent("foldersactivity_clickopenar");
                                // HelloArActivity is started before the dialog is dismissed, and
                                // HomeActivity stays on the back stack.
                                openArActivity(HomeActivity.this);
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .check();
    }

    private void openArActivity(Activity activity) {
        Analytics2.logEvent("foldersactivity_openar");
        Intent intent = new Intent(activity, HelloArActivity.class);
        activity.startActivity(intent);
    }

    public static void logEvent(String eventName) {
        // The secondary event prefixes the already-formatted name with "a_" and formats it again.
        String prefixedEventName = Analytics2.formatEventName(eventName);
        Analytics2.trackEvent(prefixedEventName);
        Analytics2.trackSecondaryEvent(Analytics2.formatEventName("a_" + prefixedEventName));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
