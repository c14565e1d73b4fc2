/*
 * Shows imported address rows in an editable, sortable table and saves them as customer records.
 * adapt turns each parsed row map into an ImportAddressEntry numbered from 1, and loadData
 * rebuilds the table viewer with one column per chosen field, merging postal code and city into
 * one column when both are chosen. importData walks the viewer's sorted input and fills one
 * Customer per entry from the chosen fields. It checks country and postal code, saves through
 * DBHandlerCustomer and collects per-entry error messages. All of these methods share the viewer
 * held in m_viewer, so loadData must run before hasErrors or importData.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.Country;
import e10.Customer;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.menus.TableColumnPopupMenuManager;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Composite for import of Addresses
 */
public class ImportAddressComposite extends AbstractImportComposite implements IImportDataComposite {

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 */
	@SuppressWarnings("unchecked")
	public ImportAddressComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public Class<? extends AbstractImportDataEntry> getEntryClass() {
		return ImportAddressEntry.class;
	}

	@Override
	public AbstractImportTableViewer getViewer() {
		return m_viewer;
	}

	@Override
	public List<IImportDataEntry> adapt(List<Map<EImportConnectingField, String>> dataMap) {
		List<IImportDataEntry> list = new ArrayList<IImportDataEntry>();

		// Ordinals start at 1: the first row gets ord 1, stored both as the entry's ordinal and as
		// the ORDINAL_NR field text "1".
		int ord = 0;
		for (Map<EImportConnectingField, String> map : dataMap) {
			ImportAddressEntry entry = new ImportAddressEntry();
			list.add(entry);
			entry.setOrdinalNr(++ord);
			entry.setFieldValue(EImportAddressConnectingField.ORDINAL_NR, Integer.toString(ord));

			// Mapped values overwrite the defaults set by the entry constructor; a map that
			// carries ORDINAL_NR would replace the number just set.
			for (EImportConnectingField fld : map.keySet()) {
				entry.setFieldValue(fld, map.get(fld));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadData(List<EImportConnectingField> fieldList, List<IImportDataEntry> data) {
		// The old table control is disposed so that a reload does not leave a second table in this
		// composite.
		if (getViewer() != null) {
			getViewer().getControl().dispose();
		}
		// With no fields chosen, the old table is gone and no new one is built.
		if (fieldList == null || fieldList.size() == 0) {
			return;
		}
		// When both are chosen, postal code and city share one POSTAL_CODE_AND_CITY column placed
		// where POSTAL_CODE falls; CITY gets no column of its own.
		boolean mergePlzAndCity = fieldList.contains(EImportAddressConnectingField.POSTAL_CODE) && fieldList.contains(EImportAddressConnectingField.CITY);
		List<EImportAddressConnectingField> modifiedFieldList = new ArrayList<EImportAddressConnectingField>();
		// ORDINAL_NR is always the first column.
		modifiedFieldList.add(EImportAddressConnectingField.ORDINAL_NR);

		// Iterating getFields rather than fieldList makes column order follow the enum's field
		// order, not the order the fields were chosen in.
		for (EImportAddressConnectingField fld : EImportAddressConnectingField.getFields()) {
			if (!fieldList.contains(fld)) {
				continue;
			}
			if (mergePlzAndCity && EImportAddressConnectingField.CITY.equals(fld)) {
				continue;
			}
			if (mergePlzAndCity && EImportAddressConnectingField.POSTAL_CODE.equals(fld)) {
				modifiedFieldList.add(EImportAddressConnectingField.POSTAL_CODE_AND_CITY);
			} else {
				modifiedFieldList.add(fld);
			}
		}

		m_viewer = new ImportAddressTableViewer(this, modifiedFieldList, 68384);
		// Rows start sorted by ordinal number.
		getViewer().setSorter(new ImportAddressSorter(EImportAddressConnectingField.ORDINAL_NR));
		for (final EImportAddressConnectingField fld : modifiedFieldList) {
			TableViewerColumn viewerColumn = new TableViewerColumn(getViewer(), SWT.NONE);
			final TableColumn column = viewerColumn.getColumn();
			column.setResizable(fld.isResizable());
			column.setMoveable(fld.isMoveable());
			column.setAlignment(EImportAddressConnectingField.ORDINAL_NR.equals(fld) ? SWT.RIGHT : SWT.LEFT);
			column.setText(fld.getLabelText());
			viewerColumn.setLabelProvider(new ImportAddressTableLabelProvider(fld));
			viewerColumn.setEditingSupport(new ImportAddressListEditingSupport(getViewer(), fld));

			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					AbstractListViewSorter sorter = (AbstractListViewSorter) m_viewer.getSorter();
					sorter.setColumn(fld);
					int dir = m_viewer.getTable().getSortDirection();
					// Clicking the current sort column flips its direction; clicking another
					// column sorts by it, starting with SWT.DOWN.
					if (m_viewer.getTable().getSortColumn() == column) {
						dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
					} else {
						dir = SWT.DOWN;
					}

					m_viewer.getTable().setSortDirection(dir);
					m_viewer.getTable().setSortColumn(column);
					m_viewer.refresh();
				}
			});
		}
		Table table = m_viewer.getTable();
		// The menu manager is not kept in a field; its adaptMenu passes itself to
		// adaptPopupMenuManager.
		new TableColumnPopupMenuManager(m_viewer) {
			@Override
			public boolean adaptMenu() {
				return adaptPopupMenuManager(this);
			}
		};

		// The content provider must be set before setInput, because the viewer hands the input
		// list to it.
		getViewer().setContentProvider(new ArrayContentProvider());
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		getViewer().setInput(data);

		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		getViewer().getControl().setLayoutData(toolkit.createGridData(1, 1, true, true));
		layout(true, true);
		getViewer().refresh();

		// Columns are packed after refresh so that their widths fit the loaded labels.
		for (TableColumn col : table.getColumns()) {
			col.pack();
		}
		redraw();
	}

	/**
	 * Shows a column menu only when rows are selected and the clicked column is COD_ONLY, with two
	 * actions that set the field to "1" (yes) or "0" (no). The menu is emptied before the column
	 * check, so other columns return false with no items.
	 */
	protected boolean adaptPopupMenuManager(TableColumnPopupMenuManager menuManager) {
		if (!anyTableItemsSelected()) {
			return false;
		}

		// The menu's column index is looked up in the viewer's field list to find the clicked
		// field.
		EImportAddressConnectingField field = (EImportAddressConnectingField) m_viewer.getFieldList().get(menuManager.getIndex());

		menuManager.removeAll();
		switch (field) {
		case COD_ONLY:
			menuManager.add(new ImportMenuActionConvertTo(getViewer(), field, "1", Messages._YES));
			menuManager.add(new ImportMenuActionConvertTo(getViewer(), field, "0", Messages._NO));
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean hasErrors() {
		// When the workspace is configured for the ECustomer value checked here, data errors never
		// block the import.
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			return false;
		}
		return getViewer().hasErrorsInData();
	}

	@Override
	public Map<String, List<Integer>> checkForDuplicates(boolean checkActiveRecords) {
		return null;
	}

	@Override
	public List<Pair<String, IImportDataEntry>> importData(IProgressMonitor monitor, List<EImportConnectingField> fields) {
		UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		// Entries are imported in the table's current sort order, and the monitor counts one unit
		// per entry.
		List<ImportAddressEntry> input = m_viewer.getInputSorted();
		monitor.beginTask(Messages.ExportDataView_30, input.size());
		List<Pair<String, IImportDataEntry>> errorsEntries = new ArrayList<Pair<String, IImportDataEntry>>();
		DBHandlerCustomer dbHandlerCustomer = SessionDataProvider.getInstance().getDataProvider().getDBHandlerCustomer();

		for (ImportAddressEntry entry : input) {
			// localCountry stays true when COUNTRY_CODE is not among the fields, so such rows get
			// the local postal code check below.
			boolean localCountry = true;
			boolean shouldImport = true;
			Customer customer = DataTypesFactory.createCustomer();
			for (EImportConnectingField field : fields) {
				switch ((EImportAddressConnectingField) field) {
				case CARGOID:
					customer.setCargoNetID(CommonUtils.parseIntSafely(entry.getFormattedField(field), -1, -1));
					break;
				case NAME:
					customer.setName(entry.getFormattedField(field));
					break;
				case CONTACT_NAME:
					customer.setContactPerson(entry.getFormattedField(field));
					break;
				case ADDRESS:
					customer.setAddress(entry.getFormattedField(field));
					break;
				case CITY:
					customer.setCity(entry.getFormattedField(field));
					break;
				case POSTAL_CODE:
					customer.setPostalCode(entry.getFormattedField(field));
					break;
				case COUNTRY_CODE:
					ECountryCode countryCode = CountryCodeUtils.getCountryCode(entry.getFormattedField(field));
					// Comparing with == is sound here because ECountryCode is an enum.
					localCountry = countryCode == AppConfiguration.getInstance().getDefaultCountryCode();
					if (!localCountry) {
						if (userProfile.getAbroadShippingAllowed()) {
							boolean allowed = false;
							// The country code is matched case-insensitively against the allowed
							// countries; the customer's country is set only on a match.
							for (Country c : userProfile.getCountriesAllowedArray()) {
								if (c.getCode().equalsIgnoreCase(countryCode.name())) {
									customer.setCountryCode(countryCode.name());
									allowed = true;
									break;
								}
							}
							// A foreign country is rejected when it is not in the allowed list,
							// and also when abroad shipping is off; either way the entry is
							// skipped and localCountry stays false.
							if (!allowed) {
								String errMsg = String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), entry.getFormattedField(field));
								errorsEntries.add(new MutablePair<String, IImportDataEntry>(errMsg, entry));
								shouldImport = false;
							}
						} else {
							String errMsg = String.format(Messages.ImportShipmentComposite_6, field.getLabelText(), entry.getFormattedField(field));
							errorsEntries.add(new MutablePair<String, IImportDataEntry>(errMsg, entry));
							shouldImport = false;
						}
					} else {
						customer.setCountryCode(countryCode.name());
					}
					break;
				case PHONE:
					customer.setPhoneNr(entry.getFormattedField(field));
					break;
				case PHONE2:
					customer.setPhoneNr2(entry.getFormattedField(field));
					break;
				case FAX:
					customer.setFaxNr(entry.getFormattedField(field));
					break;
				case GSM_TEL:
					customer.setGsmTel(entry.getFormattedField(field));
					break;
				case EMAIL:
					customer.setEmail(entry.getFormattedField(field));
					break;
				case EMAIL2:
					customer.setEmail2(entry.getFormattedField(field));
					break;
				case BANK_ACCOUNT:
					customer.setBankAccoutID(entry.getFormattedField(field));
					break;
				case COD_ONLY:
					customer.setCashOnDeliveryOnly(getBooleanValue(entry.getFormattedField(field)));
					break;
				case DESCRIPTION:
					customer.setDescription(entry.getFormattedField(field));
					break;
				}
			}
			// Postal code and city are looked up together. On a match both are replaced with the
			// canonical values, and the suffix is taken from the subarea code.
			if (localCountry) {
				PostalCode code = PostalCode.getPostalCode(customer.getPostalCode(), customer.getCity());

				// An unknown code is an error unless the workspace is configured for the checked
				// ECustomer value, in which case the raw code is also kept as the suffix.
				if (code == null) {
					if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
						String errMsg = String.format(Messages.ImportShipmentComposite_0,
								PostalCode.getPostalCodeCityFormatted(customer.getPostalCode(), customer.getCity()));
						errorsEntries.add(new MutablePair<String, IImportDataEntry>(errMsg, entry));
						shouldImport = false;
					} else {
						customer.setPostalCodeWithSuffix(customer.getPostalCode());
					}
				} else {
					customer.setPostalCode(code.getPostalCode());
					customer.setPostalCodeWithSuffix(code.getSubareaCode());
					customer.setCity(code.getCity());
				}
			}

			// Each entry adds at most one error: a country error skips the postal check and the
			// save, and a postal error skips the save.
			if (shouldImport) {
				DBResponse response = dbHandlerCustomer.saveRecord(customer);
				if (!response.isOK()) {
					errorsEntries.add(new MutablePair<String, IImportDataEntry>(response.getMessage(), entry));
				}
			}
			monitor.worked(1);
		}

		monitor.done();

		// Customer listeners are told once after the loop, even if nothing was saved.
		GlobalListenersManager.getInstance().informListeners(Customer.class);

		if (errorsEntries.size() == 0) {
			// asyncExec hands the dialog to the UI thread, so this method returns without waiting
			// for it. An empty input also gets the success message, because 0 errors match the
			// first branch.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(getShell(), Messages.ImportAddressComposite_3, Messages.ImportAddressComposite_4);
				}
			});
		} else if (errorsEntries.size() == input.size()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(getShell(), Messages.Error_GeneralErrorTitle, Messages.ImportAddressComposite_0);
				}
			});
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(getShell(), Messages.ImportAddressComposite_3, Messages.ImportAddressComposite_1);
				}
			});
		}
		return errorsEntries;
	}

	/**
	 * The current table viewer; it is null until the first loadData and replaced by each later
	 * call.
	 */
	private ImportAddressTableViewer	m_viewer;
}
