/*
 * Turns a command-line timespan into a signed count of milliseconds. The trimmed, lower-cased text
 * is tried first against the clock pattern and then against the count-and-unit pattern, and the
 * first full match is used. Its numbers are scaled by the unit lengths of
 * IDateTimeHelper.DURATIONCHOICES. Text that matches neither pattern, or that names an unknown
 * unit, ends in IllegalArgumentException.
 */
package org.gartarex.mpvtclient;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gartarex.mpvtclient.util.IDateTimeHelper;

/**
 * Parses the timespan arguments of the command-line programs into milliseconds. Two forms are
 * accepted, each optionally preceded by a minus sign:
 * <ul>
 * <li>nnX: a count and an interval type, e.g. 10days, 3600seconds, 6 hours, 90min, 1.5hr. The type
 * may be written out (days, hours, minutes, seconds, milliseconds, singular or plural) or
 * abbreviated (d, day, h, hr, hrs, m, min, mins, s, sec, secs, ms).</li>
 * <li>[ddd.]hh:mm:ss: optional days and a dot, then hours, minutes and seconds, e.g. 0.6:00:00 (6
 * hours), 4.8:11:00 (4 days 8 hours 11 minutes), -06:00:00. Seconds may have a fraction.</li>
 * </ul>
 */
public final class TimeSpanParser {

    /**
     * Groups: 1 is the sign, 2 is the count with an optional fraction (5, 1.5, 5. or .5) and 3 is
     * the unit letters. Whitespace may separate the sign, count and unit, so "- 6 hours" is
     * accepted.
     */
    private static final Pattern COUNT_AND_TYPE = Pattern.compile("([+-]?)\\s*(\\d+(?:\\.\\d*)?|\\.\\d+)\\s*([a-z]+)");
    /**
     * Groups: 1 is the sign, with no space allowed after it; 2 is the optional days; 3 is the
     * hours, which have no upper bound; 4 is the minutes; 5 is the seconds with an optional
     * fraction. Minutes and seconds allow one or two digits, so 1:2:3 matches.
     */
    private static final Pattern CLOCK = Pattern.compile("([+-]?)(?:(\\d+)\\.)?(\\d+):(\\d{1,2}):(\\d{1,2}(?:\\.\\d*)?)");

    private TimeSpanParser() {
    }

    /**
     * @param text a timespan in one of the forms above
     * @return the timespan in milliseconds (negative when the text starts with a minus sign)
     * @throws IllegalArgumentException when the text is in neither form, or minutes or seconds of
     * the clock form are 60 or more
     */
    public static long parseTimespanString(String text) {
        if (text == null) {
            throw new IllegalArgumentException("No timespan given");
        }
        // Lower-casing with a fixed locale lets 10DAYS and 10 Days reach the same unit names;
        // trimming removes only the outer spaces.
        String s = text.trim().toLowerCase(Locale.US);
        Matcher m = CLOCK.matcher(s);
        // matches needs the whole string to fit, so text left after the seconds, as in 1:00:00x,
        // fails here and then fails the second pattern too.
        if (m.matches()) {
            long days = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
            long hours = Long.parseLong(m.group(3));
            long minutes = Long.parseLong(m.group(4));
            double seconds = Double.parseDouble(m.group(5));
            // The pattern allows up to 99 in both fields, and this check narrows them to 0..59.
            // Hours are not checked, so 30:00:00 means 30 hours.
            if (minutes >= 60 || seconds >= 60) {
                throw new IllegalArgumentException("Minutes and seconds must be less than 60 in the timespan '" + text + "'");
            }
            // Example 4.8:11:00: 4 x 86400000 + 8 x 3600000 + 11 x 60000 + 0 = 375060000. Only the
            // seconds can carry a fraction, so only that term is rounded; 0:00:01.5 adds 1500.
            long ms = days * IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds()
                    + hours * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds()
                    + minutes * IDateTimeHelper.DURATIONCHOICES.Minutes.getMilliseconds()
                    + Math.round(seconds * IDateTimeHelper.DURATIONCHOICES.Seconds.getMilliseconds());
            // A leading + leaves the value positive; only - negates the whole sum.
            return "-".equals(m.group(1)) ? -ms : ms;
        }
        // Reached only when the text is not in clock form. The two patterns cannot both match,
        // because one needs colons and the other ends in letters.
        m = COUNT_AND_TYPE.matcher(s);
        if (m.matches()) {
            IDateTimeHelper.DURATIONCHOICES unit = getIntervalType(m.group(3));
            if (unit == null) {
                throw new IllegalArgumentException("Unknown interval type '" + m.group(3) + "' in the timespan '" + text + "'");
            }
            // Example 1.5hr: 1.5 x 3600000 = 5400000, and 90min gives 90 x 60000, the same
            // 5400000. Fractions of a millisecond are rounded to the nearest whole one.
            long ms = Math.round(Double.parseDouble(m.group(2)) * unit.getMilliseconds());
            return "-".equals(m.group(1)) ? -ms : ms;
        }
        throw new IllegalArgumentException("Cannot parse the timespan '" + text + "'. Use nnX (e.g. 10days) or [ddd.]hh:mm:ss (e.g. 0.6:00:00)");
    }

    /**
     * Maps a lower-case unit word to its duration unit. Anything not listed gives null, so the
     * caller can report the unit by name.
     */
    private static IDateTimeHelper.DURATIONCHOICES getIntervalType(String type) {
        switch (type) {
            case "d":
            case "day":
            case "days":
                return IDateTimeHelper.DURATIONCHOICES.Days;
            case "h":
            case "hr":
            case "hrs":
            case "hour":
            case "hours":
                return IDateTimeHelper.DURATIONCHOICES.Hours;
            case "m":
            case "min":
            case "mins":
            case "minute":
            case "minutes":
                return IDateTimeHelper.DURATIONCHOICES.Minutes;
            case "s":
            case "sec":
            case "secs":
            case "second":
            case "seconds":
                return IDateTimeHelper.DURATIONCHOICES.Seconds;
            case "ms":
            case "millisecond":
            case "milliseconds":
                return IDateTimeHelper.DURATIONCHOICES.Milliseconds;
            default:
                return null;
        }
    }
}
