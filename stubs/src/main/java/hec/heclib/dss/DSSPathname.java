// Replacement for the hec.heclib.dss library type of the same name, written from its callers in this project.
package hec.heclib.dss;

import java.io.Serializable;

/** A DSS pathname /A/B/C/D/E/F/ and its six parts. */
public class DSSPathname implements Serializable {
    private final String[] _parts = {"", "", "", "", "", ""};

    public DSSPathname(String pathname) {
        if (pathname == null) {
            return;
        }
        String p = pathname.trim();
        int b = p.indexOf('/');
        for (int i = 0; i < 6 && b >= 0; i++) {
            int e = p.indexOf('/', b + 1);
            if (e < 0) {
                break;
            }
            _parts[i] = p.substring(b + 1, e);
            b = e;
        }
    }

    /** The six parts A to F, as a new array. */
    public String[] getParts() {
        return _parts.clone();
    }

    public void setPart(int i, String part) {
        _parts[i] = part == null ? "" : part;
    }

    public void setFPart(String s) { setPart(5, s); }

    public String getPathname() {
        StringBuilder sb = new StringBuilder("/");
        for (String s : _parts) {
            sb.append(s).append('/');
        }
        return sb.toString();
    }
}
