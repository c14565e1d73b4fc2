/*
 * Orders import profile rows by the column the sorter currently has selected. Only NAME compares
 * values, ignoring case, so "alpha" comes before "Beta". Every other column returns 0 and treats
 * all rows as equal.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.ImportDataProfile;

import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportProfilesListView.EFIELDS;

public class ImportProfilesListViewSorter extends AbstractListViewSorter {

	public ImportProfilesListViewSorter(final EFIELDS defaultPropertyIndex) {
		super(defaultPropertyIndex);
	}

	@Override
	public int doCompare(final Object e1, final Object e2) {
		// Both elements must be ImportDataProfile instances, or the casts throw.
		final ImportDataProfile p1 = (ImportDataProfile) e1;
		final ImportDataProfile p2 = (ImportDataProfile) e2;
		final EFIELDS index = (EFIELDS) getPropertyIndex();

		switch (index) {
		case NAME:
			return p1.getName().compareToIgnoreCase(p2.getName());
		default:
			return 0;
		}
	}

}
