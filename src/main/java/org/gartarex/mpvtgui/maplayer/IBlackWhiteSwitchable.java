/*
 * Lets a layer report and set whether its colors are switched to black and white.
 */
package org.gartarex.mpvtgui.maplayer;

public interface IBlackWhiteSwitchable {
    public abstract boolean getBlackAndWhiteSwitched();
    public abstract void setBlackAndWhiteSwitched(boolean switchBlackWhite);
}
