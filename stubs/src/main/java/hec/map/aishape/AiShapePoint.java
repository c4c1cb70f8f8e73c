// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

import hec.map.WorldPt;

/** A point record. */
public class AiShapePoint extends AiShapeObject {
    private final WorldPt _pt;

    public AiShapePoint(WorldPt pt) {
        _pt = pt;
        _extent.init(pt.e, pt.n, pt.e, pt.n);
    }

    public WorldPt getWorldPt() {
        return _pt;
    }
}
