/*
 * HRAP form of the DSS grid metadata, in which the grid is addressed in cell units: both
 * increments are 1, so the base class's xy boxes and indices are counted in cells. The lat/lon
 * converter is an Lfm built from a fraction derived from the HrapInfo cell size, and the same
 * fraction names the x and y units. Copies made by clone share the converter with their source.
 */
package org.gartarex.mpvtbase.tin.io.dss;

import hec.heclib.grid.GridInfo;
import hec.heclib.grid.HrapInfo;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.util.DssDataObject;

public class TINDssMetaDataHRAP extends TINDssMetaDataBase {

    protected ICoordinateConversion _coordConverter;
    protected final String _xyUnits;
    protected final double _lfmFraction;
   
    public TINDssMetaDataHRAP(DssDataObject dssDataObject, HrapInfo hrapInfo) {
        super(dssDataObject,hrapInfo );        
        // Example: a cell size of 4762.5 gives a fraction of 40 and the units "1/40 LFM"; the
        // units string truncates the fraction to an int, while the converter gets the full value.
        _lfmFraction = 190500.0 / ((HrapInfo) _gridInfo).getCellSize();
        _xyUnits = "1/" + Integer.toString((int) _lfmFraction) + " LFM";
        _coordConverter = new Lfm(_lfmFraction);
    }
    
    public TINDssMetaDataHRAP(TINDssMetaDataHRAP tinMetaDataHrap) {
        super(tinMetaDataHrap);
        _lfmFraction = tinMetaDataHrap._lfmFraction;
        _xyUnits = tinMetaDataHrap._xyUnits;
        // the coordinate converter is shared with the source
         _coordConverter = tinMetaDataHrap._coordConverter;
    }

  @Override
    public TINDssMetaDataBase clone() {
        return new TINDssMetaDataHRAP(this);
    }
    
    @Override
    public ITinIo getCompatibleIOObject() {
        return new TinDataFileHRAP();
    }
    
    @Override
    public int getMetaDataVersion() {
        return ITinIo.ImageType.DSS_HRAP.getImageId();
    }

    @Override
    public void setMetaDataVersion(int version) {
        // do nothing
    }

    /**
     * The unit and version setters ignore their input; the units are fixed by the cell size at
     * construction.
     */
    @Override
    public String getXUnits() {
        return _xyUnits;
    }

    @Override
    public void setXUnits(String xUnits) {
        // do nothing
    }

    @Override
    public String getYUnits() {
        return _xyUnits;
    }

    @Override
    public void setYUnits(String yUnits) {
        // do nothing
    }

    /**
     * Overrides the base class's cell-size increments, so xy coordinates in the base class are
     * cell indices.
     */
    @Override
    public double getXIncrement() {
        // increment always 1 in hrap space
        return 1;
    }

    @Override
    public double getYIncrement() {
        // increment is always 1 in hrap space
        return 1;
    }
    @Override
    public ICoordinateConversion getStorageToLLConverter() {
        return _coordConverter;
    }

    @Override
    public void setStorageToLLConverter(ICoordinateConversion storageToLLConverter) {
        // The type check is an assert, so it only applies when assertions are enabled.
        assert storageToLLConverter instanceof Lfm : "invalid coord converter";
        _coordConverter = storageToLLConverter; 
    }

    @Override
    public GridInfo getGridInfoCopy() {
        // Builds a new HrapInfo from the current GridInfo, including any times and cell info
        // written back into it.
        return new HrapInfo((HrapInfo)_gridInfo);
    }
}
