// Replacement for the hec.map library type of the same name, written from its callers in this project.
package hec.map;

import java.io.Serializable;
import java.util.Vector;

/** An open polyline in world coordinates. */
public class WorldLine implements Serializable {
    public Vector<WorldPt> pts = new Vector<>();
}
