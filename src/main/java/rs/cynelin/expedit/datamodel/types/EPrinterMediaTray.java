package rs.cynelin.expedit.datamodel.types;

import javax.print.attribute.Attribute;
import javax.print.attribute.standard.MediaTray;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Printer trays for labels; the workspace profile stores the name. The envelope tray is not offered for labels.
 */
public enum EPrinterMediaTray implements EEnumLabel {

    MAIN(MediaTray.MAIN, true, Messages.EPrinterMediaTray_MAIN),
    MANUAL(MediaTray.MANUAL, true, Messages.EPrinterMediaTray_MANUAL),
    TOP(MediaTray.TOP, true, Messages.EPrinterMediaTray_TOP),
    BOTTOM(MediaTray.BOTTOM, true, Messages.EPrinterMediaTray_BOTTOM),
    ENVELOPE(MediaTray.ENVELOPE, false, Messages.EPrinterMediaTray_ENVELOPE);

    private final MediaTray m_mediaTray;
    private final boolean m_visible;
    private final String m_labelText;

    EPrinterMediaTray(final MediaTray mediaTray, final boolean visible, final String labelText) {
        m_mediaTray = mediaTray;
        m_visible = visible;
        m_labelText = labelText;
    }

    /** The print request attribute that selects this tray. */
    public Attribute getMediaTray() {
        return m_mediaTray;
    }

    public boolean isVisible() {
        return m_visible;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /** The tray stored under this name, else {@link #MAIN}. */
    public static EPrinterMediaTray getValueOfSafely(final String name) {
        for (final EPrinterMediaTray tray : values()) {
            if (name != null && tray.name().equalsIgnoreCase(name.trim())) {
                return tray;
            }
        }
        return MAIN;
    }
}
