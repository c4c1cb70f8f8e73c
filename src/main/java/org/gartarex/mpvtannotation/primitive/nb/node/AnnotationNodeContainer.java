/*
 * Children of a group node: a single key, the group name, which createNodes turns into one
 * AnnotationNode for each shape in the list whose group name matches, in list order.
 */
package org.gartarex.mpvtannotation.primitive.nb.node;

import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtannotation.IAnnotationShape;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class AnnotationNodeContainer extends Children.Keys<String> {

    String _name;
    List<IAnnotationShape> _annotationShapes;

    public AnnotationNodeContainer (String name, List<IAnnotationShape> annotationShapes) {
        this._name = name;
        this._annotationShapes = annotationShapes;
    }

    @Override
    protected void addNotify() {
        // Keys are set when the children are first needed; the single key yields all of the
        // group's nodes in one createNodes call.
        setKeys(new String[] {_name});
        super.addNotify();
    }

    @Override
    protected Node[] createNodes(String groupName) {
        List<Node> nodeList = new ArrayList<>();

        for (IAnnotationShape shape : _annotationShapes) {
            // Each shape's group name must be non-null, since equals is called on it.
            if (shape.getGroupName().equals(groupName)) {
                nodeList.add( new AnnotationNode(shape));
            }
        }
        return nodeList.toArray(new Node[0]);
    }
}
