package org.gartarex.mpvtgui.imageeditors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaint;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.primitives.Util;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.UnconstrainedMapScale;

/**
 * Provides support for the translation, rotatation, and scaling of a
 * base image.  An image transformer is initialized with a base image to
 * be transformed, a mouse-centered, regular, point-by-point
 * translation, rotation, scaling series is applied to that image, and
 * a new image is generated from the base image after each translation,
 * rotation, or scaling event.
 */
public class ImageTranslationRotationScalingEditor extends ImageEditorBase {

    private Point _initialImageRotationAndScalingCenterPoint;
    private final AffineTransform _transformTranslate = new AffineTransform();
    private final AffineTransform _transformRotate = new AffineTransform();
    private final AffineTransform _transformScale = new AffineTransform();

    private ImageEditMode _currentMode = ImageEditMode.rotate;
    private ImageEditMode _lastMode = ImageEditMode.translate;
    private double _currentRotationInRads = 0;
    private XYPoint _rotationTranslationAnchorPoint = null;
    private XYPoint _currentPoint = new XYPoint();
    private double _scalingFactorX = 1.0;
    private double _scalingFactorY = 1.0;
    private int _scalingAnchorDistX;
    private int _scalingAnchorDistY;

    private boolean _initialized = false;
    private boolean _ignoreInit = false;
    /** Constructor.  Creates a fully instantiated object ready for use. */
    ImageTranslationRotationScalingEditor(IBackgroundPaint painter, ImageEditMode initialMode) {
        super(painter);
        _currentMode = initialMode;
    }
    /** Initializes instance and assigns current mode. */
    public boolean initialize() {
        if (_ignoreInit) {
            return false;
        }
        return initialize(_currentMode);
    }
    /**
     * Assigns a new edit mode and initializes around the center of the
     * master paint buffer.
     */
    public boolean initialize(ImageEditMode newMode) {
        if (_ignoreInit) {
            return false;
        }
        _initialized = false;
        // Needs a master buffer and a non-empty paint sequence. Otherwise nothing is reset and
        // false is returned. The center uses integer halves: 801x600 gives (400,300).
        if (_painter.getMasterPaintBuffer() != null &&
            _painter.getComponentsToPaintSequence() != null &&
            _painter.getComponentsToPaintSequence().size() > 0) {
            // used as anchor point when computing mouse driven
            // rotaions, translations, and scaling
            initialize(
                new Point(_painter.getMasterPaintBuffer().getWidth()/2,
                    _painter.getMasterPaintBuffer().getHeight()/2),newMode);
            _initialized = true;
        }
        return _initialized;
    }
    /**
     * Enables resetting center point passed down to us relative to new
     * edit mode.
     */
    public final boolean initialize(
        Point initialImageRotationAndScalingPoint, ImageEditMode newMode)
    {
        if (_ignoreInit) {
            return false;
        }
        try {
            // let parent initialize edit buffers
            super.initialize();
            // Copied so later changes to the caller's Point do not move the anchor.
            _initialImageRotationAndScalingCenterPoint =
                new Point(initialImageRotationAndScalingPoint);
            _currentMode = newMode;
            _transformTranslate.setToIdentity();
            _transformRotate.setToIdentity();
            _transformScale.setToIdentity();
            // The last mode is the other of rotate and translate, so toggleMode from scale has
            // somewhere to return to.
            _lastMode = (_currentMode == ImageEditMode.rotate) ?
                ImageEditMode.translate : ImageEditMode.rotate;
            _currentRotationInRads = 0;
            _rotationTranslationAnchorPoint = null;
            _scalingFactorX = 1.0;
            _scalingFactorY = 1.0;
            // changing objects being edited, so signal change
            _propertyChangeHandler.firePropertyChange(
                IMAGETRANSFORMMODIFIED,null,null);
            _initialized = true;
        } catch (Exception e) {
            // Fails only with assertions enabled; otherwise the method just returns false.
            assert false;
            _initialized = false;
        }
        return _initialized;
    }
    /**
     * Called when editing begins; initializes first if that has not
     * been done yet.
     */
    public boolean beginEdit() {
        if (!_initialized) {
            initialize();
        }
        return super.beginEdit();
    }
    /**
     * Called when editing completes on this object.  Resets all
     * transformations before ending the edit.
     */
    public boolean endEdit() {
        // note that the finally clause will always be executed prior
        // to returning
        try {
            // Set before the _inEdit check so the early return also goes through finally.
            _ignoreInit = true;
            if (!_inEdit) {
                return false;
            }
            _transformTranslate.setToIdentity();
            _transformRotate.setToIdentity();
            _transformScale.setToIdentity();
            _rotationTranslationAnchorPoint = null;
            _currentRotationInRads = 0;
            _scalingFactorX = 1.0;
            _scalingFactorY = 1.0;
            // changing objects being edited, so signal change
            _propertyChangeHandler.firePropertyChange(
                IMAGETRANSFORMMODIFIED,null,null);
            return super.endEdit();
        } finally {
            _ignoreInit = false;
        }
    }
    /** True if this object can handle the indicated image edit mode. */
    public boolean canHandleImageMode(ImageEditMode imageEditMode) {
        return imageEditMode == ImageEditMode.rotate ||
            imageEditMode == ImageEditMode.scale ||
            imageEditMode == ImageEditMode.translate;
    }
    /** Returns the current rotation in radians */
    public double getRotationInRadians() {
        return _currentRotationInRads;
    }
    /** Returns the current rotation in degrees */
    public double getRotationInDegrees() {
        return _currentRotationInRads*180/Math.PI;
    }
    /** Returns the current rotation anchor point */
    public Point getRotationAnchorPoint() {
        return new Point(_initialImageRotationAndScalingCenterPoint);
    }
    /** Returns the current scaling anchor point */
    public Point getScalingAnchorPoint() {
        return new Point(_initialImageRotationAndScalingCenterPoint);
    }
    /** Returns the current translation in pixels */
    public Point getTranslation() {
        // Casts truncate toward zero.
        return new Point((int) _transformTranslate.getTranslateX(),
            (int) _transformTranslate.getTranslateY());
    }
    /**
     * Converts the raw pixel shift to map units using the supplied map
     * scale.  If round is true, the result is truncated to a number of
     * decimals that depends on its magnitude.
     */
    public Point2D getTranslationInMapUnits(UnconstrainedMapScale mapScale, boolean round) {
        Point translation = getTranslation();
        Dimension sz = getImageSize();
        // Both ends are converted from the image center, so any offset in the pixel to map mapping
        // cancels and only the shift remains.
        double dx =
            mapScale.x2e((sz.width/2)+translation.x)-
            mapScale.x2e((sz.width/2));
        double dy =
            mapScale.y2n((sz.height/2)+translation.y)-
            mapScale.y2n((sz.height/2));
        if (round) {
            // The decimals kept shrink as the magnitude grows. 123.4 gives log10 about 2.09, so
            // 4-2 = 2 decimals. 0.05 gives (int)-1.3 = -1, so 5 decimals. A zero maximum uses 3. A
            // negative maximum makes log10 NaN, which casts to 0, so 4 decimals.
            int decimals = (Math.max(dx, dy) == 0) ? 3 :
                Math.max(0, 4 - (int) Math.log10(Math.max(dx, dy)));
            // The cast to long truncates toward zero rather than rounding.
            dx = (long) (dx*Math.pow(10, decimals))/Math.pow(10, decimals);
            dy = (long) (dy*Math.pow(10, decimals))/Math.pow(10, decimals);
        }
        return new Point2D.Double(dx, dy);
    }
    /** Returns the current scaling factor */
    public double getScalingFactorX() {
        return _scalingFactorX;
    }
    /** Returns the current scaling factor */
    public double getScalingFactorY() {
        return _scalingFactorY;
    }
    /** Toggles the current edit mode */
    public ImageEditMode toggleMode() {
        if (_currentMode == ImageEditMode.translate) {
            setCurrentMode(ImageEditMode.rotate);
        } else if (_currentMode == ImageEditMode.rotate) {
            setCurrentMode(ImageEditMode.translate);
        } else {
            // From scale, this returns to whichever mode preceded it.
            setCurrentMode(_lastMode);
        }
        return _currentMode;
    }
    /** Sets the current edit mode, remembering the previous one. */
    public void setCurrentMode(ImageEditMode newMode) {
        if (_currentMode != newMode) {
            _lastMode = _currentMode;
            _currentMode = newMode;
            // Clearing the anchor makes the first point in the new mode only set a new anchor.
            _rotationTranslationAnchorPoint = null;
        }
    }
    /** Returns the current edit mode */
    public ImageEditMode getCurrentMode() {
        return _currentMode;
    }
    /**
     * Shifts, rotates, and scales the base image onto the master paint
     * buffer and returns the resultant image to the caller.
     */
    public BufferedImage getImage(double rotationInRads, int translateX,
        int translateY, double scale)
    {
        assert(_initialized);
        try {
            // While set, any initialize call returns false, such as one made from a handler of the
            // change fired here. This stops a reset in the middle of the update. finally clears it
            // on every exit.
            _ignoreInit = true;
            // Sets every transform absolutely rather than adding to the current one. The null
            // anchor makes the next pointer event start fresh.
            _currentRotationInRads = rotationInRads;
            _scalingFactorX  = scale;
            _scalingFactorY  = scale;
            // remove any previous affine transformations
            _transformRotate.setToIdentity();
            _transformScale.setToIdentity();
            _transformTranslate.setToIdentity();
            _rotationTranslationAnchorPoint = null;
            // add new affine transformations to their respective
            // transform buffers as follows:
            // (a) specified rotation
            _transformRotate.rotate(_currentRotationInRads,
                _initialImageRotationAndScalingCenterPoint.getX(),
                _initialImageRotationAndScalingCenterPoint.getY());
            // (b) scale
            _transformScale.translate(
                (1-_scalingFactorX)*_initialImageRotationAndScalingCenterPoint.x,
                (1-_scalingFactorY)*_initialImageRotationAndScalingCenterPoint.y);
            _transformScale.scale(scale, scale);
            // (c) translation
            _transformTranslate.translate(translateX, translateY);
            // paint image to result buffer
            Graphics2D g = _resultantImage.createGraphics();
            BufferedImage biBase = _painter.getMasterPaintBuffer();
            // The master buffer is redrawn first so no earlier frame is left under the new image.
            g.drawImage(biBase,0,0,null);
            AffineTransform t = new AffineTransform();
            // concatenation order: translate, rotate, scale
            t.concatenate(_transformTranslate);
            t.concatenate(_transformRotate);
            t.concatenate(_transformScale);
            g.setTransform(t);
            g.drawImage(_baseImage,0,0,null);
            g.dispose();
            // changing objects being edited, so signal change
            _propertyChangeHandler.firePropertyChange(
                IMAGETRANSFORMMODIFIED,null,null);
            return _resultantImage;
        } finally {
            _ignoreInit = false;
        }
    }
    /**
     * Shifts, rotates, and scales the base image onto the master paint
     * buffer and returns the resultant image to the caller.
     */
    public BufferedImage getImage(Point p) {
        assert(_initialized);
        try {
            _ignoreInit = true;
            XYPoint centerPoint = new XYPoint(_initialImageRotationAndScalingCenterPoint.x,
                _initialImageRotationAndScalingCenterPoint.y);
            if (p != null) {
                // _rotationTranslationAnchorPoint containes previous
                // rotation or translation point (depending on current
                // edit mode).
                // _currentPoint now contains the new rotation or
                // translation point
                _currentPoint.setX(p.x);
                _currentPoint.setY(p.y);
                // A null anchor means a mode change, reset or first event. This point only records
                // the anchor and sizes the scaling box. The increment computed from it is zero, so
                // the image does not jump.
                if (_rotationTranslationAnchorPoint == null) {
                    _rotationTranslationAnchorPoint = new XYPoint(p.x,p.y);
                    // The anchor box is at least 25 pixels each way. Clicking near the center then
                    // cannot make the scaling divisor zero or tiny.
                    _scalingAnchorDistX = Math.max(25,
                        Math.abs(_initialImageRotationAndScalingCenterPoint.x-p.x));
                    _scalingAnchorDistY = Math.max(25,
                        Math.abs(_initialImageRotationAndScalingCenterPoint.y-p.y));
                    // maintain spect ratio
                    double yxRatio = (double) _painter.getMasterPaintBuffer().getHeight()/_painter.getMasterPaintBuffer().getWidth();
                    // Stretch one side so the box has the buffer's shape. For example, with an
                    // 800x600 buffer (ratio 0.75) and a first point 100 right and 30 down,
                    // distX=100 and distY=30. 100 is not below 30/0.75=40, so distY becomes 75 and
                    // the box is 200x150.
                    if (_scalingAnchorDistX < _scalingAnchorDistY/yxRatio) {
                        _scalingAnchorDistX = (int) (_scalingAnchorDistY/yxRatio);
                    } else {
                        _scalingAnchorDistY = (int) (_scalingAnchorDistX*yxRatio);
                    }
                    // Divide the box by the current factor so that scaling continues from the
                    // factor already applied instead of restarting at 1. At least 1 pixel, so a
                    // factor larger than the box never makes the divisor zero.
                    if (_scalingFactorX > 0 && _scalingFactorY > 0) {
                        _scalingAnchorDistX = Math.max(1, (int) (_scalingAnchorDistX/_scalingFactorX));
                        _scalingAnchorDistY = Math.max(1, (int) (_scalingAnchorDistY/_scalingFactorY));
                    }
                }
                if (_currentMode == ImageEditMode.rotate) {
                    // distance moved since the previous point
                    double magnitude =  Math.sqrt(
                        (_currentPoint.getX()-_rotationTranslationAnchorPoint.getX())*
                        (_currentPoint.getX()-_rotationTranslationAnchorPoint.getX())+
                        (_currentPoint.getY()-_rotationTranslationAnchorPoint.getY())
                        *(_currentPoint.getY()-_rotationTranslationAnchorPoint.getY()));
                    // determine direction to rotate to (+1 or -1)
                    double direction = Math.copySign(1,
                        Util.ccWise(
                            centerPoint,_rotationTranslationAnchorPoint,_currentPoint));
                    // incremental rotation of one degree per pixel moved
                    _currentRotationInRads +=
                        direction*magnitude*(Math.PI)/(180);
                    // remove any previous affine transformations
                    _transformRotate.setToIdentity();
                    _transformRotate.rotate(_currentRotationInRads,
                        centerPoint.getX(),centerPoint.getY());
                } else if (_currentMode == ImageEditMode.translate) {
                    // got a new position, so translate
                    double dx =
                        _transformTranslate.getTranslateX()+
                        _currentPoint.getX()
                        -_rotationTranslationAnchorPoint.getX();
                    double dy =
                        _transformTranslate.getTranslateY()+
                        _currentPoint.getY()
                        -_rotationTranslationAnchorPoint.getY();
                    _transformTranslate.setToIdentity();
                    _transformTranslate.translate(dx,dy);
                } else if (_currentMode == ImageEditMode.scale) {
                    // The factor is the pointer's distance from the center over the anchor box
                    // half-size. With distX=100, a pointer 200 pixels from the center gives 2.0.
                    _scalingFactorX =
                        (double) Math.abs(p.x-_initialImageRotationAndScalingCenterPoint.x)/_scalingAnchorDistX;
                    _scalingFactorY =
                        (double) Math.abs(p.y-_initialImageRotationAndScalingCenterPoint.y)/_scalingAnchorDistY;
                    // maintain spect ratio
                    _scalingFactorX = Math.max(_scalingFactorX, _scalingFactorY);
                    _scalingFactorY = Math.max(_scalingFactorX, _scalingFactorY);
                    // remove any previous affine transformations
                    _transformScale.setToIdentity();
                    // Translating by (1-s)*c before scaling by s keeps the center fixed. With s=2
                    // and c=400, 400*2-400 = 400.
                    _transformScale.translate(
                        (1-_scalingFactorX)*_initialImageRotationAndScalingCenterPoint.x,
                        (1-_scalingFactorY)*_initialImageRotationAndScalingCenterPoint.y);
                    _transformScale.scale(_scalingFactorX, _scalingFactorY);
                }
                // Swap so the point just handled becomes the anchor for the next call, and each
                // call applies only the movement since the previous one. The old anchor object is
                // reused as the scratch current point.
                XYPoint tp = _currentPoint;
                _currentPoint = _rotationTranslationAnchorPoint;
                _rotationTranslationAnchorPoint = tp;
            }
            // paint image to result buffer
            Graphics2D g = _resultantImage.createGraphics();
            BufferedImage biBase = _painter.getMasterPaintBuffer();
            g.drawImage(biBase,0,0,null);
            AffineTransform t = new AffineTransform();
            // concatenation order: translate, rotate, scale
            t.concatenate(_transformTranslate);
            t.concatenate(_transformRotate);
            t.concatenate(_transformScale);
            g.setTransform(t);
            g.drawImage(_baseImage,0,0,null);
            // XOR mode keeps the outline visible over any pixels. The first box is drawn under the
            // edit transform, so it shows the scaled box. The second is drawn untransformed, at
            // the original anchor box.
            if (_currentMode == ImageEditMode.scale) {
                g.setXORMode(Color.black);
                g.drawRect(_initialImageRotationAndScalingCenterPoint.x-_scalingAnchorDistX,
                    _initialImageRotationAndScalingCenterPoint.y-_scalingAnchorDistY,
                    _scalingAnchorDistX*2,_scalingAnchorDistY*2);
                g.setTransform(new AffineTransform());
                g.drawRect(_initialImageRotationAndScalingCenterPoint.x-_scalingAnchorDistX,
                    _initialImageRotationAndScalingCenterPoint.y-_scalingAnchorDistY,
                    _scalingAnchorDistX*2,_scalingAnchorDistY*2);
            }
            g.dispose();
            // changing objects being edited, so signal change
            _propertyChangeHandler.firePropertyChange(
                IMAGETRANSFORMMODIFIED,null,null);
            return _resultantImage;
        } finally {
            _ignoreInit = false;
        }
    }
    /**
     * After user has completed manipulating images, resulting
     * rotation gets applied to actual TIN being displayed.
     * Returns true if the rotation was non-zero, else returns false.
     */
    public boolean rotateActualTin(
        TinEditor tinEditor,
        UnconstrainedMapScale mapScale,
        ICoordinateConversion cc)
    {
        assert(_initialized);
        try {
            _ignoreInit = true;
            // AWT's y axis grows downward, so the screen angle is negated for the map plane.
            // Rotations within 1e-6 rad count as none, and so does NaN.
            double rad = (-1)*getRotationInRadians();
            if (!(Math.abs(rad) > 1e-6)) {
                return false;
            }
            Point rotCenter = getRotationAnchorPoint();
            double x = mapScale.x2e(rotCenter.x);
            double y = mapScale.y2n(rotCenter.y);
            tinEditor.rotateTinOnXYPlane(x, y, rad,
                TinEditor.RotationUnits.radians, cc);
            return true;
        } finally {
            _ignoreInit = false;
        }
    }
    /**
     * After user has completed manipulating images, resulting scaling get
     * applied to actual TIN being displayed.
     * Returns true if the scaling was non-zero, else returns false.
     */
    public boolean scaleActualTin(
        TinEditor tinEditor,
        UnconstrainedMapScale mapScale,
        ICoordinateConversion cc)
    {
        assert(_initialized);
        try {
            _ignoreInit = true;
            // X and Y factors are always assigned the same value, so checking X covers both.
            if (!(Math.abs(getScalingFactorX()-1.0) > 1e-6)) {
                return false;
            }
            double sx = getScalingFactorX();
            double sy = getScalingFactorY();
            Point p = getScalingAnchorPoint();
            double cx = mapScale.x2e(p.x);
            double cy = mapScale.y2n(p.y);
            tinEditor.scaleTinOnXYPlane(cx, cy, sx, sy, cc);
            return true;
        } finally {
            _ignoreInit = false;
        }
    }
    /**
     * After user has completed manipulating image, resulting
     * translation gets applied to actual TIN being displayed.
     * Returns true if the translation was non-zero, else returns
     * false.
     */
    public boolean translateActualTin(
        TinEditor tinEditor,
        UnconstrainedMapScale mapScale,
        ICoordinateConversion cc)
    {
        assert(_initialized);
        try {
            _ignoreInit = true;
            Point translation = getTranslation();
            // The translation is integral, so this means both components are zero.
            if (!(Math.abs(translation.x) > 1e-6) &&
                !(Math.abs(translation.y) > 1e-6))
            {
                return false;
            }
            Dimension sz = getImageSize();
            // The difference of two converted points is used, so any offset in the mapping
            // cancels.
            double x1 = mapScale.x2e(sz.width/2);
            double y1 = mapScale.y2n(sz.height/2);
            double x2 = mapScale.x2e((sz.width/2)+translation.x);
            double y2 = mapScale.y2n((sz.height/2)+translation.y);
            tinEditor.translateTinOnXYPlane(x2-x1, y2-y1, cc);
            return true;
        } finally {
            _ignoreInit = false;
        }
    }
}
