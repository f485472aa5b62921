// Stand-in for ARCore's Anchor class: it only keeps the pose it was created with. There is no
// tracking, so the pose never changes, and detach() has nothing to stop.
package com.google.ar.core;

public class Anchor {

    private final Pose pose;

    Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    /** The pose stays readable. */
    public void detach() {
    }
}
