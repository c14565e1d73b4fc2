/*
 * Gives each import-data error state a fixed background and foreground color. States given RGB
 * values register them in the shared JFace color registry under keys built from the constant name,
 * so the registry owns those Color objects. NO_ERROR passes null RGBs and takes SWT system colors
 * instead. The constructor uses the default display when the enum is first loaded.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Error states that possibly can appear for import table data.
 * Each state has specific colors for text and background
 *
 */
public enum EDataErrorState {
	ERROR(new RGB(255, 128, 128), new RGB(102, 0, 0), -1, -1),
	AUTOFIXED(new RGB(255, 255, 51), new RGB(0, 102, 0), -1, -1),
	/**
	 * Null RGBs send the constructor to the system color codes; the -1 codes above are never read
	 * because those states have RGBs.
	 */
	NO_ERROR(null, null, 25, 21);

	private final Color m_bgColor;
	private final Color m_foreColor;

	private EDataErrorState(final RGB bgRgb, final RGB foreRgb, int bgSystemColorCode, int foreSystemColorCode) {
		final Display display = Display.getDefault();
		if (bgRgb == null) {
			m_bgColor = display.getSystemColor(bgSystemColorCode);
		} else {
			String key = "EDataErrorState" + name() + "BG";
			// An already registered key keeps its earlier color, so the RGB given here is then
			// ignored.
			if (!JFaceResources.getColorRegistry().hasValueFor(key)) {
			JFaceResources.getColorRegistry().put(key, bgRgb);
			}
			m_bgColor = JFaceResources.getColorRegistry().get(key);
		}
		if (foreRgb == null) {
			m_foreColor = display.getSystemColor(foreSystemColorCode);
		} else {
			String key = "EDataErrorState" + name() + "FG";
			if (!JFaceResources.getColorRegistry().hasValueFor(key)) {
			JFaceResources.getColorRegistry().put(key, foreRgb);
			}
			m_foreColor = JFaceResources.getColorRegistry().get(key);
		}
	}

	public Color getBgColor() {
		return m_bgColor;
	}

	public Color getForeColor() {
		return m_foreColor;
	}
}
