package org.gartarex.mpvtutil.util;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Duration;

import java.util.Map;

import org.gartarex.mpvtutil.interfaces.IGeoData;

public class GeoDataHelper {

    private static final String EMPTYSTRING = "";

    /**
     * Returns six trimmed parts and never a null element. Parts come from the DSSA..DSSF keys, and
     * unless explicitOnly, missing B, C and E are filled in.
     */
    public static String[] getDssPath(boolean explicitOnly, long durationMs, Map<String, Object> nameValuePairs, int mapObjectId, Object mapIdentifier) {
        String[] pathParts = new String[6];
        //first, get the path parts from the meta data if they exist
        if (nameValuePairs != null) {
            pathParts[0] = nameValuePairs.get(IGeoData.DSSPATHPART.DSSA.name()) == null ? null : nameValuePairs.get(IGeoData.DSSPATHPART.DSSA.name()).toString();
            pathParts[1] = nameValuePairs.get(IGeoData.DSSPATHPART.DSSB.name()) == null ? null : nameValuePairs.get(IGeoData.DSSPATHPART.DSSB.name()).toString();
            pathParts[2] = nameValuePairs.get(IGeoData.DSSPATHPART.DSSC.name()) == null ? null : nameValuePairs.get(IGeoData.DSSPATHPART.DSSC.name()).toString();
            pathParts[3] = nameValuePairs.get(IGeoData.DSSPATHPART.DSSD.name()) == null ? null : nameValuePairs.get(IGeoData.DSSPATHPART.DSSD.name()).toString();
            pathParts[4] = nameValuePairs.get(IGeoData.DSSPATHPART.DSSE.name()) == null ? null : nameValuePairs.get(IGeoData.DSSPATHPART.DSSE.name()).toString();
            pathParts[5] = nameValuePairs.get(IGeoData.DSSPATHPART.DSSF.name()) == null ? null : nameValuePairs.get(IGeoData.DSSPATHPART.DSSF.name()).toString();
        }

        //if explicit, we don't go on, ignore all other arguments....
        if (!explicitOnly) {
            //part B should be the location id; if they specified a part B, assume they know what they were doing...
            if (pathParts[1] == null || pathParts[1].length() == 0) {
                if (nameValuePairs != null) {//object exists, get part B from it
                    Object mapObjectLocationName = getMapObjectLocationName(nameValuePairs);
                    if (mapObjectLocationName != null) {
                        pathParts[1] = mapObjectLocationName.toString();
                    }
                }
                // With no location name, B is the object id. A, if unset, takes mapIdentifier's
                // text after its last '/', '\' or ':', so "maps/basin" gives basin. mapIdentifier
                // must be non-null here.
                if (pathParts[1] == null || pathParts[1].length() == 0) {//still null or empty; use id
                    pathParts[1] = Integer.toString(mapObjectId);
                    if (pathParts[0] == null) {//just the map
                        //try to find map name in mapIdentifier
                        String mapName = mapIdentifier.toString();
                        int idx = java.lang.Math.max(java.lang.Math.max(mapName.lastIndexOf('/'), mapName.lastIndexOf('\\')), mapName.lastIndexOf(':'));
                        if (idx >= 0) {
                            pathParts[0] = mapName.substring(idx + 1);
                        }
                    }
                }
            }
            //part C:
            if (pathParts[2] == null || pathParts[2].length() == 0) {
                // Default part C when none was given.
                pathParts[2] = "PRECIP-INC";
            }
            //part E
            if (durationMs > 0) {
                try {
                    // Duration takes minutes, so 3600000 ms becomes 60.
                    Duration d = new Duration((int) (durationMs / 1000 / 60));
                    pathParts[4] = d.toString();
                } catch (DataSetIllegalArgumentException ex) {
                    //leave part E as it was
                }
            }

        }
        //only set to empty string below (if formerly null)
        for (int i = 0; i < pathParts.length; i++) {
            // Only null becomes empty. Values that were given are trimmed.
            if (pathParts[i] == null) {
                pathParts[i] = EMPTYSTRING;
            } else {
                pathParts[i] = pathParts[i].trim();
            }
        }

        return pathParts;
    }

    /**
     * Returns the value of the first default location column present, looked up by its upper-case
     * name, so map keys must be upper case to match.
     */
    public static Object getMapObjectLocationName(Map<String, Object> mapObjectMetaData) {
        for (String location : IGeoData.DEFAULTLOCATIONCOLUMNNAMES) {
            if (mapObjectMetaData.containsKey(location.toUpperCase())) {
                return mapObjectMetaData.get(location.toUpperCase());
            }
        }
        return null;
    }
}
