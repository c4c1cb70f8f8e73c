/*
 * Renders a TIN grid and its related map, contour, basin-average, z-value, grid, influence-polygon
 * and annotation layers in a Swing panel whose content and look come from an IMapPanelSettings
 * object. After the settings constructor, postCreate has to run once to attach listeners and load
 * the palette, scale and attribute schema. From then on, settings and TIN editor events reach
 * MyMapPanelPropertyChangeListener, whose handlers mark single layers invalid in the shared
 * IBackgroundPaint painter and repaint. paintComponent syncs the grid from the settings cache,
 * lazily fits _mapScale to the data, builds the layer sequence with getLayersToPaint and hands it
 * to the painter. Basin averages run on a worker thread whose progress and stale-task cancellation
 * come back through StatusChanged, while the drop listener feeds dropped map, TIN and annotation
 * data into the settings.
 */
package org.gartarex.mpvtnb.ui;

import hec.map.LocalRect;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.WorldRect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtannotation.AnnotationShape;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtannotation.materialized.AbsoluteAnnotationCustomizer;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.materialized.RelativeAnnotationCustomizer;
import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtbase.tin.spatialUtil.TinComputationEvent;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.bkgdraw.ComponentClippingHelpers;
import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaint;
import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.bkgdraw2.BackgroundLayeredPaint;
import org.gartarex.mpvtgui.imageeditors.IImageEditor;
import org.gartarex.mpvtgui.imageeditors.ImageEditFactory;
import org.gartarex.mpvtgui.maplayer.AdHocPolygonDraw;
import org.gartarex.mpvtgui.maplayer.AnnotationDraw;
import org.gartarex.mpvtgui.maplayer.ContourDraw;
import org.gartarex.mpvtgui.maplayer.IBlackWhiteSwitchable;
import org.gartarex.mpvtgui.maplayer.InfluencePolygonDraw;
import org.gartarex.mpvtgui.maplayer.MapDraw;
import org.gartarex.mpvtgui.maplayer.PolygonAvgZValueDraw;
import org.gartarex.mpvtgui.maplayer.TinGridDraw;
import org.gartarex.mpvtgui.maplayer.TinZValueDraw;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.ScaleManager;
import org.gartarex.mpvtgui.prefs.workspace.GeoDataPersister;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerObject;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.actions.ActivatePaletteWindow;
import org.gartarex.mpvtnb.actions.AddPointsAction;
import org.gartarex.mpvtnb.actions.AdjustPointZValuesAction;
import org.gartarex.mpvtnb.actions.AnnotationDialogAction;
import org.gartarex.mpvtnb.actions.AnnotationModifyAction;
import org.gartarex.mpvtnb.actions.AnnotationOrderAction;
import org.gartarex.mpvtnb.actions.AttributeContextMenuItemAction;
import org.gartarex.mpvtnb.actions.DefinePolygonAction;
import org.gartarex.mpvtnb.actions.DeletePointsAction;
import org.gartarex.mpvtnb.actions.EditPointsInPolygonAction;
import org.gartarex.mpvtnb.actions.EncompassDataAction;
import org.gartarex.mpvtnb.actions.MapContainerModifyAction;
import org.gartarex.mpvtnb.actions.MapModifyAction;
import org.gartarex.mpvtnb.actions.PanAction;
import org.gartarex.mpvtnb.actions.RefreshTinAction;
import org.gartarex.mpvtnb.actions.RetriangulateTinAction;
import org.gartarex.mpvtnb.actions.RotateTinAction;
import org.gartarex.mpvtnb.actions.ScaleTinAction;
import org.gartarex.mpvtnb.actions.SyncMaps;
import org.gartarex.mpvtnb.actions.TranslateTinAction;
import org.gartarex.mpvtnb.actions.ZoomInAction;
import org.gartarex.mpvtnb.actions.ZoomOutAction;
import org.gartarex.mpvtnb.actions.ZoomToMap;
import org.gartarex.mpvtnb.helpers.BasinAverageComputationTask;
import org.gartarex.mpvtnb.helpers.TinGridSettingsAdjustmentHelper;
import org.gartarex.mpvtnb.topcomponents.MapPanelAnnotationPalette;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.FlatEarth;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.ICancellableEvent;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IMapPanel;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.MathUtil;
import org.gartarex.mpvtutil.util.PrefsHelper;
import org.gartarex.mpvtutil.util.UnconstrainedMapScale;
import org.gartarex.mpvtutil.util.UnitConversion;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 *
 * Properties that are changed by an external caller (such as the modification
 * of a contour scale for this instance) set a flag in the component to
 * "invalidate" a particular layer. See the method:
 *
 * processLayerControlChanged
 *
 * for specific setters. In addition, the repaint method for the MapPanel
 * component is conditionally called based on the parameter of the
 * property-changed events.
 *
 * Various other objects in the Swing container (see the private inner classes)
 * fire events via methods on the MapPanel class (e.g., panel resized). This
 * causes the entire background paint sequence to be marked as invalid, and a
 * repaint is issued.
 *
 * The MapPanel's paintComponent method merges its thread-based paint into a
 * background image buffer and then uses that buffer to paint on the
 * control's graphics object.
 *
 */
public class MapPanel extends JPanel implements IStatusChangeListener, IMapPanel {

    /**
     * Property name fired, with null old and new values, after paintComponent served a paint
     * straight from the painter's buffer. That happens either because redraw is off or because
     * quickPaint succeeded; a full layer rebuild does not fire it.
     */
    public static final String PaintComponentFinished = "PaintComponentFinished";

    /**
     * Chooses what buildPopupMenu offers. normal builds the zoom, mouse-mode, threshold, TIN point
     * and map file menus; annotation builds the ordering, threshold, delete, duplicate and dialog
     * items for one annotation.
     */
    public enum ContextMenuMode {

        normal,
        annotation
    }
    /**
     * Links each layer to the drawing class that paints it, so processLayerControlChanged can find
     * that layer's component in the painter. A layer with no entry here makes a
     * "DrawLayersChanged" reorder fall back to invalidating the whole map.
     */
    private static final Map<LayerControlSettings.Layer, Class> LayersToDrawClassMap = new HashMap<>();
    /**
     * Reverse lookup from the message a layer fires to the layer itself, filled for every Layer
     * value in the static block below. If two layers fired the same message, the later one in
     * values() order would win.
     */
    private static final Map<String, LayerControlSettings.Layer> FiredMessageToLayerMap = new HashMap<>();

    static {
        LayersToDrawClassMap.put(LayerControlSettings.Layer.maps, MapDraw.class);
        LayersToDrawClassMap.put(LayerControlSettings.Layer.contours, ContourDraw.class);
        LayersToDrawClassMap.put(LayerControlSettings.Layer.polygonavg, PolygonAvgZValueDraw.class);
        LayersToDrawClassMap.put(LayerControlSettings.Layer.zvalues, TinZValueDraw.class);
        LayersToDrawClassMap.put(LayerControlSettings.Layer.tingrid, TinGridDraw.class);
        LayersToDrawClassMap.put(LayerControlSettings.Layer.influencepolygons, InfluencePolygonDraw.class);
        LayersToDrawClassMap.put(LayerControlSettings.Layer.annotations, AnnotationDraw.class);
        for (LayerControlSettings.Layer l : LayerControlSettings.Layer.values()) {
            FiredMessageToLayerMap.put(l.getMessageToFire(), l);
        }
    }

    /*
     * Constructor used by the Netbeans visual editor.
     */
    public MapPanel() {
        // The false argument turns off Swing double buffering; paintComponent draws from the
        // background painter's own buffer and layers. This constructor leaves _mapPanelSettings
        // null and design mode on, so paintComponent draws nothing.
        super(false);
        initComponents();
        _backgroundPainter = new BackgroundLayeredPaint(Color.LIGHT_GRAY);
        this.setOpaque(false);
        _designMode = true;
    }

    public MapPanel(IMapPanelSettings mapPanelSettings) {
        // With null settings the panel ends up in design mode with a light gray painter and no
        // toolbar, listeners or drop target, and paintComponent returns at once.
        super(false);
        _mapPanelSettings = mapPanelSettings;
        if (_mapPanelSettings == null) {
            _backgroundPainter = new BackgroundLayeredPaint(Color.LIGHT_GRAY);
            _designMode = true;
            return;
        }
        initComponents();
        this.setOpaque(true);

        // The painter starts with the settings' window color. Its listener, the resize adapter,
        // the shared mouse adapter for click, motion and wheel events, and the TIN editor listener
        // are all wired before the drop target, which registers itself on this panel when
        // constructed.
        _backgroundPainter = new BackgroundLayeredPaint(_mapPanelSettings.getMapWindowBackgroundColor());
        _backgroundPainter.addPropertyChangeListener(_myBackgroundPaintChangeListener);
        this.addComponentListener(new MyComponentAdapter());
        this.addMouseListener(_mapPanelMouseAdapter);
        this.addMouseMotionListener(_mapPanelMouseAdapter);
        this.addMouseWheelListener(_mapPanelMouseAdapter);
        // The TIN editor reports to the same listener as the settings, so any event name it fires
        // is dispatched through the same switch.
        _tinEditor.addWeakPropertyChangeListener(this._myMapPanelPropertyChangeListener);
        new DropTarget(this, new MyDropTargetListener());

        /*
         update the quick navigate toolbar properties 
         */
        _mapPanelToolbar.setIncrement(_mapPanelSettings.getQuickNaveToolbarIncrementInMs());

        // A locked toolbar is visible from the start; an unlocked one stays hidden until
        // setWindowToolInRange(true) shows it.
        _mapPanelToolbar.setToolbarLocked(_mapPanelSettings.isToolbarLocked());
        _mapPanelToolbar.setVisible(_mapPanelToolbar.isToolbarLocked());
    }

    /**
     * This method should only be called ONCE upon creation of the MapPanel
     * object, as the very last step of the creation. It registers the
     * listeners on the settings object and loads the palette, scale and
     * attribute definitions.
     */
    public void postCreate() {
        // Listeners are attached before the loads below so later changes are seen. Each process
        // call invalidates its layers, and may show a dialog and write a fallback name back into
        // the settings when its definition can't be found.
        _mapPanelSettings.addWeakPropertyChangeListener(_myMapPanelPropertyChangeListener);
        _mapPanelSettings.getTinFileSelectionSettingsCache().addStatusEventListener(this);
        ITINGrid tingrid = _mapPanelSettings.getTinFileSelectionSettingsCache().getTinGrid();

        processPaletteNameChanged();
        processScaleNameChanged();
        processAttributeNameChanged();
        // processTinGridChanged is only needed when the cache already holds a grid at creation.
        // Otherwise the grid is picked up by a later tingridchanged event or by a paint's
        // validateGrid.
        if (tingrid != null) {
            processTinGridChanged();
        }

    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the cache's grid loading and the basin worker when the panel is garbage collected.
        stopWorkerThreads();
        super.finalize();
    }

    /**
     * Stops both kinds of background work: the settings cache's TIN grid getter and the basin
     * average task. Each call sits in its own try, so a failure in the first, or a null task when
     * no basin computation was ever started, does not skip the other.
     */
    void stopWorkerThreads() {

        try {
            _mapPanelSettings.getTinFileSelectionSettingsCache().stopTinGridGetter(false);
        } catch (Exception ex) {
        }
        try {
            // Clearing the thread reference first means doBasinAverageComps sees no running
            // computation afterwards, so it won't wait for or hand off to the cancelled one.
            _basinAverageComputationsThread = null;
            _basinAverageComputationTask.getTask().cancelTask(true);
        } catch (Exception ex) {
        }
    }

    private void initComponents() {

        // The toolbar is the only child and the layout is null, so its bounds are set by hand here
        // and later moved to the bottom edge by setWindowToolInRange.
        _mapPanelToolbar = new MapPanelToolbar(this);

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setLayout(null);
        add(_mapPanelToolbar);
        _mapPanelToolbar.setBounds(20, 320, 446, 20);
    }

    public boolean stopBackgroundPaint() {

        try {
            // Returns the painter's answer from killPaint, called with Long.MAX_VALUE, or false if
            // the call threw.
            return _backgroundPainter.killPaint(Long.MAX_VALUE);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Draws the rectangle spanned by two opposite corners given in either order. Min and abs
     * normalize the corners: p1=(50,10) and p2=(20,40) give a rectangle at (20,10), 30 wide and 40
     * high. In XOR mode, drawing the same box twice restores the pixels. When no graphics is
     * passed, one is taken from the panel and disposed here; a passed one keeps the XOR mode,
     * color and stroke set here.
     */
    void drawBox(Graphics2D g2dPrime, Point p1, Point p2, Color color, int lineWidth, boolean xor) {
        Graphics2D g2d = g2dPrime;
        if (g2d == null) {
            g2d = (Graphics2D) this.getGraphics();
        }
        if (xor) {
            g2d.setXORMode(color);
        } else {
            g2d.setColor(color);
        }
        if (lineWidth > 1) {
            g2d.setStroke(new BasicStroke(lineWidth));
        }
        g2d.drawRect(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y));
        if (g2dPrime == null) {
            g2d.dispose();
            g2d = null;
        }
    }

    /**
     * Draw a line on the map window. The best way to use this is to pass in a
     * graphics object. If none is passed in, then a new one is created. Another
     * thing to consider is to use XOR mode to not only draw the stuff, but to
     * also undraw it.
     *
     * @param g2dPrime graphics object used to draw. null if not passed in.
     * @param p1 start point
     * @param p2 end point
     * @param color color to draw with
     * @param lineWidth width of line
     * @param xor true to draw in xor mode.
     */
    void drawLine(Graphics2D g2dPrime, Point p1, Point p2, Color color, int lineWidth, boolean xor) {
        // Same graphics handling as drawBox: a passed graphics keeps the mode and stroke set here,
        // a borrowed one is disposed at the end. A width of 1 keeps the graphics' current stroke.
        Graphics2D g2d = g2dPrime;
        if (g2d == null) {
            g2d = (Graphics2D) this.getGraphics();
        }
        if (xor) {
            g2d.setXORMode(color);
        } else {
            g2d.setColor(color);
        }
        if (lineWidth > 1) {
            g2d.setStroke(new BasicStroke(lineWidth));
        }

        g2d.drawLine(p1.x, p1.y, p2.x, p2.y);
        if (g2dPrime == null) {
            g2d.dispose();
            g2d = null;
        }
    }

    /**
     * Draws the points as a closed outline: drawPolygon joins the last point back to the first, so
     * the list need not repeat its start. The points are copied into parallel x and y arrays
     * first; an empty list draws nothing.
     */
    void drawLine(Graphics2D g2dPrime, ArrayList<Point> points, Color color, int lineWidth, boolean xor) {
        Graphics2D g2d = g2dPrime;
        if (g2d == null) {
            g2d = (Graphics2D) this.getGraphics();
        }
        if (xor) {
            g2d.setXORMode(color);
        } else {
            g2d.setColor(color);
        }
        if (lineWidth > 1) {
            g2d.setStroke(new BasicStroke(lineWidth));
        }

        int[] x = new int[points.size()];
        int[] y = new int[points.size()];
        for (int i = 0; i < points.size(); i++) {
            x[i] = points.get(i).x;
            y[i] = points.get(i).y;
        }

        g2d.drawPolygon(x, y, x.length);
        if (g2dPrime == null) {
            g2d.dispose();
            g2d = null;
        }
    }

    /* created once and reused for all mouse events */
    private final MapPanelMouseAdapter _mapPanelMouseAdapter = new MapPanelMouseAdapter(this);

    public MapPanelMouseAdapter getMapPanelMouseAdapter() {
        return _mapPanelMouseAdapter;
    }

    /**
     * Acts only when the flag actually changes. While redraw is off, paintComponent just copies
     * the last master buffer and records that a paint was wanted. Turning redraw back on repaints
     * only if such a request was recorded; turning it off stops any background paint in progress.
     */
    public void allowRedraw(boolean allowRedraw) {
        if (_allowRedraw != allowRedraw) {
            _allowRedraw = allowRedraw;

            if (_allowRedraw && _paintRequired) {
                this.repaint();
            } else if (!allowRedraw) {
                this.stopBackgroundPaint();
            }
        }
    }

    @Override
    protected void printBorder(Graphics g) {
        // Runs as part of JComponent printing after the component itself is painted. It draws an
        // optional border around the panel bounds and an optional title, both configured in the
        // workstation manager.
        Graphics2D g2d = (Graphics2D) g;
        Rectangle rectBounds = this.getBounds();

        /* 
         * draw a border around the clip if desired 
         */
        if (WorkstationManager.getWorkstationManager().getPrintingBorderWidth() > 0) {
            g2d.setColor(WorkstationManager.getWorkstationManager().getPrintingBorderColor());
            g2d.setStroke(new BasicStroke(WorkstationManager.getWorkstationManager().getPrintingBorderWidth(),
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
            g2d.drawRect(rectBounds.x, rectBounds.y, rectBounds.width, rectBounds.height);
        }

        if (WorkstationManager.getWorkstationManager().isPrintingAddTitle()) {
            g2d.setColor(WorkstationManager.getWorkstationManager().getPrintingFontColor());
            Font printingTitleFont = WorkstationManager.getWorkstationManager().getPrintingTitleFont();
            if (printingTitleFont != null) {
                g2d.setFont(printingTitleFont);
            }

            // The title is the grid time range and duration without panel names, and getFrameTitle
            // is told not to touch the window title bar.
            String title = getFrameTitle(false, false);

            FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
            Rectangle2D stringBounds = fm.getStringBounds(title, g2d);

            /*
             center the title horizontally at the top of the panel
             */
            g2d.setPaint(WorkstationManager.getWorkstationManager().getPrintingFontColor());
            // (2x + w - textWidth) / 2 equals x + (w - textWidth) / 2, which centers the text:
            // with x=0, w=600 and a 200-pixel title, the text starts at 200. The baseline sits one
            // text height below the top so the text stays inside the panel.
            g2d.drawString(title,
                    (int) (2 * rectBounds.x + rectBounds.width - stringBounds.getWidth()) / 2,
                    (int) (rectBounds.y + stringBounds.getHeight()));

        }
    }

    /**
     * True only while print runs. paintComponent then skips the buffered paths and paints every
     * enabled layer synchronously onto the printer graphics.
     */
    private boolean _isPrinting = false;

    @Override
    public void print(Graphics g) {
        // The toolbar is hidden so it doesn't appear in the printout, and its earlier visibility
        // is restored in finally even if printing throws.
        boolean toolbarVis = _mapPanelToolbar.isVisible();
        try {
            _isPrinting = true;
            _mapPanelToolbar.setVisible(false);
            super.print(g);
        } finally {
            _mapPanelToolbar.setVisible(toolbarVis);
            _isPrinting = false;

        }
    }

    @Override
    public void update(Graphics g) {
        super.update(g);

    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Shows the toolbar while the pointer is in range or when it is locked, stretched across the
     * full panel width along the bottom edge. Example: panel bounds (0,0,800,600) and a 20-pixel
     * toolbar give (0,580,800,20). A locked toolbar passes the outer test on every call, so it is
     * re-laid out after each resize. Bounds are only set when they differ.
     */
    public final void setWindowToolInRange(boolean inRange) {

        if ((_mapPanelToolbar.isVisible() != inRange) || _mapPanelToolbar.isToolbarLocked()) {
            if (inRange || _mapPanelToolbar.isToolbarLocked()) {
                Rectangle toolbarBounds = _mapPanelToolbar.getBounds();
                Rectangle mapPanelBounds = this.getBounds();
                Rectangle newRect = new Rectangle(mapPanelBounds.x,
                        mapPanelBounds.y + ((mapPanelBounds.height -
                                                    toolbarBounds.height)),
                        mapPanelBounds.width, toolbarBounds.height);
                if (!newRect.equals(toolbarBounds)) {
                    _mapPanelToolbar.setBounds(newRect);
                }

            }
            _mapPanelToolbar.setVisible(inRange || _mapPanelToolbar.isToolbarLocked());
        }

    }

    public MapPanelToolbar getMapPanelToolbar() {
        return _mapPanelToolbar;
    }

    /**
     * true once a paint has applied the saved view, so getCurrentLLBounds gives the extent shown.
     */
    boolean isViewShown() {
        return !_firstPaint;
    }

    @Override
    protected void paintComponent(Graphics g) {

        // The visual-editor instance has no settings, so there is nothing to paint.
        if (_designMode) {
            return;
        }
        boolean firePaintComplete = false;

        try {
            // The paint below covers the old cross. Forgetting its position keeps the next
            // mimicMouseCursor call from XOR-drawing a new cross where the old one used to be.
            _mimicMouseCursorPoint = null;  // don't erase the mouse cursor from the screen
            if(!_isPrinting) {  // if it's not printing, then try to quick paint it
                // With redraw off, only the last finished image is shown; _paintRequired tells
                // allowRedraw(true) to repaint later. If the buffer can't be drawn, the method
                // returns without firing the finished event.
                if (!_allowRedraw) {
                    _paintRequired = true;
                    try {
                        g.drawImage(_backgroundPainter.getMasterPaintBuffer(), 0, 0, null);
                        firePaintComplete = true;
                        return;  // no need to paint anything else
                    } catch (Exception e) {
                        return;
                    }

                }

                // quickPaint reports whether the painter could serve this paint from the layers it
                // already has. Only when it can't does the full rebuild below run.
                _paintRequired = false;
                if (_backgroundPainter.quickPaint(g, this)) {
                    firePaintComplete = true;
                    return;
                }                
            }
            // Before rebuilding, any background paint in progress is stopped and a running image
            // edit is ended, so neither works on the layers being replaced.
            stopBackgroundPaint();
            if (_tinImageEditor != null) {
                _tinImageEditor.endEdit();
            }
            Rectangle deviceBounds = this.getBounds();
            /*
             if the tin grid changed, make the appropriate updates here so everything will
             draw with the new tin grid
             */
            validateGrid();

            ICoordinateConversion cc = getCoordinateConverter();

            // Fails only when neither a TIN grid nor any active map supplies extents for the
            // chosen overview; then just the clip area is filled with the background color. Once
            // initialized, the scale is kept and this call returns true at once.
            if (!initializeMapXYScale(WorkstationManager.getWorkstationManager().getZoomOverviewChoice(), false)) {
                /* 
                 we got nothing, so just draw the backgound color 
                 */

                Rectangle r = g.getClipBounds();
                g.setColor(_backgroundPainter.getBackgroundColor());
                g.fillRect(r.x, r.y, r.width, r.height);
                return;
            }
            // The view rectangle is refreshed from the current bounds on every full paint so the
            // pixel mapping matches the panel size.
            _mapScale.setViewRect(new LocalRect(deviceBounds.x, deviceBounds.y,
                    deviceBounds.width, deviceBounds.height));

            // On the first paint with a real size, the saved lat/lon view from the settings is
            // applied. It needs the view rectangle set above, because processZoomCommand converts
            // through the scale's pixel mapping; doRepaint is false because this paint is already
            // running.
            if (_firstPaint && (deviceBounds.width > 0) && (deviceBounds.height > 0)) {

                _firstPaint = false;
                processZoomCommand(_mapPanelSettings.getLLCoordinates(), false);
            }

            // Starts basin computations only for active basin files that have no average yet, and
            // lets a running computation continue.
            doBasinAverageComps(false);

            /*
             * Compute the z scale and then recreate all the layers to paint.
             */
            IScaleDefinition scaleDef = this._mapPanelSettings.getScaleManager().getScale(this._mapPanelSettings.getScaleName());

            double[] zScale;
            zScale = null;
            // The z scale needs a scale definition, a grid and a palette. If any is missing,
            // zScale stays null and getLayersToPaint leaves out the contour, polygon average,
            // z-value and influence polygon layers.
            if ((scaleDef != null) && (_tinGrid != null) && (_palette != null)) {

                int contourPaletteSize = _palette.getPaletteLevels().size();
                // Unless the palette is used in full, two of its levels are held back from the
                // contour range: a 12-level palette asks the scale for 10 levels. Palettes with 2
                // or fewer levels are used as they are.
                if (!_palette.getUseFullPaletteForContouring() && (contourPaletteSize > 2)) {
                    contourPaletteSize -= 2;
                }

                zScale = scaleDef.getScale(_tinGrid.getZRange().getMin(), _tinGrid.getZRange().getMax(), contourPaletteSize);
                // The exceedance rule from the scale definition may then adjust the computed break
                // values for the same level count.
                zScale = ScaleManager.adjustZScaleForExceedanceRule(scaleDef.getPaletteLevelExceedanceRule(), zScale, contourPaletteSize);
            }
           
            // The old sequence is dropped before a new one is built, so all layer components are
            // recreated on every full paint.
            _backgroundPainter.removeAllComponentsFromPaintSequence();
            
            // Passing true keeps inactive layers in the sequence as disabled components. A later
            // layer toggle can then flip the enabled flag in processLayerControlChanged instead of
            // rebuilding.
            List<IBackgroundPaintable> newComponentsToPaint =
                    getLayersToPaint(
                    deviceBounds,  // in pixels
                    this._mapPanelSettings.getLayerControl().getLayers(), // layers to paint
                    this._mapPanelSettings,
                    this._tinGrid, // may be null
                    this.getBasinAvg(),  // may be null
                    cc,  // may not be null
                    this._mapScale,  // may not be null
                    zScale,  // may be null
                    _palette, // may be null
                    _attributeDefinitions, // may be null
                    true); // always include all layers

            //add user polygon if exists
            if ((_userPolygonInLatLon != null) && (_userPolygonInLatLon.size() >= 4)) {
                // The ad hoc polygon is appended after all layers so it paints on top. It needs at
                // least four lat/lon points and is drawn in black with width 4.
                newComponentsToPaint.add(new AdHocPolygonDraw(_mapScale, cc, _userPolygonInLatLon,
                        Color.BLACK, 4, false));
            }  
            _backgroundPainter.setBitBltIntervalInMs(50, 1000);
            _backgroundPainter.setPaintComponentSequence(newComponentsToPaint);
            
           // On screen the sequence is handed to the painter. For printing, each layer is painted
           // here, synchronously and in sequence order, onto the printer graphics.
           if (! _isPrinting) {
               _backgroundPainter.paint(g, this);
           } else {
               // paint for the printer
               Rectangle r = g.getClipBounds();
               java.awt.Color color = _backgroundPainter.getBackgroundColor();
                boolean switchColors = false;
                // Colors are swapped for printing when the setting is yes, or when it is
                // whenBackgroundIsBlack and the background's RGB is exactly black. The background
                // color itself is switched first.
                if (WorkstationManager.getWorkstationManager().getPrintingSwitchBlackAndWhite()
                        == IWorkstationManager.SwitchBlackAndWhite.yes
                        || (WorkstationManager.getWorkstationManager().getPrintingSwitchBlackAndWhite()
                        == IWorkstationManager.SwitchBlackAndWhite.whenBackgroundIsBlack &&
                        (color.getRGB() == Color.black.getRGB()))){
                    color = PrefsHelper.switchBlackAndWhite(color, false);
                    switchColors = true;
                }
               g.setColor(color);
               g.fillRect(r.x, r.y, r.width, r.height);
               
               // Disabled layers are skipped. The switched flag is set only around each layer's
               // paint and cleared in finally, so a throwing layer doesn't leave switched colors
               // for later screen paints.
               for (IBackgroundPaintable p : _backgroundPainter.getComponentsToPaintSequence()) {
                   if (p.isEnabled()) {
                         try {
                            if (switchColors && (p instanceof IBlackWhiteSwitchable)) {
                                ((IBlackWhiteSwitchable)p).setBlackAndWhiteSwitched(true);
                            }
                            p.paint(g);
                        } finally {
                            if (switchColors && (p instanceof IBlackWhiteSwitchable)) {
                                ((IBlackWhiteSwitchable)p).setBlackAndWhiteSwitched(false);
                            }
                        }
                   }
               }
        
           }
  
        } catch (Exception ex) {
            // Any exception ends the paint after logging. finally still fires the finished event,
            // but only for the buffer paths that set firePaintComplete.
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, "Exception during paint", ex);
            return;
        } finally {

            
            if (firePaintComplete) {
                firePropertyChange(MapPanel.PaintComponentFinished, null, null);
            }
        }
    }

    /**
     * Builds one drawing component per configured layer, in the settings' layer order, which
     * becomes the paint order. A layer whose data is missing is skipped rather than failing, and
     * each component's enabled flag copies the layer's active flag. When
     * includeDisabledLayersInSequence is false, inactive layers are not built at all. The method
     * is static and uses only its arguments plus the global workstation manager's unit system.
     */
    public static List<IBackgroundPaintable> getLayersToPaint(
            Rectangle panelBounds,
            List<LayerObject> layers,
            IMapPanelSettings mapPanelSettings,
            ITINGrid tinGrid, // may be null
            List<PolygonTinOverlapContainer> basinAverages,  // may be null
            ICoordinateConversion cc,  // may not be null
            MapScale mapScale,  // may not be null
            double[] zScale,  // may be null
            IPaletteDefinition palette, // may be null
            Map<String, IAttributeDefinition> attributeDefinitions, // may be null
            boolean includeDisabledLayersInSequence) // if false, only included active layers)
            throws Exception {
        List<IBackgroundPaintable> newComponentsToPaint = new ArrayList<>();

        // Computed once and shared by the map and annotation layers.
        double unitlessMapScale = MapPanel.getUnitlessMapScale(panelBounds, mapScale, cc);
        for (LayerObject layer : layers) {
            Object o = null;
            if (includeDisabledLayersInSequence || layer.isActive()) {
                switch (layer.getLayer()) {
                    case maps:

                        // Maps need at least one border or layer file, a converter and attribute
                        // definitions.
                        if ((mapPanelSettings.getBordersAndLayers().size() > 0)
                                && (cc != null)
                                && (attributeDefinitions != null)) {
                            o = new MapDraw(mapScale, unitlessMapScale,
                                    false,
                                    mapPanelSettings.getBordersAndLayers(),
                                    attributeDefinitions, cc);
                        }
                        break;
                    case contours:
                        if ((tinGrid != null) && (zScale != null) && (palette != null)) {
                            // Smoothing, fillet point count and fillet factor come from the
                            // contour display settings; outlining and shading come from the
                            // palette.
                            o = new ContourDraw(mapScale, tinGrid,
                                    zScale, palette,
                                    mapPanelSettings.getLayerControl().getContourDisplaySettings().isSmoothContours(),
                                    mapPanelSettings.getLayerControl().getContourDisplaySettings().getContourFilletPointCount(),
                                    mapPanelSettings.getLayerControl().getContourDisplaySettings().getFilletFactor(),
                                    palette.areContoursOutlined(),
                                    palette.areContoursShaded(),
                                    cc);
                        }

                        break;


                    // basin average polygons and information
                    case polygonavg:
                        if ((tinGrid != null) && (zScale != null) && (palette != null)) {
                            // Polygon averages draw the basin files together with their computed
                            // averages, which may still be null. The unit system comes from the
                            // workstation manager and the display choices from the polygon average
                            // settings.
                            o = new PolygonAvgZValueDraw(mapScale,
                                    mapPanelSettings.getBasinAverageBordersAndLayers(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().
                                    getDrawPolygonZAttribs(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getPrimaryPolygonDrawOrder(),
                                    basinAverages,
                                    cc,
                                    zScale,
                                    palette,
                                    WorkstationManager.getWorkstationManager().getUnitSystem(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().
                                    isIgnorePaletteTransparency(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getFont(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseSolidBackgroundUnderText(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isIgnorePaletteFillPatterns(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isDrawPolygonName(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isDrawPolygonAvgZValue(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isDrawPolygonVolumeEquivalent(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseSpecifiedFontColor(),
                                    mapPanelSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getFontColor());

                        }
                        break;

                    case zvalues:
                        if ((tinGrid != null) && (zScale != null) && (palette != null)) {
                            o = new TinZValueDraw(mapScale,
                                    tinGrid,
                                    zScale,
                                    palette,
                                    true,
                                    true,
                                    true,
                                    true,
                                    Color.WHITE,
                                    null,
                                    null,
                                    null,
                                    cc);
                        }
                        break;


                    case tingrid:
                        if (tinGrid != null) {
                            o = new TinGridDraw(mapScale,
                                    tinGrid,
                                    false,
                                    cc);
                        }
                        break;

                    case influencepolygons:
                        if ((tinGrid != null) && (zScale != null) && (palette != null)) {

                            o = new InfluencePolygonDraw(mapScale,
                                    tinGrid,
                                    zScale,
                                    palette,
                                    cc);

                        }
                        break;
                    case annotations:
                        if (cc != null) {
                            // Annotations need only a converter. The files come from
                            // getAnnotationFiles(false), which the drop handler shows may return
                            // null when no annotation files exist yet.
                            o = new AnnotationDraw(new AnnotationCoordinateInfo(panelBounds, mapScale, unitlessMapScale, cc),
                                    mapPanelSettings.getAnnotationFiles(false));

                        }
                        break;
                }
            }

            if (o != null) {
                ((IBackgroundPaintable) o).setEnabled(layer.isActive());
                newComponentsToPaint.add((IBackgroundPaintable) o);
            }

        }
        return newComponentsToPaint;
    }

    /**
     * Scan the TIN grid and the active map files to come up with an overall
     * extent to paint. This will update the map scale to the extent values
     * based on what it found. This method doesn't return until it is done.
     *
     *
     * @param overviewChoice which data (TIN, maps or both) to encompass.
     * @param forceReInit re-initialize the scale even if it was already
     * initialized.
     * @return true if the scale is valid.
     */
    public boolean initializeMapXYScale(IWorkstationManager.ZoomOverviewChoice overviewChoice, boolean forceReInit) {
        // Once initialized, the existing scale and any zoom applied to it are kept unless
        // forceReInit is set.
        if (!forceReInit && _mapScaleInitialized) {
            return true;
        }

        MinMaxBox mmb = new MinMaxBox();
        boolean found = false;

        // TIN extents count only for EncompassTin or EncompassBoth. With EncompassTin and no grid,
        // nothing is found and the method returns false.
        if (_tinGrid != null) {

            if ((overviewChoice == IWorkstationManager.ZoomOverviewChoice.EncompassTin)
                    || (overviewChoice == IWorkstationManager.ZoomOverviewChoice.EncompassBoth)) {
                MinMaxBox hullExtentXY = _tinGrid.getHullExtentXY(getCoordinateConverter());
                mmb.min().setX(hullExtentXY.min().getX());
                mmb.min().setY(hullExtentXY.min().getY());
                mmb.max().setX(hullExtentXY.max().getX());
                mmb.max().setY(hullExtentXY.max().getY());
                found = true;
            }

        }

        // For each active map, the four corners of its lat/lon box are projected and their min and
        // max taken, because a projected rectangle need not stay axis aligned. The result widens
        // the running box.
        if ((overviewChoice == IWorkstationManager.ZoomOverviewChoice.EncompassMaps)
                || (overviewChoice == IWorkstationManager.ZoomOverviewChoice.EncompassBoth)) {

            MinMaxBoxLL mmbTempLL = new MinMaxBoxLL();
            for (IGeoData map : _mapPanelSettings.getBordersAndLayers()) {
                try {
                    if (!map.isActive()) {
                        continue;
                    }
                    // mmbTempLL is handed back in on each call and replaced by the returned box,
                    // so one variable serves every file.
                    mmbTempLL = map.getMapExtentsLL(mmbTempLL);
                    // convert the lat/lon extents to xy extents. Simple polygon extents
                    // calculation.
                    IXYPoint p1 = getCoordinateConverter().LLToXY(mmbTempLL.min().getLon(),
                            mmbTempLL.min().getLat());
                    IXYPoint p2 = getCoordinateConverter().LLToXY(mmbTempLL.min().getLon(),
                            mmbTempLL.max().getLat());
                    IXYPoint p3 = getCoordinateConverter().LLToXY(mmbTempLL.max().getLon(),
                            mmbTempLL.max().getLat());
                    IXYPoint p4 = getCoordinateConverter().LLToXY(mmbTempLL.max().getLon(),
                            mmbTempLL.min().getLat());

                    IXYPoint pLo = new XYPoint(MathUtil.min(new double[]{p1.getX(), p2.getX(), p3.getX(), p4.getX()}),
                            MathUtil.min(new double[]{p1.getY(), p2.getY(), p3.getY(), p4.getY()}));
                    IXYPoint pHi = new XYPoint(MathUtil.max(new double[]{p1.getX(), p2.getX(), p3.getX(), p4.getX()}),
                            MathUtil.max(new double[]{p1.getY(), p2.getY(), p3.getY(), p4.getY()}));

                    MinMaxBox mmbTempXY = new MinMaxBox(pLo, pHi);
                    // The first box found is copied whole; later boxes only widen it. Example: a
                    // running min x of 100 and a map min x of 80 give 80, while a map min x of 120
                    // leaves 100.
                    if (!found || (mmb.min().getX() > mmbTempXY.min().getX())) {
                        mmb.min().setX(mmbTempXY.min().getX());
                    }
                    if (!found || (mmb.min().getY() > mmbTempXY.min().getY())) {
                        mmb.min().setY(mmbTempXY.min().getY());
                    }

                    if (!found || (mmb.max().getX() < mmbTempXY.max().getX())) {
                        mmb.max().setX(mmbTempXY.max().getX());
                    }
                    if (!found || (mmb.max().getY() < mmbTempXY.max().getY())) {
                        mmb.max().setY(mmbTempXY.max().getY());
                    }
                    found = true;
                } catch (Exception ex) {
                }
            }

            // Active basin average files widen the same box with the same corner projection, so
            // polygons outside the maps still fit in the view.
            for (IGeoData map : _mapPanelSettings.getBasinAverageBordersAndLayers()) {
                try {
                    if (!map.isActive()) {
                        continue;
                    }
                    mmbTempLL = map.getMapExtentsLL(mmbTempLL);
                    // convert the lat/lon extents to xy extents. Simple polygon extents
                    // calculation.
                    IXYPoint p1 = getCoordinateConverter().LLToXY(mmbTempLL.min().getLon(),
                            mmbTempLL.min().getLat());
                    IXYPoint p2 = getCoordinateConverter().LLToXY(mmbTempLL.min().getLon(),
                            mmbTempLL.max().getLat());
                    IXYPoint p3 = getCoordinateConverter().LLToXY(mmbTempLL.max().getLon(),
                            mmbTempLL.max().getLat());
                    IXYPoint p4 = getCoordinateConverter().LLToXY(mmbTempLL.max().getLon(),
                            mmbTempLL.min().getLat());

                    IXYPoint pLo = new XYPoint(MathUtil.min(new double[]{p1.getX(), p2.getX(), p3.getX(), p4.getX()}),
                            MathUtil.min(new double[]{p1.getY(), p2.getY(), p3.getY(), p4.getY()}));
                    IXYPoint pHi = new XYPoint(MathUtil.max(new double[]{p1.getX(), p2.getX(), p3.getX(), p4.getX()}),
                            MathUtil.max(new double[]{p1.getY(), p2.getY(), p3.getY(), p4.getY()}));

                    MinMaxBox mmbTempXY = new MinMaxBox(pLo, pHi);
                    if (!found || (mmb.min().getX() > mmbTempXY.min().getX())) {
                        mmb.min().setX(mmbTempXY.min().getX());
                    }
                    if (!found || (mmb.min().getY() > mmbTempXY.min().getY())) {
                        mmb.min().setY(mmbTempXY.min().getY());
                    }

                    if (!found || (mmb.max().getX() < mmbTempXY.max().getX())) {
                        mmb.max().setX(mmbTempXY.max().getX());
                    }
                    if (!found || (mmb.max().getY() < mmbTempXY.max().getY())) {
                        mmb.max().setY(mmbTempXY.max().getY());
                    }
                    found = true;
                } catch (Exception ex) {
                }
            }

        }
        // A fresh scale replaces the old one, discarding any zoom, and starts at zoom 1.
        _mapScale = new UnconstrainedMapScale();

        // start with a "no zoom"
        _mapScale.setZoom(1);
        if (found) {
            WorldRect wr = new WorldRect();
            // init takes the minimum x with the maximum y, then the maximum x with the minimum y:
            // the top-left and bottom-right corners in a world whose y grows upward.
            wr.init(mmb.min().getX(), mmb.max().getY(), mmb.max().getX(), mmb.min().getY());
            _mapScale.setRegionExtents(wr);
            // The origin is the box center: x from 100 to 300 and y from 50 to 150 give (200,
            // 100).
            _mapScale.setOrigin(new WorldPt((mmb.min().getX() + mmb.max().getX()) / 2.0,
                    (mmb.min().getY() + mmb.max().getY()) / 2.0));
            // The flag is only set when extents were found, so a failed attempt is retried on the
            // next paint.
            _mapScaleInitialized = true;
        }

        return found;
    }

    /*
     * return the lon 's and lat 's from the "northwest" and "southeast" corners of the data
     */
    public static MinMaxBoxLL getCurrentLLBounds(Rectangle deviceBounds, MapScale mapScale,
            ICoordinateConversion coordConverter) {
        // Takes the panel's four pixel corners through the scale and then the converter into
        // lat/lon. It returns the min and max of all four because projected edges need not follow
        // meridians and parallels. With assertions enabled, deviceBounds.x must be 0; x and y are
        // otherwise used as the left and top pixel.
        assert (deviceBounds.x == 0);
        double x1 = mapScale.x2e(deviceBounds.x);
        double y1 = mapScale.y2n(deviceBounds.y);
        double x2 = mapScale.x2e(deviceBounds.width + deviceBounds.x);
        double y2 = mapScale.y2n(deviceBounds.height + deviceBounds.y);

        ILatLonPoint p1 = coordConverter.XYToLL(x1, y1);
        ILatLonPoint p2 = coordConverter.XYToLL(x1, y2);
        ILatLonPoint p3 = coordConverter.XYToLL(x2, y1);
        ILatLonPoint p4 = coordConverter.XYToLL(x2, y2);

        ILatLonPoint pLo = new LatLonPoint(MathUtil.min(new double[]{p1.getLon(), p2.getLon(), p3.getLon(), p4.getLon()}),
                MathUtil.min(new double[]{p1.getLat(), p2.getLat(), p3.getLat(), p4.getLat()}));
        ILatLonPoint pHi = new LatLonPoint(MathUtil.max(new double[]{p1.getLon(), p2.getLon(), p3.getLon(), p4.getLon()}),
                MathUtil.max(new double[]{p1.getLat(), p2.getLat(), p3.getLat(), p4.getLat()}));

        return new MinMaxBoxLL(pLo, pHi);


    }

    public MinMaxBoxLL getCurrentLLBounds() {
        return getCurrentLLBounds(getBounds(), _mapScale, getCoordinateConverter());
    }

    /*
     * get the unitless map scale based on the dimension of the control 
     * and the unitless dimension of the world. This value is not needed by some
     * draw methods, but will be needed by others.
     */
    public static double getUnitlessMapScale(Rectangle deviceBounds, MapScale mapScale,
            ICoordinateConversion coordConverter) {
        // Divides the ground width of the view in inches by the panel width in inches at the
        // screen's resolution. Example: 800 pixels at 96 dpi is 8.33 inches; a view 52,800 feet
        // wide is 633,600 inches, giving 76,032. Any exception, such as from the converter, yields
        // the fallback 1. A zero width makes the double division give infinity or NaN instead of
        // throwing.
        double deviceInInches;
        double dataInInches;
        try {
            deviceInInches = ((double) deviceBounds.width) / Toolkit.getDefaultToolkit().getScreenResolution();
            // A converter without units gives no real distances. The view's lat/lon box is
            // therefore measured on a FlatEarth projection in feet centered on the view, from its
            // minimum corner to its maximum corner along x.
            if (coordConverter.getUnitTranslation() == ICoordinateConversion.UNITTRANSLATION.NotApplicable) {
                // coordinates without units - measure the extents on a flat earth projection
                MinMaxBoxLL mmb = getCurrentLLBounds(deviceBounds, mapScale, coordConverter);
                ICoordinateConversion cc = new FlatEarth((mmb.min().getLon() + mmb.max().getLon()) / 2,
                        (mmb.min().getLat() + mmb.max().getLat()) / 2, ICoordinateConversion.UNITTRANSLATION.Feet);
                IXYPoint p1 = cc.LLToXY(mmb.min().getLon(), mmb.min().getLat());
                IXYPoint p2 = cc.LLToXY(mmb.max().getLon(), mmb.max().getLat());
                dataInInches = (p2.getX() - p1.getX()) * cc.getUnitTranslation().GetAsFeet() * 12.0;

            } else {
                // With real units, the width is the world x span of the panel in the converter's
                // unit, turned into feet and then inches.
                dataInInches = (mapScale.x2e(deviceBounds.width + deviceBounds.x) - mapScale.x2e(deviceBounds.x))
                        * coordConverter.getUnitTranslation().GetAsFeet() * 12.0;
            }
        } catch (Exception ex) {
            return 1;  // fallback scale if it can't be computed
        }
        double scale = dataInInches / deviceInInches;
        return scale;
    }

    /*
     * get the unitless map scale based on the dimension of the control 
     * and the unitless dimension of the world. This value is not needed by some
     * draw methods, but will be needed by others.
     */
    public double getUnitlessMapScale() {
        return getUnitlessMapScale(getBounds(), _mapScale, getCoordinateConverter());
    }

    /**
     * Local copy of the cache's grid, refreshed by validateGrid; null when no grid is loaded.
     */
    private ITINGrid _tinGrid = null;
    /**
     * Cache grid time seen at the last sync; a different value in the cache marks _tinGrid as
     * stale.
     */
    private long _tinGridTime = 0;
    /**
     * Computed basin averages for the current grid; null means none are known and every active
     * basin file needs computing.
     */
    private List<PolygonTinOverlapContainer> _basinAvg = null;

    /**
     * Convert the system user-defined polygon (either empty or points) to
     * lon/lat coordinates and keep for later.
     *
     * @param polygonPoints the list of points in the system coordinate system.
     */
    void setUserDefinedPolygon(List<Point> polygonPoints) {
        // Stores the polygon in lat/lon so it stays in place across later zooms and pans: each
        // pixel goes through the current scale to world x/y and then through the converter. An
        // empty list is stored as an empty list, which paints nothing since at least four points
        // are required.
        ArrayList<ILatLonPoint> llPntList = new ArrayList<>(polygonPoints.size());
        ILatLonPoint pll;

        for (Point p : polygonPoints) {
            pll = getCoordinateConverter().XYToLL(_mapScale.x2e(p.x), _mapScale.y2n(p.y));
            llPntList.add(pll);
        }
        _userPolygonInLatLon = llPntList;

    }

    /**
     * Return the user-defined polygon as a list of lat/lon points.
     *
     * @return null if no such polygon has been defined, or the coordinates if
     * present.
     */
    public List<ILatLonPoint> getUserDefinedPolygon() {
        return _userPolygonInLatLon;
    }

    /**
     * Cleared by invalidateMap, so any resize, zoom or grid change drops the polygon.
     */
    private List<ILatLonPoint> _userPolygonInLatLon = null;


    /*
     * synch our reference to the tin grid with the cache object. Should be called
     * whenever quick and dirty draw mechanism is used.
     * 
     */
    private void validateGrid() {
        // Called from every full paint, and from processTinGridChanged when the window is hidden.
        // When the cache's grid time differs, the new grid is taken and the TIN editor is reset
        // onto it. Averages are then dropped, the map is invalidated, and basin computations
        // restart with force so a run for the old grid is cancelled. The repaint here queues one
        // more paint.
        boolean updateWindowTitle = false;

        if (_tinGridTime != this._mapPanelSettings.getTinFileSelectionSettingsCache().getTinGridTime()) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.FINEST, "Grid is stale");
            _tinGridTime = this._mapPanelSettings.getTinFileSelectionSettingsCache().getTinGridTime();
            _tinGrid = this._mapPanelSettings.getTinFileSelectionSettingsCache().getTinGrid();
            _tinEditor.resetTxn(_tinGrid);
            invalidateBasinPolygons();
            invalidateMap();
            doBasinAverageComps(true);
            repaint();
        }
        // A title is set when one is still pending. getFrameTitle clears _needTitle only once it
        // reaches a MapInternalFrame ancestor, so a panel without one tries again on every sync.
        if (updateWindowTitle || _needTitle) {
            getFrameTitle(true, true);
        }
    }

    public ITINGrid getTinGrid() {
        return _tinGrid;
    }

    /**
     * Keeps only inputs with a readable TIN header and replaces the cache's selection with them.
     * An empty result leaves the selection unchanged, and any exception is ignored. forceRefresh
     * runs RefreshTinAction even then.
     */
    public void setTinGrid(List<Object> tinFiles, boolean forceRefresh) {
        List<Object> validFiles = new ArrayList<>();
        try {
            for (Object o : tinFiles) {
                ITINMetaData tinHeader = TINFactory.readTINHeader(null, o);
                if (tinHeader != null) {
                    validFiles.add(o);
                }
            }

            if (!validFiles.isEmpty()) {
                TinGridSettingsAdjustmentHelper.modifySettingsForTinList(validFiles,
                        TinGridSettingsAdjustmentHelper.ActionType.replace,
                        _mapPanelSettings.getTinFileSelectionSettingsCache());
            }

        } catch (Exception exception) {
        }

        if (forceRefresh) {
            RefreshTinAction a = new RefreshTinAction(_mapPanelSettings);
            // The refresh action is run directly with no event object.
            a.actionPerformed(null);

        }
    }

    public TinEditor getTinEditor() {
        return _tinEditor;
    }

    public IBackgroundPaint getBackgroundPainter() {
        return _backgroundPainter;
    }

    public IImageEditor getImageEditor() {

        // The existing editor is kept while it can handle the current global edit mode. Otherwise
        // it ends its edit, and a new one for the painter is created and initialized.
        if (_tinImageEditor != null) {
            if (!_tinImageEditor.canHandleImageMode(IImageEditor.ImageEditMode.getEditMode())) {
                _tinImageEditor.endEdit();
                _tinImageEditor = null;
            }
        }
        if (_tinImageEditor == null) {
            _tinImageEditor = ImageEditFactory.getImageEditor(_backgroundPainter);
            _tinImageEditor.initialize();
        }

        return _tinImageEditor;
    }

    public UnconstrainedMapScale getMapScale() {
        return _mapScale;
    }

    @Override
    public IMapPanelSettings getMapPanelSettings() {
        return _mapPanelSettings;
    }

    public ProgressHandle getBasinAverageProgressHandle() {
        return _basinAverageProgressHandle;
    }

    public void setBasinAverageProgressHandle(ProgressHandle basinAverageProgressHandle) {
        this._basinAverageProgressHandle = basinAverageProgressHandle;
    }

    /**
     * Get the list of basin averages for the current grid.
     *
     *
     * @return null OK
     */
    public List<PolygonTinOverlapContainer> getBasinAvg() {
        return _basinAvg;
    }

    /**
     * Set the list of all basin average information for the specific time.
     *
     * @param basinAvg null OK
     *
     */
    public void setBasinAvg(List<PolygonTinOverlapContainer> basinAvg) {
        this._basinAvg = basinAvg;
    }

    public ICoordinateConversion getCoordinateConverter() {
        // Read from the settings on each call, so a projection change there is seen at once.
        return _mapPanelSettings.getMapProjectionCoordinateConverter();
    }

    /**
     * Recompute the map, requesting that the basins be recomputed.
     *
     */
    public void invalidateBasinPolygons() {
        // With the list null, the next doBasinAverageComps treats every active basin file as not
        // yet computed.
        this.setBasinAvg(null);
    }

    /**
     *
     * @param forceRestart forceRestart can be set to false to keep the existing
     * average computation task thread going. If set to true, an existing thread
     * working on the average is cancelled.
     */
    private void doBasinAverageComps(boolean forceRestart) {

        // Off the event thread, nothing is done if no restart was requested and a computation is
        // alive. With a restart, the running task is asked to cancel on each pass of a wait loop
        // that spins until its thread ends. The call is then posted to the event thread, where the
        // real work happens.
        if (!SwingUtilities.isEventDispatchThread()) {
            // we're running - briefly - in another thread, but we will pick
            // up back in the swing event thread as soon as
            // the existing thread finishes.
            Thread bact = _basinAverageComputationsThread;
            // bact is read once, so the loop waits only for that thread; cancelTask is sent again
            // on every pass until the thread ends.
            while (bact != null && bact.isAlive()) {

                if (!forceRestart) {
                    return; // we're done here
                }
                /*
                 * cancel the running task.
                 */
                if (_basinAverageComputationTask != null) {
                    ITaskCancel task = _basinAverageComputationTask.getTask();
                    if (task != null) {
                        task.cancelTask(true);
                    }
                }
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    doBasinAverageComps(forceRestart);
                }
            });

            return;  // no need to do anything else out here
        }

        /*
         * we're in the swing event thread. If a computation is running and a
         * restart was requested, hand the request off.
         */
        Thread bact = _basinAverageComputationsThread;
        // On the event thread, a restart request made while a computation is still alive is handed
        // to a new thread, which cancels the computation and posts the restart back here.
        if ((bact != null) && bact.isAlive() && forceRestart) {
            // Handing the wait to a new thread keeps the event thread from blocking in the loop
            // above; that thread then posts the restart back here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doBasinAverageComps(forceRestart);
                }
            }).start();
            return;
        }

        /*
         * Compare the current basin averages with the active basin average
         * files to find what still has to be computed.
         */
        boolean filesChanged = false;
        // A copy of the current averages is edited, so getBasinAvg keeps returning the old list
        // until a new one is stored.
        List<PolygonTinOverlapContainer> myBasinAverages = new ArrayList<>();
        if (this.getBasinAvg() != null) {
            myBasinAverages.addAll(this.getBasinAvg());
        }

        List<IGeoData> myFilesToCompute = new ArrayList<>();
        List<IGeoData> basinFiles = this._mapPanelSettings.getBasinAverageBordersAndLayers();
        // With no basin files at all, any averages are dropped and nothing runs; this returns
        // before the grid check below.
        if (this._mapPanelSettings.getBasinAverageBordersAndLayers().isEmpty()) {
            invalidateBasinPolygons();
            return;

        }
        // An active file needs computing when no average carries its map identifier.
        for (IGeoData g : basinFiles) {
            if (g.isActive()) {
                boolean mapProcessed = false;
                for (int i = 0; i< myBasinAverages.size(); i++) {
                    if (myBasinAverages.get(i).getMapIdentifier().equals(g.getMapIdentifier())) {
                        mapProcessed = true;
                        break;
                    }
                }
                if (!mapProcessed) {
                    myFilesToCompute.add(g);
                }
            }
        }

        /* remove any averages whose map is no longer an active basin average
         * file.
         */
        for (int i = 0; i< myBasinAverages.size(); i++) {
            boolean found = false;
            for (IGeoData g : basinFiles) {
                if ( g.isActive()) {
                    if (myBasinAverages.get(i).getMapIdentifier().equals(g.getMapIdentifier())) {
                        found = true;
                        break;
                    }                    
                }
            }
            if (!found) {
                filesChanged = true;
                myBasinAverages.remove(i);
                i--;

            }
        }     
        // Computing needs a grid. Without one, nothing is stored, not even the removals above.
        if (myFilesToCompute.size() > 0) {
            ITINGrid tinGridReference = _tinGrid;
            if (tinGridReference == null) {
                return;
            }
            ICoordinateConversion cc = getCoordinateConverter();
            // Averages are computed with an AlbersEqualArea converter. If the panel uses another
            // projection, one is made in miles for the english unit system and in kilometers
            // otherwise.
            if (! (cc instanceof AlbersEqualArea)) {
                cc = new AlbersEqualArea((WorkstationManager.getWorkstationManager().getUnitSystem() == UnitConversion.UNITFAMILY.english) ?
                    ICoordinateConversion.UNITTRANSLATION.Miles :
                    ICoordinateConversion.UNITTRANSLATION.Kilometers);
            }
            // The task gets the kept averages along with the files to compute, and the thread is
            // named after the panel.
            _basinAverageComputationTask = new BasinAverageComputationTask(this, tinGridReference,
                    myFilesToCompute, myBasinAverages, cc);

            _basinAverageComputationsThread = new Thread(_basinAverageComputationTask, "Computing basin averages for map panel " + this._mapPanelSettings.getName());
            _basinAverageComputationsThread.start();
            // the computation is now working in another thread
        } else {
            // nothing to compute, just update the existing list.
            if (filesChanged) {
                // With nothing new but some removals, the trimmed list is stored and only the
                // polygon average layer is redrawn. If nothing changed at all, nothing happens.
                this.setBasinAvg(myBasinAverages);
                stopBackgroundPaint();
                _backgroundPainter.setLayerInvalid(PolygonAvgZValueDraw.class);
                repaint();
            }
            
        }
    }

    /*
     * Build a popup menu based on the current state of the map panel's objects.
     * pnt JPopupMenu menu contextMenuMode current mode when popup was clicked,
     * normal or annotation
     */
    JPopupMenu buildPopupMenu(Point pnt, ContextMenuMode contextMenuMode,
            IAnnotationCustomizer annotation, AnnotationCoordinateInfo annotationCoordinateInfo) {
        // Builds a fresh menu on every call from the current settings, mouse mode and scale, and
        // from the click point in pixels. The annotation arguments are only used in annotation
        // mode.
        JPopupMenu menu = new JPopupMenu();
        if (contextMenuMode == ContextMenuMode.normal) {

            JMenu encompass = new JMenu("Encompass Data");
            menu.add(encompass);
            encompass.add(new EncompassDataAction(this, "Maps", IWorkstationManager.ZoomOverviewChoice.EncompassMaps));
            encompass.add(new EncompassDataAction(this, "TIN", IWorkstationManager.ZoomOverviewChoice.EncompassTin));
            encompass.add(new EncompassDataAction(this, "Both", IWorkstationManager.ZoomOverviewChoice.EncompassBoth));

            JMenu zoomTo = new JMenu("Zoom To");
            JMenu zoomToMap = new JMenu("Map");
            JMenu zoomToBasin = new JMenu("Basin");
            menu.add(zoomTo);
            zoomTo.add(zoomToMap);
            zoomTo.add(zoomToBasin);
            // The Zoom To menus start disabled. Each active map or basin file enables its submenu
            // and adds an item, so a menu with nothing to offer stays greyed out.
            zoomTo.setEnabled(false);
            zoomToMap.setEnabled(false);
            zoomToBasin.setEnabled(false);
            for (IGeoData map : _mapPanelSettings.getBordersAndLayers()) {
                if (map.isActive()) {
                    zoomTo.setEnabled(true);
                    zoomToMap.setEnabled(true);
                    zoomToMap.add(new ZoomToMap(this._mapPanelSettings, map.getMapName(), map));
                }
            }
            for (IGeoData map : _mapPanelSettings.getBasinAverageBordersAndLayers()) {
                if (map.isActive()) {
                    zoomTo.setEnabled(true);
                    zoomToBasin.setEnabled(true);
                    zoomToBasin.add(new ZoomToMap(this._mapPanelSettings, map.getMapName(), map));
                }
            }

            // mouse actions
            JMenu mouseModeMenu = new JMenu("Mouse Mode");
            menu.add(mouseModeMenu);
            // Each mouse-mode item is checked when its mode is the workstation's current one.
            // Icons are removed so only the check mark shows.
            JMenuItem i = mouseModeMenu.add(new JCheckBoxMenuItem(ZoomInAction.getInstance()));
            i.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.ZoomIn);
            i.setIcon(null);
            i = mouseModeMenu.add(new JCheckBoxMenuItem(ZoomOutAction.getInstance()));
            i.setIcon(null);
            i.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.ZoomOut);
            i = mouseModeMenu.add(new JCheckBoxMenuItem(PanAction.getInstance()));
            i.setIcon(null);
            i.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Pan);
            i = mouseModeMenu.add(new JCheckBoxMenuItem(DefinePolygonAction.getInstance()));
            i.setIcon(null);
            i.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.DefinePolygon);
            // The TIN rotate, scale and translate modes are offered only when no annotation edit
            // mode is active.
            if ((IImageEditor.ImageEditMode.getEditMode() != IImageEditor.ImageEditMode.absoluteAnnotation) && (IImageEditor.ImageEditMode.getEditMode() != IImageEditor.ImageEditMode.relativeAnnotation)) {
                i = mouseModeMenu.add(new JCheckBoxMenuItem(RotateTinAction.getInstance()));
                i.setIcon(null);
                i.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Rotate);
                i = mouseModeMenu.add(new JCheckBoxMenuItem(ScaleTinAction.getInstance()));
                i.setIcon(null);
                i.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Scale);
                i = mouseModeMenu.add(new JCheckBoxMenuItem(TranslateTinAction.getInstance()));
                i.setIcon(null);
                i.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Translate);
            }

            // Taken once, so every threshold item carries the scale in force when the menu was
            // opened.
            double scale = getUnitlessMapScale();

            /*
             * Populate the list of attributes to show and their visibility
             */
            SortedMap<String, IAttributeDefinition> attribs = new TreeMap<>(_attributeDefinitions);
            JMenu attribMenu = new JMenu("Map Element Visibility Thresholds");
            menu.add(attribMenu);

            AttributeContextMenuItemAction attributeContextMenuItemAction = new AttributeContextMenuItemAction(this);
            for (IAttributeDefinition attrib : attribs.values()) {
                JMenuItem attribMenuItem = new JMenu(attrib.getAttributeName());
                attribMenu.add(attribMenuItem);
                // allow the user to select this item
                JMenuItem hiThresh = new JMenuItem("Set High View Threshold");
                hiThresh.setToolTipText("By Selecting this, only views which are zoomed in/magnified will "
                        + "show this attribute.");
                // High is offered when the current scale is above the attribute's low threshold.
                // Low is offered when there is no high threshold (0 or less) or the high threshold
                // is above the current scale, and remove when either threshold is set. Example:
                // low 5000, high 0 and scale 20000 enable all three.
                hiThresh.setEnabled(attrib.getLoScale() < scale);
                hiThresh.addActionListener(attributeContextMenuItemAction);
                // All three items share one action and carry their data as the client properties
                // ATTRIBUTENAME and SCALE and as the component name HI, LO or NO.
                hiThresh.putClientProperty("ATTRIBUTENAME", attrib.getAttributeName());
                hiThresh.putClientProperty("SCALE", scale);
                hiThresh.setName("HI");
                JMenuItem loThresh = new JMenuItem("Set Low View Threshold");
                loThresh.setToolTipText("By Selecting this, only views which are zoomed out/shrunken will "
                        + "show this attribute.");
                loThresh.setEnabled(attrib.getHiScale() <= 0 || attrib.getHiScale() > scale);
                loThresh.addActionListener(attributeContextMenuItemAction);
                loThresh.putClientProperty("ATTRIBUTENAME", attrib.getAttributeName());
                loThresh.putClientProperty("SCALE", scale);
                loThresh.setName("LO");
                JMenuItem noThresh = new JMenuItem("Remove View Thresholds");
                noThresh.setToolTipText("By Selecting this, view thresholds will be removed and this item will always"
                        + " be visible regardless of the view scaling.");
                noThresh.setEnabled(attrib.getHiScale() > 0 || attrib.getLoScale() > 0);
                noThresh.addActionListener(attributeContextMenuItemAction);
                noThresh.putClientProperty("ATTRIBUTENAME", attrib.getAttributeName());
                noThresh.setName("NO");

                attribMenuItem.add(hiThresh);
                attribMenuItem.add(loThresh);
                attribMenuItem.add(noThresh);

            }

            // Offered under the same four-point minimum used for drawing the polygon. If the
            // editor can't be built, the submenu is left out.
            if ((_userPolygonInLatLon != null) && (_userPolygonInLatLon.size() >= 4)) {
                try {
                    JMenu editPolygonMenuItem = new JMenu("Ad-Hoc Polygon Operations");
                    EditPointsInPolygonAction polyPointEditor = new EditPointsInPolygonAction(this, _userPolygonInLatLon);
                    // The shared action receives COMPUTEAVERAGE, ADJUSTZ or DELETEPOINTS as
                    // component names.
                    JMenuItem computeAverageMenuItem = new JMenuItem("Compute Average");
                    computeAverageMenuItem.addActionListener(polyPointEditor);
                    computeAverageMenuItem.setName("COMPUTEAVERAGE");
                    JMenuItem adjustZValueMenuItem = new JMenuItem("Adjust Z Values");
                    adjustZValueMenuItem.addActionListener(polyPointEditor);
                    adjustZValueMenuItem.setName("ADJUSTZ");
                    JMenuItem deletePointsMenuItem = new JMenuItem("Delete Points");
                    deletePointsMenuItem.addActionListener(polyPointEditor);
                    deletePointsMenuItem.setName("DELETEPOINTS");

                    menu.addSeparator();
                    editPolygonMenuItem.add(computeAverageMenuItem);
                    editPolygonMenuItem.add(deletePointsMenuItem);
                    editPolygonMenuItem.add(adjustZValueMenuItem);
                    menu.add(editPolygonMenuItem);
                } catch (Exception ex) {
                    /*
                     * if the polygon editor can't be built, the menu is left out
                     */
                }
            }

            menu.addSeparator();
            JMenuItem adjustZValueMenuItemForTin = new JMenuItem("Adjust Z Values for entire TIN");
            adjustZValueMenuItemForTin.addActionListener(new AdjustPointZValuesAction(this));
            menu.add(adjustZValueMenuItemForTin);

            menu.addSeparator();
            menu.add(new JMenuItem(new SyncMaps(this._mapPanelSettings)));
            menu.add(new JMenuItem(new RefreshTinAction(this._mapPanelSettings)));
            menu.add(new JMenuItem(new RetriangulateTinAction(this)));

            /*
             * compute the lat/lon from the pixel position xy, then find the one most
             * appropriate starting triangle grid point.
             */
            IXYPoint pUserCoord = new XYPoint(_mapScale.x2e(pnt.x), _mapScale.y2n(pnt.y));
            ILatLonPoint pUserCoordLL = pUserCoord.getLatLon(getCoordinateConverter());

            ITINPoint pClosest;
            try {
                // The grid picks the point to offer for the click. With no grid the call throws
                // and the point items are left out.
                pClosest = _tinGrid.getStartingSeedPoint(pUserCoordLL);
                if (pClosest != null) {
                    menu.addSeparator();
                    JMenuItem deletePointMenuItem = new JMenuItem("Delete Point " + pClosest.getTag(true, null).toString());
                    deletePointMenuItem.addActionListener(new DeletePointsAction(this, pClosest));
                    menu.add(deletePointMenuItem);

                    JMenuItem adjustZValueMenuItem = new JMenuItem("Adjust Z Value for Point " + pClosest.getTag(true, null).toString());
                    adjustZValueMenuItem.addActionListener(new AdjustPointZValuesAction(this, pClosest));
                    menu.add(adjustZValueMenuItem);

                    JMenuItem addPointMenuItem = new JMenuItem("Add Point...");
                    // The new point is a clone of the found one, so it starts with that point's
                    // other values. It is then moved to the click, with no tag and point type 0.
                    ITINPoint newPoint = pClosest.clone();
                    newPoint.setLonLat(pUserCoordLL.getLon(), pUserCoordLL.getLat());
                    newPoint.setTag(null);
                    newPoint.setPointType((short) 0);
                    addPointMenuItem.addActionListener(new AddPointsAction(this, newPoint, true));
                    menu.add(addPointMenuItem);

                }
            } catch (Exception ex) {

            }
            // The map file activation menus come last in normal mode.
            buildMapFileSubmenu(menu, pnt);
        }

        // Annotation mode needs a non-null annotation, since its thresholds are read below.
        if (contextMenuMode == ContextMenuMode.annotation) {


            // offer to activate the palette window
            TopComponent t = WindowManager.getDefault().findTopComponent("CommonPalette");
            if (t != null) {
                // The palette item appears only when the window manager knows a top component
                // named CommonPalette.
                JMenuItem m = new JMenuItem(new ActivatePaletteWindow(!t.isOpened() || !t.isShowing()));
                menu.add(m);

            }

            JMenu order = new JMenu("Z Order");
            menu.add(order);

            order.add(new AnnotationOrderAction(this._mapPanelSettings, annotation, AnnotationFile.RankAdjuster.movetotop));
            order.add(new AnnotationOrderAction(this._mapPanelSettings, annotation, AnnotationFile.RankAdjuster.moveup));
            order.add(new AnnotationOrderAction(this._mapPanelSettings, annotation, AnnotationFile.RankAdjuster.movedown));
            order.add(new AnnotationOrderAction(this._mapPanelSettings, annotation, AnnotationFile.RankAdjuster.movetobottom));

            JMenu thresholds = new JMenu("View Thresholds");
            thresholds.add(new AnnotationModifyAction(this._mapPanelSettings,
                    annotation, annotationCoordinateInfo, AnnotationModifyAction.Action.SetHiThresh));
            thresholds.add(new AnnotationModifyAction(this._mapPanelSettings,
                    annotation, annotationCoordinateInfo, AnnotationModifyAction.Action.SetLoThresh));
            // Remove items are offered only for a threshold that is set, meaning not NaN and above
            // 0.
            if (!(Double.isNaN(annotation.getHiVisibilityThresholds()))
                    && annotation.getHiVisibilityThresholds() > 0) {
                thresholds.add(new AnnotationModifyAction(this._mapPanelSettings, annotation,
                        annotationCoordinateInfo, AnnotationModifyAction.Action.RemoveHiThresh));

            }
            if (!(Double.isNaN(annotation.getLoVisibilityThreshold()))
                    && annotation.getLoVisibilityThreshold() > 0) {
                thresholds.add(new AnnotationModifyAction(this._mapPanelSettings,
                        annotation, annotationCoordinateInfo, AnnotationModifyAction.Action.RemoveLoThresh));

            }

            menu.add(thresholds);
            menu.addSeparator();
            menu.add(new AnnotationModifyAction(this._mapPanelSettings, annotation,
                    AnnotationModifyAction.Action.Delete));
            menu.add(new AnnotationModifyAction(this._mapPanelSettings, annotation,
                    AnnotationModifyAction.Action.Duplicate));
            menu.addSeparator();
            menu.add(new JMenuItem(new AnnotationDialogAction(this, annotation, annotationCoordinateInfo)));
        }

        return menu;

    }

    /*
     * given the xy point, see if we can find a mapfile which contains the
     * point. Allow the user to activate or deactivate the layer.
     */
    private void buildMapFileSubmenu(JPopupMenu menu, Point pnt) {
        // Lists map and basin files around the click. Active files whose lat/lon box contains the
        // click go under Deactivate and Remove, and inactive files go under Activate wherever they
        // lie. Files that belong to a container appear once, under the container's display name,
        // instead of one by one.
        IXYPoint pUserCoord = new XYPoint(_mapScale.x2e(pnt.x), _mapScale.y2n(pnt.y));
        ILatLonPoint llPnt = this._mapPanelSettings.getMapProjectionCoordinateConverter().
                XYToLL(pUserCoord.getX(), pUserCoord.getY());

        /*
         * walk through the border and layer files. Look for any containers. If a container
         * was found, don't include any children from that container as potentially selectable.
         */

        try {
            ArrayList<Object> borderObjectsInRange = new ArrayList();
            ArrayList<Object> inactiveBorderObjects = new ArrayList();
            ArrayList<Object> current;
            ArrayList<IGeoData> borderFiles = new ArrayList();
            borderFiles.addAll(this._mapPanelSettings.getBordersAndLayers());
            borderFiles.addAll(this._mapPanelSettings.getBasinAverageBordersAndLayers());
            MinMaxBoxLL mmb = null;
            for (IGeoData g : borderFiles) {
                if (!g.isActive()) {
                    current = inactiveBorderObjects;
                } else {
                    current = borderObjectsInRange;
                    // if in the lat/lon range, add to selectable, if appropriate.

                    mmb = g.getMapExtentsLL(mmb);
                    // The containment test includes the edges: a box from -100 to -90 lon and 30
                    // to 40 lat contains a click at (-90, 35).
                    if (!((mmb.min().getLon() <= llPnt.getLon()) && (llPnt.getLon() <= mmb.max().getLon())
                            && (mmb.min().getLat() <= llPnt.getLat()) && (llPnt.getLat() <= mmb.max().getLat()))) {
                        continue;
                    }
                }


                if (g instanceof IGeoData) {
                    /*
                     * if it belongs to a container, add the container to the
                     * list of things to display instead.
                     */

                    String mapContainerName = (g).getMapContainerDisplayName();
                    if (mapContainerName != null) {

                        // Container names and files are checked with contains, so each appears
                        // once per list.
                        if (!current.contains(mapContainerName)) {
                            current.add(mapContainerName);

                        }
                    } else if (!current.contains(g)) {
                        current.add(g);
                    }
                }
            }
            /*
             * build a menu 
             */
            JMenu mapObjects = new JMenu("Maps/Polygons");
            // The submenu is added only if at least one list has entries.
            if (!inactiveBorderObjects.isEmpty() || !borderObjectsInRange.isEmpty()) {
                menu.addSeparator();
                menu.add(mapObjects);
            }


            if (!inactiveBorderObjects.isEmpty()) {
                JMenu activateObject = new JMenu("Activate");

                mapObjects.add(activateObject);
                for (Object o : inactiveBorderObjects) {
                    // Entries are either IGeoData files, handled by MapModifyAction, or container
                    // names, handled by MapContainerModifyAction for the whole container.
                    if (o instanceof IGeoData) {
                        JMenuItem mapActivate = new JMenuItem(((IGeoData) o).getMapName().toString());
                        mapActivate.addActionListener(new MapModifyAction(MapModifyAction.ActionType.Activate,
                                MapModifyAction.MapLayerType.Both, this.getMapPanelSettings(), ((IGeoData) o)));
                        activateObject.add(mapActivate);
                    } else {
                        if (o instanceof String) {
                            // allow the user to ask to activate this entire container. 
                            JMenuItem mapObjectActivateMenuItem = new JMenuItem((String) o);
                            mapObjectActivateMenuItem.addActionListener(new MapContainerModifyAction(MapContainerModifyAction.ActionType.Activate,
                                    MapContainerModifyAction.MapLayerType.Both,
                                    this.getMapPanelSettings(), (String) o));
                            activateObject.add(mapObjectActivateMenuItem);

                        }
                    }
                }
            }

            if (!borderObjectsInRange.isEmpty()) {
                JMenu deactivateObject = new JMenu("Deactivate");
                JMenu removeObject = new JMenu("Remove");
                mapObjects.add(deactivateObject);
                mapObjects.add(removeObject);
                for (Object o : borderObjectsInRange) {
                    if (o instanceof IGeoData) {
                        JMenuItem mapDeactivate = new JMenuItem(((IGeoData) o).getMapName().toString());
                        mapDeactivate.addActionListener(new MapModifyAction(MapModifyAction.ActionType.Deactivate,
                                MapModifyAction.MapLayerType.Both, this.getMapPanelSettings(), ((IGeoData) o)));
                        JMenuItem mapRemove = new JMenuItem(((IGeoData) o).getMapName().toString());
                        mapRemove.addActionListener(new MapModifyAction(MapModifyAction.ActionType.Remove,
                                MapModifyAction.MapLayerType.Both, this.getMapPanelSettings(), ((IGeoData) o)));
                        deactivateObject.add(mapDeactivate);
                        removeObject.add(mapRemove);

                    } else if (o instanceof String) {
                        JMenuItem mapDeactivate = new JMenuItem((String) o);
                        mapDeactivate.addActionListener(new MapContainerModifyAction(MapContainerModifyAction.ActionType.Deactivate,
                                MapContainerModifyAction.MapLayerType.Both, this.getMapPanelSettings(), (String) o));
                        JMenuItem mapRemove = new JMenuItem((String) o);
                        mapRemove.addActionListener(new MapContainerModifyAction(MapContainerModifyAction.ActionType.Remove,
                                MapContainerModifyAction.MapLayerType.Both, this.getMapPanelSettings(), (String) o));
                        deactivateObject.add(mapDeactivate);
                        removeObject.add(mapRemove);

                    }
                }
            }
        } catch (Exception ex) {
            /*
             we were trying to get the menu that allows for changing the activity state of the 
             map. If that fails, the menu is simply left out.
             */
        }


    }

    public void invalidateMap() {
        // Drops the user polygon and calls forceRepaint on the painter. It then reinitializes the
        // image editor, creating one if none exists or the edit mode changed.
        _userPolygonInLatLon = null;
        _backgroundPainter.forceRepaint();
        getImageEditor().initialize();
    }

    /*
     * notify the status bar of a mouse event.
     */
    void updateStatusBar(Point point) {
        // Converts the pixel through the scale to world x/y before handing it to the status bar
        // updater.
        IXYPoint xyPnt = new XYPoint(_mapScale.x2e(point.x), _mapScale.y2n(point.y));
        _statusBarUpdater.updateStatusBar(this, xyPnt, false);
    }

    /*
     * mimic the mouse cursor on the other active map panels
     */
    void fireMimicMouseCursor(Point point) {
        // Sends the pointer's lat/lon rather than pixels, so panels with other scales or
        // projections place the cross at the same ground point. Each active panel's frame is found
        // under the ViewRainSessionTopComponent weak property, and this panel gets null so its own
        // cross is erased. The settings' parent is cast to IWorkSession.
        IXYPoint xyPnt = new XYPoint(_mapScale.x2e(point.x), _mapScale.y2n(point.y));
        ILatLonPoint llPnt = this._mapPanelSettings.getMapProjectionCoordinateConverter().XYToLL(xyPnt.getX(), xyPnt.getY());
        List<IMapPanelSettings> mapPanelSettings = ((IWorkSession) this._mapPanelSettings.getParent()).getMapPanels();
        for (IMapPanelSettings mapPanelSetting : mapPanelSettings) {
            if (mapPanelSetting.isActive()) {
                try {
                    Object o = mapPanelSetting.getWeakProperties().get("ViewRainSessionTopComponent");

                    if (o != null && o instanceof MapInternalFrame) {
                        if (mapPanelSetting != this._mapPanelSettings) {
                            ((MapInternalFrame) o).getMapPanel().mimicMouseCursor(llPnt);
                        } else {
                            ((MapInternalFrame) o).getMapPanel().mimicMouseCursor(null);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

    }

    private Point _mimicMouseCursorPoint = null;

    /*
     *  draw/undraw the mouse cursor representation. must be called from the swing UI event thread.
     */
    public void mimicMouseCursor(ILatLonPoint llPnt) {
        // Draws an XOR cross with 8-pixel arms; drawing it again at the same spot erases it.
        // Nothing happens while the painter says quick painting isn't possible. The old cross, if
        // any, is erased first, then the new one is drawn unless ComponentClippingHelpers reports
        // it obscured. Only a drawn position is remembered. Example: p=(100,50) gives a 16 by 16
        // box at (92,42) and a vertical stroke from y=42 to y=58.
        try {
            if (!_backgroundPainter.isOkToQuickPaint()) {
                return;
            }
            Point p = null;
            if (llPnt != null) {
                IXYPoint xyPnt = _mapPanelSettings.getMapProjectionCoordinateConverter().LLToXY(llPnt.getLon(),
                        llPnt.getLat());
                p = new Point();
                p.x = this._mapScale.e2x(xyPnt.getX());
                p.y = this._mapScale.n2y(xyPnt.getY());
            }
            if ((p != null) || (_mimicMouseCursorPoint != null)) {
                Graphics2D g2d = (Graphics2D) getGraphics();
                g2d.setXORMode(Color.white);
                int csz = 8;
                if (_mimicMouseCursorPoint != null) {
                    /*
                     * erase it at the old position
                     */
                    g2d.drawLine(_mimicMouseCursorPoint.x, _mimicMouseCursorPoint.y - csz, _mimicMouseCursorPoint.x, _mimicMouseCursorPoint.y + csz);
                    g2d.drawLine(_mimicMouseCursorPoint.x - csz, _mimicMouseCursorPoint.y, _mimicMouseCursorPoint.x + csz, _mimicMouseCursorPoint.y);
                    _mimicMouseCursorPoint = null;
                }
                if (p != null) {
                    /*
                     * check to see if the rectangle is obscured from view. If it is, then don't draw it.
                     */
                    Rectangle rect = new Rectangle(p.x - csz, p.y - csz, 2 * csz, 2 * csz);
                    if (ComponentClippingHelpers.isRectangleObscured(this, rect)) {
                        p = null;
                    } else {
                        g2d.drawLine(rect.x + (rect.width / 2), rect.y, rect.x + (rect.width / 2), rect.y + rect.height);
                        g2d.drawLine(rect.x, rect.y + (rect.height / 2), rect.x + rect.width, rect.y + (rect.height / 2));
                    }
                }
                g2d.dispose();
                g2d = null;
            }

            _mimicMouseCursorPoint = p;
        } catch (Exception e) {
            // After a failure the position is forgotten, so a later call won't try to erase a
            // cross that may not be there.
            _mimicMouseCursorPoint = null;
        }

    }

    /*
     * zoom to the meta data geo data instance
     * @param referenceMap GeoData instance to use for extents
     * @param doRepaint repaint the component now
     */
    protected void processZoomCommand(IGeoData referenceMap, boolean doRepaint) {
        // Zooms to the map's lat/lon extents; failures reading them are ignored.
        try {
            processZoomCommand(referenceMap.getMapExtentsLL(), doRepaint);
        } catch (Exception exception) {
        }
    }

    /**
     *
     * @param extentsLL reconfigure the map scale settings to show the LL extents
     * specified in this parameter.
     */
    protected void processZoomCommand(MinMaxBoxLL extentsLL, boolean doRepaint) {
        // Skips the work when the box already equals the current view. Otherwise the four corners
        // are projected, and their x/y min and max are turned into pixels through the current
        // scale. The scale then zooms to that pixel rectangle. invalidateMap follows, which also
        // drops the user polygon; when doRepaint is false, as in paintComponent, repainting is
        // left to the caller.
        if (extentsLL == null) {
            return;
        }
        try {
            // only do something if we really need to
            if (extentsLL.equals(getCurrentLLBounds())) {
                return;  // nothing to do here - it's already the same scale.
            }
            // convert the lat/lon extents to xy extents. Simple polygon extents
            // calculation.
            IXYPoint p1 = _mapPanelSettings.getMapProjectionCoordinateConverter().LLToXY(extentsLL.min().getLon(),
                    extentsLL.min().getLat());
            IXYPoint p2 = _mapPanelSettings.getMapProjectionCoordinateConverter().LLToXY(extentsLL.min().getLon(),
                    extentsLL.max().getLat());
            IXYPoint p3 = _mapPanelSettings.getMapProjectionCoordinateConverter().LLToXY(extentsLL.max().getLon(),
                    extentsLL.max().getLat());
            IXYPoint p4 = _mapPanelSettings.getMapProjectionCoordinateConverter().LLToXY(extentsLL.max().getLon(),
                    extentsLL.min().getLat());

            IXYPoint pLo = new XYPoint(MathUtil.min(new double[]{p1.getX(), p2.getX(), p3.getX(), p4.getX()}),
                    MathUtil.min(new double[]{p1.getY(), p2.getY(), p3.getY(), p4.getY()}));
            IXYPoint pHi = new XYPoint(MathUtil.max(new double[]{p1.getX(), p2.getX(), p3.getX(), p4.getX()}),
                    MathUtil.max(new double[]{p1.getY(), p2.getY(), p3.getY(), p4.getY()}));
            MinMaxBox mmbXY = new MinMaxBox(pLo, pHi);

            //zoom in to the specified pixel extents.
            _mapScale.zoomIn(new LocalRect(_mapScale.e2x(mmbXY.min().getX()), _mapScale.n2y(mmbXY.min().getY()),
                    _mapScale.e2x(mmbXY.max().getX()), _mapScale.n2y(mmbXY.max().getY())));
            invalidateMap();
            if (doRepaint) {
                repaint();
            }
        } catch (Exception exception) {
        }
    }


    /**
     * Marks the five layers built from the grid invalid; the map and annotation layers keep their
     * images.
     */
    private void invalidateLayersUsingTinGrid() {
        this._backgroundPainter.setLayerInvalid(ContourDraw.class);
        this._backgroundPainter.setLayerInvalid(PolygonAvgZValueDraw.class);
        this._backgroundPainter.setLayerInvalid(TinZValueDraw.class);
        this._backgroundPainter.setLayerInvalid(InfluencePolygonDraw.class);
        this._backgroundPainter.setLayerInvalid(TinGridDraw.class);
    }

    /*
     * The scale definition may have changed.  
     */
    protected void processScaleDefinitionChanged() {
        // A changed scale definition alters the z breaks, so the grid layers are redrawn; the next
        // full paint recomputes zScale.
        this.invalidateLayersUsingTinGrid();
        if (_redrawMapOnPropertyChanges) {
            this.repaint();
        }
    }

    /*
     * The palette definition may have changed.
     */
    protected void processPaletteDefinitionChanged() {
        // Reloads the palette by name, which also invalidates the grid layers.
        processPaletteNameChanged();
    }

    /*
     * The attribute definition may have changed.
     */
    protected void processAttributeDefinitionChanged() {
        // Reloads the attribute schema by name, which also invalidates the map layer.
        processAttributeNameChanged();
    }

    /*
     * The scale name may have been changed. If the scale can't be found, the
     * preferred scale is used instead. The layers depending on the TIN grid
     * are invalidated.
     */
    protected final void processScaleNameChanged() {
        // Checks that the scale named in the settings exists. If not, the user is told and the
        // preferred scale's name is written into the settings. The grid layers are invalidated
        // either way, since the paint reads the scale by name again.
        try {
            IScaleDefinition scaleDef = this._mapPanelSettings.getScaleManager().getScale(this._mapPanelSettings.getScaleName());
            if (scaleDef == null) {
                JOptionPane.showMessageDialog(this, "Cannot find your requested Z scale definition ("
                        + this._mapPanelSettings.getScaleName()
                        + "). Using default scale");
                // force the scale manager to reset to its default.
                this._mapPanelSettings.setScaleName((this._mapPanelSettings.getScaleManager().getPreferredScale().getScaleName()));
            }
            this.invalidateLayersUsingTinGrid();
            if (_redrawMapOnPropertyChanges) {
                this.repaint();
            }
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(this, "Cannot load a scale. Unable to continue successfully. Review global scale settings.");
        }

    }

    /**
     * Palette loaded by processPaletteNameChanged; it feeds the z scale and the grid layers and
     * may be null when none could be loaded.
     */
    private IPaletteDefinition _palette;

    /*
     * The palette name changed
     */
    public final void processPaletteNameChanged() {
        // On any failure, such as a null or missing palette, the preferred palette is used and its
        // name is written back to the settings. If that also fails, _palette keeps its previous
        // value and the user is told.
        try {
            _palette = this._mapPanelSettings.getPaletteManager().getPalette(this._mapPanelSettings.getPaletteName());
            _palette.clone("localcopy");
            this.invalidateLayersUsingTinGrid();
        } catch (Exception exception) {
            try {
                _palette = this._mapPanelSettings.getPaletteManager().getPreferredPalette();
                this._mapPanelSettings.setPaletteName(_palette.getPaletteName());
                JOptionPane.showMessageDialog(this, "Cannot find your requested palette. Using default palette");
            } catch (Exception internalException) {
                JOptionPane.showMessageDialog(this, "Cannot load a color palette. Unable to continue successfully.");
            }
        }

        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }
    /**
     * The set of attribute settings which will be used for rendering.
     */
    private Map<String, IAttributeDefinition> _attributeDefinitions = null;

    /*
     * the name of the schema for the rendering attributes changed
     */
    final void processAttributeNameChanged() {
        // Takes the attribute manager's clone of the named schema and marks the map layer invalid.
        // On failure, the preferred schema and its name are used; a second failure leaves the
        // previous definitions.
        try {
            _attributeDefinitions = _mapPanelSettings.getAttributeManager().clone(_mapPanelSettings.getAttributeSchemaName());
            this._backgroundPainter.setLayerInvalid(MapDraw.class);
        } catch (Exception exception) {
            try {
                _attributeDefinitions = _mapPanelSettings.getAttributeManager().getPreferredSchema();
                this._mapPanelSettings.setAttributeSchemaName(_mapPanelSettings.getAttributeManager().getPreferredSchemaName());
                JOptionPane.showMessageDialog(this, "Cannot find your requested attribute schema. Using default schema");
            } catch (Exception internalException) {
                JOptionPane.showMessageDialog(this, "Cannot load an attribute schema. Unable to continue successfully.");
            }
        }
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }

    }

    /**
     * a new map or layer file (not a basin average file) was loaded or
     * unloaded.
     */
    protected void processBordersAndLayersChanged() {
        // Only the map layer depends on these files; basin files go through the handler below.
        this._backgroundPainter.setLayerInvalid(MapDraw.class);
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }

    /**
     * a new basin average map or layer file (not a normal map file) was loaded
     * or unloaded. If so, then update the basin averages in a background
     * thread.
     */
    protected void processBasinAverageBordersAandLayersChanged() {
        // Restarts basin computations with force, so a run over the old file list is cancelled,
        // before repainting.
        doBasinAverageComps(true);
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }

    /**
     * An annotation was added or removed.
     */
    protected void processAnnotationLayerChanged() {
        this._backgroundPainter.setLayerInvalid(AnnotationDraw.class);
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }

    /**
     * Somebody changed the unzip location
     */
    protected void processZipFileUnzipLocationChanged() {
        // ignored for this instance.
    }

    /**
     * A projection engine was changed. All loaded maps are now invalid.
     */
    protected void processMapProjectionCoordinateConverterChanged() {
        // A new projection moves every layer on screen, so the whole map is invalidated.
        invalidateMap();
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }

    /*
     * Match the fired layer message to the drawing class that paints that
     * layer, then enable/disable or invalidate the affected layer.
     */
    protected void processLayerControlChanged(String potentialLayer) {
        // The fired message arrives as the event's old value. A layer toggle flips the enabled
        // flag of that layer's existing component and stops its paint when turned off; only the
        // layer images are then merged again. If the layer has no component, for example because
        // its data was missing at the last full paint, the whole map is invalidated.
        if (FiredMessageToLayerMap.containsKey(potentialLayer)) {
            /*
             * convert the fired constant to its corresponding enumerated object
             */
            LayerControlSettings.Layer layer = FiredMessageToLayerMap.get(potentialLayer);

            if (LayersToDrawClassMap.containsKey(layer)) {
                /* get the class for this specific layer. The class must implement
                 * the IBackgroundPaintable interface so we can set the flag indicating
                 * that it's enabled or inactive.
                 */
                Class clazz = LayersToDrawClassMap.get(layer);
                if (clazz != null) {
                    IBackgroundPaintable c = _backgroundPainter.getComponentToPaint(clazz);
                    if (c != null) {

                        c.setEnabled(_mapPanelSettings.getLayerControl().getLayer(layer).isActive());

                        try {
                            if (!_mapPanelSettings.getLayerControl().getLayer(layer).isActive()) {
                                c.kill(true);
                            }
                        } catch (Exception exception) {
                        }
                        
                        /*
                         * the existing components are still ordered properly, so only
                         * the layer images have to be merged again.
                         */
                        _backgroundPainter.forceImageMerge();
                    } else {
                        /*
                         just trash the whole layer
                         */
                        invalidateMap();
                    }

                }
            }
        } else if ("DrawLayersChanged".equals(potentialLayer)) {
            /*
             Abort if any class is not mapped as ordered by user
             */
            List<IBackgroundPaintable> paintClasses = new ArrayList(_backgroundPainter.getComponentsToPaintSequence());
            // Rebuilds the sequence in the new layer order from the existing components, matched
            // by class name, copying each layer's active flag. If any layer has no draw class or
            // no component in the current sequence, the reorder is dropped and the map
            // invalidated. Example: the order contours, maps against components [maps, contours]
            // yields [contours, maps].
            List<IBackgroundPaintable> paintClassesOrdered = new ArrayList();
            boolean success = true;

            for (LayerObject layer : _mapPanelSettings.getLayerControl().getLayers()) {
                Class clazz = LayersToDrawClassMap.get(layer.getLayer());
                if (clazz == null) {
                    success = false;
                    break;
                }
                boolean found = false;
                for (int i = 0; !found && i < paintClasses.size(); i++) {
                    if (paintClasses.get(i).getClass().getName().equals(clazz.getName())) {
                        paintClasses.get(i).setEnabled(layer.isActive());
                        paintClassesOrdered.add(paintClasses.get(i));
                        found = true;
                    }
                }
                if (!found) {
                    success = false;
                    break;
                }
            }
            if (success) {
                _backgroundPainter.setPaintComponentSequence(paintClassesOrdered);
            } else {
                invalidateMap();
            }
        } else if ("DrawPolygonavgZValuesAttribsChanged".equals(potentialLayer)) {
            // Attribute changes for one layer only redraw that layer.
            _backgroundPainter.setLayerInvalid(PolygonAvgZValueDraw.class);

        } else if ("DrawContoursAttribsChanged".equals(potentialLayer)) {
            _backgroundPainter.setLayerInvalid(ContourDraw.class);
        } else if ("DrawTinZValuesAttribsChanged".equals(potentialLayer)) {
            _backgroundPainter.setLayerInvalid(TinZValueDraw.class);
        } else {
            // Any other message invalidates the whole map.
            invalidateMap();
        }
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }

    /**
     * Just change the background color - this is a quick thing to update.
     */
    protected void processMapWindowBackgroundColorChanged() {
        // Only the background under the layers changes, so the layer images are merged again
        // without redrawing them.
        this._backgroundPainter.setBackgroundColor(_mapPanelSettings.getMapWindowBackgroundColor());
        this._backgroundPainter.forceImageMerge();
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }

    /**
     * Clear the current grid. This will require a re-draw.
     */
    protected void processTinFileSelectionSettingsCacheChanged() {
        // Drops the grid and clears the editor's transactions. _tinGridTime is left alone, so
        // validateGrid loads a grid again only when the cache's grid time changes.
        _tinGrid = null;
        _tinEditor.resetTxn(_tinGrid);

    }
    /**
     * Progress handle for TIN grid computations. It is opened by the "ProcessingTin" event and
     * closed by "ProcessingTinFinished" or by processTinGridChanged.
     */
    private ProgressHandle _tinComputationsHandle = null;

    /**
     * Closes any open TIN progress handle and invalidates the grid layers, and the whole map when
     * no grid is held; a title update is also flagged. If the panel's window is showing, the
     * repaint's validateGrid syncs the new grid. Otherwise validateGrid runs now, so the grid and
     * basin work stay current without a paint.
     */
    protected void processTinGridChanged() {
        try {
            if (_tinComputationsHandle != null) {
                _tinComputationsHandle.finish();
            }
        } catch (Exception exception) {
        } finally {
            _tinComputationsHandle = null;
        }

        invalidateLayersUsingTinGrid();
        if (_tinGrid == null) {
            invalidateMap();
        }
        _needTitle = true;
        if (_redrawMapOnPropertyChanges) {
            Window windowForComponent = SwingUtilities.windowForComponent(this);
            if ((windowForComponent != null) && windowForComponent.isVisible()) {
                repaint();
            } else {
                validateGrid();
            }
        }
    }
    /*
     * true when the frame title still has to be set.
     */
    private boolean _needTitle = true;

    /**
     * Builds "session - panel (begin - end Duration: n unit)" with dates as ddMMMyyyy HHmm; the
     * names and parentheses appear only with includePanelName. The unit is the largest of days,
     * hours or minutes that divides the span exactly, else seconds. Example: 6 hours is 21,600,000
     * ms, not a whole number of days, so it gives 6 with the Hours unit; 90 minutes gives 90
     * Minutes, and a zero span gives 0 Days.
     */
    protected String getFrameTitle(boolean includePanelName, boolean setTitleBarTitle) {
        StringBuilder sb = new StringBuilder();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
            if (includePanelName) {
                sb.append(_mapPanelSettings.getParent().getName()).append(" - ");
                sb.append(_mapPanelSettings.getName()).append(" (");
            }
            sb.append(sdf.format(_tinGrid.getTINMetaData().getImageBegTime())).append(" - ");
            sb.
                    append(sdf.format(_tinGrid.getTINMetaData().getImageEndTime()));
            // display duration in nice friendly units

            long duration = _tinGrid.getTINMetaData().getImageEndTime().getTime()
                    - _tinGrid.getTINMetaData().getImageBegTime().getTime();
            IDateTimeHelper.DURATIONCHOICES durationUnit;
            if (duration % IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds() == 0) {
                durationUnit = IDateTimeHelper.DURATIONCHOICES.Days;
            } else if (duration % IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds() == 0) {
                durationUnit = IDateTimeHelper.DURATIONCHOICES.Hours;
            } else if (duration % IDateTimeHelper.DURATIONCHOICES.Minutes.getMilliseconds() == 0) {
                durationUnit = IDateTimeHelper.DURATIONCHOICES.Minutes;
            } else {
                durationUnit = IDateTimeHelper.DURATIONCHOICES.Seconds;
            }
            duration /= durationUnit.getMilliseconds();
            sb.append(" Duration: ").append(duration).append(" ").append(durationUnit);

            if (includePanelName) {
                sb.append(")");
            }
        } catch (Exception exception) {
            /*
             we can get the panelname at least - and that's ok
             */
            sb.setLength(0);
            // After any failure, such as having no grid, the text falls back to "session - panel"
            // regardless of includePanelName, or to an empty string if even that fails.
            try {
                sb.append(_mapPanelSettings.getParent().getName()).append(" - ").append(_mapPanelSettings.getName());
            } catch (Exception internalException) {
                sb.setLength(0);
            }
        }
        Container c = getParent();
        final String s = sb.toString();
        // Only the nearest MapInternalFrame ancestor gets the title, always set on the event
        // thread. _needTitle is cleared when the title is set, so without such an ancestor it
        // stays pending.
        if (setTitleBarTitle) {
            while (c != null) {
                if (c instanceof MapInternalFrame) {
                    final MapInternalFrame mif = (MapInternalFrame) c;
                    if (!SwingUtilities.isEventDispatchThread()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                _needTitle = false;
                                mif.setTitle(s);
                            }
                        });
                        return s;
                    } else {
                        _needTitle = false;
                        mif.setTitle(s);
                        return s;
                    }
                }
                c = c.getParent();
            }
        }
        return s;
    }

    /**
     * Stops the worker threads, then converts the held grid's z values to the unit the new unit
     * system prefers for the units named in the TIN metadata. computeHullExtent is called again
     * afterwards. Unknown grid units only change the error text, and a failed conversion drops the
     * grid. The grid layers and basin averages are then invalidated; with no grid, the whole map
     * is.
     */
    protected void processUnitSystemChanged() {
        ITINGrid tinGrid = null;
        tinGrid = _tinGrid;
        if (tinGrid != null) {
            stopWorkerThreads();
            try {
                String err;
                String currentUnits = tinGrid.getGridZUnits().toString();
                if (tinGrid.getGridZUnits() == UnitConversion.UNITS.unknown) {

                    /*
                     * the grid doesn't know its units; use the units from the
                     * TIN meta data instead.
                     */
                    currentUnits = tinGrid.getTINMetaData().getZUnits();

                }

                UnitConversion.UNITS newUnits = UnitConversion.getPreferredTranslationUnitFor(WorkstationManager.getWorkstationManager().getUnitSystem(),
                        UnitConversion.UNITS.UnitsFromString(tinGrid.getTINMetaData().getZUnits()));
                if (newUnits != null) {
                    TINFactory.modifyUnits(newUnits.name(), tinGrid);
                } else {
                    err = "No unit system alternative defined for " + currentUnits + " for " + this._mapPanelSettings.getName();
                    Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, err);
                    JOptionPane.showConfirmDialog(this, err, "Error", JOptionPane.YES_NO_OPTION);
                }
                tinGrid.computeHullExtent(true, true);

            } catch (Exception exception) {
                String err = "Error occurred while attempting to do unit conversion on the for" + "the map " + this._mapPanelSettings.getName();
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, err);
                JOptionPane.showConfirmDialog(this, err, "Error", JOptionPane.YES_NO_OPTION);
                processTinFileSelectionSettingsCacheChanged();
            }
            invalidateLayersUsingTinGrid();
            invalidateBasinPolygons();
        } else {
            invalidateMap();
        }
        if (_redrawMapOnPropertyChanges) {
            repaint();
        }
    }

    protected void processMapFileSearchLocationChanged() {
    }

    protected void processBasinAverageMapFileSearchLocationChanged() {
    }

    /**
     * Deactivating a panel stops its background work; activating it starts nothing.
     */
    protected void processMapPanelInactiveFlagChanged(boolean panelActivated) {
        if (panelActivated) {
        } else {
            stopWorkerThreads();
        }
    }

    protected void processMapPanelVisibilityFlagChanged() {
    }

    protected void processMapPanelLocationChanged() {
    }

    /**
     * Grid data was edited, so the averages are dropped and the change is handled like a new grid.
     */
    protected void processMapPanelTinDataChanged() {
        invalidateBasinPolygons();
        processTinGridChanged();
    }

    private class MyBackgroundPaintChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("backgroundpaintfinished")) {
            } else {
            }
        }
    }

    private class MyMapPanelPropertyChangeListener implements PropertyChangeListener {

        /**
         * Maps each event name to its handler; unknown names are ignored. The layer settings
         * message is taken from the old value, and the inactive flag is unboxed from the new
         * value.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            switch (evt.getPropertyName()) {
                case "scaledefinitionchanged":
                    processScaleDefinitionChanged();
                    break;
                case "palettedefinitionchanged":
                    processPaletteDefinitionChanged();
                    break;
                case "attributedefinitionchanged":
                    processAttributeDefinitionChanged();
                    break;
                case "scalenamechanged":
                    processScaleNameChanged();
                    break;
                case "palettenamechanged":
                    processPaletteNameChanged();
                    break;
                case "attributenamechanged":
                    processAttributeNameChanged();
                    break;
                case "bordersandlayerschanged":
                    processBordersAndLayersChanged();
                    break;
                case "basinaveragebordersandlayerschanged":
                    processBasinAverageBordersAandLayersChanged();
                    break;
                case "zipfileunziplocationchanged":
                    processZipFileUnzipLocationChanged();
                    break;
                case "mapprojectioncoordinateconverterchanged":
                    processMapProjectionCoordinateConverterChanged();
                    break;
                case "layersettingschanged":
                    processLayerControlChanged((String) evt.getOldValue());
                    break;
                case "mapwindowbackgroundcolorchanged":
                    processMapWindowBackgroundColorChanged();
                    break;
                case "tinfileselectionsettingscachechanged":
                    processTinFileSelectionSettingsCacheChanged();
                    break;
                case "tingridchanged":
                    processTinGridChanged();
                    break;
                case "annotationlayerchanged":
                    processAnnotationLayerChanged();
                    break;
                case "mapfilesearchlocationchanged":
                    processMapFileSearchLocationChanged();
                    break;
                case "basinaveragemapfilesearchlocationchanged":
                    processBasinAverageMapFileSearchLocationChanged();
                    break;
                case "zoomtomap":
                    if (evt.getNewValue() instanceof MinMaxBoxLL) {
                        processZoomCommand((MinMaxBoxLL) evt.getNewValue(), true);
                    } else if (evt.getNewValue() instanceof IGeoData) {
                        processZoomCommand((IGeoData) evt.getNewValue(), true);
                    }
                    break;
                case "mappanelinactiveflagchanged":
                    processMapPanelInactiveFlagChanged((Boolean) evt.getNewValue());
                    break;
                case "mappanelvisibilityflagchanged":
                    processMapPanelVisibilityFlagChanged();
                    break;
                case "mappanellocationchanged":
                    processMapPanelLocationChanged();
                    break;
                case "EditStackChanged":
                    processMapPanelTinDataChanged();
                    break;
                case "unitsystemchanged":
                    processUnitSystemChanged();
                    break;
            }
        }
    }

    private class MyComponentAdapter
            extends ComponentAdapter {

        /**
         * A resize stops the running paint, points the scale at the new pixel size and hides the
         * toolbar unless it is locked. It then invalidates the map, which also drops the user
         * polygon, before repainting.
         */
        @Override
        public void componentResized(ComponentEvent event) {
            stopBackgroundPaint();

            Rectangle deviceBounds = event.getComponent().getBounds();
            getMapScale().setViewRect(new LocalRect(deviceBounds.x, deviceBounds.y,
                    deviceBounds.width, deviceBounds.height));
            setWindowToolInRange(false);
            invalidateMap();
            repaint();
        }
    }
    /*
     * true when the panel was built without settings (visual editor); nothing is painted then.
     */
    private boolean _designMode = false;
    /*
     * when false, painting only draws the last paint buffer.
     */
    private boolean _allowRedraw = true;
    /**
     * when a paint can't be done, set a flag so we can do it later if useful.
     */
    private boolean _paintRequired = false;
    /**
     * true until the first paint with a usable panel size has happened.
     */
    private boolean _firstPaint = true;
    /**
     * makes the MapPanel component react to changes in its settings object.
     */
    private final MyMapPanelPropertyChangeListener _myMapPanelPropertyChangeListener = new MyMapPanelPropertyChangeListener();
    private final MyBackgroundPaintChangeListener _myBackgroundPaintChangeListener = new MyBackgroundPaintChangeListener();
    private IMapPanelSettings _mapPanelSettings;
    private final IBackgroundPaint _backgroundPainter;
    private boolean _redrawMapOnPropertyChanges = true;
    /**
     * map scale between world coordinates and the panel's pixels.
     */
    private UnconstrainedMapScale _mapScale = new UnconstrainedMapScale();
    /**
     * Set by initializeMapXYScale once extents were found; forceReInit bypasses it.
     */
    private boolean _mapScaleInitialized = false;
    /**
     * This is the progress handle for the basin average computation.
     */
    private ProgressHandle _basinAverageProgressHandle = null;
    /**
     * Whether this thread is alive decides if doBasinAverageComps waits, hands off or starts a new
     * computation; stopWorkerThreads clears it.
     */
    private Thread _basinAverageComputationsThread = null;
    /**
     * StatusChanged compares its task with each progress event's source and cancels events from
     * any other task.
     */
    private BasinAverageComputationTask _basinAverageComputationTask = null;
    /*
     * Keep a status bar updater for each component.
     */
    private StatusBarUpdater _statusBarUpdater = new StatusBarUpdater();

    private MapPanelToolbar _mapPanelToolbar;
    /**
     * This TIN Editor object keeps track of all the modifications that may be
     * made to this grid.
     */
    private final TinEditor _tinEditor = new TinEditor();
    /**
     * editor for the rendered image; recreated when it can't handle the
     * current edit mode.
     */
    private IImageEditor _tinImageEditor = null;

    /**
     * Basin events report progress as the share of finished files plus the share of polygons done
     * in the current file. Example: file 2 of 4 at polygon 5 of 10 gives 100 × (1/4 + 5/10 × 1/4)
     * = 37.5, shown as 37. If reporting fails, the handle is closed and cleared.
     */
    @Override // IStatusChangeListener 
    public void StatusChanged(ICancellableEvent evt) {
        if (evt instanceof BasinComps.PolygonComputationEvent) {
            try {
                BasinComps.PolygonComputationEvent pce = (BasinComps.PolygonComputationEvent) evt;
                double d = 100. * (((double) (pce.getCurrentFileObject() - 1) / pce.getTotalFiles())
                        + ((double) pce.getCurrentPolygonWithinFile() / pce.getTotalPolygonsWithinCurrentFile() * 1. / pce.getTotalFiles()));
                if (this.getBasinAverageProgressHandle() != null) {
                    this.getBasinAverageProgressHandle().progress(pce.getProgressMessageToDisplay(), (int) d);
                }
            } catch (Exception e) {
                /*
                 close the progress handle if the progress can't be reported
                 */
                try {
                    this.getBasinAverageProgressHandle().finish();
                    this.setBasinAverageProgressHandle(null);
                } catch (Exception e2) {
                }

            }
            try {
                BasinComps.PolygonComputationEvent pce = (BasinComps.PolygonComputationEvent) evt;
                // Events from a task other than the current one are asked to cancel, so a
                // superseded computation stops at its next event.
                if (_basinAverageComputationTask.getTask() != pce.getSource()) {
                    evt.requestCancel(true);
                }
            } catch (Exception ex) {
            }
        } else if (evt instanceof TinComputationEvent) {
            try {
                TinComputationEvent tce = (TinComputationEvent) evt;
                // TIN events open a handle of 100 units on "ProcessingTin" when none is open, and
                // close it on "ProcessingTinFinished". Other events report (current - 1) × 100 /
                // max in integer math, so index 51 of 200 gives 25. Events arriving while no
                // handle is open throw and are ignored.
                ProgressHandle ph = _tinComputationsHandle;
                if ((ph == null) && tce.getEventName().equals("ProcessingTin")) {

                    ph = ProgressHandleFactory.createHandle(this._mapPanelSettings.getName() + " TIN Grid Computation");
                    ph.start(100);
                    _tinComputationsHandle = ph;
                } else if ((ph != null) && (tce.getEventName().equals("ProcessingTinFinished"))) {
                    try {
                        _tinComputationsHandle = null;
                        ph.finish();
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
                int cnt = 100 * (tce.getCurrentIndex() - 1) / tce.getMaxIndex();
                String tip = "Panel: " + this._mapPanelSettings.getParent().getName() + "-"
                        + this._mapPanelSettings.getName() + "\t\tTin: " + tce.getProgressMessageToDisplay() + ","
                        + Integer.toString(tce.getCurrentIndex()) + " of " + Integer.toString(tce.getMaxIndex());
                ph.progress(tip, cnt);
            } catch (Exception e) {
            }
        }
    }

    private class PanAnimator
            implements Runnable {

        MinMaxBoxLL[] _mmbLL;

        /**
         * fly from one point to another
         *
         * @param mmbLL the coordinates to fly through.
         */
        public PanAnimator(MinMaxBoxLL[] mmbLL) {

            _mmbLL = mmbLL;
            throw new IllegalArgumentException("Not ready for prime time");
        }

        @Override
        public void run() {
            for (int i = 0; i < _mmbLL.length; i++) {
                processZoomCommand(_mmbLL[i], true);
                try {
                    Thread.sleep(5000 / _mmbLL.length);
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }
    }

    /**
     * Accepts dropped files and annotation shapes. While TIN files are dragged, it XOR-draws a
     * label under the pointer saying whether the drop would replace or add images.
     */
    private class MyDropTargetListener
            implements DropTargetListener {

        /**
         * These match the DnD action values ACTION_COPY (1) and ACTION_MOVE (2), so a copy adds to
         * the TIN selection and a move replaces it.
         */
        final static int ADDIMAGE = 1;
        final static int REPLACEIMAGE = 2;
        /**
         * Offsets of the label from the pointer. XOFF becomes minus half the label width to center
         * it, and YOFF keeps it 35 pixels below.
         */
        int XOFF = 0;
        int YOFF = 35;
        /**
         * Drop action the current label was built for; 0 when none, so the first qualifying event
         * builds one.
         */
        int _currentAction = 0;
        BufferedImage _bi = null;
        Point _lastPoint = null;
        /**
         * Cached per drag: null until checked, then whether any dragged file has a readable TIN
         * header.
         */
        Boolean _validRainFile = null;

        /**
         * Only file lists and annotation shapes are accepted, with both copy and move allowed so
         * the user can choose between add and replace. A rejection also clears any leftover label.
         */
        @Override
        public void dragEnter(DropTargetDragEvent e) {
            if (!e.isDataFlavorSupported(
                    DataFlavor.javaFileListFlavor)
                    && !(e.isDataFlavorSupported(AnnotationShape.DATA_FLAVOR))) {
                e.rejectDrag();
                reset();
                return;
            }
            e.acceptDrag(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
            reset();
            giveFeedBack(e);
        }

        @Override
        public void dragOver(DropTargetDragEvent e) {
            e.acceptDrag(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
            giveFeedBack(e);
        }

        /**
         * A new action calls for a new label, so reset erases the old one before giveFeedBack
         * draws another.
         */
        @Override
        public void dropActionChanged(DropTargetDragEvent e) {
            Boolean temp = _validRainFile;  // keep the validity check across the reset
            reset();
            _validRainFile = temp;
            if (!e.isDataFlavorSupported(
                    DataFlavor.javaFileListFlavor)
                    && !(e.isDataFlavorSupported(AnnotationShape.DATA_FLAVOR))) {
                e.rejectDrag();
                return;
            }
            e.acceptDrag(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
            giveFeedBack(e);
        }

        @Override
        public void dragExit(DropTargetEvent e) {
            reset();
        }

        /**
         * The drop is accepted with its own action before the data is read. File lists go to
         * processShapeFiles first, which removes the files it used, so only the rest are tried as
         * TIN files; a file ends up as a map or a TIN, not both. dropComplete(true) is reported
         * even if no file was used, and reset removes the label in every case.
         */
        @Override
        public void drop(DropTargetDropEvent dtde) {
            try {

                dtde.acceptDrop(dtde.getDropAction());
                Transferable t = dtde.getTransferable();

                if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    List<File> fileList;
                    fileList = (List)
                            t.getTransferData(DataFlavor.javaFileListFlavor);
                    if (fileList.size() > 0) {
                        processShapeFiles(fileList, dtde.getDropAction());

                    }
                    if (fileList.size() > 0) {

                        processRainFiles(fileList, dtde.getDropAction());
                    }

                } else if (dtde.isDataFlavorSupported(AnnotationShape.DATA_FLAVOR)) {
                    IAnnotationShape shape = (IAnnotationShape) t.
                            getTransferData(AnnotationShape.DATA_FLAVOR);
                    MapPanelAnnotationPalette.getPalette().clearSelection();
                    // Fetched without creating. If there are none, the true variant supplies the
                    // list and a layer event is fired at the end.
                    List<AnnotationFile> annotationFiles =
                            _mapPanelSettings.getAnnotationFiles(false);
                    boolean fireAnnotationMessage = false;
                    if (annotationFiles == null) {
                        annotationFiles =
                                _mapPanelSettings.getAnnotationFiles(true);
                        fireAnnotationMessage = true;
                    }
                    // find the top-most annotation object that can be used.

                    // annotation objects can be added only if at least one
                    // annotation "pojo" exists (or was created here) and 
                    // only if it's active.
                    boolean validDropTargetFound = false;
                    // Keeps the first active, valid file already marked as drop target and clears
                    // the mark on the files before it; files after it are not touched.
                    for (int i = 0; i < annotationFiles.size(); i++) {
                        if (annotationFiles.get(i).isActive()
                                && annotationFiles.get(i).isValidFile()
                                && annotationFiles.get(i).isDropTarget()) {
                            validDropTargetFound = true;
                            break;
                        } else {
                            annotationFiles.get(i).setDropTarget(false);
                        }
                    }
                    // Without such a file, the last active, valid file becomes the target.
                    for (int i = annotationFiles.size() - 1;
                            !validDropTargetFound && i >= 0; i--) {
                        if (annotationFiles.get(i).isActive()
                                && annotationFiles.get(i).isValidFile()) {
                            annotationFiles.get(i).setDropTarget(true);
                            validDropTargetFound = true;
                            break;
                        }
                    }

                    // If no file qualifies, a new annotation file is appended as the target and a
                    // layer event is queued.
                    if (!validDropTargetFound
                            || annotationFiles.isEmpty()) {
                        // create a new annotation layer to drop into.
                        AnnotationFile af = new AnnotationFile(null, true);
                        annotationFiles.add(af);
                        af.setDropTarget(true);
                        af.setValidFile(true);
                        fireAnnotationMessage = true;

                    }


                    // Only the first file marked as drop target receives the shape. Absolute
                    // placement gets the drop point, the map scale value and the panel size;
                    // relative placement gets the drop point and scale value plus the map scale
                    // and the projection converter. With neither choice set, nothing is added and
                    // the user is told.
                    for (int i = 0; i < annotationFiles.size(); i++) {

                        // add the annotation to the first drop target layer.

                        if (!annotationFiles.get(i).isDropTarget()) {
                            continue;
                        }

                        boolean refresh = true;
                        if (WorkstationManager.getWorkstationManager().getAnnotationLayerChoice()
                                == IWorkstationManager.AnnotationLayerChoice.Absolute) {
                            IAnnotationCustomizer annotation = new AbsoluteAnnotationCustomizer(
                                    shape, dtde.getLocation(), getUnitlessMapScale(),
                                    new Dimension(getWidth(), getHeight()));
                            annotation.setModified(true);
                            annotationFiles.get(i).getAnnotations().add(annotation);

                        } else if (WorkstationManager.getWorkstationManager().getAnnotationLayerChoice()
                                == IWorkstationManager.AnnotationLayerChoice.Relative) {
                            IAnnotationCustomizer annotation = new RelativeAnnotationCustomizer(
                                    shape, dtde.getLocation(), MapPanel.this.getUnitlessMapScale(),
                                    MapPanel.this._mapScale,
                                    MapPanel.this.getMapPanelSettings().getMapProjectionCoordinateConverter());
                            annotation.setModified(true);
                            annotationFiles.get(i).getAnnotations().add(annotation);


                        } else {
                            refresh = false;
                            JOptionPane.showMessageDialog(MapPanel.this, "In order to drop annotations, one of the annotation option buttons must be selected on the toolbar");
                        }
                        // Only the annotation layer is redrawn and merged.
                        if (refresh) {
                            getBackgroundPainter().setLayerInvalid(AnnotationDraw.class);
                            getBackgroundPainter().forceImageMerge();
                            MapPanel.this.repaint();
                        }
                        break;
                    }

                    // Fired after the shape is added, so listeners see the new file with its
                    // content.
                    if (fireAnnotationMessage) {
                        _mapPanelSettings.fireAnnotationLayerPropertyChangedEvent();
                    }
                }
                dtde.dropComplete(true);
            } catch (Exception e) {
                dtde.dropComplete(false);
            } finally {
                reset();
            }
        }

        /**
         * Works on clones of both file lists and stores a list back only if it changed. A file is
         * read as one map, or else as a container unpacked into the temp files location. Each
         * result is checked by loading its extents, and the type of its first shape sends polygon
         * files to the basin list and all others to the map list; a file with no shapes throws and
         * is logged. Existing equal entries are activated instead of added.
         */
        private void processShapeFiles(List<File> fileList, int dropAction) {
            /*
             * Add the dropped map files to the map list or, for polygon files,
             * to the basin average list. Files already in a list are activated.
             * Processed files are removed from the dropped file list.
             */

            List<File> processed = new ArrayList();
            try {

                List<IGeoData> clonedMapList = GeoDataPersister.clone(_mapPanelSettings.getBordersAndLayers());
                List<IGeoData> clonedBasinAvgList = GeoDataPersister.clone(_mapPanelSettings.getBasinAverageBordersAndLayers());
                boolean mapDataChanged = false;
                boolean basinAvgDataChanged = false;
                List<IGeoData> workArray = new ArrayList();
                for (File f : fileList) {
                    workArray.clear();
                    try {
                        /*
                       first, try to get the file as-is. If that fails,
                       read it as a container of map files.
                         */
                        IGeoData g1 = GeoDataFactory.getGeoDataProcessor(f.getCanonicalPath());
                        if (g1 != null) {
                            workArray.add(g1);
                        } else {
                            workArray.addAll(GeoDataFactory.getGeoDataProcessors(f.getCanonicalPath(),
                                    null, _mapPanelSettings.getTempfilesLocation(), GeoDataFactory.FILEOVERWRITEOPTION.ifpartialgroupexists, true));
                        }

                        for (IGeoData g : workArray) {
                            // this does lazy load and computation - verifies that the file is good.
                            g.getMapExtentsLL();

                            /*
                               the type of the first shape decides whether the
                               file is a basin average (polygon) file or a map file.
                             */
                            IGeoData.SHAPETYPE shapeType = g.getShapeType(g.getShapesRaw().get(0));
                            boolean found = false;

                            if (shapeType == IGeoData.SHAPETYPE.polygon) {
                                for (IGeoData g2 : clonedBasinAvgList) {
                                    if (g2.equals(g)) {
                                        if (!g2.isActive()) {
                                            g2.setActive(true);
                                            basinAvgDataChanged = true;
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    clonedBasinAvgList.add(g);
                                    basinAvgDataChanged = true;
                                }
                            } else {
                                for (IGeoData g2 : clonedMapList) {
                                    if (g2.equals(g)) {
                                        if (!g2.isActive()) {
                                            g2.setActive(true);
                                            mapDataChanged = true;
                                        }
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    clonedMapList.add(g);
                                    mapDataChanged = true;
                                }
                            }
                            // A file counts as processed once any of its results has been placed,
                            // and is then removed from the dropped list.
                            processed.add(f);

                        }
                    } catch (Exception exception) {
                        /*
                         the file can't be read as a map file; skip it. On success,
                         the file will be included in our "processed" list.
                         */
                        Logger.getLogger(this.getClass().getCanonicalName()).
                                log(Level.INFO, "Exception during drag/drop operation: " + exception.getMessage(), exception);

                    }
                }
                if (mapDataChanged) {
                    // The current list is cleared before the new one is set.
                    _mapPanelSettings.getBordersAndLayers().clear();
                    _mapPanelSettings.setBordersAndLayers(clonedMapList);

                }
                if (basinAvgDataChanged) {
                    _mapPanelSettings.getBasinAverageBordersAndLayers().clear();
                    _mapPanelSettings.setBasinAverageBordersAndLayers(clonedBasinAvgList);

                }
            } catch (Exception exception) {
            }

            /*
             remove the processed files from the list
             */
            try {
                for (File f : processed) {
                    fileList.remove(f);
                }

            } catch (Exception exception) {
            }

        }

        /**
         * Files with a readable TIN header are added to the cache's TIN selection, or replace it
         * for a move drop, all in one call. Unreadable files are skipped, and the files used are
         * removed from the dropped list.
         */
        private void processRainFiles(List<File> fileList, int dropAction) {

            /*
             Add the dropped files with a readable TIN header to the TIN file
             selection, replacing or adding depending on the drop action.
             Processed files are removed from the dropped file list.
             */


            List<File> processed = new ArrayList();
            try {

                for (File f : fileList) {
                    try {
                        /*
                        verify that it's a rain file.
                        */
                        ITINMetaData tinHeader = TINFactory.readTINHeader(null, f.getCanonicalPath());
                        if (tinHeader != null) {
                            processed.add(f);
                        }

                    } catch (Exception exception) {
                        /*
                         * the file can't be read as a TIN file; skip it.
                         */
                    }
                }
                if (processed.size() > 0) {
                    TinGridSettingsAdjustmentHelper.modifySettingsForTinList(processed, dropAction == REPLACEIMAGE ? TinGridSettingsAdjustmentHelper.ActionType.replace : TinGridSettingsAdjustmentHelper.ActionType.add,
                            MapPanel.this._mapPanelSettings.getTinFileSelectionSettingsCache());

                }
            } catch (Exception exception) {
            }
            /*
             remove the processed files from the list
             */
            try {
                for (File f : processed) {
                    fileList.remove(f);
                }

            } catch (Exception exception) {
            }

        }

        /**
         * Reads the dragged files once per drag; later calls return the cached answer until reset
         * clears it. A read failure leaves the answer false.
         */
        private boolean isValidRainFile(Transferable t) {

            /*
             * checked once per drag: true if any dragged file has a readable
             * TIN header.
             */
            if (_validRainFile == null) {
                _validRainFile = false;
                try {

                    List<File> fileList;

                    fileList = (List)
                            t.getTransferData(DataFlavor.javaFileListFlavor);
                    for (File f : fileList) {
                        ITINMetaData tinHeader = TINFactory.readTINHeader(null, f.getCanonicalPath());
                        if (tinHeader != null) {
                            _validRainFile = true;
                            break;

                        }
                    }

                } catch (Exception e) {
                }
            }

            return _validRainFile;
        }

        /**
         * Provide and draw feedback on the screen for a drop of a rain file and
         * whether it would replace or add to the existing triangulated set of
         * points.
         *
         * @param e
         */
        private void giveFeedBack(DropTargetDragEvent e) {

            // A new label is built only when the drop action differs from the one last built for,
            // and only for valid TIN drags: "replace" for a move, "add" for a copy. It is drawn
            // into a translucent image, white behind bold 24-point black text. Each call
            // XOR-erases the old image at the last pointer position and XOR-draws the current one
            // at the pointer converted to panel coordinates. With an unchanged action, the same
            // label just follows the pointer.
            try {
                BufferedImage oldBi = _bi;
                if (e.getDropAction() != this._currentAction) {
                    _bi = null;
                    String text = null;
                    if (isValidRainFile(e.getTransferable())) {
                        _currentAction = e.getDropAction();
                        if (_currentAction == REPLACEIMAGE) {
                            text = "Replace current image";
                        } else if (_currentAction == ADDIMAGE) {
                            text = "Add images to current image";
                        }
                    }
                    if (text != null) {
                        Graphics2D g = (Graphics2D) MapPanel.this.getGraphics();
                        Font f = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 24);
                        Font oldFont = g.getFont();
                        g.setFont(f);
                        Rectangle2D rect = f.getStringBounds(text,
                                g.getFontMetrics().getFontRenderContext());
                        // The image matches the text bounds measured with the panel's font
                        // metrics; the panel graphics is only borrowed for that and then disposed.
                        _bi = g.getDeviceConfiguration().createCompatibleImage((int) rect.getWidth(), (int) rect.getHeight(), Transparency.TRANSLUCENT);
                        g.setFont(oldFont);
                        g.dispose();

                        g = (Graphics2D) _bi.getGraphics();
                        g.setFont(f);
                        g.setColor(new Color(255, 255, 255));
                        g.fillRect(0, 0, (int) rect.getWidth(), (int) rect.getHeight());
                        g.setColor(Color.black);
                        g.drawString(text, 0, (int) (rect.getHeight() - g.getFontMetrics().getMaxDescent()));
                        g.dispose();
                        // Centers the label horizontally on the pointer.
                        XOFF = -(int) rect.getWidth() / 2;
                    }
                }
                if ((oldBi != null) || (_bi != null)) {
                    Graphics g = MapPanel.this.getGraphics();
                    try {
                        g.setXORMode(Color.white);
                        if ((oldBi != null) && (_lastPoint != null)) {
                            g.drawImage(oldBi, _lastPoint.x + XOFF, _lastPoint.y + YOFF, null);

                        }
                        if ((_bi != null)) {
                            _lastPoint = MouseInfo.getPointerInfo().getLocation();
                            SwingUtilities.convertPointFromScreen(_lastPoint,
                                    MapPanel.this);

                            g.drawImage(_bi, _lastPoint.x + XOFF, _lastPoint.y + YOFF, null);
                        }
                    } finally {
                        g.dispose();
                    }

                }
            } catch (Exception exception) {
            }
        }

        /**
         * remove any existing feedback that is being given
         */
        private void reset() {
            // Erases the label by drawing it again in XOR at its last spot, then clears the drag
            // state. The state, including the cached validity, is cleared only when a label was
            // drawn.
            if ((_bi != null) && (_lastPoint != null)) {
                Graphics g = MapPanel.this.getGraphics();
                try {
                    g.setXORMode(Color.white);
                    g.drawImage(_bi, _lastPoint.x + XOFF, _lastPoint.y + YOFF, null);
                } finally {
                    g.dispose();
                }
                _bi = null;
                _lastPoint = null;
                _currentAction = 0;
                _validRainFile = null;
            }

        }
    }
}
