/*
 * Swing form for the two reference coordinates of a flat-earth projection, turning them into a
 * FlatEarth converter. Fields are filled by setters, either from explicit numbers or via
 * setDefaults from an existing FlatEarth. They are read back by getters that return NaN for
 * unparseable text. validateCoordInfo checks each value's range, and getConverter returns a
 * FlatEarth only when that check yields no errors, otherwise null. Enabling is handed to a helper
 * that cascades over the child components; no flag is kept.
 */
package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtutil.conversion.FlatEarth;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class FlatEarthPanel extends javax.swing.JPanel implements ICoordinateProjectionPanel {

    /**
     * Colour the two Enter handlers apply to unparseable text; setErrorColor replaces it for later
     * checks only.
     */
    Color _errorColor = new Color(255, 170, 170);
    
    // Variables declaration
    private javax.swing.JLabel jLabelCentralLat;
    private javax.swing.JLabel jLabelCentralLon;
    private javax.swing.JTextField jTextFieldCentralLat;
    private javax.swing.JTextField jTextFieldCentralLon;
    // End of variables declaration

    public FlatEarthPanel() {
        // Fills the longitude field with -98.5 and the latitude field with 39.75 through the
        // two-argument constructor.
        this(-98.5, 39.75);  
    }
    
    /**
     * Creates new form FlatEarthPanel
     */
    public FlatEarthPanel(double lon, double lat) {
        // Must precede the setters, which write into the fields created here. No enable state is
        // applied, so the fields keep Swing's default enabled state until setVisualCues is called.
        initComponents();
        
        this.setCentralLon(lon);
        this.setCentralLat(lat);
    }

    /**
     * With null or a converter that is not a FlatEarth, setDefaults copies nothing and both fields
     * start empty. The getters then return NaN, and getConverter returns null until values are
     * typed.
     */
    public FlatEarthPanel(ICoordinateConversion converterToUseForTemplate) {
        // init
        initComponents();
        
        // Set defaults
        this.setDefaults(converterToUseForTemplate);
    }
    
    /**
     * Overrides {@linkplain ICoordinateProjectionPanel#setVisualCues(boolean) } .
     * <br />
     * <hr />
     * <br />
     * 
     * Based on state of Use Data Driven Coordinates, disables ALL child components
     * of this panel; the fields retain whatever values they may have.
     * 
     * @param coordinatesAreDataDriven true: disable fields; false: enable fields
     */
    @Override
    public void setVisualCues(boolean coordinatesAreDataDriven) {
        // Passes the inverted flag and keeps no state, so the enable state is whatever the last
        // call set.
        Util.cascadeEnableChildComponents(this, !coordinatesAreDataDriven);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabelCentralLon = new javax.swing.JLabel();
        jLabelCentralLat = new javax.swing.JLabel();
        jTextFieldCentralLon = new javax.swing.JTextField();
        jTextFieldCentralLat = new javax.swing.JTextField();

        jLabelCentralLon.setText("Tangential (central) Longitude:");

        jLabelCentralLat.setText("Tangential (central) Latiitude:");

        jTextFieldCentralLon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldCentralLonActionPerformed(evt);
            }
        });

        jTextFieldCentralLat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldCentralLatActionPerformed(evt);
            }
        });

        // The latitude label shares a column with the whole longitude row, while both fields sit
        // in one column right of the longitude label. The latitude field therefore lines up under
        // the longitude field, and a fixed 10-pixel gap closes the right side.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelCentralLon)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextFieldCentralLon, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldCentralLat, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabelCentralLat))
                .addGap(10, 10, 10))
        );
        // Two rows, each aligning label and field on the text baseline, between standard container
        // gaps.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCentralLon)
                    .addComponent(jTextFieldCentralLon, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCentralLat)
                    .addComponent(jTextFieldCentralLat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>                        

    
    // Center Longitude textfield validation
    private void jTextFieldCentralLonActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        // Only the background changes on Enter: null restores the default look, while text that
        // parseDouble rejects, such as "", gets _errorColor.
        try {
            Double.parseDouble(jTextFieldCentralLon.getText());
            jTextFieldCentralLon.setBackground(null);
        } catch(Exception ex) {
            jTextFieldCentralLon.setBackground(_errorColor);
        }
    }                                                  

    // Center Latitude textfield validation
    private void jTextFieldCentralLatActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        try {
            Double.parseDouble(jTextFieldCentralLat.getText());
            jTextFieldCentralLat.setBackground(null);
        } catch(Exception ex) {
            jTextFieldCentralLat.setBackground(_errorColor);
        }
    }                                                  

    /**
     * Overrides: 
     * <br >
     * {@linkplain ICoordinateProjectionPanel#setErrorColor(java.awt.Color) } 
     * 
     * @param errorColor The default color for fields that do not pass validation or need to highlight an upstream error
     */
    @Override
    public void setErrorColor(Color errorColor) {
        this._errorColor = errorColor;
    }
    
    /**
     * Returns NaN for unparseable or empty text, so validateCoordInfo can test it with isNaN
     * rather than catching exceptions.
     */
    public Double getCentralLat() {
       try { 
            return Double.parseDouble(jTextFieldCentralLat.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    /**
     * Writes the Double.toString form, e.g. 39.75 becomes "39.75"; the range is not checked until
     * validation.
     */
    public void setCentralLat(double d) {
        jTextFieldCentralLat.setText(Double.toString(d));
    }
    
    public Double getCentralLon() {
       try { 
            return Double.parseDouble(jTextFieldCentralLon.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    public void setCentralLon(double d) {
        jTextFieldCentralLon.setText(Double.toString(d));
    }

    @Override
    public void setDefaults(ICoordinateConversion coordConverter) {
        // instanceof is false for null, so a null or non-FlatEarth converter leaves the fields as
        // they are.
        if(coordConverter instanceof FlatEarth) {
            FlatEarth c = (FlatEarth) coordConverter;
            // The reference values are written into the fields as the converter returns them, with
            // no conversion.
            this.setCentralLon(c.getReferenceLon());
            this.setCentralLat(c.getReferenceLat());
        }
    }

    @Override
    public ICoordinateConversion getConverter(ICoordinateConversion.UNITTRANSLATION units) {
        // These values are read before validation and are the ones passed to FlatEarth;
        // validateCoordInfo parses the same fields again on its own.
        Double lon = getCentralLon();
        Double lat = getCentralLat();

        // Any error at all, e.g. longitude 200 or empty latitude text, makes the method return
        // null.
        if( this.validateCoordInfo().size() > 0 ) {
            return null;
        }
        
        return new FlatEarth(lon, lat, units);
    }

    @Override
    public List<ErrorMessage> validateCoordInfo() {
        List<ErrorMessage> errors = new ArrayList<>();
        
        Double lon = getCentralLon();
        Double lat = getCentralLat();
        
        // The isNaN test is needed because NaN fails every comparison, so Math.abs(NaN) > 180 is
        // false. The bounds are inclusive: 180 passes, 180.5 does not.
        if( lon.isNaN() || Math.abs(lon) > 180 ) {
            errors.add(new ErrorMessage(Level.SEVERE, "Longitude must be a valid number between -180 and 180"));
        }
        
        if( lat.isNaN() || Math.abs(lat) > 90 ) {
            errors.add(new ErrorMessage(Level.SEVERE, "Latitude must be a valid number between -90 and 90"));
        }
        
        // Longitude and latitude are checked independently, so the list holds zero, one or two
        // messages.
        return errors;
    }

}
