package rs.cynelin.expedit.common.gui.visual.views;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Label, tooltip and command parameters of one {@link EToolBar} item of a view.
 */
public class CommandToolbarItem {

	private final String m_label;
	private final String m_tooltip;
	private final Map<String, String> m_paramsMap = new LinkedHashMap<String, String>();

	public CommandToolbarItem(final String label, final String tooltip) {
		m_label = label;
		m_tooltip = tooltip;
	}

	public String getLabel() {
		return m_label;
	}

	public String getTooltip() {
		return m_tooltip;
	}

	/** @return the parameters passed to the item's command; filled by whoever needs them */
	public Map<String, String> getParamsMap() {
		return m_paramsMap;
	}
}
