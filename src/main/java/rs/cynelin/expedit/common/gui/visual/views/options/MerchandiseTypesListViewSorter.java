/*
 * Orders MerchandiseType rows for the list view, with TITLE handed to the base sorter as its
 * starting column.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.MerchandiseType;

import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;

public class MerchandiseTypesListViewSorter extends AbstractListViewSorter {

	public MerchandiseTypesListViewSorter() {
		super(MerchandiseTypesListViewLabelProvider.Fields.TITLE);
	}

	@Override
	public int doCompare(final Object e1, final Object e2) {
		int rc = 0;
		if (e1 instanceof MerchandiseType && e2 instanceof MerchandiseType) {
			final MerchandiseType p1 = (MerchandiseType) e1;
			final MerchandiseType p2 = (MerchandiseType) e2;
			MerchandiseTypesListViewLabelProvider.Fields index = (MerchandiseTypesListViewLabelProvider.Fields) getPropertyIndex();
			// Only TITLE compares, using case-sensitive String.compareTo, so "Zeta" sorts before
			// "alpha". Other columns and non-MerchandiseType pairs count as equal (0).
			switch (index) {
			case TITLE:
				rc = p1.getName().compareTo(p2.getName());
				break;
			default:
				rc = 0;
				break;
			}
		}
		return rc;
	}
}
