/*
 * Finds, in screen coordinates, the visible components painted in front of a component that
 * overlap it. For each ancestor it checks siblings with a lower z-order index in the same parent,
 * since lower indices are drawn on top. Those components then feed tests for partial or complete
 * covering, rectangle splitting, and subtraction from a clip Area.
 */
package org.gartarex.mpvtgui.bkgdraw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ComponentClippingHelpers {

	/**
	 * Gathers the front components overlapping all of me's screen bounds, converts myRect from
	 * me's coordinates to screen coordinates, and reports whether any of them intersects it;
	 * returns false when nothing overlaps.
	 */
	public static boolean isRectangleObscured(Component me, Rectangle myRect) {
		Rectangle absoluteComponentLocation = me.getBounds();
		absoluteComponentLocation.setLocation(me.getLocationOnScreen());
		List<Component> overlappingComponents = getOverlappingComponents(me,absoluteComponentLocation, 0);

		if (overlappingComponents.size() > 0) {
			Point p1 = new Point(myRect.x, myRect.y);
			SwingUtilities.convertPointToScreen(p1, me);
			Rectangle myRectAbsolute = new Rectangle(p1.x, p1.y, myRect.width,
					myRect.height);
			return isComponentPartiallyObscured(myRectAbsolute, overlappingComponents);
		}
		else return false;
	}

	/**
	 * The result holds overlapping siblings of me, then those of its parent, and so on upward;
	 * recursion stops at a component with no parent.
	 */
	public static List<Component> getOverlappingComponents(Component me,
			Rectangle screenLocOfComponent, int level) {

		List<Component> overlappingComponents = new ArrayList<Component>();

		level++;

		Container parent = me.getParent();

		if (parent == null) {
			return overlappingComponents;
		}

		Component[] siblings = parent.getComponents();

		int myZOrder = parent.getComponentZOrder(me);

		for (int i = 0; i < siblings.length; i++) {
			if (siblings[i] != me && siblings[i].isVisible()) {
				int siblingZOrder = parent.getComponentZOrder(siblings[i]);

				// A z-order of -1 means the sibling is not in this parent, so only indices from 0
				// up to myZOrder count as in front.
				if (siblingZOrder < myZOrder && siblingZOrder >= 0) {
					// is there overlap between the two components?
					Point pSibling = null;
					// getLocationOnScreen throws for components not showing on screen; such
					// siblings are skipped.
					try {
						pSibling = siblings[i].getLocationOnScreen();
					} catch (Exception ex) {
						continue;
					}
					Rectangle rectSiblingTranslatedToClientCoord = siblings[i]
							.getBounds();
					rectSiblingTranslatedToClientCoord.setLocation(pSibling);
					if (screenLocOfComponent.intersects(rectSiblingTranslatedToClientCoord)) {
						// have overlapping components
						overlappingComponents.add(siblings[i]);
					}
				}
			}

		}

		// now do it again recursively on the parent
		List<Component> deepOverlappingComponents = ComponentClippingHelpers.getOverlappingComponents(parent,
				screenLocOfComponent, level);
		overlappingComponents.addAll(deepOverlappingComponents);

		return overlappingComponents;

	}

	/**
	 * Keeps a list of still-uncovered fragments, starting with the whole rectangle. Each
	 * intersecting fragment is replaced by its parts outside the overlapping component. Example:
	 * fragment (0,0,10,10) under (5,0,10,10) leaves only (0,0,5,10). It returns true once no
	 * fragment remains.
	 */
	public static boolean isCompletelyComponentObscured(Rectangle absoluteComponentLocation,
			List<Component> overlappingComponents) {

		ArrayList<Rectangle> componentFragments = new ArrayList<Rectangle>();
		// start with the component fragment is the same is the component
		componentFragments.add(absoluteComponentLocation);

		Rectangle rectOver = new Rectangle();

		// iterate over all overlapping components
		for (int i = 0; i < overlappingComponents.size(); i++) {

			// get current rectangle representing the overlapping component
			Point pOver = overlappingComponents.get(i)
					.getLocationOnScreen();
			overlappingComponents.get(i)
					.getBounds(rectOver);
			rectOver.setLocation(pOver);

			// iterate over all the rectangles representing the fragmented
			// component
			for (int j = 0; j < componentFragments.size(); j++) {

				Rectangle rectUnder = componentFragments.get(j);
				if (rectUnder.intersects(rectOver)) {
					// add the unique portion
					ArrayList<Rectangle> rList = getUniqueRectangles(rectUnder,
							rectOver);
					componentFragments.addAll(rList);
					// New pieces are appended after j and lie outside rectOver, so removing index
					// j and stepping back keeps the next fragment from being skipped.
					componentFragments.remove(j);
					j--;
				}
			}
		}

		return componentFragments.size() == 0;

	}

	public static boolean isComponentPartiallyObscured(Rectangle myRect,
			List<Component> overlappingComponents) {

		Rectangle rectOver = new Rectangle();

		// iterate over all overlapping components
		for (int i = 0; i < overlappingComponents.size(); i++) {

			// get current rectangle representing the overlapping component
			Point pOver = overlappingComponents.get(i)
					.getLocationOnScreen();
			overlappingComponents.get(i)
					.getBounds(rectOver);
			rectOver.setLocation(pOver);

			if (myRect.intersects(rectOver)) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Splits rectUnder into the pieces lying outside rectOver, assuming the two intersect.
	 * Example: under (0,0,10,10) and over (3,3,4,4) give left (0,0,3,10) and right (7,0,3,10),
	 * which narrow x to 3..7, then top (3,0,4,3) and bottom (3,7,4,3). The pieces never overlap.
	 */
	public static ArrayList<Rectangle> getUniqueRectangles(Rectangle rectUnder,
			Rectangle rectOver) {

		ArrayList<Rectangle> rList = new ArrayList<Rectangle>();
		int xlo = rectUnder.x;
		int xhi = rectUnder.x + rectUnder.width;
		int ylo = rectUnder.y;
		int yhi = rectUnder.y + rectUnder.height;

		if (xlo < rectOver.x) {
			Rectangle r = new Rectangle(xlo, ylo, rectOver.x - xlo, yhi - ylo);
			rList.add(r);
			xlo = rectOver.x;
		}

		if (xhi > rectOver.x + rectOver.width) {
			Rectangle r = new Rectangle(rectOver.x + rectOver.width, ylo, xhi
					- (rectOver.x + rectOver.width), yhi - ylo);
			rList.add(r);
			xhi = rectOver.x + rectOver.width;
		}

		if (ylo < rectOver.y) {
			Rectangle r = new Rectangle(xlo, ylo, xhi - xlo, rectOver.y - ylo);
			rList.add(r);
			ylo = rectOver.y;
		}

		if (yhi > rectOver.y + rectOver.height) {
			Rectangle r = new Rectangle(xlo, rectOver.y + rectOver.height, xhi
					- xlo, yhi - (rectOver.y + rectOver.height));
			rList.add(r);
			yhi = rectOver.y + rectOver.height;
		}

		return rList;

	}
	
	/**
	 * Shifts each overlapping component's screen rectangle by locationOnScreen into the painted
	 * component's coordinates and subtracts it from area in place. The same area is returned. Only
	 * position is mapped, not scaling or rotation.
	 */
	public static  Area getAccumulatedClipArea(Point locationOnScreen, Component componentToPaint,
		 List<Component> overlappingComponents, Area area){

		for (Component cOver : overlappingComponents) {
			Point pOver = cOver.getLocationOnScreen();
			Rectangle rOver = cOver.getBounds();// Get bounds returns w.r.t. parent.
											// We need it in screen coordinates,
											// so changing location accordingly, but this doesn't handle rotation, scaling etc.
							rOver.setLocation(pOver);
			
			// now we need to get it in object coordinates
			rOver.translate(-locationOnScreen.x, -locationOnScreen.y);
			area.subtract(new Area(rOver));
		}
		
		return area;
		
		
	}
	
	/**
	 * Subtracts from area every visible, on-screen sibling in front of me whose rectangle, made
	 * relative to referencePoint, meets area's current bounding box. It then repeats for each
	 * ancestor while the parent is a JComponent, and returns whether anything was subtracted. me
	 * must have a parent.
	 */
	public static  boolean getAccumulatedClipArea(Point referencePoint, Component me,
			 Area area, int level){
		
		boolean overlapDetected = false;
		level++;
		
		Container parent = me.getParent();
		
		Component [] siblings = parent.getComponents();
		
		int myZOrder = parent.getComponentZOrder(me);
		
		for (int i = 0; i < siblings.length; i++) {
			if ( siblings[i] != me && siblings[i].isVisible()){
			int siblingZOrder  = parent.getComponentZOrder(siblings[i]);	
			if (siblingZOrder < myZOrder && siblingZOrder >= 0){
				// is there overlap between the two components?
				Point pSibling = null;
				try{
					pSibling = siblings[i].getLocationOnScreen();
				} catch(Exception ex){
					//component not displayable yet
					continue;
				}
				Rectangle rectSiblingTranslatedToClientCoord = siblings[i].getBounds(); 
					   rectSiblingTranslatedToClientCoord.setLocation(pSibling);
					   rectSiblingTranslatedToClientCoord.translate(-referencePoint.x, -referencePoint.y);
				// The bounding box of the shrinking area is a cheap pre-test before the exact
				// subtraction.
				Rectangle accumClipRectClientCoord = area.getBounds();
				if(accumClipRectClientCoord.intersects(rectSiblingTranslatedToClientCoord)){
					area.subtract(new Area(rectSiblingTranslatedToClientCoord));
					overlapDetected = true;
				}
				
				
				
			}
			
		}
		}
		
		
		//now do it again recursively on the parent
		if (parent instanceof JComponent) {
			// The recursive call sits left of || so it runs even after an overlap was already
			// found here.
			overlapDetected = getAccumulatedClipArea(referencePoint, parent, area, level) || overlapDetected;
		}
		
		return overlapDetected;
		
		
	}
}
