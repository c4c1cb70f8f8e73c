/*
 * Swing panel that shows one point attribute's settings and writes each user edit straight back
 * into that attribute. Assigning an attribute, through the constructor or setAttribute, copies its
 * values into the checkboxes and the child font, marker and threshold editors, then recomputes
 * which controls are enabled. Events from the child editors are matched by property name to the
 * attribute setter they belong to, and every handler ends by calling attributeChanged, which
 * announces the edit as an "attributeChanged" property change. That announcement is muted while
 * the controls are being filled from the attribute.
 */
package org.gartarex.mpvtgui.dialogs.attributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtgui.dialogs.helpers.FontEditor;
import org.gartarex.mpvtgui.dialogs.helpers.MarkerEditor;
import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtgui.dialogs.helpers.VisibilityThresholdEditor;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.attribute.PointAttribute;

/**
 * Editor panel for editing Point Attribute Definitions. Changes made in the panel are written to the
 * assigned attribute and announced with an "attributeChanged" property change event.
 * <p/>
 * Assigned Attributes must be a PointAttribute.
 */
public class PointEditor extends JPanel implements IAttributeEditorPanel {

    /**
     * True only while setUIFromAttributeValues is copying attribute values into the controls.
     * While it is set, handlers reached from those programmatic updates still write to the
     * attribute, but attributeChanged fires nothing.
     */
    private boolean _initializing = false;

    /**
     * The instance every handler writes into, not a copy. While it is null, setVisualCues disables
     * every control.
     */
    private PointAttribute _pointAttribute = null;

    /**
     * Decides whether the threshold label and editor may be enabled; it only matters when the rest
     * of the panel is enabled and the display box is checked.
     */
    private boolean _useVisibilityThresholds = false;

    /**
     * Starts with no attribute and thresholds allowed, so the panel stays fully disabled until
     * setAttribute supplies one.
     */
    public PointEditor() {
        this(null, true);
    }

    public PointEditor(PointAttribute attrib, boolean enableVisibilityThresholds) {
        // This must run first, because the two calls below use the child components, which stay
        // null until they are created here.
        initComponents();
        _pointAttribute = attrib;
        _useVisibilityThresholds = enableVisibilityThresholds;
        setUIFromAttributeValues();
        setVisualCues();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calling super first matters, because setVisualCues reads isEnabled() and must see the
        // new state.
        super.setEnabled(enabled);
        setVisualCues();
    }

    /**
     * Copies every attribute value into the controls. With no attribute it returns at once and
     * leaves the controls as they are.
     */
    private void setUIFromAttributeValues() {
        if (_pointAttribute == null) {
            return;
        }

        try {
            // The guard is raised before any control changes, and finally lowers it even if a
            // setter throws; otherwise every later user edit would be muted.
            _initializing = true;

            jCheckBoxDisplayAttribute.setSelected(_pointAttribute.isVisible());
            jCheckBoxLabelPoint.setSelected(_pointAttribute.isPointLabeled());

            markerEditor.setDrawMarker(_pointAttribute.isMarkerOutlined());
            markerEditor.setFillMarker(_pointAttribute.isMarkerFilled());
            markerEditor.setMarkerType(_pointAttribute.getMarkerType());
            markerEditor.setMarkerSize(_pointAttribute.getMarkerSize());
            markerEditor.setMarkerFillColor(_pointAttribute.getMarkerFillColor());
            markerEditor.setMarkerOutlineColor(_pointAttribute.getMarkerColor());

            // Negative scales are shown as 0.0, for example a loScale of -1.0 displays 0.0. The
            // attribute itself is not changed by this step.
            visibilityThresholdEditor.setMinValue((_pointAttribute.getLoScale() < 0.0 ? 0.0 : _pointAttribute.getLoScale()));
            visibilityThresholdEditor.setMaxValue((_pointAttribute.getHiScale() < 0.0 ? 0.0 : _pointAttribute.getHiScale()));

            fontEditor.setSelectedFontName(_pointAttribute.getFont());
            fontEditor.setTextPointSize(_pointAttribute.getPointsize());
            fontEditor.setXorText(_pointAttribute.isTextXored());
            fontEditor.setUseTextBackground(_pointAttribute.isTextBackgroundUsed());
            fontEditor.setTextColor(_pointAttribute.getTextColor());
            fontEditor.setTextBackgroundColor(_pointAttribute.getTextBackgroundColor());

        } finally {
            _initializing = false;
        }
    }

    /**
     * Rules are checked in order, and each early return stops the rest: no attribute or a disabled
     * panel disables everything, an unchecked display box leaves only that box usable, and
     * otherwise the finer rules below apply.
     */
    private void setVisualCues() {

        // With no attribute even the display checkbox is disabled, since its handler writes to the
        // attribute. A disabled panel disables every control as well.
        if (_pointAttribute == null || !isEnabled()) {
            Util.cascadeDisableChildComponents(this);
            return;
        }

        if (!jCheckBoxDisplayAttribute.isSelected()) {
            // Disabling everything and then re-enabling the display box keeps it clickable, so the
            // user can switch the attribute back on.
            Util.cascadeDisableChildComponents(this);
            jCheckBoxDisplayAttribute.setEnabled(true);
            return;
        }

        // A blanket enable comes first, and the setEnabled calls after it then narrow it down;
        // moving them above this line would undo their effect.
        Util.cascadeEnableChildComponents(this);

        jLabelVisibilityThresholds.setEnabled(_useVisibilityThresholds);

        // The disabled-panel case has already returned, so isEnabled() is true here, and the
        // marker editor is enabled whenever the display box is checked.
        markerEditor.setEnabled(isEnabled());

        visibilityThresholdEditor.setEnabled(_useVisibilityThresholds);

        // Font settings only apply while the point is labeled, so the font editor follows the
        // label checkbox.
        fontEditor.setEnabled(jCheckBoxLabelPoint.isSelected());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jCheckBoxDisplayAttribute = new JCheckBox();
        jCheckBoxLabelPoint = new JCheckBox();
        jLabelVisibilityThresholds = new JLabel();
        visibilityThresholdEditor = new VisibilityThresholdEditor();
        markerEditor = new MarkerEditor();
        fontEditor = new FontEditor();

        jCheckBoxDisplayAttribute.setText("Display this Attribute Type");
        // The checkboxes report user clicks through action listeners, while the child editors
        // below report through property change events that carry a property name.
        jCheckBoxDisplayAttribute.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxDisplayAttributeActionPerformed(evt);
            }
        });

        jCheckBoxLabelPoint.setText("Label Point");
        jCheckBoxLabelPoint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxLabelPointActionPerformed(evt);
            }
        });

        jLabelVisibilityThresholds.setText("Visibility Thresholds:");

        visibilityThresholdEditor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                visibilityThresholdEditorPropertyChange(evt);
            }
        });

        markerEditor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                markerEditorPropertyChange(evt);
            }
        });

        fontEditor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fontEditorPropertyChange(evt);
            }
        });

        // Top to bottom the order is the display box, the label box, the font editor (indented 21
        // pixels under the label box), the marker editor, then the threshold label and editor.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxDisplayAttribute)
                    .addComponent(jCheckBoxLabelPoint)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelVisibilityThresholds)
                            .addComponent(visibilityThresholdEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(markerEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(fontEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(147, 147, 147))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jCheckBoxDisplayAttribute)
                .addGap(3, 3, 3)
                .addComponent(jCheckBoxLabelPoint)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fontEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(11, 11, 11)
                .addComponent(markerEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabelVisibilityThresholds)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(visibilityThresholdEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(23, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jCheckBoxDisplayAttributeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDisplayAttributeActionPerformed
        // Writes, announces, and then recomputes enabling, because this box gates nearly every
        // other control.
        _pointAttribute.setVisible(jCheckBoxDisplayAttribute.isSelected());
        attributeChanged(_pointAttribute);
        setVisualCues();
    }//GEN-LAST:event_jCheckBoxDisplayAttributeActionPerformed

    private void jCheckBoxLabelPointActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLabelPointActionPerformed
        // setVisualCues runs again because the font editor's enabled state depends on this box.
        _pointAttribute.setPointLabeled(jCheckBoxLabelPoint.isSelected());
        attributeChanged(_pointAttribute);
        setVisualCues();
    }//GEN-LAST:event_jCheckBoxLabelPointActionPerformed

    private void visibilityThresholdEditorPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_visibilityThresholdEditorPropertyChange
        // Only the min and max events write a value, but attributeChanged still runs for any other
        // property name, so an unmatched event is announced with no change made.
        if (evt.getPropertyName().equals("minThresholdChanged")) {
            _pointAttribute.setLoScale(visibilityThresholdEditor.getMinValue());
        } else if (evt.getPropertyName().equals("maxThresholdChanged")) {
            _pointAttribute.setHiScale(visibilityThresholdEditor.getMaxValue());
        }
        attributeChanged(_pointAttribute);
    }//GEN-LAST:event_visibilityThresholdEditorPropertyChange

    private void markerEditorPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_markerEditorPropertyChange
        // Only the outline and fill toggles call setVisualCues again. Colour, size and type
        // changes just write the new value.
        if (evt.getPropertyName().equals("drawMarkerOutlineChanged")) {
            _pointAttribute.setMarkerOutlined(markerEditor.isDrawMarker());
            setVisualCues();
        } else if (evt.getPropertyName().equals("fillMarkerOutlineChanged")) {
            _pointAttribute.setMarkerFilled(markerEditor.isFillMarker());
            setVisualCues();
        } else if (evt.getPropertyName().equals("markerFillColorChanged")) {
            _pointAttribute.setMarkerFillColor(markerEditor.getMarkerFillColor());
        } else if (evt.getPropertyName().equals("markerOutlineColorChanged")) {
            _pointAttribute.setMarkerColor(markerEditor.getMarkerOutlineColor());
        } else if (evt.getPropertyName().equals("markerSizeChanged")) {
            _pointAttribute.setMarkerSize(markerEditor.getMarkerSize());
        } else if (evt.getPropertyName().equals("markerTypeChanged")) {
            _pointAttribute.setMarkerType(markerEditor.getMarkerType());
        }
        attributeChanged(_pointAttribute);
    }//GEN-LAST:event_markerEditorPropertyChange

    private void fontEditorPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_fontEditorPropertyChange
        // Each recognised name copies the matching font editor value into the attribute. As with
        // the other handlers, any event, matched or not, ends in an announcement.
        if (evt.getPropertyName().equals("sizeChanged")) {
            _pointAttribute.setPointsize(fontEditor.getTextPointSize());
        } else if (evt.getPropertyName().equals("nameChanged")) {
            _pointAttribute.setFont(fontEditor.getSelectedFontName());
        } else if (evt.getPropertyName().equals("textColorChanged")) {
            _pointAttribute.setTextColor(fontEditor.getTextColor());
        } else if (evt.getPropertyName().equals("useBackgroundChanged")) {
            _pointAttribute.setTextBackgroundUsed(fontEditor.getUseTextBackground());
        } else if (evt.getPropertyName().equals("backgroundColorChanged")) {
            _pointAttribute.setTextBackgroundColor(fontEditor.getTextBackgroundColor());
        } else if (evt.getPropertyName().equals("xorTextChanged")) {
            _pointAttribute.setTextXored(fontEditor.getXorText());
        }
        attributeChanged(_pointAttribute);
    }//GEN-LAST:event_fontEditorPropertyChange

    @Override
    public void setUseVisibilityThresholds(boolean useVisibilityThresholds) {
        _useVisibilityThresholds = useVisibilityThresholds;
        setVisualCues();
    }

    @Override
    public void attributeChanged(final IAttributeDefinition attrib) {
        // Passing null as the old value means Component.firePropertyChange never treats old and
        // new as equal, so listeners hear every edit, even repeated ones on the same attribute
        // object.
        if (!_initializing) {
            firePropertyChange("attributeChanged", null, attrib);
        }
    }

    @Override
    public void setAttribute(final IAttributeDefinition pointAttribute) {
        // The cast throws ClassCastException for any definition that is not a PointAttribute. A
        // null is accepted: the controls keep their old values and setVisualCues disables them
        // all.
        _pointAttribute = (PointAttribute) pointAttribute;
        // Values must be loaded before setVisualCues, because it reads the display and label
        // checkbox states.
        setUIFromAttributeValues();
        setVisualCues();
    }

    @Override
    public IAttributeDefinition getAttribute() {
        return _pointAttribute;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private FontEditor fontEditor;
    private JCheckBox jCheckBoxDisplayAttribute;
    private JCheckBox jCheckBoxLabelPoint;
    private JLabel jLabelVisibilityThresholds;
    private MarkerEditor markerEditor;
    private VisibilityThresholdEditor visibilityThresholdEditor;
    // End of variables declaration//GEN-END:variables
}
