/*
 * Identifies a record by a DSS file name and a slash-delimited pathname of six parts, and supplies
 * static helpers that split, build, compare and re-date such pathnames. For grid paths, parts D
 * and E hold start and end times. createDssPathForDates rewrites them, and both time-window scans
 * step a window across a range, build a path for each step from a template, and ask the open DSS
 * file whether that record exists. Instances have final fields, and equals and hashCode use both
 * of them.
 */
package org.gartarex.mpvtutil.util;

import hec.heclib.dss.HecDss;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DssDataObject implements Serializable {

    private static final long serialVersionUID = 7809205065633913435L;
    /**
     * Start times use hours 00-23, and end times use 1-24, so a midnight end can be written as
     * 2400 of the previous day.
     */
    private static final String Fmt0to23 = "ddMMMyyyy:HHmm";
    private static final String Fmt1to24 = "ddMMMyyyy:kkmm";
    private static final String EMPTYSTRING = "";
    private final String _dssFilename;
    private final String _dssPath;
    private static final String SEPARATOR = " -> ";

    public DssDataObject(String dssFilename, String dssPath) {
        _dssFilename = dssFilename;
        _dssPath = dssPath;
    }

    public String getDssFileName() {
        return _dssFilename;
    }

    public String getDssPath() {
        return _dssPath;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof DssDataObject) {
            DssDataObject o = (DssDataObject) other;
            return _dssFilename.equals(o._dssFilename) && _dssPath.equals(o._dssPath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 17 * hash + (this._dssFilename != null ? this._dssFilename.hashCode()
                : 0);
        hash = 17 * hash + (this._dssPath != null ? this._dssPath.hashCode() : 0);
        return hash;
    }

    /**
     * Reverses toString: splits on the arrow, trims each piece, and takes the first as the path
     * and the second as the file name; e.g. "/A/B/C/D/E/F/ -> run.dss" gives file "run.dss". Any
     * other piece count returns null.
     */
    public static DssDataObject parse(String str) {
        String[] parts = str.split(SEPARATOR);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        if (parts.length == 2) {
            return new DssDataObject(parts[1], parts[0]);
        }
        return null;
    }

    @Override
    public String toString() {
        return _dssPath + SEPARATOR + _dssFilename;
    }

    public boolean isValidImagePath() {
        return isValidImagePath(this.getDssPath());
    }

    static public boolean isValidImagePath(DssDataObject selectedObject) {
        return isValidImagePath(selectedObject.getDssPath());
    }

    /**
     * The leading character is dropped before splitting, so pathparts[3] and pathparts[4] are the
     * D and E parts, and both must parse as dates. Null input, fewer than five parts or any
     * exception gives false.
     */
    static public boolean isValidImagePath(String path) {
        try {
            String[] pathparts = path.substring(1).split("\\/");
            if (pathparts.length < 5) {
                return false;
            }
            if ((parseDssCatalogImageDate(pathparts[3]) == null)
                    || (parseDssCatalogImageDate(pathparts[4]) == null)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static public Date parseDssCatalogImageDate(String s) {
        try {
            // Builds a new formatter on each call, using the default zone and locale; a failed
            // parse returns null.
            return new SimpleDateFormat(Fmt0to23).parse(s);
        } catch (Exception exception) {
            return null;
        }
    }

    public String createDssPathForDates(Date d1, Date d2) {
        return createDssPathForDates(_dssPath, d1, d2, null);
    }

    public String createDssPathForDates(Date d1, Date d2, TimeZone tz) {
        return createDssPathForDates(_dssPath, d1, d2, tz);
    }

    static public String createDssPathForDates(String path, Date d1, Date d2) {
        return createDssPathForDates(path, d1, d2, null);
    }

    static public String createDssPathForDates(String path, Date d1, Date d2, TimeZone tz) {
        try {
            // Missing trailing parts stay empty, so a short template still fills six slots; a
            // template with more than six parts overruns this array, and the method returns null.
            String[] pathparts = {EMPTYSTRING, EMPTYSTRING, EMPTYSTRING, EMPTYSTRING, EMPTYSTRING, EMPTYSTRING};
            String[] pathpartsSplit = path.substring(1).split("\\/");
            for (int i = 0; i < pathpartsSplit.length; i++) {
                pathparts[i] = pathpartsSplit[i];
            }
            StringBuilder sb = new StringBuilder();
            // With a null tz, both formatters keep the JVM default zone, matching the Calendar
            // fallback below.
            SimpleDateFormat dssCatalogDateParser = new SimpleDateFormat(Fmt0to23);
            if (tz != null) {
                dssCatalogDateParser.setTimeZone(tz);
            }

            SimpleDateFormat dssCatalogDate2Formatter = new SimpleDateFormat(Fmt1to24);
            if (tz != null) {
                dssCatalogDate2Formatter.setTimeZone(tz);
            }
            String d2s = dssCatalogDate2Formatter.format(d2);
            // Formatted with kk, midnight starting day N shows as day N at 2400; stepping back one
            // day gives day N-1 at 2400, the end of the previous day.
            if (d2s.endsWith(":2400")) {
                Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZone.getDefault());
                cal.setTime(d2);
                cal.add(Calendar.DAY_OF_MONTH, -1);
                Date d2x = cal.getTime();
                d2s = dssCatalogDate2Formatter.format(d2x);
            } else if (d2s.indexOf(":24") >= 0) {
                d2s = d2s.replace(":24", ":00");
            }
            // Parts A, B, C and F come from the template; D gets the start and E the adjusted end.
            sb.append('/').append(pathparts[0]).append('/').append(pathparts[1]).append('/').append(pathparts[2]).append('/').append(
                    dssCatalogDateParser.format(d1)).append('/').append(d2s).append('/').append(pathparts[5]).append('/');
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the text between successive slashes, starting at the first slash; adjacent slashes
     * give an empty part, e.g. "/A//C/D/E/F/" yields A, empty, C, D, E, F. A null path returns
     * null.
     */
    static public String[] splitPath(String path) {
        String[] s = new String[6];
        try {
            int ibeg = path.indexOf("/");
            for (int i = 0; i < 6; i++) {
                int iend = path.indexOf("/", ibeg + 1);
                if (iend - ibeg < 2) {
                    s[i] = EMPTYSTRING;
                } else {
                    s[i] = path.substring(ibeg + 1, iend);
                }
                ibeg = iend;
            }
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requires exactly six parts, otherwise returns null; null parts become empty, e.g.
     * ("A",null,"C","D","E","F") gives "/A//C/D/E/F/".
     */
    static public String makePath(String... pathParts) {
        if (pathParts.length != 6) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pathParts.length; i++) {
                sb.append("/").append((pathParts[i] == null ? EMPTYSTRING : pathParts[i]));
            }
            sb.append("/");
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares part by part, ignoring case; arrays of different length never match.
     */
    static public boolean pathMatches(String[] path1, String[] path2) {
        if (path1.length != path2.length) {
            return false;
        }
        for (int i = 0; i < path1.length; i++) {
            if (!path1[i].equalsIgnoreCase(path2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Steps a window of timeStepMs (zero width when instantaneous) while its end stays within the
     * span, testing each built path. The result runs from the first missing record's start to the
     * last missing record's end; e.g. with hourly steps and records missing for 01-02 and 02-03,
     * it is 01:00 to 03:00. With one missing record the end stays null, with none both stay null,
     * and any exception returns the span unchanged.
     */
    static public DateRange optimizeTimeWindowForGridOutput(DateRange timespan, long timeStepMs, TimeZone tz, boolean isInstantaneous, String dssFile, String dssPathTemplate) {
        HecDss dss = null;
        try {
            dss = HecDss.open(dssFile, true);
            Date d1 = new Date(timespan.getStartDate().getTime());
            Date d2 = new Date(d1.getTime() + (isInstantaneous ? 0 : timeStepMs));
            Date newStart = null, newEnd = null;
            while (d2.getTime() <= timespan.getEndDate().getTime()) {
                String path = createDssPathForDates(dssPathTemplate, d1, d2, tz);
                if (!dss.recordExists(path)) {
                    if (newStart == null) {
                        newStart = new Date(d1.getTime());
                    } else if (newEnd == null) {
                        newEnd = new Date(d2.getTime());
                    } else {
                        newEnd.setTime(d2.getTime());
                    }
                }
                // d1 and d2 are copies, so advancing them in place leaves the caller's span
                // untouched.
                d1.setTime(d1.getTime() + timeStepMs);
                d2.setTime(d2.getTime() + timeStepMs);
            }
            return new DateRange(newStart, newEnd);
        } catch (Exception ex) {
            return timespan;
        } finally {
            if (dss != null) {
                dss.done();
            }
        }
    }

    /**
     * Uses the same window walk, but collects a DssDataObject for each step whose record existence
     * equals getExisting, so passing false lists the gaps. An exception ends the walk, and the
     * paths gathered so far are returned.
     */
    static public List<DssDataObject> getGridPathsForTimeWindow(DateRange timespan, long timeStepMs, TimeZone tz, boolean isInstantaneous, String dssFile, String dssPathTemplate, boolean getExisting) {
        HecDss dss = null;
        List<DssDataObject> paths = new ArrayList<>();
        try {
            dss = HecDss.open(dssFile, true);
            Date d1 = new Date(timespan.getStartDate().getTime());
            Date d2 = new Date(d1.getTime() + (isInstantaneous ? 0 : timeStepMs));
            while (d2.getTime() <= timespan.getEndDate().getTime()) {
                String path = createDssPathForDates(dssPathTemplate, d1, d2, tz);
                boolean exists = dss.recordExists(path);
                if (exists == getExisting) {
                    paths.add(new DssDataObject(dssFile, path));
                }
                d1.setTime(d1.getTime() + timeStepMs);
                d2.setTime(d2.getTime() + timeStepMs);
            }
        } catch (Exception ex) {
        } finally {
            if (dss != null) {
                dss.done();
            }
        }
        return paths;
    }
}
