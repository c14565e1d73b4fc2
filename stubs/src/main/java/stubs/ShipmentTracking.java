// Stands in for the carrier's track-and-trace data: statuses of the parcels the server stand-in received in end-of-day reports.
package stubs;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;

/**
 * A parcel is taken over (ENTY) when its report arrives, goes out for delivery (TOUR) one step later and is
 * delivered (DELY) after two steps, unless a status was set by hand (status.txt: code;status;millis), which
 * ends the automatic course.
 */
final class ShipmentTracking {

    private static final ETTShipmentStatusCode[] COURSE = {
        ETTShipmentStatusCode.ENTY, ETTShipmentStatusCode.TOUR, ETTShipmentStatusCode.DELY };

    /** One parcel as it came in its report. */
    static final class Parcel {
        final String m_code;
        final String m_base;
        final String m_center;
        final String m_customerUID;
        final double m_shipmentWeight;
        final String m_receiver;
        final long m_receivedAt;

        Parcel(final Packet packet, final Shipment shipment, final String customerUID, final long receivedAt) {
            m_code = packet.getTrackingCodeComplete().trim();
            m_base = strip(packet.getTrackingCodeBase());
            final String center = packet.getTrackingCodeCenter();
            m_center = (center != null && !center.isBlank()) ? strip(center)
                    : (m_code.length() > 6 ? strip(m_code.substring(3, 6)) : "");
            m_customerUID = customerUID;
            m_shipmentWeight = shipment.getTotalWeight();
            m_receiver = shipment.getReceiver() == null ? "" : text(shipment.getReceiver().getName());
            m_receivedAt = receivedAt;
        }
    }

    static final class Status {
        final ETTShipmentStatusCode m_code;
        final long m_time;

        Status(final ETTShipmentStatusCode code, final long time) {
            m_code = code;
            m_time = time;
        }
    }

    private final File m_statusFile;
    private final long m_stepMillis;
    private final Map<String, Parcel> m_parcels = new LinkedHashMap<String, Parcel>();
    private final Map<String, List<Status>> m_setByHand = new HashMap<String, List<Status>>();

    ShipmentTracking(final File statusFile, final long stepMillis) {
        m_statusFile = statusFile;
        m_stepMillis = stepMillis;
    }

    synchronized void clear() throws IOException {
        m_parcels.clear();
        m_setByHand.clear();
        if (m_statusFile.isFile()) {
            for (final String line : Files.readAllLines(m_statusFile.toPath(), StandardCharsets.UTF_8)) {
                final String[] f = line.split(";");
                if (f.length == 3) {
                    m_setByHand.computeIfAbsent(f[0], k -> new ArrayList<Status>())
                            .add(new Status(ETTShipmentStatusCode.valueOf(f[1]), Long.parseLong(f[2])));
                }
            }
        }
    }

    /** Registers the valid parcels of the report's valid shipments; a parcel known already keeps its data. */
    synchronized void add(final EndOfTheDayReport report, final String customerUID, final long receivedAt) {
        for (final Shipment shipment : report.getShipmentArray()) {
            if (shipment.getInvalidated()) {
                continue;
            }
            for (final Packet packet : shipment.getPacketsArray()) {
                final String code = packet.getTrackingCodeComplete();
                if (!packet.getInvalidated() && code != null && !code.isBlank() && !m_parcels.containsKey(code.trim())) {
                    m_parcels.put(code.trim(), new Parcel(packet, shipment, customerUID, receivedAt));
                }
            }
        }
    }

    /**
     * @param code the complete tracking code, or the parcel number (base) alone
     * @param center the centre for a parcel number, or "" for any
     * @return the parcel, null if unknown
     */
    synchronized Parcel find(final String code, final String center) {
        final String wanted = code == null ? "" : code.trim();
        final Parcel parcel = m_parcels.get(wanted);
        if (parcel != null || wanted.isEmpty()) {
            return parcel;
        }
        for (final Parcel p : m_parcels.values()) {
            if (p.m_base.equals(strip(wanted)) && (center == null || center.isBlank() || p.m_center.equals(strip(center)))) {
                return p;
            }
        }
        return null;
    }

    synchronized List<Parcel> parcels() {
        return new ArrayList<Parcel>(m_parcels.values());
    }

    /** @return the parcel's statuses until now, oldest first; never empty */
    synchronized List<Status> history(final Parcel parcel, final long now) {
        final List<Status> byHand = m_setByHand.getOrDefault(parcel.m_code, new ArrayList<Status>());
        final long end = byHand.isEmpty() ? now : byHand.get(0).m_time;
        final List<Status> history = new ArrayList<Status>();
        for (int i = 0; i < COURSE.length; i++) {
            final long time = parcel.m_receivedAt + i * m_stepMillis;
            if (i == 0 || (time <= now && time < end)) {
                history.add(new Status(COURSE[i], time));
            }
        }
        history.addAll(byHand);
        return history;
    }

    synchronized Status current(final Parcel parcel, final long now) {
        final List<Status> history = history(parcel, now);
        return history.get(history.size() - 1);
    }

    /** Sets the parcel's status by hand from now on. */
    synchronized void setStatus(final Parcel parcel, final ETTShipmentStatusCode code, final long now) throws IOException {
        m_setByHand.computeIfAbsent(parcel.m_code, k -> new ArrayList<Status>()).add(new Status(code, now));
        Files.writeString(m_statusFile.toPath(), parcel.m_code + ";" + code.name() + ";" + now + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Numbers without their leading zeros, so "010" and "10" name the same centre. */
    private static String strip(final String number) {
        return text(number).trim().replaceFirst("^0+(?=.)", "");
    }

    private static String text(final String value) {
        return value == null ? "" : value;
    }
}
