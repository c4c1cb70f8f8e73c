package org.gartarex.mpvtnb.helpers;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.WorkspaceObjectsFactory;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.InvokeHelper;
import org.openide.windows.WindowManager;

/**
 * Provides common functionality to find/create/activate sessions and MapPanels
 */
public class SessionAndMapPanelHelpers {
    /**
     * Create a workspace object
     * @param sessionName The name of the workspace
     * @param errors Receives the errors found while creating the session
     * @return false if errors occurred while creating the session, true otherwise
     * @throws Exception
     */
    public static boolean createViewRainSessionTopComponent(String sessionName, List<ErrorMessage> errors) throws Exception {
        // errors must be non-null. Any entry in it, including one present before the call, makes
        // this return false without adding the session.
        IWorkSession newWorkSession = WorkspaceObjectsFactory.createWorkSession(WorkstationManager.getWorkstationManager(), sessionName, errors);
        if (errors.size() > 0) {
            return false;
        }
        AddWorkSessionTask awst = new AddWorkSessionTask(newWorkSession);
        // Adding the session runs on the event thread: directly when already on it, otherwise
        // through InvokeHelper.InvokeLaterButBlock, whose result is not checked here. true is
        // returned in both cases.
        if (SwingUtilities.isEventDispatchThread()) {
            awst.run();
        }
        else {
            InvokeHelper.InvokeLaterButBlock(awst, "SessionAndMapPanelHelpers::createViewRainSessionTopComponent for " + sessionName);
        }
        return true;
    }

    /**
     * Finds a session object, with the provided name
     * @param sessionName The name of the session
     * @return The session object (null if the indicated session does not exist)
     */
    public static IWorkSession findWorkSession(String sessionName) {
        List<IWorkSession> workSessions = WorkstationManager.getWorkstationManager().getWorkSessions();
        for (IWorkSession ws : workSessions) {
            // Returns the first exact, case-sensitive match in list order. A null sessionName
            // matches nothing.
            if (ws.getName().equals(sessionName))
                return ws;
        }
        return null;
    }

    /**
     * Finds a ViewRainSessionTopComponent opened within the application for the session with the provided "sessionName".
     * If a session with "sessionName" is not opened/active this routine will return null even if a session with the provided "sessionName" exists.
     * @param sessionName The name of the session
     * @return the ViewRainSessionTopComponent instance belonging to an active session with the provided "sessionName" if a session with that name exists
     */
    public static ViewRainSessionTopComponent findAssociatedTopComponent(String sessionName) {
        IWorkSession ws = findWorkSession(sessionName);
        return findAssociatedTopComponent(ws);
    }

    /**
     * Finds a ViewRainSessionTopComponent opened within the application for the session with the provided "ws".
     * If a session with "ws" is not opened/active this routine will return null.
     * @param ws The session
     * @return the ViewRainSessionTopComponent instance belonging to session ws (if the session is not null and active)
     */
    public static ViewRainSessionTopComponent findAssociatedTopComponent(IWorkSession ws) {
        // Runs before the lookup so the main window has been shown once.
        new SessionAndMapPanelHelpers.ValidateFrameExistsTask().run();
        if (ws != null && (ws.isActive())) {
            // Session objects keep their top component under this key. The result is null when
            // there is no entry.
            return (ViewRainSessionTopComponent) ws.getWeakProperties().get("ViewRainSessionTopComponent");
        }
        return null;
    }

    /**
     * Activates a session
     * @param sessionName The name of the session
     * @return true (the session exists)
     * @throws Exception
     */
    public static boolean activateSession(String sessionName) throws Exception {
        boolean found = false;

        IWorkSession ws = findWorkSession(sessionName);
        if (ws != null) {
            found = true;
            ActivateWorkSessionTask awst = new ActivateWorkSessionTask(ws);
            if (SwingUtilities.isEventDispatchThread()) {
                awst.run();
            }
            else {
                InvokeHelper.InvokeLaterButBlock(awst, "SessionAndMapPanelHelpers::activateSession for " + sessionName);
            }
        }
        return found;
    }

    /**
     * Find a MapPanel using the provided "sessionName" and "mapPanelName"
     * @param sessionName The session name
     * @param mapPanelName The MapPanel name
     * @return Returns the MapPanel, or null if the session or the MapPanel is not active
     */
    public static MapPanel findAssociatedMapPanel(String sessionName, String mapPanelName) {
        IWorkSession ws = findWorkSession(sessionName);
        IMapPanelSettings ms = findMapPanel(ws, mapPanelName);
        return findAssociatedMapPanel(ws, ms);
    }

    /**
     * Find a MapPanel that belongs to workSession (the workSession must be opened)
     * @param workSession The session object
     * @param mapPanelSettings The MapPanel settings for the MapPanel
     * @return null if the MapPanel doesn't exist or was never opened
     */
    public static MapPanel findAssociatedMapPanel(IWorkSession workSession, IMapPanelSettings mapPanelSettings) {
        new SessionAndMapPanelHelpers.ValidateFrameExistsTask().run();
        if (workSession != null && workSession.isActive() && (mapPanelSettings != null && mapPanelSettings.isActive())) {
            // Same key as for sessions, but on map panel settings it holds the MapInternalFrame. A
            // value of any other type throws ClassCastException here.
            MapInternalFrame mapFrame = (MapInternalFrame) mapPanelSettings.getWeakProperties().get("ViewRainSessionTopComponent");
            if (mapFrame != null) {
                return mapFrame.getMapPanel();
            }
        }
        return null;
    }

    /**
     * Create a new MapPanel in a workspace object
     * @param ws The workspace object to add the MapPanel to
     * @param mapPanelName The MapPanel name to create
     * @param errors Receives the errors found while creating the MapPanel
     * @return false if errors occurred while creating the MapPanel
     * @throws Exception
     */
    public static boolean createMapPanel(IWorkSession ws, String mapPanelName, List<ErrorMessage> errors) throws Exception {
        IMapPanelSettings mapPanel = WorkspaceObjectsFactory.createMapPanel(ws, mapPanelName, errors);

        if (errors.size() > 0) {
            return false;
        }

        // Captures ws and mapPanel, so both must stay effectively final. Exceptions from adding or
        // saving are kept in failure and rethrown after the task has run.
        final Exception[] failure = new Exception[1];
        java.lang.Runnable r = new java.lang.Runnable() {
            public void run() {
                try {
                    ws.addMapPanel(mapPanel);
                    ws.saveSettings();
                }
                catch (Exception e) {
                    failure[0] = e;
                }
            }
        };

        // If adding or saving threw, that exception is rethrown. Otherwise true is returned on the
        // event thread, and off it the InvokeHelper result is returned.
        boolean result = true;
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            result = InvokeHelper.InvokeLaterButBlock(r, "SessionAndMapPanelHelpers::createMapPanel for " + mapPanelName);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return result;
    }

    /**
     * Finds a MapPanelSettings object, with the provided name
     * @param sessionName The name of the session
     * @param mapPanelName The name of the MapPanel
     * @return the MapPanelSettings object with the provided mapPanelName, or null if a MapPanelSettings object with that name does not exist
     */
    public static IMapPanelSettings findMapPanel(String sessionName, String mapPanelName) {
        IWorkSession ws = findWorkSession(sessionName);
        return findMapPanel(ws, mapPanelName);
    }

    /**
     * Finds a MapPanelSettings object, with the provided name
     * @param ws The session that owns the MapPanel; null yields null
     * @param mapPanelName The name of the MapPanel
     * @return the MapPanel object with the provided mapPanelName, or null if a MapPanel object with that name does not exist
     */
    public static IMapPanelSettings findMapPanel(IWorkSession ws, String mapPanelName) {
        if (ws == null) {
            return null;            
        }
        List<IMapPanelSettings> mapPanels = ws.getMapPanels();
        for (IMapPanelSettings mp : mapPanels) {
            // Returns the first exact, case-sensitive match in list order.
            if (mp.getName().equals(mapPanelName))
                return mp;
        }
        return null;
    }

    /**
     * Activates a MapPanel
     * @param sessionName The name of the session
     * @param mapPanelName The name of the MapPanel
     * @param moveToFront move the MapInternalFrame to the front
     * @param maximizePanel  - maximize the MapInternalFrame
     * @return true if the MapPanel exists (off the event thread, the result of running the activation)
     * @throws Exception
     */
    public static boolean activateMapPanel(String sessionName, String mapPanelName, boolean moveToFront, boolean maximizePanel) throws Exception {
        boolean found = false;

        IMapPanelSettings mp = findMapPanel(sessionName, mapPanelName);
        if (mp != null) {
            found = true;
            ActivateMapPanelTask ampt = new ActivateMapPanelTask(mp, moveToFront, maximizePanel);
            // Off the event thread the InvokeHelper result is returned instead of found.
            if (!SwingUtilities.isEventDispatchThread()) {
                return InvokeHelper.InvokeLaterButBlock(ampt, "SessionAndMapPanelHelpers::activateMapPanel for " + sessionName + "::" + mapPanelName);
            }

            ampt.run();
        }
        return found;
    }


    private static class ActivateMapPanelTask implements Runnable {
        private IMapPanelSettings _mapPanelSettings;
        private boolean _moveToFront, _maximizePanel;

        public ActivateMapPanelTask(IMapPanelSettings mapPanelSettings, boolean moveToFront, boolean maximizePanel) {
            _mapPanelSettings = mapPanelSettings;
            _moveToFront = moveToFront;
            _maximizePanel = maximizePanel;
        }

        public void run() {
            // Event thread only. Elsewhere it logs and returns, leaving the panel state unchanged.
            if (!SwingUtilities.isEventDispatchThread()) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "ActivateMapPanelTask is expected to run on event thread!");
                return;
            }

            new ValidateFrameExistsTask().run();
            {
                // An inactive panel is activated. An already active one instead has its session
                // window raised and focused.
                if (!_mapPanelSettings.isActive()) {
                    _mapPanelSettings.setActive(true);
                }
                else {
                    ViewRainSessionTopComponent tc = (ViewRainSessionTopComponent) _mapPanelSettings.getParent().getWeakProperties().get("ViewRainSessionTopComponent");
                    if (tc != null) {
                        tc.toFront();
                        tc.requestActive();
                    }
                }
            }
            JInternalFrame frame = (JInternalFrame) _mapPanelSettings.getWeakProperties().get("ViewRainSessionTopComponent");
            // With no frame yet, the session window is asked to open one for these settings. The
            // key is then read again to pick it up.
            if (frame == null) {
                ViewRainSessionTopComponent tc = (ViewRainSessionTopComponent) _mapPanelSettings.getParent().getWeakProperties().get("ViewRainSessionTopComponent");
                if (tc != null) {
                    tc.addNewMapWindow(_mapPanelSettings);
                }
            }
            frame = (JInternalFrame) _mapPanelSettings.getWeakProperties().get("ViewRainSessionTopComponent");
            // Only a MapInternalFrame is raised or maximized.
            if (frame != null && frame instanceof MapInternalFrame) {
                if (_moveToFront) {
                    frame.moveToFront();
                }
                try {
                    // Only ever maximizes; false leaves the current state. setMaximum can throw
                    // PropertyVetoException, which is ignored.
                    if (_maximizePanel) {
                        frame.setMaximum(_maximizePanel);
                    }
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * On first use, shows and hides the main window once if it is not visible yet
     */
    private static class ValidateFrameExistsTask implements Runnable {
        /**
         * Static flag, read and written only on the event thread; off it the task reposts itself.
         */
        static boolean FirstTime = true;
        public void run() {
            if (SwingUtilities.isEventDispatchThread()) {
                // Cleared only when the main window was found hidden, so while it is visible every
                // call checks again. Showing then hiding makes the main window displayable while
                // leaving it invisible.
                if (FirstTime && !WindowManager.getDefault().getMainWindow().isVisible()) {
                    FirstTime = false;
                    WindowManager.getDefault().getMainWindow().setVisible(true);
                    WindowManager.getDefault().getMainWindow().setVisible(false);
                }
            }
            else {
                InvokeHelper.InvokeLaterButBlock(new ValidateFrameExistsTask(), "SessionAndMapPanelHelpers::ValidateFrameExistsTask");
            }
        }
    }
    private static class AddWorkSessionTask implements Runnable {
        private IWorkSession _workSession;

        public AddWorkSessionTask(IWorkSession workSession) {
            _workSession = workSession;
        }

        public void run() {
            // Event thread only. Elsewhere it logs and the session is not added.
            if (!SwingUtilities.isEventDispatchThread()) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "AddWorkSessionTask is expected to run on event thread!");
                return;
            }
            WorkstationManager.getWorkstationManager().addWorkSession(_workSession);
        }
    }

    private static class ActivateWorkSessionTask implements Runnable {
        private IWorkSession _workSession;

        public ActivateWorkSessionTask(IWorkSession workSession) {
            _workSession = workSession;
        }

        public void run() {
            // Event thread only. Elsewhere it logs and the session is left as it is.
            if (!SwingUtilities.isEventDispatchThread()) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "ActivateWorkSessionTask is expected to run on event thread!");
                return;
            }

            new ValidateFrameExistsTask().run();
            // An inactive session is activated. An active one has its top component raised and
            // focused.
            if (!_workSession.isActive()) {
                _workSession.setActive(true);
            }
            else {
                ViewRainSessionTopComponent tc = (ViewRainSessionTopComponent) _workSession.getWeakProperties().get("ViewRainSessionTopComponent");
                if (tc != null) {
                    tc.toFront();
                    tc.requestActive();
                }
            }
        }
    }
}
