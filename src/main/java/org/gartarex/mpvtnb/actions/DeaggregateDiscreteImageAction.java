package org.gartarex.mpvtnb.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtgui.dialogs.deagg.DeaggregateTinDialog;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtutil.interfaces.IDiscreteImageProvider;
import org.gartarex.mpvtutil.interfaces.IDiscreteMetaDataProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class DeaggregateDiscreteImageAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> implements PropertyChangeListener  {

    private static DeaggregateDiscreteImageAction _instance = null;

    /**
     * Dialog choices are carried from one run to the next, starting as legacy conversion with no
     * pattern.
     */
    private boolean _convertToLegacy = true;
    private String _patternToUse = null;

    /**
     * Creates a new context sensitive DeaggregateDiscreteImageAction with a no-arg null constructor
     */
    private DeaggregateDiscreteImageAction()
    {
        this(Utilities.actionsGlobalContext());
    }

    /**
     * Creates a new context sensitive DeaggregateDiscreteImageAction with a lookup constructor call
     *
     * @param context lookup that contains this action
     */
    private DeaggregateDiscreteImageAction(Lookup context)
    {
        super(context);
        putValue(NAME, "Deaggregate Images...");
        putValue(SHORT_DESCRIPTION, "Convert a composite TIN container into multiple TINs.");
        putValue(SMALL_ICON, new javax.swing.ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/1ToMany.png")));  //NOI18N

        _instance = this;
        // Registration with the workstation manager is deferred until the window system UI is
        // ready.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable()
        {
            @Override
            public void run()
            {
                WorkstationManager.getWorkstationManager().addWeakPropertyChangeListener(DeaggregateDiscreteImageAction.this);
            }
        });
    }

    /**
     * Gets instance of the action
     *
     * @return the action instance
     */
    public static ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> getAction()
    {
        return _instance;
    }

    /**
     * Gets the context class this action will look for to enable itself
     *
     * @return the context class for this action
     */
    @Override
    public Class<ViewRainSessionTopComponent.AssociatedAbstractNode> contextClass()
    {
        return ViewRainSessionTopComponent.AssociatedAbstractNode.class;
    }

    /**
     * Lets the superclass set the enabled state from the context selection,
     * then sets the tooltip to match that state.
     *
     * @param ev the context selection information
     */
    @Override
    public void resultChanged(LookupEvent ev)
    {
        // The superclass decides the enabled state; the tooltip here only explains it.
        super.resultChanged(ev);

        if (isEnabled())
            putValue(SHORT_DESCRIPTION, "Convert a composite TIN container into multiple TINs.");
        else
            putValue(SHORT_DESCRIPTION, "<html>This is disabled until the active map panel<br>contains a composite TIN container " +
                "(e.g. a single file<br>containing TINs for multiple time periods)</html>");
    }

    /**
     * Responds to property changes in workstation manager. Currently does
     * nothing.
     *
     * @param evt the event detailing the property change
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
    }

    /**
     * Splits the composite TIN of the active map panel into separate TIN files,
     * named by the filename pattern chosen in the deaggregation dialog.
     *
     * @param context the context in which the action is run
     */
    @Override
    public synchronized void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context)
    {
        if (context == null) { return; }
        MapInternalFrame mapPanelFrame;
        if ((mapPanelFrame = context.getMapPanelFrame()) == null) { return; }

        final ITINGrid tinGrid = mapPanelFrame.getMapPanel().getTinGrid();
        String error = null;
        // Checks run in order and only the first failing one is reported. The discrete-image cast
        // is reached only when the grid is an IDiscreteImageProvider, because of the
        // short-circuit.
        if(tinGrid == null)
            error = "No TIN in map panel.";
        else if( ! (tinGrid instanceof IDiscreteImageProvider) ||
                ( ((IDiscreteMetaDataProvider)tinGrid.getTINMetaData()).getDiscreteImageCount() < 2 ) )
            error = "The TIN in the map panel did not originate from a composite TIN container.";
        else if(mapPanelFrame.getMapPanel().getMapPanelSettings().getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes().length != 1)
            error = "The deaggregation option is for deaggregating a single composite image. This map panel has " +
                    mapPanelFrame.getMapPanel().getMapPanelSettings().getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes().length + " defined.";
        if(error != null) {
            JOptionPane.showMessageDialog(mapPanelFrame, error);
            return;
        }
        final IDiscreteImageProvider tinGridDIP = (IDiscreteImageProvider) tinGrid;
        final DeaggregateTinDialog dtd = new DeaggregateTinDialog(null, true, tinGridDIP, _convertToLegacy, _patternToUse);
        dtd.setLocationRelativeTo(mapPanelFrame);
        dtd.setTitle("Deaggregate for session: " + mapPanelFrame.getMapPanel().getMapPanelSettings().getParent().getName() +
                "   Map Panel: " + mapPanelFrame.getMapPanel().getMapPanelSettings().getName());
        // The results are read right after this call, which relies on the dialog blocking until it
        // is closed.
        dtd.setVisible(true);

        // Retain last values
        _patternToUse = dtd.getDeaggregateOptions().getFilenamePattern();
        _convertToLegacy = dtd.getDeaggregateOptions().isConvertToLegacy();

        if(dtd.getExitOption() != JOptionPane.OK_OPTION)
        {
            return;
        }
        final IDiscreteMetaDataProvider metaData = (IDiscreteMetaDataProvider) tinGridDIP.getTINMetaData();
        final StringBuilder sbFilename = new StringBuilder();

        // The previous discrete grid is passed back into getDiscreteImage on each pass; it is null
        // on the first.
        ITINGrid tinGridDiscrete = null;
        for (int i = 0; i < metaData.getDiscreteImageCount(); i++)
        {
            // Generate filename and compatibility check
            boolean patternOk = dtd.getDeaggregateOptions().getSamplePattern(metaData.getStartTimeOfImage(i), metaData.getEndTimeOfImage(i), i + 1, sbFilename);
            // Stops at the first image whose name cannot be formed; files already written for
            // earlier images stay on disk.
            if (!patternOk) {
                JOptionPane.showConfirmDialog(dtd, "Cannot form valid filenames with given pattern.", "Error", JOptionPane.OK_CANCEL_OPTION);
                return;
            }

            try
            {
                tinGridDiscrete = tinGridDIP.getDiscreteImage(i, tinGridDiscrete);
                // The storage object set here is the destination passed to writeTINObject below.
                tinGridDiscrete.getTINMetaData().setStorageObject(sbFilename.toString());
                if (_convertToLegacy)
                {
                    // Legacy output is a clone into a fresh TINGrid, using the coordinate
                    // converter of the composite grid's metadata.
                    final ITINGrid tinGridNew = tinGridDiscrete.clone(new TINGrid(), true, true, true, tinGridDIP.getTINMetaData().getStorageToLLConverter());
                    TINFactory.writeTINObject(tinGridNew, new Object[]{tinGridDiscrete.getTINMetaData().getStorageObject()});
                }
                else
                    TINFactory.writeTINObject(tinGridDiscrete, new Object[]{tinGridDiscrete.getTINMetaData().getStorageObject()});
            }
            catch (Exception exception)
            {
                // Any write failure aborts the remaining images.
                JOptionPane.showConfirmDialog(dtd, "Error creating image. Error:" + exception.getMessage(), "Error",  JOptionPane.OK_CANCEL_OPTION);
                return;
            }
        }
    }

    /**
     * Context sensitive goo for the lookup mechanisms for this action.
     *
     * @param context the lookup that contains the action
     * @return the context sensitive instance of the action
     */
    public Action createContextAwareInstance(Lookup context)
    {
        return new DeaggregateDiscreteImageAction(context);
    }

}
