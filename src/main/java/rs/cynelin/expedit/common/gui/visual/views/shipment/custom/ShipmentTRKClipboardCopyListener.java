/*
 * Copies a shipment's tracking numbers to the system clipboard as text when a widget is selected,
 * then briefly turns a label red as feedback. The constructor fixes the number list, the label and
 * whether only the first number is copied. Each number is formatted with
 * CargoNetUtils.getTrackingCodePreview, and an empty list puts an empty string on the clipboard.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;

public class ShipmentTRKClipboardCopyListener extends SelectionAdapter implements SelectionListener {
	
	private final Label m_selectionHighlightLabel;
	/**
	 * Kept by reference, so entries the owner adds later are included in the next copy.
	 */
	private final List<TrackingSerieEntry> m_shipmentTRKNumbers;
	/**
	 * When true, only the first entry is copied even if the list holds more.
	 */
	private final boolean m_selectFirstNumberOnly;
	
	public ShipmentTRKClipboardCopyListener(List<TrackingSerieEntry> shipmentTRKNumbers, Label selectionHighlightLabel, boolean selectFirstNumberOnly)
	{
		m_shipmentTRKNumbers = shipmentTRKNumbers;
		m_selectionHighlightLabel = selectionHighlightLabel;
		m_selectFirstNumberOnly = selectFirstNumberOnly;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
   	  	Clipboard cb = new Clipboard(Display.getDefault());
   	  	TextTransfer textTransfer = TextTransfer.getInstance();
   	  	if (m_shipmentTRKNumbers.size() > 0) {
   	  		if (!m_selectFirstNumberOnly)
   	  		{
   	  			StringBuffer sb = new StringBuffer();
   	  			// Numbers are joined with the platform line separator and the trailing separator
   	  			// is cut off. For example, entries formatted as A and B give "A\nB" on Unix.
   	  			String separator = System.getProperty("line.separator");
   	  			for(TrackingSerieEntry entry : m_shipmentTRKNumbers)
   	  			{
   	  				String string = CargoNetUtils.getTrackingCodePreview(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode(), false);
   	  				sb.append(string);
   	  				sb.append(separator);
   	  			}
   	  			if (sb.length() > 0)
   	  				sb.setLength(sb.length() - separator.length());
   	  			cb.setContents(new Object[] {sb.toString()}, new Transfer[]{textTransfer});
   	  			
   	  		}
   	  		else
   	  		{
   	  			TrackingSerieEntry entry = m_shipmentTRKNumbers.get(0);
   	  			String string = CargoNetUtils.getTrackingCodePreview(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode(), false);
   				cb.setContents(new Object[] {string}, new Transfer[]{textTransfer});
   	  		}
   	  	}
   	  	else
   	  	{
			cb.setContents(new Object[] {""}, new Transfer[]{textTransfer});
   	  	}

   		// The label's original color is captured before it turns red. A runnable queued on the UI
   		// thread waits 300 ms and then restores that color.
   		final Color color = m_selectionHighlightLabel.getForeground();
   		m_selectionHighlightLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
   		Display.getDefault().asyncExec(new Runnable() {
   			public void run() {
   					try {
   						Thread.sleep(300);
   					} catch (InterruptedException e1) {
   					}
   				m_selectionHighlightLabel.setForeground(color);
   			}
   		});
	}
}
