/*
 * Runs on a daemon thread of its own and touches SWT only through the display. call runs a probe
 * with syncExec and hands back its value or rethrows its exception. waitFor repeats such probes
 * every 250 ms for up to a minute. Actions that may open a dialog go through asyncExec. Widgets
 * are found by walking the visible control tree and matched by their message texts. When a step
 * fails, the error is recorded, and the result file is still written before the window is closed.
 */
package rs.cynelin.expedit.common.gui.product;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;

/**
 * Drives the login page of a running Expedit as a user would: makes a new profile, tries a wrong password, logs in
 * with the right one, writes what it saw to the file named by the system property {@link #RESULT_PROPERTY} and
 * closes the window. Started through org.eclipse.ui.startup by the fragment that ApplicationStartIT builds.
 */
public class StartTestDriver implements IStartup {

    /**
     * ApplicationStartIT reads this name too, to pass the result path with -D.
     */
    public static final String RESULT_PROPERTY = "expedit.starttest.result";
    static final String NAME = "Starttest";
    static final String PASSWORD = "pass1234";
    /**
     * Each waitFor has its own limit; the whole drive can take several such waits.
     */
    private static final long TIMEOUT_MS = 60000;

    /**
     * Filled step by step, so after a failure the file still shows which steps passed.
     */
    private final Properties m_result = new Properties();
    /**
     * Set first in drive; call and waitFor use it, so nothing may probe before that.
     */
    private Display m_display;

    @Override
    public void earlyStartup() {
        // When the property is absent, the startup extension does nothing.
        if (System.getProperty(RESULT_PROPERTY) != null) {
            final Thread thread = new Thread(this::drive, "Expedit start test");
            // A daemon thread does not keep the JVM alive once the workbench has ended.
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void drive() {
        m_display = PlatformUI.getWorkbench().getDisplay();
        try {
            // The login page counts as ready only when a window exists, the session data provider
            // is created and the new-profile button is present; the probe then returns the
            // window's shell.
            final Shell window = waitFor("login page", () -> PlatformUI.getWorkbench().getWorkbenchWindows().length > 0
                    && SessionDataProvider.isSessionDataProviderCreated() && findButton(windowShell(), Messages.LoginView_5) != null
                    ? windowShell() : null);
            m_result.setProperty("loginView", String.valueOf(call(() -> WorkbenchUtils.findLoginView() != null)));
            m_result.setProperty("startPerspective", call(StartTestDriver::perspectiveId));
            m_result.setProperty("languageItem", String.valueOf(call(() -> find(window, CLabel.class).stream()
                    .anyMatch(l -> (Messages._LANGUAGE + ":").equals(l.getText())))));

            // Pressing opens a modal dialog whose event loop would keep a syncExec from returning,
            // so the press is posted with asyncExec and the dialog is awaited separately.
            m_display.asyncExec(() -> press(findButton(window, Messages.LoginView_5)));
            // The dialog is recognised as the active shell that is not the main window and has the
            // LoginView_11 title.
            final Shell dialog = waitFor("new profile dialog", () -> {
                final Shell active = m_display.getActiveShell();
                return active != null && active != window && Messages.LoginView_11.equals(active.getText()) ? active : null;
            });
            m_display.asyncExec(() -> {
                fillProfile(dialog);
                press(dialog.getDefaultButton());
            });
            // Success is seen in the main window: its first table has exactly one row selected,
            // and that row's first column is NAME.
            waitFor("new profile selected", () -> {
                final Table table = find(window, Table.class).get(0);
                return table.getSelectionCount() == 1 && NAME.equals(table.getSelection()[0].getText(0)) ? Boolean.TRUE : null;
            });
            m_result.setProperty("profileCreated", "true");

            // The wrong password is entered and checked within one synchronous call. The user must
            // still be logged out and the initial system perspective still showing.
            m_result.setProperty("wrongPasswordRefused", String.valueOf(call(() -> {
                login(window, PASSWORD + "x");
                return !SessionDataProvider.getInstance().isUserLoggedIn()
                        && GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID.equals(perspectiveId());
            })));

            // The right password is sent asynchronously; waitFor then polls until the user is
            // logged in and the initial user perspective is active.
            m_display.asyncExec(() -> login(window, PASSWORD));
            waitFor("user perspective", () -> SessionDataProvider.getInstance().isUserLoggedIn()
                    && GUIUtils.INITIAL_USER_PERSPECTIVE_ID.equals(perspectiveId()) ? Boolean.TRUE : null);
        } catch (Exception e) {
            // Only the first failure is kept; the later steps are skipped, but the state probes
            // below still run.
            m_result.setProperty("error", e.toString());
        }
        try {
            // These probes can fail too; the exception is then only printed, no result file is
            // written, and ApplicationStartIT reports the missing result.
            m_result.setProperty("loggedIn", String.valueOf(call(() -> SessionDataProvider.getInstance().isUserLoggedIn())));
            m_result.setProperty("perspective", call(StartTestDriver::perspectiveId));
            try (OutputStream out = new FileOutputStream(System.getProperty(RESULT_PROPERTY))) {
                m_result.store(out, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // as the user closes the window: log out, shut down, end the workbench
        m_display.asyncExec(() -> windowShell().close());
    }

    /**
     * syncExec returns only after the runnable has run, so the list always holds exactly one
     * entry: the probe's value, which may be null, or its exception.
     */
    private <T> T call(final Callable<T> probe) throws Exception {
        final List<Object> answer = new ArrayList<Object>();
        m_display.syncExec(() -> {
            try {
                answer.add(probe.call());
            } catch (Exception e) {
                answer.add(e);
            }
        });
        // A probe's exception is rethrown on the driver thread; a null value is returned as is and
        // means "not yet" to waitFor.
        if (answer.get(0) instanceof Exception) {
            throw (Exception) answer.get(0);
        }
        @SuppressWarnings("unchecked")
        final T result = (T) answer.get(0);
        return result;
    }

    /**
     * Polls until the probe returns non-null. An exception from the probe ends the wait at once
     * instead of being retried. On timeout the message names the awaited step and the title of the
     * active shell.
     */
    private <T> T waitFor(final String what, final Callable<T> probe) throws Exception {
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            final T result = call(probe);
            if (result != null) {
                return result;
            }
            Thread.sleep(250);
        }
        final String active = call(() -> m_display.getActiveShell() == null ? "" : m_display.getActiveShell().getText());
        throw new IllegalStateException("timed out waiting for the " + what + "; active shell: " + active);
    }

    private static void login(final Shell window, final String password) {
        // Takes the first visible password field in tree order; get() throws if the window shows
        // none.
        find(window, Text.class).stream().filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).findFirst().get().setText(password);
        press(findButton(window, Messages.LoginView_4));
    }

    /** Fills every field the dialog shows with a value its label asks for. */
    private static void fillProfile(final Shell dialog) {
        String label = "";
        for (final Control control : find(dialog, Control.class)) {
            if (control instanceof Label) {
                label = ((Label) control).getText();
            } else if (control instanceof Text) {
                ((Text) control).setText((control.getStyle() & SWT.PASSWORD) != 0 ? PASSWORD
                        : label.startsWith(EFieldsNewProfile.EMAIL.getLabelText()) ? "starttest@example.com"
                        : label.startsWith(EFieldsNewProfile.MANDAT_CENTER.getLabelText()) ? "1" : NAME);
            } else if (control instanceof Combo && ((Combo) control).getItemCount() > 0) {
                ((Combo) control).select(0);
            } else if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
                ((Button) control).setSelection(true);
            }
        }
    }

    private static Shell windowShell() {
        // The first workbench window is the only one the driver looks at.
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
    }

    private static String perspectiveId() {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getPerspective().getId();
    }

    private static void press(final Button button) {
        // Sends a Selection event straight to the button's listeners, without a real mouse click.
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static Button findButton(final Control root, final String text) {
        // Returns null when no visible button has exactly this text.
        return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }

    /**
     * Depth-first: a parent comes before its children, which fillProfile depends on. A control is
     * added only if SWT reports it visible, which includes its ancestors, so hidden subtrees add
     * nothing.
     */
    private static <T extends Control> List<T> find(final Control root, final Class<T> type) {
        final List<T> found = new ArrayList<T>();
        if (type.isInstance(root) && root.isVisible()) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (final Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
