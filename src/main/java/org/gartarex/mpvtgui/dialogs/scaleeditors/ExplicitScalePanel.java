/*
 * Shows an explicit scale as editable text plus a rule combo box, and writes both back into the
 * same definition object it was given. setScaleDefinition keeps the definition only when it is
 * explicit; otherwise the panel holds nothing and getScaleDefinition returns null.
 * getScaleDefinition parses the text, keeps the stored boundaries when fewer than two numbers are
 * read, stores the selected rule, and then rewrites the text area from the definition.
 */
package org.gartarex.mpvtgui.dialogs.scaleeditors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.gartarex.mpvtgui.prefs.palette.ExplicitScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;

/**
 * Edits an explicit scale definition: the level boundaries, one per line, and the rule for levels
 * beyond the palette. The definition is edited in place when getScaleDefinition is called.
 */
public class ExplicitScalePanel extends javax.swing.JPanel implements IScaleEditorHelper {

    /**
     * Null until setScaleDefinition receives an explicit definition; it is the object returned and
     * edited, never a copy.
     */
    private ExplicitScaleDefinition _scaleDefinition = null;

    /**
     * Creates new form ExplicitScalePanel
     */
    public ExplicitScalePanel() {
        initComponents();
        // The combo box lists every exceedance rule constant, in declaration order.
        jComboBoxExceedanceRule.setModel(new DefaultComboBoxModel<IScaleDefinition.PaletteLevelExceedanceRule>(
                IScaleDefinition.PaletteLevelExceedanceRule.values()));
    }

    @Override
    public IScaleDefinition getScaleDefinition() {
        if (_scaleDefinition == null) {
            return null;
        }
        double[] values = parseValues(jTextAreaValues.getText());
        // A scale needs at least two boundaries; with fewer the stored values are kept. The values
        // are only replaced when they differ, so an unedited scale is not marked changed.
        if (values.length >= 2 && !Arrays.equals(values, _scaleDefinition.getExplicitScale())) {
            _scaleDefinition.setExplicitScale(values);
        }
        // A null selection leaves the stored rule as it is.
        if (jComboBoxExceedanceRule.getSelectedItem() != null) {
            _scaleDefinition.setPaletteLevelExceedanceRule(
                    (IScaleDefinition.PaletteLevelExceedanceRule) jComboBoxExceedanceRule.getSelectedItem());
        }
        // Example: the text "5, 1\nx 3" stores 1.0, 3.0 and 5.0 and the area then shows them one
        // per line; text holding only "7" keeps the old boundaries and shows them again.
        setFields();
        return _scaleDefinition;
    }

    @Override
    public void setScaleDefinition(IScaleDefinition scaleDefinition) {
        // Any other kind of definition, or null, clears the panel: the text area empties, the
        // combo box keeps its last selection, and getScaleDefinition then returns null.
        _scaleDefinition = (scaleDefinition instanceof ExplicitScaleDefinition) ? (ExplicitScaleDefinition) scaleDefinition : null;
        setFields();
    }

    /**
     * Reads numbers separated by line breaks, commas or blanks, ignoring anything that is not a
     * number, and returns them in ascending order.
     */
    static double[] parseValues(String text) {
        List<Double> values = new ArrayList<Double>();
        // Example: "3, 1;abc\n2" splits into "3", "1", "abc" and "2"; "abc" fails to parse and is
        // skipped, giving {1.0, 2.0, 3.0}. A leading separator yields an empty first part, which
        // the length check skips.
        for (String part : text.split("[\\s,;]+")) {
            try {
                if (part.length() > 0) {
                    values.add(Double.parseDouble(part));
                }
            } catch (NumberFormatException ex) {
            }
        }
        double[] d = new double[values.size()];
        for (int i = 0; i < d.length; i++) {
            d[i] = values.get(i);
        }
        // Sorting means the order typed does not matter; duplicates are kept.
        Arrays.sort(d);
        return d;
    }

    private void setFields() {
        StringBuilder sb = new StringBuilder();
        if (_scaleDefinition != null) {
            // Each value is written in Double's own text form, so 2 shows as 2.0.
            for (double d : _scaleDefinition.getExplicitScale()) {
                sb.append(d).append("\n");
            }
            jComboBoxExceedanceRule.setSelectedItem(_scaleDefinition.getPaletteLevelExceedanceRule());
        }
        jTextAreaValues.setText(sb.toString());
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelValues = new javax.swing.JLabel();
        jScrollPaneValues = new javax.swing.JScrollPane();
        jTextAreaValues = new javax.swing.JTextArea();
        jLabelExceedanceRule = new javax.swing.JLabel();
        jComboBoxExceedanceRule = new javax.swing.JComboBox<IScaleDefinition.PaletteLevelExceedanceRule>();

        jLabelValues.setText("Scale values (one per line, ascending):");
        jTextAreaValues.setColumns(20);
        jTextAreaValues.setRows(8);
        jScrollPaneValues.setViewportView(jTextAreaValues);
        jLabelExceedanceRule.setText("Levels beyond palette:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelValues)
                .addComponent(jScrollPaneValues, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabelExceedanceRule)
                    .addComponent(jComboBoxExceedanceRule, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(jLabelValues)
                .addComponent(jScrollPaneValues, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelExceedanceRule)
                    .addComponent(jComboBoxExceedanceRule, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }

    // Variables declaration
    private javax.swing.JComboBox<IScaleDefinition.PaletteLevelExceedanceRule> jComboBoxExceedanceRule;
    private javax.swing.JLabel jLabelExceedanceRule;
    private javax.swing.JLabel jLabelValues;
    private javax.swing.JScrollPane jScrollPaneValues;
    private javax.swing.JTextArea jTextAreaValues;
    // End of variables declaration
}
