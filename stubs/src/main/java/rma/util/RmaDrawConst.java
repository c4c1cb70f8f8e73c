// Replacement for the rma.util library type of the same name, written from its callers in this project.
package rma.util;

/** Dash patterns of the line styles and the names of the fill patterns (see FillPatternFactory). */
public final class RmaDrawConst {
    /** solid: a dash with no gap */
    public static final float[] SOLID_STYLE_PATTERN = {10f, 0f};
    public static final float[] DASH_STYLE_PATTERN = {10f, 6f};
    public static final float[] DOT_STYLE_PATTERN = {2f, 4f};
    public static final float[] DASHDOT_STYLE_PATTERN = {10f, 4f, 2f, 4f};
    public static final float[] DASHDOTDOT_STYLE_PATTERN = {10f, 4f, 2f, 4f, 2f, 4f};

    /** fill pattern names, indexed by pattern number; 0 is a plain (solid) fill */
    public static final String[] BRUSH_NAMES = {"Solid", "Horizontal", "Vertical", "ForwardDiagonal", "BackwardDiagonal",
        "Cross", "DiagonalCross", "Dots", "SparseDots", "DenseDots", "HorizontalWide", "VerticalWide", "Grid"};

    private RmaDrawConst() {
    }

    /** The number of the fill pattern with this name (case ignored), or -1. */
    public static int lookupFillPattern(String name) {
        if (name != null) {
            for (int i = 0; i < BRUSH_NAMES.length; i++) {
                if (BRUSH_NAMES[i].equalsIgnoreCase(name.trim())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The name of the fill pattern with this number, or null. */
    public static String lookupFillPatternName(int pattern) {
        return pattern >= 0 && pattern < BRUSH_NAMES.length ? BRUSH_NAMES[pattern] : null;
    }
}
