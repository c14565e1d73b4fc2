/*
 * Lists the columns a shipment list can show. Each constant carries a label, a default width and
 * flags saying whether it can be resized and moved, all read back through the EColumnLabel
 * interface. Labels are built once, when the enum is loaded, from message strings. Receiver and
 * sender columns pass a field name through a shared format string so that they get a matching
 * prefix. Some label texts repeat, so a label does not identify a column on its own.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.importer.IImportDataComposite;

public enum EColumnLabelsShipment implements EColumnLabel {
	/**
	 * SELECTION is the only column that can be neither resized nor moved.
	 */
	SELECTION(Messages._SELECTION, 60, false, false),
	SHIPMENT_STATUS(Messages._STATUS, 105, true, true),
	/**
	 * DATETIME_FULL and DATETIME_SHORT share one label and differ only in width.
	 */
	DATETIME_FULL(Messages.ShipmentsListView_2, 110, true, true),
	DATETIME_SHORT(Messages.ShipmentsListView_2, 100, true, true),
	VEHICLE_ID(Messages._LBL_VEHICLE, 60, true, true),
	MERCHANDISE_TYPE(Messages._LBL_GOODS_DESCRIPTION, 120, true, true),
	BILLING_UNIT_ABBR(Messages._LBL_BILLING_UNIT_ABBR, 120, true, true),
	BILLING_VALUE(Messages._LBL_BILLING_UNIT_VALUE, 80, true, true),
	NUMBER_OF_PARCELS(Messages._LBL_NUMBER_OF_PARCELS, 130, true, true),
	BARCODE(Messages._BARCODE, 135, true, true),
	/**
	 * The three reference columns share one abbreviation and differ only by the number appended to
	 * it.
	 */
	REFERENCE_1(Messages._LBL_REF_NUMBER_ABBR + " 1",
			120, true, true),
	REFERENCE_2(Messages._LBL_REF_NUMBER_ABBR + " 2",
			100, true, true),
	REFERENCE_3(Messages._LBL_REF_NUMBER_ABBR + " 3",
			100, true, true),
			
	RECEIVER(Messages._F_RECIPIENT, 150, true, true),
	/**
	 * RECEIVER_FLD_FORMAT takes one argument, the field name. For example, the address message is
	 * placed into it to label this column.
	 */
	RECEIVER_ADDRESS(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT,
			Messages._F_ADDRESS), 200, true, true),
	RECEIVER_PLZ(String
			.format(IImportDataComposite.RECEIVER_FLD_FORMAT,
					Messages._F_POSTALCODE),
			120, true, true),
	RECEIVER_CITY(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT,
			Messages._F_CITY), 120, true, true),
	RECEIVER_COUNTRY(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT,
			Messages._F_COUNTRY), 100, true, true),
	/**
	 * Uses the same label as RECEIVER, so the two columns are told apart only by the constant and
	 * its width of 250.
	 */
	RECEIVER_ALLDATA(Messages._F_RECIPIENT, 250, true, true),
	RECEIVER_CONTACT_PERSON(String.format(
			IImportDataComposite.RECEIVER_FLD_FORMAT,
			Messages._F_CONTACT_PERSON), 150, true, true),
	RECEIVER_PHONE(String.format(IImportDataComposite.RECEIVER_FLD_FORMAT,
			Messages._F_PHONE_NUMBER), 100, true, true),
	RECEIVER_MOBILE_PHONE(String.format(
			IImportDataComposite.RECEIVER_FLD_FORMAT,
			Messages._F_CELL_PHONE_NUMBER), 100, true, true),
	SVC_PAYMENT(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceGroupCode_PAYMENT_TYPE, 100, true, true),
	SVC_DELIVERY(Messages.DeliveryService, 100, true, true),
	SVC_DROPBOX_DELIVERY(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_DROPBOX_DELIVERY,
			100, true, true),
	SVC_PARCEL_SHOP(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_PARCEL_SHOP, 100, true, true),
	SVC_CASH_ON_DELIVERY(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_COD, 100, true, true),
	COD_AMOUNT(Messages._LBL_COD_AMOUNT_ALT_02, 100, true, true),
	SVC_PERSONAL_DELIVERY(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_PERSONAL_DELIVERY,
			100, true, true),
	PERSONAL_DELIVERY_NAME(Messages.ShipmentEditorView_PersonalDeliveryName,
			200, true, true),
	SVC_EXTRA_INSURANCE(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_EXTRA_INSURANCE, 100,
			true, true),
	EXTRA_INSURANCE_AMOUNT(Messages.ImportShipmentEntry_52,
			100, true, true),
	SVC_DELIVERY_ON_SATURDAY(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_SatD, 100, true, true),
	SVC_DOCUMENT_COLLECTION(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_DoCo, 100, true, true),
	SVC_PICKUP_ORDER(rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_PICKUP_ORDER, 100, true, true),
	
	SENDER(Messages._F_SHIPPER, 150, true, true),
	SENDER_ADDRESS(String
			.format(IImportDataComposite.SENDER_FLD_FORMAT,
					Messages._F_ADDRESS), 200, true, true),
	SENDER_PLZ(String.format(IImportDataComposite.SENDER_FLD_FORMAT,
			Messages._F_POSTALCODE), 120, true, true),
	SENDER_CITY(String.format(IImportDataComposite.SENDER_FLD_FORMAT,
			Messages._F_CITY), 120, true, true),
	SENDER_COUNTRY(String.format(IImportDataComposite.SENDER_FLD_FORMAT,
			Messages._F_COUNTRY), 100, true, true),
	/**
	 * Uses the same label as SENDER, just as RECEIVER_ALLDATA does with RECEIVER.
	 */
	SENDER_ALLDATA(Messages._F_SHIPPER, 250, true, true),

	TT_LASTCHECK(Messages.EColumnLabelsShipment_1, 105, true, true),
	TT_DELYDATE(Messages.EColumnLabelsShipment_3, 105, true, true),
	TT_RECIPIENT_NAME(Messages._F_RECIPIENT_NAME, 115, true, true),
	TT_WEIGHT(Messages.EColumnLabelsShipment_4, 105, true, true),
	EX_B2C_SHIPMENT_TYPE(Messages._SVCGROUPTITLE_TYPE_OF_SHIPMENT,
			120, true, true),
	EX_B2C_WEIGHT(Messages.ImportShipmentEntry_51, 80, true, true);

	private final String m_lbl;
	private final int m_width;
	private final boolean m_moveable;
	private final boolean m_resizable;

	/**
	 * The third argument is resizable and the fourth is moveable, the reverse of the order in
	 * which the getters below are declared.
	 */
	private EColumnLabelsShipment(String lbl, int width, boolean resizable,
			boolean moveable) {
		// Each label is a string copied when the enum is initialized, so a later change to a
		// Messages field does not reach these labels.
		m_lbl = lbl;
		m_width = width;
		m_resizable = resizable;
		m_moveable = moveable;
	}

	public String getLabelText() {
		return m_lbl;
	}

	@Override
	public int getWidth() {
		return m_width;
	}

	@Override
	public boolean isResizable() {
		return m_resizable;
	}

	@Override
	public boolean isMoveable() {
		return m_moveable;
	}
}
