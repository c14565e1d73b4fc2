package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.BillingOption;
import e10.Shipment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressListView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.custom.ShipmentTRKClipboardCopyListener;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.SenderComposite;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener {

	private enum FOCUSED_PERSON { RECEIVER, SENDER, RETOURE_RECEIVER, NOT_APPLICABLE }

	private FOCUSED_PERSON m_focusedPerson = FOCUSED_PERSON.RECEIVER;
	private TabFolder m_tabFolder = null;
	private ServicesManager m_servicesManager;
	private SenderComposite m_senderMiniInfoComposite;
	private Composite m_parentComposite;
	private Composite m_hiddenContentComposite;

	private Label m_shipmentInfoLabel = null;
	private Label m_barcodesInfoLabel = null;
	private Label m_barcodesNoticeLabel = null;
	private Button[] m_barcodesCopyButtons = new Button[2];
	private final List<TrackingSerieEntry> m_currentShipmentTRKNumbers = new ArrayList<>();

	private boolean m_numbersOverflow = false;

	protected void customizeServicesPostCreate() {};
	protected List<EServiceCode> onDestinationCountryChange(ECountryCode countryCode) { return new ArrayList<>(); }
	protected void postCreateControl(EEditorFieldsShipment eField, Control ctl, Composite parent, FormToolkitHelper toolkitHelper) {}

	@Override
	public void createPartControlContent(Composite parent, FormToolkitHelper toolkit) {
		m_parentComposite = parent;
		m_servicesManager = new ServicesManager();

		m_hiddenContentComposite = toolkit.createComponentHolderComposite(parent, 1);
		GUIUtils.setControlVisible(m_hiddenContentComposite, false);

		// create tab folder...
		m_tabFolder = toolkit.createTabFolder(parent);
		m_tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = m_tabFolder.getSelectionIndex ();
				if (index == 0) {
					m_focusedPerson = FOCUSED_PERSON.RECEIVER;
				}
				else {
					m_focusedPerson = FOCUSED_PERSON.SENDER;
				}
			}
		});

		// ...and its contents
		TabItem[] tabItems = new TabItem[2];
		tabItems[0] = toolkit.createTabItem(m_tabFolder, Messages.ShipmentEditorView_SemitabbedTitleReceiverAndGeneral);
		tabItems[1] = toolkit.createTabItem(m_tabFolder, Messages.ShipmentEditorView_TabTitleSender);

		Composite tabMainComposite = toolkit.createScrolledComposite(m_tabFolder, SWT.NONE, 2, 0, 0, 0, 0, true, true, 1, 1, true );
		Composite leftSideComposite = toolkit.createComponentHolderComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, true, 1, false );

		// customer-specific layout
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			//receiver / consignee info composite
			setGroupComposite(2, toolkit.createComposite(leftSideComposite, SWT.NONE, 2, 5, 9, 4, 4, true, true));

			//sender mini info composite (wrapped)
			Composite senderMiniInfoWrapperComposite = toolkit.createComposite(leftSideComposite, SWT.NONE, 1, 5, 5, 0, 10, true, false);
			Composite senderMiniInfoComposite = toolkit.createGroupWrappedComposite(senderMiniInfoWrapperComposite, Messages._F_SHIPPER, 2, 5, 4, 4, 4, true, false);
			m_senderMiniInfoComposite = new SenderComposite(leftSideComposite, senderMiniInfoComposite, getDirtyTextListener(), false);

			setGroupComposite(4, toolkit.createGroupWrappedComposite(leftSideComposite, Messages.AbstractShipmentEditorView_0, 2, 5, 5, 6, 2, true, false));

			Composite centerHolderComposite = toolkit.createComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, 5, 5, 0, 10, true, true);
			//general data composite
			Composite generalComposite = toolkit.createGroupWrappedComposite(centerHolderComposite, Messages.ShipmentEditorView_GeneralData, 1, 1, 1, 1, 1, true, true, true);

			setGroupComposite(0, toolkit.createComposite(generalComposite, SWT.NONE, 2, 2, 8, 2, 6, true, false));

			setGroupComposite(1, toolkit.createComposite(centerHolderComposite, SWT.NONE, 2, 0, 2, 1, 10, true, true));

			//sender tab composite
			setGroupComposite(3, toolkit.createComposite(m_tabFolder, SWT.NONE, 2, 20, 20, 25, 10, true, true));
		}
		else {
			setGroupComposite(2, toolkit.createComposite(leftSideComposite, SWT.NONE, 2, 5, 9, 4, 4, true, true));
			setGroupComposite(4, toolkit.createGroupWrappedComposite(leftSideComposite, Messages.AbstractShipmentEditorView_0, 2, 5, 5, 6, 2, true, false));

			Composite centerHolderComposite = toolkit.createComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, 5, 5, 0, 10, true, true);

			Composite senderMiniInfoComposite = toolkit.createGroupWrappedComposite(centerHolderComposite, Messages._F_SHIPPER, 2, 5, 4, 4, 4, true, false);
			m_senderMiniInfoComposite = new SenderComposite(centerHolderComposite, senderMiniInfoComposite, getDirtyTextListener(), false);

			Composite generalComposite = toolkit.createGroupWrappedComposite(centerHolderComposite, Messages.ShipmentEditorView_GeneralData, 2, 1, 1, 1, 1, true, true, true);
			setGroupComposite(0, toolkit.createComposite(generalComposite, SWT.NONE, 2, 2, 12, 2, 6, true, true));
			setGroupComposite(1, toolkit.createComposite(generalComposite, SWT.NONE, 2, 0, 2, 1, 10, true, true));

			//sender tab composite
			setGroupComposite(3, toolkit.createComposite(m_tabFolder, SWT.NONE, 2, 20, 20, 25, 10, true, true));
		}

		// customer-specific notice below the main content
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			String mainLabelBelow = Messages._LBL_SHIPMENTEDITOR_NOTICE_MAIN_DOWN;
			if (mainLabelBelow != null && mainLabelBelow.trim().length() > 0) {
				Composite mainBelowInfoComposite = toolkit.createComposite(getContentComposite(tabMainComposite), SWT.NONE, 1, 14, 1, 0, 0, true, false, 2, 1);
				Label label = toolkit.createLabel(mainBelowInfoComposite, mainLabelBelow);
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
					GUIUtils.setFontBold(label);
				}
			}
		}

		//shipment info composite
		createShipmentInfoComposite(getContentComposite(tabMainComposite), toolkit, 2);

		// attach content to tab items...
		tabItems[0].setControl(tabMainComposite);
		tabItems[1].setControl(getGroupComposite(3));

        // set focused person
		m_focusedPerson = FOCUSED_PERSON.RECEIVER;

		// ...and finally, let subclass place all of its controls inside appropriate groups
		createUserInterface(toolkit);

		registerCustomSelectionListener(AddressListView.ID);
		registerCustomSelectionListener(ShipmentsListView.ID);

		boolean isSenderNotificationGroupVisible = (
				getServicesManager().isServiceEnabledBySystem(EServiceCode.NOTIFICATION_SENDER_SMS) ||
				getServicesManager().isServiceEnabledBySystem(EServiceCode.NOTIFICATION_SENDER_EMAIL)
		);
		GUIUtils.setControlVisible(getGroupComposite(4).getParent(), isSenderNotificationGroupVisible);

		// final part: customize scrolled composites
		resizeScrollableComposites();
	}

	protected Composite getContentComposite(Composite composite) {
		if (composite == null) {
			return m_hiddenContentComposite;
		}
		else if (composite instanceof ScrolledComposite) {
			ScrolledComposite sc = (ScrolledComposite)composite;
			return (Composite)sc.getContent();
		}

		return composite;
	}

	private void createShipmentInfoComposite(Composite parent, FormToolkitHelper toolkit, int horizontalSpan) {
		Composite infoCompositeHolder = toolkit.createComposite(parent, SWT.NONE, 1, 5, 5, 0, 0, true, false, horizontalSpan, 1);
		Composite infoComposite = toolkit.createGroupWrappedComposite(infoCompositeHolder, Messages.ShipmentEditorView_ShipmentInfo, 2, 5, 5, 10, 5, true, false);

		toolkit.createLabel(infoComposite, String.format("%s:", Messages._INFO));
		m_shipmentInfoLabel = toolkit.createLabel(infoComposite, "");

		toolkit.createLabel(infoComposite, String.format("%s:", Messages._BARCODE));
		m_barcodesInfoLabel = toolkit.createLabel(infoComposite, "");
		GUIUtils.setFontBold(m_barcodesInfoLabel);

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			GridData data1 = new GridData();
			data1.exclude = true;
			toolkit.createLabel(infoComposite, "").setLayoutData(data1);

			GridData data2 = new GridData();
			data2.exclude = true;
			m_barcodesNoticeLabel = toolkit.createLabel(infoComposite, "", SWT.WRAP);
			m_barcodesNoticeLabel.setLayoutData(data2);
		}
		else {
			toolkit.createLabel(infoComposite, "");
			m_barcodesNoticeLabel = toolkit.createLabel(infoComposite, "", SWT.WRAP);
			GUIUtils.setFontItalic(m_barcodesNoticeLabel);
		}

		toolkit.createLabel(infoComposite, "");
		Composite barcodesComposite = toolkit.createComponentHolderComposite(infoComposite, 2);

		m_barcodesCopyButtons[0] = toolkit.createButton(barcodesComposite, "[ 1 ]", SWT.PUSH);
		m_barcodesCopyButtons[0].setImage(ImagesProvider.getImage(EExpeditImage.ICON_BARCODE_16));
		m_barcodesCopyButtons[0].setToolTipText(Messages.AbstractShipmentEditorView_3);
		m_barcodesCopyButtons[0].addSelectionListener(new ShipmentTRKClipboardCopyListener(m_currentShipmentTRKNumbers, m_barcodesInfoLabel, true));

		m_barcodesCopyButtons[1] = toolkit.createButton(barcodesComposite, "[ nn ]", SWT.PUSH);
		m_barcodesCopyButtons[1].setImage(ImagesProvider.getImage(EExpeditImage.ICON_BARCODE_16));
		m_barcodesCopyButtons[1].setToolTipText(Messages.AbstractShipmentEditorView_17);
		m_barcodesCopyButtons[1].addSelectionListener(new ShipmentTRKClipboardCopyListener(m_currentShipmentTRKNumbers, m_barcodesInfoLabel, false));

		GUIUtils.setControlVisible(barcodesComposite, WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA));
	}

	private void updateShipmentInfo(Shipment shipment) {
		if (m_shipmentInfoLabel != null && m_barcodesNoticeLabel != null) {
			m_shipmentInfoLabel.setText(getShipmentInfo(shipment));
			m_shipmentInfoLabel.getParent().layout();

			updateBarcodesInfo(shipment);
		}
	}



	private void updateBarcodesInfo(Shipment shipment) {

		m_numbersOverflow = false;

		SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
		DataProvider dataProvider = sessionDataProvider.getDataProvider();
		
		boolean remotePickupLabelsMailing = dataProvider.getUserLicence().getUseRemotePickupLabelsMailing();
		boolean noTRKCodeShipment;

		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
			noTRKCodeShipment = false;
		} else {
			noTRKCodeShipment = (!remotePickupLabelsMailing && ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER))
					|| (shipment.getImported() && shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue());
		}

		if (AppConfiguration.getInstance().isNetworkMode()) {
			dataProvider.getDBHandlerTrackingSeries().reloadIfChangedRemotely();
		}

		if (!shipment.getExpedited() && !noTRKCodeShipment) {

			int numberOfCollis = shipment.getNumberOfCollis();
			List<TrackingSerieEntry> reservations;

			if (shipment.getPrinted()) {
				reservations = dataProvider.getDBHandlerTrackingSeries().getNumbersLookup(numberOfCollis);
				m_barcodesNoticeLabel.setText(String.format("%s: %s", Messages._NOTICE, Messages.AbstractShipmentEditorView_27));
			}
            else {
    			reservations = dataProvider.getDBHandlerTrackingSeries().getNumberReservations(shipment.getUID(), numberOfCollis);
    			m_barcodesNoticeLabel.setText(String.format("%s: %s", Messages._NOTICE, Messages.AbstractShipmentEditorView_30));
            }

			m_currentShipmentTRKNumbers.clear();
			if (reservations != null) {
				m_currentShipmentTRKNumbers.addAll(reservations);
			}

			if (reservations != null && reservations.size() == numberOfCollis) {
				String m_barcodesInfoAppendix = !shipment.getPrinted() ? "" : String.format(" (%s)", Messages.AbstractShipmentEditorView_32);
				if (numberOfCollis != 1) {
					int maxToShow = numberOfCollis > 3 ? 3 : numberOfCollis;
					String[] entries = new String[maxToShow];

					for (int i = 0; i < maxToShow; i++) {
						TrackingSerieEntry entry = reservations.get(i);
						if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
							entries[i] = String.format("%08d", entry.getNumberCode());
						}
						else {
							entries[i] = CargoNetUtils.getTrackingCodePreview(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode(), true);
						}
					}

					if (numberOfCollis > 3) {
						m_barcodesInfoLabel.setText(String.format("%s... %s", StringUtils.join(entries, ", ", true, true), m_barcodesInfoAppendix));
					}
					else {
						m_barcodesInfoLabel.setText(String.format("%s %s", StringUtils.join(entries, ", ", true, true), m_barcodesInfoAppendix));
					}
					m_barcodesCopyButtons[0].setEnabled(true);
					m_barcodesCopyButtons[1].setEnabled(true);
				}
				else {
					TrackingSerieEntry entry = reservations.get(0);
					String preview;
					if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
						preview = String.format("%08d", entry.getNumberCode());
					} else {
						preview = CargoNetUtils.getTrackingCodePreview(entry.getLandNumber(), entry.getServiceCenter(), entry.getNumberCode(), true);
					}
					m_barcodesInfoLabel.setText(String.format("%s %s", preview, m_barcodesInfoAppendix));
					m_barcodesCopyButtons[0].setEnabled(true);
					m_barcodesCopyButtons[1].setEnabled(false);
				}
			}
			else {
					m_barcodesInfoLabel.setText(Messages.AbstractShipmentEditorView_11);
					dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(shipment.getUID());
					m_numbersOverflow = true;

					m_barcodesCopyButtons[0].setEnabled(false);
					m_barcodesCopyButtons[1].setEnabled(false);
			}
		}
		else {
			dataProvider.getDBHandlerTrackingSeries().releaseReservedNumbers(shipment.getUID());
			m_barcodesNoticeLabel.setText("");
			m_barcodesInfoLabel.setText(String.format("(%s)", Messages.AbstractShipmentEditorView_28));
			m_barcodesCopyButtons[0].setEnabled(false);
			m_barcodesCopyButtons[1].setEnabled(false);
		}

		m_barcodesNoticeLabel.getParent().layout();
		m_barcodesInfoLabel.getParent().layout();

		// Update status bar in the end
		updateStatusBar(shipment);
	}

	private FOCUSED_PERSON getFocusedPerson() { return m_focusedPerson; }

	@Override
	protected boolean savingAllowed(Shipment record) {
		return !isReadOnly(record);
	}

	@Override
	protected boolean isReadOnly(Shipment record) {
		if (record.getPrinted() || (record.getImported() && record.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue())) {
			return true;
		}

		return false;
	}

	@Override
	protected void preloadRecordValidityCheck(Shipment s,
			EApplicableType refillType) {
		super.preloadRecordValidityCheck(s, refillType);

        if (EApplicableType.MAIN_TYPE.equals(refillType)) {
            if (EEditorFieldsShipment.BILLING_OPTION.isVisible()) {
                DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();

                List<BillingOption> m_billingOptions;
                EBillingOption m_defaultBillingOption;
                EBillingOption m_currentBillingOption;

                m_billingOptions = dataProvider.getBillingOptions(false);
                m_currentBillingOption = EBillingOption.getValueOfSafely(s.getBillBaseType());

                Iterator<BillingOption> iter = m_billingOptions.iterator();
                boolean bo_found = false;

                // the first option with a matching code decides whether it is enabled
                while (iter.hasNext()) {
                    BillingOption bo = iter.next();
                    if (m_currentBillingOption.getName().equalsIgnoreCase(bo.getCode())) {
                        bo_found = bo.getEnabled();
                        break;
                    }
                }

                if (!bo_found) {
                	String oldBillingOptionNotAllowedLbl = String.format(Messages.AbstractShipmentEditorView_26, m_currentBillingOption.getLabel());
                	String whatToDoLbl;

                	if (s.getPrinted()) {
                		whatToDoLbl = String.format(Messages.AbstractShipmentEditorView_31, Messages._COMPANY_NAME);
                	}
                	else {
                		m_defaultBillingOption = dataProvider.getDefaultBillingOption();
                		m_currentBillingOption = m_defaultBillingOption;
                		s.setBillBaseType(m_currentBillingOption.getName());
                		s.setBillBaseValue(0.0);
                		getValidityChecker().setRecordModified(true);

                		whatToDoLbl = String.format(Messages.AbstractShipmentEditorView_33, m_currentBillingOption.getLabel());
                	}

                	getValidityChecker().setRecordValid(false);
                	getValidityChecker().setErrorMessage(String.format("%s %s", oldBillingOptionNotAllowedLbl, whatToDoLbl));
                }
            }
        }
	}
}
