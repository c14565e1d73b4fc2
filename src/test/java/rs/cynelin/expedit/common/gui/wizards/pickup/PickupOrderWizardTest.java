/*
 * Checks a pickup order from the wizard end to end. The user's postal code and city are set before
 * logging in, and the dialog opens without blocking and must be large enough for its page. The
 * time, parcel count, first checkbox and note are filled, and performFinish must succeed. The
 * first line of the server's pickups.txt store and the saved USER_PICKUPCONFIG system variable are
 * then compared with the values entered.
 */
package rs.cynelin.expedit.common.gui.wizards.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.UserProfile;

import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** The pickup order reaches the server with the user's latest pickup time; the user's choice is kept for the next order. */
public class PickupOrderWizardTest extends AbstractGuiSessionTest {

    @Test
    public void pickupForTomorrowIsOrderedAndRemembered() throws Exception {
        m_user.setPostalCode("71000");
        m_user.setCity("Sarajevo");
        final UserProfile user = logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final PickupOrderWizard wizard = new PickupOrderWizard();
        wizard.init(null, null);
        final WizardDialog dialog = new PickupWizardDialog(m_shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        spin(300);
        // The preferred size with the layout recomputed; the shell must be at least that big in
        // both directions, so no part of the page is cut off.
        final Point needed = dialog.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        final Point size = dialog.getShell().getSize();
        assertTrue(size + " shows no page of " + needed, size.x >= needed.x && size.y >= needed.y);
        find(dialog.getShell(), DateTime.class, 0).setTime(10, 30, 0);
        find(dialog.getShell(), Spinner.class, 0).setSelection(3);
        find(dialog.getShell(), Button.class, 0).setSelection(true);
        find(dialog.getShell(), Text.class, 0).setText("Gate 2");
        assertTrue(wizard.performFinish());
        dialog.close();

        // The limit -1 keeps trailing empty fields, so every column of the line stays in the
        // array.
        final String[] order = Files.readAllLines(store("pickups.txt").toPath()).get(0).split(";", -1);
        // Fields from index 2 on are the order tag, the user's server UID, an empty field, the
        // chosen 10:30 and the 16:00 latest time. Then come 09:00, 17:00, three parcels, 1.0
        // formatted in the default locale, the ticked checkbox, false and the note.
        assertEquals(String.join("|", "ORDER", "U-7", "", "10:30", "16:00", "09:00", "17:00", "3", String.format("%.2f", 1.0), "true", "false", "Gate 2"),
                String.join("|", Arrays.copyOfRange(order, 2, order.length)));
        // The remembered choice: profile UID, chosen time, the two further times, parcels and 1.0,
        // joined by '#'.
        assertEquals(user.getUID() + "#10:30#09:00#17:00#3#1.0", DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPCONFIG));
    }
}
