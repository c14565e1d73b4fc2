/*
 * Shows a retoure (return shipment) summary with a button that opens the retoure recipient wizard.
 * The current RetoureDescriptor is held in m_retoureDescriptor; the wizard, loadData and the
 * constructor all replace it and then call setValues, which rebuilds the summary labels. After
 * each rebuild the superParent is laid out again, since the summary can appear, vanish or change
 * height. A confirmed wizard that changed something also marks the owning editor view dirty.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.wizards.retoureRecipient.RetoureRecipientWizard;
import rs.cynelin.expedit.common.gui.wizards.retoureRecipient.RetoureRecipientWizardDialog;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;

public class RetoureInfoComposite extends Composite 
{
	private static final String RETOURE_SHIPMENT_ACTIVE = Messages._F_RETOURE_SHIPMENT;

	/**
	 * Layout
	 */
	private final Composite m_retoureInfoComposite;
	/**
	 * The ancestor that is laid out again after every rebuild, so the space around this composite
	 * follows its new size.
	 */
	private final Composite m_superParent;

	/**
	 * Local data
	 */
	private RetoureDescriptor m_retoureDescriptor= null;

	public RetoureInfoComposite(Composite superParent, Composite parent, AbstractRecordEditorView<?> view, RetoureDescriptor retoureDescriptor)
	{
		this(superParent, parent, SWT.NONE, view, retoureDescriptor);
	}
	
	public RetoureInfoComposite(final Composite superParent, Composite parent, int style, final AbstractRecordEditorView<?> view, RetoureDescriptor retoureDescriptor)
	{
		super(parent, style);
		
		m_superParent = superParent;
		// A null descriptor is replaced by a default one, so the wizard always starts from an
		// object.
		m_retoureDescriptor = (retoureDescriptor != null ? retoureDescriptor : new RetoureDescriptor());

		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 8;
		layout.verticalSpacing = 5;

		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		
		/** Place for retoure data */
		m_retoureInfoComposite = toolkit.createComposite(this, SWT.NONE, 1, 3, 3, 3, 3, true, false);
		
		/** Button for triggering Change Retoure Recipient wizard */
		Button button = toolkit.createButton(this, RETOURE_SHIPMENT_ACTIVE, SWT.PUSH);
		button.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IWorkbench workbench = PlatformUI.getWorkbench();
				// The wizard starts from the current descriptor; its result is read back only if
				// the dialog ends with OK.
				RetoureRecipientWizard wizard = new RetoureRecipientWizard(getRetoureDescriptor());
				wizard.init(workbench, null);
				WizardDialog dialog = new RetoureRecipientWizardDialog(workbench.getDisplay().getActiveShell(), wizard);
				dialog.create();
				
				boolean confirmed = (dialog.open() == WizardDialog.OK);
				if (confirmed)
				{
					// The descriptor is taken on any OK, even without interaction; in that case
					// the labels are not rebuilt and the view is not marked dirty.
					m_retoureDescriptor = wizard.getRetoureDescriptor();
					if (wizard.anyInteraction())
					{
						setValues();
						view.setDirty(true);
					}						
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{ /* do nothing */ }
		});

		setValues();
	}
	
	/**
	 * Accepts null; setValues then hides the summary area.
	 */
	public void loadData(RetoureDescriptor retoureDescriptor)
	{
		m_retoureDescriptor = retoureDescriptor;
		setValues();
	}

	/**
	 * Rebuilds the summary from scratch: with redraw suspended it disposes every old label, adds a
	 * bold heading plus an optional recipient line when a retoure is defined, shows or hides the
	 * area, and then re-lays out the ancestors.
	 */
	private void setValues()
	{
		// Redraw is suspended during dispose and recreate so the half-built state does not flicker
		// on screen.
		m_retoureInfoComposite.setRedraw(false);
		Control[] controls = m_retoureInfoComposite.getChildren();
		for (Control control : controls)
			control.dispose();
		
		if (getRetoureDescriptor() != null && getRetoureDescriptor().isRetoureDefined())
		{
			FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
			Label lbl = toolkit.createLabel(m_retoureInfoComposite, RETOURE_SHIPMENT_ACTIVE);
			lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			GUIUtils.setFontBold(lbl);

			ERetoureRecipientMode retoureRecipientMode = getRetoureDescriptor().getRetoureRecipientMode();
			// ORIGINAL_SHIPPER shows the mode's own label text, SELECTED_RETOURE_RECIPIENT shows
			// the chosen recipient's name after the "Primalac: " prefix, and any other mode shows
			// only the bold heading.
			switch (retoureRecipientMode)
			{
				case ORIGINAL_SHIPPER:
					toolkit.createLabel(m_retoureInfoComposite, "Primalac: " + retoureRecipientMode.getLabelText());
				break;
				
				case SELECTED_RETOURE_RECIPIENT:
					toolkit.createLabel(m_retoureInfoComposite, "Primalac: " + getRetoureDescriptor().getRetoureRecipient().getName());
				break;
				
				default:	
			}
			GUIUtils.setControlVisible(m_retoureInfoComposite, true);
		}
		else
			GUIUtils.setControlVisible(m_retoureInfoComposite, false);

		m_retoureInfoComposite.setRedraw(true);

		// pack() resizes this composite first, then m_superParent.layout() lets the ancestor
		// arrange around the new size; this order matters.
		pack();
		m_superParent.layout();
	}
	
	public RetoureDescriptor getRetoureDescriptor()
	{
		return m_retoureDescriptor;
	}
}
