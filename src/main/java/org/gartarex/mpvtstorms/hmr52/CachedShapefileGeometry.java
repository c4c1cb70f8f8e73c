/*
 * Computes a basin's area, centroid and minimum-inertia axis angle once, in the constructor, from
 * one shapefile and caches them. The getters return the cached values, and toString formats them.
 * The centroids are computed first, because the inertia calculation is taken about the lat/lon of
 * the last centroid entry.
 */
package org.gartarex.mpvtstorms.hmr52;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonUtil;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.GeometryData;

/**
 * Basin geometry data calculated from the specified shapefile.
 */
public class CachedShapefileGeometry
{

    private final IGeoData _shapefile;
    private double _areaSqMiles = Double.NaN;
    private IXYPoint _centroid = null;
    private double _minInertiaAxisAngleDegreesCC = Double.NaN;
    private final ICoordinateConversion _cc;

    /**
     * When polygonIncludeFilter is null, the unfiltered PolygonUtil overloads are used; otherwise
     * the filter is passed through unchanged. Any exception raised during the computation is
     * rethrown as an IllegalArgumentException that keeps the original as its cause.
     */
    public CachedShapefileGeometry(IGeoData shapefile, ICoordinateConversion cc,
            Map<IGeoData, Set<Integer>> polygonIncludeFilter)
    {
        List<IGeoData> shapeFiles = new ArrayList<IGeoData>();
        shapeFiles.add(shapefile);

        List<GeometryData> polygonCentroids;
        List<PolygonUtil.InertiaData> inertiaData;
        try
        {
            if (polygonIncludeFilter == null)
            {
                polygonCentroids = PolygonUtil.getPolygonCentroids(shapeFiles, true, cc);
                // The inertia is computed about the lat/lon of the last centroid entry, so an
                // empty centroid list throws here, inside the try, and is wrapped.
                inertiaData = PolygonUtil.getPolygonInertiaInfo(shapeFiles, true, polygonCentroids.get(polygonCentroids.size() - 1).getCentroid().getLatLon(cc), cc);
            } else
            {
                polygonCentroids = PolygonUtil.getPolygonCentroids(shapeFiles,polygonIncludeFilter,true, cc);
                inertiaData = PolygonUtil.getPolygonInertiaInfo(shapeFiles,polygonIncludeFilter, true, polygonCentroids.get(polygonCentroids.size() - 1).getCentroid().getLatLon(cc), cc);
            }
        } catch (Exception exception)
        {
            throw new IllegalArgumentException("Error when computing basin geometry. Original error was : "
                    + exception.getMessage(), exception);
        }

        // All three cached values come from the last entry of each returned list. These reads are
        // outside the try, so an empty inertia list throws IndexOutOfBoundsException unwrapped.
        _areaSqMiles = polygonCentroids.get(polygonCentroids.size() - 1).getArea();
        _centroid = polygonCentroids.get(polygonCentroids.size() - 1).getCentroid();
        _minInertiaAxisAngleDegreesCC = inertiaData.get(inertiaData.size() - 1).getMinAxisAngleCC();

        this._shapefile = shapefile;
        this._cc = cc;
    }

    public IGeoData getShapefile()
    {
        return _shapefile;
    }

    public double getAreaSqMiles()
    {
        return _areaSqMiles;
    }

    public IXYPoint getCentroid()
    {
        return _centroid;
    }

    public double getMinInertiaAxisAngleDegreesCC()
    {
        return _minInertiaAxisAngleDegreesCC;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        String newline = System.getProperty("line.separator");

        sb.append("Shapefile in use: ").append(this._shapefile.getMapIdentifier().toString()).append(newline);
        sb.append("\tArea :").append(String.format("%10.2f", this._areaSqMiles)).append(" sq. miles").append(newline);
        // The cached coordinate converter is needed to turn the centroid back into lat/lon.
        sb.append("\tCentroid : ").append(this._centroid.getLatLon(_cc).toString()).append(newline);
        // The angle is stored counterclockwise and converted with CCToAzimuth only for display, as
        // clockwise from north.
        sb.append("\tRotational alignment to minimum inertial axis: ").append(String.format("%.2f", Degrees.CCToAzimuth(_minInertiaAxisAngleDegreesCC))).append(" degrees CW from north.").append(newline);

        return sb.toString();
    }
}
