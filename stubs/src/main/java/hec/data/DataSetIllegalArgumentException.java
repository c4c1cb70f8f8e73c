// Replacement for the hec.data library type of the same name, written from its callers in this project.
package hec.data;

/** Thrown when a data set is given an argument it cannot take, such as a non-positive duration. */
public class DataSetIllegalArgumentException extends Exception {
    public DataSetIllegalArgumentException(String message) {
        super(message);
    }
}
