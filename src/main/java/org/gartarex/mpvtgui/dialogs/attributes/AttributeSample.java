/*
 * Paints a preview of a map display attribute. It fills the panel with an optional background
 * color, then draws a centered marker with an optional text label for a PointAttribute, or an
 * inset ellipse outline with optional fill and four markers for the line and polygon kinds.
 * Callers push state through setAttribute and setBackgroundColor, and each setter triggers a
 * repaint. paintComponent reads those two fields and hands the copied Graphics2D to the drawing
 * helpers.
 */
package org.gartarex.mpvtgui.dialogs.attributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.attribute.LineAttribute;
import org.gartarex.mpvtgui.prefs.attribute.PointAttribute;
import org.gartarex.mpvtgui.prefs.attribute.PolygonAttribute;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.RmaSymbol;

public class AttributeSample extends JPanel
{
	private IAttributeDefinition _attribute = null;
	private Color _backgroundColor = null;
	
	public AttributeSample()
	{
		initComponents();
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// Drawing on a copy keeps the XOR mode, strokes and font set by the helpers off the
		// Graphics that Swing passes on to the border and children.
		Graphics2D g2d = (Graphics2D)g.create();
		
		// With no background color set, the fill uses whatever color the copy already holds.
		if (_backgroundColor != null) g2d.setColor(_backgroundColor);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		
		// A null attribute, or one of no matched kind, leaves only the background.
		if (_attribute == null)
		{
			return;
		}
		else if (_attribute instanceof PointAttribute)
		{
			drawPoint(g2d);
		}
		else if (_attribute instanceof LineAttribute)
		{
			drawLine(g2d);
		}
		else if (_attribute instanceof PolygonAttribute)
		{
			drawPolygon(g2d);
		}
	}
	
	private void drawPoint(Graphics2D g2d)
	{
		PointAttribute attrib = (PointAttribute)_attribute;
		
		Color outlineColor = (attrib.isMarkerOutlined() ? attrib.getMarkerColor() : null);
		Color fillColor = (attrib.isMarkerFilled() ? attrib.getMarkerFillColor() : null);
		double markerSize = attrib.getMarkerSize();
		// A marker that is neither outlined nor filled gets size 0, which skips the marker and
		// adds no label offset, so the label stays centered.
		if (!attrib.isMarkerOutlined()  &&  !attrib.isMarkerFilled()) markerSize = 0;
		Font font = null;
		if (attrib.isPointLabeled())
		{
			font = getFont(attrib);
		}
		
		try
		{
			// Setup text drawing for the label if necessary
			String label = "Labeling Sample";
			int x = getWidth() / 2;
			int y = getHeight() / 2;
			int y2 = y;
			
			if (font != null)
			{
				// For a text width of 120 in a 301-wide panel, x becomes 150 - 60 = 90, so the
				// marker is drawn at the label's left end.
				Rectangle2D stringRect = font.getStringBounds(label, g2d.getFontMetrics().getFontRenderContext());
				x -= (int)(stringRect.getWidth() / 2);
				// The baseline is lowered using the metrics of the font currently on g2d, which is
				// not the label font until it is set below.
				y2 += g2d.getFontMetrics().getLeading() + (g2d.getFontMetrics().getMaxDescent() + g2d.getFontMetrics().getMaxAscent()) / 2;
			}
				
			// Draw it
			if (markerSize > 0)
			{
				RmaSymbol.draw(g2d, x, y, attrib.getMarkerType(), outlineColor, fillColor, (float)markerSize);
			}
			
			// Draw the text if necessary
			if (font != null)
			{
				// The label moves right by half the marker, for example 5 px for a marker size of
				// 10.
				x += (int)(markerSize / 2.0);
				g2d.setFont(font);
				
				g2d.drawString(label, x, y2);
			}
		}
		finally
		{
		}
	}
	
	private void drawLine(Graphics2D g2d)
	{
		LineAttribute attrib = (LineAttribute)_attribute;
		
		// Either stroke may be null, in which case that pass is skipped.
		BasicStroke lineBg = getLineBackground(attrib);
		BasicStroke lineFg = getLineForeground(attrib);

		// Save the original stroke
		
		Stroke strokeCache = g2d.getStroke();
		try
		{
			// Do the image fill first (draws underneath outline)
			if (attrib.isLineFilled())
			{
				g2d.setPaint(attrib.getLineFillColor());
				// The fill is drawn first so the outlines land on top of it; the ellipse is inset
				// 5 px on every side.
				g2d.fillOval(5, 5, getWidth() - 10, getHeight() - 10);
				g2d.setPaint(null);
			}
			
			// Draw the background line
			if (lineBg != null)
			{
				// In XOR mode the line color is combined with the pixels already drawn instead of
				// painting over them.
				if (attrib.isLineXored())
				{
					g2d.setXORMode(attrib.getLineBackgroundColor());
				}
				else
				{
					g2d.setColor(attrib.getLineBackgroundColor());
				}
				g2d.setStroke(lineBg);
				g2d.drawOval(5, 5, getWidth() - 10, getHeight() - 10);
			}
			
			// Draw the foreground line
			if (lineFg != null)
			{
				if (attrib.isLineXored())
				{
					g2d.setXORMode(attrib.getLineColor());
				}
				else
				{
					g2d.setColor(attrib.getLineColor());
				}
				g2d.setStroke(lineFg);
				g2d.drawOval(5, 5, getWidth() - 10, getHeight() - 10);
			}
			
			// Restore the stroke and paint mode
			g2d.setStroke(strokeCache);
			g2d.setPaintMode();
			
			// Draw symbols if applicable
			if (attrib.isMarkerOutlined()  ||  attrib.isMarkerFilled())
			{
				Color outlineColor = attrib.isMarkerOutlined() ? attrib.getMarkerColor() : null;
				Color fillColor = attrib.isMarkerFilled() ? attrib.getMarkerFillColor() : null;
				double markerSize = attrib.getMarkerSize();
				
				// A marker size of zero or less draws no markers.
				if (markerSize > 0  &&  (attrib.isMarkerOutlined()  ||  attrib.isMarkerFilled()))
				{
					// The markers sit at the top, bottom, left and right edges of the ellipse.
					RmaSymbol.draw(g2d, getWidth() / 2, 5, attrib.getMarkerType(), outlineColor, fillColor, (float)markerSize);
					RmaSymbol.draw(g2d, getWidth() / 2, getHeight() - 10, attrib.getMarkerType(), outlineColor, fillColor, (float)markerSize);
					RmaSymbol.draw(g2d, 5, getHeight() / 2, attrib.getMarkerType(), outlineColor, fillColor, (float)markerSize);
					RmaSymbol.draw(g2d, getWidth() - 10, getHeight() / 2, attrib.getMarkerType(), outlineColor, fillColor, (float)markerSize);
				}
			}
		}
		finally
		{
		}
	}
	
	/**
	 * Polygons are previewed exactly like lines.
	 */
	private void drawPolygon(Graphics2D g2d)
	{
		// drawPolygon and drawLine draw the same way
		drawLine(g2d);
	}
	
	private BasicStroke getLineForeground(LineAttribute attrib)
	{
		if (attrib.isLineDrawn())
		{
			// The line type is used as the dash array with phase 0.
			return (new BasicStroke(attrib.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, attrib.getLineType(), 0));
		}
		else
		{
			return null;
		}
	}
	
	private BasicStroke getLineBackground(LineAttribute attrib)
	{
		// A background stroke is built only for a drawn, non-solid line, using the dash pattern
		// stored first in PrefsHelper.LineStyleValues.
		if (attrib.isLineBackgroundDrawn()  &&  attrib.isLineDrawn()  &&  !PrefsHelper.isLineSolid(attrib.getLineType()))
		{
			return (new BasicStroke(attrib.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, (float[])PrefsHelper.LineStyleValues.get(0), 0));
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Builds the label font from a point attribute's family, size and text color, plus the text
	 * background color when enabled.
	 */
	public static Font getFont(PointAttribute attrib)
	{
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		
		// Family - required
		map.put(TextAttribute.FAMILY, attrib.getFont());
		
		// Background - optional
		if (attrib.isTextBackgroundUsed())
		{
			map.put(TextAttribute.BACKGROUND, attrib.getTextBackgroundColor());
		}
		
		// Foreground - required
		map.put(TextAttribute.FOREGROUND, attrib.getTextColor());
		
		// Size - required
		map.put(TextAttribute.SIZE, attrib.getPointsize());
		
		return (new Font(map));
	}
	
	private void initComponents()
	{
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The preferred size is 301 by 69, and both directions can stretch.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 301, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 69, Short.MAX_VALUE)
		);
	}
	
	public void setAttribute(IAttributeDefinition attribute)
	{
		_attribute = attribute;
		repaint();
	}
	
	public void setBackgroundColor(Color backgroundColor)
	{
		_backgroundColor = backgroundColor;
		repaint();
	}
}
