package measure.camera.plus.rendering;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;

/**
 * One point of a measure. A fixed point is an endpoint; the point that follows the target while
 * placing is not. An excluded point ends its line: no segment leaves it.
 */
public class MeasurePoint {

    public boolean isEndpoint;
    public Anchor anchor;
    public Pose pose;
    public boolean excluded;
    public boolean intersection;
    public boolean derived;
    public Anchor startAnchor;
    public Anchor endAnchor;
}
