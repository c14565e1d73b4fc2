/*
 * Each code page pairs a Java charset name with a long and a short display label. getValueOfSafely
 * turns a stored constant name back into a code page.
 */
package rs.cynelin.expedit.common.types;

import java.nio.charset.Charset;

/** Character sets of imported and exported files. */
public enum ECodePage {
    UTF8("UTF-8", "Unicode (UTF-8)", "UTF-8"),
    CP1250("windows-1250", "Central European (Windows-1250)", "CP1250"),
    CP1252("windows-1252", "Western European (Windows-1252)", "CP1252"),
    ;
    private final String m_charsetID;
    private final String m_label;
    private final String m_shortLabel;

    private ECodePage(final String charsetID, final String label, final String shortLabel) {
        m_charsetID = charsetID;
        m_label = label;
        m_shortLabel = shortLabel;
    }

    public Charset getCharset() {
        // The charset is looked up by name on each call; Java does not require windows-1250 or
        // windows-1252, so a runtime without them throws here.
        return Charset.forName(m_charsetID);
    }

    public String getCharsetID() {
        return m_charsetID;
    }

    public String getLabel() {
        return m_label;
    }

    public String getShortLabel() {
        return m_shortLabel;
    }

    /** @return the code page of that name, or UTF8 */
    public static ECodePage getValueOfSafely(final String name) {
        try {
            // valueOf takes the constant name, such as "CP1250". A charset ID such as
            // "windows-1250", a label, wrong case or null all fall back to UTF8.
            return ECodePage.valueOf(name);
        } catch (final Exception e) {
            return UTF8;
        }
    }
}
