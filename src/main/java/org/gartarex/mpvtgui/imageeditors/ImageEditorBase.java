package org.gartarex.mpvtgui.imageeditors;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaint;
import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.bkgdraw2.BackgroundLayeredPaint;
import org.gartarex.mpvtgui.maplayer.ContourDraw;
import org.gartarex.mpvtgui.maplayer.InfluencePolygonDraw;
import org.gartarex.mpvtgui.maplayer.TinGridDraw;
import org.gartarex.mpvtgui.maplayer.TinZValueDraw;
import org.gartarex.mpvtutil.util.WeakPropertyChangeSupport;

/**
 * 
 * This class serves as the effective skeletal form of a ImageEditor
 * object.  It handles a lot of the boilerplate needed by objects
 * descended from it.
 */
public abstract class ImageEditorBase implements IImageEditor {
	
	/**
	 * The string describing an image translation modified event.
	 */
	public static final String IMAGETRANSFORMMODIFIED = "imagetransformmodified";

	/**
	 * Holds the buffers of the layers beginEdit disabled, drawn together. It is null outside an
	 * edit session.
	 */
	protected BufferedImage _baseImage = null;
	/**
	 * Same size as the base image, created empty by beginEdit and null outside an edit session.
	 */
	protected BufferedImage _resultantImage = null;
	/**
	 * One saved enable flag per layer, indexed in paint order; non-null only during an edit.
	 */
	private boolean[] _originalLayerStatus = null;
	protected final IBackgroundPaint _painter;
	
	protected final WeakPropertyChangeSupport _propertyChangeHandler = 
		new WeakPropertyChangeSupport(this);
	
	/**
	 * Skeletal initialized class variable initialized
	 * to false.  These variables are likely to be utilized
	 * by sub-classes as well.
	 */
	protected boolean _inEdit = false;

	/**
	 * Constructor taking the painter whose layers are edited.
	 * 
	 * @param painter the background painter, must be a BackgroundLayeredPaint
	 */
	public ImageEditorBase(IBackgroundPaint painter) {
		_painter = painter;
		// A null painter also fails instanceof, so it is rejected here too.
		if (_painter instanceof BackgroundLayeredPaint == false) {
			throw new IllegalArgumentException("IBackgroundPaint instance MUST be cast to BackgroundLayeredPaint");
		}
	}
	
	/**
	 * Skeletal handling of the getImage method, this method
	 * simply ensures that the image itself can be retrieved.
	 * Any special manipulations or representations would be
	 * handled by descendant versions of this class.
	 * @param downPt the point at which the initial mouse press occurred
	 * @return the translated image
	 */
	@Override
	public abstract BufferedImage getImage(Point downPt);
	
	/**
	 * Method to initialize the viewer for use, ending any edit in progress.
	 * @return always true
	 */
	@Override
	public boolean initialize() {
		// Ending the edit first restores the layer enable flags that beginEdit turned off.
		if (_inEdit) {
			endEdit();
		}
		return true;
	}
	
	/**
	 * Skeletal begin edit which creates a translucent base image and a
	 * translucent result image sized like the first layer's paint buffer.
	 * Each enabled contour, TIN grid, TIN z-value and influence polygon
	 * layer is drawn into the base image and then disabled; the original
	 * enable state of every layer is saved for restore on endEdit.
	 * 
	 * @return true if the edit session was started, false if already in edit.
	 */
	@Override
	public boolean beginEdit() {
		// A second call returns without touching anything. Rebuilding here would save the
		// already-disabled flags, and the original state could then never be restored.
		if (_inEdit) {
			return false;
		}
		// access the sequence list to setup the appropriate images
		List<IBackgroundPaintable> componentsToPaintSequence =
			_painter.getComponentsToPaintSequence();
		// presume we have at least one value
		assert(componentsToPaintSequence.size() > 0) : getClass().getName() +
			" requires at least one layer in the paint sequence to work";
		// setup the layer enable state save for restore after an end edit
        _originalLayerStatus = new boolean[componentsToPaintSequence.size()];
        
        // presume the first is on bottom top
        // presume the last is topmost image

        IBackgroundPaintable layer = componentsToPaintSequence.get(0);
        
        // generate the image buffers to handle the base stuff
        BufferedImage paintBufferForLayer = _painter.getPaintBufferForLayer(0);
       // This Graphics is used only for its device configuration, so both new images share the
       // paint buffer's device format.
       Graphics2D g = paintBufferForLayer.createGraphics();
       
       // TRANSLUCENT keeps an alpha channel, so pixels no layer covers stay transparent.
       _baseImage = g.getDeviceConfiguration().createCompatibleImage(
    		   paintBufferForLayer.getWidth(), paintBufferForLayer.getHeight(), 
    		   Transparency.TRANSLUCENT);
       
       _resultantImage = g.getDeviceConfiguration().createCompatibleImage(
    		   paintBufferForLayer.getWidth(), paintBufferForLayer.getHeight(), 
    		   Transparency.TRANSLUCENT);
       
       g.dispose();
      	// turn off the translated layers and draw their buffers into the base image
      	g = _baseImage.createGraphics();
       // Index 0 is the bottom layer, so drawing in list order stacks the buffers as they are
       // painted.
       for (int i = 0; i < componentsToPaintSequence.size(); i++) {
    	   IBackgroundPaintable p = componentsToPaintSequence.get(i);
    	   // Every layer's flag is saved, even for layers left alone, so resetLayerFlags can
    	   // compare by index.
    	   _originalLayerStatus[i] = p.isEnabled();
    	   if (p.isEnabled()) {
    		   // Only these four layer types are moved into the base image; all other enabled
    		   // layers stay on.
    		   if (p instanceof ContourDraw ||
    				p instanceof TinGridDraw ||
    				p instanceof TinZValueDraw ||
    				p instanceof InfluencePolygonDraw ) {
    			   BufferedImage pb = _painter.getPaintBufferForLayer(i);
	    		   p.setEnabled(false);
	    		   // Drawn at the origin without scaling, so buffers are expected to match layer
	    		   // 0's size; anything larger is clipped.
	    		   g.drawImage(pb, 0, 0, null);
    		   }
    	   }
       }
       g.dispose();
       // endEdit only acts once this is set.
       _inEdit = true;
       return true;
	}
	
	/**
	 * End the edit session, restoring the original layer flags and
	 * releasing the image buffers.
	 * 
	 * @return true if the edit session was ended, false if not in edit
	 */
	@Override
	public boolean endEdit() {
		if (!_inEdit) {
			return false;
		}
		// Flags are restored before the saved array is cleared, since resetLayerFlags reads it. A
		// -1 result still ends the session and leaves the flags as they are.
		resetLayerFlags();
		_inEdit = false;
		// Dropping the images makes getImageSize report 0x0 until the next beginEdit.
		_baseImage = null;
		_resultantImage = null;
		_originalLayerStatus = null;
		return true;
	}
	
	/**
	 * Method to retrieve the size of the resultant image.
	 * @return the size of the image, empty if there is none
	 */
	@Override
	public Dimension getImageSize() {
		// Never null: the result is 0x0 before beginEdit or after endEdit.
		Dimension d = new Dimension();
		if (_resultantImage != null)
			d.setSize(_resultantImage.getWidth(),_resultantImage.getHeight());
		return d;
	}
		
	/**
	 * Reset the layer flags based on the original flags.
	 * 
	 * @return the number of modifications made or -1 if error
	 */
	protected int resetLayerFlags() {
		List<IBackgroundPaintable> componentsToPaintSequence = 
			_painter.getComponentsToPaintSequence();
	   	// Must only be called during an edit; with _originalLayerStatus null, the length access
	   	// throws NullPointerException.
	   	assert(componentsToPaintSequence.size() == _originalLayerStatus.length) : 
	   		getClass().getName() + " layer/flag mismatch";
	   	
	   	// the layer count changed since beginEdit
	   	if (componentsToPaintSequence.size() != _originalLayerStatus.length) {
	   		return -1;
	   	}
	   	// Only layers whose flag differs are set and counted: two layers disabled by beginEdit and
	   	// otherwise untouched give 2.
	   	int cntMod = 0;
	   	for (int i = 0; i < componentsToPaintSequence.size(); i++) {	   		
	   		IBackgroundPaintable p = componentsToPaintSequence.get(i);
	   		if (_originalLayerStatus[i] != p.isEnabled()) {
	   			p.setEnabled(_originalLayerStatus[i]);
	   			cntMod++;
	   		}
	   	}
	   	return cntMod;
	}
	
	//!------Code required for implementing a property changed handler	
	
    /**
     * Adds a PropertyChangeListener to the listener list.  The listener is
     * registered for all properties.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener newListener) {
    	// Removing first means adding the same listener twice leaves a single registration.
    	_propertyChangeHandler.removePropertyChangeListener(newListener);
    	_propertyChangeHandler.addPropertyChangeListener(newListener);
    }
    
    /**
	 * Removes a PropertyChangeListener from the listener list.  Standard rules apply.
	 */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener newListener) {
    	_propertyChangeHandler.removePropertyChangeListener(newListener);
    }
}
