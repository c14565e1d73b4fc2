/*
 * Lists the columns shown for a parcel locker with its distance, each with a display label and a
 * default width in the same units, e.g. 150 for address and city but 50 for postal code; values()
 * returns them in declaration order.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

/**
 * Enumeration of attributes for parcel lockers.
 */
public enum EParcelLockerWithDistanceField {
	PARCEL_LOCKER_COMPANY("Paketomat", 100),
	PARCEL_LOCKER_ADDRESS("Adresa", 150),
	PARCEL_LOCKER_CITY("Mesto", 150),
	PARCEL_LOCKER_POSTAL_CODE("P. broj", 50),
	PARCEL_LOCKER_DISTANCE_FORMATTED("Udaljenost", 100);
	
	private final String m_label;
	private final int m_defaultFieldWidth;
	
	private EParcelLockerWithDistanceField(String label, int defaultFieldWidth) {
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
