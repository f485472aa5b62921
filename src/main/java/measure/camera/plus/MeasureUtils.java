/*
 * Turns AR distances in meters into display strings in the unit stored in AppSettings.unit, and
 * supplies small vector helpers. Lengths pass from convertToCurrentUnit, using the ratio of
 * unitFactor values, to roundTo with a per-unit precision, then get the unit appended; units not
 * ending in "m" are shown as feet and inches instead. Areas are converted by taking the square
 * root, converting that side and squaring it. The rest computes distances between poses or
 * vectors, rotates vectors, and checks ARCore support.
 */
package measure.camera.plus;

import android.content.Context;
import android.util.Log;

import com.google.ar.core.Anchor;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Pose;

public class MeasureUtils {


    /**
     * Straight-line distance between the two anchors' translations; rotation is ignored.
     */
    public static float distanceBetweenAnchors(Anchor anchor1, Anchor anchor2) {

        Pose startPose = anchor1.getPose();
        Pose endPose   = anchor2.getPose();

        Analytics2.logDebug("getDistanceBetweenAnchors startPose.tx() " + startPose.tx());
        Analytics2.logDebug("getDistanceBetweenAnchors startPose.ty() " + startPose.ty());
        Analytics2.logDebug("getDistanceBetweenAnchors startPose.tz() " + startPose.tz());


        float dx = startPose.tx() - endPose.tx();
        float dy = startPose.ty() - endPose.ty();
        float dz = startPose.tz() - endPose.tz();

        Analytics2.logDebug("dz = " + String.valueOf(dz));

        // Example: translations (0,0,0) and (0.3,0.4,0) give sqrt(0.09+0.16) = 0.5 meters.
        float distanceMeters = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        Analytics2.logDebug("getDistanceBetweenAnchors distanceMeters " + distanceMeters);
        return distanceMeters;
    }

    //
    // Formatting length or area.
    //

    public static String formatDistanceAuto(float distanceMeters) {
        return formatDistance(distanceMeters, getPrecision());
    }

    public static String formatDistance(float distanceMeters, int precision) {
        // The value is converted from meters. For example, 1.234 with unit "cm" gives
        // 123.4 at precision 1, shown as "123.4 cm".
        float distance = convertToCurrentUnit(distanceMeters);
        distance = roundTo(distance, precision);
        // Float-to-string conversion keeps at least one decimal, so 2 m at precision 0 shows as
        // "2.0 m".
        return distance + " " + getUnit();
    }


    public static String formatLengthWithDigits(float distanceMeters, int digits) {

        // The digits argument only applies to the metric units "m", "cm" and "mm". Every other
        // unit is shown as feet and inches.
        if (getUnit().endsWith("m")) {
            return formatDistance(distanceMeters, digits);
        }
        else
        {
            return formatFeetInches(distanceMeters);
        }


    }


    public static String formatLength(float distanceMeters) {

        if (getUnit().endsWith("m")) {
            return formatDistanceAuto(distanceMeters);
        }
        else
        {
            return formatFeetInches(distanceMeters);
        }


    }

    public static String formatFeetInches(float distanceMeters) {
        // Multiplying by 100 and dividing by 2.54 turns meters into inches. For example, 1.0 gives
        // 39.37 in, which is 3 ft with 3.37 in left over, shown as 3'3.4". Rounding first carries
        // 11.95 in or more into the next foot.
        float distanceInch = roundTo(distanceMeters * 100.0f / 2.54f, 1);

        // The cast truncates toward zero, so 39.4 in gives 3 feet.
        int feet = (int) (distanceInch / 12.0f);

        float inches = distanceInch - (feet * 12.0f);

        // Inches are rounded again because the subtraction can bring back float noise such as
        // 3.3999.
        return feet + "'" + roundTo(inches, 1) + "\"";
    }

    public static String formatArea(float areaSquareMeters, int precision) {
        float area = convertAreaToCurrentUnit(areaSquareMeters);
        area = roundTo(area, precision);
        // Unlike formatDistance there is no space before the unit, e.g. "2.5m²".
        return area + getUnit() + "\u00B2";
    }

    public static String formatAreaAuto(float areaSquareMeters) {
        return formatArea(areaSquareMeters, getPrecision());
    }

    // Converts a square-meter area to the current unit squared.
    public static float convertAreaToCurrentUnit(float areaSquareMeters) {
        // Example: 4 m² in cm gives side 2 m, then 200 cm, squared to 40000 cm².
        float side = convertUnit((float) Math.pow(areaSquareMeters, 0.5), "m", getUnit());
        return side * side;
    }

    // Round float to *precision* digits after comma.
    public static float roundTo(float distance, int precision) {

        // Example: 1.236 at precision 2 gives round(123.6) = 124, divided by 100 is 1.24.
        return (float) (Math.round(distance * Math.pow(10.0, precision)) / Math.pow(10.0, precision));
    }

    public static float convertToCurrentUnit(float distanceMeters) {
        return convertUnit(distanceMeters, "m", getUnit());
    }

    public static float convertUnit(float distance, String unitFrom, String unitTo) {
        // Example: 1.5 m to cm is 100 / 1 × 1.5 = 150.
        return unitFactor(unitTo) / unitFactor(unitFrom) * distance;
    }

    /**
     * Read on every call, so a changed setting applies to the next format call.
     */
    public static String getUnit() {
        return AppSettings.unit;
    }

    // Number of units in one meter.
    public static float unitFactor(String unit) {
        // Units not listed keep factor 1 and are treated as meters.
        float factor = 1;
        if (unit.equals("m")) factor = 1;
        else if (unit.equals("cm")) factor = 100;
        else if (unit.equals("mm")) factor = 1000;
        else if (unit.equals("in")) factor = 39.3701f;
        else if (unit.equals("ft")) factor = 3.28084f;
        else if (unit.equals("yd")) factor = 1.093613f;
        return factor;
    }

    public static int getPrecision() {
        // Units not listed keep precision 2.
        int precision = 2;
        if (getUnit().equals("mm")) {
            precision = 0;
        } else if (getUnit().equals("cm")) {
            precision = 1;
        } else if (getUnit().equals("in")) {
            precision = 1;
        } else if (getUnit().equals("ft")) {
            precision = 2;
        } else if (getUnit().equals("yd")) {
            precision = 2;
        } else if (getUnit().equals("m")) {
            precision = 2;
        }
        return precision;
    }

    //
    // Angle calculation.
    //

    // Rotate a vector around another vector.
    // v = vector to rotate
    // k = vector to rotate around
    // teta = angle of rotation
    public static Vector3 rotateVector(Vector3 v, float teta, Vector3 k) {
        // Rodrigues' rotation: v·cosθ + (k×v)·sinθ + k·(k·v)(1−cosθ), summed by components below;
        // k must be unit length for a pure rotation, and teta is in radians.
        Vector3 v1 = new Vector3(
                v.x * (float) Math.cos(teta),
                v.y * (float) Math.cos(teta),
                v.z * (float) Math.cos(teta)
        );
        Vector3 v2 = crossProduct(k, v);
        Vector3 v22 = new Vector3(
                v2.x * (float) Math.sin(teta),
                v2.y * (float) Math.sin(teta),
                v2.z * (float) Math.sin(teta)
        );
        float n = dotProduct(k, v);
        n = (1 - (float) Math.cos(teta)) * n;
        Vector3 v3 = new Vector3(n * k.x, n * k.y, n * k.z);
        float X = v1.x + v22.x + v3.x;
        float Y = v1.y + v22.y + v3.y;
        float Z = v1.z + v22.z + v3.z;
        return new Vector3(X, Y, Z);
    }

    /**
     * Right-handed cross product; X1 × X2 is the negative of X2 × X1.
     */
    public static Vector3 crossProduct(Vector3 X1, Vector3 X2) {
        float X = X1.y * X2.z - X1.z * X2.y;
        float Y = X1.z * X2.x - X1.x * X2.z;
        float Z = X1.x * X2.y - X1.y * X2.x;
        return new Vector3(X, Y, Z);
    }

    public static float dotProduct(Vector3 X1, Vector3 X2) {
        return X1.x * X2.x + X1.y * X2.y + X1.z * X2.z;
    }

    //
    // Others.
    //

    // Replace '|' and '/' separators with spaces.
    public static String replaceSeparators(String str) {
        // replaceAll takes a regex, so the pipe needs escaping while the slash is literal.
        return str.replaceAll("\\|", " ").replaceAll("/", " ");
    }

    public static float vectorDistance(Vector3 v1, Vector3 v2) {
        final float dx = v1.x - v2.x;
        final float dy = v1.y - v2.y;
        final float dz = v1.z - v2.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Same as distanceBetweenAnchors, but on poses and without logging.
     */
    public static float poseDistance(Pose p1, Pose p2) {
        final float x = p1.tx();
        final float y = p1.ty();
        final float z = p1.tz();
        final float dx = x - p2.tx();
        final float dy = y - p2.ty();
        final float dz = z - p2.tz();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static float vectorLength(Vector3 v) {
        // Distance to the origin, i.e. the vector's Euclidean length.
        return vectorDistance(v, new Vector3(0,0,0));
    }

    // Returns true if the device supports AR core.
    public static boolean isArSupported(Context context) {
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(context);
        Log.i("MyApp", "ARCore availability check returned [" + availability + "]");
        // Only UNSUPPORTED_DEVICE_NOT_CAPABLE yields false, so states such as unknown or not
        // installed count as supported.
        return availability != ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
    }
}
