package org.gartarex.mpvtgui.dialogs.attributes;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeManager;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

/**
 * Edits a clone of the attribute manager. OK saves the clone; Cancel first removes schemas the
 * original does not know.
 */
public class AttributeSchemaDialog extends JDialog
{
	/**
	 * 1 matches neither OK_OPTION nor CANCEL_OPTION, so a close through the window frame keeps
	 * this value.
	 */
	private int _exitOption = 1;
	private ICommonWorkspaceSettings _commonSettings;
	private boolean _disableSchemaDropdown;
	
	private IAttributeManager _newAttributeSchemaManager;
	private String _defaultAttributeSchema = null;
	
	private AttributeSchemaEditor attributeSchemaEditor;
	private JButton jButtonCancel;
	private JButton jButtonOK;
	
	public AttributeSchemaDialog(java.awt.Window parent, boolean modal)
	{
		// Edits the application's own settings.
		this(parent, modal, WorkstationManager.getWorkstationManager(), false);
	}
	
	public AttributeSchemaDialog(java.awt.Window parent, boolean modal, ICommonWorkspaceSettings commonSettings, boolean disableSchemaDropdown)
	{
		// When modal, blocks every window of the application, not just the parent.
		super(parent, "Attribute Editor", (modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS));
		
		_commonSettings = commonSettings;
		_disableSchemaDropdown = disableSchemaDropdown;
		
		// Setup local variables based on new starting preferences
		_defaultAttributeSchema = _commonSettings.getAttributeSchemaName();
		
		// Before clone, update prefs so that when attributes are refreshed on cancel,
		//  all old schemas come back.
		try
		{
			// A failed save is ignored; the refresh and clone still proceed.
			_commonSettings.getAttributeManager().updatePrefs(false);
		}
		catch (Exception ex)
		{
			// ignore error
		}
		
		// Make sure latest definitions are available
		_commonSettings.getAttributeManager().refreshAttributesFromCache(true);
		
		// Save pointer to our version of the new prefs for modification
		_newAttributeSchemaManager = _commonSettings.getAttributeManager().clone(false);
		
		// Must follow the clone, because the editor is built on _newAttributeSchemaManager.
		initComponents();
	}
	
	private void initComponents()
	{
		// Initialize controls
		attributeSchemaEditor = new AttributeSchemaEditor(_newAttributeSchemaManager, _defaultAttributeSchema, _commonSettings.getMapWindowBackgroundColor(), _disableSchemaDropdown);
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		// Closing through the frame skips the Cancel handler, so added schemas are not removed on
		// that path.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		
		// Ok Button
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonOKActionPerformed(evt);
			}
		});

		// Cancel Button
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCancelActionPerformed(evt);
			}
		});

		// Layout
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(attributeSchemaEditor, GroupLayout.PREFERRED_SIZE, 457, Short.MAX_VALUE)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
			.addContainerGap(329, Short.MAX_VALUE)
			.addComponent(jButtonOK)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jButtonCancel)
			.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addComponent(attributeSchemaEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(jButtonOK)
			.addComponent(jButtonCancel))
			.addContainerGap())
		);

		pack();
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Refresh the map component attribute settings from the changes
		_exitOption = JOptionPane.OK_OPTION;
		try
		{
			// Save new schema preferences
			_newAttributeSchemaManager.updatePrefs(false);
			
			// Refresh the maps
			_commonSettings.getAttributeManager().refreshAttributesFromCache(false);
			
			// Save newly selected schema to settings & fire event for all open windows
			_commonSettings.setAttributeSchemaName(getSelectedSchemaName());
			// The schema name is read from the editor before dispose at the end.
			_commonSettings.fireAttributeSchemaDefinitionChangedEvent();
		}
		catch (Exception exception)
		{
			// The preferences were not set or the change didn't take; notify user
			JOptionPane.showMessageDialog(this, "Error while saving/refreshing attribute schema object. Error is: " + exception.getMessage());
		}
		
		// Exit the dialog
		this.dispose();
	}
	
	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)
	{
		_exitOption = JOptionPane.CANCEL_OPTION;
		
		// Don't change attributes; just dispose the dialog
		//  Refresh the map component attribute settings and notify user if error occurs
		// If any new schemas were added and the cancel wishes to undo all changes, those schemas
		//  must be deleted before the cancel refresh occurs. The only way to determine this is
		//  to see which ones are already in the preferences and delete any new ones if they are
		//  in the new manager.
		String[] newSchemaNames = _newAttributeSchemaManager.getSchemaNames();
		// A name counts as new only if getSchema on the original manager throws. Any exception,
		// whatever its cause, counts.
		for (String name : newSchemaNames)
		{
			boolean inOldSchemaList = true;
			try
			{
				_commonSettings.getAttributeManager().getSchema(name);
			}
			catch (Exception ex)
			{
				inOldSchemaList = false;
			}
			
			if (!inOldSchemaList)
			{
				try
				{
					// Deletion failures are ignored, so the commit below still runs.
					_newAttributeSchemaManager.deleteSchema(name);
				}
				catch (Exception ex)
				{
					// ignore
				}
			}
		}
		
		// Now commit
		try
		{
			// Save remaining schema preferences
			_commonSettings.getAttributeManager().updatePrefs(true);
			
			// Refresh the maps
			_commonSettings.getAttributeManager().refreshAttributesFromCache(false);
		}
		catch (Exception exception)
		{
			// The preferences were not set or the change didn't take; notify user
			JOptionPane.showMessageDialog(this, "Error while saving/refreshing attribute schema object. Error is: " + exception.getMessage());
		}
		
		// Exit the dialog
		this.dispose();
	}
	
	/**
	 * OK_OPTION after OK, CANCEL_OPTION after Cancel, otherwise 1.
	 */
	public int getExitOption()
	{
		return (_exitOption);
	}
	
	public String getSelectedSchemaName()
	{
		return (attributeSchemaEditor.getSelectedSchemaName());
	}
	
	public void setSelectedSchemaName(String schemaName)
	{
		attributeSchemaEditor.setSelectedSchemaName(schemaName);
	}
}
