/*
 * Contract for a set of named attribute schemas, one of them preferred: callers add, clone, delete
 * and edit schemas in a cache, and changes reach the preferences store only when updatePrefs runs.
 */
package org.gartarex.mpvtgui.prefs.attribute;

import java.util.HashMap;

public interface IAttributeManager {

    public IAttributeManager clone(boolean decodeAllSchemas);

    public String[] getSchemaNames();

    public HashMap<String, IAttributeDefinition> getSchema(String attributeSchemaName);

    public HashMap<String, IAttributeDefinition> cloneSchemaAndCache(String cloneSourceName, String cloneTargetName) throws Exception;

    public HashMap<String, IAttributeDefinition> clone(String cloneSourceName) throws Exception;

    /**
     * In AttributeManager the deletion is only marked, and the stored node is removed at the next
     * updatePrefs; deleting the preferred schema resets the preferred name to default.
     */
    public void deleteSchema(String attributeSchemaName) throws Exception;

    public HashMap<String, IAttributeDefinition> addSchema(String attributeSchemaName, HashMap<String, IAttributeDefinition> newAttribs) throws Exception;

    public void refreshAttributesFromCache(boolean decodeAllSchemas);

    public void updatePrefs(boolean forceSave) throws Exception;

    public String setPreferredSchema(String schemaName) throws Exception;

    public HashMap<String, IAttributeDefinition> getPreferredSchema() throws Exception;

    public String getPreferredSchemaName();
}
