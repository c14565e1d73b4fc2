/*
 * Builds and runs the options editor for the logged-in user's profile: a five-tab SWT form for
 * printers, editor behaviour, connectivity and files, backup, and mail server settings.
 * createPartControlContent creates every widget and registers it in m_controls under its
 * EFieldsOptionsView key. updateInterfaceFromRecord copies the UserProfile and its
 * WorkspaceConfigurationProfile into those widgets, and updateRecordFromInterface copies them
 * back, so every key they read must already be registered. Many controls are shown, hidden or
 * rearranged by checks of the workspace's customer configuration, but they are still created so
 * that loading and saving can read them. Two checkboxes that another control can disable keep the
 * user's last choice in boolean fields, and saving stores the logo image, resets print state and
 * flags the shipment editor for reconfiguration.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.AbstractRecordType;
import e10.ImportDataProfile;
import e10.MailSettings;
import e10.SenderContact;
import e10.Service;
import e10.ServiceGroup;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.client.PrintTestPageHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.listeners.SelectionListenerDirectoryWriteDialog;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.common.gui.print.StickerTemplateDescriptor;
import rs.cynelin.expedit.common.gui.types.EFieldsOptionsView;
import rs.cynelin.expedit.common.gui.types.EPrintableType;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.LogoImageAdapter;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.utils.SealUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EImportProfileType;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.importer.EImportShipmentConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditCombo;
import rs.cynelin.expedit.common.gui.visual.widgets.ImageCombo;
import rs.cynelin.expedit.common.gui.visual.widgets.IntegerTextWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.CheckboxGroupWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EAutoImportShipmentMethod;
import rs.cynelin.expedit.datamodel.types.EBackupDataTime;
import rs.cynelin.expedit.datamodel.types.EBackupDataType;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.EEnumLabelImpl;
import rs.cynelin.expedit.datamodel.types.EPrintShipperAddressType;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.types.EPrinterMediaTray;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.mail.MailUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Works on the session's own UserProfile instead of creating records: _internalCreateRecord and
 * getDefaultRecord both return the profile held by the session DataProvider, so a save writes into
 * that live object. Widgets are reached only through the key maps below, and each reader casts to
 * the widget type that was registered for the key at creation.
 */
public class OptionsEditorView extends AbstractRecordEditorView<UserProfile> {
	/**
	 * The view identifier is the simple class name, so it follows the class if it is renamed.
	 */
	public static final String ID = OptionsEditorView.class.getSimpleName();
	/**
	 * The JVM temporary directory; updateInterfaceFromRecord shows it in the files and backup
	 * folder fields whenever the stored folder is null or empty.
	 */
	public static final String DEFAULT_REPORT_DIRECTORY = System.getProperty("java.io.tmpdir");

	/**
	 * One title shared by the three printer radio groups for stickers, report and mini report.
	 */
	private static final String PRINTERS_LIST_TITLE = Messages.OptionsEditorView_0;
	/**
	 * Stored as the enum name of the printer entry whose name equals the client's default printer;
	 * createPartControlContent searches m_printers for this tag to pick the initial radio
	 * selection of every printer group.
	 */
	private static final String DEFAULT_PRINTER_TAG = "PRNDEFAULT";
	/**
	 * Enum name given to every printer entry that is not the client default.
	 */
	private static final String NONDEFAULT_PRINTER_TAG = "PRN";

	/**
	 * Holds labels only for the mail settings rows, so a mail row's label and control can be
	 * hidden separately, as with the IMAP rows and the disable-sending checkbox.
	 */
	private final Map<EFieldsOptionsView, Label> m_labels = new HashMap<EFieldsOptionsView, Label>();
	/**
	 * Central registry of input widgets. Values are plain Buttons, Texts and Labels as well as
	 * wrappers such as RadioGroupWrapper, CheckboxGroupWrapper, SpinnerIntWrapper and
	 * IntegerTextWrapper; every reader casts to the type registered for the key, so registering a
	 * different widget type under a key breaks the load, save and listener code that reads it with
	 * a ClassCastException.
	 */
	private final Map<EFieldsOptionsView, Control> m_controls = new HashMap<EFieldsOptionsView, Control>();
	/**
	 * One checkbox per user-selectable service, filled from the session's service groups. It is a
	 * HashMap, so the order in which its codes are visited, and so the order of the saved list, is
	 * not fixed.
	 */
	private final Map<EServiceCode, Button> m_services = new HashMap<EServiceCode, Button>();
	/**
	 * Test-page buttons by printable type; updateToolbar enables them only while the form has no
	 * unsaved changes.
	 */
	private final Map<EPrintableType, Button> m_testPrinterMap = new HashMap<EPrintableType, Button>();
	/**
	 * Printers found once in the constructor; the list is not refreshed while the view exists, so
	 * printers added later do not appear.
	 */
	private final EEnumLabel[] m_printers;
	/**
	 * Logo file picker; starts disabled and is enabled only while the IMAGE branding option is
	 * selected.
	 */
	private Button m_logoButtonSelect;
	/**
	 * Null until createPartControlContent builds the logo preview; holds the currently chosen logo
	 * image, which postRecordSaved encodes and stores.
	 */
	private LogoImageAdapter m_logoImageAdapter = null;
	/**
	 * Two entries: index 0 is the ask-always option and index 1 the no-ask option.
	 * updateInterfaceFromRecord picks the entry by index from a boolean, so this order must stay.
	 */
	private EEnumLabel[] m_connectivityFilesAskUserOptions;
	/**
	 * Two entries whose enum names are the CIF and PROFILE auto-import method names; saving maps
	 * the selected enum name back through EAutoImportShipmentMethod.getValueOfSafely.
	 */
	private EEnumLabel[] m_autoImportMethodOptions;
	/**
	 * White 260 by 68 label that shows the logo preview drawn by m_logoImageAdapter.
	 */
	private Label m_imageLabel;

	// @formatter:off
	private boolean m_printingPauseBetweenSelected = false;
	/**
	 * Together with the flag above, the user's last choice for a checkbox that another control can
	 * disable. When the box is disabled its selection is saved here and cleared, and when it is
	 * enabled again the saved value is restored; updateInterfaceFromRecord refreshes both flags
	 * from the loaded record before running those checks.
	 */
	private boolean m_editorsFancySavingSelected = false;

	/**
	 * Assigned near the end of createPartControlContent and read by the mail modify listener and
	 * by the test job's success callback.
	 */
	private Button m_btnSendMailTest;
	/**
	 * Attached to the mail host, user, password, address and sender fields. In one customer
	 * configuration any edit puts the icon and label set at creation back on the test button,
	 * replacing the success label that a passed mail test put there.
	 */
	private ModifyListener m_mailSettingsModifyListener = new ModifyListener() {
		@Override
		public void modifyText(final ModifyEvent e) {
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
				m_btnSendMailTest.setImage(ImagesProvider.getImage(EExpeditImage.ICON_APPLOGO_16));
				m_btnSendMailTest.setText(Messages._LBL_MAIL_TEST_SNDRCV);
			}
		}
	};

	// @formatter:on

	public OptionsEditorView() {
		super(0, 0);

		// The toolbar map comes from the base class and is changed in place: Save and Reset are
		// added with their labels and tooltips.
		final Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.SAVE, new CommandToolbarItem(Messages._C_SAVE, Messages._C_SAVE_CHANGES));
		toolbarItemsMap.put(EToolBar.RESET, new CommandToolbarItem(Messages._C_CANCEL, Messages.OptionsEditorView_20));

		// Print services are queried here, before any widget exists, so the same printer array
		// backs all three printer groups.
		m_printers = getPrintersList();
	}

	@Override
	public void onPartActivatedFirstTime() {
		// The profile is loaded only on the first activation; later activations refresh only what
		// can change elsewhere.
		loadDefaultRecord(false);
	}

	@Override
	public void onPartActivated() {
		// Import profiles can be created in other views, so the profile combo is rebuilt on every
		// activation before the base class handles it.
		reloadAutoImportProfileCombo();

		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

		// The seal field combo sits in its own group composite; the whole group is shown only when
		// the current user's profile allows sealing, and this check is repeated on every
		// activation.
		GUIUtils.setParentGroupVisible(m_controls.get(EFieldsOptionsView.RCOD_VALUE_FIELD).getParent(), userProfile.getCanPerformSeal());

		super.onPartActivated();
	}

	/**
	 * Lists the print services that accept pageable print data and marks which one matches the SWT
	 * default printer. Each entry has the printer name as label text and a tag as enum name.
	 * Example: services A and B with default B give [A/PRN, B/PRNDEFAULT]. With no default
	 * printer, the empty name matches no printer, so no entry is tagged; with no services, the
	 * array is empty.
	 */
	private EEnumLabel[] getPrintersList() {
		final PrinterData defaultPrinterData = PrintUtils.getDefaultPrinterData();
		String defaultPrinter;
		if (defaultPrinterData != null) {
			defaultPrinter = defaultPrinterData.name;
		} else {
			defaultPrinter = "";
		}
		final PrintService[] printServices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
		final EEnumLabel[] list = new EEnumLabel[printServices.length];
		for (int i = 0; i < printServices.length; i++) {
			final String printerName = printServices[i].getName();
			// Exact, case-sensitive name comparison decides the tag.
			final String printerDefault = printerName.equals(defaultPrinter) ? DEFAULT_PRINTER_TAG : NONDEFAULT_PRINTER_TAG;
			list[i] = new EEnumLabelImpl(printerName, printerDefault);
		}

		return list;
	}

	@Override
	public void setFocus() {
		// Without any printer the user gets a warning and focus is not passed to the base class.
		if (!SessionDataProvider.getInstance().hasPrintersAvailable()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
			        Messages.Error_NoPrintersAvailable);
		} else {
			super.setFocus();
		}
	}

	@Override
	protected void createPartControlContent(final Composite holder, final FormToolkitHelper toolkitHelper) throws ExpeditException {
		// Captured once at creation; the address book hyperlink listener below checks this
		// object's permissions and stored password.
		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

		// The mail tab is offered in two customer configurations, combined here with OR.
		boolean mailSettingsVisible = false;
		mailSettingsVisible |= WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
		mailSettingsVisible |= WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA);

		final TabFolder tabFolder = toolkitHelper.createTabFolder(holder);

		final List<TabItem> tabItems = new ArrayList<TabItem>();
		tabItems.add(toolkitHelper.createTabItem(tabFolder, Messages.OptionsEditorView_21));
		tabItems.add(toolkitHelper.createTabItem(tabFolder, Messages.OptionsEditorView_22));
		tabItems.add(toolkitHelper.createTabItem(tabFolder, Messages.OptionsEditorView_39));
		tabItems.add(toolkitHelper.createTabItem(tabFolder, Messages.Backup));
		// The mail tab item is always created so that tab index 4 exists; when it is not offered
		// it gets an empty title and its content is hidden below.
		tabItems.add(toolkitHelper.createTabItem(tabFolder, mailSettingsVisible ? Messages._LBL_MAIL_SERVER_SETTINGS : ""));

		final List<Composite> tabComposites = new ArrayList<Composite>();

		// Each tab gets a scrolled container that wraps one inner composite; those inner
		// composites are collected in tab order and reached by index (0 printers, 1 editors, 2
		// connectivity, 3 backup, 4 mail). The scroll minimum size is set only at the end, after
		// all content exists.
		for (final TabItem tabItem : tabItems) {
			final ScrolledComposite scroll = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
			scroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			scroll.setLayout(new GridLayout());
			scroll.setExpandHorizontal(true);
			scroll.setExpandVertical(true);

			final Composite composite = toolkitHelper.createComposite(scroll, SWT.NONE, 1, 5, 5, 4, 4, true, true);
			tabComposites.add(composite);

			scroll.setContent(composite);
			tabItem.setControl(scroll);
		}

		// set mail settings visible
		tabComposites.get(4).setVisible(mailSettingsVisible);

		// printers
		EEnumLabel defaultPrn = null;
		// Picks the printer tagged as the client default; if none is tagged, the first printer is
		// used, and with no printers at all defaultPrn stays null.
		for (final EEnumLabel prn : m_printers) {
			if (prn.getEnumName().equals(DEFAULT_PRINTER_TAG)) {
				defaultPrn = prn;
				break;
			}
		}
		if (defaultPrn == null && m_printers.length > 0) {
			// there is no default printer defined at client, select first from the table as default
			defaultPrn = m_printers[0];
		}

		// Shared by the three printer radio groups: the first listener marks the form dirty and
		// the second re-checks whether stickers and report use the same printer. The getSelection
		// test skips the event sent to the radio button being deselected, so the check runs once
		// per change, for the newly chosen printer.
		final SelectionListener[] printOptionListeners = new SelectionListener[2];
		printOptionListeners[0] = getDirtyButtonListener();
		printOptionListeners[1] = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					checkSamePrinterSelection();
				}
			}
		};

		// first tab
		final Composite printersComposite = toolkitHelper.createComposite(tabComposites.get(0), SWT.NONE, 3, 0, 0, 20, 15, true, true);
		// Three columns hold the stickers, report and mini-report printer sections created below
		// the common options area.
		printersComposite.setLayout(new GridLayout(3, false));
		{
			// left top area
			final Composite printerCommonComposite = toolkitHelper.createComposite(printersComposite, SWT.NONE, 2, 6, 6, 5, 5, true, false, 3, 1);
			final Composite printerCommonCompositeGroup = toolkitHelper.createGroupWrappedComposite(printerCommonComposite, Messages.OptionsEditorView_23, 1, 5, 5, 10, 2, true, false);

			{
				// The pause option is later enabled only while the stickers and report printers
				// are the same; see checkSamePrinterSelection.
				createCheckButton(toolkitHelper, printerCommonCompositeGroup, EFieldsOptionsView.PRINTING_PAUSE_BETWEEN, null);
				createCheckButton(toolkitHelper, printerCommonCompositeGroup, EFieldsOptionsView.PRINTING_CANCEL_IF_NOT_SUPPORTED, null);
				createCheckButton(toolkitHelper, printerCommonCompositeGroup, EFieldsOptionsView.PRINTING_INFORM_AT_END, null);
			}

			{
				final Composite brandingCompositeGroup = toolkitHelper.createGroupWrappedComposite(printerCommonComposite,
				        EFieldsOptionsView.PRINT_SHIPPER_LOGO.getLabelText(), 2, 10, 5, 10, 0, true, false);

				final Composite brandingOptionsComposite = toolkitHelper.createComposite(brandingCompositeGroup, SWT.NONE, 1, 0, 0, 0, 3, true, false);
				final SelectionListener[] brandingOptionListeners = new SelectionListener[2];
				brandingOptionListeners[0] = getDirtyButtonListener();
				// Both branding radio buttons send events, so the button is identified by
				// comparing its text with the IMAGE label. When IMAGE is chosen the logo picker is
				// enabled; when TEXT is chosen, the event for the deselected IMAGE button disables
				// it.
				brandingOptionListeners[1] = new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// if IMAGE sending option is selected, enable select image button
						final Button b = (Button) e.widget;
						if (EPrintShipperAddressType.IMAGE.getLabelText().equals(b.getText())) {
							m_logoButtonSelect.setEnabled(b.getSelection());
						}
					}
				};
				// TEXT is the initial branding choice until a record is loaded.
				final RadioGroupWrapper brandingRadioGroupWrapper = new RadioGroupWrapper(brandingOptionsComposite, brandingOptionListeners,
						EPrintShipperAddressType.values(), EPrintShipperAddressType.TEXT);
				m_controls.put(EFieldsOptionsView.PRINT_SHIPPER_LOGO, brandingRadioGroupWrapper);

				final Composite imageComposite = toolkitHelper.createComposite(brandingCompositeGroup, SWT.BORDER, 1, 0, 0, 0, 0, false, false);
				m_imageLabel = new Label(imageComposite, SWT.NONE);
				m_imageLabel.setLayoutData(new GridData(260, 68));
				m_imageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				// The adapter draws into the preview label at its fixed 260 by 68 size and keeps
				// the loaded image and any loading error.
				m_logoImageAdapter = new LogoImageAdapter(m_imageLabel, 260, 68);

				final SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
				// A logo already held by the session is shown right away, before any record is
				// loaded.
				if (sessionDataProvider.getShipperLogoImage() != null) {
					m_logoImageAdapter.loadImage(sessionDataProvider.getShipperLogoImage());
				}

				m_logoButtonSelect = toolkitHelper.createButton(brandingOptionsComposite, Messages.OptionsEditorView_52, SWT.PUSH);
				m_logoButtonSelect.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
				// Disabled until updateInterfaceFromRecord or the branding listener finds the
				// IMAGE option selected.
				m_logoButtonSelect.setEnabled(false);
				m_logoButtonSelect.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						final Display display = Display.getDefault();
						// A throwaway shell stands in as the dialog parent when no shell is
						// active.
						Shell activeShell = display.getActiveShell();
						if (activeShell == null) {
							activeShell = new Shell(display);
						}
						final FileDialog dialog = new FileDialog(activeShell, SWT.OPEN);
						dialog.setText(Messages.OptionsEditorView_53);
						final String[] filterExt = { "*.gif; *.png; *.jpg; *.bmp" };
						dialog.setFilterExtensions(filterExt);
						// open returns null when the user cancels, in which case nothing changes.
						final String string = dialog.open();
						if (string != null) {
							m_logoImageAdapter.loadImageFromFile(string);
							// A file that fails to load shows an asynchronous warning and leaves
							// the form clean; a loaded image marks the form dirty so that saving
							// stores it in postRecordSaved.
							if (m_logoImageAdapter.isError()) {
								GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.OptionsEditorView_50 + ": " + m_logoImageAdapter.getErrorMessage()); //$NON-NLS-1$
							} else {
								OptionsEditorView.this.setDirty(true);
							}
						}
					}
				});
			}

			// middle column
			final Composite printerShipmentComposite = toolkitHelper.createComposite(printersComposite, SWT.NONE, 1, 6, 6, 5, 5, true, true);

			// right column
			final Composite printerReportComposite = toolkitHelper.createComposite(printersComposite, SWT.NONE, 1, 6, 6, 5, 5, true, true);

			// special right column
			final Composite printerMiniReportComposite = toolkitHelper.createComposite(printersComposite, SWT.NONE, 1, 6, 6, 5, 5, true, true);

			// The report and mini-report headers are created here, outside the blocks that fill
			// them, so each block can reach its own header.
			final Composite printerReportCompositeHeader = toolkitHelper.createComponentHolderComposite(printerReportComposite, SWT.NONE, 2, false, 1, false);
			final Composite printerMiniReportCompositeHeader = toolkitHelper.createComponentHolderComposite(printerMiniReportComposite, SWT.NONE, 2, false, 1, false);
			{
				// headers
				final Composite printerShipmentCompositeHeader = toolkitHelper.createComponentHolderComposite(printerShipmentComposite, SWT.NONE, 2, false, 1, false);

				// left side - shipments
				final Label lblHeader = toolkitHelper.createLabel(printerShipmentCompositeHeader,
				        EFieldsOptionsView.PRINTING_GROUP_PRINTER_STICKERS.getLabelText());
				GUIUtils.setFontBold(lblHeader);
				// Each header gets a test-page button for its printable type, registered in
				// m_testPrinterMap.
				addPrintTestPageButton(toolkitHelper, printerShipmentCompositeHeader, EPrintableType.STICKER);

				final Composite printerShipmentsGroup = toolkitHelper.createGroupWrappedComposite(printerShipmentComposite, PRINTERS_LIST_TITLE, 1, 5, 5, 10,
				        2, true, false);

				// All three printer groups share m_printers and defaultPrn, so each starts on the
				// same printer.
				final RadioGroupWrapper printerShipmentsRadioGroupWrapper = new RadioGroupWrapper(printerShipmentsGroup, printOptionListeners, m_printers, defaultPrn);
				m_controls.put(EFieldsOptionsView.PRINTING_GROUP_PRINTER_STICKERS, printerShipmentsRadioGroupWrapper);

				final Button cbPrintStickersManualSettings = createCheckButton(toolkitHelper, printerShipmentComposite, EFieldsOptionsView.PRINT_STICKERS_MANUAL_SETTINGS,
				        null);
				// The manual settings checkbox is always created and registered, because
				// updateRecordFromInterface reads it unconditionally; only its visibility depends
				// on the customer configuration.
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					GUIUtils.setControlVisible(cbPrintStickersManualSettings, false);
				}

				m_controls.put(EFieldsOptionsView.PRINT_STICKERS_MANUAL_SETTINGS, cbPrintStickersManualSettings);

				final Button cbRotateLabels180 = createCheckButton(toolkitHelper, printerShipmentComposite, EFieldsOptionsView.PRINTING_PRINT_LABELS_ROTATE180, null);
				// Rotating labels is offered in two customer configurations; elsewhere the
				// checkbox exists but is hidden.
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) && !WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					GUIUtils.setControlVisible(cbRotateLabels180, false);
				}

				final Button cbPrintRef1AsBarcode = createCheckButton(toolkitHelper, printerShipmentComposite,
				        EFieldsOptionsView.PRINTING_PRINT_LABELS_REF1_AS_BARCODE, null);
				final Button cbPrintRef2AsBarcode = createCheckButton(toolkitHelper, printerShipmentComposite,
				        EFieldsOptionsView.PRINTING_PRINT_LABELS_REF2_AS_BARCODE, null);
				final Button cbPrintRef3AsBarcode = createCheckButton(toolkitHelper, printerShipmentComposite,
				        EFieldsOptionsView.PRINTING_PRINT_LABELS_REF3_AS_BARCODE, null);
				// The three barcode options appear in one customer configuration only, but all
				// three are still loaded and saved.
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
					GUIUtils.setControlVisible(cbPrintRef1AsBarcode, false);
					GUIUtils.setControlVisible(cbPrintRef2AsBarcode, false);
					GUIUtils.setControlVisible(cbPrintRef3AsBarcode, false);
				}

				// combo format for printing
				toolkitHelper.createLabel(printerShipmentComposite, EFieldsOptionsView.PRINTING_FORMAT.getLabelText());
				final ImageCombo stickersFormatCombo = toolkitHelper.createImageCombo(printerShipmentComposite, true, true);
				// Combo items follow the order of the descriptor's format list. Saving maps the
				// selected index back with getPrintStickersFormatForIndex and loading maps a
				// format to an index with getPrintStickersFormatsIndex, so the combo must keep
				// that same order.
				for (final EPrintStickersFormat field : StickerTemplateDescriptor.getInstance().getPrintStickersFormats()) {
					stickersFormatCombo.add(ImagesProvider.getImage(StickerTemplateDescriptor.getInstance().getImage(field)), field.getLabelText());
				}
				// The first format is selected until a record is loaded.
				stickersFormatCombo.select(0);
				stickersFormatCombo.addSelectionListener(getDirtyButtonListener());
				m_controls.put(EFieldsOptionsView.PRINTING_FORMAT, stickersFormatCombo);

				// combo media tray for printing
				final Composite mediaTrayGroup = toolkitHelper.createGroupWrappedComposite(printerShipmentComposite,
				        EFieldsOptionsView.PRINTING_GROUP_MEDIA.getLabelText(), 1, 5, 5, 10, 2, true, false);
				final SelectionListener[] printerMediaTrayListeners = new SelectionListener[1];
				printerMediaTrayListeners[0] = getDirtyButtonListener();
				// Only trays marked visible are offered; MAIN is the initial selection.
				final List<EEnumLabel> printerMediaTrayAvailable = new ArrayList<EEnumLabel>();
				for (final EPrinterMediaTray tray : EPrinterMediaTray.values()) {
					if (tray.isVisible()) {
						printerMediaTrayAvailable.add(tray);
					}
				}

				final RadioGroupWrapper printerShipmentsMediaTrayGroupWrapper = new RadioGroupWrapper(mediaTrayGroup, printerMediaTrayListeners,
				        printerMediaTrayAvailable.toArray(new EEnumLabel[0]), EPrinterMediaTray.MAIN);
				m_controls.put(EFieldsOptionsView.PRINTING_GROUP_MEDIA, printerShipmentsMediaTrayGroupWrapper);

				{
					// mutually exclusive selection
					createCheckButton(toolkitHelper, printerShipmentComposite, EFieldsOptionsView.PRINTING_PRINT_REFERENCE1, new SelectionAdapter() {
						// Printing reference 1 and printing mini labels exclude each other:
						// checking one unchecks the other, and unchecking changes nothing. Each
						// listener looks the other box up in m_controls when the event fires, so
						// the second box need not exist when the first listener is attached.
						@Override
						public void widgetSelected(final SelectionEvent e) {
							final Button b = (Button) e.widget;
							if (b.getSelection()) {
								((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_MINI_LABELS)).setSelection(false);
							}
						}
					});
					createCheckButton(toolkitHelper, printerShipmentComposite, EFieldsOptionsView.PRINTING_PRINT_MINI_LABELS, new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent e) {
							final Button b = (Button) e.widget;
							if (b.getSelection()) {
								((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_REFERENCE1)).setSelection(false);
							}
						}
					});

				}
			}

			{
				// right side - Report printing
				final Label lblReportHeader = toolkitHelper.createLabel(printerReportCompositeHeader, EFieldsOptionsView.PRINTING_GROUP_PRINTER_REPORT.getLabelText());
				GUIUtils.setFontBold(lblReportHeader);
				final Button printTestReportButton = addPrintTestPageButton(toolkitHelper, printerReportCompositeHeader, EPrintableType.REPORT);
				// The report test button is enabled at creation only if report printing is enabled
				// in the application configuration.
				printTestReportButton.setEnabled(AppConfiguration.getInstance().isReportPrintingEnabled());

				final Composite printerReportGroup = toolkitHelper.createGroupWrappedComposite(printerReportComposite, PRINTERS_LIST_TITLE, 1, 5, 5, 10, 2, true,
				        false);

				final RadioGroupWrapper printerReportRadioGroupWrapper = new RadioGroupWrapper(printerReportGroup, printOptionListeners, m_printers, defaultPrn);
				m_controls.put(EFieldsOptionsView.PRINTING_GROUP_PRINTER_REPORT, printerReportRadioGroupWrapper);

				final Composite shippingListCopiesComposite = toolkitHelper.createComposite(printerReportComposite, SWT.NONE, 2, 0, 0, 10, 0, false, false);
				toolkitHelper.createLabel(shippingListCopiesComposite, EFieldsOptionsView.PRINTING_PRINT_SHIPPING_LIST_COPIES.getLabelText());
				// Number of shipping list copies, shown in one customer configuration only but
				// always registered, loaded and saved.
				final SpinnerIntWrapper shippingListCopiesSpinner = new SpinnerIntWrapper(shippingListCopiesComposite, 1, 2, getDirtyTextListener(), null, null);
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
					GUIUtils.setControlVisible(shippingListCopiesComposite, false);
				}
				m_controls.put(EFieldsOptionsView.PRINTING_PRINT_SHIPPING_LIST_COPIES, shippingListCopiesSpinner);

				// Same pattern as the stickers manual settings: always registered and read on
				// save, visible in one configuration only.
				final Button cbPrintReportManualSettings = createCheckButton(toolkitHelper, printerReportComposite, EFieldsOptionsView.PRINT_REPORT_MANUAL_SETTINGS, null);
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					GUIUtils.setControlVisible(cbPrintReportManualSettings, false);
				}
				m_controls.put(EFieldsOptionsView.PRINT_REPORT_MANUAL_SETTINGS, cbPrintReportManualSettings);

			}

			{
				// special right side - mini report printing
				final Label lblReportHeader = toolkitHelper.createLabel(printerMiniReportCompositeHeader, EFieldsOptionsView.PRINTING_GROUP_PRINTER_MINI_REPORT.getLabelText());
				GUIUtils.setFontBold(lblReportHeader);
				addPrintTestPageButton(toolkitHelper, printerMiniReportCompositeHeader, EPrintableType.MINI_REPORT);

				final Composite printerMiniReportGroup = toolkitHelper.createGroupWrappedComposite(printerMiniReportComposite, PRINTERS_LIST_TITLE, 1, 5, 5, 10, 2,
				        true, false);
				final RadioGroupWrapper printerMiniReportRadioGroupWrapper = new RadioGroupWrapper(printerMiniReportGroup, printOptionListeners, m_printers, defaultPrn);
				m_controls.put(EFieldsOptionsView.PRINTING_GROUP_PRINTER_MINI_REPORT, printerMiniReportRadioGroupWrapper);

				final Button cbPrintMiniReportManualSettings = createCheckButton(toolkitHelper, printerMiniReportComposite,
				        EFieldsOptionsView.PRINT_MINIREPORT_MANUAL_SETTINGS, null);
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					GUIUtils.setControlVisible(cbPrintMiniReportManualSettings, false);
				}
				m_controls.put(EFieldsOptionsView.PRINT_MINIREPORT_MANUAL_SETTINGS, cbPrintMiniReportManualSettings);

				// Whether a mini report is printed; it is placed below the mini-report printer
				// group.
				createCheckButton(toolkitHelper, printerMiniReportComposite, EFieldsOptionsView.PRINTING_PRINT_MINI_REPORT, null);
			}
		}

		// second tab
		final Composite editorsComposite = toolkitHelper.createComposite(tabComposites.get(1), SWT.NONE, 1, 0, 0, 20, 15, true, true);
		{
			// common behaviour
			final Composite editorsCommonCompositeGroup = toolkitHelper.createGroupWrappedComposite(editorsComposite, Messages.OptionsEditorView_26, 1, 6, 6, 10,
			        2, true, false);
			// Highlighting the active field is stored as an independent flag.
			createCheckButton(toolkitHelper, editorsCommonCompositeGroup, EFieldsOptionsView.EDITING_COMMON_HIGHLIGHT_ACTIVE_FIELD, null);

			// mutually exclusive behaviour
			createCheckButton(toolkitHelper, editorsCommonCompositeGroup, EFieldsOptionsView.EDITING_COMMON_USE_ENTER_AS_TAB, new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						// Checking enter-as-tab enables fancy saving again and restores its cached
						// choice.
						checkEditorsUseFancySavingSelection();
					}

				}
			});

			// Fancy saving is enabled only while enter-as-tab is checked; see
			// checkEditorsUseFancySavingSelection.
			createCheckButton(toolkitHelper, editorsCommonCompositeGroup, EFieldsOptionsView.EDITING_COMMON_USE_FANCY_SAVING, null);

			// shipment editor behaviour
			final Composite editorShipmentCompositeGroup = toolkitHelper.createGroupWrappedComposite(editorsComposite, Messages.OptionsEditorView_27, 1, 6, 6, 10,
			        2, true, false);

			// Shown in one customer configuration only. The purge runs at once after confirmation
			// and is not part of Save: it empties the sender contact store, clears the default
			// sender's contact person and notifies SenderContact listeners so other views can
			// refresh.
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
				// purge contact list
				final Composite purgeSenderCotactList = toolkitHelper.createComposite(editorShipmentCompositeGroup, SWT.NONE, 2, 0, 0, 5, 0, true, false, 1, 1,
				        false);
				toolkitHelper.createLabel(purgeSenderCotactList, Messages.OptionsEditorView_PurgeSenderContactList);
				final Button clearSenderContactsButton = toolkitHelper.createButton(purgeSenderCotactList, ". . .", SWT.PUSH);
				clearSenderContactsButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						final boolean confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
						        Messages.OptionsEditorView_PurgeSenderContactListQuestion);
						if (confirmed) {
							final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
							dataProvider.getDBHandlerSenderContact().purge();
							dataProvider.getDefaultSender().setContactPerson("");
							GlobalListenersManager.getInstance().informListeners(SenderContact.class);
						}
					}
				});
			}

			{
				createCheckButton(toolkitHelper, editorShipmentCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SAVE_PRINTS_STICKER, null);
				createCheckButton(toolkitHelper, editorShipmentCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SAVE_OPENS_NEW, null);

				// auto-fill reference
				createCheckButton(toolkitHelper, editorShipmentCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOFILL_REFERENCE2, new SelectionAdapter() {

					@Override
					public void widgetSelected(final SelectionEvent e) {
						final Button b = (Button) e.widget;
						// Keep-reference-2 is created further down, so it is looked up when the
						// event fires; the null checks cover a lookup that finds no button.
						final Button ref2 = (Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE2);
						if (b != null && ref2 != null) {
							// disable keeping REF2 if using auto-fill feature
							if (b.getSelection()) {
								ref2.setEnabled(false);
								ref2.setSelection(false);
							} else {
								ref2.setEnabled(true);
							}
						}
					}
				});

				final Button ref1PerParcelBtn = createCheckButton(toolkitHelper, editorShipmentCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REFERENCE1_PER_PARCEL, null);
				GUIUtils.setControlVisible(ref1PerParcelBtn, WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA));

				// All three feature flags come from the same customer check, so they are all true
				// or all false.
				final boolean perServiceSelection = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
				final boolean codKeepOptionsAvailable = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
				final boolean ref1AutoIncrementAvailable = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);

				// Column count: 3 when per-service selection is on and either extra column is on,
				// 2 with per-service selection alone, 1 otherwise. With all three flags true, as
				// here, the result is 3; with all false it is 1.
				final Composite servicesComposite = toolkitHelper.createComposite(editorShipmentCompositeGroup, SWT.NONE,
				        perServiceSelection ? ((codKeepOptionsAvailable || ref1AutoIncrementAvailable) ? 3 : 2) : 1, 0, 5, 10, 0, true, false, 1, 1, false);

				final Composite editorShipmentKeepDataCompositeGroup = toolkitHelper.createGroupWrappedComposite(servicesComposite, Messages.OptionsEditorView_48, 1, 20,
				        6, 10, 2, true, false);

				// When per-service selection is off, a plain holder composite is created and
				// hidden instead of the titled group. It still receives the service checkboxes
				// below, so m_services is filled in every configuration.
				final Composite editorShipmentKeepSelectedServicesCompositeGroup = perServiceSelection ? toolkitHelper.createGroupWrappedComposite(servicesComposite,
				        Messages.OptionsEditorView_45, 1, 20, 6, 10, 2, true, false) : toolkitHelper.createComponentHolderComposite(servicesComposite, 1);
				if (!perServiceSelection) {
					GUIUtils.setControlVisible(editorShipmentKeepSelectedServicesCompositeGroup, false);
				}

				// The third column stacks the COD-keep group and the reference-number increment
				// group, 5 pixels apart vertically.
				final Composite thirdColumnServicesComposite = toolkitHelper.createComponentHolderComposite(servicesComposite, 1);
				((GridLayout) thirdColumnServicesComposite.getLayout()).verticalSpacing = 5;

				final Composite editorShipmentCODKeepValuesCompositeGroup = codKeepOptionsAvailable ? toolkitHelper.createGroupWrappedComposite(thirdColumnServicesComposite,
				        Messages._ADDITIONAL_COD_OPTIONS, 1, 20, 6, 10, 2, true, false) : toolkitHelper.createComponentHolderComposite(thirdColumnServicesComposite, 1);
				if (!codKeepOptionsAvailable) {
					GUIUtils.setControlVisible(editorShipmentCODKeepValuesCompositeGroup, false);
				}

				final Composite editorShipmentRefNumber1AutoIncrementCompositeGroup = ref1AutoIncrementAvailable ? toolkitHelper.createGroupWrappedComposite(
				        thirdColumnServicesComposite, Messages._LBL_REF_NUMBER + " + 1", 1, 20, 6, 10, 2, true, false) : toolkitHelper
				        .createComponentHolderComposite(thirdColumnServicesComposite, 1);
				if (!ref1AutoIncrementAvailable) {
					GUIUtils.setControlVisible(editorShipmentRefNumber1AutoIncrementCompositeGroup, false);
				}

				// The third column is hidden only when neither of its groups is offered.
				if (!(codKeepOptionsAvailable || ref1AutoIncrementAvailable)) {
					GUIUtils.setControlVisible(thirdColumnServicesComposite, false);
				}

				createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_RECEIVER, null);
				createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_NUMBER_OF_PACKETS, null);
				// The bill-base-type checkbox is created in both branches so it is always
				// registered; the shipment editor's billing option only decides whether it is
				// visible.
				if (EEditorFieldsShipment.BILLING_OPTION.isVisible()) {
					createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_TYPE, null);
				} else {
					final Button button = createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_TYPE,
					        null);
					GUIUtils.setControlVisible(button, false);
				}
				createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_DATA, null);
				createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE1, null);
				createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE2, null);
				createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE3, null);
				final Button btnKeepGoodsDecription = createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup,
				        EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_GOODS_DESCRIPTION, null);
				// Keeping the goods description is shown in one configuration only but is always
				// loaded and saved.
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					GUIUtils.setControlVisible(btnKeepGoodsDecription, false);
				}

				// Without per-service selection, keep-services and auto-activate-COD sit in the
				// keep-data group. With it, auto-activate-COD is created hidden and keep-services
				// moves to the services group, where checking it disables and unchecks every
				// service checkbox and unchecking enables them all again.
				if (!perServiceSelection) {
					createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_SERVICES, null);
					createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOACTIVATE_COD, null);
				} else {
					final Button button = createCheckButton(toolkitHelper, editorShipmentKeepDataCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOACTIVATE_COD,
					        null);
					GUIUtils.setControlVisible(button, false);
					createCheckButton(toolkitHelper, editorShipmentKeepSelectedServicesCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_SERVICES,
					        new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent e) {
							final boolean selected = ((Button) e.widget).getSelection();
							for (final EServiceCode svc : m_services.keySet()) {
								if (selected) {
									m_services.get(svc).setEnabled(false);
									m_services.get(svc).setSelection(false);
								} else {
									m_services.get(svc).setEnabled(true);
								}
							}
						}
					});
				}
				// Adds a checkbox for every service that is enabled, selectable by the user and
				// whose code, ignoring case, equals the name of the EServiceCode constant that
				// getValueOfSafely returns for it; other services get no checkbox.
				final List<ServiceGroup> serviceGroups = SessionDataProvider.getInstance().getDataProvider().getServiceGroups();
				for (final ServiceGroup serviceGroup : serviceGroups) {
					for (final Service groupedSvc : serviceGroup.getServiceArray()) {
						final EServiceCode svc = EServiceCode.getValueOfSafely(groupedSvc.getCode());
						if (groupedSvc.getCode().equalsIgnoreCase(svc.getName()) && groupedSvc.getEnabled() && groupedSvc.getSelectableByUser()) {
							final Button btnSvc = toolkitHelper.createButton(editorShipmentKeepSelectedServicesCompositeGroup, svc.getLabel(), SWT.CHECK);
							btnSvc.addSelectionListener(getDirtyButtonListener());
							m_services.put(svc, btnSvc);

							// hide extra insurance, disable business to customer
							switch (svc) {
								case EXTRA_INSURANCE:
									GUIUtils.setControlVisible(btnSvc, false);
									btnSvc.setEnabled(false);
									btnSvc.setSelection(false);
								break;
								case BUSINESS_TO_CUSTOMER:
									btnSvc.setEnabled(false);
									btnSvc.setSelection(false);
								break;
								default:
								break;
							}
						}
					}
				}
				createCheckButton(toolkitHelper, editorShipmentCODKeepValuesCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_COD_KEEP_VALUE, null);
				createCheckButton(toolkitHelper, editorShipmentCODKeepValuesCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_COD_KEEP_PAYMENT_METHOD, null);

				// REF1 auto-increment
				createCheckButton(toolkitHelper, editorShipmentRefNumber1AutoIncrementCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT, null);
				// Number of digits for the auto-incremented reference number, created and
				// registered but hidden in every configuration, so only values loaded from the
				// record reach it.
				final SpinnerIntWrapper editorShipmentRefNumber1AutoIncrementFormatSpinner = new SpinnerIntWrapper(editorShipmentRefNumber1AutoIncrementCompositeGroup, 1, 18,
				        getDirtyTextListener(), Messages._LBL_NUMBER_OF_DIGITS + ":", null);
				m_controls.put(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT_FORMAT, editorShipmentRefNumber1AutoIncrementFormatSpinner);
				GUIUtils.setControlVisible(editorShipmentRefNumber1AutoIncrementFormatSpinner, false);

			}

			{
				// show next working day info
				createCheckButton(toolkitHelper, editorShipmentCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SHOW_NEXT_WORKING_DAY_INFO, null);
				// The next-working-day option is visible in one customer configuration and hidden
				// in the others, but always loaded and saved.
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
					GUIUtils.setControlVisible(m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SHOW_NEXT_WORKING_DAY_INFO), true);
				} else {
					GUIUtils.setControlVisible(m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SHOW_NEXT_WORKING_DAY_INFO), false);
				}
			}

			// customer editor behaviour
			final Composite editorCustomerCompositeGroup = toolkitHelper.createGroupWrappedComposite(editorsComposite, Messages.OptionsEditorView_29, 1, 6, 6, 10,
			        2, true, false);
			createCheckButton(toolkitHelper, editorCustomerCompositeGroup, EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_SAVE_OPENS_NEW, null);

			// In one configuration merge-shipments sits in its own automation group. Elsewhere it
			// is created directly in the editors composite and hidden, so loading can still set
			// it, while saving forces the flag to false for those configurations.
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
				// automation (for EoB)
				final Composite editorAutomationCompositeGroup = toolkitHelper.createGroupWrappedComposite(editorsComposite, Messages.OptionsAutomation, 1, 6, 6, 10,
				        2, true, false);
				createCheckButton(toolkitHelper, editorAutomationCompositeGroup, EFieldsOptionsView.AUTOMATION_MERGE_SHIPMENTS, null);
			} else {
				createCheckButton(toolkitHelper, editorsComposite, EFieldsOptionsView.AUTOMATION_MERGE_SHIPMENTS, null);
				final Control mergeShipmentsButton = m_controls.get(EFieldsOptionsView.AUTOMATION_MERGE_SHIPMENTS);
				GUIUtils.setControlVisible(mergeShipmentsButton, false);
			}

			// seal configuration
			final Composite editorSealingCompositeGroup = toolkitHelper.createGroupWrappedComposite(editorsComposite, Messages._LBL_RCOD_SEAL, 2, 6, 6, 10, 2, true,
			        false);
			toolkitHelper.createLabel(editorSealingCompositeGroup, EFieldsOptionsView.RCOD_VALUE_FIELD.getLabelText());
			// Options come from SealUtils in its own order, and the combo text is mapped back
			// through getOptionFromFieldLabel when saving, so labels must be unique.
			// onPartActivated shows the whole group only to users who may seal.
			final ExpeditCombo sealValueFieldCombo = toolkitHelper.createExpeditCombo(editorSealingCompositeGroup, true, false);
			m_controls.put(EFieldsOptionsView.RCOD_VALUE_FIELD, sealValueFieldCombo);
			for (final EImportShipmentConnectingField fld : SealUtils.getInstance().getOptions()) {
				sealValueFieldCombo.add(fld.getLabelText());
			}
			sealValueFieldCombo.select(0);
			sealValueFieldCombo.addModifyListener(getDirtyTextListener());

			// for SPS - there is customer editor password
			final Composite compositeEditAddressBookPassword = toolkitHelper.createComposite(editorCustomerCompositeGroup, SWT.NONE, 3, 1, 1, 5, 0, true, false, 1, 1, false);
			toolkitHelper.createLabel(compositeEditAddressBookPassword, EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD.getLabelText());
			final Composite compositeEditAddressBookPasswordInner = toolkitHelper.createComposite(compositeEditAddressBookPassword, SWT.NONE, 3, 0, 0, 10, 0, true, false, 1, 1,
			        true);

			// Masked input; updateRecordFromInterface trims its text and treats an empty value as
			// no password.
			final Text txtAddressBookPassword = toolkitHelper.createText(compositeEditAddressBookPasswordInner, SWT.PASSWORD, true);
			txtAddressBookPassword.addModifyListener(getDirtyTextListener());

			m_controls.put(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD, txtAddressBookPassword);

			final Hyperlink changePassAddressBookHyperlink = toolkitHelper.createHyperlink(compositeEditAddressBookPasswordInner,
			        EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD_EDIT_HYPERLINK.getLabelText(), 0);
			// The empty label fills the third column of the inner grid.
			toolkitHelper.createLabel(compositeEditAddressBookPasswordInner, "");
			changePassAddressBookHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(final HyperlinkEvent e) {
					boolean allowed = false;
					// A user who may not edit the address book must enter the stored password
					// before the password field is unlocked; a user who may edit it gets the field
					// at once. A wrong or cancelled password leaves the field disabled.
					if (!userProfile.getCanEditAddressBook()) {
						// ask for password
						allowed = GUIUtils.askForPassword(Messages.ChangesArePasswordProtected + ".", userProfile.getEditAddresspassword(), true);
					} else {
						allowed = true;
					}
					if (allowed) {
						final Control control = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD);
						GUIUtils.setEnabledRecursive(control, true);
						control.setFocus();
					} else {
						final Control control = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD);
						GUIUtils.setEnabledRecursive(control, false);
					}
				}
			});
			m_controls.put(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD_EDIT_HYPERLINK, changePassAddressBookHyperlink);

			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
				GUIUtils.setControlVisible(compositeEditAddressBookPassword, true);
			} else {
				GUIUtils.setControlVisible(compositeEditAddressBookPassword, false);
			}

		}

		// tab 3 - connectivity and files
		final Composite connectivityCompositeGroup = toolkitHelper.createComposite(tabComposites.get(2), SWT.NONE, 1, 0, 0, 20, 15, true, true);
		{
			final Composite connectivityInternetCompositeGroup = toolkitHelper.createGroupWrappedComposite(connectivityCompositeGroup, Messages.OptionsEditorView_42, 1, 12,
			        6, 10, 12, true, false);
			// The no-ask entry has a fixed enum name; saving only checks whether the selected enum
			// name equals FILES_ASK_USER_ALWAYS.name().
			m_connectivityFilesAskUserOptions = new EEnumLabel[2];
			m_connectivityFilesAskUserOptions[0] = new EEnumLabelImpl(EFieldsOptionsView.FILES_ASK_USER_ALWAYS.getLabelText(), EFieldsOptionsView.FILES_ASK_USER_ALWAYS.name());
			m_connectivityFilesAskUserOptions[1] = new EEnumLabelImpl(Messages.OptionsEditorView_43, "FILENONASK"); //$NON-NLS-1$

			final RadioGroupWrapper connectivityManualRadioGroupWrapper = new RadioGroupWrapper(connectivityInternetCompositeGroup,
			        new SelectionListener[] { getDirtyButtonListener() }, m_connectivityFilesAskUserOptions, m_connectivityFilesAskUserOptions[0]);
			m_controls.put(EFieldsOptionsView.FILES_ASK_USER_ALWAYS, connectivityManualRadioGroupWrapper);

			final Composite pathHolderComposite = toolkitHelper.createComponentHolderComposite(connectivityInternetCompositeGroup, 2);
			toolkitHelper.createLabel(pathHolderComposite, EFieldsOptionsView.FILES_DEFAULT_DIRECTORY.getLabelText());
			toolkitHelper.createLabel(pathHolderComposite, ""); //$NON-NLS-1$

			final Text txtFilePath = toolkitHelper.createText(pathHolderComposite, true);
			// Folder fields are read-only, so only the browse dialog changes them; the dirty
			// listener passed to the dialog listener is what marks the form changed.
			txtFilePath.setEditable(false);
			m_controls.put(EFieldsOptionsView.FILES_DEFAULT_DIRECTORY, txtFilePath);

			final Button defaultPathBrowseBtn = toolkitHelper.createButton(pathHolderComposite, Messages._BTN_BROWSE, SWT.PUSH);
			defaultPathBrowseBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
			defaultPathBrowseBtn.addSelectionListener(new SelectionListenerDirectoryWriteDialog(EFieldsOptionsView.FILES_DEFAULT_DIRECTORY.getLabelText(),
			        Messages.OptionsEditorView_60, txtFilePath.getText(), txtFilePath, getDirtyButtonListener()));

			{
				// automatic shipment import
				final Composite autoImportConfigCompositeGroup = toolkitHelper.createGroupWrappedComposite(connectivityCompositeGroup, Messages._LBL_AUTO_IMPORT, 2, 12, 6,
				        10, 12, true, false);
				toolkitHelper.createLabel(autoImportConfigCompositeGroup, EFieldsOptionsView.AUTOIMPORT_METHOD.getLabelText());

				// Index 0 is the CIF method, which is also the initial selection.
				m_autoImportMethodOptions = new EEnumLabel[2];
				m_autoImportMethodOptions[0] = new EEnumLabelImpl(Messages._LBL_AUTOIMPORT_METHOD_CIF, EAutoImportShipmentMethod.CIF.name());
				m_autoImportMethodOptions[1] = new EEnumLabelImpl(Messages._LBL_AUTOIMPORT_METHOD_PROFILE, EAutoImportShipmentMethod.PROFILE.name());

				final RadioGroupWrapper autoImportMethodRadioGroupWrapper = new RadioGroupWrapper(autoImportConfigCompositeGroup,
				        new SelectionListener[] { getDirtyButtonListener() }, m_autoImportMethodOptions, m_autoImportMethodOptions[0]);
				m_controls.put(EFieldsOptionsView.AUTOIMPORT_METHOD, autoImportMethodRadioGroupWrapper);

				toolkitHelper.createLabel(autoImportConfigCompositeGroup, EFieldsOptionsView.AUTOIMPORT_PROFILE.getLabelText());
				// Left empty here; reloadAutoImportProfileCombo fills it on activation and after
				// each record load.
				final ExpeditCombo autoImportProfileCombo = toolkitHelper.createExpeditCombo(autoImportConfigCompositeGroup, true, false);
				m_controls.put(EFieldsOptionsView.AUTOIMPORT_PROFILE, autoImportProfileCombo);

				toolkitHelper.createLabel(autoImportConfigCompositeGroup, EFieldsOptionsView.AUTOIMPORT_INPUT_FILES_PATH.getLabelText());
				final Composite autoImportPathHolderComposite = toolkitHelper.createComponentHolderComposite(autoImportConfigCompositeGroup, 2);

				final Text autoImportFilesPath = toolkitHelper.createText(autoImportPathHolderComposite, true);
				autoImportFilesPath.setEditable(false);
				m_controls.put(EFieldsOptionsView.AUTOIMPORT_INPUT_FILES_PATH, autoImportFilesPath);

				final Button autoImportPathBrowseBtn = toolkitHelper.createButton(autoImportPathHolderComposite, Messages._BTN_BROWSE, SWT.PUSH);
				autoImportPathBrowseBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
				autoImportPathBrowseBtn.addSelectionListener(new SelectionListenerDirectoryWriteDialog(EFieldsOptionsView.AUTOIMPORT_INPUT_FILES_PATH.getLabelText(),
				        Messages.OptionsEditorView_60, autoImportFilesPath.getText(), autoImportFilesPath, getDirtyButtonListener()));

				// The auto-import group is shown in one customer configuration only; its controls
				// are always registered and saved.
				autoImportConfigCompositeGroup.setVisible(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA));
			}
		}

		// tab 4 - backup
		final Composite backupComposite = toolkitHelper.createComposite(tabComposites.get(3), SWT.NONE, 1, 0, 0, 15, 15, true, true);
		{

			final Composite backupCompositeType = toolkitHelper.createGroupWrappedComposite(backupComposite, EFieldsOptionsView.BACKUP_TYPES.getLabelText(), 1, 12, 6, 10, 12,
			        true, false);
			// No backup type is checked until a record is loaded.
			m_controls.put(EFieldsOptionsView.BACKUP_TYPES, new CheckboxGroupWrapper(backupCompositeType, new SelectionListener[] { getDirtyButtonListener() }, EBackupDataType.values(),
			        new EEnumLabel[0]));
			{
				final Composite backupDaysComposite = toolkitHelper.createComposite(backupCompositeType, SWT.NONE, 2, 0, 0, 10, 0, false, false);
				toolkitHelper.createLabel(backupDaysComposite, EFieldsOptionsView.BACKUP_HISTORY_DAYS.getLabelText());
				// Number of days of shipment history kept, shown with a days suffix.
				final SpinnerIntWrapper backupDaysSpinner = new SpinnerIntWrapper(backupDaysComposite, 7, 180, getDirtyTextListener(), null,
				        EFieldsOptionsView.BACKUP_HISTORY_DAYS_SUFFIX.getLabelText());
				m_controls.put(EFieldsOptionsView.BACKUP_HISTORY_DAYS, backupDaysSpinner);
			}

			final Composite backupPathComposite = toolkitHelper.createComponentHolderComposite(backupComposite, 2);
			toolkitHelper.createLabel(backupPathComposite, EFieldsOptionsView.BACKUP_DEFAULT_DIRECTORY.getLabelText());
			toolkitHelper.createLabel(backupPathComposite, "");

			final Text backupPath = toolkitHelper.createText(backupPathComposite, true);
			backupPath.setEditable(false);
			m_controls.put(EFieldsOptionsView.BACKUP_DEFAULT_DIRECTORY, backupPath);

			final Button defaultBackupPathBrowseBtn = toolkitHelper.createButton(backupPathComposite, Messages._BTN_BROWSE, SWT.PUSH);
			defaultBackupPathBrowseBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
			defaultBackupPathBrowseBtn.addSelectionListener(new SelectionListenerDirectoryWriteDialog(EFieldsOptionsView.BACKUP_DEFAULT_DIRECTORY.getLabelText(),
			        Messages.OptionsEditorView_60, backupPath.getText(), backupPath, getDirtyButtonListener()));

			final Composite backupCompositeTime = toolkitHelper.createGroupWrappedComposite(backupComposite, EFieldsOptionsView.BACKUP_TIME.getLabelText(), 1, 12, 6, 10, 12,
			        true, false);
			// Weekly-on-logout is the initial backup time until a record is loaded.
			m_controls.put(EFieldsOptionsView.BACKUP_TIME, new RadioGroupWrapper(backupCompositeTime, new SelectionListener[] { getDirtyButtonListener() }, EBackupDataTime.values(),
			        EBackupDataTime.WEEKLY_ON_LOGOUT));

		}

		{
			// SPS Slovakia - unavailable features
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
				// In one configuration three reference options are hidden after creation; they
				// stay registered, and their values are still loaded and saved.
				final List<EFieldsOptionsView> lst = new ArrayList<EFieldsOptionsView>();
				lst.add(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOFILL_REFERENCE2);
				lst.add(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE2);
				lst.add(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE3);
				for (final EFieldsOptionsView fld : lst) {
					final Control b = m_controls.get(fld);
					GUIUtils.setControlVisible(b, false);
				}
			}

		}

		// Two columns: the server settings on the left and the test group on the right.
		final Composite mailComposite = toolkitHelper.createComposite(tabComposites.get(4), SWT.NONE, 2, 10, 10, 10, 10, true, true);
		final Composite mailConfigComposite = toolkitHelper.createComposite(mailComposite, SWT.NONE, 2, 10, 10, 10, 10, true, true);
		{
			// Rows are created by walking every EFieldsOptionsView constant and switching on the
			// mail fields, so they appear in the enum's declaration order and any other constant
			// is skipped. Each row is a label plus a control, registered under the same key in
			// both maps.
			for (final EFieldsOptionsView fld : EFieldsOptionsView.values()) {
				Label lbl = null;
				Text txt = null;
				switch (fld) {
					case MAIL_SMTP_HOST:
					case MAIL_IMAP_HOST:
					case MAIL_SMTP_USER:
						lbl = toolkitHelper.createLabel(mailConfigComposite, fld.getLabelText());
						txt = toolkitHelper.createText(mailConfigComposite, true);
						txt.addModifyListener(getDirtyTextListener());
						txt.addModifyListener(m_mailSettingsModifyListener);
						m_labels.put(fld, lbl);
						m_controls.put(fld, txt);
					break;

					// Each port sits in its own holder with a filler label, so hiding a port means
					// hiding the holder, as done for IMAP below.
					case MAIL_SMTP_PORT:
					case MAIL_IMAP_PORT:
						lbl = toolkitHelper.createLabel(mailConfigComposite, fld.getLabelText());
						final Composite compositePort = toolkitHelper.createComponentHolderComposite(mailConfigComposite, 2);
						final IntegerTextWrapper portWrapper = new IntegerTextWrapper(compositePort, getDirtyTextListener(), null, 5);
						toolkitHelper.createLabel(compositePort, "");
						m_labels.put(fld, lbl);
						m_controls.put(fld, portWrapper);
					break;
					case MAIL_SMTP_PASS:
						lbl = toolkitHelper.createLabel(mailConfigComposite, fld.getLabelText());
						txt = toolkitHelper.createText(mailConfigComposite, SWT.PASSWORD | SWT.BORDER, true);
						txt.addModifyListener(getDirtyTextListener());
						txt.addModifyListener(m_mailSettingsModifyListener);
						m_labels.put(fld, lbl);
						m_controls.put(fld, txt);
					break;
					case MAIL_SMTP_STARTTLS:
					case MAIL_SMTP_SSLTLS:
					case MAIL_SMTP_AUTH:
					case MAIL_SENDING_DISABLED:
						// Checkbox rows carry their text on the button, so an empty label keeps
						// the two-column grid aligned.
						lbl = toolkitHelper.createLabel(mailConfigComposite, "");
						final Button btn = toolkitHelper.createButton(mailConfigComposite, fld.getLabelText(), SWT.CHECK);
						btn.addSelectionListener(getDirtyButtonListener());
						m_labels.put(fld, lbl);
						m_controls.put(fld, btn);
					break;
					case MAIL_SMTP_ADDRESS:
					case MAIL_SMTP_FROM:
						lbl = toolkitHelper.createLabel(mailConfigComposite, fld.getLabelText());
						txt = toolkitHelper.createText(mailConfigComposite, true);
						txt.addModifyListener(getDirtyTextListener());
						txt.addModifyListener(m_mailSettingsModifyListener);
						// Address and sender fields also refresh the sender preview label on every
						// edit.
						txt.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(final ModifyEvent e) {
								formatMailFromLabel();
							}
						});
						m_labels.put(fld, lbl);
						m_controls.put(fld, txt);
					break;
					// A read-only label showing the sender as formatted by formatMailFromLabel.
					case MAIL_SMTP_ADDRESSFROM_LABEL: {
						lbl = toolkitHelper.createLabel(mailConfigComposite, fld.getLabelText());
						m_labels.put(fld, lbl);
						m_controls.put(fld, toolkitHelper.createLabelWithHorizontalIndent(mailConfigComposite, "", 5));
					}
					break;
					default:
					break;
				}
			}

			// hide IMAP settings
			GUIUtils.setControlVisible(m_labels.get(EFieldsOptionsView.MAIL_IMAP_HOST), false);
			// The IMAP rows are hidden but still loaded, saved and passed to the mail test; the
			// port is hidden through its holder composite.
			GUIUtils.setControlVisible(m_labels.get(EFieldsOptionsView.MAIL_IMAP_PORT), false);
			GUIUtils.setControlVisible(m_controls.get(EFieldsOptionsView.MAIL_IMAP_HOST), false);
			GUIUtils.setControlVisible(m_controls.get(EFieldsOptionsView.MAIL_IMAP_PORT).getParent(), false);
		}

		final Composite grpSMTPTesting = toolkitHelper.createGroupWrappedComposite(mailComposite, Messages._LBL_MAIL_TEST, 1, 10, 10, 10, 10, true, true);
		{
			toolkitHelper.createLabel(grpSMTPTesting, EFieldsOptionsView.MAIL_SMTP_TESTADDRESS.getLabelText());
			m_controls.put(EFieldsOptionsView.MAIL_SMTP_TESTADDRESS, toolkitHelper.createText(grpSMTPTesting, true));

			// Sends a test mail using the values currently typed in the form, not the saved ones.
			m_btnSendMailTest = toolkitHelper.createButton(grpSMTPTesting, Messages._LBL_MAIL_TEST_SNDRCV, SWT.PUSH);
			m_btnSendMailTest.setImage(ImagesProvider.getImage(EExpeditImage.ICON_APPLOGO_16));
			m_btnSendMailTest.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
			m_btnSendMailTest.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// fall back for SPS
					String sndTo = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_TESTADDRESS)).getText();
					// A blank test address stops with a message in every configuration but one,
					// which sends to a fixed fallback address instead.
					if (sndTo.trim().length() == 0) {
						if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
							        String.format(Messages.ImportShipmentComposite_20, EFieldsOptionsView.MAIL_SMTP_TESTADDRESS.getLabelText()));
							return;
						}
						sndTo = "mailtest@mail.example";
					}
					final String to = sndTo;

					// validate ports
					final Map<String, EFieldsOptionsView> portsMap = new HashMap<String, EFieldsOptionsView>();
					portsMap.put("SMTP", EFieldsOptionsView.MAIL_SMTP_PORT);
					portsMap.put("IMAP", EFieldsOptionsView.MAIL_IMAP_PORT);
					for (final String key : portsMap.keySet()) {
						final String portStr = ((IntegerTextWrapper) m_controls.get(portsMap.get(key))).getValueAsString();
						if (portStr.length() > 0) {
							try {
								final int port = Integer.parseInt(portStr);
								if (port <= 0) {
									MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
									        String.format(Messages.MailConfiguration_2, key));
									return;
								}
								if (port > 65535) {
									MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
									        String.format(Messages.MailConfiguration_3, key));
									return;
								}
							} catch (final NumberFormatException e2) {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
								        String.format(Messages.MailConfiguration_4, key));
								return;
							}
						} else {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, String.format(Messages.MailConfiguration_5, key));
							return;
						}
					}

					// Every widget value is read here on the UI thread, because SWT widgets cannot
					// be read from the job's worker thread.
					final String smtpHost = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_HOST)).getText();
					final String imapHost = ((Text) m_controls.get(EFieldsOptionsView.MAIL_IMAP_HOST)).getText();
					final String smtpUser = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_USER)).getText();
					final String smtpPass = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_PASS)).getText();
					final int smtpPort = (int) ((IntegerTextWrapper) m_controls.get(EFieldsOptionsView.MAIL_SMTP_PORT)).getValue();
					final int imapPort = (int) ((IntegerTextWrapper) m_controls.get(EFieldsOptionsView.MAIL_IMAP_PORT)).getValue();
					final boolean smtpSTARTTLS = ((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_STARTTLS)).getSelection();
					final boolean smtpSSLTLS = ((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_SSLTLS)).getSelection();
					final boolean smtpAuth = ((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_AUTH)).getSelection();
					final String smtpFrom = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_FROM)).getText();
					final String smtpAddress = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_ADDRESS)).getText();
					// The MailSettings object is built only for this test and is not written into
					// the record.
					final MailSettings mailSettings = DataTypesFactory.createMailSettings(smtpHost, smtpPort, imapHost, imapPort, smtpSTARTTLS, smtpSSLTLS, smtpAuth, smtpUser,
					        smtpPass, smtpAddress, smtpAddress, smtpFrom);

					// The send runs in a background Job so the UI stays responsive while the
					// server is contacted.
					final Job job = new Job(Messages._LBL_MAIL_TEST_CONTACT) {
						@Override
						public IStatus run(final IProgressMonitor monitor) {
							try {
								monitor.beginTask(String.format(Messages.MailConfiguration_6, to), IProgressMonitor.UNKNOWN);

								// The test address may hold several recipients separated by
								// commas.
								final String[] mailRecipientsArray = StringUtils.split(to, ",", true, true);
								final String mailSubject = String.format(Messages._LBL_MAIL_TEST_SUBJECT, AppUtils.APPLICATION_TITLE);
								final String mailBody = Messages._LBL_MAIL_TEST_BODY;
								MailUtils.sendMail(mailSettings, mailRecipientsArray, mailSubject, mailBody);

								// Results go back to the UI thread through asyncExec before any
								// dialog or widget is touched. In one configuration success also
								// turns the test button green, until an edit to a mail field
								// resets it.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openInformation(holder.getShell(), AppUtils.APPLICATION_TITLE, Messages._LBL_MAIL_TEST_SUCCESS);
										if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
											m_btnSendMailTest.setImage(ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16));
											m_btnSendMailTest.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
											m_btnSendMailTest.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
											m_btnSendMailTest.setText(Messages._LBL_TEST_SUCCESS);
										}
									}
								});
							} catch (final Exception e1) {
								AppUtils.getLogger().logException(e1);
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										// The warning is the error prefix plus the exception
										// message, followed by ": " and the cause's message when
										// there is a cause.
										String msg = Messages._LBL_COMMUNICATION_ERROR_WITH_SYSMSG + e1.getMessage();
										final Throwable cause = e1.getCause();
										if (cause != null) {
											msg += ": " + cause.getMessage();
										}
										MessageDialog.openWarning(holder.getShell(), AppUtils.APPLICATION_TITLE, msg);
									}
								});
								// Failure returns CANCEL_STATUS after the warning has been queued;
								// monitor.done runs in finally on both paths.
								return Status.CANCEL_STATUS;
							} finally {
								monitor.done();
							}
							return Status.OK_STATUS;
						}
					};
					// A user job with a 50 millisecond start delay, so it is reported as a user
					// operation.
					job.setUser(true);
					job.setSystem(false);
					job.schedule(50);
				}
			});

			// update GUI depending the state
			final Button disableSendingButton = (Button) m_controls.get(EFieldsOptionsView.MAIL_SENDING_DISABLED);
			// When the disable-sending checkbox is visible, its selection turns all mail fields,
			// the sender preview, the test address and the test button off or on; when it is
			// hidden, everything stays enabled. postRecordLoaded fires this listener after each
			// load so the loaded value takes effect.
			disableSendingButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					final Button mailOptionsEnabledButton = (Button) m_controls.get(EFieldsOptionsView.MAIL_SENDING_DISABLED);
					boolean enabled = mailOptionsEnabledButton.isVisible() ? !mailOptionsEnabledButton.getSelection() : true;
					for (final EFieldsOptionsView fld : EFieldsOptionsView.values()) {
						switch (fld) {
							case MAIL_SMTP_HOST:
							case MAIL_IMAP_HOST:
							case MAIL_SMTP_PORT:
							case MAIL_IMAP_PORT:
							case MAIL_SMTP_STARTTLS:
							case MAIL_SMTP_SSLTLS:
							case MAIL_SMTP_AUTH:
							case MAIL_SMTP_USER:
							case MAIL_SMTP_PASS:
							case MAIL_SMTP_ADDRESS:
							case MAIL_SMTP_FROM:
							case MAIL_SMTP_ADDRESSFROM_LABEL:
							case MAIL_SMTP_TESTADDRESS:
								GUIUtils.setEnabledRecursive(m_controls.get(fld), enabled);
							break;
							default:
							break;
						}
					}
					GUIUtils.setEnabledRecursive(OptionsEditorView.this.m_btnSendMailTest, enabled);
				}
			});

			// for Bosnia we always have sending mails enabled
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
				// Both the label and the checkbox are hidden, so the listener above always leaves
				// mail settings enabled in this configuration.
				GUIUtils.setControlVisible(m_labels.get(EFieldsOptionsView.MAIL_SENDING_DISABLED), false);
				GUIUtils.setControlVisible(m_controls.get(EFieldsOptionsView.MAIL_SENDING_DISABLED), false);
			}

		}

		// reset min size so scrollpane can work
		for (final TabItem tabItem : tabItems) {
			// Runs after all content exists: each inner composite is packed and its preferred size
			// becomes the scroll minimum, so scrollbars appear when the tab is smaller than its
			// content.
			final ScrolledComposite scroll = (ScrolledComposite) tabItem.getControl();
			final Control child = scroll.getChildren()[0];
			child.pack();
			scroll.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	/**
	 * Rebuilds the auto-import profile combo from the shipment-type import profiles. It returns
	 * early if called before the combo exists. The dirty listener is detached while items are
	 * replaced so the refill does not mark the form dirty, which works only if
	 * getDirtyTextListener returns the same listener instance on each call.
	 */
	private void reloadAutoImportProfileCombo() {
		final ExpeditCombo combo = (ExpeditCombo) m_controls.get(EFieldsOptionsView.AUTOIMPORT_PROFILE);
		if (combo == null) {
			return;
		}
		combo.removeModifyListener(getDirtyTextListener());
		combo.removeAll();

		final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		int selectionIndex = 0;
		// Tracks the position of the profile whose UID equals the stored auto-import UID. Example:
		// profiles X (shipment, UID 5), Y (other type) and Z (shipment, UID 9) with stored UID 9
		// give the items [X, Z] and selection index 1. With no match the first item is selected.
		for (final ImportDataProfile profile : dataProvider.getImportProfiles().toArray(new ImportDataProfile[0])) {
			final EImportProfileType type = EImportProfileType.getValueOfSafely(profile.getProfileType());
			if (type == EImportProfileType.SHIPMENT) {
				combo.add(profile.getName());
				if (profile.getUID() == dataProvider.getUserProfile().getAutoImportShipmentProfileUID()) {
					selectionIndex = combo.getItemCount() - 1;
				}
			}
		}

		// With no shipment profiles a fixed placeholder item is shown; saving then finds no
		// profile with that name and stores UID 0.
		if (combo.getItemCount() == 0) {
			combo.add("<nema kreiranih profila>");
			selectionIndex = 0;
		}
		combo.select(selectionIndex);
		combo.addModifyListener(getDirtyTextListener());
		// Packing and relaying out the parent lets the combo widen to fit the longest profile
		// name.
		combo.pack();
		combo.getParent().layout();
	}

	/**
	 * Creates a right-aligned test-page button for one printable type. Clicking it runs the
	 * PrintTestPageHandler command with a printType parameter holding the enum name. The button is
	 * registered in m_testPrinterMap so that updateToolbar can disable it while there are unsaved
	 * changes.
	 */
	private Button addPrintTestPageButton(final FormToolkitHelper toolkitHelper, final Composite parentComposite, final EPrintableType printType) {
		final Button button = toolkitHelper.createButton(parentComposite, Messages.OptionsEditorView_58, SWT.PUSH);
		button.setImage(ImagesProvider.getImage(EExpeditImage.ICON_PRINTER_16));
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		m_testPrinterMap.put(printType, button);

		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("printType", printType.name());
				executeCommand(PrintTestPageHandler.ID, paramsMap);
			}
		});

		return button;
	}

	/**
	 * Creates and registers a checkbox for a field. The dirty listener is always attached first
	 * and the optional extra listener second, so extra listeners run after the form is marked
	 * dirty. Registering a field again replaces its earlier entry in m_controls.
	 */
	private Button createCheckButton(final FormToolkitHelper toolkitHelper, final Composite parentComposite, final EFieldsOptionsView field, final SelectionListener selectionListener) {
		final Button btn = toolkitHelper.createButton(parentComposite, field.getLabelText(), SWT.CHECK);
		btn.addSelectionListener(getDirtyButtonListener());
		if (selectionListener != null) {
			btn.addSelectionListener(selectionListener);
		}
		m_controls.put(field, btn);
		return btn;
	}

	@Override
	protected List<String> _internalPopulateMissingRequiredFieldsList(final UserProfile record) {
		final List<String> list = new ArrayList<String>();

		// branding
		if (record.getWorkspaceConfigurationProfile().getPrintShipperLogo() && !m_logoImageAdapter.isImageLoaded()) {
			list.add(Messages.OptionsEditorView_55);
		}
		return list;
	}

	@Override
	protected void updateRecordFromInterface(final UserProfile profile) {
		// Writes every widget value into the given profile and its workspace configuration in
		// place; both objects are the session's profile, as returned by getDefaultRecord.
		final WorkspaceConfigurationProfile record = profile.getWorkspaceConfigurationProfile();

		record.setPrintPauseAfterStickers(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PAUSE_BETWEEN)).getSelection());
		record.setPrintCancelIfOptionNotSupported(((Button) m_controls.get(EFieldsOptionsView.PRINTING_CANCEL_IF_NOT_SUPPORTED)).getSelection());
		record.setPrintInformUserWhenFinished(((Button) m_controls.get(EFieldsOptionsView.PRINTING_INFORM_AT_END)).getSelection());

		record.setPrintMiniReport(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_MINI_REPORT)).getSelection());
		record.setPrintReferenceNr1(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_REFERENCE1)).getSelection());
		record.setPrintStickersRotate180(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_ROTATE180)).getSelection());
		record.setPrintStickerRef1FldAsBarcode(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_REF1_AS_BARCODE)).getSelection());
		record.setPrintStickerRef2FldAsBarcode(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_REF2_AS_BARCODE)).getSelection());
		record.setPrintStickerRef3FldAsBarcode(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_REF3_AS_BARCODE)).getSelection());
		record.setPrintMiniLabels(((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_MINI_LABELS)).getSelection());

		// sticker format: see if selected index is available
		final EPrintStickersFormat printStickersFormat = StickerTemplateDescriptor.getInstance().getPrintStickersFormatForIndex(
		        ((ImageCombo) m_controls.get(EFieldsOptionsView.PRINTING_FORMAT)).getSelectionIndex());
		// An index with no matching format stores the default format's name.
		if (printStickersFormat == null) {
			record.setPrintStickersFormat(EPrintStickersFormat.getDefaultFormat().name());
		} else {
			record.setPrintStickersFormat(printStickersFormat.name());
		}

		// The tray's enum name is passed through getValueOfSafely, so the stored value is always
		// the name of an EPrinterMediaTray constant.
		record.setPrintStickersMediaTray(EPrinterMediaTray.getValueOfSafely(((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_MEDIA)).getSelectionField()
		        .getEnumName()).getEnumName());

		// branding
		final String text = ((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINT_SHIPPER_LOGO)).getSelectionField().getLabelText();
		// Logo printing is on exactly when the selected branding option's label equals the IMAGE
		// label.
		record.setPrintShipperLogo(EPrintShipperAddressType.IMAGE.getLabelText().equals(text));

		// printers
		record.setPrinterNameStickers(((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_STICKERS)).getSelectionField().getLabelText());
		record.setPrinterNameReport(((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_REPORT)).getSelectionField().getLabelText());
		record.setPrinterNameMiniReport(((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_MINI_REPORT)).getSelectionField().getLabelText());

		// Stored for every configuration, including those where the copies field is hidden.
		record.setPrintShippingListCopiesNr(((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_SHIPPING_LIST_COPIES)).getValue());

		record.setPrinterCustomDialogStickers(((Button) m_controls.get(EFieldsOptionsView.PRINT_STICKERS_MANUAL_SETTINGS)).getSelection());
		record.setPrinterCustomDialogReport(((Button) m_controls.get(EFieldsOptionsView.PRINT_REPORT_MANUAL_SETTINGS)).getSelection());
		record.setPrinterCustomDialogMiniReport(((Button) m_controls.get(EFieldsOptionsView.PRINT_MINIREPORT_MANUAL_SETTINGS)).getSelection());

		// editors
		record.setEditorsHighlightActiveField(((Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_HIGHLIGHT_ACTIVE_FIELD)).getSelection());
		record.setEditorsUseEnterBtnAsTab(((Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_USE_ENTER_AS_TAB)).getSelection());
		record.setEditorsUseFancySaving(((Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_USE_FANCY_SAVING)).getSelection());
		record.setEditorCustomerSaveOpensNew(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_SAVE_OPENS_NEW)).getSelection());
		record.setEditorShipmentSaveOpensNew(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SAVE_OPENS_NEW)).getSelection());

		record.setEditorShipmentSavePrintsSticker(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SAVE_PRINTS_STICKER)).getSelection());
		record.setEditorShipmentReference1PerParcel(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REFERENCE1_PER_PARCEL)).getSelection());

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			// controls this for EoB
			record.setAutoMergeShipments(((Button) m_controls.get(EFieldsOptionsView.AUTOMATION_MERGE_SHIPMENTS)).getSelection());
		} else {
			// force false for clients different than EoB
			record.setAutoMergeShipments(false);
		}

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			// an empty password leaves the address book freely editable
			final String editAddresspassword = ((Text) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD)).getText().trim();
			profile.setEditAddresspassword(editAddresspassword);
			// Example: a password of " abc " is stored as "abc" and turns address book editing
			// off, while a blank field stores "" and turns it on.
			profile.setCanEditAddressBook(editAddresspassword.length() == 0);
		} else {
			// Other configurations clear the password and always allow address book editing.
			profile.setEditAddresspassword("");
			profile.setCanEditAddressBook(true);
		}

		record.setEditorShipmentKeepBillBaseType(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_TYPE)).getSelection());
		record.setEditorShipmentKeepBillBaseData(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_DATA)).getSelection());

		record.setEditorShipmentKeepNumberOfPackets(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_NUMBER_OF_PACKETS)).getSelection());
		record.setEditorShipmentKeepReceiver(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_RECEIVER)).getSelection());
		record.setEditorShipmentKeepReference1(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE1)).getSelection());

		// Auto-filling reference 2 overrides keeping it: with auto-fill checked, keep-reference-2
		// is stored as false whatever its checkbox shows.
		final Button autoFillRef2Btn = (Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOFILL_REFERENCE2);
		if (autoFillRef2Btn.getSelection()) {
			record.setEditorAutoFillReference2FromContactPerson(true);
			record.setEditorShipmentKeepReference2(false);
		} else {
			record.setEditorAutoFillReference2FromContactPerson(false);
			record.setEditorShipmentKeepReference2(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE2)).getSelection());
		}

		record.setEditorShipmentKeepReference3(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE3)).getSelection());
		record.setEditorShipmentKeepGoodsDesription(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_GOODS_DESCRIPTION)).getSelection());
		record.setEditorShipmentShowNextWorkingDayInfo(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SHOW_NEXT_WORKING_DAY_INFO)).getSelection());

		record.setEditorShipmentKeepServices(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_SERVICES)).getSelection());
		record.setEditorAutoActivateCOD(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOACTIVATE_COD)).getSelection());

		final boolean perServiceSelection = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
		// Stores the checked service codes as one string joined by ';'. Example: codes X and Y
		// checked give "X;Y", and none checked gives the empty string. The order follows HashMap
		// iteration. Without per-service selection the stored list is left as it was.
		if (perServiceSelection) {
			final StringBuffer sb = new StringBuffer();
			for (final EServiceCode code : m_services.keySet()) {
				final Button button = m_services.get(code);
				if (button.getSelection()) {
					sb.append(code.name()).append(';');
				}
			}
			if (sb.length() > 0) {
				// drop the trailing separator
				sb.setLength(sb.length() - 1);
			}
			record.setEditorShipmentKeepServicesList(sb.toString());
		}
		record.setEditorShipmentKeepCODValue(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_COD_KEEP_VALUE)).getSelection());
		record.setEditorShipmentKeepCODPaymentMethod(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_COD_KEEP_PAYMENT_METHOD)).getSelection());
		record.setEditorAutoIncrementRef1(((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT)).getSelection());
		record.setEditorAutoIncrementRef1FormatLength(((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT_FORMAT)).getValue());

		// files and internet
		final String filesAskUser = ((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.FILES_ASK_USER_ALWAYS)).getSelectionField().getEnumName();
		// True only when the selected entry is the ask-always option, whose enum name is
		// FILES_ASK_USER_ALWAYS.
		record.setFilesAskUserAlways(EFieldsOptionsView.FILES_ASK_USER_ALWAYS.name().equals(filesAskUser));
		record.setFilesDefaultFolder(((Text) m_controls.get(EFieldsOptionsView.FILES_DEFAULT_DIRECTORY)).getText());
		record.setBackupDefaultFolder(((Text) m_controls.get(EFieldsOptionsView.BACKUP_DEFAULT_DIRECTORY)).getText());

		final EAutoImportShipmentMethod autoImportShipmentMethod = EAutoImportShipmentMethod.getValueOfSafely(((RadioGroupWrapper) m_controls
		        .get(EFieldsOptionsView.AUTOIMPORT_METHOD)).getSelectionField().getEnumName());
		// The selected method goes through getValueOfSafely, so the stored value is always a valid
		// enum name.
		profile.setAutoImportShipmentMethod(autoImportShipmentMethod.name());

		final String autoImportProfileName = ((ExpeditCombo) m_controls.get(EFieldsOptionsView.AUTOIMPORT_PROFILE)).getText();
		final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		// The UID is reset to 0 and then set to the first import profile, of any type, whose name
		// equals the combo text. The placeholder text or a deleted profile leave it at 0, and
		// duplicate names resolve to the first match.
		profile.setAutoImportShipmentProfileUID(0);
		for (final ImportDataProfile ip : dataProvider.getImportProfiles().toArray(new ImportDataProfile[0])) {
			if (ip.getName().equals(autoImportProfileName)) {
				profile.setAutoImportShipmentProfileUID(ip.getUID());
				break;
			}
		}
		profile.setAutoImportShipmentFolder(((Text) m_controls.get(EFieldsOptionsView.AUTOIMPORT_INPUT_FILES_PATH)).getText());

		// seal behaviour
		final String sealFieldLabel = ((ExpeditCombo) m_controls.get(EFieldsOptionsView.RCOD_VALUE_FIELD)).getText();
		// The combo text is mapped back to its field through SealUtils, and the enum name is
		// stored.
		final EImportShipmentConnectingField sealField = SealUtils.getInstance().getOptionFromFieldLabel(sealFieldLabel);
		record.setSealValueField(sealField.name());

		// backup
		record.setBackupAddresses(false);
		// Both backup flags are cleared first, so only the checked types end up true.
		record.setBackupShipments(false);
		for (final EEnumLabel label : ((CheckboxGroupWrapper) m_controls.get(EFieldsOptionsView.BACKUP_TYPES)).getSelectionFields()) {
			if (EBackupDataType.ADDRESS_BOOK.equals(label)) {
				record.setBackupAddresses(true);
			}
			if (EBackupDataType.SHIPMENT_HISTORY.equals(label)) {
				record.setBackupShipments(true);
			}
		}
		record.setBackupShipmentsMaxDays(((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.BACKUP_HISTORY_DAYS)).getValue());
		final String backupTime = ((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.BACKUP_TIME)).getSelectionField().getEnumName();
		// Backup time is stored as the selected radio entry's enum name.
		record.setBackupTime(backupTime);

		// mail settings
		profile.setEmailSendEnabled(!((Button) m_controls.get(EFieldsOptionsView.MAIL_SENDING_DISABLED)).getSelection());
		// The record's existing MailSettings object is updated in place.
		final MailSettings mailSettings = record.getMailSettings();

		mailSettings.setSmtpAuth(((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_AUTH)).getSelection());
		mailSettings.setSmtpSTARTTLS(((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_STARTTLS)).getSelection());
		mailSettings.setSmtpSSLTLS(((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_SSLTLS)).getSelection());
		mailSettings.setSmtpAddress(((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_ADDRESS)).getText());
		mailSettings.setSmtpFrom(((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_FROM)).getText());
		mailSettings.setSmtpHost(((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_HOST)).getText());
		mailSettings.setImapHost(((Text) m_controls.get(EFieldsOptionsView.MAIL_IMAP_HOST)).getText());
		mailSettings.setSmtpPass(((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_PASS)).getText());
		mailSettings.setSmtpPort((int) ((IntegerTextWrapper) m_controls.get(EFieldsOptionsView.MAIL_SMTP_PORT)).getValue());
		mailSettings.setImapPort((int) ((IntegerTextWrapper) m_controls.get(EFieldsOptionsView.MAIL_IMAP_PORT)).getValue());
		mailSettings.setSmtpUser(((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_USER)).getText());
		// The comparison ignores case.
		if (mailSettings.getSmtpAddress().equalsIgnoreCase("demo-sender@mail.example")) {
			// replies to the demo sender address go to the user's own address
			mailSettings.setSmtpReplyTo(DataProvider.getInstance().getUserProfile().getEmail());
		} else {
			mailSettings.setSmtpReplyTo(mailSettings.getSmtpAddress());
		}
	}

	/**
	 * Fills every widget from the profile and its workspace configuration. Programmatic
	 * setSelection and setText do not send SWT selection events, so the listeners that couple
	 * controls do not run during loading; their effects are applied here directly, and the
	 * coupling checks run last, after the cached choices have been taken from the freshly loaded
	 * values.
	 */
	@Override
	protected void updateInterfaceFromRecord(final UserProfile record, final EApplicableType refillType) {
		final WorkspaceConfigurationProfile subRecord = record.getWorkspaceConfigurationProfile();

		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PAUSE_BETWEEN)).setSelection(subRecord.getPrintPauseAfterStickers());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_CANCEL_IF_NOT_SUPPORTED)).setSelection(subRecord.getPrintCancelIfOptionNotSupported());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_INFORM_AT_END)).setSelection(subRecord.getPrintInformUserWhenFinished());

		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_MINI_REPORT)).setSelection(subRecord.getPrintMiniReport());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_REFERENCE1)).setSelection(subRecord.getPrintReferenceNr1());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_ROTATE180)).setSelection(subRecord.getPrintStickersRotate180());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_REF1_AS_BARCODE)).setSelection(subRecord.getPrintStickerRef1FldAsBarcode());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_REF2_AS_BARCODE)).setSelection(subRecord.getPrintStickerRef2FldAsBarcode());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_LABELS_REF3_AS_BARCODE)).setSelection(subRecord.getPrintStickerRef3FldAsBarcode());
		((Button) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_MINI_LABELS)).setSelection(subRecord.getPrintMiniLabels());

		// An unknown stored format name is resolved by getValueOfSafely before being mapped to a
		// combo index.
		final EPrintStickersFormat stickersFormat = EPrintStickersFormat.getValueOfSafely(subRecord.getPrintStickersFormat());
		((ImageCombo) m_controls.get(EFieldsOptionsView.PRINTING_FORMAT)).select(StickerTemplateDescriptor.getInstance().getPrintStickersFormatsIndex(stickersFormat));
		((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINT_SHIPPER_LOGO))
		        .setSelectionField(subRecord.getPrintShipperLogo() ? EPrintShipperAddressType.IMAGE : EPrintShipperAddressType.TEXT);
		// The logo picker follows the stored flag, because setting the radio selection does not
		// fire the branding listener; the preview is refilled from the session image when logo
		// printing is on.
		m_logoButtonSelect.setEnabled(subRecord.getPrintShipperLogo());
		if (subRecord.getPrintShipperLogo()) {
			m_logoImageAdapter.loadImage(SessionDataProvider.getInstance().getShipperLogoImage());
		}
		final EPrinterMediaTray mediaTray = EPrinterMediaTray.getValueOfSafely(subRecord.getPrintStickersMediaTray());
		((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_MEDIA)).setSelectionField(mediaTray);

		final String printerNameStickers = subRecord.getPrinterNameStickers();
		final String printerNameReport = subRecord.getPrinterNameReport();
		final String printerNameMiniReport = subRecord.getPrinterNameMiniReport();
		// A stored printer name that matches no current printer leaves that group on whatever it
		// showed before, such as the default chosen at creation.
		for (final EEnumLabel prn : m_printers) {
			if (prn.getLabelText().equals(printerNameStickers)) {
				((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_STICKERS)).setSelectionField(prn);
			}
			if (prn.getLabelText().equals(printerNameReport)) {
				((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_REPORT)).setSelectionField(prn);
			}
			if (prn.getLabelText().equals(printerNameMiniReport)) {
				((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_MINI_REPORT)).setSelectionField(prn);
			}
		}

		((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.PRINTING_PRINT_SHIPPING_LIST_COPIES)).setValue(subRecord.getPrintShippingListCopiesNr());

		((Button) m_controls.get(EFieldsOptionsView.PRINT_STICKERS_MANUAL_SETTINGS)).setSelection(subRecord.getPrinterCustomDialogStickers());
		((Button) m_controls.get(EFieldsOptionsView.PRINT_REPORT_MANUAL_SETTINGS)).setSelection(subRecord.getPrinterCustomDialogReport());
		((Button) m_controls.get(EFieldsOptionsView.PRINT_MINIREPORT_MANUAL_SETTINGS)).setSelection(subRecord.getPrinterCustomDialogMiniReport());

		((Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_HIGHLIGHT_ACTIVE_FIELD)).setSelection(subRecord.getEditorsHighlightActiveField());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_USE_ENTER_AS_TAB)).setSelection(subRecord.getEditorsUseEnterBtnAsTab());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_USE_FANCY_SAVING)).setSelection(subRecord.getEditorsUseFancySaving());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_SAVE_OPENS_NEW)).setSelection(subRecord.getEditorCustomerSaveOpensNew());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SAVE_OPENS_NEW)).setSelection(subRecord.getEditorShipmentSaveOpensNew());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SAVE_PRINTS_STICKER)).setSelection(subRecord.getEditorShipmentSavePrintsSticker());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REFERENCE1_PER_PARCEL)).setSelection(subRecord.getEditorShipmentReference1PerParcel());
		((Button) m_controls.get(EFieldsOptionsView.AUTOMATION_MERGE_SHIPMENTS)).setSelection(subRecord.getAutoMergeShipments());

		((Text) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD)).setText(record.getEditAddresspassword());

		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_TYPE)).setSelection(subRecord.getEditorShipmentKeepBillBaseType());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_DATA)).setSelection(subRecord.getEditorShipmentKeepBillBaseData());

		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_NUMBER_OF_PACKETS)).setSelection(subRecord.getEditorShipmentKeepNumberOfPackets());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_RECEIVER)).setSelection(subRecord.getEditorShipmentKeepReceiver());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE1)).setSelection(subRecord.getEditorShipmentKeepReference1());

		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOFILL_REFERENCE2)).setSelection(subRecord.getEditorAutoFillReference2FromContactPerson());

		// Repeats the auto-fill listener's rule, since loading does not fire it: with auto-fill
		// on, keep-reference-2 is unchecked and disabled.
		final Button ref2Btn = (Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE2);
		if (subRecord.getEditorAutoFillReference2FromContactPerson()) {
			ref2Btn.setSelection(false);
			ref2Btn.setEnabled(false);
		} else {
			ref2Btn.setSelection(subRecord.getEditorShipmentKeepReference2());
			ref2Btn.setEnabled(true);
		}

		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE3)).setSelection(subRecord.getEditorShipmentKeepReference3());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_GOODS_DESCRIPTION)).setSelection(subRecord.getEditorShipmentKeepGoodsDesription());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_SHOW_NEXT_WORKING_DAY_INFO)).setSelection(subRecord.getEditorShipmentShowNextWorkingDayInfo());

		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_KEEP_SERVICES)).setSelection(subRecord.getEditorShipmentKeepServices());

		// With per-service selection, auto-activate-COD is forced off and each stored code that
		// maps to a registered service checkbox is checked; codes that find no checkbox are
		// skipped.
		final boolean perServiceSelection = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
		if (perServiceSelection) {
			((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOACTIVATE_COD)).setSelection(false);
			final List<String> list = StringUtils.splitAsList(subRecord.getEditorShipmentKeepServicesList(), ";", true, true);
			for (final String key : list) {
				final Button button = m_services.get(EServiceCode.getValueOfSafely(key));
				if (button != null) {
					button.setSelection(true);
				}
			}
		} else {
			((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_AUTOACTIVATE_COD)).setSelection(subRecord.getEditorAutoActivateCOD());
		}
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_COD_KEEP_VALUE)).setSelection(subRecord.getEditorShipmentKeepCODValue());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_COD_KEEP_PAYMENT_METHOD)).setSelection(subRecord.getEditorShipmentKeepCODPaymentMethod());
		((Button) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT)).setSelection(subRecord.getEditorAutoIncrementRef1());
		// A stored length of 0 or less shows 4 digits; for example 0 shows 4 and 6 shows 6. A
		// NumberFormatException also falls back to 4.
		try {
			final int value = subRecord.getEditorAutoIncrementRef1FormatLength();
			if (value > 0) {
				((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT_FORMAT)).setValue(value);
			} else {
				((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT_FORMAT)).setValue(4);
			}
		} catch (final NumberFormatException e) {
			((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT_FORMAT)).setValue(4);
		}

		// cache values
		m_printingPauseBetweenSelected = ((Button) m_controls.get(EFieldsOptionsView.PRINTING_PAUSE_BETWEEN)).getSelection();
		// The caches take the just-loaded selections, so checkSamePrinterSelection and
		// checkEditorsUseFancySavingSelection at the end restore these values when they enable the
		// boxes, or keep them when they disable them. Example: pause stored as true with different
		// stickers and report printers gives cache true and an unchecked, disabled box; choosing
		// the same printer later checks it again.
		m_editorsFancySavingSelected = ((Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_USE_FANCY_SAVING)).getSelection();

		// The dirty listener is detached while the seal combo text is set, so loading does not
		// mark the form dirty.
		EImportShipmentConnectingField sealField = SealUtils.getInstance().getOptionFromFieldName(subRecord.getSealValueField());
		((ExpeditCombo) m_controls.get(EFieldsOptionsView.RCOD_VALUE_FIELD)).removeModifyListener(getDirtyTextListener());
		((ExpeditCombo) m_controls.get(EFieldsOptionsView.RCOD_VALUE_FIELD)).setText(sealField.getLabelText());
		((ExpeditCombo) m_controls.get(EFieldsOptionsView.RCOD_VALUE_FIELD)).addModifyListener(getDirtyTextListener());

		// files
		((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.FILES_ASK_USER_ALWAYS))
		        .setSelectionField(m_connectivityFilesAskUserOptions[subRecord.getFilesAskUserAlways() ? 0 : 1]);
		// An empty or missing files folder shows the temporary directory.
		String defaultReportDir = subRecord.getFilesDefaultFolder();
		if (defaultReportDir == null || defaultReportDir.length() == 0) {
			defaultReportDir = DEFAULT_REPORT_DIRECTORY;

		}
		((Text) m_controls.get(EFieldsOptionsView.FILES_DEFAULT_DIRECTORY)).setText(defaultReportDir);

		// backup
		final List<EEnumLabel> backupTypes = new ArrayList<EEnumLabel>();
		// The two stored flags become the checked backup types; with neither set, no box is
		// checked.
		if (subRecord.getBackupAddresses()) {
			backupTypes.add(EBackupDataType.ADDRESS_BOOK);
		}
		if (subRecord.getBackupShipments()) {
			backupTypes.add(EBackupDataType.SHIPMENT_HISTORY);
		}
		((CheckboxGroupWrapper) m_controls.get(EFieldsOptionsView.BACKUP_TYPES)).setSelectionFields(backupTypes.toArray(new EEnumLabel[backupTypes.size()]));
		((SpinnerIntWrapper) m_controls.get(EFieldsOptionsView.BACKUP_HISTORY_DAYS)).setValue(subRecord.getBackupShipmentsMaxDays());
		((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.BACKUP_TIME)).setSelectionField(EBackupDataTime.getValueOfSafely(subRecord.getBackupTime()));
		// An empty or missing backup folder also shows the temporary directory.
		String defaultBackupDir = subRecord.getBackupDefaultFolder();
		if (defaultBackupDir == null || defaultBackupDir.length() == 0) {
			defaultBackupDir = DEFAULT_REPORT_DIRECTORY;
		}
		((Text) m_controls.get(EFieldsOptionsView.BACKUP_DEFAULT_DIRECTORY)).setText(defaultBackupDir);

		// automatic import shipments
		((RadioGroupWrapper) m_controls.get(EFieldsOptionsView.AUTOIMPORT_METHOD)).setSelectionField(EAutoImportShipmentMethod.getValueOfSafely(record
		        .getAutoImportShipmentMethod()));

		// Rebuilt after the record is loaded so that the stored profile UID decides the selection.
		reloadAutoImportProfileCombo();

		// The auto-import folder set in the client application configuration takes precedence; the
		// record's folder is shown only when that setting is blank.
		String defaultAutoImportFolder = AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportFolder();
		if (defaultAutoImportFolder == null || defaultAutoImportFolder.trim().length() == 0) {
			defaultAutoImportFolder = record.getAutoImportShipmentFolder();
		}
		((Text) m_controls.get(EFieldsOptionsView.AUTOIMPORT_INPUT_FILES_PATH)).setText(defaultAutoImportFolder);

		// mail settings
		((Button) m_controls.get(EFieldsOptionsView.MAIL_SENDING_DISABLED)).setSelection(!record.getEmailSendEnabled());

		// Mail fields are filled from the workspace configuration's MailSettings; each setText
		// also triggers the modify listeners of those fields, including the sender preview.
		final MailSettings mailSettings = subRecord.getMailSettings();
		((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_AUTH)).setSelection(mailSettings.getSmtpAuth());
		((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_STARTTLS)).setSelection(mailSettings.getSmtpSTARTTLS());
		((Button) m_controls.get(EFieldsOptionsView.MAIL_SMTP_SSLTLS)).setSelection(mailSettings.getSmtpSSLTLS());
		((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_ADDRESS)).setText(mailSettings.getSmtpAddress());
		((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_FROM)).setText(mailSettings.getSmtpFrom());
		((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_HOST)).setText(mailSettings.getSmtpHost());
		((Text) m_controls.get(EFieldsOptionsView.MAIL_IMAP_HOST)).setText(mailSettings.getImapHost());
		((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_PASS)).setText(mailSettings.getSmtpPass());
		((IntegerTextWrapper) m_controls.get(EFieldsOptionsView.MAIL_SMTP_PORT)).setValue(mailSettings.getSmtpPort());
		((IntegerTextWrapper) m_controls.get(EFieldsOptionsView.MAIL_IMAP_PORT)).setValue(mailSettings.getImapPort());
		((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_USER)).setText(mailSettings.getSmtpUser());

		// Runs last so that both checks see the final loaded selections and the freshly cached
		// values.
		checkEditorsUseFancySavingSelection();
		checkSamePrinterSelection();
	}

	@Override
	protected UserProfile _internalCreateRecord() {
		// New records are never created: the session profile is returned again.
		return getDefaultRecord();
	}

	@Override
	public boolean providesDefaultRecord() {
		// Tells the base class that this editor has a default record, the session profile.
		return true;
	}

	@Override
	protected UserProfile getDefaultRecord() {
		// Both record creation and the default record return this same object.
		return SessionDataProvider.getInstance().getDataProvider().getUserProfile();
	}

	/**
	 * Applies state that depends on loaded values but is driven by listeners. A synthetic
	 * selection event is sent to each listed checkbox, currently only disable-sending, so its
	 * listener enables or disables the mail fields. Then either the password field is enabled with
	 * the hyperlink disabled, when the profile may edit the address book, or the reverse, so the
	 * user must unlock it through the hyperlink.
	 */
	@Override
	protected void postRecordLoaded(final UserProfile record) {
		// hide/show controls depending on the state
		final List<EFieldsOptionsView> list = new ArrayList<EFieldsOptionsView>();
		list.add(EFieldsOptionsView.MAIL_SENDING_DISABLED);
		for (final EFieldsOptionsView fld : list) {
			final Button btn = (Button) m_controls.get(fld);
			final Event event = new Event();
			event.widget = btn;
			btn.notifyListeners(SWT.Selection, event);
		}

		// update GUI
		if (record.getCanEditAddressBook()) {
			final Control control1 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD);
			final Control control2 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD_EDIT_HYPERLINK);
			GUIUtils.setEnabledRecursive(control1, true);
			GUIUtils.setEnabledRecursive(control2, false);
		} else {
			final Control control1 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD);
			final Control control2 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD_EDIT_HYPERLINK);
			GUIUtils.setEnabledRecursive(control1, false);
			GUIUtils.setEnabledRecursive(control2, true);
		}
	}

	@Override
	protected void postRecordSaved(final UserProfile savedRecord) {

		// reset backgrounds of all controls
		for (final EFieldsOptionsView key : m_controls.keySet()) {
			final Control control = m_controls.get(key);
			if (control instanceof Button) {
				control.setBackground(FormToolkitHelper.BGCOLOR_BUTTON_STANDARD);
			} else if (control instanceof Text || control instanceof Combo || control instanceof Spinner) {
				control.setBackground(FormToolkitHelper.BGCOLOR_TEXT_STANDARD);
			}
		}

		// update shipper image in current session
		if (savedRecord.getWorkspaceConfigurationProfile().getPrintShipperLogo()) {
			final DataProvider provider = SessionDataProvider.getInstance().getDataProvider();
			final Image image = m_logoImageAdapter.getImage();

			final ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			loader.save(stream, image.type);
			provider.getDBHandlerUserProfile().saveLogoImage(stream.toByteArray(), provider.getUserProfile());

			SessionDataProvider.getInstance().setShipperLogoImage(image);
		} else {
			SessionDataProvider.getInstance().setShipperLogoImage(null);
		}

		// reset printing FOP because of changes in configuration
		PrintJobManager.resetFOP();

		// update GUI
		if (savedRecord.getCanEditAddressBook()) {
			// Same address book rule as in postRecordLoaded, applied to the saved profile, so a
			// newly set password locks the field behind the hyperlink at once.
			final Control control1 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD);
			final Control control2 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD_EDIT_HYPERLINK);
			GUIUtils.setEnabledRecursive(control1, true);
			GUIUtils.setEnabledRecursive(control2, false);
		} else {
			final Control control1 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD);
			final Control control2 = m_controls.get(EFieldsOptionsView.EDITING_EDITOR_CUSTOMER_PASSWORD_EDIT_HYPERLINK);
			GUIUtils.setEnabledRecursive(control1, false);
			GUIUtils.setEnabledRecursive(control2, true);
		}

		// reset shipment editor
		SessionDataProvider.EDITOR_SHIPMENT_GUI_NEEDS_RECONFIGURATION = true;
	}

	@Override
	protected EApplicableType isApplicableType(final AbstractRecordType object) {
		// Only UserProfile objects are handled, as the main type; anything else is not applicable.
		return (object instanceof UserProfile) ? EApplicableType.MAIN_TYPE : EApplicableType.NOT_APPLICABLE;
	}

	/**
	 * Pausing between stickers is offered only when the stickers and report groups select the same
	 * printer; the mini-report printer is not compared. If they match, the box is enabled and its
	 * cached choice restored; otherwise the current selection is cached, then the box is unchecked
	 * and disabled. Without any printer nothing changes.
	 */
	private void checkSamePrinterSelection() {
		if (!SessionDataProvider.getInstance().hasPrintersAvailable()) {
			return;
		}

		final RadioGroupWrapper groupPrinterStickers = (RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_STICKERS);
		final RadioGroupWrapper groupPrinterReport = (RadioGroupWrapper) m_controls.get(EFieldsOptionsView.PRINTING_GROUP_PRINTER_REPORT);
		boolean samePrinter = false;
		if (groupPrinterStickers != null && groupPrinterStickers.getSelectionField() != null && groupPrinterReport != null && groupPrinterReport.getSelectionField() != null) {
			samePrinter = groupPrinterStickers.getSelectionField().equals(groupPrinterReport.getSelectionField());
		}

		final Button btn = (Button) m_controls.get(EFieldsOptionsView.PRINTING_PAUSE_BETWEEN);
		if (samePrinter) {
			btn.setEnabled(true);
			btn.setSelection(m_printingPauseBetweenSelected);
		} else {
			btn.setEnabled(false);
			m_printingPauseBetweenSelected = btn.getSelection();
			btn.setSelection(false);
		}
	}

	/**
	 * Shows the formatted sender built by MailUtils from the sender name and address, or "-" when
	 * both are blank. It returns quietly when the preview label is not registered, and packs the
	 * label so its width follows the text.
	 */
	private void formatMailFromLabel() {
		final Label label = (Label) m_controls.get(EFieldsOptionsView.MAIL_SMTP_ADDRESSFROM_LABEL);
		if (label != null) {
			final String smtpFrom = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_FROM)).getText();
			final String smtpAddress = ((Text) m_controls.get(EFieldsOptionsView.MAIL_SMTP_ADDRESS)).getText();
			if (smtpFrom.trim().length() > 0 || smtpAddress.trim().length() > 0) {
				label.setText(MailUtils.formatMailFromDisplay(smtpFrom, smtpAddress));
			} else {
				label.setText("-");
			}
			label.pack();
		}
	}

	/**
	 * Fancy saving is available only while enter-as-tab is checked. If enter-as-tab is checked,
	 * fancy saving is enabled and its cached choice restored; otherwise its current selection is
	 * cached before it is unchecked and disabled.
	 */
	private void checkEditorsUseFancySavingSelection() {
		final Button btn1 = (Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_USE_ENTER_AS_TAB);
		final Button btn2 = (Button) m_controls.get(EFieldsOptionsView.EDITING_COMMON_USE_FANCY_SAVING);
		if (btn1.getSelection()) {
			btn2.setEnabled(true);
			btn2.setSelection(m_editorsFancySavingSelected);
		} else {
			btn2.setEnabled(false);
			m_editorsFancySavingSelected = btn2.getSelection();
			btn2.setSelection(false);
		}
	}

	@Override
	protected void updateToolbar() {
		super.updateToolbar();

		final boolean enabled = !isDirty();

		for (final EPrintableType key : m_testPrinterMap.keySet()) {
			m_testPrinterMap.get(key).setEnabled(enabled);
		}
	}

}
