/*
 * Lets the user rename a temporal pattern and re-rank its periods, with a HyetographPanel preview
 * that is redrawn on every spinner change. All edits go into a private copy of the ordering. The
 * PatternDef passed in changes only after the new pattern validates and the preferences write
 * succeeds, so Cancel, closing the window or a failed save leave it as it was. Callers read
 * getExitOption after the dialog closes to learn which happened.
 */
package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Edits the name and 12-period ordering of a 6-hour temporal pattern. On OK the pattern is written
 * to the "patterns" node under the given preferences root (key = name, value = name and ordering,
 * as PatternDef reads it) and the PatternDef passed in takes the new name and ordering. The
 * built-in, non-editable pattern is never overwritten: editing it saves a new pattern.
 */
public class PatternEditorDialog extends javax.swing.JDialog {

    /**
     * Only a successful save sets OK; the Cancel button and the window close (DISPOSE_ON_CLOSE)
     * leave this at cancel.
     */
    private int _exitOption = JOptionPane.CANCEL_OPTION;
    private final PatternDef _patternDef;
    private final Preferences _prefsRoot;
    /**
     * Working copy that the spinner listeners write into and that the preview and the OK check
     * read. It is cloned so that edits do not reach the PatternDef before OK.
     */
    private final int[] _ordering;

    public PatternEditorDialog(Window parent, boolean modal, PatternDef patternDef, Preferences prefsRoot) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this._patternDef = patternDef;
        this._prefsRoot = prefsRoot;
        this._ordering = patternDef.getOrdinalOrdering().clone();
        // initComponents reads _ordering and _patternDef, so they must be set first.
        // setLocationRelativeTo follows pack so that the final size is known.
        initComponents();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("6-Hour Temporal Pattern");

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        namePanel.add(new JLabel("Pattern name:"));
        // The built-in pattern keeps its name; an edited copy needs a new one.
        jTextFieldName = new JTextField(_patternDef.isEditable() ? _patternDef.getName() : "", 20);
        namePanel.add(jTextFieldName);

        // One row per period, each holding a label and that period's rank spinner.
        JPanel orderPanel = new JPanel(new GridLayout(_ordering.length, 2, 4, 2));
        orderPanel.setBorder(BorderFactory.createTitledBorder("Rank of each 6-hour period"));
        jSpinnerOrdinals = new JSpinner[_ordering.length];
        for (int i = 0; i < _ordering.length; i++) {
            final int index = i;
            // Each spinner is limited to ranks 1 to the number of periods, but duplicates are
            // allowed while editing; for example, two periods may both show 3. Uniqueness is
            // checked only on OK.
            jSpinnerOrdinals[i] = new JSpinner(new SpinnerNumberModel(_ordering[i], 1, _ordering.length, 1));
            jSpinnerOrdinals[i].addChangeListener(evt -> {
                // hyetographPanel is assigned after this loop. The lambda reads the field when it
                // runs, not when it is created. The same shared array is handed to the preview
                // each time.
                _ordering[index] = (Integer) jSpinnerOrdinals[index].getValue();
                hyetographPanel.setDecayArray(_ordering);
            });
            orderPanel.add(new JLabel("Period " + (i + 1)));
            orderPanel.add(jSpinnerOrdinals[i]);
        }

        hyetographPanel = new HyetographPanel();
        hyetographPanel.setPreferredSize(new Dimension(200, 150));
        // Draws the starting ordering before any spinner changes.
        hyetographPanel.setDecayArray(_ordering);

        jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(this::jButtonCancelActionPerformed);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(jButtonOK);
        buttonPanel.add(jButtonCancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(namePanel, BorderLayout.NORTH);
        getContentPane().add(orderPanel, BorderLayout.WEST);
        getContentPane().add(hyetographPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        // The name is trimmed first, so a name made only of spaces counts as empty.
        String name = jTextFieldName.getText().trim();
        if (name.isEmpty() || name.contains(",")) {
            JOptionPane.showMessageDialog(this, "The pattern name must be given and may not contain a comma");
            return;
        }
        // The check ignores case, so any spelling of the reserved name is refused.
        if (name.equalsIgnoreCase(StormAnalysisPanel.HMR52DEFAULTPATTERN)) {
            JOptionPane.showMessageDialog(this, "The name '" + StormAnalysisPanel.HMR52DEFAULTPATTERN + "' is reserved for the standard pattern");
            return;
        }
        // PatternDef accepts only an ordering that uses every period rank once.
        PatternDef edited = new PatternDef(name, _ordering.clone());
        if (!edited.isValid()) {
            JOptionPane.showMessageDialog(this, "Each rank from 1 to " + _ordering.length + " must be used exactly once");
            return;
        }

        try {
            // node() creates the patterns node if it does not exist yet.
            Preferences patterns = _prefsRoot.node("patterns");
            // Renaming an editable pattern replaces its old entry.
            if (_patternDef.isEditable() && _patternDef.getName() != null && !_patternDef.getName().equals(name)) {
                // The built-in pattern is not editable, so its entry is never removed here. Saving
                // under an unchanged name just overwrites the same key.
                patterns.remove(_patternDef.getName());
            }
            patterns.put(name, edited.toStringWithOrdering());
            // flush pushes the change to the backing store. Any failure lands in the catch, and
            // the dialog stays open with the PatternDef unchanged.
            patterns.flush();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "The pattern could not be saved: " + ex.getMessage());
            return;
        }

        // The caller's PatternDef is updated only after the save succeeded.
        _patternDef.setName(name);
        _patternDef.setOrdinalOrdering(edited.getOrdinalOrdering());
        _exitOption = JOptionPane.OK_OPTION;
        dispose();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        _exitOption = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    /**
     * @return JOptionPane.OK_OPTION after a pattern was saved, otherwise JOptionPane.CANCEL_OPTION
     */
    public int getExitOption() {
        return _exitOption;
    }

    /**
     * These component fields are assigned in initComponents.
     */
    private JTextField jTextFieldName;
    private JSpinner[] jSpinnerOrdinals;
    private HyetographPanel hyetographPanel;
    private JButton jButtonOK;
    private JButton jButtonCancel;
}
