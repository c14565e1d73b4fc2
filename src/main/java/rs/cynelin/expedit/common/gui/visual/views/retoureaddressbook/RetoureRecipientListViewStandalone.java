/*
 * Defines the standalone, checkbox-driven list of return recipients: the base view calls these
 * hooks to build the table viewer, columns, filters, providers, sorter, toolbar and status bar,
 * and to check what may be done with records. Row data comes from the session's data provider, and
 * the actions on the toolbar work on checked rows rather than on the highlighted JFace selection.
 * Several parts depend on the configured customer or on the user profile: the export button, the
 * per-column filters, the status bar fields and the country column.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import e10.AbstractRecordType;
import e10.RetoureRecipient;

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
import rs.cynelin.expedit.common.gui.visual.perspectives.RetoureRecipientAddressBookPerspective;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class RetoureRecipientListViewStandalone extends
		AbstractRecordListViewWithCommandToolbar<RetoureRecipient> {
	public static final String ID = RetoureRecipientListViewStandalone.class
			.getSimpleName();

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar#loadToolbarItems()
	 */
	@Override
	protected void loadToolbarItems() {
		/**
		 * Toolbar Items definition
		 */
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();

		toolbarItemsMap.put(
				EToolBar.SELECT_ALL,
				new CommandToolbarItem(Messages._SELECT_ALL,
						Messages.AddressListViewStandalone_1));
		toolbarItemsMap.put(
				EToolBar.DESELECT_ALL,
				new CommandToolbarItem(Messages._DESELECT_ALL,
						Messages.AddressListViewStandalone_3));

		// Separator keys are mapped to null instead of to a command item.
		toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);

		toolbarItemsMap.put(EToolBar.DELETE_SELECTED, new CommandToolbarItem(
				Messages._C_DELETE, Messages.AddressListViewStandalone_5));

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			toolbarItemsMap.put(EToolBar.SEPARATOR_2, null);
			// The tooltip is the save-as text followed by the spreadsheet format name, joined by
			// one space.
			toolbarItemsMap.put(
					EToolBar.EXPORT_TABLE_VIEW_TO_EXCEL,
					new CommandToolbarItem(
							Messages._LBL_TABLE,
							String.format("%s %s", Messages._C_SAVE_AS, //$NON-NLS-1$
									Messages.ExternalDataFormat_XLS)));
		}
	}

	public ColumnViewer createViewer(Composite parent) {
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.CHECK);
		// Hash lookup makes JFace find the item for an element through a hash table, so
		// RetoureRecipient's equals and hashCode must stay consistent while an element is shown.
		viewer.setUseHashlookup(true);
		
		return viewer;
	}

	
	public void createFilters() {
		/**
		 * Filters definition
		 */
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			// LinkedHashMap keeps the order in which the entries are added. Filters are keyed by
			// display text, so two entries with the same text would end up as a single filter.
			Map<EColumnLabel, String> map = new LinkedHashMap<EColumnLabel, String>();
			// NAME is keyed by the recipient-name message, not by its column label text.
			map.put(EColumnLabelsRetoureRecipient.NAME, Messages._F_RECIPIENT_NAME);
			map.put(EColumnLabelsRetoureRecipient.CONTACT_PERSON, EColumnLabelsRetoureRecipient.CONTACT_PERSON.getLabelText());
			map.put(EColumnLabelsRetoureRecipient.ADDRESS, EColumnLabelsRetoureRecipient.ADDRESS.getLabelText());
			map.put(EColumnLabelsRetoureRecipient.POSTAL_CODE, EColumnLabelsRetoureRecipient.POSTAL_CODE.getLabelText());
			map.put(EColumnLabelsRetoureRecipient.CITY, EColumnLabelsRetoureRecipient.CITY.getLabelText());
			map.put(EColumnLabelsRetoureRecipient.PHONE, EColumnLabelsRetoureRecipient.PHONE.getLabelText());
			map.put(EColumnLabelsRetoureRecipient.MOBILE, EColumnLabelsRetoureRecipient.MOBILE.getLabelText());
			map.put(EColumnLabelsRetoureRecipient.EMAIL, EColumnLabelsRetoureRecipient.EMAIL.getLabelText());
	
			for (EColumnLabel key : map.keySet()) {
				List<EColumnLabel> list = new ArrayList<EColumnLabel>();
				list.add(key);
				GeneralSearchFilter filter = new GeneralSearchFilter(this, list);
				getFiltersMap().put(map.get(key), filter);
			}
		}
		// The default filter searches every column from loadColumnLabels and is made active. If a
		// column filter had the same label text, this one would replace it.
		GeneralSearchFilter filter = new GeneralSearchFilter(this, getFieldsList());
		getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);

		setActiveFilter(FILTER_DEFAULT_LABEL);
	}


	public IContentProvider createContentProvider() {
		return new GenericContentProvider<RetoureRecipient>();
	}

	public StyledCellLabelProvider createLabelProvider() {
		return new RetoureRecipientListViewLabelProvider(getFieldsList());
	}


	public AbstractListViewSorter createSorter() {
		return new RetoureRecipientListViewSorter(EColumnLabelsRetoureRecipient.NAME);
	}
	
	@Override
	protected void loadColumnLabels(final List<EColumnLabel> fieldsList) {
		/**
		 * Columns fieldsList definition
		 */
		fieldsList.add(EColumnLabelsRetoureRecipient.NAME);
		fieldsList.add(EColumnLabelsRetoureRecipient.CONTACT_PERSON);
		fieldsList.add(EColumnLabelsRetoureRecipient.ADDRESS);
		fieldsList.add(EColumnLabelsRetoureRecipient.POSTAL_CODE);
		fieldsList.add(EColumnLabelsRetoureRecipient.CITY);
		// COUNTRY is shown only when the user profile allows shipping abroad.
		if (DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed()) {
			fieldsList.add(EColumnLabelsRetoureRecipient.COUNTRY);
		}
		fieldsList.add(EColumnLabelsRetoureRecipient.PHONE);
		fieldsList.add(EColumnLabelsRetoureRecipient.MOBILE);
		fieldsList.add(EColumnLabelsRetoureRecipient.EMAIL);
		// remove takes out only the first COUNTRY entry. Without this, a list that already held
		// COUNTRY would keep it even though the profile does not allow shipping abroad.
		if (!DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed()) {
			fieldsList.remove(EColumnLabelsRetoureRecipient.COUNTRY);
		}
	}


	@Override
	public List<EStatusBarField> setStatusBarFields() {
		// Returns an empty list unless the workspace is set up for the one customer checked below.
		List<EStatusBarField> fields = new ArrayList<EStatusBarField>();

		/**
		 * Status bar items definition
		 */
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			fields.add(EStatusBarField.STATUS_INFO_CUTOFF_TIME);
			fields.add(EStatusBarField.STATUS_INFO_INTERNET_CONNECTION);
		}
		return fields;
	}


	@Override
	protected void createColumns() {
		// The base class builds the columns first, and only then are the listeners attached to the
		// table. The cast below assumes createViewer supplied the viewer.
		super.createColumns();

		final TableViewer viewer = (TableViewer) getViewer();
		final Table table = ((TableViewer) getViewer()).getTable();

		// These are the table's colours at the time the columns are created. They are captured
		// once and reused for every erase event.
		final Color foreground = table.getForeground();
		final Color background = table.getBackground();

		table.addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// On a selected row this clears the SELECTED bit and paints with the normal
				// colours, so the highlight is never drawn. Rows are marked by their checkboxes
				// instead, and those are what getSelection reads.
				if ((event.detail & SWT.SELECTED) != 0) {
					GC gc = event.gc;
					gc.setForeground(foreground);
					gc.setBackground(background);
					event.detail &= ~SWT.SELECTED;
					return;
				}
			}

		});

		/**
		 * Double click event handler
		 */
		viewer.addDoubleClickListener(new DoubleClickListener(RetoureRecipientAddressBookPerspective.ID, RetoureRecipientEditorView.ID));
		
	}	
	
	
	/**
	 * null and any type other than RetoureRecipient give false, so adaptObject then returns null.
	 */
	public boolean isApplicableType(final Object object) {
		return (object instanceof RetoureRecipient);
	}


	public RetoureRecipient adaptObject(final Object object) {
		if (this.isApplicableType(object)) {
			return (RetoureRecipient) object;
		}

		return null;
	}
	
	public List<RetoureRecipient> getInputSource() {
		return SessionDataProvider.getInstance().getDataProvider()
				.getRetoureRecipients();
	}


	@Override
	public void selectAll() {
		setSelectionAll(true);
	}

	@Override
	public void deselectAll() {
		setSelectionAll(false);
	}

	/**
	 * Gathers the checked rows in table order, not the highlighted ones, and returns an empty list
	 * when none are checked. Each item's data is cast to RetoureRecipient.
	 */
	public java.util.List<RetoureRecipient> getSelection() {
		List<RetoureRecipient> list = new ArrayList<RetoureRecipient>();

		for (TableItem item : ((TableViewer) getViewer()).getTable().getItems()) {
			if (item.getChecked()) {
				list.add((RetoureRecipient) item.getData());
			}
		}

		return list;
	}


	private void setSelectionAll(final boolean selected) {
		// Changes only the check state of the items now in the table; the viewer's selection is
		// left as it is.
		for (TableItem item : ((TableViewer) getViewer()).getTable().getItems()) {
				item.setChecked(selected);
		}
	}
	
	@Override
	public Class<RetoureRecipient> getRecordType() {
		return RetoureRecipient.class;
	}


	@Override
	public Class<? extends AbstractRecordType> getRecordClass() {
		return RetoureRecipient.class;
	}

	@Override
	public ActionPermit setActionPermitParams(final ActionPermit.TYPE actionType,
			final List<? extends AbstractRecordType> records) {
		// Only DELETE is allowed, with a confirmation question attached. Every other action type
		// gets a denied permit.
		switch (actionType) {
			case DELETE:
				ActionPermit deletePermit = new ActionPermit();
				deletePermit.setActionPermitted(true);
				deletePermit.setActionQuestion(actionType,
						Messages.AddressListViewStandalone_8);
				return deletePermit;

	
			default:
				return new ActionPermit(false);
		}
	}
}
