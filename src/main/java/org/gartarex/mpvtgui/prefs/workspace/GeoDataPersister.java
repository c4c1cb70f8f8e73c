/*
 * Writes a list of IGeoData entries into numbered child preferences nodes and rebuilds such a list
 * from them. saveGeoDataToCache stores each entry's name, identifier, container text, attribute
 * names, media type and active flag under a child named by its list index. getGeoDataFromCache
 * reads those children back in numeric order and recreates each entry through GeoDataFactory,
 * building a ShapeFileReader instead when that fails. clone builds a new list from each element's
 * clone().
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.geo.io.ShapeFileReader;
import org.gartarex.mpvtutil.interfaces.IGeoData;

public class GeoDataPersister {
    private static final String MAPNAMENODE = "mapName";
    private static final String MAPIDENTIFIERNODE = "mapIdentifier";
    private static final String MAPCONTAINEROBJECTNODE = "mapContainerObject";
    private static final String METADATAATTRIBUTETYPENAMENODE = "metadataAttributeName";
    private static final String DEFAULTATTRIBUTETYPENODE = "defaultAttributeType";
    private static final String MEDIATYPENODE = "mediaType";
    private static final String ACTIVEFLAGNODE = "active";

    public static void saveGeoDataToCache(Preferences rootNode, List<IGeoData> geodata, boolean removeOldChildNodes)
            throws Exception {
        // Without removal, children whose index is past the end of the new list stay in place and
        // are read back by getGeoDataFromCache.
        if (removeOldChildNodes) {
            String[] s = rootNode.childrenNames();
            for (String aS : s) {
                rootNode.node(aS).removeNode();
            }
        }

        rootNode.flush();
        StringBuilder errors = new StringBuilder();
        // Child names are the list indices 0, 1, 2 and so on, which is what the loader sorts on.
        for (int i = 0; i < geodata.size(); i++) {
            try {
                Preferences instanceNode = rootNode.node(Integer.toString(i));
                instanceNode.put(MAPNAMENODE, geodata.get(i).getMapName());
                instanceNode.put(MAPIDENTIFIERNODE, geodata.get(i).getMapIdentifier().toString());
                // A container that is not a String is still stored through toString below, but the
                // entry is also reported in the error text.
                if (geodata.get(i).getMapContainer() != null && !(geodata.get(i).getMapContainer() instanceof String)) {
                    errors.append("Error, the map name ").append(geodata.get(i).getMapName()).append(
                            " specified an unrecognized map container [").append(
                            geodata.get(i).getMapContainer().getClass().getCanonicalName()).append("]\r\n");
                }
                if (geodata.get(i).getMapContainer() != null) {
                    instanceNode.put(MAPCONTAINEROBJECTNODE, geodata.get(i).getMapContainer().toString());
                }

                if (geodata.get(i).getMapMetaDataAttributeTypeName() != null) {
                    instanceNode.put(METADATAATTRIBUTETYPENAMENODE, geodata.get(i).getMapMetaDataAttributeTypeName());
                }

                if (geodata.get(i).getMapDefaultAttributeType() != null) {
                    instanceNode.put(DEFAULTATTRIBUTETYPENODE, geodata.get(i).getMapDefaultAttributeType());
                }

                instanceNode.put(MEDIATYPENODE, geodata.get(i).getMediaType().toString());
                instanceNode.putBoolean(ACTIVEFLAGNODE, geodata.get(i).isActive());
            } catch (Exception exception) {
                // One failing entry, for example a null name rejected by Preferences.put, does not
                // stop the loop. Its message is collected, and all failures are thrown together as
                // one Exception after every entry has been tried. Keys already put for that entry
                // stay in its node.
                errors.append(exception.getMessage()).append("\r\n");  // roll it up and throw it afterall...
            }
        }
        if (errors.length() > 0)
            throw new Exception(errors.toString());
    }

    public static List<IGeoData> getGeoDataFromCache(Preferences rootNode, String tempFilesLocation) throws Exception {
        // Keying the TreeMap by the parsed integer gives numeric order, so child 10 comes after 9
        // rather than after 1 as a string sort would place it.
        Map<Integer, Preferences> orderedMap = new TreeMap<>();
        List<IGeoData> maps = new ArrayList<>();
        String[] children = rootNode.childrenNames();
        for (String child : children) {
            Preferences p = rootNode.node(child);
            try {
                Integer.parseInt(p.name());
                orderedMap.put(Integer.parseInt(p.name()), p);
            } catch (Exception ex) {
                // skip child nodes whose names are not numeric
            }
        }
        for (Preferences p : orderedMap.values()) {
            p.get(MAPNAMENODE, null);
            String mapIdentifier = p.get(MAPIDENTIFIERNODE, null);
            String mapContainer = p.get(MAPCONTAINEROBJECTNODE, null);
            String attribColumnName = p.get(METADATAATTRIBUTETYPENAMENODE, null);
            String attribType = p.get(DEFAULTATTRIBUTETYPENODE, null);
            String mediaType = p.get(MEDIATYPENODE, null);
            // An entry without a stored flag loads as active.
            boolean activeFlag = p.getBoolean(ACTIVEFLAGNODE, true);

            try {
                List<IGeoData> filesTemp = GeoDataFactory.getGeoDataProcessors(mapContainer, mapIdentifier,
                                                                               tempFilesLocation,
                                                                               GeoDataFactory.FILEOVERWRITEOPTION.never,
                                                                               true);
                assert (filesTemp.size() <= 1) : "Why are we getting back more than 1 file from this call???";
                for (IGeoData g : filesTemp) {
                    g.setActive(activeFlag);
                    g.setMapMetaDataAttributeTypeName(attribColumnName);
                    g.setMapDefaultAttributeType(attribType);
                    maps.add(g);
                }
            } catch (Exception ex){ // don't totally die
                Logger.getLogger(GeoDataPersister.class.toString()).
                        log(Level.WARNING, "Exception getting shapefile/geodata from settings cache: ", ex);
                // we have a problem loading this, try it raw anyway...
                IGeoData g = new ShapeFileReader(mapIdentifier);
                g.setActive(activeFlag);
                g.setMapContainer(mapContainer);
                g.setMapMetaDataAttributeTypeName(attribColumnName);
                g.setMapDefaultAttributeType(attribType);
                try {
                    g.setMediaType(IGeoData.MEDIATYPE.valueOf(mediaType));
                } catch (Exception e) {
                    g.setMediaType(mapContainer == null ? IGeoData.MEDIATYPE.shapefile : IGeoData.MEDIATYPE.shapefileInZip);
                }
                maps.add(g);
            }
        }
        // Returns null, not an empty list, when no entry was loaded, including when the node has
        // no numeric children.
        return maps.isEmpty() ? null : maps;
    }


    /**
     * Builds a new list of the same size and order from each element's clone().
     */
    public static List<IGeoData> clone(List<IGeoData> original) {
        ArrayList<IGeoData> copy = new ArrayList<>(original.size());
        for (IGeoData o : original) {
            copy.add(o.clone());
        }
        return copy;
    }

}
