/*
 * Drives the change-reseller handler for a Bosnian session without anyone at the keyboard. A
 * display timer finds the LoginResellerDialog shell, enters three logins in turn and presses the
 * default button after each. While the handler runs, System.out goes into a buffer. After each
 * attempt, the number of RESELLER_LOGIN requests in that buffer and the number of stored reseller
 * profiles are recorded. The recorded steps are compared at the end.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;

import e10.ResellerProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.visual.dialogs.LoginResellerDialog;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerResellerProfile;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** For BA, empty fields ask the server nothing, a wrong password stores nothing, the reseller the server knows is stored. */
public class ChangeResellerDialogHandlerTest extends AbstractGuiSessionTest {

    @Test
    public void resellerKnownToTheServerIsStored() throws Exception {
        logIn(ECustomer.EXPRESS_ONE_BOSNIA, ECountryCode.BOSNIA);
        final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        final List<String> steps = new ArrayList<String>();
        // execute runs the dialog itself, so the input has to be scheduled before the call; the
        // timer re-arms itself every 100 ms until the dialog's shell exists.
        Display.getDefault().timerExec(100, new Runnable() {
            public void run() {
                for (final Shell dialog : Display.getDefault().getShells()) {
                    if (dialog.getData() instanceof LoginResellerDialog) {
                        // Empty fields, then a wrong password, then the right one; the expected
                        // results are 0 asked/0 stored, 1/0 and 2/1.
                        for (final String[] login : new String[][] { { "", "" }, { "prodavac", "wrong" }, { "prodavac", "prodavac1" } }) {
                            find(dialog, Text.class, 0).setText(login[0]);
                            find(dialog, Text.class, 1).setText(login[1]);
                            dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                            // The limit of -1 keeps trailing empty parts, so the part count minus
                            // one is the number of requests: "x RESELLER_LOGIN y RESELLER_LOGIN"
                            // splits into 3 parts, giving 2 asked.
                            steps.add(serverLog.toString().split("RESELLER_LOGIN", -1).length - 1 + " asked, " + stored().size() + " stored");
                        }
                        // The successful login may already have closed the dialog.
                        if (!dialog.isDisposed()) {
                            dialog.close();
                        }
                        return;
                    }
                }
                Display.getDefault().timerExec(100, this);
            }
        });
        // Redirected only after the timer is armed, and restored in finally, so later output is
        // not captured.
        System.setOut(new PrintStream(serverLog, true)); // the server stand-in logs each request
        try {
            new ChangeResellerDialogHandler().execute(null);
        } finally {
            System.setOut(out);
        }
        assertEquals("[0 asked, 0 stored, 1 asked, 0 stored, 2 asked, 1 stored]", steps.toString());
        assertEquals("Amra Hodžić R-0001", String.join(" ", stored().get(0).getFirstName(), stored().get(0).getLastName(), stored().get(0).getResellerID()));
    }

    /**
     * Each call builds and loads a new handler, so the list shows what the database holds at that
     * moment.
     */
    private static List<ResellerProfile> stored() {
        final DBHandlerResellerProfile handler = new DBHandlerResellerProfile();
        handler.load(null);
        return handler.getRecords();
    }
}
