/*
 * Holds the state and rules shared by background painters: a static map from each registered
 * painter to its component, per-painter buffers, the invoke sequence, a render latch and a kill
 * flag. Painters register through adjustPainterCache, and
 * setGlobalBitBltIndicatorsForClassInstances, run on the event dispatch thread, records for each
 * painter which other painters' components lie above and overlap its own. isOkToBitBlt then lets a
 * worker copy to the screen only when no other painter is setting up a paint and every overlapping
 * painter above has finished its render. It also keeps the ordered list of paintable components
 * and the bit blt intervals, and leaves rendering to subclasses.
 */
package org.gartarex.mpvtgui.bkgdraw;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtutil.util.WeakPropertyChangeSupport;

public abstract class BackgroundPaintBase implements IBackgroundPaint {
    /**
     * Every use in this class locks on the map itself; entries are added by adjustPainterCache and
     * removed once their component stops showing.
     */
    protected static final Map<BackgroundPaintBase, Component> CachedPainters = new HashMap<BackgroundPaintBase, Component>();
    /**
     * Bumped at the start of each paint and at the end of each render; runnables compare a saved
     * value to it to tell whether their work is stale.
     */
    protected volatile int _invokeSequence = 0;
    /**
     * Foreground and background waits between bit blt attempts, never below 10 ms once set through
     * the setter.
     */
    private long _sleepIntervalInMs = 250;
    private long _backgroundSleepIntervalInMs = 250;
    protected volatile boolean _isOkToQuickPaint = false;
    protected volatile boolean _killPaint = false;
    protected BufferedImage _masterPaintBuffer = null;
    protected Graphics2D _cachedMasterPaintBufferGraphicsDevice = null;
    protected Graphics2D _cachedOutputGraphicsDevice = null;
    protected final ArrayList<IBackgroundPaintable> _componentsToPaint = new ArrayList<IBackgroundPaintable>();
    protected Color _backgroundColor = Color.WHITE;
    /**
     * Null before the first paint; a count of zero means no render is in progress.
     */
    protected CountDownLatch _renderThreadRunning = null;
    protected boolean _forceRepaint = false;
    /**
     * Painters whose components sit above this one and overlap it, rebuilt by checkOkToBitBlt and
     * guarded by the list's own lock.
     */
    protected final ArrayList<BackgroundPaintBase> _paintersForComponentsOnTopThatOverlap = new ArrayList<BackgroundPaintBase>();
    /**
     * Read by other painters' isOkToBitBlt without a lock.
     */
    protected boolean _initializingAsyncPaint = false;
    protected final WeakPropertyChangeSupport _propertyChangeHandler = new WeakPropertyChangeSupport(this);
    protected String _windowName = "unknown";

    public BackgroundPaintBase() {
    }


    public BackgroundPaintBase(Color imageBackgroundColor) {
        _backgroundColor = imageBackgroundColor;
    }


    public BackgroundPaintBase(List<IBackgroundPaintable> components) {
        _componentsToPaint.addAll(components);
    }


    public BackgroundPaintBase(Color imageBackgroundColor, List<IBackgroundPaintable> components) {
        _backgroundColor = imageBackgroundColor;
        _componentsToPaint.addAll(components);
    }

    @Override
    @Deprecated
    public void setBitBltIntervalInMs(long bitBltIntervalInMs) {
        setBitBltIntervalInMs(bitBltIntervalInMs, bitBltIntervalInMs);
    }

    @Override
    public void setBitBltIntervalInMs(long bitBltIntervalInMsForegroundWindow, long bitBltIntervalInMsBackgroundWindow) {
        // Values below 10 are raised to 10, so 5 becomes 10 while 250 is kept.
        _sleepIntervalInMs = (bitBltIntervalInMsForegroundWindow < 10) ? 10 : bitBltIntervalInMsForegroundWindow;
        _backgroundSleepIntervalInMs = (bitBltIntervalInMsBackgroundWindow < 10) ? 10 : bitBltIntervalInMsBackgroundWindow;
    }

    @Override
    public long getBitBltIntervalInMs() {
        return _sleepIntervalInMs;
    }


    public long getBackgroundBitBltIntervalInMs() {
        return _backgroundSleepIntervalInMs;
    }

    public int getInvokeSequence() {
        return _invokeSequence;
    }


    public boolean isOkToPaint() {
        return !_killPaint;
    }


    public void setIsOkToQuickPaint(boolean isOkToQuickPaint) {
        _isOkToQuickPaint = isOkToQuickPaint;
    }

    @Override
    public boolean isOkToQuickPaint() {
        return _isOkToQuickPaint;
    }

    @Override
    public BufferedImage getMasterPaintBuffer() {
        return _masterPaintBuffer;
    }


    @Override
    public Graphics2D getMasterPaintBufferGraphicsDevice() {
        // Each call returns a new copy that the caller must dispose; a paint must already have
        // created the buffer graphics.
        return (Graphics2D) (_cachedMasterPaintBufferGraphicsDevice.create());
    }


    protected Graphics2D getOutputGraphicsDevice() {
        return (Graphics2D) (_cachedOutputGraphicsDevice.create());
    }


    @Override
    public Color getBackgroundColor() {
        return _backgroundColor;
    }


    @Override
    public void setBackgroundColor(Color backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    @Override
    public List<IBackgroundPaintable> getComponentsToPaintSequence() {
        return _componentsToPaint;
    }


    @Override
    public IBackgroundPaintable getComponentToPaint(Class<?> aClass) {
        for (int i = 0; i < _componentsToPaint.size(); ++i) {
            // Matches on the exact class name, so subclasses do not match and the first equal
            // entry wins; null when none matches.
            if (_componentsToPaint.get(i).getClass().getName().equals(aClass.getName())) {
                return _componentsToPaint.get(i);
            }
        }
        return null;
    }

    @Override
    public void addComponentToPaintSequence(IBackgroundPaintable component) {
        _componentsToPaint.add(component);
    }

    @Override
    public void addComponentToPaintSequence(int index, IBackgroundPaintable component) {
        _componentsToPaint.add(index, component);
    }


    @Override
    public void addComponentsToPaintSequence(List<IBackgroundPaintable> components) {
        _componentsToPaint.addAll(components);
    }

    @Override
    public void removeAllComponentsFromPaintSequence() {
        _componentsToPaint.clear();
    }

    @Override
    public void removeComponentFromPaintSequence(IBackgroundPaintable component) {
        _componentsToPaint.remove(component);
    }


    @Override
    public void removeComponentsFromPaintSequence(List<IBackgroundPaintable> components) {
        _componentsToPaint.removeAll(components);
    }


    @Override
    public void setPaintComponentSequence(List<IBackgroundPaintable> components) {
        _componentsToPaint.clear();
        _componentsToPaint.addAll(components);
    }


    public List<IBackgroundPaintable> getCopyOfPaintComponentSequenceList() {
        return new ArrayList<IBackgroundPaintable>(_componentsToPaint);
    }

    @Override
    public boolean killPaint(long milliseconds) throws Exception {
        long msBeg = System.currentTimeMillis();
        boolean failed = false;
        try {
            // Before any paint the latch is null, the await throws and the catch makes this return
            // false; with no render running it also returns false.
            if (!_renderThreadRunning.await(0, TimeUnit.MILLISECONDS)) {
                failed = true; // assume the shutdown fails...if not, correct flag value
                _killPaint = true;
                for (IBackgroundPaintable c : _componentsToPaint) {
                    c.kill(true);
                }
                // The wait gets what is left of the budget after killing the components, e.g. 100
                // ms given and 30 ms spent leaves 70 ms; a negative remainder skips the wait and
                // reports failure.
                long msRemaining = milliseconds - (System.currentTimeMillis() - msBeg);
                if (msRemaining >= 0) {
                    if (!_renderThreadRunning.await(msRemaining, TimeUnit.MILLISECONDS)) {
                        failed = true;
                    } else {
                        failed = false;
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
        }
        // True means the render was still running when the wait ended.
        return failed;
    }


    @Override
    public void forceRepaint() {
        // Only sets a flag; quickPaint then refuses the buffer and the next paint re-renders.
        _forceRepaint = true;
    }


    protected void forceImageRefresh() {
        synchronized (CachedPainters) {
            Component thisComponent = CachedPainters.get(this);
            if (thisComponent != null) {
                if (thisComponent instanceof JComponent) {
                    // Marks the whole component dirty so the repaint covers its full area, not
                    // only a clipped region.
                    RepaintManager.currentManager(thisComponent).markCompletelyDirty((JComponent) thisComponent);
                }
                thisComponent.repaint();
            }
        }
    }


    @Override
    public Component getComponent() {
        synchronized (CachedPainters) {
            return CachedPainters.get(this);
        }
    }


    public boolean isOkToBitBlt() {
        /* see if we are initializing some other painter */
        synchronized (CachedPainters) {
            // Any other painter in the middle of setting up a paint blocks the blit.
            for (BackgroundPaintBase other : CachedPainters.keySet()) {
                if (this == other) {
                    continue;
                }
                if (other._initializingAsyncPaint) {
                    return false;
                }
            }
        }

        synchronized (_paintersForComponentsOnTopThatOverlap) {
            try {
                if (_paintersForComponentsOnTopThatOverlap.size() > 0) {
                    for (BackgroundPaintBase other : _paintersForComponentsOnTopThatOverlap) {
                        // An overlapping painter above blocks the blit until its latch exists and
                        // has reached zero, that is, its render is done.
                        if (other._renderThreadRunning != null && other._renderThreadRunning.await(0, TimeUnit.MILLISECONDS)) {
                            continue;
                        }
                        return false;
                    }
                    return true;
                }
            } catch (InterruptedException ex) {
            } finally {
            }

            // Reached after an interrupt; then the blit is allowed only if no overlapping painter
            // is recorded.
            return (_paintersForComponentsOnTopThatOverlap.size() == 0);
        }
    }


    protected static void setGlobalBitBltIndicatorsForClassInstances() {
        assert SwingUtilities.isEventDispatchThread() : "don't do this in a worker thread. Methods like getComponentZOrder() and getLocationOnScreen() etc. can lock on synch object!!!";
        synchronized (CachedPainters) {
            // Only the side effect matters: each painter's overlap list is rebuilt, and the
            // returned value is discarded.
            for(BackgroundPaintBase me : CachedPainters.keySet()) {
                boolean newBitBltValue = false;
                try {
                    newBitBltValue = me.checkOkToBitBlt();
                }
                catch (InterruptedException ex) {
                    /* ugh */
                }
            }
        }
    }

    /**
     * returns true if no other painted component lies above the associated
     * component and overlaps it on screen
     */
    private boolean checkOkToBitBlt() throws InterruptedException {
        assert SwingUtilities.isEventDispatchThread() : "don't do this in a worker thread. Methods like getComponentZOrder() and getLocationOnScreen() etc. can lock on synch object!!!";

        synchronized (_paintersForComponentsOnTopThatOverlap) {
            // The list is cleared and refilled while its lock is held, so isOkToBitBlt, which
            // takes the same lock, never sees a half-built list.
            _paintersForComponentsOnTopThatOverlap.clear();
            boolean retval = true;

            synchronized (CachedPainters) {
                // An unregistered painter keeps an empty list and counts as free to blit.
                if (!CachedPainters.containsKey(this)) {
                    /* holy cow. this should never happen. might be okay though */
                    assert (false) : "this is impossible...right?";
                    return retval;
                }
            }

            synchronized (CachedPainters) {
                Component componentToPaint = CachedPainters.get(this);
                for (BackgroundPaintBase other : CachedPainters.keySet()) {
                    if (this == other) {
                        continue;
                    }

                    Component otherComponentToPaint = CachedPainters.get(other);
                    if (otherComponentIsHigherInZOrderAndOverlaps(componentToPaint, otherComponentToPaint)) {
                        _paintersForComponentsOnTopThatOverlap.add(other);
                    }
                }
            }

            return (_paintersForComponentsOnTopThatOverlap.size() == 0);
        }
    }


    private boolean otherComponentIsHigherInZOrderAndOverlaps(Component thisComponent,  Component otherComponent) {

        assert SwingUtilities.isEventDispatchThread() : "don't do this in a worker thread. Methods like getComponentZOrder() and getLocationOnScreen() etc. can lock on synch object!!!";

        Component thisComponentForTest = thisComponent;
        // A hidden or not showing component cannot cover this one.
        if (!otherComponent.isVisible() || !otherComponent.isShowing()) {
            return false;
        }

        do {
            Container potentialCommonContainer = thisComponentForTest.getParent();
            if (potentialCommonContainer == null) {
                return false;  // this probably indicates that they are not on same window
            }

            int thisZOrder = potentialCommonContainer.getComponentZOrder(thisComponentForTest);
            // At index 0 nothing in this container is above it, so continue jumps to the loop
            // condition and the test moves up one ancestor.
            if (thisZOrder == 0) {
                continue; // no higher container in this tree so move up and try again.
            }

            Component otherComponentForTest = otherComponent;
            do {
                // Walks the other component and its lightweight ancestors until one is a child of
                // the same container; getComponentZOrder returns -1 for a non-child.
                int otherZOrder = potentialCommonContainer.getComponentZOrder(otherComponentForTest);
                if (otherZOrder >= 0) { // other component is in the same parent
                    // A lower index is painted above a higher one; this at index 2 and the other
                    // at index 0 with intersecting screen bounds gives true.
                    if (otherZOrder < thisZOrder) {
                        /* is this a reasonable assumption when dealing with JInternalFrames? */
                        Rectangle thisComponentLocation = thisComponentForTest.getBounds();
                        thisComponentLocation.setLocation(thisComponentForTest.getLocationOnScreen());
                        Rectangle otherComponentLocation = otherComponentForTest.getBounds();
                        otherComponentLocation.setLocation(otherComponentForTest.getLocationOnScreen());
                        if (thisComponentLocation.intersects(otherComponentLocation)) {
                            return true;
                        }
                    }
                    // The first shared container decides the answer, even when the bounds do not
                    // intersect.
                    return false;
                }
            } while ((otherComponentForTest = otherComponentForTest.getParent()) != null && otherComponentForTest.isLightweight());
        } while ((thisComponentForTest = thisComponentForTest.getParent()) != null && thisComponentForTest.isLightweight());

        // Reached when no shared container was found before a null or heavyweight ancestor ended
        // the walk.
        return false;
    }


    /** housekeeping for the cached painter map */
    protected void adjustPainterCache(Component componentToPaint) {
        synchronized (CachedPainters) {
            ArrayList<BackgroundPaintBase> paintersToRemove = new ArrayList<BackgroundPaintBase>();
            // Registers or updates this painter before pruning, so its own entry is pruned too if
            // its component is not showing.
            CachedPainters.put(this, componentToPaint);
            for (BackgroundPaintBase painter : CachedPainters.keySet()) {
                Component c = CachedPainters.get(painter);
                if (!c.isShowing()) {
                    paintersToRemove.add(painter);
                }
            }
            for (BackgroundPaintBase p : paintersToRemove) {
                // A pruned painter's render is told to stop; removal happens after the scan so the
                // key set is not modified while it is iterated.
                p._killPaint = true;
                CachedPainters.remove(p);
            }
        }
    }


    @Override
    public abstract void setLayerInvalid(int layer);

    @Override
    public abstract void forceImageMerge();

    @Override
    public abstract boolean quickPaint(Graphics outputGraphicsDevice, Component componentToPaint);

    @Override
    public abstract void paint(Graphics outputGraphicsDevice, Component componentToPaint) throws Exception;

    public abstract void paint(Graphics outputGraphicsDevice, boolean syncPaint) throws Exception;

    @Override
    public void addPropertyChangeListener(PropertyChangeListener newListener) {
        // Removes any earlier registration first so adding the same listener again does not
        // register it twice.
        _propertyChangeHandler.removePropertyChangeListener(newListener);
        _propertyChangeHandler.addPropertyChangeListener(newListener);
    }


    @Override
    public void removePropertyChangeListener(PropertyChangeListener newListener) {
        _propertyChangeHandler.removePropertyChangeListener(newListener);
    }

}
