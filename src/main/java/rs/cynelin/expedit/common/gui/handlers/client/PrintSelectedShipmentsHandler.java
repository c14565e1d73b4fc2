/*
 * Prints stickers for the shipments selected in a list view. viewerPreProcessAction rejects an
 * empty selection with a message. executeCommand drops shipments that are not printable, totals
 * the collis of the rest, asks for confirmation where needed and hands the remaining shipments to
 * PrintUtils.wrapPrintJob. viewerPostProcessAction clears the selection in the standalone
 * shipments list. The only instance state is the askForPrinting flag, which is fixed at
 * construction.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.Shipment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EOBDHandlerDescriptor;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.utils.ShipmentGUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentsListViewStandalone;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class PrintSelectedShipmentsHandler 
	extends AbstractSelectionListRecordsHandler 
	implements IHandler {
	
	public final static String ID = PrintSelectedShipmentsHandler.class.getSimpleName();
	
	/**
	 * When false, shipments that were never printed go to the printer without a confirmation
	 * dialog. A selection that contains an already printed shipment is still confirmed with the
	 * reprint warning. Only the single-argument constructor can set this to false.
	 */
	private boolean m_askForPrinting = true;
	
	public PrintSelectedShipmentsHandler(boolean askForPrinting) {
		m_askForPrinting = askForPrinting;
		setIgnoreSelectionCheckOverride(true);
	}
	
	/**
	 * Leaves m_askForPrinting at true, so every print is confirmed.
	 */
	public PrintSelectedShipmentsHandler() {
		setIgnoreSelectionCheckOverride(true);
	}

	/**
	 * Every record must be a Shipment, or the cast throws ClassCastException. Example: three
	 * records, one not printable and two printable with 2 and 3 collis, the second of which was
	 * printed before. shipmentsToPrint then holds two shipments, totalNumberOfCollis is 5 and
	 * anyReprint is true, so the reprint warning dialog is shown even when m_askForPrinting is
	 * false.
	 */
	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records) {
		boolean atLeastOneNotLocal = false;
		boolean anyReprint = false;
		Shipment s;
		List<Shipment> shipmentsToPrint = new ArrayList<Shipment>();
		for(AbstractRecordType r: records) {
			s = (Shipment)r;
			if(!ShipmentGUIUtils.isShipmentPrintable(s)) {
				atLeastOneNotLocal = true;
				continue;
            }
			if(s.getPrinted()) {
				anyReprint|=true;
            }
			shipmentsToPrint.add(s);
		}
		// Each record is either skipped with atLeastOneNotLocal set or added to the list, so the
		// _3 message is reached only when records itself is empty.
		if(shipmentsToPrint.size()==0) {
			return new DBResponse(DBResponse.EDBResponseType.WARNING, atLeastOneNotLocal ? Messages.PrintSelectedShipmentsHandler_2 : Messages.PrintSelectedShipmentsHandler_3);
        }
		
		int totalNumberOfCollis = 0;
		// The collis total feeds the page count shown in both confirmation texts.
		for(Shipment sh: shipmentsToPrint) { totalNumberOfCollis += sh.getNumberOfCollis(); }
		
		boolean confirmed = false;
		if (anyReprint) {
			// The licence's customer name is formatted into the reprint warning text.
			String customer = SessionDataProvider.getInstance().getDataProvider().getUserLicence().getCustomerName();
			String WarningMsg = String.format(Messages._REPRINT_STICKERS_WARNING, customer);
			// replace Windows line ends
			WarningMsg = WarningMsg.replace("\r\n", "\n");			//$NON-NLS-1$ //$NON-NLS-2$
			String message = String.format(
					"%s\n\n%s\n\n%s", //$NON-NLS-1$
					Messages.PrintSelectedShipmentsHandler_1,
					GUIUtils.getFormattedPrintPagesNumberInfo(totalNumberOfCollis),
					WarningMsg);
			confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
					AppUtils.APPLICATION_TITLE, 
					message);
		} else {
			if (m_askForPrinting) {
				String message = String.format(
						"%s\n\n%s", //$NON-NLS-1$
						Messages.PrintSelectedShipmentsHandler_1,
						GUIUtils.getFormattedPrintPagesNumberInfo(totalNumberOfCollis));
				confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
						AppUtils.APPLICATION_TITLE, 
						message);
			} else 
				confirmed = true;  // automatic printing
		}
		// Cancelling the dialog is not treated as an error: the method returns an OK response and
		// prints nothing.
		if(confirmed)
			return PrintUtils.wrapPrintJob(shipmentsToPrint, new EOBDHandlerDescriptor(false));
		else
			return DBResponse.OK();
	}

	@Override
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> part, List<? extends AbstractRecordType> records) {
		if(records==null || records.size()==0) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintSelectedShipmentsHandler_0);
			return false;
		} else
			return true;
	}
	
	@Override
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> part) {
		// Only the standalone list view is cleared and refocused; other selectable viewers keep
		// their selection.
		if(part instanceof ShipmentsListViewStandalone) {
			ShipmentsListViewStandalone p = (ShipmentsListViewStandalone)part;
			p.deselectAll();
			p.setFocus();
        }
	}

	@Override
	protected String getID() { return ID; }
}
