// Replacement for the hec.data library type of the same name, written from its callers in this project.
package hec.data;

/** Thrown when a value cannot be converted between two units. */
public class UnitsConversionException extends Exception {
    public UnitsConversionException(String message) {
        super(message);
    }
}
