// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

import hec.map.WorldRegion;
import java.util.Vector;

/** A polygon record made of one or more rings. */
public class AiShapePolygon extends AiShapeObject {
    private final Vector<WorldRegion> _regions;

    public AiShapePolygon(Vector<WorldRegion> regions) {
        _regions = regions;
    }

    public Vector<WorldRegion> getRegions() {
        return _regions;
    }
}
