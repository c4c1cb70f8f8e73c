/*
 * Edits label font settings: point size, font name and style, text color, an XOR-with-background
 * flag and an optional background color. Each user edit is reported as a property change named by
 * one of the string constants. The spinner and the two checkboxes hold their own values, while the
 * name, style and both colors live in fields that the font and color dialogs update. The public
 * setters only store values and fire nothing, except setTextPointSize, whose spinner change fires
 * SIZE_CHANGED. Every event passes null as the old value, so it is always delivered and listeners
 * must read the new value.
 */
package org.gartarex.mpvtgui.dialogs.helpers;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.FontChooser;

/**
 * Component which exposes properties of a font and buttons to perform common editing actions
 */
public class FontEditor extends JPanel
{
    /**
     * Property names for the events this panel fires. The new value arrives as an Integer for size
     * and style, a String for the name, a Color for the two colors and a Boolean for the two
     * checkboxes.
     */
    public static final String SIZE_CHANGED = "sizeChanged";
    public static final String NAME_CHANGED = "nameChanged";
    public static final String TEXT_COLOR_CHANGED = "textColorChanged";
    public static final String USE_BACKGROUND_CHANGED = "useBackgroundChanged";
    public static final String BACKGROUND_COLOR_CHANGED = "backgroundColorChanged";
    public static final String XOR_TEXT_CHANGED = "xorTextChanged";
    public static final String FONT_STYLE_CHANGED = "fontStyleChanged";

    /**
     * The name, style and both colors have no control of their own; these fields hold the current
     * values, which start as black text on white in plain SansSerif. The setters or the chooser
     * dialogs replace them.
     */
    private Color _textColor = Color.BLACK;
    private Color _textBackgroundColor = Color.WHITE;
    private String _fontName = "SansSerif";
    private int _fontStyle = Font.PLAIN;
    private boolean _showXorControl = true;
    /**
     * Created on first use by getColorChooser and then reused by both color buttons.
     */
    private JColorChooser _colorChooser = null;

    /**
     * Constructor
     */
    public FontEditor()
    {
        // setVisualCues reads the components built by initComponents, so it must run second.
        initComponents();
        setVisualCues();
    }

    /**
     * Overriding standard enable behavior to handle dependencies
     * between independent properties
     * @param enabled whether or not to enable this component
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Re-applies the cues so that the children follow the new enabled state of this panel.
        setVisualCues();
    }


    public final void setVisualCues()
    {
        // Children receive this panel's enabled state first. When the panel is disabled the method
        // stops here, so the background-button rule and the XOR checkbox visibility wait until it
        // is enabled again.
        Util.cascadeEnableChildComponents(this, isEnabled());
        if (!isEnabled()) return;
        // The background color button can be used only while its checkbox is both enabled and
        // ticked, so no background color can be picked while the background is off.
        this.jButtonSelectTextBkgColor.setEnabled(jCheckBoxUseTextBackground.isEnabled() && this.jCheckBoxUseTextBackground.isSelected());
        jCheckBoxXorText.setVisible(_showXorControl);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jLabelTextPointSize = new JLabel();
        jSpinnerTextPointSize = new JSpinner();
        jButtonSelectFont = new JButton();
        jButtonSelectFontColor = new JButton();
        jCheckBoxXorText = new JCheckBox();
        jCheckBoxUseTextBackground = new JCheckBox();
        jButtonSelectTextBkgColor = new JButton();

        jLabelTextPointSize.setText("Size:");

        // Sizes start at 1, with a floor of 1, no upper limit and a step of 1. The model holds
        // Integers, which the casts elsewhere rely on.
        jSpinnerTextPointSize.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        // Every value change, whether typed, arrowed or set from code, reaches this listener and
        // fires SIZE_CHANGED.
        jSpinnerTextPointSize.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerTextPointSizeStateChanged(evt);
            }
        });

        jButtonSelectFont.setText("Font...");
        jButtonSelectFont.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonSelectFontActionPerformed(evt);
            }
        });

        jButtonSelectFontColor.setText("Color...");
        jButtonSelectFontColor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonSelectFontColorActionPerformed(evt);
            }
        });

        jCheckBoxXorText.setText("Combine Text with Background");
        jCheckBoxXorText.setToolTipText("Checking this will assure that labels that are the same color as the surface they are drawn on will still be visible");
        jCheckBoxXorText.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxXorTextActionPerformed(evt);
            }
        });

        jCheckBoxUseTextBackground.setText("Use Text Background");
        jCheckBoxUseTextBackground.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxUseTextBackgroundActionPerformed(evt);
            }
        });

        jButtonSelectTextBkgColor.setText("Color...");
        jButtonSelectTextBkgColor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonSelectTextBkgColorActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jCheckBoxXorText)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                    .addComponent(jLabelTextPointSize)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jSpinnerTextPointSize, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonSelectFont)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonSelectFontColor))
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                    .addComponent(jCheckBoxUseTextBackground)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSelectTextBkgColor)))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTextPointSize)
                    .addComponent(jButtonSelectFont)
                    .addComponent(jSpinnerTextPointSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectFontColor))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxXorText)
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxUseTextBackground)
                    .addComponent(jButtonSelectTextBkgColor)))
        );
    }

    private void jSpinnerTextPointSizeStateChanged(ChangeEvent evt)
    {
        // The cast holds because the model was built with Integer values.
        this.firePropertyChange(SIZE_CHANGED, null, (Integer) this.jSpinnerTextPointSize.getValue());
    }

    private void jButtonSelectFontActionPerformed(ActionEvent evt)
    {
        // The chooser needs an owner window. A Dialog ancestor is used directly and anything else
        // is cast to Frame, so the panel must sit inside a Dialog or Frame when the button is
        // pressed.
        Window window = SwingUtilities.windowForComponent(this);
        FontChooser fc = null;
        if (window instanceof Dialog)
        {
            // The chooser opens modal on the current font name and spinner size, in plain style.
            fc = new FontChooser((Dialog)window, "Font Chooser", true, new Font(_fontName, Font.PLAIN, ((Integer)jSpinnerTextPointSize.getValue()).intValue()));
        }
        else
        {
            fc = new FontChooser((Frame)window, "Font Chooser", true, new Font(_fontName, Font.PLAIN, ((Integer)jSpinnerTextPointSize.getValue()).intValue()));
        }

        // A null result means nothing was chosen, and every setting stays as it was.
        Font selectedFont = fc.getSelectedFont();
        if (selectedFont == null)
        {
            return;
        }
        // Only the parts that actually changed fire events. For example, picking another font at
        // the same size and style fires NAME_CHANGED alone.
        if (!selectedFont.getFontName().equals(_fontName))
        {
            _fontName = selectedFont.getFontName();
            this.firePropertyChange(NAME_CHANGED, null, _fontName);
        }
        if (selectedFont.getSize() != ((Integer) this.jSpinnerTextPointSize.getValue()).intValue())
        {
            // The size goes through the spinner rather than a direct event, so the spinner shows
            // the new value and its listener fires SIZE_CHANGED.
            jSpinnerTextPointSize.setValue(selectedFont.getSize());
        }

        if (selectedFont.getStyle() != _fontStyle)
        {
            _fontStyle = selectedFont.getStyle();
            this.firePropertyChange(FONT_STYLE_CHANGED, null, _fontStyle);
        }
        // Re-applies the enable and visibility rules once the dialog has closed.
        setVisualCues();
    }

    private void jButtonSelectFontColorActionPerformed(ActionEvent evt)
    {
        // Both color buttons share one chooser, so it is reset to the color being edited before
        // each showing.
        JColorChooser cc = getColorChooser();
        cc.setColor(_textColor);
        boolean okPressed = Util.showColorChooser(this, cc);
        Color newColor = cc.getColor();
        // The event fires only when the dialog reports OK and the color has changed. Cancelling,
        // or confirming the same color, leaves _textColor and the listeners untouched.
        if (okPressed && !newColor.equals(_textColor))
        {
            _textColor = newColor;
            this.firePropertyChange(TEXT_COLOR_CHANGED, null, _textColor);
        }
    }

    private void jCheckBoxXorTextActionPerformed(ActionEvent evt)
    {
        // The checkbox already holds its new state, and the event carries that state as a Boolean.
        this.firePropertyChange(XOR_TEXT_CHANGED, null, jCheckBoxXorText.isSelected());
        setVisualCues();
    }

    private void jCheckBoxUseTextBackgroundActionPerformed(ActionEvent evt)
    {
        // The call to setVisualCues afterwards enables or disables the background color button to
        // match the new checkbox state.
        this.firePropertyChange(USE_BACKGROUND_CHANGED, null, jCheckBoxUseTextBackground.isSelected());
        setVisualCues();
    }

    private void jButtonSelectTextBkgColorActionPerformed(ActionEvent evt)
    {
        // The shared chooser is loaded with the background color so that it does not show the text
        // color from an earlier use.
        JColorChooser cc = getColorChooser();
        cc.setColor(_textBackgroundColor);
        boolean okPressed = Util.showColorChooser(this, cc);
        Color newColor = cc.getColor();
        // The same OK-and-changed rule as for the text color applies before
        // BACKGROUND_COLOR_CHANGED fires.
        if (okPressed && !newColor.equals(_textBackgroundColor))
        {
            _textBackgroundColor = newColor;
            this.firePropertyChange(BACKGROUND_COLOR_CHANGED, null, _textBackgroundColor);
        }
    }

    public Color getTextColor()
    {
        return _textColor;
    }

    public void setTextColor(Color textColor)
    {
        // Only stores the value. No event fires, and the color dialog starts from this value the
        // next time it opens.
        _textColor = textColor;
    }

    public Color getTextBackgroundColor()
    {
        return _textBackgroundColor;
    }

    public void setTextBackgroundColor(Color textBackgroundColor)
    {
        _textBackgroundColor = textBackgroundColor;
    }

    public String getSelectedFontName()
    {
        return _fontName;
    }

    public void setSelectedFontName(String fontName)
    {
        // Only stores the name; the font dialog opens on it next time, and no event fires.
        _fontName = fontName;
    }

    public int getFontStyle()
    {
        return _fontStyle;
    }

    public void setFontStyle(int fontStyle)
    {
        // Only stores the style, with no event. The font dialog compares its result against this
        // value to decide whether FONT_STYLE_CHANGED fires.
        this._fontStyle = fontStyle;
    }

    public boolean getUseTextBackground()
    {
        return jCheckBoxUseTextBackground.isSelected();
    }

    public void setUseTextBackground(boolean useTextBackground)
    {
        // Setting the checkbox from code fires no action event and leaves the background button
        // unchanged; call setVisualCues afterwards to bring the button in line.
        jCheckBoxUseTextBackground.setSelected(useTextBackground);
    }

    public boolean getXorText()
    {
        return jCheckBoxXorText.isSelected();
    }

    public void setXorText(boolean xorText)
    {
        // Setting the checkbox from code does not fire XOR_TEXT_CHANGED.
        jCheckBoxXorText.setSelected(xorText);
    }

    public int getTextPointSize()
    {
        return ((Integer)this.jSpinnerTextPointSize.getValue()).intValue();
    }

    public void setTextPointSize(int pointSize)
    {
        // A different size fires SIZE_CHANGED through the spinner listener, while setting the
        // current size fires nothing because the model ignores equal values.
        this.jSpinnerTextPointSize.setValue(pointSize);
    }

    public boolean isShowXorControl()
    {
        return _showXorControl;
    }

    public void setShowXorControl(boolean showXorControl)
    {
        _showXorControl = showXorControl;
        // The new visibility takes effect at once only while the panel is enabled, because
        // setVisualCues returns early when the panel is disabled.
        setVisualCues();
    }

    private JColorChooser getColorChooser()
    {
        if (_colorChooser == null)
        {
            // Built lazily and then kept, so the same chooser instance serves every color dialog
            // this panel opens.
            _colorChooser = new JColorChooser();
        }
        return _colorChooser;
    }


    /**
     * Built once in initComponents. The spinner and the two checkboxes are the only places where
     * the size, XOR and background-use values are stored.
     */
    private JButton jButtonSelectFont;
    private JButton jButtonSelectFontColor;
    private JButton jButtonSelectTextBkgColor;
    private JCheckBox jCheckBoxUseTextBackground;
    private JCheckBox jCheckBoxXorText;
    private JLabel jLabelTextPointSize;
    private JSpinner jSpinnerTextPointSize;
}
