/*
 * Reads a list of DSS time-series records over one date range and reports where valid data begins
 * and ends. The result is a six-element array indexed by the constants: the range checked, the
 * widest span covered by any record, and the narrowest span covered by all records. Records are
 * read through one open handle that is reopened only when the file name differs from the previous
 * entry, so grouping paths by file avoids repeated opens.
 */
package org.gartarex.mpvtutil.util;

import hec.heclib.dss.HecDss;
import hec.heclib.util.HecTime;
import hec.io.DataContainer;
import hec.io.TimeSeriesContainer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rma.util.RMAConst;

public class DssTimeSeriesHelper {

   private static final String DATEFMT = "ddMMMyyyy HHmm";
   public static final int BEG_DATERANGECHECKED = 0;
   public static final int END_DATERANGECHECKED = 1;
   public static final int BEG_ANYGOODDATA = 2;
   public static final int END_ANYGOODDATA = 3;
   public static final int BEG_ALLGOODDATA = 4;
   public static final int END_ALLGOODDATA = 5;

   static public Date[] getTimeWindowsForPaths(List<DssDataObject> dssPaths, Date begDate, Date endDate) {
      Date[] dates = new Date[6];
      dates[BEG_DATERANGECHECKED] = begDate;
      dates[END_DATERANGECHECKED] = endDate;
      // The any-data bounds start inverted, so the first record with data widens them; if no
      // record has data, they stay inverted.
      dates[BEG_ANYGOODDATA] = endDate;
      dates[END_ANYGOODDATA] = begDate;
      // The all-data bounds start at the full range and only shrink; a record that can't be read,
      // isn't a time series or has no valid value sets the affected bound to null, and once null
      // it never changes.
      dates[BEG_ALLGOODDATA] = begDate;
      dates[END_ALLGOODDATA] = endDate;

      DateFormat dateFormatter = new SimpleDateFormat(DATEFMT);
      TimeZone tz = TimeZone.getDefault();
      // The DSS read receives the range as text formatted in the JVM default zone.
      String sBegDate = dateFormatter.format(begDate);
      String sEndDate = dateFormatter.format(endDate);

      HecDss dssFile = null;
      String lastDssFile = null;
      try {
         for (DssDataObject dssObj : dssPaths) {
            if (!dssObj.getDssFileName().equals(lastDssFile)) {
               if (dssFile != null) {
                  try {
                     dssFile.done();
                  } catch (Exception ex) {
                  }
                  dssFile = null;
               }
               try {
                  dssFile = HecDss.open(dssObj.getDssFileName(), true);
                  lastDssFile = dssObj.getDssFileName();
               } catch (Exception exception) {
                  // A failed open leaves dssFile null, so the read below throws and is caught;
                  // lastDssFile is unchanged, so the next entry tries the open again.
                  dates[BEG_ALLGOODDATA] = null;
                  dates[END_ALLGOODDATA] = null;
               }
            }
            try {
               DataContainer dc = dssFile.get(dssObj.getDssPath(), sBegDate, sEndDate);
               if (dc instanceof TimeSeriesContainer) {
                  TimeSeriesContainer tsc = (TimeSeriesContainer) dc;
                  Date dBegTest = null;
                  Date dEndTest = null;

                  //first data
                  int beg = 0, end = tsc.values.length - 1;
                  while (beg <= end) {
                     if (!RMAConst.isValidValue(tsc.values[beg])) {
                        beg++;
                     } else {
                        // Times are in minutes, and subtracting one interval gives the start of
                        // the period the value covers; e.g. an hourly value stamped 01:00 begins
                        // at 00:00.
                        int b = tsc.times[beg] - tsc.interval;
                        HecTime ht = new HecTime(b, 1);
                        // The zone offset is looked up at an instant estimated as begDate plus the
                        // minutes since the first sample, and is passed to getJavaDate in minutes.
                        long tzTimeMs = begDate.getTime() + (tsc.times[beg] - tsc.times[0]) * 60000L;

                        dBegTest = ht.getJavaDate(tz.getOffset(tzTimeMs) / 60000);
                        break;
                     }
                  }
                  //last data
                  while (end >= beg) {
                     if (!RMAConst.isValidValue(tsc.values[end])) {
                        end--;
                     } else {
                        // The end uses the value's own stamp, which is the end of its period.
                        int e = tsc.times[end];
                        HecTime ht = new HecTime(e, 1);
                        long tzTimeMs = begDate.getTime() + (tsc.times[end] - tsc.times[0]) * 60000L;
                        dEndTest = ht.getJavaDate(tz.getOffset(tzTimeMs) / 60000);
                        break;
                     }
                  }
                  if (dBegTest == null) {
                     dates[BEG_ALLGOODDATA] = null;
                  } else {
                     // The earliest begin widens the any-data span, while the latest begin narrows
                     // the all-data span.
                     if (dBegTest.before(dates[BEG_ANYGOODDATA])) {
                        dates[BEG_ANYGOODDATA] = dBegTest;
                     }
                     if (dates[BEG_ALLGOODDATA] != null && dBegTest.after(dates[BEG_ALLGOODDATA])) {
                        dates[BEG_ALLGOODDATA] = dBegTest;
                     }
                  }
                  if (dEndTest == null) {
                     dates[END_ALLGOODDATA] = null;
                  } else {
                     if (dEndTest.after(dates[END_ANYGOODDATA])) {
                        dates[END_ANYGOODDATA] = dEndTest;
                     }
                     if (dates[END_ALLGOODDATA] != null && dEndTest.before(dates[END_ALLGOODDATA])) {
                        dates[END_ALLGOODDATA] = dEndTest;
                     }
                  }
               } else {
                  dates[BEG_ALLGOODDATA] = null;
                  dates[END_ALLGOODDATA] = null;
               }

            } catch (Exception exception) {
               dates[BEG_ALLGOODDATA] = null;
               dates[END_ALLGOODDATA] = null;
            }
         }
      } finally {
         if (dssFile != null) {
            try {
               dssFile.done();
            } catch (Exception ex) {
            }
            dssFile = null;
         }
      }
      return dates;
   }
}
