package org.gartarex.mpvtannotation.materialized;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTextPane;

import org.jdom.Element;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtutil.util.PrefsHelper;

/**
 * Base for annotation customizers. Most fields are null or hold their default until they are set,
 * and the getters substitute the Default constants, so only values that differ from a default need
 * to be stored or written to XML. Every setter except setModified marks the customizer as
 * modified.
 */
public abstract class DefaultAnnotationCustomizer implements IAnnotationCustomizer {

    // The ordinals of the sizing ModifyActionType constants are used as indexes
    // into the sizing node arrays in getModifyAction, starting at the lower left.
    static {
        // getModifyAction returns ModifyActionType.values()[i] for sizing node i, so these eight
        // constants must keep ordinals 0 to 7 in this order; reordering or inserting constants
        // before them would return the wrong resize handle. The asserts only run when assertions
        // are enabled.
        assert ModifyActionType.sizell.ordinal() == 0 : "lower left must be element 0";
        assert ModifyActionType.sizelm.ordinal() == 1 : "lower middle must be element 1";
        assert ModifyActionType.sizelr.ordinal() == 2 : "lower right must be element 2";

        assert ModifyActionType.sizemr.ordinal() == 3 : "middle right must be element 3";
        assert ModifyActionType.sizeur.ordinal() == 4 : "upper right must be element 4";
        assert ModifyActionType.sizeum.ordinal() == 5 : "upper middle must be element 5";

        assert ModifyActionType.sizeul.ordinal() == 6 : "upper left left must be element 6";
        assert ModifyActionType.sizeml.ordinal() == 7 : "middle left must be element 7";
    }


    // The default size to place the glyph image at
    protected static final Point2D DefaultSize = new Point2D.Double(32.0, 32.0);
    
    // The default sizing type
    protected static final SizingType DefaultSizingType = SizingType.adjustToZoom;
    
    // The default font sizing type... drives the sizing of the text
    protected static final SizingType DefaultFontSizingType = DefaultSizingType;
    
    // The default font used if no font is defined
    protected static final Font DefaultFont = new Font("sansserif", Font.PLAIN, 8);
    
    // The default color used with the font when drawing text
    protected static final Color DefaultFontTextColor = Color.black;
    
    // The default color used for the foreground background of the text when drawing
    protected static final Color DefaultFontBgColor = Color.white;
    
    // Specifies whether or not the background of the font should be drawn
    protected static final boolean DefaultUseFontBg = false;
    
    // The offset to apply to the text when drawing it in screen coordinates
    protected static final Point DefaultTextOffset = new Point(0,0);
    
    
    // Specifies whether or not to draw the shape line
    protected static final boolean DefaultDrawLine = true;
    
    // The default line style
    protected static final float[] DefaultLineStyle = PrefsHelper.ParseLineStyle("solid");
    
    // The default line thickness
    protected static final int DefaultLineWidth = 1;
    
    // The default color used for the stroke when the shape is drawn
    protected static final Color DefaultLineFgColor = Color.black;
    
    // The default color used for the background stroke when the glyph is drawn
    protected static final Color DefaultLineBgColor = Color.white;
    
    // Determines whether or a second wider stroke is drawn underneath the shape
    protected static final boolean DefaultDrawLineBg = false;
    
    // Indicates whether or not to fill the line shape
    protected static final boolean DefaultFillLine = true;
    
    // The default color used to fill the interior of the line
    protected static final Color DefaultFillColor = Color.white;
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    private SizingType _sizingType = DefaultSizingType;
    /**
     * A separate instance is created so that setLocation in the setter and in the copy constructor
     * never changes the shared DefaultSize.
     */
    private Point2D _size = new Point2D.Double(DefaultSize.getX(), DefaultSize.getY());
    private Font _font = null;
    private Color _fontTextColor = null;
    private Color _fontBgColor = null;
    private boolean _useFontBg = DefaultUseFontBg;
    private TextAlignment _horizontalTextAlignment = null;
    private TextAlignment _verticalTextAlignment = null;
    private Point2D _textOffset = null;
    private boolean _drawLine = DefaultDrawLine;
    private float[] _lineStyle = null;
    private int _lineWidth = DefaultLineWidth;
    private Color _lineFgColor = null;
    private Color _lineBgColor = null;
    private boolean _drawLineBg = DefaultDrawLineBg;
    private boolean _fillLine = DefaultFillLine;
    private Color _fillColor = null;
    private String _label = null; // Note- does not use the default value strategy
    private boolean _active = true; // Note- does not use the default value strategy
    private IAnnotationShape _shape;
    private boolean _modified = false;
    private double _minimumVisibilityThreshold = Double.NaN; // Note- does not use the default value strategy
    private double _maximumVisibilityThreshold = Double.NaN; // Note- does not use the default value strategy



    // Constructor
    public DefaultAnnotationCustomizer(IAnnotationShape shape) {
        // The shape is not checked here. Alignment getters and toXmlElement need it to be
        // non-null.
        _shape = shape;
    }







    // Constructor that is used to instantiate a new instance from XML
    public DefaultAnnotationCustomizer(Element root, Map<String, IAnnotationShape> baseShapes) throws Exception {
        Element e;

        e = root.getChild("size");
        if (e != null) {
            // Both attributes are required once the element is present. A missing or non-numeric
            // value throws out of the constructor.
            _size = new Point2D.Double(Double.parseDouble(e.getAttributeValue("width")), Double.parseDouble(e.getAttributeValue("height")));
        }

        e = root.getChild("thresholds");
        if (e != null) {
            // Unset thresholds are written by toXmlElement as "NaN", and Double.parseDouble("NaN")
            // gives NaN back, so "no bound" survives a round trip. A missing attribute makes
            // parseDouble throw, and the exception leaves the constructor.
            _minimumVisibilityThreshold = Double.parseDouble(e.getAttributeValue("minimum"));
            _maximumVisibilityThreshold = Double.parseDouble(e.getAttributeValue("maximum"));
        }


        e = root.getChild("sizingType");
        if (e != null) {
            // valueOf needs the exact constant name as written by toXmlElement. Any other text
            // throws IllegalArgumentException.
            _sizingType = SizingType.valueOf(e.getAttributeValue("value"));
        }


        e = root.getChild("font");
        if (e != null) {
            // The style is the integer Font style bit mask, for example 0 for plain or 1 for bold.
            // The name is whatever toXmlElement wrote from getFontName.
            _font = new Font(e.getAttributeValue("name"), Integer.parseInt(e.getAttributeValue("style")), Integer.parseInt(e.getAttributeValue("size")));
        }

        e = root.getChild("fontTextColor");
        if (e != null) {
            _fontTextColor = PrefsHelper.ParseColor( e.getAttributeValue("value"));
        }

        e = root.getChild("fontBgColor");
        if (e != null) {
            _fontBgColor = PrefsHelper.ParseColor(e.getAttributeValue("value"));
        }

        e = root.getChild("useFontBg");
        if (e != null) {
            // Boolean.parseBoolean yields true only for "true", ignoring case. Any other text,
            // including a missing attribute, yields false.
            _useFontBg = Boolean.parseBoolean(e.getAttributeValue("value"));
        }

        e = root.getChild("horizontalTextAlignment");
        if (e != null) {
            _horizontalTextAlignment = TextAlignment.valueOf(e.getAttributeValue("value"));
        }

        e = root.getChild("verticalTextAlignment");
        if (e != null) {
            _verticalTextAlignment = TextAlignment.valueOf(e.getAttributeValue("value"));
        }

        // The offset is written as doubles by toXmlElement
        e = root.getChild("textOffset");
        if (e != null) {
            _textOffset = new Point2D.Double(
                    Double.parseDouble(e.getAttributeValue("x")),
                    Double.parseDouble(e.getAttributeValue("y")));
        }

        e = root.getChild("drawLine");
        if (e != null) {
            _drawLine = Boolean.parseBoolean(e.getAttributeValue("value"));
        }

        e = root.getChild("lineStyle");
        if (e != null) {
            _lineStyle = PrefsHelper.ParseLineStyle(e.getAttributeValue("value"));
        }

        e = root.getChild("lineWidth");
        if (e != null) {
            _lineWidth = Integer.parseInt(e.getAttributeValue("value"));
        }

        e = root.getChild("lineFgColor");
        if (e != null) {
            _lineFgColor = PrefsHelper.ParseColor(e.getAttributeValue("value"));
        }

        e = root.getChild("lineBgColor");
        if (e != null) {
            _lineBgColor = PrefsHelper.ParseColor(e.getAttributeValue("value"));
        }

        e = root.getChild("drawLineBg");
        if (e != null) {
            _drawLineBg = Boolean.parseBoolean(e.getAttributeValue("value"));
        }

        e = root.getChild("fillLine");
        if (e != null) {
            _fillLine = Boolean.parseBoolean(e.getAttributeValue("value"));
        }

        e = root.getChild("fillColor");
        if (e != null) {
            _fillColor = PrefsHelper.ParseColor(e.getAttributeValue("value"));
        }

        e = root.getChild("label");
        if (e != null) {
            _label = e.getAttributeValue("value");
        }

        e = root.getChild("active");
        if (e != null) {
            _active = Boolean.parseBoolean(e.getAttributeValue("value"));
        }

        // Step to find the shape that is associated with this annotation. In
        // the "baseShapes" data structure all of the associated shapes are accounted
        // for already.
        e = root.getChild("shapeAssociation");
        if (e != null) {
            // The key is the name written by toXmlElement from getShape().getName().
            _shape = baseShapes.get(e.getAttributeValue("value"));
        }
        // Reached both when shapeAssociation is absent, where the message shows null, and when the
        // name is not a key in baseShapes. Unlike the shape constructor, this constructor never
        // produces a customizer without a shape.
        if (_shape == null) {
            throw new Exception("Error. The annotation data parser has an annotation shape specified '" + (e == null ? null : e.getAttributeValue("value")) + "' " +
                    "that does not exist in the base annotation definitions.");
        }
    }







    // Constructor that is used to copy and instantiate a new variation
    public DefaultAnnotationCustomizer(DefaultAnnotationCustomizer other) {
        _sizingType = other._sizingType;
        // Copies the coordinates into this instance's own _size, so later changes to either
        // customizer's size do not affect the other.
        _size.setLocation(other._size);

        _minimumVisibilityThreshold = other._minimumVisibilityThreshold;
        _maximumVisibilityThreshold = other._maximumVisibilityThreshold;

        // Font related attributes are immutable

        _font = other._font;
        _fontTextColor = other._fontTextColor;
        _fontBgColor = other._fontBgColor;
        _useFontBg = other._useFontBg;

        // Point2D objects are mutable, so the text offset is copied
        _horizontalTextAlignment = other._horizontalTextAlignment;
        _verticalTextAlignment = other._verticalTextAlignment;
        _textOffset = other._textOffset == null ? null : new Point2D.Double(other._textOffset.getX(), other._textOffset.getY());

        _drawLine = other._drawLine;
        // The array reference is assigned directly, so both customizers refer to the same line
        // style array.
        _lineStyle = other._lineStyle;
        _lineWidth = other._lineWidth;
        _lineFgColor = other._lineFgColor;
        _lineBgColor = other._lineBgColor;
        _drawLineBg = other._drawLineBg;
        _fillLine = other._fillLine;
        _fillColor = other._fillColor;

        _label = other._label;
        _active = other._active;

        _shape = other._shape;
        // A copied variation starts out modified, unlike one built from a shape or from XML.
        _modified = true;
    }

    @Override
    public abstract Object clone() throws CloneNotSupportedException;






    
    
    


    @Override
    public Point2D getSizeInScreenCoords() {
        // Returns a copy, so callers cannot change the stored size through the result.
        return new Point2D.Double(_size.getX(), _size.getY());
    }

    @Override
    public void setSizeInScreenCoords(Point2D size) {
        // The values are copied rather than the reference kept. A null size throws.
        _size.setLocation(size);
        _modified = true;
    }

    @Override
    public SizingType getSizingType() {
        return _sizingType;
    }

    @Override
    public void setSizingType(SizingType sizingType, AnnotationCoordinateInfo annotationCoordinateInfo) {
        _sizingType = sizingType;
        _modified = true;
    }

    @Override
    public double getLoVisibilityThreshold() {
        return _minimumVisibilityThreshold;
    }

    @Override
    public void setLoVisibilityThreshold(double threshold) {
        _minimumVisibilityThreshold = threshold;
        _modified = true;
    }

    @Override
    public double getHiVisibilityThresholds() {
        return _maximumVisibilityThreshold;
    }

    @Override
    public void setHiVisibilityThreshold(double threshold) {
        _maximumVisibilityThreshold = threshold;
        _modified = true;
    }

    @Override
    public Font getFont() {
        // A null field means "use the default". Setting null restores the default and also keeps
        // the font out of the XML unless defaults are requested. The colour, offset and line style
        // getters below follow the same rule.
        return _font == null ? DefaultFont : _font;
    }

    @Override
    public void setFont(Font font) {
        _font = font;
        _modified = true;
    }

    @Override
    public Color getFontTextColor() {
        return _fontTextColor == null ? DefaultFontTextColor : _fontTextColor;
    }

    @Override
    public void setFontTextColor(Color fontTextColor) {
        _fontTextColor = fontTextColor;
        _modified = true;
    }

    @Override
    public Color getFontBgColor() {
        return _fontBgColor == null ? DefaultFontBgColor : _fontBgColor;
    }

    @Override
    public void setFontBgColor(Color fontBgColor) {
        _fontBgColor = fontBgColor;
        _modified = true;
    }

    @Override
    public boolean isUseFontBg() {
        return _useFontBg;
    }

    @Override
    public void setUseFontBg(boolean useFontBg) {
        _useFontBg = useFontBg;
        _modified = true;
    }

    @Override
    public TextAlignment getTextHorizontalAlignment() {
        // With no explicit alignment, the shape's own alignment is used, so this needs a shape to
        // be set. The vertical getter works the same way.
        return _horizontalTextAlignment == null ? getShape().getHAlign() : _horizontalTextAlignment;
    }

    @Override
    public void setTextHorizontalAlignment(TextAlignment horizontalTextAlignment) {
        _horizontalTextAlignment = horizontalTextAlignment;
        _modified = true;
    }

    @Override
    public TextAlignment getTextVerticalAlignment() {
        return _verticalTextAlignment == null ? getShape().getVAlign() : _verticalTextAlignment;
    }

    @Override
    public void setTextVerticalAlignment(TextAlignment verticalTextAlignment) {
        _verticalTextAlignment = verticalTextAlignment;
        _modified = true;
    }

    @Override
    public Point2D getTextOffset() {
        return _textOffset == null ? DefaultTextOffset : _textOffset;
    }

    @Override
    public void setTextOffset(Point2D textOffset) {
        _textOffset = textOffset;
        _modified = true;
    }

    @Override
    public boolean isDrawLine() {
        return _drawLine;
    }

    @Override
    public void setDrawLine(boolean drawLine) {
        _drawLine = drawLine;
        _modified = true;
    }

    @Override
    public float[] getLineStyle() {
        return _lineStyle == null ? DefaultLineStyle : _lineStyle;
    }

    @Override
    public void setLineStyle(float[] lineStyle) {
        _lineStyle = lineStyle;
        _modified = true;
    }

    @Override
    public int getLineWidth() {
        return _lineWidth;
    }

    @Override
    public void setLineWidth(int lineWidth) {
        _lineWidth = lineWidth;
        _modified = true;

    }

    @Override
    public Color getLineColor() {
        return _lineFgColor == null ? DefaultLineFgColor : _lineFgColor;
    }

    @Override
    public void setLineColor(Color lineFgColor) {
        _lineFgColor = lineFgColor;
        _modified = true;
    }

    @Override
    public Color getLineBgColor() {
        return _lineBgColor == null ? DefaultLineBgColor : _lineBgColor;
    }

    @Override
    public void setLineBgColor(Color lineBgColor) {
        _lineBgColor = lineBgColor;
        _modified = true;
    }

    @Override
    public boolean isDrawLineBg() {
        return _drawLineBg;
    }

    @Override
    public void setDrawLineBg(boolean drawLineBg) {
        _drawLineBg = drawLineBg;
        _modified = true;
    }

    @Override
    public boolean isLineFilled() {
        return _fillLine;
    }

    @Override
    public void setLineFilled(boolean fillLine) {
        _fillLine = fillLine;
        _modified = true;
    }

    @Override
    public Color getFillColor() {
        return _fillColor == null ? DefaultFillColor : _fillColor;
    }

    @Override
    public void setFillColor(Color fillColor) {
        _fillColor = fillColor;
        _modified = true;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    @Override
    public void setLabel(String label) {
        _label = label;
        _modified = true;
    }

    @Override
    public IAnnotationShape getShape() {
        return _shape;
    }

    @Override
    public void setShape(IAnnotationShape shape) {
        _shape = shape;
        _modified = true;
    }

    @Override
    public boolean isActive() {
        return _active;
    }


    @Override
    public boolean isThresholdInRange(AnnotationCoordinateInfo annotationCoordinateInfo) {
        // NaN means there is no bound on that side. Both bounds are inclusive. With a minimum of
        // 1000, a scale of 1000 is visible and a scale of 999 is not.
        if (!Double.isNaN(_minimumVisibilityThreshold)) {
            if (annotationCoordinateInfo.getUnitlessMapScale() < _minimumVisibilityThreshold) {
                return false;
            }
        }
        if (!Double.isNaN(_maximumVisibilityThreshold)) {
            if (annotationCoordinateInfo.getUnitlessMapScale() > _maximumVisibilityThreshold) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void setActive(boolean active) {
        _active = active;
        _modified = true;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    @Override
    public void setModified(boolean modified) {
        // The only method that can clear the flag. Every other setter sets it to true.
        _modified = modified;
    }





    // Writes the XML representation of this customizer into the given root element
    @Override
    public Element toXmlElement(Element root, boolean includeDefaultSettings) {
        Element e;

        // Point2D.equals compares coordinates, so a 32 by 32 size is left out unless defaults are
        // requested.
        if (includeDefaultSettings || !_size.equals(DefaultSize)) {
            e = new Element("size");
            e.setAttribute("width", Double.toString(_size.getX()));
            e.setAttribute("height", Double.toString(_size.getY()));
            root.addContent(e);
        }


        // Both bounds are written if either is set. The unset one is written as "NaN", which the
        // XML constructor reads back as no bound.
        if (includeDefaultSettings || !Double.isNaN(_minimumVisibilityThreshold) ||!Double.isNaN(_maximumVisibilityThreshold)) {
            e = new Element("thresholds");
            e.setAttribute("minimum", Double.toString(_minimumVisibilityThreshold));
            e.setAttribute("maximum", Double.toString(_maximumVisibilityThreshold));
            root.addContent(e);
        }

        // Always written, even when it equals DefaultSizingType.
        e = new Element("sizingType");
        e.setAttribute("value", getSizingType().toString());
        root.addContent(e);

        // Font related attributes
        if (includeDefaultSettings || _font != null) {
            // When defaults are requested and no font is set, this writes DefaultFont.
            Font font = getFont();
            e = new Element("font");
            e.setAttribute("name", font.getFontName());
            e.setAttribute("style", Integer.toString(font.getStyle()));
            e.setAttribute("size", Integer.toString(font.getSize()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _fontTextColor != null) {
            e = new Element("fontTextColor");
            e.setAttribute("value", PrefsHelper.ColorAsString(getFontTextColor()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _fontBgColor != null) {
            e = new Element("fontBgColor");
            e.setAttribute("value", PrefsHelper.ColorAsString(getFontBgColor()));
            root.addContent(e);
        }
        // Written only when true, because the XML constructor already defaults this to false.
        // drawLine, drawLineBg and fillLine below are likewise written only when they differ from
        // their defaults.
        if (includeDefaultSettings || _useFontBg) {
            e = new Element("useFontBg");
            e.setAttribute("value", Boolean.toString(isUseFontBg()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _horizontalTextAlignment != null) {
            e = new Element("horizontalTextAlignment");
            e.setAttribute("value", getTextHorizontalAlignment().toString());
            root.addContent(e);
        }
        if (includeDefaultSettings || _verticalTextAlignment != null) {
            e = new Element("verticalTextAlignment");
            e.setAttribute("value", getTextVerticalAlignment().toString());
            root.addContent(e);
        }
        if (includeDefaultSettings || _textOffset != null) {
            e = new Element("textOffset");
            e.setAttribute("x", Double.toString(getTextOffset().getX()));
            e.setAttribute("y", Double.toString(getTextOffset().getY()));
            root.addContent(e);
        }

        // Stroke related attributes
        if (includeDefaultSettings || !_drawLine) {
            e = new Element("drawLine");
            e.setAttribute("value", Boolean.toString(isDrawLine()));
            root.addContent(e);
        }
        // An explicitly set style that equals the default is omitted, and on reload the field
        // stays null, which gives the same effective style.
        if (includeDefaultSettings || (_lineStyle != null && !PrefsHelper.areLinesEqual(_lineStyle, DefaultLineStyle))) {
            e = new Element("lineStyle");
            e.setAttribute("value", PrefsHelper.LineStyleAsString(getLineStyle()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _lineWidth != DefaultLineWidth) {
            e = new Element("lineWidth");
            e.setAttribute("value", Integer.toString(getLineWidth()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _lineFgColor != null) {
            e = new Element("lineFgColor");
            e.setAttribute("value", PrefsHelper.ColorAsString(getLineColor()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _lineBgColor != null) {
            e = new Element("lineBgColor");
            e.setAttribute("value", PrefsHelper.ColorAsString(getLineBgColor()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _drawLineBg) {
            e = new Element("drawLineBg");
            e.setAttribute("value", Boolean.toString(isDrawLineBg()));
            root.addContent(e);
        }
        if (includeDefaultSettings || !_fillLine) {
            e = new Element("fillLine");
            e.setAttribute("value", Boolean.toString(isLineFilled()));
            root.addContent(e);
        }
        if (includeDefaultSettings || _fillColor != null) {
            e = new Element("fillColor");
            e.setAttribute("value", PrefsHelper.ColorAsString(getFillColor()));
            root.addContent(e);
        }
        // The label has no default and is written only when set, even when defaults are requested.
        if (_label != null) {
            e = new Element("label");
            e.setAttribute("value", _label);
            root.addContent(e);
        }

        // Now indicate which shape is associated with this customizer. By persisting
        // the name of the shape it should be possible to determine which shape is
        // used with this annotation regardless of whether or not the shape was
        // originally a base shape or a child shape.
        e = new Element("shapeAssociation");
        // Always written. It is the lookup key for baseShapes when the XML is read back, so this
        // needs a shape and a stable name.
        e.setAttribute("value", getShape().getName());
        root.addContent(e);

        return root;
    }







    // Compares the effective settings of both customizers
    @Override
    public boolean equals(Object obj) {
        // Compares effective values through the getters, so a null font equals an explicit
        // DefaultFont. _active, _shape and _modified are not compared.
        if (obj instanceof DefaultAnnotationCustomizer) {
            DefaultAnnotationCustomizer other = (DefaultAnnotationCustomizer) obj;
            return _size.equals(other._size) &&
                    getSizingType() == other.getSizingType() &&
                    Double.compare(_minimumVisibilityThreshold, other._minimumVisibilityThreshold) == 0 &&
                    Double.compare(_maximumVisibilityThreshold, other._maximumVisibilityThreshold) == 0 &&
                    ((_label == null)? other._label == null : _label.equals(other._label)) &&
                    getFont().equals(other.getFont()) &&
                    getFontTextColor().equals(other.getFontTextColor()) &&
                    getFontBgColor().equals(other.getFontBgColor()) &&
                    isUseFontBg() == other.isUseFontBg() &&
                    getTextHorizontalAlignment() == other.getTextHorizontalAlignment() &&
                    getTextVerticalAlignment() == other.getTextVerticalAlignment() &&
                    getTextOffset().equals(other.getTextOffset()) &&
                    isDrawLine() == other.isDrawLine() &&
                    PrefsHelper.areLinesEqual(getLineStyle(), other.getLineStyle()) &&
                    getLineWidth() == other.getLineWidth() &&
                    getLineColor().equals(other.getLineColor()) &&
                    getLineBgColor().equals(other.getLineBgColor()) &&
                    isDrawLineBg() == other.isDrawLineBg() &&
                    isLineFilled() == other.isLineFilled() &&
                    getFillColor().equals(other.getFillColor());
        }
        else {
            // The class extends Object, so this is an identity check. An object of another type is
            // never equal.
            return super.equals(obj);
        }
    }







    // Hash code to go with the equals override.
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + Objects.hashCode(_size);
        hash = 71 * hash + (_sizingType != null ? _sizingType.hashCode() : 0);
        // Folds the 64-bit pattern of the double into 32 bits, the same way Double.hashCode does.
        // NaN always gives the same bits.
        hash = 79 * hash + (int) (Double.doubleToLongBits(_minimumVisibilityThreshold) ^ (Double.doubleToLongBits(_minimumVisibilityThreshold) >>> 32));
        hash = 79 * hash + (int) (Double.doubleToLongBits(_maximumVisibilityThreshold) ^ (Double.doubleToLongBits(_maximumVisibilityThreshold) >>> 32));
        hash = 71 * hash + Objects.hashCode(getFont());
        hash = 71 * hash + Objects.hashCode(getFontTextColor());
        hash = 71 * hash + Objects.hashCode(getFontBgColor());
        hash = 71 * hash + (_useFontBg ? 1 : 0);
        hash = 71 * hash + (_horizontalTextAlignment != null || getShape() != null ? Objects.hashCode(getTextHorizontalAlignment()) : 0);
        hash = 71 * hash + (_verticalTextAlignment != null || getShape() != null ? Objects.hashCode(getTextVerticalAlignment()) : 0);
        hash = 71 * hash + Objects.hashCode(getTextOffset());
        hash = 71 * hash + (_drawLine ? 1 : 0);
        hash = 71 * hash + Arrays.hashCode(getLineStyle());
        hash = 71 * hash + _lineWidth;
        hash = 71 * hash + Objects.hashCode(getLineColor());
        hash = 71 * hash + Objects.hashCode(getLineBgColor());
        hash = 71 * hash + (_drawLineBg ? 1 : 0);
        hash = 71 * hash + (_fillLine ? 1 : 0);
        hash = 71 * hash + Objects.hashCode(getFillColor());
        hash = 71 * hash + Objects.hashCode(_label);
        return hash;
    }





    /**
     * Draws the associated shape using this customizer and the specified
     * coordinate information.
     *
     * @param g2d            The graphics context
     * @param annotationCoordinateInfo A class representing the current coordinate
     *                       system transform information
     * @param switchBW       Determines whether or not to draw black as white and white
     *                       as black.
     * @param cachedTextPanes Cached text panes passed on to the shape
     */
    @Override
    public void draw(Graphics2D g2d, AnnotationCoordinateInfo annotationCoordinateInfo, boolean switchBW, Map<String, JTextPane> cachedTextPanes) {
        // Passes this customizer to the shape, which reads all drawing settings from it.
        getShape().drawShapes(g2d, this, annotationCoordinateInfo, switchBW, cachedTextPanes);
    }








    /**
     * Draw the border of the enclosing box, as well as one at each corner and mid point for
     * the purpose of changing the size.
     *
     * @param g              The graphics context
     * @param customizer     The customizer whose border is drawn
     * @param annotationCoordinateInfo A class representing the current coordinate
     *                       system transform information
     */
    @Override
    public void drawSizingBorder(Graphics2D g, IAnnotationCustomizer customizer, AnnotationCoordinateInfo annotationCoordinateInfo) {
        // Passes the given customizer rather than this one to the shape.
        getShape().drawSizingBorder(g, customizer, annotationCoordinateInfo);
    }





    @Override
    public ModifyActionType getModifyAction(Point p, AnnotationCoordinateInfo annotationCoordinateInfo) {
        // Each sizing node is a 10 pixel square centred on its point, and both edges count. A node
        // at (100, 200) is hit for x from 95 to 105 and y from 195 to 205.
        int w = 10;
        int halfBoxSize = w / 2;

        // First check the threshold. If it exceeds the specified minimum or maximum thresholds then
        // fall back and return no action
        if (!Double.isNaN(_minimumVisibilityThreshold)) {
            // Same visibility rule as isThresholdInRange. An annotation that is not drawn at this
            // scale cannot be picked for modification.
            if (annotationCoordinateInfo.getUnitlessMapScale() < _minimumVisibilityThreshold) {
                return ModifyActionType.none;
            }
        }
        if (!Double.isNaN(_maximumVisibilityThreshold)) {
            if (annotationCoordinateInfo.getUnitlessMapScale() > _maximumVisibilityThreshold) {
                return ModifyActionType.none;
            }
        }

        // Compute the overall boundary of the shape
        Rectangle2D rAccum = getEnclosingScreenRectangle(annotationCoordinateInfo, null, false);

        // Now determine if any of the sizing nodes were touched. They are as follows (counterclockwise)
        // starting at the bottom left.
        //
        // 6 5 4
        // 7   3
        // 0 1 2
        //
        double[] xbox = {rAccum.getX(), rAccum.getX() + rAccum.getWidth() / 2.0, rAccum.getX() + rAccum.getWidth(),
                rAccum.getX() + rAccum.getWidth(), rAccum.getX() + rAccum.getWidth(), rAccum.getX() + rAccum.getWidth() / 2.0,
                rAccum.getX(), rAccum.getX()};
        // Example: with rAccum at x=100, y=50, w=40, h=20, node 1 is (120, 50), node 3 is (140,
        // 60) and node 6 is (100, 70).
        double[] ybox = {rAccum.getY(), rAccum.getY(), rAccum.getY(),
                rAccum.getY() + rAccum.getHeight() / 2.0, rAccum.getY() + rAccum.getHeight(), rAccum.getY() + rAccum.getHeight(),
                rAccum.getY() + rAccum.getHeight(), rAccum.getY() + rAccum.getHeight() / 2.0};

        // Nodes are tested in index order and the first hit wins, so where nodes overlap on a
        // small rectangle the lower index takes precedence. For example, with a width under 10
        // pixels, nodes 0, 1 and 2 overlap and a click there resolves to node 0.
        for (int i = 0; i < xbox.length; i++) {
            try {
                if (((xbox[i] - halfBoxSize) <= p.x && p.x <= (xbox[i] + halfBoxSize)) &&
                        ((ybox[i] - halfBoxSize) <= p.y && p.y <= (ybox[i] + halfBoxSize))) {
                    // Relies on the ordinal order checked by the static asserts at the top of the
                    // class.
                    return ModifyActionType.values()[i];
                }
            } catch (Exception e) {
                // Not expected; the node is skipped.
            }
        }

        // If no hits were made to the eight resize points on this rectangle then determine if we hit an
        // interior area. If we did hit the interior area, then we totally ignore whether or not the map
        // location happens to intersect a pixel in the shape. We do the move operation.
        if (rAccum.getX() <= p.x && p.x <= (rAccum.getX() + rAccum.getWidth()) &&
                rAccum.getY() <= p.getY() && p.getY() <= (rAccum.getY() + rAccum.getHeight())) {
            return ModifyActionType.move;
        }

        // Outside the enclosing rectangle, so no action
        return ModifyActionType.none;
    }
}
