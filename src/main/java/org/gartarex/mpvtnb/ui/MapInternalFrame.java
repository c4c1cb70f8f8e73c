/*
 * Wraps one MapPanel in a JInternalFrame tied to an IMapPanelSettings, titled with the parent's
 * name, a dash and the panel's name. Activation and deactivation are reported to the workstation
 * manager found up the settings tree. Closing the frame saves its geometry and extent through
 * saveSettings and marks the settings inactive; once the frame is closed, the panel's worker
 * threads are stopped. In the constructor, the panel is placed and the listener added before
 * postCreate runs.
 */
package org.gartarex.mpvtnb.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtnb.nodes.NodeHelper;

/**
 * Internal frame of a session window that holds one map panel (the MapPanel with its quick
 * navigation toolbar). The frame reports its activation to the workstation manager as map panel
 * focus changes, and saveSettings stores its place on the session desktop in the map panel
 * settings.
 */
public class MapInternalFrame extends JInternalFrame {

    private final IMapPanelSettings _mapPanelSettings;
    private final MapPanel _mapPanel;

    public MapInternalFrame(IMapPanelSettings mapPanelSettings) {
        // The settings and their parent must not be null, because the title is built from both.
        super(mapPanelSettings.getParent().getName() + " - " + mapPanelSettings.getName());
        _mapPanelSettings = mapPanelSettings;
        _mapPanel = new MapPanel(mapPanelSettings);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_mapPanel, BorderLayout.CENTER);
        addInternalFrameListener(new MyInternalFrameListener());

        // Must be the last step of building the panel: it registers the listeners on the settings
        // and loads the palette, scale, attributes and any TIN grid.
        _mapPanel.postCreate();
    }

    public MapPanel getMapPanel() {
        return _mapPanel;
    }

    public IMapPanelSettings getMapPanelSettings() {
        return _mapPanelSettings;
    }

    /**
     * Stores the frame's bounds (its normal bounds while iconified or maximized), iconified state,
     * stacking order on the desktop (0 is the front) and the lat/lon extent shown, then saves the
     * map panel settings.
     */
    public void saveSettings() {
        // The bounds of an iconified or maximized frame are not the size it returns to, so the
        // normal bounds are stored instead.
        Rectangle r = (isIcon() || isMaximum()) ? getNormalBounds() : getBounds();
        _mapPanelSettings.setX(r.x);
        _mapPanelSettings.setY(r.y);
        _mapPanelSettings.setWidth(r.width);
        _mapPanelSettings.setHeight(r.height);
        _mapPanelSettings.setIconified(isIcon());

        // While iconified the frame is replaced on the desktop by its icon.
        Component c = isIcon() ? getDesktopIcon() : this;
        // A frame that is not on a desktop has no parent, and its stored z-order is then left
        // unchanged.
        Container desktop = c.getParent();
        if (desktop != null) {
            _mapPanelSettings.setZorder(desktop.getComponentZOrder(c));
        }

        // A panel that has not been painted yet still shows nothing, so the stored extent is kept.
        if (_mapPanel.isViewShown()) {
            try {
                _mapPanelSettings.setLLCoordinates(_mapPanel.getCurrentLLBounds());
            } catch (Exception exception) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Cannot determine the extent of map " + _mapPanelSettings.getName(), exception);
            }
        }

        // A save failure is logged, not thrown, so a closing frame still closes.
        try {
            _mapPanelSettings.saveSettings();
        } catch (Exception exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error saving the settings of map " + _mapPanelSettings.getName(), exception);
        }
    }

    private class MyInternalFrameListener extends InternalFrameAdapter {

        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
            // The manager is looked up on every event, so a panel that is not under a manager
            // reports nothing.
            IWorkstationManager workstationManager = NodeHelper.getWorkstationManager(_mapPanelSettings);
            if (workstationManager != null) {
                workstationManager.fireMapPanelGainedFocus(_mapPanelSettings, MapInternalFrame.this);
            }
        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {
            IWorkstationManager workstationManager = NodeHelper.getWorkstationManager(_mapPanelSettings);
            if (workstationManager != null) {
                workstationManager.fireMapPanelLostFocus(_mapPanelSettings, MapInternalFrame.this);
            }
        }

        /**
         * The user closed the frame: the map is closed as from its node, i.e. saved and made
         * inactive.
         */
        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            // Saved first, while the frame is still on the desktop and its extent and stacking
            // order can still be read.
            saveSettings();
            _mapPanelSettings.setActive(false);
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            // Runs only once the frame is closed, after the closing handler has saved the
            // settings.
            _mapPanel.stopWorkerThreads();
        }
    }
}
