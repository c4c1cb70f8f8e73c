package org.gartarex.mpvtnb.animate;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;

import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;

/**
 * Simple class to hold information relating to a rendered image
 */
public class ImageInfo {
    
    /**
     * Plain holder with public fields. Everything starts null or false, so readers must check
     * before use.
     */
    public Object _dataObject = null;
    public BufferedImage _image = null;
    public boolean _enabled = false;
    public Date _startTime = null;
    public Date _endTime = null;
    public List<PolygonTinOverlapContainer> basinAverages = null;
}
