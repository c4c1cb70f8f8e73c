// Replacement for the hec.map.transform library type of the same name, written from its callers in this project.
package hec.map.transform;

/** Transverse Mercator projection; the central meridian and the origin latitude are packed as DDDMMMSSS. */
public class TransverseMercatorCoordinateInfo extends CoordinateInfo {
    double _longCentMer, _originLat, _falseEasting, _falseNorthing, _scaleFactor = 1.0;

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

    public double getScaleFactor() {
        return _scaleFactor;
    }
}
