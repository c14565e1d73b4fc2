/*
 * Tests parcel-location widgets after logins for three customers. A DEMO login fills the locker
 * list, checks for an endless modify loop and selects an entry. A Serbian login searches for shops
 * near a receiver address and picks one from the result table. A Slovak login fills the drop-box
 * list from a single allowed country and reads the choice back.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.AlternateAddress;
import e10.Country;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * The locations that the login loads; the choice from the list (DEMO) and from the finder near the receiver (RS, stand-in via the proxy);
 * the drop boxes of the allowed country that has them (SK user).
 */
public class ParcelShopChoiceJobTest extends AbstractGuiSessionTest {

    @Test
    public void lockerListOffersTheDefaultCountrysLocationsAndSettlesOnTheChoice() throws Exception {
        logIn(ECustomer.DEMO_ENGLISH, ECountryCode.SERBIA);
        m_shell.setLayout(new FillLayout());
        // A one-element array lets the lambda count modifications, since a captured local must be
        // effectively final.
        final int[] modified = new int[1];
        final List<ModifyListener> listeners = new ArrayList<ModifyListener>();
        // as the editor's listener, which marks it dirty; a list that kept resetting itself (the window froze) is stopped here
        listeners.add(e -> {
            // After more than ten modify events the widget is disposed, which stops a list that
            // keeps resetting itself; the assertion below then fails.
            if (++modified[0] > 10) {
                e.widget.dispose();
            }
        });
        final AddressBoxRemoteDelyServicesComposite field = new AddressBoxRemoteDelyServicesComposite(m_shell, EServiceCode.DROPBOX_DELIVERY, listeners, true);
        m_shell.open();
        // ticking the service in the editor reloads the list
        field.reloadBoxMachines(true);
        // Spinning the event loop lets the reload that was started above finish and deliver its
        // events.
        spin(1000);
        assertTrue("the list keeps resetting itself", modified[0] <= 10);

        final Combo list = find(m_shell, Combo.class, -1);
        // The first entry is the undefined choice, so index 1 is the first real location,
        // PL-BG-01.
        assertArrayEquals(new String[] { Messages.Common_PostalCode_Undefined,
            "PL-BG-01 - Paketomat Slavija, Trg Slavija 1, 11000 Beograd",
            "PL-BG-02 - Paketomat Novi Beograd, Bulevar Mihajla Pupina 85, 11070 Novi Beograd",
            "PL-NS-01 - Paketomat Spens, Sutjeska 2, 21000 Novi Sad" }, list.getItems());
        list.select(1);
        // The Modify event is fired by the test so the field reacts as it would to a user's
        // choice.
        list.notifyListeners(SWT.Modify, null);
        spin(300);
        assertEquals("PL-BG-01", field.getAddress().getCode());
        // The chosen locker's opening hours appear in the label.
        assertTrue(find(m_shell, Label.class, -1).getText().contains("Mon-Sun 00:00-24:00"));
    }

    @Test
    public void nearestShopIsFoundAndChosen() throws Exception {
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        useExampleHosts();
        m_shell.setLayout(new FillLayout());
        final AddressBoxRemoteDelyServicesComposite field = new AddressBoxRemoteDelyServicesComposite(m_shell, EServiceCode.PARCEL_SHOP, null, true);
        final AlternateAddress receiver = AlternateAddress.Factory.newInstance();
        receiver.setAddress("Knez Mihailova 5");
        receiver.setPostalCode("11000");
        receiver.setCity("Beograd");
        // Searches by the receiver's street, postal code and city; the two results fill the table.
        field.searchBy(receiver);
        final Table found = find(m_shell, Table.class, 0);
        assertEquals(2, found.getItemCount());
        found.setSelection(0);
        // DefaultSelection is the event a double-click or Enter on a row sends, and it makes row 0
        // the chosen address.
        found.notifyListeners(SWT.DefaultSelection, null);
        assertEquals("PS-BG-01", field.getAddress().getCode());
    }

    @Test
    public void dropBoxListShowsTheAllowedCountrysBoxesAndTheChoiceIsFound() throws Exception {
        logIn(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final AddressDropBoxComposite field = new AddressDropBoxComposite(m_shell, null, true);
        final Country serbia = Country.Factory.newInstance();
        serbia.setCode("RS");
        serbia.setDefault(true);
        // The only allowed country is Serbia, marked as default, so the list offers its drop
        // boxes.
        field.initialize(new Country[] { serbia });
        final Combo list = find(m_shell, Combo.class, -1);
        assertEquals(7, list.getItemCount());
        list.select(2);
        // No event is fired here; getAddress reads the selection in the list directly.
        assertEquals("BG002", field.getAddress().getCode());
    }
}
