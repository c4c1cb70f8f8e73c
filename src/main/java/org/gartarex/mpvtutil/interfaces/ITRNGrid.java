/*
 * Grid variant laid out in columns and rows. Points are set together with column and row sizes,
 * and an index converts to and from a column/row pair, which is written into a supplied
 * java.awt.Point.
 */
package org.gartarex.mpvtutil.interfaces;

import java.awt.Point;
import java.util.List;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;

public interface ITRNGrid extends ITINGrid {
    void setTinPoints(List<ITINPoint> points, int colSizeIfRnGrid, int rowSize ,
                      boolean clone, boolean recalculateExtent, ICoordinateConversion optionalConverter) throws Exception ;

    int getNumberOfColumns();

    int getNumberOfRows();

    int colRowToIdx(int col, int row);

    Point idxToColRow(int index, Point clearExistingDataHere);
}
