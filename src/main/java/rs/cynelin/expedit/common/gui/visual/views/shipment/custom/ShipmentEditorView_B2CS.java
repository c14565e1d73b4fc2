/*
 * Shipment editor view variant that fetches a shipping price after each save. postRecordSaved
 * first runs the base behaviour. It then builds a GET query from the record's shipment type,
 * weight and selected services, and reads the plain-text reply from the pricing service. It then
 * saves the record a second time with that price, or with 0 when the reply is blank or NULL. Any
 * exception is printed in debug mode or logged otherwise, and the price is not stored.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import e10.Shipment;

import java.util.Locale;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

public class ShipmentEditorView_B2CS extends AbstractShipmentEditorView {

	public ShipmentEditorView_B2CS() {
		super();
		
		setTabFolderTraversalEnabled(false);
	}

	@Override
	protected void postRecordSaved(Shipment record) {
		super.postRecordSaved(record);
		
		// Request the shipping price from the pricing service and store it on the saved record
		String httpProtocol = NetworkUtils.getHttpProtocol();
		String urlStringBase = new StringBuilder(String.valueOf(httpProtocol)).append("://pricing.service.example/websvc/getShippingPrice").toString();
		try {
			StringBuffer sb = new StringBuffer(urlStringBase).append('?');
			
			// Delivery service defaults to UNTIL_2100. The later checks override it in order, so a
			// defined delivery date-time wins when UNTIL_1300 is also selected.
			String delyServiceCode = EServiceCode.UNTIL_2100.getShortServiceCode();
			if (ServicesManager.isServiceSelected(record, EServiceCode.UNTIL_1300)) {
				delyServiceCode = EServiceCode.UNTIL_1300.getShortServiceCode();
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.EX_DEFINED_DELIVERY_DATETIME)) {
				delyServiceCode = EServiceCode.EX_DEFINED_DELIVERY_DATETIME.getShortServiceCode();
			}
			
			final EB2CShipmentType shipmentType = EB2CShipmentType.getValueOfSafely(record.getExShipmentType());
			// SPECIAL shipments send only the special type code. Every other type sends the
			// shipment type plus the total weight.
			switch (shipmentType) {
			case SPECIAL:
				sb.append("specialShipmentTypeCode").append('=').append(record.getExSpecialShipmentType()).append('&');
				break;
			default:
				sb.append("shipmentType").append('=').append(record.getExShipmentType()).append('&');
				// Locale.US forces a dot separator and two decimals, so a weight of 3.456 is sent
				// as "3.46" in any system locale.
				sb.append("weight").append('=').append(String.format(Locale.US, "%.2f", record.getTotalWeight())).append('&');
				break;
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.EXTRA_INSURANCE)) {
				sb.append("optIns").append('=').append(Boolean.TRUE.toString()).append('&');
				sb.append("optInsAmount").append('=').append(String.format(Locale.US, "%.2f", record.getInsuranceValue())).append('&');
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.CASH_ON_DELIVERY)) {
				sb.append("optCod").append('=').append(Boolean.TRUE.toString()).append('&');
				sb.append("optCodAmount").append('=').append(String.format(Locale.US, "%.2f", record.getCashOnDeliveryValue())).append('&');
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.EX_SEPARATE_SHIPMENT)) {
				sb.append("optexss").append('=').append(Boolean.TRUE.toString()).append('&');
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.EX_CONNECTED_SHIPMENT)) {
				sb.append("optexcs").append('=').append(Boolean.TRUE.toString()).append('&');
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.EX_DEFINED_DELIVERY_DATETIME)) {
				sb.append("optexdd").append('=').append(Boolean.TRUE.toString()).append('&');
				// The two getTime calls reduce the stored shipping date-time to a millisecond
				// count, which is appended as a number.
				sb.append("optexddMillis").append('=').append(record.getExShippingDateTime().getTime().getTime()).append('&');
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.DELIVERY_ON_SATURDAY)) {
				sb.append("optsatd").append('=').append(Boolean.TRUE.toString()).append('&');
			}
			if (ServicesManager.isServiceSelected(record, EServiceCode.DOCUMENT_COLLECTION)) {
				sb.append("optdc").append('=').append(Boolean.TRUE.toString()).append('&');
			}
			// Each earlier parameter ends with '&', and cargoID is appended last without one, so
			// the query has no trailing separator.
			sb.append("deliveryService").append('=').append(delyServiceCode).append('&');
			sb.append("cargoID").append('=').append(DataProvider.getInstance().getUserProfile().getCargoNetID());
			
			String response = URLUtils.readURLtoString(sb.toString(), null, "GET", ECodePage.UTF8.getCharset());
			// A blank reply or a literal "NULL" in any case means no price. A non-numeric body
			// makes parseDouble throw, which lands in the catch without a second save.
			if (response != null && response.trim().length() > 0 && !response.trim().equalsIgnoreCase("NULL")) {
				double value = Double.parseDouble(response.trim());
				record.setExShippingPrice(value);
				DataProvider.getInstance().getDBHandlerShipment().saveRecord(record);
			} else {
				record.setExShippingPrice(0d);
				DataProvider.getInstance().getDBHandlerShipment().saveRecord(record);
			}
		} catch (Exception e) {
			// Debug mode prints the stack trace. Otherwise only the exception message is passed to
			// the application logger.
			if (AppConfiguration.getInstance().isDebugMode()) e.printStackTrace();
			else {
				AppUtils.getLogger().logError(e.getMessage(), true);
			}
		}
	}
}
