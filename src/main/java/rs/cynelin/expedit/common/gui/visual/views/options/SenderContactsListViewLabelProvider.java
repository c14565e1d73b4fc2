/*
 * Supplies the text and image for each cell of the sender contacts table. The nested Fields enum
 * defines the columns' labels, widths and order. The cell's column index selects the field, so the
 * index order must match the enum order the list view loads.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.SenderContact;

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

public class SenderContactsListViewLabelProvider extends StyledCellLabelProvider
{
	public static enum Fields implements EColumnLabel
	{
		ORDINAL_NR(Messages._SELECTION, 65),
		/**
		 * The header is the default label followed by a question mark.
		 */
		DEFAULT(String.format("%s?", Messages._DEFAULT), 110),
		TITLE(Messages._F_CONTACT_PERSON, 400);

		private final String m_lbl;
		private final int m_width;
		
		Fields(String lbl, int width)
		{
			m_lbl = lbl;
			m_width = width;
		}

		@Override
		public String getLabelText()
		{
			return m_lbl;
		}

		@Override
		public int getWidth()
		{
			return m_width;
		}

		@Override
		public boolean isResizable()
		{
			return true;
		}

		@Override
		public boolean isMoveable()
		{
			return false;
		}
	}

	private static final Image CHECKED = ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16);
	private static final Image UNCHECKED = ImagesProvider.getImage(EExpeditImage.ICON_UNCHECKED_16);
	
	private final List<EColumnLabel> m_fieldsList;

	public SenderContactsListViewLabelProvider(List<EColumnLabel> fieldsList)
	{
		// The caller's list is copied, so later changes to it do not alter the fields used here.
		m_fieldsList = new ArrayList<EColumnLabel>();
		
		for (EColumnLabel fld : fieldsList)
		{
			m_fieldsList.add(fld);
		}
	}

	@Override
	public void update(ViewerCell cell)
	{
		Object object = cell.getElement();
		// Elements that are not SenderContact are left unchanged, and the base update is skipped
		// for them.
		if (object instanceof SenderContact)
		{
			int index = cell.getColumnIndex();

			String columnText = getColumnText(object, index);
			cell.setText(columnText);

			Image columnImage = getColumnImage(object, index);
			cell.setImage(columnImage);

			GUIUtils.applyFilteringStyle(cell);

			super.update(cell);
		}
	}
	
	private String getColumnText(Object element, int index)
	{
		if (element instanceof SenderContact)
		{
			SenderContact object = (SenderContact) element;
			Fields fld = (Fields) m_fieldsList.get(index);
			switch (fld)
			{
				case ORDINAL_NR:
					// The selection column shows no text; its check box comes from the table's
					// SWT.CHECK style.
					return "";
					
				case TITLE:
					return object.getName();

				case DEFAULT:
					return object.getIsDefaultOption() ? Messages._YES : "-";

				default:
					// Every current field has a case, so this is reached only if a field is added
					// without one.
					throw new RuntimeException("[SCLVLP001] Unknown SenderContact field");
			}
		}
		return "-";
	}

	private Image getColumnImage(Object element, int index)
	{
		// Unlike getColumnText, this indexes the enum directly instead of the copied field list.
		Fields field = Fields.values()[index];
		if (Fields.DEFAULT.equals(field))
		{
			// The DEFAULT column pairs a checked or unchecked icon with the text from
			// getColumnText; other columns get no image.
			return ((SenderContact) element).getIsDefaultOption() ? CHECKED : UNCHECKED;
		}
		
		return null;
	}	
}
