// Replacement for the hec.map.transform library type of the same name, written from its callers in this project.
package hec.map.transform;

/** Longitude/latitude coordinates (WKT GEOGCS). */
public class GeographicCoordinateInfo extends CoordinateInfo {
}
