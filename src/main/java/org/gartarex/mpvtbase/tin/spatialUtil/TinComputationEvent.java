package org.gartarex.mpvtbase.tin.spatialUtil;

import org.gartarex.mpvtutil.interfaces.IProgressEvent;
import org.gartarex.mpvtutil.util.CancellableEvent;

/**
 * Progress event that can be cancelled. It carries an event name, a current and maximum index for
 * progress, and an optional message.
 */
public class TinComputationEvent extends CancellableEvent implements IProgressEvent {

    private String _eventName;
    /**
     * Both counters start at 0 until the sender sets them. Nothing here checks that the current
     * index stays within the maximum.
     */
    private int _currentFileObject = 0;
    private int _totalFiles = 0;
    private String _currentProgressMessage = null;

    /**
     * Constructor, passes the event source to its parent class.
     *
     * @param source The source of the event that this class represents.
     */
    public TinComputationEvent(Object source) {
        super(source);
    }


    /**
     * Get the name of the event
     *
     * @return the event name
     */
    @Override
    public String getEventName() {
        return _eventName;
    }

    /**
     * Set the name of the event
     *
     * @param eventName the name of the event.
     */
    public void setEventName(String eventName) {
        this._eventName = eventName;
    }

    /**
     * Get the current index in reference to this event.
     *
     * @return the index of the current object being processed in this event.
     */
    public int getCurrentIndex() {
        return _currentFileObject;
    }

    /**
     * Set the current index being processed in reference to this event.
     *
     * @param currentFileObject the index of the object being processed during this event.
     */
    public void setCurrentIndex(int currentFileObject) {
        this._currentFileObject = currentFileObject;
    }

    /**
     * Get the maximum index used in refernce to this event.
     *
     * @return the maximum index used during this event.
     */
    public int getMaxIndex() {
        return _totalFiles;
    }

    /**
     * Set the maximum index used in refernce to this event.
     *
     * @param totalFiles the maximum index used during this event.
     */
    public void setMaxIndex(int totalFiles) {
        this._totalFiles = totalFiles;
    }

    /**
     * Get the message used to show message to the user regarding the progress of this event.
     *
     * @return the progress message, or an empty string if none is set.
     */
    @Override
    public String getProgressMessageToDisplay() {
        // A null message is reported as an empty string, so listeners never receive null.
        return _currentProgressMessage == null ? "" : _currentProgressMessage;
    }

    /**
     * Set the message to show to the user regarding the progress of this event.
     *
     * @param currentProgressMessage the message to show to the user.
     */
    public void setProgressMessageToDisplay(String currentProgressMessage) {
        this._currentProgressMessage = currentProgressMessage;
    }
}
