/*
 * Cleans and compacts the local embedded database as a long-running job with a progress monitor,
 * and does nothing in network mode. It runs three passes in a fixed order on one connection: drop
 * indexes and delete aged or system-owned rows, compress the six main tables, then create the
 * dropped indexes again. Indexes are dropped first and rebuilt last, so the deletes and
 * compression run without maintaining them and the rebuild covers only the rows that remain. Each
 * statement fails on its own: its error is logged as a warning and the next one still runs. Errors
 * are logged, not thrown, so the caller always sees a normal return.
 */
package rs.cynelin.expedit.common.gui.utils;

import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

// ================================================================================

public class DBOptimizer implements IRunnableWithProgress {

  // ==============================================================================
  //                                            F I E L D S
  // ==============================================================================

  // ==============================================================================
  //                                       C O N S T R U C T O R S
  // ==============================================================================
  public DBOptimizer() {
  }

  // ==============================================================================
  //                                         P U B L I C   M E T H O D S
  // ==============================================================================
  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // In network mode the method returns before starting the monitor or opening a connection, so
    // no step below runs.
    if (AppConfiguration.getInstance().isNetworkMode()) {
      return;
    }
    try {
      // The total is UNKNOWN, so the monitor shows indeterminate progress; no worked() calls
      // follow.
      monitor.beginTask(Messages.DBOptimizer_0, IProgressMonitor.UNKNOWN);
      Connection connection = null;
      try {
        connection = DataSourceManager.getConnection();
        // -------------------------------------------------------------------
        List<String> sqlStatements = new ArrayList<String>();
        // Customer rows that belong to system user profiles are removed while the foreign key to
        // UserProfile is still in place.
        sqlStatements.add("DELETE FROM Customer WHERE userProfile_UID IN (SELECT UID FROM UserProfile WHERE system = true)");
        sqlStatements.add("DROP INDEX UserProfileNameIndex");
        sqlStatements.add("DROP INDEX CustomerUserProfileIndex");
        // Every index dropped here has the same name as one created again in the last pass.
        sqlStatements.add("ALTER TABLE Customer DROP CONSTRAINT customer_userprofile_foreign_key");
        sqlStatements.add("DROP INDEX ShipmentUserProfileIndex");
        sqlStatements.add("DROP INDEX ShipmentCreateTimestampIndex");
        sqlStatements.add("DROP INDEX ShipmentLastEditTimestampIndex");
        sqlStatements.add("DROP INDEX PacketPrintTimestampIndex");
        sqlStatements.add("DROP INDEX TrackingSerieEntryIndex");
        sqlStatements.add("DROP INDEX PerUserServiceUserUIDIndex");
        sqlStatements.add("DROP INDEX PerUserBillingOptionUserUIDIndex");
        sqlStatements.add("DROP INDEX EOBDReportUserUIDDelStampIndex");
        sqlStatements.add("DROP INDEX TrackingSerieIndex");
        sqlStatements.add("DROP INDEX ExternalShipmentImportIndex");
        // remove based on time
        sqlStatements.add("DELETE FROM TrackingSerieEntry where shipment_UID in (select UID from Shipment where lastEditTimestamp < {fn TIMESTAMPADD(SQL_TSI_MONTH, -6, CURRENT_TIMESTAMP)})");
        // Removes series that no entry references any more, so it must run after the entry delete
        // above; reversing the two would keep series whose entries are only now deleted.
        sqlStatements.add("DELETE FROM TrackingSerie where UID not in (select distinct trackingSerie_UID from TrackingSerieEntry)"); // cleanup
        // The JDBC escape adds -12 months to the current time. Any shipment past 12 months is also
        // past the 6-month cutoff above, so its tracking entries are already gone when it is
        // deleted.
        sqlStatements.add("DELETE FROM Shipment where lastEditTimestamp < {fn TIMESTAMPADD(SQL_TSI_MONTH, -12, CURRENT_TIMESTAMP)}");
        sqlStatements.add("DELETE FROM EOBDReport where deliveryTimestamp < {fn TIMESTAMPADD(SQL_TSI_MONTH, -12, CURRENT_TIMESTAMP)}");

        // release reservations older than 4 days
        if (AppConfiguration.getInstance().isNetworkMode()) {
          long beforeTime = System.currentTimeMillis() - 345600000L;
          sqlStatements.add("UPDATE TrackingSerieEntry SET reserved=false, reserved_SSID=0 WHERE printed=false AND invalidated=false AND reserved=true AND reserved_SSID>0 AND reserved_SSID<" + beforeTime);
        }
        // -------------------------------------------------------------------
        Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        // Each statement gets its own try, so a missing index or constraint only logs a warning
        // and does not stop the deletes that follow.
        for (String sql : sqlStatements) {
          AppUtils.getLogger().logInfo(sql, true);
          try {
            stmt.executeUpdate(sql);
          } catch (Exception e) {
            AppUtils.getLogger().logWarning(e.getMessage(), true); // a step that does not apply (index or key already gone)
          }
        }
        // The first statement is closed before the compress pass opens its own callable statement
        // on the same connection.
        stmt.close();

        // -------------------------------------------------------------------

        List<String> tableNames = new ArrayList<String>();
        // Only these six tables are compressed. They are the ones the deletes above shrink, plus
        // Packet and ShipmentService.
        tableNames.add("Packet");
        tableNames.add("ShipmentService");
        tableNames.add("Shipment");
        tableNames.add("EOBDReport");
        tableNames.add("TrackingSerie");
        tableNames.add("TrackingSerieEntry");

        // SYSCS_COMPRESS_TABLE is the Derby system procedure that rebuilds a table and gives
        // unused space back; one prepared call is reused for every table.
        CallableStatement cs = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
        for (String tableName : tableNames) {
          AppUtils.getLogger().logInfo("Compressing " + tableName, true);
          try {
            // Schema EXPEDIT; the table name is upper-cased to match Derby's stored form for
            // unquoted identifiers, so TrackingSerieEntry is passed as TRACKINGSERIEENTRY.
            cs.setString(1, "EXPEDIT");
            cs.setString(2, tableName.toUpperCase());
            // A non-zero third argument asks Derby for sequential compression, which rebuilds one
            // index at a time.
            cs.setShort(3, (short) 1);
            cs.execute();
          } catch (Exception e) {
            // A failed table is logged and skipped, so the other tables are still compressed.
            AppUtils.getLogger().logWarning(e.getMessage(), true);
          }
        }
        cs.close();
        // -------------------------------------------------------------------
        List<String> indexStatements = new ArrayList<String>();
        // These rebuild the indexes dropped in the first pass, now over the reduced tables. A
        // CREATE whose index still exists, because its drop failed, only logs a warning.
        indexStatements.add("CREATE INDEX UserProfileNameIndex ON UserProfile(name ASC)");
        indexStatements.add("CREATE INDEX CustomerUserProfileIndex ON Customer(userProfile_UID ASC)");
        indexStatements.add("CREATE INDEX ShipmentUserProfileIndex ON Shipment(userProfile_UID ASC)");
        indexStatements.add("CREATE INDEX ShipmentCreateTimestampIndex ON Shipment(createTimestamp ASC)");
        indexStatements.add("CREATE INDEX ShipmentLastEditTimestampIndex ON Shipment(lastEditTimestamp DESC)");
        indexStatements.add("CREATE INDEX PacketPrintTimestampIndex ON Packet(printTimestamp DESC)");
        indexStatements.add("CREATE INDEX TrackingSerieEntryIndex ON TrackingSerieEntry(trackingSerie_UID ASC, numberCode ASC)");
        indexStatements.add("CREATE INDEX PerUserServiceUserUIDIndex ON PerUserService(userProfile_UID ASC)");
        indexStatements.add("CREATE INDEX PerUserBillingOptionUserUIDIndex ON PerUserBillingOption(userProfile_UID ASC)");
        indexStatements.add("CREATE INDEX EOBDReportUserUIDDelStampIndex ON EOBDReport(uniqueServerUID ASC, deliveryTimestamp ASC)");
        indexStatements.add("CREATE INDEX TrackingSerieIndex ON TrackingSerie(landNumber ASC, serviceCenter ASC, baseCode ASC)");
        indexStatements.add("CREATE INDEX ExternalShipmentImportIndex ON ExternalShipmentImport(userUniqueServerUID ASC, delivered ASC)");

        Statement stmt2 = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        for (String sql : indexStatements) {
          AppUtils.getLogger().logInfo(sql, true);
          try {
            stmt2.executeUpdate(sql);
          } catch (Exception e) {
            AppUtils.getLogger().logWarning(e.getMessage(), true);
          }
        }
        stmt2.close();
      } catch (SQLException e) {
        // An SQLException from opening the connection or creating a statement ends the remaining
        // passes. The finally block still releases the connection.
        AppUtils.getLogger().logException(e);
      } finally {
        SQLUtils.closeQuietly(connection);
      }
    } catch (Exception e) {
      // Catches anything else, such as a runtime error from the monitor or the logger, so nothing
      // escapes run().
      AppUtils.getLogger().logException(e);
    }
  }

  // ==============================================================================
  //                                      P R O T E C T E D   M E T H O D S
  // ==============================================================================

  // ==============================================================================
  //                                        P R I V A T E   M E T H O D S
  // ==============================================================================
}
