/*
 * Carries the result of overlaying one map polygon with a TIN: the coordinate conversion used, map
 * and object ids, a metadata map, geometry data for the TIN-polygon union and for the raw polygon,
 * per-segment geometry lists, a message and error flag, z units and a date range. Most accessors
 * store and return references directly. The copy constructor copies the metadata map, both
 * geometry objects and the dates, but it does not copy the segment lists; the copy's lazy getters
 * give it empty lists. The DSS path methods read and write entries in the metadata map.
 */
package org.gartarex.mpvtutil.geometry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IPolygonTinOverlapContainer;
import org.gartarex.mpvtutil.util.GeoDataHelper;
import org.gartarex.mpvtutil.util.UnitConversion;

public class PolygonTinOverlapContainer implements IPolygonTinOverlapContainer {

	private ICoordinateConversion				_cc = null;
	private Object 								_mapIdentifier = null;
	/**
	 * -1 is the value an instance keeps until an id is set.
	 */
	private int 								_mapObjectId = -1;
	private Map<String, Object> 				_polygonMetaData = null;
	private PolygonGeometryData 				_tinPolyUnionGeometryData = null;
	private PolygonGeometryData 				_rawPolygonGeometryData = null;
	private String 								_message = null;
	private boolean 							_errorsEncountered = false;
	/**
	 * Starts as unknown until a caller sets the z units.
	 */
	private UnitConversion.UNITS 				_zUnits = UnitConversion.UNITS.unknown;
	private Date 								_startDate = null;
	private Date 								_endDate = null;
	private List<PolygonGeometryData> 			_tinPolyUnionGeometrySegmentData = null;
	private List<PolygonGeometryData> 			_rawPolygonGeometrySegmentData = null;


	public PolygonTinOverlapContainer() {
	}


	/**
	 * that must have non-null metadata and both non-null geometry data, because all three are
	 * dereferenced here; null dates are allowed.
	 */
	public PolygonTinOverlapContainer(IPolygonTinOverlapContainer that) {
		_cc = that.getCoordinateSystemUsed();
		_mapIdentifier = that.getMapIdentifier();
		_mapObjectId = that.getMapObjectId();
		// A new map is filled from the source, so keys added to either container later stay
		// separate, while the values themselves are shared.
		_polygonMetaData = new HashMap<String, Object>(that.getPolygonMetaData().size());
		_polygonMetaData.putAll(that.getPolygonMetaData());
		_tinPolyUnionGeometryData = new PolygonGeometryData(that.getTinPolyUnionGeometryData());
		_rawPolygonGeometryData = new PolygonGeometryData(that.getRawPolygonGeometryData());
		_message = that.getMessage();
		_errorsEncountered = that.isErrorsEncountered();
		_zUnits = that.getZUnits();
		// Dates are copied by time value, so changing the source's Date objects later does not
		// change this copy.
		_startDate = that.getStartDate() == null ?  null : new Date(that.getStartDate().getTime());
		_endDate = that.getEndDate() == null ?  null : new Date(that.getEndDate().getTime());
	}


	@Override
	public ICoordinateConversion getCoordinateSystemUsed() {
		return _cc;
	}

	@Override
	public void setCoordinateSystemUsed(ICoordinateConversion coordinateSystemUsed) {
		_cc = coordinateSystemUsed;
	}

	@Override
	public Object getMapIdentifier() {
		return _mapIdentifier;
	}

	@Override
	public void setMapIdentifier(Object mapIdentifier) {
		_mapIdentifier = mapIdentifier;
	}

	@Override
	public int getMapObjectId() {
		return _mapObjectId;
	}

	@Override
	public void setMapObjectId(int mapObjectId) {
		_mapObjectId = mapObjectId;
	}

	@Override
	public Map<String, Object> getPolygonMetaData() {
		return _polygonMetaData;
	}

	@Override
	public void setPolygonMetaData(Map<String, Object> polygonMetaData) {
		_polygonMetaData = polygonMetaData;
	}

	@Override
	public PolygonGeometryData getTinPolyUnionGeometryData() {
		return _tinPolyUnionGeometryData;
	}

	@Override
	public void setTinPolyUnionGeometryData(PolygonGeometryData tinPolyUnionGeometryData) {
		_tinPolyUnionGeometryData = tinPolyUnionGeometryData;
	}

	@Override
	public PolygonGeometryData getRawPolygonGeometryData() {
		return _rawPolygonGeometryData;
	}

	@Override
	public void setRawPolygonGeometryData(PolygonGeometryData rawPolygonGeometryData) {
		_rawPolygonGeometryData = rawPolygonGeometryData;
	}

	@Override
	public List<PolygonGeometryData> getTinPolyUnionGeometrySegmentData() {
		// Created on first access so callers can always add to the result, even after a setter has
		// stored null.
		if (_tinPolyUnionGeometrySegmentData == null) {
			_tinPolyUnionGeometrySegmentData = new ArrayList<>();
		}
		return _tinPolyUnionGeometrySegmentData;
	}

	@Override
	public void setTinPolyUnionGeometrySegmentData(List<PolygonGeometryData> tinPolyUnionGeometrySegmentData) {
		_tinPolyUnionGeometrySegmentData = tinPolyUnionGeometrySegmentData;
	}

	@Override
	public List<PolygonGeometryData> getRawPolygonGeometrySegmentData() {
		if (_rawPolygonGeometrySegmentData == null) {
			_rawPolygonGeometrySegmentData = new ArrayList<>();
		}
		return _rawPolygonGeometrySegmentData;
	}


	@Override
	public void setRawPolygonGeometrySegmentData(List<PolygonGeometryData> rawPolygonGeometrySegmentData) {
		_rawPolygonGeometrySegmentData = rawPolygonGeometrySegmentData;
	}

	@Override
	public void setMessage(String message) {
		_message = message;
	}

	@Override
	public String getMessage() {
		return _message;
	}

	@Override
	public void setErrorsEncountered(boolean errorsEncountered) {
		_errorsEncountered = errorsEncountered;
	}

	@Override
	public boolean isErrorsEncountered() {
		return _errorsEncountered;
	}


	@Override
	public void setZUnits(UnitConversion.UNITS zUnits) {
		_zUnits = zUnits;
	}


	@Override
	public UnitConversion.UNITS getZUnits() {
		return _zUnits;
	}


	@Override
	public Date getStartDate() {
		return _startDate;
	}


	@Override
	public void setStartDate(Date startDate) {
		// Stores the caller's Date object, so changes the caller makes to it afterwards show
		// through getStartDate.
		_startDate = startDate;
	}


	@Override
	public Date getEndDate() {
		return _endDate;
	}


	@Override
	public void setEndDate(Date endDate) {
		_endDate = endDate;
	}


	@Override
	public String[] getDssPath(boolean explicitOnly, long durationMs) {
		// The path is built by GeoDataHelper from the metadata map, the object id and the map
		// identifier.
		return GeoDataHelper.getDssPath(explicitOnly, durationMs, this.getPolygonMetaData(), this.getMapObjectId(), this.getMapIdentifier());
	}


	@Override
	public void setDssPathPart(IGeoData.DSSPATHPART pathpart, String value) {

		Map<String, Object> polygonMetaData = this.getPolygonMetaData();
		// The no-argument constructor leaves the metadata null, so path parts set before
		// setPolygonMetaData are silently dropped.
		if (polygonMetaData!=null) {
			// The part is stored under the enum's string form, in the same map that getDssPath
			// reads.
			polygonMetaData.put(pathpart.toString(), value);
		}
	}


}
