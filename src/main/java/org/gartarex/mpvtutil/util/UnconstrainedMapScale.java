package org.gartarex.mpvtutil.util;

import hec.map.LocalRect;
import hec.map.MapScale;

/**
 * The HEC MapScale class constrains the ratio between the horizontal
 * and vertical scales. This subclass disables the constraint.
 *
 */
public class UnconstrainedMapScale extends MapScale {

	/**
	 * Default constructor
	 */
	public UnconstrainedMapScale() {
		super();
		// Nulled after super() so that whatever the parent constructor put there is replaced.
		le = null;
		ln = null;
	}

	/**
	 * Suggested copy constructor
	 * @param scl
	 */
	public UnconstrainedMapScale(UnconstrainedMapScale scl) {
		super(scl);
		// This also replaces the values copied from scl.
		le = null;
		ln = null;
	}

	/**
	 * Recompute view-related coefficients of object. Basically, we have a world rectangle
	 * the size of the object to be drawn (a polyline, for example) and we need to make it
	 * fit a view rectangle on the screen in units of pixels. The aspect ratio of the image
	 * is preserved. The resulting scale is remembered in xscale and yscale.
	 * @return true if successful, false if zoomLevel, origin, or view rectangle invalid.
	 */
	@Override
	public boolean computeScaling() {
		if (!_regionExtents.isValid() ) {
			return false;
		}
		if ( !_origin.isValid() ) {
			return false;
		}
		if ( !_viewRect.isValid() ) {
			return false;
		}
		// Zoom must be positive so that w and h below are not zero.
		if (_zoom < 1.e-9) {
			return false;
		}

		double w = _regionExtents.width() * _zoom;	// world width at current zoom
		double h = _regionExtents.height() * _zoom;	// world height at current zoom
		// below is the ratio between number of pixels and number of
		// world units (inches, feet, meters, degrees, etc), which is
		// the same definition of scale as for a map.
		double xscl = _viewRect.width() / w;
		double yscl = _viewRect.height() / h;
		// keep the x/y scale ratio equal to the anisotropy factor
				if (yscl > xscl * _aniso) {
					yscl = xscl * _aniso;
				} else {
			xscl = yscl / _aniso;
		}
		// Compute the exact width and height of the current view.
		// The size is the size of the view port, translated to world units
		// using the just computed scale.
		w = _viewRect.width() / xscl;
		h = _viewRect.height() / yscl;
		_xscale = xscl;
		// Stored negated, so y runs opposite to n.
		_yscale = -yscl;	// next line: computing an "e" and and "n"
		// The world rectangle is centered on the origin. Continuing the example with origin (0,0),
		// w is about 133.3, giving e from -66.7 to 66.7, n of 50 and s of -50.
		_worldRect.w = _origin.e - w / 2;
		_worldRect.e = _worldRect.w + w;
		_worldRect.n = _origin.n + h / 2;
		_worldRect.s = _worldRect.n - h;

		return true;
	}	// end computeScaling method

	/**
	 * Modify linear scaling factor by the specified multiplication factor.
	 * @param factor = 0.1 for zooming in by a factor of 10
	 */
	public void zoomByFactor(double factor) {
		// The factor is floored at 0.1 and the zoom at 1e-5; there is no upper bound.
		if (factor < 0.1) {
			factor = 0.1; // smallest we allow
		}
		double zm = _zoom * factor;
		if (zm < 1.e-5) {
			zm = 1.e-5;
		}
		_zoom = zm;
		computeScaling();
	}

	/**
	 * Zoom in to the specified rectangular region in the view rectangle, which should
	 * be a small tracking rectangle drawn by a zoom-in rubber band. The tracking rectangle
	 * need not be the same shape as the view rectangle. The aspect ratio of the view
	 * rectangle will be preserved.
	 * @param rc is rectangular region in view rectangle, viewRect, to zoom to.
	 * @return false if current viewRect invalid
	 */
	@Override
	public boolean zoomIn(LocalRect rc) {
		if (!_viewRect.isValid()) {
			return false;
		}
		int top = rc.t;
		int bottom = rc.b;
		int left = rc.l;
		int right = rc.r;
		double factor = (double) rc.width() / _viewRect.width();
		double yfactor = (double) rc.height() / _viewRect.height();
		// The larger ratio wins so the whole rectangle stays in view, e.g. view 800x600 and rc
		// 200x100 give 0.25.
		if (factor < yfactor) {
			factor = yfactor;
		}

		// view coords of new origin are at center of rectangle rc
		int x = (rc.l + rc.r) / 2;
		int y = (rc.t + rc.b) / 2;

		// x2e and y2n use the current scaling, so the new origin must be computed before _zoom and
		// computeScaling change it. Integer division rounds the center down.
		_origin.e = x2e(x);
		_origin.n = y2n(y);

		double zm = _zoom * factor;
		if (zm < 1.e-5) {
			zm = 1.e-5; // prevent excessive zoom in
		}
		_zoom = zm;
		computeScaling();
		return true;

	}	// end zoomIn method
}
