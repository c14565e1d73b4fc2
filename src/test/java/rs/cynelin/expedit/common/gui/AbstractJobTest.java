package rs.cynelin.expedit.common.gui;

import static org.junit.Assert.assertTrue;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;

import org.junit.Before;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/**
 * The session as the program starts it, without a workbench: the source provider that plugin.xml would register,
 * the session data on the test database, then the test's user logged in. The customer is set on AppConfiguration.
 */
public abstract class AbstractJobTest extends AbstractSessionTest {

    @Before
    public void startSession() throws Exception {
        final Field provider = ExpeditSourceProvider.class.getDeclaredField("INSTANCE");
        provider.setAccessible(true);
        if (provider.get(null) == null) {
            provider.set(null, new ExpeditSourceProvider());
        }
        m_data = SessionDataProvider.getInstance().getDataProvider();
        m_data.loadHandlersAll(m_user);
    }

    protected void setCustomer(final ECustomer customer, final ECountryCode country) {
        AppConfiguration.getInstance().setCustomer(customer);
        AppConfiguration.getInstance().setDefaultCountryCode(country);
        m_data.setDefaultSender();
    }

    /** A printed shipment with one parcel, closed by a day report saved as the end of the day saves it. */
    protected EndOfTheDayReport reportShipment(final String receiver, final String trackingCode) {
        final Shipment shipment = DataTypesFactory.createShipment();
        shipment.getReceiver().setName(receiver);
        shipment.setShipper(m_data.getDefaultSender());
        shipment.setNumberOfCollis(1);
        shipment.setTotalWeight(2.5);
        shipment.setPrinted(true);
        final Packet packet = DataTypesFactory.createPacket();
        packet.setOrdinalNr(1);
        packet.setTrackingCodeComplete(trackingCode);
        packet.setTrackingCodeCenter(trackingCode.substring(3, 6));
        packet.setTrackingCodeBase(trackingCode.substring(6));
        shipment.setPacketsArray(new Packet[] { packet });
        assertTrue(m_data.getDBHandlerShipment().saveRecord(shipment).isOK());
        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
        report.setUserProfile(m_data.getUserProfile());
        report.setPrintTimestamp(new GregorianCalendar());
        report.setShipmentArray(new Shipment[] { m_data.getDBHandlerShipment().getLastSavedRecord() });
        assertTrue(m_data.getDBHandlerEOBD().saveRecord(report).isOK());
        return report;
    }

    /** @return the number of rows the SELECT COUNT(*) finds */
    protected static int count(final String sql, final Object... parameters) throws SQLException {
        try (Connection connection = DataSourceManager.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            AbstractRecordDBHandler.setParameters(statement, parameters);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
