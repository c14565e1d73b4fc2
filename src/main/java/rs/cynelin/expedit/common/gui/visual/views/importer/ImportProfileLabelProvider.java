/*
 * Supplies the text and icon for each cell of the import profile table by turning a column index
 * into an EFIELDS constant, which then picks the profile property to show. Names come straight
 * from the profile, while code page and profile type are turned into labels through
 * getValueOfSafely lookups. Only the NAME column gets an icon, which marks the default profile.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.ImportDataProfile;

import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewLabelProvider;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EImportProfileType;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportProfilesListView.EFIELDS;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ImportProfileLabelProvider extends AbstractListViewLabelProvider<ImportDataProfile> {

	private static final Image IMAGE_DEFAULT = ImagesProvider.getImage(EExpeditImage.ICON_DEFAULT_16);
	private static final Image IMAGE_NONE = ImagesProvider.getImage(EExpeditImage.ICON_NOIMAGE_16);

	@Override
	protected EFIELDS getEnumIndex(final int columnIndex) {
		// Any index outside 0 to length minus 1 gives null instead of an array exception. With
		// three constants, index 3 returns null. Column positions follow the enum's declaration
		// order.
		if (columnIndex < EFIELDS.values().length && columnIndex >= 0) {
			return EFIELDS.values()[columnIndex];
		} else {
			return null;
		}
	}

	@Override
	protected String setCellText(final ImportDataProfile element, final EColumnLabel columnIndex) {
		// The column label must be an EFIELDS constant, or the cast throws ClassCastException.
		final EFIELDS index = (EFIELDS) columnIndex;
		switch (index) {
		case NAME:
			return element.getName();
		case CODEPAGE:
			return ECodePage.getValueOfSafely(element.getCodePage()).getShortLabel();
		case TYPE:
			return EImportProfileType.getValueOfSafely(element.getProfileType()).getLabelText();
		default:
			// Reached only if an EFIELDS constant is added without a matching case here.
			throw new RuntimeException("[IPLP001] Unknown EColumnLabel");
		}
	}

	@Override
	protected Image setCellImage(final ImportDataProfile element, final EColumnLabel columnIndex) {
		final EFIELDS index = (EFIELDS) columnIndex;
		switch (index) {
		case NAME:
			// Non-default profiles get a placeholder icon.
			if(element.getDefault()) {
				return IMAGE_DEFAULT;
			} else {
				return IMAGE_NONE;
			}
		default:
			// CODEPAGE and TYPE cells have no icon.
			return null;
		}
	}
}
