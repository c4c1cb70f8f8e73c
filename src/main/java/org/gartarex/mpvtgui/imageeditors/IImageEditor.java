package org.gartarex.mpvtgui.imageeditors;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

/**
 * Interface to be implemented by an ImageEditor instance.
 */
public interface IImageEditor {
	
	/**
	 * Initialize this image editor.  The initialize method
	 * may be called multiple times without intervening endEdit
	 * calls.
	 * 
	 * @return true if the initialized state changes, false otherwise
	 */
	boolean initialize();
	
	/**
	 * Begin an edit session using the editor.  Note that 
	 * the beginEdit method may be called multiple times
	 * without intervening endEdit calls.
	 * 
	 * @return true if the begin Edit state changes, false otherwise
	 */
	boolean beginEdit();
	
	/**
	 * Retrieve the image as edited by the current editor.  The
	 * requirements are that either the beginEdit method was called
	 * before this, or the object was created with the ability to
	 * view unedited instances of the objects.
	 * 
	 * @param downPt the downpoint for an input event related to this
	 *    request for the current image state.  Used primarily to
	 *    have accuracy about annotation locations in an image. 
	 * @return the current instance of the edited image
	 */
	BufferedImage getImage(Point downPt);

	/**
	 * Retrieve the size of the image held by this editor.
	 * 
	 * @return the width and height of the image
	 */
	Dimension getImageSize();

	/**
	 * Test whether a particular image edit target can be 
	 * handled by this particular editor.
	 * 
	 * @param mode the mode being tested
	 * @return true if can handle the mode, false otherwise
	 */
	boolean canHandleImageMode(ImageEditMode mode);
	
	/**
	 * End the current edit session using this image.  This method
	 * can be called multiple times without intervening beginEdit
	 * invocations
	 * 
	 * @return true if the end edit session was ended, false otherwise
	 */
	boolean endEdit();
		
	/**
	 * Method to add a property change listener which will react whenever
	 * any of the property changes occur within the image editor
	 * @param newListener the current changed listener
	 */
	void addPropertyChangeListener(PropertyChangeListener newListener);
	
	/**
	 * Method to remove a property change listener which will react whenever
	 * any of the property changes occur within the image editor
	 * @param newListener the current changed listener to be removed
	 */
	void removePropertyChangeListener(PropertyChangeListener newListener);
	
	/**
	 * The mode is derived afresh from the workstation manager on every getEditMode call, so two
	 * calls can differ if the settings change in between.
	 */
	public enum ImageEditMode {
		//Constants for each image edit mode
		//rotate mode, used for the rotate mouse mode and as the
		//fallback when annotations are not active
		rotate,
		//translate mode, used for the translate mouse mode
		//when annotations are not active
		translate,
		//scale mode, used for the scale mouse mode
		//when annotations are not active
		scale,
		//the "relative" annotation creation type
		relativeAnnotation,
		//the "absolute" annotation creation type
		absoluteAnnotation,
		//an annotation layer choice that is not known
		unknown;

		/**
		 * Calculate an edit mode identifier for use with the image
		 * edit factory.
		 * 
		 * @return the correct enumeration for edit mode
		 */
		public static ImageEditMode getEditMode() {
			// Any annotation layer choice other than None takes priority; the mouse mode is only
			// consulted when no annotation layer is selected.
			if (WorkstationManager.getWorkstationManager().getAnnotationLayerChoice() == 
				IWorkstationManager.AnnotationLayerChoice.None)
			{
				switch (WorkstationManager.getWorkstationManager().getMouseMode()) {
					case Rotate: {
						return rotate;
					}
					case Scale: {
						return scale;
					}
					case Translate : {
						return translate;
					}
					
					// Mouse modes other than Rotate, Scale and Translate fall back to rotate, so
					// this branch never returns unknown or an annotation mode.
					default : {
						return rotate;
					}
				}				
			} else {
				switch (WorkstationManager.getWorkstationManager().getAnnotationLayerChoice()) {
					case Absolute : {
						return absoluteAnnotation;
					}
					case Relative : {
						return relativeAnnotation;
					}
					
					// Any choice other than Absolute or Relative maps to unknown; unknown is only
					// reachable from this branch.
					default : {
						return unknown;
					}
				}
			}
		}
	}
}
