/*
 * Builds HMR52 storm analysis options, runs a single placement of an elliptical storm grid, and
 * hands out computation points for a pattern search. Options come from the XML config embedded in
 * a TIN file's metadata, or from a fresh dialog, and are saved before any run. runAnalysisOnce and
 * runAnalysisAndUpdateGrid write the storm center, D-A-D point, angles and cached curves into the
 * grid's TinEllipseMetaDataV1. runAnalysisCommon then reads those values back, computes storm size
 * and isohyet depth series, and stores them as ellipse values. For pattern searches,
 * getComputationPoint and setComputationPointResults share the volatile cursor fields and the
 * grid-search arrays, handing points out and taking results back.
 */
package org.gartarex.mpvtstorms.hmr52;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.EllipticalGrid;
import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtstorms.hmr52.dialogs.PatternDef;
import org.gartarex.mpvtstorms.hmr52.dialogs.StormAnalysisDialog;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.geometry.PolygonUtil;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.ServicesContainer;
import org.gartarex.mpvtutil.util.UnitConversion;

public class StormAnalysisController implements IStormController {

    /**
     * Logged three times in a row at the start of each runAnalysisCommon call, to separate one
     * analysis from the next in the log.
     */
    private static String PrintDivider = "=================================================================================";
    /**
     * Ends every line of the formatted tables. It is a space followed by the platform line
     * separator, so each table line carries one trailing space.
     */
    private static String LineSep = " " + System.getProperty("line.separator");
    /**
     * Gives the pattern search its box minimum corner, x and y step sizes, and angle count, range
     * and step. getComputationPoint and getLocalMaximaStartPoints read it without a null check, so
     * it must be set before either is called.
     */
    private StormAnalysisOptions.StormPatternInfo _stormPatternInfo;

    private static enum GridSearchStatus {

        nothing, localMaxima, maximum
    };

    /**
     * Chooses which branch of getComputationPoint runs: a sweep over every grid cell, or binary
     * refinement of each start point by distance or by rotation.
     */
    private static enum PatternSearchMode {

        GridSearch, BinarySearchDistance, BinarySearchRotation
    };
    /**
     * Indexed [x step][y step]. Cell (i, j) stands for the point at box minimum plus i times the x
     * step and j times the y step. setComputationPointResults fills it, and
     * getLocalMaximaStartPoints scans it for local maxima.
     */
    private double[][] _gridSearchVolume = null;
    /**
     * Same shape as _gridSearchVolume. Holds the azimuth that went with each cell's volume, and is
     * copied into the binary search start points.
     */
    private double[][] _gridSearchAngleAzimuth = null;
    /**
     * Same shape as _gridSearchVolume. Holds the storm size that went with each cell's volume.
     */
    private double[][] _gridSearchStormSize = null;
    /**
     * One search pattern per start point. getComputationPoint replaces each entry in place with
     * its derived center point as the refinement narrows.
     */
    private List<IBinarySearchPattern> _binarySearchResults = null;
    /**
     * The entry of _binarySearchResults now being refined. It moves on only once that entry's
     * spread is within the required precision.
     */
    private volatile int _binarySearchResultsIndex;
    /**
     * Cursor for the grid sweep. _curY is the next column to hand out within row _curX. Both reset
     * only by the sweep itself moving to the next row.
     */
    private volatile int _curX, _curY;
    private volatile PatternSearchMode _patternSearchMode;
    /**
     * Taken from TinEllipseMetaDataV1.CoordConv, so every lat/lon to x-y conversion, dialog and
     * StormAnalysis made here uses the metadata's own projection.
     */
    private final ICoordinateConversion _cc;

    public StormAnalysisController() {

        _cc = TinEllipseMetaDataV1.CoordConv;
    }

    /**
     * Picks an options source from the inputs. With no file and no dialog it records a warning and
     * returns null. With no file it opens a blank-options dialog. Otherwise it reads the file as a
     * TIN in inches and hands it on if it is an EllipticalGrid. The errors list is appended to, so
     * it must not be null. The result is null on any failure or cancel.
     */
    public StormAnalysisOptions createStormAnalysisOptions(final Component parentControl,
            final String inputFilename, final boolean showDialog, final boolean showPatternOption,
            final boolean skipValidation,
            final List<ErrorMessage> errors,
            Logger logger) {

        // Callers may pass a null logger. Each public entry point falls back to the class logger
        // the same way.
        logger = (logger == null) ? Logger.getLogger(getClass().getName()) : logger;

        // The message names the '-s' switch that parseCommandLine maps to showDialog.
        if ((inputFilename == null) && (showDialog == false)) {
            ErrorMessage em = new ErrorMessage(Level.WARNING, "No input file supplied and '-s' argument not supplied. No data to execute on. Exiting...");
            errors.add(em);
            logger.log(em.getLevel(), em.getMessage());
            return null;
        }

        // With a dialog asked for but no file, skipValidation plays no part. The dialog-only
        // overload starts from default options.
        if (inputFilename == null) {
            return createStormAnalysisOptions(parentControl, logger, showPatternOption);
        }

        ITINGrid tinGrid = null;
        try {
            tinGrid = TINFactory.readTINObject(UnitConversion.UNITS.inches.toString(), false, false, inputFilename);
        } catch (Exception exception) {
            ErrorMessage em = new ErrorMessage(Level.SEVERE, inputFilename + " is not a valid TIN file. Error is " + exception);
            errors.add(em);
            logger.log(em.getLevel(), em.getMessage());
        }

        // Any TIN that is not an EllipticalGrid, or a null from a failed read, falls through to
        // the error below.
        if (tinGrid instanceof EllipticalGrid) {
            return createStormAnalysisOptions(parentControl, (EllipticalGrid) tinGrid, showDialog, showPatternOption, skipValidation, errors, logger);
        }
        ErrorMessage em = new ErrorMessage(Level.SEVERE, inputFilename + " is not a valid Elliptical grid");
        errors.add(em);
        logger.log(em.getLevel(), em.getMessage());
        return null;
    }

    /**
     * Rebuilds options from the XML config string stored in the grid's metadata. It can then let
     * the user edit them or just validate them, and saves them on success. Returns null if parsing
     * fails, the dialog is cancelled, or validation reports errors. Unlike the file overload,
     * errors from parsing are added to the list but not logged.
     */
    public StormAnalysisOptions createStormAnalysisOptions(final Component parentControl,
            final EllipticalGrid tinGrid,
            final boolean showDialog, final boolean showPatternOption,
            final boolean skipValidation,
            final List<ErrorMessage> errors, Logger logger) {

        logger = (logger == null) ? Logger.getLogger(getClass().getName()) : logger;

        //
        //  Create an options structure for our run
        //
        StormAnalysisOptions sao = null;

        try {
            // The cast assumes ellipse metadata. A ClassCastException lands in the catch below and
            // is reported the same way as an XML failure.
            TinEllipseMetaDataV1 metaData = (TinEllipseMetaDataV1) tinGrid.getTINMetaData();
            SAXBuilder builder = new SAXBuilder();
            // External general entities, external parameter entities and external DTD loading are
            // all switched off. The embedded config string is therefore parsed on its own content,
            // without reading any file or URL it names.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document optionDoc = builder.build(new StringReader(metaData.getConfigInfo()));
            sao = new StormAnalysisOptions(optionDoc.getRootElement());
        } catch (Exception e) {
            errors.add(new ErrorMessage(Level.SEVERE, "Could not create preferences from elliptical grid metadata: " + e.getMessage()));
            return sao;
        }

        if (sao == null) {
            errors.add(new ErrorMessage(Level.SEVERE, "Could not create storm analysis options from elliptical grid metadata"));
            return sao;
        }

        //
        //  If we are not skipping validation, this is an opportunity to allow the user to edit the options
        //  before the run.
        //
        if ((skipValidation == false) || (showDialog == true)) {
            // The dialog is built unless validation is skipped and no dialog was asked for. For
            // example, '-x' without '-s' goes straight to saveSettings with the options as parsed.
            StormAnalysisDialog dialog = new StormAnalysisDialog(new JFrame(), true, sao, _cc, showPatternOption);
            // Shown only when asked for. Otherwise the same dialog object is used only to validate
            // the form data.
            if (showDialog == true) {
                dialog.setLocationRelativeTo(parentControl);
                dialog.setVisible(true);
                // The stand-in owner frame is released too, so a command-line run can end.
                dialog.getOwner().dispose();

                // Cancelling returns null before saveSettings, so the stored settings are left as
                // they were.
                if (dialog.getExitOption() != JOptionPane.OK_OPTION) {
                    return null;
                }
            } else {
                // The dialog only validates here; it and its owner frame are released so a
                // command-line run can end.
                dialog.getOwner().dispose();
                // The run stops only when validation fails and getErrorCount reports errors in the
                // list. A failed validation that adds no counted errors still goes on. Entries
                // already in the list from earlier steps also count.
                if ((dialog.validateFormData(errors) == false) && (ErrorMessage.getErrorCount(errors) > 0)) {
                    return null;
                }
            }
        }
        // Reached on every success path of this overload, so options are saved before any analysis
        // runs with them.
        sao.saveSettings();
        return sao;
    }

    /**
     * Builds default options and shows them in the dialog. They are saved and returned only if the
     * user leaves with OK, otherwise null.
     */
    public StormAnalysisOptions createStormAnalysisOptions(final Component parentControl,
            Logger logger,
            final boolean showPatternOption) {

        logger = (logger == null) ? Logger.getLogger(getClass().getName()) : logger;

        StormAnalysisOptions sao = new StormAnalysisOptions();

        StormAnalysisDialog dialog = new StormAnalysisDialog(new JFrame(), true, sao, _cc, showPatternOption);
        dialog.setLocationRelativeTo(parentControl);
        dialog.setVisible(true);
        // The stand-in owner frame is released too, so a command-line run can end.
        dialog.getOwner().dispose();

        if (dialog.getExitOption() == JOptionPane.OK_OPTION) {
            sao.saveSettings();
            return sao;
        } else {
            return null;
        }
    }

    /**
     * Dispatches on the options' run option. A run option other than once or pattern returns null,
     * which main takes as nothing to write.
     */
    public EllipticalGrid runAnalysis(final StormAnalysisOptions sao,
            Logger logger) throws Exception {

        if (sao.getRunOption() == StormAnalysisOptions.RunOption.once) {
            return runAnalysisOnce(sao, logger);
        } else if (sao.getRunOption() == StormAnalysisOptions.RunOption.pattern) {
            return runAnalysisPattern(sao, logger);
        }

        return null;
    }

    /**
     * Re-runs the analysis on a grid that already carries metadata from an earlier run. It reuses
     * the stored D-A-D curves, angle and 1:6 ratio unless they must follow a moved storm center.
     * The boolean from runAnalysisCommon is passed through, and exceptions propagate.
     */
    public boolean runAnalysisAndUpdateGrid(final EllipticalGrid tinGrid,
            final StormAnalysisOptions sao,
            final List<ErrorMessage> errors, Logger logger) throws Exception {

        logger = (logger == null) ? Logger.getLogger(getClass().getName()) : logger;

        // A fresh StormAnalysis is built from the options' shapefile for every call, so nothing
        // carries over between runs except what is stored in the grid's metadata.
        StormAnalysis stormAnalysis = new StormAnalysis(sao.getShapefile(), null,
                true, _cc, false, true);

        ILatLonPoint pForDadCurves;
        ILatLonPoint pForStormCenter;
        double optimalStormAngleCC;

        TinEllipseMetaDataV1 metaData = (TinEllipseMetaDataV1) tinGrid.getTINMetaData();
        // The D-A-D point is stored as an XYPoint with longitude in X and latitude in Y, the same
        // layout the setters below write.
        pForDadCurves = new LatLonPoint(metaData.getDadCurveComputePointLL().getX(), metaData.getDadCurveComputePointLL().getY());
        pForStormCenter = new LatLonPoint(metaData.getCenterpointInLL().getLon(), metaData.getCenterpointInLL().getLat());
        optimalStormAngleCC = metaData.getOptimalAngleCC();

        // When the D-A-D curves are to follow the storm center and the grid now sits somewhere
        // else, the stored curves, 1:6 ratio and optimal angle all belong to the old point. The
        // point moves to the center and those values are cleared, so they get recomputed. For
        // example, a grid moved from A to B gets its D-A-D point set to B and its curves set to
        // null.
        if ((sao.getDadCurveOption() == StormAnalysisOptions.PositionOption.stormCenterPosition)
                && !(pForDadCurves.equals(pForStormCenter))) {
            pForDadCurves = new LatLonPoint(pForStormCenter.getLon(), pForStormCenter.getLat());
            ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setDadCurveComputePointLL(new XYPoint(pForDadCurves.getLon(), pForDadCurves.getLat()));
            ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setDADCurves(null);
            ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setHyet1to6Ratio(Double.NaN);
            // NaN is the marker the next block uses to recompute the optimal angle.
            optimalStormAngleCC = Double.NaN;
        }

        // NaN here also covers metadata that never had an angle stored. The angle comes in as an
        // azimuth and is converted with AzimuthToCC before it is stored.
        if (Double.isNaN(optimalStormAngleCC)) {
            optimalStormAngleCC = Degrees.AzimuthToCC(stormAnalysis.getOptimalStormAngleAzimuthForLocation(pForDadCurves));
            ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setOptimalAngleCC(optimalStormAngleCC);
        }

        // The title is rebuilt on every run. The shapefile's map name is added only when its
        // geometry was cached.
        String title = "HMR52 storm generated based on D-A-D curves at " + pForDadCurves.toString();
        if (stormAnalysis.getCachedShapefileGeometry() != null) {
            title += " for shapefile " + stormAnalysis.getCachedShapefileGeometry().getShapefile().getMapName();
        }
        tinGrid.getTINMetaData().setTitle(title);

        // Passes the shared tail's boolean through. Any exception it throws propagates to the
        // caller.
        if (runAnalysisCommon(tinGrid, sao, stormAnalysis, logger) == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new skeleton grid and chooses the D-A-D point, storm center and rotation from the
     * options. It moves the storm into place, seeds the metadata, and finishes with
     * runAnalysisCommon. Returns the grid, or null if the common step reports false.
     */
    private EllipticalGrid runAnalysisOnce(final StormAnalysisOptions sao,
            Logger logger) throws Exception {

        logger = (logger == null) ? Logger.getLogger(getClass().getName()) : logger;

        EllipticalGrid tinGrid;

        ILatLonPoint pForDadCurves;
        ILatLonPoint pForStormCenter;
        double optimalStormAngleCC = Double.NaN;
        double requestedStormAngleCC = Double.NaN;
        // Left as NaN and written to the metadata that way. runAnalysisCommon reads NaN as
        // "compute the ratio", which it does when a sub-6-hour distribution is wanted.
        double hyet1To6Ratio = Double.NaN;

        StormAnalysis stormAnalysis = new StormAnalysis(sao.getShapefile(), null,
                true, _cc, false, true);

        //
        //  Create an appropriate elliptical grid to do our analysis on.
        //
        tinGrid = stormAnalysis.getEllipticalSkeletonGrid(72, false);

        //
        //  Determine our "point" to use for D-A-D curves, optimal angle and 1 to 6 hour hyetograph ratio
        //
        if (sao.getDadCurveOption() == StormAnalysisOptions.PositionOption.explicit) {
            // With an explicit D-A-D point, the storm is also centered there, and any explicit
            // run-once position is ignored in this branch.
            pForDadCurves = new LatLonPoint(sao.getDadCurveOptionLongitude(), sao.getDadCurveOptionLatitude());
            pForStormCenter = pForDadCurves;
        } else if ((sao.getDadCurveOption() == StormAnalysisOptions.PositionOption.stormCenterPosition) && (sao.getRunOnceOption() == StormAnalysisOptions.PositionOption.explicit)) {
            // The D-A-D point follows the storm center, and the center is the explicit run-once
            // position, so both use that point.
            pForDadCurves = new LatLonPoint(sao.getRunOnceLongitude(), sao.getRunOnceLatitude());
            pForStormCenter = pForDadCurves;
        } else {
            //this is either for the dad curves option is region centroid, or 
            //the dad curves option is storm center and we are not using an explicit
            //location
            pForDadCurves = stormAnalysis.getCachedShapefileGeometry().getCentroid().getLatLon(_cc);
            if (sao.getRunOnceOption() == StormAnalysisOptions.PositionOption.explicit) {
                pForStormCenter = new LatLonPoint(sao.getRunOnceLongitude(), sao.getRunOnceLatitude());
            } else {
                pForStormCenter = pForDadCurves;
            }
        }

        //
        //  Get the particular storm angle that we should use for this run
        //
        if (sao.isRunOnceAutoRotate()) {
            // With auto-rotation, a storm at the centroid reuses the geometry's minimum-inertia
            // axis angle. Anywhere else, inertia is computed about the storm center, and the angle
            // is taken from the last entry of the returned list.
            if (stormAnalysis.getCachedShapefileGeometry().getCentroid().equals(pForStormCenter)) {
                requestedStormAngleCC = stormAnalysis.getCachedShapefileGeometry().getMinInertiaAxisAngleDegreesCC();
            } else {
                //need to compute inertia at this point
                List<PolygonUtil.InertiaData> inertiaData = PolygonUtil.getPolygonInertiaInfo(stormAnalysis.getCachedShapefileGeometry().getShapefile(), true, pForStormCenter, _cc);
                requestedStormAngleCC = inertiaData.get(inertiaData.size() - 1).getMinAxisAngleCC();
            }

        } else {
            // A fixed rotation is entered as an azimuth and converted with AzimuthToCC, matching
            // the form stored in the metadata.
            requestedStormAngleCC = Degrees.AzimuthToCC(sao.getRunOnceRotationAzimuth());
        }

        //
        //  Create preliminary data structures, and move our elliptical storm
        //  to the correct location.
        //
        optimalStormAngleCC = Degrees.AzimuthToCC(stormAnalysis.getOptimalStormAngleAzimuthForLocation(pForDadCurves));

        // The storm center is projected to x-y with _cc and wrapped as a Point2D.
        // moveEllipticalStorm then places and rotates the skeleton through the TinEditor at the
        // requested angle. The optimal angle above is computed at the D-A-D point, not at the
        // storm center.
        IXYPoint pForStormCenterXy = pForStormCenter.getXY(_cc);
        Point2D p2d = new Point2D.Double(pForStormCenterXy.getX(), pForStormCenterXy.getY());
        TinEditor tinEditor = new TinEditor(tinGrid);
        stormAnalysis.moveEllipticalStorm(p2d, requestedStormAngleCC, tinEditor);

        //
        //  Update the file metadata
        //
        String title = "HMR52 storm generated based on D-A-D curves at " + pForDadCurves.toString();
        // The title names the D-A-D point, not the storm center, and adds the shapefile's map name
        // when its geometry was cached.
        if (stormAnalysis.getCachedShapefileGeometry() != null) {
            title += " for shapefile " + stormAnalysis.getCachedShapefileGeometry().getShapefile().getMapName();
        }
        // The metadata written from here on is what runAnalysisCommon reads back. Null D-A-D
        // curves and a NaN ratio make it compute them, so these writes must come before that call.
        tinGrid.getTINMetaData().setTitle(title);
        ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setDadCurveComputePointLL(new XYPoint(pForDadCurves.getLon(), pForDadCurves.getLat()));
        ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setStormSizeComputePointLL(new XYPoint(pForStormCenter.getLon(), pForStormCenter.getLat()));
        ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setAdjustedForAngle(sao.isRunOnceAdjDepthForRotation());
        ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setOptimalAngleCC(optimalStormAngleCC);
        ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setHyet1to6Ratio(hyet1To6Ratio);
        ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setDADCurves(null);

        // The options are stored in the grid as XML text. The grid overload of
        // createStormAnalysisOptions can later parse them back from getConfigInfo.
        String configInfo = sao.getConfigDataAsString(false);
        ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setConfigInfo(configInfo);
        // The grid is returned only when the common step reports true.
        if (runAnalysisCommon(tinGrid, sao, stormAnalysis, logger) == true) {
            return tinGrid;
        } else {
            return null;
        }
    }

    /**
     * Finishes a run on a grid whose metadata already holds the D-A-D point, center, optimal angle
     * and rotation. It computes the 1:6 ratio and D-A-D curves if they are missing, picks the
     * storm size, builds isohyet depth series, and reorders them in time. It then writes the
     * ellipse values, start and end times, size, ratio and config back to the metadata. Returns
     * true, or throws.
     */
    public boolean runAnalysisCommon(final EllipticalGrid tinGrid, final StormAnalysisOptions sao,
            final StormAnalysis stormAnalysis, Logger logger) throws Exception {

        logger = (logger == null) ? Logger.getLogger(getClass().getName()) : logger;

        try {

            //
            //  Determine the lowest log handler level that is present. This is
            //  just an efficiency enhancement to prevent a lot of computing
            //  data that we will never use.
            //
            Level lowestLogLevel = null;
            // Finds the lowest handler level along the chain, starting at SEVERE. The INFO and
            // FINE tables below are built only if some handler would accept them. For example,
            // with a single console handler at INFO, the FINE tables are skipped.
            if (lowestLogLevel == null) {
                Logger curLogger = logger;
                lowestLogLevel = Level.SEVERE;
                do {
                    for (Handler h : curLogger.getHandlers()) {
                        if (h.getLevel().intValue() < lowestLogLevel.intValue()) {
                            lowestLogLevel = h.getLevel();
                        }
                    }
                    // Climbing stops where a logger does not forward to its parent, matching how
                    // java.util.logging routes records to handlers.
                    if (curLogger.getUseParentHandlers() == true) {
                        curLogger = curLogger.getParent();
                    } else {
                        curLogger = null;
                    }
                } while (curLogger != null);
            }

            //
            //  Log the shapefile definition.
            //
            logger.log(Level.INFO, PrintDivider);
            logger.log(Level.INFO, PrintDivider);
            logger.log(Level.INFO, PrintDivider);
            StringBuilder sb = new StringBuilder();
            // The basin geometry summary is logged only when a shapefile geometry was cached.
            if (stormAnalysis.getCachedShapefileGeometry() != null) {
                logger.log(Level.INFO, stormAnalysis.getCachedShapefileGeometry().toString());
            }

            ILatLonPoint pForDadCurves;
            ILatLonPoint pForStormCenter;
            double optimalStormAngleCC;
            double requestedStormAngleCC;
            double stormReductionAngleCC;
            double hyet1To6Ratio;
            double stormSize = Double.NaN;   //the size of the storm, in sq. miles
            // The same two objects go to both the storm-size optimization and the volume
            // computation below, so any state one call leaves in them is seen by the other.
            BasinComps basinComps = new BasinComps();
            Map<Integer, Integer> polygonTrianglePntIdxXref = new HashMap<>();

            TinEllipseMetaDataV1 metaData = (TinEllipseMetaDataV1) tinGrid.getTINMetaData();
            // The values here are inputs set by the caller. getMajorAxisRotationCC is the rotation
            // at which the storm was actually placed.
            pForDadCurves = new LatLonPoint(metaData.getDadCurveComputePointLL().getX(), metaData.getDadCurveComputePointLL().getY());
            pForStormCenter = new LatLonPoint(metaData.getCenterpointInLL().getLon(), metaData.getCenterpointInLL().getLat());
            optimalStormAngleCC = metaData.getOptimalAngleCC();
            requestedStormAngleCC = metaData.getMajorAxisRotationCC();
            // When depths are not adjusted for rotation, the reduction uses the optimal angle on
            // both sides. For example, with an optimal angle of 30 and a requested angle of 60 and
            // no adjustment, computeStormReduction receives 30 and 30.
            stormReductionAngleCC = (sao.isRunOnceAdjDepthForRotation()) ? requestedStormAngleCC : optimalStormAngleCC;
            hyet1To6Ratio = metaData.getHyet1to6Ratio();

            // Null when not yet computed for this D-A-D point. It is filled and cached further
            // down.
            TreeMap<Long, TreeMap<Double, Double>> dadCurvesRaw = ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).getDADCurves();

            double[] baseIncrementalPrecipValues = null;

            logger.log(Level.INFO, "\rLocation to use for Depth-Area_Duration curves, optimal storm angle, and 1:6 hour hyetograph ratio: " + pForDadCurves.toString());
            logger.log(Level.INFO, "\rStorm center for this computation: " + pForStormCenter.toString());

            // The ratio is worked out only when a sub-6-hour distribution is wanted and no ratio
            // is stored. It is either the explicit option value or derived at the D-A-D point.
            // Otherwise the stored value, possibly NaN, is kept.
            if (sao.isHyetWantSub6Distribution() && Double.isNaN(hyet1To6Ratio)) {
                if (sao.getHyetRatio1To6Option() == StormAnalysisOptions.PositionOption.explicit) {
                    hyet1To6Ratio = sao.getHyetRatio1To6Value();
                } else {
                    hyet1To6Ratio = stormAnalysis.get1To6HrHyetographRatio(pForDadCurves);
                }
                logger.log(Level.INFO, "\r1:6 hour hyetograph ratio: " + String.format("%.4f", hyet1To6Ratio));
            }

            // Angles are kept in CC form internally and logged as azimuths.
            logger.log(Level.INFO, "\rOptimal storm angle for this location: " + String.format("%.4f", Degrees.CCToAzimuth(optimalStormAngleCC)) + " degrees (measured CW from north)");
            logger.log(Level.INFO, "\rAngle for this computation: " + String.format("%.4f", Degrees.CCToAzimuth(requestedStormAngleCC)) + " degrees (measured CW from north)");
            if (!sao.isRunOnceAdjDepthForRotation()) {
                logger.log(Level.INFO, "\rPrecipitation values WILL NOT be reduced for storm angle.");
            }

            //
            //  Determine the hyetograph ordinal ordering, falling back to the default pattern,
            //  and convert it to 6 hour intervals.
            //
            int[] distribution6HrOneBased = sao.getHyet6OrdinalOrder();
            if (distribution6HrOneBased == null) {
                PatternDef pd = new PatternDef();
                distribution6HrOneBased = pd.getOrdinalOrdering();
            }
            // The label reads the distribution name, while the values are the ordering actually
            // applied, including the PatternDef default.
            logger.log(Level.INFO, "\rHyetograph ordinal order to be applied: " + ((sao.getHyet6Distribution() == null) ? "HMR52 standard" : sao.getHyet6Distribution()) + ".  Values: " + Arrays.toString(distribution6HrOneBased));
            // 21600000 ms = 6 hours
            int[] ordinalOrder = stormAnalysis.convert6HrDistributionToX(distribution6HrOneBased, 21600000L, false);


            //
            //  Compute the raw D-A-D curves if they are not already stored in the metadata
            //
            if (dadCurvesRaw == null) {
                // The computed curves are cached in the metadata, so a later
                // runAnalysisAndUpdateGrid at the same point skips this step.
                dadCurvesRaw = stormAnalysis.computeRawDADCurvesForPoint(pForDadCurves);
                ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setDADCurves(dadCurvesRaw);
            }

            // A larger Level.intValue is more severe. The table is built only if some handler's
            // threshold is at or below INFO.
            if (Level.INFO.intValue() >= lowestLogLevel.intValue()) {
                logger.log(Level.INFO, formatDADCurve(dadCurvesRaw, "                            PMP DEPTHS FROM HMR 51"));
            }
            // The smoothed curves are always built, because both the storm-size choice and the
            // base depth curve work from them rather than from the raw curves.
            TreeMap<Long, TreeMap<Double, Double>> dadCurvesSmoothed = stormAnalysis.smoothRawDADCurves(dadCurvesRaw, true);
            if (Level.FINE.intValue() >= lowestLogLevel.intValue()) {
                logger.log(Level.FINE, formatDADCurve(dadCurvesSmoothed, "                  PMP DEPTHS FROM HMR 51 (SMOOTHED CURVES)"));
            }

            //
            //  Get storm size, either explicit, or by computing optimal size.
            //
            if (sao.getStormSizeOption() == StormAnalysisOptions.PositionOption.explicit) {
                // An explicit size skips optimization, so the two result maps and the optimization
                // table are not produced.
                stormSize = sao.getStormSizeArea();
                logger.log(Level.INFO, "\rStorm size (specified explicitly): " + String.format("%.0f", stormSize) + " sq. miles");
            } else {
                // Both maps are keyed by nomograph area and filled by the optimizer, one from raw
                // curves and one from smoothed curves. They are used here only for the logged
                // table.
                TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepth = new TreeMap<>();
                TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepthSmoothed = new TreeMap<>();
                // The optimizer takes azimuths, so both angles are converted back from CC form.
                stormSize = stormAnalysis.getOptimalStormAreaForBasinFileAndTINLocation(dadCurvesSmoothed, tinGrid,
                        Degrees.CCToAzimuth(optimalStormAngleCC), Degrees.CCToAzimuth(stormReductionAngleCC),
                        sao.getStormSizeTimeIntervalsToUse(),
                        sao.isStormSizeForceEntireCurve(), false, false, nomographArea_resultantDepth, nomographArea_resultantDepthSmoothed,
                        basinComps,
                        polygonTrianglePntIdxXref);

                if (Level.INFO.intValue() >= lowestLogLevel.intValue()) {
                    logger.log(Level.INFO,
                            formatStormOptimizationData(nomographArea_resultantDepth, nomographArea_resultantDepthSmoothed,
                                    true, sao, stormSize, requestedStormAngleCC, optimalStormAngleCC, pForStormCenter));
                }
            }

            //
            //  Dump isohyetal information at nominmal nomograph area.
            //
            baseIncrementalPrecipValues = stormAnalysis.getBaseIncrementalDepthCurveForAreaAndLocation(dadCurvesSmoothed, stormSize, false);
            // The depth curve for the chosen size and the angle reduction ratio feed both the
            // volume computation and the 6-hour isohyet curves. Both calls receive the same
            // basinComps and index cross-reference.
            double angleReductionRatio = stormAnalysis.computeStormReduction(Degrees.CCToAzimuth(optimalStormAngleCC), Degrees.CCToAzimuth(stormReductionAngleCC), stormSize);
            stormAnalysis.computeStormVolumeForNomographArea(baseIncrementalPrecipValues, stormSize, angleReductionRatio, tinGrid, basinComps, polygonTrianglePntIdxXref, false,
                    sao.getStormSizeTimeIntervalsToUse(), null);
            // Keyed by Isohyet, so iteration follows the enum's natural order, both in the log
            // table and in the copy into values below.
            TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> sixHourIntervalIsolines
                    = stormAnalysis.create6HrIncrementalPrecipCurvesForIsohyetsFromNomographs(baseIncrementalPrecipValues, stormSize, angleReductionRatio);

            TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> isolinesToUse;
            // The 6-hour series are the output unless the sub-6-hour branch below replaces them.
            isolinesToUse = sixHourIntervalIsolines;
            if (Level.INFO.intValue() >= lowestLogLevel.intValue()) {
                logger.log(Level.INFO, formatPMSCurve(isolinesToUse, true, sao, stormSize, requestedStormAngleCC, optimalStormAngleCC, pForStormCenter));
            }

            // Subdivision happens only when it is wanted and the interval is shorter than 6 hours.
            // A 6-hour interval keeps the 6-hour series, even with the sub-6-hour option on.
            if (sao.isHyetWantSub6Distribution() && (sao.getHyetSub6IntervalMs() < (6L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds()))) {

                //-------------------------------------------------------Subdivide the intervals----------------------
                TreeMap<TinEllipseMetaDataV1.Isohyet, TreeMap<Long, Double>> smoothedCumulativeDurationCurves
                        = stormAnalysis.createSmoothedCumulativeDurationCurveForIsohyets(sixHourIntervalIsolines, stormSize, hyet1To6Ratio, sao.getHyetSub6PeriodsToSubdivide(), true);
                if (Level.FINE.intValue() >= lowestLogLevel.intValue()) {
                    TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> cumCurvesAtIntervals = new TreeMap<>();
                    // Nineteen fixed durations from 5 minutes to 72 hours.
                    // formatIsohyetDeptDurationTable needs each isohyet's row to have exactly this
                    // many values, or it prints an error line for that isohyet.
                    long[] durations = new long[]{5L * IDateTimeHelper.DURATIONCHOICES.Minutes.getMilliseconds(),
                        10L * IDateTimeHelper.DURATIONCHOICES.Minutes.getMilliseconds(), 15L * IDateTimeHelper.DURATIONCHOICES.Minutes.getMilliseconds(),
                        30L * IDateTimeHelper.DURATIONCHOICES.Minutes.getMilliseconds(),
                        1L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 2L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 3L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(),
                        6L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 12L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 18L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(),
                        24L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 30L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 36L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 42L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 48L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(),
                        54L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 60L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 66L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds(), 72L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds()};

                    for (Map.Entry<TinEllipseMetaDataV1.Isohyet, TreeMap<Long, Double>> entry : smoothedCumulativeDurationCurves.entrySet()) {
                        double[] d = stormAnalysis.cumulativeDepthFromCumulativeDurationDepthCurve(entry.getValue(), durations);
                        cumCurvesAtIntervals.put(entry.getKey(), d);
                    }
                    // Rounded to four decimals before formatting, the same rounding the sub-6-hour
                    // series get below.
                    stormAnalysis.roundIsohyetValues(cumCurvesAtIntervals, 4);
                    logger.log(Level.FINE, formatIsohyetDeptDurationTable(cumCurvesAtIntervals, durations, true, sao.getHyetSub6IntervalMs(), hyet1To6Ratio));
                }
                //subdivide into sub 6 hour increments from the cumulative curves, which carry the 1 to 6 hour ratio
                TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> subSixHourIntervalIsolines
                        = stormAnalysis.createSub6HrIncrementalPrecipCurvesForIsohyets(smoothedCumulativeDurationCurves, sao.getHyetSub6IntervalMs());

                stormAnalysis.roundIsohyetValues(subSixHourIntervalIsolines, 4);
                isolinesToUse = subSixHourIntervalIsolines;
                // The ordinal ordering is rebuilt for the sub-interval length, so that its length
                // matches the finer series before reordering.
                ordinalOrder = stormAnalysis.convert6HrDistributionToX(distribution6HrOneBased, sao.getHyetSub6IntervalMs(), false);
            }

            //
            //  Now reorder the isohyet values so that they will be the largest values in the correct time distribution
            //
            stormAnalysis.reOrderIsohyetOrdinals(isolinesToUse, ordinalOrder);

            //
            //  Go through and set the offsets into the image file to be the same lenght for each isohyet, and set the
            //  values for that isohyets time interval
            //
            long[] timeOffsets = new long[isolinesToUse.firstEntry().getValue().length + 1];
            // 259200000 ms = 72 hours
            long offset = 259200000L / (timeOffsets.length - 1);
            // Holds interval boundaries, one more than the number of values. For example, 12
            // six-hour values give an offset of 72 h / 12 = 6 h and 13 offsets from 0 to 72 h.
            for (int i = 0; i < timeOffsets.length; i++) {
                timeOffsets[i] = i * offset;
            }

            // One row per Isohyet enum constant and one column per interval. Each isohyet's series
            // is looked up by constant and copied into its row.
            double[][] values = new double[TinEllipseMetaDataV1.Isohyet.values().length][timeOffsets.length - 1];
            for (int i = 0; i < TinEllipseMetaDataV1.Isohyet.values().length; i++) {
                double[] valForIsoline = isolinesToUse.get(TinEllipseMetaDataV1.Isohyet.values()[i]);
                for (int j = 0; j < valForIsoline.length; j++) {
                    values[i][j] = valForIsoline[j];
                }
            }

            tinGrid.getTINMetaData().setEllipseValues(timeOffsets, values);
            // The image runs from the options' start date to that date plus the interval times the
            // interval count, which is the 72 hours above.
            tinGrid.getTINMetaData().setImageBegTime(sao.getOutputPmpStartDate());
            tinGrid.getTINMetaData().setImageEndTime(new Date(tinGrid.getTINMetaData().getImageBegTime().getTime() + offset * (timeOffsets.length - 1)));

            ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setStormSize(stormSize);
            ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setHyet1to6Ratio(hyet1To6Ratio);
            // The options, as used for this run, are stored back so the grid can reproduce them.
            String configInfo = sao.getConfigDataAsString(false);
            ((TinEllipseMetaDataV1) tinGrid.getTINMetaData()).setConfigInfo(configInfo);
        } catch (Throwable e) {
            throw e;
        }
        return true;
    }

    private EllipticalGrid runAnalysisPattern(final StormAnalysisOptions sao,
            Logger logger) throws Exception {

        throw new Exception("Pattern search is incomplete.");
    }

    /**
     * Synchronized, because the cursor and result list are shared by every caller. Returns the
     * next point to compute, or null once the current mode is exhausted. A new task info starts
     * with the full angle sweep from _stormPatternInfo. In grid mode it hands out cell (_curX,
     * _curY) and moves to the next column. At the end of a row it starts the next row by
     * recursion, and after the last row it returns null.
     */
    @Override
    public synchronized StormAnalysisPatternTaskInfo getComputationPoint(final StormAnalysisOptions sao, StormAnalysisPatternTaskInfo sapti) {
        if (sapti == null) {
            sapti = new StormAnalysisPatternTaskInfo();
            sapti._angleCount = _stormPatternInfo._aRun;
            sapti._angleStartAzimuth = _stormPatternInfo._aMin;
            sapti._angleEndAzimuth = _stormPatternInfo._aMax;
            sapti._angleInc = _stormPatternInfo._aInc;
        }

        if (_patternSearchMode == PatternSearchMode.GridSearch) {
            // The cell indices travel in oReturn, so setComputationPointResults can write the
            // result back into the right array slots.
            if ((sapti.oReturn == null) || !(sapti.oReturn instanceof GridSearchPatternInfo)) {
                sapti.oReturn = new GridSearchPatternInfo();
            }
            // Cell position in miles is the box minimum plus the step times the index.
            double xMiles = _stormPatternInfo._mmbLimit.min().getX() + _stormPatternInfo._xInc * _curX;
            double yMiles = _stormPatternInfo._mmbLimit.min().getY() + _stormPatternInfo._yInc * _curY;
            if (sapti._pnt == null) {
                sapti._pnt = new XYPoint(xMiles, yMiles);
            }

            if (_curY < _gridSearchVolume[_curX].length) {
                ((GridSearchPatternInfo) sapti.oReturn).x = _curX;
                ((GridSearchPatternInfo) sapti.oReturn).y = _curY;
                // Progress is logged at SEVERE as a 1-based cell number out of the total. For
                // example, on a 4 by 5 grid with _curX 1 and _curY 2 it logs 8:20.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "{0}:{1}", new Object[]{(_curX * _gridSearchVolume[_curX].length) + (_curY + 1), _gridSearchVolume.length * _gridSearchVolume[_curX].length});
                _curY++;
                return sapti;
            } else if (_curX < _gridSearchVolume.length - 1) {
                _curY = 0;
                _curX++;
                return getComputationPoint(sao, sapti);
            } else {
                return null;
            }
        } else if (_patternSearchMode == PatternSearchMode.BinarySearchDistance) {
            // Distance mode asks the current pattern for its next point. When none is left, the
            // pattern is replaced by its derived center. Refinement continues at the same index
            // while the old pattern's x or y spread exceeds the required precision, otherwise it
            // moves to the next index. For example, with a precision of 0.5 and spreads of 0.4 and
            // 0.4, the index advances.
            if (_binarySearchResultsIndex < _binarySearchResults.size()) {
                BinaryDistanceSearchPatternInfo bspi = (BinaryDistanceSearchPatternInfo) _binarySearchResults.get(_binarySearchResultsIndex);
                BinaryDistanceSearchPatternInfo nextComputationPoint = bspi.getNextComputationPoint();

                if (nextComputationPoint == null) {
                    BinaryDistanceSearchPatternInfo newComputationPoint = bspi.getDerivedCenterpoint();
                    _binarySearchResults.set(_binarySearchResultsIndex, newComputationPoint);

                    if (bspi.getXDist() > sao.getRunPattDistReqPrecision() || bspi.getYDist() > sao.getRunPattDistReqPrecision()) {
                        IXYPoint p = newComputationPoint.getCenterPoint();
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Refining [{0}:{1}] to dx:dy +/-[{2}:{3}] miles (volume is {4} storm size is {5})", new Object[]{p.getX(), p.getY(), newComputationPoint.getXDist(), newComputationPoint.getYDist(), newComputationPoint.getVolume(), newComputationPoint.getStormSize()});
                        return getComputationPoint(sao, sapti);
                    } else {
                        _binarySearchResultsIndex++;
                        return getComputationPoint(sao, sapti);
                    }
                } else {
                    // The pattern object goes back in oReturn, so the result for this point is
                    // stored on it by setComputationPointResults.
                    sapti._pnt = nextComputationPoint.getCenterPoint();
                    sapti.oReturn = nextComputationPoint;
                    IXYPoint p = nextComputationPoint.getCenterPoint();
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Distance Testing [{0}:{1}] to dx:dy +/-[{2}:{3}] miles", new Object[]{p.getX(), p.getY(), nextComputationPoint.getXDist(), nextComputationPoint.getYDist()});
                    return sapti;
                }
            } else {
                return null;
            }

        } else if (_patternSearchMode == PatternSearchMode.BinarySearchRotation) {
            // Works like distance mode, but judges completion by the pattern's angle spread
            // against the rotation precision.
            if (_binarySearchResultsIndex < _binarySearchResults.size()) {
                BinaryRotationSearchPatternInfo bspi = (BinaryRotationSearchPatternInfo) _binarySearchResults.get(_binarySearchResultsIndex);
                BinaryRotationSearchPatternInfo nextComputationPoint = bspi.getNextComputationPoint();

                if (nextComputationPoint == null) {
                    BinaryRotationSearchPatternInfo newComputationPoint = bspi.getDerivedCenterpoint();
                    _binarySearchResults.set(_binarySearchResultsIndex, newComputationPoint);

                    if (bspi.getAngleDelta() > sao.getRunPattRotationReqPrecision()) {
                        IXYPoint p = newComputationPoint.getCenterPoint();
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Refining [{0}:{1}] angle {2} to angle +/-{3} degrees (volume is {4} storm size is {5})", new Object[]{p.getX(), p.getY(), newComputationPoint.getAngleAzimuth(), newComputationPoint.getAngleDelta(), newComputationPoint.getVolume(), newComputationPoint.getStormSize()});
                        return getComputationPoint(sao, sapti);
                    } else {
                        _binarySearchResultsIndex++;
                        return getComputationPoint(sao, sapti);
                    }
                } else {
                    sapti._pnt = nextComputationPoint.getCenterPoint();
                    // Only one angle is tried for this point: start and end are the pattern's
                    // azimuth, and the increment is its delta.
                    sapti._angleCount = 1;
                    sapti._angleStartAzimuth = nextComputationPoint.getAngleAzimuth();
                    sapti._angleEndAzimuth = nextComputationPoint.getAngleAzimuth();
                    sapti._angleInc = nextComputationPoint.getAngleDelta();
                    sapti.oReturn = nextComputationPoint;
                    IXYPoint p = nextComputationPoint.getCenterPoint();
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Angle testing [{0}:{1}] angle {2} to angle +/-{3} degrees", new Object[]{p.getX(), p.getY(), nextComputationPoint.getAngleAzimuth(), nextComputationPoint.getAngleDelta()});
                    return sapti;
                }
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Marks each cell whose volume is not less than any of its up to eight neighbors, with
     * neighbors off the edge skipped and ties counted as maxima. Every comparison with a NaN is
     * false, so a NaN cell passes every test, and a NaN neighbor never blocks its cell. Each
     * chosen cell starts a distance binary search carrying its angle, volume and size.
     */
    private List<IBinarySearchPattern> getLocalMaximaStartPoints(final StormAnalysisOptions sao) {
        List<IBinarySearchPattern> bspiList = new ArrayList<IBinarySearchPattern>();

        for (int i = 0; i < _gridSearchVolume.length; i++) {
            for (int j = 0; j < _gridSearchVolume[i].length; j++) {
                if (
                //
                //  x-n y-n, x-n y, x-n y+n
                //
                ((i <= 0)
                        || (((j <= 0) || !(_gridSearchVolume[i][j] < _gridSearchVolume[i - 1][j - 1]))
                        && !(_gridSearchVolume[i][j] < _gridSearchVolume[i - 1][j])
                        && ((j >= _gridSearchVolume[i].length - 1) || !(_gridSearchVolume[i][j] < _gridSearchVolume[i - 1][j + 1]))))
                        //
                        //  x+n y-n, x+n y, x+n y+n
                        //
                        && ((i >= _gridSearchVolume.length - 1)
                        || (((j <= 0) || !(_gridSearchVolume[i][j] < _gridSearchVolume[i + 1][j - 1]))
                        && !(_gridSearchVolume[i][j] < _gridSearchVolume[i + 1][j])
                        && ((j >= _gridSearchVolume[i].length - 1) || !(_gridSearchVolume[i][j] < _gridSearchVolume[i + 1][j + 1]))))
                        //
                        //  x   y-n
                        //
                        && ((j <= 0) || !(_gridSearchVolume[i][j] < _gridSearchVolume[i][j - 1]))
                        //
                        //  x   y+n
                        //
                        && ((j >= _gridSearchVolume[i].length - 1) || !(_gridSearchVolume[i][j] < _gridSearchVolume[i][j + 1]))) {
                    double x = _stormPatternInfo._mmbLimit.min().getX() + i * _stormPatternInfo._xInc;
                    double y = _stormPatternInfo._mmbLimit.min().getY() + j * _stormPatternInfo._yInc;
                    IXYPoint xyp = new XYPoint(x, y);
                    // The search starts at half the grid step on each side of the cell, which
                    // covers the gap to the neighboring cells.
                    bspiList.add(new BinaryDistanceSearchPatternInfo(_stormPatternInfo._mmbLimit, xyp, _stormPatternInfo._xInc / 2.0, _stormPatternInfo._yInc / 2.0, _gridSearchAngleAzimuth[i][j], _gridSearchVolume[i][j], _gridSearchStormSize[i][j], this));

                }
            }
        }

        // When only one maximum is kept, the first two entries are compared over and over and the
        // smaller is dropped. A tie drops the first. For example, volumes [5, 8, 8] end as the
        // last 8. An empty list stays empty.
        if (sao.isRunPattMutlipleMaxima() == false) {
            while (bspiList.size() > 1) {
                if (bspiList.get(0).getVolume() > bspiList.get(1).getVolume()) {
                    bspiList.remove(1);
                } else {
                    bspiList.remove(0);
                }
            }
        }
        return bspiList;
    }

    /**
     * Sends a result to the kind of object in oReturn. A grid cell writes the three arrays at its
     * indices, and a binary search pattern stores the values on itself. Any other oReturn,
     * including null, is ignored.
     */
    @Override
    public void setComputationPointResults(final StormAnalysisPatternTaskInfo sapti, final double angleAzimuth, final double volume, final double stormSize) {
        if (sapti.oReturn instanceof GridSearchPatternInfo) {
            GridSearchPatternInfo gpi = (GridSearchPatternInfo) sapti.oReturn;
            _gridSearchAngleAzimuth[gpi.x][gpi.y] = angleAzimuth;
            _gridSearchVolume[gpi.x][gpi.y] = volume;
            _gridSearchStormSize[gpi.x][gpi.y] = stormSize;
        } else if (sapti.oReturn instanceof IBinarySearchPattern) {
            IBinarySearchPattern bsp = (IBinarySearchPattern) sapti.oReturn;
            bsp.setAngleAzimuthVolumeStormSize(angleAzimuth, volume, stormSize);
        }
    }

    /**
     * Tries every grid point in the search box at every rotation step. It keeps the largest storm
     * volume and its angle for each point in local arrays and logs each point's best result. The
     * returned value is always true.
     */
    private boolean runAnalysisPattern_old(final StormAnalysisOptions sao, final ICoordinateConversion cc) throws Exception {

        Logger logger = Logger.getLogger(getClass().getName());
        StringBuilder sb = new StringBuilder();

        TreeMap<Long, TreeMap<Double, Double>> dadCurves = null;
        ILatLonPoint pForDadCurves = null;
        double optimalStormAngleAzimuth = Double.NaN;
        double hyet1To6Ratio = Double.NaN;
        double[] baseIncrementalPrecipValues = null;
        BasinComps basinComps = new BasinComps();
        Map<Integer, Integer> polygonTrianglePntIdxXref = new HashMap<>();

        StormAnalysis stormAnalysis = new StormAnalysis(sao.getShapefile(), null,
                true, cc, false, true);
        if (stormAnalysis.getCachedShapefileGeometry() != null) {
            logger.log(Level.INFO, stormAnalysis.getCachedShapefileGeometry().toString());
        }

        //
        //  Create a preliminary elliptical grid from which we can produce all of our storm data
        //
        EllipticalGrid tinGrid = stormAnalysis.getEllipticalSkeletonGrid(72, false);
        // A single editor is reused for every trial, and is reset against the grid before each
        // move.
        TinEditor tinEditor = new TinEditor(tinGrid);

        //
        //  Figure out, in x-y coordinates, where we are going to run the patterns.
        //
        MinMaxBoxLL mmbLimit = null;
        // The search box comes from explicit lat/lon corners when constrained, otherwise from the
        // shapefile's extent.
        if (sao.isRunPattConstrainLatLon()) {
            ILatLonPoint ll = new LatLonPoint(sao.getRunPattLimitLon1(), sao.getRunPattLimitLat1());
            ILatLonPoint ur = new LatLonPoint(sao.getRunPattLimitLon2(), sao.getRunPattLimitLat2());

            mmbLimit = new MinMaxBoxLL(ll, ur);
        }
        if (mmbLimit == null) {
            mmbLimit = sao.getShapefile().getMapExtentsLL();
        }

        //
        //  Convert the final MMB to xy coordinates
        //
        IXYPoint p1 = cc.LLToXY(mmbLimit.min().getLon(), mmbLimit.min().getLat());
        IXYPoint p2 = cc.LLToXY(mmbLimit.max().getLon(), mmbLimit.min().getLat());
        IXYPoint p3 = cc.LLToXY(mmbLimit.max().getLon(), mmbLimit.max().getLat());
        IXYPoint p4 = cc.LLToXY(mmbLimit.min().getLon(), mmbLimit.max().getLat());

        MinMaxBox mmbXy = new MinMaxBox();
        mmbXy.min().setX(Math.min(Math.min(Math.min(p1.getX(), p2.getX()), p3.getX()), p4.getX()));
        mmbXy.min().setY(Math.min(Math.min(Math.min(p1.getY(), p2.getY()), p3.getY()), p4.getY()));
        mmbXy.max().setX(Math.max(Math.max(Math.max(p1.getX(), p2.getX()), p3.getX()), p4.getX()));
        mmbXy.max().setY(Math.max(Math.max(Math.max(p1.getY(), p2.getY()), p3.getY()), p4.getY()));

        //
        //  If we are relative to the storm, adjust the limit by the size of the isohyet area
        //
        if (sao.getRunPattLimitStormOption() == StormAnalysisOptions.RunPatternLimitStorm.isohyet) {
            // The box grows by the isohyet's major-axis radius on every side. For example, a
            // radius of 10 widens each dimension by 20.
            double limitAdj = sao.getRunPattLimitStormIsohyet().getMajorAxisRadius();
            mmbXy.min().setX(mmbXy.min().getX() - limitAdj);
            mmbXy.min().setY(mmbXy.min().getY() - limitAdj);
            mmbXy.max().setX(mmbXy.max().getX() + limitAdj);
            mmbXy.max().setY(mmbXy.max().getY() + limitAdj);
        }

        //
        //  Determine the binning for the various iteration parameters--x, y and angle
        //
        double startRotationAzimuth = (sao.isRunPattConstrainRotation()) ? sao.getRunPattRotationConstraint1() : 0.0;
        double endRotationAzimuth = (sao.isRunPattConstrainRotation()) ? sao.getRunPattRotationConstraint2() : 180.0;
        int xRun = (int) Math.ceil((mmbXy.max().getX() - mmbXy.min().getX()) / sao.getRunPattDistBetweenTrials());
        int yRun = (int) Math.ceil((mmbXy.max().getY() - mmbXy.min().getY()) / sao.getRunPattDistBetweenTrials());
        int aRun = (int) Math.ceil((endRotationAzimuth - startRotationAzimuth) / sao.getRunPattRotationBetweenTrials());

        //
        //  Set up arrays to hold the results; index 0,0 corresponds to the minimum x and y of the search box.
        //
        double[][] gridSearchVolume = new double[xRun][yRun];
        double[][] gridSearchAngle = new double[xRun][yRun];
        for (int i = 0; i < xRun; i++) {
            for (int j = 0; j < yRun; j++) {
                gridSearchVolume[i][j] = Double.NaN;
                gridSearchAngle[i][j] = Double.NaN;
            }
        }

        //
        //  Stash the largest volume and angle for each location in our results array
        //
        int curIterationCount = 0, totalIterationCount = xRun * yRun * aRun;
        for (int xInc = 0; xInc < xRun; xInc++) {
            double aCurAzimuth;

            double xCur = mmbXy.min().getX() + xInc * sao.getRunPattDistBetweenTrials();
            if (xCur > mmbXy.max().getX()) {
                xCur = mmbXy.max().getX();
            }
            for (int yInc = 0; yInc < yRun; yInc++) {
                double yCur = mmbXy.min().getY() + yInc * sao.getRunPattDistBetweenTrials();
                if (yCur > mmbXy.max().getY()) {
                    yCur = mmbXy.max().getY();
                }

                //
                //  Print out the storm center.
                //
                ILatLonPoint stormCenter = cc.XYToLL(xCur, yCur);
                logger.log(Level.INFO, "Storm center: " + stormCenter.toString());

                //
                //  Recalculate our D-A-D curves when the location used for them changes.
                //
                if ((pForDadCurves == null) && (sao.getDadCurveOption() == StormAnalysisOptions.PositionOption.explicit)) {
                    pForDadCurves = new LatLonPoint(sao.getDadCurveOptionLongitude(), sao.getDadCurveOptionLatitude());
                } else if ((pForDadCurves == null) && (sao.getDadCurveOption() == StormAnalysisOptions.PositionOption.basinCentroid)) {
                    pForDadCurves = stormAnalysis.getCachedShapefileGeometry().getCentroid().getLatLon(cc);
                } else if (sao.getDadCurveOption() == StormAnalysisOptions.PositionOption.stormCenterPosition) {
                    pForDadCurves = new LatLonPoint(stormCenter.getLon(), stormCenter.getLat());
                    dadCurves = null;
                }

                if (dadCurves == null) {
                    dadCurves = stormAnalysis.computeRawDADCurvesForPoint(pForDadCurves);
                    logger.log(Level.INFO, "D-A-D curve location, optimal angle location, 1 to 6 hour hyetograph ratio: " + pForDadCurves.toString());
                    logger.log(Level.INFO, "Raw D-A-D curves: " + dadCurves.toString());
                    dadCurves = stormAnalysis.smoothRawDADCurves(dadCurves, true);
                    logger.log(Level.INFO, "Smoothed D-A-D curves: " + dadCurves.toString());
                    optimalStormAngleAzimuth = stormAnalysis.getOptimalStormAngleAzimuthForLocation(pForDadCurves);
                    logger.log(Level.INFO, "Optimal storm angle: " + optimalStormAngleAzimuth);
                }

                for (int aInc = 0; aInc < aRun; aInc++) {
                    aCurAzimuth = startRotationAzimuth + aInc * sao.getRunPattRotationBetweenTrials();
                    if (aCurAzimuth > endRotationAzimuth) {
                        aCurAzimuth = endRotationAzimuth;
                    }

                    curIterationCount++;
                    logger.log(Level.INFO, "Performing iteration : " + curIterationCount + ":" + totalIterationCount);

                    Point2D p2d = new Point2D.Double(xCur, yCur);
                    tinEditor.resetTxn(tinGrid);
                    stormAnalysis.moveEllipticalStorm(p2d, Degrees.AzimuthToCC(aCurAzimuth), tinEditor);

                    //
                    //  Compute the size of this particular storm iteration.
                    //
                    double stormSize;
                    if (sao.getStormSizeOption() == StormAnalysisOptions.PositionOption.explicit) {
                        stormSize = sao.getStormSizeArea();
                    } else {
                        // Angles are passed here as azimuths directly. runAnalysisCommon instead
                        // converts its CC angles before the same call.
                        stormSize = stormAnalysis.getOptimalStormAreaForBasinFileAndTINLocation(dadCurves, tinGrid,
                                optimalStormAngleAzimuth, aCurAzimuth, sao.getStormSizeTimeIntervalsToUse(),
                                sao.isStormSizeForceEntireCurve(), false, false, null, null,
                                basinComps,
                                polygonTrianglePntIdxXref);
                        logger.log(Level.INFO, "Computed optimal storm size: " + stormSize);
                    }

                    //
                    //  Get the base incremental precipitation values for the storm.
                    //
                    baseIncrementalPrecipValues = stormAnalysis.getBaseIncrementalDepthCurveForAreaAndLocation(dadCurves, stormSize, false);

                    //
                    //  Compute the angle reduction and total storm volume for this iteration
                    //
                    double angleReductionRatio = stormAnalysis.computeStormReduction(optimalStormAngleAzimuth, aCurAzimuth, stormSize);
                    double totalStormVolume = stormAnalysis.computeStormVolumeForNomographArea(baseIncrementalPrecipValues, stormSize,
                            angleReductionRatio, tinGrid, basinComps, polygonTrianglePntIdxXref, false, sao.getStormSizeTimeIntervalsToUse(), null);

                    // Keeps the volume and azimuth of the best rotation at this point.
                    if (Double.isNaN(gridSearchVolume[xInc][yInc])
                            || (gridSearchVolume[xInc][yInc] < totalStormVolume)) {
                        gridSearchVolume[xInc][yInc] = totalStormVolume;
                        gridSearchAngle[xInc][yInc] = aCurAzimuth;
                    }
                }

                //
                //  Print summary infomation for this iteration
                //
                logger.log(Level.INFO, "xInc: " + xInc + "   yInc: " + yInc + "   Opt angle: " + gridSearchAngle[xInc][yInc] + "   Opt vol:" + (long) gridSearchVolume[xInc][yInc]);
            }
        }

        return true;
    }

    /**
     * Builds the storm-size table, one row per nomograph area. The volume is scaled by 640/12 for
     * the AC-FT column. A '*' marks the row whose results equal the chosen size's. When the chosen
     * size falls between areas, an extra starred row from the smoothed results follows the row
     * just below it. For example, areas 100, 200 and 500 with a size of 350 give an extra row
     * after 200. A size below every area has no floor row and gets no extra row.
     */
    private String formatStormOptimizationData(final TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepth,
            final TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepthSmoothed,
            final boolean includeHeader, final StormAnalysisOptions sao,
            final double stormSize, final double requestedStormAngleCC, final double optimalStormAngleCC, final ILatLonPoint pForStormCenter) {

        // The size is only an initial capacity estimate. StringBuilder grows past it as needed.
        StringBuilder sb = new StringBuilder(nomographArea_resultantDepth.size() * 132 + 1024);

        if (includeHeader) {
            sb.append(LineSep).append("                                            ISOHYETAL STORM TOTAL PRECIP FOR STORM SIZE WITH ROTATION AND NOMOGRAPH ADJUSTMENTS FOR ").append(sao.getShapefile().getMapName()).append(LineSep);
            sb.append("                                                         ORIENTATION = ").append(String.format("%.2f", Degrees.CCToAzimuth(requestedStormAngleCC))).append(",   PREFERRED ORIENTATION = ").append(String.format("%.2f", Degrees.CCToAzimuth(optimalStormAngleCC))).append(" DEGREES CW FROM NORTH").append(LineSep);
            sb.append("                                                                  STORM CENTER COORDINATES ").append(pForStormCenter.toString().toUpperCase()).append(LineSep);
        }
        sb.append(LineSep).append(LineSep);
        sb.append("    STORM      ANGLE       TOTAL ").append(LineSep);
        sb.append("     SIZE    REDUCTION    VOLUME                                           ISOHYETAL STORM TOTAL PRECIP FOR STORM SIZE WITH ROTATION AND NOMOGRAPH ADJUSTMENTS").append(LineSep);
        sb.append("   (SQ MI)     COEFF      (AC-FT)      ");
        for (TinEllipseMetaDataV1.Isohyet i : TinEllipseMetaDataV1.Isohyet.values()) {
            sb.append("       ").append(i.name());
        }
        sb.append(LineSep);

        StormSizeOptimizationResults optimalStorm = nomographArea_resultantDepthSmoothed.get(stormSize);
        Map.Entry<Double, StormSizeOptimizationResults> floorEntry = nomographArea_resultantDepth.floorEntry(stormSize);
        StormSizeOptimizationResults matchingEntry = nomographArea_resultantDepth.get(stormSize);

        for (Map.Entry<Double, StormSizeOptimizationResults> areaKey : nomographArea_resultantDepth.entrySet()) {
            sb.append((areaKey.getValue().equals(matchingEntry)) ? "*" : " ").
                    append(String.format("%10.2f", areaKey.getKey())).
                    append(String.format("%10.3f", areaKey.getValue().getAngleReductionRatio())).
                    append(String.format("%14.0f", areaKey.getValue().getStormVolume() * 640.0 / 12.0)).
                    append("   :  ");

            for (TinEllipseMetaDataV1.Isohyet i : TinEllipseMetaDataV1.Isohyet.values()) {
                double precip72 = areaKey.getValue().getTotalPrecipResults().get(i);
                sb.append(String.format("%8.2f", precip72));
            }
            sb.append(LineSep);
            if ((matchingEntry == null) && areaKey.equals(floorEntry)) {
                sb.append("*").append(String.format("%10.2f", optimalStorm.getAreaSqMi())).
                        append("          ").
                        append(String.format("%14.0f", optimalStorm.getStormVolume() * 640.0 / 12.0)).
                        append("       COMPUTED OPTIMAL STORM SIZE").append(LineSep);

            }
        }
        return sb.toString();
    }

    /**
     * Builds a depth table with one column per duration, in whole hours, and one row per area
     * drawn from all durations, in ascending order. For example, a key of 21600000 ms prints as
     * 6-HR. A duration with no depth for an area prints nothing in that row, which shifts later
     * values left.
     */
    private String formatDADCurve(final TreeMap<Long, TreeMap<Double, Double>> dadCurves, final String title) {

        StringBuilder sb = new StringBuilder(dadCurves.size() * dadCurves.firstEntry().getValue().size() * 15 + 1024);

        if (title != null) {
            sb.append(LineSep).append(title).append(LineSep);
        }

        sb.append(LineSep);
        sb.append("       AREA                            DURATION").append(LineSep);
        sb.append("     (SQ. MI.)   ");
        for (Map.Entry<Long, TreeMap<Double, Double>> durationSet : dadCurves.entrySet()) {
            long hr = (durationSet.getKey() / 3600000L);
            sb.append(String.format("%7d", hr)).append("-HR");
        }
        sb.append(LineSep);

        Set<Double> areas = new TreeSet<>();
        for (Map.Entry<Long, TreeMap<Double, Double>> durationSet : dadCurves.entrySet()) {
            boolean first = true;
            for (Map.Entry<Double, Double> areaDepth : durationSet.getValue().entrySet()) {
                if (!areas.contains(areaDepth.getKey())) {
                    areas.add(areaDepth.getKey());
                }
            }
        }

        for (Double area : areas) {
            sb.append(String.format("%12.0f     ", area));
            for (Map.Entry<Long, TreeMap<Double, Double>> durationSet : dadCurves.entrySet()) {
                Double depth = durationSet.getValue().get(area);
                if (depth != null) {
                    sb.append(String.format("%10.2f", depth));
                }
            }
            sb.append(LineSep);
        }
        return sb.toString();
    }

    /**
     * Builds the probable maximum storm table, one row per isohyet with its area and its depth in
     * each interval. The interval length is 72 hours divided by the number of values. For example,
     * 12 values give 21600000 ms per interval, and getLargestIntegralDuration names the unit for
     * the header.
     */
    private String formatPMSCurve(final TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> pmsCurves,
            final boolean includeHeader, final StormAnalysisOptions sao, final double stormSize,
            final double requestedStormAngleCC, final double optimalStormAngleCC, final ILatLonPoint pForStormCenter) {

        StringBuilder sb = new StringBuilder(pmsCurves.size() * pmsCurves.firstEntry().getValue().length * 15 + 1024);

        if (includeHeader) {
            sb.append(LineSep).append("                                          PROBABLE MAXIMUM STORM FOR ").append(sao.getShapefile().getMapName()).append(LineSep);
            sb.append("                   STORM AREA = ").append(String.format("%.0f", stormSize)).append(" SQ. MI.,   ORIENTATION = ").append(String.format("%.2f", Degrees.CCToAzimuth(requestedStormAngleCC))).append(",   PREFERRED ORIENTATION = ").append(String.format("%.2f", Degrees.CCToAzimuth(optimalStormAngleCC))).append(LineSep);
            sb.append("                                  STORM CENTER COORDINATES ").append(pForStormCenter.toString().toUpperCase()).append(LineSep);
        }

        // 259200000 ms = 72 hours
        long timeMsPerInterval = 259200000L / pmsCurves.firstEntry().getValue().length;
        IDateTimeHelper.DURATIONCHOICES durTimeFrame = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(timeMsPerInterval);
        long intervals = timeMsPerInterval / durTimeFrame.getMilliseconds();

        sb.append(" ISOHYET").append(LineSep);
        sb.append("   AREA                                         DEPTHS (INCHES) FOR ").append(intervals).append("-").append(durTimeFrame.toString().toUpperCase()).append(" INCREMENTS OF PMS").append(LineSep);
        sb.append(" (SQ.MI.)           ");
        // Column numbers are 1-based interval indexes across the first isohyet's series, so every
        // series is assumed to be the same length.
        for (int i = 0; i < pmsCurves.firstEntry().getValue().length; i++) {
            sb.append(String.format("%8d", i + 1));
        }
        sb.append(LineSep);
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> isohyet : pmsCurves.entrySet()) {
            sb.append(isohyet.getKey().toString()).
                    append(String.format("%7.0f            ", isohyet.getKey().getArea()));
            for (double d : isohyet.getValue()) {
                sb.append(String.format("%8.2f", d));
            }
            sb.append(LineSep);
        }
        return sb.toString();
    }

    /**
     * Runs from the command line. It parses the arguments and registers the storm analysis
     * provider. It then builds the options, with the pattern option visible, runs the analysis,
     * and writes any grid produced. It returns early on help, on a parse error, or on null
     * options. A run exception is only logged.
     */
    public static void main(final String[] args) {

        Logger logger = Logger.getLogger(StormAnalysisController.class.getName());

        StormAnalysisController sac = new StormAnalysisController();

        StormAnalysisCommandArgs cmdArgs = null;
        try {
            cmdArgs = sac.parseCommandLine(args);
            if (cmdArgs == null) {
                return;
            }
        } catch (Exception ex) {
            String error = "Exception while trying to process command line: " + ex.getMessage();
            System.out.println(error);
            logger.log(Level.SEVERE, error, ex);
            return;
        }

        // Ellipse files are read through the storm analysis provider, which only the workstation's
        // --studytools option registers otherwise.
        ServicesContainer.addServiceObject(IStormAnalysisProvider.class, StormAnalysisProvider.getInstance());

        //
        //  Create an options structure for our run
        //
        List<ErrorMessage> errors = new ArrayList<>();
        // Errors gathered here are logged by createStormAnalysisOptions as they happen, and main
        // just stops when the options are null.
        StormAnalysisOptions sao = sac.createStormAnalysisOptions(null, cmdArgs._inputFile,
                cmdArgs._showDialog, true, cmdArgs._skipValidation,
                errors, logger);
        if (sao == null) {
            return;
        }

        //
        //  Run the data analysis.
        //
        EllipticalGrid tinGrid;
        try {
            // A null grid writes nothing. The output name is fixed, so each run replaces the
            // previous file in the temporary folder.
            tinGrid = sac.runAnalysis(sao, logger);
            if (tinGrid != null) {
                // Written to the temporary folder, as StormAnalysis writes its ellipse grids.
                TINFactory.writeTINObject(tinGrid, new Object[]{Paths.get(System.getProperty("java.io.tmpdir"), "firsttry.rf").toString()});
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Error running analysis.", exception);
        }
    }

    /**
     * Formats cumulative depth against duration for each isohyet. The header gives the interval,
     * with an 's' unless the count is exactly 1, the 1:6 ratio, and a heading for each duration. A
     * row whose value count differs from the duration count prints an error line in place of its
     * values, and formatting goes on with the next isohyet.
     */
    private String formatIsohyetDeptDurationTable(final TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> isolinesToUse, final long[] timeIncrementsMs,
            final boolean includeHeader, final long hyetIntervalMs, final double hyet1To6Ratio) {

        StringBuilder sb = new StringBuilder(isolinesToUse.size() * isolinesToUse.firstEntry().getValue().length * 15 + 1024);
        IDateTimeHelper.DURATIONCHOICES durname = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(hyetIntervalMs);
        long durcount = hyetIntervalMs / durname.getMilliseconds();
        String plural = (durcount == 1) ? "" : "s";

        if (includeHeader) {
            sb.append(LineSep).append(LineSep);
            sb.append("TIME INTERVAL = ").append(durcount).append(" ").append(durname.name().toUpperCase()).append(plural.toUpperCase()).append(LineSep);
            sb.append("1-HR TO 6-HR RATIO FOR ISOHYET A AT 20000 SQ. MI. = ").append(hyet1To6Ratio).
                    append(LineSep).append(LineSep);
            sb.append("                                                      DEPTH VS. DURATION").
                    append(LineSep).append(LineSep);

            sb.append(" ISOHYET ");
            for (int i = 0; i < timeIncrementsMs.length; i++) {
                // Each heading is rebuilt from its own duration, reusing durname and durcount
                // after they have served the interval line above.
                durname = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(timeIncrementsMs[i]);
                durcount = timeIncrementsMs[i] / durname.getMilliseconds();
                String s1 = String.format("%d%s", durcount, durname.getAbbreviation().toUpperCase());
                sb.append(String.format("%8s", s1));
            }
            sb.append(LineSep).append(LineSep);
        }

        double[] avg = new double[timeIncrementsMs.length];
        int[] countForAvg = new int[timeIncrementsMs.length];

        //
        //  Print out all of the minor isolines first
        //
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> entry : isolinesToUse.entrySet()) {
            sb.append("    ").append(entry.getKey().name()).append("    ");
            if (entry.getValue().length != timeIncrementsMs.length) {
                sb.append("Error. Time increment count and depth count are out of sync.").append(LineSep);
                continue;
            }
            for (int i = 0; i < entry.getValue().length; i++) {
                double v = entry.getValue()[i];
                sb.append(String.format("%8.2f", v));
                if (v > 0) {
                    avg[i] += v;
                    countForAvg[i]++;
                }
            }
            sb.append(LineSep);
        }

        sb.append(LineSep);
        return sb.toString();
    }

    /**
     * Sets the Windows look and feel first. A failure there is ignored, so on other platforms the
     * default look and feel stays. Then it reads the options. Returns null after printing usage
     * for -h, -H or -?, and throws on an unknown option.
     */
    private StormAnalysisCommandArgs parseCommandLine(String[] args) throws Exception {

        try {
            // Use the Windows look and feel
            UIManager.setLookAndFeel(
                    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }

        StormAnalysisCommandArgs cmdArgs = new StormAnalysisCommandArgs();
        int i;
        for (i = 0; i < args.length; i++) {
            // Only arguments starting with '-' are read, and only their second character decides
            // the option. A bare filename given without -i is skipped without notice.
            if (args[i].charAt(0) == '-') {
                switch (args[i].charAt(1)) {
                    case 'H':
                    case 'h':
                    case '?':
                        usage(args);
                        return null;
                    case 'S':
                    case 's':
                        cmdArgs._showDialog = true;
                        break;
                    case 'X':
                    case 'x':
                        cmdArgs._skipValidation = true;
                        break;
                    case 'I':
                    case 'i':
                        // The input file can be the next argument, as in "-i file", or attached,
                        // as in "-ifile". Either way it is trimmed.
                        if (args[i].length() == 2) {
                            i++;
                            cmdArgs._inputFile = args[i].trim();
                        } else {
                            cmdArgs._inputFile = args[i].substring(2).trim();
                        }
                        break;
                    default:
                        // main catches this exception, prints its message and logs it, then exits
                        // without running.
                        throw new Exception("[" + args[i] + "] option not recognized. Processing aborted. Use -? for help");
                }
            }
        }
        return cmdArgs;
    }

    /**
     * Writes the option list to standard error.
     */
    private void usage(final String[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nUsage:\n\n");
        sb.append("\n-i inputfile - Specifies the data file containing the storm analysis control.");
        sb.append("\n-s - Show configuration panel before execution.");
        sb.append("\n-x - Skip validation. Speeds execution of analysis by skipping startup checks. Use with care.");

        System.err.println(sb.toString());
    }

    /**
     * The indices of the grid cell a task was handed. They are kept in the task's oReturn until
     * setComputationPointResults writes the result.
     */
    private class GridSearchPatternInfo {

        int x, y;
    }

    /**
     * The options read by parseCommandLine. With no arguments, the defaults mean no input file and
     * no dialog, which createStormAnalysisOptions rejects with a warning.
     */
    private class StormAnalysisCommandArgs {

        String _inputFile = null;
        boolean _showDialog = false;
        boolean _skipValidation = false;

    }
}
