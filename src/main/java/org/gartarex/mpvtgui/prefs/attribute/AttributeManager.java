package org.gartarex.mpvtgui.prefs.attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Maintain the set of attribute schemas. This class is responsible for initialization, caching,
 * and storage of the user's prefs.
 *
 */
public class AttributeManager implements IAttributeManager {

    protected Preferences _prefs;
    /**
     * Schema names shown to callers. It may list schemas that are not yet decoded into
     * _schemaAttributes.
     */
    protected String[] _attributeSchemaNames;
    /**
     * Names dropped from the cache but not yet from the store. updatePrefs removes their nodes and
     * then clears this list; a refresh also leaves them out of the name list.
     */
    protected List<String> _deletedSchemaNames = new ArrayList<>();
    private static String DEFAULTSCHEMANAME = "default";
    private static String ATTRIBUTESCHEMASNODE = "schemas";
    private static String PREFERREDSCHEMAKEY = "preferredschema";
    private static String POINTKEY = "points";
    private static String LINEKEY = "lines";
    private static String POLYGONKEY = "polygons";
    private String _currentPreferredSchema;
    /**
     * Schema name to (attribute name to definition). It is filled on demand by getSchema unless a
     * refresh decodes every schema.
     */
    HashMap<String, HashMap<String, IAttributeDefinition>> _schemaAttributes = new HashMap<>();

    public AttributeManager(Preferences prefs, boolean decodeAllSchemas) {
        _prefs = prefs;
        refreshAttributesFromCache(decodeAllSchemas);
    }

    /**
     * Refresh the cache of schemas from the preferences store. The preferred schema is created
     * with default attributes if it does not exist yet. All schemas are decoded only if
     * decodeAllSchemas is true.
     */
    @Override
    public final void refreshAttributesFromCache(boolean decodeAllSchemas) {
        
        String[] remaining;

        try {
            // Falls back to "default" when no preferred name has been stored.
            _currentPreferredSchema = _prefs.get(PREFERREDSCHEMAKEY, DEFAULTSCHEMANAME);
            // Unsaved additions and edits in the cache are dropped here, so call updatePrefs first
            // to keep them. _deletedSchemaNames is kept.
            _schemaAttributes.clear();

            //Create the preferred schema with default attributes if missing.
            createDefaultPrefs(_prefs.node(ATTRIBUTESCHEMASNODE), _currentPreferredSchema);

            //Load all schema names in the user prefs tree.
            Preferences schemaRootNode = _prefs.node(ATTRIBUTESCHEMASNODE);
            // Read after createDefaultPrefs so that a preferred schema created just above is
            // included.
            _attributeSchemaNames = schemaRootNode.childrenNames();
             
            int deletedEntryFoundCount = 0;
            int cur = 0;
            // With decodeAllSchemas false no schema is decoded here, and getSchema decodes schemas
            // on first use.
            for (int i = 0; i < _attributeSchemaNames.length; i++) {
                if (_deletedSchemaNames.contains(_attributeSchemaNames[i])) {
                    //the schema was supposed to be deleted, ignore it
                    deletedEntryFoundCount++;
                } else if (decodeAllSchemas) {
                    decodeSchema(schemaRootNode.node(_attributeSchemaNames[i]));
                }
            }
            if (deletedEntryFoundCount > 0) {
                // For example, 5 child nodes with 2 marked deleted give an array of 3.
                remaining = new String[_attributeSchemaNames.length - deletedEntryFoundCount];
                cur = 0;
                //Keep only the names of schemas not marked as deleted.
                for (int i = 0; i < _attributeSchemaNames.length; i++) {
                    if (!_deletedSchemaNames.contains(_attributeSchemaNames[i])) {
                        remaining[cur] = _attributeSchemaNames[i];
                        cur++;
                    }
                }
                _attributeSchemaNames = remaining;
            }
        } catch (Exception E) {
            // Any store or parse failure becomes an unchecked IllegalArgumentException, and the
            // constructor throws it too.
            throw new IllegalArgumentException(E);
        }
    }

    /**
     * Clone and return a copy of the current schemas. Pending changes are saved to the preferences
     * prior to the copy process.
     *
     * @param decodeAllSchemas Important to retrieve all the schemas for user choice.
     */
    @Override
    public IAttributeManager clone(boolean decodeAllSchemas) {
        try {
            //update prefs first as the copy is read from the prefs
            updatePrefs(false);
            // The save above also removes the nodes of deleted schemas and clears this instance's
            // deleted list. The copy reads that saved state.
            return new AttributeManager(_prefs, decodeAllSchemas);
        } catch (Exception Ex) {
            // Any failure, including a failed save, yields null instead of an exception.
            return null;
        }
    }

    /**
     * Return the existing attribute schema names as they exist in the cache.
     */
    @Override
    public final String[] getSchemaNames() {
        // Returns the internal array itself, so writing into it changes this manager's name list.
        return _attributeSchemaNames;
    }

    /**
     * Return the cached preferred schema
     */
    @Override
    public HashMap<String, IAttributeDefinition> getPreferredSchema() throws Exception {
        // Null if the preferred name is not in the name list or its schema fails to decode.
        return getSchema(_currentPreferredSchema);
    }

    /**
     * Return the cached preferred schema name
     */
    @Override
    public String getPreferredSchemaName() {
        return _currentPreferredSchema;
    }

    /**
     * Set the preferred schema.
     *
     * @return the original preferred schema name
     */
    @Override
    public String setPreferredSchema(String schemaName) throws Exception {

        String oldPreferredSchema = null;
        // Only names in the current list are accepted. The new name reaches the store only through
        // updatePrefs.
        for (int i = 0; i < _attributeSchemaNames.length; i++) {
            if (_attributeSchemaNames[i].equals(schemaName)) {
                oldPreferredSchema = _currentPreferredSchema;
                _currentPreferredSchema = schemaName;
                break;
            }
        }
        if (oldPreferredSchema == null) {
            throw new Exception("Schema does not exist");
        }
        return oldPreferredSchema;
    }

    /**
     * Given the schema name return the full list of attributes. The schema is retrieved from
     * schemaCache if possible else from the backend store.
     */
    @Override
    public HashMap<String, IAttributeDefinition> getSchema(String attributeSchemaName) {
        try {
            // A name missing from the list gives null even if its node exists in the store, for
            // example a schema marked deleted.
            for (String attributeSchemaName1 : _attributeSchemaNames) {
                if (attributeSchemaName1.equals(attributeSchemaName)) {
                    if (_schemaAttributes.containsKey(attributeSchemaName) == false) {
                        Preferences schemaRootNode = _prefs.node(ATTRIBUTESCHEMASNODE);
                        decodeSchema(schemaRootNode.node(attributeSchemaName));
                        return _schemaAttributes.get(attributeSchemaName);
                    } else {
                        return _schemaAttributes.get(attributeSchemaName);
                    }
                }
            }

        } catch (Exception Ex) {
        }
        // Null both for an unknown name and for a schema that failed to decode; the exception
        // itself is discarded.
        return null;
    }

    /**
     * Add a new schema to the cache.
     */
    @Override
    public HashMap<String, IAttributeDefinition> addSchema(String attributeSchemaName, HashMap<String, IAttributeDefinition> newAttribs)
            throws Exception {

        // The duplicate check looks at decoded and listed schemas.
        if (isSchemaKnown(attributeSchemaName)) {
            throw new Exception("Cannot create " + attributeSchemaName + ". The schema already exists.");
        }

        if (newAttribs == null) {
            newAttribs = new HashMap<>();
        }

        // The caller's map is stored as is, so later edits to it change the cached schema. It is
        // written to the store only by updatePrefs.
        _schemaAttributes.put(attributeSchemaName, newAttribs);
        String[] updatedNames = new String[_attributeSchemaNames.length + 1];
        for (int i = 0; i < _attributeSchemaNames.length; i++) {
            updatedNames[i] = _attributeSchemaNames[i];
        }
        updatedNames[updatedNames.length - 1] = attributeSchemaName;
        _attributeSchemaNames = updatedNames; //add the new entry to the list
        //If user had marked the schema as deleted then adding results in undeleting.
        _deletedSchemaNames.remove(attributeSchemaName);
        return newAttribs;
    }

    /**
     * Remove a schema from the cache and mark it as deleted.
     */
    @Override
    public void deleteSchema(String attributeSchemaName) throws Exception {

        // A decoded or listed schema is marked for removal from the store.
        if (isSchemaKnown(attributeSchemaName)) {
            _schemaAttributes.remove(attributeSchemaName);
            //will have to be taken into account in prefs later on.
            _deletedSchemaNames.add(attributeSchemaName);
        }
        
        ArrayList<String> temp = new ArrayList<>();
        for (String s : _attributeSchemaNames) {
            if (!s.equals(attributeSchemaName)) {
                temp.add(s);
            }
        }
        
        _attributeSchemaNames = temp.toArray(new String[0]);
        
        // The fallback is "default" even when no such schema exists. A later refresh creates it
        // with default attributes.
        if (_currentPreferredSchema.equals(attributeSchemaName)) {
            _currentPreferredSchema = AttributeManager.DEFAULTSCHEMANAME;
        }
    }

    /**
     * Copy/Clone a specified schema from the preference store and save the duplicate in the cache
     *
     */
    @Override
    public HashMap<String, IAttributeDefinition> cloneSchemaAndCache(String cloneSourceName, String cloneTargetName) throws Exception {

        HashMap<String, IAttributeDefinition> cloneTarget;

        if (isSchemaKnown(cloneTargetName)) {
            throw new Exception("Cannot clone/copy " + cloneSourceName + " into " + cloneTargetName + ". The Target schema already exists.");
        }

        // Each attribute object is cloned, so the target shares no definitions with the source.
        cloneTarget = clone(cloneSourceName);
        if (cloneTarget == null) {
            throw new Exception("Cannot find source schema to clone.");
        }

        _schemaAttributes.put(cloneTargetName, cloneTarget);
        String[] updatedNames = new String[_attributeSchemaNames.length + 1];
        for (int i = 0; i < _attributeSchemaNames.length; i++) {
            updatedNames[i] = _attributeSchemaNames[i];
        }
        updatedNames[updatedNames.length - 1] = cloneTargetName;
        _attributeSchemaNames = updatedNames; //add the new entry to the list
        //If user had marked the schema as deleted then adding results in undeleting.
        _deletedSchemaNames.remove(cloneTargetName);
        return cloneTarget;
    }

    /**
     * clone the source schemaAttributes list
     *
     * @return a clone of the source schema
     */
    @Override
    public HashMap<String, IAttributeDefinition> clone(String cloneSourceName) {

        HashMap<String, IAttributeDefinition> cloneSource;
        HashMap<String, IAttributeDefinition> cloneTarget;

        // This may decode the source from the store as a side effect.
        cloneSource = getSchema(cloneSourceName);

        if (cloneSource == null) {
            return null;
        }

        cloneTarget = new HashMap<>();
        for (IAttributeDefinition attrib : cloneSource.values()) {
            // Keyed by each attribute's own name, not by the source map key.
            cloneTarget.put(attrib.getAttributeName(), attrib.clone());
        }

        return cloneTarget;
    }

    /**
     * Read the schema from the preferences store, convert to attribute objects.
     *
     */
    protected final void decodeSchema(Preferences schemaNode) throws Exception {

        String s;
        String[] attribKeys;
        int i = 0;
        IAttributeDefinition attribute;
        HashMap<String, IAttributeDefinition> schemaAttribs = new HashMap<>();

        // The map is cached only after every attribute parses, so a parse failure leaves nothing
        // cached under this name.

        // get attributes for "point" elements
        attribKeys = schemaNode.node(POINTKEY).keys();
        while (i < attribKeys.length) {
            try {
                // Null only if the key vanished after keys() was read, and the default attribute
                // is used then.
                s = schemaNode.node(POINTKEY).get(attribKeys[i], null);

                if (s == null) {
                    attribute = PointAttribute.getDefaultAttribute();
                } else {
                    attribute = new PointAttribute(attribKeys[i], s);
                }
                // One map holds all three kinds, so a line or polygon attribute replaces a point
                // attribute with the same name.
                schemaAttribs.put(attribute.getAttributeName(), attribute);
                i++;
            } catch (Exception E) {
                // The message names the key that failed; the original exception is kept as the
                // cause.
                throw new Exception("Cannot parse " + attribKeys[i] + " element from user preferences.", E);
            }
        }

        // get attributes for "line" elements
        attribKeys = schemaNode.node(LINEKEY).keys();
        i = 0;
        while (i < attribKeys.length) {
            try {
                s = schemaNode.node(LINEKEY).get(attribKeys[i], null);

                if (s == null) {
                    attribute = LineAttribute.getDefaultAttribute();
                } else {
                    attribute = new LineAttribute(attribKeys[i], s);
                }

                schemaAttribs.put(attribute.getAttributeName(), attribute);
                i++;
            } catch (Exception E) {
                throw new Exception("Cannot parse " + attribKeys[i] + " element from user preferences.", E);
            }
        }

        // get attributes for "polygon" elements
        attribKeys = schemaNode.node(POLYGONKEY).keys();
        i = 0;
        while (i < attribKeys.length) {
            try {
                s = schemaNode.node(POLYGONKEY).get(attribKeys[i], null);

                if (s == null) {
                    attribute = PolygonAttribute.getDefaultAttribute();
                } else {
                    attribute = new PolygonAttribute(attribKeys[i], s);
                }
                schemaAttribs.put(attribute.getAttributeName(), attribute);
                i++;
            } catch (Exception E) {
                throw new Exception("Cannot parse " + attribKeys[i] + " element from user preferences.", E);
            }
        }

        _schemaAttributes.put(schemaNode.name(), schemaAttribs);
    }

    /**
     * Write the cached schemas to the prefs and remove the nodes of schemas marked as deleted.
     * If forceSave is true, every attribute is written and the isChanged() flag is ignored.
     */
    @Override
    public void updatePrefs(boolean forceSave) throws Exception {

        Preferences schemaRoot = _prefs.node(ATTRIBUTESCHEMASNODE);

        //store the preferred schema name
        _prefs.put(PREFERREDSCHEMAKEY, _currentPreferredSchema);
        //explicitly delete schemas first
        for (String deletedSchema : _deletedSchemaNames) {
            try {
                // Failures are ignored so that one bad node does not stop the save. The name is
                // still cleared from the list below.
                _prefs.node(ATTRIBUTESCHEMASNODE).node(deletedSchema).removeNode();
            } catch (Exception e) {
             
            }
        }

        _deletedSchemaNames.clear();

        // Only decoded schemas are written or pruned. A schema that was never decoded keeps its
        // stored keys as they are.
        for (String schemaKey : _schemaAttributes.keySet()) {
            Preferences schemaNode = schemaRoot.node(schemaKey);
            ArrayList<String> unusedPointKeys = new ArrayList<>();
            ArrayList<String> unusedLineKeys = new ArrayList<>();
            ArrayList<String> unusedPolygonKeys = new ArrayList<>();
            // remove any prefs keys that are not in the current schema. This is
            // done by gathering all preference keys and removing any that are still being used in
            // the schema.  see below
            unusedPointKeys.addAll(Arrays.asList(schemaNode.node(POINTKEY).keys()));
            unusedLineKeys.addAll(Arrays.asList(schemaNode.node(LINEKEY).keys()));
            unusedPolygonKeys.addAll(Arrays.asList(schemaNode.node(POLYGONKEY).keys()));

            HashMap<String, IAttributeDefinition> attribs = _schemaAttributes.get(schemaKey);
            for (String attribKey : attribs.keySet()) {
                List<String> currentKeys = null;
                IAttributeDefinition attrib = attribs.get(attribKey);
                // Polygon is tested before Line, so an object that is an instance of both is saved
                // under the polygon node.
                if (attrib instanceof PointAttribute) {
                    if (attrib.isChanged() || forceSave) {
                        schemaNode.node(POINTKEY).put(attribKey, attrib.toString());
                    }
                    currentKeys = unusedPointKeys;
                } else if (attrib instanceof PolygonAttribute) {
                    if (attrib.isChanged() || forceSave) {
                        schemaNode.node(POLYGONKEY).put(attribKey, attrib.toString());
                    }
                    currentKeys = unusedPolygonKeys;

                } else if (attrib instanceof LineAttribute) {
                    if (attrib.isChanged() || forceSave) {
                        schemaNode.node(LINEKEY).put(attribKey, attrib.toString());
                    }
                    currentKeys = unusedLineKeys;
                }

                // The flag is cleared even when nothing was written, so a later save without
                // forceSave skips this attribute.
                attrib.setChanged(false);

                //remove entry from unusedattribs list.
                for (int i = 0; i < currentKeys.size(); i++) {
                    if (currentKeys.get(i).equals(attribKey)) {
                        currentKeys.remove(i);
                        break;
                    }
                }
            }

            //now, delete prefs for attributes that have gone away.
            for (String unusedPointKey : unusedPointKeys) {
                schemaNode.node(POINTKEY).remove(unusedPointKey);
            }
            for (String unusedLineKey : unusedLineKeys) {
                schemaNode.node(LINEKEY).remove(unusedLineKey);
            }
            for (String unusedPolygonKey : unusedPolygonKeys) {
                schemaNode.node(POLYGONKEY).remove(unusedPolygonKey);
            }
        }
        // Flushes the puts and removals above to the backing store.
        _prefs.sync();
    }

    /**
     * Does nothing when the schema node exists, so stored user values are never overwritten.
     */
    private void createDefaultPrefs(Preferences root, String schemaName) throws BackingStoreException {

        if (!root.nodeExists(schemaName)) {
            Preferences defaultSchemaNode = root.node(schemaName);
            createDefaultPrefs(defaultSchemaNode.node(POINTKEY), PointAttribute.getDefaultPrefs());
            createDefaultPrefs(defaultSchemaNode.node(LINEKEY), LineAttribute.getDefaultPrefs());
            createDefaultPrefs(defaultSchemaNode.node(POLYGONKEY), PolygonAttribute.getDefaultPrefs());
            root.sync();
        }
    }

    private void createDefaultPrefs(Preferences node, ArrayList<IAttributeDefinition> defaultPrefs) {
        for (IAttributeDefinition attribute : defaultPrefs) {
            node.put(attribute.getAttributeName(), attribute.toString());
        }
    }

    /**
     * Built only from the default lists and never stored. Entries are the objects returned by
     * getDefaultPrefs(), not clones, and a later kind replaces an earlier kind with the same name.
     */
    public static HashMap<String, IAttributeDefinition> getDefaultSchema() throws Exception {
        HashMap<String, IAttributeDefinition> schemaAttribs = new HashMap<>();

        // get attributes for "point" elements
        for (int i = 0; i < PointAttribute.getDefaultPrefs().size(); i++) {
            schemaAttribs.put(PointAttribute.getDefaultPrefs().get(i).getAttributeName(), PointAttribute.getDefaultPrefs().get(i));
        }

        // get attributes for "line" elements
        for (int i = 0; i < LineAttribute.getDefaultPrefs().size(); i++) {
            schemaAttribs.put(LineAttribute.getDefaultPrefs().get(i).getAttributeName(), LineAttribute.getDefaultPrefs().get(i));
        }

        // get attributes for "polygon" elements
        for (int i = 0; i < PolygonAttribute.getDefaultPrefs().size(); i++) {
            schemaAttribs.put(PolygonAttribute.getDefaultPrefs().get(i).getAttributeName(), PolygonAttribute.getDefaultPrefs().get(i));
        }

        return schemaAttribs;
    }


    /**
     * True when the schema is decoded or listed, so its name is taken.
     */
    private boolean isSchemaKnown(String name) {
        return _schemaAttributes.containsKey(name) || Arrays.asList(_attributeSchemaNames).contains(name);
    }
}
