/*
 * Adapts a list of IOrderingSupport objects to a two-column JTable model: column 0 is an editable
 * Boolean active flag and column 1 is the read-only ordering name. The list passed in is kept by
 * reference, so the move methods reorder the caller's list in place, and setValueAt changes the
 * objects themselves. Each move method takes the selected row indexes and sorts that list in
 * place. It then rearranges the rows, fires a full data-change event and returns the new indexes
 * of the rows it moved.
 */
package org.gartarex.mpvtgui.dialogs.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.gartarex.mpvtutil.interfaces.IOrderingSupport;

public class ObjectOrderingModel extends AbstractTableModel {

    private List<IOrderingSupport> _objects;

    public ObjectOrderingModel(List<IOrderingSupport> objects) {
        super();
        _objects = objects;
    }

    @Override
    public int getRowCount() {
        return _objects.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Reporting Boolean for column 0 lets a JTable render and edit that column as a check box.
        return (columnIndex == 0) ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        IOrderingSupport ios = _objects.get(rowIndex);
        if (columnIndex == 0) {
            return ios.isActive();
        } else {
            return ios.getOrderingName();
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 0);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Any failure, such as an out-of-range row or a non-Boolean value, is swallowed and leaves
        // the object unchanged; edits to column 1 are ignored.
        try {
            IOrderingSupport ios = _objects.get(rowIndex);
            if (columnIndex == 0) {
                ios.setActive((Boolean) aValue);
            }
        } catch (Exception ex) {
            // ignore...
        }
    }

    /**
     * Rows are removed from the highest index down, so an earlier removal never shifts an index
     * still to be used. tempRows therefore holds the rows in reverse order, and inserting each one
     * at 0 restores their relative order. Example: rows [1,3] of A,B,C,D remove D then B, giving
     * tempRows=[D,B]. Inserting D then B at 0 gives B,D,A,C, and [1,0] is returned.
     */
    public int[] moveToTop(List<Integer> rowIndexes) {
        Collections.sort(rowIndexes);
        List<IOrderingSupport> tempRows = new ArrayList<IOrderingSupport>();
        for (int i = rowIndexes.size() - 1; i >= 0; i--) {
            if (rowIndexes.get(i) <= _objects.size()) {
                tempRows.add(_objects.remove((int) rowIndexes.get(i)));
            }
        }
        for (int i = 0; i < tempRows.size(); i++) {
            _objects.add(0, tempRows.get(i));
        }
        // A full data-change event clears a JTable's selection; the returned positions let the
        // caller restore it.
        fireTableDataChanged();
        int[] rowPositionsNow = new int[tempRows.size()];
        for (int i = 0; i < tempRows.size(); i++) {
            rowPositionsNow[i] = _objects.indexOf(tempRows.get(i));
        }
        return rowPositionsNow;
    }

    /**
     * Walks the selected rows from the top down, swapping each one with the row above it. A
     * selected row at index 0 is blocked, and a selected row whose upper neighbour is blocked
     * becomes blocked too, so a run at the top keeps its order. A duplicate index finds the row
     * above already moved and is skipped. Example: A,B,C,D with rows [0,1,3] blocks A and B and
     * swaps D with C, giving A,B,D,C and returning [2].
     */
    public int[] moveUp(List<Integer> rowIndexes) {
        Collections.sort(rowIndexes);
        HashSet<IOrderingSupport> elementsMoved = new HashSet<IOrderingSupport>();
        // Selected rows that cannot move, so rows below them keep their order.
        HashSet<IOrderingSupport> elementsBlocked = new HashSet<IOrderingSupport>();
        for (int i = 0; i < rowIndexes.size(); i++) {
            if ((rowIndexes.get(i) > 0) && (rowIndexes.get(i) < _objects.size())) {
                IOrderingSupport prevElement = _objects.get(rowIndexes.get(i) - 1);
                if (elementsBlocked.contains(prevElement)) {
                    elementsBlocked.add(_objects.get(rowIndexes.get(i)));
                } else if (!elementsMoved.contains(prevElement)) {
                    elementsMoved.add(_objects.get(rowIndexes.get(i)));
                    _objects.remove(prevElement);
                    _objects.add(rowIndexes.get(i), prevElement);
                }
            } else if ((rowIndexes.get(i) == 0) && !_objects.isEmpty()) {
                elementsBlocked.add(_objects.get(0));
            }
        }
        fireTableDataChanged();
        // The positions follow HashSet iteration, so their order need not match row order; they
        // serve only as indexes to reselect.
        int[] rowPositionsNow = new int[elementsMoved.size()];
        int i = 0;
        for (IOrderingSupport ios : elementsMoved) {
            rowPositionsNow[i] = _objects.indexOf(ios);
            i++;
        }
        return rowPositionsNow;
    }

    /**
     * Mirror of moveUp: walks the selected rows from the bottom up, moving each one below its next
     * row. The last row is blocked, and blocking spreads upward through adjacent selected rows.
     * Example: A,B,C,D with rows [0,2,3] blocks D and C and moves A below B, giving B,A,C,D and
     * returning [1].
     */
    public int[] moveDown(List<Integer> rowIndexes) {
        Collections.sort(rowIndexes);
        HashSet<IOrderingSupport> elementsMoved = new HashSet<IOrderingSupport>();
        // Selected rows that cannot move, so rows above them keep their order.
        HashSet<IOrderingSupport> elementsBlocked = new HashSet<IOrderingSupport>();
        for (int i = rowIndexes.size() - 1; i >= 0; i--) {
            if ((rowIndexes.get(i) >= 0) && (rowIndexes.get(i) < _objects.size() - 1)) {
                IOrderingSupport nextElement = _objects.get(rowIndexes.get(i) + 1);
                if (elementsBlocked.contains(nextElement)) {
                    elementsBlocked.add(_objects.get(rowIndexes.get(i)));
                } else if (!elementsMoved.contains(nextElement)) {
                    IOrderingSupport curElement = _objects.get(rowIndexes.get(i));
                    elementsMoved.add(curElement);
                    _objects.remove(curElement);
                    _objects.add(rowIndexes.get(i) + 1, curElement);
                }
            } else if (rowIndexes.get(i) == _objects.size() - 1) {
                elementsBlocked.add(_objects.get(rowIndexes.get(i)));
            }
        }
        fireTableDataChanged();
        int[] rowPositionsNow = new int[elementsMoved.size()];
        int i = 0;
        for (IOrderingSupport ios : elementsMoved) {
            rowPositionsNow[i] = _objects.indexOf(ios);
            i++;
        }
        return rowPositionsNow;
    }

    /**
     * Removing rows from the highest index down leaves tempRows in reverse order; appending from
     * its end keeps the rows' relative order at the bottom. Example: rows [0,2] of A,B,C,D give
     * tempRows=[C,A]. Appending A then C gives B,D,A,C, and [3,2] is returned.
     */
    public int[] moveToBottom(List<Integer> rowIndexes) {
        Collections.sort(rowIndexes);
        List<IOrderingSupport> tempRows = new ArrayList<IOrderingSupport>();
        for (int i = rowIndexes.size() - 1; i >= 0; i--) {
            if (rowIndexes.get(i) <= _objects.size()) {
                tempRows.add(_objects.remove((int) rowIndexes.get(i)));
            }
        }
        for (int i = tempRows.size() - 1; i >= 0; i--) {
            _objects.add(tempRows.get(i));
        }
        fireTableDataChanged();
        int[] rowPositionsNow = new int[tempRows.size()];
        for (int i = 0; i < tempRows.size(); i++) {
            rowPositionsNow[i] = _objects.indexOf(tempRows.get(i));
        }
        return rowPositionsNow;
    }

    /**
     * Returns the live backing list rather than a copy; changes made through it send no table
     * events.
     */
    public List<IOrderingSupport> getData() {
        return _objects;
    }

    /**
     * Replaces the backing list by reference and refreshes any table that uses this model.
     */
    void setData(List<IOrderingSupport> objects) {
        _objects = objects;
        fireTableDataChanged();
    }
}
