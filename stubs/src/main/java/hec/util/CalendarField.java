// Replacement for the hec.util library type of the same name, written from its callers in this project.
package hec.util;

import javax.swing.JPanel;

/** The date and time field; nothing in the workstation shows or reads one, so it holds no controls. */
public class CalendarField extends JPanel {
}
