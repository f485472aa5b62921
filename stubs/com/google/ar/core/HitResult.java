// Stand-in for ARCore's HitResult class: one point where a ray met the simulated floor. It
// carries no trackable.
package com.google.ar.core;

public class HitResult {

    private final Pose hitPose;

    HitResult(Pose hitPose) {
        this.hitPose = hitPose;
    }

    public Pose getHitPose() {
        return hitPose;
    }
}
