/*
 * Shows the local user profiles in a single-selection table, checks the password of the chosen
 * profile and logs in by switching to the user perspective. New profiles come from a dialog or
 * from an encrypted profile file. The table is filled from the session's data provider by
 * refreshTable, which runs after the window opens, on each focus and after every save; it keeps
 * the selection by UID and builds the demo block once. Problems collect in a list of pending
 * messages shown in red under the buttons, and each user action clears them before adding its own.
 * Creating and importing a profile both end in saveProfile, which saves through the profile
 * handler, refreshes the table and selects the saved profile.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import e10.UserLicence;
import e10.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.ILoginView;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;

/**
 * Start page of the program: the user profiles of this installation, the password check and the login; a new profile
 * is made here or read from a profile file (*.exp) that the back office exported.
 */
public class LoginView extends ViewPart implements ILoginView {

    /**
     * Columns of the profile table, in this order; getColumnText supplies each cell.
     */
    private static final EFieldsNewProfile[] COLUMNS = { EFieldsNewProfile.NAME, EFieldsNewProfile.CONTACT_PERSON,
            EFieldsNewProfile.ADDRESS, EFieldsNewProfile.EMAIL };

    /**
     * Created only when a demo licence is shown, and disposed with the view.
     */
    private FormToolkitHelper m_toolkit = null;
    private Composite m_licenceHolder = null;
    /**
     * Set once a non-null licence has been seen, so the licence block is built at most once
     * however often the table refreshes.
     */
    private boolean m_licenceShown = false;
    private TableViewer m_viewer = null;
    private Text m_passwordText = null;
    private Label m_messageLabel = null;
    /**
     * Messages shown in the red label, joined by line breaks; each new user action, selection or
     * keystroke in the password field clears them.
     */
    private final List<String> m_pendingMessages = new ArrayList<String>();

    @Override
    public void createPartControl(final Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        // Stays empty unless showLicence adds the demo block; it sits above the profile group.
        m_licenceHolder = new Composite(parent, SWT.NONE);
        m_licenceHolder.setLayout(new GridLayout(1, false));
        m_licenceHolder.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        final Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.LoginView_0);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final Label hint = new Label(group, SWT.WRAP);
        hint.setText(Messages.LoginView_1);
        hint.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        // Single selection: login, reselection and saving all work on the first selected element.
        m_viewer = new TableViewer(group, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        m_viewer.getTable().setHeaderVisible(true);
        m_viewer.getTable().setLinesVisible(true);
        m_viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        for (final EFieldsNewProfile field : COLUMNS) {
            final TableViewerColumn column = new TableViewerColumn(m_viewer, SWT.NONE);
            column.getColumn().setText(field.getLabelText());
            // The name column gets 260 pixels; the other three get 220.
            column.getColumn().setWidth(field == EFieldsNewProfile.NAME ? 260 : 220);
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(final Object element) {
                    // Elements are profiles, because the input is the session's profile list as an
                    // array.
                    return getColumnText((UserProfile) element, field);
                }
            });
        }
        // The input is an array, which refreshTable supplies with toArray.
        m_viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Choosing another profile clears old messages.
        m_viewer.getTable().addListener(SWT.Selection, event -> displayPendingMessages(false));
        // A double-click picks a profile and moves straight to the password field.
        m_viewer.addDoubleClickListener(event -> m_passwordText.setFocus());

        final Label passwordLabel = new Label(group, SWT.NONE);
        passwordLabel.setText(Messages.LoginView_2 + ":"); //$NON-NLS-1$
        m_passwordText = new Text(group, SWT.BORDER | SWT.PASSWORD);
        // 16 is also the longest password the new-profile dialog accepts.
        m_passwordText.setTextLimit(16);
        m_passwordText.setLayoutData(new GridData(200, SWT.DEFAULT));
        // Typing clears old messages; for example, a wrong-password note disappears at the next
        // keystroke.
        m_passwordText.addModifyListener(event -> displayPendingMessages(false));
        // ENTER in the password field logs in, the same as the login button.
        m_passwordText.addListener(SWT.DefaultSelection, event -> login());

        final Composite buttons = new Composite(group, SWT.NONE);
        buttons.setLayout(new GridLayout(3, false));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // A three-column row of buttons: login, new profile, import.
        createButton(buttons, Messages.LoginView_4).addListener(SWT.Selection, event -> login());
        createButton(buttons, Messages.LoginView_5).addListener(SWT.Selection, event -> createProfile());
        createButton(buttons, Messages.LoginView_6).addListener(SWT.Selection, event -> importProfile());

        m_messageLabel = new Label(group, SWT.WRAP);
        m_messageLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        m_messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // the session is made once the window is open: fill the page then
        parent.getDisplay().asyncExec(this::refreshTable);
    }

    @Override
    public void setFocus() {
        // Before createPartControl, or after disposal, there is nothing to focus.
        if (m_passwordText == null || m_passwordText.isDisposed()) {
            return;
        }
        // Refreshed on every focus so that profiles added in the meantime appear.
        refreshTable();
        // With no profile selected, the table gets the focus so that one can be chosen. Otherwise
        // the password field gets it, for example when refreshTable has selected a lone profile
        // itself.
        if (m_viewer.getSelection().isEmpty()) {
            m_viewer.getControl().setFocus();
        } else {
            m_passwordText.setFocus();
        }
    }

    @Override
    public void displayPendingMessages(final boolean showPending) {
        // False empties the list first, so the label is cleared; true shows what has collected.
        if (!showPending) {
            m_pendingMessages.clear();
        }
        if (m_messageLabel != null && !m_messageLabel.isDisposed()) {
            m_messageLabel.setText(String.join("\n", m_pendingMessages)); //$NON-NLS-1$
            // Lays out the group again so the label is sized to its new lines.
            m_messageLabel.getParent().layout(true);
        }
    }

    @Override
    public void dispose() {
        // The toolkit only exists when a demo licence was shown.
        if (m_toolkit != null) {
            m_toolkit.dispose();
        }
        super.dispose();
    }

    @Override
    public void reloadProfilesTable() {
        final SessionDataProvider session = SessionDataProvider.getInstance();
        // Profiles are reloaded through the handler only while nobody is logged in; the table is
        // refreshed either way.
        if (session != null && SessionDataProvider.isSessionDataProviderCreated() && !session.isUserLoggedIn()) {
            session.getDataProvider().getDBHandlerUserProfile().load(null);
        }
        refreshTable();
    }

    // ----------------------------------------------------------------------------

    /** Shows the profiles held in the session, keeping the selection. */
    private void refreshTable() {
        final SessionDataProvider session = SessionDataProvider.getInstance();
        // Nothing can be shown without a viewer and a created session data provider.
        if (m_viewer == null || m_viewer.getControl().isDisposed() || session == null
                || !SessionDataProvider.isSessionDataProviderCreated()) {
            return;
        }
        // Read before setInput replaces the elements.
        final UserProfile selected = getSelectedProfile();
        final List<UserProfile> profiles = session.getDataProvider().getUserProfiles();
        m_viewer.setInput(profiles.toArray());
        UserProfile reselect = null;
        for (final UserProfile profile : profiles) {
            // Matched by UID rather than by object, since the list may hold another instance of
            // the same profile; the last match wins.
            if (selected != null && profile.getUID() == selected.getUID()) {
                reselect = profile;
            }
        }
        // With no earlier choice a lone profile is selected, so one profile and an empty selection
        // leave it selected and ready for the password.
        if (reselect == null && profiles.size() == 1) {
            reselect = profiles.get(0);
        }
        if (reselect != null) {
            // True also scrolls the row into view.
            m_viewer.setSelection(new StructuredSelection(reselect), true);
        }
        // The licence is checked on each refresh, but the block is built only the first time the
        // licence is non-null.
        showLicence(session.getDataProvider().getUserLicence());
        // Shows the collected messages without clearing them.
        displayPendingMessages(true);
    }

    private void showLicence(final UserLicence licence) {
        // A null licence leaves the flag unset, so a later refresh tries again. Any non-null
        // licence sets it, even when nothing is shown.
        if (m_licenceShown || licence == null) {
            return;
        }
        m_licenceShown = true;
        // Only a demo licence adds anything: the toolkit's demo composite, a bold title and a
        // wrapping text.
        if (EUserLicenceType.DEMO.name().equals(licence.getLicenceType())) {
            m_toolkit = new FormToolkitHelper(m_licenceHolder.getDisplay());
            m_toolkit.createCustomerDemoLicenseComposite(m_licenceHolder);
            final Label title = new Label(m_licenceHolder, SWT.NONE);
            title.setText(Messages._DEMO_WELCOME_TITLE);
            GUIUtils.setFontBold(title);
            final Label content = new Label(m_licenceHolder, SWT.WRAP);
            content.setText(Messages._DEMO_WELCOME_CONTENT);
            content.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            // The parent is laid out again, down through its children, so the holder gets room for
            // controls added after the page was first laid out.
            m_licenceHolder.getParent().layout(true, true);
        }
    }

    private UserProfile getSelectedProfile() {
        final Object element = ((IStructuredSelection) m_viewer.getSelection()).getFirstElement();
        // Null when nothing is selected or the element is not a profile.
        return (element instanceof UserProfile) ? (UserProfile) element : null;
    }

    private void addMessage(final String message) {
        // Added messages accumulate and are shown at once.
        m_pendingMessages.add(message);
        displayPendingMessages(true);
    }

    /** Checks the password of the selected profile as the password page does, then opens the user's session. */
    private void login() {
        final SessionDataProvider session = SessionDataProvider.getInstance();
        final UserProfile profile = getSelectedProfile();
        // Clears old messages before checking; without a created session data provider, login does
        // nothing more.
        displayPendingMessages(false);
        if (session == null || !SessionDataProvider.isSessionDataProviderCreated()) {
            return;
        }
        // The checks run in this order and stop at the first failure, each adding one message:
        // login not allowed, no profile selected, blocked profile, wrong password. For example, a
        // blocked profile with a wrong password reports only the block.
        if (!session.isLoginAllowed()) {
            addMessage(Messages.LoginView_9);
        } else if (profile == null) {
            addMessage(Messages.LoginView_10);
        } else if (profile.getBlocked()) {
            addMessage(String.format(Messages.LoginView_8, profile.getName()));
        } else if (!CipherUtils.passwordMatch(m_passwordText.getText(), profile.getPassword())) {
            // The wrong password is selected so the next typing replaces it.
            m_passwordText.selectAll();
            addMessage(String.format(Messages.LoginView_7, profile.getName()));
        } else {
            // Emptied before leaving, so the entered password does not stay in the field.
            m_passwordText.setText(""); //$NON-NLS-1$
            displayPendingMessages(false);
            // The session is marked as logged in with this profile before the user perspective
            // opens.
            session.setLoggedIn(true, profile);
            try {
                WorkbenchUtils.showPerspective(GUIUtils.INITIAL_USER_PERSPECTIVE_ID);
            } catch (WorkbenchException e) {
                // A failed perspective switch is only logged; the session stays logged in.
                AppUtils.getLogger().logException(e);
            }
        }
    }

    private void createProfile() {
        final SessionDataProvider session = SessionDataProvider.getInstance();
        if (session == null || !SessionDataProvider.isSessionDataProviderCreated()) {
            return;
        }
        final List<UserProfile> profiles = session.getDataProvider().getUserProfiles();
        // The dialog gets the current profiles so it can refuse a name already in use.
        final NewProfileDialog dialog = new NewProfileDialog(getSite().getShell(), profiles);
        if (dialog.open() == Dialog.OK) {
            final UserProfile profile = dialog.getProfile();
            // the first profile of an installation administers it
            final boolean first = profiles.isEmpty();
            // All four rights share one value, true only when the installation had no profile. The
            // first profile gets them all, and any later one gets none.
            profile.setAdministrator(first);
            profile.setCanEditAccounts(first);
            profile.setCanEditSettings(first);
            profile.setCanInstallUpdates(first);
            // A failed save is reported by saveProfile; the dialog has already closed by then.
            saveProfile(session.getDataProvider().getDBHandlerUserProfile(), profile);
        }
    }

    /** Reads a profile file written by the back office's profile export; a profile it already knows is replaced. */
    private void importProfile() {
        final SessionDataProvider session = SessionDataProvider.getInstance();
        if (session == null || !SessionDataProvider.isSessionDataProviderCreated()) {
            return;
        }
        final FileDialog fileDialog = new FileDialog(getSite().getShell(), SWT.OPEN);
        fileDialog.setText(Messages.LoginView_6);
        // Only *.exp files are offered.
        fileDialog.setFilterExtensions(new String[] { "*.exp" }); //$NON-NLS-1$
        final String path = fileDialog.open();
        // Cancel returns null, and the import then stops.
        if (path == null || path.trim().length() == 0) {
            return;
        }
        // Old messages are cleared only once a file has been chosen.
        displayPendingMessages(false);
        final File file = new File(path);
        // A file that cannot be read gets its own message, naming the path.
        if (!file.canRead()) {
            addMessage(String.format(Messages.LoginView_18, path));
            return;
        }
        final DBHandlerUserProfile dbHandler = session.getDataProvider().getDBHandlerUserProfile();
        final UserProfile profile;
        try {
            // The whole file is read as CP1252, trimmed, decrypted, parsed by the profile handler
            // and cloned. Any failure on the way, or a profile without a name, ends with one
            // message naming the path.
            final String data = CipherUtils.decrypt(FileUtils.readFileToString(file, ECodePage.CP1252.getCharset()).trim());
            profile = dbHandler.cloneRecord(dbHandler.parse(data), true);
            if (profile.getName() == null || profile.getName().trim().isEmpty()) {
                // Thrown so that a nameless result takes the same route as a file that does not
                // parse.
                throw new IllegalArgumentException("no user profile in " + path); //$NON-NLS-1$
            }
        } catch (Exception e) {
            AppUtils.getLogger().logException(e);
            addMessage(String.format(Messages.LoginView_17, path));
            return;
        }
        final String serverUID = profile.getUniqueServerUID();
        // Each known profile is compared. One with the same non-empty server UID lends its UID, so
        // saving replaces it; any other with the same name, ignoring case, stops the import. For
        // example, with a known Acme of server UID X, importing ACME with X replaces it, while
        // ACME with Y is refused.
        for (final UserProfile known : dbHandler.getRecords()) {
            final boolean sameServerUID = serverUID != null && serverUID.length() > 0 && serverUID.equals(known.getUniqueServerUID());
            if (sameServerUID) {
                profile.setUID(known.getUID());
            } else if (profile.getName().equalsIgnoreCase(known.getName())) {
                addMessage(String.format(Messages.LoginView_12, profile.getName()));
                return;
            }
        }
        // Success is reported only when the save worked.
        if (saveProfile(dbHandler, profile)) {
            addMessage(String.format(Messages.LoginView_13, profile.getName()));
        }
    }

    private boolean saveProfile(final DBHandlerUserProfile dbHandler, final UserProfile profile) {
        // A failed save adds a message naming the profile and the handler's reason, and returns
        // false without refreshing.
        final DBResponse response = dbHandler.saveRecord(profile);
        if (!response.isOK()) {
            addMessage(String.format(Messages.LoginView_15, profile.getName(), response.getMessage()));
            return false;
        }
        // After refreshing, selects the handler's record whose UID equals the profile's and
        // focuses the password field, ready to log in.
        refreshTable();
        for (final UserProfile saved : dbHandler.getRecords()) {
            if (saved.getUID() == profile.getUID()) {
                m_viewer.setSelection(new StructuredSelection(saved), true);
            }
        }
        m_passwordText.setFocus();
        return true;
    }

    private static Button createButton(final Composite parent, final String text) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    private static String getColumnText(final UserProfile profile, final EFieldsNewProfile field) {
        switch (field) {
            case NAME:
                return profile.getName();
            case CONTACT_PERSON:
                return profile.getContactPerson();
            case ADDRESS:
                // Address, postal code and city, with null parts blanked and leading or trailing
                // commas and spaces removed. Address Main 1 with both other parts null gives Main
                // 1; all three null give an empty text.
                return String.format("%s, %s %s", profile.getAddress(), profile.getPostalCode(), profile.getCity()) //$NON-NLS-1$
                        .replace("null", "").replaceAll("^[ ,]+|[ ,]+$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // The e-mail column, and any other field, shows the e-mail.
            default:
                return profile.getEmail();
        }
    }

    // ----------------------------------------------------------------------------

    /** Asks for the data of a new profile: the fields of EFieldsNewProfile that the country shows and a profile holds. */
    private static class NewProfileDialog extends Dialog {

        /**
         * Profiles already present, used for the duplicate-name check.
         */
        private final List<UserProfile> m_profiles;
        /**
         * Controls of the shown fields, keyed by field; the EnumMap keeps enum order, so problems
         * are listed in field order.
         */
        private final Map<EFieldsNewProfile, Control> m_controls = new EnumMap<EFieldsNewProfile, Control>(EFieldsNewProfile.class);
        /**
         * Set only when OK passes validation, so it stays null after cancel.
         */
        private UserProfile m_profile = null;

        NewProfileDialog(final Shell shell, final List<UserProfile> profiles) {
            super(shell);
            m_profiles = profiles;
        }

        UserProfile getProfile() {
            return m_profile;
        }

        @Override
        protected void configureShell(final Shell shell) {
            super.configureShell(shell);
            shell.setText(Messages.LoginView_11);
        }

        @Override
        protected Control createDialogArea(final Composite parent) {
            final Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            // Fields in enum order, skipping those not visible and those a profile cannot hold;
            // each adds a label on the left and a control on the right.
            for (final EFieldsNewProfile field : EFieldsNewProfile.values()) {
                if (!field.isVisible() || !isHeldByProfile(field)) {
                    continue;
                }
                // Created before the control so it takes the left cell of the two-column grid.
                final Label label = new Label(area, SWT.NONE);
                final Control control;
                switch (field) {
                    case TYPE:
                        // As many visible items as there are types, so the list needs no
                        // scrolling.
                        control = createCombo(area, EUserProfileType.values().length);
                        // Items are added in values() order, so okPressed maps the selection index
                        // back through values().
                        for (final EUserProfileType type : EUserProfileType.values()) {
                            ((Combo) control).add(type.getLabelText());
                        }
                        break;
                    case MANDAT_BILLING:
                        control = createCombo(area, EMandatsShipping.values().length);
                        for (final EMandatsShipping mandat : EMandatsShipping.values()) {
                            ((Combo) control).add(mandat.getDescription());
                        }
                        break;
                    case ACCEPT_BUSINESS_CONTRACT:
                        // The check box carries its own text, so its left label stays empty.
                        control = new Button(area, SWT.CHECK);
                        ((Button) control).setText(field.getLabelText());
                        break;
                    default:
                        // Password fields are masked; a length limit applies only when the field
                        // gives a positive length.
                        final boolean password = field == EFieldsNewProfile.PASSWORD1 || field == EFieldsNewProfile.PASSWORD2;
                        control = new Text(area, SWT.BORDER | (password ? SWT.PASSWORD : SWT.NONE));
                        if (field.getMaxLenth() > 0) {
                            ((Text) control).setTextLimit(field.getMaxLenth());
                        }
                        control.setLayoutData(new GridData(250, SWT.DEFAULT));
                        break;
                }
                if (field != EFieldsNewProfile.ACCEPT_BUSINESS_CONTRACT) {
                    label.setText(field.getLabelText() + (field.isRequired() ? " *:" : ":")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                m_controls.put(field, control);
            }
            return area;
        }

        @Override
        protected void okPressed() {
            // Any problem keeps the dialog open and shows a numbered warning; two problems give
            // lines starting 1. and 2.
            final List<String> problems = validate();
            if (!problems.isEmpty()) {
                final StringBuilder text = new StringBuilder();
                for (int i = 0; i < problems.size(); i++) {
                    text.append(String.format("%d. %s\n", i + 1, problems.get(i))); //$NON-NLS-1$
                }
                MessageDialog.openWarning(getShell(), Messages.LoginView_11, text.toString().trim());
                return;
            }
            final UserProfile profile = DataTypesFactory.createUserProfile();
            profile.setName(getText(EFieldsNewProfile.NAME));
            profile.setPIB(getText(EFieldsNewProfile.PIB));
            profile.setContactPerson(getText(EFieldsNewProfile.CONTACT_PERSON));
            profile.setAddress(getText(EFieldsNewProfile.ADDRESS));
            profile.setPhoneNr(getText(EFieldsNewProfile.PHONE));
            profile.setGsmTel(getText(EFieldsNewProfile.MOBILE_PHONE));
            profile.setFaxNr(getText(EFieldsNewProfile.FAX));
            profile.setEmail(getText(EFieldsNewProfile.EMAIL));
            profile.setEmail2(getText(EFieldsNewProfile.EMAIL2));
            // An empty password is stored empty; any other is stored encrypted.
            profile.setPassword(getText(EFieldsNewProfile.PASSWORD1).isEmpty() ? "" //$NON-NLS-1$
                    : CipherUtils.encryptPassword(getText(EFieldsNewProfile.PASSWORD1)));
            final int type = getComboIndex(EFieldsNewProfile.TYPE);
            if (type >= 0) {
                profile.setUserGroupName(EUserProfileType.values()[type].name());
            }
            final int mandat = getComboIndex(EFieldsNewProfile.MANDAT_BILLING);
            if (mandat >= 0) {
                profile.setBillingCenter(EMandatsShipping.values()[mandat].getMandatCode());
            }
            // Validation allowed only one to three digits here, so parsing succeeds.
            if (!getText(EFieldsNewProfile.MANDAT_CENTER).isEmpty()) {
                profile.setServiceCenter(Integer.parseInt(getText(EFieldsNewProfile.MANDAT_CENTER)));
            }
            // Each created profile gets a fresh random server UID, the value that profile import
            // matches known profiles by.
            profile.setUniqueServerUID(UUID.randomUUID().toString());
            profile.setSystem(false);
            profile.setConfirmed(true);
            profile.setBlocked(false);
            m_profile = profile;
            // m_profile is set first, because the base class closes the dialog with OK here.
            super.okPressed();
        }

        private List<String> validate() {
            final List<String> problems = new ArrayList<String>();
            for (final Map.Entry<EFieldsNewProfile, Control> entry : m_controls.entrySet()) {
                final EFieldsNewProfile field = entry.getKey();
                // Empty means an unchecked box, no combo choice, or a blank text; passwords are
                // not trimmed.
                final boolean empty = (entry.getValue() instanceof Button) ? !((Button) entry.getValue()).getSelection()
                        : (entry.getValue() instanceof Combo) ? getComboIndex(field) < 0 : getText(field).isEmpty();
                if (field.isRequired() && empty) {
                    problems.add(String.format("%s: %s", field.getLabelText(), Messages.LoginView_14)); //$NON-NLS-1$
                }
            }
            // Addresses are checked only when given.
            for (final EFieldsNewProfile field : new EFieldsNewProfile[] { EFieldsNewProfile.EMAIL, EFieldsNewProfile.EMAIL2 }) {
                if (!getText(field).isEmpty() && !CommonUtils.isEmailAddressValid(getText(field))) {
                    problems.add(String.format("%s: %s", field.getLabelText(), Messages.LoginView_3)); //$NON-NLS-1$
                }
            }
            final String center = getText(EFieldsNewProfile.MANDAT_CENTER);
            // One to three digits: 7 and 042 pass, while 1000 and 1a fail.
            if (!center.isEmpty() && !center.matches("[0-9]{1,3}")) { //$NON-NLS-1$
                problems.add(String.format("%s: %s", EFieldsNewProfile.MANDAT_CENTER.getLabelText(), Messages.LoginView_3)); //$NON-NLS-1$
            }
            for (final UserProfile profile : m_profiles) {
                // Name already in use, ignoring case, among the profiles the dialog was given.
                if (profile.getName() != null && profile.getName().equalsIgnoreCase(getText(EFieldsNewProfile.NAME))) {
                    problems.add(String.format(Messages.LoginView_12, profile.getName()));
                }
            }
            // the rules of the password page
            final String password1 = getText(EFieldsNewProfile.PASSWORD1);
            // Applies only when a password field is shown and filled: 4 to 16 ASCII letters or
            // digits. For example, abc breaks the length and ab-cd the characters.
            if (m_controls.containsKey(EFieldsNewProfile.PASSWORD1) && !password1.isEmpty()) {
                if (password1.length() < 4 || password1.length() > 16) {
                    problems.add(Messages.PersonalDataEditorView_17);
                }
                if (!password1.matches("[a-zA-Z0-9]+")) { //$NON-NLS-1$
                    problems.add(Messages.PersonalDataEditorView_19);
                }
            }
            // Always compared, so two empty fields pass and one filled field alone fails.
            if (!password1.equals(getText(EFieldsNewProfile.PASSWORD2))) {
                problems.add(String.format(Messages.PersonalDataEditorView_20, EFieldsNewProfile.PASSWORD1.getLabelText(),
                        EFieldsNewProfile.PASSWORD2.getLabelText()));
            }
            return problems;
        }

        private String getText(final EFieldsNewProfile field) {
            final Control control = m_controls.get(field);
            // Empty for a field that is not shown or is not a text field.
            if (!(control instanceof Text)) {
                return ""; //$NON-NLS-1$
            }
            final boolean password = field == EFieldsNewProfile.PASSWORD1 || field == EFieldsNewProfile.PASSWORD2;
            // Passwords keep their spaces; other texts are trimmed.
            return password ? ((Text) control).getText() : ((Text) control).getText().trim();
        }

        private int getComboIndex(final EFieldsNewProfile field) {
            final Control control = m_controls.get(field);
            // -1 for a field that is not shown or has nothing chosen.
            return (control instanceof Combo) ? ((Combo) control).getSelectionIndex() : -1;
        }

        private static Combo createCombo(final Composite parent, final int items) {
            final Combo combo = new Combo(parent, SWT.READ_ONLY);
            combo.setVisibleItemCount(items);
            combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            return combo;
        }

        /** CLID1, CLID2 and the bank account have no property in a user profile. */
        private static boolean isHeldByProfile(final EFieldsNewProfile field) {
            return field != EFieldsNewProfile.CLID1 && field != EFieldsNewProfile.CLID2 && field != EFieldsNewProfile.BANK_ACCOUNT_NR;
        }
    }
}
