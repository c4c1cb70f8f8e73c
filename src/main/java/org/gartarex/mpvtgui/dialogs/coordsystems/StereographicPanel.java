/*
 * A Swing form for the five stereographic projection parameters: central longitude, central
 * latitude, scale, false easting and false northing. Each value is kept as text in its own field.
 * The constructors fill the fields either from explicit numbers or from an existing Stereographic
 * converter, and then apply the enable state. Each getter parses its field again on every call and
 * returns NaN when parsing fails. validateCoordInfo checks those parsed values against ranges, and
 * getConverter builds a Stereographic only when that check reports nothing. The data-driven flag,
 * set through setVisualCues(boolean), is remembered and disables only the central latitude and
 * longitude controls.
 */
package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Stereographic;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * This panel provides a template dialog for setting the required parameters to
 * perform a Stereographic Coordinate conversion.
 * <p/>
 */
public class StereographicPanel extends JPanel implements ICoordinateProjectionPanel
{

   /**
    * Holds the colour passed to setErrorColor; it starts as a light red (255, 170, 170).
    */
   Color _errorColor = new Color(255, 170, 170);
   /**
    * When true, the central latitude and longitude inputs are disabled. It starts false, so a new
    * panel has every field editable.
    */
   boolean _coordinatesAreDataDriven = false;

   /**
    * Creates a new panel with default projection parameters.
    */
   public StereographicPanel()
   {
      // Delegates to the full constructor with central longitude -98.5, central latitude 39.75,
      // scale 1 and zero false offsets.
      this(-98.5, 39.75, 1, 0, 0); // defaults
   }

   public StereographicPanel(double lon, double lat, double scale, double falseEasting, double falseNorthing)
   {
      // This must run before any setter, because each setter writes into a text field that stays
      // null until initComponents creates it.
      initComponents();
      setCentralLon(lon);
      setCentralLat(lat);
      setScale(scale);
      setFalseEasting(falseEasting);
      setFalseNorthing(falseNorthing);
      // Applies the flag's current value (false at this point), which leaves the central latitude
      // and longitude controls enabled.
      setVisualCues();
   }

   /**
    * setDefaults copies values only from a Stereographic. With null or any other converter type
    * the fields stay blank, so every getter returns NaN and validation fails until the user types
    * values.
    */
   public StereographicPanel(ICoordinateConversion converterToUseForTemplate)
   {
      initComponents();
      setDefaults(converterToUseForTemplate);
      setVisualCues();
   }

   @Override
   public void setVisualCues(boolean coordinatesAreDataDriven)
   {
      // The flag is stored before it is applied, so any later call to the private setVisualCues
      // reuses the same choice.
      _coordinatesAreDataDriven = coordinatesAreDataDriven;
      setVisualCues();
   }

   private void setVisualCues()
   {
      // Enabled is the negation of the flag. Scale and the false offsets are not touched here and
      // stay editable in either mode.
      jLabelCentralLat.setEnabled(!_coordinatesAreDataDriven);
      jLabelCentralLon.setEnabled(!_coordinatesAreDataDriven);
      jTextFieldCentralLat.setEnabled(!_coordinatesAreDataDriven);
      jTextFieldCentralLon.setEnabled(!_coordinatesAreDataDriven);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   private void initComponents()
   {

      // All components are created before any text is set or any layout is built, because both
      // steps reference these fields.
      jLabelScale = new JLabel();
      jTextFieldScale = new JTextField();
      jLabelFalseEasting = new JLabel();
      jLabelFalseNorthing = new JLabel();
      jTextFieldFalseEasting = new JTextField();
      jTextFieldFalseNorthing = new JTextField();
      jLabelCentralLon = new JLabel();
      jLabelCentralLat = new JLabel();
      jTextFieldCentralLat = new JTextField();
      jTextFieldCentralLon = new JTextField();

      jLabelScale.setText("Scale (usually 1.0):");

      jLabelFalseEasting.setText("False Easting:");

      jLabelFalseNorthing.setText("False Northing:");

      jLabelCentralLon.setText("Tangential (central) Longitude:");

      jLabelCentralLat.setText("Tangential (central) Latiitude:");

      // The horizontal layout has two blocks. The central latitude and longitude labels sit beside
      // their fields after an unrelated-gap spacer. The scale, easting and northing labels sit
      // beside their fields after a fixed 66-pixel gap.
      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                              .addComponent(jLabelCentralLat)
                                              .addComponent(jLabelCentralLon))
                                      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                              .addComponent(jTextFieldCentralLat, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                                              .addComponent(jTextFieldCentralLon, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)))
                              .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                              .addComponent(jLabelScale)
                                              .addComponent(jLabelFalseEasting)
                                              .addComponent(jLabelFalseNorthing))
                                      .addGap(66, 66, 66)
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                              .addComponent(jTextFieldFalseNorthing, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                                              .addComponent(jTextFieldFalseEasting, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                                              .addComponent(jTextFieldScale, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE))))
                      .addContainerGap())
      );

      // Linking the sizes gives all five text fields one shared width, the largest of their
      // preferred widths. This overrides the 78-pixel preferred width given to the longitude field
      // above.
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jTextFieldCentralLat, jTextFieldCentralLon, jTextFieldFalseEasting, jTextFieldFalseNorthing, jTextFieldScale});

      // The vertical layout stacks the longitude and latitude fields as one column next to a
      // column of their two labels. Scale, false easting and false northing follow, each as its
      // own centre-aligned row.
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                              .addGroup(layout.createSequentialGroup()
                                      .addComponent(jTextFieldCentralLon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addGap(6, 6, 6)
                                      .addComponent(jTextFieldCentralLat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                              .addGroup(layout.createSequentialGroup()
                                      .addComponent(jLabelCentralLon)
                                      .addGap(12, 12, 12)
                                      .addComponent(jLabelCentralLat)))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                              .addComponent(jLabelScale)
                              .addComponent(jTextFieldScale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                              .addComponent(jTextFieldFalseEasting, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addComponent(jLabelFalseEasting))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                              .addComponent(jTextFieldFalseNorthing, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addComponent(jLabelFalseNorthing))
                      .addContainerGap())
      );
   }

   @Override
   public void setErrorColor(Color errorColor)
   {
      // Only stores the colour; no component is recoloured here.
      _errorColor = errorColor;
   }

   /**
    * These component fields are assigned in initComponents and are null until it runs.
    */
   private javax.swing.JLabel jLabelCentralLat;
   private javax.swing.JLabel jLabelCentralLon;
   private javax.swing.JLabel jLabelFalseEasting;
   private javax.swing.JLabel jLabelFalseNorthing;
   private javax.swing.JLabel jLabelScale;
   private javax.swing.JTextField jTextFieldCentralLat;
   private javax.swing.JTextField jTextFieldCentralLon;
   private javax.swing.JTextField jTextFieldFalseEasting;
   private javax.swing.JTextField jTextFieldFalseNorthing;
   private javax.swing.JTextField jTextFieldScale;

   public Double getCentralLat()
   {
      try
      {
         // The text is parsed fresh on each call. Surrounding spaces are accepted, so " 45 " gives
         // 45.0, while "abc" or a blank field throws and falls through to NaN. No range check
         // happens here.
         return Double.parseDouble(jTextFieldCentralLat.getText());
      }
      catch (Exception ex)
      {
         // NaN is the failure marker that validateCoordInfo tests with isNaN, so callers never see
         // the parse exception.
         return Double.NaN;
      }
   }

   public void setCentralLat(double centralLat)
   {
      // Double.toString formats the value, so 39.75 becomes "39.75" and 1 becomes "1.0". Very
      // large or small values appear in exponent form, such as "1.0E-4", which the getter parses
      // back to the same number.
      jTextFieldCentralLat.setText(Double.toString(centralLat));
   }

   public Double getCentralLon()
   {
      try
      {
         // Parses the field the same way as the latitude getter. Text such as "200" returns 200.0
         // here, and only validateCoordInfo rejects it.
         return Double.parseDouble(jTextFieldCentralLon.getText());
      }
      catch (Exception ex)
      {
         return Double.NaN;
      }
   }

   public void setCentralLon(double centralLon)
   {
      jTextFieldCentralLon.setText(Double.toString(centralLon));
   }

   public Double getFalseEasting()
   {
      try
      {
         return Double.parseDouble(jTextFieldFalseEasting.getText());
      }
      catch (Exception ex)
      {
         return Double.NaN;
      }
   }

   public void setFalseEasting(double falseEasting)
   {
      jTextFieldFalseEasting.setText(Double.toString(falseEasting));
   }

   public Double getFalseNorthing()
   {
      try
      {
         return Double.parseDouble(jTextFieldFalseNorthing.getText());
      }
      catch (Exception ex)
      {
         return Double.NaN;
      }
   }

   public void setFalseNorthing(double falseNorthing)
   {
      jTextFieldFalseNorthing.setText(Double.toString(falseNorthing));
   }

   public Double getScale()
   {
      try
      {
         return Double.parseDouble(jTextFieldScale.getText());
      }
      catch (Exception ex)
      {
         return Double.NaN;
      }
   }

   public void setScale(double scale)
   {
      jTextFieldScale.setText(Double.toString(scale));
   }

   @Override
   public void setDefaults(ICoordinateConversion coordConverter)
   {
      // instanceof is false for null and for other converter types, so those calls leave every
      // field unchanged.
      if (coordConverter instanceof Stereographic)
      {
         Stereographic c = (Stereographic) coordConverter;
         // The converter's tangential longitude and latitude fill the central longitude and
         // latitude fields.
         setCentralLon(c.getTangentialLon());
         setCentralLat(c.getTangentialLat());
         setScale(c.getScale());
         setFalseEasting(c.getFalseEasting());
         setFalseNorthing(c.getFalseNorthing());
      }
   }

   @Override
   public ICoordinateConversion getConverter(ICoordinateConversion.UNITTRANSLATION units)
   {
      Double lon = getCentralLon();
      Double lat = getCentralLat();
      Double s = getScale();
      Double fe = getFalseEasting();
      Double fn = getFalseNorthing();
      // Any reported error makes this return null, so callers must check for null.
      // validateCoordInfo parses the fields again and supplies the messages that explain the
      // failure.
      if (validateCoordInfo().size() > 0)
      {
         return null;
      }
      // The units value is passed through unchanged to the converter.
      return new Stereographic(lon, lat, s, fe, fn, units);
   }

   @Override
   public List<ErrorMessage> validateCoordInfo()
   {
      // Every failing check adds a message rather than stopping at the first one. An empty list
      // means the parameters are acceptable, and the list holds at most four entries.
      List<ErrorMessage> errors = new ArrayList<>();
      Double lon = getCentralLon();
      Double lat = getCentralLat();
      Double s = getScale();
      Double fe = getFalseEasting();
      Double fn = getFalseNorthing();
      // The bound is inclusive: "180" and "-180" pass, "-181" fails because 181 > 180, and a blank
      // field fails as NaN.
      if (lon.isNaN() || (Math.abs(lon) > 180.0))
      {
         errors.add(new ErrorMessage(Level.SEVERE, "Longitude must be a valid number between -180 and 180"));
      }
      // The bound is inclusive, so "90" is accepted and "90.5" is rejected.
      if (lat.isNaN() || (Math.abs(lat) > 90.0))
      {
         errors.add(new ErrorMessage(Level.SEVERE, "Latitude must be a valid number between -90 and 90"));
      }
      // The scale must be strictly positive, so "0" and "-1" are rejected and "0.5" passes.
      if (s.isNaN() || (s <= 0.0))
      {
         errors.add(new ErrorMessage(Level.SEVERE, "The scale must be a positive number."));
      }
      // Any numeric offset is accepted, including negative values. One shared message covers both
      // fields, so two unparsable offsets still add a single entry.
      if (fe.isNaN() || fn.isNaN())
      {
         errors.add(new ErrorMessage(Level.SEVERE, "False easting and false northing must be a valid number."));
      }
      return errors;
   }
}
