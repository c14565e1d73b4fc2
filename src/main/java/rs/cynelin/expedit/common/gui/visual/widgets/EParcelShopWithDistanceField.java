/*
 * Lists the columns shown for a parcel shop with its distance, each with a display label and a
 * default width, e.g. 150 for address and city but 50 for postal code; values() returns them in
 * declaration order.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

/**
 * Enumeration of attributes for parcel shops.
 */
public enum EParcelShopWithDistanceField {
	PARCEL_SHOP_COMPANY("Paket Shop", 100),
	PARCEL_SHOP_ADDRESS("Adresa", 150),
	PARCEL_SHOP_CITY("Mesto", 150),
	PARCEL_SHOP_POSTAL_CODE("P. broj", 50),
	PARCEL_SHOP_DISTANCE_FORMATTED("Udaljenost", 100);
	
	private final String m_label;
	private final int m_defaultFieldWidth;
	
	private EParcelShopWithDistanceField(String label, int defaultFieldWidth) {
		m_label = label;
		m_defaultFieldWidth = defaultFieldWidth;
	}
	
	public String getLabel() {
		return m_label;
	}
	
	public int getDefaultFieldWidth() {
		return m_defaultFieldWidth;
	}
}
