/*
 * Empty subclass of rma.swing.DateChooser; all behavior is inherited unchanged.
 */
package org.gartarex.mpvtutil.gui.wrappers;

public class DateChooser extends rma.swing.DateChooser {
}
