/*
 * Edits one annotation live, with no apply or cancel step in this panel. The constructor copies
 * the annotation's settings into the controls while _inInit is raised: font, line, fill, sizing,
 * size, text alignment and label. After that, every control's listener writes its change straight
 * back through the IAnnotationCustomizer setters. setVisualCues recomputes which line and fill
 * controls are usable after any change that gates others. The three color buttons share one lazily
 * built JColorChooser. Font edits arrive as named property change events from the font editor and
 * are mapped onto font, text color and background updates.
 */
package org.gartarex.mpvtgui.dialogs.annotation;

import hec.gfx2d.G2dLinePatternRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtutil.util.PrefsHelper;

/**
 * This panel allows the user to customize an annotation. It has a reference to
 * the IAnnotationCustomizer of the annotation together with a
 * reference to an AnnotationCoordinateInfo object that is used when the
 * sizing type changes.
 *
 */
public class AnnotationEditor extends javax.swing.JPanel {

    /**
     * Every handler dereferences this without a check, so it must be set before any user
     * interaction; only the two-argument constructor sets it.
     */
    IAnnotationCustomizer _annotation = null;// the annotation to be customized
    /**
     * Read only by the two sizing-type handlers, which pass it along with the new type; the panel
     * itself never inspects it.
     */
    AnnotationCoordinateInfo _annotationCoordinateInfo = null;
    /**
     * Consulted only by the two object-size spinner handlers; every other handler runs whatever
     * its value.
     */
    boolean _inInit = false; // set to true during initial screen setup to avoid
    // event handlers jumping in
    JColorChooser _colorChooser = null;// created lazily and reused

    /**
     * Builds the controls only: no annotation is bound, no values are copied in, no label listener
     * is attached and setVisualCues is not run. The handlers need _annotation, which this
     * constructor leaves null.
     */
    public AnnotationEditor() {
        initComponents();
    }

    /**
     * Order matters here. _inInit is raised before anything else so the size spinner handlers skip
     * the change events fired while the spinners are filled. Components must exist before values
     * are copied into them. The finally block lowers the flag on every exit path.
     */
    public AnnotationEditor(IAnnotationCustomizer annotation,
        AnnotationCoordinateInfo annotationCoordinateInfo) {
        try {
            _inInit = true;
            _annotation = annotation;
            _annotationCoordinateInfo = annotationCoordinateInfo;
            // initComponents attaches the control listeners, so the spinner setValue calls below
            // already reach their change handlers.
            initComponents();
            // copy the actual values of the annotation into the gui
            fontEditor.setSelectedFontName(_annotation.getFont().getFontName());
            fontEditor.setFontStyle(_annotation.getFont().getStyle());
            fontEditor.setTextPointSize(_annotation.getFont().getSize());
            fontEditor.setTextBackgroundColor(_annotation.getFontBgColor());
            fontEditor.setTextColor(_annotation.getFontTextColor());
            fontEditor.setShowXorControl(false);
            fontEditor.setUseTextBackground(_annotation.isUseFontBg());

            // setSelected raises item and change events but no action event. The
            // ActionListener-based handlers, for checkboxes and radios alike, are therefore not
            // run by this copy.
            jCheckBoxDrawLine.setSelected(_annotation.isDrawLine());
            // The styles are copied into a fresh Vector, which DefaultComboBoxModel keeps as its
            // list. Changes through the model therefore do not reach PrefsHelper.LineStyleValues.
            List<float[]> linestyles
                = (List<float[]>) PrefsHelper.LineStyleValues.clone();
            Vector<float[]> v = new Vector<>();
            v.addAll(linestyles);
            jComboBoxLineStyle.setModel(new DefaultComboBoxModel(v));
            // Items are bare float arrays, whose default toString text says nothing about a
            // pattern, so G2dLinePatternRenderer, given black, renders them instead.
            jComboBoxLineStyle.setRenderer(new G2dLinePatternRenderer(Color.black));
            // Arrays compare by reference, so the current style is found only if the annotation
            // holds one of the very array objects in the list. Otherwise a non-editable JComboBox
            // rejects the selection and keeps the first item, which the new model selected.
            jComboBoxLineStyle.setSelectedItem(
                _annotation.getLineStyle());//assume identity matches
            // Copying the width may fire a change event. The width handler then finds spinner and
            // annotation equal and writes nothing.
            jSpinnerLineWidth.setValue(_annotation.getLineWidth());
            jCheckBoxDrawLineBk.setSelected(_annotation.isDrawLineBg());
            jCheckBoxFillShape.setSelected(_annotation.isLineFilled());

            // Each sizing radio is selected only on an exact enum match, and the button group
            // keeps at most one of them selected.
            jRadioButtonFixedSizing.setSelected(_annotation.getSizingType()
                == IAnnotationCustomizer.SizingType.constantSize);
            jRadioButtonVariableSizing.setSelected(_annotation.getSizingType()
                == IAnnotationCustomizer.SizingType.adjustToZoom);
            // x maps to width and y to height. The double coordinates are cast to int, dropping
            // any fraction, so 120.7 shows as 120, and are boxed as Integer to suit the integer
            // spinner model. Without _inInit, setting the width to 120 while the height spinner
            // still shows 1 would write the half-updated size (120, 1).
            jSpinnerObjectWidth.setValue((int) _annotation.getSizeInScreenCoords()
                .getX());
            jSpinnerObjectHeight.setValue((int) _annotation.getSizeInScreenCoords()
                .getY());

            // The nine radios form a 3x3 grid, and each is selected only when both axes match. For
            // example, horizontal right with vertical center selects the centered right button. A
            // pair that matches none of the nine leaves the whole group unselected.
            jRadioButtonUL.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.left
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.top
            );

            jRadioButtonUC.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.center
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.top
            );

            jRadioButtonUR.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.right
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.top
            );

            jRadioButtonCL.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.left
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.center
            );

            jRadioButtonCC.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.center
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.center
            );

            jRadioButtonCR.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.right
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.center
            );

            jRadioButtonLL.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.left
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.bottom
            );

            jRadioButtonLC.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.center
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.bottom
            );

            jRadioButtonLR.setSelected(
                _annotation.getTextHorizontalAlignment()
                    == IAnnotationCustomizer.TextAlignment.right
                && _annotation.getTextVerticalAlignment()
                    == IAnnotationCustomizer.TextAlignment.bottom
            );

            // The text is set before the listener is attached, so filling the field does not echo
            // the label back into the annotation.
            jTextFieldLabel.setText(_annotation.getLabel());
            // Every insert, removal or attribute change copies the field text into the annotation,
            // so the label follows each keystroke rather than a commit.
            jTextFieldLabel.getDocument().addDocumentListener(
                new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    keepStr(e);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    keepStr(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {

                    keepStr(e);
                }

                // Reads the whole document instead of applying the event's delta, so the result is
                // the same whichever of the three callbacks fired.
                private void keepStr(DocumentEvent e) {

                    try {
                        // Offsets 0 through getLength() lie inside the document, so the catch is
                        // not expected to run. If it did, the annotation would keep its previous
                        // label.
                        _annotation.setLabel(
                            e.getDocument().getText(0, e.getDocument().getLength())
                        );
                    } catch (BadLocationException badLocationException) {
                    }
                }
            }
            );
            // Runs last because the enabled states are derived from checkbox and combo box
            // selections that must already hold the annotation's values.
            setVisualCues();
        } finally {
            _inInit = false;
        }
    }

    /**
     * Changes only which controls are enabled, never annotation values, so a disabled control's
     * setting stays in the annotation. It is called at the end of the constructor and by the four
     * handlers whose controls gate others: draw line, line style, line background and fill shape.
     */
    private void setVisualCues() {
        // _annotation is declared as IAnnotationCustomizer, so this test is true only when it is
        // null. In that case the panel goes to the cascade disable call and nothing else is
        // computed.
        if (_annotation instanceof IAnnotationCustomizer == false) {
            Util.cascadeDisableChildComponents(this);
            return;

        }

        // The cascade enable call runs first, and the dependent controls are then set one by one
        // so their explicit states win. Later rules read earlier results through isEnabled, such
        // as the fill color button reading the fill checkbox, so this order must be kept.
        Util.cascadeEnableChildComponents(this);

        // lines...

        jButtonLineFgColor.setEnabled(jCheckBoxDrawLine.isSelected());
        // Style and width, like the line color button above, are usable only while Draw Line is
        // checked.
        jLabelLineStyle.setEnabled(jCheckBoxDrawLine.isSelected());
        jComboBoxLineStyle.setEnabled(jCheckBoxDrawLine.isSelected());

        jLabelLineWidth.setEnabled(jCheckBoxDrawLine.isSelected());
        jSpinnerLineWidth.setEnabled(jCheckBoxDrawLine.isSelected());

        //fills...

        jButtonFillShapeColor.setEnabled(jCheckBoxFillShape.isEnabled()
            && jCheckBoxFillShape.isSelected());

        // line bg..
        float[] linestyle = (float[]) jComboBoxLineStyle.getSelectedItem();
        // The background checkbox needs both a drawn line and a style that PrefsHelper.isLineSolid
        // reports as not solid. For example, with Draw Line checked and a solid style chosen, the
        // checkbox is disabled.
        jCheckBoxDrawLineBk.setEnabled(jCheckBoxDrawLine.isSelected()
            && PrefsHelper.isLineSolid(linestyle) == false);

        // Must follow the checkbox rule above because it reads that checkbox's fresh enabled
        // state. Unchecking Draw Line disables the checkbox and so this button, even while the
        // checkbox stays selected.
        jButtonLineBkColor.setEnabled(jCheckBoxDrawLineBk.isEnabled()
            && jCheckBoxDrawLineBk.isSelected());

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // These groups make the nine alignment radios, and separately the two sizing radios,
        // mutually exclusive; the radios are added to them further down.
        buttonGroupTextAlign = new javax.swing.ButtonGroup();
        buttonGroupSizingType = new javax.swing.ButtonGroup();
        jCheckBoxDrawLine = new javax.swing.JCheckBox();
        jButtonLineFgColor = new javax.swing.JButton();
        jLabelLineStyle = new javax.swing.JLabel();
        // Created empty; the constructor later installs the float[] model and the renderer.
        jComboBoxLineStyle = new javax.swing.JComboBox<>();
        jLabelLineWidth = new javax.swing.JLabel();
        jSpinnerLineWidth = new javax.swing.JSpinner();
        jCheckBoxDrawLineBk = new javax.swing.JCheckBox();
        jButtonLineBkColor = new javax.swing.JButton();
        jCheckBoxFillShape = new javax.swing.JCheckBox();
        jButtonFillShapeColor = new javax.swing.JButton();
        jLabelSizingType = new javax.swing.JLabel();
        jRadioButtonFixedSizing = new javax.swing.JRadioButton();
        jRadioButtonVariableSizing = new javax.swing.JRadioButton();
        jLabelObjectWidth = new javax.swing.JLabel();
        jSpinnerObjectWidth = new javax.swing.JSpinner();
        jSpinnerObjectHeight = new javax.swing.JSpinner();
        jLabelObjectHeight = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        fontEditor = new org.gartarex.mpvtgui.dialogs.helpers.FontEditor();
        jLabel4 = new javax.swing.JLabel();
        jRadioButtonLR = new javax.swing.JRadioButton();
        jRadioButtonCL = new javax.swing.JRadioButton();
        jRadioButtonCC = new javax.swing.JRadioButton();
        jRadioButtonCR = new javax.swing.JRadioButton();
        jRadioButtonLL = new javax.swing.JRadioButton();
        jTextFieldLabel = new javax.swing.JTextField();
        jRadioButtonUL = new javax.swing.JRadioButton();
        jRadioButtonUC = new javax.swing.JRadioButton();
        jRadioButtonUR = new javax.swing.JRadioButton();
        jRadioButtonLC = new javax.swing.JRadioButton();

        // Each listener only forwards to a named handler method below. Checkboxes, buttons and
        // radios use action events, which setSelected does not raise. The spinners use change
        // events, which a programmatic setValue does raise.
        jCheckBoxDrawLine.setText("Draw Line");
        jCheckBoxDrawLine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxDrawLineActionPerformed(evt);
            }
        });

        jButtonLineFgColor.setText("Color...");
        jButtonLineFgColor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLineFgColorActionPerformed(evt);
            }
        });

        jLabelLineStyle.setText("Line Style:");

        jComboBoxLineStyle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxLineStyleActionPerformed(evt);
            }
        });

        jLabelLineWidth.setText("Width:");

        // Integer model starting at 1 with minimum 1, no maximum and step 1. The arrows and editor
        // stop at 1, and getValue yields an Integer, which the handlers unbox with an (int) cast.
        jSpinnerLineWidth.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        jSpinnerLineWidth.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerLineWidthStateChanged(evt);
            }
        });

        jCheckBoxDrawLineBk.setText("Draw Line Background");
        jCheckBoxDrawLineBk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxDrawLineBkActionPerformed(evt);
            }
        });

        jButtonLineBkColor.setText("Color...");
        jButtonLineBkColor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLineBkColorActionPerformed(evt);
            }
        });

        jCheckBoxFillShape.setText("Fill Shape");
        jCheckBoxFillShape.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxFillShapeActionPerformed(evt);
            }
        });

        jButtonFillShapeColor.setText("Color...");
        jButtonFillShapeColor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFillShapeColorActionPerformed(evt);
            }
        });

        jLabelSizingType.setText("Sizing Type:");

        buttonGroupSizingType.add(jRadioButtonFixedSizing);
        jRadioButtonFixedSizing.setText("fixed");
        jRadioButtonFixedSizing.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFixedSizingActionPerformed(evt);
            }
        });

        buttonGroupSizingType.add(jRadioButtonVariableSizing);
        jRadioButtonVariableSizing.setText("variable");
        jRadioButtonVariableSizing.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonVariableSizingActionPerformed(evt);
            }
        });

        jLabelObjectWidth.setText("Annotation Width:");

        // Same integer model as the line width. Width and height both start at 1 until the
        // constructor copies in the annotation's size.
        jSpinnerObjectWidth.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        jSpinnerObjectWidth.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerObjectWidthStateChanged(evt);
            }
        });

        jSpinnerObjectHeight.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        jSpinnerObjectHeight.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerObjectHeightStateChanged(evt);
            }
        });

        jLabelObjectHeight.setText("Height:");

        // Groups the font editor, label field and alignment grid under one titled border.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Labeling information"));

        // Registered for all property names, so it also receives the component's ordinary
        // bound-property changes; the handler's default branch passes over those.
        fontEditor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                fontEditorPropertyChange(evt);
            }
        });

        jLabel4.setText("Label:");

        // Each alignment radio's caption names its cell. The layout below places the radios by
        // that position, not in the order they are added here.
        buttonGroupTextAlign.add(jRadioButtonLR);
        jRadioButtonLR.setText("lower right");
        jRadioButtonLR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonLRActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonCL);
        jRadioButtonCL.setText("centered left");
        jRadioButtonCL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonCLActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonCC);
        jRadioButtonCC.setText("centered");
        jRadioButtonCC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonCCActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonCR);
        jRadioButtonCR.setText("centered right");
        jRadioButtonCR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonCRActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonLL);
        jRadioButtonLL.setText("lower left");
        jRadioButtonLL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonLLActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonUL);
        jRadioButtonUL.setText("upper left");
        jRadioButtonUL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonULActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonUC);
        jRadioButtonUC.setText("upper centered");
        jRadioButtonUC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonUCActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonUR);
        jRadioButtonUR.setText("upper right");
        jRadioButtonUR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonURActionPerformed(evt);
            }
        });

        buttonGroupTextAlign.add(jRadioButtonLC);
        jRadioButtonLC.setText("lower centered");
        jRadioButtonLC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonLCActionPerformed(evt);
            }
        });

        // Inner layout: font editor on top, then the label row, then three radio columns. Across,
        // the columns read left, centered, right; down, the rows read upper, centered, lower.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(fontEditor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButtonUL)
                                    .addComponent(jRadioButtonCL)
                                    .addComponent(jRadioButtonLL))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButtonUC)
                                    .addComponent(jRadioButtonCC)
                                    .addComponent(jRadioButtonLC))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButtonUR)
                                    .addComponent(jRadioButtonCR)
                                    .addComponent(jRadioButtonLR))
                                .addContainerGap())
                            .addComponent(jTextFieldLabel)))))
        );

        // All nine radios get one shared width so the three columns line up whatever each
        // caption's length.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jRadioButtonCC, jRadioButtonCL, jRadioButtonCR, jRadioButtonLC, jRadioButtonLL, jRadioButtonLR, jRadioButtonUC, jRadioButtonUL, jRadioButtonUR});

        // Each radio row is center-aligned, and the trailing gap can grow without bound, so extra
        // height collects below the grid.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fontEditor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jTextFieldLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jRadioButtonUL)
                    .addComponent(jRadioButtonUC)
                    .addComponent(jRadioButtonUR))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jRadioButtonCL)
                    .addComponent(jRadioButtonCC)
                    .addComponent(jRadioButtonCR))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jRadioButtonLL)
                    .addComponent(jRadioButtonLC)
                    .addComponent(jRadioButtonLR))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Outer layout, top to bottom: sizing type row, width and height row, line row, line
        // background row, fill row, then the labeling panel. The labeling panel is the only part
        // that stretches vertically.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jCheckBoxDrawLine)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonLineFgColor)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jLabelLineStyle)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jComboBoxLineStyle, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jLabelLineWidth)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jSpinnerLineWidth, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jCheckBoxDrawLineBk)
                                        .addGap(18, 18, 18)
                                        .addComponent(jButtonLineBkColor))
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jCheckBoxFillShape)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonFillShapeColor)))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addGap(17, 17, 17))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelSizingType)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonFixedSizing)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonVariableSizing))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelObjectWidth)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jSpinnerObjectWidth, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(17, 17, 17)
                                .addComponent(jLabelObjectHeight)
                                .addGap(18, 18, 18)
                                .addComponent(jSpinnerObjectHeight, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        // Fixed gaps of 14 and 10 separate the size row from the line row and the line row from
        // its background row; the other gaps use preferred spacing.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSizingType)
                    .addComponent(jRadioButtonFixedSizing)
                    .addComponent(jRadioButtonVariableSizing))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelObjectWidth)
                    .addComponent(jSpinnerObjectWidth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerObjectHeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelObjectHeight))
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxDrawLine)
                    .addComponent(jButtonLineFgColor)
                    .addComponent(jLabelLineStyle)
                    .addComponent(jComboBoxLineStyle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLineWidth)
                    .addComponent(jSpinnerLineWidth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxDrawLineBk)
                    .addComponent(jButtonLineBkColor))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxFillShape)
                    .addComponent(jButtonFillShapeColor))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes the flag at once and refreshes enabled states, since the line color, style, width and
     * background controls depend on it.
     */
    private void jCheckBoxDrawLineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDrawLineActionPerformed
        _annotation.setDrawLine(jCheckBoxDrawLine.isSelected());
        setVisualCues();
    }//GEN-LAST:event_jCheckBoxDrawLineActionPerformed

    /**
     * The chooser is shared by all three color buttons, so it is seeded with this color before
     * each showing. The dialog is modal, so getColor runs only after it closes. The annotation is
     * written only when the color was confirmed with OK and differs.
     */
    private void jButtonLineFgColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLineFgColorActionPerformed
        JColorChooser cc = getColorChooser();
        cc.setColor(_annotation.getLineColor());
        boolean ok = Util.showColorChooser(this, cc);
        // The color is read even after a cancel, but the ok flag keeps it from being written.
        Color newColor = cc.getColor();
        // Color.equals compares the full RGBA value, so confirming the current color again writes
        // nothing.
        if (ok && newColor.equals(_annotation.getLineColor()) == false) {
            _annotation.setLineColor(newColor);
        }
    }//GEN-LAST:event_jButtonLineFgColorActionPerformed

    /**
     * The call hands the combo box item itself to the annotation. The refresh follows because a
     * solid or non-solid style gates the line background controls.
     */
    private void jComboBoxLineStyleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxLineStyleActionPerformed
        float[] lineStyle = (float[]) jComboBoxLineStyle.getSelectedItem();
        _annotation.setLineStyle(lineStyle);
        setVisualCues();

    }//GEN-LAST:event_jComboBoxLineStyleActionPerformed

    /**
     * Comparing first keeps the constructor's setValue from writing back the value it just read.
     * For example, with the annotation width at 3 and the user stepping to 4, 3 != 4, so
     * setLineWidth(4) runs.
     */
    private void jSpinnerLineWidthStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerLineWidthStateChanged
        if (_annotation.getLineWidth()
            != (int) jSpinnerLineWidth.getValue()) {
            _annotation.setLineWidth((int) jSpinnerLineWidth.getValue());
        }
    }//GEN-LAST:event_jSpinnerLineWidthStateChanged

    /**
     * The line background color button depends on this checkbox, hence the refresh.
     */
    private void jCheckBoxDrawLineBkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDrawLineBkActionPerformed
        _annotation.setDrawLineBg(jCheckBoxDrawLineBk.isSelected());
        setVisualCues();
    }//GEN-LAST:event_jCheckBoxDrawLineBkActionPerformed

    /**
     * Same pattern as the line color: seed the shared chooser, show it modally, and write only on
     * a confirmed change.
     */
    private void jButtonLineBkColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLineBkColorActionPerformed
        JColorChooser cc = getColorChooser();
        // The chooser may still hold the last pick from another button, so this seed step is what
        // makes it open on the background color.
        cc.setColor(_annotation.getLineBgColor());
        boolean ok = Util.showColorChooser(this, cc);
        Color newColor = cc.getColor();
        if (ok && newColor.equals(_annotation.getLineBgColor()) == false) {
            _annotation.setLineBgColor(newColor);
        }

    }//GEN-LAST:event_jButtonLineBkColorActionPerformed

    /**
     * The fill color button depends on this checkbox, hence the refresh.
     */
    private void jCheckBoxFillShapeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxFillShapeActionPerformed
        _annotation.setLineFilled(jCheckBoxFillShape.isSelected());
        setVisualCues();

    }//GEN-LAST:event_jCheckBoxFillShapeActionPerformed

    /**
     * Same pattern as the line color: seed the shared chooser, show it modally, and write only on
     * a confirmed change.
     */
    private void jButtonFillShapeColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFillShapeColorActionPerformed
        JColorChooser cc = getColorChooser();
        cc.setColor(_annotation.getFillColor());

        boolean ok = Util.showColorChooser(this, cc);
        Color newColor = cc.getColor();
        // After a cancel ok is false, so any color the user tried before cancelling is ignored.
        if (ok && newColor.equals(_annotation.getFillColor()) == false) {
            _annotation.setFillColor(newColor);
        }

    }//GEN-LAST:event_jButtonFillShapeColorActionPerformed

    /**
     * The coordinate info travels with the new type, and this handler and the variable-sizing one
     * are its only users.
     */
    private void jRadioButtonFixedSizingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonFixedSizingActionPerformed
        _annotation.setSizingType(
            IAnnotationCustomizer.SizingType.constantSize, _annotationCoordinateInfo);

    }//GEN-LAST:event_jRadioButtonFixedSizingActionPerformed

    /**
     * Clicking the already selected radio fires again and repeats the same call.
     */
    private void jRadioButtonVariableSizingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonVariableSizingActionPerformed

        _annotation.setSizingType(
            IAnnotationCustomizer.SizingType.adjustToZoom, _annotationCoordinateInfo);
    }//GEN-LAST:event_jRadioButtonVariableSizingActionPerformed

    /**
     * Writes both dimensions from both spinners, so either handler produces the same pair. For
     * example, spinners at 150 and 80 write (150, 80) whichever one changed. The point fetched
     * from the annotation is changed in place with setLocation and then passed back through the
     * setter.
     */
    private void jSpinnerObjectWidthStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerObjectWidthStateChanged
        if (_inInit==false) {
            Point2D sizeInScreenCoords = _annotation.getSizeInScreenCoords();
            sizeInScreenCoords.setLocation(
                (int) jSpinnerObjectWidth.getModel().getValue(),
                (int) jSpinnerObjectHeight.getModel().getValue());
            _annotation.setSizeInScreenCoords(sizeInScreenCoords);
        }
    }//GEN-LAST:event_jSpinnerObjectWidthStateChanged

    /**
     * Mirror of the width handler; the two must stay identical so that either spinner writes the
     * full size.
     */
    private void jSpinnerObjectHeightStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerObjectHeightStateChanged
        if (_inInit==false) {
            Point2D sizeInScreenCoords = _annotation.getSizeInScreenCoords();
            sizeInScreenCoords.setLocation(
                (int) jSpinnerObjectWidth.getModel().getValue(),
                (int) jSpinnerObjectHeight.getModel().getValue());
            _annotation.setSizeInScreenCoords(sizeInScreenCoords);
        }
    }//GEN-LAST:event_jSpinnerObjectHeightStateChanged

    /**
     * Dispatches on the property name sent by the font editor. Each branch replaces one aspect,
     * rebuilding the Font where needed, and writes it straight to the annotation.
     */
    private void fontEditorPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_fontEditorPropertyChange

        String propertyName = evt.getPropertyName();

        switch (propertyName) {
            case "sizeChanged":
                // The float cast is required: deriveFont(float) changes the size, while
                // deriveFont(int) would take the same number as a style. For example, an int 14
                // would be read as a style value, not 14 points.
                Font f = _annotation.getFont()
                    .deriveFont((float) fontEditor.getTextPointSize());
                _annotation.setFont(f);
                break;
            case "fontStyleChanged":

                // Here the int overload is wanted: the editor's style goes in as the style, and
                // the current name and size are kept.
                f = _annotation.getFont()
                    .deriveFont(fontEditor.getFontStyle());
                _annotation.setFont(f);
                break;
            case "nameChanged":
                // A new Font is built from the chosen name plus the current style and integer
                // size; only those three carry over from the old font.
                f = new Font(fontEditor.getSelectedFontName(),
                    _annotation.getFont().getStyle(),
                    _annotation.getFont().getSize());
                _annotation.setFont(f);
                break;
            // Text color, background flag and background color are each copied one to one from the
            // editor.
            case "textColorChanged":
                _annotation.setFontTextColor(fontEditor.getTextColor());
                break;
            case "useBackgroundChanged":
                _annotation.setUseFontBg(fontEditor.getUseTextBackground());
                break;
            case "backgroundColorChanged":
                _annotation.setFontBgColor(fontEditor.getTextBackgroundColor());
                break;
            // Other names, including the component's own bound properties, change nothing.
            default:

                // none

                break;

        }

    }//GEN-LAST:event_fontEditorPropertyChange
    /**
     * Each alignment radio sets both axes. The same TextAlignment enum serves both, with center
     * used horizontally and vertically.
     */
    private void jRadioButtonULActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonULActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.left);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.top);
    }//GEN-LAST:event_jRadioButtonULActionPerformed

    private void jRadioButtonUCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonUCActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.center);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.top);
    }//GEN-LAST:event_jRadioButtonUCActionPerformed

    private void jRadioButtonURActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonURActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.right);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.top);
    }//GEN-LAST:event_jRadioButtonURActionPerformed

    /**
     * centered left: horizontal left, vertical center.
     */
    private void jRadioButtonCLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCLActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.left);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.center);
    }//GEN-LAST:event_jRadioButtonCLActionPerformed

    private void jRadioButtonCCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCCActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.center);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.center);
    }//GEN-LAST:event_jRadioButtonCCActionPerformed

    private void jRadioButtonCRActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCRActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.right);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.center);
    }//GEN-LAST:event_jRadioButtonCRActionPerformed

    /**
     * lower left: horizontal left, vertical bottom.
     */
    private void jRadioButtonLLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonLLActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.left);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.bottom);
    }//GEN-LAST:event_jRadioButtonLLActionPerformed

    private void jRadioButtonLCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonLCActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.center);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.bottom);
    }//GEN-LAST:event_jRadioButtonLCActionPerformed

    private void jRadioButtonLRActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonLRActionPerformed
        _annotation.setTextHorizontalAlignment(
            IAnnotationCustomizer.TextAlignment.right);
        _annotation.setTextVerticalAlignment(
            IAnnotationCustomizer.TextAlignment.bottom);
    }//GEN-LAST:event_jRadioButtonLRActionPerformed

    /**
     * Creates the chooser on first use and returns the same one afterwards. All three color
     * buttons share it, so any state it keeps carries from one showing to the next; each caller
     * seeds it with its own color first.
     */
    private JColorChooser getColorChooser() {
        if (_colorChooser == null) {
            _colorChooser = new JColorChooser();
        }
        return _colorChooser;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupSizingType;
    /**
     * Groups only keep the radios exclusive on screen; the annotation learns the choice from each
     * radio's own action handler.
     */
    private javax.swing.ButtonGroup buttonGroupTextAlign;
    /**
     * Its named property change events are the only route by which font and text color edits reach
     * the annotation.
     */
    private org.gartarex.mpvtgui.dialogs.helpers.FontEditor fontEditor;
    private javax.swing.JButton jButtonFillShapeColor;
    private javax.swing.JButton jButtonLineBkColor;
    private javax.swing.JButton jButtonLineFgColor;
    private javax.swing.JCheckBox jCheckBoxDrawLine;
    private javax.swing.JCheckBox jCheckBoxDrawLineBk;
    private javax.swing.JCheckBox jCheckBoxFillShape;
    /**
     * Raw JComboBox whose items are float[] styles; the handlers cast getSelectedItem to float[].
     */
    private javax.swing.JComboBox jComboBoxLineStyle;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabelLineStyle;
    private javax.swing.JLabel jLabelLineWidth;
    private javax.swing.JLabel jLabelObjectHeight;
    private javax.swing.JLabel jLabelObjectWidth;
    private javax.swing.JLabel jLabelSizingType;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonCC;
    private javax.swing.JRadioButton jRadioButtonCL;
    private javax.swing.JRadioButton jRadioButtonCR;
    private javax.swing.JRadioButton jRadioButtonFixedSizing;
    private javax.swing.JRadioButton jRadioButtonLC;
    private javax.swing.JRadioButton jRadioButtonLL;
    private javax.swing.JRadioButton jRadioButtonLR;
    private javax.swing.JRadioButton jRadioButtonUC;
    private javax.swing.JRadioButton jRadioButtonUL;
    private javax.swing.JRadioButton jRadioButtonUR;
    private javax.swing.JRadioButton jRadioButtonVariableSizing;
    /**
     * All three spinners hold Integer values with a minimum of 1.
     */
    private javax.swing.JSpinner jSpinnerLineWidth;
    private javax.swing.JSpinner jSpinnerObjectHeight;
    private javax.swing.JSpinner jSpinnerObjectWidth;
    /**
     * Its document listener, added in the two-argument constructor, copies every edit into the
     * annotation's label.
     */
    private javax.swing.JTextField jTextFieldLabel;
    // End of variables declaration//GEN-END:variables


}
