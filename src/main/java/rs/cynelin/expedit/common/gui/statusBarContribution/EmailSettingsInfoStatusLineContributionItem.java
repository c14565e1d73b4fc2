/*
 * Shows a warning icon in the status line when remote pickup-label mailing is licensed and e-mail
 * sending is enabled, but the SMTP settings are blank or still hold a placeholder sender. fill
 * adds a separator and the icon label, and hovering the label shows a popup telling the user where
 * the settings are. update decides whether the item is visible, reading the user profile, licence
 * and workspace configuration profile. The first time the warning applies in a session, update
 * also shows a message dialog and records that in SessionDataProvider.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import e10.MailSettings;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class EmailSettingsInfoStatusLineContributionItem extends StatusLineContributionItem
{
    /**
     * Created once when the class loads and shared by every instance of the item.
     */
    private static final Image IMAGE_WARNING = ImagesProvider.getImageDescriptor(EExpeditImage.ICON_WARNING_16).createImage();

    
    public EmailSettingsInfoStatusLineContributionItem(String id)
    {
        super(id, SWT.DEFAULT);
   }
    
    @Override
    public void fill(final Composite parent)
    {
        // Separates this item from its neighbour in the status line.
        new Label(parent, SWT.SEPARATOR);
        
        final Label label = new Label(parent, SWT.NONE);
        label.setImage(IMAGE_WARNING);
        // Each fill call creates a fresh label with its own listener and popup.
        label.addMouseTrackListener(new MouseTrackAdapter()
        {
            // The popup is built once per listener and reused. Its title is the warning text and
            // its footer names the settings path.
            private PopupDialog m_popupDialog = new PopupDialog(parent.getShell(),
                    SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL,
                    false,
                    false,
                    false,
                    false,
                    false,
                    Messages._WARNING,
                    String.format("%s: %s -> %s", Messages._LBL_EMAIL_SETTINGS_LOCATED_AT, Messages._LBL_SETTINGS, Messages._LBL_MAIL_SERVER_SETTINGS)
                    )
            {
                @Override
                protected Control createDialogArea(Composite parent)
                {
                    Composite composite = (Composite)super.createDialogArea(parent);
                    Text text = new Text(composite, SWT.WRAP|SWT.MULTI);
                    text.setText(Messages._LBL_EMAIL_SETTINGS_WRONG);
                    return composite;
                }
                @Override
                protected Point getInitialLocation(Point mySize)
                {
                    // Starts from the default location, then moves the popup near the parent
                    // shell's bottom-right corner. For example, a shell at (100,50) of size
                    // 800x600 and a popup of 300x100 give x = 100+800-300-40 = 560 and y =
                    // 50+600-100-80 = 470.
                    Point pos = getDefaultLocation(mySize);
                    Shell parent = getParentShell();
                    if (parent != null)
                    {
                        Point pLoc = parent.getLocation();
                        Point pSize = parent.getSize();

                        pos.x = pLoc.x + pSize.x - mySize.x - 40;
                        pos.y = pLoc.y + pSize.y - mySize.y - 80;
                    }
                    return pos;
                }
            };
            // Hover opens the popup and leaving the label closes it, so the popup is visible only
            // while the pointer rests on the icon.
            public void mouseHover(MouseEvent e)
            {
                m_popupDialog.open();
            }
            public void mouseExit(MouseEvent e)
            {
                m_popupDialog.close();
            }
        });
   }

    @Override
    public void update()
    {
        setVisible(false); // shown only for the remote-mailing licence with incomplete settings
        SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
        UserProfile userProfile = sessionDataProvider.getDataProvider().getUserProfile();

        // System profiles never see the warning, whatever their settings are.
        if (userProfile.getSystem())
        {
            setVisible(false);
            return;
        }

        // Without this licence flag the if block is skipped and the item stays hidden because of
        // the first line of update.
        boolean useRemotePickupLabelsMailing = DataProvider.getInstance().getUserLicence().getUseRemotePickupLabelsMailing();
        if (useRemotePickupLabelsMailing)
        {
            // Sending disabled means mail settings are irrelevant, so nothing is shown.
            boolean emailSendEnabled = DataProvider.getInstance().getUserProfile().getEmailSendEnabled();
            if (!emailSendEnabled)
            {
                setVisible(false);
                return;
            }
            
            // With no workspace configuration profile there are no mail settings to check, so the
            // item is hidden.
            WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();
            if (configurationProfile == null)
            {
                setVisible(false);
                return;
            }
            
            MailSettings mailSettings = configurationProfile.getMailSettings();
            String smtpAddress = mailSettings.getSmtpAddress();
            String smtpHost = mailSettings.getSmtpHost();
            // The warning applies when the host is blank, the address is blank (whitespace counts
            // as blank), or the address matches the placeholder sender in any letter case.
            if (smtpHost == null || smtpHost.trim().length() == 0 || smtpAddress == null || smtpAddress.trim().length() ==  0 || smtpAddress.equalsIgnoreCase("demo-sender@mail.example")) //$NON-NLS-1$
            {
                setVisible(true);
                
                // The dialog appears once per session. Later updates only keep the icon visible.
                if (!sessionDataProvider.wasWarningMessageDisplayedOnce(EStatusBarField.EMAIL_SETTINGS_INFO))
                {
                    String message = String.format("%s\r\n\r\n%s: \r\n%s -> %s", Messages._LBL_EMAIL_SETTINGS_WRONG, Messages._LBL_EMAIL_SETTINGS_LOCATED_AT, Messages._LBL_SETTINGS, Messages._LBL_MAIL_SERVER_SETTINGS);
                    GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, message);
                    
                    // The flag is recorded right after the message is queued, so repeated update
                    // calls before the dialog appears do not queue it twice.
                    sessionDataProvider.setWarningMessageDisplayedOnce(EStatusBarField.EMAIL_SETTINGS_INFO);
                }
                return;
            }
            
            // Complete settings hide the icon again, for example after the user fixes them.
            setVisible(false);
        }
    }
}
