// Replacement for the hec.heclib.dss library type of the same name, written from its callers in this project.
package hec.heclib.dss;

import java.io.Serializable;

/** A DSS pathname /A/B/C/D/E/F/ and its six parts. */
public class DSSPathname implements Serializable {
    private final String[] _parts = {"", "", "", "", "", ""};

    public DSSPathname() {
    }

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

    public String getPart(int i) {
        return _parts[i];
    }

    public void setPart(int i, String part) {
        _parts[i] = part == null ? "" : part;
    }

    public String aPart() { return _parts[0]; }
    public String bPart() { return _parts[1]; }
    public String cPart() { return _parts[2]; }
    public String dPart() { return _parts[3]; }
    public String ePart() { return _parts[4]; }
    public String fPart() { return _parts[5]; }

    public void setAPart(String s) { setPart(0, s); }
    public void setBPart(String s) { setPart(1, s); }
    public void setCPart(String s) { setPart(2, s); }
    public void setDPart(String s) { setPart(3, s); }
    public void setEPart(String s) { setPart(4, s); }
    public void setFPart(String s) { setPart(5, s); }

    public String getPathname() {
        StringBuilder sb = new StringBuilder("/");
        for (String s : _parts) {
            sb.append(s).append('/');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getPathname();
    }
}
