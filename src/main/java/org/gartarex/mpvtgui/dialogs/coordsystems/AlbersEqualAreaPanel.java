/*
 * Swing form that edits the six parameters of an Albers equal-area projection as text and turns
 * them into an AlbersEqualArea converter. Fields are filled through setters, either from explicit
 * numbers or from an existing AlbersEqualArea via setDefaults. They are read back by getters that
 * parse the text and yield NaN when parsing fails. validateCoordInfo collects range and ordering
 * errors from those getters, and getConverter builds a converter only when that list is empty,
 * otherwise returning null. The data-driven flag set through setVisualCues(boolean) disables every
 * label and field, while the per-field Enter handlers only recolour a field.
 */
package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class AlbersEqualAreaPanel extends javax.swing.JPanel implements ICoordinateProjectionPanel {

    /**
     * Background the Enter handlers give a field whose text fails to parse; setErrorColor replaces
     * it, which affects only later checks, not fields already coloured.
     */
    protected Color _errorColor = new Color(255, 170, 170);
    /**
     * When true, setVisualCues() disables all twelve labels and fields; it starts false, so a new
     * panel is editable.
     */
    protected boolean _coordinatesAreDataDriven = false;
    
    // Variables declaration
    private javax.swing.JLabel jLabelFalseEasting;
    private javax.swing.JLabel jLabelFalseNorthing;
    private javax.swing.JLabel jLabelLatLL;
    private javax.swing.JLabel jLabelLonLL;
    private javax.swing.JLabel jLabelStdLat1;
    private javax.swing.JLabel jLabelStdLat2;
    private javax.swing.JTextField jTextFieldFalseEasting;
    private javax.swing.JTextField jTextFieldFalseNorthing;
    private javax.swing.JTextField jTextFieldLatLL;
    private javax.swing.JTextField jTextFieldLonLL;
    private javax.swing.JTextField jTextFieldStdLat1;
    private javax.swing.JTextField jTextFieldStdLat2;
    // End of variables declaration
    /**
     * Creates new form AlbersEqualAreaPanel
     */
    public AlbersEqualAreaPanel() {               
        // Delegates to the six-argument constructor: -99.5 and 39.5 go to the reference longitude
        // and latitude, 20 and 40 to the standard parallels, and 0, 0 to the false offsets.
        this(-99.5, 39.5, 20, 40, 0, 0);
    }

    /**
     * Creates new form AlbersEqualAreaPanel
     */
    public AlbersEqualAreaPanel(double lonLL, double latLL, double lat1, double lat2, double falseEast, double falseNorth) {
        // initComponents must run first, because every setter below writes into a text field that
        // is null until it is created there.
        initComponents();
        
        // Values are stored only as text, e.g. setLonLL(-99.5) puts "-99.5" in the field and
        // setStdLat1(20) puts "20.0"; nothing is range-checked here, so out-of-range numbers
        // surface only in validateCoordInfo.
        this.setLonLL(lonLL);        
        this.setLatLL(latLL);
        
        this.setStdLat1(lat1);
        this.setStdLat2(lat2);
        
        this.setFalseEasting(falseEast);
        this.setFalseNorthing(falseNorth);
        
        // Applies the enable state from _coordinatesAreDataDriven, which is still false at this
        // point, so all components end up enabled.
        this.setVisualCues();
    }

    /**
     * Constructor
     * 
     * Assigns the defaults based on the given coordinate converter
     * 
     * @param converterToUseForTemplate
     */
    public AlbersEqualAreaPanel(ICoordinateConversion converterToUseForTemplate) {
        // init
        initComponents();
        
        // Set defaults
        this.setDefaults(converterToUseForTemplate);
        
        // VISUAL CUES
        this.setVisualCues();
    }
    
    /**
     * Stores the flag before refreshing, so the no-argument overload (also run by the
     * constructors) reads the new value.
     */
    @Override
    public void setVisualCues(boolean coordinatesAreDataDriven) {
        this._coordinatesAreDataDriven = coordinatesAreDataDriven;
        setVisualCues();
    }
    /**
     * Every label and field gets the negation of the flag, so data-driven coordinates mean manual
     * entry is disabled. Disabling leaves the text in place, so the getters and validation still
     * read whatever was last entered.
     */
    private void setVisualCues() {
        jTextFieldLonLL.setEnabled(!this._coordinatesAreDataDriven);
        jTextFieldLatLL.setEnabled(!this._coordinatesAreDataDriven);
        jTextFieldStdLat1.setEnabled(!this._coordinatesAreDataDriven);
        jTextFieldStdLat2.setEnabled(!this._coordinatesAreDataDriven);
        jLabelLonLL.setEnabled(!this._coordinatesAreDataDriven);
        jLabelLatLL.setEnabled(!this._coordinatesAreDataDriven);
        jLabelStdLat1.setEnabled(!this._coordinatesAreDataDriven);
        jLabelStdLat2.setEnabled(!this._coordinatesAreDataDriven);
        jLabelFalseEasting.setEnabled(!this._coordinatesAreDataDriven);
        jLabelFalseNorthing.setEnabled(!this._coordinatesAreDataDriven);
        jTextFieldFalseEasting.setEnabled(!this._coordinatesAreDataDriven);
        jTextFieldFalseNorthing.setEnabled(!this._coordinatesAreDataDriven);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabelLonLL = new javax.swing.JLabel();
        jLabelLatLL = new javax.swing.JLabel();
        jTextFieldLonLL = new javax.swing.JTextField();
        jTextFieldLatLL = new javax.swing.JTextField();
        jLabelStdLat1 = new javax.swing.JLabel();
        jLabelStdLat2 = new javax.swing.JLabel();
        jTextFieldStdLat1 = new javax.swing.JTextField();
        jTextFieldStdLat2 = new javax.swing.JTextField();
        jLabelFalseEasting = new javax.swing.JLabel();
        jLabelFalseNorthing = new javax.swing.JLabel();
        jTextFieldFalseEasting = new javax.swing.JTextField();
        jTextFieldFalseNorthing = new javax.swing.JTextField();

        // The fields themselves get no initial text here, so if setDefaults ignores its converter
        // the panel shows empty fields.
        jLabelLonLL.setText("Reference Longitude:");
        jLabelLonLL.setToolTipText("Also referred to as the Longitude of Origin or the Central Meridan");

        jLabelLatLL.setText("Reference Latiitude:");
        jLabelLatLL.setToolTipText("Also referred to as the Latitude of Origin");

        // An ActionListener on a JTextField fires when the user presses Enter, so each field is
        // checked only then, not on every keystroke or when focus leaves.
        jTextFieldLonLL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldLonLLActionPerformed(evt);
            }
        });

        jTextFieldLatLL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldLatLLActionPerformed(evt);
            }
        });

        jLabelStdLat1.setText("Standard Parallel 1:");
        jLabelStdLat1.setToolTipText("The lower latitude for which the projection is accurate");

        jLabelStdLat2.setText("Standard parallel 2:");
        jLabelStdLat2.setToolTipText("The upper latitude for which the projection is accurate");

        jTextFieldStdLat1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldStdLat1ActionPerformed(evt);
            }
        });

        jTextFieldStdLat2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldStdLat2ActionPerformed(evt);
            }
        });

        jLabelFalseEasting.setText("False Easting:");

        jLabelFalseNorthing.setText("False Northing:");

        jTextFieldFalseEasting.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldFalseEastingActionPerformed(evt);
            }
        });

        jTextFieldFalseNorthing.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldFalseNorthingActionPerformed(evt);
            }
        });

        // Horizontally, a stretchable leading gap pushes all rows to the right edge, and each
        // label sits directly left of its field. The last three rows share one label column and
        // one field column, so their fields line up.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabelLonLL)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldLonLL, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabelLatLL)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldLatLL, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabelStdLat1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldStdLat1, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelStdLat2, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelFalseEasting, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelFalseNorthing, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldStdLat2, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldFalseEasting, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldFalseNorthing, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        // Forces the four coordinate fields to one common width, the largest of their preferred
        // widths, even though StdLat1 asks for 100 and the others for 130.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jTextFieldLatLL, jTextFieldLonLL, jTextFieldStdLat1, jTextFieldStdLat2});

        // Rows stack top to bottom with related gaps. The first four rows centre label and field,
        // and the last two align on the text baseline. The final stretchable gap absorbs extra
        // height, so the rows stay at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jTextFieldLonLL, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLonLL))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jTextFieldLatLL, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLatLL))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jTextFieldStdLat1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelStdLat1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jTextFieldStdLat2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelStdLat2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFalseEasting, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFalseEasting))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFalseNorthing, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFalseNorthing))
                .addGap(0, 0, Short.MAX_VALUE))
        );
    }// </editor-fold>                        

    /**
     * Recolours the field without storing anything: parseable text resets the background to null,
     * restoring the look-and-feel default, and anything else, such as "" or "12,5", turns it
     * _errorColor.
     */
    private void jTextFieldLonLLActionPerformed(java.awt.event.ActionEvent evt) {                                                
        try {
            // parseDouble ignores surrounding whitespace and also accepts "NaN" and "Infinity", so
            // such text is shown as valid here but is still rejected later by validateCoordInfo.
            Double.parseDouble(jTextFieldLonLL.getText());
            jTextFieldLonLL.setBackground(null);
        } catch(Exception ex) {
            jTextFieldLonLL.setBackground(_errorColor);
        }
    }                                               

    /**
     * Same Enter-triggered parse check, applied to the lower standard parallel field.
     */
    private void jTextFieldStdLat1ActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        try {
            Double.parseDouble(jTextFieldStdLat1.getText());
            jTextFieldStdLat1.setBackground(null);
        } catch(Exception ex) {
            jTextFieldStdLat1.setBackground(_errorColor);
        }
    }                                                 

    private void jTextFieldLatLLActionPerformed(java.awt.event.ActionEvent evt) {                                                
        try {
            Double.parseDouble(jTextFieldLatLL.getText());
            jTextFieldLatLL.setBackground(null);
        } catch(Exception ex) {
            jTextFieldLatLL.setBackground(_errorColor);
        }
    }                                               

    private void jTextFieldStdLat2ActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        try {
            Double.parseDouble(jTextFieldStdLat2.getText());
            jTextFieldStdLat2.setBackground(null);
        } catch(Exception ex) {
            jTextFieldStdLat2.setBackground(_errorColor);
        }
    }                                                 

    private void jTextFieldFalseEastingActionPerformed(java.awt.event.ActionEvent evt) {                                                       
        try {
            Double.parseDouble(jTextFieldFalseEasting.getText());
            jTextFieldFalseEasting.setBackground(null);
        } catch(Exception ex) {
            jTextFieldFalseEasting.setBackground(_errorColor);
        }
    }                                                      

    private void jTextFieldFalseNorthingActionPerformed(java.awt.event.ActionEvent evt) {                                                        
        try {
            Double.parseDouble(jTextFieldFalseNorthing.getText());
            jTextFieldFalseNorthing.setBackground(null);
        } catch(Exception ex) {
            jTextFieldFalseNorthing.setBackground(_errorColor);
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
        // Only the Enter handlers read this, so fields already coloured keep the old colour until
        // their next Enter.
        this._errorColor = errorColor;
    }
    
    /**
     * Returns NaN instead of throwing when the text is empty or not a number, so validateCoordInfo
     * can test every field with isNaN. The boxed Double auto-unboxes in the callers' comparisons.
     */
    public Double getFalseEasting() {
        try { 
            return Double.parseDouble(jTextFieldFalseEasting.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    /**
     * Double.toString keeps full precision, e.g. 500000 is shown as "500000.0".
     */
    public void setFalseEasting(double d) {
        jTextFieldFalseEasting.setText(Double.toString(d));
    }
    
    public Double getFalseNorthing() {
        try { 
            return Double.parseDouble(jTextFieldFalseNorthing.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    public void setFalseNorthing(double d) {
        jTextFieldFalseNorthing.setText(Double.toString(d));
    }
    
    /**
     * Parses afresh on each call, so the value always reflects the current field text.
     */
    public Double getLatLL() {
       try { 
            return Double.parseDouble(jTextFieldLatLL.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    public void setLatLL(double d) {
        jTextFieldLatLL.setText(Double.toString(d));
    }
    
    public Double getLonLL() {
       try { 
            return Double.parseDouble(jTextFieldLonLL.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    public void setLonLL(double d) {
        jTextFieldLonLL.setText(Double.toString(d));
    }
    
    public Double getStdLat1() {
       try { 
            return Double.parseDouble(jTextFieldStdLat1.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    public void setStdLat1(double d) {
        jTextFieldStdLat1.setText(Double.toString(d));
    }
    
    public Double getStdLat2() {
       try { 
            return Double.parseDouble(jTextFieldStdLat2.getText());
        } catch(Exception ex) {
            return Double.NaN;
        }
    }
    
    public void setStdLat2(double d) {
        jTextFieldStdLat2.setText(Double.toString(d));
    }

    @Override
    public void setDefaults(ICoordinateConversion coordConverter) {
        // Copies values only from an AlbersEqualArea; any other converter, or null (instanceof is
        // false for null), leaves the fields untouched. In the converter-based constructor this
        // means they stay empty and every getter returns NaN.
        if(coordConverter instanceof AlbersEqualArea) {
            AlbersEqualArea c = (AlbersEqualArea) coordConverter;
            this.setLonLL(c.getReferenceLonDeg());
            this.setLatLL(c.getReferenceLatDeg());
            this.setStdLat1(c.getStandardParallelLowerDeg());
            this.setStdLat2(c.getStandardParallelUpperDeg());
            this.setFalseEasting(c.getFalseEasting());
            this.setFalseNorthing(c.getFalseNorthing());
        }
    }

    @Override
    public ICoordinateConversion getConverter(ICoordinateConversion.UNITTRANSLATION units) {
        // Runs full validation first and returns null on any error, so callers must check for
        // null; e.g. an empty false easting field gives NaN, one error and no converter.
        if( this.validateCoordInfo().size() > 0 ) {
            return null;
        }
        
        // Each getter parses its field again; the values match those just validated as long as
        // nothing edits the fields in between. The argument order is lon, lat, lower parallel,
        // upper parallel, easting, northing, then the unit setting.
        return new AlbersEqualArea(getLonLL(), getLatLL(), getStdLat1(), getStdLat2(), getFalseEasting(), getFalseNorthing(), units);
    }
    
    @Override
    public List<ErrorMessage> validateCoordInfo() {
        // A fresh list is built on each call and is empty when all checks pass; getConverter only
        // tests its size.
        List<ErrorMessage> errors = new ArrayList<>();
        
        Double lonll = getLonLL();
        Double latll = getLatLL();
        Double lat1 = getStdLat1();
        Double lat2 = getStdLat2();
        
        Double fe = getFalseEasting();
        Double fn = getFalseNorthing();
        
        // The explicit isNaN test is needed because every comparison with NaN is false, so
        // Math.abs(NaN) > 180 alone would let unparseable text pass. The bounds are inclusive:
        // -180 and 180 are accepted.
        if( lonll.isNaN() || Math.abs(lonll) > 180 ) {
            errors.add(new ErrorMessage(Level.SEVERE, "Reference Longitude must be a valid number between -180 and 180"));
        }
        
        // All three latitudes share one message, so one bad latitude or several give a single
        // error, and the ordering checks below are skipped.
        if( latll.isNaN() || lat1.isNaN() || lat2.isNaN() || Math.abs(latll) > 90 || Math.abs(lat1) > 90 || Math.abs(lat2) > 90 ) {
            errors.add(new ErrorMessage(Level.SEVERE, "Latitudes must be a valid number between -90 and 90"));
        }
        else {
            // we can only be here if we have all 3 latitude values and they are each within +/- 90 deg
            if(latll>lat2) {
                // The reference latitude is compared with the upper parallel. With 39.5, 20, 40
                // nothing is added, and with reference 45 this message is added. With parallels 40
                // and 20 and reference 39.5, both this and the ordering message appear.
                errors.add(new ErrorMessage(Level.SEVERE, "The reference latitude must be within the range of the standard parallels"));
            }
            // Equal parallels count as an error too, e.g. 30 and 30.
            if(lat1 >= lat2) {
                errors.add(new ErrorMessage(Level.SEVERE, "The lower standar parallel must be less than the upper standard parallel"));
            }
        }
        
        // The false offsets have no range limit: only unparseable text is rejected, and both
        // fields share one message.
        if( fe.isNaN() || fn.isNaN()) {
            errors.add(new ErrorMessage(Level.SEVERE, "False easting and false northing must be a valid number."));
        }
        
        return errors;
    }

}
