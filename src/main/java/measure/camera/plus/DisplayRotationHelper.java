package measure.camera.plus;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.ar.core.Session;

public class DisplayRotationHelper implements DisplayManager.DisplayListener {
    private boolean needsUpdate;
    private final Context context;
    private final Display display;
    private int displayWidth;
    private int displayHeight;

    /**
     * Constructs the DisplayRotationHelper but does not register the listener yet.
     *
     * @param context the Android {@link Context}.
     */
    public DisplayRotationHelper(Context context) {
        this.context = context;
        // The display is looked up once. Its current rotation is read when the geometry is
        // applied.
        display = context.getSystemService(WindowManager.class).getDefaultDisplay();
    }

    /** Registers the display listener. */
    public void registerListener() {
        // A null handler delivers callbacks on the calling thread's looper.
        context.getSystemService(DisplayManager.class).registerDisplayListener(this, null);
    }

    /** Unregisters the display listener. */
    public void unregisterListener() {
        context.getSystemService(DisplayManager.class).unregisterDisplayListener(this);
    }

    /**
     * Records a change in surface dimensions. This will be later used by {@link
     * #updateSessionGeometry(Session)}.
     *
     * @param width the updated width of the surface.
     * @param height the updated height of the surface.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        // The new size is only applied on the next updateSessionGeometry call.
        needsUpdate = true;
    }

    /**
     * Updates the session geometry in case there's a pending orientation change. This will do
     * nothing if there's no pending display change.
     *
     * @param session the {@link Session} object to update if display geometry changed.
     */
    public void updateSessionGeometry(Session session) {
        if (needsUpdate) {
            // Applies the rotation and size together, then clears the flag so later frames skip
            // the call until the next change.
            session.setDisplayGeometry(display.getRotation(), displayWidth, displayHeight);
            needsUpdate = false;
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {}

    @Override
    public void onDisplayRemoved(int displayId) {}

    @Override
    public void onDisplayChanged(int displayId) {
        // Any display id marks an update, not just the one held here.
        needsUpdate = true;
    }
}
