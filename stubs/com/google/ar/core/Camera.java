// Stand-in for ARCore's Camera class: the simulated camera of one Frame. It gives the pose, the
// view matrix (inverse pose) and a perspective projection for a 60 degree vertical field of view;
// there is no tracking state and no image intrinsics.
package com.google.ar.core;

public class Camera {

    private final Pose pose;
    private final int displayWidth;
    private final int displayHeight;

    Camera(Pose pose, int displayWidth, int displayHeight) {
        this.pose = pose;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public Pose getPose() {
        return pose;
    }

    /** The inverse of the camera pose, as a column-major 4x4 matrix. */
    public void getViewMatrix(float[] viewMatrix, int offset) {
        pose.inverse().toMatrix(viewMatrix, offset);
    }

    /** A column-major perspective matrix for the vertical field of view and display aspect. */
    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        float aspect = 1f;
        if (displayWidth > 0 && displayHeight > 0) {
            aspect = (float) displayWidth / displayHeight;
        }
        float f = (float) (1.0 / Math.tan(Math.toRadians(Session.VERTICAL_FOV_DEGREES) / 2.0));
        float rangeReciprocal = 1f / (near - far);
        for (int i = 0; i < 16; i++) {
            dest[offset + i] = 0f;
        }
        dest[offset] = f / aspect;
        dest[offset + 5] = f;
        dest[offset + 10] = (far + near) * rangeReciprocal;
        dest[offset + 11] = -1f;
        dest[offset + 14] = 2f * far * near * rangeReciprocal;
    }
}
