// Replacement for the hec.dssgui library type of the same name, written from its callers in this project.
package hec.dssgui;

import hec.heclib.dss.DSSPathname;

/** A record chosen in a DSS file: the file and the pathname. */
public class DataReference {
    private final String _filename;
    private final DSSPathname _pathname;

    public DataReference(String filename, String pathname) {
        _filename = filename;
        _pathname = new DSSPathname(pathname);
    }

    public String getFilename() {
        return _filename;
    }

    public DSSPathname getDSSPathname() {
        return _pathname;
    }
}
