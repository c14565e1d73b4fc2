package rs.cynelin.expedit.common.gui;

import static org.junit.Assert.assertTrue;

import e10.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractDatabaseTest;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import stubs.StandIns;

/**
 * A user logged in on a new database as the login view does it, without a workbench: the session variables' provider
 * that plugin.xml registers is put in place here. The stand-ins answer as server and SMTP server; the customer is
 * the test's own choice, never a licence's.
 */
public abstract class AbstractGuiSessionTest extends AbstractDatabaseTest {

    @ClassRule
    public static final TemporaryFolder STORE = new TemporaryFolder();

    protected static StandIns s_standIns;

    protected SessionDataProvider m_session;
    protected Shell m_shell;
    private final List<String> m_answers = new ArrayList<String>();
    private final StringBuilder m_dialogs = new StringBuilder();
    private Runnable m_answering;
    private SSLSocketFactory m_previousTls;

    @BeforeClass
    public static void startStandIns() throws Exception {
        s_standIns = StandIns.start(STORE.getRoot(), 0, 0, 0, 3600000);
    }

    @AfterClass
    public static void stopStandIns() {
        s_standIns.stop();
    }

    /** The profile as the login view makes it, with mail settings for the SMTP stand-in; the test completes it. */
    @Before
    public void createProfile() {
        m_user = DataTypesFactory.createUserProfile();
        m_user.setName("Shipper Ltd");
        m_user.setUniqueServerUID("U-7");
        m_user.setAddress("Knez Mihailova 1");
        m_user.setPostalCode("11000");
        m_user.setCity("Beograd");
        m_user.setEmail("shipper@mail.example");
        m_user.setEmailSendEnabled(true);
        m_user.getWorkspaceConfigurationProfile().setMailSettings(DataTypesFactory.createMailSettings("localhost", s_standIns.getSmtpPort(), "", 0,
                false, false, false, "", "", "shipper@mail.example", "", "Shipper"));
        m_shell = new Shell(Display.getDefault());
        // the program loads GUIUtils in the UI thread, whose colours it takes
        GUIUtils.formatAsCurrency(0, true);
    }

    protected UserProfile logIn(final ECustomer customer, final ECountryCode country) throws Exception {
        // The provider is set only when none exists, so a provider put in place by an earlier test
        // is kept.
        final Field provider = ExpeditSourceProvider.class.getDeclaredField("INSTANCE");
        provider.setAccessible(true);
        if (provider.get(null) == null) {
            provider.set(null, new ExpeditSourceProvider());
        }
        m_session = SessionDataProvider.getInstance();
        DBHandlerSysVars.init(); // the session read them from the database of its start: this test has a new one
        AppConfiguration.getInstance().setCustomer(customer);
        AppConfiguration.getInstance().setDefaultCountryCode(country);
        AppConfiguration.getInstance().setServerAddress("localhost", s_standIns.getServerPort());
        // The profile must be in the database before the session logs it in, and the caller gets
        // it as DataProvider gives it back.
        assertTrue(DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(m_user).isOK());
        m_session.setLoggedIn(true, m_user);
        return DataProvider.getInstance().getUserProfile();
    }

    /** The *.example hosts through the program's proxy setting, over https with the stand-ins' certificate (README). */
    protected void useExampleHosts() throws Exception {
        ProxySettings.getInstance().setProxy("localhost", Integer.toString(s_standIns.getProxyPort()), null, null);
        final KeyStore trust = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(s_standIns.getTrustStore())) {
            trust.load(in, "changeit".toCharArray());
        }
        final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        // The default factory is JVM-wide, so the previous one is kept for logOut to restore.
        m_previousTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @After
    public void logOut() {
        // m_previousTls is set only when useExampleHosts ran, so the proxy is reset only then.
        if (m_previousTls != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(m_previousTls);
            ProxySettings.getInstance().setProxy(null, null, null, null);
        }
        // The answering timer re-arms itself, so it must be cancelled or it would keep running
        // into later tests.
        stopAnswering();
        m_shell.dispose();
        // m_session is null when the test never called logIn.
        if (m_session != null) {
            m_session.setLoggedIn(false, m_user);
        }
        // Customer and country go back to undefined, so the next test starts without this test's
        // choice.
        AppConfiguration.getInstance().setCustomer(ECustomer._UNDEFINED);
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode._UNDEFINED);
    }

    protected File store(final String name) {
        return new File(STORE.getRoot(), name);
    }

    /** From now on each message dialog that opens is recorded and answered: with the next of these buttons, else closed. */
    protected void answerDialogs(final String... buttons) {
        // Answers queue up across calls and are used in order, one for each dialog that has a
        // matching button.
        m_answers.addAll(Arrays.asList(buttons));
        final Display display = Display.getDefault();
        m_answering = new Runnable() {
            public void run() {
                for (final Shell shell : display.getShells()) {
                    // Only live, visible shells that hold a MessageDialog are answered, so m_shell
                    // and other windows are left alone.
                    if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof MessageDialog) {
                        answer(shell);
                    }
                }
                // Runs again every 100 ms until stopAnswering cancels it.
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, m_answering);
    }

    private void answer(final Shell shell) {
        // Each dialog is recorded as its title, ": ", and then the text of each label on its own
        // line.
        m_dialogs.append(shell.getText()).append(": ");
        final List<Button> buttons = new ArrayList<Button>();
        collect(shell, buttons);
        // Only the first queued answer is tried; if no button bears that text, the answer stays
        // queued and the dialog is closed.
        final String wanted = m_answers.isEmpty() ? null : m_answers.get(0);
        for (final Button button : buttons) {
            if (button.getText().equals(wanted)) {
                m_answers.remove(0);
                button.notifyListeners(SWT.Selection, null);
                return;
            }
        }
        shell.close();
    }

    private void collect(final Control control, final List<Button> buttons) {
        if (control instanceof Button) {
            buttons.add((Button) control);
        } else if (control instanceof Label) {
            m_dialogs.append(((Label) control).getText()).append('\n');
        } else if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                collect(child, buttons);
            }
        }
    }

    /** @return the dialogs answered so far */
    protected String stopAnswering() {
        if (m_answering != null) {
            // A negative delay cancels the pending run of this runnable.
            Display.getDefault().timerExec(-1, m_answering);
            m_answering = null;
        }
        return m_dialogs.toString();
    }

    /** Runs the UI's queued work for a while. */
    protected static void spin(final long millis) {
        final Display display = Display.getDefault();
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // The empty timer wakes sleep after at most 20 ms, so the time is checked even
                // when no events arrive.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /** @return the index-th control of the type in the tree, in creation order; a negative index counts from the end */
    protected static <T extends Control> T find(final Control control, final Class<T> type, final int index) {
        final List<T> found = new ArrayList<T>();
        findAll(control, type, found);
        // An index of -1 gives the last control; an index out of range throws
        // IndexOutOfBoundsException.
        return found.get(index < 0 ? found.size() + index : index);
    }

    private static <T extends Control> void findAll(final Control control, final Class<T> type, final List<T> found) {
        // The control counts before its children, depth first in getChildren order.
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                findAll(child, type, found);
            }
        }
    }

    /** @return an object of the interface whose methods answer what the map holds under their names (else null) */
    protected static <T> T stub(final Class<T> type, final Map<String, Object> answers) {
        // Object's methods such as equals and toString go to the map itself; any other method
        // returns the map's value under its name, and a missing value for a primitive return type
        // throws NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(answers, args) : answers.get(method.getName())));
    }
}
