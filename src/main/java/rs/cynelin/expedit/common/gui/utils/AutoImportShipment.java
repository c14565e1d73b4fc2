/*
 * Reads a CIF shipment file in the CP1250 code page, checks its shape and version, and keeps its
 * single data line for later conversion. The constructor runs init at once, which sets the valid
 * flag, the version and the raw data line. createShipment must come after that and reads this
 * state to pick a version 6 or version 10 line processor. It also clears the valid flag when
 * processing fails, so a later call returns null straight away.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.Shipment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.common.types.ECodePage;

/**
 * Auto import - parsira prosledjeni CIF fajl i kreira {@link Shipment}
 * 
 * <ul>
 * <li> CIF fajl validnosti:
 *  <ul>
 *  <li>CIF format verzija 6 i verzija 10 podrzane
 *  <li>broj linija u fajlu je dozvoljen: 1 ili 2 linije
 *  </ul>
 * </ul>
 * 
 * 
 */
public class AutoImportShipment {

    /**
     * Applied to the trimmed, upper-cased header, and it must match the whole line: "version=10;x"
     * becomes "VERSION=10;X" and yields 10, while "VERSION=" with no digits does not match.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("VERSION=(\\d+).*");

    /**
     * @uml.property  name="m_fileValid"
     */
    private boolean m_fileValid = false;

    /**
     * @uml.property  name="m_cifFileInput"
     */
    private final File m_cifFileInput;

    /**
     * @uml.property  name="m_cifVersion"
     */
    private int m_cifVersion = -1;

    /**
     * @uml.property  name="m_rawDataLine"
     */
    private String m_rawDataLine = null;

    /**
     * @uml.property  name="m_shipmentEditorView"
     * @uml.associationEnd  
     */
    private final ShipmentEditorView_AutoImport m_shipmentEditorView;

    public AutoImportShipment(File cifFileInput, ShipmentEditorView_AutoImport shipmentEditorView) {
        m_cifFileInput = cifFileInput;
        m_shipmentEditorView = shipmentEditorView;
        init();
    }

    private void init() {
        try {
            List<String> linesRaw = FileUtils.readLines(getCifFileInput(), ECodePage.CP1250.getCharsetID());
            if(linesRaw == null) {
                setFileValid(false);
                return;
            }
            // Only trimmed, non-blank lines count, so a header, a blank line and a data line make
            // two lines.
            List<String> lines = new ArrayList<>();
            // trim, skip empty lines
            for(String string: linesRaw) {
                String line = string.trim();
                if(line.length() > 0) {
                    lines.add(line);
                }
            }
            // A valid file holds one data line, optionally preceded by one header line; zero
            // lines, or three or more, are rejected.
            if(lines.size() < 1 || lines.size() > 2) {
                setFileValid(false);
                return;
            }
            if(lines.size() == 1) {
                // A lone line is taken as version 6 data without a header, unless it starts with
                // VERSION, since that would be a header with no data.
                if(lines.get(0).trim().toUpperCase().startsWith("VERSION")) {
                    setFileValid(false);
                    return;
                }
                setCifVersion(6);
                setRawDataLine(lines.get(0));
                setFileValid(true);
                return;
            }
            // With two lines the first must be the header, and a header that does not match the
            // pattern yields -1 and is rejected below. A digit run too long for an int makes
            // parseInt throw, and the general catch turns that into an invalid file.
            checkCIFVersion(lines.get(0));
            if(getCifVersion() != 6 && getCifVersion() != 10) {
                setFileValid(false);
                return;
            }
            setRawDataLine(lines.get(1));
            setFileValid(true);
        } catch (IOException e1) {
            setFileValid(false);
            AppUtils.getLogger().logError("Greska u pristupu fajlu: "+e1.getMessage(), true);
        } catch (Exception e1) {
            setFileValid(false);
            AppUtils.getLogger().logException(e1);
        }
    }

    public Shipment createShipment() {
        if(! isFileValid()) {
            return null;
        }
        IAutoImportCIFLineProcessor lineProcessor;
        switch(getCifVersion()) {
        case 6:
            lineProcessor = new AutoImportCIFLineProcessorVersion6(getShipmentEditorView());
            break;
        case 10:
            lineProcessor = new AutoImportCIFLineProcessorVersion10(getShipmentEditorView());
            break;
        // Reached only when the public setters left the valid flag on with a version other than 6
        // or 10.
        default:
            setFileValid(false);
            return null;
        }
        lineProcessor.processEntry(getRawDataLine());
        // A failed check marks the whole file invalid, so this call and any later one return null.
        if(lineProcessor.isShipmentValid()) {
            return lineProcessor.getShipment();
        } else {
            setFileValid(false);
            return null;
        }
    }

    private void checkCIFVersion(String firstLine) {
        Matcher matcher = VERSION_PATTERN.matcher(firstLine.trim().toUpperCase());
        if(matcher.matches()) {
            int version = Integer.parseInt(matcher.group(1));
            setCifVersion(version);
        } else {
            setCifVersion(-1);
        }
    }

    /**
     * @param fileValid  the m_fileValid to set
     * @uml.property  name="m_fileValid"
     */
    public void setFileValid(boolean fileValid) {
        m_fileValid = fileValid;
    }

    /**
     * @return  the m_fileValid
     * @uml.property  name="m_fileValid"
     */
    public boolean isFileValid() {
        return m_fileValid;
    }

    /**
     * @return  the m_cifFileInput
     * @uml.property  name="m_cifFileInput"
     */
    public File getCifFileInput() {
        return m_cifFileInput;
    }

    /**
     * @param rawDataLine  the m_rawDataLine to set
     * @uml.property  name="m_rawDataLine"
     */
    public void setRawDataLine(String rawDataLine) {
        m_rawDataLine = rawDataLine;
    }

    /**
     * @return  the m_rawDataLine
     * @uml.property  name="m_rawDataLine"
     */
    public String getRawDataLine() {
        return m_rawDataLine;
    }

    /**
     * @param cifVersion  the m_cifVersion to set
     * @uml.property  name="m_cifVersion"
     */
    public void setCifVersion(int cifVersion) {
        m_cifVersion = cifVersion;
    }

    /**
     * @return  the m_cifVersion
     * @uml.property  name="m_cifVersion"
     */
    public int getCifVersion() {
        return m_cifVersion;
    }

    /**
     * @return  the m_shipmentEditorView
     * @uml.property  name="m_shipmentEditorView"
     */
    public ShipmentEditorView_AutoImport getShipmentEditorView() {
        return m_shipmentEditorView;
    }
}
