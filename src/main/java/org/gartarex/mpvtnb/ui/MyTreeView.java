/*
 * A NetBeans BeanTreeView whose tree draws its cells with MyNodeRenderer.
 */
package org.gartarex.mpvtnb.ui;

import org.openide.explorer.view.BeanTreeView;

public class MyTreeView extends BeanTreeView
{
    public MyTreeView()
    {
        tree.setCellRenderer( new MyNodeRenderer() );
    }
}
