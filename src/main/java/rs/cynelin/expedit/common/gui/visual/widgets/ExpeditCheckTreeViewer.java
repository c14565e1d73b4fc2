/*
 * Shows records in a checkable tree and manages check marks on the top-level items and their
 * direct children only. Expanding an item copies its check state to its children. refresh restores
 * top-level check states by UID. Bulk check operations and post-selection changes call
 * onSelectionChanged, and refresh calls onFilterEvent. Both are empty hooks for subclasses.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.AbstractRecordType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class ExpeditCheckTreeViewer<T extends AbstractRecordType> extends TreeViewer
{
	public ExpeditCheckTreeViewer(Composite parent, int style)
	{
		super(parent, style);

		addTreeListener(new ITreeViewerListener()
		{
			@Override
			public void treeExpanded(TreeExpansionEvent event)
			{
				TreeViewer treeViewer = (TreeViewer) event.getTreeViewer();
				treeViewer.getSelection();

				// Only the direct children of the expanded item take its check state; deeper
				// levels are left unchanged.
				Widget item = findItem(event.getElement());

				if (item instanceof TreeItem && !item.isDisposed())
				{
					TreeItem tableItem = (TreeItem) item;
					for (TreeItem treeItem : tableItem.getItems())
					{
						if (!treeItem.isDisposed())
						{
							boolean checked = tableItem.getChecked();
							treeItem.setChecked(checked);
						}
					}
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event)
			{
				// not used
			}
		});

		addPostSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				onSelectionChanged();
			}
		});
	}

	/**
	 * Hook, empty here, called after post-selection changes, setItemsState and setSelectionAll.
	 */
	public void onSelectionChanged()
	{
		// override to be implemented
	}

	/**
	 * Hook, empty here, called at the end of each refresh.
	 */
	public void onFilterEvent()
	{
		// override to be implemented
	}

	@Override
	protected void inputChanged(Object input, Object oldInput)
	{
		super.inputChanged(input, oldInput);
		for (TreeItem item : getTree().getItems())
		{
			if (!item.isDisposed())
			{
				// On new input, top-level items without children start checked and those with
				// children start unchecked.
				item.setChecked(item.getItemCount() == 0);
			}
		}
	}

	@Override
	public void refresh()
	{
		// Holds the UIDs of the top-level items that are checked before the refresh.
		List<Integer> selectedRecords = new ArrayList<Integer>();
		for (TreeItem item : getTree().getItems())
		{
			if (!item.isDisposed() && item.getChecked())
			{
				AbstractRecordType record = (AbstractRecordType) item.getData();
				Integer value = new Integer(record.getUID());
				selectedRecords.add(value);
			}
		}

		super.refresh();

		for (TreeItem item : getTree().getItems())
		{
			if (!item.isDisposed())
			{
				AbstractRecordType record = (AbstractRecordType) item.getData();
				Integer value = new Integer(record.getUID());
				// remove returns whether the UID was present and drops one copy of it. For
				// example, with saved UIDs [7, 9], the item with UID 9 is checked and the item
				// with UID 8 is unchecked.
				boolean selected = selectedRecords.remove(value);
				item.setChecked(selected);
				// Children take the restored state of their parent, not their own earlier state.
				for (TreeItem treeItem : item.getItems())
				{
					if (!treeItem.isDisposed())
					{
						treeItem.setChecked(selected);
					}
				}
			}
		}

		onFilterEvent();
	}

	/**
	 * Returns only checked top-level items; checked children are not included.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getCheckedItems()
	{
		// now add all checked nodes
		List<T> list = new ArrayList<T>();
		for (TreeItem item : getTree().getItems())
		{
			if (!item.isDisposed() && item.getChecked())
			{
				list.add((T) item.getData());
			}
		}
		return list;
	}

	/**
	 * Sets listed items to checked and, if inverseSelectionOnOtherRecords is true, sets the rest
	 * to the opposite state. applyToChildren extends each change to direct children. The list's
	 * contains relies on the records' own equals, not on UIDs.
	 */
	public void setItemsState(List<T> records, boolean checked, boolean applyToChildren,
					boolean inverseSelectionOnOtherRecords)
	{
		for (TreeItem item : getTree().getItems())
		{
			if (!item.isDisposed())
			{
				Object data = item.getData();
				boolean contained = records.contains(data);
				if (contained)
				{
					item.setChecked(checked);
					if (applyToChildren)
					{
						for (TreeItem child : item.getItems())
						{
							if (!child.isDisposed())
							{
								child.setChecked(checked);
							}
						}
					}
				}
				else
				{
					if (inverseSelectionOnOtherRecords)
					{
						item.setChecked(!checked);
						if (applyToChildren)
						{
							for (TreeItem child : item.getItems())
							{
								if (!child.isDisposed())
								{
									child.setChecked(!checked);
								}
							}
						}
					}
				}
			}
		}
		onSelectionChanged();
	}

	public void selectAll()
	{
		setSelectionAll(true);
	}

	public void deselectAll()
	{
		setSelectionAll(false);
	}

	/**
	 * Sets all top-level items and their direct children to the same state, then notifies
	 * onSelectionChanged.
	 */
	private void setSelectionAll(boolean selected)
	{
		for (TreeItem item : getTree().getItems())
		{
			if (!item.isDisposed())
			{
				item.setChecked(selected);
				for (TreeItem treeItem : item.getItems())
				{
					if (!treeItem.isDisposed())
					{
						treeItem.setChecked(selected);
					}
				}
			}
		}
		onSelectionChanged();
	}
}
