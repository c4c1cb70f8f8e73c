/*
 * Builds a Swing form for choosing, from a work session's map panels, the ground-truth rainfall
 * panel, the uncalibrated radar panel and optional output panels for a copied radar image and a
 * radar/rainfall difference image, along with statistics and tiling options. The constructor fills
 * the four combo boxes from the session and preselects entries from the saved
 * RadarCalibrationToolSettings. After that, every control change reruns setVisualCues, which
 * enables or greys dependent controls, and updateErrorMessages, which runs
 * validateCalibrationSettings and prints the result in the message area. Panels made through the
 * New buttons are added to the session at once and recorded in _newMapPanels, so that
 * removeCreatedMapPanels can take them out again. updateCalibrationToolSettings writes the form
 * back into the same settings object the constructor read.
 */
package org.gartarex.mpvtnb.tasks.radarcalib;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.RadarCalibrationToolSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkspaceObjectsFactory;
import org.gartarex.mpvtnb.helpers.SessionAndMapPanelHelpers;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class CalibrationPanel extends JPanel {

    /**
     * Session whose map panels and radar calibration settings the form reads and writes. It is
     * null only through the no-argument constructor. setVisualCues and updateErrorMessages return
     * early in that case, but validateCalibrationSettings, removeCreatedMapPanels and
     * updateCalibrationToolSettings dereference it directly, so they must only be called when a
     * session is set.
     */
    private IWorkSession _workSession;
    /**
     * Panels this form added to the session through the New buttons, in creation order;
     * removeCreatedMapPanels walks this list to delete them from the session and from the combos.
     */
    private java.util.List<IMapPanelSettings> _newMapPanels = new ArrayList<IMapPanelSettings>();

    /**
     * The no-argument form builds only the widgets: the combos stay empty and the message area
     * shows the no-session error.
     */
    public CalibrationPanel() {
        this(null);
    }

    public CalibrationPanel(IWorkSession workSession) {
        // Records panels already claimed by a saved role name, so that one panel is preselected
        // for at most one role. Roles claim panels in the order rain, uncalibrated radar, copied
        // radar, difference, and an earlier role wins.
        Set<IMapPanelSettings> _mapPanelsUsed = new HashSet<IMapPanelSettings>();
        _workSession = workSession;
        // Runs before the null check, so a panel built without a session still has its full widget
        // tree and layout.
        initComponents();
        if (_workSession == null) {
            return;
        }

        // One candidate list per combo. Each panel gets a separate item object in each list,
        // because the item carries the data type used for bolding and whether a missing TIN is
        // flagged for that role.
        Vector<MapPanelComboBoxItem> vRain = new Vector<MapPanelComboBoxItem>();
        Vector<MapPanelComboBoxItem> vOrigRadar = new Vector<MapPanelComboBoxItem>();
        Vector<MapPanelComboBoxItem> vRadarCopied = new Vector<MapPanelComboBoxItem>();
        Vector<MapPanelComboBoxItem> vDiff = new Vector<MapPanelComboBoxItem>();

        // Items whose panel matches the saved name for each role; each stays null when no
        // unclaimed panel has that name.
        MapPanelComboBoxItem rain = null;
        MapPanelComboBoxItem uncal = null;
        MapPanelComboBoxItem cal = null;
        MapPanelComboBoxItem diff = null;

        // Fallbacks for the two input roles: the last panel seen whose TIN data type fits the
        // role. They are used only when no saved name matched.
        MapPanelComboBoxItem rainAlt = null;
        MapPanelComboBoxItem uncalAlt = null;

        java.util.List<IMapPanelSettings> mapPanelSettings = _workSession.getMapPanels();
        for (IMapPanelSettings mp : mapPanelSettings) {
            // Looks up the live map panel by session name and panel name. Null means the panel is
            // not open, and a null TIN grid means the panel holds no data.
            MapPanel activeMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(_workSession.getName(), mp.getName());

            // Only panels with a loaded TIN are offered as the ground-truth source, because this
            // role reads existing data.
            if (activeMapPanel != null && activeMapPanel.getTinGrid() != null) {
                MapPanelComboBoxItem mpcbi = new MapPanelComboBoxItem(mp, ITINMetaData.DATATYPECODE.RainfallData, true);
                vRain.add(mpcbi);
                if (mp.getName().equals(_workSession.getRadarCalibrationToolSettings().getRainPanelName()) && !_mapPanelsUsed.contains(mp)) {
                    rain = mpcbi;
                    _mapPanelsUsed.add(mp);
                } else if (activeMapPanel.getTinGrid().getTINMetaData().getDataTypeCode() == ITINMetaData.DATATYPECODE.RainfallData) {
                    rainAlt = mpcbi;
                }
            }
            // Uses the same TIN filter as the rain list, so both input combos hold the same panels
            // and differ only in which entries are bolded.
            if (activeMapPanel != null && activeMapPanel.getTinGrid() != null) {
                MapPanelComboBoxItem mpcbi = new MapPanelComboBoxItem(mp, ITINMetaData.DATATYPECODE.UncalibratedRaderData, true);
                vOrigRadar.add(mpcbi);
                // Example: if the saved rain and radar names are both "A", rain has already
                // claimed A, so this test fails. A can then only become uncalAlt, and only if its
                // TIN holds uncalibrated radar data.
                if (mp.getName().equals(_workSession.getRadarCalibrationToolSettings().getOriginalRadarPanelName()) && !_mapPanelsUsed.contains(mp)) {
                    uncal = mpcbi;
                    _mapPanelsUsed.add(mp);
                } else if (activeMapPanel.getTinGrid().getTINMetaData().getDataTypeCode() == ITINMetaData.DATATYPECODE.UncalibratedRaderData) {
                    uncalAlt = mpcbi;
                }
            }
            MapPanelComboBoxItem mpcbi;
            // The copied-radar and difference lists include every session panel, open or not,
            // because these roles are outputs that calibration fills. Passing false means a
            // missing TIN is not flagged in these combos.
            mpcbi = new MapPanelComboBoxItem(mp, ITINMetaData.DATATYPECODE.CalibratedRaderData, false);
            vRadarCopied.add(mpcbi);
            if (mp.getName().equals(_workSession.getRadarCalibrationToolSettings().getCopiedRadarPanelName()) && !_mapPanelsUsed.contains(mp)) {
                cal = mpcbi;
                _mapPanelsUsed.add(mp);
            }

            mpcbi = new MapPanelComboBoxItem(mp, ITINMetaData.DATATYPECODE.RadarRainfallDifferenceData, false);
            vDiff.add(mpcbi);
            // The difference role claims last, so it gets its saved panel only if none of the
            // other three roles took it.
            if (mp.getName().equals(_workSession.getRadarCalibrationToolSettings().getRainRadDiffPanelName()) && !_mapPanelsUsed.contains(mp)) {
                diff = mpcbi;
                _mapPanelsUsed.add(mp);
            }
        }

        // A DefaultComboBoxModel built from a non-empty vector starts with its first element
        // selected. With no saved-name or data-type match, the first listed panel therefore stays
        // chosen. An empty vector leaves the selection null, which validation reports as
        // undefined.
        jComboBoxMapPanelRain.setModel(new DefaultComboBoxModel(vRain));
        if (rain != null) {
            jComboBoxMapPanelRain.setSelectedItem(rain);
        } else if (rainAlt != null) {
            jComboBoxMapPanelRain.setSelectedItem(rainAlt);
        }

        jComboBoxMapPanelUncalibRadar.setModel(new DefaultComboBoxModel(vOrigRadar));
        if (uncal != null) {
            jComboBoxMapPanelUncalibRadar.setSelectedItem(uncal);
        } else if (uncalAlt != null) {
            jComboBoxMapPanelUncalibRadar.setSelectedItem(uncalAlt);
        }

        // The copied-radar combo has no data-type fallback; without a saved match it keeps the
        // model's first entry, and so does the difference combo below.
        jComboBoxMapPanelOrigRadar.setModel(new DefaultComboBoxModel(vRadarCopied));
        if (cal != null) {
            jComboBoxMapPanelOrigRadar.setSelectedItem(cal);
        }

        jComboBoxMapPanelDiffImage.setModel(new DefaultComboBoxModel(vDiff));
        if (diff != null) {
            jComboBoxMapPanelDiffImage.setSelectedItem(diff);
        }
        // Both buttons are set from one saved flag, so exactly one ends up selected and the
        // ButtonGroup agrees with it.
        jRadioButtonOutsideUmbrellaToMissing.setSelected(_workSession.getRadarCalibrationToolSettings().isOutsideUmbrellaToMissing());
        jRadioButtonUmbrellaToOriginal.setSelected(!_workSession.getRadarCalibrationToolSettings().isOutsideUmbrellaToMissing());

        jCheckBoxCopyOrigRadarData.setSelected(_workSession.getRadarCalibrationToolSettings().isCopyOriginalRadarImage());
        jCheckBoxCreateDiffImage.setSelected(_workSession.getRadarCalibrationToolSettings().isCreateDiffImage());
        jCheckBoxCreateStatistics.setSelected(_workSession.getRadarCalibrationToolSettings().isCreateStatisticalData());
        // A null saved filename is shown as an empty field; updateCalibrationToolSettings maps an
        // empty field back to null, so the round trip is stable.
        jTextFieldStatisticsFile.setText(_workSession.getRadarCalibrationToolSettings().getTextFilename() == null ? "" : _workSession.getRadarCalibrationToolSettings().getTextFilename());
        jCheckBoxStatisticsToTextFile.setSelected(_workSession.getRadarCalibrationToolSettings().isWriteToTextfile());
        jCheckBoxStatisticsToOutputPane.setSelected(_workSession.getRadarCalibrationToolSettings().isWriteToTextPane());
        jCheckBoxTileMapPanels.setSelected(_workSession.getRadarCalibrationToolSettings().isTilePanels());

        // Attached after the saved filename is loaded. Every insert, removal or attribute change
        // in the text re-validates, so the missing-filename message follows typing and Browse
        // results.
        jTextFieldStatisticsFile.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                updateErrorMessages();
            }

            public void removeUpdate(DocumentEvent e) {
                updateErrorMessages();
            }

            public void changedUpdate(DocumentEvent e) {
                updateErrorMessages();
            }
        });

        // Runs once every control holds its saved value, so enablement and messages reflect the
        // complete loaded state rather than any partial state seen by combo events while loading.
        setVisualCues();
        updateErrorMessages();
    }

    /**
     * Enables or greys controls according to the current checkbox states. It recounts open panels
     * with a TIN on every call, so panels opened or closed elsewhere are picked up the next time a
     * checkbox changes.
     */
    private void setVisualCues() {
        if (_workSession == null) {
            return;
        }
        int activePanels = 0;
        java.util.List<IMapPanelSettings> mapPanelSettings = _workSession.getMapPanels();
        for (IMapPanelSettings mp : mapPanelSettings) {
            MapPanel activeMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(_workSession.getName(), mp.getName());

            if (activeMapPanel != null && activeMapPanel.getTinGrid() != null) {
                activePanels++;
            }
        }
        // Fewer than two panels with data leaves nothing to calibrate against. Everything is
        // greyed, and only the message area is re-enabled so the reason stays readable. Example:
        // one open panel with a TIN gives activePanels 1 and takes this branch.
        if (activePanels < 2) {
            Util.cascadeDisableChildComponents(this);
            jTextAreaErrorsAndWarnings.setEnabled(true);
            return;
        }

        // Enables everything first, then greys each dependent group according to its gating
        // checkbox, so switching a checkbox off and on again restores its group.
        Util.cascadeEnableChildComponents(this);
        jComboBoxMapPanelOrigRadar.setEnabled(jCheckBoxCopyOrigRadarData.isSelected());
        jLabelMapPanelOrigRadar.setEnabled(jCheckBoxCopyOrigRadarData.isSelected());
        jButtonNewMapPanelOrigRadar.setEnabled(jCheckBoxCopyOrigRadarData.isSelected());

        jComboBoxMapPanelDiffImage.setEnabled(jCheckBoxCreateDiffImage.isSelected());
        jLabelMapPanelDiffImage.setEnabled(jCheckBoxCreateDiffImage.isSelected());
        jButtonNewMapPanelDiffImage.setEnabled(jCheckBoxCreateDiffImage.isSelected());

        // The file field and Browse button need both checkboxes set. Example: with statistics on
        // and text file off, they stay greyed while the output-pane checkbox remains usable.
        jCheckBoxStatisticsToOutputPane.setEnabled(jCheckBoxCreateStatistics.isSelected());
        jCheckBoxStatisticsToTextFile.setEnabled(jCheckBoxCreateStatistics.isSelected());
        jTextFieldStatisticsFile.setEnabled(jCheckBoxCreateStatistics.isSelected() && jCheckBoxStatisticsToTextFile.isSelected());
        jButtonBrowseForStatisticsFile.setEnabled(jCheckBoxCreateStatistics.isSelected() && jCheckBoxStatisticsToTextFile.isSelected());
    }

    /**
     * Rebuilds the whole message text on each call, so a problem disappears from the area as soon
     * as it is corrected.
     */
    private void updateErrorMessages() {
        if (_workSession == null) {
            // Without a session validateCalibrationSettings cannot run, so this fixed message is
            // shown instead.
            jTextAreaErrorsAndWarnings.setText("Error: No session defined.");
            return;
        }
        java.util.List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
        validateCalibrationSettings(errors);
        String errorString = ErrorMessage.errorsToString(errors);
        jTextAreaErrorsAndWarnings.setText(errorString);
    }

    /**
     * Creates and lays out every widget and wires each control to its handler. It reads no session
     * state, so it is safe to call before the null-session check.
     */
    private void initComponents() {

        buttonGroupUmbrellaGroup = new ButtonGroup();
        jLabelMapPanelRain = new JLabel();
        jLabelMapPanelUncalibRadar = new JLabel();
        jComboBoxMapPanelRain = new JComboBox<MapPanelComboBoxItem>();
        jComboBoxMapPanelUncalibRadar = new JComboBox<MapPanelComboBoxItem>();
        jScrollPane1 = new JScrollPane();
        jTextAreaErrorsAndWarnings = new JTextArea();
        jPanel1 = new JPanel();
        jLabelMapPanelOrigRadar = new JLabel();
        jComboBoxMapPanelOrigRadar = new JComboBox<MapPanelComboBoxItem>();
        jButtonNewMapPanelOrigRadar = new JButton();
        jCheckBoxCreateDiffImage = new JCheckBox();
        jLabelMapPanelDiffImage = new JLabel();
        jComboBoxMapPanelDiffImage = new JComboBox<MapPanelComboBoxItem>();
        jButtonNewMapPanelDiffImage = new JButton();
        jCheckBoxCreateStatistics = new JCheckBox();
        jCheckBoxStatisticsToTextFile = new JCheckBox();
        jTextFieldStatisticsFile = new JTextField();
        jButtonBrowseForStatisticsFile = new JButton();
        jCheckBoxStatisticsToOutputPane = new JCheckBox();
        jCheckBoxTileMapPanels = new JCheckBox();
        jCheckBoxCopyOrigRadarData = new JCheckBox();
        jRadioButtonOutsideUmbrellaToMissing = new JRadioButton();
        jRadioButtonUmbrellaToOriginal = new JRadioButton();

        jLabelMapPanelRain.setText("Ground truth (rainfall) map panel:");

        jLabelMapPanelUncalibRadar.setText("Uncalibrated data (radar) map panel:");

        jComboBoxMapPanelRain.setToolTipText("Bolded panel name indicates TIN recognized as ground truth image");
        // Selection changes in the input combos only re-validate; they do not affect any other
        // control's enablement.
        jComboBoxMapPanelRain.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jComboBoxMapPanelRainActionPerformed(evt);
            }
        });

        jComboBoxMapPanelUncalibRadar.setToolTipText("Bolded panel name indicates TIN recognized as uncalibrated image.");
        jComboBoxMapPanelUncalibRadar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jComboBoxMapPanelUncalibRadarActionPerformed(evt);
            }
        });

        jScrollPane1.setEnabled(false);

        // The message area is read-only and wraps at word boundaries, so long validation sentences
        // stay visible inside the scroll pane.
        jTextAreaErrorsAndWarnings.setEditable(false);
        jTextAreaErrorsAndWarnings.setColumns(20);
        jTextAreaErrorsAndWarnings.setLineWrap(true);
        jTextAreaErrorsAndWarnings.setRows(5);
        jTextAreaErrorsAndWarnings.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextAreaErrorsAndWarnings);

        // jPanel1 groups the output options under a titled border. Its own GroupLayout is built
        // below and then placed into the outer layout.
        jPanel1.setBorder(BorderFactory.createTitledBorder("Output Information"));

        jLabelMapPanelOrigRadar.setText("Original uncalibrated data map panel:");

        jComboBoxMapPanelOrigRadar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jComboBoxMapPanelOrigRadarActionPerformed(evt);
            }
        });

        // Shown as "New..."; the handler prompts for a name and creates a session panel
        // immediately, not when the task runs.
        jButtonNewMapPanelOrigRadar.setText("New...");
        jButtonNewMapPanelOrigRadar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonNewMapPanelOrigRadarActionPerformed(evt);
            }
        });

        jCheckBoxCreateDiffImage.setText("Create radar/rainfall difference image");
        jCheckBoxCreateDiffImage.setToolTipText("");
        jCheckBoxCreateDiffImage.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCheckBoxCreateDiffImageActionPerformed(evt);
            }
        });

        jLabelMapPanelDiffImage.setText("Map panel for radar/rainfall delta:");

        jComboBoxMapPanelDiffImage.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jComboBoxMapPanelDiffImageActionPerformed(evt);
            }
        });

        jButtonNewMapPanelDiffImage.setText("New...");
        jButtonNewMapPanelDiffImage.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonNewMapPanelDiffImageActionPerformed(evt);
            }
        });

        jCheckBoxCreateStatistics.setText("Create statistical data");
        jCheckBoxCreateStatistics.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCheckBoxCreateStatisticsActionPerformed(evt);
            }
        });

        jCheckBoxStatisticsToTextFile.setText("Write to text file");
        jCheckBoxStatisticsToTextFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCheckBoxStatisticsToTextFileActionPerformed(evt);
            }
        });

        jButtonBrowseForStatisticsFile.setText("Browse...");
        jButtonBrowseForStatisticsFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonBrowseForStatisticsFileActionPerformed(evt);
            }
        });

        jCheckBoxStatisticsToOutputPane.setText("Write to output pane");
        jCheckBoxStatisticsToOutputPane.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCheckBoxStatisticsToOutputPaneActionPerformed(evt);
            }
        });

        jCheckBoxTileMapPanels.setText("Tile map panels when calibration task completes");

        // Gates the copied-radar combo, label and New button through setVisualCues, and its panel
        // check through validation.
        jCheckBoxCopyOrigRadarData.setText("Copy uncalibrated data to new map panel prior to calibrating");
        jCheckBoxCopyOrigRadarData.setToolTipText("");
        jCheckBoxCopyOrigRadarData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jCheckBoxCopyOrigRadarDataActionPerformed(evt);
            }
        });

        // Dependent controls are indented under their checkbox. The combos sit at 6+15=21 px, and
        // the text-file checkbox at 6+21=27 px, which lines up with the output-pane checkbox's 27
        // px gap. The New and Browse buttons share a trailing column.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jCheckBoxCopyOrigRadarData)
                .addComponent(jCheckBoxTileMapPanels)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelMapPanelOrigRadar)
                .addComponent(jLabelMapPanelDiffImage))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jComboBoxMapPanelOrigRadar, 0, 126, Short.MAX_VALUE)
                .addComponent(jComboBoxMapPanelDiffImage, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addComponent(jCheckBoxStatisticsToTextFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldStatisticsFile, GroupLayout.PREFERRED_SIZE, 196, GroupLayout.PREFERRED_SIZE))
                .addComponent(jCheckBoxCreateDiffImage)
                .addComponent(jCheckBoxCreateStatistics))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jButtonBrowseForStatisticsFile, GroupLayout.Alignment.TRAILING)
                .addComponent(jButtonNewMapPanelDiffImage, GroupLayout.Alignment.TRAILING)
                .addComponent(jButtonNewMapPanelOrigRadar, GroupLayout.Alignment.TRAILING)))))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addComponent(jCheckBoxStatisticsToOutputPane)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Gives the three buttons the width of the widest one, so "New..." and "Browse..." line up
        // in their column.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonBrowseForStatisticsFile, jButtonNewMapPanelDiffImage, jButtonNewMapPanelOrigRadar});

        // Vertical order follows the enable dependencies: each gating checkbox sits directly above
        // the row it controls.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jCheckBoxCopyOrigRadarData)
                .addGap(1, 1, 1)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(jLabelMapPanelOrigRadar)
                .addComponent(jComboBoxMapPanelOrigRadar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jButtonNewMapPanelOrigRadar))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxCreateDiffImage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(jLabelMapPanelDiffImage)
                .addComponent(jComboBoxMapPanelDiffImage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jButtonNewMapPanelDiffImage))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxCreateStatistics)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(jCheckBoxStatisticsToTextFile)
                .addComponent(jTextFieldStatisticsFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jButtonBrowseForStatisticsFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxStatisticsToOutputPane)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxTileMapPanels))
        );

        // Grouping makes the two envelope choices mutually exclusive;
        // updateCalibrationToolSettings stores only the first button's state, and the second is
        // its complement.
        buttonGroupUmbrellaGroup.add(jRadioButtonOutsideUmbrellaToMissing);
        jRadioButtonOutsideUmbrellaToMissing.setText("Set values outside of ground truth envelope to missing");

        buttonGroupUmbrellaGroup.add(jRadioButtonUmbrellaToOriginal);
        jRadioButtonUmbrellaToOriginal.setText("Leave values outside of ground truth envelope unchanged");

        // Outer layout, top to bottom: the two input rows, the radio buttons indented 10 px, the
        // output box, then the message area.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jRadioButtonOutsideUmbrellaToMissing)
                .addComponent(jRadioButtonUmbrellaToOriginal))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelMapPanelRain)
                .addComponent(jLabelMapPanelUncalibRadar))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jComboBoxMapPanelRain, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jComboBoxMapPanelUncalibRadar, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())))
        );
        // The message scroll pane is the only part that stretches vertically (preferred 102,
        // maximum Short.MAX_VALUE), so any extra height goes to the messages.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelMapPanelRain)
                .addComponent(jComboBoxMapPanelRain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jComboBoxMapPanelUncalibRadar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabelMapPanelUncalibRadar))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonOutsideUmbrellaToMissing)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonUmbrellaToOriginal)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
        );
    }

    /**
     * Toggling statistics changes the enablement of its sub-options and switches the filename
     * check on or off.
     */
    private void jCheckBoxCreateStatisticsActionPerformed(ActionEvent evt) {
        setVisualCues();
        updateErrorMessages();
    }

    /**
     * Opens a save dialog seeded from the current field text: an existing file is preselected;
     * otherwise an existing parent folder is opened.
     */
    private void jButtonBrowseForStatisticsFileActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        try {
            // An empty field or a bare name such as "stats.txt" has no parent, so fDir is null and
            // fDir.exists() throws. The empty catch absorbs this, and the chooser opens at its
            // default folder.
            File fTest = new File(jTextFieldStatisticsFile.getText().trim());
            File fDir = fTest.getParentFile();

            if (fTest.exists() && fTest.isFile()) {
                fc.setSelectedFile(fTest);
            } else if (fDir.exists() && fDir.isDirectory()) {
                fc.setCurrentDirectory(fDir);
            }
        } catch (Exception exception) {
        }

        // The field changes only when the dialog is approved. Setting its text fires the document
        // listener, which re-validates.
        if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(this)) {
            File selectedFile = fc.getSelectedFile();
            jTextFieldStatisticsFile.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * The difference checkbox gates its combo, label and New button, and adds or drops the
     * difference-panel checks.
     */
    private void jCheckBoxCreateDiffImageActionPerformed(ActionEvent evt) {
        setVisualCues();
        updateErrorMessages();
    }

    /**
     * Creates a panel and offers it in both output combos, but selects it only in the copied-radar
     * combo. It is not added to the input combos, which list only panels that had a TIN when the
     * form was built.
     */
    private void jButtonNewMapPanelOrigRadarActionPerformed(ActionEvent evt) {
        IMapPanelSettings mps = createNewMapPanel();
        if (mps != null) {
            //
            // Add to control list of things to be removed if things don't work out.
            //
            _newMapPanels.add(mps);
            //
            // Add new item to comboboxes
            //
            DefaultComboBoxModel model = (DefaultComboBoxModel) jComboBoxMapPanelOrigRadar.getModel();
            // Each combo gets its own item, because the item carries the role data type used for
            // bolding.
            MapPanelComboBoxItem mpcbi = new MapPanelComboBoxItem(mps, ITINMetaData.DATATYPECODE.CalibratedRaderData, false);
            model.addElement(mpcbi);
            jComboBoxMapPanelOrigRadar.setSelectedItem(mpcbi);

            model = (DefaultComboBoxModel) jComboBoxMapPanelDiffImage.getModel();
            mpcbi = new MapPanelComboBoxItem(mps, ITINMetaData.DATATYPECODE.RadarRainfallDifferenceData, false);
            model.addElement(mpcbi);
        }
        // Runs even when creation was cancelled or failed, so the messages always reflect the
        // current selections.
        updateErrorMessages();
    }

    /**
     * Mirrors the copied-radar New handler: the panel goes into both output combos but is selected
     * only in the difference combo.
     */
    private void jButtonNewMapPanelDiffImageActionPerformed(ActionEvent evt) {
        IMapPanelSettings mps = createNewMapPanel();
        if (mps != null) {
            //
            // Add to control list of things to be removed if things don't work out.
            //
            _newMapPanels.add(mps);

            DefaultComboBoxModel model = (DefaultComboBoxModel) jComboBoxMapPanelOrigRadar.getModel();
            MapPanelComboBoxItem mpcbi = new MapPanelComboBoxItem(mps, ITINMetaData.DATATYPECODE.CalibratedRaderData, false);
            model.addElement(mpcbi);

            model = (DefaultComboBoxModel) jComboBoxMapPanelDiffImage.getModel();
            mpcbi = new MapPanelComboBoxItem(mps, ITINMetaData.DATATYPECODE.RadarRainfallDifferenceData, false);
            model.addElement(mpcbi);
            jComboBoxMapPanelDiffImage.setSelectedItem(mpcbi);
        }
        updateErrorMessages();
    }

    /**
     * The text-file checkbox gates the filename field and Browse button, and decides whether the
     * filename is checked.
     */
    private void jCheckBoxStatisticsToTextFileActionPerformed(ActionEvent evt) {
        setVisualCues();
        updateErrorMessages();
    }

    /**
     * Combo and output-pane changes affect no other control's enablement, so these handlers only
     * re-validate.
     */
    private void jComboBoxMapPanelRainActionPerformed(ActionEvent evt) {
        updateErrorMessages();
    }

    private void jComboBoxMapPanelUncalibRadarActionPerformed(ActionEvent evt) {
        updateErrorMessages();
    }

    private void jComboBoxMapPanelOrigRadarActionPerformed(ActionEvent evt) {
        updateErrorMessages();
    }

    private void jComboBoxMapPanelDiffImageActionPerformed(ActionEvent evt) {
        updateErrorMessages();
    }

    private void jCheckBoxStatisticsToOutputPaneActionPerformed(ActionEvent evt) {
        updateErrorMessages();
    }

    /**
     * The copy checkbox gates its combo group, and it decides whether the copied-radar panel must
     * be set and unique.
     */
    private void jCheckBoxCopyOrigRadarDataActionPerformed(ActionEvent evt) {
        setVisualCues();
        updateErrorMessages();
    }

    /**
     * Prompts for a name, creates the panel through WorkspaceObjectsFactory and adds it to the
     * session. Returns null when the dialog is cancelled, the name is blank or an exception is
     * thrown; the exception's message is shown in an error dialog.
     */
    private IMapPanelSettings createNewMapPanel() {
        try {
            String newMapPanelName = JOptionPane.showInputDialog(this, "New Map Panel Name:");
            // showInputDialog returns null on Cancel. A whitespace-only name such as "  " trims to
            // length 0 and is rejected as well.
            if (newMapPanelName == null || newMapPanelName.trim().length() <= 0) {
                return null;
            }
            java.util.List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
            IMapPanelSettings newMapPanel = WorkspaceObjectsFactory.createMapPanel(_workSession, newMapPanelName, errors);
            // Reports all errors the factory collected in one dialog, joined by
            // ErrorMessage.errorsToString.
            if (errors.size() > 0) {
                JOptionPane.showMessageDialog(this, "Errors occurred while attempting to add a new map panel to the session:\r\n" + ErrorMessage.errorsToString(errors), "Error Creating Map Panel", JOptionPane.ERROR_MESSAGE);
            }
            // Adds the panel to the session before the caller records it in _newMapPanels, so
            // removeCreatedMapPanels can later undo exactly what happened here.
            _workSession.addMapPanel(newMapPanel);
            return newMapPanel;
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(this, "An exception occurred while attempting to add a new map panel to the session:" + exception.getMessage(), "Error Creating Map Panel", JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    /**
     * Deletes panels created through the New buttons. With removeUnusedPanelsOnly true, any
     * created panel currently selected in one of the four combos is kept; with false, every
     * created panel is removed.
     */
    public void removeCreatedMapPanels(boolean removeUnusedPanelsOnly) {
        Set<IMapPanelSettings> _mapPanelsUsed = new HashSet<IMapPanelSettings>();

        if (removeUnusedPanelsOnly) {
            // Selections are read regardless of the copy and difference checkboxes, so a panel
            // chosen in a greyed combo still counts as used and is kept.
            MapPanelComboBoxItem rain = (MapPanelComboBoxItem) jComboBoxMapPanelRain.getSelectedItem();
            MapPanelComboBoxItem uncal = (MapPanelComboBoxItem) jComboBoxMapPanelUncalibRadar.getSelectedItem();
            MapPanelComboBoxItem cal = (MapPanelComboBoxItem) jComboBoxMapPanelOrigRadar.getSelectedItem();
            MapPanelComboBoxItem diff = (MapPanelComboBoxItem) jComboBoxMapPanelDiffImage.getSelectedItem();

            if (rain != null) {
                _mapPanelsUsed.add(rain._mapPanelSettings);
            }
            if (uncal != null) {
                _mapPanelsUsed.add(uncal._mapPanelSettings);
            }
            if (cal != null) {
                _mapPanelsUsed.add(cal._mapPanelSettings);
            }
            if (diff != null) {
                _mapPanelsUsed.add(diff._mapPanelSettings);
            }
        }

        for (IMapPanelSettings mps : _newMapPanels) {
            if (_mapPanelsUsed.contains(mps)) {
                continue;
            }
            // If the session does not report the panel as removed, its settings are still deleted
            // in memory. Either way, the panel's items then leave the combos.
            if (!_workSession.removeMapPanel(mps)) {
                //do an in memory delete at least
                mps.deleteSettings();
            }
            // All four combos are searched. A created panel is only ever added to the two output
            // combos, so the searches of the input combos find nothing.
            removeCreatedMapPanel(jComboBoxMapPanelRain, mps);
            removeCreatedMapPanel(jComboBoxMapPanelUncalibRadar, mps);
            removeCreatedMapPanel(jComboBoxMapPanelOrigRadar, mps);
            removeCreatedMapPanel(jComboBoxMapPanelDiffImage, mps);
        }
    }

    /**
     * Appends one SEVERE message per problem to errors and returns false if any were found. Every
     * check runs, so the list can collect several messages in one pass. Requires a non-null
     * session.
     */
    public boolean validateCalibrationSettings(java.util.List<ErrorMessage> errors) {
        boolean retval = true;
        Set<IMapPanelSettings> _mapPanelsUsed = new HashSet<IMapPanelSettings>();

        MapPanelComboBoxItem rain = (MapPanelComboBoxItem) jComboBoxMapPanelRain.getSelectedItem();
        MapPanelComboBoxItem uncal = (MapPanelComboBoxItem) jComboBoxMapPanelUncalibRadar.getSelectedItem();
        MapPanelComboBoxItem orig = (MapPanelComboBoxItem) jComboBoxMapPanelOrigRadar.getSelectedItem();
        MapPanelComboBoxItem diff = (MapPanelComboBoxItem) jComboBoxMapPanelDiffImage.getSelectedItem();

        // Same count of open panels with a TIN as in setVisualCues. Validation needs it too,
        // because this method can be called from outside the form.
        int activePanels = 0;
        java.util.List<IMapPanelSettings> mapPanelSettings = _workSession.getMapPanels();
        for (IMapPanelSettings mp : mapPanelSettings) {
            MapPanel activeMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(_workSession.getName(), mp.getName());

            if (activeMapPanel != null && activeMapPanel.getTinGrid() != null) {
                activePanels++;
            }
        }
        if (activePanels < 2) {
            retval = false;
            errors.add(new ErrorMessage(Level.SEVERE, "The session MUST have at least 2 active map panels. One for the gound truth TIN and one for the uncalibrated TIN."));
        }

        // Roles are checked in the order rain, uncalibrated, copy, difference, and each adds its
        // panel to the used set, so a duplicate is reported on the later role. Example: with copy
        // enabled and both rain and copy on panel A, the copy-uniqueness error appears, not a rain
        // error.
        if (rain == null) {
            retval = false;
            errors.add(new ErrorMessage(Level.SEVERE, "The map panel containing the ground truth image is undefined."));
        } else {
            _mapPanelsUsed.add(rain._mapPanelSettings);
        }
        if (uncal == null) {
            retval = false;
            errors.add(new ErrorMessage(Level.SEVERE, "The map panel containing the TIN to adjust is undefined."));
        } else if (_mapPanelsUsed.contains(uncal._mapPanelSettings)) {
            retval = false;
            errors.add(new ErrorMessage(Level.SEVERE, "The ground truth and uncalibrated image map panels must be different."));
        } else {
            _mapPanelsUsed.add(uncal._mapPanelSettings);
        }
        // Output roles are checked only when their checkbox is on, so the selection of an
        // unchecked role is never compared with the others.
        if (jCheckBoxCopyOrigRadarData.isSelected()) {
            if (orig == null) {
                retval = false;
                errors.add(new ErrorMessage(Level.SEVERE, "The image map panel to copy the uncalibrated image to must be defined."));
            } else if (_mapPanelsUsed.contains(orig._mapPanelSettings)) {
                retval = false;
                errors.add(new ErrorMessage(Level.SEVERE, "The map panel specified to copy the uncalibrated resultset to must be unique."));
            } else {
                _mapPanelsUsed.add(orig._mapPanelSettings);
            }
        }
        // Comes after the copy check, so a difference panel equal to the copied-radar panel is
        // flagged here when both options are on.
        if (jCheckBoxCreateDiffImage.isSelected()) {
            if (diff == null) {
                retval = false;
                errors.add(new ErrorMessage(Level.SEVERE, "The differences image map panel must be defined when the option to generate it is selected."));
            } else if (_mapPanelsUsed.contains(diff._mapPanelSettings)) {
                retval = false;
                errors.add(new ErrorMessage(Level.SEVERE, "The map panel specified for the difference resultset must be unique."));
            } else {
                _mapPanelsUsed.add(diff._mapPanelSettings);
            }
        }
        // A filename is required only when statistics go to a text file. Only an empty field
        // fails; the path itself is not checked.
        if (jCheckBoxCreateStatistics.isSelected() && jCheckBoxStatisticsToTextFile.isSelected()) {
            String outfile = jTextFieldStatisticsFile.getText();
            if (outfile == null || outfile.length() < 1) {
                retval = false;
                errors.add(new ErrorMessage(Level.SEVERE, "The filename entered for the statistics file is invalid."));
            }
        }
        return retval;
    }

    /**
     * Copies the current form into the session's RadarCalibrationToolSettings, the same object the
     * constructor loaded from. An empty selection stores a null name. Output panel names are
     * stored even when their checkbox is off, so the next form preselects them again.
     */
    public void updateCalibrationToolSettings() {
        MapPanelComboBoxItem rain = (MapPanelComboBoxItem) jComboBoxMapPanelRain.getSelectedItem();
        MapPanelComboBoxItem uncal = (MapPanelComboBoxItem) jComboBoxMapPanelUncalibRadar.getSelectedItem();
        MapPanelComboBoxItem cal = (MapPanelComboBoxItem) jComboBoxMapPanelOrigRadar.getSelectedItem();
        MapPanelComboBoxItem diff = (MapPanelComboBoxItem) jComboBoxMapPanelDiffImage.getSelectedItem();

        RadarCalibrationToolSettings radTool = _workSession.getRadarCalibrationToolSettings();

        radTool.setRainPanelName(rain == null ? null : rain._mapPanelSettings.getName());
        radTool.setOriginalRadarPanelName(uncal == null ? null : uncal._mapPanelSettings.getName());
        radTool.setCopiedRadarPanelName(cal == null ? null : cal._mapPanelSettings.getName());
        radTool.setRainRadDiffPanelName(diff == null ? null : diff._mapPanelSettings.getName());

        // The second radio button needs no setting of its own, because the group keeps it the
        // complement of the first.
        radTool.setOutsideUmbrellaToMissing(jRadioButtonOutsideUmbrellaToMissing.isSelected());
        radTool.setCopyOriginalRadarImage(jCheckBoxCopyOrigRadarData.isSelected());
        radTool.setCreateDiffImage(jCheckBoxCreateDiffImage.isSelected());
        radTool.setCreateStatisticalData(jCheckBoxCreateStatistics.isSelected());
        // An empty field is saved as null, matching the constructor's null-to-empty mapping.
        radTool.setTextFilename(jTextFieldStatisticsFile.getText().length() == 0 ? null : jTextFieldStatisticsFile.getText());
        radTool.setWriteToTextfile(jCheckBoxStatisticsToTextFile.isSelected());
        radTool.setWriteToTextPane(jCheckBoxStatisticsToOutputPane.isSelected());
        radTool.setTilePanels(jCheckBoxTileMapPanels.isSelected());
    }

    /**
     * Removes the first item that refers to this exact settings object, comparing by reference,
     * and stops at that hit. Leaves the combo unchanged if no item matches.
     */
    private void removeCreatedMapPanel(JComboBox mapPanelComboBox, IMapPanelSettings mps) {
        DefaultComboBoxModel m = (DefaultComboBoxModel) mapPanelComboBox.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            if (((MapPanelComboBoxItem) m.getElementAt(i))._mapPanelSettings == mps) {
                m.removeElementAt(i);
                break;
            }
        }
    }

    // Variables declaration - do not modify                     
    private ButtonGroup buttonGroupUmbrellaGroup;
    /**
     * These statistics widgets are public, so code holding the panel can read or set them directly
     * without going through the settings object.
     */
    public JButton jButtonBrowseForStatisticsFile;
    private JButton jButtonNewMapPanelDiffImage;
    private JButton jButtonNewMapPanelOrigRadar;
    private JCheckBox jCheckBoxCopyOrigRadarData;
    private JCheckBox jCheckBoxCreateDiffImage;
    public JCheckBox jCheckBoxCreateStatistics;
    public JCheckBox jCheckBoxStatisticsToOutputPane;
    public JCheckBox jCheckBoxStatisticsToTextFile;
    public JCheckBox jCheckBoxTileMapPanels;
    private JComboBox jComboBoxMapPanelDiffImage;
    private JComboBox jComboBoxMapPanelOrigRadar;
    private JComboBox jComboBoxMapPanelRain;
    private JComboBox jComboBoxMapPanelUncalibRadar;
    private JLabel jLabelMapPanelDiffImage;
    private JLabel jLabelMapPanelOrigRadar;
    private JLabel jLabelMapPanelRain;
    private JLabel jLabelMapPanelUncalibRadar;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonOutsideUmbrellaToMissing;
    private JRadioButton jRadioButtonUmbrellaToOriginal;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaErrorsAndWarnings;
    public JTextField jTextFieldStatisticsFile;
    // End of variables declaration                   

    private class MapPanelComboBoxItem {

        /**
         * Session panel this entry selects. removeCreatedMapPanel compares it by reference, and
         * validation compares it through the used-panel set.
         */
        IMapPanelSettings _mapPanelSettings;
        /**
         * Data type that, when the panel's TIN has it, renders the entry in bold to mark it as a
         * natural fit for the combo's role.
         */
        ITINMetaData.DATATYPECODE _preferredDataType;
        /**
         * True for the two input roles. A panel without a TIN is then shown greyed with a " (no
         * TIN)" suffix.
         */
        boolean _tinRequired;

        /**
         * Each combo builds its own items, so the same panel can carry a different preferred type
         * and flag in each combo.
         */
        public MapPanelComboBoxItem(IMapPanelSettings mapPanelSettings, ITINMetaData.DATATYPECODE preferredDataType, boolean tinRequired) {
            _mapPanelSettings = mapPanelSettings;
            _preferredDataType = preferredDataType;
            _tinRequired = tinRequired;
        }

        /**
         * Built each time the combo renders, so the label follows the panel's current TIN state.
         * Example: panel "North" with a rainfall TIN in the rain combo gives
         * "<html><b>North</b></html>". If North is later closed, the same item shows the name
         * greyed with " (no TIN)" appended.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            MapPanel activeMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(_workSession.getName(), _mapPanelSettings.getName());
            sb.append(_mapPanelSettings.getName());
            if (activeMapPanel != null && activeMapPanel.getTinGrid() != null) {
                // A panel with a TIN of another type gets its plain name, and so does a panel
                // without a TIN in an output combo.
                if (activeMapPanel.getTinGrid().getTINMetaData().getDataTypeCode() == _preferredDataType) {
                    sb.insert(0, "<b>");
                    sb.append("</b>");
                }
            } else if (_tinRequired) {
                sb.insert(0, "<a style=\"color:#7f7f7f\">");
                sb.append(" (no TIN)");
            }
            // Wrapped last so that the bold or colour tags sit inside it; Swing renders text that
            // begins with <html> as HTML, which makes the markup take effect.
            sb.insert(0, "<html>");
            sb.append("</html>");
            return sb.toString();
        }
    }
}
