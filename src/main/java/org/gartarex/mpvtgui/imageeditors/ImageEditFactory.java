package org.gartarex.mpvtgui.imageeditors;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaint;

/**
 * Factory class to select and create the appropriate image
 * editor based upon the current editing state.  It is 
 * presumed that any parent of this editor will also have
 * properties of a IBackgroundPaint instance and should be
 * filling in the requirements for the getImage() implementation
 * of the IImageEditor interface class.
 */
public class ImageEditFactory {
	
	/**
	 * Generate an image editor of the appropriate type based on
	 * the current edit mode.
	 * 
	 * @param painter the background painter whose layers are edited
	 * @return a new instance of the selected image editor
	 */
	public static IImageEditor getImageEditor(IBackgroundPaint painter) {
		// Only rotate, scale and translate get the transform editor; both annotation modes and
		// unknown share UnknownModeEditor.
		switch (IImageEditor.ImageEditMode.getEditMode()) {
			case rotate :
			case scale :
			case translate :
			{
				// The mode passed on is read again from the workstation manager rather than taken
				// from the switch value.
				return new ImageTranslationRotationScalingEditor(painter, IImageEditor.ImageEditMode.getEditMode());
			}
			
			case relativeAnnotation :
			case absoluteAnnotation :
			case unknown : 
			default :
			{
				return new UnknownModeEditor(IImageEditor.ImageEditMode.getEditMode());
			}
		}

	}
}
