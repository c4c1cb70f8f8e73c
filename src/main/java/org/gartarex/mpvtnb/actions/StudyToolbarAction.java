/*
 * Places the shared StudyToolbar component on the NetBeans toolbar through the Presenter.Toolbar
 * interface; the action itself does nothing when invoked.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtnb.ui.StudyToolbar;
import org.openide.util.actions.Presenter;

public class StudyToolbarAction extends AbstractAction implements Presenter.Toolbar
{

	/**
	 * Left empty because all interaction happens through the presented toolbar component.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	/* (non-Javadoc)
	 * @see org.openide.util.actions.Presenter.Toolbar#getToolbarPresenter()
	 */
	@Override
	public Component getToolbarPresenter()
	{
		return StudyToolbar.getInstance();
	}

}
