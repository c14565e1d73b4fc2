package rs.cynelin.expedit.datamodel.types;

/**
 * The form of postal codes of a country. Most are a mask: N a digit, A a letter, anything else written as is
 * (blanks and '-' may be left out when typing). Great Britain and Ireland have codes of varying form, checked by a
 * pattern. A country without a rule takes up to ten letters and digits.
 */
public class PostalCodeFormat {

    private final String m_mask;
    private final String m_pattern;

    public PostalCodeFormat(final ECountryCode countryCode) {
        String pattern = null;
        switch (countryCode == null ? "" : countryCode.name()) { //$NON-NLS-1$
            case "AUSTRIA": case "BELGIUM": case "BULGARIA": case "DENMARK": case "HUNGARY": case "LUXEMBOURG": case "SLOVENIA": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                m_mask = "NNNN"; //$NON-NLS-1$
                break;
            case "SERBIA": case "BOSNIA": case "MONTENEGRO": case "CROATIA": case "GERMANY": case "FRANCE": case "ITALY": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            case "SPAIN": case "FINLAND": case "ESTONIA": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                m_mask = "NNNNN"; //$NON-NLS-1$
                break;
            case "SLOVAKIA": case "CHECH_REPUBLIC": case "SWEDEN": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                m_mask = "NNN NN"; //$NON-NLS-1$
                break;
            case "ROMANIA": //$NON-NLS-1$
                m_mask = "NNNNNN"; //$NON-NLS-1$
                break;
            case "POLAND": //$NON-NLS-1$
                m_mask = "NN-NNN"; //$NON-NLS-1$
                break;
            case "PORTUGAL": //$NON-NLS-1$
                m_mask = "NNNN-NNN"; //$NON-NLS-1$
                break;
            case "LATVIA": //$NON-NLS-1$
                m_mask = "LV-NNNN"; //$NON-NLS-1$
                break;
            case "LITHUANIA": //$NON-NLS-1$
                m_mask = "LT-NNNNN"; //$NON-NLS-1$
                break;
            case "NETHERLANDS": //$NON-NLS-1$
                m_mask = "NNNN AA"; //$NON-NLS-1$
                break;
            case "GREAT_BRITAIN": //$NON-NLS-1$
                m_mask = null;
                pattern = "[A-Z]{1,2}\\d[A-Z\\d]? ?\\d[A-Z]{2}"; //$NON-NLS-1$
                break;
            case "IRELAND": //$NON-NLS-1$
                m_mask = null;
                pattern = "[A-Z]\\d[\\dW] ?[A-Z\\d]{4}"; //$NON-NLS-1$
                break;
            default:
                m_mask = null;
                pattern = "[A-Z\\d -]{1,10}"; //$NON-NLS-1$
        }
        m_pattern = pattern;
    }

    /** Only digits are typed: the mask has no letter places (its fixed letters are added by {@link #format(String)}). */
    public boolean isCodeNumeric() {
        return m_mask != null && m_mask.indexOf('A') < 0;
    }

    public boolean isFormatCorrect(final String code) {
        if (code == null) {
            return false;
        }
        if (m_mask == null) {
            return code.trim().toUpperCase().matches(m_pattern);
        }
        return fill(code) != null;
    }

    /** The code written as the country writes it, or the trimmed code if it does not fit. */
    public String format(final String code) {
        if (m_mask == null) {
            return code == null ? "" : code.trim().toUpperCase().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        final String filled = fill(code);
        return filled != null ? filled : code == null ? "" : code.trim(); //$NON-NLS-1$
    }

    /** The mask filled with the letters and digits of the code, or null when they do not fit it. */
    private String fill(final String code) {
        String chars = code == null ? "" : code.toUpperCase().replaceAll("[\\s-]", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final String prefix = m_mask.replaceFirst("[NA].*", "").replaceAll("[\\s-]", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (chars.startsWith(prefix)) {
            chars = chars.substring(prefix.length());
        }
        final StringBuilder sb = new StringBuilder();
        int next = 0;
        for (final char m : m_mask.toCharArray()) {
            if (m == 'N' || m == 'A') {
                if (next >= chars.length()) {
                    return null;
                }
                final char c = chars.charAt(next++);
                if (m == 'N' ? !Character.isDigit(c) : !Character.isLetter(c)) {
                    return null;
                }
                sb.append(c);
            } else {
                sb.append(m);
            }
        }
        return next == chars.length() ? sb.toString() : null;
    }
}
