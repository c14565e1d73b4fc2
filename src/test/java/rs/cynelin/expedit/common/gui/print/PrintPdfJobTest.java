/*
 * Saves one shipment, lets ParcelManager create its parcels, and renders the stored shipment
 * through two XSL templates: the A4 sticker and the report. PrintJobManager.createPDF does the
 * rendering. pdfText reads each PDF back with the external pdftotext tool, which must be on the
 * PATH. Both texts must contain the receiver's name and the parcel's full tracking code.
 */
package rs.cynelin.expedit.common.gui.print;

import static org.junit.Assert.assertTrue;

import e10.Shipment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.ParcelManager;
import rs.cynelin.expedit.common.gui.print.fop.FOConfiguration;
import rs.cynelin.expedit.common.gui.types.EPrintableType;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;

/** A saved shipment's label and day report rendered to PDF carry the receiver and the tracking code. */
public class PrintPdfJobTest extends AbstractJobTest {

    /** @return the text of a PDF file, read by pdftotext */
    public static String pdfText(final File pdf) throws Exception {
        // The "-" argument makes pdftotext write to standard output; with stderr merged in, an
        // error from the tool ends up in the returned text and so in the assertion message.
        final Process process = new ProcessBuilder("pdftotext", pdf.getPath(), "-").redirectErrorStream(true).start();
        final String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is read to the end before waitFor, so the tool cannot stall on a full pipe;
        // its exit code is not checked.
        process.waitFor();
        return text;
    }

    @Test
    public void labelAndReportOfSavedShipmentNameReceiverAndTrackingCode() throws Exception {
        setCustomer(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        // A tracking series is saved first so that createParcels has codes to hand out.
        saveTrackingSerie(4200, 5);
        final Shipment saved = saveShipment("Milena Receiver", 1, "");
        assertTrue(new ParcelManager().createParcels(List.of(saved)).isOK());
        // The shipment is queried again by UID, so the parcel and its tracking code come from what
        // is stored.
        final List<Shipment> shipments = m_data.getDBHandlerShipment().query("SELECT * FROM Shipment WHERE UID = ?", Integer.valueOf(saved.getUID()));
        final String code = shipments.get(0).getPacketsArray(0).getTrackingCodeComplete();

        // The sticker path is a format string; the A4 template name fills it.
        final String label = String.format(EPrintableType.STICKER.getXslTemplatePath(), StickerTemplateDescriptor.getInstance().getTemplateName(EPrintStickersFormat.A4));
        for (final String template : new String[] { label, EPrintableType.REPORT.getXslTemplatePath() }) {
            final File pdf = m_folder.newFile();
            assertTrue(PrintJobManager.createPDF(null, shipments, template, pdf, new FOConfiguration()));
            final String text = pdfText(pdf);
            assertTrue(template + ": " + text, text.contains("Milena Receiver") && text.contains(code));
        }
    }
}
