/*
 * Shows the workspace's shipments in a checkbox tree and decides, per configured customer, which
 * columns, filters, toolbar buttons, status bar fields and context menu the view gets. The view's
 * selection is the set of checked items rather than the highlighted rows. Checking a top-level
 * item pushes its state down to its child items, and every selection change refreshes the
 * print-sheet selection field in the status line. On start the view checks the unprinted shipments
 * that are not pickup orders. Delete and merge requests over the checked records are validated
 * into an ActionPermit, which collects errors, warnings and a confirmation question.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.AbstractRecordType;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.StickerTemplateDescriptor;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.common.gui.types.ShipmentValuesLimit;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.perspectives.ShipmentPerspective;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.common.gui.visual.widgets.DropdownSelectionListenerStickersFormatSelection;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditCheckTreeViewer;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicy;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Every override here is a hook of AbstractRecordListViewWithCommandToolbar. The casts of
 * getViewer() to ExpeditCheckTreeViewer and TreeViewer hold only because createViewer builds that
 * viewer type.
 */
public class ShipmentsListViewStandalone extends AbstractRecordListViewWithCommandToolbar<Shipment> {

	/** The ID for the view. */
	public static final String ID = ShipmentsListViewStandalone.class.getSimpleName();

	/**
	 * Checks every item through the check-tree viewer, not just the highlighted rows.
	 */
	@Override
	public void selectAll() {
		((ExpeditCheckTreeViewer<Shipment>) getViewer()).selectAll();
	}

	@Override
	public void deselectAll() {
		((ExpeditCheckTreeViewer<Shipment>) getViewer()).deselectAll();
	}

	/**
	 * Returns the checked shipments. updateStatusLineContribution passes this list to the
	 * print-sheets status field.
	 */
	@Override
	public List<Shipment> getSelection() {
		return ((ExpeditCheckTreeViewer<Shipment>) getViewer()).getCheckedItems();
	}

	/**
	 * Builds the list of shipments to check from the viewer input and applies it in one
	 * setItemsState call after the loop. Example: an unprinted shipment with services
	 * [CASH_ON_DELIVERY, PICKUP_ORDER_LOCAL] is left out for every customer. An unprinted shipment
	 * with PICKUP_ORDER is checked only under B2C_PARTNER_SERBIA.
	 */
	public void selectNonPrinted() {
		ExpeditCheckTreeViewer<Shipment> viewer = (ExpeditCheckTreeViewer<Shipment>) getViewer();
		// The input is cast straight to a List of shipments, so the viewer input must have been
		// set to such a list before this runs.
		List<Shipment> records = (List<Shipment>) viewer.getInput();
		List<Shipment> listSelected = new ArrayList<Shipment>();

		for (Shipment sh : records) {
			
			// A printed shipment starts as not selected and never gets into the list; the service
			// scan runs only for unprinted ones.
			boolean selected = !sh.getPrinted();
			// Shipments with a pickup order service are not selected for print,
			// except for B2C_PARTNER_SERBIA where only local pickup orders are skipped
			if (selected) {
				// The first excluding service found ends the scan, so a shipment adds at most one
				// exclusion.
				for (ShipmentService service : sh.getShipmentServicesArray()) {
					// The customer check is evaluated again for each service. For any customer
					// other than B2C_PARTNER_SERBIA, a PICKUP_ORDER service excludes the shipment.
					if ( !WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)
							&& EServiceCode.getValueOfSafely(service.getServiceCode()).equals(EServiceCode.PICKUP_ORDER)) {
						selected = false;
						break; 
					}
					// PICKUP_ORDER_LOCAL excludes the shipment whatever customer is configured.
					if (EServiceCode.getValueOfSafely(service.getServiceCode()).equals(EServiceCode.PICKUP_ORDER_LOCAL)) {
						selected = false;
						break;
					}
				}
			}

			if (selected) {
				listSelected.add(sh);
			}
		}
		viewer.setItemsState(listSelected, true, true, true);
	}

	@Override
	public ColumnViewer createViewer(Composite parent) {
		// SWT.CHECK gives each row a checkbox, which is what getSelection reads. The anonymous
		// override refreshes the status line whenever the viewer reports a selection change.
		ExpeditCheckTreeViewer<Shipment> viewer = new ExpeditCheckTreeViewer<Shipment>(parent, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION|SWT.CHECK) {
			@Override public void onSelectionChanged() {
				updateStatusLineContribution();
			}
		};

		// With hash lookup, JFace finds tree items by element through a hash table. The displayed
		// shipments therefore need stable equals and hashCode while they are shown.
		viewer.setUseHashlookup(true);
		return viewer;
	}

	@Override
	public void createFilters() {
		// Special filters
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			List<EColumnLabel> nameList = new ArrayList<EColumnLabel>();
			List<EColumnLabel> addrList = new ArrayList<EColumnLabel>();
			List<EColumnLabel> zipList = new ArrayList<EColumnLabel>();
			List<EColumnLabel> cityList = new ArrayList<EColumnLabel>();

			nameList.add(EColumnLabelsShipment.RECEIVER);
			addrList.add(EColumnLabelsShipment.RECEIVER_ADDRESS);
			zipList.add(EColumnLabelsShipment.RECEIVER_PLZ);
			cityList.add(EColumnLabelsShipment.RECEIVER_CITY);

			GeneralSearchFilter nameFilter = new GeneralSearchFilter(this, nameList);
			GeneralSearchFilter addrFilter = new GeneralSearchFilter(this, addrList);
			GeneralSearchFilter zipFilter = new GeneralSearchFilter(this, zipList);
			GeneralSearchFilter cityFilter = new GeneralSearchFilter(this, cityList);

			// The name filter is keyed by a message text, while the other three are keyed by their
			// column label text.
			getFiltersMap().put(Messages._F_RECIPIENT_NAME, nameFilter);
			getFiltersMap().put(EColumnLabelsShipment.RECEIVER_ADDRESS.getLabelText(), addrFilter);
			getFiltersMap().put(EColumnLabelsShipment.RECEIVER_PLZ.getLabelText(), zipFilter);
			getFiltersMap().put(EColumnLabelsShipment.RECEIVER_CITY.getLabelText(), cityFilter);
		}

		// Add a default filter and set it as active
		ShipmentFilter filter = new ShipmentFilter(this, getFieldsList());
		getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
		setActiveFilter(FILTER_DEFAULT_LABEL);
	}

	@Override
	public IContentProvider createContentProvider() {
		return new ShipmentContentProvider();
	}

	@Override
	public StyledCellLabelProvider createLabelProvider() {
		return new ShipmentListViewLabelProvider(getFieldsList());
	}

	@Override
	public AbstractListViewSorter createSorter() {
		// Rows are first sorted by full date and time, newest first.
		return new ShipmentListViewSorter(EColumnLabelsShipment.DATETIME_FULL, ESortingOrder.DESCENDING);
	}

	@Override
	protected void loadToolbarItems() {
		// A null value marks an entry with no command item: the separators and CUSTOM_1, whose
		// tool item is built in addCustomToolbarContributions.
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();

		toolbarItemsMap.put(EToolBar.SELECT_UNPRINTED, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_4, Messages.ShipmentsListViewStandalone_5));
		// The check-all button is offered only in debug mode. Users otherwise rely on
		// select-unprinted and deselect-all.
		if (AppConfiguration.getInstance().isDebugMode()) {
			toolbarItemsMap.put(EToolBar.SELECT_ALL, new CommandToolbarItem(Messages._ALL, Messages.ShipmentsListViewStandalone_1));
		}
		toolbarItemsMap.put(EToolBar.DESELECT_ALL, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_2, Messages.ShipmentsListViewStandalone_3));

		toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
		// Merging is offered only for CITY_EXPRESS_SERBIA, EXPRESS_ONE_BOSNIA and SPS_SLOVAKIA,
		// the customers that setActionPermitParams has merge rules for.
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			toolbarItemsMap.put(EToolBar.MERGE_SELECTED, new CommandToolbarItem(Messages._MERGE_LABEL, Messages._MERGE_TOOLTIP));
		}
		// The sticker-format dropdown exists only for these two customers, which is why setFocus
		// checks the CUSTOM_1 item for null.
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)|| WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			toolbarItemsMap.put(EToolBar.CUSTOM_1, null);
		}
		toolbarItemsMap.put(EToolBar.PRINT_SELECTED, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_8, Messages.ShipmentsListViewStandalone_9));
		toolbarItemsMap.put(EToolBar.DELETE_SELECTED, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_6, Messages.ShipmentsListViewStandalone_7));

		toolbarItemsMap.put(EToolBar.SEPARATOR_2, null);
		toolbarItemsMap.put(EToolBar.EOBD, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_10, Messages.ShipmentsListViewStandalone_11));

		// Excel export of the table is added, behind its own separator, only for SPS_SLOVAKIA.
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			toolbarItemsMap.put(EToolBar.SEPARATOR_3, null);
			toolbarItemsMap.put(EToolBar.EXPORT_TABLE_VIEW_TO_EXCEL, new CommandToolbarItem("Excel", String.format("%s %s", Messages._C_SAVE_AS, Messages.ExternalDataFormat_XLS)));
		}
	}

	@Override
	protected ToolItem addCustomToolbarContributions(EToolBar customKey, ToolBar toolBar) {
		// CUSTOM_1 is the only key that produces a tool item. It is a drop-down whose listener
		// handles choosing the sticker print format; every other key returns null.
		switch (customKey) {
		case CUSTOM_1:
			ToolItem sp = new ToolItem(toolBar, SWT.DROP_DOWN | SWT.BORDER);
			DropdownSelectionListenerStickersFormatSelection listener = new DropdownSelectionListenerStickersFormatSelection(sp);
			sp.addSelectionListener(listener);
			sp.setToolTipText(Messages.OptionsEditorView_10);
			return sp;
		default:
			return null;
		}
	}

	@Override
	public List<EStatusBarField> setStatusBarFields() {
		// Four fields are shown for every customer. SHIPMENT_PRINTSHEETS_INFO_SELECTION is the one
		// that updateStatusLineContribution refreshes.
		List<EStatusBarField> fields = new ArrayList<EStatusBarField>();

		fields.add(EStatusBarField.SHIPMENT_PRINTSHEETS_INFO_SELECTION);
		fields.add(EStatusBarField.SHIPMENT_PRINTSHEETS_INFO_TOTAL);
		fields.add(EStatusBarField.TRKSERIE_INFO);
		fields.add(EStatusBarField.EMAIL_SETTINGS_INFO);

		// EXPRESS_ONE_BOSNIA additionally gets the cutoff-time and internet-connection fields.
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			fields.add(EStatusBarField.STATUS_INFO_CUTOFF_TIME);
			fields.add(EStatusBarField.STATUS_INFO_INTERNET_CONNECTION);
		}
		return fields;
	}

	@Override
	public void setFocus() {
		super.setFocus();

		// Without an available printer, both printing and the EOBD action are disabled each time
		// the view gets focus. The lookups assume both keys were put into the toolbar.
		if (!SessionDataProvider.getInstance().hasPrintersAvailable()) {
			getToolbarItemsMap().get(EToolBar.PRINT_SELECTED).setEnabled(false);
			getToolbarItemsMap().get(EToolBar.EOBD).setEnabled(false); // do not allow printing/reopening
		}

		// The dropdown's label and image are set again on each focus to the currently active
		// sticker format, so a format changed elsewhere shows up here.
		EPrintStickersFormat defaultFormat = DropdownSelectionListenerStickersFormatSelection.getActivePrintStickersFormat();
		ToolItem customItem = getToolbarItemsMap().get(EToolBar.CUSTOM_1);
		// The item is null when CUSTOM_1 was not added for the configured customer.
		if (customItem != null) {
			customItem.setText(defaultFormat.getShortLabelText());
			customItem.setImage(ImagesProvider.getImage(StickerTemplateDescriptor.getInstance().getImage(defaultFormat)));
		}
		updateStatusLineContribution();
	}

	/**
	 * Finds the status line item whose ID equals the print-sheets selection field name and passes
	 * it the current checked shipments. update(true) then forces the status line to redraw. It is
	 * called both on selection changes and on focus.
	 */
	private void updateStatusLineContribution() {
		IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();

		for (IContributionItem item : statusLineManager.getItems()) {
			if (EStatusBarField.SHIPMENT_PRINTSHEETS_INFO_SELECTION.getFieldName().equals(item.getId())) {
				GUIUtils.updateStatusBarPrintSheetsSelectionInfo((StatusLineContributionItem)item, getSelection());
			}
		}
		statusLineManager.update(true);
	}

	@Override
	protected void loadColumnLabels(List<EColumnLabel> fieldsList) {
		// The list is cleared first, so repeated calls replace the columns rather than append to
		// them. The order of additions is the left-to-right column order that createColumns
		// builds.
		fieldsList.clear();

		switch (AppConfiguration.getInstance().getCustomer()) {
		case CITY_EXPRESS_SERBIA:
		case EXPRESS_ONE_MONTENEGRO:
			fieldsList.add(EColumnLabelsShipment.SELECTION);
			fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
			fieldsList.add(EColumnLabelsShipment.DATETIME_FULL);
			fieldsList.add(EColumnLabelsShipment.NUMBER_OF_PARCELS);
			fieldsList.add(EColumnLabelsShipment.BILLING_UNIT_ABBR);
			fieldsList.add(EColumnLabelsShipment.BILLING_VALUE);
			fieldsList.add(EColumnLabelsShipment.MERCHANDISE_TYPE);
			// The vehicle column appears only when the user profile enables vehicle selection.
			if (DataProvider.getInstance().getUserProfile().getFeatureVehicleSelection())
				fieldsList.add(EColumnLabelsShipment.VEHICLE_ID);
			fieldsList.add(EColumnLabelsShipment.RECEIVER);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_PLZ);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CITY);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CONTACT_PERSON);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_PHONE);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_1);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_2);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_3);
			fieldsList.add(EColumnLabelsShipment.SVC_PAYMENT);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.SVC_DROPBOX_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.SVC_CASH_ON_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.COD_AMOUNT);
			fieldsList.add(EColumnLabelsShipment.SVC_PERSONAL_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.PERSONAL_DELIVERY_NAME);
			fieldsList.add(EColumnLabelsShipment.SVC_EXTRA_INSURANCE);
			fieldsList.add(EColumnLabelsShipment.EXTRA_INSURANCE_AMOUNT);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY_ON_SATURDAY);
			fieldsList.add(EColumnLabelsShipment.SVC_DOCUMENT_COLLECTION);
			fieldsList.add(EColumnLabelsShipment.SVC_PICKUP_ORDER);
			fieldsList.add(EColumnLabelsShipment.SENDER);
			fieldsList.add(EColumnLabelsShipment.SENDER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.SENDER_PLZ);
			fieldsList.add(EColumnLabelsShipment.SENDER_CITY);
		break;
		case B2C_PARTNER_SERBIA:
			fieldsList.add(EColumnLabelsShipment.SELECTION);
			fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
			fieldsList.add(EColumnLabelsShipment.DATETIME_FULL);
			fieldsList.add(EColumnLabelsShipment.NUMBER_OF_PARCELS);
			fieldsList.add(EColumnLabelsShipment.EX_B2C_SHIPMENT_TYPE);
			fieldsList.add(EColumnLabelsShipment.EX_B2C_WEIGHT);
			fieldsList.add(EColumnLabelsShipment.MERCHANDISE_TYPE);
			if (DataProvider.getInstance().getUserProfile().getFeatureVehicleSelection())
				fieldsList.add(EColumnLabelsShipment.VEHICLE_ID);
			fieldsList.add(EColumnLabelsShipment.RECEIVER);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_PLZ);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CITY);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CONTACT_PERSON);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_PHONE);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_1);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_2);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_3);
			fieldsList.add(EColumnLabelsShipment.SVC_PAYMENT);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.SVC_DROPBOX_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.SVC_CASH_ON_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.COD_AMOUNT);
			fieldsList.add(EColumnLabelsShipment.SVC_PERSONAL_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.PERSONAL_DELIVERY_NAME);
			fieldsList.add(EColumnLabelsShipment.SVC_EXTRA_INSURANCE);
			fieldsList.add(EColumnLabelsShipment.EXTRA_INSURANCE_AMOUNT);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY_ON_SATURDAY);
			fieldsList.add(EColumnLabelsShipment.SVC_DOCUMENT_COLLECTION);
			fieldsList.add(EColumnLabelsShipment.SVC_PICKUP_ORDER);
			fieldsList.add(EColumnLabelsShipment.SENDER);
			fieldsList.add(EColumnLabelsShipment.SENDER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.SENDER_PLZ);
			fieldsList.add(EColumnLabelsShipment.SENDER_CITY);
		break;
		case EXPRESS_ONE_BOSNIA:
			fieldsList.add(EColumnLabelsShipment.SELECTION);
			fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
			fieldsList.add(EColumnLabelsShipment.DATETIME_FULL);
			fieldsList.add(EColumnLabelsShipment.NUMBER_OF_PARCELS);
			fieldsList.add(EColumnLabelsShipment.BILLING_UNIT_ABBR);
			fieldsList.add(EColumnLabelsShipment.BILLING_VALUE);
			fieldsList.add(EColumnLabelsShipment.MERCHANDISE_TYPE);
			fieldsList.add(EColumnLabelsShipment.RECEIVER);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_PLZ);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CITY);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CONTACT_PERSON);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_PHONE);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_1);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_2);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_3);
			fieldsList.add(EColumnLabelsShipment.SVC_PAYMENT);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.SVC_CASH_ON_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.COD_AMOUNT);
			fieldsList.add(EColumnLabelsShipment.SVC_PERSONAL_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.PERSONAL_DELIVERY_NAME);
			fieldsList.add(EColumnLabelsShipment.SVC_EXTRA_INSURANCE);
			fieldsList.add(EColumnLabelsShipment.EXTRA_INSURANCE_AMOUNT);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY_ON_SATURDAY);
			fieldsList.add(EColumnLabelsShipment.SVC_DOCUMENT_COLLECTION);
			fieldsList.add(EColumnLabelsShipment.SVC_PICKUP_ORDER);
			fieldsList.add(EColumnLabelsShipment.SENDER);
			fieldsList.add(EColumnLabelsShipment.SENDER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.SENDER_PLZ);
			fieldsList.add(EColumnLabelsShipment.SENDER_CITY);
		break;
		// SPS_SLOVAKIA uses its own order: receiver data first and the date/time column last.
		case SPS_SLOVAKIA:
			fieldsList.add(EColumnLabelsShipment.SELECTION);
			fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
			fieldsList.add(EColumnLabelsShipment.RECEIVER);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CONTACT_PERSON);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_PLZ);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_CITY);
			
			// The receiver and sender country columns are added only when the user profile allows
			// shipping abroad.
			if (SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {
				fieldsList.add(EColumnLabelsShipment.RECEIVER_COUNTRY);
			}

			fieldsList.add(EColumnLabelsShipment.NUMBER_OF_PARCELS);
			fieldsList.add(EColumnLabelsShipment.REFERENCE_1);

			fieldsList.add(EColumnLabelsShipment.BILLING_VALUE);
			fieldsList.add(EColumnLabelsShipment.EXTRA_INSURANCE_AMOUNT);

			fieldsList.add(EColumnLabelsShipment.RECEIVER_PHONE);
			fieldsList.add(EColumnLabelsShipment.RECEIVER_MOBILE_PHONE);
			fieldsList.add(EColumnLabelsShipment.MERCHANDISE_TYPE);

			fieldsList.add(EColumnLabelsShipment.SVC_PAYMENT);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.SVC_DROPBOX_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.SVC_CASH_ON_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.COD_AMOUNT);
			fieldsList.add(EColumnLabelsShipment.SVC_PERSONAL_DELIVERY);
			fieldsList.add(EColumnLabelsShipment.PERSONAL_DELIVERY_NAME);
			fieldsList.add(EColumnLabelsShipment.SVC_EXTRA_INSURANCE);
			fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY_ON_SATURDAY);
			fieldsList.add(EColumnLabelsShipment.SVC_DOCUMENT_COLLECTION);
			fieldsList.add(EColumnLabelsShipment.SVC_PICKUP_ORDER);

			fieldsList.add(EColumnLabelsShipment.SENDER);
			fieldsList.add(EColumnLabelsShipment.SENDER_ADDRESS);
			fieldsList.add(EColumnLabelsShipment.SENDER_PLZ);
			fieldsList.add(EColumnLabelsShipment.SENDER_CITY);
			
			if (SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {
				fieldsList.add(EColumnLabelsShipment.SENDER_COUNTRY);
			}
			fieldsList.add(EColumnLabelsShipment.DATETIME_FULL);
		break;
		// Undefined and unlisted customers get only the SELECTION column.
		case _UNDEFINED:
			// show only SELECTION column
			fieldsList.add(EColumnLabelsShipment.SELECTION);
		break;
		default:
			// show only SELECTION column
			fieldsList.add(EColumnLabelsShipment.SELECTION);
		break;
		}
	}

	@Override
	protected void createColumns() {
		// For each field, one column is created, taking its header text, width and resize and move
		// flags from the label.
		final TreeViewer viewer = (TreeViewer)getViewer();

		for (final EColumnLabel field : getFieldsList()) {
			TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
			final TreeColumn column = viewerColumn.getColumn();
			column.setText(field.getLabelText());
			column.setWidth(field.getWidth());
			column.setResizable((field.isResizable()));
			column.setMoveable((field.isMoveable()));

			// A header click binds the sorter to this field. Clicking the column already sorted
			// flips the direction; any other column starts DOWN. Example: Receiver clicked once
			// gives DOWN, twice gives UP, three times gives DOWN again.
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getSorter().setColumn(field);
					int dir = viewer.getTree().getSortDirection();
					if (viewer.getTree().getSortColumn() == column) {
						dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
					} else {
						dir = SWT.DOWN;
					}
					viewer.getTree().setSortDirection(dir);
					viewer.getTree().setSortColumn(column);
					// refresh re-sorts the rows with the sorter that is now bound to the clicked
					// field.
					viewer.refresh();
				}
			});
		}

		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		// A context menu is attached only when getPopupMenuManager returns one for this customer
		// and user.
		MenuManager popupMenu = getPopupMenuManager();
		if (popupMenu != null) {
			Menu menu = popupMenu.createContextMenu(tree);
			tree.setMenu(menu);
		}

		// The raw SWT selection event with detail CHECK is the only place where a checkbox click
		// on a specific item is seen. It is used to keep parent and child checkboxes consistent.
		tree.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					handleItemChecked((TreeItem)event.item);
				}
			}
		});

		// Double-click handling is delegated to the base class listener, which is given the
		// shipment perspective ID.
		viewer.addDoubleClickListener(new AbstractRecordListViewWithCommandToolbar.DoubleClickListener(ShipmentPerspective.ID, ""));
	}

	@Override
	protected MenuManager getPopupMenuManager() {
		// Create context menu
		switch (AppConfiguration.getInstance().getCustomer()) {
		case CITY_EXPRESS_SERBIA:
			if (DataProvider.getInstance().getUserProfile().getCanPerformSeal()) {
				MenuManager popupMenuSR = new MenuManager();
				popupMenuSR.add(new MenuAction_SEALPerform(getViewer()));
				popupMenuSR.add(new MenuAction_SEALCancel(getViewer()));
				popupMenuSR.add(new MenuAction_SEALInfo(getViewer()));
				return popupMenuSR;
			} else {
				return null;
			}
		case SPS_SLOVAKIA:
		case _UNDEFINED:
		case EXPRESS_ONE_BOSNIA:
		default:
			return null;
		}
	}

	@Override
	protected void setInitialSelection() {
		// The view starts with the unprinted, non-pickup shipments checked.
		selectNonPrinted();
	}

	/**
	 * A top-level item copies its checked state to each direct child. A child item is forced back
	 * to its parent's state, so children cannot be checked on their own. Example: ticking a child
	 * under an unticked parent leaves the child unticked.
	 */
	protected void handleItemChecked(TreeItem item) {
		TreeItem parentItem = item.getParentItem();
		// handle check events of shipment and packet elements
		if (parentItem == null) {
			// shipment element
			for (TreeItem child : item.getItems()) {
				child.setChecked(item.getChecked());
			}
		} else {
			// packet element
			item.setChecked(parentItem.getChecked());
		}
	}

	@Override
	public boolean isApplicableType(Object object) {
		// Both shipments and packets count as records of this view.
		if (!((object instanceof Shipment) || (object instanceof Packet))) return false;
		return true;
	}

	/**
	 * Only a Shipment is adapted; a Packet or anything else yields null.
	 */
	@Override
	public Shipment adaptObject(Object object) {
		if (object instanceof Shipment) {
			return (Shipment)object;
		} else {
			return null;
		}
	}

	@Override
	public List<Shipment> getInputSource() {
		// The rows come from the session data provider's shipment list.
		return SessionDataProvider.getInstance().getDataProvider().getShipments();
	}

	@Override
	public ActionPermit setActionPermitParams(ActionPermit.TYPE actionType, List<? extends AbstractRecordType> records) {
		// Only DELETE and MERGE are handled; every other action type returns a permit built with
		// false. Both handled cases start from a permit built with true, carrying a confirmation
		// question, and add errors to it.
		switch (actionType) {
		case DELETE:
			ActionPermit deletePermit = new ActionPermit(true);
			deletePermit.setActionQuestion(actionType, Messages.ShipmentsListViewStandalone_12);
			for (AbstractRecordType record : records) {
				// The error cap is checked before each record. Once six errors exist, the next
				// record adds a "..." marker and stops the scan.
				if (deletePermit.getErrorsCount() > 5) {
					deletePermit.addError("...");
					break;
				}
				if (record instanceof Shipment) {
					Shipment s = (Shipment)record;
					// Only SPS_SLOVAKIA restricts deletion, and only for printed shipments. A
					// printed pickup-order shipment is let through with a logged warning, while
					// any other printed shipment adds an error.
					if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) && s.getPrinted()) {
						if (ShipmentUtils.isServiceSelected(s, EServiceCode.PICKUP_ORDER)) {
							// printed pickup shipments may be deleted, only a warning is logged
							AppUtils.getLogger().logWarning(new StringBuilder("[SLWS009] Pickup shipment with ID ").append(s.getUID()).append(" was deleted after printing.").toString(), true);
						} else {
							deletePermit.addError(Messages.AbstractShipmentEditorView_6);
						}
					}
				}
			}
			return deletePermit;

		case MERGE:
			// The first Shipment among the records becomes the master. Every later record is
			// compared against its values, and the running sums below include the master's own
			// amounts.
			boolean firstToMerge = true;
			Shipment masterShipment = null;
			String masterRecipientSignature = null;
			String masterShipperSignature = null;

			ActionPermit mergePermit = new ActionPermit(true);
			mergePermit.setActionQuestion(actionType, Messages._MERGE_SHIPMENTS_QUESTION);

			// SK only
			boolean containsPrintedShipments_SK = false;

			double codSum_SK = 0.0D;
			double insuranceSum_SK = 0.0D;
			double weightLimit_SK = 0.0D;

			ECountryCode destinationCountry = ECountryCode._UNDEFINED;
			boolean isAbroadShipment = false;
			int cashOnDeliveryCurrency = ECashOnDeliveryCurrency.NATIONAL.getNumericValue();
			// default C.O.D. payment option from the user profile policy
			EMandatsShipping mandat = DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed() ? EMandatsShipping.NATIONAL_INTERNATIONAL : EMandatsShipping.NATIONAL;
			int cashOnDeliveryPaymentOption = ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(mandat).getCodDefaultPaymentOption().getNumericValue();

			// For EXPRESS_ONE_BOSNIA, references from all merged shipments are collected after
			// splitting them on commas. They are then checked for whether they still fit into the
			// three reference fields.
			List<String> ref1List = new ArrayList<String>();
			List<String> ref2List = new ArrayList<String>();
			List<String> ref3List = new ArrayList<String>();

			// BA only
			double codSum_BA = 0.0D;

			for (AbstractRecordType record : records) {
				// rule: do not allow to merge more than 10 wrong shipments at once, user has to deal with them first
				if (mergePermit.getErrorsCount() > 10) {
					mergePermit.addError("...");
					break;
				}

				if (record instanceof Shipment) {
					Shipment s = (Shipment)record;
					// The flag is ORed over the master and every later shipment, so once a printed
					// shipment has been seen it stays true. In the SPS_SLOVAKIA branch, each
					// following record then adds the forbidden-merge error again.
					containsPrintedShipments_SK |= s.getPrinted();
					if (firstToMerge) {
						firstToMerge = false;
						masterShipment = s;
						masterRecipientSignature = ShipmentUtils.getRecipientSignature(masterShipment); // record 1
						masterShipperSignature = ShipmentUtils.getShipperSignature(masterShipment); // record 1

						if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
							if (s.getReference1().length() > 0) {
								List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true);
								ref1List.addAll(list);
							}
							if (s.getReference2().length() > 0) {
								List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true);
								ref2List.addAll(list);
							}
							if (s.getReference3().length() > 0) {
								List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true);
								ref3List.addAll(list);
							}
						}

						// The destination is the master receiver's country. The merge counts as
						// abroad when that country differs from the configured default country.
						destinationCountry = ECountryCode.getCountryByLongCode(s.getReceiver().getCountryCode());
						isAbroadShipment = (destinationCountry != AppConfiguration.getInstance().getDefaultCountryCode());
						cashOnDeliveryCurrency = s.getCashOnDeliveryCurrency();
						// take cod payment option from the first shipment, the following shipments are compared against it
						cashOnDeliveryPaymentOption = s.getCashOnDeliveryPaymentOption();

						codSum_SK += s.getCashOnDeliveryValue();
						insuranceSum_SK += s.getInsuranceValue();
						weightLimit_SK += s.getTotalWeight();

						// BA only
						codSum_BA += s.getCashOnDeliveryValue();

					} else { // record 2, 3, 4, etc.
						// Each differing field adds its own error and checking goes on, so a
						// single record can contribute several errors.
						if (masterShipment.getActive() != s.getActive()) {
							mergePermit.addError(Messages._MERGE_FIELD_DIFFERS_ACTIVE);
						}
						if (masterShipment.getPrinted() != s.getPrinted()) {
							mergePermit.addError(Messages._MERGE_FIELD_DIFFERS_PRINTED);
						}
						if ( ! masterRecipientSignature.equals(ShipmentUtils.getRecipientSignature(s))) {
							mergePermit.addError(Messages._MERGE_FIELD_DIFFERS_RECIPIENT);
						}
						if ( ! masterShipperSignature.equals(ShipmentUtils.getShipperSignature(s))) {
							mergePermit.addError(Messages._MERGE_FIELD_DIFFERS_SHIPPER);
						}

						if ( ! masterShipment.getSenderNotificationGSM().equals(s.getSenderNotificationGSM())) {
							mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.SENDER_NOTIFICATION_GSM.getLabelText()));
						}
						if ( ! masterShipment.getSenderNotificationEmail().equals(s.getSenderNotificationEmail())) {
							mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.SENDER_NOTIFICATION_EMAIL.getLabelText()));
						}

						if ( ! masterShipment.getBillBaseType().equals(s.getBillBaseType())) {
							mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.BILLING_OPTION.getLabelText()));
						}
						// The remark comparison reports its error under the MERCHANT_TYPE field
						// label.
						if ( ! masterShipment.getRemark().equals(s.getRemark())) {
							mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.MERCHANT_TYPE.getLabelText()));
						}
						if ( ! masterShipment.getDeliveryRemark().equals(s.getDeliveryRemark())) {
							mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.DELIVERY_REMARK.getLabelText()));
						}
						if ( ! masterShipment.getPickupRemark().equals(s.getPickupRemark())) {
							mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.PICKUP_REMARK.getLabelText()));
						}

						if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
							if (s.getReference1().length() > 0) {
								List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true);
								ref1List.addAll(list);
							}
							if (s.getReference2().length() > 0) {
								List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true);
								ref2List.addAll(list);
							}
							if (s.getReference3().length() > 0) {
								List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true);
								ref3List.addAll(list);
							}

							// Each collected reference list is packed with ", " to the REFERENCE_1
							// field's maximum length. The checks treat the size of the resulting
							// list as the number of reference fields the merged values would fill.
							// The packing is recomputed after every record.
							List<String> packedStrings1 = StringUtils.joinNicePackedStrings(ref1List, ", ", EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
							List<String> packedStrings2 = StringUtils.joinNicePackedStrings(ref2List, ", ", EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
							List<String> packedStrings3 = StringUtils.joinNicePackedStrings(ref3List, ", ", EEditorFieldsShipment.REFERENCE_1.getMaxLenth());

							// Reference 3 must fit in one field. Reference 2 may spill into a
							// second field only when reference 3 is empty. Reference 1 may use up
							// to three fields only when the others are empty. Example: reference 1
							// packed into two pieces with reference 2 non-empty gives a
							// REFERENCE_1 error. The else-if chain adds at most one reference
							// error per record.
							if (packedStrings3 != null && packedStrings3.size() > 1) {
								mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.REFERENCE_3.getLabelText()));
							} else
							if ((packedStrings2 != null && packedStrings2.size() > 1 && ref3List.size() > 0) || (packedStrings2 != null && packedStrings2.size() > 2)) {
								mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.REFERENCE_2.getLabelText()));
							} else
							if ((packedStrings1 != null && packedStrings1.size() > 1 && ref2List.size() > 0) ||
									(packedStrings1 != null && packedStrings1.size() > 2 && ref2List.size() > 0 && ref3List.size() > 0) ||
										(packedStrings1 != null && packedStrings1.size() > 3)) {
								mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.REFERENCE_1.getLabelText()));
							}

							// The COD total includes the master. Example: 1200 plus 900 gives
							// 2100, which is above 2000 and adds the error. Every further record
							// then adds it again, because the total only grows.
							codSum_BA += s.getCashOnDeliveryValue();

							if (codSum_BA > 2000.0D) {
								mergePermit.addError(String.format(Messages._MERGE_FIELD_LIMIT_VALUE_EXCEEDED, Messages._LBL_COD_AMOUNT, GUIUtils.formatAsCurrency(2000.0D, ECurrencyCode.BAM)));
							}
						} else
						if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
							// merging already printed shipments is not supported
							if (containsPrintedShipments_SK) {
								mergePermit.addError(Messages._MERGE_PRINTED_SHIPMENTS_FORBIDDEN);
							}

							// The SPS_SLOVAKIA totals accumulate COD, insurance and weight over
							// the master and every record so far. The limits below are tested
							// against these totals, not against the single shipment.
							codSum_SK += s.getCashOnDeliveryValue();
							insuranceSum_SK += s.getInsuranceValue();
							weightLimit_SK += s.getTotalWeight();

							// For an abroad merge, every shipment must go to the master's country
							// and use the master's COD currency. The limits come from
							// ShipmentValuesLimit for the destination country.
							if (isAbroadShipment) {
								if (ECountryCode.getCountryByLongCode(s.getReceiver().getCountryCode()) != destinationCountry) {
									mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, Messages._F_COUNTRY));
								}
								if (cashOnDeliveryCurrency != s.getCashOnDeliveryCurrency()) {
									mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, Messages._LBL_CURRENCY));
								}

								// limit checking: insurance, cod, total weight
								ShipmentValuesLimit limits = ShipmentValuesLimit.getValueLimits(destinationCountry);

								if (insuranceSum_SK > limits.getInsuranceLimitEur()) { // insurance check (only EUR)
									mergePermit.addError(String.format(Messages._MERGE_FIELD_LIMIT_VALUE_EXCEEDED, Messages.FOTemplateProvider_24, GUIUtils.formatAsCurrency(limits.getInsuranceLimitEur(), ECurrencyCode.EUR)));
								}
								// The COD limit depends on the master's currency: the EUR limit
								// when it is EUR, otherwise the local-currency limit formatted in
								// the destination country's currency.
								if (cashOnDeliveryCurrency == ECashOnDeliveryCurrency.EUR.getNumericValue()) { // cod check (in currency defined by template)
									if (codSum_SK > limits.getCodLimitEur()) { // cod check (EUR)
										mergePermit.addError(String.format(Messages._MERGE_FIELD_LIMIT_VALUE_EXCEEDED, Messages._LBL_COD_AMOUNT, GUIUtils.formatAsCurrency(limits.getCodLimitEur(), ECurrencyCode.EUR)));
									}
								} else { // LC
									if (codSum_SK > limits.getCodLimitLocalCurrency()) { // cod check (LC)
										mergePermit.addError(String.format(Messages._MERGE_FIELD_LIMIT_VALUE_EXCEEDED, Messages._LBL_COD_AMOUNT, GUIUtils.formatAsCurrency(limits.getCodLimitLocalCurrency(), destinationCountry.getCurrency())));
									}
								}

								// Insurance above 2500 EUR is added as a warning, not as an error.
								// Example: 1500 plus 1200 gives 2700 and a warning, and an error
								// only if the country's insurance limit is also exceeded.
								if (insuranceSum_SK > 2500.0D) { // insurance free (only EUR), warning only
									mergePermit.addWarning(String.format(Messages._MERGE_FIELD_LIMIT_FREE_EXCEEDED, Messages.FOTemplateProvider_24, GUIUtils.formatAsCurrency(2500.0D, ECurrencyCode.EUR)));
								}

								// A NaN weight limit means the country has no weight limit, so the
								// weight check is skipped.
								if ( ! Double.isNaN(limits.getShipmentWeightLimit())) {
									if (weightLimit_SK > limits.getShipmentWeightLimit()) { // weight check (only kg)
										mergePermit.addError(String.format(Messages._MERGE_FIELD_LIMIT_VALUE_EXCEEDED, Messages.FOTemplateProvider_24, GUIUtils.formatAsBillingValue(limits.getShipmentWeightLimit(), EBillingOption.WEIGHT)));
									}
								}

							} else { // internal
								// Internal merges look up limits for the master's country and
								// compare COD with the EUR limit regardless of currency; weight is
								// not checked here.
								ShipmentValuesLimit limits = ShipmentValuesLimit.getValueLimits(destinationCountry);

								if (insuranceSum_SK > limits.getInsuranceLimitEur()) { // insurance ins_limit checking
									mergePermit.addError(String.format(Messages._MERGE_FIELD_LIMIT_VALUE_EXCEEDED, Messages.FOTemplateProvider_24, GUIUtils.formatAsCurrency(limits.getInsuranceLimitEur(), ECurrencyCode.EUR)));
								}
								if (codSum_SK > limits.getCodLimitEur()) { // cod cod_limit checking
									mergePermit.addError(String.format(Messages._MERGE_FIELD_LIMIT_VALUE_EXCEEDED, Messages._LBL_COD_AMOUNT, GUIUtils.formatAsCurrency(limits.getCodLimitEur(), ECurrencyCode.EUR)));
								}

								if (insuranceSum_SK > 2500.0D) { // insurance free checking, warning only
									mergePermit.addWarning(String.format(Messages._MERGE_FIELD_LIMIT_FREE_EXCEEDED, Messages.FOTemplateProvider_24, GUIUtils.formatAsCurrency(2500.0D, ECurrencyCode.EUR)));
								}
							}
						} else {
							// references have to match exactly
							if ( ! masterShipment.getReference1().equals(s.getReference1())) {
								mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.REFERENCE_1.getLabelText()));
							}
							if ( ! masterShipment.getReference2().equals(s.getReference2())) {
								mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.REFERENCE_2.getLabelText()));
							}
							if ( ! masterShipment.getReference3().equals(s.getReference3())) {
								mergePermit.addError(String.format(Messages._MERGE_FIELD_DIFFERS_FORMAT, EEditorFieldsShipment.REFERENCE_3.getLabelText()));
							}
						}
						ShipmentService[] masterServices = masterShipment.getShipmentServicesArray();
						ShipmentService[] sServices = s.getShipmentServicesArray();
						// When the service counts differ, one error is added and continue skips
						// the service comparison for this record. When they match, each master
						// service is checked in order, and every check breaks out, so a record
						// adds at most one service error.
						if ((masterServices != null) && (sServices != null)) {
							if (masterServices.length != sServices.length) {
								// there is some service that master does not have or s does not have...
								mergePermit.addError(Messages._MERGE_FIELD_DIFFERS_SERVICES);
								continue;
							}
							for (ShipmentService msSrv : masterServices) {
								// A master carrying DROPBOX_DELIVERY or PARCEL_SHOP adds an error
								// named after that service for every compared record.
								if (EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.DROPBOX_DELIVERY) {
									mergePermit.addError(EServiceCode.DROPBOX_DELIVERY.getLabel());
									break;
								}
								if (EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.PARCEL_SHOP) {
									mergePermit.addError(EServiceCode.PARCEL_SHOP.getLabel());
									break;
								}

								// cash on delivery payment option must not differ
								if (EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.CASH_ON_DELIVERY && s.getCashOnDeliveryPaymentOption() != cashOnDeliveryPaymentOption) {
									mergePermit.addError(Messages._MERGE_FIELD_DIFFERS_SERVICES);
									break;
								}

								// Services are matched by service code; a master service missing
								// from the record adds the services-differ error.
								boolean found = false;
								for (ShipmentService ssSrv : sServices) {
									if (msSrv.getServiceCode().equals(ssSrv.getServiceCode())) {
										// Service found
										found = true;
										break;
									}
								}
								if (!found) {
									// Service not found
									mergePermit.addError(Messages._MERGE_FIELD_DIFFERS_SERVICES);
									break;
								}
							}
						} else {
							// A null services array on either side logs the record's class and
							// returns a denied permit at once, dropping any errors collected so
							// far.
							AppUtils.getLogger().logError("[SLVSAP001] " + record.getClass().getCanonicalName(), true);
							return new ActionPermit(false);
						}
					}
				} else {
					// Any record that is not a Shipment likewise logs its class and ends
					// validation with a denied permit.
					AppUtils.getLogger().logError("[SLVSAP002] " + record.getClass().getCanonicalName(), true);
					return new ActionPermit(false);
				}
			}
			return mergePermit;
		default:
			return new ActionPermit(false);
		}
	}

	/**
	 * getRecordType and getRecordClass both report Shipment.
	 */
	@Override
	public Class<Shipment> getRecordType() {
		return Shipment.class;
	}

	@Override
	public Class<? extends AbstractRecordType> getRecordClass() {
		return Shipment.class;
	}
}
