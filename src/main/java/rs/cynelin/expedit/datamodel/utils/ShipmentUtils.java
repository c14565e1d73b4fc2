/*
 * Helpers for shipment records: they build text signatures from shipment fields, group shipments
 * by signature, and decide whether a group may be merged into one shipment. They also edit the
 * in-memory arrays of selected normal and return services, and look up a parcel's shipment and
 * tracking code. The merge path runs presortMergeableCandidates, which keys shipments by
 * getShipmentSignature, and then fastCheckMergeable, which compares every later shipment of an
 * array against the first. The merge rules branch on the default country code from
 * AppConfiguration, which is read again on every use.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.AbstractRecordType;
import e10.Customer;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xmlbeans.XmlCursor;

import rs.cynelin.expedit.common.gui.types.CurrencyValueLimit;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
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
        // Recipient, shipper, flag and remark values are appended with no separator, so two
        // shipments share a signature only when all these values print to the same text in the
        // same order; StringBuffer.append writes a null value as the text "null".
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
        // The receiver part ends with the notification type, which the shipper signature below
        // does not include.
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
     * Any record that is not a Shipment makes the whole list unmergeable; otherwise the array
     * overload decides, and it also rejects lists with fewer than two shipments.
     */
    public boolean fastCheckMergeable(List<? extends AbstractRecordType> records) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        for (AbstractRecordType rec : records) {
            if (rec instanceof Shipment) {
                Shipment s = (Shipment) rec;
                shipments.add(s);
            } else {
                return false;
            }
        }
        return this.fastCheckMergeable(shipments.toArray(new Shipment[shipments.size()]));
    }

    /**
     * Leads similar merges candidates into lists with common 'signature'
     * 
     * @param records
     *            the shipments
     * @param excludeNonMergeable
     *            if TRUE will remove empty lists from the map
     * @return the map with shipment signatures used as keys; each list contains at least one shipment
     */
    public Map<String, List<Shipment>> presortMergeableCandidates(List<? extends AbstractRecordType> records,
            boolean excludeNonMergeable) {
        // Unlike fastCheckMergeable, records that are not shipments are skipped rather than ending
        // the call.
        List<Shipment> shipments = new ArrayList<Shipment>();
        for (AbstractRecordType rec : records) {
            if (rec instanceof Shipment) {
                Shipment s = (Shipment) rec;
                shipments.add(s);
            }
        }
        return this.presortMergeableCandidates(shipments.toArray(new Shipment[shipments.size()]), excludeNonMergeable);
    }

    /**
     * Leads similar merges candidates into lists with common 'signature'
     * 
     * @param shipments
     *            the shipments
     * @param excludeNonMergeable
     *            if TRUE will remove empty lists from the map
     * @return the map with shipment signatures used as keys; each list contains at least one shipment
     */
    public Map<String, List<Shipment>> presortMergeableCandidates(Shipment[] shipments, boolean excludeNonMergeable) {
        // Each shipment is appended to the list for its signature, and the first shipment with a
        // signature creates that list. For example, signatures A, A, B give {A: [s1, s2], B:
        // [s3]}. Lists keep the array order, but HashMap key order is not defined.
        Map<String, List<Shipment>> map = new HashMap<String, List<Shipment>>();
        for (Shipment shipment : shipments) {
            String signature = this.getShipmentSignature(shipment);
            List<Shipment> list = map.get(signature);
            if (list == null) {
                list = new ArrayList<Shipment>();
                list.add(shipment);
                map.put(signature, list);
            } else {
                list.add(shipment);
            }
        }
        if (excludeNonMergeable) {
            for (Iterator<Map.Entry<String, List<Shipment>>> it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, List<Shipment>> entry = it.next();
                if (entry.getValue().size() == 0) {
                    it.remove();
                }
            }
        }
        return map;
    }

    /**
     * Fast (light) checking against intuitive rules that should be taken into account in protocol consigment merge.
     * implies that all shipments in the array have the same receiver and sender and similar service chain.
     * 
     * @param shipments
     *            the shipments
     * @return TRUE if shipments are mergeable
     */
    public boolean fastCheckMergeable(Shipment[] shipments) {
        // pre-checkings
        if (shipments == null || shipments.length < 2) {
            // A null array, an empty one or a single shipment has nothing to merge with.
            return false;
        }
        /************** PREPARATION PHASE **************/
        boolean firstToMerge = true;
        Shipment masterShipment = null;
        String masterShipmentSignature = null;
        // Running totals include the first shipment's values. The _SK sums feed the Slovakia
        // limits and codSum_BA feeds the Bosnia limit of 2000.
        double codSum_SK = 0d, insuranceSum_SK = 0d;
        ECountryCode destinationCountry = ECountryCode._UNDEFINED;
        boolean isAbroadShipment = false;
        // These defaults only hold until the first shipment overwrites them with its own COD
        // currency and payment option.
        int cashOnDeliveryCurrency = ECashOnDeliveryCurrency.NATIONAL.getNumericValue(); // default
        int cashOnDeliveryPaymentOption = ECashOnDeliveryPaymentOption.CASH.getNumericValue(); // default
        List<String> ref1List = new ArrayList<String>();
        List<String> ref2List = new ArrayList<String>();
        List<String> ref3List = new ArrayList<String>();
        double codSum_BA = 0d;
        /***********************************************/
        for (Shipment s : shipments) {

            // First step is to determine parent shipment
            if (firstToMerge) {
                // The first shipment becomes the master. Its signature, references, destination
                // country, COD currency and payment option are the baseline that each later
                // shipment is compared against.
                firstToMerge = false;
                masterShipment = s;
                masterShipmentSignature = this.getShipmentSignature(masterShipment);
                // In Bosnia mode, comma-separated reference values are collected from every
                // shipment so that the check below can test whether the merged references still
                // fit.
                if (AppConfiguration.getInstance().getDefaultCountryCode().equals(ECountryCode.BOSNIA)) {
                    if (s.getReference1().length() > 0) {
                        List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true);
                        ref1List.addAll(list);
                    }
                    if (s.getReference2().length() > 0) {
                        List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true);
                        ref2List.addAll(list);
                    }
                    if (s.getReference3().length() > 0) {
                        List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true);
                        ref3List.addAll(list);
                    }
                }
                // Foreign-audit --------------------------------------------
                destinationCountry = ECountryCode.getCountryByLongCode(s.getReceiver().getCountryCode());
                // The shipment counts as abroad when the receiver's country differs from the
                // configured default country. This flag selects the foreign or national limits in
                // the Slovakia branch.
                isAbroadShipment = destinationCountry != AppConfiguration.getInstance().getDefaultCountryCode();
                // --------------------------------------------------------
                cashOnDeliveryCurrency = s.getCashOnDeliveryCurrency();
                cashOnDeliveryPaymentOption = s.getCashOnDeliveryPaymentOption();
                codSum_SK = codSum_SK + s.getCashOnDeliveryValue();
                insuranceSum_SK = insuranceSum_SK + s.getInsuranceValue();
                codSum_BA = codSum_BA + s.getCashOnDeliveryValue();
                // The master is never compared with itself, so the comparisons below start with
                // the second shipment.
                continue;
            }

            // mass-check for signature of the shipment
            if (!masterShipmentSignature.equals(this.getShipmentSignature(s))) {
                // The first shipment whose signature differs from the master's ends the check, so
                // no later shipment is examined.
                return false;
            }

            // check special rules
            if (AppConfiguration.getInstance().getDefaultCountryCode().equals(ECountryCode.BOSNIA)) {
                if (s.getReference1().length() > 0) {
                    List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true);
                    ref1List.addAll(list);
                }
                if (s.getReference2().length() > 0) {
                    List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true);
                    ref2List.addAll(list);
                }
                if (s.getReference3().length() > 0) {
                    List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true);
                    ref3List.addAll(list);
                }
                // The references collected so far are packed with ", " into strings of at most the
                // field length. The number of strings each list needs decides below whether the
                // merged values still fit into the three reference fields.
                List<String> packedStrings1 = StringUtils.joinNicePackedStrings(ref1List, ", ",
                        EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
                List<String> packedStrings2 = StringUtils.joinNicePackedStrings(ref2List, ", ",
                        EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
                List<String> packedStrings3 = StringUtils.joinNicePackedStrings(ref3List, ", ",
                        EEditorFieldsShipment.REFERENCE_1.getMaxLenth());

                // the collected references must fit into the three reference fields
                if (packedStrings3 != null && packedStrings3.size() > 1) { return false; }
                // Reference 2 may pack into at most two strings, and into one when reference 3 has
                // entries. Its overflow can only use the reference 3 field while that field is
                // unused.
                if (packedStrings2 != null && packedStrings2.size() > 1 && ref3List.size() > 0 || packedStrings2 != null
                        && packedStrings2.size() > 2) { return false; }
                // In effect, once reference 2 has any entry, reference 1 must pack into one
                // string; otherwise it may use up to three. For example, two strings for reference
                // 1 pass with an empty reference 2 and fail if reference 2 holds one entry.
                if (packedStrings1 != null && packedStrings1.size() > 1 && ref2List.size() > 0 || packedStrings1 != null
                        && packedStrings1.size() > 2 && ref2List.size() > 0 && ref3List.size() > 0 || packedStrings1 != null && packedStrings1.size() > 3) { return false; }

                // The COD total includes the master. For example, 1200 plus 900 gives 2100, which
                // is above 2000 and rejects the merge.
                codSum_BA += s.getCashOnDeliveryValue();
                if (codSum_BA > 2000d) { return false; }
            } else if (AppConfiguration.getInstance().getDefaultCountryCode().equals(ECountryCode.SLOVAKIA)) {
                // Extended checks - slovaque
                codSum_SK = codSum_SK + s.getCashOnDeliveryValue();
                // Both Slovakia sums include the master's values, so each limit check applies to
                // the total of the merged shipment so far.
                insuranceSum_SK = insuranceSum_SK + s.getInsuranceValue();

                // Foreign
                if (isAbroadShipment) {
                    // A foreign merge needs every shipment to go to the master's destination
                    // country with the master's COD currency.
                    if (ECountryCode.getCountryByLongCode(s.getReceiver().getCountryCode()) != destinationCountry) { return false; }
                    if (cashOnDeliveryCurrency != s.getCashOnDeliveryCurrency()) { return false; }
                    // accounting cross-check (limit exceeded)
                    CurrencyValueLimit limits = CurrencyValueLimit.getValueLimits(destinationCountry);
                    // Limits come from the destination country. The COD total is tested against
                    // the EUR limit only when the currency is EUR, and against the local-currency
                    // limit otherwise.
                    if (insuranceSum_SK > limits.getInsuranceLimitEur()) { return false; }
                    if (cashOnDeliveryCurrency == ECashOnDeliveryCurrency.EUR.getNumericValue()) {
                        if (codSum_SK > limits.getCodLimitEur()) { return false; }
                    } else {
                        if (codSum_SK > limits.getCodLimitLocalCurrency()) { return false; }
                    }
                    // general limit: 2500
                    if (insuranceSum_SK > 2500d) { return false; }
                    // ---------------------------------------------------------------------

                }
                // National
                else {
                    // accounting cross-check (limit exceeded)
                    CurrencyValueLimit limits = CurrencyValueLimit.getValueLimits(destinationCountry);
                    // For a national shipment the destination country equals the default country,
                    // so the limits for the home country apply.
                    if (insuranceSum_SK > limits.getInsuranceLimitEur()) { return false; }
                    if (codSum_SK > limits.getCodLimitEur()) { return false; }
                    // general limit: 2500
                    if (insuranceSum_SK > 2500d) { return false; }
                }
            } else {
                // general common checking
                // Checking for Reference data similarity
                if (!masterShipment.getReference1().equals(s.getReference1())) { return false; }
                if (!masterShipment.getReference2().equals(s.getReference2())) { return false; }
                if (!masterShipment.getReference3().equals(s.getReference3())) { return false; }
            }

            // check for shipment services
            ShipmentService[] masterServices = masterShipment.getShipmentServicesArray();
            // Services are compared against the master for every later shipment, and a null array
            // on either side rejects the merge.
            ShipmentService[] sServices = s.getShipmentServicesArray();
            if (masterServices == null || sServices == null) {
                return false;
            }
            // With equal lengths and each master code found in the other array, the two shipments
            // hold the same set of codes as long as no code repeats.
            if (masterServices.length != sServices.length) {
                return false;
            } else {
                for (ShipmentService msSrv : masterServices) {
                    // A master that has a DropBox or ParcelShop service rejects the merge as soon
                    // as the second shipment reaches this loop. A master with COD requires each
                    // shipment to use the same payment option.
                    if (EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.DROPBOX_DELIVERY || EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.PARCEL_SHOP) {
                        // ParcelShop and DropBox deliveries are excluded from merge
                        return false;
                    } else if (EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.CASH_ON_DELIVERY) {
                        if (s.getCashOnDeliveryPaymentOption() != cashOnDeliveryPaymentOption) { return false; }
                    }

                    boolean found = false;
                    for (ShipmentService ssSrv : sServices) {
                        if (msSrv.getServiceCode().equals(ssSrv.getServiceCode())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
            }
        }

        // Reached only when every shipment after the first passed the signature, country and
        // service checks.
        return true;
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
        // The entry is repeated once per colli and joined with "#@%", so "R1" with 3 collis
        // becomes "R1#@%R1#@%R1". A count of zero or less leaves the list empty.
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
        // A null shipment is ignored so that callers need no null check.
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
            // Selecting replaces any existing entry with that code by a newly created service, and
            // deselecting an absent code changes nothing. The key is the enum's name().
            map.put(code.name(), DataTypesFactory.createShipmentService(0, code.name()));
        } else {
            map.remove(code.name());
        }

        ShipmentService[] services = map.values().toArray(new ShipmentService[map.size()]);
        // The whole array is replaced, so the shipment afterwards holds exactly the map's services
        // in key order.
        shipment.setShipmentServicesArray(services);
    }

    public static boolean isServiceSelected(final Shipment shipment, final EServiceCode serviceCode) {
        // The shipment must not be null; matching compares the enum's getName() with the stored
        // service codes.
        return containsService(shipment.getShipmentServicesArray(), serviceCode);
    }

    public static boolean isRetoureServiceSelected(final Shipment shipment, final EServiceCode serviceCode) {
        return containsService(shipment.getShipmentRetoureServicesArray(), serviceCode);
    }

    private static boolean containsService(final ShipmentService[] services, final EServiceCode serviceCode) {
        // A linear scan that stops at the first service whose code text equals the wanted name.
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
        // Same rebuild as setServiceSelection, applied to the return-service array.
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
        // For example, an unprinted shipment imported through a different import method stays
        // editable, while any printed shipment does not.
        return !(shipment.getPrinted() || (shipment.getImported()
                && shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue()));
    }

    /**
     * The shipment holding the parcel: its XML parent when the parcel sits in a loaded shipment, otherwise the stored one.
     */
    public static Shipment getParentShipment(final Packet packet) {
        // The cursor is closed by try-with-resources whichever path returns. When the parcel's XML
        // parent is a Shipment, that in-memory object is returned instead of a stored copy.
        try (XmlCursor cursor = packet.newCursor()) {
            if (cursor.toParent() && cursor.getObject() instanceof Shipment) {
                return (Shipment) cursor.getObject();
            }
        }
        // When the parcel has no Shipment parent, the database handler is asked for the shipment
        // that owns it.
        return DataProvider.getInstance().getDBHandlerShipment().getShipmentForParcel(packet);
    }

    public static TrackingCode getFirstTrackingCode(final Shipment shipment) {
        // Parcels are scanned in array order, and invalidated parcels are skipped. The result is
        // the code of the first remaining parcel that has a non-blank code, or null if there is
        // none.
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
        // The code is trimmed, and a null, empty or whitespace-only code yields null rather than a
        // TrackingCode.
        return (code == null || code.trim().length() == 0) ? null : new TrackingCode(code.trim());
    }
}
