package measure.camera.plus;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;

import java.util.ArrayList;
import java.util.List;

import measure.camera.plus.rendering.MeasurePoint;

/**
 * The points of the AR screen. Each frame finds the floor under the screen centre (the target);
 * a tap fixes a point there, and while placing an unfinished point follows the target. The GL
 * thread and the UI thread both change it, so its methods are synchronized.
 */
public class DrawingModel {

    public ArrayList<MeasurePoint> points = new ArrayList<>();
    public boolean placing = false;
    // True while the screen centre is on the floor: only then may a tap place a point.
    public boolean okEnabled = false;
    public boolean cutLineToggled = false;

    final Session session;
    private final HelloArActivity activity;
    private Pose target;
    private boolean floorFound = false;

    public DrawingModel(HelloArActivity activity, Session session) {
        this.activity = activity;
        this.session = session;
    }

    // Runs on every frame.
    public synchronized Frame update() {
        Frame frame = session.update();
        List<HitResult> hits = frame.hitTest(activity.createCenterTouchEvent());
        target = hits.isEmpty() ? null : hits.get(0).getHitPose();
        if (okEnabled != (target != null)) {
            okEnabled = target != null;
            activity.setInstructions(okEnabled ? "Tap to place a point" : "Point your phone at the floor");
        }
        if (okEnabled && !floorFound) {
            floorFound = true;
            activity.playBellSound();
        }
        if (placing && target != null && !points.isEmpty()) {
            MeasurePoint last = points.get(points.size() - 1);
            if (last.isEndpoint) {
                points.add(newPoint(false));
            } else if (MeasureUtils.poseDistance(last.pose, target) > 0.001f) {
                last.anchor.detach();
                last.anchor = session.createAnchor(target);
                last.pose = target;
            } else {
                return frame;
            }
            activity.updateDistance(points);
        }
        return frame;
    }

    private MeasurePoint newPoint(boolean endpoint) {
        MeasurePoint point = new MeasurePoint();
        point.anchor = session.createAnchor(target);
        point.pose = target;
        point.isEndpoint = endpoint;
        return point;
    }

    // A tap: the unfinished point stays where it is, or a new line starts at the target.
    public synchronized void setCompleted(boolean completed) {
        if (!points.isEmpty() && !points.get(points.size() - 1).isEndpoint) {
            points.get(points.size() - 1).isEndpoint = completed;
        } else if (target != null) {
            points.add(newPoint(completed));
        }
        activity.setArBarVisible(true);
        activity.setDistanceVisible(true);
        activity.updateDistance(points);
        activity.updateOkButton();
    }

    public synchronized void removeUnfinishedPoint() {
        if (!points.isEmpty() && !points.get(points.size() - 1).isEndpoint) {
            points.remove(points.size() - 1).anchor.detach();
        }
    }

    // Removes the last fixed point; placing goes on from the point before, if the line has one.
    public synchronized void undoLastPoint() {
        removeUnfinishedPoint();
        if (!points.isEmpty()) {
            points.remove(points.size() - 1).anchor.detach();
        }
        placing = placing && !points.isEmpty() && !points.get(points.size() - 1).excluded;
        refresh();
    }

    // Brings the screen up to date. Not placing, the unfinished point goes and the line ends at
    // the last point, so that the next tap starts a new one.
    public synchronized void refresh() {
        if (!placing) {
            removeUnfinishedPoint();
            if (!points.isEmpty()) {
                points.get(points.size() - 1).excluded = true;
            }
        }
        activity.setArBarVisible(!points.isEmpty());
        activity.setDistanceVisible(placing);
        activity.updateDistance(points);
        activity.updateOkButton();
    }
}
