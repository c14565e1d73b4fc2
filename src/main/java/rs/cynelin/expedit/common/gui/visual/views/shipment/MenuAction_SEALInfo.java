/*
 * Menu action that reports a summary for the SEAL group of the shipment selected in a column
 * viewer. run resolves the selection through getSelectedShipment, which accepts either a Shipment
 * or a non-invalidated Packet that it maps to its parent shipment. It then asks the shipment
 * database handler for the group, counts the group's non-invalidated members and sums their SEAL
 * values. The receiver address, external barcode, summed value and count are shown as an info
 * message, and failures while loading or formatting are logged.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Customer;
import e10.Packet;
import e10.Shipment;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.SealUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MenuAction_SEALInfo extends Action {

	/**
	 * Viewer whose current selection is read on every run; the action keeps no selection of its
	 * own.
	 */
	private final ColumnViewer		m_columnViewer;

	public MenuAction_SEALInfo(final ColumnViewer columnViewer) {

		// The label fills the parameter of the info-about pattern with the SEAL label.
		super(MessageFormat.format(Messages._LBL_INFO_ABOUT_PARAMNAME, Messages._LBL_RCOD_SEAL));
		m_columnViewer = columnViewer;
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_CONTRACT_16));
	}

	@Override
	public void run() {
		final Shipment selectedShipment = getSelectedShipment();
		if (selectedShipment != null) {
			try {
				final Shipment[] sealShipments = DataProvider.getInstance().getDBHandlerShipment()
						.getSealShipmentsGroup(selectedShipment);
				// A null or empty group falls to the warning branch, so sealShipments[0] below is
				// only read when at least one element exists.
				if (sealShipments != null && sealShipments.length > 0) {
					int cnt = 0;
					double value = 0;
					for (Shipment sh : sealShipments) {
						// Invalidated shipments are left out of both count and sum; e.g. three
						// shipments worth 100, 50 and 25, with the second invalidated, give cnt 2
						// and value 125.
						if (!sh.getInvalidated()) {
							++cnt;
							value += SealUtils.getInstance().getSealValue(sh);
						}
					}
					// Only the first shipment's receiver is shown, whether or not that shipment is
					// invalidated.
					final Customer rcv = sealShipments[0].getReceiver();
					final String address = String.format("%s, %s, %s %s", rcv.getName(), rcv.getAddress(),
							rcv.getPostalCode(), rcv.getCity());
					// Pattern arguments in order: SEAL label, receiver address, the selected
					// shipment's external barcode, the summed value as currency, the seal field
					// label and the count as text.
					final String msg = MessageFormat.format(Messages._MSGDIALOG_SEAL_INFO, Messages._LBL_RCOD_SEAL,
							address, selectedShipment.getSealExternalBarcode(), GUIUtils.formatAsCurrency(value, true),
							SealUtils.getInstance().getSealField().getLabelText(), Integer.toString(cnt));
					GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, msg);
				} else {
					GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, "Nema SEAL posiljaka za ovog primaoca.");
				}
			} catch (Exception e) {
				// Any exception from the lookup or formatting is only logged, and the user gets no
				// message in that case.
				AppUtils.getLogger().logException(e);
			}
		} else {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages._MSG_NO_SHIPMENT_IS_SELECTED);
		}
	}

	/**
	 * Only the first element of a structured selection counts. A Packet stands for its parent
	 * shipment unless it is invalidated, in which case null is returned, as it is for empty,
	 * non-structured or other-typed selections.
	 */
	public Shipment getSelectedShipment() {
		final ISelection selection = m_columnViewer.getSelection();
		if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection) {
			final Object object = ((StructuredSelection) selection).getFirstElement();
			if (object instanceof Shipment) {
				return (Shipment) object;
			} else if (object instanceof Packet) {
				final Packet p = (Packet) object;
				if (p.getInvalidated()) {
					return null;
				} else {
					return ShipmentUtils.getParentShipment(p);
				}
			}
		}
		return null;
	}
}
