package measure.camera.plus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import measure.camera.plus.rendering.MeasurePoint;

/**
 * The points of one plan, in metres, seen from above: x to the right and z downwards on the floor.
 */
public class SketchPreview {

    private static final int SIZE = 1024;
    private static final int MARGIN = 64;

    public ArrayList<Vector3> points = new ArrayList<>();

    public void setPoints(ArrayList<MeasurePoint> measurePoints) {
        points = new ArrayList<>();
        for (MeasurePoint point : measurePoints) {
            points.add(new Vector3(point.anchor.getPose().tx(), point.anchor.getPose().ty(), point.anchor.getPose().tz()));
        }
    }

    public void setPoints(List<Vector3> vectors) {
        points = new ArrayList<>(vectors);
    }

    // Area of the polygon the points make on the floor (shoelace formula over x and z).
    public float getArea() {
        float sum = 0;
        for (int i = 0; i < points.size(); i++) {
            Vector3 a = points.get(i);
            Vector3 b = points.get((i + 1) % points.size());
            sum += a.x * b.z - b.x * a.z;
        }
        return Math.abs(sum) / 2;
    }

    public float getLength() {
        float length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += MeasureUtils.vectorDistance(points.get(i - 1), points.get(i));
        }
        return length;
    }

    /**
     * The points and their lines, scaled to fill a square bitmap, on white (true) or on a
     * transparent background (false).
     */
    public Bitmap getBitmap(boolean whiteBackground) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(whiteBackground ? Color.WHITE : Color.TRANSPARENT);
        if (points.isEmpty()) {
            return bitmap;
        }

        float minX = Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (Vector3 point : points) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minZ = Math.min(minZ, point.z);
            maxZ = Math.max(maxZ, point.z);
        }
        float extent = Math.max(Math.max(maxX - minX, maxZ - minZ), 1e-3f);
        float scale = (SIZE - 2 * MARGIN) / extent;
        float left = (SIZE - (maxX - minX) * scale) / 2;
        float top = (SIZE - (maxZ - minZ) * scale) / 2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0, 90, 200));
        paint.setStrokeWidth(8);
        for (int i = 0; i < points.size(); i++) {
            Vector3 a = points.get(i);
            float ax = left + (a.x - minX) * scale;
            float ay = top + (a.z - minZ) * scale;
            if (i + 1 < points.size()) {
                Vector3 b = points.get(i + 1);
                canvas.drawLine(ax, ay, left + (b.x - minX) * scale, top + (b.z - minZ) * scale, paint);
            }
            canvas.drawCircle(ax, ay, 16, paint);
        }
        return bitmap;
    }

    /**
     * A DXF (R12) drawing with one LINE for each segment, in metres, on the floor: x, and -z so
     * that it is not mirrored.
     */
    public String getDxfString() {
        StringBuilder dxf = new StringBuilder("0\nSECTION\n2\nENTITIES\n");
        for (int i = 1; i < points.size(); i++) {
            Vector3 a = points.get(i - 1);
            Vector3 b = points.get(i);
            dxf.append(String.format(Locale.US, "0\nLINE\n8\n0\n10\n%f\n20\n%f\n30\n0.0\n11\n%f\n21\n%f\n31\n0.0\n",
                    a.x, -a.z, b.x, -b.z));
        }
        return dxf.append("0\nENDSEC\n0\nEOF\n").toString();
    }
}
