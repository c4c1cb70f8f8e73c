/*
 * Holds the metadata of a version-1 ellipse file, which is the base-class fields plus storm
 * values, cached curves and config text, and moves it to and from a RandomAccessFile in one fixed
 * field order. readMetaData and writeMetaData must stay in step: the version id, the sub-version,
 * the base block, the extra fields, the config bytes and then the curves. After reading, the
 * base's ellipse tags are replaced by the Isohyet constants of the same names. The copy
 * constructors, clone and copyMetaData build new point objects and new curve maps. The time
 * helpers treat the base's interval offsets as image boundaries and cache the common step between
 * them.
 */
package org.gartarex.mpvtstorms.hmr52.io;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.gartarex.mpvtbase.tin.io.ellipse.ITinEllipseMetaData;
import org.gartarex.mpvtbase.tin.io.ellipse.TinEllipseMetaDataBase;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.ConversionHelper;
import org.gartarex.mpvtutil.util.UnitConversion;

public class TinEllipseMetaDataV1 extends TinEllipseMetaDataBase
{

   /**
    * Each constant carries an area, and the radius methods describe an ellipse of that area whose
    * major radius is EllipseRatio times its minor radius.
    */
   public static enum Isohyet
   {
      A(10),
      B(25),
      C(50),
      D(100),
      E(175),
      F(300),
      G(450),
      H(700),
      I(1000),
      J(1500),
      K(2150),
      L(3000),
      M(4500),
      N(6500),
      O(10000),
      P(15000),
      Q(25000),
      R(40000),
      S(60000);

      public final static double EllipseRatio = 2.5;
      private final double _area;

      Isohyet(double area)
      {
         _area = area;
      }

      public double getArea()
      {
         return _area;
      }

      /**
       * For area A, the major radius is sqrt(2.5·A/π) and the minor radius is that divided by 2.5,
       * so π·major·minor equals A. For constant A (area 10) this gives about 2.821 and 1.128, and
       * π·2.821·1.128 ≈ 10.
       */
      public double getMajorAxisRadius()
      {
         return Math.sqrt((EllipseRatio * _area) / Math.PI);
      }

      public double getMinorAxisRadius()
      {
         return getMajorAxisRadius() / EllipseRatio;
      }

      /**
       * The match uses exact double equality, so 175 returns E but 174.9 returns null, and callers
       * must handle null.
       */
      static public Isohyet getIsohyetFromArea(double area)
      {
         for (Isohyet value : values())
         {
            if (value.getArea() == area)
            {
               return value;
            }
         }

         return null;
      }


   }

   /**
    * A single static converter is shared by every instance; getStorageToLLConverter returns it and
    * setStorageToLLConverter cannot replace it.
    */
   public static final ICoordinateConversion CoordConv = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Miles);

   /**
    * The sub-version is written right after the version id and compared in isReusable; it stays
    * 101 until a read or copy sets it.
    */
   private int _subVersion = 101;

   private IXYPoint _dadCurveComputePointLL = null;
   /**
    * Each outer long key maps to a map of double pairs; because both levels are TreeMaps,
    * writeMetaData emits keys in ascending order and a read restores the same order.
    */
   private TreeMap<Long, TreeMap<Double, Double>> _dadCurves = null;
   private IXYPoint _stormSizeComputePointLL = null;
   /**
    * NaN marks an unset value; getMetadataDescription shows such values as "unknown".
    */
   private double _stormSize = Double.NaN;
   private boolean _adjustedForAngle = false;
   private double _optimalAngleAzimuth = Double.NaN;
   private double _hyet1to6Ratio = Double.NaN;
   private String _configInfo = null;
   /**
    * Cache for getImageIntervalInMs, where null means not yet computed; setEllipseValues and
    * copyMetaData clear it and the copy constructors do not carry it over.
    */
   private Long _intervalOffset = null;

   public TinEllipseMetaDataV1()
   {
      super();
   }

   public TinEllipseMetaDataV1(int ellipseCount)
   {
      super(ellipseCount);
   }

   public TinEllipseMetaDataV1(TinEllipseMetaDataV1 other)
   {
      super(other);
      commonCtor(other);
   }

   /**
    * The base constructor copies the selected image range, and commonCtor then copies the extra
    * fields unchanged.
    */
   public TinEllipseMetaDataV1(TinEllipseMetaDataV1 other, int startIdx, int endIdx)
   {
      super(other, startIdx, endIdx);
      commonCtor(other);
   }

   /**
    * New XYPoint objects and new curve maps are made so that replacing points or editing curves on
    * one object does not reach the other. The config string can be shared because strings are
    * immutable. The interval cache is left null, so the copy computes its own from its own
    * offsets.
    */
   private void commonCtor(TinEllipseMetaDataV1 other)
   {
       _subVersion = other._subVersion;
       _dadCurveComputePointLL = (other._dadCurveComputePointLL == null) ? null : new XYPoint(other._dadCurveComputePointLL);
      if (other._dadCurves != null)
      {
          _dadCurves = new TreeMap<>();
          for (Map.Entry<Long, TreeMap<Double, Double>> entry : other._dadCurves.entrySet())
         {
             TreeMap<Double, Double> tm = new TreeMap<>();
            for (Map.Entry<Double, Double> e2 : entry.getValue().entrySet())
            {
                tm.put(e2.getKey(), e2.getValue());
            }
             _dadCurves.put(entry.getKey(), tm);
         }
      }
       _stormSizeComputePointLL = (other._stormSizeComputePointLL == null) ? null : new XYPoint(other._stormSizeComputePointLL);

       _stormSize = other._stormSize;
       _adjustedForAngle = other._adjustedForAngle;
       _hyet1to6Ratio = other._hyet1to6Ratio;
       _optimalAngleAzimuth = other._optimalAngleAzimuth;
       _configInfo = other._configInfo;
   }

   /**
    * Reads from the stream's current position without seeking, unlike writeMetaData, which seeks
    * to 0; each field must be read in exactly the order writeMetaData writes it.
    */
   @Override
   public void readMetaData(RandomAccessFile fileStream) throws Exception
   {
      // A version mismatch throws before any further bytes are consumed.
      if (fileStream.readInt() != getMetaDataVersion())
         throw new Exception("Invalid metadata for ellipse");
       _subVersion = fileStream.readInt();
      super.readMetaData(fileStream);

       // Java evaluates arguments left to right, so the first double read is X and the second is
       // Y, matching the write order.
       _dadCurveComputePointLL = new XYPoint(fileStream.readDouble(), fileStream.readDouble());
       _stormSizeComputePointLL = new XYPoint(fileStream.readDouble(), fileStream.readDouble());
       _stormSize = fileStream.readDouble();
       // Any nonzero int counts as true; writeMetaData writes only 1 or 0.
       _adjustedForAngle = (fileStream.readInt() != 0);
       _optimalAngleAzimuth = fileStream.readDouble();
       _hyet1to6Ratio = fileStream.readDouble();

      // A byte-count prefix comes before the config text; a count of zero means no bytes follow.
      int cnt = fileStream.readInt();
      if (cnt > 0)
      {
         byte[] b = fileStream.readBytes(cnt);
          _configInfo = ConversionHelper.stringFromCString(b);
      }

      // Each curve is stored as a long key, an int pair count and then that many (key, value)
      // double pairs; a repeated inner key overwrites the earlier value.
      int dadCurveCount = fileStream.readInt();
      if (dadCurveCount > 0)
      {
          _dadCurves = new TreeMap<>();
         for (int i = 0; i < dadCurveCount; ++i)
         {
            long key = fileStream.readLong();
             TreeMap<Double, Double> tm = new TreeMap<>();
             _dadCurves.put(key, tm);

            int curveCount = fileStream.readInt();
            for (int j = 0; j < curveCount; ++j)
            {
               double keyp = fileStream.readDouble();
               double valuep = fileStream.readDouble();
               tm.put(keyp, valuep);
            }
         }
      }

       // Enum.valueOf throws IllegalArgumentException when a tag's toString is not exactly the
       // name of an Isohyet constant, so such a file fails to read at this point.
       Isohyet[] newEllipseTags = new Isohyet[super.getEllipseTags().length];

       for (int i = 0; i < super.getEllipseTags().length;i++)
      {
           newEllipseTags[i] = Isohyet.valueOf(super.getEllipseTags()[i].toString());
      }

      super.setEllipseTags(newEllipseTags);
   }

   @Override
   public void writeMetaData(RandomAccessFile fileStream) throws Exception
   {
      // Seeking to 0 places the metadata at the start of the file whatever the stream's position
      // was.
      fileStream.seek(0);
      fileStream.writeInt(getMetaDataVersion());
      fileStream.writeInt(_subVersion);
      super.writeMetaData(fileStream);

       // A null point is written as two NaN coordinates.
       fileStream.writeDouble(_dadCurveComputePointLL == null ? Double.NaN : _dadCurveComputePointLL.getX());
       fileStream.writeDouble(_dadCurveComputePointLL == null ? Double.NaN : _dadCurveComputePointLL.getY());
       fileStream.writeDouble(_stormSizeComputePointLL == null ? Double.NaN : _stormSizeComputePointLL.getX());
       fileStream.writeDouble(_stormSizeComputePointLL == null ? Double.NaN : _stormSizeComputePointLL.getY());
       fileStream.writeDouble(_stormSize);
       fileStream.writeInt(_adjustedForAngle ? 1 : 0);
       fileStream.writeDouble(_optimalAngleAzimuth);
       fileStream.writeDouble(_hyet1to6Ratio);

      //writing out the configInformation
      byte[] b = _configInfo == null ? new byte[0] : ConversionHelper.cStringFromString(_configInfo, _configInfo.length());
      // The length prefix is written even when it is zero, so readMetaData can always read the
      // count before any bytes.
      fileStream.writeInt(b.length);
      if (b.length > 0)
      {
         fileStream.writeBytes(b, 0, b.length);
      }

       // A null map and an empty map both write a count of 0.
       int dadCurveCount = _dadCurves == null ? 0 : _dadCurves.size();
      fileStream.writeInt(dadCurveCount);
      if (dadCurveCount > 0)
      {
         // TreeMap iteration gives ascending keys, so the file order is deterministic.
         for (Map.Entry<Long, TreeMap<Double, Double>> entry : _dadCurves.entrySet())
         {
            fileStream.writeLong(entry.getKey());
            fileStream.writeInt(entry.getValue().size());
            for (Map.Entry<Double, Double> e2 : entry.getValue().entrySet())
            {
               fileStream.writeDouble(e2.getKey());
               fileStream.writeDouble(e2.getValue());
            }
         }
      }
   }

   /**
    * The copy constructor builds new points and curve maps, so the clone can be edited without
    * affecting this object.
    */
   @Override
   public TinEllipseMetaDataBase clone()
   {
      TinEllipseMetaDataV1 newMetaData = new TinEllipseMetaDataV1(this);

      return newMetaData;
   }

   public ITinIo getCompatibleIOObject()
   {
      return new TinEllipseDataFileV1();
   }

   /**
    * The assert only runs when assertions are enabled; otherwise a source of another type fails at
    * the cast with ClassCastException after super.copyMetaData has already run.
    */
   public void copyMetaData(ITINMetaData src)
   {
      super.copyMetaData(src);
      assert (src instanceof TinEllipseMetaDataV1) : "copy derived type error.";
      final TinEllipseMetaDataV1 other = (TinEllipseMetaDataV1)src;

       _subVersion = other._subVersion;
       _dadCurveComputePointLL = (other._dadCurveComputePointLL == null) ? null : new XYPoint(other._dadCurveComputePointLL);
       // The curves are cleared first, so a source with null curves leaves this object with null
       // rather than its old curves.
       _dadCurves = null;
      if (other._dadCurves != null)
      {
          _dadCurves = new TreeMap<>();
          for (Map.Entry<Long, TreeMap<Double, Double>> entry : other._dadCurves.entrySet())
         {
             TreeMap<Double, Double> tm = new TreeMap<>();
            for (Map.Entry<Double, Double> e2 : entry.getValue().entrySet())
            {
                tm.put(e2.getKey(), e2.getValue());
            }
             _dadCurves.put(entry.getKey(), tm);
         }
      }
       _stormSizeComputePointLL = (other._stormSizeComputePointLL == null) ? null : new XYPoint(other._stormSizeComputePointLL);

       _stormSize = other._stormSize;
       _adjustedForAngle = other._adjustedForAngle;
       _optimalAngleAzimuth = other._optimalAngleAzimuth;
       _hyet1to6Ratio = other._hyet1to6Ratio;
       _configInfo = other._configInfo;
       // super.copyMetaData may have replaced the offsets, so the cached interval must be
       // recomputed.
       _intervalOffset = null;
   }

   /**
    * The same index is passed as both ends of the range.
    */
   public ITINMetaData createDiscreteMetaData(int imageIdx)
   {
      return new TinEllipseMetaDataV1(this, imageIdx, imageIdx);
   }

   public ITINMetaData createDiscreteMetaData(int imageIdxStart, int imageIdxEnd)
   {
      return new TinEllipseMetaDataV1(this, imageIdxStart, imageIdxEnd);
   }

   /**
    * The offsets are image boundaries, so 4 offsets give 3 images, and an empty offsets array
    * gives -1.
    */
   public int getDiscreteImageCount()
   {
      //discrete images is one less than time offsets
      return this.getTimeIntervalOffsets().length - 1;
   }

   /**
    * The start is the begin time plus offsets[imageIdx]; any exception, such as an index out of
    * range or a null begin time, yields null.
    */
   public Date getStartTimeOfImage(int imageIdx)
   {
      try
      {
         return new Date(getImageBegTime().getTime() + getTimeIntervalOffsets()[imageIdx]);
      }
      catch (Exception ex)
      {
         return null;
      }
   }

   /**
    * The end uses the next offset, so for 3 images index 2 ends at offsets[3], and index 3 returns
    * null.
    */
   public Date getEndTimeOfImage(int imageIdx)
   {
      try
      {
         return new Date(getImageBegTime().getTime() + getTimeIntervalOffsets()[imageIdx + 1]);
      }
      catch (Exception ex)
      {
         return null;
      }
   }

   public int[] getImageIndexes(Date startTime, Date endTime)
         throws Exception
   {
      // An interval of -1 (uneven gaps) or 0 takes the linear scan; a positive interval lets both
      // indexes be computed directly.
      final long interval = getImageIntervalInMs();
      if (interval <= 0)
      {
         // Finds the first image whose start matches exactly, then the first image at or after it
         // whose end matches; if a start matches but no end does, the outer scan continues, and
         // with no pair found control falls to the final throw.
         for (int i = 0; i < getDiscreteImageCount(); i++)
         {
            if (getStartTimeOfImage(i).equals(startTime))
            {
               for (int j = i; j < getDiscreteImageCount(); j++)
               {
                  if (getEndTimeOfImage(j).equals(endTime))
                  {
                     return new int[]{i, j};
                  }
               }
            }
         }
      }
      else
      {
         // find the starting date
         final int idx1 = (int)((startTime.getTime() - getImageBegTime().getTime()) / (interval));
         // The division truncates toward zero, so a start half an interval before the data gives 0
         // rather than -1; that start then passes these checks and fails the exact match below.
         if (idx1 < 0)
         {
            throw new Exception("Start time requested occurs before the data");
         }
         if (idx1 >= getDiscreteImageCount())
         {
            throw new Exception("Start time requested occurs after the data");
         }

         // the last image, start is at total time - interval, etc.
         final int idx2 = (int)((endTime.getTime() - interval - getImageBegTime().getTime()) / (interval));
         // Example: begin T, a 1-hour interval and 6 images; an end of T+5h gives (5h−1h)/1h = 4,
         // and image 4 ends at T+5h.
         if (idx2 < 0)
         {
            throw new Exception("End time requested occurs before the data");
         }
         if (idx2 >= getDiscreteImageCount())
         {
            throw new Exception("End time requested occurs after the data");
         }

         // Truncation maps off-boundary times onto some image, so exact equality is checked; a
         // start of T+2.5h gives index 2, which starts at T+2h, so the method throws.
         if (getStartTimeOfImage(idx1).equals(startTime) && getEndTimeOfImage(idx2).equals(endTime))
         {
            return new int[]{idx1, idx2};
         }
      }

      throw new Exception("no images exist which exactly match start and end at times given");
   }

   @Override
   public void setEllipseValues(long[] timeIntervalOffsetsMs, double[][] ellipseValues) throws Exception
   {
      super.setEllipseValues(timeIntervalOffsetsMs, ellipseValues);
      // New offsets make the cached interval stale.
      _intervalOffset = null;
   }

   /**
    * The value is computed once and cached until the offsets are replaced. The result is the
    * common gap between offsets, or -1 when the gaps differ. For example, {0, 3600000, 7200000}
    * gives 3600000, and {0, 3600000, 10800000} gives -1.
    */
   public long getImageIntervalInMs()
   {
      if (_intervalOffset == null)
      {
         for (int i = 1; i < getTimeIntervalOffsets().length; i++)
         {
            // see if this is a potential interval
            final long testOffset = getTimeIntervalOffsets()[i] - getTimeIntervalOffsets()[i - 1];
            // The first gap seeds the cache, and each later gap is compared with it.
            if (_intervalOffset == null)
            {
               _intervalOffset = testOffset;
            }
            else if (!_intervalOffset.equals(testOffset))
            {
               // -1 is cached as well, so later calls return it without scanning again.
               _intervalOffset = (long)-1; // set as invalid
               break;  // was invalid, so break
            }
         }
      }
      return _intervalOffset;
   }

   /**
    * Compares the base state, then each extra field: points and doubles within 1e-6, curves by
    * exact TreeMap equality and the config text exactly. The interval cache is not compared.
    */
   public boolean isReusable(ITinEllipseMetaData otherOrig)
   {
      if (!(otherOrig instanceof TinEllipseMetaDataV1))
         return false;

      if (!super.isReusable(otherOrig))
         return false;

      final TinEllipseMetaDataV1 other = (TinEllipseMetaDataV1)otherOrig;

      if (this._subVersion != other._subVersion)
         return false;
      if (_dadCurveComputePointLL == null ? other._dadCurveComputePointLL != null : !_dadCurveComputePointLL.isPointEqual(other._dadCurveComputePointLL, 1e-6))
         return false;
      if (_dadCurves == null ? other._dadCurves != null : !_dadCurves.equals(other._dadCurves))
         return false;
      if (_stormSizeComputePointLL == null ? other._stormSizeComputePointLL != null : !_stormSizeComputePointLL.isPointEqual(other._stormSizeComputePointLL, 1e-6))
         return false;
      // Any comparison with NaN is false, so two unset (NaN) values pass these checks.
      if (Math.abs(this._stormSize - other._stormSize) > 1e-6)
         return false;
      if (this._adjustedForAngle != other._adjustedForAngle)
         return false;
      if (Math.abs(this._optimalAngleAzimuth - other._optimalAngleAzimuth) > 1e-6)
         return false;
      if (Math.abs(this._hyet1to6Ratio - other._hyet1to6Ratio) > 1e-6)
         return false;
      if (_configInfo == null ? other._configInfo != null : !_configInfo.equals(other._configInfo))
         return false;

      return true;
   }

   public int getMetaDataVersion()
   {
      // writeMetaData writes this id first and readMetaData checks it first.
      return ITinIo.ImageType.ELLIPSE_FILE_VERSION_1.getImageId();
   }

   /**
    * The argument is ignored; the version always comes from getMetaDataVersion.
    */
   public void setMetaDataVersion(int version)
   {
      // ignore this for now
   }

   public String getConfigInfo()
   {
      return _configInfo;
   }

   public void setConfigInfo(String configInfo)
   {
      _configInfo = configInfo;
   }

   public String getXUnits()
   {
      // getXUnits and getYUnits both read the same static CoordConv, so they report the same unit.
      return getStorageToLLConverter().getUnitTranslation().toString();
   }


   public void setXUnits(String xUnits)
   {
      // do nothing
   }

   public String getYUnits()
   {
      return CoordConv.getUnitTranslation().toString();
   }

   public void setYUnits(String yUnits)
   {
      // do nothing
   }

   public String getZUnits()
   {
      // The Z units are fixed at inches, and both Z setters ignore their input.
      return UnitConversion.UNITS.inches.toString();
   }

   public void setZUnits(String zUnits)
   {
      // do nothing
   }

   public String getZUnitsOriginal()
   {
      return UnitConversion.UNITS.inches.toString();
   }

   public void setZUnitsOriginal(String zUnits)
   {
      // do nothing
   }

   public ICoordinateConversion getStorageToLLConverter()
   {
      return CoordConv;
   }

   public void setStorageToLLConverter(ICoordinateConversion storageToLLConverter)
   {
      // do nothing
   }

   public void updateMetaDataFromGrid(ITINGrid tinGrid)
   {
      super.updateMetaDataFromGrid(tinGrid);
   }

   public IXYPoint getDadCurveComputePointLL()
   {
      return _dadCurveComputePointLL;
   }

   public void setDadCurveComputePointLL(IXYPoint dadCurveComputePointLL)
   {
      // The caller's point object is stored without a copy, and the same holds for the storm-size
      // point setter.
      this._dadCurveComputePointLL = dadCurveComputePointLL;
   }

   public IXYPoint getStormSizeComputePointLL()
   {
      return _stormSizeComputePointLL;
   }

   public void setDADCurves(TreeMap<Long, TreeMap<Double, Double>> dadCurves)
   {
       // The caller's map is stored without a copy, so later changes by the caller show up here
       // and in writeMetaData.
       _dadCurves = dadCurves;
   }

   public TreeMap<Long, TreeMap<Double, Double>> getDADCurves()
   {
      return _dadCurves;
   }

   public void setStormSizeComputePointLL(IXYPoint stormSizeComputePointLL)
   {
      this._stormSizeComputePointLL = stormSizeComputePointLL;
   }

   public double getStormSize()
   {
      return _stormSize;
   }

   public void setStormSize(double stormSize)
   {
      this._stormSize = stormSize;
   }

   public boolean isAdjustedForAngle()
   {
      return _adjustedForAngle;
   }

   public void setAdjustedForAngle(boolean adjustedForAngle)
   {
      this._adjustedForAngle = adjustedForAngle;
   }

   public double getOptimalAngleAzimuth()
   {
      return _optimalAngleAzimuth;
   }

   public void setOptimalAngleAzimuth(double optimalAngle)
   {
      this._optimalAngleAzimuth = optimalAngle;
   }

   public double getOptimalAngleCC()
   {
      // Only the azimuth form is stored; this form is converted through Degrees on every get, and
      // its setter converts back to azimuth.
      return Degrees.AzimuthToCC(_optimalAngleAzimuth);
   }

   public void setOptimalAngleCC(double optimalAngle)
   {
      this._optimalAngleAzimuth = Degrees.CCToAzimuth(optimalAngle);
   }

   public double getHyet1to6Ratio()
   {
      return _hyet1to6Ratio;
   }

   public void setHyet1to6Ratio(double hyet1to6Ratio)
   {
      this._hyet1to6Ratio = hyet1to6Ratio;
   }

   public Map<String, String> getMetadataDescription()
   {
      // Adds to the base description map: NaN values read "unknown", null points read as empty
      // strings, and the curves are reported only as yes or no.
      final Map<String, String> map = super.getMetadataDescription();

      map.put("D-A-D Curve Compute Point (lon/lat)", _dadCurveComputePointLL == null ? "" : _dadCurveComputePointLL.toString());
      map.put("D-A-D Curves Cached", (_dadCurves == null || _dadCurves.isEmpty()) ? "no" : "yes");
      map.put("Storm Size Compute Location (lon/lat)", _stormSizeComputePointLL == null ? "" : _stormSizeComputePointLL.toString());
      map.put("Storm Size (sq miles)", Double.isNaN(_stormSize) ? "unknown" : Double.toString(_stormSize));
      map.put("Adjust for Angle", _adjustedForAngle ? "yes" : "no");
      map.put("Optimal Angle", Double.isNaN(_optimalAngleAzimuth) ? "unknown" : Double.toString(_optimalAngleAzimuth));
      map.put("1:6 Hour Hyetograph Ratio", Double.isNaN(_hyet1to6Ratio) ? "unknown" : Double.toString(_hyet1to6Ratio));

      return map;
   }

}
