package org.gartarex.mpvtstorms.deptharea;

import java.awt.geom.Point2D;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtbase.tin.util.Ellipse;
import org.gartarex.mpvtclient.TimeSpanParser;
import org.gartarex.mpvtstorms.curvesmoothing.ICurve;
import org.gartarex.mpvtstorms.curvesmoothing.spline.CubicSplineCurve;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.EllipsePoint;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.PrivateLogfileFormatter;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Builds a TIN of concentric ellipses from a depth-area curve.
 * Areas are computed in square miles, ellipse axes in miles.
 */
public class DepthAreaCurve2Tin 
{       
    private static final Logger MyPrivateLogger = Logger.getLogger("DepthAreaCurve2TinPrivateLogger");  
    /**
     * Shared instance. The logger is static, so handlers configured through any instance apply to
     * all of them.
     */
    private static DepthAreaCurve2Tin Me = new DepthAreaCurve2Tin();
    
    private DepthAreaCurve2Tin(){
        
    }
    
    public static DepthAreaCurve2Tin getInstance() {
       return Me;
   }
    
    /**
     * Creates a TIN based upon supplied depth area information. A series of ellipses of various sizes will be created and
     * an isoline amount assigned to each point on the ellipse.
     * @param areaSqMiles a double array containing the areas of the supplied depth-area curve. Must have the same
     * number of values as indexedPrecip.
     * @param indexedPrecip a double array containing the indexed precipitation value for each corresponding
     * areaSqMiles value.
     * @param areaSqMilesOutput a double array containing the requested output areas in square miles, one ellipse each.
     * The values must lie within the range of the supplied curve.
     * @param useLogInterpForArea set to true to use log interpolation of the areas of the supplied curve (and requested
     * output areas). If set to false then regular linear interpolation is used.
     * @param smoothCurve set to true to smooth the supplied curve using a cubic spline. The smoothed curve
     * is then used for the interpolation.
     * @param pointPrecip the maximum point rainfall for the storm. The indexed precip values are multiplied by it.
     * @param centerPoint the center of the ellipses as longitude (X), latitude (Y) in decimal degrees.
     * @param ellipseRatio the ratio of the major to minor axis of the ellipses.
     * @param pointsPerEllipse the number of points on each ellipse.
     * @param minimumDistBetwPoints The minimum distance between points in miles. If zero this has no effect. If greater
     * than zero the resultant number of points on the ellipse may be less than pointsPerEllipse.
     * @return a TINGrid object containing the TIN, or null if the input is invalid.
     * @throws java.lang.Exception
     */
    public ITINGrid generateTinFromDepthAreaCurve(double[] areaSqMiles, double[] indexedPrecip, double[] areaSqMilesOutput, boolean useLogInterpForArea, boolean smoothCurve, 
            double pointPrecip, IXYPoint centerPoint, double ellipseRatio, int pointsPerEllipse, double minimumDistBetwPoints) throws Exception {
        
        // An equal-area projection in miles, so ellipse areas computed in square miles stay true
        // areas once placed around the center.
        ICoordinateConversion cc = new AlbersEqualArea(-99.5,39.5,20.0,40.0, ICoordinateConversion.UNITTRANSLATION.Miles);
        IXYPoint centerPointInAlbers = cc.LLToXY(centerPoint.getX(), centerPoint.getY());
        
        // Each area needs a matching indexed precip value. Null signals invalid input, and the
        // reason is only logged.
        if(areaSqMiles.length != indexedPrecip.length) {
            MyPrivateLogger.log(Level.SEVERE, "The defined areas and the indexed precip amounts must have the same number of ordinals");
            return null;
        }
        
        MyPrivateLogger.log(Level.INFO, "------------------------------------------------------------------");
        MyPrivateLogger.log(Level.INFO, "Use log interpolation for area curve: " + useLogInterpForArea);
        MyPrivateLogger.log(Level.INFO, "Smooth supplied depth-area curve: " + smoothCurve);
        MyPrivateLogger.log(Level.INFO, "Major/minor ellipse ratio: " + ellipseRatio);
        MyPrivateLogger.log(Level.INFO, "Points per ellipse: " + pointsPerEllipse);
        MyPrivateLogger.log(Level.INFO, "Point precip value: " + pointPrecip);
        MyPrivateLogger.log(Level.INFO, "Area curve supplied: " + Arrays.toString(areaSqMiles));
        MyPrivateLogger.log(Level.INFO, "Coincident indexed precip supplied: " + Arrays.toString(indexedPrecip));  
        
        //<editor-fold defaultstate="collapsed" desc="smooth curve if requested">
        // Use a cubic spline to smooth the supplied data
        TreeMap<Double,Double> curve = new TreeMap<Double,Double>();
        // The raw areas are used directly unless log interpolation replaces them with log10
        // values. The TreeMap below then always holds keys in the same space as the lookup keys.
        double[] areaBaseCurve = areaSqMiles;
        if(useLogInterpForArea) {
            areaBaseCurve = new double[areaSqMiles.length];
            for(int i=0;i<areaSqMiles.length;i++) {
                // Log interpolation requires every curve area to be strictly positive.
                if(areaSqMiles[i] <= 0.0){
                    MyPrivateLogger.log(Level.SEVERE, "cannot use log interpolation on curves that have areas <= 0");
                    return null;
                }
                areaBaseCurve[i] = Math.log10(areaSqMiles[i] == 0.0? 0.000001:areaSqMiles[i]); // to avoid a log of 0 problem
            }
        }
        
        if(smoothCurve) {
            ICurve areaIndexCurve = new CubicSplineCurve(areaBaseCurve, indexedPrecip);
            List<Point2D> smoothedLine = areaIndexCurve.getSmoothedLine(10);
            for(Point2D p:smoothedLine) {
                // drop smoothed points that fall outside the bounds
                if(p.getX() < areaBaseCurve[0] || p.getY() > areaBaseCurve[areaBaseCurve.length - 1])
                    continue;
                curve.put(p.getX(), p.getY());                
            }
            MyPrivateLogger.log(Level.FINE, "------------------------------------------------------------------");
            if(useLogInterpForArea) 
                MyPrivateLogger.log(Level.FINE, "Smoothed curve (log10 of areas): " + curve.toString());
            else 
                MyPrivateLogger.log(Level.FINE, "Smoothed curve: " + curve.toString());
        } else {
            // The TreeMap sorts by area, so input order does not matter. A duplicate area keeps
            // the last indexed value given for it.
            for(int i=0; i<areaBaseCurve.length; i++)
                curve.put(areaBaseCurve[i], indexedPrecip[i]);
        }
//</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="calculate the (interpolated if needed) precip of the ellipse">
        // Compute the interpolated indexed rainfall for the areas requested.
        double[] indexedPrecipOutput = new double[areaSqMilesOutput.length];
        for(int i=0;i<areaSqMilesOutput.length;i++) {
            double key = areaSqMilesOutput[i];
            if(useLogInterpForArea){
                // Requested areas must also be positive under log interpolation, so they can be
                // converted into the same log10 key space as the curve.
                if(key <= 0.0){
                    MyPrivateLogger.log(Level.SEVERE, "Requested curve has an area <= 0. Cannot use log interpolation on curves with areas <= 0");
                    return null;
                }
                key = Math.log10(key == 0.0? 0.000001:key);
            }
            Map.Entry<Double, Double> lo = curve.floorEntry(key);
            Map.Entry<Double, Double> hi = curve.ceilingEntry(key);
            // floorEntry or ceilingEntry is null only when the key lies below the smallest or
            // above the largest curve key. Requested areas must therefore stay within the input
            // curve.
            if(lo == null || hi == null) {
                MyPrivateLogger.log(Level.SEVERE, "****The area requested:" + areaSqMilesOutput[i] + " is outside the range of the given input curves.");
                return null;
            }
            // An exact hit on a curve key returns floor == ceiling, and this branch avoids
            // dividing by a zero key span.
            if(lo.getKey().equals(hi.getKey()))
                indexedPrecipOutput[i] = lo.getValue();
            else 
                indexedPrecipOutput[i] = lo.getValue() + ((hi.getValue() - lo.getValue()) * (key - lo.getKey()) / (hi.getKey() - lo.getKey()));
        }

        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="figure out areas and precip for bands inbetween areas">
        // calculate areas and precip inbetween input areas
        double[] incrementalArea = new double[areaSqMilesOutput.length];
        double[] incrementalPrecipAvg = new double[areaSqMilesOutput.length];
        double[] incrementalPrecipIsoline = new double[areaSqMilesOutput.length];
        
        // set up the innermost stuff
        incrementalArea[0] = areaSqMilesOutput[0];
        incrementalPrecipAvg[0] = indexedPrecipOutput[0] * pointPrecip;
        
        for(int i=1; i<areaSqMilesOutput.length; i++) {
            // The volume of a disk is indexed precip times point precip times area, so the band
            // between two rings holds the difference of the two volumes. Example: point 10, areas
            // 10 and 100, indices 0.95 and 0.9 give volumes 95 and 900, so the band holds 805.
            double incrementalVolume = indexedPrecipOutput[i] * pointPrecip * areaSqMilesOutput[i] - 
                    indexedPrecipOutput[i-1] * pointPrecip * areaSqMilesOutput[i-1];
            incrementalArea[i] = areaSqMilesOutput[i] - areaSqMilesOutput[i-1];
            // Average depth over the band, for example 805 / 90 = 8.944. Output areas must be
            // strictly increasing, because a zero band area makes this Infinity or NaN.
            incrementalPrecipAvg[i] = incrementalVolume/incrementalArea[i];
            
        }
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="smooth & set the outermost points of the last ellipse">
        MyPrivateLogger.log(Level.INFO, "------------------------------------------------------------------");
        for(int i=0; i<areaSqMilesOutput.length; i++) {
            if(i == areaSqMilesOutput.length - 1) {
                // extrapolate the outermost ellipse from the weighted average with the band inside it
                incrementalPrecipIsoline[i] = 2 * incrementalPrecipAvg[i] - (incrementalArea[i]*incrementalPrecipAvg[i] +
                        incrementalArea[i-1] * incrementalPrecipAvg[i-1])/(incrementalArea[i] + incrementalArea[i-1]);
            } else 
                // perform the weighted average using the band outside to set the ellipse
                incrementalPrecipIsoline[i] = (incrementalArea[i] * incrementalPrecipAvg[i] + incrementalArea[i+1] * incrementalPrecipAvg[i+1])/(incrementalArea[i] + incrementalArea[i+1]);
        }
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="Show what we've got going on">
        MyPrivateLogger.log(Level.INFO, "------------------------------------------------------------------");
        MyPrivateLogger.log(Level.INFO, "Areas output: " + Arrays.toString(areaSqMilesOutput));    
        MyPrivateLogger.log(Level.INFO, "Indexed precip output: " + Arrays.toString(indexedPrecipOutput));
        MyPrivateLogger.log(Level.INFO, "Incremental areas output: " + Arrays.toString(incrementalArea));
        MyPrivateLogger.log(Level.INFO, "Incremental precip (avg for band) output: " + Arrays.toString(incrementalPrecipAvg));
        MyPrivateLogger.log(Level.INFO, "Isoline precip output: " + Arrays.toString(incrementalPrecipIsoline));
        // Calculate the deltas of the isolines for verification
        double[] precipDeltas = Arrays.copyOf(incrementalPrecipIsoline, incrementalPrecipIsoline.length);
        // Walks from the end so that precipDeltas[i-1] still holds its original isoline value when
        // it is subtracted.
        for(int i=precipDeltas.length -1; i>0; i--) {
            precipDeltas[i] -= precipDeltas[i-1];
            // A positive delta means the isoline rises moving outward. It is only logged and the
            // TIN is still built.
            if(precipDeltas[i] > 0.0)
                MyPrivateLogger.log(Level.SEVERE, "***Warning isoline level for ellipse area " + areaSqMilesOutput[i] + " is going back up!");
        }
        // The innermost ring has no ring inside it, so it gets no delta.
        precipDeltas[0] = 0.0;
        MyPrivateLogger.log(Level.INFO, "Isoline precip deltas: " + Arrays.toString(precipDeltas));
        MyPrivateLogger.log(Level.INFO, "------------------------------------------------------------------");
//</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="create concentric ellipses bases upon outputted TIN areas">
        // calculate concentric ellipses starting at the smallest polygon and surrounding each
        // smaller polygon by larger ones
        List<ITINPoint> tinPoints = new ArrayList<ITINPoint>();
        for(int i=0;i<areaSqMilesOutput.length; i++) {
            MyPrivateLogger.log(Level.INFO, "Computing ellipse for area " + areaSqMilesOutput[i] + " index precip " + indexedPrecipOutput[i]);
            List<EllipsePoint> ellipse = Ellipse.ellipseFromArea(areaSqMilesOutput[i], ellipseRatio, pointsPerEllipse, 8, minimumDistBetwPoints, Double.MAX_VALUE);
            // Shoelace (trapezoid) sum over the closed polygon. The modulo wraps the last point
            // back to the first. The sign depends on the winding direction, so the absolute value
            // is taken. The result is logged only, as a check against the requested area.
            double areaCheck = 0.0;
            for(int j=0;j<ellipse.size(); j++) {
                areaCheck += (ellipse.get((j+1)%ellipse.size()).getX() - ellipse.get(j).getX()) * ((ellipse.get((j+1)%ellipse.size()).getY() + ellipse.get(j).getY())/2.0);
            }
            areaCheck = Math.abs(areaCheck);
            MyPrivateLogger.log(Level.FINEST, "Ellipse area requested vs actual: " + areaSqMilesOutput[i] + " vs " + areaCheck);
            for(int j=0;j<ellipse.size(); j++) {
                ITINPoint p = new TINPoint();
                // convert the equal area ellipse point around the center into lat lon
                cc.XYToLL(centerPointInAlbers.getX() + ellipse.get(j).getX(), centerPointInAlbers.getY() + ellipse.get(j).getY(), (ILatLonPoint) p);
                p.setZ(incrementalPrecipIsoline[i]);
                // Every point on a ring is tagged with that ring's area as text.
                p.setTag(Double.toString(areaSqMilesOutput[i]));
                tinPoints.add(p);
            }
        }
        ITINGrid tinGrid = new TINGrid();
        // Points arrive ring by ring in angular order. Shuffling breaks that ordering before
        // triangulation, so the point order differs from run to run.
        Collections.shuffle(tinPoints); // shuffle the insertion order
        tinGrid.setTinPoints(tinPoints, true, true);
        tinGrid.triangulate(false, cc);
        
//</editor-fold>
        
        ITINMetaData tinMetaData = new TINDataFileHeaderV1V2();
        tinMetaData.setDataOrigin("D-A CRV");
        tinMetaData.setDataType("PRECIP");
        tinMetaData.setDataTypeCode(ITINMetaData.DATATYPECODE.RainfallData);
        tinMetaData.setNumpnt(tinGrid.getTinPoints().size());
        tinMetaData.setNumtri(tinGrid.getTriangles().size());
        tinMetaData.setStorageToLLConverter(cc);
        // X and Y units come from the converter's unit translation, miles here. Z is always
        // inches.
        tinMetaData.setXUnits(tinMetaData.getStorageToLLConverter().getUnitTranslation().toString());
        tinMetaData.setYUnits(tinMetaData.getStorageToLLConverter().getUnitTranslation().toString());
        tinMetaData.setZUnits(UnitConversion.UNITS.inches.toString());
        tinMetaData.setZUnitsOriginal(UnitConversion.UNITS.inches.toString());
        tinGrid.setTINMetaData(tinMetaData);
        // Marks the grid as modified so it gets saved.
        tinGrid.setModified(true);// flag for saving
        tinGrid.getTINMetaData().setGridType(ITINGrid.GridType.UnGridded);
        tinGrid.setGridZUnits(UnitConversion.UNITS.inches); // z units of the grid
        return tinGrid;
    }
    
    private double[] frustumDirectSolve(double[] areaSqMilesOutput, double[] indexedPrecipOutput, double pointPrecip, double ellipseRatio) throws Exception {
        
        double[] precipIsoline = new double[indexedPrecipOutput.length];
        double[] precipVolume = new double[indexedPrecipOutput.length];
        double[] incrementalPrecipVolume = new double[indexedPrecipOutput.length];
        
        for(int i=0; i<areaSqMilesOutput.length; i++) {
            
            if(i == 0) {
                // The innermost ellipse takes the indexed value times point precip directly, and
                // its whole volume is its incremental volume.
                precipIsoline[i] = indexedPrecipOutput[i] * pointPrecip;
                precipVolume[i] = areaSqMilesOutput[i] * precipIsoline[i];
                incrementalPrecipVolume[i] = areaSqMilesOutput[i] * precipIsoline[i];
            } else {
                // From area = PI * a * b with b = a / ratio, the major semi-axis is a = sqrt(ratio
                // * A / PI). Example: A = 10 and ratio 2.5 give a = 2.821 and b = 1.128, and PI *
                // 2.821 * 1.128 = 10.0.
                double rMajorLo = Math.sqrt((ellipseRatio * areaSqMilesOutput[i]) / Math.PI);
                double rMinorLo = rMajorLo/ellipseRatio;
                // calc the next inner ellipse information
                double rMajorHi = Math.sqrt((ellipseRatio * areaSqMilesOutput[i-1]) / Math.PI);
                double rMinorHi = rMajorHi/ellipseRatio;
                precipVolume[i] = indexedPrecipOutput[i] * pointPrecip * areaSqMilesOutput[i];
                incrementalPrecipVolume[i] = precipVolume[i] - precipVolume[i-1];
                // calculate the avg precip equivalent for the frustum between the two ellipses
                
                // first calculate the vCylOld, the volume of the cylinder over the previous ellipse
                double vCylOld = Math.PI * precipIsoline[i-1] * rMajorHi * rMinorHi;

                // then  calc the areaAvg which is the vFrustum/Height (1.0 here). Note: we are calculating a 
                //      single number that satisfies this equation...
                // c1 = r1*r2*r1/(r1-r2)
		// c2 = r2*r2*r1/(r1-r2)
		// c3 = r2*r2
                double c1 = rMajorLo * rMinorLo * rMajorLo/(rMajorLo - rMajorHi);
                // Dividing by rMajorLo - rMajorHi requires each area to be strictly larger than
                // the previous one. "Lo" is the outer ellipse of index i and "Hi" is the inner
                // one.
                double c2 = rMajorHi * rMinorHi * rMajorLo/(rMajorLo - rMajorHi);
                double c3 = rMajorHi * rMinorHi;
                double frustumAreaAvg = (Math.PI / 3.0) * (c1 - c2 + c3);
                
                // now calculate the isoline precip amount
                precipIsoline[i] = (incrementalPrecipVolume[i] + vCylOld - frustumAreaAvg * precipIsoline[i-1]) / (Math.PI * (rMajorLo * rMinorLo) - frustumAreaAvg);
            }
        }
        
        return precipIsoline;
    }
    
    /**
     * Configures the private log file and console writer.
     * <p>
     * The messages will be output to a file if useLogFile is set and to the console stream if one is
     * supplied. Any previously configured handlers are removed first.
     * @param useLogFile true to send messages to file, false to not.
     * @param logFile the name of the log file.
     * @param logLevel the detail level required. Use Level.ALL for all debug statements,
     * Level.INFO for error handling, Level.SEVERE for errors only, and Level.OFF to turn logging
     * totally off.
     * @param consoleStream the output stream to send output messages to. Set to null to not write
     * to a console stream.
     * @throws java.lang.Exception
     */
    public void configurePrivateLogger(boolean useLogFile, String logFile, Level logLevel, OutputStream consoleStream) throws Exception {
        
        // Handlers are removed first, so repeated calls do not attach duplicate file or stream
        // handlers.
        deconfigurePrivateLogger(); // make multiple calls safe
        // Stops records from also going to the parent (root) handlers, which would print each
        // message twice.
        MyPrivateLogger.setUseParentHandlers(false);
        // The level is set on both the logger and each handler. Either one can filter a record
        // out.
        MyPrivateLogger.setLevel(logLevel);
        
        if(useLogFile) {
            Handler fh;
            fh = new FileHandler(logFile);
            fh.setLevel(logLevel);
            MyPrivateLogger.addHandler(fh);
            Formatter formatter;
            formatter = new PrivateLogfileFormatter(PrivateLogfileFormatter.FormatChoice.WithDate, true); 
            fh.setFormatter(formatter);

        }
        
        if(consoleStream != null) {
            Formatter formatter;
            formatter = new PrivateLogfileFormatter(PrivateLogfileFormatter.FormatChoice.WithDate, true); 
            Handler fh = new StreamHandler(consoleStream, formatter);
            fh.setLevel(logLevel);
            MyPrivateLogger.addHandler(fh);
        }
    }

    /**
     * Deconfigures the private log file and log stream and closes the private log. This does not close
     * the outputstreams. Calling this method makes the logging calls not work unless the configurePrivateLogger
     * methods are called again.
     */
    public void deconfigurePrivateLogger() {
        
        // Goes backward because each removal shrinks the handler list. Indexes below i stay valid.
        for(int i=(MyPrivateLogger.getHandlers().length) - 1; i >= 0; i--) {
            // File handlers are closed to release the log file. Other handlers are only flushed,
            // so the supplied console stream stays open.
            if(MyPrivateLogger.getHandlers()[i] instanceof FileHandler)
                MyPrivateLogger.getHandlers()[i].close();
            else
                // otherwise these flush just fine
                MyPrivateLogger.getHandlers()[i].flush();
            MyPrivateLogger.removeHandler(MyPrivateLogger.getHandlers()[i]);
        }
    }
    
    public static void main(String[] args) {

        DepthAreaCurve2Tin dac2t = new DepthAreaCurve2Tin();
        // Define a command line input of some sort
        CommandArgs commandArgs = null;
        try {
            // save the args in a class for easy access
            commandArgs = dac2t.parseCommandLine(args);
            // Null means help was shown, and the program ends without logging configured.
            if( commandArgs == null) {
                return;
            }
            
            // configure the private logger to write messages to the log file and the console
            dac2t.configurePrivateLogger(true, commandArgs._logfile, Level.ALL, System.out);
        }
        catch (Exception ex) {
            // An unrecognised option, a missing value or a bad number all end up here, before any
            // TIN work is done.
            MyPrivateLogger.log(Level.SEVERE, "Exception while trying to process command line: " + ex.getMessage(), ex);
            return;
        }
        
        if(commandArgs._title == null) 
            commandArgs._title = "Storm derived from depth area data with a point rainfall of " + commandArgs._pointPrecip;
        
        // Without -u, ellipses are built at exactly the input areas.
        if(commandArgs._areaOut == null)
            commandArgs._areaOut = Arrays.copyOf(commandArgs._areaIn, commandArgs._areaIn.length);
        
        try {
            MyPrivateLogger.log(Level.INFO, "Processing curves to TIN...");
            ITINGrid tingrid = dac2t.generateTinFromDepthAreaCurve(
                    commandArgs._areaIn, 
                    commandArgs._indexedPrecipIn, 
                    commandArgs._areaOut, 
                    commandArgs._useLogInterpolation, 
                    commandArgs._smooth,
                    commandArgs._pointPrecip, 
                    commandArgs._centerPoint, 
                    commandArgs._ellipseRatio, 
                    commandArgs._pointsPerEllipse, 
                    commandArgs._minimumDistanceBetwPoints);
            MyPrivateLogger.log(Level.INFO, "Processing curves finished...");
            // set the meta data from the command line...
            if(tingrid != null) {
                ITINMetaData tinMetaData = tingrid.getTINMetaData();
                tinMetaData.setTitle(commandArgs._title);
                tinMetaData.setImageBegTime(commandArgs._begTime);
                tinMetaData.setImageEndTime(commandArgs._endTime);
                tinMetaData.setStorageObject(commandArgs._outputFile);
                TINFactory.writeTINObject(tingrid, new Object[]{tinMetaData.getStorageObject()});
                MyPrivateLogger.log(Level.INFO, "Image saved to " + tingrid.getTINMetaData().getStorageObject().toString());
            }
        }
        catch (Exception ex) {
            MyPrivateLogger.log(Level.SEVERE, "Exception while trying to process data: " + ex.getMessage(), ex);
            return;
        } finally {
            // Always runs so the log file is closed, even when writing fails.
            dac2t.deconfigurePrivateLogger();
        }
        
    }
    
    private CommandArgs parseCommandLine(String[] args) throws Exception {
        
        CommandArgs cmdArgs = new CommandArgs();
        // parse the command line args. If invalid, throw an exception; on help, show usage and return null
        boolean begTimeDefined = false;
        boolean endTimeDefined = false;
        boolean deltaTimeDefined = false;
        String dTime = null;
        
        for(int i=0;i<args.length;i++){
            MyPrivateLogger.log(Level.INFO, "Processing command line argument " + args[i]);
            // Arguments that do not start with '-' are skipped. A lone "-" or an empty argument
            // throws, and main reports it as a command-line error.
            if(args[i].charAt(0)== '-'){
                switch(args[i].charAt(1)){
                    case 'a':
                    case 'A':
                        // A bare flag takes its value from the next argument, and ++i skips over
                        // that value. Otherwise the value is attached to the flag, as in "-a1,10".
                        if(args[i].length() == 2) {
                            cmdArgs._areaIn = CommandArgs.parseDoubleArray(args[++i].trim());
                        } else {
                            cmdArgs._areaIn = CommandArgs.parseDoubleArray(args[i].substring(2).trim());
                        }
                        break;
                    case 'o':
                    case 'O':
                        if(args[i].length() == 2) {
                            cmdArgs._outputFile = args[++i].trim();
                        } else {
                            cmdArgs._outputFile = args[i].substring(2).trim();
                        }
                        break;
                    case 'b':
                    case 'B':
                        if(args[i].length() == 2) {
                            cmdArgs._begTime = CommandArgs.parseDateString(args[++i].trim());
                        } else {
                            cmdArgs._begTime = CommandArgs.parseDateString(args[i].substring(2).trim());
                        }
                        begTimeDefined = true;
                        break;
                    case 'e':
                    case 'E':
                        if(args[i].length() == 2) {
                            cmdArgs._endTime = CommandArgs.parseDateString(args[++i].trim());
                        } else {
                            cmdArgs._endTime = CommandArgs.parseDateString(args[i].substring(2).trim());
                        }
                        endTimeDefined = true;
                        break;
                    case 'd':
                    case 'D':
                        if(args[i].length() == 2) {
                            dTime = args[++i].trim();
                        } else {
                            dTime = args[i].substring(2).trim();
                        }
                        cmdArgs._deltaTime = TimeSpanParser.parseTimespanString(dTime);
                        deltaTimeDefined = true;
                        break;
                    case 't':
                    case 'T':
                        if(args[i].length() == 2) {
                            cmdArgs._title = args[++i].trim();
                        } else 
                            cmdArgs._title = args[i].substring(2).trim();
                        break;
                    case 'p':
                    case 'P':
                        if(args[i].length() == 2) {
                            cmdArgs._indexedPrecipIn = CommandArgs.parseDoubleArray(args[++i].trim());
                        } else 
                            cmdArgs._indexedPrecipIn = CommandArgs.parseDoubleArray(args[i].substring(2).trim());
                        break;
                    case 'm':
                    case 'M':
                        if(args[i].length() == 2) {
                            cmdArgs._pointPrecip = Double.parseDouble(args[++i].trim());
                        } else 
                            cmdArgs._pointPrecip = Double.parseDouble(args[i].substring(2).trim());
                        break;
                    case 'u':
                    case 'U':
                        if(args[i].length() == 2) {
                            cmdArgs._areaOut = CommandArgs.parseDoubleArray(args[++i].trim());
                        } else 
                            cmdArgs._areaOut = CommandArgs.parseDoubleArray(args[i].substring(2).trim());
                        break;
                    case 's':
                    case 'S':
                        cmdArgs._smooth = true;
                        break;
                    case 'g':
                    case 'G':
                        cmdArgs._useLogInterpolation = true;
                        break;
                    case 'r':
                    case 'R':
                        if(args[i].length() == 2) {
                            cmdArgs._ellipseRatio = Double.parseDouble(args[++i].trim());
                        } else 
                            cmdArgs._ellipseRatio = Double.parseDouble(args[i].substring(2).trim());
                        break;
                    case 'v':
                    case 'V':
                        if(args[i].length() == 2) {
                            cmdArgs._minimumDistanceBetwPoints = Double.parseDouble(args[++i].trim());
                        } else 
                            cmdArgs._minimumDistanceBetwPoints = Double.parseDouble(args[i].substring(2).trim());
                        break;
                    case 'x':
                    case 'X':
                        double[] d;
                        if(args[i].length() == 2) {
                            d = CommandArgs.parseDoubleArray(args[++i].trim());
                        } else 
                            d = CommandArgs.parseDoubleArray(args[i].substring(2).trim());
                        // Only a two-value "lon,lat" list replaces the center. Any other count
                        // silently keeps the default center.
                        if(d.length == 2)
                            cmdArgs._centerPoint = new XYPoint(d[0], d[1]);
                        break;
                    case 'c':
                    case 'C':
                        if(args[i].length() == 2) {
                            cmdArgs._pointsPerEllipse = Integer.parseInt(args[++i].trim());
                        } else 
                            cmdArgs._pointsPerEllipse = Integer.parseInt(args[i].substring(2).trim());
                        break;
                    case 'l':
                    case 'L':
                        if(args[i].length() == 2) {
                            cmdArgs._logfile = args[++i].trim();
                        } else 
                            cmdArgs._logfile = args[i].substring(2).trim();
                        break;
                    case '?':
                    case 'h':
                    case 'H':
                        usage(args);
                        return null;
                    default:
                        throw new Exception("[" + args[i] + "] option not recognized. Processing aborted. Use -? for help");

                }
            }

        }

        // basic command line checking
        if(begTimeDefined){
            // Exactly two of begin, end and span are accepted. The missing one is derived from the
            // other two.
            if(endTimeDefined){
                if(deltaTimeDefined)
                    throw new Exception("Only 2 of the arguments -b, -e, or -d may be used");
            } else  {
                if(!deltaTimeDefined)
                    throw new Exception("At least 2 of the arguments -b, -e, or -d must be used (or none)");
                else cmdArgs._endTime = new Date(cmdArgs._begTime.getTime() + Math.abs(cmdArgs._deltaTime));
            }
        } else  {
            if(endTimeDefined){
                if(deltaTimeDefined)
                    cmdArgs._begTime = new Date(cmdArgs._endTime.getTime() - Math.abs(cmdArgs._deltaTime));
                else
                    throw new Exception("At least 2 of the arguments -b, -e, or -d must be used (or none)");
            } else  {
                if(deltaTimeDefined)
                    throw new Exception("At least 2 of the arguments -b, -e, or -d must be used (or none)");
                else{
                    // none given: the defaults (now to one day later) stand
                }
            }
        }
        
        // check the required arguments
        if(cmdArgs._areaIn == null) 
            throw new Exception("The command line argument -a must be used with an accompanying array");
        
        if(cmdArgs._indexedPrecipIn == null) 
            throw new Exception("The command line argument -p must be used with an accompanying array");
        
        // NaN is the constructor's marker for "-m not given".
        if(Double.isNaN(cmdArgs._pointPrecip))
            throw new Exception("The -m argument for point precipitation must be specified.");        
     
        return cmdArgs;
    }
    
    private void usage(String[] args) {
        
        StringBuilder sb = new StringBuilder();
        sb.append("\nUsage:\n\n");
        sb.append("\n-o outputfile - Specifies the data file to place the triangulated TIN data into. Defaults to DepthAreaCurve2Tin.rf if not specified");
        sb.append("\n\nThe next three options specify start and end times to encode in the datafile.");
        sb.append("\nTwo of the three must be specified if any are. e.g. either specify none or two of the three.");
        sb.append("\n-b time1 - Beginning date & time of data. The format of the data can be one of the following:");
        sb.append("\n   yy/mm/dd,hh:mm:ss or yyyy/mm/dd,hh:mm:ss or ddmmmyy,hhmmss or ddmmmyyyy,hhmmss");
        sb.append("\n-e time2 - Ending date & time of data.");
        sb.append("\n-d timespan - the amount of time from either the start or end time expressed in one of 2 formats:");
        sb.append("\n   nnX where nn is the number of intervals of the given interval type. e.g. -d 10days or -d3600seconds");
        sb.append("\n   ddd.hh:mm:ss where days is optional but the hours minutes and seconds are required. e.g. -d 4.8:11:00");
        sb.append("\n");
        sb.append("\n-t title is used to specify a title for the output file. If none is specified the program will generate one.");
        sb.append("\n-  The title MUST be enclosed double quotes (\"). e.g. -t \"this is my title\"");
        sb.append("\n-m pointPrecip value. This is the value for the maximum precip used in all computation.");
        sb.append("\n-a areaArray. A comma separated array of input areas. MUST be enclosed double quotes (\").");
        sb.append("\n   e.g. -a \"1, 10, 1000, 5000\"");       
        sb.append("\n-p indexedPrecipArray. A comma separated array of input indexed precip values. MUST be enclosed double quotes (\").");
        sb.append("\n   e.g. -p \"1, .969, .858, .444\". The number of items in the list MUST match the items in the list specified by -a");
        sb.append("\n-u areaArrayOut. A comma separated array of output areas to generate ellipses for. MUST be enclosed double quotes (\")");
        sb.append("\n   and be encompassed within the bounds of the areaArray specified above. e.g. -o \"1,2,5,10,100,500,1000,2000,5000\".");
        sb.append("\n   If no array is specified then the array specified using the -a argument is used.");
        sb.append("\n-s smooth the input arrays specified using the -a and -p option using a spline fit. The default is to use the raw curve");
        sb.append("\n-g use log interpolation of the input curve for the areas. The default is to use linear interpolation");
        sb.append("\n-r ellipseRatio. Specify the ellipse ratio to use (major/minor axis ratio). If not specified a value of 2.5 is used. Value should be 1.0 o greater.");
        sb.append("\n-c points per ellipse. If not specified the default of 72 is used (5 degrees). This must eb a whole number.");
        sb.append("\n   There may be fewer points if the -v argument is specified also.");
        sb.append("\n-v distance in miles. The minimum distance along an ellipse between points. Default is 0 so that the -c option controls");
        sb.append("\n   point placement. If -v is specified the points along the ellipse are guaranteed to be no closer than what is specified");
        sb.append("\n-x \"lon,lat\" centerpoint of the resutlant TIN. MUST be enclosed double quotes (\"). e.g. -x \"-95.25,33.50\".");
        sb.append("\n-l logfile. Specify the output file for results/error review. If not specied it defaults to DepthAreaCurve2Tin.log");
        sb.append("\n\nThe options -m, -a, and -p MUST be specified.");
                
        System.err.println(sb.toString());
    }
    
    private static class CommandArgs {

        String _outputFile;
        Date _begTime;
        Date _endTime;
        long _deltaTime;
        String _title;
        double _pointPrecip;
        double[] _areaIn;
        double[] _indexedPrecipIn;
        double[] _areaOut;
        boolean _smooth;
        boolean _useLogInterpolation;
        double _ellipseRatio;
        int _pointsPerEllipse;
        double _minimumDistanceBetwPoints;
        IXYPoint _centerPoint;
        String _logfile;
        
        public CommandArgs() {
            
            // Defaults used for anything not set on the command line. _title and _areaOut stay
            // null so main can derive them.
            _outputFile = "DepthAreaCurve2Tin.rf";
            _begTime = new Date();
            _endTime = new Date(_begTime.getTime() + 86400000L); // one day later
            _deltaTime = 0;
            _title = null;
            // NaN instead of 0 so a missing -m can be told apart from an explicit zero.
            _pointPrecip = Double.NaN;
            _areaIn = null;
            _indexedPrecipIn = null;
            _areaOut = null;
            _smooth = false;
            _useLogInterpolation = false;
            _ellipseRatio = 2.5;
            _pointsPerEllipse = 72;
            _minimumDistanceBetwPoints = 0;
            _centerPoint = new XYPoint(-95.0411667,36.499825);
            _logfile = "DepthAreaCurve2Tin.log";
        }
        
        // Date formats to test
        static String[] DateFormats = new String[]{
            "ddMMMyy,HHmmss",
            "ddMMMyyyy,HHmmss",
            "yy/MM/dd,HH:mm:ss",
            "yyyy/MM/dd,HH:mm:ss"};
        
        /**
         * Formats are tried in the order listed and the first that parses wins. Returns null when
         * none matches.
         */
        static public Date parseDateString(String dateString){

            // try each format in turn; null if none matches
            SimpleDateFormat sdf = new SimpleDateFormat();
            Date d;
            for(String fmt:DateFormats) {

                try {
                    // One formatter is reused. applyPattern switches it to the next format before
                    // each attempt.
                    sdf.applyPattern(fmt);
                    d = sdf.parse(dateString.trim());
                    return d;
                }
                catch (ParseException pex) {}
            }
            return null;
        }
        
        static public double[] parseDoubleArray(String s ) 
                throws Exception {
            
            // Quotes become spaces so a quoted list such as "1, 10, 1000" parses. An empty element
            // between commas throws NumberFormatException.
            s = s.replace('"', ' ').trim();
            String[] sArray = s.split(",");
            double[] array = new double[sArray.length];
            for(int i=0;i<sArray.length; i++)
                array[i] = Double.parseDouble(sArray[i].trim());
            return array;
        }
        
    }
}
