/*
 * Runs on a worker thread. It repeatedly sleeps and then queues a BackgroundInvoker on the Swing
 * event thread. It keeps going while three things hold: the parent's invoke sequence still equals
 * the one given at construction, painting is allowed, and the invoke cap has not been reached.
 * While bitblt is disallowed it waits on the background interval and queues nothing.
 */
package org.gartarex.mpvtgui.bkgdraw;

import javax.swing.SwingUtilities;

public class BackgroundPaintTimer  implements Runnable{
	private BackgroundPaint _parent = null;
	private int _invokeSequence = 0;
	private int _maxInvokeCount = Integer.MAX_VALUE;
	
	public BackgroundPaintTimer(BackgroundPaint parent, int invokeSequence){
		_parent = parent;
		_invokeSequence = invokeSequence;
	}
	
	public BackgroundPaintTimer(BackgroundPaint parent, int invokeSequence, int maxInvokeCount){
		_parent = parent;
		_invokeSequence = invokeSequence;
		_maxInvokeCount = maxInvokeCount;
	}

	@Override
	public void run() {
		// An interrupt during sleep lands in the catch below and ends the loop.
		try{
			int invokeCount = 0;
			long ms = _parent. getBitBltIntervalInMs();
			while (_invokeSequence == _parent.getInvokeSequence()
					&& _parent.isOkToPaint() && invokeCount < _maxInvokeCount) {
				// sleep before invoking; while bitblt is not allowed
				// the background interval is used instead
				Thread.sleep(ms);
				if (!_parent.isOkToBitBlt()){
					ms = _parent.getBackgroundBitBltIntervalInMs();
					continue;
				}
				ms = _parent.getBitBltIntervalInMs(); 
				
				BackgroundInvoker invoker = new BackgroundInvoker(_invokeSequence,
						_parent);
				SwingUtilities.invokeLater(invoker);
				invokeCount++;
			}
		} catch (Exception ex) {
		}

	}

}
