// Stand-in for ARCore's Frame class: a snapshot of the simulated camera pose and display size.
// hitTest casts a real ray from the camera through a screen point and intersects it with the
// floor plane y = 0; there are no other trackables, no images and no light estimates.
package com.google.ar.core;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Frame {

    private final Camera camera;
    private final int displayWidth;
    private final int displayHeight;

    Frame(Pose cameraPose, int displayWidth, int displayHeight) {
        this.camera = new Camera(cameraPose, displayWidth, displayHeight);
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public Camera getCamera() {
        return camera;
    }

    public List<HitResult> hitTest(MotionEvent motionEvent) {
        return hitTest(motionEvent.getX(), motionEvent.getY());
    }

    public List<HitResult> hitTest(float xPx, float yPx) {
        List<HitResult> hits = new ArrayList<HitResult>();
        if (displayWidth <= 0 || displayHeight <= 0) {
            return hits;
        }
        float ndcX = 2f * xPx / displayWidth - 1f;
        float ndcY = 1f - 2f * yPx / displayHeight;
        float tanHalf = (float) Math.tan(Math.toRadians(Session.VERTICAL_FOV_DEGREES) / 2.0);
        float aspect = (float) displayWidth / displayHeight;
        Pose cameraPose = camera.getPose();
        float[] dir = cameraPose.rotateVector(
                new float[] {ndcX * tanHalf * aspect, ndcY * tanHalf, -1f});
        float ox = cameraPose.tx();
        float oy = cameraPose.ty();
        float oz = cameraPose.tz();
        if (dir[1] == 0f) {
            return hits;
        }
        float t = -oy / dir[1];
        if (!(t > 0f)) {
            return hits;
        }
        hits.add(new HitResult(Pose.makeTranslation(ox + t * dir[0], 0f, oz + t * dir[2])));
        return hits;
    }
}
