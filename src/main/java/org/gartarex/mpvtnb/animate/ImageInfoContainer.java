/*
 * Holds the settings used to render animated images. The map panel settings are fixed at
 * construction. Layers, scale, z-scale and z-units are set through setters and stay null until
 * then. The accumulate flag is false until it is set.
 */
package org.gartarex.mpvtnb.animate;

import hec.map.MapScale;

import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerObject;

/**
 * Class created to hold information for rendering animated images
 *
 */
public class ImageInfoContainer {

    private List<LayerObject> _layerObjects;
    private boolean _accumulateImages;
    private MapScale _mapScale;
    private double[] _zScale;   
    private final IMapPanelSettings _mapPanelSettings;
    /**
     * The same list object is always returned by getImages, so callers add and remove ImageInfo
     * entries through it directly.
     */
    private final List<ImageInfo> _images = new ArrayList<ImageInfo>();
    private String _zUnits;

    public ImageInfoContainer(IMapPanelSettings mapPanelSettings) {
        this._mapPanelSettings = mapPanelSettings;
    }

    public List<LayerObject> getLayerObjects() {
        return _layerObjects;
    }

    public void setLayerObjects(List<LayerObject> layerObjects) {
        this._layerObjects = layerObjects;
    }

    public boolean isAccumulateImages() {
        return _accumulateImages;
    }

    public void setAccumulateImages(boolean accumulateImages) {
        this._accumulateImages = accumulateImages;
    }

    public List<ImageInfo> getImages() {
        return _images;
    }

    public IMapPanelSettings getMapPanelSettings() {
        return _mapPanelSettings;
    }

    /**
     * This returns the stored array itself, so changes made by callers affect this container.
     */
    public double[] getZScale() {
        return _zScale;
    }

    public void setZScale(double[] zScale) {
        this._zScale = zScale;
    }

    public String getZUnits() {
        return _zUnits;
    }

    public void setZUnits(String zUnits) {
        this._zUnits = zUnits;
    }

    public MapScale getMapScale() {
        return _mapScale;
    }

    public void setMapScale(MapScale mapScale) {
        this._mapScale = mapScale;
    }
}
