package org.gartarex.mpvtgui.bkgdraw2;

import javax.swing.SwingUtilities;

/**
 * The BackgroundLayeredPaintTimer periodically prepares the images of the associated BackgroundLayeredInvoker and
 * queues the invoker on the event dispatch thread.
 *
 * @see BackgroundLayeredInvoker
 */
public class BackgroundLayeredPaintTimer implements Runnable {
    private BackgroundLayeredPaint _parent;
    private int _invokeSequence;
    private int _maxInvokeCount;
    private BackgroundLayeredInvoker _invoker;

    /** Constructor */
    public BackgroundLayeredPaintTimer(BackgroundLayeredPaint parent,
                                 int invokeSequence,
                                 BackgroundLayeredInvoker invoker) {
        // Integer.MAX_VALUE leaves the count effectively unlimited.
        this(parent, invokeSequence, Integer.MAX_VALUE, invoker);
    }

    /** Constructor */
    public BackgroundLayeredPaintTimer(BackgroundLayeredPaint parent,
                                 int invokeSequence,
                                 int maxInvokeCount,
                                 BackgroundLayeredInvoker invoker) {
        _parent = parent;
        _invokeSequence = invokeSequence;
        _maxInvokeCount = maxInvokeCount;
        _invoker = invoker;
    }

    /** Thread's run method that invokes the BackgroundLayeredInvoker runnable at the specified interval */
    @Override
    public void run() {
        int invokeCount = 0;
        try {
            long ms = _parent.getBitBltIntervalInMs();

            // the timer ends when the sequence numbers differ, painting is no longer allowed or the invoke limit is reached
            while ((_invokeSequence == _parent.getInvokeSequence()) && (_parent.isOkToPaint()) && (invokeCount < _maxInvokeCount)) {
                Thread.sleep(ms);
                // While BitBlt is disallowed the longer background interval is used and no invoke
                // is counted.
                if (!_parent.isOkToBitBlt()) {
                    // when BitBlt not allowed, use the background interval to minimize the CPU utilization
                    ms = _parent.getBackgroundBitBltIntervalInMs();
                } else {
                    ms = _parent.getBitBltIntervalInMs();
                    _invoker.prepImages();  // prepare the images for the BitBlt
                    // Conditions are rechecked because they may change during prepImages.
                    if ((_invokeSequence == _parent.getInvokeSequence()) && (_parent.isOkToPaint()) && (invokeCount < _maxInvokeCount)) {
                        SwingUtilities.invokeLater(_invoker);   // notify event thread to BitBlt the image
                    }
                    // Counted even when the invoker was not queued.
                    invokeCount++;
                }
            }
        } catch (Exception ex) {
            // ending the loop via an exception is the same as the while loop ending like normal
        }
    }
}
