/*
 * Shows hyetographs in two switchable views, a tree (Outline) over HyetographTreeModel and a flat
 * ETable over its row model. Each view is split into a sideways-scrolling body and a frozen first
 * column, held in the scroll pane's row-header viewport over the same model. Column model
 * listeners copy width, order and visibility from either body onto the other, and copy
 * frozen-column width between both views. A table model listener rewrites other rows after an
 * outline edit so rollups and their children agree, and renderers bold modified cells and format
 * dates. Static fields carry the chosen view and frozen width to the next instance.
 */
package org.gartarex.mpvtnb.editors.hyetograph;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.gartarex.mpvtutil.interfaces.IHyetographContainer;
import org.gartarex.mpvtutil.util.DateRange;
import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.Outline;
import org.netbeans.swing.outline.OutlineModel;
import org.netbeans.swing.outline.TreePathSupport;

public class HyetographTreeView extends javax.swing.JPanel {

    // have to use a static because this is a new instance on every open.
    private static int FixedColumnWidth = 60;
    /**
     * True when the tree card is shown; read by the constructor to pick the starting card and
     * radio button, and written by the two radio handlers.
     */
    private static boolean ShowTreeView = true;
    /**
     * Supplies the tree for the outline and the two row models; the renderers also ask it which
     * cells are modified and at what rollup level a node sits.
     */
    private final HyetographTreeModel _treeModel;
    /**
     * Body of the tree view: every outline column except the tree column, scrolled sideways inside
     * _scrollPaneForOutline.
     */
    private final Outline _outlineScrollableView;
    /**
     * Frozen part of the tree view: only the tree column, placed in the row-header viewport so it
     * stays in place when the body scrolls sideways.
     */
    private final Outline _outlineFixedView;
    private final JViewport _viewportForOutline;
    private final JScrollPane _scrollPaneForOutline;
    private final ETable _eTableScrollableView;
    private final ETable _eTableFixedView;
    private final JViewport _viewportForETable;
    private final JScrollPane _scrollPaneForETable;
    /**
     * Every value column of the outline body as captured at construction, before any could be
     * hidden; reconcileColumns reads it to find hidden columns to show again.
     */
    private final List<TableColumn> _outlineTableColumns = new ArrayList<TableColumn>();
    /**
     * The same full column list for the flat table body.
     */
    private final List<TableColumn> _eTableTableColumns = new ArrayList<TableColumn>();
    /**
     * True when the next click of the expand button expands the tree; flipped on each click.
     */
    private boolean _buttonExpand = true;

    /**
     * Builds only the generated form and leaves every view and model field null, so the expand and
     * collapse paths, which dereference the outline, need an instance made by the other
     * constructor.
     */
    public HyetographTreeView() {
        initComponents();
        this._treeModel = null;
        this._outlineScrollableView = null;
        this._outlineFixedView = null;
        this._viewportForOutline = null;
        this._scrollPaneForOutline = null;
        this._eTableScrollableView = null;
        this._eTableFixedView  = null;
        this._viewportForETable = null;
        this._scrollPaneForETable = null;
    }

    /**
     * Builds both views over the given hyetographs. Listeners that reconcile columns are added
     * only after the columns have been split between body and frozen tables, so those removals
     * never reach them.
     */
    public HyetographTreeView(List<IHyetographContainer> hyetographs) {
        initComponents();

        _treeModel = new HyetographTreeModel(hyetographs);
        _outlineScrollableView = new Outline();
        _outlineFixedView = new Outline();
        _eTableScrollableView = new ETable();
        _eTableFixedView = new ETable();

        // One OutlineModel backs both outline tables, so expanding or collapsing a node changes
        // the rows of body and frozen column together and they stay aligned; the tree column is
        // labelled Date.
        OutlineModel model = DefaultOutlineModel.createOutlineModel(
                _treeModel, _treeModel.getRowModelForOutline(), true, "Date");
        // Registered on the shared model, so edits made through the outline body reach
        // MyTableModelListenerForOutline.
        model.addTableModelListener(new MyTableModelListenerForOutline());

        _outlineScrollableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _outlineFixedView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // No sorter on either table, so view rows equal model rows; the renderers' row conversions
        // and the row alignment between body and frozen table rely on this.
        _outlineScrollableView.setRowSorter(null);
        _outlineFixedView.setRowSorter(null);

        // Only the body takes focus and single-cell selection; the frozen column is for display
        // only.
        _outlineScrollableView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        _outlineScrollableView.setRowSelectionAllowed(false);
        _outlineScrollableView.setColumnSelectionAllowed(false);
        _outlineScrollableView.setCellSelectionEnabled(true);
        _outlineScrollableView.setFocusable(true);

        _outlineScrollableView.setDefaultRenderer(Double.class, new MyDoubleCellRendererForOutline());
        _outlineScrollableView.setPopupUsedFromTheCorner(false);
        // The ETable body is passed as the other table, so a width chosen from this popup also
        // reaches the flat view.
        _outlineScrollableView.addMouseListener(
                new MyScrollableViewMouseListenerForOutline(_outlineScrollableView, _eTableScrollableView));
        _outlineScrollableView.addKeyListener(new MyKeyListener(_outlineScrollableView));

        _outlineFixedView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        _outlineFixedView.setCellSelectionEnabled(false);
        _outlineFixedView.setRowSelectionAllowed(false);
        _outlineFixedView.setColumnSelectionAllowed(false);
        _outlineFixedView.setCellSelectionEnabled(false);
        _outlineFixedView.setFocusable(false);
        // The render data provider supplies the text, tooltip and icon of each node in the tree
        // column.
        _outlineFixedView.setRenderDataProvider(new MyDateRangeCellRendererForOutline());

        _outlineScrollableView.setModel(model);
        _outlineFixedView.setModel(model);

        // Model column 0 is the tree column; dropping it from the body leaves the value columns,
        // each given a starting width of 50 and recorded in _outlineTableColumns.
        _outlineScrollableView.removeColumn(_outlineScrollableView.getColumnModel().getColumn(0));
        for (int i = 0; i < _outlineScrollableView.getColumnModel().getColumnCount(); i++) {
            _outlineScrollableView.getColumnModel().getColumn(i).setPreferredWidth(50);
            _outlineTableColumns.add(_outlineScrollableView.getColumnModel().getColumn(i));
        }

        // Removes column 1 until only the tree column is left in the frozen table.
        while (_outlineFixedView.getColumnModel().getColumnCount() > 1) {
            _outlineFixedView.removeColumn(_outlineFixedView.getColumnModel().getColumn(1));
        }

        // The frozen table's preferred width is pinned to the shared static width, so the row
        // header opens as wide as the frozen column was last resized.
        Dimension preferredSize = _outlineFixedView.getPreferredSize();
        preferredSize.width = FixedColumnWidth;
        preferredSize.height = 21474836;
        _outlineFixedView.setPreferredSize(preferredSize);

        // JScrollPane keeps the row-header viewport's vertical position in step with the body's
        // viewport, so the frozen column scrolls up and down with the rows but not sideways; its
        // header goes in the upper-left corner above it.
        _scrollPaneForOutline = new javax.swing.JScrollPane(_outlineScrollableView);
        _viewportForOutline = new javax.swing.JViewport();
        _viewportForOutline.setView(_outlineFixedView);
        _viewportForOutline.setSize(_outlineFixedView.getSize());
        _scrollPaneForOutline.setRowHeaderView(_viewportForOutline);
        _scrollPaneForOutline.setCorner(JScrollPane.UPPER_LEFT_CORNER, _outlineFixedView.getTableHeader());
        jPanelOutlineHolder.setLayout(new BorderLayout());
        jPanelOutlineHolder.add(_scrollPaneForOutline, BorderLayout.CENTER);

        // and now for the ETable
        _eTableScrollableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Same setup as the outline for the flat view: no sorter, single-cell selection and focus
        // only on the body.
        _eTableScrollableView.setRowSorter(null);
        _eTableScrollableView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        _eTableScrollableView.setRowSelectionAllowed(false);
        _eTableScrollableView.setColumnSelectionAllowed(false);
        _eTableScrollableView.setCellSelectionEnabled(true);
        _eTableScrollableView.setFocusable(true);
        _eTableScrollableView.setPopupUsedFromTheCorner(false);
        _eTableScrollableView.setDefaultRenderer(Double.class, new MyDoubleCellRendererForETable());
        //add 6 because the border is thicker than the header border
        _eTableScrollableView.setRowHeight(_outlineFixedView.getRowHeight() + 6);
        // Here the outline body is the other table, so the popup width spreads to the tree view as
        // well.
        _eTableScrollableView.addMouseListener(
                new MyScrollableViewMouseListenerForOutline(_eTableScrollableView, _outlineScrollableView));
        _eTableScrollableView.addKeyListener(new MyKeyListener(_eTableScrollableView));

        _eTableFixedView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _eTableFixedView.setRowSorter(null);
        _eTableFixedView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        _eTableFixedView.setRowSelectionAllowed(false);
        _eTableFixedView.setColumnSelectionAllowed(false);
        _eTableFixedView.setCellSelectionEnabled(false);
        _eTableFixedView.setFocusable(false);
        // Renders the DateRange cells of the frozen column; the body instead gets the Double
        // renderer that bolds modified cells.
        _eTableFixedView.setDefaultRenderer(DateRange.class, new MyDateRangeCellRendererForETable());
        //add 6 because the border is thicker than the header border
        _eTableFixedView.setRowHeight(_outlineFixedView.getRowHeight() + 6);

        // As with the outline, the body drops model column 0 and the frozen table keeps only that
        // column.
        _eTableScrollableView.setModel(_treeModel.getRowModelForETable());
        _eTableFixedView.setModel(_treeModel.getRowModelForETable());

        _eTableScrollableView.removeColumn(_eTableScrollableView.getColumnModel().getColumn(0));
        for (int i = 0; i < _eTableScrollableView.getColumnModel().getColumnCount(); i++) {
            _eTableScrollableView.getColumnModel().getColumn(i).setPreferredWidth(50);
            _eTableTableColumns.add(_eTableScrollableView.getColumnModel().getColumn(i));
        }

        while (_eTableFixedView.getColumnModel().getColumnCount() > 1) {
            _eTableFixedView.removeColumn(_eTableFixedView.getColumnModel().getColumn(1));
        }

        preferredSize = _eTableFixedView.getPreferredSize();
        preferredSize.width = FixedColumnWidth;
        preferredSize.height = 21474836;
        _eTableFixedView.setPreferredSize(preferredSize);

        _scrollPaneForETable = new javax.swing.JScrollPane(_eTableScrollableView);
        _viewportForETable = new javax.swing.JViewport();
        _viewportForETable.setView(_eTableFixedView);
        _viewportForETable.setSize(_eTableFixedView.getSize());
        _scrollPaneForETable.setRowHeaderView(_viewportForETable);
        _scrollPaneForETable.setCorner(JScrollPane.UPPER_LEFT_CORNER, _eTableFixedView.getTableHeader());
        jPanelETableHolder.setLayout(new BorderLayout());
        jPanelETableHolder.add(_scrollPaneForETable, BorderLayout.CENTER);

        // Each body column model gets a listener that pushes its layout onto the other body; the
        // two are registered with swapped roles, so a change in either view is mirrored in the
        // other.
        _outlineScrollableView.getColumnModel().addColumnModelListener(
                new MyTableColumnModelListener(_outlineScrollableView, _outlineTableColumns, _eTableScrollableView, _eTableTableColumns));

        _eTableScrollableView.getColumnModel().addColumnModelListener(
                new MyTableColumnModelListener(_eTableScrollableView, _eTableTableColumns, _outlineScrollableView, _outlineTableColumns));

        // The frozen columns are linked the same way, but only their width is kept in step.
        _outlineFixedView.getColumnModel().addColumnModelListener(
                new MyFixedColumnTableColumnModelListener(_outlineFixedView, _eTableFixedView));

        _eTableFixedView.getColumnModel().addColumnModelListener(
                new MyFixedColumnTableColumnModelListener(_eTableFixedView, _outlineFixedView));

        // Reopens on the card chosen last, since ShowTreeView is static; these names must match
        // the card names given in initComponents.
        String option = ShowTreeView ? "OutlinePanel" : "ETablePanel";
        CardLayout layout = (CardLayout) this.jPanelViewHolder.getLayout();
        layout.show(this.jPanelViewHolder, option);

        // Selecting a radio button in code fires no action event, so the card chosen above is not
        // switched again.
        this.jRadioButtonTreeView.setSelected(ShowTreeView);
        this.jRadioButtonTableView.setSelected(!ShowTreeView);
    }

    /**
     * Keeps rollup rows and their children consistent after an edit in the outline by writing each
     * other row's value in the edited column back through the model.
     */
    private class MyTableModelListenerForOutline implements javax.swing.event.TableModelListener {

        /**
         * Set while this listener writes rows itself, so the update events those writes fire are
         * turned away instead of starting the loop again.
         */
        boolean inTableChange = false;

        @Override
        public void tableChanged(TableModelEvent e) {

            // when a rollup value is changed, the children should be updated,
            // we need to update the tree to take into account the fact that
            // applying changes to a rollup item, automatically changes all items
            // in it. So when we get a modification event on a rollup row, we loop
            // through all other rows in the outline view and re-set their values.
            if (!inTableChange && e.getType() == TableModelEvent.UPDATE && e.getColumn() >= 0) {
                // Reached only for UPDATE events naming one column; ALL_COLUMNS is -1 and is
                // excluded by the column check.
                try {
                    inTableChange = true;
                    DefaultOutlineModel outlineModel = ((DefaultOutlineModel) _outlineScrollableView.getModel());
                    // examine all rows
                    for (int i = 0; i < outlineModel.getRowCount(); i++) {
                        //Only send notifications on rows that were NOT modified directly
                        if (i < e.getFirstRow() || i > e.getLastRow()) {
                            // all we really need to do is set the same value into the cell...
                            // that trigger tree model to update any nodes..that's all...
                            Object dVal = outlineModel.getValueAt(i, e.getColumn());
                            // Every write here fires a new update event on the same model, which
                            // the inTableChange flag ignores.
                            outlineModel.setValueAt(dVal, i, e.getColumn());
                        }
                    }
                } finally {
                    // Cleared in finally so a failing write cannot leave the listener switched off
                    // for good.
                    inTableChange = false;
                }
            }
        }
    }

    /**
     * Offers a popup on a body table that copies one column's width to every column of both body
     * views.
     */
    private class MyScrollableViewMouseListenerForOutline implements java.awt.event.MouseListener {

        /**
         * Table the popup opens on, and the body table of the other view that takes the same
         * width.
         */
        ETable _sourceTable;
        ETable _otherTable;

        public MyScrollableViewMouseListenerForOutline(ETable sourceTable, ETable otherTable) {
            this._sourceTable = sourceTable;
            this._otherTable = otherTable;
        }

        @Override
        public void mouseClicked(java.awt.event.MouseEvent e) {
        }

        @Override
        public void mousePressed(java.awt.event.MouseEvent e) {
            if (e.isPopupTrigger()) {
            }
        }

        @Override
        public void mouseReleased(java.awt.event.MouseEvent e) {
            if (e.isPopupTrigger()) {
                // The view column under the pointer, captured now because the action runs later,
                // after the popup closes.
                final int column = _sourceTable.columnAtPoint(e.getPoint()); //column index in table
                JPopupMenu m = new JPopupMenu();
                // Copies the clicked column's preferred width to every other column of the source,
                // then to every column of the other table; each change raises a margin event that
                // the column model listeners reconcile.
                m.add(new AbstractAction("Make all columns this width") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        TableColumn col = _sourceTable.getColumnModel().getColumn(column);
                        for (int i = 0; i < _sourceTable.getColumnModel().getColumnCount(); i++) {
                            TableColumn curCol = _sourceTable.getColumnModel().getColumn(i);
                            // Compared by identity so the clicked column is not reset onto itself.
                            if (curCol != col) {
                                curCol.setPreferredWidth(col.getPreferredWidth());
                            }
                        }
                        // set this width on the other view
                        for (int i = 0; i < _otherTable.getColumnModel().getColumnCount(); i++) {
                            TableColumn curCol = _otherTable.getColumnModel().getColumn(i);
                            curCol.setPreferredWidth(col.getPreferredWidth());
                        }
                    }
                });
                // Shown at the pointer position relative to the source table.
                m.show(this._sourceTable, e.getX(), e.getY());
            }
        }

        @Override
        public void mouseEntered(java.awt.event.MouseEvent e) {
        }

        @Override
        public void mouseExited(java.awt.event.MouseEvent e) {
        }
    }

    /**
     * Starts editing the selected cell as soon as a key is typed, without a double-click first.
     */
    private class MyKeyListener implements java.awt.event.KeyListener {

        ETable _table;

        public MyKeyListener(ETable table) {
            this._table = table;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // Tab and Escape are excluded so they keep their usual focus and cancel behaviour.
            if (e.getKeyCode() != KeyEvent.VK_TAB && e.getKeyCode() != KeyEvent.VK_ESCAPE && e.getKeyChar() != KeyEvent.VK_ESCAPE && e.getKeyChar() != KeyEvent.VK_TAB) {
                if (!e.isActionKey()) {
                    // editCellAt installs the editor for the selected cell; the typed character is
                    // then handed to the Double editor as the value to show.
                    this._table.editCellAt(this._table.getSelectedRow(), this._table.getSelectedColumn());
                    TableCellEditor tce = this._table.getDefaultEditor(Double.class);
                    tce.getTableCellEditorComponent(this._table, e.getKeyChar(), true, this._table.getSelectedRow(), this._table.getSelectedColumn());
                }
            }
        }

        @Override
        public void keyPressed(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    }

    /**
     * Keeps the frozen column of both views at one width and records that width in
     * FixedColumnWidth for later instances.
     */
    private class MyFixedColumnTableColumnModelListener implements javax.swing.event.TableColumnModelListener {

        private ETable _sourceTable;
        private ETable _targetTable;
        /**
         * Guards against re-entry: setting column 0's width below fires columnMarginChanged on
         * this same model again.
         */
        boolean _ignoreColumnResizing = false;

        public MyFixedColumnTableColumnModelListener(
                ETable sourceTable, ETable targetTable) {
            this._sourceTable = sourceTable;
            this._targetTable = targetTable;
        }

        @Override
        public void columnAdded(TableColumnModelEvent e) {
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            // A resize of one frozen column runs this listener. Its write to the other frozen
            // column runs that table's listener, which writes the same width back here while this
            // flag is still set, so the exchange stops after one round.
            if (!_ignoreColumnResizing) {
                _ignoreColumnResizing = true;
                try {
                    FixedColumnWidth = _sourceTable.getColumnModel().getColumn(0).getWidth();
                    // The cast holds because each frozen table is the view of a row-header
                    // viewport set up in the constructor.
                    JViewport viewportForSourceTable = (JViewport) _sourceTable.getParent();
                    Dimension preferredSizeViewport = viewportForSourceTable.getPreferredSize();
                    // Viewport and table both get the new preferred width so the row header lays
                    // out at it, and column 0 is then set to it explicitly.
                    preferredSizeViewport.width = FixedColumnWidth;

                    viewportForSourceTable.setPreferredSize(preferredSizeViewport);
                    Dimension preferredSizeView = _sourceTable.getPreferredSize();
                    preferredSizeView.width = preferredSizeViewport.width;
                    _sourceTable.setPreferredSize(preferredSizeView);

                    _sourceTable.getColumnModel().getColumn(0).setWidth(preferredSizeViewport.width);

                    // The same three steps for the other view's frozen table, done even while that
                    // view's card is hidden.
                    preferredSizeViewport = _targetTable.getPreferredSize();
                    JViewport viewportForTargetTable = (JViewport) _targetTable.getParent();
                    preferredSizeViewport.width = FixedColumnWidth;

                    viewportForTargetTable.setPreferredSize(preferredSizeViewport);
                    preferredSizeView = _targetTable.getPreferredSize();
                    preferredSizeView.width = preferredSizeViewport.width;
                    _targetTable.setPreferredSize(preferredSizeView);


                    _targetTable.getColumnModel().getColumn(0).setWidth(preferredSizeViewport.width);
                } finally {
                    _ignoreColumnResizing = false;
                }
            }
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }

    // We synchronize the columns in both views (the "Tree View" and the "Table View")
    private class MyTableColumnModelListener implements javax.swing.event.TableColumnModelListener {

        private ETable _sourceTable;
        private ETable _targetTable;
        /**
         * Full column lists captured at construction, hidden columns included; only the target
         * list is read, to find columns to show or hide.
         */
        private List<TableColumn> _sourceColumns;
        private List<TableColumn> _targetColumns;
        private boolean _adjustForMove = true; // turned off once reordering fails to settle, to avoid an endless loop

        public MyTableColumnModelListener(ETable sourceTable,
                List<TableColumn> sourceColumns,
                ETable targetTable,
                List<TableColumn> targetColumns) {
            this._sourceTable = sourceTable;
            this._targetTable = targetTable;
            this._sourceColumns = sourceColumns;
            this._targetColumns = targetColumns;
        }

        /**
         * Every add, remove, move and margin event leads to a full comparison instead of handling
         * only the single change.
         */
        @Override
        public void columnAdded(TableColumnModelEvent e) {
            reconcileColumns();
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
            reconcileColumns();
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
            reconcileColumns();
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            reconcileColumns();
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }

        /**
         * Matches columns of the two tables by header text, then makes the target agree with the
         * source in three steps: visibility, width, order. Header names must be unique, since a
         * repeated name keeps only its last index in the maps.
         */
        private void reconcileColumns() {

            Map<String, Integer> columnNamesInSource = new HashMap<String, Integer>();
            Map<String, Integer> columnNamesInTarget = new HashMap<String, Integer>();
            Map<String, Boolean> columnNamesToModify = new HashMap<String, Boolean>(); // String is name, Boolean is visibility, true means make visible false makes hidden.

            // map all column names
            for (int i = 0; i < this._sourceTable.getColumnModel().getColumnCount(); i++) {
                columnNamesInSource.put(this._sourceTable.getColumnModel().getColumn(i).getHeaderValue().toString(), i);
            }

            // map all column names
            for (int i = 0; i < this._targetTable.getColumnModel().getColumnCount(); i++) {
                columnNamesInTarget.put(this._targetTable.getColumnModel().getColumn(i).getHeaderValue().toString(), i);
            }

            // find columns in source that are NOT in target and mark as to be unhidden
            for (Map.Entry<String, Integer> col : columnNamesInSource.entrySet()) {
                if (!columnNamesInTarget.containsKey(col.getKey())) {
                    columnNamesToModify.put(col.getKey(), Boolean.TRUE);
                }
            }

            // find columns in target that are NOT in source and mark as to be hidden
            for (Map.Entry<String, Integer> col : columnNamesInTarget.entrySet()) {
                if (!columnNamesInSource.containsKey(col.getKey())) {
                    columnNamesToModify.put(col.getKey(), Boolean.FALSE);
                }
            }

            // now look through and adjust widths for source/target
            for (Map.Entry<String, Integer> colSource : columnNamesInSource.entrySet()) {
                //column exists in target...get its width and compare to target,
                // if different, update
                Integer targetColIdx = columnNamesInTarget.get(colSource.getKey());
                // Only widths that differ are written, so when the target's listener reconciles
                // back into this table it finds nothing to change and the exchange between the two
                // listeners ends.
                if (targetColIdx != null) {
                    TableColumn sourceCol = this._sourceTable.getColumnModel().getColumn(colSource.getValue());
                    TableColumn targetCol = this._targetTable.getColumnModel().getColumn(targetColIdx);
                    if (targetCol.getWidth() != sourceCol.getWidth()) {
                        targetCol.setWidth(sourceCol.getWidth());
                        targetCol.setPreferredWidth(sourceCol.getPreferredWidth());
                    }
                }
            }

            // now adjust visibility
            for (TableColumn col : this._targetColumns) {
                // Looked up in the full column list captured at construction, so columns currently
                // hidden in the target are reachable as well.
                Boolean isVisible = columnNamesToModify.get(col.getHeaderValue().toString());
                if (isVisible != null) {
                    ((ETableColumnModel) this._targetTable.getColumnModel()).setColumnHidden(col, !isVisible);
                }
            }

            // Each pass refreshes the target's positions and fixes one misplaced column, the one
            // with the lowest source index.
            boolean foundSomeToMove = true;
            int count = 0; // caps the number of reordering passes

            while (_adjustForMove && foundSomeToMove && count < 1000) {
                foundSomeToMove = false;
                count++;
                // lastly, move columns as needed.
                // see if source column is out of order with same column on target...
                //refresh target table map...
                for (int i = 0; i < this._targetTable.getColumnModel().getColumnCount(); i++) {
                    // Positions shift after every move, so the target map is rebuilt each pass;
                    // the source map is not, because moves happen only in the target.
                    columnNamesInTarget.put(this._targetTable.getColumnModel().getColumn(i).getHeaderValue().toString(), i);
                }

                Integer lowestSourceLoc = null,
                        targetLoc = null;

                // find the lowest source position whose column sits elsewhere in the target
                for (Map.Entry<String, Integer> colSource : columnNamesInSource.entrySet()) {
                    // Names with no position in the target are skipped.
                    Integer targetColIdx = columnNamesInTarget.get(colSource.getKey());
                    if (targetColIdx != null) {
                        if (!targetColIdx.equals(colSource.getValue())) {
                            if (lowestSourceLoc == null || colSource.getValue().compareTo(lowestSourceLoc) < 0) {
                                lowestSourceLoc = colSource.getValue();
                                targetLoc = targetColIdx;
                            }
                        }
                    }
                }

                // moveColumn takes the target column sitting at the source index to the misplaced
                // column's old index. With source A,B,C and target B,C,A: A is out of place, so
                // column 0 goes to 2 giving C,A,B; then A,C,B; then A,B,C, and the next pass finds
                // nothing to move.
                if (lowestSourceLoc != null) {
                    ((ETableColumnModel) this._targetTable.getColumnModel()).moveColumn(lowestSourceLoc, targetLoc);
                    foundSomeToMove = true;
                }
            }
            // Once cleared, later events still sync visibility and width through this listener,
            // but it never reorders again.
            if (count >= 1000) {
                _adjustForMove = false; // the column order did not settle, stop adjusting
            }
        }
    }

    /**
     * Renders the flat body's value cells, in bold where the row model marks the cell as modified.
     */
    private class MyDoubleCellRendererForETable extends DefaultTableCellRenderer {

        /**
         * Derived once from the first rendered component's font and reused afterwards.
         */
        Font _boldFont = null;

        @Override
        public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The super call sets the font back to the table's font each time, so cells that are
            // not modified render in the regular weight.
            java.awt.Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (_boldFont == null) {
                _boldFont = c.getFont().deriveFont(Font.BOLD);
            }

            // check to see if the cell is modified in the tree model. If so, then
            // mark it bold, otherwise, use regular font.
            int modelRow = _eTableScrollableView.convertRowIndexToModel(row);
            // Model column 0 is removed from the body's view, so the column conversion is what
            // maps a view column to the model index isModified expects.
            int modelCol = _eTableScrollableView.convertColumnIndexToModel(column);
            boolean cellModified = _treeModel.getRowModelForETable().isModified(modelRow, modelCol);

            if (cellModified) {
                c.setFont(_boldFont);
            }
            return c;
        }
    }

    // Date range renderer for the ETable
    private class MyDateRangeCellRendererForETable extends DefaultTableCellRenderer {

        /**
         * Replaces the text of a DateRange cell with its start date and time followed by its end
         * time only; any other value keeps the default text.
         */
        @Override
        public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            java.awt.Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof org.gartarex.mpvtutil.util.DateRange) {
                Date d1 = ((org.gartarex.mpvtutil.util.DateRange) value).getStartDate(),
                        d2 = ((org.gartarex.mpvtutil.util.DateRange) value).getEndDate();
                java.text.DateFormat sdf1 = null,
                        sdf2 = null;
                sdf1 = new java.text.SimpleDateFormat("ddMMMyyyy HH:mm");
                // kk counts hours from 1 to 24, so a range ending at midnight reads 24:00 rather
                // than 00:00.
                sdf2 = new java.text.SimpleDateFormat("kk:mm");
                // Set after the super call so it overrides the text the super call derived from
                // the value.
                super.setValue(sdf1.format(d1) + " - " + sdf2.format(d2));
            }
            return c;
        }
    }

    /**
     * Renders the outline body's value cells rounded to three decimals, in bold where the tree row
     * model marks that node's cell as modified.
     */
    private class MyDoubleCellRendererForOutline extends DefaultTableCellRenderer {

        Font _boldFont = null;

        @Override
        public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Double) {
                double val = (Double) value;
                // Example: 1.23456 times 1000 rounds to 1235, giving 1.235; only the shown value
                // changes, the model keeps the full number.
                value = Math.round(val * 1000) / 1000d; // give us 3 decimal places
            }

            java.awt.Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (_boldFont == null) {
                _boldFont = c.getFont().deriveFont(Font.BOLD);
            }

            // check to see if the cell is modified in the tree model. If so, then
            // mark it bold, otherwise, use regular font.

            int modelRow = _outlineScrollableView.convertRowIndexToModel(row);
            int modelCol = _outlineScrollableView.convertColumnIndexToModel(column) - 1; // - 1 because Outline adds a column
            // The layout maps the model row to its TreePath; its last component is the node
            // itself, which is what isModified receives.
            TreePath valueAt = _outlineScrollableView.getOutlineModel().getLayout().getPathForRow(modelRow);
            boolean cellModified = _treeModel.getRowModelForOutline().isModified(valueAt.getLastPathComponent(), modelCol);

            if (cellModified) {
                c.setFont(_boldFont);
            }
            return c;
        }
    }

    /**
     * Supplies the tree column's text, tooltip and icon for each node; a node is either a
     * Map.Entry keyed by date or a TreeMap keyed by date, whose first key is taken as its start.
     */
    public class MyDateRangeCellRendererForOutline implements org.netbeans.swing.outline.RenderDataProvider {

        /**
         * Drawn only beside non-leaf nodes; getIcon gives leaves no icon.
         */
        Icon _treeIcon = new javax.swing.ImageIcon(org.openide.util.ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/layers.png"));

        public String getDisplayName(Object o) {
            Date date = null;
            if (o instanceof java.util.Map.Entry) {
                date = ((java.util.Map.Entry<java.util.Date, Double>) o).getKey();
            } else if (o instanceof java.util.TreeMap) {
                date = ((java.util.TreeMap<java.util.Date, Double>) o).firstKey();
            } else {
                // Nodes of any other type show their toString text.
                return o.toString();
            }

            // A null level gives the single-interval format; otherwise the level picks how much of
            // the date is shown.
            org.gartarex.mpvtnb.editors.hyetograph.HyetographTreeModel.RollupDuration rollupDuration = _treeModel.getRollupDurationLevel(o);

            java.text.DateFormat sdf1 = null,
                    sdf2 = null;

            if (rollupDuration == null) {
                sdf1 = new java.text.SimpleDateFormat("ddMMMyyyy HH:mm");
                sdf2 = new java.text.SimpleDateFormat("kk:mm");
                _treeModel.getIntervalDurationMs();
                Date dEnd = new Date();
                // The end is the start plus the model's interval length; for a 900000 ms interval
                // starting at 10:00 the text ends in 10:00 - 10:15.
                dEnd.setTime(date.getTime() + _treeModel.getIntervalDurationMs());
                return sdf1.format(date) + " - " + sdf2.format(dEnd);
            }

            switch (rollupDuration) {
                case HOURS:
                    sdf1 = new java.text.SimpleDateFormat("ddMMMyyyy HH:mm");
                    sdf2 = new java.text.SimpleDateFormat("kk:mm");
                    Date dEnd = new Date();
                    // 3600000 ms is one hour, so an hour rollup starting at 10:00 ends in 10:00 -
                    // 11:00.
                    dEnd.setTime(date.getTime() + 3600000L);
                    return sdf1.format(date) + " - " + sdf2.format(dEnd);
                // Coarser levels show only the start, at day, month or year precision.
                case DAYS:
                    sdf1 = new java.text.SimpleDateFormat("ddMMMyyyy");
                    return sdf1.format(date);
                case MONTHS:
                    sdf1 = new java.text.SimpleDateFormat("MMMyyyy");
                    return sdf1.format(date);
                case YEARS:
                    sdf1 = new java.text.SimpleDateFormat("yyyy");
                    return sdf1.format(date);
                // Any level not listed gives empty text.
                default:
                    return "";
            }
        }

        public boolean isHtmlDisplayName(Object o) {
            return false;
        }

        public java.awt.Color getBackground(Object o) {
            return null;
        }

        public java.awt.Color getForeground(Object o) {
            return null;
        }

        /**
         * The tooltip repeats the display text, so a label cut off by a narrow frozen column can
         * still be read.
         */
        public String getTooltipText(Object o) {
            return this.getDisplayName(o);
        }

        /**
         * Leaves get no icon; every other node gets the layers icon.
         */
        public Icon getIcon(Object o) {
            if (_treeModel.isLeaf(o)) {
                return null;
            }
            return this._treeIcon;
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this
     * method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The button group keeps only one of the two radio buttons selected at a time.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanelViewHolder = new javax.swing.JPanel();
        jPanelOutlineHolder = new javax.swing.JPanel();
        jPanelETableHolder = new javax.swing.JPanel();
        jRadioButtonTreeView = new javax.swing.JRadioButton();
        jRadioButtonTableView = new javax.swing.JRadioButton();
        jButtonExpandCollapse = new javax.swing.JButton();

        jPanelViewHolder.setLayout(new java.awt.CardLayout());

        javax.swing.GroupLayout jPanelOutlineHolderLayout = new javax.swing.GroupLayout(jPanelOutlineHolder);
        jPanelOutlineHolder.setLayout(jPanelOutlineHolderLayout);
        jPanelOutlineHolderLayout.setHorizontalGroup(
            jPanelOutlineHolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 519, Short.MAX_VALUE)
        );
        jPanelOutlineHolderLayout.setVerticalGroup(
            jPanelOutlineHolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 210, Short.MAX_VALUE)
        );

        // These card names must match the ones used by the constructor and the radio handlers.
        jPanelViewHolder.add(jPanelOutlineHolder, "OutlinePanel");

        javax.swing.GroupLayout jPanelETableHolderLayout = new javax.swing.GroupLayout(jPanelETableHolder);
        jPanelETableHolder.setLayout(jPanelETableHolderLayout);
        jPanelETableHolderLayout.setHorizontalGroup(
            jPanelETableHolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 519, Short.MAX_VALUE)
        );
        jPanelETableHolderLayout.setVerticalGroup(
            jPanelETableHolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 210, Short.MAX_VALUE)
        );

        jPanelViewHolder.add(jPanelETableHolder, "ETablePanel");

        buttonGroup1.add(jRadioButtonTreeView);
        jRadioButtonTreeView.setText("Tree View");
        jRadioButtonTreeView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonTreeViewActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonTableView);
        jRadioButtonTableView.setText("Table View");
        jRadioButtonTableView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonTableViewActionPerformed(evt);
            }
        });

        // The starting label matches _buttonExpand's initial true.
        jButtonExpandCollapse.setText("Expand All");
        jButtonExpandCollapse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExpandCollapseActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelViewHolder, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonTreeView)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonTableView)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonExpandCollapse)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanelViewHolder, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonTreeView)
                    .addComponent(jRadioButtonTableView)
                    .addComponent(jButtonExpandCollapse)))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows the tree card and stores the choice in the static flag so the next instance opens on
     * it.
     */
    private void jRadioButtonTreeViewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTreeViewActionPerformed
        CardLayout layout = (CardLayout) this.jPanelViewHolder.getLayout();
        layout.show(this.jPanelViewHolder, "OutlinePanel");
        ShowTreeView = true;
    }//GEN-LAST:event_jRadioButtonTreeViewActionPerformed

    /**
     * Shows the table card and stores the choice in the static flag so the next instance opens on
     * it.
     */
    private void jRadioButtonTableViewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTableViewActionPerformed
        CardLayout layout = (CardLayout) this.jPanelViewHolder.getLayout();
        layout.show(this.jPanelViewHolder, "ETablePanel");
        ShowTreeView = false;
    }//GEN-LAST:event_jRadioButtonTableViewActionPerformed

    /**
     * Toggles between expanding and collapsing the whole outline from row 0; only the tree view is
     * affected, and the label names the next action.
     */
    private void jButtonExpandCollapseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExpandCollapseActionPerformed
        if (_buttonExpand ) {
            expandTree(0);
            this.jButtonExpandCollapse.setText("Collapse All");
            this._buttonExpand = false;
        } else {
            collapseTree(0);
            this.jButtonExpandCollapse.setText("Expand All");
            this._buttonExpand = true;
        }
    }//GEN-LAST:event_jButtonExpandCollapseActionPerformed

    /**
     * Walks rows top down. Expanding a node inserts its children right below it, so the row count
     * is re-read and the loop goes on into those children, opening every level in one pass.
     * Example: a collapsed node at row 0 with two collapsed children becomes three rows, and rows
     * 1 and 2 are then reached and expanded in turn.
     */
    private void expandTree(int row) {
        // Expansion goes through the shared OutlineModel's TreePathSupport, so the frozen tree
        // column changes along with the body.
        TreePathSupport treePathSupport = _outlineScrollableView.getOutlineModel().getTreePathSupport();
        int rows = _outlineScrollableView.getRowCount();
        for (int i = row; i < rows; i++) {
            TreePath root = _outlineScrollableView.getLayoutCache().getPathForRow(i);
            if (!_outlineScrollableView.getOutlineModel().isLeaf(root.getLastPathComponent()) && !treePathSupport.isExpanded(root)) {
                treePathSupport.expandPath(root);
                rows = _outlineScrollableView.getRowCount();
            }
        }
    }

    /**
     * Walks rows bottom up so inner nodes close before their parents. After a collapse the rows
     * below it vanish, and the index is clamped to the new last row so it stays within range.
     */
    private void collapseTree(int row) {
        TreePathSupport treePathSupport = _outlineScrollableView.getOutlineModel().getTreePathSupport();
        int rows = _outlineScrollableView.getRowCount();
        for (int i = rows - 1; i >= row; i--) {
            TreePath root = _outlineScrollableView.getLayoutCache().getPathForRow(i);
            if (!_outlineScrollableView.getOutlineModel().isLeaf(root.getLastPathComponent()) && treePathSupport.isExpanded(root)) {
                treePathSupport.collapsePath(root);
                rows = _outlineScrollableView.getRowCount();
                if (i > rows - 1) {
                    i = rows - 1;
                }
            }
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonExpandCollapse;
    private javax.swing.JPanel jPanelETableHolder;
    private javax.swing.JPanel jPanelOutlineHolder;
    /**
     * CardLayout panel holding the two view cards under the names OutlinePanel and ETablePanel.
     */
    private javax.swing.JPanel jPanelViewHolder;
    private javax.swing.JRadioButton jRadioButtonTableView;
    private javax.swing.JRadioButton jRadioButtonTreeView;
    // End of variables declaration//GEN-END:variables
}
