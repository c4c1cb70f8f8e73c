package org.gartarex.mpvtbase.tin.spatialUtil;

import hec.data.Units;
import hec.heclib.dss.HecDss;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.external.nws.HRAPBase;
import org.gartarex.mpvtbase.tin.io.external.nws.Netcdf;
import org.gartarex.mpvtbase.tin.io.external.nws.Xmrg;
import org.gartarex.mpvtclient.TimeSpanParser;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.LibPathHelper;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Command-line tool that reads one radar grid file (XMRG or netCDF), applies time, unit and title
 * overrides, converts it to a TIN grid and writes it to a plain file or a DSS record.
 */
public class RfcGridReader {
    public static enum FileFormat {Unknown, XMRG, NetCdf}

    public static void main(String[] args) {

        TimeZone gmtTz = TimeZone.getTimeZone("GMT");
        RfcGridReader rgr = new RfcGridReader();

        LibPathHelper.modifyLibraryPath(rgr.getClass());

        CommandArgResults commandArgs = null;
        Logger logger = Logger.getLogger(AddTin.class.getName());
        try {
            commandArgs = rgr.parseCommandLine(args, gmtTz);
            if (commandArgs == null) {
                return;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while trying to process command line: " + ex.getMessage(), ex);
            return;
        }

        HRAPBase extFileHandler = null;

        // With no -fmt, XMRG is tried first and netCDF only if that fails.
        if (commandArgs._inputFileType == FileFormat.XMRG || commandArgs._inputFileType == FileFormat.Unknown) {
            extFileHandler = new Xmrg();
            try {
                extFileHandler.readFile(commandArgs._inputFile);
                logger.log(Level.INFO, "Processing input file as an XMRG file: " + commandArgs._inputFile);
            } catch (Exception exception) {
                extFileHandler = null;
                logger.log(Level.WARNING, "Cannot process input file as an XMRG file: " + commandArgs._inputFile);
            }
        }
        // && binds tighter than ||, so this runs when netCDF was requested, or when the format is
        // Unknown and the XMRG attempt failed.
        if (commandArgs._inputFileType == FileFormat.NetCdf || commandArgs._inputFileType == FileFormat.Unknown && extFileHandler == null) {
            extFileHandler = new Netcdf();
            try {
                extFileHandler.readFile(commandArgs._inputFile);
                logger.log(Level.INFO, "Processing input file as a netCDF file: " + commandArgs._inputFile);
            } catch (Exception exception) {
                extFileHandler = null;
                logger.log(Level.WARNING, "Cannot process input file as a netCDF file: " + commandArgs._inputFile);
            }
        }
        if (extFileHandler == null) {
            // none were able to parse it. It is probably corrupt
            logger.log(Level.SEVERE, "Cannot process input file: " + commandArgs._inputFile);
            return;
        }

        if (commandArgs._begTime != null) {
            extFileHandler.setBegDate(commandArgs._begTime);
        }

        if (commandArgs._endTime != null) {
            extFileHandler.setEndDate(commandArgs._endTime);
        }

        // The parser rejects -shift together with -btime, -etime or -dtime, so this only moves the
        // times read from the file. For example, -shift -06:00:00 moves both times six hours
        // earlier.
        if (commandArgs._shiftTime != null) {
            extFileHandler.setBegDate(new Date(extFileHandler.getBegDate().getTime() + commandArgs._shiftTime));
            extFileHandler.setEndDate(new Date(extFileHandler.getEndDate().getTime() + commandArgs._shiftTime));
        }

        // The parser rejects -localtime with any explicit time or shift, and also with DSS output,
        // so this only adjusts file times written to a plain file.
        if (commandArgs._localTime) {
            TimeZone tz = TimeZone.getDefault();
            // Passing null resets the default to the zone the JVM started with, so the offset
            // below uses that zone and not one changed at run time. The previous default is
            // restored afterwards.
            TimeZone.setDefault(null);
            // Shift the beginning and ending dates by the offset of the system's default time zone
            extFileHandler.setBegDate(new Date(extFileHandler.getBegDate().getTime() + SimpleTimeZone.getDefault().getOffset(extFileHandler.getEndDate().getTime())));
            extFileHandler.setEndDate(new Date(extFileHandler.getEndDate().getTime() + SimpleTimeZone.getDefault().getOffset(extFileHandler.getEndDate().getTime())));

            TimeZone.setDefault(tz);
        }

        if (commandArgs._dataType != null) {
            extFileHandler.setDataType(commandArgs._dataType);
        }
        if (commandArgs._inputUnits != null) {
            extFileHandler.setInputUnits(commandArgs._inputUnits);
        }

        if (commandArgs._outputUnits != null) {
            extFileHandler.setOutputUnits(commandArgs._outputUnits);
        }

        if (commandArgs._titleOverride != null) {
            extFileHandler.setTitle(commandArgs._titleOverride);
        }

        Object storageObject = null;
        if (commandArgs._useDss) {
            // If no path parts are passed in, use the defaults from the input file
            if (commandArgs._dssb == null) {
                commandArgs._dssb = extFileHandler.getLocation(true);
            } else {
                extFileHandler.setLocation(commandArgs._dssb);
            }

            if (commandArgs._dssc == null) {
                commandArgs._dssc = extFileHandler.getDataType();
            } else {
                extFileHandler.setDataType(commandArgs._dssc);
            }
            // The D and E parts are always passed as null. Only A, B, C and F come from the
            // command line or the file.
            String path = DssDataObject.makePath(new String[]{commandArgs._dssa, commandArgs._dssb, commandArgs._dssc, null, null, commandArgs._dssf});
            storageObject = new DssDataObject(commandArgs._outputFile, path);
        } else {
            storageObject = commandArgs._outputFile;
        }

        ITINGrid tingrid = null;
        try {
            // The second argument is true only when -shg was given.
            tingrid = extFileHandler.convertToTINGrid(storageObject, !commandArgs._isHRAP);
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while converting data to a TIN grid.", exception);
            return;
        }

        // Make the output directory if there is a valid one
        if (commandArgs._outputDir != null) {
            try {
                File fDir = new File(commandArgs._outputDir);
                fDir.mkdirs();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Cannot create the required target directory '" + commandArgs._outputDir + "'", ex);
                // We don't really need to do anything here, as when the time comes to write the file, it will also throw the same
                // exception. This just gives an early warning to the operator.
            }
        } else if (commandArgs._outputFile != null) {
            try {
                File file = new File(commandArgs._outputFile);
                // The canonical form is used so a bare file name still resolves to a parent
                // directory.
                File fDir = file.getCanonicalFile().getParentFile();
                if (fDir != null) {
                    fDir.mkdirs();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Cannot create the required target directory for the outputfile '" + commandArgs._outputFile + "'", ex);
                // We don't really need to do anything here, as when the time comes to write the file, it will also throw the same
                // exception. This just gives an early warning to the operator.
            }
        }

        if (tingrid != null) {
            try {
                // The grid is written to the storage object held in its own metadata, not directly
                // to storageObject.
                TINFactory.writeTINObject(tingrid, tingrid.getTINMetaData().getStorageObject());
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "Exception while saving the TIN grid.", exception);
                return;
            }
        }

        logger.log(Level.INFO, "Image saved to " + tingrid.getTINMetaData().getStorageObject().toString());
    }

    private CommandArgResults parseCommandLine(String[] args, TimeZone gmtTz) throws Exception {
        CommandArgResults commandArgResults = new CommandArgResults();

        for (int i = 0; i < args.length; i++) {
            // Options are trimmed and matched case-insensitively, so -bTime, -BTIME and -btime are
            // the same option.
            switch (args[i].trim().toLowerCase()) {
                case "-help":
                case "-h":
                case "-?":
                    usage(args);
                    return null;
                case "-in":
                    // An option given without a value throws ArrayIndexOutOfBoundsException. main
                    // catches it and logs it as a command-line failure.
                    commandArgResults._inputFile = args[++i];
                    break;
                case "-fmt":
                    String fmt = args[++i].toLowerCase().trim();
                    if (fmt.equalsIgnoreCase("1") || fmt.equalsIgnoreCase("netcdf")) {
                        commandArgResults._inputFileType = FileFormat.NetCdf;
                    } else if (fmt.equalsIgnoreCase("2") || fmt.equalsIgnoreCase("xmrg")) {
                        commandArgResults._inputFileType = FileFormat.XMRG;
                    } else {
                        throw new Exception("[" + args[i] + "] option not recognized as a valid input file format choice for the 'fmt' option. Processing aborted. Use -? for help");
                    }
                    break;
                case "-dir":
                    commandArgResults._outputDir = args[++i];
                    break;
                case "-out":
                    commandArgResults._outputFile = args[++i];
                    break;

                case "-dssa":
                    commandArgResults._dssa = args[++i];
                    break;
                case "-dssb":
                    commandArgResults._dssb = args[++i];
                    break;
                case "-dssc":
                    commandArgResults._dssc = args[++i];
                    break;
                case "-dssf":
                    commandArgResults._dssf = args[++i];
                    break;
                case "-shg":
                    commandArgResults._isHRAP = false;
                    break;

                case "-type":
                    commandArgResults._dataType = args[++i];
                    break;
                case "-inunits":
                    commandArgResults._inputUnits = args[++i];
                    break;
                case "-outunits":
                    commandArgResults._outputUnits = args[++i];
                    break;

                case "-btime":
                    // An unparseable time returns null. It then counts as not defined, not as an
                    // error.
                    commandArgResults._begTime = CommandArgResults.parseDateString(args[++i].trim(), gmtTz);
                    break;
                case "-etime":
                    commandArgResults._endTime = CommandArgResults.parseDateString(args[++i].trim(), gmtTz);
                    break;
                case "-dtime":
                    commandArgResults._deltaTime = TimeSpanParser.parseTimespanString(args[++i].trim());
                    break;
                case "-shift":
                    commandArgResults._shiftTime = TimeSpanParser.parseTimespanString(args[++i].trim());
                    break;

                case "-localtime":
                    commandArgResults._localTime = true;
                    break;

                case "-title":
                    commandArgResults._titleOverride = args[++i];
                    break;

                default:
                    throw new Exception("[" + args[i] + "] option not recognized. Processing aborted. Use -? for help");
            }
        }

        // Are the big three of the times adjusted correctly, or none at all?
        int timesDefined = 0;
        if (commandArgResults._begTime != null)
            timesDefined++;
        if (commandArgResults._endTime != null)
            timesDefined++;
        if (commandArgResults._deltaTime != null)
            timesDefined++;

        if (timesDefined == 1) {
            throw new Exception("If any of the times 'bTime', 'eTime', or 'dTime' are defined, then at least two of the times must be defined");
        }
        if (timesDefined == 3) {
            throw new Exception("Only two of the times 'bTime', 'eTime', and 'dTime' can be defined.");
        }

        if (timesDefined == 2) {
            if (commandArgResults._begTime == null) {
                // The sign of the delta is ignored. For example, an end of 12:00 with -dtime
                // 3600seconds gives a begin of 11:00 whether the delta is +1h or -1h.
                commandArgResults._begTime = new Date(commandArgResults._endTime.getTime() - Math.abs(commandArgResults._deltaTime));
            }
            if (commandArgResults._endTime == null) {
                commandArgResults._endTime = new Date(commandArgResults._begTime.getTime() + Math.abs(commandArgResults._deltaTime));
            }
        }

        // If we have defined time of the big three, then none of them can be mixed with the 'shiftTime' option
        if (timesDefined != 0 && commandArgResults._shiftTime != null) {
            throw new Exception("The 'shift' argument cannot be specified if 'bTime', 'eTime', or 'dTime' are defined.");
        }

        if (timesDefined != 0 || commandArgResults._shiftTime != null) {
            if (commandArgResults._localTime)
                throw new Exception("The 'localTime' argument cannot be specified if 'bTime', 'eTime', 'dTime' or 'shift' are defined.");
        }

        // The result is discarded. Only an exception from this call matters, and it aborts parsing
        // before any file is touched.
        Units.convertUnits(1.0, commandArgResults._inputUnits, commandArgResults._outputUnits);

        if (commandArgResults._inputFile == null) {
            throw new Exception("The 'inFile' argument must be specified.");
        }

        if (commandArgResults._outputDir != null && commandArgResults._outputFile != null) {
            throw new Exception("The 'dir' and 'out' options are mutually exclusive.");
        }

        // If ANY of the dss part names are defined, we will operate as if we are always dealing with a DSS file/
        // Otherwise, we check the outputfile name to see if it ends in .dss
        if (commandArgResults._dssa != null || commandArgResults._dssb != null || commandArgResults._dssc != null || commandArgResults._dssf != null) {
            commandArgResults._useDss = true;
        } else if (commandArgResults._outputFile != null && commandArgResults._outputFile.toLowerCase().trim().endsWith(".dss")) {
            commandArgResults._useDss = true;
        }

        if (commandArgResults._outputFile == null && commandArgResults._useDss) {
            throw new Exception("Definition of the path parts 'dssA', 'dssB' etc. indicate desire to use DSS but no DSS output file defined.");
        }

        if (commandArgResults._outputFile != null) {
            // If we might intend to represent a DSS file, we don't have any choice but to use JHEC to open it
            HecDss dssFile = null;
            // DSS output was requested explicitly, so an open failure is fatal. The message tells
            // an existing non-DSS file apart from an unusable name.
            if (commandArgResults._useDss) {
                try {
                    // If the file does not exist now, it will shortly
                    try {
                        // Directory creation errors are swallowed here. A bad location then
                        // surfaces as the open failure below.
                        new File(commandArgResults._outputFile).getCanonicalFile().getParentFile().mkdirs();
                    } catch (Exception ex) {
                    }
                    dssFile = HecDss.open(commandArgResults._outputFile, false);
                    dssFile.isOpened();
                } catch (Exception exception) {
                    File file = new File(commandArgResults._outputFile);
                    if (file.exists()) {
                        throw new Exception("The output file is not a valid DSS file.");
                    } else {
                        throw new Exception("The output file is an invalid filename.");
                    }
                } finally {
                    // The handle is only needed for this check and is always released, whether or
                    // not the open succeeded.
                    if (dssFile != null)
                        dssFile.done();
                }
            } else {
                try {
                    // we should not actually CREATE a DSS file. This may cause issues among other things
                    dssFile = HecDss.open(commandArgResults._outputFile, true);
                    if (dssFile.isOpened())
                        commandArgResults._useDss = true;
                } catch (Exception exception) {
                    // No biggie. the file either shouldn't exist or doesn't exist.  Either way, it's been taken care of
                } finally {
                    if (dssFile != null)
                        dssFile.done();
                }
            }
        } else {
            // Create an output filename based on the input filename.
            Path baseName = FileSystems.getDefault().getPath(commandArgResults._inputFile + ".rad").getFileName();
            if (commandArgResults._outputDir != null) {
                baseName = FileSystems.getDefault().getPath(commandArgResults._outputDir, baseName.toString());
            }
            commandArgResults._outputFile = baseName.toAbsolutePath().toString();
        }

        // This check must come after the probe above, because the probe can turn on _useDss.
        if (commandArgResults._useDss && commandArgResults._localTime) {
            throw new Exception("Cannot store local time radar images into DSS. By convention, all gridded data must be stored in GMT. Use -bTime, -eTime, -dTime etc. to adjust image times.");
        }

        return commandArgResults;
    }

    private void usage(String[] args) {

        StringBuilder sb = new StringBuilder();

        sb.append("\nUsage:\n\n");
        sb.append(getClass().getSimpleName());
        sb.append(" -in inputFile [-fmt inputFormat] [-dir outputDirectory | -out outputFile] [-dssa dssApart] [-dssb dssBpart] [-dssC dssCpart] [-dssf dssFpart] [-type type] [-inUnits units] [-outUnits units] [-shg] [-bTime time1] [-eTime time2] [-dTime timespan] [-shift timespan] [-title \"my title\"]");
        sb.append("\n\nWhere options are:");
        sb.append("\n-in inputFile is the filename to process.");
        sb.append("\n-fmt inputFormat is either 1 for netCDF files or 2 for XMRG files.");
        sb.append("\n   If neither is specified, both will be attempted if necessary.");
        sb.append("\n-dir outputDirectory is the directory is specified the output will be to a file with a name based on the input filename.");
        sb.append("\n   This cannot be combined with -out");
        sb.append("\n-out outputFile is the name of the output file to use.");
        sb.append("\n   If the output file is a DSS file or has a DSS extension, the images will be stored in DSS.");
        sb.append("\n   If the file does not exist or is not a DSS file, the images will be stored on the file system.");
        sb.append("\n   This cannot be combined with -dir");
        sb.append("\n-dssA through -dssF specify pathname parts for the DSS path when DSS is used.");
        sb.append("\n-type label - Label of data.  Default is 'Rainfall'.");
        sb.append("\n-inUnits units - Specify data units that the input file units are in. Default is 'mm' if not specified and cannot be determined form the input file directly.");
        sb.append("\n-outUnits units - Specify data units that the output file units are in. Default is 'mm'");
        sb.append("\n-shg specifies to output a standard hydrologic grid DSS image. By default an HRAP image will be generated.");
        sb.append("\n   This option is only compatible with DSS image storage and will not work with file base image storage.");
        sb.append("\n\nThe next three options specify start and end times to encode in the datafile.");
        sb.append("\nTwo of the following three can be specified. These are only necessary if the image time cannot be ascertained correctly from the file itself.");
        sb.append("\n-bTime time1 - Beginning date & time of data. The format of the data can be one of the following:");
        sb.append("\n   yy/mm/dd,hh:mm:ss or yyyy/mm/dd,hh:mm:ss or ddmmmyy,hhmmss or ddmmmyyyy,hhmmss");
        sb.append("\n-eTime time2 - Ending date & time of data.");
        sb.append("\n-dTime timespan - the amount of time from either the start or end time expressed in one of 2 formats:");
        sb.append("\n   nnX where nn is the number of intervals of the given interval type. e.g. -dt 10days or -dt 3600seconds");
        sb.append("\n   ddd.hh:mm:ss where days is optional but the hours minutes and seconds are required. e.g. -dt 0.6:00:00 specifies a timespan of 6 hours");

        sb.append("\n\n-shift timespan - the amount of time to shift the image from its encoded time. It cannot be used if either '-bTime', '-eTime', -dTime or '-localTime' are used.");
        sb.append("\n   The formats are the same as for the -dt option with the additional specification that the timespan can be negative. e.g. -06:00:00");

        sb.append("\n\n-localTime shifts the data to localtime. It cannot be combined with '-bTime', '-eTime', '-dTime', or '-shift'.");

        sb.append("\n-title is used to specify a title for the output file. If none is specified the program");
        sb.append("\n   will attempt to generate one from available information. A title that has blanks should be enclosed in double quotes (\")");

        sb.append("\n\n Arguments shown in brackets are optional.");
        sb.append("\n\n Note:  this program may utilize a significant amount of memory depending on datasets specified,");
        sb.append("\n   The jvm may require the option -Xmx512m or -Xmx1024m to operate.");

        System.err.println(sb.toString());

    }

    /**
     * Class for holding the arguments and default values parsed from the arguments list
     */
    private static class CommandArgResults {

        /**
         * Patterns are tried in this order and the first that parses wins. The text is read in the
         * zone passed in, which is GMT from main.
         */
        static String[] DateFormats = {"ddMMMyy,HHmmss", "ddMMMyyyy,HHmmss", "yy/MM/dd,HH:mm:ss", "yyyy/MM/dd,HH:mm:ss"};

        String _inputFile = null;                                                                                       // NO input file name specified
        FileFormat _inputFileType = FileFormat.Unknown;                                                                 // Keep the input format option around, so we can attempt both types if necessary but not if specifically specified
        String _outputDir = null;                                                                                       // NO target directory for generated images
        String _outputFile = null;                                                                                      // NO filespec for output. If DSS parts are specified, uses this as the DSS file, otherwise creates this value based on the input file name and directory

        boolean _useDss = false;                                                                                        // Default to not using DSS.

        String _dssa = null;                                                                                            // NO default for the dssafile
        String _dssb = null;                                                                                            // NO default for the dssbfile
        String _dssc = null;                                                                                            // NO default for the dsscfile
        String _dssf = null;                                                                                            // NO default for the dssffile

        boolean _isHRAP = true;                                                                                         // Default to outputing HRAP coordinate system

        String _dataType = null;                                                                                        // NO default label for data
        String _inputUnits = UnitConversion.UNITS.millimeters.getUnitsAbbrev();                                         // Default units from file is 'mm'
        String _outputUnits = UnitConversion.UNITS.millimeters.getUnitsAbbrev();                                        // Default units for file is 'mm'

        Date _begTime = null;                                                                                           // NO beginning time for data.
        Date _endTime = null;                                                                                           // NO ending time for data.
        Long _deltaTime = null;                                                                                         // No delta time offset specified (used with either the first or last time to specify the other time.

        Long _shiftTime = null;                                                                                         // NO time shift amount specified (no adjustment to file time, which must be valid)

        boolean _localTime = false;                                                                                     // Don't default to adjusting the image time to local time assuming input time is GMT

        String _titleOverride = null;                                                                                   // NO default title to over ride the DSS pathname for output DSS records.

        /**
         * Method to parse a string representing a date/time value into a standard java Date object
         *
         * @param dateString The string to parse
         * @param tz         the Timezone to use with the datestring
         * @return the Date object that best represents the date indicated by the datestring, or null if no format matches
         */
        public static Date parseDateString(String dateString, TimeZone tz) {
            // A new formatter is made per call; only its pattern changes between attempts.
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.setTimeZone(tz);

            for (String fmt : DateFormats) {
                //noinspection CatchMayIgnoreException
                try {
                    sdf.applyPattern(fmt);
                    return sdf.parse(dateString);
                } catch (ParseException parseException) {
                }
            }
            return null;
        }
    }
}
