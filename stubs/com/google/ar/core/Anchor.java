// Stand-in for ARCore's Anchor class: it only keeps the pose it was created with. There is no
// tracking, so the pose never changes; detach() just marks the anchor as detached.
package com.google.ar.core;

public class Anchor {

    private final Pose pose;
    private boolean detached;

    Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    /** Marks the anchor detached; the pose stays readable. */
    public void detach() {
        detached = true;
    }
}
