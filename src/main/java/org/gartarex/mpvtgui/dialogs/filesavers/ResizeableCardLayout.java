/*
 * Makes a card panel size itself to the card being shown. Both size queries find the first visible
 * child, which under a CardLayout is the shown card, and add the container insets and the layout
 * gaps to that child's own size. With no visible child they fall back to CardLayout's size, which
 * is based on the largest card.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A CardLayout whose preferred and minimum sizes follow the card being shown instead of the
 * largest card, so the container shrinks and grows when another card is shown.
 */
public class ResizeableCardLayout extends CardLayout {

	public ResizeableCardLayout() {
		super();
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Component current = findCurrentComponent(parent);
		// With no visible card the plain CardLayout size is used.
		if (current == null) {
			return super.preferredLayoutSize(parent);
		}
		return addInsets(parent, current.getPreferredSize());
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		Component current = findCurrentComponent(parent);
		if (current == null) {
			return super.minimumLayoutSize(parent);
		}
		return addInsets(parent, current.getMinimumSize());
	}

	private Dimension addInsets(Container parent, Dimension size) {
		Insets insets = parent.getInsets();
		// Example: a 200 x 100 card with insets of 5 on each side, hgap 3 and vgap 2 gives
		// 200+10+6 = 216 by 100+10+4 = 114.
		return new Dimension(size.width + insets.left + insets.right + getHgap() * 2,
			size.height + insets.top + insets.bottom + getVgap() * 2);
	}

	private Component findCurrentComponent(Container parent) {
		// Returns the first visible child in component order; the others are not examined.
		for (Component comp : parent.getComponents()) {
			if (comp.isVisible()) {
				return comp;
			}
		}
		return null;
	}
}
