/*
 * Turns one semicolon-separated import line into shipment data. fillCsvMap splits the line and
 * stores each field in the inherited CSV map, keyed by the spec constant whose ordinal matches the
 * field's position. fillShipmentProperties then reads that map key by key and writes receiver,
 * sender, reference and service data onto the shipment. fillCsvMap must run first for the same
 * line, because fillShipmentProperties reads only the map. A few fields go to inherited helpers
 * such as set_DIM_UNIT.
 */
package rs.cynelin.expedit.common.gui.autoimport;

import e10.Customer;

import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.exchange.cif.ECIFSpecification_V10;

public class AutoImportProcessorCIFv10 extends AbstractAutoImportProcessorCIF implements IAutoImportLineProcessor {

	// ----------------------------------------------------------------------------------------

	public AutoImportProcessorCIFv10(final ShipmentEditorView_AutoImport shipmentEditorView) {
		super(shipmentEditorView);
	}

	// ----------------------------------------------

	@Override
	protected void fillCsvMap(final String entryLine) {
		final List<String> csvList = StringUtils.splitAsList(entryLine, ";", false, true);
		final int listSize = csvList.size();
		for (final ECIFSpecification_V10 key : ECIFSpecification_V10.values()) {
			// Each constant's ordinal is its column index. A line with three fields gives keys
			// with ordinals 0 to 2 their text, and every later key an empty string. Fields past
			// the last constant are dropped.
			if( listSize > key.ordinal() ) {
				((Map) getCsvMap()).put(key, csvList.get(key.ordinal()));
			}else {
				((Map) getCsvMap()).put(key, "");
			}
		}
	}
	
	// ----------------------------------------------
		
	@Override
	protected void fillShipmentProperties() throws Exception {
		
		// Receiver and shipper are fetched once, and the setters below change these objects in
		// place.
		final Customer rcvr = getShipment().getReceiver();
		final Customer sndr = getShipment().getShipper();
		
		for (final ECIFSpecification_V10 key : ECIFSpecification_V10.values()) {

			// fillCsvMap puts an entry for every key, so missing columns come through as empty
			// strings.
			final String value = getCsvMap().get(key);
			switch (key) {
				// Integer.parseInt throws on an empty or non-numeric count, for example when the
				// line is too short to have this column. The exception leaves this method through
				// its throws clause.
				case NUMBER_OF_COLIS: getShipment().setNumberOfCollis(Integer.parseInt(value)); break;
				case DIM_UNIT: set_DIM_UNIT(value); break;
				case DIM_CNT: set_DIM_CNT(value); break;
				case PARCEL_KG: set_PARCEL_KG(value); break;
				case C_NAME: rcvr.setName(value); break;
				case C_PLZ: rcvr.setPostalCode(value); break;
				case C_ORT: rcvr.setCity(value); break;
				case C_STR: rcvr.setAddress(value); break;																	
				case C_TEL: rcvr.setPhoneNr(value); break;
				case C_FAX: rcvr.setFaxNr(value); break;
				case C_NOTIFICATION_GSM: rcvr.setGsmTel(value); break;
				case C_NOTIFICATION_EMAIL: rcvr.setEmail(value); break;
				case C_NOTIFICATION_TYPE: 
					// Only GSM, EMAIL and BOTH add notification services. Any other result adds
					// nothing.
					final ENotificationType rcvNotification = ENotificationType.getSafelyByNumericValue(value); 
					if( rcvNotification == ENotificationType.GSM ) addService(EServiceCode.NOTIFICATION_RECEIVER_SMS);
					else if( rcvNotification == ENotificationType.EMAIL ) addService(EServiceCode.NOTIFICATION_RECEIVER_EMAIL);
					else if( rcvNotification == ENotificationType.BOTH ) {
						addService(EServiceCode.NOTIFICATION_RECEIVER_SMS);  
						addService(EServiceCode.NOTIFICATION_RECEIVER_EMAIL);
					} break;
				case S_NAME: sndr.setName(value); break;
				case S_PLZ: sndr.setPostalCode(value); break;
				case S_ORT: sndr.setCity(value); break;
				case S_STR: sndr.setAddress(value); break;																		
				case S_TEL: sndr.setPhoneNr(value); break;
				case S_FAX: sndr.setFaxNr(value); break;
				// The sender contact is stored even when empty, but the matching service is added
				// only when it has text.
				case S_NOTIFICATION_GSM: getShipment().setSenderNotificationGSM(value); if( value.length() > 0 ) addService(EServiceCode.NOTIFICATION_SENDER_SMS); break;
				case S_NOTIFICATION_EMAIL: getShipment().setSenderNotificationEmail(value); if( value.length() > 0 ) addService(EServiceCode.NOTIFICATION_SENDER_EMAIL); break;
				case REF1_AND_SHIPMT_ID: getShipment().setReference1(value); break;
				case INTL_REF: getShipment().setInternationalReference(value); break;
				case REF2: getShipment().setReference2(value); break;
				case REF3: getShipment().setReference3(value); break;

				case EXPRESS_TYP: set_EXPRESS_TYPE(value); break;
				case EXW: set_EX_WORKS(value); break;
				case COD_VALUE:
					final double cashOnDeliveryValue = CommonUtils.parseDouble(value, true, 0.0); 
					// An amount of zero or less leaves the value and the service untouched. A
					// positive amount is stored with the service only if the service is enabled;
					// otherwise the service is removed.
					if( cashOnDeliveryValue > 0.0 ) { 
						if( isServiceEnabled(EServiceCode.CASH_ON_DELIVERY)) {
							getShipment().setCashOnDeliveryValue((cashOnDeliveryValue < 0.0) ? 0.0 : cashOnDeliveryValue); 
							addService(EServiceCode.CASH_ON_DELIVERY);
						}else {
							removeService(EServiceCode.CASH_ON_DELIVERY);
						}
					}
					break;
				case SURCHARGE_FLAG_LIST:
					// A value shorter than four characters skips the whole field. Positions 1 to 3
					// each add one service when they hold '+', so "-+-+" adds document collection
					// and hypermarket.
					if (value.length() >= 4) {
						@SuppressWarnings("unused")						
						final char surcharge0 = value.charAt(0);
						final char surcharge1 = value.charAt(1);
						final char surcharge2 = value.charAt(2);
						final char surcharge3 = value.charAt(3);
						if ('+' == surcharge1) {
					            addService(EServiceCode.DOCUMENT_COLLECTION);
						} // if
						if ('+' == surcharge2) {
				            addService(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO);
						} // if
						if ('+' == surcharge3) {
				            addService(EServiceCode.HYPERMARKET);
						} // if
					} // if value is OK
					break;
				// Keys without a case here are read but not used.
				default:
					break;
			}
		
		}
	}
	
	// ----------------------------------------------------------------------------------------	
	
}
