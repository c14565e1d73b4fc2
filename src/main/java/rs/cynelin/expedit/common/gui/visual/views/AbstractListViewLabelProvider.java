package rs.cynelin.expedit.common.gui.visual.views;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;

/**
 * Label provider of a list view: each column index maps to an {@link EColumnLabel}, whose text and image the subclass
 * gives for an element. While a search is on, cells of the columns it searches show the hits.
 *
 * @param <T> type of the listed records
 */
public abstract class AbstractListViewLabelProvider<T> extends StyledCellLabelProvider implements IExpeditLabelProvider {

	/** @return the column shown at that index, or null for none */
	protected abstract EColumnLabel getEnumIndex(int columnIndex);

	protected abstract String setCellText(T element, EColumnLabel column);

	protected abstract Image setCellImage(T element, EColumnLabel column);

	@Override
	public void update(final ViewerCell cell) {
		final EColumnLabel column = getEnumIndex(cell.getColumnIndex());
		if (column == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		final T element = (T) cell.getElement();
		final String text = setCellText(element, column);
		cell.setText(text == null ? "" : text); //$NON-NLS-1$
		cell.setImage(setCellImage(element, column));
		if (isSearchedColumn(column)) {
			GUIUtils.applyFilteringStyle(cell);
		} else {
			cell.setStyleRanges(null);
		}
		super.update(cell);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getCellText(final Object element, final EColumnLabel column) {
		return setCellText((T) element, column);
	}

	private boolean isSearchedColumn(final EColumnLabel column) {
		final ColumnViewer viewer = getViewer();
		if (viewer != null) {
			for (final ViewerFilter filter : viewer.getFilters()) {
				if (filter instanceof AbstractViewFilter && ((AbstractViewFilter) filter).getFieldsList().contains(column)) {
					return !((AbstractViewFilter) filter).getSearchText(true).trim().isEmpty();
				}
			}
		}
		return false;
	}
}
