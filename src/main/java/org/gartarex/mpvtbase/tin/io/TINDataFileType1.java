/*
 * Reads and writes a TIN point file in which each point record is followed at once by its list of
 * neighbour indices. The header is read as a TINDataFileHeaderV1V2 and gives the point count and
 * the offset of the first record. readTinPoints seeks to that offset and rebuilds the points and
 * their links. writeTinPoints patches the offset into the header, then writes the records in list
 * order and returns each point's record index. Longitude is stored negated, and a point with no
 * neighbours is read back as deleted.
 */
package org.gartarex.mpvtbase.tin.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.util.ConversionHelper;

public class TINDataFileType1 extends TINDataFileBase {

    @Override
    protected ArrayList<ITINPoint> readTinPoints(RandomAccessFile fileStream, ITINMetaData tinMetaData)
            throws Exception {
        assert (tinMetaData instanceof TINDataFileHeaderV1V2) : "Error. In TINDataFileType1::ReadTinPoints(). metaData is not an instance of TINDataFileHeaderV1V2";
        // The list is sized and filled up front so that a neighbour index pointing later in the
        // file already resolves to a point object before that point's own record is read.
        ArrayList<ITINPoint> tinPoints = new ArrayList<>(tinMetaData.getNumpnt());
        // First initialize the collection with empty points
        for (int i = 0; i < tinMetaData.getNumpnt(); i++) {
            tinPoints.add(new TINPoint());
        }
        // Seek to head of point records
        fileStream.seek(((TINDataFileHeaderV1V2) tinMetaData).getContourOffset());
        // Create and populate each point, connect the points, and add to the tin
        // contour
        for (int i = 0; i < tinPoints.size(); i++) {
            double d1 = fileStream.readDouble();
            double d2 = fileStream.readDouble();
            // The file keeps longitude with the opposite sign, so a stored 97.5 becomes a
            // longitude of -97.5; writeTinPoints negates it back the same way.
            tinPoints.get(i).setLonLat(d1 * -1, d2);
            tinPoints.get(i).setZ(fileStream.readDouble());
            // Each fixed record is three doubles, two ints, a 12-byte tag and a short, 46 bytes in
            // all, and is followed directly by this many ints of neighbour indices.
            int contigCount = fileStream.readInt();
            // ignore the p_report-to-output flag.
            fileStream.readInt();
            byte[] b = fileStream.readBytes(12);
            tinPoints.get(i).setTag(ConversionHelper.stringFromCString(b));
            tinPoints.get(i).setPointType(fileStream.readShort());

            if (contigCount > 0) {
                // A point can link to at most every other point, so with 10 points any count above
                // 9 is rejected before an array of that size is allocated.
                if (contigCount > tinPoints.size() - 1) {
                    // reject counts no valid file can have
                    throw new Exception("TIN file is corrupt/invalid. Intercconnection count is impossible");
                }
                int[] contigIndexList = new int[contigCount];
                fileStream.readInt(contigIndexList, 0, contigCount);
                for (int j = 0; j < contigIndexList.length; j++) {
                    if (contigIndexList[j] >= tinPoints.size()) {
                        throw new Exception("TIN file is corrupt/invalid. Interconnection index is out of range");
                    }
                    // A link between points 3 and 7 is made only while reading point 3's list; the
                    // 3 found later in point 7's list is skipped.
                    if (contigIndexList[j] > i) // This avoids connecting twice
                    {
                        ITINPoint tp = tinPoints.get(contigIndexList[j]);
                        TINPoint.contigAdd(tinPoints.get(i), tinPoints.get(contigIndexList[j]));
                    }
                }
            } else {
                // No contigs, mark this point as deleted
                tinPoints.get(i).setPointStatus(ITINPoint.POINTSTATUS.DeletedByUser);
            }
        }

        return tinPoints;
    }

    @Override
    public TINDataFileHeaderBase readTINHeader(RandomAccessFile fileStream)
            throws Exception {
        TINDataFileHeaderV1V2 tinHeader = new TINDataFileHeaderV1V2();
        tinHeader.readMetaData(fileStream);
        return tinHeader;
    }

    @Override
    public ITINGrid getTINGrid() {
        return new TINGrid();
    }

    @Override
    protected HashMap<ITINPoint, Integer> writeTinPoints(RandomAccessFile fileStream, ITINGrid tinGrid)
            throws Exception {

        // The records start here, and this position is written into the header as a 32-bit int, so
        // they must begin below 2^31 bytes for readTinPoints to seek back to them.
        long fileOffset = fileStream.getFilePointer();

        // store the current position in the header
        fileStream.seek(TINDataFileHeaderV1V2.CONTOUR_OFFSET_LOCATION);
        fileStream.writeInt((int) fileOffset);
        // return to original position
        fileStream.seek(fileOffset);

        List<ITINPoint> tinPoints = tinGrid.getTinPoints();
        // A capacity of 1.5 times the point count keeps the map under the default 0.75 load
        // factor, so filling it never triggers a rehash.
        HashMap<ITINPoint, Integer> pointMap = new HashMap<>(tinPoints.size() * 3 / 2);

        // create hashmap so I can convert from point references to integers for
        // output
        for (int i = 0; i < tinPoints.size(); i++) {
            // Indices follow list order, which is also the order the records are written in, so
            // index i in a neighbour list names the i-th record.
            pointMap.put(tinPoints.get(i), i);
        }
        for (int i = 0; i < tinPoints.size(); i++) {
            ITINPoint pnt = tinPoints.get(i);
            // general
            fileStream.writeDouble(pnt.getLon() * -1);
            fileStream.writeDouble(pnt.getLat());
            fileStream.writeDouble(pnt.getZ());
            // This count must equal the number of indices written below; a point with no
            // neighbours gets 0 and is read back as deleted.
            fileStream.writeInt(pnt.contigCount());
            fileStream.writeInt(0); // "ignore the p_report-to-output flag."
            // A null tag is written as an empty string, into the same 12-byte field that
            // readTinPoints reads back.
            fileStream.write(ConversionHelper.cStringFromString(pnt.getTag() == null ? "" : pnt.getTag().toString(), 12));
            fileStream.writeShort(pnt.getPointType());

            // now contigs
            ArrayList<ITINPoint> contigs = pnt.getContigs();
            for (int j = 0; j < contigs.size(); j++) {

                // Every neighbour must itself be in getTinPoints(); otherwise get returns null and
                // unboxing it throws NullPointerException.
                int arrayIndex = pointMap.get(contigs.get(j));
                fileStream.writeInt(arrayIndex);
            }
        }

        // The map is returned so that later steps, such as writeTriangles, which takes such a map,
        // can refer to points by these same record indices.
        return pointMap;

    }

}
