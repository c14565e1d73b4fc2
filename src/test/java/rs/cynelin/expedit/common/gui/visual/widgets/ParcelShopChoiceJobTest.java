package rs.cynelin.expedit.common.gui.visual.widgets;

import static org.junit.Assert.assertEquals;

import e10.AlternateAddress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;
import stubs.StandIns;

/** C31 (RS): the parcel shops near the receiver's address come from the finder (stand-in, via the proxy); the chosen one is the field's value. */
public class ParcelShopChoiceJobTest extends AbstractJobTest {

    @Test
    public void nearestShopIsFoundAndChosen() throws Exception {
        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final StandIns standIns = startStandIns(m_folder.newFolder("store"));
        BoxServicesSessionManager.getInstance().importRecords(new BoxServiceAddressRecord[] {
            new BoxServiceAddressRecord("PS-BG-02", "Market Vracar", "Njegoseva 30", "11000", null, "Beograd", ECountryCode.SERBIA, "44.8040", "20.4760", null),
            new BoxServiceAddressRecord("PS-BG-01", "Trafika Centar", "Knez Mihailova 12", "11000", null, "Beograd", ECountryCode.SERBIA, "44.8160", "20.4580", null) },
            new IBoxServiceSourceDescriptor() {
                public EServiceCode getServiceCode() { return EServiceCode.PARCEL_SHOP; }
                public ECountryCode getDestinationCountryCode() { return ECountryCode.SERBIA; }
            }, true);
        final Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        try {
            final AddressBoxRemoteDelyServicesComposite field = new AddressBoxRemoteDelyServicesComposite(shell, EServiceCode.PARCEL_SHOP, null, true);
            final AlternateAddress receiver = AlternateAddress.Factory.newInstance();
            receiver.setAddress("Knez Mihailova 5");
            receiver.setPostalCode("11000");
            receiver.setCity("Beograd");
            field.searchBy(receiver);
            final Table found = find(shell, Table.class);
            assertEquals(2, found.getItemCount());
            found.setSelection(0);
            found.notifyListeners(SWT.DefaultSelection, null);
            assertEquals("PS-BG-01", field.getAddress().getCode());
        } finally {
            shell.dispose();
            standIns.stop();
        }
    }
}
