// Replacement for the hec.map.transform library type of the same name, written from its callers in this project.
package hec.map.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Coordinate system of a map, as read from a shapefile's .prj text (OGC well-known text). parse
 * returns a GeographicCoordinateInfo for GEOGCS, and for PROJCS an AlbersCoordinateInfo,
 * UTMCoordinateInfo or TransverseMercatorCoordinateInfo by projection; any other projection gives a
 * plain CoordinateInfo. Units are named "Degrees of Arc", "Meters", "U.S. Feet" or
 * "International Feet" (else the WKT unit name).
 */
public class CoordinateInfo {
    private static final double US_FOOT = 1200.0 / 3937.0;
    private static final double INTERNATIONAL_FOOT = 0.3048;

    protected String _spheroid = "";
    protected String _units = "";
    protected double _unitMultiplier = 1.0;

    public String getSpheroid() {
        return _spheroid;
    }

    public String getUnits() {
        return _units;
    }

    /** Length of one unit in meters (projected systems) or degrees per unit (geographic). */
    public double getUnitMultiplier() {
        return _unitMultiplier;
    }

    /** Parses .prj well-known text; null when the text is empty or not WKT. */
    public static CoordinateInfo parse(String wkt) {
        if (wkt == null || wkt.trim().isEmpty()) {
            return null;
        }
        Node root;
        try {
            root = new WktParser(wkt).node();
        } catch (RuntimeException e) {
            return null;
        }
        CoordinateInfo info;
        if (root.name.equals("GEOGCS")) {
            info = new GeographicCoordinateInfo();
            info.readGeog(root);
            Node unit = root.child("UNIT");
            info._units = "Degrees of Arc";
            info._unitMultiplier = unit != null && unit.num(1) > 0 ? Math.toDegrees(unit.num(1)) : 1.0;
            return info;
        }
        if (!root.name.equals("PROJCS")) {
            return null;
        }
        Node proj = root.child("PROJECTION");
        String projName = proj == null ? "" : proj.str(0);
        String lname = projName.toLowerCase(Locale.ROOT);
        String csName = root.str(0);
        Map<String, Double> params = new LinkedHashMap<>();
        for (Node p : root.children("PARAMETER")) {
            params.put(p.str(0).toLowerCase(Locale.ROOT).replace(' ', '_'), p.num(1));
        }
        if (lname.startsWith("albers")) {
            AlbersCoordinateInfo a = new AlbersCoordinateInfo();
            a._falseEasting = param(params, 0, "false_easting");
            a._falseNorthing = param(params, 0, "false_northing");
            a._longCentMer = packDms(param(params, 0, "central_meridian", "longitude_of_center", "longitude_of_origin"));
            a._originLat = packDms(param(params, 0, "latitude_of_origin", "latitude_of_center"));
            a._latStdPar1 = packDms(param(params, 0, "standard_parallel_1"));
            a._latStdPar2 = packDms(param(params, 0, "standard_parallel_2"));
            info = a;
        } else if (lname.contains("transverse_mercator") || lname.contains("transverse mercator")) {
            Matcher m = Pattern.compile("UTM[ _]?zone[ _]?(\\d{1,2})\\s*([NS]?)", Pattern.CASE_INSENSITIVE).matcher(csName);
            if (m.find()) {
                UTMCoordinateInfo u = new UTMCoordinateInfo();
                u._utmZone = Integer.parseInt(m.group(1));
                info = u;
            } else {
                TransverseMercatorCoordinateInfo t = new TransverseMercatorCoordinateInfo();
                t._longCentMer = packDms(param(params, 0, "central_meridian", "longitude_of_origin"));
                t._originLat = packDms(param(params, 0, "latitude_of_origin"));
                t._falseEasting = param(params, 0, "false_easting");
                t._falseNorthing = param(params, 0, "false_northing");
                t._scaleFactor = param(params, 1, "scale_factor");
                info = t;
            }
        } else {
            info = new CoordinateInfo();
        }
        Node geog = root.child("GEOGCS");
        if (geog != null) {
            info.readGeog(geog);
        }
        Node unit = root.child("UNIT");
        if (unit != null) {
            info._unitMultiplier = unit.num(1);
            info._units = unitName(unit.str(0), unit.num(1));
        } else {
            info._units = "Meters";
        }
        return info;
    }

    private void readGeog(Node geog) {
        Node datum = geog.child("DATUM");
        if (datum != null) {
            Node sph = datum.child("SPHEROID");
            if (sph != null) {
                _spheroid = spheroidName(sph.str(0));
            }
        }
    }

    private static String spheroidName(String wktName) {
        String s = wktName.toUpperCase(Locale.ROOT).replace('_', ' ');
        if (s.startsWith("GRS 1980") || s.startsWith("GRS80")) {
            return "GRS 1980(NAD83)";
        }
        if (s.startsWith("CLARKE 1866")) {
            return "Clarke 1866(NAD27)";
        }
        if (s.startsWith("WGS 1984") || s.startsWith("WGS 84") || s.startsWith("WGS84")) {
            return "WGS 84";
        }
        return wktName;
    }

    private static String unitName(String name, double factor) {
        if (Math.abs(factor - 1.0) < 1e-9) {
            return "Meters";
        }
        if (Math.abs(factor - US_FOOT) < 1e-9) {
            return "U.S. Feet";
        }
        if (Math.abs(factor - INTERNATIONAL_FOOT) < 1e-9) {
            return "International Feet";
        }
        return name;
    }

    private static double param(Map<String, Double> params, double dflt, String... names) {
        for (String n : names) {
            Double v = params.get(n);
            if (v != null) {
                return v;
            }
        }
        return dflt;
    }

    /** Decimal degrees to the packed form DDDMMMSSS.sss (e.g. -96.5 gives -96030000). */
    static double packDms(double deg) {
        double a = Math.abs(deg);
        int d = (int) a;
        double mf = (a - d) * 60.0;
        int m = (int) (mf + 1e-9);
        double s = (mf - m) * 60.0;
        if (s < 1e-6) {
            s = 0;
        }
        return Math.signum(deg) * (d * 1000000.0 + m * 1000.0 + s);
    }

    /** One WKT element: NAME[arg, arg, ...] where an argument is a quoted string, a number or an element. */
    static final class Node {
        final String name;
        final List<Object> args = new ArrayList<>();

        Node(String name) {
            this.name = name.toUpperCase(Locale.ROOT);
        }

        String str(int i) {
            return i < args.size() ? String.valueOf(args.get(i)) : "";
        }

        double num(int i) {
            try {
                return Double.parseDouble(str(i));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        Node child(String n) {
            List<Node> l = children(n);
            return l.isEmpty() ? null : l.get(0);
        }

        List<Node> children(String n) {
            List<Node> l = new ArrayList<>();
            for (Object o : args) {
                if (o instanceof Node && ((Node) o).name.equals(n)) {
                    l.add((Node) o);
                }
            }
            return l;
        }
    }

    private static final class WktParser {
        private final String s;
        private int p;

        WktParser(String s) {
            this.s = s;
        }

        private void ws() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
                p++;
            }
        }

        Node node() {
            ws();
            int b = p;
            while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || s.charAt(p) == '_')) {
                p++;
            }
            if (p == b) {
                throw new IllegalArgumentException("WKT element expected at " + p);
            }
            Node n = new Node(s.substring(b, p));
            ws();
            if (p >= s.length() || (s.charAt(p) != '[' && s.charAt(p) != '(')) {
                return n;
            }
            char close = s.charAt(p) == '[' ? ']' : ')';
            p++;
            while (true) {
                ws();
                if (p >= s.length()) {
                    throw new IllegalArgumentException("unterminated WKT");
                }
                char c = s.charAt(p);
                if (c == close) {
                    p++;
                    return n;
                } else if (c == ',') {
                    p++;
                } else if (c == '"') {
                    int e = s.indexOf('"', p + 1);
                    n.args.add(s.substring(p + 1, e));
                    p = e + 1;
                } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                    int b2 = p;
                    while (p < s.length() && "+-.0123456789eE".indexOf(s.charAt(p)) >= 0) {
                        p++;
                    }
                    n.args.add(s.substring(b2, p));
                } else {
                    n.args.add(node());
                }
            }
        }
    }
}
