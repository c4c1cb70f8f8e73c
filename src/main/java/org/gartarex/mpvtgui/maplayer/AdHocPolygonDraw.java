/*
 * Draws one closed polygon outline on the map from a list of latitude/longitude points, as a
 * background-paintable layer. Each point goes through the coordinate converter into x/y, then
 * through the map scale into pixel positions. The outline is drawn in the set color, in XOR mode
 * if asked and with a wider stroke if asked. The kill, enabled and black-and-white flags are plain
 * fields that callers set between paints; paint reads them and clears the kill flag when it ends.
 */
package org.gartarex.mpvtgui.maplayer;

import hec.map.MapScale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.PrefsHelper;

public class AdHocPolygonDraw implements IBackgroundPaintable, IBlackWhiteSwitchable {
    /**
     * Set through kill. If it is still set when paint ends, the paint is not marked completed, and
     * paint then clears it for the next paint.
     */
    protected boolean                  _killDraw;
    protected boolean                  _enabled           = true;
    protected boolean                  _switchBlackWhite  = false;
    protected boolean                  _paintCompleted    = false;
    protected MapScale                 _mapScale          = null;
    protected ICoordinateConversion    _cc;
    protected List<ILatLonPoint>       _points;
    protected Color                    _color;
    protected int                      _lineWidth;
    protected boolean                  _xorLine;

    public AdHocPolygonDraw(MapScale mapScale, ICoordinateConversion coordinateConverter, List<ILatLonPoint> points, Color color, int lineWidth, boolean xorLine) {
        _killDraw = false;

        _mapScale = mapScale;
        _cc = coordinateConverter;
        _points = points;
        _color = color;
        _lineWidth = lineWidth;
        _xorLine = xorLine;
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
    public boolean getBlackAndWhiteSwitched() {
        return _switchBlackWhite;
    }

    @Override
    public void setBlackAndWhiteSwitched(boolean switchBlackWhite) {
        _switchBlackWhite = switchBlackWhite;
    }

    @Override
    public void paint(Graphics g) throws Exception {
        _paintCompleted = false;
        // Works on a copy of the graphics, so the XOR mode and stroke set below do not leak into
        // the caller's context.
        Graphics2D g2d = (Graphics2D) g.create();

        try {
            if (_mapScale == null) {
                return;
            }
            
            if (_points == null) {
                return;
            }

            Rectangle r = g2d.getClipBounds();
            if (r == null) {
                r = g2d.getDeviceConfiguration().getBounds();
            }

            Color color = _color;
            if (_switchBlackWhite) {
                color = PrefsHelper.switchBlackAndWhite(color, false);
            }

            // In XOR mode, drawing the same outline twice in the same color brings back the pixels
            // beneath; plain color painting does not.
            if (_xorLine) {
                g2d.setXORMode(color);
            } else {
                g2d.setColor(color);
            }

            // A width of 0 or 1 keeps the copy's default stroke.
            if (_lineWidth > 1) {
                g2d.setStroke(new BasicStroke(_lineWidth));
            }

            int x[] = new int[_points.size()];
            int y[] = new int[_points.size()];
            // Each point needs both steps: getXY maps the lat/lon point into the converter's x/y
            // space, and e2x and n2y turn that x and y into pixel positions.
            for (int i = 0; i < _points.size(); i++) {
                IXYPoint p = _points.get(i).getXY(_cc);
                x[i] = _mapScale.e2x(p.getX());
                y[i] = _mapScale.n2y(p.getY());
            }

            // drawPolygon closes the shape by joining the last point back to the first.
            g2d.drawPolygon(x, y, x.length);

            g2d.dispose();
            g2d = null;
        } finally {
            if (!_killDraw) {
                _paintCompleted = true;
            }

            _killDraw = false;
        }
    }
}
