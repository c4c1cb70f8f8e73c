/*
 * A dialog for choosing data from a Files tab and a DSS tab, with options for using all tabs or
 * only the active one and for temporal or spatial aggregation. It edits a copy of the caller's
 * settings cache, and that copy is shared with both editor panels. Each option handler writes to
 * the copy, marks editors stale where needed, and calls fixupEditorPanels. That method starts a
 * background load in each editor that is visible or included by "All tabs" and still stale. OK or
 * Cancel records the exit option, saves the file editor's cache and disposes the dialog.
 * getTinFileSelectionSettingsCache then returns the edited settings on OK and the original object
 * otherwise.
 */
package org.gartarex.mpvtgui.dialogs.fileselectors;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;

@SuppressWarnings("serial")
public class TinFileSelectionDialog extends JDialog {
    /**
     * This flag is true only inside the constructors. While it is set, the tab-change handler
     * skips fixupEditorPanels, so building the tabs or selecting one cannot start loads.
     */
    boolean _initializing = false;
    /**
     * The default is cancel, so closing the window through its frame, which just disposes it,
     * reports cancel.
     */
    int _exitOption = JOptionPane.CANCEL_OPTION; 
    /**
     * The working copy is the one edited by the dialog and its editors. The original is kept only
     * to be returned when the dialog is not confirmed.
     */
    TinFileSelectionSettingsCache _tinFileSelectionSettingsCache;
    TinFileSelectionSettingsCache _tinFileSelectionSettingsCacheOriginal;
    /**
     * A stale flag of true means the editor has not been loaded under the current aggregation
     * setting. It is cleared when that editor's background load is started.
     */
    boolean _tinFilePanelStale = true;
    boolean _dssPathPanelStale = true;
    
    private ButtonGroup buttonGroupAggregateOption;
    private ButtonGroup buttonGroupUseTabs;
    private DssPathSelectionEditor dssPathSelectionEditor;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabel1;
    private JRadioButton jRadioButtonAggregateSpatially;
    private JRadioButton jRadioButtonAggregateTemporally;
    private JRadioButton jRadioButtonUseActiveTab;
    private JRadioButton jRadioButtonUseAllTabs;
    private JTabbedPane jTabbedPaneObjectSelection;
    private TinFileSelectionEditor tinFileSelectionEditor;

    /**
     * Creates the dialog without a settings cache.  The action handlers need a cache, so this is only suitable for minor testing.
     * 
     * @param parent owner window
     * @param modal whether the dialog blocks the application
     * @see #TinFileSelectionDialog(java.awt.Window, boolean, TinFileSelectionSettingsCache) 
     */
    public TinFileSelectionDialog(java.awt.Window parent, boolean modal) {
        // This constructor leaves both cache fields null, so initComponents hands null to both
        // editors.
        super(parent, "Select Data", modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
        // The try/finally clears the flag even if building the components throws.
        try {
            _initializing = true; 
            initComponents();
        } finally {
            _initializing = false;
        }
    }

    /**
     * Creates the dialog working on a copy of the given settings cache.
     * @param parent owner window
     * @param modal whether the dialog blocks the application
     * @param tinFileSelectionSettingsCache settings returned unchanged when the dialog is cancelled
     */
    public TinFileSelectionDialog(java.awt.Window parent, boolean modal, TinFileSelectionSettingsCache tinFileSelectionSettingsCache) {
        super(parent, "Select Data", modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
        try {
            _initializing = true;
            _tinFileSelectionSettingsCacheOriginal = tinFileSelectionSettingsCache;
            // The copy is built before initComponents so that the editors receive the copy and
            // never the caller's object.
            _tinFileSelectionSettingsCache = new TinFileSelectionSettingsCache(_tinFileSelectionSettingsCacheOriginal.getParent(), _tinFileSelectionSettingsCacheOriginal);
            initComponents();
            // The radio buttons belong to button groups, so selecting one clears its partner.
            // setSelected fires no action event, so the option handlers do not run here.
            jRadioButtonAggregateSpatially.setSelected(_tinFileSelectionSettingsCache.isAggregateSpatially());
            jRadioButtonAggregateTemporally.setSelected(_tinFileSelectionSettingsCache.isAggregateTemporally());
            jRadioButtonUseActiveTab.setSelected(!_tinFileSelectionSettingsCache.isUseAllObjects());
            jRadioButtonUseAllTabs.setSelected(_tinFileSelectionSettingsCache.isUseAllObjects());
            // Selecting a tab fires the change handler. While the dialog is not yet displayed,
            // isShowing is false for both editors, so the handler records nothing, and the
            // _initializing flag makes it return before fixupEditorPanels.
            if(_tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive() == TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.DSS) {
                jTabbedPaneObjectSelection.setSelectedComponent(dssPathSelectionEditor);
            }
            // Starts only the loads that are needed. Example: with all-objects off and DSS active,
            // only the DSS editor loads, and the file editor stays stale until its tab is shown.
            if(_tinFileSelectionSettingsCache.isUseAllObjects() || _tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive() == TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE) {
                this.tinFileSelectionEditor.startBackgroundFileSelector();
                _tinFilePanelStale = false;
            }
            if(_tinFileSelectionSettingsCache.isUseAllObjects() || _tinFileSelectionSettingsCache.getObjectTypeCurrentlyActive() == TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.DSS) {
                this.dssPathSelectionEditor.startBackgroundPathSelector();                
                _dssPathPanelStale = false;
            }
        } finally {
            _initializing = false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupUseTabs = new ButtonGroup();
        buttonGroupAggregateOption = new ButtonGroup();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jTabbedPaneObjectSelection = new JTabbedPane();
        // Both editors get whatever the cache field holds at this point: the copy in the
        // three-argument constructor, and null in the two-argument one.
        tinFileSelectionEditor = new TinFileSelectionEditor(this._tinFileSelectionSettingsCache, false);
        dssPathSelectionEditor = new DssPathSelectionEditor(_tinFileSelectionSettingsCache, false);
        jRadioButtonUseAllTabs = new JRadioButton();
        jRadioButtonUseActiveTab = new JRadioButton();
        jLabel1 = new JLabel();
        jRadioButtonAggregateTemporally = new JRadioButton();
        jRadioButtonAggregateSpatially = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jTabbedPaneObjectSelection.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        jTabbedPaneObjectSelection.setMinimumSize(new Dimension(100, 200));
        jTabbedPaneObjectSelection.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jTabbedPaneObjectSelectionStateChanged(evt);
            }
        });

        tinFileSelectionEditor.setMinimumSize(new Dimension(100, 200));
        jTabbedPaneObjectSelection.addTab("Files", tinFileSelectionEditor);

        dssPathSelectionEditor.setMinimumSize(new Dimension(100, 200));
        jTabbedPaneObjectSelection.addTab("DSS", dssPathSelectionEditor);

        buttonGroupUseTabs.add(jRadioButtonUseAllTabs);
        jRadioButtonUseAllTabs.setText("All tabs");
        jRadioButtonUseAllTabs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonUseAllTabsActionPerformed(evt);
            }
        });

        buttonGroupUseTabs.add(jRadioButtonUseActiveTab);
        // These initial selections are overwritten by the three-argument constructor with the
        // values from the cache.
        jRadioButtonUseActiveTab.setSelected(true);
        jRadioButtonUseActiveTab.setText("Active Tab");
        jRadioButtonUseActiveTab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonUseActiveTabActionPerformed(evt);
            }
        });

        jLabel1.setText("Utilize Data Sets From:");

        buttonGroupAggregateOption.add(jRadioButtonAggregateTemporally);
        jRadioButtonAggregateTemporally.setSelected(true);
        jRadioButtonAggregateTemporally.setText("Aggregate Files Temporally");
        jRadioButtonAggregateTemporally.setToolTipText("Use this to add files together with the same areal coverage but different times");
        jRadioButtonAggregateTemporally.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonAggregateTemporallyActionPerformed(evt);
            }
        });

        buttonGroupAggregateOption.add(jRadioButtonAggregateSpatially);
        jRadioButtonAggregateSpatially.setText("Aggregate Files Spatially");
        jRadioButtonAggregateSpatially.setToolTipText("Use this to add files together with different areal coverage but the same timespan");
        jRadioButtonAggregateSpatially.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonAggregateSpatiallyActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jTabbedPaneObjectSelection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonUseAllTabs)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonUseActiveTab))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jRadioButtonAggregateTemporally)
                        .addGap(10, 10, 10)
                        .addComponent(jRadioButtonAggregateSpatially))
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Linking the sizes gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jRadioButtonUseAllTabs)
                    .addComponent(jRadioButtonUseActiveTab))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jRadioButtonAggregateTemporally)
                    .addComponent(jRadioButtonAggregateSpatially))
                .addGap(12, 12, 12)
                .addComponent(jTabbedPaneObjectSelection, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addGap(11, 11, 11))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The exit option is set before dispose, so a caller resuming after a modal dialog reads OK.
     * The file editor's cache is saved on both OK and Cancel.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        _exitOption = JOptionPane.OK_OPTION; // completely done with dialog
        this.tinFileSelectionEditor.saveTinFileCache();
        this.dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        _exitOption = JOptionPane.CANCEL_OPTION;
        this.tinFileSelectionEditor.saveTinFileCache();
        this.dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * A change of aggregation invalidates both editors. fixupEditorPanels reloads at once only
     * those that are visible or included by "All tabs"; the others reload when they are next
     * shown.
     */
    private void jRadioButtonAggregateTemporallyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonAggregateTemporallyActionPerformed
        this._tinFilePanelStale = true;
        this._dssPathPanelStale = true;
        this._tinFileSelectionSettingsCache.setAggregateSpatially(false);
        this.fixupEditorPanels();
    }//GEN-LAST:event_jRadioButtonAggregateTemporallyActionPerformed

    private void jRadioButtonAggregateSpatiallyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonAggregateSpatiallyActionPerformed
        this._tinFilePanelStale = true;
        this._dssPathPanelStale = true;
        this._tinFileSelectionSettingsCache.setAggregateSpatially(true);
        this.fixupEditorPanels();
    }//GEN-LAST:event_jRadioButtonAggregateSpatiallyActionPerformed

    /**
     * Only the selected tab of a displayed dialog reports isShowing as true, so this records
     * whichever tab is now in front. The type is recorded even during construction, but reloads
     * are skipped then.
     */
    private void jTabbedPaneObjectSelectionStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jTabbedPaneObjectSelectionStateChanged
        if(this.tinFileSelectionEditor.isShowing()) {
            _tinFileSelectionSettingsCache.setObjectTypeCurrentlyActive(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE);
        } else if(this.dssPathSelectionEditor.isShowing()) {
            _tinFileSelectionSettingsCache.setObjectTypeCurrentlyActive(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.DSS);            
        }    
        if(_initializing) { return; }
        this.fixupEditorPanels();
    }//GEN-LAST:event_jTabbedPaneObjectSelectionStateChanged

    /**
     * Switching to all tabs makes fixupEditorPanels also load a hidden editor that is still stale.
     */
    private void jRadioButtonUseAllTabsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonUseAllTabsActionPerformed
        this._tinFileSelectionSettingsCache.setUseAllObjects(true);
        this.fixupEditorPanels();
    }//GEN-LAST:event_jRadioButtonUseAllTabsActionPerformed

    private void jRadioButtonUseActiveTabActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonUseActiveTabActionPerformed
        this._tinFileSelectionSettingsCache.setUseAllObjects(false);
        this.fixupEditorPanels();
    }//GEN-LAST:event_jRadioButtonUseActiveTabActionPerformed

    public int getExitOption() {
        return _exitOption;
    }

    /**
     * Call this after the dialog closes. It first copies the file editor's text area into the
     * editor's cache whatever the outcome. On OK it returns the editor's cache; otherwise it
     * returns the very object passed to the constructor.
     */
    public TinFileSelectionSettingsCache getTinFileSelectionSettingsCache() {
        this.tinFileSelectionEditor.updateTinFileSelectionSettingsCacheFromTextArea();
        if(this._exitOption == JOptionPane.OK_OPTION) { 
            return this.tinFileSelectionEditor.getTinFileSelectionSettingsCache();
        } else {
            return _tinFileSelectionSettingsCacheOriginal; // return the original settings
        }
    }

    /**
     * Each editor is handled if it is showing or if all tabs are used. Visual cues are refreshed
     * only for the editor that is showing, and a background load starts once per stale period.
     * Example: in active-tab mode with the DSS tab in front, an aggregation change reloads only
     * the DSS editor; the file editor reloads when its tab is later selected.
     */
    private void fixupEditorPanels() {
        if(this.tinFileSelectionEditor.isShowing() || this.jRadioButtonUseAllTabs.isSelected()) { 
            if(this.tinFileSelectionEditor.isShowing()) {this.tinFileSelectionEditor.setVisualCues();}
            if(_tinFilePanelStale) {
                _tinFilePanelStale = false;
                this.tinFileSelectionEditor.startBackgroundFileSelector();
            } 
        }
        if(this.dssPathSelectionEditor.isShowing() || this.jRadioButtonUseAllTabs.isSelected()) { 
            if(this.dssPathSelectionEditor.isShowing()) {this.dssPathSelectionEditor.setVisualCues();}
            if(_dssPathPanelStale) {
                _dssPathPanelStale = false;
                this.dssPathSelectionEditor.startBackgroundPathSelector();
            } 
        }
    }
}
