/*
 * Event-thread task that composites finished layer images for a BackgroundLayeredPaint and shows
 * the result. prepImages drains the shared queue of completed buffers into a private accumulator.
 * It then copies the accumulator, plus any incremental buffer still being drawn, into the parent's
 * master buffer. run acts only while the parent's sequence is unchanged and painting and bitblt
 * are allowed. With double buffering it sets quick paint and repaints immediately; otherwise it
 * draws the master buffer straight to the output graphics.
 */
package org.gartarex.mpvtgui.bkgdraw2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class BackgroundLayeredInvoker implements Runnable{
	private BackgroundLayeredPaint _parent = null;
	private int _invokeSequence = 0;
	private BufferedImage _accumulatorBuffer = null;
	private ArrayDeque<BufferedImage> _buffersCompleted;
	
	public BackgroundLayeredInvoker(int invokeSequence, BackgroundLayeredPaint parent, 
			ArrayDeque<BufferedImage> buffersCompleted){
		
		_parent = parent;
		// The sequence is taken from the parent now; run does nothing once the parent's sequence
		// moves on.
		_invokeSequence = _parent.getInvokeSequence();
		_buffersCompleted = buffersCompleted;
		// The accumulator matches the master buffer's size. It is filled with the background
		// colour, so completed layers drawn into it later sit on that colour.
		_accumulatorBuffer = _parent.getOutputGraphicsDevice().getDeviceConfiguration().createCompatibleImage(_parent.getMasterPaintBuffer().getWidth(), 
				_parent.getMasterPaintBuffer().getHeight());
		Graphics2D g2 = _accumulatorBuffer.createGraphics();
		try{
			Rectangle r = new Rectangle(0,0, _accumulatorBuffer.getWidth(), 
					_accumulatorBuffer.getHeight());
			g2.setClip(r);
			g2.setColor(_parent.getBackgroundColor());
			g2.fillRect(r.x,r.y,r.width,r.height);
		}
		catch(Exception e){
			
		} finally{
			g2.dispose();
		}
	}
	
	boolean prepImages(){
		boolean imageChanged = false;
			// Queued buffers are popped in order and drawn over earlier ones. Because the
			// accumulator persists, each completed buffer is drawn only once yet stays in the
			// image.
			synchronized (this) {
				Graphics2D gAccumBuffer = _accumulatorBuffer.createGraphics();
				try {
					while (!_buffersCompleted.isEmpty()) {
						imageChanged = true;
						gAccumBuffer.drawImage(_buffersCompleted.pop(), 0, 0, null);
					}
				} catch (Exception e) {
					
				} finally{
					gAccumBuffer.dispose();
				}

				Graphics g2 = _parent.getMasterPaintBufferGraphicsDevice();
				try {
					g2.drawImage(_accumulatorBuffer, 0, 0, null);
					BufferedImage bufferBeingDrawn = _parent.getIncrementalPaintBufferBeingDrawn();
					if (imageChanged || bufferBeingDrawn != null) {
						
						g2.drawImage(bufferBeingDrawn, 0, 0, null);
					}
				} catch (Exception e) {
				
				} finally {
					// Disposing here means every getMasterPaintBufferGraphicsDevice call must
					// return a Graphics this method may dispose.
					g2.dispose();
				}
			}
		
		return imageChanged;
	}
	
	@Override
	public void run() {
		try{
			if (_invokeSequence == _parent.getInvokeSequence() && _parent.isOkToPaint() && _parent.isOkToBitBlt()) {
				if (SwingUtilities.isEventDispatchThread()){
					if (RepaintManager.currentManager(null).isDoubleBufferingEnabled()){
						// The flag is set before paintImmediately, which repaints synchronously,
						// so that paint sees it set.
						_parent.setIsOkToQuickPaint(true);
						Rectangle bounds = new Rectangle(0,0,_parent.getComponent().getWidth(), _parent.getComponent().getHeight());
						((JComponent)_parent.getComponent()).paintImmediately(bounds);
					}
					else {
				
						// The output Graphics is used for one draw and then disposed.
						Graphics2D gOutputTarget = _parent.getOutputGraphicsDevice();
						gOutputTarget.drawImage(_parent.getMasterPaintBuffer(), 0,0,null);
						gOutputTarget.dispose();
					}
				}
				else{
					assert(false):"how did this happen??? this thread run method should always be called only thru a call to invokelater or invokeandwait";
				}
			}
			
		}catch(Exception ex){
			Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, "In backgroundlayeredinvoker::run(). Exception happened", ex);
		
		}
	}
}
