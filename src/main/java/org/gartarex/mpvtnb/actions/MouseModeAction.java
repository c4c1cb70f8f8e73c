/*
 * Supplies the toolbar with the shared mouse-mode button bar through Presenter.Toolbar, so the
 * toolbar shows that component rather than a plain action button.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtnb.ui.MouseModeButtonBar;
import org.openide.util.actions.Presenter;

/**
 * Action class for presenting context-sensitive buttons on toolbar
 */
public class MouseModeAction extends AbstractAction implements Presenter.Toolbar
{
	/**
	 * Does nothing; the action exists only to hand out the toolbar component.
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
	}

	@Override
	public Component getToolbarPresenter()
	{
		return MouseModeButtonBar.getInstance();
	}
}
