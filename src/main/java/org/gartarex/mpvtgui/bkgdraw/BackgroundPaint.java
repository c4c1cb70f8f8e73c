/*
 * Renders an ordered list of paintable components into one off-screen master buffer, shared by all
 * layers, and copies it to a Swing component. A paint call registers the component, sizes the
 * buffer, then either blits the valid buffer or runs a BackgroundPaintHelper on a worker thread
 * or, for a synchronous paint, on the caller. The helper clears and redraws the buffer, waits
 * until no overlapping painter above is busy, and queues a repaint in which quickPaint copies the
 * buffer. A latch per paint marks the render as running, and the invoke sequence lets queued work
 * see that a newer paint superseded it.
 */
package org.gartarex.mpvtgui.bkgdraw;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class BackgroundPaint extends BackgroundPaintBase {
    /**
     * True until a full render completes; while true, the next paint re-renders every component
     * instead of reusing the buffer.
     */
    private boolean _bufferInvalid = true;

    public BackgroundPaint() {
        super();
    }

    public BackgroundPaint(Color imageBackgroundColor) {
        super(imageBackgroundColor);
    }

    public BackgroundPaint(List<IBackgroundPaintable> components) {
        super(components);
    }

    public BackgroundPaint(Color imageBackgroundColor, List<IBackgroundPaintable> components) {
        super(imageBackgroundColor, components);
    }

    @Override
    public void setLayerInvalid(int layer) {
        // With a single buffer, invalidating any layer or class just requests a full repaint on
        // the next paint call.
        forceImageMerge();
    }

    @Override
    public void setLayerInvalid(Class<?> aClass) {
        forceImageMerge();
    }

    @Override
    public BufferedImage getPaintBufferForLayer(int layer) {
        return getMasterPaintBuffer();
    }

    @Override
    public void forceImageMerge() {
        forceRepaint();
    }

    /**
     * returns true if was able to do quick paint.
     */
    @Override
    public boolean quickPaint(Graphics outputGraphicsDevice, Component componentToPaint) {
        boolean retVal = false;
        try {
            try {
                // Quick paint is possible when no render is running (no latch yet, or its count
                // reached zero) or when a finished render has set the quick paint flag.
                if (_renderThreadRunning == null || _renderThreadRunning.await(0, TimeUnit.MILLISECONDS) || _isOkToQuickPaint) {
                    ((Graphics2D) outputGraphicsDevice).getDeviceConfiguration();
                    // The buffer must match the component exactly; an 800x600 buffer with a
                    // component resized to 800x601 returns false, so the caller does a full paint.
                    if (!_forceRepaint && _masterPaintBuffer != null && _masterPaintBuffer.getWidth() == componentToPaint.getWidth() &&
                            _masterPaintBuffer.getHeight() == componentToPaint.getHeight()) {
                        outputGraphicsDevice.drawImage(_masterPaintBuffer, 0, 0, null);
                        retVal = true;
                    }
                }
            } catch (Exception ex) {
                // A failure, such as a device that is not a Graphics2D, returns false and blocks
                // quick paints until a render sets the flag again.
                _isOkToQuickPaint = false;
            }
        } finally {
        }
        return retVal;
    }

    @Override
    public void paint(Graphics outputGraphicsDevice, Component componentToPaint) throws Exception {
        // While true, other painters' isOkToBitBlt returns false, so they hold off copying to the
        // screen during this setup.
        _initializingAsyncPaint = true;
        try {
            // Registration must come first: the inner paint looks the component up in the painter
            // map, and the bit blt indicators are recomputed from that map.
            adjustPainterCache(componentToPaint);
            setGlobalBitBltIndicatorsForClassInstances();
            paint(outputGraphicsDevice, false);
        } finally {
            _initializingAsyncPaint = false;
        }
    }

    @Override
    public void paint(Graphics outputGraphicsDevice, boolean syncPaint) throws Exception {
        // The previous value is restored in finally, so when called from the component overload
        // the flag stays set until that overload's own finally clears it.
        boolean initializingAsyncPaintSetting = _initializingAsyncPaint;
        _initializingAsyncPaint = true;
        _isOkToQuickPaint = false;

        try {
            // Only one render per painter may be in flight; callers must wait for the latch or
            // call killPaint first.
            if (_renderThreadRunning != null && !_renderThreadRunning.await(0, TimeUnit.MILLISECONDS)) {
                throw new Exception("Cannot start painting until the old thread has ended. Call killPaint() first...");
            }

            // Bumping the sequence makes any BackgroundInvoker or queued refresh holding an
            // earlier sequence skip its work.
            ++_invokeSequence;
            /* completely new rendering thread request so restart latch at 1 */
            _renderThreadRunning = new CountDownLatch(1);
            _killPaint = false;
            for (IBackgroundPaintable c : _componentsToPaint) {
                c.kill(_killPaint);
            }

            // A private copy of the caller's graphics is kept for the worker and later invokers,
            // which draw through further copies made from it.
            _cachedOutputGraphicsDevice = (Graphics2D) (((Graphics2D) outputGraphicsDevice).create());
            GraphicsConfiguration outputGraphicsConfig = getOutputGraphicsDevice().getDeviceConfiguration();
            // Null if the component was never registered, which makes the size checks below throw
            // so the catch releases the latch.
            Component screenComponent = CachedPainters.get(this);

            /* create a new private paint buffer...*/
            if (_masterPaintBuffer == null || _masterPaintBuffer.getWidth() != screenComponent.getWidth() || _masterPaintBuffer.getHeight() != screenComponent.getHeight()) {
                // A size change, say from 800x600 to 1024x768, creates a new compatible buffer,
                // marks it invalid and fills the screen area with the current color until the
                // render finishes.
                _masterPaintBuffer = outputGraphicsConfig.createCompatibleImage(screenComponent.getWidth(), screenComponent.getHeight());
                _bufferInvalid = true;
                outputGraphicsDevice.fillRect(0, 0, screenComponent.getWidth(), screenComponent.getHeight());
            } else {
                if (_forceRepaint) {
                    _bufferInvalid = true;
                    outputGraphicsDevice.drawImage(_masterPaintBuffer, 0, 0, null);
                } else {
                    outputGraphicsDevice.drawImage(_masterPaintBuffer, 0, 0, null);
                }
            }

            _cachedMasterPaintBufferGraphicsDevice = (Graphics2D) (_masterPaintBuffer.getGraphics());
            Rectangle rBounds = new Rectangle(0, 0, screenComponent.getWidth(), screenComponent.getHeight());
            _cachedMasterPaintBufferGraphicsDevice.setClip(rBounds);

            _forceRepaint = false;

            // A render runs when the buffer is invalid or the call comes from a thread other than
            // the event dispatch thread; otherwise the valid buffer is copied directly.
            if (_bufferInvalid || !SwingUtilities.isEventDispatchThread()) {
                BackgroundPaintHelper paintHelper = new BackgroundPaintHelper(this);
                // A synchronous paint renders on the calling thread and returns only after the
                // helper has counted the latch down.
                if (syncPaint) {
                    paintHelper.run();
                } else {
                    Thread thread = new Thread(paintHelper, "PaintHelper - rendering to private paintbuffer");
                    thread.start();
                }
            } else {
                // No helper runs on this path, so the latch must be counted down here or the next
                // paint would throw.
                _cachedOutputGraphicsDevice.drawImage(_masterPaintBuffer, 0, 0, null);
                _cachedOutputGraphicsDevice.dispose();
                _renderThreadRunning.countDown();
            }

        } catch (Exception ex) {
            // Releases the latch on failure so a later paint is not blocked.
            if (_renderThreadRunning != null) {
                _renderThreadRunning.countDown();
            }
            throw ex;
        } finally {
            _initializingAsyncPaint = initializingAsyncPaintSetting;
        }
    }


    /**
     * Performs one render into the master buffer and schedules the screen refresh; its finally
     * fires backgroundpaintfinished and counts down the latch whether the render succeeds or
     * fails.
     */
    private class BackgroundPaintHelper implements Runnable {
        private BackgroundPaint _parent;
        int _mySequence;

        public BackgroundPaintHelper(BackgroundPaint parent) {
            _parent = parent;
            _mySequence = _parent._invokeSequence;
        }


        @Override
        @SuppressWarnings("deprecation")
        public void run() {
            _parent._propertyChangeHandler.firePropertyChange("backgroundpaintstarted", (Object) null, _mySequence);

            List<IBackgroundPaintable> paintComponentSequenceList = _parent.getCopyOfPaintComponentSequenceList();
            try {
                /* clip the rectangle...the individual paintable components may paint to a clipping rect. */
                if (_parent._bufferInvalid && paintComponentSequenceList.size() > 0) {
                    Graphics gPaintBuffer = _parent.getMasterPaintBufferGraphicsDevice();
                    Rectangle r = gPaintBuffer.getClipBounds();

                    /* clear existing image */
                    gPaintBuffer.setColor(_parent.getBackgroundColor());
                    gPaintBuffer.fillRect(r.x, r.y, r.width, r.height);

                    if (!SwingUtilities.isEventDispatchThread()) {
                        BackgroundPaintTimer paintTimer = new BackgroundPaintTimer(_parent, _mySequence);
                        Thread thread = new Thread(paintTimer, "PaintTimer - bitblt invoke every " + _parent.getBitBltIntervalInMs() + " ms");
                        thread.start();
                    }

                    Boolean continuePainting = new Boolean(true);
                    boolean first = true;
                    // Components paint into the same buffer graphics in list order, so later ones
                    // draw over earlier ones; an exception from one fires backgroundpaintfailed
                    // and the loop goes on with the next.
                    for (IBackgroundPaintable c : paintComponentSequenceList) {
                        try {
                            if (_parent.isOkToPaint()) {
                                c.paint(gPaintBuffer);
                                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintitemfinished", continuePainting, c);
                            }
                            // A kill during the loop stops it and leaves the buffer invalid so the
                            // next paint renders everything again.
                            if (!_parent.isOkToPaint() || !continuePainting) {
                                _parent._bufferInvalid = true;
                                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintinterrupted", (Object) null, _mySequence);
                                break;
                            }
                        } catch (Exception exception) {
                            // cleanly shutdown
                            _parent._propertyChangeHandler.firePropertyChange("backgroundpaintfailed", (Object) null, exception);
                        }
                    }
                    gPaintBuffer.dispose();
                }
                // The finished render bumps the sequence, so invokers created for this paint
                // become no-ops.
                ++_parent._invokeSequence;
                _parent.setIsOkToQuickPaint(true);
                if (_parent.isOkToPaint()) {
                    _parent._bufferInvalid = false;
                    // On the event dispatch thread, which is reached only through a synchronous
                    // paint, the refresh is requested directly.
                    if (SwingUtilities.isEventDispatchThread()) {
                        Graphics2D gOutputTarget = _parent.getOutputGraphicsDevice();
                        gOutputTarget.dispose();
                        _parent.forceImageRefresh();
                    } else {
                        /* wait until the backgroundpaintbase calculates it's ok to painting to the screen */
                        int newSequence = _parent._invokeSequence;
                        // Polls at the background interval until no overlapping painter blocks the
                        // blit, the paint is killed, or a newer paint changes the sequence.
                        while (!_parent.isOkToBitBlt() && _parent.isOkToPaint() && newSequence == _parent._invokeSequence) {
                            Thread.sleep(getBackgroundBitBltIntervalInMs());
                        }

                        if (_parent.isOkToPaint()) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {

                                    // Rechecked on the event dispatch thread because a newer paint
                                    // may have started while this was queued; a changed sequence
                                    // leaves the buffer marked invalid instead.
                                    if (_parent.isOkToPaint() && newSequence == _parent._invokeSequence) {
                                        Graphics2D gOutputTarget = _parent.getOutputGraphicsDevice();
                                        gOutputTarget.dispose();
                                        _parent.forceImageRefresh();
                                    } else if (newSequence != _parent._invokeSequence) {
                                        _parent._bufferInvalid = true;
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception ex) {
                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintfailed", (Object) null, ex);
            } finally {
                _parent._propertyChangeHandler.firePropertyChange("backgroundpaintfinished", (Object) null, _mySequence);
                // Releases the latch so killPaint's wait ends and the next paint may start.
                _renderThreadRunning.countDown();
            }
        }
    }
}
