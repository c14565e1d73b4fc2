/*
 * Supplies the text and check-box icon for each cell of the reports table, given a report and its
 * column. The constructor copies the column list once. getEnumIndex turns a table column position
 * into that list's constant, and setCellText and setCellImage then switch on the constant. The two
 * delivery status columns get both a Yes/No text and a checked or unchecked icon.
 */
package rs.cynelin.expedit.common.gui.visual.views.reports;

import e10.EndOfTheDayReport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewLabelProvider;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ReportsListViewLabelProvider extends AbstractListViewLabelProvider<EndOfTheDayReport> {
	/**
	 * Both icons are loaded once per class and shared by every instance and row.
	 */
	private final static Image CHECKED		= ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16);
	private final static Image UNCHECKED	= ImagesProvider.getImage(EExpeditImage.ICON_UNCHECKED_16);	

	/**
	 * Holds a copy of the caller's list, in table order, so later changes to the caller's list do
	 * not shift the column mapping. Only EColumnLabelsReportsView constants may appear in it,
	 * because getEnumIndex casts to that type.
	 */
	private final List<EColumnLabel> m_fields = new ArrayList<EColumnLabel>();
	
	public ReportsListViewLabelProvider(final List<EColumnLabel> fields) {
		for(EColumnLabel fld: fields) {
			m_fields.add(fld);
		}
	}
	
	@Override
	protected EColumnLabelsReportsView getEnumIndex(int columnIndex) {
		// A position outside the list, such as -1 or a value equal to its size, yields null
		// instead of an exception.
		if(columnIndex >= m_fields.size() || columnIndex < 0)
			return null;
		
		EColumnLabel colLabel = m_fields.get(columnIndex);
		return ((EColumnLabelsReportsView) colLabel);
	}

	@Override
	protected String setCellText(EndOfTheDayReport element, EColumnLabel columnIndex) {
		// A null column would fail at the switch, so callers must pass a resolved column.
		EColumnLabelsReportsView index = (EColumnLabelsReportsView) columnIndex;
		
		switch(index) {
			case SELECTION:
				// The selection column shows no text, because the row's check box marks the
				// selection.
				return "";
			
			case DELIVERY_STAMP:
				// Both timestamps are formatted with the shared display pattern, so the two date
				// columns look the same.
				return DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(element.getDeliveryTimestamp().getTime());
				
			case PRINT_STAMP:
				return DateTimeUtils.DATETIME_FORMAT_DISPLAY.format(element.getPrintTimestamp().getTime());
				
			case NUMBER_OF_SHIPMENTS:
				return Integer.toString(element.getNumberOfShipments());
				
			case DELIVERED_TO_SERVER:
				return element.getDeliveredToServer() ? Messages._YES : Messages._NO;
				
			case SERVER_CONFIRMED:
				return element.getServerConfirmed() ? Messages._YES : Messages._NO;
				
			default:
				throw new RuntimeException("[RLVLP001] Unknown EColumnLabelsReportsView");
		}
	}

	@Override
	protected Image setCellImage(EndOfTheDayReport element, EColumnLabel columnIndex) {
		// Only the two status columns get an icon. For example, a report with getServerConfirmed()
		// false shows UNCHECKED in SERVER_CONFIRMED, and every other column returns null.
		if(EColumnLabelsReportsView.DELIVERED_TO_SERVER.equals(columnIndex)) {
			if(element.getDeliveredToServer()) {
				return CHECKED;
			} else  {
				return UNCHECKED;
			}
		} else if(EColumnLabelsReportsView.SERVER_CONFIRMED.equals(columnIndex)) {
			if(element.getServerConfirmed()) {
				return CHECKED;
			} else {
				return UNCHECKED;
			}
		}
			
		return null;
	}

}
