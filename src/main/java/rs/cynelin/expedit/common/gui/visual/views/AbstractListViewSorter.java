package rs.cynelin.expedit.common.gui.visual.views;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import rs.cynelin.expedit.common.gui.types.ESortingOrder;

/**
 * Sorter of a list view by one column. Choosing the same column again reverses the order; a newly chosen column
 * starts descending, as the column headers show it.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractListViewSorter extends ViewerSorter {

	private EColumnLabel m_propertyIndex;
	private ESortingOrder m_order;

	public AbstractListViewSorter(final EColumnLabel defaultPropertyIndex) {
		this(defaultPropertyIndex, ESortingOrder.ASCENDING);
	}

	public AbstractListViewSorter(final EColumnLabel defaultPropertyIndex, final ESortingOrder order) {
		m_propertyIndex = defaultPropertyIndex;
		m_order = order;
	}

	/** @return the ascending order of the two elements by the column {@link #getPropertyIndex()} */
	public abstract int doCompare(Object e1, Object e2);

	public EColumnLabel getPropertyIndex() {
		return m_propertyIndex;
	}

	public void setColumn(final EColumnLabel column) {
		if (column == m_propertyIndex) {
			m_order = m_order == ESortingOrder.ASCENDING ? ESortingOrder.DESCENDING : ESortingOrder.ASCENDING;
		} else {
			m_propertyIndex = column;
			m_order = ESortingOrder.DESCENDING;
		}
	}

	@Override
	public int compare(final Viewer viewer, final Object e1, final Object e2) {
		final int rc = doCompare(e1, e2);
		return m_order == ESortingOrder.DESCENDING ? -rc : rc;
	}
}
