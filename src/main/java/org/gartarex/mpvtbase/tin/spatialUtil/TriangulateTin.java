/*
 * Reads a delimited ASCII file of tagged latitude, longitude and measurement points, triangulates
 * them into a TIN grid using an Albers equal-area conversion in meters, fills in the header
 * metadata and optionally writes the grid to a file. main turns the command line into a private
 * holder of options, calls triangulateTinFromFile with errors shown, and can then print warnings
 * about deleted points and repeated point tags. parseCommandLine has to settle both the begin and
 * the end time before triangulation runs, because exactly two of -b, -e and -d fix them. On any
 * failure triangulateTinFromFile returns null rather than throwing, so its callers test for null.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtclient.TimeSpanParser;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.TINPoint;

/**
 * This class converts an ascii text point series into a triangulated TIN file
 */
public class TriangulateTin {
    
    /**
     * Generates a TIN grid from a raw text file consisting of points
     * @param inputFile Path to the file containing the TIN point data
     * @param outputFile File to save TIN to 
     * @param begTime Beginning time to associate with TIN
     * @param endTime Ending time to associate with TIN
     * @param randomize Whether to randomize input points before triangulating
     * @param validateDataset Validation flag (not used)
     * @param dataLabel Label of values to associate with points
     * @param units Units to associate with TIN
     * @param triangleSlendernessRatio Value of slenderess to remove (values outside 0..1 skip removal)
     * @param parsingDelim Field delimiter (default whitespace)
     * @param suppressErrors Whether to suppress exception errors and messages
     * @return Triangulated TIN grid object
     */
    public ITINGrid triangulateTinFromFile(final String inputFile, final String outputFile,
            final Date begTime, final Date endTime,
            final boolean randomize, final boolean validateDataset,
            final String dataLabel, final String units, final double triangleSlendernessRatio,
            final String parsingDelim, final boolean suppressErrors)
    {
        // The same converter is passed to both triangulate and validateGridQuickCheck, so the grid
        // is built and checked in one projection.
        ICoordinateConversion cc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);
        // Read in the point data from a text file with lat, lon, and z values
        List<ITINPoint> pnts = new ArrayList<>();
        // Declared outside the try so the finally block can close the reader whether reading
        // succeeds, throws or returns early.
        BufferedReader br = null;
        String title = null;
        try {
            br = new BufferedReader(new FileReader(inputFile));
            String str;
            // Lets at most one header line become the title: the first line that is short or fails
            // to parse. After that, short lines are skipped and unparseable lines abort the read.
            boolean first = true;
            // Starts as empty so a file with no header line still gives a non-null title.
            title = "";
            while ((str = br.readLine()) != null) {
                // parsingDelim is a regular expression. Fields are read as tag, latitude,
                // longitude, measurement and an optional gage type.
                String[] parts = str.split(parsingDelim);
                // This test runs before the comment test, so a short comment line such as "#
                // header" can still be taken as the title while no title has been seen.
                if (parts.length < 4) {
                    if (first) {
                        first = false;
                        title = str;
                    }
                    continue;
                }
                // Only lines with four or more fields get here, so comment markers matter only on
                // lines long enough to parse.
                if (str.startsWith("#") || str.startsWith(";")) {
                    continue;
                }
                try {
                    double lat = Double.parseDouble(parts[1].trim());
                    double lon = Double.parseDouble(parts[2].trim());
                    // The longitude's sign is flipped: a file value of 97.5 is stored as -97.5.
                    lon *= -1D;
                    double m = Double.parseDouble(parts[3].trim());
                    // Gage type is 1 when there is no fifth field; any fields after the fifth are
                    // ignored.
                    short gagetype = 1;
                    if (parts.length > 4) {
                        gagetype = Short.parseShort(parts[4].trim());
                    }
                    // Both magnitudes must be out of range before either value is converted.
                    // Dividing by 10000 turns a packed value such as 384530 into 38.4530 before it
                    // reaches DmsToDegrees.
                    if (Math.abs(lat) > 90 && Math.abs(lon) > 360) {
                        // Check if DMS values are contained in lat/lon values
                        lon = Degrees.DmsToDegrees(lon/10000);
                        lat = Degrees.DmsToDegrees(lat/10000);
                    }
                    // Longitude is passed before latitude (x before y), and the first field
                    // becomes the point's tag.
                    ITINPoint pnt = new TINPoint(lon, lat, m, gagetype, parts[0].trim());
                    pnts.add(pnt);
                } catch (Exception exception) {
                    // There was an error. If no title has been seen yet assume this line is the title
                    // and press on else rethrow it
                    if (first) {
                        first = false;
                        title = str;
                    } else {
                        // The rethrow reaches the outer catch, which drops every point read so far
                        // and returns null, so one bad data line after the title loses the whole
                        // file.
                        throw exception;
                    }
                }
            }
        } catch (Exception e) {
            // With suppressErrors set, every failure returns null with no message, so the caller
            // cannot tell the causes apart.
            if (!suppressErrors) {
                String error = "Exception while processing file. Error was " + e.getMessage();
                System.out.println(error);
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, error, e);
            }
            // The finally block still runs after this return, so the reader is closed.
            return null;
        } finally {
            try {
                if (br != null)br.close();
            } catch (IOException ex) { }
        }
        // Reached, for example, when the file holds only a header or only short lines.
        if (pnts.isEmpty()) {
            if (!suppressErrors) {
                String error = "No points could be read successfully. TIN invalid";
                System.out.println(error);
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, error);
            }
            return null;
        }
        // Randomize the points to load
        if (randomize) Collections.shuffle(pnts);
        // Triangulate the point set
        // Create the TIN
        ITINGrid tinGrid = new TINGrid(pnts);
        // save is never changed, so the metadata block always runs; writing still needs a non-null
        // outputFile.
        boolean save = true;
        // Create the triangulated grid and save the file
        try {
            // Only ratios strictly between 0 and 1 are applied. The NaN default fails both tests.
            // From main the value is the reciprocal of -g: -g 4 gives 0.25, which is applied,
            // while -g 0.5 gives 2.0, which is skipped. It is set before triangulate runs.
            if (triangleSlendernessRatio > 0 && triangleSlendernessRatio<1) {
                tinGrid.setExternalSlenderTriangleRatio(triangleSlendernessRatio);
            }
            tinGrid.triangulate(false, cc);
            // A failed quick check is only reported; the grid still gets its metadata and is still
            // saved and returned.
            if (!tinGrid.validateGridQuickCheck(cc)) {
                if (!suppressErrors) {
                    String error = String.format("Grid validation failed. Please review TIN for consistency");
                    System.out.println(error);
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, error);
                }
            }        
            if (save) {
                // Fill in any other meta data properties
                tinGrid.setTINMetaData(new TINDataFileHeaderV1V2());
                tinGrid.getTINMetaData().setTitle(title);
                tinGrid.getTINMetaData().setDataOrigin("TRI_TIN1");
                tinGrid.getTINMetaData().setZUnits(units);
                tinGrid.getTINMetaData().setDataType(dataLabel);
                // Runs before updateMetaDataFromGrid, so the header update sees the computed hull.
                tinGrid.computeHullExtent(true, false);
                // Now update the grid based on the hull properties
                tinGrid.getTINMetaData().updateMetaDataFromGrid(tinGrid);
                //Setup the times the data file refers to
                tinGrid.getTINMetaData().setImageBegTime(begTime);
                // The times are set after updateMetaDataFromGrid, so they are the last values
                // written to the header.
                tinGrid.getTINMetaData().setImageEndTime(endTime);
            }
       } catch (Exception e) {
           if (!suppressErrors) {
                String error = "An unexpected error occurred while triangulating the TIN: " + e.getMessage();
                System.out.println(error);
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, error, e);
           }
           return null;
       }

       // And save it to the specified location
        if (save && outputFile!=null) {
            try {
                // The units argument is read back from the metadata, which holds the units
                // parameter set above.
                TINFactory.writeTINObject(tinGrid.getTINMetaData().getZUnits(), tinGrid, outputFile);
            } catch (Exception e) {
                if (!suppressErrors) {
                    System.out.println("An unexpected error occurred while saving the TIN: " + e.getMessage());
                    // A failed write is logged but the grid is still returned, so a non-null
                    // result does not prove the file was written.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "An unexpected error occurred while triangulating the TIN: ", e);
                }
            }
        }
        return tinGrid;    
    }
    
    /**
     * Processes the command line
     * <p>
     * -i <ascii input> -o <datafile output>
     * -b "startdate,starttime" -e "enddate,endtime" -d "timespan" -r(andomize) (shuffle)
     * -p <parser> parse with this delimiter -g slenderness ratio -l label -u units
     * -v validate grid -c check grid consistency
     * 
     * @param args
     */
    public static void main(String[] args) throws Exception {
    
        // An instance is needed because parseCommandLine and triangulateTinFromFile are instance
        // methods.
        TriangulateTin t = new TriangulateTin();
        TriangulateTinCommandArgs cmdArgs = null;
        try {
            cmdArgs = t.parseCommandLine(args);
            // null comes back only when the help option has printed the usage text.
            if (cmdArgs==null) return;
        } catch (Exception ex) {
            String error = "Exception while trying to process command line: " + ex.getMessage();
            System.out.println(error);
            Logger.getLogger(TriangulateTin.class.getName()).log(Level.SEVERE, error, ex);
            return;
        }
        // Errors are never suppressed from the command line, and the -v flag is passed through as
        // validateDataset.
        ITINGrid tinGrid = t.triangulateTinFromFile(cmdArgs._inputFile,cmdArgs._outputFile,
                cmdArgs._begTime,cmdArgs._endTime,cmdArgs._randomizePoints,
                cmdArgs._validateGrid,cmdArgs._dataLable,cmdArgs._units,
                cmdArgs._slendernessRemovalRatio,cmdArgs._parsingDelim,
                false);
        // Grid triangulated. Check consistency if requested
        if (cmdArgs._checkGridConsistency && tinGrid!=null) {
            // The consistency pass looks only at points that triangulation marked as deleted.
            List<ITINPoint> tinPoints = tinGrid.getTinPoints();
            // Coordinates are compared in XY from the metadata's storage converter after
            // triangulation.
            ICoordinateConversion cc = tinGrid.getTINMetaData().getStorageToLLConverter();
            for (int i=0; i<tinPoints.size(); i++) {
                 if (tinPoints.get(i).isDeleted()) {
                     // See if the deleted point coincided with a previous point
                     if (tinPoints.get(i).getPointStatus()!= ITINPoint.POINTSTATUS.CollinearAnomaly) {
                          IXYPoint piXy = tinPoints.get(i).getXY(cc);
                          for (int j=i-1; j>=0; j--) {
                                IXYPoint pjXy = tinPoints.get(j).getXY(cc);
                                // Both axes must lie within 1e-06 of each other, in the
                                // converter's XY units.
                                if (Math.abs(piXy.getX()-pjXy.getX())<1e-06 && 
                                        Math.abs(piXy.getY()-pjXy.getY())<1e-06) {
                                    String s = String.format("WARNING. Point deleted [%s x=%f y=%f z=%f] during "
                                        + "triangulation due to coordinate collision with earlier point [%s x=%f y=%f z=%f]",
                                        tinPoints.get(i).getTag(), tinPoints.get(i).getLon(), tinPoints.get(i).getLat(), tinPoints.get(i).getZ(),
                                        tinPoints.get(j).getTag(), tinPoints.get(j).getLon(), tinPoints.get(j).getLat(), tinPoints.get(j).getZ()
                                    );
                                 System.out.println(s);
                                 break;
                              }
                            }
                     } else {
                         // The printed x and y are longitude and latitude, not projected XY.
                         String s = String.format("WARNING. Point deleted [%s x=%f y=%f z=%f] during "
                            + "triangulation. Point was co-linear forming a triangle of zero area ",
                                 tinPoints.get(i).getTag(), tinPoints.get(i).getLon(), tinPoints.get(i).getLat(), tinPoints.get(i).getZ()
                        );
                        System.out.println(s);

                     }
                 }
            }
            // Check for duplicate point names. Although a hashmap is a little overkill
            // where we had a large number of points we wouldn't want the linear search
            Map<String, ITINPoint> pointNames = new HashMap<>(1+3*tinPoints.size()/2);
            for (int i=0; i<tinPoints.size(); i++) {
                // Deleted points are excluded, so a point already reported as a collision is not
                // reported again as a repeated tag.
                if (!tinPoints.get(i).isDeleted()) {
                    String tag = tinPoints.get(i).getTag().toString();
                    // The first point with a tag stays in the map, and each later use is compared
                    // with that first point; a third use is also compared with the first. Empty
                    // tags are never reported.
                    if (tag!=null && tag.length()>0 && pointNames.containsKey(tag)) {
                            ITINPoint prevTinPoint = pointNames.get(tag);
                            String s = String.format("WARNING. Point %s used multiple times "
                               + "in the within the same file with the following coordinate and measurement differences: "
                               + "[x=%f y=%f z=%f] and [x=%f y=%f z=%f]",
                                    tinPoints.get(i).getTag(), tinPoints.get(i).getLon(), tinPoints.get(i).getLat(), tinPoints.get(i).getZ(),
                                    prevTinPoint.getLon(), prevTinPoint.getLat(), prevTinPoint.getZ()
                           );
                           System.out.println(s);
                    } else {
                         pointNames.put(tag, tinPoints.get(i));
                    }
                }
            }            
        }
    }
    
    /**
     * Walks the arguments once and fills a TriangulateTinCommandArgs. It returns null after
     * printing help, throws with a message on an unknown option or a bad value, and then works out
     * the begin and end times from whichever two of -b, -e and -d were given.
     */
    private TriangulateTinCommandArgs parseCommandLine(final String[] args) throws Exception {
        TriangulateTinCommandArgs ttca = new TriangulateTinCommandArgs();
        boolean begTimeDefined = false;
        boolean endTimeDefined = false;
        boolean deltaTimeDefined = false;
        for (int i=0; i<args.length; i++) {
            // Tokens that do not start with '-' are ignored. When an option that takes a value
            // stands alone, it uses up the next token.
            if (args[i].charAt(0)!='-') continue;
            switch (args[i].charAt(1)) {
                case '?':
                case 'h':
                case 'H':
                    usage(args); 
                    return null;
                case 'V':
                case 'v':
                    ttca._validateGrid = true;
                    break;
                case 'c':
                case 'C':
                    ttca._checkGridConsistency = true;
                    break;
                case 'R':
                case 'r':
                    ttca._randomizePoints = true;
                    break;
                case 'i':
                case 'I':
                    // "-i name" takes the next argument and advances i past it so it is not read
                    // as an option; "-iname" takes the rest of the token.
                    if (args[i].length()==2) {
                        ttca._inputFile = args[++i].trim();
                    } else {
                        ttca._inputFile = args[i].substring(2).trim();
                    }
                    break;
                case 'o':
                case 'O':
                    if (args[i].length()==2) {
                        ttca._outputFile = args[++i].trim();
                    } else {
                        ttca._outputFile = args[i].substring(2).trim();
                    }
                    break;
                case 'p':
                case 'P':
                    try {
                        String delim;
                        if (args[i].length()==2) {
                            delim = args[++i].trim();
                        } else {
                            delim =  args[i].substring(2).trim();
                        }
                        if (delim.length()>2 && delim.substring(0,2).equalsIgnoreCase("0x")) {
                            int dvalue = Integer.parseInt(delim.substring(2), 16);
                            if (dvalue!=32) {
                                delim = String.format("\\u%04x", dvalue);
                            } else {
                                delim = "[\\s]+";
                            }
                        } else {
                            // A backslash is added so regex characters such as "|" or "." match
                            // literally; "," becomes "\," which still matches a comma.
                            delim="\\"+delim;
                        }
                        ttca._parsingDelim = delim;
                    } catch (Exception ex) {
                         // Any failure in this branch, including a bad hex number or a missing
                         // value after -p, is replaced by this one message.
                         throw new Exception("The value specified for the parsing delimiter (-p) is invalid");                        
                    }
                    break;
                case 'b':
                case 'B':
                    if (args[i].length()==2) {
                        ttca._begTime = TriangulateTinCommandArgs.parseDateString(args[++i].trim());
                    } else {
                        ttca._begTime = TriangulateTinCommandArgs.parseDateString(args[i].substring(2).trim());
                    }
                    // parseDateString returns null when none of its patterns match.
                    if (ttca._begTime == null) {
                        throw new Exception("The value specified for the beginning time (-b) is not in a recognized format");
                    }
                    begTimeDefined = true;
                    break;
                case 'd':
                case 'D':
                    String dTime = null;
                    if (args[i].length()==2) {
                        dTime = args[++i].trim();
                    } else {
                        dTime =  args[i].substring(2).trim();
                    }
                    // The result is treated as milliseconds, because it is added to and subtracted
                    // from Date.getTime below.
                    ttca._deltaTime = TimeSpanParser.parseTimespanString(dTime);
                    deltaTimeDefined = true;
                    break;
                case 'l':
                case 'L':
                    if (args[i].length()==2) {
                        ttca._dataLable = args[++i].trim();
                    } else {
                        ttca._dataLable =  args[i].substring(2).trim();
                    }
                    break;
                case 'u':
                case 'U':
                    if (args[i].length()==2) {
                        ttca._units = args[++i].trim();
                    } else {
                        ttca._units =  args[i].substring(2).trim();
                    }
                    break;
                case 'g':
                case 'G':
                    try {
                        if (args[i].length()==2) {
                            // Stored as the reciprocal, so a long-to-short ratio of 4 becomes
                            // 0.25, which is in the range triangulateTinFromFile applies. An
                            // argument of "0" gives Infinity without an exception, and that value
                            // is later skipped.
                            ttca._slendernessRemovalRatio = 1/Double.parseDouble(args[++i].trim());
                        } else {
                            ttca._slendernessRemovalRatio = 1/Double.parseDouble(args[i].substring(2).trim());
                        }
                    } catch (NumberFormatException nfe) {
                        // Only a number format error is turned into this message; other exceptions
                        // go up to main unchanged.
                        throw new Exception("The value specified for the slenderness ratio (-g option) must be a number greater than 1 to be valid");
                    }
                    break;
                case 'e':
                case 'E':
                    if (args[i].length()==2) {
                        ttca._endTime = TriangulateTinCommandArgs.parseDateString(args[++i].trim());
                    } else {
                        ttca._endTime = TriangulateTinCommandArgs.parseDateString(args[i].substring(2).trim());
                    }
                    if (ttca._endTime == null) {
                        throw new Exception("The value specified for the ending time (-e) is not in a recognized format");
                    }
                    endTimeDefined = true;
                    break;
                default:
                    // An unknown option letter aborts the whole parse.
                    throw new Exception("["+ args[i] +"] option not recognized. Processing aborted. Use -? for help");
            }
        } 
        // See if the combination of start end and delta times is valid
        if (begTimeDefined) {
            if (endTimeDefined) {
                if (deltaTimeDefined) {
                    throw new Exception("Only 2 of the arguments -b, -e, or -d may be used");
                }
            } else {
                // The span's absolute value is used, so a negative span still puts the end after
                // the begin: a span of -3600000 gives an end one hour after the begin.
                if (deltaTimeDefined) {
                    // No end time -- end time is begin time + delta
                    ttca._endTime = new Date(ttca._begTime.getTime() + Math.abs(ttca._deltaTime));
                } else {
                    throw new Exception("At least 2 of the arguments -b, -e, or -d must be used");
                }
            }
        } else {
            if (endTimeDefined) {
                // Mirrors the case above: the begin time is the end time minus the absolute span.
                if (deltaTimeDefined) {
                    // No beg time -- beg time is end time - delta
                    ttca._begTime = new Date(ttca._endTime.getTime() - Math.abs(ttca._deltaTime));
                } else {
                    throw new Exception("At least 2 of the arguments -b, -e, or -d must be used");
                }
            } else {
                throw new Exception("At least 2 of the arguments -b, -e, or -d must be used");
            }
        }
        // Every object returned here has both times taken from the options, so the field defaults
        // never reach the caller.
        return ttca;
    }

    /**
     * The usage text goes to standard error, while the other messages go to standard output.
     */
    private void usage(final String[]args) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nUsage:\n");
        sb.append("\n");
        sb.append("\n-i inputfile - Specifies the data file containing the raw data to be processed.");
        sb.append("\n-o outputfile - Specifies the data file to place the triangulated data into.");
        sb.append("\n");
        sb.append("\nThe next three options specify start and end times to encode in the datafile.");
        sb.append("\nTwo of the three must be specified");
        sb.append("\n-b time1 - Beginning date & time of data. The format of the data can be one of the following:");
        sb.append("\n   yy/mm/dd,hh:mm:ss or yyyy/mm/dd,hh:mm:ss or ddmmmyy,hhmmss or ddmmmyyyy,hhmmss");
        sb.append("\n-e time2 - Ending date & time of data.");
        sb.append("\n-d timespan - the amount of time from either the start or end time expressed in one of 2 formats:");
        sb.append("\n   nnX where nn is the number of intervals of the given interval type. e.g. -d 10days or -d3600seconds");
        sb.append("\n   ddd.hh:mm:ss where days is optional but the hours minutes and seconds are required. e.g. -d 4.8:11:00");
        sb.append("\n-r - Randomizes or 'shuffles' the data points. Triangulation actually performs more efficiently with randomly ordered data");
        sb.append("\n   so ordered data such as radar data can be triangulated more efficiently. Note that this routine is not optimal");
        sb.append("\n   for processing row/column type data.");
        sb.append("\n-g ratio - This specifies the ratio of long to short triangle side lengths defines a 'slender' triangle. Slender triangles that exist");
        sb.append("\n   on the perimeter of the dataset will be removed if they meet this criteria. A typical value would be around 4 or greater");
        sb.append("\n   but must be greater than 1 to be meaningful.");
        sb.append("\n-l label - Label of data.  Default is 'Rainfall'.");
        sb.append("\n-u units - Specify data units. Default is 'INCHES' if not specified.");
        sb.append("\n-p 'delimiter' - Specify a different parsing delimeter other than a space. e.g. -p ',' to specify a comma or -p | to specify a pipe character.");
        sb.append("\n   if the argument following the -p starts with 0x, the character is interpreted as a hex value representing the character. e.g. -p 0x0020 would be a space delimiter.");
        sb.append("\n-c Check grid consistency. Warns about duplicate locations and duplicate point labels..");
        System.err.println(sb.toString());
    }
    
    // Class to hold the parsed command line
    private static class TriangulateTinCommandArgs {
        /**
         * Stays null unless -i is given; FileReader then fails and triangulateTinFromFile returns
         * null.
         */
        String _inputFile = null;
        String _outputFile = null;
        /**
         * The default begin is the current time and the default end is one day later (86400*1000 =
         * 86,400,000 ms); parseCommandLine always replaces both.
         */
        Date _begTime= new Date();
        Date _endTime = new Date(_begTime.getTime() + (86400*1000));
        /**
         * Read only when -d was given.
         */
        long _deltaTime = 0;
        boolean _randomizePoints = false;
        /**
         * The default delimiter is one or more whitespace characters.
         */
        String _parsingDelim = "[\\s]+";
        boolean _validateGrid = false;
        boolean _checkGridConsistency = false;
        String _dataLable = "Rainfall";
        String _units = "INCHES";
        /**
         * NaN means no slender triangles are removed unless -g is given.
         */
        double _slendernessRemovalRatio = Double.NaN;
        /**
         * Accepted date formats, tried in order
         */
        static String[] DateFormats = { "ddMMMyy,HHmmss", "ddMMMyyyy,HHmmss", "yy/MM/dd,HH:mm:ss", "yyyy/MM/dd,HH:mm:ss" };
        
        /**
         * One SimpleDateFormat is reused, with each pattern applied in turn, and the first pattern
         * that parses wins. Month names for MMM follow the default locale, and times are read in
         * the default time zone.
         */
        public static Date parseDateString(final String dateString)   {
            SimpleDateFormat sdf = new SimpleDateFormat();
            for (String fmt : DateFormats) {
                try {
                    sdf.applyPattern(fmt);
                    // A ParseException moves on to the next pattern.
                    return sdf.parse(dateString);
                } catch (ParseException pe) { }
            }
            // No pattern matched; both callers turn this null into an exception.
            return null;
        }
    }    

}
