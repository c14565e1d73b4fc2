/*
 * Serves as the shared base for import-file processors. Subclasses supply an address-line pattern
 * and a shipment-line pattern, and getFileType reads the file in FILE_ENCODING and classifies it
 * by the first non-blank line that matches either pattern. Further helpers build a Packet from a
 * parcel tracking code, read flag strings as booleans, and split slash-separated values into
 * number arrays.
 */
package rs.cynelin.expedit.common.gui.visual.views.importShip;

import e10.Packet;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

public abstract class AbstractImportShipProcessor implements IImportShipProcessor {

	protected abstract Pattern getPatternAddressLine();
	protected abstract Pattern getPatternShipmentLine();
	
    @Override
	public EImportShipFileType getFileType(File file) {

		try {
			
			final List<String> lines = FileUtils.readLines(file, FILE_ENCODING);
			
			for(String line: lines) {
				
				if(line.trim().length() == 0) 
					continue;
				
				// The address pattern is tested first, so a line matching both patterns classifies
				// the file as addresses. Lines matching neither are passed over, and an empty or
				// blank-only file yields FILETYPE_OTHER.
				if(getPatternAddressLine().matcher(line).matches())
								   return EImportShipFileType.FILETYPE_ADDRESS;
				
				if(getPatternShipmentLine().matcher(line).matches())
								   return EImportShipFileType.FILETYPE_SHIPMENTS;
			}
		}
		catch(IOException e) {
							   return EImportShipFileType.FILETYPE_IOEXCEPTION;
		}
		
        return EImportShipFileType.FILETYPE_OTHER;
	}

	protected Packet createPacket(final int ordinalNr, final String parcelTRK) {
		
		// Takes the eight characters at indexes 6 through 13. The tracking code must therefore be
		// at least 14 characters long, or substring throws.
		final String packetTRKbase = parcelTRK.substring(6, 14);
		
		Packet packet = DataTypesFactory.createPacket();
		
		packet.setOrdinalNr(ordinalNr);
		packet.setTrackingCodeComplete(parcelTRK);
		packet.setTrackingCodeBase(packetTRKbase);
		
		packet.setGlobalOrdinalNr(packetTRKbase);
		
		// multifunctional code: '~' followed by 32 zeros
		final String mulFuncCode = String.format("~%032d", 0);
		
		packet.setMultifunctionalCode(mulFuncCode);
		
		return packet;
	}
	
	protected boolean getBoolean(String str) {
	
		// "1" matches exactly, while the localized yes word and "true" match in any case. Null or
		// any other text gives false.
		if("1".equals(str)) return true;
		
		if(Messages._YES.equalsIgnoreCase(str)) return true;
		if(Boolean.toString(true).equalsIgnoreCase(str)) return true;
		
		return false;
	}
	
	protected double[] fractionToDouble(String fraction) {
		
		List<String> parts = StringUtils.splitAsList(fraction, "/", false, true);
		
		// The array length mirrors the number of parts: none gives an empty array, one or two give
		// that many values, and three or more, as in "1/2/3", give null.
		if(parts.size() == 0)
			return new double[0];
		
		if(parts.size() == 1)
			return new double[] { 
				
					CommonUtils.parseDoubleSafely(parts.get(0), 0.0, Double.NaN)
			};
		
		if(parts.size() == 2)
			return new double[] { 
				
					CommonUtils.parseDoubleSafely(parts.get(0), 0.0, Double.NaN),
					CommonUtils.parseDoubleSafely(parts.get(1), 0.0, Double.NaN)
			};
		
		return null;
	}
	
	protected int[] fractionToInteger(String fraction) {
		
		List<String> parts = StringUtils.splitAsList(fraction, "/", false, true);
		
		if(parts.size() == 0)
			return new int[0];
		
		if(parts.size() == 1)
			return new int[] { 
				
					CommonUtils.parseIntSafely(parts.get(0), 0, Integer.MIN_VALUE)
			};
		
		if(parts.size() == 2)
			return new int[] { 
				
					CommonUtils.parseIntSafely(parts.get(0), 0, Integer.MIN_VALUE),
					CommonUtils.parseIntSafely(parts.get(1), 0, Integer.MIN_VALUE)
			};
		
		return null;
	}
}
