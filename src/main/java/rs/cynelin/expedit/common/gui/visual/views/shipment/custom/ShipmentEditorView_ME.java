/*
 * Makes the shipment editor switch into and out of a parcel-shop mode when the parcel-shop service
 * is selected or cleared. customizeServicesPostCreate attaches a listener to that service's
 * descriptor. On each selection change the listener opens or hides the parcel-shop map view,
 * changes field visibility, required status and labels, and fills or clears the receiver fields
 * from the chosen box address. When the form is written back to the record, a shipment with a
 * pickup order gets its latest pickup time from the shipper's postal code. When a stored record
 * with parcel shop selected is loaded, the map is positioned on its box address.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment.custom;

import e10.Customer;
import e10.Shipment;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.gui.handlers.HandlerUtils;
import rs.cynelin.expedit.common.gui.handlers.common.OpenDetachedViewHandler;
import rs.cynelin.expedit.common.gui.types.ServiceCustomizationDescriptor;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.map.ExpeditParcelShopMapView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressBoxRemoteDelyServicesComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;

public class ShipmentEditorView_ME extends AbstractShipmentEditorView {

	public ShipmentEditorView_ME()
	{
		super();
		setTabFolderTraversalEnabled(false);
	}
	
	@Override
	protected void customizeServicesPostCreate() {
		// The listener is attached only when the system enables parcel shop, so without it the
		// form never enters parcel-shop mode.
		if (getServicesManager().isServiceEnabledBySystem(EServiceCode.PARCEL_SHOP)) 
		{
			ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper().getCustomizationDescriptor(EServiceCode.PARCEL_SHOP);
			descriptor.addSelectionListener(m_dropBoxServiceListener);
		}
	}

	
	/**
	 * Reads the current parcel-shop selection from the services manager rather than from the
	 * event, so the same code handles both selecting and clearing the service.
	 */
	private final SelectionListener m_dropBoxServiceListener = new SelectionAdapter() {
    	
    	// Guard that is set for the whole update and cleared only at the end, so repeated or
    	// nested selection events that arrive meanwhile are ignored.
    	boolean active = false;

    	@Override
    	public void widgetSelected(SelectionEvent e) {
    		if (active) return;	//dla sluajeva kada korisnik u istom trenutku vise puta selektuje opciju
    		active = true;
    		
    		// Redraw stays suspended while many controls change visibility and are laid out again,
    		// and is turned back on just before the guard is cleared.
    		ShipmentEditorView_ME.this.getParentComposite().setRedraw(false);
    		boolean dropBoxServiceActive = getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP);
    		
    		if (dropBoxServiceActive)
    		{
    			//setuj broj paketa na 1
    			((SpinnerIntWrapper)getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).setValue(1);
    			
    			//ako nije jos uvek otovren mapa T view aktiviraj
    			final IWorkbenchPage activePage = PlatformUI.getWorkbench().
    			getActiveWorkbenchWindow().getActivePage();
    			// The detached-view command runs only when the active page has no reference to the
    			// map view yet, so a repeated selection does not open a second map.
    			IViewReference viewReference = activePage.findViewReference(ExpeditParcelShopMapView.ID);
    			if(viewReference == null){
    				final Map<String, String> params = new HashMap<String, String>();
    				params.put("viewID", ExpeditParcelShopMapView.ID); //$NON-NLS-1$ 
    				HandlerUtils handlerUtils = new HandlerUtils();
    				handlerUtils.callParameterizedCommand(OpenDetachedViewHandler.ID, params, false);
    			}
    			
    			// The view is looked up again because the command above may have just created it.
    			// Any exception thrown while finding or resetting it goes to the empty handler, so
    			// the rest of the form update still runs.
    			SafeRunner.run(new ISafeRunnable() {
    	            public void run() throws Exception {
    	    			final IWorkbenchPage activePage = PlatformUI.getWorkbench().
    	    			getActiveWorkbenchWindow().getActivePage();
    	    			IViewPart view = activePage.findView(ExpeditParcelShopMapView.ID);
    	    			if(view != null) {
    	    				((ExpeditParcelShopMapView)view).resetToDefaultView();
    	    			}
    	            }
    	            public void handleException(Throwable exception) {}
    			});
    		}
    		else
    		{
    			//sakrij/ugasi mapu
    			final IWorkbenchPage activePage = PlatformUI.getWorkbench().
    			getActiveWorkbenchWindow().getActivePage();

    			IViewReference viewReference = activePage.findViewReference(ExpeditParcelShopMapView.ID);
    			if(viewReference != null){
    				// The view is hidden through the page that owns the reference.
    				viewReference.getPage().hideView(viewReference);
    			}
    		}
    		
    		// Every field key is visited, but the switch changes only the listed cases. After each
    		// key, the group panel holding it is laid out again so that visibility changes take
    		// effect.
    		for (EEditorFieldsShipment key : EEditorFieldsShipment.values())
    		{
    			switch (key) {
				// The drop-box size field is hidden in both modes.
				case RECEIVER_DROPBOX_SIZE:
	    			if (key.isVisible())
	    				setControlVisible(key, false);    				
					break;
				case RECEIVER_DROPBOX_ADDRESS:
	    			if (key.isVisible())
	    				setControlVisible(key, dropBoxServiceActive);
	    			break;
	    		// Receiver name is read-only in parcel-shop mode because it is filled with the box
	    		// code further down.
	    		case RECEIVER_NAME:
			     	getPageControls().get(key).setEnabled(!dropBoxServiceActive);
	    			break;
	    			
				case NUMBER_OF_PARCELS:
	    			if (key.isVisible())
	    				setControlVisible(key, true);
					break;
					
				// In parcel-shop mode contact person becomes a custom required field with a bold
				// label, and the contains check keeps it from being added twice. Leaving the mode
				// removes it and restores the normal font. pack resizes the label to fit the
				// changed font.
				case RECEIVER_CONTACT_PERSON:
					if (dropBoxServiceActive)
					{
						Label label = getPageLabels().get(key);
		    			if (!getCustomRequiredFieldsList().contains(key))
		    				getCustomRequiredFieldsList().add(key);
		    			GUIUtils.setFontBold(label);
		    			label.pack();
					}
					else
					{
						Label label = getPageLabels().get(key);
		    			getCustomRequiredFieldsList().remove(key);
		    			GUIUtils.setFontNormal(label);
		    			label.pack();
					}
	    			break;
				// These fields are shown only outside parcel-shop mode, and only for keys marked
				// visible.
				case RECEIVER_FAX:
    			case RECEIVER_EMAIL:
    			case DELIVERY_REMARK:
				case TOTAL_WEIGHT:
				case WINE_BOX:
	    			if (key.isVisible())
	    				setControlVisible(key,!dropBoxServiceActive);
	    			break;
	    		// Receiver address is a composite, so its label and the composite are each hidden
	    		// both directly and through GUIUtils.
	    		case RECEIVER_ADDRESS:
	    			if (key.isVisible()) 
	    			{
		    			Label label = getPageLabels().get(key);
		    			if (label != null)
		    			{
		    				label.setVisible(!dropBoxServiceActive);
		    				GUIUtils.setControlVisible(label,!dropBoxServiceActive);
		    			}
		    			AddressComposite addressComposite = (AddressComposite)getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
		    			addressComposite.setVisible(!dropBoxServiceActive);
		    			GUIUtils.setControlVisible(addressComposite,!dropBoxServiceActive);
	    			}
	    			break;
	    		// Personal delivery name is toggled only when the system also makes the personal
	    		// delivery service visible.
	    		case PERSONAL_DELIVERY_NAME:
	    			if (key.isVisible() && getServicesManager().isServiceVisibleBySystem(EServiceCode.PERSONAL_DELIVERY))
	    				setControlVisible(key,!dropBoxServiceActive);
					break;
	    		default:
	    			break;
				}
    			
        		getGroupComposite(key.getPanelOrdinalNr()).layout();

    		}
    		
    		//preseljenja polja za DropBox adresu
    		if (dropBoxServiceActive)
    		{
        		AddressBoxRemoteDelyServicesComposite cmb = (AddressBoxRemoteDelyServicesComposite)getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
        		// Box machines are reloaded before the address is read. Receiver name then takes
        		// the selected box's code, or is emptied when no box is selected.
        		cmb.reloadBoxMachines(true);
        		BoxServiceAddressRecord address = cmb.getAddress();
        		if (address == null) {
        			((Text)getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(EMPTY_STRING);
        		}
        		else
        		{
        			((Text)getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(address.getCode());
        		}
        		
        		AddressComposite addressComposite = (AddressComposite)getPageControls().get(EEditorFieldsShipment.RECEIVER_ADDRESS);
        		// The street address is cleared and the wine box is reset to normal, since both
        		// are hidden in parcel-shop mode.
        		addressComposite.clear();
        		((RadioGroupWrapper)getPageControls().get(EEditorFieldsShipment.WINE_BOX)).setSelectionField(EWineBox.NORMAL);
      		}
    		else 
    		{
    			((RadioGroupWrapper)getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_SIZE)).setSelectionField(EDropBoxSize.getDefault());
        		//obrisi cmb
        		AddressBoxRemoteDelyServicesComposite cmb = (AddressBoxRemoteDelyServicesComposite)getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
        		// On leaving the mode the drop-box size is reset to its default and the box
        		// selection is cleared before the services are disabled.
        		cmb.clear();
        		
    			//ugasi servis
    			getServicesManager().getServicesGroupWrapper().disableServices(null/*List<EServiceCode> allowedServices*/);
    		}
    		
    		//namesti Label
    		getPageLabels().get(EEditorFieldsShipment.RECEIVER_NAME).setText(dropBoxServiceActive ? EServiceCode.PARCEL_SHOP.getLabel() :EEditorFieldsShipment.RECEIVER_NAME.getLabelText());
    		getPageLabels().get(EEditorFieldsShipment.RECEIVER_CONTACT_PERSON).setText(dropBoxServiceActive ? EEditorFieldsShipment.RECEIVER_NAME.getLabelText() : EEditorFieldsShipment.RECEIVER_CONTACT_PERSON.getLabelText());

    		ShipmentEditorView_ME.this.getParentComposite().setRedraw(true);
    		active = false;
    	}
    };

    
    /**
     * Applies visibility to a field's label and to its control in the field visibility map. Either
     * may be absent and is then skipped, and each one found is changed both directly and through
     * GUIUtils.
     */
    private void setControlVisible(EEditorFieldsShipment field, boolean visible)
    {
		Label label = getPageLabels().get(field);
		if (label != null)
		{
			label.setVisible(visible);
			GUIUtils.setControlVisible(label, visible);
		}
		Control ctl = getFieldVisibilityMap().get(field);
		if (ctl != null)
		{
			ctl.setVisible(visible);
			GUIUtils.setControlVisible(ctl, visible);
		}
    }

    @Override
    protected void updateRecordFromInterface(Shipment s)
    {
    	super.updateRecordFromInterface(s);
    	// Runs after the base class has copied the form into the shipment. The postal code is
    	// looked up from the shipper's postal code and city; if no match is found, the pickup
    	// timestamp is left unchanged.
    	if (getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER)) 
    	{
    		Customer shipper = s.getShipper();
        	PostalCode code = PostalCode.getPostalCode(shipper.getPostalCode(), shipper.getCity());
        	if (code != null) {
        		s.setPickupOrderLatestTimestamp(code.getPickupDeadlineTime());
        	}
    	}
    }

	/**
	 * Records with UID 0 return before any map work. For other records with parcel shop selected,
	 * the map is shown at the address held by the drop-box address control.
	 */
	@Override
	protected void postRecordLoaded(Shipment record) {
		super.postRecordLoaded(record);

		//pozicioniraj mapu ako je 'ugrableni' shipment
		if (record.getUID() == 0)
			return;
		
		if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP)) 
		{
			final Control ctl = getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
			BoxServiceAddressRecord address = ((AddressBoxRemoteDelyServicesComposite)ctl).getAddress();
			ExpeditParcelShopMapView.SHOW_MAP(address);
		}
	}



}
