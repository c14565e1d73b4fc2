/*
 * Builds a wizard page where the user turns a return shipment on or off, picks whether it goes to
 * the original shipper or to a chosen return recipient, and picks a payment mode. createControl
 * builds a check box, two radio groups and a combo filled from the data provider's return
 * recipient records, then loads the initial state from the descriptor passed to the constructor.
 * The two selection listeners keep the other controls in step with the check box and the mode
 * radio group. They also fall back to original-shipper mode when there are no recipient records.
 * The public getters read the widgets directly, so they work only after createControl has run.
 */
package rs.cynelin.expedit.common.gui.wizards.retoureRecipient;

import e10.RetoureRecipient;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.common.gui.visual.ExpeditDataTypeLabelProvider;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class RetoureRecipientWizardPage extends WizardPage {

	private RadioGroupWrapper m_radioRetoureRecipientMode;
	private RadioGroupWrapper m_radioRetourePaymentMode;
	private ComboViewer m_comboSelectedRetoureRecipient;
	private Button m_isRetoureShipmentBtn;

	private final RetoureDescriptor m_retoureDescriptor;

	/**
	 * Both listeners set this on every selection event, including the synthetic ones fired in
	 * createControl, which is why createControl clears it again at the end.
	 */
	private boolean m_anyInteraction = false;

	/**
	 * Constructor
	 * 
	 */
	protected RetoureRecipientWizardPage(RetoureDescriptor retoureDescriptor) {
		// The page name is empty; the visible title, description and header image are set just
		// below.
		super(""); //$NON-NLS-1$
		m_retoureDescriptor = retoureDescriptor;
		setTitle(Messages._F_RETOURE_SHIPMENT);
		setDescription(Messages.RetoureRecipientWizardPage_0);
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_RETURN_SHIPMENT_WIZARD_HEADER));
	}

	// ------------------------------------------------------------------------

	/**
	 * Get Retoure descriptor
	 * 
	 * @return
	 */
	private RetoureDescriptor getRetoureDescriptor() {
		return m_retoureDescriptor;
	}

	/**
	 * Get Retoure shipment activation listener
	 * 
	 * @return
	 */
	private SelectionListener getRetoureShipmentActivationListener() {
		return new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The check box drives this listener: when it is cleared, all three controls are
				// disabled and the mode and combo logic below is skipped.
				boolean selected = isRetoureShipmentSelected();

				// set enablement
				m_radioRetoureRecipientMode.setEnabled(selected);
				m_radioRetourePaymentMode.setEnabled(selected);
				m_comboSelectedRetoureRecipient.getCombo().setEnabled(selected);

				if (selected) {
					// check whether the retoure recipients list is valid (not
					// empty)
					@SuppressWarnings("unchecked") List<RetoureRecipient> records = (List<RetoureRecipient>) m_comboSelectedRetoureRecipient
					        .getInput();
					// The input is whatever createControl set. It stays null when the data
					// provider returned null, and that counts as an invalid list just like an
					// empty one.
					boolean isValidList = records != null && records.size() > 0;

					// check whether the retoure recipient mode was defined
					ERetoureRecipientMode recipientMode = ERetoureRecipientMode
					        .getValueOfSafely(m_radioRetoureRecipientMode.getSelectionField()
					                .getEnumName());

					// Example: with no recipient records and SELECTED_RETOURE_RECIPIENT chosen,
					// the mode is forced to ORIGINAL_SHIPPER in both the local variable and the
					// radio group, so the switch below then disables the combo.
					if (recipientMode == ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT
					        && !isValidList) {
						// force switch to original shipper mode
						recipientMode = ERetoureRecipientMode.ORIGINAL_SHIPPER;
						m_radioRetoureRecipientMode
						        .setSelectionField(ERetoureRecipientMode.ORIGINAL_SHIPPER);
					}

					// Passing null clears any earlier disabling, so the selected-recipient option
					// comes back once the list holds records.
					if (isValidList) {
						// no disabled fields
						m_radioRetoureRecipientMode.setDisabledFields(null);
					} else {
						// selected retoure recipient mode is disabled
						m_radioRetoureRecipientMode
						        .setDisabledFields(new EEnumLabel[] { ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT });
					}

					// This runs after the blanket enable above, so it overrides the combo's state
					// per mode; the default branch leaves the combo enabled.
					switch (recipientMode) {
					case ORIGINAL_SHIPPER:
						m_comboSelectedRetoureRecipient.getCombo().setEnabled(false);
						break;
					case SELECTED_RETOURE_RECIPIENT:
						m_comboSelectedRetoureRecipient.getCombo().setEnabled(true);
						break;
					default:
						break;
					}
				}

				m_anyInteraction = true;
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// do nothing
			}
		};
	}

	/**
	 * Get Retoure shipment selection listener
	 * 
	 * @return
	 */
	private SelectionListener getRetoureShipmentSelectionModeListener() {
		return new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Unlike the activation listener, this one checks neither the check box nor the
				// record list; it only toggles the combo by the chosen mode.
				ERetoureRecipientMode recipientMode = ERetoureRecipientMode
				        .getValueOfSafely(m_radioRetoureRecipientMode.getSelectionField()
				                .getEnumName());

				switch (recipientMode) {
				case ORIGINAL_SHIPPER:
					m_comboSelectedRetoureRecipient.getCombo().setEnabled(false);
					break;
				case SELECTED_RETOURE_RECIPIENT:
					m_comboSelectedRetoureRecipient.getCombo().setEnabled(true);
					break;
				default:
					break;
				}

				m_anyInteraction = true;
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// do nothing
			}
		};
	}

	// ------------------------------------------------------------

	@Override
	public void createControl(final Composite parent) {
		FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		Composite holder = toolkit.createComposite(parent, SWT.BORDER, 1, 10, 10, 10, 10, true,
		        false, 1, 1, false);

		// retoure recipient enablement button
		m_isRetoureShipmentBtn = toolkit.createButton(holder, Messages._F_RETOURE_SHIPMENT + "?", //$NON-NLS-1$
		        SWT.CHECK);

		// retoure recipient mode
		toolkit.createLabel(holder, Messages.RetoureRecipientWizardPage_2);
		m_radioRetoureRecipientMode = new RadioGroupWrapper(holder,
		        new SelectionListener[] { getRetoureShipmentSelectionModeListener() },
		        new EEnumLabel[] { ERetoureRecipientMode.ORIGINAL_SHIPPER,
		                ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT },
		        ERetoureRecipientMode.ORIGINAL_SHIPPER);

		m_comboSelectedRetoureRecipient = toolkit.createComboViewer(holder, true, true);
		m_comboSelectedRetoureRecipient.setContentProvider(ArrayContentProvider.getInstance());
		m_comboSelectedRetoureRecipient.setLabelProvider(new ExpeditDataTypeLabelProvider<RetoureRecipient>(false));
		// setInput is called only here, so the combo shows the records as they were loaded when
		// the page control was built.
		List<RetoureRecipient> records = DataProvider.getInstance().getDBHandlerRetoureRecipient()
		        .getRecords();
		if (records != null) {
			m_comboSelectedRetoureRecipient.setInput(records);

			// set selection to the descriptor's record, else to the first record
			if (records.size() > 0) {
				// The loop compares UIDs and keeps the last match. If nothing saved is found or
				// saved is null, the first record stays selected. Example: records with UIDs 5 and
				// 7 and a saved UID of 7 select the second record.
				RetoureRecipient saved = getRetoureDescriptor().getRetoureRecipient();
				RetoureRecipient selected = records.get(0);
				for (RetoureRecipient record : records) {
					if (saved != null && record.getUID() == saved.getUID()) {
						selected = record;
					}
				}
				m_comboSelectedRetoureRecipient.setSelection(new StructuredSelection(selected));
			}
		}

		// retoure recipient payment mode
		toolkit.createLabel(holder, Messages.RetoureRecipientWizardPage_3 + ":"); //$NON-NLS-1$
		// No listeners are attached. Every payment mode value is offered, and the descriptor's
		// payment mode is preselected.
		m_radioRetourePaymentMode = new RadioGroupWrapper(holder, null,
		        ERetourePaymentMode.values(), getRetoureDescriptor().getRetourePaymentMode());

		// finish with group creation
		setControl(m_isRetoureShipmentBtn);
		parent.pack();

		// The listener is added only after every control it touches exists. The notifyListeners
		// call below then runs it once for the descriptor's state.
		m_isRetoureShipmentBtn.addSelectionListener(getRetoureShipmentActivationListener());

		// init fields based on the retoure descriptor
		ERetoureRecipientMode retoureRecipientMode = getRetoureDescriptor().getRetoureRecipientMode();
		// Any mode other than NONE means a return shipment was already configured in the
		// descriptor.
		boolean isRetoureShipmentActivated = (retoureRecipientMode != ERetoureRecipientMode.NONE);

		m_isRetoureShipmentBtn.setSelection(isRetoureShipmentActivated);
		// In SWT, setSelection does not send selection events, so the listener is fired by hand to
		// apply enablement and the empty-list fallback.
		m_isRetoureShipmentBtn.notifyListeners(SWT.Selection, new Event());

		if (isRetoureShipmentActivated) {
			// By this point the activation listener has run with the radio group's default of
			// ORIGINAL_SHIPPER. Here the saved mode is applied, and the mode listener is fired so
			// the combo's enablement matches it.
			m_radioRetoureRecipientMode.setSelectionField(retoureRecipientMode);
			m_radioRetoureRecipientMode.notifyListeners(SWT.Selection, new Event());
		}

		// The synthetic events above set the flag, so it is reset here and only user actions after
		// setup count as interaction.
		m_anyInteraction = false;
	}

	@Override
	public boolean isPageComplete() {
		// With return shipment off, or in original-shipper mode, the page is complete. Otherwise
		// it needs a non-null recipient from getSelectedRetoureRecipient, which gives one only in
		// selected-recipient mode.
		if (isRetoureShipmentSelected()) {
			ERetoureRecipientMode retoureRecipientMode = getRetoureRecipientMode();

			if (retoureRecipientMode == ERetoureRecipientMode.ORIGINAL_SHIPPER) {
				return true;
			}

			RetoureRecipient retoureRecipient = getSelectedRetoureRecipient();
			if (retoureRecipient != null) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get selected retoure recipient
	 * 
	 * @return null if there is not selected retoure recipient
	 */
	public RetoureRecipient getSelectedRetoureRecipient() {
		// Null is returned both when nothing is chosen and when a recipient does not apply.
		// Callers must check the check box and the mode to tell these cases apart.
		if (!isRetoureShipmentSelected()) {
			return null;
		}

		if (getRetoureRecipientMode() != ERetoureRecipientMode.SELECTED_RETOURE_RECIPIENT) {
			return null;
		}

		// getFirstElement yields null for an empty combo selection, and isPageComplete relies on
		// this to report the page as incomplete.
		return (RetoureRecipient) ((IStructuredSelection) m_comboSelectedRetoureRecipient
		        .getSelection()).getFirstElement();
	}

	/**
	 * Is retoure shipment selected
	 * 
	 * @return
	 */
	public boolean isRetoureShipmentSelected() {
		return m_isRetoureShipmentBtn.getSelection();
	}

	/**
	 * Get retoure recipient selection mode
	 * 
	 * @return
	 */
	public ERetoureRecipientMode getRetoureRecipientMode() {
		// This reflects the radio group even while the check box is cleared, so callers should
		// check isRetoureShipmentSelected first.
		EEnumLabel selectionField = m_radioRetoureRecipientMode.getSelectionField();
		return ERetoureRecipientMode.getValueOfSafely(selectionField.getEnumName());
	}

	/**
	 * Get retoure recipient payment mode
	 * 
	 * @return
	 */
	public ERetourePaymentMode getRetourePaymentMode() {
		EEnumLabel selectionField = m_radioRetourePaymentMode.getSelectionField();
		// The payment mode is read the same way and does not depend on the check box.
		return ERetourePaymentMode.getValueOfSafely(selectionField.getEnumName());
	}

	/**
	 * Whether any interaction with this page has been performed
	 * 
	 * @return
	 */
	public boolean isAnyInteraction() {
		// The value is false until the user changes the check box or the mode radio group after
		// createControl has finished.
		return m_anyInteraction;
	}

}
