package rs.cynelin.expedit.datamodel.types;

/**
 * A complete parcel tracking code, 15 digits: land (3), service center (3), parcel number (8) and a check digit
 * computed as for EAN (weights 3 and 1 from the right).
 */
public class TrackingCode {

    private final String m_code;

    public TrackingCode(final String completeCode) {
        m_code = completeCode == null ? "" : completeCode.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Fifteen digits whose last one is the check digit of the others. */
    public boolean isValid() {
        return m_code.matches("\\d{15}") && m_code.charAt(14) - '0' == checkDigit(m_code.substring(0, 14)); //$NON-NLS-1$
    }

    /** The service center, 0 for an invalid code. */
    public int getCenter() {
        return isValid() ? Integer.parseInt(m_code.substring(3, 6)) : 0;
    }

    /** The parcel number (8 digits) that tracking pages ask for, empty for an invalid code. */
    public String getParcelNumberAsString() {
        return isValid() ? m_code.substring(6, 14) : ""; //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return m_code;
    }

    private static int checkDigit(final String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return (10 - sum % 10) % 10;
    }
}
