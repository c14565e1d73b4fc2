/*
 * Holds the return-parcel settings a GUI edits for one shipment, and converts them to and from the
 * shipment's own fields. createRetoureDescriptorFromShipment reads the recipient mode, parcel
 * count, recipient and retoure payment services into a new descriptor. The form then changes the
 * descriptor through the setters, and fillShipmentWithRetoureData writes it back. The two static
 * methods form a round trip: what the fill step writes, the create step reads back to the same
 * descriptor values. The exceptions are a stored parcel count of 0, which comes back as 1, and the
 * original-shipper recipient, which is rebuilt.
 */
package rs.cynelin.expedit.common.gui.types;

import e10.Customer;
import e10.RetoureRecipient;
import e10.Shipment;
import e10.ShipmentService;

import rs.cynelin.expedit.common.gui.wizards.retoureRecipient.ERetourePaymentMode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

public class RetoureDescriptor {
    
    /**
     * Kept apart from the mode. createRetoureDescriptorFromShipment sets it to true exactly when
     * the mode is not NONE, but the setters change each field on its own and
     * fillShipmentWithRetoureData does not read it.
     */
    private boolean m_isRetoureDefined = false;
    private int m_numberOfRetoureParcels = 1;
    private ERetoureRecipientMode m_retoureRecipientMode = ERetoureRecipientMode.NONE;
    private RetoureRecipient m_retoureRecipient = null;
    private ERetourePaymentMode m_retourePaymentMode = ERetourePaymentMode.ORIGINAL_RECIPIENT;

    public RetoureDescriptor() {
    }
    
    /**
     * Restores the same values the field initializers give, so a reused descriptor matches a newly
     * built one.
     */
    public void resetToDefault() {
        m_isRetoureDefined = false;
        m_numberOfRetoureParcels = 1;
        m_retoureRecipientMode = ERetoureRecipientMode.NONE;
        m_retoureRecipient = null;
        m_retourePaymentMode = ERetourePaymentMode.ORIGINAL_RECIPIENT;
    }

    public void setRetoureDefined(boolean isRetoureDefined) {
        m_isRetoureDefined = isRetoureDefined;
    }

    public boolean isRetoureDefined() {
        return m_isRetoureDefined;
    }

    public void setNumberOfRetoureParcels(int numberOfRetoureParcels) {
        m_numberOfRetoureParcels = numberOfRetoureParcels;
    }

    public int getNumberOfRetoureParcels() {
        return m_numberOfRetoureParcels;
    }

    public void setRetoureRecipientMode(ERetoureRecipientMode retoureRecipientMode) {
        m_retoureRecipientMode = retoureRecipientMode;
    }

    public ERetoureRecipientMode getRetoureRecipientMode() {
        return m_retoureRecipientMode;
    }

    public void setRetoureRecipient(RetoureRecipient retoureRecipient) {
        m_retoureRecipient = retoureRecipient;
    }

    public RetoureRecipient getRetoureRecipient() {
        return m_retoureRecipient;
    }

    public void setRetourePaymentMode(ERetourePaymentMode retourePaymentMode) {
        m_retourePaymentMode = retourePaymentMode;
    }

    public ERetourePaymentMode getRetourePaymentMode() {
        return m_retourePaymentMode;
    }
    
    public static RetoureDescriptor createRetoureDescriptorFromShipment(Shipment shipment) {
        if (shipment == null) {
            return null;
        }
        RetoureDescriptor descriptor = new RetoureDescriptor();
        // A stored count of 0 or less, which fillShipmentWithRetoureData writes for mode NONE,
        // becomes 1, the same default a new descriptor has.
        descriptor.setNumberOfRetoureParcels(shipment.getNumberOfCollisRetoure() > 0 ? shipment.getNumberOfCollisRetoure() : 1);
        // The mode string is parsed here for the flag and again on the next line for the mode;
        // both use the same parse, so the flag is true exactly when the parsed mode is not NONE.
        descriptor.setRetoureDefined(ERetoureRecipientMode.NONE != ERetoureRecipientMode.getValueOfSafely(shipment.getRetoureRecipientMode()));
        descriptor.setRetoureRecipientMode(ERetoureRecipientMode.getValueOfSafely(shipment.getRetoureRecipientMode()));
        // For the original shipper the recipient is rebuilt from the shipment's shipper, because
        // fillShipmentWithRetoureData stores no recipient in that mode, so the shipment must have
        // a shipper here. The id is 0 and the country is the application's default country code
        // rather than a value taken from the shipper.
        if (descriptor.getRetoureRecipientMode() == ERetoureRecipientMode.ORIGINAL_SHIPPER) {
            Customer shipper = shipment.getShipper();
            RetoureRecipient retoureRecipient = DataTypesFactory.createRetoureRecipient(0,
                                                                                        shipper.getName(),
                                                                                        shipper.getContactPerson(),
                                                                                        shipper.getAddress(),
                                                                                        shipper.getPostalCode(),
                                                                                        shipper.getCity(),
                                                                                        AppConfiguration.getInstance().getDefaultCountryCode(),
                                                                                        shipper.getPhoneNr(),
                                                                                        shipper.getGsmTel(),
                                                                                        shipper.getEmail());
            descriptor.setRetoureRecipient(retoureRecipient);
        }
        else if (descriptor.getRetoureRecipientMode() == ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT) {
            descriptor.setRetoureRecipient(shipment.getRetoureRecipient());
        }
        else {
            descriptor.setRetoureRecipient(null);
        }

        // The payment mode is read from the retoure services that fillShipmentWithRetoureData
        // adds: PAYMENT_BY_SENDER maps to ORIGINAL_RECIPIENT, PAYMENT_BY_RECEIVER to
        // ORIGINAL_SHIPPER, and no payment service to SELECTED_RETOURE_RECIPIENT. Sender is tested
        // first, so if both are selected the result is ORIGINAL_RECIPIENT.
        if (ShipmentUtils.isRetoureServiceSelected(shipment, EServiceCode.PAYMENT_BY_SENDER)) {
            descriptor.setRetourePaymentMode(ERetourePaymentMode.ORIGINAL_RECIPIENT);
        }
        else if (ShipmentUtils.isRetoureServiceSelected(shipment, EServiceCode.PAYMENT_BY_RECEIVER)) {
            descriptor.setRetourePaymentMode(ERetourePaymentMode.ORIGINAL_SHIPPER);
        }
        else {
            descriptor.setRetourePaymentMode(ERetourePaymentMode.SELECTED_RETOURE_RECIPIENT);
        }
        
        return descriptor;
    }
    
    /**
     * Writes the descriptor into the shipment; a null on either side leaves the shipment
     * untouched. The defined flag is not written, since the mode alone decides it on the way back.
     */
    public static void fillShipmentWithRetoureData(Shipment shipment, RetoureDescriptor retoureDescriptor) {
        if (shipment == null || retoureDescriptor == null)
            return;
        
        // Stored as the enum constant name, the form that createRetoureDescriptorFromShipment
        // parses back.
        shipment.setRetoureRecipientMode(retoureDescriptor.getRetoureRecipientMode().name());
        // All retoure services are cleared first, so the payment switch below leaves at most one
        // payment service and none left over from an earlier call.
        shipment.setShipmentRetoureServicesArray(new ShipmentService[0]);

        switch (retoureDescriptor.getRetoureRecipientMode()) {
            case NONE:
                // No return: zero parcels and no recipient, whatever count and recipient the
                // descriptor holds.
                shipment.setNumberOfCollisRetoure(0);
                shipment.setRetoureRecipient(null);
                break;
            case ORIGINAL_SHIPPER:
                shipment.setNumberOfCollisRetoure(retoureDescriptor.getNumberOfRetoureParcels());
                // No recipient is stored for the original shipper; the create method rebuilds it
                // from the shipper.
                shipment.setRetoureRecipient(null);
                break;
            case SELECTED_RETOURE_RECIPIENT:
                shipment.setNumberOfCollisRetoure(retoureDescriptor.getNumberOfRetoureParcels());
                shipment.setRetoureRecipient(retoureDescriptor.getRetoureRecipient());
                break;
        }
        
        // SELECTED_RETOURE_RECIPIENT has no case, so that mode leaves the retoure service array
        // empty, which the create method reads back as SELECTED_RETOURE_RECIPIENT.
        switch (retoureDescriptor.getRetourePaymentMode()) {
            case ORIGINAL_SHIPPER:
                ShipmentUtils.setServiceSelectionRetoure(shipment, EServiceCode.PAYMENT_BY_RECEIVER, true);
                break;
            case ORIGINAL_RECIPIENT:
                ShipmentUtils.setServiceSelectionRetoure(shipment, EServiceCode.PAYMENT_BY_SENDER, true);
                break;
        }
    }
    
}
