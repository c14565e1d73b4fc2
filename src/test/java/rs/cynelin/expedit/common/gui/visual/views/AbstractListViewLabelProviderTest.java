/*
 * Checks the cell texts that the retoure recipient label provider gives, and skips the test where
 * SWT cannot open a display. The address column joins the lines of the street with a space and
 * adds the postal code and city after a comma. The selection column stays empty.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import static org.junit.Assert.assertEquals;

import e10.RetoureRecipient;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook.EColumnLabelsRetoureRecipient;
import rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook.RetoureRecipientListViewLabelProvider;

public class AbstractListViewLabelProviderTest {

	@Test
	public void givesTheTextOfEachColumnOfARecord() {
		try {
			// A display is created first. Where SWT cannot create one, the assumption skips the
			// test instead of failing it.
			Display.getDefault();
		} catch (final SWTError | UnsatisfiedLinkError e) {
			Assume.assumeNoException("no display", e);
		}
		final RetoureRecipient recipient = RetoureRecipient.Factory.newInstance();
		recipient.setName("Magacin Jug");
		// The CR LF break between the two street lines becomes a single space in the joined
		// address, as the assertion below expects.
		recipient.setAddress("Bulevar 12\r\nulaz B");
		recipient.setPostalCode("21000");
		recipient.setCity("Novi Sad");
		final IExpeditLabelProvider provider = new RetoureRecipientListViewLabelProvider();

		assertEquals("Magacin Jug", provider.getCellText(recipient, EColumnLabelsRetoureRecipient.NAME));
		assertEquals("Bulevar 12 ulaz B, 21000 Novi Sad", provider.getCellText(recipient, EColumnLabelsRetoureRecipient.ADDRESS_AND_CITY));
		assertEquals("", provider.getCellText(recipient, EColumnLabelsRetoureRecipient.SELECTION));
	}
}
