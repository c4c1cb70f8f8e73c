/*
 * Reads one gridded precipitation NetCDF file, optionally gzip-compressed, into the grid, size,
 * origin, date and type state inherited from HRAPBase, and accepts two layouts. readFile opens the
 * file, visits each variable and dispatches on its lower-cased name. The older layout supplies
 * amountOfPrecip plus scalar hrap_xor and hrap_yor origins. The newer layout supplies
 * total_precipitation, time, time_bounds, x, y and polar_stereographic. Each handler checks its
 * attributes and throws on any missing or unexpected value. After the file is closed, a
 * newer-layout file has its first x and y projection coordinates converted to latitude and
 * longitude, then into Lfm coordinates, to give the integer origin.
 */
package org.gartarex.mpvtbase.tin.io.external.nws;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.conversion.Stereographic;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * readFile fills the inherited state, and getDataOrigin only returns a fixed tag.
 */
public class Netcdf extends HRAPBase
{
    @Override
    public void readFile(String filename) throws Exception
    {
        // Reset runs before anything is parsed, so state left on this instance by an earlier
        // readFile call goes through the base class first.
        reset();

        // The suffix test ignores case, so "data.nc.GZ" matches; readAsGZip returns the name that
        // is opened in its place.
        if (filename.toLowerCase().endsWith(".gz"))
        {
            filename = readAsGZip(filename);
        }

        int xMsgOrigin;
        int yMsgOrigin;

        // Marks that total_precipitation was seen, which is what enables the origin conversion
        // after the loop.
        boolean fileIsV2 = false;
        // NaN means "not yet seen", so the check after the loop can tell whether both the x and
        // the y axis were present.
        double xV2Origin = Double.NaN;
        double yV2Origin = Double.NaN;

        NetcdfFile file = null;
        try
        {
            // Opened inside try so the finally block closes the file even when a handler throws
            // partway through the variables.
            file = NetcdfFile.open(filename);

            List<Variable> variables = file.getVariables();
            for (Variable v : variables)
            {
                // Names are lower-cased before matching, so "amountOfPrecip" and "AMOUNTOFPRECIP"
                // reach the same case; unmatched variables are ignored.
                switch (v.getFullName().toLowerCase())
                {
                    case "amountofprecip":
                    {
                        processPrecipVar(v);
                        break;
                    }

                    case "hrap_xor":
                    {
                        // Older layout: the scalar origin is stored at once; in a newer-layout
                        // file the values set after the loop overwrite it.
                        xMsgOrigin = processHrapOrigin(v);
                        setxOrigin(xMsgOrigin);
                        break;
                    }

                    case "hrap_yor":
                    {
                        yMsgOrigin = processHrapOrigin(v);
                        setyOrigin(yMsgOrigin);
                        break;
                    }

                    case "total_precipitation":
                    {
                        // The flag is set before processing, although processPrecipVarV2 may still
                        // throw and abort the whole read.
                        fileIsV2 = true;
                        processPrecipVarV2(v);
                        break;
                    }

                    case "time":
                    {
                        // Only checks the time variable's attributes; the dates themselves come
                        // from time_bounds.
                        processTimeVarV2(v);
                        break;
                    }

                    case "time_bounds":
                    {
                        processTimeBoundsVarV2(v);
                        break;
                    }

                    case "x":
                    {
                        // Keeps the first coordinate of the axis, in metres, as this axis's origin
                        // in the projection.
                        xV2Origin = processUnitsVarV2(v);
                        break;
                    }

                    case "y":
                    {
                        yV2Origin = processUnitsVarV2(v);
                        break;
                    }

                    case "polar_stereographic":
                    {
                        // Checks that the projection parameters equal the ones hard-coded into the
                        // Stereographic conversion below.
                        processCoordinateSystemVarV2(v);
                        break;
                    }

                    default:
                    {
                        // Not a variable we process
                        break;
                    }
                }
            }
        }
        finally
        {
            // Closed before the coordinate conversion, which needs only the two origin doubles
            // already captured.
            if (file != null) file.close();
        }

        if (fileIsV2)
        {
            // Both axes are required, since a single NaN would carry through the conversion into
            // the origin.
            if (Double.isNaN(xV2Origin) || Double.isNaN(yV2Origin))
            {
                throw new Exception("Could not ascertain the coordinate system origin.");
            }

            // The -105, 90 and 1 arguments are the longitude, latitude and scale values that
            // processCoordinateSystemVarV2 insists on.
            ICoordinateConversion cc1 =
                    new Stereographic(-105., 90., 1., 0., 0., ICoordinateConversion.UNITTRANSLATION.Meters);
            ICoordinateConversion cc2 =
                    new Lfm(40.0d);

            // The point goes from projection metres to latitude and longitude, then into Lfm x and
            // y.
            ILatLonPoint p1 = cc1.XYToLL(xV2Origin, yV2Origin);
            IXYPoint p2xy = p1.getXY(cc2);

            // The int cast truncates toward zero, so an x of 12.9 becomes 12 and -3.7 becomes -3.
            setxOrigin((int) p2xy.getX());
            setyOrigin((int) p2xy.getY());
        }
    }

    /**
     * Adds nothing to the base-class reset.
     */
    @Override
    protected void reset()
    {
        super.reset();
    }

    @Override
    public String getDataOrigin()
    {
        // A fixed tag for data read by this class, independent of which layout the file used.
        return "NETCDFRD";
    }

    /**
     * Older-layout handler: checks units, long_name, resolution and dates, then copies the 2-D
     * short grid into doubles without scaling, because the units are already 1/100 mm.
     */
    private void processPrecipVar(Variable v) throws Exception
    {
        // All four parsers use GMT, so the same attribute string gives the same instant whatever
        // the JVM's default zone is.
        TimeZone gmtTz = TimeZone.getTimeZone("GMT");
        boolean unitsFound = false;
        boolean longNameFound = false;
        boolean resolutionFound = false;
        // Duration in milliseconds of the period that ends at the data date; it is set from
        // long_name, which must be present.
        long duration = 0;
        SimpleDateFormat sdf4 = new SimpleDateFormat("MMddyyyyHH");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMddyyHH");
        SimpleDateFormat sdf4Alt = new SimpleDateFormat("yyyyMMddHH");
        SimpleDateFormat sdf2Alt = new SimpleDateFormat("yyMMddHH");
        sdf4.setTimeZone(gmtTz);
        sdf2.setTimeZone(gmtTz);
        sdf4Alt.setTimeZone(gmtTz);
        sdf2Alt.setTimeZone(gmtTz);

        if (v.isScalar())
        {
            throw new Exception("precip expected to be in array");
        }

        List<Attribute> attributes = v.getAttributes();
        for (Attribute a : attributes)
        {
            switch (a.getName().toLowerCase())
            {
                case "units":
                {
                    // The grid is required to be in 1/100 mm already, the same unit the newer
                    // layout is scaled into.
                    if (! "1/100 mm".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Precipitation units of " + a.getStringValue() + " unexpected");
                    }
                    unitsFound = true;
                    break;
                }
                case "long_name":
                {
                    if ("hourly precipitation".equalsIgnoreCase(a.getStringValue()))
                    {
                        // 3,600,000 ms is one hour (QPE); the forecast cases use 21,600,000 ms for
                        // six hours and 86,400,000 ms for 24 hours (QPF).
                        duration = 3600000;
                        setHraptype(HRAPType.QPE);
                    }
                    else if ("6 hourly forecast precipitation".equalsIgnoreCase(a.getStringValue()))
                    {
                        duration = 21600000;
                        setHraptype(HRAPType.QPF);
                    }
                    else if ("24 hourly forecast precipitation".equalsIgnoreCase(a.getStringValue()))
                    {
                        duration = 86400000;
                        setHraptype(HRAPType.QPF);
                    }
                    else
                    {
                        // Any other long_name text aborts the read, so new product types need a
                        // case of their own here.
                        throw new Exception("Data type of " + a.getStringValue() + " unexpected");
                    }
                    longNameFound = true;
                    break;
                }
                case "resolution":
                {
                    if (! "4km*4km".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Data resolution of " + a.getStringValue() + " unexpected");
                    }
                    resolutionFound = true;
                    break;
                }
                case "dateofdata":
                {
                    Date d;
                    // Cut-off used to reject implausible results from the first parse attempt.
                    Calendar c = new GregorianCalendar(1900, Calendar.JANUARY, 1);
                    // Only lengths 11 and 9 are accepted: 11 goes to the four-digit-year patterns
                    // and 9 to the two-digit-year patterns.
                    if (a.getStringValue().length() == 11)
                    {
                        try
                        {
                            d = sdf4.parse(a.getStringValue());
                            // A result before 1900 is treated as a failure; throwing here sends
                            // control to the catch, which retries year-first.
                            if (d.before(c.getTime()))
                            {
                                throw new Exception();
                            }
                        }
                        catch (Exception e)
                        {
                            // The year-first fallback is not checked against 1900, and a parse
                            // failure here escapes the method.
                            d = sdf4Alt.parse(a.getStringValue());
                        }
                    }
                    else if (a.getStringValue().length() == 9)
                    {
                        try
                        {
                            d = sdf2.parse(a.getStringValue());
                            if (d.before(c.getTime()))
                            {
                                throw new Exception();
                            }
                        }
                        catch (Exception e)
                        {
                            d = sdf2Alt.parse(a.getStringValue());
                        }
                    }
                    else
                    {
                        throw new Exception("Date of data cannot be parsed");
                    }
                    setEndDate(d);
                    break;
                }
                case "dateofcreation":
                {
                    // The creation date uses only the month-first patterns, with no year-first
                    // fallback and no 1900 check.
                    if (a.getStringValue().length() == 11)
                    {
                        setTimeProcesedGmt(sdf4.parse(a.getStringValue()));
                    }
                    else if (a.getStringValue().length() == 9)
                    {
                        setTimeProcesedGmt(sdf2.parse(a.getStringValue()));
                    }
                    else
                    {
                        throw new Exception("Date of data cannot be parsed");
                    }
                    break;
                }
                default:
                {
                    // Not an attribute we process
                    break;
                }
            }
        }

        // All four checks run after the attribute loop, so the attributes may appear in any order.
        if (! unitsFound)
        {
            throw new Exception("Units could not be located");
        }

        if (! longNameFound)
        {
            throw new Exception("Date type could not be located");
        }

        if (! resolutionFound)
        {
            throw new Exception("Data resolution could not be located");
        }

        // The end date is taken from the inherited state, which dateofdata sets for this file.
        if (getEndDate() == null)
        {
            throw new Exception("Date of data could not be found");
        }

        // The begin date is the end date minus the duration; for example, an end of 12:00 with a
        // 6-hourly forecast gives a begin of 06:00.
        setBegDate(new Date(getEndDate().getTime()-duration)); // assumes end date and contiguous duration

        List<Dimension> dimensions = v.getDimensions();
        if (dimensions.size() != 2)
        {
            throw new Exception("Expecting data in a 2 dimensional array");
        }

        // An all-zero origin with the full shape reads the entire variable.
        int[] origin = new int[dimensions.size()];
        int[] shape = v.getShape();
        DataType dataType = v.getDataType();

        if (! dataType.equals(DataType.SHORT))
        {
            throw new Exception("Expecting data in array of 'short' values");
        }

        Array read = v.read(origin, shape);
        Object arrayObj = read.copyToNDJavaArray();
        // A second type check after the copy guards the cast below.
        if (! (arrayObj instanceof short[][]))
        {
            throw new Exception("Expecting data in array of 'short' values");
        }

        short[][] array = (short[][]) arrayObj;
        // Rows become y and columns become x, and the row length is taken from the first row; a
        // grid with zero rows would fail here with an index error.
        double[][] darray = new double[array.length][array[0].length];
        for (int i = 0; i < array.length; i++)
        {
            for (int j = 0; j < array[i].length; j++)
            {
                darray[i][j] = array[i][j];
            }
        }
        setData(darray);
        // Sizes come from the copied array, after setData, so they match the stored grid.
        setySize(getData().length);
        setxSize(getData()[0].length);
    }

    /**
     * Reads a scalar variable's single value as an int; a non-scalar variable is rejected before
     * the read.
     */
    private int processHrapOrigin(Variable v) throws Exception
    {
        if (! v.isScalar())
        {
            throw new Exception("hrap origin was expected to be scalar");
        }
        return v.read().getInt(0);
    }

    /**
     * Newer-layout handler: checks the attributes, requires a time, y, x array holding exactly one
     * time step, and stores it scaled from mm to 1/100 mm.
     */
    private void processPrecipVarV2(Variable v) throws Exception
    {
        boolean unitsFound = false;
        boolean longNameFound = false;
        String gridMapping = null;
        double missingValue = Double.NaN;

        if (v.isScalar())
        {
            throw new Exception("precip expected to be in array");
        }

        List<Attribute> attributes = v.getAttributes();
        for (Attribute a : attributes)
        {
            switch (a.getName().toLowerCase())
            {
                case "units":
                {
                    if (!"kg/m^2".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Precipitation units of " + a.getStringValue() + " unexpected");
                    }
                    unitsFound = true;
                    break;
                }

                case "long_name":
                {
                    // Only the presence of long_name is required; its text is not checked.
                    longNameFound = true;
                    break;
                }

                case "grid_mapping":
                {
                    // The comparison ignores case, so this matches the "polar_stereographic"
                    // variable name dispatched in readFile.
                    if (! "polar_Stereographic".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Grid mapping type of " + a.getStringValue() + " unexpected");
                    }
                    gridMapping = a.getStringValue();
                    break;
                }

                case "coordinates":
                {
                    // The value is trimmed first, so padding around "time y x" is tolerated, but
                    // the order of the three names must match exactly.
                    if (! "time y x".equalsIgnoreCase(a.getStringValue().trim()))
                    {
                        throw new Exception("Coordinate ordering of " + a.getStringValue() + " unexpected");
                    }
                    break;
                }

                case "missing_value":
                {
                    // The value must be numeric, since the check below treats NaN as "not given".
                    missingValue = a.getNumericValue().doubleValue();
                    break;
                }

                default:
                {
                    // Not an attribute we process
                    break;
                }
            }
        }

        if (! unitsFound)
        {
            throw new Exception("Units could not be located");
        }

        if (! longNameFound)
        {
            throw new Exception("Date type could not be located");
        }

        if (gridMapping == null)
        {
            throw new Exception("Grid Mapping could not be located");
        }

        // missing_value must be present for the read to go on.
        if (Double.isNaN(missingValue))
        {
            throw new Exception("Grid mssing value is not defined");
        }

        List<Dimension> dimensions = v.getDimensions();
        // The three dimensions are expected in the time, y, x order that the coordinates attribute
        // declares.
        if (dimensions.size() != 3)
        {
            throw new Exception("Expecting data in a 3 dimensional array");
        }

        int[] origin = new int[dimensions.size()];
        int[] shape = v.getShape();
        // Exactly one time step is allowed, so the array index [0] below is the whole image.
        if (shape[0] != 1)
        {
            throw new Exception("File contains more than 1 radar image. Cannot process multiple images.");
        }

        Array read = v.read(origin, shape);
        float[][][] array = (float[][][]) read.copyToNDJavaArray();
        // Grid dimensions come from shape, y first and then x, in the same layout as the older
        // reader.
        setData(new double[shape[1]][shape[2]]);
        setySize(shape[1]);
        setxSize(shape[2]);

        // kg/m^2 (mm) to 1/100 mm
        for (int i=0;i<getySize();i++)
        {
            for (int j=0;j<getxSize();j++)
            {
                // A value of 1.25 kg/m^2 (1.25 mm) is stored as 125.0 hundredths of a millimetre.
                getData()[i][j] = array[0][i][j] * 100.0;
            }
        }
    }

    /**
     * Validation only: it throws unless the type, longitude, latitude and scale factor are all
     * present and equal the fixed values.
     */
    private void processCoordinateSystemVarV2(Variable v) throws Exception
    {
        boolean projectionTypeFound = false;
        boolean xOriginFound = false;
        boolean yOriginFound = false;
        boolean scaleFactorFound = false;

        List<Attribute> attributes = v.getAttributes();
        for (Attribute a : attributes)
        {
            switch (a.getName().toLowerCase())
            {
                case "grid_mapping_name":
                {
                    if (!"polar_stereographic".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Projection type of " + a.getStringValue() + " unexpected");
                    }
                    projectionTypeFound = true;
                    break;
                }

                case "longitude_of_projection_origin":
                {
                    double lon = a.getNumericValue().doubleValue();
                    // The comparison is exact, so a longitude of -105.0000001 is rejected.
                    if (lon != -105.0d)
                    {
                        throw new Exception("Longitudinal projection of " + a.getStringValue() + " unexpected");
                    }
                    xOriginFound = true;
                    break;
                }
                case "latitude_of_projection_origin":
                {
                    double lat = a.getNumericValue().doubleValue();
                    if (lat != 90.0d)
                    {
                        throw new Exception("Latitudinal projection of " + a.getStringValue() + " unexpected");
                    }
                    yOriginFound = true;
                    break;
                }
                case "scale_factor_at_projection_origin":
                {
                    double scale = a.getNumericValue().doubleValue();
                    if (scale != 1.0d)
                    {
                        throw new Exception("Projection scale factor of " + a.getStringValue() + " unexpected");
                    }
                    scaleFactorFound = true;
                    break;
                }
                default:
                {
                    // Not an attribute we process
                    break;
                }
            }
        }

        if (! projectionTypeFound)
        {
            throw new Exception("Coordinate projection type not found");
        }

        if (! (xOriginFound && yOriginFound))
        {
            throw new Exception("Coordinate projection origin not found");
        }

        if (! scaleFactorFound)
        {
            throw new Exception("Coordinate projection scale factor not found");
        }
    }

    /**
     * Checks an x or y axis variable and returns its first coordinate; the long_name is built from
     * the variable's own name, so one method serves both axes.
     */
    private double processUnitsVarV2(Variable v) throws Exception
    {
        boolean unitsFound = false;
        boolean longNameFound = false;
        boolean gridSpacingFound = false;

        if (v.isScalar())
        {
            throw new Exception(v.getFullName() + " values expected to be in array");
        }

        List<Attribute> attributes = v.getAttributes();
        for (Attribute a : attributes)
        {
            switch (a.getName().toLowerCase())
            {
                case "units":
                {
                    if (! "m".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Time units of " + a.getStringValue() + " unexpected");
                    }
                    unitsFound = true;
                    break;
                }
                case "long_name":
                {
                    // For the variable "x" the expected text is "x coordinate of projection", with
                    // case ignored.
                    if (! (v.getFullName() + " coordinate of projection").equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Axis name of " + a.getStringValue() + " unexpected");
                    }
                    longNameFound = true;
                    break;
                }
                case "grid_spacing":
                {
                    // The spacing is compared as text, including its unit, rather than as a
                    // number.
                    if (! "4762.5 m".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Grid spacing of " + a.getStringValue() + " unexpected");
                    }
                    gridSpacingFound = true;
                    break;
                }
                default:
                {
                    // Not an attribute we process
                    break;
                }
            }
        }

        if (! unitsFound)
        {
            throw new Exception("Axis units could not be located");
        }

        if (! longNameFound)
        {
            throw new Exception("Axis name could not be located");
        }

        if (! gridSpacingFound)
        {
            throw new Exception("Grid spacing could not be located");
        }

        List<Dimension> dimensions = v.getDimensions();
        if (dimensions.size() != 1)
        {
            throw new Exception("Expecting axis data in a 1 dimensional array");
        }

        int[] origin = new int[dimensions.size()];
        int[] shape = v.getShape();
        DataType dataType = v.getDataType();

        // The axis must be stored as doubles so the cast after the read holds.
        if (dataType != DataType.DOUBLE)
        {
            throw new Exception("Expecting axis data to be in a double type array");
        }

        Array read = v.read(origin, shape);
        double[] array = (double[]) read.copyToNDJavaArray();

        // The first element is used as the origin; an empty axis would throw
        // ArrayIndexOutOfBoundsException.
        return array[0];
    }

    /**
     * Validation only: the units must be hours since the epoch and the long_name must read
     * "observed ending time"; no values are read.
     */
    private void processTimeVarV2(Variable v) throws Exception
    {
        boolean unitsFound = false;
        boolean longNameFound = false;

        if (v.isScalar())
        {
            throw new Exception("time expected to be in array");
        }

        List<Attribute> attributes = v.getAttributes();
        for (Attribute a : attributes)
        {
            switch (a.getName().toLowerCase())
            {
                case "units":
                {
                    if (!"hours since 1970-01-01T00:00:00Z".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Time units of " + a.getStringValue() + " unexpected");
                    }
                    unitsFound = true;
                    break;
                }

                case "long_name":
                {
                    if (! "observed ending time".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Time data type of " + a.getStringValue() + " unexpected");
                    }
                    longNameFound = true;
                    break;
                }
                default:
                {
                    // Not an attribute we process
                    break;
                }
            }
        }

        if (! unitsFound)
        {
            throw new Exception("Units could not be located");
        }

        if (! longNameFound)
        {
            throw new Exception("Time name could not be located");
        }
    }

    /**
     * Checks the bounds variable, then sets the begin and end dates from its single pair of hour
     * offsets since the epoch.
     */
    private void processTimeBoundsVarV2(Variable v) throws Exception
    {
        boolean longNameFound = false;

        if (v.isScalar())
        {
            throw new Exception("time bounds expected to be in array");
        }

        List<Attribute> attributes = v.getAttributes();
        for (Attribute a : attributes)
        {
            switch (a.getName().toLowerCase())
            {
                case "long_name":
                {
                    if (! "time interval endpoints".equalsIgnoreCase(a.getStringValue()))
                    {
                        throw new Exception("Time Bounds data type of " + a.getStringValue() + " unexpected");
                    }
                    longNameFound = true;
                    break;
                }
                default:
                {
                    // Not an attribute we process
                    break;
                }
            }
        }

        if (! longNameFound)
        {
            throw new Exception("Time bounds name could not be located");
        }

        List<Dimension> dimensions = v.getDimensions();
        if (dimensions.size() != 2)
        {
            throw new Exception("Expecting time bounds data in a 2 dimensional array");
        }

        int[] origin = new int[dimensions.size()];
        int[] shape = v.getShape();
        // Exactly one row of bounds is accepted, which matches the single image allowed by
        // processPrecipVarV2.
        if (shape[0] != 1)
        {
            throw new Exception("File contains more than 2 time intervals. Cannot process multiple images.");
        }

        // Each row must hold exactly two values, a start offset and an end offset.
        if (shape[1] != 2)
        {
            throw new Exception("File contains more than 2 time intervals for a single image.");
        }

        Array read = v.read(origin, shape);
        // The bounds are expected to be stored as ints for this cast.
        int[][] array = (int[][]) read.copyToNDJavaArray();

        // Bounds are hours since 1970-01-01 GMT
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // Clearing drops the current time fields, so after the sets below the calendar sits
        // exactly at the epoch, midnight GMT.
        c.clear();
        c.set(Calendar.YEAR, 1970);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // For bounds [[10, 11]] the begin date is the epoch plus 10 hours.
        c.add(Calendar.HOUR, array[0][0]);
        setBegDate(c.getTime());
        // Adding the difference moves the calendar to the epoch plus the second bound, which is 11
        // hours in that example.
        c.add(Calendar.HOUR, array[0][1]-array[0][0]);
        setEndDate(c.getTime());
    }
}
