// Replacement for the hec.dssgui library type of the same name, written from its callers in this project.
package hec.dssgui;

import java.util.ArrayList;
import java.util.List;

/** The records chosen in a DSS browser. */
public class DataReferenceSet {
    private final List<DataReference> _refs = new ArrayList<>();

    public void add(DataReference ref) {
        _refs.add(ref);
    }

    public int size() {
        return _refs.size();
    }

    public DataReference elementAt(int i) {
        return _refs.get(i);
    }
}
