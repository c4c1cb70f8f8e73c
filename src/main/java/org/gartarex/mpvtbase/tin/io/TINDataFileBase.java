/*
 * Reads and writes TIN meshes in a little-endian binary layout of header, points, triangles and
 * gage type mappings; the header and point formats are left to subclasses. Reading takes the
 * header first, because it supplies the counts, offsets and z units that the later sections use.
 * Then come the points, the optional triangles and the gage mappings. Writing refreshes and writes
 * the metadata, then writes the points to get a point-to-index map, then triangles as indices into
 * that map, then gage mappings. Each of the last two sections writes its own start offset back
 * into a fixed header slot. A path argument is opened and closed here, but a stream passed in
 * stays open for the caller.
 */
package org.gartarex.mpvtbase.tin.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.primitives.GageTypeMapping;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.ConversionHelper;
import org.gartarex.mpvtutil.util.UnitConversion;

public abstract class TINDataFileBase implements ITinIo {

	/**
	 * Needs exactly one argument, either a path or an open RandomAccessFile; anything else,
	 * including no argument at all, throws.
	 */
	@Override
	public ITINGrid readMesh(boolean makContigs, boolean triangulate, Object... obj)
			throws Exception {
		if (obj.length == 1 && obj[0] instanceof String)
			return readMeshInternal(makContigs, triangulate, (String) obj[0]);
		else if (obj.length == 1 && obj[0] instanceof RandomAccessFile)
			return readMeshInternal(makContigs, triangulate, (RandomAccessFile) obj[0]);
		else
			throw new Exception("unrecognized argument type used to read mesh");
	}

	protected ITINGrid readMeshInternal(boolean makContigs, boolean triangulate, String filename)
			throws Exception {
		RandomAccessFile fileStream = null;
		try {
			fileStream = new RandomAccessFile(filename, "r");
			return readMeshInternal(makContigs, triangulate, fileStream);
		} finally {
			if (fileStream != null)
				fileStream.close();
		}
	}

	protected ITINGrid readMeshInternal(boolean makContigs, boolean triangulate,
			RandomAccessFile fileStream) throws Exception {

		fileStream.order(RandomAccessFile.LITTLE_ENDIAN); // read LITTLE endian points

		ITINGrid tinGrid = getTINGrid();

		ITINMetaData tinMetaData = readTINHeader(fileStream);
		tinGrid.setTINMetaData(tinMetaData);

		tinGrid.setGridZUnits(UnitConversion.UNITS.UnitsFromString(tinMetaData.getZUnits()));

		List<ITINPoint> tinPoints = readTinPoints(fileStream, tinMetaData);
		tinGrid.setTinPoints(tinPoints, makContigs, false);

		if (triangulate) { // triangulation is a lengthy operation for large
							// number of points, so the caller can decide not
							// to triangulate
			List<Triangle> triangles = readTriangles(fileStream, tinGrid);
			// A file with no stored triangles gets them computed from the points, using the
			// header's storage converter.
			if (triangles.isEmpty()) {
				tinGrid.triangulate(false, tinMetaData.getStorageToLLConverter());
			} else {
				tinGrid.setTriangles(triangles, null);
			}
		}

		// Gage mappings are read even when triangulate is false, because the read seeks to the
		// header's own offset and does not depend on the triangle pass.
		ArrayList<GageTypeMapping> gageTypeMappings = readGageTypeMappings(fileStream, tinMetaData);

		tinGrid.setGageTypeMappings(gageTypeMappings);

		return tinGrid;
	}

	public ITINMetaData readTINHeader(String filename) throws Exception {
		RandomAccessFile fileStream = null;
		try {
			fileStream = new RandomAccessFile(filename, "r");
			return readTINHeader(fileStream);
		} finally {
			if (fileStream != null)
				fileStream.close();
		}
	}

	public abstract ITINMetaData readTINHeader(RandomAccessFile fileStream) throws Exception;

	protected abstract ITINGrid getTINGrid();

	protected abstract List<ITINPoint> readTinPoints(RandomAccessFile fileStream,
			ITINMetaData tinMetaData) throws Exception;

	protected abstract Map<ITINPoint, Integer> writeTinPoints(RandomAccessFile fileStream,
			ITINGrid tinGrid) throws Exception;

	/**
	 * Each triangle record is six 4-byte ints, 24 bytes in all: three point indices, then three
	 * neighbour indices, where a negative value means no neighbour. The size check is done in long
	 * so a huge count cannot overflow. For example, 1000 triangles need 24000 bytes between the
	 * triangle offset and the end of the file.
	 */
	protected List<Triangle> readTriangles(RandomAccessFile fileStream, ITINGrid tinGrid)
			throws Exception {
		// The assert only runs with assertions enabled; without them, a wrong metadata type shows
		// up as a ClassCastException on the cast below.
		assert (tinGrid.getTINMetaData() instanceof TINDataFileHeaderBase) : "Error. In TINDataFileBase::ReadTriangles(). Grid metaData is not an instance of TiINDataFileHeaderBase";
		ITINMetaData tinMetaData = tinGrid.getTINMetaData();
		List<ITINPoint> tinPoints = tinGrid.getTinPoints();

		int numTri = tinMetaData.getNumtri();
		long triangleOffset = ((TINDataFileHeaderBase) tinMetaData).getTriangleOffset();
		if (numTri < 0 || triangleOffset < 0
				|| (long) numTri * 24L > fileStream.length() - triangleOffset)
			throw new Exception("invalid triangle count or offset in TIN file");

		ArrayList<Triangle> triangles = new ArrayList<Triangle>(numTri);

		// Every triangle is created before any record is read, so a neighbour index can point at a
		// triangle that appears later in the file.
		for (int i = 0; i < numTri; i++) {
			triangles.add(new Triangle());
		}

		fileStream.seek(triangleOffset);

		int[] triIdx = new int[6];
		for (int i = 0; i < triangles.size(); i++) {
			fileStream.readInt(triIdx, 0, 6);

			// Point indices must lie within the point list and neighbour indices within the
			// triangle list. An out-of-range value throws before any list lookup is made.
			checkIndex(triIdx[0], tinPoints.size());
			checkIndex(triIdx[1], tinPoints.size());
			checkIndex(triIdx[2], tinPoints.size());
			for (int k = 3; k < 6; k++) {
				if (triIdx[k] >= 0)
					checkIndex(triIdx[k], triangles.size());
			}

			triangles.get(i).setPoint(0, tinPoints.get(triIdx[0]));
			triangles.get(i).setPoint(1, tinPoints.get(triIdx[1]));
			triangles.get(i).setPoint(2, tinPoints.get(triIdx[2]));
			if (triIdx[3] >= 0)
				triangles.get(i).setAdjacentTriangle(0, triangles.get(triIdx[3]));
			if (triIdx[4] >= 0)
				triangles.get(i).setAdjacentTriangle(1, triangles.get(triIdx[4]));
			if (triIdx[5] >= 0)
				triangles.get(i).setAdjacentTriangle(2, triangles.get(triIdx[5]));
		}
		return triangles;
	}

	private static void checkIndex(int index, int size) throws Exception {
		if (index < 0 || index >= size)
			throw new Exception("index " + index + " out of range in TIN file");
	}

	/**
	 * Starts at the current file position, so the points must already be written. That position is
	 * stored in the header's triangle slot before the records follow. Every vertex must be a key
	 * of pointMap, because a missing key unboxes null and throws.
	 */
	protected void writeTriangles(RandomAccessFile fileStream, ITINGrid tinGrid,
			Map<ITINPoint, Integer> pointMap) throws Exception {
		long fileOffset = fileStream.getFilePointer();
		fileStream.seek(TINDataFileHeaderV1V2.TRIANGLE_OFFSET_LOCATION);
		fileStream.writeInt((int) fileOffset);
		fileStream.seek(fileOffset);

		List<Triangle> triangles = tinGrid.getTriangles();

		// Capacity of 1.5 times the count keeps the map under the default 0.75 load factor, so for
		// 1000 triangles (capacity 1500, threshold about 1125) no rehash happens.
		HashMap<Triangle, Integer> triangleMap = new HashMap<Triangle, Integer>(3 * triangles.size()
				/ 2);

		for (int i = 0; i < triangles.size(); i++)
			triangleMap.put(triangles.get(i), i);

		int arrayIndex;
		for (int i = 0; i < triangles.size(); i++) {
			Triangle t = triangles.get(i);

			arrayIndex = pointMap.get(t.getPoint(0));
			fileStream.writeInt(arrayIndex);
			arrayIndex = pointMap.get(t.getPoint(1));
			fileStream.writeInt(arrayIndex);
			arrayIndex = pointMap.get(t.getPoint(2));
			fileStream.writeInt(arrayIndex);

			// A neighbour that is null or not in this grid's triangle list is written as -1, which
			// readTriangles treats as no neighbour.
			arrayIndex = (triangleMap.containsKey(t.getAdjacentTriangle(0)) ? triangleMap.get(t
					.getAdjacentTriangle(0)) : -1);
			fileStream.writeInt(arrayIndex);
			arrayIndex = (triangleMap.containsKey(t.getAdjacentTriangle(1)) ? triangleMap.get(t
					.getAdjacentTriangle(1)) : -1);
			fileStream.writeInt(arrayIndex);
			arrayIndex = (triangleMap.containsKey(t.getAdjacentTriangle(2)) ? triangleMap.get(t
					.getAdjacentTriangle(2)) : -1);
			fileStream.writeInt(arrayIndex);
		}
	}

	/**
	 * This method is called at readMesh
	 * 
	 * @param fileStream
	 * @param tinMetaData
	 * @throws Exception
	 */
	protected ArrayList<GageTypeMapping> readGageTypeMappings(RandomAccessFile fileStream,
			ITINMetaData tinMetaData) throws Exception {
		// Each record is 102 bytes: a 4-byte type, a 16-byte name, an 81-byte description and one
		// trailing byte. So 10 mappings need 1020 bytes after the gage type offset.
		assert (tinMetaData instanceof TINDataFileHeaderBase) : "Error. In TINDataFileBase::ReadGageTypeMappings(). metaData is not an instance of TiINDataFileHeaderBase";
		int gageTypeCount = tinMetaData.getGageTypeCount();
		long gageTypeOffset = ((TINDataFileHeaderBase) tinMetaData).getGageTypeOffset();
		if (gageTypeCount < 0 || gageTypeOffset < 0
				|| (long) gageTypeCount * 102L > fileStream.length() - gageTypeOffset)
			throw new Exception("invalid gage type count or offset in TIN file");

		ArrayList<GageTypeMapping> gtmList = new ArrayList<GageTypeMapping>(gageTypeCount);

		fileStream.seek(gageTypeOffset);

		for (int i = 0; i < gageTypeCount; i++) {
			int gageType = fileStream.readInt();
			byte[] b = fileStream.readBytes(16);

			String gageName = ConversionHelper.stringFromCString(b);

			b = fileStream.readBytes(81);
			String gageDescription = ConversionHelper.stringFromCString(b);

			fileStream.readByte(); // remove NULL

			GageTypeMapping gtm = new GageTypeMapping(gageType, gageName, gageDescription);

			gtmList.add(gtm);
		}
		return gtmList;
	}

	/**
	 * The offset is written back into the header as in writeTriangles. The name and description
	 * must come out at 16 and 82 bytes, so that each record matches the 102 bytes the reader
	 * consumes.
	 */
	protected void writeGageTypeMappings(RandomAccessFile fileStream, ITINGrid tinGrid)
			throws Exception {
		long fileOffset = fileStream.getFilePointer();
		fileStream.seek(TINDataFileHeaderV1V2.GAGE_TYPE_OFFSET_LOCATION);
		fileStream.writeInt((int) fileOffset);
		fileStream.seek(fileOffset);

		List<GageTypeMapping> gageMapping = tinGrid.getGageTypeMappings();

		for (int i = 0; i < gageMapping.size(); i++) {
			fileStream.writeInt(gageMapping.get(i).getGageType());
			fileStream.write(ConversionHelper.cStringFromString(gageMapping.get(i).getGageName(),
					16));
			fileStream.write(ConversionHelper.cStringFromString(gageMapping.get(i)
					.getGageDescription(), 82));

		}

	}

	@Override
	public boolean writeMesh(ITINGrid tinGrid, Object... obj) throws Exception {
		if (obj.length == 1 && obj[0] instanceof String)
			return writeMeshInternal(tinGrid, (String) obj[0]);
		else if (obj.length == 1 && obj[0] instanceof RandomAccessFile)
			return writeMeshInternal(tinGrid, (RandomAccessFile) obj[0]);
		else
			throw new Exception("unrecognized argument type used to write mesh");
	}

	private boolean writeMeshInternal(ITINGrid tinGrid, String filename) throws Exception {
		RandomAccessFile fileStream = null;
		try {
			fileStream = new RandomAccessFile(filename, "rw");
			return writeMeshInternal(tinGrid, fileStream);
		} finally {
			if (fileStream != null)
				fileStream.close();
		}
	}

	/**
	 * The metadata is refreshed from the grid and written first. Points go before triangles
	 * because triangle records refer to point indices. The metadata must be a
	 * TINDataFileHeaderBase for the cast to succeed. Returns true whenever no exception is thrown.
	 */
	private boolean writeMeshInternal(ITINGrid tinGrid, RandomAccessFile fileStream)
			throws Exception {
		fileStream.order(RandomAccessFile.LITTLE_ENDIAN); // write LITTLE endian
															// points

		tinGrid.getTINMetaData().updateMetaDataFromGrid(tinGrid);
		((TINDataFileHeaderBase) tinGrid.getTINMetaData()).writeMetaData(fileStream);

		Map<ITINPoint, Integer> pointMap = writeTinPoints(fileStream, tinGrid);
		writeTriangles(fileStream, tinGrid, pointMap);

		writeGageTypeMappings(fileStream, tinGrid);

		return true;

	}

}
