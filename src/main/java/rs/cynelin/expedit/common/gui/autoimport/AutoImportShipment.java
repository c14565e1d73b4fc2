/*
 * Reads one file picked for automatic shipment import and turns it into a Shipment. The
 * constructor reads the import method from the session's user profile. For CIF it reads the file
 * as CP1250 text lines. For PROFILE it finds the shipment import profile whose UID matches the
 * user's setting and reads the file through DataImportUtils. Both paths leave a validity flag and
 * the raw data in fields. createShipment then picks a line processor by method and CIF version and
 * passes it that raw data. A read error or a wrong shape only clears the flag, and createShipment
 * then returns null.
 */
package rs.cynelin.expedit.common.gui.autoimport;

import e10.ImportDataProfile;
import e10.Shipment;
import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.DataImportUtils;
import rs.cynelin.expedit.common.gui.visual.views.EImportProfileType;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EAutoImportShipmentMethod;

public class AutoImportShipment {
	/**
	 * The whole upper-cased first line must match, and the digits after "VERSION=" are captured:
	 * "version=10;x" becomes "VERSION=10;X", which gives group "10".
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("VERSION=(\\d+).*");

	private final File m_fileInput;
	private final ShipmentEditorView_AutoImport m_shipmentEditorView;
	/**
	 * Only a successful CIF or profile read sets this true, so a method other than CIF or PROFILE
	 * leaves it false.
	 */
	private boolean m_fileValid = false;
	private EAutoImportShipmentMethod m_autoImportShipmentMethod;
	private ImportDataProfile m_importDataProfile = null;

	/**
	 * -1 means no recognised version. It becomes 6 for a one-line file, or the number parsed from
	 * a header line.
	 */
	private int m_cifVersion = -1;
	/**
	 * Holds a single trimmed line as a String for CIF, or a String[][] for a profile. It is handed
	 * untyped to the line processor.
	 */
	private Object m_rawData = null;

	public AutoImportShipment(File p_fileInput, ShipmentEditorView_AutoImport p_shipmentEditorView) {
		m_fileInput = p_fileInput;
		m_shipmentEditorView = p_shipmentEditorView;
		init();
	}

	private void init() {
		final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		final UserProfile userProfile = dataProvider.getUserProfile();

		m_autoImportShipmentMethod = EAutoImportShipmentMethod.getValueOfSafely(userProfile.getAutoImportShipmentMethod());

		switch (m_autoImportShipmentMethod) {
			case CIF:
				initProcessorCIF();
				break;
			case PROFILE:
				// The records are iterated from an array copy. The break keeps the first profile
				// that has the shipment type and the configured UID.
				for (final ImportDataProfile profile : dataProvider.getDBHandlerImportProfile().getRecords().toArray(new ImportDataProfile[0])) {
					if (EImportProfileType.getValueOfSafely(profile.getProfileType()) == EImportProfileType.SHIPMENT &&
							profile.getUID() == userProfile.getAutoImportShipmentProfileUID()) {
						setImportDataProfile(profile);
						break;
					}
				}

				// If no profile matched, the file stays invalid and no processor is ever built.
				if (getImportDataProfile() != null) {
					initProcessorProfile();
				} else {
					setFileValid(false);
				}

				break;
			default:
				// ne radi nista
				break;
		}
	}

	private void initProcessorCIF() {
		try {
			final List<String> linesRaw = FileUtils.readLines(getFileInput(), ECodePage.CP1250.getCharsetID());

			if (linesRaw == null) {
				setFileValid(false);
				return;
			}

			final List<String> lines = new ArrayList<String>();

			// Each line is trimmed and blank ones are dropped, so only the count of non-blank
			// lines decides the layout below.
			for (final String rawLine : linesRaw) {
				final String line = rawLine.trim();

				if (line.length() > 0) {
					lines.add(line);
				}
			}

			// 6 ili 10
			if (lines.size() < 1 || lines.size() > 2) {
				// Only one or two non-blank lines are accepted: an optional header plus exactly
				// one data line.
				setFileValid(false);
				return;
			}

			// samo jedan red
			if (lines.size() == 1) {
				// A lone line starting with VERSION is a header with no data after it.
				if (lines.get(0).trim().toUpperCase().startsWith("VERSION")) {
					setFileValid(false);
					return;
				}

				// A single data line with no header is taken as CIF version 6.
				setCifVersion(6);
				setRawData(lines.get(0));
				setFileValid(true);
				return;
			}

			// With two lines the first is the header. "VERSION=10" gives 10, "VERSION=7" gives 7
			// and is rejected, and "ABC" gives -1 and is rejected.
			checkCIFVersion(lines.get(0));

			if (getCifVersion() != 6 && getCifVersion() != 10) {
				setFileValid(false);
				return;
			}

			// The data is always the second line; the header is not passed on.
			setRawData(lines.get(1));
			setFileValid(true);
		} catch (IOException e) {
			setFileValid(false);
			AppUtils.getLogger().logError("[AIS01] Greska u pristupu fajlu: " + e.getMessage(), true);
		} catch (Exception e) {
			setFileValid(false);
			AppUtils.getLogger().logException(e);
		}
	}

	private void initProcessorProfile() {
		try {
			final String[][] fileContent = DataImportUtils.readFileContent(getFileInput().getAbsolutePath(), getImportDataProfile());

			if (fileContent == null) {
				setFileValid(false);
				return;
			}

			// A profile with a header row needs exactly 2 rows (header plus one shipment); without
			// one it needs exactly 1.
			final int numberOfLinesValid = getImportDataProfile().getFirstRowIsHeader() ? 2 : 1;

			if (fileContent.length != numberOfLinesValid) {
				setFileValid(false);
				return;
			}

			setRawData(fileContent);
			setFileValid(true);
		} catch (IOException e) {
			setFileValid(false);
			AppUtils.getLogger().logError("[AIS02] Greska u pristupu fajlu: " + e.getMessage(), true);
		} catch (Exception e) {
			setFileValid(false);
			AppUtils.getLogger().logException(e);
		}
	}

	public Shipment createShipment() {
		if (!isFileValid()) {
			return null;
		}

		IAutoImportLineProcessor lineProcessor;

		// The method was fixed at construction, so it matches the read that filled the raw data.
		switch (m_autoImportShipmentMethod) {
			case CIF:
				switch (getCifVersion()) {
					case 6:
						lineProcessor = new AutoImportProcessorCIFv6(getShipmentEditorView());
						break;
					case 10:
						lineProcessor = new AutoImportProcessorCIFv10(getShipmentEditorView());
						break;
					default:
						setFileValid(false);
						return null;
				}

				break;
			case PROFILE:
				lineProcessor = new AutoImportProcessorImportProfile(getShipmentEditorView(), getImportDataProfile());
				break;
			default:
				setFileValid(false);
				return null;
		}

		// The processor must parse the raw data before its shipment or validity can be read.
		lineProcessor.processEntry(getRawData());

		// Both branches return the processor's shipment, so a caller gets it even when
		// isShipmentValid is false.
		if (lineProcessor.isShipmentValid()) {
			return lineProcessor.getShipment();
		} else {
			return lineProcessor.getShipment();
		}
	}

	private void checkCIFVersion(String p_firstLine) {
		final Matcher matcher = VERSION_PATTERN.matcher(p_firstLine.trim().toUpperCase());

		if (matcher.matches()) {
			// Digits too long for an int make parseInt throw NumberFormatException, which the
			// generic catch in initProcessorCIF turns into an invalid file.
			final int version = Integer.parseInt(matcher.group(1));
			setCifVersion(version);
		} else {
			setCifVersion(-1);
		}
	}

	public void setFileValid(boolean p_fileValid) {
		m_fileValid = p_fileValid;
	}

	public boolean isFileValid() {
		return m_fileValid;
	}

	public File getFileInput() {
		return m_fileInput;
	}

	public void setRawData(Object p_rawData) {
		m_rawData = p_rawData;
	}

	public Object getRawData() {
		return m_rawData;
	}

	public void setCifVersion(int p_cifVersion) {
		m_cifVersion = p_cifVersion;
	}

	public int getCifVersion() {
		return m_cifVersion;
	}

	public ShipmentEditorView_AutoImport getShipmentEditorView() {
		return m_shipmentEditorView;
	}

	public void setImportDataProfile(ImportDataProfile p_importDataProfile) {
		m_importDataProfile = p_importDataProfile;
	}

	public ImportDataProfile getImportDataProfile() {
		return m_importDataProfile;
	}
}
