/*
 * Contract for composites that reload their contents from a list of selected orderable records.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.AbstractOrderableRecordType;

import java.util.List;

public interface IExpeditReloadableComposite<T extends AbstractOrderableRecordType>
{
	void reload(List<T> selectedRecords);
}
