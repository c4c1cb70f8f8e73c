/*
 * Builds a file name from a pattern whose %-separated segments are date formats, formats each
 * segment with the given date, and returns the canonical path, or null if that lookup fails.
 */
package org.gartarex.mpvtutil.util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {

    static public String getFileNameFromPatternAndDate(String filePattern, Date date) {
        StringBuilder sbFileBase = new StringBuilder();
        String[] sParts = filePattern.split("\\%");
        Date d = new Date();
        for (int i = 0; i < sParts.length; i++) {
            try {
                // A segment that isn't a valid SimpleDateFormat pattern, e.g. ".txt", throws and
                // is copied literally.
                DateFormat sdf = new SimpleDateFormat(sParts[i]);
                sbFileBase.append(sdf.format(date));
            } catch (Exception e) {
                sbFileBase.append(sParts[i]);
            }
        }
        try {
            File fFile = new File(sbFileBase.toString());
            return fFile.getCanonicalPath();
        } catch (Exception e) {
            return null;
        }
    }
}
