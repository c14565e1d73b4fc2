/*
 * Holds the effective print settings and turns them into an XSL stylesheet of variables. The
 * constructor seeds every option with its default. If print.properties exists in the install
 * location's data area, it replaces each default with the file's value; otherwise it tries to
 * write a default file. getXSLFormattedTemplate emits the current values. writeToFile writes a
 * commented properties file, only for client installs configured for CITY_EXPRESS_SERBIA.
 */
package rs.cynelin.expedit.common.gui.print;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.datamodel.ExpeditPropertiesConfiguration;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class PrintConfiguration {

	/**
	 * Resolved inside the data area of the platform install location, both when reading and when
	 * writing.
	 */
	private static final String PRINT_CONFIG_PROPERTIES = "print.properties";
	
	/**
	 * A TreeMap with enum keys orders entries by declaration order, so the stylesheet and the
	 * written file list options in the enum's order.
	 */
	private final Map<EPrintConfigurationOption, String> m_valuesMap = new TreeMap<EPrintConfigurationOption, String>();
	
	public PrintConfiguration() {
		try {
			// When either guard fails the map stays empty, so the generated stylesheet declares no
			// variables at all.
			if (!Platform.isRunning()) {
				AppUtils.getLogger().logError("Expedit: Platform not running!", true); //$NON-NLS-1$
				return;
			}

			if (!AppUtils.isClient()) {
				AppUtils.getLogger().logError("PrintConfiguration: Non-Client usage!", true); //$NON-NLS-1$
				return;
			}
			
			// Defaults go in first, so any option absent from the file, or a failure later in the
			// constructor, still leaves a value.
			for (EPrintConfigurationOption option : EPrintConfigurationOption.values()) {
				m_valuesMap.put(option, option.getDefaultValue());
			}
			
			Location configLocation = Platform.getInstallLocation();
			if (configLocation != null) {
				URL propertiesLocation = configLocation.getDataArea(PRINT_CONFIG_PROPERTIES);
				URI propertiesURI = FileUtils.toURI(propertiesLocation);
				File propertiesFile = new File(propertiesURI);
				if (propertiesFile.exists()) {
					AppUtils.getLogger().
							logInfo(String.format("%s: %s", Messages.AppConfiguration_0, PRINT_CONFIG_PROPERTIES), true); 
					// Read properties file.
					final ExpeditPropertiesConfiguration propertiesConfiguration = new ExpeditPropertiesConfiguration();
					propertiesConfiguration.load(propertiesLocation);
					for (EPrintConfigurationOption option : EPrintConfigurationOption.values()) {
						// Keys are the enum constant names. For example, a line
						// STICKER_FLD_DELY_REMARK_FONT_SIZE=2.35mm replaces the 2mm default, while
						// a missing key keeps the default.
						String value = propertiesConfiguration.getString(option.name(), option.getDefaultValue());
						m_valuesMap.put(option, value);
					}
				} else {
					// Passing false never overwrites, and the call writes nothing unless the
					// workspace is configured for CITY_EXPRESS_SERBIA.
					writeToFile(false);
				}
			}
				
		} catch (Exception x) {
			// Any failure is only logged, leaving whatever values were set up to that point.
			AppUtils.getLogger().logError(x.getMessage());
		}
	}

	public String getXSLFormattedTemplate() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
		sb.append("<xsl:stylesheet version=\"1.1\""); //$NON-NLS-1$
		sb.append(" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""); //$NON-NLS-1$
		sb.append(" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\""); //$NON-NLS-1$
		sb.append(" xmlns:java=\"java\""); //$NON-NLS-1$
		sb.append(" exclude-result-prefixes=\"fo\" >"); //$NON-NLS-1$
		sb.append("<xsl:output method=\"xml\" version=\"1.0\" omit-xml-declaration=\"no\" indent=\"no\" />"); //$NON-NLS-1$
		
		// Each option becomes one variable; with defaults this gives <xsl:variable
		// name="stickerFldDelyRemarkFontSize">2mm</xsl:variable>, with the value inserted as plain
		// text.
		for (EPrintConfigurationOption key : m_valuesMap.keySet()) {
			sb.append(String.format("<xsl:variable name=\"%s\">%s</xsl:variable>", //$NON-NLS-1$
					key.getXslVariableName(), m_valuesMap.get(key)));
		} 
		
		sb.append("</xsl:stylesheet>");	 //$NON-NLS-1$
			
		return sb.toString();
	}
	
	/**
	 * With overwriteIfExists false an existing file is left alone, so user edits survive; true
	 * rewrites it from the current map values.
	 */
	public void writeToFile(boolean overwriteIfExists) {
		try {
			if (!Platform.isRunning()) {
				return;
			}
			
			if (!AppUtils.isClient()) {
				return;
			}
		
			if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
				return;
			}
			
			Location configLocation = Platform.getInstallLocation();
			if (configLocation == null) {
				return;
			}
		
			URL propertiesLocation = configLocation.getDataArea(PRINT_CONFIG_PROPERTIES);
			URI propertiesURI = FileUtils.toURI(propertiesLocation);
			File file = new File(propertiesURI);
			if (!file.exists() || overwriteIfExists) {
				
				List<String> strings = new ArrayList<String>();
				strings.add("#");  //$NON-NLS-1$
				strings.add("# EXPEDIT OPCIJE ZA STAMPU");  //$NON-NLS-1$
				strings.add("#");  //$NON-NLS-1$
				strings.add("# Ovaj fajl definise parametre koji uticu na izgled stampanih dokumenata u Expeditu.");  //$NON-NLS-1$
				strings.add("# Mozete podesavati vrednosti parametara po zelji.");  //$NON-NLS-1$
				strings.add("# Nije potrebno restartovati Expedit posle svake izmene ovog fajla, dovoljno je snimiti fajl.");  //$NON-NLS-1$
				strings.add("#");  //$NON-NLS-1$
				strings.add("# VAZNO:");  //$NON-NLS-1$
				strings.add("# Greske u ovom fajlu mogu da onemoguce pravilno stampanje dokumenata.");  //$NON-NLS-1$
				strings.add("# Ukoliko niste u mogucnosti da ispravite gresku, obrisite ovaj fajl.");  //$NON-NLS-1$
				strings.add("# Expedit ce automatski kreirati novi fajl sa podrazumevanim vrednostima.");  //$NON-NLS-1$
				
				for (EPrintConfigurationOption key : m_valuesMap.keySet()) {
					strings.add("");  //$NON-NLS-1$
					strings.add("");  //$NON-NLS-1$
					strings.add("# --------------------------------------------------------");  //$NON-NLS-1$
					strings.add(String.format("# %s", key.getComment()));  //$NON-NLS-1$
					strings.add(String.format("# dozvoljene vrednosti (primer): %s", key.getExamples()));  //$NON-NLS-1$
					strings.add("");  //$NON-NLS-1$
					// Each block ends with a KEY=value line in the same form the constructor reads
					// back.
					strings.add(String.format("%s=%s", key.name(), m_valuesMap.get(key)));  //$NON-NLS-1$
					strings.add("# --------------------------------------------------------");  //$NON-NLS-1$
				}	

				// Commons IO writes one line per list entry with the platform line separator,
				// creating the file if needed.
				org.apache.commons.io.FileUtils.writeLines(file, strings);
			}		
			
		} catch (Exception x) {
			AppUtils.getLogger().logError(x.getMessage());
		}
	}
}
