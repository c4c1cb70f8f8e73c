// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

import hec.map.WorldLine;
import java.util.Vector;

/** A polyline (arc) record made of one or more parts. */
public class AiShapeArc extends AiShapeObject {
    private final Vector<WorldLine> _lines;

    public AiShapeArc(Vector<WorldLine> lines) {
        _lines = lines;
    }

    public Vector<WorldLine> getArcLines() {
        return _lines;
    }

    public int getNumberOfLines() {
        return _lines.size();
    }
}
