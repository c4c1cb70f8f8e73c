// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

/** A column of a shapefile's .dbf table; toString gives the column name. */
public class AiShapeFieldDescriptor {
    private final String _name;
    private final char _type;
    private final int _length;
    private final int _decimalCount;

    public AiShapeFieldDescriptor(String name, char type, int length, int decimalCount) {
        _name = name;
        _type = type;
        _length = length;
        _decimalCount = decimalCount;
    }

    /** dBASE type letter: C character, N/F number, D date, L logical. */
    public char getType() {
        return _type;
    }

    public int getLength() {
        return _length;
    }

    public int getDecimalCount() {
        return _decimalCount;
    }

    @Override
    public String toString() {
        return _name;
    }
}
