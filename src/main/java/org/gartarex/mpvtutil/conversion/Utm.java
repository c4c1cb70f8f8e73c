/*
 * Sets up a transverse Mercator converter for one UTM zone and hemisphere. The central meridian
 * comes from the zone, and the false offsets come from the hemisphere and unit; the conversions
 * themselves are inherited. The zone, hemisphere and ellipsoid are kept so that clone, equals and
 * the text form can rebuild or compare the setup. The String constructor parses that text form in
 * a static helper before delegating to the main constructor.
 */
package org.gartarex.mpvtutil.conversion;

/**
 * Universal Transverse Mercator: the transverse Mercator projection of one 6-degree zone (zone 1
 * is centred on 177W, zone n on 6n - 183 degrees), scale 0.9996 on the central meridian, a false
 * easting of 500 km and, in the southern hemisphere, a false northing of 10000 km.
 */
public class Utm extends TransverseMercator implements ICoordinateConversion {

    private static final double FALSE_EASTING_METERS = 500000.0;
    private static final double FALSE_NORTHING_SOUTH_METERS = 10000000.0;
    private final EarthEllipsoid _ellipsoid;
    private final int _zone;
    private final boolean _northernHemisphere;

    public Utm(int zone, boolean northernHemisphere, UNITTRANSLATION unitTranslation) {
        this(EarthEllipsoid.WGS84, zone, northernHemisphere, unitTranslation);
    }

    public Utm(EarthEllipsoid ellipsoid, int zone, boolean northernHemisphere, UNITTRANSLATION unitTranslation) {
        // getCentralMeridian runs before the superclass is built, so a zone outside 1..60 fails
        // here. The meter offsets are divided by the unit's GetAsMeters value so that the
        // superclass receives them in the chosen unit. A northern zone gets no false northing.
        super(getCentralMeridian(zone), 0.0,
                FALSE_EASTING_METERS / unitTranslation.GetAsMeters(),
                (northernHemisphere ? 0.0 : FALSE_NORTHING_SOUTH_METERS) / unitTranslation.GetAsMeters(),
                ellipsoid, unitTranslation, CSCALE);
        _ellipsoid = ellipsoid;
        _zone = zone;
        _northernHemisphere = northernHemisphere;
    }

    /**
     * Parses the toString form: type, unit, zone, N or S, ellipsoid name (optional, WGS84 when
     * absent).
     */
    public Utm(String description) {
        this(parse(description));
    }

    /**
     * The array is ordered ellipsoid, zone, hemisphere flag, unit. Because this(...) must be the
     * first statement, parsing happens in the static parse and its result is unpacked here.
     */
    private Utm(Object[] parsed) {
        this((EarthEllipsoid) parsed[0], (Integer) parsed[1], (Boolean) parsed[2], (UNITTRANSLATION) parsed[3]);
    }

    private static Object[] parse(String description) {
        try {
            String[] sParts = description.split(",");
            for (int i = 0; i < sParts.length; i++) {
                if (sParts[i].trim().equalsIgnoreCase(PROJECTION.Utm.toString())) {
                    // The fields follow the type name in toString order: unit, zone, N or S, then
                    // an optional ellipsoid name. A missing field, an unknown unit name or a bad
                    // zone number throws and is rewrapped below.
                    UNITTRANSLATION ut = UNITTRANSLATION.valueOf(sParts[i + 1].trim());
                    int zone = Integer.parseInt(sParts[i + 2].trim());
                    String hemi = sParts[i + 3].trim();
                    boolean north;
                    if (hemi.equalsIgnoreCase("N")) {
                        north = true;
                    } else if (hemi.equalsIgnoreCase("S")) {
                        north = false;
                    } else {
                        throw new IllegalArgumentException("hemisphere must be N or S");
                    }
                    EarthEllipsoid ee = null;
                    if (sParts.length > i + 4) {
                        ee = EarthEllipsoid.getType(sParts[i + 4]);
                    }
                    // An absent name, or one for which getType returns no ellipsoid, falls back to
                    // WGS84.
                    if (ee == null) {
                        ee = EarthEllipsoid.WGS84;
                    }
                    return new Object[]{ee, zone, north, ut};
                }
            }
            // This is also caught below, so every failure reaches the caller as one
            // IllegalArgumentException naming the input.
            throw new IllegalArgumentException("no " + PROJECTION.Utm + " entry");
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot constuct a " + Utm.class.getName()
                    + " coordinate converter instance using the constructor argument '"
                    + description + "'. Original error was " + ex.getMessage());
        }
    }

    /**
     * @return the central meridian of the zone in degrees, e.g. -93 for zone 15
     */
    public static double getCentralMeridian(int zone) {
        if (zone < 1 || zone > 60) {
            throw new IllegalArgumentException("UTM zone must be between 1 and 60 (was " + zone + ")");
        }
        // Zone 1 gives 6 − 183 = −177 and zone 60 gives 177.
        return zone * 6.0 - 183.0;
    }

    /**
     * @return the zone (1..60) whose 6-degree band holds the longitude, e.g. 15 for -93
     */
    public static int getZoneForLongitude(double lonInDegrees) {
        // Zones are counted from 180W. The % 60 wraps longitude 180 (band 60) back to zone 1. For
        // example, (−93 + 180)/6 = 14.5, whose floor 14 gives zone 15.
        return (int) Math.floor((lonInDegrees + 180.0) / 6.0) % 60 + 1;
    }

    @Override
    public Utm clone() {
        return new Utm(_ellipsoid, _zone, _northernHemisphere, getUnitTranslation());
    }

    public EarthEllipsoid getEllipsoid() {
        return _ellipsoid;
    }

    public int getZone() {
        return _zone;
    }

    public boolean isNorthernHemisphere() {
        return _northernHemisphere;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Utm) {
            Utm o = (Utm) other;
            return _zone == o._zone && _northernHemisphere == o._northernHemisphere
                    && _ellipsoid.equals(o._ellipsoid) && getUnitTranslation() == o.getUnitTranslation();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the text form, which holds every field that equals compares.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getProjectionType()).append(",");
        sb.append(getUnitTranslation()).append(",");
        sb.append(_zone).append(",");
        sb.append(_northernHemisphere ? "N" : "S").append(",");
        sb.append(_ellipsoid.getName());
        return sb.toString();
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.Utm;
    }
}
