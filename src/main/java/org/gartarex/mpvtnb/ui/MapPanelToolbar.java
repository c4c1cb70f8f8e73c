/*
 * Lets the user widen, narrow or shift the time window used to select TIN files for a map panel,
 * then rebuilds the aggregated TIN grid for the new window. The constructor registers the toolbar
 * as a listener on the map panel settings and TIN editor, loads the stored increment and derives
 * the starting window and enabled state. Each navigation button moves _begDate and/or _endDate by
 * the spinner count times the combo-box duration, runs a new TinAggregator synchronously and then
 * refreshes the display. The aggregator writes the toolbar window into the shared selection cache,
 * re-queries the matching objects, reconciles header maps, has AddTin adjust the grid, and then
 * restores the cache's original range. _ignoreTinMessages is shared state that stops cache events
 * raised by this work from resetting the window.
 */
package org.gartarex.mpvtnb.ui;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.AddTin;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.util.CancellableEvent;

/**
 * Toolbar for mapPanel time quick navigation.
 */
public class MapPanelToolbar extends JPanel implements PropertyChangeListener {

    /**
     * Null when the no-argument constructor is used; in that case no listeners are registered and
     * no initial window or increment is set.
     */
    private MapPanel _mapPanel;
    /**
     * Headers of the objects in the currently aggregated grid, keyed by data object. It starts
     * empty. TinAggregator copies it as the "before" set and then reconciles it in place to the
     * objects of the new window.
     */
    private Map<Object, ITINMetaData> _tinMap = new HashMap<Object, ITINMetaData>();

    /**
     * Recomputed by isEditStackWithoutEffect at construction and on every "EditStackChanged"
     * event.
     */
    private boolean _editStackOk = false;  //flag indicates the TIN EditStack currently has no impact. If false, quick nav mode not possible
    /**
     * Time taken when the window was set up. Relative cache offsets are converted to dates against
     * it, and back again in adjustTinFileCache. Null means quick navigation is unavailable, and
     * adjustDisplay checks this first.
     */
    private Date _sentinalDate = null;
    /**
     * Current window start. Handlers replace it with a new Date instead of mutating it.
     */
    private Date _begDate = null;
    /**
     * Current window end, kept no earlier than _begDate by the remove handlers.
     */
    private Date _endDate = null;

    /**
     * While true, processTinFileSettingsChanged returns at once, so cache events caused by the
     * toolbar's own changes do not reset the window. TinAggregator.run clears it in its finally
     * block.
     */
    private boolean _ignoreTinMessages = false;

    /**
     * One AddTin instance shared by every TinAggregator. Each run first sends it a non-cancelling
     * cancelTask(false).
     */
    private AddTin _addTinUtility = new AddTin();

    /**
     * Builds a detached toolbar with generated controls only; see the null handling in the main
     * constructor.
     */
    public MapPanelToolbar() {
        this(null);
    }

    public MapPanelToolbar(MapPanel mapPanel) {

        _mapPanel = mapPanel;

        // Must run before the block below, because setIncrement and adjustDisplay use the
        // components it creates.
        initComponents();

        if (_mapPanel != null) {
            //processes to listen to each for TinSelection cache state changes:
            _mapPanel.getMapPanelSettings().addWeakPropertyChangeListener(this);
            // Events from these two sources reach propertyChange, which dispatches on the property
            // name.
            _mapPanel.getTinEditor().addWeakPropertyChangeListener(this);
            
            //set up increment choice box and controls
            jComboBoxIncrement.setModel(new DefaultComboBoxModel(IDateTimeHelper.DURATIONCHOICES.values()));
            // The combo model has to be installed first, because setIncrement selects a duration
            // object from it.
            setIncrement(_mapPanel.getMapPanelSettings().getQuickNaveToolbarIncrementInMs());

            //set up the initial states
            _editStackOk = isEditStackWithoutEffect();
            // Derives the window from the cache before adjustDisplay, which relies on
            // _sentinalDate and _editStackOk being current.
            processTinFileSettingsChanged(_mapPanel.getMapPanelSettings().getTinFileSelectionSettingsCache());
            adjustDisplay();
        }
    }

    /**
     * Creates every control, wires each button to its handler and lays them out in one row: pin,
     * info label, the six navigation buttons, increment label, spinner and duration combo.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelInfo = new JLabel();
        jButtonAddEarlier = new JButton();
        jButtonRemoveEarlier = new JButton();
        jButtonShiftEarlier = new JButton();
        jButtonShiftLater = new JButton();
        jButtonRemoveLater = new JButton();
        jButtonAddLater = new JButton();
        jSpinnerDurationCountIncrement = new JSpinner();
        jComboBoxIncrement = new JComboBox();
        jLabelIncrement = new JLabel();
        jToggleButtonPinControl = new JToggleButton();

        // Right alignment keeps the window text next to the navigation buttons when the label
        // stretches.
        jLabelInfo.setHorizontalAlignment(SwingConstants.RIGHT);

        jButtonAddEarlier.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/leftArrowAdd.png"))); // NOI18N
        jButtonAddEarlier.setToolTipText("<html>Increase the timespan by including<br>an earlier image to the collection</html>");
        // No border, no filled content area and no focus, so the buttons show only their icons. A
        // click also leaves keyboard focus where it was.
        jButtonAddEarlier.setBorder(null);
        jButtonAddEarlier.setContentAreaFilled(false);
        jButtonAddEarlier.setFocusPainted(false);
        jButtonAddEarlier.setFocusable(false);
        jButtonAddEarlier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddEarlierActionPerformed(evt);
            }
        });

        jButtonRemoveEarlier.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/rightArrowSubtract.png"))); // NOI18N
        jButtonRemoveEarlier.setToolTipText("<html>Decrease the timespan by removing<br>an earlier image from the collection</html>");
        jButtonRemoveEarlier.setBorder(null);
        jButtonRemoveEarlier.setContentAreaFilled(false);
        jButtonRemoveEarlier.setFocusPainted(false);
        jButtonRemoveEarlier.setFocusable(false);
        jButtonRemoveEarlier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveEarlierActionPerformed(evt);
            }
        });

        jButtonShiftEarlier.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/leftArrow.png"))); // NOI18N
        jButtonShiftEarlier.setToolTipText("<html>Shift timespan one increment earlier</html>");
        jButtonShiftEarlier.setBorder(null);
        jButtonShiftEarlier.setContentAreaFilled(false);
        jButtonShiftEarlier.setFocusPainted(false);
        jButtonShiftEarlier.setFocusable(false);
        jButtonShiftEarlier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonShiftEarlierActionPerformed(evt);
            }
        });

        jButtonShiftLater.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/rightArrow.png"))); // NOI18N
        jButtonShiftLater.setToolTipText("<html>Shift timespan one increment later</html>");
        jButtonShiftLater.setBorder(null);
        jButtonShiftLater.setContentAreaFilled(false);
        jButtonShiftLater.setFocusPainted(false);
        jButtonShiftLater.setFocusable(false);
        jButtonShiftLater.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonShiftLaterActionPerformed(evt);
            }
        });

        jButtonRemoveLater.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/leftArrowSubtract.png"))); // NOI18N
        jButtonRemoveLater.setToolTipText("<html>Decrease the timespan by removing<br>a later image from the collection</html>");
        jButtonRemoveLater.setBorder(null);
        jButtonRemoveLater.setContentAreaFilled(false);
        jButtonRemoveLater.setFocusPainted(false);
        jButtonRemoveLater.setFocusable(false);
        jButtonRemoveLater.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveLaterActionPerformed(evt);
            }
        });

        jButtonAddLater.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/rightArrowAdd.png"))); // NOI18N
        jButtonAddLater.setToolTipText("<html>Increase the timespan by including<br>a later image to the collection</html>");
        jButtonAddLater.setBorder(null);
        jButtonAddLater.setContentAreaFilled(false);
        jButtonAddLater.setFocusPainted(false);
        jButtonAddLater.setFocusable(false);
        jButtonAddLater.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddLaterActionPerformed(evt);
            }
        });

        // The value, minimum and step are Long objects, and getIncrement depends on that. It casts
        // the value straight to long, so an Integer value would fail the cast. The null maximum
        // leaves the count unbounded above, with a minimum of 1.
        jSpinnerDurationCountIncrement.setModel(new SpinnerNumberModel(Long.valueOf(1L), Long.valueOf(1L), null, Long.valueOf(1L)));

        jLabelIncrement.setText("Increment:");

        // Starting "unpinned" icon. adjustDisplay swaps icon and tooltip from then on.
        jToggleButtonPinControl.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/redPushpin.png"))); // NOI18N
        jToggleButtonPinControl.setToolTipText("");
        jToggleButtonPinControl.setBorder(null);
        jToggleButtonPinControl.setBorderPainted(false);
        jToggleButtonPinControl.setContentAreaFilled(false);
        jToggleButtonPinControl.setFocusPainted(false);
        jToggleButtonPinControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonPinControlActionPerformed(evt);
            }
        });

        // Horizontally only the info label grows (maximum Short.MAX_VALUE). The spinner and combo
        // keep fixed preferred widths of 58 and 101.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jToggleButtonPinControl)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelInfo, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAddEarlier)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemoveEarlier)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonShiftEarlier)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonShiftLater)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemoveLater)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAddLater)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelIncrement)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSpinnerDurationCountIncrement, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxIncrement, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );
        // Vertically all controls share one centre-aligned row, followed by a gap that can grow
        // without limit.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelInfo, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAddEarlier)
                    .addComponent(jButtonRemoveEarlier)
                    .addComponent(jButtonShiftEarlier)
                    .addComponent(jButtonShiftLater)
                    .addComponent(jButtonRemoveLater)
                    .addComponent(jButtonAddLater)
                    .addComponent(jSpinnerDurationCountIncrement, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxIncrement, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIncrement)
                    .addComponent(jToggleButtonPinControl))
                .addGap(0, 5, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc="Event handling">
    private void jButtonAddEarlierActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddEarlierActionPerformed

        // Only the start moves earlier, so the window grows. For example, with a two-hour
        // increment a start of 10:00 becomes 08:00 and the end stays put.
        long ms = getIncrement();
        _begDate = new Date(_begDate.getTime() - ms);
        TinAggregator tinAggregator = new TinAggregator();
        // Runs synchronously on the calling thread, normally the event dispatch thread. The UI
        // waits until aggregation finishes, and only then does adjustDisplay show the new window.
        tinAggregator.run();
        adjustDisplay();
    }//GEN-LAST:event_jButtonAddEarlierActionPerformed

    private void jButtonRemoveEarlierActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveEarlierActionPerformed

        // The flag is set before aggregation; TinAggregator.run clears it again in its finally
        // block.
        _ignoreTinMessages = true;
        long ms = getIncrement();
        _begDate = new Date(_begDate.getTime() + ms);
        // Clamp so the start never passes the end. With start 10:00, end 11:00 and a two-hour
        // increment, 12:00 is clamped to 11:00, giving a zero-length window.
        if (_begDate.after(_endDate)) {
            _begDate = new Date(_endDate.getTime());
        }
        TinAggregator tinAggregator = new TinAggregator();
        tinAggregator.run();
        adjustDisplay();
    }//GEN-LAST:event_jButtonRemoveEarlierActionPerformed

    private void jButtonShiftEarlierActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShiftEarlierActionPerformed

        _ignoreTinMessages = true;
        long ms = getIncrement();
        // Both bounds move by the same amount, so the window width is kept.
        _begDate = new Date(_begDate.getTime() - ms);
        _endDate = new Date(_endDate.getTime() - ms);
        TinAggregator tinAggregator = new TinAggregator();
        tinAggregator.run();
        adjustDisplay();
    }//GEN-LAST:event_jButtonShiftEarlierActionPerformed

    private void jButtonShiftLaterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShiftLaterActionPerformed

        long ms = getIncrement();
        // Same as shifting earlier but forwards in time; the width is kept.
        _begDate = new Date(_begDate.getTime() + ms);
        _endDate = new Date(_endDate.getTime() + ms);
        TinAggregator tinAggregator = new TinAggregator();
        tinAggregator.run();
        adjustDisplay();
    }//GEN-LAST:event_jButtonShiftLaterActionPerformed

    private void jButtonRemoveLaterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveLaterActionPerformed

        long ms = getIncrement();
        // Moving the end earlier narrows the window. The check below stops the end from crossing
        // the start.
        _endDate = new Date(_endDate.getTime() - ms);
        if (_endDate.before(_begDate)) {
            // Clamped to a zero-length window at the start time.
            _endDate = new Date(_begDate.getTime());
        }
        TinAggregator tinAggregator = new TinAggregator();
        tinAggregator.run();
        adjustDisplay();
    }//GEN-LAST:event_jButtonRemoveLaterActionPerformed

    private void jButtonAddLaterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddLaterActionPerformed

        long ms = getIncrement();
        // Only the end moves, later by one increment.
        _endDate = new Date(_endDate.getTime() + ms);
        TinAggregator tinAggregator = new TinAggregator();
        tinAggregator.run();
        adjustDisplay();
    }//GEN-LAST:event_jButtonAddLaterActionPerformed

    private void jToggleButtonPinControlActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jToggleButtonPinControlActionPerformed

        // The toggle only changes the pin icon and tooltip. Its selected state is what
        // isToolbarLocked reports.
        adjustDisplay();
    }//GEN-LAST:event_jToggleButtonPinControlActionPerformed

    // </editor-fold>
    //Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAddEarlier;
    private JButton jButtonAddLater;
    private JButton jButtonRemoveEarlier;
    private JButton jButtonRemoveLater;
    private JButton jButtonShiftEarlier;
    private JButton jButtonShiftLater;
    /**
     * Together with the spinner this defines the increment that getIncrement reads. The combo
     * holds the duration choices installed by the constructor.
     */
    protected JComboBox jComboBoxIncrement;
    private JLabel jLabelIncrement;
    private JLabel jLabelInfo;
    protected JSpinner jSpinnerDurationCountIncrement;
    private JToggleButton jToggleButtonPinControl;
    //End of variables declaration//GEN-END:variables

    //----- PropertyChangeListener --------------------------------------------

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the two names below are handled; any other property change is ignored.
        switch (evt.getPropertyName()) {
            case "tinfileselectionsettingscachechanged":
                // adjustDisplay runs even when processTinFileSettingsChanged returned early
                // because of _ignoreTinMessages.
                processTinFileSettingsChanged((TinFileSelectionSettingsCache)evt.getNewValue());
                adjustDisplay();
                break;
            case "EditStackChanged":
                _editStackOk = isEditStackWithoutEffect();
                adjustDisplay();
                break;
        }
    }

    /**
     * True only when the four editor constants equal 0, 1, 0 and 0 exactly. The comparison is
     * exact double equality, so even a tiny nonzero value makes quick navigation unavailable. The
     * array must hold at least four entries.
     */
    private boolean isEditStackWithoutEffect() {
        double[] rstc = _mapPanel.getTinEditor().getRotationScalingTranslationConstants();
        return (rstc[0] == 0) && (rstc[1] == 1) && (rstc[2] == 0) && (rstc[3] == 0);
    }
                
    private void processTinFileSettingsChanged(TinFileSelectionSettingsCache tfssc) {
        // This is how events from the cache that the toolbar itself triggers are dropped.
        if (_ignoreTinMessages) {
            return;
        }
        try{
            // Blocks re-entry while the window is being rebuilt. The finally block sets the flag
            // back to false, which was its value on entry, because the method only gets this far
            // when it is false.
            _ignoreTinMessages = true;
            
            // Quick navigation is supported only when all five conditions hold: there is a cache,
            // it aggregates temporally, the active type uses DYNAMIC selection with time
            // filtering, and it is not using all objects.
            if (
                (tfssc != null) 
                && 
                (tfssc.isAggregateTemporally())
                &&
                (tfssc.getFileSelectionTypeForActiveType() == TinFileSelectionSettingsCache.TINFILESELECTIONTYPE.DYNAMIC)
                &&
                (tfssc.isEnableTimeFilteringForActivedType())
                &&
                (!tfssc.isUseAllObjects())
                ) {
                // Rebuilds the window from the cache, discarding any window the buttons had set.
                setInitialDateValues();
            }
            else {
                // Clearing the sentinel makes adjustDisplay show the "no time window" message and
                // disable the buttons.
                _sentinalDate = null;
                _begDate = null;
                _endDate = null;
            }
        }
        finally {
            _ignoreTinMessages = false;
        }
    }
    
    
    //----- Dialog helpers and accessors -------------------------------------

    /**
     * Sets the increment to use with the controls.
     *
     * @param ms Number of milliseconds to increment by.
     */
    public final void setIncrement(long ms) {
        // Expresses the milliseconds as a count of the largest duration choice that divides them
        // evenly. For example, if that choice is one hour (3,600,000 ms), 7,200,000 ms becomes a
        // count of 2 with the hour selected.
        IDateTimeHelper.DURATIONCHOICES dur = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(ms);
        long val = ms / dur.getMilliseconds();
        // The long is boxed to Long, matching the Long-typed spinner model.
        jSpinnerDurationCountIncrement.setValue(val);
        jComboBoxIncrement.setSelectedItem(dur);
    }

    /**
     * The duration of the increment to use with the controls.
     *
     * @return Number of milliseconds to increment by.
     */
    public long getIncrement() {
        // Relies on the spinner holding a Long, as set up by its model.
        long val = (long) jSpinnerDurationCountIncrement.getValue();
        IDateTimeHelper.DURATIONCHOICES d = (IDateTimeHelper.DURATIONCHOICES) jComboBoxIncrement.getSelectedItem();
        // For example, a count of 3 with a one-day duration (86,400,000 ms) gives 259,200,000 ms.
        return val * d.getMilliseconds();
    }

    /**
     * Is the widget "locked"? Much like a widget of windows, the toolbar can
     * be pinned to a location.
     *
     * @return The state of the flag
     */
    public boolean isToolbarLocked() {
        // Reads the toggle state directly.
        return jToggleButtonPinControl.isSelected();
    }

    /**
     * Sets whether the widget is "locked". Much like a widget of windows, the
     * toolbar can be pinned to a location.
     *
     * @param toolbarLocked Flag indicating the pinned-state of the Toolbar
     */
    public void setToolbarLocked(boolean toolbarLocked) {
        // JToggleButton.setSelected does not fire an ActionEvent, so the pin icon and tooltip keep
        // their old state until the next adjustDisplay call.
        jToggleButtonPinControl.setSelected(toolbarLocked);
    }
    
    //----- private helpers ----------------------------------------------------------------
    
    private void adjustDisplay() {
        
        // With no window every navigation button is disabled. Execution then falls through to the
        // pin icon update below.
        if (_sentinalDate == null) {
            jLabelInfo.setText("Disabled. Tin selection options not supported for quick nav. (no time window set)");
            // Disabling the panel does not disable its children in Swing, which is why each button
            // is also disabled one by one.
            setEnabled(false);
            jButtonAddEarlier.setEnabled(false);
            jButtonAddLater.setEnabled(false);
            jButtonRemoveEarlier.setEnabled(false);
            jButtonRemoveLater.setEnabled(false);
            jButtonShiftEarlier.setEnabled(false);
            jButtonShiftLater.setEnabled(false);
        }
        else {
            
            // A scaled, rotated or translated TIN wins over a valid window. This branch returns
            // early, so the pin icon is not refreshed here.
            if (!_editStackOk) {
                jLabelInfo.setText("Disabled. TIN has been scaled/rotated/translated which is currently incompatible with quick nav.");
                setEnabled(false);
                jButtonAddEarlier.setEnabled(false);
                jButtonAddLater.setEnabled(false);
                jButtonRemoveEarlier.setEnabled(false);
                jButtonRemoveLater.setEnabled(false);
                jButtonShiftEarlier.setEnabled(false);
                jButtonShiftLater.setEnabled(false);
                return;
            }
            
            // Shows the current window; getInfoString returns an empty string if any of the three
            // dates is null.
            jLabelInfo.setText(getInfoString());
            setEnabled(true);
            jButtonAddEarlier.setEnabled(true);
            jButtonAddLater.setEnabled(true);
            jButtonRemoveEarlier.setEnabled(true);
            jButtonRemoveLater.setEnabled(true);
            jButtonShiftEarlier.setEnabled(true);
            jButtonShiftLater.setEnabled(true);
        }
        
        // The icon and tooltip follow the toggle state each time the display is adjusted.
        if (jToggleButtonPinControl.isSelected()) {
            jToggleButtonPinControl.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/redPushpinPushed.png")));
            jToggleButtonPinControl.setToolTipText("Toolbar is locked. Press pin to unlock");
        }
        else {
            jToggleButtonPinControl.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/redPushpin.png")));
            jToggleButtonPinControl.setToolTipText("Toolbar is unlocked. Press pin to lock");
        }
    }
    
    /**
     * Sets the sentinel to the current time and builds the window from the active type's settings.
     * Relative bounds are millisecond offsets from the sentinel. For example, a relative start of
     * -86,400,000 gives a start one day before the sentinel. Absolute bounds are taken as the
     * cache returns them.
     */
    private void setInitialDateValues() {

        // The live cache is read from the map panel settings rather than from the event value
        // passed to the caller.
        TinFileSelectionSettingsCache tinFileSelectionSettingsCache = _mapPanel.getMapPanelSettings().getTinFileSelectionSettingsCache();

        //
        // First get the timeSelection beg and end date values. This will represent the sentinal times and initial beg and end date fields
        // The sentinal time is just a simple, fixed time used to ensure time ranges are kept consistent. If defined as relative time
        // ranges, they are defined in terms of this sentinal time
        //
        _sentinalDate = new Date();

        // Each bound is checked on its own, so one bound can be relative and the other absolute.
        if (tinFileSelectionSettingsCache.isBegDateRelativeForActiveType()) {            
            _begDate = new Date(_sentinalDate.getTime() + tinFileSelectionSettingsCache.getRelativeBegDateForActiveType());
        } 
        else {
            _begDate = tinFileSelectionSettingsCache.getAbsoluteBegDateForActiveType();
        }

        // Same conversion as the start, applied to the end bound.
        if (tinFileSelectionSettingsCache.isEndDateRelativeForActiveType()) {            
            _endDate = new Date(_sentinalDate.getTime() + tinFileSelectionSettingsCache.getRelativeEndDateForActiveType());            
        } 
        else {
            _endDate = tinFileSelectionSettingsCache.getAbsoluteEndDateForActiveType();
        }
    }
    
    /**
     * Builds the label text as "Time window is <start> - <end>". The pattern gives a two-digit
     * day, abbreviated month, four-digit year and 24-hour time in the default locale. A new
     * formatter is created on each call.
     */
    private String getInfoString() {
        
        if ((_sentinalDate == null) || (_begDate == null) || (_endDate == null)) {
           return "";
        }
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
        
        StringBuilder sb = new StringBuilder();
        sb.append("Time window is ");
        sb.append(fmt.format(_begDate)).append(" - ").append(fmt.format(_endDate));
                
       return sb.toString();

    }
    
    /**
     * One-shot aggregation task. Each handler creates a fresh instance, so the cancel flag and the
     * saved original range never carry over between clicks.
     */
    private class TinAggregator implements Runnable, ITaskCancel {

        /**
         * Listeners that sendStatusEvent notifies in the order they were added.
         */
        private final List<IStatusChangeListener> _statusListeners = new ArrayList<>();
        /**
         * Once set, run returns before doing any work.
         */
        private boolean _cancel = false;
        
        //original time range values, stored here to restore the settings afterwards
        private long _begDateMsOrig;
        /**
         * Either a relative offset or absolute epoch milliseconds, depending on the cache's
         * relative flag for the bound at save time. The same meaning is used when
         * resetTinFileCache restores it.
         */
        private long _endDateMsOrig;
        /**
         * The header set for the window before the change, built from _tinMap and then reconciled
         * against the object list for that window.
         */
        private Map<Object, ITINMetaData> _tinMapCurrent = new HashMap<Object, ITINMetaData>();

        @Override
        public void run() {

            //non-cancel request to the AddTin utility before starting a new aggregation
            _addTinUtility.cancelTask(false);

            //if it has just been set that the aggregator was cancelled, don't run
            if (_cancel) {
                return;
            }

            //
            //Determine the tins that comprise the aggregated image, and check that all appropriate image object have meta cache info
            //
            ITINGrid tinGrid = null;
            // This cache is modified in place and must be put back in the finally block.
            TinFileSelectionSettingsCache tinFileCache = _mapPanel.getMapPanelSettings().getTinFileSelectionSettingsCache();
            // Set only after adjustTinFileCache has saved the original range, so the finally block
            // never restores values that were never recorded.
            boolean resetTinCache = false;

            // Saved so the wait cursor can be replaced by the cursor that was showing before.
            java.awt.Cursor cursor = _mapPanel.getCursor();
            try {
                
                _ignoreTinMessages = true;
                // The cursor is changed only on the event dispatch thread, which is where the
                // button handlers call run.
                if (SwingUtilities.isEventDispatchThread()) {
                    _mapPanel.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                }

                //
                // first, get the objects for the current time range
                //
                tinFileCache.setFirePropertyChanges(false);
                // Property-change firing was switched off just above, so this refresh under the
                // unchanged window notifies no listeners.
                tinFileCache.updateResultantFilesUsingCurrentSettings(false, true);
                Object[] origList = tinFileCache.getResultantDataObjectsForActiveTypes();
                // The grid as it stands for the old window; adjustTinGrid reshapes it later.
                tinGrid = tinFileCache.getTinGrid();

                //
                // Remember the current set of associated TIN files and their headers.
                //
                _tinMapCurrent.putAll(_tinMap);

                //
                // Update the tin files list so that it represents the currently associated files
                //
                if (!reconcileTinHeaders(_tinMapCurrent, origList)){
                    // If a header cannot be read, the task stops. The finally block still runs but
                    // skips the range restore, because the cache range was never changed.
                    return;
                }

                // 
                // now, adjust the time range to the new range
                //
                tinFileCache.setMarkGridNotStale(true);
                tinFileCache.setFirePropertyChanges(true);
                // Writes the toolbar window into the cache for the active type and saves the
                // previous bounds in _begDateMsOrig and _endDateMsOrig.
                adjustTinFileCache();
                resetTinCache = true;
                // This refresh runs with events on. Any echo back to this toolbar is ignored
                // because _ignoreTinMessages is set.
                tinFileCache.updateResultantFilesUsingCurrentSettings(true, true);
                Object[] curList = tinFileCache.getResultantDataObjectsForActiveTypes();
                
                // After this call _tinMap describes the new window, while _tinMapCurrent still
                // describes the old one.
                if (!reconcileTinHeaders(_tinMap, curList)) {
                    return;
                }
                //
                //Adjust the TINs of the current, active aggregated image and set in the TinFileCache (reset)
                //
                tinGrid = adjustTinGrid(tinGrid, _tinMapCurrent, _tinMap);
                // The adjusted grid is stored back in the cache.
                tinFileCache.setTinGrid(tinGrid, true);
            } catch (Exception e) {
                // Failures are logged and swallowed. The caller still calls adjustDisplay, which
                // shows the toolbar's new window.
                Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Error aggregating TINs for the time window", e);
            } finally {
                if (SwingUtilities.isEventDispatchThread()) {
                    _mapPanel.setCursor(cursor);
                }
                // The steps below always run, on success, early return or exception. The ignore
                // flag is cleared last, so events raised while restoring the range are still
                // dropped.
                tinFileCache.setFirePropertyChanges(true);
                if (resetTinCache) {
                    resetTinFileCache();
                }
                // Marking the grid stale again after the restore means the restored range does not
                // read as a current grid.
                tinFileCache.setMarkGridNotStale(false);
                tinFileCache.setOkToRefreshResultantDataObjects(false);
                _ignoreTinMessages = false;
            }
        }

        /**
         * Sorts both header sets by image start time. Two objects with the same start time share
         * one key, and the later entry in HashMap iteration wins. The new set is passed as a list
         * in ascending time order, along with the map projection converter; the last two arguments
         * are null.
         */
        private ITINGrid adjustTinGrid(ITINGrid tinGrid, Map<Object, ITINMetaData> tinMapCur, Map<Object, ITINMetaData> tinMapNew) throws Exception {

            TreeMap<Date, AddTin.TinHeaderContainer> curTinsAggregated = new TreeMap<>();
            TreeMap<Date , AddTin.TinHeaderContainer> newTinsAggregated = new TreeMap<>();
            for (Map.Entry<Object, ITINMetaData> e : tinMapCur.entrySet()) {
                curTinsAggregated.put(e.getValue().getImageBegTime() , new AddTin.TinHeaderContainer(e.getKey(), e.getValue()));
            }
            for (Map.Entry<Object, ITINMetaData> e : tinMapNew.entrySet()) {
                newTinsAggregated.put(e.getValue().getImageBegTime() , new AddTin.TinHeaderContainer(e.getKey(), e.getValue()));
            }
            List<Map.Entry<Date, AddTin.TinHeaderContainer>> newTinList = new ArrayList<>();
            for (Map.Entry<Date, AddTin.TinHeaderContainer> entry : newTinsAggregated.entrySet()) {
                newTinList.add(entry);
            }
            // The grid is returned by AddTin; the caller stores it in the cache.
            return _addTinUtility.adjustTinImageAggregation(tinGrid, curTinsAggregated, newTinList, _mapPanel.getMapPanelSettings().getMapProjectionCoordinateConverter(),null, null);
        }

        /**
         * For each bound, saves the cache's current value and writes the toolbar value. A relative
         * bound becomes an offset from the sentinel: with the start three hours before the
         * sentinel, the offset written is -10,800,000 ms. An absolute bound is written as the Date
         * itself.
         */
        private void adjustTinFileCache() {

            //shift the time range by the appropriate amount
            TinFileSelectionSettingsCache tinFileSelectionSettingsCache = _mapPanel.getMapPanelSettings().getTinFileSelectionSettingsCache();
            if (tinFileSelectionSettingsCache.isBegDateRelativeForActiveType()) {
                _begDateMsOrig = tinFileSelectionSettingsCache.getRelativeBegDateForActiveType();
                // The offset is measured from the same sentinel used in setInitialDateValues,
                // which keeps relative ranges consistent across clicks.
                tinFileSelectionSettingsCache.setRelativeBegDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), _begDate.getTime() - _sentinalDate.getTime());
            } else {
                // An absolute original is saved as epoch milliseconds and rebuilt as a Date on
                // restore.
                _begDateMsOrig = tinFileSelectionSettingsCache.getAbsoluteBegDateForActiveType().getTime();
                tinFileSelectionSettingsCache.setAbsoluteBegDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), _begDate);
            }
            if (tinFileSelectionSettingsCache.isEndDateRelativeForActiveType()) {
                _endDateMsOrig = tinFileSelectionSettingsCache.getRelativeEndDateForActiveType();
                tinFileSelectionSettingsCache.setRelativeEndDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), _endDate.getTime() - _sentinalDate.getTime());
            } else {
                _endDateMsOrig = tinFileSelectionSettingsCache.getAbsoluteEndDateForActiveType().getTime();
                tinFileSelectionSettingsCache.setAbsoluteEndDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), _endDate);
            }
        }

        /**
         * Writes the saved bounds back with events off, so the restore notifies no listeners. It
         * reads the relative flags again and assumes they have not changed since
         * adjustTinFileCache.
         */
        private void resetTinFileCache() {

            //restore the original time range
            TinFileSelectionSettingsCache tinFileSelectionSettingsCache = _mapPanel.getMapPanelSettings().getTinFileSelectionSettingsCache();

            try {
                
                // The finally block re-enables firing even if a setter throws.
                tinFileSelectionSettingsCache.setFirePropertyChanges(false);

                if (tinFileSelectionSettingsCache.isBegDateRelativeForActiveType()) {
                    tinFileSelectionSettingsCache.setRelativeBegDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), _begDateMsOrig);
                } else {
                    tinFileSelectionSettingsCache.setAbsoluteBegDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), new Date(_begDateMsOrig));
                }
                if (tinFileSelectionSettingsCache.isEndDateRelativeForActiveType()) {
                    tinFileSelectionSettingsCache.setRelativeEndDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), _endDateMsOrig);
                } else {
                    tinFileSelectionSettingsCache.setAbsoluteEndDateForSpecifiedType(tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive(), new Date(_endDateMsOrig));
                }
            } //if here, likely the original values that comprised the range were bad, not much to do.
            catch (Exception ex) {

            } finally {
                tinFileSelectionSettingsCache.setFirePropertyChanges(true);
            }
        }

        /**
         * Makes tinMap match tinObjects exactly. First it drops keys that are not in the array,
         * comparing with equals. Then it reads headers for objects that are missing. Keys are
         * collected before removal so the key set is not modified while it is being iterated. An
         * empty array clears the map and returns true.
         */
        private boolean reconcileTinHeaders(Map<Object, ITINMetaData> tinMap, Object[] tinObjects) {

            //
            // See if tinMap contains headers for objects that are no longer listed in the object list. If so, remove.
            //
            List<Object> keysToRemove = new ArrayList<>();
            for (Object key : tinMap.keySet()) {
                boolean found = false;
                for (Object o : tinObjects) {
                    if (key.equals(o)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    keysToRemove.add(key);
                }
            }
            for (Object key : keysToRemove) {
                tinMap.remove(key);
            }

            //
            // For objects not already represented in the tinMap collection, look up header info
            //
            for (Object key : tinObjects) {
                // An object that appears twice in the array is read only once, because the second
                // occurrence finds the key already present.
                if (!tinMap.containsKey(key)) {
                    try {
                        // The first read failure is logged and stops the pass with false. Removals
                        // and any headers added up to that point stay in the map.
                        ITINMetaData tinheader = TINFactory.readTINHeader(null, key);
                        tinMap.put(key, tinheader);
                    } catch (Exception ex) {
                        Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Error reconciling TIN headers", ex);
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Sets the local cancel flag whatever the argument, and passes the argument on to the
         * shared AddTin instance.
         */
        @Override
        public void cancelTask(boolean cancelTask) {

            _cancel = true;
            _addTinUtility.cancelTask(cancelTask);
        }

        public boolean isTaskCancelled() {
            return _cancel;
        }

        /**
         * Removes the listener first, so adding the same listener twice still leaves one entry.
         */
        public void addStatusEventListener(IStatusChangeListener newListener) {
            removeStatusEventListener(newListener); //just make sure its not in the list
            _statusListeners.add(newListener);
        }

        public void removeStatusEventListener(IStatusChangeListener newListener) {
            _statusListeners.remove(newListener);
        }

        /**
         * Notifies listeners in order and stops at the first one that cancels the event, returning
         * true. It returns false if no listener cancels.
         */
        private boolean sendStatusEvent(CancellableEvent event) {

            for (IStatusChangeListener listener : _statusListeners) {
                listener.StatusChanged(event);
                if (event.isCancelled()) {
                    return true;
                }
            }
            return false;
        }
    }
}
