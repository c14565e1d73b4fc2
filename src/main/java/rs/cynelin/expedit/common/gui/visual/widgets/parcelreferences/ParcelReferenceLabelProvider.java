/*
 * Draws the packet rows of the reference table. update finds the column's label by the cell's
 * column index in a copied field list, then sets a white background and the cell text, applying
 * the filtering style only when the text is not null. getCellText supplies an ordinal such as
 * "3.", the base tracking code or one of the three references, and "-" for anything it cannot
 * show. The stored reference field is only handed back through its getter.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences;

import e10.Packet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EColumnLabelsShipment;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;

/**
 * @see rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite
 *
 */
public class ParcelReferenceLabelProvider extends StyledCellLabelProvider implements IExpeditLabelProvider {

	private static final String EMPTY = "-";
	/**
	 * Filled with a copy of the constructor's list, so later changes to the caller's list do not
	 * remap columns; column index i reads entry i.
	 */
	private final List<EColumnLabel> m_fieldsList = new ArrayList<>();
	private final EEditorFieldsShipment m_referenceField;
	
	public ParcelReferenceLabelProvider(List<EColumnLabel> fieldsList, EEditorFieldsShipment referenceField) {
		super();
		
		m_referenceField = referenceField;
		
		for (EColumnLabel fld : fieldsList) {
			m_fieldsList.add(fld);
		}
	}
	
	@Override
	public void update(ViewerCell cell) {
		
		Object object = cell.getElement();
		if (!(object instanceof Packet)) return;
		
		int index  = cell.getColumnIndex();
		// Every label in the list must be an EColumnLabelsShipment, or this cast throws.
		EColumnLabelsShipment field = (EColumnLabelsShipment) m_fieldsList.get(index);

		Color backgroundColor = getBackgroundColor(object, field);
		if (backgroundColor != null) cell.setBackground(backgroundColor);
		
		Color foregroundColor = getForegroundColor(object, field);
		if (foregroundColor != null) { cell.setForeground(foregroundColor); }
		
		// A null reference shows as "-" and gets no filtering style.
		String columnText = getCellText(object, field);
		if (columnText != null) {
			cell.setText(columnText);
			GUIUtils.applyFilteringStyle(cell);
		} else {
			cell.setText(EMPTY);
		}
		
		Image image = getColumnImage(object, field);
		if (image != null) { cell.setImage(image); }
		
		super.update(cell);
	}
	
	/**
	 * Returns null, so update leaves the cell's foreground as it is.
	 */
	private Color getForegroundColor(Object element, EColumnLabelsShipment field) {
		return null;
	}
	
	private Color getBackgroundColor(Object element, EColumnLabelsShipment field) {
		Display display = Display.getDefault();
		return display.getSystemColor(SWT.COLOR_WHITE);
	}
	@Override
	public String getCellText(Object element, EColumnLabel columnLabel) {
		
		EColumnLabelsShipment field = (EColumnLabelsShipment) columnLabel;
		
		if (element instanceof Packet) {
			Packet packet = (Packet) element;
			switch(field) {
			case SELECTION:
				// Ordinal 3 shows as "3.".
				return String.format("%d.",packet.getOrdinalNr());
			case SHIPMENT_STATUS:
				return packet.getTrackingCodeBase() != null ? packet.getTrackingCodeBase() : EMPTY;
			case REFERENCE_1:
				return packet.getReference1();
			case REFERENCE_2:
				return packet.getReference2();
			case REFERENCE_3:
				return packet.getReference3();
			}
		}
		
		// Non-packet elements and labels without a case above show "-".
		return  EMPTY;
	}

	private Image getColumnImage(Object element, EColumnLabelsShipment field) {
		return null;
	}

	public EEditorFieldsShipment getReferenceField() {
		return m_referenceField;
	}
}
