/*
 * Builds a date-keyed tree over several hyetograph series and serves it as a Swing TreeModel and,
 * through two inner row models, as editable columns. The constructor gathers each RangeValue by
 * start date into per-time lists with one slot per hyetograph. It then nests those times into
 * TreeMaps grouped by hour, day and month. Tree nodes are the root TreeMap and the Map.Entry
 * objects of the nested maps, and leaves are entries holding a per-time list. The outline model
 * sums and spreads values over subtrees, the table model lists leaves as flat rows, and both
 * record pre-edit values in one shared map.
 */
package org.gartarex.mpvtnb.editors.hyetograph;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtutil.interfaces.IHyetographContainer;
import org.gartarex.mpvtutil.primitives.RangeValue;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.GeoDataHelper;
import org.netbeans.swing.outline.RowModel;

public class HyetographTreeModel implements TreeModel {

    /**
     * The levels run from smallest to largest span. The code steps between levels by ordinal, so
     * the declaration order must stay HOURS to YEARS, with YEARS last.
     */
    public enum RollupDuration {

        HOURS, DAYS, MONTHS, YEARS
    };
    /**
     * Index i in this list is slot i in every per-time list. It is column i in the outline model
     * and column i+1 in the flat table.
     */
    private final List<IHyetographContainer> _hyetographs;
    /**
     * This is the root of the tree: the outermost grouping map left by the constructor's loop.
     */
    private final TreeMap<Date, Object> _model;
    /**
     * Holds the level of the root map and of each nested Map.Entry, filled by
     * populateRollupDurationMap. Entries inside an HOURS-level entry are never entered, so looking
     * them up gives null.
     */
    private final Map<Object, RollupDuration> _rollupDurationLevel = new HashMap<Object, RollupDuration>();
    /**
     * The value -1 means no interval has been seen yet; the first RangeValue sets it.
     */
    private long _intervalDurationMs = -1;
    /**
     * Holds the first value each edited RangeValue had before any edit, and both row models share
     * it. A RangeValue being a key here is what marks its cell as modified.
     */
    private final Map<RangeValue, Double> _originalValue = new HashMap<RangeValue, Double>();
    /**
     * The level given to the root map once the grouping loop ends.
     */
    private RollupDuration _largestRollupDuration;
    /**
     * These are created lazily by their getters and then reused.
     */
    private HyetographRowModelForOutline _rowModelForOutline = null;
    private HyetographRowModelForETable _rowModelForETable = null;

    public HyetographTreeModel(List<IHyetographContainer> hyetographs) {

        this._hyetographs = hyetographs;

        TreeMap<Date, Object> allDatesTreeMap = new TreeMap<Date, Object>();

        for (int i = 0; i < this._hyetographs.size(); i++) {
            IHyetographContainer hyetograph = this._hyetographs.get(i);
            for (RangeValue rv : hyetograph.getValues()) {
                // ToDo: how to handle hyetographs with different durations?
                long deltaMsTest = rv.getEndDate().getTime() - rv.getStartDate().getTime();
                // Every value must span the same number of milliseconds. The first value sets the
                // interval, and any later mismatch throws; for example, 900000 followed by 3600000
                // fails.
                if (deltaMsTest != this._intervalDurationMs) {
                    if (this._intervalDurationMs >= 0) {
                        throw new IllegalArgumentException("The HyetographTreeModel ctor can only accomodate hyetographs with a consistent data interval.");
                    }
                    this._intervalDurationMs = deltaMsTest;
                }

                // There is one list per distinct start time. It is pre-filled with a null for each
                // hyetograph, so set(i, ...) works and values that are absent stay null.
                if (!allDatesTreeMap.containsKey(rv.getStartDate())) {
                    List<Object> values = new ArrayList<Object>(this._hyetographs.size());
                    for (int j = 0; j < this._hyetographs.size(); j++) {
                        values.add(null);
                    }
                    allDatesTreeMap.put(rv.getStartDate(), values);
                }
                List<Object> ptoc = (List<Object>) allDatesTreeMap.get(rv.getStartDate());
                // Slot i holds hyetograph i's value. A later value with the same start time in the
                // same hyetograph overwrites it.
                ptoc.set(i, rv);
            }
        }

        // The smallest rollup level is the first one (hours, then days) that the
        // data interval divides evenly into; otherwise months.
        // Hierarchy: Years + Months + Days + Hours + RangeValues

        long mult = IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds() / this._intervalDurationMs;
        // HOURS is chosen only when the interval splits an hour into more than one whole piece. A
        // 15-minute interval gives mult 4, and 4 × 900000 equals 3600000. A one-hour interval
        // gives mult 1 and falls through to the day check, where mult 24 selects DAYS.
        RollupDuration _smallestRollupDuration = null;
        if (mult > 1 && this._intervalDurationMs * mult
                == IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds()) {
            _smallestRollupDuration = RollupDuration.HOURS;
        }

        if (_smallestRollupDuration == null) {
            mult = IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds() / this._intervalDurationMs;
            if (mult > 1 && this._intervalDurationMs * mult
                    == IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds()) {
                _smallestRollupDuration = RollupDuration.DAYS;
            }
        }

        // A 7-hour interval reaches this line: it gives mult 0 for hours, and for days mult is 3,
        // but 3 × 7 h is not 24 h.
        if (_smallestRollupDuration == null) {
            _smallestRollupDuration = RollupDuration.MONTHS;
        }
        _largestRollupDuration = _smallestRollupDuration;

        // Each pass wraps the current map in a new map keyed by the start of the current level, so
        // every leaf sits one level deeper after each pass.
        TreeMap<Date, Object> curRollupMap = allDatesTreeMap;
        while (true) {
            TreeMap<Date, Object> newRollupMap = new TreeMap<Date, Object>();
            for (Entry<Date, Object> entry : curRollupMap.entrySet()) {
                // Entries whose start times truncate to the same instant at this level share one
                // child map.
                Date key = getRollupDuration(entry.getKey(), _largestRollupDuration);
                if (!newRollupMap.containsKey(key)) {
                    newRollupMap.put(key, new TreeMap<Date, Object>());
                }
                ((TreeMap<Date, Object>) newRollupMap.get(key)).put(entry.getKey(), entry.getValue());
            }
            // Once the level reaches YEARS, the map grouped in this pass goes unused, and
            // curRollupMap from the previous pass becomes the root, labelled YEARS. With HOURS as
            // the smallest level, passes at HOURS, DAYS and MONTHS give hour-, day- and
            // month-keyed maps, so the root's keys are month starts.
            if (this._largestRollupDuration.ordinal() == RollupDuration.values().length - 1) {
                // skip top levels that hold only a single child
                while (curRollupMap.size() == 1) {
                    Object obj = curRollupMap.firstEntry().getValue();
                    try {
                        // The cast fails when the single child holds a per-time list, and the
                        // catch below turns that into a stop.
                        TreeMap<Date, Object> test = (TreeMap<Date, Object>) curRollupMap.firstEntry().getValue();
                        if (test.size() == 1) {
                            // Each step down drops the root's label by one level, keeping labels
                            // in step with depth.
                            curRollupMap = test;
                            this._largestRollupDuration = RollupDuration.values()[this._largestRollupDuration.ordinal() - 1];
                        } else {
                            break;
                        }
                    } catch (Exception ex) {
                        break;
                    }
                }

                break;
            }

            curRollupMap = newRollupMap;
            // Moves to the next larger level for the next grouping pass.
            this._largestRollupDuration = RollupDuration.values()[this._largestRollupDuration.ordinal() + 1];
        }

        this._model = curRollupMap;
        // The root gets its label here, before the recursion labels the entries below it.
        this._rollupDurationLevel.put(_model, _largestRollupDuration);
        populateRollupDurationMap(_model, _largestRollupDuration);
    }

    /**
     * Gives each entry of curMap the level one below currentDuration and recurses into TreeMap
     * values. A call made at HOURS returns at once. For example, a YEARS root gives its entries
     * MONTHS, their children DAYS and the next layer HOURS.
     */
    private void populateRollupDurationMap(TreeMap<Date, Object> curMap, RollupDuration currentDuration) {
        if (currentDuration.ordinal() == 0) {
            return;
        }

        currentDuration = RollupDuration.values()[currentDuration.ordinal() - 1];
        for (Entry<Date, Object> entry : curMap.entrySet()) {
            this._rollupDurationLevel.put(entry, currentDuration);
            if (entry.getValue() instanceof TreeMap<?, ?>) {
                populateRollupDurationMap((TreeMap<Date, Object>) entry.getValue(), currentDuration);
            }
        }
    }

    public long getIntervalDurationMs() {
        return _intervalDurationMs;
    }

    /**
     * Truncates the date, in the default time zone of GregorianCalendar, to the start of its hour,
     * day, month or year. For example, 14:45 on day 17 becomes 14:00 for HOURS, 00:00 on day 17
     * for DAYS and 00:00 on day 1 for MONTHS. Each higher level also clears all finer fields.
     */
    private Date getRollupDuration(Date date, RollupDuration rollupDuration) {
        Calendar gc = new GregorianCalendar();
        gc.setTime(date);

        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        if (rollupDuration.ordinal() > RollupDuration.HOURS.ordinal()) {
            gc.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (rollupDuration.ordinal() > RollupDuration.DAYS.ordinal()) {
            gc.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (rollupDuration.ordinal() > RollupDuration.MONTHS.ordinal()) {
            gc.set(Calendar.MONTH, 0);
        }
        if (rollupDuration.ordinal() > RollupDuration.YEARS.ordinal()) {
            gc.set(Calendar.YEAR, 0);
        }

        return gc.getTime();
    }

    /**
     * Keys are the root map and the Map.Entry nodes of the tree. Nodes that were never labelled
     * return null.
     */
    public RollupDuration getRollupDurationLevel(Object object) {
        return _rollupDurationLevel.get(object);
    }

    public Object getRoot() {
        return this._model;
    }

    /**
     * A map's children are its entries in ascending date order. An entry's children are those of
     * its TreeMap value, and a leaf entry returns null. Each call copies the entry set into an
     * array so it can be indexed.
     */
    public Object getChild(Object parent, int index) {
        if (parent instanceof TreeMap<?, ?>) {
            TreeMap<Date, Object> treeMap = (TreeMap<Date, Object>) parent;
            return treeMap.entrySet().toArray()[index];
        }
        
        if (parent instanceof Entry<?, ?>) {
            Entry<Date, Object> entry = (Entry<Date, Object>) parent;
            if (entry.getValue() instanceof TreeMap<?, ?>) {
                return getChild(entry.getValue(), index);
            }
        }
        return null;
    }

    /**
     * This mirrors getChild: it gives the map's size, or the size of an entry's TreeMap value. A
     * leaf's list value matches neither type and gives 0.
     */
    public int getChildCount(Object parent) {
        if (parent instanceof TreeMap<?, ?>) {
            TreeMap<Date, Object> treeMap = (TreeMap<Date, Object>) parent;
            treeMap.size();
            return treeMap.size();
        }

        if (parent instanceof Entry<?, ?>) {
            Entry<Date, Object> entry = (Entry<Date, Object>) parent;
            return getChildCount(entry.getValue());
        }

        return 0;
    }

    /**
     * Only entries that hold a per-time list are leaves; the root map never is, even when it is
     * empty.
     */
    public boolean isLeaf(Object node) {
        if (node instanceof Entry<?, ?> && ((Entry<Date, Object>) node).getValue() instanceof List) {
            return true;
        }
        return false;
    }

    /**
     * Edits made through a tree path are ignored; values change only through the row models.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Matches by reference, so child must be the very Entry instance returned by iterating the
     * map's entry set; anything else gives -1.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof TreeMap<?, ?>) {
            TreeMap<Date, Object> treeMap = (TreeMap<Date, Object>) parent;
            int idx = 0;
            for (Entry<Date, Object> entry : treeMap.entrySet()) {
                if (entry == child) {
                    return idx;
                }
                idx++;
            }
            return -1;
        }

        if (parent instanceof Entry<?, ?>) {
            Entry<Date, Object> entry = (Entry<Date, Object>) parent;
            return getIndexOfChild(entry.getValue(), child);
        }
        return -1;
    }

    /**
     * Listeners are not kept, so no tree events fire when the row models change values.
     */
    public void addTreeModelListener(TreeModelListener l) {
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }

    /**
     * Created on first use; later calls return the same instance, which keeps its cached column
     * count.
     */
    public HyetographRowModelForOutline getRowModelForOutline() {
        if (this._rowModelForOutline == null) {
            this._rowModelForOutline = new HyetographRowModelForOutline();
        }
        return this._rowModelForOutline;
    }

    public HyetographRowModelForETable getRowModelForETable() {
        if (this._rowModelForETable == null) {
            this._rowModelForETable = new HyetographRowModelForETable();
        }
        return this._rowModelForETable;
    }

    /**
     * Supplies outline columns, one per hyetograph. For any node, each column shows the sum of
     * that hyetograph's values under the node.
     */
    public class HyetographRowModelForOutline implements RowModel {

        int _columnCount = -1;

        /**
         * Follows the first entry at each depth down to a per-time list and caches that list's
         * size, which is the number of hyetographs.
         */
        public int getColumnCount() {
            if (_columnCount >= 0) {
                return _columnCount;
            }

            Object o = _model;
            while (!(o instanceof List<?>)) {
                if (o instanceof TreeMap<?, ?>) {
                    o = ((TreeMap<Date, Object>) o).firstEntry().getValue();
                } else if (o instanceof Entry<?, ?>) {
                    o = ((Entry<Date, Object>) o).getValue();
                }
            }
            if (o instanceof List<?>) {
                List<Object> l = (List<Object>) o;
                _columnCount = l.size();
            }

            return _columnCount;
        }

        /**
         * Maps and entries both give a Double total; any other node type gives null.
         */
        public Object getValueFor(Object node, int column) {
            if (node instanceof TreeMap<?, ?>) {
                return rollupChildren((TreeMap<Date, Object>) node, column);
            } else if (node instanceof Entry<?, ?>) {
                Entry<Date, Object> entry = (Entry<Date, Object>) node;
                return rollupChildren(entry, column);
            }

            return null;
        }

        // true if any data value under the node has been modified
        public boolean isModified(Object node, int column) {
            if (node instanceof TreeMap<?, ?>) {
                return isModified((TreeMap<Date, Object>) node, column);
            } else if (node instanceof Entry<?, ?>) {
                Entry<Date, Object> entry = (Entry<Date, Object>) node;
                return isModified(entry, column);
            }

            return false;
        }

        public Class getColumnClass(int column) {
            return Double.class;
        }

        /**
         * Every cell is editable, totals included; writing a total spreads it over the values
         * below through distributeChildren.
         */
        public boolean isCellEditable(Object node, int column) {
            return true;
        }

        /**
         * The value must be a Double, or the cast throws.
         */
        public void setValueFor(Object node, int column, Object value) {
            if (node instanceof TreeMap<?, ?>) {
                distributeChildren((TreeMap<Date, Object>) node, column, ((Double) value).doubleValue());
            } else if (node instanceof Entry<?, ?>) {
                distributeChildren((Entry<Date, Object>) node, column, ((Double) value).doubleValue());
            }
        }

        /**
         * The name comes from the location of the hyetograph's polygon; otherwise it is "Segment
         * n", using the zero-based column.
         */
        public String getColumnName(int column) {
            Object name = GeoDataHelper.getMapObjectLocationName(_hyetographs
                    .get(column).getPolygonMetaData());
            if (name == null) {
                name = "Segment " + column;
            }
            return name.toString();
        }

        private boolean isModified(TreeMap<Date, Object> treeMap, int column) {
            for (Entry<Date, Object> entry : treeMap.entrySet()) {
                if (this.isModified(entry, column)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * For a TreeMap value, checks each child: maps are searched recursively and list slots are
         * tested directly, so any depth is reached.
         */
        private boolean isModified(Entry<Date, Object> entry, int column) {
            if (entry.getValue() instanceof TreeMap<?, ?>) {
                TreeMap<Date, Object> treeMap = (TreeMap<Date, Object>) entry.getValue();
                for (Entry<Date, Object> entryChild : treeMap.entrySet()) {
                    if (entryChild.getValue() instanceof TreeMap<?, ?>) {
                        if (isModified((TreeMap<Date, Object>) entryChild.getValue(), column)) {
                            return true;
                        }
                    } else if (entryChild.getValue() instanceof List<?>) {
                        RangeValue rv = ((List<RangeValue>) entryChild.getValue()).get(column);
                        if (_originalValue.containsKey(rv)) {
                            return true;
                        }
                    }
                }
            } else if (entry.getValue() instanceof List<?>) {
                RangeValue rv = ((List<RangeValue>) entry.getValue()).get(column);
                if (_originalValue.containsKey(rv)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Sums the totals of all entries; null slots add nothing. For example, children totalling
         * 1.5 and 2.0 give 3.5.
         */
        private double rollupChildren(TreeMap<Date, Object> treeMap, int column) {
            double dtot = 0;
            for (Entry<Date, Object> entry : treeMap.entrySet()) {
                dtot += rollupChildren(entry, column);
            }

            return dtot;
        }

        /**
         * A leaf entry gives its slot's value, or 0 when the slot is null. A map-valued entry adds
         * the values from its subtree.
         */
        private double rollupChildren(Entry<Date, Object> entry, int column) {
            double dtot = 0;
            if (entry.getValue() instanceof TreeMap<?, ?>) {
                TreeMap<Date, Object> treeMap = (TreeMap<Date, Object>) entry.getValue();
                for (Entry<Date, Object> entryChild : treeMap.entrySet()) {
                    if (entryChild.getValue() instanceof TreeMap<?, ?>) {
                        dtot += rollupChildren((TreeMap<Date, Object>) entryChild.getValue(), column);
                    } else if (entryChild.getValue() instanceof List<?>) {
                        RangeValue rv = ((List<RangeValue>) entryChild.getValue()).get(column);
                        if (rv != null) {
                            dtot += rv.getValue();
                        }
                    }
                }
            } else if (entry.getValue() instanceof List<?>) {
                RangeValue rv = ((List<RangeValue>) entry.getValue()).get(column);
                return (rv == null) ? 0 : rv.getValue();
            }

            return dtot;
        }

        // Spreads the new total over the children in proportion to their old values,
        // or by their value counts when the old total is zero.
        private void distributeChildren(TreeMap<Date, Object> treeMap, int column, double value) {
            // When the total is unchanged it returns early, so no value gets recorded as modified.
            double oldValue = rollupChildren(treeMap, column);
            if (oldValue == value) {
                return;
            }

            // This is the number of leaf rows under the map; it is used only when the old total is
            // zero.
            int rangeValueCountForNodes = getRangeValueCountForNode(treeMap);

            for (Entry<Date, Object> entry : treeMap.entrySet()) {
                double oldValueEntry = rollupChildren(entry, column);
                double newRollupValueEntry;
                if (oldValue != 0) {
                    // For example, with old children 2 and 6, an old total of 8 and a new total of
                    // 4, the shares are 4×2/8 = 1 and 4×6/8 = 3.
                    newRollupValueEntry = value * oldValueEntry / oldValue;
                } else {
                    int rangeValueCountForNode = getRangeValueCountForNode(entry);
                    // With a zero old total, shares follow leaf-row counts: children holding 1 and
                    // 3 rows get 2 and 6 of a new total of 8.
                    newRollupValueEntry = value * rangeValueCountForNode / rangeValueCountForNodes;
                }

                distributeChildren(entry, column, newRollupValueEntry);
            }
        }

        /**
         * At a leaf, writes the share into the column's slot; a null slot is left as it is.
         */
        private void distributeChildren(Entry<Date, Object> entry, int column, double value) {
            if (entry.getValue() instanceof TreeMap<?, ?>) {
                TreeMap<Date, Object> treeMap = (TreeMap<Date, Object>) entry.getValue();
                distributeChildren(treeMap, column, value);
            } else if (entry.getValue() instanceof List<?>) {
                RangeValue rangeValue = ((List<RangeValue>) entry.getValue()).get(column);
                if (rangeValue != null && rangeValue.getValue() != value) {
                    // Only the first pre-edit value is stored, so setting a cell back to its
                    // original value still leaves it marked modified.
                    if (!_originalValue.containsKey(rangeValue)) {
                        _originalValue.put(rangeValue, rangeValue.getValue());
                    }
                    rangeValue.setValue(value);
                }
            }
        }

        /**
         * Counts leaf entries, which are time rows, rather than non-null values, so rows with
         * nothing in a given column still count.
         */
        private int getRangeValueCountForNode(TreeMap<Date, Object> treeMap) {
            int count = 0;
            for (Entry<Date, Object> entry : treeMap.entrySet()) {
                if (entry.getValue() instanceof List<?>) {
                    count++;
                } else if (entry.getValue() instanceof TreeMap<?, ?>) {
                    count += getRangeValueCountForNode((TreeMap<Date, Object>) entry.getValue());
                }
            }

            return count;
        }

        private int getRangeValueCountForNode(Entry<Date, Object> entry) {
            if (entry.getValue() instanceof List<?>) {
                return 1;
            } else if (entry.getValue() instanceof TreeMap<?, ?>) {
                return getRangeValueCountForNode((TreeMap<Date, Object>) entry.getValue());
            }

            return 0;
        }
    }

    /**
     * A flat table of all times: column 0 for the time, then one column per hyetograph. Rows are
     * in ascending start-time order.
     */
    public class HyetographRowModelForETable implements TableModel {

        int _columnCount = -1;
        /**
         * Maps row index to per-time list. It is filled once in the constructor, so the set of
         * rows never changes afterwards.
         */
        private Map<Integer, List<RangeValue>> _rowMap = new HashMap<Integer, List<RangeValue>>();

        public HyetographRowModelForETable() {
            defineRows(_model);
        }

        public int getColumnCount() {
            if (_columnCount >= 0) {
                return _columnCount;
            }

            Object o = _model;
            while (!(o instanceof List<?>)) {
                if (o instanceof TreeMap<?, ?>) {
                    o = ((TreeMap<Date, Object>) o).firstEntry().getValue();
                } else if (o instanceof Entry<?, ?>) {
                    o = ((Entry<Date, Object>) o).getValue();
                }
            }

            if (o instanceof List<?>) {
                List<Object> l = (List<Object>) o;
                // The extra column is the leading Date column.
                _columnCount = l.size() + 1;
            }

            return _columnCount;
        }

        /**
         * Uses the same _originalValue map as the outline model, so edits made in either view show
         * as modified here.
         */
        public boolean isModified(int row, int column) {
            if (column == 0) {
                return false;
            }

            // Data columns are shifted by one because column 0 holds the date.
            RangeValue rv = _rowMap.get(row).get(column - 1);
            return _originalValue.containsKey(rv);
        }

        public Class getColumnClass(int column) {
            if (column == 0) {
                return DateRange.class;
            } else {
                return Double.class;
            }
        }

        public String getColumnName(int column) {
            if (column == 0) {
                return "Date";
            } else {
                Object name = GeoDataHelper.getMapObjectLocationName(_hyetographs
                        .get(column - 1).getPolygonMetaData());
                if (name == null) {
                    name = "Segment " + (column - 1);
                }
                return name.toString();
            }
        }

        public int getRowCount() {
            return _rowMap.size();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return (columnIndex == 0) ? false : true;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Column 0 gives the first hyetograph's RangeValue object for the row, not a
                // number. The other columns give values from hyetograph column-1, or null where
                // that hyetograph has no value.
                return _rowMap.get(rowIndex).get(0);
            } else {
                RangeValue rv = _rowMap.get(rowIndex).get(columnIndex - 1);
                return (rv == null) ? null : rv.getValue();
            }
        }

        /**
         * Column 0 is ignored. Otherwise the Double is written in place and the first pre-edit
         * value is recorded, as in the outline model.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex < 1) {
                return;
            }

            double value = ((Double) aValue).doubleValue();
            RangeValue rangeValue = _rowMap.get(rowIndex).get(columnIndex - 1);
            if (rangeValue != null && rangeValue.getValue() != value) {
                if (!_originalValue.containsKey(rangeValue)) {
                    _originalValue.put(rangeValue, rangeValue.getValue());
                }
                rangeValue.setValue(value);
            }
        }

        /**
         * Listeners are not kept, so no table events fire.
         */
        public void addTableModelListener(TableModelListener l) {
        }

        public void removeTableModelListener(TableModelListener l) {
        }

        /**
         * Walks depth-first in ascending key order and gives each leaf list the next free index,
         * so row numbers follow start times.
         */
        private void defineRows(TreeMap<Date, Object> treeMap) {
            for (Entry<Date, Object> entry : treeMap.entrySet()) {
                defineRows(entry);
            }
        }

        private void defineRows(Entry<Date, Object> entry) {
            if (entry.getValue() instanceof TreeMap<?, ?>) {
                TreeMap<Date, Object> treeMap = (TreeMap<Date, Object>) entry.getValue();
                for (Entry<Date, Object> entryChild : treeMap.entrySet()) {
                    if (entryChild.getValue() instanceof TreeMap<?, ?>) {
                        defineRows((TreeMap<Date, Object>) entryChild.getValue());
                    } else if (entryChild.getValue() instanceof List<?>) {
                        _rowMap.put(_rowMap.size(), (List<RangeValue>) entryChild.getValue());
                    }
                }
            } else if (entry.getValue() instanceof List<?>) {
                _rowMap.put(_rowMap.size(), (List<RangeValue>) entry.getValue());
            }
        }
    }
}
