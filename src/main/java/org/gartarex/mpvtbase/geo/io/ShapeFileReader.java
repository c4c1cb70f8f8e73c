/*
 * Loads a shapefile through AiShapeMap and exposes its shapes, extents and attribute data,
 * converted from the file's raw projected coordinates into latitude/longitude and from there into
 * any caller-supplied XY system. Loaded maps sit in a static cache shared by all instances and
 * keyed by lowercased canonical path. On each load the reader also picks a raw-to-lat/lon
 * converter from the map's coordinate info. Point and extent conversions use that converter, so
 * load() (called by getShapesRaw, getShapesLL and the raw extent methods) or
 * setRawDataCoordinateConverter must run before any ConvertRawPointToLL call. Durations are read
 * from a per-shape attribute column and parsed as intervals.
 */
package org.gartarex.mpvtbase.geo.io;

import hec.appInterface.FileOpener;
import hec.data.Interval;
import hec.io.FileLock;
import hec.io.FilePath;
import hec.io.HecFile;
import hec.io.HecFileImpl;
import hec.io.Identifier;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.map.aishape.AiShapeArc;
import hec.map.aishape.AiShapeFieldDescriptor;
import hec.map.aishape.AiShapeMap;
import hec.map.aishape.AiShapeMultiPoint;
import hec.map.aishape.AiShapeObject;
import hec.map.aishape.AiShapePoint;
import hec.map.aishape.AiShapePolygon;
import hec.map.aishape.Attribute;
import hec.map.transform.AlbersCoordinateInfo;
import hec.map.transform.CoordinateInfo;
import hec.map.transform.GeographicCoordinateInfo;
import hec.map.transform.TransverseMercatorCoordinateInfo;
import hec.map.transform.UTMCoordinateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.EarthEllipsoid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.TransverseMercator;
import org.gartarex.mpvtutil.conversion.Trivial;
import org.gartarex.mpvtutil.conversion.Utm;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IOrderingSupport;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.SoftHashMap;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Each instance only holds configuration and the file name; the parsed geometry lives in the
 * shared static cache, so two readers on the same file share one AiShapeMap.
 */
public class ShapeFileReader implements IGeoData, IOrderingSupport
{
  /**
   * Shared by every reader and guarded by synchronizing on the map itself; load(), clearMapCache()
   * and removeMapFromCache() all take this lock.
   */
  private final static Map<String, AiShapeMap> _cachedShapeMaps = new SoftHashMap();

  private final String _fileName;
  /**
   * Raw extents, filled on the first getMapExtentsRaw call and reused afterwards without touching
   * the cache again.
   */
  private MinMaxBox _mapExtents = null;
  /**
   * Opaque owner object; equality checks compare it, and its toString() is treated as a path by
   * getMapContainerDisplayName.
   */
  private Object _mapContainer = null;
  private String _segmentAttributeTypeColumnName = "TYPE";
  /**
   * Attribute column holding a duration string; getDurationFromMetaData upper-cases it to match
   * the upper-cased keys built by getSegmentMetaData.
   */
  private String _segmentDurationColumnName = "DSSE";
  private String _mapDefaultAttributeType = null;
  /**
   * Stays null until load() picks a converter or a caller sets one; ConvertRawPointToLL
   * dereferences it, so it must be set first.
   */
  private ICoordinateConversion _rawToLatLonConverter = null;
  private MEDIATYPE _mediaType = MEDIATYPE.shapefile;
  /**
   * Carried over by the copy constructor but left out of equals and hashCode.
   */
  private boolean _isActive = true;

  /**
   * Leaves the file name null, so any later load() throws the fileNotSpecified resource message.
   */
  public ShapeFileReader() throws Exception
  {
    _fileName=null;
  }

  // clone constructor...
  private ShapeFileReader(ShapeFileReader other)
  {
    // Copies every configuration field except the duration column name, which is the same default
    // in all instances; the extents box is rebuilt through the MinMaxBox copy constructor, while
    // the container and converter are shared by reference.
    _fileName = other._fileName;
    _mapExtents = other._mapExtents == null ? null : new MinMaxBox(other._mapExtents);
    _mapContainer = other._mapContainer;
    _segmentAttributeTypeColumnName = other._segmentAttributeTypeColumnName;
    _mapDefaultAttributeType = other._mapDefaultAttributeType;
    _rawToLatLonConverter = other._rawToLatLonConverter;
    _mediaType = other._mediaType;
    _isActive = other.isActive();
  }

  /**
   * Resolving the canonical path here makes relative and absolute spellings of the same file
   * produce the same identifier; this can throw when the path cannot be resolved.
   */
  public ShapeFileReader(String fileName) throws Exception
  {
    File f = new File(fileName);
    _fileName = f.getCanonicalPath();
  }

  public static void clearMapCache()
  {
    // Uses the same lock as load(), so a clear cannot interleave with a lookup-and-insert.
    synchronized (_cachedShapeMaps)
    {
      _cachedShapeMaps.clear();
    }
  }
  
  public static void removeMapFromCache(IGeoData g)
  {
    synchronized (_cachedShapeMaps)
    {
      try
      {
        // Builds the key from the identifier's lowercased string, matching the lowercasing in
        // load(); any exception, such as a null identifier, is swallowed and leaves the cache as
        // it was.
        if(_cachedShapeMaps.containsKey(g.getMapIdentifier().toString().toLowerCase()))
        {
          _cachedShapeMaps.remove(g.getMapIdentifier().toString().toLowerCase());
        }
      }
      catch(Exception e)
      {
        
      }
      
    }
  }

  @Override
  public IGeoData clone()
  {
    // Goes through the private copy constructor, so the clone shares the same cached AiShapeMap by
    // file path.
    return new ShapeFileReader(this);
  }

  /**
   * Looser than equals: only the file and the container must match, so readers that differ in
   * extents, column names or converter still count as equal.
   */
  public boolean equalsLaxCheck(Object obj)
  {
    if(!(obj instanceof ShapeFileReader))
    {
      // Because this object is a ShapeFileReader and obj is not, this identity comparison always
      // yields false.
      return super.equals(obj);
    }
    try
    {
      ShapeFileReader other = (ShapeFileReader) obj;
      File f1 = new File(_fileName);
      File f2 = new File(other._fileName);
      if (!f1.equals(f2))
      {
        return false;
      }
      if(!((_mapContainer == null && other._mapContainer == null) || _mapContainer.equals(other._mapContainer)))
      {
        return false;
      }
    }
    catch (Exception e)
    {
      // A null field on this side with a non-null one on the other throws NullPointerException in
      // the comparisons above, which lands here and reports not-equal.
      return false;
    }

    return true;
  }

  /**
   * Compares the file plus every configuration field except the active flag and the duration
   * column; a null field on this side only matches a null on the other, because the mismatched
   * case throws and is caught below.
   */
  @Override
  public boolean equals(Object obj)
  {
    if(!(obj instanceof ShapeFileReader))
    {
      // As in equalsLaxCheck, a non-ShapeFileReader never compares equal here.
      return super.equals(obj);
    }
    try
    {
      ShapeFileReader other = (ShapeFileReader) obj;
      File f1 = new File(_fileName);
      File f2 = new File(other._fileName);
      if (!f1.equals(f2))
      {
        return false;
      }
      if (!((_mapExtents == null && other._mapExtents == null) || _mapExtents.equals(other._mapExtents)))
      {
        return false;
      }
      if (!((_mapContainer == null && other._mapContainer == null) || _mapContainer.equals(other._mapContainer)))
      {
        return false;
      }
      if (!((_segmentAttributeTypeColumnName == null && other._segmentAttributeTypeColumnName == null) || _segmentAttributeTypeColumnName.equals(other._segmentAttributeTypeColumnName)))
      {
        return false;
      }
      if (!((_mapDefaultAttributeType == null && other._mapDefaultAttributeType == null) || _mapDefaultAttributeType.equals(other._mapDefaultAttributeType)))
      {
        return false;
      }
      if (!((_rawToLatLonConverter == null && other._rawToLatLonConverter == null) || _rawToLatLonConverter.equals(other._rawToLatLonConverter)))
      {
        return false;
      }
      if (!((_mediaType == null && other._mediaType == null) || _mediaType.equals(other._mediaType)))
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Mixes the same fields that equals compares, each null counting as 0, with the usual
    // multiply-by-prime chaining so that equal readers hash alike.
    int hash = 7;
    hash = 73 * hash + (this._fileName != null ? this._fileName.hashCode() : 0);
    hash = 73 * hash + (this._mapExtents != null ? this._mapExtents.hashCode() : 0);
    hash = 73 * hash + (this._mapContainer != null ? this._mapContainer.hashCode() : 0);
    hash = 73 * hash + (this._segmentAttributeTypeColumnName != null ? this._segmentAttributeTypeColumnName.hashCode() : 0);
    hash = 73 * hash + (this._mapDefaultAttributeType != null ? this._mapDefaultAttributeType.hashCode() : 0);
    hash = 73 * hash + (this._rawToLatLonConverter != null ? this._rawToLatLonConverter.hashCode() : 0);
    hash = 73 * hash + (this._mediaType != null ? this._mediaType.hashCode() : 0);
    return hash;
  }

  @Override
  public Object getMapIdentifier()
  {
    return _fileName;
  }

  @Override
  public String getMapName()
  {
    // Returns the file name without its last extension, e.g. "/maps/rivers.shp" gives "rivers";
    // the idx > 0 test keeps a name like ".hidden" whole, and a null or empty file name yields
    // null.
    String mapName = null;
    if (_fileName != null && _fileName.length() > 0)
    {
      File f = new File(_fileName);
      mapName = f.getName();
      int idx = mapName.lastIndexOf('.');
      if (idx > 0)
      {
        mapName = mapName.substring(0, idx);
      }
    }
    return mapName;
  }

  /**
   * Returns the cached map for this file or parses it, and on either path makes sure a
   * raw-to-lat/lon converter is set, falling back to Trivial when the map has no coordinate info.
   */
  protected synchronized AiShapeMap load() throws Exception
  {
    if (_fileName == null)
    {
      throw new Exception(org.gartarex.mpvtbase.geo.GeoResourceCache.getResource("org.gartarex.mpvtbase.geo.io.ShapeFileReader.fileNotSpecified"));
    }
    // Lowercasing the canonical path means paths that differ only in case share one cache entry.
    final String key = new File(_fileName).getCanonicalPath().toLowerCase();
    synchronized (_cachedShapeMaps)
    {
      AiShapeMap shapeMap = _cachedShapeMaps.get(key);
      if (shapeMap == null)
      {
        
        shapeMap = new AiShapeMap(_fileName);
        // The custom opener only supports openFile, which is the single FileOpener call this code
        // relies on for reading.
        shapeMap.setFileOpener(new MyPrivateFileOpener());
        shapeMap.load();
        // A map with no shapes is neither cached nor used to choose a converter, so the next
        // load() parses the file again and the converter stays unset.
        if (shapeMap.getShapes().size() > 0)
        {
          final AiShapeMap shapeMapRefForCache = shapeMap;
          _cachedShapeMaps.put(key, shapeMapRefForCache);
          System.out.println(_fileName + " was not cached...");
          if (_rawToLatLonConverter == null)
          {
            _rawToLatLonConverter = determineCoordinateConverter(shapeMap);
          }
          if(_rawToLatLonConverter == null)
          {
            _rawToLatLonConverter = new Trivial();
          }
        }
      }
      else
      {
       
        // A second reader on an already cached file still needs its own converter, since the
        // converter is per instance and not stored in the cache.
        if (_rawToLatLonConverter == null)
        {
          
          _rawToLatLonConverter = determineCoordinateConverter(shapeMap);
        }
        if(_rawToLatLonConverter == null)
        {
          
          _rawToLatLonConverter = new Trivial();
        }
      }
      return shapeMap;
    }
  }

  /**
   * Maps the file's coordinate info to a converter: null info gives null, NAD83 degrees gives
   * Trivial, UTM, Albers and transverse Mercator get their projection classes, and anything else
   * throws.
   */
  protected ICoordinateConversion determineCoordinateConverter(AiShapeMap shapeMap) throws Exception
  {
    CoordinateInfo coordInfo = shapeMap.getCoordinateInfo();
    if (coordInfo == null)
      return null;
    if(coordInfo instanceof GeographicCoordinateInfo)
    {
      // A geographic system with any other spheroid or units skips the remaining branches and
      // reaches the exception at the end.
      if("GRS 1980(NAD83)".equals(coordInfo.getSpheroid()) && coordInfo.getUnits().equalsIgnoreCase("Degrees of Arc"))
      {
        //trivial transform...
        return new Trivial();
      }
    }
    else if(coordInfo instanceof UTMCoordinateInfo)
    {
      UTMCoordinateInfo utmCoordinfo = (UTMCoordinateInfo) coordInfo;
      // Units other than the three names below stay NotApplicable; the zone number is truncated to
      // int.
      ICoordinateConversion.UNITTRANSLATION unitTranslation = ICoordinateConversion.UNITTRANSLATION.NotApplicable;
      if (utmCoordinfo.getUnits().equalsIgnoreCase("Meters"))
      {
        unitTranslation = ICoordinateConversion.UNITTRANSLATION.Meters;
      }
      else if(utmCoordinfo.getUnits().equalsIgnoreCase("U.S. Feet"))
      {
        unitTranslation = ICoordinateConversion.UNITTRANSLATION.SurveyFeet;
      }
      else if(utmCoordinfo.getUnits().equalsIgnoreCase("International Feet"))
      {
        unitTranslation = ICoordinateConversion.UNITTRANSLATION.Feet;
      }
      return new Utm((int) utmCoordinfo.getUTMZone(), true, unitTranslation);
    }
     else if(coordInfo instanceof AlbersCoordinateInfo)
     {
       AlbersCoordinateInfo albersCoordinfo = (AlbersCoordinateInfo) coordInfo;
       ICoordinateConversion.UNITTRANSLATION unitTranslation = ICoordinateConversion.UNITTRANSLATION.NotApplicable;
       if (albersCoordinfo.getUnits().equalsIgnoreCase("Meters"))
       {
         unitTranslation = ICoordinateConversion.UNITTRANSLATION.Meters;
       }
       else if(albersCoordinfo.getUnits().equalsIgnoreCase("U.S. Feet"))
       {
         unitTranslation = ICoordinateConversion.UNITTRANSLATION.SurveyFeet;
       }
       else if(albersCoordinfo.getUnits().equalsIgnoreCase("International Feet"))
       {
         unitTranslation = ICoordinateConversion.UNITTRANSLATION.Feet;
       }
       // Unpacks a DDDMMMSSS.S value into DD.MMSS form, e.g. 45030015.0 gives 45 + 30/100.0 +
       // 15/10000 = 45.3015, which is then handed to DmsToDegrees.
       double longCentMer = (int) ((albersCoordinfo.getLongCentMer() / 1000000)) + (((int) (albersCoordinfo.getLongCentMer() / 1000)) % 1000) / 100.0 + (albersCoordinfo.getLongCentMer() % 1000) / (float) 10000;
       double origLat = (int) ((albersCoordinfo.getOriginLat() / 1000000)) + (((int) (albersCoordinfo.getOriginLat() / 1000)) % 1000) / 100.0 + (albersCoordinfo.getOriginLat() % 1000) / (float) 10000;
       double stdLatPar1 = (int) ((albersCoordinfo.getLatStdPar1() / 1000000)) + (((int) (albersCoordinfo.getLatStdPar1() / 1000)) % 1000) / 100.0 + (albersCoordinfo.getLatStdPar1() % 1000) / (float) 10000;
       double stdLatPar2 = (int) ((albersCoordinfo.getLatStdPar2() / 1000000)) + (((int) (albersCoordinfo.getLatStdPar2() / 1000)) % 1000) / 100.0 + (albersCoordinfo.getLatStdPar2() % 1000) / (float) 10000;
       //convert the packed DMS values to decimal degrees...
       longCentMer = Degrees.DmsToDegrees(longCentMer);
       origLat = Degrees.DmsToDegrees(origLat);
       stdLatPar1 = Degrees.DmsToDegrees(stdLatPar1);
       stdLatPar2 = Degrees.DmsToDegrees(stdLatPar2);        
       return new AlbersEqualArea(longCentMer, origLat, stdLatPar1, stdLatPar2, albersCoordinfo.getFalseEasting(), albersCoordinfo.getFalseNorthing(), unitTranslation);
     }
     else if(coordInfo instanceof TransverseMercatorCoordinateInfo)
     {
       TransverseMercatorCoordinateInfo tmci = (TransverseMercatorCoordinateInfo) coordInfo;
       ICoordinateConversion.UNITTRANSLATION unitTranslation;
         if (tmci.getUnits().equalsIgnoreCase("Meters"))
         {
           unitTranslation = ICoordinateConversion.UNITTRANSLATION.Meters;
         }
         else if(tmci.getUnits().equalsIgnoreCase("U.S. Feet"))
         {
           unitTranslation = ICoordinateConversion.UNITTRANSLATION.SurveyFeet;
         }
         else if(tmci.getUnits().equalsIgnoreCase("International Feet"))
         {
           unitTranslation = ICoordinateConversion.UNITTRANSLATION.Feet;
         }
         else
         {
           // Unlike the UTM and Albers branches, unrecognised unit names here fall back to
           // deriving units from the numeric unit multiplier.
           UnitConversion.UNITS u = UnitConversion.UNITS.UnitsFromConversionFactor(tmci.getUnitMultiplier());
           unitTranslation =ICoordinateConversion.UNITTRANSLATION.unitTranslationFromUnits(u);
         }
         // The same unpacking applies here, except the seconds term casts to int before %.
         double longCentMer = (int) ((tmci.getLongCentMer() / 1000000)) + (((int) (tmci.getLongCentMer() / 1000)) % 1000) / 100.0 + (((int) tmci.getLongCentMer()) % 1000) / (float) 10000;
         double origLat = (int) ((tmci.getOriginLat() / 1000000)) + (((int) (tmci.getOriginLat() / 1000)) % 1000) / 100.0 + (((int) tmci.getOriginLat()) % 1000) / (float) 10000;
         // The projection's own origin, false easting and northing and scale factor, on the same
         // ellipsoid as the Utm converter.
         return new TransverseMercator(Degrees.DmsToDegrees(longCentMer), Degrees.DmsToDegrees(origLat), tmci.getFalseEasting(),
                 tmci.getFalseNorthing(), EarthEllipsoid.WGS84, unitTranslation, tmci.getScaleFactor());
     }
    // Reached by geographic info that is not NAD83 in degrees and by any coordinate info type not
    // handled above.
    throw new Exception("Cannot asertain shapefile units. Projection file is present but cannot decode properly.");
  }

  
  /**
   * Setting a converter before the first load() makes load() keep it instead of deriving one from
   * the file.
   */
  public void setRawDataCoordinateConverter(ICoordinateConversion rawDataLatLonConverter)
  {
    _rawToLatLonConverter = rawDataLatLonConverter;
  }

  public ICoordinateConversion getRawDataCoordinateConverter()
  {
    return _rawToLatLonConverter;
  }

  @Override
  public List<AiShapeObject> getShapesRaw() throws Exception
  {
    AiShapeMap shapeMap = load();
    return shapeMap.getShapes();
  }

  public MinMaxBox getMapExtentsRaw() throws Exception
  {
    return getMapExtentsRaw(null);
  }

  /**
   * Fills the caller's box, or a new one, with the raw map extent; only the first call loads the
   * map, and later calls copy from _mapExtents.
   */
  public MinMaxBox getMapExtentsRaw(MinMaxBox mmb) throws Exception
  {
    if (mmb == null)
    {
      mmb = new MinMaxBox();
    }
    if(_mapExtents == null)
    {
      AiShapeMap shapeMap = load();
      WorldRect r = shapeMap.getExtent();
      // WorldRect edges map to the box as west/south for min and east/north for max.
      mmb.min().setX(r.w);
      mmb.min().setY(r.s);
      mmb.max().setX(r.e);
      mmb.max().setY(r.n);
      _mapExtents = new MinMaxBox(mmb.min(), mmb.max());
    }
    else
    {
      mmb.min().setX(_mapExtents.min().getX());
      mmb.min().setY(_mapExtents.min().getY());
      mmb.max().setX(_mapExtents.max().getX());
      mmb.max().setY(_mapExtents.max().getY());
    }
    return mmb;
  }

  public MinMaxBoxLL getMapExtentsLL() throws Exception
  {
    return getMapExtentsLL(null);
  }

  /**
   * Considers the LL projection which may not line up with the origin information.
   */
  public MinMaxBoxLL getMapExtentsLL(MinMaxBoxLL mmbLL) throws Exception
  {
    if (mmbLL == null)
    {
      mmbLL = new MinMaxBoxLL();
    }
    MinMaxBox mmbXy = getMapExtentsRaw();
    // All four raw corners are converted because a projected rectangle is generally not
    // axis-aligned in lat/lon; the min and max over the four converted corners bound the map.
    ILatLonPoint p1 = ConvertRawPointToLL(mmbXy.min().getX(), mmbXy.min().getY());
    ILatLonPoint p2 = ConvertRawPointToLL(mmbXy.max().getX(), mmbXy.min().getY());
    ILatLonPoint p3 = ConvertRawPointToLL(mmbXy.max().getX(), mmbXy.max().getY());
    ILatLonPoint p4 = ConvertRawPointToLL(mmbXy.min().getX(), mmbXy.max().getY());

    mmbLL.min().setLon(Math.min(Math.min(Math.min(p1.getLon(), p2.getLon()), p3.getLon()), p4.getLon()));
    mmbLL.min().setLat(Math.min(Math.min(Math.min(p1.getLat(), p2.getLat()), p3.getLat()), p4.getLat()));
    mmbLL.max().setLon(Math.max(Math.max(Math.max(p1.getLon(), p2.getLon()), p3.getLon()), p4.getLon()));
    mmbLL.max().setLat(Math.max(Math.max(Math.max(p1.getLat(), p2.getLat()), p3.getLat()), p4.getLat()));
    return mmbLL;
  }

  @Override
  public MinMaxBox getMapExtentsXY(ICoordinateConversion cc) throws Exception
  {
    return getMapExtentsXY(cc, null);
  }

  public MinMaxBox getMapExtentsXY(ICoordinateConversion cc, MinMaxBox mmb) throws Exception
  {
    if (mmb == null)
    {
      mmb = new MinMaxBox();
    }
    // The lat/lon box is projected corner by corner for the same reason, then bounded again, so
    // the XY box covers the whole converted area.
    MinMaxBoxLL mmbLL = getMapExtentsLL();
    IXYPoint p1 = cc.LLToXY(mmbLL.min().getLon(), mmbLL.min().getLat());
    IXYPoint p2 = cc.LLToXY(mmbLL.max().getLon(), mmbLL.min().getLat());
    IXYPoint p3 = cc.LLToXY(mmbLL.max().getLon(), mmbLL.max().getLat());
    IXYPoint p4 = cc.LLToXY(mmbLL.min().getLon(), mmbLL.max().getLat());

    mmb.min().setX(Math.min(Math.min(Math.min(p1.getX(), p2.getX()), p3.getX()), p4.getX()));
    mmb.min().setY(Math.min(Math.min(Math.min(p1.getY(), p2.getY()), p3.getY()), p4.getY()));
    mmb.max().setX(Math.max(Math.max(Math.max(p1.getX(), p2.getX()), p3.getX()), p4.getX()));
    mmb.max().setY(Math.max(Math.max(Math.max(p1.getY(), p2.getY()), p3.getY()), p4.getY()));
    return mmb;
  }

  public MinMaxBox getShapeExtentsRaw(Object shape) throws Exception
  {
    return getShapeExtentsRaw(shape, null);
  }

  public MinMaxBox getShapeExtentsRaw(Object shape, MinMaxBox mmb) throws Exception
  {
    if (mmb == null)
    {
      mmb = new MinMaxBox();
    }
    // Called for its side effect of loading the map and setting the converter before callers
    // convert this shape's extents; a non-AiShapeObject shape fails the cast below with
    // ClassCastException.
    load();
    WorldRect r = ((AiShapeObject) shape).getExtent();
    mmb.min().setX(r.w);
    mmb.min().setY(r.s);
    mmb.max().setX(r.e);
    mmb.max().setY(r.n);
    return mmb;
  }

  public MinMaxBoxLL getShapeExtentsLL(Object shape) throws Exception
  {
    return getShapeExtentsLL(shape, null);
  }

  /**
   * Considers the LL projection which may not line up with the origin information.
   */
  public MinMaxBoxLL getShapeExtentsLL(Object shape, MinMaxBoxLL mmbLL) throws Exception
  {
    if (mmbLL == null)
    {
      mmbLL = new MinMaxBoxLL();
    }
    // Unlike getMapExtentsLL, only the south-west and north-east corners are converted, and the
    // result is exactly those two points; the second call reuses p as its output object.
    MinMaxBox mmb = getShapeExtentsRaw(shape);
    ILatLonPoint p = ConvertRawPointToLL(mmb.min().getX(), mmb.min().getY());
    mmbLL.min().setLon(p.getLon());
    mmbLL.min().setLat(p.getLat());
    p = ConvertRawPointToLL(mmb.max().getX(), mmb.max().getY(), p);
    mmbLL.max().setLon(p.getLon());
    mmbLL.max().setLat(p.getLat());
    return mmbLL;
  }

  public MinMaxBox getShapeExtentsXY(ICoordinateConversion cc, Object shape) throws Exception
  {
    return getShapeExtentsXY(cc, shape, null);
  }

  public MinMaxBox getShapeExtentsXY(ICoordinateConversion cc, Object shape, MinMaxBox mmb) throws Exception
  {
    if (mmb == null)
    {
      mmb = new MinMaxBox();
    }
    MinMaxBoxLL mmbLL = getShapeExtentsLL(shape);
    IXYPoint pxy = cc.LLToXY(mmbLL.min().getLon(), mmbLL.min().getLat());
    mmb.min().setX(pxy.getX());
    mmb.min().setY(pxy.getY());
    // Reuses pxy as the output point, so its min values must be copied into the box before this
    // call overwrites them.
    cc.LLToXY(mmbLL.max().getLon(), mmbLL.max().getLat(), pxy);
    mmb.max().setX(pxy.getX());
    mmb.max().setY(pxy.getY());
    return mmb;
  }

  
  public List<List<ILatLonPoint>> getShapesLL(boolean closeShapeToMakePolygon) throws Exception
  {
    load();
    // Walks each shape's segments 0, 1, 2 and so on until one comes back empty, e.g. a polygon
    // with two regions yields two lists and stops at index 2; a multipoint yields nothing, and an
    // empty segment ends the walk for that shape.
    List<AiShapeObject> shapes = getShapesRaw();
    List<List<ILatLonPoint>> segmentContainer = new ArrayList<List<ILatLonPoint>>(shapes.size());
    for (int i = 0; i < shapes.size(); i++)
    {
      int segnum = 0;
      while (true)
      {
        // Passing null gets a fresh list per segment, which matters because each list is stored in
        // the result rather than reused.
        List<ILatLonPoint> pointList = convertRawShapeToLL(shapes.get(i), segnum++, null, closeShapeToMakePolygon);
        if (pointList != null && !pointList.isEmpty())
        {
          segmentContainer.add(pointList);
        }
        else
        {
          break;
        }
      }
    }
    return segmentContainer;
  }

  public ILatLonPoint ConvertRawPointToLL(IXYPoint xyPoint) throws Exception
  {
    return ConvertRawPointToLL(xyPoint.getX(), xyPoint.getY());
  }
  
  public ILatLonPoint ConvertRawPointToLL(IXYPoint xyPoint, ILatLonPoint llPoint) throws Exception
  {
    return ConvertRawPointToLL(xyPoint.getX(), xyPoint.getY(), llPoint);
  }

  public ILatLonPoint ConvertRawPointToLL(double x, double y) throws Exception
  {
    return ConvertRawPointToLL(x, y, new LatLonPoint());
  }

  /**
   * Fills llPoint through the current converter; throws NullPointerException if load() or
   * setRawDataCoordinateConverter has not set one.
   */
  public ILatLonPoint ConvertRawPointToLL(double x, double y, ILatLonPoint llPoint) throws Exception
  {
    return _rawToLatLonConverter.XYToLL(x, y, llPoint);
  }

  /**
   * Fills pointList in place with segment shapeIdx of the shape: existing entries are overwritten,
   * missing ones appended and extra ones trimmed, so a caller can pass the same list for every
   * segment without reallocating.
   */
  @Override
  public List<ILatLonPoint> convertRawShapeToLL(Object shape, int shapeIdx, List<ILatLonPoint> pointList, boolean closeShapeToMakePolygon) throws Exception
  {
    // fills the point list with the given segment of the shape; the list is left empty when no such segment exists
    if (!(shape instanceof AiShapeObject))
    {
      throw new Exception(org.gartarex.mpvtbase.geo.GeoResourceCache.getResource("org.gartarex.mpvtbase.geo.io.ShapeFileReader.invalidShapeObject"));
    }

    // From here on pointList is non-null, so the inner null checks in each branch never create a
    // list.
    if (pointList == null)
    {
      pointList = new ArrayList<ILatLonPoint>();
    }

    int newPointCount = 0;
    WorldRegion region;
    IXYPoint xyPoint = new XYPoint();
    ILatLonPoint llPoint = new LatLonPoint();

    // Polygons index their regions, arcs their lines, and a single point accepts only index 0; any
    // other index or shape type ends in the clear() below.
    if (shape instanceof AiShapePolygon && ((AiShapePolygon) shape).getRegions().size() > shapeIdx)
    {
      final AiShapePolygon seg = (AiShapePolygon) shape;
      region = (WorldRegion) seg.getRegions().elementAt(shapeIdx);
      newPointCount = region.pts.size();
      if (pointList == null)
      {
        pointList = new ArrayList<ILatLonPoint>(newPointCount);
      }
      else if (pointList instanceof ArrayList)
      {
        ((ArrayList<ILatLonPoint>) pointList).ensureCapacity(newPointCount);
      }
      WorldPt pt;
      for (int i = 0; i < region.pts.size(); i++)
      {
        pt = ((WorldPt) region.pts.get(i));
        xyPoint.setX(pt.e);
        xyPoint.setY(pt.n);
        // xyPoint and llPoint are scratch objects reused for every vertex; fresh LatLonPoint
        // objects are only created when the list has to grow.
        llPoint = ConvertRawPointToLL(xyPoint, llPoint);
        // Longitude is accepted in -360..360 and latitude in -90..90; a converted point outside
        // that range, such as one from the wrong converter, aborts the whole segment with an
        // exception.
        if(llPoint.getLon() < -360 || llPoint.getLon() > 360 || llPoint.getLat() < -90 || llPoint.getLat() > 90)
        {
          throw new Exception(org.gartarex.mpvtbase.geo.GeoResourceCache.getResource("org.gartarex.mpvtbase.geo.io.ShapeFileReader.coordinatesOutOfRange"));
        }
        // Index i past the end of a reused list means this vertex needs a new entry; otherwise the
        // existing entry is updated.
        if (pointList.size() < i + 1)
        {
          pointList.add(new LatLonPoint(llPoint.getLon(), llPoint.getLat()));
        }
        else
        {
          pointList.get(i).setLonLat(llPoint.getLon(), llPoint.getLat());
        }
      }
      // Drops leftovers from a longer segment written into the same list earlier.
      while (pointList.size() > region.pts.size())
      {
        pointList.remove(pointList.size() - 1);
      }

    }
    else if (shape instanceof AiShapeArc && ((AiShapeArc) shape).getArcLines().size() > shapeIdx)
    {
      final AiShapeArc seg = (AiShapeArc) shape;
      WorldLine line = (WorldLine) seg.getArcLines().elementAt(shapeIdx);
      newPointCount = line.pts.size();
      if (pointList == null)
      {
        pointList = new ArrayList<ILatLonPoint>(newPointCount);
      }
      else if (pointList instanceof ArrayList)
      {
        ((ArrayList<ILatLonPoint>) pointList).ensureCapacity(newPointCount);
      }
      WorldPt pt;
      for (int i = 0; i < line.pts.size(); i++)
      {
        pt = ((WorldPt) line.pts.get(i));
        xyPoint.setX(pt.e);
        xyPoint.setY(pt.n);
        llPoint = ConvertRawPointToLL(xyPoint, llPoint);
        if(llPoint.getLon() < -360 || llPoint.getLon() > 360 || llPoint.getLat() < -90 || llPoint.getLat() > 90)
        {
          throw new Exception(org.gartarex.mpvtbase.geo.GeoResourceCache.getResource("org.gartarex.mpvtbase.geo.io.ShapeFileReader.coordinatesOutOfRange"));
        }
        if (pointList.size() < i + 1)
        {
          pointList.add(new LatLonPoint(llPoint.getLon(), llPoint.getLat()));
        }
        else
        {
          pointList.get(i).setLonLat(llPoint.getLon(), llPoint.getLat());
        }
      }
      while (pointList.size() > newPointCount)
      {
        pointList.remove(pointList.size() - 1);
      }

     
    } else if (shape instanceof AiShapePoint && shapeIdx == 0)
    {
      // Same reuse rules as the other branches, with exactly one entry.
      final AiShapePoint pnt = (AiShapePoint) shape;
      newPointCount = 1;
      if (pointList == null)
      {
        pointList = new ArrayList<ILatLonPoint>();
      }
      final WorldPt pt = pnt.getWorldPt();
      xyPoint.setX(pt.e);
      xyPoint.setY(pt.n);
      llPoint = ConvertRawPointToLL(xyPoint, llPoint);
      if(llPoint.getLon() < -360 || llPoint.getLon() > 360 || llPoint.getLat() < -90 || llPoint.getLat() > 90)
      {
        throw new Exception(org.gartarex.mpvtbase.geo.GeoResourceCache.getResource("org.gartarex.mpvtbase.geo.io.ShapeFileReader.coordinatesOutOfRange"));
      }
      if (pointList.size() < newPointCount)
      {
        pointList.add(new LatLonPoint(llPoint.getLon(), llPoint.getLat()));
      }
      else
      {
        pointList.get(newPointCount - 1).setLonLat(llPoint.getLon(), llPoint.getLat());
      }
      while (pointList.size() > newPointCount)
      {
        pointList.remove(pointList.size() - 1);
      }


    }
    else
    {
      // An empty list is how getShapesLL detects that there are no more segments.
      pointList.clear();
    }
    if (closeShapeToMakePolygon)
    {
      if (pointList.size() >= 3)
      {
        // Appends a copy of the first point when it differs from the last, e.g. A,B,C becomes
        // A,B,C,A; lists with fewer than three points, and lists that are already closed, are left
        // alone.
        if ((pointList.get(0).getLon() != pointList.get(pointList.size() - 1).getLon()) || (pointList.get(0).getLat() != pointList.get(pointList.size() - 1).getLat()))
        {
          pointList.add(new LatLonPoint(pointList.get(0).getLon(), pointList.get(0).getLat()));
        }
      }
    }
    return pointList;
  }

  /**
   * Pairs field descriptors with attribute values by position, stopping at the shorter of the two,
   * e.g. two descriptors and three values give two entries; keys are the descriptors' upper-cased
   * strings, so duplicate names keep the later value.
   */
  @Override
  public Map<String, Object> getSegmentMetaData(Object shape) throws Exception
  {
    if (shape instanceof AiShapeObject == false)
    {
      throw new Exception(org.gartarex.mpvtbase.geo.GeoResourceCache.getResource("org.gartarex.mpvtbase.geo.io.ShapeFileReader.invalidShapeObject"));
    }
    final AiShapeObject shapeCast = (AiShapeObject) shape;
    final AiShapeMap shapeMap = load();
    final List<AiShapeFieldDescriptor> dbFields = shapeMap.getFieldDescriptors();
    final Attribute attrib = shapeCast.getAttribute();
    String key;
    Object value;
    final Map<String, Object> map = new HashMap();
    for (int i = 0; i < dbFields.size() && i < attrib.getFields().length; i++)
    {
      key = dbFields.get(i).toString().toUpperCase();
      value = attrib.getField(i).getValue();
      map.put(key, value);
    }
    return map;
  }

  /**
   * Multipoints are reported as points, even though convertRawShapeToLL yields no coordinates for
   * them.
   */
  @Override
  public SHAPETYPE getShapeType(Object shape) throws Exception
  {
    if (shape instanceof AiShapePolygon)
    {
      return SHAPETYPE.polygon;
    }
    else if (shape instanceof AiShapeArc)
    {
      return SHAPETYPE.line;
    }
    else if (shape instanceof AiShapePoint || shape instanceof AiShapeMultiPoint)
    {
      return SHAPETYPE.point;
    }
    return SHAPETYPE.unknown;
  }

  /**
   * Shapes that are neither polygons nor arcs, including multipoints and non-shape objects, count
   * as one segment.
   */
  @Override
  public int getShapeSegmentCount(Object shape)
  {
    if (shape instanceof AiShapePolygon)
    {
      return ((AiShapePolygon) shape).getRegions().size();
    }
    else if (shape instanceof AiShapeArc)
    {
      return ((AiShapeArc) shape).getNumberOfLines();
    }
    return 1;
  }

  @Override
  public void minimizeMemoryFootprint()
  {
    //do nothing for right now ... might clear the _cachedShapeMaps...
  }

  public Object getMapContainer()
  {
    return _mapContainer;
  }
  
  
  /**
   * Treats the container's string form as a path and returns its last component; a null container
   * makes toString throw, which yields null.
   */
  public String getMapContainerDisplayName()
  {
    try
    {
      File f = new File(_mapContainer.toString());
      return f.getName();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Override
  public void setMapContainer(Object mapContainer)
  {
    _mapContainer = mapContainer;
  }

  //segmentIdentifier is a name of a database column..
  //it might be the TYPE_ID
  public String getMapMetaDataAttributeTypeName()
  {
    return _segmentAttributeTypeColumnName;
  }

  public void setMapMetaDataAttributeTypeName(String segmentAttribXref)
  {
    _segmentAttributeTypeColumnName = segmentAttribXref;
  }

  public String getMapDefaultAttributeType()
  {
    return _mapDefaultAttributeType;
  }

  public void setMapDefaultAttributeType(String mapDefaultAttributeType)
  {
    _mapDefaultAttributeType = mapDefaultAttributeType;
  }

  public MEDIATYPE getMediaType()
  {
    return _mediaType;
  }

  @Override
  public void setMediaType(MEDIATYPE mediaType)
  {
    _mediaType = mediaType;
  }

  public boolean isActive()
  {
    return _isActive;
  }

  public void setActive(boolean activeFlag)
  {
    _isActive = activeFlag;
  }

  @Override
  public String getOrderingName()
  {
    return getMapName();
  }

  /**
   * Returns the smallest non-negative duration among polygons, and lines when the flag is set,
   * e.g. 3600000, -1 and 900000 give 900000; -1 means none was found.
   */
  public long getMinimumDefinedDurationMs(boolean includeLineTypesForPolygonDefs)
  {
    long durationRet = -1;
    try
    {
      List<AiShapeObject> shapes = getShapesRaw();
      for (AiShapeObject shape : shapes)
      {
        // The catch sits outside the loop, so any exception stops the scan and returns whatever
        // minimum had been found so far.
        if (getShapeType(shape) == SHAPETYPE.polygon || (includeLineTypesForPolygonDefs && (getShapeType(shape) == SHAPETYPE.line)))
        {
          long duration = getDurationFromMetaData(getSegmentMetaData(shape));
          if (duration >= 0 && (durationRet < 0 || duration < durationRet))
          {
            durationRet = duration;
          }
        }
      }
    }
    catch (Exception exception)
    {
    }
    return durationRet;
  }

  /**
   * Same scan as the minimum but over every shape type, keeping the largest non-negative duration
   * or -1.
   */
  public long getMaximumDefinedDurationMs()
  {
    long durationRet = -1;
    try
    {
      List<AiShapeObject> shapes = getShapesRaw();
      for (AiShapeObject shape : shapes)
      {
        long duration = getDurationFromMetaData(getSegmentMetaData(shape));
        if (duration >= 0 && duration > durationRet)
        {
          durationRet = duration;
        }
      }
    }
    catch (Exception exception)
    {
    }
    return durationRet;
  }

  @Override
  public long getDurationFromMetaData(Map<String, Object> segmentMetaData)
  {
    // A missing column gives -1, matching the no-duration value of getDuration.
    if (segmentMetaData.containsKey(_segmentDurationColumnName.toUpperCase()))
    {
      return getDuration(segmentMetaData.get(_segmentDurationColumnName.toString().toUpperCase()));
    }
    return -1;
  }

  /**
   * Parses the value's string form as an hec Interval and returns its milliseconds; a null value
   * or an unparseable string gives -1.
   */
  private static long getDuration(Object value)
  {
    try
    {
      Interval interval = new Interval(value.toString());
      return interval.getMillis();
    }
    catch (Exception ex)
    {
    }
    return -1;
  }

  /**
   * Handed to AiShapeMap in load(); only openFile is implemented, and every other operation throws
   * UnsupportedOperationException.
   */
  private class MyPrivateFileOpener implements FileOpener
  {

    @Override
    public Identifier createFile(Identifier fileToCreateId)
    {
      throw new UnsupportedOperationException( "Method not implemented" );
    }

    @Override
    public List getDriveList()
    {
      throw new UnsupportedOperationException( "Method not implemented" );
    }
    
    @Override
    public List getFileList(String path, String filter)
    {
      throw new UnsupportedOperationException( "Method not implemented" );
    }

    @Override
    public boolean lockFile(Identifier id, FileLock flock)
    {
      throw new UnsupportedOperationException( "Method not implemented" );
    }

    @Override
    public Identifier openFile(Identifier fileToOpenId, boolean useCache)
    {
      // A null identifier passes back null instead of throwing.
      if(fileToOpenId == null)
      {
        return null;
      }
      // Attaches an HecFileImpl on the identifier's path to the identifier itself and returns that
      // same identifier.
      FilePath fp = new FilePath(fileToOpenId.getPath());      
      HecFile f = new HecFileImpl(fp);      
      fileToOpenId.setFile(f);
      return fileToOpenId;
    }

    @Override
    public boolean unlockFile(Identifier id, FileLock flock)
    {
      throw new UnsupportedOperationException( "Method not implemented" );
    }
    
  }

}
