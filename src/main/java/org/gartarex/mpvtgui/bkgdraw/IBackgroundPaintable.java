/*
 * One paintable layer: paints into a Graphics, can be killed with or without forced interruption,
 * reports completion, and can be enabled or disabled.
 */
package org.gartarex.mpvtgui.bkgdraw;

import java.awt.Graphics;

public interface IBackgroundPaintable {
	public void paint(Graphics g) throws Exception;
	public boolean kill(boolean forceInterrupt)throws Exception;
	public boolean paintCompleted();
	public void setEnabled(boolean enabled);
	public boolean isEnabled();
}
