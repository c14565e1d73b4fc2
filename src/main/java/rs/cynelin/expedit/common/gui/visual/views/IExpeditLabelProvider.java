package rs.cynelin.expedit.common.gui.visual.views;

/**
 * Contract for a label provider that returns the text of a cell for a given column.
 */
public interface IExpeditLabelProvider {
	/**
	 * GeneralSearchFilter calls matches on this text, so return an empty string rather than null.
	 */
	String getCellText(Object element, EColumnLabel column);
}
