// Stand-in for ARCore's Session class: a simulated phone held above a flat floor (the plane
// y = 0, y up, metres). It has no camera feed, no tracking and no plane detection; the camera
// pose only changes through setCameraPose, and update() returns a snapshot Frame. It can't be made
// unless ArCoreApk reports ARCore installed.
package com.google.ar.core;

import android.content.Context;

public class Session {

    /** Vertical field of view of the simulated camera, in degrees. */
    static final float VERTICAL_FOV_DEGREES = 60f;

    private Pose cameraPose;
    private int displayWidth;
    private int displayHeight;

    public Session(Context context) {
        if (ArCoreApk.getInstance().checkAvailability(context) != ArCoreApk.Availability.SUPPORTED_INSTALLED) {
            throw new UnsupportedOperationException("ARCore is not installed or not supported");
        }
        // 1.4 m above the origin, pitched 45 degrees down (rotation about +X by -45 degrees).
        double half = Math.toRadians(-45.0) / 2.0;
        Pose pitch = Pose.makeRotation((float) Math.sin(half), 0f, 0f, (float) Math.cos(half));
        cameraPose = Pose.makeTranslation(0f, 1.4f, 0f).compose(pitch);
    }

    public void configure(Config config) {
    }

    public void resume() {
    }

    public void pause() {
    }

    /** Stand-in only: moves the simulated phone. */
    public void setCameraPose(Pose pose) {
        cameraPose = pose;
    }

    /** Stores the display size; the rotation is ignored. */
    public void setDisplayGeometry(int rotation, int widthPx, int heightPx) {
        displayWidth = widthPx;
        displayHeight = heightPx;
    }

    /** Returns a snapshot of the current camera pose and display size. */
    public Frame update() {
        return new Frame(cameraPose, displayWidth, displayHeight);
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }
}
