/*
 * Metadata contract for a series of discrete images. It counts them, gives each index a start and
 * end time, maps a time window back to indexes, and builds metadata for one index or an index
 * range.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.Date;

public interface IDiscreteMetaDataProvider extends ITINMetaData {

    ITINMetaData createDiscreteMetaData(int imageIndex);

    ITINMetaData createDiscreteMetaData(int startImageIndex, int endImageIndex);

    int getDiscreteImageCount();

    Date getStartTimeOfImage(int imageIndex);

    Date getEndTimeOfImage(int imageIndex);

    int[] getImageIndexes(Date startTime, Date endTime) throws Exception;

    long getImageIntervalInMs();

}
