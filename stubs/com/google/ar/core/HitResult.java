// Stand-in for ARCore's HitResult class: one point where a ray met the simulated floor, with the
// distance from the camera. It carries no trackable.
package com.google.ar.core;

public class HitResult {

    private final Pose hitPose;
    private final float distance;

    HitResult(Pose hitPose, float distance) {
        this.hitPose = hitPose;
        this.distance = distance;
    }

    public Pose getHitPose() {
        return hitPose;
    }

    /** Distance from the camera to the hit, in metres. */
    public float getDistance() {
        return distance;
    }

    public Anchor createAnchor() {
        return new Anchor(hitPose);
    }
}
