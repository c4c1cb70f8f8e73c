// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

import java.io.Serializable;

/** Base of the records kept in a DSS file: the pathname and its identifying parts. */
public abstract class DataContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    /** the full pathname /A/B/C/D/E/F/ */
    public String fullName = "";
    /** the DSS file the record came from or goes to */
    public String fileName = "";
    public String watershed = "";
    public String location = "";
    public String parameter = "";
    public String version = "";
    public boolean modified;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fullName;
    }
}
