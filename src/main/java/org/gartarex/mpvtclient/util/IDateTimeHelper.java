/*
 * Declares the duration units shared by the client code, each with its length in milliseconds and
 * a short abbreviation. The declaration order, smallest to largest, is the order values() returns,
 * and getLargestIntegralDuration walks it backwards.
 */
package org.gartarex.mpvtclient.util;

/**
 * Time helpers shared by the workstation and its clients.
 */
public interface IDateTimeHelper {

    /**
     * Units for durations, with their length in milliseconds and their abbreviation.
     */
    enum DURATIONCHOICES {
        Milliseconds(1L, "ms"),
        Seconds(1000L, "sec"),
        Minutes(60L * 1000L, "min"),
        Hours(60L * 60L * 1000L, "hr"),
        Days(24L * 60L * 60L * 1000L, "day");

        /**
         * Length of one unit in milliseconds; getLargestIntegralDuration reads it directly.
         */
        private final long _milliseconds;
        private final String _abbreviation;

        DURATIONCHOICES(long milliseconds, String abbreviation) {
            _milliseconds = milliseconds;
            _abbreviation = abbreviation;
        }

        public long getMilliseconds() {
            return _milliseconds;
        }

        public String getAbbreviation() {
            return _abbreviation;
        }

        /**
         * @return the largest unit that divides the duration evenly, e.g. Hours for 7200000 and
         * Minutes for 5400000; Milliseconds for 0
         */
        public static DURATIONCHOICES getLargestIntegralDuration(long durationInMilliseconds) {
            // Zero is divisible by every unit, so without this early return it would come out as
            // Days.
            if (durationInMilliseconds == 0) {
                return Milliseconds;
            }
            DURATIONCHOICES[] choices = values();
            // Walking from the end tests Days first and Milliseconds last. Milliseconds divides
            // every whole number, so a non-zero input always returns inside the loop. The
            // remainder test also works for negatives: -7200000 gives Hours.
            for (int i = choices.length - 1; i >= 0; i--) {
                if (durationInMilliseconds % choices[i]._milliseconds == 0) {
                    return choices[i];
                }
            }
            return Milliseconds;
        }
    }
}
