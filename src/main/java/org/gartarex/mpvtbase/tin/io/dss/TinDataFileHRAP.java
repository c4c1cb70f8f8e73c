/*
 * Reads HRAP-projected DSS grid records into a TIN grid. The record at the DssDataObject path is
 * accepted only when it is a GridContainer whose grid info has the DSS_HRAP type id and is an
 * HrapInfo. Its metadata is then wrapped in TINDssMetaDataHRAP and the mesh is built by the base
 * class.
 */
package org.gartarex.mpvtbase.tin.io.dss;

import hec.heclib.dss.HecDss;
import hec.heclib.grid.HrapInfo;
import hec.io.DataContainer;
import hec.io.GridContainer;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtbase.tin.primitives.TRNGrid;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.util.DssDataObject;

public class TinDataFileHRAP extends TinDataFileBase {

	

	@Override
	public ITINGrid readMeshInternal(boolean makContigs, boolean triangulate,
			HecDss dssFile, DssDataObject dssDataObject) throws Exception {
		
	    DataContainer dssData = (DataContainer)dssFile.get(dssDataObject.getDssPath());
	    
	    //verify that we have a GridContainer with a Hrap projection
	    if (dssData instanceof GridContainer) {
	    	GridContainer gridContainer = (GridContainer)dssData;
	    	
	    	// Both the numeric grid type and the HrapInfo class must match, otherwise
	    	// gridTypeMismatch is thrown. A record that is not a GridContainer gives
	    	// unrecognizedGridType instead.
	    	if (gridContainer.getGridInfo().getGridType() == ITinIo.ImageType.DSS_HRAP.getImageId() 
	    			&& gridContainer.getGridInfo() instanceof HrapInfo) {  //HRAP projection
	    				    		
	    		TINDssMetaDataHRAP metaData = new TINDssMetaDataHRAP(dssDataObject, (HrapInfo) gridContainer.getGridInfo());
	    		return createMesh(makContigs, triangulate, metaData, (GridContainer) dssData);

	    	}
	    	else {
	    		throw new Exception(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.dss.gridTypeMismatch"));
	    	}
	    }
	    else {
	    	throw new Exception(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.dss.unrecognizedGridType"));
	    }
	}

	@Override
	public ITINGrid getTINGrid() {
		// A new TRNGrid is returned on each call, so every read fills its own grid.
		return new TRNGrid();
	}



}
