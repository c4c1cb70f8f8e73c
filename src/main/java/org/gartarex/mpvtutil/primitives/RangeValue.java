/*
 * Holds an editable value between two fixed Date references; only the value can change after
 * construction.
 */
package org.gartarex.mpvtutil.primitives;

import java.util.Date;

/**
 * A value that applies to a time interval, e.g. one ordinate of a hyetograph (the average depth
 * between a start and an end time). Instances are compared by identity, since the value is
 * edited in place while the instance serves as a map key.
 */
public class RangeValue {

    private double _value;
    private final Date _startDate;
    private final Date _endDate;

    public RangeValue(double value, Date startDate, Date endDate) {
        _value = value;
        // The Date objects are kept as passed, not copied, so a caller who changes them also
        // changes this interval; either may be null, which toString prints as null.
        _startDate = startDate;
        _endDate = endDate;
    }

    public double getValue() {
        return _value;
    }

    public void setValue(double value) {
        _value = value;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    @Override
    public String toString() {
        return _startDate + " - " + _endDate + ": " + _value;
    }
}
