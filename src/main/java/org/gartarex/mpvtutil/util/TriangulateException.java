/*
 * Checked exception with no added state; its four constructors pass message and cause unchanged to
 * Exception.
 */
package org.gartarex.mpvtutil.util;

/**
 * Generic TriangulateException Exception
 *
 */
public class TriangulateException extends Exception {
	
	/**
	 * Fixed serialization version id.
	 */
	static final long serialVersionUID = -6119603317854276012L;

	public TriangulateException() {
        super();
    }

    public TriangulateException(String message) {
        super( message );
    }

    public TriangulateException(String message, Throwable cause) {
        super( message, cause );
    }

    public TriangulateException(Throwable cause) {
        super( cause );
    }	
}
