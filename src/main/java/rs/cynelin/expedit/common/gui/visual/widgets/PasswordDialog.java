/*
 * Modal JFace dialog that asks for a password, optionally above a heading line, under the
 * application title. The caller opens it and, after it closes, reads the entered text through
 * getPassword. The text is captured in okPressed because the widgets are gone once the dialog
 * closes.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;

public class PasswordDialog extends Dialog
{
	private Text m_txtPassword;
	/**
	 * Stays empty unless OK is pressed, so cancelling or closing the window yields "" from
	 * getPassword.
	 */
	private String m_password = "";
	private final String m_headingText;

	public PasswordDialog()
	{
		this(null);
	}

	public PasswordDialog(String headingText)
	{
		// The parent is whatever shell is active on the default display when the dialog is
		// constructed, not when it is opened.
		super(Display.getDefault().getActiveShell());
		m_headingText = headingText;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(AppUtils.APPLICATION_TITLE);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		
		// Two columns: label and text field; the optional heading spans both.
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginRight = 5;
		gl_container.marginLeft = 10;
		gl_container.horizontalSpacing = 5;
		gl_container.verticalSpacing = 15;
		container.setLayout(gl_container);
		
		// A null, empty or whitespace-only heading adds no row, so the password row becomes the
		// first row.
		if (!(getHeadingText() == null || getHeadingText().trim().length() == 0))
		{
			Label lblTitle = new Label(container, SWT.NONE);
			GridData gd_lblTitle = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
			lblTitle.setLayoutData(gd_lblTitle);
			lblTitle.setText(getHeadingText());
		}

		Label lblPassword = new Label(container, SWT.NONE);
		GridData gd_lblPassword = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPassword.horizontalIndent = 1;
		lblPassword.setLayoutData(gd_lblPassword);
		lblPassword.setText(Messages._LBL_PASSWORD + ":");
		
		// SWT.PASSWORD masks the typed characters.
		m_txtPassword = new Text(container, SWT.BORDER | SWT.PASSWORD);
		m_txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		return container;
	}

	private String getHeadingText()
	{
		return m_headingText;
	}

	@Override
	protected void okPressed()
	{
		// Copied before super.okPressed(), which closes the dialog and disposes m_txtPassword;
		// reading it afterwards would fail.
		m_password = m_txtPassword.getText();
		super.okPressed();
	}
	
	public String getPassword()
	{
		return m_password;
	}
}
