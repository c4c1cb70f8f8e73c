/*
 * Declares a layered background painter. It holds an ordered, editable sequence of
 * IBackgroundPaintable layers and offers full and quick paint entry points for a target component.
 * It also stops painting within a timeout, sets bitblt intervals, invalidates layers by index or
 * class, and manages background colour and property-change listeners. Master and per-layer image
 * buffers are exposed for compositing.
 */
package org.gartarex.mpvtgui.bkgdraw;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.List;

public interface IBackgroundPaint {
	/**
	 * Event name strings for paint start, finish, per-item finish, interruption and failure.
	 */
	public String BACKGROUNDPAINTSTARTED = "backgroundpaintstarted";
	public String BACKGROUNDPAINTFINISHED = "backgroundpaintfinished";
	public String BACKGROUNDPAINTITEMFINISHED = "backgroundpaintitemfinished";
	public String BACKGROUNDPAINTINTERRUPTED = "backgroundpaintinterrupted";
	public String BACKGROUNDPAINTFAILED = "backgroundpaintfailed";
	
	public List<IBackgroundPaintable> getComponentsToPaintSequence();
	/**
	 * Looks up a layer in the sequence by its class rather than its position.
	 */
	public IBackgroundPaintable getComponentToPaint(Class<? extends Object> className);

	public void addComponentsToPaintSequence(
			List<IBackgroundPaintable> componentsToPaintArg);

	public void addComponentToPaintSequence(IBackgroundPaintable componentArg);

	/**
	 * Inserts the layer at pos instead of appending it.
	 */
	public void addComponentToPaintSequence(int pos,
			IBackgroundPaintable componentArg);

	public void removeComponentFromPaintSequence(
			IBackgroundPaintable componentArg);

	public void removeComponentsFromPaintSequence(
			List<IBackgroundPaintable> componentArg);

	public void removeAllComponentsFromPaintSequence();

	/**
	 * Replaces the whole sequence with the given list.
	 */
	public void setPaintComponentSequence(
			List<IBackgroundPaintable> componentsToPaintArg);

	public boolean quickPaint(Graphics g, Component component);

	public void paint(Graphics g, Component component) throws Exception;

	public boolean killPaint(long timeoutInMs) throws Exception;

	public void setBitBltIntervalInMs(long intervalInMs) throws Exception;

	/**
	 * Sets the normal interval plus a second interval passed as backgroundInterval.
	 */
	public void setBitBltIntervalInMs(long intervalInMs, long backgroundInterval);

	public long getBitBltIntervalInMs();

	public void forceRepaint();

	/**
	 * Marks one layer for repainting, chosen by index or, in the overload below, by class.
	 */
	public void setLayerInvalid(int layer);

	public void setLayerInvalid(Class<? extends Object> className);

	public void forceImageMerge();

	public Color getBackgroundColor();

	public void setBackgroundColor(Color theColor);

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public boolean isOkToQuickPaint();
	
	public Graphics2D getMasterPaintBufferGraphicsDevice();
	public BufferedImage getMasterPaintBuffer();
	
	public BufferedImage getPaintBufferForLayer(int componentLayer);

	Component getComponent();

}
