// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

import hec.map.WorldPt;
import java.util.Vector;

/** A multipoint record. */
public class AiShapeMultiPoint extends AiShapeObject {
    private final Vector<WorldPt> _pts;

    public AiShapeMultiPoint(Vector<WorldPt> pts) {
        _pts = pts;
    }

    public Vector<WorldPt> getPoints() {
        return _pts;
    }
}
