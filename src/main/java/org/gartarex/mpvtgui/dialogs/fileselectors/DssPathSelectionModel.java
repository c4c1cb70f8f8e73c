/*
 * A read-only table model over a list of DssDataObject rows. A row shows either the six
 * slash-separated parts of its DSS path or the whole path, each optionally followed by its
 * filename. Alongside the list it keeps a set of lower-cased toString keys, which gives a
 * case-insensitive duplicate check for addData and isObjectInTable. Because getData hands out the
 * list itself, reconcileTableObjects rebuilds the set whenever its size no longer matches the
 * list. addData, setData and removeRows keep list and set in step and fire the matching table
 * events.
 */
package org.gartarex.mpvtgui.dialogs.fileselectors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import org.gartarex.mpvtutil.util.DssDataObject;

public class DssPathSelectionModel extends AbstractTableModel {
    /**
     * The list passed to the constructor is used directly, and getData returns it, so outside code
     * can change the rows without going through this model.
     */
    protected java.util.List<DssDataObject> _dssObjects;
    protected boolean _showFilename;
    protected boolean _splitPath;
    /**
     * Holds one lower-cased toString key per row. The model expects its size to equal the list
     * size; a mismatch triggers a rebuild.
     */
    protected HashSet<String> _dssObjectsMap = new HashSet<String>();

    public DssPathSelectionModel(java.util.List<DssDataObject> objects, boolean splitPath, boolean showFilename) {
        super();
        _dssObjects = objects;
        _showFilename = showFilename;
        _splitPath = splitPath;
    }

    /**
     * Returns up to 7 columns: the six pathname parts (or the whole path when not split) and the filename
     */
    @Override
    public int getColumnCount() {
        // Worked counts: split with filename gives 7, split without gives 6, unsplit with filename
        // gives 2, unsplit without gives 1.
        int cnt = 7;
        if(!_showFilename) { --cnt; } 
        if(!_splitPath) { cnt -= 5; }
        return cnt;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }
 
    @Override
    public int getRowCount() {
        return _dssObjects.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DssDataObject obj = _dssObjects.get(rowIndex);
        if(_splitPath) {
            if(columnIndex >= 0 && columnIndex <= 5) {
                try {
                    // For a path like "/a/b/c/d/e/f/", substring(1) drops the leading slash and
                    // split yields a..f. A path with fewer parts, or a null path, throws here; the
                    // empty catch then lets the method fall through and return null, so the cell
                    // shows blank.
                    String[] pathParts = obj.getDssPath().substring(1).split("\\/"); // need to get rid of the front slash to split
                    return pathParts[columnIndex];                    
                } catch(Exception ex) { }
            } else if(columnIndex == 6) {
                return obj.getDssFileName();
            }
        }
        else {
            if(columnIndex==0) {
                return obj.getDssPath();
            }
            else if(columnIndex==1) {
                return obj.getDssFileName();
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    public List<DssDataObject> getData() {
        return _dssObjects;
    }

    public void setData(ArrayList<DssDataObject> newObjects) {
        // Only the list is cleared here. The set keeps the old keys until addData's reconcile sees
        // that the sizes differ and rebuilds it, unless the set was already empty.
        _dssObjects.clear();
        this.addData(newObjects);
        this.fireTableDataChanged();
    }

    public void addData(List<DssDataObject> newObjects) {
        // Reconciling first makes the set match the list before any duplicate check. Because each
        // new key is added to the set at once, duplicates within newObjects are also skipped.
        boolean modified = reconcileTableObjects();
        for(DssDataObject newObject : newObjects) {
            String key = newObject.toString().toLowerCase();
            if(!_dssObjectsMap.contains(key)) {
                _dssObjects.add(newObject);
                _dssObjectsMap.add(key);
                modified = true;
            }
        }
        // Listeners are notified only if the reconcile or an insertion changed something.
        if(modified) {
            this.fireTableDataChanged();        
        }
    }

    // this is put in place in the event the models are modified directly without using this methods
    // used for the contains checker to see if item is in table
    private boolean reconcileTableObjects() {
        boolean modified = false;
        if(_dssObjectsMap.size() != _dssObjects.size()) {
            _dssObjectsMap.clear();
            modified = true;
            for(int i=0;i<_dssObjects.size();++i) {
                String key = _dssObjects.get(i).toString().toLowerCase();
                if(_dssObjectsMap.contains(key)) {
                    _dssObjects.remove(i);
                    --i;
                }
                else {
                    _dssObjectsMap.add(key);
                }
            }
        }
        return modified;
    }

    /**
     * The lookup uses the same lower-cased toString key, so objects that differ only in case count
     * as present.
     */
    public boolean isObjectInTable(DssDataObject selectedObject) {
        reconcileTableObjects();
        return _dssObjectsMap.contains(selectedObject.toString().toLowerCase());
    }

    /**
     * The indices are sorted in descending order so that removing a higher row never shifts a
     * lower one still to be removed; the TreeSet also drops repeated indices. Example: [1, 3, 1]
     * removes row 3 and then row 1. Deletion events are fired only after all removals, also in
     * descending order.
     */
    public void removeRows(int[] selectedRows) {
        TreeSet<Integer> treeSet = new TreeSet<Integer>();
        for(int i : selectedRows) { treeSet.add(i); }
        NavigableSet<Integer> descendingSet = treeSet.descendingSet();
        for(Integer i : descendingSet) {
            DssDataObject removed = _dssObjects.remove(i.intValue());
            _dssObjectsMap.remove(removed.toString().toLowerCase());
        }
        for(Integer i : descendingSet) {
            this.fireTableRowsDeleted(i.intValue(), i.intValue());
        }
    }
}
