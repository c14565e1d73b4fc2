/*
 * Stores the loaded user's shipments through the generic record handler, and after every write
 * mirrors each shipment's parcels and services into the Packet and ShipmentService tables.
 * Tracking numbers come from the shared DBHandlerTRKSeries. A save ties reserved numbers to a new
 * shipment, createParcels turns them into printed parcels, deleting invalidates or releases them,
 * and merging moves them to the surviving shipment. Beside the list of active valid records, the
 * handler keeps up to 20 most recently edited shipments and the results of the last search, and
 * load resets both. Seal methods group unprinted shipments to one receiver under a bag barcode
 * with a single master shipment.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.Customer;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

/**
 * Shipments of the loaded user. The in-memory list holds the active (not yet reported) valid shipments; history is
 * reached through {@link #executeSearch} and {@link #getShipmentsForQuery}.
 */
public class DBHandlerShipment extends AbstractRecordDBHandler<Shipment> implements IExpeditRecordSearch<Shipment> {

    /**
     * Cap of the most-recent list; load and saveRecord trim it to this size.
     */
    private static final int MOST_RECENT_COUNT = 20;
    /**
     * Caps both the rows fetched by a search without criteria and the matches kept by any search.
     */
    private static final int SEARCH_LIMIT = 5000;
    /**
     * Joins per-parcel references in a reference cache: "A#@%A#@%B" gives parcels 1 and 2
     * reference A and parcel 3 reference B.
     */
    private static final String REFERENCE_SEPARATOR = "#@%";
    /**
     * Separates field names and texts in the search text, e.g. "remark__###__fragile".
     */
    private static final String PARAMETER_SEPARATOR = "__###__";
    /**
     * Search field of the tracking numbers. It also selects which parcels of a matched shipment
     * are listed.
     */
    private static final String PACKET_NR = "PACKET_NR";

    private final DBHandlerTRKSeries m_trkSeries;
    /**
     * Newest edit first, at most MOST_RECENT_COUNT entries.
     */
    private final List<Shipment> m_mostRecent = new ArrayList<Shipment>();
    private final List<Shipment> m_searchResults = new ArrayList<Shipment>();
    private final List<Packet> m_searchParcelResults = new ArrayList<Packet>();
    /**
     * Keyed by object identity, so parcels with equal content from different shipments keep their
     * own parent. A lookup needs the very Packet object taken from getSearchParcelResults.
     */
    private final Map<Packet, Shipment> m_searchParcelParents = new IdentityHashMap<Packet, Shipment>();

    public DBHandlerShipment(final DBHandlerTRKSeries trkSeries) {
        super("Shipment", Shipment.Factory, Shipment.class);
        m_trkSeries = trkSeries;
    }

    @Override
    protected String getLoadCondition() {
        // UID breaks ties between equal creation times, so the list order is stable.
        return "userProfile_UID = ? AND active = true AND invalidated = false ORDER BY createTimestamp, UID";
    }

    @Override
    public synchronized void load(final UserProfile userProfile) {
        super.load(userProfile);
        m_mostRecent.clear();
        m_mostRecent.addAll(m_records);
        // Records without a last-modified date count as 0 and sort to the end.
        m_mostRecent.sort(Comparator.comparing(DBHandlerShipment::lastModifiedMillis).reversed());
        while (m_mostRecent.size() > MOST_RECENT_COUNT) {
            m_mostRecent.remove(m_mostRecent.size() - 1);
        }
        // Search results belong to the previous load and are dropped with it.
        m_searchResults.clear();
        m_searchParcelResults.clear();
        m_searchParcelParents.clear();
    }

    @Override
    protected Map<String, Object> getColumns(final Shipment shipment) {
        final Map<String, Object> columns = new LinkedHashMap<String, Object>();
        // Uses the handler's owner UID, not a value from the shipment, so the row belongs to the
        // loaded user.
        columns.put("userProfile_UID", Integer.valueOf(getOwnerUID()));
        columns.put("createTimestamp", new Timestamp(shipment.getDateCreated().getTimeInMillis()));
        columns.put("lastEditTimestamp", new Timestamp(shipment.getDateLastModified().getTimeInMillis()));
        columns.put("invalidated", Boolean.valueOf(shipment.getInvalidated()));
        columns.put("active", Boolean.valueOf(shipment.getActive()));
        columns.put("printed", Boolean.valueOf(shipment.getPrinted()));
        return columns;
    }

    /** A new record keeps dates it brings (backups); an edited one is stamped now. */
    @Override
    protected void beforeSave(final Shipment shipment) {
        final Calendar now = new GregorianCalendar();
        // The createTimestamp column reads this date, so a shipment is never written without one.
        if (shipment.getDateCreated() == null) {
            shipment.setDateCreated(now);
        }
        // UID > 0 means an existing record, which is always restamped. A new record keeps a
        // last-modified date that it brings and is stamped only when it has none.
        if (shipment.getUID() > 0 || shipment.getDateLastModified() == null) {
            shipment.setDateLastModified(now);
        }
    }

    /** Writes the parcels and services of the shipment; a new shipment takes over the numbers its editor reserved. */
    @Override
    protected void afterWrite(final Connection connection, final Shipment shipment, final boolean inserted) throws SQLException {
        final Integer uid = Integer.valueOf(shipment.getUID());
        // Deleting and reinserting makes the child rows match the shipment exactly, so parcels or
        // services removed in the editor leave no rows behind.
        executeUpdate(connection, "DELETE FROM Packet WHERE shipment_UID = ?", uid);
        executeUpdate(connection, "DELETE FROM ShipmentService WHERE shipment_UID = ?", uid);
        for (final Packet[] packets : new Packet[][] { shipment.getPacketsArray(), shipment.getRetoureParcelsArray() }) {
            for (final Packet packet : packets) {
                // Both the regular and the retoure parcels go into Packet, told apart by the
                // retoure column. A parcel without a print time is stored as NULL.
                executeUpdate(connection, "INSERT INTO Packet (shipment_UID, ordinalNr, trackingCodeComplete, printTimestamp, retoure) VALUES (?, ?, ?, ?, ?)",
                        uid, Integer.valueOf(packet.getOrdinalNr()), packet.getTrackingCodeComplete(),
                        packet.getPrintTimestamp() == null ? null : new Timestamp(packet.getPrintTimestamp().getTimeInMillis()),
                        Boolean.valueOf(packet.getIsRetoure()));
            }
        }
        for (final ShipmentService service : shipment.getShipmentServicesArray()) {
            executeUpdate(connection, "INSERT INTO ShipmentService (shipment_UID, serviceCode, retoure) VALUES (?, ?, false)", uid, service.getServiceCode());
        }
        for (final ShipmentService service : shipment.getShipmentRetoureServicesArray()) {
            executeUpdate(connection, "INSERT INTO ShipmentService (shipment_UID, serviceCode, retoure) VALUES (?, ?, true)", uid, service.getServiceCode());
        }
        // Only a newly inserted, non-imported shipment claims the numbers that this session
        // reserved, and only those not yet tied to a shipment (0) nor printed.
        if (inserted && !shipment.getImported()) {
            executeUpdate(connection, "UPDATE TrackingSerieEntry SET shipment_UID = ? WHERE shipment_UID = 0 AND reserved = true AND printed = false AND reserved_SSID = ?",
                    uid, Long.valueOf(DataProvider.getSessionID()));
        }
    }

    @Override
    protected boolean isListed(final Shipment shipment) {
        // Matches the load condition, so saving a shipment keeps the in-memory list consistent
        // with what load would read.
        return shipment.getActive() && !shipment.getInvalidated();
    }

    @Override
    public synchronized DBResponse saveRecord(final AbstractRecordType record) {
        final DBResponse response = super.saveRecord(record);
        if (response.isOK()) {
            final Shipment stored = getLastSavedRecord();
            // The stored copy replaces any older entry and moves to the front. Example: with 20
            // entries, a new shipment goes to index 0 and the 21st is dropped. A shipment that is
            // no longer listed is only removed.
            m_mostRecent.removeIf(s -> s.getUID() == stored.getUID());
            if (isListed(stored)) {
                m_mostRecent.add(0, stored);
                while (m_mostRecent.size() > MOST_RECENT_COUNT) {
                    m_mostRecent.remove(m_mostRecent.size() - 1);
                }
            }
        }
        return response;
    }

    /** A printed shipment stays, invalidated, for the day's report; an unprinted one is removed and frees its numbers. */
    @Override
    public synchronized DBResponse deleteRecord(final AbstractRecordType record) {
        try {
            // Any other record type is turned into a Shipment by cloning. In that case the changes
            // below apply to the clone.
            final Shipment shipment = record instanceof Shipment ? (Shipment) record : cloneRecord(record, false);
            final DBResponse response;
            // A printed shipment is saved as invalidated, which takes it out of the in-memory list
            // but keeps its row, and its tracking numbers are then marked invalid.
            if (shipment.getPrinted()) {
                shipment.setInvalidated(true);
                for (final Packet packet : shipment.getPacketsArray()) {
                    packet.setInvalidated(true);
                }
                for (final Packet packet : shipment.getRetoureParcelsArray()) {
                    packet.setInvalidated(true);
                }
                response = saveRecord(shipment);
                try (Connection connection = DataSourceManager.getConnection()) {
                    m_trkSeries.invalidateNumbers(connection, shipment.getUID());
                }
            } else {
                // The reserved numbers are released before the row goes, so that the shipment UID
                // can still identify them.
                m_trkSeries.releaseReservedNumbers(shipment.getUID());
                response = super.deleteRecord(shipment);
                m_searchResults.removeIf(s -> s.getUID() == shipment.getUID());
            }
            m_mostRecent.removeIf(s -> s.getUID() == shipment.getUID());
            return response;
        } catch (XmlException | SQLException e) {
            AppUtils.getLogger().logException(e);
            return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage(), Integer.valueOf(record.getUID()));
        }
    }

    @Override
    protected void prepareNewClone(final Shipment clone) {
        final Calendar now = new GregorianCalendar();
        clone.setDateCreated(now);
        clone.setDateLastModified(now);
        clone.setActive(true);
        clone.setPrinted(false);
        clone.setInvalidated(false);
        clone.setExpedited(false);
        clone.setImported(false);
        clone.setImportMethod(0);
        clone.setSealed(false);
        clone.setSealMaster(false);
        clone.setSealExternalBarcode("");
        clone.setPacketsArray(new Packet[0]);
        clone.setRetoureParcelsArray(new Packet[0]);
        clone.setTtStatusCode("");
        clone.setTtStatusDescription("");
        clone.setTtRecipientName("");
        clone.setTtLastCheck(SQLUtils.createNullCalendar());
        clone.setTtDelyDate(SQLUtils.createNullCalendar());
    }

    /**
     * Merges shipments into the first: counts, weights and values are added, references joined, each parcel keeps
     * its reference. Printed shipments bring their parcels and tracking numbers along; the others are removed.
     */
    @Override
    public synchronized DBResponse mergeRecords(final List<? extends AbstractRecordType> records) {
        // Fewer than two records leave nothing to merge.
        if (records.size() < 2) {
            return DBResponse.OK();
        }
        final List<Shipment> shipments = new ArrayList<Shipment>();
        for (final AbstractRecordType record : records) {
            // Every record must be a Shipment with the same printed state as the first. Otherwise
            // the warning returns before anything changed.
            if (!(record instanceof Shipment) || (!shipments.isEmpty() && ((Shipment) record).getPrinted() != shipments.get(0).getPrinted())) {
                return new DBResponse(DBResponse.EDBResponseType.WARNING, "Printed and unprinted shipments cannot be merged.", Integer.valueOf(record.getUID()));
            }
            shipments.add((Shipment) record);
        }
        final Shipment master = shipments.get(0);
        // The caches are built before the master's references are joined, because they read each
        // shipment's own reference. Example: master "A" with 2 parcels and another "B" with 1 give
        // the cache "A#@%A#@%B" and reference1 "A,B".
        final String[] caches = { parcelReferences(shipments, 1), parcelReferences(shipments, 2), parcelReferences(shipments, 3) };
        final List<Packet> packets = new ArrayList<Packet>(Arrays.asList(master.getPacketsArray()));
        final List<Packet> retoureParcels = new ArrayList<Packet>(Arrays.asList(master.getRetoureParcelsArray()));
        for (final Shipment other : shipments.subList(1, shipments.size())) {
            master.setNumberOfCollis(master.getNumberOfCollis() + other.getNumberOfCollis());
            master.setNumberOfCollisRetoure(master.getNumberOfCollisRetoure() + other.getNumberOfCollisRetoure());
            master.setTotalWeight(master.getTotalWeight() + other.getTotalWeight());
            master.setBillBaseValue(master.getBillBaseValue() + other.getBillBaseValue());
            master.setCashOnDeliveryValue(master.getCashOnDeliveryValue() + other.getCashOnDeliveryValue());
            master.setInsuranceValue(master.getInsuranceValue() + other.getInsuranceValue());
            master.setPalletsCommon(master.getPalletsCommon() + other.getPalletsCommon());
            master.setPalletsEuro(master.getPalletsEuro() + other.getPalletsEuro());
            master.setPalletsThermo(master.getPalletsThermo() + other.getPalletsThermo());
            master.setReference1(joinReferences(master.getReference1(), other.getReference1()));
            master.setReference2(joinReferences(master.getReference2(), other.getReference2()));
            master.setReference3(joinReferences(master.getReference3(), other.getReference3()));
            packets.addAll(Arrays.asList(other.getPacketsArray()));
            retoureParcels.addAll(Arrays.asList(other.getRetoureParcelsArray()));
        }
        // Renumbers all parcels from 1, regular ones first and retoure ones after. Example: 2
        // regular and 1 retoure get 1, 2 and 3.
        for (int i = 0; i < packets.size() + retoureParcels.size(); i++) {
            (i < packets.size() ? packets.get(i) : retoureParcels.get(i - packets.size())).setOrdinalNr(i + 1);
        }
        master.setPacketsArray(packets.toArray(new Packet[0]));
        master.setRetoureParcelsArray(retoureParcels.toArray(new Packet[0]));
        master.setReference1Cache(caches[0]);
        master.setReference2Cache(caches[1]);
        master.setReference3Cache(caches[2]);
        // The master is saved first. The others are handled only while each step succeeds, and the
        // last response is returned.
        DBResponse response = saveRecord(master);
        for (int i = 1; i < shipments.size() && response.isOK(); i++) {
            final int uid = shipments.get(i).getUID();
            try {
                // The printed tracking numbers of the merged shipment are moved to the master
                // before its row is deleted.
                executeUpdate("UPDATE TrackingSerieEntry SET shipment_UID = ? WHERE shipment_UID = ? AND printed = true",
                        Integer.valueOf(master.getUID()), Integer.valueOf(uid));
            } catch (SQLException e) {
                AppUtils.getLogger().logException(e);
                return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage(), Integer.valueOf(uid));
            }
            m_trkSeries.releaseReservedNumbers(uid);
            // The base delete removes the row outright and bypasses this class's
            // invalidate-when-printed path.
            response = super.deleteRecord(shipments.get(i));
            m_mostRecent.removeIf(s -> s.getUID() == uid);
        }
        return response;
    }

    /**
     * Gives the shipment its parcels with the tracking numbers reserved for it and marks it printed. A shipment that
     * has its parcels already, or imports its labels, takes no numbers.
     */
    public synchronized DBResponse createParcels(final Shipment shipment) {
        // A shipment that is already printed and has parcels is left unchanged, so its numbers are
        // not taken twice.
        if (shipment.getPrinted() && shipment.getPacketsArray().length > 0) {
            return DBResponse.OK();
        }
        // Shipments whose labels come from an external API are only marked printed, without
        // tracking numbers.
        if (shipment.getImported() && shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue()) {
            shipment.setPrinted(true);
            return saveRecord(shipment);
        }
        // An unsaved shipment is saved first, because reservations are made for its UID.
        if (shipment.getUID() <= 0) {
            final DBResponse response = saveRecord(shipment);
            if (!response.isOK()) {
                return response;
            }
        }
        final int regular = shipment.getNumberOfCollis();
        // Example: 3 parcels and 1 retoure parcel need 4 numbers. Entries 0 to 2 become regular
        // parcels and entry 3 becomes a retoure parcel.
        final int required = regular + shipment.getNumberOfCollisRetoure();
        final List<TrackingSerieEntry> entries = m_trkSeries.getNumberReservations(Integer.valueOf(shipment.getUID()), required);
        // With too few numbers nothing is marked printed, though a shipment saved just above stays
        // saved.
        if (entries.size() < required) {
            return new DBResponse(DBResponse.EDBResponseType.ERROR,
                    String.format("%d tracking numbers are needed, %d are available.", required, entries.size()), Integer.valueOf(shipment.getUID()));
        }
        final CargoNetUtils cargoNetUtils = new CargoNetUtils(shipment, m_userProfile);
        final Calendar now = new GregorianCalendar();
        final List<Packet> packets = new ArrayList<Packet>();
        final List<Packet> retoureParcels = new ArrayList<Packet>();
        for (int i = 0; i < required; i++) {
            final TrackingSerieEntry entry = entries.get(i);
            final boolean retoure = i >= regular;
            final Packet packet = DataTypesFactory.createPacket();
            packet.setOrdinalNr(i + 1);
            packet.setInvalidated(false);
            packet.setIsRetoure(retoure);
            packet.setGlobalOrdinalNr(CargoNetUtils.getPacketGlobalOrdinalNr(entry.getNumberCode()));
            packet.setMultifunctionalCode(cargoNetUtils.getMultifunctionalCode(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode(), retoure));
            packet.setTrackingCodeCenter(CargoNetUtils.getTrackingCodeCenterFormatted(entry.getServiceCenter()));
            packet.setTrackingCodeBase(CargoNetUtils.getTrackingCodeBase(entry.getNumberCode()));
            packet.setTrackingCodeComplete(CargoNetUtils.getTrackingCodeComplete(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode()));
            packet.setPrintTimestamp(now);
            // Index i runs over regular and retoure parcels together, so retoure parcels read
            // cache entries past the regular ones, or fall back to the shipment's reference.
            packet.setReference1(getParcelReference(shipment.getReference1Cache(), shipment.getReference1(), i));
            packet.setReference2(getParcelReference(shipment.getReference2Cache(), shipment.getReference2(), i));
            packet.setReference3(getParcelReference(shipment.getReference3Cache(), shipment.getReference3(), i));
            (retoure ? retoureParcels : packets).add(packet);
        }
        try (Connection connection = DataSourceManager.getConnection()) {
            // The numbers are marked printed before the shipment is saved. If that fails, the
            // shipment keeps its old parcels and stays unprinted.
            m_trkSeries.setNumbersPrinted(connection, shipment.getUID(), entries);
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage(), Integer.valueOf(shipment.getUID()));
        }
        shipment.setPacketsArray(packets.toArray(new Packet[0]));
        shipment.setRetoureParcelsArray(retoureParcels.toArray(new Packet[0]));
        shipment.setPrinted(true);
        // The save writes the new Packet rows through afterWrite.
        return saveRecord(shipment);
    }

    /** Stores track-and-trace results without touching the shipments' edit time. */
    public synchronized void updateTTStatus(final List<Shipment> shipments) {
        try (Connection connection = DataSourceManager.getConnection()) {
            for (final Shipment shipment : shipments) {
                // Writes only xmlText, bypassing saveRecord, so beforeSave does not restamp the
                // edit time and the timestamp columns and the child tables stay unchanged.
                executeUpdate(connection, "UPDATE Shipment SET xmlText = ? WHERE UID = ?", shipment.xmlText(), Integer.valueOf(shipment.getUID()));
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /** @param sql a SELECT on table Shipment */
    public List<Shipment> getShipmentsForQuery(final String sql) {
        // A failure is logged and gives an empty list, which looks the same as no match.
        try {
            return query(sql);
        } catch (SQLException | XmlException e) {
            AppUtils.getLogger().logException(e);
            return new ArrayList<Shipment>();
        }
    }

    /** @return the user's most recently edited shipment, or null */
    public Shipment getLastShipment() {
        // The owner UID is the only parameter. FETCH FIRST keeps just the newest row.
        final List<Shipment> shipments = queryQuietly("SELECT * FROM Shipment WHERE userProfile_UID = ? ORDER BY lastEditTimestamp DESC FETCH FIRST 1 ROWS ONLY");
        return shipments.isEmpty() ? null : shipments.get(0);
    }

    /** @return shipments of the current day whose labels were printed before they were deleted */
    public List<Shipment> getAllActivePrintedInvalidatedShipments() {
        // Printed and invalidated but still active: the shipments deleted after printing and not
        // yet reported.
        return queryQuietly("SELECT * FROM Shipment WHERE userProfile_UID = ? AND active = true AND printed = true AND invalidated = true ORDER BY UID");
    }

    public List<Shipment> getMostRecentModifiedRecords() {
        // Returns the live list, which later saves and deletes change.
        return m_mostRecent;
    }

    @Override
    public synchronized DBResponse executeSearch(final int userProfileUID, final Calendar dateFrom, final Calendar dateTo, final String text) {
        // History means printed or no longer active. Active unprinted shipments are not searched.
        final StringBuilder sql = new StringBuilder("SELECT * FROM Shipment WHERE userProfile_UID = ? AND (printed = true OR active = false)");
        final List<Object> parameters = new ArrayList<Object>();
        parameters.add(Integer.valueOf(userProfileUID));
        if (dateFrom != null) {
            // The range covers whole days. It runs from the start of dateFrom to the start of the
            // day after dateTo, so 15:00 on dateTo is still inside.
            sql.append(" AND createTimestamp >= ?");
            parameters.add(new Timestamp(startOfDay(dateFrom, 0).getTimeInMillis()));
        }
        if (dateTo != null) {
            sql.append(" AND createTimestamp < ?");
            parameters.add(new Timestamp(startOfDay(dateTo, 1).getTimeInMillis()));
        }
        final Map<String, String> criteria = parseCriteria(text);
        sql.append(" ORDER BY createTimestamp DESC");
        // The SQL limit applies only without criteria. With criteria every row is fetched and
        // filtered in memory, and the loop below caps the matches.
        if (criteria.isEmpty()) {
            sql.append(" FETCH FIRST ").append(SEARCH_LIMIT).append(" ROWS ONLY");
        }
        final List<Shipment> found;
        try {
            found = query(sql.toString(), parameters.toArray());
        } catch (SQLException | XmlException e) {
            AppUtils.getLogger().logException(e);
            // This returns before the clearing below, so the previous search results stay
            // available after a failed query.
            return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
        }
        // Without a tracking-number criterion every parcel of a matched shipment is listed.
        final String parcelNr = criteria.get(PACKET_NR);
        m_searchResults.clear();
        m_searchParcelResults.clear();
        m_searchParcelParents.clear();
        for (final Shipment shipment : found) {
            if (m_searchResults.size() == SEARCH_LIMIT) {
                break;
            }
            if (!matches(shipment, criteria)) {
                continue;
            }
            m_searchResults.add(shipment);
            for (final Packet[] packets : new Packet[][] { shipment.getPacketsArray(), shipment.getRetoureParcelsArray() }) {
                for (final Packet packet : packets) {
                    if (parcelNr == null || contains(packet.getTrackingCodeComplete(), parcelNr)) {
                        m_searchParcelResults.add(packet);
                        m_searchParcelParents.put(packet, shipment);
                    }
                }
            }
        }
        return DBResponse.OK();
    }

    public List<Shipment> getSearchResults() {
        return m_searchResults;
    }

    public List<Packet> getSearchParcelResults() {
        return m_searchParcelResults;
    }

    public Shipment getSearchParcelParentShipment(final Packet packet) {
        return m_searchParcelParents.get(packet);
    }

    /** @return the shipment of a parcel from the last search or the current list, or null */
    public Shipment getShipmentForParcel(final Packet packet) {
        // Parcels of the last search are found by identity. Otherwise the active list is scanned
        // for the same object or an equal tracking code.
        final Shipment parent = m_searchParcelParents.get(packet);
        if (parent != null) {
            return parent;
        }
        for (final Shipment shipment : m_records) {
            for (final Packet[] packets : new Packet[][] { shipment.getPacketsArray(), shipment.getRetoureParcelsArray() }) {
                for (final Packet candidate : packets) {
                    if (candidate == packet || (packet.getTrackingCodeComplete() != null && packet.getTrackingCodeComplete().equals(candidate.getTrackingCodeComplete()))) {
                        return shipment;
                    }
                }
            }
        }
        return null;
    }

    /** @return the unprinted, unsealed shipments to the same receiver that can go into one cash-on-delivery bag */
    public Shipment[] getSealCandidatesForThisShipments(final Shipment shipment) {
        // Only the in-memory active list is searched. The given shipment is itself a candidate
        // when it is unsealed and unprinted.
        final String receiver = ShipmentUtils.getRecipientSignature(shipment);
        final List<Shipment> candidates = new ArrayList<Shipment>();
        for (final Shipment s : m_records) {
            if (!s.getSealed() && !s.getPrinted() && receiver.equals(ShipmentUtils.getRecipientSignature(s))) {
                candidates.add(s);
            }
        }
        return candidates.toArray(new Shipment[0]);
    }

    /** @return the shipments sealed under the same bag barcode as the given one */
    public Shipment[] getSealShipmentsGroup(final Shipment shipment) {
        final List<Shipment> group = new ArrayList<Shipment>();
        // An unsealed shipment has no group. A sealed one matches every sealed record with the
        // same barcode, including itself when listed.
        if (shipment.getSealed()) {
            for (final Shipment s : m_records) {
                if (s.getSealed() && shipment.getSealExternalBarcode().equals(s.getSealExternalBarcode())) {
                    group.add(s);
                }
            }
        }
        return group.toArray(new Shipment[0]);
    }

    public synchronized void sealShipmentsGroup(final Shipment shipment, final String barcode) {
        // master stays true until the first valid candidate takes it. Example: [invalidated,
        // valid, valid] gets master flags false, true, false.
        boolean master = true;
        for (final Shipment s : getSealCandidatesForThisShipments(shipment)) {
            s.setSealed(true);
            s.setSealExternalBarcode(barcode);
            s.setSealMaster(master && !s.getInvalidated());
            master = master && s.getInvalidated();
            saveRecord(s);
        }
    }

    public synchronized void unsealShipmentsGroup(final Shipment shipment) {
        // Clears the seal of every shipment in the group, including the given one.
        for (final Shipment s : getSealShipmentsGroup(shipment)) {
            s.setSealed(false);
            s.setSealMaster(false);
            s.setSealExternalBarcode("");
            saveRecord(s);
        }
    }

    public boolean hasSealedShipments() {
        for (final Shipment s : m_records) {
            if (s.getSealed()) {
                return true;
            }
        }
        return false;
    }

    /** Gives every bag exactly one master shipment, the one whose label is printed: the first valid one. */
    public synchronized void prepareSealedShipmentsForPrinting() {
        // Groups sealed shipments by barcode in list order.
        final Map<String, List<Shipment>> groups = new LinkedHashMap<String, List<Shipment>>();
        for (final Shipment s : m_records) {
            if (s.getSealed()) {
                groups.computeIfAbsent(s.getSealExternalBarcode(), k -> new ArrayList<Shipment>()).add(s);
            }
        }
        for (final List<Shipment> group : groups.values()) {
            Shipment master = null;
            for (final Shipment s : group) {
                // The first valid shipment becomes master, but a valid shipment already flagged as
                // master replaces an unflagged choice. Example: [A valid unflagged, B valid
                // flagged] ends with B. When every shipment in a bag is invalidated, master stays
                // null and every flag is cleared.
                if (!s.getInvalidated() && (master == null || (s.getSealMaster() && !master.getSealMaster()))) {
                    master = s;
                }
            }
            for (final Shipment s : group) {
                // Only shipments whose flag changes are saved.
                if (s.getSealMaster() != (s == master)) {
                    s.setSealMaster(s == master);
                    saveRecord(s);
                }
            }
        }
    }

    /**
     * The SQL must have exactly one placeholder, which is bound to the owner UID.
     */
    private List<Shipment> queryQuietly(final String sql) {
        try {
            return query(sql, Integer.valueOf(getOwnerUID()));
        } catch (SQLException | XmlException e) {
            AppUtils.getLogger().logException(e);
            return new ArrayList<Shipment>();
        }
    }

    private static String getParcelReference(final String cache, final String reference, final int index) {
        if (cache != null && cache.length() > 0) {
            // A limit of -1 keeps trailing empty entries. Example: for "A#@%#@%C", index 1 gives
            // "" and index 3 falls back to the reference.
            final String[] references = cache.split(Pattern.quote(REFERENCE_SEPARATOR), -1);
            if (index < references.length) {
                return references[index];
            }
        }
        // An empty cache or an index past its end gives the shipment's reference, or "" when it
        // has none.
        return reference == null ? "" : reference;
    }

    /** @param field 1, 2 or 3: the reference of every parcel of the shipments, in order, as a reference cache */
    private static String parcelReferences(final List<Shipment> shipments, final int field) {
        final List<String> references = new ArrayList<String>();
        for (final Shipment s : shipments) {
            final String reference = field == 1 ? s.getReference1() : field == 2 ? s.getReference2() : s.getReference3();
            final String cache = field == 1 ? s.getReference1Cache() : field == 2 ? s.getReference2Cache() : s.getReference3Cache();
            // Only regular parcels (numberOfCollis) are counted, not retoure ones.
            for (int i = 0; i < s.getNumberOfCollis(); i++) {
                references.add(getParcelReference(cache, reference, i));
            }
        }
        return String.join(REFERENCE_SEPARATOR, references);
    }

    private static String joinReferences(final String first, final String second) {
        // An empty second reference, or one equal to the whole first, is skipped: "A" and "A" give
        // "A", "" and "B" give "B", "A" and "B" give "A,B". The comparison is with the whole
        // string, so "A,B" and "A" give "A,B,A".
        if (second == null || second.length() == 0 || second.equals(first)) {
            return first;
        }
        return (first == null || first.length() == 0) ? second : first + "," + second;
    }

    /**
     * @param text what the search form sends: field and text joined by "__###__", pairs joined the same way; a text
     *            without the separator is looked for in all fields
     * @return the lower-case text to find per field ("" for all fields)
     */
    private static Map<String, String> parseCriteria(final String text) {
        final Map<String, String> criteria = new LinkedHashMap<String, String>();
        final String[] parts = text == null ? new String[0] : text.split(Pattern.quote(PARAMETER_SEPARATOR), -1);
        // A single non-blank text searches all fields. An empty or null text yields no criteria,
        // and the search then applies the row limit.
        if (parts.length == 1 && !parts[0].trim().isEmpty()) {
            criteria.put("", parts[0].trim().toLowerCase());
        }
        // Pairs are read two at a time, and an unpaired last part is ignored. Example:
        // "Remark__###__Fragile__###__PACKET_NR__###__123" gives remark "fragile" and PACKET_NR
        // "123".
        for (int i = 0; i + 1 < parts.length; i += 2) {
            criteria.put(parts[i].trim(), parts[i + 1].trim().toLowerCase());
        }
        return criteria;
    }

    /** @return whether every field of the criteria contains its text; the field names are those of the search form */
    private static boolean matches(final Shipment s, final Map<String, String> criteria) {
        // A missing receiver or shipper becomes an empty instance. Its fields read null and so
        // fail their criterion.
        final Customer receiver = s.getReceiver() == null ? Customer.Factory.newInstance() : s.getReceiver();
        final Customer shipper = s.getShipper() == null ? Customer.Factory.newInstance() : s.getShipper();
        for (final Map.Entry<String, String> criterion : criteria.entrySet()) {
            final String value;
            switch (criterion.getKey()) {
            // The empty key searches the text of the whole record.
            case "": value = getText(s); break;
            case "consigneeName": value = receiver.getName(); break;
            case "consigneeContactPerson": value = receiver.getContactPerson(); break;
            case "shipperName": value = shipper.getName(); break;
            case "shipperContactPerson": value = shipper.getContactPerson(); break;
            case "personalDeliveryName": value = s.getPersonalDeliveryName(); break;
            case "remark": value = s.getRemark(); break;
            case "reference1": value = s.getReference1(); break;
            case "reference2": value = s.getReference2(); break;
            case "reference3": value = s.getReference3(); break;
            case PACKET_NR:
                // Tracking codes are joined with spaces, so a text matches within one code or
                // across the boundary of two.
                final StringBuilder codes = new StringBuilder();
                for (final Packet[] packets : new Packet[][] { s.getPacketsArray(), s.getRetoureParcelsArray() }) {
                    for (final Packet packet : packets) {
                        codes.append(packet.getTrackingCodeComplete()).append(' ');
                    }
                }
                value = codes.toString();
                break;
            // An unknown field name never matches, so the whole shipment is rejected.
            default: value = null; break;
            }
            if (!contains(value, criterion.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(final String value, final String lowerCaseText) {
        // A null value never matches, and an empty text matches any non-null value.
        return value != null && value.toLowerCase().contains(lowerCaseText);
    }

    /** @return the text of all the record's fields, without the element names */
    private static String getText(final Shipment shipment) {
        try (XmlCursor cursor = shipment.newCursor()) {
            // Concatenates the text nodes of the whole XML record. The cursor is closed by the try
            // block.
            return cursor.getTextValue();
        }
    }

    private static long lastModifiedMillis(final Shipment shipment) {
        // A missing date counts as 0, so such shipments sort as the oldest.
        return shipment.getDateLastModified() == null ? 0 : shipment.getDateLastModified().getTimeInMillis();
    }

    private static Calendar startOfDay(final Calendar day, final int addDays) {
        // Copies only the date, giving midnight in the default time zone. add rolls over month
        // ends: 31 January plus 1 is 1 February.
        final Calendar start = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        start.add(Calendar.DAY_OF_MONTH, addDays);
        return start;
    }
}
