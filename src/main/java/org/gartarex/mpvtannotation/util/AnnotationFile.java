/*
 * Keeps one annotation file's path, enabled state and ordered list of annotation customizers,
 * loading the list lazily from the file on first call to getAnnotations. Loading builds the
 * default shape map and asks AnnotationShapeFactory for the user annotations; a failure leaves an
 * empty list and marks the file invalid. setRank reorders the list, and isModified combines the
 * file's own flag with each annotation's flag. saveAnnotations writes every annotation as
 * pretty-printed XML and then clears all modification flags.
 */
package org.gartarex.mpvtannotation.util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.gartarex.mpvtannotation.AnnotationShapeFactory;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtutil.interfaces.IOrderingSupport;

/**
 * Value object: holds common characteristics about a file 
 * containing annotations. Also contains the collection 
 * of annotations.
 */
public class AnnotationFile implements IOrderingSupport {

	/**
	 * Moves used by setRank; the end of the list counts as the top, so movetotop appends the
	 * annotation and moveup swaps it with the next higher index.
	 */
	public enum RankAdjuster {
		movetotop,
		movetobottom,
		moveup,
		movedown}

	/**
	 * Location of the file
	 */
	private String _filename;
	
	/**
	 * Is XML for the file valid?
	 */
	private boolean _validFile = false;
	
	/**
	 * Drop target flag; cleared when the file cannot be loaded.
	 */
	private boolean _dropTarget = false;
	
	/**
	 * Is the value enabled
	 */
	private boolean _active;
	
	/**
	 * List of annotations contained in the file
	 */
	private List<IAnnotationCustomizer> _annotations = null;

	/**
	 * Modification flag
	 */
	private boolean _modified = false;
	
	/**
	 * Constructor
	 */
	public AnnotationFile(final String filename,boolean active) {
		_filename = filename;
		_active = active;
	}
	
	public String getFilename() {
		return _filename;
	}
	
	public void setFilename(final String filename) {
		_filename = filename;
	}
	
	public boolean isDropTarget() {
		return _dropTarget;
	}
	
	public void setDropTarget(boolean dropTarget) {
		_dropTarget = dropTarget;
	}
	
	public void setRank(IAnnotationCustomizer annotation, RankAdjuster rankAdjuster) {
		// An annotation that is not in the list gives index -1, which the index overload ignores.
		setRank(_annotations.indexOf(annotation), rankAdjuster);
	}
	
	public void setRank(int annotationIdx, RankAdjuster rankAdjuster) {
		
		if (_annotations == null) {
			return;
		}
		
		// An out-of-range index is a silent no-op and leaves the modified flag unchanged.
		if (annotationIdx < 0 || annotationIdx > _annotations.size()-1) {
			return;
		}

		IAnnotationCustomizer annotation = _annotations.get(annotationIdx);

		switch(rankAdjuster) {
			case movetotop: {
				_annotations.remove(annotationIdx);
				_annotations.add(annotation);
				break;
			}
			case movetobottom: {
				_annotations.remove(annotationIdx);
				_annotations.add(0, annotation);
				break;
			}
			case moveup: {
				// At the last index the annotation swaps with itself: with size 3, index 2 stays
				// at 2, yet the file is still flagged modified below.
				int newIdx = annotationIdx == _annotations.size()-1 ? annotationIdx : annotationIdx + 1;
				IAnnotationCustomizer other = _annotations.get(newIdx);
				_annotations.set(newIdx, annotation);
				_annotations.set(annotationIdx, other);
				break;
			}
			case movedown: {
				// At index 0 the same self-swap happens, so movedown on the first element changes
				// nothing but the flag.
				int newIdx = annotationIdx == 0 ? annotationIdx : annotationIdx - 1;
				IAnnotationCustomizer other = _annotations.get(newIdx);
				_annotations.set(newIdx, annotation);
				_annotations.set(annotationIdx, other);
				break;
			}
		}
		
		_modified = true;
	}

	public boolean isValidFile() {
		// call to force load
		this.getAnnotations();
		return _validFile;
	}
	
	public void setValidFile(final boolean validFile) {
		_validFile = validFile;
	}
	
	public boolean isModified() {
		// A file whose list was never loaded reports unmodified without triggering the load.
		if (_annotations == null) {
			return false;
		}
		
		if (_modified) {
			return _modified;
		}
		
		// Otherwise a single changed annotation is enough to make the whole file modified.
		for(IAnnotationCustomizer annotation : _annotations ) {
			if (annotation.isModified()) {
				return true;
			}
		}
		
		return false;
	}

	public void setModified(final boolean modified) {
		// Sets each annotation's flag as well, so after a save isModified returns false.
		for(IAnnotationCustomizer annotation : _annotations ) {
			annotation.setModified(modified);
		}
		_modified = modified;
	}	
	
	public List<IAnnotationCustomizer> getAnnotations() {
		
		// Loads only while the list is still null; the default shapes, converted to a string-keyed
		// map, are handed to the loader with the path.
		if (_annotations == null && _filename != null) {
			try {
				Map<String, IAnnotationShape> baseShapes = AnnotationShapeFactory.convertToMap(AnnotationShapeFactory.getDefaultAnnotations());
				_annotations = AnnotationShapeFactory.getUserAnnotations(_filename, baseShapes);
				_validFile = true;
			} catch (Exception exception) {
				_validFile = false;
				_dropTarget = false;
				Logger.getLogger(this.toString()).log(Level.SEVERE, "Invalid annotation file: " + _filename, exception);
			}
		}
		
		// After a failed load or with no filename the list becomes empty, and because it is no
		// longer null, later calls do not retry the load.
		if (_annotations == null) {
			_annotations = new ArrayList<IAnnotationCustomizer>();
		}
		
		return _annotations;
	}
	
	public void setAnnotations(List<IAnnotationCustomizer> annotations) {
		_annotations = annotations;
	}

	public void saveAnnotations() throws Exception {
		
		Document doc = new Document();
		doc.setRootElement(new Element("materializedAnnotations"));

		Element root = doc.getRootElement();

		for(IAnnotationCustomizer annotation : _annotations) {
			// Each annotation appends its own XML under the shared root element.
			annotation.toXmlElement(root, false);
		}

		OutputStream os = null;

		try {
			os = new FileOutputStream(_filename);
			XMLOutputter serializer = new XMLOutputter();
			serializer.setFormat(Format.getPrettyFormat());
			serializer.output(doc, os); 
			// Reached only when output succeeds; an exception skips these flag updates and
			// propagates after the stream is closed.
			_validFile = true;
			
			this.setModified(false);

		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	@Override
	public String getOrderingName() {
		// The file path serves as the name used for ordering.
		return getFilename();
	}
	
	@Override
	public boolean isActive() {
		return _active;
	}
	
	@Override
	public void setActive(boolean active) {
		_active = active;
	}
	
	@Override
	public String toString() {
		return _filename;
	}

}
