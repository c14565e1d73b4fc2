package rs.cynelin.expedit.datamodel.utils;

import e10.Shipment;
import e10.UserProfile;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Parcel numbers. The complete tracking code is 15 digits: land (3), service center (3), number (8) and a
 * check digit computed as for EAN (weights 3 and 1 from the right).
 */
public class CargoNetUtils {

    private final Shipment m_shipment;
    private final UserProfile m_userProfile;

    public CargoNetUtils(final Shipment shipment, final UserProfile userProfile) {
        m_shipment = shipment;
        m_userProfile = userProfile;
    }

    /**
     * Content of the parcel's 2D code: tracking code, destination country (numeric) and postal code, the sender's
     * customer number, the number of parcels and R for a retoure parcel or S otherwise, separated by '|'.
     * A retoure parcel goes to the retoure recipient, or else back to the shipper.
     */
    public String getMultifunctionalCode(final int land, final int serviceCenter, final int numberCode, final boolean retoure) {
        String countryCode;
        String postalCode;
        if (!retoure) {
            countryCode = m_shipment.getReceiver() == null ? null : m_shipment.getReceiver().getCountryCode();
            postalCode = m_shipment.getReceiver() == null ? null : m_shipment.getReceiver().getPostalCode();
        } else if (m_shipment.getRetoureRecipient() != null) {
            countryCode = m_shipment.getRetoureRecipient().getCountryCode();
            postalCode = m_shipment.getRetoureRecipient().getPostalCode();
        } else {
            countryCode = m_shipment.getShipper() == null ? null : m_shipment.getShipper().getCountryCode();
            postalCode = m_shipment.getShipper() == null ? null : m_shipment.getShipper().getPostalCode();
        }
        return String.format("%s|%03d|%s|%d|%d|%s", getTrackingCodeComplete(land, serviceCenter, numberCode), //$NON-NLS-1$
                ECountryCode.getValueOfSafely(countryCode).getNumericCountryCode(), postalCode == null ? "" : postalCode.trim(), //$NON-NLS-1$
                m_userProfile.getCargoNetID(), retoure ? m_shipment.getNumberOfCollisRetoure() : m_shipment.getNumberOfCollis(),
                retoure ? "R" : "S"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The tracking code as shown: "LLL CCC NNNNNNNN K" when formatted, otherwise the complete code. */
    public static String getTrackingCodePreview(final int land, final int serviceCenter, final int numberCode, final boolean formatted) {
        final String code = getTrackingCodeComplete(land, serviceCenter, numberCode);
        return formatted ? String.format("%s %s %s %s", code.substring(0, 3), code.substring(3, 6), code.substring(6, 14), code.substring(14)) : code; //$NON-NLS-1$
    }

    public static String getTrackingCodeComplete(final int land, final int serviceCenter, final int numberCode) {
        final String digits = String.format("%03d%03d%08d", land, serviceCenter, numberCode); //$NON-NLS-1$
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return digits + (10 - sum % 10) % 10;
    }

    public static String getTrackingCodeBase(final int numberCode) {
        return String.format("%08d", numberCode); //$NON-NLS-1$
    }

    public static String getTrackingCodeCenterFormatted(final int serviceCenter) {
        return String.format("%03d", serviceCenter); //$NON-NLS-1$
    }

    /** Number of the parcel across all of the user's number ranges, zero-padded so that it sorts as text. */
    public static String getPacketGlobalOrdinalNr(final int numberCode) {
        return String.format("%08d", numberCode); //$NON-NLS-1$
    }
}
