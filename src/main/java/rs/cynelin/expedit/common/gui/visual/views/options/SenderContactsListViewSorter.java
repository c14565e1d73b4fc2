/*
 * Orders sender contacts for the list view, starting on the TITLE column and comparing names only
 * when that column is the sort property.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.SenderContact;

import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;

public class SenderContactsListViewSorter extends AbstractListViewSorter
{
	public SenderContactsListViewSorter()
	{
		super(SenderContactsListViewLabelProvider.Fields.TITLE);
	}

	@Override
	public int doCompare(Object e1, Object e2)
	{
		int rc = 0;
		if (e1 instanceof SenderContact && e2 instanceof SenderContact)
		{
			SenderContact p1 = (SenderContact) e1;
			SenderContact p2 = (SenderContact) e2;

			SenderContactsListViewLabelProvider.Fields index = (SenderContactsListViewLabelProvider.Fields) getPropertyIndex();
			switch (index)
			{
				case TITLE:
					// compareTo is case-sensitive by character code, so "Zed" sorts before "amy";
					// any other column or a non-contact element gives 0.
					rc = p1.getName().compareTo(p2.getName());				
					break;
					
				default:
					rc = 0;
			}
		}
		return rc;
	}
}
