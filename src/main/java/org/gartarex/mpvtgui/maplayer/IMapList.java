/*
 * Declares operations on a list of IGeoData maps: add one or many, insert at an index, remove one,
 * many or all, and replace the whole list. The interface is marked deprecated.
 */
package org.gartarex.mpvtgui.maplayer;

import java.util.List;

import org.gartarex.mpvtutil.interfaces.IGeoData;

@Deprecated
public interface IMapList {
        void addMaps(List<IGeoData> geoDataList) throws Exception;
        void addMap(IGeoData geoDataEntry) throws Exception;
        void addMapToList(int mapIndex, IGeoData geoDataEntry) throws Exception;
        void removeMapFromList(IGeoData geoDataEntry) throws Exception;
        void removeMapsFromList(List<IGeoData> geoDataEntries) throws Exception;
        void removeAllMapsFromList() throws Exception;
        void setMapList(List<IGeoData> geoDataList) throws Exception;
    }
