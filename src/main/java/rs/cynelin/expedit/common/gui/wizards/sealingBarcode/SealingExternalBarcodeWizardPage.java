/*
 * Builds the wizard's single page: a barcode text area, plus read-only labels showing how many
 * seal candidate shipments are not invalidated and the sum of their seal values. The candidates
 * are fetched once, when the control is created, so the figures shown do not follow later changes
 * to the shipments. Each edit of the barcode asks the wizard container to update its buttons,
 * which makes the wizard recheck whether it can finish.
 */
package rs.cynelin.expedit.common.gui.wizards.sealingBarcode;

import e10.Shipment;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.SealUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class SealingExternalBarcodeWizardPage extends WizardPage {

	private Text m_barcodeBody;
	private final Shipment m_shipment;

	
	protected SealingExternalBarcodeWizardPage(Shipment shipment) {
		super("");
		this.m_shipment = shipment;
		String title = StringUtils.toLowerCaseSentences(StringUtils.unicodeToAscii(Messages._LBL_RCOD_SEAL, false, false)); 
		setTitle(title);
		setDescription("Molim skenirajte bar-kod na kesi za pakovanje.");
		
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_BARCODE_SCAN_WIZARD_HEADER));
	}

	@Override
	public void createControl(Composite parent) {
		// find data for this seal
		int cnt = 0;
		double value = 0d;
		
		// A failed lookup is only logged. The page still opens and shows zero shipments and a zero
		// value.
		try {
			Shipment[] shipments = DataProvider.getInstance().getDBHandlerShipment().getSealCandidatesForThisShipments(this.m_shipment);
			
			if (shipments != null && shipments.length > 0) {
				for (Shipment sh : shipments) {
					// Invalidated candidates are neither counted nor valued. For example, three
					// candidates with one invalidated show 2, and only those two values are
					// summed.
					if (sh.getInvalidated()) {
						continue;
					}
					
					cnt++;
					value += SealUtils.getInstance().getSealValue(sh);
				}
			}
		}
		catch (Exception e) {
			AppUtils.getLogger().logException(e);
		}
		
		FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		Composite holder = toolkit.createComposite(parent, SWT.BORDER, 2, 10, 10, 10, 10, true, true);
		toolkit.createLabel(holder, "Bar-kod:", true, 3);
		m_barcodeBody = toolkit.createTextAreaFillParent(holder, 80, false, false, false);
		toolkit.createLabel(holder, "Vrednost:");
		toolkit.createLabel(holder, String.format("%s (%s)", GUIUtils.formatAsCurrency(value, true), SealUtils.getInstance().getSealField().getLabelText()));
		toolkit.createLabel(holder, "Posiljaka:");
		toolkit.createLabel(holder, Integer.toString(cnt));
		toolkit.createLabel(holder, "Napomena:");
		toolkit.createLabel(holder, "Prikazana vrednost je trenutna, moze se promeniti ako menjate posiljke.");
		
		m_barcodeBody.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				SealingExternalBarcodeWizardPage.this.getWizard().getContainer().updateButtons();
			}
		});	
		
		setControl(m_barcodeBody);
	}
	
	/**
	 * The text is trimmed, so a barcode made only of spaces counts as empty and keeps Finish
	 * disabled. The field is set only in createControl, so this needs the control to exist.
	 */
	public String getBarcode() { return m_barcodeBody.getText().trim(); }
}
