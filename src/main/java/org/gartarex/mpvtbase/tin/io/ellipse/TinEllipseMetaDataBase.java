/*
 * Holds the settings of an elliptical grid: its centre, rotation, scale, axis ratio, per-ellipse
 * sizes and tags, and a time series of values for each ellipse, along with extents, start and end
 * times and descriptive strings. readMetaData and writeMetaData move these fields to and from a
 * binary stream in one fixed order, so the two methods must stay in step. validate ties the arrays
 * together: each per-ellipse array has _ellipseCount entries, and each value row is one shorter
 * than the time offset array. Subclasses supply the storage-to-lat/lon converter, units, version
 * and clone that several methods here call.
 */
package org.gartarex.mpvtbase.tin.io.ellipse;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.ConversionHelper;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Base metadata for elliptical grids. The metadata, including the ellipse values over time,
 * can be written to and read from a file stream.
 */
public abstract class TinEllipseMetaDataBase implements ITinEllipseMetaData {
	protected static final double Epsilon = 1e-6;	// for comparisons of double values.
	
	/**
	 * Starts as EllipticalGrid and is changed only through setGridType; copyMetaData and the copy
	 * constructor do not carry it over.
	 */
	private ITINGrid.GridType _gridType = ITINGrid.GridType.EllipticalGrid;
	private IXYPoint	_centerpoint = new XYPoint(0,0);
	/**
	 * Kept as an azimuth; the CC getter and setter convert to and from counterclockwise degrees on
	 * each call.
	 */
	private	double _majorAxisRotationAzimuth = 0; // will be zero if not rotated
	private double _xScale = 1;
	private double _yScale = 1;
	/**
	 * Stays NaN until it is read or set, and getEllipseTrueArea divides by it.
	 */
	private double _axisRatio = Double.NaN;
	/**
	 * Stays -1 until a constructor or readMetaData sets it; copyMetaData never changes it, and
	 * validate compares every per-ellipse array length against it.
	 */
	private	int _ellipseCount = -1;
	private int[]	_pointsPerEllipse = null;
	private Object[]	_ellipseTags = null;
	private double[]	_ellipseArea = null;
	private double[]	_ellipseRadii = null;
	/**
	 * Millisecond offsets from _startTime, with one more entry than each value row, so entries i
	 * and i+1 bracket value i.
	 */
	private long[]	_timeIntervalOffsetsMs = null;
	/**
	 * Indexed [ellipse][time interval]; each row has _timeIntervalOffsetsMs.length-1 entries.
	 */
	private double[][] _ellipseValues = null;

	private MinMaxBoxLL _latLonRange = null;
	private MinMaxBox _xyRange	=  null;
	private MinMaxRange _zRange	= null;
	
	private Date _startTime = null; // the start time of the range of values
	private Date _endTime	= null;	// the end time of the range of values (offset plus start points to last stored end value}
	private ITINMetaData.DATATYPECODE _dataTypeCode =  null;
	private String _dataType	= null;
	private String _dataOrigin	= null;
	private String _title		= null;
	private Object _storageObject = null;

	public TinEllipseMetaDataBase() {
	}
	
	/**
	 * Fixes the ellipse count that validate later checks the arrays against; the arrays themselves
	 * stay null until they are set or read.
	 */
	public TinEllipseMetaDataBase(int ellipseCount) {
		_ellipseCount = ellipseCount;
	}
	
	public TinEllipseMetaDataBase(TinEllipseMetaDataBase other) {
		// Passes the last value index as endIdx, so the whole time series is copied.
		this(other, 0, other._timeIntervalOffsetsMs == null? 0 : other._timeIntervalOffsetsMs.length-2);
	}
	
	// uses subset of time and values: from start to endTime (note -2 beause there is 1 more time than values)
	public TinEllipseMetaDataBase(TinEllipseMetaDataBase other, int startIdx, int endIdx) {
		// The indices select value positions. other must have time offsets, and endIdx may be at
		// most offsets.length-2 because the last offset only closes the final interval.
		if (startIdx < 0 ||
			startIdx > other.getTimeIntervalOffsets().length-1 ||
			endIdx < 0 || 
			endIdx > other.getTimeIntervalOffsets().length-2 ||
			startIdx > endIdx)
			throw new IllegalArgumentException("start index/end index supplied values are invalid");		
		
		_centerpoint			= other._centerpoint == null? null: new XYPoint(other._centerpoint);
		_majorAxisRotationAzimuth = other._majorAxisRotationAzimuth;
		_xScale					= other._xScale;
		_yScale					= other._yScale;
		_axisRatio				= other._axisRatio;
		_ellipseCount			= other._ellipseCount;			
		_pointsPerEllipse		= other._pointsPerEllipse == null? null: Arrays.copyOf(other._pointsPerEllipse, other._pointsPerEllipse.length);
		_ellipseTags			= other._ellipseTags == null? null: Arrays.copyOf(other._ellipseTags, other._ellipseTags.length);
		_ellipseArea			= other._ellipseArea == null? null: Arrays.copyOf(other._ellipseArea, other._ellipseArea.length);
		_ellipseRadii			= other._ellipseRadii == null? null: Arrays.copyOf(other._ellipseRadii, other._ellipseRadii.length);
		// Takes endIdx-startIdx+2 offsets for endIdx-startIdx+1 values. For example, offsets
		// [0,10,20,30,40] with startIdx 1 and endIdx 2 give [10,20,30].
		_timeIntervalOffsetsMs	= other._timeIntervalOffsetsMs == null? null: Arrays.copyOfRange(other._timeIntervalOffsetsMs, startIdx, endIdx+2);
		_ellipseValues			= other._ellipseValues == null? null: new double[other._ellipseValues.length][];
		_startTime				= other._startTime == null? null: new Date(other._startTime.getTime());
		_endTime				= other._endTime == null? null : new Date(other._endTime.getTime());  
		
		// When the slice does not begin at offset zero, the start time moves forward by the first
		// offset and every offset is reduced by it. In the example, the start moves 10 ms later
		// and the offsets become [0,10,20].
		if (_timeIntervalOffsetsMs != null && _timeIntervalOffsetsMs.length > 0 && _timeIntervalOffsetsMs[0] > 0 && _startTime != null) {	// all time values were for given start time
			if (_startTime != null) _startTime = new Date(_startTime.getTime() + _timeIntervalOffsetsMs[0]);
			long offset = _timeIntervalOffsetsMs[0];
			for (int i = 0; i < _timeIntervalOffsetsMs.length; ++i) _timeIntervalOffsetsMs[i] -= offset;
		}
		// The end time is derived from the rebased last offset, not copied from other.
		if (_startTime != null) _endTime = new Date(_startTime.getTime() + _timeIntervalOffsetsMs[_timeIntervalOffsetsMs.length-1]);
		
		if (_ellipseValues != null) {
			// The z range becomes the minimum and maximum of each ellipse's total over the copied
			// intervals, not of single values.
			_zRange = new MinMaxRange(Double.MAX_VALUE, Double.MIN_VALUE);
			for (int i = 0; i < _ellipseValues.length; ++i) {
				// Each row is sliced to value positions startIdx through endIdx; a row of
				// [5,7,9,11] with indices 1 and 2 gives [7,9] and a total of 16.
				_ellipseValues[i] = Arrays.copyOfRange(other._ellipseValues[i], startIdx, endIdx+1);
				double value = _ellipseValues[i][0];
				for (int j = 1; j < _ellipseValues[i].length; ++j) value += _ellipseValues[i][j];
				if (_zRange.getMin() > value) _zRange.setMin(value);
				if (_zRange.getMax() < value) _zRange.setMax(value);
			}
		}
		
		_latLonRange = other._latLonRange == null? null: new MinMaxBoxLL(other.getLatLonRange());	// todo: fix this with time range??
		_xyRange	 = other._xyRange == null? null: new MinMaxBox(other._xyRange);		// dtto
		_dataTypeCode = other._dataTypeCode;
		_dataType	= other._dataType;
		_dataOrigin	= other._dataOrigin;
		_title		= other._title;	
	}
	
	/**
	 * Returns true when other is interchangeable with this one: same geometry within Epsilon, same
	 * per-ellipse sizes and tags, lat/lon range within 100*Epsilon, and equal type code and
	 * strings. Values, times, xy range and z range are not compared.
	 */
	@Override
	public boolean isReusable(ITinEllipseMetaData otherOrig) {
		// must be able to be tested for equality
		
		if (!(otherOrig instanceof TinEllipseMetaDataBase)) return false;
		TinEllipseMetaDataBase other = (TinEllipseMetaDataBase)otherOrig;
		
		if (_centerpoint == null? other._centerpoint != null: !_centerpoint.isPointEqual(other._centerpoint, Epsilon))	// todo: rethink ll precision here
			return false;
		if (Math.abs(_majorAxisRotationAzimuth - other._majorAxisRotationAzimuth)  > Epsilon)
			return false;
		if (Math.abs(_xScale - other._xScale) >	Epsilon)
			return false;
		if (Math.abs(_yScale - other._yScale) > Epsilon)
			return false;
		if (Math.abs(_axisRatio - other._axisRatio) > Epsilon)
			return false;
		if (_ellipseCount != other._ellipseCount)
			return false;

		// other is validated before its per-ellipse arrays are indexed by this object's
		// _ellipseCount, which at this point equals other's count.
		if (!other.validate()) {
			return false;
		}
		for (int i = 0; i < _ellipseCount; ++i) {
			if (_pointsPerEllipse[i] != other._pointsPerEllipse[i])
				return false;
			if (_ellipseTags[i] == null? other._ellipseTags[i] != null: !_ellipseTags[i].equals(other._ellipseTags[i]))
				return false;
			if (Math.abs(_ellipseArea[i] - other._ellipseArea[i]) > Epsilon)
				return false;
			if (Math.abs(_ellipseRadii[i] - other._ellipseRadii[i]) > Epsilon)	// todo: scale the epsilon?
				return false;
		}
		
		// note, not checking values, the ctor clones these because there may be a time offset..
		
		if (_latLonRange == null? other._latLonRange != null: !_latLonRange.equals(other.getLatLonRange(), Epsilon * 100))
			return false;

		if (_dataTypeCode != other._dataTypeCode)
			return false;
		if (_dataType == null? other._dataType != null: !_dataType.equals(other._dataType))
			return false;
		if (_dataOrigin == null? other._dataOrigin != null: !_dataOrigin.equals(other._dataOrigin))
			return false;
		if (_title == null? other._title != null: !_title.equals(other._title))
			return false;		// Title

		return true;
	}
	/**
	 * Reads fields in exactly the order writeMetaData writes them, replacing every field except
	 * the storage object and grid type. Each count is checked against the bytes left in the stream
	 * before its array is allocated, and the result must pass validate or an exception is thrown.
	 */
	public void readMetaData(RandomAccessFile fileStream) throws Exception{	
		this._centerpoint = new XYPoint(fileStream.readDouble(), fileStream.readDouble());
		this._majorAxisRotationAzimuth = fileStream.readDouble();
		this._xScale = fileStream.readDouble();
		this._yScale = fileStream.readDouble();
		this._axisRatio = fileStream.readDouble();
		// Allows 4 bytes per ellipse, the size of the int that each ellipse adds to the
		// points-per-ellipse block.
		this._ellipseCount = readCount(fileStream, 4);
		
	// start of the ellipse data sizes
		this._pointsPerEllipse = new int[_ellipseCount];
		fileStream.readInt(_pointsPerEllipse, 0, _pointsPerEllipse.length);
		this._ellipseTags = new String[_ellipseCount];
		for (int i = 0; i < _ellipseTags.length; ++i) {
			// Each tag is an int byte count followed by that many bytes, which ConversionHelper
			// turns into a String.
			int strlen = readCount(fileStream, 1);
			byte[] b = fileStream.readBytes(strlen);	// this version of readBytes returns an array
			_ellipseTags[i] = ConversionHelper.stringFromCString(b);
		}
		_ellipseArea = new double[_ellipseCount];
		fileStream.readDouble(_ellipseArea, 0, _ellipseArea.length);
		_ellipseRadii = new double[_ellipseCount];
		fileStream.readDouble(_ellipseRadii, 0, _ellipseRadii.length);
		
	// start of the ellipse values over time
		int timeIntervalCount = readCount(fileStream, 8);
		if (timeIntervalCount < 1) throw new Exception("Metadata is invalid");
		this._timeIntervalOffsetsMs = new long[timeIntervalCount];
		fileStream.readLong(_timeIntervalOffsetsMs, 0, this._timeIntervalOffsetsMs.length);
		// Uses long arithmetic so that a large count times row length cannot overflow int before
		// being compared with the remaining bytes.
		if ((long)_ellipseCount * (timeIntervalCount - 1) * 8 > fileStream.length() - fileStream.getFilePointer())
			throw new Exception("Metadata is invalid");
		// Allocated as [ellipse][offsets-1], so a single offset yields empty rows.
		this._ellipseValues = new double[_ellipseCount][timeIntervalCount-1];	// 1 less than time stamps
		for (int i = 0; i < _ellipseCount; ++i)
			fileStream.readDouble(_ellipseValues[i], 0, _ellipseValues[i].length);

		// Consumes the four lat/lon extent doubles and then the four xy extent doubles in the
		// order writeMetaData emits them.
		ILatLonPoint ll = new LatLonPoint(fileStream.readDouble(), fileStream.readDouble());
		ILatLonPoint ur = new LatLonPoint(fileStream.readDouble(), fileStream.readDouble());
		this._latLonRange = new MinMaxBoxLL(ll, ur);
		
		IXYPoint llxy = new XYPoint(fileStream.readDouble(), fileStream.readDouble());
		IXYPoint urxy = new XYPoint(fileStream.readDouble(), fileStream.readDouble());
		this._xyRange = new MinMaxBox(llxy, urxy);
		
		this._zRange = new MinMaxRange(fileStream.readDouble(), fileStream.readDouble());
		
		// Holds days then seconds for the start time, then days then seconds for the end time,
		// each counted from 1900-01-01 in the default time zone.
		int[] i = new int[4];
		fileStream.readInt(i, 0, 4);
		GregorianCalendar c = new GregorianCalendar(1900, 0, 1);	// Note: Java uses 0 as the beg month
		// Days are added before seconds; a seconds field above 86400 rolls over into the next day.
		c.add(Calendar.DAY_OF_MONTH, i[0]);
		c.add(Calendar.SECOND, i[1]);
		_startTime = new Date(c.getTime().getTime());
		
		c = new GregorianCalendar(1900, 0, 1);
		c.add(Calendar.DAY_OF_MONTH, i[2]);
		c.add(Calendar.SECOND, i[3]);
		_endTime = new Date(c.getTime().getTime());
		
		// Maps the stored int to a DATATYPECODE by its position in values().
		setDataTypeCode(fileStream.readInt());

		// The data type, origin and title each follow the same int length plus bytes layout as the
		// tags.
		int cnt = readCount(fileStream, 1);
		byte[] b = fileStream.readBytes(cnt);
		_dataType = ConversionHelper.stringFromCString(b);	
		cnt = readCount(fileStream, 1);
		b = fileStream.readBytes(cnt);
		_dataOrigin = ConversionHelper.stringFromCString(b);
		cnt = readCount(fileStream, 1);
		b = fileStream.readBytes(cnt);
		_title = ConversionHelper.stringFromCString(b);

		if (!validate())	throw new Exception("Metadata is invalid");
	}
	
	// reads an item count and checks that the items it announces fit in the rest of the file
	private static int readCount(RandomAccessFile fileStream, long bytesPerItem) throws Exception {
		int count = fileStream.readInt();
		// bytesPerItem is a long, so the product is computed in long. For example, 1000 items of 8
		// bytes need 8000 bytes left after the count.
		if (count < 0 || count * bytesPerItem > fileStream.length() - fileStream.getFilePointer())
			throw new Exception("Metadata is invalid");
		return count;
	}
	
	public void writeMetaData(RandomAccessFile fileStream) throws Exception {
		// The arrays must be consistent before anything is written. The start and end times, type
		// code and all three strings must also be non-null, because they are dereferenced below.
		if (!validate()) throw new Exception("Cannot write metadata. Data is invalid");	// todo: explain..
		
		fileStream.writeDouble(_centerpoint.getX());
		fileStream.writeDouble(_centerpoint.getY());
		fileStream.writeDouble(_majorAxisRotationAzimuth);
		fileStream.writeDouble(_xScale);
		fileStream.writeDouble(_yScale);
		fileStream.writeDouble(_axisRatio);
		fileStream.writeInt(_ellipseCount);
				
	// stuff about the ellipses	
		fileStream.writeInt(_pointsPerEllipse, 0, _pointsPerEllipse.length);
		for (int i = 0; i < _ellipseTags.length; ++i) {
			// Writes each tag's toString form, so tags of any type are read back as Strings.
			byte[] b = ConversionHelper.cStringFromString(_ellipseTags[i].toString(), _ellipseTags[i].toString().length());
			fileStream.writeInt(b.length);
			fileStream.writeBytes(b, 0, b.length);
		}
		fileStream.writeDouble(_ellipseArea, 0, _ellipseArea.length);
		fileStream.writeDouble(_ellipseRadii, 0, _ellipseRadii.length);
		
	// start of the ellipse values over time
		fileStream.writeInt(_timeIntervalOffsetsMs.length);
		fileStream.writeLong(_timeIntervalOffsetsMs, 0, _timeIntervalOffsetsMs.length);
		for (int i = 0; i < _ellipseValues.length; ++i)
			fileStream.writeDouble(_ellipseValues[i], 0, _ellipseValues[i].length);
		
		// A missing extent is written as four NaN doubles, so the record length stays the same and
		// the reader stays aligned.
		fileStream.writeDouble(_latLonRange == null? Double.NaN : _latLonRange.min().getLon());
		fileStream.writeDouble(_latLonRange == null? Double.NaN : _latLonRange.min().getLat());
		fileStream.writeDouble(_latLonRange == null? Double.NaN : _latLonRange.max().getLon());
		fileStream.writeDouble(_latLonRange == null? Double.NaN : _latLonRange.max().getLat());
		
		fileStream.writeDouble(_xyRange == null? Double.NaN : _xyRange.min().getX());
		fileStream.writeDouble(_xyRange == null? Double.NaN : _xyRange.min().getY());
		fileStream.writeDouble(_xyRange == null? Double.NaN : _xyRange.max().getX());
		fileStream.writeDouble(_xyRange == null? Double.NaN : _xyRange.max().getY());
		
		fileStream.writeDouble(_zRange == null? Double.NaN : _zRange.getMin());
		fileStream.writeDouble(_zRange == null? Double.NaN : _zRange.getMax());
		
		// dates
		GregorianCalendar gbase = new GregorianCalendar(1900, 0, 1);	// Note: Java uses 0 as the beg month
		GregorianCalendar gt = new GregorianCalendar();
		gt.setTime(getImageBegTime());
		// Each calendar's DST offset is added before the base is subtracted, and the result is
		// whole seconds since 1900-01-01. For example, 90061 seconds gives days 1 and secs 3661.
		long x = (gt.getTimeInMillis() + gt.get(Calendar.DST_OFFSET) - gbase.getTimeInMillis() - gbase.get(Calendar.DST_OFFSET))/1000; // assumes same day-light savings
		// These lines split the seconds into whole days and leftover seconds, the pair that
		// readMetaData adds back in the same order.
		int days = (int)(x/(24 * 60 * 60));
		int secs = (int)(x % (24 * 60 * 60));
		fileStream.writeInt(days);
		fileStream.writeInt(secs);
		
		gt.setTime(getImageEndTime());
		x = (gt.getTimeInMillis() + gt.get(Calendar.DST_OFFSET) - gbase.getTimeInMillis() - gbase.get(Calendar.DST_OFFSET))/1000;
		days = (int)(x/(24 * 60 * 60));
		secs = (int)(x % (24 * 60 * 60));
		fileStream.writeInt(days);
		fileStream.writeInt(secs);
		
		// strings
		fileStream.writeInt(getDataTypeCode().valueAsInt());
		// Like each tag, this string is written as its byte length then its bytes.
		byte[] b = ConversionHelper.cStringFromString(_dataType, _dataType.length());
		fileStream.writeInt(b.length);
		fileStream.writeBytes(b, 0, b.length);	
		b = ConversionHelper.cStringFromString(_dataOrigin, _dataOrigin.length());
		fileStream.writeInt(b.length);
		fileStream.writeBytes(b, 0, b.length);
		b = ConversionHelper.cStringFromString(_title, _title.length());
		fileStream.writeInt(b.length);
		fileStream.writeBytes(b, 0, b.length);
	}

@Override public IXYPoint getCenterpointInStorageUnits() {
	return _centerpoint;
}
@Override public void setCenterpointInStorageUnits(IXYPoint centerpoint) {
	this._centerpoint = centerpoint;
}
@Override public ILatLonPoint getCenterpointInLL() {
	// Projects the stored centre through the subclass's storage-to-lat/lon converter on each call.
	return this._centerpoint.getLatLon(this.getStorageToLLConverter());
}
@Override public void setCenterpointInLL(ILatLonPoint centerpointLL) {
	// Stores the centre in storage units, converting the lat/lon point through LLToXY with
	// longitude first.
	setCenterpointInStorageUnits(getStorageToLLConverter().LLToXY(centerpointLL.getLon(), centerpointLL.getLat()));
}

@Override public double getMajorAxisRotationAzimuth() {
	return _majorAxisRotationAzimuth;
}
@Override public void setMajorAxisRotationAzimuth(double majorAxisRotationAzimuth) {
	this._majorAxisRotationAzimuth = majorAxisRotationAzimuth;
}
@Override public double getMajorAxisRotationCC() {
	// rotation angle in degrees measured counter clockwise
	return Degrees.AzimuthToCC(this._majorAxisRotationAzimuth);	
}
@Override public void setMajorAxisRotationCC(double majorAxisRotationCC) {
	this._majorAxisRotationAzimuth = Degrees.CCToAzimuth(majorAxisRotationCC);
}

@Override public double getXScale() {
	return _xScale;
}
@Override public void setXScale(double scaleX) {
	this._xScale = scaleX;
}
@Override public double getYScale() {
	return _yScale;
}
@Override public void setYScale(double scaleY) {
	this._yScale = scaleY;
}
@Override public double getAxisRatio() {
	return _axisRatio;
}
@Override public void setAxisRatio(double axisRatio) {
	this._axisRatio = axisRatio;
}
@Override public int getEllipseCount() {
	return this._ellipseCount;
}
@Override public int[] getPointsPerEllipse(){ 
	return _pointsPerEllipse;
}
@Override public void setPointsPerEllipse(int[] pointsPerEllipse) throws Exception{ 
	this._pointsPerEllipse = pointsPerEllipse;
}
@Override public Object[] getEllipseTags() { 
	return _ellipseTags;
}
@Override public void setEllipseTags(Object[] ellipseTags) throws Exception{
	this._ellipseTags = ellipseTags;
}
@Override public double[] getEllipseArea() { 
	return _ellipseArea;
}
@Override public void setEllipseArea(double[] ellipseArea) throws Exception{ 
	_ellipseArea = ellipseArea;
}
@Override public double[] getEllipseTrueArea() {
	// get the area if there is a skewed sampling ellipse
	
	if (getMajorAxisRotationCC() == 0 && getXScale() == 1 && getYScale() == 1)
		return getEllipseArea();
	
	// The radii array is newly built on this path, so it can be overwritten in place with areas.
	double[] values = getEllipseTrueRadii(); // get this also because doing it is more complex than radii

	// Computes pi r squared divided by the axis ratio; a true radius of 2 with ratio 2 gives 2 pi,
	// about 6.283.
	for (int i = 0; i < values.length; ++i) values[i] = Math.PI * values[i] * values[i] / getAxisRatio();
	
	return values;
}
@Override public double[] getEllipseRadii(){
	return _ellipseRadii;
}
@Override public void setEllipseRadii(double[] ellipseRadii)  throws Exception{
	_ellipseRadii = ellipseRadii;
}
@Override public double[] getEllipseTrueRadii(){
	// get the radii taking into account any skewed sampling ellipse
	if (getMajorAxisRotationCC() == 0 && getXScale() == 1 && getYScale() == 1)
		return getEllipseRadii();

	// todo: leaving this in storage units..
	
	// set up endpoints of the various ellipse surface radii. Will then use an affine transformation to 
	// move them according to the rotation angle and scale.
	Point2D[] p2d = new Point2D.Double[_ellipseRadii.length];
	// Each radius becomes the point (r, 0), so only the x scale changes its length.
	for (int i = 0; i < p2d.length; ++i) p2d[i] = new Point2D.Double(_ellipseRadii[i], 0);

	AffineTransform t = new AffineTransform();
	t.scale(getXScale(), getYScale()); // don't rotate: won't keep track of which refers to major axis scale
	
	// Transforming in place reuses each point as both source and destination.
	for (int i = 0; i < p2d.length; ++i)  t.transform(p2d[i], p2d[i]);

	t.setToIdentity();
	// The rotation is applied separately after the scale; it turns each point but leaves its
	// distance from the origin unchanged.
	t.rotate(getMajorAxisRotationCC() * Math.PI / 180);
	for (int i = 0; i < p2d.length; ++i)  t.transform(p2d[i], p2d[i]);
	
	double[] radii = new double[_ellipseRadii.length];
	// Each result is the point's distance from the origin. For a radius of 10 with x scale 1.5,
	// the point becomes (15, 0), and its length stays 15 after the rotation.
	for (int i = 0; i < p2d.length; ++i)  radii[i] = Math.sqrt(p2d[i].getX() * p2d[i].getX() + p2d[i].getY() * p2d[i].getY());

	return radii;
}
@Override public long[] getTimeIntervalOffsets() {
	return _timeIntervalOffsetsMs;
}
@Override public double[][] getEllipseValues() {
	return _ellipseValues;
}
@Override public void setEllipseValues(long[] timeIntervalOffsetsMs, double[][] ellipseValues) throws Exception{ 
	// Only the first row is checked here, and null values skip the check. Offsets
	// [0,3600000,7200000] require rows of 2 values.
	if (ellipseValues != null && ellipseValues[0].length != timeIntervalOffsetsMs.length-1)
		throw new Exception("There must be 1 more time value than there are time series values to account for the end time of the last element");
	_timeIntervalOffsetsMs = timeIntervalOffsetsMs; 
	_ellipseValues = ellipseValues;
}

/**
 * Returns false unless the four per-ellipse arrays and the value rows all have _ellipseCount
 * entries and every row is one shorter than the time offsets. It does not check time, extents or
 * strings.
 */
public boolean validate(){
	if (_pointsPerEllipse == null || _ellipseTags == null || _ellipseArea == null || _ellipseRadii == null)
		return false;
	
	if (_pointsPerEllipse.length != _ellipseCount || 
		_ellipseTags.length != _ellipseCount ||
		_ellipseArea.length != _ellipseCount ||
		_ellipseRadii.length != _ellipseCount)
		return false;

	if (_ellipseValues == null || _ellipseValues.length != _ellipseCount)
		return false;
	for (int i = 0; i < _ellipseValues.length; ++i)
		if (_ellipseValues[i].length != this._timeIntervalOffsetsMs.length-1) return false;
	return true;
}

@Override public void copyMetaData(ITINMetaData src) {
	// The assert only runs when assertions are enabled; otherwise a wrong type fails with a
	// ClassCastException on the next line.
	assert(src instanceof TinEllipseMetaDataBase) : "copy derived type error.";
	TinEllipseMetaDataBase other = (TinEllipseMetaDataBase)src;
	_centerpoint			= other._centerpoint == null? null: new XYPoint(other._centerpoint);
	_majorAxisRotationAzimuth = other._majorAxisRotationAzimuth;
	_xScale					= other._xScale;
	_yScale					= other._yScale;
	_axisRatio				= other._axisRatio;
																	// _ellipseCount is not copied; it is initialized by the ctor
	_pointsPerEllipse		= other._pointsPerEllipse == null? null: Arrays.copyOf(other._pointsPerEllipse, other._pointsPerEllipse.length);
	_ellipseTags			= other._ellipseTags == null? null: Arrays.copyOf(other._ellipseTags, other._ellipseTags.length);
	_ellipseArea			= other._ellipseArea == null? null: Arrays.copyOf(other._ellipseArea, other._ellipseArea.length);
	_ellipseRadii			= other._ellipseRadii == null? null: Arrays.copyOf(other._ellipseRadii, other._ellipseRadii.length);
	_timeIntervalOffsetsMs	= other._timeIntervalOffsetsMs == null? null: Arrays.copyOf(other._timeIntervalOffsetsMs, other._timeIntervalOffsetsMs.length);
	// Value rows are copied one by one below, so changing a row in either object does not affect
	// the other.
	_ellipseValues			= other._ellipseValues == null? null: new double[other._ellipseValues.length][];
	if (_ellipseValues != null)
		for (int i = 0; i < _ellipseValues.length; ++i)
			_ellipseValues[i] = Arrays.copyOf(other._ellipseValues[i], other._ellipseValues[i].length);
	
	this._latLonRange = other._latLonRange == null? null: new MinMaxBoxLL(other.getLatLonRange());
	this._xyRange	 = other._xyRange == null? null: new MinMaxBox(other._xyRange);
	this._zRange	= other._zRange == null? null: new MinMaxRange(other.getZRange());
	
	// The storage object and grid type are left as they were.
	_startTime	= other._startTime == null? null: new Date(other._startTime.getTime());
	_endTime	= other._endTime == null? null : new Date(other._endTime.getTime());  
	_dataTypeCode = other._dataTypeCode;
	_dataType	= other._dataType;
	_dataOrigin	= other._dataOrigin;
	_title		= other._title;
}

@Override public abstract TinEllipseMetaDataBase clone();

@Override public int getNumpnt() {
	// Counts one point per ellipse per time interval; 3 ellipses with 24 values each give 72.
	return (_ellipseValues == null || _ellipseValues[0]== null)? 0: _ellipseValues.length * _ellipseValues[0].length;
}
@Override public void setNumpnt(int numpnt) {
	// Does nothing, because the count is always derived from the value arrays.
	; // todo: should throw an error
}
@Override public int getNumtri() {
	throw new UnsupportedOperationException("Not supported yet.");
}
@Override public void setNumtri(int numtri) {
	; // todo: should throw an error
}
@Override public MinMaxBoxLL getLatLonRange() {
	return _latLonRange;
}
@Override public MinMaxRange getZRange() {
	return _zRange;
}
@Override public Date getImageBegTime() {
	return _startTime;
}
@Override public void setImageBegTime(Date startTime) {
	// Stores a copy of the Date, so later changes to the caller's Date do not reach this object;
	// null input throws.
	_startTime = new Date(startTime.getTime());
}
@Override public Date getImageEndTime() {
	return _endTime;
}
@Override public void setImageEndTime(Date endTime) {
	_endTime = new Date(endTime.getTime());
}
@Override public String getDataOrigin() {
	return _dataOrigin;
}
@Override public void setDataOrigin(String dataOrigin) {
	_dataOrigin = dataOrigin;
}

@Override public ITINMetaData.DATATYPECODE getDataTypeCode() {
	return _dataTypeCode;
}

@Override public void setDataTypeCode(ITINMetaData.DATATYPECODE dataTypeCode) {
	_dataTypeCode = dataTypeCode;
}
public void setDataTypeCode(int dataTypeCode) {
	// Uses the int as an ordinal index, so a value outside values() throws
	// ArrayIndexOutOfBoundsException.
	_dataTypeCode = ITINMetaData.DATATYPECODE.values()[dataTypeCode];
}
@Override public String getDataType() {
	return _dataType;
}
@Override public void setDataType(String dataType) {
	_dataType = dataType;
}
@Override public double getEffectiveGageDistance() {
	// Always -1, because this metadata records no gage distance.
	return -1;
}
public void setEffectiveGageDistance(double effectiveGageDistance) {
	//todo: need to implement. Probably this should be a throw
}
public UnitConversion.UNITS getEffectiveGageDistanceUnits() {
	throw new UnsupportedOperationException("Not supported yet.");
}
public void setEffectiveGageDistanceUnits(UnitConversion.UNITS effectiveGageDistanceUnits) {
	throw new UnsupportedOperationException("Not supported yet.");
}
@Override public String getTitle() {
	return _title;
}
@Override public void setTitle(String title){
	_title = title;
}
@Override public int getGageTypeCount() {
	return 0;
}
public void setGageTypeCount(int gageTypeCount) {
	//todo: need to implement. Probably this should be a throw
}

@Override public void updateMetaDataFromGrid(ITINGrid tinGrid) {
	// The hull extent must be computed first, because the ranges below are read from it.
	tinGrid.computeHullExtent(true, false);

	// These calls go to the grid's own metadata object, which may or may not be this one.
	tinGrid.getTINMetaData().setNumpnt(tinGrid.getTinPoints().size());
	tinGrid.getTINMetaData().setNumtri(tinGrid.getTriangles().size());
	
	if (_latLonRange == null) _latLonRange = new MinMaxBoxLL();
	_latLonRange.min().setLonLat(tinGrid.getHullExtentLL().min().getLon(), tinGrid.getHullExtentLL().min().getLat());
	_latLonRange.max().setLonLat(tinGrid.getHullExtentLL().max().getLon(), tinGrid.getHullExtentLL().max().getLat());

	// set storage xyrange
	IXYPoint p1 = getStorageToLLConverter().LLToXY(tinGrid.getHullExtentLL().min().getLon(), tinGrid.getHullExtentLL().min().getLat());
	IXYPoint p2 = getStorageToLLConverter().LLToXY(tinGrid.getHullExtentLL().min().getLon(), tinGrid.getHullExtentLL().max().getLat());
	IXYPoint p3 = getStorageToLLConverter().LLToXY(tinGrid.getHullExtentLL().max().getLon(), tinGrid.getHullExtentLL().min().getLat());
	IXYPoint p4 = getStorageToLLConverter().LLToXY(tinGrid.getHullExtentLL().max().getLon(), tinGrid.getHullExtentLL().max().getLat());
	if (_xyRange == null) _xyRange = new MinMaxBox();
	_xyRange.min().setX(Math.min(p1.getX(), Math.min(p2.getX(), Math.min(p3.getX(), p4.getX()))));
	_xyRange.max().setX(Math.max(p1.getX(), Math.max(p2.getX(), Math.max(p3.getX(), p4.getX()))));
	_xyRange.min().setY(Math.min(p1.getY(), Math.min(p2.getY(), Math.min(p3.getY(), p4.getY()))));
	_xyRange.max().setY(Math.max(p1.getY(), Math.max(p2.getY(), Math.max(p3.getY(), p4.getY()))));
	
	if (_zRange == null) _zRange = new MinMaxRange();
	// The z range is copied from the grid's range, replacing any totals set by the copy
	// constructor.
	getZRange().setMin(tinGrid.getZRange().getMin());
	getZRange().setMax(tinGrid.getZRange().getMax());
}

@Override public void setStorageObject(Object obj) {
	this._storageObject = obj;
}
@Override public Object getStorageObject() {
	return _storageObject;
}

@Override public ITINGrid.GridType getGridType() {
	return _gridType;
}

@Override public void setGridType(ITINGrid.GridType gridType) {
	_gridType = gridType;
}

public Map<String, String> getMetadataDescription() {
	// A LinkedHashMap keeps the entries in the order they are added, so callers get them as a
	// fixed display sequence.
	Map<String, String> map = new LinkedHashMap<String, String>();
	map.put("Read/Write Location", getStorageObject() == null? "": getStorageObject().toString());	
	map.put("Title", getTitle());
	map.put("Data Origin", getDataOrigin());
	map.put("Version", "0x" + Integer.toHexString(getMetaDataVersion()));
	map.put("Data Type", getDataType());
	map.put("Type Code", getDataTypeCode().toString());
	map.put("X-Y Storage Units", getXUnits());
	map.put("Grid Type", getGridType().toString());
	DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HHmm");
	// Both times must be set; the formatter throws on null.
	map.put("Start Time", sdf.format(getImageBegTime()));
	map.put("End Time", sdf.format(getImageEndTime()));
	map.put("Longitude Range", Double.toString(getLatLonRange().min().getLon()) + " - " + Double.toString(getLatLonRange().max().getLon()));
	map.put("Latitude Range", Double.toString(getLatLonRange().min().getLat()) + " - " + Double.toString(getLatLonRange().max().getLat()));
	map.put("Z Range", Double.toString(getZRange().getMin()) + " - " + Double.toString(getZRange().getMax()) + " " + getZUnits());
	map.put("Storage Converter", getStorageToLLConverter().toString());
	map.put("Mesh Point Count", Integer.toString(getNumpnt()));
	map.put("Storm Center (lon/lat)", _centerpoint.getLatLon(getStorageToLLConverter()).toString());
	map.put("Axis Rotation", Double.toString(_majorAxisRotationAzimuth));
	map.put("Scale/Magnification", Double.toString(_xScale));
	map.put("Elliptical Axis Ratio", Double.toString(_axisRatio));

	map.put("Ellipse Count", Integer.toString(_ellipseCount));
	int ppe = 0;
	int lastppe = -1;
	boolean pointsPerEllipseVary = false;
	// Sums the counts and flags when any count differs from the one before it.
	for (int i = 0; i < _pointsPerEllipse.length; ++i) {
		ppe += _pointsPerEllipse[i];
		if (i > 0 && lastppe != _pointsPerEllipse[i]) pointsPerEllipseVary = true;
		lastppe = _pointsPerEllipse[i];
	}
	// Integer division, so [10,10,12] gives 32/3 = 10, labelled as an average.
	ppe /= _pointsPerEllipse.length; // compute average
	
	map.put("Points per Ellipse", Integer.toString(ppe) + (pointsPerEllipseVary? " (average)": ""));
	long lastTimespan = 0; boolean timespansVary = false;
	// Records the last interval length and flags the series when any two adjacent intervals
	// differ.
	for (int i = 1; i < _timeIntervalOffsetsMs.length; ++i) {
		// the first interval has no previous one to compare to
		if (i > 1 && lastTimespan != _timeIntervalOffsetsMs[i] - _timeIntervalOffsetsMs[i-1]) timespansVary = true;
		lastTimespan = _timeIntervalOffsetsMs[i] - _timeIntervalOffsetsMs[i-1];
	}
	map.put("Timespan Count", Integer.toString(_timeIntervalOffsetsMs.length));
	// Divides the last interval by the largest whole duration unit chosen for it, so the increment
	// is shown as a count of that unit. With a single offset, the interval stays 0.
	IDateTimeHelper.DURATIONCHOICES duration = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(lastTimespan);
	lastTimespan /= duration.getMilliseconds();
	
	map.put("Timespan Increment", timespansVary? "varies": Long.toString(lastTimespan) + " " + duration.name());
	
	return map;
}

}
