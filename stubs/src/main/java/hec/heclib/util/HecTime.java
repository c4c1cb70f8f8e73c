// Replacement for the hec.heclib.util library type of the same name, written from its callers in this project.
package hec.heclib.util;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A wall-clock date and time without a time zone, held as whole minutes since 31 December 1899
 * 00:00 (so 1 January 1900 00:00 is 1440), the way DSS stores times. getTimeInMillis reads the wall
 * time as if it were UTC; getJavaDate takes the zone offset to apply.
 */
public class HecTime {
    public static final int MINUTE_GRANULARITY = 1;
    private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 31, 0, 0);
    private static final Pattern TEXT = Pattern.compile(
            "\\s*(\\d{1,2})\\s*([A-Za-z]{3})[A-Za-z]*\\s*(\\d{2,4})(?:[\\s,:;-]+(\\d{1,2}):?(\\d{2})(?::(\\d{2}))?)?\\s*");
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    private long _seconds = Long.MIN_VALUE; // seconds since BASE; MIN_VALUE while undefined

    public HecTime() {
    }

    /** From a count of minutes; granularity is MINUTE_GRANULARITY, the only one the workstation uses. */
    public HecTime(int value, int granularity) {
        // The granularity argument is ignored here and the value is always read as minutes, unlike
        // the HEC library's HecTime, which reads the value in the unit its granularity names.
        _seconds = value * 60L;
    }

    /** Parses text such as "01JAN2000 1200", "01Jan2000:2400" or "1 January 2000, 06:30". */
    public HecTime(String dateTime) {
        set(dateTime);
    }

    /** The calendar's wall-clock date and time in its own zone. */
    public HecTime(Calendar cal) {
        LocalDateTime t = LocalDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        setLocal(t);
    }

    public boolean isDefined() {
        return _seconds != Long.MIN_VALUE;
    }

    /** Sets the time from text; returns 0, or -1 (time left undefined) when the text cannot be read. */
    public int set(String dateTime) {
        _seconds = Long.MIN_VALUE;
        if (dateTime == null) {
            return -1;
        }
        Matcher m = TEXT.matcher(dateTime);
        if (!m.matches()) {
            return -1;
        }
        int month = -1;
        for (int i = 0; i < 12; i++) {
            if (MONTHS[i].equalsIgnoreCase(m.group(2))) {
                month = i + 1;
            }
        }
        if (month < 0) {
            return -1;
        }
        int year = Integer.parseInt(m.group(3));
        if (m.group(3).length() == 2) {
            year += year < 50 ? 2000 : 1900;
        }
        int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        int minute = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
        int second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
        try {
            setLocal(LocalDateTime.of(year, month, Integer.parseInt(m.group(1)), 0, 0).plusHours(hour).plusMinutes(minute).plusSeconds(second));
        } catch (RuntimeException e) {
            return -1;
        }
        return 0;
    }

    /** The date's wall-clock time in UTC. */
    public void set(Date date) {
        setLocal(LocalDateTime.ofEpochSecond(Math.floorDiv(date.getTime(), 1000L), 0, ZoneOffset.UTC));
    }

    private void setLocal(LocalDateTime t) {
        _seconds = java.time.Duration.between(BASE, t).getSeconds();
    }

    private LocalDateTime local() {
        return BASE.plusSeconds(_seconds);
    }

    /** Minutes since 31 December 1899 00:00. */
    public int value() {
        return (int) Math.floorDiv(_seconds, 60L);
    }

    /** The wall-clock time read as UTC, in milliseconds since 1970. */
    public long getTimeInMillis() {
        return local().toEpochSecond(ZoneOffset.UTC) * 1000L;
    }

    /** The instant of this wall-clock time in a zone that is offsetMinutes ahead of UTC. */
    public Date getJavaDate(int offsetMinutes) {
        return new Date(getTimeInMillis() - offsetMinutes * 60000L);
    }

    /** Day, month and year as "01JAN2000". */
    public String date() {
        return local().format(DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.US)).toUpperCase(Locale.US);
    }

    /** Hours and minutes as "1230". */
    public String time() {
        return local().format(DateTimeFormatter.ofPattern("HHmm", Locale.US));
    }

    /** "ddMMMyyyy, HH:mm", or an empty string when undefined. */
    @Override
    public String toString() {
        if (!isDefined()) {
            return "";
        }
        return date() + ", " + time().substring(0, 2) + ":" + time().substring(2);
    }
}
