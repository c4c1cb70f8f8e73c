/*
 * Turns rain or temperature gage time series held in DSS into a series of gridded or TIN images,
 * one per time step, written either to DSS or to files named from a date mask. A caller runs prep
 * and then run: run parses the control file into the instance fields, and only if that succeeds
 * does processData use those fields to carry the data through a fixed pipeline. That pipeline
 * retrieves the series, converts units, makes them incremental, removes any bias or lapse effect,
 * triangulates the gages and projects them onto the output points, then applies the adjustment
 * again and writes each step. Progress is reported through registered status listeners, any of
 * which can cancel through the shared atomic flag. An aggregate of all written images can be
 * stored at the end.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import hec.data.Units;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtbase.tin.spatialUtil.dialogs.Gage2TinDialog;
import org.gartarex.mpvtbase.tin.spatialUtil.dialogs.Gage2TinPanel;
import org.gartarex.mpvtbase.tin.util.IncrementalHyetograph;
import org.gartarex.mpvtbase.tin.util.Tin2Trn;
import org.gartarex.mpvtclient.TimeSpanParser;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.EarthEllipsoid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.interfaces.ICancellableEvent;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.LibPathHelper;
import org.gartarex.mpvtutil.util.MathUtil;
import org.gartarex.mpvtutil.util.PatternMatch;
import org.gartarex.mpvtutil.util.PrivateLogger;
import org.gartarex.mpvtutil.util.ProgressEvent;
import org.gartarex.mpvtutil.util.UnitConversion;

import rma.util.RMAConst;

/**
 * Holds both the configuration and the per-run results, such as _pathsCreated, _timespanFinal,
 * _errors and the gages' _gageIsBiased flags. None of these are cleared by prep or run, so a
 * second run on the same instance would start from the first run's state.
 */
public class Gage2Tin implements ITaskCancel {

    /**
     * none leaves gage values as read; bias divides each gage value by the bias grid at that gage
     * and multiplies the interpolated output by the grid at each output point; lapse subtracts
     * elevation times lapse rate at the gages and adds it back at the output points.
     */
    public enum AdjustmentMethod {

        none, bias, lapse
    };

    /**
     * constant applies _lapseDegCPerMeterConst to every time step; calculated fits a separate
     * slope of temperature against gage elevation for each time step and stores it in
     * _lapsePerDegCPerMeterCalc.
     */
    public enum LapseMethod {

        constant, calculated
    };

    /**
     * The control file accepts these names in any case. DSS output is allowed only with hrap or
     * shg, and file output only with hrap or tin, as checked at the end of control file parsing.
     */
    public enum GridType {

        hrap, shg, tin
    };

    /**
     * Set by determineOutputType from whether the output name contains date wildcards; unknown
     * means the name could not be expanded and makes parsing fail.
     */
    public enum OutputTarget {

        dss, file, unknown
    };

    /**
     * A gage without a Datum line keeps nad27 as its default and so goes through the conversion in
     * convertGagesToWGS84.
     */
    public enum Datum {

        nad27, nad83, wgs84
    };

    /**
     * Each constant carries the DSS value type string it is written and read as.
     */
    public static enum OutputDataType
    {
        PER_CUM("PER-CUM"),
        INST_VAL("INST-VAL");
        
        String _outputDataType;
        
        OutputDataType(String outputDataType)
        {
            _outputDataType = outputDataType;
        }
        
        public String getDSSValueType()
        {
            return _outputDataType;
        }
        
        /**
         * Matches ignoring case against the DSS strings, so "per-cum" gives PER_CUM. Any other
         * text throws, which in the control file parser is caught as a line error and stops
         * parsing.
         */
        public static OutputDataType parseOutputDataType(String outputDataType)
        {
            for (OutputDataType odt : OutputDataType.values())
            {
                if (odt.getDSSValueType().equalsIgnoreCase(outputDataType))
                {
                    return odt;
                }
            }
            throw new IllegalArgumentException(outputDataType + " is not parseable as am output data type");
        }
    };
    /**
     * Stamped into each retrieved TimeSeriesContainer before its x and y ordinates are set to the
     * gage longitude and latitude.
     */
    private static final int LATLONCOORDSYSTEM = 1;
    /**
     * When given through prep, DSSFile lines in the control file are ignored and every Path
     * without an index key reads from this file.
     */
    private String _dssIn = null;
    /**
     * Either a DSS file name or a file path mask with %...% date wildcards; determineOutputType
     * decides which, and the OutFile control line fills it only when prep left it null.
     */
    private String _dssOutOrFilemask = null;
    private OutputTarget _outputTarget = OutputTarget.unknown;
    private DssDataObject _elevationGridId = null;
    /**
     * The requested analysis window, from prep or from TimeStart and TimeEnd lines; _timespanFinal
     * instead grows to cover only the windows actually written and is used to name the aggregate.
     */
    private DateRange _timespan = null;
    private DateRange _timespanFinal = new DateRange(null, null);
    /**
     * DSS pathname template for output grids; createDssPathForDates fills in the date parts for
     * each window, and a non-null F-part override replaces its F part during parsing.
     */
    private String _dssPathTemplate = "/A/B/C///F/";
    /**
     * Length of each output window. It also supplies the E part of any gage path whose E part is
     * not a valid interval.
     */
    private int _timeStepMinutes = 60;
    private boolean _useNearestGageForWeight = false;
    /**
     * Replaced by a Range line; the word UNLIMITED sets Float.MAX_VALUE.
     */
    private double _maxRangeInMeters = 30000.0; // 19 miles
    private AdjustmentMethod _adjustmentMethod = AdjustmentMethod.none;

    private LapseMethod _lapseMethod = LapseMethod.constant;
    /**
     * Used for every time step when the lapse method is constant; the value is in degrees C per
     * meter, so 1000 m of climb lowers the estimate by 6.5 degrees.
     */
    private double _lapseDegCPerMeterConst = -0.0065;  // avg environmental lapse rate (deg C per 1 meter of elevation)
    /**
     * Allocated only when the LapseMethod line says calculated, then filled in
     * unbiasHyetographsUsingLapseMethod with one slope per date that has data.
     */
    private TreeMap<Date, Double> _lapsePerDegCPerMeterCalc = null;
    
    /**
     * Null means no type was chosen; a GridType control line sets it only in that case, and
     * parsing falls back to hrap when nothing set it.
     */
    private GridType _gridType = null;
    /**
     * NaN until a CellSize line; after parsing it becomes 4000 for hrap or
     * Tin2Trn.SHGCELLSIZEINMETERS for shg when still NaN.
     */
    private double _gridCellSizeInMeters = Double.NaN;
    /**
     * In grid-cell units, since getBiasOrLapseImage multiplies its corners by
     * _gridCellSizeInMeters to reach meters. It is set either from GridOrigin plus GridCols and
     * GridRows or, in processData, from _gridBoundsLL.
     */
    private MinMaxBox _gridBoundsXY = null;
    private MinMaxBoxLL _gridBoundsLL = null;
    private String _outputUnits = "mm";
    private String _outputParameter = "PRECIP";
    private OutputDataType _outputDataType = OutputDataType.PER_CUM;
    /**
     * Keyed by the gage's DSS location after the E-part substitution, so two gages reading the
     * same path collapse into the later one. Disabled gages that still have a path are kept here
     * too.
     */
    private final Map<DssDataObject, DssGage> _gages = new HashMap<>();
    /**
     * The elevation or bias grid read by getBiasOrLapseImage during the unbias step and reused to
     * sample values at every output point.
     */
    private ITINGrid _biasOrLapseImage = null;
    private boolean _extrapolateOutsideConvexHull = true;
    /**
     * Storage objects, either canonical file names or DssDataObject instances, in the order they
     * were written; they feed the aggregate and getExistingTinObjects.
     */
    private final List<Object> _pathsCreated = new ArrayList<>();
    /**
     * Time zones built by getTimeZone with DST added or removed, reused by raw offset so gages
     * naming the same offset share one instance.
     */
    private final List<TimeZone> _cachedTimeZones = new ArrayList<>();
    /**
     * Set by cancelTask or by a listener cancelling a status event; processData checks it between
     * stages and at the top of every time window.
     */
    private final AtomicBoolean _cancel = new AtomicBoolean(false);
    private final ArrayList<IStatusChangeListener> _statusListeners = new ArrayList<>();
    private Logger _logger;
    private final List<ErrorMessage> _errors = new ArrayList<>();
    private String _controlFile = null;
    private String _fPartOverride = null;
    private boolean _errorsEncountered = false;
    private boolean _optimizeTimeWindow = false;
    private boolean _createAggregate = false;
    private ProgressEvent _progressEvent;
    /**
     * Meters-based Albers projection used for triangulating and sampling all TINs in processData
     * and for the aggregate.
     */
    private ICoordinateConversion _cc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);

    @Override
    public void cancelTask(boolean cancelTask) {
        // Only records the request; the running pipeline notices it at its next cancel check.
        _cancel.set(cancelTask);
    }

    @Override
    public boolean isTaskCancelled() {
        return _cancel.get();
    }

    /**
     * Removing first keeps a listener from being registered twice and so from getting each event
     * twice.
     */
    public void addStatusEventListener(IStatusChangeListener newListener) {
        removeStatusEventListener(newListener);
        _statusListeners.add(newListener);
    }

    public void removeStatusEventListener(IStatusChangeListener newListener) {
        _statusListeners.remove(newListener);
    }

    /**
     * Every listener is notified even after one cancels; a cancellation is sticky because the flag
     * is only ever set to true here.
     */
    private void sendStatusEvent(ICancellableEvent event) {
        for (IStatusChangeListener listener : _statusListeners) {
            listener.StatusChanged(event);
            if (event.isCancelled()) {
                _cancel.set(true);
            }
        }
    }

    /**
     * Only stores its arguments. Non-null command-line values take precedence over the matching
     * control file entries (DSSFile, OutFile, GridType, TimeStart, TimeEnd), and a null timespan
     * lets the control file times be used. It must be called before run.
     */
    public void prep(
            String controlFile, DateRange timespan, boolean optimizeTimeWindow, String dssIn, String dssOutOrFilemask, String fPartOverride,
            boolean extrapolateOutsideConvexHull, GridType defaultGridType, boolean createAggregate, Logger logger) {
        _controlFile = controlFile;
        _timespan = timespan;
        _optimizeTimeWindow = optimizeTimeWindow;
        _dssIn = dssIn;
        _dssOutOrFilemask = dssOutOrFilemask;
        _fPartOverride = fPartOverride;
        _extrapolateOutsideConvexHull = extrapolateOutsideConvexHull;
        _logger = logger;
        _gridType = defaultGridType;
        _createAggregate = createAggregate;
    }

    /**
     * The first failing stage sets _errorsEncountered, and processData is skipped when control
     * file parsing failed.
     */
    public void run() {
            _progressEvent = new ProgressEvent(this);
            _progressEvent.setMaxIndex(100);
            _progressEvent.setCurrentIndex(0);
            _progressEvent.setProgressMessageToDisplay("Processing control file...");
            sendStatusEvent(_progressEvent);
            _errorsEncountered = !processGageInterpControlFile();
            if (!_errorsEncountered) {
                _errorsEncountered = !processData();
            }
            // The aggregate is only attempted when every step succeeded and at least one image was
            // written.
            if (!_errorsEncountered && _createAggregate && !_pathsCreated.isEmpty()) {
                AddTin addTin = new AddTin();
                try {
                    // Combines all written images over time into one TIN in metric units, joining
                    // their triangulations by union, using the shared projection.
                    ITINGrid aggregateTin = addTin.addTinFilesTemporally(_pathsCreated.toArray(), UnitConversion.UNITFAMILY.metric, true, false, AddTin.TRNCombineOption.Union, _cc);
                    Object saveObj = null;

                    // A file target gets a name carrying both the first and last written dates; a
                    // DSS target gets the template path filled for the same final range.
                    if (_outputTarget == OutputTarget.file) {
                        saveObj = createAggregateFilename();
                    } else if (_outputTarget == OutputTarget.dss) {
                        String newPath = DssDataObject.createDssPathForDates(_dssPathTemplate, _timespanFinal.getStartDate(), _timespanFinal.getEndDate());
                        saveObj = new DssDataObject(_dssOutOrFilemask, newPath);
                    }
                    aggregateTin.getTINMetaData().setStorageObject(saveObj);
                    TINFactory.writeTINObject(aggregateTin, saveObj);
                } catch (Exception ex) {
                    // Aggregate failures are only logged; they are not added to _errors and do not
                    // set _errorsEncountered.
                    Logger.getLogger(Gage2Tin.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
    }

    public List<ErrorMessage> getErrors() {
        return _errors;
    }

    public boolean isErrorsEncountered() {
        return _errorsEncountered;
    }

    /**
     * Reads the control file as "Key: value" lines, case-insensitive on the key, and stops at
     * EndFile, end of input or the first error. Gage-specific keys (Datum, Path, TimeZone, Radius,
     * Disable, Text) apply to the most recent Gage line, so they must follow it. After a
     * successful read it validates the gages, output target, grid type, time window, grid bounds
     * and elevations, collecting every problem in _errors, and returns whether all checks passed.
     */
    private boolean processGageInterpControlFile() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(_controlFile));
        } catch (Exception ex) {
            String error = "Cannot find/open file: " + _controlFile;
            _errors.add(new ErrorMessage(Level.SEVERE, error));
            if (_logger != null) {
                _logger.log(Level.SEVERE, error, ex);
            }
            // Returns before anything else runs, so no defaults such as the grid type are applied
            // when the file cannot be opened.
            return false;
        }
        // Relative DSS and output paths in the file are resolved against this directory, not the
        // working directory.
        String controlFileParentDirectory = new File(_controlFile).getAbsoluteFile().getParentFile().getAbsolutePath();
        // Maps an upper-cased index key to an absolute DSS file name so that Path lines can pick a
        // file with a "KEY:" prefix.
        Map<String, String> dssfileIndexMap = new HashMap<>();
        // The most recent DSSFile line, or the command-line file, is used by every later Path line
        // without an index key.
        String curDssFile = _dssIn;
        XYPoint gridOrigin = null;
        XYPoint gridExtents = null;

        DssGage curGage = null;
        List<DssGage> gageList = new ArrayList<>();
        String elevationGridDssFile = null;
        String elevationGridDssPath = null;
        Date begDate = null;
        Date endDate = null;
        boolean success = true;
        try {
            String line;
            boolean done = false;
            while (!done && (line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // The limit of 2 keeps colons inside the value, such as in DSS paths, Windows
                // drive letters or times, as part of parts[1].
                String[] parts = line.split(":", 2);
                // Lines whose key starts with an asterisk are comments.
                if (parts.length == 0 || parts[0].startsWith("*")) {
                    continue;
                }
                try {
                    String[] subParts;
                    HecTime ht;
                    switch (parts[0].toLowerCase().trim()) {
                        case "endfile":
                            done = true;
                            // Setting done as well ends the while loop before the next read.
                            continue;
                        case "dssfile":
                            if (_dssIn != null) {
                                _logger.log(Level.INFO, "DSSFile entry in control file ignored. Using value specified on command line");
                                continue;
                            }
                            // "DSSFile: A=basin.dss" registers index A; giving A again with a
                            // different file throws, while repeating the same file is accepted and
                            // only makes it current.
                            subParts = parts[1].trim().split("=");
                            if (subParts.length > 1) {
                                String key = subParts[0].toUpperCase().trim();
                                String value = subParts[1].trim();
                                if (dssfileIndexMap.containsKey(key)) {
                                    if (!dssfileIndexMap.get(key).equalsIgnoreCase(value)) {
                                        throw new Exception("The index '" + key + "' is already associated with a different DSS filename " + dssfileIndexMap.get(key));
                                    }
                                } else {
                                    // With the control file in /work, "basin.dss" becomes
                                    // /work/basin.dss; absolute names are kept as given.
                                    if (!FileSystems.getDefault().getPath(value).isAbsolute()) {
                                        value = FileSystems.getDefault().getPath(controlFileParentDirectory, value).toString();
                                    }

                                    dssfileIndexMap.put(key, value);
                                }
                                curDssFile = value;
                            } else {
                                curDssFile = parts[1].trim();
                                if (!FileSystems.getDefault().getPath(curDssFile).isAbsolute()) {
                                    curDssFile = FileSystems.getDefault().getPath(controlFileParentDirectory, curDssFile).toString();
                                }

                            }
                            break;
                        case "outfile":
                            // Only filled when prep left it null, and resolved relative to the
                            // control file directory like input files.
                            if (_dssOutOrFilemask == null) {
                                _dssOutOrFilemask = parts[1].trim();
                                if (!FileSystems.getDefault().getPath(_dssOutOrFilemask).isAbsolute()) {
                                    _dssOutOrFilemask = FileSystems.getDefault().getPath(controlFileParentDirectory, _dssOutOrFilemask).toString();
                                }
                            } else {
                                _logger.log(Level.INFO, "OutFile entry in control file ignored. Using value specified on command line");
                            }
                            break;
                        case "datum":
                            if (gageList.isEmpty()) {
                                throw new Exception("'Gage' line must be specified before any other portion of the gage specification");
                            }
                            curGage = gageList.get(gageList.size() - 1);
                            // Datum.valueOf on the lower-cased text accepts nad27, nad83 or wgs84;
                            // anything else throws and ends parsing as a line error.
                            curGage._datum = Datum.valueOf(parts[1].trim().toLowerCase());
                            break;
                        case "outpath":
                            _dssPathTemplate = parts[1].trim();
                            break;
                        case "outparameter":
                            _outputParameter = parts[1].trim();
                            break;
                        case "outunits":
                            _outputUnits = parts[1].trim();
                            // Temperature units force the parameter to AIRTEMP, so an OutParameter
                            // line must come after OutUnits to override it.
                            if (_outputUnits.equalsIgnoreCase("DEG F") || _outputUnits.equalsIgnoreCase("DEG C")) {
                                _outputParameter = "AIRTEMP";
                            }
                            break;
                        case "outdatatype":
                            _outputDataType = OutputDataType.parseOutputDataType(parts[1].trim());
                            break;
                        case "gage":
                            curGage = new DssGage();
                            // The value is first split on commas: "G1, -97.5, 35.2, 400" gives
                            // name G1, longitude -97.5, latitude 35.2 and elevation 400. Three
                            // comma parts give no elevation, which is rejected only if an
                            // AdjustMethod line selecting lapse came earlier. Any other count is
                            // re-split on spaces, tabs and commas, so "G1 -97.5 35.2" also works.
                            // The second field is always the longitude.
                            subParts = parts[1].trim().split("[\\,]+");
                            if (subParts.length == 4) {
                                curGage._point.setTag(subParts[0]);
                                curGage._point.setLonLat(Degrees.decodeLL(subParts[1].trim()), Degrees.decodeLL(subParts[2].trim()));
                                if (subParts.length >= 4) {
                                    curGage._elevationInMeters = Double.parseDouble(subParts[3].trim());
                                }
                            } else if (subParts.length == 3) {
                                if (_adjustmentMethod == AdjustmentMethod.lapse) {
                                    throw new Exception("The line '" + line + "' cannot be parsed correctly. It must contain a gagename, longitude, latitude and elevation since a lapse method is being used.");
                                }
                                curGage._point.setTag(subParts[0]);
                                curGage._point.setLonLat(Degrees.decodeLL(subParts[1].trim()), Degrees.decodeLL(subParts[2].trim()));
                            } else {
                                subParts = parts[1].trim().split("[\\s\\,\\t]+");
                                curGage._point.setTag(subParts[0]);
                                curGage._point.setLonLat(Degrees.decodeLL(subParts[1].trim()), Degrees.decodeLL(subParts[2].trim()));
                                if (subParts.length >= 4) {
                                    curGage._elevationInMeters = Double.parseDouble(subParts[3].trim());
                                }
                            }
                            gageList.add(curGage);
                            break;
                        case "path":
                            if (gageList.isEmpty()) {
                                throw new Exception("'Gage' line must be specified before any other portion of the gage specification");
                            }
                            curGage = gageList.get(gageList.size() - 1);
                            // A key prefix is recognised only when a colon comes before the first
                            // slash: "X:/BASIN/G1/PRECIP//1HOUR/OBS/" uses index X, while a path
                            // whose first slash comes first is taken whole.
                            int idxSplit = parts[1].indexOf(':');
                            int idxSlash = parts[1].indexOf('/');
                            String path;
                            if (idxSplit > 0 && idxSplit > idxSlash) {
                                String key = parts[1].substring(0, idxSplit).toUpperCase().trim();
                                path = parts[1].substring(idxSplit + 1).trim();
                                // The keyed file also becomes current, so later Path lines without
                                // a key read from it too.
                                curDssFile = dssfileIndexMap.get(key);
                                if (curDssFile == null) {
                                    throw new Exception("The index '" + key + "' is used on a DSS path specifier but has not been defined.");
                                }
                            } else {
                                path = parts[1].trim();
                            }
                            if (curDssFile == null) {
                                throw new Exception("The dss file for the gages has not been defined.");
                            }
                            // A second Path line for the same gage replaces the first.
                            curGage._dssLoc = new DssDataObject(curDssFile, path);
                            break;
                        case "timezone":
                            if (gageList.isEmpty()) {
                                throw new Exception("'Gage' line must be specified before any other portion of the gage specification");
                            }
                            curGage = gageList.get(gageList.size() - 1);
                            // "TimeZone: EST, Y" asks for DST; a second token starting with y, Y,
                            // t, T or 1 means yes. A missing second token throws and is reported
                            // as a line error.
                            subParts = parts[1].trim().split("[\\s\\,\\t]+");
                            boolean useDST = subParts[1].trim().matches("[yYtT1][\\s\\S]*");
                            curGage._tz = getTimeZone(subParts[0].trim(), useDST);
                            break;
                        case "radius":
                            if (gageList.isEmpty()) {
                                throw new Exception("'Gage' line must be specified before any other portion of the gage specification");
                            }
                            curGage = gageList.get(gageList.size() - 1);
                            // Stored on the gage in meters.
                            curGage._radiusMeters = Double.parseDouble(parts[1].trim());
                            break;
                        case "disable":
                            if (gageList.isEmpty()) {
                                throw new Exception("'Gage' line must be specified before any other portion of the gage specification");
                            }
                            curGage = gageList.get(gageList.size() - 1);
                            // Disabled gages stay in the list; without a Path they are later
                            // dropped quietly, with one they are still placed in _gages.
                            curGage._point.deletePoint(ITINPoint.POINTSTATUS.DeletedByUser);
                            break;
                        case "gridtype":
                            // A grid type already set through prep wins, and this line is skipped.
                            if (_gridType != null) {
                                _logger.log(Level.INFO, "GridType entry in control file ignored. Using value specified on command line");
                                continue;
                            }
                            try {
                                _gridType = GridType.valueOf(parts[1].trim().toLowerCase());
                            } catch (Exception e) {
                                String error = "Unrecognized 'GridType' specified.";
                                _errors.add(new ErrorMessage(Level.SEVERE, error));
                                if (_logger != null) {
                                    _logger.log(Level.SEVERE, error);
                                }
                                success = false;
                                done = true;
                            }
                            break;
                        case "gridbounds":
                            if (_gridBoundsLL != null) {
                                throw new Exception("cannot redefine the grid bounds");
                            }
                            // Four lon/lat values give two opposite corners in any order; "-100 35
                            // -95 30" is stored as min (-100, 30) and max (-95, 35).
                            subParts = parts[1].trim().split("[\\s\\,\\t]+");
                            double x1 = Degrees.decodeLL(subParts[0].trim());
                            double y1 = Degrees.decodeLL(subParts[1].trim());
                            double x2 = Degrees.decodeLL(subParts[2].trim());
                            double y2 = Degrees.decodeLL(subParts[3].trim());
                            _gridBoundsLL = new MinMaxBoxLL();
                            _gridBoundsLL.min().setLon(Math.min(x1, x2));
                            _gridBoundsLL.min().setLat(Math.min(y1, y2));
                            _gridBoundsLL.max().setLon(Math.max(x1, x2));
                            _gridBoundsLL.max().setLat(Math.max(y1, y2));
                            break;
                        case "cellsize":
                            _gridCellSizeInMeters = Double.parseDouble(parts[1].trim());
                            break;
                        case "gridorigin":
                            if (gridOrigin != null) {
                                throw new Exception("GridOrigin cannot be defined more than once.");
                            }
                            subParts = parts[1].trim().split("[\\s\\,\\t]+");
                            gridOrigin = new XYPoint(Double.parseDouble(subParts[0].trim()), Double.parseDouble(subParts[1].trim()));
                            break;
                        // GridCols fills the x extent and GridRows the y extent; NaN marks
                        // whichever has not been given yet so each can be set only once.
                        case "gridcols":
                            if (gridExtents != null && !Double.isNaN(gridExtents.getX())) {
                                throw new Exception("GridOrigin cannot be defined more than once.");
                            }
                            subParts = parts[1].trim().split("[\\s\\,\\t]+");
                            if (gridExtents == null) {
                                gridExtents = new XYPoint(Double.parseDouble(subParts[0].trim()), Double.NaN);
                            } else {
                                gridExtents.setX(Double.parseDouble(subParts[0].trim()));
                            }
                            break;
                        case "gridrows":
                            if (gridExtents != null && !Double.isNaN(gridExtents.getY())) {
                                throw new Exception("GridOrigin cannot be defined more than once.");
                            }
                            subParts = parts[1].trim().split("[\\s\\,\\t]+");
                            if (gridExtents == null) {
                                gridExtents = new XYPoint(Double.NaN, Double.parseDouble(subParts[0].trim()));
                            } else {
                                gridExtents.setY(Double.parseDouble(subParts[0].trim()));
                            }
                            break;
                        case "range":
                            try {
                                // A plain number is taken as meters; the exception path allows the
                                // word UNLIMITED as the only non-numeric value.
                                _maxRangeInMeters = Double.parseDouble(parts[1].trim());
                            } catch (Exception exInner) {
                                if (parts[1].trim().equalsIgnoreCase("UNLIMITED")) {
                                    _maxRangeInMeters = Float.MAX_VALUE;
                                } else {
                                    String error = "The line '" + line + "' is in error. Valid value must must be either a positive number or 'UNLIMITED'";
                                    _errors.add(new ErrorMessage(Level.SEVERE, error));
                                    if (_logger != null) {
                                        _logger.log(Level.SEVERE, error, exInner);
                                    }
                                    success = false;
                                    done = true;
                                }
                            }
                            break;
                        case "adjustgridfile":
                            // The file is resolved like other relative paths and, with
                            // AdjustGridPath, forms _elevationGridId after parsing.
                            elevationGridDssFile = parts[1].trim();
                            if (!FileSystems.getDefault().getPath(elevationGridDssFile).isAbsolute()) {
                                elevationGridDssFile = FileSystems.getDefault().getPath(controlFileParentDirectory,
                                        elevationGridDssFile).toString();
                            }
                            break;
                        case "adjustgridpath":
                            elevationGridDssPath = parts[1].trim();
                            break;
                        case "adjustmethod":
                            try {
                                // Must appear before any three-part Gage line for the lapse
                                // elevation check at Gage time to apply.
                                _adjustmentMethod = AdjustmentMethod.valueOf(parts[1].toLowerCase().trim());
                            } catch (Exception e) {
                                String error = "Unrecognized 'AdjustmentMethod' specified.";
                                _errors.add(new ErrorMessage(Level.SEVERE, error));
                                if (_logger != null) {
                                    _logger.log(Level.SEVERE, error);
                                }
                                success = false;
                                done = true;
                            }
                            break;
                        case "lapsemethod":
                            try {
                                // calculated needs the per-date map, so it is allocated here and
                                // only here.
                                _lapseMethod = LapseMethod.valueOf(parts[1].toLowerCase().trim());
                                if (_lapseMethod == LapseMethod.calculated) {
                                    _lapsePerDegCPerMeterCalc = new TreeMap<>();
                                }
                            } catch (Exception e) {
                                // "fixed" is accepted as another name for the constant method.
                                if (parts[1].toLowerCase().trim().equals("fixed")) {
                                    _lapseMethod = LapseMethod.constant;
                                } else {
                                    String error = "Unrecognized 'LapseMethod' specified.";
                                    _errors.add(new ErrorMessage(Level.SEVERE, error));
                                    if (_logger != null) {
                                        _logger.log(Level.SEVERE, error);
                                    }
                                    success = false;
                                    done = true;
                                }
                            }
                            break;
                        case "lapserate":
                            try {
                                _lapseDegCPerMeterConst = Double.parseDouble(parts[1].trim());
                            } catch (Exception exInner) {
                                String error = "'" + line + "' is in error: " + exInner.getMessage();
                                _errors.add(new ErrorMessage(Level.SEVERE, error));
                                if (_logger != null) {
                                    _logger.log(Level.INFO, error);
                                }
                                success = false;
                                done = true;
                            }
                            break;
                        case "weight":
                            // Only the word NEAR turns this on; any other value turns it off.
                            _useNearestGageForWeight = parts[1].trim().equalsIgnoreCase("NEAR");
                            break;
                        case "timestep":
                            // A non-integer value throws and ends parsing as a line error.
                            _timeStepMinutes = Integer.parseInt(parts[1].trim());
                            break;
                        case "timestart":
                            // A start time given through prep wins and the line is skipped.
                            if (_timespan != null && _timespan.getStartDate() != null) {
                                _logger.log(Level.INFO, "TimeStart entry in control file ignored. Using value specified on command line");
                                continue;
                            }
                            // HecTime parses the text, and its milliseconds become the begin date
                            // used only when prep gave no timespan.
                            ht = new HecTime(parts[1].trim());
                            begDate = new Date(ht.getTimeInMillis());
                            break;
                        case "timeend":
                            if (_timespan != null && _timespan.getEndDate() != null) {
                                _logger.log(Level.INFO, "TimeEnd entry in control file ignored. Using value specified on command line");
                                continue;
                            }
                            ht = new HecTime(parts[1].trim());
                            endDate = new Date(ht.getTimeInMillis());
                            break;
                        case "text":
                            if (gageList.isEmpty()) {
                                throw new Exception("'Gage' line must be specified before any other portion of the gage specification");
                            }
                            curGage = gageList.get(gageList.size() - 1);
                            // Repeated Text lines accumulate, joined by CRLF.
                            if (curGage._description == null) {
                                curGage._description = parts[1].trim();
                            } else {
                                curGage._description = curGage._description + "\r\n" + parts[1].trim();
                            }
                            break;
                        default:
                            // Unknown keys are only warnings and do not stop parsing.
                            String error = "Line ignored '" + line + "'";
                            _errors.add(new ErrorMessage(Level.WARNING, error));
                            if (_logger != null) {
                                _logger.log(Level.WARNING, error);
                            }
                    }
                } catch (Exception e) {
                    // Any exception from a line, including number format and array index errors
                    // from short values, fails the whole parse and stops reading.
                    String error = "Error processing line '" + line + "'. Error: " + e.toString();
                    _errors.add(new ErrorMessage(Level.SEVERE, error));
                    if (_logger != null) {
                        _logger.log(Level.SEVERE, error);
                    }
                    success = false;
                    done = true;
                }
            }
        } catch (IOException iOException) {
        } finally {
            try {
                br.close();
            } catch (Exception exception) {
            }
        }
        // Validation runs only after a clean read; each check below adds its own error, so all
        // problems are reported together.
        if (success) {
            // Defaults to hrap when neither prep nor the file chose a type.
            if (_gridType == null) {
                _gridType = GridType.hrap;
            }
            for (DssGage gage : gageList) {
                // A gage that is enabled but has no path is an error, yet the loop continues so
                // every such gage is reported.
                if (gage._dssLoc == null && !gage._point.isDeleted()) {
                    String error = "The gage '" + gage._point.getTag().toString() + "' does not contain a valid DSS path definition.";
                    _errors.add(new ErrorMessage(Level.SEVERE, error));
                    if (_logger != null) {
                        _logger.log(Level.SEVERE, error);
                    }
                    success = false;
                    continue;
                }
                // disabled gages without a path are left out
                if (gage._dssLoc == null) {
                    continue;
                }
                //change path interval part to time interval dependent
                String[] pathParts = DssDataObject.splitPath(gage._dssLoc.getDssPath());
                int intervalFromEPart = HecTimeSeriesBase.getIntervalFromEPart(pathParts[4]);
                if (intervalFromEPart <= 0) {
                    pathParts[4] = HecTimeSeriesBase.getEPartFromInterval(_timeStepMinutes);
                    String newPath = DssDataObject.makePath(pathParts);
                    String oldPath = gage._dssLoc.getDssPath();

                    gage._dssLoc = new DssDataObject(gage._dssLoc.getDssFileName(), newPath);
                    _logger.log(Level.FINE, "Path " + oldPath + " -> " + newPath);
                }

                // Keyed by the possibly rewritten location, which is also how retrieved series are
                // matched back to gages.
                _gages.put(gage._dssLoc, gage);
            }
            _outputTarget = determineOutputType(_dssOutOrFilemask);
            // Expanding the mask with the current date also creates the parent directories; a null
            // result means the mask cannot form a valid file name.
            String s = createOutputFileFromMaskAndDate(_dssOutOrFilemask, new Date(), new Date());
            if (_outputTarget == OutputTarget.unknown) {
                String error = "Cannot transform the Outfile value '" + _dssOutOrFilemask + "' into a valid filename";
                _errors.add(new ErrorMessage(Level.SEVERE, error));
                if (_logger != null) {
                    _logger.log(Level.SEVERE, error);
                }
                success = false;
            } else if (_outputTarget == OutputTarget.file && s == null) {
                String error = "Output to a file has been selected but the Outfile parameter is not a valid pathmask.";
                _errors.add(new ErrorMessage(Level.SEVERE, error));
                if (_logger != null) {
                    _logger.log(Level.SEVERE, error);
                }
                success = false;
            } else if (_outputTarget == OutputTarget.dss && _gridType != GridType.hrap && _gridType != GridType.shg) {
                String error = "Cannot combine writing to DSS with the grid output type of " + _gridType.toString();
                _errors.add(new ErrorMessage(Level.SEVERE, error));
                if (_logger != null) {
                    _logger.log(Level.SEVERE, error);
                }
                success = false;
            } else if (_outputTarget == OutputTarget.file && _gridType != GridType.hrap && _gridType != GridType.tin) {
                String error = "Cannot combine writing to a file with the grid output type of " + _gridType.toString();
                _errors.add(new ErrorMessage(Level.SEVERE, error));
                if (_logger != null) {
                    _logger.log(Level.SEVERE, error);
                }
                success = false;
            }
            if (_fPartOverride != null) {
                // The F part of the output template is replaced by the override through
                // DSSPathname.
                DSSPathname path = new DSSPathname(_dssPathTemplate);
                path.setFPart(_fPartOverride);
                _dssPathTemplate = path.getPathname();
            }
            // Control file times are used only when prep had no range. An end before the begin is
            // rejected, and equal begin and end are allowed.
            if (_timespan == null) {
                if (begDate != null && endDate != null) {
                    if (endDate.before(begDate)) {
                        String error = "The begin and end times for the analysis are invalid";
                        _errors.add(new ErrorMessage(Level.SEVERE, error));
                        if (_logger != null) {
                            _logger.log(Level.SEVERE, error);
                        }
                        success = false;
                    } else {
                        _timespan = new DateRange(begDate, endDate);
                    }
                } else {
                    String error = "The begin and end times for the analysis must be defined";
                    _errors.add(new ErrorMessage(Level.SEVERE, error));
                    if (_logger != null) {
                        _logger.log(Level.SEVERE, error);
                    }
                    success = false;
                }
            }
            if (_optimizeTimeWindow) {
                TimeZone tz = TimeZone.getTimeZone("GMT");
                // The window is replaced by one computed for grid output at the given step in GMT;
                // processData treats a result with both ends null as having nothing left to do.
                _timespan = DssDataObject.optimizeTimeWindowForGridOutput(
                        _timespan, _timeStepMinutes * 60000L, tz, _adjustmentMethod == AdjustmentMethod.lapse, _dssOutOrFilemask, _dssPathTemplate);
            }
            if (_gridType == GridType.hrap || _gridType == GridType.shg) {
                // This condition is false only when both lon/lat bounds and an origin or extent
                // were given, which is the conflicting case handled below. For origin (100, 200)
                // with 50 columns and 40 rows, the XY bounds become (100, 200) to (150, 240).
                // Having neither form is an error, and having an origin without both extents, or
                // extents without an origin, is another.
                if ((gridOrigin == null && gridExtents == null) || _gridBoundsLL == null) {
                    if (gridOrigin != null && gridExtents != null) {
                        if (Double.isNaN(gridExtents.getX()) || Double.isNaN(gridExtents.getY())) {
                            String error = "If either the GridCols or GridRows is defined then both must be.";
                            _errors.add(new ErrorMessage(Level.SEVERE, error));
                            if (_logger != null) {
                                _logger.log(Level.SEVERE, error);
                            }
                            success = false;
                        } else {
                            IXYPoint p1 = new XYPoint(gridOrigin.getX(), gridOrigin.getY());
                            IXYPoint p2 = new XYPoint(gridOrigin.getX() + gridExtents.getX(), gridOrigin.getY() + gridExtents.getY());
                            _gridBoundsXY = new MinMaxBox(p1, p2);
                        }
                    } else if (gridOrigin == null && gridExtents == null) {
                        if (_gridBoundsLL == null) {
                            String error = "Either the GridBounds or the GridOrigin, GridRows, GridCols must be defined.";
                            _errors.add(new ErrorMessage(Level.SEVERE, error));
                            if (_logger != null) {
                                _logger.log(Level.SEVERE, error);
                            }
                            success = false;
                        }
                    } else {
                        String error = "If the GridOrigin is defined then both the GridRows and GridCols must be defined also.";
                        _errors.add(new ErrorMessage(Level.SEVERE, error));
                        if (_logger != null) {
                            _logger.log(Level.SEVERE, error);
                        }
                        success = false;
                    }

                } else {
                    String error = "The grid bounds can either be defined in coordinates of the grid or lon/lat but not both.";
                    _errors.add(new ErrorMessage(Level.SEVERE, error));
                    if (_logger != null) {
                        _logger.log(Level.SEVERE, error);
                    }
                    success = false;
                }
                // Default cell sizes are filled only for the regular grid types; a CellSize line
                // is accepted without complaint only for shg.
                if (Double.isNaN(_gridCellSizeInMeters)) {
                    if (_gridType == GridType.hrap) {
                        _gridCellSizeInMeters = 4000.0;
                    } else if (_gridType == GridType.shg) {
                        _gridCellSizeInMeters = Tin2Trn.SHGCELLSIZEINMETERS;
                    }
                } else if (_gridType != GridType.shg) {
                    _logger.log(Level.INFO, "CellSize entry in control file ignored. Only aplicable when GridType is SHG.");
                }
            }
            // Lapse adjustment needs every enabled gage's elevation, because the elevation is
            // multiplied by the lapse rate at each gage.
            if (_adjustmentMethod == AdjustmentMethod.lapse) {
                for (DssGage gage : _gages.values()) {
                    if (gage._point.isDeleted()) {
                        continue;
                    }
                    if (Double.isNaN(gage._elevationInMeters)) {
                        String error = "When using the 'lapse' adjustment method, all gages must have an elevation defined. The gage '" + gage._point.getTag().toString() + "' does not.";
                        _errors.add(new ErrorMessage(Level.SEVERE, error));
                        if (_logger != null) {
                            _logger.log(Level.SEVERE, error);
                        }
                        success = false;
                    }
                }
            }

            // Built even when the file or path lines were absent; it is read only when an
            // adjustment method is used.
            _elevationGridId = new DssDataObject(elevationGridDssFile, elevationGridDssPath);
        }

        return success;
    }

    /**
     * Expanding the name with the current date separates the two targets: "out.dss" comes back
     * unchanged and gives dss, a name containing %...% wildcards changes and gives file, and a
     * null expansion gives unknown.
     */
    private OutputTarget determineOutputType(String dssOutOrFilemask) {
        String test = PatternMatch.getStringFromPattern(dssOutOrFilemask, new Date(), new Date());
        return test == null ? OutputTarget.unknown : dssOutOrFilemask.equals(test) ? OutputTarget.dss : OutputTarget.file;
    }

    /**
     * Builds a name showing the whole span written. A wildcard containing "s:" is the start date;
     * any other wildcard is taken as the end date. With only one of them, the missing one is
     * created with the same date format and inserted after "%-%" next to the existing one. With
     * none, the default "%s:ddMMMyyyy_HHmm%-%e:ddMMMyyyy_HHmm%" is put before the file name. The
     * result is expanded with _timespanFinal.
     */
    private String createAggregateFilename() throws Exception {
        String startWildcard = null;
        String endWildcard = null;
        File f1 = new File(_dssOutOrFilemask);
        File f2 = null;
        List<PatternMatch.StringParts> parts = PatternMatch.parseStringAndIdentifyWildcards(f1.getName());
        for (PatternMatch.StringParts sp : parts) {
            if (sp._isWildCard && sp._part.contains("s:")) {
                startWildcard = sp._part;
            } else if (sp._isWildCard) {
                endWildcard = sp._part;
            }
        }
        if (startWildcard != null && endWildcard != null) {
            f2 = f1;
        } else if (startWildcard != null) {
            endWildcard = "e:" + startWildcard.substring(2);
            f2 = new File(f1.getParent(), f1.getName().replace(startWildcard, startWildcard + "%-%" + endWildcard));
        } else if (endWildcard != null) {
            if (endWildcard.startsWith("e:")) {
                startWildcard = "s:" + endWildcard.substring(2);
            } else {
                startWildcard = "s:" + endWildcard;
            }
            f2 = new File(f1.getParent(), f1.getName().replace(endWildcard, startWildcard + "%-%" + endWildcard));
        } else {
            f2 = new File(f1.getParent(), "%s:ddMMMyyyy_HHmm%-%e:ddMMMyyyy_HHmm%" + f1.getName());
        }
        return PatternMatch.getStringFromPattern(f2.getAbsolutePath(), _timespanFinal.getStartDate(), _timespanFinal.getEndDate());
    }

    /**
     * Expands the mask for the given window, creates the directories it needs and returns the
     * canonical path. Any exception, such as a null expansion, gives null, which the parser
     * reports as an invalid path mask.
     */
    private String createOutputFileFromMaskAndDate(String filemask, Date sDate, Date eDate) {
        String fileName = PatternMatch.getStringFromPattern(filemask, sDate, eDate);
        try {
            File file = new File(fileName);
            File dir = file.getParentFile();
            dir.mkdirs();
            return file.getCanonicalPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves a zone name and forces its DST behaviour to match the request. When DST is unwanted
     * but observed, it uses a fixed-offset zone named with "_NO_DST". When DST is wanted but not
     * observed, it clones the first available zone with the same raw offset that does observe DST,
     * renamed with "_WITH_DST". Both variants are cached and reused by offset, and the second case
     * throws when no such zone exists.
     */
    private TimeZone getTimeZone(String tzString, boolean usesDst) throws Exception {
        TimeZone tz = TimeZone.getTimeZone(tzString);
        //if DST is not wanted but the zone observes it, use a fixed offset zone
        if ((usesDst == false) && tz.observesDaylightTime()) {
            //check cached time zones to see if we have one which does not adhere to daylight savings time.
            for (TimeZone tzCached : _cachedTimeZones) {
                if (tzCached.useDaylightTime() == false && tzCached.getRawOffset() == tz.getRawOffset()) {
                    return tzCached;
                }
            }
            //cache the one we created
            tz = new SimpleTimeZone(tz.getRawOffset(), tzString + "_NO_DST");
            _cachedTimeZones.add(tz);
        } // if DST is wanted but the zone does not observe it, find one with the same offset that does
        else if (usesDst == true && tz.observesDaylightTime() == false) {
            //check cached time zones to see if we have one which adheres to daylight savings time with the same zone offset
            for (TimeZone tzCached : _cachedTimeZones) {
                if (tzCached.useDaylightTime() && tzCached.getRawOffset() == tz.getRawOffset()) {
                    return tzCached;
                }
            }
            // use the first available time zone that has the same raw offset, and observes DST
            String[] tzids = TimeZone.getAvailableIDs(tz.getRawOffset());
            tz = null;
            boolean found = false;
            for (String tzid : tzids) {
                TimeZone tz2 = TimeZone.getTimeZone(tzid);
                if (tz2.observesDaylightTime()) {
                    tz = (TimeZone) tz2.clone();
                    tz.setID(tzString + "_WITH_DST");
                    found = true;
                    break;
                }
            }

            if (!found) {
                throw new Exception("Cannot create a compatible time zone for '" + tzString + "' that honors daylight savings time.");
            }
            _cachedTimeZones.add(tz);
        } //otherwise the requested zone itself must have been found
        else if (!tz.getID().equalsIgnoreCase(tzString)) {
            // TimeZone.getTimeZone returns GMT for an unknown ID, so an ID that does not match the
            // request means the name was not recognised.
            throw new Exception("Cannot find the time zone '" + tzString + "'.");
        }
        return tz;
    }

    @Override
    public String toString() {
        // Multi-line summary of the parsed settings followed by each gage's own description, using
        // the platform line separator.
        StringBuilder sb = new StringBuilder();
        String lineEnd = System.getProperty("line.separator");
        sb.append("DssIn: ").append(_dssIn).append(lineEnd);
        sb.append("DssOut: ").append(_dssOutOrFilemask).append(lineEnd);
        sb.append("Elevation/Bias Grid: ").append(_elevationGridId).append(lineEnd);
        sb.append("TimeSpan: ").append(_timespan.toString()).append(lineEnd);
        sb.append("AdjustGridPath: ").append(_dssPathTemplate).append(lineEnd);
        sb.append("TimeStep: ").append(_timeStepMinutes).append(lineEnd);
        sb.append("UseNearestGageForWeight: ").append(_useNearestGageForWeight).append(lineEnd);
        sb.append("Range: ").append(Double.isNaN(_maxRangeInMeters) ? "Unlimited" : _maxRangeInMeters).append(lineEnd);
        sb.append("AdjustMethod: ").append(_adjustmentMethod.toString().toUpperCase()).append(lineEnd);
        if (_adjustmentMethod == AdjustmentMethod.lapse) {
            sb.append("LapseMethod: ").append(_lapseMethod.toString().toUpperCase()).append(lineEnd);
            if (_lapseMethod == LapseMethod.constant) {
                sb.append("LapseRate: ").append(_lapseDegCPerMeterConst).append(lineEnd);
            }
        }
        sb.append("GridType: ").append(_gridType.toString().toUpperCase()).append(lineEnd);
        sb.append("CellSize: ").append(_gridCellSizeInMeters).append(lineEnd);
        if (_gridBoundsXY != null) {
            sb.append("GridBounds: ").append(_gridBoundsXY.toString()).append(lineEnd);
        } else if (_gridBoundsLL != null) {
            sb.append("GridBounds: ").append(_gridBoundsLL.toString()).append(" (lon lat)").append(lineEnd);
        }
        sb.append("OutputUnits: ").append(_outputUnits).append(lineEnd);
        sb.append("OutputParameter: ").append(_outputParameter).append(lineEnd);
        sb.append("OutputDataType: ").append(_outputDataType).append(lineEnd);
        sb.append("GageCount: ").append(_gages.size()).append(lineEnd).append(lineEnd);
        for (DssGage g : _gages.values()) {
            sb.append(g.toString()).append(lineEnd);
        }
        return sb.toString();
    }

    /**
     * Converts every series in place to the units used for computation: F and C become C, and
     * everything else becomes the best match for mm, so a series in inches becomes mm with 1.0
     * turning into 25.4. Only values that RMAConst accepts as valid are converted, which leaves
     * missing-value markers untouched. The first conversion failure returns false after logging.
     */
    private boolean convertHyetographToComputationUnits(Map<DssDataObject, TimeSeriesContainer> rawHyetographs, Logger logger, List<ErrorMessage> errors) {
        StringBuilder sb = new StringBuilder();
        String currentUnits = null;
        for (Map.Entry<DssDataObject, TimeSeriesContainer> rawHyetograph : rawHyetographs.entrySet()) {
            String fromUnits = Units.getBestMatch(rawHyetograph.getValue().units);
            if (fromUnits.equalsIgnoreCase("F")) {
                currentUnits = "C";
            } else if (fromUnits.equalsIgnoreCase("C")) {
                currentUnits = "C";
            } else {
                currentUnits = Units.getBestMatch("mm");
            }
            if (!fromUnits.equals(currentUnits)) {
                // The units label is changed before the values, so a failure partway leaves a
                // series labelled in the new units.
                rawHyetograph.getValue().units = currentUnits;
                int i = 0;
                try {
                    for (i = 0; i < rawHyetograph.getValue().values.length; i++) {
                        if (RMAConst.isValidValue(rawHyetograph.getValue().values[i])) {
                            rawHyetograph.getValue().values[i] = Units.convertUnits(rawHyetograph.getValue().values[i], fromUnits, currentUnits);
                        }
                    }
                } catch (Exception exception) {
                    sb.append("Fatal error converting units from '" + fromUnits + "' to '" + currentUnits);
                    logger.log(Level.SEVERE, sb.toString(), exception);
                    errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs the data pipeline on the settings from the control file and returns false at the first
     * fatal step or on cancellation, recording a reason in _errors. Stages report progress at
     * fixed percentages: 5, 10, 15, 20 and 25 for setup, then 50 to 100 across the time windows.
     * Each time window is interpolated onto the output points, adjusted and written as soon as it
     * is done, so a failure midway leaves the earlier outputs in place and listed in
     * _pathsCreated.
     */
    private boolean processData() {
        StringBuilder sb = new StringBuilder();
        // It is possible to pass a date range to the main routine and the time window optimized
        if (_timespan.getStartDate() == null && _timespan.getEndDate() == null) {
            _logger.log(Level.OFF, "All grids processed for optimized timespan");
            return true;
        }
        _progressEvent.setCurrentIndex(5);
        _progressEvent.setProgressMessageToDisplay("Validating input data...");
        sendStatusEvent(_progressEvent);

        // Gage coordinates are converted in place before they are copied into the series, so the
        // triangulation uses the converted positions.
        convertGagesToWGS84();

        List<DssDataObject> paths = new ArrayList<>();
        for (DssDataObject gage : _gages.keySet()) {
            paths.add(gage);
        }
        // Each path carries its gage's time zone so that retrieval can shift the series onto one
        // time base.
        Map<DssDataObject, TimeZone> hyetographTimeZones = new HashMap<>();
        for (Map.Entry<DssDataObject, DssGage> gage : _gages.entrySet()) {
            hyetographTimeZones.put(gage.getKey(), gage.getValue()._tz);
        }
        if (_cancel != null && _cancel.get()) {
            _logger.log(Level.OFF, "Task Cancelled");
            _errors.add(new ErrorMessage(Level.INFO, "Task Cancelled"));
            return false;
        }
        _logger.log(Level.OFF, "*********************************************************************************************");
        _logger.log(Level.OFF, "Retrieving Hyetographs");
        _progressEvent.setCurrentIndex(10);
        _progressEvent.setProgressMessageToDisplay("Retrieving Hyetographs...");
        sendStatusEvent(_progressEvent);

        Map<DssDataObject, TimeSeriesContainer> rawHyetographs = new HashMap<>();
        // Fills rawHyetographs with the series keyed by the same DssDataObject keys as _gages.
        if (!HyetographAdjustmentHelper.retrieveHyetographs(paths, _timespan, rawHyetographs, hyetographTimeZones, _logger, _errors, _cancel, false)) {
            sb.setLength(0);
            sb.append("Fatal error retrieving and processing hyetographs from DSS in routine");
            _logger.log(Level.SEVERE, sb.toString());
            _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            return false;
        }
        _logger.log(Level.OFF, "Retrieving Hyetographs succeeded\n");
        if (_cancel != null && _cancel.get()) {
            _logger.log(Level.OFF, "Task Cancelled");
            _errors.add(new ErrorMessage(Level.INFO, "Task Cancelled"));
            return false;
        }
        _progressEvent.setCurrentIndex(15);
        _progressEvent.setProgressMessageToDisplay("Processing Hyetographs...");
        sendStatusEvent(_progressEvent);

        //Move point data into previously retrieved hyetographs
        for (Map.Entry<DssDataObject, TimeSeriesContainer> rawHyetograph : rawHyetographs.entrySet()) {
            DssGage gage = _gages.get(rawHyetograph.getKey());
            rawHyetograph.getValue().coordinateSystem = LATLONCOORDSYSTEM;
            rawHyetograph.getValue().xOrdinate = gage._point.getLon();
            rawHyetograph.getValue().yOrdinate = gage._point.getLat();
        }

        if (!convertHyetographToComputationUnits(rawHyetographs, _logger, _errors)) {
            return false;
        }
        // The first series' units are taken for all. Since every series was mapped to either C or
        // mm, the gages must all measure the same kind of quantity.
        String currentUnits = rawHyetographs.values().iterator().next().units;

        _logger.log(Level.OFF, "*********************************************************************************************");
        _logger.log(Level.OFF, "Converting hyetographs to incremental");
        Map<DssDataObject, IncrementalHyetograph> incrementalHyetographs = new HashMap<>();
        // Builds a per-time-step IncrementalHyetograph for each path; the raw map is dropped
        // afterwards to free its memory.
        if (!HyetographAdjustmentHelper.convertToIncremental(null, 1.0, rawHyetographs, hyetographTimeZones, incrementalHyetographs, _logger, _errors)) {
            sb.setLength(0);
            sb.append("Fatal error converting hyetographs to incremental");
            _logger.log(Level.SEVERE, sb.toString());
            _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            return false;
        }
        rawHyetographs = null;
        _logger.log(Level.OFF, "Converson to incremental succeeded\n");
        if (_cancel != null && _cancel.get()) {
            _logger.log(Level.OFF, "Task Cancelled");
            _errors.add(new ErrorMessage(Level.INFO, "Task Cancelled"));
            return false;
        }
        _logger.log(Level.OFF, "*********************************************************************************************");
        _logger.log(Level.OFF, "Checking consistency of data");
        // Clamps negative precipitation increments to zero before any bias division.
        qcData(incrementalHyetographs, _logger, _errors);

        if (_adjustmentMethod == AdjustmentMethod.bias) {
            _logger.log(Level.OFF, "*********************************************************************************************");
            _logger.log(Level.OFF, "Unbiasing hyetograph data using bias technique");
            _progressEvent.setCurrentIndex(20);
            _progressEvent.setProgressMessageToDisplay("Unbiasing Hyetographs using elevation grid...");
            sendStatusEvent(_progressEvent);

            // Divides each gage's increments by the bias grid value at its location, and may drop
            // gages outside the grid.
            if (!unbiasHyetographsUsingBiasMethod(incrementalHyetographs, true, _logger, _cancel)) {
                sb.setLength(0);
                sb.append("Fatal error attempting to remove the bias from the given time series information using the bias method");
                _logger.log(Level.SEVERE, sb.toString());
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
        } else if (_adjustmentMethod == AdjustmentMethod.lapse) {
            _logger.log(Level.OFF, "*********************************************************************************************");
            _logger.log(Level.OFF, "Unbiasing temperature data using lapse technique");
            _progressEvent.setCurrentIndex(20);
            _progressEvent.setProgressMessageToDisplay("Unbiasing temperature data using lapse technique...");
            sendStatusEvent(_progressEvent);
            // Moves each gage temperature to its value at zero elevation, so the interpolation is
            // done without the elevation effect.
            if (!unbiasHyetographsUsingLapseMethod(incrementalHyetographs, _logger, _cancel)) {
                sb.setLength(0);
                sb.append("Fatal error attempting to remove the bias from the given time series information using the lapse method");
                _logger.log(Level.SEVERE, sb.toString());
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
        }

        if (_cancel != null && _cancel.get()) {
            _logger.log(Level.OFF, "Task Cancelled");
            _errors.add(new ErrorMessage(Level.INFO, "Task Cancelled"));
            return false;
        }
        _progressEvent.setCurrentIndex(25);
        _progressEvent.setProgressMessageToDisplay("Creating output grid template...");
        sendStatusEvent(_progressEvent);

        ITINGrid outputTin = null;
        if (_gridType == GridType.hrap) {
            // HRAP uses an Lfm conversion; bounds given in lon/lat are turned into grid-cell XY
            // through it, with a unit cell size.
            Lfm lfm = new Lfm(40.0);
            if (_gridBoundsLL != null) {
                lfm.getCellSizeInMeters();
                _gridBoundsXY = _gridBoundsLL.getMinMaxBoxInGivenCoordSystem(true, lfm, new XYPoint(1, 1));
            }
            try {
                // Only DSS output passes a storage object to the skeleton; file output sets one
                // for each window later.
                outputTin = Tin2Trn.makeSkeletonGridHRAP(_gridBoundsXY, lfm.getCellSizeInMeters(), currentUnits, _timespan, _outputTarget == OutputTarget.dss ? new DssDataObject(_dssOutOrFilemask, _dssPathTemplate) : null, "METVUG2T", null, ITINMetaData.DATATYPECODE.UnknownDataType);
            } catch (Exception exception) {
                sb.setLength(0);
                sb.append("Fatal error attempting to create a base HRAP grid.");
                _logger.log(Level.SEVERE, sb.toString(), exception);
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
        } else if (_gridType == GridType.shg) {
            AlbersEqualArea aea = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);
            if (_gridBoundsLL != null) {
                // SHG bounds given in lon/lat are converted with a meters-based Albers projection
                // and the SHG cell size.
                _gridBoundsXY = _gridBoundsLL.getMinMaxBoxInGivenCoordSystem(true, aea, new XYPoint(_gridCellSizeInMeters, _gridCellSizeInMeters));
            }
            try {
                outputTin = Tin2Trn.makeSkeletonGridSHG(_gridBoundsXY, _gridCellSizeInMeters, currentUnits, _timespan, null, "METVUG2T", null, ITINMetaData.DATATYPECODE.UnknownDataType);
            } catch (Exception exception) {
                sb.setLength(0);
                sb.append("Fatal error attempting to create a base SHG grid.");
                _logger.log(Level.SEVERE, sb.toString(), exception);
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
        }
        _progressEvent.setCurrentIndex(30);
        _progressEvent.setProgressMessageToDisplay("Adjusting cross-correlating hyetographs...");
        sendStatusEvent(_progressEvent);
        // For regular grids, and according to the log message, this extends the gage data so it
        // covers the whole output grid, which later allows every output point to fall inside a
        // triangle.
        if (_extrapolateOutsideConvexHull && outputTin != null) {
            _logger.log(Level.OFF, "*********************************************************************************************");
            _logger.log(Level.OFF, "Adjusting data extents to encompass TIN/grid");
            if (!HyetographAdjustmentHelper.checkConvexHull(incrementalHyetographs, outputTin, _cc, true, _logger, _errors, _cancel)) {
                sb.setLength(0);
                sb.append("Fatal error extending hyetograph onverting hyetographs to incremental");
                _logger.log(Level.SEVERE, sb.toString());
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
        }

        Map<DssDataObject, IncrementalHyetograph> outputHyetographs = new HashMap<>();
        Map<ITINPoint, IncrementalHyetograph> hyetTinPoint2HyetXref = new HashMap<>();
        _logger.log(Level.OFF, "*********************************************************************************************");
        _logger.log(Level.OFF, "Triangulating time series data to estimate missing.");
        // Fills outputHyetographs from the incremental ones, estimating missing values across
        // gages by triangulation, as the log line describes.
        if (!HyetographAdjustmentHelper.adjustHyetographs(null, incrementalHyetographs, outputHyetographs, _cc, _logger, _errors, _cancel)) {
            sb.setLength(0);
            sb.append("Fatal error adjusting hyetographs to each other");
            _logger.log(Level.SEVERE, sb.toString());
            _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            return false;

        }

        // Precipitation is made cumulative, so each window later takes the difference of two
        // totals. Lapse-adjusted temperatures stay as values at single times.
        if (_adjustmentMethod != AdjustmentMethod.lapse) {
            if (!HyetographAdjustmentHelper.correlateHyetographs(incrementalHyetographs, outputHyetographs, _logger, _errors)) {
                sb.setLength(0);
                sb.append("Fatal error correlating the adjusted hyetographs to the orginal ones.");
                _logger.log(Level.SEVERE, sb.toString());
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;

            }

            //Convert incremental data to cumulative data
            if (!HyetographAdjustmentHelper.convertToCumulative(outputHyetographs, _logger, _errors)) {
                sb.setLength(0);
                sb.append("Fatal error creating mass curves.");
                _logger.log(Level.SEVERE, sb.toString());
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
        }

        _logger.log(Level.OFF, "*********************************************************************************************");
        _logger.log(Level.OFF, "Projecting requested TIN/grid onto hyetograph TIN.");

        _progressEvent.setCurrentIndex(35);
        _progressEvent.setProgressMessageToDisplay("Projecting hyetographs onto output TIN grid...");
        sendStatusEvent(_progressEvent);

        //Create a TIN from the hyetograph points
        ArrayList<ITINPoint> pnts = new ArrayList<>();
        for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : outputHyetographs.entrySet()) {
            ITINPoint pnt = new TINPoint(hyet.getValue()._pnt.getLon(), hyet.getValue()._pnt.getLat(), 0, (short) 0, hyet.getValue()._name);
            pnts.add(pnt);
            hyetTinPoint2HyetXref.put(pnt, hyet.getValue());
        }
        ITINGrid hyetTin = new TINGrid(pnts);

        Triangle[] trianglesOnHyetTinForOutputTin = null;
        double[] biasGridValueForOutputTin = null;

        // For TIN output the output vertices sit at the same gage locations but are separate point
        // objects, so setting output z values does not disturb hyetTin.
        if (_gridType == GridType.tin) {
            pnts = new ArrayList<>();
            for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : outputHyetographs.entrySet()) {
                ITINPoint pnt = new TINPoint(hyet.getValue()._pnt.getLon(), hyet.getValue()._pnt.getLat(), 0, hyet.getValue()._name);
                pnts.add(pnt);
            }
            try {
                ITINMetaData metaData = new TINDataFileHeaderV1V2();
                metaData.setDataOrigin("GAGE2TIN");
                metaData.setDataType(_adjustmentMethod == AdjustmentMethod.lapse ? "Temperature" : "Precip");
                metaData.setDataTypeCode(_adjustmentMethod == AdjustmentMethod.lapse ? ITINMetaData.DATATYPECODE.UnknownDataType : ITINMetaData.DATATYPECODE.RainfallData);

                outputTin = new TINGrid(pnts);
                outputTin.setTINMetaData(metaData);
                outputTin.setGridZUnits(UnitConversion.UNITS.UnitsFromString(currentUnits));
                outputTin.getTINMetaData().setZUnits(currentUnits);
            } catch (Exception exception) {
                sb.setLength(0);
                sb.append("Error: Cannot create output TIN. Reason: ").append(exception.getMessage());
                _logger.log(Level.SEVERE, sb.toString(), exception);
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
            try {
                // The output TIN is triangulated once here; inside the loop it is triangulated
                // again only when point statuses change.
                outputTin.triangulate(false, _cc);
            } catch (Exception exception) {
                sb.setLength(0);
                sb.append("Error: Cannot triangulate output TIN. Reason: ").append(exception.getMessage());
                _logger.log(Level.SEVERE, sb.toString(), exception);
                _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                return false;
            }
        }

        try {
            hyetTin.triangulate(false, _cc);
            //0. compute list of triangles per point
            if (outputTin != null) {
                // For each output point, the gage-TIN triangle containing it, or null when it is
                // outside; this is computed once and reused for every time window.
                trianglesOnHyetTinForOutputTin = hyetTin.getTriangleForPoints(outputTin.getTinPoints(), _cc);
            }
            // With extrapolation on, every output point should have a triangle, so a single null
            // is fatal.
            if (_extrapolateOutsideConvexHull) {
                for (Triangle t : trianglesOnHyetTinForOutputTin) {
                    if (t == null) {
                        sb.setLength(0);
                        sb.append("Error: a projected point is outside of the extrapolated gage set TIN.");
                        _logger.log(Level.SEVERE, sb.toString());
                        _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        return false;
                    }
                }
            }

            if (_biasOrLapseImage != null && outputTin != null) {
                // The bias or elevation value at each output point is sampled once, with NaN for
                // points outside that grid; the count of such points is logged only when
                // extrapolating.
                Triangle[] trianglesOnBiasGridForOutputTin = _biasOrLapseImage.getTriangleForPoints(outputTin.getTinPoints(), _cc);
                biasGridValueForOutputTin = new double[outputTin.getTinPoints().size()];

                int outOfBiasGridTinCount = 0;
                for (int i = 0; i < trianglesOnBiasGridForOutputTin.length; i++) {
                    if (trianglesOnBiasGridForOutputTin[i] == null) {
                        biasGridValueForOutputTin[i] = Double.NaN;
                        if (_extrapolateOutsideConvexHull) {
                            sb.setLength(0);
                            sb.append("Warning. Point '").append(outputTin.getTinPoints().get(i).toString()).append("' is outside of the bias tin. Grid Cell will be set to out of bounds.");
                            _logger.log(Level.FINE, sb.toString());
                            outOfBiasGridTinCount++;
                        }
                    } else {
                        biasGridValueForOutputTin[i] = trianglesOnBiasGridForOutputTin[i].calculateZValue(outputTin.getTinPoints().get(i), _cc);
                    }
                }
                sb.setLength(0);
                sb.append("Number of output grid cells that are out of bounds: ").append(outOfBiasGridTinCount);
                _logger.log(Level.INFO, sb.toString());
            }
        } catch (Exception exception) {
            sb.setLength(0);
            sb.append("Fatal error computing TIN intersections bewtween gage and output grids..");
            _logger.log(Level.SEVERE, sb.toString(), exception);
            _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            return false;
        }

        _logger.log(Level.OFF, "*********************************************************************************************");
        _logger.log(Level.OFF, "Creating requested TIN/grids.");

        // The time loop uses the second half of the progress bar, from 50 up to the maximum of
        // 100.
        double progressBarStartForLoop = 50.0;
        _progressEvent.setCurrentIndex(((int) progressBarStartForLoop));
        _progressEvent.setProgressMessageToDisplay("Creating TIN ouptut grids...");
        sendStatusEvent(_progressEvent);

        //Loop data in time windows, create TINs and store results
        DateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
        Date d1 = new Date(_timespan.getStartDate().getTime());
        Date d2 = new Date();
        StringBuilder sb2 = new StringBuilder();
        if (_adjustmentMethod == AdjustmentMethod.lapse) {
            d2.setTime(d1.getTime());
        } else {
            d2.setTime(d1.getTime() + _timeStepMinutes * 1000L * 60);
        }
        try {
            String lastSaveFileName = null;
            // From 00:00 to 03:00 at 60 minutes, precipitation gives windows 00-01, 01-02 and
            // 02-03 (three images), while lapse gives instants 00, 01, 02 and 03 (four images).
            while (!d2.after(_timespan.getEndDate())) {
                if (_cancel != null && _cancel.get()) {
                    _logger.log(Level.OFF, "Task Cancelled");
                    _errors.add(new ErrorMessage(Level.INFO, "Task Cancelled"));
                    return false;
                }
                sb.setLength(0);
                if (d1.equals(d2)) {
                    sb.append("Creating output TIN/Grid for time ").append(sdf.format(d2)).append(".  ");
                } else {
                    sb.append("Creating output TIN/Grid for timespan ").append(sdf.format(d1)).append(" to ").append(sdf.format(d2)).append(".  ");
                }

                // Fraction of the run reached by d2: at the 02:00 window of a 00:00 to 03:00 run
                // the ratio is 2/3, so the index becomes 50 + 50 * 0.667, or 83.
                double progressBarRatio = ((double) (d2.getTime() - _timespan.getStartDate().getTime())) / ((double) (_timespan.getEndDate().getTime() - _timespan.getStartDate().getTime()));
                _progressEvent.setCurrentIndex(((int) (progressBarStartForLoop + (_progressEvent.getMaxIndex() - progressBarStartForLoop) * progressBarRatio)));
                _progressEvent.setProgressMessageToDisplay(sb.toString());
                sendStatusEvent(_progressEvent);

                boolean noDataForTimespan = false;
                for (ITINPoint pnt : hyetTin.getTinPoints()) {
                    IncrementalHyetograph hyet = hyetTinPoint2HyetXref.get(pnt);
                    try {
                        if (d1.equals(d2)) {
                            // A date missing from a series makes get return null, and unboxing it
                            // throws; the catch turns that into a skipped window.
                            double v = hyet._values.get(d2);
                            pnt.setZ(v);
                        } else {
                            double v1 = hyet._values.get(d1);
                            double v2 = hyet._values.get(d2);
                            // The difference of totals gives the amount in the window: 12.0 at d2
                            // minus 10.5 at d1 is 1.5.
                            pnt.setZ(v2 - v1);  // for cumulative
                        }
                    } catch (Exception e) {
                        noDataForTimespan = true;
                        break;
                    }
                }

                if (noDataForTimespan) {
                    sb.setLength(0);
                    if (d1.equals(d2)) {
                        sb.append("Skipping grid generation. No data for time ").append(sdf.format(d1)).append(" to ").append(sdf.format(d2));
                    } else {
                        sb.append("Skipping grid generation. No data for timespan ").append(sdf.format(d1)).append(" to ").append(sdf.format(d2));
                    }
                    _logger.log(Level.WARNING, sb.toString());
                    _errors.add(new ErrorMessage(Level.WARNING, sb.toString()));

                    // Both ends advance by one step so the windows stay aligned after a skip.
                    d1.setTime(d1.getTime() + _timeStepMinutes * 1000L * 60);
                    d2.setTime(d2.getTime() + _timeStepMinutes * 1000L * 60);
                    continue;
                }

                //project TIN from hyet onto TIN or Grid

                boolean retriangulate = false;
                // Each output point takes the value interpolated in its triangle, or NaN when it
                // has none. Point status is set here only when no adjustment is used; the bias and
                // lapse methods set it themselves after applying their grid values.
                for (int i = 0; i < outputTin.getTinPoints().size(); i++) {
                    if (trianglesOnHyetTinForOutputTin[i] == null) {
                        outputTin.getTinPoints().get(i).setZ(Double.NaN);
                        if (_adjustmentMethod == AdjustmentMethod.none) {
                            if (outputTin.getTinPoints().get(i).getPointStatus() != ITINPoint.POINTSTATUS.OutOfBounds) {
                                retriangulate = true;
                            }
                            outputTin.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
                        }
                    } else {
                        double d = trianglesOnHyetTinForOutputTin[i].calculateZValue(outputTin.getTinPoints().get(i), _cc);
                        outputTin.getTinPoints().get(i).setZ(d);
                        if (_adjustmentMethod == AdjustmentMethod.none) {
                            if (outputTin.getTinPoints().get(i).getPointStatus() != ITINPoint.POINTSTATUS.Active) {
                                retriangulate = true;
                            }
                            outputTin.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
                        }
                    }

                }
                sb2.setLength(0);
                sb2.append(sdf.format(d1)).append(" to ").append(sdf.format(d2));
                outputTin.getTINMetaData().setTitle(sb2.toString());

                outputTin.getTINMetaData().setDataOrigin("MPVT_M03");
                // Hull and header fields are refreshed from the new z values before the storage
                // object is chosen.
                outputTin.computeHullExtent(true, false);
                outputTin.getTINMetaData().updateMetaDataFromGrid(outputTin);
                outputTin.getTINMetaData().setImageBegTime(new Date(d1.getTime()));
                outputTin.getTINMetaData().setImageEndTime(new Date(d2.getTime()));

                //keep track of the adjusted time window
                if (_timespanFinal.getStartDate() == null || d1.before(_timespanFinal.getStartDate())) {
                    _timespanFinal.setStartDate(new Date(d1.getTime()));
                }
                if (_timespanFinal.getEndDate() == null || d2.after(_timespanFinal.getEndDate())) {
                    _timespanFinal.setEndDate(new Date(d2.getTime()));
                }

                Object saveObj = null;
                if (_outputTarget == OutputTarget.file) {
                    saveObj = createOutputFileFromMaskAndDate(_dssOutOrFilemask, d1, d2);
                    // Two consecutive windows expanding to the same file name mean the mask's date
                    // fields are coarser than the time step, such as a day-only mask with hourly
                    // steps, which would overwrite output.
                    if (lastSaveFileName != null && lastSaveFileName.equals((String) saveObj)) {
                        sb.append("\r\nFatal error. The path mask ").append(_dssOutOrFilemask).append(" specified will not support the time step interval specified in the control file and will result in multiple TINs being written to the same output file.");
                        _logger.log(Level.SEVERE, sb.toString());
                        _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        return false;

                    }
                    lastSaveFileName = (String) saveObj;
                } else {
                    String newPath = DssDataObject.createDssPathForDates(_dssPathTemplate, d1, d2);
                    saveObj = new DssDataObject(_dssOutOrFilemask, newPath);
                }
                outputTin.getTINMetaData().setStorageObject(saveObj);
                // The window advances before the adjustment, so the lapse call subtracts one step
                // from d2 to get back this window's date (equal to d1 for lapse windows).
                d1.setTime(d1.getTime() + _timeStepMinutes * 1000L * 60);
                d2.setTime(d2.getTime() + _timeStepMinutes * 1000L * 60);

                //reapply the bias or lapse adjustment if requested
                if (_adjustmentMethod == AdjustmentMethod.bias) {
                    // Multiplies the interpolated, bias-free value by the bias at each output
                    // point.
                    BiasResult br = biasTINUsingBiasMethod(outputTin, biasGridValueForOutputTin, _logger, _cancel);
                    if (!br._success) {
                        sb.append("\r\nFatal error attempting to remove the bias from the given time series information using the bias method.");
                        _logger.log(Level.SEVERE, sb.toString());
                        _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        return false;
                    }
                    retriangulate = br._retriangulate;
                } else if (_adjustmentMethod == AdjustmentMethod.lapse) {
                    BiasResult br = biasTINUsingLapseMethod(new Date(d2.getTime() - _timeStepMinutes * 1000L * 60), outputTin, biasGridValueForOutputTin, _logger, _cancel);
                    if (!br._success) {
                        sb.append("\r\nFatal error attempting to remove the bias from the given time series information using the lapse method.");
                        _logger.log(Level.SEVERE, sb.toString());
                        _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        return false;
                    }
                    retriangulate = br._retriangulate;
                }

                // TIN output is retriangulated only when point statuses have changed
                if (retriangulate && _gridType == GridType.tin) {
                    outputTin.makeContigs(_cc);
                    outputTin.triangulate(false, _cc);
                }
                // Written in the requested output units; the storage object is recorded for the
                // aggregate and for getExistingTinObjects.
                TINFactory.writeTINObject(_outputUnits, outputTin, outputTin.getTINMetaData().getStorageObject());
                _pathsCreated.add(outputTin.getTINMetaData().getStorageObject());
                sb.append("Path: ").append(outputTin.getTINMetaData().getStorageObject());
                _logger.log(Level.INFO, sb.toString());
            }
        } catch (Exception exception) {
            sb.setLength(0);
            sb.append("Fatal error projecting tin points from the control (hyetograph) grid to the output grid");
            _logger.log(Level.SEVERE, sb.toString(), exception);
            _errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            return false;
        }
        _logger.log(Level.OFF, "*********************************************************************************************");
        _logger.log(Level.OFF, "Task succeeded.");
        return true;
    }

    /**
     * Applies only to precipitation runs (none or bias); any negative increment is logged and set
     * to 0.0 in place. Lapse temperatures can legitimately be negative and are left alone.
     */
    private void qcData(Map<DssDataObject, IncrementalHyetograph> incrementalHyetographs, Logger logger, List<ErrorMessage> errors) {
        StringBuilder sb = new StringBuilder();
        //for output purposes we want to make sure that there are no negative values in the returned data. 
        if (_adjustmentMethod == AdjustmentMethod.none || _adjustmentMethod == AdjustmentMethod.bias) {
            for (Map.Entry<DssDataObject, IncrementalHyetograph> entry : incrementalHyetographs.entrySet()) {
                for (Map.Entry<Date, Double> hyet : entry.getValue()._values.entrySet()) {
                    if (hyet.getValue() < 0.0) {
                        sb.setLength(0);
                        sb.append("The incremental precipitation value ").append(hyet.getValue()).append(" for ").append(entry.getKey().getDssPath()).append(" was rejected and set to 0.0");
                        logger.log(Level.WARNING, sb.toString());
                        hyet.setValue(0.0);
                    }
                }
            }
        }
    }

    /**
     * Updates gage coordinates in place: each point is projected with an Albers conversion on its
     * own datum's ellipsoid and unprojected with the same parameters on WGS84, so only the
     * ellipsoid changes. Gages already on wgs84 are skipped.
     */
    private void convertGagesToWGS84() {
        ICoordinateConversion ccWgs84 = new AlbersEqualArea(EarthEllipsoid.WGS84, -96.0, 23.0, 29.5, 45.5, 0.0, 0.0, ICoordinateConversion.UNITTRANSLATION.Meters);
        ICoordinateConversion ccNad27 = new AlbersEqualArea(EarthEllipsoid.NAD27, -96.0, 23.0, 29.5, 45.5, 0.0, 0.0, ICoordinateConversion.UNITTRANSLATION.Meters);
        ICoordinateConversion ccNad83 = new AlbersEqualArea(EarthEllipsoid.NAD83, -96.0, 23.0, 29.5, 45.5, 0.0, 0.0, ICoordinateConversion.UNITTRANSLATION.Meters);

        for (Map.Entry<DssDataObject, DssGage> gage : _gages.entrySet()) {
            ICoordinateConversion ccIn;
            if (gage.getValue()._datum == Datum.nad27) {
                ccIn = ccNad27;
            } else if (gage.getValue()._datum == Datum.nad83) {
                ccIn = ccWgs84;
            } else {
                continue;
            }
            IXYPoint pnt = gage.getValue()._point.getXY(ccIn);
            pnt.getLatLon(ccWgs84, gage.getValue()._point);
        }
    }

    /**
     * Reads the bias grid and divides each gage's increments by the grid value at the gage, so a
     * value of 2.0 with a bias of 1.25 becomes 1.6. Later, biasTINUsingBiasMethod multiplies the
     * interpolated result by the bias at each output point. Gages outside the grid or without a
     * usable bias are removed when ignoreUnuseableHyetographs is set, and otherwise make this
     * fail. Cancelling returns true; processData then sees the flag at its next check.
     */
    private boolean unbiasHyetographsUsingBiasMethod(Map<DssDataObject, IncrementalHyetograph> incrementalHyetographs,
            boolean ignoreUnuseableHyetographs, Logger logger, AtomicBoolean cancelTask) {
        if (_adjustmentMethod != AdjustmentMethod.bias) {
            return true;
        }
        List<DssDataObject> incrementalHyetographsToRemove = new ArrayList<>();
        _biasOrLapseImage = getBiasOrLapseImage(null);
        if (_biasOrLapseImage == null) {
            return false;
        }

        int unitSystemForUnits = Units.getUnitSystemForUnits(_outputUnits);
        ICoordinateConversion.UNITTRANSLATION xyUnits;
        // A unit-system code of 2 for the output units makes the projection use kilometers; any
        // other code uses miles.
        if (unitSystemForUnits == 2) {
            xyUnits = ICoordinateConversion.UNITTRANSLATION.Kilometers;
        } else {
            xyUnits = ICoordinateConversion.UNITTRANSLATION.Miles;
        }
        // The projection is fitted to the bias grid's hull extent and is used both to find the
        // enclosing triangle and to interpolate within it.
        ICoordinateConversion cc = AlbersEqualArea.getProjectionForArea(_biasOrLapseImage.getHullExtentLL(), xyUnits);
        _biasOrLapseImage.getTINMetaData().getStorageToLLConverter();
        for (Map.Entry<DssDataObject, IncrementalHyetograph> incrementalHyetograph : incrementalHyetographs.entrySet()) {
            if (cancelTask != null && cancelTask.get()) {
                return true;
            }
            try {
                Triangle enclosingTriangle = _biasOrLapseImage.getEnclosingTriangle(incrementalHyetograph.getValue()._pnt, Double.NaN, cc);
                if (enclosingTriangle == null) {
                    String error = "The path " + incrementalHyetograph.getKey().getDssPath() + " located at " + incrementalHyetograph.getValue()._pnt.toString() + " falls outside of the bias grid and will not be used.";
                    if (ignoreUnuseableHyetographs) {
                        incrementalHyetographsToRemove.add(incrementalHyetograph.getKey());
                        logger.log(Level.WARNING, error);
                    } else {
                        logger.log(Level.SEVERE, error);
                        return false;
                    }
                    continue;
                }
                double z = enclosingTriangle.calculateZValue(incrementalHyetograph.getValue()._pnt, cc);
                if (!Double.isNaN(z)) {
                    // Bias values below -99999 are treated as invalid grid cells, and the gage is
                    // handled like one outside the grid.
                    if (z < -99999.0) {
                        String error = "The bias value for path " + incrementalHyetograph.getKey().getDssPath() + " located at " + incrementalHyetograph.getValue()._pnt.toString() + "\r\nFalls in triangle:" + enclosingTriangle.toString(true) + " and has a computed bias value of " + z + ". Values less than 1 indicate an invalid bias grid.";
                        if (ignoreUnuseableHyetographs) {
                            incrementalHyetographsToRemove.add(incrementalHyetograph.getKey());
                            logger.log(Level.WARNING, error);
                        } else {
                            logger.log(Level.SEVERE, error);
                            return false;
                        }
                        continue;
                    }
                    DssGage gage = _gages.get(incrementalHyetograph.getKey());
                    // The flag keeps a gage from being divided twice if this runs again on the
                    // same instance.
                    if (gage._gageIsBiased) {
                        continue;
                    }

                    gage._biasTriangle = enclosingTriangle;
                    gage._gageIsBiased = true;
                    gage._biasValue = z;
                    for (Map.Entry<Date, Double> entry : incrementalHyetograph.getValue()._values.entrySet()) {
                        if (entry.getValue().isNaN() == false) {
                            // Missing (NaN) increments are left as they are.
                            entry.setValue(entry.getValue() / z);
                        }
                    }
                } else {
                    String error = "Could not compute a bias value for " + incrementalHyetograph.getKey().getDssPath();
                    if (ignoreUnuseableHyetographs) {
                        incrementalHyetographsToRemove.add(incrementalHyetograph.getKey());
                        logger.log(Level.WARNING, error);
                    } else {
                        logger.log(Level.SEVERE, error);
                        return false;
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "The path " + incrementalHyetograph.getKey().getDssPath() + " encountered an unexpected exception", ex);
                return false;
            }
        }
        // Removal waits until after the loop so the map is not changed while it is being iterated.
        for (DssDataObject dobj : incrementalHyetographsToRemove) {
            logger.log(Level.INFO, "The path " + dobj.getDssPath() + " removed from analysis");
            incrementalHyetographs.remove(dobj);
        }
        return true;
    }

    /**
     * Multiplies each output point's value by the bias at that point, for example 1.6 * 1.1 =
     * 1.76. A point whose value or bias is NaN becomes NaN and out of bounds. Any change of status
     * asks for retriangulation in the result.
     */
    private BiasResult biasTINUsingBiasMethod(ITINGrid tinGridOut, double[] biasGridValueForOutputTin,
            Logger logger, AtomicBoolean cancelTask) {
        // Active only when assertions are enabled; the arrays are indexed together.
        assert tinGridOut.getTinPoints().size() == biasGridValueForOutputTin.length : "Size mismatch";
        BiasResult retVal = new BiasResult();
        if (_adjustmentMethod != AdjustmentMethod.bias) {
            retVal._success = true;
            return retVal;
        }
        for (int i = 0; i < tinGridOut.getTinPoints().size(); i++) {
            if (Double.isNaN(tinGridOut.getTinPoints().get(i).getZ()) || Double.isNaN(biasGridValueForOutputTin[i])) {
                tinGridOut.getTinPoints().get(i).setZ(Double.NaN);
                if (tinGridOut.getTinPoints().get(i).getPointStatus() != ITINPoint.POINTSTATUS.OutOfBounds) {
                    retVal._retriangulate = true;
                }
                tinGridOut.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
            } else {
                tinGridOut.getTinPoints().get(i).setZ(tinGridOut.getTinPoints().get(i).getZ() * biasGridValueForOutputTin[i]);
                if (tinGridOut.getTinPoints().get(i).getPointStatus() != ITINPoint.POINTSTATUS.Active) {
                    retVal._retriangulate = true;
                }
                tinGridOut.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
            }
        }
        retVal._success = true;
        return retVal;
    }

    /**
     * Reads the elevation grid and shifts every gage temperature to zero elevation by subtracting
     * elevation times lapse rate: 10 C at 1000 m with -0.0065 becomes 10 - (1000 * -0.0065) =
     * 16.5. biasTINUsingLapseMethod later adds the rate times each output point's elevation back.
     * With the calculated method, the rate for each date is the regression slope across the gages
     * that have data and an elevation at that date.
     */
    private boolean unbiasHyetographsUsingLapseMethod(Map<DssDataObject, IncrementalHyetograph> incrementalHyetographs, Logger logger, AtomicBoolean cancelTask) {
        if (_adjustmentMethod != AdjustmentMethod.lapse) {
            return true;
        }

        //elevations are requested in meters
        _biasOrLapseImage = getBiasOrLapseImage("meters");
        if (_biasOrLapseImage == null) {
            return false;
        }

        int unitSystemForUnits = Units.getUnitSystemForUnits(_outputUnits);
        ICoordinateConversion.UNITTRANSLATION xyUnits;
        if (unitSystemForUnits == 2) {
            xyUnits = ICoordinateConversion.UNITTRANSLATION.Kilometers;
        } else {
            xyUnits = ICoordinateConversion.UNITTRANSLATION.Miles;
        }

        ICoordinateConversion cc = AlbersEqualArea.getProjectionForArea(_biasOrLapseImage.getHullExtentLL(), xyUnits);
        _biasOrLapseImage.getTINMetaData().getStorageToLLConverter();

        List<Double> temperatureList = new ArrayList<>();
        List<Double> elevationList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        if (_lapseMethod == LapseMethod.calculated) {
            // The TreeSet yields each date once, in time order, over every gage's non-NaN values.
            Set<Date> dates = new TreeSet<>();
            for (Map.Entry<DssDataObject, IncrementalHyetograph> incrementalHyetograph : incrementalHyetographs.entrySet()) {
                for (Map.Entry<Date, Double> entry : incrementalHyetograph.getValue()._values.entrySet()) {
                    if (entry.getValue().isNaN() || dates.contains(entry.getKey())) {
                        continue;
                    }
                    dates.add(entry.getKey());
                }
            }
            //iterate through all time intervals and compute a lapse rate for each
            double corrCoeff;
            double degPerMeter;
            for (Date d : dates) {
                temperatureList.clear();
                elevationList.clear();
                //collect all of the valid gage data for the current time step and the elevations
                for (Map.Entry<DssDataObject, IncrementalHyetograph> incrementalHyetograph : incrementalHyetographs.entrySet()) {
                    if (incrementalHyetograph.getValue()._values.containsKey(d) == false) {
                        continue;
                    }
                    Double temperature = incrementalHyetograph.getValue()._values.get(d);
                    if (temperature.isNaN()) {
                        continue;
                    }
                    double elevation = _gages.get(incrementalHyetograph.getKey())._elevationInMeters;
                    if (Double.isNaN(elevation)) {
                        continue;
                    }
                    temperatureList.add(temperature);
                    elevationList.add(elevation);
                }

                // With values at only one elevation the slope is NaN, and that NaN is stored and
                // spreads into every adjusted value for that date.
                degPerMeter = computeDegPerMeter(elevationList, temperatureList);

                // now, compute the lapse rate and put it into the collection for later use
                corrCoeff = MathUtil.computeCorrelationCoeff(elevationList, temperatureList);
                // Only the log uses this rating; the slope is stored whatever its quality. For
                // example |r| = 0.8 is rated "good".
                double corrCoeffPos = Math.abs(corrCoeff);
                String correlation;
                if (corrCoeffPos < 0.3) {
                    correlation = "poor";
                } else if (corrCoeffPos < 0.7) {
                    correlation = "moderate";
                } else if (corrCoeffPos < 0.85) {
                    correlation = "good";
                } else {
                    correlation = "excellent";
                }
                sb.setLength(0);
                sb.append("Using lapse rate of ").append(degPerMeter).append(" for period ending ").append(d.toString()).append(".  ").append("Correlation coeff: ").append(corrCoeff).append(" which is considered ").append(correlation).append(degPerMeter > 0.0 ? ".  Warning: Temperature inversion detected (positive lapse rate)." : ".");
                logger.log(Level.INFO, sb.toString());

                _lapsePerDegCPerMeterCalc.put(d, degPerMeter);
            }
        }
        double elevation;
        double degPerMeter = 0;
        for (Map.Entry<DssDataObject, IncrementalHyetograph> incrementalHyetograph : incrementalHyetographs.entrySet()) {
            elevation = _gages.get(incrementalHyetograph.getKey())._elevationInMeters;

            if (Double.isNaN(elevation)) {
                continue;
            }
            DssGage gage = _gages.get(incrementalHyetograph.getKey());
            if (gage._gageIsBiased) {
                continue;
            }
            gage._gageIsBiased = true;
            for (Map.Entry<Date, Double> entry : incrementalHyetograph.getValue()._values.entrySet()) {
                if (entry.getValue().isNaN() == false) {
                    // The rate is chosen per date, so with the calculated method each value uses
                    // the slope fitted for its own time step.
                    degPerMeter = _lapseDegCPerMeterConst;
                    if (_lapseMethod == LapseMethod.calculated) {
                        degPerMeter = _lapsePerDegCPerMeterCalc.get(entry.getKey());
                    }
                    entry.setValue(entry.getValue() - ((elevation * degPerMeter)));
                }
            }
        }
        return true;
    }

    /**
     * Adds the lapse rate times the output point's elevation back to the interpolated
     * zero-elevation value: 16.5 at a 500 m point with -0.0065 gives 16.5 + 500 * -0.0065 = 13.25.
     * A NaN value or elevation marks the point out of bounds, and a status change asks for
     * retriangulation.
     */
    private BiasResult biasTINUsingLapseMethod(Date dateKey, ITINGrid tinGridOut, double[] biasGridValueForOutputTin,
            Logger logger, AtomicBoolean cancelTask) {
        assert tinGridOut.getTinPoints().size() == biasGridValueForOutputTin.length : "Size mismatch";
        BiasResult retVal = new BiasResult();
        if (_adjustmentMethod != AdjustmentMethod.lapse) {
            retVal._success = true;
            return retVal;
        }
        for (int i = 0; i < tinGridOut.getTinPoints().size(); i++) {
            if (Double.isNaN(tinGridOut.getTinPoints().get(i).getZ()) || Double.isNaN(biasGridValueForOutputTin[i])) {
                tinGridOut.getTinPoints().get(i).setZ(Double.NaN);
                if (tinGridOut.getTinPoints().get(i).getPointStatus() != ITINPoint.POINTSTATUS.OutOfBounds) {
                    retVal._retriangulate = true;
                }
                tinGridOut.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
            } else {
                double degPerMeter = _lapseDegCPerMeterConst;
                if (_lapseMethod == LapseMethod.calculated) {
                    // dateKey is the start of the window being written, which matches the dates
                    // the per-step slopes were stored under.
                    degPerMeter = _lapsePerDegCPerMeterCalc.get(dateKey);
                }
                tinGridOut.getTinPoints().get(i).setZ(tinGridOut.getTinPoints().get(i).getZ()
                        + (biasGridValueForOutputTin[i] * degPerMeter));
                if (tinGridOut.getTinPoints().get(i).getPointStatus() != ITINPoint.POINTSTATUS.Active) {
                    retVal._retriangulate = true;
                }
                tinGridOut.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
            }
        }
        retVal._success = true;
        return retVal;
    }

    /**
     * Reads the adjustment grid over a lon/lat box large enough for the output area and every
     * gage, in the requested units (meters for lapse, unchanged for bias). Returns null when no
     * adjustment is selected or when the read fails, in which case the error is recorded.
     */
    private ITINGrid getBiasOrLapseImage(String unitsRequested) {
        if (_adjustmentMethod != AdjustmentMethod.bias && _adjustmentMethod != AdjustmentMethod.lapse) {
            return null;
        }
        ICoordinateConversion ccWgs84 = new AlbersEqualArea(EarthEllipsoid.WGS84, -96.0, 23.0, 29.5, 45.5, 0.0, 0.0, ICoordinateConversion.UNITTRANSLATION.Meters);
        MinMaxBoxLL gridBoundsLL;
        if (_gridBoundsXY != null) {
            // The grid-cell bounds are multiplied by the cell size to get meters, all four corners
            // are unprojected, and the box keeps their extremes, because a projected rectangle is
            // not a lon/lat rectangle.
            ILatLonPoint ll = ccWgs84.XYToLL((_gridBoundsXY.min().getX() * _gridCellSizeInMeters), (_gridBoundsXY.min().getY() * _gridCellSizeInMeters));
            ILatLonPoint lr = ccWgs84.XYToLL((_gridBoundsXY.max().getX() * _gridCellSizeInMeters), (_gridBoundsXY.min().getY() * _gridCellSizeInMeters));
            ILatLonPoint ur = ccWgs84.XYToLL((_gridBoundsXY.max().getX() * _gridCellSizeInMeters), (_gridBoundsXY.max().getY() * _gridCellSizeInMeters));
            ILatLonPoint ul = ccWgs84.XYToLL((_gridBoundsXY.min().getX() * _gridCellSizeInMeters), (_gridBoundsXY.max().getY() * _gridCellSizeInMeters));
            gridBoundsLL = new MinMaxBoxLL(new LatLonPoint(MathUtil.min(new double[]{ll.getLon(), lr.getLon(), ur.getLon(), ul.getLon()}),
                    MathUtil.min(new double[]{ll.getLat(), lr.getLat(), ur.getLat(), ul.getLat()})),
                    new LatLonPoint(MathUtil.max(new double[]{ll.getLon(), lr.getLon(), ur.getLon(), ul.getLon()}),
                            MathUtil.max(new double[]{ll.getLat(), lr.getLat(), ur.getLat(), ul.getLat()})));
        } else if (_gridBoundsLL != null) {
            gridBoundsLL = new MinMaxBoxLL(_gridBoundsLL);
        } else {
            gridBoundsLL = new MinMaxBoxLL();
        }
        // The box is grown to include every gage, disabled ones included, so each gage can be
        // sampled for its own bias or elevation.
        for (DssGage gage : _gages.values()) {
            if (gridBoundsLL.min().getLon() > gage._point.getLon()) {
                gridBoundsLL.min().setLon(gage._point.getLon());
            }
            if (gridBoundsLL.min().getLat() > gage._point.getLat()) {
                gridBoundsLL.min().setLat(gage._point.getLat());
            }
            if (gridBoundsLL.max().getLon() < gage._point.getLon()) {
                gridBoundsLL.max().setLon(gage._point.getLon());
            }
            if (gridBoundsLL.max().getLat() < gage._point.getLat()) {
                gridBoundsLL.max().setLat(gage._point.getLat());
            }
        }
        try {
            return TINFactory.readTINObject(unitsRequested, true, true, _elevationGridId, gridBoundsLL, true);
        } catch (Exception exception) {
            String error = "Cannot read the elevation/bias grid " + _elevationGridId;
            _errors.add(new ErrorMessage(Level.SEVERE, error));
            if (_logger != null) {
                _logger.log(Level.SEVERE, error, exception);
            }
            return null;
        }
    }

    /**
     * Least-squares slope of temperature on elevation, sum((x - mean x)(y - mean y)) / sum((x -
     * mean x)^2). Elevations 0 and 1000 with temperatures 20 and 13.5 give -3250 / 500000 =
     * -0.0065. Lists of different lengths give NaN, an empty list gives NaN through 0/0, and an
     * infinite slope is also turned into NaN.
     */
    private double computeDegPerMeter(List<Double> elev, List<Double> temp) {
        if (elev.size() != temp.size()) {
            return Double.NaN;
        }

        int n = elev.size();
        // first pass: read in data, compute xbar and ybar
        double sumx = 0.0, sumy = 0.0;
        for (int i = 0; i < n; i++) {
            sumx += elev.get(i);
            sumy += temp.get(i);
        }
        double xAvg = sumx / n;
        double yAvg = sumy / n;

        // second pass: compute summary statistics
        double xBar = 0.0, yBar = 0.0;
        for (int i = 0; i < n; i++) {
            xBar += (elev.get(i) - xAvg) * (elev.get(i) - xAvg);
            yBar += (elev.get(i) - xAvg) * (temp.get(i) - yAvg);
        }
        double slope = yBar / xBar;

        if (Double.isInfinite(slope)) {
            slope = Double.NaN;
        }
        return slope;
    }

    /**
     * The live list is returned, so a caller's changes affect the aggregate if run is called
     * again.
     */
    public List<Object> getCreatedTinObjects() {
        return _pathsCreated;
    }

    /**
     * Lists the grid paths that DssDataObject computes for the same window, step, GMT zone and
     * output target, with every path this run wrote removed.
     */
    public List<? extends Object> getExistingTinObjects() {
        Set<Object> createdPaths = new HashSet<>();
        createdPaths.addAll(_pathsCreated);
        TimeZone tz = TimeZone.getTimeZone("GMT");

        List<? extends Object> existingGridPathsForTimeWindow = DssDataObject.getGridPathsForTimeWindow(
                _timespan, _timeStepMinutes * 60000L, tz, _adjustmentMethod == AdjustmentMethod.lapse, _dssOutOrFilemask, _dssPathTemplate, true);
        for (int i = 0; i < existingGridPathsForTimeWindow.size(); i++) {
            if (createdPaths.contains(existingGridPathsForTimeWindow.get(i))) {
                existingGridPathsForTimeWindow.remove(i);
                // Stepping back after a removal keeps the element that shifted into slot i from
                // being skipped.
                i--;
            }
        }
        return existingGridPathsForTimeWindow;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        Level logLevel = null;
        try {
            // The level comes from the ".level" system property; a missing or unparsable value is
            // ignored and INFO is used.
            String property = System.getProperty(".level");
            logLevel = Level.parse(property.trim().toUpperCase());
            LogManager.getLogManager().getLogger("").setLevel(logLevel);
            Logger logger = Logger.getLogger("");
            while (logger.getLevel() == null && logger.getParent() != null) {
                logger = logger.getParent();
            }
            logLevel = logger.getLevel();
        } catch (Exception exception) {
        }
        logLevel = logLevel == null ? Level.INFO : logLevel;

        LibPathHelper.modifyLibraryPath(Gage2Tin.class);

        Logger logger = Logger.getLogger(Gage2Tin.class.getName());

        CommandArgResults commandArgs;
        try {
            commandArgs = parseCommandLine(args);
            if (commandArgs == null) {
                return;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while trying to process command line: " + ex.getMessage(), ex);
            return;
        }
        // The command-line holder always carries GMT, so the whole run uses GMT as the JVM default
        // zone.
        TimeZone.setDefault(commandArgs._tz);

        if (commandArgs._showConfigDialog) {
            try {
                // The look and feel is optional; a failure leaves the default one in place.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception e) {
            }
            Gage2TinDialog dialog = new Gage2TinDialog(new JFrame(), true);
            Gage2TinPanel panel = dialog.getOptionsPanel();
            panel.setControlFilename(commandArgs._controlFile);
            panel.setDssInputFilename(commandArgs._dssIn);
            panel.setDssOutputFilename(commandArgs._dssOutOrFilemask);
            panel.setStartTime(commandArgs._begTime);
            panel.setEndTime(commandArgs._endTime);
            panel.setGageDataExtrapolated(commandArgs._extrapolateOutsideConvexHull);
            panel.setGridType(commandArgs._gridType);
            panel.setUseLogfile(commandArgs._logFile != null && !commandArgs._logFile.isEmpty());
            panel.setLogLevel(logLevel);
            panel.setLogfileName(commandArgs._logFile);
            dialog.setVisible(true);
            // Any exit option other than 0 ends the program without processing.
            if (dialog.getExitOption() != 0) {
                return;
            }
            // Blank dialog fields become null so that prep lets the control file supply those
            // values.
            commandArgs._controlFile = panel.getControlFilename() == null || panel.getControlFilename().trim().isEmpty() ? null : panel.getControlFilename();
            commandArgs._dssIn = panel.getDssInputFilename() == null || panel.getDssInputFilename().trim().isEmpty() ? null : panel.getDssInputFilename();
            commandArgs._dssOutOrFilemask = panel.getDssOutputFilename() == null || panel.getDssOutputFilename().trim().isEmpty() ? null : panel.getDssOutputFilename();
            commandArgs._gridType = panel.getGridType();
            commandArgs._begTime = panel.getStartTime() == null ? null : panel.getStartTime();
            commandArgs._endTime = panel.getEndTime() == null ? null : panel.getEndTime();
            commandArgs._extrapolateOutsideConvexHull = panel.isGageDataExtrapolated();
            commandArgs._logFile = panel.getLogfileName() == null || panel.getLogfileName().trim().isEmpty() ? null : panel.getLogfileName();

            logLevel = panel.getLogLevel();
        }

        try {
            // A file handler is added only when a log file name is given; console output goes to
            // System.out.
            logger = PrivateLogger.configurePrivateLogger(commandArgs._logFile != null, commandArgs._logFile, logLevel, true, System.out, false);
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Could not configure logger for logging to a file.", exception);
            return;
        }

        DateRange dateRange = null;
        // A range is passed to prep only when both ends are known; otherwise the control file
        // times apply.
        if (commandArgs._begTime != null && commandArgs._endTime != null) {
            dateRange = new DateRange(commandArgs._begTime, commandArgs._endTime);
        }
        Gage2Tin g2t = new Gage2Tin();
        // Runs from the command line never optimise the time window or override the F part.
        g2t.prep(commandArgs._controlFile, dateRange, false,
                commandArgs._dssIn, commandArgs._dssOutOrFilemask, null,
                commandArgs._extrapolateOutsideConvexHull, commandArgs._gridType, commandArgs._createAggregate,
                logger);

        g2t.run();
        // On failure every collected error is logged, and the private logger is only deconfigured
        // on success.
        if (g2t.isErrorsEncountered()) {
            logger.log(Level.SEVERE, ErrorMessage.errorsToString(g2t.getErrors()));
            return;
        }
        PrivateLogger.deconfigurePrivateLogger(logger);
    }

    /**
     * Option names are case-insensitive, and options that take a value consume the next argument;
     * a missing value throws and main reports it. Help prints usage and returns null so main exits
     * quietly. Exactly zero or two of bTime, eTime and dTime may be given.
     */
    private static CommandArgResults parseCommandLine(String[] args) throws Exception {
        CommandArgResults commandArgResults = new CommandArgResults();
        Long deltaTime = null;
        int outFileOptCount = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i].trim().toLowerCase()) { // get arguments
                case "-help":
                case "-h":
                case "-?": {
                    usage(args);
                    return null;
                }
                case "-control": {
                    i++;
                    commandArgResults._controlFile = args[i];
                    break;
                }
                case "-btime": {
                    i++;
                    commandArgResults._begTime = CommandArgResults.parseDateString(args[i].trim());
                    if (commandArgResults._begTime == null) {
                        throw new Exception("The value specified for 'bTime' is not in a recognized format");
                    }
                    break;
                }
                case "-etime": {
                    i++;
                    commandArgResults._endTime = CommandArgResults.parseDateString(args[i].trim());
                    if (commandArgResults._endTime == null) {
                        throw new Exception("The value specified for 'eTime' is not in a recognized format");
                    }
                    break;
                }
                case "-dtime": {
                    i++;
                    // The span is used as milliseconds, since it is added to or subtracted from
                    // Date.getTime.
                    deltaTime = TimeSpanParser.parseTimespanString(args[i].trim());
                    break;
                }
                case "-dssin": {
                    i++;
                    commandArgResults._dssIn = args[i];
                    break;
                }
                case "-outfilemask":
                case "-dssout": {
                    i++;
                    commandArgResults._dssOutOrFilemask = args[i];
                    // -dssOut and -outFileMask share one counter, so using both, or either one
                    // twice, is rejected after the loop.
                    outFileOptCount++;

                    break;
                }
                case "-logfile": {
                    i++;
                    commandArgResults._logFile = args[i];
                    break;
                }
                case "-gridtype": {
                    i++;
                    commandArgResults._gridType = GridType.valueOf(args[i].trim().toLowerCase());
                    break;
                }
                case "-noextrapolate": {
                    commandArgResults._extrapolateOutsideConvexHull = false;
                    break;
                }
                case "-aggregate": {
                    commandArgResults._createAggregate = true;
                    break;
                }
                case "-dialog": {
                    commandArgResults._showConfigDialog = true;
                    break;
                }
                default: {
                    throw new Exception("[" + args[i] + "] option not recognized. Processing aborted. Use -? for help");
                }
            }
        }
        int timesDefined = 0;
        if (commandArgResults._begTime != null) {
            timesDefined++;
        }
        if (commandArgResults._endTime != null) {
            timesDefined++;
        }
        if (deltaTime != null) {
            timesDefined++;
        }
        if (timesDefined == 1) {
            throw new Exception("If any of the times 'bTime', 'eTime', or 'dTime' are defined, then at least two of the times must be defined");
        } else if (timesDefined == 3) {
            throw new Exception("Only two of the times 'bTime', 'eTime', and 'dTime' can be defined.");
        } else if (timesDefined == 2) {
            // With bTime 00:00 and a dTime of 6 hours, eTime becomes 06:00. The sign of dTime is
            // dropped, so the derived end always comes after the begin and the derived begin
            // always before the end.
            if (commandArgResults._begTime == null) {
                commandArgResults._begTime = new Date(commandArgResults._endTime.getTime() - Math.abs(deltaTime));
            }
            if (commandArgResults._endTime == null) {
                commandArgResults._endTime = new Date(commandArgResults._begTime.getTime() + Math.abs(deltaTime));
            }
        }
        // The control file may come from the dialog instead, so it is required only when no dialog
        // is shown.
        if (commandArgResults._controlFile == null && !commandArgResults._showConfigDialog) {
            throw new Exception("The 'control' argument must be specified if no dialog is going to be used to adjust the settings..");
        }
        if (outFileOptCount > 1) {
            throw new Exception("The 'dssOut' and the 'outFile' options cannot be used at the same time and each can be specified only once at most.");
        }
        return commandArgResults;
    }

    /**
     * Printed to standard error.
     */
    private static void usage(String[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nUsage:\n\n");
        sb.append(Gage2Tin.class.getSimpleName());
        sb.append(" -control gageInterpFile [-dssIn dssInputFile]").append(" [[-dssOut dssOutputFile] | [-outFile outputFile]] [[-bTime time1] [-eTime time2] [-dTime timespan]] [-noExtrapolate] [-aggregate] [-logFile logfile]");
        sb.append("\n\nWhere options are:");
        sb.append("\n-control gageInterp file that specifies how to convert gage data into a gridded dataset.");
        sb.append("\n-dssIn overrides the dss input file specified in the control file if present.");
        sb.append("\n-dssOut overrides the dss output file specified in the control file if present. Cannot be used with the outFile option");
        sb.append("\n-outFileMask overrides the output file specified in the control file if present. Cannot be used with the dssOut option");
        sb.append("\n-gridType specifies the type of TIN to generate. It can be either 'TIN', 'HRAP', or 'SHG'. The correct grid origin etc. must be specified");
        sb.append("\n   in the control file for the related option override to succeed.");
        sb.append("\n\nThe next three options specify start and end times to encode in the datafile.");
        sb.append("\nTwo of the following three can be specified to specify the timespan to use.");
        sb.append("\n-bTime time1 - Beginning date & time of data. The format of the data can be one of the following:");
        sb.append("\n   yy/mm/dd,hh:mm:ss or yyyy/mm/dd,hh:mm:ss or ddmmmyy,hhmmss or ddmmmyyyy,hhmmss");
        sb.append("\n-eTime time2 - Ending date & time of data.");
        sb.append("\n-dTime timespan - the amount of time from either the start or end time expressed in one of 2 formats:");
        sb.append("\n   nnX where nn is the number of intervals of the given interval type. e.g. -dt 10days or -dt 3600seconds");
        sb.append("\n   ddd.hh:mm:ss where days is optional but the hours minutes and seconds are required. e.g. -dt 0.6:00:00 specifies a timespan of 6 hours");
        sb.append("\n   will attempt to generate one from available information. A title that has blanks should be enclosed in double quotes (\")");
        sb.append("\n-noExtrapolate - By default the application extends data onto the entire grid that is specified in the control file. If this is specified");
        sb.append("\n   the output grid will have the values outside of the convex hull formed by the TIN comprised of the gages set to 'out of bounds'.");
        sb.append("\n-logFile - The file to log the output to. Output also goes to the console which can be redirected to a file if desired also.");
        sb.append("\n-dialog - Show the configuration dialog to make setting adjustments.");
        sb.append("\n-aggregate - Add all the images together into an aggregate image and store that also.");
        sb.append("\n\n Note:  this program may utilize a significant amount of memory depending on datasets specified,");
        sb.append("\n   The jvm may require the option -Xmx512m or -Xmx1024m to operate.");

        System.err.println(sb.toString());
    }

    /**
     * Holds command-line values until main hands them to the dialog or to prep. Null fields mean
     * "not given", which lets the control file decide.
     */
    private static class CommandArgResults {

        /**
         * Tried in this order by parseDateString; the first pattern that parses wins.
         */
        static String[] DateFormats = {
            "ddMMMyy,HHmmss",
            "ddMMMyyyy,HHmmss",
            "yy/MM/dd,HH:mm:ss",
            "yyyy/MM/dd,HH:mm:ss"
        };

        String _controlFile = null;
        String _dssIn = null;
        String _dssOutOrFilemask = null;
        GridType _gridType = null;
        Date _begTime = null;
        Date _endTime = null;
        boolean _extrapolateOutsideConvexHull = true;
        String _logFile = null;
        boolean _showConfigDialog = false;
        boolean _createAggregate = false;
        TimeZone _tz = TimeZone.getTimeZone("GMT");

        /**
         * Returns null when no format matches; the command line then rejects the value.
         */
        public static Date parseDateString(String dateString) {
            // One formatter is reused across patterns with applyPattern. It is built in the
            // default zone at call time, which parseCommandLine uses before main switches the
            // default to GMT.
            SimpleDateFormat sdf = new SimpleDateFormat();
            for (String fmt : CommandArgResults.DateFormats) {
                try {
                    sdf.applyPattern(fmt);
                    return sdf.parse(dateString);

                } catch (ParseException parseException) {
                }
            }
            return null;
        }
    }

    /**
     * Settings for one gage from its Gage line and the lines following it, plus bias state filled
     * during adjustment.
     */
    private class DssGage {

        ITINPoint _point = new TINPoint();
        double _elevationInMeters = Double.NaN;
        DssDataObject _dssLoc = null;
        TimeZone _tz = TimeZone.getTimeZone("GMT");
        /**
         * Filled from a Radius line, otherwise left at Float.MAX_VALUE.
         */
        double _radiusMeters = Float.MAX_VALUE;
        String _description = null;
        Datum _datum = Datum.nad27;
        Triangle _biasTriangle = null;
        double _biasValue = Double.NaN;
        /**
         * Set once a gage's series has been bias- or lapse-adjusted, so later passes leave it
         * alone.
         */
        boolean _gageIsBiased = false;
        TimeSeriesContainer _timeSeries = null;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            String lineEnd = System.getProperty("line.separator");
            sb.append("Point: ").append(_point).append(lineEnd);
            sb.append("Elevation: ").append(Double.isNaN(_elevationInMeters) ? "Undefined" : _elevationInMeters).append(lineEnd);
            sb.append("Dss File/Path: ").append(_dssLoc).append(lineEnd);
            sb.append("Datum: ").append(_datum.toString().toUpperCase()).append(lineEnd);
            sb.append("TimeZone: ").append(_tz.toString()).append(lineEnd);
            sb.append("Effective Radius: ").append(_radiusMeters).append(lineEnd);
            sb.append("Bias Triangle: ").append(_biasTriangle).append(lineEnd);
            if (_description != null) {
                sb.append("Description:").append(_description).append(lineEnd);
            }
            return sb.toString();
        }
    }

    /**
     * Result of an output-grid adjustment: whether it succeeded, and whether any point changed
     * status so the TIN output must be triangulated again.
     */
    private class BiasResult {

        boolean _success = false;
        boolean _retriangulate = false;
    }
}
