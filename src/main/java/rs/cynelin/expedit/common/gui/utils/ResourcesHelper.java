/*
 * Resolves resources relative to the plug-in activator's class, and limits SOAP number requests to
 * a cap of 1500 in network mode or 3000 otherwise.
 */
package rs.cynelin.expedit.common.gui.utils;

import java.net.URL;

import rs.cynelin.expedit.common.gui.product.Activator;
import rs.cynelin.expedit.datamodel.AppConfiguration;

public class ResourcesHelper {
	
	public static final int SOAP_MAX_AVAILABLE_NUMBERS_COUNT_STANDALONE=3000;
	public static final int SOAP_MAX_AVAILABLE_NUMBERS_COUNT_LAN=1500;
	
	private ResourcesHelper() {
		// utility class, no instances
	}

	public static URL getResource(String resourcePath) {
		return Activator.getDefault().getClass().getResource(resourcePath);
	}

	/**
	 * The comparison is strict, so in network mode exactly 1500 available numbers already blocks a
	 * new request.
	 */
	public static boolean isNewSoapRequestAllowed(int availableNumbersForProfile ) {
		if(availableNumbersForProfile < getSoapMaxAllowedNumbersCount()) return true;
		return false;
	}
	
	public static int getSoapMaxAllowedNumbersCount() {
		return AppConfiguration.getInstance().isNetworkMode()?
				SOAP_MAX_AVAILABLE_NUMBERS_COUNT_LAN:
					SOAP_MAX_AVAILABLE_NUMBERS_COUNT_STANDALONE;
	}
	
	

}
