/*
 * Reads and writes TIN grids as HEC-DSS gridded records. readMesh chooses a path from its argument
 * types: a DssDataObject alone opens and closes the file, a HecDss with a DssDataObject reads from
 * an already open file, and metadata with a GridContainer builds the mesh directly. Subclasses
 * read the record in readMeshInternal and supply an empty grid through getTINGrid. createMesh
 * fills that grid using convertToTinPoints. writeMesh accepts only regular XY grids and writes
 * each point's Z value into a flat float array that is stored in the open file.
 */
package org.gartarex.mpvtbase.tin.io.dss;

import hec.data.Units;
import hec.heclib.dss.HecDss;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.io.DataContainer;
import hec.io.GridContainer;

import java.util.ArrayList;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.TRNPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;

public abstract class TinDataFileBase implements ITinIo {

	@Override
	public ITINGrid readMesh(boolean makContigs, boolean triangulate,
			Object... obj) throws Exception {
		// The argument count and types select the case, and any other combination throws the
		// unrecognizedArgumentType message.
		if (obj.length == 1 && obj[0] instanceof DssDataObject) {
			return this.readMeshInternal(makContigs, triangulate, (DssDataObject)obj[0]);
		}
		else if (obj.length == 2 && obj[0] instanceof HecDss && obj[1] instanceof DssDataObject) {
			return this.readMeshInternal(makContigs, triangulate, (HecDss)obj[0], (DssDataObject)obj[1]);
		}
		else if (obj.length == 2 && obj[0] instanceof ITRNMetaData && obj[1] instanceof GridContainer) {
			return this.createMesh(makContigs, triangulate, (ITRNMetaData)obj[0], (GridContainer)obj[1]);
		}
		else {
			throw new Exception(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.dss.unrecognizedArgumentType"));
		}
	}
	
	public ITINGrid readMeshInternal(boolean makContigs, boolean triangulate, DssDataObject dssDataObject) throws Exception {

		HecDss dssFile = null;
		try {			
			// The file is opened here and released with done() in the finally block, even when
			// reading throws.
			dssFile = HecDss.open(dssDataObject.getDssFileName(), true);
			return readMeshInternal(makContigs, triangulate,dssFile, dssDataObject);
		}
		finally {
			if (dssFile != null) {
				dssFile.done();
			}
		}		
	}
	
	/**
	 * Reads from a file the caller has already opened, and the caller stays responsible for
	 * closing it.
	 */
	public abstract ITINGrid readMeshInternal(boolean makContigs, boolean triangulate, HecDss dssFile,
			DssDataObject dssDataObject) throws Exception;
	
	protected abstract ITINGrid getTINGrid();
	


	
	 public ITINGrid createMesh(boolean makContigs, boolean triangulate, ITRNMetaData tinMetaData, GridContainer dssData) throws Exception {
		 		 		 
		 ITINGrid tinGrid = this.getTINGrid();
		 
		 // The metadata is attached before the points are set, and its row/column layout drives
		 // convertToTinPoints.
		 tinGrid.setTINMetaData(tinMetaData);
		 tinGrid.setGridZUnits(UnitConversion.UNITS.UnitsFromString(Units.getBestMatch(tinMetaData.getZUnits())));  //use hec.Units class here to convert to an abbreviated format
		 ArrayList<ITINPoint> tinPoints = convertToTinPoints(tinMetaData, dssData);
	     tinGrid.setTinPoints(tinPoints, makContigs, triangulate);	     
	     
	     return tinGrid;
	 }
	

	@Override
	public boolean writeMesh(ITINGrid tinGrid, Object... obj) throws Exception {
		if (obj.length == 2 && obj[0] instanceof HecDss && obj[1] instanceof DssDataObject) {
			
			// Checked before any metadata is changed, so a rejected grid leaves its metadata
			// untouched.
			if (tinGrid.getTINMetaData().getGridType() != ITINGrid.GridType.RegularXYGrid) {
				//only regular XY grids can be saved to a dss file
				throw new Exception(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.dss.unsupportedGridType"));
			}
			
			HecDss dssFile = (HecDss) obj[0];
			DssDataObject dssDataObject = (DssDataObject)obj[1];
			TINDssMetaDataBase metaData = (TINDssMetaDataBase)tinGrid.getTINMetaData();

			//copy information from tinGrid to the metaData object
			metaData.updateMetaDataFromGrid(tinGrid);
			metaData.updateGridInfoFromMetaData();

			try {
				// The record path is built from the image begin and end times.
				String newPath = dssDataObject.createDssPathForDates(
						metaData.getImageBegTime(), metaData.getImageEndTime());

				DataContainer dssData = null;

				GridContainer gridContainer = null;
				GridInfo newGridInfo = metaData.getGridInfoCopy();
				// The array holds one float per cell, so a 3 x 4 grid gets 12 floats. The
				// assertion, which runs only with -ea, expects exactly one TIN point per cell.
				GridData newGridData = new GridData(new float[newGridInfo.getNumberOfCellsX() * newGridInfo.getNumberOfCellsY()], newGridInfo);

				gridContainer = new GridContainer();
				gridContainer.gridData = newGridData;
				gridContainer.fullName = newPath;
				gridContainer.fileName = dssDataObject.getDssFileName();
				gridContainer.modified = true;

				//copy the data points in from the tin grid to the dss gridContainer
				assert(gridContainer.gridData.getData().length == tinGrid.getTinPoints().size()): "array bounds issue";				
				for (int i = 0; i < tinGrid.getTinPoints().size(); i++) {

					// Deleted points are written as the metadata's missing value cast to float,
					// and all other points as their Z value.
					if (tinGrid.getTinPoints().get(i).isDeleted()) {
						gridContainer.gridData.getData()[i] = (float)metaData.getMissingValue();
					}
					else {
						gridContainer.gridData.getData()[i] = (float)tinGrid.getTinPoints().get(i).getZ();
					}					
				}

				//now that the grid is done, write it out
				gridContainer.getGridInfo().setCompressionMethod(GridInfo.getZlibDeflate());
				dssFile.put(gridContainer);

			} catch (Throwable e) {
				throw e;
			}
		}
		else {
			throw new Exception("Dss Write in TinDataFileBase() must pass a HecDss and DssDataObject as their arguments");
		}

		return true;
	}

	protected ArrayList<ITINPoint> convertToTinPoints(ITRNMetaData tinMetaData,
			GridContainer dssData) throws Exception  {
			
	    assert(tinMetaData instanceof TINDssMetaDataBase): "Error. In TINDataFileBase::ConvertToTinPoints(). metaData is not an instance of TINDssMetaDataBase";

	    ArrayList<ITINPoint> tinPoints;

	    // Pre-filling numpnt empty points lets the loop below set each point by index.
	    tinPoints = new ArrayList<ITINPoint>(tinMetaData.getNumpnt());
	    for (int i = 0; i < tinMetaData.getNumpnt(); i++) 
	    {
	        tinPoints.add(new TRNPoint());
	    }

	    ICoordinateConversion cc = tinMetaData.getStorageToLLConverter();
	    tinMetaData.getXYRange();
	    double z;
	    IXYPoint pnt = new XYPoint();
	    // The index starts at -1 and is incremented before use, so cells are numbered row-major
	    // from 0: with 5 columns, row 1 column 2 gives index 7.
	    int curIdx = -1;
	    for (int curRow = 0; curRow < tinMetaData.getNumberOfRows(); curRow++)
	    {
	        for (int curCol = 0; curCol < tinMetaData.getNumberOfColumns(); curCol++)
	        {
	            curIdx++;
	            // The row and column offsets shift the read into a window of the source grid.
	            z = dssData.getGridData().getValueAt(
	            		curCol + tinMetaData.getColumnOffset(), 
	            		curRow + tinMetaData.getRowOffset());
	            
	            // A cell equal to the metadata missing value or to the fixed sentinel is marked
	            // Missing and given a Z of NaN. Its coordinates are still computed.
	            if (z == tinMetaData.getMissingValue() || z == -3.4028234663852886E38) {
	            	tinPoints.get(curIdx).setPointStatus(ITINPoint.POINTSTATUS.Missing);
	            	z = Double.NaN;
	            }	           

	            // The one XYPoint is reused for every cell. idxToGridVal fills it from the index,
	            // and getLatLon writes the converted position into the TIN point.
	            tinMetaData.idxToGridVal(curIdx, pnt);
	            pnt.getLatLon(cc, tinPoints.get(curIdx));
	            
	            tinPoints.get(curIdx).setZ(z);
	            // Every point read from DSS gets point type 0.
	            tinPoints.get(curIdx).setPointType((short) 0);
	        }
	    }

	    return tinPoints;
	}
}
