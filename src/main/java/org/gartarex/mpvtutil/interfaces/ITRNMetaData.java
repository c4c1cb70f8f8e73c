/*
 * Metadata for a column-and-row grid. It holds an XY range and increments, missing and
 * out-of-bounds values, and column and row counts with offsets. It converts between an XY grid
 * value and an index, and can build the matching ITRNGrid, optionally with points and triangles.
 */
package org.gartarex.mpvtutil.interfaces;

import org.gartarex.mpvtutil.primitives.MinMaxBox;

public interface ITRNMetaData extends ITINMetaData {

    public MinMaxBox getXYRange();
    public double getXIncrement();
    public double getYIncrement();

    public double getMissingValue();
    public double getOutOfBoundsValue();

    public int getNumberOfColumns();
    public int getColumnOffset();

    public int getNumberOfRows();
    public int getRowOffset();

    public void updateColumnAndRowCounts();

    public int gridValToIdx(IXYPoint xyCoordPoint) throws Exception;

    public IXYPoint idxToGridVal(int idx, IXYPoint clearExistingHere) throws Exception;

    public ITRNGrid createTINGridFromMetaData(boolean setTinPoints, boolean makeTriangles) throws Exception;

}
