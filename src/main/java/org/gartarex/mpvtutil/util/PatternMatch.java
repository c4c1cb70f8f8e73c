package org.gartarex.mpvtutil.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatternMatch {

    /**
     * Attempts to match a string to a pattern where the pattern can contain
     * wildcards (? = match any single character, * = match several characters).
     * @param pattern A match pattern containing wildcard characters ? and *.
     * @param string The string to compare to the match pattern.
     * @return true if the string matches the pattern.
     */
    public static boolean match(String pattern, String string) {
        return match(pattern, string, 0, 0);
    }

    /**
     * The string start index comes before the pattern start index in this signature.
     */
    private static boolean match(String pattern, String string,
            int stringStartNdx, int patternStartNdx) {

        // This whole-string check runs on every call and ignores the start indices, so a pattern
        // equal to the string matches even if it contains wildcard or backslash characters.
        if (string.equals(pattern)) {
            return true;
        }

        int patternIndexCur = patternStartNdx;
        int stringIndexCur = stringStartNdx;

        // In the same way, a pattern of exactly "*" matches at any depth.
        if (pattern.length() == 1 && pattern.charAt(0) == '*') {
            return true;
        }

        boolean nextIsNotWildcard = false;
        while (stringIndexCur < string.length() ) {

            // if we ran out of matcher, return false.
            if (patternIndexCur >= pattern.length()) {
                return false;
            }

            char p = pattern.charAt(patternIndexCur);

            //---------
            // Check to see if we need to escape
            if (nextIsNotWildcard == false) {
                // A backslash makes the following pattern character literal: "a\*" matches only
                // the string "a*".
                if (p == '\\') {
                    patternIndexCur++;
                    nextIsNotWildcard = true;
                    continue;
                }
                if (p == '?') {
                    stringIndexCur++;
                    patternIndexCur++;
                    continue;
                }
                if (p == '*') {
                    char pnext = 0; // set to invalid char
                    if (patternIndexCur + 1 < pattern.length()) {
                        pnext = pattern.charAt(patternIndexCur + 1);
                    }
                    if (pnext == '*') { // double '*' have the same effect as one '*'
                        patternIndexCur++;
                        continue;
                    }
                    patternIndexCur++;
                    // Starting from the end of the string makes '*' try the longest span first.
                    // For "*b" against "ab", start 2 fails and start 1 matches. Each further '*'
                    // nests another loop, so cost grows quickly with many stars.
                    for (int i = string.length(); i >= stringIndexCur; i--) {
                        if (match(pattern, string, i, patternIndexCur)) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                nextIsNotWildcard = false;
            }
            if (p != string.charAt(stringIndexCur)) {
                return false;
            }
            stringIndexCur++;
            patternIndexCur++;
        }

        // Handle the case when pattern contains '*'s at the end of the string.
        // in this region they match nothing.
        while (patternIndexCur < pattern.length() && pattern.charAt(patternIndexCur) == '*') {
            patternIndexCur++;
        }

        // The whole pattern must be used: "ab?" does not match "ab" because '?' is left over.
        return patternIndexCur >= pattern.length();
    }

    /**
     * This splits an input string on white space and regroups the words, i.e.
     * it tries to split a sentence into chunks so
     * they aren't longer than the specified maxSegmentLength .
     */
    static public String[] splitOnWordBoundary(String s, int maxSegmentLength) {
        // Leading whitespace yields an empty first word.
        String[] parts = s.split("\\s+");
        List<String> partsList = new ArrayList<String>();
        boolean changed = false;
        for (int i = 0; i < parts.length; i++) {
            partsList.add(parts[i]);
        }
        for (int i = 0; i < partsList.size(); i++) {
            // maxSegmentLength must be at least 1. A long word is cut and the rest is inserted
            // next, where it is checked in turn, so 25 characters with a limit of 10 become 10, 10
            // and 5.
            if (partsList.get(i).length() > maxSegmentLength) {
                String s2 = partsList.get(i);
                partsList.set(i, s2.substring(0, maxSegmentLength));
                partsList.add(i + 1, s2.substring(maxSegmentLength));
                changed = true;
            }
        }

        // Neighbours are joined when they fit with one space. The index still advances after a
        // join, so with a limit of 10 the words "ab", "cd", "ef" give "ab cd" and "ef".
        for (int i = 0; i < partsList.size() - 1; i++) {
            if (partsList.get(i).length() + partsList.get(i + 1).length() + 1 <= maxSegmentLength) {
                partsList.set(i, partsList.get(i) + " " + partsList.get(i + 1));
                partsList.remove(i + 1);
                changed = true;
            }
        }

        if (changed) {
            // rebuild the array.
            parts = new String[partsList.size()];
            for (int i = 0; i < partsList.size(); i++) {
                parts[i] = partsList.get(i);
            }
            return parts;
        } else {
            return parts;
        }
    }

    /**
     * This takes the string containing the string files with wildcards and
     * returns the new string.
     *
     * Wildcard % are used with the date identifiers.
     *
     * @param pattern fileNameString to parse
     * @param startDateTest start date for user selection
     * @param endDateTest end date the file is valid for
     *
     * @return a new string based on the pattern, or null if the pattern could
     * not be parsed.
     */
    public static String getStringFromPattern(String pattern, Date startDateTest, Date endDateTest) {

        // Text between a pair of % signs is a SimpleDateFormat pattern. An "s:" prefix selects the
        // start date, and "e:" or no prefix selects the end date, so "log_%s:yyyyMMdd%.txt" puts
        // the start date into the name. Any parse or format error returns null.
        StringBuilder sb = new StringBuilder();

        List<StringParts> parts;

        try {
            parts = parseStringAndIdentifyWildcards(pattern);
            for (StringParts part : parts) {
                if (part._isWildCard) {
                    // it's a date.
                    String dateStr = part._part;
                    Date dateToUse = endDateTest;
                    if (dateStr.startsWith("s:")) {
                        dateStr = dateStr.substring(2);
                        dateToUse = startDateTest;
                    } else if (dateStr.startsWith("e:")) {
                        dateStr = dateStr.substring(2);
                    }
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(dateStr);
                        sb.append(sdf.format(dateToUse));
                    } catch (Exception ex) {
                        // problem with the format parse.
                        return null;
                    }
                } else {
                    // regular string.
                    sb.append(part._part);
                }
            }
        } catch (Exception ex) {
            // big oops...
            return null;
        }
        return sb.toString();
    }

    /**
     * This takes the string containing the string files with wildcards and
     * writes the new string to sbOut.
     *
     * Wildcard % are used with the date identifiers or style of template. or
     * uses the parent file as a template.
     *
     * %p = the parent path %b = the base filename %e = the extension
     * %nnn% = the zero padded sequence number %s:yyyyMMdd-HH%
     *
     * @param pattern fileNameString to parse
     * @param fileTemplate is the file to use for the template parts such as path
     * base, and extension .
     * @param startDateTest start date for user selection
     * @param endDateTest end date the file is valid for
     * @param sequenceNum the sequence number
     * @param sbOut receives the new file name, or #invalid#
     *
     * @return true if the new file name is valid.
     */
    public static boolean getStringFromPattern(String pattern,
            File fileTemplate, Date startDateTest, Date endDateTest, int sequenceNum, StringBuilder sbOut) {
        boolean valid = true;

        sbOut.setLength(0);

        List<StringParts> parts;
        File dir;
        String baseName = "";
        String extension = "";

        try {

            // getParentFile is null for a bare name, so a %p part then throws and the output ends
            // with #invalid#.
            dir = fileTemplate.getParentFile();

            String s = fileTemplate.getName();
            int idx = s.lastIndexOf(".");

            // idx > 0 leaves base and extension empty both for a name without a dot and for one
            // whose only dot comes first, such as ".cfg".
            if (idx > 0) {
                baseName = s.substring(0, idx);
                extension = s.substring(idx + 1);
            }

            parts = parseStringAndIdentifyWildcards(pattern);
            for (StringParts part : parts) {
                if (part._isWildCard) {
                    if (part._part.equals("p")) {
                        // parent dir
                        sbOut.append(dir.getAbsolutePath()).append(File.separatorChar);
                        continue;
                    }
                    if (part._part.equals("b")) {
                        // base file name
                        sbOut.append(baseName);
                        continue;
                    }
                    if (part._part.equals("e")) {
                        // extension file name
                        sbOut.append(extension);
                        continue;
                    }
                    // The count of n sets the minimum width: "nnn" gives 007 for 7 but 1234 for
                    // 1234.
                    if (part._part.matches("[n]+")) {
                        // sequence number.
                        // figure out how many 0's
                        try {
                            int cnt = part._part.length();
                            String format = "%0" + cnt + "d";
                            sbOut.append(String.format(format, sequenceNum));
                            continue;
                        } catch (Exception ex) {
                            // problem with the format parse.
                            sbOut.append("#invalid#");
                            valid = false;
                            continue;
                        }
                    }
                    //------------
                    // Ok, it's a date of some form.  Parse it.,
                    String dateStr = part._part;
                    Date dateToUse = endDateTest;
                    if (dateStr.startsWith("s:")) {
                        dateStr = dateStr.substring(2);
                        dateToUse = startDateTest;
                    } else if (dateStr.startsWith("e:")) {
                        dateStr = dateStr.substring(2);
                    }
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(dateStr);
                        sbOut.append(sdf.format(dateToUse));
                    } catch (Exception ex) {
                        // problem with the format parse.
                        sbOut.append("#invalid#");
                        // A bad date part leaves #invalid# in its place while the remaining parts
                        // are still appended.
                        valid = false;
                    }
                } else {
                    // regular string.
                    sbOut.append(part._part);
                }
            }
        } catch (Exception ex) {
            // big oops...
            sbOut.append("#invalid#");
            valid = false;
        }

        if (valid) {
            // still good to here, let's validate it to make sure it's good.
            File f = new File(sbOut.toString());
            try {
                // getCanonicalPath is called only as a check; a name it rejects replaces the whole
                // output with #invalid#.
                f.getCanonicalPath();
            } catch (IOException ex) {
                sbOut.setLength(0);
                sbOut.append("#invalid#");
                valid = false;
            }
        }
        return valid;
    }

    /**
     * One piece of a parsed pattern; _part holds the text without the % delimiters.
     */
    public static class StringParts {

        public StringParts(boolean isWildCard, String str) {
            _isWildCard = isWildCard;
            _part = str;
        }

        public final boolean _isWildCard;
        public final String _part;
    }

    /**
     * Splits on pairs of % signs: text outside is literal, text between is a wildcard, and "%%"
     * adds a literal %. For example, "a%%b%x%" gives literal "a", literal "%b" and wildcard "x".
     */
    public static List<StringParts> parseStringAndIdentifyWildcards(String s) throws Exception {
        List<StringParts> parts = new ArrayList<>();
        StringBuilder sbPart = new StringBuilder();
        boolean foundWildCard = false;
        int wildCardLoc = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                // start of a wildcard, unless the next is also a %
                if (sbPart.length() > 0) {
                    // we have an element prior to the % sign.
                    parts.add(new StringParts(foundWildCard, sbPart.toString()));
                    sbPart.setLength(0);
                }
                foundWildCard = true;
                wildCardLoc = i;

                for (int j = i + 1; j < s.length(); j++) {
                    char cNext = s.charAt(j);
                    if (cNext == '%') {
                        if (j == i + 1) {
                            // %% is a literal % sign
                            sbPart.append(cNext);
                        } else {
                            // completed this section.
                            if (sbPart.length() > 0) {
                                // we have an element prior to the % sign.  Add these parts, if any
                                parts.add(new StringParts(foundWildCard, sbPart.toString()));
                                sbPart.setLength(0);
                            }
                        }
                        // break this inner loop
                        i = j;
                        foundWildCard = false;
                        break;
                    } else {
                        sbPart.append(cNext);
                    }
                }
            } else {
                // just a regular character, add it to the section.
                sbPart.append(c);
            }
        }
        // A % with no closing partner is rejected with the position of that opening %.
        if (foundWildCard) {
            throw new Exception("Invalid String. % delimiter unbalanced. Extra delimiter found at position " + wildCardLoc);
        }
        if (sbPart.length() > 0) {
            // we have an element prior to the end of string.  Add these parts, if any
            parts.add(new StringParts(foundWildCard, sbPart.toString()));
            sbPart.setLength(0);
        }
        return parts;
    }
}
