/*
 * Computes, on a background thread, per-polygon averages of a TIN grid for the given geo data and
 * appends the resulting containers to the caller's list. It then applies any hyetograph path-part
 * overrides to every container, writes a tabular summary to the "Basin Averages" output window and
 * passes the list to the map panel. Errors come from two sources: a thrown exception, or
 * containers that flag errors themselves. Both are merged into one message and logged as SEVERE,
 * and the matching active layers are deactivated. Unless the task is cancelled or interrupted, it
 * ends by stopping background painting, invalidating the polygon-average layer and repainting the
 * panel.
 */
package org.gartarex.mpvtnb.helpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtgui.maplayer.PolygonAvgZValueDraw;
import org.gartarex.mpvtgui.prefs.workspace.CommonTinSaveOptions;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class BasinAverageComputationTask implements Runnable {

    private final MapPanel _mapPanel;
    private final ITINGrid _tinGrid;
    private final List<IGeoData> _filesToCompute;
    /**
     * A list owned by the caller and changed in place. New results are added to it, and every
     * entry is updated and handed to the map panel.
     */
    private final List<PolygonTinOverlapContainer> _currentBasinAverages;
    private final ICoordinateConversion _cc;
    /**
     * Set only while run is executing and cleared in finally. getTask reads it from another thread
     * to cancel the work.
     */
    private BasinComps _basinComps = null;

    public BasinAverageComputationTask(MapPanel mapPanel, ITINGrid tinGridReference, List<IGeoData> filesToCompute, List<PolygonTinOverlapContainer> currentBasinAverages, ICoordinateConversion cc) {
        _tinGrid = tinGridReference;
        _filesToCompute = filesToCompute;
        _currentBasinAverages = currentBasinAverages;
        _mapPanel = mapPanel;
        _cc = cc;
    }

    @Override
    public void run() {
        ProgressHandle ph = null;
        Set<Object> mapsWithErrors = new HashSet<Object>();
        StringBuilder sbErrorMessage = new StringBuilder();
        Exception exForPrint = null;
        try {
            //compute basin avg
            ph = ProgressHandleFactory.createHandle(_mapPanel.getMapPanelSettings().getName() + " Basin Avg ");
            // The handle is also given to the map panel, which receives status events from
            // BasinComps and can report progress through it.
            ph.start(100);
            ph.progress("Copying work grid");
            _mapPanel.setBasinAverageProgressHandle(ph);
            _basinComps = new BasinComps();
            _basinComps.addStatusEventListener(_mapPanel);
            // The third argument is null. The final flag is true exactly when the polygon display
            // settings do not use line types.
            List<PolygonTinOverlapContainer> newBasinAverages = _basinComps.getPolygonGeometry(_filesToCompute, _tinGrid, null, _cc, !_mapPanel.getMapPanelSettings().getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons());
            // On cancel, the method returns inside try, so finally still finishes the progress
            // handle. The error reporting, layer deactivation and repaint that follow the try
            // block are all skipped, and the caller's list is left unchanged.
            if (_basinComps.isTaskCancelled()) {
                return;
            }
            // New containers are appended, not swapped in. Any existing entries stay and go
            // through the overrides and the summary as well.
            _currentBasinAverages.addAll(newBasinAverages);

            CommonTinSaveOptions commonTinSaveOptions = _mapPanel.getMapPanelSettings().getCommonTinSaveOptions();
            // An override applies only when both its flag is set and its value is non-null. The A,
            // C and F parts are checked independently for each container.
            for (PolygonTinOverlapContainer ptoc : _currentBasinAverages) {
                if (commonTinSaveOptions.isOverrideAPartHyetograph() && commonTinSaveOptions.getAPartHyetographOverride() != null) {
                    ptoc.setDssPathPart(IGeoData.DSSPATHPART.DSSA, commonTinSaveOptions.getAPartHyetographOverride());
                }
                if (commonTinSaveOptions.isOverrideCPartHyetograph() && commonTinSaveOptions.getCPartHyetographOverride() != null) {
                    ptoc.setDssPathPart(IGeoData.DSSPATHPART.DSSC, commonTinSaveOptions.getCPartHyetographOverride());
                }
                if (commonTinSaveOptions.isOverrideFPartHyetograph() && commonTinSaveOptions.getFPartHyetographOverride() != null) {
                    ptoc.setDssPathPart(IGeoData.DSSPATHPART.DSSF, commonTinSaveOptions.getFPartHyetographOverride());
                }
            }

            // Passing false asks for an existing tab with this name to be reused, not a new one
            // opened.
            InputOutput io = IOProvider.getDefault().getIO("Basin Averages", false);
            _basinComps.summarizeData(io.getOut(), WorkstationManager.getWorkstationManager().getUnitSystem(), BasinComps.OUTPUTFORMAT.tabular, _currentBasinAverages);
            _mapPanel.setBasinAvg(_currentBasinAverages);
        } catch (InterruptedException ex) {
            return;
        } catch (Exception ex) {
            exForPrint = ex;
            // Each exception message goes on its own line. The exception itself is kept so it can
            // become the cause of the logged exception.
            sbErrorMessage.append(ex.getMessage()).append("\r\n");
        } finally {
            if (ph != null) {
                ph.finish();
                ph = null;
            }
            // Cleared so that getTask returns null once this run is over.
            _basinComps = null;
        }
        if (_currentBasinAverages != null) {
            for (PolygonTinOverlapContainer ptoc : _currentBasinAverages) {
                // && binds tighter than ||. A container is skipped when it has no errors and no
                // exception was thrown, or when its map identifier is already listed. After a
                // thrown exception, every distinct map is listed once; for example, containers for
                // maps A, A and B produce lines for A and B.
                if (!ptoc.isErrorsEncountered() && exForPrint == null || (mapsWithErrors.contains(ptoc.getMapIdentifier()))) {
                    continue;
                }
                mapsWithErrors.add(ptoc.getMapIdentifier());
                sbErrorMessage.append(ptoc.getMapIdentifier().toString()).append(ptoc.getMessage() != null ? " : " + ptoc.getMessage() : "").append("\r\n");
            }
        }
        if (sbErrorMessage.length() > 0) {
            // The header is inserted at position 0 so it comes before the per-map lines already
            // collected.
            sbErrorMessage.insert(0, "Error computing basin averages for " + _mapPanel.getMapPanelSettings().getName() + "\r\nThe shape file(s) causing the problems were deactivated.\r\n");
            if (exForPrint != null) {
                sbErrorMessage.append("Error was ").append(exForPrint.getMessage());
            }
        }
        // Each failing map is first matched against active layers by map identifier. Only when no
        // layer matches that way is it compared with the layer names.
        for (Object map : mapsWithErrors) {
            boolean foundMap = false;
            for (IGeoData g : _mapPanel.getMapPanelSettings().getBasinAverageBordersAndLayers()) {
                if (g.isActive() && g.getMapIdentifier().equals(map)) {
                    g.setActive(false);
                    foundMap = true;
                }
            }
            if (!foundMap) {
                for (IGeoData g : _mapPanel.getMapPanelSettings().getBasinAverageBordersAndLayers()) {
                    g.getMapName();
                    if (g.isActive() && g.getMapName().equals(map)) {
                        g.setActive(false);
                    }
                }
            }
        }
        if (sbErrorMessage.length() > 0) {
            if (exForPrint == null) {
                exForPrint = new Exception(sbErrorMessage.toString());
            } else {
                // The original exception is chained as the cause, so the log shows both the
                // summary and the stack trace.
                exForPrint = new Exception(sbErrorMessage.toString(), exForPrint);
            }
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, sbErrorMessage.toString(), exForPrint);
            // The property-change event is always fired on the event dispatch thread: directly
            // when already on it, otherwise through invokeLater.
            if (SwingUtilities.isEventDispatchThread()) {
                _mapPanel.getMapPanelSettings().fireBasinAverageBordersAndLayersPropertyChangedEvent();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _mapPanel.getMapPanelSettings().fireBasinAverageBordersAndLayersPropertyChangedEvent();
                    }
                });
            }
        }
        // Reached on success and on error alike, so the polygon-average layer is redrawn from the
        // updated list either way.
        _mapPanel.stopBackgroundPaint();
        _mapPanel.getBackgroundPainter().setLayerInvalid(PolygonAvgZValueDraw.class);
        _mapPanel.repaint();

    }

    /**
     * Returns null before run starts and after it finishes. A caller must therefore check for null
     * before cancelling.
     */
    public ITaskCancel getTask() {
        return _basinComps;
    }

}
