/*
 * A Swing form that chooses an Earth ellipsoid by name, a UTM zone from 1 to 60 and a hemisphere,
 * and turns them into a Utm converter. The ellipsoid combo box holds plain name strings built from
 * EarthEllipsoid.getAll, and getEarthEllipsoid maps the selected name back by scanning the same
 * collection. Each constructor must call initComponents and then commonCtor before any setter,
 * because selecting an ellipsoid needs the populated model. The data-driven flag disables the zone
 * and hemisphere controls but never the ellipsoid. validateCoordInfo returns an empty list in
 * every case.
 */
package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.gartarex.mpvtutil.conversion.EarthEllipsoid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Utm;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * This panel provides a template dialog for setting the required parameters to
 * perform a UTM Coordinate conversion.
 * <p/>
 */
public class UTMPanel extends JPanel implements ICoordinateProjectionPanel
{

   /**
    * Holds the colour passed to setErrorColor; it starts as a light red (255, 170, 170).
    */
   Color _errorColor = new Color(255, 170, 170);
   /**
    * When true, setVisualCues disables the zone and hemisphere controls; it starts false.
    */
   boolean _coordinatesAreDataDriven = false;

   /**
    * Creates a new panel with default UTM parameters.
    */
   public UTMPanel()
   {
      // The defaults are the WGS84 ellipsoid, zone 16 and the northern hemisphere.
      this(EarthEllipsoid.WGS84, 16, true); // defaults
   }

   public UTMPanel(EarthEllipsoid ellipsoid, int zone, boolean isNorth)
   {
      initComponents();
      commonCtor();
      setEarthEllipsoid(ellipsoid);
      setNorthernHemisphere(isNorth);
      // The zone is set through setZone, so an out-of-range zone is ignored and the spinner keeps
      // its initial 16.
      setZone(zone);
   }

   public UTMPanel(ICoordinateConversion converterToUseForTemplate)
   {
      initComponents();
      commonCtor();
      // With null or a non-Utm converter, setDefaults changes nothing. The form then shows zone
      // 16, North, and the first name the combo model selected by default.
      setDefaults(converterToUseForTemplate);
   }

   private void commonCtor()
   {
      // The ellipsoids are reduced to their names, so the combo box holds strings, not ellipsoid
      // objects. If two ellipsoids share a name, lookup by name resolves to the first one in
      // iteration order.
      Collection<EarthEllipsoid> eList = EarthEllipsoid.getAll();
      Object[] eArray = eList.toArray();
      String[] sArray = new String[eArray.length];
      for (int i = 0; i < eArray.length; i++)
      {
         sArray[i] = ((EarthEllipsoid) eArray[i]).getName();
      }
      // Replaces the empty model that initComponents created with the list of names.
      jComboBoxEllipsoid.setModel(new DefaultComboBoxModel(sArray));
   }

   @Override
   public void setVisualCues(boolean coordinatesAreDataDriven)
   {
      _coordinatesAreDataDriven = coordinatesAreDataDriven;
      setVisualCues();
   }

   private void setVisualCues()
   {
      // Enabled is the negation of the flag. The ellipsoid label and combo box are not touched and
      // stay editable.
      jLabelZone.setEnabled(!_coordinatesAreDataDriven);
      jLabelHemisphere.setEnabled(!_coordinatesAreDataDriven);
      jSpinnerZone.setEnabled(!_coordinatesAreDataDriven);
      jRadioButtonNorthHemisphere.setEnabled(!_coordinatesAreDataDriven);
      jRadioButtonSouthHemisphere.setEnabled(!_coordinatesAreDataDriven);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   private void initComponents()
   {

      // The button group makes the North and South radio buttons mutually exclusive.
      buttonGroup1 = new ButtonGroup();
      jLabelEllipsoid = new javax.swing.JLabel();
      jComboBoxEllipsoid = new javax.swing.JComboBox<>();
      jLabelZone = new javax.swing.JLabel();
      jSpinnerZone = new javax.swing.JSpinner();
      jRadioButtonNorthHemisphere = new javax.swing.JRadioButton();
      jRadioButtonSouthHemisphere = new javax.swing.JRadioButton();
      jLabelHemisphere = new javax.swing.JLabel();

      jLabelEllipsoid.setText("Ellipsoid:");

      jLabelZone.setText("Zone:");

      // The spinner starts at 16 with a minimum of 1, a maximum of 60 and a step of 1. setZone
      // checks against these same bounds.
      jSpinnerZone.setModel(new javax.swing.SpinnerNumberModel(16, 1, 60, 1));

      buttonGroup1.add(jRadioButtonNorthHemisphere);
      // North starts selected, so isNorthernHemisphere returns true until the user or
      // setNorthernHemisphere changes it.
      jRadioButtonNorthHemisphere.setSelected(true);
      jRadioButtonNorthHemisphere.setText("North");

      buttonGroup1.add(jRadioButtonSouthHemisphere);
      jRadioButtonSouthHemisphere.setText("South");

      jLabelHemisphere.setText("Hemisphere:");

      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      // The horizontal layout is a column of labels, a fixed 23-pixel gap, then a column with the
      // two radio buttons side by side above the spinner and the combo box.
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addComponent(jLabelEllipsoid)
                              .addComponent(jLabelZone)
                              .addComponent(jLabelHemisphere))
                      .addGap(23, 23, 23)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addGroup(layout.createSequentialGroup()
                                      .addComponent(jRadioButtonNorthHemisphere)
                                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                      .addComponent(jRadioButtonSouthHemisphere))
                              .addComponent(jSpinnerZone, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                              .addComponent(jComboBoxEllipsoid, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // The combo box and the spinner are given one shared width.
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jComboBoxEllipsoid, jSpinnerZone});

      // Each row aligns its label and controls on the text baseline. The rows run ellipsoid, zone,
      // then hemisphere, with an 11-pixel gap before the hemisphere row.
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                              .addComponent(jLabelEllipsoid)
                              .addComponent(jComboBoxEllipsoid, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                              .addComponent(jLabelZone)
                              .addComponent(jSpinnerZone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                      .addGap(11, 11, 11)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                              .addComponent(jLabelHemisphere)
                              .addComponent(jRadioButtonNorthHemisphere)
                              .addComponent(jRadioButtonSouthHemisphere))
                      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
   }

   @Override
   public void setErrorColor(Color errorColor)
   {
      // Only stores the colour; no component is recoloured here.
      _errorColor = errorColor;
   }

   private javax.swing.ButtonGroup buttonGroup1;
   private javax.swing.JComboBox jComboBoxEllipsoid;
   private javax.swing.JLabel jLabelEllipsoid;
   private javax.swing.JLabel jLabelHemisphere;
   private javax.swing.JLabel jLabelZone;
   private javax.swing.JRadioButton jRadioButtonNorthHemisphere;
   private javax.swing.JRadioButton jRadioButtonSouthHemisphere;
   private javax.swing.JSpinner jSpinnerZone;

   public EarthEllipsoid getEarthEllipsoid()
   {
      // The cast holds because commonCtor fills the model only with name strings. The ellipsoid
      // collection is fetched again on each call and compared by name with equals.
      String s = (String) jComboBoxEllipsoid.getSelectedItem();
      Object[] e = EarthEllipsoid.getAll().toArray();
      for (int i = 0; i < e.length; i++)
      {
         if (((EarthEllipsoid) e[i]).getName().equals(s))
         {
            return (EarthEllipsoid) e[i];
         }
      }
      return null; // no ellipsoid matches the selected name
   }

   public void setEarthEllipsoid(EarthEllipsoid ellipsoid)
   {
      // The argument must be non-null, since getName is called on it. Selection is by name string,
      // matching what the model holds.
      jComboBoxEllipsoid.setSelectedItem(ellipsoid.getName());
   }

   public boolean isNorthernHemisphere()
   {
      return jRadioButtonNorthHemisphere.isSelected();
   }

   public void setNorthernHemisphere(boolean b)
   {
      // Selecting one radio button in the group deselects the other, so only the true branch needs
      // the North button.
      if (b)
      {
         jRadioButtonNorthHemisphere.setSelected(true);
      }
      else
      {
         jRadioButtonSouthHemisphere.setSelected(true);
      }
   }

   public int getZone()
   {
      // The model was built from int arguments, so the value is an Integer and unboxes directly.
      // The model keeps it within 1 to 60.
      return (int) jSpinnerZone.getValue();
   }

   public void setZone(int zone)
   {
      SpinnerNumberModel model = (SpinnerNumberModel) jSpinnerZone.getModel();
      // The bounds are read from the model. A zone of 0 or 61 fails this test, for example 61 <=
      // 60 is false, and the spinner silently keeps its previous value.
      if (((Integer) model.getMinimum() <= zone) && (zone <= (Integer) model.getMaximum()))
      {
         jSpinnerZone.setValue(zone);
      }
   }

   @Override
   public void setDefaults(ICoordinateConversion coordConverter)
   {
      // Only a Utm converter is copied; null and other types leave the controls as they are.
      if (coordConverter instanceof Utm)
      {
         Utm c = (Utm) coordConverter;
         if (c.getEllipsoid() != null)
         {
            setEarthEllipsoid(c.getEllipsoid());
         }
         else
         {
            setEarthEllipsoid(EarthEllipsoid.WGS84); // fall back to WGS84 when the converter has no ellipsoid
         }
         setNorthernHemisphere(c.isNorthernHemisphere());
         // A zone outside 1 to 60 from the converter is dropped by setZone, so the previous
         // spinner value stays.
         setZone(c.getZone());
      }
   }

   @Override
   public ICoordinateConversion getConverter(ICoordinateConversion.UNITTRANSLATION units)
   {
      // Values are read directly from the controls with no validation step. The ellipsoid is
      // whatever getEarthEllipsoid resolves from the selected name.
      return new Utm(getEarthEllipsoid(), getZone(), isNorthernHemisphere(), units);
   }

   @Override
   public List<ErrorMessage> validateCoordInfo()
   {
      // The list is always empty here. The spinner bounds and the radio group already restrict the
      // zone and hemisphere to allowed choices.
      List<ErrorMessage> errors = new ArrayList<>();
      return errors;
   }
}
