// Replacement for the hec.map.transform library type of the same name, written from its callers in this project.
package hec.map.transform;

/** Transverse Mercator projection; angles are packed as DDDMMMSSS. */
public class TransverseMercatorCoordinateInfo extends CoordinateInfo {
    double _longCentMer, _originLat, _falseEasting, _falseNorthing;

    public double getLongCentMer() {
        return _longCentMer;
    }

    public double getOriginLat() {
        return _originLat;
    }

    public double getFalseEasting() {
        return _falseEasting;
    }

    public double getFalseNorthing() {
        return _falseNorthing;
    }
}
