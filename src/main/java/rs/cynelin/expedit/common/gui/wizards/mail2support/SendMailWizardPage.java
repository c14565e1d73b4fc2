/*
 * Lets the user pick a message type from a combo of four preset entries and type a message body,
 * which SendMailWizard reads on finish. The combo starts on its first entry, and the body is a
 * text area that fills its parent. Both getters read widget text directly, so they only work after
 * createControl has run and must be called on the UI thread.
 */
package rs.cynelin.expedit.common.gui.wizards.mail2support;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class SendMailWizardPage extends WizardPage
{
	private Combo m_mailSubject;
	private Text m_mailBody;


	protected SendMailWizardPage()
	{
		super("");
		setTitle(Messages.SendMail_FORM_TITLE);
		setDescription(Messages.SendMail_FORM_DESCRIPTION);
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_EMAIL_WIZARD_HEADER));
	}


	@Override
	public void createControl(Composite parent)
	{
		final FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());

		final Composite holder = toolkit.createComposite(parent, SWT.BORDER, 2, 10, 10, 10, 10, true, true);
		toolkit.createLabel(holder, Messages.SendMail_LBL_MESSAGE_TYPE);
		m_mailSubject = toolkit.createCombo(holder, true, true);
		m_mailSubject.add(Messages.SendMail_TYPE_1);
		m_mailSubject.add(Messages.SendMail_TYPE_2);
		m_mailSubject.add(Messages.SendMail_TYPE_3);
		m_mailSubject.add(Messages.SendMail_TYPE_4);
		m_mailSubject.select(0);

		toolkit.createLabel(holder, Messages.SendMail_LBL_MESSAGE, true, 5);
		m_mailBody = toolkit.createTextAreaFillParent(holder, 5000, false, false, false);

		// The combo is registered as the page control.
		setControl(m_mailSubject);
	}


	public String getMailSubject()
	{
		// The combo text becomes the middle part of the mail subject.
		return m_mailSubject.getText();
	}


	public String getMailBody()
	{
		return m_mailBody.getText();
	}
}
