/*
 * NLS fills each public static String field with the value whose key matches the field name in the
 * properties bundle.
 */
package rs.cynelin.expedit.common.i18n;

import org.eclipse.osgi.util.NLS;

/** Texts of the common plug-in core. */
public class Messages extends NLS {

    private static final String BUNDLE_NAME = "rs.cynelin.expedit.common.i18n.messages"; //$NON-NLS-1$

    public static String Common_LettersLowercase;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
