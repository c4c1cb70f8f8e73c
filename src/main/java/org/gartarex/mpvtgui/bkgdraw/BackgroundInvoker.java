/*
 * Runs on the event dispatch thread to copy a painter's finished background buffer to the screen,
 * but only while the painter's invoke sequence still equals the one captured here, so a request
 * queued before a newer paint began does nothing.
 */
package org.gartarex.mpvtgui.bkgdraw;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class BackgroundInvoker implements Runnable {
    private BackgroundPaint _parent;
    private int _invokeSequence;

    public BackgroundInvoker(int invokeSequence, BackgroundPaint parent) {
        _parent = parent;
        // The sequence comes from the parent at construction; a later paint or a finished render
        // bumps it and turns this runnable into a no-op.
        _invokeSequence = _parent.getInvokeSequence();
    }

    @Override
    public void run() {
        try {
            if (_invokeSequence == _parent.getInvokeSequence() && _parent.isOkToPaint() && _parent.isOkToBitBlt()) {
                Graphics2D gOutputTarget = _parent.getOutputGraphicsDevice();
                if (SwingUtilities.isEventDispatchThread()) {
                    if (RepaintManager.currentManager(null).isDoubleBufferingEnabled()) {
                        // Setting the flag lets quickPaint draw the buffer during paintImmediately
                        // even while a render latch is still open.
                        _parent.setIsOkToQuickPaint(true);
                        Rectangle bounds = new Rectangle(0, 0, _parent.getComponent().getWidth(), _parent.getComponent().getHeight());
                        ((JComponent) _parent.getComponent()).paintImmediately(bounds);
                    } else {
                        gOutputTarget.drawImage(_parent.getMasterPaintBuffer(), 0, 0, null);
                    }
                } else {
                    assert (false) : "how did this happen??? this thread run method should always be called only thru a call to invokelater or invokeandwait";
                }
                // Releases the copy made by getOutputGraphicsDevice.
                gOutputTarget.dispose();
            }
        } catch (Exception ex) {
            // we're cool...
        } finally {
        }
    }

}
