package rs.cynelin.expedit.common.gui.visual.views;

import e10.AbstractRecordType;

import java.util.List;

/**
 * Contract for views that can contain (and work on) only one expedit record, or all records from e.g. list view
 * 
 * @param <T> - type of expedit record
 */
public interface IMultiRecordEditorView<T extends AbstractRecordType> {
	/**
	 * A single-record editor returns a list with one element.
	 */
	List <T> getRecords();
}
