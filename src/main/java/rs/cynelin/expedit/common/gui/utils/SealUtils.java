/*
 * Chooses which shipment field serves as the seal value and reads that value as a double.
 * getSealField takes the field name saved in the user's workspace profile. getOptionFromFieldName
 * maps that name to a connecting field, falling back to INTERNATIONAL_REFERENCE. getSealValue then
 * switches on the result to read the matching shipment property. Callers reach the single object
 * through getInstance, and the class keeps no per-instance state.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.Shipment;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.common.gui.visual.views.importer.EImportShipmentConnectingField;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.DataProvider;

public class SealUtils {
    private static SealUtils INSTANCE = null;
    /**
     * Fixed list of fields offered as seal choices. The static block fills it once at class load,
     * and its order is the order getOptions returns.
     */
    private static final List<EImportShipmentConnectingField> OPTIONS = new ArrayList<EImportShipmentConnectingField>();

    static {
        OPTIONS.add(EImportShipmentConnectingField.INTERNATIONAL_REFERENCE);
        OPTIONS.add(EImportShipmentConnectingField.BILL_BASE_VALUE);
        OPTIONS.add(EImportShipmentConnectingField.CASH_ON_DELIVERY_VALUE);
        OPTIONS.add(EImportShipmentConnectingField.REFERENCE_NR_1);
        OPTIONS.add(EImportShipmentConnectingField.REFERENCE_NR_2);
        OPTIONS.add(EImportShipmentConnectingField.REFERENCE_NR_3);
    }

    public final static SealUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (SealUtils.class) {
                INSTANCE = new SealUtils();
            }
        }

        return INSTANCE;
    }

    private SealUtils() {
    }

    /**
     * Compares the given label, ignoring case, against each field's label text in turn. No match,
     * or any exception while scanning, yields the default option.
     */
    public EImportShipmentConnectingField getOptionFromFieldLabel(String fieldLabel) {
        try {
            for (Object fld : EImportShipmentConnectingField.getFields()) {
                if (((EImportShipmentConnectingField) fld).getLabelText().equalsIgnoreCase(fieldLabel)) {
                    return ((EImportShipmentConnectingField) fld);
                }
            }
        } catch (Exception ex) {
            return getDeafultOption();
        }

        return getDeafultOption();
    }

    public EImportShipmentConnectingField getOptionFromFieldName(String fieldName) {
        EImportShipmentConnectingField sealField = EImportShipmentConnectingField.getValueOfSafely(fieldName);

        // ORDINAL_NR is never accepted as a seal field, so both it and a null result fall back to
        // the default.
        if (sealField != null && sealField != EImportShipmentConnectingField.ORDINAL_NR) {
            return sealField;
        } else {
            return getDeafultOption();
        }
    }

    /**
     * The profile setting is read again on each call rather than cached here.
     */
    public EImportShipmentConnectingField getSealField() {
        String sealValueField = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getSealValueField();
        return getOptionFromFieldName(sealValueField);
    }

    public EImportShipmentConnectingField getDeafultOption() {
        return EImportShipmentConnectingField.INTERNATIONAL_REFERENCE;
    }

    /**
     * Returns a new array on each call, so a caller changing it leaves OPTIONS untouched.
     */
    public EImportShipmentConnectingField[] getOptions() {
        return OPTIONS.toArray(new EImportShipmentConnectingField[] {});
    }

    /**
     * Numeric fields are returned directly, while text references go through parseDoubleSafely.
     * For example, with the profile set to REFERENCE_NR_2, reference2 is parsed. Any field outside
     * these six cases gives 0.
     */
    public double getSealValue(Shipment shipment) {
        switch (getSealField()) {
            case CASH_ON_DELIVERY_VALUE:
                return shipment.getCashOnDeliveryValue();
            case REFERENCE_NR_1:
                return CommonUtils.parseDoubleSafely(shipment.getReference1(), 0D, 0D);
            case REFERENCE_NR_2:
                return CommonUtils.parseDoubleSafely(shipment.getReference2(), 0D, 0D);
            case REFERENCE_NR_3:
                return CommonUtils.parseDoubleSafely(shipment.getReference3(), 0D, 0D);
            case INTERNATIONAL_REFERENCE:
                return CommonUtils.parseDoubleSafely(shipment.getInternationalReference(), 0D, 0D);
            case BILL_BASE_VALUE:
                return shipment.getBillBaseValue();
            default:
                return 0D;
        }

    }
}
