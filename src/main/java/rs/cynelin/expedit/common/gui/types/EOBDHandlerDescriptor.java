/*
 * Immutable value holder that pairs a flag saying whether EOBD should run with pallet totals for
 * the Euro, common and thermo types.
 */
package rs.cynelin.expedit.common.gui.types;

public class EOBDHandlerDescriptor {
	private final boolean m_performEOBD;
	private final int m_totalPalettesEuro;
	private final int m_totalPalettesCommon;
	private final int m_totalPalettesThermo;
	
	/**
	 * The flag-only form sets all three pallet totals to zero, so callers that have no counts
	 * still get defined values.
	 */
	public EOBDHandlerDescriptor(final boolean performEOBD) {
		this(performEOBD, 0, 0 , 0);
	}
	
	public EOBDHandlerDescriptor(final boolean performEOBD, final int totalPalettesEuro, final int totalPalettesCommon, final int totalPalettesThermo) {
		m_performEOBD = performEOBD;
		m_totalPalettesEuro = totalPalettesEuro;
		m_totalPalettesCommon = totalPalettesCommon;
		m_totalPalettesThermo = totalPalettesThermo;
	}

	public boolean getPerformEOBD()            { return m_performEOBD; }
	public int getTotalPalettesEuro()   { return m_totalPalettesEuro; }
	public int getTotalPalettesCommon() { return m_totalPalettesCommon; }
	public int getTotalPalettesThermo() { return m_totalPalettesThermo; }
}
