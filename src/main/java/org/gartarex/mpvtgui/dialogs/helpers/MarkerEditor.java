/*
 * A Swing panel that edits how a plot marker is drawn: whether its outline and fill are drawn, the
 * outline and fill colors, the symbol type and the size. Each user action runs a private handler
 * that fires a property change named by one of the public constants, with a null old value, so any
 * registered listener learns of every change. Colors are held in fields, while the other values
 * live directly in their components. setVisualCues recomputes which controls are enabled whenever
 * the panel's enabled state or either checkbox changes.
 */
package org.gartarex.mpvtgui.dialogs.helpers;

import hec.gfx2d.G2dSymbolRenderer;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import rma.util.RmaSymbol;

/**
 * Helper class for GUI code for event dialogs for editing marker values.
 *
 */
public class MarkerEditor extends JPanel {

    // events that get fired by this class
    public static final String DRAW_MARKER_CHANGED = "drawMarkerOutlineChanged";
    /**
     * These names are the property names passed to firePropertyChange; since every event passes
     * null as the old value, a non-null new value is always delivered to listeners.
     */
    public static final String FILL_MARKER_CHANGED = "fillMarkerOutlineChanged";
    public static final String MARKER_FILL_COLOR_CHANGED = "markerFillColorChanged";
    public static final String MARKER_OUTLINE_COLOR_CHANGED = "markerOutlineColorChanged";
    public static final String MARKER_TYPE_CHANGED = "markerTypeChanged";
    public static final String MARKER_SIZE_CHANGED = "markerSizeChanged";

    // local storage of marker fill color
    Color _markerFillColor = Color.BLACK; // color chooser button default

    // local storage of marker outline color
    Color _markerOutlineColor = Color.BLACK; // color chooser button default

    // color chooser instance
    JColorChooser _colorChooser = null;

    /**
     * Constructor
     */
    public MarkerEditor() {
        // initComponents must run first because it creates the combo box that the following lines
        // give a model and renderer.
        super();
        initComponents();

        // create combo box list of marker types
        Integer[] symbolTypes = new Integer[RmaSymbol.numSymbols()];
        // Fills the list with symbol indices 0 to numSymbols()-1; for example, a count of 5 gives
        // the items 0, 1, 2, 3, 4.
        for (int i = 0; i < RmaSymbol.numSymbols(); i++) {
            symbolTypes[i] = i;  // java.lang.Integer uses autoboxing to create Integer objects
        }

        // Each combo item is the Integer index itself, which is why getMarkerType can cast the
        // selection straight back to Integer.
        DefaultComboBoxModel model = new DefaultComboBoxModel(symbolTypes);
        jComboBoxMarkerType.setModel(model);
        // The renderer draws each index as its symbol in black outline and fill rather than as a
        // number.
        jComboBoxMarkerType.setRenderer(new G2dSymbolRenderer(Color.black, Color.black));

        // Both checkboxes start unselected, so this leaves the color buttons, type and size
        // controls disabled until a box is checked.
        setVisualCues();
    }

    /**
     * Override JComponent's setEnabled to also set visual cues on components.
     *
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The superclass call must come first so that isEnabled() inside setVisualCues reads the
        // new state.
        super.setEnabled(enabled);

        // adjust enabled state of components
        setVisualCues();
    }

    /**
     * Method to adjust the enabled state of the components in this panel
     */
    public void setVisualCues() {
        // Sets every child to the panel's own state, then the lines below disable some children
        // again based on the checkboxes.
        Util.cascadeEnableChildComponents(this, isEnabled());  // start at root component
        if (!isEnabled()) {
            // component is disabled, no more checking to be done
            return;
        }

        // re-enable some components based on other selections
        jButtonSelectMarkerOutlineColor.setEnabled(jCheckBoxDrawMarker.isSelected());
        // Each color button follows its own checkbox, while the type and size controls stay usable
        // if either checkbox is selected; the non-short-circuit | gives the same result as ||
        // here.
        jButtonSelectMarkerFillColor.setEnabled(jCheckBoxFillMarker.isSelected());
        jLabelMarkerType.setEnabled(jCheckBoxDrawMarker.isSelected() | jCheckBoxFillMarker.isSelected());
        jComboBoxMarkerType.setEnabled(jCheckBoxDrawMarker.isSelected() | jCheckBoxFillMarker.isSelected());
        jLabelMarkerSize.setEnabled(jCheckBoxDrawMarker.isSelected() | jCheckBoxFillMarker.isSelected());
        jSpinnerMarkerSize.setEnabled(jCheckBoxDrawMarker.isSelected() | jCheckBoxFillMarker.isSelected());
    }

    /**
     * Creates the components, wires their listeners and lays them out.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    // Generated code - called from constructor to initialize form
    private void initComponents() {

        // Creates every component field before any listener or layout refers to it.
        jCheckBoxDrawMarker = new javax.swing.JCheckBox();
        jButtonSelectMarkerOutlineColor = new javax.swing.JButton();
        jCheckBoxFillMarker = new javax.swing.JCheckBox();
        jButtonSelectMarkerFillColor = new javax.swing.JButton();
        jLabelMarkerType = new javax.swing.JLabel();
        jComboBoxMarkerType = new javax.swing.JComboBox();
        jLabelMarkerSize = new javax.swing.JLabel();
        jSpinnerMarkerSize = new javax.swing.JSpinner();

        jCheckBoxDrawMarker.setText("Draw Marker");
        jCheckBoxDrawMarker.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxDrawMarkerActionPerformed(evt);
            }
        });

        jButtonSelectMarkerOutlineColor.setText("Color...");
        jButtonSelectMarkerOutlineColor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectMarkerOutlineColorActionPerformed(evt);
            }
        });

        jCheckBoxFillMarker.setText("Fill Marker");
        jCheckBoxFillMarker.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxFillMarkerActionPerformed(evt);
            }
        });

        jButtonSelectMarkerFillColor.setText("Color...");
        jButtonSelectMarkerFillColor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectMarkerFillColorActionPerformed(evt);
            }
        });

        jLabelMarkerType.setText("MarkerType:");

        jComboBoxMarkerType.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxMarkerTypeActionPerformed(evt);
            }
        });

        jLabelMarkerSize.setText("Size:");

        // The size spinner starts at 1, has a minimum of 1, no maximum and a step of 1, so its
        // value is always an Integer of at least 1.
        jSpinnerMarkerSize.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        jSpinnerMarkerSize.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerMarkerSizeStateChanged(evt);
            }
        });

        // In the vertical layout, the draw row sits at the top, overlapping the 30-pixel gap, then
        // come the fill row and the type and size row. The type row is indented 21 pixels, the
        // combo box is fixed at 68 pixels wide and the spinner at 43.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxDrawMarker)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSelectMarkerOutlineColor))
                .addGroup(layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jLabelMarkerType)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxMarkerType, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)
                        .addComponent(jLabelMarkerSize)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerMarkerSize, javax.swing.GroupLayout.PREFERRED_SIZE, 43, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxFillMarker)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonSelectMarkerFillColor))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(30, 30, 30)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jCheckBoxFillMarker)
                                .addComponent(jButtonSelectMarkerFillColor))
                        .addGap(9, 9, 9)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelMarkerType)
                                .addComponent(jComboBoxMarkerType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jSpinnerMarkerSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelMarkerSize)))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jCheckBoxDrawMarker)
                        .addComponent(jButtonSelectMarkerOutlineColor))
        );
    }// </editor-fold>                        

    /**
     * The enabled states are refreshed before the event fires, so a listener that reads the panel
     * sees controls that already match the new checkbox value.
     */
    private void jCheckBoxDrawMarkerActionPerformed(java.awt.event.ActionEvent evt) {
        setVisualCues();
        // The boolean is autoboxed to Boolean as the event's new value.
        firePropertyChange(DRAW_MARKER_CHANGED, null, jCheckBoxDrawMarker.isSelected());
    }

    private void jCheckBoxFillMarkerActionPerformed(java.awt.event.ActionEvent evt) {
        setVisualCues();
        firePropertyChange(FILL_MARKER_CHANGED, null, jCheckBoxFillMarker.isSelected());
    }

    /**
     * The shared chooser is first set to the stored fill color so the dialog opens on the current
     * choice.
     */
    private void jButtonSelectMarkerFillColorActionPerformed(java.awt.event.ActionEvent evt) {
        JColorChooser cc = getColorChooser();
        cc.setColor(_markerFillColor);
        boolean okPressed = Util.showColorChooser(this, cc);
        Color newColor = cc.getColor();
        // The color is adopted, and the event fired, only when the dialog was confirmed and the
        // color actually differs; for example, picking the same black again changes nothing and
        // fires nothing.
        if (okPressed && !newColor.equals(_markerFillColor)) {
            _markerFillColor = newColor;
            firePropertyChange(MARKER_FILL_COLOR_CHANGED, null, _markerFillColor);
        }
    }

    /**
     * JComboBox also fires this action when setSelectedItem changes the selection from code, so
     * setMarkerType raises this event too.
     */
    private void jComboBoxMarkerTypeActionPerformed(java.awt.event.ActionEvent evt) {
        firePropertyChange(MARKER_TYPE_CHANGED, null, jComboBoxMarkerType.getSelectedItem());
    }

    /**
     * The spinner fires a change event for programmatic setValue calls that change the value as
     * well, so setMarkerSize also raises this event.
     */
    private void jSpinnerMarkerSizeStateChanged(javax.swing.event.ChangeEvent evt) {
        firePropertyChange(MARKER_SIZE_CHANGED, null, jSpinnerMarkerSize.getValue());
    }

    /**
     * Mirrors the fill-color handler but reads and updates the outline color field.
     */
    private void jButtonSelectMarkerOutlineColorActionPerformed(java.awt.event.ActionEvent evt) {
        JColorChooser cc = getColorChooser();
        cc.setColor(_markerOutlineColor);
        boolean okPressed = Util.showColorChooser(this, cc);
        Color newColor = cc.getColor();
        if (okPressed && !newColor.equals(_markerOutlineColor)) {
            _markerOutlineColor = newColor;
            firePropertyChange(MARKER_OUTLINE_COLOR_CHANGED, null, _markerOutlineColor);
        }
    }

    // getters and setters
    public Color getMarkerFillColor() {
        return _markerFillColor;
    }

    /**
     * The color setters only store the value; they fire no event and update no component.
     */
    public void setMarkerFillColor(Color color) {
        _markerFillColor = color;
    }

    public Color getMarkerOutlineColor() {
        return _markerOutlineColor;
    }

    public void setMarkerOutlineColor(Color color) {
        _markerOutlineColor = color;
    }

    public boolean isDrawMarker() {
        return jCheckBoxDrawMarker.isSelected();
    }

    /**
     * setSelected does not trigger the checkbox ActionListener, so neither setDrawMarker nor
     * setFillMarker fires an event or refreshes the enabled states; call setVisualCues after
     * changing them from code.
     */
    public void setDrawMarker(boolean selected) {
        jCheckBoxDrawMarker.setSelected(selected);
    }

    public boolean isFillMarker() {
        return jCheckBoxFillMarker.isSelected();
    }

    public void setFillMarker(boolean selected) {
        jCheckBoxFillMarker.setSelected(selected);
    }

    public int getMarkerType() {
        // The selected item is an Integer symbol index; if there is no selection, unboxing the
        // null throws a NullPointerException.
        return (Integer) jComboBoxMarkerType.getSelectedItem();
    }

    public void setMarkerType(int markerType) {
        // The int is autoboxed and matched by equals against the model's Integers; a value outside
        // 0 to numSymbols()-1 is not in the non-editable list, so the selection stays as it was.
        jComboBoxMarkerType.setSelectedItem(markerType);
    }
    public int getMarkerSize() {
        return (Integer) jSpinnerMarkerSize.getValue();
    }

    public void setMarkerSize(int markerSize) {
        // A value below the spinner model's minimum of 1 makes the model throw an
        // IllegalArgumentException.
        jSpinnerMarkerSize.setValue(markerSize);
    }

    private JColorChooser getColorChooser() {
        // The chooser is created on the first color click and then reused by both color buttons,
        // so it remembers its state between dialogs.
        if (_colorChooser == null) {
            _colorChooser = new JColorChooser();
        }
        return _colorChooser;
    }
    // Variables declaration - do not modify                     
    private javax.swing.JButton jButtonSelectMarkerFillColor;
    /**
     * All of these component fields are assigned in initComponents, and the public methods assume
     * that has already run.
     */
    private javax.swing.JButton jButtonSelectMarkerOutlineColor;
    private javax.swing.JCheckBox jCheckBoxDrawMarker;
    private javax.swing.JCheckBox jCheckBoxFillMarker;
    private javax.swing.JComboBox jComboBoxMarkerType;
    private javax.swing.JLabel jLabelMarkerSize;
    private javax.swing.JLabel jLabelMarkerType;
    private javax.swing.JSpinner jSpinnerMarkerSize;
    // End of variables declaration                   

}
