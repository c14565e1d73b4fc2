/*
 * Checks how the import turns file bytes into rows and rows into shipments, inside a session set
 * up by AbstractSessionTest. Two tests write text and spreadsheet files and read them through
 * DataImportUtils.readFileContent, so the profile's code page and separator and the file's
 * extension decide the rows. One test feeds a hand-filled ImportShipmentEntry to
 * ImportShipmentCreator and counts its errors. The last sends a saved profile through encrypted
 * text and saves the result as a second profile.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import e10.AbstractRecordType;
import e10.ImportDataProfile;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;

import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.utils.DataImportUtils;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;

public class ImportRulesTest extends AbstractSessionTest {

    /**
     * The extension of name picks how the file is read, and the profile supplies the separator and
     * code page.
     */
    private String[][] read(final String name, final byte[] content, final ImportDataProfile profile) throws Exception {
        final File file = m_folder.newFile(name);
        Files.write(file.toPath(), content);
        return DataImportUtils.readFileContent(file.getPath(), profile);
    }

    /** Quoted fields keep separators, line breaks and doubled quotes; the code page and separator come from the profile. */
    @Test
    public void textFilesAreSplitAsTheProfileSays() throws Exception {
        // This class gets no @BeforeClass from ImportShipmentsJobTest, so the registry that
        // readFileContent needs is set up by a direct call.
        ImportShipmentsJobTest.extensionRegistry();
        final ImportDataProfile profile = DataTypesFactory.createImportDataProfile();
        // With the default profile the byte order mark is dropped and quoted fields keep their
        // semicolon and line break. Doubled quotes become one, the empty line gives no row, and
        // short rows are padded to two fields.
        assertArrayEquals(new String[][] { { "a;b", "say \"hi\"" }, { "two\r\nlines", "" }, { "x", "" } },
                read("a.csv", "\uFEFF\"a;b\";\"say \"\"hi\"\"\"\r\n\"two\r\nlines\";\n\nx".getBytes(StandardCharsets.UTF_8), profile));
        profile.setSeparatorChar('\t');
        profile.setCodePage(ECodePage.CP1250.name());
        // The bytes are in windows-1250, so the letters only come back right because the profile's
        // code page is used.
        assertArrayEquals(new String[][] { { "Čačak", "Šid" } }, read("b.txt", "Čačak\tŠid".getBytes(Charset.forName("windows-1250")), profile));
        // A single byte under an extension with no reader gives zero rows rather than an
        // exception.
        assertEquals(0, read("c.pdf", new byte[1], profile).length);

        final File xls = m_folder.newFile("d.xls");
        final WritableWorkbook workbook = Workbook.createWorkbook(xls);
        final WritableSheet sheet = workbook.createSheet("Orders", 0);
        sheet.addCell(new Label(0, 0, "Petar"));
        sheet.addCell(new Number(1, 0, 11000));
        // jxl takes (column, row), so 2.5 sits in the third row and the second row stays empty.
        sheet.addCell(new Number(0, 2, 2.5));
        workbook.write();
        workbook.close();
        // normalizeData drops the empty row, which moves 2.5 to rows[1][0]; the comma swap below
        // accepts either decimal separator.
        final String[][] rows = DataImportUtils.normalizeData(DataImportUtils.readFileContent(xls.getPath(), profile));
        assertArrayEquals(new String[] { "Petar", "11000" }, rows[0]);
        assertEquals(2.5, Double.parseDouble(rows[1][0].replace(',', '.')), 0.0);
    }

    /** A spreadsheet number keeps its value whatever format its cell shows it in. */
    @Test
    public void formattedSpreadsheetNumberKeepsItsValue() throws Exception {
        ImportShipmentsJobTest.extensionRegistry();
        final File xls = m_folder.newFile("e.xls");
        final WritableWorkbook workbook = Workbook.createWorkbook(xls);
        // The cell shows a thousands format, but the text read back must still parse to the stored
        // 1234.5.
        workbook.createSheet("Orders", 0).addCell(new Number(0, 0, 1234.5, new WritableCellFormat(NumberFormats.THOUSANDS_FLOAT)));
        workbook.write();
        workbook.close();
        final String[][] rows = DataImportUtils.readFileContent(xls.getPath(), DataTypesFactory.createImportDataProfile());
        assertEquals(1234.5, Double.parseDouble(rows[0][0].replace(',', '.')), 0.0);
    }

    /** A row without receiver name and parcels, or with an unknown service, is refused; each fault is one error of the row. */
    @Test
    public void faultyRowIsRefusedWithItsErrors() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final ImportShipmentEntry entry = new ImportShipmentEntry();
        entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_ADDRESS, "Knez Mihailova 5");
        entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, "11000");
        entry.setFieldValue(EImportShipmentConnectingField.NUMBER_OF_PACKETS, "0");
        entry.setFieldValue(EImportShipmentConnectingField.SERVICE_CODE, "XYZ");
        final ImportShipmentCreator creator = new ImportShipmentCreator();
        // RECEIVER_NAME is listed without a value, so with parcels "0" and service "XYZ" it gives
        // the three errors; RECEIVER_CITY is not listed.
        creator.fillShipmentTemplate(DataTypesFactory.createShipment(), entry,
                Arrays.<EImportConnectingField>asList(EImportShipmentConnectingField.RECEIVER_NAME, EImportShipmentConnectingField.RECEIVER_ADDRESS,
                        EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, EImportShipmentConnectingField.NUMBER_OF_PACKETS,
                        EImportShipmentConnectingField.SERVICE_CODE), EShipmentImportMethod.REGULAR_IMPORT);
        assertFalse(creator.isShipmentDataValid());
        assertEquals(3, creator.getAllErrorsEntries().size());
        // The city is derived from postal code 11000 even though the row is refused.
        assertEquals("BEOGRAD", creator.getCurrentShipment().getReceiver().getCity());
    }

    /** A profile saved to an .exp file and loaded again, as the profile editor's export and import do it. */
    @Test
    public void exportedProfileIsImportedAsANewProfile() throws Exception {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final AbstractRecordDBHandler<?> handler = m_data.getDBHandlerImportProfile();
        handler.saveRecord(ImportShipmentsJobTest.newProfile());
        // The encrypted XML of a clone of the saved profile is the text the export writes.
        final String file = CipherUtils.encrypt(handler.cloneRecord(m_data.getImportProfiles().get(0), true).xmlText());

        final AbstractRecordType loaded = AbstractRecordType.Factory.parse(CipherUtils.decrypt(file.trim()));
        // Saving a clone of the parsed record adds a new profile instead of replacing the first,
        // hence the count of 2.
        handler.saveRecord(handler.cloneRecord(loaded, true));
        m_data.loadHandlersAll(m_user);
        assertEquals(2, m_data.getImportProfiles().size());
        assertEquals("Shop", m_data.getImportProfiles().get(1).getName());
        // 7 is the length of ImportShipmentsJobTest's COLUMNS, one connection per column.
        assertEquals(7, m_data.getImportProfiles().get(1).sizeOfConnectionArray());
    }
}
