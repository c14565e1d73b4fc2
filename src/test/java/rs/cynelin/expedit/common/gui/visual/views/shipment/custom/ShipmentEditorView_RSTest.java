/*
 * Drives the RS shipment editor on a real SWT shell against the test database and saves through a
 * subclass that repeats the SAVE command's steps. Setup registers the session-variables provider
 * by reflection, sets the customer and default country, and stores a profile with a ten-number
 * tracking series. It then logs in and disables the parcel-shop service; teardown undoes all of
 * it. Each test opens the editor, fills fields through its page-controls map and saves. It then
 * checks the dialog texts gathered by closeDialogs and the shipments reloaded from the database.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.AbstractRecordType;
import e10.Service;
import e10.Shipment;
import e10.TrackingSerie;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.ExpeditSourceProvider;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.SaveRecordHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.BillingOptionsComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractDatabaseTest;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/** The RS shipment editor on a shell, saved the way the SAVE command does it; the customer is set here, not by a licence. */
public class ShipmentEditorView_RSTest extends AbstractDatabaseTest {

    /**
     * Parent of the editor; closeDialogs treats every other visible shell as a dialog to read and
     * close.
     */
    private Shell m_shell;
    /**
     * Set by each test that opens an editor so teardown can dispose it; stays null in a test that
     * opens none.
     */
    private ShipmentEditorView_RS m_editor;
    /**
     * Holds dialog titles and label texts; closeDialogs clears it at the start of each call.
     */
    private final StringBuilder m_dialogs = new StringBuilder();

    /** The steps of the SAVE command once it has found the editor: check, store, tell the editor. */
    private static final class SaveCommand extends SaveRecordHandler {
        /**
         * Returns false without storing anything when editorPreProcessAction rejects the editor,
         * as when a required field is empty. Otherwise it stores the editor's record through the
         * database handler that the data provider picks for that record. The editor is told only
         * when the response is OK.
         */
        boolean save(final AbstractRecordEditorView<?> editor) {
            if (!editorPreProcessAction(editor)) {
                return false;
            }
            final AbstractRecordType record = editor.getRecord();
            final DBResponse response = executeCommand(DataProvider.getInstance().getRecordDBHandler(record), record);
            if (response.isOK()) {
                editorPostProcessAction(editor);
            }
            // The result is the response status, so a failed store also yields false.
            return response.isOK();
        }
    }

    @Before
    public void logIn() throws Exception {
        // the workbench registers the session variables' provider from plugin.xml; here there is no workbench
        final Field provider = ExpeditSourceProvider.class.getDeclaredField("INSTANCE");
        provider.setAccessible(true);
        // An instance already set by an earlier test in the same JVM is kept, not replaced.
        if (provider.get(null) == null) {
            provider.set(null, new ExpeditSourceProvider());
        }
        final SessionDataProvider session = SessionDataProvider.getInstance();
        // logOut resets customer and country to _UNDEFINED so later tests do not inherit them.
        AppConfiguration.getInstance().setCustomer(ECustomer.CITY_EXPRESS_SERBIA);
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode.SERBIA);
        // a profile as the login view makes it; its data make the sender
        m_user = DataTypesFactory.createUserProfile();
        m_user.setName("Shipper Ltd");
        m_user.setAddress("Bulevar 2");
        m_user.setPostalCode("21000");
        m_user.setCity("Novi Sad");
        // This server UID ties the profile to the tracking series saved below.
        m_user.setUniqueServerUID("U-2");
        assertTrue(DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(m_user).isOK());
        // A series of ten numbers for this user;
        // parcelReferencesOfMoreParcelsThanTrackingNumbersLeft depends on that count.
        final TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUID(1);
        serie.setUserUniqueServerUID("U-2");
        serie.setLandNumber(381);
        serie.setServiceCenter(101);
        serie.setBaseCode(5000);
        serie.setNumbersCount(10);
        assertTrue(new DBHandlerTRKSeries().saveRecord(serie).isOK());
        session.setLoggedIn(true, m_user);
        // the parcel-shop service opens the map view of a running workbench: off here
        for (final Service service : DataProvider.getInstance().getServices()) {
            if (EServiceCode.PARCEL_SHOP.name().equals(service.getCode())) {
                service.setEnabled(false);
            }
        }
        // Sized to hold the editor's pages; every other shell the editor opens later is treated by
        // closeDialogs as a dialog.
        m_shell = new Shell(Display.getDefault());
        m_shell.setLayout(new FillLayout());
        m_shell.setSize(1200, 900);
    }

    @After
    public void logOut() {
        // Null when a test failed before opening the editor.
        if (m_editor != null) {
            m_editor.dispose();
        }
        m_shell.dispose();
        // The same profile logs out, so the session is empty for the next test.
        SessionDataProvider.getInstance().setLoggedIn(false, m_user);
        AppConfiguration.getInstance().setCustomer(ECustomer._UNDEFINED);
        AppConfiguration.getInstance().setDefaultCountryCode(ECountryCode._UNDEFINED);
    }

    @Test
    public void refusesAShipmentWithoutReceiverNameAndSavesACompleteOne() throws Exception {
        final ShipmentEditorView_RS editor = m_editor = new ShipmentEditorView_RS();
        final StatusLineManager statusLine = new StatusLineManager();
        // The interface stubs answer only the named methods: the editor gets a status line and,
        // through the site, the test shell.
        final IActionBars bars = stub(IActionBars.class, Map.of("getStatusLineManager", statusLine));
        editor.init(stub(IViewSite.class, Map.of("getShell", m_shell, "getActionBars", bars)));
        editor.createPartControl(m_shell);
        m_shell.open();
        // Delivers the login event a workbench would send, then loads a fresh default record for
        // the logged-in user.
        editor.handleUserLoginEvent();
        editor.loadDefaultRecord(false);

        // Controls keyed by EEditorFieldsShipment constants; each cast matches the widget that
        // field uses.
        final Map<?, Control> fields = editor.getPageControls();
        ((AddressComposite) fields.get(EEditorFieldsShipment.RECEIVER_ADDRESS)).setValues("Knez Mihailova 1", "11000", "Beograd", ECountryCode.SERBIA);
        final SaveCommand save = new SaveCommand();
        // The first save has an address but no receiver name. The pre-check refuses it, the
        // refusal dialog must name the receiver-name field, and no shipment reaches the database.
        assertFalse(save.save(editor));
        final String refusal = closeDialogs();
        assertTrue(refusal, refusal.contains(EEditorFieldsShipment.RECEIVER_NAME.getLabelText()));
        assertEquals(0, reloadShipments().getRecords().size());

        ((Text) fields.get(EEditorFieldsShipment.RECEIVER_NAME)).setText("Receiver Ltd");
        ((BillingOptionsComposite) fields.get(EEditorFieldsShipment.BILLING_OPTION)).setValue(EBillingOption.WEIGHT, 2.5);
        // With a name and a weight of 2.5 under the weight billing option, the same command stores
        // the record; the collected dialog text is the failure message if it does not.
        final boolean saved = save.save(editor);
        assertTrue(closeDialogs(), saved);
        // Reloaded from the database, so the checks see what was stored rather than the editor's
        // record.
        final Shipment stored = reloadShipments().getRecords().get(0);
        assertEquals("Receiver Ltd", stored.getReceiver().getName());
        assertEquals("11000", stored.getReceiver().getPostalCode());
    }

    @Test
    public void aNewShipmentDoesNotTakeTheCodExceptionOfThePreviousOne() throws Exception {
        final ShipmentEditorView_RS editor = openEditor();
        // the COD exception is ticked on one shipment, then a new one is opened and saved
        Button exception = null;
        // Searches the cash-on-delivery service's controls for the button labelled with the
        // allow-exception text; when several match, the last one wins.
        for (final Control control : editor.getServicesManager().getServicesGroupWrapper().getPageControls().get(EServiceCode.CASH_ON_DELIVERY)) {
            if (control instanceof Button && Messages._LBL_ALLOW_EXCEPTION.equals(((Button) control).getText())) {
                exception = (Button) control;
            }
        }
        exception.setSelection(true);
        // Loading the default record is the new-shipment step; the shipment stored afterwards must
        // have the override flag false.
        editor.loadDefaultRecord(false);

        final Map<?, Control> fields = editor.getPageControls();
        ((AddressComposite) fields.get(EEditorFieldsShipment.RECEIVER_ADDRESS)).setValues("Knez Mihailova 1", "11000", "Beograd", ECountryCode.SERBIA);
        ((Text) fields.get(EEditorFieldsShipment.RECEIVER_NAME)).setText("Receiver Ltd");
        ((BillingOptionsComposite) fields.get(EEditorFieldsShipment.BILLING_OPTION)).setValue(EBillingOption.WEIGHT, 2.5);
        assertTrue(closeDialogs(), new SaveCommand().save(editor));
        assertFalse(reloadShipments().getRecords().get(0).getAllowCODOnlyOverride());
    }

    @Test
    public void parcelReferencesOfMoreParcelsThanTrackingNumbersLeft() throws Exception {
        // One reference per parcel is switched on before the editor opens.
        m_user.getWorkspaceConfigurationProfile().setEditorShipmentReference1PerParcel(true);
        final ShipmentEditorView_RS editor = openEditor();
        // ten numbers are left for eleven parcels
        ((SpinnerIntWrapper) editor.getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).setValue(11);
        // Any dialog raised by the shortage is closed; the record must still count eleven parcels.
        closeDialogs();
        assertEquals(11, editor.getRecord(false).getNumberOfCollis());
    }

    /** The editor as the workbench opens it for the logged-in user, with a new shipment. */
    private ShipmentEditorView_RS openEditor() throws Exception {
        final ShipmentEditorView_RS editor = m_editor = new ShipmentEditorView_RS();
        final IActionBars bars = stub(IActionBars.class, Map.of("getStatusLineManager", new StatusLineManager()));
        editor.init(stub(IViewSite.class, Map.of("getShell", m_shell, "getActionBars", bars)));
        editor.createPartControl(m_shell);
        m_shell.open();
        editor.handleUserLoginEvent();
        editor.loadDefaultRecord(false);
        return editor;
    }

    /**
     * Each call builds a new handler and loads this user's shipments from the database, apart from
     * any handler the editor used.
     */
    private DBHandlerShipment reloadShipments() {
        final DBHandlerShipment handler = new DBHandlerShipment(new DBHandlerTRKSeries());
        handler.load(m_user);
        return handler;
    }

    /** Runs the queued UI work; each dialog it opens is read and closed. @return the texts of the dialogs */
    private String closeDialogs() {
        // A timer fires every 100 ms, closes each visible shell other than the test shell, records
        // its title and labels, and reschedules itself. The loop pumps events for one second so
        // queued work and dialogs run. timerExec with -1 then cancels the timer. Modal dialogs
        // opened in that second run their own event loops on the same display, which still fire
        // the timer.
        final Display display = Display.getDefault();
        m_dialogs.setLength(0);
        final Runnable closer = new Runnable() {
            public void run() {
                for (final Shell shell : display.getShells()) {
                    if (shell != m_shell && !shell.isDisposed() && shell.isVisible()) {
                        m_dialogs.append(shell.getText()).append(": ");
                        appendLabels(shell);
                        shell.close();
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closer);
        final long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            // sleep waits for the next event or timer when nothing is pending, so the loop does
            // not spin.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.timerExec(-1, closer);
        return m_dialogs.toString();
    }

    /**
     * Walks the control tree depth-first and appends each Label's text on its own line; other leaf
     * controls add nothing.
     */
    private void appendLabels(final Control control) {
        if (control instanceof Label) {
            m_dialogs.append(((Label) control).getText()).append('\n');
        } else if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                appendLabels(child);
            }
        }
    }

    /**
     * Builds a java.lang.reflect.Proxy for the interface. equals, hashCode and toString go to the
     * answers map itself. Any other method returns the value stored under its name, or null when
     * the name is absent.
     */
    private static <T> T stub(final Class<T> type, final Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(answers, args) : answers.get(method.getName())));
    }
}
