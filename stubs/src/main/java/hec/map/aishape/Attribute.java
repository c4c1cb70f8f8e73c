// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

/** The .dbf record of one shape, field by field in column order. */
public class Attribute {
    private final AttributeField[] _fields;

    public Attribute(AttributeField[] fields) {
        _fields = fields;
    }

    public AttributeField[] getFields() {
        return _fields;
    }

    public AttributeField getField(int i) {
        return _fields[i];
    }
}
