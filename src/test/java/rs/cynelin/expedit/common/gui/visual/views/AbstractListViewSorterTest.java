/*
 * Checks column sorting with the retoure recipient sorter, which is constructed on the name
 * column. Choosing the column that is already active reverses the order. Choosing another column
 * then sorts by that column and keeps the reversed direction.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import static org.junit.Assert.assertArrayEquals;

import e10.RetoureRecipient;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook.EColumnLabelsRetoureRecipient;
import rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook.RetoureRecipientListViewSorter;

public class AbstractListViewSorterTest {

	private static RetoureRecipient recipient(final String name, final String city) {
		final RetoureRecipient recipient = RetoureRecipient.Factory.newInstance();
		recipient.setName(name);
		recipient.setCity(city);
		return recipient;
	}

	@Test
	public void sortsByTheChosenColumnAndReversesOnTheSameColumn() {
		final RetoureRecipient ana = recipient("ana", "Novi Sad");
		final RetoureRecipient boris = recipient("Boris", "Beograd");
		final RetoureRecipient cica = recipient("Cica", "Zrenjanin");
		final AbstractListViewSorter sorter = new RetoureRecipientListViewSorter(EColumnLabelsRetoureRecipient.NAME);

		final Object[] rows = { cica, ana, boris };
		// The array is sorted in place; the viewer argument is null.
		sorter.sort(null, rows);
		// The lower-case name comes first, so the name comparison ignores case.
		assertArrayEquals(new Object[] { ana, boris, cica }, rows);

		// This is the same column the sorter was built with, so it flips the direction.
		sorter.setColumn(EColumnLabelsRetoureRecipient.NAME);
		sorter.sort(null, rows);
		assertArrayEquals(new Object[] { cica, boris, ana }, rows);

		// Zrenjanin, Novi Sad, Beograd is descending city order, so the reversed direction carries
		// over to the new column.
		sorter.setColumn(EColumnLabelsRetoureRecipient.CITY);
		sorter.sort(null, rows);
		assertArrayEquals(new Object[] { cica, ana, boris }, rows);
	}
}
