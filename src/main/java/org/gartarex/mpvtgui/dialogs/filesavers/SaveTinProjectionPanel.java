/*
 * Builds a Swing panel that collects the options for saving a projected TIN: save location (DSS or
 * file), target grid type (SHG or HRAP), and the rectangle of target extents. The constructor
 * swaps the generated output subpanels for ones seeded from the workspace save options and TIN
 * metadata. It then lets setDefaults pick the radio buttons and fill the four corner fields. Each
 * radio handler recomputes the corner values through getExtentsFromData, then relabels and
 * reformats the fields in setVisualCues, converting between lat/lon and target grid coordinates
 * with the chosen ICoordinateConversion. The owner calls isValid and then saveSettings to write
 * the choices back into the workspace options.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.gartarex.mpvtgui.prefs.workspace.CommonTinSaveOptions;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.conversion.StandardHydrologicGrid;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;

public class SaveTinProjectionPanel extends javax.swing.JPanel {

    /**
     * Read by setDefaults for initial choices and written by saveSettings; it is null only through
     * the no-argument constructor, in which case the constructor's setup block is skipped.
     */
    private final ICommonWorkspaceSettings _workspaceSettings;
    /**
     * Supplies the metadata version that picks the default image type, the image begin and end
     * times for the file subpanel, and the lat/lon points used for Source TIN extents.
     */
    private final ITINGrid _tinGrid;
    private final Object _storageObject;
    /**
     * Map panel rectangle in lat/lon; when null the Source Map Panel option is disabled and
     * setDefaults falls back to Source TIN.
     */
    private final MinMaxBoxLL _mapPanelRect;
    /**
     * Polygon vertices in lat/lon; when null the polygon option is disabled and setDefaults falls
     * back to Source TIN.
     */
    private final List<ILatLonPoint> _definedPolygon;
    /**
     * Custom rectangle kept in lat/lon, so switching target type does not move the area. It is set
     * each time the user leaves Custom; while null or holding any NaN corner, getExtentsFromData
     * ignores it.
     */
    private MinMaxBoxLL _customExtents = null;
    /**
     * Needed because, by the time an extents handler runs, the ButtonGroup has already moved the
     * selection off Custom, so the previous choice can no longer be read from the buttons.
     */
    private boolean _lastExtentsWasCustom = false;

    /**
     * Passes null for every argument, so the guard in the full constructor skips all setup and the
     * panel keeps its generated placeholder subpanels and field text.
     */
    public SaveTinProjectionPanel() {
        this(null, null, null, null, null);
    }

    public SaveTinProjectionPanel(ICommonWorkspaceSettings workspaceSettings, ITINGrid tinGrid, Object storageObject, MinMaxBoxLL mapPanelRect, List<ILatLonPoint> definedPolygon) {
        _workspaceSettings = workspaceSettings;
        _tinGrid = tinGrid;
        _storageObject = storageObject;
        _mapPanelRect = mapPanelRect;
        _definedPolygon = definedPolygon;

        // Must run first, because the block below removes and replaces components that
        // initComponents creates.
        initComponents();

        if (_workspaceSettings != null && _tinGrid != null) {
            // Removes the placeholder subpanels built in initComponents so the seeded replacements
            // created below take their place.
            jPanelOutputDef.remove(_tinFileSaveProjPanel);
            jPanelOutputDef.remove(_dssFileSaveProjPanel);
            // The save-location handlers cast this layout to CardLayout, so any replacement must
            // stay a CardLayout subtype.
            jPanelOutputDef.setLayout(new ResizeableCardLayout());

            // The file subpanel is seeded with the saved output file name pattern and the TIN
            // image begin and end times; the DSS subpanel gets the saved DSS object.
            _tinFileSaveProjPanel = new TinFileSaveProj(_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputFilePattern(), _tinGrid.getTINMetaData().getImageBegTime(), _tinGrid.getTINMetaData().getImageEndTime());
            _dssFileSaveProjPanel = new DssFileSaveProj(_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputDssObject());
            // The names "dss" and "file" are the keys the save-location handlers pass to
            // CardLayout.show, so renaming one here requires the same change there.
            jPanelOutputDef.add(_dssFileSaveProjPanel, "dss");
            jPanelOutputDef.add(_tinFileSaveProjPanel, "file");
            jPanelOutputDef.invalidate();

            // Calling setSelected does not fire ActionListeners. So after setDefaults picks the
            // buttons, the matching handler is called directly to show the right card and apply
            // the visual cues. The null event is fine because the handlers never read it.
            setDefaults();
            if (jRadioButtonSaveToFile.isSelected()) {
                jRadioButtonSaveToFileActionPerformed(null);
            } else {
                jRadioButtonSaveToDSSActionPerformed(null);
            }
        }
    }

    /**
     * Each button group takes the saved option when it is non-null and otherwise falls back to the
     * image type derived from the TIN metadata version.
     */
    private void setDefaults() {
        int ver = _tinGrid.getTINMetaData().getMetaDataVersion();
        ITinIo.ImageType imageType = ITinIo.ImageType.getImageType(ver);

        if (_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputLocation() != null) {
            // The comparison ignores case, so the lowercase "file" written by saveSettings still
            // selects File. Any other non-null value, such as "dss", selects DSS.
            jRadioButtonSaveToFile.setSelected(_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputLocation().equalsIgnoreCase("FILE"));
            jRadioButtonSaveToDSS.setSelected(!_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputLocation().equalsIgnoreCase("FILE"));
        } else {
            jRadioButtonSaveToFile.setSelected(imageType.getImageStorageType().equalsIgnoreCase("FILE"));
            jRadioButtonSaveToDSS.setSelected(!imageType.getImageStorageType().equalsIgnoreCase("FILE"));
        }

        if (_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputType() != null) {
            // Only a case-insensitive "SHG" or "HRAP" selects a button; any other saved text
            // leaves both as they were.
            jRadioButtonTargetTypeSHG.setSelected(_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputType().equalsIgnoreCase("SHG"));
            jRadioButtonTargetTypeHRAP.setSelected(_workspaceSettings.getCommonTinSaveOptions().getProjectionOutputType().equalsIgnoreCase("HRAP"));
        } else {
            jRadioButtonTargetTypeHRAP.setSelected(imageType.getImageCategoryType() == ITinIo.ImageCategoryType.HRAP);
            jRadioButtonTargetTypeSHG.setSelected(imageType.getImageCategoryType() == ITinIo.ImageCategoryType.SHG);
        }

        // A missing saved choice means Source TIN.
        CommonTinSaveOptions.TargetExtents extents = _workspaceSettings.getCommonTinSaveOptions().getProjectionExtentsFrom() == null ? CommonTinSaveOptions.TargetExtents.SourceTin : _workspaceSettings.getCommonTinSaveOptions().getProjectionExtentsFrom();
        // Polygon and map panel choices are downgraded to Source TIN when their data was not
        // supplied. Otherwise getExtentsFromData would iterate a null list or call a method on a
        // null rectangle.
        if ((extents == CommonTinSaveOptions.TargetExtents.Polygon) && (_definedPolygon == null)) {
            extents = CommonTinSaveOptions.TargetExtents.SourceTin;
        }

        if ((extents == CommonTinSaveOptions.TargetExtents.MapPanel) && (_mapPanelRect == null)) {
            extents = CommonTinSaveOptions.TargetExtents.SourceTin;
        }
        jRadioButtonExtentsTypePolygonRect.setSelected(extents == CommonTinSaveOptions.TargetExtents.Polygon);
        jRadioButtonExtentsTypeMapPanel.setSelected(extents == CommonTinSaveOptions.TargetExtents.MapPanel);
        jRadioButtonExtentsTypeSourceTin.setSelected(extents == CommonTinSaveOptions.TargetExtents.SourceTin);
        jRadioButtonExtentsTypeCustom.setSelected(extents == CommonTinSaveOptions.TargetExtents.Custom);
        // Records Custom as the previous choice, so the first switch away from it saves the field
        // values into _customExtents.
        _lastExtentsWasCustom = (extents == CommonTinSaveOptions.TargetExtents.Custom);

        // Units always start in target grid coordinates, whatever was chosen last time.
        jRadioButtonExtentsUnitsTargetGrid.setSelected(true);

        // Called explicitly because the setSelected calls above fire no action events; it fills
        // the four corner fields from the chosen extents source.
        adjustCoordinates();
    }

    /**
     * SHG is enabled only while DSS is selected, matching the rule in isValid that SHG cannot be
     * saved to a file. If SHG is already selected when File is chosen, the button is only disabled
     * and stays selected.
     */
    private void setVisualCues() {
        jRadioButtonTargetTypeSHG.setEnabled(jRadioButtonSaveToDSS.isSelected());
        jRadioButtonExtentsTypeMapPanel.setEnabled(_mapPanelRect != null);
        jRadioButtonExtentsTypePolygonRect.setEnabled(_definedPolygon != null);

        // Any state other than HRAP selected is labelled as SHG, matching the conversion choice in
        // getExtentsFromData.
        String gridType = jRadioButtonTargetTypeHRAP.isSelected() ? "HRAP" : "SHG";

        jRadioButtonExtentsUnitsTargetGrid.setText(gridType + " Coordinates");
        if (jRadioButtonExtentsUnitsLL.isSelected()) {
            jLabelRectX1.setText("Longitude 1:");
            jLabelRectY1.setText("Latitude 1:");
            jLabelRectX2.setText("Longitude 2:");
            jLabelRectY2.setText("Latitude 2:");

            // Lat/lon fields show up to four decimals, so -97.123456 displays as -97.1235; a new
            // factory replaces the formatter on each field.
            DecimalFormat df = new DecimalFormat("0.####");
            NumberFormatter dnff = new NumberFormatter(df);
            DefaultFormatterFactory factory = new DefaultFormatterFactory(dnff);
            jFormattedTextFieldRectX1.setFormatterFactory(factory);
            jFormattedTextFieldRectY1.setFormatterFactory(factory);
            jFormattedTextFieldRectX2.setFormatterFactory(factory);
            jFormattedTextFieldRectY2.setFormatterFactory(factory);
        } else {
            jLabelRectX1.setText(gridType + " X 1:");
            jLabelRectY1.setText(gridType + " Y 1:");
            jLabelRectX2.setText(gridType + " X 2:");
            jLabelRectY2.setText(gridType + " Y 2:");

            // Grid coordinates show as whole numbers, so 812.6 displays as 813. Computed grid
            // extents are already floored or ceiled, so those values show exactly.
            DecimalFormat df = new DecimalFormat("0");
            NumberFormatter dnff = new NumberFormatter(df);
            DefaultFormatterFactory factory = new DefaultFormatterFactory(dnff);
            jFormattedTextFieldRectX1.setFormatterFactory(factory);
            jFormattedTextFieldRectY1.setFormatterFactory(factory);
            jFormattedTextFieldRectX2.setFormatterFactory(factory);
            jFormattedTextFieldRectY2.setFormatterFactory(factory);

        }

        // Only Custom makes the corner fields editable; for every other source the values are
        // computed and the fields are disabled.
        jFormattedTextFieldRectX1.setEnabled(jRadioButtonExtentsTypeCustom.isSelected());
        jFormattedTextFieldRectY1.setEnabled(jRadioButtonExtentsTypeCustom.isSelected());
        jFormattedTextFieldRectX2.setEnabled(jRadioButtonExtentsTypeCustom.isSelected());
        jFormattedTextFieldRectY2.setEnabled(jRadioButtonExtentsTypeCustom.isSelected());
    }

    /**
     * Overwrites all four fields with the box for the current source, units and target type,
     * discarding typed text. In lat/lon mode X holds longitude and Y holds latitude. Callers that
     * must keep custom values save them first, as the extents handlers do.
     */
    private void adjustCoordinates() {
        MinMaxBox mmb = getExtentsFromData(jRadioButtonExtentsUnitsLL.isSelected());

        jFormattedTextFieldRectX1.setValue(mmb.min().getX());
        jFormattedTextFieldRectY1.setValue(mmb.min().getY());
        jFormattedTextFieldRectX2.setValue(mmb.max().getX());
        jFormattedTextFieldRectY2.setValue(mmb.max().getY());
    }

    /**
     * Returns the extents in target grid coordinates, or, with wantLL, with longitude in X and
     * latitude in Y. The source is tried in a fixed order: map panel, then a complete stored
     * custom box, then polygon, then source TIN.
     */
    private MinMaxBox getExtentsFromData(boolean wantLL) {
        ICoordinateConversion cc = null;

        // HRAP uses Lfm(40.0) and anything else uses StandardHydrologicGrid; getXYExtentsFromPanel
        // and getLLExtentsFromPanel make the same choice and must stay in step with this one.
        if (jRadioButtonTargetTypeHRAP.isSelected()) {
            cc = new Lfm(40.0);
        } else {
            cc = new StandardHydrologicGrid();
        }

        MinMaxBox mmb = new MinMaxBox();

        if (jRadioButtonExtentsTypeMapPanel.isSelected()) {
            // The map panel rectangle is converted as a whole, with none of the floor and ceil
            // rounding applied to the point loops below.
            mmb = _mapPanelRect.getMinMaxBoxInGivenCoordSystem(true, cc, new XYPoint(1.0, 1.0));
        } else if (jRadioButtonExtentsTypeCustom.isSelected() && _customExtents != null && !Double.isNaN(_customExtents.min().getLon()) && !Double.isNaN(_customExtents.min().getLat()) && !Double.isNaN(_customExtents.max().getLon()) && !Double.isNaN(_customExtents.max().getLat())) {
            mmb = _customExtents.getMinMaxBoxInGivenCoordSystem(false, cc, new XYPoint(1.0, 1.0));
        } else {
            mmb = new MinMaxBox();
            // pntOut is reused as the output buffer for each LLToXY call, and the returned point
            // is assigned back before its coordinates are compared.
            IXYPoint pntOut = new XYPoint();

            if (jRadioButtonExtentsTypePolygonRect.isSelected()) {
                // The box only grows: each projected vertex lowers a minimum or raises a maximum
                // where it lies outside the current bounds. An empty list leaves the box as
                // constructed.
                for (ILatLonPoint pnt : _definedPolygon) {
                    pntOut = cc.LLToXY(pnt.getLon(), pnt.getLat(), pntOut);

                    if (mmb.min().getX() > pntOut.getX()) {
                        mmb.min().setX(pntOut.getX());
                    }
                    if (mmb.min().getY() > pntOut.getY()) {
                        mmb.min().setY(pntOut.getY());
                    }
                    if (mmb.max().getX() < pntOut.getX()) {
                        mmb.max().setX(pntOut.getX());
                    }
                    if (mmb.max().getY() < pntOut.getY()) {
                        mmb.max().setY(pntOut.getY());
                    }
                }
            } else {    //  source tin - default
                // Same bounding loop over every TIN point, projected with the same conversion.
                for (ILatLonPoint pnt : _tinGrid.getTinPoints()) {
                    pntOut = cc.LLToXY(pnt.getLon(), pnt.getLat(), pntOut);

                    if (mmb.min().getX() > pntOut.getX()) {
                        mmb.min().setX(pntOut.getX());
                    }
                    if (mmb.min().getY() > pntOut.getY()) {
                        mmb.min().setY(pntOut.getY());
                    }
                    if (mmb.max().getX() < pntOut.getX()) {
                        mmb.max().setX(pntOut.getX());
                    }
                    if (mmb.max().getY() < pntOut.getY()) {
                        mmb.max().setY(pntOut.getY());
                    }
                }
            }

            // Rounds outward to whole grid units so every point stays inside. For example, min x
            // 12.3 becomes 12 and max x 45.1 becomes 46.
            mmb.min().setX(Math.floor(mmb.min().getX()));
            mmb.min().setY(Math.floor(mmb.min().getY()));
            mmb.max().setX(Math.ceil(mmb.max().getX()));
            mmb.max().setY(Math.ceil(mmb.max().getY()));
        }

        // The lat/lon result is written back into the same MinMaxBox, so callers read longitude as
        // X and latitude as Y.
        if (wantLL) {
            MinMaxBoxLL mmbLL = mmb.getMinMaxBoxLLFromGivenCoordSystem(false, cc);
            mmb.min().setXY(mmbLL.min().getLon(), mmbLL.min().getLat());
            mmb.max().setXY(mmbLL.max().getLon(), mmbLL.max().getLat());
        }

        return mmb;
    }

    /**
     * Produces the target-grid box that saveSettings stores. When Custom is not selected, the box
     * is recomputed from the data and the field text is ignored.
     */
    private MinMaxBox getXYExtentsFromPanel() {
        if (!jRadioButtonExtentsTypeCustom.isSelected()) {
            return getExtentsFromData(false);
        }

        MinMaxBox mmb = new MinMaxBox();
        // Lat/lon fields are read as longitude (X) and latitude (Y) and converted to the target
        // grid. Any exception is caught, and the method then returns the fresh, unset MinMaxBox.
        if (jRadioButtonExtentsUnitsLL.isSelected()) {
            try {
                ICoordinateConversion cc;
                if (jRadioButtonTargetTypeHRAP.isSelected()) {
                    cc = new Lfm(40.0);
                } else {
                    cc = new StandardHydrologicGrid();
                }
                MinMaxBoxLL mmbLL = new MinMaxBoxLL();

                // Reads getText rather than the committed value, so edits not yet committed by the
                // formatted field are still used.
                double x = Double.parseDouble(jFormattedTextFieldRectX1.getText().trim());
                double y = Double.parseDouble(jFormattedTextFieldRectY1.getText().trim());
                mmbLL.min().setLonLat(x, y);

                x = Double.parseDouble(jFormattedTextFieldRectX2.getText().trim());
                y = Double.parseDouble(jFormattedTextFieldRectY2.getText().trim());
                mmbLL.max().setLonLat(x, y);

                mmb = mmbLL.getMinMaxBoxInGivenCoordSystem(false, cc, new XYPoint(1.0, 1.0));
            } catch (Exception ex) {
            }
        } else {
            // Grid coordinates are taken as typed, without conversion or rounding; text that does
            // not parse throws NumberFormatException to the caller.
            double x = Double.parseDouble(jFormattedTextFieldRectX1.getText().trim());
            double y = Double.parseDouble(jFormattedTextFieldRectY1.getText().trim());
            mmb.min().setXY(x, y);

            x = Double.parseDouble(jFormattedTextFieldRectX2.getText().trim());
            y = Double.parseDouble(jFormattedTextFieldRectY2.getText().trim());
            mmb.max().setXY(x, y);
        }

        return mmb;
    }

    /**
     * Reads the four fields, whatever extents source is selected, and returns them as a lat/lon
     * box. It serves the extents handlers, which remember a custom rectangle, and isValid, which
     * checks the corner order.
     */
    private MinMaxBoxLL getLLExtentsFromPanel() {
        MinMaxBoxLL mmbLL = new MinMaxBoxLL();
        if (jRadioButtonExtentsUnitsLL.isSelected()) {
            // Corners are set in order, so a later parse failure leaves earlier ones in place. If
            // X2 is bad, for instance, min is set while max stays as constructed.
            try {
                double x = Double.parseDouble(jFormattedTextFieldRectX1.getText().trim());
                double y = Double.parseDouble(jFormattedTextFieldRectY1.getText().trim());
                mmbLL.min().setLonLat(x, y);

                x = Double.parseDouble(jFormattedTextFieldRectX2.getText().trim());
                y = Double.parseDouble(jFormattedTextFieldRectY2.getText().trim());
                mmbLL.max().setLonLat(x, y);
            } catch (Exception ex) {
            }
        } else {
            ICoordinateConversion cc = null;

            if (jRadioButtonTargetTypeHRAP.isSelected()) {
                cc = new Lfm(40.0);
            } else {
                cc = new StandardHydrologicGrid();
            }

            // mmbLL is replaced only after all four values parse and convert, so any
            // NumberFormatException returns the fresh MinMaxBoxLL.
            try {
                MinMaxBox mmb = new MinMaxBox();
                double x = Double.parseDouble(jFormattedTextFieldRectX1.getText().trim());
                double y = Double.parseDouble(jFormattedTextFieldRectY1.getText().trim());
                mmb.min().setXY(x, y);

                x = Double.parseDouble(jFormattedTextFieldRectX2.getText().trim());
                y = Double.parseDouble(jFormattedTextFieldRectY2.getText().trim());
                mmb.max().setXY(x, y);

                mmbLL = mmb.getMinMaxBoxLLFromGivenCoordSystem(false, cc);
            } catch (NumberFormatException ex) {
            }
        }

        return mmbLL;
    }

    /**
     * Creates the components, button groups, action listeners and GroupLayout. In the full
     * constructor, the output subpanels and field contents are replaced afterwards.
     */
    private void initComponents() {
        // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
        buttonGroupTargetType = new javax.swing.ButtonGroup();
        buttonGroupSourceGrid = new javax.swing.ButtonGroup();
        buttonGroupTargetLoc = new javax.swing.ButtonGroup();
        buttonGroupExtentsUnits = new javax.swing.ButtonGroup();
        jLabelSaveTo = new javax.swing.JLabel();
        jPanelOutputDef = new javax.swing.JPanel();
        _dssFileSaveProjPanel = new org.gartarex.mpvtgui.dialogs.filesavers.DssFileSaveProj();
        _tinFileSaveProjPanel = new org.gartarex.mpvtgui.dialogs.filesavers.TinFileSaveProj();
        jLabelTargetType = new javax.swing.JLabel();
        jRadioButtonTargetTypeSHG = new javax.swing.JRadioButton();
        jRadioButtonTargetTypeHRAP = new javax.swing.JRadioButton();
        jLabelExtentsType = new javax.swing.JLabel();
        jRadioButtonExtentsTypeSourceTin = new javax.swing.JRadioButton();
        jRadioButtonExtentsTypeMapPanel = new javax.swing.JRadioButton();
        jRadioButtonExtentsTypeCustom = new javax.swing.JRadioButton();
        jRadioButtonExtentsTypePolygonRect = new javax.swing.JRadioButton();
        jRadioButtonExtentsUnitsLL = new javax.swing.JRadioButton();
        jRadioButtonExtentsUnitsTargetGrid = new javax.swing.JRadioButton();
        jFormattedTextFieldRectX1 = new javax.swing.JFormattedTextField();
        jLabelRectX1 = new javax.swing.JLabel();
        jLabelRectY1 = new javax.swing.JLabel();
        jFormattedTextFieldRectY1 = new javax.swing.JFormattedTextField();
        jLabelRectX2 = new javax.swing.JLabel();
        jLabelRectY2 = new javax.swing.JLabel();
        jFormattedTextFieldRectX2 = new javax.swing.JFormattedTextField();
        jFormattedTextFieldRectY2 = new javax.swing.JFormattedTextField();
        jLabelExtentsUnits = new javax.swing.JLabel();
        jRadioButtonSaveToDSS = new javax.swing.JRadioButton();
        jRadioButtonSaveToFile = new javax.swing.JRadioButton();

        jLabelSaveTo.setText("Save to Location:");

        jPanelOutputDef.setMinimumSize(new java.awt.Dimension(0, 0));
        jPanelOutputDef.setPreferredSize(new java.awt.Dimension(527, 55));
        // These placeholder subpanels are added without card names; the full constructor removes
        // them and adds named replacements.
        jPanelOutputDef.setLayout(new org.gartarex.mpvtgui.dialogs.filesavers.ResizeableCardLayout());
        jPanelOutputDef.add(_dssFileSaveProjPanel);
        jPanelOutputDef.add(_tinFileSaveProjPanel);

        jLabelTargetType.setText("Target Type:");

        buttonGroupTargetType.add(jRadioButtonTargetTypeSHG);
        jRadioButtonTargetTypeSHG.setText("SHG");
        jRadioButtonTargetTypeSHG.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonTargetTypeSHGActionPerformed(evt);
            }
        });

        buttonGroupTargetType.add(jRadioButtonTargetTypeHRAP);
        jRadioButtonTargetTypeHRAP.setText("HRAP");
        jRadioButtonTargetTypeHRAP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonTargetTypeHRAPActionPerformed(evt);
            }
        });

        jLabelExtentsType.setText("Target Extents From:");

        buttonGroupSourceGrid.add(jRadioButtonExtentsTypeSourceTin);
        jRadioButtonExtentsTypeSourceTin.setText("Source TIN");
        jRadioButtonExtentsTypeSourceTin.setToolTipText("This uses the original TIN at the current position to determine the extents of the target TIN required to encompass the source TIN.");
        jRadioButtonExtentsTypeSourceTin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonExtentsTypeSourceTinActionPerformed(evt);
            }
        });

        buttonGroupSourceGrid.add(jRadioButtonExtentsTypeMapPanel);
        jRadioButtonExtentsTypeMapPanel.setText("Source Map Panel");
        jRadioButtonExtentsTypeMapPanel.setToolTipText("This creates a target TIN large enough to encompass the entire map panel in the current projection.");
        jRadioButtonExtentsTypeMapPanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonExtentsTypeMapPanelActionPerformed(evt);
            }
        });

        buttonGroupSourceGrid.add(jRadioButtonExtentsTypeCustom);
        jRadioButtonExtentsTypeCustom.setText("Custom");
        jRadioButtonExtentsTypeCustom.setToolTipText("Use this to define a custom rectangle that encompasses the portion of the target TIN of interest. ");
        jRadioButtonExtentsTypeCustom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonExtentsTypeCustomActionPerformed(evt);
            }
        });

        buttonGroupSourceGrid.add(jRadioButtonExtentsTypePolygonRect);
        jRadioButtonExtentsTypePolygonRect.setText("Defined Polgon");
        jRadioButtonExtentsTypePolygonRect.setToolTipText("This creates a target TIN large enough to encompass the defined polygon in the current projection.");
        jRadioButtonExtentsTypePolygonRect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonExtentsTypePolygonRectActionPerformed(evt);
            }
        });

        buttonGroupExtentsUnits.add(jRadioButtonExtentsUnitsLL);
        jRadioButtonExtentsUnitsLL.setText("lat/lon");
        jRadioButtonExtentsUnitsLL.setToolTipText("Define the coordinate points in longitude & latitude");
        jRadioButtonExtentsUnitsLL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonExtentsUnitsLLActionPerformed(evt);
            }
        });

        buttonGroupExtentsUnits.add(jRadioButtonExtentsUnitsTargetGrid);
        jRadioButtonExtentsUnitsTargetGrid.setText("SHG/HRAP");
        jRadioButtonExtentsUnitsTargetGrid.setToolTipText("Define the coordinate points in the target coordinate system");
        jRadioButtonExtentsUnitsTargetGrid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonExtentsUnitsTargetGridActionPerformed(evt);
            }
        });

        jFormattedTextFieldRectX1.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("##0.####"))));
        // Placeholder text in all four corner fields, overwritten by adjustCoordinates when the
        // full constructor runs.
        jFormattedTextFieldRectX1.setText("1234.567");

        jLabelRectX1.setText("Lower Left Longitude:");

        jLabelRectY1.setText("Lower Left Latitude:");

        jFormattedTextFieldRectY1.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("##0.####"))));
        jFormattedTextFieldRectY1.setText("1234.567");

        jLabelRectX2.setText("Upper Right Longitude:");

        jLabelRectY2.setText("Upper Right Latitude:");

        jFormattedTextFieldRectX2.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("##0.####"))));
        jFormattedTextFieldRectX2.setText("1234.567");

        jFormattedTextFieldRectY2.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("##0.####"))));
        jFormattedTextFieldRectY2.setText("1234.567");

        jLabelExtentsUnits.setText("Input/Show Target Extents in:");

        buttonGroupTargetLoc.add(jRadioButtonSaveToDSS);
        jRadioButtonSaveToDSS.setText("DSS");
        jRadioButtonSaveToDSS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonSaveToDSSActionPerformed(evt);
            }
        });

        buttonGroupTargetLoc.add(jRadioButtonSaveToFile);
        jRadioButtonSaveToFile.setText("File");
        jRadioButtonSaveToFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonSaveToFileActionPerformed(evt);
            }
        });

        // Rows from the top: save location with target type, extents source, units, the X corners,
        // the Y corners, then the output subpanel, which can stretch horizontally.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanelOutputDef, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelSaveTo)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonSaveToDSS)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonSaveToFile)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelTargetType)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonTargetTypeSHG)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonTargetTypeHRAP))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelExtentsType)
                                .addGap(6, 6, 6)
                                .addComponent(jRadioButtonExtentsTypeMapPanel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonExtentsTypeSourceTin)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonExtentsTypePolygonRect)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonExtentsTypeCustom))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabelExtentsUnits)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonExtentsUnitsLL)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jRadioButtonExtentsUnitsTargetGrid))
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabelRectY1)
                                            .addComponent(jLabelRectX1))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jFormattedTextFieldRectX1, javax.swing.GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                                            .addComponent(jFormattedTextFieldRectY1))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabelRectX2)
                                            .addComponent(jLabelRectY2))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jFormattedTextFieldRectX2)
                                            .addComponent(jFormattedTextFieldRectY2, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                        .addGap(0, 95, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSaveTo)
                    .addComponent(jRadioButtonSaveToDSS)
                    .addComponent(jRadioButtonSaveToFile)
                    .addComponent(jLabelTargetType)
                    .addComponent(jRadioButtonTargetTypeSHG)
                    .addComponent(jRadioButtonTargetTypeHRAP))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelExtentsType)
                    .addComponent(jRadioButtonExtentsTypeSourceTin)
                    .addComponent(jRadioButtonExtentsTypeMapPanel)
                    .addComponent(jRadioButtonExtentsTypeCustom)
                    .addComponent(jRadioButtonExtentsTypePolygonRect))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelExtentsUnits)
                    .addComponent(jRadioButtonExtentsUnitsLL)
                    .addComponent(jRadioButtonExtentsUnitsTargetGrid))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 6, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelRectX1)
                    .addComponent(jFormattedTextFieldRectX1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelRectX2)
                    .addComponent(jFormattedTextFieldRectX2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelRectY1)
                    .addComponent(jFormattedTextFieldRectY1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelRectY2)
                    .addComponent(jFormattedTextFieldRectY2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelOutputDef, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows the DSS card and refreshes the cues, then walks up the parent chain to the enclosing
     * Window and packs it so its size fits the newly shown card. While the panel is not yet inside
     * a window, as during construction, the walk ends at null and pack is skipped.
     */
    private void jRadioButtonSaveToDSSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSaveToDSSActionPerformed
        CardLayout layout = (CardLayout) jPanelOutputDef.getLayout();
        layout.show(jPanelOutputDef, "dss");
        setVisualCues();
        Component c;
        for(c = jPanelOutputDef; !(c instanceof Window) && c != null; c = c.getParent());
        if(c != null) {
            ((Window)c).pack();
        }
    }//GEN-LAST:event_jRadioButtonSaveToDSSActionPerformed

    /**
     * Same steps as the DSS handler, but shows the "file" card.
     */
    private void jRadioButtonSaveToFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSaveToFileActionPerformed
        CardLayout layout = (CardLayout) jPanelOutputDef.getLayout();
        layout.show(jPanelOutputDef, "file");
        setVisualCues();
        Component c;
        for(c = jPanelOutputDef; !(c instanceof Window) && c != null; c = c.getParent());
        if(c != null) {
            ((Window)c).pack();
        }
    }//GEN-LAST:event_jRadioButtonSaveToFileActionPerformed

    /**
     * Recomputes the fields before setVisualCues, which only relabels and reformats them. With
     * Custom selected, the box comes from _customExtents, the value saved when Custom was last
     * left, not from the current field text.
     */
    private void jRadioButtonTargetTypeSHGActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTargetTypeSHGActionPerformed
        adjustCoordinates();
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonTargetTypeSHGActionPerformed

    /**
     * Same as the SHG handler; the conversion used follows whichever target type button is now
     * selected.
     */
    private void jRadioButtonTargetTypeHRAPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTargetTypeHRAPActionPerformed
        adjustCoordinates();
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonTargetTypeHRAPActionPerformed

    /**
     * The custom rectangle must be saved before adjustCoordinates overwrites the fields. It is
     * stored in lat/lon so it can be restored under either target type.
     */
    private void jRadioButtonExtentsTypeMapPanelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonExtentsTypeMapPanelActionPerformed
        if (_lastExtentsWasCustom) {
            _customExtents = getLLExtentsFromPanel();
        }
        // Cleared so that a later switch between two non-custom sources does not overwrite the
        // saved custom rectangle with computed values.
        _lastExtentsWasCustom = false;

        adjustCoordinates();
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonExtentsTypeMapPanelActionPerformed

    /**
     * Same save-then-recompute order as the map panel handler, with Source TIN extents shown
     * afterwards.
     */
    private void jRadioButtonExtentsTypeSourceTinActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonExtentsTypeSourceTinActionPerformed
        if (_lastExtentsWasCustom) {
            _customExtents = getLLExtentsFromPanel();
        }
        _lastExtentsWasCustom = false;

        adjustCoordinates();
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonExtentsTypeSourceTinActionPerformed

    /**
     * Same save-then-recompute order; getExtentsFromData then bounds the polygon vertices.
     */
    private void jRadioButtonExtentsTypePolygonRectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonExtentsTypePolygonRectActionPerformed
        if (_lastExtentsWasCustom) {
            _customExtents = getLLExtentsFromPanel();
        }
        _lastExtentsWasCustom = false;

        adjustCoordinates();
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonExtentsTypePolygonRectActionPerformed

    /**
     * The fields are filled first, from a complete _customExtents or else from the Source TIN. The
     * flag is set afterwards, so the next switch away saves whatever the user types.
     */
    private void jRadioButtonExtentsTypeCustomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonExtentsTypeCustomActionPerformed
        adjustCoordinates();
        setVisualCues();

        _lastExtentsWasCustom = true;
    }//GEN-LAST:event_jRadioButtonExtentsTypeCustomActionPerformed

    /**
     * Redisplays the current box in lat/lon. Typed custom text is not converted; the box is
     * recomputed from the data or from the stored _customExtents.
     */
    private void jRadioButtonExtentsUnitsLLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonExtentsUnitsLLActionPerformed
        adjustCoordinates();
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonExtentsUnitsLLActionPerformed

    /**
     * Redisplays the current box in the target grid, with the same source rules as the lat/lon
     * handler.
     */
    private void jRadioButtonExtentsUnitsTargetGridActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonExtentsUnitsTargetGridActionPerformed
        adjustCoordinates();
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonExtentsUnitsTargetGridActionPerformed

    // <editor-fold defaultstate="collapsed" desc="Class used to validate coordinates.">
    public static class CornerPointVerifier extends InputVerifier {

        /**
         * Accepts blank text or text that Double.parseDouble can read, so "" passes and "abc"
         * fails. A component that is not a JTextField fails the cast inside the try and also
         * returns false.
         */
        @Override
        public boolean verify(javax.swing.JComponent input) {
            try {
                JTextField tf = (JTextField) input;
                if (tf.getText().trim().isEmpty()) {
                    return true;
                }
                Double.parseDouble(tf.getText());
                return true;
            } catch (Exception ex) {
            }

            return false;
        }
    }
    // </editor-fold>

    public boolean isValid(StringBuilder sbErrors) {
        // Takes a StringBuilder, so it overloads rather than overrides Component.isValid(). It
        // clears the builder, appends one "\r\n"-terminated message per problem, and returns true
        // only when nothing was appended.
        sbErrors.setLength(0);

        // Enforces the same rule that setVisualCues reflects by disabling SHG unless DSS is
        // chosen.
        if (jRadioButtonSaveToFile.isSelected() && jRadioButtonTargetTypeSHG.isSelected()) {
            sbErrors.append("Cannot save SHG images to a file\r\n");
        }

        // Checked in lat/lon with strict ordering, so a box from lon -100 to -100 fails. When the
        // fields do not parse, the box comes back as constructed and is judged on those values.
        MinMaxBoxLL extents = getLLExtentsFromPanel();
        if (extents.min().getLon() >= extents.max().getLon() || extents.min().getLat() >= extents.max().getLat()) {
            sbErrors.append("Extents coordinates are invalid.\r\n");
        }

        return sbErrors.length() == 0;
    }

    /**
     * Requires the full constructor with non-null settings. Location and type are stored in
     * lowercase, which setDefaults reads back case-insensitively.
     */
    public void saveSettings() {
        _workspaceSettings.getCommonTinSaveOptions().setProjectionOutputLocation(jRadioButtonSaveToFile.isSelected() ? "file" : "dss");
        _workspaceSettings.getCommonTinSaveOptions().setProjectionOutputType(jRadioButtonTargetTypeHRAP.isSelected() ? "hrap" : "shg");

        if (jRadioButtonExtentsTypeMapPanel.isSelected()) {
            _workspaceSettings.getCommonTinSaveOptions().setProjectionExtentsFrom(CommonTinSaveOptions.TargetExtents.MapPanel);
        } else if (jRadioButtonExtentsTypeCustom.isSelected()) {
            _workspaceSettings.getCommonTinSaveOptions().setProjectionExtentsFrom(CommonTinSaveOptions.TargetExtents.Custom);
        } else if (jRadioButtonExtentsTypePolygonRect.isSelected() && jRadioButtonExtentsTypePolygonRect.isEnabled()) {
            _workspaceSettings.getCommonTinSaveOptions().setProjectionExtentsFrom(CommonTinSaveOptions.TargetExtents.Polygon);
        } else {   //  source tin - default
            _workspaceSettings.getCommonTinSaveOptions().setProjectionExtentsFrom(CommonTinSaveOptions.TargetExtents.SourceTin);
        }

        // A target-grid box is stored for every extents source; when Custom is not selected it is
        // recomputed from the data rather than read from the fields.
        _workspaceSettings.getCommonTinSaveOptions().setProjectionCustomCoord(getXYExtentsFromPanel());

        // The file name pattern and DSS object come from the seeded subpanels that the full
        // constructor installed.
        _workspaceSettings.getCommonTinSaveOptions().setProjectionOutputFilePattern(_tinFileSaveProjPanel.getFilenamePattern());
        _workspaceSettings.getCommonTinSaveOptions().setProjectionOutputDssObject(_dssFileSaveProjPanel.getDssDataObject());
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Variables">//GEN-BEGIN:variables
    private org.gartarex.mpvtgui.dialogs.filesavers.DssFileSaveProj _dssFileSaveProjPanel;
    /**
     * Both subpanel fields are reassigned in the full constructor, so after construction they
     * refer to the seeded subpanels, not the ones initComponents created.
     */
    private org.gartarex.mpvtgui.dialogs.filesavers.TinFileSaveProj _tinFileSaveProjPanel;
    private javax.swing.ButtonGroup buttonGroupExtentsUnits;
    private javax.swing.ButtonGroup buttonGroupSourceGrid;
    private javax.swing.ButtonGroup buttonGroupTargetLoc;
    private javax.swing.ButtonGroup buttonGroupTargetType;
    private javax.swing.JFormattedTextField jFormattedTextFieldRectX1;
    private javax.swing.JFormattedTextField jFormattedTextFieldRectX2;
    private javax.swing.JFormattedTextField jFormattedTextFieldRectY1;
    private javax.swing.JFormattedTextField jFormattedTextFieldRectY2;
    private javax.swing.JLabel jLabelExtentsType;
    private javax.swing.JLabel jLabelExtentsUnits;
    private javax.swing.JLabel jLabelRectX1;
    private javax.swing.JLabel jLabelRectX2;
    private javax.swing.JLabel jLabelRectY1;
    private javax.swing.JLabel jLabelRectY2;
    private javax.swing.JLabel jLabelSaveTo;
    private javax.swing.JLabel jLabelTargetType;
    private javax.swing.JPanel jPanelOutputDef;
    private javax.swing.JRadioButton jRadioButtonExtentsTypeCustom;
    private javax.swing.JRadioButton jRadioButtonExtentsTypeMapPanel;
    private javax.swing.JRadioButton jRadioButtonExtentsTypePolygonRect;
    private javax.swing.JRadioButton jRadioButtonExtentsTypeSourceTin;
    private javax.swing.JRadioButton jRadioButtonExtentsUnitsLL;
    private javax.swing.JRadioButton jRadioButtonExtentsUnitsTargetGrid;
    private javax.swing.JRadioButton jRadioButtonSaveToDSS;
    private javax.swing.JRadioButton jRadioButtonSaveToFile;
    private javax.swing.JRadioButton jRadioButtonTargetTypeHRAP;
    private javax.swing.JRadioButton jRadioButtonTargetTypeSHG;
    // End of variables declaration//GEN-END:variables
}
