// Replacement for the hec.map library type of the same name, written from its callers in this project.
package hec.map;

import java.awt.Dimension;

/**
 * World-to-screen scaling. A region (_regionExtents) is shown in a view rectangle of pixels
 * (_viewRect), centred on _origin, at a zoom factor (_zoom: 1 shows the whole region, smaller values
 * show less of it). computeScaling derives the pixels per world unit (_xscale, _yscale; _yscale is
 * negative because screen y grows downwards) and the world rectangle actually visible (_worldRect).
 * This class keeps one scale for both axes; subclasses may relax that.
 */
public class MapScale {
    protected WorldRect _regionExtents = new WorldRect();
    protected WorldRect _worldRect = new WorldRect();
    protected WorldPt _origin = new WorldPt();
    protected LocalRect _viewRect = new LocalRect();
    protected double _zoom = 1.0;
    /** ratio of the vertical to the horizontal scale; 1 for equal scales */
    protected double _aniso = 1.0;
    protected double _xscale = 1.0;
    protected double _yscale = -1.0;
    /** lookup tables of the easting of each pixel column and the northing of each pixel row (null: computed on each call) */
    protected double[] le = new double[0];
    protected double[] ln = new double[0];

    public MapScale() {
    }

    public MapScale(MapScale other) {
        _regionExtents = new WorldRect(other._regionExtents);
        _worldRect = new WorldRect(other._worldRect);
        _origin = new WorldPt(other._origin);
        _viewRect = new LocalRect(other._viewRect);
        _zoom = other._zoom;
        _aniso = other._aniso;
        _xscale = other._xscale;
        _yscale = other._yscale;
        le = other.le == null ? null : other.le.clone();
        ln = other.ln == null ? null : other.ln.clone();
    }

    /** Recomputes the scales and the visible world rectangle; false when some input is invalid. */
    public boolean computeScaling() {
        if (!_regionExtents.isValid() || !_origin.isValid() || !_viewRect.isValid() || _zoom < 1.e-9) {
            return false;
        }
        double w = _regionExtents.width() * _zoom;
        double h = _regionExtents.height() * _zoom;
        // one scale for both axes: the smaller one, so the whole zoomed region fits in the view
        double scl = Math.min(_viewRect.width() / w, _viewRect.height() / h);
        _xscale = scl;
        _yscale = -scl;
        w = _viewRect.width() / scl;
        h = _viewRect.height() / scl;
        _worldRect.w = _origin.e - w / 2;
        _worldRect.e = _worldRect.w + w;
        _worldRect.n = _origin.n + h / 2;
        _worldRect.s = _worldRect.n - h;
        if (le != null) {
            le = new double[_viewRect.width() + 1];
            for (int i = 0; i < le.length; i++) {
                le[i] = _worldRect.w + i / _xscale;
            }
        }
        if (ln != null) {
            ln = new double[_viewRect.height() + 1];
            for (int i = 0; i < ln.length; i++) {
                ln[i] = _worldRect.n + i / _yscale;
            }
        }
        return true;
    }

    /** Zooms so that the pixel rectangle rc fills the view; false when the view is invalid. */
    public boolean zoomIn(LocalRect rc) {
        if (!_viewRect.isValid() || rc.width() <= 0 || rc.height() <= 0) {
            return false;
        }
        double factor = Math.max((double) rc.width() / _viewRect.width(), (double) rc.height() / _viewRect.height());
        _origin.e = x2e((rc.l + rc.r) / 2);
        _origin.n = y2n((rc.t + rc.b) / 2);
        _zoom = Math.max(_zoom * factor, 1.e-5);
        computeScaling();
        return true;
    }

    public int e2x(double e) {
        return (int) Math.round(_viewRect.l + (e - _worldRect.w) * _xscale);
    }

    public int n2y(double n) {
        return (int) Math.round(_viewRect.t + (n - _worldRect.n) * _yscale);
    }

    public double x2e(int x) {
        int i = x - _viewRect.l;
        if (le != null && i >= 0 && i < le.length) {
            return le[i];
        }
        return _worldRect.w + i / _xscale;
    }

    public double y2n(int y) {
        int i = y - _viewRect.t;
        if (ln != null && i >= 0 && i < ln.length) {
            return ln[i];
        }
        return _worldRect.n + i / _yscale;
    }

    public void setOrigin(WorldPt origin) {
        _origin = new WorldPt(origin);
        computeScaling();
    }

    public void setRegionExtents(WorldRect extents) {
        _regionExtents = new WorldRect(extents);
        computeScaling();
    }

    public void setViewRect(LocalRect rc) {
        _viewRect = new LocalRect(rc);
        computeScaling();
    }

    public void setViewRect(Dimension size) {
        setViewRect(new LocalRect(0, 0, size.width, size.height));
    }

    public void setZoom(double zoom) {
        _zoom = zoom;
        computeScaling();
    }

    public WorldRect getWorldRect() {
        return _worldRect;
    }
}
