package rs.cynelin.expedit.datamodel.types;

/** One parcel number of a tracking number range (a row of table TrackingSerieEntry with its range's data). */
public class TrackingSerieEntry {

    private final int m_landNumber;
    private final int m_serviceCenter;
    private final int m_numberCode;
    private final boolean m_cnetPrintsRoutingLabel;

    public TrackingSerieEntry(final int landNumber, final int serviceCenter, final int numberCode,
            final boolean cnetPrintsRoutingLabel) {
        m_landNumber = landNumber;
        m_serviceCenter = serviceCenter;
        m_numberCode = numberCode;
        m_cnetPrintsRoutingLabel = cnetPrintsRoutingLabel;
    }

    public int getLandNumber() {
        return m_landNumber;
    }

    public int getServiceCenter() {
        return m_serviceCenter;
    }

    public int getNumberCode() {
        return m_numberCode;
    }

    /** True when the carrier, not the sticker, prints the routing label of this parcel. */
    public boolean isCnetPrintsRoutingLabel() {
        return m_cnetPrintsRoutingLabel;
    }
}
