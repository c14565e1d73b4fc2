/*
 * Edits an import data profile: a default flag, name, profile type, code page, header-row flag,
 * separator character, and a table of connections between external columns and application fields.
 * One control is built per EFIELDS constant and stored in the page-controls map, which
 * updateInterfaceFromRecord fills from a record and updateRecordFromInterface reads back. The list
 * m_connectionsMap is the shared working copy of the connections: it feeds the table rows and is
 * turned into the profile's connection array by updateRecordConnections. Changing the type, code
 * page, header flag or separator pushes the current record to the session data provider and the
 * data editor preview, after a confirmation when that editor is active. The
 * m_internalUpdateInterface flag keeps these listeners quiet while the form is filled from a
 * record.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.AbstractRecordType;
import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ImportDataConnectionEntry;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EEditorField;
import rs.cynelin.expedit.common.gui.visual.views.EImportProfileType;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.widgets.SeparatorCharComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Ties the generic record editor to ImportDataProfile records through the protected overrides
 * below, and to the import preview through SessionDataProvider and PartManager.
 */
public class ImportProfileEditorView extends AbstractRecordEditorView<ImportDataProfile> {

	public static final String ID = ImportProfileEditorView.class.getSimpleName();

	private static final String PROFILE_CHANGE_MESSAGE = Messages.ImportProfileEditorView_0;

	/**
	 * Ordered working list of connections. Its index equals the row index in the connections table
	 * because the table is rebuilt from it in order, and DeleteConnectionAction relies on that.
	 */
	private final List<ImportDataConnectionEntry> m_connectionsMap = new ArrayList<ImportDataConnectionEntry>();

	/**
	 * Registers six toolbar commands, each with two texts, in the map from
	 * getToolbarEnabledItemsMap; the import and export entries use literal strings instead of
	 * message keys.
	 */
	public ImportProfileEditorView() {

		super(300, 300);

		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();

		toolbarItemsMap.put(EToolBar.NEW, new CommandToolbarItem(Messages.ImportProfileEditorView_8, //
				Messages.ImportProfileEditorView_9));

		toolbarItemsMap.put(EToolBar.SAVE, new CommandToolbarItem(Messages._C_SAVE, //
				Messages._C_SAVE_CHANGES));

		toolbarItemsMap.put(EToolBar.CLONE, new CommandToolbarItem(Messages._C_CLONE, //
				Messages.ImportProfileEditorView_13));

		toolbarItemsMap.put(EToolBar.IMPORT_RECORD, new CommandToolbarItem("Import", //
				"Import profila iz fajla"));

		toolbarItemsMap.put(EToolBar.EXPORT_RECORD, new CommandToolbarItem("Export", //
				"Export profila u fajl"));

		toolbarItemsMap.put(EToolBar.DELETE, new CommandToolbarItem(Messages._C_DELETE, //
				Messages.ImportProfileEditorView_15));
	}

	public void createPartControlContent(Composite parent, FormToolkitHelper toolkit) {

		Composite main = toolkit.createComposite(parent, SWT.BORDER, 2, 5, 5, 5, 5, true, true);

		// Walks the fields in declaration order, so most fields add a label and a control as one
		// row of the two-column grid. Each control is stored under its field key, and later
		// methods cast it back, so a case must keep creating the same widget type.
		for (EFIELDS ef : EFIELDS.values()) {

			Label lbl = null;
			Control ctl = null;

			switch (ef) {
			// Reached only by a constant that has no case here, so adding a field to EFIELDS needs
			// a matching case.
			default:
				throw new IllegalStateException("Components not initialized.");
			case DEFAULT:
				// The empty label keeps the check box in the second column, because the check box
				// carries the field text itself.
				lbl = toolkit.createLabel(main, "");
				ctl = toolkit.createButton(main, ef.getLabelText(), SWT.CHECK);
				((Button) ctl).addSelectionListener(getDirtyButtonListener());
				break;
			case PROFILE:
				lbl = toolkit.createLabel(main, ef.getLabelText());
				ctl = toolkit.createText(main, true);
				((Text) ctl).addModifyListener(getDirtyTextListener());
				break;
			case PROFILE_TYPE:

				lbl = toolkit.createLabel(main, ef.getLabelText(), true, 1);

				// Every radio button reports to both the dirty tracker and the type listener, so
				// switching type both marks the editor dirty and drops the connections.
				SelectionListener[] profileTypeSelectionListeners = { //
				getDirtyButtonListener(), m_profileTypeSelectionListener//
				};

				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {

					ctl = new RadioGroupWrapper(main, //
							profileTypeSelectionListeners, //
							EImportProfileType.values(),//
							EImportProfileType.SHIPMENT);
				} else {
					ctl = new RadioGroupWrapper(main, //
							profileTypeSelectionListeners, //
							EImportProfileType.values(),//
							EImportProfileType.SHIPMENT);
				}
				break;

			case CODE_PAGE:
				lbl = toolkit.createLabel(main, ef.getLabelText());
				ctl = toolkit.createCombo(main, true, true);

				// Items are added in ECodePage.values() order, so a combo index maps straight to
				// an enum constant in updateRecordFromInterface. updateInterfaceFromRecord builds
				// the same "charset - label" text to show a stored code page.
				for (ECodePage cp : ECodePage.values()) {
					((Combo)ctl).add(String.format("%s - %s", cp.getCharsetID(), cp.getLabel()));
				}

				((Combo) ctl).addModifyListener(getDirtyTextListener());
				((Combo) ctl).addModifyListener(m_modifyListener);
				break;
			case FIRST_ROW_IS_HEADER:
				lbl = toolkit.createLabel(main, Messages.ImportProfileEditorView_18);
				ctl = toolkit.createButton(main, ef.getLabelText(), SWT.CHECK);
				((Button) ctl).addSelectionListener(getDirtyButtonListener());
				((Button) ctl).addSelectionListener(m_btnSelectionListener);
				break;
			case SEPARATOR:
				
				lbl = toolkit.createLabel(main, ef.getLabelText(), true, 1);

				SelectionListener[] separatorSelectionListeners = { getDirtyButtonListener(), m_btnSelectionListener };
				// The separator composite takes the dirty listeners and the preview listeners for
				// both its text and its buttons, so any separator change reloads the preview.
				ctl = new SeparatorCharComposite(main, getDirtyTextListener(), separatorSelectionListeners, m_modifyListener);
				break;

			case CONNECTIONS:

				//
				// layout config table
				//
				Composite top = toolkit.createComposite(main, SWT.NONE, 1, 0, 0, 0, 0, true, true, 2, 1);

				// The two columns hold the application field and the external field; their widths
				// are set later from the table bounds in _internalUpdateConnectionsInterface.
				Table table = toolkit.createTable(top, SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

				GridLayout tableLayout = new GridLayout(1, false);
				table.setLayout(tableLayout);
				GridData tableLayoutData = new GridData(GridData.FILL_BOTH);
				table.setLayoutData(tableLayoutData);

				table.setHeaderVisible(true);
				table.setLinesVisible(true);

				TableColumn expeditField = new TableColumn(table, SWT.NONE);
				expeditField.setText(Messages.ImportProfileEditorView_19);
				TableColumn externalField = new TableColumn(table, SWT.NONE);
				externalField.setText(Messages.ImportProfileEditorView_20);

				// Context menu with a single delete action that removes the connection of the
				// selected row.
				final MenuManager popupMenu = new MenuManager();
				IAction deleteConnectionAction = new DeleteConnectionAction();
				deleteConnectionAction.setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_ERROR_16));
				popupMenu.add(deleteConnectionAction);
				Menu menu = popupMenu.createContextMenu(table);
				table.setMenu(menu);
				
				ctl = table;
				break;
			}

			// Only PROFILE is marked required, so only its label turns bold; CONNECTIONS creates
			// no label, so lbl stays null and is skipped here.
			if (ef.isRequired() && null != lbl) {
				GUIUtils.setFontBold(lbl);
			}
			getPageControls().put(ef, ctl);
		}

		registerCustomSelectionListener(ImportProfilesListView.ID);
	}

	/**
	 * Set while updateInterfaceFromRecord writes into the widgets, so that listeners fired by
	 * those writes neither reload the preview nor replace the connections.
	 */
	private boolean m_internalUpdateInterface = false;
	/**
	 * Connections point at fields of one profile type, so a type change first empties them through
	 * updateConnectionsMap(null) and then reloads the preview with the emptied list.
	 */
	private final SelectionListener m_profileTypeSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {

			// profile type has been changed, disconnect all
			ImportProfileEditorView.this.updateConnectionsMap(null);

			ImportProfileEditorView.this.reloadPreview();
		}
	};

	/**
	 * Shared by the header check box and the separator buttons; the code page combo and the
	 * separator text use the modify listener below for the same reload.
	 */
	private final SelectionListener m_btnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			ImportProfileEditorView.this.reloadPreview();
		}
	};

	private final ModifyListener m_modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			ImportProfileEditorView.this.reloadPreview();
		}
	};

	/**
	 * Skipped while the form is being filled from a record. With an active data editor the user
	 * must confirm, and declining leaves the widgets as edited and the preview unchanged.
	 * Otherwise the record from getRecord becomes the session's current profile and is sent to the
	 * data editor.
	 */
	protected void reloadPreview() {

		if (m_internalUpdateInterface) {
			return;
		}

		final boolean isEditorActivated = PartManager.getInstance().importData_isDataEditorActivated();
		if (isEditorActivated) {

			final boolean answer = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
					PROFILE_CHANGE_MESSAGE);

			if (!answer) {
				return;
			}
		}
		final ImportDataProfile dp = getRecord(); // no-clone
		SessionDataProvider.getInstance().getDataProvider().setCurrentImportDataProfile(dp);
		PartManager.getInstance().importData_updateDataEditor(dp);
	}

	/**
	 * Replaces the working list with the given entries, or empties it for null. It then rebuilds
	 * the connection array of the profile held by the session provider, redraws the table and
	 * marks the editor dirty. Calls made while m_internalUpdateInterface is set are ignored.
	 */
	public void updateConnectionsMap(final List<ImportDataConnectionEntry> map) {

		if (m_internalUpdateInterface) {
			return;
		}

		m_connectionsMap.clear();

		if (null != map) {
			m_connectionsMap.addAll(map);
		}

		final ImportDataProfile dp = SessionDataProvider.getInstance().getDataProvider().getCurrentImportDataProfile();

		updateRecordConnections(dp);

		_internalUpdateConnectionsInterface(dp);

		setDirty(true);
	}

	/**
	 * Converts the working list into the profile's connection array, numbering rows from 1 over
	 * kept entries only. For entries A, a no-import entry and B, A gets row 1 and B gets row 2.
	 */
	private void updateRecordConnections(final ImportDataProfile dp) {

		final List<ImportDataProfileConnection> ipcList = new ArrayList<ImportDataProfileConnection>();
		{
			int tempRowOrdinal = 1;
			for (ImportDataConnectionEntry entry : m_connectionsMap) {

				// Entries mapped to _NO_IMPORT_FLD still show in the table but are never stored in
				// the profile.
				if (ImportDataConnectionEntry._NO_IMPORT_FLD == entry.getExpeditFieldID()) {
					continue;
				}

				// The external ordinal is stored as a decimal string; updateInterfaceFromRecord
				// parses it back and DeleteConnectionAction compares against it.
				final ImportDataProfileConnection ipc = DataTypesFactory.createImportDataProfileConnection(//
						0, //
						entry.getExternalFieldTitle(), //
						Integer.toString(entry.getExternalFieldOrdinal()),//
						entry.getExpeditFieldID().getEnumName(), //
						entry.isVirtual(),//
						entry.getVirtualValue(), //
						tempRowOrdinal++);

				ipcList.add(ipc);
			}
		}

		// The whole array is replaced, so any stored connection not in the working list is
		// dropped.
		dp.setConnectionArray(ipcList.toArray(new ImportDataProfileConnection[ipcList.size()]));

	}

	private void _internalUpdateConnectionsInterface(final ImportDataProfile dtProfile) {

		final Table table = (Table) getPageControls().get(EFIELDS.CONNECTIONS);
		// Both columns share the table width less 20 pixels; a 420-pixel table gives two 200-pixel
		// columns.
		final int width = (table.getBounds().width - 20) / 2;
		for (TableColumn tc : table.getColumns()) {
			tc.setWidth(width);
		}
		table.removeAll();

		for (ImportDataConnectionEntry entry : m_connectionsMap) {

			final TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, entry.getExpeditFieldID().getLabelText());
			if (entry.isVirtual()) {
				tableItem.setText(1, String.format("Virtual: %s", entry.getExternalFieldTitle()));
			} else {
				// Stored ordinals are zero-based and shown one-based, so ordinal 0 appears as 1.
				tableItem.setText(1, String.format(Messages.ImportProfileEditorView_22, //
						(entry.getExternalFieldOrdinal() + 1), //
						entry.getExternalFieldTitle()));
			}
		}
		table.layout();
	}

	/**
	 * Copies every record field into its control, then rebuilds the working list and table from
	 * the stored connections, all under the internal-update flag.
	 */
	protected void updateInterfaceFromRecord(final ImportDataProfile dtProfile, final EApplicableType applicableType) {

		m_internalUpdateInterface = true;

		final EImportProfileType type = EImportProfileType.getValueOfSafely(dtProfile.getProfileType());

		((Button) getPageControls().get(EFIELDS.DEFAULT)).setSelection(dtProfile.getDefault());
		// The stored type is selected only if its radio button is enabled; otherwise the previous
		// selection stays.
		if (((RadioGroupWrapper) getPageControls().get(EFIELDS.PROFILE_TYPE)).getButton(type).getEnabled()) {
			((RadioGroupWrapper) getPageControls().get(EFIELDS.PROFILE_TYPE)).setSelectionField(type);
		}
		((Text) getPageControls().get(EFIELDS.PROFILE)).setText(dtProfile.getName());
		final ECodePage codePage = ECodePage.getValueOfSafely(dtProfile.getCodePage());
		((Combo) getPageControls().get(EFIELDS.CODE_PAGE)).setText(String.format("%s - %s", codePage.getCharsetID(), codePage.getLabel()));
		((Button) getPageControls().get(EFIELDS.FIRST_ROW_IS_HEADER)).setSelection(dtProfile.getFirstRowIsHeader());
		((SeparatorCharComposite) getPageControls().get(EFIELDS.SEPARATOR)).setSeparatorChar((char) dtProfile.getSeparatorChar());

		//
		// load connections
		//
		m_connectionsMap.clear();

		// Each stored connection becomes an entry whose field enum depends on the profile type;
		// only SHIPMENT and ADDRESS add entries.
		for (ImportDataProfileConnection dtProfileConnection : dtProfile.getConnectionArray()) {

			try {
				switch (type) {
				case SHIPMENT:
					m_connectionsMap.add(new ImportDataConnectionEntry(//
							dtProfileConnection.getExternalFieldTitle(), //
							Integer.parseInt(dtProfileConnection.getExternalFieldID()),//
							EImportShipmentConnectingField.getValueOfSafely(dtProfileConnection.getExpeditFieldID()), //
							dtProfileConnection.getVirtualColumn(), //
							dtProfileConnection.getVirtualColumnValue()));//
					break;
				case ADDRESS:
					m_connectionsMap.add(new ImportDataConnectionEntry(//
							dtProfileConnection.getExternalFieldTitle(), //
							Integer.parseInt(dtProfileConnection.getExternalFieldID()),//
							EImportAddressConnectingField.getValueOfSafely(dtProfileConnection.getExpeditFieldID()), //
							dtProfileConnection.getVirtualColumn(), //
							dtProfileConnection.getVirtualColumnValue()));//
					break;
				}
			} catch (IllegalArgumentException e) {
				AppUtils.getLogger().logException(e);
			}
		}
		// The flag is cleared only after the table is redrawn, so no listener reacts to the load.
		_internalUpdateConnectionsInterface(dtProfile);
		m_internalUpdateInterface = false;
	}

	/**
	 * Copies the controls into the record. The code page comes from the combo index, which lines
	 * up with ECodePage.values() because of the order the items were added, and the connections
	 * come from the working list rather than the table.
	 */
	protected void updateRecordFromInterface(final ImportDataProfile dtProfile) {

		dtProfile.setDefault(((Button) getPageControls().get(EFIELDS.DEFAULT)).getSelection());
		dtProfile.setProfileType(((RadioGroupWrapper) getPageControls().get(EFIELDS.PROFILE_TYPE)).getSelectionField().getEnumName());
		dtProfile.setName(((Text) getPageControls().get(EFIELDS.PROFILE)).getText());
		final int idx = ((Combo) getPageControls().get(EFIELDS.CODE_PAGE)).getSelectionIndex();
		dtProfile.setCodePage(ECodePage.values()[idx].name());
		dtProfile.setFirstRowIsHeader(((Button) getPageControls().get(EFIELDS.FIRST_ROW_IS_HEADER)).getSelection());
		dtProfile.setSeparatorChar(((SeparatorCharComposite) getPageControls().get(EFIELDS.SEPARATOR)).getSeparatorChar());

		updateRecordConnections(dtProfile);
	}

	/**
	 * Only ImportDataProfile records are edited as the main type; anything else is reported as not
	 * applicable.
	 */
	protected EApplicableType isApplicableType(AbstractRecordType arType) {
		if (arType instanceof ImportDataProfile) {
			return EApplicableType.MAIN_TYPE;
		}
		return EApplicableType.NOT_APPLICABLE;
	}

	protected ImportDataProfile _internalCreateRecord() {
		return DataTypesFactory.createImportDataProfile();
	}

	/**
	 * The first EFIELDS constant, DEFAULT, takes focus, so reordering the enum changes the
	 * starting field.
	 */
	public void setFocus() {
		super.setFocus();
		// positioned to first field
		getPageControls().get(EFIELDS.values()[0]).setFocus();
	}

	/**
	 * Only the profile name is checked; an empty returned list means no required field is missing.
	 */
	public List<String> _internalPopulateMissingRequiredFieldsList(final ImportDataProfile dtProfile) {
		List<String> list = new ArrayList<String>();
		if (dtProfile.getName().length() == 0) {
			list.add(EFIELDS.PROFILE.getLabelText());
		}
		return list;
	}

	public boolean providesDefaultRecord() {
		return true;
	}

	/**
	 * The session's current import profile serves as the default record.
	 */
	protected ImportDataProfile getDefaultRecord() {
		return SessionDataProvider.getInstance().getDataProvider().getCurrentImportDataProfile();
	}

	/**
	 * Uses the same confirmation as reloadPreview: with an active data editor, loading goes ahead
	 * only if the user agrees.
	 */
	protected boolean isRecordLoadingAllowed(ImportDataProfile selectedDataProfile) {
		final boolean isEditorActivated = PartManager.getInstance().importData_isDataEditorActivated();
		if (isEditorActivated) {
			return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
					PROFILE_CHANGE_MESSAGE);
		}
		return true;
	}

	/**
	 * Unlike reloadPreview, this forwards the result of DataTypesFactory.clone rather than the
	 * loaded record itself.
	 */
	protected void postRecordLoaded(ImportDataProfile data) {
		super.postRecordLoaded(data);
		// forward on
		final ImportDataProfile dp = DataTypesFactory.clone(data);
		SessionDataProvider.getInstance().getDataProvider().setCurrentImportDataProfile(dp);
		PartManager.getInstance().importData_updateDataEditor(dp);
	}

	protected String[] getCustomNonSavedContentMessage() {
		return new String[] { Messages.ImportProfileEditorView_16, Messages.ImportProfileEditorView_17 };
	}

	public String getDeleteQuestionCustomText() {
		return Messages.ImportProfileEditorView_21;
	}

	/**
	 * Removes the selected table row's connection by editing a clone of the record and reloading
	 * it, so the working list and table are rebuilt from the changed connection array.
	 */
	private class DeleteConnectionAction extends Action {

		public DeleteConnectionAction() {
			super(Messages.ImportProfileEditorView_23);
		}

		@Override
		public void run() {

			final Table table = (Table) getPageControls().get(EFIELDS.CONNECTIONS);

			// The row index doubles as the working-list index; with no selection it is -1 and the
			// action ends.
			final int idx = table.getSelectionIndex();

			if (idx < 0 || idx >= m_connectionsMap.size()) {
				return;
			}

			final ImportDataConnectionEntry ide = m_connectionsMap.get(idx);

			if (null == ide) {
				return;
			}

			final ImportDataProfile toBeDeleted = DataTypesFactory.clone(getRecord());

			// eliminate connection
			for (int i = 0; i < toBeDeleted.getConnectionArray().length; i++) {
				final ImportDataProfileConnection dtConnection = toBeDeleted.getConnectionArray(i);
				// Matches by the stored ordinal string and the field enum name, and removes only
				// the first match.
				if (Integer.toString(ide.getExternalFieldOrdinal()).equals(dtConnection.getExternalFieldID())
						&& ide.getExpeditFieldID().getEnumName().equals(dtConnection.getExpeditFieldID())) {
					toBeDeleted.removeConnection(i);
					break;
				}
			}

			loadRecord(toBeDeleted, false);
			setDirty(true);
		}
	}

	/**
	 * Declaration order sets the creation order in the grid and which field takes focus first;
	 * only PROFILE is built with required set to true.
	 */
	private enum EFIELDS implements EEditorField, EEnumLabel {

		DEFAULT(//
		Messages.ImportProfileEditorView_1),

		PROFILE(Messages._F_NAME, //
		true),

		PROFILE_TYPE(Messages.ImportProfileEditorView_3),

		CODE_PAGE(Messages.ImportProfileEditorView_4), //

		FIRST_ROW_IS_HEADER(//
		Messages.ImportProfileEditorView_5), //

		SEPARATOR(Messages.ImportProfileEditorView_6), //

		CONNECTIONS(Messages.ImportProfileEditorView_7);

		private final String m_lbl;
		private final boolean m_required;

		private EFIELDS(final String label) {
			this(label, false);
		}

		private EFIELDS(final String label, final boolean required) {
			m_lbl = label;
			m_required = required;
		}

		public String getLabelText() {
			return m_lbl;
		}

		public boolean isRequired() {
			return m_required;
		}

		public int getPanelOrdinalNr() {
			return 0;
		}

		public String getEnumName() {
			return name();
		}

		public int getMaxLenth() {
			return 0;
		}
	}
}
