/*
 * Supplies the text, icon and filtering style for each cell of a table of MerchandiseType records,
 * whose columns are described by the nested Fields enum. The constructor copies the caller's
 * column list. update then gets the label from getColumnText, which looks up the column through
 * that list, and the icon from getColumnImage, which looks it up through the enum's declaration
 * order. For text and icon to agree, the list should hold Fields constants in declaration order.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.MerchandiseType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MerchandiseTypesListViewLabelProvider extends StyledCellLabelProvider {

	private final static Image CHECKED = ImagesProvider
			.getImage(EExpeditImage.ICON_CHECKED_16);
	private final static Image UNCHECKED = ImagesProvider
			.getImage(EExpeditImage.ICON_UNCHECKED_16);

	/**
	 * A private copy of the column list, so later changes to the caller's list do not shift the
	 * column mapping.
	 */
	private final List<EColumnLabel> m_fieldsList = new ArrayList<EColumnLabel>();

	public MerchandiseTypesListViewLabelProvider(List<EColumnLabel> fieldsList) {
		for (EColumnLabel fld : fieldsList) {
			this.m_fieldsList.add(fld);
		}
	}

	@Override
	public void update(ViewerCell cell) {
		// Cells holding any other element type are left unchanged, and super.update is not reached
		// for them.
		final Object object = cell.getElement();
		if (object instanceof MerchandiseType) {
			final int index = cell.getColumnIndex();
			final String columnText = getColumnText(object, index);
			cell.setText(columnText);
			cell.setImage(getColumnImage(object, index));
			GUIUtils.applyFilteringStyle(cell);
			super.update(cell);
		}
	}

	private String getColumnText(final Object element, final int index) {
		if (element instanceof MerchandiseType) {
			final MerchandiseType object = (MerchandiseType) element;
			// The cast requires every entry to be a Fields constant; for example, index 2 yields
			// TITLE when the list is ORDINAL_NR, DEFAULT, TITLE.
			Fields fld = (Fields) m_fieldsList.get(index);
			switch (fld) {
			case ORDINAL_NR:
				return "";
			case DEFAULT:
				return (object.getIsDefaultOption() ? Messages._YES : "-");
			case TITLE:
				return object.getName();
			default:
				throw new RuntimeException(
						"[MTLVLP001] Unknown MerchandiseType field");
			}

		} else {
			return "-";
		}
	}

	private Image getColumnImage(final Object element, final int index) {
		// Index n maps to the n-th declared constant regardless of m_fieldsList, so only the
		// DEFAULT column at index 1 gets a checked or unchecked icon.
		Fields field = Fields.values()[index];
		if (Fields.DEFAULT.equals(field)) {
			return (((MerchandiseType) element).getIsDefaultOption() ? CHECKED
					: UNCHECKED);
		} else {
			return null;
		}
	}

	public static enum Fields implements EColumnLabel {
		ORDINAL_NR(Messages._SELECTION, 65), DEFAULT(String.format("%s?",
				Messages._DEFAULT), 110), TITLE(Messages._LBL_GOODS_DESCRIPTION,
				400);

		private final String m_lbl;
		private final int m_width;

		Fields(final String lbl, final int width) {
			this.m_lbl = lbl;
			this.m_width = width;
		}

		@Override
		public String getLabelText() {
			return m_lbl;
		}

		@Override
		public int getWidth() {
			return m_width;
		}

		@Override
		public boolean isResizable() {
			return true;
		}

		@Override
		public boolean isMoveable() {
			return false;
		}
	}

}
