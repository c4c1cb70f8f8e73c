/*
 * Holds the settings of a storm analysis in typed fields and moves them to and from the child
 * elements of an "HMR52" JDOM element. Building from an element or document runs loadSettings,
 * which parses each child into its field and leaves the object unmodified; every setter marks the
 * object modified only when the value actually changes. saveSettings rebuilds the element's
 * children from the fields, but only while the modified flag is set, so callers must call it
 * before reading getConfigNode or getConfigDataAsString if they want current values.
 * getStormPatternInfo turns the pattern-run settings plus a coordinate conversion into a grid of
 * trial positions and rotations.
 */
package org.gartarex.mpvtstorms.hmr52;

import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;

/**
 * This class represents the storm analysis options.
 *
 * The settings are stored as child elements of an "HMR52" root node, one
 * element per setting, named by the constants below. Unrecognized elements
 * and elements with invalid values are logged and ignored when loading.
 */
public class StormAnalysisOptions {

    // <editor-fold defaultstate="collapsed" desc="enums">
    public enum PositionOption {

        /**
         * Used for the DAD curve, hyetograph ratio, storm size and run-once settings; it is saved
         * by constant name and loaded with valueOf, so renaming a constant makes older documents
         * fall back to the field's default with a logged warning.
         */
        basinCentroid,
        stormCenterPosition,
        explicit,
        /**
         * The trailing comma after the last constant is legal Java and adds no constant.
         */
        followsDADCurve,
    }

    /**
     * Chooses between a single run and a pattern search over many positions; stored and parsed by
     * constant name like the other enums.
     */
    public enum RunOption {

        once,
        pattern
    }

    /**
     * Read by getStormPatternInfo: isohyet widens the search box on every side by the selected
     * isohyet's major-axis radius, while stormCenter leaves the box as computed from the limits.
     */
    public enum RunPatternLimitStorm {

        stormCenter,
        isohyet
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="private class constants">
    private static final String SHAPEFILE = "shapefile";
    /**
     * Each element name below must match both its case in loadSettings and its addElement call in
     * saveSettings; changing a string renames the XML element, so settings saved under the old
     * name are then logged as unrecognized and skipped.
     */
    private static final String DADCURVEOPTION = "dadcurveoption";
    private static final String DADCURVEOPTIONLONGITUDE = "dadcurveoptionlongitude";
    private static final String DADCURVEOPTIONLATITUDE = "dadcurveoptionlatitude";
    private static final String HYET6DISTRIBUTION = "hyet6distribution";
    private static final String HYET6PATTERN = "hyet6pattern";
    /**
     * The bracketed defaults in these trailing comments describe the field initializers further
     * down; when a default changes, the field initializer is what the code actually uses.
     */
    private static final String HYETWANTSUB6DISTRIBUTION = "hyetwantsub6distribution";                          /*  [default:false]*/
    /**
     * The value is an interval length in milliseconds, written and read as a long integer.
     */
    private static final String HYETSUB6INTERVALMS = "hyetsub6intervalms";                                       /*  [default:1 hour]*/
    private static final String HYETSUB6PERIODSTOSUBDIVIDE = "hyetsub6periodstosubdivide";                      /*  [default:4]*/
    private static final String HYETRATIO1TO6OPTION = "hyetratio1to6option";                                    /*  [default:followsDADCurve]*/
    private static final String HYETRATIO1TO6VALUE = "hyetratio1to6value";
    private static final String STORMSIZEOPTION = "stormsizeoption";
    private static final String STORMSIZEAREA = "stormsizearea";
    private static final String STORMSIZEFORCEENTIRECURVE = "stormsizeforceentirecurve";                        /*  [default:false]*/
    private static final String STORMSIZETIMEINTERVALSTOUSE = "stormsizetimeintervalstouse";                    /*  [default:4]*/
    private static final String RUNOPTION = "runoption";                                                        /*  [default: run once]*/
    private static final String RUNONCEOPTION = "runonceoption";
    private static final String RUNONCELONGITUDE = "runoncelongitude";
    private static final String RUNONCELATITUDE = "runoncelatitude";
    private static final String RUNONCEAUTOROTATE = "runonceautorotate";                                        /*  [default: true (auto rotate)]*/
    private static final String RUNONCEROTATION = "runoncerotation";
    private static final String RUNONCEADJDEPTHFORROTATION = "runonceadjdepthforrotation";                      /*  [default: true]*/
    /**
     * The element text is a fraction of the available processors, not a core count, which is why
     * the name says ratio.
     */
    private static final String RUNPATTCPUCORERATIOTOUTILIZE = "runpattcoreratio";
    private static final String RUNPATTCONSTRAINLATLON = "runpattconstrainlatlon";                              /*  [default: false]*/
    private static final String RUNPATTLIMITLON1 = "runpattlimitlon1";                                          /*  [default: N/A]*/
    private static final String RUNPATTLIMITLON2 = "runpattlimitlon2";                                          /*  [default: N/A]*/
    private static final String RUNPATTLIMITLAT1 = "runpattlimitlat1";                                          /*  [default: N/A]*/
    private static final String RUNPATTLIMITLAT2 = "runpattlimitlat2";                                          /*  [default: N/A]*/
    private static final String RUNPATTLIMITSTORMOPTION = "runpattlimitstormoption";                            /*  [default:0 (storm center)]*/
    /**
     * Holds the constant name of a TinEllipseMetaDataV1.Isohyet value.
     */
    private static final String RUNPATTLIMITSTORMISOHYET = "runpattlimitstormisohyet";
    private static final String RUNPATTCONSTRAINROTATION = "runpattconstrainrotation";                          /*  [default: false]*/
    private static final String RUNPATTROTATIONCONSTRAINT1 = "runpattrotationconstraint1";
    private static final String RUNPATTROTATIONCONSTRAINT2 = "runpattrotationconstraint2";
    private static final String RUNPATTDISTBETWEENTRIALS = "runpattdistbetweentrials";
    private static final String RUNPATTDISTREQPRECISION = "runpattdistreqprecision";
    private static final String RUNPATTROTATIONBETWEENTRIALS = "runpattrotationbetweentrials";
    private static final String RUNPATTROTATIONREQPRECISION = "runpattrotationreqprecision";
    private static final String RUNPATTSAVELOCALMAXIMAS = "runpattsavelocalmaximas";                            /*  [default: false]*/
    private static final String RUNPATTSAVELOCALMAXIMACOUNT = "runpattsavelocalmaximacount";                    /*  [default: 10 (item count)]*/
    private static final String LOGTOFILE = "logtofile";                                                        /*  [default: true]*/
    private static final String LOGFILE = "logfile";                                                            /*  [default: logfile.txt]*/
    private static final String LOGLEVEL = "loglevel";                                                          /*  [default: info]*/
    private static final String LOGFILEAPPEND = "logfileappend";                                                /*  [default: true]*/
    private static final String LOGTOSCREEN = "logtoscreen";                                                    /*  [default: true]*/
    private static final String OUTPUTHYETPRESTORMORDINALS = "outputhyetprestormordinals";                      /*  [default: false]*/
    /**
     * Durations under these names are milliseconds stored as plain long text.
     */
    private static final String OUTPUTHYETPRESTORMDURATION = "outputhyetprestormduration";                      /*  [default: 0 (milliseconds)]*/
    private static final String OUTPUTHYETPOSTSTORMORDINALS = "outputhyetpoststormordinals";                    /*  [default: false]*/
    private static final String OUTPUTHYETPOSTSTORMDURATION = "outputhyetpoststormduration";                    /*  [default: 0 (milliseconds)]*/
    private static final String OUTPUTPMPRATIO = "outputpmpratio";                                              /*  [default: false]*/
    private static final String OUTPUTPMPRATIORATIO = "outputpmpratioratio";                                    /*  [default: 0.5]*/
    private static final String OUTPUTPMPRATIOTIMESPANOFFSET = "outputpmpratiotimespanoffset";                  /*  [default: 0]*/
    /**
     * Saved as the start date's epoch milliseconds from Date.getTime and rebuilt with new
     * Date(long) on load.
     */
    private static final String OUTPUTPMPSTARTDATE = "outputpmpstartdate";                                      /*  [default: Jan 1, 2000]*/
    /**
     * The element that loadSettings reads and saveSettings rewrites; it is the caller's own
     * element when one was passed in, so saving changes the caller's document in place.
     */
    private Element _rootNode = null;
    /**
     * True when fields differ from what the root element last held; saveSettings does nothing
     * while it is false.
     */
    private boolean _modified = false;
    /**
     * Set on load from the element text through GeoDataFactory and saved as its map identifier
     * string; getStormPatternInfo falls back to its lat/lon extents when no explicit limits are
     * set.
     */
    private IGeoData _shapefile = null;
    private PositionOption _dadCurveOption = PositionOption.basinCentroid;
    /**
     * Double fields defaulting to NaN mean not set; NaN is saved as the text "NaN", which
     * Double.parseDouble reads back as NaN, so unset values survive a save and load.
     */
    private double _dadCurveOptionLongitude = Double.NaN;
    private double _dadCurveOptionLatitude = Double.NaN;
    /**
     * Loaded as the raw trimmed text, and set to null when the element is empty.
     */
    private String _hyet6Distribution = null;
    /**
     * Saved with Arrays.toString, for example "[3, 1, 2]", and parsed back by intArrayFromString;
     * null means no pattern and no element is written.
     */
    private int[] _hyet6OrdinalOrder = null;
    private boolean _hyetWantSub6Distribution = false;
    /**
     * 3600000 milliseconds is 60 minutes times 60 seconds times 1000.
     */
    private long _hyetSub6IntervalMs = 3600000;  /* 1 hour*/
    private int _hyetSub6PeriodsToSubdivide = 4;
    private PositionOption _hyetRatio1To6Option = PositionOption.followsDADCurve;
    private double _hyetRatio1To6Value = Double.NaN;
    private PositionOption _stormSizeOption = PositionOption.followsDADCurve;
    private double _stormSizeArea = Double.NaN;
    private boolean _stormSizeForceEntireCurve = false;
    private int _stormSizeTimeIntervalsToUse = 4;
    private RunOption _runOption = RunOption.once;
    private PositionOption _runOnceOption = PositionOption.followsDADCurve;
    private double _runOnceLongitude = Double.NaN;
    private double _runOnceLatitude = Double.NaN;
    private boolean _runOnceAutoRotate = true;
    private double _runOnceRotationAzimuth = Double.NaN;
    private boolean _runOnceAdjDepthForRotation = true;
    /**
     * NaN here makes getRunPattCpuCoresToUtilize return a single core.
     */
    private double _runPattCpuCoreRatioToUtilize = Double.NaN;
    private boolean _runPattConstrainLatLon = false;
    private double _runPattLimitLon1 = Double.NaN;
    private double _runPattLimitLon2 = Double.NaN;
    private double _runPattLimitLat1 = Double.NaN;
    private double _runPattLimitLat2 = Double.NaN;
    private RunPatternLimitStorm _runPattLimitStormOption = RunPatternLimitStorm.stormCenter;
    /**
     * Only read when the limit option is isohyet; its major-axis radius becomes the search-box
     * margin.
     */
    private TinEllipseMetaDataV1.Isohyet _runPattLimitStormIsohyet = TinEllipseMetaDataV1.Isohyet.A;
    private boolean _runPattConstrainRotation = false;
    /**
     * Together with the next field, the default rotation range used only when rotation is
     * constrained; getStormPatternInfo uses 0 to 180 when it is not.
     */
    private double _runPattRotationConstraint1 = 0.0;
    private double _runPattRotationConstraint2 = 180.0;
    /**
     * Grid spacing in the XY units produced by the coordinate conversion passed to
     * getStormPatternInfo; a value of zero or below gives no usable grid.
     */
    private double _runPattDistBetweenTrials = 10.0;
    private double _runPattDistReqPrecision = 1.0;
    private double _runPattRotationBetweenTrials = 10.0;
    /**
     * Stored and saved here; the grid builder in this class reads only the between-trials steps,
     * not the precision values.
     */
    private double _runPattRotationReqPrecision = 1.0;
    /**
     * Saved under the element name runpattsavelocalmaximas even though the field and its accessors
     * use a different spelling.
     */
    private boolean _runPattSaveMutlipleMaxima = false;
    private int _runPattSaveLocalMaximaCount = 10;
    private boolean _logToFile = true;
    private String _logFile = "logfile.txt";
    /**
     * Saved through Level.toString, which gives the level name, and read back with Level.parse.
     */
    private Level _logLevel = Level.INFO;
    private boolean _logFileAppend = true;
    private boolean _logtoscreen = true;
    private boolean _outputHyetPreStormOrdinals = false;
    private long _outputHyetPreStormDurationMs = 0;    /* no extra preceeding time*/
    private boolean _outputHyetPostStormOrdinals = false;
    private long _outputHyetPostStormDurationMs = 0;   /* no extra post storm time*/
    private boolean _outputPmpRatio = false;
    private double _outputPmpRatioRatio = 0.5;
    /**
     * Has no initializer, so it starts at zero like any long field.
     */
    private long _outputPmpRatioTimespanOffsetMs;
    /**
     * The deprecated Date constructor takes the year minus 1900 and a zero-based month and builds
     * midnight in the default time zone, so the saved epoch value depends on the machine's zone.
     */
    private Date _outputPmpStartDate = new Date(2000 - 1900, 0, 1);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="constructors">
    public StormAnalysisOptions() {
        // A fresh element has no children, so loading leaves every default in place and the object
        // starts unmodified.
        this(new Element("HMR52"));
    }

    /**
     * Uses the document's own root element, so later saves write straight into this document.
     */
    public StormAnalysisOptions(Document doc) {
        this(doc.getRootElement());
    }

    public StormAnalysisOptions(Element rootNode) {
        // The name check is exact and case-sensitive; any other root name stops construction
        // before any field is loaded.
        if (!rootNode.getName().equals("HMR52")) {
            throw new IllegalArgumentException("Root node must be 'HMR52'");
        }

        this._rootNode = rootNode;
        // Must run after the root is stored because loadSettings iterates the stored element's
        // children.
        loadSettings();
    }

    /**
     * Starts from an empty element and skips loading, so getConfigNode returns an empty element
     * until saveSettings runs; copyStuff sets the modified flag so that first save writes every
     * copied value.
     */
    public StormAnalysisOptions(StormAnalysisOptions other) {
        this._rootNode = new Element("HMR52");

        copyStuff(other);
    }
    // </editor-fold>

    private void copyStuff(StormAnalysisOptions other) {
        // The geodata object is shared by reference between both instances, unlike the ordinal
        // array and start date below, which get their own copies.
        this._shapefile = other._shapefile;

        this._dadCurveOption = other._dadCurveOption;
        this._dadCurveOptionLongitude = other._dadCurveOptionLongitude;
        this._dadCurveOptionLatitude = other._dadCurveOptionLatitude;

        this._hyet6Distribution = other._hyet6Distribution;
        this._hyetWantSub6Distribution = other._hyetWantSub6Distribution;
        this._hyetSub6IntervalMs = other._hyetSub6IntervalMs;
        this._hyetSub6PeriodsToSubdivide = other._hyetSub6PeriodsToSubdivide;
        this._hyetRatio1To6Option = other._hyetRatio1To6Option;
        this._hyetRatio1To6Value = other._hyetRatio1To6Value;

        this._stormSizeOption = other._stormSizeOption;
        this._stormSizeArea = other._stormSizeArea;
        this._stormSizeForceEntireCurve = other._stormSizeForceEntireCurve;
        this._stormSizeTimeIntervalsToUse = other._stormSizeTimeIntervalsToUse;

        this._runOption = other._runOption;
        this._runOnceOption = other._runOnceOption;
        this._runOnceLongitude = other._runOnceLongitude;
        this._runOnceLatitude = other._runOnceLatitude;
        this._runOnceAutoRotate = other._runOnceAutoRotate;
        this._runOnceRotationAzimuth = other._runOnceRotationAzimuth;
        this._runOnceAdjDepthForRotation = other._runOnceAdjDepthForRotation;
        this._runPattCpuCoreRatioToUtilize = other._runPattCpuCoreRatioToUtilize;
        this._runPattConstrainLatLon = other._runPattConstrainLatLon;
        this._runPattLimitLon1 = other._runPattLimitLon1;
        this._runPattLimitLon2 = other._runPattLimitLon2;
        this._runPattLimitLat1 = other._runPattLimitLat1;
        this._runPattLimitLat2 = other._runPattLimitLat2;
        this._runPattLimitStormOption = other._runPattLimitStormOption;
        this._runPattLimitStormIsohyet = other._runPattLimitStormIsohyet;
        this._runPattConstrainRotation = other._runPattConstrainRotation;
        this._runPattRotationConstraint1 = other._runPattRotationConstraint1;
        this._runPattRotationConstraint2 = other._runPattRotationConstraint2;
        this._runPattDistBetweenTrials = other._runPattDistBetweenTrials;
        this._runPattDistReqPrecision = other._runPattDistReqPrecision;
        this._runPattRotationBetweenTrials = other._runPattRotationBetweenTrials;
        this._runPattRotationReqPrecision = other._runPattRotationReqPrecision;
        this._runPattSaveMutlipleMaxima = other._runPattSaveMutlipleMaxima;
        this._runPattSaveLocalMaximaCount = other._runPattSaveLocalMaximaCount;
        // Copies the array so edits to one instance's array in place do not appear in the other.
        this._hyet6OrdinalOrder = other._hyet6OrdinalOrder == null ? null : Arrays.copyOf(other._hyet6OrdinalOrder, other._hyet6OrdinalOrder.length);
        this._logToFile = other._logToFile;
        this._logFile = other._logFile;
        this._logLevel = other._logLevel;
        this._logFileAppend = other._logFileAppend;
        this._logtoscreen = other._logtoscreen;
        this._outputHyetPreStormOrdinals = other._outputHyetPreStormOrdinals;
        this._outputHyetPreStormDurationMs = other._outputHyetPreStormDurationMs;
        this._outputHyetPostStormOrdinals = other._outputHyetPostStormOrdinals;
        this._outputHyetPostStormDurationMs = other._outputHyetPostStormDurationMs;
        this._outputPmpRatio = other._outputPmpRatio;
        this._outputPmpRatioRatio = other._outputPmpRatioRatio;
        this._outputPmpRatioTimespanOffsetMs = other._outputPmpRatioTimespanOffsetMs;
        // A new Date with the same time keeps the copies independent, because Date is mutable.
        this._outputPmpStartDate = other._outputPmpStartDate == null ? null : new Date(other._outputPmpStartDate.getTime());
        this._modified = true;  //always set for settings to be saved
    }

    // <editor-fold defaultstate="collapsed" desc="load and save">
    private void loadSettings() {
        // JDOM's getChildren returns a raw List, hence the cast; children are read in document
        // order, so if an element name appears twice the later value wins.
        for (Element child : (java.util.List<Element>) this._rootNode.getChildren()) {
            String name = child.getName();
            // Whitespace around the text is dropped, so " 4 " parses as 4.
            String value = child.getText().trim();

            // Empty text becomes null: numeric, enum and Level parsers then throw and the default
            // stays, Boolean.parseBoolean(null) yields false, and the two string settings become
            // null.
            value = value.length() == 0 ? null : value;

            // The try is per element, so one bad value is logged and skipped while the remaining
            // elements still load.
            try {
                switch (name) {
                    case SHAPEFILE:
                        // The stored text is passed to GeoDataFactory, which supplies the geodata
                        // object for it.
                        this._shapefile = GeoDataFactory.getGeoDataProcessor(value);
                        break;
                    case DADCURVEOPTION:
                        // valueOf needs the exact, case-sensitive constant name, for example
                        // "basinCentroid"; any other text throws and the default is kept.
                        this._dadCurveOption = PositionOption.valueOf(value);
                        break;
                    case DADCURVEOPTIONLONGITUDE:
                        this._dadCurveOptionLongitude = Double.parseDouble(value);
                        break;
                    case DADCURVEOPTIONLATITUDE:
                        this._dadCurveOptionLatitude = Double.parseDouble(value);
                        break;
                    case HYET6DISTRIBUTION:
                        this._hyet6Distribution = value;
                        break;
                    case HYET6PATTERN:
                        // An unparsable pattern does not throw here; intArrayFromString returns
                        // null and the pattern is cleared.
                        this._hyet6OrdinalOrder = intArrayFromString(value);
                        break;
                    case HYETWANTSUB6DISTRIBUTION:
                        // parseBoolean never throws: only "true" in any letter case gives true,
                        // and text such as "yes" or "1" silently gives false.
                        this._hyetWantSub6Distribution = Boolean.parseBoolean(value);
                        break;
                    case HYETSUB6INTERVALMS:
                        this._hyetSub6IntervalMs = Long.parseLong(value);
                        break;
                    case HYETSUB6PERIODSTOSUBDIVIDE:
                        this._hyetSub6PeriodsToSubdivide = Integer.parseInt(value);
                        break;
                    case HYETRATIO1TO6OPTION:
                        this._hyetRatio1To6Option = PositionOption.valueOf(value);
                        break;
                    case HYETRATIO1TO6VALUE:
                        this._hyetRatio1To6Value = Double.parseDouble(value);
                        break;
                    case STORMSIZEOPTION:
                        this._stormSizeOption = PositionOption.valueOf(value);
                        break;
                    case STORMSIZEAREA:
                        this._stormSizeArea = Double.parseDouble(value);
                        break;
                    case STORMSIZEFORCEENTIRECURVE:
                        this._stormSizeForceEntireCurve = Boolean.parseBoolean(value);
                        break;
                    case STORMSIZETIMEINTERVALSTOUSE:
                        this._stormSizeTimeIntervalsToUse = Integer.parseInt(value);
                        break;
                    case RUNOPTION:
                        this._runOption = RunOption.valueOf(value);
                        break;
                    case RUNONCEOPTION:
                        this._runOnceOption = PositionOption.valueOf(value);
                        break;
                    case RUNONCELONGITUDE:
                        this._runOnceLongitude = Double.parseDouble(value);
                        break;
                    case RUNONCELATITUDE:
                        this._runOnceLatitude = Double.parseDouble(value);
                        break;
                    case RUNONCEAUTOROTATE:
                        this._runOnceAutoRotate = Boolean.parseBoolean(value);
                        break;
                    case RUNONCEROTATION:
                        this._runOnceRotationAzimuth = Double.parseDouble(value);
                        break;
                    case RUNONCEADJDEPTHFORROTATION:
                        this._runOnceAdjDepthForRotation = Boolean.parseBoolean(value);
                        break;
                    case RUNPATTCPUCORERATIOTOUTILIZE:
                        this._runPattCpuCoreRatioToUtilize = Double.parseDouble(value);
                        break;
                    case RUNPATTCONSTRAINLATLON:
                        this._runPattConstrainLatLon = Boolean.parseBoolean(value);
                        break;
                    case RUNPATTLIMITLON1:
                        this._runPattLimitLon1 = Double.parseDouble(value);
                        break;
                    case RUNPATTLIMITLON2:
                        this._runPattLimitLon2 = Double.parseDouble(value);
                        break;
                    case RUNPATTLIMITLAT1:
                        this._runPattLimitLat1 = Double.parseDouble(value);
                        break;
                    case RUNPATTLIMITLAT2:
                        this._runPattLimitLat2 = Double.parseDouble(value);
                        break;
                    case RUNPATTLIMITSTORMOPTION:
                        this._runPattLimitStormOption = RunPatternLimitStorm.valueOf(value);
                        break;
                    case RUNPATTLIMITSTORMISOHYET:
                        this._runPattLimitStormIsohyet = TinEllipseMetaDataV1.Isohyet.valueOf(value);
                        break;
                    case RUNPATTCONSTRAINROTATION:
                        this._runPattConstrainRotation = Boolean.parseBoolean(value);
                        break;
                    case RUNPATTROTATIONCONSTRAINT1:
                        this._runPattRotationConstraint1 = Double.parseDouble(value);
                        break;
                    case RUNPATTROTATIONCONSTRAINT2:
                        this._runPattRotationConstraint2 = Double.parseDouble(value);
                        break;
                    case RUNPATTDISTBETWEENTRIALS:
                        this._runPattDistBetweenTrials = Double.parseDouble(value);
                        break;
                    case RUNPATTDISTREQPRECISION:
                        this._runPattDistReqPrecision = Double.parseDouble(value);
                        break;
                    case RUNPATTROTATIONBETWEENTRIALS:
                        this._runPattRotationBetweenTrials = Double.parseDouble(value);
                        break;
                    case RUNPATTROTATIONREQPRECISION:
                        this._runPattRotationReqPrecision = Double.parseDouble(value);
                        break;
                    case RUNPATTSAVELOCALMAXIMAS:
                        this._runPattSaveMutlipleMaxima = Boolean.parseBoolean(value);
                        break;
                    case RUNPATTSAVELOCALMAXIMACOUNT:
                        this._runPattSaveLocalMaximaCount = Integer.parseInt(value);
                        break;
                    case LOGTOFILE:
                        this._logToFile = Boolean.parseBoolean(value);
                        break;
                    case LOGFILE:
                        this._logFile = value;
                        break;
                    case LOGLEVEL:
                        // Level.parse accepts a level name such as "INFO" or an integer level
                        // value; other text throws and INFO remains.
                        this._logLevel = Level.parse(value);
                        break;
                    case LOGFILEAPPEND:
                        this._logFileAppend = Boolean.parseBoolean(value);
                        break;
                    case LOGTOSCREEN:
                        this._logtoscreen = Boolean.parseBoolean(value);
                        break;
                    case OUTPUTHYETPRESTORMORDINALS:
                        this._outputHyetPreStormOrdinals = Boolean.parseBoolean(value);
                        break;
                    case OUTPUTHYETPRESTORMDURATION:
                        this._outputHyetPreStormDurationMs = Long.parseLong(value);
                        break;
                    case OUTPUTHYETPOSTSTORMORDINALS:
                        this._outputHyetPostStormOrdinals = Boolean.parseBoolean(value);
                        break;
                    case OUTPUTHYETPOSTSTORMDURATION:
                        this._outputHyetPostStormDurationMs = Long.parseLong(value);
                        break;
                    case OUTPUTPMPRATIO:
                        this._outputPmpRatio = Boolean.parseBoolean(value);
                        break;
                    case OUTPUTPMPRATIORATIO:
                        this._outputPmpRatioRatio = Double.parseDouble(value);
                        break;
                    case OUTPUTPMPRATIOTIMESPANOFFSET:
                        this._outputPmpRatioTimespanOffsetMs = Long.parseLong(value);
                        break;
                    case OUTPUTPMPSTARTDATE:
                        // The text must be epoch milliseconds; a formatted date string throws and
                        // the previous date remains.
                        this._outputPmpStartDate = new Date(Long.parseLong(value));
                        break;
                    default:
                        // Names not in the switch only produce a warning; they are not kept in any
                        // field, so the next saveSettings clears them.
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unrecognized document element '" + name + "'. Ignored");
                        break;
                }
            } catch (Exception e) {
                // Logs the element name, the rejected text and the exception, then moves on to the
                // next child.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Invalid document element value '" + name + "' cannot be set to '" + value + "'. Setting ignored", e);
            }
        }

        // Field assignments above go straight to the fields, and this reset leaves a freshly
        // loaded object reporting no changes, so saveSettings keeps the element as loaded until a
        // setter changes something.
        this._modified = false;
    }

    /**
     * Strips every square bracket, splits on commas and trims each part: "[3, 1, 2]" becomes {3,
     * 1, 2}; null input returns null.
     */
    private int[] intArrayFromString(String pattern) {
        if (pattern == null) {
            return null;
        }

        try {
            // Brackets are removed anywhere in the text, not just at the ends, so "3,1,2" without
            // brackets parses the same way.
            String[] svals = pattern.replace("[", "").replace("]", "").split(",");
            int[] vals = new int[svals.length];
            for (int i = 0; i < svals.length; i++) {
                // Any part that is not an integer makes the whole result null; for example "[]"
                // leaves one empty part, parseInt throws, so a saved empty array loads back as
                // null.
                vals[i] = Integer.parseInt(svals[i].trim());
            }

            return vals;
        } catch (Exception exception) {
            // unparsable pattern: treated as no pattern
        }

        // Reached only after a parse failure, so a partly valid pattern is dropped entirely rather
        // than cut short.
        return null;

    }

    /**
     * Saves the settings to the internal root node Element
     *
     */
    public void saveSettings() {
        // Does nothing when unmodified, so the element keeps whatever it held, including names the
        // loader did not recognize.
        if (this._modified) {
            // Clears all existing children first, so every setting is rewritten in one fixed order
            // and stale or unknown elements are removed.
            this._rootNode.removeContent();
            // Writes the geodata's map identifier text, the same form the loader passes to
            // GeoDataFactory.
            addElement(SHAPEFILE, this._shapefile == null ? null : this._shapefile.getMapIdentifier().toString());
            addElement(DADCURVEOPTION, this._dadCurveOption);
            // NaN doubles are written as "NaN" rather than skipped, so the reader sees an explicit
            // unset value.
            addElement(DADCURVEOPTIONLONGITUDE, this._dadCurveOptionLongitude);
            addElement(DADCURVEOPTIONLATITUDE, this._dadCurveOptionLatitude);
            addElement(HYET6DISTRIBUTION, this._hyet6Distribution);
            // A null pattern writes no element, and on the next load the missing element leaves
            // the field at its null default.
            if (this._hyet6OrdinalOrder != null) {
                addElement(HYET6PATTERN, Arrays.toString(this._hyet6OrdinalOrder));
            }
            addElement(HYETWANTSUB6DISTRIBUTION, this._hyetWantSub6Distribution);
            addElement(HYETSUB6INTERVALMS, this._hyetSub6IntervalMs);
            addElement(HYETSUB6PERIODSTOSUBDIVIDE, this._hyetSub6PeriodsToSubdivide);
            addElement(HYETRATIO1TO6OPTION, this._hyetRatio1To6Option);
            addElement(HYETRATIO1TO6VALUE, this._hyetRatio1To6Value);
            addElement(STORMSIZEOPTION, this._stormSizeOption);
            addElement(STORMSIZEAREA, this._stormSizeArea);
            addElement(STORMSIZEFORCEENTIRECURVE, this._stormSizeForceEntireCurve);
            addElement(STORMSIZETIMEINTERVALSTOUSE, this._stormSizeTimeIntervalsToUse);
            addElement(RUNOPTION, this._runOption);
            addElement(RUNONCEOPTION, this._runOnceOption);
            addElement(RUNONCELONGITUDE, this._runOnceLongitude);
            addElement(RUNONCELATITUDE, this._runOnceLatitude);
            addElement(RUNONCEAUTOROTATE, this._runOnceAutoRotate);
            addElement(RUNONCEROTATION, this._runOnceRotationAzimuth);
            addElement(RUNONCEADJDEPTHFORROTATION, this._runOnceAdjDepthForRotation);
            addElement(RUNPATTCPUCORERATIOTOUTILIZE, this._runPattCpuCoreRatioToUtilize);
            addElement(RUNPATTCONSTRAINLATLON, this._runPattConstrainLatLon);
            addElement(RUNPATTLIMITLON1, this._runPattLimitLon1);
            addElement(RUNPATTLIMITLON2, this._runPattLimitLon2);
            addElement(RUNPATTLIMITLAT1, this._runPattLimitLat1);
            addElement(RUNPATTLIMITLAT2, this._runPattLimitLat2);
            addElement(RUNPATTLIMITSTORMOPTION, this._runPattLimitStormOption);
            addElement(RUNPATTLIMITSTORMISOHYET, this._runPattLimitStormIsohyet);
            addElement(RUNPATTCONSTRAINROTATION, this._runPattConstrainRotation);
            addElement(RUNPATTROTATIONCONSTRAINT1, this._runPattRotationConstraint1);
            addElement(RUNPATTROTATIONCONSTRAINT2, this._runPattRotationConstraint2);
            addElement(RUNPATTDISTBETWEENTRIALS, this._runPattDistBetweenTrials);
            addElement(RUNPATTDISTREQPRECISION, this._runPattDistReqPrecision);
            addElement(RUNPATTROTATIONBETWEENTRIALS, this._runPattRotationBetweenTrials);
            addElement(RUNPATTROTATIONREQPRECISION, this._runPattRotationReqPrecision);
            addElement(RUNPATTSAVELOCALMAXIMAS, this._runPattSaveMutlipleMaxima);
            addElement(RUNPATTSAVELOCALMAXIMACOUNT, this._runPattSaveLocalMaximaCount);
            addElement(LOGTOFILE, this._logToFile);
            // A null log file name writes no element, so a later load keeps the default file name
            // instead of null.
            if (this._logFile != null) {
                addElement(LOGFILE, this._logFile);
            }
            // Without an element, loading keeps the INFO default.
            if (this._logLevel != null) {
                addElement(LOGLEVEL, this._logLevel);
            }
            addElement(LOGFILEAPPEND, this._logFileAppend);
            addElement(LOGTOSCREEN, this._logtoscreen);
            addElement(OUTPUTHYETPRESTORMORDINALS, this._outputHyetPreStormOrdinals);
            addElement(OUTPUTHYETPRESTORMDURATION, this._outputHyetPreStormDurationMs);
            addElement(OUTPUTHYETPOSTSTORMORDINALS, this._outputHyetPostStormOrdinals);
            addElement(OUTPUTHYETPOSTSTORMDURATION, this._outputHyetPostStormDurationMs);
            addElement(OUTPUTPMPRATIO, this._outputPmpRatio);
            addElement(OUTPUTPMPRATIORATIO, this._outputPmpRatioRatio);
            addElement(OUTPUTPMPRATIOTIMESPANOFFSET, this._outputPmpRatioTimespanOffsetMs);
            if (this._outputPmpStartDate != null) {
                // Stored as epoch milliseconds to match the Long.parseLong path in the loader.
                addElement(OUTPUTPMPSTARTDATE, this._outputPmpStartDate.getTime());
            }

            // Cleared only after all elements are written, so isModified reports whether the
            // fields match the element.
            this._modified = false;
        }
    }

    /**
     * Turns one setting into a child element using toString: enums give their constant name,
     * booleans "true" or "false", doubles forms such as "10.0", all of which the loader parses
     * back; a null value writes nothing.
     */
    private void addElement(String nodeName, Object nodeValue) {
        if (nodeValue == null) {
            return;
        }
        Element e = new Element(nodeName);
        e.setText(nodeValue.toString());
        this._rootNode.addContent(e);
    }

    // </editor-fold>
    public boolean isModified() {
        // True after any setter changed a value or after copying, and false right after loading or
        // saving.
        return this._modified;
    }

    /**
     * Setting true forces the next saveSettings to rewrite the element; setting false makes it
     * skip writing even if fields differ from the element.
     */
    public void setModified(boolean modified) {
        this._modified = modified;
    }

    /**
     * Returns the live element, not a copy; it reflects field changes only after saveSettings has
     * run.
     */
    public Element getConfigNode() {
        return this._rootNode;
    }

    /**
     * Serializes the element as it currently stands, with the pretty format adding indentation and
     * line breaks; it does not save first, so unsaved setter changes are absent.
     */
    public String getConfigDataAsString(boolean indent) {
        String configInfo = null;
        XMLOutputter outp = null;

        if (indent) {
            outp = new XMLOutputter(Format.getPrettyFormat());
        } else {
            outp = new XMLOutputter();
        }

        configInfo = outp.outputString(getConfigNode());
        return configInfo;
    }

    // <editor-fold defaultstate="collapsed" desc="getters and setters">
    /**
     * @return the _shapefile
     */
    public IGeoData getShapefile() {
        // Returns the shared geodata object itself.
        return _shapefile;
    }

    /**
     * @param shapefile the shapefile to set
     */
    public void setShapefile(IGeoData shapefile) {
        // Compares by reference, so passing a different object for the same data still marks the
        // object modified.
        if (this._shapefile != shapefile) {
            this._shapefile = shapefile;
            this._modified = true;
        }
    }

    /**
     * @return the _dadCurveOption
     */
    public PositionOption getDadCurveOption() {
        return _dadCurveOption;
    }

    /**
     * @param dadCurveOption the _dadCurveOption to set
     */
    public void setDadCurveOption(PositionOption dadCurveOption) {
        if (this._dadCurveOption != dadCurveOption) {
            this._dadCurveOption = dadCurveOption;
            this._modified = true;
        }
    }

    /**
     * @return the _dadCurveOptionLongitude
     */
    public double getDadCurveOptionLongitude() {
        return _dadCurveOptionLongitude;
    }

    /**
     * @param dadCurveOptionLongitude the _dadCurveOptionLongitude to set
     */
    public void setDadCurveOptionLongitude(double dadCurveOptionLongitude) {
        // Because NaN never equals NaN, setting NaN while the field already holds NaN still counts
        // as a change and sets the modified flag.
        if (this._dadCurveOptionLongitude != dadCurveOptionLongitude) {
            this._dadCurveOptionLongitude = dadCurveOptionLongitude;
            this._modified = true;
        }
    }

    /**
     * @return the _dadCurveOptionLatitude
     */
    public double getDadCurveOptionLatitude() {
        return _dadCurveOptionLatitude;
    }

    /**
     * @param dadCurveOptionLatitude the _dadCurveOptionLatitude to set
     */
    public void setDadCurveOptionLatitude(double dadCurveOptionLatitude) {
        if (this._dadCurveOptionLatitude != dadCurveOptionLatitude) {
            this._dadCurveOptionLatitude = dadCurveOptionLatitude;
            this._modified = true;
        }
    }

    /**
     * @return the _hyet6Distribution
     */
    public String getHyet6Distribution() {
        return _hyet6Distribution;
    }

    /**
     * @param hyet6Distribution the _hyet6Distribution to set
     */
    public void setHyet6Distribution(String hyet6Distribution) {
        // Null-safe comparison: null to null is no change, and null to any string, or any change
        // of text, marks the object modified.
        if (this._hyet6Distribution == null ? hyet6Distribution != null : !this._hyet6Distribution.equals(hyet6Distribution)) {
            this._hyet6Distribution = hyet6Distribution;
            this._modified = true;
        }
    }

    /**
     * @return the _hyet6OrdinalOrder
     */
    public int[] getHyet6OrdinalOrder() {
        // Returns the stored array itself, so writing into it changes this object's pattern
        // without setting the modified flag.
        return _hyet6OrdinalOrder;
    }

    /**
     * @param hyet6OrdinalOrder the _hyet6OrdinalOrder to set. Should be nullable.
     */
    public void setHyet6OrdinalOrder(int[] hyet6OrdinalOrder) {
        // Compares references only, so a new array with identical contents still counts as a
        // change, and the caller's array is kept rather than copied.
        if (this._hyet6OrdinalOrder != hyet6OrdinalOrder) {
            this._hyet6OrdinalOrder = hyet6OrdinalOrder;
            this._modified = true;
        }
    }

    /**
     * @return the _hyetWantSub6Distribution
     */
    public boolean isHyetWantSub6Distribution() {
        return _hyetWantSub6Distribution;
    }

    /**
     * @param hyetWantSub6Distribution the _hyetWantSub6Distribution to set
     */
    public void setHyetWantSub6Distribution(boolean hyetWantSub6Distribution) {
        if (this._hyetWantSub6Distribution != hyetWantSub6Distribution) {
            this._hyetWantSub6Distribution = hyetWantSub6Distribution;
            this._modified = true;
        }
    }

    /**
     * @return the _hyetSub6IntervalMs
     */
    public long getHyetSub6IntervalMs() {
        // Milliseconds; the default is one hour.
        return _hyetSub6IntervalMs;
    }

    /**
     * @param hyetSub6IntervalMs the _hyetSub6IntervalMs to set
     */
    public void setHyetSub6IntervalMs(long hyetSub6IntervalMs) {
        // No range check is applied; zero or negative values are stored and saved as given.
        if (this._hyetSub6IntervalMs != hyetSub6IntervalMs) {
            this._hyetSub6IntervalMs = hyetSub6IntervalMs;
            this._modified = true;
        }
    }

    /**
     * @return the _hyetSub6PeriodsToSubdivide
     */
    public int getHyetSub6PeriodsToSubdivide() {
        return _hyetSub6PeriodsToSubdivide;
    }

    /**
     * @param hyetSub6PeriodsToSubdivide the _hyetSub6PeriodsToSubdivide to set
     */
    public void setHyetSub6PeriodsToSubdivide(int hyetSub6PeriodsToSubdivide) {
        // No range check is applied; the value is stored as given and saved as an integer.
        if (this._hyetSub6PeriodsToSubdivide != hyetSub6PeriodsToSubdivide) {
            this._hyetSub6PeriodsToSubdivide = hyetSub6PeriodsToSubdivide;
            this._modified = true;
        }
    }

    /**
     * @return the _hyetRatio1To6Option
     */
    public PositionOption getHyetRatio1To6Option() {
        return _hyetRatio1To6Option;
    }

    /**
     * @param hyetRatio1To6Option the _hyetRatio1To6Option to set
     */
    public void setHyetRatio1To6Option(PositionOption hyetRatio1To6Option) {
        if (this._hyetRatio1To6Option != hyetRatio1To6Option) {
            this._hyetRatio1To6Option = hyetRatio1To6Option;
            this._modified = true;
        }
    }

    /**
     * @return the _hyetRatio1To6Value
     */
    public double getHyetRatio1To6Value() {
        return _hyetRatio1To6Value;
    }

    /**
     * @param hyetRatio1To6Value the _hyetRatio1To6Value to set
     */
    public void setHyetRatio1To6Value(double hyetRatio1To6Value) {
        // Same NaN rule as the other double setters: assigning NaN over NaN marks the object
        // modified.
        if (this._hyetRatio1To6Value != hyetRatio1To6Value) {
            this._hyetRatio1To6Value = hyetRatio1To6Value;
            this._modified = true;
        }
    }

    /**
     * @return the _stormSizeOption
     */
    public PositionOption getStormSizeOption() {
        return _stormSizeOption;
    }

    /**
     * @param stormSizeOption the _stormSizeOption to set
     */
    public void setStormSizeOption(PositionOption stormSizeOption) {
        if (this._stormSizeOption != stormSizeOption) {
            this._stormSizeOption = stormSizeOption;
            this._modified = true;
        }
    }

    /**
     * @return the _stormSizeArea
     */
    public double getStormSizeArea() {
        return _stormSizeArea;
    }

    /**
     * @param stormSizeArea the _stormSizeArea to set
     */
    public void setStormSizeArea(double stormSizeArea) {
        if (this._stormSizeArea != stormSizeArea) {
            this._stormSizeArea = stormSizeArea;
            this._modified = true;
        }
    }

    /**
     * @return the _stormSizeForceEntireCurve
     */
    public boolean isStormSizeForceEntireCurve() {
        return _stormSizeForceEntireCurve;
    }

    /**
     * @param stormSizeForceEntireCurve the _stormSizeForceEntireCurve to set
     */
    public void setStormSizeForceEntireCurve(boolean stormSizeForceEntireCurve) {
        if (this._stormSizeForceEntireCurve != stormSizeForceEntireCurve) {
            this._stormSizeForceEntireCurve = stormSizeForceEntireCurve;
            this._modified = true;
        }
    }

    /**
     * @return the _stormSizeTimeIntervalsToUse
     */
    public int getStormSizeTimeIntervalsToUse() {
        return _stormSizeTimeIntervalsToUse;
    }

    /**
     * @param stormSizeTimeIntervalsToUse the _stormSizeTimeIntervalsToUse to set
     */
    public void setStormSizeTimeIntervalsToUse(int stormSizeTimeIntervalsToUse) {
        // The count is stored as given with no range check.
        if (this._stormSizeTimeIntervalsToUse != stormSizeTimeIntervalsToUse) {
            this._stormSizeTimeIntervalsToUse = stormSizeTimeIntervalsToUse;
            this._modified = true;
        }
    }

    /**
     * @return the _runOption
     */
    public RunOption getRunOption() {
        return _runOption;
    }

    /**
     * @param runOption the _runOption to set
     */
    public void setRunOption(RunOption runOption) {
        // Null is accepted and stored; saveSettings then writes no element for it, so a reload
        // restores the once default.
        if (this._runOption != runOption) {
            this._runOption = runOption;
            this._modified = true;
        }
    }

    /**
     * @return the _runOnceOption
     */
    public PositionOption getRunOnceOption() {
        return _runOnceOption;
    }

    /**
     * @param runOnceOption the _runOnceOption to set
     */
    public void setRunOnceOption(PositionOption runOnceOption) {
        if (this._runOnceOption != runOnceOption) {
            this._runOnceOption = runOnceOption;
            this._modified = true;
        }
    }

    /**
     * @return the _runOnceLongitude
     */
    public double getRunOnceLongitude() {
        return _runOnceLongitude;
    }

    /**
     * @param runOnceLongitude the _runOnceLongitude to set
     */
    public void setRunOnceLongitude(double runOnceLongitude) {
        if (this._runOnceLongitude != runOnceLongitude) {
            this._runOnceLongitude = runOnceLongitude;
            this._modified = true;
        }
    }

    /**
     * @return the _runOnceLatitude
     */
    public double getRunOnceLatitude() {
        return _runOnceLatitude;
    }

    /**
     * @param runOnceLatitude the _runOnceLatitude to set
     */
    public void setRunOnceLatitude(double runOnceLatitude) {
        if (this._runOnceLatitude != runOnceLatitude) {
            this._runOnceLatitude = runOnceLatitude;
            this._modified = true;
        }
    }

    /**
     * @return the _runOnceAutoRotate
     */
    public boolean isRunOnceAutoRotate() {
        return _runOnceAutoRotate;
    }

    /**
     * @param runOnceAutoRotate the _runOnceAutoRotate to set
     */
    public void setRunOnceAutoRotate(boolean runOnceAutoRotate) {
        if (this._runOnceAutoRotate != runOnceAutoRotate) {
            this._runOnceAutoRotate = runOnceAutoRotate;
            this._modified = true;
        }
    }

    /**
     * @return the _runOnceRotationAzimuth
     */
    public double getRunOnceRotationAzimuth() {
        // The azimuth is only a stored number here; the auto-rotate flag is a separate setting and
        // does not clear it.
        return _runOnceRotationAzimuth;
    }

    /**
     * @param runOnceRotationAzimuth the _runOnceRotationAzimuth to set
     */
    public void setRunOnceRotationAzimuth(double runOnceRotationAzimuth) {
        if (this._runOnceRotationAzimuth != runOnceRotationAzimuth) {
            this._runOnceRotationAzimuth = runOnceRotationAzimuth;
            this._modified = true;
        }
    }

    /**
     * @return the _runOnceAdjDepthForRotation
     */
    public boolean isRunOnceAdjDepthForRotation() {
        return _runOnceAdjDepthForRotation;
    }

    /**
     * @param runOnceAdjDepthForRotation the _runOnceAdjDepthForRotation to set
     */
    public void setRunOnceAdjDepthForRotation(boolean runOnceAdjDepthForRotation) {
        if (this._runOnceAdjDepthForRotation != runOnceAdjDepthForRotation) {
            this._runOnceAdjDepthForRotation = runOnceAdjDepthForRotation;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattCpuCoreRatioToUtilize
     */
    public double getRunPattCpuCoreRatioToUtilize() {
        // The raw ratio, NaN when unset; use getRunPattCpuCoresToUtilize for a core count.
        return _runPattCpuCoreRatioToUtilize;
    }

    /**
     * @param cpuCorePercentToUtize the _runPattCpuCoreRatioToUtilize to set.
     */
    public void setRunPattCpuCoreRatioToUtilize(double cpuCorePercentToUtize) {
        // No range check: ratios above 1 or below 0 are stored and only clamped when converted to
        // a core count.
        if (this._runPattCpuCoreRatioToUtilize != cpuCorePercentToUtize) {
            this._runPattCpuCoreRatioToUtilize = cpuCorePercentToUtize;
            this._modified = true;
        }
    }

    /**
     * @return the number of cores for the configured ratio, clamped to
     * 1..available processors (1 if no ratio is set)
     */
    public int getRunPattCpuCoresToUtilize() {
        // Reads the processor count on every call, so the result follows the JVM's current count.
        int maxCores = Runtime.getRuntime().availableProcessors();
        // Rounds ratio times processors: with 8 processors, 0.5 gives 4, 0.3 gives round(2.4) = 2,
        // and NaN gives 1.
        int coresToUse = Double.isNaN(this._runPattCpuCoreRatioToUtilize) ? 1 : (int) Math.round(this._runPattCpuCoreRatioToUtilize * maxCores);
        // Clamps into 1..processors: with 8 processors a ratio of 0.01 rounds to 0 and returns 1,
        // and 1.5 gives 12 and returns 8.
        return coresToUse < 1 ? 1 : coresToUse > maxCores ? maxCores : coresToUse;
    }

    public void setRunPattCpuCoresToUtilize(int cpuCores) {
        Runtime.getRuntime().availableProcessors();
        // Stores the count as a fraction of the current processors, for example 6 of 8 gives 0.75,
        // so the getter turns it back into 6 on this machine but a different count elsewhere.
        double Ratio = (double) cpuCores / Runtime.getRuntime().availableProcessors();
        if (this._runPattCpuCoreRatioToUtilize != Ratio) {
            this._runPattCpuCoreRatioToUtilize = Ratio;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattConstrainLatLon
     */
    public boolean isRunPattConstrainLatLon() {
        return _runPattConstrainLatLon;
    }

    /**
     * @param runPattConstrainLatLon the _runPattConstrainLatLon to set
     */
    public void setRunPattConstrainLatLon(boolean runPattConstrainLatLon) {
        if (this._runPattConstrainLatLon != runPattConstrainLatLon) {
            this._runPattConstrainLatLon = runPattConstrainLatLon;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattLimitLon1
     */
    public double getRunPattLimitLon1() {
        return _runPattLimitLon1;
    }

    /**
     * @param runPattLimitLon1 the _runPattLimitLon1 to set
     */
    public void setRunPattLimitLon1(double runPattLimitLon1) {
        if (this._runPattLimitLon1 != runPattLimitLon1) {
            this._runPattLimitLon1 = runPattLimitLon1;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattLimitLon2
     */
    public double getRunPattLimitLon2() {
        return _runPattLimitLon2;
    }

    /**
     * @param runPattLimitLon2 the _runPattLimitLon2 to set
     */
    public void setRunPattLimitLon2(double runPattLimitLon2) {
        if (this._runPattLimitLon2 != runPattLimitLon2) {
            this._runPattLimitLon2 = runPattLimitLon2;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattLimitLat1
     */
    public double getRunPattLimitLat1() {
        return _runPattLimitLat1;
    }

    /**
     * @param runPattLimitLat1 the _runPattLimitLat1 to set
     */
    public void setRunPattLimitLat1(double runPattLimitLat1) {
        if (this._runPattLimitLat1 != runPattLimitLat1) {
            this._runPattLimitLat1 = runPattLimitLat1;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattLimitLat2
     */
    public double getRunPattLimitLat2() {
        return _runPattLimitLat2;
    }

    /**
     * @param runPattLimitLat2 the _runPattLimitLat2 to set
     */
    public void setRunPattLimitLat2(double runPattLimitLat2) {
        if (this._runPattLimitLat2 != runPattLimitLat2) {
            this._runPattLimitLat2 = runPattLimitLat2;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattLimitStormOption
     */
    public RunPatternLimitStorm getRunPattLimitStormOption() {
        return _runPattLimitStormOption;
    }

    /**
     * @param runPattLimitStormOption the _runPattLimitStormOption to set
     */
    public void setRunPattLimitStormOption(RunPatternLimitStorm runPattLimitStormOption) {
        if (this._runPattLimitStormOption != runPattLimitStormOption) {
            this._runPattLimitStormOption = runPattLimitStormOption;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattLimitStormIsohyet
     */
    public TinEllipseMetaDataV1.Isohyet getRunPattLimitStormIsohyet() {
        return _runPattLimitStormIsohyet;
    }

    /**
     * @param runPattLimitStormIsohyet the _runPattLimitStormIsohyet to set.
     * When limiting by isohyet, the search area is extended by the isohyet's major-axis radius
     */
    public void setRunPattLimitStormIsohyet(TinEllipseMetaDataV1.Isohyet runPattLimitStormIsohyet) {
        if (this._runPattLimitStormIsohyet != runPattLimitStormIsohyet) {
            this._runPattLimitStormIsohyet = runPattLimitStormIsohyet;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattConstrainRotation
     */
    public boolean isRunPattConstrainRotation() {
        return _runPattConstrainRotation;
    }

    /**
     * @param runPattConstrainRotation the _runPattConstrainRotation to set
     */
    public void setRunPattConstrainRotation(boolean runPattConstrainRotation) {
        if (this._runPattConstrainRotation != runPattConstrainRotation) {
            this._runPattConstrainRotation = runPattConstrainRotation;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattRotationConstraint1
     */
    public double getRunPattRotationConstraint1() {
        return _runPattRotationConstraint1;
    }

    /**
     * @param runPattRotationConstraint1 the _runPattRotationConstraint1 to set
     */
    public void setRunPattRotationConstraint1(double runPattRotationConstraint1) {
        if (this._runPattRotationConstraint1 != runPattRotationConstraint1) {
            this._runPattRotationConstraint1 = runPattRotationConstraint1;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattRotationConstraint2
     */
    public double getRunPattRotationConstraint2() {
        return _runPattRotationConstraint2;
    }

    /**
     * @param runPattRotationConstraint2 the _runPattRotationConstraint2 to set
     */
    public void setRunPattRotationConstraint2(double runPattRotationConstraint2) {
        if (this._runPattRotationConstraint2 != runPattRotationConstraint2) {
            this._runPattRotationConstraint2 = runPattRotationConstraint2;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattDistBetweenTrials
     */
    public double getRunPattDistBetweenTrials() {
        return _runPattDistBetweenTrials;
    }

    /**
     * @param runPattDistBetweenTrials the _runPattDistBetweenTrials to set
     */
    public void setRunPattDistBetweenTrials(double runPattDistBetweenTrials) {
        if (this._runPattDistBetweenTrials != runPattDistBetweenTrials) {
            this._runPattDistBetweenTrials = runPattDistBetweenTrials;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattDistReqPrecision
     */
    public double getRunPattDistReqPrecision() {
        return _runPattDistReqPrecision;
    }

    /**
     * @param runPattDistReqPrecision the _runPattDistReqPrecision to set
     */
    public void setRunPattDistReqPrecision(double runPattDistReqPrecision) {
        if (this._runPattDistReqPrecision != runPattDistReqPrecision) {
            this._runPattDistReqPrecision = runPattDistReqPrecision;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattRotationBetweenTrials
     */
    public double getRunPattRotationBetweenTrials() {
        return _runPattRotationBetweenTrials;
    }

    /**
     * @param runPattRotationBetweenTrials the _runPattRotationBetweenTrials to
     * set
     */
    public void setRunPattRotationBetweenTrials(double runPattRotationBetweenTrials) {
        if (this._runPattRotationBetweenTrials != runPattRotationBetweenTrials) {
            this._runPattRotationBetweenTrials = runPattRotationBetweenTrials;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattRotationReqPrecision
     */
    public double getRunPattRotationReqPrecision() {
        return _runPattRotationReqPrecision;
    }

    /**
     * @param runPattRotationReqPrecision the _runPattRotationReqPrecision to
     * set
     */
    public void setRunPattRotationReqPrecision(double runPattRotationReqPrecision) {
        if (this._runPattRotationReqPrecision != runPattRotationReqPrecision) {
            this._runPattRotationReqPrecision = runPattRotationReqPrecision;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattSaveMutlipleMaxima
     */
    public boolean isRunPattMutlipleMaxima() {
        // Accessor names here omit the word Save that the field name contains.
        return _runPattSaveMutlipleMaxima;
    }

    /**
     * @param runPattSaveMutlipleMaxima the _runPattSaveMutlipleMaxima to set
     */
    public void setRunPattMutlipleMaxima(boolean runPattSaveMutlipleMaxima) {
        if (this._runPattSaveMutlipleMaxima != runPattSaveMutlipleMaxima) {
            this._runPattSaveMutlipleMaxima = runPattSaveMutlipleMaxima;
            this._modified = true;
        }
    }

    /**
     * @return the _runPattSaveLocalMaximaCount
     */
    public int getRunPattSaveLocalMaximaCount() {
        return _runPattSaveLocalMaximaCount;
    }

    /**
     * @param runPattSaveLocalMaximaCount the _runPattSaveLocalMaximaCount to
     * set
     */
    public void setRunPattSaveLocalMaximaCount(int runPattSaveLocalMaximaCount) {
        // No range check is applied to the count.
        if (this._runPattSaveLocalMaximaCount != runPattSaveLocalMaximaCount) {
            this._runPattSaveLocalMaximaCount = runPattSaveLocalMaximaCount;
            this._modified = true;
        }
    }

    /**
     * Builds the pattern-run search grid: a projected XY box of trial centers with exact spacing
     * and a rotation range with its step. Any exception, such as a missing shapefile when no
     * limits are set, returns null, so callers must check the result.
     */
    public StormPatternInfo getStormPatternInfo(ICoordinateConversion cc) {
        try {
            // StormPatternInfo is an inner class, so it can only be created through an instance
            // like this one.
            StormPatternInfo spi = new StormPatternInfo();

            MinMaxBoxLL mmbLL = null;
            // With limits enabled, lon1/lat1 form one corner and lon2/lat2 the opposite corner of
            // the lat/lon box; NaN limits carry through into the projected box.
            if (this.isRunPattConstrainLatLon()) {
                ILatLonPoint ll = new LatLonPoint(this.getRunPattLimitLon1(), this.getRunPattLimitLat1());
                ILatLonPoint ur = new LatLonPoint(this.getRunPattLimitLon2(), this.getRunPattLimitLat2());
                mmbLL = new MinMaxBoxLL(ll, ur);
            }
            // Without explicit limits the shapefile's lat/lon extent is the search area; a null
            // shapefile throws here and the method returns null.
            if (mmbLL == null) {
                mmbLL = this.getShapefile().getMapExtentsLL();
            }

            // Projects all four corners because a projected lat/lon rectangle need not stay
            // axis-aligned; taking min and max over the four XY points gives the box that encloses
            // them.
            IXYPoint p1 = cc.LLToXY(mmbLL.min().getLon(), mmbLL.min().getLat());
            IXYPoint p2 = cc.LLToXY(mmbLL.max().getLon(), mmbLL.min().getLat());
            IXYPoint p3 = cc.LLToXY(mmbLL.max().getLon(), mmbLL.max().getLat());
            IXYPoint p4 = cc.LLToXY(mmbLL.min().getLon(), mmbLL.max().getLat());

            spi._mmbLimit = new MinMaxBox();
            // Each min and max nests Math.min or Math.max over the four projected corners.
            spi._mmbLimit.min().setX(Math.min(Math.min(Math.min(p1.getX(), p2.getX()), p3.getX()), p4.getX()));
            spi._mmbLimit.min().setY(Math.min(Math.min(Math.min(p1.getY(), p2.getY()), p3.getY()), p4.getY()));
            spi._mmbLimit.max().setX(Math.max(Math.max(Math.max(p1.getX(), p2.getX()), p3.getX()), p4.getX()));
            spi._mmbLimit.max().setY(Math.max(Math.max(Math.max(p1.getY(), p2.getY()), p3.getY()), p4.getY()));

            // Widening by the isohyet radius lets trial centers fall outside the area by up to
            // that distance, for example a radius of 20 turns a box 0..100 into -20..120.
            if (this.getRunPattLimitStormOption() == RunPatternLimitStorm.isohyet) {
                // The radius is in the same units as the projected XY values it is added to.
                double limitAdj = this.getRunPattLimitStormIsohyet().getMajorAxisRadius();
                spi._mmbLimit.min().setX(spi._mmbLimit.min().getX() - limitAdj);
                spi._mmbLimit.min().setY(spi._mmbLimit.min().getY() - limitAdj);
                spi._mmbLimit.max().setX(spi._mmbLimit.max().getX() + limitAdj);
                spi._mmbLimit.max().setY(spi._mmbLimit.max().getY() + limitAdj);
            }

            //    force exact interval spacing
            spi._xRun = (int) Math.ceil((spi._mmbLimit.max().getX() - spi._mmbLimit.min().getX()) / this.getRunPattDistBetweenTrials()) + 1;
            // Point counts come from ceiling the extent divided by the step, plus one for the
            // starting edge: a 95-wide box with a step of 10 gives ceil(9.5) + 1 = 11 points, and
            // a 100-wide box also gives 11.
            spi._yRun = (int) Math.ceil((spi._mmbLimit.max().getY() - spi._mmbLimit.min().getY()) / this.getRunPattDistBetweenTrials()) + 1;
            // Moves the max edge out so the grid ends exactly on a step: the 95-wide example
            // becomes 0 + 10 * 10 = 100, so the box grows rather than the step shrinking.
            spi._mmbLimit.max().setX(spi._mmbLimit.min().getX() + (spi._xRun - 1) * this.getRunPattDistBetweenTrials());
            spi._mmbLimit.max().setY(spi._mmbLimit.min().getY() + (spi._yRun - 1) * this.getRunPattDistBetweenTrials());
            // After the stretch the increment equals the configured step, apart from
            // floating-point rounding; a box with zero extent gives one point and a zero-by-zero
            // division here.
            spi._xInc = (spi._mmbLimit.max().getX() - spi._mmbLimit.min().getX()) / (spi._xRun - 1);
            spi._yInc = (spi._mmbLimit.max().getY() - spi._mmbLimit.min().getY()) / (spi._yRun - 1);

            // Unconstrained runs test rotations from 0 to 180.
            spi._aMin = this.isRunPattConstrainRotation() ? this.getRunPattRotationConstraint1() : 0.0D;
            spi._aMax = this.isRunPattConstrainRotation() ? this.getRunPattRotationConstraint2() : 180.0D;

            // Normalizes the constraint range: shifts the minimum up by 180 until it is not
            // negative, lifts the maximum above the minimum, then trims the span to at most 180;
            // for example -30..30 becomes 150..210.
            while (spi._aMin < 0) {
                spi._aMin += 180;
            }
            while (spi._aMax < spi._aMin) {
                spi._aMax += 180;
            }
            // A range such as 0..360 is trimmed to 0..180 here.
            while (spi._aMax - spi._aMin > 180) {
                spi._aMax -= 180;
            }

            // Unlike the XY grid, the span is kept and the step shrinks to fit it: a span of 180
            // with step 10 gives 19 rotations 10 apart, while a span of 60 with step 25 gives
            // ceil(2.4) + 1 = 4 rotations 20 apart.
            spi._aRun = (int) Math.ceil((spi._aMax - spi._aMin) / this.getRunPattRotationBetweenTrials()) + 1;
            spi._aInc = (spi._aMax - spi._aMin) / (spi._aRun - 1);
            return spi;
        } catch (Exception ex) {
            // Every failure in the calculation is reported only as a null result; nothing is
            // logged.
            return null;
        }
    }

    /**
     * @return the _logToFile
     */
    public boolean isLogToFile() {
        // Only stored here; no logging is set up in this class.
        return _logToFile;
    }

    /**
     *
     * @param logToFile the _logToFile to set
     */
    public void setLogToFile(boolean logToFile) {
        if (this._logToFile != logToFile) {
            this._logToFile = logToFile;
            this._modified = true;
        }
    }

    /**
     * @return the _logFile
     */
    public String getLogFile() {
        return _logFile;
    }

    /**
     *
     * @param logFile the _logFile to set
     */
    public void setLogFile(String logFile) {
        // Null-safe comparison; setting null also means saveSettings writes no log file element.
        if (this._logFile == null ? logFile != null : !this._logFile.equals(logFile)) {
            this._logFile = logFile;
            this._modified = true;
        }
    }

    /**
     * @return the _logLevel
     */
    public Level getLogLevel() {
        return _logLevel;
    }

    /**
     *
     * @param logLevel the _logLevel to set
     */
    public void setLogLevel(Level logLevel) {
        // Null-safe comparison using Level.equals; a null level writes no element, so a reload
        // restores INFO.
        if (this._logLevel == null ? logLevel != null : !this._logLevel.equals(logLevel)) {
            this._logLevel = logLevel;
            this._modified = true;
        }
    }

    /**
     * @return the _logFileAppend
     */
    public boolean isLogFileAppend() {
        return _logFileAppend;
    }

    /**
     *
     * @param logFileAppend the _logFileAppend to set
     */
    public void setLogFileAppend(boolean logFileAppend) {
        if (this._logFileAppend != logFileAppend) {
            this._logFileAppend = logFileAppend;
            this._modified = true;
        }
    }

    /**
     * @return the _logtoscreen
     */
    public boolean isLogtoscreen() {
        return _logtoscreen;
    }

    /**
     *
     * @param logtoscreen the _logtoscreen to set
     */
    public void setLogtoscreen(boolean logtoscreen) {
        if (this._logtoscreen != logtoscreen) {
            this._logtoscreen = logtoscreen;
            this._modified = true;
        }
    }

    /**
     * @return the _outputHyetPreStormOrdinals
     */
    public boolean isOutputHyetPreStormOrdinals() {
        return _outputHyetPreStormOrdinals;
    }

    /**
     * @param outputHyetPreStormOrdinals the _outputHyetPreStormOrdinals to set
     */
    public void setOutputHyetPreStormOrdinals(boolean outputHyetPreStormOrdinals) {
        if (this._outputHyetPreStormOrdinals != outputHyetPreStormOrdinals) {
            this._outputHyetPreStormOrdinals = outputHyetPreStormOrdinals;
            this._modified = true;
        }
    }

    /**
     * @return the _outputHyetPreStormDurationMs
     */
    public long getOutputHyetPreStormDurationMs() {
        // Milliseconds of extra time before the storm; zero by default.
        return _outputHyetPreStormDurationMs;
    }

    /**
     * @param outputHyetPreStormDurationMs the _outputHyetPreStormDurationMs to
     * set
     */
    public void setOutputHyetPreStormDurationMs(long outputHyetPreStormDurationMs) {
        if (this._outputHyetPreStormDurationMs != outputHyetPreStormDurationMs) {
            this._outputHyetPreStormDurationMs = outputHyetPreStormDurationMs;
            this._modified = true;
        }
    }

    /**
     * @return the _outputHyetPostStormOrdinals
     */
    public boolean isOutputHyetPostStormOrdinals() {
        return _outputHyetPostStormOrdinals;
    }

    /**
     * @param outputHyetPostStormOrdinals the _outputHyetPostStormOrdinals to
     * set
     */
    public void setOutputHyetPostStormOrdinals(boolean outputHyetPostStormOrdinals) {
        if (this._outputHyetPostStormOrdinals != outputHyetPostStormOrdinals) {
            this._outputHyetPostStormOrdinals = outputHyetPostStormOrdinals;
            this._modified = true;
        }
    }

    /**
     * @return the _outputHyetPostStormDurationMs
     */
    public long getOutputHyetPostStormDurationMs() {
        // Milliseconds of extra time after the storm; zero by default.
        return _outputHyetPostStormDurationMs;
    }

    /**
     * @param outputHyetPostStormDurationMs the
     * _outputHyetPostStormDurationMs to set
     */
    public void setOutputHyetPostStormDurationMs(long outputHyetPostStormDurationMs) {
        if (this._outputHyetPostStormDurationMs != outputHyetPostStormDurationMs) {
            this._outputHyetPostStormDurationMs = outputHyetPostStormDurationMs;
            this._modified = true;
        }
    }

    /**
     * @return the _outputPmpRatio
     */
    public boolean isOutputPmpRatio() {
        return _outputPmpRatio;
    }

    /**
     * @param outputPmpRatio the _outputPmpRatio to set
     */
    public void setOutputPmpRatio(boolean outputPmpRatio) {
        if (this._outputPmpRatio != outputPmpRatio) {
            this._outputPmpRatio = outputPmpRatio;
            this._modified = true;
        }
    }

    /**
     * @return the _outputPmpRatioRatio
     */
    public double getOutputPmpRatioRatio() {
        return _outputPmpRatioRatio;
    }

    /**
     * @param outputPmpRatioRatio the _outputPmpRatioRatio to set. Default is 0.5.
     */
    public void setOutputPmpRatioRatio(double outputPmpRatioRatio) {
        // The value is stored as given, with no check that it lies between 0 and 1.
        if (this._outputPmpRatioRatio != outputPmpRatioRatio) {
            this._outputPmpRatioRatio = outputPmpRatioRatio;
            this._modified = true;
        }
    }

    /**
     * @return the _outputPmpRatioTimespanOffsetMs
     */
    public long getOutputPmpRatioTimespanOffsetMs() {
        return _outputPmpRatioTimespanOffsetMs;
    }

    /**
     * @param outputPmpRatioTimespanOffsetMs the _outputPmpRatioTimespanOffsetMs to set. Default is 0;
     */
    public void setOutputPmpRatioTimespanOffsetMs(long outputPmpRatioTimespanOffsetMs) {
        if (this._outputPmpRatioTimespanOffsetMs != outputPmpRatioTimespanOffsetMs) {
            this._outputPmpRatioTimespanOffsetMs = outputPmpRatioTimespanOffsetMs;
            this._modified = true;
        }
    }

    /**
     * @return the _outputPmpStartDate
     */
    public Date getOutputPmpStartDate() {
        // Returns the stored Date itself, so changing it in place alters this object's value
        // without setting the modified flag.
        return _outputPmpStartDate;
    }

    /**
     * @param outputPmpStartDate the _outputPmpStartDate to set. Default to Jan 1, 2000
     */
    public void setOutputPmpStartDate(Date outputPmpStartDate) {
        // Null-safe comparison through Date.equals, which compares epoch milliseconds; the
        // caller's Date object is stored, not copied.
        if (this._outputPmpStartDate == null ? outputPmpStartDate != null : !this._outputPmpStartDate.equals(outputPmpStartDate)) {
            this._outputPmpStartDate = outputPmpStartDate;
            this._modified = true;
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="StormPatternInfo">
    public class StormPatternInfo {

        /**
         * Projected XY box of trial centers, possibly widened by the isohyet radius, with its max
         * edge stretched to a whole number of steps.
         */
        public MinMaxBox _mmbLimit;
        /**
         * Number of trial positions along X, counting both edges of the box; the next field is the
         * same along Y.
         */
        public int _xRun;
        public int _yRun;
        /**
         * Spacing between neighboring trial positions in X; the next field is the spacing in Y,
         * both equal to the configured step.
         */
        public double _xInc;
        public double _yInc;
        /**
         * Rotation range start after normalization, never negative; the next field is its end, no
         * more than 180 above the start.
         */
        public double _aMin;
        public double _aMax;
        /**
         * Step between tested rotations, shrunk so the range divides evenly into rotation count
         * minus one steps.
         */
        public double _aInc;
        /**
         * Number of rotations tested, counting both ends of the range.
         */
        public int _aRun;
    }
    // </editor-fold>
}
