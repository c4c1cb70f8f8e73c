package org.gartarex.mpvtannotation.util;

import java.awt.Graphics;

import javax.swing.JTextPane;

/**
 * A JTextPane that turns off the painting of its children.
 */
public class AnnotationJTextPane extends JTextPane {
	/**
	 * Child components are never painted; only the pane's own content is drawn.
	 */
	@Override
	protected void paintChildren(final Graphics g) {
		/* DO NOTHING */;
	}
}
