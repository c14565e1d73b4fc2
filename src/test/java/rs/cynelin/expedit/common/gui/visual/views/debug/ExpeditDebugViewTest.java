/*
 * Runs SQL through ExpeditDebugView against the session's local database and reads the result page
 * back from its Browser. run puts the statement into the view's first Text and fires the selection
 * listeners of its first Button. It then polls with a script until the page has the wanted
 * elements. The markup in the updated name must come back as text, so the table holds escaped
 * values.
 */
package rs.cynelin.expedit.common.gui.visual.views.debug;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;

/** A SELECT shows its rows as an HTML table, another statement the number of rows it changed, an error its exception. */
public class ExpeditDebugViewTest extends AbstractGuiSessionTest {

    @Test
    public void statementsRunAgainstTheLocalDatabase() {
        m_shell.setLayout(new FillLayout());
        new ExpeditDebugView().createPartControl(m_shell);
        m_shell.setSize(600, 400);
        m_shell.open();
        // The statements depend on their order: the update renames the test user, and the select
        // below reads that new name.
        assertEquals("Rows affected|1", run("UPDATE UserProfile SET name = 'Tom <T&T>' WHERE name = 'Test user'", "th, td"));
        assertEquals("NAME|Tom <T&T>", run("select name from UserProfile", "th, td"));
        // An error shows the exception's class and message in paragraph elements, and the first
        // two are joined.
        assertEquals("java.sql.SQLSyntaxErrorException|Table/View 'NOWHERE' does not exist.", run("SELECT nothing FROM nowhere", "p"));
    }

    /** @return the texts of the elements that the result page shows */
    private String run(final String sql, final String elements) {
        final Browser browser = find(m_shell, Browser.class, 0);
        // Clearing the page first keeps the poll from reading the previous statement's result.
        browser.setText("");
        find(m_shell, Text.class, 0).setText(sql);
        find(m_shell, Button.class, 0).notifyListeners(SWT.Selection, null);
        // The script returns null while no matching element exists, which keeps the loop polling.
        // Otherwise it joins the texts of at most the first two elements with a bar.
        final String script = "var e = document.querySelectorAll('" + elements + "'); return e.length == 0 ? null"
                + " : Array.prototype.map.call(e, function(x) { return x.textContent; }).slice(0, 2).join('|');";
        // The limit is ten seconds. If no result arrives in time, the method returns null and the
        // caller's assertion fails.
        final long end = System.currentTimeMillis() + 10000;
        Object text = null;
        while (text == null && System.currentTimeMillis() < end) {
            spin(50);
            text = browser.evaluate(script);
        }
        return (String) text;
    }
}
