package org.gartarex.mpvtbase.tin.util;

import java.io.Serializable;
import java.util.Date;

/** 	Information about a tin file; can be pulled from the cache or from the tin file itself, listed below.
	@endUserDoc
	@remove */
public class TinFileInfo implements Serializable {
	/**
	 * The UID is fixed so that serialized instances stay readable while fields change compatibly.
	 * Changing it makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = -1976954538782179015L;
	
	/** Options as to whether the file is usable. */
	public enum ItemValid { unknown, valid, invalid }

	/** Date/time last validated, readable, etc. */
	public Date _lastCheckedDate = null;
	/** Whether file is considered valid */
	public ItemValid _valid = ItemValid.unknown;
	/** Start date of the file */
	public Date _startDate = null;
	/** End date of the file */
	public Date _endDate = null;
	
	/**
	 * The Date objects are stored as passed, not copied.
	 */
	public TinFileInfo(Date lastCheckedDate, ItemValid valid, Date startDate, Date endDate) {
		_lastCheckedDate = lastCheckedDate;
		_valid = valid;
		_startDate = startDate;
		_endDate = endDate;
	}
} // end class
