// Replacement for the hec.map library type of the same name, written from its callers in this project.
package hec.map;

import java.io.Serializable;

/** A point in world (map) coordinates: e = easting/x, n = northing/y. */
public class WorldPt implements Serializable {
    public double e = Double.NaN;
    public double n = Double.NaN;

    public WorldPt() {
    }

    public WorldPt(double e, double n) {
        this.e = e;
        this.n = n;
    }

    public WorldPt(WorldPt other) {
        this(other.e, other.n);
    }

    public boolean isValid() {
        return Double.isFinite(e) && Double.isFinite(n);
    }

    @Override
    public String toString() {
        return "(" + e + ", " + n + ")";
    }
}
