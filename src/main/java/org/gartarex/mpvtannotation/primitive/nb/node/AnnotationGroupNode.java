/*
 * Folder node labelled with a group name, whose children, built by AnnotationNodeContainer, are
 * the shapes in that group.
 */
package org.gartarex.mpvtannotation.primitive.nb.node;

import java.util.List;

import org.gartarex.mpvtannotation.IAnnotationShape;
import org.openide.nodes.AbstractNode;

public class AnnotationGroupNode extends AbstractNode {

    AnnotationGroupNode(String groupName, List<IAnnotationShape> shapeList) {
        super (new AnnotationNodeContainer(groupName, shapeList));
        setDisplayName(groupName);
    }

}
