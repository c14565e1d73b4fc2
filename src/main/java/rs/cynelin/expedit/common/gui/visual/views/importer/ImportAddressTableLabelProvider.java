/*
 * Renders one column of the import table from its field: the cell text, background and foreground
 * colors taken from the field's error state, and an image. COD_ONLY cells show localized yes or no
 * text with a check or minus icon. All other fields show the entry's display-formatted text and no
 * image.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Labels provider for editable table
 */
public class ImportAddressTableLabelProvider extends
		ColumnLabelProvider {

	/**
	 * Static, so every provider instance reuses the same two images.
	 */
	private static final Image IMAGE_CHECKED = ImagesProvider
			.getImage(EExpeditImage.ICON_CHECKED_16);
	private static final Image IMAGE_UNCHECKED = ImagesProvider
			.getImage(EExpeditImage.ICON_MINUS_16);

	private final EImportAddressConnectingField m_field;

	/**
	 * Default constructor
	 * 
	 * @param field
	 *            field
	 */
	public ImportAddressTableLabelProvider(final EImportAddressConnectingField field) {
		super();
		this.m_field = field;
	}

	@Override
	public String getText(final Object element) {
		final IImportDataEntry entry = (IImportDataEntry) element;
		switch (m_field) {
		case COD_ONLY:
			// ImportAddressComposite.getBooleanValue interprets the stored string, and the result
			// selects the localized yes or no label.
			return ImportAddressComposite.getBooleanValue(entry.getFormattedField(m_field)) ? Messages._YES : Messages._NO;
		default:
			return entry.getDisplayFormattedField(m_field);
		}
	}

	@Override
	public Color getBackground(final Object element) {
		final IImportDataEntry entry = (IImportDataEntry) element;
		// Each field state carries its own background color, so a cell's color follows its error
		// state.
		return entry.getFieldState(m_field).getBgColor();
	}

	@Override
	public Color getForeground(final Object element) {
		final IImportDataEntry entry = (IImportDataEntry) element;
		return entry.getFieldState(m_field).getForeColor();
	}

	@Override
	public Image getImage(final Object element) {
		final IImportDataEntry entry = (IImportDataEntry) element;
		switch (m_field) {
		case COD_ONLY:
			// Only COD_ONLY cells get an icon; the same boolean test as getText chooses it, so the
			// text and icon always agree.
			return ImportAddressComposite.getBooleanValue(entry.getFormattedField(m_field)) ? IMAGE_CHECKED : IMAGE_UNCHECKED;
		default:
			return null;
		}
	}
}
