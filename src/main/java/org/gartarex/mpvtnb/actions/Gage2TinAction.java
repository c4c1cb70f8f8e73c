/*
 * Menu action that converts gage hyetographs into a series of TINs driven by a control file.
 * performAction fills a Gage2TinDialog from the workstation's Gage2TinOptions and writes the
 * edited values back on OK. It then prepares a Gage2Tin task, runs it under a ProgressDialog and
 * reports any errors the task collected. While the task runs, an optional log file handler is
 * attached to the root logger and removed in a finally block. The action is always enabled and
 * falls back to running with a null context when none is available.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.gartarex.mpvtbase.tin.spatialUtil.Gage2Tin;
import org.gartarex.mpvtbase.tin.spatialUtil.dialogs.Gage2TinDialog;
import org.gartarex.mpvtbase.tin.spatialUtil.dialogs.Gage2TinPanel;
import org.gartarex.mpvtgui.dialogs.global.ProgressDialog;
import org.gartarex.mpvtgui.prefs.workspace.Gage2TinOptions;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.PrivateLogger;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class Gage2TinAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode>
{
    /**
     * Set by every constructor, so getAction returns the last instance built, including
     * context-aware copies, and null before any is built.
     */
    private static Gage2TinAction _instance = null;
    
    private Gage2TinAction()
    {
      this(Utilities.actionsGlobalContext());
    }
    
    private Gage2TinAction(Lookup context)
    {
        super(context);
        
        putValue(NAME, "Gages->TIN...");
        putValue(SHORT_DESCRIPTION,"Convert hyetographs to a series of TINs using GageInterp compatible control file");
        putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/tin.png")));
        _instance = this;
    }
    
    public static ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> getAction()
    {
        return _instance;
    }

    @Override
    public Class<ViewRainSessionTopComponent.AssociatedAbstractNode> contextClass() {
        return ViewRainSessionTopComponent.AssociatedAbstractNode.class;
    }
    
    @Override
    public void resultChanged(LookupEvent ev) 
    {
        // Unlike the base class, which enables the action only when the lookup holds an item, this
        // keeps it enabled whatever the selection; the base constructor also calls this once
        // during construction.
        setEnabled(true);
    }
    
    @Override
     public void actionPerformed(ActionEvent e)
    { 
          try
          {
          // The base method takes the first instance from the lookup result; with an empty result
          // the iterator throws, and the catch below then runs the action with a null context.
          super.actionPerformed(e);   
          }
          catch(Exception ex)
          {
              // no context available, so run the action without one
              performAction(null);
          }
    }
    
    /**
     * Synchronized on the action, so two runs on the same instance cannot overlap; the context may
     * be null, as passed from actionPerformed.
     */
    @Override
    public synchronized void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context) 
    {
        Logger logger = Logger.getLogger(this.getClass().getName());
        boolean enableMapPanelDisplayControl = true;
        MapInternalFrame mapPanelFrame = null; 
        
        if(context == null)
            enableMapPanelDisplayControl = false;
        else
        {
            mapPanelFrame = context.getMapPanelFrame();
        }
        
        // read configuration parameters
        Gage2TinOptions gage2TinOptions = WorkstationManager.getWorkstationManager().getGage2TinOptions(); 
        
        Gage2TinDialog dialog = new Gage2TinDialog(WindowManager.getDefault().getMainWindow(), true);
        

        Gage2TinPanel panel = dialog.getOptionsPanel();
 
        panel.setControlFilename(gage2TinOptions.getControlFile());
        panel.setDssInputFilename(gage2TinOptions.getDssIn());
        panel.setDssOutputFilename(gage2TinOptions.getDssOut());
        panel.setGridType(gage2TinOptions.getGridTypeOverride());
                
        // A stored time of zero or less means no bound was saved, so the panel keeps its own
        // default.
        if(gage2TinOptions.getBegTimeMs() > 0L)
            panel.setStartTime(new Date(gage2TinOptions.getBegTimeMs()));


        if(gage2TinOptions.getEndTimeMs() > 0L)
            panel.setEndTime(new Date(gage2TinOptions.getEndTimeMs()));
  
        panel.setGageDataExtrapolated(gage2TinOptions.isExtrapolateOutsideConvexHull()); 
        panel.setUseLogfile(gage2TinOptions.isUseLogFile());
        panel.setLogLevel(gage2TinOptions.getLogLevel());
        panel.setLogfileName(gage2TinOptions.getLogFile());
                
        dialog.setVisible(true);
        if(dialog.getExitOption() == JOptionPane.OK_OPTION)
        {
            // Blank or whitespace-only names are stored as null, so later null checks such as the
            // log file test treat them as unset.
            gage2TinOptions.setControlFile(panel.getControlFilename() != null && panel.getControlFilename().trim().isEmpty() == false ? panel.getControlFilename() : null);
            gage2TinOptions.setDssIn(panel.getDssInputFilename() != null && panel.getDssInputFilename().trim().isEmpty() == false ? panel.getDssInputFilename() : null);
            gage2TinOptions.setDssOut(panel.getDssOutputFilename() != null && panel.getDssOutputFilename().trim().isEmpty() == false ? panel.getDssOutputFilename() : null);
            gage2TinOptions.setGridTypeOverride(panel.getGridType());
            // A cleared time is saved as 0L, which matches the greater-than-zero test used when
            // the times are read back.
            gage2TinOptions.setBegTimeMs(panel.getStartTime() == null ? 0L : panel.getStartTime().getTime());
            gage2TinOptions.setEndTimeMs(panel.getEndTime() == null ? 0L : panel.getEndTime().getTime());
            gage2TinOptions.setExtrapolateOutsideConvexHull(panel.isGageDataExtrapolated());
            gage2TinOptions.setLogFile(panel.getLogfileName() != null && panel.getLogfileName().trim().isEmpty() == false ? panel.getLogfileName() : null);
            gage2TinOptions.setLogLevel(panel.getLogLevel());
            
            FileHandler logFileHandler = null;
            Logger parentLogger = null;
            // Logging to a file happens only when a log file name survived the blank check above.
            if(gage2TinOptions.getLogFile() != null)
            {
                // create a log file handler; it is attached to the root logger for the run and removed afterwards
                logFileHandler = PrivateLogger.getLogFileHandler(gage2TinOptions.getLogFile(), gage2TinOptions.getLogLevel(), false);
            
                if(logFileHandler != null)
                {
                    try
                    {
                        parentLogger = logger;
                        // Walks up to the root logger; a handler there receives records from every
                        // logger that passes records to its parents, including the one handed to
                        // prep.
                        while(parentLogger.getParent() != null)
                            parentLogger = parentLogger.getParent();
                        
                        parentLogger.addHandler(logFileHandler);
                    }
                    catch(Exception exception)
                    {
                        logger.log(Level.SEVERE, "Error. log file handler cannot be created", exception);
                    }
                }
            }
            
            try
            {
                Gage2Tin g2t = new Gage2Tin();
                
                DateRange dateRange = null;
                // The range is built only when both bounds are set; if either is missing, null is
                // passed to prep.
                if(gage2TinOptions.getBegTimeMs() > 0L && gage2TinOptions.getEndTimeMs() > 0L)
                    dateRange = new DateRange(new Date(gage2TinOptions.getBegTimeMs()), new Date(gage2TinOptions.getEndTimeMs()));
                
                g2t.prep(gage2TinOptions.getControlFile(), dateRange, false, gage2TinOptions.getDssIn(), gage2TinOptions.getDssOut(), 
                         null, gage2TinOptions.isExtrapolateOutsideConvexHull(), gage2TinOptions.getGridTypeOverride(), false, logger);
                
                // The dialog is given g2t as its task; the outcome is checked once setVisible
                // returns.
                ProgressDialog pd = new ProgressDialog(null, true);
                pd.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                pd.setTitle("Processing Gages to create TIN set");
                pd.setNewTask(g2t);
                pd.setVisible(true);
                
                // Errors are shown only when the run was not cancelled; they are joined into one
                // message by ErrorMessage.errorsToString.
                if(pd.wasCancelled() == false)
                {
                    if(g2t.isErrorsEncountered())
                    {
                        List<ErrorMessage> errors = g2t.getErrors();
                        String error = ErrorMessage.errorsToString(errors);
                        JOptionPane.showMessageDialog(null, error, "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            finally
            {
                // Runs in finally so the handler is detached and closed even if prep or the task
                // throws.
                if(logFileHandler != null && parentLogger != null)
                {
                    try
                    {
                        parentLogger.removeHandler(logFileHandler);
                        logFileHandler.close();
                    }
                    catch(Exception exception)
                    {
                        Logger.getGlobal().log(Level.SEVERE, "Error. log file handler could not be deconfigured.", exception);
                    }
                }
            }
        }
    }

    @Override
    public Action createContextAwareInstance(Lookup context) 
    {
        // Each context-aware copy gets its own lookup result and also replaces the static
        // instance.
        return new Gage2TinAction(context);
    } 
}
