/*
 * Checks history search and cloning from the history by driving the same search handler the search
 * form uses. Each test reports shipments through the inherited reportShipment and searches with
 * search(). search() turns internal-format date strings and a joined field string into one handler
 * call and returns the shipment results. Parcel matches go to a separate result list, which the
 * cloning handler takes as its selection. The Slovak test adds services to a sent shipment and
 * checks that its clone is a fresh, unprinted shipment without parcels.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EColumnLabelsShipment;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentListViewLabelProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/** The shipment history is searched as the search form asks; SK clones found shipments into today's list. */
public class HistoryJobTest extends AbstractJobTest {

    /**
     * Formats today shifted by a number of days, in the format that search() parses back; for
     * example, -1 gives yesterday.
     */
    private static String day(final int daysFromToday) {
        final Calendar day = new GregorianCalendar();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return DateTimeUtils.DATE_FORMAT_INTERNAL.format(day.getTime());
    }

    /** The search as SearchHandler runs it: dates in the internal format, fields as SearchFormView joins them. */
    private List<Shipment> search(final String from, final String to, final String fields) throws Exception {
        // Pass both dates or neither. A from without a to fails on the null calendar, and a to
        // without a from leaves that calendar at the current time.
        final Calendar dateFrom = from == null ? null : new GregorianCalendar();
        final Calendar dateTo = to == null ? null : new GregorianCalendar();
        if (from != null) {
            dateFrom.setTime(DateTimeUtils.DATE_FORMAT_INTERNAL.parse(from));
            dateTo.setTime(DateTimeUtils.DATE_FORMAT_INTERNAL.parse(to));
        }
        // The fields string alternates field names and values joined by __###__. For example,
        // consigneeName__###__alpha__###__PACKET_NR__###__0222 asks for both conditions.
        assertTrue(m_data.getSearchHandler(Shipment.class).executeSearch(m_data.getUserProfile().getUID(), dateFrom, dateTo, fields).isOK());
        return m_data.getDBHandlerShipment().getSearchResults();
    }

    @Test
    public void historyIsSearchedByDateFieldsAndParcelNumber() throws Exception {
        reportShipment("Alpha Trade", "688110000111");
        reportShipment("Alpha Sport", "688110000222");
        reportShipment("Beta", "688110000333");
        // All three shipments were reported today, so the range of the two days before finds none
        // of them.
        assertEquals(3, search(day(0), day(0), null).size());
        assertEquals(0, search(day(-2), day(-1), null).size());
        // "alpha" matches both Alpha Trade and Alpha Sport, so the name match ignores case and
        // needs only part of the name.
        assertEquals(2, search(null, null, "consigneeName__###__alpha").size());
        // 0222 is the end of a single parcel number, which leaves only Alpha Sport.
        assertEquals("Alpha Sport", search(null, null, "consigneeName__###__alpha__###__PACKET_NR__###__0222").get(0).getReceiver().getName());
        // The conditions combine: "beta" matches a receiver, but no reference contains "x", so
        // nothing is found.
        assertEquals(0, search(null, null, "consigneeName__###__beta__###__reference1__###__x").size());
        // Only the parcel results of this search are read below.
        search(null, null, "PACKET_NR__###__688110000333");
        final DBHandlerShipment shipments = m_data.getDBHandlerShipment();
        assertEquals(1, shipments.getSearchParcelResults().size());
        assertEquals("Beta", shipments.getSearchParcelParentShipment(shipments.getSearchParcelResults().get(0)).getReceiver().getName());
    }

    /** A shipment without delivery date, found in the history or cloned from there, is listed without one. */
    @Test
    public void shipmentsWithoutDeliveryDateAreListedWithoutOne() throws Exception {
        reportShipment("Delta", "688110000555");
        final ShipmentListViewLabelProvider labels = new ShipmentListViewLabelProvider(new ArrayList<EColumnLabel>());
        // The label provider shows "-" in the delivery date column of a shipment that has no
        // delivery date.
        assertEquals("-", labels.getCellText(search(null, null, null).get(0), EColumnLabelsShipment.TT_DELYDATE));
        // The parcel results of the previous search become the clone handler's selection.
        assertTrue(new CloneRecordsFromHistoryHandler().executeCommand(m_data.getDBHandlerShipment(), m_data.getDBHandlerShipment().getSearchParcelResults()).isOK());
        m_data.loadHandlersAll(m_user);
        assertEquals("-", labels.getCellText(m_data.getShipments().get(0), EColumnLabelsShipment.TT_DELYDATE));
    }

    @Test
    public void parcelsFromTheHistoryAreClonedAsNewShipments() throws Exception {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final Shipment sent = reportShipment("Gamma", "703010000444").getShipmentArray(0);
        sent.setShipmentServicesArray(new ShipmentService[] { DataTypesFactory.createShipmentService(0, EServiceCode.STANDARD.name()),
                DataTypesFactory.createShipmentService(0, EServiceCode.DELIVERY_ON_SATURDAY.name()) });
        m_data.getDBHandlerShipment().saveRecord(sent);
        search(null, null, null);
        final List<Packet> parcels = new ArrayList<Packet>(m_data.getDBHandlerShipment().getSearchParcelResults());
        // The same parcel is in the selection twice, and the count below expects only one new
        // shipment.
        parcels.add(parcels.get(0));

        assertTrue(new CloneRecordsFromHistoryHandler().executeCommand(m_data.getDBHandlerShipment(), parcels).isOK());
        m_data.loadHandlersAll(m_user);
        assertEquals(1, m_data.getShipments().size());
        final Shipment clone = m_data.getShipments().get(0);
        assertEquals("Gamma", clone.getReceiver().getName());
        // A clone starts active, unprinted and not expedited, and it has no parcels of its own.
        assertTrue(clone.getActive() && !clone.getPrinted() && !clone.getExpedited());
        assertEquals(0, clone.getPacketsArray().length);
        // Saturday delivery is kept only when the clone is made on a Friday; a run on a Tuesday,
        // for example, keeps only the standard service.
        assertEquals(DateTimeUtils.isToday(Calendar.FRIDAY) ? 2 : 1, clone.getShipmentServicesArray().length);
    }
}
