/*
 * Paints the annotations of a list of annotation files onto the map, passing them a shared cache
 * of text panes. The constructor fills that cache on the Swing event dispatch thread. Panes are
 * keyed by each active annotation's label size after translation through the coordinate info, so
 * labels of equal size share one pane. paint hands every active annotation the graphics, the
 * coordinate info, the black-and-white flag and the cache. The flag set by kill stops drawing
 * between annotations and keeps the paint from counting as completed.
 */
package org.gartarex.mpvtgui.maplayer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtannotation.util.AnnotationJTextPane;
import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.InvokeHelper;

public class AnnotationDraw implements IBackgroundPaintable, IBlackWhiteSwitchable {
    protected boolean                            _killDraw;
    protected boolean                            _enabled = true;
    protected boolean                            _paintCompleted;
    protected boolean                            _switchBlackWhite;
    protected final List<AnnotationFile>         _annotationFiles;
    protected final AnnotationCoordinateInfo     _annotationCoordinateInfo;
    /**
     * Filled once by the constructor and then handed to each annotation's draw; it is never
     * cleared here.
     */
    protected Map<String, JTextPane>             _cachedTextPanes;

    public AnnotationDraw(AnnotationCoordinateInfo annotationCoordinateInfo, List<AnnotationFile> annotationFiles) {
        _killDraw = false;
        _paintCompleted = false;
        _switchBlackWhite = false;
        _cachedTextPanes = new HashMap<String, JTextPane>();

        _annotationCoordinateInfo = annotationCoordinateInfo;
        _annotationFiles = annotationFiles;
        
        if (_annotationFiles != null) {
            // JTextPane is a Swing component, so it is built on the event dispatch thread; off
            // that thread the work goes to InvokeHelper.InvokeLaterButBlock.
            if (SwingUtilities.isEventDispatchThread()) {
                doTextPaneInEventThread();
            } else {
                InvokeHelper.InvokeLaterButBlock(new Runnable() {
                    @Override
                    public void run() {
                        doTextPaneInEventThread();
                    }
                });
            }
        }
    }
    
    private void doTextPaneInEventThread() {
        Point2D p1, p2;
        
        for (AnnotationFile annotationFile : _annotationFiles) {
            if (!annotationFile.isActive()) {
                continue;
            }

            // An invalid file is skipped only when it has a filename, so an invalid file with a
            // null filename is still processed; paint uses the same filter.
            if (!annotationFile.isValidFile() && (annotationFile.getFilename() != null)) {
                continue;
            }

            for (IAnnotationCustomizer annotation : annotationFile.getAnnotations()) {
                if (!annotation.isActive()) {
                    continue;
                }

                // The anchor and the anchor moved by the label rectangle size are both translated,
                // and the difference between the two corners gives the label's size in the
                // translated space.
                p1 = annotation.translateBasePoint(_annotationCoordinateInfo, annotation.getShape().getLabelAnchorPoint(), null);
                p2 = annotation.translateBasePoint(_annotationCoordinateInfo, new XYPoint(annotation.getShape().getLabelAnchorPoint().getX() + annotation.getShape().getLabelRectSize().getX(), annotation.getShape().getLabelAnchorPoint().getY() + annotation.getShape().getLabelRectSize().getY()), null);

                // Only labels with positive width and height get a pane. Example: corners (10.0,
                // 20.0) and (130.5, 60.0) give the key "120.500000 40.000000" and a pane sized 120
                // by 40, because the cast drops the fraction.
                if ((p2.getX() - p1.getX() > 0) && (p2.getY() - p1.getY() > 0)) {
                    String key = String.format("%.6f %.6f", p2.getX() - p1.getX(), p2.getY() - p1.getY());
                    // Labels whose sizes match to six decimals share the first pane made for that
                    // size.
                    if (!_cachedTextPanes.containsKey(key)) {
                        JTextPane jtp = new AnnotationJTextPane();
                        jtp.setSize((int) (p2.getX() - p1.getX()), (int) (p2.getY() - p1.getY()));
                        _cachedTextPanes.put(key, jtp);
                    }
                }
            }
        }
        
    }

    @Override
    public boolean kill(boolean killDraw) throws Exception {
        _killDraw = killDraw;
        return _killDraw;
    }

    @Override
    public boolean paintCompleted() {
        return _paintCompleted;
    }

    @Override
    public void setEnabled(boolean enable) {
        _enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }
    
    @Override
    public void paint(Graphics g) throws Exception {
        _paintCompleted = false;
        Graphics2D g2d = (Graphics2D) g.create();

        try {
            // A missing coordinate info, map scale or converter is an error; a null file list just
            // draws nothing.
            if(_annotationCoordinateInfo == null){
                throw new Exception("AnnotationsAbsoluteDraw annotion coordinate info cannot be undefined");
            }
            
            if (_annotationCoordinateInfo.getMapScale() == null) {
                throw new Exception("Mapscale is not defined.");
            }

            if (_annotationCoordinateInfo.getCoordConverter() == null) {
                throw new Exception("AnnotationsAbsoluteDraw coordinate converter (ICoordinateConverter) is not defined.");
            }
            
            if(_annotationFiles == null){
                return;
            }
            
            for (AnnotationFile annotationFile : _annotationFiles) {
                if (!annotationFile.isActive()) {
                    continue;
                }

                if (!annotationFile.isValidFile() && (annotationFile.getFilename() != null)) {
                    continue;
                }

                for (IAnnotationCustomizer annotation : annotationFile.getAnnotations()) {
                    try {
                        // This break leaves only the current file's annotation loop. Each later
                        // file hits the same check on its first annotation, so nothing more is
                        // drawn.
                        if (_killDraw) {
                            break;
                        }

                        if (!annotation.isActive()) {
                            continue;
                        }

                        annotation.draw(g2d, _annotationCoordinateInfo, _switchBlackWhite, _cachedTextPanes);
                    } catch (Exception ex) {
                        Logger.getLogger(this.toString()).log(Level.WARNING, "Annotation could not be drawn.", ex);
                    }
                }
            }
        } finally {
            if (!_killDraw) {
                _paintCompleted = true;
            }

            // The graphics copy is released on every exit, including when one of the checks above
            // throws.
            g2d.dispose();

            // Clearing the flag lets the next paint run fully unless kill is called again.
            _killDraw = false;
        }
    }

    @Override
    public boolean getBlackAndWhiteSwitched() {
        return _switchBlackWhite;
    }

    @Override
    public void setBlackAndWhiteSwitched(boolean switchBlackWhite) {
        _switchBlackWhite = switchBlackWhite;
    }
}
