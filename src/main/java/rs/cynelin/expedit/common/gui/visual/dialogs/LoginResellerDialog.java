/*
 * A modal dialog that collects a reseller's username and password, sends a login request with the
 * password encrypted, and on success saves the returned reseller profile through the session's
 * data provider. The constructor flag picks between two modes. Changing an existing reseller puts
 * that reseller's name in the title, and Cancel simply closes. First activation suppresses Escape,
 * and Cancel asks whether to quit the whole workbench. createDialogArea builds the two text fields
 * that okPressed later reads, and okPressed leaves the dialog open on every failure path, closing
 * it only after the profile is stored.
 */
package rs.cynelin.expedit.common.gui.visual.dialogs;

import e10.AbstractRecordType;
import e10.ResellerProfile;
import e10.ServerMessage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.ApplicationWorkbenchWindowAdvisor;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerResellerProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class LoginResellerDialog extends Dialog
{
    private Text m_usernameFld;
    private Text m_passwordFld;
    /**
     * True when replacing the reseller already held by the session; it decides the title, whether
     * Escape is blocked and what Cancel does.
     */
    private final boolean m_changeExistingReseller;

    public LoginResellerDialog(final boolean changeExistingReseller)
    {
	super(Display.getDefault().getActiveShell());

	m_changeExistingReseller = changeExistingReseller;

	// remove close button
	setShellStyle(getShellStyle() & ~SWT.CLOSE);
    }

    @Override
    protected void configureShell(final Shell newShell)
    {
	super.configureShell(newShell);

	if (m_changeExistingReseller)
	{
	    // Reads the current profile from the session and formats its names into the title, so in
	    // this mode a profile must already be stored.
	    ResellerProfile resellerProfile = SessionDataProvider.getInstance().getDataProvider().getResellerProfile();
	    newShell.setText(String.format("Expedit promjena prodavca (%s %s)", resellerProfile.getFirstName(), resellerProfile.getLastName()));
	}
	else
	{
	    newShell.setText("Expedit aktivacija - prodavac");
	    // Escape must not close the activation dialog
	    newShell.addListener(SWT.Traverse, new Listener()
	    {
		@Override
		public void handleEvent(Event e)
		{
		    // Setting doit to false cancels the traversal, so the default Escape handling that
		    // would close the shell never runs.
		    if (e.detail == SWT.TRAVERSE_ESCAPE)
		    {
			e.doit = false;
		    }
		}
	    });
	}
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent)
    {
	// OK_ID makes this the default button and routes it to okPressed; CANCEL_ID routes to
	// cancelPressed.
	this.createButton(parent, IDialogConstants.OK_ID, Messages.ProfilesView_15, true);
	this.createButton(parent, IDialogConstants.CANCEL_ID, Messages._C_CANCEL, false);
    }

    @Override
    protected  void okPressed() {
	try
	{
	    ResellerProfile profile = DataTypesFactory.createResellerProfile();
	    String username = m_usernameFld.getText();
	    String password = m_passwordFld.getText();

	    // Blank or whitespace-only input is rejected before any request. Both fields are cleared
	    // and focus returns to the username so the user can retry; note the username itself is
	    // sent untrimmed.
	    if (username == null || username.trim().length() == 0 || password == null || password.trim().length() == 0)
	    {
		GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, Messages._MSG_RESELLER_LOGIN_FAILURE);

		m_usernameFld.setText("");
		m_passwordFld.setText("");
		m_usernameFld.setFocus();

		return;
	    }

	    profile.setUsername(username);
	    // The profile sent to the server carries only the encrypted form of the password.
	    profile.setPassword(CipherUtils.encryptPassword(password));

	    final String urlData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.RESELLER_LOGIN, profile);

	    // The progress dialog cannot be cancelled and uses an indeterminate task, because the
	    // request below runs on the UI thread with no progress steps.
	    final ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
	    dialog.setCancelable(false);
	    dialog.open();

	    final IProgressMonitor monitor = dialog.getProgressMonitor();
	    monitor.beginTask(Messages.ProfilesView_44, IProgressMonitor.UNKNOWN);

	    // Processes one pending event so the progress dialog gets painted before manageRequest
	    // blocks.
	    Display.getDefault().readAndDispatch();

	    AbstractRecordType response = CommunicationUtils.manageRequest(urlData, null, monitor);

	    monitor.done();
	    dialog.close();

	    // Only ResellerProfile and ServerMessage responses are handled; any other type, including
	    // null, shows nothing and the dialog stays open.
	    if (response instanceof ResellerProfile)
	    {
		ResellerProfile reseller = (ResellerProfile)response;

		// An invalidated profile is treated exactly like blank input: the error is shown and the
		// fields are reset.
		if (reseller.getInvalidated())
		{
		    GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, Messages._MSG_RESELLER_LOGIN_FAILURE);

		    m_usernameFld.setText("");
		    m_passwordFld.setText("");
		    m_usernameFld.setFocus();
		}
		else
		{
		    DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		    DBHandlerResellerProfile dbHandler = dataProvider.getDBHandlerResellerProfile();
		    // The server's profile is saved locally, and the dialog closes only when the save
		    // reports OK; otherwise the database message is shown and the user can try again.
		    DBResponse dbResponse = dbHandler.saveRecord(reseller);

		    if (dbResponse.isOK())
		    {
			GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, String.format("Autentifikacija uspjela: %s %s", reseller.getFirstName(), reseller.getLastName()));
			close();
		    }
		    else
		    {
			GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, dbResponse.getMessage());
		    }
		}
	    }
	    else if (response instanceof ServerMessage)
	    {
		ServerMessage message = (ServerMessage)response;
		String[] strings = message.getMessageArray();

		// Only the first server message is shown, as a warning; a null or empty array shows
		// nothing.
		if (strings != null && strings.length > 0)
		{
		    GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, strings[0]);
		}
	    }
	}
	catch (Exception ex)
	{
	    // Exceptions are only logged, so the user sees no message and the login dialog remains
	    // open.
	    AppUtils.getLogger().logException(ex);
	}
    }

    @Override
    protected void cancelPressed()
    {
	// In change mode Cancel behaves as a normal JFace cancel. In activation mode there is no
	// reseller to fall back to, so Cancel becomes an exit confirmation, and declining leaves the
	// dialog open.
	if (m_changeExistingReseller)
	{
	    super.cancelPressed();
	}
	else
	{
	    if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, String.format(Messages.ExitApplicationHandler_0, AppUtils.APPLICATION_TITLE)))
	    {
		// The window advisor's shell-close handling runs before the workbench itself is closed.
		ApplicationWorkbenchWindowAdvisor.handleWindowShellClose();
		PlatformUI.getWorkbench().close();
	    }
	}
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
	// Reuses the inherited dialog area, giving it one column, 10-pixel margins and a 450 by 130
	// size hint.
	final Composite composite = (Composite)super.createDialogArea(parent);
	GridLayout layout = new GridLayout(1, false);
	layout.marginWidth = 10;
	layout.marginHeight = 10;
	composite.setLayout(layout);

	GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
	data.widthHint = 450;
	data.heightHint = 130;
	composite.setLayoutData(data);

	FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());

        final Group profilesGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
        // Two columns pair each label with the field created right after it.
        profilesGroup.setLayout(new GridLayout(2, false));
        profilesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        profilesGroup.setBackground(composite.getBackground());
        profilesGroup.setText(Messages._LBL_RESELLER);

        toolkit.createLabel(profilesGroup, Messages._LBL_USERNAME);
        // Both fields are kept in members because okPressed reads them, so this must run before OK
        // can be pressed.
        m_usernameFld = toolkit.createText(profilesGroup, true);

        toolkit.createLabel(profilesGroup, Messages._LBL_PASSWORD);
        // SWT.PASSWORD masks the typed characters.
        m_passwordFld = toolkit.createText(profilesGroup, SWT.BORDER | SWT.PASSWORD, true);

	return composite;
    }
}
