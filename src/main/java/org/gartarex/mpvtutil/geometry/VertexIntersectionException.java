package org.gartarex.mpvtutil.geometry;

/**
 * Exception describing a vertex intersection, with details about the TIN grid and polygon involved.
 */
public class VertexIntersectionException extends Exception
{
	/**
	 * Context fields stay null until their setters are called, so readers must allow null.
	 */
	private String _tinGridName = null;
	private String _polygonContainer = null;
	private String _polygonIdentifier;
	
	/**
	 * The no-argument constructor is private, so every instance carries a message.
	 */
	@SuppressWarnings("unused")
	private VertexIntersectionException()
	{}

	public VertexIntersectionException(String message)
	{
		super(message);
	}

	
	/**
	 * Sets the TIN grid name where the intersection occured.  This can be used to change an exception
	 * as it is propagated up through function calls.
	 * 
	 * @param tinGridName the tin grid that the polygon came from.
	 */
	public void setTinGridName(String tinGridName)
	{
		// Overwrites any earlier value, so the last caller up the chain to set the name wins.
		_tinGridName = tinGridName; 
	}
	
	
	/**
	 * Get the name of the TIN grid where the intersection occured.
	 * 
	 * @return the name of the tin grid where the intersection occured.
	 */	
	public String getTinGridName()
	{
		return _tinGridName;
	}

	/**
	 * Gets a string descriptor for the polygon file container holding the polygon.
	 * This may be a filename or other string for some other container type such
	 * as a database.
	 * 
	 * @return a descriptor for the polygon file container.
	 */
	public String getPolygonContainer() {
		return _polygonContainer;
	}

	/**
	 * Sets the descriptor for the polygon file container for the polygon that
	 * caused this exception.
	 * 
	 * @param polygonContainer a string descriptor of the polygon file container.
	 */
	public void setPolygonContainer(String polygonContainer) {
		this._polygonContainer = polygonContainer;
	}

	/**
	 * Gets the polygon identifier for the polygon that caused the intersection.
	 * 
	 * @return the polygon identifier for the polygon that caused the exception.
	 */
	public String getPolygonIdentifier() {
		return _polygonIdentifier;
	}

	/**
	 * Sets the polygon identifier for this exception.
	 * 
	 * @param polygonIdentifier the polygon identifier for the polygon that caused the exception.
	 */
	public void setPolygonIdentifier(String polygonIdentifier) {
		this._polygonIdentifier = polygonIdentifier;
	}
}
