// Replacement for the rma.swing library type of the same name, written from its callers in this project.
package rma.swing;

import javax.swing.JPanel;

/** The date chooser panel; nothing in the workstation shows or reads one, so it holds no controls. */
public class DateChooser extends JPanel {
}
