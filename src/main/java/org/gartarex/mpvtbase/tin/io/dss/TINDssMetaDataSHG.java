/*
 * Holds the metadata for a DSS grid stored in the SHG Albers equal-area projection. It supplies
 * the grid's units, the matching file reader, and a cached converter from stored coordinates to
 * latitude/longitude. The converter's unit setting comes from the stored projection units, but its
 * projection parameters are fixed SHG values. getGridInfoCopy builds a new AlbersInfo from
 * _gridInfo on every call, so the unit getters and the converter each work from a fresh copy. A
 * clone shares its converter instance with the original.
 */
package org.gartarex.mpvtbase.tin.io.dss;

import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.EarthEllipsoid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;

public class TINDssMetaDataSHG extends TINDssMetaDataBase {
	/**
	 * Cached converter that stays null until getStorageToLLConverter builds it or
	 * setStorageToLLConverter assigns one.
	 */
	ICoordinateConversion _coordConverter = null;
	
	public TINDssMetaDataSHG(DssDataObject dssDataObject, AlbersInfo albersInfo) {
		super(dssDataObject, albersInfo);
	}

	public TINDssMetaDataSHG(TINDssMetaDataSHG tinMetaDataShg) {
		super (tinMetaDataShg);
	}

	@Override
	public TINDssMetaDataBase clone() {
		TINDssMetaDataSHG newMetaData = new TINDssMetaDataSHG(this);
		// The copy constructor only calls the base class, so the cached converter is carried over
		// here and the clone refers to the same instance.
		newMetaData._coordConverter = this._coordConverter;
		
		return newMetaData;
	}


	@Override
	public ITinIo getCompatibleIOObject() {
		return new TinDataFileSHG();
	}

	@Override
	public int getMetaDataVersion() {
		// Reports the DSS_SHG image id as the metadata version.
		return ITinIo.ImageType.DSS_SHG.getImageId();
	}

	@Override
	public void setMetaDataVersion(int version) {
		
	}

	@Override
	public String getXUnits() {
		// X and Y units both come from the single projection-units string, so the two getters
		// always return the same value.
		return ((AlbersInfo)this.getGridInfoCopy()).getProjectionUnits();
	}

	@Override
	public void setXUnits(String xUnits) {
		
	}

	@Override
	public String getYUnits() {
		return ((AlbersInfo)this.getGridInfoCopy()).getProjectionUnits();
	}

	@Override
	public void setYUnits(String yUnits) {
		
	}
	
	/**
	 * Returns the converter FROM the SHG Albers Equal Area projection
	 * To Lat / Long, using the fixed SHG projection parameters.
	 */
	@Override
	public final ICoordinateConversion getStorageToLLConverter()
	{
		if (_coordConverter == null)
		{

			// getXYUnits turns an empty units string into METERS before it is translated into the
			// converter's unit setting.
			ICoordinateConversion.UNITTRANSLATION projUnits = ICoordinateConversion.UNITTRANSLATION.unitTranslationFromUnits(this.getXYUnits());
			
			AlbersInfo ai = (AlbersInfo)this.getGridInfoCopy();
			// A stored origin other than -96 / 23 is only logged, and the converter below still
			// uses the fixed values.
			if (ai.getCentralMeridian() != -96 || ai.getLatitudeOfProjectionOrigin() != 23)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Warning. The SHG Albers coordinate transforms for central longitude and latitude were not used Lon: " + ai.getCentralMeridian() + "   Lat: " + ai.getLatitudeOfProjectionOrigin() + ". Expecting values of -96 and 23 resp." );
			}
			
			// The converter is built from constants, so any parameters stored in the grid info are
			// ignored. It is created once and reused until setStorageToLLConverter replaces it.
			_coordConverter = new AlbersEqualArea(EarthEllipsoid.NAD83, -96, 23, 29.5, 45.5, 0, 0, projUnits);
		}
		return _coordConverter;
	}

	@Override
	public void setStorageToLLConverter(ICoordinateConversion storageToLLConverter) {
		// The type check runs only when assertions are enabled, so without -ea any converter is
		// stored.
		assert(storageToLLConverter instanceof AlbersEqualArea): "invalid coord converter";
		_coordConverter = storageToLLConverter;
	}
	
	public UnitConversion.UNITS getXYUnits()
	{
		String sUnits = this.getXUnits();
		// An empty units string falls back to METERS, so UnitsFromString never receives an empty
		// string.
		if (sUnits.isEmpty()) {
			sUnits = "METERS";
			Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Warning. The SHG Units string read from DSS path was empty. Defaulting to METERS" );
		}
		
		return UnitConversion.UNITS.UnitsFromString(sUnits);
	}

	@Override
	public GridInfo getGridInfoCopy() {
		// copy of the stored grid info, with the coordinates of grid cell zero
		// set to 0.0 rather than taken from the stored grid info
		
		
		AlbersInfo aiOrig = (AlbersInfo)_gridInfo;
		
		// A new object is built on each call, so callers can change the copy without affecting the
		// stored grid info.
		AlbersInfo ai = new AlbersInfo();
		ai.setCentralMeridian(aiOrig.getCentralMeridian());
		ai.setLatitudeOfProjectionOrigin(aiOrig.getLatitudeOfProjectionOrigin());
		ai.setStandardParallels(aiOrig.getFirstStandardParallel(), aiOrig.getSecondStandardParallel());
		ai.setFalseEastingAndNorthing(aiOrig.getFalseEasting(), aiOrig.getFalseNorthing());
		ai.setCellInfo(aiOrig.getLowerLeftCellX(), aiOrig.getLowerLeftCellY(), aiOrig.getNumberOfCellsX(), aiOrig.getNumberOfCellsY(), aiOrig.getCellSize());
		ai.setCoordOfGridCellZero(0, 0);

		ai.setProjectionDatum(aiOrig.getProjectionDatum());
		ai.setProjectionUnits(aiOrig.getProjectionUnits());
		ai.setDataUnits(aiOrig.getDataUnits());
		ai.setDataType(aiOrig.getDataType());
		ai.setGridTimes(aiOrig.getStartTime(), aiOrig.getEndTime());

		return ai;
	}
}
