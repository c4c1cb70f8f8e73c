/*
 * Progress report: event name, current and maximum index, and a message to display.
 */
package org.gartarex.mpvtutil.interfaces;

public interface IProgressEvent {
    String getEventName();
    int getCurrentIndex();
    int getMaxIndex();
    String getProgressMessageToDisplay();
}
