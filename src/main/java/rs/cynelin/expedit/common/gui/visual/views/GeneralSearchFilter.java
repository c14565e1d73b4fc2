package rs.cynelin.expedit.common.gui.visual.views;

import java.util.List;

import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;

/**
 * General purpose filter for the various fields (columns) in view.<br>
 * Matching logic is: if any of the fields matches the filter string, item is viewed  
 */
public class GeneralSearchFilter extends AbstractViewFilter {
	private final List <EColumnLabel> m_fieldsList;
	private final AbstractRecordListView<?> m_listView;
	
	public GeneralSearchFilter(AbstractRecordListView<?> listView, List <EColumnLabel> fieldsList) {
		m_listView = listView;
		m_fieldsList = fieldsList;
	}

	@Override
	public boolean match(Object element, String searchPattern) {
		IExpeditLabelProvider labelProvider = (IExpeditLabelProvider) m_listView.getLabelProvider();
		// The first matching column ends the search. An empty field list never matches, so every
		// element is filtered out.
		for (EColumnLabel column : m_fieldsList) {
            String valueText = labelProvider.getCellText(element, column);
            // The search pattern is a regular expression that must match the whole cell text, not
            // a substring. A malformed pattern makes String.matches throw PatternSyntaxException.
            if (valueText.matches(searchPattern)) {
                return true;
            }
            
        }
		return false;
	}

	@Override
	public List<EColumnLabel> getFieldsList() {
		return m_fieldsList;
	}
}
