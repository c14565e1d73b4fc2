package rs.cynelin.expedit.common.gui.visual.views;

import org.eclipse.swt.browser.Browser;

/**
 * Contract for views which contain embedded browser
 */
public interface IBrowserView {
	void refresh();
	
	/**
	 * Returns false when printing the page could not be started.
	 */
	boolean printBrowserContent();

	/** @return whether the page may be used; views that first log in to their site override this */
	default boolean isInitialized() {
		return true;
	}

	Browser getBrowser();

	boolean openPageInExternalBrowser();

	void goToHomePage();
}
