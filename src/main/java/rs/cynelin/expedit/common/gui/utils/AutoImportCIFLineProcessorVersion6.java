/*
 * Turns one semicolon-separated version 6 CIF data line into shipment data. fillCsvMap maps each
 * ECIFSpecification_V6 constant to the column at its ordinal position. fillShipmentProperties then
 * reads those values back and copies them onto the shipment, its receiver or its shipper, adding
 * services where a value calls for one. Both methods override inherited hooks and share the map
 * and shipment reached through getCsvMap and getShipment.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.Customer;

import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.exchange.cif.ECIFSpecification_V6;

public class AutoImportCIFLineProcessorVersion6 extends AbstractAutoImportCIFLineProcessor implements IAutoImportCIFLineProcessor {

    public AutoImportCIFLineProcessorVersion6(ShipmentEditorView_AutoImport shipmentEditorView) {
        super(shipmentEditorView);
    }

    @Override
    protected void fillCsvMap(String entryLine) {
        List<String> csvList = StringUtils.splitAsList(entryLine, ";", false, true);
        int listSize = csvList.size();
        for(ECIFSpecification_V6 key: ECIFSpecification_V6.values()) {
            // Columns are matched only by position, so the enum's constant order is the file
            // layout. When the line is short, every trailing key still gets an empty string, so
            // later lookups always find an entry. For example, a three-field line fills ordinals 0
            // to 2 and leaves the rest empty.
            if(listSize > key.ordinal()) {
                ((Map) getCsvMap()).put(key, csvList.get(key.ordinal()));
            } else {
                ((Map) getCsvMap()).put(key, "");
            }
        }
    }

    @Override
    protected void fillShipmentProperties() throws Exception {
        Customer rcvr = getShipment().getReceiver();
        Customer sndr = getShipment().getShipper();
        // Each constant is handled once, in declaration order.
        for(ECIFSpecification_V6 key: ECIFSpecification_V6.values()) {
            String value = (String) getCsvMap().get(key);
            switch(key) {
            case NUMBER_OF_COLIS:
                // Integer.parseInt throws NumberFormatException for an empty or non-numeric field,
                // including the empty string stored for a missing column, and the exception leaves
                // this method.
                getShipment().setNumberOfCollis(Integer.parseInt(value));
                break;
            case DIM_UNIT:
                set_DIM_UNIT(value);
                break;
            case DIM_CNT:
                set_DIM_CNT(value);
                break;
            case PARCEL_KG:
                set_PARCEL_KG(value);
                break;
            case C_NAME:
                // C_ keys go to the receiver customer and S_ keys to the shipper, both fetched
                // once before the loop.
                rcvr.setName(value);
                break;
            case C_PLZ:
                rcvr.setPostalCode(value);
                break;
            case C_ORT:
                rcvr.setCity(value);
                break;
            case C_STR:
                rcvr.setAddress(value);
                break;
            case C_TEL:
                rcvr.setPhoneNr(value);
                break;
            case C_FAX:
                rcvr.setFaxNr(value);
                break;
            case C_NOTIFICATION_GSM:
                rcvr.setGsmTel(value);
                break;
            case C_NOTIFICATION_EMAIL:
                rcvr.setEmail(value);
                break;
            case S_NAME:
                sndr.setName(value);
                break;
            case S_PLZ:
                sndr.setPostalCode(value);
                break;
            case S_ORT:
                sndr.setCity(value);
                break;
            case S_STR:
                sndr.setAddress(value);
                break;
            case S_TEL:
                sndr.setPhoneNr(value);
                break;
            case S_FAX:
                sndr.setFaxNr(value);
                break;
            case S_NOTIFICATION_GSM:
                // Sender notification contacts are stored on the shipment, not on the shipper. The
                // value is stored even when empty, but the service is added only for a non-empty
                // one.
                getShipment().setSenderNotificationGSM(value);
                if(value.length() > 0)
                    addService(EServiceCode.NOTIFICATION_SENDER_SMS);
                break;
            case S_NOTIFICATION_EMAIL:
                getShipment().setSenderNotificationEmail(value);
                if(value.length() > 0)
                    addService(EServiceCode.NOTIFICATION_SENDER_EMAIL);
                break;
            case REF1_AND_SHIPMT_ID:
                getShipment().setReference1(value);
                break;
            case INTL_REF:
                getShipment().setInternationalReference(value);
                break;
            case REF2:
                getShipment().setReference2(value);
                break;
            case REF3:
                getShipment().setReference3(value);
                break;
            case EXPRESS_TYP:
                set_EXPRESS_TYPE(value);
                break;
            case EXW:
                set_EX_WORKS(value);
                break;
            case COD_VALUE:
                // Only a positive amount changes anything; zero or a negative amount leaves cash
                // on delivery as it was. A positive amount such as 150.5 is stored and the service
                // added when the service is enabled, and the service is removed when it is not.
                double cashOnDeliveryValue = CommonUtils.parseDouble(value, true, 0);
                if(cashOnDeliveryValue > 0.0d) {
                    if(isServiceEnabled(EServiceCode.CASH_ON_DELIVERY)) {
                        getShipment().setCashOnDeliveryValue(cashOnDeliveryValue < 0.0d ? 0.00d : cashOnDeliveryValue);
                        addService(EServiceCode.CASH_ON_DELIVERY);
                    } else {
                        removeService(EServiceCode.CASH_ON_DELIVERY);
                    }
                }
                break;
            case SURCHARGE_FLAG_LIST:
                // flag 1: business to customer, flag 2: document collection ('+' = on)
                if(value.length() >= 2) {
                    if('+' == value.charAt(0)) {
                        addService(EServiceCode.BUSINESS_TO_CUSTOMER);
                    }
                    if('+' == value.charAt(1)) {
                        addService(EServiceCode.DOCUMENT_COLLECTION);
                    }
                }
                break;
            // Constants without a case here leave the shipment unchanged.
            default:
                break;
            }
        }
    }

}
