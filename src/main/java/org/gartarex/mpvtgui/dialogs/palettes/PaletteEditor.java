/*
 * Lets the user choose one palette of an IPaletteManager, manage that set of palettes, and edit
 * the selected palette's contour options and single levels. The combo's selected name drives
 * loadSelectedPalette, which fetches the definition, hands it to the PaletteBar and fills the
 * option boxes. The bar's upper selector index then drives loadSelectedLevel, which fills the
 * level controls. Control listeners write straight into the shared _paletteDef and its levels and
 * fire property changes. The _loading flag is raised while controls are filled from the model, so
 * their listeners do not write the values back.
 */
package org.gartarex.mpvtgui.dialogs.palettes;

import hec.gfx2d.G2dLinePatternRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtgui.prefs.palette.IPaletteManager;
import org.gartarex.mpvtgui.prefs.palette.PaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.PaletteLevel;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.RmaDrawConst;

/**
 * Panel that picks a palette from a drop-down, offers New, Copy and Delete on it, marks it as
 * preferred, shows its levels in a PaletteBar and edits the level under the bar's upper selector:
 * its colors, line and fill. Every edit is made in place on the definitions held by the palette
 * manager given to the constructor; saving them is left to the caller.
 * <p>
 * The PaletteBar listens on this panel for "selectedPaletteChanged",
 * "selectedPaletteItemCountChanged" and "selectedPaletteItemValueChanged".
 */
public class PaletteEditor extends JPanel {

    /**
     * Fired with the previous and new definition, either of which may be null.
     */
    public static final String SELECTEDPALETTECHANGED = "selectedPaletteChanged";
    /**
     * Fired with the old and new level counts as Integer values after an insert or delete.
     */
    public static final String SELECTEDPALETTEITEMCOUNTCHANGED = "selectedPaletteItemCountChanged";
    /**
     * Fired with a null old value and the edited level, or the whole definition for contour
     * options. The null old value keeps PropertyChangeSupport from dropping the event as unchanged
     * when the same object is passed again.
     */
    public static final String SELECTEDPALETTEITEMVALUECHANGED = "selectedPaletteItemValueChanged";

    /**
     * Null only through the no-argument constructor; every palette action then has nothing to work
     * on.
     */
    private IPaletteManager _paletteManager = null;
    /**
     * The definition currently shown, or null if the selected name could not be fetched. It is
     * replaced on every palette change and is never copied, so edits land in the manager's own
     * object.
     */
    private IPaletteDefinition _paletteDef = null;
    /**
     * When true, the palette combo and the New, Copy, Delete and preferred controls stay disabled
     * through setVisualCues.
     */
    private boolean _disablePaletteDropdown;
    /**
     * Kept only so initComponents can pass it to the PaletteBar it creates.
     */
    private Color _backgroundColor;
    /**
     * Set while the controls are loaded from a level or palette, so their listeners do not write
     * the values back.
     */
    private boolean _loading = false;

    /** Creates new form PaletteEditor */
    public PaletteEditor() {
        // No manager, so the panel is built but shows nothing to edit.
        this(null, null, false, Color.white);
    }

    /**
     * @param paletteManager manager whose palettes are edited in place
     * @param defaultPaletteName palette selected first; null selects the preferred palette
     * @param disablePaletteDropdown if true, the palette cannot be changed, only edited
     * @param backgroundColor map background, used behind the palette bar
     */
    public PaletteEditor(IPaletteManager paletteManager, String defaultPaletteName, boolean disablePaletteDropdown,
            Color backgroundColor) {
        _paletteManager = paletteManager;
        _disablePaletteDropdown = disablePaletteDropdown;
        // A null background falls back to white, so the bar always gets a color.
        _backgroundColor = backgroundColor == null ? Color.white : backgroundColor;
        // Must come before the combo is filled, because the combo and the bar are created here.
        initComponents();
        // Without a manager, no names are loaded and the palette combo's handler ignores events.
        if (_paletteManager == null) {
            return;
        }
        // The combo model is rebuilt from a fresh sorted copy of the names. The same step follows
        // every add and delete.
        jComboBoxPaletteName.setModel(new DefaultComboBoxModel<String>(sortedNames()));
        // The preferred palette is looked up only when the caller named none. Any failure during
        // the lookup leaves the combo on its first name.
        if (defaultPaletteName == null) {
            try {
                IPaletteDefinition preferred = _paletteManager.getPreferredPalette();
                defaultPaletteName = preferred == null ? null : preferred.getPaletteName();
            } catch (Exception ex) {
                // no preferred palette; the first name stays selected
            }
        }
        if (defaultPaletteName != null) {
            // A name missing from the combo leaves the current selection in place.
            jComboBoxPaletteName.setSelectedItem(defaultPaletteName);
        }
        // Loads whatever ended up selected, including the first name when no default was found.
        loadSelectedPalette();
    }

    private String[] sortedNames() {
        // The names are sorted on a copy, so the manager's own array keeps its order.
        String[] names = _paletteManager.getPaletteNames().clone();
        Arrays.sort(names);
        return names;
    }

    public String getSelectedPaletteName() {
        // Null when the combo has no entries, for example after the last palette is deleted.
        return (String) jComboBoxPaletteName.getSelectedItem();
    }

    public void setSelectedPaletteName(String paletteName) {
        // The combo's action listener loads the palette.
        jComboBoxPaletteName.setSelectedItem(paletteName);
    }

    /**
     * The order of the steps matters. The definition is fetched and handed to the bar first, then
     * the option boxes are filled under _loading, then the change is fired, and last the level
     * controls are refreshed for the bar's selector.
     */
    private void loadSelectedPalette() {
        IPaletteDefinition old = _paletteDef;
        try {
            // Any exception, including one raised for a null name, is treated as no palette. The
            // controls are then disabled through loadSelectedLevel and setVisualCues.
            _paletteDef = _paletteManager.getPalette(getSelectedPaletteName());
        } catch (Exception ex) {
            _paletteDef = null;
        }
        paletteBar.setPaletteDef(_paletteDef);
        // Without this guard, setting each check box would run contourOptionActionPerformed and
        // write all four options back mid-load.
        _loading = true;
        try {
            if (_paletteDef != null) {
                jCheckBoxShadeContours.setSelected(_paletteDef.areContoursShaded());
                jCheckBoxOutlineContours.setSelected(_paletteDef.areContoursOutlined());
                jCheckBoxUseFullPalette.setSelected(_paletteDef.getUseFullPaletteForContouring());
                jCheckBoxIgnoreTransparency.setSelected(_paletteDef.isTransparencyForOutlineIgnored());
                IPaletteDefinition preferred = null;
                try {
                    preferred = _paletteManager.getPreferredPalette();
                } catch (Exception ex) {
                }
                // The box is ticked only when this palette's name equals the preferred palette's
                // name. It is cleared when no preferred palette can be read.
                jCheckBoxSetAsPreferred.setSelected(preferred != null
                        && _paletteDef.getPaletteName().equals(preferred.getPaletteName()));
            }
        } finally {
            _loading = false;
        }
        // The old definition is sent along, so listeners can tell which palette was left.
        firePropertyChange(SELECTEDPALETTECHANGED, old, _paletteDef);
        loadSelectedLevel();
    }

    /**
     * Index of the level under the upper selector of the bar, or -1.
     */
    private int getSelectedLevelIndex() {
        if (_paletteDef == null) {
            return -1;
        }
        // The bar's upper selector gives the level index. Any value outside 0..size-1 is reported
        // as no level; for example, 5 with five levels gives -1.
        int idx = paletteBar.getSliderLocation(PaletteBar.SLIDER.centerSlider);
        return (idx >= 0 && idx < _paletteDef.getPaletteLevels().size()) ? idx : -1;
    }

    private IPaletteLevel getSelectedLevel() {
        int idx = getSelectedLevelIndex();
        // Returns null both when no palette is loaded and when the selector is out of range.
        return idx < 0 ? null : _paletteDef.getPaletteLevel(idx);
    }

    /**
     * Copies the selected level into the controls under _loading, so the spinner, combos and check
     * box do not call levelLineFillActionPerformed and rewrite the level while it is being read.
     */
    private void loadSelectedLevel() {
        IPaletteLevel level = getSelectedLevel();
        _loading = true;
        try {
            if (level != null) {
                // The label is 1-based; the third of five levels reads "Level 3 of 5".
                jLabelLevel.setText("Level " + (getSelectedLevelIndex() + 1) + " of " + _paletteDef.getPaletteLevels().size());
                jButtonPrimaryColor.setBackground(level.getPrimaryColor(false));
                jButtonSecondaryColor.setBackground(level.getSecondaryColor(false));
                jSpinnerLineWidth.setValue(level.getLineWidth());
                // A line type matching no entry selects null, leaving the style combo empty.
                jComboBoxLineStyle.setSelectedItem(getMatchingLineStyle(level.getLineType()));
                // A fill pattern outside the combo's range leaves the combo on its previous entry
                // instead of throwing.
                if (level.getFillPattern() >= 0 && level.getFillPattern() < jComboBoxFillPattern.getItemCount()) {
                    jComboBoxFillPattern.setSelectedIndex(level.getFillPattern());
                }
                jCheckBoxUseBackgroundForLine.setSelected(level.isBackgroundUsedForLine());
            } else {
                jLabelLevel.setText("No level selected");
            }
        } finally {
            _loading = false;
        }
        // Called on every load, so enabled states always follow the latest palette and level.
        setVisualCues();
    }

    /**
     * The combo holds its own line style arrays and arrays compare by identity, so the entry with
     * the same pattern is looked up.
     */
    private float[] getMatchingLineStyle(float[] lineType) {
        // A linear scan; the first entry whose values equal the level's array is returned.
        for (int i = 0; i < jComboBoxLineStyle.getItemCount(); i++) {
            if (Arrays.equals(jComboBoxLineStyle.getItemAt(i), lineType)) {
                return jComboBoxLineStyle.getItemAt(i);
            }
        }
        // No match, for example a pattern not in PrefsHelper.LineStyleValues. The combo then shows
        // no selection.
        return null;
    }

    /**
     * Enables each control from three facts: palettes exist, a palette is loaded, and a level is
     * selected. Call it after anything that changes those facts.
     */
    public void setVisualCues() {
        boolean hasPalettes = _paletteManager != null && _paletteManager.getPaletteNames().length > 0;
        boolean hasPalette = _paletteDef != null;
        boolean hasLevel = getSelectedLevel() != null;
        jComboBoxPaletteName.setEnabled(hasPalettes && !_disablePaletteDropdown);
        jButtonNewPalette.setEnabled(_paletteManager != null && !_disablePaletteDropdown);
        // Copy, Delete and preferred follow the combo's enabled state, so they are locked whenever
        // the dropdown is disabled or empty.
        jButtonCopyPalette.setEnabled(jComboBoxPaletteName.isEnabled() && hasPalette);
        jButtonDeletePalette.setEnabled(jComboBoxPaletteName.isEnabled() && hasPalette);
        jCheckBoxSetAsPreferred.setEnabled(jComboBoxPaletteName.isEnabled() && hasPalette);
        jCheckBoxShadeContours.setEnabled(hasPalette);
        jCheckBoxOutlineContours.setEnabled(hasPalette);
        jCheckBoxUseFullPalette.setEnabled(hasPalette);
        jCheckBoxIgnoreTransparency.setEnabled(hasPalette);
        jButtonInsertLevel.setEnabled(hasPalette);
        // hasLevel implies a loaded palette, so _paletteDef is not null here. At least one level
        // must always remain.
        jButtonDeleteLevel.setEnabled(hasLevel && _paletteDef.getPaletteLevels().size() > 1);
        jButtonApplyToAll.setEnabled(hasLevel);
        jButtonPrimaryColor.setEnabled(hasLevel);
        jButtonSecondaryColor.setEnabled(hasLevel);
        jSpinnerLineWidth.setEnabled(hasLevel);
        jComboBoxLineStyle.setEnabled(hasLevel);
        jComboBoxFillPattern.setEnabled(hasLevel);
        jCheckBoxUseBackgroundForLine.setEnabled(hasLevel);
    }

    private void levelValueChanged() {
        // The bar is repainted after listeners are told, because the level was changed in place.
        firePropertyChange(SELECTEDPALETTEITEMVALUECHANGED, null, getSelectedLevel());
        paletteBar.repaint();
    }

    /**
     * The new count is read after the insert or remove. The controls are then reloaded, since the
     * selector may now sit on another level.
     */
    private void levelCountChanged(int oldCount) {
        firePropertyChange(SELECTEDPALETTEITEMCOUNTCHANGED, oldCount, _paletteDef.getPaletteLevels().size());
        loadSelectedLevel();
    }

    // <editor-fold defaultstate="collapsed" desc="Event handlers">
    private void jComboBoxPaletteNameActionPerformed(ActionEvent evt) {
        // The guard covers the no-manager case, where there are no palettes to fetch.
        if (_paletteManager != null) {
            loadSelectedPalette();
        }
    }

    private void jButtonNewPaletteActionPerformed(ActionEvent evt) {
        // A cancelled dialog returns null, which addPalette ignores.
        String newName = JOptionPane.showInputDialog(this, "New Palette Name:", "");
        addPalette(newName, null);
    }

    private void jButtonCopyPaletteActionPerformed(ActionEvent evt) {
        // The dialog offers "Copy of" plus the current name as its starting text.
        String newName = JOptionPane.showInputDialog(this, "New Palette Name:", "Copy of " + getSelectedPaletteName());
        addPalette(newName, getSelectedPaletteName());
    }

    /**
     * Adds a palette with the default levels, or a copy of copyFrom, and selects it. Blank names
     * are ignored; names with commas or slashes or names already used are refused.
     */
    private void addPalette(String newName, String copyFrom) {
        // Null from a cancelled dialog and names of only spaces both return without any message.
        if (newName == null || newName.trim().length() == 0) {
            return;
        }
        // The name is trimmed before validation and storage, so " A " is stored as "A".
        newName = newName.trim();
        if (newName.matches(PrefsHelper.REGEXDISALLOWEDNAMEPATTERN)) {
            JOptionPane.showMessageDialog(this, "Invalid name. Cannot contain commas or slash characters.", "Palette Name Invalid", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // Any non-null result is treated as a name already in use.
            if (_paletteManager.getPalette(newName) != null) {
                JOptionPane.showMessageDialog(this, "Error. A palette with the name " + newName + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (copyFrom == null) {
                // The new definition is built from PaletteDefinition.DEFAULTPALETTEDEFINITION
                // under the new name and marked as changed before the manager gets it.
                PaletteDefinition def = new PaletteDefinition(newName, PaletteDefinition.DEFAULTPALETTEDEFINITION);
                def.setChanged(true);
                _paletteManager.addPalette(def);
            } else {
                // The copy is made by the manager from the name, so the source is read from the
                // manager and not from _paletteDef.
                _paletteManager.clonePalette(copyFrom, newName);
            }
            // The model is rebuilt so the new name appears in sorted order. The new palette is
            // then selected and loaded explicitly.
            jComboBoxPaletteName.setModel(new DefaultComboBoxModel<String>(sortedNames()));
            jComboBoxPaletteName.setSelectedItem(newName);
            loadSelectedPalette();
        } catch (Exception ex) {
            // Any failure in the lookup, add, clone or reload ends here. The combo may already
            // hold the new name when the failure comes from the reload.
            JOptionPane.showMessageDialog(this, "Palette could not be created. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jButtonDeletePaletteActionPerformed(ActionEvent evt) {
        String toDelete = getSelectedPaletteName();
        // Null means the combo is empty, so there is nothing to delete.
        if (toDelete == null) {
            return;
        }
        // Any answer other than Yes, including closing the dialog, cancels the delete.
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the palette '" + toDelete + "'?", "Confirm Deletion", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            _paletteManager.deletePalette(toDelete);
            // The rebuilt model selects its first name, if any, and that palette is then loaded.
            // With no names left, the load ends with no palette.
            jComboBoxPaletteName.setModel(new DefaultComboBoxModel<String>(sortedNames()));
            loadSelectedPalette();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Palette could not be deleted. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jCheckBoxSetAsPreferredActionPerformed(ActionEvent evt) {
        // Unticking does nothing. The manager keeps its preferred palette until another palette is
        // ticked.
        if (!jCheckBoxSetAsPreferred.isSelected()) {
            return;
        }
        try {
            // The box stays ticked even if this fails. It is corrected on the next palette load.
            _paletteManager.setPreferredPalette(getSelectedPaletteName());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Palette could not be set as preferred. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void contourOptionActionPerformed(ActionEvent evt) {
        // Skipped during loads, and when no palette is shown.
        if (_loading || _paletteDef == null) {
            return;
        }
        // All four boxes are written on any click. This lets one shared listener serve every
        // option box.
        _paletteDef.enableContourShading(jCheckBoxShadeContours.isSelected());
        _paletteDef.enableContourOutlining(jCheckBoxOutlineContours.isSelected());
        _paletteDef.setUseFullPaletteForContouring(jCheckBoxUseFullPalette.isSelected());
        _paletteDef.ignoreTransparencyForOutline(jCheckBoxIgnoreTransparency.isSelected());
        // The whole definition is passed as the new value, because the options belong to the
        // palette, not to a level.
        firePropertyChange(SELECTEDPALETTEITEMVALUECHANGED, null, _paletteDef);
        paletteBar.repaint();
    }

    private void editColor(boolean primary) {
        IPaletteLevel level = getSelectedLevel();
        if (level == null) {
            return;
        }
        // The current color seeds the chooser, and its alpha is kept below.
        Color old = primary ? level.getPrimaryColor() : level.getSecondaryColor();
        Color c = JColorChooser.showDialog(this, primary ? "Primary Color" : "Secondary Color", old);
        // Null means the chooser was cancelled, and the level is left as it was.
        if (c == null) {
            return;
        }
        // The chooser may drop transparency; the level keeps its own alpha.
        c = new Color(c.getRed(), c.getGreen(), c.getBlue(), old == null ? 255 : old.getAlpha());
        if (primary) {
            level.setPrimaryColor(c);
        } else {
            level.setSecondaryColor(c);
        }
        // Reloading first shows the new color on the button, then listeners are told.
        loadSelectedLevel();
        levelValueChanged();
    }

    /**
     * Shared by the spinner, both combos and the check box. Each event writes all four values to
     * the selected level.
     */
    private void levelLineFillActionPerformed() {
        IPaletteLevel level = getSelectedLevel();
        // The _loading check stops loadSelectedLevel's own control updates from being written
        // back.
        if (_loading || level == null) {
            return;
        }
        // The spinner's model keeps the value between 0 and 20.
        level.setLineWidth(((Number) jSpinnerLineWidth.getValue()).intValue());
        // An empty style selection, left by an unmatched line type, keeps the level's own pattern.
        if (jComboBoxLineStyle.getSelectedItem() != null) {
            level.setLineType((float[]) jComboBoxLineStyle.getSelectedItem());
        }
        if (jComboBoxFillPattern.getSelectedIndex() >= 0) {
            // The combo index is stored as the fill pattern number, because the combo lists
            // patterns in index order.
            level.setFillPattern(jComboBoxFillPattern.getSelectedIndex());
        }
        level.useBackgroundForLine(jCheckBoxUseBackgroundForLine.isSelected());
        levelValueChanged();
    }

    private void jButtonInsertLevelActionPerformed(ActionEvent evt) {
        if (_paletteDef == null) {
            return;
        }
        // The old count is captured before the insert, so levelCountChanged can report old and
        // new.
        int oldCount = _paletteDef.getPaletteLevels().size();
        int idx = getSelectedLevelIndex();
        // The new level is a clone of the selected level, or a fresh PaletteLevel when none is
        // selected.
        IPaletteLevel level = idx < 0 ? new PaletteLevel() : _paletteDef.getPaletteLevel(idx).clone();
        // The copy of the selected level goes in after it and becomes the selected level.
        int newIdx = idx < 0 ? oldCount : idx + 1;
        _paletteDef.addPaletteLevel(newIdx, level);
        // The bar is given the definition again before its selector is moved to the new index.
        paletteBar.setPaletteDef(_paletteDef);
        paletteBar.setSliderLocation(PaletteBar.SLIDER.centerSlider, newIdx);
        levelCountChanged(oldCount);
    }

    private void jButtonDeleteLevelActionPerformed(ActionEvent evt) {
        int idx = getSelectedLevelIndex();
        // The last remaining level is never removed.
        if (idx < 0 || _paletteDef.getPaletteLevels().size() <= 1) {
            return;
        }
        int oldCount = _paletteDef.getPaletteLevels().size();
        _paletteDef.removePaletteLevel(idx);
        paletteBar.setPaletteDef(_paletteDef);
        // The selector stays on the same index, clamped to the new end. Deleting index 2 of three
        // levels leaves the selector on 1.
        paletteBar.setSliderLocation(PaletteBar.SLIDER.centerSlider, Math.min(idx, _paletteDef.getPaletteLevels().size() - 1));
        levelCountChanged(oldCount);
    }

    private void jButtonApplyToAllActionPerformed(ActionEvent evt) {
        int idx = getSelectedLevelIndex();
        if (idx < 0) {
            return;
        }
        // The definition spreads the selected level's settings to the others. Only a value change
        // is fired, because the count is unchanged.
        _paletteDef.setPaletteDefinitionConsistent(idx);
        levelValueChanged();
    }
    // </editor-fold>

    @SuppressWarnings("unchecked")
    private void initComponents() {

        // All controls are created before any listener or layout refers to them.
        jLabelPaletteName = new JLabel();
        jComboBoxPaletteName = new JComboBox<String>();
        jButtonNewPalette = new JButton();
        jButtonCopyPalette = new JButton();
        jButtonDeletePalette = new JButton();
        jCheckBoxSetAsPreferred = new JCheckBox();
        // The bar starts with no definition. loadSelectedPalette hands it one.
        paletteBar = new PaletteBar(null, _backgroundColor);
        jPanelLevel = new JPanel();
        jLabelLevel = new JLabel();
        jLabelPrimaryColor = new JLabel();
        jButtonPrimaryColor = new JButton();
        jLabelSecondaryColor = new JLabel();
        jButtonSecondaryColor = new JButton();
        jLabelLineWidth = new JLabel();
        // The width starts at 1 and is limited to 0..20 in steps of 1.
        jSpinnerLineWidth = new JSpinner(new SpinnerNumberModel(1, 0, 20, 1));
        jLabelLineStyle = new JLabel();
        jComboBoxLineStyle = new JComboBox<float[]>();
        jLabelFillPattern = new JLabel();
        jComboBoxFillPattern = new JComboBox<String>();
        jCheckBoxUseBackgroundForLine = new JCheckBox();
        jButtonInsertLevel = new JButton();
        jButtonDeleteLevel = new JButton();
        jButtonApplyToAll = new JButton();
        jPanelOptions = new JPanel();
        jCheckBoxShadeContours = new JCheckBox();
        jCheckBoxOutlineContours = new JCheckBox();
        jCheckBoxUseFullPalette = new JCheckBox();
        jCheckBoxIgnoreTransparency = new JCheckBox();

        jLabelPaletteName.setText("Palette:");
        jComboBoxPaletteName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxPaletteNameActionPerformed(evt);
            }
        });
        jButtonNewPalette.setText("New...");
        jButtonNewPalette.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNewPaletteActionPerformed(evt);
            }
        });
        jButtonCopyPalette.setText("Copy...");
        jButtonCopyPalette.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyPaletteActionPerformed(evt);
            }
        });
        jButtonDeletePalette.setText("Delete...");
        jButtonDeletePalette.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeletePaletteActionPerformed(evt);
            }
        });
        jCheckBoxSetAsPreferred.setText("Set as Default/Preferred Palette");
        jCheckBoxSetAsPreferred.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxSetAsPreferredActionPerformed(evt);
            }
        });

        paletteBar.setPreferredSize(new java.awt.Dimension(400, 60));
        paletteBar.setToolTipText("Click or drag the upper selector to choose the level to edit");
        // Moving the upper selector only reloads the level controls; nothing in the level is
        // written.
        paletteBar.addPropertyChangeListener(PaletteBar.CENTERSLIDER, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                loadSelectedLevel();
            }
        });
        paletteBar.addPropertyChangeListener(PaletteBar.CENTERSLIDERDOUBLECLICK, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A double click first selects that level, then opens the primary color chooser
                // for it.
                loadSelectedLevel();
                editColor(true);
            }
        });

        jPanelLevel.setBorder(BorderFactory.createTitledBorder("Selected Level"));
        jLabelLevel.setText("No level selected");
        jLabelPrimaryColor.setText("Primary color:");
        jButtonPrimaryColor.setText("   ");
        jButtonPrimaryColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editColor(true);
            }
        });
        jLabelSecondaryColor.setText("Secondary color:");
        jButtonSecondaryColor.setText("   ");
        jButtonSecondaryColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editColor(false);
            }
        });
        jLabelLineWidth.setText("Line width:");
        jSpinnerLineWidth.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                levelLineFillActionPerformed();
            }
        });
        jLabelLineStyle.setText("Line style:");
        Vector<float[]> styles = new Vector<float[]>();
        // Holds the same array objects as PrefsHelper.LineStyleValues, which is why
        // getMatchingLineStyle compares by content.
        styles.addAll(PrefsHelper.LineStyleValues);
        jComboBoxLineStyle.setModel(new DefaultComboBoxModel<float[]>(styles));
        jComboBoxLineStyle.setRenderer(new G2dLinePatternRenderer(Color.black));
        jLabelFillPattern.setText("Fill pattern:");
        Vector<String> fills = new Vector<String>();
        // Entry i stands for fill pattern i. When no name is found, the number itself is shown, so
        // indexes and pattern numbers stay aligned.
        for (int i = 0; i < RmaDrawConst.BRUSH_NAMES.length; i++) {
            String name = RmaDrawConst.lookupFillPatternName(i);
            fills.add(name == null ? Integer.toString(i) : name);
        }
        jComboBoxFillPattern.setModel(new DefaultComboBoxModel<String>(fills));
        // One listener is shared because levelLineFillActionPerformed writes every line and fill
        // value at once.
        ActionListener lineFill = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                levelLineFillActionPerformed();
            }
        };
        // These listeners are added after the models are set, so filling the combos does not reach
        // the handler.
        jComboBoxLineStyle.addActionListener(lineFill);
        jComboBoxFillPattern.addActionListener(lineFill);
        jCheckBoxUseBackgroundForLine.setText("Draw line background");
        jCheckBoxUseBackgroundForLine.addActionListener(lineFill);
        jButtonInsertLevel.setText("Insert Level");
        jButtonInsertLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonInsertLevelActionPerformed(evt);
            }
        });
        jButtonDeleteLevel.setText("Delete Level");
        jButtonDeleteLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteLevelActionPerformed(evt);
            }
        });
        jButtonApplyToAll.setText("Apply to All Levels");
        jButtonApplyToAll.setToolTipText("Give every level this level's transparency, line and fill");
        jButtonApplyToAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonApplyToAllActionPerformed(evt);
            }
        });

        // The level panel puts right-aligned labels beside left-aligned controls, with the level
        // label above and the three level buttons below.
        GroupLayout levelLayout = new GroupLayout(jPanelLevel);
        jPanelLevel.setLayout(levelLayout);
        levelLayout.setAutoCreateGaps(true);
        levelLayout.setAutoCreateContainerGaps(true);
        levelLayout.setHorizontalGroup(
            levelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabelLevel)
            .addGroup(levelLayout.createSequentialGroup()
                .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelPrimaryColor)
                    .addComponent(jLabelSecondaryColor)
                    .addComponent(jLabelLineWidth)
                    .addComponent(jLabelLineStyle)
                    .addComponent(jLabelFillPattern))
                .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonPrimaryColor)
                    .addComponent(jButtonSecondaryColor)
                    .addComponent(jSpinnerLineWidth, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxLineStyle, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxFillPattern, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxUseBackgroundForLine)))
            .addGroup(levelLayout.createSequentialGroup()
                .addComponent(jButtonInsertLevel)
                .addComponent(jButtonDeleteLevel)
                .addComponent(jButtonApplyToAll))
        );
        levelLayout.setVerticalGroup(
            levelLayout.createSequentialGroup()
            .addComponent(jLabelLevel)
            .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelPrimaryColor)
                .addComponent(jButtonPrimaryColor))
            .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSecondaryColor)
                .addComponent(jButtonSecondaryColor))
            .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelLineWidth)
                .addComponent(jSpinnerLineWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(jLabelLineStyle)
                .addComponent(jComboBoxLineStyle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelFillPattern)
                .addComponent(jComboBoxFillPattern, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(jCheckBoxUseBackgroundForLine)
            .addGroup(levelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonInsertLevel)
                .addComponent(jButtonDeleteLevel)
                .addComponent(jButtonApplyToAll))
        );

        jPanelOptions.setBorder(BorderFactory.createTitledBorder("Contouring"));
        jCheckBoxShadeContours.setText("Shade contours");
        jCheckBoxOutlineContours.setText("Outline contours");
        jCheckBoxUseFullPalette.setText("Use full palette (including end levels)");
        jCheckBoxIgnoreTransparency.setText("Ignore transparency for outlines");
        // One listener serves all four boxes, since contourOptionActionPerformed writes every
        // option on each click.
        ActionListener contourOption = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                contourOptionActionPerformed(evt);
            }
        };
        jCheckBoxShadeContours.addActionListener(contourOption);
        jCheckBoxOutlineContours.addActionListener(contourOption);
        jCheckBoxUseFullPalette.addActionListener(contourOption);
        jCheckBoxIgnoreTransparency.addActionListener(contourOption);

        GroupLayout optionsLayout = new GroupLayout(jPanelOptions);
        jPanelOptions.setLayout(optionsLayout);
        optionsLayout.setAutoCreateContainerGaps(true);
        optionsLayout.setHorizontalGroup(
            optionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jCheckBoxShadeContours)
            .addComponent(jCheckBoxOutlineContours)
            .addComponent(jCheckBoxUseFullPalette)
            .addComponent(jCheckBoxIgnoreTransparency)
        );
        optionsLayout.setVerticalGroup(
            optionsLayout.createSequentialGroup()
            .addComponent(jCheckBoxShadeContours)
            .addComponent(jCheckBoxOutlineContours)
            .addComponent(jCheckBoxUseFullPalette)
            .addComponent(jCheckBoxIgnoreTransparency)
        );

        // From top to bottom: the palette row, the preferred box, the bar, and the level and
        // contouring panels side by side. Only the bar grows in height; the bottom container gap
        // takes the remaining vertical space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelPaletteName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxPaletteName, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonNewPalette)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCopyPalette)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonDeletePalette))
                    .addComponent(jCheckBoxSetAsPreferred)
                    .addComponent(paletteBar, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanelLevel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanelOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPaletteName)
                    .addComponent(jComboBoxPaletteName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonNewPalette)
                    .addComponent(jButtonCopyPalette)
                    .addComponent(jButtonDeletePalette))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSetAsPreferred)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(paletteBar, GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanelOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    // Variables declaration
    private JButton jButtonApplyToAll;
    private JButton jButtonCopyPalette;
    private JButton jButtonDeleteLevel;
    private JButton jButtonDeletePalette;
    private JButton jButtonInsertLevel;
    private JButton jButtonNewPalette;
    private JButton jButtonPrimaryColor;
    private JButton jButtonSecondaryColor;
    private JCheckBox jCheckBoxIgnoreTransparency;
    private JCheckBox jCheckBoxOutlineContours;
    private JCheckBox jCheckBoxSetAsPreferred;
    private JCheckBox jCheckBoxShadeContours;
    private JCheckBox jCheckBoxUseBackgroundForLine;
    private JCheckBox jCheckBoxUseFullPalette;
    private JComboBox<String> jComboBoxFillPattern;
    /**
     * Holds the line-pattern arrays themselves, drawn by G2dLinePatternRenderer, not their names.
     */
    private JComboBox<float[]> jComboBoxLineStyle;
    private JComboBox<String> jComboBoxPaletteName;
    private JLabel jLabelFillPattern;
    private JLabel jLabelLevel;
    private JLabel jLabelLineStyle;
    private JLabel jLabelLineWidth;
    private JLabel jLabelPaletteName;
    private JLabel jLabelPrimaryColor;
    private JLabel jLabelSecondaryColor;
    private JPanel jPanelLevel;
    private JPanel jPanelOptions;
    /**
     * The shared view of _paletteDef. Its upper selector decides which level the level controls
     * edit.
     */
    private PaletteBar paletteBar;
    private JSpinner jSpinnerLineWidth;
    // End of variables declaration
}
