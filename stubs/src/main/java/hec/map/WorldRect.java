// Replacement for the hec.map library type of the same name, written from its callers in this project.
package hec.map;

import java.io.Serializable;

/** A rectangle in world coordinates given by its west, north, east and south edges. */
public class WorldRect implements Serializable {
    public double w = Double.NaN;
    public double n = Double.NaN;
    public double e = Double.NaN;
    public double s = Double.NaN;

    public WorldRect() {
    }

    public WorldRect(WorldRect other) {
        init(other.w, other.n, other.e, other.s);
    }

    /** Sets the edges, given top-left first: west, north, east, south. */
    public void init(double w, double n, double e, double s) {
        this.w = w;
        this.n = n;
        this.e = e;
        this.s = s;
    }

    public double width() {
        return e - w;
    }

    public double height() {
        return n - s;
    }

    /** True when the edges are numbers and the rectangle has a positive width and height. */
    public boolean isValid() {
        return width() > 0 && height() > 0 && !Double.isInfinite(width()) && !Double.isInfinite(height());
    }

    @Override
    public String toString() {
        return "[w=" + w + ", n=" + n + ", e=" + e + ", s=" + s + "]";
    }
}
