/*
 * Shows the session's shipments in a checkbox tree for scanning and sticker printing. When the
 * default search filter narrows the list to exactly one shipment, that shipment becomes the only
 * checked row and is printed at once through the print handler. The search text is then cleared
 * and focus goes back to the search box, ready for the next scan. That filter is installed for
 * only one customer configuration. The view's selection is the set of checked rows, and the status
 * bar's print-sheet counter reads it on each selection change and each time the view gets focus.
 * Columns and status bar fields depend on the configured customer, and one toolbar item depends on
 * debug mode.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.AbstractRecordType;
import e10.Packet;
import e10.Shipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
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
import rs.cynelin.expedit.common.gui.handlers.client.PrintSelectedShipmentsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.StickerTemplateDescriptor;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.perspectives.ShipmentPerspective;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.common.gui.visual.widgets.DropdownSelectionListenerStickersFormatSelection;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditCheckTreeViewer;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.ImagesProvider;

public class ShipmentsListViewScanAndPrint extends AbstractRecordListViewWithCommandToolbar<Shipment> {
	
	/**
	 * Registered identifier of the view, equal to the class's simple name.
	 */
	public final static String ID = ShipmentsListViewScanAndPrint.class.getSimpleName();
	
	@Override
	public void selectAll() {
		((ExpeditCheckTreeViewer<Shipment>)getViewer()).selectAll();
	}
	
	@Override
	public void deselectAll() {
		((ExpeditCheckTreeViewer<Shipment>)getViewer()).deselectAll();
	}

	@Override
	public List<Shipment> getSelection() {
		// Selection here means the checked rows rather than the highlighted ones, so callers of
		// getSelection act on the checkboxes.
		return ((ExpeditCheckTreeViewer<Shipment>)getViewer()).getCheckedItems();
	}
	
	/**
	 * Collects every shipment in the viewer input whose printed flag is false and checks them. All
	 * three flags passed to setItemsState are true, and the last one is labelled bMixed.
	 */
	public void selectNonPrinted() {
		final ExpeditCheckTreeViewer<Shipment> viewer = ((ExpeditCheckTreeViewer<Shipment>)getViewer());
		final List<Shipment> records = (List<Shipment>) viewer.getInput();
		
		List<Shipment> listSelected = new ArrayList<Shipment>();
		for(Shipment sh : records) {
			boolean selected = !sh.getPrinted();
			if(selected) { listSelected.add(sh); }
		}
		viewer.setItemsState(listSelected, true, true, true /*bMixed*/);
	}

	@Override
	public ColumnViewer createViewer(Composite parent) {
		ExpeditCheckTreeViewer<Shipment> viewer = new ExpeditCheckTreeViewer<Shipment>(parent, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
			public void onSelectionChanged() {
				updateStatusLineContribution();
			}

			// Runs after the filter changes and turns a search that matches exactly one shipment
			// into a print of that shipment.
			public void onFilterEvent() {
				Map<String, AbstractViewFilter> map = getFiltersMap();
				AbstractViewFilter filter = map.get(FILTER_DEFAULT_LABEL);
				
				// Acts only on non-blank search text. Clearing the text at the end therefore lets
				// the filter fire again without starting a second print. If there is no default
				// filter, nothing happens at all.
				if(filter!=null && filter.getSearchText(true).trim().length()>0) {
					
					// Filters the full session shipment list from getInputSource, not the viewer's
					// current input. For example, a scanned reference that matches two shipments
					// yields length 2, so nothing is printed, but focus still returns to the
					// search field.
					Object[] filteredChildren = getFilteredChildren(getInputSource());
					if(filteredChildren!=null && filteredChildren.length==1 && filteredChildren[0] instanceof Shipment) {
						List<Shipment> listSelected = new ArrayList<Shipment>();
						Shipment s = (Shipment) filteredChildren[0];
						listSelected.add(s);

						ExpeditCheckTreeViewer<Shipment> viewer = ((ExpeditCheckTreeViewer<Shipment>)getViewer());
						// Clears all checks first, so the scanned shipment is the only checked row
						// when the handler runs.
						viewer.deselectAll();
						viewer.setItemsState(listSelected, true, true, false /*bMixed*/);
						
						//HANDLE PRINTING NEXT SHIPMENT
						PrintSelectedShipmentsHandler handler;
						try {
							// The handler is created with its additional checks turned off and
							// executed with no event.
							handler = new PrintSelectedShipmentsHandler(false /*bPerformAdditionalChecks*/);
							handler.execute(null);
							// The search text is cleared only after a successful execution. On
							// ExecutionException the message is logged and the text stays in the
							// box.
							filter.setSearchText("");
						} catch (ExecutionException e) {
							AppUtils.getLogger().logError(e.getMessage(), true);
						}


					}
					
					//focus back on filter box
					try {
						// Any exception from refocusing is swallowed, so a focus failure never
						// interrupts the scan loop.
						focusOnSearchField(true);
					} catch (Exception e) {
					} 
				}
			}

			
		};
		// Turns on hash-based element lookup in the viewer.
		viewer.setUseHashlookup(true);
		return viewer;
	}

	@Override
	public void createFilters() {
		// The reference search filter exists only for this customer. Without it, getFiltersMap has
		// no default entry and onFilterEvent does nothing.
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
			List<EColumnLabel> referencesList = new ArrayList<EColumnLabel>(); 
			referencesList.add(EColumnLabelsShipment.REFERENCE_1);
			referencesList.add(EColumnLabelsShipment.REFERENCE_2);
			referencesList.add(EColumnLabelsShipment.REFERENCE_3);
			AbstractViewFilter filter = new GeneralSearchFilter(this, referencesList);
			getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
			setActiveFilter(FILTER_DEFAULT_LABEL);
		}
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
		// The initial sort is by full date-time, newest first.
		return new ShipmentListViewSorter(EColumnLabelsShipment.DATETIME_FULL, ESortingOrder.DESCENDING);
	}

	@Override
	protected void loadToolbarItems() {
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.SELECT_UNPRINTED, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_4, Messages.ShipmentsListViewStandalone_5));

		// Select-all is offered only in debug mode. Deselect-all and select-unprinted are always
		// present.
		if(AppConfiguration.getInstance().isDebugMode()) {  //DEBUG
			toolbarItemsMap.put(EToolBar.SELECT_ALL, new CommandToolbarItem(Messages._ALL, Messages.ShipmentsListViewStandalone_1));
		}
		toolbarItemsMap.put(EToolBar.DESELECT_ALL, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_2, Messages.ShipmentsListViewStandalone_3));
		// The separator key is stored with a null item.
		toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
		toolbarItemsMap.put(EToolBar.PRINT_SELECTED, new CommandToolbarItem(Messages.ShipmentsListViewStandalone_8, Messages.ShipmentsListViewStandalone_9));
	}

	@Override
	protected ToolItem addCustomToolbarContributions(EToolBar customKey, ToolBar toolBar) {
		// Only CUSTOM_1 creates a tool item; every other key returns null.
		switch(customKey) {
			case CUSTOM_1:
					// A drop-down item whose listener chooses the sticker format. Its text and
					// image are set later in setFocus.
					ToolItem sp = new ToolItem(toolBar, SWT.DROP_DOWN | SWT.BORDER);
					DropdownSelectionListenerStickersFormatSelection listener = new DropdownSelectionListenerStickersFormatSelection(sp);
					sp.addSelectionListener(listener);
					sp.setToolTipText(Messages.OptionsEditorView_10);
					return sp;
		}
		return null;
	}

	@Override
	public List<EStatusBarField> setStatusBarFields() {
		//status bar fields including additional printsheets info
		List<EStatusBarField> fields = new ArrayList<EStatusBarField>();
		fields.add(EStatusBarField.SHIPMENT_PRINTSHEETS_INFO_SELECTION);
		fields.add(EStatusBarField.SHIPMENT_PRINTSHEETS_INFO_TOTAL);
		fields.add(EStatusBarField.TRKSERIE_INFO);
		fields.add(EStatusBarField.EMAIL_SETTINGS_INFO);
		
		// The cutoff-time and internet-connection fields are added only for this customer, after
		// the four common fields.
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA )) {
			fields.add(EStatusBarField.STATUS_INFO_CUTOFF_TIME);
			fields.add(EStatusBarField.STATUS_INFO_INTERNET_CONNECTION);
		}
		
		return fields;
	}
	
	@Override
	public void setFocus() {
		super.setFocus();

		// When no printer is available, the print button is disabled. This method never enables it
		// again.
		if(!SessionDataProvider.getInstance().hasPrintersAvailable()) {
			getToolbarItemsMap().get(EToolBar.PRINT_SELECTED).setEnabled(false);
		}
		
		//Update Toolbar item
		EPrintStickersFormat defaultFormat = DropdownSelectionListenerStickersFormatSelection.getActivePrintStickersFormat();
		// Null-checked because the custom item may not have been created.
		ToolItem customItem = getToolbarItemsMap().get(EToolBar.CUSTOM_1);
		if(customItem!=null) {
			// The label and icon are refreshed from the currently active sticker format each time
			// the view gains focus.
			customItem.setText(defaultFormat.getShortLabelText());
			customItem.setImage(ImagesProvider.getImage(StickerTemplateDescriptor.getInstance().getImage(defaultFormat)));
		}
		
		// Refreshes the print-sheet counter so it matches the current checks whenever the view is
		// shown.
		updateStatusLineContribution();
		
		focusOnSearchField(true);
	}
	
	/**
	 * Finds the status-line item whose id matches the selection print-sheets field and updates it
	 * from the checked shipments. update(true) then forces the status line to redraw.
	 */
	private void updateStatusLineContribution() {
		IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
		IContributionItem[] items = statusLineManager.getItems();
		for (IContributionItem item : items) {
			if(EStatusBarField.SHIPMENT_PRINTSHEETS_INFO_SELECTION.getFieldName().equals(item.getId())) {
				GUIUtils.updateStatusBarPrintSheetsSelectionInfo((StatusLineContributionItem)item, getSelection());
			}
			
		}
		statusLineManager.update(true);
	}

	
	@Override
	protected void loadColumnLabels(List<EColumnLabel> fieldsList) {
		// The list is cleared first, so calling this again rebuilds the columns instead of adding
		// duplicates.
		fieldsList.clear();
		switch(AppConfiguration.getInstance().getCustomer()) {
			case CITY_EXPRESS_SERBIA:
				fieldsList.add(EColumnLabelsShipment.SELECTION);
				fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
				fieldsList.add(EColumnLabelsShipment.DATETIME_FULL);
				fieldsList.add(EColumnLabelsShipment.NUMBER_OF_PARCELS);
				fieldsList.add(EColumnLabelsShipment.BILLING_UNIT_ABBR);
				fieldsList.add(EColumnLabelsShipment.BILLING_VALUE);
				fieldsList.add(EColumnLabelsShipment.MERCHANDISE_TYPE);
				// The vehicle column appears only when the user profile enables vehicle selection.
				if(DataProvider.getInstance().getUserProfile().getFeatureVehicleSelection()) { fieldsList.add(EColumnLabelsShipment.VEHICLE_ID); }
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
			// Every other customer sees only the selection column.
			default:
				fieldsList.add(EColumnLabelsShipment.SELECTION);
				break;
		}
	}
	

	@Override
	protected void createColumns() {
		final TreeViewer viewer = ((TreeViewer)getViewer());
		
		// Creates one tree column per field, in list order. Each column takes its header, width,
		// resizability and movability from the field.
		for(final EColumnLabel field : getFieldsList()) {
			TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, SWT.NONE);
			final TreeColumn column = viewerColumn.getColumn();
			column.setText(field.getLabelText());
			column.setWidth(field.getWidth());
			column.setResizable(field.isResizable());
			column.setMoveable(field.isMoveable());
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The sorter column is set before the refresh, so the refresh sorts by the
					// clicked field.
					getSorter().setColumn(field);
					Tree tree = viewer.getTree();
					int dir = viewer.getTree().getSortDirection();
					// Clicking the current sort column flips its direction. Clicking a different
					// column starts at DOWN. For example, the first click on a column gives DOWN
					// and a second click on it gives UP.
					if(tree.getSortColumn() == column) {
						dir = (dir == SWT.UP) ? SWT.DOWN : SWT.UP;
					} else {
						dir = SWT.DOWN;
					}
					viewer.getTree().setSortDirection(dir);
					tree.setSortColumn(column);					
					viewer.refresh();
				}
			});
		}

		final Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		MenuManager popupMenu = getPopupMenuManager();
		// getPopupMenuManager returns null in this class, so no context menu is attached.
		if(popupMenu!=null) {
			Menu menu = popupMenu.createContextMenu(tree);
			tree.setMenu(menu);
		}
		
		
		tree.addListener (SWT.Selection, new Listener() {
			public void handleEvent (Event event) {
			   // Reacts only to checkbox toggles, not to plain row selection.
			   if (event.detail == SWT.CHECK) {
			      handleItemChecked ((TreeItem)(Object)event.item);
			   }
			}
		});		
		
		// A double-click opens the shipment perspective through the shared listener, with an empty
		// second argument.
		viewer.addDoubleClickListener(new AbstractRecordListViewWithCommandToolbar.DoubleClickListener(ShipmentPerspective.ID, ""));
	}
	
	@Override
	protected MenuManager getPopupMenuManager() {
		return null;
	}

	@Override
	protected void setInitialSelection() {
	}
	
	/**
	 * Keeps parents and children in step. Checking a top-level row copies its state to its direct
	 * children. Toggling a child sets it back to its parent's state, so children cannot differ
	 * from their parent. For example, clicking a packet under an unchecked shipment leaves the
	 * packet unchecked.
	 */
	protected void handleItemChecked (TreeItem item) {
	   TreeItem parentItem = item.getParentItem();
	   if(parentItem == null) {
	      TreeItem [] childItems = item.getItems();
	      for(TreeItem child:childItems){
	         child.setChecked(item.getChecked());
	      }
	      return;
	   }
	   item.setChecked(parentItem.getChecked());
	}

	@Override
	public boolean isApplicableType(Object object) {
		// Packets count as applicable, but adaptObject turns only shipments into records and
		// returns null for a packet.
		if((object instanceof Shipment) || (object instanceof Packet)) {
			return true;
		}
		return false;
	}

	@Override
	public Shipment adaptObject(Object object) {
		if(object instanceof Shipment) {
			return (Shipment)object;
		}
		return null;
	}

	@Override
	public List<Shipment> getInputSource() {
		// The list is read fresh from the session data provider on each call.
		return SessionDataProvider.getInstance().getDataProvider().getShipments(); 
	}

	@Override
	public ActionPermit setActionPermitParams(ActionPermit.TYPE actionType, List<? extends AbstractRecordType> records) {
		// Returns a permit built with false, whatever the action type or records.
		return new ActionPermit(false);
	}

	@Override
	public Class<Shipment> getRecordType() {
		return Shipment.class;
	}

	@Override
	public Class<? extends AbstractRecordType> getRecordClass() {
		return Shipment.class;
	}

}
