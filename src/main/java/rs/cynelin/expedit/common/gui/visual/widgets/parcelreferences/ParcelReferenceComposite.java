/*
 * Edits one of three shipment references, chosen by the constructor's field. It uses either a
 * single text field or, when the user profile enables per-parcel references, a table of parcels
 * with an editable reference column. Construction builds both controls, and initControlGUI then
 * reads the profile flag and shows only one of them. setReference loads a shipment into the active
 * control. getReference and getReferenceCache read back from the shipment's "#@%"-separated cache
 * strings, sized to the parcel count. The caller's modify listener is attached to the text field
 * and also passed to the editing support.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences;

import e10.Shipment;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EColumnLabelsShipment;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;

/** 
 *
 * Reference fields
 * - 1 reference
 * - may be stored directly in reference member or in set of references in cache (3 fields)
 *
 */
public class ParcelReferenceComposite extends Composite {
	
	// visual fields
	private Text m_shipmentReferenceFld = null;
	
	/**
	 * Parcel table; its holder composite, not the table itself, is what initControlGUI shows or
	 * hides.
	 */
	private TableViewer m_parcelReferencesFld = null;
	/**
	 * Built lazily by getEditingSupport and shared by the reference column and the Return-key
	 * listener.
	 */
	private ParcelReferenceEditingSupport m_editingSupport = null;
	
	// configuration fields
	private final EEditorFieldsShipment m_referenceField;
	/**
	 * Caller's listener; setReference detaches it while writing text programmatically.
	 */
	private final ModifyListener m_modifyListener;
	
	// data
	private Shipment m_currentShipment = null;
	/**
	 * Assigned by initControlGUI, which already runs during construction, and read by setReference
	 * and getReference to pick the mode.
	 */
	private boolean m_isReference1PerParcel = false;
	
	/*
	 * Constructor
	 */
	public ParcelReferenceComposite(EEditorFieldsShipment referenceField, Composite parent, ModifyListener modifyListener) {
		super(parent, SWT.NONE);
		
		m_referenceField = referenceField;
		m_modifyListener = modifyListener;
		
		// Must follow the field assignments, because the column label, label and content providers
		// and the editing support all read m_referenceField and m_modifyListener.
		createUserInterface(parent);
	}
	
	/*
	 * Main utility methods
	 */
	public void setReference(Shipment shipment) {
		// Stored first so getReference and getReferenceCache, which read getCurrentShipment, work
		// on this shipment.
		setCurrentShipment(shipment);
		
		if (m_isReference1PerParcel) {
			// Per-parcel mode: the content provider builds the rows from the shipment; the text
			// field is left untouched.
			m_parcelReferencesFld.setInput(shipment);
		} else {
			// Detached so that loading a value does not reach the caller as an edit; it is
			// re-attached at 90.
			m_shipmentReferenceFld.removeModifyListener(getModifyListener());
			// REFERENCE_1 and any other field fall through to the default and read getReference1.
			switch (getReferenceField()) {
				case REFERENCE_2:
					m_shipmentReferenceFld.setText(shipment.getReference2());
					break;
				case REFERENCE_3:
					m_shipmentReferenceFld.setText(shipment.getReference3());
					break;
				default:
					m_shipmentReferenceFld.setText(shipment.getReference1());
					break;
			}
			m_shipmentReferenceFld.addModifyListener(getModifyListener());
		}
	}
	
	public String getReference() {
		if (m_isReference1PerParcel) {
			// Per-parcel mode sizes the list to the parcel count, not to the number of stored
			// entries.
			int numberOfCollis = getCurrentShipment().getNumberOfCollis();

			// get references in raw form
			List<String> list = null;
			// Reads the shipment's cache string, not the table widgets.
			switch (getReferenceField()) {
				case REFERENCE_1: 
	    			list = getNormalizedCacheList(getCurrentShipment().getReference1Cache(), numberOfCollis);
	    			break;
	    		case REFERENCE_2: 
	    			list = getNormalizedCacheList(getCurrentShipment().getReference2Cache(), numberOfCollis);
	    			break;
	    		case REFERENCE_3: 
	    			list = getNormalizedCacheList(getCurrentShipment().getReference3Cache(), numberOfCollis);
	    			break;
	    		default:
	    			break;
			}
			
			// return representative reference
			if (list != null && list.size() > 0)
				return list.get(0);
			// Reached when the list is empty, e.g. with zero parcels, or when the field is not one
			// of the three references.
			return ""; //$NON-NLS-1$
		}
		// Single mode returns whatever the text field currently holds.
		return m_shipmentReferenceFld.getText();
	}
	
	
	public String getReferenceCache() {
		// Unlike getReference this ignores the mode and always normalizes the shipment's cache to
		// the parcel count.
		int numberOfCollis = getCurrentShipment().getNumberOfCollis();
		switch (getReferenceField()) {
			case REFERENCE_1: 
    			return getNormalizedCacheString(getCurrentShipment().getReference1Cache(), numberOfCollis);
    		case REFERENCE_2: 
    			return getNormalizedCacheString(getCurrentShipment().getReference2Cache(), numberOfCollis);
    		case REFERENCE_3: 
    			return getNormalizedCacheString(getCurrentShipment().getReference3Cache(), numberOfCollis);
    		default:
    			return ""; //$NON-NLS-1$
		}
	}
	
	/*
	 * Cache helpers
	 */
	private List<String> getNormalizedCacheList(String oldCache, int newCacheSize) {
		// get data so that there are exactly newCacheSize elements in it
		List<String> oldList = StringUtils.splitAsList(oldCache, "#@%", false, true); //$NON-NLS-1$
		// Already the right length, so the split list is returned as is.
		if (oldList.size() == newCacheSize) {
			return oldList;
		}
		List<String> newList = new ArrayList<String>();
		// Keeps the first cnt entries. For example, an old list [a, b, c] with size 2 gives [a,
		// b], and with size 4 gives [a, b, c, ""].
		int cnt = Math.min(oldList.size(), newCacheSize);
		for (int i = 0; i < cnt; i++) {
			newList.add(oldList.get(i));
		}
		// Pads with empty strings so every parcel has an entry.
		for (int i = cnt; i < newCacheSize; i++)
			newList.add(""); //$NON-NLS-1$
		return newList;
	}
	
	private String getNormalizedCacheString(String oldCache, int newCacheSize) {
		// Re-joins with the same separator used for splitting, so the result can be normalized
		// again.
		return StringUtils.join(getNormalizedCacheList(oldCache, newCacheSize), "#@%", false, true); //$NON-NLS-1$
	}
	
	/*
	 * Create GUI
	 */
	private void createUserInterface(Composite parent) {
		// parent
		GridLayout layout = new GridLayout(1, false);
		// Zero margins and small spacing let the controls sit flush inside the parent form.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		
		setLayout(layout);
		// Copies the parent's background so the composite blends in.
		setBackground(parent.getBackground());
		// Fills the width but takes only its preferred height.
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			
		// toolkit 
		FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		
	    // common reference control 1
	    m_shipmentReferenceFld = toolkit.createText(this, true);
	    // The length limit always comes from REFERENCE_1, whichever field this composite edits.
	    m_shipmentReferenceFld.setTextLimit(EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
	    // Initial attachment; setReference removes and re-adds the same listener.
	    m_shipmentReferenceFld.addModifyListener(getModifyListener());

	    // tabular component
	    Composite tableHolderComposite = toolkit.createComponentHolderComposite(this, 2048, 1, false, 1, false);
	    ((GridData)tableHolderComposite.getLayoutData()).heightHint = 100; 
	    
		// parcels table
    	m_parcelReferencesFld = new TableViewer(tableHolderComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
	    
	    // -- parcel column
	    TableViewerColumn viewerColumn1 = new TableViewerColumn(m_parcelReferencesFld, SWT.NONE);
	    TableColumn column1 = viewerColumn1.getColumn();
	    column1.setText(Messages._LBL_PARCEL);
	    column1.setWidth(50);
	    column1.setResizable(true);
	    column1.setMoveable(false);
		
	    // -- barcode column
	    TableViewerColumn viewerColumn2 = new TableViewerColumn(m_parcelReferencesFld, SWT.NONE);
	    TableColumn column2 = viewerColumn2.getColumn();
	    column2.setText(Messages._BARCODE);
	    column2.setWidth(100);
	    column2.setResizable(true);
	    column2.setMoveable(false);
	    
	    // -- reference column
	    TableViewerColumn viewerColumn3 = new TableViewerColumn(m_parcelReferencesFld, SWT.NONE);
	    TableColumn column3 = viewerColumn3.getColumn();
	    column3.setText(getReferenceField().getLabelText());
	    column3.setWidth(105);
	    column3.setResizable(true);
	    column3.setMoveable(false);
	    // Only the reference column (index 2) is editable; the first call here creates the editing
	    // support.
	    viewerColumn3.setEditingSupport(getEditingSupport());

	    // -- add key listener to edit reference when 'Return' is pressed
	    m_parcelReferencesFld.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Return is ignored while a cell editor is open.
				if (getEditingSupport().getCellEditor(null).isActivated())
					return;
				
				if((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					// Deferred so that the edit starts after the key event has finished
					// processing.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() { 
							try {
								// Opens the selected row's reference column. Exceptions are
								// swallowed, for example when nothing is selected and the index is
								// -1.
								m_parcelReferencesFld.editElement(m_parcelReferencesFld.getElementAt(m_parcelReferencesFld.getTable().getSelectionIndex()), 2);
							} catch (Exception e) {
							}
						} 
					});
				}
			}
		});

	    // more settings
	    Table table = m_parcelReferencesFld.getTable();
	    table.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	    ((GridData)table.getLayoutData()).heightHint = 100;
	    table.setHeaderVisible(true);
 		table.setLinesVisible(true);

 		// Set the table viewer label provider
 		List<EColumnLabel> labels = new ArrayList<EColumnLabel>();
 		// These labels and the reference field configure the label provider; the content provider
 		// gets only the field.
 		labels.add(EColumnLabelsShipment.SELECTION);
 		labels.add(EColumnLabelsShipment.SHIPMENT_STATUS);
 		labels.add(EColumnLabelsShipment.REFERENCE_1);
 		m_parcelReferencesFld.setLabelProvider(new ParcelReferenceLabelProvider(labels, getReferenceField()));
 		m_parcelReferencesFld.setContentProvider(new ParcelReferenceContentProvider(getReferenceField()));
 		
 		// init GUI as a result of current configuration parameters
 		initControlGUI();
	}

	/*
	 * Getters
	 */
	private ParcelReferenceEditingSupport getEditingSupport() {
		// Created on first request, then reused, so the column and the key listener hold the same
		// instance.
		if (m_editingSupport == null) {
			m_editingSupport = new ParcelReferenceEditingSupport(this, m_parcelReferencesFld, getReferenceField(), getModifyListener());
		}
		return m_editingSupport;
	}
	
	private EEditorFieldsShipment getReferenceField() {
		return m_referenceField;
	}
	
	private ModifyListener getModifyListener() {
		return m_modifyListener;
	}
	
	private void setCurrentShipment(Shipment currentShipment) {
		m_currentShipment = currentShipment;
	}
	
	public Shipment getCurrentShipment() {
		return m_currentShipment;
	}
	
	/*
	 * Init gui
	 */
	public void initControlGUI() {
		// get parcel reference configuration
		DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		UserProfile userProfile = dataProvider.getUserProfile();
		// Re-read on every call, so calling this again after the profile changes switches the
		// mode.
		m_isReference1PerParcel = userProfile.getWorkspaceConfigurationProfile().getEditorShipmentReference1PerParcel();
		
		// show either the single text field or the parcel table
	    GUIUtils.setControlVisible(m_shipmentReferenceFld, !m_isReference1PerParcel);
	    // Hides the holder composite so its fixed height hint goes with the table.
	    GUIUtils.setControlVisible(m_parcelReferencesFld.getControl().getParent(), m_isReference1PerParcel);
	    
	    // layout
	    getParent().layout();
	}
	
}
