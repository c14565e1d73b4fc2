package rs.cynelin.expedit.common.gui.visual;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider of a viewer whose input is a list of elements.
 *
 * @param <T> type of the elements
 */
public class GenericContentProvider<T> implements IStructuredContentProvider {

	@Override
	public Object[] getElements(final Object inputElement) {
		@SuppressWarnings("unchecked")
		final List<T> list = (List<T>) inputElement;
		return list == null ? new Object[0] : list.toArray();
	}
}
