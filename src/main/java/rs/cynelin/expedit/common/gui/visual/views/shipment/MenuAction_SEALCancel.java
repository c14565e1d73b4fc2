/*
 * A context-menu action that removes the seal from the shipment chosen in a column viewer. run
 * resolves the first selected element to a shipment, asks for confirmation when that shipment is
 * sealed, unseals its group through the database handler and refreshes the viewer. A shipment with
 * no seal and an empty selection each lead to an asynchronous message. Any exception thrown while
 * checking or unsealing is logged and not shown to the user.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Packet;
import e10.Shipment;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MenuAction_SEALCancel extends Action {
	private final ColumnViewer m_columnViewer;

	public MenuAction_SEALCancel(ColumnViewer columnViewer) {
		// The menu text is the cancel template filled with the lower-cased seal label, followed by
		// " (RCOD)".
		super(MessageFormat.format(Messages._LBL_CANCEL_PARAMNAME,
				Messages._LBL_RCOD_SEAL.toLowerCase()) + " (RCOD)");
		this.m_columnViewer = columnViewer;

		setImageDescriptor(ImagesProvider
				.getImageDescriptor(EExpeditImage.ICON_ERROR_16));
	}

	public void run() {
		Shipment selectedShipment = getSelectedShipment();
		if (selectedShipment != null) {
			try {
				// The confirmation below is shown only for sealed shipments. Others get an info
				// message and are left unchanged.
				if (selectedShipment.getSealed()) {
					boolean doContinue = MessageDialog.openQuestion(Display
							.getDefault().getActiveShell(),
							Messages._WARNING,
							MessageFormat.format(
									Messages._LBL_CANCEL_PARAMNAME,
									Messages._LBL_RCOD_SEAL) + "?");
					if (doContinue) {
						DataProvider.getInstance().getDBHandlerShipment()
								.unsealShipmentsGroup(selectedShipment);
						// The refresh runs only after a confirmed unseal, so the viewer shows the
						// new seal state.
						this.m_columnViewer.refresh();
					}
				} else {
					GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, 
							Messages._LBL_RCOD_SEAL + " nije aktiviran.");
				}

			} catch (Exception e1) {
				AppUtils.getLogger().logException(e1);
			}

		} else {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING,
					Messages._MSG_NO_SHIPMENT_IS_SELECTED);
		}

	}

	/**
	 * Only the first selected element counts. A Packet stands in for its parent shipment, while an
	 * invalidated packet, another element type or an empty selection all give null.
	 */
	public Shipment getSelectedShipment() {
		Shipment selectedShipment = null;

		ISelection selection = this.m_columnViewer.getSelection();

		if ((selection != null) && !selection.isEmpty()
				&& (selection instanceof StructuredSelection)) {

			Object object = ((StructuredSelection) selection).getFirstElement();
			if (object instanceof Shipment) {
				selectedShipment = (Shipment) object;
			} else if (object instanceof Packet) {
				Packet packet = (Packet) object;

				if (packet.getInvalidated()) {
					return null;
				}

				selectedShipment = ShipmentUtils.getParentShipment(packet);
			}
		}

		return selectedShipment;
	}
}
