package org.gartarex.mpvtgui.dialogs.attributes;

import hec.gfx2d.G2dLinePatternRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gartarex.mpvtgui.dialogs.helpers.MarkerEditor;
import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtgui.dialogs.helpers.VisibilityThresholdEditor;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.attribute.LineAttribute;
import org.gartarex.mpvtutil.util.PrefsHelper;

/**
 * Panel that edits a LineAttribute in place. Every user change is written straight into the
 * attribute and then announced as an "attributeChanged" property change, unless the _initializing
 * flag is set.
 */
public class LineEditor extends JPanel implements IAttributeEditorPanel {
	// whether we are in a situation where we are initializing and should not
	// fire events
	private boolean _initializing = false;
	// the attribute we are editing
	private LineAttribute _lineAttribute = null;
	// whether to enable visibility threshold selection of attribute
	private boolean _useVisibilityThresholds = false;
	// the color chooser used for selection of colors
	JColorChooser _colorChooser = null;

	/**
	 * Creates new form LineEditor with no attribute and visibility thresholds
	 * enabled
	 */
	public LineEditor() {
		// With no attribute, setVisualCues disables every child, so the panel starts greyed out
		// until setAttribute supplies one.
		this(null, true);
	}

	/** Creates new form LineEditor */
	public LineEditor(LineAttribute attrib,
			boolean enableVisibilityThresholds) {
		// A null style list makes the full constructor fall back to a copy of
		// PrefsHelper.LineStyleValues.
		this(attrib, enableVisibilityThresholds, null);
	}

	/** Creates new form LineEditor */
	public LineEditor(LineAttribute attrib,
			boolean enableVisibilityThresholds, ArrayList<float[]> linestyles) {
		// Must run first: the fields used below stay null until it has built them.
		initComponents();
		// hold to the attribute, that we will be editing
		_lineAttribute = attrib;
		// determine if we will use visibility thresholds
		_useVisibilityThresholds = enableVisibilityThresholds;
		// get the line styles that we will use
		if ((linestyles == null) || (linestyles.isEmpty()))
			linestyles = (ArrayList<float[]>) PrefsHelper.LineStyleValues
					.clone();

		// Add all of the line styles to the line style combobox
		Vector<float[]> v = new Vector<float[]>();
		// DefaultComboBoxModel keeps the Vector it is given as its backing store. The copy means
		// styles added later by addLineTypeToComboBox never change the caller's list or the shared
		// preference list.
		v.addAll(linestyles);
		jComboBoxLineStyle.setModel(new DefaultComboBoxModel(v));

		// set the custom line drawer
		jComboBoxLineStyle.setRenderer(new G2dLinePatternRenderer(Color.black));

		// add the linetype of the attribute that we are editing to the
		// combobox (if it isn't already there)
		if (_lineAttribute != null)
			addLineTypeToComboBox(_lineAttribute.getLineType());

		// set the UI to reflect the values of the attribute we are editing
		setUIFromAttributeValues();

		// set the UI components that we show based on the settings of the
		// editor
		setVisualCues();
	}

	/**
	 * Recomputes the cues so the marker editor, which follows this panel's own enabled state, is
	 * updated too.
	 */
	public void setEnabled(boolean bln) {
		super.setEnabled(bln);
		setVisualCues();
	}

	/**
	 * This sets the visual display of the dialog based on the options selected.
	 */
	private void setUIFromAttributeValues() {
		// only do this if the attribute is set
		if (_lineAttribute == null)
			return;

		// Setting the combo selection fires its action listener, and setting the spinner fires its
		// change listener. Those handlers still write the shown values back into the attribute,
		// but attributeChanged stays silent while the flag is set.
		try {
			// The flag only gates the outgoing event, not the handlers' writes.
			_initializing = true; // just to be safe

			jCheckBoxDisplayAttribute.setSelected(_lineAttribute.isVisible());
			jCheckBoxDrawLine.setSelected(_lineAttribute.isLineDrawn());
			// we must look through combobox to find matching
			// object in combobox
			float[] linestyle = getMatchingLineStyle(_lineAttribute
					.getLineType());
			// The style must be the instance taken from the model. Arrays compare by identity, so
			// the attribute's own array would not select anything. A match normally exists because
			// addLineTypeToComboBox runs before this method.
			jComboBoxLineStyle.setSelectedItem(linestyle);
			jSpinnerLineWidth.setValue(_lineAttribute.getLineWidth());
			jCheckBoxXorLine.setSelected(_lineAttribute.isLineXored());
			jCheckBoxDrawLineBk.setSelected(_lineAttribute
					.isLineBackgroundDrawn());
			jCheckBoxFillShape.setSelected(_lineAttribute.isLineFilled());
			markerEditor.setDrawMarker(_lineAttribute.isMarkerOutlined());
			markerEditor.setFillMarker(_lineAttribute.isMarkerFilled());
			markerEditor.setMarkerType(_lineAttribute.getMarkerType());
			markerEditor.setMarkerSize(_lineAttribute.getMarkerSize());
			markerEditor.setMarkerFillColor(_lineAttribute.getMarkerFillColor());
			markerEditor.setMarkerOutlineColor(_lineAttribute.getMarkerColor());
			// A negative scale is shown as 0. For example, a lo scale of -1 shows as 0, and the
			// attribute keeps -1 until the user edits the threshold.
			visibilityThresholdEditor
					.setMinValue(_lineAttribute.getLoScale() < 0 ? 0
							: _lineAttribute.getLoScale());
			visibilityThresholdEditor
					.setMaxValue(_lineAttribute.getHiScale() < 0 ? 0
							: _lineAttribute.getHiScale());
		} finally {
			// Cleared in finally so that an exception thrown by a setter does not leave every
			// later change silently unannounced.
			_initializing = false;
		}
	}

	/**
	 * This makes sure that the visual context is consistent with the options
	 * selected.
	 */
	public void setVisualCues() {
		// only do this if the attribute is set
		if (_lineAttribute == null || !isEnabled()) {
			// The event handlers use _lineAttribute without a null check. Keeping every control
			// disabled while there is no attribute stops them from being reached. A disabled
			// panel disables every control as well.
			Util.cascadeDisableChildComponents(this);
			return;
		}

		// disable the following if we are not showing the attribute
		if (!jCheckBoxDisplayAttribute.isSelected()) {
			Util.cascadeDisableChildComponents(this);
			// Only this checkbox is left usable, so the user can switch display back on.
			jCheckBoxDisplayAttribute.setEnabled(true);
			return;
		}

		// since the attribute is visible we will enable all of the ui
		// components that can be enabled
		// this then sets up visual cues that are specific to the selections
		Util.cascadeEnableChildComponents(this);

		// disable those components dependent on if we are drawing the line
		jButtonLineFgColor.setEnabled(jCheckBoxDrawLine.isSelected());
		jLabelLineStyle.setEnabled(jCheckBoxDrawLine.isSelected());
		jComboBoxLineStyle.setEnabled(jCheckBoxDrawLine.isSelected());
		jLabelLineWidth.setEnabled(jCheckBoxDrawLine.isSelected());
		jSpinnerLineWidth.setEnabled(jCheckBoxDrawLine.isSelected());
		jCheckBoxXorLine.setEnabled(jCheckBoxDrawLine.isSelected());

		// the fill shape checkbox depends on whether the attribute is shown
		jCheckBoxFillShape.setEnabled(jCheckBoxDisplayAttribute.isSelected());

		// enable or disable the shape color based on filed shape checkbox
		jButtonFillShapeColor
				.setEnabled(jCheckBoxFillShape.isEnabled()
						&& jCheckBoxFillShape.isSelected());

		// if we are not using a solid line style then enable the following
		float[] linestyle = (float[]) jComboBoxLineStyle.getSelectedItem();
		// The background option needs both a drawn line and a style that PrefsHelper does not
		// consider solid.
		jCheckBoxDrawLineBk.setEnabled(jCheckBoxDrawLine.isSelected()
				&& !PrefsHelper.isLineSolid(linestyle));
		// Each color button follows its checkbox: it needs that checkbox to be both enabled and
		// selected.
		jButtonLineBkColor.setEnabled(jCheckBoxDrawLineBk.isEnabled()
				&& jCheckBoxDrawLineBk.isSelected());

		// adjust ui according to if we are specifying visibility thresholds
		jLabelVisibilityThresholds.setEnabled(_useVisibilityThresholds);

		// The marker editor follows this panel's enabled state rather than the display checkbox.
		markerEditor.setEnabled(this.isEnabled());
		visibilityThresholdEditor.setEnabled(_useVisibilityThresholds);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	private void initComponents() {
		jCheckBoxDisplayAttribute = new JCheckBox();
		jLabelVisibilityThresholds = new JLabel();
		jLabelLineWidth = new JLabel();
		jSpinnerLineWidth = new JSpinner();
		jComboBoxLineStyle = new JComboBox<float[]>();
		jLabelLineStyle = new JLabel();
		jCheckBoxDrawLine = new JCheckBox();
		jButtonLineFgColor = new JButton();
		jButtonLineBkColor = new JButton();
		visibilityThresholdEditor = new VisibilityThresholdEditor();
		markerEditor = new MarkerEditor();
		jCheckBoxXorLine = new JCheckBox();
		jCheckBoxDrawLineBk = new JCheckBox();
		jCheckBoxFillShape = new JCheckBox();
		jButtonFillShapeColor = new JButton();

		jCheckBoxDisplayAttribute.setText("Display this Attribute Type");
		jCheckBoxDisplayAttribute
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jCheckBoxDisplayAttributeActionPerformed(evt);
					}
				});

		jLabelVisibilityThresholds.setText("Visibility Thresholds:");

		jLabelLineWidth.setText("Width:");

		// Minimum 1, no maximum, step 1. The values are Integers, which the casts in
		// jSpinnerLineWidthStateChanged rely on.
		jSpinnerLineWidth
				.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer
						.valueOf(1), null, Integer.valueOf(1)));
		jSpinnerLineWidth
				.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						jSpinnerLineWidthStateChanged(evt);
					}
				});

		jComboBoxLineStyle
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jComboBoxLineStyleActionPerformed(evt);
					}
				});

		jLabelLineStyle.setText("Line Style:");

		jCheckBoxDrawLine.setText("Draw Line");
		jCheckBoxDrawLine
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jCheckBoxDrawLineActionPerformed(evt);
					}
				});

		jButtonLineFgColor.setText("Color...");
		jButtonLineFgColor
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonLineFgColorActionPerformed(evt);
					}
				});

		jButtonLineBkColor.setText("Color...");
		jButtonLineBkColor
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonLineBkColorActionPerformed(evt);
					}
				});

		visibilityThresholdEditor
				.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						visibilityThresholdEditorPropertyChange(evt);
					}
				});

		markerEditor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				markerEditorPropertyChange(evt);
			}
		});

		jCheckBoxXorLine.setText("Combine Line with Background");
		jCheckBoxXorLine
				.setToolTipText("Checking this will assure that lines that are the same color as the surface they are drawn on will still be visible");
		jCheckBoxXorLine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxXorLineActionPerformed(evt);
			}
		});

		jCheckBoxDrawLineBk.setText("Draw Line Background");
		jCheckBoxDrawLineBk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxDrawLineBkActionPerformed(evt);
			}
		});

		jCheckBoxFillShape.setText("Fill Shape");
		jCheckBoxFillShape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxFillShapeActionPerformed(evt);
			}
		});

		jButtonFillShapeColor.setText("Color...");
		jButtonFillShapeColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonFillShapeColorActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(jCheckBoxDisplayAttribute)
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(
																jCheckBoxDrawLine)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jButtonLineFgColor)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(
																jLabelLineStyle)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(
																jComboBoxLineStyle,
																GroupLayout.PREFERRED_SIZE,
																83,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.UNRELATED)
														.addComponent(
																jLabelLineWidth)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jSpinnerLineWidth,
																GroupLayout.PREFERRED_SIZE,
																44,
																GroupLayout.PREFERRED_SIZE))
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(
																jCheckBoxFillShape)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jButtonFillShapeColor))
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(
																jCheckBoxDrawLineBk)
														.addGap(18, 18, 18)
														.addComponent(
																jButtonLineBkColor))
										.addComponent(jCheckBoxXorLine)
										.addGroup(
												layout.createSequentialGroup()
														.addGap(2, 2, 2)
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addComponent(
																				jLabelVisibilityThresholds)
																		.addComponent(
																				markerEditor,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				visibilityThresholdEditor,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE))))
						.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(jCheckBoxDisplayAttribute)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(jCheckBoxDrawLine)
												.addComponent(
														jButtonLineFgColor)
												.addComponent(jLabelLineStyle)
												.addComponent(
														jComboBoxLineStyle,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabelLineWidth)
												.addComponent(
														jSpinnerLineWidth,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(10, 10, 10)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(jCheckBoxDrawLineBk)
												.addComponent(
														jButtonLineBkColor))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jCheckBoxXorLine)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(jCheckBoxFillShape)
												.addComponent(
														jButtonFillShapeColor))
								.addGap(12, 12, 12)
								.addComponent(markerEditor,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(jLabelVisibilityThresholds)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(visibilityThresholdEditor,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
	}

	private void jCheckBoxDisplayAttributeActionPerformed(
			final java.awt.event.ActionEvent evt) {
		// Reached only while the controls are enabled, which setVisualCues allows only when an
		// attribute is set.
		_lineAttribute.setVisible(jCheckBoxDisplayAttribute.isSelected());
		attributeChanged(_lineAttribute);
		setVisualCues();
	}

	private void jSpinnerLineWidthStateChanged(
			final javax.swing.event.ChangeEvent evt) {
		// The write and the event are skipped when the spinner already holds the attribute's
		// width, as happens right after setUIFromAttributeValues.
		if (_lineAttribute.getLineWidth() != (Integer) jSpinnerLineWidth
				.getValue()) {
			_lineAttribute.setLineWidth((Integer) jSpinnerLineWidth.getValue());
			attributeChanged(_lineAttribute);
		}
	}

	private void jComboBoxLineStyleActionPerformed(
			final java.awt.event.ActionEvent evt) {
		// determine the line style that has been selected
		float[] lineStyle = (float[]) jComboBoxLineStyle.getSelectedItem();
		// The selected item is the model's own array, so the attribute ends up sharing that
		// instance with the combo box.
		_lineAttribute.setLineType(lineStyle);
		attributeChanged(_lineAttribute);

		// if we are not using a solid line style then enable the Line
		// Background drawing checkbox
		setVisualCues();
	}

	private void jCheckBoxDrawLineActionPerformed(
			final java.awt.event.ActionEvent evt) {
		_lineAttribute.setLineDrawn(jCheckBoxDrawLine.isSelected());
		attributeChanged(_lineAttribute);
		setVisualCues();
	}

	private void jButtonLineFgColorActionPerformed(
			final java.awt.event.ActionEvent evt) {
		// One chooser is shared by all three color buttons. It is seeded from the attribute each
		// time, so a choice made for one color never carries over to another.
		JColorChooser cc = getColorChooser();
		cc.setColor(_lineAttribute.getLineColor());
		// The dialog is modal, so getColor below reads the chooser only after the dialog has
		// closed.
		boolean ok = Util.showColorChooser(this, cc); // blocks
		Color newColor = cc.getColor();
		// Only a color confirmed with OK that differs from the current one is stored and announced.
		if (ok && !newColor.equals(_lineAttribute.getLineColor())) {
			_lineAttribute.setLineColor(newColor);
			attributeChanged(_lineAttribute);
		}
	}

	private void jButtonLineBkColorActionPerformed(
			final java.awt.event.ActionEvent evt) {
		JColorChooser cc = getColorChooser();
		cc.setColor(_lineAttribute.getLineBackgroundColor());
		boolean ok = Util.showColorChooser(this, cc); // blocks
		Color newColor = cc.getColor();
		if (ok && !newColor.equals(_lineAttribute.getLineBackgroundColor())) {
			_lineAttribute.setLineBackgroundColor(newColor);
			attributeChanged(_lineAttribute);
		}
	}

	private void jCheckBoxXorLineActionPerformed(final ActionEvent evt) {
		_lineAttribute.setLineXored(jCheckBoxXorLine.isSelected());
		attributeChanged(_lineAttribute);
		setVisualCues();
	}

	private void jCheckBoxDrawLineBkActionPerformed(final ActionEvent evt) {
		_lineAttribute.setLineBackgroundDrawn(jCheckBoxDrawLineBk.isSelected());
		attributeChanged(_lineAttribute);
		setVisualCues();
	}

	private void jCheckBoxFillShapeActionPerformed(final ActionEvent evt) {
		_lineAttribute.setLineFilled(jCheckBoxFillShape.isSelected());
		attributeChanged(_lineAttribute);
		setVisualCues();
	}

	private void jButtonFillShapeColorActionPerformed(final ActionEvent evt) {
		JColorChooser cc = getColorChooser();
		cc.setColor(_lineAttribute.getLineFillColor());
		boolean ok = Util.showColorChooser(this, cc); // blocks
		Color newColor = cc.getColor();
		if (ok && !newColor.equals(_lineAttribute.getLineFillColor())) {
			_lineAttribute.setLineFillColor(newColor);
			attributeChanged(_lineAttribute);
		}
	}

	/**
	 * Only the outline and fill toggles change which controls are enabled, so only those two
	 * recompute the cues.
	 */
	private void markerEditorPropertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("drawMarkerOutlineChanged")) {
			_lineAttribute.setMarkerOutlined(markerEditor.isDrawMarker());
			setVisualCues();
		} else if (evt.getPropertyName().equals("fillMarkerOutlineChanged")) {
			_lineAttribute.setMarkerFilled(markerEditor.isFillMarker());
			setVisualCues();
		} else if (evt.getPropertyName().equals("markerFillColorChanged")) {
			_lineAttribute.setMarkerFillColor(markerEditor.getMarkerFillColor());
		} else if (evt.getPropertyName().equals("markerOutlineColorChanged")) {
			_lineAttribute.setMarkerColor(markerEditor.getMarkerOutlineColor());
		} else if (evt.getPropertyName().equals("markerSizeChanged")) {
			_lineAttribute.setMarkerSize(markerEditor.getMarkerSize());
		} else if (evt.getPropertyName().equals("markerTypeChanged")) {
			_lineAttribute.setMarkerType(markerEditor.getMarkerType());
		}

		// Fires for every property change from the marker editor, including names not matched
		// above.
		attributeChanged(_lineAttribute);
	}

	private void visibilityThresholdEditorPropertyChange(
			final PropertyChangeEvent evt) {
		// Any other property name leaves the scales unchanged but still triggers the notification
		// below.
		if (evt.getPropertyName().equals("minThresholdChanged")) {
			_lineAttribute.setLoScale(visibilityThresholdEditor.getMinValue());
		} else if (evt.getPropertyName().equals("maxThresholdChanged")) {
			_lineAttribute.setHiScale(visibilityThresholdEditor.getMaxValue());
		}

		attributeChanged(_lineAttribute);
	}

	public void setUseVisibilityThresholds(boolean useVisibilityThresholds) {
		_useVisibilityThresholds = useVisibilityThresholds;
		setVisualCues();
	}

	/**
	 * This is the single place where changes are announced. With an old value of null,
	 * PropertyChangeSupport fires whenever attrib is non-null, even when the same attribute is
	 * sent again.
	 */
	public void attributeChanged(final IAttributeDefinition attrib) {
		if (!_initializing)
			firePropertyChange("attributeChanged", null, attrib);
	}

	public void setAttribute(final IAttributeDefinition pointAttribute) {
		// Any type other than LineAttribute throws ClassCastException here. Null is accepted and
		// disables the panel.
		_lineAttribute = (LineAttribute) pointAttribute;
		// add the linetype of the attribute that we are editing to the
		// combobox (if it isn't already there)
		if (_lineAttribute != null)
			addLineTypeToComboBox(_lineAttribute.getLineType());

		// set the UI to reflect the values of the attribute we are editing
		setUIFromAttributeValues();

		// set the UI components that we show based on the settings of the
		// editor
		setVisualCues();
	}

	public IAttributeDefinition getAttribute() {
		return _lineAttribute;
	}

	/**
	 * This function will search the combo box looking for the line pattern that
	 * is equivalent to the line pattern passed in.
	 */
	public float[] getMatchingLineStyle(final float[] lineStyle1) {
		// This cast relies on the DefaultComboBoxModel installed by the constructor.
		DefaultComboBoxModel model = (DefaultComboBoxModel) jComboBoxLineStyle
				.getModel();
		for (int i = 0; i < model.getSize(); ++i) {
			// PrefsHelper.areLinesEqual compares the patterns, not identity. The method returns
			// the model's own instance, or null when no pattern is equal.
			float[] lineStyle2 = (float[]) model.getElementAt(i);
			if (PrefsHelper.areLinesEqual(lineStyle1, lineStyle2))
				return lineStyle2;
		}

		return null;
	}

	/**
	 * This function will add a line style to the combobox if it isn't already
	 * there.
	 */
	private void addLineTypeToComboBox(final float[] newLineStyle) {
		// determine if the item is already in the combo box
		DefaultComboBoxModel model = (DefaultComboBoxModel) jComboBoxLineStyle
				.getModel();
		// Duplicates are detected by pattern equality, so an equal array that is a different
		// object is not added a second time.
		for (int i = 0; i < model.getSize(); ++i) {
			float[] oldLineStyle = (float[]) model.getElementAt(i);
			if (PrefsHelper.areLinesEqual(newLineStyle, oldLineStyle))
				return;
		}

		// if we have gotten to this point then we didn't find that line
		// style type in the combobox so we must add it
		jComboBoxLineStyle.addItem(newLineStyle);
	}

	/**
	 * The chooser is created on first use and reused for the life of the panel.
	 */
	private JColorChooser getColorChooser() {
		if (_colorChooser == null) {
			_colorChooser = new JColorChooser();
		}
		return _colorChooser;
	}

	// Variables declaration - do not modify
	private JButton jButtonFillShapeColor;
	private JButton jButtonLineBkColor;
	private JButton jButtonLineFgColor;
	private JCheckBox jCheckBoxDisplayAttribute;
	private JCheckBox jCheckBoxDrawLine;
	private JCheckBox jCheckBoxDrawLineBk;
	private JCheckBox jCheckBoxFillShape;
	private JCheckBox jCheckBoxXorLine;
	/**
	 * A raw type: the items are float[] arrays, which callers cast on every read.
	 */
	private JComboBox jComboBoxLineStyle;
	private JLabel jLabelLineStyle;
	private JLabel jLabelLineWidth;
	private JLabel jLabelVisibilityThresholds;
	private JSpinner jSpinnerLineWidth;
	private MarkerEditor markerEditor;
	private VisibilityThresholdEditor visibilityThresholdEditor;
	// End of variables declaration

}
