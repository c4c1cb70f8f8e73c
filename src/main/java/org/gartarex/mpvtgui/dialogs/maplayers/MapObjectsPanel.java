/*
 * Shows a caller's list of geographic map objects in a table and lets the user add map files,
 * remove selected rows and pick a default attribute definition for each row from a dropdown. Each
 * table row carries its IGeoData object in a hidden column. updateOriginalData copies the table
 * back into the caller's list in place: new objects are appended, dropped ones are removed, and
 * each map's default attribute type is rewritten. It runs after every settled selection change,
 * after each add or remove, and inside getMapObjects. The unzip directory field and the purge
 * checkbox are passed to GeoDataFactory when a zip file is added, and the field's background marks
 * whether its text names an existing directory.
 */
package org.gartarex.mpvtgui.dialogs.maplayers;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * This panel provides management of map objects. Management includes the
 * ability to add or remove maps from the map list and associate a default
 * attribute definition with each map.
 */
public class MapObjectsPanel extends javax.swing.JPanel {
	/**
	 * Label shown in the attribute column when a map has no default attribute type;
	 * updateOriginalData turns it back into null before storing it on the map.
	 */
	private static final String DEFAULTDATATYPE = "<default for data type>";
	/**
	 * Indexes into each model row. They follow the header order set in initComponents: object,
	 * name, flag, attribute. Columns 0 and 2 are hidden by commonCtor.
	 */
	private static final int GEODATACOL=0;
	private static final int GEODATANAMECOL=1;
	private static final int USEATRRIBCOL=2;
	private static final int DEFINEDATTRIBCOL=3;

	/**
	 * Background for the unzip field when its text is not an existing directory; a null background
	 * restores the normal colour.
	 */
	private Color _errorColor = new Color(255,170,170);

	/**
	 * The caller's own list, not a copy, so edits made by updateOriginalData are visible to
	 * whoever passed it in.
	 */
	private final List<IGeoData> _mapObjects;
	/**
	 * Attribute definitions keyed by name; the keys become the dropdown choices.
	 */
	private final Map<String,IAttributeDefinition> _attributeDefinitions;
	/**
	 * One instance of each action is shared by a popup menu item and a button, so setEnabled on
	 * _removeMap greys out both.
	 */
	private final AddMap _addMap = new AddMap();
	private final RemoveMap _removeMap = new RemoveMap();
	/**
	 * Start directory for the Add Map chooser; replaced by the parent directory of the first file
	 * picked.
	 */
	private String _fileSearchLocation=null;

	/** Creates new form MapObjectsPanel */
	public MapObjectsPanel() {
		// A null unzip location falls back to the temp directory; the list and definitions start
		// empty.
		this(null,null, new ArrayList<IGeoData>(), new HashMap<String,IAttributeDefinition>());
	}

	/**
	 * Creates new form MapObjectsPanel
	 * @param unzipDirectoryLocation The directory zip files are extracted to, or null for the temp directory
	 * @param fileSearchLocation The default location for map object searching
	 * @param mapObjects List of map objects to display (as reference)
	 * @param attributeDefinitions A map of named attribute objects
	 */
    public MapObjectsPanel(String unzipDirectoryLocation, String fileSearchLocation, List<IGeoData> mapObjects, Map<String,IAttributeDefinition> attributeDefinitions) {
    	_fileSearchLocation=fileSearchLocation;
        _mapObjects = mapObjects;
        _attributeDefinitions = attributeDefinitions;
        // Must run first, because the text field and table used below are created here.
        initComponents();
        if (unzipDirectoryLocation != null) {
        	jTextFieldUnzipDir.setText(unzipDirectoryLocation);
        } else {
        	jTextFieldUnzipDir.setText(System.getProperty("java.io.tmpdir"));
        }
        // Builds the dropdown choices from _mapObjects and the definitions, so it needs both
        // fields set first.
        commonCtor();

        // Fill the table with the map objects passed during construction
		DefaultTableModel model =(DefaultTableModel)jTableMapFiles.getModel();
		for(IGeoData g: _mapObjects) {
			String attribName = g.getMapDefaultAttributeType();
			IAttributeDefinition attrib=null;
			if (attribName != null) {
				attrib= _attributeDefinitions.get(attribName);
			}
			// Row order is object, map name, true when the map names an attribute type, and the
			// dropdown label.
			Vector v=new Vector();
			v.add(g);
			v.add(g.getMapName());
			v.add(g.getMapDefaultAttributeType() != null);
			// A name with no entry in the definitions map is shown as the name itself, which
			// commonCtor has already added to the combo items.
			v.add(attrib == null ? (attribName == null ? DEFAULTDATATYPE : attribName) : attrib.getAttributeName());
			model.addRow(v);
		}
		// No row is selected yet, so this leaves the remove action disabled.
		setVisualCues();
    }

    /** Constructor support */
    private void commonCtor() {
		// Registered after the constructor has set the initial text, so that text is recoloured
		// only after the next edit.
		jTextFieldUnzipDir.getDocument().addDocumentListener(new ValidDirectoryDocumentListener(jTextFieldUnzipDir));
		// configure defaultAttributeColumn as dropdown with editor
		TableColumnModel colModel = jTableMapFiles.getColumnModel();
		TableColumn col = colModel.getColumn(DEFINEDATTRIBCOL);
		// Add existing attribute definitions
		String items[] = _attributeDefinitions.keySet().toArray(new String[0]);
		ArrayList<String> itemsExtra = new ArrayList<String>();
		// The no-attribute label is always a choice, even when there are no definitions.
		itemsExtra.add(DEFAULTDATATYPE);
		// Add any attribute definitions named by the maps that are not already in the list, then sort the list
		for (IGeoData map : _mapObjects) {
			// Names a map refers to that have no definition are still offered, so the renderer can
			// show the map's current value.
			if (map.getMapDefaultAttributeType() != null && !_attributeDefinitions.containsKey(map.getMapDefaultAttributeType())) {
				itemsExtra.add(map.getMapDefaultAttributeType());
			}
		}
		if (itemsExtra.size() > 0) {
			// copyOf pads the array with nulls, and the loop fills the tail. Example: 2 keys and 3
			// extras give length 5, with the extras at indexes 2 to 4.
			items = Arrays.copyOf(items, items.length+itemsExtra.size());
			for (int i=0; i < itemsExtra.size(); i++) {
				items[items.length-itemsExtra.size()+i] = itemsExtra.get(i);
			}
		}
		// Natural String order, case-sensitive.
		Arrays.sort(items);
		// Editor and renderer get the same array, so the dropdown and the displayed cell offer
		// identical choices.
		col.setCellEditor(new MyComboBoxEditor(items));
		col.setCellRenderer(new MyComboBoxRenderer(items));
		// Hide some columns
		jTableMapFiles.getColumnModel().getColumn(GEODATACOL).setMinWidth(0);
		jTableMapFiles.getColumnModel().getColumn(GEODATACOL).setWidth(0);
		jTableMapFiles.getColumnModel().getColumn(GEODATACOL).setMaxWidth(0);
		jTableMapFiles.getColumnModel().getColumn(USEATRRIBCOL).setMinWidth(0);
		jTableMapFiles.getColumnModel().getColumn(USEATRRIBCOL).setWidth(0);
		jTableMapFiles.getColumnModel().getColumn(USEATRRIBCOL).setMaxWidth(0);
		//  register to disable remove button unless there is a row selected
		jTableMapFiles.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a selection is still being dragged.
				if (e.getValueIsAdjusting()) {
					return;
				}
				// Commits any cell edits to the caller's list whenever the selection settles.
				updateOriginalData();
				setVisualCues();
			}
		});
	}

    /**
     * Set enables and visibility for menu
     */
    public void setVisualCues() {
       	DefaultTableModel model =(DefaultTableModel)jTableMapFiles.getModel();
    	// getMinSelectionIndex is -1 when nothing is selected, so removal needs both rows and a
    	// selection.
    	_removeMap.setEnabled(model.getRowCount() > 0 && jTableMapFiles.getSelectionModel().getMinSelectionIndex() >= 0);
	}

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenuForTable = new javax.swing.JPopupMenu();
        jMenuItemAddMap = new javax.swing.JMenuItem();
        jMenuItemRemoveMap = new javax.swing.JMenuItem();
        jScrollPaneMapFIles = new javax.swing.JScrollPane();
        jTableMapFiles = new javax.swing.JTable();
        jButtonAddMap = new javax.swing.JButton();
        jButtonRemoveMaps = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabelUnzipDir = new javax.swing.JLabel();
        jTextFieldUnzipDir = new javax.swing.JTextField();
        jButtonUnzipDir = new javax.swing.JButton();
        jCheckBox1 = new javax.swing.JCheckBox();

        jPopupMenuForTable.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                // Refreshes the enabled state just before the popup appears, in case the selection
                // changed without an event.
                jPopupMenuForTablePopupMenuWillBecomeVisible(evt);
            }
        });

        jMenuItemAddMap.setAction(_addMap);
        jPopupMenuForTable.add(jMenuItemAddMap);

        jMenuItemRemoveMap.setAction(_removeMap);
        jPopupMenuForTable.add(jMenuItemRemoveMap);

        // Set on both the scroll pane and the table, so a right-click below the last row also
        // opens the menu.
        jScrollPaneMapFIles.setComponentPopupMenu(jPopupMenuForTable);

        jTableMapFiles.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "FullPath", "Map", "Use Attribute Info if Available", "Default Attribute"
            }
        ) {
            // The Boolean class makes the table render the flag column as a checkbox; the object
            // and attribute columns use Object.
            Class[] types = new Class [] {
                java.lang.Object.class, java.lang.String.class, java.lang.Boolean.class, java.lang.Object.class
            };
            // Map object and name are read-only; the flag and the attribute choice can be edited.
            boolean[] canEdit = new boolean [] {
                false, false, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTableMapFiles.setComponentPopupMenu(jPopupMenuForTable);
        jScrollPaneMapFIles.setViewportView(jTableMapFiles);

        jButtonAddMap.setAction(_addMap);
        jButtonAddMap.setText("Add Maps...");

        jButtonRemoveMaps.setAction(_removeMap);
        jButtonRemoveMaps.setText("Remove Maps");

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Zip File Specific Information"));

        jLabelUnzipDir.setText("ShapeFile UnZip Directory:");

        jButtonUnzipDir.setText("Browse...");
        jButtonUnzipDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUnzipDirActionPerformed(evt);
            }
        });

        jCheckBox1.setSelected(true);
        jCheckBox1.setText("Purge Unzipped Contents on Exit");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelUnzipDir)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldUnzipDir, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonUnzipDir, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jCheckBox1)))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUnzipDir)
                    .addComponent(jTextFieldUnzipDir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonUnzipDir))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 5, Short.MAX_VALUE)
                .addComponent(jCheckBox1)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonAddMap)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveMaps))
                    .addComponent(jScrollPaneMapFIles, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneMapFIles, javax.swing.GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonRemoveMaps)
                    .addComponent(jButtonAddMap))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

	private void jPopupMenuForTablePopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {//GEN-FIRST:event_jPopupMenuForTablePopupMenuWillBecomeVisible
		setVisualCues();
    }//GEN-LAST:event_jPopupMenuForTablePopupMenuWillBecomeVisible

	private void jButtonUnzipDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonUnzipDirActionPerformed
		JFileChooser fc = new JFileChooser();
		// Starts browsing at whatever the field currently holds.
		fc.setCurrentDirectory(new File(jTextFieldUnzipDir.getText()));
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showDialog(this, "Select Unzip Directory Location") == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// Setting the text fires the document listener, which recolours the field.
			jTextFieldUnzipDir.setText(file.toString());
		}
    }//GEN-LAST:event_jButtonUnzipDirActionPerformed

	/**
	 * Copy the current table contents to the original data objects
	 */
	private void updateOriginalData() {
		// Since we are altering the underlying data and not using a local copy, handle objects at the end of the list
		// We will remove the ones that are present, add the ones that are not and not modify the list order
		ArrayList<IGeoData>  mapObjectsToRemove = new ArrayList<IGeoData>(_mapObjects);
		// Entries found in the table are struck from this copy, so what is left afterwards are
		// maps no longer in the table.
		DefaultTableModel model =(DefaultTableModel)jTableMapFiles.getModel();
		Vector vModel=model.getDataVector();
		for (int i=0; i < vModel.size(); i++) {
			Vector v = (Vector)vModel.elementAt(i);
			IGeoData map = (IGeoData)v.elementAt(GEODATACOL);
			// contains uses equals, so an equal object already in the list is not appended again.
			if (_mapObjects.contains(map)) {
				// still in the table, so it is not stale
				mapObjectsToRemove.remove(map);
			} else {
				// add objects currently not on the list
				_mapObjects.add(map);
			}
			// The attribute cell holds a String, because the combo editor stores the chosen item
			// and every item is a String.
			String attribName = (String)v.elementAt(DEFINEDATTRIBCOL);
			if (attribName == null || attribName.equals(DEFAULTDATATYPE)) {
				attribName = null;
			}
			// Runs for every row, so each map's attribute type is rewritten even when it is
			// unchanged.
			map.setMapDefaultAttributeType(attribName);
		}
		// clean up residual IGeodata objects no longer associated
		for (IGeoData staleMap :  mapObjectsToRemove) {
			// Removal happens after the loop, so existing entries keep their order and new ones
			// sit at the end.
			_mapObjects.remove(staleMap);
		}
	}

	/**
	 * Syncs the table into the list first, then returns the same list instance the constructor
	 * received.
	 */
	public List<IGeoData> getMapObjects() {
		updateOriginalData();
		return _mapObjects;
	}

	/**
	 * Accessor for the map file search location
	 * @return the map file search location
	 */
	public String getFileSearchLocation() {
		return _fileSearchLocation;
	}

	/**
	 * Action for adding maps
	 */
 	@SuppressWarnings("unchecked")
	private class AddMap extends AbstractAction {
		public AddMap() {
			super("Add Map...");
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser fc = new JFileChooser();
			// start in the previous location, if any
			if (getFileSearchLocation()!=null) {
				fc.setCurrentDirectory(new File(getFileSearchLocation()));
			}
			fc.setMultiSelectionEnabled(true);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setFileFilter(new MapFileFilter());
			if (fc.showDialog(MapObjectsPanel.this, "Select Maps") == JFileChooser.APPROVE_OPTION) {
				File[] files = fc.getSelectedFiles();
				ArrayList<IGeoData> newfiles = new ArrayList<IGeoData>();
				ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();
				// check if anything is selected
				if (files.length > 0) {
					try {
						// copy search location for future searches
						_fileSearchLocation=files[0].getParent();

						for (int i=0; i < files.length; i++) {
							try {
								// The extension is lower-cased first, so a name ending in .ZIP
								// also takes the zip path, which can add several map objects from
								// one file.
								if (files[i].getCanonicalPath().toLowerCase().endsWith(".zip")) {
									// Passes the unzip field text as it stands, never overwrites
									// extracted files, and passes the purge checkbox as the last
									// argument.
									newfiles.addAll(GeoDataFactory.getGeoDataProcessors(
											files[i].getCanonicalPath(),
											null,
											jTextFieldUnzipDir.getText(),
											GeoDataFactory.FILEOVERWRITEOPTION.never,
											jCheckBox1.isSelected()));
								} else {
			            			IGeoData geo =  GeoDataFactory.getGeoDataProcessor(files[i].getCanonicalPath());
			            			// A null processor is reported as an invalid shape file
			            			// instead of being added.
			            			if (geo != null) {
			            				newfiles.add(geo);
			            			} else {
										errors.add(new ErrorMessage(Level.SEVERE, files[i].getCanonicalPath()+" is not a valid shape file."));
			            			}
								}
	        				} catch (Exception processEx) {
								// Each file's failure is recorded and the loop goes on, so one bad
								// file does not stop the others.
								errors.add(new ErrorMessage(Level.SEVERE, files[i].getCanonicalPath()+" could not be processed. Error is: " +processEx.getMessage()));
	        				}
						}
						// remove duplicates
						DefaultTableModel model =(DefaultTableModel)jTableMapFiles.getModel();
						Vector v=model.getDataVector();
						for (int i=0; i < newfiles.size(); i++) {
							for (int j=0; j < v.size();j++) {
								// Compares each new object with the hidden object column by
								// equals. On a match it removes the object and steps i back so the
								// element that shifted into slot i is checked. Example: new [A,B]
								// with A already listed: A is removed, i goes to -1 and then 0,
								// and B is checked.
								if (newfiles.get(i).equals(((Vector)v.elementAt(j)).elementAt(GEODATACOL))) {
									IGeoData duplicate = newfiles.remove(i);
									errors.add(new ErrorMessage(Level.WARNING, duplicate.getMapName()+" is already in the list."));
									i--;
									break;
								}
							}
						}
						// add any new files
						for (int i=0; i < newfiles.size(); i++) {
							// New rows start with the flag set and the no-attribute label.
							v=new Vector();
							v.add(newfiles.get(i));
							v.add(newfiles.get(i).getMapName());
							v.add(Boolean.valueOf(true));
							v.add(DEFAULTDATATYPE);
							model.addRow(v);
						}
						// Report any errors
						if (errors.size() > 0) {
							// Warnings and errors are gathered into one dialog, one line each as
							// level, then message.
							StringBuilder sb = new StringBuilder();
							sb.append("The following errors occurred while processing the requested file(s):\n\n");
							for (ErrorMessage error : errors) {
								sb.append(error.getLevel().toString()).append(": ").append(error.getMessage()).append("\n");
							}
							JOptionPane.showMessageDialog(MapObjectsPanel.this,
									sb.toString(),
									"Error processing map files.",
									JOptionPane.ERROR_MESSAGE
									);
						}
					} catch (Exception ex) {
					}
				}
			}
			// Runs even when the chooser is cancelled; it then only resyncs and refreshes the
			// enabled state.
			updateOriginalData();
			setVisualCues();
		}
	}

	/**
	 * Action for removing maps
	 */
	private class RemoveMap extends AbstractAction {
		public RemoveMap() {
			super("Remove Map(s)");
		}

		public void actionPerformed(ActionEvent e) {
			int selectedRows[] = jTableMapFiles.getSelectedRows();
			DefaultTableModel model =(DefaultTableModel)jTableMapFiles.getModel();
			// Selected indexes are ascending, so rows are deleted from the last to the first to
			// keep the remaining indexes valid. Example: with {1,3} selected, deleting row 1 first
			// would shift old row 3 to index 2.
			for (int i=selectedRows.length -1; i >= 0; i--) {
				model.removeRow(selectedRows[i]);
			}
			// Drops the removed maps from the caller's list right away.
			updateOriginalData();
			setVisualCues();
		}
	}

	/**
	 * Helper class for displaying attribute names in a drop down combo box
	 *
	 */
	private class MyComboBoxRenderer extends JComboBox implements TableCellRenderer {

		/**
		 * @param items
		 */
		public MyComboBoxRenderer(String[] items) {
			super(items);
		}

		/**
		 * A single combo instance paints every cell in the column, so its colours and selection
		 * are reset on each call.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// Select the current value
			setSelectedItem(value);
			return this;
		}
	}

	/**
	 * Helper class in support of combo box editing
	 *
	 */
	private class MyComboBoxEditor extends DefaultCellEditor {
		/**
		 * @param items
		 */
		public MyComboBoxEditor(String[] items) {
			// DefaultCellEditor wrapping a combo commits the chosen item as the cell value when
			// editing stops.
			super(new JComboBox(items));
		}
	}

	/**
	 * DocumentListener that marks the text field when it does not name an existing directory
	 *
	 */
	private class ValidDirectoryDocumentListener implements DocumentListener {
		/**
		 * The field whose background is recoloured; it is the same field whose document is
		 * watched.
		 */
		JTextField _textField;
		/**
		 * @param textField
		 */
		public ValidDirectoryDocumentListener(JTextField textField) {
			_textField = textField;
		}

		/**
		 * All three kinds of document change lead to the same full check.
		 */
		public void insertUpdate(DocumentEvent e) { check(e); }
		public void removeUpdate(DocumentEvent e) { check(e); }
		public void changedUpdate(DocumentEvent e) { check(e); }

		/**
		 * Validation routine
		 * @param e The DocumentEvent being processed
		 */
		private void check(DocumentEvent e) {
			try {
				// Reads the whole document text, not just the changed part.
				String directoryCandidate=e.getDocument().getText(0, e.getDocument().getLength());
				File f = new File(directoryCandidate);
				// Only an existing directory clears the error colour; a path to a file or a
				// missing path keeps it.
				_textField.setBackground( f.isDirectory() ? null : _errorColor);
			} catch (Exception ex) {
				// Something bad happened.
				_textField.setBackground( _errorColor);
			}

		}

	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddMap;
    private javax.swing.JButton jButtonRemoveMaps;
    private javax.swing.JButton jButtonUnzipDir;
    /**
     * Purge option, passed to GeoDataFactory for each zip file added.
     */
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JLabel jLabelUnzipDir;
    private javax.swing.JMenuItem jMenuItemAddMap;
    private javax.swing.JMenuItem jMenuItemRemoveMap;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPopupMenu jPopupMenuForTable;
    private javax.swing.JScrollPane jScrollPaneMapFIles;
    private javax.swing.JTable jTableMapFiles;
    /**
     * Unzip target for zip files; its text is passed to GeoDataFactory as it stands.
     */
    private javax.swing.JTextField jTextFieldUnzipDir;
    // End of variables declaration//GEN-END:variables

}
