/*
 * Checks the floor area and length that SketchPreview computes, and the round trip of a Plans
 * object through its document string. AppSettings is initialised from the application before each
 * test.
 */
package measure.camera.plus;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Before
    public void setUp() {
        AppSettings.init(RuntimeEnvironment.getApplication());
    }

    private static SketchPreview shape(Vector3... points) {
        SketchPreview shape = new SketchPreview();
        shape.setPoints(Arrays.asList(points));
        return shape;
    }

    @Test
    public void areaIsThePolygonOnTheFloorAndLengthTheSumOfItsSegments() {
        // The area uses only x and z, so the rectangle (0,0), (3,0), (3,2), (0,2) gives 6 despite
        // the raised corner. The length follows the points in 3D without closing the loop: √9.25 =
        // 3.041, √4.25 = 2.062, and 3.
        SketchPreview room = shape(new Vector3(0, 0, 0), new Vector3(3, 0.5f, 0), new Vector3(3, 0, 2), new Vector3(0, 0, 2));
        assertEquals(6f, room.getArea(), 1e-4f);
        assertEquals(3.041f + 2.062f + 3f, room.getLength(), 1e-3f);
        // A two-point line has no area, and its length is √(9 + 16) = 5.
        SketchPreview line = shape(new Vector3(0, 0, 0), new Vector3(3, 0, 4));
        assertEquals(0f, line.getArea(), 1e-6f);
        assertEquals(5f, line.getLength(), 1e-6f);
    }

    @Test
    public void aDocumentReadsBackThePlanItWasWrittenFrom() {
        Plans plan = new Plans();
        plan.init("code-1", "Hall", shape(new Vector3(1.5f, 0, -2.25f), new Vector3(-0.125f, 0.5f, 3)), new Date(1234567));
        plan.name = "Flat";
        Plans read = new Plans();
        read.parseDocument(plan.toDocumentString());
        assertEquals("code-1", read.code);
        assertEquals("Hall", read.title);
        assertEquals("Flat", read.name);
        assertEquals(1234567, read.date.getTime());
        assertEquals(2, read.shape.points.size());
        // These coordinates are exact binary fractions, so they must come back with no error at
        // all.
        assertEquals(-2.25f, read.shape.points.get(0).z, 0);
        assertEquals(-0.125f, read.shape.points.get(1).x, 0);

        // An empty points field gives no point; no sixth field keeps the default folder.
        read.parseDocument("2|code-2|Empty||1000");
        assertEquals(0, read.shape.points.size());
        // Parsing into the same object replaces its fields, so the name set by the first document
        // falls back to the default.
        assertEquals("Default folder", read.name);
    }
}
