/*
 * Swing panel that edits the hyetograph settings of a surface tool: which sources give hyetograph
 * locations (DSS path metadata, a shapefile, or name matching against the aggregate TIN), which
 * DSS records are used, and whether the hyetographs or the aggregate image set the output image
 * extent. The constructor copies a settings object into the controls, and the user then edits the
 * path table by hand or through a DSS browser window. That browser is built on first use and
 * reused, and when it closes its selections are appended to the table. The owner is expected to
 * call validateSelections, then updateHyetographSurfaceToolSettings to write the controls back,
 * and prepareForClose so the browser is disposed without adding paths.
 */
package org.gartarex.mpvtgui.dialogs.hyetograph;

import hec.dssgui.BrowseDSS;
import hec.dssgui.DataReference;
import hec.dssgui.DataReferenceSet;
import hec.heclib.dss.HecDss;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.gartarex.mpvtgui.dialogs.fileselectors.DssPathSelectionModel;
import org.gartarex.mpvtgui.prefs.workspace.HyetographSurfaceToolSettings;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Holds the controls plus one lazily built DSS browser, whose close listener feeds new rows into
 * the path table model.
 */
public class HyetographSpecificationPanel extends javax.swing.JPanel
{
    /**
     * May be null when the no-argument constructor is used; in that case the constructor leaves
     * every control at its initComponents default and updateHyetographSurfaceToolSettings returns
     * null.
     */
    private final HyetographSurfaceToolSettings _hyetographSurfaceToolSettings;
    /**
     * Built the first time "Select More..." is pressed and kept for later clicks, so its close
     * listener is registered once per instance; prepareForClose disposes it and sets it back to
     * null, so the next click builds a new one.
     */
    private BrowseDSS _browseDSS = null;
    /**
     * True while browser selections should be added to the table on close. prepareForClose clears
     * it and building a fresh browser sets it again.
     */
    private boolean _processPaths = true;
    
    
    /**
     * Delegates with a null settings object, so only the generated controls exist: the table keeps
     * the empty placeholder model from initComponents, and no headers or selection mode are
     * applied.
     */
    public HyetographSpecificationPanel( )
    {
        this( null );
    }

    public HyetographSpecificationPanel( HyetographSurfaceToolSettings hyetographSurfaceToolSettings )
    {
        // Stored before initComponents runs; initComponents must come before any control is
        // touched below, because every control field is still null until it runs.
        _hyetographSurfaceToolSettings = hyetographSurfaceToolSettings;
        initComponents();
        
        // With no settings there is nothing to load, so the table model, headers, selection mode
        // and enabled states set below are all skipped.
        if( _hyetographSurfaceToolSettings == null )
            return;
        
        // use the dss paths to define locations
        jCheckBoxUseDSSMetadata.setSelected( _hyetographSurfaceToolSettings.isUseDssPathMetadataForLocationInformation() );
        
        // we will use a shapefile to define locations of the hyetographs
        jCheckBoxUseShapefileMetadata.setSelected( _hyetographSurfaceToolSettings.isUseShapefileForLocationInformation() );
        
        // The stored path is shown as given; it is neither checked nor trimmed here, though it is
        // trimmed when written back.
        jTextFieldShapefile.setText(_hyetographSurfaceToolSettings.getShapefileForLocationInformation() );
        
        // we will use the aggregate image to define locations of the hyetographs:
        jCheckBoxUseAggregateTINForNameMatch.setSelected( _hyetographSurfaceToolSettings.isUseAggregateImageForLocationInformation() );
            
        // define which boundary to use to set the resultant image extents:
        jRadioButtonUseAggregateImageConvexHull.setSelected( _hyetographSurfaceToolSettings.getResultantImageExtents() == 
                                                                    HyetographSurfaceToolSettings.ImageExtents.DefinedByAggregateTIN );
        
        // Both radio buttons belong to buttonGroup1, so at most one can be on; if the stored
        // extent matches neither constant, both stay off, and updateHyetographSurfaceToolSettings
        // will then write DefinedByIndexHyetographs, because it tests only the aggregate button.
        jRadioButtonUseHyetographConvexHull.setSelected( _hyetographSurfaceToolSettings.getResultantImageExtents() == 
                                                                HyetographSurfaceToolSettings.ImageExtents.DefinedByIndexHyetographs );
        
        // set the table model
        if( _hyetographSurfaceToolSettings.getDssDataObjects_volatile() != null )
            jDataTableSelectedPaths.setModel( new DssPathSelectionModel( _hyetographSurfaceToolSettings.getDssDataObjects_volatile(), false, true ) );
        else
            jDataTableSelectedPaths.setModel( new DssPathSelectionModel( new ArrayList<>(), false, true ) );

        // set the column names:
        jDataTableSelectedPaths.getColumnModel().getColumn( 0 ).setHeaderValue( "Path" );
        // Headers are set after setModel because installing a model rebuilds the table's columns
        // by default, which would drop header values set any earlier.
        jDataTableSelectedPaths.getColumnModel().getColumn( 1 ).setHeaderValue( "File" );
        // disable column selection
        jDataTableSelectedPaths.setColumnSelectionAllowed( false );
        // allow multiple rows to be selected
        jDataTableSelectedPaths.setRowSelectionAllowed( true );
        // Multiple intervals let "Remove Sel" remove several rows that are not next to each other
        // in one click.
        jDataTableSelectedPaths.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

        // Runs last so that the shapefile field and Browse button are enabled to match the
        // checkbox state just loaded from the settings.
        setVisualCues();
    }
    
    /**
     * Enables the shapefile text field and its Browse button only while the shapefile checkbox is
     * ticked; it is called from the constructor and on every click of that checkbox. Because it is
     * final, the constructor's call cannot be redirected to a subclass override.
     */
    public final void setVisualCues( )
    {
        jTextFieldShapefile.setEnabled( jCheckBoxUseShapefileMetadata.isSelected() );
        jButtonBrowseForShapefile.setEnabled( jCheckBoxUseShapefileMetadata.isSelected() );
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // The group holds only the two extent radio buttons, which makes choosing one clear the
        // other.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanelGeoreferencing = new javax.swing.JPanel();
        jCheckBoxUseAggregateTINForNameMatch = new javax.swing.JCheckBox();
        jTextFieldShapefile = new javax.swing.JTextField();
        jCheckBoxUseShapefileMetadata = new javax.swing.JCheckBox();
        jCheckBoxUseDSSMetadata = new javax.swing.JCheckBox();
        jButtonBrowseForShapefile = new javax.swing.JButton();
        jPanelSelectedPaths = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jDataTableSelectedPaths = new javax.swing.JTable();
        jButtonRemoveSelected = new javax.swing.JButton();
        jButtonRemoveAll = new javax.swing.JButton();
        jButtonShowDSSPathBrowser = new javax.swing.JButton();
        jRadioButtonUseHyetographConvexHull = new javax.swing.JRadioButton();
        jRadioButtonUseAggregateImageConvexHull = new javax.swing.JRadioButton();

        jPanelGeoreferencing.setBorder(javax.swing.BorderFactory.createTitledBorder("Georeference Hyetographs"));

        jCheckBoxUseAggregateTINForNameMatch.setText("Use aggregate TIN to define hyetograph locations");
        // The tooltip states the TIN option matches the DSS B part against location names in the
        // TIN.
        jCheckBoxUseAggregateTINForNameMatch.setToolTipText("Selection this will attempt to match DSS B part path information to location names in the TIN"); // NOI18N

        jTextFieldShapefile.setToolTipText("Used to define files with hyetograph name (bpart) and Lon/Lat");

        jCheckBoxUseShapefileMetadata.setText("Use file to define hyetograph locations");
        jCheckBoxUseShapefileMetadata.setToolTipText("This must be a shapefile that contains Point data with a NAME, ID, or DSSB column in the .dbf file");
        // Each click on the shapefile checkbox goes through setVisualCues, which keeps the field
        // and Browse button in step with the tick.
        jCheckBoxUseShapefileMetadata.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxUseShapefileMetadataActionPerformed(evt);
            }
        });

        jCheckBoxUseDSSMetadata.setText("Use DSS path metadata information if present");

        jButtonBrowseForShapefile.setText("Browse...");
        jButtonBrowseForShapefile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseForShapefileActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelGeoreferencingLayout = new javax.swing.GroupLayout(jPanelGeoreferencing);
        jPanelGeoreferencing.setLayout(jPanelGeoreferencingLayout);
        jPanelGeoreferencingLayout.setHorizontalGroup(
            jPanelGeoreferencingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGeoreferencingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelGeoreferencingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelGeoreferencingLayout.createSequentialGroup()
                        .addComponent(jCheckBoxUseShapefileMetadata)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldShapefile))
                    .addComponent(jCheckBoxUseDSSMetadata)
                    .addComponent(jCheckBoxUseAggregateTINForNameMatch))
                .addGap(18, 18, 18)
                .addComponent(jButtonBrowseForShapefile)
                .addContainerGap())
        );
        jPanelGeoreferencingLayout.setVerticalGroup(
            jPanelGeoreferencingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGeoreferencingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelGeoreferencingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanelGeoreferencingLayout.createSequentialGroup()
                        .addComponent(jCheckBoxUseDSSMetadata)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelGeoreferencingLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxUseShapefileMetadata)
                            .addComponent(jTextFieldShapefile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jButtonBrowseForShapefile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxUseAggregateTINForNameMatch)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelSelectedPaths.setBorder(javax.swing.BorderFactory.createTitledBorder("Selected Hyetographs to use for temporal distribution:"));

        // Empty placeholder model with no columns; the constructor replaces it with a
        // DssPathSelectionModel whenever a settings object is given.
        jDataTableSelectedPaths.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(jDataTableSelectedPaths);

        jButtonRemoveSelected.setText("Remove Sel");
        jButtonRemoveSelected.setMaximumSize(new java.awt.Dimension(69, 23));
        jButtonRemoveSelected.setMinimumSize(new java.awt.Dimension(69, 23));
        jButtonRemoveSelected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveSelectedActionPerformed(evt);
            }
        });

        jButtonRemoveAll.setText("Remove All");
        jButtonRemoveAll.setMaximumSize(new java.awt.Dimension(89, 23));
        jButtonRemoveAll.setMinimumSize(new java.awt.Dimension(89, 23));
        jButtonRemoveAll.setPreferredSize(new java.awt.Dimension(89, 23));
        jButtonRemoveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveAllActionPerformed(evt);
            }
        });

        jButtonShowDSSPathBrowser.setText("Select More...");
        jButtonShowDSSPathBrowser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonShowDSSPathBrowserActionPerformed(evt);
            }
        });

        // Adding both buttons to the same group is what makes the two extent choices exclusive.
        buttonGroup1.add(jRadioButtonUseHyetographConvexHull);
        jRadioButtonUseHyetographConvexHull.setText("Hyetographs define resultant image extent");

        buttonGroup1.add(jRadioButtonUseAggregateImageConvexHull);
        jRadioButtonUseAggregateImageConvexHull.setText("Aggregate image defines resultant image extent");

        javax.swing.GroupLayout jPanelSelectedPathsLayout = new javax.swing.GroupLayout(jPanelSelectedPaths);
        jPanelSelectedPaths.setLayout(jPanelSelectedPathsLayout);
        jPanelSelectedPathsLayout.setHorizontalGroup(
            jPanelSelectedPathsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSelectedPathsLayout.createSequentialGroup()
                .addGroup(jPanelSelectedPathsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelSelectedPathsLayout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelSelectedPathsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonRemoveSelected, javax.swing.GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)
                            .addComponent(jButtonRemoveAll, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonShowDSSPathBrowser, javax.swing.GroupLayout.PREFERRED_SIZE, 101, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanelSelectedPathsLayout.createSequentialGroup()
                        .addComponent(jRadioButtonUseHyetographConvexHull)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonUseAggregateImageConvexHull)
                        .addGap(0, 20, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Linking the horizontal size gives the three table buttons one shared width, whatever
        // their labels.
        jPanelSelectedPathsLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonRemoveAll, jButtonRemoveSelected, jButtonShowDSSPathBrowser});

        jPanelSelectedPathsLayout.setVerticalGroup(
            jPanelSelectedPathsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSelectedPathsLayout.createSequentialGroup()
                .addGroup(jPanelSelectedPathsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelSelectedPathsLayout.createSequentialGroup()
                        .addComponent(jButtonShowDSSPathBrowser, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(14, 14, 14)
                        .addComponent(jButtonRemoveAll, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonRemoveSelected, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10)
                .addGroup(jPanelSelectedPathsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonUseHyetographConvexHull)
                    .addComponent(jRadioButtonUseAggregateImageConvexHull)))
        );

        // The outer layout stacks the two titled panels: the georeferencing panel stays at its
        // preferred height, while the path panel takes any extra height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelGeoreferencing, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelSelectedPaths, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanelGeoreferencing, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelSelectedPaths, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clicking the checkbox only refreshes enabled states; the settings object is changed solely
     * in updateHyetographSurfaceToolSettings.
     */
    private void jCheckBoxUseShapefileMetadataActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxUseShapefileMetadataActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxUseShapefileMetadataActionPerformed
        setVisualCues();
    }//GEN-LAST:event_jCheckBoxUseShapefileMetadataActionPerformed

    /**
     * Opens a single-selection chooser offering .shp and .zip filters and writes the chosen file's
     * absolute path into the text field.
     */
    private void jButtonBrowseForShapefileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonBrowseForShapefileActionPerformed
    {//GEN-HEADEREND:event_jButtonBrowseForShapefileActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled( false );
        FileFilter filter = new FileNameExtensionFilter( "Shape files", "SHP" );
        fc.addChoosableFileFilter( filter );
        filter = new FileNameExtensionFilter( "Zip files containing shape files", "ZIP" );
        fc.addChoosableFileFilter( filter );
        try
        {
            // If the current text names an existing file, the chooser opens with it preselected;
            // any failure here only means no file is preselected.
            File fTest = new File( jTextFieldShapefile.getText().trim() );
            if( fTest.exists() )
                fc.setSelectedFile( fTest );
        }
        catch( Exception ex )
        {
            // do nothing since we're just picking a location for the file
        }
        
        // Cancel or a chooser error leaves the text field unchanged.
        if( JFileChooser.APPROVE_OPTION == fc.showDialog( this, "Select shape file" ) )
        {
            File selectedFile = fc.getSelectedFile();
            // Only the text changes; the shapefile checkbox is not ticked by this, so a chosen
            // file is written back but not marked for use unless the user ticks the box.
            jTextFieldShapefile.setText( selectedFile.getAbsolutePath() );
        }
    }//GEN-LAST:event_jButtonBrowseForShapefileActionPerformed

    private void jButtonRemoveSelectedActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonRemoveSelectedActionPerformed
    {//GEN-HEADEREND:event_jButtonRemoveSelectedActionPerformed
        // Row indices come from the table view and go straight to the model; an empty selection
        // passes an empty array.
        int[] selectedRows = jDataTableSelectedPaths.getSelectedRows();
        
        ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).removeRows( selectedRows );
        ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).getData();
    }//GEN-LAST:event_jButtonRemoveSelectedActionPerformed

    /**
     * Instead of removing rows one by one, the model data is replaced by a new empty list.
     */
    private void jButtonRemoveAllActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonRemoveAllActionPerformed
    {//GEN-HEADEREND:event_jButtonRemoveAllActionPerformed
        ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).setData( new ArrayList<>() );
        ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).getData();
    }//GEN-LAST:event_jButtonRemoveAllActionPerformed

    /**
     * Shows the DSS browser, building it and its close listener on the first call and reusing it
     * afterwards; errors are logged, and non-Exception throwables are also shown to the user.
     */
    private void jButtonShowDSSPathBrowserActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonShowDSSPathBrowserActionPerformed
    {//GEN-HEADEREND:event_jButtonShowDSSPathBrowserActionPerformed
        HecDss dss = null;
        try 
        {
            if( _browseDSS == null )    // otherwise it's already created
            {
                // A new browser means its selections should be taken again, so the flag is turned
                // back on here after any earlier prepareForClose turned it off.
                _browseDSS = new BrowseDSS( null, "Browse HEC-DSS", false );
                _processPaths = true;
                // look at the dss file objects and see if we can set the directory information
                List<DssDataObject> dssObjects = ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).getData();
                // With an empty table the browser keeps its own starting directory.
                if( dssObjects.size() > 0 )
                {
                    try
                    {
                        // Uses the folder of the last table row's DSS file; for example, a row
                        // whose file is runs/storm.dss starts the browser in the absolute form of
                        // runs. A bare file name has no parent, and the resulting exception is
                        // swallowed, so the directory is simply not set.
                        String dsspath = new File( dssObjects.get( dssObjects.size() - 1 ).getDssFileName() ).getParentFile().getAbsolutePath();
                        _browseDSS.setDirectory( dsspath );
                    }
                    catch( Exception ex )
                    {
                        // do nothing
                    }
                }
                // windowClosed fires when the browser window is disposed; every time it fires
                // while _processPaths is set, the browser's selected records are appended to the
                // table.
                _browseDSS.addWindowListener( new WindowAdapter()
                {
                    @Override
                    public void windowOpened( WindowEvent e )
                    {
                        super.windowOpened( e );
                    }

                    @Override
                    public void windowClosed( WindowEvent e )
                    {
                        super.windowClosed( e ); 
                        
                        // prepareForClose clears this flag before it disposes the browser, so the
                        // close that dispose causes adds no rows.
                        if( _processPaths )
                        {
                            // Each selected reference becomes one DssDataObject built from its
                            // file name and a path rebuilt from its parts; with nothing selected,
                            // an empty list is passed to addData.
                            DataReferenceSet selectedPathnames = _browseDSS.getSelectedPathnames();
                            List<DssDataObject> dssObjects = new ArrayList<>();

                            for( int i = 0; i < selectedPathnames.size(); i++ )
                            {
                                DataReference dr = selectedPathnames.elementAt( i );
                                String[] pathParts = dr.getDSSPathname().getParts();
                                pathParts[3] = "";  // blank out this path part before building the selection key
                                dssObjects.add( new DssDataObject( dr.getFilename(), DssDataObject.makePath( pathParts ) ) );
                            }
                            ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).addData( dssObjects );
                        }
                    }
                });  
            }
            
            // Excluding the browser from application-modal blocking keeps it usable even while an
            // application-modal dialog is open.
            _browseDSS.setModalExclusionType( Dialog.ModalExclusionType.APPLICATION_EXCLUDE );
            // On every click the browser is centred on this panel and shown again, whether it was
            // just built or reused.
            _browseDSS.setLocationRelativeTo( this );    
            _browseDSS.setVisible( true );

        }
        catch( Exception exception )
        {
            // Ordinary exceptions are only logged at SEVERE; the Throwable branch below, which
            // also catches errors, additionally pops up the message.
            Logger.getLogger( getClass().getCanonicalName() ).log( Level.SEVERE,
                                                                   "exception trying to browse for dss files",
                                                                   exception );
        }
        catch( Throwable exception )
        {
            Logger.getLogger( getClass().getCanonicalName() ).log( Level.SEVERE,
                                                                   "exception trying to browse for dss files",
                                                                   exception );
            JOptionPane.showMessageDialog( this, exception.getMessage() );
        }
        finally
        {
           if( dss != null )
           {
                dss.done();
           }
        }
    }//GEN-LAST:event_jButtonShowDSSPathBrowserActionPerformed

    /**
     * Appends one SEVERE message for each rule that fails and returns true only if the list is
     * empty afterward. A null list is replaced by a local one, so the caller gets only the
     * boolean. A list that already holds messages makes the result false even when every rule
     * passes.
     */
    public boolean validateSelections( List<ErrorMessage> errors )
    {
        if( errors == null )
        {
            errors = new ArrayList<>();
        }

        // Fails only when all three location checkboxes are off; for example, DSS metadata alone
        // ticked passes this rule.
        if( !jCheckBoxUseDSSMetadata.isSelected() && 
            !jCheckBoxUseShapefileMetadata.isSelected() &&
            !jCheckBoxUseAggregateTINForNameMatch.isSelected() )
        {
            errors.add( new ErrorMessage( Level.SEVERE,
                                          "At least one hyetograph georeferencing option must be selected." ) );
        }

        // if the jCheckBoxUseShapefileMetadata is selected, do we have a filename?
        if( jCheckBoxUseShapefileMetadata.isSelected() &&
            jTextFieldShapefile.getText().trim().length() == 0 )
        {
            // Text of only spaces counts as missing because it is trimmed first; whether the named
            // file exists is not checked.
            errors.add( new ErrorMessage( Level.SEVERE,
                                          "The option to georeference hyetographs using a shapefile was selected but no filename is given." ) );
        }

        // Counts the model's rows, so this needs the DssPathSelectionModel that the constructor
        // installs when given settings.
        if( ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).getRowCount() < 1 )
        {
            errors.add( new ErrorMessage( Level.SEVERE,
                                          "At least one hyetograph must be defined in order to proceed." ) );
        }

        return errors.isEmpty();
    }

    /**
     * Closes the DSS browser if one was built, clearing _processPaths first so that disposing it
     * adds no rows; it does nothing if no browser exists, and any exception while closing is
     * ignored.
     */
    public void prepareForClose()
    {
        try
        {
            if( _browseDSS != null )
            {
                _processPaths = false;
                _browseDSS.setVisible( false );
                _browseDSS.dispose();
                // Clearing the reference makes the next "Select More..." build a new browser and
                // set _processPaths again.
                _browseDSS = null;
            }
        }
        catch( Exception exception )
        {
            // do nothing
        }
    }

    /**
     * Copies every control back into the settings object given to the constructor and returns that
     * same object, or returns null when there was none.
     */
    public HyetographSurfaceToolSettings updateHyetographSurfaceToolSettings( )
    {
        if( _hyetographSurfaceToolSettings == null )
            return null;
        
        _hyetographSurfaceToolSettings.setUseDssPathMetadataForLocationInformation( jCheckBoxUseDSSMetadata.isSelected() );
        _hyetographSurfaceToolSettings.setUseShapefileForLocationInformation( jCheckBoxUseShapefileMetadata.isSelected() );
        _hyetographSurfaceToolSettings.setUseAggregateImageForLocationInformation( jCheckBoxUseAggregateTINForNameMatch.isSelected() );
        // The shapefile path is stored trimmed, matching the trimmed text validateSelections
        // checks.
        _hyetographSurfaceToolSettings.setShapefileForLocationInformation( jTextFieldShapefile.getText().trim() );
        // Stores the list the table model currently holds, including rows added from the DSS
        // browser and any removals.
        _hyetographSurfaceToolSettings.setDssDataObjects_volatile( ((DssPathSelectionModel)jDataTableSelectedPaths.getModel()).getData() );
        // Only the aggregate button is tested, so the index-hyetograph extent is written whenever
        // that button is off, including when neither button is selected.
        if( jRadioButtonUseAggregateImageConvexHull.isSelected() )
            _hyetographSurfaceToolSettings.setResultantImageExtents( HyetographSurfaceToolSettings.ImageExtents.DefinedByAggregateTIN );
        else
            _hyetographSurfaceToolSettings.setResultantImageExtents( HyetographSurfaceToolSettings.ImageExtents.DefinedByIndexHyetographs );
        
        return _hyetographSurfaceToolSettings;
    }
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Unlike the other controls this button is public, so outside code can reach it, but
     * setVisualCues resets its enabled state whenever it runs.
     */
    public javax.swing.JButton jButtonBrowseForShapefile;
    private javax.swing.JButton jButtonRemoveAll;
    private javax.swing.JButton jButtonRemoveSelected;
    private javax.swing.JButton jButtonShowDSSPathBrowser;
    private javax.swing.JCheckBox jCheckBoxUseAggregateTINForNameMatch;
    private javax.swing.JCheckBox jCheckBoxUseDSSMetadata;
    private javax.swing.JCheckBox jCheckBoxUseShapefileMetadata;
    /**
     * After construction with settings this holds a DssPathSelectionModel, and every button
     * handler casts the model to that type.
     */
    private javax.swing.JTable jDataTableSelectedPaths;
    private javax.swing.JPanel jPanelGeoreferencing;
    private javax.swing.JPanel jPanelSelectedPaths;
    private javax.swing.JRadioButton jRadioButtonUseAggregateImageConvexHull;
    private javax.swing.JRadioButton jRadioButtonUseHyetographConvexHull;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Holds the shapefile path; it is enabled only while the shapefile checkbox is ticked.
     */
    private javax.swing.JTextField jTextFieldShapefile;
    // End of variables declaration//GEN-END:variables
}
