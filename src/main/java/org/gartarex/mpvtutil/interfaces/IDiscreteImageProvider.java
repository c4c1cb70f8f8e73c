/*
 * Grid contract that also exposes images by index, either as a double array or as a grid. Grid
 * overloads can pick a duration index, accept an existing grid to fill, or both.
 */
package org.gartarex.mpvtutil.interfaces;

public interface IDiscreteImageProvider extends ITINGrid {

    double[] getImageValueArray(int index);

    ITINGrid getDiscreteImage(int imageIndex) throws Exception;

    ITINGrid getDiscreteImage(int imageIndex, ITINGrid clearExistingDataToHere) throws Exception;

    ITINGrid getDiscreteImage(int imageIndex, int durationIndex) throws Exception;

    ITINGrid getDiscreteImage(int imageIndex, int durationIndex, ITINGrid clearExistingDataToHere) throws Exception;

}
