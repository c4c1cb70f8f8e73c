/*
 * Builds precipitation depth-area-duration curves at a point by interpolating gzipped TIN grids.
 * It then lays elliptical isohyet storm patterns over a basin to find the storm area that gives
 * the largest basin volume. Construction checks that the coordinate converter is Albers equal area
 * in miles, then loads the nomograph multiplier tables from CSV resources and caches the basin
 * geometry. A typical run calls computeRawDADCurvesForPoint (optionally smoothRawDADCurves) and
 * then getOptimalStormAreaForBasinFileAndTINLocation. That method walks the nomograph areas
 * through getBaseIncrementalDepthCurveForAreaAndLocation, computeStormReduction and
 * computeStormVolumeForNomographArea. The per-area incremental curve caches are emptied whenever
 * new DAD curves are built and refilled lazily by the base-curve lookup. Further helpers turn
 * 6-hour increments into finer cumulative and incremental curves for each isohyet.
 */
package org.gartarex.mpvtstorms.hmr52;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.EllipticalGrid;
import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtbase.tin.util.Ellipse;
import org.gartarex.mpvtstorms.curvesmoothing.ICurve;
import org.gartarex.mpvtstorms.curvesmoothing.catmull_rom.CatmullRomCurve;
import org.gartarex.mpvtstorms.curvesmoothing.spline.CubicSplineCurve;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtstorms.hmr52.tin.Shapefile2Tin;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.EllipsePoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Instances hold mutable caches and the loaded nomograph tables; only extraction and reading of
 * TIN resources lock, and they lock on the class object.
 */
public class StormAnalysis {
    //input files
    private static final String ResourcePath = "/org/gartarex/mpvtstorms/hmr52/resources/";
    /**
     * Gzipped TIN resources named like HMR51_<hours>_<area>.rf.gz, plus the orientation and ratio
     * grids, are looked up under this folder.
     */
    private static final String ResourcePathTin = ResourcePath + "tin/";
    /**
     * Shapefile components for the deprecated shapefile-to-TIN path are copied from here into the
     * temp directory.
     */
    private static final String ResourcePathTinShapes = ResourcePathTin + "nodeploy/";

    /**
     * Each extension is appended to one base name; the first entry, shp, is the file that is
     * opened once all parts are copied.
     */
    private static final String[] ShapeFileExtensions = {"shp", "dbf", "prj", "sbn", "sbx", "shx"};

    private static final String DbfColumnNameForPmpCurves = "Isohyetal";
    private static final String DbfColumnNameForStormAngle = "ORIENT";
    private static final String DbfColumnNameFor1To6Ratio = "RATIO1TO6";
    /**
     * Milliseconds per hour; every duration key in the curve maps is in milliseconds, so 6 hours
     * is 21,600,000 and 72 hours is 259,200,000.
     */
    public static final long Hour2ms = 3600000l;
    /**
     * Number of smoothed points generated per interval by every spline and Catmull-Rom call in
     * this class; it is static and mutable, so changing it affects all instances.
     */
    public static int CurveSmoothingStepsPerInterval = 10;

    /**
     * Duration in milliseconds mapped to the standard areas in square miles whose TIN grids are
     * sampled; all five durations share one list instance.
     */
    private TreeMap<Long, List<Double>> _durationAreaValues = null;
    /**
     * Storm area maps to a multiplier per isohyet (CSV percent divided by 100); P1, P2 and P3
     * scale the first, second and third 6-hour increments, and P4_12 scales the rest. The keys of
     * P1 also serve as the candidate storm areas during optimisation.
     */
    private TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> _nomographP1 = null;
    private TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> _nomographP2 = null;
    private TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> _nomographP3 = null;
    private TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> _nomographP4_12 = null;
    /**
     * Storm area mapped to a per-isohyet value read as is (not divided by 100), used with the 1:6
     * hour ratio to place the 1-hour point of the cumulative curve.
     */
    private TreeMap<Double, Map<TinEllipseMetaDataV1.Isohyet, Double>> _nomograph1To6Hr = null;
    /**
     * Storm area mapped to its 12 incremental 6-hour depths from the unsmoothed duration-depth
     * curve; cleared whenever DAD curves are rebuilt.
     */
    private final TreeMap<Double, double[]> _rawPrecipCurveForArea = new TreeMap<>();
    /**
     * Same as the raw cache, but built from a spline through the duration-depth curve; filled only
     * when smoothed curves are enabled.
     */
    private final TreeMap<Double, double[]> _smoothedPrecipCurveForArea = new TreeMap<>();
    /**
     * Chooses which of the two caches getBaseIncrementalDepthCurveForAreaAndLocation reads and
     * returns.
     */
    private boolean _useSmoothedPrecipCurvesForArea;

    private IGeoData _basinFile;
    /**
     * Passed to CachedShapefileGeometry to limit which polygons of each geo data set are used.
     */
    private Map<IGeoData, Set<Integer>> _polygonIncludeFilter = null;
    private CachedShapefileGeometry _cachedShapefileGeometry = null;
    private final ICoordinateConversion _cc;
    /**
     * When true, every file extracted to the temp directory is registered with deleteOnExit.
     */
    private boolean _deleteWorkfilesOnExit;
    /**
     * When true, a point outside a TIN grid takes the value of the grid's starting seed point
     * instead of raising an exception.
     */
    private boolean _extrapolateTinDataIfNecessary;

    //constructor
    public StormAnalysis(IGeoData basinFile, Map<IGeoData, Set<Integer>> polygonIncludeFilter, boolean useSmoothedPrecipCurvesForArea, ICoordinateConversion coordConverter, boolean deleteWorkfilesOnExit, boolean extrapolateTinDataIfNecessary) {
        // Fields are assigned before the converter checks, and prep runs only after both checks
        // pass.
        _basinFile = basinFile;
        _polygonIncludeFilter = polygonIncludeFilter;
        _useSmoothedPrecipCurvesForArea = useSmoothedPrecipCurvesForArea;
        _cc = coordConverter;
        _deleteWorkfilesOnExit = deleteWorkfilesOnExit;
        _extrapolateTinDataIfNecessary = extrapolateTinDataIfNecessary;

        // The later arithmetic treats projected coordinates and areas as miles and square miles,
        // so any other projection or unit is rejected up front.
        if(coordConverter.getProjectionType() != ICoordinateConversion.PROJECTION.AlbersEqualArea) {
            throw new IllegalArgumentException("Coordinate converter must be an Albers Equal Area coordinate converter.");
        }
        else if(coordConverter.getUnitTranslation() != ICoordinateConversion.UNITTRANSLATION.Miles) {
            throw new IllegalArgumentException("Coordinate converter must use a coordinate system of miles.");
        }

        // Loads the tables and basin geometry; an IllegalArgumentException from prep aborts
        // construction.
        this.prep();
    }

    /**
     * Each step is guarded by a null check, so a second call reloads only what is missing. The
     * order is fixed: the standard areas, then the four 6-hour nomographs, then the 1-to-6 hour
     * nomograph (whose reader needs the others present), then the basin geometry.
     */
    private void prep() throws IllegalArgumentException {
        if (_durationAreaValues == null) {
            _durationAreaValues = new TreeMap<>();
            List<Double> areas = new ArrayList<>();
            //short-cut, but not much storage space since arraylist is size 6
            areas.add(10.0);
            areas.add(200.0);
            areas.add(1000.0);
            areas.add(5000.0);
            areas.add(10000.0);
            areas.add(20000.0);
            // TreeMap keys are milliseconds, so iteration runs in duration order 6, 12, 24, 48, 72
            // hours.
            _durationAreaValues.put(6l * Hour2ms, areas);
            _durationAreaValues.put(12l * Hour2ms, areas);
            _durationAreaValues.put(24l * Hour2ms, areas);
            _durationAreaValues.put(48l * Hour2ms, areas);
            _durationAreaValues.put(72l * Hour2ms, areas);
        }
        // The negated condition is true when all four tables already exist or readNomographs
        // succeeds; otherwise the else branch throws.
        if (!((_nomographP1 == null
                || _nomographP2 == null
                || _nomographP3 == null
                || _nomographP4_12 == null)
                && !readNomographs())) {
            // Same pattern for the 1-to-6 hour table: it passes when the table exists or its
            // reader returns true.
            if (!((_nomograph1To6Hr == null) && !readSubIntervalNomographs())) {
                // Geometry is built once and only when a basin file was given; when it stays null,
                // the methods that fall back to the basin centroid throw their 'No point supplied'
                // exceptions.
                if (_cachedShapefileGeometry == null && _basinFile != null) {
                    _cachedShapefileGeometry = new CachedShapefileGeometry(_basinFile, _cc, _polygonIncludeFilter);
                }
            } else {
                throw new IllegalArgumentException("Could not read 1 hr to 6 hr nomograph resources");
            }
        } else {
            throw new IllegalArgumentException("Could not read nomograph resources");
        }
    }

    /**
     * Reads blocks from the CSV: a header row whose first cell is 1 to 4 picks the table and whose
     * other cells are area keys, then data rows that start with an isohyet name and give a
     * percentage per area, ending at the row for isohyet S. Returns false when the resource is
     * missing, an IOException occurs, or any of the four tables never appeared.
     */
    private boolean readNomographs() {
        //read the equalization nomographs
            String inputPath = ResourcePath + "hmr52Nomograph.csv";
            // The leading slash makes the lookup absolute on the classpath, so the class only
            // supplies its class loader.
            InputStream iStream = Shapefile2Tin.class.getResourceAsStream(inputPath);

            if (iStream == null) {
                return false;
            }

            // Uses the platform default charset for the CSV.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            String line;

            try {

                while ((line = br.readLine()) != null) {
                    // A plain comma split with no quoting; String.split drops trailing empty
                    // fields, so short rows leave their last cells as NaN.
                    String[] lineParts = line.split(",");     //comma-delimited file

                    TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> curTreeMap = null;

                    // Each header replaces that table with a fresh map, so a repeated header for
                    // the same number discards the earlier block.
                    switch (lineParts[0].trim()) {
                        case "1":
                            curTreeMap = _nomographP1 = new TreeMap<>();
                            break;
                        case "2":
                            curTreeMap = _nomographP2 = new TreeMap<>();
                            break;
                        case "3":
                            curTreeMap = _nomographP3 = new TreeMap<>();
                            break;
                        case "4":
                            curTreeMap = _nomographP4_12 = new TreeMap<>();
                            break;
                    }
                    // Rows before a header, or with an unknown first cell, are skipped.
                    if (curTreeMap == null) {
                        continue;
                    }

                    // orderedKeys lets data column i find its area key at index i-1. Every isohyet
                    // is first set to NaN so that cells missing from the CSV can be told apart
                    // later.
                    List<Double> orderedKeys = new ArrayList<>();
                    for (int i = 1; i < lineParts.length; i++) {
                        // A non-numeric area cell throws NumberFormatException, which is not
                        // caught here and leaves the constructor through prep.
                        double key = Double.parseDouble(lineParts[i]);
                        orderedKeys.add(key);
                        TreeMap<TinEllipseMetaDataV1.Isohyet, Double> m = new TreeMap<>();
                        curTreeMap.put(key, m);
                        for (int j = 0; j < TinEllipseMetaDataV1.Isohyet.values().length; j++) {
                            m.put(TinEllipseMetaDataV1.Isohyet.values()[j], Double.NaN);
                        }
                    }

                    // The inner loop reads data rows from the same reader; after the S row it
                    // breaks, and the outer loop reads the next header.
                    while ((line = br.readLine()) != null) {
                        lineParts = line.split(",");     //comma-delimited file
                        // The name is trimmed and upper-cased before lookup; an unknown name makes
                        // Enum.valueOf throw IllegalArgumentException, which propagates out of
                        // this method.
                        TinEllipseMetaDataV1.Isohyet isohyet = Enum.valueOf(TinEllipseMetaDataV1.Isohyet.class, lineParts[0].trim().toUpperCase());
                        if (isohyet == null) {
                            continue;
                        }
                        for (int i = 1; i < lineParts.length; i++) {
                            // Blank cells leave the NaN placeholder for that area and isohyet.
                            if (!lineParts[i].trim().isEmpty()) {
                                // A cell of 85 becomes a multiplier of 0.85.
                                double nomographMultiplier = Double.parseDouble(lineParts[i]) / 100.0;
                                TreeMap<TinEllipseMetaDataV1.Isohyet, Double> isohyetMap = curTreeMap.get(orderedKeys.get(i - 1));
                                isohyetMap.put(isohyet, nomographMultiplier);
                            }
                        }
                        // The S row closes the block, so S must be the last data row of every
                        // table.
                        if (isohyet.equals(TinEllipseMetaDataV1.Isohyet.S)) {
                            break;
                        }
                    }
                }

            } catch (IOException ex) {
                return false;
            } finally {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }

            // A CSV that lacks any of the four blocks fails the whole load.
            if (_nomographP1 == null
                    || _nomographP2 == null
                    || _nomographP3 == null
                    || _nomographP4_12 == null) {
                return false;
            } else {
                TreeMap[] nomographs = new TreeMap[]{
                        _nomographP1,
                        _nomographP2,
                        _nomographP3,
                        _nomographP4_12,
                };
                //fill in empty fields for handling extreme outlying areas
                for (int i = 0; i < nomographs.length; i++) {
                    // Each area's isohyet map iterates in enum order. Leading NaNs up to the first
                    // filled value become 1.0, and trailing NaNs back from the end become 0.0. For
                    // example, if only the third to fifth isohyets have values, the first two get
                    // 1.0 and all after the fifth get 0.0. NaNs lying between two filled entries
                    // are left as they are.
                    TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> nomographSet = nomographs[i];
                    Iterator<Map.Entry<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>>> setIter = nomographSet.entrySet().iterator();
                    while (setIter.hasNext()) {
                        Map.Entry<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> nomograph = setIter.next();
                        Iterator<Map.Entry<TinEllipseMetaDataV1.Isohyet, Double>> nomographIter = nomograph.getValue().entrySet().iterator();
                        while (nomographIter.hasNext()) {
                            Map.Entry<TinEllipseMetaDataV1.Isohyet, Double> curve = nomographIter.next();
                            if (!curve.getValue().isNaN()) {
                                break;
                            } else {
                                curve.setValue(1.0);
                            }
                        }
                        // The descending view walks from the last isohyet back toward the first
                        // and writes through the same entries.
                        nomographIter = nomograph.getValue().descendingMap().entrySet().iterator();
                        while (nomographIter.hasNext()) {
                            Map.Entry<TinEllipseMetaDataV1.Isohyet, Double> curve = nomographIter.next();
                            if (!curve.getValue().isNaN()) {
                                break;
                            } else {
                                curve.setValue(0.0);
                            }
                        }
                    }
                }
                return true;
            }
    }

    /**
     * Skips the first line as a header. Each later row is an area followed by one value per
     * isohyet in enum order, stored in _nomograph1To6Hr. Any exception, including a duplicate
     * area, a bad number or too many columns, makes it return false.
     */
    private boolean readSubIntervalNomographs() {
        //read the equalization nomographs
        String inputPath = ResourcePath + "nomograph_1_to_6_hour.csv";
        InputStream iStream = Shapefile2Tin.class.getResourceAsStream(inputPath);

        if (iStream == null) {
            return false;
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
        String line;
        boolean first = true;
        // The table is created before reading, so a failed read leaves a partial map behind; prep
        // throws in that case anyway.
        _nomograph1To6Hr = new TreeMap<>();

        try {
            while ((line = br.readLine()) != null) {
                if (first) {
                    first = false;
                    continue;
                }
                String[] lineParts = line.split(",");     //comma-delimited file

                // Areas are parsed from the first column; the map's floor and ceiling lookups
                // later interpolate between these keys.
                double area = Double.parseDouble(lineParts[0].trim());
                if (_nomograph1To6Hr.containsKey(area)) {
                    // A repeated area is rejected by jumping to the generic catch, which returns
                    // false.
                    throw new Exception("Cannot have more than one entry for an area. Area " + area + " used twice.");
                }

                Map<TinEllipseMetaDataV1.Isohyet, Double> map = new HashMap<>();
                _nomograph1To6Hr.put(area, map);

                for (int i = 1; i < lineParts.length; i++) {
                    // Column i maps to the isohyet with ordinal i-1; more columns than enum
                    // constants throw ArrayIndexOutOfBoundsException, which the generic catch
                    // turns into false.
                    TinEllipseMetaDataV1.Isohyet isohyet = TinEllipseMetaDataV1.Isohyet.values()[i - 1];
                    double value = Double.parseDouble(lineParts[i].trim());
                    map.put(isohyet, value);
                }
            }
        } catch (IOException ex) {
            return false;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                br.close();
            } catch (Exception ignored) {
            }
        }

        // Returns false unless the four 6-hour tables are loaded; prep only calls this after they
        // are. The fill pass that follows meets entries that readNomographs already replaced, so
        // each walk stops at the first entry from either end.
        if (_nomographP1 == null
                || _nomographP2 == null
                || _nomographP3 == null
                || _nomographP4_12 == null) {
            return false;
        } else {
            TreeMap[] nomographs = new TreeMap[]{
                    _nomographP1,
                    _nomographP2,
                    _nomographP3,
                    _nomographP4_12,
            };
            //fill in empty fields for handling extreme outlying areas
            for (int i = 0; i < nomographs.length; i++) {
                TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> nomographSet = nomographs[i];
                Iterator<Map.Entry<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>>> setIter = nomographSet.entrySet().iterator();
                while (setIter.hasNext()) {
                    Map.Entry<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> nomograph = setIter.next();
                    Iterator<Map.Entry<TinEllipseMetaDataV1.Isohyet, Double>> nomographIter = nomograph.getValue().entrySet().iterator();
                    while (nomographIter.hasNext()) {
                        Map.Entry<TinEllipseMetaDataV1.Isohyet, Double> curve = nomographIter.next();
                        if (!curve.getValue().isNaN()) {
                            break;
                        } else {
                            curve.setValue(1.0);
                        }
                    }
                    nomographIter = nomograph.getValue().descendingMap().entrySet().iterator();
                    while (nomographIter.hasNext()) {
                        Map.Entry<TinEllipseMetaDataV1.Isohyet, Double> curve = nomographIter.next();
                        if (!curve.getValue().isNaN()) {
                            break;
                        } else {
                            curve.setValue(0.0);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Null when no basin file was supplied.
     */
    public CachedShapefileGeometry getCachedShapefileGeometry() {
        return _cachedShapefileGeometry;
    }

    /**
     * Linearly interpolates every isohyet multiplier between the two table areas that bracket
     * area. Returns null below the smallest or above the largest key. On an exact key it returns
     * the stored map itself, so callers must not modify it. Example: keys 10 and 200 with
     * multipliers 0.9 and 0.7 at area 105 give 0.9 + 95 × (0.7 − 0.9) / 190 = 0.8.
     */
    private TreeMap<TinEllipseMetaDataV1.Isohyet, Double> getNomographMultipliersForStormArea(TreeMap<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> nomograph, double area) {
        Map.Entry<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> floorEntry = nomograph.floorEntry(area);
        Map.Entry<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> ceilingEntry = nomograph.ceilingEntry(area);
        if (floorEntry == null || ceilingEntry == null) {
            return null;
        } else if (floorEntry.equals(ceilingEntry)) {
            return floorEntry.getValue();
        } else {
            //do linear interpolation
            double area1 = floorEntry.getKey();
            double area2 = ceilingEntry.getKey();
            TreeMap<TinEllipseMetaDataV1.Isohyet, Double> map1 = floorEntry.getValue();
            TreeMap<TinEllipseMetaDataV1.Isohyet, Double> map2 = ceilingEntry.getValue();
            TreeMap<TinEllipseMetaDataV1.Isohyet, Double> newMap = new TreeMap<>();
            for (Map.Entry<TinEllipseMetaDataV1.Isohyet, Double> e : map1.entrySet()) {
                TinEllipseMetaDataV1.Isohyet key = e.getKey();
                double mult1 = e.getValue();
                // Every area map was seeded with all isohyets, so map2 always has the key being
                // read.
                double mult2 = map2.get(e.getKey());
                double mult = mult1 + (area - area1) * (mult2 - mult1) / (area2 - area1);
                newMap.put(key, mult);
            }
            return newMap;
        }
    }

    /**
     * Linear interpolation in area for one isohyet of the 1-to-6 hour table. Returns null outside
     * the table's area range, or when either bracketing row lacks that isohyet. Example: values
     * 0.2 at 100 and 0.4 at 300 give 0.3 at 200.
     */
    private Double get1HrTo6HrNomographValue(TinEllipseMetaDataV1.Isohyet isohyet, double stormArea) {
        Map.Entry<Double, Map<TinEllipseMetaDataV1.Isohyet, Double>> floorEntry = _nomograph1To6Hr.floorEntry(stormArea);
        Map.Entry<Double, Map<TinEllipseMetaDataV1.Isohyet, Double>> ceilingEntry = _nomograph1To6Hr.ceilingEntry(stormArea);
        if (floorEntry == null || ceilingEntry == null) {
            return null;
        } else if (floorEntry.equals(ceilingEntry)) {
            return floorEntry.getValue().get(isohyet);
        } else {
            //do linear interpolation
            double area1 = floorEntry.getKey();
            double area2 = ceilingEntry.getKey();
            Double c1 = floorEntry.getValue().get(isohyet);
            Double c2 = ceilingEntry.getValue().get(isohyet);
            if (c1 == null || c2 == null) {
                return null;
            } else {
                return c1 + (stormArea - area1) * (c2 - c1) / (area2 - area1);
            }
        }
    }

    /**
     * compute precip curve for point on basin file
     *
     * @param pnt - lat-lon point to interpolate curve for
     * @return
     */
    public TreeMap<Long, TreeMap<Double, Double>> computeRawDADCurvesForPoint(ILatLonPoint pnt) throws Exception {
        TreeMap<Long, TreeMap<Double, Double>> rawDepthAreaDurationCurves = new TreeMap<>();
        _rawPrecipCurveForArea.clear();
        _smoothedPrecipCurveForArea.clear();
        if (pnt == null) {
            if (_cachedShapefileGeometry == null || _cachedShapefileGeometry.getCentroid() == null) {
                throw new Exception("No point supplied to base D-A-D curves on.");
            }
            pnt = _cachedShapefileGeometry.getCentroid().getLatLon(_cc);
        }

        //build depth-area-duration curve for pmp
        for (Map.Entry<Long, List<Double>> entry : _durationAreaValues.entrySet()) {
            //load the TIN for each duration and area
            for (int i = 0; i < entry.getValue().size(); i++) {
                // Each call reads the grid from the temp directory, extracting it from resources
                // the first time; the grid itself is not kept in memory between calls.
                ITINGrid tinGrid = getTinGridForDurationArea(entry.getKey(), entry.getValue().get(i));

                //find enclosing triangle for this point (if any)
                double precipVal = Double.NaN;
                // Inside the grid the depth comes from interpolation within the enclosing
                // triangle.
                Triangle enclosingTri = tinGrid.getEnclosingTriangle(pnt, Double.NaN, _cc);
                if (enclosingTri == null) {
                    if (!_extrapolateTinDataIfNecessary) {
                        throw new Exception("The point selected is outside of the TIN grid computed for the duration " + entry.getKey() + " and area " + entry.getValue().get(i) + " Refer to the maps (shapefiles) containing the applicable information.");
                    } else {
                        // Outside the grid, the value is taken straight from the point that
                        // getStartingSeedPoint returns for pnt, with no interpolation.
                        ITINPoint startingSeedPoint = tinGrid.getStartingSeedPoint(pnt);
                        precipVal = startingSeedPoint.getZ();
                    }
                } else {
                    precipVal = enclosingTri.calculateZValue(pnt, _cc);
                }

                // The inner area map for a duration is created on that duration's first area.
                if (!rawDepthAreaDurationCurves.containsKey(entry.getKey())) {
                    rawDepthAreaDurationCurves.put(entry.getKey(), new TreeMap<Double, Double>());
                }
                TreeMap<Double, Double> areaPrecipCurve = rawDepthAreaDurationCurves.get(entry.getKey());
                areaPrecipCurve.put(entry.getValue().get(i), precipVal);
            }
        }

        return rawDepthAreaDurationCurves;
    }

    /**
     * smooth the raw depth-area-duration curves
     *
     * @param rawDepthAreaDurationCurves
     * @param useLogForAreas
     * @return
     */
    public TreeMap<Long, TreeMap<Double, Double>> smoothRawDADCurves(TreeMap<Long, TreeMap<Double, Double>> rawDepthAreaDurationCurves, boolean useLogForAreas) throws Exception {
        TreeMap<Long, TreeMap<Double, Double>> smoothedDepthAreaDurationCurves = new TreeMap<>();
        _rawPrecipCurveForArea.clear();
        _smoothedPrecipCurveForArea.clear();

        //Create and smooth the D-A-D curves
        for (Map.Entry<Long, TreeMap<Double, Double>> durationCurve : rawDepthAreaDurationCurves.entrySet()) {
            ICurve curve;
            TreeMap<Double, Double> areaDepthCurve = durationCurve.getValue();
            if (useLogForAreas) {
                //duplicate the area-depth curve, but convert areas to logs
                double[] area = new double[areaDepthCurve.size()];
                double[] depth = new double[areaDepthCurve.size()];
                int idx = 0;
                for (Map.Entry<Double, Double> adv : areaDepthCurve.entrySet()) {
                    // log10 needs positive areas; an area of zero would give negative infinity as
                    // a spline knot.
                    area[idx] = Math.log10(adv.getKey());
                    depth[idx] = adv.getValue();
                    idx++;
                }
                curve = new CubicSplineCurve(area, depth);
                List<Point2D> smoothedLine = curve.getSmoothedLine(CurveSmoothingStepsPerInterval);
                TreeMap<Double, Double> newAreaDepthCurve = new TreeMap<>();
                for (int i = 0; i < smoothedLine.size(); i++) {
                    double x = Math.pow(10, smoothedLine.get(i).getX());
                    double y = smoothedLine.get(i).getY();
                    newAreaDepthCurve.put(x, y);
                }
                smoothedDepthAreaDurationCurves.put(durationCurve.getKey(), newAreaDepthCurve);
            } else {
                // Without logs the spline is built directly on the area-depth map and its
                // double-keyed samples are copied into a new map.
                curve = new CubicSplineCurve(areaDepthCurve);
                TreeMap<Double, Double> smoothedCurve = curve.getSmoothedDoubleLine(CurveSmoothingStepsPerInterval);
                TreeMap<Double, Double> newAreaDepthCurve = new TreeMap<>();
                newAreaDepthCurve.putAll(smoothedCurve);
                smoothedDepthAreaDurationCurves.put(durationCurve.getKey(), newAreaDepthCurve);
            }
        }
        return smoothedDepthAreaDurationCurves;
    }

    /**
     * for a specific location, determine the optimal storm orientation angle
     *
     * @param pnt
     * @return
     */
    double getOptimalStormAngleAzimuthForLocation(ILatLonPoint pnt) throws Exception {
        //look up the angle from the TIN grid
        if (pnt == null) {
            if (_cachedShapefileGeometry == null || _cachedShapefileGeometry.getCentroid() == null) {
                throw new Exception("No point supplied to base storm angle on.");
            }
            pnt = _cachedShapefileGeometry.getCentroid().getLatLon(_cc);
        }

        // The storm orientation grid is extracted to and read from the system temp directory like
        // the duration grids.
        ITINGrid tinGrid = getTinGridFromResourceFile(System.getProperty("java.io.tmpdir"), "HMR51_STORM_ORIENTATION");

        //find enclosing triangle for this point (if any)
        double angleVal = Double.NaN;
        // Interpolation and the outside-grid fallback follow the same rules as for the DAD grids.
        Triangle enclosingTri = tinGrid.getEnclosingTriangle(pnt, Double.NaN, _cc);
        if (enclosingTri == null) {
            if (!_extrapolateTinDataIfNecessary) {
                throw new Exception("The point selected is outside of the TIN grid computed for optimal storm angle location computation. Refer to the maps (shapefiles) containing the applicable information.");
            } else {
                ITINPoint startingSeedPoint = tinGrid.getStartingSeedPoint(pnt);
                angleVal = startingSeedPoint.getZ();
            }
        } else {
            angleVal = enclosingTri.calculateZValue(pnt, _cc);
        }

        // Math.round returns a long that widens back to double, so 37.6 degrees becomes 38.0.
        return Math.round(angleVal);
    }

    /**
     * for a specific location, determine the 1hr-to-6hr ratio
     *
     * @param pnt
     * @return
     */
    double get1To6HrHyetographRatio(ILatLonPoint pnt) throws Exception {
        //look up the ratio from the TIN grid
        if (pnt == null) {
            if (_cachedShapefileGeometry == null || _cachedShapefileGeometry.getCentroid() == null) {
                throw new Exception("No point supplied to base hyetograph 1:6 hr ratio on.");
            }
            pnt = _cachedShapefileGeometry.getCentroid().getLatLon(_cc);
        }

        // Same lookup pattern as the orientation angle, using the 1-to-6 hour ratio grid.
        ITINGrid tinGrid = getTinGridFromResourceFile(System.getProperty("java.io.tmpdir"), "HMR51_1_TO_6_RATIO");

        //find enclosing triangle for this point (if any)
        double ratioVal = Double.NaN;
        Triangle enclosingTri = tinGrid.getEnclosingTriangle(pnt, Double.NaN, _cc);
        if (enclosingTri == null) {
            if (!_extrapolateTinDataIfNecessary) {
                throw new Exception("The point selected is outside of the TIN grid computed for one hour to 6 hour hyetograph ratio. Refer to the maps (shapefiles) containing the applicable information.");
            } else {
                ITINPoint startingSeedPoint = tinGrid.getStartingSeedPoint(pnt);
                ratioVal = startingSeedPoint.getZ();
            }
        } else {
            ratioVal = enclosingTri.calculateZValue(pnt, _cc);
        }

        // Rounds to four decimals: 0.123456 becomes 1234.56, then 1235, then 0.1235.
        return Math.round(ratioVal * 10000) / 10000.0;
    }

    /**
     * Calculate the reduction for storm orientation, given the sensitivity characteristics
     */
    public double computeStormReduction(double optimalAngleAzimuth, double desiredAngleAzimuth, double stormSizeSqMiles) {
        if (stormSizeSqMiles <= 300) {
            return 1.0;
        }
        // Areas beyond 3,000 sq mi get the same factor as 3,000.
        if (stormSizeSqMiles > 3000) {
            stormSizeSqMiles = 3000;
        }

        // Shifts the desired angle by 180 degrees until it is within 90 of the optimal one, so
        // opposite directions count as the same orientation. Example: optimal 10 and desired 200
        // differ by −190, desired becomes 20, and the 10 degree difference yields 1.0.
        while (optimalAngleAzimuth - desiredAngleAzimuth > 90) {
            desiredAngleAzimuth += 180;
        }
        while (optimalAngleAzimuth - desiredAngleAzimuth < -90) {
            desiredAngleAzimuth -= 180;
        }

        //determine the angle the user specifies; limit-bound to legal extremes
        double deltaAngle = Math.abs(optimalAngleAzimuth - desiredAngleAzimuth);
        if (deltaAngle <= 40) {
            return 1.0;
        }
        // Differences beyond 65 degrees get the full reduction for the area.
        if (deltaAngle > 65) {
            deltaAngle = 65;
        }

        //interpolate
        double maxReductionRatio = 1.0 + (0.85 - 1.0) * (stormSizeSqMiles - 300) / (3000 - 300);
        double reductionRatio = 1.0 + ((maxReductionRatio - 1.0) * (deltaAngle - 40) / (65 - 40));
        return reductionRatio;
    }

    /**
     * @param dadCurves
     * @param tinGrid
     * @param optimalStormAngleAzimuth
     * @param desiredStormAngleAzimuth
     * @param incrementsForMaxPrecipComputation - number of 6 hr increments summed for the storm depth
     * @param computeAllSizes
     * @param useOnlyStandardStormSizes
     * @param saveAggregateTins
     * @return
     * @throws Exception
     */
    public double getOptimalStormAreaForBasinFileAndTINLocation(TreeMap<Long, TreeMap<Double, Double>> dadCurves, EllipticalGrid tinGrid, double optimalStormAngleAzimuth, double desiredStormAngleAzimuth, int incrementsForMaxPrecipComputation, boolean computeAllSizes, boolean useOnlyStandardStormSizes, boolean saveAggregateTins, TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepth, TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepthSmoothed, BasinComps basinComps, Map<Integer, Integer> polygonTrianglePntIdxXref) throws Exception {
        // Delegates to the full overload with a null logger.
        return getOptimalStormAreaForBasinFileAndTINLocation(dadCurves, tinGrid, optimalStormAngleAzimuth, desiredStormAngleAzimuth, incrementsForMaxPrecipComputation, computeAllSizes, useOnlyStandardStormSizes, saveAggregateTins, nomographArea_resultantDepth, nomographArea_resultantDepthSmoothed, basinComps, polygonTrianglePntIdxXref, null);
    }

    /**
     * Searches the P1 table areas for the storm size that gives the largest basin volume and
     * returns that area. It starts at the largest table area not above the basin area and first
     * walks down to smaller areas, then up to larger ones. Each walk stops after curveExtendCount
     * consecutive drops in volume. Every evaluated area is recorded in
     * nomographArea_resultantDepth, and the maximum is taken from the raw or spline-smoothed
     * results.
     */
    public double getOptimalStormAreaForBasinFileAndTINLocation(TreeMap<Long, TreeMap<Double, Double>> dadCurves, EllipticalGrid tinGrid, double optimalStormAngleAzimuth, double desiredStormAngleAzimuth, int incrementsForMaxPrecipComputation, boolean computeAllSizes, boolean useOnlyStandardStormSizes, boolean saveAggregateTins, TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepth, TreeMap<Double, StormSizeOptimizationResults> nomographArea_resultantDepthSmoothed, BasinComps basinComps, Map<Integer, Integer> polygonTrianglePntIdxXref, Logger logger) throws Exception {
        // Integer.MAX_VALUE means the decline counter never reaches its limit, so each walk
        // continues until the table runs out (or, downward, until a zero volume).
        int curveExtendCount = (computeAllSizes ? Integer.MAX_VALUE : 3);

        // When the caller passes null, results go to a local map and are not visible to the caller
        // afterwards; the same holds for the other null defaults.
        if (nomographArea_resultantDepth == null) {
            nomographArea_resultantDepth = new TreeMap<>();
        }
        if (basinComps == null) {
            basinComps = new BasinComps();
        }
        if (polygonTrianglePntIdxXref == null) {
            polygonTrianglePntIdxXref = new HashMap<>();
        }

        //compute optimal storm size for a given location
        nomographArea_resultantDepth.clear();

        //start with the largest nomograph area not exceeding the basin area
        double areaKey = _nomographP1.floorEntry(_cachedShapefileGeometry.getAreaSqMiles()).getKey();
        // If the table held areas 1,000 and 1,500 and the basin were 1,300 sq mi, the search would
        // start at 1,000. forceCacheCurve is true, so each area's base curve is cached for later
        // calls.
        double[] baseIncrementalPrecipValues = getBaseIncrementalDepthCurveForAreaAndLocation(dadCurves, areaKey, true);
        double angleReductionRatio = computeStormReduction(optimalStormAngleAzimuth, desiredStormAngleAzimuth, areaKey);
        // Sized at twice the isohyet count to avoid rehashing; computeStormVolumeForNomographArea
        // clears and fills it with the summed depth per isohyet.
        Map<TinEllipseMetaDataV1.Isohyet, Double> totalPrecipResultsWithAngleAndNomographAdjustments = new HashMap<>(TinEllipseMetaDataV1.Isohyet.values().length * 2);
        double volumeSqMileInches = computeStormVolumeForNomographArea(baseIncrementalPrecipValues, areaKey, angleReductionRatio, tinGrid, basinComps, polygonTrianglePntIdxXref, saveAggregateTins, incrementsForMaxPrecipComputation, totalPrecipResultsWithAngleAndNomographAdjustments);
        //while no volume is found, move halfway towards the largest nomograph area
        while (volumeSqMileInches == 0) {
            // When the start area yields no volume, jumps to the first table area at or above the
            // midpoint toward the largest key; e.g. from 100 with a largest key of 1,000 the next
            // try is the first key ≥ 550. It stops once the key stops changing, which happens at
            // the largest key. A NaN volume (no basin file) never equals zero, so this loop is
            // skipped then.
            double lastAreaKey = areaKey;
            areaKey = _nomographP1.ceilingEntry((areaKey + _nomographP1.lastKey()) / 2).getKey();
            if (areaKey == lastAreaKey) {
                break;
            }
            baseIncrementalPrecipValues = getBaseIncrementalDepthCurveForAreaAndLocation(dadCurves, areaKey, true);
            angleReductionRatio = computeStormReduction(optimalStormAngleAzimuth, desiredStormAngleAzimuth, areaKey);
            volumeSqMileInches = computeStormVolumeForNomographArea(baseIncrementalPrecipValues, areaKey, angleReductionRatio, tinGrid, basinComps, polygonTrianglePntIdxXref, saveAggregateTins, incrementsForMaxPrecipComputation, totalPrecipResultsWithAngleAndNomographAdjustments);
        }
        //store the result for the starting area
        nomographArea_resultantDepth.put(areaKey, new StormSizeOptimizationResults(areaKey, totalPrecipResultsWithAngleAndNomographAdjustments, angleReductionRatio, volumeSqMileInches));

        double nomographAreaWithMaxDepth = areaKey;
        // Subtracting 1e-3 makes floorEntry return the next smaller key rather than the current
        // one, assuming table areas differ by more than 0.001.
        Map.Entry<Double, TreeMap<TinEllipseMetaDataV1.Isohyet, Double>> nomographAreaEntry = _nomographP1.floorEntry(areaKey - 1e-3);

        int lowerCount = 0;
        double lastVolume = volumeSqMileInches;
        //always QC lower nodes; stop once no volume is found
        while (nomographAreaEntry != null && lowerCount < curveExtendCount && lastVolume > 0) {
            // The loop ends at the smallest key, after curveExtendCount consecutive declines, or
            // after recording a volume of zero or less.
            areaKey = nomographAreaEntry.getKey();
            baseIncrementalPrecipValues = getBaseIncrementalDepthCurveForAreaAndLocation(dadCurves, areaKey, true);
            angleReductionRatio = computeStormReduction(optimalStormAngleAzimuth, desiredStormAngleAzimuth, areaKey);
            totalPrecipResultsWithAngleAndNomographAdjustments = new HashMap<>(TinEllipseMetaDataV1.Isohyet.values().length * 2);
            volumeSqMileInches = computeStormVolumeForNomographArea(baseIncrementalPrecipValues, areaKey, angleReductionRatio, tinGrid, basinComps, polygonTrianglePntIdxXref, saveAggregateTins, incrementsForMaxPrecipComputation, totalPrecipResultsWithAngleAndNomographAdjustments);
            nomographArea_resultantDepth.put(areaKey, new StormSizeOptimizationResults(areaKey, totalPrecipResultsWithAngleAndNomographAdjustments, angleReductionRatio, volumeSqMileInches));

            // Counts consecutive declines and resets on any non-decrease. With a limit of 3 and
            // volumes 50, 48, 47, 49, 45, 44, 43 the count runs 1, 2, reset, 1, 2, 3, and the walk
            // stops after 43.
            if (volumeSqMileInches < lastVolume) {
                lowerCount++;
            } else {
                //track the area with the largest volume
                double maxDepth = nomographArea_resultantDepth.get(nomographAreaWithMaxDepth).getStormVolume();
                if (volumeSqMileInches > maxDepth) {
                    nomographAreaWithMaxDepth = areaKey;
                }
                lowerCount = 0;
            }
            lastVolume = volumeSqMileInches;
            //check this here so the last curve that dropped below the top is saved as part of the entire curve
            nomographAreaEntry = _nomographP1.floorEntry(areaKey - 1e-3);
        }

        //QC upper nodes, but only if the areas are showing a drop in storm volume from the max area
        //the upperCount is susceptible to temporary drop-outs
        int upperCount = 0;
        // Re-scans the recorded areas in ascending order to count the declines at the top end, so
        // the upward walk starts with that count. Volumes 10, 12, 11, 9 leave upperCount at 2, so
        // with a limit of 3 only one more decline is allowed going up. lastVolume ends as the
        // volume of the largest recorded area, which the upward walk compares against.
        lastVolume = Double.NaN;
        for (Map.Entry<Double, StormSizeOptimizationResults> entry : nomographArea_resultantDepth.entrySet()) {
            if (Double.isNaN(lastVolume)) {
                lastVolume = entry.getValue().getStormVolume();
                continue;
            }
            if (entry.getValue().getStormVolume() < lastVolume) {
                upperCount++;
            } else {
                upperCount = 0;
            }
            lastVolume = entry.getValue().getStormVolume();
        }

        //always QC upper nodes
        nomographAreaEntry = _nomographP1.ceilingEntry(nomographArea_resultantDepth.lastKey() + 1e-3);
        // Starts just above the largest recorded area. Unlike the downward walk, a zero volume
        // does not stop this loop.
        while (nomographAreaEntry != null && upperCount < curveExtendCount) {
            areaKey = nomographAreaEntry.getKey();
            baseIncrementalPrecipValues = getBaseIncrementalDepthCurveForAreaAndLocation(dadCurves, areaKey, true);
            angleReductionRatio = computeStormReduction(optimalStormAngleAzimuth, desiredStormAngleAzimuth, areaKey);
            totalPrecipResultsWithAngleAndNomographAdjustments = new HashMap<>(TinEllipseMetaDataV1.Isohyet.values().length * 2);
            volumeSqMileInches = computeStormVolumeForNomographArea(baseIncrementalPrecipValues, areaKey, angleReductionRatio, tinGrid, basinComps, polygonTrianglePntIdxXref, saveAggregateTins, incrementsForMaxPrecipComputation, totalPrecipResultsWithAngleAndNomographAdjustments);
            nomographArea_resultantDepth.put(areaKey, new StormSizeOptimizationResults(areaKey, totalPrecipResultsWithAngleAndNomographAdjustments, angleReductionRatio, volumeSqMileInches));

            if (volumeSqMileInches < lastVolume) {
                upperCount++;
            } else {
                //track the area with the largest volume
                double maxDepth = nomographArea_resultantDepth.get(nomographAreaWithMaxDepth).getStormVolume();
                if (volumeSqMileInches > maxDepth) {
                    nomographAreaWithMaxDepth = areaKey;
                }
                upperCount = 0;
            }
            lastVolume = volumeSqMileInches;
            //check this here so the last curve that dropped below the top is saved as part of the entire curve
            nomographAreaEntry = _nomographP1.ceilingEntry(areaKey + 1e-3);
        }

        //apply smoothing
        TreeMap<Double, StormSizeOptimizationResults> stormResults;
        // With smoothing, a cubic spline through the curve StormSizeOptimizationResults builds
        // from the recorded results is sampled finely. The returned area can therefore fall
        // between table keys. A non-null smoothed map from the caller is cleared and refilled
        // rather than replaced.
        if (!useOnlyStandardStormSizes) {
            SortedMap<Double, Double> areaDepthCurve = StormSizeOptimizationResults.getAreaDepthCurve(nomographArea_resultantDepth);
            ICurve c = new CubicSplineCurve(areaDepthCurve);
            TreeMap<Double, Double> tempCurve = c.getSmoothedDoubleLine(CurveSmoothingStepsPerInterval);
            if (nomographArea_resultantDepthSmoothed != null) {
                nomographArea_resultantDepthSmoothed.clear();
                nomographArea_resultantDepthSmoothed.putAll(StormSizeOptimizationResults.getStormSizeOptimizationResults(tempCurve));
            } else {
                nomographArea_resultantDepthSmoothed = StormSizeOptimizationResults.getStormSizeOptimizationResults(tempCurve);
            }
            stormResults = nomographArea_resultantDepthSmoothed;
        } else {
            stormResults = nomographArea_resultantDepth;
        }

        //find maximum value in list of depths
        Map.Entry<Double, StormSizeOptimizationResults> areaDepthMax = null;
        // Iteration is in ascending area and uses a strict comparison, so on equal volumes the
        // smaller area wins.
        for (Map.Entry<Double, StormSizeOptimizationResults> adv : stormResults.entrySet()) {
            if (areaDepthMax == null || areaDepthMax.getValue().getStormVolume() < adv.getValue().getStormVolume()) {
                areaDepthMax = adv;
            }
        }

        areaKey = areaDepthMax.getKey();
        return areaKey;
    }

    /**
     * Returns the 12 incremental 6-hour depths for a storm area. It interpolates each DAD curve at
     * the area on a log scale, samples the cumulative curve at 6 to 72 hours, and differences the
     * samples. Results are cached per area when forced or when the area is a P1 key. The returned
     * array is the cached instance, so changing its elements changes the cache.
     */
    double[] getBaseIncrementalDepthCurveForAreaAndLocation(TreeMap<Long, TreeMap<Double, Double>> dadCurves, double stormArea, boolean forceCacheCurve) throws Exception {
        TreeMap<Double, double[]> cachedPrecipCurves = _useSmoothedPrecipCurvesForArea ? _smoothedPrecipCurveForArea : _rawPrecipCurveForArea;
        double[] incrementalPrecipCurve = cachedPrecipCurves.get(stormArea);
        if (incrementalPrecipCurve == null) {
            boolean cacheResults = forceCacheCurve || _nomographP1.containsKey(stormArea);
            TreeMap<Long, Double> rawDurationDepthCurveForArea = computeDurationDepthCurveForArea(dadCurves, stormArea);
            // Twelve 6-hour steps cover 72 hours; depths at in-between times such as 30 hours come
            // from linear interpolation between the 24 and 48 hour values.
            incrementalPrecipCurve = incrementalDepthsFromCumulativeDurationDepthCurve(rawDurationDepthCurveForArea, 12, 6l * Hour2ms);
            if (cacheResults) {
                // The raw curve is cached even when smoothed curves are in use, because it is
                // computed first.
                _rawPrecipCurveForArea.put(stormArea, incrementalPrecipCurve);
            }
            if (_useSmoothedPrecipCurvesForArea) {
                // The smoothed variant fits a spline through the five duration-depth points and
                // recomputes the increments from its finer samples; the raw array computed above
                // is then not returned.
                ICurve curve = new CubicSplineCurve(rawDurationDepthCurveForArea);
                TreeMap<Long, Double> smoothedDurationDepthCurveForArea = curve.getSmoothedDurationLine(CurveSmoothingStepsPerInterval);
                incrementalPrecipCurve = incrementalDepthsFromCumulativeDurationDepthCurve(smoothedDurationDepthCurveForArea, 12, 6l * Hour2ms);
                if (cacheResults) {
                    _smoothedPrecipCurveForArea.put(stormArea, incrementalPrecipCurve);
                }
            }
        }
        return incrementalPrecipCurve;
    }

    /**
     * Samples the cumulative curve at the end of each interval, then differences backwards in
     * place so each step still reads the cumulative value of the previous slot. Cumulative 10, 14,
     * 16 become 10, 4, 2. The first interval is measured from zero depth rather than from the
     * curve's value at time 0. It throws when the curve does not cover every sample time.
     */
    public double[] incrementalDepthsFromCumulativeDurationDepthCurve(TreeMap<Long, Double> cumulativeCurve, int numIncrements, long timeIncrementMs) throws Exception {
        double[] increments = new double[numIncrements];
        for (int i = 0; i < increments.length; i++) {
            long dur = (i + 1) * timeIncrementMs;
            increments[i] = cumulativeDepthFromCumulativeDurationDepthCurve(cumulativeCurve, dur);
        }
        for (int i = increments.length - 1; i > 0; i--) {
            increments[i] -= increments[i - 1];
        }
        return increments;
    }

    /**
     * Element-wise form of the single-time lookup below; it throws on the first time the curve
     * does not cover.
     */
    public double[] cumulativeDepthFromCumulativeDurationDepthCurve(TreeMap<Long, Double> cumulativeCurve, long[] timeMs) throws Exception {
        double[] ret = new double[timeMs.length];
        for (int i = 0; i < timeMs.length; i++) {
            ret[i] = cumulativeDepthFromCumulativeDurationDepthCurve(cumulativeCurve, timeMs[i]);
        }
        return ret;
    }

    /**
     * Linear interpolation in time between the bracketing keys, e.g. (6 h, 10) and (12 h, 14) give
     * 12 at 9 h. An exact key returns its value, and a time before the first or after the last key
     * throws.
     */
    public double cumulativeDepthFromCumulativeDurationDepthCurve(TreeMap<Long, Double> cumulativeCurve, long timeMs) throws Exception {
        Map.Entry<Long, Double> floor = cumulativeCurve.floorEntry(timeMs);
        Map.Entry<Long, Double> ceiling = cumulativeCurve.ceilingEntry(timeMs);
        if (floor == null || ceiling == null) {
            throw new Exception("Duration-Depth curve does not extend far enough.");
        }
        if (floor.getKey().equals(ceiling.getKey())) {
            return floor.getValue();
        } else {
            return floor.getValue() + (ceiling.getValue() - floor.getValue()) * (timeMs - floor.getKey()) / (ceiling.getKey() - floor.getKey());
        }
    }

    /**
     * For each duration, interpolates depth linearly in log10(area) between the bracketing areas.
     * Example: depths 20 at 10 sq mi and 15 at 200 sq mi give, at 100 sq mi, 20 − 5 × (2 −
     * 1)/(2.301 − 1) ≈ 16.16. It throws when the area lies outside any duration's curve.
     */
    private TreeMap<Long, Double> computeDurationDepthCurveForArea(TreeMap<Long, TreeMap<Double, Double>> dadCurves, double areaSqMiles) throws Exception {
        TreeMap<Long, Double> durationDepthCurve = new TreeMap<>();
        for (Map.Entry<Long, TreeMap<Double, Double>> entry : dadCurves.entrySet()) {
            Map.Entry<Double, Double> floor = entry.getValue().floorEntry(areaSqMiles);
            if (floor == null) {
                throw new Exception("The area of " + areaSqMiles + "sq mi is below the duration curve for " + Long.toString(entry.getKey() / Hour2ms) + " hours.");
            }
            Map.Entry<Double, Double> ceiling = entry.getValue().ceilingEntry(areaSqMiles);
            if (ceiling == null) {
                throw new Exception("The area of " + areaSqMiles + "sq mi is above the duration curve for " + Long.toString(entry.getKey() / Hour2ms) + " hours.");
            }

            double depth;
            if (floor.getKey().equals(ceiling.getKey())) {
                depth = floor.getValue();
            } else {
                depth = floor.getValue() + (ceiling.getValue() - floor.getValue()) * (Math.log10(areaSqMiles) - Math.log10(floor.getKey())) / (Math.log10(ceiling.getKey()) - Math.log10(floor.getKey()));
            }
            durationDepthCurve.put(entry.getKey(), depth);
        }
        return durationDepthCurve;
    }

    /**
     * Rounds every value in place; with 2 places 3.14159 becomes 314.159, then 314, then 3.14.
     */
    void roundIsohyetValues(Map<TinEllipseMetaDataV1.Isohyet, double[]> isohyets, int numDecimalPlaces) {
        double fact = Math.pow(10, numDecimalPlaces);
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> isohyet : isohyets.entrySet()) {
            for (int i = 0; i < isohyet.getValue().length; i++) {
                isohyet.getValue()[i] = Math.round(isohyet.getValue()[i] * fact) / fact;
            }
        }
    }

    /**
     * Rewrites each isohyet's array in place so its values run from largest to smallest; {2, 5, 3}
     * becomes {5, 3, 2}. The work array is reused while array lengths match.
     */
    void removeIsohyetCurveInflections(Map<TinEllipseMetaDataV1.Isohyet, double[]> isohyets) throws Exception {
        double[] workArray = null;
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> isohyet : isohyets.entrySet()) {
            if (workArray == null || workArray.length != isohyet.getValue().length) {
                workArray = new double[isohyet.getValue().length];
            }
            for (int i = 0; i < workArray.length; i++) {
                workArray[i] = isohyet.getValue()[i];
            }
            Arrays.sort(workArray);
            for (int i = 0; i < workArray.length; i++) {
                isohyet.getValue()[i] = workArray[workArray.length - i - 1];
            }
        }
    }

    /**
     * Position i of each array receives the value that was at position ordinalOrder[i]; order {2,
     * 0, 1} turns {a, b, c} into {c, a, b}. Every array must have the same length as ordinalOrder,
     * otherwise it throws.
     */
    void reOrderIsohyetOrdinals(Map<TinEllipseMetaDataV1.Isohyet, double[]> isohyets, int[] ordinalOrder) throws Exception {
        double[] workArray = new double[ordinalOrder.length];
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> isohyet : isohyets.entrySet()) {
            if (isohyet.getValue().length != workArray.length) {
                throw new Exception("Unable to reconcile temporal distribution and incremental rainfall sets. Isoline arrays and ordinal order arrays are different sizes.  Refer to convert6HrDistributionToX()");
            }
            for (int i = 0; i < workArray.length; i++) {
                workArray[i] = isohyet.getValue()[i];
            }
            for (int i = 0; i < workArray.length; i++) {
                isohyet.getValue()[i] = workArray[ordinalOrder[i]];
            }
        }
    }

    /**
     * computes the storm volume over the basin for the given nomograph area
     */
    double computeStormVolumeForNomographArea(double[] baseIncrementalPrecipValues, double areaKey, double angleReductionRatio, EllipticalGrid tinGrid, BasinComps basinComps, Map<Integer, Integer> polygonTrianglePntIdxXref, boolean saveAggregateTinEllipseToTempDir, int incrementsForMaxPrecipComputation, Map<TinEllipseMetaDataV1.Isohyet, Double> cumulativePrecipAdjustedPostNomographForIsohyet) throws Exception {
        //get Nomographs for this sub-area
        Map<TinEllipseMetaDataV1.Isohyet, double[]> incrementalPrecipAdjustedPostNomographForIsohyet = create6HrIncrementalPrecipCurvesForIsohyetsFromNomographs(baseIncrementalPrecipValues, areaKey, angleReductionRatio);
        // Adjusts the base increments by angle and nomograph, then sums the first N increments per
        // isohyet into the output map. Each sum is written as Z onto the grid points of that
        // isohyet, and the basin volume is integrated. N is capped at the array length, and zero
        // or less means 3. Example: increments 4, 2, 1 with N = 3 give a ring depth of 7.
        if (incrementsForMaxPrecipComputation > baseIncrementalPrecipValues.length) {
            incrementsForMaxPrecipComputation = baseIncrementalPrecipValues.length;
        } else if (incrementsForMaxPrecipComputation <= 0) {
            incrementsForMaxPrecipComputation = 3;
        }
        if (cumulativePrecipAdjustedPostNomographForIsohyet == null) {
            cumulativePrecipAdjustedPostNomographForIsohyet = new HashMap<>();
        }
        // The caller's map is cleared and refilled; during the zero-volume search in the optimiser
        // it keeps the values of the last area tried.
        cumulativePrecipAdjustedPostNomographForIsohyet.clear();
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> inc : incrementalPrecipAdjustedPostNomographForIsohyet.entrySet()) {
            double total = 0;
            for (int i = 0; i < incrementsForMaxPrecipComputation; i++) {
                total += inc.getValue()[i];
            }
            cumulativePrecipAdjustedPostNomographForIsohyet.put(inc.getKey(), total);
        }

        //apply computed storm depths to ellipse grid
        TinEllipseMetaDataV1.Isohyet lastIsohyet = null;
        double precipAccum = 0;
        // Points are visited in list order; the map lookup runs only when the tag changes, so
        // consecutive points of one isohyet share the looked-up depth.
        for (ITINPoint pnt : tinGrid.getTinPoints()) {
            TinEllipseMetaDataV1.Isohyet isohyet = null;
            try {
                // Points whose tag is not an Isohyet make the cast fail, which is reported as a
                // non-compliant grid.
                isohyet = (TinEllipseMetaDataV1.Isohyet) pnt.getTag();
            } catch (Exception e) {
                throw new Exception("The Elliptical grid has a point which is not a part of the isohyet. Cannot perform an HMR52 compliant adjustment on this dataset.");
            }
            if (isohyet != lastIsohyet) {
                precipAccum = cumulativePrecipAdjustedPostNomographForIsohyet.get(isohyet);
                lastIsohyet = isohyet;
            }
            pnt.setZ(precipAccum);
        }

        //compute aggregate storm area
        double volume = Double.NaN;
        // Without a basin file the volume stays NaN. Otherwise each basin polygon's overlap with
        // the grid adds its union area times its average Z. Overlaps flagged with errors add
        // nothing and are logged.
        if (_basinFile != null) {
            List<IGeoData> basinFiles = new ArrayList<>();
            basinFiles.add(_basinFile);
            List<PolygonTinOverlapContainer> polygonGeometry = basinComps.getPolygonGeometry(basinFiles, tinGrid, polygonTrianglePntIdxXref, _cc, true);
            volume = 0.0;
            double totalPolygonArea = 0.0;

            for (PolygonTinOverlapContainer ptoc : polygonGeometry) {
                if(!ptoc.isErrorsEncountered()) {
                    volume += ptoc.getTinPolyUnionGeometryData().getArea() * ptoc.getTinPolyUnionGeometryData().getAvgZ();
                    totalPolygonArea += ptoc.getRawPolygonGeometryData().getArea();
                }
                else {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Check this in stormAnalysis");
                }
            }
        }

        //write ellipse to file
        if (saveAggregateTinEllipseToTempDir) {
            //store the grid in the temp directory
            String outputDir = System.getProperty("java.io.tmpdir");
            // The file name embeds the area key as a double, so area 1000 gives '<map
            // name>.hmr52ellipse_1000.0.rf' in the temp directory; the grid written still carries
            // the Z values set above.
            String tinFilename = Paths.get(outputDir, _basinFile.getMapName() + ".hmr52ellipse_" + areaKey + ".rf").toString();
            TINFactory.writeTINObject(tinGrid, new Object[]{tinFilename});
        }

        return volume;
    }

    /**
     * From nomographs
     * <p>
     * returns the 6hr precip curves for the provided area for this ellipition
     */
    TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> create6HrIncrementalPrecipCurvesForIsohyetsFromNomographs(double[] baseIncrementalPrecipValues, double areaKey, double angleReductionRatio) throws Exception {
        //apply configuration to preexisting array, store in new array
        double[] incrementalPrecipAdjustedPreNomograph = new double[baseIncrementalPrecipValues.length];
        //get Nomographs for this sub-area
        TreeMap<TinEllipseMetaDataV1.Isohyet, Double> sentinalEntryP1 = getNomographMultipliersForStormArea(_nomographP1, areaKey);
        // Each table is interpolated independently at the same area, so one isohyet can get
        // different multipliers for the first, second, third and later increments.
        TreeMap<TinEllipseMetaDataV1.Isohyet, Double> sentinalEntryP2 = getNomographMultipliersForStormArea(_nomographP2, areaKey);
        TreeMap<TinEllipseMetaDataV1.Isohyet, Double> sentinalEntryP3 = getNomographMultipliersForStormArea(_nomographP3, areaKey);
        TreeMap<TinEllipseMetaDataV1.Isohyet, Double> sentinalEntryP4 = getNomographMultipliersForStormArea(_nomographP4_12, areaKey);
        //compute new depth curve for each component storm
        for (int i = 0; i < baseIncrementalPrecipValues.length; i++) {
            // The orientation factor scales every increment alike before the nomographs; 5.0
            // inches times 0.9625 gives 4.8125.
            incrementalPrecipAdjustedPreNomograph[i] = angleReductionRatio * baseIncrementalPrecipValues[i];
        }

        TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> incrementalPrecipAdjustedPostNomographForIsohyet = new TreeMap<>();
        for (TinEllipseMetaDataV1.Isohyet isohyet : TinEllipseMetaDataV1.Isohyet.values()) {
            //compute incremental depths for this layer
            double multiplierP1 = sentinalEntryP1.get(isohyet);
            double multiplierP2 = sentinalEntryP2.get(isohyet);
            double multiplierP3 = sentinalEntryP3.get(isohyet);
            double multiplierP4 = sentinalEntryP4.get(isohyet);

            //apply the nomograph multipliers to each 6 hr increment
            double[] incrementalPrecipAdjustedPostNomograph = new double[incrementalPrecipAdjustedPreNomograph.length];
            // Pre-nomograph increments 4.8, 2.0, 1.0, 0.5 with P1 to P4 multipliers 0.9, 0.8, 0.7,
            // 0.6 become 4.32, 1.6, 0.7, 0.3. The fixed indices require at least three increments.
            incrementalPrecipAdjustedPostNomograph[0] = (incrementalPrecipAdjustedPreNomograph[0] * multiplierP1);
            incrementalPrecipAdjustedPostNomograph[1] = (incrementalPrecipAdjustedPreNomograph[1] * multiplierP2);
            incrementalPrecipAdjustedPostNomograph[2] = (incrementalPrecipAdjustedPreNomograph[2] * multiplierP3);
            // Every increment from the fourth onward uses the P4_12 multiplier.
            for(int i = 3; i < incrementalPrecipAdjustedPostNomograph.length; i++) {
                incrementalPrecipAdjustedPostNomograph[i] = (incrementalPrecipAdjustedPreNomograph[i] * multiplierP4);
            }

            incrementalPrecipAdjustedPostNomographForIsohyet.put(isohyet, incrementalPrecipAdjustedPostNomograph);
        }
        return incrementalPrecipAdjustedPostNomographForIsohyet;
    }

    /**
     * From nomographs
     * <p>
     * returns the sub 6hr precip curves for the provided area for this ellipition
     */
    @Deprecated
    TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> createSub6HrIncrementalPrecipCurvesForIsohyets(TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> incrementalPrecip, double stormArea, double ratio1To6, long timeIncrementMs, int num6HourPeriodsToSmooth) throws Exception {
        // A 6-hour step needs no conversion, so the input map itself is returned.
        if (timeIncrementMs == 6l * Hour2ms) {
            return incrementalPrecip;
        }
        // The step must divide 6 hours evenly: 1 or 2 hours pass, while 4 hours fails because 6
        // mod 4 is 2.
        if ((6l * Hour2ms) % timeIncrementMs != 0) {
            throw new Exception("Time increment requested must be a multiple of 6 hours.");
        }

        TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> sub6HrDurationPrecip = new TreeMap<>();
        TreeMap<Long, Double> rawCurve = new TreeMap<>();
        TreeMap<Long, Double> cumulativeDurationCurve = new TreeMap<>();
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> isoPrecip : incrementalPrecip.entrySet()) {
            //apply configuration to preexisting array, store in new array
            Double nomographValue = get1HrTo6HrNomographValue(isoPrecip.getKey(), stormArea);
            // A null value means the storm area is outside the 1-to-6 hour table; the curve is
            // then the running sum of the 6-hour increments with no 1-hour point.
            if (nomographValue == null) {
                //we're at an outer edge
                cumulativeDurationCurve.clear();
                double lastVal = 0;
                cumulativeDurationCurve.put(0l, 0d);
                for (int i = 0; i < isoPrecip.getValue().length; i++) {
                    double newPrecip = isoPrecip.getValue()[i] + lastVal;
                    cumulativeDurationCurve.put((i + 1) * 6l * Hour2ms, newPrecip);
                    lastVal = newPrecip;
                }
            } else {
                //assemble raw curve
                rawCurve.clear();
                // The curve gets 0 at time 0, a 1-hour depth of (ratio + nomograph value) times
                // the first increment, and the raw 6-hour increments at 6, 12, 18 hours and so on;
                // a ratio of 0.3 and a value of 0.1 with a first increment of 4 give 1.6 at 1
                // hour.
                rawCurve.put(0l, 0d);
                //1 hr point from the 1:6 hr ratio and the nomograph value
                rawCurve.put(1l * Hour2ms, (ratio1To6 + nomographValue) * isoPrecip.getValue()[0]);
                //put in the 6 hr incremental values
                for (int i = 0; i < isoPrecip.getValue().length; i++) {
                    rawCurve.put((6l * Hour2ms) * (i + 1), isoPrecip.getValue()[i]);
                }

                //convert from incremental to cumulative depth
                double lastVal = 0;
                // The pre-decrement skips the first two entries (0 h and 1 h), so only the 6-hour
                // entries accumulate: increments 4, 2, 1 become 4, 6, 7.
                int skip = 2;
                for (Map.Entry<Long, Double> entry : rawCurve.entrySet()) {
                    if (--skip >= 0) {
                        continue;
                    }
                    entry.setValue(entry.getValue() + lastVal);
                    lastVal = entry.getValue();
                }

                //smooth curve
                ICurve c = new CatmullRomCurve(rawCurve);
                // The Catmull-Rom curve passes through the 0, 1, 6, 12 hour points and beyond,
                // sampled at CurveSmoothingStepsPerInterval points per interval.
                cumulativeDurationCurve = c.getSmoothedDurationLine(CurveSmoothingStepsPerInterval);
                Long l;
                // Removes every smoothed point after num6HourPeriodsToSmooth × 6 hours; with 2,
                // everything past 12 hours goes, because ceilingKey starts one millisecond after
                // 12 hours.
                while ((l = cumulativeDurationCurve.ceilingKey((6l * Hour2ms * num6HourPeriodsToSmooth) + 1)) != null) {
                    cumulativeDurationCurve.remove(l);
                }
                //catmull-rom smoothing introduced error. match up the end of the cumulative distribution with the end of the input distribution and 'catch back up' to the original distribution
                lastVal = cumulativeDurationCurve.lastEntry().getValue();
                // Rebuilds the later 6-hour points by adding the original increments to the last
                // kept depth, so those periods keep their exact 6-hour amounts.
                for (int i = num6HourPeriodsToSmooth; i < isoPrecip.getValue().length; i++) {
                    double newPrecip = isoPrecip.getValue()[i] + lastVal;
                    cumulativeDurationCurve.put((i + 1) * 6l * Hour2ms, newPrecip);
                    lastVal = newPrecip;
                }
            }

            // Number of output intervals over the whole storm; 12 increments at a 1-hour step give
            // 12 × 6 = 72.
            int intervalCount = (int) (isoPrecip.getValue().length * Hour2ms * 6l / timeIncrementMs);
            double[] subDurationCurve = incrementalDepthsFromCumulativeDurationDepthCurve(cumulativeDurationCurve, intervalCount, timeIncrementMs);
            sub6HrDurationPrecip.put(isoPrecip.getKey(), subDurationCurve);
        }

        return sub6HrDurationPrecip;
    }

    /**
     * returns the sub 6hr incremental precip curves from the smoothed cumulative curves
     */
    public TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> createSub6HrIncrementalPrecipCurvesForIsohyets(TreeMap<TinEllipseMetaDataV1.Isohyet, TreeMap<Long, Double>> cumulativePrecipCurvesSmoothed, long timeIncrementMs) throws Exception {
        // Unlike the deprecated overload there is no early return: a 6-hour step passes this check
        // and yields one value per 6 hours.
        if ((6l * Hour2ms) % timeIncrementMs != 0) {
            throw new Exception("Time increment requested must be a multiple of 6 hours.");
        }

        TreeMap<TinEllipseMetaDataV1.Isohyet, double[]> sub6HrDurationPrecip = new TreeMap<>();
        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, TreeMap<Long, Double>> isoCumPrecipCurve : cumulativePrecipCurvesSmoothed.entrySet()) {
            // The interval count comes from the curve's last time; a curve ending at 72 hours with
            // a 1-hour step gives 72, and integer division drops a partial last interval.
            int intervalCount = (int) (isoCumPrecipCurve.getValue().lastKey() / timeIncrementMs);
            double[] subDurationCurve = incrementalDepthsFromCumulativeDurationDepthCurve(isoCumPrecipCurve.getValue(), intervalCount, timeIncrementMs);
            sub6HrDurationPrecip.put(isoCumPrecipCurve.getKey(), subDurationCurve);
        }

        return sub6HrDurationPrecip;
    }

    /**
     * Create a duration-cumulative-depth curve with time resolution finer than 6hrs
     */
    public TreeMap<TinEllipseMetaDataV1.Isohyet, TreeMap<Long, Double>> createSmoothedCumulativeDurationCurveForIsohyets(Map<TinEllipseMetaDataV1.Isohyet, double[]> incrementalPrecipCurves, double stormArea, double ratio1To6, int num6HourPeriodsToSmooth, boolean removeCurveInflections) throws Exception {
        // Results iterate in isohyet enum order because the output is a TreeMap, whatever the
        // input map's order.
        TreeMap<TinEllipseMetaDataV1.Isohyet, TreeMap<Long, Double>> smoothedCumulativeCurves = new TreeMap<>();

        for (Map.Entry<TinEllipseMetaDataV1.Isohyet, double[]> entry : incrementalPrecipCurves.entrySet()) {
            TreeMap<Long, Double> smoothedCurve = createSmoothedCumulativeDurationCurveForIsohyet(entry.getKey(), entry.getValue(), stormArea, ratio1To6, num6HourPeriodsToSmooth, removeCurveInflections);
            smoothedCumulativeCurves.put(entry.getKey(), smoothedCurve);
        }

        return smoothedCumulativeCurves;
    }

    /**
     * Create a duration-cumulative-depth curve with time resolution finer than 6hrs
     */
    public TreeMap<Long, Double> createSmoothedCumulativeDurationCurveForIsohyet(TinEllipseMetaDataV1.Isohyet isohyet, double[] incrementalPrecipCurve, double stormArea, double ratio1To6, int num6HourPeriodsToSmooth, boolean removeCurveInflections) throws Exception {
        // The input must be a 72-hour curve of twelve 6-hour increments, since the later steps
        // index it by those positions.
        if(incrementalPrecipCurve.length != 12) {
            throw new Exception("Expecting a 72 hour curve in 6 hour increments");
        }

        TreeMap<Long, Double> rawCurve = new TreeMap<>();
        TreeMap<Long, Double> cumulativeDurationCurve = new TreeMap<>();

        //apply configuration to preexisting array, store in new array
        Double nomographValue = get1HrTo6HrNomographValue(isohyet, stormArea);
        // Null means the area is outside the 1-to-6 hour table, and the curve is the plain running
        // sum starting at 0 at time 0.
        if (nomographValue == null) {
            //we're at an outer edge
            cumulativeDurationCurve.clear();
            double lastVal = 0;
            cumulativeDurationCurve.put(0l, lastVal);
            for (int i = 0; i < incrementalPrecipCurve.length; i++) {
                double newPrecip = incrementalPrecipCurve[i] + lastVal;
                cumulativeDurationCurve.put((i + 1) * 6l * Hour2ms, newPrecip);
                lastVal = newPrecip;
            }
        } else {
            //assemble raw curve
            rawCurve.clear();
            // Curve assembly, accumulation from the 6-hour entry on, Catmull-Rom smoothing,
            // trimming and catching up follow the same steps as the deprecated overload.
            rawCurve.put(0l, 0.0);
            //1 hr point from the 1:6 hr ratio and the nomograph value
            rawCurve.put(1l * Hour2ms, (ratio1To6 + nomographValue) * incrementalPrecipCurve[0]);
            //put in the 6 hr incremental values
            for (int i = 0; i < incrementalPrecipCurve.length; i++) {
                rawCurve.put((6l * Hour2ms) * (i + 1), incrementalPrecipCurve[i]);
            }

            //convert from incremental to cumulative depth
            double lastVal = 0;
            // The first two entries, 0 h and the 1-hour point, keep their values; from 6 hours on
            // each entry adds the running total.
            int skip = 2;
            for (Map.Entry<Long, Double> entry : rawCurve.entrySet()) {
                if (--skip >= 0) {
                    continue;
                }
                entry.setValue(entry.getValue() + lastVal);
                lastVal = entry.getValue();
            }

            //smooth curve
            ICurve c = new CatmullRomCurve(rawCurve);
            cumulativeDurationCurve = c.getSmoothedDurationLine(CurveSmoothingStepsPerInterval);
            Long l;
            // Keeps smoothed points only up to num6HourPeriodsToSmooth × 6 hours; the loop ends
            // when no key lies beyond that limit.
            while ((l = cumulativeDurationCurve.ceilingKey((6l * Hour2ms * num6HourPeriodsToSmooth) + 1)) != null) {
                cumulativeDurationCurve.remove(l);
            }
            //catmull-rom smoothing introduced error. match up the end of the cumulative distribution with the end of the input distribution and 'catch back up' to the original distribution
            lastVal = cumulativeDurationCurve.lastEntry().getValue();
            // Later periods are appended with the exact input increments, so the final cumulative
            // depth matches the smoothed value at the cut plus the sum of the remaining
            // increments.
            for (int i = num6HourPeriodsToSmooth; i < incrementalPrecipCurve.length; i++) {
                double newPrecip = incrementalPrecipCurve[i] + lastVal;
                cumulativeDurationCurve.put((i + 1) * 6l * Hour2ms, newPrecip);
                lastVal = newPrecip;
            }
        }

        //interpolation splines introduce small (negative) curve inflections into incremental rainfall. hard-code a fix to flatten out anomalies
        //this patch may be broken now...
        if (removeCurveInflections) {
            // All three passes edit the map's values in place through Map.Entry.setValue and never
            // change its keys, so the returned curve carries whatever these passes leave.
            Map.Entry<Long, Double> last = null;
            for (Map.Entry<Long, Double> cur : cumulativeDurationCurve.entrySet()) {
                if (last == null) {
                    last = cur;
                    continue;
                }
                cur.setValue(cur.getValue() - last.getValue());
            }

            last = null;
            boolean foundAnomaly = true;
            while (foundAnomaly) {
                foundAnomaly = false;
                for (Map.Entry<Long, Double> cur : cumulativeDurationCurve.entrySet()) {
                    if (last == null) {
                        last = cur;
                        continue;
                    }
                    if (cur.getValue() < last.getValue()) {
                        foundAnomaly = true;
                        double temp = last.getValue();
                        last.setValue(cur.getValue());
                        cur.setValue(temp);
                    }
                    cur.setValue(cur.getValue() - last.getValue());
                }
            }

            last = null;
            for (Map.Entry<Long, Double> cur : cumulativeDurationCurve.entrySet()) {
                if (last == null) {
                    last = cur;
                    continue;
                }
                cur.setValue(cur.getValue() + last.getValue());
            }
        }

        return cumulativeDurationCurve;
    }

    /**
     * Moves the grid so that its first TIN point, treated as the storm center, lands on
     * newStormCenter, then rotates it to the requested angle.
     */
    void moveEllipticalStorm(Point2D newStormCenter, double stormAngleCC, TinEditor tinEditor) throws Exception {
        EllipticalGrid gridToModify = (EllipticalGrid) tinEditor.getTinGrid();
        // The grid's first point gives the current storm center in projected coordinates.
        IXYPoint oldStormCenter = gridToModify.getTinPoints().get(0).getXY(_cc);
        // Translation runs only when the center actually moves, by the exact X and Y difference.
        if (oldStormCenter.getX() != newStormCenter.getX() || oldStormCenter.getY() != newStormCenter.getY()) {
            tinEditor.translateTinOnXYPlane(newStormCenter.getX() - oldStormCenter.getX(), newStormCenter.getY() - oldStormCenter.getY(), _cc);
        }

        if (stormAngleCC != gridToModify.getTINMetaData().getMajorAxisRotationCC()) {
            // The pivot is read again after translating, so the rotation turns about the new
            // center rather than the old one.
            IXYPoint xy = gridToModify.getTinPoints().get(0).getXY(_cc);
            // Rotates by the difference from the current major-axis rotation, in degrees; current
            // 30 and requested 45 rotate by 15.
            tinEditor.rotateTinOnXYPlane(xy.getX(), xy.getY(), stormAngleCC - gridToModify.getTINMetaData().getMajorAxisRotationCC(), TinEditor.RotationUnits.degrees, _cc);
        }
    }

    /**
     *
     * @param preferredPointsPerEllipse - additional points are added to provide progressive ring responses
     * @param flatDisks                 - true to use flat disks spread across the entire ellipse and represented by the isohyet rings
     * @return
     */
    @Deprecated
    EllipticalGrid getEllipticalSkeletonGrid(int preferredPointsPerEllipse, boolean flatDisks) throws Exception {
        // Without flat disks there is one ring per isohyet; with them, every isohyet after the
        // first also gets an inner ring just outside the previous one, giving 2n − 1 rings.
        int ringCount = flatDisks ? 2 * TinEllipseMetaDataV1.Isohyet.values().length - 1 : TinEllipseMetaDataV1.Isohyet.values().length;

        //create metadata tracking object
        int[] pointsPerEllipse = new int[ringCount];
        TinEllipseMetaDataV1.Isohyet[] ellipseTags = new TinEllipseMetaDataV1.Isohyet[ringCount];
        double[] area = new double[ringCount];
        double[] radii = new double[ringCount];

        int curentRingidx = 0;
        for (int i = 0; i < TinEllipseMetaDataV1.Isohyet.values().length; i++) {
            //specify progressively smaller circles to provide progressive 'tent up' response
            double xrOuter = Math.sqrt(2.5 * TinEllipseMetaDataV1.Isohyet.values()[i].getArea() / Math.PI);
            if (flatDisks && i != 0) {
                double xrInner = Math.sqrt(2.5 * TinEllipseMetaDataV1.Isohyet.values()[i - 1].getArea() / Math.PI);
                // The inner ring sits 1 percent of the radial gap outside the previous isohyet,
                // and its area is recomputed from that enlarged radius as π·r²/2.5.
                double delta = 0.01 * (xrOuter - xrInner);

                double ellipseAreaInner = Math.PI * (xrInner + delta) * (xrInner + delta) / 2.5;
                List<EllipsePoint> ellipseInner = Ellipse.ellipseFromArea(ellipseAreaInner, 2.5, preferredPointsPerEllipse);

                pointsPerEllipse[curentRingidx] = ellipseInner.size();
                ellipseTags[curentRingidx] = TinEllipseMetaDataV1.Isohyet.values()[i];
                radii[curentRingidx] = xrInner + delta;
                area[curentRingidx] = ellipseAreaInner;
                curentRingidx++;
            }

            List<EllipsePoint> ellipseOuter = Ellipse.ellipseFromArea(TinEllipseMetaDataV1.Isohyet.values()[i].getArea(), 2.5, preferredPointsPerEllipse);

            pointsPerEllipse[curentRingidx] = ellipseOuter.size();
            ellipseTags[curentRingidx] = TinEllipseMetaDataV1.Isohyet.values()[i];
            radii[curentRingidx] = xrOuter;
            area[curentRingidx] = TinEllipseMetaDataV1.Isohyet.values()[i].getArea();
            curentRingidx++;
        }

        //compose metadata tracking object
        TinEllipseMetaDataV1 metaData = new TinEllipseMetaDataV1(pointsPerEllipse.length);
        metaData.setAxisRatio(2.5);
        metaData.setDataOrigin("D-A CRV");
        metaData.setDataType("PRECIP");
        metaData.setDataTypeCode(ITINMetaData.DATATYPECODE.RainfallData);
        metaData.setPointsPerEllipse(pointsPerEllipse);
        metaData.setEllipseTags(ellipseTags);
        metaData.setEllipseRadii(radii);
        metaData.setEllipseArea(area);
        // One time step from 0 to 1 with every ring value 0.0, which is enough for the metadata to
        // validate.
        long[] timeOffsets = {0, 1};
        double[][] values = new double[ringCount][timeOffsets.length - 1];
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[i].length; j++) {
                values[i][j] = 0.0;
            }
        }
        metaData.setEllipseValues(timeOffsets, values);
        // Metadata that fails its own validation aborts the grid build.
        if (!metaData.validate()) {
            throw new Exception("Invalid metadata for ellipse");
        }

        EllipticalGrid ellipticalGrid = new EllipticalGrid(metaData);
        // Marked modified so it is treated as unsaved.
        ellipticalGrid.setModified(true);
        return ellipticalGrid;
    }

    private ITINGrid getTinGridForDurationArea(long durationMs, double area) throws Exception {
        // Durations are turned into hours and areas rounded to whole numbers: 24 hours and 1000.0
        // sq mi give 'HMR51_24_1000'.
        String filenameBase = "HMR51_" + Long.toString(durationMs / Hour2ms) + '_' + Long.toString(Math.round(area));
        String outputDir = System.getProperty("java.io.tmpdir");
        return getTinGridFromResourceFile(outputDir, filenameBase);
    }

    /**
     * Extracts the gzipped resource into outputDir when the .rf file is not there, then reads the
     * grid from that file on every call. The class-level lock keeps concurrent callers from
     * writing or reading the same temp file at the same time. A file left by an earlier run is
     * reused as is.
     */
    private ITINGrid getTinGridFromResourceFile(String outputDir, String filenameBase) throws Exception {
        synchronized (this.getClass()) {
            Path outputPath = Paths.get(outputDir, filenameBase + ".rf");
            GZIPInputStream gziStream = null;
            InputStream iStream = null;
            FileOutputStream oStream = null;
            try {
                // An existing file skips extraction entirely, so all three streams stay null.
                if (!outputPath.toFile().exists()) {
                    String inputPath = ResourcePathTin + filenameBase + ".rf.gz";
                    iStream = this.getClass().getResourceAsStream(inputPath);

                    if (iStream == null) {
                        throw new Exception("Cannot process file " + inputPath);
                    }

                    gziStream = new GZIPInputStream(iStream);
                    File fOut = outputPath.toFile();
                    // Registered before writing so even a partly written file is removed at exit
                    // when work files are not kept.
                    if (_deleteWorkfilesOnExit) {
                        fOut.deleteOnExit();
                    }
                    oStream = new FileOutputStream(fOut);

                    byte[] b = new byte[16 * 1024];
                    int cnt;
                    // read returns -1 at end of data, which ends the copy loop.
                    while ((cnt = gziStream.read(b)) > 0) {
                        oStream.write(b, 0, cnt);
                    }

                    oStream.close();
                    iStream.close();
                }
            } finally {
                // Each close is wrapped on its own because streams that were never opened are
                // null, and because the normal path already closed two of them; those exceptions
                // are absorbed.
                try {
                    gziStream.close();
                } catch (Exception ignored) {
                }
                try {
                    iStream.close();
                } catch (Exception ignored) {
                }
                try {
                    oStream.close();
                } catch (Exception ignored) {
                }
            }

            ITINGrid tingrid = null;
            boolean writeTinGrid = false;
            if (outputPath.toFile().exists()) {
                try {
                    // Any read failure is rethrown with the file path and the original exception
                    // as its cause.
                    tingrid = TINFactory.readTINObject(null, true, true, outputPath.toFile().getAbsolutePath());
                } catch (Exception ex) {
                    throw new Exception("Cannot process file " + outputPath.toFile().getAbsolutePath(), ex);
                }
            }

            // Reached only when the file does not exist after the extraction step.
            if(tingrid == null) {
                throw new Exception("TIN file not found:" + outputPath.toFile().getAbsolutePath());
            }

            return tingrid;
        }
    }

    @Deprecated
    private ITINGrid getTinGridFromShapefile(String outputDir, String filenameBase, String datatype, ITINMetaData.DATATYPECODE dataTypeCode, UnitConversion.UNITS zUnits, Date startDate, Date endDate, String dbfColumnNameToUse) throws Exception {
        int j;

        // Copies each shapefile part from resources into outputDir when it is absent, or always
        // when work files are deleted on exit; parts missing from resources are skipped. Then it
        // reads a cached .rf file or builds a TIN from the shapefile's chosen DBF column.
        synchronized (this.getClass()) {
            //extract file from resources into temp directory used to store caching entries
            for (j = 0; j < ShapeFileExtensions.length; j++) {
                Path outputPath = Paths.get(outputDir, filenameBase + "." + ShapeFileExtensions[j]);
                if (!outputPath.toFile().exists() || _deleteWorkfilesOnExit) {
                    String inputPath = ResourcePathTinShapes + filenameBase + "." + ShapeFileExtensions[j];
                    InputStream iStream = Shapefile2Tin.class.getResourceAsStream(inputPath);
                    if (iStream != null) {
                        File fOut = outputPath.toFile();
                        if (_deleteWorkfilesOnExit) {
                            fOut.deleteOnExit();
                        }
                        FileOutputStream oStream = new FileOutputStream(fOut);
                        byte[] b = new byte[16 * 1024];
                        int cnt;
                        while ((cnt = iStream.read(b)) > 0) {
                            oStream.write(b, 0, cnt);
                        }
                        oStream.close();
                        iStream.close();
                    }
                }
            }

            ITINGrid tingrid = null;
            String tinFilename = Paths.get(outputDir, filenameBase + ".rf").toString();
            File tinFile = new File(tinFilename);
            boolean writeTinGrid = false;
            // A cached TIN is used only when work files are kept; a failed read is ignored, so the
            // grid is rebuilt from the shapefile.
            if (tinFile.exists() && !_deleteWorkfilesOnExit) {
                try {
                    tingrid = TINFactory.readTINObject(null, true, true, tinFilename);
                } catch (Exception ex) {
                }
            }

            if (tingrid == null) {
                if (!_deleteWorkfilesOnExit) {
                    writeTinGrid = true;    //if temp files are not deleted on exit, assume this will speed up the next process
                }
                String shapeFileName = Paths.get(outputDir, filenameBase + "." + ShapeFileExtensions[0]).toString();
                IGeoData shapeFile = GeoDataFactory.getGeoDataProcessor(shapeFileName);
                if (shapeFile == null) {
                    throw new Exception("Cannot process file " + shapeFileName);
                }
                tingrid = Shapefile2Tin.Shape2Tin(shapeFile, dbfColumnNameToUse, _cc);
                ITINMetaData tinMetaData = new TINDataFileHeaderV1V2();
                tinMetaData.setDataOrigin("HMR52TIN");
                tinMetaData.setDataType(datatype);
                tinMetaData.setDataTypeCode(dataTypeCode);
                tinMetaData.setNumpnt(tingrid.getTinPoints().size());
                tinMetaData.setNumtri(tingrid.getTriangles().size());
                // X and Y units come from the converter's unit translation, which the constructor
                // required to be miles.
                tinMetaData.setStorageToLLConverter(_cc);
                tinMetaData.setXUnits(tinMetaData.getStorageToLLConverter().getUnitTranslation().toString());
                tinMetaData.setYUnits(tinMetaData.getStorageToLLConverter().getUnitTranslation().toString());
                tinMetaData.setZUnits(zUnits.toString());
                tinMetaData.setZUnitsOriginal(zUnits.toString());
                tinMetaData.setTitle("PMP for " + filenameBase);
                tinMetaData.setImageBegTime(startDate);
                tinMetaData.setImageEndTime(endDate);
                // The storage object is the .rf path, which is also where the grid is written when
                // caching is on.
                tinMetaData.setStorageObject(tinFilename);
                tingrid.setTINMetaData(tinMetaData);
                tingrid.setModified(true);

                tingrid.setGridZUnits(zUnits);

                if (writeTinGrid) {
                    TINFactory.writeTINObject(tingrid, new Object[]{tingrid.getTINMetaData().getStorageObject()});
                }
            }

            return tingrid;
        }
    }

    /**
     * Turns a 6-hour ranking (1 for the centre period) into one rank per finer sub-interval. The
     * centre period's ranks start at 0 and spread outward alternately; periods before it count
     * down toward it, and periods after it count up. Example: {2, 1, 3} at 2-hour steps gives [5,
     * 4, 3, 1, 0, 2, 6, 7, 8]. Inverting that yields [4, 3, 5, 2, 1, 0, 6, 7, 8]. Returns null
     * when the step does not divide 6 hours.
     */
    int[] convert6HrDistributionToX(int[] distribution6HrOneBased, long intervalMs, boolean invertArray) {
        if ((6l * Hour2ms) % intervalMs != 0) {
            return null;
        }

        // Sub-intervals per 6-hour period: 3 for a 2-hour step and 6 for a 1-hour step.
        int numIntervalsPer6HrInterval = (int) ((6l * Hour2ms) / intervalMs);
        int[] intervalArray = new int[numIntervalsPer6HrInterval * distribution6HrOneBased.length];

        //fill in order from the outside in
        boolean pastCenter = false;
        for (int i = 0; i < distribution6HrOneBased.length; i++) {
            for (int j = 0; j < numIntervalsPer6HrInterval; j++) {
                int idx = i * numIntervalsPer6HrInterval + j;

                if (distribution6HrOneBased[i] == 1) {
                    int value;
                    //center is filled from the left. start with center-facing interval
                    if (j < numIntervalsPer6HrInterval / 2) {
                        value = (numIntervalsPer6HrInterval / 2 - j) * 2 - 1;
                    } else if (j == numIntervalsPer6HrInterval / 2) {
                        value = 0;
                    } else {
                        value = (j - numIntervalsPer6HrInterval / 2) * 2;
                    }
                    intervalArray[idx] = value;
                } else if (!pastCenter) {
                    //fill from the right; start with the rightmost region (outside of basket)
                    int value = (distribution6HrOneBased[i] - 1) * numIntervalsPer6HrInterval + (numIntervalsPer6HrInterval - j) - 1;
                    intervalArray[idx] = value;
                } else {
                    // After the centre, ranks count up away from it; period rank 3 with 3
                    // sub-intervals gives 6, 7, 8.
                    int value = (distribution6HrOneBased[i] - 1) * numIntervalsPer6HrInterval + j;
                    intervalArray[idx] = value;
                }
            }

            //if this is the first time outside of the middle period, set flag so remaining periods fill from the left instead of the right
            if (distribution6HrOneBased[i] == 1) {
                // Set only after the centre period's own sub-intervals are filled, so only later
                // periods use ascending order.
                pastCenter = true;
            }
        }


        //invert the array
        if (invertArray) {
            int[] intervalArrayInverted = new int[intervalArray.length];
            for (int i = 0; i < intervalArray.length; i++) {
                // Turns position → rank into rank → position, which works only when the ranks form
                // a permutation of 0 to length − 1, i.e. the 6-hour ranks are distinct and run
                // from 1 to the array length.
                intervalArrayInverted[intervalArray[i]] = i;
            }
            intervalArray = intervalArrayInverted;
        }

        return intervalArray;
    }
}
