/*
 * Opens the parcel shop map view in a plain shell after a demo login and checks its embedded
 * Browser through JavaScript. It picks one shop from BoxServicesSessionManager, shows it and waits
 * for the page's markers. It then checks the marker, the first Text widget, and that the pin sits
 * at the map's centre before a move and after the first button is pressed.
 */
package rs.cynelin.expedit.common.gui.visual.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;

/** The map of a parcel shop that the login loaded (DEMO). */
public class ExpeditParcelShopMapViewTest extends AbstractGuiSessionTest {

    /**
     * Returns the pin's position plus 8 pixels minus half the map's size on each axis, or null
     * without a pin; [0, 0] means centred.
     */
    private static final String PIN_OFFSET = "var p = document.querySelector('#mapid .pin'), m = document.getElementById('mapid');"
            + "return p ? [p.offsetLeft + 8 - m.clientWidth / 2, p.offsetTop + 8 - m.clientHeight / 2] : null;";

    @Test
    public void showsTheChosenParcelShopAndCentresOnIt() throws Exception {
        logIn(ECustomer.DEMO_ENGLISH, ECountryCode.SERBIA);
        m_shell.setLayout(new FillLayout());
        m_shell.setSize(800, 600);
        BoxServiceAddressRecord chosen = null;
        // The last shop with code PS-NS-01 wins, and without one chosen stays null.
        for (final BoxServiceAddressRecord shop : BoxServicesSessionManager.getInstance().getBoxMachines(EServiceCode.PARCEL_SHOP, ECountryCode.SERBIA)) {
            if (shop.getCode().equals("PS-NS-01")) {
                chosen = shop;
            }
        }

        final ExpeditParcelShopMapView view = new ExpeditParcelShopMapView();
        view.createPartControl(m_shell);
        m_shell.open();
        view.showMap(chosen);
        // outside a running workbench the UIJob of showMap has no display; the reload shows the same state
        view.resetToDefaultView();
        final Browser browser = find(m_shell, Browser.class, 0);
        // The page builds its markers after loading, so the test polls instead of reading at once.
        waitFor(browser, "return typeof markers == 'object' && markers.length == 1;");

        assertEquals("PS-NS-01", browser.evaluate("return markers[0].title;"));
        assertEquals(45.2552, (Double) browser.evaluate("return markers[0].position.lat;"), 1e-9);
        assertEquals("PS-NS-01\nZmaj Jovina 4, 21000 Novi Sad", find(m_shell, Text.class, 0).getText());
        assertCentred(browser);

        // moveBy shifts the pin 40 pixels right, so the x offset reads 40 until the button
        // re-centres it.
        browser.execute("moveBy(40, -25);");
        assertEquals(40.0, ((Object[]) browser.evaluate(PIN_OFFSET))[0]);
        find(m_shell, Button.class, 0).notifyListeners(SWT.Selection, null);
        assertCentred(browser);
    }

    private static void assertCentred(final Browser browser) {
        final Object[] offset = (Object[]) browser.evaluate(PIN_OFFSET);
        // One pixel of slack absorbs rounding of the halved sizes.
        assertEquals(0.0, (Double) offset[0], 1.0);
        assertEquals(0.0, (Double) offset[1], 1.0);
    }

    private static void waitFor(final Browser browser, final String condition) {
        final Display display = Display.getDefault();
        // The loop gives up after 15 seconds and fails with the condition in its message.
        final long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(browser.evaluate(condition))) {
            assertTrue("page not ready: " + condition, System.currentTimeMillis() < end);
            if (!display.readAndDispatch()) {
                // With no events pending, the 50 ms timer wakes sleep, so the condition is checked
                // again instead of waiting for some other event.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }
}
