package rs.cynelin.expedit.common.gui.types;

/**
 * {@link EBrowserStandardContent} is enumeration of standard content items
 * available in the browser.
 *
 */
public enum EBrowserStandardContent {

	//*** FAQ
	CHANGELOG,
	FAQ,
	HELP_VIDEO,

	/**
	 * GENERAL undefined enum type
	 */
	_UNDEFINED;
	
	
	/**
	 * Utility method for returning safely specific value of enum for
	 * the exact string
	 * @see EBrowserStandardContent#valueOf(String)
	 * @param p_browserStandardContentItem
	 * @return specific enum or {@link EBrowserStandardContent#_UNDEFINED} in case no such is found
	 */
	public static EBrowserStandardContent getValueOfSafely(String p_browserStandardContentItem) {
		// Matching is exact and case-sensitive. Unknown names make valueOf throw
		// IllegalArgumentException and null makes it throw NullPointerException; both end up as
		// _UNDEFINED.
		try {
			return EBrowserStandardContent.valueOf(p_browserStandardContentItem);
		} catch (Exception ex) {
			return EBrowserStandardContent._UNDEFINED;
		}
	}
	
}
