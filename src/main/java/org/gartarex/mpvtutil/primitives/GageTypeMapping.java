/*
 * Holds one gage type record: an integer type with a name and a description, each read and written
 * through plain getters and setters. The no-argument constructor marks an unset record with type
 * -1 and empty strings.
 */
package org.gartarex.mpvtutil.primitives;

/**
 * Simple Class to hold Gage Type Mapping Information
 *
 */
public class GageTypeMapping {
	int _type;
	String _name;
	String _description;
	
	public GageTypeMapping() {
		_type = -1;
		_name = "";
		_description = "";
	}
	
	public GageTypeMapping(int type, String name, String description) {
		_type = type;
		_name = name;
		_description = description;
	}
	
	
	public int getGageType() {
		return _type;
	}
	
	public void setGageType(int type) {
		_type = type;
	}
	
	public String getGageName() {
		return _name;
	}
	
	public void setGageName(String name) {
		_name = name;
	}
	
	public String getGageDescription() {
		return _description;
	}
	
	public void setGageDescription(String description) {
		_description = description;
	}
}
