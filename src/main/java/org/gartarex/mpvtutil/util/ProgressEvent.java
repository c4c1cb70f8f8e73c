package org.gartarex.mpvtutil.util;

import org.gartarex.mpvtutil.interfaces.IProgressEvent;

/**
 * Mutable progress holder. The setters do no checks, so nothing keeps the current index within the
 * max index.
 */
public class ProgressEvent extends CancellableEvent implements IProgressEvent {

	/**
	 * null if not used
	 */
	private String _eventName = null;
	
	/**
	 * Both indexes stay 0 until they are set.
	 */
	private int _currentIndex;
	
	private int _maxIndex;
	
	/**
	 * can be flat out null
	 */
	private String _progressMessageToDisplay;
	
	/**
	 * constructor
	 */
	public ProgressEvent( Object source) {
		super( source );
	}
	
	/**
	 * 
	 * @return null if not used
	 */
	@Override
	public String getEventName() {
		return _eventName;
	}
	
	public void setEventName( String eventName ) {
		_eventName = eventName;
	}

	/**
	 * Get the current index of the progress for this event
	 * @return 
	 */
	@Override
	public int getCurrentIndex() {
		return _currentIndex;
	}

	/**
	 * Set the current index of the progress for this event
	 * @param currentIndex 
	 */
	public void setCurrentIndex( int currentIndex ) {
		_currentIndex = currentIndex;
	}

	/**
	 * Get the max index of the progress for this event
	 * @return 
	 */
	@Override
	public int getMaxIndex() {
		return _maxIndex;
	}

	/**
	 * Set the max index of the progress for this event
	 * @param maxIndex 
	 */
	public void setMaxIndex( int maxIndex ) {
		_maxIndex = maxIndex;
	}
	
	/**
	 * Gets the progress message to display to the user for this progress event.
	 * @return 
	 */
	@Override
	public String getProgressMessageToDisplay() {
		return _progressMessageToDisplay;
	}

	/**
	 * Sets the progress message to display to the user for this progress event.
	 * @param progressMessageToDisplay 
	 */
	public void setProgressMessageToDisplay( String progressMessageToDisplay ) {
		_progressMessageToDisplay = progressMessageToDisplay;
	}
}
