package rs.cynelin.expedit.common.gui.visual;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;

/**
 * Filter of a list view driven by the text of its search field: an element stays when {@link #match(Object, String)}
 * accepts it for the regular expression "contains the search text, ignoring case".
 */
public abstract class AbstractViewFilter extends ViewerFilter {

	private String m_searchText = ""; //$NON-NLS-1$

	/**
	 * @param searchPattern regular expression for {@link String#matches(String)}
	 */
	protected abstract boolean match(Object element, String searchPattern);

	/** @return the columns this filter searches (their cells are highlighted); none unless a subclass names them */
	public List<EColumnLabel> getFieldsList() {
		return Collections.emptyList();
	}

	/**
	 * @param typedText true for the text as typed, false for the regular expression made of it
	 */
	public String getSearchText(final boolean typedText) {
		return typedText ? m_searchText : "(?is).*" + Pattern.quote(m_searchText.trim()) + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setSearchText(final String searchText) {
		m_searchText = searchText == null ? "" : searchText; //$NON-NLS-1$
	}

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		return m_searchText.trim().isEmpty() || match(element, getSearchText(false));
	}
}
