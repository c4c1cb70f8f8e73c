/*
 * Holds a mutable pair of start and end dates with no ordering check and prints them in GMT.
 */
package org.gartarex.mpvtutil.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time window from a start date to an end date. Either end may be null (open).
 */
public class DateRange {

    private Date _startDate;
    private Date _endDate;

    public DateRange(Date startDate, Date endDate) {
        _startDate = startDate;
        _endDate = endDate;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date endDate) {
        _endDate = endDate;
    }

    /**
     * @return e.g. "01Jan2020 00:00:00 GMT - 02Jan2020 00:00:00 GMT"; an open end prints as "open"
     */
    @Override
    public String toString() {
        // A new formatter on each call shares no SimpleDateFormat state between threads. Month
        // abbreviations follow the default locale, and the zone is fixed to GMT so the output does
        // not depend on the machine's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return (_startDate == null ? "open" : sdf.format(_startDate)) + " - " + (_endDate == null ? "open" : sdf.format(_endDate));
    }
}
