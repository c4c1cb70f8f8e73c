// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

import hec.map.WorldRect;

/** One record of a shapefile: its geometry (in a subclass), bounding box and .dbf attributes. */
public abstract class AiShapeObject {
    protected final WorldRect _extent = new WorldRect();
    protected Attribute _attribute;

    public WorldRect getExtent() {
        return _extent;
    }

    public Attribute getAttribute() {
        return _attribute;
    }

    public void setAttribute(Attribute attribute) {
        _attribute = attribute;
    }
}
