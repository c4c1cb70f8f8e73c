package org.gartarex.mpvtbase.tin.io;

import hec.data.Units;
import hec.heclib.dss.HecDss;
import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.grid.HrapInfo;
import hec.heclib.util.Unit;
import hec.io.DataContainer;
import hec.io.GridContainer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataBase;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataHRAP;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataSHG;
import org.gartarex.mpvtbase.tin.io.dss.TinDataFileHRAP;
import org.gartarex.mpvtbase.tin.io.dss.TinDataFileSHG;
import org.gartarex.mpvtbase.tin.io.ellipse.TinEllipseMetaDataBase;
import org.gartarex.mpvtbase.tin.io.external.nws.HRAPBase;
import org.gartarex.mpvtbase.tin.io.external.nws.Netcdf;
import org.gartarex.mpvtbase.tin.io.external.nws.Xmrg;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.primitives.TRNGrid;
import org.gartarex.mpvtbase.tin.spatialUtil.TriangulateTin;
import org.gartarex.mpvtbase.tin.util.TinFileInfo;
import org.gartarex.mpvtutil.gui.StartTimeEndTimePanel;
import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.FileNameMatcher;
import org.gartarex.mpvtutil.util.ServicesContainer;
import org.gartarex.mpvtutil.util.TimeSpanSorter;
import org.gartarex.mpvtutil.util.TimeSpanSorter.TimeSpanObject;
import org.gartarex.mpvtutil.util.UnitConversion;

import rma.util.RpnFunction;


public class TINFactory {

	/**
	 * Writes the TIN header file. destination object can be a String or a RandomAccessFile object
	 * @param tinHeader MPVT TIN Meta data object
	 * @param obj destination object
	 * @return true if successfully wrote
	 * @throws Exception
	 */
	public static boolean writeTinHeader(ITINMetaData tinHeader, Object ... obj) throws Exception {
		// Exactly one destination is accepted, a file name or an open stream. Anything else throws
		// UnsupportedOperationException.
		if (obj.length == 1 && obj[0] instanceof String) {
			return writeTinHeader(tinHeader, (String)obj[0]);
		} else if (obj.length == 1 && obj[0] instanceof RandomAccessFile) {
			return writeTinHeader(tinHeader, (RandomAccessFile)obj[0]);
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Writes the TIN header file.
	 * @param tinHeader MPVT TIN meta data object
	 * @param filename file to write to
	 * @return true if successfully wrote
	 * @throws Exception
	 */
	public static boolean writeTinHeader(ITINMetaData tinHeader, String filename) throws Exception {
		RandomAccessFile fileStream = null;
		try {
			// Opened for read/write and always closed here, even if writing fails.
			fileStream = new RandomAccessFile(filename, "rw");
			return writeTinHeader(tinHeader, fileStream);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
	}
	
	/**
	 * Writes the TIN header file.
	 * @param tinHeader MPVT TIN meta data object
	 * @param fileStream stream to write to
	 * @return true if successfully wrote
	 * @throws Exception
	 */
	public static boolean writeTinHeader(ITINMetaData tinHeader, RandomAccessFile fileStream) throws Exception {
		// Header types not listed are not written, and false is returned.
		if (tinHeader instanceof TINDataFileHeaderBase) {
			((TINDataFileHeaderBase)tinHeader).writeMetaData(fileStream);
			return true;
		} else if (tinHeader instanceof TinEllipseMetaDataBase) {
			((TinEllipseMetaDataBase)tinHeader).writeMetaData(fileStream);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads TIN header metadata
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param obj source object (may be a filename or a dss object)
	 * @return returns null if unsuccessful
	 * @throws Exception
	 */
	public static ITINMetaData readTINHeader(String zUnitsRequested, Object obj) throws Exception {
		ITINMetaData tinHeader = null;
		// Sources other than a file name or DssDataObject give null.
		if (obj instanceof String) {
			tinHeader = readTINHeader(zUnitsRequested, (String)obj);
		} else if (obj instanceof DssDataObject) {
			tinHeader = readTINHeader(zUnitsRequested, (DssDataObject)obj);
		}
		return tinHeader;
	}

	/**
	 * Reads TIN header metadata
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param filename file to read
	 * @return returns null if unsuccessful
	 * @throws Exception
	 */
	public static ITINMetaData readTINHeader(String zUnitsRequested, String filename) throws Exception {
		// Readers are tried in order, and the first non-null header wins: service providers, then
		// native file types, then Xmrg, then Netcdf, then text triangulation.
		RandomAccessFile fileStream = null;
		try {
			File f = new File(filename);
			Iterator<?> serviceIterator = ServicesContainer.getServiceObjects(IStormAnalysisProvider.class).iterator();
			while (serviceIterator.hasNext()) {
				IStormAnalysisProvider isap = (IStormAnalysisProvider)serviceIterator.next();
				ITINMetaData tinHeader = isap.getTinHeader(f);
				if (tinHeader != null) {
					tinHeader.setStorageObject(filename);
					modifyUnits(zUnitsRequested, tinHeader);
					return tinHeader;
				}
			}
			
			fileStream = new RandomAccessFile(filename, "r");
			ITINMetaData fileHeader = readTINHeader(zUnitsRequested, fileStream);
			// Closed and nulled before trying the other readers, so the finally block does not
			// close it twice.
			if (fileStream != null) {
				fileStream.close();
				fileStream = null;
			}
			if (fileHeader != null) {
				fileHeader.setStorageObject(filename);
				modifyUnits(zUnitsRequested, fileHeader);
				return fileHeader;
			}
			
			HRAPBase extFileHandler = null;
			// A readFile exception is taken to mean the file is not in that format, and the next
			// handler is tried.
			extFileHandler = (HRAPBase) new Xmrg();
			try {
				extFileHandler.readFile(filename);
			} catch (Exception ex) {
				extFileHandler = null;
			}
			if (extFileHandler  == null) {
				extFileHandler = (HRAPBase) new Netcdf();
				try {
					extFileHandler.readFile(filename);
				} catch (Exception ex) {
					extFileHandler  = null;
				}
			}
			if (extFileHandler  != null) {
				// Externally read grids get the file name plus ".rad" as storage object, e.g.
				// "storm.xmrg" becomes "storm.xmrg.rad".
				String storageObject = filename+".rad";
				try {
					fileHeader = extFileHandler.getMetaData(storageObject);
					if (fileHeader != null) {
						modifyUnits(zUnitsRequested, fileHeader);
						return fileHeader;
					}
				} catch (Exception ex) {
					// could not read header file. Ignore
				}
			}

			// Last resort: treat the file as delimited text, with fields separated by whitespace
			// and/or commas. The result gets a fixed 1 ms time span starting at the epoch.
			TriangulateTin tt = new TriangulateTin();
			ITINGrid tg = tt.triangulateTinFromFile(
					filename, 
					null,
					new Date(0),
					new Date(1),
					false, 
					false, 
					"Unknown data type", 
					"Unknown",
					0.0,
					"[\\s\\,]+", 
					true);
			if (tg != null) {
				fileHeader = tg.getTINMetaData();
				modifyUnits(zUnitsRequested, fileHeader);
				return fileHeader;
			}
			
			return null;
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
	}
	/**
	 * Attempts to read a TIN header from a stream of a known TIN file type
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param fileStream stream to read from
	 * @return returns null if the file type is not recognized
	 * @throws Exception
	 */
	public static ITINMetaData readTINHeader(String zUnitsRequested, RandomAccessFile fileStream) throws Exception {
		TINDataFileBase tinFile = null;
		int filetype = getTINFileType(fileStream);
		if (filetype == ITinIo.ImageType.RAIN_FILE_VERSION_1.getImageId())  {
			tinFile = new org.gartarex.mpvtbase.tin.io.TINDataFileType1();
		} else if (filetype == ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId()) {
			tinFile = new org.gartarex.mpvtbase.tin.io.TINDataFileType2();
		} else if (filetype == ITinIo.ImageType.RAIN_FILE_VERSION_3.getImageId()) {
			tinFile = new org.gartarex.mpvtbase.tin.io.TINDataFileType3();
		}
		if (tinFile != null) {
			ITINMetaData tinHeader = tinFile.readTINHeader(fileStream);
			if (tinHeader != null) {
				modifyUnits(zUnitsRequested, tinHeader);
			}
			return tinHeader;
		}
		return null;
	}
	
	
	public static ITINMetaData readTINHeader(String zUnitsRequested, DssDataObject dssDataObject) throws Exception {
		ITINMetaData tinHeader = null;
		try {
		    GriddedData grid = new GriddedData();
		    grid.setDSSFileName(dssDataObject.getDssFileName(), true);  // setting check for valid DSS file name
		    grid.setPathname(dssDataObject.getDssPath());
		    // Unrecognised grid types, or an info object of the wrong class for its type, leave
		    // the header null.
		    GridInfo gridInfo = grid.retrieveGriddedData(false, null, new int[1]);
		    if (gridInfo.getGridType() == ITinIo.ImageType.DSS_SHG.getImageId() && gridInfo instanceof AlbersInfo) {
		    	AlbersInfo ai = new AlbersInfo((AlbersInfo)gridInfo);
				tinHeader = new TINDssMetaDataSHG(dssDataObject, ai);
		    } else if (gridInfo.getGridType() == ITinIo.ImageType.DSS_ALBERS.getImageId() && gridInfo instanceof AlbersInfo) {
		    	AlbersInfo ai = new AlbersInfo((AlbersInfo)gridInfo);
				tinHeader = new TINDssMetaDataSHG(dssDataObject, ai);
		    } else if (gridInfo.getGridType() == ITinIo.ImageType.DSS_HRAP.getImageId() && gridInfo instanceof HrapInfo) {
		    	HrapInfo hi = new HrapInfo((HrapInfo)gridInfo);
				tinHeader = new TINDssMetaDataHRAP(dssDataObject, hi);
		    }
			if (tinHeader != null) {
				modifyUnits(zUnitsRequested, tinHeader);
			}
			return tinHeader;
		} catch (Throwable t) {
		    throw t;
		}
	}
	/**
	 * Reads a variety of TIN object types
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs
	 * @param triangulate
	 * @param obj source object (may be a filename or a dss object)
	 * @throws Exception
	 * @return returns null if unsuccessful
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, Object obj) throws Exception {
		ITINGrid tinGrid = null;
		if (obj instanceof String) {
			tinGrid = readTINObject(zUnitsRequested, makeContigs, triangulate, (String)obj);
		} else if (obj instanceof DssDataObject) {
			tinGrid = readTINObject(zUnitsRequested, makeContigs, triangulate, (DssDataObject)obj);
		}
		return tinGrid;
	}

	/**
	 * This is the default way to read in a tin or grid file
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param filename file to read
	 * @return returns a TinGrid object, or null if unsuccessful
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, String filename) throws Exception {
		// The six-argument overload already tries providers, native types, Xmrg and Netcdf. Text
		// triangulation runs only if all of them return null.
		ITINGrid tinGrid = readTINObject(zUnitsRequested, makeContigs, triangulate, filename, null, false);
		if (tinGrid == null) {
			TriangulateTin tt = new TriangulateTin();
			// Fields here are separated by whitespace and/or commas, the same as for the header
			// reader.
			tinGrid = tt.triangulateTinFromFile(
					filename, 
					null,
					new Date(0),
					new Date(1),
					false, 
					false, 
					"Unknown data type", 
					"Unknown",
					0.0,
					"[\\s\\,]+", 
					true);
		}
		if (tinGrid != null) {
			// A second conversion after the overload is a no-op if units were already converted
			// there.
			modifyUnits(zUnitsRequested, tinGrid);
		}
		return tinGrid;
	}

	/**
	 * This is the default way to read in a tin or grid file
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param filename file to read
	 * @return returns a TinGrid object, or null if unsuccessful
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, String filename, MinMaxBox extents, boolean extentsAreUnion) throws Exception {
		RandomAccessFile  fileStream = null;
		try {
			File f = new File(filename);
			Iterator<?> serviceIterator = ServicesContainer.getServiceObjects(IStormAnalysisProvider.class).iterator();
			while (serviceIterator.hasNext()) {
				IStormAnalysisProvider isap = (IStormAnalysisProvider)serviceIterator.next();
				ITINGrid tinGrid = isap.getTinGrid(f, makeContigs, triangulate);
				if (tinGrid != null) {
					// The storage object is pointed at the file so later lookups and name
					// generation refer to it.
					tinGrid.getTINMetaData().setStorageObject(filename);
					modifyUnits(zUnitsRequested, tinGrid);
					return tinGrid;
				}
			}
			
			fileStream = new RandomAccessFile(filename, "r");
			ITINGrid fileGrid = readTINObject(zUnitsRequested, makeContigs, triangulate, fileStream, extents, extentsAreUnion);
			if (fileStream != null) {
				fileStream.close();
				fileStream = null;
			}
			if (fileGrid != null) {
				// Extents are not applied to file grids; the whole grid is returned with only a
				// warning logged.
				if (extents != null) {
					Logger.getLogger(TINFactory.class.getCanonicalName()).log(Level.WARNING, "Reading TIN object for file '"+filename+"'. Extents for constraining grid are not yet implemented. Entire grid will be processed.");
				}
				fileGrid.getTINMetaData().setStorageObject(filename);
				modifyUnits(zUnitsRequested, fileGrid);
				return fileGrid;
			}
			
			HRAPBase extFileHandler = null;
			extFileHandler = (HRAPBase) new Xmrg();
			try {
				extFileHandler.readFile(filename);
			} catch (Exception ex) {
				extFileHandler = null;
			}
			if (extFileHandler  == null) {
				extFileHandler = (HRAPBase) new Netcdf();
				try {
					extFileHandler.readFile(filename);
				} catch (Exception ex) {
					extFileHandler  = null;
				}
			}
			if (extFileHandler  != null) {
				String storageObject = filename+".rad";
				try {
					fileGrid = extFileHandler.convertToTINGrid(storageObject, false);
					if (extents != null) {
						Logger.getLogger(TINFactory.class.getCanonicalName()).log(Level.WARNING, "Reading TIN object for file '"+filename+"'. Extents for constraining grid are not yet implemented. Entire grid will be processed.");
					}
					if (fileGrid != null) {
						modifyUnits(zUnitsRequested, fileGrid);
					}
					return fileGrid;
				} catch (Exception ex) {
					// could not convert file. Ignore
				}
			}

			return null;
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
	}
	
	/**
	 * Returns the image id of a native "file" storage type if the first int of the stream matches
	 * one. Otherwise, or on any read failure such as a file shorter than an int, it returns
	 * UNKNOWN.
	 */
	public static int getTINFileType(RandomAccessFile fileStream) throws Exception {
		long filePos = 0;
		try {
			filePos = fileStream.getFilePointer();
			fileStream.seek(0);
			int fileVersion = fileStream.readInt();
			// Only ImageType entries whose storage type is "file" are accepted, so DSS grid ids in
			// the first int are not mistaken for native files.
			for (int i = 0; i < ITinIo.ImageType.values().length; i++) {
				if (ITinIo.ImageType.values()[i].getImageStorageType() != null) {
					if (ITinIo.ImageType.values()[i].getImageStorageType().equals("file")) {
						if (fileVersion == ITinIo.ImageType.values()[i].getImageId()) {
							return fileVersion;
						}
					}
				}
			}
			fileVersion = ITinIo.ImageType.UNKNOWN.getImageId();
			return fileVersion;
		} catch (Exception ex) {
			return ITinIo.ImageType.UNKNOWN.getImageId();
		} finally {
			// The caller's file pointer is restored even on failure, so readers called afterwards
			// start where the caller left off.
			fileStream.seek(filePos);
		}
	}

	/**
	 * Reads a TIN object from a stream
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param fileStream stream to read from
	 * @return returns a TinGrid object, or null if the file type is not recognized
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, RandomAccessFile fileStream) throws Exception {
		return readTINObject(zUnitsRequested, makeContigs, triangulate, fileStream, null, false);
	}

	/**
	 * Reads a TIN object from a stream
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param fileStream stream to read from
	 * @return returns a TinGrid object, or null if the file type is not recognized
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, RandomAccessFile fileStream, MinMaxBox extents, boolean extentsAreUnion) throws Exception {
		ITinIo tinFile = null;
		ITINGrid tinGrid = null;
		int filetype = getTINFileType(fileStream);
		if (filetype == ITinIo.ImageType.RAIN_FILE_VERSION_1.getImageId())  {
			tinFile = new org.gartarex.mpvtbase.tin.io.TINDataFileType1();
		} else if (filetype == ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId()) {
			tinFile = new org.gartarex.mpvtbase.tin.io.TINDataFileType2();
		} else if (filetype == ITinIo.ImageType.RAIN_FILE_VERSION_3.getImageId()) {
			tinFile = new org.gartarex.mpvtbase.tin.io.TINDataFileType3();
		}
		if (tinFile != null) {
			// The reader receives the open stream as its only argument; the caller keeps ownership
			// and closes it.
			tinGrid = tinFile.readMesh(makeContigs, triangulate, new Object[] {fileStream});
			if (tinGrid != null) {
				modifyUnits(zUnitsRequested, tinGrid);
			}
		}
		return tinGrid;
	}

	/**
	 * Used to read a Grid file from a DSS object
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param dssDataObject DSS file and path to read
	 * @return returns a TinGrid object, triangulated and ready for use
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, DssDataObject dssDataObject) throws Exception {	
		return readTINObject(zUnitsRequested, makeContigs, triangulate, dssDataObject, null, false);
	}
	
	/**
	 * Used to read a Grid file from a DSS object
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param dssDataObject DSS file and path to read
	 * @return returns a TinGrid object, triangulated and ready for use
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, DssDataObject dssDataObject, MinMaxBoxLL extents, boolean extentsAreUnion) throws Exception {	
		HecDss dssFile = null;
		try {
			// The DSS file is released with done() in all cases, including when reading throws.
			dssFile = HecDss.open(dssDataObject.getDssFileName(), true);
			return readTINObject(zUnitsRequested, makeContigs, triangulate, dssFile, dssDataObject, extents, extentsAreUnion);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (dssFile != null) {
				dssFile.done();
			}
		}
	}
	
	/**
	 * Used to read a Grid file from a DSS object
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param dssDataObject DSS path to read
	 * @return returns a TinGrid object, triangulated and ready for use
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, HecDss dssFile, DssDataObject dssDataObject) throws Exception {	
		return readTINObject(zUnitsRequested, makeContigs, triangulate, dssFile, dssDataObject, null, false);
	}
	
	/**
	 * Used to read a Grid file from a DSS object
	 * @param zUnitsRequested Units of the z-axis data to read in. If null leaves as they currently are, else converts to these units
	 * @param makeContigs If true, order the elements by adjacency
	 * @param triangulate If true, triangulates the internal points
	 * @param dssDataObject DSS path to read
	 * @return returns a TinGrid object, triangulated and ready for use
	 * @throws Exception
	 */
	public static ITINGrid readTINObject(String zUnitsRequested, boolean makeContigs, boolean triangulate, HecDss dssFile, DssDataObject dssDataObject, MinMaxBoxLL extentsConstraint, boolean extentsAreUnion) throws Exception {	
		ITinIo tinFile = null;
		ITRNMetaData metaData = null;
		try {
		    DataContainer dssData = dssFile.get(dssDataObject.getDssPath());	    
		    if (dssData instanceof GridContainer) {
		    	GridContainer gridContainer = (GridContainer)dssData;
		    	// SHG and plain Albers grids share the SHG reader and metadata. Each metadata
		    	// object is given a new info object built from the container's, not the
		    	// container's own instance.
		    	if (gridContainer.getGridInfo().getGridType() == ITinIo.ImageType.DSS_SHG.getImageId() && gridContainer.getGridInfo() instanceof AlbersInfo) {
		    		tinFile = new TinDataFileSHG();
			    	AlbersInfo ai = new AlbersInfo((AlbersInfo)gridContainer.getGridInfo());
			    	metaData = new TINDssMetaDataSHG(dssDataObject, ai);
		        } else if (gridContainer.getGridInfo().getGridType() == ITinIo.ImageType.DSS_ALBERS.getImageId() && gridContainer.getGridInfo() instanceof AlbersInfo) {
		        	tinFile = new TinDataFileSHG();
			    	AlbersInfo ai = new AlbersInfo((AlbersInfo)gridContainer.getGridInfo());
			    	metaData = new TINDssMetaDataSHG(dssDataObject, ai);
		        } else if (gridContainer.getGridInfo().getGridType() == ITinIo.ImageType.DSS_HRAP.getImageId() && gridContainer.getGridInfo() instanceof HrapInfo) {
		        	tinFile = new TinDataFileHRAP();
			        HrapInfo hi = new HrapInfo((HrapInfo)gridContainer.getGridInfo());
			        metaData = new TINDssMetaDataHRAP(dssDataObject, hi);
		        }
		    	// With a lat/lon constraint the box is first converted into the grid's storage
		    	// coordinates using the cell increments. The grid is then cut down, clamped to the
		    	// original grid.
		    	if (extentsConstraint != null) {
		    		MinMaxBox subsetExtents = extentsConstraint.getMinMaxBoxInGivenCoordSystem(extentsAreUnion, metaData.getStorageToLLConverter(), new XYPoint(metaData.getXIncrement(), metaData.getYIncrement()));
		    		GridInfo gridInfoNew = ((TINDssMetaDataBase)metaData).getGridInfoCopy();
		    		gridContainer = extractSubGrid(gridContainer, gridInfoNew, subsetExtents, true);
			    	// Metadata and reader are rebuilt from the subgrid, because its lower-left
			    	// cell and cell counts differ from the full grid's.
			    	if (gridContainer.getGridInfo().getGridType() == ITinIo.ImageType.DSS_SHG.getImageId() && gridContainer.getGridInfo() instanceof AlbersInfo) {
			    		tinFile = new TinDataFileSHG();
				    	AlbersInfo ai = new AlbersInfo((AlbersInfo)gridContainer.getGridInfo());
				    	metaData = new TINDssMetaDataSHG(dssDataObject, ai);
			        } else if (gridContainer.getGridInfo().getGridType() == ITinIo.ImageType.DSS_ALBERS.getImageId() && gridContainer.getGridInfo() instanceof AlbersInfo) {
			        	tinFile = new TinDataFileSHG();
				    	AlbersInfo ai = new AlbersInfo((AlbersInfo)gridContainer.getGridInfo());
				    	metaData = new TINDssMetaDataSHG(dssDataObject, ai);
			        } else if (gridContainer.getGridInfo().getGridType() == ITinIo.ImageType.DSS_HRAP.getImageId() && gridContainer.getGridInfo() instanceof HrapInfo) {
			        	tinFile = new TinDataFileHRAP();
				        HrapInfo hi = new HrapInfo((HrapInfo)gridContainer.getGridInfo());
				        metaData = new TINDssMetaDataHRAP(dssDataObject, hi);
			        }
				    ITINGrid tinGrid = tinFile.readMesh(makeContigs, triangulate, new Object[] {metaData, gridContainer});
				    if (tinGrid != null) {
				    	modifyUnits(zUnitsRequested, tinGrid);
				    }
				    return tinGrid;
		    	}
		    }
		    ITINGrid tinGrid = tinFile.readMesh(makeContigs, triangulate, new Object[] {metaData, dssData});
		    if (tinGrid != null) {
		    	modifyUnits(zUnitsRequested, tinGrid);
		    }
		    return tinGrid;
		} catch (Throwable t) {
		    throw t;
		}
	}

	
	/**
	 * Copies the cells of the old grid that lie within subsetExtents into a new grid container
	 */
	private static GridContainer extractSubGrid(GridContainer gridContainerOld, GridInfo gridInfoNew, MinMaxBox subsetExtents, boolean adjustExtentsIfOutsideOrig) {
		try {
			// Extents are rounded to whole cell indexes. Upper-right is exclusive: the clamp below
			// caps it at lower-left plus cell count, one past the last cell. Example: a box
			// (110.4,204.6)-(129.5,215.2) becomes cells 110..129 by 205..214, so 20 by 10 cells.
			int llxNew = (int)Math.round(subsetExtents.min().getX());
			int llyNew = (int)Math.round(subsetExtents.min().getY());
			int urxNew = (int)Math.round(subsetExtents.max().getX());
			int uryNew = (int)Math.round(subsetExtents.max().getY());
			// With adjustExtentsIfOutsideOrig each edge is clamped independently to the original
			// grid. Without it, any edge outside the grid makes the whole extraction return null.
			if (llxNew < gridContainerOld.getGridInfo().getLowerLeftCellX()) {
				if (adjustExtentsIfOutsideOrig) {
					llxNew =  gridContainerOld.getGridInfo().getLowerLeftCellX();
				} else {
					return null;
				}
			}
			if (llyNew < gridContainerOld.getGridInfo().getLowerLeftCellY()) {
				if (adjustExtentsIfOutsideOrig) {
					llyNew =  gridContainerOld.getGridInfo().getLowerLeftCellY();
				} else {
					return null;
				}
			}
			if (urxNew > gridContainerOld.getGridInfo().getLowerLeftCellX()+gridContainerOld.getGridInfo().getNumberOfCellsX()) {
				if (adjustExtentsIfOutsideOrig) {
					urxNew =  gridContainerOld.getGridInfo().getLowerLeftCellX()+gridContainerOld.getGridInfo().getNumberOfCellsX();
				} else {
					return null;
				}
			}
			if (uryNew > gridContainerOld.getGridInfo().getLowerLeftCellY()+gridContainerOld.getGridInfo().getNumberOfCellsY()) {
				if (adjustExtentsIfOutsideOrig) {
					uryNew =  gridContainerOld.getGridInfo().getLowerLeftCellY()+gridContainerOld.getGridInfo().getNumberOfCellsY();
				} else {
					return null;
				}
			}
			int dxNew = urxNew-llxNew;
			int dynew = uryNew-llyNew;
			
			int llxOld = gridContainerOld.getGridInfo().getLowerLeftCellX();
			int llyOld = gridContainerOld.getGridInfo().getLowerLeftCellY();
			int dxOld = gridContainerOld.getGridInfo().getNumberOfCellsX();
			int dyOld = gridContainerOld.getGridInfo().getNumberOfCellsY();
			
			// The new GridInfo gets the clamped lower-left and cell counts but keeps the original
			// cell size, so subset cells line up exactly with the original cells.
			gridInfoNew.setCellInfo(llxNew, llyNew, dxNew, dynew, gridContainerOld.getGridInfo().getCellSize());
			GridData gridDataNew = new GridData(new float[dxNew*dynew], gridInfoNew);
			GridContainer gridContainerNew = new GridContainer();
			gridContainerNew.gridData = gridDataNew;
			gridContainerNew.modified = true;
			
			GridData gridDataOld = gridContainerOld.getGridData();
			
			for (int i = 0; i < dynew; i++) {
				for (int j = 0; j < dxNew; j++) {
					int newIndex = (i)*dxNew+(j);
					// Rows are counted up from the lower-left cell and stored row-major. Example:
					// old grid lower-left (100,200) with 50 columns, subset lower-left (110,205),
					// giving a 20-column subset. New cell (row 0, col 0) is index 0 and reads old
					// index (0+205-200)*50 + (0+110-100) = 260.
					int oldIndex = ((i+llyNew-llyOld))*dxOld + (j+llxNew-llxOld);
					gridDataNew.getData()[newIndex] = gridDataOld.getData()[oldIndex];
				}
			}
					
			// Statistics are recomputed from the copied cells so they describe only the subset,
			// not the whole source grid.
			gridDataNew.updateStatistics();

			// Identity and coordinate fields are carried over so the subset still describes the
			// same record and projection as its source.
			gridContainerNew.fullName = gridContainerOld.fullName;
			gridContainerNew.watershed = gridContainerOld.watershed;
			gridContainerNew.location = gridContainerOld.location;
			gridContainerNew.version = gridContainerOld.version;
			gridContainerNew.subVersion = gridContainerOld.subVersion;
			gridContainerNew.fileName = gridContainerOld.fileName;
			gridContainerNew.storedAsdoubles = gridContainerOld.storedAsdoubles;
			gridContainerNew.coordinateSystem = gridContainerOld.coordinateSystem;
			gridContainerNew.coordinateID = gridContainerOld.coordinateID;
			gridContainerNew.horizontalUnits = gridContainerOld.horizontalUnits;
			gridContainerNew.horizontalDatum = gridContainerOld.horizontalDatum;
			gridContainerNew.verticalUnits = gridContainerOld.verticalUnits;
			gridContainerNew.verticalDatum = gridContainerOld.verticalDatum;
			gridContainerNew.supplementalInfo = gridContainerOld.supplementalInfo;

			return gridContainerNew;
		} catch (Throwable t) {
		    throw t;
		}
	}

	/**
	 * Writes an MPVT Tin object to the supplied destination
	 * for now, destination is either a String, DssDataObject, or HecDss with DssDataObject.
	 * @param tinGrid source MPVT TIN object
	 * @param obj destination object
	 * @throws Exception, IOException
	 */
	public static void writeTINObject(ITINGrid tinGrid, Object ... obj) throws Exception {
		writeTINObject(null, tinGrid, obj);
	}	
	
	/**
	 * Writes an MPVT Tin object to the supplied destination
	 * for now, destination is either a String, DssDataObject, or HecDss with DssDataObject.
	 * @param zUnitsRequested Units of the z-axis data to write out. If null uses the original units
	 * @param tinGrid source MPVT TIN object
	 * @param obj destination object
	 * @throws Exception, IOException
	 */
	public static void writeTINObject(String zUnitsRequested, ITINGrid tinGrid, Object ... obj) throws Exception {
		if (zUnitsRequested == null) {
			zUnitsRequested = tinGrid.getTINMetaData().getZUnitsOriginal();
		}
		// Converts the caller's grid in place for writing. The units returned here are used after
		// the write to convert it back. If both the requested and original units are null, neither
		// call changes anything.
		String originalZUnits = modifyUnits(zUnitsRequested, tinGrid);
		// Accepts one String, one DssDataObject, or a HecDss followed by a DssDataObject. Any
		// other combination throws before anything is written.
		if (obj.length == 1 && obj[0] instanceof String) {
			writeTINObjectInternal(tinGrid, (String)obj[0]);
		} else if (obj.length == 1 && obj[0] instanceof DssDataObject) {
			writeTINObjectInternal(tinGrid, (DssDataObject)obj[0]);
		} else if (obj.length == 2 && obj[0] instanceof HecDss && obj[1] instanceof DssDataObject) {
			writeTINObjectInternal(tinGrid, (HecDss)obj[0], (DssDataObject)obj[1]);
		} else {
			throw new Exception("unrecognized write method object signature");
		}
		modifyUnits(originalZUnits, tinGrid);
	}	
	
	/**
	 * Writes an MPVT Tin object to the supplied file
	 * @param tinGrid source MPVT TIN object
	 * @param filename destination object
	 * @throws Exception, IOException
	 */
	private static void writeTINObjectInternal(ITINGrid tinGrid, String filename) throws Exception {
		if (filename.indexOf('%') >= 0) {
		}
		// Non-regular TRN grids are written from a clone carrying a version-2 V1V2 header. The
		// caller's grid and header are not replaced.
		if (tinGrid instanceof TRNGrid) {
			if ((((TRNGrid)tinGrid).getTINMetaData().getGridType()) != ITINGrid.GridType.RegularXYGrid) {
				ITINMetaData oldHeader = tinGrid.getTINMetaData();
				TINDataFileHeaderV1V2 newHeader = new TINDataFileHeaderV1V2();
				newHeader.copyMetaData(oldHeader);
				newHeader.setMetaDataVersion(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId());
				ITINGrid newGrid = tinGrid.clone(null, true, true, true, newHeader.getStorageToLLConverter());
				newGrid.setTINMetaData(newHeader);
				newGrid.getTINMetaData().setMetaDataVersion(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId());
				tinGrid = newGrid;
			}
		}
		ITINMetaData header = tinGrid.getTINMetaData();
		ITinIo file = header.getCompatibleIOObject();
		if (file == null) {
			throw new IOException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.indeterminateFileType"));
		}
		if (file.writeMesh(tinGrid, new Object[] {filename})) {
			tinGrid.setModified(false);
		}
	}	

	/**
	 * Writes an MPVT Tin object to the supplied DSS destination
	 * @param tinGrid source MPVT TIN object
	 * @param dssDataObject destination object
	 * @throws Exception, IOException
	 */
	private static void writeTINObjectInternal(ITINGrid tinGrid, DssDataObject dssDataObject) throws Exception {
		HecDss dssFile = null;
		try {
			try {
				// Creates missing parent directories before the DSS file is opened. Failures,
				// including a path with no parent, are ignored, and the open below reports any
				// real problem.
				new File(dssDataObject.getDssFileName()).getCanonicalFile().getParentFile().mkdirs();
			} catch (Exception ex) {
				// no parent directories
			}
			dssFile = HecDss.open(dssDataObject.getDssFileName(), false);
			writeTINObjectInternal(tinGrid, dssFile, dssDataObject);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (dssFile != null) {
				dssFile.done();
			}
		}
	}

	/**
	 * This method is internal to the class, and is used to write a Grid file
	 * to a DSS object
	 * @param tinGrid tin Object to write
	 * @param dssDataObject destination path
	 * @throws Exception
	 */
	private static void writeTINObjectInternal(ITINGrid tinGrid, HecDss dssFile, DssDataObject dssDataObject) throws Exception {
		// Precondition: the grid must carry DSS metadata, otherwise this cast throws
		// ClassCastException.
		TINDssMetaDataBase metaData = (TINDssMetaDataBase)tinGrid.getTINMetaData();
		ITinIo tdf = metaData.getCompatibleIOObject();
		if (tdf == null) {
			throw new IOException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.indeterminateFileType"));
		}
		tdf.writeMesh(tinGrid, new Object[] {dssFile, dssDataObject});
	}

	/**
	 * Adjusts the units of a Tin Header file. If zUnitsRequested is null, nothing is changed
	 * @param zUnitsRequested
	 * @param tinHeader
	 * @return units before application of this method, or null if zUnitsRequested is null
	 * @throws Exception
	 */
	public static String modifyUnits(String zUnitsRequested, ITINMetaData tinHeader) throws Exception {
		if (zUnitsRequested != null) {
			zUnitsRequested = Units.getBestMatch(zUnitsRequested);
			String zUnitsReceived = Units.getBestMatch(tinHeader.getZUnits());
			if (zUnitsRequested != null && zUnitsReceived != null) {
				if (!zUnitsRequested.equalsIgnoreCase(zUnitsReceived)) {
					tinHeader.getZRange().setMin(Units.convertUnits(tinHeader.getZRange().getMin(), zUnitsReceived, zUnitsRequested));
					tinHeader.getZRange().setMax(Units.convertUnits(tinHeader.getZRange().getMax(), zUnitsReceived, zUnitsRequested));
					tinHeader.setZUnits(zUnitsRequested);
				}
			}
			return zUnitsReceived;
		}
		return null;
	}
	
	/**
	 * Converts every non-deleted point's z value in place, then updates the grid and header units.
	 * Returns the units before conversion, or null if nothing was requested. Applying it twice
	 * with the same units is a no-op because equal units skip conversion.
	 */
	public static String modifyUnits(String zUnitsRequested, ITINGrid tinGrid) throws Exception {
		if (zUnitsRequested != null) {
			zUnitsRequested = Units.getBestMatch(zUnitsRequested);
			String zUnitsReceived = Units.getBestMatch(tinGrid.getTINMetaData().getZUnits());
			if (zUnitsRequested != null && zUnitsReceived != null) {
				if (!zUnitsRequested.equalsIgnoreCase(zUnitsReceived)) {
					// Temperature targets go through an RPN conversion function rather than
					// Units.convertUnits. Only the requested unit is tested for C or F.
					if (zUnitsRequested.equalsIgnoreCase("C") || zUnitsRequested.equalsIgnoreCase("F")) {
						// A unit-system code of 2 is labelled "SI" and anything else "English"
						// when building the conversion function.
						String fromSys = (Units.getUnitSystemForUnits(zUnitsReceived)==2? "SI":"English");
						String toSys = (Units.getUnitSystemForUnits(zUnitsRequested)==2? "SI":"English");
						RpnFunction convFunction = Unit.getConvFunction(fromSys, zUnitsReceived, toSys, zUnitsRequested);
						double[] in = new double[1];
				    	for (ITINPoint p : tinGrid.getTinPoints()) {
				    		if (!p.isDeleted()) {
				    			in[0] = p.getZ();
				    			p.setZ(convFunction.calc(in));
				    		}
				    	}
					} else {
						for (ITINPoint p : tinGrid.getTinPoints()) {
				    		if (!p.isDeleted()) {
				    			p.setZ(Units.convertUnits(p.getZ(), zUnitsReceived, zUnitsRequested));
				    		}
				    	}
					}
					tinGrid.setGridZUnits(UnitConversion.UNITS.UnitsFromString(zUnitsRequested));
					tinGrid.computeHullExtent(true, true); // the grid's z range follows its converted points
					// Called after the points are converted so the header's z range is converted
					// too. It acts only if the header's units still differ from the requested
					// ones.
					modifyUnits(zUnitsRequested, tinGrid.getTINMetaData());
				}
			}
			return zUnitsReceived;
		}
		return null;
	}
	

	/**
	 * Gets the TIN file start/end times and optionally filters out TIN files which do not meet selection criteria
	 * @param searchDirectory directory to search
	 * @param fileMask file mask to search. if null or empty, matches all files
	 * @param begTime search filter: lower time stamp
	 * @param endTime search filter: upper time stamp
	 * @param cachedFileInfo cached data to minimize the need to repeatedly read file headers
	 * @param errors output parameter to report any error messages and/or warnings
	 * @return list of TimeSpanObject. null if cancelled
	 */
	public static List<TimeSpanObject> getTinFilesUsingSuppliedFilters(
			String searchDirectory,
			String fileMask,
			Date begTime, 
			Date endTime, 
			Map<String, TinFileInfo> cachedFileInfo, 
			List<ErrorMessage> errors)
	{
		List<TimeSpanObject> timeSpanObjects = new ArrayList<TimeSpanObject>();

		// The mask handed to FileNameMatcher includes the directory, e.g. "data" and null mask
		// gives "data" + separator + "*".
		String fm = (searchDirectory == null? "" : searchDirectory);
		if (fm.length() > 0 && !fm.endsWith(File.separator)) {
			fm += File.separator;
		}
		fm += ((fileMask == null || fileMask.length() == 0)? "*" : fileMask);
		File f = new File(searchDirectory);
		String[] files = f.list(new FileNameMatcher(fm));
		// File.list returns null when the directory cannot be read or is not a directory.
		if (files == null) {
			errors.add(new ErrorMessage(Level.SEVERE, "Unable to access path: "+searchDirectory));
			return null;
		}
		
		String path;
		try {
			path = f.getAbsolutePath();
		} catch (Exception ex) {
			errors.add(new ErrorMessage(Level.SEVERE, "Cannot form a valid pathname using "+searchDirectory));
			return null;
		}

		// NOW we have the tinfiles -- remove from consideration those which do not meet time span of interest 
		List<String> dataObjectIdentifiers = new ArrayList<String>(files.length);
		for (int i = 0; i < files.length; i++) {
			f = new File(new File(path), files[i]);
			
			TinFileInfo fdr = null;
            String key = null;
            try {
                // Cache keys are canonical paths, matching the keys getTimespanObject looks up.
                key = f.getCanonicalPath();
                dataObjectIdentifiers.add(key);
                fdr = cachedFileInfo.get(key);
            } catch (IOException iOException) {
                errors.add(new ErrorMessage(Level.SEVERE, "Cannot form a valid file for search"));
            }
			if (fdr == null) {
				// New entries start as unknown, so their headers are read during the timespan
				// pass.
				fdr = new TinFileInfo(new Date(), TinFileInfo.ItemValid.unknown, null, null);
				cachedFileInfo.put(key, fdr);
			}
			// A file changed since its last check has its cache entry reset to unknown. This
			// forces getTimespanObject to re-read its header.
			if (fdr._lastCheckedDate.getTime() < f.lastModified()) {
				fdr._lastCheckedDate = new Date();
				fdr._valid = TinFileInfo.ItemValid.unknown;
				fdr._startDate = null;
				fdr._endDate = null;
			}
		}
	    // Thread.interrupted clears the interrupt flag, so a cancel is reported only by the null
	    // return.
	    if (Thread.interrupted()) {
	    	return null;
	    }

	    TimeSpanSorter timeSpanSorter = new TimeSpanSorter();
		for (int i = 0; i < dataObjectIdentifiers.size(); i++) {
			try {
				// This variant always filters by Intersection, applies no duration filter and does
				// no overlap resolution.
				TimeSpanObject timeSpanObjNew = getTimespanObject(timeSpanSorter, dataObjectIdentifiers.get(i), StartTimeEndTimePanel.TimeSpanFilteringType.Intersection, cachedFileInfo, begTime, endTime, null);
				if (timeSpanObjNew != null) {
					timeSpanObjects.add(timeSpanObjNew);
				}
			} catch (Exception ex) {
				errors.add(new ErrorMessage(Level.SEVERE, dataObjectIdentifiers.get(i) + ex.getMessage()));
			}
		}
		return timeSpanObjects;
	}

	/**
	 * Gets the TIN file start/end times and optionally filters out TIN files which do not meet selection criteria
	 * @param searchDirectory directory to search
	 * @param fileMask file mask to search. if null or empty, matches all files
	 * @param begTime search filter: lower time stamp
	 * @param endTime search filter: upper time stamp
	 * @param durationInSec filter: the amount of time, in seconds, the file represents, or null for any duration
	 * @param favorShortDurations if a temporal conflict occurs, true acts to choose the smaller time interval. False, the larger time interval
	 * @param allowTimeSpanOverlaps if true, allow timespan of file #1 to overlap the timespan of file #2.
	 * @param cachedFileInfo cached data to minimize the need to repeatedly read file headers
	 * @param errors output parameter to report any error messages and/or warnings
	 * @return list of TimeSpanObject. null if cancelled
	 */
	public static List<TimeSpanObject> getTinFilesUsingSuppliedFiltersTemporalChecks(
			String searchDirectory,
			String fileMask,
			StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType,
			Date begTime, 
			Date endTime, 
			Map<String, TinFileInfo> cachedFileInfo, 
			Long durationInSec,
			boolean favorShortDurations,
			boolean allowTimeSpanOverlaps,
			List<ErrorMessage> errors)
	{
		String fm = (searchDirectory == null? "" : searchDirectory);
		if (fm.length() > 0 && !fm.endsWith(File.separator)) {
			fm += File.separator;
		}
		fm += ((fileMask == null || fileMask.length() == 0)? "*" : fileMask);
		File f = new File(searchDirectory);
		String[] files = f.list(new FileNameMatcher(fm));
		if (files == null) {
			errors.add(new ErrorMessage(Level.SEVERE, "Unable to access path: "+searchDirectory));
			return null;
		}
		
		String path;
		try {
			path = f.getAbsolutePath();
		} catch (Exception ex) {
			errors.add(new ErrorMessage(Level.SEVERE, "Cannot form a valid pathname using "+searchDirectory));
			return null;
		}

		// NOW we have the tinfiles -- remove from consideration those which do not meet time span of interest 
		ArrayList<String> dataObjectIndentifier = new ArrayList<String>(files.length);
		
		for (int i = 0; i < files.length; i++) {
			f = new File(new File(path), files[i]);
			
			TinFileInfo fdr = null;
            String key = null;
            try {
                key = f.getCanonicalPath();
                dataObjectIndentifier.add(key);
                fdr = cachedFileInfo.get(key);
            } catch (IOException iOException) {
                errors.add(new ErrorMessage(Level.SEVERE, "Cannot form a valid file for search"));
            }
			if (fdr == null) {
				fdr = new TinFileInfo(new Date(), TinFileInfo.ItemValid.unknown, null, null);
				cachedFileInfo.put(key, fdr);
			}
			if (fdr._lastCheckedDate.getTime() < f.lastModified()) {
				fdr._lastCheckedDate = new Date();
				fdr._valid = TinFileInfo.ItemValid.unknown;
				fdr._startDate = null;
				fdr._endDate = null;
			}
		}
	    if (Thread.interrupted()) {
	    	return null;
	    }
	    
	    return getTinFilesUsingSuppliedFiltersTemporalChecks(dataObjectIndentifier, timeSpanFilteringType, begTime, endTime, cachedFileInfo, durationInSec, 
	    		favorShortDurations, allowTimeSpanOverlaps, errors);
	}

	/**
	 * Gets the TIN file start/end times and optionally filters out TIN files which do not meet selection criteria
	 * @param dataObjectIdentifiers files to check
	 * @param begTime search filter: lower time stamp
	 * @param endTime search filter: upper time stamp
	 * @param durationInSec filter: the amount of time, in seconds, the file represents, or null for any duration
	 * @param favorShortDurations if a temporal conflict occurs, true acts to choose the smaller time interval. False, the larger time interval
	 * @param allowTimeSpanOverlaps if true, allow timespan of file #1 to overlap the timespan of file #2.
	 * @param cachedFileInfo cached data to minimize the need to repeatedly read file headers
	 * @param errors output parameter to report any error messages and/or warnings
	 * @return list of TimeSpanObject. null if cancelled. Subset of dataObjectIdentifiers which meet criteria.
	 */
	public static List<TimeSpanObject> getTinFilesUsingSuppliedFiltersTemporalChecks(
			List<String> dataObjectIdentifiers,
			StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType,
			Date begTime, 
			Date endTime, 
			Map<String, TinFileInfo> cachedFileInfo, 
			Long durationInSec,
			boolean favorShortDurations,
			boolean allowTimeSpanOverlaps,
			List<ErrorMessage> errors)
	{
		// NOW we have the tinfiles -- remove from consideration those which do not meet time span of interest 
		TimeSpanSorter timeSpanSorter = new TimeSpanSorter();
		// When overlaps are allowed nothing is excluded. The warnings then read as plain notices
		// without the exclusion wording.
		String exclusionText = (allowTimeSpanOverlaps? "" : " was excluded because it");
		for (int i = 0; i < dataObjectIdentifiers.size(); i++) {
			try {
				TimeSpanObject timeSpanObjNew = getTimespanObject(timeSpanSorter, dataObjectIdentifiers.get(i), timeSpanFilteringType, cachedFileInfo, begTime, endTime, durationInSec);
				if (timeSpanObjNew == null) {
					continue;
				}
				TimeSpanObject timeSpanObj = null;
				// Loops only while the new span keeps displacing existing ones. It stops once
				// overlaps are allowed, which reports just the first overlap, or once the new span
				// itself is dropped. Example with favorShortDurations: a new 1 h file overlapping
				// a stored 6 h file removes the 6 h one, then the 1 h file is checked against
				// whatever remains.
				while (true) {
					timeSpanObj = timeSpanSorter.doesOverlap(timeSpanObjNew.getStartTime(), timeSpanObjNew.getEndTime());
					if (timeSpanObj == null) {
						break;
					}
					// Equal durations always resolve against the newcomer. The span already in the
					// sorter wins, so the first file processed in the identifier order is kept.
					if (timeSpanObj.getEndTime().getTime()-timeSpanObj.getStartTime().getTime() == timeSpanObjNew.getEndTime().getTime()-timeSpanObjNew.getStartTime().getTime()) {
						ErrorMessage error = new ErrorMessage(Level.WARNING, "The file "+timeSpanObjNew.getDataObjectIdentifier()+exclusionText+" covers the same timespan as the file "+timeSpanObj.getDataObjectIdentifier());
						errors.add(error);
						if (!allowTimeSpanOverlaps) {
							timeSpanObjNew = null;
						}
					} else if (timeSpanObj.getEndTime().getTime()-timeSpanObj.getStartTime().getTime() > timeSpanObjNew.getEndTime().getTime() - timeSpanObjNew.getStartTime().getTime()) {
						if (favorShortDurations) { // then keep the new one and exclude the earlier one
							ErrorMessage error = new ErrorMessage(Level.WARNING, "The file "+timeSpanObj.getDataObjectIdentifier()+exclusionText+" overlaps file "+timeSpanObjNew.getDataObjectIdentifier());
							errors.add(error);
							if (!allowTimeSpanOverlaps) {
								timeSpanSorter.remove(timeSpanObj);
							}
						} else { // keep the older one and exclude the newer one
							ErrorMessage error = new ErrorMessage(Level.WARNING, "The file "+timeSpanObjNew.getDataObjectIdentifier()+exclusionText+" overlaps file "+timeSpanObj.getDataObjectIdentifier());
							errors.add(error);
							if (!allowTimeSpanOverlaps) {
								timeSpanObjNew = null;
							}
						}
					} else { // mimic inverse
						if (favorShortDurations) { // choose the smaller duration -- in this case, the old one
							ErrorMessage error = new ErrorMessage(Level.WARNING, "The file "+timeSpanObjNew.getDataObjectIdentifier()+exclusionText+" overlaps file "+timeSpanObj.getDataObjectIdentifier());
							errors.add(error);
							if (!allowTimeSpanOverlaps) {
								timeSpanObjNew = null;
							}
						} else {
							// choose the larger duration -- the new TimeSpanObject
							ErrorMessage error = new ErrorMessage(Level.WARNING, "The file "+timeSpanObj.getDataObjectIdentifier()+exclusionText+" overlaps file "+timeSpanObjNew.getDataObjectIdentifier());
							errors.add(error);
							if (!allowTimeSpanOverlaps) {
								timeSpanSorter.remove(timeSpanObj);
							}
						}
					}
					// timeSpanObj is never null here, because a null overlap already broke out
					// above. The loop effectively repeats only after an existing span was removed.
					if (allowTimeSpanOverlaps || timeSpanObj == null || timeSpanObjNew == null) {
						break;
					}
				}
				if (timeSpanObjNew != null) {
					timeSpanSorter.add(timeSpanObjNew);
				}
			} catch (Exception ex) {
				ErrorMessage error = new ErrorMessage(Level.SEVERE, "The file "+dataObjectIdentifiers.get(i)+" could not be processed. Error was "+ex.getMessage());
				errors.add(error);
			}
			if (Thread.interrupted()) {
				return null;
			}
		}
		
		return timeSpanSorter.getTimeSpans();
	}

	private static TimeSpanObject getTimespanObject(
			TimeSpanSorter timeSpanSorter,
			String dataObjectIdentifier, 
			StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType,
			Map<String, TinFileInfo> cachedFileInfo, 
			Date begTime, 
			Date endTime, 
			Long durationInSec)
			throws Exception
	{
		// Headers are read only when there is no cache entry or its validity is unknown. Results,
		// valid or invalid, are written back so later calls skip the read. With a null cache the
		// header is read every time.
		TinFileInfo drFile = null;
		Date dateChecked = new Date();

		dataObjectIdentifier = new File(dataObjectIdentifier).getCanonicalPath();
		if (cachedFileInfo != null) {
			drFile = cachedFileInfo.get(dataObjectIdentifier);
		}
		if (drFile == null || drFile._valid == TinFileInfo.ItemValid.unknown) {
			ITINMetaData header = readTINHeader(null, dataObjectIdentifier);
			if (header == null) {
				if (drFile == null) {
					drFile = new TinFileInfo(dateChecked, TinFileInfo.ItemValid.invalid, null, null);
					if (cachedFileInfo != null) {
						cachedFileInfo.put(dataObjectIdentifier, drFile);
					}
				} else {
					drFile._lastCheckedDate = dateChecked;
					drFile._valid = TinFileInfo.ItemValid.invalid;
					drFile._startDate = null;
					drFile._endDate = null;
				}
			} else {
				if (drFile == null) {
					// Start and end are copied into new Date objects so the cache does not share
					// the header's instances.
					drFile = new TinFileInfo(dateChecked, TinFileInfo.ItemValid.valid, new Date(header.getImageBegTime().getTime()), new Date(header.getImageEndTime().getTime()));
					if (cachedFileInfo != null) {
						cachedFileInfo.put(dataObjectIdentifier, drFile);
					}
				} else {
					drFile._lastCheckedDate = dateChecked;
					drFile._valid = TinFileInfo.ItemValid.valid;
					drFile._startDate = new Date(header.getImageBegTime().getTime());
					drFile._endDate = new Date(header.getImageEndTime().getTime());
				}
			}
		}
		if (drFile._valid != TinFileInfo.ItemValid.valid) {
			return null;
		}
		if (!checkTimespan(timeSpanFilteringType, drFile, begTime, endTime)) {
			return null;
		}
		
		// Durations are compared in whole seconds with truncation. Example: a 3 600 999 ms span
		// counts as 3600 s and matches durationInSec 3600.
		if (durationInSec != null && durationInSec.longValue() != (drFile._endDate.getTime()-drFile._startDate.getTime())/1000) {
			return null;
		}
		
		// Only creates a span bound to this sorter; adding it is left to the caller.
		return timeSpanSorter.new TimeSpanObject(drFile._startDate, drFile._endDate, dataObjectIdentifier);
	}

	/**
	 * Null bounds leave that side open, and filter types other than the three below accept
	 * everything. Example with window 06:00-12:00 and a file 11:00-13:00: StartTime and Union
	 * accept it, Intersection rejects it.
	 */
	private static boolean checkTimespan(StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType, TinFileInfo drFile, Date begTime, Date endTime) {
		// StartTime: the file's start must fall inside the window, both ends inclusive.
		if (timeSpanFilteringType == StartTimeEndTimePanel.TimeSpanFilteringType.StartTime) {
			if (begTime != null) {
				if (drFile._startDate.getTime() < begTime.getTime()) { return false; }
			}
			if (endTime != null) {
				if (drFile._startDate.getTime() > endTime.getTime()) { return false; }
			}
		} else if (timeSpanFilteringType == StartTimeEndTimePanel.TimeSpanFilteringType.Union) {
			if (begTime != null) {
				if (drFile._endDate.getTime() < begTime.getTime()) { return false; }
			}
			if (endTime != null) {
				if (drFile._startDate.getTime() > endTime.getTime()) { return false; }
			}
		} else if (timeSpanFilteringType == StartTimeEndTimePanel.TimeSpanFilteringType.Intersection) {
			if (begTime != null) {
				if (drFile._startDate.getTime() < begTime.getTime()) { return false; }
			}
			if (endTime != null) {
				if (drFile._endDate.getTime() > endTime.getTime()) { return false; }
			}
		}
		return true;
	}
	
	/**
	 * Gets the TIN file start/end times and optionally filters out TIN files which do not meet selection criteria
	 * @param searchDirectory directory to search
	 * @param fileMask file mask to search. if null or empty, matches all files
	 * @param timeSpanFilteringType timespan conflict resolution Type
	 * @param begTime search filter: lower time stamp
	 * @param endTime search filter: upper time stamp
	 * @param durationInSec filter: the amount of time, in seconds, the file represents, or null for any duration
	 * @param favorShortDurations if true, keeps the shorter of two conflicting timespan. If false, keeps the longer conflicting timespan
	 * @param allowTimeSpanOverlaps if true, keep files whose start and end times differ from the selected file
	 * @param cachedFileInfo cached data to minimize the need to repeatedly read file headers
	 * @param errors output parameter to report any error messages and/or warnings
	 * @return list of TimeSpanObject. null if cancelled
	 */
	public static List<TimeSpanObject> getTinFilesUsingSuppliedFiltersSpatialChecks(
			String searchDirectory,
			String fileMask,
			StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType,
			Date begTime, 
			Date endTime, 
			Map<String, TinFileInfo> cachedFileInfo, 
			Long durationInSec,
			boolean favorShortDurations,
			boolean allowTimeSpanOverlaps,
			List<ErrorMessage> errors)
	{
		String fm = (searchDirectory == null? "" : searchDirectory);
		if (fm.length() > 0 && !fm.endsWith(File.separator)) {
			fm += File.separator;
		}
		fm += ((fileMask == null || fileMask.length() == 0)? "*" : fileMask);
		File f = new File(searchDirectory);
		String[] files = f.list(new FileNameMatcher(fm));
		if (files == null) {
			errors.add(new ErrorMessage(Level.SEVERE, "Unable to access path: "+searchDirectory));
			return null;
		}
		
		String path;
		try {
			path = f.getCanonicalPath()+File.separator;
		} catch (Exception ex) {
			errors.add(new ErrorMessage(Level.SEVERE, "Cannot form a valid pathname using "+searchDirectory));
			return null;
		}

		ArrayList<String> dataObjectIdentifiers = new ArrayList<String>(files.length);
		for (int i = 0; i < files.length; i++) {
			dataObjectIdentifiers.add(path+files[i]);
		}
	    if (Thread.interrupted()) {
	    	return null;
	    }
	    
	    return getTinFilesUsingSuppliedFiltersSpatialChecks(dataObjectIdentifiers, timeSpanFilteringType, begTime, endTime, cachedFileInfo, durationInSec, 
	    		favorShortDurations, allowTimeSpanOverlaps, errors);
	}
	
	/**
	 * Gets the TIN file start/end times and optionally filters out TIN files which do not meet selection criteria.
	 * Filters out any file that doesn't read correctly or doesn't meet the time filters.  Also
	 * discards any according to preference in favorShortDurations.
	 * @param timeSpanFilteringType timespan conflict resolution Type
	 * @param begTime search filter: lower time stamp
	 * @param endTime search filter: upper time stamp
	 * @param durationInSec filter: the amount of time, in seconds, the file represents, or null for any duration
	 * @param favorShortDurations if true, keeps the shorter of two conflicting timespan. If false, keeps the longer conflicting timespan
	 * @param allowTemporalDiscontinuities if true, keep all meteorological files (only exclude if error). If false, keeps only
	 * the files whose start and end times match the selected file
	 * @param cachedFileInfo cached data to minimize the need to repeatedly read file headers
	 * @param errors output parameter to report any error messages and/or warnings
	 * @return list of TimeSpanObject. null if cancelled
	 */
	public static List<TimeSpanObject> getTinFilesUsingSuppliedFiltersSpatialChecks(	
			List<String> dataObjectIdentifiers, 
			StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType,
			Date begTime, 
			Date endTime, 
			Map<String, TinFileInfo> cachedFileInfo, 
			Long durationInSec,
			boolean favorShortDurations,
			boolean allowTemporalDiscontinuities,
			List<ErrorMessage> errors)
	{
		String exclusionText = (allowTemporalDiscontinuities? "" : " was excluded because it");
		// NOW we have the tinfiles -- remove from consideration those which do not meet time span of interest 
		TimeSpanSorter timeSpanSorter = new TimeSpanSorter();
		ArrayList<TimeSpanObject> timeSpanObjectsSimpleFilter = new ArrayList<TimeSpanObject>(); 
		for (int i = 0; i < dataObjectIdentifiers.size(); i++) {
			try {
				TimeSpanObject timeSpanObjNew = getTimespanObject(timeSpanSorter, dataObjectIdentifiers.get(i), timeSpanFilteringType, cachedFileInfo, begTime, endTime, durationInSec);
				if (timeSpanObjNew == null) {
					continue;
				}
				// Unlike the temporal variant, every span that passes the per-file filters is
				// added, with no overlap resolution. Only the start/end match against the sentinel
				// below thins the list.
				timeSpanSorter.add(timeSpanObjNew);
			} catch (Exception ex) {
				ErrorMessage error = new ErrorMessage(Level.SEVERE, "The file "+dataObjectIdentifiers.get(i)+" could not be processed. Error was "+ex.getMessage());
				errors.add(error);
			}
			if (Thread.interrupted()) {
				return null;
			}
		}
		
		TimeSpanObject sentinal = null;

		// Picks the reference span: the shortest if favorShortDurations, otherwise the longest.
		// The comparison is strict, so on ties the first span in sorter order is kept.
		for (int i = 0; i < timeSpanSorter.getTimeSpans().size(); i++) {
			if (sentinal == null || 
					(favorShortDurations && (sentinal.getTimeSpanInMs() > timeSpanSorter.getTimeSpans().get(i).getTimeSpanInMs())) || 
					(!favorShortDurations && (sentinal.getTimeSpanInMs() < timeSpanSorter.getTimeSpans().get(i).getTimeSpanInMs()))) 
			{
				sentinal = timeSpanSorter.getTimeSpans().get(i);
			}
		}
		// Walks backwards so removing entry i does not shift the indexes of entries not yet
		// visited. On an empty list the sentinel stays null, but this loop never runs.
		for (int i = timeSpanSorter.getTimeSpans().size()-1; i >= 0; i--) {
			if (!(sentinal.getStartTime().equals(timeSpanSorter.getTimeSpans().get(i).getStartTime()) &&
					sentinal.getEndTime().equals(timeSpanSorter.getTimeSpans().get(i).getEndTime()))) // if they don't have the same start/end times 
			{
				ErrorMessage error = new ErrorMessage(Level.WARNING, "The file "+timeSpanSorter.getTimeSpans().get(i).getDataObjectIdentifier()+exclusionText+" has a different starting &/or ending time than the file "+sentinal.getDataObjectIdentifier());
				errors.add(error);
				if (!allowTemporalDiscontinuities) {
					timeSpanSorter.getTimeSpans().remove(i);
				}
			}
		}
		
		return timeSpanSorter.getTimeSpans();
	}

	/**
	 * Generates a generic base file name, based on the storage object (file name or DSS path) and the time stamps
	 * @param tinMetaData source meta data
	 * @return base file name, or null if it cannot be formed
	 */
	public static String generateFilenameBaseFromMetadata(ITINMetaData tinMetaData) {
		String fileBase = null;
		// Times are formatted as day, abbreviated month name, year, underscore, hours and minutes.
		// Month names follow the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy_HHmm");
		try {
			Object obj = tinMetaData.getStorageObject();
			if (obj instanceof String) {
				if (obj == null) {
					obj = "./";
				}
				File f = new File((String)obj);
				// A storage path that is neither an existing directory nor an existing file leaves
				// the result null.
				if (f.isDirectory()) {
					fileBase = sdf.format(tinMetaData.getImageBegTime())+"-"+sdf.format(tinMetaData.getImageEndTime());					
				} else if (f.isFile()) {
					fileBase = f.getName();
					int idx = fileBase.lastIndexOf(".");
					// idx > 0 keeps names that start with their only dot, such as ".rain", whole.
					if (idx > 0) {
						fileBase = fileBase.substring(0, idx);
					}
				}
			} else if (obj instanceof DssDataObject) {
				DssDataObject dssObj = (DssDataObject)obj;
				String[] pathParts = DssDataObject.splitPath(((DssDataObject)obj).getDssPath());
				StringBuilder sb = new StringBuilder();
				// Empty or null path parts are skipped so no doubled dashes appear.
				if (pathParts[0] != null && pathParts[0].length() > 0) {
					sb.append(pathParts[0]).append('-');
				}
				if (pathParts[1] != null && pathParts[1].length() > 0) {
					sb.append(pathParts[1]).append('-');
				}
				if (pathParts[5] != null && pathParts[5].length() > 0) {
					sb.append(pathParts[5]).append('-');
				}
				sb.append(sdf.format(tinMetaData.getImageBegTime()))
					.append('-')
					.append(sdf.format(tinMetaData.getImageEndTime()));
				fileBase = sb.toString();
			} else {
				fileBase = sdf.format(tinMetaData.getImageBegTime())+"-"+sdf.format(tinMetaData.getImageEndTime());
			}
		} catch (Exception ex) {
			fileBase = null;
		}
		return fileBase;
	}
}
