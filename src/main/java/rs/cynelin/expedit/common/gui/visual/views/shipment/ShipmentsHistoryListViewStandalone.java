/*
 * Shows shipment search results in a check-box tree with a wide set of columns, and replaces the
 * parent view's toolbar, columns, filter, status bar and popup menu. The constructor sets a custom
 * toolbar search label. The overridden factory and loader methods then pick the viewer, the
 * toolbar entries and the column list. Several of these depend on which customer the workspace is
 * configured for, or on whether the user profile allows abroad shipping. Filtering uses one
 * ShipmentFilter built over the field list, registered under the default label and made active.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Shipment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditCheckTreeViewer;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ShipmentsHistoryListViewStandalone extends ShipmentsListViewStandalone {

    /**
     * Built from the simple class name, so this view's ID differs from the IDs of the other
     * shipment list views.
     */
    public static final String ID = ShipmentsHistoryListViewStandalone.class.getSimpleName();


    public ShipmentsHistoryListViewStandalone() {
        super();
        setCustomToolbarSearchLabel(Messages.ShipmentsHistoryListViewStandalone_0);
    }

    @Override
    public ColumnViewer createViewer(Composite parent) {
        // SWT.CHECK gives every row a check box, which the plain TreeViewer in ShipmentsListView
        // lacks. Hash lookup makes the viewer map elements to tree items through a hash table
        // instead of searching for them.
        ExpeditCheckTreeViewer<Shipment> viewer = new ExpeditCheckTreeViewer<Shipment>(parent, SWT.FULL_SELECTION | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        viewer.setUseHashlookup(true);
        return viewer;
    }

    @Override
    protected void loadToolbarItems() {
        // The map is cleared and rebuilt on each call, so no entry from an earlier load survives.
        // Separators go in with a null value because they carry no command.
        getToolbarEnabledItemsMap().clear();
        getToolbarEnabledItemsMap().put(EToolBar.SELECT_ALL, new CommandToolbarItem(Messages._SELECT_ALL , ""));                        
        getToolbarEnabledItemsMap().put(EToolBar.DESELECT_ALL, new CommandToolbarItem(Messages._DESELECT_ALL , ""));
        getToolbarEnabledItemsMap().put(EToolBar.SEPARATOR_1, null);
        getToolbarEnabledItemsMap().put(EToolBar.TT_SIMPLECHECK, new CommandToolbarItem(Messages._STATUS , Messages.ShipmentsHistoryListViewStandalone_4));                  
        // The two customer checks are independent of each other, so a workspace configured for
        // both customers gets both groups of items.
        if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)){
            getToolbarEnabledItemsMap().put(EToolBar.TT_SHOWDETAILSBROWSER, new CommandToolbarItem(Messages.ShipmentsHistoryListViewStandalone_1 , Messages.ShipmentsHistoryListViewStandalone_2));            
        }        
        if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)){             
            getToolbarEnabledItemsMap().put(EToolBar.SEPARATOR_2, null);
            // The tooltip is the save-as label and the XLS format name joined by one space, for
            // example "A B" from "A" and "B".
            getToolbarEnabledItemsMap().put(EToolBar.EXPORT_TABLE_VIEW_TO_EXCEL, new CommandToolbarItem("Excel" , String.format("%s %s" , Messages._C_SAVE_AS , Messages.ExternalDataFormat_XLS)));            
        }        
    }

    @Override
    public List<EStatusBarField> setStatusBarFields() {
        // A new empty list on each call, so this view declares no status bar fields.
        return new ArrayList<EStatusBarField>();
    }

    @Override
    protected void loadColumnLabels(List<EColumnLabel> fieldsList) {
        // Clearing first keeps repeated calls from adding duplicate columns. The order of the adds
        // below is the column order.
        fieldsList.clear();
        fieldsList.add(EColumnLabelsShipment.SELECTION);
        fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
        fieldsList.add(EColumnLabelsShipment.DATETIME_FULL);
        fieldsList.add(EColumnLabelsShipment.TT_DELYDATE);
        fieldsList.add(EColumnLabelsShipment.NUMBER_OF_PARCELS);
        fieldsList.add(EColumnLabelsShipment.MERCHANDISE_TYPE);
        fieldsList.add(EColumnLabelsShipment.RECEIVER);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_ADDRESS);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_PLZ);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_CITY);
        // The country columns appear only when the profile allows abroad shipping. The same check
        // is repeated for the sender country at the end.
        if(SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed())
            fieldsList.add(EColumnLabelsShipment.RECEIVER_COUNTRY);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_CONTACT_PERSON);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_PHONE);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_MOBILE_PHONE);
        fieldsList.add(EColumnLabelsShipment.REFERENCE_1);
        // Workspaces configured for SPS_SLOVAKIA show only the first reference column.
        if(!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)){
            fieldsList.add(EColumnLabelsShipment.REFERENCE_2);
            fieldsList.add(EColumnLabelsShipment.REFERENCE_3);
        }
        fieldsList.add(EColumnLabelsShipment.SVC_PAYMENT);
        fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY);
        // Dropbox delivery is shown when the workspace is configured for either of these two
        // customers.
        if( WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || 
            WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))  
        {
            fieldsList.add(EColumnLabelsShipment.SVC_DROPBOX_DELIVERY);
        }
        fieldsList.add(EColumnLabelsShipment.SVC_CASH_ON_DELIVERY);
        fieldsList.add(EColumnLabelsShipment.COD_AMOUNT);
        fieldsList.add(EColumnLabelsShipment.SVC_PERSONAL_DELIVERY);
        fieldsList.add(EColumnLabelsShipment.PERSONAL_DELIVERY_NAME);
        fieldsList.add(EColumnLabelsShipment.SVC_EXTRA_INSURANCE);
        fieldsList.add(EColumnLabelsShipment.EXTRA_INSURANCE_AMOUNT);
        fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY_ON_SATURDAY);
        fieldsList.add(EColumnLabelsShipment.SVC_DOCUMENT_COLLECTION);
        fieldsList.add(EColumnLabelsShipment.SVC_PICKUP_ORDER);
        fieldsList.add(EColumnLabelsShipment.SENDER);
        fieldsList.add(EColumnLabelsShipment.SENDER_ADDRESS);
        fieldsList.add(EColumnLabelsShipment.SENDER_PLZ);
        fieldsList.add(EColumnLabelsShipment.SENDER_CITY);
        if(SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed())
            fieldsList.add(EColumnLabelsShipment.SENDER_COUNTRY);
    }

    @Override
    public List<Shipment> getInputSource() {
        // Uses the handler's search results, where ShipmentsListView uses its most recently
        // modified records.
        return SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment().getSearchResults();
    }

    @Override
    public void createFilters() {
        // The filter is built over the field list as it stands at this call, registered as the
        // default and activated at once.
        ShipmentFilter filter = new ShipmentFilter(this, getFieldsList());
        getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
        setActiveFilter(FILTER_DEFAULT_LABEL);
    }

    @Override
    public void refresh() {
        // Only delegates, so refresh runs on the calling thread exactly as the superclass does it.
        super.refresh();        
    }

    @Override
    protected MenuManager getPopupMenuManager() {
        // The customer is read from AppConfiguration here, not checked through WorkspaceUtils.
        // Serbia and Bosnia share a menu with only the detailed-status action. Slovakia adds
        // copy-link and copy-first-barcode actions. Any other customer gets null.
        switch (AppConfiguration.getInstance().getCustomer()) {
        case CITY_EXPRESS_SERBIA:
        case EXPRESS_ONE_BOSNIA:
            MenuManager popupMenuSR = new MenuManager();
            popupMenuSR.add(new MenuAction_TTShowDetailedStatusView(getViewer())); 
            return popupMenuSR;
        case SPS_SLOVAKIA:
            MenuManager popupMenuSK = new MenuManager();
            popupMenuSK.add(new MenuAction_TTShowDetailedStatusView(getViewer()));
            popupMenuSK.add(new MenuAction_TTCopyLink(getViewer()));
            popupMenuSK.add(new MenuAction_TTCopyBarcodeFirst(getViewer())); 
            return popupMenuSK;            
        default:
            return null;
        }        
    }	
}
