package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * How the shipper appears on labels: as a logo image or as text.
 */
public enum EPrintShipperAddressType implements EEnumLabel {

    IMAGE(Messages.EPrintShipperAddressType_IMAGE),
    TEXT(Messages.EPrintShipperAddressType_TEXT);

    private final String m_labelText;

    EPrintShipperAddressType(final String labelText) {
        m_labelText = labelText;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }
}
