/*
 * Menu action that starts the SEAL marking of the shipment selected in a column viewer. run
 * resolves the shipment through getSelectedShipment, which reads getStructuredSelection, and an
 * already sealed shipment only produces a warning. Otherwise a SealingExternalBarcodeWizard is
 * built for the shipment, initialised with the workbench and shown in its dialog. The viewer is
 * refreshed only when the dialog closes with OK, and exceptions raised on the way are logged.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Packet;
import e10.Shipment;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.wizards.sealingBarcode.SealingExternalBarcodeWizard;
import rs.cynelin.expedit.common.gui.wizards.sealingBarcode.SealingExternalBarcodeWizardDialog;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MenuAction_SEALPerform extends Action {

	private final ColumnViewer	m_columnViewer;

	public MenuAction_SEALPerform(final ColumnViewer columnViewer) {

		// Label is the create pattern filled with the lowercased SEAL label, followed by a fixed
		// RCOD suffix.
		super(MessageFormat.format(Messages._LBL_CREATE_PARAMNAME, Messages._LBL_RCOD_SEAL.toLowerCase()) + " (RCOD)");
		m_columnViewer = columnViewer;
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_SENT_16));
	}

	@Override
	public void run() {
		final Shipment selectedShipment = getSelectedShipment();
		if (selectedShipment != null) {
			try {

				// The sealed flag is checked before any wizard is created, so an already sealed
				// shipment never reaches the wizard.
				if (selectedShipment.getSealed()) {
					GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, "Ova posiljka je vec oznacena za povrat otkupa u kesu.");
				} else {

					final IWorkbench workbench = PlatformUI.getWorkbench();

					final SealingExternalBarcodeWizard wizard = new SealingExternalBarcodeWizard(selectedShipment);
					// init receives the workbench and a null selection; the wizard works from the
					// shipment passed to its constructor.
					wizard.init(workbench, null);

					final WizardDialog dialog = new SealingExternalBarcodeWizardDialog(workbench.getDisplay().getActiveShell(), wizard);
					{
						// create builds the dialog's controls before open shows it.
						dialog.create();
					}
					// The result of open is compared with Window.OK; any other return code, such
					// as a cancel, leaves the viewer untouched.
					final boolean confirmed = (dialog.open() == Window.OK);
					if (confirmed) {
						// The refresh lets the viewer show the shipment's changed state after the
						// wizard finishes.
						this.m_columnViewer.refresh();
					}
				}
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
			}
		} else {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages._MSG_NO_SHIPMENT_IS_SELECTED);
		}
	}

	/**
	 * Uses the same rule as the info action: the first selected Shipment, or the parent of a
	 * non-invalidated Packet, and otherwise null.
	 */
	public Shipment getSelectedShipment() {

		final StructuredSelection selection = getStructuredSelection();
		if (selection != null && !selection.isEmpty()) {
			final Object object = selection.getFirstElement();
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

	/**
	 * Returns null rather than an empty selection, so callers must check for null; a
	 * non-structured selection also maps to null.
	 */
	public StructuredSelection getStructuredSelection() {

		final ISelection selection = m_columnViewer.getSelection();
		if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection) {
			return (StructuredSelection) selection;
		}
		return null;
	}
}
