/*
 * Shows one work session as a Swing desktop of internal map windows, with one MapInternalFrame for
 * each active map panel setting. The constructor copies the session's map panels, sorts them by
 * z-order and adds a frame for each active one. It then restores positions and iconified state
 * once the window system is ready. Session, panel settings and frames are linked through
 * weak-property entries keyed by PREFERRED_ID. The inner undo manager forwards NetBeans undo/redo
 * to the TIN editor of whichever frame was last activated, and the inner node shows property
 * sheets for that frame or for the whole session. Tile and cascade commands rearrange the
 * non-iconified frames.
 */
package org.gartarex.mpvtnb.topcomponents;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.actions.SaveTinAction;
import org.gartarex.mpvtnb.propertyeditors.WorkspaceSettingsPropertySet;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.openide.awt.UndoRedo;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.Lookups;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class ViewRainSessionTopComponent extends TopComponent {

    private static final String ICON_PATH = "org/gartarex/mpvt/resources/icons/weather_rain.png";
    /**
     * Serves both as the window-system id and as the key under which the session maps to this
     * component and each map panel setting maps to its frame in their weak-property maps.
     */
    public static final String PREFERRED_ID = "ViewRainSessionTopComponent";
    // Number of pixels to offset new windows in the x and y direction
    // (so they do not overlap exactly).
    private int _newWindowOffset = 10;
    private boolean _first = true;
    /**
     * Default size given to a map panel setting whose stored width or height is zero, which is
     * treated as never having been laid out.
     */
    private static int DEFAULTWIDTH = 150;
    private static int DEFAULTHEIGHT = 100;
    /**
     * Lower bounds that addNewMapWindow clamps stored sizes to, so a frame never opens narrower or
     * shorter than 20 pixels.
     */
    private static int MINIMUMWIDTH = 20;
    private static int MINIMUMHEIGHT = 20;
    /**
     * Null only when built with the no-argument constructor; componentClosed and saveMapLayout
     * check for that case.
     */
    private final IWorkSession _workSession;
    /**
     * One manager shared by all frames of this component; it is re-pointed at a frame's TIN editor
     * each time that frame is activated.
     */
    private ViewRainSessionTinEditorTxnManager _tinEditorTxnManager = new ViewRainSessionTinEditorTxnManager();
    /**
     * Single node placed in the activated nodes and the lookup; it switches between describing the
     * session and describing one map window.
     */
    private AssociatedAbstractNode _myAbstractNode = new AssociatedAbstractNode();

    /**
     * Builds an empty form with a bundle-supplied name and no session; no map windows are created.
     */
    public ViewRainSessionTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(ViewRainSessionTopComponent.class, "CTL_ViewRainSessionTopComponent"));
        setToolTipText(NbBundle.getMessage(ViewRainSessionTopComponent.class, "HINT_ViewRainSessionTopComponent"));
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));
        this._workSession = null;
    }

    /**
     * Builds the desktop for a session; the session must be non-null, since its name and map
     * panels are read immediately.
     */
    public ViewRainSessionTopComponent(IWorkSession workSession) {
        this.setOpaque(false);
        initComponents();
        setName(workSession.getName());
        setToolTipText(NbBundle.getMessage(ViewRainSessionTopComponent.class, "HINT_ViewRainSessionTopComponent"));
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));

        this._workSession = workSession;
        // Registers this view in the session so other code holding the session can reach its open
        // window.
        this._workSession.getWeakProperties().put(PREFERRED_ID, this);

        List<IMapPanelSettings> mapPanels = this._workSession.getMapPanels();
        // The panels are sorted in a copy so the session's own list keeps its order; frames are
        // then added in ascending z-order.
        List<IMapPanelSettings> mapPanelsSorted = new ArrayList<IMapPanelSettings>();
        mapPanelsSorted.addAll(mapPanels);
        Collections.sort(mapPanelsSorted, new ZOrderSorter());
        for (IMapPanelSettings mapPanelSettings : mapPanelsSorted) {
            addNewMapWindow(mapPanelSettings);
        }
        // Activating the node and then passing null makes it describe the session and listen to
        // the session's property changes.
        setActivatedNodes(new Node[]{this._myAbstractNode});
        this._myAbstractNode.setMapWindow(null);
        try {
            // The lookup exposes this component, the annotation palette and the node; a failure
            // here is logged and the component still opens.
            associateLookup(Lookups.fixed(new Object[]{this,
                        MapPanelAnnotationPalette.getPalette(null), this._myAbstractNode}));
        } catch (Exception exception) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Error during initialization", exception);
        }

        // Deferred until the UI is ready so stored locations and iconified state are applied after
        // the window system has realized the frames.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

            @Override
            public void run() {
                if (_workSession != null) {
                    for (IMapPanelSettings mapPanelSettings : _workSession.getMapPanels()) {
                        // Frames are looked up through the weak-property entry that
                        // addNewMapWindow stored; settings without a live frame are skipped.
                        JInternalFrame frame = (JInternalFrame) mapPanelSettings.getWeakProperties().get(PREFERRED_ID);
                        if (frame != null && frame instanceof MapInternalFrame) {
                            frame.setLocation(mapPanelSettings.getX(), mapPanelSettings.getY());

                            try {
                                if (mapPanelSettings.isIconified()) {
                                    frame.setIcon(true);
                                }
                            } catch (PropertyVetoException propertyVetoException) {
                                // not all windows 'can' be iconified!
                            }
                        }
                    }
                }
            }
        });
    }

    public javax.swing.JDesktopPane getDesktopPanel() {
        return this.jDesktopPane1;
    }

    public void addNewMapWindow(IMapPanelSettings mapPanelSettings) {
        // Inactive settings get no frame and no weak-property entry, so later scans over the
        // session's panels skip them.
        if (mapPanelSettings.isActive()) {
            MapInternalFrame frame = new MapInternalFrame(mapPanelSettings);
            frame.setClosable(true);
            frame.setMaximizable(true);
            frame.setResizable(true);
            frame.setVisible(true);
            frame.setIconifiable(true);

            // Unsized settings are staggered diagonally: the offset goes 10, 26, 42, … 138, then
            // (138 + 16) % 150 = 4, so the 10th such window returns near the corner. The offset is
            // per component instance.
            if (mapPanelSettings.getWidth() == 0 || mapPanelSettings.getHeight() == 0) {
                mapPanelSettings.setWidth(DEFAULTWIDTH);
                mapPanelSettings.setHeight(DEFAULTHEIGHT);
                mapPanelSettings.setX(_newWindowOffset);
                mapPanelSettings.setY(_newWindowOffset);
                _newWindowOffset += 16;
                _newWindowOffset %= 150;

            }
            // The clamp also applies to stored sizes, so a saved width of 5 opens as 20.
            if (mapPanelSettings.getWidth() < MINIMUMWIDTH) {
                mapPanelSettings.setWidth(MINIMUMWIDTH);
            }
            if (mapPanelSettings.getHeight() < MINIMUMHEIGHT) {
                mapPanelSettings.setHeight(MINIMUMHEIGHT);
            }
            // The frame is added before setBounds, and the bounds come from the settings after
            // defaults and clamping.
            this.jDesktopPane1.add(frame);
            frame.setBounds(mapPanelSettings.getX(), mapPanelSettings.getY(), mapPanelSettings.getWidth(), mapPanelSettings.getHeight());
            // This entry is how closeMapWindow, the resize handler, saveMapLayout and the UI-ready
            // task find the frame for a setting.
            mapPanelSettings.getWeakProperties().put(PREFERRED_ID, frame);
            frame.addInternalFrameListener(new MyInternalFrameListener());
        }
    }

    /**
     * Acts only when the setting is already marked inactive: the frame's settings are saved first,
     * the frame is closed (a veto is ignored), its weak-property entry is dropped, and the shared
     * undo manager stops listening to its TIN editor.
     */
    public void closeMapWindow(IMapPanelSettings mapPanelSettings) {
        if (!mapPanelSettings.isActive()) {
            JInternalFrame frame = (JInternalFrame) mapPanelSettings.getWeakProperties().get(PREFERRED_ID);
            if (frame != null && frame instanceof MapInternalFrame) {
                ((MapInternalFrame) frame).saveSettings();
                this.remove(frame);
                try {
                    frame.setClosed(true);
                } catch (PropertyVetoException propertyVetoException) {
                    // Do nothing.
                }
                mapPanelSettings.getWeakProperties().remove(PREFERRED_ID);
                ((MapInternalFrame) frame).getMapPanel().getTinEditor().removeWeakPropertyChangeListener(this._tinEditorTxnManager);

            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jDesktopPane1 = new javax.swing.JDesktopPane();

        jDesktopPane1.setBackground(SystemColor.control);
        // Only ancestor resizes matter; moves are ignored because they do not change the space
        // available to the frames.
        jDesktopPane1.addHierarchyBoundsListener(new HierarchyBoundsListener() {
            public void ancestorMoved(HierarchyEvent evt) {
            }
            public void ancestorResized(HierarchyEvent evt) {
                jDesktopPane1AncestorResized(evt);
            }
        });

        // The desktop pane fills the whole component in both directions, with a preferred size of
        // 400 by 300.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jDesktopPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jDesktopPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Pulls frames whose top-left corner fell outside this component back into view and keeps
     * their size. With a width of 500, x = 620 becomes 490. With a width of 5, x becomes -5 and
     * then 0 through the negative check that follows. Only the corner is tested, so a frame may
     * still extend past the edge.
     */
    private void jDesktopPane1AncestorResized(HierarchyEvent evt) {
        for (IMapPanelSettings mapPanelSettings : _workSession.getMapPanels()) {
            JInternalFrame frame = (JInternalFrame) mapPanelSettings.getWeakProperties().get(PREFERRED_ID);
            if (frame != null) {
                int framex = frame.getX();
                int framey = frame.getY();
                int framewid = frame.getWidth();
                int framehgt = frame.getHeight();
                boolean changed = false;
                if (framex > this.getWidth()) {
                    framex = this.getWidth() - 10;
                    changed = true;
                }
                if (framey > this.getHeight()) {
                    framey = this.getHeight() - 10;
                    changed = true;
                }
                if (framex < 0) {
                    framex = 0;
                    changed = true;
                }
                if (framey < 0) {
                    framey = 0;
                    changed = true;
                }
                if (changed) {
                    frame.setBounds(framex, framey, framewid, framehgt);
                }
            }
        }
    }

    @Override
    protected void componentActivated() {
        super.componentActivated();
        // Index 0 of the desktop's components is taken as the map panel that receives focus along
        // with the session; the session event is fired first.
        Component[] components = this.jDesktopPane1.getComponents();
        ((IWorkstationManager) this._workSession.getParent()).fireWorkSessionGainedFocus(this._workSession, this);

        if (components.length > 0 && components[0] instanceof MapInternalFrame) {
            IMapPanelSettings mapPanelSettings = ((MapInternalFrame) components[0]).getMapPanelSettings();
            ((IWorkstationManager) this._workSession.getParent()).fireMapPanelGainedFocus(mapPanelSettings, (MapInternalFrame) components[0]);
        }
    }

    @Override
    protected void componentDeactivated() {
        super.componentDeactivated();
        // Mirrors componentActivated: the session loses focus first, then the first desktop
        // component if it is a map frame.
        Component[] components = this.jDesktopPane1.getComponents();
        ((IWorkstationManager) this._workSession.getParent()).fireWorkSessionLostFocus(this._workSession, this);
        if (components.length > 0 && components[0] instanceof MapInternalFrame) {
            IMapPanelSettings mapPanelSettings = ((MapInternalFrame) components[0]).getMapPanelSettings();
            ((IWorkstationManager) this._workSession.getParent()).fireMapPanelLostFocus(mapPanelSettings, (MapInternalFrame) components[0]);
        }
    }

    @Override
    public int getPersistenceType() {
        // The window system never stores or restores this component; sessions are reopened by
        // constructing it again.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public void open() {
        // Docks into the editor area when that mode exists, before opening; otherwise super.open
        // chooses the mode.
        Mode mode = WindowManager.getDefault().findMode("editor");
        if (mode != null) {
            mode.dockInto(this);
        }
        super.open();
    }

    @Override
    public void componentOpened() {
        super.componentOpened();
    }

    @Override
    protected void componentShowing() {
        super.componentShowing();
    }

    @Override
    public void componentClosed() {
        super.componentClosed();
        if (this._workSession != null) {
            // The layout is saved before the weak-property entries are removed, because
            // saveMapLayout finds frames through those entries.
            this.saveMapLayout();
            for (IMapPanelSettings mapPanelSettings : this._workSession.getMapPanels()) {
                mapPanelSettings.getWeakProperties().remove(PREFERRED_ID);
            }
            this._workSession.getWeakProperties().remove(PREFERRED_ID);
            // Marking the session inactive records that it no longer has an open view.
            this._workSession.setActive(false);
        }
    }

    private void readPropertiesImpl(Properties p) {
        p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Hands the shared manager to the NetBeans undo/redo actions, so they act on the active
     * frame's TIN editor.
     */
    public UndoRedo getUndoRedo() {
        return this._tinEditorTxnManager;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JDesktopPane jDesktopPane1;
    // End of variables declaration//GEN-END:variables

    void saveMapLayout() {
        // Each live map frame writes its own current state back to its settings; settings whose
        // frame entry was already removed are skipped.
        if (this._workSession != null) {
            for (IMapPanelSettings mapPanelSettings : this._workSession.getMapPanels()) {
                JInternalFrame frame = (JInternalFrame) mapPanelSettings.getWeakProperties().get(PREFERRED_ID);
                if (frame != null && frame instanceof MapInternalFrame) {
                    ((MapInternalFrame) frame).saveSettings();
                }
            }
        }
    }

    /**
     * Lays out the non-iconified frames in a grid that fills the desktop pane; iconified frames
     * keep their place.
     */
    public void tileWindows() {
        int cols = 0;
        int rows = 0;
        JDesktopPane child = this.jDesktopPane1;

        try {

            int nonIconifiedWindowCount = this.getNonIconifiedWindowCount(child);
            if (nonIconifiedWindowCount <= 0) {
                return;
            }
            JInternalFrame[] nonIconifiedFrames = getNonIconifiedInternalFrames(child);


            // The longer side gets ceil(sqrt(n)) cells. For 5 frames in an 800 by 600 pane this
            // gives 3 columns and 2 rows of height 300. Row 0 widths are 266, 267 and 267, and row
            // 1 is 266 then 534, because the last frame takes the rest of its row.
            if (child.getWidth() > child.getHeight()) {
                // Horizontal window spread.
                cols = (int) Math.ceil(Math.sqrt(nonIconifiedWindowCount));
                rows = (int) Math.ceil((double) nonIconifiedWindowCount / (double) cols);
            } else {
                // Vertical window distribution.
                rows = (int) Math.ceil(Math.sqrt(nonIconifiedWindowCount));
                cols = (int) Math.ceil((double) nonIconifiedWindowCount / (double) rows);
            }
            int curwin = 0;
            Rectangle rect = new Rectangle();
            for (int currow = 0; currow < rows && curwin < nonIconifiedWindowCount; currow++) {
                // Each edge is computed from its own fraction of the pane and the size is the
                // difference of truncated edges, so cells meet without gaps or accumulated
                // rounding.
                rect.y = (int) ((double) child.getHeight() / rows * (double) currow);
                rect.height = (int) ((double) child.getHeight() / rows * (double) (currow + 1)) - rect.y;
                for (int curcol = 0; curcol < cols && curwin < nonIconifiedWindowCount; curcol++) {
                    curwin++;
                    rect.x = (int) ((double) child.getWidth() / cols * (double) curcol);
                    rect.width = (int) ((double) child.getWidth() / cols * (double) (curcol + 1)) - rect.x;

                    // The last window takes the rest of the row.
                    if (curwin == nonIconifiedWindowCount) {
                        rect.width = child.getWidth() - rect.x;
                    }

                    nonIconifiedFrames[curwin - 1].setBounds(rect);
                }
            }
        } catch (Exception ex) {
            // Ignore errors and leave the layout as it is.
        }
    }

    /**
     * Stacks non-iconified frames diagonally, starting from the last component and moving toward
     * the first; the step is the root pane's position inside the first frame.
     */
    public void cascadeWindows() {
        int cols = 0;
        int rows = 0;
        JDesktopPane child = this.jDesktopPane1;

        try {
            if (child.getComponentCount() <= 0) {
                return;
            }
            JInternalFrame f = (JInternalFrame) child.getComponent(0);

            int nonIconifiedWindowCount = this.getNonIconifiedWindowCount(child);
            if (nonIconifiedWindowCount < 1) {
                return;
            }
            // Get starting window offset.
            Point offset = f.getRootPane().getLocation();
            // Compute working view port width / height.
            int winSizeX = child.getWidth() - nonIconifiedWindowCount * offset.x;
            int winSizeY = child.getHeight() - nonIconifiedWindowCount * offset.y;
            if (winSizeX < child.getWidth() / 2) {
                winSizeX = child.getWidth() / 2;
            }
            if (winSizeY < child.getHeight() / 2) {
                winSizeY = child.getHeight() / 2;
            }
            Rectangle rect = new Rectangle();
            int xanchor = 0;
            // Starting one step before the origin makes the first placed frame land at (0, 0).
            rect.x = -offset.x;
            rect.y = -offset.y;
            rect.width = winSizeX;
            rect.height = winSizeY;
            for (int i = child.getComponentCount() - 1; i >= 0; i--) {
                if (child.getComponent(i) instanceof JInternalFrame) {
                    if (!((JInternalFrame) child.getComponent(i)).isIcon()) {

                        rect.x = rect.x + offset.x;
                        rect.y = rect.y + offset.y;
                        int xw = rect.x + winSizeX;
                        int yh = rect.y + winSizeY;
                        // When a frame would run off the bottom, the column restarts at the top
                        // shifted one more step right, and i++ retries the same component with the
                        // new position.
                        if (yh > child.getHeight()) {
                            // Kick to top.
                            xanchor += offset.x;
                            rect.x = -offset.x + xanchor;
                            rect.y = 0;
                            i++;
                        } else if (xw > child.getWidth()) {
                            // Kick back to 0 on x axis
                            xanchor = 0;
                            rect.x = -offset.x;
                            rect.y = -offset.y;
                            i++;
                        } else {
                            child.getComponent(i).setBounds(rect);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // If line yielded invalid JInternalFrame type cast, just ignore it and move on.
        }

    }

    /**
     * Applies the same filter as getNonIconifiedWindowCount, so the array is filled exactly and
     * kept in component order.
     */
    private JInternalFrame[] getNonIconifiedInternalFrames(javax.swing.JDesktopPane child) {
        int count = this.getNonIconifiedWindowCount(child);
        JInternalFrame[] jif = new JInternalFrame[count];
        int cur = 0;
        for (int i = 0; i < child.getComponentCount(); i++) {
            Component c = child.getComponent(i);
            if (c instanceof JInternalFrame) {
                if (!((JInternalFrame) c).isIcon()) {
                    jif[cur] = (JInternalFrame) c;
                    cur++;
                }
            }
        }
        return jif;
    }

    /**
     * Counts only JInternalFrame children that are not iconified; icons and other components are
     * ignored.
     */
    private int getNonIconifiedWindowCount(javax.swing.JDesktopPane child) {
        int count = 0;
        for (int i = 0; i < child.getComponentCount(); i++) {
            Component c = child.getComponent(i);
            if (c instanceof JInternalFrame) {
                if (!((JInternalFrame) c).isIcon()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Keeps no edits of its own: every query and action is forwarded to the TIN editor of the
     * active map frame, and the inherited edit list is only cleared.
     */
    public class ViewRainSessionTinEditorTxnManager extends UndoRedo.Manager implements PropertyChangeListener {

        private MapInternalFrame _activeMapInternalFrame = null;

        @Override
        public String getRedoPresentationName() {
            // Both presentation names end with the editor's transaction insert position; they are
            // empty when no frame is active or the panel has no editor.
            if (this._activeMapInternalFrame == null) {
                return "";
            }
            TinEditor tinEditor = this._activeMapInternalFrame.getMapPanel().getTinEditor();
            if (tinEditor != null) {
                return "Redo Txn" + tinEditor.getTxnInsertPosition();
            } else {
                return "";
            }
        }

        @Override
        public String getUndoPresentationName() {
            if (this._activeMapInternalFrame == null) {
                return "";
            }
            TinEditor tinEditor = this._activeMapInternalFrame.getMapPanel().getTinEditor();
            if (tinEditor != null) {
                return "Undo Txn" + tinEditor.getTxnInsertPosition();
            } else {
                return "";
            }
        }

        @Override
        public boolean canUndo() {
            // Undo is offered only while the active frame's editor reports it can roll back.
            if (this._activeMapInternalFrame == null) {
                return false;
            }
            TinEditor tinEditor = this._activeMapInternalFrame.getMapPanel().getTinEditor();
            if (tinEditor != null && tinEditor.canRollback()) {
                return true;
            }
            return false;
        }

        @Override
        public synchronized boolean canRedo() {
            // Redo is offered only while the active frame's editor reports it can roll forward.
            if (this._activeMapInternalFrame == null) {
                return false;
            }
            TinEditor tinEditor = this._activeMapInternalFrame.getMapPanel().getTinEditor();
            if (tinEditor != null && tinEditor.canRollforward()) {
                return true;
            }
            return false;
        }

        @Override
        public synchronized void redo() throws CannotRedoException {
            // Rolls forward only while the insert position is below the transaction count. Map
            // redraws are suspended during the step and re-enabled in finally, so a failed step
            // still leaves the map redrawn and repainted. The failure itself is swallowed.
            if (this._activeMapInternalFrame == null) {
                return;
            }
            TinEditor tinEditor = this._activeMapInternalFrame.getMapPanel().getTinEditor();
            if (tinEditor != null && tinEditor.getTxnInsertPosition() < tinEditor.getTxnCount()) {
                try {
                    this._activeMapInternalFrame.getMapPanel().allowRedraw(false);
                    tinEditor.rollforward(true);
                } catch (Exception e1) {
                } finally {
                    this._activeMapInternalFrame.getMapPanel().allowRedraw(true);
                    this._activeMapInternalFrame.getMapPanel().invalidateMap();
                    this._activeMapInternalFrame.getMapPanel().repaint();
                }
            }
        }

        @Override
        public synchronized void undo() throws CannotUndoException {
            if (this._activeMapInternalFrame == null) {
                return;
            }
            TinEditor tinEditor = this._activeMapInternalFrame.getMapPanel().getTinEditor();
            if (tinEditor != null && tinEditor.getTxnInsertPosition() != 0 && tinEditor.getTxnCount() > 0) {
                try {
                    this._activeMapInternalFrame.getMapPanel().allowRedraw(false);
                    tinEditor.rollback(true);
                } catch (Exception e2) {
                } finally {
                    this._activeMapInternalFrame.getMapPanel().allowRedraw(true);
                    this._activeMapInternalFrame.getMapPanel().invalidateMap();
                    this._activeMapInternalFrame.getMapPanel().repaint();
                }
            }
        }

        /**
         * @return the _activeMapInternalFrame
         */
        public MapInternalFrame getActiveMapInternalFrame() {
            return this._activeMapInternalFrame;
        }

        /**
         * @param activeMapInternalFrame the _activeMapInternalFrame to set
         */
        public void setActiveMapInternalFrame(MapInternalFrame activeMapInternalFrame) {
            // Moves the listener registration from the previous frame's editor to the new one, so
            // edit-stack events come only from the active frame. The inherited edits are cleared
            // on every switch.
            if (this._activeMapInternalFrame != null) {
                this._activeMapInternalFrame.getMapPanel().getTinEditor().removeWeakPropertyChangeListener(this);
            }
            this._activeMapInternalFrame = activeMapInternalFrame;
            if (this._activeMapInternalFrame != null) {
                this._activeMapInternalFrame.getMapPanel().getTinEditor().addWeakPropertyChangeListener(this);
            }
            try {
                super.discardAllEdits();
            } catch (Exception e) {
                // Do nothing
            }

        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts only to "EditStackChanged" from the active frame's own editor; events from
            // editors of other frames are ignored.
            if (evt.getSource() instanceof TinEditor
                    && this._activeMapInternalFrame != null
                    && this._activeMapInternalFrame.getMapPanel().getTinEditor() == evt.getSource()
                    && evt.getPropertyName().equals("EditStackChanged")) {
                try {
                    // Clearing inherited edits keeps the manager's own list empty while the
                    // editor's transaction stack changes.
                    super.discardAllEdits();
                } catch (Exception e) {
                }
                ((IWorkstationManager)_workSession.getParent()).fireMapPanelTinDataChanged(this._activeMapInternalFrame.getMapPanel());
                // Marks the grid modified only when the editor holds transactions, then lets the
                // save action re-evaluate whether it is enabled.
                if (_activeMapInternalFrame.getMapPanel().getTinGrid() != null
                    && _activeMapInternalFrame.getMapPanel().getTinEditor().getTxnCount() != 0) {
                    _activeMapInternalFrame.getMapPanel().getTinEditor().getTinGrid().setModified(true);
                }
                SaveTinAction.getInstance().checkEnabledState();
            }
        }
    }

    /**
     * One instance per frame, attached in addNewMapWindow; it keeps the weak-property links, the
     * undo manager and the node in step with the frame's life cycle.
     */
    @SuppressWarnings("unchecked")
    private class MyInternalFrameListener extends InternalFrameAdapter {

        public MyInternalFrameListener() {
            super();
        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            // Dropping the entry on closing keeps layout scans and saves from reaching a frame
            // that is going away.
            if (e.getInternalFrame() != null && e.getInternalFrame() instanceof MapInternalFrame) {
                ((MapInternalFrame) e.getInternalFrame()).getMapPanelSettings().getWeakProperties().remove(PREFERRED_ID);
            }
            super.internalFrameClosing(e);
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            super.internalFrameClosed(e);
            // Detaches this listener and the undo manager from the closed frame, and clears the
            // manager only if this frame was the active one.
            if (e.getInternalFrame() instanceof MapInternalFrame) {
                ((MapInternalFrame) e.getInternalFrame()).removeInternalFrameListener(this);
                ((MapInternalFrame) e.getInternalFrame()).getMapPanel().getTinEditor().removeWeakPropertyChangeListener(_tinEditorTxnManager);
                if (_tinEditorTxnManager.getActiveMapInternalFrame() == (MapInternalFrame) e.getInternalFrame()) {
                    _tinEditorTxnManager.setActiveMapInternalFrame(null);
                }
            }
        }

        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
            super.internalFrameActivated(e);

            // Activating a map frame points both the undo manager and the node at it; any other
            // frame resets them to the session level.
            if (e.getInternalFrame() instanceof MapInternalFrame) {
                _tinEditorTxnManager.setActiveMapInternalFrame((MapInternalFrame) e.getInternalFrame());
                _myAbstractNode.setMapWindow((MapInternalFrame) e.getInternalFrame());
            } else {
                _tinEditorTxnManager.setActiveMapInternalFrame(null);
                _myAbstractNode.setMapWindow(null);
            }
        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {
            super.internalFrameDeactivated(e);
        }
    }

    @SuppressWarnings("unchecked")
    private class ZOrderSorter implements Comparator<IMapPanelSettings> {

        public ZOrderSorter() {
            super();
        }

        @Override
        public int compare(IMapPanelSettings mp1, IMapPanelSettings mp2) {
            // Orders ascending by z-order, so frames with lower values are added to the desktop
            // first.
            return (mp1.getZOrder() - mp2.getZOrder());
        }
    }

    /**
     * Leaf node whose property sheet shows either the active map window's settings or the
     * session's. It listens to the explorer manager of the workstation tree and to the workstation
     * manager for focus and settings events.
     */
    public class AssociatedAbstractNode extends AbstractNode implements PropertyChangeListener {

        /**
         * Cache flag: property sets are rebuilt once after each setMapWindow and then served from
         * the sheet.
         */
        private boolean _propertySetsDefined = false;
        /**
         * Guard set while the sheet is being populated, so nested calls get the current sets
         * instead of starting another rebuild.
         */
        boolean _inGetProp = false;
        private MapInternalFrame _mapInternalFrame = null;

        public AssociatedAbstractNode() {
            super(Children.LEAF);
            WorkstationTreeViewTopComponent.getDefault().getExplorerManager().addPropertyChangeListener(WeakListeners.propertyChange(this, null));
            WorkstationManager.getWorkstationManager().addWeakPropertyChangeListener(this);

        }

        /**
         * Moves the node's listener from its previous source (a frame's settings, or the session
         * when none) to the new one. It renames the node, invalidates the cached sheet and fires
         * "propertySets" so property views rebuild. Errors while removing the old listener are
         * ignored.
         */
        private void setMapWindow(MapInternalFrame mapInternalFrame) {
            try {
                if (this._mapInternalFrame != null) {
                    this._mapInternalFrame.getMapPanelSettings().removeWeakPropertyChangeListener(this);
                } else {
                    _workSession.removeWeakPropertyChangeListener(this);
                }
            } catch (Exception e) {
                // Do nothing.
            }
            this._mapInternalFrame = mapInternalFrame;
            if (this._mapInternalFrame != null) {
                this._mapInternalFrame.getMapPanelSettings().addWeakPropertyChangeListener(this);
                setName("Map Window " + this._mapInternalFrame.getMapPanelSettings().getName());
            } else {
                _workSession.addWeakPropertyChangeListener(this);
                setName("Session " + ViewRainSessionTopComponent.this.getName());
            }
            this._propertySetsDefined = false;
            this.firePropertyChange("propertySets", null, null);
        }

        @Override
        public PropertySet[] getPropertySets() {
            try {
                if (this._inGetProp || this._propertySetsDefined){
                    return super.getPropertySets();
                }
                this._inGetProp = true;
                Sheet sheet = getSheet();
                WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                if (this._mapInternalFrame != null) {
                    WorkspaceSettingsPropertySet.populateWorkspaceSettingsPropertySet(this._mapInternalFrame.getMapPanelSettings(), sheet, true);
                    sheet.toArray();

                } else {
                    WorkspaceSettingsPropertySet.populateWorkspaceSettingsPropertySet(_workSession, sheet, true);
                }
            } catch (Exception e) {
            } finally {
                this._propertySetsDefined = true;
                this._inGetProp = false;                
            }
            return super.getPropertySets();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events from other threads are re-posted to the event dispatch thread, and the same
            // method handles them there.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        propertyChange(evt);
                    }
                });
                return;
            }
            // A layer-settings change rebuilds the sheet for the same target and re-activates the
            // node so property views refresh.
            if (evt.getPropertyName().equals("layersettingschanged")) {                
                // Force change to parent node.
                _myAbstractNode.setMapWindow(this._mapInternalFrame);
                
                setActivatedNodes(new Node[]{_myAbstractNode});
            } else if (evt.getPropertyName().equals("mappanelgainedfocus")) {
                // The focused frame arrives in the event's old value; the node switches only when
                // it differs, and the if governs only the following statement.
                if (evt.getOldValue() != this._mapInternalFrame)
                // Map panel gained focus: show its settings.
                _myAbstractNode.setMapWindow((MapInternalFrame) evt.getOldValue());
            }
            // Any session focus gain returns the node to describing the session.
            if (evt.getPropertyName().equals("worksessiongainedfocus")) {
                // Force change to parent node.
                _myAbstractNode.setMapWindow(null);
                
            }
        }

        /**
         * Lets holders of the node reach the view it belongs to.
         */
        public ViewRainSessionTopComponent getAssociatedTopComponent() {
            return ViewRainSessionTopComponent.this;
        }

        /**
         * @return the _mapInternalFrame
         */
        public MapInternalFrame getMapPanelFrame() {
            return this._mapInternalFrame;
        }
    }
}
