/*
 * Menu action that builds new TIN surfaces from hyetographs and the current TIN of the selected
 * map panel. performAction creates a HyetographAdjustmentTask for the context's map panel and lets
 * the task gather user input. It then runs the task under a ProgressDialog and reports success or
 * failure in a message box. The action is enabled only while its lookup holds a matching node.
 */
package org.gartarex.mpvtnb.actions;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.dialogs.global.ProgressDialog;
import org.gartarex.mpvtnb.tasks.hyetadj.HyetographAdjustmentTask;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

//Control Action associated with map panel only
public class HyetographSurfaceToolAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode>{

    /**
     * Set by each constructor, so getAction returns the most recently built instance, or null
     * before any exists.
     */
    private static HyetographSurfaceToolAction _instance = null;
    
    private HyetographSurfaceToolAction()
    {
        this(Utilities.actionsGlobalContext());
    }
    
    private HyetographSurfaceToolAction(Lookup context)
    {
        super(context);
        putValue(NAME, "Hyetograph Surface Creation Tool");
        putValue(SHORT_DESCRIPTION,"Select this to use hyetographs and current TIN to create new TIN sufaces.");
        putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/hyetDist.png")));
        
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
        // Disabled when the lookup has no items; otherwise enabled only if those items resolve to
        // at least one instance.
        if(_result.allItems().isEmpty())
           setEnabled(false);
                  else
           setEnabled(!_result.allInstances().isEmpty());
    }
    
    @Override
    public synchronized void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context) 
    {
        // A null context, or a node without a map frame, ends the action silently.
        if(context == null)
            return;
        
        MapInternalFrame mapPanelFrame = context.getMapPanelFrame();
       
        if(mapPanelFrame != null)
        {
            // use the task to gather input from the user.
             final HyetographAdjustmentTask hat = new HyetographAdjustmentTask(mapPanelFrame.getMapPanel(), true, mapPanelFrame.getMapPanel().getCoordinateConverter());
            
            try
            {
               // If gatherInput returns false, the action ends with nothing run; an exception here
               // is logged at SEVERE and also ends it.
               if(hat.gatherInput() == false)
                   return;
            }
            catch(Exception e)
            {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Error gathering input for Hyetograph adjustment", e);
                return;
            }
            
            // now run the task.
            ProgressDialog dlg = new ProgressDialog(WindowManager.getDefault().getMainWindow(), true, hat);
            dlg.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
            dlg.setTitle("Create Hyetographs from TIN image");
            dlg.setVisible(true);
            
            // Cancelling skips all messages; otherwise the outcome comes from getTaskSucceeded
            // after the dialog closes.
            boolean cancelled = dlg.wasCancelled();
            if(cancelled == false)
            {
                Boolean b = hat.getTaskSucceeded();
                // A null result means no outcome was recorded, and no message is shown.
                if(b != null)
                {
                    if(b.booleanValue() == false)
                    {
                        JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), "The task did not complete successfully. Review the logs for more information.", 
                                                      "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), "The task completed successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        }
    }

    @Override
    public Action createContextAwareInstance(Lookup context) 
    {
        // Each context-aware copy listens to its own lookup and also replaces the static instance.
        return new HyetographSurfaceToolAction(context);
    } 
}
