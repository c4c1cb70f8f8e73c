// Replacement for the hec.map.transform library type of the same name, written from its callers in this project.
package hec.map.transform;

/** Transverse Mercator projection; the central meridian is packed as DDDMMMSSS. */
public class TransverseMercatorCoordinateInfo extends CoordinateInfo {
    double _longCentMer;

    public double getLongCentMer() {
        return _longCentMer;
    }
}
