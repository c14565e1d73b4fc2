/*
 * Shows AbstractRecordType records in a checkable table and keeps m_selectionListener's selection
 * in line with the row check marks. getCheckedItems reads that listener, not the widgets. Records
 * are matched by UID through m_comparer and hash lookup, so findItem still finds a row after
 * refresh has recreated its record object. refresh saves each row's check state, refreshes, clears
 * every check, then restores the saved states and re-adds checked records to the listener. Key
 * listeners send Tab, and Enter when the user profile enables it, to the next control, with extra
 * steps when focus lands on a TabFolder.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.AbstractRecordType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.ExpeditCheckTableViewerSelectionListener;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;

@SuppressWarnings("rawtypes")
public class ExpeditCheckTableViewer<T extends AbstractRecordType> extends TableViewer
{
	private final ExpeditCheckTableViewerSelectionListener<T> m_selectionListener = new ExpeditCheckTableViewerSelectionListener<T>();
	/**
	 * Records are equal when their UIDs are equal; any other fields are ignored. The hash is the
	 * UID when it is positive, otherwise the object's own hash. For example, two separate record
	 * objects with UID 42 both hash to 42 and compare equal.
	 */
	private IElementComparer m_comparer = new IElementComparer()
	{
		@Override
		public int hashCode(Object element)
		{
			if (element instanceof AbstractRecordType)
			{
				int uid = ((AbstractRecordType) element).getUID();
				return uid > 0 ? uid : element.hashCode();
			}

			return element.hashCode();
		}

		@Override
		public boolean equals(Object first, Object second)
		{
			// Null on either side is never equal, even when both are null.
			if (first == null || second == null)
			{
				return false;
			}

			if (first instanceof AbstractRecordType && second instanceof AbstractRecordType)
			{
				if (((AbstractRecordType) first).getUID() == ((AbstractRecordType) second).getUID())
				{
					return true;
				}
				return false;
			}

			// Mixed or non-record elements fall back to their own equals.
			return first.equals(second);
		}
	};

	public ExpeditCheckTableViewer(Composite parent, int style)
	{
		super(parent, style);
		// With hash lookup on, findItem uses getComparer, so rows are located by UID.
		setUseHashlookup(true);
		getControl().addKeyListener(m_tabTraversalBehaviorControlKeyListener);
		getControl().addFocusListener(m_highlightControlFocusListener);
		getControl().addKeyListener(m_enterTraversalBehaviorControlKeyListener);
		// Raw SWT.Selection events from the table also reach m_selectionListener, alongside the
		// addToSelection and unselectAll calls made in this class.
		getControl().addListener(SWT.Selection, m_selectionListener);
	}

	/**
	 * Always returns m_comparer, ignoring any comparer given through setComparer.
	 */
	@Override
	public IElementComparer getComparer()
	{
		return m_comparer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh()
	{
		// This HashMap uses the records' own equals and hashCode, not m_comparer.
		Map<T, Boolean> map = new HashMap<T, Boolean>();
		// The input must be a List of T, or this unchecked cast fails.
		List<T> records = (List<T>) getInput();
		if (records == null)
		{
			super.refresh();
			return;
		}

		for (Object object : records.toArray())
		{
			T record = (T) object;
			Widget item = findItem(record);
			// Records without a live row are not added to the map, so they come back unchecked.
			if (item == null || item.isDisposed())
			{
				continue;
			}

			if (item instanceof TableItem)
			{
				TableItem tableItem = (TableItem) item;
				map.put(record, tableItem.getChecked());
			}
		}

		super.refresh();

		// Every row is unchecked first, so rows added by the refresh start unchecked and only
		// saved states are set again.
		for (TableItem item : getTable().getItems())
		{
			if (!item.isDisposed())
			{
				item.setChecked(false);
			}
		}

		// restore selection
		m_selectionListener.unselectAll();

		for (T record : map.keySet())
		{
			// The key is the pre-refresh record object, and the UID-based lookup finds the row
			// even if the input now holds a different object with that UID.
			Widget item = findItem(record);
			if (item == null || item.isDisposed())
			{
				continue;
			}
			if (item instanceof TableItem)
			{
				TableItem tableItem = (TableItem) item;
				boolean checked = map.get(record);
				tableItem.setChecked(checked);
				if (checked)
				{
					// Only checked records go back into the listener, so its selection matches the
					// checked rows.
					m_selectionListener.addToSelection(record);
				}
			}
		}
	}

	/**
	 * Replaces the check state: all rows are cleared, then rows for the given records are checked
	 * and added to the listener. Records without a live row are skipped.
	 */
	@SuppressWarnings("unchecked")
	public void selectItems(List<T> records)
	{
		setSelectionAll(false);
		for (Object object : records.toArray())
		{
			T record = (T) object;
			Widget item = findItem(record);
			if (item == null || item.isDisposed())
			{
				continue;
			}

			if (item instanceof TableItem)
			{
				TableItem tableItem = (TableItem) item;
				tableItem.setChecked(true);
				m_selectionListener.addToSelection(record);
			}
		}
	}

	public List<T> getCheckedItems()
	{
		List<T> list = new ArrayList<T>();
		// The result is a new list filled from the listener's selection.
		list.addAll(m_selectionListener.getSelection());
		return list;
	}

	public void selectAll()
	{
		setSelectionAll(true);
	}

	public void deselectAll()
	{
		setSelectionAll(false);
	}

	@SuppressWarnings("unchecked")
	private void setSelectionAll(boolean selected)
	{
		// Only a clear empties the listener. Checking all adds each row's data without first
		// emptying it.
		if (selected == false)
		{
			m_selectionListener.unselectAll();
		}
		for (TableItem item : getTable().getItems())
		{
			if (!item.isDisposed())
			{
				item.setChecked(selected);
				if (selected)
				{
					m_selectionListener.addToSelection((T) item.getData());
				}
			}
		}
	}

	/**
	 * On focus loss the control's background highlight is turned off.
	 */
	private final FocusListener m_highlightControlFocusListener = new FocusListener()
	{
		@Override
		public void focusLost(FocusEvent e)
		{
			GUIUtils.setControlBackgroundHighlight(((Control) e.widget), false);
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			if (!SessionDataProvider.getInstance().isUserLoggedIn())
			{
				return;
			}
		}
	};

	private final KeyListener m_tabTraversalBehaviorControlKeyListener = new KeyListener()
	{
		@Override
		public void keyReleased(KeyEvent e)
		{
			// nop
		}

		@Override
		public void keyPressed(KeyEvent e)
		{
			if (e.keyCode == SWT.TAB)
			{
				// Cancelling the key stops the table from handling Tab itself, and focus moves to
				// the next control instead.
				e.doit = false;
				((Control) e.widget).traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
	};

	private final KeyListener m_enterTraversalBehaviorControlKeyListener = new KeyListener()
	{
		@Override
		public void keyReleased(KeyEvent e)
		{
			// nop
		}

		@Override
		public void keyPressed(KeyEvent e)
		{
			// Does nothing until a user is logged in, because the Enter setting is read from that
			// user's profile.
			if (!SessionDataProvider.getInstance().isUserLoggedIn())
			{
				return;
			}
			if (SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile()
							.getEditorsUseEnterBtnAsTab())
			{
				// Enter arrives as a carriage return character.
				if (e.character == '\r')
				{
					e.doit = false;
					Control control = (Control) e.widget;
					control.traverse(SWT.TRAVERSE_TAB_NEXT);
					// this is the control to which the focus was passed
					Control focusControl = e.display.getFocusControl();
					if (focusControl instanceof TabFolder)
					{
						IWorkbenchPart part = PartManager.getInstance().getActivePart();
						if (part != null && part instanceof AbstractEditorView)
						{
							// If the active editor view turns tab folder traversal off, focus
							// skips past the folder instead of entering its next page.
							if (!((AbstractEditorView) part).isTabFolderTraversalEnabled())
							{
								// go to the next widget after the tab folder
								focusControl.traverse(SWT.TRAVERSE_TAB_NEXT);
								return;
							}
						}
						// switch to the next page of the tab folder, then move into it
						focusControl.traverse(SWT.TRAVERSE_PAGE_NEXT);
						// After switching pages, this step moves focus into the new page.
						focusControl.traverse(SWT.TRAVERSE_TAB_NEXT);
					}
				}
			}
		}
	};
}
