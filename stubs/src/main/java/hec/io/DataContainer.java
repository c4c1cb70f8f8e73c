// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

import java.io.Serializable;

/** Base of the records kept in a DSS file: the pathname and its identifying parts. */
public abstract class DataContainer implements Serializable, Cloneable {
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

    /** A deep copy, so that a record given out by a DSS file does not share arrays with the stored one. */
    public DataContainer copy() {
        try {
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bos)) {
                out.writeObject(this);
            }
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bos.toByteArray()))) {
                return (DataContainer) in.readObject();
            }
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fullName;
    }
}
