/*
 * Finds where the camera's forward axis crosses the segments of a measured polyline.
 * findIntersections walks consecutive anchor pairs, locates each crossing with
 * computeIntersectionPose, and keeps those that fall near the segment and not far below its start;
 * findNearestIntersection then picks the one closest to the camera. The crossing search works only
 * in the horizontal x-z plane, using getEdgeOffset as a signed distance to the line through two
 * anchors.
 */
package measure.camera.plus;

import com.google.ar.core.Pose;

import java.util.ArrayList;

import measure.camera.plus.rendering.MeasurePoint;

public class PlaneIntersections {

    /**
     * Returns null when no segment yields an intersection; 1e9 acts as a starting distance no real
     * hit exceeds.
     */
    public static MeasurePoint findNearestIntersection(Pose cameraPose, ArrayList<MeasurePoint> planePoints){
        ArrayList<MeasurePoint> intersections = findIntersections(cameraPose, planePoints);
        float nearestDistance = 1e9f;
        MeasurePoint nearestValue = null;
        for (int i=0;i<intersections.size();i++){
            MeasurePoint value = intersections.get(i);
            float distance = MeasureUtils.poseDistance(cameraPose,value.pose);
            if (distance < nearestDistance){
                nearestValue = value;
                nearestDistance = distance;
            }
        } // for
        return nearestValue;

    }

    public static ArrayList<MeasurePoint> findIntersections(Pose cameraPose, ArrayList<MeasurePoint> planePoints) {
        ArrayList<MeasurePoint> intersectionPoints = new ArrayList<>();
        // Fewer than two points form no segment, so an empty list is returned.
        if (planePoints == null || planePoints.size() <= 1) {
            return intersectionPoints;
        } // if

        // Each pass pairs point a0 with its successor, so n points give at most n-1 intersections;
        // a pair is skipped when its start point is excluded.
        for (int a0=0;a0<planePoints.size()-1;a0++){
            int a1=a0+1;
            MeasurePoint pp0 = planePoints.get(a0);
            MeasurePoint pp1 = planePoints.get(a1);
            if (pp0.excluded){
                continue;
            }

            Pose cp = computeIntersectionPose(cameraPose, pp0, pp1);
            Vector3 a0H = new Vector3(
                    cp.tx() - pp0.anchor.getPose().tx(),
                    cp.ty() -  pp0.anchor.getPose().ty(),
                    cp.tz() - pp0.anchor.getPose().tz()
            );
            Vector3 a0a1 = new Vector3(
                    pp1.anchor.getPose().tx() - pp0.anchor.getPose().tx() ,
                    pp1.anchor.getPose().ty() -  pp0.anchor.getPose().ty()  ,
                    pp1.anchor.getPose().tz() - pp0.anchor.getPose().tz()
            );
            // understand if Intersection is between anchors
            float dotProduct = MeasureUtils.dotProduct(a0H, a0a1);
            float a0a1Length = MeasureUtils.vectorLength(a0a1);
            // Scalar projection of the anchor-to-hit vector onto the segment; a 2 m segment
            // accepts projections from -0.2 to 2.2, so hits slightly past either end still count.
            float a0Hlength = dotProduct / a0a1Length;
            Analytics2.log("intersect","a0HLength "+a0Hlength+" a0a1Length "+a0a1Length);
            if (!(a0Hlength <= a0a1Length + 0.2f && a0Hlength >= -0.2f)) {
                continue; // intersection out of x of the infinite line
            }
            // a0H.y is the hit's height relative to the start anchor; hits more than 0.2 below it
            // are dropped.
            if (!(a0H.y >= -0.2f)) {
                continue; // intersection is under floor
            }


            // The result is flagged as a computed intersection and records the two anchors of the
            // segment it lies on.
            MeasurePoint intersection = new MeasurePoint();
            intersection.intersection = true;
            intersection.derived = true;
            intersection.pose = cp;
            intersection.startAnchor = pp0.anchor;
            intersection.endAnchor  = pp1.anchor;
            intersectionPoints.add(intersection);

        } // for
        return intersectionPoints;
    }

    public static Pose computeIntersectionPose(Pose cameraPose, MeasurePoint startValue, MeasurePoint endValue) {
        // moves along the camera's z axis, halving the step each time the sign of the
        // offset changes, until the pose lies on the line through both anchors in the x-z plane
        float edgeOffset = getEdgeOffset (cameraPose, startValue, endValue);
        // offset starts above the 1e-3 tolerance so the loop runs at least once; the first step of
        // -100 moves along the camera's -z axis, the direction it looks in.
        float offset = 100;
        Pose renderPose = cameraPose;
        int cycle = 0;
        float increment = -100;
        // The loop also stops after 1000 steps, so a line the axis never reaches returns the last
        // pose tried rather than looping forever.
        while (Math.abs(offset) > 1e-3 && cycle < 1000) {
            cycle++;
            Pose incrementPose = Pose.makeTranslation(0, 0, increment);
            renderPose = renderPose.compose(incrementPose.extractTranslation());
            offset = getEdgeOffset (renderPose, startValue, endValue);
            if (Math.abs(offset) < 1e-3) {
                continue; // we exit the loop
            }
            // A sign matching the offset at the camera means the line has not been crossed yet, so
            // the halved step keeps going forward; a changed sign means it was passed, so the
            // halved step goes back.
            if (offset * edgeOffset > 0) {
                increment = -Math.abs(increment / 2);
            } else {
                increment = Math.abs(increment / 2);
            }
        }
        float[] translation = new float[3];
        renderPose.getTranslation(translation, 0);
        float[] rotation = new float[4];
        renderPose.getRotationQuaternion(rotation,0);
        // Clearing x, y and z of the quaternion leaves only the w component of the camera's
        // rotation in the returned pose.
        rotation[0] = 0;
        rotation[1] = 0;
        rotation[2] = 0;
        return new Pose(translation, rotation);
    }

    private static float getEdgeOffset (Pose renderPose, MeasurePoint startValue, MeasurePoint endValue) {
        Pose x1 = startValue.anchor.getPose();
        Pose x2 = endValue.anchor.getPose();
        float a = x1.tx();
        float b = x1.ty();
        float c = x1.tz();

        float d = x2.tx();
        float e = x2.ty();
        float f = x2.tz();

        float fo = renderPose.tz();
        // m is the slope of the anchor line in the x-z plane, and the result is how far the pose's
        // z lies from that line: anchors at x,z (0,0) and (2,2) give m=1, so a pose at x=1, z=3
        // yields 3-1-0=2.
        float m = (f - c) / (d - a);
        return fo - m * (renderPose.tx() - a) - c;
    }


}
