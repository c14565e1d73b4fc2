/*
 * Mutable settings read by AbstractCIFManager. The customer selects the writer; country, centres
 * and the demo flag fill the header; storeDeletedParcels decides whether cancelled shipments and
 * parcels are written.
 */
package rs.cynelin.expedit.exchange.cif;

import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** For whom and how a CIF is written. */
public class CIFManagerDescriptor {

    /**
     * Enum fields start as _UNDEFINED, and the setters map null back to it, so the getters never
     * return null and the header can call getCountryCodeAbbrev safely.
     */
    private ECountryCode m_countryCode = ECountryCode._UNDEFINED;
    private ECustomer m_customer = ECustomer._UNDEFINED;
    /**
     * Both centres are written as %03d in the header; values above 999 print with more digits.
     */
    private int m_serviceCenter;
    private int m_billingCenter;
    private boolean m_storeDeletedParcels;
    private boolean m_demoVersion;

    public ECountryCode getCountryCode() {
        return m_countryCode;
    }

    public void setCountryCode(final ECountryCode countryCode) {
        m_countryCode = (countryCode == null) ? ECountryCode._UNDEFINED : countryCode;
    }

    public ECustomer getCustomer() {
        return m_customer;
    }

    public void setCustomer(final ECustomer customer) {
        m_customer = (customer == null) ? ECustomer._UNDEFINED : customer;
    }

    public int getServiceCenter() {
        return m_serviceCenter;
    }

    public void setServiceCenter(final int serviceCenter) {
        m_serviceCenter = serviceCenter;
    }

    public int getBillingCenter() {
        return m_billingCenter;
    }

    public void setBillingCenter(final int billingCenter) {
        m_billingCenter = billingCenter;
    }

    /** Whether cancelled shipments and parcels are written too (marked as such). */
    public boolean isStoreDeletedParcels() {
        return m_storeDeletedParcels;
    }

    public void setStoreDeletedParcels(final boolean storeDeletedParcels) {
        m_storeDeletedParcels = storeDeletedParcels;
    }

    public boolean isDemoVersion() {
        return m_demoVersion;
    }

    public void setDemoVersion(final boolean demoVersion) {
        m_demoVersion = demoVersion;
    }
}
