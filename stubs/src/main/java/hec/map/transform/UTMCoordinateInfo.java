// Replacement for the hec.map.transform library type of the same name, written from its callers in this project.
package hec.map.transform;

/** Universal Transverse Mercator: a zone number (1..60). */
public class UTMCoordinateInfo extends CoordinateInfo {
    int _utmZone;

    public int getUTMZone() {
        return _utmZone;
    }
}
