/*
 * Shows the stored end-of-day reports in a check-box table. Its helpers are the column enum, label
 * provider, sorter, a general search filter and a command toolbar. Rows come from the session's
 * report database handler. Selection here means the check boxes, not the row highlight:
 * getSelection, selectAll and deselectAll all work on check state, and the highlight is painted
 * over. After each refresh, the most recently saved report is selected and scrolled into view.
 */
package rs.cynelin.expedit.common.gui.visual.views.reports;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ReportsListViewStandalone extends AbstractRecordListViewWithCommandToolbar<EndOfTheDayReport> {
	public static final String ID = ReportsListViewStandalone.class.getSimpleName();
	
	@Override
	protected void loadColumnLabels(List<EColumnLabel> fieldsList) {
		fieldsList.clear();
		fieldsList.add(EColumnLabelsReportsView.SELECTION);
		fieldsList.add(EColumnLabelsReportsView.NUMBER_OF_SHIPMENTS);
		fieldsList.add(EColumnLabelsReportsView.DELIVERY_STAMP);
		fieldsList.add(EColumnLabelsReportsView.PRINT_STAMP);
		fieldsList.add(EColumnLabelsReportsView.DELIVERED_TO_SERVER);
		fieldsList.add(EColumnLabelsReportsView.SERVER_CONFIRMED);
	}

	@Override
	public IContentProvider createContentProvider() {
		return new GenericContentProvider<EndOfTheDayReport>(); 
	}

	@Override
	public ColumnViewer createViewer(Composite parent) {
		// SWT.CHECK adds the per-row check box that getSelection reads.
		TableViewer viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
		// Hash lookup speeds up finding the table item for a report, as setSelection does in
		// refresh.
		viewer.setUseHashlookup(true);
		return viewer;
	}
	
	@Override
	public void createFilters() {
		// A single general search filter is registered under the default key and made active at
		// once.
		GeneralSearchFilter filter = new GeneralSearchFilter(this, getFieldsList());
		getFiltersMap().put(FILTER_DEFAULT_LABEL, filter );
		setActiveFilter(FILTER_DEFAULT_LABEL);
	}

	@Override
	public AbstractListViewSorter createSorter() {
		// Initially sorts by delivery time, newest first.
		return new ReportsListViewSorter(EColumnLabelsReportsView.DELIVERY_STAMP, ESortingOrder.DESCENDING);
	}

	@Override
	public StyledCellLabelProvider createLabelProvider() {
		return new ReportsListViewLabelProvider(getFieldsList());
	}

	@Override
	public Class<? extends AbstractRecordType> getRecordClass() {
		return EndOfTheDayReport.class;
	}
	
	@Override
	public List<EndOfTheDayReport> getInputSource() {
		return SessionDataProvider.getInstance().getDataProvider().getDBHandlerEOBD().getRecords();
	}
	
	@Override
	public boolean isApplicableType(Object object) {
		return object instanceof EndOfTheDayReport;
	}
	@Override
	public EndOfTheDayReport adaptObject(Object object) {
		// Objects that are not reports map to null instead of failing a cast.
		if(isApplicableType(object)) return (EndOfTheDayReport)object;
		return null;
	}

	@Override
	public void refresh() {
		// The base refresh runs first, so the latest saved report is already in the table before
		// the view tries to select it.
		super.refresh();
		// Last added record must be selected
		
		final EndOfTheDayReport record = SessionDataProvider.getInstance().getDataProvider().getDBHandlerEOBD().getLastSavedRecord();
		
		if(record != null) {
			// The selection is deferred to the UI thread's queue and runs after the current event
			// finishes. Any exception is logged there, because it cannot reach this caller.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The true flag scrolls the table so the selected row is visible.
						getViewer().setSelection(new StructuredSelection(record), true);
					} catch (Exception e) {
						AppUtils.getLogger().logError("ReportsListViewStandalone.refresh(): " + e.getMessage());
					}
				}
			});
		}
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
	public List<EndOfTheDayReport> getSelection() {
		List<EndOfTheDayReport> list = new ArrayList<EndOfTheDayReport>();
		
	    // Collects checked rows in their current table order, sorted and filtered. It returns an
	    // empty list when nothing is checked, however many rows are highlighted.
	    TableItem[] items = ((TableViewer)getViewer()).getTable().getItems();
        for (TableItem item : items) {
            if (item.getChecked()) {
            	list.add((EndOfTheDayReport)item.getData());
            }
        }
        
		return list;
	}

	@Override
	public Class<EndOfTheDayReport> getRecordType() {
		return EndOfTheDayReport.class;
	}
	
	@Override
	protected void loadToolbarItems() {
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();

		toolbarItemsMap.put(EToolBar.SELECT_ALL, 		new CommandToolbarItem(Messages._SELECT_ALL, Messages.ReportsListViewStandalone_2));
		toolbarItemsMap.put(EToolBar.DESELECT_ALL, 		new CommandToolbarItem(Messages._DESELECT_ALL, Messages.ReportsListViewStandalone_3));
		// Separators are stored with a null item, which marks a toolbar divider in place of a
		// command.
		toolbarItemsMap.put(EToolBar.SEPARATOR_1,		null);
		
		// The delete command appears only when the workspace is configured for one specific
		// customer; other installations never offer it.
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
			toolbarItemsMap.put(EToolBar.DELETE_SELECTED, 	new CommandToolbarItem(Messages._C_DELETE, Messages._MSG_DELETE_ALL_SELECTED_ITEMS));
		
		toolbarItemsMap.put(EToolBar.RESEND_EOBD, 		new CommandToolbarItem(Messages.ShipmentsListViewStandalone_10, Messages.ReportsListViewStandalone_6));
		toolbarItemsMap.put(EToolBar.SEPARATOR_2,		null);
		toolbarItemsMap.put(EToolBar.PRINT_SELECTED_EOBD_REPORTS, 	new CommandToolbarItem(Messages.ReportsListViewStandalone_0, Messages.ReportsListViewStandalone_4));
		toolbarItemsMap.put(EToolBar.PRINT_SELECTED_MINI_REPORTS, 	new CommandToolbarItem(Messages.ReportsListViewStandalone_1, Messages.ReportsListViewStandalone_5));
		}
	
	private void setSelectionAll(boolean selected) {
        // Changes only check states, so the highlight and the viewer's selection stay as they
        // were.
        for (TableItem item : ((TableViewer)getViewer()).getTable().getItems()) {
            item.setChecked(selected);
        }
	}
	
	@Override
	protected void createColumns() {
		super.createColumns();

		// Suppress the selection highlight, selected rows keep the table colors
		final TableViewer tblViewer = (TableViewer)getViewer();
		Table table = tblViewer.getTable();
        // The colors are captured once, when the columns are built, and reused for every erase
        // event.
        final Color foreground = table.getForeground();
        final Color background = table.getBackground();
        table.addListener(SWT.EraseItem, new Listener() {
            public void handleEvent(Event event) {
                // Clearing the SELECTED bit before the item is drawn keeps the platform from
                // painting the highlight, so selected rows keep the table's normal colors.
                if ( (event.detail & SWT.SELECTED) != 0 ) {            
                    final GC gc = event.gc;
                    gc.setForeground(foreground);
                    gc.setBackground(background);
                    event.detail &= ~SWT.SELECTED;
                }
            }
        });	       
    }

	@Override
	public ActionPermit setActionPermitParams(ActionPermit.TYPE actionType, List<? extends AbstractRecordType> records) {
		// Only DELETE has an action permit here; every other action type is denied.
		switch (actionType) {
		case DELETE: {
			ActionPermit deletePermit = new ActionPermit();
			
			// Modify when DELETE should be blocked
			deletePermit.setActionPermitted(true);
			// DELETE is always allowed, but the caller receives a confirmation question to ask
			// first.
			deletePermit.setActionQuestion(actionType, Messages.ReportsListViewStandalone_DeleteItemPermit);
			return deletePermit;
		}
			
		default: {
			return new ActionPermit(false); 
		}
		}
		
	}
}
