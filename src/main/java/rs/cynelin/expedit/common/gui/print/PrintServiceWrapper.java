/*
 * Bundles a print service with its request attributes and an optional document flavor, so that
 * they are passed around together.
 */
package rs.cynelin.expedit.common.gui.print;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Wrapper klasa sa podacima o servisu za stampanje (ali i bez toga)
 *
 */
public class PrintServiceWrapper {

	private final PrintService m_printService;
	private final PrintRequestAttributeSet m_printRequestAttributeSet;
	/**
	 * Stays null when the two-argument constructor is used, until setDocFlavor is called.
	 */
	private DocFlavor m_docFlavor = null;
	
	public PrintServiceWrapper(final PrintService printService, final PrintRequestAttributeSet printRequestAttributeSet, final DocFlavor docFlavor) {
		this.m_printService = printService;
		this.m_printRequestAttributeSet = printRequestAttributeSet;
		this.setDocFlavor(docFlavor);
	}

	public PrintServiceWrapper(final PrintService printService, final PrintRequestAttributeSet printRequestAttributeSet) {
		this.m_printService = printService;
		this.m_printRequestAttributeSet = printRequestAttributeSet;
	}
	
	public PrintService getPrintService() {
		return m_printService;
	}
	
	public PrintRequestAttributeSet getPrintRequestAttributeSet() {
		return m_printRequestAttributeSet;
	}

	public DocFlavor getDocFlavor() {
		return m_docFlavor;
	}

	/**
	 * The flavor is the only mutable part; the service and the attributes are fixed at
	 * construction.
	 */
	public void setDocFlavor(DocFlavor docFlavor) {
		this.m_docFlavor = docFlavor;
	}	
}
