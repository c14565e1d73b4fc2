/*
 * Virtual TableViewer for AbstractRecordType records that matches rows by UID. refresh schedules a
 * UIJob that sets the input to the owning view's input source, or to the subset passing the view's
 * active filter when that filter has search text. The job then clears the table selection.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.AbstractRecordType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;

public class ExpeditLazyTableViewer<T extends AbstractRecordType> extends TableViewer
{
	/**
	 * Same rule as in the check table: equal UIDs mean equal records, and a positive UID is used
	 * as the hash.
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

			return first.equals(second);
		}
	};
	private final AbstractRecordListView<T> m_viewPart;

	public ExpeditLazyTableViewer(Composite parent, int style, AbstractRecordListView<T> viewPart)
	{
		// SWT.VIRTUAL is always added to the caller's style, so rows are created only as needed.
		super(parent, style | SWT.VIRTUAL);
		m_viewPart = viewPart;
		setUseHashlookup(true);
	}

	@Override
	public IElementComparer getComparer()
	{
		return m_comparer;
	}

	@Override
	public void refresh()
	{
		final ExpeditLazyTableViewer<T> viewer = this;
		// The job runs later on the UI thread, while super.refresh below runs right away on the
		// current input.
		UIJob job = new UIJob("")
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				// check if the text filter is active
				AbstractViewFilter activeFilter = m_viewPart.getActiveFilter();
				String searchText = activeFilter == null ? null : activeFilter.getSearchText(true).toLowerCase();

				// No active filter, or only whitespace as search text, shows the full input source
				// unfiltered.
				if (searchText == null || searchText.trim().length() == 0)
				{
					setInput(m_viewPart.getInputSource());
				}
				else
				{
					// The viewer is passed both as the viewer and as the parent element, and each
					// result is turned back into a T by the view's adaptObject.
					Object[] objects = activeFilter.filter(viewer, viewer, m_viewPart.getInputSource().toArray());
					List<T> filteredList = new ArrayList<T>();
					for (Object o : objects)
					{
						T t = m_viewPart.adaptObject(o);
						filteredList.add(t);
					}
					setInput(filteredList);
				}
				// Any table selection is cleared once the new input is set.
				getTable().deselectAll();
				return Status.OK_STATUS;
			}
		};
		// Long-running priority, and the job is marked as neither a user job nor a system job.
		job.setPriority(Job.LONG);
		job.setUser(false);
		job.setSystem(false);
		job.schedule();
		super.refresh();
	}
}
