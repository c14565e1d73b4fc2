/*
 * Drives the legacy data import through ImportShipDataView by reflection and, for the Slovak
 * format, through ImportShipProcessor_SK directly. The first test writes a folder in CP1250
 * holding an address file, a shipment file and an unrelated text file. loadContentMap classifies
 * it, and each recognised file is processed as the view would process it. The database must then
 * hold the customer, and the history search must find one shipment with its packets, flags, import
 * method and weight. The Slovak tests cover the header line, the refusal of duplicate addresses
 * and of addresses with an unknown postal code, and a new shipment starting at a first-packet
 * line.
 */
package rs.cynelin.expedit.common.gui.visual.views.importShip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import e10.Shipment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;

/** A legacy data folder is classified and processed by the import view: addresses to the book, printed shipments to the history. */
public class ImportShipJobTest extends AbstractJobTest {

    /**
     * A shipment line with three slots, filled per line below: a code, a number and a final field.
     * Every other value is fixed and shared by the three lines.
     */
    private static final String SHIPMENT = "6881100000001011;%s;Primalac Čačak;Marko;Kralja Petra 3;Beograd;11000;011222333;;Knjige;%d;2;0;R-7;"
            + "2,5;0;0;1;0;0;Pošiljalac;123;01.03.2024;%s";

    @Test
    public void folderOfAddressesAndShipmentsIsImported() throws Exception {
        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final File folder = m_folder.newFolder("ship");
        // The files are encoded in CP1250, and the names with Š and Č are checked after the
        // import, so the import must decode that code page.
        Files.write(new File(folder, "adrese.txt").toPath(), "ID:1;Kupac Šabac;Ana;Glavna 1;Beograd;11000;RS\r\n".getBytes("CP1250"));
        // The first two lines carry numbers 1 and 2 and end with the same final field. The third
        // line ends differently and is not found by the history search below.
        Files.write(new File(folder, "posiljke.txt").toPath(), String.join("\r\n", String.format(SHIPMENT, "6881100000001011", 1, "1"),
                String.format(SHIPMENT, "6881100000002029", 2, "1"), String.format(SHIPMENT, "6881100000003037", 1, "0")).getBytes("CP1250"));
        // A text file with no known layout, which the classification must leave out.
        Files.write(new File(folder, "readme.txt").toPath(), "notes".getBytes("CP1250"));
        final Shell shell = new Shell(Display.getDefault());
        try {
            final ImportShipDataView view = new ImportShipDataView();
            view.createPartControl(shell);
            // Called through the reflection helper. It fills m_folderContentMap with each
            // recognised file and its type.
            call(view, "loadContentMap", new Class<?>[] { String.class }, folder.getPath());
            final Map<File, EImportShipFileType> files = field(view, "m_folderContentMap");
            // Two entries, because the readme file is not classified.
            assertEquals(2, files.size());
            assertEquals(EImportShipFileType.FILETYPE_ADDRESS, files.get(new File(folder, "adrese.txt")));
            for (final Map.Entry<File, EImportShipFileType> file : files.entrySet()) {
                final Field current = ImportShipDataView.class.getDeclaredField("m_currentFileName");
                current.set(view, file.getKey().getName());
                // Each file gets its own progress bar in the shell, and processFile must return
                // true for both.
                assertTrue((Boolean) call(view, "processFile", new Class<?>[] { ProgressBar.class, File.class, EImportShipFileType.class },
                        new ProgressBar(shell, SWT.NONE), file.getKey(), file.getValue()));
            }
            final Table log = field(view, "m_logView");
            // The next-to-last log row is read, not the last; getText(4) is its fifth column.
            assertEquals(Messages.ImportShipDataView_43, log.getItem(log.getItemCount() - 2).getText(4));
        } finally {
            shell.dispose();
        }
        // After the shell is disposed, the results are read from m_data and from the database that
        // the import changed.
        assertEquals("Kupac Šabac", m_data.getCustomers().get(0).getName());
        // The null arguments are passed as they stand. The results hold one shipment, built from
        // the first two lines.
        assertTrue(m_data.getDBHandlerShipment().executeSearch(m_user.getUID(), null, null, null).isOK());
        assertEquals(1, m_data.getDBHandlerShipment().getSearchResults().size());
        final Shipment shipment = m_data.getDBHandlerShipment().getSearchResults().get(0);
        assertEquals("Primalac Čačak", shipment.getReceiver().getName());
        // The two packets come from the two lines that share a final field.
        assertEquals(2, shipment.getPacketsArray().length);
        assertEquals("00000020", shipment.getPacketsArray(1).getTrackingCodeBase());
        assertTrue(shipment.getImported() && shipment.getPrinted() && shipment.getExpedited());
        assertEquals(EShipmentImportMethod.CITYSHIP_APP.getNumValue(), shipment.getImportMethod());
        assertEquals(2.5, shipment.getTotalWeight(), 0.001);
    }

    /** SK: the first line is a header; an address of the home country needs a known postal code and may not be there twice. */
    @Test
    public void slovakAddressesNeedAKnownPostalCodeAndComeOnce() throws Exception {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final ImportShipProcessor_SK processor = new ImportShipProcessor_SK();
        final File file = m_folder.newFile("adresy.txt");
        // A header line, then one address line in the same seven-field layout used below.
        Files.write(file.toPath(), "ID;Meno;Kontakt;Adresa\r\nID1;Firma;Ján;Hlavná 1;Bratislava;81101;SK".getBytes("CP1250"));
        // The file type is worked out first, and it decides whether the first line counts as a
        // header.
        assertTrue(processor.firstLineIsHeader(processor.getFileType(file)));
        assertEquals(EImportShipFileType.FILETYPE_ADDRESS, processor.getFileType(file));
        // Saving the parsed address puts it in the customer handler, so parsing the same line
        // again is refused as a duplicate.
        assertTrue(m_data.getDBHandlerCustomer().saveRecord(processor.parseCustomerLine("ID1;Firma;Ján;Hlavná 1;Bratislava;81101;SK")).isOK());
        assertRefused(processor, "ID1;Firma;Ján;Hlavná 1;Bratislava;81101;SK", Messages.ImportShipDataView_35);
        // Same layout with a new ID and a postal code that the check refuses.
        assertRefused(processor, "ID2;Iná firma;Eva;Dlhá 2;Bratislava;99999;SK", Messages.ImportShipDataView_38);
    }

    /** SK: the line of a shipment's first packet starts a new shipment, even after an incomplete one. */
    @Test
    public void slovakFirstPacketStartsANewShipment() throws Exception {
        setCustomer(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final ImportShipProcessor_SK processor = new ImportShipProcessor_SK();
        final String line = "01.03.2024;%s;%s;Ján;Hlavná 1;;;;Bratislava;81101;SK;Knihy;1/2;0;R-1;2;0";
        // The template has two slots, the code and the receiver name; the rest is shared by both
        // lines.
        final Shipment first = processor.parseShipmentLine(String.format(line, "7031100000001011", "Firma"), null);
        // The first shipment is passed as the previous one, yet the second line still starts a
        // fresh shipment with its own receiver and one packet.
        final Shipment second = processor.parseShipmentLine(String.format(line, "7031100000002029", "Iná firma"), first);
        assertEquals("Iná firma", second.getReceiver().getName());
        assertEquals(1, second.getPacketsArray().length);
    }

    /**
     * Passes only if parseCustomerLine throws an ExpeditException whose message starts with the
     * expected text up to its first %. The expected message must contain a %, or substring throws.
     * A normal return is reported as an AssertionError naming the line.
     */
    private static void assertRefused(final IImportShipProcessor processor, final String line, final String message) {
        try {
            processor.parseCustomerLine(line);
        } catch (final ExpeditException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message.substring(0, message.indexOf('%'))));
            return;
        }
        throw new AssertionError("accepted: " + line);
    }

    /**
     * Looks the method up on ImportShipDataView by name and parameter types, makes it accessible
     * and invokes it. An exception thrown inside arrives wrapped in InvocationTargetException.
     */
    private static Object call(final Object target, final String name, final Class<?>[] types, final Object... args) throws Exception {
        final Method method = ImportShipDataView.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * Reads a declared field of ImportShipDataView after making it accessible. The unchecked cast
     * takes the type the caller assigns to, so a wrong type fails only at that assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(final Object target, final String name) throws Exception {
        final Field field = ImportShipDataView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }
}
