/*
 * Top-level children of the annotation tree: a single "root" key whose createNodes groups the
 * shapes by group name and returns one AnnotationGroupNode per group, in the order each group name
 * first appears in the list.
 */
package org.gartarex.mpvtannotation.primitive.nb.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.gartarex.mpvtannotation.IAnnotationShape;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class AnnotationRootContainer extends Children.Keys<String> {

    List<IAnnotationShape> _annotationShapes;

    public AnnotationRootContainer (List<IAnnotationShape> annotationShapes) {

        _annotationShapes = annotationShapes;
    }

    @Override
    protected void addNotify() {
        setKeys(new String[] {"root"});
    }

    @Override
    protected Node[] createNodes(String key) {

        // The map collects each group's shapes while groupNames keeps first-seen order, which
        // HashMap iteration does not guarantee; for example, shapes A in g1, B in g2 and C in g1
        // yield g1 with A and C, then g2 with B.
        java.util.Map<String, List<IAnnotationShape>> groupedShapes = new HashMap<>();

        List<String> groupNames = new ArrayList<>();

        for (IAnnotationShape shape : _annotationShapes) {
            if (!groupedShapes.containsKey(shape.getGroupName())) {
                groupedShapes.put(shape.getGroupName(), new ArrayList<>());
                groupNames.add(shape.getGroupName());
            }

            List<IAnnotationShape> shapeList = groupedShapes.get(shape.getGroupName());
            shapeList.add(shape);
        }

        List<Node> nodeList = new ArrayList<>();

        for (String groupName : groupNames) {

            List<IAnnotationShape> shapeList = groupedShapes.get(groupName);

            // Each group node receives its own sublist, which its container filters by the same
            // name again; an empty shape list gives no group nodes.
            nodeList.add(new AnnotationGroupNode(groupName, shapeList));
        }

        return nodeList.toArray(new Node[0]);
    }
}
