package org.gartarex.mpvtnb.topcomponents;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.actions.ActivatePropertiesWindow;
import org.gartarex.mpvtnb.actions.ToggleMimicCursorAction;
import org.gartarex.mpvtnb.actions.ToggleMouseTrackingAction;
import org.gartarex.mpvtnb.helpers.CommandLineProcessor;
import org.gartarex.mpvtnb.helpers.OutputRedirector;
import org.gartarex.mpvtnb.nodes.WorkstationManagerNode;
import org.gartarex.mpvtnb.ui.MouseModeButtonBar;
import org.gartarex.mpvtnb.ui.MyTreeView;
import org.openide.LifecycleManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays the workstation tree.
 */
public final class WorkstationTreeViewTopComponent extends TopComponent implements ExplorerManager.Provider {

    private static WorkstationTreeViewTopComponent instance;
    public static final String PREFERRED_ID = "WorkstationTreeViewTopComponent";
    private final ExplorerManager _manager = new ExplorerManager();
    private OutputRedirector _stdoutPipe;
    private OutputRedirector _stderrPipe;

    public WorkstationTreeViewTopComponent() {

        setOpaque(false);
        initComponents();
        setName(NbBundle.getMessage(WorkstationTreeViewTopComponent.class, "CTL_WorkstationTreeViewTopComponent"));
        setToolTipText(NbBundle.getMessage(WorkstationTreeViewTopComponent.class, "HINT_WorkstationTreeViewTopComponent"));

        // A redirector failure is only printed, and construction goes on. If the second
        // constructor throws, stdout is redirected but _stderrPipe stays null.
        try {
            _stdoutPipe = new OutputRedirector(OutputRedirector.OutputChoice.stdout, "output");
            _stderrPipe = new OutputRedirector(OutputRedirector.OutputChoice.stderr, "errors");
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }

        initActions();
        // The lookup exposes the explorer's selected nodes together with this component's action
        // map.
        associateLookup(ExplorerUtils.createLookup(_manager, getActionMap()));

        // The user cannot close the workstation tree window.
        putClientProperty(TopComponent.PROP_CLOSING_DISABLED, Boolean.TRUE);
        
        // Activate the properties window once the UI is ready.
        WindowManager.getDefault().invokeWhenUIReady(new java.lang.Runnable() {
            @Override
            public void run() {
                // The action is invoked directly and receives a null event.
                new ActivatePropertiesWindow().actionPerformed(null);
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        myTreeView1 = new org.gartarex.mpvtnb.ui.MyTreeView();

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(myTreeView1, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(myTreeView1, javax.swing.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
        );
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only, i.e. deserialization routines;
     * otherwise you could get a non-deserialized instance. To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized WorkstationTreeViewTopComponent getDefault() {
        if (instance == null) {
            instance = new WorkstationTreeViewTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the WorkstationTreeViewTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized WorkstationTreeViewTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(WorkstationTreeViewTopComponent.class.getName()).warning(
                    "Cannot find WorkstationTreeViewTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof WorkstationTreeViewTopComponent) {
            return (WorkstationTreeViewTopComponent) win;
        }
        Logger.getLogger(WorkstationTreeViewTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Not persisted on its own account; but the window system, which opened it from the layer,
        // saves it with the window layout while it is open and restores it through readResolve.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public void componentOpened() {
        // showConfirmDialog returns 1 (No) to exit. Yes (0) or closing the dialog (-1) continues
        // with the defaults.
        if (!CommandLineProcessor.ParseSuccess) {
            // Notify the user that command line parsing was not successful. Let the user decide to
            // exit or continue executing.
            boolean doExit = (1 == JOptionPane.showConfirmDialog(null, "The command line was not properly processed. No command line options were processed.\r\nDo you wish to continue with the default settings?",
                                                          "Command Line Parsing Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE));
            if (doExit) {
                LifecycleManager.getDefault().exit();
                // Returns so the tree and toolbar are not initialized while the application exits.
                return;
            }
        }

        IWorkstationManager workstationManager = WorkstationManager.getWorkstationManager();

        initTree();

        // The mouse-mode bar and both toggle actions are bound to the same workstation manager.
        MouseModeButtonBar.getInstance().initialize(workstationManager);
        ToggleMouseTrackingAction.getInstance().initialize(workstationManager);
        ToggleMimicCursorAction.getInstance().initialize(workstationManager);
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Saves each session's map layout first, then the workstation settings. A failure in the first
     * step is logged, and the settings save is still attempted. The window system never calls
     * this, so it is called at exit by the module installer.
     */
    public void writeProperties(Properties p) {
        p.setProperty("version", "1.0");

        // Save present state of the workstation.

        IWorkstationManager workstationManager = WorkstationManager.getWorkstationManager();

        try {
            if (workstationManager != null) {
                for (IWorkSession ws : workstationManager.getWorkSessions()) {
                    // Sessions without this entry are skipped. An entry of any other type makes
                    // the cast fail, which is logged and ends the layout loop.
                    ViewRainSessionTopComponent tc = (ViewRainSessionTopComponent) ws.getWeakProperties().get("ViewRainSessionTopComponent");
                    if (tc != null) {
                        tc.saveMapLayout();
                    }
                }
            }
        } catch (Exception exception) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, "Error saving settings.", exception);
        }

        try {
            // Any exception here is logged, not thrown, so writeProperties completes.
            workstationManager.saveSettings();
        } catch (Exception exception) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, "Error saving settings.", exception);
        }
    }

    /**
     * The first deserialized object becomes the singleton. A later one is discarded in favour of
     * the existing instance.
     */
    Object readProperties(Properties p) {
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    /**
     * The window system restores the saved window at start with the constructor and
     * TopComponent's own serial form, not with readProperties; this hands the restored object to
     * readProperties so that it, not a second instance made later by getDefault, is the singleton.
     */
    Object readResolve() throws java.io.ObjectStreamException {
        return readProperties(new Properties());
    }

    private void readPropertiesImpl(Properties p) {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return _manager;
    }

    @Override
    protected void componentActivated() {
        super.componentActivated();
        // Explorer actions such as copy and delete are bound to this tree only while it is the
        // active component.
        ExplorerUtils.activateActions(_manager, true);
    }

    @Override
    protected void componentDeactivated() {
        super.componentDeactivated();
        ExplorerUtils.activateActions(_manager, false);
    }

    private void initActions() {
    }

    public BeanTreeView getTree() {
        return myTreeView1;
    }

    private void initTree() {
        try {
            IWorkstationManager workstationManager = WorkstationManager.getWorkstationManager();
            _manager.setRootContext(new WorkstationManagerNode(workstationManager));
        } catch (Exception exception) {
            // Shown to the user, and the answer is ignored. The root context keeps its previous
            // value.
            JOptionPane.showConfirmDialog(this, exception.getMessage(), "Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration - do not modify
    private org.gartarex.mpvtnb.ui.MyTreeView myTreeView1;
    // End of variables declaration
}
