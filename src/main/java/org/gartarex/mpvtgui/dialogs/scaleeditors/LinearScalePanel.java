/*
 * Shows the minimum, maximum and interval of a linear scale, each with a compute-from-data
 * checkbox, plus the exceedance rule, and writes them back into the definition object it was
 * handed. setScaleDefinition copies the stored values into the fields; getScaleDefinition copies
 * the fields back and then rewrites them from the definition, so text that failed to parse is
 * replaced by the kept value. setVisualCues runs after each copy and on every checkbox click. The
 * instanceof test also admits subclasses of the linear definition.
 */
package org.gartarex.mpvtgui.dialogs.scaleeditors;

import javax.swing.DefaultComboBoxModel;

import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.LinearScaleDefinition;

/**
 * Edits a linear scale definition: the minimum, maximum and interval, each either given or
 * computed from the data, and the rule for levels beyond the palette. The definition is edited in
 * place when getScaleDefinition is called.
 */
public class LinearScalePanel extends javax.swing.JPanel implements IScaleEditorHelper {

    /**
     * Null when no linear definition is set; then getScaleDefinition returns null and only the
     * text fields are cleared.
     */
    private LinearScaleDefinition _scaleDefinition = null;

    /**
     * Creates new form LinearScalePanel
     */
    public LinearScalePanel() {
        initComponents();
        jComboBoxExceedanceRule.setModel(new DefaultComboBoxModel<IScaleDefinition.PaletteLevelExceedanceRule>(
                IScaleDefinition.PaletteLevelExceedanceRule.values()));
        // Runs once here so the fields start enabled or disabled to match the initial checkbox
        // states before any definition is set.
        setVisualCues();
    }

    /**
     * Text of the label in front of the interval field.
     */
    protected String getIntervalLabel() {
        // Called from initComponents while the superclass constructor runs, so an override
        // executes before the subclass's own fields are initialised and must not read them.
        return "Interval:";
    }

    @Override
    public IScaleDefinition getScaleDefinition() {
        if (_scaleDefinition == null) {
            return null;
        }
        // The flags are stored even when the matching field is disabled, and the defined values
        // below are stored regardless of the flags, so a value typed earlier survives switching to
        // computed.
        _scaleDefinition.setAutoComputeMin(jCheckBoxAutoMin.isSelected());
        _scaleDefinition.setAutoComputeMax(jCheckBoxAutoMax.isSelected());
        _scaleDefinition.setAutoComputeInterval(jCheckBoxAutoInterval.isSelected());
        // A field that does not hold a number keeps the value the definition already has.
        _scaleDefinition.setDefinedMin(parse(jTextFieldMin.getText(), _scaleDefinition.getDefinedMin()));
        // Example: a max field holding "ten" keeps the stored maximum, while " 10 " is trimmed and
        // stored as 10.0.
        _scaleDefinition.setDefinedMax(parse(jTextFieldMax.getText(), _scaleDefinition.getDefinedMax()));
        _scaleDefinition.setDefinedInterval(parse(jTextFieldInterval.getText(), _scaleDefinition.getDefinedInterval()));
        // With no selection the stored rule is kept.
        if (jComboBoxExceedanceRule.getSelectedItem() != null) {
            _scaleDefinition.setPaletteLevelExceedanceRule(
                    (IScaleDefinition.PaletteLevelExceedanceRule) jComboBoxExceedanceRule.getSelectedItem());
        }
        // Put the stored values back so the fields show what was kept.
        setFields();
        // Returns the same object that was set, now edited, not a new definition.
        return _scaleDefinition;
    }

    @Override
    public void setScaleDefinition(IScaleDefinition scaleDefinition) {
        // A definition of another kind leaves the panel empty.
        _scaleDefinition = (scaleDefinition instanceof LinearScaleDefinition) ? (LinearScaleDefinition) scaleDefinition : null;
        setFields();
    }

    private void setFields() {
        // Only the text fields are cleared; the checkboxes and combo box keep whatever the
        // previous definition left.
        if (_scaleDefinition == null) {
            jTextFieldMin.setText("");
            jTextFieldMax.setText("");
            jTextFieldInterval.setText("");
        } else {
            jCheckBoxAutoMin.setSelected(_scaleDefinition.isAutoComputeMin());
            jCheckBoxAutoMax.setSelected(_scaleDefinition.isAutoComputeMax());
            jCheckBoxAutoInterval.setSelected(_scaleDefinition.isAutoComputeInterval());
            // Double.toString writes 5 as 5.0 and small values in exponent form, such as 1.0E-4,
            // which parse reads back unchanged.
            jTextFieldMin.setText(Double.toString(_scaleDefinition.getDefinedMin()));
            jTextFieldMax.setText(Double.toString(_scaleDefinition.getDefinedMax()));
            jTextFieldInterval.setText(Double.toString(_scaleDefinition.getDefinedInterval()));
            jComboBoxExceedanceRule.setSelectedItem(_scaleDefinition.getPaletteLevelExceedanceRule());
        }
        // Must follow the checkbox updates, since setSelected does not fire the action listeners
        // that otherwise refresh the cues.
        setVisualCues();
    }

    private static double parse(String text, double fallback) {
        try {
            // trim throws on null text; catching Exception rather than only NumberFormatException
            // sends that case to the fallback too.
            return Double.parseDouble(text.trim());
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * A value field is editable only while its auto checkbox is clear.
     */
    private void setVisualCues() {
        // Example: with the panel enabled and Compute from data ticked for the minimum, only the
        // minimum field is disabled; with the panel itself disabled, all three fields are disabled
        // whatever the boxes show.
        jTextFieldMin.setEnabled(isEnabled() && !jCheckBoxAutoMin.isSelected());
        jTextFieldMax.setEnabled(isEnabled() && !jCheckBoxAutoMax.isSelected());
        jTextFieldInterval.setEnabled(isEnabled() && !jCheckBoxAutoInterval.isSelected());
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelMin = new javax.swing.JLabel();
        jLabelMax = new javax.swing.JLabel();
        jLabelInterval = new javax.swing.JLabel();
        jLabelExceedanceRule = new javax.swing.JLabel();
        jTextFieldMin = new javax.swing.JTextField();
        jTextFieldMax = new javax.swing.JTextField();
        jTextFieldInterval = new javax.swing.JTextField();
        jCheckBoxAutoMin = new javax.swing.JCheckBox();
        jCheckBoxAutoMax = new javax.swing.JCheckBox();
        jCheckBoxAutoInterval = new javax.swing.JCheckBox();
        jComboBoxExceedanceRule = new javax.swing.JComboBox<IScaleDefinition.PaletteLevelExceedanceRule>();

        jLabelMin.setText("Minimum:");
        jLabelMax.setText("Maximum:");
        // getIntervalLabel is read here, which is how LogScalePanel gets its own label.
        jLabelInterval.setText(getIntervalLabel());
        jLabelExceedanceRule.setText("Levels beyond palette:");

        // One listener serves all three checkboxes; it recomputes every field rather than only the
        // one clicked.
        java.awt.event.ActionListener cues = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisualCues();
            }
        };
        jCheckBoxAutoMin.setText("Compute from data");
        jCheckBoxAutoMin.addActionListener(cues);
        jCheckBoxAutoMax.setText("Compute from data");
        jCheckBoxAutoMax.addActionListener(cues);
        jCheckBoxAutoInterval.setText("Compute from data");
        jCheckBoxAutoInterval.addActionListener(cues);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Labels form a right-aligned column; each field shares a row with its checkbox and
        // stretches with the panel width.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelMin)
                    .addComponent(jLabelMax)
                    .addComponent(jLabelInterval)
                    .addComponent(jLabelExceedanceRule))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextFieldMin, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                        .addComponent(jCheckBoxAutoMin))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextFieldMax, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                        .addComponent(jCheckBoxAutoMax))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextFieldInterval, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                        .addComponent(jCheckBoxAutoInterval))
                    .addComponent(jComboBoxExceedanceRule, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMin)
                    .addComponent(jTextFieldMin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxAutoMin))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMax)
                    .addComponent(jTextFieldMax, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxAutoMax))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelInterval)
                    .addComponent(jTextFieldInterval, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxAutoInterval))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelExceedanceRule)
                    .addComponent(jComboBoxExceedanceRule, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    // Variables declaration
    private javax.swing.JCheckBox jCheckBoxAutoInterval;
    private javax.swing.JCheckBox jCheckBoxAutoMax;
    private javax.swing.JCheckBox jCheckBoxAutoMin;
    /**
     * Created empty by initComponents and filled with the rule constants by the constructor.
     */
    private javax.swing.JComboBox<IScaleDefinition.PaletteLevelExceedanceRule> jComboBoxExceedanceRule;
    private javax.swing.JLabel jLabelExceedanceRule;
    private javax.swing.JLabel jLabelInterval;
    private javax.swing.JLabel jLabelMax;
    private javax.swing.JLabel jLabelMin;
    private javax.swing.JTextField jTextFieldInterval;
    private javax.swing.JTextField jTextFieldMax;
    private javax.swing.JTextField jTextFieldMin;
    // End of variables declaration
}
