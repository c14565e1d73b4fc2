/*
 * Opens BrowserView in a real shell with the StandIns servers running and waits until the view
 * reports that it has initialized. The browser must then show the home page address from Messages,
 * and the toolbar's home item must be disabled.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import stubs.StandIns;

/** For RS, the browser view posts the site login to the home page (through the proxy setting), then opens the home page. */
public class BrowserViewJobTest extends AbstractJobTest {

    @Test
    public void loginIsPostedThenHomePageOpened() throws Exception {
        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        // The local servers answer the login post. They are stopped in the finally block together
        // with the shell.
        final StandIns standIns = startStandIns(m_folder.newFolder("store"));
        final Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        try {
            final BrowserView view = new BrowserView();
            // The workbench order is kept: the view gets its site through init before
            // createPartControl builds its controls.
            view.init(viewSite(shell));
            view.createPartControl(shell);
            shell.open();
            // Waits on the view's own flag, so the assertions run only after the login and the
            // home page have both been handled.
            waitUntil("login and home page", view::isInitialized);
            assertEquals(Messages.Common_ExpeditHTTPAddress, find(shell, Browser.class).getUrl());
            assertFalse(view.getToolbarItemsMap().get(EToolBar.BROWSER_HOME).getEnabled());
        } finally {
            shell.dispose();
            standIns.stop();
        }
    }
}
