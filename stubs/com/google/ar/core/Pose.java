// Stand-in for ARCore's Pose class: a rigid transform (translation plus unit rotation
// quaternion) with real quaternion math. It does not model anything else from the real library
// (no interpolation, no axis helpers, no parcelling).
package com.google.ar.core;

/**
 * A zero or NaN quaternion becomes the identity rotation here, and compose, inverse and toMatrix
 * all build on rotateVector and the row-major rotationMatrix. Unlike ARCore's Pose, this stub has
 * no IDENTITY constant, no qx() to qw() getters, no transformPoint and no rotateVector overload
 * that writes into an output array at offsets.
 */
public class Pose {

    private final float tx;
    private final float ty;
    private final float tz;
    private final float qx;
    private final float qy;
    private final float qz;
    private final float qw;

    /** translation is x,y,z; rotation is a quaternion x,y,z,w (normalised here). */
    public Pose(float[] translation, float[] rotation) {
        this(translation[0], translation[1], translation[2],
                rotation[0], rotation[1], rotation[2], rotation[3]);
    }

    private Pose(float tx, float ty, float tz, float qx, float qy, float qz, float qw) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        double norm = Math.sqrt((double) qx * qx + (double) qy * qy
                + (double) qz * qz + (double) qw * qw);
        if (norm == 0.0 || Double.isNaN(norm)) {
            this.qx = 0f;
            this.qy = 0f;
            this.qz = 0f;
            this.qw = 1f;
        } else {
            this.qx = (float) (qx / norm);
            this.qy = (float) (qy / norm);
            this.qz = (float) (qz / norm);
            this.qw = (float) (qw / norm);
        }
    }

    public static Pose makeTranslation(float tx, float ty, float tz) {
        return new Pose(tx, ty, tz, 0f, 0f, 0f, 1f);
    }

    public static Pose makeRotation(float qx, float qy, float qz, float qw) {
        return new Pose(0f, 0f, 0f, qx, qy, qz, qw);
    }

    /** Returns this * rhs: rhs is applied first, then this. */
    public Pose compose(Pose rhs) {
        float[] t = rotateVector(new float[] {rhs.tx, rhs.ty, rhs.tz});
        float nx = qw * rhs.qx + qx * rhs.qw + qy * rhs.qz - qz * rhs.qy;
        float ny = qw * rhs.qy - qx * rhs.qz + qy * rhs.qw + qz * rhs.qx;
        float nz = qw * rhs.qz + qx * rhs.qy - qy * rhs.qx + qz * rhs.qw;
        float nw = qw * rhs.qw - qx * rhs.qx - qy * rhs.qy - qz * rhs.qz;
        return new Pose(tx + t[0], ty + t[1], tz + t[2], nx, ny, nz, nw);
    }

    public Pose inverse() {
        Pose rotationInverse = new Pose(0f, 0f, 0f, -qx, -qy, -qz, qw);
        float[] t = rotationInverse.rotateVector(new float[] {tx, ty, tz});
        return new Pose(-t[0], -t[1], -t[2], -qx, -qy, -qz, qw);
    }

    public Pose extractTranslation() {
        return new Pose(tx, ty, tz, 0f, 0f, 0f, 1f);
    }

    public float tx() {
        return tx;
    }

    public float ty() {
        return ty;
    }

    public float tz() {
        return tz;
    }

    public void getTranslation(float[] dest, int offset) {
        dest[offset] = tx;
        dest[offset + 1] = ty;
        dest[offset + 2] = tz;
    }

    public void getRotationQuaternion(float[] dest, int offset) {
        dest[offset] = qx;
        dest[offset + 1] = qy;
        dest[offset + 2] = qz;
        dest[offset + 3] = qw;
    }

    /** Returns R * vector. */
    public float[] rotateVector(float[] vector) {
        float[] m = rotationMatrix();
        float x = vector[0];
        float y = vector[1];
        float z = vector[2];
        return new float[] {
            m[0] * x + m[1] * y + m[2] * z,
            m[3] * x + m[4] * y + m[5] * z,
            m[6] * x + m[7] * y + m[8] * z
        };
    }

    /** Writes the 4x4 matrix in column-major (OpenGL) order. */
    public void toMatrix(float[] dest, int offset) {
        float[] m = rotationMatrix();
        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 3; row++) {
                dest[offset + col * 4 + row] = m[row * 3 + col];
            }
            dest[offset + col * 4 + 3] = 0f;
        }
        dest[offset + 12] = tx;
        dest[offset + 13] = ty;
        dest[offset + 14] = tz;
        dest[offset + 15] = 1f;
    }

    /** The 3x3 rotation matrix, row-major. */
    private float[] rotationMatrix() {
        float xx = qx * qx;
        float yy = qy * qy;
        float zz = qz * qz;
        float xy = qx * qy;
        float xz = qx * qz;
        float yz = qy * qz;
        float xw = qx * qw;
        float yw = qy * qw;
        float zw = qz * qw;
        return new float[] {
            1f - 2f * (yy + zz), 2f * (xy - zw), 2f * (xz + yw),
            2f * (xy + zw), 1f - 2f * (xx + zz), 2f * (yz - xw),
            2f * (xz - yw), 2f * (yz + xw), 1f - 2f * (xx + yy)
        };
    }
}
