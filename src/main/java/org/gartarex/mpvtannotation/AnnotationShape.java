/*
 * Builds an annotation shape from a JDOM element by reading its anchor point, optional label box,
 * optional connection points and required segments, then turning each segment into a segment
 * primitive. Drawing joins every segment into one path, fills and strokes it, and then renders the
 * label through a JTextPane that the caller caches, keyed by the label box's screen size. The
 * label box fields are read when drawing, so the setters change where the label lands. A sizing
 * border with eight handles can be drawn around the shape, and the object offers itself as
 * transfer data for drag and drop.
 */
package org.gartarex.mpvtannotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.jdom.Attribute;
import org.jdom.Element;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer.TextAlignment;
import org.gartarex.mpvtannotation.primitive.shape.connector.LineConnector;
import org.gartarex.mpvtannotation.primitive.shape.segment.ArcSegment;
import org.gartarex.mpvtannotation.primitive.shape.segment.CircleSegment;
import org.gartarex.mpvtannotation.primitive.shape.segment.EllipseSegment;
import org.gartarex.mpvtannotation.primitive.shape.segment.ISegmentPrimitive;
import org.gartarex.mpvtannotation.primitive.shape.segment.LineSegment;
import org.gartarex.mpvtannotation.primitive.shape.segment.PolygonSegment;
import org.gartarex.mpvtannotation.primitive.shape.segment.RectangleSegment;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.PrefsHelper;

/**
 * Every field is set in the constructor or keeps a default, and the constructor throws
 * IllegalArgumentException rather than leaving a shape half built.
 */
public class AnnotationShape implements IAnnotationShape {

	/**
	 * Only this exact instance is accepted by isDataFlavorSupported and getTransferData, because
	 * both compare with ==.
	 */
	public static final DataFlavor DATA_FLAVOR = new DataFlavor(AnnotationShape.class, "Annotation Shape");

	private String _groupName = "default";
	private String _name = null;
	private String _description = null;
	private IXYPoint _anchorPoint = null;
	private boolean _wrapLabel = true;
	/**
	 * Default label box is 50 by 50 in shape coordinates, and the constructor changes its parts in
	 * place when labelPlacement gives width or height.
	 */
	private IXYPoint _labelRectSize = new XYPoint(50.0, 50.0);
	/**
	 * Default top-left corner of the label box in shape coordinates, which translateBasePoint maps
	 * to the screen when drawing.
	 */
	private IXYPoint _labelAnchorPoint = new XYPoint(25.0, 25.0);
	private TextAlignment _hAlign = TextAlignment.center;
	private TextAlignment _vAlign = TextAlignment.center;

	/**
	 * Kept in the order of the segment elements, which is the order they are drawn and appended to
	 * the path.
	 */
	private ISegmentPrimitive[] _segmentPrimitives = null;
	/**
	 * Becomes an empty array when no points are given, so after construction it is never null.
	 */
	private IXYPoint[] _connectionPoints = null;

	public AnnotationShape(Element element) {
		// The Group Name is optional.  Default is "default".
		if (element.getAttribute("group") != null)
			_groupName = element.getAttribute("group").getValue();

		// The Name is mandatory.
		if (element.getAttribute("name") == null)
			throw new IllegalArgumentException("Missing name attribute on shape element");
		// Read only after the null check above, so a missing name fails with a clear message
		// instead of a NullPointerException.
		_name = element.getAttribute("name").getValue();

		// The description is optional.
		if (element.getAttribute("description") != null)
			_description = element.getAttribute("description").getValue();

		// The anchorPoint is mandatory.
		Element anchor = element.getChild("anchorPoint");
		// Decimal points are read whatever the default locale. The parser stops at the first
		// character it can't read, so "12abc" gives 12.
		NumberFormat doubleParser = NumberFormat.getNumberInstance(Locale.ROOT);
		if (anchor != null) {
			try {
				// Only a ParseException is caught here and reported with the shape's name.
				double x = doubleParser.parse(anchor.getAttributeValue("x")).doubleValue();
				double y = doubleParser.parse(anchor.getAttributeValue("y")).doubleValue();
				_anchorPoint = new XYPoint(x, y);
			} catch (ParseException parseException) {
				throw new IllegalArgumentException("cannot parse anchorPoint location on annotation '" + _name + "'",
						parseException);
			}
		} else {
			throw new IllegalArgumentException("anchorPoint is missing on annotation '" + _name + "'");
		}

		// The label placement is optional; missing attributes keep their defaults.
		Element label = element.getChild("labelPlacement");
		if (label != null) {
			try {
				// Each attribute is optional and only replaces its own default, so x alone moves
				// the box while its size stays 50 by 50.
				if (label.getAttributeValue("x") != null)
					_labelAnchorPoint.setX(doubleParser.parse(label.getAttributeValue("x")).doubleValue());
				if (label.getAttributeValue("y") != null)
					_labelAnchorPoint.setY(doubleParser.parse(label.getAttributeValue("y")).doubleValue());
				if (label.getAttributeValue("width") != null)
					_labelRectSize.setX(doubleParser.parse(label.getAttributeValue("width")).doubleValue());
				if (label.getAttributeValue("height") != null)
					_labelRectSize.setY(doubleParser.parse(label.getAttributeValue("height")).doubleValue());
				if (label.getAttributeValue("wrap") != null) {
					_wrapLabel = Boolean.parseBoolean(label.getAttributeValue("wrap"));
				}
				// valueOf matches the exact enum constant name, so a wrong case or unknown word
				// throws, and the catch below wraps it.
				if (label.getAttributeValue("halign") != null)
					_hAlign = TextAlignment.valueOf(label.getAttributeValue("halign"));
				if (label.getAttributeValue("valign") != null)
					_vAlign = TextAlignment.valueOf(label.getAttributeValue("valign"));
			} catch (Exception ex) {
				throw (new IllegalArgumentException(ex));
			}
		}

		// Retrieve the optional list of connection points if defined.  Each one must be entered
		// in the XML with 'x' and 'y' attributes.
		try {
			Element connectionPointsParent = element.getChild("connectionPoints");
			// Set before the child lookup, so the field is an empty array both when
			// connectionPoints is absent and when it has no point children.
			_connectionPoints = new IXYPoint[0];
			if (connectionPointsParent != null) {
				List<Element> connectionPoints = connectionPointsParent.getChildren("point");
				if (!connectionPoints.isEmpty()) {
					_connectionPoints = new IXYPoint[connectionPoints.size()];
					for (int i = 0; i < connectionPoints.size(); i++) {
						_connectionPoints[i] = new XYPoint();
						// A point missing x or y, or with an unreadable number, fails the parse
						// and is reported by the catch below with the shape's name.
						_connectionPoints[i].setX(
								doubleParser.parse(connectionPoints.get(i).getAttributeValue("x")).doubleValue());
						_connectionPoints[i].setY(
								doubleParser.parse(connectionPoints.get(i).getAttributeValue("y")).doubleValue());
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("connectionPoints defined for annotation'" + _name
					+ "' but are in error.", e);
		}

		// Retrieve the Segment list.  There is one of these for every shape element
		// drawn onto the image.
		try {
			Element temp = element.getChild("segments");
			// If segments is absent, temp is null and this throws a NullPointerException, which
			// the outer catch reports as a segment error on this shape.
			List<Element> segments = temp.getChildren("segment");

			if ((segments == null) || segments.isEmpty())
				throw new Exception("Every annotation must have at least one segment defined.");

			// Create the Segment data structures populated with the data from the XML file.
			_segmentPrimitives = new ISegmentPrimitive[segments.size()];
			for (int i = 0; i < segments.size(); i++) {
				ISegmentPrimitive segmentPrimitive = null;
				Attribute typeAttribute = segments.get(i).getAttribute("type");
				if (typeAttribute == null)
					throw new IllegalArgumentException("All 'segment' elements must have a 'type' attribute");
				// An unknown type name makes valueOf throw IllegalArgumentException, which is also
				// wrapped by the outer catch.
				ISegmentPrimitive.SegmentType segmentType = ISegmentPrimitive.SegmentType.valueOf(typeAttribute
						.getValue());
				switch (segmentType) {
					case line:
						segmentPrimitive = new LineSegment(segments.get(i));
						break;
					case arc:
						segmentPrimitive = new ArcSegment(segments.get(i));
						break;
					case rectangle:
						segmentPrimitive = new RectangleSegment(segments.get(i));
						break;
					case ellipse:
						segmentPrimitive = new EllipseSegment(segments.get(i));
						break;
					case circle:
						segmentPrimitive = new CircleSegment(segments.get(i));
						break;
					case polygon:
						segmentPrimitive = new PolygonSegment(segments.get(i));
						break;
					case connector:
						segmentPrimitive = new LineConnector(segments.get(i));
						break;
					default:
						// Reached only if SegmentType gains a constant that this switch does not
						// handle.
						assert (false) : "this cannot happen if we have classes for all the segment types.";
						throw new IllegalArgumentException("Internal error");
				}

				_segmentPrimitives[i] = segmentPrimitive;
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Segment definition is in error on annotation '" + _name + "'", e);
		}
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String name) {
		_name = name;
	}

	@Override
	public String getGroupName() {
		return _groupName;
	}

	@Override
	public void setGroupName(String groupName) {
		_groupName = groupName;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public void setDescription(String description) {
		_description = description;
	}

	@Override
	public IXYPoint getAnchorPoint() {
		return _anchorPoint;
	}

	@Override
	public void setAnchorPoint(IXYPoint anchorPoint) {
		_anchorPoint = anchorPoint;
	}

	@Override
	public TextAlignment getHAlign() {
		return _hAlign;
	}

	@Override
	public void setHAlign(TextAlignment hAlign) {
		_hAlign = hAlign;
	}

	@Override
	public TextAlignment getVAlign() {
		return _vAlign;
	}

	@Override
	public void setVAlign(TextAlignment vAlign) {
		_vAlign = vAlign;
	}

	@Override
	public void setWrapLabel(boolean wrapLabel) {
		_wrapLabel = wrapLabel;
	}

	@Override
	public IXYPoint getLabelRectSize() {
		return _labelRectSize;
	}

	@Override
	public void setLabelRectSize(IXYPoint labelRectSize) {
		_labelRectSize = labelRectSize;
	}

	@Override
	public IXYPoint getLabelAnchorPoint() {
		return _labelAnchorPoint;
	}

	@Override
	public void setLabelAnchorPoint(IXYPoint labelAnchorPoint) {
		_labelAnchorPoint = labelAnchorPoint;
	}

	@Override
	public void drawShapes(Graphics2D g, Rectangle r) {
		// Draws each segment on its own into the given rectangle, without the customizer's fill,
		// line style or label.
		for (ISegmentPrimitive segment : _segmentPrimitives)
			segment.drawSegment(g, r);
	}

	@Override
	public void drawShapes(Graphics2D g, IAnnotationCustomizer customizer,
			AnnotationCoordinateInfo annotationCoordinateInfo, boolean switchBW, Map<String, JTextPane> cachedTextPanes) {
		// Runs before the threshold test and before any segment shape is built from
		// annotationCoordinateInfo.
		customizer.convertMagnificationToSize(annotationCoordinateInfo);
		if (!customizer.isThresholdInRange(annotationCoordinateInfo))
			return;
		// All segments go into a single path, so the fill covers them as one shape and the outline
		// is stroked once.
		GeneralPath path = new GeneralPath();

		for (ISegmentPrimitive segment : _segmentPrimitives)
			path.append(segment.getSegmentAsShape(customizer, annotationCoordinateInfo), true);

		drawPath(g, path, customizer, switchBW);

		// Draw the label text.  Start by calculating the absolute bounds of the rectangle we will draw into.
		if ((customizer.getLabel() != null) && !customizer.getLabel().isEmpty()) {

			// Calculate the screen position of the top, left corner of the label rectangle.
			Point2D p1 = customizer.translateBasePoint(annotationCoordinateInfo, _labelAnchorPoint, null);

			// Calculate the screen position of the bottom, right corner of the label rectangle.
			// This gives us the size of the label rectangle.
			Point2D p2 = customizer.translateBasePoint(annotationCoordinateInfo, new XYPoint(_labelAnchorPoint.getX()
					+ _labelRectSize.getX(), _labelAnchorPoint.getY() + _labelRectSize.getY()), null);

			// Skip the label if the rectangle is empty or inverted.
			if (((p2.getX() - p1.getX()) > 0.0) && ((p2.getY() - p1.getY()) > 0.0)) {

				// Find the cached JTextPane that we will use for rendering the label.
				String key = String.format("%.6f %.6f", p2.getX() - p1.getX(), p2.getY() - p1.getY());

				// Pane sizes are set by the caller; String.format uses the default locale, so keys
				// must be built the same way, for example a 120.5 by 40 box gives "120.500000
				// 40.000000".
				JTextPane jtp = cachedTextPanes.get(key);

				// This should not be null at this point.
				if (jtp == null)
					return;

				// Configure the JTextPane.  This involves rolling up several pieces of information
				// into a single SimpleAttributeSet.

				jtp.setEditorKit(new MyEditorKit(customizer.getTextVerticalAlignment()));

				// setEditorKit installs a new document from the kit, so the text must be set after
				// it, not before.
				jtp.setText(customizer.getLabel());

				// Create a SimpleAttributeSet to transfer some data about the desired text formatting.
				SimpleAttributeSet attribs = new SimpleAttributeSet();

				// Horizontal text alignment is set through the paragraph alignment attribute.
				switch (customizer.getTextHorizontalAlignment()) {
					// TextAlignment values other than left, center and right set no alignment here
					// and leave the paragraph default.
					case left:
						StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_LEFT);
						break;
					case center:
						StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
						break;
					case right:
						StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_RIGHT);
						break;
				}
				// Similarly, font color and style is handled through settings within the attributes.
				StyleConstants.setForeground(attribs, customizer.getFontTextColor());
				StyleConstants.setFontFamily(attribs, customizer.getFont().getFamily());
				// Font size scales with magnification and is rounded, so 12 at factor 1.5 gives 18
				// and 12 at factor 0.3 gives 4.
				StyleConstants.setFontSize(attribs,
						(int) Math.round(customizer.getFont().getSize() * customizer.getMagnificationFactor()));
				StyleConstants.setBold(attribs, customizer.getFont().isBold());
				StyleConstants.setItalic(attribs, customizer.getFont().isItalic());

				// Finally, we pass those attributes to the JTextPane's document.
				StyledDocument doc = (StyledDocument) jtp.getDocument();
				// The attributes are set on the pane with replace true, then merged over the
				// document's range from 0 to its length minus one.
				jtp.setParagraphAttributes(attribs, true);
				doc.setParagraphAttributes(0, doc.getLength() - 1, attribs, false);

				// Render the label into an image, opaque with the background color if the user asked
				// for one and transparent otherwise, then draw it at the label position.
				BufferedImage image;
				// The image is the pane's size, so the cached pane must already have a nonzero
				// width and height, or BufferedImage throws IllegalArgumentException.
				if (customizer.isUseFontBg()) {
					image = new BufferedImage(jtp.getWidth(), jtp.getHeight(), BufferedImage.TYPE_INT_RGB);
					jtp.setOpaque(true);
					jtp.setBackground(customizer.getFontBgColor());
				} else {
					// A premultiplied alpha image with a fully transparent background lets only
					// the text cover the shape behind it.
					image = new BufferedImage(jtp.getWidth(), jtp.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
					jtp.setOpaque(false);
					jtp.setBackground(new Color(0, 0, 0, 0));
				}
				jtp.paint(image.getGraphics());

				// The label's top-left corner is truncated to whole pixels, so 10.9 draws at 10.
				g.drawImage(image, (int) p1.getX(), (int) p1.getY(), null);

			}
		}
	}

	@Override
	public void drawSizingBorder(Graphics2D g, IAnnotationCustomizer customizer,
			AnnotationCoordinateInfo annotationCoordinateInfo) {
		// Every outline and handle below is placed from this screen rectangle.
		Rectangle2D rect = customizer.getEnclosingScreenRectangle(annotationCoordinateInfo, null, false);

		// In XOR mode, white is mixed with the pixels already there instead of replacing them, so
		// the border shows over both light and dark images.
		g.setXORMode(Color.white);
		g.setColor(Color.white);
		g.setStroke(new BasicStroke(1f));
		g.drawRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());

		g.setColor(Color.black);
		// The dash pattern is the third entry of PrefsHelper.LineStyleValues, drawn over the
		// one-pixel rectangle drawn just above.
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f,
				PrefsHelper.LineStyleValues.get(2), 0.0f));
		g.drawRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());

		// Draw Adobe-like size selection handles.
		double[] xbox = { rect.getX(), rect.getX() + rect.getWidth() / 2, rect.getX() + rect.getWidth(),
				rect.getX() + rect.getWidth(), rect.getX() + rect.getWidth(), rect.getX() + rect.getWidth() / 2,
				rect.getX(), rect.getX() };
		double[] ybox = { rect.getY(), rect.getY(), rect.getY(), rect.getY() + rect.getHeight() / 2,
				rect.getY() + rect.getHeight(), rect.getY() + rect.getHeight(), rect.getY() + rect.getHeight(),
				rect.getY() + rect.getHeight() / 2 };
		Rectangle magRect = new Rectangle();
		// Each handle is centered by taking off half its size, so a center at 110,40 gives a
		// square from 107 to 113 and from 37 to 43.
		int squareSize = 6;
		g.setStroke(new BasicStroke(1f));
		for (int i = 0; i < xbox.length; i++) {
			g.setColor(Color.white);
			g.fillRect((int) xbox[i] - (squareSize / 2), (int) ybox[i] - (squareSize / 2), squareSize, squareSize);
			g.setColor(Color.black);
			g.drawRect((int) xbox[i] - (squareSize / 2), (int) ybox[i] - (squareSize / 2), squareSize, squareSize);
		}
	}

	private void drawPath(Graphics2D g, GeneralPath path, IAnnotationCustomizer customizer, boolean switchBW) {
		try {
			// Works on a copy, so stroke, paint and color changes do not reach the caller's
			// Graphics2D; the finally block disposes only this copy.
			g = (Graphics2D) g.create();

			// The fill is done before any stroke, so the outline is drawn on top of the fill.
			if (customizer.isLineFilled()) {
				Color color;
				// With switchBW set, each color goes through PrefsHelper.switchBlackAndWhite
				// before use; the line and background colors below do the same.
				if (switchBW)
					color = PrefsHelper.switchBlackAndWhite(customizer.getFillColor(), false);
				else
					color = customizer.getFillColor();
				g.setPaint(color);
				g.fill(path);
			}

			if (customizer.isDrawLine()) {
				// The background line is drawn only if it is enabled, its color differs from the
				// line color, and the line style is not solid, using the first LineStyleValues
				// entry as its dashes.
				if (customizer.isDrawLineBg() && !customizer.getLineBgColor().equals(customizer.getLineColor())
						&& !PrefsHelper.isLineSolid(customizer.getLineStyle())) {
					Stroke stroke = new BasicStroke(customizer.getLineWidth(), BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_BEVEL, 10.0f, PrefsHelper.LineStyleValues.get(0), 0.0f);
					g.setStroke(stroke);
					if (switchBW)
						g.setColor(PrefsHelper.switchBlackAndWhite(customizer.getLineBgColor(), false));
					else
						g.setColor(customizer.getLineBgColor());
					g.draw(path);
				}

				// The styled line uses the customizer's own dash array and is drawn last, over the
				// fill and any background line.
				Stroke stroke = new BasicStroke(customizer.getLineWidth(), BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 10.0f, customizer.getLineStyle(), 0.0f);
				g.setStroke(stroke);
				if (switchBW)
					g.setColor(PrefsHelper.switchBlackAndWhite(customizer.getLineColor(), false));
				else
					g.setColor(customizer.getLineColor());
				g.draw(path);
			}
		} finally {
			g.dispose();
		}
	}

	public boolean isWrapLabel() {
		return _wrapLabel;
	}

	// The following methods are to implement the Transferable interface

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Only one flavor is offered, the class's own DATA_FLAVOR.
		return new DataFlavor[] { DATA_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Compares by identity, so an equal DataFlavor built somewhere else is rejected.
		return flavor == DATA_FLAVOR;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Returns this object itself, so the drop target gets the same shape instance that the
		// source holds.
		if (flavor == DATA_FLAVOR)
			return this;
		else
			throw new UnsupportedFlavorException(flavor);
	}

	// Inner class
	private class MyEditorKit extends StyledEditorKit {

		/**
		 * Passed to every view factory this kit creates, so all section views in one label share
		 * the same vertical alignment.
		 */
		TextAlignment _verticalTextAlignment;

		public MyEditorKit(TextAlignment verticalTextAlignment) {
			_verticalTextAlignment = verticalTextAlignment;
		}

		@Override
		public ViewFactory getViewFactory() {
			// A new factory is built on each call, each one carrying the alignment this kit was
			// given.
			return new StyledViewFactory(_verticalTextAlignment);
		}

	};

	// Inner class
	private class StyledViewFactory implements ViewFactory {

		TextAlignment _verticalTextAlignment;

		public StyledViewFactory(TextAlignment verticalTextAlignment) {
			_verticalTextAlignment = verticalTextAlignment;
		}

		@Override
		public View create(javax.swing.text.Element elem) {
			// Chooses a view from the element's name; only the section element gets the vertically
			// aligned box.
			String kind = elem.getName();

			if (kind != null) {

				switch (kind) {

					case AbstractDocument.ContentElementName:
						return new LabelView(elem);

					case AbstractDocument.ParagraphElementName:
						return new ParagraphView(elem);

					case AbstractDocument.SectionElementName:
						return new VerticallyCenteredBoxView(elem, View.Y_AXIS, _verticalTextAlignment);

					case StyleConstants.ComponentElementName:
						return new ComponentView(elem);

					case StyleConstants.IconElementName:
						return new IconView(elem);
				}
			}

			// Elements with no name, or with a name not listed above, are drawn as plain
			// LabelViews.
			return new LabelView(elem);
		}

	};

	// Inner class
	private class VerticallyCenteredBoxView extends BoxView {

		TextAlignment _verticalTextAlignment;

		public VerticallyCenteredBoxView(javax.swing.text.Element elem, int axis,
				TextAlignment verticalTextAlignment) {
			super(elem, axis);
			_verticalTextAlignment = verticalTextAlignment;
		}

		@Override
		protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
			// The base class first lays the paragraphs out from the top; this method then shifts
			// them all down by the same amount.
			super.layoutMajorAxis(targetSpan, axis, offsets, spans);

			// Top Vertical Alignment is a do-nothing operation, since that is the default to
			// place the text at the top of the rectangle.
			if (_verticalTextAlignment == TextAlignment.top)
				return;

			// Bottom moves the text by the whole free space, while center, and any other value
			// except top, moves it by half.
			int divisor = (_verticalTextAlignment == TextAlignment.bottom) ? 1 : 2;
			int textBlockHeight = 0;
			for (int i = 0; i < spans.length; i++)
				textBlockHeight += spans[i];
			// With a target of 100 and spans adding to 45, center gives 55/2 = 27 after integer
			// division, and bottom gives 55; text taller than the target gives a negative offset
			// and moves up.
			int offset = (targetSpan - textBlockHeight) / divisor;
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] += offset;
			}
		}
	};
}
