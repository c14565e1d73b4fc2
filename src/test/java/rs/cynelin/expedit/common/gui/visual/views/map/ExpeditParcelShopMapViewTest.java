package rs.cynelin.expedit.common.gui.visual.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

public class ExpeditParcelShopMapViewTest {

    private static final String PIN_OFFSET = "var p = document.querySelector('#mapid .pin'), m = document.getElementById('mapid');"
            + "return p ? [p.offsetLeft + 8 - m.clientWidth / 2, p.offsetTop + 8 - m.clientHeight / 2] : null;";

    private Display m_display;
    private Shell m_shell;

    @Before
    public void setUp() {
        m_display = Display.getDefault();
        m_shell = new Shell(m_display);
        m_shell.setLayout(new FillLayout());
        m_shell.setSize(800, 600);
    }

    @After
    public void tearDown() {
        m_shell.dispose();
    }

    @Test
    public void showsTheChosenParcelShopAndCentresOnIt() {
        BoxServicesSessionManager.getInstance().importRecords(new BoxServiceAddressRecord[] {
            new BoxServiceAddressRecord("PS002", "Shop 'B' & Co", "Bulevar 2", "21000", null, "Novi Sad", ECountryCode.SERBIA, "45.2671", "19.8335", null),
            new BoxServiceAddressRecord("PS001", "Shop A", "Knez Mihailova 1", "11000", null, "Beograd", ECountryCode.SERBIA, "44.8176", "20.4569", null) },
            new IBoxServiceSourceDescriptor() {
                public EServiceCode getServiceCode() { return EServiceCode.PARCEL_SHOP; }
                public ECountryCode getDestinationCountryCode() { return ECountryCode.SERBIA; }
            }, true);
        final List<BoxServiceAddressRecord> shops = BoxServicesSessionManager.getInstance().getBoxMachines(EServiceCode.PARCEL_SHOP, ECountryCode.SERBIA);
        final BoxServiceAddressRecord chosen = shops.get(1);

        final ExpeditParcelShopMapView view = new ExpeditParcelShopMapView();
        view.createPartControl(m_shell);
        m_shell.open();
        view.showMap(chosen);
        // outside a running workbench the UIJob of showMap has no display; the reload shows the same state
        view.resetToDefaultView();
        final Browser browser = find(m_shell, Browser.class);
        waitFor(browser, "return typeof markers == 'object' && markers.length == 1;");

        assertEquals("PS002", browser.evaluate("return markers[0].title;"));
        assertEquals(45.2671, (Double) browser.evaluate("return markers[0].position.lat;"), 1e-9);
        assertEquals("PS002\nBulevar 2, 21000 Novi Sad", find(m_shell, Text.class).getText());
        assertCentred(browser);

        browser.execute("moveBy(40, -25);");
        assertEquals(40.0, ((Object[]) browser.evaluate(PIN_OFFSET))[0]);
        find(m_shell, Button.class).notifyListeners(SWT.Selection, null);
        assertCentred(browser);
    }

    private static void assertCentred(final Browser browser) {
        final Object[] offset = (Object[]) browser.evaluate(PIN_OFFSET);
        assertEquals(0.0, (Double) offset[0], 1.0);
        assertEquals(0.0, (Double) offset[1], 1.0);
    }

    private void waitFor(final Browser browser, final String condition) {
        final long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(browser.evaluate(condition))) {
            assertTrue("page not ready: " + condition, System.currentTimeMillis() < end);
            if (!m_display.readAndDispatch()) {
                m_display.timerExec(50, () -> { });
                m_display.sleep();
            }
        }
    }

    private static <T extends Control> T find(final Control control, final Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                final T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
