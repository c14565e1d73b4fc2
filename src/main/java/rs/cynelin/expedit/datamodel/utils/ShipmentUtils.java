package rs.cynelin.expedit.datamodel.utils;

import e10.Customer;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xmlbeans.XmlCursor;

import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.TrackingCode;

public class ShipmentUtils {

    /**
     * forms a 'signature' of the shipment relatively to merge candidates
     * 
     * @param s
     *            the shipment
     * @return the signature
     */
    public static String getShipmentSignature(Shipment s) {
        StringBuffer sb = new StringBuffer();
        sb.append(getRecipientSignature(s));
        sb.append(getShipperSignature(s));
        sb.append(s.getActive());
        sb.append(s.getPrinted());
        sb.append(s.getSenderNotificationGSM());
        sb.append(s.getSenderNotificationEmail());
        sb.append(s.getBillBaseType());
        sb.append(s.getRemark());
        sb.append(s.getDeliveryRemark());
        sb.append(s.getPickupRemark());
        return sb.toString();
    }

    public static String getRecipientSignature(Shipment s) {
        StringBuffer sb = new StringBuffer();
        Customer sr = s.getReceiver();
        sb.append(sr.getName()).append(sr.getContactPerson()).append(sr.getAddress()).append(sr.getCity())
                .append(sr.getPostalCode()).append(sr.getPostalCodeWithSuffix()).append(sr.getCountryCode())
                .append(sr.getPhoneNr()).append(sr.getFaxNr()).append(sr.getGsmTel()).append(sr.getEmail())
                .append(sr.getEmail2()).append(sr.getNotificationType());
        return sb.toString();
    }

    public static String getShipperSignature(Shipment s) {
        StringBuffer sb = new StringBuffer();
        Customer ss = s.getShipper();
        sb.append(ss.getName()).append(ss.getContactPerson()).append(ss.getAddress()).append(ss.getCity())
                .append(ss.getPostalCode()).append(ss.getPostalCodeWithSuffix()).append(ss.getCountryCode())
                .append(ss.getPhoneNr()).append(ss.getFaxNr()).append(ss.getGsmTel()).append(ss.getEmail())
                .append(ss.getEmail2());
        return sb.toString();
    }

    /**
     * Creates string for reference fields i.e. CACHE_REF1234#@%CACHE_REF1234#@%CACHE_REF1234 <br/>
     * to update shipment reference fields with information linked to merged shipment collis
     * 
     * @param referenceEntry
     * @param numberOfCollis
     *            the merged shipment collis
     */
    public static String createSimpleReferenceCache(String referenceEntry, int numberOfCollis) {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < numberOfCollis; i++) {
            entries.add(referenceEntry);
        }
        return StringUtils.join(entries, "#@%", false, false);
    }

    /**
     * Manual update of LOCAL in-mem array of activated services (services selected)
     * 
     * @param shipment
     *            mutable LOCAL shipment object
     * @param code
     *            required code
     * @param isSelected
     *            hint - TRUE (should be active), FALSE (should be inactive)
     */
    public static void setServiceSelection(Shipment shipment, EServiceCode code, boolean isSelected) {
        if (shipment == null) {
            return;
        }
        /***********************************************************************/
        // create after-state(active) array of services for this shipment instance
        /***********************************************************************/
        Map<String, ShipmentService> map = new TreeMap<String, ShipmentService>();
        for (ShipmentService svc : shipment.getShipmentServicesArray()) {
            map.put(svc.getServiceCode(), svc);
        }

        if (isSelected) {
            map.put(code.name(), DataTypesFactory.createShipmentService(0, code.name()));
        } else {
            map.remove(code.name());
        }

        ShipmentService[] services = map.values().toArray(new ShipmentService[map.size()]);
        shipment.setShipmentServicesArray(services);
    }

    public static boolean isServiceSelected(final Shipment shipment, final EServiceCode serviceCode) {
        return containsService(shipment.getShipmentServicesArray(), serviceCode);
    }

    public static boolean isRetoureServiceSelected(final Shipment shipment, final EServiceCode serviceCode) {
        return containsService(shipment.getShipmentRetoureServicesArray(), serviceCode);
    }

    private static boolean containsService(final ShipmentService[] services, final EServiceCode serviceCode) {
        final String code = serviceCode.getName();
        for (final ShipmentService service : services) {
            if (code.equals(service.getServiceCode())) {
                return true;
            }
        }
        return false;
    }

    public static void setServiceSelectionRetoure(final Shipment shipment, final EServiceCode code, final boolean isSelected) {
        if (shipment == null) {
            return;
        }
        final Map<String, ShipmentService> map = new TreeMap<String, ShipmentService>();
        for (final ShipmentService svc : shipment.getShipmentRetoureServicesArray()) {
            map.put(svc.getServiceCode(), svc);
        }
        if (isSelected) {
            map.put(code.name(), DataTypesFactory.createShipmentService(0, code.name()));
        } else {
            map.remove(code.name());
        }
        shipment.setShipmentRetoureServicesArray(map.values().toArray(new ShipmentService[map.size()]));
    }

    /**
     * A printed shipment, or one imported only for label printing, is no longer edited.
     */
    public static boolean isShipmentEditable(final Shipment shipment) {
        return !(shipment.getPrinted() || (shipment.getImported()
                && shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue()));
    }

    /**
     * The shipment holding the parcel: its XML parent when the parcel sits in a loaded shipment, otherwise the stored one.
     */
    public static Shipment getParentShipment(final Packet packet) {
        try (XmlCursor cursor = packet.newCursor()) {
            if (cursor.toParent() && cursor.getObject() instanceof Shipment) {
                return (Shipment) cursor.getObject();
            }
        }
        return DataProvider.getInstance().getDBHandlerShipment().getShipmentForParcel(packet);
    }

    public static TrackingCode getFirstTrackingCode(final Shipment shipment) {
        for (final Packet packet : shipment.getPacketsArray()) {
            final TrackingCode trackingCode = packet.getInvalidated() ? null : getTrackingCodeForParcel(packet);
            if (trackingCode != null) {
                return trackingCode;
            }
        }
        return null;
    }

    public static TrackingCode getTrackingCodeForParcel(final Packet packet) {
        final String code = packet.getTrackingCodeComplete();
        return (code == null || code.trim().length() == 0) ? null : new TrackingCode(code.trim());
    }
}
