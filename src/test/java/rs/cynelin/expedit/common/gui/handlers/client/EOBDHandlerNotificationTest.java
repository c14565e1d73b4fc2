package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;

import e10.MailSettings;
import e10.Shipment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/** For SK, at the end of the day each receiver who asked for it gets a mail about the shipment; not from the demo sender. */
public class EOBDHandlerNotificationTest extends AbstractGuiSessionTest {

    @Test
    public void receiversAreNotifiedFromTheUsersOwnAddressOnly() throws Exception {
        m_user.setBillingCenter(1);
        logIn(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final List<Shipment> shipments = new ArrayList<Shipment>();
        // The empty address must produce no mail, even though its shipment also asks for the
        // notification.
        for (final String email : new String[] { "anna@mail.example", "" }) {
            final Shipment shipment = DataTypesFactory.createShipment();
            shipment.getShipper().setName("Shipper Ltd");
            shipment.getReceiver().setEmail(email);
            shipment.addNewShipmentServices().setServiceCode(EServiceCode.NOTIFICATION_RECEIVER_EMAIL.getName());
            shipments.add(shipment);
        }
        final MailSettings settings = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getMailSettings();
        settings.setSmtpAddress("demo-sender@mail.example");
        notify(shipments);
        // Nothing arrived from the demo run, so the list checked after the second run holds only
        // that run's mail.
        assertEquals(0, s_standIns.getMails().size());

        settings.setSmtpAddress("shipper@mail.example");
        notify(shipments);
        assertEquals(List.of("[Shipper <shipper@mail.example>] -> [anna@mail.example]: A shipment from Shipper Ltd is on its way to you"),
                s_standIns.getMails());
    }

    private static void notify(final List<Shipment> shipments) throws Exception {
        // Looked up by name and parameter type, so renaming the method or changing its signature
        // breaks this test.
        final Method method = EOBDHandler.class.getDeclaredMethod("doEmailNotificationRecipient", List.class);
        method.setAccessible(true);
        method.invoke(new EOBDHandler(), shipments);
    }
}
