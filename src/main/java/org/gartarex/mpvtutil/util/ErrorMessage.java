/*
 * Holds one problem as a java.util.logging Level, a message and an optional cause, defaulting to
 * SEVERE with an empty message. Static helpers render a list of these or count its entries by
 * level.
 */
package org.gartarex.mpvtutil.util;

import java.util.List;
import java.util.logging.Level;

public class ErrorMessage {

    private Level _level = Level.SEVERE;
    private String _message = "";
    private Throwable _throwable = null;

    public ErrorMessage() {
    }

    public ErrorMessage(Level level, String message) {
        _level = level;
        _message = message;
    }

    public ErrorMessage(Level level, String message, Throwable throwable) {
        _level = level;
        _message = message;
        _throwable = throwable;
    }

    public void setLevel(Level _level) {
        this._level = _level;
    }

    public Level getLevel() {
        return _level;
    }

    public void setMessage(String _message) {
        this._message = _message;
    }

    public String getMessage() {
        return _message;
    }

    public Throwable getException() {
        return _throwable;
    }

    public void setException(Throwable _throwable) {
        this._throwable = _throwable;
    }

    public static String errorsToString(List<ErrorMessage> errors) {
        StringBuilder sb = new StringBuilder();
        for (ErrorMessage error : errors) {
            // The SEVERE constant prints as ERROR and other levels print by name, one entry per
            // line using the platform separator, e.g. "WARNING:low disk".
            sb.append((error.getLevel() == Level.SEVERE ? "ERROR" : error.getLevel().toString())).append(":").append(error.getMessage()).append(System.getProperty("line.separator"));
        }
        return sb.toString();
    }

    public static int getErrorCount(List<ErrorMessage> errors) {
        int errorCount = 0;
        for (ErrorMessage error : errors) {
            // Counts SEVERE and any custom level above it (int value 1000 or more).
            if (error.getLevel().intValue() >= Level.SEVERE.intValue()) {
                errorCount++;
            }
        }
        return errorCount;
    }

    public static int getWarningCount(List<ErrorMessage> errors) {
        int warningCount = 0;
        for (ErrorMessage error : errors) {
            // Counts levels from WARNING (900) up to, but not including, SEVERE (1000); INFO and
            // lower are ignored.
            if ((error.getLevel().intValue() >= Level.WARNING.intValue()) && ((error.getLevel().intValue() < Level.SEVERE.intValue()))) {
                warningCount++;
            }
        }
        return warningCount;
    }
}
