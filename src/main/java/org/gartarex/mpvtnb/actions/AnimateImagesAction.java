/*
 * Context-aware action that is enabled while the global selection holds a
 * ViewRainSessionTopComponent.AssociatedAbstractNode; it builds an image animation for that node's
 * map panel. It copies the panel's layers into an options dialog. It then packs the chosen layers,
 * the accumulate flag, a Z scale and a map scale into an ImageInfoContainer. The Z scale comes
 * from the chosen scale and the current palette, and the map scale covers the panel's current
 * world extent. AnimateImagesDialog then plays from that container.
 */
package org.gartarex.mpvtnb.actions;

import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.gartarex.mpvtgui.dialogs.animate.AnimateOptionsDialog;
import org.gartarex.mpvtgui.prefs.workspace.LayerObject;
import org.gartarex.mpvtnb.animate.AnimateImagesDialog;
import org.gartarex.mpvtnb.animate.ImageInfoContainer;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.interfaces.IOrderingSupport;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class AnimateImagesAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode>
{

    /**
     * Overwritten by every constructor call, including context-aware instances, so getAction
     * returns the most recently created instance, or null before any exists.
     */
    private static AnimateImagesAction _instance = null;
    private AnimateImagesAction()
    {
        this(Utilities.actionsGlobalContext());
    }

    private AnimateImagesAction(Lookup context)
    {
        super(context);
        putValue(Action.NAME, "Animate images...");
        putValue(Action.SHORT_DESCRIPTION, "Select this to generate an image animation loop from the current TIN dataset.");
        putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/images.png")));
        AnimateImagesAction._instance = this;
    }

    public static ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> getAction()
    {
        return _instance;
    }

    @Override
    public Class<ViewRainSessionTopComponent.AssociatedAbstractNode> contextClass()
    {
        return ViewRainSessionTopComponent.AssociatedAbstractNode.class;
    }

    @Override
    public void resultChanged(LookupEvent ev)
    {
        // Disabled when the lookup result has no items; otherwise enabled only if at least one
        // instance resolves.
        if (_result.allItems().isEmpty())
            setEnabled(false);
        else
            setEnabled(!_result.allInstances().isEmpty());
    }

    @Override
    public synchronized void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context)
    {
        // A null node, or a node without a map frame, makes the action a no-op.
        if (context == null)
        {
            return;
        }

        MapInternalFrame mapPanelFrame = context.getMapPanelFrame();
        if (mapPanelFrame == null)
        {
            return;
        }
        try
        {
            MapPanel mapPanel = mapPanelFrame.getMapPanel();
            List<LayerObject> layers = mapPanel.getMapPanelSettings().getLayerControl().getLayers();
            // Each layer is wrapped in a new LayerObject, so toggling or reordering in the dialog
            // changes these copies rather than the entries in the panel's layer list.
            List<IOrderingSupport> layersTemp = new java.util.ArrayList<IOrderingSupport>();
            for (LayerObject layer : layers)
            {
                layersTemp.add(new LayerObject(layer.getLayer(), layer.isActive()));
            }

            AnimateOptionsDialog aid = new AnimateOptionsDialog(null, true, layersTemp, mapPanel.getSize(), mapPanel.getMapPanelSettings().getScaleName());
            aid.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
            aid.setVisible(true);
            if (aid.getExitOption() != javax.swing.JOptionPane.OK_OPTION)
            {
                return;
            }
            ImageInfoContainer iic = new ImageInfoContainer(mapPanel.getMapPanelSettings());

            List<LayerObject> layersTempOut = new java.util.ArrayList<LayerObject>();
            for (IOrderingSupport layer : aid.getAnimateOptionsPanel().getLayerObjects())
            {
                // The cast expects the dialog to return LayerObject instances like the ones passed
                // in; anything else throws, and the catch below ends the action.
                layersTempOut.add((LayerObject) layer);
            }
            iic.setLayerObjects(layersTempOut);
            iic.setAccumulateImages(aid.getAnimateOptionsPanel().isAccumulateImages());

            org.gartarex.mpvtgui.prefs.palette.IScaleDefinition scaleDef = mapPanel.getMapPanelSettings().getScaleManager().getScale(aid.getAnimateOptionsPanel().getScaleName());
            // Stays null when the scale name is unknown, no TIN grid is loaded, or the palette is
            // missing.
            double[] zScale = null;
            org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition palette = mapPanel.getMapPanelSettings().getPaletteManager().getPalette(mapPanel.getMapPanelSettings().getPaletteName());
            if (scaleDef != null && mapPanel.getTinGrid() != null && palette != null)
            {
                int contourPaletteSize = palette.getPaletteLevels().size();
                // When the palette is not used in full for contouring, two levels are held back.
                // For example, 10 palette levels give 8 contour levels, while palettes with 2 or
                // fewer levels are used unchanged.
                if (!palette.getUseFullPaletteForContouring() && contourPaletteSize > 2)
                {
                    contourPaletteSize -= 2;
                }
                zScale = scaleDef.getScale(mapPanel.getTinGrid().getZRange().getMin(), mapPanel.getTinGrid().getZRange().getMax(), contourPaletteSize);
                // The exceedance rule adjusts the scale using the same level count that produced
                // it.
                zScale = org.gartarex.mpvtgui.prefs.palette.ScaleManager.adjustZScaleForExceedanceRule(scaleDef.getPaletteLevelExceedanceRule(), zScale, contourPaletteSize);

            }

            iic.setZScale(zScale);

            // A fresh unconstrained scale at zoom 1 copies the panel's world rectangle and centres
            // on it. For example, w=0, e=100, s=20, n=60 puts the origin at (50, 40).
            hec.map.MapScale newMapScale = new org.gartarex.mpvtutil.util.UnconstrainedMapScale();
            newMapScale.setZoom(1);
            hec.map.WorldRect wr = new hec.map.WorldRect(mapPanel.getMapScale().getWorldRect());

            newMapScale.setRegionExtents(wr);
            newMapScale.setOrigin(new hec.map.WorldPt((wr.w + wr.e) / 2, (wr.s + wr.n) / 2));
            iic.setMapScale(newMapScale);

            AnimateImagesDialog animateDialog = new AnimateImagesDialog(null, true, iic);
            animateDialog.setLocationRelativeTo(org.openide.windows.WindowManager.getDefault().getMainWindow());
            animateDialog.setVisible(true);
            // Runs after the modal dialog returns and releases the dialog's window resources.
            animateDialog.dispose();


        }
        catch (Exception exception)
        {

        }


    }

    /**
     * The platform calls this for each context; every new instance also replaces the static one
     * returned by getAction.
     */
    public Action createContextAwareInstance(Lookup context)
    {
        return new AnimateImagesAction(context);
    }
}
