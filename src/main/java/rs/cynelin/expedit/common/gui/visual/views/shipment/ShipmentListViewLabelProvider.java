/*
 * Renders the cells of a JFace shipment list table whose rows are either shipments or the packets
 * that belong to them. For each cell, update finds the column by its index in the list given at
 * construction. It then asks the background, foreground, text and image helpers in turn and writes
 * their results to the cell, using the dash placeholder when no text comes back. Shipment text and
 * icons depend on the selected services, the printed and expedited flags, and the tracking status
 * code; packet rows fill only a few columns. The four row background colors belong to each
 * instance and are released in dispose, while the icons are static and shared.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Customer;
import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ShipmentListViewLabelProvider extends StyledCellLabelProvider implements IExpeditLabelProvider {
	/**
	 * Cutoff for tracking dates: a last-check or delivery date before it is shown as the dash.
	 * Only year, month and day are set, so the time-of-day fields keep whatever the clock showed
	 * when the class loaded.
	 */
	private final static Calendar LAST_ACTIVITY_DATE_MIN = Calendar.getInstance();
	static {
		LAST_ACTIVITY_DATE_MIN.set(Calendar.YEAR, 2011);
		LAST_ACTIVITY_DATE_MIN.set(Calendar.MONTH, Calendar.JANUARY);
		LAST_ACTIVITY_DATE_MIN.set(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Placeholder for missing values and for services that are not selected; nullToDefault turns
	 * null or zero-length strings into it.
	 */
	private static final String EMPTY = "-";

	/**
	 * PICKUP_SHIPPED and PICKUP_NOT_SHIPPED are loaded from the same image key, as are DELIVERED
	 * and CHECKED, so each pair differs only by name.
	 */
	private static final Image PICKUP_SHIPPED;
	private static final Image PICKUP_NOT_SHIPPED;
	private static final Image SHIPPED;
	private static final Image PRINTED;
	private static final Image NOTPRINTED;
	private static final Image DELIVERED;
	private static final Image CHECKED;
	private static final Image INVALID;
	private static final Image NO_IMAGE;

	static {
		PICKUP_SHIPPED = ImagesProvider.getImage(EExpeditImage.ICON_PICKUP_16);
		PICKUP_NOT_SHIPPED = ImagesProvider.getImage(EExpeditImage.ICON_PICKUP_16);
		SHIPPED = ImagesProvider.getImage(EExpeditImage.ICON_SHIPPED_16);
		PRINTED = ImagesProvider.getImage(EExpeditImage.ICON_PRINTER_16);
		NOTPRINTED = ImagesProvider.getImage(EExpeditImage.ICON_NOTPRINTED_16);
		DELIVERED = ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16);
		CHECKED = ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16);
		INVALID = ImagesProvider.getImage(EExpeditImage.ICON_BLOCKED_16);
		NO_IMAGE = ImagesProvider.getImage(EExpeditImage.ICON_NOIMAGE_16);
	}

	/**
	 * Column order of the table: entry i describes column i. update casts each entry to
	 * EColumnLabelsShipment, so the list must hold only those constants.
	 */
	private final List<EColumnLabel> m_fieldsList = new ArrayList<EColumnLabel>();
	/**
	 * Fixed at construction; when false, packets show their base tracking code instead of the
	 * complete one.
	 */
	private final boolean m_displayFullTrackingCode;
	/**
	 * These four colors allocate native resources on the default display and are freed in dispose,
	 * so the provider must be disposed with its viewer.
	 */
	private final Color m_retourePacketColor = new Color(Display.getDefault(), 240, 230, 140);
	private final Color m_packetColor = new Color(Display.getDefault(), 255, 250, 205);
	private final Color m_sealedShipmentColor = new Color(Display.getDefault(), 204, 255, 204);
	private final Color m_notEditableShipmentColor = new Color(Display.getDefault(), 255, 229, 204);

	public ShipmentListViewLabelProvider(final List<EColumnLabel> fieldsList) {
		// Copies the entries, so later changes to the caller's list cannot shift the column
		// mapping.
		for (final EColumnLabel fld : fieldsList) {
			m_fieldsList.add(fld);
		}
		// The full tracking code is shown unless the workspace is configured for
		// B2C_PARTNER_SERBIA.
		m_displayFullTrackingCode = !WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA);
	}

	@Override
	public void update(final ViewerCell cell) {
		// Collects the columns of the first AbstractViewFilter attached to the viewer; the break
		// ignores any later ones. Cells in those columns get the filtering highlight.
		final List<EColumnLabel> filteredFieldsList = new ArrayList<EColumnLabel>();

		for (final ViewerFilter filter : this.getViewer().getFilters()) {
			if (filter instanceof AbstractViewFilter) {
				final AbstractViewFilter f = (AbstractViewFilter) filter;
				filteredFieldsList.addAll(f.getFieldsList());
				break;
			}
		}
		final Object object = cell.getElement();
		// Any other element type leaves the cell untouched, and the base update is skipped as
		// well.
		if (object instanceof Shipment || object instanceof Packet) {
			final int index = cell.getColumnIndex();
			// The column index is looked up in the constructor's list, so a table with more
			// columns than entries throws IndexOutOfBoundsException here.
			final EColumnLabelsShipment field = (EColumnLabelsShipment) m_fieldsList.get(index);

			final Color backgroundColor = getBackgroundColor(object, field);
			if (backgroundColor != null) {
				cell.setBackground(backgroundColor);
			}

			// Packets get no foreground color, so their cells keep the current one.
			final Color foregroundColor = getForegroundColor(object, field);
			if (foregroundColor != null) {
				cell.setForeground(foregroundColor);
			}

			final String columnText = getCellText(object, field);
			if (columnText != null) {
				cell.setText(columnText);

				// The highlight is applied only to real text, never to the dash placeholder.
				if (filteredFieldsList.contains(field)) {
					GUIUtils.applyFilteringStyle(cell);
				}
			} else {
				cell.setText(EMPTY);
			}

			final Image image = getColumnImage(object, field);
			if (image != null) {
				cell.setImage(image);
			}

			// Runs last so the base styled provider sees the text, colors and image set above.
			super.update(cell);
		}
	}

	/**
	 * Only shipments get a color. Receiver columns are dark magenta when dropbox or parcel shop
	 * delivery is selected. The payment column is checked in order (receiver pays red, sender pays
	 * black, cash prepaid green), so if several are selected the first match wins.
	 */
	private Color getForegroundColor(final Object element, final EColumnLabelsShipment field) {
		if (element instanceof Shipment) {
			final Shipment shipment = (Shipment) element;
			switch (field) {
			case RECEIVER:
			case RECEIVER_ADDRESS:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.DROPBOX_DELIVERY)
						|| ServicesManager.isServiceSelected(shipment, EServiceCode.PARCEL_SHOP)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_DARK_MAGENTA);
				}
				return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);

			case SVC_PAYMENT:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PAYMENT_BY_RECEIVER)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_RED);
				}
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PAYMENT_BY_SENDER)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
				}
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.CASH_PREPAID)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
				}
				// With selection payment PAYMENT_BY_SENDER is default
				return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);

			default:
				return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			}
		}
		return null;
	}

	/**
	 * Never returns null: packets are pale yellow, or darker khaki for retoure packets. A sealed
	 * shipment gets green before the editability check, so a sealed shipment that is not editable
	 * still shows green. Other non-editable shipments are peach, and everything else is white.
	 */
	private Color getBackgroundColor(final Object element, final EColumnLabelsShipment field) {
		if (element instanceof Packet) {
			final Packet p = (Packet) element;
			if (p.getIsRetoure()) {
				return m_retourePacketColor;
			}
			return m_packetColor;
		} else if (element instanceof Shipment) {
			final Shipment s = (Shipment) element;
			if (s.getSealed()) {
				return m_sealedShipmentColor;
			}
			final boolean shipmentEditable = ShipmentUtils.isShipmentEditable(s);
			if (!shipmentEditable) {
				return m_notEditableShipmentColor;
			}
		}

		return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	}
	
	@Override
	public String getCellText(final Object element, final EColumnLabel columnLabel) {
		final EColumnLabelsShipment field = (EColumnLabelsShipment) columnLabel;

		if (element instanceof Shipment) {
			final Shipment shipment = (Shipment) element;
			final Customer rcv = shipment.getReceiver();
			final Customer snd = shipment.getShipper();

			switch (field) {
			// An empty string rather than null, so update writes nothing instead of the dash.
			case SELECTION:
				return "";
			case SHIPMENT_STATUS:
				// Expedited shipments show the tracking status description, or a fixed message
				// when the code is null or blank. Otherwise the checks run pickup order, then
				// printed, then print-only external import, then a default message; a printed
				// pickup order therefore still reads as pickup.
				if (shipment.getExpedited()) {
					final String ttStatusCode = shipment.getTtStatusCode();
					if (ttStatusCode == null || ttStatusCode.trim().length() == 0) {
						return Messages.ShipmentListViewLabelProvider_4;
					}
					return ETTShipmentStatusCode.getValueOfSafely(ttStatusCode).getDescription();
				} else {
					if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
						return Messages._LBL_PICKUP;
					}
					if (shipment.getPrinted()) {
						return Messages.ShipmentListViewLabelProvider_2;
					}
					// The import method is stored as a number and compared with the enum's numeric
					// value.
					if (shipment.getImported() && shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue()) {
						return "Eksterno za stampu";
					}
					return Messages.ShipmentListViewLabelProvider_3;
				}

			case DATETIME_FULL:
				return DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(shipment.getDateLastModified().getTime());

			case DATETIME_SHORT:
				return DateTimeUtils.DAYTIME_FORMAT_DISPLAY.format(shipment.getDateLastModified().getTime());

			case VEHICLE_ID:
				return Integer.toString(shipment.getVehicleUID());

			case MERCHANDISE_TYPE:
				return nullToDefault(shipment.getRemark());

			case BILLING_UNIT_ABBR:
				return EBillingOption.valueOf(shipment.getBillBaseType()).getLabel();

			case BILLING_VALUE:
				return GUIUtils.formatAsBillingValue(shipment.getBillBaseValue(), EBillingOption.getValueOfSafely(shipment.getBillBaseType()));

			case NUMBER_OF_PARCELS:
			case BARCODE:
				// True when at least one retoure packet is still valid; a null retoure array
				// counts as none. It adds the +P markers below.
				boolean hasRetoure = false;
				if (shipment.getRetoureParcelsArray() != null) {
					for (final Packet p : shipment.getRetoureParcelsArray()) {
						if (!p.getInvalidated()) {
							hasRetoure = true;
							break;
						}
					}
				}
				// Example with tracking code ABC and a valid retoure: one colli gives "ABC +P";
				// three collis give "ABC: [3+P]", or "ABC  [3]" without a retoure. When no packet
				// is valid, or the colli count is zero or negative, the total label and count are
				// shown, such as "<total>: 0".
				if (shipment.getNumberOfCollis() == 1) {
					// The packets array is iterated without a null check, so it must exist
					// whenever the colli count is at least one.
					for (final Packet p : shipment.getPacketsArray()) {
						if (!p.getInvalidated()) {
							final String trackingCodeDisplayed = displayFullTrackingCode() ? p.getTrackingCodeComplete() : p
									.getTrackingCodeBase();
							return hasRetoure ? trackingCodeDisplayed + " +P" : trackingCodeDisplayed;
						}
					}
					return String.format(hasRetoure ? "%s: %d+P" : "%s: %d", Messages._LBL_TOTAL, shipment.getNumberOfCollis());
				} else if (shipment.getNumberOfCollis() > 1) {
					for (final Packet p : shipment.getPacketsArray()) {
						if (!p.getInvalidated()) {
							final String trackingCodeDisplayed = displayFullTrackingCode() ? p.getTrackingCodeComplete() : p
									.getTrackingCodeBase();
							return String.format(hasRetoure ? "%s: [%d+P]" : "%s  [%d]", trackingCodeDisplayed, shipment.getNumberOfCollis());
						}
					}
					return String.format(hasRetoure ? "%s: %d+P" : "%s: %d", Messages._LBL_TOTAL, shipment.getNumberOfCollis());
				}
				return String.format(hasRetoure ? "%s: %d+P" : "%s: %d", Messages._LBL_TOTAL, shipment.getNumberOfCollis());

			case REFERENCE_1:
				return nullToDefault(shipment.getReference1());

			case REFERENCE_2:
				return nullToDefault(shipment.getReference2());

			case REFERENCE_3:
				return nullToDefault(shipment.getReference3());

			case RECEIVER:
				// The contact person is added in parentheses only in a CITY_EXPRESS_SERBIA
				// workspace with dropbox or parcel shop delivery, giving for example "Name
				// (Contact)".
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
					if (ServicesManager.isServiceSelected(shipment, EServiceCode.DROPBOX_DELIVERY)
							|| ServicesManager.isServiceSelected(shipment, EServiceCode.PARCEL_SHOP)) {
						return String.format("%s (%s)", nullToDefault(rcv.getName()), nullToDefault(rcv.getContactPerson())); //$NON-NLS-1$
					} else {
						return nullToDefault(rcv.getName());
					}
				} else {
					return nullToDefault(rcv.getName());
				}

			case RECEIVER_ADDRESS:
				return nullToDefault(rcv.getAddress());

			case RECEIVER_PLZ:
				return nullToDefault(rcv.getPostalCode());

			case RECEIVER_CITY:
				return nullToDefault(rcv.getCity());

			case RECEIVER_COUNTRY:
				return nullToDefault(ECountryCode.getValueOfSafely(rcv.getCountryCode()).getCountryName());

			case RECEIVER_ALLDATA:
				// Joins the raw values without nullToDefault, so a missing part appears as the
				// text null.
				return String.format("%s, %s, %s", rcv.getName(), rcv.getAddress(), rcv.getCity());

			case RECEIVER_CONTACT_PERSON:
				return nullToDefault(rcv.getContactPerson());

			case RECEIVER_PHONE:
				return nullToDefault(rcv.getPhoneNr());

			case RECEIVER_MOBILE_PHONE:
				return nullToDefault(rcv.getGsmTel());

			case SVC_PAYMENT:
				// Shows the label of the first selected service in the array's order, or the dash
				// when none is selected.
				final EServiceCode[] delyServices = { EServiceCode.PAYMENT_BY_RECEIVER, EServiceCode.PAYMENT_BY_SENDER, EServiceCode.CASH_PREPAID };
				for (final EServiceCode code : delyServices) {
					if (ServicesManager.isServiceSelected(shipment, code)) {
						return code.getLabel();
					}
				}
				return EMPTY;

			case SVC_DELIVERY:
				final EServiceCode[] paymentServices = { EServiceCode.STANDARD, EServiceCode.UNTIL_1300, EServiceCode.UNTIL_2100,
						EServiceCode.EXPRESS_XP_BEFORE, EServiceCode.EXPRESS_XP_AFTER };
				for (final EServiceCode code : paymentServices) {
					if (ServicesManager.isServiceSelected(shipment, code)) {
						return code.getLabel();
					}
				}
				return EMPTY;

			case SVC_DROPBOX_DELIVERY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.DROPBOX_DELIVERY)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case SVC_PARCEL_SHOP:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PARCEL_SHOP)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case SVC_CASH_ON_DELIVERY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.CASH_ON_DELIVERY)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case COD_AMOUNT:
				// A zero or negative cash-on-delivery amount is shown as the dash.
				if (shipment.getCashOnDeliveryValue() <= 0d) {
					return EMPTY;
				}
				
				// The session user profile decides both the currency shown and whether the payment
				// option is appended.
				final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

				String codWithCurrencyFormatted;
				if (userProfile.getAbroadShippingAllowed()) {
					// The destination country's currency is used only when abroad shipping is
					// allowed and the shipment's currency code equals DESTINATION_COUNTRY. That
					// currency is found from the receiver's country by its long code; every other
					// case uses the default currency formatting.
					if (shipment.getCashOnDeliveryCurrency() == ECashOnDeliveryCurrency.DESTINATION_COUNTRY.getNumericValue()) {
						codWithCurrencyFormatted = GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), ECountryCode
								.getCountryByLongCode(shipment.getReceiver().getCountryCode()).getCurrency());
					} else {
						codWithCurrencyFormatted = GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), true);
					}					
				} else {
					codWithCurrencyFormatted = GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), true);
				}
				
				// If any of the four payment permissions is set, the result becomes "<amount> -
				// <payment option label>".
				if (userProfile.getPaymentCODCashAllowed() || userProfile.getPaymentViamoAllowed()
						|| userProfile.getPaymentCreditCardAllowed() || userProfile.getPaymentReturnCashCRCAllowed()) {
					return String.format("%s - %s", codWithCurrencyFormatted,
							ECashOnDeliveryPaymentOption.getValueByNumericCode(shipment.getCashOnDeliveryPaymentOption()).getLabelText()); //$NON-NLS-1$
				} 
				return codWithCurrencyFormatted;

			case SVC_PERSONAL_DELIVERY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PERSONAL_DELIVERY)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case PERSONAL_DELIVERY_NAME:
				return nullToDefault(shipment.getPersonalDeliveryName());

			case SVC_EXTRA_INSURANCE:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.EXTRA_INSURANCE)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case EXTRA_INSURANCE_AMOUNT:
				if (shipment.getInsuranceValue() <= 0) {
					return EMPTY;
				} else {
					return GUIUtils.formatAsCurrency(shipment.getInsuranceValue(), true);
				}

			case SVC_DELIVERY_ON_SATURDAY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.DELIVERY_ON_SATURDAY)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case SVC_DOCUMENT_COLLECTION:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.DOCUMENT_COLLECTION)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case SVC_PICKUP_ORDER:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return Messages._YES;
				} else {
					return EMPTY;
				}

			case SENDER:
				// Each sender column shows data only when sender data was forced or a pickup order
				// is selected; otherwise it shows the dash.
				if (!shipment.getForcedSenderDataSet() && !ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return EMPTY;
				}
				return nullToDefault(snd.getName());

			case SENDER_ADDRESS:
				if (!shipment.getForcedSenderDataSet() && !ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return EMPTY;
				}
				return nullToDefault(snd.getAddress());

			case SENDER_PLZ:
				if (!shipment.getForcedSenderDataSet() && !ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return EMPTY;
				}
				return nullToDefault(snd.getPostalCode());

			case SENDER_CITY:
				if (!shipment.getForcedSenderDataSet() && !ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return EMPTY;
				}
				return nullToDefault(snd.getCity());

			case SENDER_COUNTRY:
				if (!shipment.getForcedSenderDataSet() && !ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return EMPTY;
				}
				return nullToDefault(ECountryCode.getValueOfSafely(snd.getCountryCode()).getCountryName());

			case SENDER_ALLDATA:
				if (!shipment.getForcedSenderDataSet() && !ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return EMPTY;
				}
				return String.format("%s, %s, %s", snd.getName(), snd.getAddress(), snd.getCity());

			case TT_LASTCHECK:
				// Dates before the 2011 cutoff show as the dash.
				if (shipment.getTtLastCheck().before(LAST_ACTIVITY_DATE_MIN)) {
					return EMPTY;
				}
				return DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(shipment.getTtLastCheck().getTime());

			case TT_DELYDATE:
				if (shipment.getTtDelyDate().before(LAST_ACTIVITY_DATE_MIN)) {
					return EMPTY;
				}
				return DateTimeUtils.DATE_FORMAT_DISPLAY.format(shipment.getTtDelyDate().getTime());

			case TT_RECIPIENT_NAME:
				return nullToDefault(shipment.getTtRecipientName());
				
			case TT_WEIGHT:
				// The format uses the default locale, so the decimal separator follows it, for
				// example "2.50 kg" or "2,50 kg".
				return String.format("%.2f kg", shipment.getTtWeight()); //$NON-NLS-1$
				
			case EX_B2C_SHIPMENT_TYPE:
				return EB2CShipmentType.getValueOfSafely(shipment.getExShipmentType()).getLabel();
				
			case EX_B2C_WEIGHT:
				// Zero or negative total weight shows as the dash.
				return shipment.getTotalWeight() > 0 ? String.format("%.2f kg", shipment.getTotalWeight()) : EMPTY;	//$NON-NLS-1$

			default:
				// Reached by any shipment column without a case above, so a new
				// EColumnLabelsShipment constant needs a case here, or rendering its column
				// throws.
				throw new RuntimeException("[SLVLP001] Unknown EColumnLabelsShipment"); //$NON-NLS-1$
			}

		} else if (element instanceof Packet) {
			final Packet packet = (Packet) element;
			// Packet rows fill only the status, merchandise type and tracking code columns; every
			// other column shows the dash.
			switch (field) {
			case SELECTION:
				return "";
			case SHIPMENT_STATUS:
				if (packet.getInvalidated()) {
					return Messages.ShipmentListViewLabelProvider_6;
				}
				return Messages.ShipmentListViewLabelProvider_7;

			case MERCHANDISE_TYPE:
				if (packet.getIsRetoure()) {
					return Messages._F_RETOURE_SHIPMENT;
				}
				// The packet's ordinal number is formatted into the localized template.
				return String.format(Messages.ShipmentListViewLabelProvider_5, packet.getOrdinalNr());

			case NUMBER_OF_PARCELS:
			case BARCODE:
				// The same display setting as for shipments; retoure packets get a " (P)" suffix.
				final String trackingCodeDisplayed = displayFullTrackingCode() ? packet.getTrackingCodeComplete() : packet.getTrackingCodeBase();
				if (packet.getIsRetoure()) {
					return trackingCodeDisplayed + " (P)"; //$NON-NLS-1$
				} else {
					return trackingCodeDisplayed;
				}
			default:
				return EMPTY;
			}
		}
		return EMPTY;
	}

	/**
	 * Returns a status icon, or checked/no-image for service columns. Any other column returns
	 * null, so update leaves the cell's image as it was.
	 */
	private Image getColumnImage(final Object element, final EColumnLabelsShipment field) {
		if (element instanceof Shipment) {
			final Shipment shipment = (Shipment) element;
			switch (field) {
			case SHIPMENT_STATUS:
				// Mirrors the status text: a blank tracking code or any status other than DELY or
				// DEPO gives the shipped icon (the pickup variant for pickup orders). DELY gives
				// delivered and DEPO the blocked icon. An exception while resolving the code
				// yields no icon.
				if (shipment.getExpedited()) {
					final String ttStatusCode = shipment.getTtStatusCode();
					if (ttStatusCode == null || ttStatusCode.trim().length() == 0) {
						if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
							return PICKUP_SHIPPED;
						}
						return SHIPPED;
					}
					try {
						final ETTShipmentStatusCode code = ETTShipmentStatusCode.getValueOfSafely(ttStatusCode);
						if (ETTShipmentStatusCode.DELY.equals(code)) {
							return DELIVERED;
						} else if (ETTShipmentStatusCode.DEPO.equals(code)) {
							return INVALID;
						}
						if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
							return PICKUP_SHIPPED;
						}
						return SHIPPED;
					} catch (final Exception e) {
						return null;
					}
				} else {
					// Same order as the status text: a pickup order wins over the printed flag.
					if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
						return PICKUP_NOT_SHIPPED;
					}

					if (shipment.getPrinted()) {
						return PRINTED;
					}
					return NOTPRINTED;
				}

			case SVC_DROPBOX_DELIVERY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.DROPBOX_DELIVERY)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			case SVC_PARCEL_SHOP:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PARCEL_SHOP)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			case SVC_CASH_ON_DELIVERY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.CASH_ON_DELIVERY)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			case SVC_PERSONAL_DELIVERY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PERSONAL_DELIVERY)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			case SVC_EXTRA_INSURANCE:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.EXTRA_INSURANCE)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			case SVC_DELIVERY_ON_SATURDAY:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.DELIVERY_ON_SATURDAY)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			case SVC_DOCUMENT_COLLECTION:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.DOCUMENT_COLLECTION)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			case SVC_PICKUP_ORDER:
				if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					return CHECKED;
				} else {
					return NO_IMAGE;
				}
			default:
				return null;
			}
		} else if (element instanceof Packet) {
			// A packet gets an icon only in the status column: blocked if invalidated, checked
			// otherwise.
			if (EColumnLabelsShipment.SHIPMENT_STATUS.equals(field)) {
				final Packet p = (Packet) element;
				if (p.getInvalidated()) {
					return INVALID;
				}
				return CHECKED;
			}
		}
		return null;
	}

	private static String nullToDefault(final String value) {
		// Only null and zero-length strings are replaced; whitespace-only text is shown as is.
		return value != null && value.length() != 0 ? value : EMPTY;
	}

	private boolean displayFullTrackingCode() {
		return m_displayFullTrackingCode;
	}

	@Override
	public void dispose() {
		m_retourePacketColor.dispose();
		m_packetColor.dispose();
		m_sealedShipmentColor.dispose();
		m_notEditableShipmentColor.dispose();
		super.dispose();
	}
}
