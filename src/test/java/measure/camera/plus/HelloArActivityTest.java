/*
 * Exercises the AR measuring screen on a simulated ARCore session. The tests grant or refuse the
 * camera, drive the GL surface callbacks by hand, move the simulated camera and tap the view, then
 * read the distance label, the visibility of the buttons and the drawing model's points. open()
 * must run before move, tap or frame, because it sets ar, arView and session. Each drawn frame is
 * followed by a looper idle so that label and visibility updates posted to the main thread have
 * landed. AppSettings.unit is reset to metres before each test because the distance strings depend
 * on it.
 */
package measure.camera.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import measure.camera.plus.rendering.MeasurePoint;

@RunWith(RobolectricTestRunner.class)
public class HelloArActivityTest {

    private HelloArActivity ar;
    private ArSurfaceView arView;
    private Session session;

    @Before
    public void setUp() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        AppSettings.unit = "m";
    }

    private void open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ar = Robolectric.buildActivity(HelloArActivity.class).setup().get();
        // The surface view is the first child of the content frame, and its drawing model holds
        // the session that the tests move.
        arView = (ArSurfaceView) ((FrameLayout) ar.findViewById(R.id.fl_content)).getChildAt(0);
        session = arView.drawingModel.session;
        DisplayMetrics metrics = ar.getResources().getDisplayMetrics();
        // Surface creation and size are delivered by hand, using the real display size, and one
        // frame is drawn before any tap.
        arView.onSurfaceCreated(null, null);
        arView.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
        frame();
    }

    private void frame() {
        arView.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Moves the simulated phone, as a hand does, and draws a frame.
    private void move(float dx, float dz) {
        // The translation is composed on the left of the current camera pose, so dx and dz move
        // the camera along world axes whichever way it faces.
        session.setCameraPose(Pose.makeTranslation(dx, 0, dz).compose(session.update().getCamera().getPose()));
        frame();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make one tap.
        arView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        arView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String distance() {
        return ((TextView) ar.findViewById(R.id.distanceTextView)).getText().toString();
    }

    private boolean visible(int id) {
        return ar.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void measuresASegmentAndSavesItAsAPlan() {
        open();
        // Before any point is fixed, the bar and the OK button are hidden; after one fixed point
        // the bar shows but OK does not.
        assertFalse(visible(R.id.arBarLayout));
        assertFalse(visible(R.id.img_ok));
        tap();
        assertTrue(visible(R.id.arBarLayout));
        assertFalse(visible(R.id.img_ok));

        move(2, 0);
        assertTrue(visible(R.id.distanceTextView));
        // Moving 2 m along x moves the following point 2 m away from the fixed one, so the label
        // reads 2.0 m.
        assertEquals("2.0 m", distance());
        AppSettings.unit = "ft";
        move(-2, -2);
        // The second move brings the total offset to (0, -2), which is again 2 m, shown in feet as
        // 2 / 0.3048 = 6.56.
        assertEquals("6.56 ft", distance());
        AppSettings.unit = "m";

        tap();
        assertTrue(visible(R.id.img_ok));
        // The tap fixed the second point at that offset, so the saved plan has 2 points and a
        // length of 2.0. OK also starts the sketch screen with its flag set and finishes this
        // screen.
        ar.findViewById(R.id.img_ok).performClick();

        ArrayList<Plans> plans = PlanRepository.planList();
        assertEquals(1, plans.size());
        assertEquals("Plan 1", plans.get(0).title);
        assertEquals("Default folder", plans.get(0).name);
        assertEquals(2, plans.get(0).shape.points.size());
        assertEquals(2.0f, plans.get(0).shape.getLength(), 0.01f);
        Intent sketch = shadowOf(ar).getNextStartedActivity();
        assertEquals(SketchActivity.class.getName(), sketch.getComponent().getClassName());
        assertTrue(sketch.getBooleanExtra("sketchActivityLaunchedFromArView", false));
        assertTrue(ar.isFinishing());
    }

    @Test
    public void placesNothingWhileTheFloorIsOutOfView() {
        open();
        double half = Math.toRadians(30) / 2;
        // The camera stands 1.4 m up and is turned 30° about x, which tilts its -z view direction
        // upward and away from the floor. OK stays disabled, the instruction asks for the floor,
        // and a tap adds no point.
        session.setCameraPose(Pose.makeTranslation(0, 1.4f, 0).compose(Pose.makeRotation((float) Math.sin(half), 0, 0, (float) Math.cos(half))));
        frame();
        assertFalse(arView.drawingModel.okEnabled);
        assertEquals("Point your phone at the floor", ((TextView) ar.findViewById(R.id.instructionsTextView)).getText().toString());
        tap();
        assertTrue(arView.drawingModel.points.isEmpty());
        assertFalse(visible(R.id.arBarLayout));
    }

    @Test
    public void undoRemovesTheLastFixedPointAndCutEndsTheLine() {
        open();
        tap();
        move(1, 0);
        tap();
        move(1, 0);
        // The fixed points are at x = 0 and x = 1 and the target is at 2; the label measures from
        // the last fixed point, giving 1.0 m.
        assertEquals("1.0 m", distance());

        ar.findViewById(R.id.cancelLastPointImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        frame();
        // Undo drops the point at 1 and leaves the first fixed point and the following one, so the
        // label measures from 0 to 2 again.
        assertEquals(2, arView.drawingModel.points.size());
        assertEquals("2.0 m", distance());

        ar.findViewById(R.id.cutLineImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cut stops placing, hides the label and removes the following point. The next tap fixes a
        // new point at x = 2 and marks the old one excluded, so no segment joins them.
        assertFalse(arView.drawingModel.placing);
        assertFalse(visible(R.id.distanceTextView));
        assertEquals(1, arView.drawingModel.points.size());
        tap();
        assertEquals(2, arView.drawingModel.points.size());
        assertTrue(arView.drawingModel.points.get(0).excluded);
        assertEquals(2.0f, arView.drawingModel.points.get(1).anchor.getPose().tx(), 1e-3f);
    }

    @Test
    public void refusingTheCameraEndsTheScreen() {
        ar = Robolectric.buildActivity(HelloArActivity.class).setup().get();
        // Without a granted permission the activity asks for the camera; a denial shows a toast
        // and finishes the activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(ar).getLastRequestedPermission().requestedPermissions[0]);
        ar.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is needed to run this application", ShadowToast.getTextOfLatestToast());
        assertTrue(ar.isFinishing());
    }

    @Test
    public void withoutArCoreInstalledTheScreenStaysOpenAndDrawsNothing() {
        // The ArCoreApk availability is shared by all tests, so it is restored in finally. With
        // ARCore not installed, no session is created, and drawing a frame neither throws nor
        // closes the screen.
        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            ar = Robolectric.buildActivity(HelloArActivity.class).setup().get();
            arView = (ArSurfaceView) ((FrameLayout) ar.findViewById(R.id.fl_content)).getChildAt(0);
            arView.onDrawFrame(null);
            assertNull(arView.drawingModel.session);
            assertFalse(ar.isFinishing());
        } finally {
            ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.SUPPORTED_INSTALLED);
        }
    }

    // A camera 3 m along x, turned to look along -x, sees the segment (-1,0,-1)-(1,0,1) cross its
    // line of sight above the origin, at the camera's height.
    @Test
    public void findsWhereTheViewCrossesASegment() {
        Session session = new Session(RuntimeEnvironment.getApplication());
        ArrayList<MeasurePoint> segment = new ArrayList<>();
        for (float end : new float[]{-1, 1}) {
            MeasurePoint point = new MeasurePoint();
            point.anchor = session.createAnchor(Pose.makeTranslation(end, 0, end));
            segment.add(point);
        }
        float half = (float) Math.toRadians(90) / 2;
        Pose camera = Pose.makeTranslation(3, 1, 0).compose(Pose.makeRotation(0, (float) Math.sin(half), 0, (float) Math.cos(half)));
        // The quaternion uses the sine and cosine of half of 90°, a quarter turn about y. The
        // crossing comes back in the point's pose field with intersection set.
        MeasurePoint crossing = PlaneIntersections.findNearestIntersection(camera, segment);
        assertEquals(0, crossing.pose.tx(), 1e-2f);
        assertEquals(1, crossing.pose.ty(), 1e-2f);
        assertEquals(0, crossing.pose.tz(), 1e-2f);
        assertTrue(crossing.intersection);

        // Marking the first point excluded removes the only segment, so no crossing is found and
        // null is returned.
        segment.get(0).excluded = true;
        assertEquals(null, PlaneIntersections.findNearestIntersection(camera, segment));
    }
}
