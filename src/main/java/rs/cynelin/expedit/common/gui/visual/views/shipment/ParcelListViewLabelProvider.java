/*
 * Supplies the text, colours and icons for each cell of a JFace table whose rows are parcels
 * (Packet), with columns described by the EColumnLabel list passed to the constructor. For each
 * cell, update uses the cell's column index to pick a column kind. It then asks four helpers, in
 * turn, for the background, foreground, text and image. The foreground, text and image helpers
 * each look up the parcel's parent shipment through DataProvider and read its services, tracking
 * status, receiver or sender from it. Shipment rows get only the background colour and the "-"
 * placeholder text.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Customer;
import e10.Packet;
import e10.Shipment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ParcelListViewLabelProvider extends StyledCellLabelProvider implements IExpeditLabelProvider {
	/**
	 * Cutoff for tracking dates: getCellText shows "-" for any date before it. The static block
	 * overwrites year, month (Calendar months are zero-based, so 0 is the first month) and day,
	 * but hour, minute, second and millisecond keep the values from when the class loaded.
	 */
	private static final Calendar LAST_ACTIVITY_DATE_MIN = Calendar.getInstance();
	static {
		LAST_ACTIVITY_DATE_MIN.set(Calendar.YEAR, 2011);
		LAST_ACTIVITY_DATE_MIN.set(Calendar.MONTH, 0);
		LAST_ACTIVITY_DATE_MIN.set(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Placeholder shown for missing values, unselected services and non-packet rows; nullToDefault
	 * and update also return or set it.
	 */
	private static final String EMPTY = "-";

	/**
	 * Background for the four tracking columns in getBackgroundColor; created on the default
	 * display when the class is first loaded.
	 */
	private static final Color COLOR_PALE_YELLOW = new Color(Display.getDefault(), 255, 255, 240);

	/**
	 * Icons are loaded once at class load and shared by every instance; getColumnImage chooses
	 * among them by tracking status and selected services.
	 */
	private static final Image PICKUP_SHIPPED = ImagesProvider.getImage(EExpeditImage.ICON_PICKUP_16);
	private static final Image PICKUP_NOT_SHIPPED = ImagesProvider.getImage(EExpeditImage.ICON_PICKUP_16);
	private static final Image TOUR = ImagesProvider.getImage(EExpeditImage.ICON_TRUCK_16);
	private static final Image SHIPPED = ImagesProvider.getImage(EExpeditImage.ICON_SHIPPED_16);
	private static final Image PRINTED = ImagesProvider.getImage(EExpeditImage.ICON_PRINTER_16);
	private static final Image NOTPRINTED = ImagesProvider.getImage(EExpeditImage.ICON_NOTPRINTED_16);
	private static final Image DELIVERED = ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16);
	private static final Image CHECKED = ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16);
	private static final Image INVALID = ImagesProvider.getImage(EExpeditImage.ICON_BLOCKED_16);
	private static final Image UNKNOWN_STATUS = ImagesProvider.getImage(EExpeditImage.ICON_CONTRACT_16);
	private static final Image NO_IMAGE = ImagesProvider.getImage(EExpeditImage.ICON_NOIMAGE_16);

	/**
	 * Column kinds in viewer column order; update uses the cell's column index directly as the
	 * position in this list.
	 */
	private final List<EColumnLabel> m_fieldsList = new ArrayList<EColumnLabel>();

	/**
	 * Copies the entries one by one, so later changes to the caller's list do not shift the column
	 * mapping; the order must match the viewer's columns.
	 */
	public ParcelListViewLabelProvider(List<EColumnLabel> fieldsList) {
		for (EColumnLabel fld : fieldsList) {
			m_fieldsList.add(fld);
		}
	}

	@Override
	public void update(ViewerCell cell) {
		
		Object object = cell.getElement();
		if ((object instanceof Shipment) || (object instanceof Packet)) {
			// The index must lie within m_fieldsList, and the entry must be an
			// EColumnLabelsShipment, or the cast throws ClassCastException.
			int index = cell.getColumnIndex();
			EColumnLabelsShipment field = EColumnLabelsShipment.class.cast(m_fieldsList.get(index));
			Color backgroundColor = getBackgroundColor(object, field);
			// A null colour leaves the cell's current colour unchanged; getForegroundColor returns
			// null for Shipment rows.
			if (backgroundColor != null) {
				cell.setBackground(backgroundColor);
			}
			Color foregroundColor = getForegroundColor(object, field);
			if (foregroundColor != null) {
				cell.setForeground(foregroundColor);
			}
			String columnText = getCellText(object, field);
			// Only non-null text gets the filtering highlight; null text is replaced by "-" and is
			// not styled.
			if (columnText != null) {
				cell.setText(columnText);
				GUIUtils.applyFilteringStyle(cell);
			} else {
				cell.setText(EMPTY);
			}
			Image image = getColumnImage(object, field);
			// A null image leaves whatever image the cell already had; the yes/no service columns
			// avoid this by returning NO_IMAGE.
			if (image != null) {
				cell.setImage(image);
			}

			// Runs last, so the styled provider works with text, colours and image already set on
			// the cell.
			super.update(cell);
		}
		
	}


	/**
	 * Non-packet rows get null, so update leaves their foreground alone; a packet with no parent
	 * shipment gets black. Only SVC_PAYMENT varies, taking the first selected service in the order
	 * receiver, sender, prepaid: a shipment with both receiver and sender payment shows red.
	 */
	private Color getForegroundColor(Object element, EColumnLabelsShipment field) {
		if (element instanceof Packet) {
			Packet packet = (Packet) element;
			Shipment shipment = DataProvider.getInstance().getDBHandlerShipment().getSearchParcelParentShipment(packet);
			if (shipment == null) {
				return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			}

			switch (field) {
			case SVC_PAYMENT:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PAYMENT_BY_RECEIVER)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_RED);
				} else if (ServicesManager.isServiceSelected(shipment, EServiceCode.PAYMENT_BY_SENDER)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
				} else if (ServicesManager.isServiceSelected(shipment, EServiceCode.CASH_PREPAID)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
				}
				break;
			default:
				break;
			}

			return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		}
		return null;
	}

	/**
	 * The element is ignored, so Shipment rows are coloured by column too. Example: a TT_WEIGHT
	 * cell is pale yellow, a RECEIVER cell is white.
	 */
	private Color getBackgroundColor(Object element, EColumnLabelsShipment field) {
		switch (field) {
			case TT_LASTCHECK:
			case TT_DELYDATE:
			case TT_RECIPIENT_NAME:
			case TT_WEIGHT:
				return COLOR_PALE_YELLOW ;
				default:
					return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		}
	}

	@Override
	public String getCellText(Object element, EColumnLabel columnLabel) {

		EColumnLabelsShipment field = EColumnLabelsShipment.class.cast(columnLabel);
		if (element instanceof Packet) {
			Packet packet = (Packet) element;
			Shipment shipment = DataProvider.getInstance().getDBHandlerShipment().getSearchParcelParentShipment(packet);
			if (shipment == null) {
				return "";
			}
			final Customer rcv = shipment.getReceiver();
			final Customer snd = shipment.getShipper();

			switch (field) {
			case SELECTION:				// put nothing here
				return "";
			case SHIPMENT_STATUS:
				// An expedited shipment is described by its tracking status code; a blank code
				// shows the same message as a blank description below.
				if (shipment.getExpedited()) {
					String ttStatusCode = shipment.getTtStatusCode();
					if ((ttStatusCode == null) || (ttStatusCode.trim().length() == 0)) {
						return Messages.ShipmentListViewLabelProvider_4;
					}
					try {
						// If the code comes back as _UNKNOWN, the stored free-text description is
						// shown through StringUtils.toLowerCaseAll instead. Any exception while
						// resolving the status shows "-".
						ETTShipmentStatusCode code = ETTShipmentStatusCode.getValueOfSafely(ttStatusCode);
						if (code == ETTShipmentStatusCode._UNKNOWN) {
							String description = shipment.getTtStatusDescription();
							if ((description == null) || (description.trim().length() == 0)) {
								return Messages.ShipmentListViewLabelProvider_4;
							}
							return StringUtils.toLowerCaseAll(description, true);
						} else {
							return code.getDescription();
						}
					} catch (Exception e) {
						return EMPTY;
					}
				} else {
					// A shipment that is not expedited shows the pickup label first, ahead of
					// import and print state. A print-only external import shows fixed text;
					// otherwise the printed or not-printed message is shown.
					if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
						return Messages._LBL_PICKUP;
					} else {
						if (shipment.getImported() && (shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue())) {
							return "Eksterno za stampu";
						} else {
							return shipment.getPrinted() ? Messages.ShipmentListViewLabelProvider_2
							        : Messages.ShipmentListViewLabelProvider_3;
						}
					}
				}
			case DATETIME_FULL:
				// Both date columns format the parent shipment's last-modified time, each with its
				// own display format.
				return DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(shipment.getDateLastModified().getTime());
			case DATETIME_SHORT:
				return DateTimeUtils.DAYTIME_FORMAT_DISPLAY.format(shipment.getDateLastModified().getTime());
			case VEHICLE_ID:
				return Integer.toString(shipment.getVehicleUID());
			case MERCHANDISE_TYPE:
				return nullToDefault(shipment.getRemark());
			case BILLING_UNIT_ABBR:
				// The unit label uses EBillingOption.valueOf, while BILLING_VALUE resolves the
				// same base type with getValueOfSafely before formatting the value.
				EBillingOption billingOption = EBillingOption.valueOf(shipment.getBillBaseType());
				return billingOption.getLabel();
			case BILLING_VALUE:
				return GUIUtils.formatAsBillingValue(shipment.getBillBaseValue(),
				        EBillingOption.getValueOfSafely(shipment.getBillBaseType()));
			case NUMBER_OF_PARCELS:
				// Each row is a single packet, so the count is the fixed text "1".
				return "1";
			case BARCODE:
				// ttkom kod se ispise kao nizovakoda i dolnji deo od barkoda
				return String.format("%s %s %s %s",
				        packet.getTrackingCodeComplete().substring(0, 3),
				        packet.getTrackingCodeComplete().substring(3, 6),
				        packet.getTrackingCodeBase(),
				        packet.getTrackingCodeComplete().substring(14));
			case REFERENCE_1:
				return nullToDefault(shipment.getReference1());
			case REFERENCE_2:
				return  nullToDefault(shipment.getReference2());
			case REFERENCE_3:
				return nullToDefault(shipment.getReference3());

			case RECEIVER:
				return nullToDefault(rcv.getName());
			case RECEIVER_ADDRESS:
				return nullToDefault(rcv.getAddress());
			case RECEIVER_PLZ:
				return  nullToDefault(rcv.getPostalCode());
			case RECEIVER_CITY:
				return nullToDefault(rcv.getCity());
			case RECEIVER_COUNTRY:
				// The country code is resolved through getValueOfSafely; only the resulting name
				// goes through nullToDefault.
				return nullToDefault(ECountryCode.getValueOfSafely(rcv.getCountryCode()).getCountryName());
			case RECEIVER_ALLDATA:
				// These fields do not pass through nullToDefault; String.format prints a null
				// field as the text null, for example "Name, null, City".
				return String.format("%s, %s, %s",
				        rcv.getName(),
				        rcv.getAddress(),
				        rcv.getCity());
			case RECEIVER_CONTACT_PERSON:
				return nullToDefault(rcv.getContactPerson());
			case RECEIVER_PHONE:
				return nullToDefault(rcv.getPhoneNr());
			case RECEIVER_MOBILE_PHONE:
				return nullToDefault(rcv.getGsmTel());

			case SVC_PAYMENT:
				// Takes the label of the first selected service in array order; if none is
				// selected, break leads to the final return of "-". SVC_DELIVERY below works the
				// same way.
				EServiceCode[] delyServices = new EServiceCode[] {
				        EServiceCode.PAYMENT_BY_RECEIVER,
				        EServiceCode.PAYMENT_BY_SENDER,
				        EServiceCode.CASH_PREPAID };
				for (EServiceCode code : delyServices) {
					if (ServicesManager.isServiceSelected(shipment, code)) {
						return code.getLabel();
					}
				}
				break;
			case SVC_DELIVERY:
				EServiceCode[] paymentServices = new EServiceCode[] {
				        EServiceCode.STANDARD,
				        EServiceCode.UNTIL_1300,
				        EServiceCode.UNTIL_2100,
				        EServiceCode.EXPRESS_XP_BEFORE,
				        EServiceCode.EXPRESS_XP_AFTER };
				for (EServiceCode code : paymentServices) {
					if (ServicesManager.isServiceSelected(shipment, code)) {
						return code.getLabel();
					}
				}
				break;
			case SVC_DROPBOX_DELIVERY:
				// Yes/no service columns show Messages._YES or "-"; getColumnImage adds the
				// matching check icon for the same columns.
				return ServicesManager.isServiceSelected(shipment, EServiceCode.DROPBOX_DELIVERY) ? Messages._YES : EMPTY;
			case SVC_PARCEL_SHOP:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PARCEL_SHOP) ? Messages._YES : EMPTY;
			case SVC_CASH_ON_DELIVERY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.CASH_ON_DELIVERY) ? Messages._YES
				        : EMPTY;
			case COD_AMOUNT:
				// A zero or negative amount shows "-". The currency flag picks the receiver
				// country's currency or EUR, and any other flag value uses the boolean
				// formatAsCurrency overload. Example: 1500.0 with the EUR flag is formatted in
				// ECurrencyCode.EUR.
				if (shipment.getCashOnDeliveryValue() <= 0.0) {
					return EMPTY;
				}
				if (shipment.getCashOnDeliveryCurrency() == ECashOnDeliveryCurrency.DESTINATION_COUNTRY
				        .getNumericValue()) {
					ECountryCode countryCode = ECountryCode.getValueOfSafely(shipment.getReceiver().getCountryCode());
					return GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), countryCode.getCurrency());
				} else if (shipment.getCashOnDeliveryCurrency() == ECashOnDeliveryCurrency.EUR.getNumericValue()) {
					return GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), ECurrencyCode.EUR);
				}
				return GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), true);
			case SVC_PERSONAL_DELIVERY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PERSONAL_DELIVERY) ? Messages._YES
				        : EMPTY;
			case PERSONAL_DELIVERY_NAME:
				return nullToDefault(shipment.getPersonalDeliveryName());
			case SVC_EXTRA_INSURANCE:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.EXTRA_INSURANCE) ? Messages._YES : EMPTY;
			case EXTRA_INSURANCE_AMOUNT:
				// A zero or negative insured value shows "-"; otherwise it is formatted with the
				// same boolean overload as the default cash-on-delivery case.
				if (shipment.getInsuranceValue() <= 0.0) {
					return EMPTY;
				}
				return GUIUtils.formatAsCurrency(shipment.getInsuranceValue(), true);
			case SVC_DELIVERY_ON_SATURDAY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.DELIVERY_ON_SATURDAY) ? Messages._YES
				        : EMPTY;
			case SVC_DOCUMENT_COLLECTION:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.DOCUMENT_COLLECTION) ? Messages._YES
				        : EMPTY;
			case SVC_PICKUP_ORDER:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER) ? Messages._YES : EMPTY;
			case SENDER:
				// Sender columns are filled only when a pickup order is selected; otherwise they
				// show "-", even if shipper data exists.
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER) ? nullToDefault(snd
				        .getName()) : EMPTY;
			case SENDER_ADDRESS:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER) ? nullToDefault(snd
				        .getAddress()) : EMPTY;
			case SENDER_PLZ:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER) ? nullToDefault(snd
				        .getPostalCode()) : EMPTY;
			case SENDER_CITY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER) ? nullToDefault(snd
				        .getCity()) : EMPTY;
			case SENDER_COUNTRY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER) ? nullToDefault((ECountryCode
				        .getValueOfSafely(snd.getCountryCode())).getCountryName()) : EMPTY;
			case SENDER_ALLDATA:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return String.format("%s, %s, %s",
					        snd.getName(),
					        snd.getAddress(),
					        snd.getCity());
				}
				return EMPTY;
			case TT_LASTCHECK:
				// A last check before the cutoff shows "-". TT_DELYDATE below reads the packet's
				// own delivery date, not the shipment's.
				if (shipment.getTtLastCheck().before(LAST_ACTIVITY_DATE_MIN)) {
					return EMPTY;
				}
				return DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(shipment.getTtLastCheck().getTime());
			case TT_DELYDATE:
				if (packet.getTtDelyDate().before(LAST_ACTIVITY_DATE_MIN)) {
					return EMPTY;
				}
				return DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(packet.getTtDelyDate().getTime());
			case TT_RECIPIENT_NAME:
				return nullToDefault(shipment.getTtRecipientName());
			case TT_WEIGHT:
				// Formatted with the default locale, so a weight of 3.5 shows as "3.50 kg" or
				// "3,50 kg" depending on that locale.
				return String.format("%.2f kg", shipment.getTtWeight());
			default:
				// Reached by any column kind without a case, so every EColumnLabelsShipment
				// constant used as a column for packet rows needs one here.
				throw new RuntimeException("[PLVLP001] Unknown EColumnLabelsShipment");
			}
		}
		// Non-packet elements, such as Shipment rows, show the placeholder.
		return EMPTY;
	}

	/**
	 * Only the status column and the yes/no service columns get icons; every other column, a
	 * non-packet row and a packet without a parent shipment return null.
	 */
	private Image getColumnImage(Object element, EColumnLabelsShipment field) {
		if (element instanceof Packet) {
			Packet packet = (Packet) element;
			Shipment shipment = DataProvider.getInstance().getDBHandlerShipment().getSearchParcelParentShipment(packet);
			if (shipment == null) {
				return null;
			}
			switch (field) {
			case SHIPMENT_STATUS:
				if (shipment.getExpedited()) {
					String ttStatusCode = shipment.getTtStatusCode();
					// A blank tracking code counts as shipped, using the pickup variant when a
					// pickup order is selected.
					if ((ttStatusCode == null) || (ttStatusCode.trim().length() == 0)) {
						if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
							return PICKUP_SHIPPED;
						}
						return SHIPPED;
					}
					try {
						ETTShipmentStatusCode code = ETTShipmentStatusCode.getValueOfSafely(ttStatusCode);
						// DELY maps to DELIVERED, ENTY and TOUR both map to TOUR, DEPO maps to
						// INVALID, _UNKNOWN maps to UNKNOWN_STATUS, and any other code shows as
						// shipped.
						if (ETTShipmentStatusCode.DELY == code) {
							return DELIVERED;
						} else if (ETTShipmentStatusCode.ENTY == code) {
							return TOUR;
						} else if (ETTShipmentStatusCode.TOUR == code) {
							return TOUR;
						} else if (ETTShipmentStatusCode.DEPO == code) {
							return INVALID;
						} else if (ETTShipmentStatusCode._UNKNOWN == code) {
							return UNKNOWN_STATUS;
						} else {
							if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
								return PICKUP_SHIPPED;
							}
							return SHIPPED;
						}
					} catch (Exception e) {
						// An exception while resolving the status leaves the cell without a new
						// icon.
						return null;
					}
				} else {
					// A shipment that is not expedited shows the pickup icon if a pickup order is
					// selected, otherwise the printed or not-printed icon.
					if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
						return PICKUP_NOT_SHIPPED;
					}
					return shipment.getPrinted() ? PRINTED : NOTPRINTED;
				}
			case SVC_DROPBOX_DELIVERY:
				// Returns NO_IMAGE rather than null, so update always sets an image for these
				// columns.
				return ServicesManager.isServiceSelected(shipment, EServiceCode.DROPBOX_DELIVERY) ? CHECKED : NO_IMAGE;
			case SVC_PARCEL_SHOP:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PARCEL_SHOP) ? CHECKED : NO_IMAGE;
			case SVC_CASH_ON_DELIVERY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.CASH_ON_DELIVERY) ? CHECKED : NO_IMAGE;
			case SVC_PERSONAL_DELIVERY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PERSONAL_DELIVERY) ? CHECKED : NO_IMAGE;
			case SVC_EXTRA_INSURANCE:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.EXTRA_INSURANCE) ? CHECKED : NO_IMAGE;
			case SVC_DELIVERY_ON_SATURDAY:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.DELIVERY_ON_SATURDAY) ? CHECKED
				        : NO_IMAGE;
			case SVC_DOCUMENT_COLLECTION:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.DOCUMENT_COLLECTION) ? CHECKED : NO_IMAGE;
			case SVC_PICKUP_ORDER:
				return ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER) ? CHECKED : NO_IMAGE;
			default:
				return null;
			}
		}
		return null;
	}

	/**
	 * Only null and "" become "-"; a whitespace-only value such as " " is returned unchanged.
	 */
	private static String nullToDefault(String value) {
		return ((value == null) || (value.length() == 0)) ? EMPTY : value;
	}
}
