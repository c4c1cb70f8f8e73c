/*
 * Adds a Depth-Area-Duration action for a rain session's map panel, enabled while the lookup holds
 * an associated node. When run, it takes the panel's TIN grid and its selected image data objects
 * and shows the options dialog. It then builds three scales from the workspace scale definitions:
 * depths over the TIN's Z range, areas from zero to the total triangle area, and durations from
 * zero to the image time span. A DepthAreaDuration task runs these under a modal progress dialog.
 * The results are then tabulated in depth-major form, area-major form or both, with log files
 * closed in every case.
 */
package org.gartarex.mpvtnb.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.gartarex.mpvtbase.tin.spatialUtil.DepthAreaDuration;
import org.gartarex.mpvtbase.tin.spatialUtil.DepthAreaResults;
import org.gartarex.mpvtgui.dialogs.deptharea.DepthAreaDurationDialog;
import org.gartarex.mpvtgui.dialogs.global.ProgressDialog;
import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;
import org.gartarex.mpvtgui.prefs.workspace.DepthAreaDurationOptions;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IDiscreteImageProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class DepthAreaDurationAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> {
    /**
     * Last argument passed to each of the three getScale calls below, for depth, area and duration
     * alike.
     */
    private static final int MAXSCALEORDINALS=1000;

    /**
     * Set by every constructor, so getAction returns the most recently built instance, including
     * ones made by createContextAwareInstance; it stays null until the first construction.
     */
    private static DepthAreaDurationAction _instance = null;

    /**
     * Without a lookup, the action is bound to the global actions context.
     */
    private DepthAreaDurationAction(){
        this(Utilities.actionsGlobalContext());
    }

    private DepthAreaDurationAction(Lookup context){
        super(context);

        putValue(Action.NAME, "Depth-Area-Duration Tool");
        putValue(Action.SHORT_DESCRIPTION, "Select this to generate depth-area-duration data from current TIN datasets.");
        putValue(SMALL_ICON, new javax.swing.ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/depthAreaDuration.png")));

        _instance = this;

    }

    public static ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> getAction(){
        return _instance;
    }


    @Override
    public Class<ViewRainSessionTopComponent.AssociatedAbstractNode> contextClass() {
        return ViewRainSessionTopComponent.AssociatedAbstractNode.class;
    }

    /**
     * Enables the action only when the inherited lookup result has at least one item and at least
     * one instance; an empty result always disables it.
     */
    @Override
    public void resultChanged(LookupEvent ev) {
        if(_result.allItems().isEmpty())
            this.setEnabled(false);
        else
            this.setEnabled(!_result.allInstances().isEmpty());
    }


    /**
     * Synchronized on the action instance, so two runs of the same instance cannot overlap. A null
     * context or a node without a map frame does nothing.
     */
    @Override
    public synchronized void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context){
        if(context==null)
            return;
        MapInternalFrame mapPanelFrame=context.getMapPanelFrame();
        if(mapPanelFrame!=null){
            ITINGrid tinGrid=mapPanelFrame.getMapPanel().getTinGrid();
            Object[] images= mapPanelFrame.getMapPanel().getMapPanelSettings().getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes();

            if(tinGrid==null){
                JOptionPane.showMessageDialog(mapPanelFrame,"There is no TIN defined for this session");
                return;
            }
            // With exactly one selected data object and a grid that can supply images, the grid
            // itself replaces that object as the input. Otherwise, pending TIN edits (transaction
            // count above zero) trigger a warning. Only an explicit No stops here; closing the box
            // returns CLOSED_OPTION and the run continues.
            if((tinGrid instanceof IDiscreteImageProvider)&&images.length==1){
                images=new Object[]{tinGrid};
            }else if(mapPanelFrame.getMapPanel().getTinEditor().getTxnCount()>0&&(tinGrid instanceof IDiscreteImageProvider)){
                int response = JOptionPane.showConfirmDialog(mapPanelFrame, "The TIN images have been edited but not saved.\r\n" +
                        "The depth-area computations are not feature complete.\r\n" +
                        "You must first save the images and then re-specify them to use the edited changes.\r\n" +
                        "If you continue you will be using the unedited version of the data.\r\n\r\n" +
                        "Do you wish to continue?",
                        "Warning",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
                if(response==JOptionPane.NO_OPTION)
                    return;
            }

            try{
                // The modal dialog has no owner and is centred on the main window. Options and
                // scales are read again from WorkstationManager after it closes, and only OK
                // proceeds.
                DepthAreaDurationDialog dadd=new DepthAreaDurationDialog(null,true,
                        WorkstationManager.getWorkstationManager().getDepthAreaDurationOptions(),WorkstationManager.getWorkstationManager().getScaleManager());
                dadd.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                dadd.setTitle("D-A-D for session: " + mapPanelFrame.getMapPanel().getMapPanelSettings().getParent().getName() +"   Map Panel: "+mapPanelFrame.getMapPanel().getMapPanelSettings().getName() );
                dadd.setVisible(true);
                if(dadd.getExitOption()==JOptionPane.OK_OPTION){
                    // Area and duration work needs an Albers equal-area converter. Any other
                    // converter must declare units, which are carried into a new AlbersEqualArea
                    // built with fixed parameters.
                    ICoordinateConversion cc=mapPanelFrame.getMapPanel().getCoordinateConverter();
                    //depth area duration is computed with AEA always.
                    if(!(cc instanceof AlbersEqualArea)){
                        if(cc.getUnitTranslation()== ICoordinateConversion.UNITTRANSLATION.NotApplicable){
                            JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(),"<html>The coordinate converter in use for the map panel must have units defined.<br>Refer to the Properties tab->Map Projection setting for the map panel.</html>");
                            return;
                        }
                        cc=new AlbersEqualArea(-99.5,39.5,20,40,cc.getUnitTranslation());
                    }
                    DepthAreaDurationOptions dadOptions=WorkstationManager.getWorkstationManager().getDepthAreaDurationOptions();
                    IScaleDefinition depthScaleDef=WorkstationManager.getWorkstationManager().getScaleManager().getScale(dadOptions.getDepthScaleName());
                    // The depth scale spans the TIN's minimum to maximum Z. Its values are copied
                    // into a list because DepthAreaDuration and tabulateResults take lists.
                    double[] depthScale=depthScaleDef.getScale(tinGrid.getZRange().getMin(),tinGrid.getZRange().getMax(),MAXSCALEORDINALS);
                    List<Double> depths=new ArrayList<Double>();
                    for(double d:depthScale)
                        depths.add(d);
                    depthScale=null;

                    IScaleDefinition areaScaleDef=WorkstationManager.getWorkstationManager().getScaleManager().getScale(dadOptions.getAreaScaleName());
                    // Sums each triangle's area above -Double.MAX_VALUE, in the converter's units,
                    // to give the upper bound of the area scale; NaN triangles add nothing.
                    double area=0;
                    for(Triangle t:tinGrid.getTriangles()){
                        //triangles without a defined area yield NaN and are skipped.
                        double test=t.getTriangleAreaExceedingZ(-Double.MAX_VALUE,cc);
                        if(!Double.isNaN(test))
                            area+=test;
                    }
                    double[] areaScale=areaScaleDef.getScale(0,area,MAXSCALEORDINALS);
                    List<Double> areas=new ArrayList<Double>();
                    for(double a:areaScale)
                        areas.add(a);
                    IScaleDefinition durationScaleDef=WorkstationManager.getWorkstationManager().getScaleManager().getScale(dadOptions.getDurationScaleName());
                    // The span is converted to scale units and each ordinal back to rounded
                    // milliseconds. For example, a 21,600,000 ms span in hour units (3,600,000 ms)
                    // gives a scale from 0 to 6.0, and an ordinal of 1.5 becomes 5,400,000 ms.
                    long timeSpanMs=tinGrid.getTINMetaData().getImageEndTime().getTime()-tinGrid.getTINMetaData().getImageBegTime().getTime();
                    double totalDurationInScaleUnits=(double)timeSpanMs/(double)dadOptions.getDurationScaleUnits().getMilliseconds();
                    double[] durationScale=durationScaleDef.getScale(0.0,totalDurationInScaleUnits,MAXSCALEORDINALS);
                    List<Long> durations=new ArrayList<Long>();
                    for(double d:durationScale)
                        durations.add(Math.round(d*dadOptions.getDurationScaleUnits().getMilliseconds()));
                    durationScale=null;



                    DepthAreaDuration dad=null;
                    try{
                        // Declared outside the try so that the finally block can close its log
                        // files whether the run completes, is cancelled or throws.
                        dad=new DepthAreaDuration(images,depths,durations,dadOptions.isAdjustDurationsToInterval(),
                                dadOptions.isConstrainDurations(),cc,
                                true,dadOptions.isLogTofile(),dadOptions.getOutputfile(),dadOptions.isLogtoscreen());
                        ProgressDialog pd=new ProgressDialog(null,true);
                        pd.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                        pd.setTitle("Processing Depth-Area-Duration data for "+images.length+" images.");
                        // The progress dialog is given the computation as its task; being modal,
                        // setVisible returns only after the task ends or is cancelled.
                        pd.setNewTask(dad);
                        pd.setVisible(true);
                        // A cancelled run tabulates nothing.
                        if(!pd.wasCancelled()){
                            String errorString=dad.tabulateErrors();
                            if(dad.getResultsFromAsyncRun()==null){
                                //no results were produced, so only the errors are shown.
                                JOptionPane.showMessageDialog(pd,errorString,"Error",JOptionPane.ERROR_MESSAGE);
                            }else{
                                DepthAreaDuration.DepthAreaDurationOrder[] depthOutputOrder=dadOptions.getDepthOutputOrder();
                                // Holds one unit label per output column in depthOutputOrder. Area
                                // columns get "SQ " plus the converter's unit name, duration
                                // columns the duration unit name, and depth columns the TIN's Z
                                // units; any other order value leaves its slot null.
                                String[] units=new String[depthOutputOrder.length];
                                if(dadOptions.isOutputDepths()){
                                    for(int i=0;i<depthOutputOrder.length;i++){
                                        if(depthOutputOrder[i]== DepthAreaDuration.DepthAreaDurationOrder.Area)
                                            units[i]="SQ "+cc.getUnitTranslation().name();
                                        else if(depthOutputOrder[i]== DepthAreaDuration.DepthAreaDurationOrder.Duration)
                                            units[i]=dadOptions.getDurationScaleUnits().name();
                                        else if(depthOutputOrder[i]== DepthAreaDuration.DepthAreaDurationOrder.Depth)
                                            units[i]=tinGrid.getTINMetaData().getZUnits();
                                    }
                                    DssDataObject dssObj=null;
                                    dad.tabulateResults(dad.getResultsFromAsyncRun(),true,depthOutputOrder,units,dadOptions.getDurationScaleUnits(),true,true, dssObj,depths   );
                                }
                                if(dadOptions.isOutputAreas()){
                                    // Area-major output regroups the same async results along the
                                    // area scale built above, then labels columns in the area
                                    // output order.
                                    List<DepthAreaResults> areaMajorResults=dad.convertResultsToAreaMajor(dad.getResultsFromAsyncRun(),areas);
                                    DepthAreaDuration.DepthAreaDurationOrder[] areaOutputOrder=dadOptions.getAreaOutputOrder();
                                    units=new String[areaOutputOrder.length];
                                    for(int i=0;i<areaOutputOrder.length;i++){
                                        if(areaOutputOrder[i]== DepthAreaDuration.DepthAreaDurationOrder.Area)
                                            units[i]="SQ "+cc.getUnitTranslation().name();
                                        else if(areaOutputOrder[i]== DepthAreaDuration.DepthAreaDurationOrder.Duration)
                                            units[i]=dadOptions.getDurationScaleUnits().name();
                                        else if(areaOutputOrder[i]== DepthAreaDuration.DepthAreaDurationOrder.Depth)
                                            units[i]=tinGrid.getTINMetaData().getZUnits();
                                    }

                                    DssDataObject dssObj=null;
                                    dad.tabulateResults(areaMajorResults,false,dadOptions.getAreaOutputOrder(),units,dadOptions.getDurationScaleUnits(),false,true, dssObj,depths   );

                                }
                            }
                        }
                    }
                    catch(Exception exception){
                        // Computation failures are reported against the map frame with the
                        // exception text.
                        JOptionPane.showMessageDialog(mapPanelFrame,exception.toString(),"Error",JOptionPane.ERROR_MESSAGE);
                    }finally{
                        if(dad!=null)
                            dad.closeLogFiles();
                    }
                }
            }
            catch(Exception exception){
                //errors outside the computation itself are reported to the user with the exception text.
                JOptionPane.showMessageDialog(mapPanelFrame,exception.toString(),"Error",JOptionPane.ERROR_MESSAGE);
            }


        }
    }

    /**
     * Each context-aware copy is bound to the supplied lookup and, through the constructor, also
     * becomes the instance returned by getAction.
     */
    @Override
    public javax.swing.Action createContextAwareInstance(Lookup lkp) {
        return new DepthAreaDurationAction(lkp);
    }
}
