package rs.cynelin.expedit.common.gui.visual.views;

/**
 * Contract for views which contain embedded browser
 */
public interface IBrowserView {
	void refresh();
	
	boolean printBrowserContent();
}
