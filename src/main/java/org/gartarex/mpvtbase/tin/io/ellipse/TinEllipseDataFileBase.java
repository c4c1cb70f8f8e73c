/*
 * Reads and writes ellipse-based TIN meshes through a RandomAccessFile, taking as its single
 * argument either a file name or an already open stream. A file name is opened here, passed to the
 * stream overload and closed in a finally block, while a stream supplied by the caller is left
 * open. Reading sets the byte order, has the subclass parse the header into ellipse metadata
 * through readTINHeader, and builds an EllipticalGrid from that metadata. Writing first refreshes
 * the grid's metadata from the grid, then has that metadata write itself.
 */
package org.gartarex.mpvtbase.tin.io.ellipse;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.primitives.EllipticalGrid;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITinIo;

public abstract class TinEllipseDataFileBase implements ITinIo {

    @Override
    public ITINGrid readMesh(boolean makeContigs, boolean triangulate, Object... readArgs) throws Exception {
        // Exactly one argument is accepted; zero arguments, several, or any other type end in an
        // exception.
        if (readArgs.length == 1 && (readArgs[0] instanceof String)) {
            return readMeshInternal((String) readArgs[0]);
        } else if (readArgs.length == 1 && (readArgs[0] instanceof RandomAccessFile)) {
            return readMeshInternal((RandomAccessFile) readArgs[0]);
        } else {
            throw new Exception("unrecognized argument type used to read mesh");
        }
    }

    protected ITINGrid readMeshInternal(String filename) throws Exception {
        RandomAccessFile fileStream = null;
        try {
            fileStream = new RandomAccessFile(filename, "r");
            return readMeshInternal(fileStream);

        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    public abstract ITinEllipseMetaData readTINHeader(RandomAccessFile fileStream) throws Exception;

    protected ITINGrid readMeshInternal(RandomAccessFile fileStream) throws Exception {
        // The byte order is set before the header is parsed, so every multi-byte value the
        // subclass reads uses it.
        fileStream.order(1);

        // Read the metadata
        ITinEllipseMetaData tinMetaData = readTINHeader(fileStream);

        // Build the grid from the metadata
        ITINGrid tinGrid = new EllipticalGrid(tinMetaData);
        // A grid just built from a file matches that file, so it starts out unmodified.
        tinGrid.setModified(false);
        return tinGrid;
    }

    @Override
    public boolean writeMesh(ITINGrid tinGrid, Object... writeArgs) throws Exception {
        if (writeArgs.length == 1 && (writeArgs[0] instanceof String)) {
            return writeMeshInternal(tinGrid, (String) writeArgs[0]);
        } else if (writeArgs.length == 1 && (writeArgs[0] instanceof RandomAccessFile)) {
            return writeMeshInternal(tinGrid, (RandomAccessFile) writeArgs[0]);
        } else {
            throw new Exception("unrecognized argument type used to write mesh");
        }
    }

    private boolean writeMeshInternal(ITINGrid tinGrid, String filename) throws Exception {
        RandomAccessFile fileStream = null;
        try {
            // Open for read write
            fileStream = new RandomAccessFile(filename, "rw");
            return writeMeshInternal(tinGrid, fileStream);

        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    private boolean writeMeshInternal(ITINGrid tinGrid, RandomAccessFile fileStream) throws Exception {
        fileStream.order(1);

        // Update the metadata to properly reflect the grid after modifications
        tinGrid.getTINMetaData().updateMetaDataFromGrid(tinGrid);
        ((TinEllipseMetaDataBase) tinGrid.getTINMetaData()).writeMetaData(fileStream);

        // All done
        return true;
    }
}
