package org.gartarex.mpvtnb.actions;

import java.awt.Cursor;
import java.awt.Point;

/**
 * used to identify actions that provide Cursors
 */
public interface ICursorAction 
{
    /**
     * Retrieve the hotspot, if available, for the cursor associated with this action.
     * Can be null if not applicable.
     * @return point of the hotspot or null
     */
    Point getIconHotspot();
    
    /**
     * retrieve the cursor associated with this action.
     * @return Cursor or null
     */
    Cursor getIconCursor();
}
