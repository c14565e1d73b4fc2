/*
 * Checks DBOptimizer against the standalone database. Two shipments are saved and the first one's
 * last edit time is moved thirteen months back by SQL. After one optimizer run, only the newer
 * shipment remains. The test then queries the database's system catalog to confirm that the two
 * named indexes exist after the run.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import java.sql.Connection;
import java.sql.ResultSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractDatabaseTest;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

/** Shipments untouched for more than a year leave the standalone database; its indexes are built anew. */
public class DBOptimizerTest extends AbstractDatabaseTest {

    @Test
    public void oldShipmentsAreRemovedAndIndexesRebuilt() throws Exception {
        // The test uses a handler of its own, loaded for the test user, to save and reload
        // shipments without a session.
        final DBHandlerShipment shipments = new DBHandlerShipment(new DBHandlerTRKSeries());
        shipments.load(m_user);
        for (final String receiver : new String[] { "Old", "New" }) {
            final Shipment shipment = DataTypesFactory.createShipment();
            shipment.getReceiver().setName(receiver);
            assertTrue(shipments.saveRecord(shipment).isOK());
        }
        // Moves only the first saved shipment past the one-year limit, using the JDBC escape
        // function for timestamp arithmetic. The other shipment keeps its current time.
        AbstractRecordDBHandler.executeUpdate("UPDATE Shipment SET lastEditTimestamp = {fn TIMESTAMPADD(SQL_TSI_MONTH, -13, CURRENT_TIMESTAMP)}"
                + " WHERE UID = ?", Integer.valueOf(shipments.getRecords().get(0).getUID()));

        // NullProgressMonitor lets the job run with no UI and never asks it to cancel.
        new DBOptimizer().run(new NullProgressMonitor());

        // The handler still holds the records from before the run, so it is loaded again before
        // counting.
        shipments.load(m_user);
        assertEquals(1, shipments.getRecords().size());
        assertEquals("New", shipments.getRecords().get(0).getReceiver().getName());
        // The index names are written in upper case because the catalog stores unquoted
        // identifiers that way.
        try (Connection connection = DataSourceManager.getConnection(); ResultSet rs = connection.createStatement().executeQuery(
                "SELECT COUNT(*) FROM SYS.SYSCONGLOMERATES WHERE CONGLOMERATENAME IN ('SHIPMENTUSERPROFILEINDEX', 'TRACKINGSERIEENTRYINDEX')")) {
            rs.next();
            // A count of two means both indexes are present after the rebuild.
            assertEquals(2, rs.getInt(1));
        }
    }
}
