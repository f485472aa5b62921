package measure.camera.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class HelloArActivityTest {

    private HelloArActivity ar;
    private ArSurfaceView arView;
    private Session session;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        AppSettings.unit = "m";
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ar = Robolectric.buildActivity(HelloArActivity.class).setup().get();
        arView = (ArSurfaceView) ((FrameLayout) ar.findViewById(R.id.fl_content)).getChildAt(0);
        session = arView.drawingModel.session;
        DisplayMetrics metrics = ar.getResources().getDisplayMetrics();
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
        session.setCameraPose(Pose.makeTranslation(dx, 0, dz).compose(session.update().getCamera().getPose()));
        frame();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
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
        assertFalse(visible(R.id.arBarLayout));
        tap();
        assertTrue(visible(R.id.arBarLayout));
        assertFalse(visible(R.id.img_ok));

        move(2, 0);
        assertTrue(visible(R.id.distanceTextView));
        assertEquals("2.0 m", distance());
        AppSettings.unit = "ft";
        move(-2, -2);
        assertEquals("6.56 ft", distance());
        AppSettings.unit = "m";

        tap();
        assertTrue(visible(R.id.img_ok));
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
}
