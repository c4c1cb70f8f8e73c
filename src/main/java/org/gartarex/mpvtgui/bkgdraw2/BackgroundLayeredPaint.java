package org.gartarex.mpvtgui.bkgdraw2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.bkgdraw.BackgroundPaintBase;
import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;

/**
 * The BackgroundLayeredPaint class draws each of its IBackgroundPaintable components into a separate layer buffer (one
 * buffer per component class) on a background thread, and stacks the enabled layers, in list order, into a master
 * paint buffer that is drawn to the screen.
 *
 * @see IBackgroundPaintable
 * @see BackgroundLayeredInvoker
 */
public class BackgroundLayeredPaint extends BackgroundPaintBase {
    //////////////////////////////////////////////////
    // properties
    //////////////////////////////////////////////////

    // layer buffer for each component class
    private final Map<Class<? extends IBackgroundPaintable>, ImageLayerObject> _componentBuffers = new HashMap<>();

    // layer buffer presently being drawn
    private volatile BufferedImage _incrementalPaintBufferBeingDrawn = null;
    private boolean _forceImageMerge = false;
    private boolean _bufferInvalid = true;

    //////////////////////////////////////////////////
    // constructors
    //////////////////////////////////////////////////
    public BackgroundLayeredPaint() {
    }

    public BackgroundLayeredPaint(Color imageBackgroundColor) {
        super(imageBackgroundColor);
    }

    public BackgroundLayeredPaint(List<IBackgroundPaintable> components) {
        super(components);
    }

    public BackgroundLayeredPaint(Color imageBackgroundColor, List<IBackgroundPaintable> components) {
        super(imageBackgroundColor, components);
    }

    //////////////////////////////////////////////////
    // methods
    //////////////////////////////////////////////////

    @Override
    public BufferedImage getPaintBufferForLayer(int layer) {
        if (layer < 0 || layer >= _componentsToPaint.size()) {
            return null;
        }

        // Layer buffers are keyed by component class, so components of the same class share one
        // buffer.
        return _componentBuffers.get(_componentsToPaint.get(layer).getClass()).getImageBuffer();
    }

    @Override
    protected Graphics2D getOutputGraphicsDevice() {
        return super.getOutputGraphicsDevice();
    }

    @Override
    public void setLayerInvalid(int layer) {
        if (layer < 0 || layer >= _componentsToPaint.size()) {
            return;
        }

        ImageLayerObject ilo = _componentBuffers.get(_componentsToPaint.get(layer).getClass());
        if (ilo == null) {
            return;
        }
        ilo.setDrawCompleted(false);
        forceImageMerge();
    }

    @Override
    public void setLayerInvalid(Class<? extends Object> aClass) {
        try {
            // Does nothing while the buffer count differs from the component count, since index i
            // would not line up with a buffer.
            if (_componentBuffers.size() != _componentsToPaint.size()) { return; }
            for(int i=0;i<_componentsToPaint.size();i++) {
                // Compares by class name, so a same-named class from another class loader also
                // matches.
                if (_componentsToPaint.get(i).getClass().getName().equals(aClass.getName())) {
                    _componentBuffers.get(_componentsToPaint.get(i).getClass()).setDrawCompleted(false);
                    forceImageMerge();
                }
            }
        } catch (Exception e) {
            // Exceptions are logged at FINEST and swallowed.
            Logger.getLogger(getClass().getName()).log(Level.FINEST,
            "Exception in setLayerInvalid",e);
        }
    }

    @Override
    public void forceImageMerge() {
        _forceImageMerge = true;
    }

    @Override
    public boolean quickPaint(Graphics outputGraphicsDevice, Component componentToPaint) {
        boolean retVal = false;
        try {
            // await(0) returns true only once the latch is released, so quickPaint is refused
            // during a render unless the async path has allowed it.
            if ((_renderThreadRunning != null) && (!_renderThreadRunning.await(0, TimeUnit.MILLISECONDS)) && !_isOkToQuickPaint) {
                return retVal;
            }

            ((Graphics2D)outputGraphicsDevice).getDeviceConfiguration();

            // verify GUI resolution hasn't changed since last time the master paint buffer was last generated
            if (_forceRepaint || (_masterPaintBuffer == null) || (_masterPaintBuffer.getWidth() != componentToPaint.getWidth()) || (_masterPaintBuffer.getHeight() != componentToPaint.getHeight())) {
                return retVal;
            }

            if (_forceImageMerge) {
                // On failure the merge flag stays set, so the next quickPaint retries the stack.
                if (!stackLayers()) {
                    return retVal;
                }

                _forceImageMerge = false;
            }

            outputGraphicsDevice.drawImage(_masterPaintBuffer,0,0,null);
            retVal = true;
            return retVal;
        } catch (Exception ex) {
            // Disables quickPaint until a later async paint enables it again.
            setIsOkToQuickPaint(false);
            retVal = false;
            return retVal;
        }
    }

    /**
     * Rebuilds the master buffer from the background colour plus each enabled layer in list order,
     * so later layers draw on top. Returns false as soon as an enabled layer is incomplete; the
     * master may then hold only the background and earlier layers.
     */
    private boolean stackLayers() {
        Component screenComponent = CachedPainters.get(this);
        if (!arePaintBuffersValid(screenComponent)) { return false;}

        Graphics2D g2 = _masterPaintBuffer.createGraphics();
        try {
            Rectangle r = new Rectangle(0, 0, _masterPaintBuffer.getWidth(),_masterPaintBuffer.getHeight());
            g2.setColor(getBackgroundColor());
            g2.fillRect(r.x, r.y, r.width, r.height);
            for(int i=0;i<_componentsToPaint.size();i++) {
                IBackgroundPaintable p = _componentsToPaint.get(i);
                if (p.isEnabled()) {
                    // invalid for composition unless all layer buffers have flags indicating they have completed recreation
                    if (!_componentBuffers.get(p.getClass()).isDrawCompleted()) { return false; }
                    g2.drawImage(_componentBuffers.get(p.getClass()).getImageBuffer(),0,0,null);
                }
            }
            return true;
        } catch (Exception e)  {
            return false;
        } finally {
            g2.dispose();
        }
    }

    @Override
    public void paint(Graphics outputGraphicsDevice, Component componentToPaint) throws Exception {
        _initializingAsyncPaint = true;
        try {
            adjustPainterCache(componentToPaint);
            setGlobalBitBltIndicatorsForClassInstances();

            paint(outputGraphicsDevice, false);
        } finally {
            _initializingAsyncPaint = false;
        }
    }

    @Override
    public void paint(Graphics outputGraphicsDevice, boolean syncPaint) throws Exception {
        // Saves the caller's value so a call from paint(Graphics, Component) keeps the flag true
        // until that outer call's finally.
        boolean initializingAsyncPaintSetting = _initializingAsyncPaint;
        _initializingAsyncPaint = true;
        // quickPaint stays off during setup; only the async branch turns it back on.
        setIsOkToQuickPaint(false);

        try {
            // do nothing while a previous render is still running
            if ((_renderThreadRunning != null) && (!_renderThreadRunning.await(0, TimeUnit.MILLISECONDS))) { return; }

            // setup incremental image that is being modified currently as triggered by this call
            _incrementalPaintBufferBeingDrawn = null;

            // increment sequence so that background rendering threads can be interrupted gracefully
            _invokeSequence++;

            // Released exactly once per pass: by the helper's finally, the EDT shortcut branch or
            // the exception handler.
            _renderThreadRunning = new CountDownLatch(1);

            // clear the kill flag on the components
            _killPaint = false;
            for(IBackgroundPaintable c : _componentsToPaint) { c.kill(_killPaint); }
            // A separate Graphics copy, so disposing it does not dispose the caller's device.
            _cachedOutputGraphicsDevice = (Graphics2D)((Graphics2D)outputGraphicsDevice).create();

            // get the top level component that we were asked to draw to - used for image dimensions
            Component screenComponent = CachedPainters.get(this);

            // see if layer buffers need to be recreated
            boolean chkBuffers = reconcilePaintBuffers(_forceRepaint);
            // Any of these forces the layers to be rendered again rather than reusing the master.
            if ((_forceImageMerge) || (_forceRepaint) || (chkBuffers)) {
                _bufferInvalid = true;
            }

            // paint the master buffer so something is there while the layered image is being
            // rendered (each layer could take some time to draw even once the BitBlt hits)
            outputGraphicsDevice.drawImage(_masterPaintBuffer,0,0,null);

            // create a graphics variable for the master paint buffer
            _cachedMasterPaintBufferGraphicsDevice = (Graphics2D)_masterPaintBuffer.getGraphics();

            // set clipping region for child image
            Rectangle rBounds = new Rectangle(0, 0, screenComponent.getWidth(), screenComponent.getHeight());
            _cachedMasterPaintBufferGraphicsDevice.setClip(rBounds);

            // Flags are consumed here; a forceImageMerge arriving after this line survives for the
            // next quickPaint.
            _forceImageMerge = false;
            _forceRepaint = false;

            // Renders when buffers are invalid or the call is off the EDT; on the EDT with valid
            // buffers it only redraws the master.
            if ((_bufferInvalid) || (!SwingUtilities.isEventDispatchThread())) {
                // create the background thread that will draw the components to the buffer
                BackgroundPaintHelper paintHelper = new BackgroundPaintHelper(this);
                if (syncPaint) {
                    // Runs on the caller's thread, so the latch is released before this returns.
                    paintHelper.run();
                } else {
                    Thread thread = new Thread(paintHelper,"PaintHelper - rendering to private paintbuffer");
                    // quickPaint can be used while the asynch render is occuring
                    setIsOkToQuickPaint(true);
                    thread.start();
                }
            } else  {
                _cachedOutputGraphicsDevice.drawImage(_masterPaintBuffer,0,0,null);
                _cachedOutputGraphicsDevice.dispose();
                _renderThreadRunning.countDown();
            }
        } catch (Exception ex) {
            // Prevents later paint calls from waiting on a latch that would never be released;
            // countDown on a released latch does nothing.
            if (_renderThreadRunning != null) { _renderThreadRunning.countDown(); }
            throw ex;
        } finally {
            _initializingAsyncPaint = initializingAsyncPaintSetting;
        }
    }

    /**
     * Valid only if the master and every layer buffer match the component size and there is one
     * buffer per component. Buffers are keyed by class, so two components of the same class always
     * fail the count check and force a rebuild.
     */
    private boolean arePaintBuffersValid(Component screenComponent) {
        if ((_masterPaintBuffer == null) || (_masterPaintBuffer.getWidth() != screenComponent.getWidth()) || (_masterPaintBuffer.getHeight() != screenComponent.getHeight())) {
            return false;
        }

        if (_componentsToPaint.size() != _componentBuffers.size()) { return false; }

        for(ImageLayerObject o : _componentBuffers.values()) {
            BufferedImage paintBuffer = o.getImageBuffer();
            if ((paintBuffer.getWidth() != screenComponent.getWidth()) || (paintBuffer.getHeight() != screenComponent.getHeight())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when the buffers were recreated; new layers start with drawCompleted false.
     */
    private boolean reconcilePaintBuffers(boolean clearValidBuffers) {
        // get the top level component that we were asked to draw to - used for image dimensions
        Component screenComponent = CachedPainters.get(this);

        boolean buffersValid = arePaintBuffersValid(screenComponent);

        if (!buffersValid) {
            // buffers are not valid, regenerate them
            GraphicsConfiguration outputGraphicsConfig = getOutputGraphicsDevice().getDeviceConfiguration(); // output device

            // The master is opaque and filled with the background colour; layers are created
            // TRANSLUCENT so they can be stacked.
            _masterPaintBuffer = outputGraphicsConfig.createCompatibleImage(screenComponent.getWidth(), screenComponent.getHeight());
            Graphics2D g2d = (Graphics2D)_masterPaintBuffer.getGraphics();
            g2d.setBackground(_backgroundColor);
            g2d.clearRect(0,0,_masterPaintBuffer.getWidth(),_masterPaintBuffer.getHeight());
            g2d.dispose();

            // setup a buffer for each layer
            _componentBuffers.clear();
            for (IBackgroundPaintable layer : _componentsToPaint) {
                BufferedImage paintBuffer = outputGraphicsConfig.createCompatibleImage(screenComponent.getWidth(), screenComponent.getHeight(), Transparency.TRANSLUCENT);
                _componentBuffers.put(layer.getClass(), new ImageLayerObject(paintBuffer));
            }
        } else {
            for (ImageLayerObject o : _componentBuffers.values()) {
                // Completed layers keep their pixels unless clearValidBuffers is set, so unchanged
                // layers are not repainted.
                if (o.isDrawCompleted() && (!clearValidBuffers)) { continue; }
                o.setDrawCompleted(false);

                // clear the layer buffer to fully transparent
                BufferedImage paintBuffer = o.getImageBuffer();
                Graphics2D g2d = (Graphics2D)paintBuffer.getGraphics();
                // Alpha 0 and clearRect ignores the composite, so every pixel becomes fully
                // transparent.
                g2d.setBackground(new Color(255, 255, 255, 0));
                g2d.clearRect(0,0,paintBuffer.getWidth(),paintBuffer.getHeight());
                g2d.dispose();
            }
        }

        return !buffersValid;
    }

    /**
     * Null except while a component is painting into its layer.
     */
    protected BufferedImage getIncrementalPaintBufferBeingDrawn() {
        return _incrementalPaintBufferBeingDrawn;
    }

    /**
     * Runnable that draws each component into its layer buffer
     */
    private class BackgroundPaintHelper implements Runnable {
        private BackgroundLayeredPaint _parent;
        int _mySequence;
        List<IBackgroundPaintable> _paintComponentSequenceList;
        Map<IBackgroundPaintable, ImageLayerObject> _paintLayerSequenceList;

        /** Constructor */
        public BackgroundPaintHelper(BackgroundLayeredPaint parent) {
            _parent = parent;
            // The timer stops once the parent's sequence no longer equals this value.
            _mySequence = _parent._invokeSequence;                        // remember what sequence this thread belongs to
            // Snapshot so list changes during rendering do not affect this pass; layer objects are
            // looked up now, so buffers replaced later are not seen.
            _paintComponentSequenceList = new ArrayList<>(_parent._componentsToPaint); // take a snapshot of paint components for thread processing

            _paintLayerSequenceList = new HashMap<>();
            for(IBackgroundPaintable pc : _paintComponentSequenceList) {
                _paintLayerSequenceList.put(pc, _parent._componentBuffers.get(pc.getClass()));
            }
        }

        /** run method */
        @Override
        public void run() {
            // trigger start
            _parent._propertyChangeHandler.firePropertyChange("backgroundpaintstarted", null, Integer.valueOf(_mySequence));
            // Checked only with assertions enabled; the map is keyed by component instance, so
            // sizes differ only for components equal to each other.
            assert(_paintComponentSequenceList.size() == _paintLayerSequenceList.size()) :
                "size mismatch between paint components";

            try {
                ArrayDeque<BufferedImage> buffersCompleted = new ArrayDeque<>();
                boolean allLayersDrawn = true;
                BackgroundLayeredInvoker backgroundLayeredInvoker = null;
                BackgroundLayeredPaintTimer paintTimer = null;
                // With valid buffers or no components nothing is painted, but the refresh below
                // still runs.
                if ((_parent._bufferInvalid) && (_paintComponentSequenceList.size() > 0)) {
                    // No timer on the EDT: invokeLater work could not run until this method
                    // returns.
                    if (!SwingUtilities.isEventDispatchThread()) {
                        // create Runnable containing routine that BitBlt's the image to screen
                        backgroundLayeredInvoker = new BackgroundLayeredInvoker(_mySequence, _parent, buffersCompleted);
                        // create Runnable containing routine that times BitBlt's to screen
                        paintTimer = new BackgroundLayeredPaintTimer(_parent, _mySequence, backgroundLayeredInvoker);
                        // start the timer thread for BitBlt to screen
                        Thread thread = new Thread(paintTimer, "PaintTimer - bitblt invoke every " + _parent.getBitBltIntervalInMs() + " ms");
                        thread.start();
                    }

                    // do the actual painting
                    Boolean continuePainting = true;
                    Exception exSaved = null;
                    for(int i=0;i<_paintComponentSequenceList.size();i++) {
                        try {
                            IBackgroundPaintable c  = _paintComponentSequenceList.get(i);
                            ImageLayerObject ilo = _paintLayerSequenceList.get(c);

                            if (_parent.isOkToPaint() && (c.isEnabled())) {
                                // Completed layers are queued as they are, without calling paint.
                                if (ilo.isDrawCompleted()) {
                                    buffersCompleted.add(ilo.getImageBuffer());
                                } else {
                                    // create a graphics variable that will be used to manage the painting of each component
                                    _incrementalPaintBufferBeingDrawn = ilo.getImageBuffer();
                                    Graphics gVolatilePaintBuffer = ilo.getImageBuffer().createGraphics();
                                    Rectangle rBounds = new Rectangle(0, 0, ilo.getImageBuffer().getWidth(), ilo.getImageBuffer().getHeight());
                                    gVolatilePaintBuffer.setClip(rBounds);
                                    c.paint(gVolatilePaintBuffer);     // paint the component
                                    gVolatilePaintBuffer.dispose();
                                    _incrementalPaintBufferBeingDrawn = null;

                                    // queue the layer buffer for the composite image
                                    buffersCompleted.add(ilo.getImageBuffer());

                                    // indicate whether or not it is okay to use these buffers again
                                    if (c.paintCompleted()) { ilo.setDrawCompleted(true); } else { allLayersDrawn = false; }
                                }
                                // trigger component finished
                                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintitemfinished", continuePainting, c);
                            } else if (!c.isEnabled()) {
                            }

                            // Checked after every component; marking the buffer invalid makes the
                            // next paint render again.
                            if ((!_parent.isOkToPaint()) || (!continuePainting)) {
                                // something cancelled the paint
                                _parent._bufferInvalid = true;
                                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintinterrupted", null, Integer.valueOf(_mySequence));
                                break;
                            }
                        } catch (Exception exception) {
                            // A failing component does not stop the others; only the last
                            // exception is kept and reported once.
                            exSaved = exception;
                            allLayersDrawn = false;
                        }
                    }

                    if (exSaved != null) {
                        _parent._propertyChangeHandler.firePropertyChange("backgroundpaintfailed", null, exSaved);
                        Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, "Exception during paint", exSaved);
                    }
                }

                // increment invoke sequence again to signal timer thread to end
                _parent._invokeSequence++;

                // copy all image buffers to primary buffer
                if (backgroundLayeredInvoker != null) {
                    // Final prep so the invoker holds every layer queued in this pass.
                    backgroundLayeredInvoker.prepImages();
                }

                if (_parent.isOkToPaint()) {
                    // Cleared only when every painted layer completed without an exception.
                    _parent._bufferInvalid = !allLayersDrawn;
                    if (SwingUtilities.isEventDispatchThread() == true) {
                        // on the EDT just refresh the image directly instead of waiting
                        _parent.forceImageRefresh();
                    } else {
                        // if buffer is currently being drawn into, wait until it is in a stable state
                        int newSequence = _parent._invokeSequence;
                        // Waits while BitBlt is disallowed; stops early if painting is cancelled
                        // or another paint bumps the sequence.
                        while ((!_parent.isOkToBitBlt()) && (_parent.isOkToPaint()) && (newSequence == _parent._invokeSequence)) {
                            Thread.sleep(getBackgroundBitBltIntervalInMs());
                        }

                        // This thread is responsible for painting the screen while painting is still allowed.
                        // Otherwise, if another paint started before this thread finished (_invokeSequence
                        // differs from newSequence), the buffer is marked invalid so it will be repainted.
                        if (_parent.isOkToPaint()) {
                            _parent.forceImageRefresh();
                        } else {
                            if (newSequence != _parent._invokeSequence) {
                                _parent._bufferInvalid = true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // trigger failed
                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintfailed", null, ex);
            } finally {
                // trigger completed
                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintfinished", null, Integer.valueOf(_mySequence));
                // Always released so the next paint call can proceed.
                _renderThreadRunning.countDown();
            }
        }
    }

    /**
     * A layer buffer plus whether its contents are complete and can be reused without repainting.
     */
    public class ImageLayerObject {
        private BufferedImage _imageBuffer;
        private boolean _drawCompleted = false;

        public ImageLayerObject(BufferedImage imageBuffer) {
            _imageBuffer = imageBuffer;
        }

        public boolean isDrawCompleted() {
            return _drawCompleted;
        }

        public void setDrawCompleted(boolean _drawCompleted) {
            this._drawCompleted = _drawCompleted;
        }

        public BufferedImage getImageBuffer() {
            return _imageBuffer;
        }

        public void setImageBuffer(BufferedImage _imageBuffer) {
            this._imageBuffer = _imageBuffer;
        }
    }

}
