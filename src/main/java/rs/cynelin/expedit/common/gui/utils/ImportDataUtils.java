/*
 * Maps rows of imported tabular data onto application fields through a list of connection entries,
 * and recognizes service-code text from an import. getConnectedDataList first scans the
 * connections of the requested fields to find the highest external column any of them reads. It
 * warns and returns null if the data is too narrow for that column; otherwise it builds one
 * field-to-value map per data row. The service-code list depends on the workspace configuration,
 * and classifyServiceCode matches input text against that list.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.ImportDataProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ImportDataConnectionEntry;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportServiceCode;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ImportDataUtils {
	
	private final ImportDataProfile m_importDataProfile;
	private final List<ImportDataConnectionEntry> m_connectionsList;
	
	public ImportDataUtils(ImportDataProfile importDataProfile, List<ImportDataConnectionEntry> connectionsList) {
		m_importDataProfile = importDataProfile;
		m_connectionsList = connectionsList;
	}
	
	/**
	 * Returns an empty list for null or empty data and null when columns are missing; otherwise
	 * each row yields one map, keyed only by fields that have a connection entry. Example: a field
	 * connected to ordinal 4 needs 5 columns, so a first row of width 4 fails the 4 <= 4 check and
	 * the warning reports 4 found and 5 required.
	 */
	public List<Map<EImportConnectingField, String>> getConnectedDataList(
			String[][] normalizedData, List<EImportConnectingField> connectedFieldsList) {
		
		List<Map<EImportConnectingField, String>> result=new ArrayList<>();
		if( normalizedData == null || normalizedData.length<=0 ) return result;
		
		// Starting at -1 lets any connected ordinal, including 0, win the first comparison; the
		// matching label text is kept for the warning message.
		String maxFldConnection = "";
		int maxFldIndex = -1;
		for(EImportConnectingField expeditField : connectedFieldsList) {
			// only the first non-virtual connection of each field is considered
			for(ImportDataConnectionEntry fieldEntry : getConnectionsList()) {
				if(!expeditField.equals(fieldEntry.getExpeditFieldID())) continue;
				if(fieldEntry.isVirtual()) continue;
				
				int externalOrdinal = fieldEntry.getExternalFieldOrdinal();
				if( maxFldIndex < fieldEntry.getExternalFieldOrdinal() ) {
					String connection = String.format(Messages.ImportProfileEditorView_22, externalOrdinal + 1, fieldEntry.getExternalFieldTitle());
					maxFldConnection = String.format("%s -> %s", expeditField.getLabelText(), connection); //$NON-NLS-1$
					maxFldIndex = externalOrdinal;
				}
				break;
			}
		}
		
		// Only the first row's width is checked; later rows are indexed with the same ordinals
		// without a per-row check.
		if(normalizedData[0].length <= maxFldIndex) {
			String msg = String.format(Messages.PreviewTableComposite_4, normalizedData[0].length, maxFldIndex + 1, maxFldConnection);
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.ImportDataEditorView_29, msg);
			return null;
		}
		
		// A header row is skipped by starting at index 1, so the result has one map fewer than the
		// data has rows.
		for(int i=getImportDataProfile().getFirstRowIsHeader() ? 1 : 0; i<normalizedData.length; i++) {
			Map<EImportConnectingField, String> connectedData = new HashMap<>();
			result.add(connectedData);
			for(EImportConnectingField expeditField : connectedFieldsList) {
				// only the first connection of each field is used
				for(ImportDataConnectionEntry fieldEntry : getConnectionsList()) {
					if(!expeditField.equals(fieldEntry.getExpeditFieldID())) continue;
					
					// Virtual entries supply a fixed value instead of reading a column, which is
					// why the width check above ignores them.
					if(fieldEntry.isVirtual()) {
						connectedData.put(expeditField, fieldEntry.getVirtualValue());
					} else {
						connectedData.put(expeditField, normalizedData[i][fieldEntry.getExternalFieldOrdinal()]);
					}
					break;
				}
			}
		}
		
		return result;
	}

	public ImportDataProfile getImportDataProfile() {
		return m_importDataProfile;
	}

	public List<ImportDataConnectionEntry> getConnectionsList() {
		return m_connectionsList;
	}
	
	
	
	
	
	
	/**
	 * A new list is built on each call. Under the B2C_PARTNER_SERBIA configuration the import
	 * values are the fixed texts 19, 13 and DD; otherwise each code's own integer value is used as
	 * text, and UNTIL_2100 replaces the delivery-datetime code.
	 */
	public static List<ImportServiceCode> getImportServiceCodes() {
		List<ImportServiceCode> codes=new ArrayList<>();
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
			codes.add(new ImportServiceCode(EServiceCode.STANDARD, Integer.toString(19)));
			codes.add(new ImportServiceCode(EServiceCode.UNTIL_1300, Integer.toString(13)));
			codes.add(new ImportServiceCode(EServiceCode.EX_DEFINED_DELIVERY_DATETIME, "DD")); //$NON-NLS-1$
		} else {
			codes.add(new ImportServiceCode(EServiceCode.STANDARD, Integer.toString(EServiceCode.STANDARD.getIntegerValue())));
			codes.add(new ImportServiceCode(EServiceCode.UNTIL_1300, Integer.toString(EServiceCode.UNTIL_1300.getIntegerValue())));
			codes.add(new ImportServiceCode(EServiceCode.UNTIL_2100, Integer.toString(EServiceCode.UNTIL_2100.getIntegerValue())));
		}
		return codes;
	}

	/**
	 * Null or blank input gives null. Each code is tried in list order against its import value,
	 * enum name, short code and label, ignoring case, and the first match wins; for example " 13 "
	 * trims to "13" and, under the partner configuration, returns the UNTIL_1300 entry.
	 */
	public static ImportServiceCode classifyServiceCode(String text) {
		if(text == null) return null;
		String value = text.trim();
		if(value.length()==0) return null;
		
		for(ImportServiceCode importCode : getImportServiceCodes()) {
			if(importCode.getImportValue().equalsIgnoreCase(value)) return importCode;
			if(importCode.getServiceCode().name().equalsIgnoreCase(value)) return importCode;
			if(importCode.getServiceCode().getShortServiceCode().equalsIgnoreCase(value)) return importCode;
			if(importCode.getServiceCode().getLabel().equalsIgnoreCase(value)) return importCode;
		}
		return null;
	}
	
	
	

}
