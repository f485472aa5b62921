package measure.camera.plus;

/**
 * A point or direction in metres. serialize gives "x,y,z", which parse reads back.
 */
public class Vector3 {

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Anything but three values, such as an empty field, leaves the point as it is.
    public void parse(String str) {
        String[] values = str.trim().split(",");
        if (values.length == 3) {
            x = Float.parseFloat(values[0]);
            y = Float.parseFloat(values[1]);
            z = Float.parseFloat(values[2]);
        }
    }

    public String serialize() {
        return x + "," + y + "," + z;
    }
}
