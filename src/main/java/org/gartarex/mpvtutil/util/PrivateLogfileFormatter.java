/*
 * Builds each log line from an optional timestamp, a level prefix, the formatted message and a
 * line separator, followed by any exception text. Both output choices are fixed at construction,
 * and format, called by a java.util.logging Handler, is the only entry point.
 */
package org.gartarex.mpvtutil.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Plain-text formatter for the private log files and consoles of the tools: one line per record,
 * optionally preceded by its date and time. Records below INFO, and warnings and errors, carry
 * their level name; INFO records are written as they are, so reports read cleanly.
 */
public class PrivateLogfileFormatter extends Formatter {

    public enum FormatChoice {
        WithDate, WithoutDate
    }

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private final FormatChoice _formatChoice;
    private final boolean _includeStackTrace;
    /**
     * SimpleDateFormat keeps state while formatting, so this shared instance is used only inside
     * the synchronized format method; the timestamp uses the JVM's default zone.
     */
    private final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * @param formatChoice whether each line starts with the record's date and time
     * @param includeStackTrace whether a record's exception is written with its stack trace (else
     * only its message)
     */
    public PrivateLogfileFormatter(FormatChoice formatChoice, boolean includeStackTrace) {
        _formatChoice = formatChoice;
        _includeStackTrace = includeStackTrace;
    }

    @Override
    public synchronized String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        // A null choice behaves like WithoutDate, since only WithDate adds the timestamp.
        if (_formatChoice == FormatChoice.WithDate) {
            sb.append(_dateFormat.format(new Date(record.getMillis()))).append(" ");
        }
        Level level = record.getLevel();
        // OFF is left unprefixed like INFO; any other level gives lines such as "WARNING: disk
        // full", using the localized level name.
        if (level != Level.INFO && level != Level.OFF) {
            sb.append(level.getLocalizedName()).append(": ");
        }
        // formatMessage from Formatter applies the record's resource bundle and parameters before
        // the separator is added.
        sb.append(formatMessage(record)).append(LINE_SEPARATOR);
        Throwable thrown = record.getThrown();
        if (thrown != null) {
            if (_includeStackTrace) {
                StringWriter sw = new StringWriter();
                // printStackTrace ends its own lines, so no separator is appended after the trace.
                try (PrintWriter pw = new PrintWriter(sw)) {
                    thrown.printStackTrace(pw);
                }
                sb.append(sw.toString());
            } else {
                // Without stack traces only the exception's toString, its class name and message,
                // is written, on a line of its own.
                sb.append(thrown.toString()).append(LINE_SEPARATOR);
            }
        }
        return sb.toString();
    }
}
