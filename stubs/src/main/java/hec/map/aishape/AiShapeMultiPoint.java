// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

/** A multipoint record: its bounding box and attributes (the workstation reads none of its points, so they are not kept). */
public class AiShapeMultiPoint extends AiShapeObject {
}
