// Replacement for the hec.map.transform library type of the same name, written from its callers in this project.
package hec.map.transform;

/** Albers equal-area conic projection; angles are packed as DDDMMMSSS (e.g. 29.5 degrees is 29030000). */
public class AlbersCoordinateInfo extends CoordinateInfo {
    double _longCentMer, _originLat, _latStdPar1, _latStdPar2, _falseEasting, _falseNorthing;

    public double getLongCentMer() {
        return _longCentMer;
    }

    public double getOriginLat() {
        return _originLat;
    }

    public double getLatStdPar1() {
        return _latStdPar1;
    }

    public double getLatStdPar2() {
        return _latStdPar2;
    }

    public double getFalseEasting() {
        return _falseEasting;
    }

    public double getFalseNorthing() {
        return _falseNorthing;
    }
}
