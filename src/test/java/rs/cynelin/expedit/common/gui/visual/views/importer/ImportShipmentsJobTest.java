/*
 * Runs a CSV file through the steps of the shipment import inside a session from AbstractJobTest.
 * newProfile builds a profile whose connections map column index i to COLUMNS[i]. readEntries
 * turns those connections into ImportDataConnectionEntry objects, reads and normalizes the file,
 * and copies each connected row into an ImportShipmentEntry. The tests pass each entry to an
 * ImportShipmentCreator, save only the shipments it accepts and check the reloaded store.
 * extensionRegistry must run before any file is read, which is why ImportRulesTest calls it too.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;
import e10.Shipment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.types.ImportDataConnectionEntry;
import rs.cynelin.expedit.common.gui.utils.DataImportUtils;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.EImportProfileType;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

/** A CSV file is read with the user's import profile, its rows become shipments, a row with errors stays out. */
public class ImportShipmentsJobTest extends AbstractJobTest {

    /**
     * The order is the CSV's column order: the field at index i is read from column i.
     */
    private static final EImportShipmentConnectingField[] COLUMNS = { EImportShipmentConnectingField.RECEIVER_NAME,
            EImportShipmentConnectingField.RECEIVER_ADDRESS, EImportShipmentConnectingField.RECEIVER_POSTAL_CODE,
            EImportShipmentConnectingField.RECEIVER_CITY, EImportShipmentConnectingField.NUMBER_OF_PACKETS,
            EImportShipmentConnectingField.CASH_ON_DELIVERY_VALUE, EImportShipmentConnectingField.MERCHANDISE_DESCRIPTION };

    /** Outside the OSGi framework the extension registry that DataImportUtils asks for formats is an empty one. */
    @BeforeClass
    public static void extensionRegistry() throws Exception {
        // A registry is created only when none is set, so repeated calls from several test classes
        // reuse the first one.
        if (Platform.getExtensionRegistry() == null) {
            final Object token = new Object();
            final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
            // From here on, registry lookups through RegistryFactory get this registry; the same
            // token object is passed as both tokens.
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
        }
    }

    /** The profile as the profile editor saves it: one connection per column, by the column's index. */
    static ImportDataProfile newProfile() {
        final ImportDataProfile profile = DataTypesFactory.createImportDataProfile();
        profile.setName("Shop");
        profile.setProfileType(EImportProfileType.SHIPMENT.getEnumName());
        final List<ImportDataProfileConnection> connections = new ArrayList<ImportDataProfileConnection>();
        for (int i = 0; i < COLUMNS.length; i++) {
            // Each connection ties column index i, written as a string, to COLUMNS[i] through the
            // field's enum name.
            connections.add(DataTypesFactory.createImportDataProfileConnection(0, COLUMNS[i].getLabelText(), Integer.toString(i),
                    COLUMNS[i].getEnumName(), false, "", i + 1));
        }
        profile.setConnectionArray(connections.toArray(new ImportDataProfileConnection[0]));
        return profile;
    }

    /** What the import makes of the file's rows with the profile's connections: one entry per data row. */
    static List<ImportShipmentEntry> readEntries(final File file, final ImportDataProfile profile, final List<EImportConnectingField> fields)
            throws Exception {
        final List<ImportDataConnectionEntry> connections = new ArrayList<ImportDataConnectionEntry>();
        for (final ImportDataProfileConnection connection : profile.getConnectionArray()) {
            // parseInt throws NumberFormatException unless the external field ID is a number, as
            // newProfile's indexes are; the Expedit field ID is turned back into an
            // EImportShipmentConnectingField.
            connections.add(new ImportDataConnectionEntry(connection.getExternalFieldTitle(), Integer.parseInt(connection.getExternalFieldID()),
                    EImportShipmentConnectingField.getValueOfSafely(connection.getExpeditFieldID()), connection.getVirtualColumn(),
                    connection.getVirtualColumnValue()));
        }
        // Reading and normalizing come first, so getConnectedDataList gets the cleaned rows that
        // ImportRulesTest checks. The header line yields no entry, as the two results in
        // csvRowsBecomeShipments show.
        final String[][] data = DataImportUtils.normalizeData(DataImportUtils.readFileContent(file.getPath(), profile));
        final List<ImportShipmentEntry> entries = new ArrayList<ImportShipmentEntry>();
        for (final Map<EImportConnectingField, String> row : new ImportDataUtils(profile, connections).getConnectedDataList(data, fields)) {
            final ImportShipmentEntry entry = new ImportShipmentEntry();
            // Each connected field's value goes into the entry under that field's key.
            row.forEach(entry::setFieldValue);
            entries.add(entry);
        }
        return entries;
    }

    @Test
    public void csvRowsBecomeShipments() throws Exception {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        assertTrue(m_data.getDBHandlerImportProfile().saveRecord(newProfile()).isOK());
        final ImportDataProfile profile = m_data.getCurrentImportDataProfile();
        final File file = m_folder.newFile("orders.csv");
        // Row one quotes a name that contains the separator and writes the amount with a decimal
        // comma. Row two, with postal code 99999 and empty amount and goods, is expected to be
        // refused.
        Files.write(file.toPath(), ("Name;Street;Zip;Town;Parcels;COD;Goods\n"
                + "\"Petrovic; Jovan\";Knez Mihailova 5;11000;Beograd;2;1500,50;Knjige\n"
                + "Marko;Glavna 1;99999;Nigde;1;;\n").getBytes(StandardCharsets.UTF_8));

        final List<EImportConnectingField> fields = Arrays.<EImportConnectingField>asList(COLUMNS);
        final ImportShipmentCreator creator = new ImportShipmentCreator();
        final List<Boolean> valid = new ArrayList<Boolean>();
        for (final ImportShipmentEntry entry : readEntries(file, profile, fields)) {
            creator.fillShipmentTemplate(DataTypesFactory.createShipment(), entry, fields, EShipmentImportMethod.REGULAR_IMPORT);
            valid.add(creator.isShipmentDataValid());
            // Only accepted shipments are saved, so the first stored shipment is row one.
            if (creator.isShipmentDataValid()) {
                assertTrue(m_data.getDBHandlerShipment().saveRecord(creator.getCurrentShipment()).isOK());
            }
        }
        assertEquals(Arrays.asList(true, false), valid);
        assertEquals(1, creator.getAllErrorsEntries().size());
        assertEquals("[Knjige]", creator.getCurrentShipmentMerchandiseDesc().toString());

        m_data.loadHandlersAll(m_user);
        final Shipment shipment = m_data.getShipments().get(0);
        assertEquals("Petrovic; Jovan", shipment.getReceiver().getName());
        assertEquals("BEOGRAD", shipment.getReceiver().getCity());
        assertEquals(2, shipment.getNumberOfCollis());
        // "1500,50" is read as 1500.5, and the amount brings the cash-on-delivery service along
        // with payment by sender.
        assertEquals(1500.5, shipment.getCashOnDeliveryValue(), 0.001);
        assertTrue(ShipmentUtils.isServiceSelected(shipment, EServiceCode.CASH_ON_DELIVERY));
        assertTrue(ShipmentUtils.isServiceSelected(shipment, EServiceCode.PAYMENT_BY_SENDER));
        assertTrue(shipment.getImported());
        assertFalse(shipment.getPrinted());
    }

    /** A shipment made by the import has the profile's sender, as a new shipment in the editor has. */
    @Test
    public void importedShipmentHasTheProfileSender() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final ImportShipmentCreator creator = new ImportShipmentCreator();
        // An empty entry is enough, since the shipper comes from the session's user and not from
        // the entry.
        creator.createShipment(new ImportShipmentEntry(), Arrays.<EImportConnectingField>asList(COLUMNS), EShipmentImportMethod.REGULAR_IMPORT);
        assertEquals(m_user.getName(), creator.getCurrentShipment().getShipper().getName());
    }
}
