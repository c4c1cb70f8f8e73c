/*
 * Registered as a NetBeans status line element provider. Builds one hidden sub-panel for each
 * tracking choice, in enum order, each holding a vertical separator and a lowered-bevel label.
 * printElements shows and fills the panels whose choice has a value in the given map, and hides
 * and empties the rest. Label widths are stored per choice and only ever grow, so a label does not
 * shrink when its text gets shorter. Callers are expected to be on the Swing event thread.
 */
package org.gartarex.mpvtnb.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.openide.awt.StatusLineElementProvider;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = StatusLineElementProvider.class)

@SuppressWarnings("serial")
public class StatusLineMouseTracker implements StatusLineElementProvider
{
    private JPanel _statusLineElement = new JPanel();
    /**
     * Maps each tracking choice to its sub-panel, filled once by the constructor.
     */
    Map<IWorkstationManager.MouseTrackingChoice, JPanel> _panels = new EnumMap<IWorkstationManager.MouseTrackingChoice, JPanel>(IWorkstationManager.MouseTrackingChoice.class);
    /**
     * Widest label width so far for each choice; a choice has no entry until its first value
     * arrives.
     */
    Map<IWorkstationManager.MouseTrackingChoice, Integer> _panelWidths = new EnumMap<IWorkstationManager.MouseTrackingChoice, Integer>(IWorkstationManager.MouseTrackingChoice.class);


    public StatusLineMouseTracker()
    {
        //one hidden panel per tracking choice, in enum order
        for (IWorkstationManager.MouseTrackingChoice m : EnumSet.allOf(IWorkstationManager.MouseTrackingChoice.class))
        {
            // The separator is added first and the label second, so the label is child index 1,
            // which printElements reads.
            JPanel p = new JPanel(new BorderLayout());
            p.add(new JSeparator(SwingConstants.VERTICAL));
            JLabel l = new JLabel();
            l.setBorder(new BevelBorder(BevelBorder.LOWERED));
            p.add(l);
            p.setVisible(false);
            _statusLineElement.add(p);
            _panels.put(m, p);
        }
    }

    /**
     * Walks every choice, not just the keys in the map, so any choice missing from the map has its
     * panel hidden.
     */
    public void printElements(HashMap<IWorkstationManager.MouseTrackingChoice, String> mouseTrackingValues)
    {
        for (IWorkstationManager.MouseTrackingChoice m : EnumSet.allOf(IWorkstationManager.MouseTrackingChoice.class))
        {
            String value = mouseTrackingValues.get(m);
            JPanel panel = _panels.get(m);            //panel that has the independent panels (around the label)

            if (value != null)      //value is present in the map, fill the panel
            {
                if (!panel.isVisible())
                {
                    panel.setVisible(true);
                }
                JLabel textPanel = (JLabel) panel.getComponents()[1];    //label panel, the one with the text in there
                textPanel.setText(value);            //set text in label panel

                //recalculate width
                int width = textPanel.getFontMetrics(textPanel.getFont()).stringWidth(value) +
                            textPanel.getBorder().getBorderInsets(textPanel).left +
                            textPanel.getBorder().getBorderInsets(textPanel).right;
                //Are we having the width of this panel already:
                boolean needResize = false;
                // The first value for a choice always sets the label's width.
                if (!_panelWidths.containsKey(m))
                {
                    _panelWidths.put(m, width);
                    needResize = true;
                }
                else
                {
                    int currentPanelWidth = _panelWidths.get(m);
                    // Widths only grow: with 84 stored, a new width of 70 changes nothing, while
                    // 90 is stored and applied.
                    if (currentPanelWidth < width)
                    {
                        _panelWidths.put(m, width);
                        needResize = true;
                    }
                }

                if (needResize)
                {
                    // Only the width is overridden and the height keeps the label's own value;
                    // both minimum and preferred sizes are set so the layout honours the stored
                    // width.
                    Dimension d = textPanel.getMinimumSize();
                    d.width = width;
                    textPanel.setMinimumSize(d);

                    d = textPanel.getPreferredSize();
                    d.width = width;
                    textPanel.setPreferredSize(d);
                }
            }
            else                       //value is absent from the map, empty the panel
            {
                // The stored width is kept, so the panel comes back at its largest width when the
                // choice gets a value again.
                if (panel.isVisible())
                {
                    panel.setVisible(false);
                }
                ((JLabel) panel.getComponents()[1]).setText(""); //set empty text in label panel
            }
        } //end for
    } //end printElements


    /**
     * Returns the same container every time, so panel updates show up in the status line.
     */
    @Override
    public java.awt.Component getStatusLineElement()
    {
        return _statusLineElement;
    }
}
