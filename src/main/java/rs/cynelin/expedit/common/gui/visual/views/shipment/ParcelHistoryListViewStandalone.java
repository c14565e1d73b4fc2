package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.AbstractRecordType;
import e10.Packet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditCheckTableViewer;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ParcelHistoryListViewStandalone extends AbstractRecordListViewWithCommandToolbar<Packet>{

    public static final String ID = ParcelHistoryListViewStandalone.class.getSimpleName();

    public ParcelHistoryListViewStandalone() {
        super();
        setCustomToolbarSearchLabel(Messages.ShipmentsHistoryListViewStandalone_0);
    }

    @Override
    public ColumnViewer createViewer(Composite parent) {
        // SWT.CHECK gives each row a checkbox, and getSelection relies on that. FULL_SELECTION
        // highlights whole rows instead of only the first cell.
        ExpeditCheckTableViewer<Packet> viewer = new ExpeditCheckTableViewer<Packet>(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK | SWT.FULL_SELECTION);
        // Hash lookup speeds up mapping elements to table items, but it requires Packet's
        // equals/hashCode to stay stable while the packet is shown.
        viewer.setUseHashlookup(true);
        return viewer;
    }

    @Override
    public void selectAll() {
        ((ExpeditCheckTableViewer<Packet>)getViewer()).selectAll();
    }

    @Override
    public void deselectAll() {
        ((ExpeditCheckTableViewer<Packet>)getViewer()).deselectAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Packet> getSelection() {
        // Returns the checked rows, so a highlighted but unchecked row is not part of the
        // selection that toolbar and menu commands act on.
        return ((ExpeditCheckTableViewer<Packet>)getViewer()).getCheckedItems();
    }

    @Override
    public void createFilters() {
        // There is a single general text filter, keyed under the default label and made active at
        // once. It searches across the columns of the current field list.
        GeneralSearchFilter filter = new GeneralSearchFilter(this, getFieldsList());
        getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
        setActiveFilter(FILTER_DEFAULT_LABEL);
    }

    @Override
    public IContentProvider createContentProvider() {
        return new GenericContentProvider<Packet>();
    }
    
    @Override
    public StyledCellLabelProvider createLabelProvider() {
        // Built from the same field list as the filter, so column order and content stay in step
        // between display and search.
        return new ParcelListViewLabelProvider(getFieldsList());
    }

    @Override
    public AbstractListViewSorter createSorter() {
        // Sorts newest first by the full date-time column; in ParcelListViewSorter that column is
        // compared through each parcel's parent shipment.
        return new ParcelListViewSorter(EColumnLabelsShipment.DATETIME_FULL, ESortingOrder.DESCENDING);
    }
    
    @Override
    protected void loadToolbarItems() {
        // Cleared first so that reloading never keeps commands from an earlier customer
        // configuration. Insertion order then sets toolbar order.
        getToolbarEnabledItemsMap().clear();
        
        getToolbarEnabledItemsMap().put(EToolBar.SELECT_ALL, new CommandToolbarItem(Messages._SELECT_ALL, ""));
        getToolbarEnabledItemsMap().put(EToolBar.DESELECT_ALL, new CommandToolbarItem(Messages._DESELECT_ALL, ""));
        
        // Separator keys carry a null item instead of a command.
        getToolbarEnabledItemsMap().put(EToolBar.SEPARATOR_1, null);

        getToolbarEnabledItemsMap().put(EToolBar.TT_DIRECTCHECK_PARCEL, new CommandToolbarItem(Messages._STATUS, Messages.ShipmentsHistoryListViewStandalone_4));
        
        // The browser details command is added only for this customer configuration.
        if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
            getToolbarEnabledItemsMap().put(EToolBar.TT_SHOWDETAILSBROWSER, new CommandToolbarItem(Messages.ShipmentsHistoryListViewStandalone_1, Messages.ShipmentsHistoryListViewStandalone_2));
        }
        
        // For this other customer, a clone command, a second separator and an Excel export are
        // added. The export tooltip joins the "save as" text and the XLS format name with a space.
        if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            getToolbarEnabledItemsMap().put(EToolBar.CLONE_FROM_HISTORY, new CommandToolbarItem(Messages._C_CLONE, ""));
            getToolbarEnabledItemsMap().put(EToolBar.SEPARATOR_2, null);
            getToolbarEnabledItemsMap().put(EToolBar.EXPORT_TABLE_VIEW_TO_EXCEL, new CommandToolbarItem("Excel", String.format("%s %s", Messages._C_SAVE_AS, Messages.ExternalDataFormat_XLS)));
        }
    }


    @Override
    public List<EStatusBarField> setStatusBarFields() {
        // An empty list means this view contributes no status bar fields.
        return new ArrayList<EStatusBarField>();
    }

    @Override
    protected void loadColumnLabels(List<EColumnLabel> fieldsList) {
        // Cleared and refilled on each call, and the order of the adds is the column order, with
        // the selection checkbox column first.
        fieldsList.clear();
        
        fieldsList.add(EColumnLabelsShipment.SELECTION);
        fieldsList.add(EColumnLabelsShipment.BARCODE);
        fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
        fieldsList.add(EColumnLabelsShipment.TT_DELYDATE);
        fieldsList.add(EColumnLabelsShipment.TT_RECIPIENT_NAME);
        fieldsList.add(EColumnLabelsShipment.DATETIME_FULL);
        fieldsList.add(EColumnLabelsShipment.RECEIVER);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_ADDRESS);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_PLZ);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_CITY);
        
        // The receiver country column appears only when the user profile allows shipping abroad;
        // the sender country column at the end follows the same rule.
        if(SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {
            fieldsList.add(EColumnLabelsShipment.RECEIVER_COUNTRY);
        }
        
        fieldsList.add(EColumnLabelsShipment.RECEIVER_CONTACT_PERSON);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_PHONE);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_MOBILE_PHONE);
        fieldsList.add(EColumnLabelsShipment.MERCHANDISE_TYPE);
        fieldsList.add(EColumnLabelsShipment.REFERENCE_1);
        // The second and third reference columns are left out for the customer configuration that
        // also gets the clone command.
        if(!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            fieldsList.add(EColumnLabelsShipment.REFERENCE_2);
            fieldsList.add(EColumnLabelsShipment.REFERENCE_3);
        }
        fieldsList.add(EColumnLabelsShipment.SVC_PAYMENT);
        fieldsList.add(EColumnLabelsShipment.SVC_DELIVERY);
        
        // The dropbox delivery column is shown for either of the two customer configurations that
        // the toolbar also checks.
        if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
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
        if(SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed()) {
            fieldsList.add(EColumnLabelsShipment.SENDER_COUNTRY);
        }
    }

    @Override
    public List<Packet> getInputSource() {
        // The view shows whatever result list the shipment DB handler holds from its latest parcel
        // search; it does not query on its own.
        return SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment().getSearchParcelResults();
    }

    
    @Override
    protected MenuManager getPopupMenuManager() {
        
        // The customer is read here from AppConfiguration rather than through WorkspaceUtils as in
        // the toolbar and column methods. Any customer without a case gets null instead of a menu.
        switch(AppConfiguration.getInstance().getCustomer()) {
            case CITY_EXPRESS_SERBIA:
                MenuManager popupMenuSR = new MenuManager();
                popupMenuSR.add(new MenuAction_TTShowDetailedStatusView(getViewer()));
                return popupMenuSR;
                
            case SPS_SLOVAKIA:
                MenuManager popupMenuSK = new MenuManager();
                popupMenuSK.add(new MenuAction_TTShowDetailedStatusView(getViewer()));
                popupMenuSK.add(new MenuAction_TTCopyInfo(getViewer()));
                popupMenuSK.add(new MenuAction_TTCopyLink(getViewer()));
                popupMenuSK.add(new MenuAction_TTCopyBarcodeFirst(getViewer()));
                return popupMenuSK;
            
            default:
                return null;
        }
    }

    @Override
    public ActionPermit setActionPermitParams(ActionPermit.TYPE actionType, List<? extends AbstractRecordType> records) {
        // Always returns a refusing permit, whatever the action type and records.
        return new ActionPermit(false);
    }

    @Override
    public Class<Packet> getRecordType() {
        return Packet.class;
    }

    @Override
    public Class<? extends AbstractRecordType> getRecordClass() {
        return Packet.class;
    }

    @Override
    public boolean isApplicableType(Object object) {
        return object instanceof Packet;
    }

    @Override
    public Packet adaptObject(Object object) {
        // A non-Packet input gives null rather than an exception, so callers must check the
        // result; isApplicableType tells them beforehand.
        if(object instanceof Packet) {
            return (Packet)object;
        }
        else {
            return null;
        }
    }
}
