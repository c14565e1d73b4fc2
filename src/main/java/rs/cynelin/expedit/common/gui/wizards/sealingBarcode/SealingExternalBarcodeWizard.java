/*
 * Single-page wizard that takes a scanned barcode for one shipment and, on finish, passes the
 * shipment and the trimmed barcode to the shipment database handler's group sealing call. The page
 * is created in addPages, and every later call reads the barcode from it.
 */
package rs.cynelin.expedit.common.gui.wizards.sealingBarcode;

import e10.Shipment;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.DataProvider;

public class SealingExternalBarcodeWizard extends Wizard implements INewWizard {
	private SealingExternalBarcodeWizardPage m_wizardPage;

	private final Shipment m_shipment;
	
	public SealingExternalBarcodeWizard(Shipment shipment) {
		this.m_shipment = shipment;
	}
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(AppUtils.APPLICATION_TITLE);
		setNeedsProgressMonitor(false);
	}
	
	@Override
	public void addPages() {
		m_wizardPage = new SealingExternalBarcodeWizardPage(this.m_shipment);
		addPage(m_wizardPage);
	}
	
	@Override
	public boolean canFinish() {
		// This relies on addPages having created the page. The page refreshes the buttons on every
		// text edit, so this check runs again as the user types.
		if (m_wizardPage.getBarcode().length() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean performFinish() {
		String scannedBarcode = m_wizardPage.getBarcode();
		DataProvider.getInstance().getDBHandlerShipment().sealShipmentsGroup(this.m_shipment, scannedBarcode);
		return true;
	}
}
