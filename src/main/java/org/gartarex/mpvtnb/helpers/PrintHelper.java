/*
 * Prints a map session onto a single page: getOptimalPrintSize finds the screen rectangle covering
 * the session window, optionally widened to take in the legend window, and print maps that
 * rectangle linearly onto the page's imageable area. print walks the desktop's map frames from
 * last component to first, maps each frame's on-screen corners to page coordinates, and lets its
 * map panel paint into a sub-graphics of that size. The last frame printed supplies the settings
 * and background colour for the legend, which is drawn by a new LegendPanel with an optional
 * border.
 */
package org.gartarex.mpvtnb.helpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.gui.LegendPanel;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.topcomponents.LegendTopComponent;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.openide.windows.TopComponent;

/**
 * A Printable used to print a map session
 */
public class PrintHelper implements Printable {

    /**
     * Session window whose desktop map frames are printed; read on every print call.
     */
    ViewRainSessionTopComponent _viewRainSessionTopComponent;
    /**
     * Selects stretching to the whole imageable area instead of keeping the screen aspect ratio.
     */
    boolean _imageMode;

    /**
     * PrintHelper constructor - assumes viewRainSessionTopComponent is in a "printable condition"
     * @param viewRainSessionTopComponent The ViewRainSessionTopComponent to use for the print
     * @param imageMode When true the printed image takes up the entire page (no margins)
     */
    public PrintHelper(ViewRainSessionTopComponent viewRainSessionTopComponent, boolean imageMode) {
        super();
        _viewRainSessionTopComponent = viewRainSessionTopComponent;
        _imageMode = imageMode;
    }

    /**
     * @see Printable documentation
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Everything fits on one page, so only index 0 exists.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }

        // Screen-space corners of the region to print; every later page position is a linear map
        // from this rectangle.
        Point[] printSize = getOptimalPrintSize(_viewRainSessionTopComponent,
                WorkstationManager.getWorkstationManager().isPrintingIncludeLegend());

        Point screenP1 = printSize[0];
        Point screenP2 = printSize[1];

        // Both lookups can return null when no ancestor sits at (0, 0), hence the fallbacks below.
        Component viewRainTopComponentOuterContainer = getTopComponentOuterContainer(_viewRainSessionTopComponent);
        Component legendTopComponentOuterContainer = getTopComponentOuterContainer(LegendTopComponent.getDefault());

        if (viewRainTopComponentOuterContainer == null) {
            viewRainTopComponentOuterContainer = _viewRainSessionTopComponent;
        }
        if (legendTopComponentOuterContainer == null) {
            legendTopComponentOuterContainer = LegendTopComponent.getDefault();
        }

        // Width-to-height ratios of the screen region and of the page; comparing them decides
        // which page dimension is filled.
        double ratioScreenX2Y = (double) (screenP2.x - screenP1.x) / (double) (screenP2.y - screenP1.y);
        double ratioPrinterX2Y =  pageFormat.getImageableWidth() / pageFormat.getImageableHeight();

        double px1, px2, py1, py2, c;

        // Image mode fills the whole imageable area, so a region whose ratio differs from the page
        // is stretched unevenly.
        if (_imageMode) {
            px1 = pageFormat.getImageableX();
            px2 = pageFormat.getImageableWidth() + pageFormat.getImageableX();
            py1 = pageFormat.getImageableY();
            py2 = pageFormat.getImageableHeight() + pageFormat.getImageableY();
        }
        else if (ratioScreenX2Y / ratioPrinterX2Y >= 1) {
            // The screen region is relatively wider: use full imageable width and a centred band
            // of height H*rp/rs. E.g. a 600x800 area at (36,36) gives rp 0.75; with rs 2, c = 436
            // and the band runs from y 286 to 586, i.e. 600x300, ratio 2.
            px1 = pageFormat.getImageableX();
            px2 = pageFormat.getImageableWidth() + pageFormat.getImageableX();
            c = (2.0 * pageFormat.getImageableY() + pageFormat.getImageableHeight()) / 2.0;
            py1 = c - pageFormat.getImageableHeight() * ratioPrinterX2Y / (2.0 * ratioScreenX2Y);
            py2 = c + pageFormat.getImageableHeight() * ratioPrinterX2Y / (2.0 * ratioScreenX2Y);
        }
        else {
            // The screen region is relatively taller: use the full imageable height and a band of
            // width W*rs/rp (= H*rs), centred horizontally on the imageable midpoint c.
            py1 = pageFormat.getImageableY();
            py2 = pageFormat.getImageableHeight() + pageFormat.getImageableY();
            c = (2.0 * pageFormat.getImageableX() + pageFormat.getImageableWidth()) / 2.0;
            px1 = c - pageFormat.getImageableWidth() * ratioScreenX2Y / (2.0 * ratioPrinterX2Y);
            px2 = c + pageFormat.getImageableWidth() * ratioScreenX2Y / (2.0 * ratioPrinterX2Y);
        }

        // Desktop children; the loop below takes the highest index first, so the frame at index 0
        // is printed last.
        Component components[] = _viewRainSessionTopComponent.getDesktopPanel().getComponents();
        Rectangle tcBounds = viewRainTopComponentOuterContainer.getParent().getBounds();
        Rectangle clientBounds = _viewRainSessionTopComponent.getDesktopPanel().getBounds();

        // Track the most recently printed map panel; after the loop it is the index-0 frame, which
        // drives the legend settings and black-and-white test.
        Color topMapPanelBackground = Color.white;
        MapPanel topMapPanel = null;
        for (int i = components.length - 1; i >= 0; i--) { // print in "reverse z-order", from lowest to highest
            if (components[i] instanceof MapInternalFrame) {
                Rectangle mapFrameBounds = components[i].getBounds();
                // Frame edges as fractions of the desktop's size, measured from the desktop's
                // origin; e.g. a frame at x 100 wide 200 in an 800-wide desktop at x 0 gives rx1
                // 0.125 and rx2 0.375.
                double rx1 = (double) (mapFrameBounds.x - clientBounds.x) / (double) clientBounds.width;
                double rx2 = (double) (mapFrameBounds.x + mapFrameBounds.width - clientBounds.x) / (double) clientBounds.width;
                double ry1 = (double) (mapFrameBounds.y - clientBounds.y) / (double) clientBounds.height;
                double ry2 = (double) (mapFrameBounds.y + mapFrameBounds.height - clientBounds.y) / (double) clientBounds.height;
                // The fractions are scaled by the far right and bottom edges of the outer
                // container's parent bounds.
                Point pTemp1 = new Point((int) ((tcBounds.x + tcBounds.width) * rx1), (int) ((tcBounds.y + tcBounds.height) * ry1));
                Point pTemp2 = new Point((int) ((tcBounds.x + tcBounds.width) * rx2), (int) ((tcBounds.y + tcBounds.height) * ry2));
                // Converted relative to the session top component so they share the coordinate
                // space of screenP1/screenP2.
                SwingUtilities.convertPointToScreen(pTemp1, _viewRainSessionTopComponent);
                SwingUtilities.convertPointToScreen(pTemp2, _viewRainSessionTopComponent);
                // Linear map from screen to page: a point a quarter of the way across the screen
                // region lands a quarter of the way from px1 to px2; the result is truncated to
                // int.
                int x1 = (int) ((double) px1 + (double) (pTemp1.x - screenP1.x) * (double) (px2 - px1) / (double) (screenP2.x - screenP1.x));
                int y1 = (int) ((double) py1 + (double) (pTemp1.y - screenP1.y) * (double) (py2 - py1) / (double) (screenP2.y - screenP1.y));
                int x2 = (int) ((double) px1 + (double) (pTemp2.x - screenP1.x) * (double) (px2 - px1) / (double) (screenP2.x - screenP1.x));
                int y2 = (int) ((double) py1 + (double) (pTemp2.y - screenP1.y) * (double) (py2 - py1) / (double) (screenP2.y - screenP1.y));

                // The created graphics is translated to (x1, y1) and clipped to the frame's page
                // rectangle, so the panel paints from its own origin.
                Graphics gMap = graphics.create(x1, y1, x2 - x1, y2 - y1);
                MapPanel mapPanel = ((MapInternalFrame) (components[i])).getMapPanel();
                Rectangle rectSave = mapPanel.getBounds();
                // Resizing makes the panel lay itself out for the page rectangle; the finally
                // restores the on-screen bounds even if printing throws.
                mapPanel.setBounds(new Rectangle(0, 0, x2 - x1, y2 - y1));
                topMapPanelBackground = mapPanel.getMapPanelSettings().getMapWindowBackgroundColor();
                topMapPanel = mapPanel;
                try {
                    mapPanel.print(gMap);
                }
                finally {
                    mapPanel.setBounds(rectSave);
                }
            }
        }

        // The legend is printed only when at least one map frame was printed, since its settings
        // come from that panel.
        if (topMapPanel != null && WorkstationManager.getWorkstationManager().isPrintingIncludeLegend()) {
            // Same screen-to-page mapping as the map frames, but from the legend container's own
            // bounds converted relative to the legend component.
            tcBounds = legendTopComponentOuterContainer.getBounds();
            Point pTemp1 = new Point(tcBounds.x, tcBounds.y);
            Point pTemp2 = new Point(tcBounds.x + tcBounds.width, tcBounds.y + tcBounds.height);
            SwingUtilities.convertPointToScreen(pTemp1, LegendTopComponent.getDefault());
            SwingUtilities.convertPointToScreen(pTemp2, LegendTopComponent.getDefault());

            int x1 = (int) ((double) px1 + (double) (pTemp1.x - screenP1.x) * (double) (px2 - px1) / (double) (screenP2.x - screenP1.x));
            int y1 = (int) ((double) py1 + (double) (pTemp1.y - screenP1.y) * (double) (py2 - py1) / (double) (screenP2.y - screenP1.y));
            int x2 = (int) ((double) px1 + (double) (pTemp2.x - screenP1.x) * (double) (px2 - px1) / (double) (screenP2.x - screenP1.x));
            int y2 = (int) ((double) py1 + (double) (pTemp2.y - screenP1.y) * (double) (py2 - py1) / (double) (screenP2.y - screenP1.y));

            Graphics gLegend = graphics.create(x1, y1, x2 - x1, y2 - y1);
            try {
                // A new, non-double-buffered panel is used so the on-screen legend's size and
                // state are not touched.
                LegendPanel lp = new LegendPanel();
                lp.setDoubleBuffered(false);
                lp.setCommonSettings(topMapPanel.getMapPanelSettings());
                lp.setBounds(new Rectangle(0, 0, x2 - x1, y2 - y1));

                // Java's && binds tighter than ||, so this reads: always switch, or switch only
                // when the top map background is exactly black.
                if (WorkstationManager.getWorkstationManager().getPrintingSwitchBlackAndWhite() == IWorkstationManager.SwitchBlackAndWhite.yes || WorkstationManager.getWorkstationManager().getPrintingSwitchBlackAndWhite() == IWorkstationManager.SwitchBlackAndWhite.whenBackgroundIsBlack && topMapPanelBackground.getRGB() == Color.black.getRGB()) {
                    lp.setBlackAndWhiteSwitched(true);
                }

                lp.print(gLegend);

                // The border is drawn on a new graphics over the same rectangle, after the legend
                // content so it stays on top.
                if (WorkstationManager.getWorkstationManager().getPrintingBorderWidth() > 0) {
                    gLegend = graphics.create(x1, y1, x2 - x1, y2 - y1);
                    gLegend.setColor(WorkstationManager.getWorkstationManager().getPrintingBorderColor());
                    ((Graphics2D) gLegend).setStroke(new BasicStroke(WorkstationManager.getWorkstationManager().getPrintingBorderWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
                    gLegend.drawRect(0, 0, x2 - x1, y2 - y1);
                    gLegend.dispose();
                }
            }
            finally {
            }
        }

        // Reports page 0 as printed whether or not any map frame was found.
        return PAGE_EXISTS;
    }

    /**
     * Returns the top component topmost visible container
     */
    private static Component getTopComponentOuterContainer(TopComponent tc) {
        // Walks up from the parent until a container placed at (0, 0) in its own parent is found;
        // returns null if the chain ends without one.
        Component c = tc.getParent();
        while (c != null) {
            Rectangle r = c.getBounds();
            if (r.x == 0 && r.y == 0) {
                break;
            }
            c = c.getParent();
        }
        return c;
    }

    /**
     * Returns Point[] {upper-left (x, y), and lower-right coords}, given an instance of ViewRainSessionTopComponent. It handles the case where the legend panel is NOT
     * "docked" into the mainwindow along with the ViewRainSessionTopComponent.
     * @param viewRainSessionTopComponent The ViewRainSessionTopComponent
     * @param includeLegend When true the legend area is included in the returned bounds
     * @return Point[] {topLeftPoint, bottomRightPoint} in floating screen coordinates
     */
    public static Point[] getOptimalPrintSize(ViewRainSessionTopComponent viewRainSessionTopComponent, boolean includeLegend) {
        // Uses the same outer-container lookup and fallback as print, so both agree on the region.
        Component viewRainTopComponentOuterContainer = getTopComponentOuterContainer(viewRainSessionTopComponent);
        if (viewRainTopComponentOuterContainer == null) {
            viewRainTopComponentOuterContainer = viewRainSessionTopComponent;
        }
        // The outer container's parent bounds give the session area; its corners are converted
        // relative to the session top component.
        Rectangle tcRect = viewRainTopComponentOuterContainer.getParent().getBounds();
        Point screenP1 = new Point(tcRect.x, tcRect.y);
        Point screenP2 = new Point(tcRect.x + tcRect.width, tcRect.y + tcRect.height);
        SwingUtilities.convertPointToScreen(screenP1, viewRainSessionTopComponent);
        SwingUtilities.convertPointToScreen(screenP2, viewRainSessionTopComponent);

        // Union of the two rectangles: smallest top-left and largest bottom-right, so a legend
        // floating apart from the session window widens the region to include the gap between
        // them.
        if (includeLegend) {
            Component legendTopComponentOuterContainer = getTopComponentOuterContainer(LegendTopComponent.getDefault());
            if (legendTopComponentOuterContainer == null) {
                legendTopComponentOuterContainer = LegendTopComponent.getDefault();
            }
            tcRect = legendTopComponentOuterContainer.getBounds();
            Point p1a = new Point(tcRect.x, tcRect.y);
            Point p2a = new Point(tcRect.x + tcRect.width, tcRect.y + tcRect.height);
            SwingUtilities.convertPointToScreen(p1a, LegendTopComponent.getDefault());
            SwingUtilities.convertPointToScreen(p2a, LegendTopComponent.getDefault());

            screenP1.x = Math.min(screenP1.x, p1a.x);
            screenP1.y = Math.min(screenP1.y, p1a.y);
            screenP2.x = Math.max(screenP2.x, p2a.x);
            screenP2.y = Math.max(screenP2.y, p2a.y);
        }

        // Index 0 is the top-left corner and index 1 the bottom-right, as print expects.
        return new Point[] { screenP1, screenP2 };
    }

}
