/*
 * Holds a mutable minimum and maximum with no check between them: the setters accept any values,
 * so min may exceed max, as it does in the empty range, and callers widen the range themselves.
 */
package org.gartarex.mpvtutil.primitives;

/**
 * A closed range of values. A new range is empty: its minimum is positive infinity and its
 * maximum negative infinity, so the first value compared against it sets both.
 */
public class MinMaxRange {

    private double _min;
    private double _max;

    public MinMaxRange() {
        this(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    public MinMaxRange(double min, double max) {
        _min = min;
        _max = max;
    }

    public MinMaxRange(MinMaxRange other) {
        // Copies the two values, so the new range changes independently of other.
        this(other.getMin(), other.getMax());
    }

    public double getMin() {
        return _min;
    }

    public void setMin(double min) {
        _min = min;
    }

    public double getMax() {
        return _max;
    }

    public void setMax(double max) {
        _max = max;
    }

    @Override
    public String toString() {
        return "Min: " + _min + "\tMax: " + _max;
    }
}
