package org.gartarex.mpvtclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeSpanParserTest {

    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    @Test
    public void countAndIntervalForm() {
        assertEquals(10 * DAY, TimeSpanParser.parseTimespanString("10days"));
        assertEquals(3600_000L, TimeSpanParser.parseTimespanString("3600seconds"));
        assertEquals(6 * HOUR, TimeSpanParser.parseTimespanString("6 Hours"));
        assertEquals(90 * MIN, TimeSpanParser.parseTimespanString("1.5hr"));
        assertEquals(-30 * MIN, TimeSpanParser.parseTimespanString("-30min"));
    }

    @Test
    public void clockForm() {
        assertEquals(6 * HOUR, TimeSpanParser.parseTimespanString("0.6:00:00"));
        assertEquals(4 * DAY + 8 * HOUR + 11 * MIN, TimeSpanParser.parseTimespanString("4.8:11:00"));
        assertEquals(-6 * HOUR, TimeSpanParser.parseTimespanString("-06:00:00"));
        assertEquals(HOUR + 30_500L, TimeSpanParser.parseTimespanString("01:00:30.5"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnknownInterval() {
        TimeSpanParser.parseTimespanString("10fortnights");
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsSixtyMinutes() {
        TimeSpanParser.parseTimespanString("1:60:00");
    }
}
