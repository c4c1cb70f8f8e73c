/*
 * Presents a list of doubles as a two column Swing table whose first column is computed from the
 * row index and whose second column edits the list itself. Cell edits, inserted rows and deleted
 * rows all change the caller's list directly and raise the modified flag, which only setModified
 * lowers again; getPattern hands out a snapshot.
 */
package org.gartarex.mpvtgui.dialogs.patterns;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the values of one pattern: column 0 is the ordinal (1 based, read only) and
 * column 1 is the percentile value at that ordinal. Every change made through the model sets the
 * modified flag.
 */
public class PatternTableModel extends AbstractTableModel
{
  private static final String[] COLUMNNAMES = {"Ordinal", "Percentile"};
  /**
   * Held by reference, not copied, so every edit below lands in the caller's list.
   */
  private final ArrayList<Double> _pattern;
  private boolean _modified = false;

  /**
   * An empty pattern
   */
  public PatternTableModel()
  {
    this(new ArrayList<Double>());
  }

  /**
   * @param pattern the values shown; the list is edited in place
   */
  public PatternTableModel(ArrayList<Double> pattern)
  {
    _pattern = pattern;
  }

  @Override
  public int getRowCount()
  {
    return _pattern.size();
  }

  @Override
  public int getColumnCount()
  {
    return COLUMNNAMES.length;
  }

  @Override
  public String getColumnName(int column)
  {
    return COLUMNNAMES[column];
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    // Integer and Double let a JTable choose its number renderer and editor for both columns.
    return columnIndex == 0 ? Integer.class : Double.class;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return columnIndex == 1;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (columnIndex == 0)
    {
      // Ordinals are derived, never stored: row 0 shows 1, so they renumber themselves after an
      // insert or delete.
      return rowIndex + 1;
    }
    return _pattern.get(rowIndex);
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    // Edits to the ordinal column and null values are dropped without raising the modified flag.
    if (columnIndex != 1 || aValue == null)
    {
      return;
    }
    double value;
    if (aValue instanceof Number)
    {
      value = ((Number)aValue).doubleValue();
    }
    else
    {
      try
      {
        value = Double.parseDouble(aValue.toString().trim());
      }
      catch (NumberFormatException ex)
      {
        // Text that is not a number leaves the cell unchanged.
        return;
      }
    }
    _pattern.set(rowIndex, value);
    _modified = true;
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  /**
   * Inserts a row before idx, holding the value of the row it is inserted before. An idx outside
   * the rows appends a row holding the last value, or 0 for an empty pattern.
   */
  public void addRow(int idx)
  {
    // Example with [10, 20, 30]: addRow(1) gives [10, 20, 20, 30]; addRow(3) or addRow(-1) first
    // moves idx to 3 and appends a copy of 30, giving [10, 20, 30, 30].
    if (idx < 0 || idx >= _pattern.size())
    {
      idx = _pattern.size();
    }
    double value = 0.0;
    if (idx < _pattern.size())
    {
      value = _pattern.get(idx);
    }
    else if (!_pattern.isEmpty())
    {
      value = _pattern.get(_pattern.size() - 1);
    }
    _pattern.add(idx, value);
    _modified = true;
    // Ordinals below the new row change as well.
    fireTableDataChanged();
  }

  /**
   * Removes row idx; an idx outside the rows does nothing.
   */
  public void deleteRow(int idx)
  {
    if (idx < 0 || idx >= _pattern.size())
    {
      return;
    }
    _pattern.remove(idx);
    _modified = true;
    fireTableDataChanged();
  }

  /**
   * @return a copy of the values in ordinal order
   */
  public List<Double> getPattern()
  {
    return new ArrayList<Double>(_pattern);
  }

  public boolean isModified()
  {
    return _modified;
  }

  public void setModified(boolean modified)
  {
    _modified = modified;
  }
}
