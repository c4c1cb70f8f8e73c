// Replacement for a hec.map.aishape library type, written from its callers in this project.
package hec.map.aishape;

/** One value of a shape's attribute record. */
public class AttributeField {
    private final Object _value;

    public AttributeField(Object value) {
        _value = value;
    }

    /** String for character and date columns, Long or Double for numbers, Boolean for logicals, null when blank. */
    public Object getValue() {
        return _value;
    }
}
