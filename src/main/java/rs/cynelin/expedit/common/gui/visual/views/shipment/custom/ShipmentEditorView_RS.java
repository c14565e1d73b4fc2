/*
 * Shapes the RS shipment editor's receiver fields around two services, drop-box delivery and
 * parcel shop. After login, a selection listener is attached to each service's customization
 * descriptor, but only where the system enables that service. Both listeners read the current
 * selection of both services and walk every field. For each field they set visibility, enabled
 * state and required-field status, then lay out its group. Afterwards they fill or clear the
 * receiver name, address and selector widgets, and the parcel-shop listener also opens, resets or
 * hides the parcel shop map view. Record saving forces service-specific values, and record loading
 * shows a selected parcel shop on the map.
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

import rs.cynelin.expedit.common.AppUtils;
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

/**
 * <code>ShipmentEditorView</code> for RS
 *
 */
public class ShipmentEditorView_RS extends AbstractShipmentEditorView {

  /**
   * Default constructor
   */
  public ShipmentEditorView_RS() {
    super();
    setTabFolderTraversalEnabled(false);
  }

  @Override
  protected void onUserLogin() {
    super.onUserLogin();
    // Listeners are attached only for services the system enables, so for a disabled service the
    // descriptor is never fetched and no handler is registered.
    if (getServicesManager().isServiceEnabledBySystem(EServiceCode.DROPBOX_DELIVERY)) {
      ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper()
          .getCustomizationDescriptor(EServiceCode.DROPBOX_DELIVERY);
      descriptor.addSelectionListener(m_dropBoxServiceListener);
    }
    if (getServicesManager().isServiceEnabledBySystem(EServiceCode.PARCEL_SHOP)) {
      ServiceCustomizationDescriptor descriptor = getServicesManager().getServicesGroupWrapper()
          .getCustomizationDescriptor(EServiceCode.PARCEL_SHOP);
      descriptor.addSelectionListener(m_parcelShopServiceListener);
    }
  }

  @Override
  protected void postReceiverLoadedFromAddressBook(Shipment shipment, Customer customer) {
    // Only delegates to the parent; the RS editor adds nothing after an address-book load.
    super.postReceiverLoadedFromAddressBook(shipment, customer);
  }

  // Customisation implementation
  private final SelectionListener m_dropBoxServiceListener = new SelectionAdapter() {
    // Re-entrance guard: if code run inside the handler fires this listener again, the nested call
    // returns at once instead of redoing the field pass.
    boolean active = false;

    public void widgetSelected(SelectionEvent e) {
      if (active) {
        return;
      }
      active = true;
      // Redraw stays off for the whole batch of visibility and layout changes and is switched back
      // on at the end of the handler.
      getParentComposite().setRedraw(false);

      // Both states are read because either service alone disables or hides the shared receiver
      // fields; for example, drop-box off with parcel shop on still disables the receiver name.
      boolean dropBoxServiceActive = getServicesManager()
          .isServiceSelected(EServiceCode.DROPBOX_DELIVERY);
      boolean parcelShopServiceActive = getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP);
      // A drop-box shipment carries one parcel; updateRecordFromInterface forces the same value of
      // 1 into the record.
      if (dropBoxServiceActive) {
        ((SpinnerIntWrapper) getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).setValue(1);
      } 
      
      // Every field constant is visited, and after each one the group panel holding it is laid out
      // again so hidden controls give up their space.
      for (EEditorFieldsShipment key : EEditorFieldsShipment.values()) {
        switch (key) {
          case RECEIVER_NAME:
            getPageControls().get(key).setEnabled(!dropBoxServiceActive && !parcelShopServiceActive);
            break;
          case RECEIVER_CONTACT_PERSON: {
            // The contact person becomes required while either service is selected; the contains
            // check keeps the key from being added twice, and on deselection the label font is
            // reset only if the key was actually in the list.
            if (dropBoxServiceActive || parcelShopServiceActive) {
              Label label = getPageLabels().get(key);
              if (!getCustomRequiredFieldsList().contains(key)) {
                getCustomRequiredFieldsList().add(key);
              }
              GUIUtils.setFontBold(label);
              label.pack();
            } else {
              Label label = getPageLabels().get(key);
              boolean removed = getCustomRequiredFieldsList().remove(key);
              if (removed) {
                GUIUtils.setFontNormal(label);
                label.pack();
              }
            }
            break;
          }
          case RECEIVER_ADDRESS:
            if (key.isVisible()) {
              Label label = getPageLabels().get(key);
              if (label != null) {
                label.setVisible(!dropBoxServiceActive);
                GUIUtils.setControlVisible(label, !dropBoxServiceActive && !parcelShopServiceActive);
              }
              AddressComposite addressComposite = ((AddressComposite) getPageControls().get(
                  EEditorFieldsShipment.RECEIVER_ADDRESS));
              addressComposite.setVisible(!dropBoxServiceActive && !parcelShopServiceActive);
              GUIUtils.setControlVisible(addressComposite, !dropBoxServiceActive && !parcelShopServiceActive);
            }
            break;
          // The drop-box size selector is hidden here whatever the service state.
          case RECEIVER_DROPBOX_SIZE:
            if (key.isVisible()) {
              setControlVisible(key, false);
            }
            break;
          case RECEIVER_PARCEL_SHOP_ADDRESS:
            if (key.isVisible()) {
              setControlVisible(key, parcelShopServiceActive);
            }
            break;
          case RECEIVER_DROPBOX_ADDRESS:
            if (key.isVisible()) {
              setControlVisible(key, dropBoxServiceActive);
            }
            break;
          // Email and return options are hidden only for drop-box delivery; a parcel-shop
          // selection leaves them as they are.
          case RECEIVER_EMAIL:
            if (key.isVisible()) {
              setControlVisible(key, !dropBoxServiceActive);
            }
            break;
          case RETOURE_OPTIONS:
            if (key.isVisible()) {
              setControlVisible(key,  !dropBoxServiceActive);
            }            
            break;
          case RECEIVER_FAX:
          case DELIVERY_REMARK:
          case TOTAL_WEIGHT:
          case NUMBER_OF_PARCELS:
          case WINE_BOX:
            if (key.isVisible()) {
              setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
            }
            break;
          case PERSONAL_DELIVERY_NAME:
            // The personal delivery name is touched only when the system also shows the personal
            // delivery service.
            if (key.isVisible() && getServicesManager().isServiceVisibleBySystem(EServiceCode.PERSONAL_DELIVERY)) {
              setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
            }
            break;
          default:
            // nothing
            break;
        }
        getGroupComposite(key.getPanelOrdinalNr()).layout();
      }

      // With drop-box selected, the box list is reloaded, the receiver name takes the selected
      // box's code (empty when none is chosen), any typed address is cleared and the wine box
      // option falls back to NORMAL.
      if (dropBoxServiceActive) {
        AddressBoxRemoteDelyServicesComposite cmb = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(
            EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
        cmb.reloadBoxMachines(true);
        BoxServiceAddressRecord address = cmb.getAddress();
        if (address == null) {
          ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(EMPTY_STRING);
        } else {
          ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(address.getCode());
        }
        AddressComposite addressComposite = (AddressComposite) getPageControls().get(
            EEditorFieldsShipment.RECEIVER_ADDRESS);
        addressComposite.clear();
        ((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.WINE_BOX)).setSelectionField(EWineBox.NORMAL);
      } else {
        ((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_SIZE))
            .setSelectionField(EDropBoxSize.getDefault());
        // Deselection resets the drop-box size to its default, clears the chosen box and passes
        // null to disableServices on the services group.
        AddressBoxRemoteDelyServicesComposite cmb = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(
            EEditorFieldsShipment.RECEIVER_DROPBOX_ADDRESS);
        cmb.clear();
        getServicesManager().getServicesGroupWrapper().disableServices(null);
      }

      getParentComposite().setRedraw(true);
      active = false;
    }
  };

  // Parcel shop service selection handling
  private final SelectionListener m_parcelShopServiceListener = new SelectionAdapter() {
    // This flag is separate from the drop-box listener's flag, so a running drop-box handler does
    // not block this one, and the reverse also holds.
    boolean active = false;

    public void widgetSelected(SelectionEvent e) {
      if (active) {
        return;
      }
  
      active = true;
      getParentComposite().setRedraw(false);

      boolean dropBoxServiceActive = getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY);
      boolean parcelShopServiceActive = getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP);
      if (parcelShopServiceActive) {
        ((SpinnerIntWrapper) getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).setValue(1);
        
        // The map view is opened through the detached-view command, with the map view ID as the
        // viewID parameter, only when the active page has no reference to it yet. This keeps a
        // second instance from being opened.
        final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewReference viewReference = activePage.findViewReference(ExpeditParcelShopMapView.ID);
        if (viewReference == null) {
          Map<String, String> params = new HashMap<String, String>();
          params.put("viewID", ExpeditParcelShopMapView.ID);
          new HandlerUtils().callParameterizedCommand(OpenDetachedViewHandler.ID, params, false);
        }

        // Runs the map reset under SafeRunner so an exception from the view lookup or reset is
        // logged and does not escape the selection handler.
        SafeRunner.run(new ISafeRunnable() {
          public void run() throws Exception {
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IViewPart view = activePage.findView(ExpeditParcelShopMapView.ID);
            if (view != null) {
              ((ExpeditParcelShopMapView)view).resetToDefaultView();
            }
          }

          public void handleException(Throwable exception) {
            AppUtils.getLogger().logException(exception);
          }
        });      
        
      } else  {
        // Deselecting the parcel shop hides the map view if the active page holds one.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewReference viewReference = activePage.findViewReference(ExpeditParcelShopMapView.ID);
        if (viewReference != null) {
          viewReference.getPage().hideView(viewReference);
        }
      }
      
      for (EEditorFieldsShipment key : EEditorFieldsShipment.values()) {
        switch (key) {
          case RECEIVER_NAME:
            getPageControls().get(key).setEnabled(!dropBoxServiceActive && !parcelShopServiceActive);
            break;
          case RECEIVER_CONTACT_PERSON: {
            if (dropBoxServiceActive || parcelShopServiceActive) {
              Label label = getPageLabels().get(key);
              if (!getCustomRequiredFieldsList().contains(key)) {
                getCustomRequiredFieldsList().add(key);
              }
              GUIUtils.setFontBold(label);
              label.pack();
            } else {
              Label label = getPageLabels().get(key);
              boolean removed = getCustomRequiredFieldsList().remove(key);
              if (removed) {
                GUIUtils.setFontNormal(label);
                label.pack();
              }
            }
            break;
          }
          case RECEIVER_ADDRESS:
            if (key.isVisible()) {
              Label label = getPageLabels().get(key);
              if (label != null) {
                label.setVisible(!dropBoxServiceActive && !parcelShopServiceActive);
                GUIUtils.setControlVisible(label, !dropBoxServiceActive && !parcelShopServiceActive);
              }
              AddressComposite addressComposite = ((AddressComposite) getPageControls().get(
                  EEditorFieldsShipment.RECEIVER_ADDRESS));
              addressComposite.setVisible(!dropBoxServiceActive && !parcelShopServiceActive);
              GUIUtils.setControlVisible(addressComposite, !dropBoxServiceActive && !parcelShopServiceActive);
            }
            break;
          case RECEIVER_DROPBOX_SIZE:
            if (key.isVisible()) {
              setControlVisible(key, false);
            }
            break;
          case RECEIVER_PARCEL_SHOP_ADDRESS:
            if (key.isVisible()) {
              setControlVisible(key, parcelShopServiceActive);
            }
            break;
          case RECEIVER_DROPBOX_ADDRESS:
            if (key.isVisible()) {
              setControlVisible(key, dropBoxServiceActive);
            }
            break;
          // This list differs from the drop-box listener's list. Email is hidden for either
          // service, the number of parcels is always shown (its value was set to 1 above), and
          // return options are hidden only for drop-box.
          case RECEIVER_FAX:
          case RECEIVER_EMAIL:
          case DELIVERY_REMARK:
          case TOTAL_WEIGHT:
          case WINE_BOX:
            if (key.isVisible()) {
              setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
            }
            break;
          case PERSONAL_DELIVERY_NAME:
            if (key.isVisible() && getServicesManager().isServiceVisibleBySystem(EServiceCode.PERSONAL_DELIVERY)) {
              setControlVisible(key, !dropBoxServiceActive && !parcelShopServiceActive);
            }

            
            break;
          case NUMBER_OF_PARCELS:
            if (key.isVisible()) {
              setControlVisible(key, true);
            }
            break;
          case RETOURE_OPTIONS:
            if (key.isVisible()) {
              setControlVisible(key, !dropBoxServiceActive);
            }            
            break;

         default:
            // nothing
            break;
        }
        getGroupComposite(key.getPanelOrdinalNr()).layout();
      }

      // Same fill-or-clear step as the drop-box listener, but driven by the parcel shop address
      // selector. The receiver name takes the chosen shop's code, or is left empty when no shop is
      // chosen.
      if (parcelShopServiceActive) {
        AddressBoxRemoteDelyServicesComposite cmb = (AddressBoxRemoteDelyServicesComposite)getPageControls().get(
            EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS);
        cmb.reloadBoxMachines(true);
        BoxServiceAddressRecord address = cmb.getAddress();
        if (address == null) {
          ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(EMPTY_STRING);
        } else {
          ((Text) getPageControls().get(EEditorFieldsShipment.RECEIVER_NAME)).setText(address.getCode());
        }
        AddressComposite addressComposite = (AddressComposite) getPageControls().get(
            EEditorFieldsShipment.RECEIVER_ADDRESS);
        addressComposite.clear();
        ((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.WINE_BOX)).setSelectionField(EWineBox.NORMAL);
      } else {
        ((RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_SIZE))
            .setSelectionField(EDropBoxSize.getDefault());
        // The parcel shop address selector is cleared, and null is passed to disableServices,
        // exactly as in the drop-box branch.
        AddressBoxRemoteDelyServicesComposite cmb = (AddressBoxRemoteDelyServicesComposite) getPageControls().get(
            EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS);
        cmb.clear();
        getServicesManager().getServicesGroupWrapper().disableServices(null);
      }

      // While the parcel shop is selected, the receiver name label shows the parcel shop service
      // label, because that field now holds the shop code. The contact person label takes the
      // receiver name caption. Both labels return to their own captions when the service is
      // deselected.
      getPageLabels().get(EEditorFieldsShipment.RECEIVER_NAME).setText(parcelShopServiceActive ? EServiceCode.PARCEL_SHOP.getLabel() : EEditorFieldsShipment.RECEIVER_NAME.getLabelText()); 
      getPageLabels().get(EEditorFieldsShipment.RECEIVER_CONTACT_PERSON).setText(parcelShopServiceActive ? EEditorFieldsShipment.RECEIVER_NAME.getLabelText() : EEditorFieldsShipment.RECEIVER_CONTACT_PERSON.getLabelText()); 
      getParentComposite().setRedraw(true);
      active = false;
    }    
  };
  
  /**
   * Hides or shows a field's label and its control together. The control comes from the field
   * visibility map, not the page controls map, and an absent label or control is skipped. Each is
   * passed both to SWT setVisible and to GUIUtils.setControlVisible.
   */
  private void setControlVisible(EEditorFieldsShipment field, boolean visible) {
    Label label = getPageLabels().get(field);
    if (label != null) {
      label.setVisible(visible);
      GUIUtils.setControlVisible(label, visible);
    }
    Control ctl = getFieldVisibilityMap().get(field);
    if (ctl != null) {
      ctl.setVisible(visible);
      GUIUtils.setControlVisible(ctl, visible);
    }
  }

  @Override
  protected void updateRecordFromInterface(Shipment s) {
    super.updateRecordFromInterface(s);
    
    // For a pickup order, the shipper's postal code and city are looked up. When a match exists,
    // the latest pickup timestamp is set to that code's pickup deadline; when there is no match,
    // the record keeps whatever the parent method set.
    if (getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER)) {
      Customer shipper = s.getShipper();
      PostalCode code = PostalCode.getPostalCode(shipper.getPostalCode(), shipper.getCity());
      if (code != null) {
        s.setPickupOrderLatestTimestamp(code.getPickupDeadlineTime());
      }
    } 
    // Runs after the parent has copied the form values, so drop-box delivery overrides any parcel
    // count with 1.
    if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY)) {
      s.setNumberOfCollis(1);
    } 
  }

  @Override
  protected void postRecordLoaded(final Shipment record) {
    super.postRecordLoaded(record);
    // Records with UID 0 skip the map step entirely.
    if (record.getUID() == 0) {
      return;      
    }
    // When a loaded record has the parcel shop selected, the shop held by the address selector is
    // passed to the map's SHOW_MAP. That address may be null and is passed unchecked.
    if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP)) {
      Control ctl = getPageControls().get(EEditorFieldsShipment.RECEIVER_PARCEL_SHOP_ADDRESS);
      BoxServiceAddressRecord address = ((AddressBoxRemoteDelyServicesComposite)ctl).getAddress();
      ExpeditParcelShopMapView.SHOW_MAP(address);
    } 
  }

}
