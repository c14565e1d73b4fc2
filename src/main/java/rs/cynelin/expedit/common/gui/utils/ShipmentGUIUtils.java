package rs.cynelin.expedit.common.gui.utils;

import e10.AbstractRecordType;
import e10.Customer;
import e10.RetoureRecipient;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.types.ShipmentValuesLimit;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.routing.RoutePerAddressDescriptor;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.PostalCodeMasquerade;
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicy;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

/**
 * Various utils for processing shipment inside GUI.
 * 
 */
public class ShipmentGUIUtils
{
    
    
    /**
     * This function performs fast signature based check of shipments passed. 
     * It returns TRUE if shipments are definitely mergeable.<br /><br />
     * If the function returns FALSE that does not mean that shipments to not satisfy mergeable condition. More detailed analysis is needed.
     * @param records - candidates for merging {@code AbstractRecordType}
     * @return TRUE if shipments collection is definitely mergeable.
     */
    public boolean fastCheckMergeable(List<? extends AbstractRecordType> records)
    {
        List<Shipment> shipments = new ArrayList<Shipment>();
        for (AbstractRecordType rec : records)
        {
            // One record that is not a Shipment makes the whole list fail the fast check.
            if (! (rec instanceof Shipment)) 
            {
                return false;
            }
            Shipment s = (Shipment)rec;
            shipments.add(s);
        }
        return fastCheckMergeable(shipments.toArray(new Shipment[shipments.size()]));
    }
    /**
     * This function performs fast signature based check of shipments passed. 
     * It returns TRUE if shipments are definitely mergeable.<br /><br />
     * If the function returns FALSE that does not mean that shipments to not satisfy mergeable condition. More detailed analysis is needed.
     * @param shipments - candidates for merging
     * @return TRUE if shipments collection is definitely mergeable.
     */
    public boolean fastCheckMergeable(Shipment[] shipments)
    {
        // Null or fewer than two shipments never counts as mergeable.
        if (shipments == null) return false;
        if (shipments.length < 2) return false;
        // The first shipment becomes the master; its signature, references and sums seed all later
        // comparisons.
        boolean firstToMerge = true;
        Shipment masterShipment = null;
        String masterShipmentSignature = null;
        // for abroad shipments check 
        double codSum_SK = 0.0;
        double insuranceSum_SK = 0.0;
        double weightLimit_SK = 0.0;
        ECountryCode destinationCountry = ECountryCode._UNDEFINED;
        boolean isAbroadShipment = false;
        int cashOnDeliveryCurrency = ECashOnDeliveryCurrency.NATIONAL.getNumericValue();
        // This policy default is replaced by the master's payment option on the first iteration,
        // before any comparison uses it.
        EMandatsShipping mandat = DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed() ? 
                EMandatsShipping.NATIONAL_INTERNATIONAL
                : EMandatsShipping.NATIONAL;
        int cashOnDeliveryPaymentOption = ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(mandat).getCodDefaultPaymentOption().getNumericValue();
        // values for Bosnia and Herzegovina check
        List<String> ref1List = new ArrayList<String>();
        List<String> ref2List = new ArrayList<String>();
        List<String> ref3List = new ArrayList<String>();
        double codSum_BA = 0.0;
        
        for (Shipment s:shipments)
        {
            if (firstToMerge) 
            {
                firstToMerge = false;
                masterShipment = s;
                masterShipmentSignature = ShipmentUtils.getShipmentSignature(masterShipment);
                // The master's references start the accumulated lists, so its values count toward
                // the packing limits.
                if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
                {
                    // initial values for Bosnia and Herzegovina check
                    if (s.getReference1().length() > 0)
                    {
                        List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true);
                        ref1List.addAll(list);
                    }
                    if (s.getReference2().length() > 0)
                    {
                        List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true);
                        ref2List.addAll(list);
                    }
                    if (s.getReference3().length() > 0)
                    {
                        List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true);
                        ref3List.addAll(list);
                    }
                }
                // initial values for checking for fast abroad
                destinationCountry = ECountryCode.getCountryByLongCode(s.getReceiver().getCountryCode());
                // Only the master's receiver country is compared with the configured default to
                // decide abroad handling.
                isAbroadShipment = destinationCountry != AppConfiguration.getInstance().getDefaultCountryCode();
                cashOnDeliveryCurrency = s.getCashOnDeliveryCurrency();
                cashOnDeliveryPaymentOption = s.getCashOnDeliveryPaymentOption();
                codSum_SK += s.getCashOnDeliveryValue();
                insuranceSum_SK += s.getInsuranceValue();
                weightLimit_SK += s.getTotalWeight();
                codSum_BA += s.getCashOnDeliveryValue();
            }
            else
            {
                String signature = ShipmentUtils.getShipmentSignature(s);
                // Every shipment is compared with the first one, so a single differing signature
                // makes the whole array fail the fast check.
                if (!masterShipmentSignature.equals(signature)) return false;
                if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
                {
                    // values for Bosnia and Herzegovina check
                    if (s.getReference1().length() > 0)
                    {
                        List<String> list = StringUtils.splitAsList(s.getReference1(), ",", true, true);
                        ref1List.addAll(list);
                    }
                    if (s.getReference2().length() > 0)
                    {
                        List<String> list = StringUtils.splitAsList(s.getReference2(), ",", true, true);
                        ref2List.addAll(list);
                    }
                    if (s.getReference3().length() > 0)
                    {
                        List<String> list = StringUtils.splitAsList(s.getReference3(), ",", true, true);
                        ref3List.addAll(list);
                    }
                    
                    // now checking
                    List<String> packedStrings1 = StringUtils.joinNicePackedStrings(ref1List, ", ", EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
                    List<String> packedStrings2 = StringUtils.joinNicePackedStrings(ref2List, ", ", EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
                    List<String> packedStrings3 = StringUtils.joinNicePackedStrings(ref3List, ", ", EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
                    // Rule kept for the combined references, each packed into chunks of at most
                    // REFERENCE_1's maximum length: reference 3 must fit one chunk, reference 2
                    // may take two chunks only while reference 3 is empty, and reference 1 may
                    // take up to three chunks only while reference 2 is empty.
                    if (packedStrings3 != null && packedStrings3.size() > 1) return false;
                    if (packedStrings2 != null && packedStrings2.size() > 1 && ref3List.size() > 0) return false;
                    if (packedStrings2 != null && packedStrings2.size() > 2) return false;
                    if (packedStrings1 != null && packedStrings1.size() > 1 && ref2List.size() > 0) return false;
                    if (packedStrings1 != null && packedStrings1.size() > 2 && ref2List.size() > 0 && ref3List.size() > 0) return false;
                    if (packedStrings1 != null && packedStrings1.size() > 3) return false;
                    
                    codSum_BA += s.getCashOnDeliveryValue();
                    // The sum includes the master's value, so for example 1200.0 + 900.0 = 2100.0
                    // exceeds 2000.0 and rejects the merge.
                    if (codSum_BA > 2000.0) return false;
                }
                else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
                {
                    // accumulate for several different values
                    codSum_SK += s.getCashOnDeliveryValue();
                    insuranceSum_SK += s.getInsuranceValue();
                    weightLimit_SK += s.getTotalWeight();
                    // Abroad is decided by the master alone, so each further shipment must go to
                    // the same country and use the same cash on delivery currency.
                    if (isAbroadShipment)
                    {
                        if (ECountryCode.getCountryByLongCode(s.getReceiver().getCountryCode()) != destinationCountry) return false;
                        if (cashOnDeliveryCurrency != s.getCashOnDeliveryCurrency()) return false;
                        ShipmentValuesLimit limits = ShipmentValuesLimit.getValueLimits(destinationCountry);
                        // A NaN insurance limit means this country sets no limit and the check is
                        // skipped; the fixed 2500.0 ceiling below still applies.
                        if (!Double.isNaN(limits.getInsuranceLimitEur())) 
                        {
                            if (insuranceSum_SK > limits.getInsuranceLimitEur())
                            {
                                return false;
                            }
                        }
                        // The limit is picked by the master's currency: the EUR limit for EUR,
                        // otherwise the local currency limit.
                        if (cashOnDeliveryCurrency == ECashOnDeliveryCurrency.EUR.getNumericValue())
                        {
                            if (codSum_SK > limits.getCodLimitEur()) return false;
                        }
                        else
                        {
                            if (codSum_SK > limits.getCodLimitLocalCurrency()) return false;
                        }
                        // Sums are cumulative, so 1500.0 + 1200.0 = 2700.0 fails here even when
                        // each shipment alone is within range.
                        if (insuranceSum_SK > 2500.0) return false;
                        if (!Double.isNaN(limits.getShipmentWeightLimit())) 
                        {
                            if (weightLimit_SK > limits.getShipmentWeightLimit())
                            {
                                return false;
                            }
                        }
                    }
                    else
                    {
                        // For domestic shipments destinationCountry is the configured default
                        // country, and the limits are compared without a NaN check.
                        ShipmentValuesLimit limits = ShipmentValuesLimit.getValueLimits(destinationCountry);
                        if (insuranceSum_SK > limits.getInsuranceLimitEur()) return false;
                        if (codSum_SK > limits.getCodLimitEur()) return false;
                        if (insuranceSum_SK > 2500.0) return false;
                    }
                }
                else
                {
                    // Outside the Bosnia and Slovakia workspaces, references must match the master
                    // exactly.
                    if (! masterShipment.getReference1().equals(s.getReference1()) )
                    {
                        return false;
                    }
                    if (! masterShipment.getReference2().equals(s.getReference2()) )
                    {
                        return false;
                    }
                    if (! masterShipment.getReference3().equals(s.getReference3()) )
                    {
                        return false;
                    }
                }
                // special rules for services
                ShipmentService[] masterServices = masterShipment.getShipmentServicesArray();
                ShipmentService[] sServices = s.getShipmentServicesArray();
                if (masterServices == null || sServices == null) return false;
                // Equal length plus every master service code found in s is the test for matching
                // service sets.
                if (masterServices.length != sServices.length)
                {
                    return false;
                }
                for (ShipmentService msSrv : masterServices)
                {
                    // A parcel shop or dropbox delivery service on the master always rules out a
                    // fast merge.
                    if (EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.DROPBOX_DELIVERY
                            || EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.PARCEL_SHOP)
                    {
                        return false;
                    }
                    // With cash on delivery, every shipment must carry the master's payment
                    // option.
                    if (EServiceCode.getValueOfSafely(msSrv.getServiceCode()) == EServiceCode.CASH_ON_DELIVERY
                            && s.getCashOnDeliveryPaymentOption() !=  cashOnDeliveryPaymentOption)
                    {
                        return false;
                    }
                    boolean found = false;
                    for (ShipmentService ssSrv : sServices)
                    {
                        if (msSrv.getServiceCode().equals(ssSrv.getServiceCode()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found) return false;
                }
            }
        }
        return true;
    }
    /**
     * This function performs sorting of shipments passed to HASHMAP according shipment signature. 
     * The signature is calculated using all basic data of shipment that should be identical 
     * for shipments considered to have possibilities to be merged.
     * In this function following shipments data are NOT taken into consideration: services and service parameters.
     * 
     * @param records - candidates for merging
     * @param excludeNonMergeable - if TRUE, signature groups with fewer than two shipments are left out
     * @return hashmap of mergeable candidates sorted according shipment signature. Signature can be got using
     * ShipmentUtils.getShipmentSignature(Shipment shipment)
     */
    public Map<String,List<Shipment>> presortMergeableCandidates(List<? extends AbstractRecordType> records, boolean excludeNonMergeable)
    {
        List<Shipment> shipments = new ArrayList<Shipment>();
        for (AbstractRecordType rec : records)
        {
            // Unlike fastCheckMergeable, records that are not shipments are dropped here without
            // affecting the rest.
            if ((rec instanceof Shipment))
            {
                Shipment s = (Shipment)rec;
                shipments.add(s);
            }
        }
        return presortMergeableCandidates(shipments.toArray(new Shipment[shipments.size()]), excludeNonMergeable);
    }
    /**
     * This function performs sorting of shipments passed to HASHMAP according shipment signature. 
     * The signature is calculated using all basic data of shipment that should be identical 
     * for shipments considered to have possibilities to be merged.
     * In this function following shipments data are NOT taken into consideration: services and service parameters.
     * 
     * @param shipments - candidates for merging.
     * @param excludeNonMergeable - if TRUE, signature groups with fewer than two shipments are left out
     * @return hashmap of mergeable candidates sorted according shipment signature. Signature can be got using
     * ShipmentUtils.getShipmentSignature(Shipment shipment)
     */
    public Map<String,List<Shipment>> presortMergeableCandidates(Shipment[] shipments, boolean excludeNonMergeable)
    {
        Map<String,List<Shipment>> map = new HashMap<String,List<Shipment>>();
        for (Shipment shipment:shipments)
        {
            String signature =  ShipmentUtils.getShipmentSignature(shipment);
            // Shipments are grouped by signature and keep their input order within each group.
            List<Shipment> list = map.get(signature);
            if (list == null)
            {
                list = new ArrayList<Shipment>();
                list.add(shipment);
                map.put(signature, list);
            }
            else
            {
                list.add(shipment);
            }
        }
        if (excludeNonMergeable)
        {
            // Removal goes through the iterator so the entry set can shrink during iteration
            // without ConcurrentModificationException.
            Iterator<Map.Entry<String, List<Shipment>>>it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, List<Shipment>> entry = it.next();
                if (entry.getValue().size() < 2) 
                {
                    it.remove();
                }
            }
            return map;
        }
        else
        {
            return map;
        }
    }
    /**
     * Adds destination address to routing queue (if enabled). Used for quick routing.
     * @param shipment
     */
    public static void addToRoutingQueue(Shipment shipment)
    {
        // Printed, expedited or invalidated shipments and pickup orders are never queued for
        // routing.
        if (shipment.getPrinted() || shipment.getExpedited() || shipment.getInvalidated()) return;
        if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) return;
        RoutingTableWebRoutes webRoutes = RoutingTableWebRoutes.getInstance();
        // Nothing is queued while the web routing service is disabled.
        if (webRoutes.isServiceEnabled()) 
        {
            try
            {
                Customer receiver = shipment.getReceiver();
                boolean isParcelShopAddress = ShipmentUtils.isServiceSelected(shipment, EServiceCode.PARCEL_SHOP);
                boolean isParcelLockerAddress = ShipmentUtils.isServiceSelected(shipment, EServiceCode.DROPBOX_DELIVERY);
                _internalAddRouteToQueue(receiver.getCity(), receiver.getPostalCode(), 
                        receiver.getAddress(), isParcelShopAddress, isParcelLockerAddress);
                // the retoure recipient address is routed as well when a retoure mode is set
                ERetoureRecipientMode retoureRecipientMode = ERetoureRecipientMode.getValueOfSafely(shipment.getRetoureRecipientMode());
                // The retoure recipient address is queued only when a retoure mode other than NONE
                // is set.
                if (retoureRecipientMode !=  ERetoureRecipientMode.NONE)
                {
                    RetoureRecipient retoureRecipient = shipment.getRetoureRecipient();
                    // A missing retoure recipient ends the call after the receiver's route has
                    // already been queued.
                    if (retoureRecipient == null) return;
                    _internalAddRouteToQueue(retoureRecipient.getCity(), retoureRecipient.getPostalCode(), retoureRecipient.getAddress() , false, false);
                }
            }
            catch (Exception e)
            {
                // Any failure, such as a non-numeric postal code, is only logged; routes queued
                // before the failure stay queued.
                AppUtils.getLogger().logError("[SGUIU001] " + e.getMessage(), true);
            }
        }
    }
    /**
     * Low level utility funtion for inner use in quick shipment routing. 
     * @param city
     * @param postalCode
     * @param address
     */
    private static void _internalAddRouteToQueue(String city, String postalCode, 
            String address, boolean isParcelShopAddress, boolean isParcelLockerAddress)
    {
        // The postal code must parse as an integer, or NumberFormatException reaches the caller;
        // leading zeros are lost, so "01234" becomes 1234.
        int postalCodeInt = Integer.parseInt(postalCode);
        PostalCode code = PostalCode.getPostalCode(postalCode, city);
        RoutePerAddressDescriptor descriptor =  new RoutePerAddressDescriptor(address, postalCodeInt, city, 
                    isParcelShopAddress, isParcelLockerAddress,
                    code.getServiceCenter().getCenterAbbr(),
                    code.getServiceCenter().getCenterID(),
                    code.getRouteNr()
                );
        RoutingTableWebRoutes.getInstance().addToQueue(descriptor);
        // masked postal codes are routed under each of their replacements too
        PostalCode[] codeReplacements = PostalCodeMasquerade.getMaskReplacements(code);
        if (codeReplacements != null) 
        {
            
            for (PostalCode codeReplacement : codeReplacements) 
            {
                int postalCodeReplacement = Integer.parseInt(codeReplacement.getPostalCode());
                RoutePerAddressDescriptor descriptorReplacement = new RoutePerAddressDescriptor(address, postalCodeReplacement, codeReplacement.getCity(), isParcelShopAddress, isParcelLockerAddress, codeReplacement.getServiceCenter().getCenterAbbr(), codeReplacement.getServiceCenter().getCenterID(),codeReplacement.getRouteNr());
                RoutingTableWebRoutes.getInstance().addToQueue(descriptorReplacement);
            }
        }
    }
    /**
     * Returns TRUE if shipment can be printed.
     * @param shipment
     * @return TRUE if shipment can be printed
     */
    public static boolean isShipmentPrintable(Shipment shipment)
    {
        // In the B2C_PARTNER_SERBIA workspace every shipment is printable, including pickup
        // orders.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) return true;
        if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) return false;
        UserProfile profile = DataProvider.getInstance().getUserProfile();
        // With seal rights, a sealed shipment prints only when it is the seal master; unsealed
        // shipments always print.
        if (profile.getCanPerformSeal())
        {
            if (shipment.getSealed())
            {
                return shipment.getSealMaster();
            }
            return true;
        }
        return true;
    }
    
}
