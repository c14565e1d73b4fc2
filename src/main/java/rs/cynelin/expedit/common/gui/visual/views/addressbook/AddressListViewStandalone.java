/*
 * Supplies an address-book list of Customer records by overriding the hooks of a record-list base
 * class with a command toolbar: toolbar entries, viewer, filters, content and label providers,
 * sorter, columns, status bar fields and record typing. Most hooks branch on
 * WorkspaceUtils.isConfiguredFor with an ECustomer value, so the columns, the per-column filters,
 * the extra toolbar entries and the status bar fields all depend on the configured workspace. Rows
 * carry check boxes, and the checked state, not the table selection, is what getSelection returns
 * and what selectAll and deselectAll change.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import e10.AbstractRecordType;
import e10.Customer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.perspectives.AddressBookPerspective;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class AddressListViewStandalone extends AbstractRecordListViewWithCommandToolbar<Customer>{

	
	public static final String ID = AddressListViewStandalone.class.getSimpleName();
	
	@Override
	protected void loadToolbarItems() {
		// Entries go into the map supplied by the base class; separator keys are stored with a
		// null item instead of a CommandToolbarItem.
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.SELECT_ALL, new CommandToolbarItem(Messages._SELECT_ALL, Messages.AddressListViewStandalone_1));
		toolbarItemsMap.put(EToolBar.DESELECT_ALL, new CommandToolbarItem(Messages._DESELECT_ALL, Messages.AddressListViewStandalone_3));
		toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
		toolbarItemsMap.put(EToolBar.DELETE_SELECTED, new CommandToolbarItem(Messages._C_DELETE, Messages.AddressListViewStandalone_5));
		// The separator and the Excel export entry exist only in the SPS_SLOVAKIA configuration;
		// the export tooltip joins two messages with a single space.
		if ((WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))) {
			toolbarItemsMap.put(EToolBar.SEPARATOR_2, null);
			toolbarItemsMap.put(EToolBar.EXPORT_TABLE_VIEW_TO_EXCEL, new CommandToolbarItem(Messages._LBL_TABLE, String.format("%s %s", Messages._C_SAVE_AS, Messages.ExternalDataFormat_XLS))); //$NON-NLS-1$
		}
	}
	
	@Override
	public ColumnViewer createViewer(Composite parent) {
		// SWT.CHECK adds the per-row check box that getSelection and setSelectionAll read and
		// write; FULL_SELECTION makes a click anywhere in the row select it.
		TableViewer viewer = new TableViewer (parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.CHECK );
		// Hash lookup lets JFace find the table item for an element without a linear scan, which
		// helps with large customer lists.
		viewer.setUseHashlookup(true);
		return viewer;
	}

	@Override
	public void createFilters() {	
		if ((WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))) {
			// A LinkedHashMap keeps insertion order, so the per-column filters are registered in
			// the order listed here.
			Map<EColumnLabel, String> map = new LinkedHashMap<EColumnLabel, String>();
			// NAME is keyed by the recipient-name message instead of its column label, so this
			// filter's display text differs from the column header.
			map.put(EColumnLabelsAddress.NAME, Messages._F_RECIPIENT_NAME);
			map.put(EColumnLabelsAddress.CONTACT_PERSON, EColumnLabelsAddress.CONTACT_PERSON.getLabelText());
			map.put(EColumnLabelsAddress.ADDRESS, EColumnLabelsAddress.ADDRESS.getLabelText());
			map.put(EColumnLabelsAddress.POSTAL_CODE, EColumnLabelsAddress.POSTAL_CODE.getLabelText());
			map.put(EColumnLabelsAddress.CITY, EColumnLabelsAddress.CITY.getLabelText());
			map.put(EColumnLabelsAddress.PHONE, EColumnLabelsAddress.PHONE.getLabelText());
			map.put(EColumnLabelsAddress.MOBILE, EColumnLabelsAddress.MOBILE.getLabelText());
			map.put(EColumnLabelsAddress.EMAIL, EColumnLabelsAddress.EMAIL.getLabelText());
			map.put(EColumnLabelsAddress.PHONE2, EColumnLabelsAddress.PHONE2.getLabelText());
			map.put(EColumnLabelsAddress.DESCRIPTION, EColumnLabelsAddress.DESCRIPTION.getLabelText());			
			
			// Each entry becomes a filter that searches only its one column, registered under its
			// display text.
			for (EColumnLabel key : map.keySet()) {
				List<EColumnLabel> list = new ArrayList<EColumnLabel>();
				list.add(key);
				GeneralSearchFilter filter = new GeneralSearchFilter(this, list);
				getFiltersMap().put(map.get(key), filter);
			}
		}		
		
		// The default filter searches every column in getFieldsList and is registered and
		// activated in all configurations, including those without per-column filters.
		GeneralSearchFilter filter = new GeneralSearchFilter(this, getFieldsList());
		getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
	
		setActiveFilter(FILTER_DEFAULT_LABEL);
	}

	@Override
	public IContentProvider createContentProvider() {
		return new GenericContentProvider<Customer>();
	}

	@Override
	public StyledCellLabelProvider createLabelProvider() {
		return new AddressListViewLabelProvider(getFieldsList());
	}

	@Override
	public AbstractListViewSorter createSorter() {
		return new AddressListViewSorter(EColumnLabelsAddress.NAME);
	}

	@Override
	protected void loadColumnLabels(List<EColumnLabel> fieldsList) {
		// The three branches are exclusive; the SPS_SLOVAKIA check wins if several configurations
		// match.
		if ((WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))) {
			fieldsList.add(EColumnLabelsAddress.NAME);
			fieldsList.add(EColumnLabelsAddress.CONTACT_PERSON);
			fieldsList.add(EColumnLabelsAddress.ADDRESS);
			fieldsList.add(EColumnLabelsAddress.POSTAL_CODE);
			fieldsList.add(EColumnLabelsAddress.CITY);
			// COUNTRY is shown only when the user profile allows shipping abroad.
			if (DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed())
				fieldsList.add(EColumnLabelsAddress.COUNTRY);
			fieldsList.add(EColumnLabelsAddress.COD_ONLY);
			fieldsList.add(EColumnLabelsAddress.PHONE);
			fieldsList.add(EColumnLabelsAddress.PHONE2);
			fieldsList.add(EColumnLabelsAddress.MOBILE);
			fieldsList.add(EColumnLabelsAddress.EMAIL);
			fieldsList.add(EColumnLabelsAddress.EMAIL2);
			fieldsList.add(EColumnLabelsAddress.CARGONET_ID);
			if (!DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed()) {
				fieldsList.remove(EColumnLabelsAddress.COUNTRY);
			}
		}
		else if ((WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))) {
			fieldsList.add(EColumnLabelsAddress.NAME);
			fieldsList.add(EColumnLabelsAddress.PIB);
			fieldsList.add(EColumnLabelsAddress.ADDRESS_AND_CITY);
			fieldsList.add(EColumnLabelsAddress.CONTACT_PERSON);			
			fieldsList.add(EColumnLabelsAddress.PHONE);			
			fieldsList.add(EColumnLabelsAddress.MOBILE);
			fieldsList.add(EColumnLabelsAddress.FAX);
			fieldsList.add(EColumnLabelsAddress.EMAIL);
			fieldsList.add(EColumnLabelsAddress.RECEIVER_SERVICES);
		}
		else {
			fieldsList.add(EColumnLabelsAddress.NAME);
			fieldsList.add(EColumnLabelsAddress.PIB);
			fieldsList.add(EColumnLabelsAddress.ADDRESS_AND_CITY);
			fieldsList.add(EColumnLabelsAddress.CONTACT_PERSON);			
			fieldsList.add(EColumnLabelsAddress.PHONE);			
			fieldsList.add(EColumnLabelsAddress.MOBILE);
			fieldsList.add(EColumnLabelsAddress.FAX);
			fieldsList.add(EColumnLabelsAddress.EMAIL);
		}
	}

	@Override
	public List<EStatusBarField> setStatusBarFields() {
		// Outside EXPRESS_ONE_BOSNIA the list stays empty, so no status bar fields are requested.
		List<EStatusBarField> fields = new ArrayList<EStatusBarField>();
		if ((WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))) {
			fields.add(EStatusBarField.STATUS_INFO_CUTOFF_TIME);
			fields.add(EStatusBarField.STATUS_INFO_INTERNET_CONNECTION);
		}
		return fields;
	}

	@Override
	protected void createColumns() {
		// The base columns are built first, so the table exists before the listeners below are
		// attached to it.
		super.createColumns();

		final TableViewer viewer = (TableViewer)getViewer();
		final Table table = ((TableViewer)getViewer()).getTable();
		// The colours are read once here and reused by every erase event afterwards.
		final Color foreground = table.getForeground();
		final Color background = table.getBackground();

		// selected rows are drawn with the normal colours instead of the selection highlight
		table.addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event event) {
				if((event.detail & SWT.SELECTED) !=0) {
					GC gc = event.gc;
					gc.setForeground(foreground);
					gc.setBackground(background);
					// Clearing SELECTED in event.detail stops SWT from painting its own selection
					// background for this item.
					event.detail &= ~SWT.SELECTED;
				}
			}
		});
		
		// Double-clicking a row triggers a listener given the address-book perspective ID and the
		// address editor view ID.
		viewer.addDoubleClickListener(new DoubleClickListener(AddressBookPerspective.ID, AddressEditorView.ID));
	}

	@Override
	public boolean isApplicableType(Object object) {
		return (object instanceof Customer);
	}

	@Override
	public Customer adaptObject(Object object) {
		// Returns null for anything that is not a Customer, so callers must check the result.
		if (isApplicableType(object)) {
			return (Customer) object;
		}
		return null;
	}

	@Override
	public List<Customer> getInputSource() {
		return SessionDataProvider.getInstance().getDataProvider().getCustomers();
	}

	@Override
	public void selectAll() {
		setSelectionAll(true);
	}

	@Override
	public void deselectAll() {
		setSelectionAll(false);
	}

	@Override
	public List<Customer> getSelection() {
		List<Customer> list = new ArrayList<Customer>();
		// Only items present in the table are scanned, so elements hidden by the active filter are
		// never returned even if they were checked before.
		TableItem[] items = ((TableViewer)getViewer()).getTable().getItems();
		for (TableItem item : items) {
			if (item.getChecked()) {
				// The cast relies on the content provider filling the table with Customer elements
				// only.
				list.add((Customer) item.getData());
			}
		}
		return list;
	}

	private void setSelectionAll(boolean selected) {
		// Like getSelection, this touches only the rows currently in the table; filtered-out rows
		// keep their state.
		TableItem[] items = ((TableViewer)getViewer()).getTable().getItems();
		for (TableItem item : items) {
				item.setChecked(selected);
		}
	}

	@Override
	public Class<Customer> getRecordType() {
		return Customer.class;
	}

	@Override
	public Class<? extends AbstractRecordType> getRecordClass() {
		return Customer.class;
	}

	@Override
	public ActionPermit setActionPermitParams(
			rs.cynelin.expedit.common.gui.types.ActionPermit.TYPE actionType,
			List<? extends AbstractRecordType> records) {
		// DELETE is always permitted but carries a confirmation question; any other action type
		// gets a denied permit.
		switch (actionType) {
		case DELETE:
			ActionPermit deletePermit = new ActionPermit();
			deletePermit.setActionPermitted(true);
			deletePermit.setActionQuestion(actionType, Messages.AddressListViewStandalone_8 );
			return deletePermit;

		default:
			return new ActionPermit(false);
		}
	}
}
