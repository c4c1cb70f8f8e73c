/*
 * Listener for attribute context-menu items on a MapPanel that sets or resets an attribute
 * definition's high and low scales. Each JMenuItem carries the attribute name in the client
 * property ATTRIBUTENAME, and the item's component name (HI, LO or NO) picks the operation. HI and
 * LO items also carry a SCALE value. The definition is looked up in the panel's current attribute
 * schema, and each change fires the schema-changed event.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtnb.ui.MapPanel;

public class AttributeContextMenuItemAction implements ActionListener {

    MapPanel _mapPanel;

    public AttributeContextMenuItemAction(MapPanel mapPanel) {
        _mapPanel = mapPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) e.getSource();

            // Items without an attribute name are ignored.
            String attribName = (String) item.getClientProperty("ATTRIBUTENAME");

            if (attribName == null) {
                return;
            }

            // A name that is missing from the schema gives null, and then every branch below does
            // nothing.
            IAttributeDefinition attribDefGlobal =  _mapPanel.getMapPanelSettings().getAttributeManager().getSchema(_mapPanel.getMapPanelSettings().getAttributeSchemaName()).get(attribName);

            if (item.getName().equals("HI")) {
                // SCALE must be present as a Double on HI and LO items, because it is unboxed into
                // a primitive double.
                double scale = (Double) item.getClientProperty("SCALE");

                if (attribDefGlobal != null) {
                    attribDefGlobal.setHiScale(scale);
                    _mapPanel.getMapPanelSettings().fireAttributeSchemaDefinitionChangedEvent();
                }
            } else if (item.getName().equals("LO")) {
                double scale = (Double) item.getClientProperty("SCALE");

                if (attribDefGlobal != null) {
                    attribDefGlobal.setLoScale(scale);
                    _mapPanel.getMapPanelSettings().fireAttributeSchemaDefinitionChangedEvent();
                }
            } else if (item.getName().equals("NO")) {

                if (attribDefGlobal != null) {
                    // NO sets both scales to 0 together and fires a single change event.
                    attribDefGlobal.setHiScale(0);
                    attribDefGlobal.setLoScale(0);
                    _mapPanel.getMapPanelSettings().fireAttributeSchemaDefinitionChangedEvent();
                }
            }
        }
    }
}
