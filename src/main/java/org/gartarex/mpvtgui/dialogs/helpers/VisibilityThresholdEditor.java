/*
 * Provides a panel with two numeric spinners for a low and a high visibility threshold. Each
 * threshold is checked against the other and against configurable allowed bounds. Each spinner's
 * text field gets an InputVerifier that tints the field with _errorColor and sets an explanatory
 * tooltip on failure, or restores the saved background when the value passes. Every spinner change
 * pushes the new value into its field, reruns that field's verifier and fires a property change,
 * so listeners hear of every value, valid or not. Callers read and set the thresholds and the
 * allowed range through plain accessors.
 */
package org.gartarex.mpvtgui.dialogs.helpers;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;

public class VisibilityThresholdEditor extends JPanel {

    /**
     * These are the property names fired on this panel. The new value is the spinner's value and
     * the old value is always null, so PropertyChangeSupport delivers every change even when a
     * value repeats.
     */
    public static final String MIN_THRESHOLD_PROPERTY_CHANGED = "minThresholdChanged";
    public static final String MAX_THRESHOLD_PROPERTY_CHANGED = "maxThresholdChanged";
    /**
     * These bounds are used only by the verifiers, because the spinner models are unbounded:
     * out-of-range values are flagged, not prevented. Changing a bound does not recheck either
     * field until the next spinner change or verification.
     */
    private double _minValueAllowed = 0;
    private double _maxValueAllowed = Double.MAX_VALUE;
    /**
     * The normal field background, read in the constructor after initComponents and used to
     * restore either field once its value passes.
     */
    private Color _spinnerColor;
    private Color _errorColor = new Color(255, 170, 170);
    // Variables declaration here
    private javax.swing.JLabel jLabelHiThresh;
    private javax.swing.JLabel jLabelLoThresh;
    private javax.swing.JSpinner jSpinnerHiVisibilityThresh;
    private javax.swing.JSpinner jSpinnerLoVisibilityThresh;

    public VisibilityThresholdEditor() {
        // Must run first, so that both spinners and their default editors exist before verifiers
        // are attached and the background is read.
        initComponents();
        ((JSpinner.DefaultEditor) jSpinnerLoVisibilityThresh.getEditor()).getTextField().setInputVerifier(new MinValueVerifier());
        ((JSpinner.DefaultEditor) jSpinnerHiVisibilityThresh.getEditor()).getTextField().setInputVerifier(new MaxValueVerifier());
        _spinnerColor = ((JSpinner.DefaultEditor) jSpinnerHiVisibilityThresh.getEditor()).getTextField().getBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Swing's setEnabled does not reach child components, so every descendant is switched
        // explicitly.
        super.setEnabled(enabled);
        Util.cascadeEnableChildComponents(this, enabled);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabelLoThresh = new javax.swing.JLabel();
        jSpinnerLoVisibilityThresh = new javax.swing.JSpinner();
        jLabelHiThresh = new javax.swing.JLabel();
        jSpinnerHiVisibilityThresh = new javax.swing.JSpinner();

        jLabelLoThresh.setText("Low:");

        // No minimum or maximum is set: the model accepts any Double, starts at 0.0 and steps by
        // 1.0 on arrow clicks.
        jSpinnerLoVisibilityThresh.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), null, null, Double.valueOf(1.0d)));
        jSpinnerLoVisibilityThresh.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerLoVisibilityThreshStateChanged(evt);
            }
        });

        jLabelHiThresh.setText("High:");

        jSpinnerHiVisibilityThresh.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), null, null, Double.valueOf(1.0d)));
        jSpinnerHiVisibilityThresh.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerHiVisibilityThreshStateChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Each label sits before its spinner on its own row, and both spinners stretch to fill the
        // remaining width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabelLoThresh)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jSpinnerLoVisibilityThresh, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabelHiThresh)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jSpinnerHiVisibilityThresh, GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)))
                        .addGap(0, 0, 0))
        );
        // The low row centres its label and spinner vertically, while the high row aligns them on
        // the text baseline.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(jLabelLoThresh)
                                .addComponent(jSpinnerLoVisibilityThresh, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelHiThresh)
                                .addComponent(jSpinnerHiVisibilityThresh, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        )
        );
    }

    private void jSpinnerLoVisibilityThreshStateChanged(javax.swing.event.ChangeEvent evt) {
        JFormattedTextField t = ((JSpinner.DefaultEditor) jSpinnerLoVisibilityThresh.getEditor()).getTextField();
        // This listener runs before the editor's own, so the field is given the new value before
        // the verifier reads its text.
        t.setValue(jSpinnerLoVisibilityThresh.getValue());
        // Only this field is rechecked; the high field keeps its earlier tint even though its
        // check depends on the low value.
        t.getInputVerifier().verify(t);
        // Fired whether or not verification passed.
        firePropertyChange(MIN_THRESHOLD_PROPERTY_CHANGED, null, jSpinnerLoVisibilityThresh.getValue());
    }

    /**
     * Same sequence as the low spinner's handler, applied to the high field and
     * MAX_THRESHOLD_PROPERTY_CHANGED.
     */
    private void jSpinnerHiVisibilityThreshStateChanged(javax.swing.event.ChangeEvent evt) {
        JFormattedTextField t = ((JSpinner.DefaultEditor) jSpinnerHiVisibilityThresh.getEditor()).getTextField();
        t.setValue(jSpinnerHiVisibilityThresh.getValue());
        t.getInputVerifier().verify(t);
        firePropertyChange(MAX_THRESHOLD_PROPERTY_CHANGED, null, jSpinnerHiVisibilityThresh.getValue());
    }

    public double getMinValueAllowed() {
        return _minValueAllowed;
    }

    public void setMinValueAllowed(double minValueAllowed) {
        _minValueAllowed = minValueAllowed;
    }

    public double getMaxValueAllowed() {
        return _maxValueAllowed;
    }

    public void setMaxValueAllowed(double maxValueAllowed) {
        _maxValueAllowed = maxValueAllowed;
    }

    /**
     * The model was created with Double values, and the setters box a double, so the value is cast
     * straight to Double.
     */
    public double getMinValue() {
        return (Double) jSpinnerLoVisibilityThresh.getValue();
    }

    /**
     * A different value fires the spinner's change listener, which rechecks the field and fires
     * MIN_THRESHOLD_PROPERTY_CHANGED; setting the current value fires nothing.
     */
    public void setMinValue(double minValue) {
        jSpinnerLoVisibilityThresh.setValue(minValue);
    }

    public double getMaxValue() {
        return (Double) jSpinnerHiVisibilityThresh.getValue();
    }

    public void setMaxValue(double maxValue) {
        jSpinnerHiVisibilityThresh.setValue(maxValue);
    }

    /**
     * Swing also calls verify when focus tries to leave the low field, and a false result keeps
     * focus there.
     */
    protected class MinValueVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            boolean retval = true;
            input.setToolTipText(null);
            try {
                if (input instanceof JFormattedTextField) {
                    // Parses the raw text with the default locale's number format; text that is
                    // not a number throws and ends in the catch block as invalid.
                    double value = NumberFormat.getInstance().parse(((JFormattedTextField) input).getText()).doubleValue();
                    double max = (Double) jSpinnerHiVisibilityThresh.getValue();
                    // The low value must be strictly below the current high value. Example: with
                    // high 10, a low of 10 fails and a low of 9.5 passes.
                    if (value >= max) {
                        input.setToolTipText("Cannot be greater than or equal to the specified maximum (" + max + ")");
                        retval = false;
                    }
                    // Checked second, so when both checks fail this tooltip replaces the one
                    // above. Example: with allowed minimum 0, high -5 and low -3 fail both checks
                    // and show only this message.
                    if (value < getMinValueAllowed()) {
                        input.setToolTipText("Cannot be less than " + getMinValueAllowed());
                        retval = false;
                    }
                }
            } catch (Exception ex) {
                input.setToolTipText("Value is invalid: " + ex.getMessage());
                retval = false;

            }
            // The colour is applied on every call, so a field that becomes valid again returns to
            // its normal background.
            if (!retval) {
                input.setBackground(_errorColor);
            } else {
                input.setBackground(_spinnerColor);
            }
            return retval;
        }
    }

    /**
     * Checks the high field the way MinValueVerifier checks the low one, comparing against the low
     * spinner and the allowed maximum.
     */
    protected class MaxValueVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            boolean retval = true;
            input.setToolTipText(null);
            try {
                if (input instanceof JFormattedTextField) {
                    double value = NumberFormat.getInstance().parse(((JFormattedTextField) input).getText()).doubleValue();
                    double min = (Double) jSpinnerLoVisibilityThresh.getValue();
                    // A high value of exactly 0 skips the comparison with the low value. Example:
                    // with low 5, a high of 0 passes while highs of 3 and 5 fail.
                    if ((value <= min) && (value != 0)) {
                        input.setToolTipText("Cannot be less than or equal to the specified minimum(" + min + ")");
                        retval = false;
                    }
                    // Checked second, so this tooltip replaces the one above when both checks
                    // fail.
                    if (value > getMaxValueAllowed()) {
                        input.setToolTipText("Cannot be greater than " + getMaxValueAllowed());
                        retval = false;
                    }

                }
            } catch (Exception ex) {
                input.setToolTipText("Value is invalid: " + ex.getMessage());
                retval = false;

            }
            if (!retval) {
                input.setBackground(_errorColor);
            } else {
                input.setBackground(_spinnerColor);
            }
            return retval;
        }
    }
}
