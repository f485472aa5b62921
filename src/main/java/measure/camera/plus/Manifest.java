/*
 * Holds permission name strings: one in this app's package and one platform permission.
 */
package measure.camera.plus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "measure.camera.plus.permission.C2D_MESSAGE";
        public static final String REAL_GET_TASKS = "android.permission.REAL_GET_TASKS";
    }
}
