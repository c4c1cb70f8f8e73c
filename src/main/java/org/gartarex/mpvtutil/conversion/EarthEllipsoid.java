/*
 * Describes a reference ellipsoid by its equator radius and flattening, and works out the
 * eccentricity once at construction. Each constructor call registers the instance in a static map
 * keyed by its upper-case name. That makes the three constants reachable by name through getType
 * and in declaration order through getAll.
 */
package org.gartarex.mpvtutil.conversion;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reference ellipsoid of the earth, given by its equator radius and flattening. The predefined
 * instances are the datums the program uses; getType finds one by name.
 */
public final class EarthEllipsoid {

    /**
     * Must be declared before the constants: static initializers run in text order, so the map has
     * to exist when each constant's constructor puts itself in. Declared after them, the first put
     * would meet a null map.
     */
    private static final Map<String, EarthEllipsoid> Members = new LinkedHashMap<>();

    /**
     * Clarke 1866, the ellipsoid of the North American Datum of 1927.
     */
    public static final EarthEllipsoid NAD27 = new EarthEllipsoid("NAD27", 6378206.4, 1.0 / 294.978698214);
    /**
     * GRS 1980, the ellipsoid of the North American Datum of 1983.
     */
    public static final EarthEllipsoid NAD83 = new EarthEllipsoid("NAD83", 6378137.0, 1.0 / 298.257222101);
    /**
     * World Geodetic System 1984.
     */
    public static final EarthEllipsoid WGS84 = new EarthEllipsoid("WGS84", 6378137.0, 1.0 / 298.257223563);

    private final String _name;
    private final double _equatorRadius;
    private final double _flattening;
    private final double _eccentricitySquared;
    private final double _eccentricity;

    private EarthEllipsoid(String name, double equatorRadius, double flattening) {
        _name = name;
        _equatorRadius = equatorRadius;
        _flattening = flattening;
        // e² = f(2−f); for example, WGS84 with f ≈ 0.00335281 gives e² ≈ 0.00669438.
        _eccentricitySquared = flattening * (2.0 - flattening);
        _eccentricity = Math.sqrt(_eccentricitySquared);
        // The key is upper-cased to match the lookup in getType.
        Members.put(name.toUpperCase(), this);
    }

    /**
     * @return the ellipsoid with the given name (case and surrounding spaces ignored), or null
     */
    public static EarthEllipsoid getType(String name) {
        if (name == null) {
            return null;
        }
        return Members.get(name.trim().toUpperCase());
    }

    /**
     * @return every predefined ellipsoid, in declaration order
     */
    public static Collection<EarthEllipsoid> getAll() {
        // A read-only view of the map's values, ordered as the LinkedHashMap keeps them.
        return Collections.unmodifiableCollection(Members.values());
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the semi-major axis in meters
     */
    public double getEquatorRadius() {
        return _equatorRadius;
    }

    public double getEccentricity() {
        return _eccentricity;
    }

    public double getEccentricitySquared() {
        return _eccentricitySquared;
    }

    @Override
    public String toString() {
        return _name;
    }
}
