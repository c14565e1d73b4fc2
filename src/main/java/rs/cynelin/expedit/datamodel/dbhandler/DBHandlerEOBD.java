/*
 * Persists end-of-day reports through the generic record handler, scoped to the owner's UID,
 * newest delivery first. Each save writes two XML forms: a summary with the shipment list emptied,
 * as the record's stored XML, and the full report into storedCopy when it has shipments. Before
 * writing, every shipment in the report is marked inactive and expedited. After writing, each
 * matching Shipment row is linked to the report and its XML replaced. getStoredCopyReport reads
 * one report back by UID, preferring the full copy.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.EndOfTheDayReport;
import e10.Shipment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * End-of-day reports of the loaded user. Column xmlText holds the report without its shipments (the list shows
 * these); storedCopy holds the report as it was made, shipments included, for printing and resending. Saving a
 * report with shipments closes them: they leave the list of active shipments as sent (expedited) and point to the
 * report (EOBD_UID).
 */
public class DBHandlerEOBD extends AbstractRecordDBHandler<EndOfTheDayReport> {

    public DBHandlerEOBD() {
        super("EOBDReport", EndOfTheDayReport.Factory, EndOfTheDayReport.class);
    }

    @Override
    protected String getLoadCondition() {
        // Reports with the same deliveryTimestamp are ordered by descending UID, so the higher UID
        // comes first.
        return "userProfile_UID = ? ORDER BY deliveryTimestamp DESC, UID DESC";
    }

    @Override
    protected Map<String, Object> getColumns(final EndOfTheDayReport report) {
        final Map<String, Object> columns = new LinkedHashMap<String, Object>();
        columns.put("userProfile_UID", Integer.valueOf(getOwnerUID()));
        final String uniqueServerUID = report.getUserProfile() == null ? null : report.getUserProfile().getUniqueServerUID();
        // A missing profile or a missing server UID is stored as an empty string, not null.
        columns.put("uniqueServerUID", uniqueServerUID == null ? "" : uniqueServerUID);
        // Without a delivery time on the report, the current time is stored.
        columns.put("deliveryTimestamp", new Timestamp(report.getDeliveryTimestamp() == null
                ? System.currentTimeMillis() : report.getDeliveryTimestamp().getTimeInMillis()));
        // storedCopy goes into the column map only when shipments are present, so a report saved
        // without shipments leaves that column out of the write.
        if (report.getShipmentArray().length > 0) {
            columns.put("storedCopy", report.xmlText());
        }
        return columns;
    }

    @Override
    protected String getStoredXml(final EndOfTheDayReport report) {
        try {
            // Works on a parsed copy, so emptying its shipment array does not strip the shipments
            // from the caller's report, which afterWrite still iterates.
            final EndOfTheDayReport summary = parse(report.xmlText());
            summary.setShipmentArray(new Shipment[0]);
            return summary.xmlText();
        } catch (XmlException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void beforeSave(final EndOfTheDayReport report) {
        if (report.getDeliveryTimestamp() == null) {
            report.setDeliveryTimestamp(new GregorianCalendar());
        }
        for (final Shipment shipment : report.getShipmentArray()) {
            shipment.setActive(false);
            shipment.setExpedited(true);
        }
    }

    @Override
    protected void afterWrite(final Connection connection, final EndOfTheDayReport report, final boolean inserted) throws SQLException {
        for (final Shipment shipment : report.getShipmentArray()) {
            // The EOBD_UID = 0 condition limits the update to shipments not yet bound to a report;
            // a shipment already closed by another report keeps its link and its XML. The XML
            // written carries whatever flags the shipment object holds at this point, such as
            // those set in beforeSave.
            executeUpdate(connection, "UPDATE Shipment SET active = false, EOBD_UID = ?, xmlText = ? WHERE UID = ? AND EOBD_UID = 0",
                    Integer.valueOf(report.getUID()), shipment.xmlText(), Integer.valueOf(shipment.getUID()));
        }
    }

    /** @return the report as it was made, with its shipments, or null when there is no such report */
    public static EndOfTheDayReport getStoredCopyReport(final int uid) {
        try (Connection connection = DataSourceManager.getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT storedCopy, xmlText FROM EOBDReport WHERE UID = ?")) {
            setParameters(statement, Integer.valueOf(uid));
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                final String storedCopy = rs.getString(1);
                // A null storedCopy, as for a report written without shipments, falls back to the
                // summary in xmlText.
                final EndOfTheDayReport report = EndOfTheDayReport.Factory.parse(storedCopy != null ? storedCopy : rs.getString(2));
                // The UID comes from the argument, so the result is keyed to the requested row
                // whatever the XML holds.
                report.setUID(uid);
                return report;
            }
        } catch (SQLException | XmlException e) {
            // Database and parse failures are logged and returned as null, the same as a missing
            // row.
            AppUtils.getLogger().logException(e);
            return null;
        }
    }
}
