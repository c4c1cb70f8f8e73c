// Replacement for the hec.map library type of the same name, written from its callers in this project.
package hec.map;

/**
 * A rectangle in screen (pixel) coordinates. The constructor takes two opposite corners in any
 * order and keeps l <= r and t <= b.
 */
public class LocalRect {
    public int l, t, r, b;

    public LocalRect() {
    }

    public LocalRect(int x1, int y1, int x2, int y2) {
        l = Math.min(x1, x2);
        r = Math.max(x1, x2);
        t = Math.min(y1, y2);
        b = Math.max(y1, y2);
    }

    public LocalRect(LocalRect other) {
        this(other.l, other.t, other.r, other.b);
    }

    public int width() {
        return r - l;
    }

    public int height() {
        return b - t;
    }

    public boolean isValid() {
        return width() > 0 && height() > 0;
    }

    @Override
    public String toString() {
        return "[l=" + l + ", t=" + t + ", r=" + r + ", b=" + b + "]";
    }
}
