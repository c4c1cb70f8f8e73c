// Replacement for the hec.map library type of the same name, written from its callers in this project.
package hec.map;

import java.io.Serializable;
import java.util.Vector;

/** A closed ring (polygon part) in world coordinates. */
public class WorldRegion implements Serializable {
    public Vector<WorldPt> pts = new Vector<>();
}
