/*
 * Runs the AR measuring screen. On each resume it checks AR support and camera permission. The
 * first time both pass, it creates an ARCore Session and a DrawingModel, and shows them through an
 * ArSurfaceView whose single taps place points. The public setters and updateDistance post all
 * view changes through a Handler on the main looper, so they work from any thread. The OK button
 * appears only once two endpoints sit side by side in drawingModel.points. Pressing it saves the
 * points as a new plan, opens SketchActivity and finishes this screen. onPause undoes the resume
 * work, with null checks because setup may never have run.
 */
package measure.camera.plus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Config;
import com.google.ar.core.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import measure.camera.plus.rendering.MeasurePoint;

public class HelloArActivity extends AppCompatActivity {

    private final static String logTag = HelloArActivity.class.getSimpleName();
    /**
     * Assigned only in initializeAr, so it stays null until the first resume that has AR support
     * and camera permission; onPause checks for that.
     */
    public DisplayRotationHelper displayRotationHelper;
    private int screenHeight;
    private int screenWidth;
    private Session arSession;
    private Snackbar snackbar = null;
    /**
     * Set before initializeAr is called, so setup runs at most once per instance even though
     * onResume repeats.
     */
    private boolean initialized = false;
    private GestureDetector gestureDetector;
    /**
     * Created in setupArView; the click, tap and preview code reads it without a null check, and
     * those paths only run once setup has made it.
     */
    private DrawingModel drawingModel = null;
    private TextView distanceTextView, debugTextView;
    private TextView instructionsTextView;
    private ImageView cancelLastPointImageView;
    private ImageView img_ok;
    private ImageView previewImageView;
    private RelativeLayout arBarLayout;
    private RelativeLayout previewLayout;
    private ImageView cutLineImageView;
    /**
     * Passed to gestureDetector in setupArView; its return values decide whether the surface keeps
     * receiving a touch sequence.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener();
    private View.OnTouchListener touchListener = new ViewTouchListener();
    /**
     * Static, so the static playHitSound can reach it. Every onCreate replaces both players, and
     * onDestroy releases them.
     * MediaPlayer.create returns null on failure, which the play methods check.
     */
    private static MediaPlayer hitSoundPlayer, bellPlayer;
    private GLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Analytics2.logEvent("ArActivity_onCreate");

        // The static players are replaced here on every onCreate; MediaPlayer.create returns null
        // when a sound cannot be loaded.
        hitSoundPlayer = MediaPlayer.create(this, R.raw.hit_with_club_short_3);
        bellPlayer = MediaPlayer.create(this, R.raw.bell_transition);
    }

    /**
     * The order matters. setupArView creates drawingModel and glSurfaceView. findViews must fill
     * the view fields before setButtonListeners and hideViews read them, or they would dereference
     * null.
     */
    private void initializeAr(){

        setupArView();

        displayRotationHelper = new DisplayRotationHelper(this);
        readScreenSize();
        findViews();
        setButtonListeners();
        hideViews();

        // Applies a default Config built from this same session, if one could be made.
        if (arSession != null) arSession.configure(new Config(arSession));
    }

    /**
     * Each change is posted to the main looper, so the views hide just after the current callback
     * returns, not at once.
     */
    private void hideViews(){
        setViewVisible(previewLayout, false);
        setViewVisible(distanceTextView, false);
        setViewVisible(arBarLayout, false);
    }

    private void setButtonListeners() {
        cutLineImageView.setOnClickListener(new CutLineClickListener());
        cancelLastPointImageView.setOnClickListener(new CancelPointClickListener());
        img_ok.setOnClickListener(new OkClickListener());
    }

    public void updateOkButton(){
        // The check runs later on the main thread, so it reads drawingModel.points as they are
        // then, not as they were when this was called.
        new Handler(getMainLooper()).post(new OkButtonRunnable());
    }
    class OkButtonRunnable implements Runnable {
        @Override
        public void run() {

            if (hasConsecutiveEndpoints()) {
                Analytics2.logEvent("ArActivity_OkButton_Show");
                img_ok.setEnabled(true);
                img_ok.setVisibility(View.VISIBLE);
            } else {
                Analytics2.logEvent("ArActivity_OkButton_Hide");
                img_ok.setEnabled(false);
                img_ok.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Walks adjacent pairs (i-1, i) and returns on the first pair where both are endpoints. For
     * [end, mid, end, end] the pair at indexes 2 and 3 gives true; [end, mid, end] gives false.
     * Zero or one point gives false.
     */
    private boolean hasConsecutiveEndpoints() {
        for (int i = 0; i < drawingModel.points.size(); ){
            MeasurePoint point = drawingModel.points.get(i);
            i += 1;
            if (i < drawingModel.points.size()) {
                MeasurePoint nextPoint = drawingModel.points.get(i);
                if (point.isEndpoint && nextPoint.isEndpoint) {
                    return true;
                }
            }
        }
        return false;
    }

    class OkClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // With two or more points and a last point that is not an endpoint, that trailing
            // point is dropped before saving. With zero or one point nothing is removed.
            if (drawingModel.points != null &&
                    drawingModel.points.size() > 1 &&
                    !drawingModel.points.get(drawingModel.points.size()-1).isEndpoint){
                drawingModel.removeUnfinishedPoint();
            }
            openSketchActivity();
        }
    }

    private void openSketchActivity(){
        Analytics2.logEvent("ArActivity_openSketchActivity");
        Intent intent = new Intent(this, SketchActivity.class);

        SketchPreview sketchPreview = new SketchPreview();
        sketchPreview.setPoints(drawingModel.points);

        // The name takes the next ordinal after the saved plans: with 3 plans in PlanRepository
        // the new one is the new_planName string followed by " 4".
        String planName = (PlanRepository.planList().size() + 1) + "";

        planName = getResources().getString(R.string.new_planName) + " " + planName;

        Date date = Calendar.getInstance().getTime();
        Plans plans = new Plans();
        plans.initNew(sketchPreview, planName, date);

        // The plan is saved and made current before SketchActivity starts. finish() removes this
        // screen from the back stack.
        PlanRepository.savePlan(plans);
        AppSettings.currentPlan = plans;

        intent.putExtra("sketchActivityLaunchedFromArView", true);
        startActivity(intent);
        finish();
    }

    class CutLineClickListener implements View.OnClickListener {
        public void onClick(View v) {
            cutLine();
        }
    }

    class CutLineToggleListener implements View.OnClickListener {
        public void onClick(View v) {
            cutLine();
            drawingModel.cutLineToggled = !drawingModel.cutLineToggled;
        }
    }

    /**
     * Stops point placement and hides the distance label, then asks the model to refresh.
     */
    public void cutLine() {
        Analytics2.logEvent("ArActivity_cutLine");
        setDistanceVisible(false);
        drawingModel.placing = false;
        drawingModel.refresh();
    }

    class CancelPointClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // cancelLastPoint and updateOkButton both post to the same main looper, which runs
            // them in posting order. So the OK check sees the list after the undo.
            cancelLastPoint();

            updateOkButton();
        }
    }

    private void cancelLastPoint() {
        Analytics2.logEvent("ArActivity_cancelLastPoint");

        new Handler(getMainLooper()).post(new CancelLastPointRunnable());
    }

    class CancelLastPointRunnable implements Runnable{
        @Override
        public void run() {
            drawingModel.undoLastPoint();
        }
    }

    public void setArBarVisible(boolean visible) {
        setViewVisible(arBarLayout, visible);
    }

    public void setDistanceVisible(boolean visible) {
        setViewVisible(distanceTextView, visible);
    }

    /**
     * Uses INVISIBLE rather than GONE, so a hidden view keeps its place in the layout.
     */
    private void setViewVisible(final View view, final boolean visible) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * A failed Session constructor is only logged, so drawingModel can get a null session, and
     * then nothing is drawn or measured. Always returns true.
     */
    private boolean setupArView() {

        try{
            arSession = new Session(/* context= */this);
        }catch (Exception e){
            Analytics2.logEvent("ArActivity_newSession_ex1");
            e.printStackTrace();
            Analytics2.logException(e);
        }

        // drawingModel receives arSession even when the constructor above threw and left it null.
        drawingModel = new DrawingModel(this, arSession);
        FrameLayout layout = findViewById(R.id.fl_content);

        glSurfaceView = new ArSurfaceView(this, drawingModel);
        layout.addView(glSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        gestureDetector = new GestureDetector(this, gestureListener);

        // Raw touches on the GL surface go straight to the gesture detector, and taps anywhere on
        // it count.
        glSurfaceView.setOnTouchListener(touchListener);

        return true;
    }

    class ViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on ACTION_DOWN (onDown always does) keeps the later events of the
            // gesture coming to this view.
            return gestureDetector.onTouchEvent(event);
        }
    }


    private void findViews() {
        distanceTextView = findViewById(R.id.distanceTextView);
        debugTextView = findViewById(R.id.debugTextView);
        // The debug text and the crosshair label are shown only when AppSettings.showDebug is set.
        setViewVisible(debugTextView, AppSettings.showDebug);
        setViewVisible(findViewById(R.id.crossTextView), AppSettings.showDebug);
        cutLineImageView = findViewById(R.id.cutLineImageView);
        cancelLastPointImageView = findViewById(R.id.cancelLastPointImageView);
        instructionsTextView = findViewById(R.id.instructionsTextView);

        previewImageView = findViewById(R.id.previewImageView);
        arBarLayout = findViewById(R.id.arBarLayout);
        previewLayout = findViewById(R.id.previewLayout);
        img_ok = findViewById(R.id.img_ok);
    }

    /**
     * The stored size is used only by createCenterTouchEvent.
     */
    private void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics2.logEvent("ArActivity_onResume");

        // There are three paths: AR unsupported asks for an ARCore install; no camera permission
        // asks for it; otherwise it initializes once and resumes.
        if (MeasureUtils.isArSupported(this)) {
            if (PermissionHelper.hasCameraPermission(this)) {
                Analytics2.logEvent("ArActivity_hasCameraPermission");

                if (!initialized) {
                    Analytics2.logEvent("ArActivity_initAll");
                    initialized = true;
                    initializeAr();
                }

                if (arSession != null) {
                    Analytics2.logEvent("ArActivity_mSession_resume");
                    // A failed resume is only logged; the GL view and rotation listener below are
                    // still resumed.
                    try {
                        arSession.resume();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Analytics2.logEvent("ArActivity_sessionResume_exc");
                        Analytics2.logException(e);
                    }
                }

                glSurfaceView.onResume();
                displayRotationHelper.registerListener();
            } else {
                Analytics2.logEvent("ArActivity_requestCameraPermission");
                // The outcome comes back in onRequestPermissionsResult.
                PermissionHelper.requestCameraPermission(this);
            }
        } else {
            Analytics2.logEvent("ArActivity_requestInstall");
            try {
                // Nothing else is set up on this path, so glSurfaceView and displayRotationHelper
                // can still be null when onPause runs.
                ArCoreApk.getInstance().requestInstall(this, true /*userRequestedInstall*/);
            } catch (Exception e) {
                e.printStackTrace();
                Analytics2.logEvent("ArActivity_requestInstall_ex1");
                Analytics2.logException(e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Analytics2.log("HelloArActivity onPause #1");
        Analytics2.logEvent("ArActivity_onPause");
        // Each field is null-checked because none of them exist unless initializeAr ran. Shutdown
        // goes from the rotation listener, to the GL view, to the session.
        if (displayRotationHelper != null) displayRotationHelper.unregisterListener();
        Analytics2.log("HelloArActivity onPause #2");
        if (glSurfaceView != null) glSurfaceView.onPause();
        Analytics2.log("HelloArActivity onPause #3");
        if (arSession != null) arSession.pause();
        Analytics2.log("HelloArActivity onPause #4");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players are released and then nulled, so a later playHitSound or playBellSound finds
        // null and plays nothing.
        if (hitSoundPlayer != null) hitSoundPlayer.release();
        if (bellPlayer != null) bellPlayer.release();
        hitSoundPlayer = null;
        bellPlayer = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Ignores requestCode and the results array and checks the permission directly. When it is
        // still missing, the screen finishes.
        if (!PermissionHelper.hasCameraPermission(this)) {
            Toast.makeText(this, "Camera permission is needed to run this application", Toast.LENGTH_LONG).show();
            Analytics2.logEvent("ArActivity_camera_needed");
            // When no rationale should be shown, the system settings screen is opened instead,
            // since asking again here is skipped.
            if (!PermissionHelper.shouldShowRequestPermissionRationale(this)) {
                Analytics2.logEvent("ArActivity_launchPermSettings");
                PermissionHelper.launchPermissionSettings(this);
            }
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus, and the screen
        // is kept on while measuring.
        if (hasFocus) {
            // sticky immersive fullscreen
            int UI_OPTIONS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reports the gap between the last two points' anchors, auto-formatted. With fewer than two
     * points it shows "0.00" and the unit. It also refreshes the preview.
     */
    public void updateDistance(ArrayList<MeasurePoint> points) {
        String distance = "0.00" + " " + MeasureUtils.getUnit();

        if (points != null && points.size() > 1) {
            MeasurePoint pointEnd = points.get(points.size() - 1);
            MeasurePoint pointStart = points.get(points.size() - 2);
            float distanceM = MeasureUtils.distanceBetweenAnchors(pointEnd.anchor, pointStart.anchor);

            //auto format unit
            distance = MeasureUtils.formatDistanceAuto(distanceM);
        }
        setTextOnUi(distanceTextView, distance);
        updatePreview();
    }

    private void updatePreview() {
        // The SketchPreview is filled on the calling thread, but its bitmap is produced and set on
        // the main thread.
        final SketchPreview sketchPreview = new SketchPreview();
        sketchPreview.setPoints(drawingModel.points);
        new Handler(getMainLooper()).post(new Runnable() {
            public void run() {
                previewImageView.setImageBitmap(sketchPreview.getBitmap(false));
            }
        });

        // The preview needs three or more points: with 3 points it shows, with 2 it hides.
        if (drawingModel.points.size() > 2) {
            setPreviewVisible(true);
        } else {
            setPreviewVisible(false);
        }
    }

    private void setPreviewVisible(boolean visible) {
        setViewVisible(findViewById(R.id.previewLayout), visible);
    }

    public void setInstructionsVisible(boolean visible) {
        setViewVisible(instructionsTextView, visible);
    }

    private void setTextOnUi(final TextView textView, final String message) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(message);
            }
        });
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Analytics2.log("onSingleTapUp");
            Analytics2.logEvent("ArActivity_onSingleTapUp");
            // A tap does something only while drawingModel.okEnabled is set. The tap position is
            // ignored, so only the tap itself is used.
            if (drawingModel.okEnabled) {
                Analytics2.logEvent("ArActivity_onSingleTapUp_ok");
                drawingModel.setCompleted(true);
                drawingModel.placing = true;
                playHitSound();
                setInstructionsVisible(false);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            //do nothing
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }

    /**
     * This is a synthetic ACTION_DOWN at the screen centre using integer division: a 1080x2160
     * screen gives (540, 1080). Before readScreenSize has run it sits at (0, 0).
     */
    public MotionEvent createCenterTouchEvent() {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, screenWidth / 2, screenHeight / 2, 0);
    }

    public void setInstructions(String instructions) {
        setTextOnUi(instructionsTextView, instructions);
    }

    public void setDebugText(String text) {
        setTextOnUi(debugTextView, text);
    }

    /**
     * Static so it can be called without an instance; it plays nothing when the player is missing
     * or released.
     */
    public static void playHitSound() {
        if (hitSoundPlayer != null) {
            hitSoundPlayer.start();
        }
    }

    public void playBellSound() {
        if (bellPlayer != null) {
            bellPlayer.start();
        }
    }
}
