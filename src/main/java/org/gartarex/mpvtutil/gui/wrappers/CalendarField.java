/*
 * Empty subclass of hec.util.CalendarField; all behavior is inherited unchanged.
 */
package org.gartarex.mpvtutil.gui.wrappers;

public class CalendarField extends hec.util.CalendarField {

}
