/*
 * Prints shipment documents (stickers, reports, delivery lists, mini reports and protocols) and
 * writes them to PDF, PNG or PostScript files, using XSLT templates and Apache FOP. A print
 * instance wraps an FOTemplateProvider over its shipments. Each public print method checks a
 * shared error flag and the progress monitor, then calls _internalPrintDocument. That method
 * streams the shipments part by part through an XSL template into a FOP PageableRenderer and sends
 * the pages to a PrintService chosen by findPrintService, with attributes from
 * getPrintRequestAttributeSet. Once the error flag is set, later print calls on the same instance
 * return without printing. The static file-export and test-page helpers build their own providers
 * or managers per call.
 */
package rs.cynelin.expedit.common.gui.print;

import e10.Customer;
import e10.MerchandiseType;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.DocumentName;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.SheetCollate;
import javax.swing.UIManager;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.render.print.PageableRenderer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

import r10.RegistrationInfo;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.fop.FOConfiguration;
import rs.cynelin.expedit.common.gui.print.fop.FOTemplateProvider;
import rs.cynelin.expedit.common.gui.print.fop.ResourceResolver;
import rs.cynelin.expedit.common.gui.types.EPrintableType;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EEnvelopeSize;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.types.EPrinterMediaTray;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;

public class PrintJobManager {

	/**
	 * Factory shared by every printing instance, built when the class loads and replaced by
	 * resetFOP; the file-export path in createDocument builds its own factory instead.
	 */
	private static FopFactory FOP_FACTORY = null;

	/**
	 * A relative resource name, so getResourceAsStream resolves it against this class's package on
	 * the classpath.
	 */
	public static final String FOP_CONFIG = "fop/fopConfig.xml";

	/**
	 * Source of the XML input streams for this instance's shipments; it is rewound at the start of
	 * every print run, so one manager can print several document types in turn.
	 */
	private final FOTemplateProvider m_foTemplateProvider;

	/**
	 * Message of the last exception caught while printing, shown by _displayInternalErrorMessage;
	 * nothing in this class clears it.
	 */
	private String m_systemErrorMessage = null;
	/**
	 * Sticky failure flag: once true, doPrint, _internalPrintDocument and every public print
	 * method return early until a caller resets it through setPrintErrorOccured(false).
	 */
	private boolean m_printErrorOccured = false;
	/**
	 * Passed through to PrintMessagesHandler; for multi-copy jobs it only takes effect on the last
	 * copy.
	 */
	private final boolean m_showPrintJobMessages;

	// -------------------------------------------------------------------------
	static {
		// Runs once per class load, so the shared factory exists before any instance or static
		// helper uses it.
		initFOP();
	}

	/**
	 * A null foConfiguration is passed straight to the provider; the two-argument constructor does
	 * exactly that.
	 */
	public PrintJobManager(List<Shipment> shipments,
			boolean showPrintJobMessages, FOConfiguration foConfiguration) {
		super();
		m_showPrintJobMessages = showPrintJobMessages;
		m_foTemplateProvider = new FOTemplateProvider(shipments, foConfiguration);
	}

	public PrintJobManager(List<Shipment> shipments,
			boolean showPrintJobMessages) {
		this(shipments, showPrintJobMessages, null);
	}

	// -------------------------------------------------------------------------
	private static void initFOP() {
		// Each call creates a fresh factory, so configuration from an earlier call is dropped
		// rather than merged.
		FOP_FACTORY = FopFactory.newInstance();

		try {
			final DefaultConfigurationBuilder cfgBuilder = new DefaultConfigurationBuilder();
			final Configuration configuration = cfgBuilder
					.build(PrintJobManager.class
							.getResourceAsStream(PrintJobManager.FOP_CONFIG));
			FOP_FACTORY.setUserConfig(configuration);
		} catch (final Exception e) {
			AppUtils.getLogger().logException(e);
		}

		FOP_FACTORY.setURIResolver(new ResourceResolver());
	}

	public static void resetFOP() {
		initFOP();
	}

	public FOTemplateProvider getFOTemplateProvider() {
		return m_foTemplateProvider;
	}

	// -------------------------------------------------------------------------
	public PrintServiceWrapper findPrintService(EPrintableType printType,
			boolean showErrorMessage) {
		// The printer name is read from the current user's workspace profile each time, so changes
		// made in the options take effect on the next lookup.
		final WorkspaceConfigurationProfile configurationProfile = SessionDataProvider
				.getInstance().getDataProvider().getUserProfile()
				.getWorkspaceConfigurationProfile();

		String printerName = null;
		String printerType = null;

		// Only STICKER, the report group and MINI_REPORT choose a configured printer name;
		// printerType is just the label used in the warning text.
		switch (printType) {
		case STICKER:
			printerName = configurationProfile.getPrinterNameStickers();
			printerType = Messages.OptionsEditorView_7;
			break;
		case REPORT:
		case DELIVERY_LIST_REPORT:
		case INSTALLATION_PROTOCOL:
		case MEDICAL_TRANSPORT_PROTOCOL:
			printerName = configurationProfile.getPrinterNameReport();
			printerType = Messages.OptionsEditorView_8;
			break;
		case MINI_REPORT:
			printerName = configurationProfile.getPrinterNameMiniReport();
			printerType = Messages.OptionsEditorView_9;
			break;
		}

		// A blank or missing name is handled in one of two ways. With showErrorMessage the user is
		// warned and null is returned, which later makes _internalPrintDocument fail. Without it,
		// the system default service is used with the attributes for this print type.
		if (printerName == null || printerName.trim().length() == 0) {
			AppUtils.getLogger().logError(
					String.format(Messages.PrintJobManager_3,
							printType.name() + ": null"));
			if (showErrorMessage) {
				final String errorMessage = String.format(
						Messages.PrintJobManager_NotSuitablePrinter,
						printerType, printerName);
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING,
						errorMessage);
				return null;
			} else {
				final PrintService defaultService = PrintServiceLookup
						.lookupDefaultPrintService();
				final PrintRequestAttributeSet attributeSet = getPrintRequestAttributeSet(
						defaultService, printType);
				return new PrintServiceWrapper(defaultService, attributeSet);
			}
		}

		// Passing null flavor and attributes asks javax.print for every installed service, not
		// just those able to print a specific format.
		final PrintService[] printServices = PrintServiceLookup
				.lookupPrintServices(null, null);

		// Both names go through unicodeToAscii before an exact, case-sensitive equals, so a stored
		// name differing only in accented characters still matches; the first matching service
		// wins.
		for (final PrintService printService : printServices) {
			// Convert both names to ASCII in order to compare printer names
			final String prnName1 = StringUtils
					.unicodeToAscii(printService.getName());
			final String prnName2 = StringUtils.unicodeToAscii(printerName);

			if (prnName1.equals(prnName2)) {
				PrintRequestAttributeSet attributeSet = getPrintRequestAttributeSet(
						printService, printType);
				return new PrintServiceWrapper(printService,	attributeSet);
			}
		}

		// printer with specified name was not found
		AppUtils.getLogger().logError(
				String.format(Messages.PrintJobManager_3,
						printType.name() + ": " + printerName));
		// Reached when a name was configured but no installed service matched it. The same two
		// outcomes apply as for a blank name, except that the fallback default comes from
		// PrintUtils.
		if (showErrorMessage) {
			final String errorMessage = String.format(
					Messages.PrintJobManager_NotSuitablePrinter, printerType,
					printerName);
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, errorMessage);
			return null;
		} else {
			final PrintService defaultService = PrintUtils
					.lookupDefaultPrintService();
			final PrintRequestAttributeSet attributeSet = getPrintRequestAttributeSet(
					defaultService, printType);
			return new PrintServiceWrapper(defaultService, attributeSet);
		}
	}

	// --------------
	public static PrintRequestAttributeSet getPrintRequestAttributeSet(
			PrintService printService, EPrintableType printType) {
		// Builds a new attribute set on every call, so callers may add to it (doPrint adds a
		// JobName) without affecting other lookups.
		final WorkspaceConfigurationProfile configurationProfile = SessionDataProvider
				.getInstance().getDataProvider().getUserProfile()
				.getWorkspaceConfigurationProfile();

		final PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();

		switch (printType) {
		case STICKER:
			final EPrintStickersFormat printShipmentFormat = EPrintStickersFormat
					.getValueOfSafely(configurationProfile
							.getPrintStickersFormat());

			// Stickers take their paper size and orientation from the configured format;
			// CUSTOM_149x98 sets only orientation, leaving the media size to the printer's current
			// setting.
			switch (printShipmentFormat) {
			case A4:
				attributeSet.add(MediaSizeName.ISO_A4);
				attributeSet.add(OrientationRequested.LANDSCAPE);
				break;

			case A5:
				attributeSet.add(MediaSizeName.ISO_A5);
				attributeSet.add(OrientationRequested.PORTRAIT);
				break;

			case A6:
				attributeSet.add(MediaSizeName.ISO_A6);
				attributeSet.add(OrientationRequested.LANDSCAPE);
				break;

			case CUSTOM_149x98:
				attributeSet.add(OrientationRequested.LANDSCAPE);
				break;
			}

			// The tray is configurable only for stickers; the report types below always request
			// the main tray.
			final EPrinterMediaTray mediaTray = EPrinterMediaTray
					.getValueOfSafely(configurationProfile
							.getPrintStickersMediaTray());
			attributeSet.add(mediaTray.getMediaTray());
			break;
		// DELIVERY_LIST_REPORT has no case in this switch, so it receives only the common
		// attributes added after it.
		case REPORT:
			attributeSet.add(MediaSizeName.ISO_A4);
			attributeSet.add(OrientationRequested.LANDSCAPE);
			attributeSet.add(EPrinterMediaTray.MAIN.getMediaTray());
			break;
		case MINI_REPORT:
		case INSTALLATION_PROTOCOL:
		case MEDICAL_TRANSPORT_PROTOCOL:
			attributeSet.add(MediaSizeName.ISO_A4);
			attributeSet.add(OrientationRequested.PORTRAIT);
			attributeSet.add(EPrinterMediaTray.MAIN.getMediaTray());
			break;
		}

		// Always one copy per job, because extra copies are produced by resubmitting the rendered
		// pages in _internalPrintDocument. FIDELITY_FALSE lets the service print even when it
		// cannot honour every requested attribute, instead of rejecting the job.
		attributeSet.add(new Copies(1));
		attributeSet.add(SheetCollate.COLLATED);
		attributeSet.add(Fidelity.FIDELITY_FALSE);
		return attributeSet;
	}

	// ------------------------------------------------------------------------
	private final boolean _internalPrintDocument(
			PrintServiceWrapper printServiceWrapper, EPrintableType printableType,
			int numberOfCopies) {
		// When printing is switched off in the application configuration, this reports success
		// without rendering anything, so callers show no error.
		if (AppConfiguration.getInstance().skipAllPrinting()) {
			return true;
		}
		
		if (isPrintErrorOccured()) {
			return false;
		}

		boolean printingSuccesful = true;

		try {
			// A null wrapper is how a failed findPrintService lookup arrives here; setting the
			// flag stops any further print calls on this manager.
			if (printServiceWrapper == null) {
				setPrintErrorOccured(true);
				return false;
			}

			final List<PageableRenderer> renderers = new ArrayList<PageableRenderer>();
			
			// PAGEABLE matches what doPrint hands to SimpleDoc, namely the PageableRenderer itself
			// rather than a byte stream.
			printServiceWrapper.setDocFlavor(DocFlavor.SERVICE_FORMATTED.PAGEABLE);

			// Carries page numbering across stream parts: if the first part renders 3 pages, the
			// second part is asked to start at page 4.
			int startingPageNumber = 1;
			
			// Rewinding is required because an earlier print type on the same manager has already
			// consumed the provider.
			getFOTemplateProvider().rewind();
			while (getFOTemplateProvider().isMoreShipmentsToStream()) {
				if (isPrintErrorOccured()) {
					AppUtils.getLogger().logError(
							String.format("PrintJobManager [%s]: Print error occurred. Printing aborted.", printableType.name()), 
							true);
					return false;
				}
				// A null part ends the run with false; the flag is not set here, but every public
				// caller sets it when it receives false.
				InputStream streamPart = 
						getFOTemplateProvider().getNextStreamPart(printableType, startingPageNumber);
				if (streamPart == null) {
					AppUtils.getLogger().logError(
							String.format("PrintJobManager [%s]: Stream part is null.", printableType.name()), 
							true);
					return false;
				}

				final WorkspaceConfigurationProfile configurationProfile = SessionDataProvider
					.getInstance().getDataProvider().getUserProfile()
					.getWorkspaceConfigurationProfile();

				String xslTemplate = null;
				switch (printableType) {
					case STICKER:
						// Sticker templates depend on the configured format: the template path
						// contains a format placeholder that is filled with the format's template
						// name, while the other types use their path unchanged.
						String stickersTemplateName = StickerTemplateDescriptor.getInstance().getTemplateName(configurationProfile.getPrintStickersFormat());						
						xslTemplate = String.format(printableType.getXslTemplatePath(),  stickersTemplateName);
						break;

					case REPORT:
					case DELIVERY_LIST_REPORT:
					case MINI_REPORT:
					case INSTALLATION_PROTOCOL:
					case MEDICAL_TRANSPORT_PROTOCOL:
						xslTemplate = printableType.getXslTemplatePath();
						break;
				}

				FOUserAgent userAgent = null;

				// No output file is given, because output goes to the renderer override rather
				// than to a stream.
				userAgent = createUserAgent(null);

				try {
					final PageableRenderer renderer = new PageableRenderer();
					renderer.setUserAgent(userAgent);
					// Overriding the renderer makes FOP lay pages into this PageableRenderer,
					// which is then both the printable document and the source of the page count.
					userAgent.setRendererOverride(renderer);
					final Fop fop = FOP_FACTORY.newFop("application/X-fop-print", userAgent);

					// The transform must finish before the page count is read and before the
					// renderer is printed, since both depend on the completed layout.
					doFOPTransform(fop, xslTemplate, streamPart);

					startingPageNumber += renderer.getNumberOfPages() ;
					// Each part prints as soon as it is rendered. Job messages are shown here only
					// for single-copy jobs; with more copies they are kept for the final copy.
					doPrint(printServiceWrapper, printableType, renderer, m_showPrintJobMessages && numberOfCopies == 1);
					// Renderers are kept so further copies can reprint the same pages without
					// running the transform again.
					renderers.add(renderer);
				} catch (final Exception e) {
					// Any failure while rendering or printing one part aborts the whole document
					// and records the exception text for the error dialog.
					setPrintErrorOccured(true);
					AppUtils.getLogger().logException(e);
					setSystemErrorMessage(e.getMessage());
					return false;
				}
			}// while more part of stream

			// print more copies of document
			if (numberOfCopies > 1) {
				// only the last copy shows print job messages
				for (int i = 1; i < numberOfCopies; i++) {
					// Each extra copy reprints all parts in their original order, so copies come
					// out whole. With numberOfCopies = 3: the first copy prints in the loop above,
					// i = 1 prints without messages, and i = 2 (the last copy) passes the message
					// flag.
					for (PageableRenderer renderer : renderers) {
						doPrint(printServiceWrapper, printableType, renderer,
								m_showPrintJobMessages && numberOfCopies == (i + 1));
					}
				}
			}
		} catch (final Exception e) {
			// Catches failures outside the per-part try, such as those raised while printing extra
			// copies, and turns them into a false result with the flag set.
			setPrintErrorOccured(true);
			AppUtils.getLogger().logException(e);
			setSystemErrorMessage(e.getMessage());
			printingSuccesful = false;
		}

		return printingSuccesful;
	}

	// ------------------------------------------------------------------------
	private final FOUserAgent createUserAgent(File outputFile) {
		// Fills document metadata (author, title, creator, keywords containing the licence
		// customer name) and requests a 600 dpi target resolution; an output file is set only for
		// callers that supply one.
		FOUserAgent userAgent = FOP_FACTORY.newFOUserAgent();
		userAgent.setAuthor(Messages.PrintJobManager_22);
		userAgent.setProducer(AppUtils.APPLICATION_TITLE);
		userAgent.setCreator(AppUtils.APPLICATION_TITLE);
		userAgent.setTitle(String.format("%s %s", AppUtils.APPLICATION_TITLE, Messages.PrintJobManager_24));
		userAgent.setTargetResolution(600.0F);
		String customerName = SessionDataProvider.getInstance().getDataProvider().getUserLicence().getCustomerName();
		userAgent.setKeywords(String.format(Messages.PrintJobManager_25, customerName));
		if (outputFile != null) {
			userAgent.setOutputFile(outputFile);
		}
		
		return userAgent;
	}

	// ------------------------------------------------------------
	private final void doFOPTransform(Fop fop, String xslTemplatePath,
			InputStream dataInputStream) throws FOPException,
			TransformerException, IOException {
		// The template is loaded from the classpath relative to this class and compiled into
		// Templates on every call, once per stream part.
		final InputStream stream = PrintJobManager.class
				.getResourceAsStream(xslTemplatePath);
		final Source xslt = new StreamSource(stream);

		final TransformerFactory factory = TransformerFactory.newInstance();
		// The resolver lets xsl:include and xsl:import inside the template resolve through
		// ResourceResolver instead of the default URI lookup.
		factory.setURIResolver(new ResourceResolver());
		final Templates templates = factory.newTemplates(xslt);
		final Transformer transformer = templates.newTransformer();

		// Wrapping the stream in a UTF-8 Reader fixes the decoding as UTF-8, whatever encoding the
		// XML declaration names.
		final InputStreamReader reader = new InputStreamReader(dataInputStream,
				ECodePage.UTF8.getCharset());
		final BufferedReader bufferedReader = new BufferedReader(reader);
		final Source src = new StreamSource(bufferedReader);

		// The transform output goes as SAX events straight into FOP, with no intermediate FO
		// document.
		final Result res = new SAXResult(fop.getDefaultHandler());
		transformer.transform(src, res);
		// Closing the reader also closes the provider's stream part underneath it.
		bufferedReader.close();
	}

	// ------------------------------------------------------------
	private final void doPrint(PrintServiceWrapper printServiceWrapper,
			EPrintableType printableType, PageableRenderer renderer,
			boolean showPrintMessages) throws PrintException, PrinterException {

		// Returning quietly lets the extra-copy loop in _internalPrintDocument run to completion
		// without printing once an error has been recorded.
		if (this.isPrintErrorOccured()) {
			return;
		}
		
		boolean showPrintDialog = false;
		final DataProvider dataProvider = SessionDataProvider.getInstance()
				.getDataProvider();
		final WorkspaceConfigurationProfile configurationProfile = dataProvider
				.getUserProfile().getWorkspaceConfigurationProfile();

		// This is the wrapper's own attribute set, shared by every call. Adding a JobName replaces
		// the previous one, since an attribute set holds one value per category.
		final PrintRequestAttributeSet attributeSet = printServiceWrapper
				.getPrintRequestAttributeSet();
		// A 17-digit timestamp down to milliseconds keeps job names of the same type distinct in
		// the printer queue.
		final String dateString = new SimpleDateFormat("yyyyMMddHHmmssSSS")
				.format(new Date());

		switch (printableType) {
		case STICKER:
			attributeSet.add(new JobName("ExpSticker_" + dateString,
					Locale.US));
			// examine if custom dialog is used when choosing printer
			showPrintDialog = configurationProfile
					.getPrinterCustomDialogStickers();
			break;
		case REPORT:
			attributeSet
					.add(new JobName("ExpReport_" + dateString, Locale.US));
			// examine if custom dialog is used when choosing printer
			showPrintDialog = configurationProfile.getPrinterCustomDialogReport();
			break;
		case DELIVERY_LIST_REPORT:
			attributeSet
					.add(new JobName("ExpDelyReport_" + dateString, Locale.US));
			// examine if custom dialog is used when choosing printer
			showPrintDialog = configurationProfile.getPrinterCustomDialogReport();
			break;
		case MINI_REPORT:
			attributeSet.add(new JobName("ExpMiniReport_" + dateString,
					Locale.US));
			// examine if custom dialog is used when choosing printer
			showPrintDialog = configurationProfile
					.getPrinterCustomDialogMiniReport();
			break;
		// Both protocol types follow the mini-report setting for showing the custom printer
		// dialog.
		case INSTALLATION_PROTOCOL:
			attributeSet.add(new JobName("ExpInstallProtocol_" + dateString, Locale.US));
			showPrintDialog = configurationProfile.getPrinterCustomDialogMiniReport();
			break;
		case MEDICAL_TRANSPORT_PROTOCOL:
			attributeSet.add(new JobName("ExpMedicalTransportProtocol_" + dateString, Locale.US));
			showPrintDialog = configurationProfile.getPrinterCustomDialogMiniReport();
			break;
		}

		// The dialog path switches Swing to the system look and feel so the AWT print dialog
		// matches the platform; a failure there is logged and printing continues.
		if (showPrintDialog) {
			try {
				final String cn = UIManager.getSystemLookAndFeelClassName();
				UIManager.setLookAndFeel(cn);
			} catch (final Exception e) {
				AppUtils.getLogger()
						.logError(
								"PrintJobManager [PJM005]: " + e.getMessage(),
								true);
			}

			// The job is preset to the chosen service, but the no-argument dialog and print calls
			// are used, so the attribute set above is not passed on this path. Cancelling the
			// dialog prints nothing and is not treated as an error.
			final PrinterJob job = PrinterJob.getPrinterJob();
			job.setPageable(renderer);
			job.setPrintService(printServiceWrapper.getPrintService());
			final boolean ok = job.printDialog();
			if (ok) {
				job.print();
			}
		} else {
			// The direct path submits the renderer as a SERVICE_FORMATTED.PAGEABLE document with
			// the prepared attributes and no user interaction.
			final HashDocAttributeSet docAttributeSet = new HashDocAttributeSet();
			docAttributeSet.add(new DocumentName("Expedit", Locale.US));

			final Doc doc = new SimpleDoc(renderer,
					printServiceWrapper.getDocFlavor(), docAttributeSet);

			final DocPrintJob printJob = printServiceWrapper.getPrintService()
					.createPrintJob();
			// The handler receives this manager and the message flag. It is attached before print
			// and removed once print returns, so each job gets its own listener.
			final PrintMessagesHandler printMessagesHandler = new PrintMessagesHandler(
					this, showPrintMessages);
			printJob.addPrintJobListener(printMessagesHandler);
			printJob.print(doc, attributeSet);
			printJob.removePrintJobListener(printMessagesHandler);
		}
	}
	
	/**
	 * Appends the recorded exception text only when one exists; otherwise just the generic
	 * print-failure message is shown.
	 */
	private void _displayInternalErrorMessage() {
		final String systemErrorMessage = getSystemErrorMessage();
		if (systemErrorMessage != null && systemErrorMessage.length() > 0) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, 
					String.format("%s\n\n%s: %s", Messages.PrintJobManager_2, 
							Messages.PrintJobManager_SysErrMessage,
							systemErrorMessage));
		} else {
			GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, Messages.PrintJobManager_2);
		}
	}

	// ------------------------------------------------------------------------
	public void printStickers(IProgressMonitor monitor,
			PrintServiceWrapper printServiceWrapper, int numberOfCopies) {
		// Three gates run in order: stickers enabled in configuration, no earlier failure, monitor
		// not cancelled. The monitor is advanced once before printing and once in finally, two
		// units in all.
		if (!AppConfiguration.getInstance().isStickersPrintingEnabled()) {
			return;
		}

		if (isPrintErrorOccured()) {
			return;
		}
		
		if (monitor.isCanceled()) {
			return;
		}

		try {
			monitor.subTask(Messages.EOBDHandler_3);
			monitor.worked(1);
			final boolean reportCreated = this._internalPrintDocument(printServiceWrapper,
					EPrintableType.STICKER, numberOfCopies);
			if (!reportCreated) {
				_displayInternalErrorMessage();
				this.setPrintErrorOccured(true);
			}
		} catch (Exception e) {
			setPrintErrorOccured(true);
			AppUtils.getLogger().logException(e);
			GUIUtils.asyncDisplayMessage(
					ELogEntryType.ERROR,
					String.format(Messages.Error_InternalErrorMessage,
							"PJM001"));
			return;
		} finally {
			monitor.worked(1);
		}
	}

	/**
	 * No try/catch here: failures surface as a false result, which shows the error dialog and sets
	 * the flag so later documents in the same run are skipped.
	 */
	public void printReport(IProgressMonitor monitor,
			PrintServiceWrapper printServiceWrapper, int numberOfCopies) {
		if (!AppConfiguration.getInstance().isReportPrintingEnabled()) {
			return;
		}
		
		if (isPrintErrorOccured()) {
			return;
		}
		
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(Messages.EOBDHandler_4);
		final boolean reportCreated = this._internalPrintDocument(printServiceWrapper,
				EPrintableType.REPORT, numberOfCopies);
		if (!reportCreated) {
			_displayInternalErrorMessage();
			this.setPrintErrorOccured(true);
			return;
		}
	}
	
	/**
	 * Gated by its own enable switch in the application configuration, separate from the report
	 * switch.
	 */
	public void printDeliveryListReport(IProgressMonitor monitor,
			PrintServiceWrapper printServiceWrapper, int numberOfCopies) {
		if (!AppConfiguration.getInstance().isDeliveryListPrintingEnabled()) {
			return;
		}
		
		if (isPrintErrorOccured()) {
			return;
		}
		
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(Messages.PrintJobManager_19);
		final boolean reportCreated = this._internalPrintDocument(printServiceWrapper,
				EPrintableType.DELIVERY_LIST_REPORT, numberOfCopies);
		if (!reportCreated) {
			_displayInternalErrorMessage();
			this.setPrintErrorOccured(true);
			return;
		}
	}

	/**
	 * Unlike stickers, reports and delivery lists, mini reports have no enable switch and always
	 * print when the flag and monitor allow.
	 */
	public void printMiniReport(IProgressMonitor monitor,
			PrintServiceWrapper printServiceWrapper, int numberOfCopies) {
		if (isPrintErrorOccured()) {
			return;
		}
		
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(Messages.PrintJobManager_18);
		final boolean reportCreated = this._internalPrintDocument(printServiceWrapper,
				EPrintableType.MINI_REPORT, numberOfCopies);
		if (!reportCreated) {
			_displayInternalErrorMessage();
			this.setPrintErrorOccured(true);
			return;
		}
	}

	public void printInstallProtocol(IProgressMonitor monitor,
			PrintServiceWrapper printServiceWrapper, int numberOfCopies) {
		if (isPrintErrorOccured()) {
			return;
		}
		
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(Messages.EOBDHandler_0);
		final boolean reportCreated = _internalPrintDocument(
				printServiceWrapper, EPrintableType.INSTALLATION_PROTOCOL, numberOfCopies);
		if (!reportCreated) {
			_displayInternalErrorMessage();
			this.setPrintErrorOccured(true);
			return;
		}
	}

	/**
	 * Uses the same monitor sub-task text as the installation protocol.
	 */
	public void printMedicalTransferProtocol(IProgressMonitor monitor,
			PrintServiceWrapper printServiceWrapper, int numberOfCopies) {
		if (isPrintErrorOccured()) {
			return;
		}
		
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(Messages.EOBDHandler_0);
		final boolean reportCreated = _internalPrintDocument(
				printServiceWrapper, EPrintableType.MEDICAL_TRANSPORT_PROTOCOL, numberOfCopies);
		if (!reportCreated) {
			_displayInternalErrorMessage();
			this.setPrintErrorOccured(true);
			return;
		}
	}

	public static boolean createPDF(RegistrationInfo shipperInfo,
			List<Shipment> shipments, String template, File file,
			FOConfiguration foConfiguration) {
		// The MIME type passed here selects FOP's output renderer; the PNG and PostScript variants
		// differ only in this string.
		return createDocument("application/pdf", shipperInfo, shipments, template, file, foConfiguration);
	}

	public static boolean createPDF(List<Shipment> shipments, String template,
			File file, FOConfiguration foConfiguration) {
		// The overloads without shipper info pass null through to the FOTemplateProvider.
		return createPDF(null, shipments, template, file, foConfiguration);
	}
	
	public static boolean createPNG(RegistrationInfo shipperInfo, List<Shipment> shipments, String template,
			File file, FOConfiguration foConfiguration) {
		return createDocument("image/png", shipperInfo, shipments, template, file, foConfiguration);
	}
	
	public static boolean createPNG(List<Shipment> shipments, String template, File file,
			FOConfiguration foConfiguration) {
		return createPNG(null, shipments, template, file, foConfiguration);
	}

	public static boolean createPostScript(RegistrationInfo shipperInfo, List<Shipment> shipments, String template,
			File file, FOConfiguration foConfiguration) {
		return createDocument("application/postscript", shipperInfo, shipments, template, file, foConfiguration);
	}

	public static boolean createPostScript(List<Shipment> shipments, String template,
			File file, FOConfiguration foConfiguration) {
		return createPostScript(null, shipments, template, file, foConfiguration);
	}
	
	/**
	 * Static synchronized, so only one file export runs at a time across all threads. It builds a
	 * private FopFactory from the same config resource; unlike initFOP, a config failure here
	 * makes the whole export return false.
	 */
	private static synchronized boolean createDocument(String mimeType, RegistrationInfo shipperInfo, 
			List<Shipment> shipments, String template, File file, FOConfiguration foConfiguration) {
			
		final FOTemplateProvider provider = new FOTemplateProvider(shipperInfo, shipments, foConfiguration);
		BufferedOutputStream outStream = null;
		try {
			// Opening the stream first creates or truncates the target file; after a later
			// failure, whatever was written stays in the file.
			outStream = new BufferedOutputStream(new FileOutputStream(file));
			FopFactory fopFactory = null;

			fopFactory = FopFactory.newInstance();

			final DefaultConfigurationBuilder cfgBuilder = new DefaultConfigurationBuilder();
			final Configuration configuration = cfgBuilder
					.build(PrintJobManager.class
							.getResourceAsStream(PrintJobManager.FOP_CONFIG));
			fopFactory.setUserConfig(configuration);
			
			fopFactory.setURIResolver(new ResourceResolver());
			
			FOUserAgent fopUser = fopFactory.newFOUserAgent();
			fopUser.setAuthor(Messages.PrintJobManager_22);
			fopUser.setProducer(AppUtils.APPLICATION_TITLE);
			fopUser.setCreator(AppUtils.APPLICATION_TITLE);
			fopUser.setTitle(String.format("%s %s",
					AppUtils.APPLICATION_TITLE, Messages.PrintJobManager_24));
			String customerName = SessionDataProvider.getInstance()
					.getDataProvider().getUserLicence().getCustomerName();
			fopUser.setKeywords(String.format(Messages.PrintJobManager_25,
					customerName));
			
			fopUser.setOutputFile(file);

			// FOP writes the rendered bytes directly into the buffered file stream.
			Fop fop = fopFactory.newFop(mimeType, fopUser, outStream);

			final InputStream stream = PrintJobManager.class
				.getResourceAsStream(template);
			final Source xslt = new StreamSource(stream);

			final TransformerFactory factory = TransformerFactory.newInstance();
			factory.setURIResolver(new ResourceResolver());
			final Transformer transformer = factory.newTransformer(xslt);

			// The whole shipment stream is read at once, unlike printing, which renders part by
			// part with a running page number.
			final InputStreamReader reader = new InputStreamReader(
					provider.getFullInputStream(), ECodePage.UTF8.getCharset());
			final BufferedReader bufferedReader = new BufferedReader(reader);
			final Source src = new StreamSource(bufferedReader);

			final Result res = new SAXResult(fop.getDefaultHandler());
			transformer.transform(src, res);

		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return false;
		} finally {
			// Flushing and closing in finally also covers the failure paths; an IOException here
			// turns the result into false even after a successful transform.
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					return false;
				}
			}
		}
		return true;
	}

	// ------------------------------------------------------------------------
	public void setPrintErrorOccured(boolean printErrorOccured) {
		m_printErrorOccured = printErrorOccured;
	}

	public boolean isPrintErrorOccured() {
		return m_printErrorOccured;
	}

	// ------------------------------------------------------------------------
	public static final boolean initialize() {
		try {
			File file = File.createTempFile("expeditInit", ".pdf");
			final List<Shipment> shipments = new ArrayList<Shipment>();

			Shipment dummyShipment = DataTypesFactory.createShipment();
			dummyShipment.getShipper().setPostalCode("99999");
			dummyShipment.getReceiver().setPostalCode("99999");

			Packet parcel = DataTypesFactory.createPacket();
			parcel.setTrackingCodeCenter("000");
			parcel.setTrackingCodeBase("00000000");
			parcel.setTrackingCodeComplete("0000000000000000");
			dummyShipment.setPacketsArray(new Packet[] { parcel });
			dummyShipment.setRetoureParcelsArray(new Packet[0]);

			shipments.add(dummyShipment);

			dummyShipment.setReference1("ref1");
			dummyShipment.setReference2("ref2");
			dummyShipment.setReference3("ref3");
			
			String stickersTemplateName = StickerTemplateDescriptor.getInstance().getTemplateName(EPrintStickersFormat.A4);
			
			// A null FOConfiguration is passed, so the provider's handling of a missing
			// configuration is what gets exercised.
			boolean created = createPDF(
					shipments, String.format(EPrintableType.STICKER.getXslTemplatePath(), stickersTemplateName), 
					file, null);
			
			file.delete();
			
			return created;
		} catch (IOException e) {
			AppUtils.getLogger().logError(e.getMessage());
			return false;
		}
	}

	// ------------------------------------------------------------------------
	public static void printTestPage(EPrintableType printType,
			IProgressMonitor monitor) {
		// Builds generated test shipments for the requested type and prints them on the configured
		// printer for that type. Lookups use showErrorMessage = true, so a missing printer shows a
		// warning and nothing prints.
		final DataProvider dataProvider = SessionDataProvider.getInstance()
				.getDataProvider();
		final UserProfile userProfile = dataProvider.getUserProfile();
		final int landCode = ECountryCode.getValueOfSafely(
				userProfile.getCountryCode()).getNumericCountryCode();
		final int serviceCenter = userProfile.getServiceCenter();
		final List<Shipment> shipments = new ArrayList<Shipment>();
		final FOConfiguration foConfiguration = new FOConfiguration();
		// The demo watermark is forced on test pages except in debug mode.
		if (AppConfiguration.getInstance().isDebugMode()) {
			foConfiguration.setForceDemoWatermark(false);
		} else {
			foConfiguration.setForceDemoWatermark(true);
		}

		switch (printType) {
		case STICKER:
			final EPrintStickersFormat stickersFormat = EPrintStickersFormat
			.getValueOfSafely(userProfile
					.getWorkspaceConfigurationProfile()
					.getPrintStickersFormat());

			// The loop runs once: one shipment whose packet count equals the stickers per page of
			// the configured format, with ordinal base 0.
			for (int i = 0; i < 1; i++) {
				shipments.add(createTestShipment(dataProvider, landCode,
						serviceCenter,
						stickersFormat.getStickersPerPage(), i
						* stickersFormat.getStickersPerPage()));
			}
			monitor.subTask(Messages.EOBDHandler_3);
			PrintJobManager pm1 = new PrintJobManager(shipments, true, foConfiguration);
			PrintServiceWrapper psw1 = pm1.findPrintService(EPrintableType.STICKER, true); 
			if (psw1 != null) {
				pm1.printStickers(monitor, psw1, 1);
			}
			break;
		case REPORT:
			// Two shipments: i = 0 gives 1 packet numbered 1, and i = 1 gives 2 packets numbered
			// 11 and 12.
			for (int i = 0; i < 2; i++) {
				shipments.add(createTestShipment(dataProvider, landCode,
						serviceCenter, (i % 3) + 1, i * 10));
			}
			monitor.subTask(Messages.EOBDHandler_4);
			PrintJobManager pm2 = new PrintJobManager(shipments, true, foConfiguration);
			PrintServiceWrapper psw2 = pm2.findPrintService(EPrintableType.REPORT, true); 
			if (psw2 != null) {
				// Mock user CIF:								
				SessionDataProvider.getInstance().setCIF("TEST");
				pm2.printReport(monitor, psw2, 1);
			}
			break;
		case DELIVERY_LIST_REPORT:
			// Test DeliveryList paging:
			for (int i = 0; i < 15; i++) {
				shipments.add(createTestShipment(dataProvider, landCode,
						serviceCenter, (i % 3) + 1, i * 10));
			}
			monitor.subTask(Messages.EOBDHandler_4);
			PrintJobManager pdlJM = new PrintJobManager(shipments, true, foConfiguration);
			PrintServiceWrapper pdlSW = pdlJM.findPrintService(
					EPrintableType.DELIVERY_LIST_REPORT, true);
			if (pdlSW != null) {
				pdlJM.printDeliveryListReport(monitor, pdlSW, 1);
			}
			break;
		case MINI_REPORT:
			for (int i = 0; i < 5; i++) {
				shipments.add(createTestShipment(dataProvider, landCode,
						serviceCenter, (i % 3) + 1, CommonUtils
						.getIntegersSum(i + 1)));
			}
			monitor.subTask(Messages.PrintJobManager_18);
			PrintJobManager pm3 = new PrintJobManager(shipments, true, foConfiguration);
			PrintServiceWrapper psw3 = pm3.findPrintService(EPrintableType.MINI_REPORT, true); 
			if (psw3 != null) {
				pm3.printMiniReport(monitor, psw3, 1);
			}
			break;
		}
	}

	/**
	 * Prints one single-packet test shipment on the printer configured for installation protocols,
	 * using a default FOConfiguration with no watermark setting.
	 */
	public static void printInstallationProtocol(IProgressMonitor monitor) {
		final DataProvider dataProvider = SessionDataProvider.getInstance()
				.getDataProvider();
		final UserProfile userProfile = dataProvider.getUserProfile();
		final int landCode = ECountryCode.getValueOfSafely(
				userProfile.getCountryCode()).getNumericCountryCode();
		final int serviceCenter = userProfile.getServiceCenter();
		final List<Shipment> shipments = new ArrayList<Shipment>();
		shipments
				.add(createTestShipment(dataProvider, landCode, serviceCenter,
						1, CommonUtils.getIntegersSum(1)));
		final FOConfiguration foConfiguration = new FOConfiguration();
		monitor.subTask(Messages.EOBDHandler_0);
		PrintJobManager pm3 = new PrintJobManager(shipments, true, foConfiguration);
		PrintServiceWrapper psw3 = pm3.findPrintService(EPrintableType.INSTALLATION_PROTOCOL, true); 
		if (psw3 != null) {
			pm3.printInstallProtocol(monitor, psw3, 1);
		}
	}

	/**
	 * Does nothing for a null or empty list. It opens a non-cancellable SWT progress dialog on the
	 * default display's active shell, so it has to run on the SWT UI thread.
	 */
	public static void printMedicalTransportProtocol(List<Shipment> shipments) {
		if (shipments == null || shipments.size() <= 0) {
			return;
		}
		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		dialog.setCancelable(false);

		dialog.open();
		IProgressMonitor monitor = dialog.getProgressMonitor();
		monitor.beginTask(Messages.EOBDHandler_0, IProgressMonitor.UNKNOWN);
		
		final FOConfiguration foConfiguration = new FOConfiguration();
		PrintJobManager pm3 = new PrintJobManager(shipments, true, foConfiguration);
		PrintServiceWrapper psw3 = pm3.findPrintService(
				EPrintableType.MEDICAL_TRANSPORT_PROTOCOL, true);
		// The dialog is closed on both branches; the try/finally also closes it if printing
		// throws.
		if (psw3 != null) {
			try {
				pm3.printMedicalTransferProtocol(monitor, psw3, 1);
			} finally {
				monitor.done();
				dialog.close();
			}
		} else {
			monitor.done();
			dialog.close();
		}
	}

	// ------------------------------------------------------------------------
	public static final Shipment createTestShipment(DataProvider dataProvider,
			final int landCode, final int serviceCenter, int numberOfPackets,
			int packetsOrdinalNumberBase) {
		// The shipper is the data provider's default sender; receiver, packets and services are
		// generated below, partly at random.
		final Shipment shipment = DataTypesFactory.createShipment();
		shipment.setShipper(dataProvider.getDefaultSender());
		final List<PostalCode> postalCodes = PostalCode.getPostalCodes();
		
		// With an empty postal code list, nothing is random: index 0 is used for the postal code,
		// index 1 for the destination country, and the zip and subarea fall back to "99999".
		boolean goRandom = postalCodes.size() > 0;
		boolean isAbroadShipping = dataProvider.getUserProfile()
				.getAbroadShippingAllowed();
		final int rnumPLzr = goRandom ? (int) (Math.random() * postalCodes
				.size()) : 0;
		final int rnumCountries = goRandom ? (int) (Math.random() * ECountryCode
				.values().length)
				: 1;

		// When abroad shipping is allowed, the destination country is taken from the ECountryCode
		// values and the city label combines the application title with the country name.
		// Otherwise the default country is used with the city of the chosen postal code.
		final ECountryCode destinationCountry = isAbroadShipping ? ECountryCode
				.values()[rnumCountries]
				: AppConfiguration.getInstance().getDefaultCountryCode();
		String city;
		if (isAbroadShipping) {
			city = String.format("%s/%s", AppUtils.APPLICATION_TITLE,
					destinationCountry.getCountryName());
		} else {
			city = goRandom ? postalCodes.get(rnumPLzr).getCity()
					: Messages.PrintJobManager_31;

		}
		String zipCode = goRandom ? postalCodes.get(rnumPLzr).getPostalCode()
				: "99999";
		String zipSubarea = goRandom ? postalCodes.get(rnumPLzr)
				.getSubareaCode() : "99999";

		final Customer receiver = DataTypesFactory.createCustomer(0, 0,
				Messages.PrintJobManager_28, "", "", "",
				Messages.PrintJobManager_29, Messages.PrintJobManager_30, zipCode,
				zipSubarea, city, destinationCountry, Messages.PrintJobManager_33, "",
				Messages.PrintJobManager_34, Messages.PrintJobManager_35,
				Messages.PrintJobManager_36, "", ENotificationType.NONE, false,
				Messages.PrintJobManager_37, null, "");

		shipment.setReceiver(receiver);

		final CargoNetUtils cargoNetUtils = new CargoNetUtils(shipment,
				dataProvider.getUserProfile());

		final List<Packet> packets = new ArrayList<Packet>();
		for (int i = 0; i < numberOfPackets; i++) {
			// Packet numbers continue from the base: with base 10 and 2 packets they are 11 and
			// 12. The tracking and multifunctional codes below are all derived from this number.
			final int packetNr = packetsOrdinalNumberBase + i + 1;

			// Each packet weighs 1.0. The routing-label flag is the inverse of the user's
			// print-routing-label-on-sticker setting.
			Packet packet = DataTypesFactory
					.createPacket(
							0,
							false,
							packetNr,
							CargoNetUtils.getPacketGlobalOrdinalNr(packetNr),
							1.0,
							cargoNetUtils.getMultifunctionalCode(landCode,
									serviceCenter, packetNr, false),
							CargoNetUtils
									.getTrackingCodeCenterFormatted(serviceCenter),
							CargoNetUtils.getTrackingCodeBase(packetNr),
							CargoNetUtils.getTrackingCodeComplete(landCode,
									serviceCenter, packetNr), null, null, null,
							null,
							!dataProvider.getUserProfile()
									.getPrintRoutingLabelOnSticker(), false, null, "", "");
			packets.add(packet);
		}

		shipment.setPacketsArray(packets.toArray(new Packet[packets.size()]));
		shipment.setNumberOfCollis(packets.size());

		final List<MerchandiseType> merchandiseTypes = dataProvider
				.getMerchandiseTypes();
		// The remark is the first merchandise type flagged as default. If the list is non-empty
		// but none is flagged, the remark is left unset.
		if (merchandiseTypes != null && merchandiseTypes.size() != 0) {
			for (final MerchandiseType merchandiseType : merchandiseTypes) {
				if (merchandiseType.getIsDefaultOption()) {
					shipment.setRemark(merchandiseType.getName());
					break;
				}
			}
		} else {
			shipment.setRemark("");
		}

		final ServicesManager servicesManager = new ServicesManager();
		final List<EServiceCode> selectedServices = new ArrayList<EServiceCode>();

		// Exactly one payment service is always added: receiver pays when that service is enabled,
		// otherwise sender pays.
		if (servicesManager
				.isServiceEnabledBySystem(EServiceCode.PAYMENT_BY_RECEIVER)) {
			selectedServices.add(EServiceCode.PAYMENT_BY_RECEIVER);
		} else {
			selectedServices.add(EServiceCode.PAYMENT_BY_SENDER);
		}

		// add services until 2100
		if (Math.random() > 0.45) {
			// About a 55% chance of UNTIL_2100 when it is enabled; in every other case STANDARD is
			// added, so one of the two is always present.
			if (servicesManager
					.isServiceEnabledBySystem(EServiceCode.UNTIL_2100)) {
				selectedServices.add(EServiceCode.UNTIL_2100);
			} else {
				selectedServices.add(EServiceCode.STANDARD);
			}
		} else {
			selectedServices.add(EServiceCode.STANDARD);
		}

		if (servicesManager.isServiceEnabledBySystem(
				EServiceCode.EXTRA_INSURANCE)) {
			selectedServices.add(EServiceCode.EXTRA_INSURANCE);
		}
		
		// Enabling express documents also sets the envelope format to the A5 enum name.
		if (servicesManager.isServiceEnabledBySystem(
				EServiceCode.EXPRESS_DOCUMENT_BA)) {
			selectedServices.add(EServiceCode.EXPRESS_DOCUMENT_BA);
			shipment.setExpressDocumentBAFormat(EEnvelopeSize.A5.name());
		}
		
		// add services NOTIFICATION_RECEIVER_PHONE_AVISO
		if (Math.random() > 0.5 && servicesManager.isServiceEnabledBySystem(
				EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO)) {
			// The notification services and document collection are each added independently, with
			// their own random threshold, only when enabled by the system.
			selectedServices.add(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO);
		}
		// add services NOTIFICATION_RECEIVER_SMS
		if (Math.random() > 0.5 && servicesManager.isServiceEnabledBySystem(
				EServiceCode.NOTIFICATION_RECEIVER_SMS)) {
			selectedServices.add(EServiceCode.NOTIFICATION_RECEIVER_SMS);
		}
		// add services DOCUMENT_COLLECTION
		if (Math.random() > 0.25 && servicesManager.isServiceEnabledBySystem(
				EServiceCode.DOCUMENT_COLLECTION)) {
			selectedServices.add(EServiceCode.DOCUMENT_COLLECTION);
		}

		// add services CASH_ON_DELIVERY
		if (servicesManager.isServiceEnabledBySystem(
				EServiceCode.CASH_ON_DELIVERY) && Math.random() > 0.45) {
			// When enabled, cash on delivery is added about 55% of the time, with a fixed value of
			// 15.50 in the national currency.
			selectedServices.add(EServiceCode.CASH_ON_DELIVERY);
			shipment.setCashOnDeliveryValue(15.50);
			shipment.setCashOnDeliveryCurrency(ECashOnDeliveryCurrency.NATIONAL
					.getNumericValue());
		
			// If Viamo is allowed there is a 50% chance of Viamo; otherwise credit card is tried
			// when allowed, and return-cash CRC when allowed. Each of those applies with a further
			// 50% chance, and the option stays unset when nothing is picked.
			if (dataProvider.getUserProfile().getPaymentViamoAllowed()) {
				if (Math.random() > .5) {
					shipment.setCashOnDeliveryPaymentOption(ECashOnDeliveryPaymentOption
							.VIAMO.getNumericValue());			
				} else if (dataProvider.getUserProfile().getPaymentCreditCardAllowed()) {
					if (Math.random() > .5) {
						shipment.setCashOnDeliveryPaymentOption(ECashOnDeliveryPaymentOption
								.CREDIT_CARD.getNumericValue());			
					}
				} else if (dataProvider.getUserProfile().getPaymentReturnCashCRCAllowed()) {
					if (Math.random() > .5) {
						shipment.setCashOnDeliveryPaymentOption(ECashOnDeliveryPaymentOption
								.COD_RETURN_CASH_CRC.getNumericValue());			
					}
				}
			} else if (dataProvider.getUserProfile().getPaymentReturnCashCRCAllowed()) {
					if (Math.random() > .5) {
						shipment.setCashOnDeliveryPaymentOption(ECashOnDeliveryPaymentOption
								.COD_RETURN_CASH_CRC.getNumericValue());			
					}
			}
		}

		// add services CARGO & pallets
		if (dataProvider.getUserProfile().getFeaturePaletteManagementEnabled() 
				&& servicesManager.isServiceEnabledBySystem(
				EServiceCode.CARGO) && Math.random() > 0.75) {
			selectedServices.add(EServiceCode.CARGO);
			// The pallet split always sums to the packet count without going negative. With 3
			// packets and random draws 0.4 and 0.8: pC = round(1.2) = 1, pE = round(0.8 × 2) = 2,
			// pT = 0.
			int pC = (int) Math.round(Math.random() * numberOfPackets);
			int pE = (int) Math.round(Math.random() * (numberOfPackets - pC));
			int pT = numberOfPackets - pC - pE;
							
			shipment.setPalletsCommon(pC);
			shipment.setPalletsEuro(pE);
			shipment.setPalletsThermo(pT);
		}

		// Services are stored by enum name, in the order they were selected above.
		List<ShipmentService> shipmentServices = new ArrayList<ShipmentService>();
		for (EServiceCode serviceCode : selectedServices) {
			ShipmentService shipmentService = DataTypesFactory
					.createShipmentService(0, serviceCode.name());
			shipmentServices.add(shipmentService);
		}

		shipment.setShipmentServicesArray(shipmentServices
				.toArray(new ShipmentService[shipmentServices.size()]));

		shipment.setCargo("-");
		shipment.setPickupRemark("-");
		shipment.setDeliveryRemark(Messages.PrintJobManager_41);

		// References embed the packet count, for example "REF1-002" for 2 packets; each cache
		// field gets the same value as its reference.
		shipment.setReference1(String.format("REF1-00%d", numberOfPackets));
		shipment.setReference1Cache(String.format("REF1-00%d", numberOfPackets));
		shipment.setReference2(String.format("REF2-00%d", numberOfPackets));
		shipment.setReference2Cache(String.format("REF2-00%d", numberOfPackets));
		shipment.setReference3(String.format("REFERENCE3-00%d", numberOfPackets));
		shipment.setReference3Cache(String.format("REFERENCE3-00%d", numberOfPackets));

		shipment.setBillBaseType(dataProvider.getDefaultBillingOption()
				.getName());
		// Bill base and total weight are 5.0 per packet; insurance is set twice, and the value
		// left on the shipment is 1530.0, set last.
		shipment.setBillBaseValue(numberOfPackets * 5.0);
		shipment.setInsuranceValue(numberOfPackets * 10.0);
		shipment.setTotalWeight(numberOfPackets * 5.0);
		shipment.setInsuranceValue(1530.0);

		return shipment;
	}

	// ------------------------------------------------------------------------
	// Getter/Setter Methods
	// ------------------------------------------------------------------------

	private void setSystemErrorMessage(String systemErrorMessage) {
		m_systemErrorMessage = systemErrorMessage;
	}

	private String getSystemErrorMessage() {
		return m_systemErrorMessage;
	}
}
