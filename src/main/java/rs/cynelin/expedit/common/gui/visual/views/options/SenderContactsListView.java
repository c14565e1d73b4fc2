/*
 * Shows the session's sender contacts in a check-box table, where the user picks contacts by
 * ticking rows rather than by highlighting them. The overridden factory methods supply a table
 * viewer, a regular-expression name filter, a generic content provider, and the label provider and
 * name sorter from this package. They also supply the toolbar commands and columns taken from the
 * label provider's Fields enum. getInputSource reads the contacts from the session data provider,
 * getSelection turns the ticked rows back into records, and setActionPermitParams allows only
 * deletion.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.AbstractRecordType;
import e10.SenderContact;

import java.util.ArrayList;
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
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;

public class SenderContactsListView extends AbstractRecordListViewWithCommandToolbar<SenderContact>
{
	public static final String ID = SenderContactsListView.class.getSimpleName();

	@Override
	public ColumnViewer createViewer(Composite parent)
	{
		// SWT.CHECK adds a check box to each row; those checks, read back by getSelection, decide
		// which contacts the toolbar actions act on, while row highlighting is suppressed in
		// createColumns.
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		// Hash lookup lets the viewer find a row from its element through equals and hashCode, so
		// SenderContact instances that compare equal map to a single row.
		viewer.setUseHashlookup(true);
		return viewer;
	}

	@Override
	public void createFilters()
	{
		AbstractViewFilter filter = new AbstractViewFilter()
		{
			@Override
			protected boolean match(Object element, String searchPattern)
			{
				SenderContact contact = (SenderContact) element;
				// String.matches needs the whole name to match, so the pattern "Ana" accepts "Ana"
				// but not "Ana M."; an invalid regular expression throws PatternSyntaxException
				// here.
				return contact.getName().matches(searchPattern);
            }
        };
        
        // Registering under the default label and then activating that label makes this name
        // filter the one in effect.
        getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
        setActiveFilter(FILTER_DEFAULT_LABEL);
	}

	@Override
	public IContentProvider createContentProvider()
	{
		return new GenericContentProvider<SenderContact>();
	}

	@Override
	public StyledCellLabelProvider createLabelProvider()
	{
		return new SenderContactsListViewLabelProvider(getFieldsList());
	}

	@Override
	public AbstractListViewSorter createSorter()
	{
		return new SenderContactsListViewSorter();
    }

	@Override
	protected void loadToolbarItems()
	{
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();

		toolbarItemsMap.put(EToolBar.SELECT_ALL, new CommandToolbarItem(Messages._SELECT_ALL, Messages._SELECT_ALL));
		toolbarItemsMap.put(EToolBar.DESELECT_ALL, new CommandToolbarItem(Messages._NONE, Messages._DESELECT_ALL));
		
		// The separator entry carries no command item, so its value is null.
		toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
		
		toolbarItemsMap.put(EToolBar.SET_DEFAULT_SENDER_CONTACT, new CommandToolbarItem(Messages._DEFAULT_ABBR, Messages._LBL_MARK_SELECTED_ITEM_AS_DEFAULT));
		toolbarItemsMap.put(EToolBar.ADD_ITEM_WITH_TEXTFLD_SENDER_CONTACT, new CommandToolbarItem(Messages.MerchandiseTypesListView_6, Messages._LBL_ADD_NEW_LIST_ITEM));
		toolbarItemsMap.put(EToolBar.DELETE_SELECTED, new CommandToolbarItem(Messages._C_DELETE, Messages._MSG_DELETE_ALL_SELECTED_ITEMS));
    }

	@Override
	protected void loadColumnLabels(List<EColumnLabel> fieldsList)
	{
		// Columns are added in enum order, and the label provider maps a column index to a field,
		// so this order must match Fields.values().
		for (SenderContactsListViewLabelProvider.Fields fld : SenderContactsListViewLabelProvider.Fields.values())
		{
			fieldsList.add(fld);
		}
	}

	@Override
	protected void createColumns()
	{
		super.createColumns();

		final TableViewer viewer = (TableViewer) getViewer();
		Table table = viewer.getTable();
		// The colours are captured once here, so later changes to the table's colours are not seen
		// by the listener.
		final Color foreground = table.getForeground();
		final Color background = table.getBackground();

		// paint selected rows with the normal table colours
		table.addListener(SWT.EraseItem, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Clearing the SELECTED bit stops SWT from drawing the selection highlight, and
				// the normal colours set on the GC are used instead, leaving only the check box to
				// show what is chosen.
				if ((event.detail & SWT.SELECTED) != 0)
				{
					GC gc = event.gc;
					gc.setForeground(foreground);
					gc.setBackground(background);
					event.detail &= ~SWT.SELECTED;
				}
			}
		});
	}

	@Override
	public boolean isApplicableType(Object object)
	{
		return object instanceof SenderContact;
	}

	@Override
	public SenderContact adaptObject(Object object)
	{
		// Anything that is not a SenderContact, including null, gives null.
		if (object instanceof SenderContact)
			return (SenderContact) object;
		
		return null;
	}

	@Override
	public List<SenderContact> getInputSource()
	{
		return SessionDataProvider.getInstance().getDataProvider().getSenderContacts();
	}

	@Override
	public void selectAll()
	{
		setSelectionAll(true);
	}

	@Override
	public void deselectAll()
	{
		setSelectionAll(false);
	}

	@Override
	public List<SenderContact> getSelection()
	{
		List<SenderContact> list = new ArrayList<SenderContact>();
		
		TableViewer viewer = (TableViewer) getViewer();
		Table table = viewer.getTable();
		// Only checked rows whose item data is set are returned, in table order; an empty table
		// gives an empty list.
		for (TableItem item : table.getItems())
		{
			if (item.getChecked())
			{
				SenderContact contact = (SenderContact) item.getData();
				if (contact != null)
					list.add(contact);
			}
		}
		
		return list;
	}
	
	/**
	 * Only rows currently present as table items are checked or unchecked.
	 */
	private void setSelectionAll(boolean selected)
	{
		TableViewer viewer = (TableViewer) getViewer();
		Table table = viewer.getTable();
		for (TableItem item : table.getItems())
		{
			item.setChecked(selected);
		}
	}
	
	@Override
	public Class<SenderContact> getRecordType()
	{
		return SenderContact.class;
	}

	@Override
	public Class<? extends AbstractRecordType> getRecordClass()
	{
		return SenderContact.class;
	}

	@Override
	public ActionPermit setActionPermitParams(ActionPermit.TYPE actionType, List<? extends AbstractRecordType> records)
	{
		// Only DELETE is allowed, with a confirmation question attached; every other action type
		// gets a permit constructed with false.
		switch (actionType)
		{
			case DELETE:
				ActionPermit deletePermit = new ActionPermit();
				deletePermit.setActionPermitted(true);
				deletePermit.setActionQuestion(actionType, Messages.SenderContactsListView_DeleteSelected);
				return deletePermit;		

			default:
				return new ActionPermit(false);
		}
    }
}
