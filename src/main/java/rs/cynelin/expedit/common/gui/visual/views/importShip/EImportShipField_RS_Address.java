package rs.cynelin.expedit.common.gui.visual.views.importShip;

/**
 * Holds sixteen address field constants. Unlike the SK variant, it has COUNTRY_CODE_2 and ends
 * with COD_ONLY.
 */
public enum EImportShipField_RS_Address {
	ID,
	NAME,
	CONTACT_PERSON,
	ADDRESSS,
	CITY,
	POSTAL_CODE,
	COUNTRY_CODE,
	COUNTRY_CODE_2,
	PHONE_NR,
	EMAIL_1,
	EMAIL_2,
	PHONE_NR_2,
	BANK_ACCOUNT_NR,
	CARGO_ID,
	INFO,
	COD_ONLY;
}
